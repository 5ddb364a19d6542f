/*
 * Builds a camera adjustment panel whose trigger, frame-rate, resolution and optional color
 * controls edit a per-panel adjustment state and a cloned camera state. Both states are seeded
 * from per-unit slots in a static keeper and written back there by dispose. Three conversion paths
 * keep those states and the video format in step: format to camera, camera to format, and widgets
 * to camera. Each rewrites the PRINC trigger bits and the exsync and prin line counts, then calls
 * framemode, the superclass version and uploadCameraToFormat, in that order. ratecalc turns an
 * exposure in microseconds and a frame rate into 16-bit line counts that share one power-of-two
 * prescale, and a nested white-balance panel, built only for submodel 0x3501, supplies preset
 * color parameters by index.
 */
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

/**
 * Widget events arrive through muiAction; the camera trigger list is forwarded to the camera
 * control panel, and every other input is read back into adjstate before the superclass handles
 * the event.
 */
class PIXCIDXXSalvadorImagingVGA60Adjust2 extends XCAPCaptureAdjustPanel
		implements MuiInputee
	{
	MuiListInput lst_trigger ;		// camera trigger, duplicated here for convenience
	MuiDoxInput dox_mode ;			// continuous or single-shot
	MuiNumInput ni_framerate ;		// controlled frame rate
	MuiNumInput ni_exposure ;		// exposure period
	/**
	 * Edits adjstate.framerate, the same value as ni_framerate; setMuiInput loads both widgets
	 * from it.
	 */
	MuiNumInput ni_trigerate ;		// minimum trigger retrigger period
	MuiListInput lst_triggerinput ;	// internal clocks or external trigger, and if latter then what edge
	MuiListInput lst_expMode ;		// exposure mode
	MuiFlip flp_framerate ;			// framerate
	/**
	 * Same object as the superclass's captadjparms; the constructor assigns both together.
	 */
	PIXCIDXXSalvadorImagingVGA60State adjstate ;
	/**
	 * Same object as the superclass's camctrl, kept with its concrete type so its trigger list and
	 * upload methods can be reached.
	 */
	SalvadorImagingVGA60Control pan_camctrl ;
	double camclock ;					// camera clock of the submodel, set by initModelAndWidgets
	/**
	 * Accepted values are 0x3501 to 0x3504; any other value makes initModelAndWidgets throw during
	 * construction.
	 */
	int submodel ;
	int model ;

	// Card panels, kept so that setMuiDisable() can switch to the trigger card
	MuiCard card ;
	MuiCard card0 ;

	/**
	 * Setup order matters: the states come first, then the camera control object that takes
	 * camstate, then the widgets, then initModelAndWidgets to set camclock, then layout, showing
	 * and setHooks. Option bits: 1 discards the saved adjustment and camera states, 2 omits the
	 * note card, 4 recreates the serial parameter sets, and 0x40 passes NOSHOWANDTELL to the
	 * camera control panel.
	 */
	public PIXCIDXXSalvadorImagingVGA60Adjust2(
		MuiFrame pan_frame,
		Kpxlib kpxlib,
		VideoImageObj vobj,
		ImageVorkerVideo video,
		int options,
		int model,
		int submodel,
		String camname )
	{
		super(
			pan_frame,
			kpxlib,
			vobj,
			video,
			true,
			options
		);

		//////////////////////////////////////////////////////////
		// Init camera and adjustment states

		this.submodel = submodel ;
		this.model = model ;

		// With option bit 1 clear and a saved state present, the panel edits a clone, so the
		// keeper's copy changes only when dispose writes back; otherwise a fresh state is built
		// for the submodel.
		if( (options & 1) == 0 && PIXCIDXXSalvadorImagingVGA60Parms.keeper.adjstate[getUnitID()] != null )
			captadjparms = adjstate =
				(PIXCIDXXSalvadorImagingVGA60State)
					PIXCIDXXSalvadorImagingVGA60Parms.keeper.adjstate[getUnitID()].clone() ;
		else
			captadjparms = adjstate = new PIXCIDXXSalvadorImagingVGA60State(submodel) ;

		// Bit 1 resets the saved camera state too; without it the slot is filled only when it is
		// empty.
		if( (options & 1) != 0 || PIXCIDXXSalvadorImagingVGA60Parms.keeper.camstate[getUnitID()] == null )
			PIXCIDXXSalvadorImagingVGA60Parms.keeper.camstate[getUnitID()] = new SalvadorImagingVGA60State() ;

		// Option bit 4 replaces each of the three serial parameter sets, and each is also created
		// when its slot is null, so all three slots are non-null before the control object is
		// built and before dispose compares their classes.
		if( (options & 4) != 0 || PIXCIDXXSalvadorImagingVGA60Parms.keeper.rs232parm[getUnitID()] == null )
			PIXCIDXXSalvadorImagingVGA60Parms.keeper.rs232parm[getUnitID()] = new RS232SerialControlParms() ;

		if( (options & 4) != 0 || PIXCIDXXSalvadorImagingVGA60Parms.keeper.camlinkparm[getUnitID()] == null )
			PIXCIDXXSalvadorImagingVGA60Parms.keeper.camlinkparm[getUnitID()] =
				new KxclibCamLinkSerialControlParms(vobj != null) ;

		if( (options & 4) != 0 || PIXCIDXXSalvadorImagingVGA60Parms.keeper.clserparm[getUnitID()] == null )
			PIXCIDXXSalvadorImagingVGA60Parms.keeper.clserparm[getUnitID()] =
				new CamLinkCOMSerialControlParms("EPX",8) ;

		// Clone of the keeper's camera state; the keeper slot is refreshed from the control panel
		// only in dispose.
		camstate = (SalvadorImagingVGA60State)
			PIXCIDXXSalvadorImagingVGA60Parms.keeper.camstate[getUnitID()].clone() ;

		//////////////////////////////////////////////////////////
		// Init object which controls camera (and RS232)

		camctrl = pan_camctrl =
			new SalvadorImagingVGA60Control(
					this,
					(SalvadorImagingVGA60State)camstate,
					(vobj==null?
						PIXCIDXXSalvadorImagingVGA60Parms.keeper.clserparm[getUnitID()] :
						PIXCIDXXSalvadorImagingVGA60Parms.keeper.camlinkparm[getUnitID()] ),
					camname,
					cameraName(submodel),
					(vobj==null?
						new CamLinkCOMSerialControl("EPX",8) :
						new KxclibCamLinkSerialControl(kpxlib,getUnitID()) ), (options & 0x40) != 0 ? CameraControlPanel.NOSHOWANDTELL : 0
				) ;

		///////////////////////////////////////////////
		// Create widgets for trigger and frame rate control

		MoiFrases mf = new MoiFrases(getClass()) ;

		((Kxclib)kpxlib).getKxcdevinfo(getUnitID()) ;

		// Item values are character codes. 'b' is the code that setMuiDisable, framemode and the
		// conversion methods treat as the mode that enables the board-side trigger controls.
		lst_trigger =
				new MuiListInput(
					this,
					new RefIntVar( ((SalvadorImagingVGA60State)camstate).triggerSelect ),
					mf,
					"Camera Trigger",
					MuiStyle1.intWidth,
					true,
					32
				) ;
		lst_trigger.addItem( mf, "SMA (A)", (int) 'a' ) ;
		lst_trigger.addItem( mf, "CC1 (B)", (int) 'b' ) ;
		lst_trigger.addItem( mf, "Free Run (D)", (int) 'd' ) ;
		lst_trigger.fixVar() ;
		lst_trigger.setTip( mf, "Camera's operating mode; a duplicate of the Trigger control for convenience. See the Salvador Imaging camera's manual for more information." ) ;

		// Values are 's' and 'c'; widgetsToCameraAndFormat turns 'c' into PRINC bit 1 (value 2).
		dox_mode =
			new MuiDoxInput(
				this,
				new RefIntVar( adjstate.trigmode ),
				-1,
				true,
				131072
			) ;
		dox_mode.add( mf, "Single Shot", (int) 's', true ) ;
		dox_mode.add( mf, "Continuous", (int) 'c', true ) ;
		dox_mode.fixVar() ;
		dox_mode.setTip( mf, "In camera modes where initiation of each exposure is controlled externally (to the camera), whether the imaging board is to continuously generate periodic exposure pulses." ) ;

		// Values 'n', '+', '-' and 'b' map in widgetsToCameraAndFormat to PRINC bits 0, 1 and 4
		// (values 1, 2 and 16), and formatToCameraAndWidgets maps those bits back.
		lst_triggerinput =
				new MuiListInput(
					this,
					new RefIntVar( adjstate.triginput ),
					mf,
					"Trigger Input",
					MuiStyle1.intWidth,
					true,
					32
				) ;
		lst_triggerinput.addItem( mf, "None", (int) 'n' ) ;
		lst_triggerinput.addItem( mf, "Rising Edge", (int) '+' ) ;
		lst_triggerinput.addItem( mf, "Falling Edge", (int) '-' ) ;
		lst_triggerinput.addItem( mf, "Snap Button", "Button", (int) 'b' ) ;
		lst_triggerinput.fixVar() ;
		lst_triggerinput.setTip( mf, "In camera modes where initiation of each exposure is controlled externally (to the camera), how each single exposure is to be triggered: By clicking Snap (no external trigger), the rising edge of an external trigger, or the falling edge of an external trigger." ) ;

		// Starts limited to 0.003 to 60; setMuiConstraints later lowers the bottom bound to 0.001.
		ni_framerate =
			new MuiNumInput(
					this,
					mf,
					"Controlled Frame Rate",
					null,
					new RefDblVar(adjstate.framerate),
					new MoiConstraintDblFreq(0.003,60.0),
					new MoiStrDblFreq(
						'f',
						3,
						MuiStyle1.intWidth,
						786438,
						262144,
						262144
					),
					new MoiIncDecDbl( 1.000 ),
					MuiStyle1.intWidth,
					-1069481952
				) ;
		ni_framerate.setTip( mf, "In camera modes where the initiation of each exposure is controlled externally (to the camera) and where the imaging board is generating periodic exposure pulses, the period, or rate, of the exposure pulses." ) ;

		// Reads and writes adjstate.framerate like ni_framerate; when getMuiInput gets a null
		// source it reads both widgets, and this one, read second, wins.
		ni_trigerate =
			new MuiNumInput(
					this,
					mf,
					"Min. Retrigger Period",
					null,
					// shares the frame rate variable
					new RefDblVar(adjstate.framerate),
					new MoiConstraintDblFreq(0.003,60.0),
					new MoiStrDblFreq(
						'f',
						3,
						MuiStyle1.intWidth,
						786528,
						64,
						262144
					),
					new MoiIncDecDbl( 0.100 ),
					MuiStyle1.intWidth,
					-1069481952
				) ;
		ni_trigerate.setTip( mf, "The minimum period after application of one trigger during which any additional triggers are ignored." ) ;

		// Only submodel 0x3501 gets the white-balance panel and the sharpen and Bayer widgets; the
		// layout below tests pan_whitebalance2, ni_sharpen and lst_bayeralg for null before adding
		// them.
		if( submodel == 0x3501 )
			{
			// color camera
			pan_whitebalance2 =
				new WhiteBalance2Panel(
					this,
					pan_camctrl,
					kpxlib,
					vobj,
					video,
					PIXCIDXXSalvadorImagingVGA60Parms.keeper.wbparm[getUnitID()],
					513
					) ;

			addBayerSharpenWidget(mf) ;
			addBayerAlgWidget(mf) ;
			addOrientWidget(mf,false) ;
			}
		else
			{
			addOrientWidget(mf,true) ;
			}

		// Must run before any format conversion, since formatToCameraAndWidgets and ratecalc
		// divide by camclock; an unsupported submodel throws here and aborts construction.
		initModelAndWidgets() ;

		///////////////////////////////////////////
		// Init state of other manual-control widgets

		getMuiInput(null) ;
		// card and card0 are still null at this point; setMuiDisable tests both before switching
		// cards.
		setMuiDisable(camstate) ;

		//////////////////////////////////////////////////////////
		// Add adjustment controls to panel

		MuiBoxN box1 =
			new MuiBoxN(
				mf,
				"Trigger",
				new GridBagLayout(),
				3407872
			) ;

		AwtX.gridBagAdd(
			box1,
			0,-1,
			1,1,
			GridBagConstraints.EAST,
			lst_trigger
		) ;
		AwtX.gridBagAdd(
			box1,
			0,-1,
			1,1,
			GridBagConstraints.EAST,
			ni_framerate
		) ;
		AwtX.gridBagAdd(
			box1,
			0,-1,
			1,1,
			GridBagConstraints.EAST,
			lst_triggerinput
		) ;
		AwtX.gridBagAdd(
			box1,
			0,-1,
			1,1,
			GridBagConstraints.EAST,
			dox_mode,
			MuiStyle.getScaledVerticalInsets(50)
		) ;

		MuiBoxN boxres =
			new MuiBoxN(
				mf,
				"Resolution",
				new GridBagLayout(),
				3407872
			) ;

		// These two widgets are added only when they exist, which depends on the submodel branch
		// above.
		if( ni_sharpen != null )
			AwtX.gridBagAdd(
				boxres,
				0,-1,
				1,1,
				GridBagConstraints.EAST,
				ni_sharpen
			) ;
		if( lst_bayeralg != null )
			AwtX.gridBagAdd(
				boxres,
				0,-1,
				1,1,
				GridBagConstraints.EAST,
				lst_bayeralg
			) ;
		AwtX.gridBagAdd(
			boxres,
			0,-1,
			1,1,
			GridBagConstraints.EAST,
			lst_orient
		) ;

		MuiBoxN boxn =
			new MuiBoxN(
				mf,
				"Note",
				new GridBagLayout(),
				3407872
			) ;

		addPreliminaryWarning(boxn) ;

		///////////////////////////////////////////
		// Init cards

		card0 =
			new MuiCard(
				393216
			) ;
		// Option bit 2 leaves out the note card.
		if( (options & 2) == 0 )
			card0.addCard(
				mf,
				"!!",
				"Capt !!",
				boxn
			) ;
		card0.addCard(
			mf,
			"Buf",
			"Capt Buf",
			box_bufs
		) ;

		card0.addCard(
			mf,
			"Res",
			"Capt Res",
			boxres
		) ;
		card0.addCard(
			mf,
			"Trig",
			"Capt Trig",
			box1
		) ;

		// setMuiDisable selects this card's "Capt" entry and card0's "Trig" entry by name, so
		// those names must stay in step with it.
		card =
			new MuiCard(
				1310720
			) ;

		card.addCard(
			mf,
			"Capt",
			new MuiBox1( mf, "Capture",
				new MuiBorderPanel(
					null,
					null,
					card0,
					null,
					box_live
				)
			)
		) ;

		card.addCard(
			mf,
			"Norm",
			new MuiBox1( mf, "Pixel Normalization", 
				new PIXCIDXXGainOffsetPanel(
					kpxlib,
					vobj,
					video,
					false,
					false
				)
			)
		) ;
		card.addCard(
			mf,
			"Preset",
			pan_saved
		) ;
		// Present only for submodel 0x3501.
		if( pan_whitebalance2 != null )
			card.addCard(
				mf,
				"Color",
				new MuiBox1( mf, "Color & White Balance", pan_whitebalance2 )
			) ;

		//////////////////////////////////////////////////////////
		// Assemble the panel

		swingSetLayout( new BorderLayout() ) ;	// center and east sections
		swingAdd(
        	"East",
        	new MuiBox1( camname, pan_camctrl )
        	) ;
		// Titled with the board name when there is no video image object, otherwise with the
		// configured model name of that object's unit.
		swingAdd(
			"Center",
			new MuiBox1(
				(vobj==null?kpxlib.getBoardName():kpxlib.modelName(kpxlib.getConfModel(vobj.getUnitID()),true)),
				card
			)
		) ;

		pack() ;
		setVisible(true) ;

		// Called last, after the panel is packed and shown.
		super.setHooks() ;
	}

	/**
	 * Saves the camera state, serial parameters, adjustment state and white-balance parameters
	 * into this unit's keeper slots, where the next panel built for the unit reads them. It then
	 * releases the camera control object and the superclass. When pan_camctrl is null, only the
	 * white-balance parameters are saved.
	 */
	public void dispose()
	{
	if( pan_camctrl != null )
		{
		try
			{
			// If the control panel returns a state of another type, the cast throws and the keeper
			// keeps its previous camera state.
			PIXCIDXXSalvadorImagingVGA60Parms.keeper.camstate[getUnitID()] = (SalvadorImagingVGA60State)
				pan_camctrl.getCameraState() ;
			}
		catch( ClassCastException cce )
			{
			}
		// The control object holds one serial parameter set, chosen in the constructor by whether
		// vobj is null; comparing runtime class names writes it back only into the keeper slot of
		// the matching kind.
		if( pan_camctrl.getRS232Parms().getClass().getName().equals(
			PIXCIDXXSalvadorImagingVGA60Parms.keeper.rs232parm[getUnitID()].getClass().getName()
			) )
			PIXCIDXXSalvadorImagingVGA60Parms.keeper.rs232parm[getUnitID()] =
				(RS232SerialControlParms) pan_camctrl.getRS232Parms() ;
		if( pan_camctrl.getRS232Parms().getClass().getName().equals(
			PIXCIDXXSalvadorImagingVGA60Parms.keeper.camlinkparm[getUnitID()].getClass().getName()
			) )
			PIXCIDXXSalvadorImagingVGA60Parms.keeper.camlinkparm[getUnitID()] =
				(KxclibCamLinkSerialControlParms) pan_camctrl.getRS232Parms() ;
		if( pan_camctrl.getRS232Parms().getClass().getName().equals(
			PIXCIDXXSalvadorImagingVGA60Parms.keeper.clserparm[getUnitID()].getClass().getName()
			) )
			PIXCIDXXSalvadorImagingVGA60Parms.keeper.clserparm[getUnitID()] =
				(CamLinkCOMSerialControlParms) pan_camctrl.getRS232Parms() ;

		// Stored as a clone so the keeper does not share the object this panel owns.
		PIXCIDXXSalvadorImagingVGA60Parms.keeper.adjstate[getUnitID()] = (PIXCIDXXSalvadorImagingVGA60State) adjstate.clone() ;
		}
	// Disposed only after its camera state and serial parameters have been read above.
	if( pan_camctrl != null )
		pan_camctrl.dispose() ;
	if( pan_whitebalance2 != null )
		PIXCIDXXSalvadorImagingVGA60Parms.keeper.wbparm[getUnitID()] = pan_whitebalance2.getParmsCopy() ;

	super.dispose() ;
	}

	public static int getAdjustPanelType() { return TYPECAMERACUSTOM ; }

	/**
	 * Sets camclock per submodel: 25e6 for 0x3501 and 0x3502, 35e6 for 0x3503 and 30e6 for 0x3504.
	 * For 0x3503 the line period used elsewhere, 1024 / camclock, is about 29.26 microseconds. Any
	 * other submodel throws an IllegalArgumentException without a message.
	 */
	private void initModelAndWidgets()
	{
	switch( submodel )
		{
		case 0x3501 :
			camclock = 25.0e6 ;
			break ;

		case 0x3502 :
			camclock = 25.0e6 ;
			break ;

		case 0x3503 :
			camclock = 35.0e6 ;
			break ;

		case 0x3504 :
			camclock = 30.0e6 ;
			break ;

		default :
			IllegalArgumentException iae = new IllegalArgumentException() ;
			throw iae ;
		}
	}

	// Copies requested Mui... input (or any input) in the panel to the the local state variables.
	void getMuiInput( Object source )
	{
	// trigmode and triginput are read on every call whatever the source; framerate is read only
	// from the widget that changed, or from both when source is null.
	adjstate.trigmode = dox_mode.getTheVar().get() ;
	adjstate.triginput = lst_triggerinput.getTheVar().get() ;
	if( source==null || source==ni_framerate )
		adjstate.framerate = ((RefDbl)ni_framerate.getTheVar()).get() ;
	if( source==null || source==ni_trigerate )
		adjstate.framerate = ((RefDbl)ni_trigerate.getTheVar()).get() ;
	super.getMuiInput(source) ;
	}

	// Updates all Mui... input and output in the panel to match the values of the local state variables
	void setMuiInput()
	{
	// Both number widgets are loaded from the one framerate value, and the trigger list is loaded
	// from the camera state rather than from adjstate.
	lst_trigger.updateVar(((SalvadorImagingVGA60State)camstate).triggerSelect) ;

	dox_mode.updateVar(adjstate.trigmode) ;
	ni_framerate.updateVar(adjstate.framerate) ;
	ni_trigerate.updateVar(adjstate.framerate) ;

	lst_triggerinput.updateVar(adjstate.triginput) ;
	super.setMuiInput() ;
	}

	// set enable for controls prohibited due to pipeline options

	void setMuiDisable(
		CameraState		cstate,
		Kpxvidstate		vidstate
		)
	{
	// dox_mode and lst_triggerinput are enabled only while the channel is open or offline and the
	// camera trigger is 'b'. ni_framerate also needs trigger input 'n' and continuous mode 'c',
	// and ni_trigerate depends only on an edge trigger input. The old active flags are captured
	// first so the card switch fires only on an off-to-on change, e.g. when 'b' is picked in the
	// camera trigger list.
	SalvadorImagingVGA60State istate = (SalvadorImagingVGA60State) cstate ;

	boolean old_dox = dox_mode.getActive() ;
	boolean old_ni_framerate = ni_framerate.getActive() ;
	boolean old_lst_triggerinput = lst_triggerinput.getActive() ;
	boolean old_ni_trigerate = ni_trigerate.getActive() ;
	boolean channelOpenOrOffline = pan_camctrl.isChannelOpenOrOffline() ;

	dox_mode.setActive(
		channelOpenOrOffline
		&& istate.triggerSelect == 'b'
		,0
	) ;

	ni_framerate.setActive(
		channelOpenOrOffline
		&& adjstate.triginput == 'n'
		&& adjstate.trigmode == 'c'
		&& istate.triggerSelect == 'b'
		,0
	) ;

	lst_triggerinput.setActive(
		channelOpenOrOffline
		&& istate.triggerSelect == 'b'
		,0
	) ;

	ni_trigerate.setActive(
		adjstate.triginput == '+'
		|| adjstate.triginput == '-'
		,0
	) ;

	// show the trigger card when any of its controls becomes active
	if( (!old_dox && dox_mode.getActive())
	||  (!old_ni_framerate && ni_framerate.getActive())
	||  (!old_lst_triggerinput && lst_triggerinput.getActive())
	||  (!old_ni_trigerate && ni_trigerate.getActive())
	)
		try
		{
		// Both cards are null when this runs from the constructor, before they are created.
		if( card != null && card0 != null )
			{
			card.setCard("Capt") ;
			card0.setCard("Trig") ;
			}
		}
		catch( IllegalArgumentException iae )
		{}

	super.setMuiDisable(cstate,vidstate) ;
	}

	// Update constraints on controls against pipeline options.
	// This routine does not change the active or visible states of controls--leaves
	// that to setMuiDisable(), above--but changes other properties.

	void setMuiConstraints(
		CameraState		cstate,
		Kpxvidstate		vidstate
		)
	{
	// The bounds are fixed at 0.001 to 60 whatever the camera state. The clamp keeps the stored
	// rate inside them: 100 becomes 60, 0.0005 becomes 0.001, and a stored 9.99e101 likewise
	// becomes 60.
	SalvadorImagingVGA60State istate = (SalvadorImagingVGA60State) cstate ;

	double framrate_min = 0.001 ;
	double framrate_max = 60.0 ;

	ni_framerate.setConstraintsAndFix( new MoiConstraintDblFreq(framrate_min,framrate_max) ) ;
	ni_trigerate.setConstraintsAndFix( new MoiConstraintDblFreq(framrate_min,framrate_max) ) ;
	adjstate.framerate = Math.min( framrate_max, Math.max(framrate_min,adjstate.framerate) ) ;

	super.setMuiConstraints( cstate, vidstate ) ;
	}

	// Derives the adjustment state from the video format and camera state,
	// updates the widgets, and copies the camera's upload data into the format.

	void formatToCameraAndWidgets(
		CameraState		cstate,
		Kpxvidstate		vidstate
	)
	{
	SalvadorImagingVGA60State istate = (SalvadorImagingVGA60State) cstate ;

	// The line period is 1024 camera clocks, 40.96 microseconds at 25e6. The 16-bit counts are
	// scaled by 2 to the power of PRINC bits 7 to 9, so exsync 100 with prescale 1 gives 100 ×
	// 40.96e-6 × 2 = 8.192e-3 s, held as 8192 in adjstate.exposure.
	double lineperiod = 1024.0 / camclock ;

	// The mask recovers counts that ratecalc stored as negative shorts.
	int exsync =	(int) vidstate.xcdxxformat.exsync & 0x0000FFFF ;
	int prin =		(int) vidstate.xcdxxformat.prin  & 0x0000FFFF ;
	int dly =		(vidstate.xcdxxformat.PRINC & 0x00000380) >> 7 ;
	double exposureperiod = exsync * lineperiod * Math.pow(2.0,dly) ;
	double rateperiod = prin * lineperiod * Math.pow(2.0,dly) ;
	adjstate.exposure = exposureperiod * 1e6 ;
	adjstate.framerate = 1.0 / ( exposureperiod + rateperiod + adjstate.trt ) ;
	// This test and the next cover every triggerSelect value, so adjstate.exposure always ends as
	// the camera state's exposure times 1000, replacing the value computed from exsync.
	if( istate.triggerSelect == 'b' )
		adjstate.exposure = istate.exposure * 1000.0 ;
	if( istate.triggerSelect != 'b' )
		{
		adjstate.exposure = istate.exposure * 1000.0 ;
		// A zero framePeriod is skipped to avoid dividing by zero, which leaves the rate computed
		// from the format; a framePeriod of 20 gives 1000 / 20 = 50.
		if( istate.framePeriod != 0.0 )
			adjstate.framerate = 1000.0 / istate.framePeriod ;
		adjstate.triginput = 'n' ;
		}

	// Bit 0 selects an external trigger, bit 1 periodic pulses, bit 4 the falling edge.
	switch( (int) vidstate.xcdxxformat.PRINC & 0x13 )
		{
		// All eight values of the three masked bits have a case, so triginput and trigmode are
		// always set from the format, overriding the 'n' assigned above. Bit 1 is ignored once bit
		// 0 is set: 1 and 3 both mean rising edge, and 17 and 19 both mean falling edge.
		case 0 :
		case 0x10 :
			adjstate.triginput = 'b' ;	// snap button
			adjstate.trigmode = 's' ;
			break ;

		case 3 :
		case 1 :
			adjstate.triginput = '+' ;	// rising edge
			adjstate.trigmode = 's' ;
			break ;

		case 19 :
		case 17 :
			adjstate.triginput = '-' ;	// falling edge
			adjstate.trigmode = 's' ;
			break ;

		case 2 :
		case 18 :
			adjstate.triginput = 'n' ;	// none
			adjstate.trigmode = 'c' ;
			break ;

		default :
			break ;
		}

	// framemode sets field periodicity from the PRINC bits just derived; the camera's upload data
	// is copied into the format last, after the superclass call.
	framemode( vidstate ) ;

	super.formatToCameraAndWidgets(
		cstate, vidstate
	) ;

	uploadCameraToFormat(cstate,vidstate) ;
	}

	// Converts camera state to a format and widgets, trying to maintain
	// the formerly assigned adjustment state as much as possible.

	void cameraToFormatAndWidgets(
		CameraState		cstate,
		Kpxvidstate		vidstate
	)
		{
		// In camera trigger 'b', the exsync and prin counts are rebuilt from the current exposure
		// and frame rate. In any other camera trigger mode the board's trigger bits are cleared,
		// single shot with no input is chosen, and both counts are set to 1.
		SalvadorImagingVGA60State istate = (SalvadorImagingVGA60State) cstate ;

		{
		// Exposure is taken from the camera state before ratecalc, so the exposure line count
		// follows it.
		if( istate.triggerSelect == 'b' )
			adjstate.exposure = istate.exposure * 1000.0 ;

		if( istate.triggerSelect == 'b' )
			{
			ratecalc( cstate, vidstate ) ;
			}
		else
			{
			adjstate.trigmode = 's' ;
			adjstate.triginput = 'n' ;
			// formatToCameraAndWidgets would read these cleared bits back as the snap button input
			// in single shot.
			vidstate.xcdxxformat.PRINC &= ~1 ;
			vidstate.xcdxxformat.PRINC &= ~2 ;
			vidstate.xcdxxformat.exsync = 1 ;
			vidstate.xcdxxformat.prin = 1 ;
			}
		}
	// Bit 6 (value 0x40) is cleared in every camera trigger mode.
	vidstate.xcdxxformat.PRINC &= ~0x40 ;

	framemode( vidstate ) ;

	super.cameraToFormatAndWidgets(
		cstate,vidstate
	) ;

	uploadCameraToFormat(cstate,vidstate) ;
	}

	// widgets => state
	void widgetsToCameraAndFormat(
		CameraState		cstate,
		Kpxvidstate		vidstate,
		Object			source
		)
	{
	// PRINC is rebuilt from zero on each call, from trigmode and triginput only, and ratecalc adds
	// the prescale bits back. Round trip: '+' gives PRINC & 0x13 == 3, '-' gives 19, 'b' gives 0,
	// and 'n' with continuous gives 2, which formatToCameraAndWidgets reads back as the same
	// choices.
	SalvadorImagingVGA60State istate = (SalvadorImagingVGA60State) cstate ;

	vidstate.xcdxxformat.PRINC = 0 ;
	vidstate.xcdxxformat.EXSYNC = 0 ;

	// Choosing any trigger input forces single shot, and choosing continuous forces the input to
	// none; each rule applies only when pxlib is set and only for the widget that changed.
	if( source == lst_triggerinput
	&&  pxlib != null
	&&  adjstate.triginput != 'n'
	)
		adjstate.trigmode = 's' ;
	if( source == dox_mode
	&&  pxlib != null
	&&  adjstate.trigmode == 'c'
	)
		adjstate.triginput = 'n' ;

	// The 'b' case below clears bit 1 again, so the snap button input leaves bits 0 and 1 clear
	// even in continuous mode.
	if( adjstate.trigmode == 'c' )
		vidstate.xcdxxformat.PRINC |= 2 ;
	if( source == ni_exposure )
		{
		// The huge rate makes 1/framerate about 1e-102 in ratecalc, so the rate gap clamps to 0
		// and prin drops to its floor of 4 lines.
		adjstate.framerate = 9.99e101 ;
		ni_framerate.updateVar() ;
		}

	switch( adjstate.triginput )
		{
		case 'n' :
			vidstate.xcdxxformat.PRINC &= ~1 ;
			break ;

		case 'b' :
			vidstate.xcdxxformat.PRINC &= ~1 ;
			vidstate.xcdxxformat.PRINC &= ~2 ;
			break ;

		case '-' :
			vidstate.xcdxxformat.PRINC |= 2 ;
			vidstate.xcdxxformat.PRINC |= 1 ;
			vidstate.xcdxxformat.PRINC |= 0x10 ;
			break ;

		case '+' :
			vidstate.xcdxxformat.PRINC |= 2 ;
			vidstate.xcdxxformat.PRINC |= 1 ;
			vidstate.xcdxxformat.PRINC &= ~0x10 ;
			break ;

		default :
			break ;
		}

	// Runs after the trigger bits are set because it reads triginput to pin prin, and it rewrites
	// only the prescale bits of PRINC.
	ratecalc( cstate, vidstate ) ;

	framemode( vidstate ) ;

	super.widgetsToCameraAndFormat( cstate, vidstate, source ) ;

	uploadCameraToFormat(cstate,vidstate) ;
	}

	// Computes the exposure and rate line counts, and their prescale, from the adjustment state
	private void ratecalc( CameraState cstate, Kpxvidstate vidstate )
	{
	// Exposure is in microseconds, so it is divided by 1e6 to get seconds. The rate period is what
	// is left of one frame after trt and the exposure, never below 0, and both periods are counted
	// in line periods of 1024 camera clocks.
	SalvadorImagingVGA60State istate = (SalvadorImagingVGA60State) cstate ;

	vidstate.xcdxxformat.prin = 0 ;
	vidstate.xcdxxformat.exsync = 0 ;

	double lineperiod = 1024.0 / camclock ;

	double exposureperiod = adjstate.exposure / 1.0e6 ;
	double rateperiod =
		Math.max(
			0.0,
			1/adjstate.framerate - adjstate.trt - exposureperiod
			) ;

	// E.g. camclock 25e6 and a 5 s exposure give 5 / 40.96e-6 ≈ 122070 lines, too big for 16 bits.
	double exposurelines = exposureperiod / lineperiod ;
	double ratelines = rateperiod / lineperiod ;

	// find smallest prescale that fits both counts in 16 bits
	int d ;
	// Each pass doubles the prescale. The 122070 example stops at d = 1 with 61035 lines, and the
	// rate count is halved in step so both counts share the prescale.
	for( d=0 ; d<7 && ((int)exposurelines>65535 || (int)ratelines>65535) ; d++ )
		{
		exposurelines = exposurelines / 2.0 ;
		ratelines = ratelines / 2.0 ;
		}
	// The loop stops after 7 halvings; if a count still exceeds 16 bits, the prescale is held at
	// its largest value 7 and both counts are capped at 65535.
	if( d >= 7 )
		{
		d = 7 ;
		exposurelines = Math.min( exposurelines, 65535.0 ) ;
		ratelines = Math.min( ratelines, 65535.0 ) ;
		}
	// With any trigger input the rate count is set to 1 and then raised to the floor of 4 below,
	// so prin becomes 4 whatever the frame rate.
	if( adjstate.triginput != 'n' )
		ratelines = 1.0 ;
	// The floors of 1 exposure line and 4 rate lines apply after the cap, so a zero exposure or
	// rate still gives nonzero counts.
	exposurelines = Math.max( 1.0, exposurelines ) ;
	ratelines = Math.max( 4.0, ratelines ) ;

	// Bits 7 to 9 hold d, which the loop keeps within 0 to 7; formatToCameraAndWidgets reads them
	// back as dly.
	vidstate.xcdxxformat.PRINC &= ~0x0380 ;
	vidstate.xcdxxformat.PRINC |= ( d << 7 ) ;

	// Counts are at most 65535. The short cast turns values above 32767 negative, e.g. 61035 is
	// stored as -4501, and formatToCameraAndWidgets masks with 0xFFFF to recover them.
	vidstate.xcdxxformat.exsync = (short) (int) exposurelines ;
	vidstate.xcdxxformat.prin = (short) (int) ratelines ;
	}

	// set field periodicity to something appropriate
	private void framemode( Kpxvidstate vidstate )
	{
	// Reads the trigger selection from the panel's own camstate, not from a caller's state. With
	// camera trigger 'b', an external trigger bit plus continuous gives 8, an external trigger bit
	// plus single shot gives 2, periodic pulses without the external bit give 1, and neither bit
	// gives 4. Any other camera trigger gives 1.
	SalvadorImagingVGA60State istate = (SalvadorImagingVGA60State) camstate ;

	if(	(vidstate.xcdxxformat.PRINC & 1) == 1
	&&  adjstate.trigmode == 'c'
	&& 	istate.triggerSelect == 'b'
	)
		vidstate.vidformat.is.fieldperiodicity = 8 ;

	else if( (vidstate.xcdxxformat.PRINC & 1) == 1
	&&  adjstate.trigmode == 's'
	&& 	istate.triggerSelect == 'b'
	)
		vidstate.vidformat.is.fieldperiodicity = 2 ;

	else if( (vidstate.xcdxxformat.PRINC & 3) == 2
	&& 	istate.triggerSelect == 'b'
	)
		vidstate.vidformat.is.fieldperiodicity = 1 ;

	else if( (vidstate.xcdxxformat.PRINC & 3) == 0
	&& 	istate.triggerSelect == 'b'
	)
		vidstate.vidformat.is.fieldperiodicity = 4 ;


	if( istate.triggerSelect != 'b' )
		vidstate.vidformat.is.fieldperiodicity = 1 ;
	}

	// Notifies subclass when a minor event has occurred in some control
	// widget, or involving the camera.

	public void muiAction(
		Object  source,
		Object  arg,
		Object  extra
		)
	{
	// The camera trigger list is mirrored into the control panel's own trigger list, and that
	// panel's handler is run as if the user had changed it; this event then goes no further. Other
	// inputs are read into adjstate before the superclass handles the event, and extra is not
	// passed on.
	if( source == lst_trigger )
		{
		pan_camctrl.lst_triggerSelect.setVar(new RefIntVar( lst_trigger.getTheVar().get() ) ) ;
		pan_camctrl.muiAction( pan_camctrl.lst_triggerSelect, null ) ;
		return ;
		}
	if( source instanceof MuiInput )
		getMuiInput( source ) ;
	super.muiAction1( source, arg ) ;
	}

	/**
	 * The upload stream is placed after the cntlcntreset, cntlcntxmteot, cntlcntrcveot and
	 * cntlcntinit sections in cntldata8: with counts 4, 2, 2 and 10, a 20-byte stream fills
	 * indexes 18 to 37. Timeout and retries are only raised, never lowered, and retries gets one
	 * more than the control object asks for.
	 */
	private void uploadCameraToFormat(
		CameraState		cstate,
		Kpxvidstate		vidstate
	)
	{
	SalvadorImagingVGA60State istate = (SalvadorImagingVGA60State) cstate ;

	try
		{
		byte[] buff = pan_camctrl.getUploadDataStream() ;

		// If the stream does not fit, System.arraycopy throws before copying anything, so
		// cntlcntadj and the limits below keep their old values and an error is posted.
		System.arraycopy(
			buff, 0,
			vidstate.camcntl.cntldata8,
			vidstate.camcntl.cntlcntreset + vidstate.camcntl.cntlcntxmteot + vidstate.camcntl.cntlcntrcveot + vidstate.camcntl.cntlcntinit,
			buff.length
		) ;

		vidstate.camcntl.cntlcntadj = buff.length ;

		vidstate.camcntl.cntlrcvtout =
			Math.max( vidstate.camcntl.cntlrcvtout, pan_camctrl.getUploadDataTimeout() ) ;
		vidstate.camcntl.cntlretries =
			Math.max( vidstate.camcntl.cntlretries, pan_camctrl.getUploadDataRetries() + 1 ) ;
		}
	catch( ArrayIndexOutOfBoundsException aioobe )
		{
		ErrLog.postError(
			(Component) this,
			mesgCamDataNotFit
		) ;
		}
	catch( SerialControlException sce )
		{
		// A failure reading the upload stream is posted and leaves the format's control data
		// unchanged.
		ErrLog.post(
			(Component) this,
			sce
		) ;
		}
	}

	/**
	 * Unknown submodels get an empty name; construction still ends in initModelAndWidgets, which
	 * throws for them.
	 */
	private String cameraName( int submodel )
	{
	switch( submodel )
		{
		case 0x3501 : return "VGA60C" ;
		case 0x3502 : return "VGA60" ;
		case 0x3503 : return "1M30" ;
		case 0x3504 : return "16M4" ;
		default : return "" ;
		}
	}

	/**
	 * Adds preset color parameters for submodel 0x3501 on top of PIXCIDXXWhiteBalance3Panel; the
	 * owning adjust panel is kept in outer.
	 */
	static class WhiteBalance2Panel
			extends PIXCIDXXWhiteBalance3Panel
		{
		private final PIXCIDXXSalvadorImagingVGA60Adjust2 outer;

		public WhiteBalance2Panel(
			PIXCIDXXSalvadorImagingVGA60Adjust2 adjust,
			CameraControlPanel camctrl,
			Kpxlib kpxlib,
			VideoImageObj vobj,
			ImageVorkerVideo video,
			PIXCIDXXWhiteBalanceParms wbparms,
			int options
		)
		{
			super(camctrl, kpxlib, vobj, video, wbparms, options);
			outer = adjust;
		}

		// Name of the standard filter
		protected String nameOfStdFilter()
		{ return "B&W 486" ; }

		// Populate the parameters (gamma, white-balance,...) for the indexed color space, overwriting
		// any existing values.

		protected boolean enumModeParms(
			int idx,
			PIXCIDXXWhiteBalanceParms.WBC wbc
		)
		{
		// Private knowledge of the array of entries which indexToTriplet() is constructing
		if( indexToTriplet(idx) == -1 )
			return false ;

		// Private knowledge of how to translate array entries into the parameters of the pattern
		// to which the entry refers.
		int l = (indexToTriplet(idx)>>16) & 0xFF ;
		// indexToTriplet packs three byte fields: bits 16 to 23 give l, 8 to 15 give c and 0 to 7
		// give m, so 0x010203 gives l 1, c 2 and m 3. A result of -1 ends the enumeration with
		// false.
		int c = (indexToTriplet(idx)>>8) & 0xFF ;
		int m = (indexToTriplet(idx)>>0) & 0xFF ;

		// A fresh image description is built on each call, so fields a case does not set keep
		// Kpxvidimage's defaults, and nothing carries over from an earlier index.
		wbc.vidimage = new Kpxvidimage() ;
		// Unless options bit 0x200 is set, m picks bp.arg[0]; an m above 4 leaves it at its
		// default.
		if( (options&0x200) == 0 )
			switch( m )
				{
				case 0 : wbc.vidimage.bp.arg[0] = 0x1b ; break ;
				case 1 : wbc.vidimage.bp.arg[0] = 0x33 ; break ;
				case 2 : wbc.vidimage.bp.arg[0] = 0xf ; break ;
				case 3 : wbc.vidimage.bp.arg[0] = 0x12 ; break ;
				case 4 : wbc.vidimage.bp.arg[0] = 0 ; break ;
				}

		// The key combines l and c as l × _ncqmodes() + c. Keys come in pairs that share
		// references and gamma: the even key (2, 4, 6) uses cs.mode 0 with no matrix, and the odd
		// key (3, 5, 7) uses cs.mode 1 with a 3 × 3 matrix in ccintorgb rows and columns 1 to 3,
		// column 4 zero.
		switch( l*_ncqmodes()+c )
			{
		case 2 :
			wbc.vidimage.wb.brightreference[0][0] = 3496 ;
			wbc.vidimage.wb.brightreference[0][1] = 4390 ;
			wbc.vidimage.wb.brightreference[0][2] = 4285 ;

			wbc.vidimage.wb.brighttarget[0][0] = 4127 ;
			wbc.vidimage.wb.brighttarget[0][1] = 4095 ;
			wbc.vidimage.wb.brighttarget[0][2] = 4159 ;

			wbc.vidimage.wb.darkreference[0][0] = 0 ;
			wbc.vidimage.wb.darkreference[0][1] = 0 ;
			wbc.vidimage.wb.darkreference[0][2] = 0 ;

			wbc.vidimage.wb.gamma[0][0] = 800 ;
			wbc.saturation = 100 ;

			wbc.vidimage.cs.mode = 0 ;
			wbc.vidimage.cs.order = 1 ;
			wbc.vidimage.wb.mode = 3 ;
			break ;

		case 3 :
			wbc.vidimage.wb.brightreference[0][0] = 3496 ;
			wbc.vidimage.wb.brightreference[0][1] = 4390 ;
			wbc.vidimage.wb.brightreference[0][2] = 4285 ;

			wbc.vidimage.wb.brighttarget[0][0] = 4127 ;
			wbc.vidimage.wb.brighttarget[0][1] = 4095 ;
			wbc.vidimage.wb.brighttarget[0][2] = 4159 ;

			wbc.vidimage.wb.darkreference[0][0] = 0 ;
			wbc.vidimage.wb.darkreference[0][1] = 0 ;
			wbc.vidimage.wb.darkreference[0][2] = 0 ;

			wbc.vidimage.wb.gamma[0][0] = 800 ;
			wbc.ccintorgb[1][1] = +1.355712890625 ; wbc.ccintorgb[1][2] = -0.228027343750 ; wbc.ccintorgb[1][3] = -0.156250000000 ; wbc.ccintorgb[1][4] = 0 ;
			wbc.ccintorgb[2][1] = -0.890625000000 ; wbc.ccintorgb[2][2] = +3.121337890625 ; wbc.ccintorgb[2][3] = -1.22509765625 ; wbc.ccintorgb[2][4] = 0 ;
			wbc.ccintorgb[3][1] = -0.307861328125 ; wbc.ccintorgb[3][2] = -1.279541015625 ; wbc.ccintorgb[3][3] = +2.63232421875 ; wbc.ccintorgb[3][4] = 0 ;
			wbc.saturation = 100 ;

			wbc.vidimage.cs.mode = 1 ;
			wbc.vidimage.cs.order = 1 ;
			wbc.vidimage.wb.mode = 3 ;
			break ;

		case 4 :
			wbc.vidimage.wb.brightreference[0][0] = 4066 ;
			wbc.vidimage.wb.brightreference[0][1] = 4034 ;
			wbc.vidimage.wb.brightreference[0][2] = 3970 ;

			wbc.vidimage.wb.brighttarget[0][0] = 4384 ;
			wbc.vidimage.wb.brighttarget[0][1] = 4084 ;
			wbc.vidimage.wb.brighttarget[0][2] = 2902 ;

			wbc.vidimage.wb.darkreference[0][0] = 0 ;
			wbc.vidimage.wb.darkreference[0][1] = 0 ;
			wbc.vidimage.wb.darkreference[0][2] = 0 ;

			wbc.vidimage.wb.gamma[0][0] = 1000 ;
			wbc.saturation = 100 ;

			wbc.vidimage.cs.mode = 0 ;
			wbc.vidimage.cs.order = 1 ;
			wbc.vidimage.wb.mode = 3 ;
			break ;

		case 5 :
			wbc.vidimage.wb.brightreference[0][0] = 4066 ;
			wbc.vidimage.wb.brightreference[0][1] = 4034 ;
			wbc.vidimage.wb.brightreference[0][2] = 3970 ;

			wbc.vidimage.wb.brighttarget[0][0] = 4384 ;
			wbc.vidimage.wb.brighttarget[0][1] = 4084 ;
			wbc.vidimage.wb.brighttarget[0][2] = 2902 ;

			wbc.vidimage.wb.darkreference[0][0] = 0 ;
			wbc.vidimage.wb.darkreference[0][1] = 0 ;
			wbc.vidimage.wb.darkreference[0][2] = 0 ;

			wbc.vidimage.wb.gamma[0][0] = 1000 ;
			wbc.ccintorgb[1][1] = 0.987576769338085 ; wbc.ccintorgb[1][2] = -0.3181767286923612 ; wbc.ccintorgb[1][3] = 0.3084980942012105 ; wbc.ccintorgb[1][4] = 0 ;
			wbc.ccintorgb[2][1] = -0.8943949149994622 ; wbc.ccintorgb[2][2] = 2.221578099352561 ; wbc.ccintorgb[2][3] = -0.31007085081831937 ; wbc.ccintorgb[2][4] = 0 ;
			wbc.ccintorgb[3][1] = -0.451557706404222 ; wbc.ccintorgb[3][2] = -3.0916613256610943 ; wbc.ccintorgb[3][3] = 4.513074892639447 ; wbc.ccintorgb[3][4] = 0 ;
			wbc.saturation = 100 ;

			wbc.vidimage.cs.mode = 1 ;
			wbc.vidimage.cs.order = 1 ;
			wbc.vidimage.wb.mode = 3 ;
			break ;

		case 6 :
			wbc.vidimage.wb.brightreference[0][0] = 4128 ;
			wbc.vidimage.wb.brightreference[0][1] = 4302 ;
			wbc.vidimage.wb.brightreference[0][2] = 3185 ;

			wbc.vidimage.wb.brighttarget[0][0] = 4106 ;
			wbc.vidimage.wb.brighttarget[0][1] = 4138 ;
			wbc.vidimage.wb.brighttarget[0][2] = 4074 ;

			wbc.vidimage.wb.darkreference[0][0] = 0 ;
			wbc.vidimage.wb.darkreference[0][1] = 0 ;
			wbc.vidimage.wb.darkreference[0][2] = 0 ;

			wbc.vidimage.wb.gamma[0][0] = 800 ;
			wbc.saturation = 100 ;

			wbc.vidimage.cs.mode = 0 ;
			wbc.vidimage.cs.order = 1 ;
			wbc.vidimage.wb.mode = 3 ;
			break ;

		case 7 :
			wbc.vidimage.wb.brightreference[0][0] = 4128 ;
			wbc.vidimage.wb.brightreference[0][1] = 4302 ;
			wbc.vidimage.wb.brightreference[0][2] = 3185 ;

			wbc.vidimage.wb.brighttarget[0][0] = 4106 ;
			wbc.vidimage.wb.brighttarget[0][1] = 4138 ;
			wbc.vidimage.wb.brighttarget[0][2] = 4074 ;

			wbc.vidimage.wb.darkreference[0][0] = 0 ;
			wbc.vidimage.wb.darkreference[0][1] = 0 ;
			wbc.vidimage.wb.darkreference[0][2] = 0 ;

			wbc.vidimage.wb.gamma[0][0] = 800 ;
			wbc.ccintorgb[1][1] = +1.24169921875 ; wbc.ccintorgb[1][2] = -0.511474609375 ; wbc.ccintorgb[1][3] = +0.263916015625 ; wbc.ccintorgb[1][4] = 0 ;
			wbc.ccintorgb[2][1] = -0.842529296875 ; wbc.ccintorgb[2][2] = +2.04296875 ; wbc.ccintorgb[2][3] = -0.2001953125 ; wbc.ccintorgb[2][4] = 0 ;
			wbc.ccintorgb[3][1] = -0.455322265625 ; wbc.ccintorgb[3][2] = -2.180908203125 ; wbc.ccintorgb[3][3] = +3.651611328125 ; wbc.ccintorgb[3][4] = 0 ;
			wbc.saturation = 100 ;

			wbc.vidimage.cs.mode = 1 ;
			wbc.vidimage.cs.order = 1 ;
			wbc.vidimage.wb.mode = 3 ;
			break ;

		// Any other key, including 0 and 1, gets gamma 700 and leaves the references at their
		// defaults.
		default :
			wbc.vidimage.cs.mode = 0 ;
			wbc.vidimage.cs.order = 1 ;
			wbc.vidimage.wb.mode = 3 ;
			wbc.vidimage.wb.gamma[0][0] = 700 ;
			wbc.saturation = 100 ;
			break ;
			}

		// cs.mode 0, or a saturation other than 100, resets ccintorgb to identity; otherwise
		// ccintorgb and csintorgb go to LinearAlgebra.copy. Every case above sets saturation to
		// 100, so only cs.mode decides here.
		if( wbc.vidimage.cs.mode == 0 )
			PIXCIDXXWhiteBalance2Panel.setIdentity( wbc.ccintorgb ) ;
		else if( wbc.saturation != 100 )
			PIXCIDXXWhiteBalance2Panel.setIdentity( wbc.ccintorgb ) ;
		else
			LinearAlgebra.copy( wbc.ccintorgb, wbc.csintorgb ) ;

		// If the camera has just one gamma but an image may have more than one plane
		// ensure that the same gamma is used for all planes
		for( int plane=0 ; plane<2 ; plane++ )
			{
			// gamma[0][0] is read afresh on each pass. Plane 0 rewrites itself with its own
			// values, and plane 1 receives copies of plane 0's references as well as its gamma.
			int gamma = wbc.vidimage.wb.gamma[0][0] ;
			wbc.vidimage.wb.gamma[plane][2] = gamma ;
			wbc.vidimage.wb.gamma[plane][1] = gamma ;
			wbc.vidimage.wb.gamma[plane][0] = gamma ;
			wbc.vidimage.wb.darkreference[plane][0] = wbc.vidimage.wb.darkreference[0][0] ;
			wbc.vidimage.wb.darkreference[plane][1] = wbc.vidimage.wb.darkreference[0][1] ;
			wbc.vidimage.wb.darkreference[plane][2] = wbc.vidimage.wb.darkreference[0][2] ;
			wbc.vidimage.wb.brighttarget[plane][0] = wbc.vidimage.wb.brighttarget[0][0] ;
			wbc.vidimage.wb.brighttarget[plane][1] = wbc.vidimage.wb.brighttarget[0][1] ;
			wbc.vidimage.wb.brighttarget[plane][2] = wbc.vidimage.wb.brighttarget[0][2] ;
			wbc.vidimage.wb.brightreference[plane][0] = wbc.vidimage.wb.brightreference[0][0] ;
			wbc.vidimage.wb.brightreference[plane][1] = wbc.vidimage.wb.brightreference[0][1] ;
			wbc.vidimage.wb.brightreference[plane][2] = wbc.vidimage.wb.brightreference[0][2] ;
			}

		// Signals to caller that it may proceed.
		return true ;

		}

		}


};
