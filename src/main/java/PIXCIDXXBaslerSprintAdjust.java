/*
 * Builds the capture-adjust dialog for a set of line camera submodels, pairing the grabber's
 * timing, trigger and resolution widgets with an embedded camera control panel. Per-unit settings
 * live in keeper's arrays indexed by getUnitID(): the constructor starts from clones of them and
 * dispose writes them back. Two conversions run in opposite directions: cameraToFormatAndWidgets
 * and widgetsToCameraAndFormat turn the camera state and the widget values held in adjstate into
 * video-format fields and trigger registers, with ratecalc encoding exposure and line rate as a
 * prescaler plus two 16-bit counts. formatToCameraAndWidgets decodes those same registers back
 * into adjstate and the camera state. An inner panel shows the stamp values read from the captured
 * image.
 */
import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

class PIXCIDXXBaslerSprintAdjust
	extends XCAPCaptureAdjustPanel
	implements MuiInputee
{
	/**
	 * Shared per-unit store: camstate, adjstate and camlinkparm are arrays indexed by getUnitID(),
	 * read by the constructor and written by dispose, so the next dialog for the same unit starts
	 * from the last settings.
	 */
	final	PIXCIDXXBaslerSprintParms	keeper = PIXCIDXXBaslerSprintParms.keeper;
	
	MuiListInput	lst_expMode;
	MuiNumInput		ni_linerate;
	MuiNumInput		ni_exposure;
	MuiNumInput		ni_ydim;
	MuiListInput	lst_triginput;
	MuiListInput	lst_vertinput;
	MuiDoxInput		dox_linemode;
	MuiListInput	lst_bitpack;
	/**
	 * Selects the camera variant: it picks the name, the line-rate limits, and whether the colour
	 * handling for 2397, 2419, 2420 and 2421 applies.
	 */
	int				submodel;
	/**
	 * Grabber model, tested through fpgaCL2E1Series and the capability flags returned by fgCLMode.
	 */
	int				model;
	/**
	 * Working grabber-side settings: trigger input, V drive, line mode, bit packing, line rate in
	 * Hz, exposure in microseconds, line count, camclock and trt. The constructor makes
	 * captadjparms refer to the same object.
	 */
	PIXCIDXXBaslerLSprintState
						adjstate		= null;
	/**
	 * Same object as the inherited camctrl, kept with its concrete type so its exposure-mode list
	 * and constraint methods can be reached.
	 */
	BaslerLSprintControl pan_camctrl;
	/**
	 * Stay null until near the end of the constructor; setMuiDisable, which the constructor calls
	 * earlier, checks for that.
	 */
	MuiCard		card, card0;
	MuiBoxN		box_trig;

	
	public
	PIXCIDXXBaslerSprintAdjust(
		MuiFrame			frame,
		Kpxlib				kpxlib,
		VideoImageObj		obj,
		ImageVorkerVideo	iv,
		int					options,
		int					model,
		int					submodel,
		String				title
	)
	{
		// Option bits used below: 1 discards the saved camera and adjust state, 4 discards the
		// saved serial parameters, and 0x40 passes NOSHOWANDTELL to the control panel and leaves
		// the hook setup to the setHooks override.
		super( frame, kpxlib, obj, iv, true, 0x00 | options );


		this.submodel = submodel;
		this.model = model;

		// A fresh camera state is built when bit 1 asks for one or when the unit has none saved
		// yet; cameraName gives "" for an unknown submodel.
		if ( (options & 1) != 0 || keeper.camstate [getUnitID()] == null )
			keeper.camstate [getUnitID()] =
				new BaslerLSprintState( cameraName( submodel ) );

		// Either a new adjust state or a clone of the saved one; the clone means edits reach
		// keeper only when dispose stores them.
		if ( (options & 1) != 0 || keeper.adjstate [getUnitID()] == null )
			captadjparms = adjstate = new PIXCIDXXBaslerLSprintState();
		else
			captadjparms = adjstate =
				(PIXCIDXXBaslerLSprintState) keeper.adjstate [getUnitID()].clone();

		// New serial parameters are made when bit 4 is set or none are saved; the flag passed in
		// is whether an image object exists.
		if ( (options & 4) != 0 || keeper.camlinkparm [getUnitID()] == null )
		{
			keeper.camlinkparm [getUnitID()] = new KxclibCamLinkSerialControlParms( obj != null );
		}
		else
		{
			if ( obj != null && keeper.camstate [getUnitID()].ctrlmode != CameraState.OFFLINE )
				keeper.camlinkparm [getUnitID()].open = 1;	// default select active
		}

		// The camera state is cloned, then modelToCamera trims its output mode to what this
		// grabber handles. pan_camctrl is still null here, so modelToCamera's instanceof test
		// skips the control panel's constraint update.
		camstate = (BaslerLSprintState) keeper.camstate [getUnitID()].clone();
		modelToCamera( camstate );

		// Without an image object the panel gets placeholder serial parameters and control from
		// the null helpers; otherwise a serial control bound to the object's unit.
		camctrl = pan_camctrl =
			new BaslerLSprintControl(
				this,
				(BaslerLSprintState) camstate,
				obj == null ? nullPxlibCameraLinkSerialControlParms() : keeper.camlinkparm [getUnitID()],
				title,
				cameraName( submodel ),
				obj == null ? nullPxlibCameraLinkSerialControl() :
					new KxclibCamLinkSerialControl( kpxlib, obj != null ? obj.getUnitID() : 0 ),
				(options & 0x40) != 0 ? CameraControlPanel.NOSHOWANDTELL : 0x00
			);

		MoiFrases		rsrc = new MoiFrases( getClass() );
		Kxcdevinfo		devinfo = ((Kxclib) kpxlib).getKxcdevinfo( getUnitID() );

		// Mirrors the camera state's expMode. muiAction forwards every change to the control
		// panel's own list, so both lists stay in step.
		lst_expMode =
			new MuiListInput(
				this,
				new RefIntVar( ((BaslerLSprintState) camstate).expMode ),
				rsrc,
				"Camera Exp. Mode",
				MuiStyle.intWidth, true, 32
			);

			lst_expMode.addItem( rsrc, "Free Run Prog.",			IntX.CC( 'p', 'f' ) );
			lst_expMode.addItem( rsrc, "Free Run Edge",				IntX.CC( 'e', 'f' ) );

			lst_expMode.addItem( rsrc, "EXSYNC Level",				IntX.CC( 'l', 'x' ) );
			lst_expMode.addItem( rsrc, "EXSYNC Prog.",				IntX.CC( 'p', 'x' ) );
			lst_expMode.addItem( rsrc, "EXSYNC Edge",				IntX.CC( 'e', 'x' ) );

		lst_expMode.fixVar();
		lst_expMode.setTip( rsrc, "Camera's operating mode; a duplicate of the Exposure Mode control for convenience. See the Basler camera's manual for more information." );

			// Item codes 110 (None), 43 (Rising Edge) and 45 (Falling Edge) are the values
			// setMuiDisable tests, widgetsToCameraAndFormat maps onto PRINC bits 0x0001 and
			// 0x0010, and formatToCameraAndWidgets reads back from those bits.
			lst_triginput =
				new MuiListInput(
					this,
					new RefIntVar( adjstate.triginput ),
					rsrc,
					"H Trigger Input",
					MuiStyle.intWidth, true, 32
				);
			
				lst_triginput.addItem( rsrc, "None",						110 );
				lst_triginput.addItem( rsrc, "Rising Edge",					43 );
				lst_triginput.addItem( rsrc, "Falling Edge",				45 );

			lst_triginput.fixVar();
			lst_triginput.setTip( rsrc, "In camera modes where initiation of each line exposure is controlled externally (to the camera), how each single exposure is to be initiated: periodically by the frame grabber, by the rising edge of an H Valid signal, or the falling edge of an H Valid signal." );

		// 109 (Mastered) sets PRINC bit 0x8000 in widgetsToCameraAndFormat and 115 (Slaved) clears
		// it; formatToCameraAndWidgets maps the bit back the same way.
		lst_vertinput =
			new MuiListInput(
				this,
				new RefIntVar( adjstate.vertinput ),
				rsrc,
				"V Drive",
				MuiStyle.intWidth, true, 32
			);
			
			lst_vertinput.addItem( rsrc, "Mastered",		109 );
			lst_vertinput.addItem( rsrc, "Slaved",			115 );

		lst_vertinput.fixVar();

			lst_vertinput.setTip( rsrc, "Whether each group of lines is captured as an image: periodically, or only when the Frame Valid signal is asserted." );

		
		// The bounds of 0.003 Hz to 58 kHz are replaced by per-submodel limits whenever
		// setMuiConstraints runs.
		ni_linerate =
			new MuiNumInput(
				this,
				rsrc,
				"Controlled Line Rate",
				null,
				new RefDblVar( adjstate.linerate ),
				new MoiConstraintDblFreq( 0.003, 58e3 ),
				new MoiStrDblFreq(
					102,
					3,
					MuiStyle.intWidth,
					786438,
					262144,
					262144
				),
				new MoiIncDecDbl( 1.0 ),
				MuiStyle.intWidth, -1069481952
			);

			ni_linerate.setTip( rsrc, "In camera modes where the initiation of each exposure is controlled externally (to the camera) and where the frame grabber is generating periodic exposure pulses, the period, or rate, of the exposure pulses." );



		// Bounds in microseconds follow the setMuiConstraints formula with a clock of 30: the
		// minimum is 4/30 ≈ 0.1333 and the maximum is 4·128·65536/30 ≈ 1118481. setMuiConstraints
		// later replaces them using the camera's clkSpeed.
		ni_exposure = 
			new MuiNumInput(
				this,
				rsrc,
				"Controlled Exposure",
				null,
				new RefDblVar( adjstate.exposure ),
				new MoiConstraintDblTime( 0.13333333333333333, 4 * Math.pow( 2, 7 ) * Math.pow( 2, 16 ) / 30 ),
				new MoiStrDblTime(
					102,
					3,
					MuiStyle.intWidth,
					15,
					1,
					1
				),
				new MoiIncDecDbl( 10.0 ),
				MuiStyle.intWidth, -1069481952
			);

			ni_exposure.setTip( rsrc, "In camera modes where the duration of each exposure is controlled externally (to the camera) and by the frame grabber, the duration of the exposure pulses." );



		// Accepts 1 through Integer.MAX_VALUE. On the colour submodels in raw acquisition modes,
		// widgetsToCameraAndFormat then forces the value even and at least 2.
		ni_ydim =
			new MuiNumInput(
				this,
				rsrc,
				"Lines per Image",
				null,
				new RefIntVar( adjstate.ydim ),
				new MoiConstraintLong( 1L, 2147483647L ),
				new MoiStrLong( 10 ),
				new MoiIncDecLong( 1L ),
				MuiStyle.intWidth, 4259872
			);

			ni_ydim.setTip( rsrc, "The number of consecutive camera lines that are collected and thus the height of the image." );



		// Holds 'c' or 's'. widgetsToCameraAndFormat turns 's' into MWETS 0x0200, and
		// formatToCameraAndWidgets reads 's' back only in Mastered mode.
		dox_linemode =
			new MuiDoxInput(
				this,
				new RefIntVar( adjstate.linemode ),
				-1,
				true,
				131072
			);
			
			dox_linemode.addItem( rsrc, "Snap Sync @ Counter", 'c', true );
			dox_linemode.addItem( rsrc, "Snap Async @ Counter", 's', true );

		dox_linemode.fixVar();
			if ( fpgaCL2E1Series( model ) )
			{
				dox_linemode.setTip( rsrc,
					"In Mastered mode, upon clicking Snap: wait for the current counter of 'Lines per Image' to expire before starting to capture, or start capturing immediately." );
			}
			else
			{
				dox_linemode.setTip( rsrc,
					"In Mastered mode, upon clicking Snap: wait for the current counter of 'Lines per Image' to expire before starting to capture, or start capturing immediately. The 'Async' feature may not be available on older frame grabbers, with no indication via software as to whether the feature is actually available." );
			}

			// The "On" item (1) is offered only on fpgaCL2E1Series grabbers whose FPGA level is at
			// least 2, or when no device info is available. Otherwise the list holds only Off.
			lst_bitpack =
				new MuiListInput(
					this,
					new RefIntVar( adjstate.bitpack ),
					rsrc,
					"Bit Packing",
					MuiStyle.intWidth, true, 32
				);

				lst_bitpack.addItem( rsrc, "Off", 0 );
				if ( fpgaCL2E1Series( model ) )
				{
					if ( devinfo == null || devinfo.fpgalevel >= 0x02 )
						lst_bitpack.addItem( rsrc, "On", 1 );
				}

			lst_bitpack.fixVar();
				lst_bitpack.setTip( rsrc,
					"With a bit depth of 10 or 12: Select unpacked, Off, for faster display rates and processing; select On for a smaller frame buffer, more frame buffers in a given amount of memory, and smaller and more efficient video to disk files." );


		// Copies the widgets' initial values into adjstate before setMuiDisable reads triginput
		// and vertinput from it.
		getMuiInput( null );


		// Runs before card and card0 exist, so the card-switching branch in setMuiDisable is
		// skipped on this first call.
		setMuiDisable( camstate );



		//---- Capture Timing

		MuiBoxN	pan = box_trig =
			new MuiBoxN(
				rsrc,
				"Timing & Trigger",
				new GridBagLayout(),
				3407872
			);

		// The trigger box is kept in box_trig because snapExsyncParameters and the "Trig" card
		// both need it after pan is reused for the Resolution box.
		AwtX.gridBagAdd( pan, 0, -1, 1, 1, 	GridBagConstraints.WEST, 	lst_expMode );
		AwtX.gridBagAdd( pan, 0, -1, 1, 1, 	GridBagConstraints.WEST, 	ni_linerate );
		AwtX.gridBagAdd( pan, 0, -1, 1, 1, 	GridBagConstraints.WEST, 	ni_exposure );
		AwtX.gridBagAdd( pan, 0, -1, 1, 1, 	GridBagConstraints.WEST, 	lst_triginput );
		AwtX.gridBagAdd( pan, 0, -1, 1, 1, 	GridBagConstraints.WEST, 	lst_vertinput );
		AwtX.gridBagAdd( pan, 0, -1, 1, 1, 	GridBagConstraints.WEST, 	dox_linemode );

		//---- Resolution

		pan =
			new MuiBoxN(
				rsrc,
				"Resolution",
				new GridBagLayout(),
				3407872
			);

		// Bit packing is placed in the layout only on fpgaCL2E1Series grabbers, the only ones
		// where its list can hold "On".
		if ( fpgaCL2E1Series( model ) )
		{
			AwtX.gridBagAdd( pan, 0, -1, 1, 1, 	GridBagConstraints.WEST, 	lst_bitpack );
		}

		AwtX.gridBagAdd( pan, 0, -1, 1, 1, 	GridBagConstraints.WEST, 	ni_ydim );



		//---- Caution panel

		addPreliminaryWarning(
			new MuiBoxN(
				rsrc,
				"Note",
				new GridBagLayout(),
				3407872
			)
		);



		//---- Break out into cards


		card0 = new MuiCard( 393216 );
			// setMuiDisable selects cards by the names "Capt" and "Trig", so renaming a card here
			// breaks that unless both places change together.
			card0.addCard( rsrc, "Buf", "Capt Buf", box_bufs );
			card0.addCard( rsrc, "Trig", "Capt Trig", box_trig );
			card0.addCard( rsrc, "Res", "Capt Res", pan );

		card = new MuiCard( 1310720 );
			card.addCard(
				rsrc,
				"Capt",
				new MuiBox1(
					rsrc,
					"Capture",
					new MuiBorderPanel( null, null, card0, null, box_live )
				)
			);
			card.addCard(
				rsrc,
				"Stamp",
				new MuiBox1(
					rsrc,
					"Data Stamp",
					new AoiStampPanel( this, obj, iv )
				)
			);
			card.addCard( rsrc, "Preset", pan_saved );


		//---- Cluster the panels

		this.swingSetLayout( new BorderLayout() );
			this.swingAdd( "Center", new MuiBox1( title, pan_camctrl ) );
			// The west box is titled with the board name when there is no image object, otherwise
			// with the configured model name of the object's unit.
			this.swingAdd( "West", new MuiBox1( obj == null ? kpxlib.getBoardName() : kpxlib.modelName( kpxlib.getConfModel( obj.getUnitID() ), true ), card ) );
		pack();

		setDefaultLocation();
		setVisible( true );

		// With bit 0x40 clear the hooks are installed now, directly through the base class. With
		// it set, this call is skipped and the override below runs showAndTell first.
		if ( (options & 0x40) == 0 )
			super.setHooks();
	}
	
	@Override
	protected
	void
	setHooks()
	{
		// Only when the constructor deferred it with option 0x40 does the control panel's
		// showAndTell run before the base hooks.
		if ( (_options & 0x40) != 0 )
			if ( pan_camctrl instanceof BaslerLSprintControl )
				pan_camctrl.showAndTell();

		super.setHooks();
	}

	@Override
	public
	void
	dispose()
	{
		if ( pan_camctrl != null )
		{
			try
			{
				// If the panel returns a state of another type, the cast fails and the unit's
				// saved camera state is left as it was.
				keeper.camstate [getUnitID()] = (BaslerLSprintState) pan_camctrl.getCameraState();
			}
			catch ( ClassCastException e )
			{}

			// The serial parameters are stored only when they have the same runtime class as the
			// saved ones, so a parameter object of a different class never replaces them.
			if ( pan_camctrl.getRS232Parms().getClass().getName()
				.equals(
					keeper.camlinkparm [getUnitID()].getClass().getName()
				)
			)
				keeper.camlinkparm [getUnitID()] =
					(KxclibCamLinkSerialControlParms) pan_camctrl.getRS232Parms();

			// A clone of adjstate is saved; the next dialog built without option bit 1 starts from
			// it.
			keeper.adjstate [getUnitID()] =
				(PIXCIDXXBaslerLSprintState) adjstate.clone();
		}

		if ( pan_camctrl != null )
			pan_camctrl.dispose();

		super.dispose();
	}

	public static
	int
	getAdjustPanelType()
	{
		return TYPECAMERACUSTOM;
	}
	
	
	//================================================================================
	//
	//    m a c h i n e r y
	//
	//================================================================================


	@Override
	protected 
	void
	snapExsyncParameters(
		RefString	ret,
		Object[]	args
	)
	{
		// Snapshots the trigger box and the exposure-mode list for the EXSYNC parameters.
		snapParameters( ret, args, box_trig, lst_expMode );
	}

	
	@Override
	void
	getMuiInput(
		Object		src
	)
	{
		// adjstate is brought up to date from every grabber-side widget before super.getMuiInput
		// runs. The exposure mode is the exception: it belongs to the camera state and travels
		// through the control panel.
		adjstate.bitpack	= lst_bitpack.getTheVar().get();
		adjstate.triginput	= lst_triginput.getTheVar().get();
		adjstate.vertinput	= lst_vertinput.getTheVar().get();
		adjstate.linemode   = dox_linemode.getTheVar().get();
		adjstate.linerate	= ((RefDbl) ni_linerate.getTheVar()).get();
		adjstate.exposure	= ((RefDbl) ni_exposure.getTheVar()).get();
		adjstate.ydim		= ((RefInt) ni_ydim.getTheVar()).get();

		super.getMuiInput( src );
	}
	
	//
	// Stuff instance variables into muicomponents.
	@Override
	void
	setMuiInput()
	{
		lst_bitpack.updateVar( adjstate.bitpack );

		// The exposure-mode list is filled from the camera state, unlike the other widgets, which
		// come from adjstate.
		lst_expMode.updateVar( ((BaslerLSprintState) camstate).expMode );
		ni_ydim.updateVar( adjstate.ydim );
		ni_linerate.updateVar( adjstate.linerate );
		ni_exposure.updateVar( adjstate.exposure );

		lst_triginput.updateVar( adjstate.triginput );
		lst_vertinput.updateVar( adjstate.vertinput );
		dox_linemode.updateVar( adjstate.linemode );

		super.setMuiInput();
	}
	
	@Override
	void
	setMuiDisable(
		CameraState	cstate,
		Kpxvidstate	vidstate
	)
	{
		BaslerLSprintState		cs = (BaslerLSprintState) cstate;

		// The mode list is usable only while the serial channel is open or offline. Bit packing is
		// disabled at 8-bit depth (low byte of outputMode): 0x208 disables it, 0x20C enables it.
		lst_expMode.setActive( pan_camctrl.isChannelOpenOrOffline(), 0 );
		lst_bitpack.setActive( (cs.outputMode & 0xff) != 8, 0 );

		//---- Remember which controls were active before updating them

		boolean fLinerateActive		= ni_linerate.getActive();
		boolean fExposureActive		= ni_exposure.getActive();
		boolean fTriginputActive	= lst_triginput.getActive();
		boolean fLinemodeActive		= dox_linemode.getActive();
		boolean fVertinputActive	= lst_vertinput.getActive();
		boolean open = pan_camctrl.isChannelOpenOrOffline();

		// Line rate is editable only with trigger input None (110) and outside both free-run
		// modes.
		ni_linerate.setActive(
			open &&
			adjstate.triginput == 110 &&
			cs.expMode != IntX.CC( 'p', 'f' ) &&
			cs.expMode != IntX.CC( 'e', 'f' ),
			0
		);

		// Exposure is editable only in EXSYNC Level; in EXSYNC Edge it is derived from the line
		// rate, and in the other modes from the camera's own exposure.
		ni_exposure.setActive(
			open &&
			cs.expMode == IntX.CC( 'l', 'x' ),
			0
		);

		// Trigger input is locked in free-run modes, where both conversion directions force it to
		// None.
		lst_triginput.setActive(
			open &&
			cs.expMode != IntX.CC( 'p', 'f' ) &&
			cs.expMode != IntX.CC( 'e', 'f' ),
			0
		);

		// Line mode and V Drive are editable on the colour submodels outside
		// MODE_RAW/MODE_ENHANCEDRAW, or whenever fvalLines is 0.
		dox_linemode.setActive(
			open &&
			(
				(
					( submodel == 2419 || submodel == 2397 || submodel == 2420 || submodel == 2421 ) &&
					adjstate.vertinput == 109 &&
					cs.acquisitionMode != BaslerLSprintControl.MODE_RAW &&
					cs.acquisitionMode != BaslerLSprintControl.MODE_ENHANCEDRAW
				) ||
				cs.fvalLines == 0
			),
			0
		);

		// Same test as line mode except that Mastered is not required, since this is the control
		// that chooses Mastered.
		lst_vertinput.setActive(
			open &&
			(
				(
					( submodel == 2419 || submodel == 2397 || submodel == 2420 || submodel == 2421 ) &&
					cs.acquisitionMode != BaslerLSprintControl.MODE_RAW &&
					cs.acquisitionMode != BaslerLSprintControl.MODE_ENHANCEDRAW
				) ||
				cs.fvalLines == 0
			),
			0
		);

		//---- If a control has just become active, bring its card forward.

		if ( !fLinerateActive && ni_linerate.getActive() ||
			 !fExposureActive && ni_exposure.getActive() ||
			 !fTriginputActive && lst_triginput.getActive() ||
			 !fLinemodeActive && dox_linemode.getActive() ||
			 !fVertinputActive && lst_vertinput.getActive() )
		{
			try
			{
				// The null checks cover the constructor's call, which runs before the cards are
				// built. A card name that does not resolve raises IllegalArgumentException, which
				// the catch below ignores.
				if ( card != null && card0 != null )
				{
					card.setCard( "Capt" );
					card0.setCard( "Trig" );
				}
			}
			catch ( IllegalArgumentException e )
			{}
		}

		super.setMuiDisable( cstate, vidstate );
	}
	

	@Override
	public
	void
	muiAction(
		Object		mobj,
		Object		arg1,
		Object		arg2
	)
	{
		// Every widget event first refreshes adjstate, so the base handling and the conversions
		// see the new value.
		if ( mobj instanceof MuiInput )
			getMuiInput( mobj );

		if ( mobj == lst_expMode )
		{
			// The new mode is pushed into the control panel's list, and that panel's action is run
			// as if the user had used it there. The early return keeps the base handler from also
			// acting on the event.
			pan_camctrl.lst_expMode.updateVar( lst_expMode.getTheVar().get() );
			pan_camctrl.muiAction( pan_camctrl.lst_expMode, null, null );

			return;
		}

		// Every other event, including those from non-input sources, goes to the base handler.
		super.muiAction1( mobj, arg1 );
	}
	

	@Override
	void
	setMuiConstraints(
		CameraState	cstate,
		Kpxvidstate	vidstate
	)
	{
		BaslerLSprintState	cs = (BaslerLSprintState) cstate;

		// Each submodel gets its line-rate ceiling. Exposure runs from 4/clkSpeed to
		// 65536·128·4/clkSpeed microseconds; with clkSpeed 40 that is 0.1 to 838860.8. A submodel
		// not listed keeps whatever constraints it had before.
		switch ( submodel )
		{
		case 2380:
		case 2420:
			ni_linerate.setConstraintsAndFix( new MoiConstraintDblFreq( 0.001, 38.6e3 ) );
			ni_exposure.setConstraintsAndFix( new MoiConstraintDblTime( 4 / cs.clkSpeed, Math.pow( 2, 16 ) * Math.pow( 2, 7 ) * 4 / cs.clkSpeed ) );
			break;

		case 2381:
		case 2419:
			ni_linerate.setConstraintsAndFix( new MoiConstraintDblFreq( 0.001, 70.0e3 ) );
			ni_exposure.setConstraintsAndFix( new MoiConstraintDblTime( 4 / cs.clkSpeed, Math.pow( 2, 16 ) * Math.pow( 2, 7 ) * 4 / cs.clkSpeed ) );
			break;

		case 2382:
			ni_linerate.setConstraintsAndFix( new MoiConstraintDblFreq( 0.001, 70.0e3 ) );
			// When bits 8–11 of acquisitionMode equal 2, the ceiling set just above is replaced by
			// 140 kHz.
			if ( (cs.acquisitionMode & 0xf00) >> 8 == 2 )
				ni_linerate.setConstraintsAndFix( new MoiConstraintDblFreq( 0.001, 140.0e3 ) );
			ni_exposure.setConstraintsAndFix( new MoiConstraintDblTime( 4 / cs.clkSpeed, Math.pow( 2, 16 ) * Math.pow( 2, 7 ) * 4 / cs.clkSpeed ) );
			break;

		case 2383:
			ni_linerate.setConstraintsAndFix( new MoiConstraintDblFreq( 0.001, 19.3e3 ) );
			ni_exposure.setConstraintsAndFix( new MoiConstraintDblTime( 4 / cs.clkSpeed, Math.pow( 2, 16 ) * Math.pow( 2, 7 ) * 4 / cs.clkSpeed ) );
			break;

		case 2384:
		case 2421:
			ni_linerate.setConstraintsAndFix( new MoiConstraintDblFreq( 0.001, 39.0e3 ) );
			ni_exposure.setConstraintsAndFix( new MoiConstraintDblTime( 4 / cs.clkSpeed, Math.pow( 2, 16 ) * Math.pow( 2, 7 ) * 4 / cs.clkSpeed ) );
			break;

		case 2385:
		case 2397:
			ni_linerate.setConstraintsAndFix( new MoiConstraintDblFreq( 0.001, 70.0e3 ) );
			ni_exposure.setConstraintsAndFix( new MoiConstraintDblTime( 4 / cs.clkSpeed, Math.pow( 2, 16 ) * Math.pow( 2, 7 ) * 4 / cs.clkSpeed ) );
			break;

		case 2386:
			ni_linerate.setConstraintsAndFix( new MoiConstraintDblFreq( 0.001, 70.0e3 ) );
			if ( (cs.acquisitionMode & 0xf00) >> 8 == 2 )
				ni_linerate.setConstraintsAndFix( new MoiConstraintDblFreq( 0.001, 140.0e3 ) );
			ni_exposure.setConstraintsAndFix( new MoiConstraintDblTime( 4 / cs.clkSpeed, Math.pow( 2, 16 ) * Math.pow( 2, 7 ) * 4 / cs.clkSpeed ) );
			break;
		}

		super.setMuiConstraints( cstate, vidstate );
	}

	
	@Override
	void
	formatToCameraAndWidgets(
		CameraState	cstate,
		Kpxvidstate	vidstate
	)
	{
		BaslerLSprintState	cs = (BaslerLSprintState) cstate;


		/*
		 * The camera may append a data stamp; it has to be accounted
		 * for when the width is calculated.
		 */
		cs.stamp = vidstate.vidformat.pixelwidth [0] - 1;
		// For these two colour submodels, pixhints 0x21 (33, the value cameraToFormatAndWidgets
		// writes for raw modes) selects the raw path. Any other hint means RGB and updates the RGB
		// AOI fields instead.
		if ( submodel == 2419 || 
				submodel == 2397 )
		{
			if ( vidstate.vidformat.dat.pixhints [0] == 0x21 )
			{
				if ( cs.acquisitionMode != BaslerLSprintControl.MODE_RAW &&
						cs.acquisitionMode != BaslerLSprintControl.MODE_ENHANCEDRAW )
						cs.acquisitionMode = BaslerLSprintControl.MODE_RAW;
	
				// Rebuilds outputMode: the low byte holds the bit depth and bits 8 and up hold
				// both per-clock counts ORed together. modelToCamera decodes the same layout.
				cs.outputMode =
					vidstate.vidformat.dat.pixbits[0][0][0] |
					(vidstate.vidformat.is.pixiesperclock << 8) |
					(vidstate.vidformat.is.pixelsperclock << 8);
	
				// cs.stamp comes from pixelwidth[0] − 1, the inverse of cameraToFormatAndWidgets.
				// A stamp of 1 accounts for 16 extra pixels, so 2064 becomes 2048. The left edge
				// is then pulled in to keep the AOI inside MAXWIDTH: with MAXWIDTH 2048, width
				// 1024 and left 1500, left becomes 1024.
				cs.aoiWidth = vidstate.vidformat.xdatdim[1] - ( cs.stamp == 1 ? 16 : 0 );
				cs.aoiLeft = Math.min( cs.aoiLeft, cs.MAXWIDTH - cs.aoiWidth );
			}
			else
			{
				// Any non-raw format reads back as MODE_RGB and updates aoiWidthRgb and aoiLeftRgb
				// rather than the raw AOI fields.
				cs.acquisitionMode = BaslerLSprintControl.MODE_RGB;
	
				cs.outputMode =
					vidstate.vidformat.dat.pixbits[0][0][0] |
					(vidstate.vidformat.is.pixiesperclock << 8) |
					(vidstate.vidformat.is.pixelsperclock << 8);
	
				cs.aoiWidthRgb = vidstate.vidformat.xdatdim[1] - ( cs.stamp == 1 ? 16 : 0 );
				cs.aoiLeftRgb = Math.min( cs.aoiLeftRgb, cs.MAXWIDTH - cs.aoiWidthRgb );
			}
		}
		else
		{			                          
			cs.outputMode =
				vidstate.vidformat.dat.pixbits[0][0][0] |
				(vidstate.vidformat.is.pixiesperclock << 8) |
				(vidstate.vidformat.is.pixelsperclock << 8);
	
			cs.aoiWidth = vidstate.vidformat.xdatdim[1] - ( cs.stamp == 1 ? 16 : 0 );
			cs.aoiLeft = Math.min( cs.aoiLeft, cs.MAXWIDTH - cs.aoiWidth );
		}

		/*
		 * Pick up the bit packing choice if this is a > 8 bits-per-pixel format.
		 */
		if ( vidstate.vidformat.dat.pixbits [0] [0] [0] > 8 )
			adjstate.bitpack =
				(vidstate.vidformat.dat.pixmems [0] & 0x1000) != 0 ? 1 : 0;

		// Decodes the registers that ratecalc wrote. Each count lasts 4/camclock seconds, so at
		// 40e6 a count is 1e-7 s. Bit packing was picked up just before from pixmems bit 0x1000,
		// which is set in the two packed codes bitdepthToFormat writes (4101, 4099) and clear in
		// the unpacked ones (2, 2050).
		double period  = 4 / adjstate.camclock;
		int    exsync  = ( vidstate.xcdxxformat.exsync & 0xffff );
		int    baosync = ( vidstate.xcdxxformat.prin & 0xffff );
		int    princ   = ( vidstate.xcdxxformat.PRINC & 0x0380 ) >> 7;
		// Example: exsync 1000, prin 9000 and prescaler 0 at 0.1 µs give texp = 1e-4 s and baow =
		// 9e-4 s. With trt 0 that reads back as exposure 100 µs and line rate 1000 Hz.
		double texp    = (exsync) * period * Math.pow( 2, princ );
		double baow    = (baosync) * period * Math.pow( 2, princ );

		adjstate.exposure = texp * 1e6;
		adjstate.linerate = 1.0 / (texp + baow + adjstate.trt);

		// In EXSYNC Edge the exposure shown is the full line period, 1e6 / line rate: 1000 Hz
		// gives 1000 µs.
		if ( cs.expMode == IntX.CC( 'e', 'x' ) )		// EXSYNC Edge
			 adjstate.exposure = 1e6 / adjstate.linerate;

		// In EXSYNC Prog the camera's own exposure is shown, scaled by 1000 into adjstate's units.
		if ( cs.expMode == IntX.CC( 'p', 'x' ) )		// EXSYNC Prog
			 adjstate.exposure = cs.exposure * 1e3;

		if ( cs.expMode == IntX.CC( 'p', 'f' ) ||		// Free Run Prog
			 cs.expMode == IntX.CC( 'e', 'f' ) )		// Free Run Edge
		{
			adjstate.exposure = cs.exposure * 1e3;
			// The zero check keeps a camera period of 0 from producing an infinite line rate.
			if ( cs.period != 0 )
				adjstate.linerate = 1.0 / cs.period;
			adjstate.triginput = 110;
		}


		framemode( vidstate );

		// PRINC bits 0x01 and 0x10 map back to the trigger input, mirroring
		// widgetsToCameraAndFormat: 0x01 alone gives Rising (43), both bits give Falling (45), and
		// 0x00 or 0x10 alone gives None (110).
		switch ( vidstate.xcdxxformat.PRINC & 0x11 )
		{
		case 0x00:
		case 0x10:
			adjstate.triginput = 110;
			break;

		case 0x01:
			adjstate.triginput = 43;
			break;

		case 0x11:
			adjstate.triginput = 45;
			break;
		}

		// The line count is taken from the vertical resolution.
		adjstate.ydim = vidstate.vidres.y.datsamples;
		if ( submodel == 2397 ||
				submodel == 2419 ||
				submodel == 2421 || 
				submodel == 2420 )
		{
			// line count must be even
			if ( (vidstate.xcdxxformat.PRINC & 0x1000) >> 15 == 0 )
			{
				adjstate.ydim = cs.fvalLines = Math.max( 2, 2*(adjstate.ydim/2) );
				vidstate.vidres.y.datsamples = adjstate.ydim;
				vidstate.vidres.y.vidsamples = adjstate.ydim;
			}
		}

		// PRINC bit 0x8000 reads back as Mastered (109), and a clear bit as Slaved (115).
		switch ( vidstate.xcdxxformat.PRINC & 0x8000 )
		{
		case 0x0000:
			adjstate.vertinput = 115;
			break;

		case 0x8000:
			adjstate.vertinput = 109;
			break;
		}

		// 's' is reported only in Mastered mode with MWETS bit 0x0200 set; every other combination
		// reads back as 'c'.
		adjstate.linemode = 'c';
			if ( adjstate.vertinput == 109 )
			{
				if ( ( vidstate.xcdxxformat.MWETS & 0x0200 ) != 0 )
					adjstate.linemode = 's';
			}

			//
			//---- Superior classes clean up and propagate this call.
			//
		super.formatToCameraAndWidgets( cstate, vidstate );
	}




	/**---------------------------------------------------
	/* 
	/* This function adjusts the camera's output mode
	/* (bit depth and taps) to what the frame grabber
	/* model supports.
	/* 
	/*---------------------------------------------------*/
	protected void
	modelToCamera(
		CameraState		cstate
	)
	{
		BaslerLSprintState	cs = (BaslerLSprintState)cstate;
		int taps;
		// outputMode keeps the bit depth in its low byte and the tap count in bits 8–11, so 0x80C
		// means 12 bits over 8 taps.
		int bits = cs.outputMode & 0xff;

		taps = (cs.outputMode & 0xf00) >> 8;

		// Without capability flag 4, 8 taps drop to 4: 0x80C becomes 0x40C before the flag-2
		// checks below.
		if ( ( fgCLMode( model ) & 4 ) == 0 && taps == 8 )
		{
			taps = 4;
		}

		// Without capability flag 2, 6 taps become 3 in MODE_RGB or 4 otherwise, and 4 taps then
		// become 2. So a non-RGB 0x60A ends as 0x20A.
		if ( ( fgCLMode( model ) & 2 ) == 0 )
		{
			if ( taps == 6 )
				if ( cs.acquisitionMode == BaslerLSprintControl.MODE_RGB )
					taps = 3;
				else
					taps = 4;


			if ( taps == 4 )
				taps = 2;
			
			// Three taps above 8 bits are not kept without flag 2. With acquisitionMode MODE_RGB the
			// depth drops to 8 bits; otherwise the taps drop to 2.
			if ( taps == 3 && bits > 8 )
				if ( cs.acquisitionMode == BaslerLSprintControl.MODE_RGB )
					bits = 8;
				else
					taps = 2;
		}

		// Six taps become 4 even when flag 2 is present.
		if ( taps == 6 ) taps = 4;

		// The rebuild keeps only the bit-depth byte and the tap nibble, so any outputMode bits
		// above bit 11 are dropped. The camera state is rewritten only when the result differs.
		int outputMode = bits | (taps << 8);
		/*
		 * When the output mode changed, update the camera
		 * control's tap constraints to match.
		 */
		if ( outputMode != cs.outputMode )
		{
			cs.outputMode = outputMode;
			// The control panel's tap constraints are refreshed only for the colour submodels, and
			// only once pan_camctrl exists; it is still null during the constructor's call.
			if ( submodel == 2419 ||
				submodel == 2397 ||
				submodel == 2420 || 
				submodel == 2421 )
				if ( pan_camctrl instanceof BaslerLSprintControl )
					pan_camctrl.setTapsBlkModeConstraints( cs, pan_camctrl.lst_outputMode, null );
		}


	}


	private void
	bitdepthToFormat(
		BaslerLSprintState	cs,
		Kpxvidstate			vidstate
	)
	{
		// Both pixbits entries take the low nibble of outputMode: 0x20C gives 12 and 0x308 gives
		// 8.
		vidstate.vidformat.dat.pixbits [0] [0] [0] =
			cs.outputMode & 0xf;

		vidstate.vidformat.dat.pixbits [0] [0] [1] =
			cs.outputMode & 0xf;

		// On these submodels, packing is cleared outside acquisitionMode MODE_RAW/MODE_ENHANCEDRAW.
		if ( submodel == 2419 ||
				submodel == 2397 ||
				submodel == 2420 || 
				submodel == 2421 )
			if ( cs.acquisitionMode != BaslerLSprintControl.MODE_RAW &&
					cs.acquisitionMode != BaslerLSprintControl.MODE_ENHANCEDRAW )
					adjstate.bitpack = 0;

		/*
		 * See if a bit packing method should be added back.
		 */
		if ( vidstate.vidformat.dat.pixbits [0] [0] [0] > 8 )
		{
			// Packing applies only on fpgaCL2E1Series with bitpack 1 and depth 10 or 12. The pixel
			// group in xdatdim[3] is 4 for packed 10-bit, 2 for packed 12-bit, 2 for unpacked
			// depths above 8, and 4 for 8 bits or fewer. cameraToFormatAndWidgets rounds widths to
			// this group.
			if ( fpgaCL2E1Series( model ) &&			// support top-bits, bottom-bits packing?
				adjstate.bitpack == 1 &&
				(cs.outputMode & 0xf) == 10 )
			{
				vidstate.vidformat.dat.pixmems [0] = 4101;
				vidstate.vidformat.xviddim [3] = 4;
				vidstate.vidformat.xdatdim [3] = 4;
			}
			else if ( fpgaCL2E1Series( model ) &&
				adjstate.bitpack == 1 &&
				(cs.outputMode & 0xf) == 12 )
			{
				// Only the 12-bit packed case also sets the vid-side pixmems entry.
				vidstate.vidformat.dat.pixmems [0] = 4099;
				vidstate.vidformat.vid.pixmems [0] = 4099;
				vidstate.vidformat.xviddim [3] = 2;
				vidstate.vidformat.xdatdim [3] = 2;
			}
			else							// don't support packing
			{
				if ( fpgaCL2E1Series( model ) )
				{
					vidstate.vidformat.dat.pixmems [0] = 2;
					vidstate.vidformat.xviddim [3] = 2;
					vidstate.vidformat.xdatdim [3] = 2;
				}
				else
				{
					vidstate.vidformat.dat.pixmems [0] = 2050;
					vidstate.vidformat.xviddim [3] = 2;
					vidstate.vidformat.xdatdim [3] = 2;
				}
			}
		}
		else
		{
			vidstate.vidformat.dat.pixmems [0] = 1;
			vidstate.vidformat.xviddim [3] = 4;
			vidstate.vidformat.xdatdim [3] = 4;
		}

	}


	/**---------------------------------------------------
	/*
	/* This function takes the camera state and formats
	/* the video state and widgets from it.
	/*
	/*---------------------------------------------------*/
	@Override
	void
	cameraToFormatAndWidgets(
		CameraState	cstate,
		Kpxvidstate	vidstate
	)
	{
		BaslerLSprintState	cs = (BaslerLSprintState) cstate;

		// On the colour submodels, raw acquisition modes require free run: any EXSYNC mode is
		// replaced by Free Run Prog before anything else uses expMode.
		if ( submodel == 2397 ||
				submodel == 2419 ||
				submodel == 2421 || 
				submodel == 2420 )
			if ( (cs.acquisitionMode == BaslerLSprintControl.MODE_RAW ||
					cs.acquisitionMode == BaslerLSprintControl.MODE_ENHANCEDRAW) &&
				cs.expMode != IntX.CC( 'p', 'f' ) &&
				cs.expMode != IntX.CC( 'e', 'f' ) )
				cs.expMode = IntX.CC( 'p', 'f' );		// Free Run Prog

		// Same mode-based exposure as formatToCameraAndWidgets, so the two directions agree.
		if ( cs.expMode == IntX.CC( 'e', 'x' ) )		// EXSYNC Edge
			 adjstate.exposure = 1e6 / adjstate.linerate;

		if ( cs.expMode == IntX.CC( 'p', 'x' ) )		// EXSYNC Prog
			 adjstate.exposure = cs.exposure * 1e3;

		// camclock has to be set before ratecalc and formatToCameraAndWidgets use it, since both
		// take 4/camclock as the count period. 40 MHz is used unless clkSpeed is 80.
		adjstate.camclock = 40e6;
		if ( cs.clkSpeed == 80 )
			adjstate.camclock = 80e6;

		// The output mode is trimmed first, because bitdepthToFormat reads its depth and the
		// widths below depend on the resulting pixel group.
		modelToCamera( cs );

		bitdepthToFormat( cs, vidstate );
		vidstate.vidformat.is.hoffset = 0;
		// A camera stamp adds 16 pixels to the width: aoiWidth 2048 with stamp 1 gives 2064.
		// pixelwidth stores stamp + 1, which formatToCameraAndWidgets turns back into the stamp.
		vidstate.vidformat.xviddim [1] = cs.aoiWidth + ( cs.stamp == 1 ? 16 : 0 );
		vidstate.vidformat.xdatdim [1] = cs.aoiWidth + ( cs.stamp == 1 ? 16 : 0 );
		vidstate.vidformat.pixelwidth [0] = cs.stamp + 1;
		vidstate.vidformat.pixelwidth [1] = cs.stamp + 1;


		/*
		 * Round the width down to a multiple of the pixel grouping.
		 */
		vidstate.vidformat.xviddim [1] = Math.max(
			vidstate.vidformat.xviddim [3] * (vidstate.vidformat.xviddim [1] / vidstate.vidformat.xviddim [3]),
			vidstate.vidformat.xviddim [3]
		);

		// Example: 2063 with a group of 4 becomes 2060, while 3 becomes 4 because of the max, so
		// the width is never below one group.
		vidstate.vidformat.xdatdim [1] = Math.max(
			vidstate.vidformat.xdatdim [3] * (vidstate.vidformat.xdatdim [1] / vidstate.vidformat.xdatdim [3]),
			vidstate.vidformat.xdatdim [3]
		);

		// Defaults: the tap count goes into pixelsperclock with no pixies and camlinkconfig 0. The
		// RGB branch below replaces them.
		vidstate.vidformat.is.pixelsperclock =
			(cs.outputMode & 0xf00) >> 8;
		vidstate.vidformat.is.pixiesperclock = 0;

		vidstate.vidformat.camlinkconfig = 0;

		if ( submodel == 2419 ||
				submodel == 2397 ||
				submodel == 2420 || 
				submodel == 2421 )
		{
			// Raw modes clear PRINC bits 0x9000 and write pixhints 33, which
			// formatToCameraAndWidgets uses to recognise raw. A nonzero fvalLines fixes the line
			// count.
			if ( cs.acquisitionMode == BaslerLSprintControl.MODE_RAW ||
			 		cs.acquisitionMode == BaslerLSprintControl.MODE_ENHANCEDRAW )
			{
				vidstate.xcdxxformat.PRINC &= ~0x9000;
				vidstate.vidformat.dat.pixhints [0] = 33;
				if ( cs.fvalLines != 0 )
				{
					vidstate.vidres.y.datsamples = cs.fvalLines;
					vidstate.vidres.y.vidsamples = cs.fvalLines;
					adjstate.ydim = cs.fvalLines;
				}
			}
			else				//--- BEGIN RGB cameras
			{
				// The RGB path takes its width from the RGB AOI and sets PRINC bits 0x9000.
				vidstate.vidformat.xviddim [1] = cs.aoiWidthRgb + ( cs.stamp == 1 ? 16 : 0 );
				vidstate.vidformat.xdatdim [1] = cs.aoiWidthRgb + ( cs.stamp == 1 ? 16 : 0 );
				vidstate.xcdxxformat.PRINC |= 0x9000;
				// 0x308 is 8 bits over 3 taps and 0x30A is 10 bits over 3 taps, in the outputMode
				// layout. fpgaCL2E1Series grabbers handle both with 3 pixies per clock.
				if ( fpgaCL2E1Series( model ) &&
						cs.outputMode == 0x308 )
				{
					vidstate.vidformat.dat.pixhints [0] = 67;
					vidstate.vidformat.is.pixelsperclock = 0;
					vidstate.vidformat.is.pixiesperclock = 3;
					vidstate.vidformat.dat.pixmems [0] = 4108;
				}
				else
				{
					if ( fpgaCL2E1Series( model ) &&
						cs.outputMode == 0x30A )
					{
						vidstate.vidformat.dat.pixhints [0] = 29155;
						vidstate.vidformat.is.pixelsperclock = 0;
						vidstate.vidformat.is.pixiesperclock = 3;
						vidstate.vidformat.dat.pixmems [0] = 1028;
					}
					else
					{
						vidstate.vidformat.is.pixelsperclock = 0;
						vidstate.vidformat.is.pixiesperclock =
							(cs.outputMode & 0xf00) >> 8;

						// On other grabbers both 3-tap RGB modes use 4 pixies per clock, and the
						// 10-bit one also sets camlinkconfig.
						if ( cs.outputMode == 0x308 ||
							cs.outputMode == 0x30A )
						{
							vidstate.vidformat.is.pixiesperclock = 4;

							if ( cs.outputMode == 0x30A )
							{
								vidstate.vidformat.camlinkconfig = 16945;
							}
						}

						// The pixel hint follows the pixie count: 67 for 3 or 6, and 36 for any
						// other count.
						if ( vidstate.vidformat.is.pixiesperclock == 3 ||
							vidstate.vidformat.is.pixiesperclock == 6 )
						{
							vidstate.vidformat.dat.pixhints [0] = 67;
						}
						else
						{
							vidstate.vidformat.dat.pixhints [0] = 36;
						}
					}
				}
			}
			//--- END RGB cameras
		}

		// Free run clears trigger bits 0x0001 and 0x0002 and sets both counts to 1, leaving the
		// prescaler as it was. Any other mode runs ratecalc to encode adjstate's exposure and line
		// rate.
		if ( cs.expMode == IntX.CC( 'p', 'f' ) ||		// Free Run Prog
				cs.expMode == IntX.CC( 'e', 'f' ) )	// Free Run Edge
			{
				adjstate.triginput = 110;
				vidstate.xcdxxformat.PRINC &= ~0x0001;	// turn off external
				vidstate.xcdxxformat.PRINC &= ~0x0002;	// turn off programable

				vidstate.xcdxxformat.exsync = 1;
				vidstate.xcdxxformat.prin   = 1;
			}
		else
		{
			ratecalc( cs, vidstate );

			framemode( vidstate );
		}
		super.cameraToFormatAndWidgets( cstate, vidstate );
	}


	/**---------------------------------------------------
	/*
	/* This function sets the video state's trigger and
	/* exposure registers from the user entered values.
	/*
	/*---------------------------------------------------*/
	@Override
	void
	widgetsToCameraAndFormat(
		CameraState	cstate,
		Kpxvidstate	vidstate,
		Object		src
	)
	{
		BaslerLSprintState	cs = (BaslerLSprintState) cstate;

		bitdepthToFormat( cs, vidstate );

		// PRINC is rebuilt from zero on every call with a fixed set of base bits, including 0x8000
		// and 0x1000. The steps below add or clear the trigger, prescaler and colour bits.
		vidstate.xcdxxformat.PRINC = 0;
		vidstate.xcdxxformat.EXSYNC = 0;
		vidstate.xcdxxformat.PRINC |= 0x0002;
		vidstate.xcdxxformat.PRINC |= 0x0004;
		vidstate.xcdxxformat.PRINC |= 0x0008;
		vidstate.xcdxxformat.PRINC |= 0x0040;
		vidstate.xcdxxformat.PRINC |= 0x1000;
		vidstate.xcdxxformat.PRINC |= 0x8000;

		// In EXSYNC Edge, exposure and line rate are reciprocals, and whichever widget changed
		// drives the other: 500 µs gives 2000 Hz, and 1000 Hz gives 1000 µs.
		if ( cs.expMode == IntX.CC( 'e', 'x' ) )		// EXSYNC Edge
		{
			if ( src == ni_exposure )
				adjstate.linerate = 1e6 / adjstate.exposure;
			if ( src == ni_linerate )
				adjstate.exposure = 1e6 / adjstate.linerate;
		}

		if ( cs.expMode != IntX.CC( 'p', 'f' ) &&		// Free Run Prog
			 cs.expMode != IntX.CC( 'e', 'f' ) )		// Free Run Edge
		{
			// In triggered modes, editing exposure resets the line rate to its ceiling. ratecalc
			// then keeps a gap of at least 1.4 µs: at 70 kHz (≈14.3 µs) with 100 µs exposure, the
			// gap is 1.4 µs.
			if ( src == ni_exposure )
				adjstate.linerate = ((MoiConstraintDbl) ni_linerate.getConstraints()).getMaxValue();
			ratecalc( cs, vidstate );
			framemode( vidstate );
		}
		else
			adjstate.triginput = 110;

		// Trigger input maps onto PRINC: bit 0x0001 enables the external edge and 0x0010 picks
		// falling. None (110) clears only 0x0001.
		switch ( adjstate.triginput )
		{
		case 43:
			vidstate.xcdxxformat.PRINC |= 0x0001;
			vidstate.xcdxxformat.PRINC &= ~0x0010;
			break;

		case 45:
			vidstate.xcdxxformat.PRINC |= 0x0001;
			vidstate.xcdxxformat.PRINC |= 0x0010;
			break;

		case 110:
			vidstate.xcdxxformat.PRINC &= ~0x0001;
			break;
		}

		// MWETS is reset on each call; line mode 's' sets bit 0x0200, and on fpgaCL2E1Series
		// grabbers voffset is also zeroed.
		vidstate.xcdxxformat.MWETS = 0;
		if ( (vidstate.xcdxxformat.PRINC & 0x8000) != 0 && adjstate.linemode == 's' )
		{
			vidstate.xcdxxformat.MWETS = 0x0200;
			if ( fpgaCL2E1Series( model ) )
				vidstate.vidformat.is.voffset = 0;
		}

		vidstate.vidres.y.datsamples = adjstate.ydim;
		vidstate.vidres.y.vidsamples = adjstate.ydim;

		// The colour submodels set PRINC bits 0x9000 for RGB and clear them for the raw
		// acquisition modes.
		if ( submodel == 2419 ||
				submodel == 2397 ||
				submodel == 2420 || 
				submodel == 2421 )
		{
			if ( cs.acquisitionMode != BaslerLSprintControl.MODE_RAW &&
					cs.acquisitionMode != BaslerLSprintControl.MODE_ENHANCEDRAW )
			{
				vidstate.xcdxxformat.PRINC |= 0x9000;
			}
			else
			{
				vidstate.xcdxxformat.PRINC &= ~0x9000;
				// In acquisitionMode MODE_RAW/MODE_ENHANCEDRAW the line count is made even and at least
				// 2. For example, 5 becomes 4 and 1 becomes 2. The count is also stored as fvalLines.
				adjstate.ydim = cs.fvalLines = Math.max( 2, 2*(adjstate.ydim/2) );
				vidstate.vidres.y.datsamples = adjstate.ydim;
				vidstate.vidres.y.vidsamples = adjstate.ydim;
			}
		}

		// The V Drive choice is applied last, so it overrides the 0x8000 base bit and the
		// colour-mode bits set above. A value other than 109 or 115 leaves the bit as the steps
		// above left it.
		switch ( adjstate.vertinput )
		{
		case 109:
			vidstate.xcdxxformat.PRINC |= 0x8000;
			break;

		case 115:
			vidstate.xcdxxformat.PRINC &= ~0x8000;
			break;
		}

		super.widgetsToCameraAndFormat( cstate, vidstate, src );
	}


	/**---------------------------------------------------
	/*
	/* This function calculates the PRINC prescaler and
	/* the EXSYNC and PRIN counts from the user entered
	/* values for the linerate and exposure duration.
	/*
	/*---------------------------------------------------*/
	private
	void
	ratecalc(
		CameraState	cstate,
		Kpxvidstate	vidstate
	)
	{
		BaslerLSprintState cs = (BaslerLSprintState) cstate;
		int princ = 0;
		double td;
		double texp;
		double exsync, presync;
		double period;

		//
		//---- Zero out the encoded parameters.
		//
		vidstate.xcdxxformat.prin  = 0;
		vidstate.xcdxxformat.exsync = 0;
		// One count lasts 4/camclock seconds, 1e-7 s at 40 MHz; exposure is converted from
		// microseconds to seconds.
		period = 4 / adjstate.camclock;

		texp = adjstate.exposure / 1.0e6;

		// td is the rest of the line period after exposure and trt, floored at 1.4 µs. At 1000 Hz
		// with 100 µs exposure and trt 0: td = 9e-4 s, giving counts of 1000 and 9000 with no
		// prescaling.
		td = Math.max( 1.4e-6, 1.0/adjstate.linerate - adjstate.trt - texp );

		exsync = texp / period;
		presync = td / period;

		//---- Halve the counts, raising the prescaler, until both fit in 16 bits.

		while ( princ < 7 && ( (int) exsync > 65535 || (int) presync > 65535 ) )
		{
			// Each halving doubles the count period, for a prescaler of at most 7. Example: 10 ms
			// exposure gives 100000 counts, which halves once to 50000 with prescaler 1.
			exsync /= 2;
			presync /= 2;
			princ++;
		}

		// Past prescaler 7 the counts are clipped to 65535. A 1 s exposure at 40 MHz still needs
		// 78125 counts after 7 halvings, so it is capped near 0.84 s.
		if ( princ >= 7 )
		{
			princ = 7;
			exsync = Math.min( exsync, 65535 );
			presync = Math.min( presync, 65535 );
		}
		// With an external edge trigger the grabber's gap count is forced to 1.
		if ( adjstate.triginput != 110 )
		presync = 1;							// free run sync pulses

		// Both counts are at least 1, so a zero exposure or gap still encodes as one count.
		texp   = Math.max( 1, exsync );
		td = Math.max( 1, presync );

		// The prescaler occupies PRINC bits 7–9 (mask 0x0380), which formatToCameraAndWidgets
		// reads back.
		vidstate.xcdxxformat.PRINC &= ~0x0380;
		vidstate.xcdxxformat.PRINC |= princ << 7;
		// Counts above 32767 become negative as a short; formatToCameraAndWidgets masks them with
		// 0xffff, so 65535 still reads back as 65535.
		vidstate.xcdxxformat.exsync = (short) IntX.round( texp );
		vidstate.xcdxxformat.prin = (short) IntX.round( td );
	}




	private
	void
	framemode( Kpxvidstate	vidstate )
	{
		vidstate.vidformat.is.fieldperiodicity = 1;
		if ( (vidstate.xcdxxformat.PRINC & 0x0001 ) != 0 )
			vidstate.vidformat.is.fieldperiodicity = 1;
	}
	
	
	private
	String
	cameraName( int submodel )
	{
		String		name; 
		
		// Each known submodel maps to a camera name; any other submodel gets "", which the
		// constructor passes on to the camera state and the control panel.
		switch ( submodel )
		{
		case 2380:
			name = "spL2048_39km";
			break;

		case 2381:
			name = "spL2048_70km";
			break;

		case 2382:
			name = "spL2048_140km";
			break;

		case 2383:
			name = "spL4096_20km";
			break;

		case 2384:
			name = "spL4096_39km";
			break;

		case 2385:
			name = "spL4096_70km";
			break;

		case 2386:
			name = "spL4096_140km";
			break;

		case 2397:
			name = "spL4096_70kc";
			break;

		case 2419:
			name = "spL2048_70kc";
			break;

		case 2420:
			name = "spL2048_39kc";
			break;

		case 2421:
			name = "spL4096_39kc";
			break;

		default:
			name = "";
			break;
		}
		
		return name;
		
	}


	/**
	 *	In autoformat, access the Basler's camera controls dialog to
	 *	find out how it's configured, then append that information as
	 *	binary data to the end of any camera control commands that
	 *	are in the .pxl file.
	 */

	@Override
	protected
	void
	exportCameraToFormat(
		CameraState	cstate,
		Kpxvidstate	vidstate
	)
	{
		// Nothing is exported without a control panel.
		if ( pan_camctrl == null )
			return;

		try
		{
			//---- Get current length of camera control string

			int		clen = vidstate.camcntl.cntlcntreset +
				vidstate.camcntl.cntlcntxmteot +
				vidstate.camcntl.cntlcntrcveot +
				vidstate.camcntl.cntlcntinit;

			//---- Get measurement data stream

			byte [] upload = pan_camctrl.getUploadDataStream(
				BaslerLSprintControl.STREAMFORMAT_LENGTHDATA );

			//---- Cat image data onto camera control string

			byte [] temp = new byte [clen + upload.length];
			// The first clen bytes of the existing control data are kept and the upload stream is
			// appended after them. With clen 40 and 100 uploaded bytes, the new array is 140 long
			// with the upload at 40–139. cntlcntadj records 100 so downloadFormatToCamera can find
			// it.
			System.arraycopy( vidstate.camcntl.cntldata8, 0, temp, 0, clen );
			System.arraycopy( upload, 0, temp, clen, upload.length );
			vidstate.camcntl.cntldata8 = temp;

			//---- Don't forget to add in length of image data

			vidstate.camcntl.cntlcntadj = upload.length;

			//---- If autoformat gets used to do a download to memory, we'll
			//---- have a fast enough timeout regardless of how the camera
			//---- parameters dialog is set to read from camera.

			vidstate.camcntl.cntlrcvtout =
				Math.max( vidstate.camcntl.cntlrcvtout,
					pan_camctrl.getUploadDataTimeout() );

			// At least one retry more than the upload itself uses, and at least as many as already
			// set.
			vidstate.camcntl.cntlretries =
				Math.max( vidstate.camcntl.cntlretries,
					pan_camctrl.getUploadDataRetries() + 1 );

			//---- Whether or not we uploaded, record baud rate

			SerialControlParms scp = pan_camctrl.getRS232Parms();

			if ( scp != null )
			{
				// The baud rate is stored multiplied by 10.
				vidstate.camcntl.cntlparms [0] = scp.baud * 10;
			}
		}
		catch ( SerialControlException e )
		{
			// If the upload stream cannot be obtained, the exception arrives before anything is
			// changed, and the error is only logged.
			ErrLog.post( this, e );
		}
	}


	/**
	 *	When autoformat downloads serial commands, look to see if we
	 *	have some downloaded image data.  If so, strip the image data
	 *	from the cntldata8 and send it to dialog objects as a byte array.
	 */

	@Override
	void
	downloadFormatToCamera(
		CameraState	cstate,
		Kpxcamcntl	camcntl
	)
	{
		// Only control mode 4 carries appended upload data, and a zero cntlcntadj means nothing
		// was appended.
		if ( camcntl.cntlmode != 4 )
			return;

		if ( camcntl.cntlcntadj == 0 )
			return;

		try
		{
			byte [] ba = new byte [camcntl.cntlcntadj];

			// The upload data starts at the same offset exportCameraToFormat used: the sum of the
			// four command counts.
			System.arraycopy( camcntl.cntldata8,
				camcntl.cntlcntreset + camcntl.cntlcntxmteot +
				camcntl.cntlcntrcveot + camcntl.cntlcntinit,
				ba, 0, ba.length );

			// The extracted bytes are handed to the control panel, which applies them.
			pan_camctrl.setUploadDataStream( ba );
		}
		catch ( SerialControlException e )
		{
			ErrLog.post( this, e );
		}
	}


	/**
	 * Read-only display of six values the camera stamps into the image, refreshed from image and
	 * viewer events.
	 */
	class AoiStampPanel
		extends MuiPanel
		implements MuiInputee, ImageVatcher
	{
		ImageVorker	iv;
		VideoImageObj io;
		MuiNumInput ni_integrity;
		MuiNumInput ni_counter;
		MuiNumInput ni_sum;
		MuiNumInput ni_Nhigh;
		MuiNumInput ni_Nlow;
		MuiNumInput ni_contrast;
		PIXCIDXXBaslerSprintAdjust adjust;

		public
		AoiStampPanel(
			PIXCIDXXBaslerSprintAdjust	adjust,
			VideoImageObj obj,
			ImageVorker iv
		)
		{
			this.iv = iv;
			this.io = obj;
			this.adjust = adjust;

			String s1 = "Status, as reported by the camera.", s2 = "See the Basler L800k User's Manual for more information.";

			MoiFrases		rsrc = new MoiFrases( getClass() );

			// Integrity is shown in base 16 and the other five in base 10. With no constraint and
			// no increment the fields only display values.
			ni_integrity = new MuiNumInput( this, rsrc, "Integrity Stamp", null,
					new RefIntVar(0), null, new MoiStrLong( 16 ), null, MuiStyle.intWidth, 35 );

			ni_counter = new MuiNumInput( this, rsrc, "Line Counter Stamp", null,
					new RefIntVar(0), null, new MoiStrLong( 10 ), null, MuiStyle.intWidth, 35 );

			ni_sum = new MuiNumInput( this, rsrc, "Line Sum Stamp", null,
					new RefIntVar(0), null, new MoiStrLong( 10 ), null, MuiStyle.intWidth, 35 );

			ni_Nhigh = new MuiNumInput( this, rsrc, "High Pixel Count Stamp", null,
					new RefIntVar(0), null, new MoiStrLong( 10 ), null, MuiStyle.intWidth, 35 );

			ni_Nlow = new MuiNumInput( this, rsrc, "Low Pixel Count Stamp", null,
					new RefIntVar(0), null, new MoiStrLong( 10 ), null, MuiStyle.intWidth, 35 );

			ni_contrast = new MuiNumInput( this, rsrc, "Contrast Value Stamp", null,
					new RefIntVar(0), null, new MoiStrLong( 10 ), null, MuiStyle.intWidth, 35 );


			ni_integrity.setTip( rsrc, s1 + " " + s2 );
			ni_counter.setTip( rsrc, s1 + " " + s2 );
			ni_sum.setTip( rsrc, s1 + " " + s2 );
			ni_Nhigh.setTip( rsrc, s1 + " " + s2 );
			ni_Nlow.setTip( rsrc, s1 + " " + s2 );
			ni_contrast.setTip( rsrc, s1 + " " + s2 );

			swingSetLayout( new GridBagLayout() );

				AwtX.gridBagAdd( this, 0, -1, 1, 1, 	GridBagConstraints.WEST, 	ni_integrity );
				AwtX.gridBagAdd( this, 0, -1, 1, 1, 	GridBagConstraints.WEST, 	ni_counter );
				AwtX.gridBagAdd( this, 0, -1, 1, 1, 	GridBagConstraints.WEST, 	ni_sum );
				AwtX.gridBagAdd( this, 0, -1, 1, 1, 	GridBagConstraints.WEST, 	ni_Nhigh );
				AwtX.gridBagAdd( this, 0, -1, 1, 1, 	GridBagConstraints.WEST, 	ni_Nlow );
				AwtX.gridBagAdd( this, 0, -1, 1, 1, 	GridBagConstraints.WEST, 	ni_contrast );

			// Registers for image events only when an image object exists, then shows the current
			// values at once.
			if ( obj != null )
			{
				obj.addVatcher( this );
				imageUpdated();
			}
		}

		@Override
		public void
		dispose()
		{
			// Unregisters so the image object stops calling back into a disposed panel.
			if ( io != null )
				io.removeVatcher( this );

			super.dispose();
		}

		/**
		 *	The ImageVatcher interface is in order to get notified when
		 *	the imagespace changes so that the stamped aoi gets re-displayed.
		 */

		protected
		void
		imageUpdated()
		{
			// With the stamp off, all six fields show 0 without touching the image.
			if ( ((BaslerLSprintState)
				adjust.camstate).stamp == 0 )
			{
				ni_integrity.setVar( new RefIntVar( 0 ) );
				ni_counter.setVar( new RefIntVar( 0 ) );
				ni_sum.setVar( new RefIntVar( 0 ) );
				ni_Nhigh.setVar( new RefIntVar( 0 ) );
				ni_Nlow.setVar( new RefIntVar( 0 ) );
				ni_contrast.setVar( new RefIntVar( 0 ) );
				return;
			}

			Jpximage jpximage = null;

			try
			{
				jpximage = new Jpximage( 14 );

				// Opens the buffer after iv's current one, since the index passed is the current
				// buffer plus one.
				PIXCIDXXBaslerSprintAdjust.this.pxlib.initPximage( io.getUnitBit(), jpximage, 0, 0, 
					31232 + io.getDefineState(),
					iv.getCurrentBuffer() + 1, 0
				);

				// Needs at least 16 columns, because 16 values are read starting at column
				// imdim.sex − 16.
				if ( jpximage.imdim.sex >= 16 )
				{
					if ( jpximage.d.pixietype == 1 )
					{
						byte [] sradat = new byte [16];

						jpximage.ioset( 0, 1, 1 );
						// With byte pixels, values are little-endian: bytes 0x34, 0x12 give
						// 0x1234. Sum and contrast use three bytes each, while entries 7 and 15
						// are not read.
						jpximage.ioread_byte( 0, sradat, 16, jpximage.imdim.sex - 16, 0 );

						ni_integrity.setVar( new RefIntVar( (sradat [0] & 0xff) | ((sradat [1] & 0xff) << 8) ) );
						ni_counter.setVar( new RefIntVar( (sradat [2] & 0xff) | ((sradat [3] & 0xff) << 8) ) );
						ni_sum.setVar( new RefIntVar( (sradat [4] & 0xff) | ((sradat [5] & 0xff) << 8) | ((sradat [6] & 0xff) << 16)) );
						ni_Nhigh.setVar( new RefIntVar( (sradat [8] & 0xff) | ((sradat [9] & 0xff) << 8) ) );
						ni_Nlow.setVar( new RefIntVar( (sradat [10] & 0xff) | ((sradat [11] & 0xff) << 8) ) );
						ni_contrast.setVar( new RefIntVar( (sradat [12] & 0xff) | ((sradat [13] & 0xff) << 8) | ((sradat [14] & 0xff) << 16)) );
						return;
					}
					else if ( jpximage.d.pixietype == 2 )
					{
						short [] sradat = new short [16];
						int shift;

						jpximage.ioset( 0, 2, 1 );
						jpximage.ioread_short( 0, sradat, 16, jpximage.imdim.sex - 16, 0 );

						// With wider pixels, each 8-bit stamp byte sits in the upper bits: the
						// shift is 2 for 10-bit data and 4 otherwise. A 10-bit pixel 0x2A4 yields
						// 0xA9.
						shift = ((BaslerLSprintState)
							adjust.camstate).outputMode & 0xf;
						if ( shift == 10 )
							shift = 2;
						else
							shift = 4;

						ni_integrity.setVar( new RefIntVar( ( (sradat [0] >> shift) & 0xff ) | (((sradat [1] >> shift) & 0xff ) << 8) ) );
						ni_counter.setVar( new RefIntVar( ( (sradat [2] >> shift) & 0xff ) | (((sradat [3] >> shift) & 0xff ) << 8) ));
						ni_sum.setVar( new RefIntVar( ( (sradat [4] >> shift) & 0xff ) | (((sradat [5] >> shift) & 0xff ) << 8) | (((sradat [6] >> shift) & 0xff ) << 16)) );

						ni_Nhigh.setVar(
							new RefIntVar(
								( (sradat [8] >> shift) & 0xff ) | 
								(((sradat [9] >> shift) & 0xff ) << 8)
							)
						);
						ni_Nlow.setVar(
							new RefIntVar(
								( (sradat [10] >> shift) & 0xff ) | 
								(((sradat [11] >> shift) & 0xff ) << 8)
							)
						);
						ni_contrast.setVar(
							new RefIntVar(
								( (sradat [12] >> shift) & 0xff ) |
								(((sradat [13] >> shift) & 0xff ) << 8) |
								(((sradat [14] >> shift) & 0xff ) << 16)
							)
						);
						return;
					}
				}
			}
			catch ( JpxerrnoException e )
			{
				ErrLog.post( this, e );
			}
			finally
			{
				// Runs on every path, including the early returns, so the image handle is always
				// released.
				if ( jpximage != null )
					jpximage.destruct();
			}

			//---- No stamp could be read
			ni_integrity.setVar( new RefIntVar( 0 ) );
			ni_counter.setVar( new RefIntVar( 0 ) );
			ni_sum.setVar( new RefIntVar( 0 ) );
			ni_Nhigh.setVar( new RefIntVar( 0 ) );
			ni_Nlow.setVar( new RefIntVar( 0 ) );
			ni_contrast.setVar( new RefIntVar( 0 ) );
		}

		/**
		 * The fields are display-only, so input events are ignored.
		 */
		@Override
		public void
		muiAction(
			Object inputee,
			Object arg1,
			Object arg2
		)
		{
		}

		@Override
		public void
		eventFromImageObj(
			ImageObj		caller,
			ImageObjEvent	oe,
			int				tag
		)
		{
			// Flags 0x100 or 0x800 dispose the panel, which also unregisters it; flag 0x40, or any
			// of 0x01, 0x02 and 0x04, refreshes the stamp.
			if ( (oe.flags & (0x100 | 0x800)) != 0 )
			{
				dispose();
				return;
			}

			if ( (oe.flags & 0x40) != 0 )
			{
				imageUpdated();
				return;
			}

			if ( (oe.flags & (0x02 | 0x01 | 0x04)) != 0 )
			{
				imageUpdated();
				return;
			}
		}

		@Override
		public void
		eventFromImageViewer(
			ImageObj		caller,
			ImageVorker		imageviewer,
			ImageObjEvent	oe,
			int				tag
		)
		{
			// From the viewer, only flag 0x08 triggers a refresh.
			if ( (oe.flags & 0x08) != 0 )
			{
				imageUpdated();
				return;
			}
		}
	}
}
