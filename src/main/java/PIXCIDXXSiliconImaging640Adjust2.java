/*
 * Builds and runs a capture adjustment panel for a Silicon Imaging SI-640 camera on a frame
 * grabber, keeping three things in step: the widget values, the camera control panel's camera
 * state, and the board's video format held in a Kpxvidstate. Per-unit state lives in the
 * PIXCIDXXSI640Parms.keeper arrays indexed by getUnitID(): the constructor clones it in and
 * dispose writes it back. The overridden hooks split the work: formatToCameraAndWidgets reads a
 * format into state, while cameraToFormatAndWidgets and widgetsToCameraAndFormat write state into
 * the format, and each ends by copying the camera's serial upload stream into the format's camera
 * control block. The trigger choice is stored in PRINC bits, and ratecalc turns the requested
 * frame rate into exsync, prin and a power-of-two multiplier. Two nested panels add white balance,
 * by searching the camera's color gains, and automatic gain control, by stepping gain or exposure.
 */
import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.Vector;

/**
 * Receives widget changes through muiAction; the constructor makes the superclass's captadjparms
 * and adjstate the same object, so edits through either name are shared.
 */
class PIXCIDXXSiliconImaging640Adjust2 extends XCAPCaptureAdjustPanel
    implements MuiInputee {

    public PIXCIDXXSiliconImaging640Adjust2(MuiFrame frame, Kpxlib pxlib,
	                            VideoImageObj imageobj,
				ImageVorkerVideo imagevorker,
			 	    int options,
                                    int model, int submodel,
			 	    String tag) {
	super(frame, pxlib, imageobj, imagevorker, true, options);

	this.submodel = submodel;
	// Options bit value 1 discards any saved adjust and camera state for this unit; otherwise
	// adjstate starts as a clone of the keeper copy, so edits stay local until dispose stores
	// them. Bit value 4 does the same for the three serial parameter sets below.
	this.model = model;

	/*
	 *  Adjust state.
	 */
	if( ( options & 1 ) != 0 ||
	    PIXCIDXXSI640Parms.keeper.adjstate[getUnitID()] == null )
	    captadjparms = adjstate =
		new PIXCIDXXSI640State(submodel);
	else	
	    captadjparms = adjstate = (PIXCIDXXSI640State)
	        PIXCIDXXSI640Parms.keeper.adjstate[getUnitID()].clone();

	/*
	 *  Camera state.
	 */
	if( ( options & 1 ) != 0 ||
	    PIXCIDXXSI640Parms.keeper.camstate[getUnitID()] == null )
	    PIXCIDXXSI640Parms.keeper.camstate[getUnitID()] =
		new SiliconImaging640State();

	/*
	 *  Camera control.
	 */
	if( ( options & 4 ) != 0 ||
	    PIXCIDXXSI640Parms.keeper.rs232parm[getUnitID()] == null )
	    PIXCIDXXSI640Parms.keeper.rs232parm[getUnitID()] =
		new RS232SerialControlParms();
	// All three serial parameter sets are kept per unit even though only one is handed to the
	// control panel: the board-library set when an image object exists, the COM-port set when it
	// does not.
	if( ( options & 4 ) != 0 ||
	    PIXCIDXXSI640Parms.keeper.camlinkparm[getUnitID()] == null )
	    PIXCIDXXSI640Parms.keeper.camlinkparm[getUnitID()] =
		new KxclibCamLinkSerialControlParms( imageobj != null );
	if( ( options & 4 ) != 0 ||
	    PIXCIDXXSI640Parms.keeper.clserparm[getUnitID()] == null )
	    PIXCIDXXSI640Parms.keeper.clserparm[getUnitID()] =
		new CamLinkCOMSerialControlParms( "EPX", 8 );
	// The control panel works on a clone of the stored camera state; dispose copies the panel's
	// current state back into the keeper.
	camstate = (SiliconImaging640State)
	    PIXCIDXXSI640Parms.keeper.camstate[getUnitID()].clone();
	// Picks the serial transport: with no image object the control talks through a COM-style
	// Camera Link port, otherwise through the board library for this unit. Options bit 0x40 passes
	// NOSHOWANDTELL to the control panel.
	camctrl = pan_camctrl =
	    new SiliconImaging640Control
		( this, (SiliconImaging640State)camstate,
		  imageobj == null ? PIXCIDXXSI640Parms.keeper.clserparm[getUnitID()] :
		  PIXCIDXXSI640Parms.keeper.camlinkparm[getUnitID()],
		  tag, cameraName(submodel), "",
		  imageobj == null ? new CamLinkCOMSerialControl( "EPX", 8 ) :
		  new KxclibCamLinkSerialControl(pxlib, getUnitID()), (options & 0x40) != 0 ? CameraControlPanel.NOSHOWANDTELL : 0 );

	/*
	 *  Agc.
	 */
	pan_agc = new AGCPanel( this, this,
	    (SiliconImaging640State)camstate,
	    pan_camctrl, PIXCIDXXSI640Parms.keeper.agcparm[getUnitID()],
	    PIXCIDXXSI640Parms.keeper.rs232parm[getUnitID()] );

	/*
	 *  Widgets.
	 *
	 *  Mode.
	 */
	MoiFrases fra = new MoiFrases(getClass());
	// Device info may be null; the 12-bit packing item below is then offered as if the FPGA level
	// were high enough.
	Kxcdevinfo kxcdevinfo =
		((Kxclib)pxlib).getKxcdevinfo(getUnitID());
	// Duplicates the control panel's own video mode list and is bound to camstate.videoMode;
	// muiAction forwards a change to the control panel instead of writing camstate here.
	lst_videoMode = new MuiListInput
	    ( this, new RefIntVar(((SiliconImaging640State)camstate).videoMode), fra, "Camera Video Mode",
	      MuiStyle1.intWidth, true, 32 );
	// The item values are the mode codes tested throughout: 99 is free-running Video and 115 is
	// Triggered. formatToCameraAndWidgets accepts a stored mode only if it is one of these items.
	lst_videoMode.addItem( fra, "Video", 99 );
	lst_videoMode.addItem( fra, "Continuous Trig.", 83 );
	lst_videoMode.addItem( fra, "Triggered", 115 );
	lst_videoMode.fixVar();
	lst_videoMode.setTip
	    ( fra,
	      "Camera's operating mode; a duplicate of the Video " +
	      "Mode control for convenience. See the Silicon " +
	      "Imaging camera's manual for more information." );
	/*
	 *  Res.
	 */
	lst_bits = new MuiListInput
	    ( this, new RefIntVar(adjstate.bits), fra, "Bit Depth",
	      MuiStyle1.intWidth, true, 32 );
	// Only 8 and 12 are offered; widgetsToCameraAndFormat treats any depth above 8 as the wide
	// layout and 8 as the narrow one.
	lst_bits.addItem( fra, "8 Bits", 8 );
	lst_bits.addItem( fra, "12 Bits", 12 );
	lst_bits.fixVar();
	lst_bits.setTip
	    ( fra,
	      "Capture 12 bits per pixel value for higher dynamic " +
	      "range, 8 bits for smaller saved image sizes and " +
	      "reduced PCI bus overhead." );
	// Packing only takes effect with a depth above 8; setMuiDisable disables this list when bits
	// is 8.
	lst_bitpack = new MuiListInput
	    ( this, new RefIntVar(adjstate.bitpack), fra, "Bit Packing",
	      MuiStyle1.intWidth, true, 32 );
	lst_bitpack.addItem( fra, "16 Bits", 16 );
	// The packed 12-bit choice needs the CL2E1 series and, when device info is known, FPGA level 2
	// or higher.
	if( fpgaCL2E1Series( model ) &&
	    ( kxcdevinfo == null || kxcdevinfo.fpgalevel >= 2 ) )
	    lst_bitpack.addItem( fra, "12 Bits", 12 );
	lst_bitpack.fixVar();
	lst_bitpack.setTip
	    ( fra,
	      "With a Bit Depth of 12: " +
	      "Select unpacked, 16 bits, for faster display rates " +
	      "and processing; select 12 bits for a smaller frame " +
	      "buffer, more frame buffers in a given amount of " +
	      "memory, and smaller and more efficient video to " +
	      "disk files." );
	lst_cameramodel = new MuiListInput
	    ( this, new RefIntVar(adjstate.cameraAndPixelFormat), fra,
	      "Camera Model",
	      MuiStyle1.intWidth, true, 32 );
	lst_cameramodel.addItem( fra, "Monochrome", 1 );
	// The RGB value 67 is offered only for submodel 7181; 67 is what enables the Bayer inputs and
	// makes widgetsToCameraAndFormat load the color submodel's defaults.
	if( submodel == 7181 )
	lst_cameramodel.addItem( fra, "RGB", 67 );
	lst_cameramodel.fixVar();

	/*
	 *  Trig.
	 */
	dox_mode = new MuiDoxInput
	    ( this, new RefIntVar(adjstate.trigmode), -1, true, 131072 );
	// trigmode uses the codes also found in PRINC decoding: 115 for single shot and 99 for
	// continuous board-generated pulses.
	dox_mode.add( fra, "Single Shot", 115, true );
	dox_mode.add( fra, "Continuous", 99, true );
	dox_mode.fixVar();
	dox_mode.setTip
	    ( fra,
	      "In camera modes where initiation of each exposure is controlled " +
	      "externally (to the camera), whether the imaging board is to " +
	      "continuously generate periodic exposure pulses." );
	lst_triggerinput = new MuiListInput
	    ( this, new RefIntVar(adjstate.triginput), fra, "Trigger Input",
	      MuiStyle1.intWidth, true, 32 );
	// The trigger codes 110, 43, 45, 98 and 120 (None, rising, falling, Snap, camera direct) are
	// turned into PRINC bits by widgetsToCameraAndFormat and read back by
	// formatToCameraAndWidgets.
	lst_triggerinput.addItem( fra, "None", 110 );
	lst_triggerinput.addItem( fra, "Rising Edge", 43 );
	lst_triggerinput.addItem( fra, "Falling Edge", 45 );
	lst_triggerinput.addItem( fra, "Snap Button", "Button", 98 );
	lst_triggerinput.addItem( fra, "Camera Direct", 120 );
	lst_triggerinput.fixVar();
	lst_triggerinput.setTip
	    ( fra,
	      "In camera modes where initiation of each exposure is controlled " +
	      "externally (to the camera), how each single exposure is to " +
	      "be triggered: None (for use with Continuous), " +
	      "the rising edge of an external trigger applied through " +
	      "the " + pxlib.getBoardNameAndNoun() + ", " +
	      "the falling edge of an external trigger applied through " +
	      "the " + pxlib.getBoardNameAndNoun() + ", " +
	      "by clicking Snap, " +
	      "or by a trigger signal applied directly to the SI-640 camera." );
	// The starting range of 0.005 to 15 Hz is replaced by setMuiConstraints with 0.001 Hz up to
	// the computed maximum rate.
	ni_framerate = new MuiNumInput
	    ( this, fra, "Controlled Frame Rate",
	      null, new RefDblVar(adjstate.framerate), new MoiConstraintDblFreq(0.005, 15.0),
	      new MoiStrDblFreq(102, 2, MuiStyle1.intWidth,
				262150,
				262144,
				262144),
	      new MoiIncDecDbl(1.0), MuiStyle1.intWidth,
	      -1069481952 );
	ni_framerate.setTip
	    ( fra,
	      "In camera modes where the initiation of each exposure is controlled externally "
	    + "(to the camera) and where the imaging board is generating periodic exposure pulses, "
	    + "the period, or rate, of the exposure pulses." );
	// Bound to the same adjstate.framerate as ni_framerate; flp_framerate shows only one of the
	// two, chosen in setMuiDisable from the trigger input.
	ni_trigerate = new MuiNumInput
	    ( this, fra, "Min. Retrigger Period",
	      null, new RefDblVar(adjstate.framerate) ,
	      new MoiConstraintDblFreq(0.005,15), 
	      new MoiStrDblFreq(102, 2, MuiStyle1.intWidth,
				262240, 64,
				262144),
	      new MoiIncDecDbl(0.1), MuiStyle1.intWidth,
	      -1069481952 );
	ni_trigerate.setTip
	    ( fra,
	      "The minimum period after application of one trigger " +
	      "during which any additional triggers are ignored." );
	// Color extras exist only for the RGB submodel; for other submodels pan_whitebalance2 stays
	// null, so no Color tab is added and the Bayer rows are left out of the layout.
	if( submodel == 7181 ) {
	pan_whitebalance2 = new WhiteBalance2Panel
	    ( this, pan_camctrl, pxlib,
	      imageobj, imagevorker, PIXCIDXXSI640Parms.keeper.wbparm[getUnitID()],
		521 );
	    addBayerSharpenWidget(fra);
	    addBayerAlgWidget(fra);
	    addOrientWidget(fra, false);
	}
        else {
            addOrientWidget(fra, true);
        }
	/*
	 *  Flips.
	 */
	flp_framerate = new MuiFlip();
	// Keys 102 and 116 are the names setMuiDisable later passes to setFlip to show the rate input
	// or the retrigger input.
	flp_framerate.addFlip( 102, ni_framerate );
	flp_framerate.addFlip( 116, ni_trigerate );
	/*
	 *  Initialize.
	 */
	getMuiInput(null);
	// The getMuiInput(null) call just before copies every widget into adjstate, a null source
	// reading both frame-rate inputs; enabled flags are then set from camstate before any tab
	// exists, which is why later code null-checks card and card0.
	setMuiDisable(camstate);

	/*
	 *  Arrange.
	 *
	 *  Trigger.
	 */
	MuiBoxN boxin;
	boxin = new MuiBoxN
	    (fra, "Trigger", new GridBagLayout(), 3407872 );
	AwtX.gridBagAdd( boxin, 0, -1, 1, 2, GridBagConstraints.EAST, lst_videoMode );
	AwtX.gridBagAdd( boxin, 0, -1, 1, 2, GridBagConstraints.EAST, flp_framerate );
	AwtX.gridBagAdd( boxin, 0, -1, 1, 2, GridBagConstraints.EAST, lst_triggerinput );
	AwtX.gridBagAdd( boxin, 0, -1, 1, 4, GridBagConstraints.EAST, dox_mode,
		      MuiStyle.getScaledVerticalInsets(50) );
        /*
	 *  Resolution.
	 */
	MuiBoxN boxres = new MuiBoxN
	    ( fra, "Resolution", new GridBagLayout(), 3407872 );
	AwtX.gridBagAdd( boxres, 0, -1, 1, 1, GridBagConstraints.EAST, lst_bits );
        // The packing list is laid out only on the CL2E1 series, the only boards where its packed
        // item can exist.
        if( fpgaCL2E1Series( model ) )
	AwtX.gridBagAdd( boxres, 0, -1, 1, 1, GridBagConstraints.EAST, lst_bitpack );
	AwtX.gridBagAdd( boxres, 0, -1, 1, 1, GridBagConstraints.EAST, lst_cameramodel );
	// ni_sharpen and lst_bayeralg are only created for submodel 7181, so they are laid out only
	// when present.
	if( ni_sharpen != null )
	AwtX.gridBagAdd( boxres, 0, -1, 1, 1, GridBagConstraints.EAST, ni_sharpen );
	if( lst_bayeralg != null )
	AwtX.gridBagAdd( boxres, 0, -1, 1, 1, GridBagConstraints.EAST, lst_bayeralg );
	AwtX.gridBagAdd( boxres, 0, -1, 1, 1, GridBagConstraints.EAST, lst_orient );
	AwtX.gridBagAdd( boxres, 0, -1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_aoiall,
		      MuiStyle.getScaledVerticalInsets() );
	AwtX.gridBagAdd( boxres, 0, -1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_aoisub );
        /*
         *  Tabs.
         */
	card0 = new MuiCard(393216);
	// card0 holds the capture subtabs inside the outer card's Capt tab; setMuiDisable switches
	// both by these names.
	card0.addCard( fra, "Res", "Capt Res", boxres );
	card0.addCard( fra, "Buf", "Capt Buf", box_bufs );
	card0.addCard( fra, "Trig", "Capt Trig", boxin );

	// Outer tab set; the Color tab is added only when the white balance panel exists.
	card = new MuiCard(1310720);
	card.addCard
	    ( fra, "Capt", new MuiBox1
	        ( fra, "Capture", new MuiBorderPanel
	            ( null, null, card0, null, box_live ) ) );
	card.addCard( fra, "Preset", pan_saved );
	if( pan_whitebalance2 != null )
        card.addCard
            ( fra, "Color", "Color", new MuiBox1
	         ( fra, "Color & White Balance", pan_whitebalance2 ) );
	// The AGC panel is added to the inner capture subtabs, next to Res, Buf and Trig.
	if( pan_agc != null )
	card0.addCard
	    ( fra, "Agc", new MuiBox1
	        ( fra, "Auto Gain Control", pan_agc ) );
	card.addCard
	    ( fra, "Norm", new MuiBox1
	        ( fra, "Pixel Normalization",
		  new PIXCIDXXGainOffsetPanel(pxlib, imageobj, imagevorker, true, true) ) );
	/*
	 *  Arrange.
	 */
	swingSetLayout(new BorderLayout());
	swingAdd(BorderLayout.EAST, new MuiBox1(tag, pan_camctrl));
	// With no image object the center box is titled with the board name; otherwise with the model
	// name configured for the image's unit.
	swingAdd
	    ( BorderLayout.CENTER,
	      new MuiBox1
                ( imageobj == null ? pxlib.getBoardName() :
                  pxlib.modelName( pxlib.getConfModel(imageobj.getUnitID()), true ),
		  card ) );
	pack();
	setVisible(true);
        // Hooks are installed last, after every widget field and both card sets have been assigned
        // and the panel is shown.
        super.setHooks();
    }


    /**
     * Saves this unit's state to the keeper before teardown: the camera state if it is still the
     * SI-640 type, whichever serial parameter slot matches the class of the control's current
     * parameters, a clone of adjstate, and copies of the white balance and AGC parameters. The
     * control panel is read before it is disposed, and super.dispose runs last.
     */
    public void dispose() {
	if( pan_camctrl != null ) {
	    try {
		PIXCIDXXSI640Parms.keeper.camstate[getUnitID()] =
		    (SiliconImaging640State)pan_camctrl.getCameraState();
	    } catch(ClassCastException ex) {
	    }	    
	    // Class names are compared so the control's parameters land only in the slot of the same
	    // type; the casts that follow therefore match.
	    if( pan_camctrl.getRS232Parms().getClass().getName().equals
			( PIXCIDXXSI640Parms.keeper.rs232parm[getUnitID()].getClass().getName() ) )
		PIXCIDXXSI640Parms.keeper.rs232parm[getUnitID()] =
		    (RS232SerialControlParms)pan_camctrl.getRS232Parms();
	    if( pan_camctrl.getRS232Parms().getClass().getName().equals
			( PIXCIDXXSI640Parms.keeper.camlinkparm[getUnitID()].getClass().getName() ) )
		PIXCIDXXSI640Parms.keeper.camlinkparm[getUnitID()] =
		    (KxclibCamLinkSerialControlParms)pan_camctrl.getRS232Parms();
	    if( pan_camctrl.getRS232Parms().getClass().getName().equals
			( PIXCIDXXSI640Parms.keeper.clserparm[getUnitID()].getClass().getName() ) )
		PIXCIDXXSI640Parms.keeper.clserparm[getUnitID()] =
		    (CamLinkCOMSerialControlParms)pan_camctrl.getRS232Parms();
            // A clone is stored so later edits to this panel's adjstate do not change the saved
            // copy.
            PIXCIDXXSI640Parms.keeper.adjstate[getUnitID()] =
	        (PIXCIDXXSI640State)adjstate.clone();
	}
	// The control panel is disposed only after its state and serial parameters have been read
	// above.
	if( pan_camctrl != null )
	    pan_camctrl.dispose();
	if( pan_whitebalance2 != null )
	    PIXCIDXXSI640Parms.keeper.wbparm[getUnitID()] =
		pan_whitebalance2.getParmsCopy();
	if( pan_agc != null )
	    PIXCIDXXSI640Parms.keeper.agcparm[getUnitID()] =
		(PIXCIDXXSI640AGCParms)pan_agc.getParmsCopy();
	super.dispose();
    }


    public static int getAdjustPanelType() {
	return TYPECAMERACUSTOM;
    }


    /**
     *  Update the local state from widgets.
     */
    void getMuiInput(Object source) {
	adjstate.bits = lst_bits.getTheVar().get();
	adjstate.bitpack = lst_bitpack.getTheVar().get();
        adjstate.cameraAndPixelFormat = lst_cameramodel.getTheVar().get();
	adjstate.trigmode = dox_mode.getTheVar().get();
	adjstate.triginput = lst_triggerinput.getTheVar().get();
	// Both frame-rate inputs edit adjstate.framerate. A specific source updates from that widget
	// only; a null source reads both, so ni_trigerate's value is the one kept.
	if( source == null ||
	    source == ni_framerate )
	    adjstate.framerate = ((RefDbl)ni_framerate.getTheVar()).get();
	if( source == null ||
	    source == ni_trigerate )
	    adjstate.framerate = ((RefDbl)ni_trigerate.getTheVar()).get();
	super.getMuiInput(source);
    }


    /**
     *  Update the MUI widgets.
     */
    void setMuiInput() {
	// Pushes state back to the widgets: the video mode from the camera state, everything else from
	// adjstate, with both frame-rate inputs showing the same field.
	lst_videoMode.updateVar( ((SiliconImaging640State)camstate).videoMode );
	lst_bits.updateVar(adjstate.bits);
	lst_bitpack.updateVar(adjstate.bitpack);
        lst_cameramodel.updateVar(adjstate.cameraAndPixelFormat);
	ni_framerate.updateVar(adjstate.framerate);
	ni_trigerate.updateVar(adjstate.framerate);
	lst_triggerinput.updateVar(adjstate.triginput);
	dox_mode.updateVar(adjstate.trigmode);
	super.setMuiInput();
    }


    /**
     *  Set/clear disabled flags according to the camera state.
     */
    void setMuiDisable( CameraState state,
			Kpxvidstate kpxvidstate ) {
	SiliconImaging640State f_state = (SiliconImaging640State)state;

	// Bayer sharpening and algorithm inputs are live only for the RGB format 67.
	if( ni_sharpen != null )
	ni_sharpen.setActive
	    (adjstate.cameraAndPixelFormat == 67, 0);
	if( lst_bayeralg != null )
	lst_bayeralg.setActive
	    (adjstate.cameraAndPixelFormat == 67, 0);

	/*
	 *  Trigger.
	 */
	lst_videoMode.setActive(pan_camctrl.isChannelOpenOrOffline(), 0);
	// The video mode list just above needs an open or offline serial channel because its change is
	// sent to the camera. Bit packing is enabled only for depths other than 8.
	lst_bits.setActive(true, 0);
	lst_bitpack.setActive(adjstate.bits != 8, 0);
	lst_cameramodel.setActive(true, 0);
	/*
	 *  Tab settings.
	 */
	try {
	    // The IllegalArgumentException is ignored; the Color card exists only for submodel 7181.
	    if( card != null )
	    card.setDisabledAndUnset( adjstate.cameraAndPixelFormat == 67 ,"Color");
	} catch(IllegalArgumentException ex) {
	}

	// Previous enabled flags are kept so the tab switch below happens only when a trigger input
	// goes from disabled to enabled, not on every refresh.
	boolean was_dox =
	    dox_mode.getActive();
	boolean was_trigger =
	    lst_triggerinput.getActive();
	boolean was_framerate =
	    ni_framerate.getActive();
	boolean was_trigerate =
	    ni_trigerate.getActive();

	// Single versus continuous is offered only in Triggered mode (115) and not with the
	// camera-direct input (120); the input list itself needs Triggered mode.
	dox_mode.setActive
	    ( f_state.videoMode == 115 &&
	      adjstate.triginput != 120, 0 );
	lst_triggerinput.setActive
	    ( f_state.videoMode == 115, 0 );
	/*
	 *  Framerate.
	 */
	ni_framerate.setActive
	    ( f_state.videoMode == 115 &&
	      adjstate.triginput != 120 &&
	      adjstate.triginput == 110 &&
	      adjstate.trigmode == 99, 0 );
	// The board rate input is live only in Triggered mode with no trigger input and continuous
	// pulses; the retrigger period only with an edge trigger (43 or 45).
	ni_trigerate.setActive
	    ( adjstate.triginput == 43 ||
	      adjstate.triginput == 45, 0 );
	// The flip follows the same edge test: triginput 45 shows key 116, the retrigger period, while
	// 110 shows key 102, the frame rate.
	flp_framerate.setFlip
	    ( adjstate.triginput == 43 ||
	      adjstate.triginput == 45 ? 116 : 102 );

	/*
	 *  Tab settings.
	 */
	if( ( !was_dox &&
	      dox_mode.getActive() ) ||
	    ( !was_trigger &&
	      lst_triggerinput.getActive() ) ||
	    ( !was_framerate &&
	      ni_framerate.getActive() ) ||
	    ( !was_trigerate &&
	      ni_trigerate.getActive() ) )
	    try {
		// Brings the Capt tab and its Trig subtab forward so newly enabled trigger inputs are
		// visible; an unknown card name is ignored by the catch.
		if( card != null &&
		    card0 != null ) {
		    card.setCard("Capt");
		    card0.setCard("Trig");
		}
	    } catch(IllegalArgumentException ex) {
	    }

	// AGC needs a working serial channel, like the video mode list.
	if( pan_agc != null )
	    pan_agc.setActive
		(pan_camctrl.isChannelOpenOrOffline());
	super.setMuiDisable(state, kpxvidstate);
    }


    /**
     *  Set widget constraints according to the camera, video, or application
     *  state values.
     */
    void setMuiConstraints( CameraState state,
			 Kpxvidstate kpxvidstate ) {
	SiliconImaging640State f_state = (SiliconImaging640State)state;

	// Both inputs get the range 0.001 Hz up to adjstate.maxframerate, which
	// cameraToFormatAndWidgets obtains from the control panel.
	ni_framerate.setConstraintsAndFix
	    (new MoiConstraintDblFreq(0.001, adjstate.maxframerate));
	ni_trigerate.setConstraintsAndFix
	    (new MoiConstraintDblFreq(0.001, adjstate.maxframerate));

	// Clamps the stored rate into the same range: with maxframerate 30, a rate of 50 becomes 30
	// and 0 becomes 0.001.
	adjstate.framerate = Math.min
	    ( adjstate.maxframerate, Math.max(0.001, adjstate.framerate) );

	super.setMuiConstraints(state, kpxvidstate);
    }


    /**
     *  Selectively initialize camera mode using state field from
     *  the video format, when the format has been changed.
     */
    void formatToCameraAndWidgets( CameraState state,
				   Kpxvidstate kpxvidstate ) {
	SiliconImaging640State f_state = (SiliconImaging640State)state;

	// A zero fgcamdope entry, or one not in the video mode list, leaves the camera's videoMode as
	// it is; cameraToFormatAndWidgets stores the mode there.
	if( kpxvidstate.vidformat.fgcamdope[0] != 0 &&
	    lst_videoMode.hasItem(kpxvidstate.vidformat.fgcamdope[0]) )
	    f_state.videoMode = kpxvidstate.vidformat.fgcamdope[0];

	// With readout 'f' each format line stands for two sensor lines, so a format height of 240
	// gives aoiHeight 480. The readout tested is the one held before the update below.
	f_state.aoiHeight =
            kpxvidstate.vidformat.yviddim[1] * ((f_state.readout == 'f') ? 2 : 1);
	f_state.aoiWidth =
            kpxvidstate.vidformat.xviddim[1];

	// The depth comes from the first pixel-bits entry; widgetsToCameraAndFormat writes the same
	// value into entries 0 and 1.
	adjstate.bits =
	    kpxvidstate.vidformat.dat.pixbits[0][0][0];

	// Unequal pixel height and width mark readout 'f', since cameraToFormatAndWidgets writes
	// pixelheight 2 only for it; a square format turns 'f' back to 'p' but leaves other readouts
	// alone.
	if(kpxvidstate.vidformat.pixelheight[0] != kpxvidstate.vidformat.pixelwidth[0])
		f_state.readout = 'f';
	else if(f_state.readout == 'f')
		f_state.readout = 'p';

	// pixelclkfreq is a ratio in MHz: cameraToFormatAndWidgets writes 40 MHz as 40000/1000, which
	// reads back as 40.0 here. A zero numerator or denominator keeps the previous clock.
	if(kpxvidstate.vidformat.is.pixelclkfreq[0] != 0 &&
	   kpxvidstate.vidformat.is.pixelclkfreq[1]  != 0)
		f_state.pixelclk = 
	        	(double)kpxvidstate.vidformat.is.pixelclkfreq[0]/
				(double)kpxvidstate.vidformat.is.pixelclkfreq[1];

	// PRINC bits 0, 1 and 4 encode the trigger. This is the inverse of the switch in
	// widgetsToCameraAndFormat. Bit 0 means an external edge, and bit 4 selects the falling edge
	// or camera-direct. Bit 1 means board-generated periodic pulses.
	switch( kpxvidstate.xcdxxformat.PRINC & 0x13 ) {
	case 0:
	    adjstate.triginput = 98;
	    adjstate.trigmode = 115;		// Single
	    break;
	// Edge triggers are written with bit 1 set as well as bit 0, so 3 and 1 both read back as
	// rising edge and 19 and 17 as falling edge. Values outside the listed cases leave triginput
	// and trigmode unchanged.
	case 3:
	case 1:
	    adjstate.triginput = 43;
	    adjstate.trigmode = 115;		// Single
	    break;
	case 2:
	// 18 has bit 4 set besides bit 1 but still decodes as board pulses with no trigger input.
	case 18:
	    adjstate.triginput = 110;
	    adjstate.trigmode = 99;		// Continuous
	    break;
	case 16:
	    adjstate.triginput = 120;
	    adjstate.trigmode = 115;		// Single
	    break;
	case 19:
	case 17:
	    adjstate.triginput = 45;
	    adjstate.trigmode = 115;		// Single
	    break;
	}

	// trigSource mirrors the input into camera state: 97 for camera direct, 99 for any board-side
	// trigger (either edge or Snap). None leaves it unchanged.
	if( adjstate.triginput == 120 )
		f_state.trigSource = 97;

	if( adjstate.triginput == 43 || 
		adjstate.triginput == 45 || 
		adjstate.triginput == 98)
		f_state.trigSource = 99;

	/*
	 *  Try to initialize the frame rate.
	 */
	if(f_state.pixelclk != 0.0) {
		// The frame rate is recovered from the stored counters as 1 / (cycle × 2^multiplier ×
		// (high + low)). At 40 MHz with exsync 1, prin 3905 and multiplier 0 this is about 10 Hz.
		double cycle =
			1024.0/(f_state.pixelclk*1e6);
		// Only the low 16 bits of each counter count; ratecalc's short casts can leave them
		// sign-extended, and the mask recovers the unsigned value.
		int high_interval =
			kpxvidstate.xcdxxformat.exsync & 0xffff;
		int low_interval  =
			kpxvidstate.xcdxxformat.prin & 0xffff;
		// The multiplier occupies PRINC bits 7 to 9, so it ranges from 0 to 7, as ratecalc writes
		// it.
		int multiplier    =
	    		(kpxvidstate.xcdxxformat.PRINC & 0x380) >> 7;
		double high = cycle*(1 << multiplier)*high_interval;
		double low = cycle*(1 << multiplier)*low_interval;
		// A zero period, when both counters are zero, leaves the previous frame rate instead of
		// dividing by zero.
		if( ( high + low ) != 0.0 )
			adjstate.framerate = (1.0/(high + low));
	}
	// framemode sets fieldperiodicity from the decoded trigger; the upload at the end puts the
	// camera's current serial data into this format.
	framemode(kpxvidstate); 
	super.formatToCameraAndWidgets(state, kpxvidstate);
	uploadCameraToFormat( state, kpxvidstate );
    }


    /**
     *  Set camera mode fields within the video format.
     */
    void cameraToFormatAndWidgets( CameraState state,
				   Kpxvidstate kpxvidstate ) {
	SiliconImaging640State f_state = (SiliconImaging640State)state;

	// The inverse of the read in formatToCameraAndWidgets: aoiHeight 480 with readout 'f' gives a
	// format height of 240.
	kpxvidstate.vidformat.yviddim[1] =
            (f_state.aoiHeight / ((f_state.readout == 'f') ? 2 : 1));
	kpxvidstate.vidformat.xviddim[1] =
            f_state.aoiWidth;
	// Both pixel aspect entries are reset to 1, then pixelheight[0] is raised to 2 for 'f', which
	// is the mark formatToCameraAndWidgets uses to recover the readout.
	kpxvidstate.vidformat.pixelheight[0] = 
	    kpxvidstate.vidformat.pixelwidth[0] = 1;
	kpxvidstate.vidformat.pixelheight[1] = 
	    kpxvidstate.vidformat.pixelwidth[1] = 1;
	kpxvidstate.vidformat.pixelheight[0] = (f_state.readout == 'f') ? 2 : 1;
	// The clock is stored as thousandths over 1000, so IntX.round keeps three decimals: 40.0 MHz
	// becomes 40000/1000.
	kpxvidstate.vidformat.is.pixelclkfreq[0] = IntX.round(f_state.pixelclk*1000);
	kpxvidstate.vidformat.is.pixelclkfreq[1] = 1000;

	// Here the camera's trigSource overrides the widget choice: a camera on 99 cannot keep
	// camera-direct, so it becomes rising edge, and a camera on 97 turns any board-side trigger
	// into camera-direct.
	if(f_state.trigSource == 99 && adjstate.triginput == 120)
		adjstate.triginput = 43;
	if(f_state.trigSource == 97 && 
		(adjstate.triginput == 43 || 
			adjstate.triginput == 45  || 
				adjstate.triginput == 98))
		adjstate.triginput = 120;

	// The widget state is written into the format first; the maximum rate is then asked of the
	// control panel for this camera state and the requested rate is capped at it.
	widgetsToCameraAndFormat(state, kpxvidstate, null);
	adjstate.maxframerate = pan_camctrl.infoFrameRate(f_state);
	adjstate.framerate = Math.min
	    ( adjstate.framerate, adjstate.maxframerate );

	// Free-running Video mode cancels board triggering: Single with no input, and PRINC bits 0 and
	// 1 cleared. Any other mode clears bit 3 instead.
	if( f_state.videoMode == 99 ) {
		adjstate.trigmode = 115;			// Single
		adjstate.triginput = 110;			// None
	    	kpxvidstate.xcdxxformat.PRINC &= ~3;
	}
	else
	    kpxvidstate.xcdxxformat.PRINC &= ~8;

	// ratecalc runs again because PRINC and the frame rate may have changed since
	// widgetsToCameraAndFormat ran it.
	ratecalc(state,kpxvidstate);

	// Storing the mode here is what lets formatToCameraAndWidgets restore it when the format is
	// loaded again.
	kpxvidstate.vidformat.fgcamdope[0] =
	    f_state.videoMode;
	super.cameraToFormatAndWidgets(state, kpxvidstate);
	uploadCameraToFormat(state, kpxvidstate ); 
    }


    /**
     *  Selectively update fields of the video format from the camera state.
     */
    void widgetsToCameraAndFormat( CameraState state,
				   Kpxvidstate kpxvidstate,
				   Object source ) {
	SiliconImaging640State f_state = (SiliconImaging640State)state;

        // Only a change of the camera model list reloads the color-dependent parts of the format
        // from library defaults for the matching mono or color submodel. monoModelOf and
        // colorModelOf throw IllegalArgumentException for submodels other than 7180 and 7181,
        // which this catch does not handle.
        if(source == lst_cameramodel && pxlib != null ) {
	    try {
                Kpxvidstate altkpxvidstate = new Kpxvidstate();
                Kpxdevinfo devinfo = new Kpxdevinfo();
                devinfo.model = model;
                // For a format other than 1 or 67, devinfo.submodel keeps its initial value.
                switch( adjstate.cameraAndPixelFormat ) {
		case 1:
                    f_state.isColor = false;
                    devinfo.submodel = monoModelOf(submodel);
		    break;
		case 67:
                    f_state.isColor = true;
                    devinfo.submodel = colorModelOf(submodel);
                    break;
		}
		pxlib.initStateCopy( 0, 0,
		                     altkpxvidstate,
				     devinfo, "default",
				     31232 );
                // The Bayer setup, color space, data layout and video offsets are copied from the
                // defaults; the first Bayer argument is also copied into captadjparms.bayeralg.
                kpxvidstate.vidimage.bp =
                    altkpxvidstate.vidimage.bp;
		captadjparms.bayeralg =
		    kpxvidstate.vidimage.bp.arg[0];
                kpxvidstate.vidimage.cs =
		    altkpxvidstate.vidimage.cs;
                kpxvidstate.vidformat.dat =
		    altkpxvidstate.vidformat.dat;
                kpxvidstate.vidformat.xvidoffset =
		    altkpxvidstate.vidformat.xvidoffset;
                kpxvidstate.vidformat.yvidoffset =
		    altkpxvidstate.vidformat.yvidoffset;
	    } catch(JpxerrnoException ex) {
		ErrLog.post(this, ex);
	    }
	}

	/*  Pack the format data structure according to the bit depth.  */
	kpxvidstate.vidformat.dat.pixbits[0][0][0] = adjstate.bits;
	// Depths above 8 get pixmems 2 and an x step of 2, replaced by the packed pixmems value on
	// CL2E1 boards with 12-bit packing; depth 8 gets pixmems 1 and a step of 4.
	// aoiToWidgetsAndCameraAndFormat folds xdatdim[3] into its AOI rounding.
	kpxvidstate.vidformat.dat.pixbits[0][0][1] = adjstate.bits;
	if(adjstate.bits > 8) {
	    kpxvidstate.vidformat.dat.pixmems[0] = 2;
	    kpxvidstate.vidformat.xviddim[3] = 2;	
	    kpxvidstate.vidformat.xdatdim[3] = 2;	
 	    // Packing is tested only inside the above-8 branch, so a stale bitpack of 12 has no effect
 	    // at depth 8.
 	    if( fpgaCL2E1Series( model ) &&
		adjstate.bitpack == 12 ) {
		kpxvidstate.vidformat.dat.pixmems[0] =
		    4099;
		kpxvidstate.vidformat.xviddim[3] = 2;	
		kpxvidstate.vidformat.xdatdim[3] = 2;	
	    }
	}
	else {
	    kpxvidstate.vidformat.dat.pixmems[0] = 1;
	    kpxvidstate.vidformat.xviddim[3] = 4;	
	    kpxvidstate.vidformat.xdatdim[3] = 4;	
	}

	// The same trigSource mapping formatToCameraAndWidgets uses, here derived from the widget
	// choice.
	if(adjstate.triginput == 120)
		f_state.trigSource = 97;
	if(adjstate.triginput == 43 || 
		adjstate.triginput == 45 || 
		adjstate.triginput == 98)
		f_state.trigSource = 99;

        // Clears every PRINC bit except bit 3, removing the old trigger bits and multiplier, and
        // zeroes prin; the trigger bits are rebuilt below and the counters by ratecalc.
        kpxvidstate.xcdxxformat.PRINC &= 8;
        kpxvidstate.xcdxxformat.prin &= 0;

	// Choosing any input other than None forces Single; choosing camera direct also clears bits 0
	// and 1 and sets bit 4.
	if( source == lst_triggerinput && pxlib != null ) {
	    if( adjstate.triginput != 110 )
		adjstate.trigmode = 115;
	    if( adjstate.triginput == 120 ) {
		adjstate.trigmode = 115;
		kpxvidstate.xcdxxformat.PRINC &= ~3;
		kpxvidstate.xcdxxformat.PRINC |= 0x10;
	    }
	}
	// Choosing Continuous in the single/continuous box drops the trigger input to None, and any
	// Continuous choice then sets bit 1.
	if( source == dox_mode &&
	    pxlib != null &&
	    adjstate.trigmode == 99 )
	    adjstate.triginput =
		110;
	if( adjstate.trigmode == 99 )
	    kpxvidstate.xcdxxformat.PRINC |= 2;

	// The resulting PRINC & 0x13 is what formatToCameraAndWidgets decodes: rising edge gives 3,
	// falling edge 19, camera direct 16, Snap 0, and None with Continuous 2, so each of these
	// reads back as the same choice.
	switch( adjstate.triginput ) {
	case 43:
	    kpxvidstate.xcdxxformat.PRINC |= 2;
	    kpxvidstate.xcdxxformat.PRINC |= 1;
	    kpxvidstate.xcdxxformat.PRINC &= ~0x10;
	    break;
	case 45:
	    kpxvidstate.xcdxxformat.PRINC |= 2;
	    kpxvidstate.xcdxxformat.PRINC |= 1;
	    kpxvidstate.xcdxxformat.PRINC |= 0x10;
	    break;
	case 120:
	    kpxvidstate.xcdxxformat.PRINC &= ~1;
	    kpxvidstate.xcdxxformat.PRINC &= ~2;
	    kpxvidstate.xcdxxformat.PRINC |= 0x10;
	    break;
	case 110:
	    kpxvidstate.xcdxxformat.PRINC &= ~1;
	    break;
	case 98:
	    kpxvidstate.xcdxxformat.PRINC &= ~1;
	    kpxvidstate.xcdxxformat.PRINC &= ~2;
	    break;
	}
	
	// ratecalc must run after the clearing above, since it rebuilds the multiplier, prin and
	// exsync.
	ratecalc(state,kpxvidstate);

	super.widgetsToCameraAndFormat(state, kpxvidstate, source);
	uploadCameraToFormat( state, kpxvidstate );
    }


   /**
    *  Calculates the timing parameters and the framerate
    */
   private void ratecalc(CameraState state,Kpxvidstate kpxvidstate ) {
   // The multiplier bits and both 16-bit counters are cleared first, so outside Triggered mode or
   // with an unknown pixel clock both counters end at 1 and the multiplier at 0.
   SiliconImaging640State f_state = (SiliconImaging640State)state;
   int multiplier=0;
   double cycle,min_exp;
   double high_interval=1,low_interval=1;

                kpxvidstate.xcdxxformat.PRINC &=
                    ~0x380;
                kpxvidstate.xcdxxformat.prin &= ~0xffff;
                kpxvidstate.xcdxxformat.EXSYNC &= ~0;
                kpxvidstate.xcdxxformat.exsync &= ~0xffff;

		// cycle is 1024 pixel clocks in seconds, 25.6 µs at 40 MHz. The high interval is a fixed
		// 20 µs, about 0.78 cycles there, which the repack below raises to 1.
		if(f_state.videoMode == 115 && f_state.pixelclk != 0 ) {
           		cycle =
				1024.0/(f_state.pixelclk*1e6);
           		high_interval =
               			(.000020) / cycle;
   			// The period is the longer of 1/framerate and the exposure (ms) plus one frame at the
   			// maximum rate. Exposure 10 ms, maxframerate 100 and framerate 10 give max(0.1, 0.02)
   			// = 0.1 s, or 3906.25 cycles; less 0.78 for the high part, prin is 3905 and exsync 1.
   			min_exp = f_state.exposure/1000.0 + 
				1.0/adjstate.maxframerate;
           		low_interval = Math.max(1.0/adjstate.framerate, min_exp)/cycle;
           		low_interval = low_interval - high_interval;

           		/*  Adjust dynamic range of intervals.  */
           		while(multiplier < 7 &&
				((int)high_interval > 0xffff ||
					(int)low_interval > 0xffff)) {
				// Each halving doubles the counting unit. At 0.005 Hz and 40 MHz the low count is
				// about 7,812,500, and seven halvings bring it to about 61,035, so the loop stops
				// with multiplier 7.
				high_interval /= 2.0;
				low_interval /= 2.0;
	    			multiplier++;
           		}
           		// The loop leaves with multiplier 7 when even 7 halvings are not enough. The
           		// field only holds 0..7, so it is pinned at 7 and both counters saturate at
           		// 0xffff.
           		if(multiplier >= 7) {
	    			// At 0.001 Hz the low count is still about 305,000 after seven halvings, so
	    			// the cap to 0xffff applies.
	    			multiplier = 7;
	    			high_interval = Math.min(high_interval, (double)0xffff);
	    			low_interval = Math.min(low_interval, (double)0xffff);
           		}	
		}

     	/*  Repack the timing parameters.  */
    	low_interval = Math.max(low_interval, 1.0);
    	// Both counters are at least 1, which also covers a negative low interval when the period
    	// is shorter than the high part.
    	high_interval = Math.max(high_interval, 1.0);

    	// The casts keep the low 16 bits; a count above 32767 becomes a negative short, and
    	// formatToCameraAndWidgets masks with 0xffff to get it back.
    	kpxvidstate.xcdxxformat.exsync = (short)(int)high_interval;
    	kpxvidstate.xcdxxformat.prin = (short)(int)low_interval;
    	kpxvidstate.xcdxxformat.PRINC |=
        	(multiplier << 7);

    	// The format also records the requested rate as a ratio, even when the counters were
    	// capped.
    	kpxvidstate.vidformat.is.framerate =
	    IntX.doubleToRatio(adjstate.framerate, 1073741824, 0);
	framemode(kpxvidstate); 
  }

   private void framemode( Kpxvidstate kpxvidstate) {
   // Uses the panel's own camstate rather than a passed state, and reads the trigger bits already
   // written into PRINC. In Triggered mode an edge trigger with continuous pulses gives 8, an edge
   // with single shot 2, board pulses without an edge 1, and no trigger bits 4; free-running Video
   // or camera direct then override to 1. Any other case keeps the existing value.
   SiliconImaging640State f_state = (SiliconImaging640State)camstate;
        
     	if( ( kpxvidstate.xcdxxformat.PRINC & 1 ) == 0x1 && 
			adjstate.trigmode == 99 && f_state.videoMode == 115 ) 	     // Trigger Continuous
     		kpxvidstate.vidformat.is.fieldperiodicity =
            		8;	
     	else if( ( kpxvidstate.xcdxxformat.PRINC & 1 ) == 0x1 && 
			adjstate.trigmode == 115 && f_state.videoMode == 115 ) 	// Trigger Single
     		kpxvidstate.vidformat.is.fieldperiodicity =
            		2;
     	else if( ( kpxvidstate.xcdxxformat.PRINC & 3 ) == 0x2 &&
			f_state.videoMode == 115 )                              // Framerate
     		kpxvidstate.vidformat.is.fieldperiodicity =
            		1;
     	else if( ( kpxvidstate.xcdxxformat.PRINC & 3 ) == 0x0 &&
			f_state.videoMode == 115 )	                        // Continuous Normal
     		kpxvidstate.vidformat.is.fieldperiodicity =
            		4;
	/*
         *  Free running video or camera-direct trigger.
         */
	if( f_state.videoMode == 99 )
			kpxvidstate.vidformat.is.fieldperiodicity =
			        1;
	else if( adjstate.triginput == 120 )
			kpxvidstate.vidformat.is.fieldperiodicity =
			        1;
   }



    protected void aoiToWidgetsAndCameraAndFormat( CameraState state,
						   Kpxvidstate kpxvidstate,
						   Jpxywindow f_aoi,
						   Jpxywindow t_aoi,
						   Jpxywindow r_aoi ) {
	int vscale, hscale;
	SiliconImaging640State f_state = (SiliconImaging640State)state;

	hscale = 1;
	// Readout 'f' stores two sensor lines per format line, so window rows are doubled into sensor
	// rows.
	vscale = (f_state.readout == 'f') ? 2 : 1;

	// A null requested window selects the full sensor from the control panel's limits.
	if( r_aoi == null ) {
	    f_state.aoiLeft =
		0;
	    f_state.aoiTop =
		0;
	    f_state.aoiWidth =
		pan_camctrl.MAXWIDTH;
	    f_state.aoiHeight =
	    	pan_camctrl.MAXHEIGHT;
	} else {
	    // Left and width snap down to multiples of csx, the least common multiple of the camera's
	    // width step and the format's x data step; top and height likewise with vscale folded in.
	    // With MODWIDTH 8 and xdatdim[3] 4, csx is 8: nwx 13 gives left 8, width 30 gives 24, and
	    // a width under 8 is raised to 8.
	    int msx = IntX.lcm(hscale, pan_camctrl.MODWIDTH);
	    int msy = IntX.lcm(vscale, pan_camctrl.MODHEIGHT);
	    // Math.max(1, …) keeps a zero format step from entering the least common multiple.
	    int csx = IntX.lcm( msx, Math.max(1, kpxvidstate.vidformat.xdatdim[3]) );
	    int csy = IntX.lcm( msy, Math.max(1, kpxvidstate.vidformat.ydatdim[3]) );
	    f_state.aoiLeft =
		csx * ((hscale*r_aoi.nwx)/csx);
	    // With readout 'f' a window top at format row 5 becomes sensor row 10 before rounding.
	    f_state.aoiTop =
		csy * ((vscale*r_aoi.nwy)/csy);
	    f_state.aoiWidth = Math.max
		( csx, csx * ((hscale*r_aoi.xdim())/csx) );
	    f_state.aoiHeight = Math.max
		( csy, csy * ((vscale*r_aoi.ydim())/csy) );
        }

        kpxvidstate.vidres.x.setmaxdatsamples = 3;
        kpxvidstate.vidres.x.setmaxvidsamples = 3;
        kpxvidstate.vidres.y.setmaxdatsamples = 3;
        kpxvidstate.vidres.y.setmaxvidsamples = 3;

        // The format dimensions are the AOI divided back by the scale factors, the inverse of the
        // doubling above.
        kpxvidstate.vidformat.yviddim[1] =
            (f_state.aoiHeight / vscale);
	kpxvidstate.vidformat.xviddim[1] =
            (f_state.aoiWidth / hscale);
	// The height input's constraints are recomputed for the new AOI before the serial stream is
	// uploaded.
	pan_camctrl.setStateConstraints(pan_camctrl.ni_aoiHeight, f_state);
	uploadCameraToFormat( state, kpxvidstate );
    }


   /**
    *  Sub-window capture is enabled when the full sensor is being captured.
    */
    protected boolean isCaptureSubEnabled( CameraState state,
					   Kpxvidstate kpxvidstate ) {
	// True only when both x and y video and data samples all equal the sensor maximum.
	if(kpxvidstate.vidres.x.vidsamples == pan_camctrl.MAXWIDTH &&
		kpxvidstate.vidres.x.datsamples == pan_camctrl.MAXWIDTH &&
			kpxvidstate.vidres.y.vidsamples == pan_camctrl.MAXHEIGHT &&
				kpxvidstate.vidres.y.datsamples == pan_camctrl.MAXHEIGHT )
		return true;
	else
		return false;
    }


   /**
    *  Full capture is enabled when a sub-window of the sensor is being captured.
    */
    protected boolean isCaptureAllEnabled( CameraState state,
					   Kpxvidstate kpxvidstate ) {

	// True only when the resolution equals the format's video dimensions and is not already the
	// full sensor; a resolution that differs from the format dimensions returns false.
	if(kpxvidstate.vidres.x.vidsamples   == kpxvidstate.vidformat.xviddim[1] &&
	   kpxvidstate.vidres.y.vidsamples   == kpxvidstate.vidformat.yviddim[1]   )
		if(kpxvidstate.vidres.x.vidsamples == pan_camctrl.MAXWIDTH &&
			kpxvidstate.vidres.x.datsamples == pan_camctrl.MAXWIDTH &&
				kpxvidstate.vidres.y.vidsamples == pan_camctrl.MAXHEIGHT &&
					kpxvidstate.vidres.y.datsamples == pan_camctrl.MAXHEIGHT )
			return false;
		else
			return true;
	else
		return false;
    }


    public void muiAction( Object source,
			   Object arg,
			   Object extra ) {
	// The duplicate video mode list writes into the control panel's own list and runs its action,
	// so the change goes through the control panel.
	if( source == lst_videoMode ) {
	    pan_camctrl.lst_videoMode.updateVar(lst_videoMode.getTheVar().get());
	    pan_camctrl.muiAction(pan_camctrl.lst_videoMode, null);
	} else {
            // Only MuiInput sources update adjstate; other sources such as buttons go straight to
            // muiAction1.
            if( source instanceof MuiInput )
	        getMuiInput(source);
	    super.muiAction1(source, arg);
        }
    }


    /**
     *  Copies the camera's upload data stream into the format's camera control data.
     */
    private void uploadCameraToFormat( CameraState state,
				       Kpxvidstate kpxvidstate ) {
	SiliconImaging640State f_state = (SiliconImaging640State)state;

        try {
            // The adjust section follows the reset, transmit-end, receive-end and init sections in
            // cntldata8, so its offset is their count sum: counts 4, 1, 1 and 10 put it at 16. A
            // stream that runs past the array is caught and reported as mesgCamDataNotFit.
            byte[] bytes = pan_camctrl.getUploadDataStream();
	    System.arraycopy
		( bytes,
		  0,
		  kpxvidstate.camcntl.cntldata8,
		  kpxvidstate.camcntl.cntlcntreset +
			kpxvidstate.camcntl.cntlcntxmteot + kpxvidstate.camcntl.cntlcntrcveot + kpxvidstate.camcntl.cntlcntinit,
		  bytes.length );
	    kpxvidstate.camcntl.cntlcntadj = bytes.length;
            // Timeout and retry counts only grow: the format keeps the larger of its own and the
            // camera's, with one retry more than the camera asks for.
            kpxvidstate.camcntl.cntlrcvtout = Math.max
	    	( kpxvidstate.camcntl.cntlrcvtout, pan_camctrl.getUploadDataTimeout() );
            kpxvidstate.camcntl.cntlretries = Math.max
		( kpxvidstate.camcntl.cntlretries, pan_camctrl.getUploadDataRetries() + 1 );
        } catch(ArrayIndexOutOfBoundsException ex) {
	    ErrLog.postError(this, mesgCamDataNotFit);
	} catch(SerialControlException ex) {
	    ErrLog.post(this, ex);
	}
    }


    /**
     *  Gets the camera control data stream from a format into local camera controls.
     */
    void downloadFormatToCamera( CameraState state,
				 Kpxcamcntl kpxcamcntl ) {
	// Only control mode 4 with a non-empty adjust section is loaded; it is found at the same
	// offset uploadCameraToFormat writes to.
	if( kpxcamcntl.cntlmode != 4 ||
	    kpxcamcntl.cntlcntadj == 0 )
	    return;
	try {
	    byte[] bytes = new byte[kpxcamcntl.cntlcntadj];
	    System.arraycopy
		( kpxcamcntl.cntldata8,
		  kpxcamcntl.cntlcntreset + kpxcamcntl.cntlcntxmteot + kpxcamcntl.cntlcntrcveot + kpxcamcntl.cntlcntinit,
		  bytes,
		  0,
		  bytes.length );
	    pan_camctrl.setUploadDataStream(bytes);
        } catch(SerialControlException ex) {
	    ErrLog.post(this, ex);
	}
    }


    /**
     * Maps the submodel to the camera name given to the control panel; unknown submodels get an
     * empty name.
     */
    private String cameraName( int model ) {
    switch( model ) {
        case 7180:
            return "SI640HFM";
		case 7181:
            return "SI640HFRGB";
		default:
			return "";
		}
    }

	/**
	 * Both known submodels map to 7180 for mono and to 7181 for color; any other value throws
	 * IllegalArgumentException.
	 */
	private int monoModelOf( int model ) {
    switch( model ) {
        case 7180:
            return 7180;
		case 7181:
            return 7180;
	    default:
		throw new IllegalArgumentException();
	    }
    }
    

	private int colorModelOf( int model ) {
    switch( model ) {
        case 7180:
            return 7181;
        case 7181:
            return 7181;
	    default:
		throw new IllegalArgumentException();
	    }
    }
    

    /**
     * Each of these widgets is assigned in the constructor before the first call into getMuiInput
     * or setMuiDisable.
     */
    MuiListInput lst_videoMode;
    MuiListInput lst_cameramodel;
    MuiNumInput ni_framerate;
    MuiNumInput ni_trigerate;
    MuiListInput lst_triggerinput;
    MuiListInput lst_bits;
    MuiListInput lst_bitpack;
    MuiDoxInput dox_mode;
    MuiFlip flp_framerate;
    /**
     * Same object as the superclass's captadjparms; holds depth, packing, model format, trigger
     * choices and both frame-rate values.
     */
    PIXCIDXXSI640State adjstate;
    SiliconImaging640Control pan_camctrl;
    int submodel;
    int model;
    /**
     * card holds the outer tabs and card0 the capture subtabs; setMuiDisable tests both for null
     * since the constructor sets enabled flags before building them.
     */
    MuiCard card;
    MuiCard card0;


  /**
   *  White balancing.
   */
  static class WhiteBalance2Panel
	extends PIXCIDXXWhiteBalance3Panel {

  /**
   * The outer panel, used for its control panel's channel state and its unit ID; the nested class
   * is static, so the link is passed explicitly.
   */
  private final PIXCIDXXSiliconImaging640Adjust2 owner;

  public WhiteBalance2Panel( PIXCIDXXSiliconImaging640Adjust2 owner,
		      CameraControlPanel camctrl, Kpxlib pxlib,
		      VideoImageObj imageobj, ImageVorkerVideo imagevorker,
		      PIXCIDXXWhiteBalanceParms wbparm,
		      int options ) {
    super( camctrl, pxlib, imageobj,
           imagevorker, wbparm, options|0x1000 );
    this.owner = owner;
  }


 /**
  *  Enumerate the color space and illumination triplet parameters.
  */
  protected boolean enumModeParms( int mode,
				   PIXCIDXXWhiteBalanceParms.WBC enum_wbc ) {

    // indexToTriplet packs three byte fields, the scale count in bits 16 to 23, ilmin in 8 to 15
    // and ilmid in 0 to 7; -1 means there is no such mode.
    if( indexToTriplet(mode) == -1 ) return false;

    int nscales, ilmin, ilmid;

    nscales = indexToTriplet(mode) >> 16 & 0x000000ff;
    ilmin = indexToTriplet(mode) >> 8 & 0x000000ff;
    ilmid = indexToTriplet(mode) >> 0 & 0x000000ff;

    /*
     *  Translate the mode numbers into a state value.
     */
    enum_wbc.vidimage = new Kpxvidimage();
    // The Bayer argument follows ilmid only when option 0x200 is clear; otherwise it keeps
    // whatever the new Kpxvidimage holds.
    if( ( options & 0x200 ) == 0 )
    switch( ilmid ) {
    case 0:
	enum_wbc.vidimage.bp.arg[0] =
	    27;
	break;
    case 1:
	enum_wbc.vidimage.bp.arg[0] =
	    51;
	break;
    case 2:
	enum_wbc.vidimage.bp.arg[0] =
	    15;
	break;
    case 3:
	enum_wbc.vidimage.bp.arg[0] =
	    18;
	break;
    case 4:
	enum_wbc.vidimage.bp.arg[0] =
	    0;
	break;
    }

    enum_wbc.vidimage.cs.mode =	0;
    // Odd keys set color-space mode 1 and fall through into the even case, so 7 and 6, 5 and 4,
    // and 3 and 2 share references, targets and matrix and differ only in cs.mode. With
    // _ncqmodes() 2, nscales 3 and ilmin 1 give key 7.
    switch( nscales*_ncqmodes() + ilmin ) {
    case 7:
	enum_wbc.vidimage.cs.mode = 1;
    case 6:
	enum_wbc.vidimage.cs.order = 1;
	enum_wbc.vidimage.wb.mode = 3;

	enum_wbc.vidimage.wb.brightreference[0][0] = 4957; //R
	enum_wbc.vidimage.wb.brightreference[0][1] = 3908; //G
	enum_wbc.vidimage.wb.brightreference[0][2] = 3056; //B

	enum_wbc.vidimage.wb.brighttarget[0][0] = 4110;
	enum_wbc.vidimage.wb.brighttarget[0][1] = 4142;
	enum_wbc.vidimage.wb.brighttarget[0][2] = 4078;
	enum_wbc.vidimage.wb.darkreference[0][0] = 0;
	enum_wbc.vidimage.wb.gamma[0][0] = 1000;
	enum_wbc.ccintorgb[1][1] = 0.7348629236221313;
	enum_wbc.ccintorgb[1][2] = 0.24781715869903564;
	enum_wbc.ccintorgb[1][3] = -0.0013069955166429281;
	enum_wbc.ccintorgb[1][4] = 0.0;

	enum_wbc.ccintorgb[2][1] = -0.3447822332382202;
	enum_wbc.ccintorgb[2][2] = 1.3618606328964233;
	enum_wbc.ccintorgb[2][3] = -0.007463791873306036;
	enum_wbc.ccintorgb[2][4] = 0.0;

	enum_wbc.ccintorgb[3][1] = -0.19448509812355042;
	enum_wbc.ccintorgb[3][2] = -0.9740784168243408;
	enum_wbc.ccintorgb[3][3] = 2.1679112911224365;
	enum_wbc.ccintorgb[3][4] = 0.0;

	enum_wbc.saturation = 100;
	break;
    case 5:
	enum_wbc.vidimage.cs.mode = 1;
    case 4:
	enum_wbc.vidimage.cs.order = 1;
	enum_wbc.vidimage.wb.mode = 3;

	enum_wbc.vidimage.wb.brightreference[0][0] = 4214; //R
	enum_wbc.vidimage.wb.brightreference[0][1] = 4143; //G
	enum_wbc.vidimage.wb.brightreference[0][2] = 3654; //B

	enum_wbc.vidimage.wb.brighttarget[0][0] = 4124;
	enum_wbc.vidimage.wb.brighttarget[0][1] = 4092;
	enum_wbc.vidimage.wb.brighttarget[0][2] = 4156;
	enum_wbc.vidimage.wb.darkreference[0][0] = 0;
	enum_wbc.vidimage.wb.gamma[0][0] = 1000;
	enum_wbc.ccintorgb[1][1] = 1.0265830755233765;
	enum_wbc.ccintorgb[1][2] = -0.11777588725090027;
	enum_wbc.ccintorgb[1][3] = 0.08167774230241776;
	enum_wbc.ccintorgb[1][4] = 0.0;

	enum_wbc.ccintorgb[2][1] = -0.32473278045654297;
	enum_wbc.ccintorgb[2][2] = 1.296579360961914;
	enum_wbc.ccintorgb[2][3] = 0.03170490637421608;
	enum_wbc.ccintorgb[2][4] = 0.0;

	enum_wbc.ccintorgb[3][1] = -0.0737786740064621;
	enum_wbc.ccintorgb[3][2] = -0.6171450018882751;
	enum_wbc.ccintorgb[3][3] = 1.6975927352905273;
	enum_wbc.ccintorgb[3][4] = 0.0;

	enum_wbc.saturation = 100;
	break;
    case 3:
	enum_wbc.vidimage.cs.mode = 1;
    case 2:
	enum_wbc.vidimage.cs.order = 1;
	enum_wbc.vidimage.wb.mode = 3;

	enum_wbc.vidimage.wb.brightreference[0][0] = 3777; //R
	enum_wbc.vidimage.wb.brightreference[0][1] = 4158; //G
	enum_wbc.vidimage.wb.brightreference[0][2] = 4218; //B

	enum_wbc.vidimage.wb.brighttarget[0][0] = 4082;
	enum_wbc.vidimage.wb.brighttarget[0][1] = 4050;
	enum_wbc.vidimage.wb.brighttarget[0][2] = 3986;
	enum_wbc.vidimage.wb.darkreference[0][0] = 0;
	enum_wbc.vidimage.wb.gamma[0][0] = 1000;
	enum_wbc.ccintorgb[1][1] = 0.9137366414070129;
	enum_wbc.ccintorgb[1][2] = 0.12244526296854019;
	enum_wbc.ccintorgb[1][3] = -0.051525432616472244;
	enum_wbc.ccintorgb[1][4] = 0.0;

	enum_wbc.ccintorgb[2][1] = -0.2456825226545334;
	enum_wbc.ccintorgb[2][2] = 1.3972638845443726;
	enum_wbc.ccintorgb[2][3] = -0.14655612409114838;
	enum_wbc.ccintorgb[2][4] = 0.0;

	enum_wbc.ccintorgb[3][1] = -0.04119255766272545;
	enum_wbc.ccintorgb[3][2] = -0.6644666194915771;
	enum_wbc.ccintorgb[3][3] = 1.7200262546539307;
	enum_wbc.ccintorgb[3][4] = 0.0;

	enum_wbc.saturation = 100;
	break;
    // Any other key gives no white balance and an identity correction matrix.
    default:
	enum_wbc.vidimage.cs.mode = 0;
	enum_wbc.vidimage.cs.order = 1;
	enum_wbc.vidimage.wb.mode = 0;
	enum_wbc.vidimage.wb.gamma[0][0] = 1000;
	enum_wbc.saturation = 100;
	PIXCIDXXWhiteBalance2Panel.setIdentity(enum_wbc.ccintorgb);
	break;
    }
    // The correction matrix becomes the color-space matrix only when a white balance mode was set;
    // the default case leaves csintorgb as it is.
    if( enum_wbc.vidimage.wb.mode != 0 )
    LinearAlgebra.copy(enum_wbc.ccintorgb, enum_wbc.csintorgb);

    /*  Adjust the gamma, dark reference, target, and reference arrays to triplets.  */
    for( int i = 0; i < 2; i++ ) {
    // Rows 0 and 1 are filled from row 0: gamma and dark reference spread the single [0][0] value
    // over three entries, while target and reference copy each of their three entries, so row 0
    // rewrites itself.
    enum_wbc.vidimage.wb.gamma[i][0] =
    enum_wbc.vidimage.wb.gamma[i][1] =
    enum_wbc.vidimage.wb.gamma[i][2] =
	enum_wbc.vidimage.wb.gamma[0][0];
    enum_wbc.vidimage.wb.darkreference[i][0] =
    enum_wbc.vidimage.wb.darkreference[i][1] =
    enum_wbc.vidimage.wb.darkreference[i][2] =
	enum_wbc.vidimage.wb.darkreference[0][0];
    enum_wbc.vidimage.wb.brighttarget[i][0] =
	enum_wbc.vidimage.wb.brighttarget[0][0];
    enum_wbc.vidimage.wb.brighttarget[i][1] =
	enum_wbc.vidimage.wb.brighttarget[0][1];
    enum_wbc.vidimage.wb.brighttarget[i][2] =
	enum_wbc.vidimage.wb.brighttarget[0][2];
    enum_wbc.vidimage.wb.brightreference[i][0] =
	enum_wbc.vidimage.wb.brightreference[0][0];
    enum_wbc.vidimage.wb.brightreference[i][1] =
	enum_wbc.vidimage.wb.brightreference[0][1];
    enum_wbc.vidimage.wb.brightreference[i][2] =
	enum_wbc.vidimage.wb.brightreference[0][2];
    }
    return true;
  }


 /**
  *  Camera gain settings for an enumerated mode.
  */
  protected CameraState enumModeCamera( int index ) {
  SiliconImaging640State camstate = new SiliconImaging640State();

    // Returns null for an unknown index or a key outside 2 to 7; each listed pair sets the same
    // gains, 6.02 on gainrgb[1] and 0 on the rest, with color gain disabled.
    if( indexToTriplet(index) == -1 ) return null;

    int nilluminants, ilmin, ilmid;

    nilluminants = indexToTriplet(index) >> 16 & 0x000000ff;
    ilmin = indexToTriplet(index) >> 8 & 0x000000ff;
    ilmid = indexToTriplet(index) >> 0 & 0x000000ff;

    switch( nilluminants*_ncqmodes() + ilmin ) {
    case 2:
    case 3:
	camstate.gainrgb[0] = 0.0;
	camstate.gainrgb[1] = 6.02;
	camstate.gainrgb[2] = 0.0;
        camstate.gainrgb[3] = 0.0;
	camstate.enableColorGain = 0;
	break;
    case 4:
    case 5:
	camstate.gainrgb[0] = 0.0;
	camstate.gainrgb[1] = 6.02;
	camstate.gainrgb[2] = 0.0;
        camstate.gainrgb[3] = 0.0;
	camstate.enableColorGain = 0;
	break;
    case 6:
    case 7:
	camstate.gainrgb[0] = 0.0;
	camstate.gainrgb[1] = 6.02;
	camstate.gainrgb[2] = 0.0;
        camstate.gainrgb[3] = 0.0;
	camstate.enableColorGain = 0;
	break;
    default:
	return null;
    }
    return camstate;
  }


 /**
  *  Set the camera's color gains from a mode's camera state.
  */
  protected boolean setCameraMode( CameraState camstate,
				   CameraControlPanel camctrl, boolean doit ) {
    if( camctrl == null ) return false;		/*  No camera; cannot compare.  */
    if( !(camctrl instanceof SiliconImaging640Control) ) return false;

    CameraControlPanel cx = (SiliconImaging640Control)camctrl;
    SiliconImaging640State cs =
	(SiliconImaging640State)((SiliconImaging640Control)cx).getTheState();
    // A null mode while color gain is disabled turns color gain on with all four gains at 0. A
    // null mode with color gain already on falls through to the type test and returns false.
    if( camstate == null &&
	cs.enableColorGain == 0 ) {
	cs.enableColorGain = 1;
	cs.gainrgb[0] = 0.0;
	cs.gainrgb[1] = 0.0;
	cs.gainrgb[2] = 0.0;
        cs.gainrgb[3] = 0.0;
	((SiliconImaging640Control)cx).setCameraState(cs);
	return true;
    }
    else
    if( camstate instanceof SiliconImaging640State ) {
	SiliconImaging640State cm = (SiliconImaging640State)camstate;
	// Already matching returns true without writing to the camera.
	if( cs.gainrgb[0] == cm.gainrgb[0] &&
            cs.gainrgb[1] == cm.gainrgb[1] &&
	    cs.gainrgb[2] == cm.gainrgb[2] &&
	    cs.gainrgb[3] == cm.gainrgb[3] &&
	    cs.enableColorGain == cm.enableColorGain )
	    return true;
        cs.gainrgb[0] = cm.gainrgb[0];
        cs.gainrgb[1] = cm.gainrgb[1];
	cs.gainrgb[2] = cm.gainrgb[2];
	cs.gainrgb[3] = cm.gainrgb[3];
	cs.enableColorGain = cm.enableColorGain;
	// The constraints come from the gang gain input of this panel's own camctrl; the state is then
	// written through the passed control.
	this.camctrl.setStateConstraints
	    ( ((SiliconImaging640Control)this.camctrl).ni_gaingang, cs );
	((SiliconImaging640Control)cx).setCameraState(cs);
	return true;
    } else
        return false;
  }


 /**
  *  Compare two camera states' color gains.
  */
  protected boolean compareCameraMode( CameraControlPanel camctrl,
				       CameraState f_camstate,
				       CameraState t_camstate ) {
    if( !(camctrl instanceof SiliconImaging640Control ) ) return false;
    SiliconImaging640Control cx = (SiliconImaging640Control)camctrl;
    // Two null states count as equal and one null state as different, before any cast is tried.
    if( f_camstate == null && t_camstate == null )
	return true;		/*  Both unset.  */
    if( f_camstate == null || t_camstate == null )
	return false;		/*  Only one is set.  */

    try {
        SiliconImaging640State f_cm = (SiliconImaging640State)f_camstate;
        SiliconImaging640State t_cm = (SiliconImaging640State)t_camstate;
	if(    Math.abs(f_cm.gainrgb[0] - t_cm.gainrgb[0]) < 0.1
            && Math.abs(f_cm.gainrgb[1] - t_cm.gainrgb[1]) < 0.1
            && Math.abs(f_cm.gainrgb[2] - t_cm.gainrgb[2]) < 0.1
            && Math.abs(f_cm.gainrgb[3] - t_cm.gainrgb[3]) < 0.1
	    ) return true;	/*  Absolute settings under 0.1 dB diff.  */
	
	// The second test ignores a shared offset, measuring each set from its own minimum. {0, 6, 0,
	// 0} and {2, 8, 2, 2} fail the first test, but both become {0, 6, 0, 0} and match.
	double mf = MathX.min( f_cm.gainrgb[0], f_cm.gainrgb[1],
			       f_cm.gainrgb[2], f_cm.gainrgb[3] );
	double mt = MathX.min( t_cm.gainrgb[0], t_cm.gainrgb[1],
			       t_cm.gainrgb[2], t_cm.gainrgb[3] );
	if(    Math.abs(f_cm.gainrgb[0]-mf - (t_cm.gainrgb[0]-mt)) < 0.1
            && Math.abs(f_cm.gainrgb[1]-mf - (t_cm.gainrgb[1]-mt)) < 0.1
            && Math.abs(f_cm.gainrgb[2]-mf - (t_cm.gainrgb[2]-mt)) < 0.1
            && Math.abs(f_cm.gainrgb[3]-mf - (t_cm.gainrgb[3]-mt)) < 0.1
	    ) return true;	/*  Offset settings under 0.1 dB diff.  */
	
	return false;
    } catch(ClassCastException ex) {
        return false;           /*  Class type mismatch.  */
    }
  }


  /**
   *  One-chip camera white calibration by adjusting the camera's color gains.
   *
   *  @param imageobj	Image to snap into
   *  @param jpxabort	Abort and progress callback, or null
   *  @param snapto	Area used for measuring
   *  @param camctrl	Camera control
   *  @param options	Options
   */
  protected void cameraWhiteCalibrate( VideoImageObj imageobj,
				       Jpxabort jpxabort, Jpxywindow snapto,
				       CameraControlPanel camctrl,
				       int options ) {
    if( !(camctrl instanceof SiliconImaging640Control) ) return;
    // Needs an open or offline serial channel on the outer panel; otherwise posts an error naming
    // this unit's serial parameters and leaves the camera untouched.
    if( !this.owner.pan_camctrl.isChannelOpenOrOffline() ) {
      ErrLog.postError
	  (this, Frase.format( PIXCIDXXWhiteBalance2Panel.mesgCameraWhite232,
			new Frase( PIXCIDXXSI640Parms.keeper.rs232parm[this.owner.getUnitID()].guiName() ) ) );
      return;
    }
    SiliconImaging640Control scx = (SiliconImaging640Control)camctrl;
    SiliconImaging640State camstate =
      (SiliconImaging640State)scx.getState();

    Jpximage pximage = null;
    Jpximage albed = null;
    Object handle = null;
    try {
	// Image access is held for the whole run; the finally block ends it and frees both work
	// images, including after the early returns.
	handle = imageobj.startAccess();
	/*  The abort request is polled, but not acted upon here.  */
        if(    ( jpxabort != null ) &&
            jpxabort.abortfunc( 0, 0 ) != 0 ) {
	}
	Jpximagedata imagedata = imageobj.getImageData();
	Kpxvidstate kpxvidstate = new Kpxvidstate();
	this.pxlib.getState
	    ( 0, 31232 +
	      imageobj.getDefineState(), kpxvidstate );
	// The buffer after the image worker's current one is opened for the measuring snaps, with a
	// different mode argument when the image has more than one pixie.
	pximage = new Jpximage(8);

	/*  Use the open image buffer to snap camera data.  */
	if(imagedata.pixies > 1)
	    this.pxlib.initPximage
		( imageobj.getUnitBit(), pximage,
		  33, 0,
		  31232 + imageobj.getDefineState(),
		  this.imagevorker.getCurrentBuffer()+1, 0 );
	else
	    this.pxlib.initPximage
		( imageobj.getUnitBit(), pximage,
		  1, 0,
		  31232 + imageobj.getDefineState(),
		  this.imagevorker.getCurrentBuffer()+1, 0 );
        /*  Snap over an aoi.  */
	pximage.wind.nwx = snapto.nwx & ~1;	/* Even areas, for bayer decomposition. */
	pximage.wind.sex = snapto.sex & ~1;
	pximage.wind.nwy = snapto.nwy & ~1;
	pximage.wind.sey = snapto.sey & ~1;
	/*  Set the destination window.  */
	pximage.xwind
	    ( pximage.wind, 115 );
	// xwind cuts the even window to the image; a result under two pixels wide or high holds no
	// full Bayer cell.
	if( pximage.wind.xdim() < 2 ||
	    pximage.wind.ydim() < 2 ) {
	  ErrLog.postErrorECS( 0, this, PIXCIDXXWhiteBalance2Panel.mesgWhiteAOISmall );
	  return;
	}

	/*  Prepare the camera for white balancing.  */
	SiliconImaging640State mincamstate = scx.getMinState(camstate);
	SiliconImaging640State maxcamstate = scx.getMaxState(camstate);
	albed = new Jpximage();
	// All gains start at a common 4.9 with gang gain 0, so the first snap measures the color
	// imbalance at equal gains.
	camstate.gainrgb[0] = camstate.gainrgb[1] = camstate.gainrgb[2] = camstate.gainrgb[3] = 4.9;
	camstate.gaingang = 0;
	scx.setState(camstate);
	if( !snap(jpxabort, imagevorker, true, kpxvidstate) )
	  return;
	double[] averages = getColorAverages( pximage, albed, kpxvidstate.vidimage.bp.arg[1] );

	/*  Adjust color averages for black level.  */
	adjustBlackValues( averages, kpxvidstate.vidimage );
	// checkIntensity gets the full-scale value, 2^bits − 1 (4095 for 12 bits), and bounds 20 and
	// 80; a failing snap stops the calibration.
	if( !PIXCIDXXWhiteBalance2Panel.checkIntensity( this, averages, (1 << imagedata.i_bitsused) - 1, 20, 80) )
	  return;

	/*
	 *  Normalize the brightness levels to new gain settings.
	 */
	double avg, xmin, xmax;
	int search;

	// The three candidate targets are the mean, lowest and highest of the four Bayer averages.
	avg = 0.25 * ( averages[0] + averages[1] + averages[2] + averages[3] );
	xmin = Math.min( averages[0], Math.min( averages[1], Math.min(averages[2], averages[3]) ) );
	xmax = Math.max( averages[0], Math.max( averages[1], Math.max(averages[2], averages[3]) ) );

	/*
	 *  Adjust camera gains to attain these average values.
	 */
	double target;
	double[] trials = new double[] { (double)0, (double)0, (double)0, (double)0 };
	int pm;
	// Each target yields one gain per Bayer position, and the first target whose four gains all
	// lie within the camera's limits is used. A target of 1000 over an average of 2000 gives about
	// −6.02 dB.
	for( search = 0; search < 4; search++ ) {
	  switch( search ) {
	  case 0: target = avg; break;
	  case 1: target = xmin; break;
	  case 2: target = xmax; break;
	  default:
	    // Reached only when all three targets failed: every gain is set to 3.52 and search is
	    // pushed past the end, so the loop stops.
	    camstate.gainrgb[0] = camstate.gainrgb[1] = camstate.gainrgb[2] = camstate.gainrgb[3] = 3.52;
	    search++;
	    continue;
	  }
	  for(pm = 0; pm < 4; pm++ ) {
	    // A zero target or average ends the trial early, leaving pm below 4, so that target is
	    // rejected.
	    if( target == 0 ||
		averages[pm] == 0 ) break;
	    // The gain in dB is 20·log10(t / a). Bayer position pm maps to gain 3 − pm.
	    if( (trials[pm] = (double)20 * MathX.log10(target/averages[pm]))
	      < mincamstate.gainrgb[3-pm] ||
	        trials[pm] > maxcamstate.gainrgb[3-pm] ) break;
	  }
	  if( pm >= 4 ) {
	    camstate.gainrgb[3] = trials[0];
	    camstate.gainrgb[2] = trials[1];
	    camstate.gainrgb[1] = trials[2];
	    camstate.gainrgb[0] = trials[3];
	    break;
	  }
	}

	/*
	 *  Adjust camera gains using a random search.
	 */
	scx.setCameraState(camstate);
	// Builds all 624 non-zero step vectors in {-2..2}^4 (5^4 − 1), inserting each at a random
	// position so they are tried in random order.
	Vector trilist = new Vector();
	for( int r = -2; r <= 2; r++ )
	  for( int g = -2; g <= 2; g++ )
	    for( int b = -2; b <= 2; b++ )
	      for( int m = -2; m <= 2; m++ )
		if( r != 0 || g != 0 || b != 0 || m != 0 ) {
		  int[] ijk = new int[] { r, g, b, m };
		  trilist.insertElementAt(ijk, IntX.round( Math.random() * trilist.size() ));
		}
	double[] camavg, bestavg = averages.clone();
	double[] endgains = camstate.gainrgb.clone();
	double[] bestgains = camstate.gainrgb.clone();
	// Progress is reported as vectors done out of 624; a non-zero abortfunc result ends the search
	// and keeps the best gains found so far.
	while( trilist.size() > 0 &&
	       ( jpxabort == null ||
		 jpxabort.abortfunc( 624 - trilist.size(), 624 ) == 0 ) ) {
	  int[] ijk = (int[])trilist.elementAt(0);
	  trilist.removeElementAt(0);
	  int p;
	  // Each vector moves every gain from endgains, the seeded start that is never updated, by its
	  // step count; a gain outside the camera's limits skips the vector without a snap.
	  for( p = 0; p < 4; p++ ) {
	    SiliconImaging640State inccamstate = new SiliconImaging640State();
	    inccamstate.gainrgb[3-p] = endgains[3-p];
	    if( ijk[p] > 0 )
	      inccamstate = scx.getIncState( inccamstate, ijk[p] );
	    if( ijk[p] < 0 )
	      inccamstate = scx.getDecState( inccamstate, ijk[p] );
	    if( inccamstate.gainrgb[3-p] < mincamstate.gainrgb[3-p] ||
		inccamstate.gainrgb[3-p] > maxcamstate.gainrgb[3-p] ) break;
	    camstate.gainrgb[3-p] = inccamstate.gainrgb[3-p];
	  }
	  if( p < 4 ) continue;
	  scx.setCameraState(camstate);
	  if( !snap(jpxabort, imagevorker, true, kpxvidstate) )
	    return;
	  camavg = getColorAverages( pximage, albed, kpxvidstate.vidimage.bp.arg[1] );
	  adjustBlackValues( camavg, kpxvidstate.vidimage );
	  if( !PIXCIDXXWhiteBalance2Panel.checkIntensity( this, camavg, (1 << imagedata.i_bitsused) - 1, 20, 80) )
	    return;
	  // getSqrDiff scores four averages and the lower score wins; the seeded snap's averages are
	  // the first score to beat.
	  if( PIXCIDXXWhiteBalance2Panel.getSqrDiff(camavg) < PIXCIDXXWhiteBalance2Panel.getSqrDiff(bestavg) ) {
	    bestavg = camavg.clone();
	    bestgains = camstate.gainrgb.clone();
	  }
	}

	/*
	 *  Apply the best gains found.
	 */

	camstate.gainrgb[3] = bestgains[3];
	camstate.gainrgb[2] = bestgains[2];
	camstate.gainrgb[1] = bestgains[1];
	camstate.gainrgb[0] = bestgains[0];
	scx.setCameraState(camstate);	/*  Set final values into the camera.  */
	// The final snap with the chosen gains passes false where the measuring snaps pass true.
	snap(jpxabort, imagevorker, false, kpxvidstate);
    } catch(JpxerrnoException ex) {
	ErrLog.post(this, ex);
    } finally {
	// Both work images may still be null if the failure came before they were created.
	if( pximage != null )
	    pximage.destruct();
	if( albed != null )
	    albed.destruct();
	imageobj.endAccess(handle);
    }
  }

  /**
   *  Compute color averages for one-shot estimation from the current video image.
   *
   *  @param from
   *  @param into
   *  @param bayer_color_pattern
   *  @return	Average value of each of the four Bayer positions
   *  @exception JpxerrnoException An error occurred allocating workspace.
   */
  private double[] getColorAverages( Jpximage from, Jpximage into,
    int bayer_color_pattern ) throws JpxerrnoException {

    double area;
    double[] sum = new double[1], x = new double[1], y = new double[1];

    double[] albedo = new double[] { (double)0, (double)0, (double)0, (double)0 };

    /*  Average the decimated parallel sheets for each color in the Bayer pattern.  */
    for( int p = 0; p < 4; p++ ) {
      // Bayer position p reads offsets x = (p&1 xor 1) xor pattern bit 0 and y = p bit 1 xor
      // pattern bit 1; for pattern 0 the positions read (1,0), (0,0), (1,1) and (0,1). A 2x2
      // decimation then keeps one sample per Bayer cell.
      sum[0] = x[0] = y[0] = (double)0;
      into.pximage_decimate( from, 0, 2,2,
	( p & 1 ^ 1 ) ^ (bayer_color_pattern & 1), ( (p & 2) >> 1 ) ^ ((bayer_color_pattern & 2) >> 1) );
      // The sum over the decimated window divided by its area gives the mean for that position.
      Jpxipl.pxip8_masscenter( null, into, sum, x, y );
      area = (double)(into.wind.xdim() * into.wind.ydim());
      albedo[p] = sum[0]/area;
    }
    return albedo;
  }

  /**
   *  Adjust color averages for dark values.
   */
  private void adjustBlackValues( double albedo[], Kpxvidimage vimage ) {
    // Positions 0 and 3 use black channel 1, position 1 channel 0 and position 2 channel 2; each
    // call also gets the mask of the bits used.
    Jpximagedata imagedata = imageobj.getImageData();
    albedo[0] = PIXCIDXXWhiteBalance2Panel.adjustBlackValue
        ( albedo[0], vimage, 1, IntX.mask(imagedata.i_bitsused) );
    albedo[1] = PIXCIDXXWhiteBalance2Panel.adjustBlackValue
        ( albedo[1], vimage, 0, IntX.mask(imagedata.i_bitsused) );
    albedo[2] = PIXCIDXXWhiteBalance2Panel.adjustBlackValue
        ( albedo[2], vimage, 2, IntX.mask(imagedata.i_bitsused) );
    albedo[3] = PIXCIDXXWhiteBalance2Panel.adjustBlackValue
        ( albedo[3], vimage, 1, IntX.mask(imagedata.i_bitsused) );
  }

  }

  /**
   *  View manager AGC panel.
   */
  static class AGCPanel
      extends PIXCIDXXAGCPanel {

    /**
     * The outer panel passes itself as both owner and adjust; adjust supplies the library, image
     * object and image worker to the superclass.
     */
    protected PIXCIDXXSiliconImaging640Adjust2 adjust;
    protected SiliconImaging640State cam_state;
    protected SiliconImaging640Control cam_ctrl;
    protected PIXCIDXXSI640AGCParms parms;
    protected SerialControlParms rs232parms;
    protected MuiFlip flp_parms;
    protected MuiFlip flp_btn;
    protected MuiButton btn_advanced;
    protected MuiButton btn_standard;
    protected MuiGOnInput gon_control;
    private final PIXCIDXXSiliconImaging640Adjust2 owner;

    public AGCPanel( PIXCIDXXSiliconImaging640Adjust2 owner, PIXCIDXXSiliconImaging640Adjust2 adjust,
                   SiliconImaging640State cam_state,
                   SiliconImaging640Control cam_ctrl,
                   PIXCIDXXSI640AGCParms parms,
                   SerialControlParms rs232parms  ) {
    // Uses the stored AGC parameters or, when none are stored for this unit, a copy of the keeper
    // default; this.parms below is the object the superclass holds, cast to the SI-640 type.
    super( adjust.pxlib, adjust.imageobj, adjust.imagevorker, cam_ctrl,
           parms != null ? parms : (PIXCIDXXSI640AGCParms)PIXCIDXXSI640AGCParms.getKeeperCopy() );
    this.owner = owner;

      this.adjust = adjust;
      this.cam_state = cam_state;
      this.cam_ctrl = cam_ctrl;
      this.rs232parms = rs232parms;
      /*
       *  Widgets.
       */
      this.parms = (PIXCIDXXSI640AGCParms)super.parms;
      MoiFrases fra = new MoiFrases(getClass());
      // gon_control edits the parms.control flags; each item sets its own GAIN or EXPOSURE bit,
      // which run1 tests.
      gon_control = new MuiGOnInput
	  ( this, new RefIntVar(this.parms.control), true,
	    131120 );
      gon_control.addItem( fra, "AGC Adjusts Gain", "AGC Adjusts Gain",
		 		PIXCIDXXSI640AGCParms.GAIN,
                   		 PIXCIDXXSI640AGCParms.GAIN, true );
      gon_control.addItem( fra, "AGC Adjusts Exp.", "AGC Adjusts Exposure",
                                PIXCIDXXSI640AGCParms.EXPOSURE,
                                   PIXCIDXXSI640AGCParms.EXPOSURE, true );
      gon_control.setTip( fra, "AGC will operate by adjusting " +
		 "the camera's gain.",
                                PIXCIDXXSI640AGCParms.GAIN,
				 PIXCIDXXSI640AGCParms.GAIN );
      gon_control.setTip( fra, "AGC will operate by adjusting " +
                 "the camera's exposure.",
                                PIXCIDXXSI640AGCParms.EXPOSURE,
                                 PIXCIDXXSI640AGCParms.EXPOSURE );
      btn_advanced = new MuiButton
	  ( this, fra, "Advanced >>", "AGC Advanced",
	    MuiStyle1.intWidth, 64 );
      btn_standard = new MuiButton
	  ( this, fra, "<< Standard", "AGC Standard",
	    MuiStyle1.intWidth, 64 );
      /*
       *  Arrange.
       */
      MuiPanel adpan = new MuiPanel(new GridBagLayout());
      AwtX.gridBagAdd
	  ( adpan, 0, -1, 1, 1, GridBagConstraints.CENTER, lst_statistic );
      AwtX.gridBagAdd
	  ( adpan, 0, -1, 1, 1, GridBagConstraints.CENTER, ni_target );
      AwtX.gridBagAdd
	  ( adpan, 0, -1, 1, 1, GridBagConstraints.CENTER, lst_hysteresis );
      AwtX.gridBagAdd
	  ( adpan, 0, -1, 1, 1, GridBagConstraints.CENTER, lst_aoisample );
      AwtX.gridBagAdd
	  ( adpan, 0, -1, 1, 1, GridBagConstraints.CENTER, ni_accelerator );
      AwtX.gridBagAdd
	  ( adpan, 0, -1, 1, 1, GridBagConstraints.CENTER, ni_updatetime );
      AwtX.gridBagAdd
	  ( adpan, 0, -1, 1, 1, GridBagConstraints.CENTER, ni_updatefield );
      MuiBoxN topbox = new MuiBoxN( fra, "", new GridBagLayout(), 3473408 );
      AwtX.gridBagAdd
	  ( topbox, 0, -1, 1, 1, GridBagConstraints.CENTER, on_mode,
            MuiStyle.getScaledVerticalInsets(0,75) );
      MuiBoxN mnpan = new MuiBoxN( fra, "", new GridBagLayout(), 3473408 );
      AwtX.gridBagAdd
	  ( mnpan, 0, -1, 1, 1, GridBagConstraints.CENTER, GridBagConstraints.NONE, lst_statistic2 );
      AwtX.gridBagAdd
	  ( mnpan, 0, -1, 1, 1, GridBagConstraints.CENTER, GridBagConstraints.NONE, ni_target2 );
      AwtX.gridBagAdd
	  ( mnpan, 0, -1, 1, 1, GridBagConstraints.CENTER, gon_control,
	    MuiStyle.getScaledVerticalInsets(50) );
      // The two flips change together in muiAction: standard shows the short panel with the
      // Advanced button, advanced shows the scrolling full list with the Standard button.
      flp_btn = new MuiFlip();
      flp_btn.add("a",btn_advanced);
      flp_btn.add("s",btn_standard);
      flp_parms = new MuiFlip();
      flp_parms.add("s",mnpan);
      flp_parms.add("a",new MuiScrollPanel(adpan,0,3));
      /*
       *  Layout.
       */
      swingSetLayout(new BorderLayout());
      swingAdd(BorderLayout.NORTH,topbox);
      swingAdd(BorderLayout.CENTER,flp_parms);
      swingAdd(BorderLayout.SOUTH,new MuiBorderPanel
	           (btn_aoi,null,null,null,flp_btn));
      setMuiDisable();
    }


      public void dispose() {
	  // Stores the current parameters as the keeper default before disposing.
	  PIXCIDXXSI640AGCParms.setKeeper(parms);
          super.dispose();
      }


      protected void finalize() throws Throwable {
          super.finalize();
      }


      /**
       *  Set/clear disabled flags.
       */
      public void setMuiDisable() {
	// Skipped while gon_control is still unassigned.
	if( gon_control != null )
	    gon_control.setActive( active, 0 );
	  super.setMuiDisable();
      }


      /**
       *  Get widget input to agc parms.
       */
      protected void getMuiInput( Object source ) {
	  // The flags are read before the superclass reads its own inputs.
	  parms.control = gon_control.getTheVar().get();
	  super.getMuiInput(source);
      }


      /**
       *  MUI callback.
       */
      public void muiAction( Object source, Object method, Object extra ) {
	  if(source.equals( btn_advanced )) {
	      flp_parms.setFlip("a");
	      flp_btn.setFlip("s");
	  }
	  else if(source.equals( btn_standard )) {
	      flp_parms.setFlip("s");
	      flp_btn.setFlip("a");
	  }
	  else if(source.equals( on_mode )) {
	      // Turning AGC on needs an open or offline serial channel and a non-lite mode; otherwise
	      // on_mode is reset to 0 and AGC stays off.
	      if( !cam_ctrl.isChannelOpenOrOffline() ) {
		  ErrLog.postError
		      ( this, new Frase
			  ( StringX.format
			    ( mesgNeeds232.string(),
			      rs232parms.guiName() ) ) );
		  on_mode.updateVar(0);
	      } else
	      if( XxapIpr.isLiteMode
		  ( true, mesgNameAGC ) )
		  on_mode.updateVar(0);
	      else {
	          setOnOff(on_mode.getTheVar().get() == 1, true);
	          setMuiDisable();
	      }
	  }
	  else
	  super.muiAction( source, method, extra );
      }


      /**
       *  Internal run AGC using the current readings.
       */
      public void run1( double controlref, double ref,
			double tolerance, double maxto ) {

	  // Acts only when the reading differs from the reference by more than the tolerance.
	  if( Math.abs(ref-controlref) > tolerance ) {
	      SiliconImaging640State mincamstate = cam_ctrl.getMinState(cam_state);
	      SiliconImaging640State maxcamstate = cam_ctrl.getMaxState(cam_state);
	      SiliconImaging640State atmcamstate = cam_ctrl.getAtomState(cam_state);
	      double adjgain = cam_state.gaingang;		/*  New target.  */
	      double adjexp = cam_state.exposure;
	      // step starts at ±1 toward the reference, and each threshold passed (0.0625, 0.125,
	      // 0.25) multiplies it by max(1, 2·maxto); with maxto 2 and a difference of 0.3 that is
	      // 4·4·4, giving 64.
	      double step = ref < controlref ? -1 : 1;

	      if(Math.abs(ref-controlref) > 0.0625 )
	          step *= Math.max(1,2.0*maxto);
	      if(Math.abs(ref-controlref) > 0.125 )
	          step *= Math.max(1,2.0*maxto);
	      if(Math.abs(ref-controlref) > 0.25 )
	          step *= Math.max(1,2.0*maxto);

	      // Going down, gain is reduced first and exposure only when gain did not move; going up,
	      // exposure is raised first and gain only when exposure moved by less than one atom.
	      if( step < 0 ) {
		  /*  Reduce gain.  */
		  if( ( parms.control & PIXCIDXXSI640AGCParms.GAIN ) != 0 ) {
		      SiliconImaging640State decstate =
		          cam_ctrl.getDecState
			      ( cam_state, (int)Math.abs(step) );
		      adjgain = Math.max
		          ( mincamstate.gaingang,
		      	    Math.min( maxcamstate.gaingang, decstate.gaingang ) );
		  }
		  // With expMult set, exposure moves one atom; otherwise by the larger of one atom and
		  // 2.5% of the exposure, times the step size. Exposure 100 with atom 0.1 and step −4 goes
		  // to 90.
		  if( adjgain == cam_state.gaingang &&
		      ( ( parms.control & PIXCIDXXSI640AGCParms.EXPOSURE ) != 0 ) ) {
		      /*  Reduce exposure.  */
		      if( cam_state.expMult != 0 )
			  adjexp = adjexp - atmcamstate.exposure;
		      else
	        	  adjexp = adjexp - Math.max(atmcamstate.exposure, (adjexp*0.025))*(-step);
		      adjexp = Math.max
		          ( mincamstate.exposure, Math.min(maxcamstate.exposure, adjexp) );
		  }
	      } else {
		  if( ( parms.control & PIXCIDXXSI640AGCParms.EXPOSURE ) != 0 ) {
		      /*  Increase exposure.  */
		      if( cam_state.expMult != 0 )
			  adjexp = adjexp + atmcamstate.exposure;
		      else
	        	  adjexp = adjexp + Math.max(atmcamstate.exposure, (adjexp*0.025))*(step);
		      adjexp = Math.max
		          ( mincamstate.exposure, Math.min(maxcamstate.exposure, adjexp) );
           	  }
                  // Gain rises only when the exposure could not move by a full atom, such as at
                  // its maximum or when exposure control is off.
                  if( Math.abs( adjexp - cam_state.exposure ) < atmcamstate.exposure &&
		      ( ( parms.control & PIXCIDXXSI640AGCParms.GAIN ) != 0 ) ) {
		      /*  Increase gain.  */
		      SiliconImaging640State incstate =
		          cam_ctrl.getIncState
			      ( cam_state, (int)Math.abs(step) );
		      adjgain = Math.max
		          ( mincamstate.gaingang,
                	      Math.min( maxcamstate.gaingang, incstate.gaingang ) );
		  }
	      }
	      // Writes only a real change: any gain change, an exposure change of at least one atom,
	      // or with expMult any exposure change; the gang gain input's constraints are reapplied
	      // before the camera is set.
	      if( ( Math.abs( adjgain - cam_state.gaingang ) > 0 ||
		    Math.abs( adjexp - cam_state.exposure ) >= atmcamstate.exposure ) ||
		  ( cam_state.expMult != 0 && adjexp != cam_state.exposure ) ) {
		  cam_state.gaingang = adjgain;
		  cam_state.exposure = adjexp;
		  cam_ctrl.setStateConstraints
		      ( cam_ctrl.ni_gaingang, cam_state );
		  cam_ctrl.setCameraState
		      ( cam_state, 102 );
	      }
	  }
      }
  }
}
