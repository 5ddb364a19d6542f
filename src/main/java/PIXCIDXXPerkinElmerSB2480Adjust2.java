/*
 * Builds a capture-adjust panel for a line-scan camera on a frame-grabber board, pairing a camera
 * control panel with board-side inputs for trigger source, vertical drive, line rate, exposure and
 * lines per image. Per-unit camera state, adjust state and serial parameters live in static keeper
 * arrays indexed by getUnitID(): the constructor works on clones of them, and dispose writes them
 * back. Three conversions keep widgets, camera state and the board format in step, and each ends
 * by copying the camera's command bytes into the format's control data through
 * uploadCameraToFormat. The submodel fixes the value limits and the camera clock, and an unknown
 * submodel throws IllegalArgumentException during construction.
 */
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

class PIXCIDXXPerkinElmerSB2480Adjust2 extends XCAPCaptureAdjustPanel
            implements MuiInputee {

    /**
     * Board-side adjust values; the constructor also hands this same object to the superclass as
     * captadjparms. Exposure is held in microseconds and line rate in lines per second.
     */
    PIXCIDXXPerkinElmerSB2480State adjstate = null;
    MuiListInput		lst_triggerinput;
    MuiListInput		lst_vertinput;
    MuiNumInput			ni_linerate;
    MuiNumInput			ni_exposure;
    MuiNumInput			ni_ydim;
    /**
     * Outer tab card holding the "Capt" and "Preset" pages; setMuiDisable switches it to "Capt"
     * when timing inputs become enabled.
     */
    MuiCard            card;

    /**
     * Inner tab card inside "Capt" holding the buffer, "Trig" and resolution pages.
     */
    MuiCard            card0;

    int model;
    int submodel;
    /**
     * The camera control panel, also stored in the superclass field camctrl; its state object is
     * the camstate clone made in the constructor.
     */
    PerkinElmerSB2480Control	pan_camctrl;
    /**
     * Mirrors the control panel's own trigger-mode list so the mode can be changed from this
     * panel; muiAction forwards each selection to the control panel.
     */
    MuiListInput                lst_triggerMode;
    
    public PIXCIDXXPerkinElmerSB2480Adjust2( MuiFrame frame, Kpxlib KPXlib,
	    VideoImageObj vio, ImageVorkerVideo iv,
	    int options, int mod, int submod, String camtitle )
    {
	// All the keeper lookups below index by getUnitID(), so the superclass must be constructed
	// first.
	super( frame, KPXlib, vio, iv, true, options );
	this.submodel = submod;
	this.model = mod;
	// Bit 1 of options discards the saved camera and adjust state, and bit 4 the saved serial
	// parameters. Otherwise the per-unit entries in keeper are reused.
	if ( ((options&1) != 0) ||
		(PIXCIDXXPerkinElmerSB2480Parms.keeper.camstate[ getUnitID() ]==null) ) {
	    PIXCIDXXPerkinElmerSB2480Parms.keeper.camstate[ getUnitID() ] =
		    new PerkinElmerSB2480State(); }
	if ( ((options&1) != 0) ||
		(PIXCIDXXPerkinElmerSB2480Parms.keeper.adjstate
		    [ getUnitID() ]==null) ) {
	    // A clone is used so that edits reach the keeper only when dispose stores them back.
	    captadjparms = adjstate = new PIXCIDXXPerkinElmerSB2480State(); }
	else captadjparms = adjstate = (PIXCIDXXPerkinElmerSB2480State)
		PIXCIDXXPerkinElmerSB2480Parms.keeper.adjstate[
		    getUnitID() ].clone();
	// The three serial-parameter slots are only created here; dispose later writes back whichever
	// one has the same class as the parameters the control panel is using.
	if ( ((options&4) != 0) ||
		(PIXCIDXXPerkinElmerSB2480Parms.keeper.rs232parm[getUnitID()]==null) ) {
	    PIXCIDXXPerkinElmerSB2480Parms.keeper.rs232parm[getUnitID ()] =
		    new RS232SerialControlParms(); }
	if ( ((options&4) != 0) ||
		(PIXCIDXXPerkinElmerSB2480Parms.keeper.camlinkparm[getUnitID()]==null) ) {
	    PIXCIDXXPerkinElmerSB2480Parms.keeper.camlinkparm[getUnitID ()] =
		    new KxclibCamLinkCOMSerialControlParms( (vio!=null) ); }
	if ( ((options&4) != 0) ||
		(PIXCIDXXPerkinElmerSB2480Parms.keeper.clserparm[getUnitID()]==null) ) {
	    PIXCIDXXPerkinElmerSB2480Parms.keeper.clserparm[getUnitID ()] =
		    new CamLinkCOMSerialControlParms( "EPX", 8 ); }    
	// The control panel edits this clone, not the keeper entry.
	camstate = (PerkinElmerSB2480State) PIXCIDXXPerkinElmerSB2480Parms.
	        keeper.camstate[getUnitID()].clone();
	// Option bit 0x40 makes the control panel use CameraControlPanel.NOSHOWANDTELL; a null vio
	// makes the serial control use unit 0.
	camctrl = pan_camctrl = new PerkinElmerSB2480Control( this,
	        (PerkinElmerSB2480State) camstate,
                PIXCIDXXPerkinElmerSB2480Parms.keeper.camlinkparm[getUnitID ()],
	    	camtitle, cameraName( submod ),
            		new KxclibCamLinkCOMSerialControl(
                            KPXlib, (vio!=null) ? vio.getUnitID() : 0 ) , (options & 0x40) != 0 ? CameraControlPanel.NOSHOWANDTELL : 0);

        MoiFrases frases = new MoiFrases( this.getClass() );


        // Bound to the camera state's triggerMode rather than adjstate. Its values 99 and the two
        // IntX.CC codes are the ones that setMuiDisable, the conversions and ratecalc test.
        lst_triggerMode= new MuiListInput( this, 
				new RefIntVar(  ((PerkinElmerSB2480State)camstate).
                                        triggerMode ),
				frases, "Camera Trigger Mode", MuiStyle1.intWidth,
			true, 32 );
	    lst_triggerMode.addItem( frases, "Free Run",
		99 );
            lst_triggerMode.addItem( frases, "Triggered",
		IntX.CC( 120, 105 ) );
            lst_triggerMode.addItem( frases, "Trig. Pulse Width",
		IntX.CC( 120, 112 ) );
            lst_triggerMode.fixVar();
            lst_triggerMode.setTip( frases, 
                "Camera's operating mode; a "+
                "duplicate of the Trigger Mode control "+
                "for convenience. "+
                "See the PerkinElmer camera's manual for more information.");

	// The values 110, 43 and 45 are the ones tested in setMuiDisable and ratecalc and mapped to
	// PRINC bits 0 and 4 in the conversions.
	lst_triggerinput = new MuiListInput( this,
		new RefIntVar( adjstate.triginput ),
		frases, "H Trigger Input", MuiStyle1.intWidth, 
		true, 32 );
	    lst_triggerinput.addItem( frases, "None",
		110 );
	    lst_triggerinput.addItem( frases, "Rising Edge",
		43 );
	    lst_triggerinput.addItem( frases, "Falling Edge",
		45 );
	    lst_triggerinput.fixVar();
	    lst_triggerinput.setTip( frases,
		"In camera modes where initiation of each line exposure "+
		"is controlled externally (to the camera), how each single "+
                "exposure is to be initiated: periodically by the imaging board, "+
                "by the rising edge of an H Valid signal, "+
                "or the falling edge of an H Valid signal." );
	// Value 109 sets PRINC bit 0x8000 and 115 clears it in widgetsToCameraAndFormat.
	lst_vertinput = new MuiListInput( this,
		new RefIntVar( adjstate.vertinput ),
		frases, "V Drive", MuiStyle1.intWidth, 
		true, 32 );
	    lst_vertinput.addItem( frases, "Mastered",
		109 );
	    lst_vertinput.addItem( frases, "Slaved",
		115 );
	    lst_vertinput.fixVar();
	    lst_vertinput.setTip( frases, 
                "Whether each group of lines is captured as an image: "+
                "periodically, or only when the Frame Valid signal is asserted." );

        // The 0.003 to 58000 range is replaced by initModelAndWidgets and setMuiConstraints with a
        // per-submodel maximum.
        ni_linerate = new MuiNumInput( this, frases, "Controlled Line Rate", null,
		new RefDblVar( adjstate.linerate ),
		new MoiConstraintDblFreq( 0.003, 58000. ),
		new MoiStrDblFreq( 102, 3, MuiStyle1.intWidth, 786438, 262144, 262144 ),
		new MoiIncDecDbl( 1. ), MuiStyle1.intWidth,
		-1069481952 );
        ni_linerate.setTip( frases, 
                "In camera modes where the initiation of each exposure is "+
                "controlled externally (to the camera) and where the "+
                "imaging board is generating periodic exposure pulses, "+
		"the period, or rate, of the exposure pulses.");

	// Bounds follow the count scheme of ratecalc: one count is 4 camera-clock cycles, with up to
	// 2^16 counts scaled by up to 2^7. The divisor 30 is replaced by 40 per submodel, giving a
	// range of 4/40 = 0.1 to 838860.8 microseconds.
	ni_exposure = new MuiNumInput( this, frases, "Controlled Exposure", null,
		new RefDblVar( adjstate.exposure ),
		new MoiConstraintDblTime(
			4./30, 4.*Math.pow(2.,7)*Math.pow( 2., 16 )/30 ),
		new MoiStrDblTime( 102, 3, MuiStyle1.intWidth, 7, 1, 1 ),
		new MoiIncDecDbl( 10. ), MuiStyle1.intWidth,
		-1069481952 );
        ni_exposure.setTip( frases, 
                "In camera modes where the duration of each exposure "+
                "is controlled externally (to the camera) and "+
                "by the imaging board, the duration of the exposure pulses.");

	ni_ydim = new MuiNumInput( this, frases, "Lines per Image", null,
		new RefIntVar( adjstate.ydim ),
		new MoiConstraintLong( 1, 2147483647 ),
		new MoiStrLong( 10 ),
		new MoiIncDecLong( 1 ), MuiStyle1.intWidth,
		4259872 );
        ni_ydim.setTip( frases, "The number of consecutive camera lines "+
                      "that are collected and thus the height of the image." );

	// Must run before getMuiInput so the widgets hold their per-submodel constraints; it also sets
	// adjstate.camclock and maxlinerate.
	initModelAndWidgets();
        // Copies the initial widget values into adjstate before the enable rules are evaluated.
        getMuiInput( null );
	setMuiDisable( camstate );
        MuiBoxN boxFrameNjitbuf = new MuiBoxN( frases, "Timing & Trigger",
            new GridBagLayout(), 3407872 );
            AwtX.gridBagAdd( boxFrameNjitbuf, 0,-1, 1,1, GridBagConstraints.EAST,
            lst_triggerMode );
            AwtX.gridBagAdd( boxFrameNjitbuf, 0,-1, 1,1, GridBagConstraints.EAST,
            ni_linerate );
            AwtX.gridBagAdd( boxFrameNjitbuf, 0,-1, 1,1, GridBagConstraints.EAST,
            ni_exposure  );
            AwtX.gridBagAdd( boxFrameNjitbuf, 0,-1, 1,1, GridBagConstraints.EAST,
            lst_triggerinput );
            AwtX.gridBagAdd( boxFrameNjitbuf, 0,-1, 1,1, GridBagConstraints.EAST,
            lst_vertinput );
        MuiBoxN pan_resolution = new MuiBoxN( frases, "Resolution",
            new GridBagLayout(), 3407872 );
            AwtX.gridBagAdd( pan_resolution, 0,-1, 1,1, GridBagConstraints.EAST,
            ni_ydim   );

        // The page names "Capt" and "Trig" must match the names that setMuiDisable passes to
        // setCard.
        card0 = new MuiCard( 393216 );
        card0.addCard( frases, "Buf"  , "Capt Buf", box_bufs  );
        card0.addCard( frases, "Trig" , "Capt Trig", boxFrameNjitbuf  );
        card0.addCard( frases, "Res" , "Capt Res", pan_resolution  );
            
        card = new MuiCard( 1310720 );
        card.addCard( frases, "Capt", new MuiBox1( frases, "Capture", 
            new MuiBorderPanel( null, null, card0, null, box_live ) ) );
        card.addCard( frases, "Preset", pan_saved  );
            
        
	swingSetLayout( new BorderLayout() );
	swingAdd( "Center",
		new MuiBox1( camtitle, pan_camctrl ) );
	swingAdd( "West",
		new MuiBox1( vio==null?KPXlib.getBoardName():
		KPXlib.modelName( KPXlib.getConfModel( vio.getUnitID() ),
		    true ),
            card ) );
	pack();
	setVisible( true );

	// Called last, after the panel is built and shown.
	super.setHooks();
    }

    public void dispose()
    {
	// Saves camera state, serial parameters and an adjust-state clone into the keeper for this
	// unit, then disposes the control panel. The saving has to come first because it reads from
	// that panel.
	if ( pan_camctrl != null ) {
		try {
		    // If the control panel's state has another type, the cast fails and the keeper keeps
		    // its previous camera state.
		    PIXCIDXXPerkinElmerSB2480Parms.keeper.camstate[getUnitID()] =
			    (PerkinElmerSB2480State)
			    pan_camctrl.getCameraState(); }
		catch ( ClassCastException ex ) {}
		// The control panel's serial parameters are stored only into the keeper slot whose
		// existing entry has the same class name, so each slot keeps its own type.
		if ( pan_camctrl.getRS232Parms().getClass().getName().
			equals( PIXCIDXXPerkinElmerSB2480Parms.keeper.rs232parm[getUnitID()].
			getClass().getName() ) ) {
		    PIXCIDXXPerkinElmerSB2480Parms.keeper.rs232parm[getUnitID()] =
			    (RS232SerialControlParms)
			    pan_camctrl.getRS232Parms(); }
		if ( pan_camctrl.getRS232Parms().getClass().getName().
			equals( PIXCIDXXPerkinElmerSB2480Parms.keeper.camlinkparm[getUnitID()].
			getClass().getName() ) ) {
		    PIXCIDXXPerkinElmerSB2480Parms.keeper.camlinkparm[getUnitID()] =
			    (KxclibCamLinkCOMSerialControlParms)
			    pan_camctrl.getRS232Parms(); }
		if ( pan_camctrl.getRS232Parms().getClass().getName().
			equals( PIXCIDXXPerkinElmerSB2480Parms.keeper.clserparm[getUnitID()].
			getClass().getName() ) ) {
		    PIXCIDXXPerkinElmerSB2480Parms.keeper.clserparm[getUnitID()] =
			    (CamLinkCOMSerialControlParms)
			    pan_camctrl.getRS232Parms(); } 
                PIXCIDXXPerkinElmerSB2480Parms.keeper.adjstate[getUnitID()] = 
			(PIXCIDXXPerkinElmerSB2480State) adjstate.clone();
         }
	if ( pan_camctrl != null ) pan_camctrl.dispose();
	super.dispose();
    }

    public static int getAdjustPanelType()
    {
	return TYPECAMERACUSTOM;
    }

    /**
     * Pulls every widget's current value into adjstate, then lets the superclass read its own
     * widgets. muiAction calls it for any MuiInput event before acting.
     */
    void getMuiInput( Object src )
    {
	adjstate.triginput = lst_triggerinput.getTheVar().get();
	adjstate.vertinput = lst_vertinput.getTheVar().get();
	adjstate.linerate = ((RefDbl)ni_linerate.getTheVar()).get();
	adjstate.exposure = ((RefDbl)ni_exposure.getTheVar()).get();
	adjstate.ydim  = ((RefInt)ni_ydim.getTheVar()).get();

	super.getMuiInput( src );
    }

    /**
     * Reverse of getMuiInput: pushes the camera's trigger mode and the adjstate values back into
     * the widgets.
     */
    void setMuiInput()
    {
        lst_triggerMode.updateVar( 
                ((PerkinElmerSB2480State)camstate).triggerMode );
	ni_ydim.updateVar( adjstate.ydim );
	ni_linerate.updateVar( adjstate.linerate );
	ni_exposure.updateVar( adjstate.exposure );
	lst_triggerinput.updateVar( adjstate.triginput );
	lst_vertinput.updateVar( adjstate.vertinput );
	super.setMuiInput();
    }

    /**
     * Enables inputs by channel state and trigger mode. Line rate needs trigger input 110 and a
     * trigger mode other than 99. Exposure needs the mode IntX.CC(120, 112). Trigger input needs a
     * mode other than 99.
     */
    void setMuiDisable( CameraState cams, Kpxvidstate kvids )
    {
        PerkinElmerSB2480State sb = (PerkinElmerSB2480State ) cams;
	lst_triggerMode.setActive( pan_camctrl.isChannelOpenOrOffline(),
		0 );

	// Previous enable states are kept so that only an input switching from disabled to enabled
	// brings its tab forward.
	boolean oldLineRate = ni_linerate.getActive();
	boolean oldExpose = ni_exposure.getActive();
	boolean oldTrigger = lst_triggerinput.getActive();
        boolean chanOpenOffline = 
                pan_camctrl.isChannelOpenOrOffline();
	ni_linerate.setActive( chanOpenOffline &&
		adjstate.triginput == 110 &&
                sb.triggerMode != 
                99, 0 );
	ni_exposure.setActive( chanOpenOffline &&
                ( sb.triggerMode == 
                IntX.CC( 120, 112 )) , 0 );
	lst_triggerinput.setActive( chanOpenOffline &&
                sb.triggerMode != 
                99 ,
		0 );
	if ( (!oldLineRate && ni_linerate.getActive() ) 
		|| (!oldExpose && ni_exposure.getActive()) 
            	|| (!oldTrigger && lst_triggerinput.getActive())   ) try {
		// The card fields are null while setMuiDisable runs from the constructor, so no tab switch
		// happens then; a bad page name is ignored.
		if ( card!=null && card0!=null ) {
			card.setCard( "Capt" );
			card0.setCard( "Trig" );
		} }
		catch ( IllegalArgumentException ex ) {}

	super.setMuiDisable( cams, kvids );
    }

    /**
     * Sets the starting limits and clock for each submodel, e.g. 0x210E allows 0.001 to 18988
     * lines per second at a 40 MHz camera clock. setMuiConstraints repeats this and also adjusts
     * it for the trigger and video modes.
     */
    private void initModelAndWidgets()
    {
	switch ( submodel ) {
	    case 0x210D :
		    ni_exposure.setConstraintsAndFix(
			    new MoiConstraintDblTime( 4./40, 4.*Math.pow( 2, 16 )*
			    Math.pow( 2., 7 )/40 ) );
		    ni_linerate.setConstraintsAndFix(
			    new MoiConstraintDblFreq( 0.001, 36950 ) );
                    adjstate.camclock = 40e6;
                    adjstate.maxlinerate = 36950;
		    break;
	    case 0x210E :
		    ni_exposure.setConstraintsAndFix(
			    new MoiConstraintDblTime( 4./40, 4.*Math.pow( 2, 16 )*
			    Math.pow( 2., 7 )/40 ) );
		    ni_linerate.setConstraintsAndFix(
			    new MoiConstraintDblFreq( 0.001, 18988 ) );
                    adjstate.camclock = 40e6;
                    adjstate.maxlinerate = 18988;
		    break;
            case 0x210F :
		    ni_exposure.setConstraintsAndFix(
			    new MoiConstraintDblTime( 4./40, 4.*Math.pow( 2, 16 )*
			    Math.pow( 2., 7 )/40 ) );
		    ni_linerate.setConstraintsAndFix(
			    new MoiConstraintDblFreq( 0.001, 70000 ) );
                    adjstate.camclock = 40e6;
                    adjstate.maxlinerate = 70000;
		    break;
            case 0x2110 :
		    ni_exposure.setConstraintsAndFix(
			    new MoiConstraintDblTime( 4./40, 4.*Math.pow( 2, 16 )*
			    Math.pow( 2., 7 )/40 ) );
		    ni_linerate.setConstraintsAndFix(
			    new MoiConstraintDblFreq( 0.001, 37000 ) );
                    adjstate.camclock = 40e6;
                    adjstate.maxlinerate = 37000;
		    break;
	    // Also stops construction for a submodel that has no limits here.
	    default : throw new IllegalArgumentException();
	}
    }

    /**
     * A change to this panel's trigger-mode list is copied into the control panel's list, and the
     * control panel's handler runs as if its own list had changed. All other sources go to the
     * superclass handler.
     */
    public void muiAction( Object src, Object dat, Object extra )
    {
	if ( src instanceof MuiInput ) getMuiInput( src );
	if ( src == lst_triggerMode ) {
            pan_camctrl.lst_triggerMode.updateVar( 
                        lst_triggerMode.getTheVar().get() );
            pan_camctrl.muiAction( pan_camctrl.lst_triggerMode, null );
	}
	else super.muiAction1( src, dat );
    }

    /**
     * Starts from the same per-submodel limits as initModelAndWidgets. In mode IntX.CC(120, 112),
     * 0x210D's maximum line rate drops to 35954 and 0x210E's to 18722. With videoMode 1 those two
     * use an 80 MHz clock, and the exposure range becomes 2/40 = 0.05 to 419430.4 microseconds.
     */
    void setMuiConstraints( CameraState cams, Kpxvidstate kvids )
    {
        PerkinElmerSB2480State sb = (PerkinElmerSB2480State ) cams;
	switch ( submodel ) {
	    case 0x210D :
		    ni_exposure.setConstraintsAndFix(
			    new MoiConstraintDblTime( 4./40, 4.*Math.pow( 2, 16 )*
			    Math.pow( 2., 7 )/40 ) );
		    ni_linerate.setConstraintsAndFix(
			    new MoiConstraintDblFreq( 0.001, 36950 ) );
                    adjstate.camclock = 40e6;
                    adjstate.maxlinerate = 36950;
                    if ( sb.triggerMode == 
                        IntX.CC( 120, 112 )) {
		        ni_linerate.setConstraintsAndFix(
			    new MoiConstraintDblFreq( 0.001, 35954 ) );
                        adjstate.maxlinerate = 35954;
                    }
                    if ( sb.videoMode == 1 ) {
                        adjstate.camclock = 80e6;
                        ni_exposure.setConstraintsAndFix(
			    new MoiConstraintDblTime( 2./40, 4.*Math.pow( 2, 16 )*
			    Math.pow( 2., 7 )/80 ) );
                    }
		    break;
	    case 0x210E :
		    ni_exposure.setConstraintsAndFix(
			    new MoiConstraintDblTime( 4./40, 4.*Math.pow( 2, 16 )*
			    Math.pow( 2., 7 )/40 ) );
		    ni_linerate.setConstraintsAndFix(
			    new MoiConstraintDblFreq( 0.001, 18988 ) );
                    adjstate.camclock = 40e6;
                    adjstate.maxlinerate = 18988;
                    if ( sb.triggerMode == IntX.CC( 120, 112 )) {
		        ni_linerate.setConstraintsAndFix(
			    new MoiConstraintDblFreq( 0.001, 18722 ) );
                        adjstate.maxlinerate = 18722;
                    }
                    if ( sb.videoMode == 1 ) {
                        adjstate.camclock = 80e6;
                        ni_exposure.setConstraintsAndFix(
			    new MoiConstraintDblTime( 2./40, 4.*Math.pow( 2, 16 )*
			    Math.pow( 2., 7 )/80 ) );
                    }
		    break;
            case 0x210F :
		    ni_exposure.setConstraintsAndFix(
			    new MoiConstraintDblTime( 4./40, 4.*Math.pow( 2, 16 )*
			    Math.pow( 2., 7 )/40 ) );
                    ni_linerate.setConstraintsAndFix(
			    new MoiConstraintDblFreq( 0.001, 70000 ) );
                    adjstate.camclock = 40e6;
                    adjstate.maxlinerate = 70000;
                    if ( sb.triggerMode == IntX.CC( 120, 112 )) {
		        ni_linerate.setConstraintsAndFix(
			    new MoiConstraintDblFreq( 0.001, 70000 ) );
                        adjstate.maxlinerate = 70000;
                    }
		    break;
            case 0x2110 :
		    ni_exposure.setConstraintsAndFix(
			    new MoiConstraintDblTime( 4./40, 4.*Math.pow( 2, 16 )*
			    Math.pow( 2., 7 )/40 ) );
                    ni_linerate.setConstraintsAndFix(
			    new MoiConstraintDblFreq( 0.001, 37000 ) );
                    adjstate.camclock = 40e6;
                    adjstate.maxlinerate = 37000;
                    if ( sb.triggerMode == IntX.CC( 120, 112 )) {
		        ni_linerate.setConstraintsAndFix(
			    new MoiConstraintDblFreq( 0.001, 37000 ) );
                        adjstate.maxlinerate = 37000;
                    }
                    break;
	    default : throw new IllegalArgumentException();
	}

	super.setMuiConstraints( cams, kvids );
    }

    /**
     * Reads the board format back into camera state and adjstate, reversing ratecalc: exsync holds
     * the exposure count, prin the readout count, and PRINC bits 7 to 9 the power-of-two scale
     * HSS.
     */
    void formatToCameraAndWidgets( CameraState cams, Kpxvidstate kvids )
    {
	int HSS;
	double clockRate, exposureTime, lineRate;
        PerkinElmerSB2480State sb = (PerkinElmerSB2480State) cams;

        // The camera's output bit depth comes from the first pixbits entry, and a format with 2
        // pixels per clock selects videoMode 2.
        sb.outputData = kvids.vidformat.dat.pixbits[0][0][0];
        if ( kvids.vidformat.is.pixelsperclock == 2 )
            sb.videoMode = 2;
        else
            sb.videoMode = 1;
        // A clear PRINC bit 1 means the board does not drive the camera, so the camera is treated
        // as free-running (mode 99).
        if ( ((kvids.xcdxxformat.PRINC&2) >> 1) == 0 )
            sb.triggerMode = 99;

	// Compute the Integration Time and Readout Time
	clockRate = 4./adjstate.camclock;
	// Masking with 0xffff undoes the sign that the short casts in ratecalc give to counts above
	// 32767. Example at 40 MHz (0.1 us per count) with exsync 500, prin 250 and HSS 0: 50 us
	// exposure, 25 us readout, so the line rate is 1/(75 us + trt).
	exposureTime = (kvids.xcdxxformat.exsync & 0xffff) * clockRate;
	lineRate     = (kvids.xcdxxformat.prin & 0xffff) * clockRate;
	HSS   = (kvids.xcdxxformat.PRINC & 0x380) >> 7;
	exposureTime = exposureTime * Math.pow( 2, HSS );
	lineRate     = lineRate     * Math.pow( 2, HSS );

	adjstate.exposure = exposureTime*1e6;
	adjstate.linerate = 1/(exposureTime + lineRate + adjstate.trt);
        
        // In triggered and free-run modes the camera sets the exposure itself; its value is
        // multiplied by 1000 to give adjstate's microseconds.
        if ( sb.triggerMode == IntX.CC( 120, 105 )) {
            adjstate.exposure = sb.exposure*1e3;
        }
        if ( sb.triggerMode == 99 ) {
            adjstate.exposure = sb.exposure*1e3;
            // A zero line period keeps the rate computed from the counts, which avoids dividing by
            // zero.
            adjstate.linerate = (sb.linePeriod!=0.0 ? (1/sb.linePeriod):
                    adjstate.linerate );
            adjstate.triginput = 110;
        }

        framemode( kvids );

	/* V Drive ? */
	switch( kvids.xcdxxformat.PRINC & 0x8000 ) {
		case 0x0000 :
			adjstate.vertinput = 115;
			break;
		case 0x8000 :
			adjstate.vertinput = 109;
			break;
	}
	/* Trigger Source ? */
	switch( kvids.xcdxxformat.PRINC & 0x11 ) {
		case 0x0000 :
		case 0x0010 :
			adjstate.triginput = 110;
			break;
		case 0x0001 :
			adjstate.triginput = 43;
			break;
		case 0x0011 :
			adjstate.triginput = 45;
			break;
	}
	adjstate.ydim  = kvids.vidres.y.datsamples;

	super.formatToCameraAndWidgets( cams, kvids );

	// Refreshes the stored camera command bytes after the superclass step so they match the camera
	// state.
	uploadCameraToFormat( cams, kvids );

	return;
    }

    /**
     * Applies camera state to the board format: bit depth, pixels per clock, camera clock, and for
     * board-driven modes the timing counts from ratecalc.
     */
    void cameraToFormatAndWidgets( CameraState cams, Kpxvidstate kvids )
    {
        PerkinElmerSB2480State sb = (PerkinElmerSB2480State) cams;
        if ( sb.triggerMode == IntX.CC( 120, 105 )) {
            adjstate.exposure = sb.exposure*1e3;
        }
        kvids.vidformat.dat.pixbits[0][0][0] = sb.outputData;
        kvids.vidformat.dat.pixbits[0][0][1] = sb.outputData;
        // Only 8, 10 and 12 bits change the packing; other bit depths leave pixmems and the
        // dimension granularity as they are.
        switch ( sb.outputData ) {
            case 8:
                kvids.vidformat.dat.pixmems[0] = 1;
                kvids.vidformat.xviddim[ 3 ] = 4;
                kvids.vidformat.xdatdim[ 3 ] = 4;
                break;
            case 10:
            case 12:
                if ( fpgaCL2E1Series( model ) ) {
                    kvids.vidformat.dat.pixmems[0] = 2;
                    kvids.vidformat.xviddim[ 3 ] = 2;
                    kvids.vidformat.xdatdim[ 3 ] = 2;
                }
                else {
                    kvids.vidformat.dat.pixmems[0] = 2050;
                    kvids.vidformat.xviddim[ 3 ] = 2;
                    kvids.vidformat.xdatdim[ 3 ] = 2;
                }
                break;
        }       
        // Rounds the width down to a multiple of the granularity in element 3, but never below one
        // unit; e.g. 1030 with granularity 4 becomes 1028, and 3 becomes 4.
        kvids.vidformat.xviddim[1] = Math.max(
                                kvids.vidformat.xviddim[ 3 ] *
                                (kvids.vidformat.xviddim[1] /
                                kvids.vidformat.xviddim[ 3 ]),
                                kvids.vidformat.xviddim[ 3 ] 
                            );
        kvids.vidformat.xdatdim[1] = Math.max(
                                kvids.vidformat.xdatdim[ 3 ] *
                                (kvids.vidformat.xdatdim[1] /
                                kvids.vidformat.xdatdim[ 3 ]),
                                kvids.vidformat.xdatdim[ 3 ] 
                            );
        // One pixel per clock pairs with an 80 MHz camera clock and two pixels per clock with 40
        // MHz. Submodels 0x210F and 0x2110 always use 40 MHz. camclock must be set before
        // ratecalc, which divides by it.
        kvids.vidformat.is.pixelsperclock = 1;
        kvids.vidimage.mt.mode = 0;
        kvids.vidimage.mt.arg[0] = 0;
        adjstate.camclock = 80e6;
        if ( sb.videoMode == 2 ) {
            kvids.vidformat.is.pixelsperclock = 2;
            kvids.vidimage.mt.mode = 1;
            kvids.vidimage.mt.arg[0] = 4;
            adjstate.camclock = 40e6;
        }
        if ( (submodel == 0x210F) || (submodel == 0x2110) ) adjstate.camclock = 40e6;
        // A mode other than 99 sets PRINC bit 1 and recomputes the counts. Free-run clears bits 0
        // and 1, sets both counts to 1 and forces the trigger input to 110.
        if ( sb.triggerMode != 
                99 ) {
            kvids.xcdxxformat.PRINC |= 0x0002;
            ratecalc( cams, kvids );
            framemode( kvids );
        }
        else {
            adjstate.triginput = 110;
            kvids.xcdxxformat.PRINC &= ~0x0001;
            kvids.xcdxxformat.PRINC &= ~0x0002;
            kvids.xcdxxformat.exsync = 1;
            kvids.xcdxxformat.prin = 1;
        }

        super.cameraToFormatAndWidgets( cams, kvids );
        uploadCameraToFormat( cams, kvids );
	return;
    }

    /**
     * Rebuilds PRINC from fixed bits on each call and then adds the trigger, scale and
     * vertical-drive bits, so no earlier register value survives except through adjstate.
     */
    void widgetsToCameraAndFormat( CameraState cams, Kpxvidstate kvids, Object src )
    {
        PerkinElmerSB2480State sb = (PerkinElmerSB2480State) cams;
	// fixed control bits
	kvids.xcdxxformat.PRINC  = 0x0000;
	kvids.xcdxxformat.EXSYNC = 0x0000;
	kvids.xcdxxformat.PRINC |= 0x0002;
	kvids.xcdxxformat.PRINC |= 0x0004;
	kvids.xcdxxformat.PRINC |= 0x0008;
	kvids.xcdxxformat.PRINC |= 0x0040;
	kvids.xcdxxformat.PRINC |= 0x1000;
	kvids.xcdxxformat.PRINC |= 0x8000;

        // Editing exposure sets the line rate to one line per exposure, capped at the submodel
        // maximum; e.g. 20 us gives 50000, capped to 36950 on 0x210D.
        if ( src == ni_exposure ) {
          adjstate.linerate = 1e6/adjstate.exposure;
          adjstate.linerate = 
              Math.min( adjstate.linerate, adjstate.maxlinerate );
        }
        // Editing line rate in triggered mode re-reads the camera's exposure and caps the rate at
        // one line per exposure. Otherwise it shortens the exposure to fit the line period, e.g.
        // 20000 lines/s allows at most 50 us.
        if ( src == ni_linerate ) {
          double lineper = 1e6/adjstate.linerate;
          if ( sb.triggerMode == IntX.CC( 120, 105 )) {
            adjstate.exposure = sb.exposure*1e3;
            lineper = 1e6/adjstate.exposure;
            adjstate.linerate = Math.min( lineper, adjstate.linerate );
          }
          else {
            double expos = 1e6/adjstate.linerate;
            adjstate.exposure = Math.min( expos, adjstate.exposure );
          }
        }
        if ( sb.triggerMode != 
                99 ) {
            ratecalc( cams, kvids );
            framemode( kvids );
        }
        else {
            adjstate.triginput = 110;
        }
	/* Trigger Source ? */
	switch( adjstate.triginput ) {
		case 43:
			kvids.xcdxxformat.PRINC |=  0x0001;
			kvids.xcdxxformat.PRINC &= ~0x0010;
			break;
		case 45:
			kvids.xcdxxformat.PRINC |=  0x0001;
			kvids.xcdxxformat.PRINC |=  0x0010;
			break;
		case 110:
			kvids.xcdxxformat.PRINC &= ~0x0001;
			break;
	}

	/* V Drive ? */
	switch( adjstate.vertinput ) {
		case 109:
			kvids.xcdxxformat.PRINC |= 0x8000;
			break;
		case 115:
			kvids.xcdxxformat.PRINC &= ~0x8000;
			break;
	}

	// The image height is the number of lines collected, for both the video and the data sizes.
	kvids.vidres.y.datsamples = adjstate.ydim;
	kvids.vidres.y.vidsamples = adjstate.ydim;

	super.widgetsToCameraAndFormat( cams, kvids, src );

	uploadCameraToFormat( cams, kvids );
    }

    /**
     * Turns adjstate's line rate and exposure into board counts. Each count is 4 camera-clock
     * cycles, and the readout time is the line period less trt less the exposure, floored at 11
     * counts.
     */
    private void ratecalc( CameraState cams, Kpxvidstate kvids )
    {
        
	double T1base, T2base;  // line period and exposure (seconds)
	double inttime, readtime;
	double t1cnt, t2cnt;
	double clockRate;
	int HSS;

        PerkinElmerSB2480State sb = (PerkinElmerSB2480State) cams;
	kvids.xcdxxformat.prin = 0;	// PRIN cleared
	kvids.xcdxxformat.exsync = 0;	// EXSYNC cleared

	clockRate = 4./adjstate.camclock;	// EPX clock value 80MHz or 40MHz
	T1base    = 1./adjstate.linerate;
	T2base    = adjstate.exposure/1e6;
	T1base   -= adjstate.trt;
	inttime   = T2base;			// integration time
	readtime  = T1base - T2base;		// readout time
	readtime  = Math.max( 0., readtime );
	t1cnt     = inttime / clockRate; // clock-rate counts
	// Example: 10000 lines/s with trt 0 and a 50 us exposure at 40 MHz gives 500 exposure counts
	// and a readout of 50 us, which is 500 counts.
	t2cnt     = Math.max( 11., readtime / clockRate ); // clock-rate counts
	// halve counts until both fit in 16 bits, up to 7 times
	HSS = 0;
	// Example at 40 MHz (0.1 us per count): a 50000 us exposure is 500000 counts, halved three
	// times to 62500 with HSS = 3. If the counts still don't fit at HSS = 7, both counts are
	// clamped to 65535.
	while ( HSS < 7 ) {
		if ( ((int)t1cnt > 65535) || ((int)t2cnt > 65535) ) {
			t1cnt /= 2;
			t2cnt /= 2;
			HSS++; }
		else break; }
	if ( HSS >= 7 ) {
		HSS = 7;
		t1cnt = Math.min( t1cnt, 65535 );
		t2cnt = Math.min( t2cnt, 65535 ); }
	// With an external edge trigger the readout count is set to 1.
	if ( adjstate.triginput != 110 ) t2cnt = 1;
	t1cnt = Math.max( 1, t1cnt );
	t2cnt = Math.max( 1, t2cnt );
	// HSS goes into PRINC bits 7 to 9, and formatToCameraAndWidgets reads it from there.
	kvids.xcdxxformat.PRINC &= ~0x0380;
	kvids.xcdxxformat.PRINC |= HSS << 7;
	// Counts above 32767 become negative shorts; readers mask with 0xffff to recover them.
	kvids.xcdxxformat.exsync = (short) t1cnt;
	kvids.xcdxxformat.prin  = (short) t2cnt;    
	return;
    }

    private void framemode( Kpxvidstate kvids )
    {
	kvids.vidformat.is.fieldperiodicity = 1;     // set default
	if ( (kvids.xcdxxformat.PRINC & 0x01) != 0 ) // external driven (edge mode)
		kvids.vidformat.is.fieldperiodicity = 1;
    }

    /**
     * Places the camera's command bytes after the reset, transmit-end, receive-end and init blocks
     * in the control data, and records their length in cntlcntadj for downloadFormatToCamera.
     * Timeout and retries are only ever raised, with retries set to at least one more than the
     * camera asks for.
     */
    private void uploadCameraToFormat( CameraState cams, Kpxvidstate kvids )
    {
	try {
		byte[] upload = pan_camctrl.getUploadDataStream();
		System.arraycopy( upload, 0,
			kvids.camcntl.cntldata8,
			kvids.camcntl.cntlcntreset + kvids.camcntl.cntlcntxmteot +
			kvids.camcntl.cntlcntrcveot + kvids.camcntl.cntlcntinit,
			upload.length );
		kvids.camcntl.cntlcntadj = upload.length;
		kvids.camcntl.cntlrcvtout = Math.max( kvids.camcntl.cntlrcvtout,
			pan_camctrl.getUploadDataTimeout() );
		kvids.camcntl.cntlretries = Math.max( kvids.camcntl.cntlretries, pan_camctrl.getUploadDataRetries()+1 ); }
	catch ( ArrayIndexOutOfBoundsException ex ) {
		ErrLog.postError( (Component) this, mesgCamDataNotFit ); }
	catch ( SerialControlException ex ) {
		ErrLog.post( (Component) this, ex ); }
    }

    /**
     * Reads back the bytes placed by uploadCameraToFormat, at the same offset, only for control
     * mode 4 with a nonzero byte count.
     */
    void downloadFormatToCamera( CameraState cams, Kpxcamcntl kvics )
    {
	if ( (kvics.cntlmode != 4) ||
		kvics.cntlcntadj == 0 ) return;
	try {
		byte[] download = new byte[ kvics.cntlcntadj ];
		System.arraycopy( kvics.cntldata8,
			kvics.cntlcntreset + kvics.cntlcntxmteot +
			kvics.cntlcntrcveot + kvics.cntlcntinit,
			download, 0, download.length );
		pan_camctrl.setUploadDataStream( download ); }
	catch ( SerialControlException ex ) {
		ErrLog.post( (Component) this, ex ); }
    }

    /**
     * Submodels other than the four listed give an empty name.
     */
    private String cameraName( int submod )
    {
	switch ( submod ) {
		case 0x210D: return "SB2480";
		case 0x210E: return "SB4480";
                case 0x210F: return "SB0440";
                case 0x2110: return "SB1440";
	}
	return "";
    }



}
