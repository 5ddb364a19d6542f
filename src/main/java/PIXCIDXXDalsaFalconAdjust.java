import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

/**
 * Display a camera adjustment panel.
 */

class PIXCIDXXDalsaFalconAdjust
				extends
					XCAPCaptureAdjustPanel
				implements
					MuiInputee
{

	// Serialization keeper to store camera settings.
	final PIXCIDXXDalsaFalconParms keeper =
																PIXCIDXXDalsaFalconParms.keeper;

	// Camera model number.
	int model;

	// Submodel identification.
	int submodel;

	// Adjustable camera state.
	PIXCIDXXDalsaFalconState adjstate = null;

	// Panel for direct camera control.
	DalsaFalconControl pan_camctrl;

	/** Image Capture parameters */

	// Exposure mode.
	MuiListInput lst_exposuremode;

	MuiNumInput ni_framerate;

	MuiNumInput ni_exposure;

	// Trigger Input.
	MuiListInput lst_triginput;

	// Trigger mode.
	MuiDoxInput dox_trigmode;

	// Camera panel menubar cards.
	MuiCard card;

	MuiCard card0;

	/** Button bar */
	MuiStdBtn btn_std;

	MuiDialog dlg_tip;

	Frase mesgTip;

	MuiBoxN box_trig;

		public PIXCIDXXDalsaFalconAdjust(
			MuiFrame muiframe,
			Kpxlib pxlib,
			VideoImageObj vidobj,
			ImageVorkerVideo ivv,
			int options,
			int model,
			int submodel,
			String title )
	{
		super(
					muiframe,
					pxlib,
					vidobj,
					ivv,
					true,
					options );
		this.submodel = submodel;
		this.model = model;

		/** State to remember */

		// initialize camera state
		if ( ( options & 0x1 ) != 0
			|| keeper.camstate[getUnitID()] == null )
			keeper.camstate[getUnitID()] =
				new DalsaFalconState();

		// initialize adjustable state
		if ( ( options & 0x1 ) != 0
			|| keeper.adjstate[getUnitID()] == null )
			captadjparms = adjstate = new PIXCIDXXDalsaFalconState();
		else
			captadjparms =
				adjstate =
					(PIXCIDXXDalsaFalconState)keeper.adjstate[getUnitID()]
						.clone();

		// Enable the RS-232 control panel if we think that the camera is
		// present.
		if ( ( options & 0x4 ) != 0
			|| keeper.camlinkparm[getUnitID()] == null )
			keeper.camlinkparm[getUnitID()] =
				new KxclibCamLinkSerialControlParms( vidobj != null );
		else if ( vidobj != null
			&& keeper.camstate[getUnitID()].ctrlmode != CameraState.OFFLINE )
			keeper.camlinkparm[getUnitID()].open = 1;

		// Clone the value of the static instance.
		camstate = (DalsaFalconState)keeper.camstate[getUnitID()].clone();

		MoiFrases frobs = new MoiFrases( this.getClass() );

		this.mesgTip =
			frobs
				.ftext( "The camera manufacturer has not yet specified allowable or suggested limits for the Controlled Frame Rate.  Image quality will be affected if the Controlled Frame Rate is too large.  Reduce the Controlled Frame Rate as needed for acceptable image quality." );

		/** Create GUIs Prior to initModel */

		// Create a panel for direct control of the camera.
		camctrl =
			pan_camctrl =
				new DalsaFalconControl(
						this,
						(DalsaFalconState)camstate,
						vidobj == null ? nullPxlibCameraLinkSerialControlParms()
								: keeper.camlinkparm[getUnitID()],
						title,
						cameraName( submodel ),
						vidobj == null ? nullPxlibCameraLinkSerialControl()
								: new KxclibCamLinkSerialControl(
										pxlib, this.getUnitID() ),
						( options & 0x40 ) != 0 ? CameraControlPanel.NOSHOWANDTELL : 0 );

		// Set up the trigger widgets.

		lst_exposuremode =
			new MuiListInput(
					this,
					new RefIntVar(
							((DalsaFalconState)camstate).exposuremode ),
					frobs,
					"Camera Exposure Mode",
					MuiStyle.intWidth, true, 32 );
		lst_exposuremode.addItem(
				frobs,
				"Prog. Rate, Prog. Exp.",
				IntX.CC( 'p', 'p' ) );
		lst_exposuremode.addItem(
				frobs,
				"Smart Ext. Rate & Exp.",
				IntX.CC( 'x', 's' ) );
		lst_exposuremode.addItem(
				frobs,
				"Ext. Sync, Prog. Exp.",
				IntX.CC( 'x', 'p' ) );
		lst_exposuremode.fixVar();
		lst_exposuremode
			.setTip(
					frobs,
					"Camera's operating mode; a duplicate of the Exposure Mode control for convenience. See the Dalsa camera's manual for more information." );

		lst_triginput =
			new MuiListInput(
				this,
				new RefIntVar( adjstate.triginput ),
				frobs,
				"Trigger Input",
				MuiStyle.intWidth, true, 32 );
		lst_triginput.addItem( frobs, "None", 'n' );
		lst_triginput.addItem( frobs, "Rising Edge", 0x2b );
		lst_triginput.addItem( frobs, "Falling Edge", 0x2d );
		lst_triginput.addItem( frobs, "Snap Button", "Button", 0x62 );
		lst_triginput.fixVar();

		lst_triginput.setTip(
				frobs,
				"In camera modes where initiation of each line exposure is controlled externally (to the camera), how each single exposure is to be initiated: periodically by the frame grabber, by the rising edge of an H Valid signal, or the falling edge of an H Valid signal." );

		dox_trigmode =
			new MuiDoxInput(
				this,
				new RefIntVar( adjstate.trigmode ),
				-1, true, 131072 );
		dox_trigmode.addItem( frobs, "Single Shot", 's', true );
		dox_trigmode.addItem( frobs, "Continuous", 'c', true );
		dox_trigmode.fixVar();

		dox_trigmode
			.setTip(
					frobs,
					"In camera modes where initiation of each exposure is controlled externally (to the camera), whether the frame grabber is to continuously generate periodic exposure pulses." );

		ni_framerate =
			new MuiNumInput(
					this,
					frobs,
					"Controlled Frame Rate", null,
					new RefDblVar( adjstate.framerate ),
					new MoiConstraintDblFreq(
							0.003, 58000.0 ),
					new MoiStrDblFreq(
							'f', 3, MuiStyle.intWidth,
							786438,
							262144, 262144 ),
					new MoiIncDecDbl( 1.0, 1.0, 5, 4 ),
					MuiStyle.intWidth, -1069481952 );

		ni_framerate
			.setTip(
					frobs,
					"In camera modes where the initiation of each exposure is controlled externally (to the camera) and where the frame grabber is generating periodic exposure pulses, the period, or rate, of the exposure pulses." );

		ni_exposure =
			new MuiNumInput(
					this,
					frobs,
					"Controlled Exposure", null,
					new RefDblVar( adjstate.exposure ),
					new MoiConstraintDblTime(
							0.064,
							4 * Math.pow( 2, 7 )
									* Math.pow( 2, 16 ) / 62.5 ),
					new MoiStrDblTime(
							'f', 3, MuiStyle.intWidth,
							15,
							1, 1 ),
					new MoiIncDecDbl( 10.0 ),
					MuiStyle.intWidth, -1069481952 );

		ni_exposure
			.setTip(
					frobs,
					"In camera modes where the duration of each exposure is controlled externally (to the camera) and by the frame grabber, the duration of the exposure pulses." );

		// Button that shows the frame rate advisory.
		btn_std =
			new MuiStdBtn( this, 134217728, 64 );

		// Must run after ni_exposure and ni_framerate exist, since it replaces their constraints,
		// and before getMuiInput reads them into adjstate.
		initModelAndWidgets();

		// Loads the initial widget values into adjstate before widgets are enabled.
		getMuiInput( null );
		setMuiDisable( camstate );

		this.box_trig =
			new MuiBoxN(
					frobs,
					"Trigger",
					new GridBagLayout(), 3407872 );
		AwtX.gridBagAdd( box_trig,
				0, -1, 2, 2, GridBagConstraints.EAST, lst_exposuremode );
		AwtX.gridBagAdd( box_trig,
				1, -1, 1, 1, GridBagConstraints.EAST, ni_framerate );
		AwtX.gridBagAdd( box_trig,
			1, -1, 1, 1,
				GridBagConstraints.EAST, ni_exposure );
		AwtX.gridBagAdd( box_trig,
				1, -1, 1, 1,
				GridBagConstraints.EAST, lst_triginput );
		AwtX.gridBagAdd( box_trig,
				0, -1, 2, 1,
				GridBagConstraints.EAST, dox_trigmode, MuiStyle
						.getScaledVerticalInsets( 50 ) );
		AwtX.gridBagAdd( box_trig,
				0, 2, 1, 1, GridBagConstraints.SOUTHWEST, btn_std );

		{
			MuiBoxN boxRes =
				new MuiBoxN(
						frobs, "Resolution",
						new GridBagLayout(), 3407872 );
			AwtX.gridBagAdd( boxRes,
					0, -1, 1, 1,
					GridBagConstraints.EAST,
					GridBagConstraints.HORIZONTAL, btn_aoiall, MuiStyle
							.getScaledVerticalInsets() );
			AwtX.gridBagAdd( boxRes,
					0, -1, 1, 1,
					GridBagConstraints.EAST,
					GridBagConstraints.HORIZONTAL, btn_aoisub );
			card0 = new MuiCard( 393216 );
			card0.addCard( frobs, "Buf", "Capt Buf", box_bufs );
			card0.addCard( frobs, "Res", "Capt Res", boxRes );
			card0.addCard( frobs, "Trig", "Capt Trig", box_trig );
		}

		card =
			new MuiCard( 1310720 );

		card.addCard( frobs, "Capt",
			new MuiBox1(
					frobs,
					"Capture",
					new MuiBorderPanel( null,
							null, card0, null, box_live ) ) );
		card.addCard( frobs, "Preset", pan_saved );

		swingSetLayout( new BorderLayout() );
		swingAdd( BorderLayout.CENTER,
				new MuiBox1(
						title,
						pan_camctrl ) );
		swingAdd(
				BorderLayout.WEST,
				new MuiBox1(
						vidobj == null ? pxlib.getBoardName()
								: pxlib
										.modelName(
												pxlib
														.getConfModel( vidobj
																.getUnitID() ),
												true ),
						card ) );

		pack();
		setDefaultLocation(); // put on a default location.
		setVisible( true );

		// With bit 0x40 no hooks are installed here; a later call to the overriding setHooks shows
		// the camera panel first. Otherwise super.setHooks runs directly, bypassing that override.
		if ( ( options & 0x40 ) != 0 )
			;
		else
			super.setHooks();
	}

	protected void setHooks()
	{
		if ( ( this._options & 0x40 ) != 0
			&& pan_camctrl instanceof DalsaFalconControl )
			pan_camctrl.showAndTell(); // show the camera panel
		super.setHooks();
	}

	/**
	 * Clean up things.
	 */

	public void dispose()
	{
		if ( pan_camctrl != null )
		{
			// Save the static instance of camera state.
			try
			{
				// A control returning some other state type leaves the kept camera state
				// unchanged.
				keeper.camstate[getUnitID()] =
					(DalsaFalconState)pan_camctrl.getCameraState();
			}
			catch ( ClassCastException e )
			{
				;
			}

			// Save the static instance of the camera remote control parameters.
			if ( pan_camctrl
				.getRS232Parms()
				.getClass()
				.getName()
				.equals(
					keeper.camlinkparm[getUnitID()]
						.getClass()
						.getName() ) )
				keeper.camlinkparm[getUnitID()] =
					(KxclibCamLinkSerialControlParms)pan_camctrl
						.getRS232Parms();

			// Save the static instance of parameters that are adjustable.
			keeper.adjstate[getUnitID()] =
				(PIXCIDXXDalsaFalconState)adjstate.clone();
		}
		if ( pan_camctrl != null )
			pan_camctrl.dispose();

		super.dispose();
	}

	/**
	 * Return the kind of adjustment panel for this capture subclass.
	 */

	public static int getAdjustPanelType()
	{
		return TYPECAMERACUSTOM;
	}

	/**
	 * Save values of external synchronization widgets.
	 */

	protected void snapExsyncParameters(
		RefString ret,
		Object args[] )
	{
		snapParameters(
				ret, args, box_trig, lst_exposuremode );
	}

	/**
	 * Update the stored camera state from the MUI input field values.
	 */

	void getMuiInput( Object src )
	{
		adjstate.trigmode = dox_trigmode.getTheVar().get();

		adjstate.framerate = ((RefDbl)ni_framerate.getTheVar()).get();

		adjstate.exposure = ((RefDbl)ni_exposure.getTheVar()).get();

		adjstate.triginput = lst_triginput.getTheVar().get();

		super.getMuiInput( src );
	}

	/**
	 * Update the MUI input field values from the stored camera state.
	 */

	void setMuiInput()
	{
		dox_trigmode.updateVar( adjstate.trigmode );

		lst_exposuremode.updateVar(((DalsaFalconState)camstate).exposuremode );

		ni_framerate.updateVar( adjstate.framerate );

		ni_exposure.updateVar( adjstate.exposure );

		lst_triginput.updateVar( adjstate.triginput );

		super.setMuiInput();
	}

	/**
	 * Enable or disable the widgets according to the camera state.
	 * 
	 * @param jpxvidstate
	 *          Video format for the camera
	 */

	void setMuiDisable(
		CameraState cs,
		Kpxvidstate jpxvidstate )
	{
		DalsaFalconState camstate = (DalsaFalconState)cs;

		boolean enablechan =
			pan_camctrl.isChannelOpenOrOffline();

		lst_exposuremode.setActive( enablechan, 0 );

		// Prior active states are kept so the trigger card is brought forward only when a widget
		// turns active, not on every call.
		boolean dval = dox_trigmode.getActive();
		boolean lval = lst_triginput.getActive();
		boolean rval = ni_framerate.getActive();
		boolean eval = ni_exposure.getActive();

		dox_trigmode
			.setActive(
					(enablechan
						? camstate.exposuremode != IntX
							.CC( 'p', 'p' )
						: false), 0 );

		// The frame rate applies only when the grabber sets the period: no trigger input and not
		// the 'pp' mode.
		ni_framerate
			.setActive(
					(enablechan
						? adjstate.triginput == 'n'
							&& camstate.exposuremode != IntX
								.CC( 'p', 'p' )
						: false), 0 );

		ni_exposure
			.setActive(
					(enablechan ? camstate.exposuremode == IntX
							.CC( 'x', 's' )
							: false), 0 );

		lst_triginput
			.setActive(
					(enablechan
						? camstate.exposuremode != IntX
							.CC( 'p', 'p' )
						: false), 0 );

		/** Show the trigger card when a trigger widget becomes active. */

		if ( ( !dval && dox_trigmode.getActive() )
			|| ( !lval && lst_triginput.getActive() )
			|| ( !rval && ni_framerate.getActive() )
			|| ( !eval && ni_exposure.getActive() ) ) try
		{
			if ( card != null && card0 != null )
			{
				card.setCard( "Capt" );

				card0.setCard( "Trig" );
			}
		}
		catch ( IllegalArgumentException e )
		{
		} // not visible card

		super.setMuiDisable( cs, jpxvidstate );
	}

	/**
	 * Initialize the camera model.
	 */

	private void initModelAndWidgets()
	{
		DalsaFalconState camstate = (DalsaFalconState)this.camstate;

		switch ( submodel )
		{
		case 384:

			adjstate.camclock = camstate.output * 1e6;

			// Exposure limits run from one clock count at princ 0 to 2^16 counts at princ 7, in
			// microseconds; output 40 gives 25.6 to about 2.1e8. output must be nonzero.
			ni_exposure
				.setConstraintsAndFix( new MoiConstraintDblTime(
						1024
							/ camstate.output,
						Math.pow( 2, 16 ) * Math.pow( 2, 7 )
							* 256 * 4
							/ camstate.output ) );

			ni_framerate
				.setConstraintsAndFix( new MoiConstraintDblFreq(
						1e-3, 9e3 ) );

			adjstate.trt = 0;

			break;

		// Only submodel 384 is handled; any other makes the constructor throw
		// IllegalArgumentException.
		default:
			throw new IllegalArgumentException();
		}
	}

	/**
	 * Set constraints on state data and its GUI elements.
	 * 
	 * @param jpxvidstate
	 *          Video format, or null.
	 */

	void setMuiConstraints(
		CameraState cs,
		Kpxvidstate jpxvidstate )
	{
		DalsaFalconState camstate = (DalsaFalconState)cs;

		super.setMuiConstraints( cs, jpxvidstate );
	}

	/**
	 * Smart conversion from video format to recorded camera state.
	 * 
	 * @param jpxvidstate
	 *          Video format to restore
	 */

	void formatToCameraAndWidgets(
		CameraState cs,
		Kpxvidstate jpxvidstate )
	{
		DalsaFalconState camstate = (DalsaFalconState)cs;

		camstate.aoiHeight =
			jpxvidstate.vidformat.yviddim[1]
				* ( camstate.binning & 0xf );
		camstate.aoiWidth =
			jpxvidstate.vidformat.xviddim[1]
				* ( camstate.binning >> 8 );

		// Keeps the high byte of bits and replaces the low byte with the format's pixel depth.
		camstate.bits =
			( camstate.bits & 0xff00 )
				| ( jpxvidstate
					.vidformat
					.dat.pixbits[0][0][1] );

		// binning is rebuilt only when both pixel aspect fractions have denominator 1, as
		// horizontal << 8 | vertical.
		if ( jpxvidstate.vidformat.pixelwidth[1] == 1
			&& jpxvidstate.vidformat.pixelheight[1] == 1 )
			camstate.binning =
				jpxvidstate.vidformat.pixelwidth[0] << 8
					| ( jpxvidstate.vidformat.pixelheight[0] & 0xff );

		// Inverse of ratecalc: counts times the clock unit times 2^princ give seconds. Example:
		// exsync 391 at a 25.6 µs unit and princ 0 gives 0.0100096 s, stored as 10009.6 µs; prin
		// 3516 adds 0.0900096 s, so with trt 0 the rate is about 9.99.
		double clk = 1024 / adjstate.camclock;
		int exsync = ( jpxvidstate.xcdxxformat.exsync & 0xffff );
		int prin = ( jpxvidstate.xcdxxformat.prin & 0xffff );
		int princ =
			( jpxvidstate.xcdxxformat.PRINC & 0x380 ) >> 7;

		double exph = exsync * clk * Math.pow( 2, princ );
		double prnt = prin * clk * Math.pow( 2, princ );

		adjstate.exposure = exph * 1e6;
		adjstate.framerate =
			1 / ( exph + prnt + adjstate.trt );

		/** Programmed rate and exposure are taken from the camera. */

		if ( camstate.exposuremode == IntX.CC( 'p', 'p' ) )
		{
			adjstate.exposure = camstate.exposure * 1e3;
			adjstate.framerate = camstate.syncfreq;
			adjstate.triginput = 'n';
		}

		framemode( jpxvidstate );

		/** Derive trigger settings from the format. */

		switch (
			jpxvidstate.xcdxxformat.PRINC
				& 0x13 )
		{
		case 0x00:
		case 0x10:
			adjstate.triginput = 'b';
			adjstate.trigmode = 's';
			break;

		case 0x01:
		case 0x03:
			adjstate.triginput = 0x2b;
			adjstate.trigmode = 's';
			break;

		case 0x02:
		case 0x12:
			adjstate.triginput = 'n';
			adjstate.trigmode = 'c';
			break;

		case 0x11:
		case 0x13:
			adjstate.triginput = 0x2d;
			adjstate.trigmode = 's';
			break;
		}

		super.formatToCameraAndWidgets(
				cs, jpxvidstate );
	}

	/**
	 * Smart conversion from camera state to recorded video format.
	 * 
	 * @param jpxvidstate
	 *          Video format to recompute
	 */

	void cameraToFormatAndWidgets(
		CameraState cs,
		Kpxvidstate jpxvidstate )
	{
		DalsaFalconState camstate = (DalsaFalconState)cs;

		adjstate.camclock = camstate.output * 1e6;

		jpxvidstate.xcdxxformat.PRINC &= ~0xc;

		// binning holds vertical binning in its low nibble and horizontal binning in bits 8 to 11;
		// 0x0202 with a 1400 x 1000 AOI gives 700 x 500. A zero field makes these integer
		// divisions throw ArithmeticException.
		jpxvidstate.vidformat.yviddim[1] =
			camstate.aoiHeight
				/ ( ( camstate.binning & 0xf ) >> 0 );
		jpxvidstate.vidformat.xviddim[1] =
			camstate.aoiWidth
				/ ( ( camstate.binning & 0xf00 ) >> 8 );
		jpxvidstate.vidformat.pixelwidth[0] =
			jpxvidstate.vidformat.pixelheight[0] = 1;
		jpxvidstate.vidformat.pixelwidth[1] =
			jpxvidstate.vidformat.pixelheight[1] = 1;

		jpxvidstate.vidformat.pixelheight[0] =
			( camstate.binning & 0xf ) >> 0;

		jpxvidstate.vidformat.pixelwidth[0] =
			( camstate.binning & 0xf00 ) >> 8;

		jpxvidstate.vidformat.dat.pixbits[0][0][0] =
			camstate.bits & 0xf;
		jpxvidstate.vidformat.dat.pixbits[0][0][1] =
			camstate.bits & 0xf;
		// Only depths 8 and 10 set pixmems and the dimension granularity; any other depth leaves
		// them as they were.
		switch ( camstate.bits & 0xf )
		{
		case 8:
			jpxvidstate.vidformat.dat.pixmems[0] =
				1;
			jpxvidstate.vidformat.xviddim[3] =
				4;
			jpxvidstate.vidformat.xdatdim[3] =
				4;
			break;
		case 10:
			jpxvidstate.vidformat.dat.pixmems[0] =
				4101;
			jpxvidstate.vidformat.xviddim[3] =
				4;
			jpxvidstate.vidformat.xdatdim[3] =
				4;
			break;
		}

		/** Calculate trigger parameters. */

		if ( camstate.exposuremode != IntX.CC( 'p', 'p' ) )
			ratecalc( camstate, jpxvidstate );
		else
		{
			// In the 'pp' mode the grabber trigger bits are cleared and both counts are set to the
			// minimum of 1.
			adjstate.trigmode = 's';
			adjstate.triginput = 'n';
			jpxvidstate.xcdxxformat.PRINC &= ~0x01;
			jpxvidstate.xcdxxformat.PRINC &= ~0x02;
			jpxvidstate.xcdxxformat.exsync = 1;
			jpxvidstate.xcdxxformat.prin = 1;
		}

		jpxvidstate.xcdxxformat.PRINC &=
			~0x40;

		framemode( jpxvidstate );

		super.cameraToFormatAndWidgets(
				cs, jpxvidstate );
	}

	/**
	 * Only modify the video format according to change in the current set of
	 * widgets.
	 * 
	 * @param changewidget
	 *          = mui, if only interested in changes from before GUI action. = null
	 *          or camcntl, if only interested in changes from before communication
	 *          with camera. = anything, otherwise.
	 * @param jpxvidstate
	 *          Video format state to modify.
	 */

	void widgetsToCameraAndFormat(
		CameraState cs,
		Kpxvidstate jpxvidstate,
		Object changewidget )
	{
		DalsaFalconState camstate = (DalsaFalconState)cs;

		// PRINC and EXSYNC are rebuilt from zero on every change, so no bit from an earlier call
		// survives.
		jpxvidstate.xcdxxformat.PRINC = 0x0;

		jpxvidstate.xcdxxformat.EXSYNC = 0x0;

		// Interlock: choosing a trigger input forces single shot, and choosing continuous forces
		// no trigger input; both are skipped when pxlib is null.
		if ( changewidget == lst_triginput )
			if ( pxlib != null
				&& adjstate.triginput != 'n' )
				adjstate.trigmode = 's';

		if ( changewidget == dox_trigmode )
			if ( pxlib != null
				&& adjstate.trigmode == 'c' )
				adjstate.triginput = 'n';

		if ( adjstate.trigmode == 'c' )
			jpxvidstate.xcdxxformat.PRINC |=
				0x02;

		if ( camstate.exposuremode != IntX.CC( 'p', 'p' ) )
		{
			// In this mode the exposure follows the camera; camstate.exposure is scaled by 1e3
			// into the microseconds adjstate uses.
			if ( camstate.exposuremode == IntX.CC( 'x', 'p' ) )
				adjstate.exposure = camstate.exposure * 1e3;

			// A rate this large makes 1 / framerate nearly 0, so ratecalc picks the shortest
			// period that fits the new exposure.
			if ( changewidget == ni_exposure )
				adjstate.framerate = 9.99e101;

			ratecalc( camstate, jpxvidstate );
		}
		else
			adjstate.triginput = 'n';

		/** Handle trigger settings from scratch. */

		switch ( adjstate.triginput )
		{
		case '+':
			jpxvidstate.xcdxxformat.PRINC |=
				0x02;
			jpxvidstate.xcdxxformat.PRINC |=
				0x01;
			jpxvidstate.xcdxxformat.PRINC &=
				~0x10;
			break;

		case '-':
			jpxvidstate.xcdxxformat.PRINC |=
				0x02;
			jpxvidstate.xcdxxformat.PRINC |=
				0x01;
			jpxvidstate.xcdxxformat.PRINC |=
				0x10;
			break;

		case 'b':
			jpxvidstate.xcdxxformat.PRINC &=
				~0x01;
			jpxvidstate.xcdxxformat.PRINC &=
				~0x02;
			break;

		case 'n':
			jpxvidstate.xcdxxformat.PRINC &=
				~0x01;
			break;
		}

		framemode( jpxvidstate );

		super.widgetsToCameraAndFormat(
				cs, jpxvidstate, changewidget );
	}

	/**
	 * Converts the exposure (microseconds) and frame rate into exsync and prin counts of one clock
	 * unit, 1024 / camclock seconds, sharing a prescale exponent princ kept in PRINC bits 7 to 9.
	 * Example: camclock 40e6 gives a 25.6 µs unit; exposure 10000 µs at rate 10 with trt 0 gives
	 * exsync 390.6 and prin 3515.6, written as 391 and 3516 with princ 0.
	 */
	private void ratecalc(
		CameraState cs,
		Kpxvidstate jpxvidstate )
	{
		DalsaFalconState camstate = (DalsaFalconState)cs;

		int princ = 0; // clock prescale exponent, 0 to 7
		double exsync = 0, prin = 0;

		jpxvidstate.xcdxxformat.prin = 0;
		jpxvidstate.xcdxxformat.exsync = 0;

		double clk = 1024 / adjstate.camclock;
		double exph = adjstate.exposure / 1e6;
		// tsht is the period left after trt; a rate too high for the exposure makes prnt 0 rather
		// than negative.
		double tsht = 1 / adjstate.framerate - adjstate.trt;
		double prnt = Math.max( 0, tsht - exph );

		// The external modes keep at least 2 µs between exposures even when the rate leaves no
		// time.
		if ( camstate.exposuremode == IntX.CC( 'x', 's' )
			|| camstate.exposuremode == IntX.CC( 'x', 'p' ) )
			prnt = Math.max( 2e-6, prnt );

		exsync = exph / clk;
		prin = prnt / clk;
		// Halves both counts together until each fits 16 bits. Example: exposure 2e6 µs at a 25.6
		// µs unit gives 78125, halved once to 39062.5 with princ 1.
		for ( princ = 0;
			princ < 7 && ( (int)exsync > 0xffff
				|| (int)prin > 0xffff );
			++princ )
		{
			exsync /= 2;
			prin /= 2;
		}
		// Once the exponent is used up, both counts are clamped to 0xffff and princ stays at 7,
		// the longest span the format can hold.
		if ( princ >= 7 )
		{
			princ = 7;
			exsync = Math.min( exsync, 0xffff );
			prin = Math.min( prin, 0xffff );
		}

		// With any trigger input other than 'n' the period count is not taken from the rate and is
		// forced to 1.
		if ( adjstate.triginput == 'n' )
			;
		else
			prin = 1;

		// Neither count may be written as 0; 1 is the smallest value.
		exsync = Math.max( 1, exsync );
		prin = Math.max( 1, prin );

		jpxvidstate.xcdxxformat.PRINC &= ~0x380;
		jpxvidstate.xcdxxformat.PRINC |=
			princ << 7;
		jpxvidstate.xcdxxformat.exsync =
			(short)IntX.round( exsync );
		jpxvidstate.xcdxxformat.prin =
			(short)IntX.round( prin );
	}

	/**
	 * Chooses fieldperiodicity from PRINC bits 0x01 and 0x02 and the trigger mode; when no branch
	 * matches, the previous value stays, and the 'pp' mode always ends at 1.
	 */
	private void framemode(
		Kpxvidstate jpxvidstate )
	{
		DalsaFalconState camstate = (DalsaFalconState)this.camstate;

		/** Set the Frame Mode. */

		if ( ( jpxvidstate.xcdxxformat.PRINC & 0x01 ) == 0x01
			&& adjstate.trigmode == 'c'
			&& camstate.exposuremode != IntX.CC( 'p', 'p' ) )
			jpxvidstate.vidformat.is.fieldperiodicity =
				8;
		else if ( ( jpxvidstate.xcdxxformat.PRINC & 0x01 ) == 0x01
			&& adjstate.trigmode == 's'
			&& camstate.exposuremode != IntX.CC( 'p', 'p' ) )
			jpxvidstate.vidformat.is.fieldperiodicity =
				2;
		else if ( ( jpxvidstate.xcdxxformat.PRINC & 0x03 ) == 0x02
			&& camstate.exposuremode != IntX.CC( 'p', 'p' ) )
			jpxvidstate.vidformat.is.fieldperiodicity =
				1;
		else if ( ( jpxvidstate.xcdxxformat.PRINC & 0x03 ) == 0x00
			&& camstate.exposuremode != IntX.CC( 'p', 'p' ) )
			jpxvidstate.vidformat.is.fieldperiodicity =
				4;

		if ( camstate.exposuremode == IntX.CC( 'p', 'p' ) )
			jpxvidstate.vidformat.is.fieldperiodicity =
				1;
	}

	/**
	 * Respond to an action.
	 * 
	 * @param source
	 *          source of the action
	 * @param action
	 *          object describing the action
	 * @param extra
	 *          additional action data
	 */

	public void muiAction(
		Object source,
		Object action,
		Object extra )
	{
		// Both the close handling and the button handling touch dlg_tip only while holding this
		// lock.
		synchronized ( this )
		{
			// A dialog window was closed; forget it.
			if ( source instanceof MuiDialog
				&& source == dlg_tip )
			{
				dlg_tip = null;
				return;
			}
		}

		if ( source.equals( btn_std )
			&& ( action instanceof Integer ) ) switch (
					( (Integer)action )
							.intValue() )
		{
		case 134217728:

			synchronized ( this )
			{
				if ( dlg_tip != null )
					dlg_tip.setVisible( true ); // re-show the old dialog
				else
				{
					// Create a new dialog window.
					Frase[] frasamesgs =
						Frase
							.roff(
									MuiStyle.largeLabelFont(),
									MuiAWT.getScreenWorkWidth() / 2, mesgTip );
					dlg_tip =
						MuiMesgDialog
							.makeMuiMesgDialog(
									MuiWindowX
										.parentMuiWindowOf( this ),
									this, false,
									new Frase( MuiWindowX
										.parentMuiWindowOf( this )
										.getTitle() ),
									MuiWindowX
										.parentMuiWindowOf( this )
										.getScriptTitle(),
									frasamesgs, MuiStyle
											.largeLabelFont() );
					// can't dispose, because someone should close it
				}
			}
			return;
		}

		if ( source == lst_exposuremode )
		{
			// The duplicate list is copied into the camera panel's own list, which then handles
			// the change; super.muiAction1 is not called for it.
			pan_camctrl.lst_exposuremode
				.updateVar( lst_exposuremode.getTheVar().get() );
			pan_camctrl.muiAction(
					pan_camctrl.lst_exposuremode, null, null );
			return;
		}

		else if ( source instanceof MuiInput )
			getMuiInput( source );

		super.muiAction1( source, action );
	}

	/** Compose the name of the specific camera under control. */

	private String cameraName( int submodel )
	{
		switch ( submodel )
		{
		case 384:
			return "1.4M100";
		}
		return "";
	}

	/**
	 * Configure the camera for the given control and video mode.
	 */

	protected void exportCameraToFormat(
		CameraState cs,
		Kpxvidstate jpxvidstate )
	{
		if ( pan_camctrl == null )
			return;
		try
		{
			// The camera upload bytes are appended after the four existing control sections.
			// Example: sections of 2, 0, 0 and 3 bytes with a 12-byte upload give a 17-byte array
			// and cntlcntadj 12.
			int cnt =
				jpxvidstate.camcntl.cntlcntreset
					+ jpxvidstate.camcntl.cntlcntxmteot
					+ jpxvidstate.camcntl.cntlcntrcveot
					+ jpxvidstate.camcntl.cntlcntinit;
			byte[] cntl1 = pan_camctrl.getUploadDataStream();
			byte[] cntl = new byte[cnt + cntl1.length];
			System.arraycopy(
					jpxvidstate.camcntl.cntldata8, 0, cntl, 0, cnt );
			System.arraycopy(
					cntl1, 0, cntl, cnt, cntl1.length );
			jpxvidstate.camcntl.cntldata8 = cntl;
			jpxvidstate.camcntl.cntlcntadj = cntl1.length;

			jpxvidstate.camcntl.cntlrcvtout =
				Math
					.max(
							jpxvidstate.camcntl.cntlrcvtout,
							pan_camctrl.getUploadDataTimeout() );
			// One more than the control's upload retries, and never below the existing count.
			jpxvidstate.camcntl.cntlretries =
				Math
					.max(
							jpxvidstate.camcntl.cntlretries,
							pan_camctrl.getUploadDataRetries() + 1 );

			SerialControlParms rs232parms =
				pan_camctrl.getRS232Parms();
			if ( rs232parms != null )
				jpxvidstate.camcntl.cntlparms[0] =
					rs232parms.baud * 10;
		}
		catch ( SerialControlException e )
		{
			ErrLog.post( this, e );
		}
	}

	/**
	 * Update the camera state with the current capture communication
	 * configuration.
	 */

	void downloadFormatToCamera(
		CameraState cs,
		Kpxcamcntl jpxcamcntl )
	{
		if ( jpxcamcntl.cntlmode == 4
			&& jpxcamcntl.cntlcntadj != 0 ) try
		{
			// Reads back the bytes exportCameraToFormat appended, at the same offset: the sum of
			// the four section counts.
			byte[] cntl = new byte[jpxcamcntl.cntlcntadj];
			System.arraycopy(
					jpxcamcntl.cntldata8,
					jpxcamcntl.cntlcntreset + jpxcamcntl.cntlcntxmteot
						+ jpxcamcntl.cntlcntrcveot + jpxcamcntl.cntlcntinit,
					cntl, 0, cntl.length );
			pan_camctrl.setUploadDataStream( cntl );
		}
		catch ( SerialControlException e )
		{
			ErrLog.post( this, e );
		}
		;
	}

	/**
	 * Set widgets and update camera model and video format for specified capture
	 * or display AOI.
	 * 
	 * @param aoiPixel
	 *          size and position of union of capt and disp areas on screen pixels.
	 *          Coordinates relative to video. = null, if full screen capt and no
	 *          disp.
	 * @param aoiCapt
	 *          nested capture area on screen pixels = null, if full screen capt.
	 * @param aoiDisp
	 *          nested display area on screen pixels = null, if no disp.
	 */

	protected void aoiToWidgetsAndCameraAndFormat(
		CameraState cs,
		Kpxvidstate jpxvidstate,
		Jpxywindow aoiPixel,
		Jpxywindow aoiCapt,
		Jpxywindow aoiDisp )
	{
		DalsaFalconState camstate = (DalsaFalconState)cs;

		int memwidth = camstate.binning >> 8;
		int memheight = camstate.binning & 0xf;

		if ( aoiDisp == null )
		{
			camstate.aoiLeft = 0;
			camstate.aoiTop = 0;
			camstate.aoiWidth = camstate.MAXWIDTH;
			camstate.aoiHeight = camstate.MAXHEIGHT;
		}
		else
		{
			// LCM of binning and modulus granularities.
			int lcmx =
				IntX
					.lcm(
							IntX
								.lcm( memwidth, camstate.MODWIDTH ),
							Math
								.max(
										1,
										jpxvidstate.vidformat.xdatdim[3] ) );
			int lcmy =
				IntX
					.lcm(
							IntX
								.lcm( memheight, camstate.MODHEIGHT ),
							Math
								.max(
										1,
										jpxvidstate.vidformat.ydatdim[3] ) );

			// AOI = granularity * ( binning * display aoi / granularity )
			camstate.aoiLeft =
				lcmx
					* ( memwidth * aoiDisp.nwx / lcmx );
			camstate.aoiTop =
				lcmy
					* ( memheight * aoiDisp.nwy / lcmy );
			// Width and height are at least one granule, never 0.
			camstate.aoiWidth =
				Math.max(
						lcmx,
						lcmx
							* ( memwidth * aoiDisp.xdim() / lcmx ) );
			camstate.aoiHeight =
				Math.max(
						lcmy,
						lcmy
							* ( memheight * aoiDisp.ydim() / lcmy ) );

			// With mirroring the left edge is measured from the opposite side of the sensor.
			if ( camstate.mirror != 0 )
				camstate.aoiLeft =
					camstate.MAXWIDTH
						- camstate.aoiLeft - camstate.aoiWidth;
		}

		/** Updating FrameGrabber If Needed. */

		jpxvidstate.vidres.x.setmaxdatsamples = 3;
		jpxvidstate.vidres.x.setmaxvidsamples = 3;
		jpxvidstate.vidres.y.setmaxdatsamples = 3;
		jpxvidstate.vidres.y.setmaxvidsamples = 3;

		jpxvidstate.vidformat.yviddim[1] =
			camstate.aoiHeight / memheight;
		jpxvidstate.vidformat.xviddim[1] =
			camstate.aoiWidth / memwidth;

		// Update video modulus constraints.
		pan_camctrl
			.setStateConstraints(
					pan_camctrl.ni_aoiHeight,
					camstate );
	}

	/**
	 * Return true if "Capt Sub" should be enabled, i.e. when the full camera
	 * region is being captured.
	 * 
	 * @param jpxvidstate
	 *          Capture video format.
	 */

	protected boolean isCaptureSubEnabled(
		CameraState cs,
		Kpxvidstate jpxvidstate )
	{
		DalsaFalconState camstate = (DalsaFalconState)cs;

		int memwidth = camstate.binning >> 8;
		int memheight = camstate.binning & 0xf;

		// True only when both sample counts on each axis equal the full sensor size divided by
		// binning.
		if ( jpxvidstate.vidres.x.vidsamples == ( camstate.MAXWIDTH / memwidth )
			&& jpxvidstate.vidres.x.datsamples == ( camstate.MAXWIDTH / memwidth )
			&& jpxvidstate.vidres.y.vidsamples == ( camstate.MAXHEIGHT / memheight )
			&& jpxvidstate.vidres.y.datsamples == ( camstate.MAXHEIGHT / memheight ) )
			return true;
		else
			return false;
	}

	/**
	 * Return true if "Capt All" should be enabled. Some parameter of the camera
	 * makes the memory region smaller than the full region.
	 * 
	 * @param jpxvidstate
	 *          Capture video format.
	 */

	protected boolean isCaptureAllEnabled(
		CameraState cs,
		Kpxvidstate jpxvidstate )
	{
		DalsaFalconState camstate = (DalsaFalconState)cs;

		int memwidth = camstate.binning >> 8;
		int memheight = camstate.binning & 0xf;

		// True when the video resolution matches the format but is not the full binned sensor.
		if ( jpxvidstate.vidres.x.vidsamples == jpxvidstate.vidformat.xviddim[1]
			&& jpxvidstate.vidres.y.vidsamples == jpxvidstate.vidformat.yviddim[1] )
		{
			if ( jpxvidstate.vidres.x.vidsamples == ( camstate.MAXWIDTH / memwidth )
				&& jpxvidstate.vidres.x.datsamples == ( camstate.MAXWIDTH / memwidth )
				&& jpxvidstate.vidres.y.vidsamples == ( camstate.MAXHEIGHT / memheight )
				&& jpxvidstate.vidres.y.datsamples == ( camstate.MAXHEIGHT / memheight ) )
				return false;
			else
				return true;
		}
		else
			return false;
	}
}
