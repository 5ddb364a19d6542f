import java.awt.BorderLayout;
import java.awt.GridBagLayout;
import java.awt.GridBagConstraints;

/**
 * Capture adjust panel for the Sensors Unlimited 640SDV on a PIXCI board. It keeps the panel's
 * trigger widgets, adjstate, camstate and the PRINC/EXSYNC hardware format in step with one
 * another, and stores per-unit state in keeper.
 */
class PIXCIDXXSensorsUnlimited640SDVAdjust
	extends XCAPCaptureAdjustPanel
	implements MuiInputee
{
	final PIXCIDXXSensorsUnlimited640SDVParms keeper =
		PIXCIDXXSensorsUnlimited640SDVParms.keeper;
	PIXCIDXXSensorsUnlimited640SDVState adjstate = null;

	// Sensors Unlimited's camera control panel
	SensorsUnlimited640SDVControl pan_camctrl;

	// Camera title
	String camtitle;

	// Camera submodel.
	int submodel;

	// Flip panel to display either frame rate or trigger period
	MuiFlip flp_framerate;
	
	// The Adjust panels
	MuiCard card;
	MuiCard card0;

	// Trigger Panel
	MuiBoxN box_trig;

	// Exposure mode input
	MuiListInput lst_expmode;

	// Trigger mode input
	MuiDoxInput dox_trigmode;

	// Trigger input
	MuiListInput lst_triginput;

	// Frame rate input.
	MuiNumInput ni_framerate;

	// Exposure input.
	MuiNumInput ni_exposure;

	// Trigger rate input.
	MuiNumInput ni_trigerate;

	// Constructor.
	public PIXCIDXXSensorsUnlimited640SDVAdjust(
		MuiFrame muiparent,
		Kpxlib kpxlib,
		VideoImageObj vidimg,
		ImageVorkerVideo imgvorker,
		int options,
		int submodel,
		String camtitle )
	{
		// The constructor's options bits: 0x01 discards the saved camstate and adjstate, 0x04
		// discards the saved serial parms, and 0x40 passes 8192 to the camera control and skips
		// setHooks here.
		super( muiparent, kpxlib, vidimg, imgvorker, true, options );

		this.camtitle = camtitle;
		this.submodel = submodel;

		// Initialize keeper.camstate for this camera if necessary.
		if (	(options & 0x01)
			!=	0
		||	keeper.camstate[getUnitID()] == null )
		{
			keeper.camstate[getUnitID()] =
				new SensorsUnlimited640SDVState();
		}

		// Initialize working adjstate.
		if (	(	(options & 0x01)
				!=	0
			)
		||	keeper.adjstate[getUnitID()] == null )
		{
			captadjparms = adjstate = new PIXCIDXXSensorsUnlimited640SDVState();
		}
		else
		{
			// Works on a clone, so edits made here reach keeper only through dispose.
			captadjparms = adjstate =
				(	(PIXCIDXXSensorsUnlimited640SDVState)
					keeper.adjstate[getUnitID()].clone()
				);
		}

		// Initialize keeper.camlinkparm if necessary.
		if (	(	(options & 0x04)
				!=	0
			)
		||	keeper.camlinkparm[getUnitID()] == null )
		{
			keeper.camlinkparm[getUnitID()] =
				new KxclibCamLinkSerialControlParms( vidimg != null );
		}
		// If open pixci board for this unit, then open serial port.
		else if( vidimg != null )
		{
			// Unless in control mode OFFLINE.
			if( keeper.camstate[getUnitID()].ctrlmode != CameraState.OFFLINE )
				keeper.camlinkparm[getUnitID()].open = 1;
		}

		// Initialize camstate.
		camstate = (SensorsUnlimited640SDVState)
			keeper.camstate[getUnitID()].clone();
		
		// Create SensorsUnlimited640SDVControl panel.
		camctrl = pan_camctrl =
			new SensorsUnlimited640SDVControl(
				this,
				(SensorsUnlimited640SDVState) camstate,
				vidimg == null ?
					nullPxlibCameraLinkSerialControlParms() :
					keeper.camlinkparm[getUnitID()],
				camtitle,
				"SU640SDV",
				vidimg == null ?
					nullPxlibCameraLinkSerialControl() :
					new KxclibCamLinkSerialControl(
						kpxlib, getUnitID() ),
				(options & 0x40) !=
				0 ? CameraControlPanel.NOSHOWANDTELL : 0 );
		
		// Resource strings.
		MoiFrases moiFrases = new MoiFrases( getClass() );

		// Create inputs in the Capture Panel.
		
		lst_expmode =
			new MuiListInput(
				this,
				new RefIntVar( ((SensorsUnlimited640SDVState) camstate).trigger ),
				moiFrases, 
				"Camera Trig. Mode", 
				MuiStyle.intWidth, 
				true, 
				0x20 );
		// Item values are chars: 0x69 is 'i'. These are the same codes that camstate.trigger is
		// tested against throughout.
		lst_expmode.addItem( moiFrases, "Internal", 0x69 );
		lst_expmode.addItem( moiFrases, "Ext. Mode 1", 1 );
		lst_expmode.addItem( moiFrases, "Ext. Mode 2", 2 );
		lst_expmode.addItem( moiFrases, "Ext. Mode 3", 3 );
		lst_expmode.fixVar();
		lst_expmode.setTip( moiFrases,
			"Camera's operating mode; a duplicate of the "+
			"Exposure Mode control for convenience. See the "+
			"Sensors Unlimited camera's manual for more information." );
		
		// Values are 's' (0x73) for single shot and 'c' (0x63) for continuous. They are tested by
		// number in the methods below.
		dox_trigmode =
			new MuiDoxInput(
				this,
				new RefIntVar( adjstate.trigmode ),
				-1,
				true,
				0x020000 );
		dox_trigmode.addItem( moiFrases, "Single Shot", 's', true );
		dox_trigmode.addItem( moiFrases, "Continuous", 'c', true );
		dox_trigmode.fixVar();
		dox_trigmode.setTip(moiFrases,
			"In camera modes where initiation of each exposure is "+
			"controlled externally (to the camera), whether the "+
			"frame grabber is to continuously generate periodic "+
			"exposure pulses." );

		
		lst_triginput =
			new MuiListInput(
				this,
				new RefIntVar( adjstate.triginput ),
				moiFrases, 
				"Trigger Input", 
				MuiStyle.intWidth, 
				true, 
				0x20 );
		// Values are 'n' (0x6E), '+' (0x2B), '-' (0x2D) and 'b' (0x62). They are tested by number
		// in the methods below.
		lst_triginput.addItem( moiFrases, "None", 'n' );
		lst_triginput.addItem( moiFrases, "Rising Edge", '+' );
		lst_triginput.addItem( moiFrases, "Falling Edge", '-' );
		lst_triginput.addItem( moiFrases, "Snap Button", "Button", 'b' );
		lst_triginput.fixVar();
		lst_triginput.setTip(moiFrases,
			"In camera modes where initiation of each exposure is "+
			"controlled externally (to the camera), how each single "+
			"exposure is to be triggered: By clicking Snap (no external "+
			"trigger), the rising edge of an external trigger, or the "+
			"falling edge of an external trigger." );
			
		
		// Frame rate number input.
		ni_framerate = new MuiNumInput(
			this,
			moiFrases, 
			"Controlled Frame Rate", 
			null, 
			new RefDblVar( adjstate.framerate ), 
			new MoiConstraintDblFreq( (1.0/100), 24.0 ), 
			new MoiStrDblFreq( 
				'f', 3, MuiStyle.intWidth, 
				0x0C0006, 0x040000, 0x040000 ), 
			new MoiIncDecDbl( 1.0, 1.0, 5, 4 ), 
			MuiStyle.intWidth, 0xc0410020 );
		ni_framerate.setTip(moiFrases,
			"In camera modes where the initiation of each exposure is "+
			"controlled externally (to the camera) and where the "+
			"frame grabber is generating periodic exposure pulses, "+
			"the period, or rate, of the exposure pulses." );

		// Trigger rate number input.
		ni_trigerate = new MuiNumInput(
			this,
			moiFrases, 
			"Min. Retrigger Period", 
			null, 
			new RefDblVar( adjstate.framerate ), 
			new MoiConstraintDblFreq( (1.0/100), 24.0 ), 
			new MoiStrDblFreq( 
				'f', 3, MuiStyle.intWidth, 
				0x0C0060, 0x000020, 0x040000 ), 
			new MoiIncDecDbl( 1.0, 1.0, 5, 4 ), 
			MuiStyle.intWidth, 0xc0410020 );
		ni_trigerate.setTip(moiFrases,
			"The minimum period after application of one trigger "+
			"during which any additional triggers to the frame "+
			"grabber are ignored." );

		// Exposure number input.
		ni_exposure = new MuiNumInput(
			this,
			moiFrases, 
			"Controlled Exposure", 
			null, 
			new RefDblVar( adjstate.exposure ), 
			new MoiConstraintDblTime( 
				0.00016,
				Math.pow( 2.0, 16.0 ) * 4.0 * Math.pow( 2.0, 7.0 ) / 25000.0 ), 
			new MoiStrDblTime( 
				'f', 3, MuiStyle.intWidth, 
				0x00000F, 0x000002, 0x000002 ), 
			new MoiIncDecDbl( 1.0 ), 
			MuiStyle.intWidth, 0xc0410020 );
		ni_exposure.setTip(moiFrases,
			"In camera modes where the duration of each exposure is "+
			"controlled externally (to the camera) and by the "+
			"frame grabber, the duration of the exposure pulses." );

		// The flip shows 't' (retrigger period) when an edge trigger is selected and 'f'
		// otherwise. See setMuiDisable.
		flp_framerate = new MuiFlip();
		flp_framerate.addFlip( 'f', ni_framerate );
		flp_framerate.addFlip( 't', ni_trigerate );

		// Initialize inputs.
		getMuiInput( null );
		
		// Set proper disable.
		setMuiDisable( camstate );

		// Trigger Tab
		box_trig = new MuiBoxN( moiFrases, "Trigger", new GridBagLayout(), 0x340000 );
		AwtX.gridBagAdd( box_trig, 0, -1, 1, 1, GridBagConstraints.EAST, lst_expmode );
		AwtX.gridBagAdd( box_trig, 0, -1, 1, 1, GridBagConstraints.EAST, flp_framerate );
		AwtX.gridBagAdd( box_trig, 0, -1, 1, 1, GridBagConstraints.EAST, ni_exposure );
		AwtX.gridBagAdd( box_trig, 0, -1, 1, 1, GridBagConstraints.EAST, lst_triginput );
		AwtX.gridBagAdd( box_trig, 0, -1, 1, 1, GridBagConstraints.EAST, dox_trigmode, MuiStyle.getScaledVerticalInsets(50) );

		// Resolution Tab
		MuiBoxN reso = new MuiBoxN( moiFrases, "Resolution", new GridBagLayout(), 0x340000 );
		AwtX.gridBagAdd( reso, 0, -1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_aoiall, MuiStyle.getScaledVerticalInsets() );
		AwtX.gridBagAdd( reso, 0, -1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_aoisub );
		
		// Setup the cards: Buf, Res, Trig
		card0 = new MuiCard( 0x060000 );
		card0.addCard( moiFrases, "Buf", "Capt Buf", box_bufs );
		card0.addCard( moiFrases, "Res", "Capt Res", reso );
		card0.addCard( moiFrases, "Trig", "Capt Trig", box_trig);
		
		// Setup first card grouping.
				
		card = new MuiCard( 0x140000 );
				  
		card.addCard(  moiFrases, "Capt", 
			new MuiBox1( moiFrases, "Capture", 
				new MuiBorderPanel( null, null, card0, null, box_live ) ) );
		card.addCard( moiFrases, "Preset", pan_saved );

		// Set frame content.
		swingSetLayout( new BorderLayout() );
		swingAdd( "West",
			new MuiBox1(
				( vidimg == null ? 
					kpxlib.getBoardName() :
					kpxlib.modelName( 
						kpxlib.getConfModel( vidimg.getUnitID() ),
						true ) ),
				card ) );
		swingAdd( "Center", new MuiBox1( camtitle, pan_camctrl ) );

		// Compute frame contents' size.
		pack();
		
		// Set frame location to packed size.
		setDefaultLocation();

		// Show.
		setVisible( true );
		
		// Define interactive controls.
		
		if( (options & 0x40) == 0 )
			super.setHooks();
	} // END: PIXCIDXXSensorsUnlimited640SDVAdjust()


	// Set interactive controls to their listeners.
	protected void setHooks()
	{
		// With option 0x40 the constructor skipped setHooks. In that case the camera control is
		// shown here before hooks are set.
		if( 	((_options & 0x40) !=0)
		&&	pan_camctrl instanceof SensorsUnlimited640SDVControl )
		{
			pan_camctrl.showAndTell();
		}

		super.setHooks();
	} // END: setHooks()

	// Clean up.
	public void dispose()
	{
		// Save state in keeper.
		if( pan_camctrl != null )
		{
			// If the state is not the expected class, keeper keeps its previous camstate.
			try
			{
				keeper.camstate[getUnitID()] = 
					(SensorsUnlimited640SDVState) pan_camctrl.getCameraState();
			}
			catch( ClassCastException exception )
			{
			}

			// Update keeper.camlinkparm if needed.
			if( pan_camctrl.getRS232Parms().getClass().getName().equals( 
					keeper.camlinkparm[getUnitID()].getClass().getName() ) )
			{
				keeper.camlinkparm[getUnitID()] =
					(KxclibCamLinkSerialControlParms) 
					pan_camctrl.getRS232Parms();
			}

			// Save adjstate in keeper.
			keeper.adjstate[getUnitID()] = 
				(PIXCIDXXSensorsUnlimited640SDVState) adjstate.clone();
		}

		// Cleanup panel
		if( pan_camctrl != null )
			pan_camctrl.dispose();

		// Super call.
		super.dispose();
	} // END: dispose()

    // What Adjust panel we are - Camera specific.
    public static int getAdjustPanelType()
    {
	return TYPECAMERACUSTOM;
    }
	
	// Collect snap parameters of the trigger controls.
	protected void snapExsyncParameters(
		RefString ret,
		Object[] args  )
	{
		// Collect video trigger parameters.
		snapParameters( ret, args, box_trig, lst_expmode );
	} // END: snapExsyncParameters()
	
	// --------------------- Action Listener ---------------------
	public void muiAction(
		Object obj, 
		Object param1, 
		Object param2 )
	{
		// This list mirrors the camera control's trigger list. The value is forwarded and the
		// camera panel's own handler is run, so both panels show the same mode.
		if (	obj == lst_expmode )
		{			
			// Make Camera and Adjust Panels consistent.			
			pan_camctrl.lst_trigger.updateVar( lst_expmode.getTheVar().get() );
			pan_camctrl.muiAction( pan_camctrl.lst_trigger, null, null );
			
		}
		else
		{
			if( 	obj instanceof MuiInput )
				getMuiInput( obj );
			super.muiAction1(obj, param1 );
		}		
	} // END: muiAction()

	// ---------  Camera Control synchronization ---------
	// Get MUI inputs into camera and adjust states.
	void getMuiInput( Object source )
	{
		// Get MUI Inputs into adjstate
		adjstate.trigmode = dox_trigmode.getTheVar().get();
		adjstate.triginput = lst_triginput.getTheVar().get();
		adjstate.exposure = ((RefDbl)ni_exposure.getTheVar()).get();
		// A null source reads both rate inputs. Both write adjstate.framerate, so ni_trigerate's
		// value is the one kept.
		if (	(	source == null
			)
		||	(	source == ni_framerate
			) )
		{
			adjstate.framerate = ((RefDbl)ni_framerate.getTheVar()).get();
		}
		if (	(	source == null
			)
		||	(	source == ni_trigerate
			) )
		{
			adjstate.framerate = ((RefDbl)ni_trigerate.getTheVar()).get();
		}

		// Super call.
		super.getMuiInput( source );
	} // END: getMuiInput()
	
	// Set MUI inputs from adjust state, if possible.
	void setMuiInput( )
	{
		// Set leftovers 
		lst_expmode.setVar( new RefIntVar( ((SensorsUnlimited640SDVState) camstate).trigger ) ); 
		dox_trigmode.setVar( new RefIntVar( adjstate.trigmode ) ); 
		ni_framerate.setVar( new RefDblVar(adjstate.framerate) ); 
		ni_trigerate.setVar( new RefDblVar(adjstate.framerate) ); 
		ni_exposure.setVar( new RefDblVar(adjstate.exposure) ); 
		lst_triginput.setVar( new RefIntVar( adjstate.triginput ) );

		super.setMuiInput( );
	} // END: setMuiInput()
		
	
	// Set MUI number input constraints based on camera state.
	void setMuiConstraints(
		CameraState camstate,
		Kpxvidstate vidstate )
	{
		SensorsUnlimited640SDVState cs = (SensorsUnlimited640SDVState) camstate;


		super.setMuiConstraints( camstate, vidstate ); 
	} // END: setMuiConstraints()
	

	// Set MUI input disables based on camera state.
	void setMuiDisable(
		CameraState camstate,
		Kpxvidstate vidstate )
	{
		SensorsUnlimited640SDVState cs = (SensorsUnlimited640SDVState) camstate;

		// Active states are saved before the update so the card changes only when a control goes
		// from inactive to active.
		boolean camopen = pan_camctrl.isChannelOpenOrOffline();
		lst_expmode.setActive( camopen, 0 );
		
		
		boolean wd_trigmode = dox_trigmode.getActive();
		boolean wd_framerate = ni_framerate.getActive();
		boolean wd_exposure = ni_exposure.getActive();
		boolean wd_triginput = lst_triginput.getActive();
		boolean wd_trigrate = ni_trigerate.getActive();
		
		// Grabber trigger controls apply only in external camera modes, not Internal (0x69) or
		// Ext. Mode 3.
		dox_trigmode.setActive(
				cs.trigger != 0x69 && cs.trigger != 3, 0);
		
		// The controlled frame rate applies only when there is no trigger input ('n') and
		// triggering is not single shot ('s').
		ni_framerate.setActive(
				cs.trigger != 0x69 &&
						cs.trigger != 3 &&
						adjstate.triginput == 0x6E &&
						adjstate.trigmode != 0x73, 0);
		
		// Exposure is set by the grabber only in Ext. Mode 2.
		ni_exposure.setActive( cs.trigger == 2, 0 );
		
		lst_triginput.setActive(
				cs.trigger != 0x69 && cs.trigger != 3, 0);
		
		// The retrigger period applies only to edge inputs ('+' or '-').
		ni_trigerate.setActive( adjstate.triginput == 0x2B ||
				adjstate.triginput == 0x2D, 0);
		
		flp_framerate.setFlip( adjstate.triginput == 0x2B ||
					adjstate.triginput == 0x2D ? 't' : 'f' );
		
		// Set Card if controls became active.
		if( (!wd_trigmode && dox_trigmode.getActive() ) ||
				(!wd_framerate && ni_framerate.getActive() ) ||
				(!wd_exposure && ni_exposure.getActive() ) ||
				(!wd_triginput && lst_triginput.getActive() ) ||
				(!wd_trigrate && ni_trigerate.getActive() ) )
		{
			
			// An IllegalArgumentException from setCard is ignored, so the super call still runs.
			try
			{
				if( card != null && card0 != null )
				{
					card.setCard( "Capt" );
					card0.setCard("Trig");
				}	
			}
			catch( IllegalArgumentException exception )
			{ }
		}

		// Super call.
		super.setMuiDisable( camstate, vidstate );

	} // END: setMuiDisable()

	// Format camera and AOI settings into hardware format.
	void formatToCameraAndWidgets(
		CameraState camstate,
		Kpxvidstate vidstate )
	{
		SensorsUnlimited640SDVState cs = (SensorsUnlimited640SDVState) camstate;
		
		// This inverts framecalc. Period = count * pixcistep * 2^shift. For example, exsync 39,
		// prin 2565, shift 0 and step 25.6 µs give exposure 0.998 ms and delay 65.66 ms, about
		// 15.0 fps.
		if( cs.trigger == 1 ||
				cs.trigger == 2 )
		{
			// The counts are stored as short, so values above 32767 read back negative. The 0xffff
			// mask restores 0..65535.
			int exsyncVal = (vidstate.xcdxxformat.exsync & 0xffff);
			int prinVal = (vidstate.xcdxxformat.prin & 0xffff);
			// The shift is PRINC bits 7..9, as written by framecalc.
			int prinShift = (vidstate.xcdxxformat.PRINC & (0x7 << 7)) >> 7;
			int prinMSB = ( vidstate.xcdxxformat.PRINC & (0x1 << 6) ) >> 6;
			double exposurePeriod = (double) exsyncVal * adjstate.pixcistep * Math.pow( 2, prinShift ); // exsync * Tpixci * 2^prinshift
			double exposureDelay = (double) prinVal * adjstate.pixcistep * Math.pow( 2, prinShift );
			double totalPeriod = exposurePeriod + exposureDelay;
			
			adjstate.framerate = 1.0 / totalPeriod;
			adjstate.exposure = 1.0e3 * exposurePeriod;
			
			
		}
		

		// Decodes PRINC bits 0, 1 and 4 back to the widget values. This mirrors the encoding in
		// widgetsToCameraAndFormat: 0x03 is '+', 0x13 is '-', 0x02/0x12 is continuous with 'n',
		// and 0x00/0x10 is single shot with 'b'.
		switch( vidstate.xcdxxformat.PRINC & 0x13 )
		{			
			case 0x00:
			case 0x10:
				adjstate.trigmode = 0x73;
				adjstate.triginput = 0x62;
				break;
			case 0x01:
			case 0x03:
				adjstate.trigmode = 0x73;
				adjstate.triginput = 0x2B;
				break;
			case 0x02:
			case 0x12:
				adjstate.trigmode = 0x63;
				adjstate.triginput = 0x6E;
				break;
			case 0x11:
			case 0x13:
				adjstate.trigmode = 0x73;
				adjstate.triginput = 0x2D;
				break;
		}
		
		// Set frame mode.
		framemode( vidstate );
		
		// Do super call.
		super.formatToCameraAndWidgets( camstate, vidstate );
	} // END: formatToCameraAndWidgets()
	
	// Format hardware format into camera and AOI settings.
	void cameraToFormatAndWidgets(
		CameraState camstate,
		Kpxvidstate vidstate )
	{
		SensorsUnlimited640SDVState cs = (SensorsUnlimited640SDVState) camstate;
		
		vidstate.xcdxxformat.PRINC &= (short) ~(1 << 2);
		
		// Set trigger mode to expected internal trigger
		if( cs.trigger == 0x69 || cs.trigger == 3 )
		{
			// Setup UI for Video
			adjstate.trigmode = 0x73;
			adjstate.triginput = 0x6E;
			// In Internal mode the grabber does no triggering, so the trigger and edge bits are
			// cleared.
			vidstate.xcdxxformat.PRINC &= (short) ~0x3;
		}

		vidstate.xcdxxformat.PRINC &= (short) ~(1 << 2);
		// Bit 0x20 is set for every external camera mode.
		if( cs.trigger != 0x69 && cs.trigger != 3 )
			vidstate.xcdxxformat.PRINC |= 0x20;

		// Compute framerate using inputs.
		framecalc( vidstate );
		
		// Set frame mode.
		framemode( vidstate );
		
		// Do super call.
		super.cameraToFormatAndWidgets( camstate, vidstate );
	} // END: cameraToFormatAndWidgets()
	
	// Format camera and AOI settings into hardware format.
	void widgetsToCameraAndFormat(
		CameraState camstate,
		Kpxvidstate vidstate,
		Object source )
	{
		SensorsUnlimited640SDVState cs = (SensorsUnlimited640SDVState) camstate;

		// Setup PRINC and EXSYNC with trigger parameters.
		vidstate.xcdxxformat.PRINC = 0;
		vidstate.xcdxxformat.EXSYNC = 0;

		// Camera trigger mode ensure we are sensible. 
		if( adjstate.trigmode == 0x73 && 
				adjstate.triginput == 0x6E )
		{
			if( source == lst_triginput )
			{
				adjstate.trigmode = 0x63;
			}
			else
			{
				adjstate.triginput = 0x62;
			}
				
		}
		
		if( adjstate.trigmode == 0x63 )
			vidstate.xcdxxformat.PRINC |= (1<<1);

		// Manage private camera variable
		if( source == lst_triginput &&
				pxlib != null &&
				adjstate.triginput != 0x6E )
		{
			adjstate.trigmode = 0x73;	
		}
		else if( source == dox_trigmode &&
				pxlib != null && 
				adjstate.trigmode == 0x63 )
		{
			adjstate.triginput = 0x6E;	
		}

		// Set Video or Trigger mode.
		if( cs.trigger != 0x69 && cs.trigger != 3 )
		{
			vidstate.xcdxxformat.PRINC |= 0x20;
		}
		
		// Set framecalc dynamically.
		if( source == ni_exposure )
		{
			// Changing exposure resets the rate to maxframerate. The 35 ms minimum delay in
			// framecalc then sets the period. For example, at 30 fps (33.3 ms) the period becomes
			// exposure + 35 ms.
			adjstate.framerate = adjstate.maxframerate;
		}


		// Compute framerate using inputs.
		framecalc( vidstate );


		// Set trigger input bits.
                switch( adjstate.triginput )
                {
                        // An edge input sets bits 1 and 0. Bit 4 selects the falling edge.
                        case 0x2B: // +
                                vidstate.xcdxxformat.PRINC |= (1<<1); // edge
                                vidstate.xcdxxformat.PRINC |= (1); // Trig
								vidstate.xcdxxformat.PRINC &= (short) ~(1<<4);
                        break;

                        case 0x2D: // -
                                vidstate.xcdxxformat.PRINC |= (1<<1); // edge
                                vidstate.xcdxxformat.PRINC |= (1); // Trig
								vidstate.xcdxxformat.PRINC |= (1<<4);
                        break;

						case 0x62: // b
                                vidstate.xcdxxformat.PRINC &= (short) ~(1); // Video
                                vidstate.xcdxxformat.PRINC &= (short) ~(1<<1);
						break;

						case 0x6E: // n
                                vidstate.xcdxxformat.PRINC &= (short) ~(1); // Video
						break;

						default:
						break;
                }

		// Set frame mode.
		framemode( vidstate );

		// Do super call.
		super.widgetsToCameraAndFormat( camstate, vidstate, source );

	} // END: widgetsToCameraAndFormat()
	
	// Compute frame parameters from base FOV
	private void framecalc( Kpxvidstate pixcidxx )
	{
		// Update internal camera state if necessary.
		SensorsUnlimited640SDVState cs = (SensorsUnlimited640SDVState) camstate;

		// Compute prinperiod, prinshift and exsubdiv.
		int prinshift = 0;
		
		// Compute parameter specific framerate.
		double exposure =  adjstate.exposure / 1.0e3; // ms to sec
		// The input constraint keeps framerate at or above 0.01, so this period is finite.
		double framePeriod = 1.0 / adjstate.framerate; // plane period
		
		if( cs.trigger == 1 )
		{
			// In Ext. Mode 1 the camera's integration setting (µs) is used as the exposure, not
			// the widget value.
			exposure = (double) cs.integration / 1.0e6;
		}
		if( cs.trigger == 2 )
		{
			exposure = Math.max( exposure, 10.0e-6 );
		}
		// The delay between pulses is never under 35 ms. For example, at 15 fps with 1 ms
		// exposure: 66.67 - 1 = 65.67 ms.
		double triggerDelay = Math.max( 35.0e-3, framePeriod - exposure );
		

		// With the 25.6 µs step, 1 ms gives 39.06 steps and 65.67 ms gives 2565.1 steps.
		double exposureSteps = exposure / adjstate.pixcistep;
		double delaySteps = triggerDelay / adjstate.pixcistep;	
		
		
		// Compute shift.
		while(	prinshift <= 7 &&
			(	(int) ( exposureSteps ) > 0xffff ||
				(int) ( delaySteps ) > 0xffff ) )
		{
			exposureSteps /= 2.0;
			delaySteps /= 2.0;
			prinshift++;
		}
		
		// The shift field holds 0..7. Past that, the counts are capped at 65535.
		if( prinshift >= 8 )
		{
			prinshift = 7;
			exposureSteps = Math.min( exposureSteps, 65535.0 );
			delaySteps = Math.min( delaySteps, 65535.0 );
		}

		// Trigger delay steps
		delaySteps = Math.max( 1.0, delaySteps );
		
		// Exposure steps
		exposureSteps = Math.max( 1.0, exposureSteps );
		
		// Set up hardware format.
		pixcidxx.xcdxxformat.PRINC &= ~( 0x7 << 7 );
		pixcidxx.xcdxxformat.PRINC |= ( prinshift << 7 );
		// Counts up to 65535 wrap to negative shorts. formatToCameraAndWidgets masks them back.
		pixcidxx.xcdxxformat.exsync = (short) IntX.round( exposureSteps );
		pixcidxx.xcdxxformat.prin = (short) IntX.round( delaySteps );
		
		// Set framerate.
		pixcidxx.vidformat.is.framerate =
			IntX.doubleToRatio( adjstate.framerate, 1<<30, 0 ); 

	}
	
	// Insert selected frame mode into hardware format
	private void framemode( Kpxvidstate pixcidxx )
	{
		SensorsUnlimited640SDVState cs = (SensorsUnlimited640SDVState) camstate;

		// Set camera specific framerate setting.
		if( cs.trigger == 0x69 )
		{
			pixcidxx.vidformat.is.fieldperiodicity = 1;
			return;
		}

		if( (pixcidxx.xcdxxformat.PRINC & 0x1) == 1 &&
			adjstate.trigmode == 0x63 &&
			cs.trigger != 0x69 )
		{
			pixcidxx.vidformat.is.fieldperiodicity = 8;
		}
		else if(	(pixcidxx.xcdxxformat.PRINC & 0x1) == 1 && 
				adjstate.trigmode == 0x73 &&
				cs.trigger != 0x69 )
		{
				pixcidxx.vidformat.is.fieldperiodicity = 2;
		}
		else if(	(pixcidxx.xcdxxformat.PRINC & 0x3) == (2 ) &&
				cs.trigger != 0x69 )
		{
				pixcidxx.vidformat.is.fieldperiodicity = 1;
		}
		else if( (pixcidxx.xcdxxformat.PRINC & 0x3) == (0) &&
			cs.trigger != 0x69 )
		{
				pixcidxx.vidformat.is.fieldperiodicity = 4;
		}

	}
		
	// Add server upload data into format
	protected void exportCameraToFormat(
		CameraState camstate,
		Kpxvidstate pixcidxx )
	{
		if( pan_camctrl == null )
			return;

		try
		{
			// Get existing data and an allocated array.
			int existingLen =
				(	pixcidxx.camcntl.cntlcntreset +
					pixcidxx.camcntl.cntlcntxmteot +
					pixcidxx.camcntl.cntlcntrcveot +
					pixcidxx.camcntl.cntlcntinit );
			byte[] adjData = pan_camctrl.getUploadDataStream();
			byte[] pData = new byte[existingLen + adjData.length ];

			// Combine arrays.
			System.arraycopy( pixcidxx.camcntl.cntldata8, 0,
				pData, 0, existingLen );
			System.arraycopy( adjData, 0,
				pData, existingLen, adjData.length );

			// Put back arrays into parms.
			pixcidxx.camcntl.cntldata8 = pData;
			pixcidxx.camcntl.cntlcntadj = adjData.length;

			// Set the remaining parameters.
			pixcidxx.camcntl.cntlrcvtout =
				Math.max(
					pixcidxx.camcntl.cntlrcvtout,
					pan_camctrl.getUploadDataTimeout() );
			// Only raises the existing timeout and retries, never lowers them. Retries get one
			// more than the control asks for.
			pixcidxx.camcntl.cntlretries =
				Math.max(
					pixcidxx.camcntl.cntlretries,
					pan_camctrl.getUploadDataRetries() + 1 );
			SerialControlParms serparm = pan_camctrl.getRS232Parms();
			if( serparm != null )
				pixcidxx.camcntl.cntlparms[0] =
					10 * serparm.baud;
		}
		catch( SerialControlException exception )
		{
			ErrLog.post( this, exception );
		}
	} // END: exportCameraToFormat()
	
} // END: CLASS PIXCIDXXSensorsUnlimited640SDVAdjust
