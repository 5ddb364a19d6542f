/*
 * Builds a capture-adjustment window for five camera submodels and converts between its exposure,
 * rate and trigger widgets and the frame grabber's format fields. Settings for each unit live in
 * shared keeper tables. The constructor loads or resets those tables, dispose writes them back,
 * and in between the panel edits cloned copies. widgetsToCameraAndFormat encodes adjstate into the
 * PRINC, exsync and prin fields through ratecalc and framemode, formatToCameraAndWidgets decodes
 * the same fields back, and cameraToFormatAndWidgets maps camera state (bits, taps, binning, video
 * mode) into the video format. For the two color submodels, a nested panel balances white and
 * black by bisecting camera gain and offset over repeated snaps.
 */
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

/**
	GUI: camera, capture, and display controls for Adimec Camera-Link cameras.
<p>
	See also {@link PIXCIDXXAdimec1000MParms}, {@link Adimec1000MState},
	{@link Adimec1000MControl} and {@link AdimecA2000Control}.
*/

class PIXCIDXXAdimec1000MAdjust2 extends XCAPCaptureAdjustPanel
	implements MuiInputee
{
									/* DIALOG PANEL WIDGETS */
	MuiListInput lst_videoMode;
	/**
	 * Both number inputs after exposure edit the same adjstate.framerate value; a flip panel shows
	 * one or the other, depending on whether an edge trigger is chosen.
	 */
	MuiNumInput
		ni_exposure, ni_framerate, ni_trigerate;
	/**
	 * Selects 'n', '+' or '-', which widgetsToCameraAndFormat turns into PRINC bits 0 and 4.
	 */
	MuiListInput
		lst_triggerinput;
	/**
	 * Holds adjstate.trigmode as 's' or 'c'; 'c' sets PRINC bit 1.
	 */
	MuiDoxInput
		dox_mode;
	MuiFlip
		flp_framerate;
	/**
	 * Panel-side exposure, rate and trigger state; the constructor also stores it in captadjparms,
	 * so the superclass and this class share one object.
	 */
	PIXCIDXXAdimec1000MState
		adjstate = null;
	/**
	 * The camera control panel for the submodel; it also serves as camctrl in the superclass.
	 */
	CameraControlRS232
		pan_camctrl;
	/**
	 * Outer and inner tab cards; they stay null until late in the constructor, and setMuiDisable
	 * checks for that.
	 */
	MuiCard
		card, card0;

	/* CAMERA SUBMODEL CODE:
			6657 1000M
			6660 A2000M
			6661 A2000C
			6662 A2000M_D
			6663 A2000C_D
	*/
	int submodel;


									/* PUBLIC constructor */
	public
	PIXCIDXXAdimec1000MAdjust2
	( MuiFrame parent,
		Kpxlib kpxlib,
		VideoImageObj imageobj,
		ImageVorkerVideo imagevorker,
		int id,
		int submodel,
		String muititle
	)
	{ /* INITIALIZE THING */
		// Must run before getUnitID is used to index the keeper tables below.
		super( parent, kpxlib, imageobj, imagevorker, true, id );
		// Stored before any other step because the format conversions and maxframerate tables
		// switch on it.
		this.submodel = submodel;

		/* ONE-TIME INITIALIZATION FROM PERMANENT STORAGE */
		if ( (id & 1) != 0
			|| PIXCIDXXAdimec1000MParms.keeper.camstate[getUnitID()] == null
		)
			PIXCIDXXAdimec1000MParms.keeper.camstate[getUnitID()]
				= new Adimec1000MState();

		// Bit 1 of id resets the stored camera state above and also skips reuse of the saved
		// adjstate here. Otherwise a clone of the saved state is edited, so the keeper copy
		// changes only on dispose.
		if ( (id & 1) == 0
			&& PIXCIDXXAdimec1000MParms.keeper.adjstate[getUnitID()] != null
		)
			captadjparms
				=
				adjstate = (PIXCIDXXAdimec1000MState)
					PIXCIDXXAdimec1000MParms.keeper.adjstate[getUnitID()].clone();
		else
			captadjparms
				=
				adjstate = new PIXCIDXXAdimec1000MState( submodel );
		// Bit 4 of id resets all three serial parameter sets. A null slot is filled the same way,
		// so the lookups in the switch below never read null.
		if ( (id & 4) != 0
			|| PIXCIDXXAdimec1000MParms.keeper.rs232parm[getUnitID()] == null
		)
			PIXCIDXXAdimec1000MParms.keeper.rs232parm[getUnitID()]
				= new RS232SerialControlParms();

		if ( (id & 4) != 0
			|| PIXCIDXXAdimec1000MParms.keeper.camlinkparm[getUnitID()] == null
		)
			PIXCIDXXAdimec1000MParms.keeper.camlinkparm[getUnitID()]
				= new KxclibCamLinkSerialControlParms( imageobj != null );

		// This serial parameter set is the one handed to the camera control when there is no image
		// object; the Kxclib set is used otherwise.
		if ( (id & 4) != 0
			|| PIXCIDXXAdimec1000MParms.keeper.clserparm[getUnitID()] == null
		)
			PIXCIDXXAdimec1000MParms.keeper.clserparm[getUnitID()]
				= new CamLinkCOMSerialControlParms( "EPX", 8 );


		/* PERSISTENT CAMERA STATE */
		camstate
			= (Adimec1000MState) PIXCIDXXAdimec1000MParms.keeper.camstate[getUnitID()].clone();

		/* INITIALIZE WIDGETS */

		/* VALID CAMERA MAX MODES AND CAMERA CONTROL */
		switch ( submodel )
		{
		 // Each case sets an initial rate ceiling and creates the camera control panel. Bit 0x40
		 // of id selects NOSHOWANDTELL; the serial channel class depends on whether an image
		 // object exists.
		 case 6657:
			adjstate.maxframerate = 30;
			camctrl
			= pan_camctrl
			= new Adimec1000MControl
			( this,
				(Adimec1000MState) camstate,
				imageobj == null
					? PIXCIDXXAdimec1000MParms.keeper.clserparm[getUnitID()]
					: PIXCIDXXAdimec1000MParms.keeper.camlinkparm[getUnitID()],
				muititle,
				cameraName( submodel ),
				imageobj == null
				? new CamLinkCOMSerialControl( "EPX", 8 )
				: new KxclibCamLinkSerialControl( kpxlib, getUnitID() ), (id & 0x40) != 0 ? CameraControlPanel.NOSHOWANDTELL : 0
			);
			break;
		 // Submodels 6660 and 6661 share the A2000 control and a 32 Hz initial ceiling;
		 // formatToCameraAndWidgets and cameraToFormatAndWidgets later replace the ceiling
		 // according to binning.
		 case 6660:
		 case 6661:
			adjstate.maxframerate = 32;
			camctrl
			= pan_camctrl
			= new AdimecA2000Control
			( this,
				(Adimec1000MState) camstate,
				imageobj == null
					? PIXCIDXXAdimec1000MParms.keeper.clserparm[getUnitID()]
					: PIXCIDXXAdimec1000MParms.keeper.camlinkparm[getUnitID()],
				muititle,
				cameraName( submodel ),
				imageobj == null
				? new CamLinkCOMSerialControl( "EPX", 8 )
				: new KxclibCamLinkSerialControl( kpxlib, getUnitID() ), (id & 0x40) != 0 ? CameraControlPanel.NOSHOWANDTELL : 0
			);
			break;
		 // Same as the case above, except that the Kxclib serial channel takes its unit from
		 // imageobj rather than from getUnitID.
		 case 6662:
		 case 6663:
			adjstate.maxframerate = 32;
			camctrl
			= pan_camctrl
			= new AdimecA2000Control
			( this,
				(Adimec1000MState) camstate,
				imageobj == null
					? PIXCIDXXAdimec1000MParms.keeper.clserparm[getUnitID()]
					: PIXCIDXXAdimec1000MParms.keeper.camlinkparm[getUnitID()],
				muititle,
				cameraName( submodel ),
				imageobj == null
				? new CamLinkCOMSerialControl( "EPX", 8 )
				: new KxclibCamLinkSerialControl( kpxlib, imageobj.getUnitID() ), (id & 0x40) != 0 ? CameraControlPanel.NOSHOWANDTELL : 0
			);
			break;
		 // Any other submodel is rejected. pan_camctrl is still null here, so dispose skips saving
		 // state back to the keeper.
		 default:
			 dispose();
			 throw new IllegalArgumentException();
		}

		/* CAMERA MODE PARMS */
		MoiFrases frases = new MoiFrases( getClass() );
		// Bound to the camera state's videoMode; muiAction forwards each change to the control
		// panel's own list.
		lst_videoMode = new MuiListInput
		( this,
			new RefIntVar( ((Adimec1000MState) camstate).videoMode ),
			frases,
			"Camera Video Mode",
			MuiStyle1.intWidth,
			true,
			32
		);
		// 6657 offers four modes and the A2000 submodels two. Each item value packs two characters
		// with IntX.CC, such as 'c','m' for Continuous.
		switch ( submodel )
		{case 6657:
			lst_videoMode.addItem( frases, "Continuous", IntX.CC( 'c','m' ) );
			lst_videoMode.addItem( frases, "Controlled", IntX.CC( 'e','m' ) );
			lst_videoMode.addItem( frases, "Delayed Control", IntX.CC( 'e','d' ) );
			lst_videoMode.addItem( frases, "Delayed Transfer", IntX.CC( 't','d' ) );
			break;
		 case 6660:
		 case 6661:
		 case 6662:
		 case 6663:
			lst_videoMode.addItem( frases, "Continuous", IntX.CC( 'c','m' ) );
			lst_videoMode.addItem( frases, "Controlled", IntX.CC( 'e','m' ) );
			break;}
		// fixVar is called after the items are added, so the bound value can be matched against
		// the finished list.
		lst_videoMode.fixVar();
		lst_videoMode.setTip(frases,
			"Camera's operating mode; a duplicate of the Video Mode control for convenience. See the Adimec camera's manual for more information."
		);

		/* TRIGGER MODE */
		dox_mode = new MuiDoxInput
		( this,
			new RefIntVar(adjstate.trigmode ),
			-1,
			true,
			131072
		);
		// The characters 's' and 'c' are the values that getMuiInput copies into
		// adjstate.trigmode.
		dox_mode.add( frases, "Single Shot", 's', true );
		dox_mode.add( frases, "Continuous", 'c', true );
		dox_mode.fixVar();
		dox_mode.setTip(frases,
			"In camera modes where initiation of each exposure is controlled externally (to the camera), whether the imaging board is to continuously generate periodic exposure pulses."
		);
		lst_triggerinput = new MuiListInput
		( this,
			new RefIntVar( adjstate.triginput ),
			frases,
			"Trigger Input",
			MuiStyle1.intWidth,
			true,
			32
		);
		// The characters stored here are what setMuiDisable, ratecalc and widgetsToCameraAndFormat
		// compare adjstate.triginput against.
		lst_triggerinput.addItem( frases, "None", (int)'n' );
		lst_triggerinput.addItem( frases, "Rising Edge", (int)'+' );
		lst_triggerinput.addItem( frases, "Falling Edge", (int)'-' );
		lst_triggerinput.fixVar();
		lst_triggerinput.setTip(frases,
			"In camera modes where initiation of each exposure is controlled externally (to the camera), how each single exposure is to be triggered: By clicking Snap (no external trigger), the rising edge of an external trigger, or the falling edge of an external trigger."
		);

		/* EXPOSURE TIME */
		ni_exposure = new MuiNumInput
		( this,
			frases,
			"Controlled Exposure",
			null,
			new RefDblVar( adjstate.exposure ),
			new MoiConstraintDblTime( 0.03279763857002296, Math.pow(2,16)*Math.pow(2,7)*1.0/30.49 ),
			new MoiStrDblTime
			( 'f', 3, MuiStyle1.intWidth,
				6,
				2,
				2
			),
			new MoiIncDecDbl( 10.0 ),
			MuiStyle1.intWidth,
			-1069481952
		);
		// The exposure bounds given at construction are replaced by setMuiConstraints.
		ni_exposure.setTip(frases,
			"In camera modes where the duration of each exposure is controlled externally (to the camera) and by the imaging board, the duration of the exposure pulses."
		);

		/* FRAME RATE */
		ni_framerate = new MuiNumInput
		( this,
			frases,
			"Controlled Frame Rate",
			null,
			new RefDblVar( adjstate.framerate ),
			new MoiConstraintDblFreq( 0.005, 15 ),
			new MoiStrDblFreq
			( 'f', 3, MuiStyle1.intWidth,
				786438,
				262144,
				262144
			),
			new MoiIncDecDbl( 1.0 ),
			MuiStyle1.intWidth,
			-1069481952
		);
		// The 0.005 to 15 Hz bounds given here are replaced by setMuiConstraints, which uses
		// adjstate.maxframerate as the upper limit.
		ni_framerate.setTip(frases,
			"In camera modes where the initiation of each exposure is controlled externally (to the camera) and where the imaging board is generating periodic exposure pulses, the period, or rate, of the exposure pulses."
		);

		/* RETRIGGER TIME */
		ni_trigerate = new MuiNumInput
		( this,
			frases,
			"Min. Retrigger Period",
			null,
			new RefDblVar( adjstate.framerate ),
			new MoiConstraintDblFreq( 0.005, 15 ),
			new MoiStrDblFreq
			( 'f', 3, MuiStyle1.intWidth,
				786528,
				64,
				262144
			),
			new MoiIncDecDbl( 0.1 ),
			MuiStyle1.intWidth,
			-1069481952
		);

		/* COLOR CONTROLS FOR MODEL C (BAYER) CAMERAS */
		switch ( submodel )
		{
		// Only submodels 6661 and 6663 get color widgets. Everything later tests
		// pan_whitebalance2, ni_sharpen and lst_bayeralg for null to tell whether a color submodel
		// is in use.
		case 6661:
		case 6663:
			pan_whitebalance2
			= new WhiteBalance2Panel
			( this,
				pan_camctrl,
				kpxlib,
				imageobj,
				imagevorker,
				PIXCIDXXAdimec1000MParms.keeper.wbparm[getUnitID()],
				553
			);
			addBayerSharpenWidget(frases);
			addBayerAlgWidget(frases);
			break;
		}

		/* SPECIAL FLIP PANEL FOR SWITCHING BETWEEN
			FRAME-RATE AND RETRIGGER TIME WIDGETS */
		flp_framerate = new MuiFlip();
	  // The keys 'f' and 't' are the ones setFlip chooses between in setMuiDisable.
	  flp_framerate.addFlip( 'f', ni_framerate );
	  flp_framerate.addFlip( 't', ni_trigerate );

		/* SET UP WIDGETS */
		getMuiInput( null );
		// Runs before card and card0 exist, so any switch to a tab card during this call is
		// skipped.
		setMuiDisable( camstate );

		/* POSITION WIDGETS */


		/* CAPTURE TRIGGER */
		MuiBoxN
		trig = new MuiBoxN
		( frases, "Trigger", new GridBagLayout(), 3407872 );
		// Each call puts the widget in the next row of the trigger box, right-aligned in column 0,
		// in the order the rows appear on screen.
		AwtX.gridBagAdd( trig, 0, -1, 1, 1, GridBagConstraints.EAST, lst_videoMode );
		AwtX.gridBagAdd( trig, 0, -1, 1, 1, GridBagConstraints.EAST, ni_exposure );
		AwtX.gridBagAdd( trig, 0, -1, 1, 1, GridBagConstraints.EAST, flp_framerate );
		AwtX.gridBagAdd( trig, 0, -1, 1, 1, GridBagConstraints.EAST, lst_triggerinput );
		AwtX.gridBagAdd( trig, 0, -1, 1, 1, GridBagConstraints.EAST, dox_mode, MuiStyle.getScaledVerticalInsets(50) );

		/* CAPTURE RESOLUTION AND AOIS */
		MuiBoxN
		res = new MuiBoxN
		( frases, "Resolution", new GridBagLayout(), 3407872 );
		// The sharpen and Bayer rows are added only when the color branch above created them.
		if ( ni_sharpen != null )		AwtX.gridBagAdd( res, 0, -1, 1, 1, GridBagConstraints.EAST, ni_sharpen );
		if ( lst_bayeralg != null )	AwtX.gridBagAdd( res, 0, -1, 1, 1, GridBagConstraints.EAST, lst_bayeralg );
		AwtX.gridBagAdd( res, 0, -1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_aoiall, MuiStyle.getScaledVerticalInsets() );
		AwtX.gridBagAdd( res, 0, -1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_aoisub );

		/* MAIN TAB */
		card0 = new MuiCard(393216);
		        // The three capture sub-tabs use the names "Buf", "Res" and "Trig". setMuiDisable
		        // selects "Trig" by name, so renaming it breaks that switch.
		        card0.addCard( frases, "Buf", "Capt Buf", box_bufs );
						card0.addCard( frases, "Res", "Capt Res", res );
		        card0.addCard( frases, "Trig", "Capt Trig", trig );

		// "Capt" is also selected by name in setMuiDisable.
		card = new MuiCard(1310720);
						card.addCard( frases, "Capt",
							new MuiBox1(frases, "Capture",
								new MuiBorderPanel( null,null, card0, null, box_live )
							)
						);
            card.addCard( frases, "Preset", pan_saved );
		if ( pan_whitebalance2 != null )
		        card.addCard( frases, "Color", new MuiBox1( frases, "Color & White Balance", pan_whitebalance2 ) );

		// The camera control panel goes on the east side and the tabbed capture controls in the
		// center, titled with the board name or the configured model name.
		swingSetLayout( new BorderLayout() );
		swingAdd( "East", new MuiBox1( muititle, pan_camctrl ) );
		swingAdd( "Center",
			new MuiBox1
			( imageobj == null
				? kpxlib.getBoardName()
				: kpxlib.modelName( kpxlib.getConfModel(imageobj.getUnitID()), true ),
				card
			)
		);

		/* DISPLAY */
		pack();
		// setHooks is called last, after the window is laid out and shown.
		setVisible( true );
		super.setHooks();
	}

									/* PUBLIC disposal */
	public void
	dispose()
	{
		// With no control panel (the rejected-submodel path) nothing is written back, and the
		// keeper keeps its previous contents.
		if ( pan_camctrl != null )
		{
			// If the control returns a state of another class, the cast fails and the stored
			// camera state is left as it was.
			try {PIXCIDXXAdimec1000MParms.keeper.camstate[getUnitID()]
					= (Adimec1000MState) pan_camctrl.getCameraState();
			} catch ( ClassCastException e )	{;}
			// The control's serial parameters go back into whichever of the three keeper slots
			// holds an object of the same class. All three slots are non-null after the
			// constructor, so getClass cannot hit null.
			if ( pan_camctrl.getRS232Parms().getClass().getName().equals(
					PIXCIDXXAdimec1000MParms.keeper.rs232parm[getUnitID()].getClass().getName()
				)
			)
				PIXCIDXXAdimec1000MParms.keeper.rs232parm[getUnitID()]
					= (RS232SerialControlParms) pan_camctrl.getRS232Parms();
			if ( pan_camctrl.getRS232Parms().getClass().getName().equals(
					PIXCIDXXAdimec1000MParms.keeper.camlinkparm[getUnitID()].getClass().getName()
				)
			)
				PIXCIDXXAdimec1000MParms.keeper.camlinkparm[getUnitID()]
					= (KxclibCamLinkSerialControlParms) pan_camctrl.getRS232Parms();
			if ( pan_camctrl.getRS232Parms().getClass().getName().equals(
					PIXCIDXXAdimec1000MParms.keeper.clserparm[getUnitID()].getClass().getName()
				)
			)
				PIXCIDXXAdimec1000MParms.keeper.clserparm[getUnitID()]
					= (CamLinkCOMSerialControlParms) pan_camctrl.getRS232Parms();
			// A clone is stored so that later edits to this panel's adjstate cannot change the
			// saved copy.
			PIXCIDXXAdimec1000MParms.keeper.adjstate[getUnitID()]
				= (PIXCIDXXAdimec1000MState) adjstate.clone();
		}
		// The control is disposed only after its state and parameters have been read.
		if ( pan_camctrl != null )		pan_camctrl.dispose();
		if ( pan_whitebalance2 != null )	PIXCIDXXAdimec1000MParms.keeper.wbparm[getUnitID()]
			= pan_whitebalance2.getParmsCopy();
		super.dispose();
	}

									/* PUBLIC get adjust panel type */
	public static int
	getAdjustPanelType()
		{ return TYPECAMERACUSTOM; }

									/* MUI get input from widgets */
	void getMuiInput( Object src )
	{
		// Trigger mode, trigger input and exposure are read on every call, whichever widget
		// changed.
		adjstate.trigmode = dox_mode.getTheVar().get();
		adjstate.triginput = lst_triggerinput.getTheVar().get();
		adjstate.exposure = ((RefDbl) ni_exposure.getTheVar()).get();
		// Both rate widgets write adjstate.framerate. When src is null, both branches run and the
		// retrigger value, read second, wins.
		if ( src == null || src == ni_framerate )
					adjstate.framerate = ((RefDbl) ni_framerate.getTheVar()).get();
		if ( src == null || src == ni_trigerate )
					adjstate.framerate = ((RefDbl) ni_trigerate.getTheVar()).get();
		super.getMuiInput( src );
}

									/* MUI set widgets from input */
	void setMuiInput()
	{
		// One framerate value fills both rate widgets, so whichever one the flip shows is current.
		ni_exposure.updateVar( adjstate.exposure );
		ni_framerate.updateVar( adjstate.framerate );
		ni_trigerate.updateVar( adjstate.framerate );
		lst_triggerinput.updateVar( adjstate.triginput );
		dox_mode.updateVar( adjstate.trigmode );
		lst_videoMode.updateVar( ((Adimec1000MState) camstate).videoMode );
		super.setMuiInput();
	}

									/* FORMAT set input ranges */
	void setMuiConstraints( CameraState camstate, Kpxvidstate kpxvidstate )
	{
		Adimec1000MState	camstate0 = ((Adimec1000MState) camstate);
		// 0.0512 ms is two clock units of 25.6 microseconds.
		double minexposure = 0.051199999999999996;
		// 2^16 times 2^7 clocks of 0.0256 ms each, which is 8388608 × 0.0256 ≈ 214748.36 ms; this
		// matches the largest count and divisor ratecalc can encode.
		double maxexposure = Math.pow(2,16)*Math.pow(2,7)*1e3*2.56e-05;
		double minrate = 0.005;
		// The rate ceiling comes from the submodel and binning tables in the format methods, for
		// example 30 Hz for a one-tap, unbinned 6657.
		double maxrate = adjstate.maxframerate;
		ni_exposure.setConstraintsAndFix( new MoiConstraintDblTime( minexposure, maxexposure ) );
		ni_framerate.setConstraintsAndFix( new MoiConstraintDblFreq( minrate, maxrate ) );
		ni_trigerate.setConstraintsAndFix( new MoiConstraintDblFreq( minrate, maxrate ) );
		// The state is clamped as well as the widgets, so ratecalc never encodes a value outside
		// the ranges shown.
		adjstate.exposure = Math.min( maxexposure, Math.max( minexposure, adjstate.exposure ) );
		adjstate.framerate = Math.min( maxrate, Math.max( minrate, adjstate.framerate ) );
	}

									/* MUI dis/enable fields */
	void setMuiDisable( CameraState camstate0, Kpxvidstate kpxvidstate )
	{
		AdimecClass1State	camstate =
			(Adimec1000MState) camstate0;
		// Each setActive here depends on whether the camera channel is open or offline, read from
		// the control panel.
		lst_videoMode.setActive( pan_camctrl.isChannelOpenOrOffline(), 0 );
		// Records which widgets were active before the update, so the code can tell afterwards
		// whether any became active.
		boolean
			muwas1 = lst_triggerinput.getActive(),
			muwas2 = ni_framerate.getActive(),
			muwas3 = ni_exposure.getActive(),
			muwas4 = dox_mode.getActive(),
			muwas5 = ni_trigerate.getActive(),
			muison = pan_camctrl.isChannelOpenOrOffline();

				// In continuous video mode ('c','m') the camera runs by itself, so the trigger
				// input and trigger mode widgets are disabled.
				lst_triggerinput.setActive( muison && camstate.videoMode != IntX.CC( 'c','m' ), 0 );
				// The periodic rate is editable only when the board is generating continuous
				// pulses with no external trigger.
				ni_framerate.setActive( muison && camstate.videoMode != IntX.CC( 'c','m' )
					&& adjstate.triginput == (int)'n'
					&& adjstate.trigmode == (int)'c', 0 );
				// Exposure is editable only in controlled mode ('e','m'). The two delayed modes of
				// 6657 leave it disabled.
				ni_exposure.setActive( muison && camstate.videoMode == IntX.CC( 'e','m' ), 0);
				dox_mode.setActive( muison && camstate.videoMode != IntX.CC( 'c','m' ), 0 );
				// The retrigger widget depends only on an edge trigger being selected; it does not
				// check the channel.
				ni_trigerate.setActive( adjstate.triginput == (int)'+' || adjstate.triginput == (int)'-', 0);
				// Shows the retrigger period for '+' or '-' and the controlled frame rate for 'n'.
				flp_framerate.setFlip( adjstate.triginput == (int)'+' || adjstate.triginput == (int)'-'
					? 't' : 'f' );
		// When any widget goes from inactive to active, the Trig sub-tab is brought forward so the
		// user sees the newly usable control.
		if(		(!muwas1 && lst_triggerinput.getActive())
				||	(!muwas2 && ni_framerate.getActive())
				||	(!muwas3 && ni_exposure.getActive())
				||	(!muwas4 && dox_mode.getActive())
				||	(!muwas5 && ni_trigerate.getActive()) )
			try {
				// The cards are null during the constructor's own setup call; an unknown card name
				// raises IllegalArgumentException, which is ignored.
				if ( card != null && card0 !=null )
				{	card.setCard( "Capt" );
					card0.setCard( "Trig" );
				}
			}
		catch ( IllegalArgumentException e )	{;}
		super.setMuiDisable( camstate0, kpxvidstate );
	}

									/* FORMAT to camera and widgets, from image format */
	void formatToCameraAndWidgets( CameraState camstate, Kpxvidstate kpxvidstate )
	{	Adimec1000MState	camstate0 =
													(Adimec1000MState) camstate;
		// Only the color submodels carry a readout order: vidimage arg[1] equal to 1 means 'l',
		// anything else means 'r'.
		if ( submodel == 6661
			|| submodel == 6663
		)
			camstate0.readout = kpxvidstate.vidimage.bp.arg[1] == 1 ? 'l' : 'r';

		/* EX-OUTPUT TIMING */
		if ( (kpxvidstate.xcdxxformat.PRINC & 2) == 0 )
		adjstate.trigmode = (int)'s';
		else
		adjstate.trigmode = (int)'c';
		// One clock unit is 25.6 microseconds, since ratecalc divides exposure in seconds by this
		// constant.
		final double EXPUNITS = 2.56e-05;
		int EXSYNC = kpxvidstate.xcdxxformat.exsync & 0xffff;
		int PRIN = kpxvidstate.xcdxxformat.prin & 0xffff;
		// PRINC bits 7 to 9 hold the power-of-two divisor that ratecalc wrote.
		int PRDIV = (kpxvidstate.xcdxxformat.PRINC & 0x0380)>>7;
		// Example: exsync 390, prin 2213 and divisor 0 give exp = 390 × 2.56e-05 = 0.009984 s and
		// pro = 0.0566528 s.
		double exp = EXSYNC * EXPUNITS * Math.pow( 2, PRDIV );
		double pro = PRIN * EXPUNITS * Math.pow( 2, PRDIV );
		// Continuing the example: 1/(0.009984+0.0566528) ≈ 15.007 Hz, and exposure becomes 9.984
		// ms.
		adjstate.framerate = 1/(exp+pro);
		adjstate.exposure = exp*1e3;

		/* TRIGGER */
		switch ( kpxvidstate.xcdxxformat.PRINC & 0x0011 )
		{
		 // PRINC bit 0 enables the external trigger and bit 4 selects the falling edge. With bit 0
		 // clear, bit 4 is ignored.
		 case 0x00:
		 case 0x10:
			adjstate.triginput = 'n';
			break;
		 case 0x01:	adjstate.triginput = '+';
			break;
		 case 0x11:	adjstate.triginput = '-';
			break;
		}
		// framemode reads adjstate.trigmode, so it must follow the decoding above.
		framemode( kpxvidstate );

		/* CAMERA FORMAT */
		camstate0.bits = kpxvidstate.vidformat.dat.pixbits[0][0][1];
		// Pixels per clock selects 1 or 2 taps. The horizontal offset that means 'o' is 7 for one
		// tap and 2 for two taps; any other offset leaves horzScan unchanged.
		if ( kpxvidstate.vidformat.is.pixelsperclock == 1 )
		{	camstate0.outputMode = 1; /* 1 tap */
			if ( kpxvidstate.vidformat.is.hoffset == 0 )	camstate0.horzScan = 'n';
			if ( kpxvidstate.vidformat.is.hoffset == 7 )	camstate0.horzScan = 'o';
		}
		else
		{	camstate0.outputMode = 2; /* 2 tap */
			if ( kpxvidstate.vidformat.is.hoffset == 0 )	camstate0.horzScan = 'n';
			if ( kpxvidstate.vidformat.is.hoffset == 2 )	camstate0.horzScan = 'o';
		}
		// A zero pixel height would make the aspect ratio a division by zero, so binning and the
		// rate ceiling are left as they were.
		if ( kpxvidstate.vidformat.pixelheight[0] == 0 )	{;}
		else
		{	double aspect =
				(double) kpxvidstate.vidformat.pixelwidth[0] / kpxvidstate.vidformat.pixelheight[0];
			// cameraToFormatAndWidgets writes pixel sizes 30×30 or 30×60, so the aspect is exactly
			// 1 or 0.5 and the equality tests match those values.
			if ( aspect == 1 )
			{	camstate0.vertBinning = 1;
				switch ( submodel )
				{
				 case 6657:
					adjstate.maxframerate =
						(byte) kpxvidstate.vidformat.is.pixelsperclock == 1 ? 30: 50;
					break;
				 case 6660:
				 case 6661:
					adjstate.maxframerate = 17;
					break;
				 case 6662:
				 case 6663:
					adjstate.maxframerate = 32;
					break;
				}
			}
			else if ( aspect == 0.5 )
			{	camstate0.vertBinning = 2;
				// Binning by two raises each submodel's ceiling, for example from 17 to 29 Hz for
				// 6660 and 6661.
				switch ( submodel )
				{
				 case 6657:
					adjstate.maxframerate = (byte) kpxvidstate.vidformat.is.pixelsperclock == 1 ? 50 : 75;
					break;
				 case 6660:
				 case 6661:
					adjstate.maxframerate = 29;
					break;
				 case 6662:
				 case 6663:
					adjstate.maxframerate = 59;
					break;
				}
			}
		}
		super.formatToCameraAndWidgets( camstate, kpxvidstate );
	}

									/* FORMAT from camera, to image format and widgets */
	void cameraToFormatAndWidgets( CameraState camstate, Kpxvidstate kpxvidstate )
	{	Adimec1000MState	camstate0 =
												(Adimec1000MState) camstate;
		/* COLOR WHITE BALANCE CONTROL */
		if ( pan_whitebalance2 != null )	pan_whitebalance2.cameraStateChanged( camstate );

 		/* VIDEO FORMATTING */
		if ( submodel == 6661
			|| submodel == 6663
		)
			kpxvidstate.vidimage.bp.arg[1] = camstate0.readout == 'l' ? 1 : 0;
		// The camera's bit depth is written to both pixbits entries; formatToCameraAndWidgets
		// reads entry 1 back.
		kpxvidstate.vidformat.dat.pixbits[0][0][0] = camstate0.bits;
		kpxvidstate.vidformat.dat.pixbits[0][0][1] = camstate0.bits;
		/* 8BPP OR 10BPP PIXELS */
		switch ( camstate0.bits )
		{
		 // Only 8 and 10 bits are mapped; any other depth leaves pixmems and the dimension entries
		 // as they were.
		 case 8:	kpxvidstate.vidformat.dat.pixmems[0] = 0x0001;
				kpxvidstate.vidformat.xviddim[3] =
				kpxvidstate.vidformat.xdatdim[3] = 4;
				break;
		 case 10:	kpxvidstate.vidformat.dat.pixmems[0] = 0x0802;
				kpxvidstate.vidformat.xviddim[3] =
				kpxvidstate.vidformat.xdatdim[3] = 2;
				break;
			}
		// The inverse of the tap and offset decoding in formatToCameraAndWidgets.
		if ( camstate0.outputMode == 1 )
		{	kpxvidstate.vidformat.is.pixelsperclock = 1; /* 1 tap */
			switch ( camstate0.horzScan )
			{
			 case 'n':	kpxvidstate.vidformat.is.hoffset = 0; break;
			 case 'o':	kpxvidstate.vidformat.is.hoffset = 7; break;
			}
		}
		else
		{	kpxvidstate.vidformat.is.pixelsperclock = 2; /* 2 tap */
			switch ( camstate0.horzScan )
			{
			 case 'n':	kpxvidstate.vidformat.is.hoffset = 0; break;
			 case 'o':	kpxvidstate.vidformat.is.hoffset = 2; break;
			}
		}
		// Binning by two halves the video line count and doubles pixel height, so the aspect is
		// 0.5, which formatToCameraAndWidgets decodes as binning 2.
		switch ( camstate0.vertBinning )
		{case 1:
			kpxvidstate.vidformat.yviddim[1] = camstate0.vertLines;
			switch ( submodel )
			{
			 case 6657:
				adjstate.maxframerate = 30;
				if ( camstate0.outputMode == 2 )	adjstate.maxframerate = 50;
				break;
			 case 6660:
			 case 6661:
				adjstate.maxframerate = 17;
				break;
			 case 6662:
			 case 6663:
				adjstate.maxframerate = 32;
				break;
			}
			// Equal pixel width and height give aspect 1, which formatToCameraAndWidgets decodes
			// as no binning.
			kpxvidstate.vidformat.pixelwidth[0] = 30;
			kpxvidstate.vidformat.pixelheight[0] = 30;
			break;
		 case 2:
			kpxvidstate.vidformat.yviddim[1] = camstate0.vertLines / 2;
			switch ( submodel )
			{
			 case 6657:
				adjstate.maxframerate = 50;
				if ( camstate0.outputMode == 2 )	adjstate.maxframerate = 75;
				break;
			 case 6660:
			 case 6661:
				adjstate.maxframerate = 29;
				break;
			 case 6662:
			 case 6663:
				adjstate.maxframerate = 59;
				break;
			}
			kpxvidstate.vidformat.pixelwidth[0] = 30;
			kpxvidstate.vidformat.pixelheight[0] = 60;
			break;}

		/* EXPOSURE CONTROL */
		if ( camstate0.videoMode == IntX.CC( 'c','m' ) )
			{
				// Continuous mode sets PRINC bit 3 and clears bits 0 and 1, so framemode picks
				// periodicity 1. The trigger fields are also forced to 'n' and 's' to match.
				kpxvidstate.xcdxxformat.PRINC |= 8; /* internal sync */
				adjstate.triginput = (int) 'n';
				adjstate.trigmode = (int) 's';
				kpxvidstate.xcdxxformat.PRINC &= ~3; /* assures frame mode, mode_s */
			}
		// Controlled mode clears bit 3. Other modes leave bit 3 as it was.
		if ( camstate0.videoMode == IntX.CC( 'e','m' ) )
			{	kpxvidstate.xcdxxformat.PRINC &= ~8;
			}

		/* RATE/EXPOSURE TIMING */
		ratecalc( camstate, kpxvidstate );

		/* OUTPUT FIELD MODE */
		framemode( kpxvidstate );

		super.cameraToFormatAndWidgets( camstate, kpxvidstate );
	}

									/* FORMAT from widgets, to camera and format */
	void widgetsToCameraAndFormat( CameraState camstate, Kpxvidstate kpxvidstate
		,	Object src
	)
	{ 			Adimec1000MState	camstate0 =
												(Adimec1000MState) camstate;
		/* INITIALIZE */
		kpxvidstate.xcdxxformat.PRINC = 0x0000; /* initialize */
		// PRINC is zeroed so that trigger bits from an earlier call cannot survive; only the bits
		// set below remain.
		kpxvidstate.xcdxxformat.EXSYNC = 0x0000; /* initialize */

		/* EX-OUPUT TIMING */
		if ( adjstate.triginput != (int)'n' )	adjstate.trigmode = (int)'c';
		// An external trigger forces continuous trigger mode, so PRINC bit 1 is set whenever
		// triginput is '+' or '-'.
		if ( adjstate.trigmode == (int)'c' )	kpxvidstate.xcdxxformat.PRINC |= 0x0002;

		// After an exposure edit, the rate is raised to the ceiling and ratecalc then lowers it to
		// the fastest rate the new exposure allows. Example: a 30 Hz ceiling with 40 ms exposure
		// gives about 24.98 Hz.
		if ( src == ni_exposure )	adjstate.framerate = adjstate.maxframerate;
		// ratecalc reads adjstate.triginput rather than PRINC and clears only bits 6 to 9, so the
		// trigger bits set below are unaffected. The rate it writes back is what gets reported
		// below.
		ratecalc( camstate, kpxvidstate );
		// Sets or clears PRINC bits 0 and 4 according to the trigger input; these are the same
		// bits the decoding in formatToCameraAndWidgets reads.
		switch ( adjstate.triginput )
		{
		 case '+':	kpxvidstate.xcdxxformat.PRINC |= 0x0001;
					kpxvidstate.xcdxxformat.PRINC &= ~0x0010;
					break;
		 case '-':	kpxvidstate.xcdxxformat.PRINC |= 0x0001;
					kpxvidstate.xcdxxformat.PRINC |= 0x0010;
					break;
		 case 'n':	kpxvidstate.xcdxxformat.PRINC &= ~0x0001;
					break;
		}
		// Reports the rate that ratecalc actually encoded, not the value typed in.
		kpxvidstate.vidformat.is.framerate = // return actual to display
			IntX.doubleToRatio( adjstate.framerate, 0x40000000, 0 );
		// framemode runs last, after every PRINC bit it tests has been set.
		framemode( kpxvidstate );
		super.widgetsToCameraAndFormat( camstate, kpxvidstate, src );
	}

									/* FORMAT RATE CALCULATION */
	private void ratecalc( CameraState camstate, Kpxvidstate kpxvidstate )
	{	AdimecClass1State camstate0 = (Adimec1000MState) camstate;
		// Clears the divisor field and the two clock counts before they are recomputed, so stale
		// high bits cannot combine with the new values.
		kpxvidstate.xcdxxformat.PRINC = kpxvidstate.xcdxxformat.PRINC &= ~0x03c0; /* initialize */
		kpxvidstate.xcdxxformat.prin = kpxvidstate.xcdxxformat.prin &= ~0xffff; /* initialize */
		kpxvidstate.xcdxxformat.EXSYNC = kpxvidstate.xcdxxformat.EXSYNC &= ~0xffff; /* initialize */
		kpxvidstate.xcdxxformat.exsync = kpxvidstate.xcdxxformat.exsync &= ~0xffff; /* initialize */
		final double EXPUNITS = 2.56e-05;
		// In continuous video mode these defaults of one clock each are what gets written.
		double	exposureClocks = 1, periodClocks = 1;
  	int	powerOf2Divisor = 0x00;
		if ( camstate0.videoMode != IntX.CC( 'c','m' ) )
			{
				// Example: 10 ms exposure gives (10/1e3)/2.56e-05 = 390.625 clocks.
				exposureClocks = (adjstate.exposure/1e3)/EXPUNITS;
				// The period is the part of the frame not taken by exposure, at least one clock.
				// At 15 Hz: 1/(15 × 2.56e-05) ≈ 2604.17 clocks minus 390.625 gives ≈ 2213.54.
				periodClocks = Math.max( 1/(adjstate.framerate * EXPUNITS) - exposureClocks, 1 );
				// Writes back the rate these clock counts actually give. When the period was
				// clamped to 1, this is lower than requested.
				adjstate.framerate =
					1/((periodClocks+exposureClocks)*EXPUNITS); //just to fix in widget
				// Halves both counts together until each fits 16 bits. Example: 2000 ms exposure
				// is 78125 clocks; one halving gives 39062.5 with divisor 1.
				while ( powerOf2Divisor < 0x7 && ((int)exposureClocks > 0xffff || (int)periodClocks > 0xffff) )
					{	exposureClocks /= 2;
						periodClocks /= 2;
						powerOf2Divisor++;}
				// The 3-bit field cannot hold more than 7, so the halving stops at 2^7 and each
				// count is capped at 0xffff.
				if ( powerOf2Divisor >= 0x7 )
					{	powerOf2Divisor = 0x7;
						exposureClocks = Math.min( exposureClocks, 0xffff );
						periodClocks = Math.min( periodClocks, 0xffff );}
			}
		// With an external trigger the exposure count still applies, but the period is forced to a
		// single clock.
		if ( adjstate.triginput != (int)'n' )	periodClocks = 1;
		periodClocks = Math.max( periodClocks, 1 ); // cannot be 0
		exposureClocks = Math.max( exposureClocks, 1 ); // cannot be 0
									  // The fractional part of each count is dropped here, so
									  // 390.625 becomes 390.
									  kpxvidstate.xcdxxformat.exsync =
			(short) (int) exposureClocks;
		kpxvidstate.xcdxxformat.prin =
			(short) (int) periodClocks;
		// The divisor fills PRINC bits 7 to 9, which formatToCameraAndWidgets shifts back down by
		// 7.
		kpxvidstate.xcdxxformat.PRINC |= powerOf2Divisor << 7;
	}

									/* FORMAT FRAME OR FIELD MODE */
	private void framemode( Kpxvidstate kpxvidstate )
	{
		 // The choice depends on PRINC bits 0, 1 and 3 and on trigmode. Internal sync gives 1, an
		 // external trigger gives 8 for continuous mode and 2 for single shot, board pulses
		 // without a trigger give 1, and no pulses give 4.
		 if ( 	(kpxvidstate.xcdxxformat.PRINC & 8) == 8 )
							kpxvidstate.vidformat.is.fieldperiodicity = 1;
	        else if ( 	(kpxvidstate.xcdxxformat.PRINC & 9) == 1
			&& adjstate.trigmode == (int)'c' )
							kpxvidstate.vidformat.is.fieldperiodicity = 8;
						else if ( (kpxvidstate.xcdxxformat.PRINC & 9) == 1
			&& adjstate.trigmode == (int)'s' )
							kpxvidstate.vidformat.is.fieldperiodicity = 2;
		else 	if ( (kpxvidstate.xcdxxformat.PRINC & 0xb) == 2
		)
									kpxvidstate.vidformat.is.fieldperiodicity = 1;
		else	if ( (kpxvidstate.xcdxxformat.PRINC & 0xb) == 0
		)
									kpxvidstate.vidformat.is.fieldperiodicity = 4;
		}

									/* PRIVATE CAMERA NAME */
	private String
  cameraName( int submodel )
  {
		// Returns the empty string for any code not listed; the constructor rejects those codes
		// before using a name.
		return
    	submodel == 6657 ? "1000M" :
    	submodel == 6660 ? "A2000M" :
    	submodel == 6661 ? "A2000C" :
    	submodel == 6662 ? "A2000M_D" :
    	submodel == 6663 ? "A2000C_D" :
    	"";
  }

									/* MUI PUSH ACTION */
	public void muiAction( Object src, Object param, Object extra )
	{
		// A video mode change is pushed into the camera control panel's own list, and that panel's
		// action handler then runs. The camera state therefore changes only through the control
		// panel.
		if ( src == lst_videoMode )
		{
			if ( pan_camctrl instanceof Adimec1000MControl )
			{	((Adimec1000MControl) pan_camctrl)
					.lst_videoMode.updateVar( lst_videoMode.getTheVar().get() );
				((Adimec1000MControl) pan_camctrl).muiAction( ((Adimec1000MControl) pan_camctrl).lst_videoMode, null );
			}
			if ( pan_camctrl instanceof AdimecA2000Control )
			{	((AdimecA2000Control) pan_camctrl)
					.lst_videoMode.updateVar( lst_videoMode.getTheVar().get() );
				((AdimecA2000Control) pan_camctrl).muiAction( ((AdimecA2000Control) pan_camctrl).lst_videoMode, null );
			}
		}
		else
		{
			// getMuiInput runs first so that adjstate is current before the superclass acts on the
			// change.
			if ( src instanceof MuiInput )	getMuiInput( src );
			super.muiAction1( src, param );
		}
	}

									/* CAMERA SPECIFIC WHITE BALANCE */
	static class
	WhiteBalance2Panel
		extends PIXCIDXXWhiteBalance3Panel
	{
		/**
		 * Gives access to the enclosing panel's camera control and unit ID, which the calibration
		 * methods need.
		 */
		private final PIXCIDXXAdimec1000MAdjust2 outer;

		public
		WhiteBalance2Panel
		( PIXCIDXXAdimec1000MAdjust2 outer,
			CameraControlPanel camctrl,
			Kpxlib kpxlib,
			VideoImageObj imageobj,
			ImageVorkerVideo imagevorker,
			PIXCIDXXWhiteBalanceParms wbparm,
			int id
		)
		{
			super( camctrl, kpxlib, imageobj, imagevorker, wbparm, id );
			this.outer = outer;
		}

									/* MODE MAP */
		protected boolean
		enumModeParms
		( int modeindex, PIXCIDXXWhiteBalanceParms.WBC chtparms )
		{
			// indexToTriplet returns -1 for an index with no mode, and the caller receives false.
			if ( indexToTriplet( modeindex ) == -1 )	return false;

			// The triplet packs image in bits 16 to 23, signal type in bits 8 to 15 and capture in
			// bits 0 to 7.
			int	image = indexToTriplet( modeindex ) >> 16 & 0xff;
			int	sigtyp = (indexToTriplet( modeindex ) >> 8) & 0xff;
			int	capt = (indexToTriplet( modeindex ) >> 0) & 0xff;

			chtparms.vidimage = new Kpxvidimage();
			// When options bit 0x200 is set, arg[0] keeps the value from the fresh Kpxvidimage.
			if ( (options & 0x200) == 0 )
				switch ( capt )
				{
				case 0: chtparms.vidimage.bp.arg[0] = 27; break;
				case 1: chtparms.vidimage.bp.arg[0] = 51;break;
				case 2: chtparms.vidimage.bp.arg[0] = 15;break;
				case 3: chtparms.vidimage.bp.arg[0] = 18;break;
				case 4: chtparms.vidimage.bp.arg[0] = 0; break;
				}

			// Keys 2, 4 and 6 turn color correction off (cs.mode 0). Keys 3, 5 and 7 supply a 3×3
			// matrix with cs.mode 1. Rows and columns 1 to 3 are filled, and column 4 is zero.
			switch ( image * _ncqmodes() + sigtyp )
			{
			 /* NO COLOR CORRECTION */
			 case 0x02:
				chtparms.vidimage.wb.brightreference[0][0] = 0;
				chtparms.vidimage.wb.brightreference[0][1] = 0;
				chtparms.vidimage.wb.brightreference[0][2] = 0;
				chtparms.vidimage.wb.brighttarget[0][0] = 0;
				chtparms.vidimage.wb.brighttarget[0][1] = 0;
				chtparms.vidimage.wb.brighttarget[0][2] = 0;
				chtparms.vidimage.wb.darkreference[0][0] = 0;
				chtparms.vidimage.wb.gamma[0][0] = 1000;
				chtparms.vidimage.cs.mode = 0;
				chtparms.vidimage.cs.order = 1;
				chtparms.vidimage.wb.mode = 3;
				break;

			 /* COLOR CORRECTION */
			 case 0x03:
				chtparms.vidimage.wb.brightreference[0][0] = 0;
				chtparms.vidimage.wb.brightreference[0][1] = 0;
				chtparms.vidimage.wb.brightreference[0][2] = 0;
				chtparms.vidimage.wb.brighttarget[0][0] = 0;
				chtparms.vidimage.wb.brighttarget[0][1] = 0;
				chtparms.vidimage.wb.brighttarget[0][2] = 0;
				chtparms.vidimage.wb.darkreference[0][0] = 0;
				chtparms.vidimage.wb.gamma[0][0] = 1000;
				chtparms.ccintorgb[1][1] = 0.6302819848060608;
				chtparms.ccintorgb[1][2] = 0.5228787660598755;
				chtparms.ccintorgb[1][3] = -0.1851883828639984;
				chtparms.ccintorgb[1][4] = 0.0;
				chtparms.ccintorgb[2][1] = -0.14965340495109558;
				chtparms.ccintorgb[2][2] = 1.3497406244277954;
				chtparms.ccintorgb[2][3] = -0.18217197060585022;
				chtparms.ccintorgb[2][4] = 0.0;
				chtparms.ccintorgb[3][1] = 0.04827382415533066;
				chtparms.ccintorgb[3][2] = -0.3979730010032654;
				chtparms.ccintorgb[3][3] = 1.3414533138275146;
				chtparms.ccintorgb[3][4] = 0.0;
				chtparms.vidimage.cs.mode = 1;
				chtparms.vidimage.cs.order = 1;
				chtparms.vidimage.wb.mode = 3;
				break;

			 /* NO COLOR CORRECTION */
			 case 0x04:
				chtparms.vidimage.wb.brightreference[0][0] = 0;
				chtparms.vidimage.wb.brightreference[0][1] = 0;
				chtparms.vidimage.wb.brightreference[0][2] = 0;
				chtparms.vidimage.wb.brighttarget[0][0] = 0;
				chtparms.vidimage.wb.brighttarget[0][1] = 0;
				chtparms.vidimage.wb.brighttarget[0][2] = 0;
				chtparms.vidimage.wb.darkreference[0][0] = 0;
				chtparms.vidimage.wb.gamma[0][0] = 1000;
				chtparms.vidimage.cs.mode = 0;
				chtparms.vidimage.cs.order = 1;
				chtparms.vidimage.wb.mode = 3;
				break;

			 /* COLOR CORRECTION */
			 case 0x05:
				chtparms.vidimage.wb.brightreference[0][0] = 0;
				chtparms.vidimage.wb.brightreference[0][1] = 0;
				chtparms.vidimage.wb.brightreference[0][2] = 0;
				chtparms.vidimage.wb.brighttarget[0][0] = 0;
				chtparms.vidimage.wb.brighttarget[0][1] = 0;
				chtparms.vidimage.wb.brighttarget[0][2] = 0;
				chtparms.vidimage.wb.darkreference[0][0] = 0;
				chtparms.vidimage.wb.gamma[0][0] = 1000;
				chtparms.ccintorgb[1][1] = 0.780429482460022;
				chtparms.ccintorgb[1][2] = 0.26284170150756836;
				chtparms.ccintorgb[1][3] = -0.07321268320083618;
				chtparms.ccintorgb[1][4] = 0.0;
				chtparms.ccintorgb[2][1] = -0.17251433432102203;
				chtparms.ccintorgb[2][2] = 1.2285054922103882;
				chtparms.ccintorgb[2][3] = -0.042455125600099564;
				chtparms.ccintorgb[2][4] = 0.0;
				chtparms.ccintorgb[3][1] = 0.03891156613826752;
				chtparms.ccintorgb[3][2] = -0.291397362947464;
				chtparms.ccintorgb[3][3] = 1.2613179683685303;
				chtparms.ccintorgb[3][4] = 0.0;
				chtparms.vidimage.cs.mode = 1;
				chtparms.vidimage.cs.order = 1;
				chtparms.vidimage.wb.mode = 3;
				break;

			 /* NO COLOR CORRECTION */
			 case 0x06:
				chtparms.vidimage.wb.brightreference[0][0] = 0;
				chtparms.vidimage.wb.brightreference[0][1] = 0;
				chtparms.vidimage.wb.brightreference[0][2] = 0;
				chtparms.vidimage.wb.brighttarget[0][0] = 0;
				chtparms.vidimage.wb.brighttarget[0][1] = 0;
				chtparms.vidimage.wb.brighttarget[0][2] = 0;
				chtparms.vidimage.wb.darkreference[0][0] = 0;
				chtparms.vidimage.wb.gamma[0][0] = 1000;
				chtparms.vidimage.cs.mode = 0;
				chtparms.vidimage.cs.order = 1;
				chtparms.vidimage.wb.mode = 3;
				break;

			 /* COLOR CORRECTION */
			 case 0x07:
				chtparms.vidimage.wb.brightreference[0][0] = 0;
				chtparms.vidimage.wb.brightreference[0][1] = 0;
				chtparms.vidimage.wb.brightreference[0][2] = 0;
				chtparms.vidimage.wb.brighttarget[0][0] = 0;
				chtparms.vidimage.wb.brighttarget[0][1] = 0;
				chtparms.vidimage.wb.brighttarget[0][2] = 0;
				chtparms.vidimage.wb.darkreference[0][0] = 0;
				chtparms.vidimage.wb.gamma[0][0] = 1000;
				chtparms.ccintorgb[1][1] = 0.4322516620159149;
				chtparms.ccintorgb[1][2] = 0.8319316506385803;
				chtparms.ccintorgb[1][3] = -0.2972702085971832;
				chtparms.ccintorgb[1][4] = 0.0;
				chtparms.ccintorgb[2][1] = -0.41988471150398254;
				chtparms.ccintorgb[2][2] = 1.6281185150146484;
				chtparms.ccintorgb[2][3] = -0.18719156086444855;
				chtparms.ccintorgb[2][4] = 0.0;
				chtparms.ccintorgb[3][1] = -0.008505306206643581;
				chtparms.ccintorgb[3][2] = -0.5994788408279419;
				chtparms.ccintorgb[3][3] = 1.5864157676696777;
				chtparms.ccintorgb[3][4] = 0.0;
				chtparms.vidimage.cs.mode = 1;
				chtparms.vidimage.cs.order = 1;
				chtparms.vidimage.wb.mode = 3;
				break;

			 /* ALL OTHER IMAGE AND SIGNAL TYPES */
			 default:
				chtparms.vidimage.wb.gamma[0][0] = 1000;
				chtparms.vidimage.cs.mode = 0;
				chtparms.vidimage.cs.order = 1;
				chtparms.vidimage.wb.mode = 3;
				break;
			}

				// With color correction off, the matrix is reset to identity. The copy below has
				// no braces around it, so it runs in every case.
				if ( chtparms.vidimage.cs.mode == 0 )
						PIXCIDXXWhiteBalance2Panel.setIdentity( chtparms.ccintorgb );
						LinearAlgebra.copy( chtparms.ccintorgb, chtparms.csintorgb );

				chtparms.saturation = 100;
				// Copies the row-0 settings into rows 0 and 1. Gamma and dark reference become the
				// same across all three channels, and bright target and bright reference keep
				// their per-channel values.
				for ( int colorbrightindex=0; colorbrightindex<2; colorbrightindex++ )
				{	chtparms.vidimage.wb.gamma[colorbrightindex][2]
						= chtparms.vidimage.wb.gamma[colorbrightindex][1]
							= chtparms.vidimage.wb.gamma[colorbrightindex][0]
								= chtparms.vidimage.wb.gamma[0][0];
					chtparms.vidimage.wb.darkreference[colorbrightindex][2]
						= chtparms.vidimage.wb.darkreference[colorbrightindex][1]
							= chtparms.vidimage.wb.darkreference[colorbrightindex][0]
								= chtparms.vidimage.wb.darkreference[0][0];
					chtparms.vidimage.wb.brighttarget[colorbrightindex][0]
						= chtparms.vidimage.wb.brighttarget[0][0];
					chtparms.vidimage.wb.brighttarget[colorbrightindex][1]
						= chtparms.vidimage.wb.brighttarget[0][1];
					chtparms.vidimage.wb.brighttarget[colorbrightindex][2]
						= chtparms.vidimage.wb.brighttarget[0][2];
					chtparms.vidimage.wb.brightreference[colorbrightindex][0]
						= chtparms.vidimage.wb.brightreference[0][0];
					chtparms.vidimage.wb.brightreference[colorbrightindex][1]
						= chtparms.vidimage.wb.brightreference[0][1];
					chtparms.vidimage.wb.brightreference[colorbrightindex][2]
						= chtparms.vidimage.wb.brightreference[0][2];
				}

			return true;
		}

		/**
		 * Gives each pair of mode keys its own red, green and blue gains, with camera color gain
		 * disabled. Keys without a mode give null.
		 */
		protected CameraState
		enumModeCamera( int modeindex )
		{	Adimec1000MState camstate = new Adimec1000MState();

			// The state object is created before this check and simply discarded when the index
			// has no mode.
			if ( indexToTriplet( modeindex ) == -1 )return null;

			int	image = indexToTriplet( modeindex ) >> 16 & 0xff;
			int	sigtyp = (indexToTriplet( modeindex ) >> 8) & 0xff;
			int	capt = (indexToTriplet( modeindex ) >> 0) & 0xff;

			switch ( image * _ncqmodes() + sigtyp )
			{
			 case 0x02: case 0x03:
				camstate.rgbGain[0] = 1.11;
				camstate.rgbGain[1] = 1.0;
				camstate.rgbGain[2] = 1.3;
				camstate.enableColorGain = 0;
				break;
			 case 0x04: case 0x05:
				camstate.rgbGain[0] = 1.65;
				camstate.rgbGain[1] = 1.0;
				camstate.rgbGain[2] = 1.58;
				camstate.enableColorGain = 0;
				break;
			 case 0x06: case 0x07:
				camstate.rgbGain[0] = 1.0;
				camstate.rgbGain[1] = 1.7;
				camstate.rgbGain[2] = 3.3;
				camstate.enableColorGain = 0;
				break;
			 default:
				return null;
			}
			return camstate;
		}

									/* ENABLE DISABLE CAMERA COLOR GAIN */
		protected boolean
		setCameraMode
		( CameraState camstate,
			CameraControlPanel	thecamctrl,
			boolean colorOverride
		)
		{
			// Only an AdimecA2000Control can take gain settings; a null or other control makes
			// this return false without changes.
			if ( thecamctrl == null )
				return false;
			if ( thecamctrl instanceof AdimecA2000Control )
			{}
			else return false;
			AdimecA2000Control	camctrl = (AdimecA2000Control) thecamctrl;
			AdimecClass1State currcamstate
				= (Adimec1000MState) camctrl.getTheState();
			// When no state is given and the camera's color gain is already off, the else branch
			// enables color gain at unity.
			if ( camstate != null
				|| currcamstate.enableColorGain != 0
			)
			{	if ( camstate instanceof Adimec1000MState )
				{
					Adimec1000MState	camstate0
						= (Adimec1000MState) camstate;
					// Nothing is sent when the gains already match and the enable flag is as
					// required. With override the flag must equal the requested one; without
					// override it must already be 1.
					if ( currcamstate.rgbGain[0] == camstate0.rgbGain[0]
						&& currcamstate.rgbGain[1] == camstate0.rgbGain[1]
						&& currcamstate.rgbGain[2] == camstate0.rgbGain[2]
						&& (colorOverride
							&& currcamstate.enableColorGain == camstate0.enableColorGain
							|| !colorOverride
							&& currcamstate.enableColorGain == 1
							)
					)	return true;
						currcamstate.rgbGain[0] = camstate0.rgbGain[0];
						currcamstate.rgbGain[1] = camstate0.rgbGain[1];
						currcamstate.rgbGain[2] = camstate0.rgbGain[2];
						currcamstate.enableColorGain = camstate0.enableColorGain;
					// Without override, color gain is always left enabled, whatever the requested
					// state says.
					if ( !colorOverride )
						currcamstate.enableColorGain = 1;
				} else
				{	return false;
				}
			} else
				{	currcamstate.enableColorGain = 1;
					currcamstate.rgbGain[0] = 1;
					currcamstate.rgbGain[1] = 1;
					currcamstate.rgbGain[2] = 1;
				}
			// Reached by both the copy and the unity branch; the gains take effect only through
			// this call.
			camctrl.setCameraState( currcamstate );
			return true;
		}

									/* COMPARE CAMERA COLOR GAIN */
		protected boolean
		compareCameraMode
		( CameraControlPanel
				thecamctrl, CameraState camstate1, CameraState camstate2
		)
		{
			// Any other control class, a single null state or a failed cast gives false; two null
			// states count as equal.
			if ( thecamctrl instanceof AdimecA2000Control )
			{	AdimecA2000Control camctrl = (AdimecA2000Control) thecamctrl;
				if ( camstate1 == null && camstate2 == null )
					return true;
				if ( camstate1 != null && camstate2 != null )
				try
				{	Adimec1000MState	camstate1_A = (Adimec1000MState) camstate1;
					Adimec1000MState	camstate2_A = (Adimec1000MState) camstate2;
					AdimecClass1State atomgain = camctrl.getAtomState( camstate1_A );
					// Gains match when each channel differs by less than a quarter of one gain
					// step. The red step size is used for all three channels.
					if ( Math
							.abs( camstate1_A.rgbGain[0]-camstate2_A.rgbGain[0]
							) < atomgain.rgbGain[0] / 4
						&& Math
							.abs( camstate1_A.rgbGain[1]-camstate2_A.rgbGain[1]
							) < atomgain.rgbGain[0] / 4
						&& Math
							.abs( camstate1_A.rgbGain[2]-camstate2_A.rgbGain[2]
							) < atomgain.rgbGain[0] / 4
					)
						return true;
					return false;
				}
				catch ( ClassCastException e ) {}
			}
			return false;
		}

									/* STEP CAMERA GAIN TO BALANCE COLORS */
		protected void
		cameraWhiteCalibrate
		( VideoImageObj imageobj,
			Jpxabort abortfunc,
			Jpxywindow selectwind0,
			CameraControlPanel thecamctrl,
			int control
		)
		{	if ( !(thecamctrl instanceof AdimecA2000Control) )	return;
			// Calibration needs a working camera channel. Otherwise an error naming the serial
			// port is posted and nothing is changed.
			if ( !outer.pan_camctrl.isChannelOpenOrOffline() )
			{	ErrLog.postError
				( (Component) this,
					Frase.format
					( PIXCIDXXWhiteBalance2Panel.mesgCameraWhite232,
						new
							Frase( PIXCIDXXAdimec1000MParms
								.keeper.rs232parm[outer.getUnitID()].guiName()
							)
					)
				);
				return;
			}

			AdimecA2000Control camctrl = (AdimecA2000Control) thecamctrl;
			Adimec1000MState	camstate
				= camctrl.getState();
			Jpximage jpxbuffpx = null, jpxdecpx = null;
			Object jpxready = null;
			try
			{
				// startAccess is paired with endAccess in the finally block, so every return below
				// still releases access.
				jpxready = imageobj.startAccess();

				/* ABORT CHECK; RESULT NOT USED */
				if ( abortfunc != null
					&& abortfunc.abortfunc( 0, 0 ) != 0 ) {}

				/* GET BUFF AND FORMAT IMAGE DATA */
				Jpximagedata imagedata = imageobj.getImageData();
				Kpxvidstate	kpxvidstate = new Kpxvidstate();
				// Reads the current video state, which supplies the readout arg passed to
				// getColorAverages.
				pxlib.getState
					( 0, 31232 + imageobj.getDefineState(), kpxvidstate );
				jpxbuffpx = new Jpximage( 8 );
				if ( imagedata.pixies > 1 )
					pxlib.initPximage
						( imageobj.getUnitBit(), jpxbuffpx, 0x21, 0,
							31232 + imageobj.getDefineState(),
							imagevorker.getCurrentBuffer() + 1, 0
						);
				else
					pxlib.initPximage
						( imageobj.getUnitBit(), jpxbuffpx, 0x01, 0,
							31232 + imageobj.getDefineState(),
							imagevorker.getCurrentBuffer() + 1, 0
						);
				// Clearing bit 0 rounds each window edge down to an even coordinate, so decimating
				// by 2 lines up with the 2×2 color cells.
				jpxbuffpx.wind.nwx = selectwind0.nwx & ~1;
				jpxbuffpx.wind.sex = selectwind0.sex & ~1;
				jpxbuffpx.wind.nwy = selectwind0.nwy & ~1;
				jpxbuffpx.wind.sey = selectwind0.sey & ~1;
				jpxbuffpx.xwind( jpxbuffpx.wind, 's' );
				// Each of the four color phases needs at least one pixel, so the window must be at
				// least 2 pixels in both directions.
				if ( jpxbuffpx.wind.xdim() < 2 || jpxbuffpx.wind.ydim() < 2 )
				{	ErrLog.postErrorECS( 0, this, PIXCIDXXWhiteBalance2Panel.mesgWhiteAOISmall );
					return;
				}

				/* GET CAMERA LIMITS AND ATOMS */
				AdimecClass1State camstatemin = camctrl.getMinState( camstate );
				AdimecClass1State camstatemax = camctrl.getMaxState( camstate );
				AdimecClass1State camstateatom = camctrl.getAtomState( camstate );
				jpxdecpx = new Jpximage();	/* RESERVE FOR DECIMATION */

				/* START FROM THE MINIMUM GAIN */
				camstate.rgbGain[2]
					= camstate.rgbGain[1]
					= camstate.rgbGain[0]
					= camstatemin.rgbGain[0];
				// The first snap uses the lowest gain, so the brightness check rejects an image
				// that is already too bright before any search step.
				camctrl.setState( camstate );
				if ( snap( abortfunc, imagevorker, true, kpxvidstate ) == false )	return;/*quit*/
				double[] ave = getColorAverages
					( jpxbuffpx, jpxdecpx, kpxvidstate.vidimage.bp.arg[1] );
				adjustBlackValues( ave, kpxvidstate.vidimage );
				if ( !PIXCIDXXWhiteBalance2Panel.checkIntensity
					( this,
						getColorAveragesRGB( ave ),
						(1 << imagedata.i_bitsused) - 1, 0, 90
					)
				)
					return;/*quit*/
				// The target is computed once from the minimum-gain averages in red, green, blue
				// order, the same order getColorAveragesRGB uses.
				double brightTarget = PIXCIDXXWhiteBalance2Panel.brightTargetValue
					( 62,
						ave[1], (ave[0]+ave[3])/2.0, ave[2],
						(1 << imagedata.i_bitsused) - 1
				);
				// Each channel keeps its own bisection interval, starting from the camera's full
				// gain range.
				double[]
					minvalue = camstatemin.rgbGain.clone(),
					maxvalue = camstatemax.rgbGain.clone();

				/* MEASURE COLORS AND STEP TOWARD THE TARGET VALUE */
				trials:
				for ( int trial = 0;
					abortfunc == null
					||	abortfunc.abortfunc
							( trial, (int) Math.ceil
								( MathX.log2( camstatemax.rgbGain[0]-camstatemin.rgbGain[0] )
								)
							) == 0;
					++ trial
				)
				{	for ( int	rgbxlt = 0, same = 0; rgbxlt < 3; ++rgbxlt )
					{	camstate.rgbGain[rgbxlt]
							= (maxvalue[rgbxlt] + minvalue[rgbxlt])/2.0;
						// The midpoint is applied before this test, so stopping leaves each gain
						// at its last midpoint. same counts channels whose interval is within a
						// quarter step, and the search ends once all three are.
						if ( maxvalue[rgbxlt] - minvalue[rgbxlt]
								<= camstateatom.rgbGain[rgbxlt]/4
							&& ++same == 3
						)	break trials;
					}
					camctrl.setCameraState( camstate );
					if ( snap( abortfunc, imagevorker, true, kpxvidstate ) == false )	return;/*quit*/
					double[] trialave = getColorAverages
						( jpxbuffpx, jpxdecpx, kpxvidstate.vidimage.bp.arg[1] );
					adjustBlackValues( trialave, kpxvidstate.vidimage );
					if ( !PIXCIDXXWhiteBalance2Panel.checkIntensity
						( this,
							getColorAveragesRGB( ave ),
							(1 << imagedata.i_bitsused) - 1, 0, 90
						)
					)
						return;/*quit*/
					double[] aveRGB = getColorAveragesRGB( trialave );
					// Bisection step: a channel below the target raises its lower bound to the
					// current gain, otherwise its upper bound drops. Example: range 1 to 4, gain
					// 2.5, too dark, new range 2.5 to 4.
					for ( int rgbxlt = 0; rgbxlt < 3; ++rgbxlt )
						if ( aveRGB[rgbxlt] < brightTarget )
							minvalue[rgbxlt] = camstate.rgbGain[rgbxlt];
						else
							maxvalue[rgbxlt] = camstate.rgbGain[rgbxlt];
				}

				/* STOP THE CAMERA WHERE IT ENDED; QUIT */
				camctrl.setCameraState( camstate );
				// The final snap passes false where the earlier snaps passed true.
				snap( abortfunc, imagevorker, false, kpxvidstate );

			} catch ( JpxerrnoException e )
			{	ErrLog.post( (Component) this, (Exception) e );
			} finally
			{	if ( jpxbuffpx != null )	jpxbuffpx.destruct();
				if ( jpxdecpx != null )	jpxdecpx.destruct();
				imageobj.endAccess(jpxready);
			}
		}

									/* STEP CAMERA OFFSET TO BALANCE BLACK LEVELS */
		protected void
		cameraBlackCalibrate
		( VideoImageObj imageobj,
			Jpxabort abortfunc,
			Jpxywindow selectwind0,
			CameraControlPanel thecamctrl
		)
		{	if ( !(thecamctrl instanceof AdimecA2000Control) )	return;
			// Same channel check and message as white calibration.
			if ( !outer.pan_camctrl.isChannelOpenOrOffline() )
			{	ErrLog.postError
				( (Component) this,
					Frase.format
					( PIXCIDXXWhiteBalance2Panel.mesgCameraWhite232,
						new
							Frase(PIXCIDXXAdimec1000MParms
								.keeper.rs232parm[outer.getUnitID()].guiName()
							)
					)
				);
				return;
			}
			AdimecA2000Control 	camctrl = (AdimecA2000Control) thecamctrl;
			Adimec1000MState camstate = camctrl.getState();
			Jpximage jpxbuffpx = null, jpxdecpx = null;
			Object jpxready = null;
			try
			{
				jpxready = imageobj.startAccess();

				/* ABORT CHECK; RESULT NOT USED */
				if ( abortfunc != null
					&& abortfunc.abortfunc( 0, 0 ) != 0 ) {}

				/* GET BUFF AND FORMAT IMAGE DATA */
				Jpximagedata imagedata = imageobj.getImageData();
				Kpxvidstate	kpxvidstate = new Kpxvidstate();
				pxlib.getState
					( 0, 31232 + imageobj.getDefineState(), kpxvidstate );
				jpxbuffpx = new Jpximage( 8 );
				if ( imagedata.pixies > 1 )
					pxlib.initPximage
						( imageobj.getUnitBit(), jpxbuffpx, 0x21, 0, 31232
							+ imageobj.getDefineState(),
							imagevorker.getCurrentBuffer() + 1, 0
						);
				else
					pxlib.initPximage
						( imageobj.getUnitBit(), jpxbuffpx, 0x01, 0, 31232
							+ imageobj.getDefineState(),
							imagevorker.getCurrentBuffer() + 1, 0
						);
				jpxbuffpx.wind.nwx = selectwind0.nwx & ~1;
				jpxbuffpx.wind.sex = selectwind0.sex & ~1;
				jpxbuffpx.wind.nwy = selectwind0.nwy & ~1;
				jpxbuffpx.wind.sey = selectwind0.sey & ~1;
				jpxbuffpx.xwind( jpxbuffpx.wind, 's' );
				if ( jpxbuffpx.wind.xdim() < 2 || jpxbuffpx.wind.ydim() < 2 )
				{	ErrLog.postErrorECS( 0, this, PIXCIDXXWhiteBalance2Panel.mesgBlackAOISmall );
					return;
				}

				/* GET CAMERA LIMITS AND ATOMS */
				AdimecClass1State camstatemin = camctrl.getMinState( camstate );
				AdimecClass1State camstatemax = camctrl.getMaxState( camstate );
				AdimecClass1State camstateatom = camctrl.getAtomState( camstate );
				jpxdecpx = new Jpximage();	/* RESERVE FOR DECIMATION */

				/* BISECT THE OFFSET RANGE */
				int	minoffset = camstatemin.outputOffset;
				int	maxoffset = camstatemax.outputOffset;
				int trial;
				// Bisection continues while the interval is wider than two offset steps. The abort
				// function is given 20 plus ilog2b of the full range as the expected trial count.
				for ( trial = 0;
					maxoffset - minoffset > camstateatom.outputOffset*2
					&& (	abortfunc == null
						||	abortfunc.abortfunc
								( trial
								, 20
									+ MathX.ilog2b
									( camstatemax.outputOffset
										-camstatemin.outputOffset
									)
								)
							== 0
					);
					++trial
				)
				{	camstate.outputOffset
						= (minoffset + maxoffset)/2;
					camctrl.setCameraState( camstate );
					if ( snap( abortfunc, imagevorker, true, kpxvidstate ) == false )	return;/*quit*/
					double[] ave = getColorAverages
						( jpxbuffpx, jpxdecpx, kpxvidstate.vidimage.bp.arg[1] );
					// Averages under 2 in all four phases count as black and raise the lower
					// bound, so the search finds the highest offset that still gives black.
					if ( ave[0] < 2 && ave[1] < 2 && ave[2] < 2 && ave[3] < 2 )
						minoffset = camstate.outputOffset;
					else
						maxoffset = camstate.outputOffset;
				}
				/* STEP DOWN UNTIL BLACK */
				for (; camstate.outputOffset != camstatemin.outputOffset;
					++trial
				)
				{
					if ( abortfunc != null
							&& abortfunc.abortfunc
								( trial,
									20
									+ MathX.ilog2b
									( camstatemax.outputOffset
									-camstatemin.outputOffset
									)
								)
							!= 0
					) break;
					// Steps down one unit and snaps again until all four phase averages fall below
					// 0.1.
					camstate.outputOffset--;
					camctrl.setCameraState( camstate );
					if ( snap( abortfunc, imagevorker, true, kpxvidstate ) == false )	return;/*quit*/
					double[] ave = getColorAverages
						( jpxbuffpx, jpxdecpx, kpxvidstate.vidimage.bp.arg[1] );
					if ( ave[0] < .1 && ave[1] < .1 && ave[2] < .1 && ave[3] < .1 )
						break;
				}

				/* STOP THE CAMERA WHERE IT ENDED  QUIT */
				camctrl.setCameraState( camstate );

			} catch ( JpxerrnoException e )
			{	ErrLog.post( (Component) this, (Exception) e );
			} finally
			{	if ( jpxbuffpx != null )	jpxbuffpx.destruct();
				if ( jpxdecpx != null )	jpxdecpx.destruct();
				imageobj.endAccess( jpxready );
			}
		}

									/* CAMERA COLOR AVERAGES */
		private double[]
	 	getColorAverages( Jpximage jpx_buffpx, Jpximage jpx_decpx, int mode )
			throws JpxerrnoException
		{
			// Holds one mean per 2×2 phase: ave[0] and ave[3] are treated as green, ave[1] as red
			// and ave[2] as blue by the RGB and black-level helpers.
			double[]	ave = { 0, 0, 0, 0 };
			for ( int pattern=0; pattern < 4; ++pattern )
			{	double[] mass = {0}, ctrx = {0}, ctry = {0};
				// Takes every second pixel in both directions. The x phase is pattern bit 0
				// flipped and XORed with mode bit 0; the y phase is pattern bit 1 XORed with mode
				// bit 1. Example: mode 0 and pattern 0 give x phase 1 and y phase 0.
				jpx_decpx.pximage_decimate
					( jpx_buffpx, 0, 2, 2, (pattern&1)^1^mode&1, ((pattern&2)>>1)^((mode&2)>>1) );
				Jpxipl.pxip8_masscenter( null, jpx_decpx, mass, ctrx, ctry );
				// Dividing total mass by the decimated window's area gives the mean pixel value of
				// that phase.
				ave[pattern] = mass[0]/(jpx_decpx.wind.xdim()*jpx_decpx.wind.ydim());
			}
			return ave;
		}

									/* CAMERA COLOR IN RGB */
		private double[]
		getColorAveragesRGB( double[] ave )
		{
			// Red is phase 1, green is the mean of phases 0 and 3, and blue is phase 2.
			return
			new double[]
			{ ave[1], (ave[0]+ave[3])/2.0, ave[2] };
		}

									/* SUBTRACT THE BLACK OFFSET FROM PIXELS */
		private void
		adjustBlackValues( double[] ave, Kpxvidimage kpxvidimage )
		{
			// Channel indices 1, 0, 2, 1 match the phase order above, so each average has its own
			// color's black level subtracted.
			Jpximagedata imagedata = imageobj.getImageData();
			ave[0] = PIXCIDXXWhiteBalance2Panel.adjustBlackValue( ave[0], kpxvidimage, 1, IntX.mask( imagedata.i_bitsused ) );
			ave[1] = PIXCIDXXWhiteBalance2Panel.adjustBlackValue( ave[1], kpxvidimage, 0, IntX.mask( imagedata.i_bitsused ) );
			ave[2] = PIXCIDXXWhiteBalance2Panel.adjustBlackValue( ave[2], kpxvidimage, 2, IntX.mask( imagedata.i_bitsused ) );
			ave[3] = PIXCIDXXWhiteBalance2Panel.adjustBlackValue( ave[3], kpxvidimage, 1, IntX.mask( imagedata.i_bitsused ) );
		}
	}

}
