/*
 * Builds a capture-adjustment panel for three line-scan camera submodels, pairing a camera control
 * panel with widgets for exposure mode, controlled line rate, exposure, horizontal trigger, V
 * drive and lines per image. Values move in three directions: formatToCameraAndWidgets decodes the
 * board's video format into adjstate and the camera state, cameraToFormatAndWidgets pushes camera
 * settings into the format, and widgetsToCameraAndFormat encodes widget values into the PRINC,
 * exsync and prin counter fields. Each of those three ends by copying the camera control's upload
 * stream into the format's camera-control data. Camera, adjustment and serial-link state are kept
 * per unit in PIXCIDXXBaslerL801KParms.keeper, seeded as clones in the constructor and written
 * back in dispose. The nested AoiStampPanel decodes the 16-pixel status stamp that the camera
 * appends to each line.
 */
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

class PIXCIDXXBaslerL801KAdjust2 extends XCAPCaptureAdjustPanel 
		implements MuiInputee
{

MuiListInput	lst_expMode;		// mirrors the camera control's exposure mode
	
/**
 * Line rate and exposure widgets are bound to adjstate.linerate and adjstate.exposure; getMuiInput
 * copies their values back after each edit.
 */
MuiNumInput	ni_linerate;
MuiNumInput	ni_exposure;
	
/**
 * Bound to adjstate.ydim; widgetsToCameraAndFormat copies it into both the data and the video
 * sample counts of the vertical resolution.
 */
MuiNumInput	ni_ydim;
/**
 * Trigger input holds one of the characters 'n', '+' or '-'; V drive holds 'm' or 's'. Both are
 * mapped to PRINC bits in widgetsToCameraAndFormat.
 */
MuiListInput	lst_triggerinput;
MuiListInput	lst_vertinput;

/*--------------------------------------------------------------*/
/*--		PIXCIDXXBaslerL801KAdjust2.constructor		*/
/*--------------------------------------------------------------*/

int	submodel;
/**
 * This panel's working copy of the adjustment state; dispose stores a clone of it in the keeper.
 */
PIXCIDXXBaslerL801KState adjstate = null;
/**
 * The same object as the inherited camctrl, kept with its concrete type so its exposure-mode list
 * and upload-stream methods can be reached.
 */
BaslerL801KControl pan_camctrl;
/**
 * Outer and inner card stacks; setMuiDisable switches them to "Capt"/"Trig", so it has to tolerate
 * both being null while the constructor is still running.
 */
MuiCard	card;
MuiCard	card0;

public PIXCIDXXBaslerL801KAdjust2(	
		MuiFrame frame,			// used to attach dialogs
		Kpxlib pxlib,
		VideoImageObj imageobj,			// PCI image obj
		ImageVorkerVideo imagevorker,		// Video image viewer
		int IT,					// interface type, for save/restore
		int submodel,
		String title )			// window title
{
	// IT is a bit set. Bit 0 forces fresh camera and adjustment state. Bit 2 forces fresh serial
	// parameters. Bit 0x40 hides the control's show-and-tell display.
	super( frame, pxlib, imageobj, imagevorker, true, IT );
	
	this.submodel = submodel;

	// reuse state from previous use, or init from scratch
	if (0!=(IT&1) || PIXCIDXXBaslerL801KParms.keeper.camstate[getUnitID()] == null )
		PIXCIDXXBaslerL801KParms.keeper.camstate[getUnitID()] = new BaslerL801KState();	
		
	// Keeper slots are shared across panel instances, so the panel works on clones and only writes
	// them back in dispose.
	if ( 0==(IT&1)
		&& PIXCIDXXBaslerL801KParms.keeper.adjstate[getUnitID()] != null )
		captadjparms = adjstate = (PIXCIDXXBaslerL801KState)
		      PIXCIDXXBaslerL801KParms.keeper.adjstate[getUnitID()].clone();
	else	captadjparms = adjstate = new PIXCIDXXBaslerL801KState();
	
	if ( 0!=(IT&4) 
			|| PIXCIDXXBaslerL801KParms.keeper.rs232parm[getUnitID()] == null )
		PIXCIDXXBaslerL801KParms.keeper.rs232parm[getUnitID()] = 
			new RS232SerialControlParms();
	
	if ( 0!=(IT&4) 
			|| PIXCIDXXBaslerL801KParms.keeper.camlinkparm[getUnitID()] == null )
		PIXCIDXXBaslerL801KParms.keeper.camlinkparm[getUnitID()] =
		        new KxclibCamLinkCOMSerialControlParms( (imageobj != null) );
		        
	if ( 0!=(IT&4) 
			|| PIXCIDXXBaslerL801KParms.keeper.clserparm[getUnitID()] == null )
		PIXCIDXXBaslerL801KParms.keeper.clserparm[getUnitID()] = 
			new CamLinkCOMSerialControlParms( "EPX", 8 );

	// camstate is cloned from the keeper slot filled above, which is never null at this point.
	camstate =		// set MUI class
		(BaslerL801KState)PIXCIDXXBaslerL801KParms.keeper.camstate[getUnitID()].clone();	
	// The camera control starts with the Camera Link serial parameters and the serial control for
	// this unit, or unit 0 when no image object is given.
	camctrl = pan_camctrl =	// set RS232 ctrl.
		new BaslerL801KControl( this, 
			(BaslerL801KState)camstate,
			PIXCIDXXBaslerL801KParms.keeper.camlinkparm[getUnitID()], title, cameraName(submodel),
			new KxclibCamLinkCOMSerialControl(pxlib, (imageobj != null) ? imageobj.getUnitID() : 0), (IT & 0x40) != 0 ? CameraControlPanel.NOSHOWANDTELL : 0 );

	MoiFrases frases = new MoiFrases( getClass() );

	// this way we hang onto the list widget and upd it from elsewhere
	lst_expMode = new MuiListInput( this, new RefIntVar( ((BaslerL801KState)camstate).expMode ),
		frases, "Camera Exp. Mode", MuiStyle1.intWidth, true, 32 );
		
	// Item values are two-character codes built by IntX.CC; setMuiDisable and the format methods
	// compare cstate.expMode against these same codes.
	lst_expMode.addItem (frases, "Free Run Prog.", IntX.CC( 'p', 'f' ) );
	lst_expMode.addItem (frases, "Free Run Edge", IntX.CC( 'e', 'f' ) );
	
	lst_expMode.addItem (frases, "EXSYNC Level", IntX.CC( 'l', 'x' ) );
	lst_expMode.addItem (frases, "EXSYNC Prog.", IntX.CC( 'p', 'x' ) );
	lst_expMode.addItem (frases, "EXSYNC Edge", IntX.CC( 'e', 'x' ) );
	lst_expMode.fixVar();
	lst_expMode.setTip( frases,
				"Camera's operating mode; a duplicate of the Exposure Mode"+
				" control for convenience. See the Basler camera's manual"+
				" for more information." );


	lst_triggerinput = new MuiListInput( this, new RefIntVar( adjstate.triginput ),
		frases, "H Trigger Input", MuiStyle1.intWidth, true, 32 );
	lst_triggerinput.addItem (frases, "None", 'n' );
	lst_triggerinput.addItem (frases, "Rising Edge", '+' );
	lst_triggerinput.addItem (frases, "Falling Edge", '-' );
	lst_triggerinput.fixVar();
	lst_triggerinput.setTip( frases,
				"In camera modes where initiation of each line exposure"+
				" is controlled externally (to the camera), how each"+
				" single exposure is to be initiated: periodically by"+
				" the imaging board, by the rising edge of an H Valid"+
				" signal, or the falling edge of an H Valid signal." );
	lst_vertinput = new MuiListInput( this, new RefIntVar( adjstate.vertinput ),
		frases, "V Drive", MuiStyle1.intWidth, true, 32 );
	lst_vertinput.addItem (frases, "Mastered", 'm' );
	lst_vertinput.addItem (frases, "Slaved", 's' );
	lst_vertinput.fixVar();
	lst_vertinput.setTip( frases, 
				"Whether each group of lines is captured as an"+
				" image: periodically, or only when the Frame Valid"+
				" signal is asserted." );
	
	// These limits are provisional; initModelAndWidgets replaces them with the limits for the
	// chosen submodel.
	ni_linerate = new MuiNumInput( this, frases, "Controlled Line Rate",
		null, new RefDblVar( adjstate.linerate ),
		new MoiConstraintDblFreq(0.003,58000.0),
		new MoiStrDblFreq(102,3,MuiStyle1.intWidth,
			786438,262144,262144),					
		new MoiIncDecDbl( 1.0 ), MuiStyle1.intWidth,
		-1069481952 );
	ni_linerate.setTip( frases,
				"In camera modes where the initiation of each exposure"+
				" is controlled externally (to the camera) and where"+
				" the imaging board is generating periodic exposure pulses,"+
				" the period, or rate, of the exposure pulses." );
				
				
	ni_exposure = new MuiNumInput( this, frases, "Controlled Exposure",
				null, new RefDblVar( adjstate.exposure ),
		 // exposure is stored in usec
		 new MoiConstraintDblTime(2.0/15.0,
		 (4.0*Math.pow(2,7)*Math.pow(2,16))/30.0),
		new MoiStrDblTime(102,3,MuiStyle1.intWidth,
			7,1,1),					
		new MoiIncDecDbl( 10.0 ), MuiStyle1.intWidth,
		-1069481952 );
	ni_exposure.setTip( frases,
				"In camera modes where the duration of each exposure"+
				" is controlled externally (to the camera) and by"+
				" the imaging board, the duration of the exposure"+
				" pulses." );
				
	ni_ydim = new MuiNumInput( this, frases, "Lines per Image", null,
		new RefIntVar( adjstate.ydim ),
		new MoiConstraintLong( 1, Integer.MAX_VALUE ),
		new MoiStrLong( 10 ), new MoiIncDecLong( 1 ),
			MuiStyle1.intWidth, 4259872 );
	ni_ydim.setTip( frases,
				"The number of consecutive camera lines that are"+
				" collected and thus the height of the image." );				

	
	// This must run before getMuiInput and the format methods, because it sets adjstate.camclock,
	// which every timebase calculation divides by. It throws on an unknown submodel, which aborts
	// construction.
	initModelAndWidgets();			// must b 1st
	getMuiInput( null );
	// Runs while card and card0 are still null; setMuiDisable checks for null before switching
	// cards.
	setMuiDisable( camstate );
	
	MuiBoxN box_timeregs = new MuiBoxN( frases, "Timing & Trigger", new GridBagLayout(),
			3407872 );
	
	AwtX.gridBagAdd( box_timeregs,0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, 
		lst_expMode );
	
	AwtX.gridBagAdd( box_timeregs,0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, 
		ni_linerate );
	AwtX.gridBagAdd( box_timeregs,0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, 
		ni_exposure );

	AwtX.gridBagAdd( box_timeregs,0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, 
		lst_triggerinput );
		
	AwtX.gridBagAdd( box_timeregs,0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, 
		lst_vertinput );
		
	MuiBoxN box_res = new MuiBoxN( frases, "Resolution", new GridBagLayout(), 
			3407872 );
	AwtX.gridBagAdd( box_res,0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, 
		ni_ydim );

	// card0 stacks the buffer, trigger and resolution boxes; card wraps it with the live box, then
	// adds the stamp and preset pages.
	card0 = new MuiCard( 393216 );

	card0.addCard( frases,"Buf","Capt Buf", box_bufs );	
	
	card0.addCard( frases,"Trig","Capt Trig", box_timeregs );	
	
	card0.addCard( frases,"Res","Capt Res", box_res );			
	
	card = new MuiCard( 1310720 );
	card.addCard( frases,"Capt", new MuiBox1( frases, "Capture",
			new MuiBorderPanel( null, null, card0, null, box_live ) ) );	

	card.addCard( frases,"Stamp", new MuiBox1( frases,"Data Stamp",
			new AoiStampPanel( this, this,
			imageobj, imagevorker ) ) );		

	card.addCard( frases,"Preset", pan_saved );	

	swingSetLayout( new BorderLayout() );
	swingAdd( BorderLayout.CENTER, new MuiBox1(
		title, pan_camctrl ) );

	swingAdd( BorderLayout.WEST, new MuiBox1(
			imageobj == null ? pxlib.getBoardName() : pxlib.modelName( pxlib.getConfModel(imageobj.getUnitID() ),true ),
			card ) );
	pack();
	setVisible(true);

	// Runs last, after every widget and the camera control exist.
	super.setHooks();
}

/**
 * Writes this session's state back to the keeper for the unit so that the next panel can resume
 * from it.
 */
public void dispose()
{
	// save camera control and adjustment state for the next use
	if ( pan_camctrl != null )
	{
		// If the control reports a state of another class, the stored camera state is left
		// unchanged.
		try {
		PIXCIDXXBaslerL801KParms.keeper.camstate[ getUnitID() ] = 
			(BaslerL801KState)pan_camctrl.getCameraState();
		} catch (ClassCastException ce)
		{
		}
		// save the serial parms into whichever slot matches their class
		if ( pan_camctrl.getRS232Parms().getClass().getName().equals(
		   PIXCIDXXBaslerL801KParms.keeper.rs232parm[getUnitID()].getClass().getName() ) )
		   	PIXCIDXXBaslerL801KParms.keeper.rs232parm[ getUnitID() ] = 
			  (RS232SerialControlParms)pan_camctrl.getRS232Parms();
		
		// The control keeps a single serial-parameter object. Comparing class names decides which
		// keeper slot it replaces, so a slot whose stored class differs keeps its old contents.
		if ( pan_camctrl.getRS232Parms().getClass().getName().equals(
		   PIXCIDXXBaslerL801KParms.keeper.camlinkparm[getUnitID()].getClass().getName() ) )
				 PIXCIDXXBaslerL801KParms.keeper.camlinkparm[getUnitID()] = 
			(KxclibCamLinkCOMSerialControlParms)pan_camctrl.getRS232Parms();	
			
		if ( pan_camctrl.getRS232Parms().getClass().getName().equals(
		   PIXCIDXXBaslerL801KParms.keeper.clserparm[getUnitID()].getClass().getName() ) )
		   	PIXCIDXXBaslerL801KParms.keeper.clserparm[getUnitID()] = 
			(CamLinkCOMSerialControlParms)pan_camctrl.getRS232Parms();
			  			  
		PIXCIDXXBaslerL801KParms.keeper.adjstate[getUnitID()] = 
			(PIXCIDXXBaslerL801KState)adjstate.clone();			
	}
	
	if ( pan_camctrl != null ) pan_camctrl.dispose();

	super.dispose();
}

/**
 * The panel type code reported to callers is the constant 8.
 */
public static int getAdjustPanelType() { return( 8 ); }


// collect widget values into adjstate
void getMuiInput( Object source )
{	
	// Collects every widget value into adjstate before the base class handles the event, so the
	// encoding methods see current values.
	adjstate.triginput = lst_triggerinput.getTheVar().get();
	adjstate.vertinput = lst_vertinput.getTheVar().get();
	adjstate.linerate = ((RefDbl)ni_linerate.getTheVar()).get();
	adjstate.exposure = ((RefDbl)ni_exposure.getTheVar()).get();
	adjstate.ydim = ((RefInt)ni_ydim.getTheVar()).get();
	
	super.getMuiInput( source );
}


// update widgets from state
void setMuiInput()
{
	// The exposure mode comes from the camera state and not from adjstate, so this list follows
	// changes made in the camera control panel.
	lst_expMode.updateVar( ((BaslerL801KState)camstate).expMode );	
	
	ni_ydim.updateVar( adjstate.ydim );
	ni_linerate.updateVar( adjstate.linerate );
	ni_exposure.updateVar( adjstate.exposure );
	lst_triggerinput.updateVar( adjstate.triginput );
	lst_vertinput.updateVar( adjstate.vertinput );
	
	super.setMuiInput();
}

/**
 * Enables each widget according to the channel status and the exposure mode, then brings the
 * timing card to the front when a widget has just become active.
 */
void setMuiDisable( CameraState camstate, Kpxvidstate kpxvidstate )
{
	BaslerL801KState cstate = (BaslerL801KState)camstate;
		
	lst_expMode.setActive(  pan_camctrl.isChannelOpenOrOffline() ,0);

		// The previous active flags are captured so that only a change from inactive to active
		// switches cards.
		boolean	 was_linerate_active = ni_linerate.getActive(),
			 was_exposure_active = ni_exposure.getActive(),
			 was_lst_triggerinput_active = lst_triggerinput.getActive();
		
		boolean	 is_camOnlineAndNotBrokenOhHeList =  pan_camctrl.isChannelOpenOrOffline() ;
		
	// The line rate can be edited only when the channel is open or offline, there is no horizontal
	// trigger, and the mode is not one of the two free-run modes.
	ni_linerate.setActive(
		is_camOnlineAndNotBrokenOhHeList 
		&& adjstate.triginput == 'n'
		 && cstate.expMode != IntX.CC( 'p', 'f' ) 
		&&  cstate.expMode != IntX.CC( 'e', 'f' ) ,0);
		
	
	// The exposure can be edited only in the EXSYNC Level and EXSYNC Edge modes.
	ni_exposure.setActive(
		is_camOnlineAndNotBrokenOhHeList 
			&& ( ( cstate.expMode == IntX.CC( 'l', 'x' ) )
			|| ( cstate.expMode == IntX.CC( 'e', 'x' ) ) ),0);
			
	lst_triggerinput.setActive(
		is_camOnlineAndNotBrokenOhHeList 
		&& ( cstate.expMode != IntX.CC( 'p', 'f' ) )
			&& ( cstate.expMode != IntX.CC( 'e', 'f' ) ),0);
		
		// show the timing card when one of its widgets became active
		if( 	
			( ( !was_linerate_active && ni_linerate.getActive()  )
			|| ( !was_exposure_active && ni_exposure.getActive() )
			|| ( !was_lst_triggerinput_active && lst_triggerinput.getActive()  ) )
			 )
			try {
				// Both are null during the constructor's call; a card-name error from setCard is
				// ignored.
				if ( (card != null ) && ( card0 != null ) )
				{
					card.setCard("Capt");
					card0.setCard("Trig");
				}
			} catch ( IllegalArgumentException e ) {}
		
	super.setMuiDisable( camstate, kpxvidstate );
}


// set constraints and camera clock per submodel
private void initModelAndWidgets()
{
	// Each submodel sets a camera clock and exposure limits derived from it. For 20 MHz, one tick
	// is 4/20e6 s = 0.2 µs, the minimum exposure is 2/10 = 0.2 µs, and the maximum is
	// 4*128*65536/20 = 1677721.6 µs.
	switch( submodel )
	{

	case 2374:	// L801k
		ni_exposure.setConstraintsAndFix( 
							new MoiConstraintDblTime(
							2.0/10.0,
							(4.0*Math.pow(2,7)*Math.pow(2,16))/20.0 ) );
		ni_linerate.setConstraintsAndFix( new MoiConstraintDblFreq(
							0.001, 47000.0/10. ) );
		// ratecalc and formatToCameraAndWidgets use timebase = 4/camclock seconds per count.
		adjstate.camclock = 20.0e6;			
		break;
		
	case 2375:	// L802k
		ni_exposure.setConstraintsAndFix( 
							new MoiConstraintDblTime(
							2.0/20.0,
							(4.0*Math.pow(2,7)*Math.pow(2,16))/40.0 ) );
		ni_linerate.setConstraintsAndFix( new MoiConstraintDblFreq(
							0.001, 47000.0/5. ) );
		adjstate.camclock = 40.0e6;
		break;

	case 2376:	// L803k
		ni_exposure.setConstraintsAndFix( 
							new MoiConstraintDblTime(
							2.0/30.0,
							(4.0*Math.pow(2,7)*Math.pow(2,16))/60.0 ) );
		ni_linerate.setConstraintsAndFix( new MoiConstraintDblFreq(
							0.001, 14100.0 ) );	
		adjstate.camclock = 60.0e6;					
		break;

	default:
		// cameraName returns "" for an unknown submodel, but construction stops here.
		throw new IllegalArgumentException();
	}
			
}

/*--------------------------------------------------------------*/
/*--		PIXCIDXXBaslerL801KAdjust2.muiAction		*/
/*--------------------------------------------------------------*/

public void muiAction( Object source, Object extra, Object aux )
{	
	// Every input widget event updates adjstate first, including the exposure-mode event handled
	// below.
	if ( source instanceof MuiInput ) getMuiInput( source );

	// forward exposure mode changes to the camera control
	if ( source == lst_expMode )
	{
		// Mode changes are handed to the camera control's own list and handler, and the base
		// handler is skipped; the control then drives the format update.
		pan_camctrl.lst_expMode.updateVar( 
				lst_expMode.getTheVar().get() );
		pan_camctrl.muiAction( 
			pan_camctrl.lst_expMode, null );		
		return;
	} 
	
	// All other sources go to the base class's muiAction1.
	super.muiAction1( source, extra );
}


void setMuiConstraints( CameraState camstate, Kpxvidstate kpxvidstate )
{
	BaslerL801KState cstate = (BaslerL801KState)camstate;
		
	
	super.setMuiConstraints( camstate, kpxvidstate );
		
}



/*--------------------------------------------------------------*/
/*--		formatToCameraAndWidgets			*/
/*--------------------------------------------------------------*/
void	formatToCameraAndWidgets		( CameraState camstate, Kpxvidstate kpxvidstate )
{
	BaslerL801KState cstate = (BaslerL801KState)camstate;
	
	// wider than the maximum line: the extra pixels must be the stamp
	if ( kpxvidstate.vidformat.xdatdim[1] > 8160 )
	{	
		cstate.stamp = 1;
	}
		
	cstate.aoiWidth = ( cstate.stamp == 1 ) ?
		( kpxvidstate.vidformat.xdatdim[1]
 		 - 16) : kpxvidstate.vidformat.xdatdim[1];
	
	
	// Clamps the left offset so that left + width stays within 8160 pixels.
	cstate.aoiLeft = Math.min( cstate.aoiLeft, 8160
			- cstate.aoiWidth );
			
	// outputMode packs the bits per pixel into bits 0 to 3 and the pixels per clock into bits 8 to
	// 11. For example, 8 bits at 2 pixels per clock gives 8 | 2<<8 = 520.
	cstate.outputMode = cstate.outputMode & ~0xf
		| kpxvidstate.vidformat.dat.pixbits[0][0][0];
	
	cstate.outputMode = cstate.outputMode & ~0xf00
		| kpxvidstate.vidformat.is.pixelsperclock << 8;	
	
	// seconds per counter tick
	double timebase = 4.0/adjstate.camclock;
	
	// The counters are stored as shorts; masking with 0xffff recovers the unsigned count 0..65535
	// that ratecalc truncated into them.
	int exsval = (int)kpxvidstate.xcdxxformat.exsync & 0xffff;
	int prinval = (int)kpxvidstate.xcdxxformat.prin & 0xffff;
	// PRINC bits 7 to 9 hold the prescale exponent, 0..7.
	int sc = (kpxvidstate.xcdxxformat.PRINC & 0x380) >> 7;				
	// Example at 20 MHz with sc = 0: exsync 500 and prin 4500 give etime = 100 µs and tsync = 900
	// µs, so the line rate is 1000 Hz when trt is 0.
	double etime  = ((double)exsval)*timebase*Math.pow(2,sc);
	double tsync  = ((double)prinval)*timebase*Math.pow(2,sc);
	adjstate.exposure = etime*1.0e6;
	adjstate.linerate = 1.0/(etime+tsync+adjstate.trt);	
	
	// In the EXSYNC Edge mode the exposure lasts one whole line period, so it is recomputed from
	// the rate.
	if ( cstate.expMode == IntX.CC( 'e', 'x' ) )  // edge mode of exsync
	{
		adjstate.exposure = 1.0e6/adjstate.linerate;
	}
	
	// cstate.exposure is multiplied by 1000 to give adjstate's microseconds.
	if (  cstate.expMode == IntX.CC( 'p', 'x' ) )  	  // exsync duration mode
		adjstate.exposure = cstate.exposure*1000. ;

	// Free-run modes take their timing from the camera state, and there is no board trigger.
	if ( ( cstate.expMode == IntX.CC( 'p', 'f' ) 	// freerun modes
		||  cstate.expMode ==  IntX.CC( 'e', 'f' ) ) )		
	{
		adjstate.exposure = cstate.exposure*1000;
		if (cstate.period != 0 ) adjstate.linerate = 1.0/cstate.period;
		adjstate.triginput = 'n';
	}
	
	framemode( kpxvidstate );
						 
	// Bit 15 of PRINC selects V drive: set means 'm' (Mastered), clear means 's' (Slaved).
	switch ( (int)kpxvidstate.xcdxxformat.PRINC &
			(1<<15) )
	{				
		case 0: 
			adjstate.vertinput = 's';
			break;
		case (1<<15): 
			adjstate.vertinput = 'm';			
			break;
		default:	
	}

	// Bit 0 enables the horizontal trigger and bit 4 selects the falling edge; bit 4 on its own
	// still means 'n'.
	switch ( (int)kpxvidstate.xcdxxformat.PRINC & 
			((1<<4)|(1<<0)) )
	{
		
		case 0:
		case (1<<4):
			adjstate.triginput = 'n';
			break;
			
		case (1<<0):
			adjstate.triginput = '+';
			break;
			
		case (1<<4) | (1<<0):
			adjstate.triginput = '-';
			break;
			
		default:	
	}	
	adjstate.ydim = (kpxvidstate.vidres.y.datsamples);	
	
	super.formatToCameraAndWidgets( camstate, kpxvidstate );
	
	uploadCameraToFormat( camstate, kpxvidstate );
}



/*--------------------------------------------------------------*/
/*--		cameraToFormatAndWidgets			*/
/*--------------------------------------------------------------*/
void	cameraToFormatAndWidgets		( CameraState camstate, Kpxvidstate kpxvidstate )
{
	BaslerL801KState cstate = (BaslerL801KState)camstate;


	// In the EXSYNC Edge mode adjstate.exposure is set to 0 here; formatToCameraAndWidgets later
	// derives it from the line rate.
	if ( cstate.expMode == IntX.CC( 'e', 'x' ) )
	{
		adjstate.exposure = 0;
	}					
	
	if ( cstate.expMode == IntX.CC( 'p', 'x' ) )  	  // exsync duration mode
		adjstate.exposure = cstate.exposure*1000. ;

	kpxvidstate.vidformat.dat.pixbits[0][0][0] = 
		(cstate.outputMode & 0xf);
	kpxvidstate.vidformat.dat.pixbits[0][0][1] = 
		(cstate.outputMode & 0xf);
	// 8-bit pixels use one byte and a width grouping of 4; 10-bit pixels use two bytes and a
	// grouping of 2. Any other depth leaves these fields as they were.
	switch(cstate.outputMode & 0xf)
	{
			
		case (8):
			kpxvidstate.vidformat.dat.pixmems[0] = 1;
			kpxvidstate.vidformat.xviddim[3] = 4;
			kpxvidstate.vidformat.xdatdim[3] = 4;
			break;			
		case (10):
			kpxvidstate.vidformat.dat.pixmems[0] = 2;
			kpxvidstate.vidformat.xviddim[3] = 2;
			kpxvidstate.vidformat.xdatdim[3] = 2;
			break;
	}

	kpxvidstate.vidformat.xviddim[1] = cstate.aoiWidth;
	kpxvidstate.vidformat.xdatdim[1] = cstate.aoiWidth;
	kpxvidstate.vidformat.is.hoffset = 0;
	
	// The stamp adds 16 pixels to both widths, matching the 16 that formatToCameraAndWidgets
	// subtracts.
	if ( cstate.stamp == 1 )	// room for the stamp
	{
		kpxvidstate.vidformat.xviddim[1] = cstate.aoiWidth
		+ 16;
		kpxvidstate.vidformat.xdatdim[1] = cstate.aoiWidth
		+ 16;
	}
	
	// round widths down to a multiple of the pixel grouping
	kpxvidstate.vidformat.xviddim[1] = Math.max( kpxvidstate.vidformat.xviddim[3] *
	( kpxvidstate.vidformat.xviddim[1]
			/ kpxvidstate.vidformat.xviddim[3] ), kpxvidstate.vidformat.xviddim[3] );

	kpxvidstate.vidformat.xdatdim[1] = Math.max( kpxvidstate.vidformat.xdatdim[3] *
	( kpxvidstate.vidformat.xdatdim[1]
			/ kpxvidstate.vidformat.xdatdim[3] ), kpxvidstate.vidformat.xdatdim[3] );

	kpxvidstate.vidformat.is.pixelsperclock = 2;
	
	// Because pixels per clock is forced to 2, outputMode's bits 8 to 11 change from 1 to 2: 264 =
	// 8|1<<8 becomes 520 = 8|2<<8, and 266 becomes 522.
	switch(cstate.outputMode )
	{
		case 264:
			cstate.outputMode = 520;
			break;
		case 266:
			cstate.outputMode = 522;
			break;
	}

	if ( cstate.expMode != IntX.CC( 'p', 'f' ) && 
		cstate.expMode != IntX.CC( 'e', 'f' ) )
	{
		ratecalc( camstate, kpxvidstate );
		framemode( kpxvidstate );
	}
	else
	{		
		// Free-run modes clear PRINC bits 0 and 1 and load the minimum count of 1 into both
		// counters.
		adjstate.triginput  = 'n';
		kpxvidstate.xcdxxformat.PRINC &= ~( 1<<0);
		
		kpxvidstate.xcdxxformat.PRINC &= ~( 1<<1);
		
		kpxvidstate.xcdxxformat.exsync = 1;
		kpxvidstate.xcdxxformat.prin = 1;
	}		
		
	super.cameraToFormatAndWidgets( camstate, kpxvidstate );
	
	uploadCameraToFormat( camstate, kpxvidstate );	
}

/*--------------------------------------------------------------*/
/*--		widgetsToCameraAndFormat			*/
/*--------------------------------------------------------------*/
void	widgetsToCameraAndFormat		( CameraState camstate, 
			Kpxvidstate kpxvidstate, Object source )
{
	
	BaslerL801KState cstate = (BaslerL801KState)camstate;

	// PRINC is rebuilt from a fixed set of base bits on every call, so bits set earlier never
	// carry over. Bit 15 starts set and the V drive switch below may clear it.
	kpxvidstate.xcdxxformat.PRINC = 0;
	kpxvidstate.xcdxxformat.EXSYNC = 0;				
	kpxvidstate.xcdxxformat.PRINC |= 0x2;	
	kpxvidstate.xcdxxformat.PRINC |= 0x4;
	kpxvidstate.xcdxxformat.PRINC |= 0x8;
	kpxvidstate.xcdxxformat.PRINC |= 0x40;
	kpxvidstate.xcdxxformat.PRINC |= 0x1000;
	kpxvidstate.xcdxxformat.PRINC |= 0x8000;	
					
	// In the EXSYNC Edge mode the two values are linked: for example, an exposure of 200 µs gives
	// 1e6/200 = 5000 Hz, and the reverse.
	if ( cstate.expMode == IntX.CC( 'e', 'x' ) )
	{
		// in edge mode exposure and line period are the same
		if ( source == ni_exposure )			
		{
			adjstate.linerate = 1.0e6/adjstate.exposure;	
		}
		
		if ( source == ni_linerate )
		{		   	
			adjstate.exposure = 1.0e6/adjstate.linerate;
		}
	}
	

	if (  cstate.expMode == IntX.CC( 'p', 'f' )   ||   // free run modes
				cstate.expMode == IntX.CC( 'e', 'f' ) ) 			
	{
		adjstate.triginput  = 'n';
	}
	else
	{
		// Editing the exposure raises the line rate to its constraint's maximum, so ratecalc gives
		// the shortest sync time that still fits the new exposure.
		if ( source == ni_exposure )
		{
			adjstate.linerate = ((MoiConstraintDbl)ni_linerate.getConstraints()).getMaxValue();
		}
		ratecalc( camstate, kpxvidstate );
		framemode( kpxvidstate );
	}
	
	// These trigger bits match what formatToCameraAndWidgets decodes. ratecalc runs before this
	// switch, so it reads the trigger value set before the edit.
	switch ( adjstate.triginput )
	 {
		case '+':
			kpxvidstate.xcdxxformat.PRINC |= 0x1;
			kpxvidstate.xcdxxformat.PRINC &= ~0x10;							
			break;
		case '-':
			kpxvidstate.xcdxxformat.PRINC |= 0x1;
			kpxvidstate.xcdxxformat.PRINC |= 0x10;
			break;
		case 'n':
			kpxvidstate.xcdxxformat.PRINC &= ~0x1;
			break;
		default:
	}
	
	switch ( adjstate.vertinput )
	 {
		case 'm':
			kpxvidstate.xcdxxformat.PRINC |= 0x8000; 
			break;
		case 's':
			kpxvidstate.xcdxxformat.PRINC &= ~0x8000;
			break;
		default:
	}
			
	// The video and data sample counts are kept equal.
	kpxvidstate.vidres.y.datsamples = (adjstate.ydim);
	kpxvidstate.vidres.y.vidsamples = kpxvidstate.vidres.y.datsamples;
	super.widgetsToCameraAndFormat( camstate, kpxvidstate, source );	
	
	uploadCameraToFormat( camstate, kpxvidstate );
}

// convert exposure and line rate into counter values and prescale
private void ratecalc( CameraState camstate, Kpxvidstate kpxvidstate )
{
	BaslerL801KState cstate = (BaslerL801KState)camstate;
	
	kpxvidstate.xcdxxformat.prin = 0;
	kpxvidstate.xcdxxformat.exsync = 0;
	
	// seconds per counter tick
	double timebase = 4.0/adjstate.camclock;
			
	double exptime = adjstate.exposure/1.0e6; 
	// The sync time is whatever remains of the period after trt and the exposure, and is never
	// negative.
	double synctime = Math.max(0.0, 1./adjstate.linerate - adjstate.trt - exptime );
			
	// Example at 20 MHz (0.2 µs per count) with trt 0: an exposure of 100 µs at 1000 Hz gives
	// etime 500 and tsync 4500, so sc stays 0.
	double etime = exptime/timebase;
	double tsync = synctime/timebase;
	
	// halve until both counts fit in 16 bits
	int sc = 0;
	// Example: a 0.1 s exposure gives 500000 counts; halving to 250000, 125000 and 62500 stops at
	// sc = 3. At sc 7 the counts are clamped to 65535.
	while ( sc < 7 
		&& ( ( (int)etime > 65535 ) 
		||	( (int)tsync > 65535 ) ) ) 
	{
		etime /= 2;
		tsync/= 2;
		sc++;
	}
	if ( sc >= 7 ) 
	{
		sc = 7;
		etime = Math.min( etime, 65535.0 );
		tsync = Math.min( tsync, 65535.0 );
	}
	// With a horizontal trigger the sync count is forced to 1.
	if ( adjstate.triginput != 'n' )
		tsync = 1.0;
		
	// Both counts are at least 1, and formatToCameraAndWidgets reads them back through an unsigned
	// 16-bit mask.
	etime= Math.max ( 1., etime );
	tsync = Math.max ( 1., tsync);
	
	// The prescale goes into PRINC bits 7 to 9 (mask 0x380), which are cleared first.
	kpxvidstate.xcdxxformat.PRINC &= ~0x380;
	kpxvidstate.xcdxxformat.PRINC |=
	( sc << 7 ); 
	// Counts above 32767 wrap to negative shorts; readers mask them with 0xffff.
	kpxvidstate.xcdxxformat.exsync = (short)etime;	
	kpxvidstate.xcdxxformat.prin= (short)tsync;
}

/**
 * Sets the field periodicity in the video format; PRINC bit 0 (trigger enable) is tested, and both
 * paths give 1.
 */
private void framemode ( Kpxvidstate kpxvidstate )
{	
	kpxvidstate.vidformat.is.fieldperiodicity = 1;
	if ( (kpxvidstate.xcdxxformat.PRINC & 1)	!= 0 )
		kpxvidstate.vidformat.is.fieldperiodicity = 1;
}

/**
 * Gives the model label that is passed to the camera control, or "" for an unknown submodel.
 */
private String cameraName( int submodel )
{
	switch( submodel )
	{
	case 2374: return( "L801k" );
	case 2375: return( "L802k" );
	case 2376: return( "L803k" );
	default: return( "" );
	}
}

// append the camera's upload data stream to the format's camera control data
private void uploadCameraToFormat( CameraState camstate, Kpxvidstate kpxvidstate )
{
	try {
		// The stream goes after the reset, transmit-EOT, receive-EOT and init sections of
		// cntldata8, and cntlcntadj records its length so that downloadFormatToCamera can find it
		// again.
		byte	format_stream[] = pan_camctrl.getUploadDataStream(
			CameraControlPanel.STREAMFORMAT_LENGTHDATA ),
			camlink_streamdata[] = kpxvidstate.camcntl.cntldata8;
			
		System.arraycopy( format_stream,0, camlink_streamdata,
			kpxvidstate.camcntl.cntlcntreset + 
				kpxvidstate.camcntl.cntlcntxmteot + 
					kpxvidstate.camcntl.cntlcntrcveot + 
						kpxvidstate.camcntl.cntlcntinit,
		format_stream.length );
		kpxvidstate.camcntl.cntlcntadj = format_stream.length;
		// The timeout and retry count can only be raised here, never lowered below what is already
		// in the format.
		kpxvidstate.camcntl.cntlrcvtout = Math.max( kpxvidstate.camcntl.cntlrcvtout,
			pan_camctrl.getUploadDataTimeout() );
		kpxvidstate.camcntl.cntlretries = Math.max( kpxvidstate.camcntl.cntlretries,
			pan_camctrl.getUploadDataRetries() + 1 );
	} 
	catch ( ArrayIndexOutOfBoundsException e )
	{	
		// A stream too long for cntldata8 ends up here, and the rest of the camera-control fields
		// are left unchanged.
		ErrLog.postError( (Component)this, mesgCamDataNotFit );
	}			 
	catch ( SerialControlException e )
	{
		ErrLog.post( (Component)this, e );
	}
}

// pass the adjustment part of the camera control data back to the camera control
void downloadFormatToCamera( CameraState camstate, Kpxcamcntl cntl )
{
	// Only control mode 4 with a nonzero adjustment length has a stream to pass back; it is read
	// from the same offset that uploadCameraToFormat writes to.
	if ( cntl.cntlmode == 4 
		  &&  	 cntl.cntlcntadj != 0 )
	{
		try {		
			byte	format_stream[] = new byte[ cntl.cntlcntadj ];			
			System.arraycopy( cntl.cntldata8,
				cntl.cntlcntreset + cntl.cntlcntxmteot + 
					cntl.cntlcntrcveot + cntl.cntlcntinit,
				format_stream, 0, format_stream.length );

			pan_camctrl.setUploadDataStream( format_stream );
		} 
		catch ( SerialControlException e )
		{
			ErrLog.post( (Component)this, e );
		}
	}
}

/*--------------------------------------------------------------*/
/*--		AoiStampPanel					*/
/*--------------------------------------------------------------*/

static class AoiStampPanel extends MuiPanel implements MuiInputee, ImageVatcher
{
	/**
	 * The six read-only fields show the stamp values that imageUpdated decodes; each starts at 0.
	 */
	MuiNumInput ni_integrity, ni_counter, ni_sum, ni_Nhigh, ni_Nlow, ni_contrast;
	
	ImageVorker imageVorker;
	VideoImageObj imageObj;
	/**
	 * The owning adjust panel, used for its camera state (the stamp flag) and pxlib.
	 */
	PIXCIDXXBaslerL801KAdjust2 s;	
	
	public AoiStampPanel( PIXCIDXXBaslerL801KAdjust2 me, 
					PIXCIDXXBaslerL801KAdjust2 s,
					VideoImageObj imageobj, ImageVorker imageVorker )
	{	
		this.imageVorker = imageVorker;
		this.imageObj = imageobj;
		this.s = s;
		String	stamptip = "Status, as reported by the camera.",			
			furthertip = "See the Basler L800k User's Manual for more information.";
		
		MoiFrases frases = new MoiFrases( getClass() );
		
		ni_integrity =  new MuiNumInput( this, frases, "Integrity Stamp", null,
			new RefIntVar( 0 ), null, 
			new MoiStrLong( 16 ), null, MuiStyle1.intWidth,
			35 );
			
		ni_counter =  new MuiNumInput( this, frases, "Line Counter Stamp", null,
			new RefIntVar( 0 ), null, 
			new MoiStrLong( 10 ), null, MuiStyle1.intWidth,
			35 );
			
		ni_sum = new MuiNumInput( this, frases, "Line Sum Stamp", null,
			new RefIntVar( 0 ), null, 
			new MoiStrLong( 10 ), null, MuiStyle1.intWidth,
			35 );
			
		ni_Nhigh =  new MuiNumInput( this, frases, "High Pixel Count Stamp", null,
			new RefIntVar( 0 ), null, 
			new MoiStrLong( 10 ), null, MuiStyle1.intWidth,
			35 );
			
		ni_Nlow =  new MuiNumInput( this, frases, "Low Pixel Count Stamp", null,
			new RefIntVar( 0 ), null, 
			new MoiStrLong( 10 ), null, MuiStyle1.intWidth,
			35 );
			
		ni_contrast =  new MuiNumInput( this, frases, "Contrast Value Stamp", null,
			new RefIntVar( 0 ), null, 
			new MoiStrLong( 10 ), null, MuiStyle1.intWidth,
			35 );
		
		ni_integrity.setTip( frases, stamptip+" "+furthertip );
		ni_counter.setTip( frases, stamptip+" "+furthertip );
		ni_sum.setTip( frases, stamptip+" "+furthertip );
		ni_Nhigh.setTip( frases, stamptip+" "+furthertip );
		ni_Nlow.setTip( frases, stamptip+" "+furthertip );
		ni_contrast.setTip( frases, stamptip+" "+furthertip );		
		
		
		swingSetLayout( new GridBagLayout() );
		
		AwtX.gridBagAdd( this, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, 
			ni_integrity );
		AwtX.gridBagAdd( this, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, 
			ni_counter );
		AwtX.gridBagAdd( this, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, 
			ni_sum );
		AwtX.gridBagAdd( this, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, 
			ni_Nhigh );
		AwtX.gridBagAdd( this, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, 
			ni_Nlow );
		AwtX.gridBagAdd( this, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, 
			ni_contrast );
			
		// Without an image object the panel never registers as a watcher, so the fields stay at 0.
		if ( imageObj != null )
		{
			imageObj.addVatcher( this );
			imageUpdated();
		}
	}	
	
	public void dispose()
	{
		if ( imageObj != null ) 
		{
			imageObj.removeVatcher( this );
		}
		super.dispose();
	}
			
	// read the stamp from the last 16 pixels of the current buffer's first line
	protected void imageUpdated()
	{				
		if ( ((BaslerL801KState)s.camstate).stamp != 0 )
		{
			Jpximage jpximage = null;
			try {
				jpximage = new Jpximage(8);
				// Buffer numbers here are one-based, which is why 1 is added to the viewer's
				// current buffer.
				s.pxlib.initPximage( imageObj.getUnitBit(),
					jpximage, 0,0, 31232
					+ imageObj.getDefineState(), imageVorker.getCurrentBuffer() + 1, 0 );
				if ( jpximage.imdim.sex >= 16 )
				{
					if ( jpximage.d.pixietype == 1 )
					{	
						byte	base[] = new byte[16];
						jpximage.ioset( 0,1,1 );
						jpximage.ioread_byte( 0, base,16, jpximage.imdim.sex-16, 0 );
						// Bytes are combined little-endian: base[0]=0x34 and base[1]=0x12 give
						// 0x1234. The sum and contrast fields use three bytes, and bytes 7 and 15
						// are not read.
						ni_integrity.setVar(
							new RefIntVar( (base[0]&0xff) | (base[1]&0xff)<<8 ) );
						ni_counter.setVar( 
							new RefIntVar( (base[2]&0xff) | (base[3]&0xff)<<8 ) );
						ni_sum.setVar( 
							new RefIntVar( 
								(base[4]&0xff) | (base[5]&0xff)<<8 | (base[6]&0xff)<<16 ) );
						ni_Nhigh.setVar( 
							new RefIntVar( (base[8]&0xff) | (base[9]&0xff)<<8 ) );
						ni_Nlow.setVar( 
							new RefIntVar( (base[10]&0xff) | (base[11]&0xff)<<8 ) );
						ni_contrast.setVar( 
							new RefIntVar( 
								(base[12]&0xff) | (base[13]&0xff)<<8 | (base[14]&0xff)<<16 ) );
						return;
					}
					else if ( jpximage.d.pixietype == 2 )
					{	
						short	base[] = new short[16];
						jpximage.ioset( 0,2,1 );
						jpximage.ioread_short( 0, base,16, jpximage.imdim.sex-16, 0 );	
						// For two-byte pixels, each sample is shifted right by 2 and masked to 8
						// bits. For example, 0x0D0 becomes 0x34 before being packed as in the byte
						// case.
						ni_integrity.setVar(
							new RefIntVar( 
								(base[0] >> 2 &0xff) | (base[1] >> 2 &0xff) <<8 ) );
						ni_counter.setVar( 
							new RefIntVar( 
								(base[2] >> 2 &0xff) | (base[3] >> 2 &0xff) <<8 ) );
						ni_sum.setVar( 
							new RefIntVar( 
								(base[4] >> 2 &0xff) | (base[5] >> 2 &0xff) <<8
								| (base[6] >> 2 &0xff)<<16 ) );
						ni_Nhigh.setVar( 
							new RefIntVar( 
								(base[8] >> 2 &0xff) | (base[9] >> 2 &0xff) <<8 ) );
						ni_Nlow.setVar( 
							new RefIntVar( 
								(base[10] >> 2 &0xff) | (base[11] >> 2 &0xff) <<8 ) );
						ni_contrast.setVar( 
							new RefIntVar( 
								(base[12] >> 2 &0xff) | (base[13] >> 2 &0xff) <<8
								| (base[14] >> 2 &0xff)<<16 ) );
						return;
					}
				}
			} 
			catch (JpxerrnoException jpxex)
			{
				ErrLog.post( (Component)this, (Exception)jpxex );
			}
			finally {
				 // The image handle is released on every path, including the early returns.
				 if (jpximage != null)	jpximage.destruct();
			}
		}
		ni_integrity.setVar(new RefIntVar(0) );
		ni_counter.setVar( new RefIntVar( 0 ) );
		ni_sum.setVar( new RefIntVar( 0 ) );
		ni_Nhigh.setVar( new RefIntVar( 0 ) );
		ni_Nlow.setVar( new RefIntVar( 0 ) );
		ni_contrast.setVar( new RefIntVar( 0 ) );
	}			
				
	public void muiAction( Object source, Object event )
	{
	}
	
	public void eventFromImageObj( ImageObj imageobj, 
			ImageObjEvent imageobjevent, int itemnum )
	{			
		// Either of the flag bits 0x100 or 0x800 makes the panel detach itself by disposing.
		if ( (imageobjevent.flags&(0x100|0x800)) != 0 )
		{
			dispose();	
			return;
		}
		
		// Flag 0x40 or any of the bits 1, 2 or 4 triggers a fresh stamp read.
		if ( (imageobjevent.flags&0x40) != 0 )
			imageUpdated();	// ie upd display
		else if ( (imageobjevent.flags&
				(2|1|4)) 
				!= 0 )
			imageUpdated();	// ie upd display	
	}

	public void eventFromImageViewer( ImageObj imageobj, ImageVorker imagevorker,
				ImageObjEvent imageobjevent, int itemnum )
	{
		// The viewer reports flag 8, for example when the current buffer changes, and the stamp is
		// re-read.
		if ( (imageobjevent.flags&8) != 0 )
		{
			imageUpdated();
		}		
	}	
}

}
