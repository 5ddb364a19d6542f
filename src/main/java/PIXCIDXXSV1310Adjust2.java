/*
 * Adjustment panel for one camera family that keeps three views of the same settings in step: the
 * panel's adjust state (adjstate), the camera state held by a serial camera control panel
 * (camstate, pan_camctrl), and the board's video format (Kpxvidstate, mainly the PRINC, prin and
 * exsync fields of xcdxxformat). The constructor restores per-unit states from the static
 * PIXCIDXXSV1310Parms.keeper, builds the widgets and cards, and dispose writes the states back for
 * the next panel. formatToCameraAndWidgets decodes the format into adjstate and camera state.
 * cameraToFormatAndWidgets and widgetsToCameraAndFormat encode the other way; each of the three
 * then calls the base class and uploadCameraToFormat, which copies the camera control's byte
 * stream into the format. Nested classes run white balance on a worker thread, search camera color
 * gains and analog offset, and drive gain and exposure for auto gain control.
 */
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagLayout;
import java.awt.GridBagConstraints;
import java.util.Vector;

/**
 * Fills in and lays out fields it inherits from the capture adjust base panel, such as camstate,
 * camctrl, captadjparms, btn_aoiall, box_bufs, box_live and pan_saved.
 */
class
PIXCIDXXSV1310Adjust2
extends
	XCAPCaptureAdjustPanel
implements
	MuiInputee
{

/**
 * Bound to the camera state's videoMode, 'c' for free-run or 's' for controlled; getMuiInput never
 * reads it, because muiAction forwards its changes to the camera control panel instead.
 */
MuiListInput		lst_videoMode ;
/**
 * Two widgets bound to the same cameraAndPixelFormat field, one shown under Resolution and one
 * under Processing; getMuiInput and setMuiInput keep them in step, 1 meaning the monochrome item
 * and 67 the color item.
 */
MuiListInput		lst_cameramodel1 ;
MuiListInput		lst_cameramodel2 ;
MuiNumInput		ni_framerate ;
/**
 * Edits the same adjstate.framerate as ni_framerate; flp_framerate shows only one of the two at a
 * time.
 */
MuiNumInput		ni_trigerate ;
/**
 * Trigger input code: 'n' none, '+' rising edge, '-' falling edge, 'b' snap button.
 */
MuiListInput		lst_triggerinput ;
MuiListInput		lst_strobeoutput ;
MuiListInput		lst_bits ;
MuiListInput		lst_test ;
/**
 * Trigger mode code: 's' single shot or 'c' continuous.
 */
MuiDoxInput		dox_mode ;
/**
 * Switches between ni_framerate under key 'f' and ni_trigerate under key 't'; setMuiDisable picks
 * the key.
 */
MuiFlip		flp_framerate ;

/**
 * Working adjust state; the constructor assigns the same object to the base field captadjparms, so
 * base code and this class see one state.
 */
PIXCIDXXSV1310State		adjstate ;


SiliconVideo1310Control	pan_camctrl ;
/**
 * Camera submodel code; cameraName, monoModelOf, colorModelOf and isSV each recognize the values
 * 7937, 7938, 32773 and 32774.
 */
int			submodel ;
MuiCard		card ;
	// Capt MuiBorderPanel Area
MuiCard		card0 ;
	// Capt Res Trig



public
PIXCIDXXSV1310Adjust2(
	MuiFrame			frm,
			// controlling frame for this panel
	Kpxlib			pxlib,
			// API object
	VideoImageObj		imageobj,
			// associated frame object
	ImageVorkerVideo	imagevorker,
			// multi-threaded frame grabber
	int			options,
	int			submodel,
		// camera model
	String			title
		// title for panel
)
{
// The base constructor runs first, so getUnitID() is usable in the keeper lookups that follow.
super(frm, pxlib, imageobj, imagevorker, true, options) ;
this.submodel	= submodel ;

// Unless bit 0 of options is set, start from a clone of the adjust state that dispose saved for
// this unit; with the bit set, or nothing saved, build a fresh state for the submodel.
if( (options & 1) == 0
&&	PIXCIDXXSV1310Parms.keeper.adjstate	[getUnitID()] != null
)	captadjparms = adjstate			= (PIXCIDXXSV1310State)
	PIXCIDXXSV1310Parms.keeper.adjstate	[getUnitID()].clone() ;
else
	captadjparms = adjstate	= new PIXCIDXXSV1310State(submodel) ;

// Bit 0 of options likewise forces a fresh camera state in the keeper; otherwise the saved one
// stays.
if( (options & 1) != 0
||	PIXCIDXXSV1310Parms.keeper.camstate	[getUnitID()]	 == null
)	PIXCIDXXSV1310Parms.keeper.camstate	[getUnitID()] = new SiliconVideo1310State() ;

if( (options & 4) == 0
&&	PIXCIDXXSV1310Parms.keeper.i2cparm	[getUnitID()]	 != null
)	;
// A new serial parameter object is stored for the unit on every construction; its argument is
// whether imageobj is non-null.
PIXCIDXXSV1310Parms.keeper.i2cparm	[getUnitID()]	=
	new KxclibI2CSerialControlParms(imageobj != null) ;

// The panel edits a clone of the keeper's camera state, and dispose stores the control panel's
// state back.
camstate		= (SiliconVideo1310State)
	PIXCIDXXSV1310Parms.keeper.camstate	[getUnitID()].clone() ;


// Phrase source keyed by this class, passed to each widget and tip below.
MoiFrases		mf		= new MoiFrases(this.getClass()) ;

// RefIntVar starts from the current videoMode value, so the list opens showing the restored camera
// mode.
lst_videoMode	=	new MuiListInput(this,
	new RefIntVar	(((SiliconVideo1310State)camstate)
		.videoMode),
	mf,
	"Camera Video Mode",
	MuiStyle1.intWidth,
	true,
	32) ;
	lst_videoMode.addItem(mf, "Free-Run", 'c') ;
	lst_videoMode.addItem(mf, "Controlled", 's') ;
	lst_videoMode.fixVar() ;
	lst_videoMode.setTip(mf, "In Free-Run mode the camera exposure and read-out is free-running.  Otherwise, exposure and read-out are controlled by the imaging board, with the option of triggering.") ;

lst_cameramodel1	=	new MuiListInput(this,
	new RefIntVar	(adjstate
		.cameraAndPixelFormat),
	mf,
	"Camera Model",
	MuiStyle1.intWidth,
	true,
	32) ;
lst_cameramodel2	=	new MuiListInput(this,
	new RefIntVar	(adjstate
		.cameraAndPixelFormat),
	mf,
	"Camera Model",
	MuiStyle1.intWidth,
	true,
	32) ;
	lst_cameramodel1.addItem(mf, "Monochrome", 1) ;
	lst_cameramodel2.addItem(mf, "Monochrome", 1) ;
	// Only submodels 7938 and 32774 get the Color item; colorModelOf maps every handled submodel
	// to one of these two.
	if( submodel
	==	7938
	||	submodel
	==	32774
	)
	{
		lst_cameramodel1.addItem(mf, "Color", 67) ;
		lst_cameramodel2.addItem(mf, "Color", 67) ;
	}
	lst_cameramodel1.fixVar() ;
	lst_cameramodel2.fixVar() ;

dox_mode	=	new MuiDoxInput(this,
	new RefIntVar	(adjstate
		.trigmode),
	-1,
	true,
	131072) ;
	dox_mode.add(mf, "Single Shot", 's', true);
	dox_mode.add(mf, "Continuous", 'c', true);
	dox_mode.fixVar() ;
	dox_mode.setTip(mf, "In the camera's Controlled mode, trigger automatically and repeatedly.", 'c') ;
	dox_mode.setTip(mf, "In the camera's Controlled mode, allow triggering a single video field.", 's') ;

lst_bits	=	new MuiListInput(this,
	new RefIntVar	(adjstate
		.bits),
	mf,
	"Bit Depth",
	MuiStyle1.intWidth,
	true,
	32) ;
	lst_bits.addItem(mf, "8 Bits", 8) ;
	lst_bits.addItem(mf, "10 Bits", 10) ;
	lst_bits.fixVar() ;
	lst_bits.setTip(mf, "Capture 10 bits per pixel value for higher dynamic range, 8 bits for smaller saved image sizes and reduced PCI bus overhead.") ;

lst_triggerinput	=	new MuiListInput(this,
	new RefIntVar	(adjstate
		.triginput),
	mf,
	"Trigger Input",
	MuiStyle1.intWidth,
	true,
	32) ;
	lst_triggerinput.addItem(mf, "None", 'n') ;
	lst_triggerinput.addItem(mf, "Rising Edge", '+') ;
	lst_triggerinput.addItem(mf, "Falling Edge", '-') ;
	lst_triggerinput.addItem(mf, "Snap Button", "Button", 'b') ;
	lst_triggerinput.fixVar() ;
	lst_triggerinput.setTip(mf, "In the camera's Controlled mode, trigger by either: clicking the Snap button, on the rising edge of the trigger input, or on the falling edge of the trigger input.") ;

// For the models isSV accepts, this widget is handed to the camera control panel rather than
// placed in the trigger box.
lst_strobeoutput	=	new MuiListInput(this,
	new RefIntVar	(adjstate
		.strobe),
	mf,
	"Strobe Output",
	MuiStyle1.intWidth,
	true,
	isSV(submodel) ? 0 : 32) ;
	lst_strobeoutput.addItem(mf, "Negative Pulse", 'n') ;
	lst_strobeoutput.addItem(mf, "Positive Pulse", 'p') ;
	lst_strobeoutput.fixVar() ;

// The 0.005 to 15 bounds only hold until setMuiConstraints replaces them with limits computed from
// the camera state.
ni_framerate		= new MuiNumInput(this, mf, "Controlled Frame Rate",
	null,
	new RefDblVar	(adjstate
		.framerate), 
	new MoiConstraintDblFreq	(0.005, 15.0),
	new MoiStrDblFreq	('f', 2, MuiStyle1.intWidth,
		262150, 262144, 262144), 
	new MoiIncDecDbl	(1.0), 
	MuiStyle1.intWidth, // w
	-1069481952) ;
	ni_framerate.setTip(mf, "The camera's frame rate, or frame period, when the camera is in Controlled mode and Continuous mode." ) ;

// Same variable and starting bounds as ni_framerate; it differs in its display options and its
// step of 0.1 instead of 1.0.
ni_trigerate		= new MuiNumInput(this, mf, "Min. Retrigger Period",
	null,
	new RefDblVar	(adjstate
		.framerate), 
	new MoiConstraintDblFreq	(0.005, 15.0),
	new MoiStrDblFreq	('f', 2, MuiStyle1.intWidth,
		262240, 64, 262144), 
	new MoiIncDecDbl	(0.1), 
	MuiStyle1.intWidth, // w
	-1069481952) ;
	ni_trigerate.setTip(mf, "The minimum period after application of one trigger during which any additional triggers are ignored." ) ;

// The base class creates ni_sharpen and lst_bayeralg here; both are placed in the layout boxes
// below.
addBayerSharpenWidget(mf) ;
addBayerAlgWidget(mf) ;


flp_framerate	= new MuiFlip() ;
	flp_framerate.addFlip('f', ni_framerate) ;
	flp_framerate.addFlip('t', ni_trigerate) ;

// The I2C serial control uses unit bit 0 when there is no image object, else the object's unit
// bit. NOSHOWANDTELL is passed when options bit 0x40 is set, and 16384 is added for the models
// isSV accepts.
camctrl = pan_camctrl	=	new SiliconVideo1310Control(
	this,
	(SiliconVideo1310State)camstate,
	PIXCIDXXSV1310Parms.keeper.i2cparm[getUnitID()],
	title,
	cameraName(submodel),
	imageobj == null
	?	new KxclibI2CSerialControl(
			pxlib,
			0,
			"SV1310",
			'f'
		)
	:	new KxclibI2CSerialControl(
			pxlib,
			imageobj.getUnitBit(),
			"SV1310",
			'f'
		),
	isSV(submodel) ? lst_strobeoutput : null, ((options & 0x40) != 0 ? CameraControlPanel.NOSHOWANDTELL : 0) | (isSV(submodel) ? 16384 : 0)
	) ;

// Only submodels 32773 and 32774 get an AGC panel; for the others pan_agc stays null and later
// code tests for that.
if( submodel == 32773
||	submodel == 32774
)
	pan_agc	= new AGCPanel(
		this, 
		this,
		(SiliconVideo1310State)camstate,
		pan_camctrl,
		PIXCIDXXSV1310Parms.keeper.agcparm[getUnitID()], 
		PIXCIDXXSV1310Parms.keeper.i2cparm[getUnitID()]
	) ;

///////////////////////////////////////////////
getMuiInput(null) ;
// The getMuiInput(null) just before copies every widget into adjstate, so this first enable pass
// sees the current values.
setMuiDisable(camstate) ;



// The trigger box is the "Trig" card that setMuiDisable brings forward when a trigger control
// becomes enabled.
MuiBoxN		box_trig	=
	new MuiBoxN(mf, "Trigger", 
		new GridBagLayout(),
		3407872) ;
AwtX.gridBagAdd(box_trig, 0, -1, 1, 1, 
	GridBagConstraints.EAST,
	lst_videoMode) ;
AwtX.gridBagAdd(box_trig, 0, -1, 1, 1, 
	GridBagConstraints.EAST,
	flp_framerate) ;
// Models that isSV rejects keep the strobe list here; the others have it in the camera control
// panel.
if( !isSV(submodel))
	AwtX.gridBagAdd(box_trig, 0, -1, 1, 1, 
		GridBagConstraints.EAST,
		lst_strobeoutput) ;
AwtX.gridBagAdd(box_trig, 0, -1, 1, 1, 
	GridBagConstraints.EAST,
	lst_triggerinput) ;
if( lst_test != null )
AwtX.gridBagAdd(box_trig, 0, -1, 1, 1, 
	GridBagConstraints.EAST,
	lst_test) ;
AwtX.gridBagAdd(box_trig, 0, -1, 1, 1, 
	GridBagConstraints.EAST,
	dox_mode,
	MuiStyle.getScaledVerticalInsets(50)) ;

MuiBoxN		box_resl	=	new MuiBoxN(mf, "Resolution", 
	new GridBagLayout(),
	3407872) ;
AwtX.gridBagAdd(box_resl, 0, -1, 1, 1, 
	GridBagConstraints.EAST,
	lst_bits) ;
AwtX.gridBagAdd(box_resl, 0, -1, 1, 1, 
	GridBagConstraints.EAST,
	lst_cameramodel1) ;
AwtX.gridBagAdd(box_resl, 0, -1, 1, 1, 
	GridBagConstraints.EAST,
	ni_sharpen) ;
AwtX.gridBagAdd(box_resl, 0, -1, 1, 1, 
	GridBagConstraints.EAST,
	lst_bayeralg) ;
AwtX.gridBagAdd(box_resl, 0, -1, 1, 1, 
	GridBagConstraints.EAST,
	GridBagConstraints.HORIZONTAL,
	btn_aoiall,
	MuiStyle.getScaledVerticalInsets()) ;
AwtX.gridBagAdd(box_resl, 0, -1, 1, 1, 
	GridBagConstraints.EAST,
	GridBagConstraints.HORIZONTAL,
	btn_aoisub) ;

MuiBoxN		box_color	=	new MuiBoxN(mf, "Processing", 
	new GridBagLayout(),
	3407872) ;
AwtX.gridBagAdd(box_color, 0, -1, 1, 1, 
	GridBagConstraints.EAST,
	lst_cameramodel2) ;
AwtX.gridBagAdd(box_color, 0, -1, 1, 1, 
	GridBagConstraints.EAST,
	ni_sharpen) ;
AwtX.gridBagAdd(box_color, 0, -1, 1, 1, 
	GridBagConstraints.EAST,
	lst_bayeralg) ;

// Nested capture cards (buffers, resolution, trigger) that sit inside the top-level "Capt" card.
card0			= new MuiCard(393216) ;
	card0.addCard(mf, "Buf", "Capt Buf", box_bufs) ;
	card0.addCard(mf, "Res", "Capt Res", box_resl) ;
	card0.addCard(mf, "Trig", "Capt Trig", box_trig) ;

// Top-level cards; setMuiDisable refers to them by the names "Capt" and "Clr".
card			= new MuiCard(1310720) ;
	card.addCard(mf, "Capt",  new MuiBox1(mf, "Capture",
		new MuiBorderPanel(null, null, card0, null, box_live))) ;
	card.addCard(mf, "Proc",  box_color) ;
	// The white balance card exists only for the two color submodels, so the "Clr" name is absent
	// for the others.
	if( submodel == 7938
	||	submodel == 32774
	)
	{
		// Options are 0x229, plus 64 for the models isSV accepts; the panel receives the white
		// balance parameters saved in the keeper for this unit.
		pan_whitebalance2	=
			new WhiteBalance2Panel(
				this, 
				pan_camctrl,
				pxlib,
				imageobj, 
				imagevorker, 
				PIXCIDXXSV1310Parms.keeper.wbparm[getUnitID()],
				0x229 | (isSV(submodel) ? 64 : 0)
		) ;
		card.addCard(mf, "Clr", "Color",
			new MuiBox1(mf,
				"Color & White Balance",
				pan_whitebalance2)) ;
	}
	if( pan_agc != null )
		card.addCard(mf, "Agc",
			new MuiBox1(mf,
				"Auto Gain & Exposure  Control",
				pan_agc)) ;
	card.addCard(mf, "Norm",
		new MuiBox1(mf,
			"Pixel Normalization",
			new PIXCIDXXGainOffsetPanel(
				pxlib,
				imageobj,
				imagevorker,
				false,
				false
		))) ;
	card.addCard(mf, "Preset",
		pan_saved) ;

/////////////////////////////////////////////////////////////////////
swingSetLayout(	new BorderLayout())	;
// Camera control sits on the east side under the given title; the cards fill the center, titled
// with the board name when there is no image object, else with the configured model name.
swingAdd(	"East", new MuiBox1(
	title,
	pan_camctrl )) ;
swingAdd(	"Center", new MuiBox1(
	imageobj == null
	?	pxlib.getBoardName()
	:	pxlib.modelName(
			pxlib.getConfModel(imageobj.getUnitID()),
			true),
	card)) ;


pack() ;
setVisible(true) ;	// now the window is visible

// Hooks are installed only after the window has been packed and shown.
super.setHooks() ;
}



/**
 * Saves state for the next panel on this unit: the control panel's camera state, a clone of
 * adjstate, and the serial parameters when the control is a CameraControlRS232. The camera state
 * is read before pan_camctrl.dispose runs. A ClassCastException leaves the previously saved camera
 * state in place.
 */
public
void
dispose()
{
if( pan_camctrl != null )
{	// Save camera, adjust and serial state for the next panel
	try
	{	PIXCIDXXSV1310Parms.keeper.camstate[getUnitID()] =
			(SiliconVideo1310State)
			pan_camctrl.getCameraState() ;
	}
	catch( ClassCastException e ) {}
	PIXCIDXXSV1310Parms.keeper.adjstate[getUnitID()] =
		(PIXCIDXXSV1310State) adjstate.clone() ;
	if( pan_camctrl instanceof CameraControlRS232 )
	PIXCIDXXSV1310Parms.keeper.i2cparm[getUnitID()] =
		(KxclibI2CSerialControlParms)
		pan_camctrl.getRS232Parms() ;
}
if( pan_camctrl != null )
	pan_camctrl.dispose() ;
// White balance and AGC parameters are saved as copies only when their panels were created.
if( pan_whitebalance2 != null )
	PIXCIDXXSV1310Parms.keeper.wbparm[getUnitID()] =
		pan_whitebalance2.getParmsCopy() ;
if( pan_agc != null )
	PIXCIDXXSV1310Parms.keeper.agcparm[getUnitID()] =
		(PIXCIDXXSV1310AGCParms)
		pan_agc.getParmsCopy() ;
super.dispose() ;
}



/**
 * Reports this panel as a custom camera adjust panel type to callers of the class.
 */
static
public
int
getAdjustPanelType()
{
return	TYPECAMERACUSTOM ;
}



// Widgets to state
void
getMuiInput(
	Object	obj
		// Object passed by muiAction() or
		// null for no MUI widget action
)
{
// These four fields are copied on every call, whatever widget triggered it.
adjstate.bits		= lst_bits	.getTheVar().get() ;
adjstate.trigmode		= dox_mode	.getTheVar().get() ;
adjstate.strobe		= lst_strobeoutput	.getTheVar().get() ;
adjstate.triginput	= lst_triggerinput	.getTheVar().get() ;

// Paired widgets are copied only when they are the source or obj is null; with null,
// lst_cameramodel2 and ni_trigerate are read last and win. For example, obj == lst_cameramodel1
// copies only that list's value.
if( obj == null
||	obj == lst_cameramodel1
)
	adjstate.cameraAndPixelFormat		= lst_cameramodel1	.getTheVar().get() ;
if( obj == null
||	obj == lst_cameramodel2
)
	adjstate.cameraAndPixelFormat		= lst_cameramodel2	.getTheVar().get() ;
if( obj == null
||	obj == ni_framerate
)
	adjstate.framerate	= ((RefDbl)ni_framerate .getTheVar()).get();
if( obj == null
||	obj == ni_trigerate
)
	adjstate.framerate	= ((RefDbl)ni_trigerate .getTheVar()).get();

super.getMuiInput(obj) ;
}



// state to widgets
void
setMuiInput()
{
// Each paired field is pushed to both of its widgets so the hidden twin never shows a stale value.
lst_videoMode.updateVar(((SiliconVideo1310State)camstate).videoMode) ;
lst_bits.updateVar(adjstate.bits) ;
lst_cameramodel1.updateVar(adjstate.cameraAndPixelFormat) ;
lst_cameramodel2.updateVar(adjstate.cameraAndPixelFormat) ;
ni_framerate.updateVar(adjstate.framerate) ;
ni_trigerate.updateVar(adjstate.framerate) ;
lst_strobeoutput.updateVar(adjstate.strobe) ;
lst_triggerinput.updateVar(adjstate.triginput) ;
dox_mode.updateVar(adjstate.trigmode) ;
super.setMuiInput() ;
}


// Disable widgets that don't apply
void
setMuiDisable(
	CameraState		state,
	Kpxvidstate		vidstate
)
{
SiliconVideo1310State cam_state	= (SiliconVideo1310State) state ;

// Video mode can be changed only while the camera's serial channel is open or offline.
lst_videoMode.setActive(pan_camctrl.isChannelOpenOrOffline(), 0) ;
// Sharpen and Bayer algorithm apply only to the Color format, value 67.
ni_sharpen.setActive(adjstate.cameraAndPixelFormat == 67, 0) ;
lst_bayeralg.setActive(adjstate.cameraAndPixelFormat == 67, 0) ;

try
{
// Any IllegalArgumentException from the card is ignored; the "Clr" card is added only for the two
// color submodels.
if( card != null )
	card.setDisabledAndUnset(adjstate.cameraAndPixelFormat == 67, "Clr") ;
}
catch( IllegalArgumentException e )
{}

// Remember the previous active flags so that a control switching from inactive to active can be
// detected below.
boolean	ja_mode		= dox_mode.getActive() ;
boolean	ja_trigin	= lst_triggerinput.getActive() ;
boolean	ja_strboo	= lst_strobeoutput.getActive() ;
boolean	ja_framr	= ni_framerate.getActive() ;
boolean	ja_trigr	= ni_trigerate.getActive() ;

// Trigger mode and trigger input apply only in controlled mode 's'; the strobe list also needs a
// nonzero strobeMode.
dox_mode.setActive(cam_state.videoMode == 's', 0) ;
lst_triggerinput.setActive(cam_state.videoMode == 's', 0) ;
lst_strobeoutput.setActive(cam_state.videoMode == 's'
	&& cam_state.strobeMode != 0, 0) ;
// Frame rate is editable only for controlled mode with no trigger input and continuous triggering.
ni_framerate.setActive(cam_state.videoMode == 's'
	&& adjstate.triginput == 'n'
	&& adjstate.trigmode == 'c', 0) ;

// Since && binds tighter than ||, this is active for controlled single shot, or for any edge
// trigger whatever the video mode; for example, videoMode 'c' with triginput '+' is active.
ni_trigerate.setActive(cam_state.videoMode == 's'
	&& adjstate.trigmode == 's'
	|| adjstate.triginput == '+'
	|| adjstate.triginput == '-', 0) ;

// Shows the retrigger period under the same condition that enables it, otherwise the frame rate.
flp_framerate.setFlip(
	cam_state.videoMode == 's'
	&& adjstate.trigmode == 's'
	|| adjstate.triginput == '+'
	|| adjstate.triginput == '-'
	?	't'
	:	'f') ;

// Flip to Trigger card if Trigger control being enabled
if( !ja_mode	&&	dox_mode.getActive()
||	!ja_trigin	&& lst_triggerinput.getActive()
||	!ja_strboo	&& lst_strobeoutput.getActive()
||	!ja_framr	&& ni_framerate.getActive()
||	!ja_trigr	&& ni_trigerate.getActive()
)
{
// Card names that the cards reject raise IllegalArgumentException, which is ignored here.
try
{
	if( card != null && card0 != null )
	{
		card.setCard("Capt") ;
		card0.setCard("Trig") ;
	}
}
catch( IllegalArgumentException e )
{}

}

// Enable AGC only if camera channel available
if( pan_agc != null )
	pan_agc.setActive(pan_camctrl.isChannelOpenOrOffline()) ;


super.setMuiDisable(state, vidstate) ;
}



// Set MUI widget limits according to state and limits
void
setMuiConstraints(
	CameraState		state,
	Kpxvidstate		vidstate
)
{
// Recomputes frame rate limits from the camera state and clamps the stored rate into them.
SiliconVideo1310State	sv_state	= (SiliconVideo1310State)
	state ;	// The camera state


// Set limits of frame rate and retrigger rate
double minFPS = minfps(state, vidstate) ;
// The 1000 divisor turns the control's minimum frame period into a rate, so a minimum period of 40
// gives a maximum of 25.
adjstate.maxframerate = 1000.0/ pan_camctrl.infoSFRSMinFramePeriod(sv_state) ;
// Both inputs get the same bounds because they edit the same variable.
ni_framerate.setConstraintsAndFix(
	new MoiConstraintDblFreq(minFPS,adjstate.maxframerate)) ;
ni_trigerate.setConstraintsAndFix(
	new MoiConstraintDblFreq(minFPS,adjstate.maxframerate)) ;

// Re-set to limited
adjstate.framerate = Math.min(adjstate.maxframerate,
	Math.max(minFPS, adjstate.framerate)) ;

// adjstate.framerate has just been clamped into the range; with limits 0.1 and 25 a rate of 30
// becomes 25.
super.setMuiConstraints(state, vidstate) ;
}



// Format to camera state and widgets
void
formatToCameraAndWidgets(
	CameraState		cam_state,
	Kpxvidstate	vidstate
)
{
// Decodes the video format back into camera and adjust state; it is the inverse of
// cameraToFormatAndWidgets and widgetsToCameraAndFormat.
SiliconVideo1310State	sv_state	= (SiliconVideo1310State) cam_state ;

// fgcamdope[0] holds the video mode that cameraToFormatAndWidgets stores; it is accepted only when
// nonzero and one of the list's items.
if( vidstate.vidformat.fgcamdope[0] != 0
&&	lst_videoMode.hasItem(vidstate.vidformat.fgcamdope[0])
)	sv_state.videoMode		=
		vidstate.vidformat.fgcamdope[0] ;

// The pixel clock is stored as a ratio, written as MHz times 1000 over 1000, so 48000/1000 gives
// 48.0; a zero numerator or denominator leaves the old value.
if( vidstate.vidformat.as.pixelclkfreq[0] != 0
&&	vidstate.vidformat.as.pixelclkfreq[1] != 0
)
	sv_state.pixelClkFreq = (double) vidstate.vidformat.as.pixelclkfreq[0] /
		vidstate.vidformat.as.pixelclkfreq[1] ;

// Bit 0 of bp.arg[1] selects 'R' or 'L' for the high byte of readoutDirection; the low byte is
// kept.
sv_state.readoutDirection =
	( (vidstate.vidimage.bp.arg[1] & 1) == 0
		?	'R' << 8
		:	'L' << 8
	)
	| (sv_state.readoutDirection & 0xff) ;

// Reset subsampling if dimensions don't agree with the format
int	vdim	= sv_state.aoiHeight / (sv_state.subsample >> 0 & 0xf) ;
// subsample packs the vertical factor in bits 0-3 and the horizontal factor in bits 8-11, and both
// must be nonzero. With aoiWidth 1280 and subsample 0x202, hdim is 640; on a mismatch the factors
// reset to 0x101, 1 by 1, and the format dimensions are rewritten to match.
int	hdim	= sv_state.aoiWidth / (sv_state.subsample >> 8 & 0xf) ;
if( vdim - stupidFudgeForMissingPixelClock(vidstate, sv_state) != vidstate.vidformat.yviddim[1]
||	hdim != vidstate.vidformat.xviddim[1]
)
{
	sv_state.subsample	= 0x101 ;
	vidstate.vidformat.xviddim[1] =
		sv_state.aoiWidth
		/	(sv_state.subsample >> 8 & 0xf) ;
	vidstate.vidformat.yviddim[1] =
		sv_state.aoiHeight
			/	(sv_state.subsample >> 0 & 0xf)
			-	stupidFudgeForMissingPixelClock(vidstate, sv_state) ;
}


// Bit depth is taken from pixbits[0][0][1], the slot widgetsToCameraAndFormat also writes.
adjstate.bits =
	vidstate.vidformat.dat.pixbits[0][0][1] ;	



// PRINC bit 0x20 selects the strobe polarity: set means 'n', clear means 'p', mirroring the
// encoding in widgetsToCameraAndFormat.
switch( vidstate.xcdxxformat.PRINC & 0x20 )
{
case 0:
	adjstate.strobe	= 'p' ;
	break ;
case 0x20:
	adjstate.strobe	= 'n' ;
	break ;
}

// Bits 0, 1 and 4 of PRINC choose the trigger source and the mode.
switch( vidstate.xcdxxformat.PRINC & 0x13 )
{
// These cases invert the encoding in widgetsToCameraAndFormat: '+' leaves 3, '-' leaves 0x13, 'b'
// leaves 0 or 0x10, and 'n' with continuous leaves 2 or 0x12. For example, PRINC & 0x13 == 0x12
// decodes to no trigger and continuous mode.
case 0:
case 0x10:
	adjstate.triginput	= 'b' ;
	adjstate.trigmode		= 's' ;
	break ;
case 3:
case 1:
	adjstate.triginput	= '+' ;
	adjstate.trigmode		= 's' ;
	break ;
case 2:
case 0x12:
	adjstate.triginput	= 'n' ;
	adjstate.trigmode		= 'c' ;
	break ;
case 0x13:
case 0x11:
	adjstate.triginput	= '-' ;
	adjstate.trigmode		= 's' ;
	break ;
}

// The frame period is (exsync + prin) counts times the pixel period 2/f times 2^prescaler. At 40
// MHz the period is 5e-8 s, so 1000 plus 19000 counts with prescaler 0 give 1 ms, or 1000 Hz.
if( sv_state.pixelClkFreq != 0 )
{
double	period	= 2 / (sv_state.pixelClkFreq * 1e6) ;
{
int		exsyncstart	= vidstate.xcdxxformat.exsync	& 0xffff ;
int		prinstart	= vidstate.xcdxxformat.prin		& 0xffff ;
// The prescaler occupies PRINC bits 7-9, the field that ratecalc writes.
int		prescaler	= (vidstate.xcdxxformat.PRINC & 0x380)
	>> 7 ;
double	exsyncoffset	= exsyncstart * period * Math.pow(2, prescaler) ;
double	prinoffset	= prinstart * period * Math.pow(2, prescaler) ;

// A zero period leaves the previous frame rate.
if(	exsyncoffset + prinoffset != 0 )
	adjstate.framerate	= 1.0 / (	exsyncoffset + prinoffset ) ;
}
}


// Field periodicity must be recomputed after PRINC and trigmode have been decoded.
framemode(vidstate) ;

super.formatToCameraAndWidgets(cam_state, vidstate) ;
// Runs after the base class, so the uploaded camera stream reflects everything set above.
uploadCameraToFormat(cam_state, vidstate) ;
}



// Get state from camera
void
cameraToFormatAndWidgets(
	CameraState		cam_state,
	Kpxvidstate		vidstate
)
{
SiliconVideo1310State	sv_state	= (SiliconVideo1310State) cam_state ;


// The pixel clock in MHz becomes a ratio over 1000, with the numerator truncated; for example,
// 48.0 becomes 48000/1000.
int	pixelclkfreq_n = (int) (sv_state.pixelClkFreq * 1000) ;
int	pixelclkfreq_d = 1000 ;

// If the stored pixel clock differs and a grabber exists, live video is aborted before the format
// changes.
if(
(		vidstate.vidformat.is.pixelclkfreq[0] != pixelclkfreq_n
||		vidstate.vidformat.is.pixelclkfreq[1] != pixelclkfreq_d
||		vidstate.vidformat.as.pixelclkfreq[0] != pixelclkfreq_n
||		vidstate.vidformat.as.pixelclkfreq[1] != pixelclkfreq_d
)
&&	imagevorker != null
)
{	// Pixel clock changed: stop live video
	ImageVorkerVideoControl	videoControl = imagevorker.getVideoControl() ;
	if( videoControl != null )
		videoControl.goAbortLive(false) ;
}
vidstate.vidformat.is.pixelclkfreq[0] = pixelclkfreq_n ;
vidstate.vidformat.is.pixelclkfreq[1] = pixelclkfreq_d ;
vidstate.vidformat.as.pixelclkfreq[0] = pixelclkfreq_n ;
vidstate.vidformat.as.pixelclkfreq[1] = pixelclkfreq_d ;


// The following also makes sure dimensions agree with Format
vidstate.vidformat.xviddim[1] =
	sv_state.aoiWidth
	/	(sv_state.subsample >> 8 & 0xf) ;
// The height subtracts the same lines that stupidFudgeForMissingPixelClock reports wherever the
// format height is computed.
vidstate.vidformat.yviddim[1] =
	sv_state.aoiHeight
		/	(sv_state.subsample >> 0 & 0xf)
		-	stupidFudgeForMissingPixelClock(vidstate, sv_state) ;


// bp.arg[1] is rebuilt as 2, plus bit 0 when readout is not 'R'; formatToCameraAndWidgets reads
// bit 0 back.
vidstate.vidimage.bp.arg[1] =	2 ;
if( (sv_state.readoutDirection >> 8 & 0xff) != 'R' )
	vidstate.vidimage.bp.arg[1] |=
		1 ;


// Free-run forces single shot with no trigger input, clears PRINC bits 0, 1 and 3, and sets
// hoffset to 2; controlled mode sets bit 3, which framemode and stupidFudgeForMissingPixelClock
// test.
if( sv_state.videoMode == 'c' )
{
	adjstate.trigmode		= 's' ;
	adjstate.triginput	= 'n' ;

	vidstate.xcdxxformat.PRINC &= ~3 ;
	vidstate.xcdxxformat.PRINC &= ~8 ;
	vidstate.vidformat.is.hoffset	=	2 ;
}
else
{
	vidstate.xcdxxformat.PRINC |=
		8 ;
	vidstate.vidformat.is.hoffset	=	0 ;
}

// ratecalc must run before framemode, because it rewrites the PRINC prescaler bits.
ratecalc(cam_state, vidstate) ;

framemode(vidstate) ;

// Stored so that formatToCameraAndWidgets can restore the video mode from the format.
vidstate.vidformat.fgcamdope[0] =		sv_state.videoMode ;


super.cameraToFormatAndWidgets(cam_state, vidstate) ;
uploadCameraToFormat(cam_state, vidstate) ;
}



// Widgets to camera state and format
void
widgetsToCameraAndFormat(
	CameraState		cam_state,
	Kpxvidstate		vidstate,
	Object	obj
		// Object passed by muiAction() or
		// null for no MUI widget action
)
{
// Encodes widget choices into the camera state and the video format's PRINC, prin and exsync
// fields.
SiliconVideo1310State	sv_state	= (SiliconVideo1310State) cam_state ;

////////////////////////////////////////////////////////////////
if(	(obj == lst_cameramodel1 || obj == lst_cameramodel2)
&&	pxlib != null
)
{	// Camera model changed: take default format for new model
	// On a camera model change, a default format for the matching mono or color submodel supplies
	// the Bayer, color space, data and offset settings. A JpxerrnoException is posted, and the
	// format then keeps its current values for these fields.
	try
	{
	Kpxvidstate	vidstate_temp	= new Kpxvidstate() ;
	Kpxdevinfo	dinfo		= new Kpxdevinfo() ;
		dinfo.model			= 5 ;

	// Any value other than 1 or 67 leaves dinfo.submodel unset; monoModelOf and colorModelOf throw
	// IllegalArgumentException for unknown submodels, and that exception is not caught here.
	switch( adjstate.cameraAndPixelFormat )
	{
		case 1	:
			sv_state.isColor		= false ;
			sv_state.subsampleMode =	'm' ;
			dinfo.submodel		= monoModelOf(submodel) ;
			break ;
		case 67	:
			sv_state.isColor		= true ;
			sv_state.subsampleMode =	'b' ;
			dinfo.submodel		= colorModelOf(submodel) ;
			break ;
	}
	pxlib.initStateCopy(0, 0, vidstate_temp, dinfo, "default", 31232) ;

	vidstate.vidimage.bp	=
		vidstate_temp.vidimage.bp ;
	captadjparms.bayeralg				=
		vidstate.vidimage.bp
			.arg[0] ;
	vidstate.vidimage.cs	=
		vidstate_temp.vidimage.cs ;

	vidstate.vidformat.dat	=	vidstate_temp.vidformat.dat ;
	vidstate.vidformat.xvidoffset	=	vidstate_temp.vidformat.xvidoffset ;
	vidstate.vidformat.yvidoffset	=	vidstate_temp.vidformat.yvidoffset ;

	}
	catch( JpxerrnoException e )
	{
		ErrLog.post((Component) this, (Exception) e) ;
	}
}
////////////////////////////////////////////////////////////////

vidstate.vidformat.dat.pixbits[0][0][0] = adjstate.bits ;
// Depths over 8 bits use 2 bytes per pixel and alignment 2, otherwise 1 byte and alignment 4; for
// example, 10 bits gives pixmems 2. aoiToWidgetsAndCameraAndFormat uses xdatdim[3] as an
// alignment.
vidstate.vidformat.dat.pixbits[0][0][1] = adjstate.bits ;
if( adjstate.bits > 8 )
{
	vidstate.vidformat.dat.pixmems[0] = 2 ;	
	vidstate.vidformat.xviddim[3] = 2 ;	
	vidstate.vidformat.xdatdim[3] = 2 ;	
}
else
{
	vidstate.vidformat.dat.pixmems[0] = 1 ;	
	vidstate.vidformat.xviddim[3] = 4 ;
	vidstate.vidformat.xdatdim[3] = 4 ;	
}


// Keeps only PRINC bit 3, the controlled-mode bit from cameraToFormatAndWidgets, so the trigger,
// strobe and prescaler bits are rebuilt from scratch below.
vidstate.xcdxxformat.PRINC &=
	8 ;
vidstate.xcdxxformat.prin = 0 ;

vidstate.xcdxxformat.PRINC |=
	0x800 ;


// Prevent disallowed trigger mode
if( adjstate.trigmode == 's'
&&	adjstate.triginput == 'n'
)
{
// Single shot with no trigger is not allowed. If the user just chose no trigger, mode becomes
// continuous; otherwise the snap button becomes the trigger.
if( obj == lst_triggerinput )
	adjstate.trigmode	= 'c';
else
	adjstate.triginput	= 'b' ;
}
// Choosing a trigger selects single shot
if( obj == lst_triggerinput && pxlib != null )
	if( adjstate.triginput != 'n' )
		adjstate.trigmode	= 's';

// Picking continuous mode drops any trigger input.
if( obj == dox_mode && pxlib != null )
	if( adjstate.trigmode == 'c' )
		adjstate.triginput	= 'n';

if( adjstate.trigmode == 'c' )
	vidstate.xcdxxformat.PRINC |= 2 ;

switch( adjstate.strobe )
{
case 'n':
	vidstate.xcdxxformat.PRINC |=  0x20 ;
	break ;
case 'p':
	vidstate.xcdxxformat.PRINC &= ~0x20 ;
	break ;
}

// The edge triggers set bits 0 and 1, with bit 0x10 selecting the falling edge. The snap button
// clears bits 0 and 1. "None" clears bit 0 and keeps the bit 1 that continuous mode set.
switch( adjstate.triginput )
{
case '+':
	vidstate.xcdxxformat.PRINC |= 1 ;
	vidstate.xcdxxformat.PRINC &= ~0x10 ;
	vidstate.xcdxxformat.PRINC |= 2 ;
	break ;
case '-':
	vidstate.xcdxxformat.PRINC |= 1 ;
	vidstate.xcdxxformat.PRINC |= 0x10 ;
	vidstate.xcdxxformat.PRINC |= 2 ;
	break ;
case 'b':
	vidstate.xcdxxformat.PRINC &= ~1 ;
	vidstate.xcdxxformat.PRINC &= ~2 ;
	break ;
case 'n':
	vidstate.xcdxxformat.PRINC &= ~1 ;
	break ;
}

ratecalc(cam_state, vidstate) ;

framemode(vidstate) ;

// The height is recomputed after PRINC is final, because the subtracted lines depend on PRINC bit
// 1.
vidstate.vidformat.yviddim[1] =
	sv_state.aoiHeight
		/	(sv_state.subsample >> 0 & 0xf)
		-	stupidFudgeForMissingPixelClock(vidstate, sv_state) ;

super.widgetsToCameraAndFormat(cam_state, vidstate, obj) ;
uploadCameraToFormat(cam_state, vidstate) ;
}


private
void
ratecalc(
	CameraState		cam_state,
	Kpxvidstate		vidstate
)
{
// Converts exposure and frame rate into exsync and prin counts plus a 3-bit prescaler, and stores
// the resulting rate in the format.
SiliconVideo1310State	sv_state	= (SiliconVideo1310State) cam_state ;


// Clears the prescaler bits and the low 16 bits of prin and exsync before they are rebuilt.
vidstate.xcdxxformat.PRINC &=
	~0x380 ;
vidstate.xcdxxformat.prin &= ~0xffff ;
vidstate.xcdxxformat.EXSYNC &= ~0 ;
vidstate.xcdxxformat.exsync &= ~0xffff ;

// Determine minimum prescaler value which makes values fit
double	exposure = 1.0 ;
double	prin = 1.0 ;
int	presc = 0 ;

// Only controlled mode with a known pixel clock computes counts; otherwise both counts end up as 1
// and the prescaler as 0.
if( sv_state.videoMode == 's'
&& sv_state.pixelClkFreq != 0
)
{
	double	period	= 2 / (sv_state.pixelClkFreq * 1e6) ;
		// Exposure in milliseconds becomes pixel-period counts: 10 ms at 40 MHz is 0.01 / 5e-8 =
		// 200000 counts.
		exposure	= sv_state.exposure / 1000 / period ;

		adjstate.maxframerate	= 1000.0/ pan_camctrl.infoSFRSMinFramePeriod(sv_state) ;
		adjstate.framerate = Math.min(adjstate.framerate, adjstate.maxframerate) ;
		// prin is the rest of the frame period after exposure, at least frameHeight*frameWidth/2.
		// The rate is then recomputed from the counts actually used, so it can drop below the
		// request.
		prin	= Math.max(1/(period *adjstate.framerate) - exposure,
			sv_state.frameHeight * sv_state.frameWidth / 2.0) ;
		adjstate.framerate	= 1.0/((prin +exposure) *period) ;
	// Halves both counts until they fit in 16 bits, to a prescaler of at most 7; for example,
	// 200000 becomes 100000 and then 50000 with prescaler 2.
	while( presc < 7
	&& (		(int) exposure > 0xffff
		||	(int) prin > 0xffff )
	)
	{
			exposure	/= 2.0 ;
			prin		/= 2.0 ;
			presc		++ ;
	}
	// At prescaler 7 any remaining overflow is saturated to 0xffff.
	if( presc >= 7 )
	{
		presc	= 7 ;
		exposure	= Math.min(exposure, 0xffff) ;
		prin		= Math.min(prin, 0xffff) ;
	}
}

// Both counts are at least 1.
prin		= Math.max(prin,1);
exposure	= Math.max(exposure,1);


// The values are at most 0xffff here, and the short cast keeps their low 16 bits.
vidstate.xcdxxformat.exsync	=	(short) exposure ;
vidstate.xcdxxformat.prin	=	(short) prin ;
vidstate.xcdxxformat.PRINC |=	presc << 7 ;

vidstate.vidformat.is.framerate = IntX.doubleToRatio(
	adjstate.framerate,
	1073741824, 0) ;
}


private
double
minfps(
	CameraState		cam_state,
	Kpxvidstate		vidstate
)
{
// Lowest reachable rate: the current exposure time plus the largest prin, 65535 counts at
// prescaler 7. At 40 MHz with exsync 0 this gives 65535*5e-8*128 = 0.419 s, about 2.38 fps.
SiliconVideo1310State	sv_state	= (SiliconVideo1310State) cam_state ;


// Without a pixel clock, the period defaults to 2e-7 s, the value 2/f gives for 10 MHz.
double	period	= 2e-7 ;
	if( sv_state.pixelClkFreq != 0 )
		period	= 2 / (sv_state.pixelClkFreq * 1e6) ;

int		exposure = vidstate.xcdxxformat.exsync	& 0xffff ;
int		prescaler	= (vidstate.xcdxxformat.PRINC & 0x380)
		>> 7 ;
int		prescaler2	= (vidstate.xcdxxformat.PRINC & 0x40)
		>> 6 ;

return
1/
(	exposure *period *Math.pow(2, prescaler)
	+ (Math.pow(2, 16) -1) *period *Math.pow(2, 7) ) ;
}

private
void
framemode(
	Kpxvidstate		vidstate
)
{
// With bits 0 and 3 both set, the field periodicity is 8 for continuous and 2 for single shot.
// Bits 1 and 3 without bit 0 give 1, and bit 3 alone gives 4; for example, PRINC 0x0B with single
// shot gives 2.
if( (vidstate.xcdxxformat.PRINC & 9) == 9
&&	adjstate.trigmode == 'c'
)
	vidstate.vidformat.is.fieldperiodicity	= 8 ;
else
if( (vidstate.xcdxxformat.PRINC & 9) == 9
&&	adjstate.trigmode == 's'
)
	vidstate.vidformat.is.fieldperiodicity	= 2 ;
else
if( (vidstate.xcdxxformat.PRINC & 0xb) == 10 )
{
	vidstate.vidformat.is.fieldperiodicity	= 1 ;
}
else
if( (vidstate.xcdxxformat.PRINC & 0xb) == 8 )
{
	vidstate.vidformat.is.fieldperiodicity	= 4 ;
}

// Without bit 3 (free-run) the periodicity is always 1, overriding the choices above.
if( (vidstate.xcdxxformat.PRINC
		&  8) == 0
)	vidstate.vidformat.is.fieldperiodicity	= 1 ;

}



// Lines to deduct from the video height in controlled mode
private
int
stupidFudgeForMissingPixelClock(
	Kpxvidstate		vidstate,
	SiliconVideo1310State sv_state
)
{
// In controlled mode PRINC bit 1 is clear only for the snap-button trigger, since continuous mode
// and the edge triggers set it. Callers must compute this after PRINC is final.
if( (vidstate.xcdxxformat.PRINC
		&  2) == 0
&&	sv_state.videoMode == 's'
)
	return 2 ;
else	return 0 ;
}


/////////////////////////////////////////////////////////////////////
//P GUI Action
public
void
muiAction(
	Object	obj,
	Object	xinfo,
	Object	extra
)
{
// Video mode changes are passed to the camera control panel's own list and action, and the base
// handler is skipped.
if( obj == lst_videoMode )
{	// Pass the video mode on to the camera control panel
	pan_camctrl.lst_videoMode.updateVar(
		lst_videoMode.getTheVar().get() ) ;
	pan_camctrl.muiAction(pan_camctrl.lst_videoMode, null) ;
	return ;
}
// The white balance button starts a worker thread, so calibration runs off the UI thread.
if( xinfo instanceof MuiButton
&&	((MuiButton) xinfo).getScriptLabel().equals("White Bal.")
)
{
	(new WhiteBalance(this, this, imageobj, imagevorker, pan_camctrl, (MuiButton) xinfo,
		XxapIpr.aJpxabortNotPopon(getMuiWindow()))
		).start() ;
	return ;
}
// A camera reset is applied through three define-and-apply steps on the image object's state; with
// no image object it does nothing.
if( xinfo instanceof String
&&	 ( (String) xinfo ).equals("Camera Reset")
)
{
	if( imageobj != null )
	{
	try
	{
		Kpxvidstate	vidstate	= new Kpxvidstate() ;
		// The state is read from, and written back to, id 31232 plus the image object's define
		// state, the same id that every pxlib call here uses.
		pxlib.getState(0, 31232+imageobj.getDefineState(), vidstate) ;
		short	v_PRINC		= vidstate.xcdxxformat.PRINC ;
			// Pulse the camera reset, then restore PRINC
		vidstate.xcdxxformat.PRINC |= 2 ;
		vidstate.xcdxxformat.EXSYNC	|= 4 ;
		pxlib.defineState(0, 31232+imageobj.getDefineState(), vidstate);

		pxlib.setVideoAdjust(imageobj.getVideoControlMap(), 0,
			31232+imageobj.getDefineState(), null) ;

		vidstate.xcdxxformat.EXSYNC	&= ~4 ;
		pxlib.defineState(0, 31232+imageobj.getDefineState(), vidstate);

		pxlib.setVideoAdjust(imageobj.getVideoControlMap(), 0,
			31232+imageobj.getDefineState(), null) ;

		vidstate.xcdxxformat.PRINC	= v_PRINC ;
		pxlib.defineState(0, 31232+imageobj.getDefineState(), vidstate);

		pxlib.setVideoAdjust(imageobj.getVideoControlMap(), 0,
			31232+imageobj.getDefineState(), null) ;
	}
	catch( JpxerrnoException e )
	{
		ErrLog.post((Component) this, (Exception) e) ;
	}
	}
	return ;
}
// Other input widgets are copied into adjstate before the base handler runs.
if( obj instanceof MuiInput )
	getMuiInput(obj) ;
super.muiAction1(obj, xinfo) ;
} 



private
void
uploadCameraToFormat(
	CameraState		cam_state,
	Kpxvidstate		vidstate
)
{
// Copies the control panel's upload bytes into cntldata8 starting at cntlcntinit and records their
// count in cntlcntadj. The timeout and retries are only ever raised, retries to at least the
// control's count plus one. A stream that does not fit posts mesgCamDataNotFit.
SiliconVideo1310State	sv_state	= (SiliconVideo1310State) cam_state ;

if( pan_camctrl == null )	return ;

// Upload a camera state for the panel to manage

try
{

byte[]	ram	= pan_camctrl.getUploadDataStream() ;
	System.arraycopy(
		ram, 0, 
		vidstate.camcntl.cntldata8,
		vidstate.camcntl.cntlcntinit,
		ram.length) ;
	vidstate.camcntl.cntlcntadj	= ram.length ;
	vidstate.camcntl.cntlrcvtout = Math.max(
		vidstate.camcntl.cntlrcvtout,
		pan_camctrl.getUploadDataTimeout()
		) ;
	vidstate.camcntl.cntlretries = Math.max(
		vidstate.camcntl.cntlretries,
		pan_camctrl.getUploadDataRetries() +1
		) ;
}

catch( ArrayIndexOutOfBoundsException e )
{	ErrLog.postError( (Component) this, mesgCamDataNotFit) ;
}


catch( SerialControlException e )
{
	ErrLog.post( (Component) this, e) ;
}

}



void
downloadFormatToCamera(
	CameraState		cam_state,
	Kpxcamcntl		cntl
)
{
// Inverse of uploadCameraToFormat: only when cntlmode is 2 and a length is recorded, the same
// region is copied out and handed to the control panel.
if( pan_camctrl == null )	return ;


// Download the camera state to the panel to manage

if( cntl.cntlmode == 2
&&	cntl.cntlcntadj	!= 0
)
	try
{
byte[]	ram	= new byte[cntl.cntlcntadj] ;
	System.arraycopy(
		cntl.cntldata8,	cntl.cntlcntinit,
		ram, 0, 
		ram.length) ;

	pan_camctrl.setUploadDataStream(ram) ;
}

catch( SerialControlException e )
{
	ErrLog.post( (Component) this, e) ;
}
}




private
String
cameraName(
	int	submodel
)
{
// Any other submodel gives an empty name.
switch( submodel )
{
case 7937	:
	return "KAC1310" ;
case 7938	:
	return "KAC1310C" ;
case 32773	:
	return "SV1310" ;
case 32774	:
	return "SV1310C" ;
}
return	"" ;
}

private
int
monoModelOf(
	int	submodel
)
{
// Maps either member of a mono/color pair to its mono member; other submodels throw
// IllegalArgumentException.
switch( submodel )
{
case 7937	:
case 7938	:
	return	7937	;
case 32773	:
case 32774	:
	return	32773	;
}
throw new IllegalArgumentException() ;
}

private
int
colorModelOf(
	int	submodel
)
{
// Maps either member of a pair to its color member, with the same exception for other submodels.
switch( submodel )
{
case 7937	:
case 7938	:
	return	7938	;
case 32773	:
case 32774	:
	return	32774	;
}
throw new IllegalArgumentException() ;
}

private
boolean
isSV(
	int	submodel
)
{
// True only for 32773 and 32774; unknown submodels count as false.
switch( submodel )
{
case 7937	:
case 7938	:
	return	false ;
case 32773	:
case 32774	:
	return	true ;
}
return false ;
}


// AOI limitations here
protected
void
aoiToWidgetsAndCameraAndFormat(
	CameraState		cam_state,
	Kpxvidstate		vidstate,
	Jpxywindow		window,
	Jpxywindow		imdim,
		// dimensions of full image
	Jpxywindow		wind
		// AOI for input data or null for full frame
)
{
SiliconVideo1310State		sv_state	= (SiliconVideo1310State) cam_state ;


// The min, max and atom states give the camera's AOI limits and step sizes.
pan_camctrl.getMinState(sv_state) ;
SiliconVideo1310State	sv_max = pan_camctrl.getMaxState(sv_state) ;
SiliconVideo1310State	sv_atom	= pan_camctrl.getAtomState(sv_state) ;

// Subsampling factors convert the window, given in image pixels, to sensor pixels.
int			hsubsampling = sv_state.subsample >> 8 & 0xf ;
int			vsubsampling = sv_state.subsample >> 0 & 0xf ;

// A null window selects the full sensor AOI from the max state.
if( wind == null )
{
	sv_state.aoiLeft = 0 ;
	sv_state.aoiTop = 0 ;
	sv_state.aoiWidth = sv_max.aoiWidth ;
	sv_state.aoiHeight = sv_max.aoiHeight ;
	vidstate.vidres.x.setmaxdatsamples = 1 ;
	vidstate.vidres.x.setmaxvidsamples = 1 ;
	vidstate.vidres.y.setmaxdatsamples = 1 ;
	vidstate.vidres.y.setmaxvidsamples = 1 ;
}
else
{
	// Round requested AOI to a valid one.
	int	lignAlignModulo	=
		IntX.lcm(
			sv_atom.aoiWidth,
			Math.max(1, vidstate.vidformat.xdatdim[3])) ;
	int	imgnAlignModulo	=
		IntX.lcm(
			sv_atom.aoiHeight,
			Math.max(1, vidstate.vidformat.ydatdim[3])) ;
	sv_state.aoiLeft = lignAlignModulo *
		(hsubsampling * wind.nwx / lignAlignModulo) ;
	sv_state.aoiTop = imgnAlignModulo *
		(vsubsampling * wind.nwy / imgnAlignModulo) ;
	sv_state.aoiWidth = Math.max(lignAlignModulo,
		lignAlignModulo *
		(hsubsampling * wind.xdim() / lignAlignModulo) ) ;
	sv_state.aoiHeight = Math.max(imgnAlignModulo,
		imgnAlignModulo *
		(vsubsampling * wind.ydim() / imgnAlignModulo) ) ;

	// Mirror AOI position for reversed readout directions
	if( (sv_state.readoutDirection >> 8) != 'R' )
		sv_state.aoiLeft =
			1280
			- sv_state.aoiLeft - sv_state.aoiWidth ;
	if( (sv_state.readoutDirection & 0xff) != 'T' )
		sv_state.aoiTop =
			1024
			- sv_state.aoiTop - sv_state.aoiHeight ;
}	// wind != null

// Format dimensions follow the new AOI, less the controlled-mode height deduction.
vidstate.vidformat.xviddim[1] =
	sv_state.aoiWidth/ hsubsampling ;
vidstate.vidformat.yviddim[1] =
	sv_state.aoiHeight/ vsubsampling
		-	stupidFudgeForMissingPixelClock(vidstate, sv_state) ;

pan_camctrl.setStateConstraints(pan_camctrl.ni_aoiHeight, sv_state) ;

uploadCameraToFormat(cam_state, vidstate) ;
}



protected
boolean
isCaptureSubEnabled(
	CameraState		cam_state,
	Kpxvidstate		vidstate
)
{
SiliconVideo1310State	sv_state	= (SiliconVideo1310State) cam_state ;

SiliconVideo1310State	sv_max = pan_camctrl.getMaxState(sv_state) ;

// Capturing a sub-window is offered only at full AOI; isCaptureAllEnabled is its opposite.
if( sv_state.aoiWidth == sv_max.aoiWidth
&&	sv_state.aoiHeight == sv_max.aoiHeight
)
	return	true ;
else
	return	false ;
}

protected
boolean
isCaptureAllEnabled(
	CameraState		cam_state,
	Kpxvidstate		vidstate
)
{
SiliconVideo1310State	sv_state	= (SiliconVideo1310State) cam_state ;

SiliconVideo1310State	sv_max = pan_camctrl.getMaxState(sv_state) ;

if( sv_state.aoiWidth == sv_max.aoiWidth
&&	sv_state.aoiHeight == sv_max.aoiHeight
)
	return	false ;
else
	return	true ;
}



// Runs the white balance calibration in its own thread
static
class
WhiteBalance
extends
	Thread
{

/**
 * The constructor receives the outer panel twice: s supplies the parent window title, and adjust
 * supplies the white balance panel.
 */
PIXCIDXXSV1310Adjust2		s ;
SiliconVideo1310State		camState ;
VideoImageObj			imageobj ;
ImageVorkerVideo		imagevorker ;
SiliconVideo1310Control		camCtrl ;
MuiButton			btn ;
Jpxabort			abort ;
private final
PIXCIDXXSV1310Adjust2		adjust ;

public
WhiteBalance(
	PIXCIDXXSV1310Adjust2	adjust,
	PIXCIDXXSV1310Adjust2	s,
	VideoImageObj		imageobj,
	ImageVorkerVideo	imagevorker,
	SiliconVideo1310Control	camCtrl,
	MuiButton		btn,
	Jpxabort		abort
)
{
// Runs in the process thread group with a name built from the common thread prefix.
super(MuiSystem.theProcessThreadGroup(), null,
	MuiSystem.theThreadNamePrefix + "-PIXCIDXXSV1310Adjust2.WhiteBalance") ;
this.adjust	= adjust ;
this.s		= s ;
this.camCtrl	= camCtrl ;
this.imageobj	= imageobj ;
this.imagevorker	= imagevorker ;
// The camera state is taken when the thread object is created, not when it runs.
camState	= camCtrl.getState() ;
this.btn	= btn ;
this.abort	= abort ;
}

public
void
run()
{
try
{
	// The abort object's processing bracket and the disabled button are both undone in finally,
	// even if calibration throws.
	if( abort != null )
		abort.startProcessing(MuiDialog.parentMuiWindowOf(s) != null
			?	MuiDialog.parentMuiWindowOf(s).getTitle()
			:	null) ;
	if( btn != null )
		btn.setActive(false, 1) ;
	// Calibrate on the central third of the image
	Jpxywindow	imdim = imageobj.getImdim() ;
	// Calibrates on the central third of the image; an extent of 1279 gives 426 to 852.
	imdim.nwx = imdim.sex * 1 / 3 ;
	imdim.sex = imdim.sex * 2 / 3 ;
	imdim.nwy = imdim.sey * 1 / 3 ;
	imdim.sey = imdim.sey * 2 / 3 ;
	((WhiteBalance2Panel) adjust.pan_whitebalance2).cameraWhiteCalibrate(imageobj, abort, imdim, camCtrl, 0) ;
}
finally
{
	if( abort != null )
		abort.endProcessing() ;
	if( btn != null )
		btn.setActive(true, 0) ;
}
}

}	// WhiteBalance



static
class
WhiteBalance2Panel
extends
	PIXCIDXXWhiteBalance3Panel
{

/**
 * Outer panel, used for its camera control panel and unit id.
 */
private final
PIXCIDXXSV1310Adjust2	adjust ;

public
WhiteBalance2Panel(
	PIXCIDXXSV1310Adjust2	framePanel,
		// The adjust panel
	CameraControlPanel	cameraPanel,
		// The controlling panel.
	Kpxlib			pxlib,
		// API object
	VideoImageObj		imobj,
		// associated frame object
	ImageVorkerVideo	vorker,
		// mult-threaded frame grabber
	PIXCIDXXWhiteBalanceParms		wbparms,
		// a saved set of parameters
	int			options
)
{
// Bit 0x1000 is always added to the options passed to the base.
super(
	cameraPanel,
	pxlib, imobj, vorker,
	wbparms,
	options | 0x1000) ;
this.adjust	= framePanel ;
}

/**
 * Supplies a fixed filter name string to the base panel.
 */
protected
String
nameOfStdFilter()
{
return	"Sunex IRC30" ;
}

protected
boolean
enumModeParms(
	int	tripletindex,
		// Unique ID
	PIXCIDXXWhiteBalanceParms.WBC
		wbc
		// fill as appropriate
)
{
// The triplet index unpacks to a channel byte (bits 16-23), an IR byte (bits 8-15) and a pattern
// byte (bits 0-7); an index that maps to -1 returns false.
if( indexToTriplet(tripletindex) == -1 )	return	false ;
int		fgchanneli =
	indexToTriplet(tripletindex) >> 16 & 0xff ;
int		irdeli =
	indexToTriplet(tripletindex)  >> 8 & 0xff ;
int		pattni =
	indexToTriplet(tripletindex)  >> 0 & 0xff ;

wbc.vidimage	= new Kpxvidimage() ;
	// Unless options bit 0x200 is set, patterns 0 to 4 choose a fixed bp.arg[0] value; others
	// leave it unchanged.
	if( (options & 0x200) == 0 )
		switch( pattni )
		{
			case 0:
				wbc.vidimage.bp.arg[0] = 27 ;
				break ;
			case 1:
				wbc.vidimage.bp.arg[0] = 51 ;
				break ;
			case 2:
				wbc.vidimage.bp.arg[0] = 15 ;
				break ;
			case 3:
				wbc.vidimage.bp.arg[0] = 18 ;
				break ;
			case 4:
				wbc.vidimage.bp.arg[0] = 0 ;
				break ;
			default:
		}
	wbc.vidimage.cs.mode		= 0 ;

// The key is channel * _ncqmodes() + IR index; if _ncqmodes() returned 2, channel 1 with IR index
// 1 would give 3. The odd keys 3, 5 and 7 set cs.mode 1 and fall through to the identical bodies
// of 2, 4 and 6, which load one fixed color matrix.
switch( fgchanneli * _ncqmodes() + irdeli )
{
case 3:
	wbc.vidimage.cs.mode		= 1 ;
case 2:
	wbc.vidimage.cs.order		= 1 ;
	wbc.vidimage.wb.mode	= 3 ;
	wbc.vidimage.wb.brightreference[0][0] = 0 ;
	wbc.vidimage.wb.brightreference[0][1] = 0 ;
	wbc.vidimage.wb.brightreference[0][2] = 0 ;
	wbc.vidimage.wb.brighttarget[0][0] = 0 ;
	wbc.vidimage.wb.darkreference[0][0] = 0 ;
	wbc.vidimage.wb.gamma[0][0] = 1000 ;
	wbc.ccintorgb[1][1] = 1.4786687525187627 ;
	wbc.ccintorgb[1][2] = -0.44880898670112335 ;
	wbc.ccintorgb[1][3] = -0.08864778148639696 ;
	wbc.ccintorgb[1][4] = 0 ;
	wbc.ccintorgb[2][1] = -0.5274706596790982 ;
	wbc.ccintorgb[2][2] = 1.956279910461153 ;
	wbc.ccintorgb[2][3] = -0.4286754237749716 ;
	wbc.ccintorgb[2][4] = 0 ;
	wbc.ccintorgb[3][1] = -0.3416699681920233 ;
	wbc.ccintorgb[3][2] = -2.053241333334712 ;
	wbc.ccintorgb[3][3] = 3.548412180324912 ;
	wbc.ccintorgb[3][4] = 0 ;
	wbc.saturation	= 100 ;
	break ;
case 5:
	wbc.vidimage.cs.mode		= 1 ;
case 4:
	wbc.vidimage.cs.order		= 1 ;
	wbc.vidimage.wb.mode	= 3 ;
	wbc.vidimage.wb.brightreference[0][0] = 0 ;
	wbc.vidimage.wb.brightreference[0][1] = 0 ;
	wbc.vidimage.wb.brightreference[0][2] = 0 ;
	wbc.vidimage.wb.brighttarget[0][0] = 0 ;
	wbc.vidimage.wb.darkreference[0][0] = 0 ;
	wbc.vidimage.wb.gamma[0][0] = 1000 ;
	wbc.ccintorgb[1][1] = 1.4786687525187627 ;
	wbc.ccintorgb[1][2] = -0.44880898670112335 ;
	wbc.ccintorgb[1][3] = -0.08864778148639696 ;
	wbc.ccintorgb[1][4] = 0 ;
	wbc.ccintorgb[2][1] = -0.5274706596790982 ;
	wbc.ccintorgb[2][2] = 1.956279910461153 ;
	wbc.ccintorgb[2][3] = -0.4286754237749716 ;
	wbc.ccintorgb[2][4] = 0 ;
	wbc.ccintorgb[3][1] = -0.3416699681920233 ;
	wbc.ccintorgb[3][2] = -2.053241333334712 ;
	wbc.ccintorgb[3][3] = 3.548412180324912 ;
	wbc.ccintorgb[3][4] = 0 ;
	wbc.saturation	= 100 ;
	break ;
case 7:
	wbc.vidimage.cs.mode		= 1 ;
case 6:
	wbc.vidimage.cs.order		= 1 ;
	wbc.vidimage.wb.mode	= 3 ;
	wbc.vidimage.wb.brightreference[0][0] = 0 ;
	wbc.vidimage.wb.brightreference[0][1] = 0 ;
	wbc.vidimage.wb.brightreference[0][2] = 0 ;
	wbc.vidimage.wb.brighttarget[0][0] = 0 ;
	wbc.vidimage.wb.darkreference[0][0] = 0 ;
	wbc.vidimage.wb.gamma[0][0] = 1000 ;
	wbc.ccintorgb[1][1] = 1.4786687525187627 ;
	wbc.ccintorgb[1][2] = -0.44880898670112335 ;
	wbc.ccintorgb[1][3] = -0.08864778148639696 ;
	wbc.ccintorgb[1][4] = 0 ;
	wbc.ccintorgb[2][1] = -0.5274706596790982 ;
	wbc.ccintorgb[2][2] = 1.956279910461153 ;
	wbc.ccintorgb[2][3] = -0.4286754237749716 ;
	wbc.ccintorgb[2][4] = 0 ;
	wbc.ccintorgb[3][1] = -0.3416699681920233 ;
	wbc.ccintorgb[3][2] = -2.053241333334712 ;
	wbc.ccintorgb[3][3] = 3.548412180324912 ;
	wbc.ccintorgb[3][4] = 0 ;
	wbc.saturation	= 100 ;
	break ;
// Any other key uses no white balance and an identity matrix.
default:
	wbc.vidimage.cs.mode		= 0 ;
	wbc.vidimage.cs.order		= 1 ;
	wbc.vidimage.wb.mode	= 0 ;
	wbc.vidimage.wb.gamma[0][0] = 1000 ;
	wbc.saturation	= 100 ;
	PIXCIDXXWhiteBalance2Panel.setIdentity(wbc.ccintorgb) ;
	break ;
}	// switch( fgchanneli * _ncqmodes() + irdeli )

// With white balance on, the color matrix is also copied to csintorgb.
if( wbc.vidimage.wb.mode != 0 )
	LinearAlgebra.copy(wbc.ccintorgb, wbc.csintorgb) ;
// Spreads the [0][0] gamma, dark and bright-target values to all three channels of rows 0 and 1;
// bright references are copied channel by channel from row 0.
for( int i = 0 ; i < 2  ; i ++ )
{
	wbc.vidimage.wb.gamma[i] [2] =
	wbc.vidimage.wb.gamma[i] [1] =
	wbc.vidimage.wb.gamma[i] [0] = wbc.vidimage.wb.gamma[0] [0] ;
	wbc.vidimage.wb.darkreference[i] [2] =
	wbc.vidimage.wb.darkreference[i] [1] =
	wbc.vidimage.wb.darkreference[i] [0] = wbc.vidimage.wb.darkreference[0] [0] ;
	wbc.vidimage.wb.brighttarget[i] [2] =
	wbc.vidimage.wb.brighttarget[i] [1] =
	wbc.vidimage.wb.brighttarget[i] [0] = wbc.vidimage.wb.brighttarget[0] [0] ;
	wbc.vidimage.wb.brightreference[i] [0] = wbc.vidimage.wb.brightreference[0] [0] ;
	wbc.vidimage.wb.brightreference[i] [1] = wbc.vidimage.wb.brightreference[0] [1] ;
	wbc.vidimage.wb.brightreference[i] [2] = wbc.vidimage.wb.brightreference[0] [2] ;
}

return	true ;
}


// Provide camera parms for the index passed
protected
CameraState
enumModeCamera(
	int	tripletindex
		// Unique ID
)
{
// The same key as enumModeParms selects four fixed color gains with enableColorGain 0; keys 2 to 7
// are the only ones that return a state.
SiliconVideo1310State	wbc	= new SiliconVideo1310State() ;

if( indexToTriplet(tripletindex) == -1 )	return	null ;
int		fgchanneli =
	indexToTriplet(tripletindex)  >> 16 & 0xff ;
int		irdeli =
	indexToTriplet(tripletindex)  >> 8 & 0xff ;
int		pattni =
	indexToTriplet(tripletindex)  >> 0 & 0xff ;


switch( fgchanneli * _ncqmodes() + irdeli )
{
case 2:
case 3:
	wbc.colorGain[0]	= 0.891 ;
	wbc.colorGain[1]	= 1.021 ;
	wbc.colorGain[2]	= 1.304 ;
	wbc.colorGain[3]	= 0.869 ;
	wbc.enableColorGain		= 0 ;
	break ;
case 4:
case 5:
	wbc.colorGain[0]	= 0.847 ;
	wbc.colorGain[1]	= 1.000 ;
	wbc.colorGain[2]	= 1.369 ;
	wbc.colorGain[3]	= 0.826 ;
	wbc.enableColorGain		= 0 ;
	break ;
case 6:
case 7:
	wbc.colorGain[0]	= 0.934 ;
	wbc.colorGain[1]	= 0.826 ;
	wbc.colorGain[2]	= 1.565 ;
	wbc.colorGain[3]	= 0.934 ;
	wbc.enableColorGain		= 0 ;
	break ;
default:
	return	null ;
}
return	wbc ;
}


// Copy parms to camera, if possible.
// True if all intended state copied
protected
boolean
setCameraMode(
	CameraState		cstate,
		// a camera state or null for filter parms only
	CameraControlPanel	cama,
		// a camera controller
	boolean		force
)
{
// Return failure if no panel
if( cama == null )	return	false ;
// Return failure if panel not compatible with camera
if( !	(cama instanceof SiliconVideo1310Control) )
	return	false ;

// With a null cstate and gains currently flagged 0, the flag becomes 1 with all gains zero. A null
// cstate with any other flag fails the instanceof test and returns false.
CameraControlPanel		sv		=
	(SiliconVideo1310Control) cama ;
SiliconVideo1310State		sv_state	= (SiliconVideo1310State)
	sv.getTheState() ;


if( cstate == null
&& sv_state.enableColorGain == 0
)
{
	sv_state.enableColorGain	=
		1 ;
	sv_state.colorGain[0] = 0 ;
	sv_state.colorGain[1] = 0 ;
	sv_state.colorGain[2] = 0 ;
	sv_state.colorGain[3] = 0 ;

	sv.setCameraState(sv_state) ;
	return	true ;
}
if( !( cstate instanceof SiliconVideo1310State) )
	return	false ;
SiliconVideo1310State	sv_new_state = (SiliconVideo1310State) cstate ;

// Identical gains and flag return true without sending anything to the camera.
if( sv_state.colorGain[0] == sv_new_state.colorGain[0]
&&	sv_state.colorGain[1] == sv_new_state.colorGain[1]
&&	sv_state.colorGain[2] == sv_new_state.colorGain[2]
&&	sv_state.colorGain[3] == sv_new_state.colorGain[3]
&&	sv_state.enableColorGain == sv_new_state.enableColorGain
)	return	true ;


sv_state.colorGain[0]		= sv_new_state.colorGain[0] ;
sv_state.colorGain[1]		= sv_new_state.colorGain[1] ;
sv_state.colorGain[2]		= sv_new_state.colorGain[2] ;
sv_state.colorGain[3]		= sv_new_state.colorGain[3] ;
sv_state.enableColorGain	= sv_new_state.enableColorGain ;

sv.setCameraState(sv_state) ;
// All intended state copied
return	true ;
}



// Tests if two camera state are close enough.
protected
boolean
compareCameraMode(
		CameraControlPanel	cama,
		CameraState		cstate1,
		CameraState		cstate2
)
{
// Return failure if panel not compatible with camera
if( !	(cama instanceof SiliconVideo1310Control) )
	return	false ;

SiliconVideo1310Control		sv		=
	(SiliconVideo1310Control) cama ;

// Two nulls match, and one null does not.
if( cstate1 == null
&&	cstate2 == null
)	return true ;
if( cstate1 == null
||	cstate2 == null
)	return false ;

try
{
SiliconVideo1310State	sv1		= (SiliconVideo1310State) cstate1 ;
SiliconVideo1310State	sv2		= (SiliconVideo1310State) cstate2 ;
SiliconVideo1310State	sv_atom	= sv.getAtomState(sv1) ;


// Each of the four gain differences is compared against a quarter of sv_atom.colorGain[0]; an atom
// of 0.125 gives a tolerance of 0.03125. A ClassCastException counts as no match.
if(	Math.abs(sv1.colorGain[0] -sv2.colorGain[0])
	< sv_atom.colorGain[0] /4.0
&&	Math.abs(sv1.colorGain[1] -sv2.colorGain[1])
	< sv_atom.colorGain[0] /4.0
&&	Math.abs(sv1.colorGain[2] -sv2.colorGain[2])
	< sv_atom.colorGain[0] /4.0
&&	Math.abs(sv1.colorGain[3] -sv2.colorGain[3])
	< sv_atom.colorGain[0] /4.0
)	return	true ;
}
catch( ClassCastException e )
{}
return	false ;
}




// Adjust the camera's color gains for white balance
protected
void
cameraWhiteCalibrate(
	VideoImageObj		imageobj,
		// associated image object
	Jpxabort		abort,
		// abort object or null
	Jpxywindow		window,
		// AOI
	CameraControlPanel	cama,
		// a camera controller
	int			options
)
{
// Return failure if panel not compatible with camera
if( !	(cama instanceof SiliconVideo1310Control) )
	return ;

// Color gains are set over the serial channel, so without it an error names the serial interface
// and nothing changes.
if( !adjust.pan_camctrl.isChannelOpenOrOffline() )
{
	ErrLog.postError( (Component) this,
		Frase.format(PIXCIDXXWhiteBalance2Panel.mesgCameraWhite232,
			new Frase(PIXCIDXXSV1310Parms.keeper
				.i2cparm[adjust.getUnitID()].guiName())
	)) ;
	return ;
}

SiliconVideo1310Control		sv		=
	(SiliconVideo1310Control) cama ;
SiliconVideo1310State		sv_state	=
	sv.getState() ;


Jpximage	im = null ;
Jpximage	im2 = null ;
Object	accessobj = null ;

try
{
	// endAccess in finally pairs with this startAccess on every path, including the early returns.
	accessobj = imageobj.startAccess() ;

	if( abort != null && abort.abortfunc(0,0) != 0 )
		;


Jpximagedata	imdat = imageobj.getImageData() ;
// Load camera state into API image state
Kpxvidstate	vidstate = new Kpxvidstate() ;
	// The board state supplies bp.arg[1], the Bayer phase used by getColorAverages, and the black
	// levels.
	pxlib.getState(0,
		31232+imageobj.getDefineState(), vidstate) ;

// Capture frame
im		= new Jpximage(8) ;
// The image type and buffer (current buffer plus one) are chosen by pixies, the number of pixel
// components.
if( imdat.pixies > 1 )
	pxlib.initPximage(imageobj.getUnitBit(), im, 33, 0,
		31232+imageobj.getDefineState(),	imagevorker.getCurrentBuffer()+1, 0) ;
else
	pxlib.initPximage(imageobj.getUnitBit(), im, 1, 0,
		31232+imageobj.getDefineState(), imagevorker.getCurrentBuffer()+1, 0) ;
// The window is rounded down to even coordinates, so each 2 by 2 decimation in getColorAverages
// starts on the same Bayer phase; for example, 427 becomes 426. Windows under 2 pixels post an
// error.
im.wind.nwx = window.nwx & ~1 ;
im.wind.sex = window.sex & ~1 ;
im.wind.nwy = window.nwy & ~1 ;
im.wind.sey = window.sey & ~1 ;
im.xwind(im.wind, 's') ;
if( im.wind.xdim() < 2
||	im.wind.ydim() < 2
)
{
	ErrLog.postErrorECS(0, this, PIXCIDXXWhiteBalance2Panel.mesgWhiteAOISmall) ;
	return ;
}


SiliconVideo1310State	sv_min = sv.getMinState(sv_state) ;
SiliconVideo1310State	sv_max = sv.getMaxState(sv_state) ;
SiliconVideo1310State	sv_atom	= sv.getAtomState(sv_state) ;

im2 = new Jpximage() ;

// Unity gains give the reference averages. Black level is subtracted, and the intensity check uses
// the limits 20 and 80 with the full-scale value (1 << bits) - 1.
sv_state.colorGain[0] = 1.0 ;
sv_state.colorGain[1] = 1.0 ;
sv_state.colorGain[2] = 1.0 ;
sv_state.colorGain[3] = 1.0 ;
sv.setState(sv_state) ;
if( !snap(abort, imagevorker, true, vidstate) )
	return ;

double[]			avgs = getColorAverages(im, im2, vidstate.vidimage.bp.arg[1]) ;
	adjustBlackValues(avgs, vidstate.vidimage);

if( !PIXCIDXXWhiteBalance2Panel.checkIntensity(this, avgs, (1 << imdat.i_bitsused) -1, 20, 80) )
	return ;

// Initial gains: balance to the average, then minimum, then maximum
// intensity, whichever gives gains within limits; else unity gains.
double	avg = ( avgs[0] + avgs[1] + avgs[2] + avgs[3] ) / 4.0 ;
double	min = Math.min(avgs[0], Math.min(avgs[1], Math.min(avgs[2], avgs[3]))) ;
double	max = Math.max(avgs[0], Math.max(avgs[1], Math.max(avgs[2], avgs[3]))) ;

// Tries the average, then the minimum, then the maximum as the target intensity. Averages 100,
// 120, 80, 100 give gains 1.0, 0.833, 1.25, 1.0; if any gain is out of range the next target is
// tried, and case 3 falls back to unity gains.
balancing:
for( int cnt = 0 ; ; )
{
	double	balancing_intensity = 0 ;
	switch( cnt )
	{
	case 0:
		balancing_intensity =	avg ;
		break ;
	case 1:
		balancing_intensity =	min ;
		break ;
	case 2:
		balancing_intensity =	max ;
		break ;
	case 3:
		sv_state.colorGain[0] = 1.0 ;
		sv_state.colorGain[1] = 1.0 ;
		sv_state.colorGain[2] = 1.0 ;
		sv_state.colorGain[3] = 1.0 ;
		break balancing ;
	default:
		break ;
	}
	double[] gain = { 0, 0, 0, 0, } ;
	for( int i = 0; i < 4 ; i ++ )
	{
		gain[i] = balancing_intensity / avgs[i] ;
		if( gain[i] < sv_min.colorGain[i]
		||	gain[i] > sv_max.colorGain[i]
		)
		{	cnt ++ ;
			continue balancing ;
		}
	}
	sv_state.colorGain[0] = gain[0] ;
	sv_state.colorGain[1] = gain[1] ;
	sv_state.colorGain[2] = gain[2] ;
	sv_state.colorGain[3] = gain[3] ;
	break ;
}
sv.setCameraState(sv_state) ;

// Try all neighbors within +/-2 gain atoms per channel, in random order,
// keeping the gains with the least color difference.
Vector<int[]>	steps = new Vector<int[]>() ;
// Builds all 5^4 - 1 = 624 nonzero steps of -2 to +2 atoms per channel; inserting each at a random
// index shuffles the order.
for( int d0 = -2 ; d0 <= 2 ; d0 ++ )
for( int d1 = -2 ; d1 <= 2 ; d1 ++ )
for( int d2 = -2 ; d2 <= 2 ; d2 ++ )
for( int d3 = -2 ; d3 <= 2 ; d3 ++ )
	if( d0 != 0 || d1 != 0 || d2 != 0 || d3 != 0 )
		steps.insertElementAt(new int[] { d0, d1, d2, d3 },
			IntX.round(Math.random() * steps.size())) ;

// The best averages start from the unity-gain capture, while steps are taken from the initial
// gains.
double[]				bestavgs = avgs.clone() ;
double[]				gains0 = sv_state.colorGain.clone() ;
double[]				bestgains = sv_state.colorGain.clone() ;
while( steps.size() > 0
&&	(abort == null || abort.abortfunc(624 - steps.size(), 624) == 0)
)
{
	int[]	step = steps.elementAt(0) ;
	steps.removeElementAt(0) ;
	// A step that takes any channel outside its limits is skipped; gains already written for it
	// are overwritten by the next accepted step.
	int	i = 0 ;
	for( ; i < 4 ; i ++ )
	{
		double	g = gains0[i] + sv_atom.colorGain[i] * step[i] ;
		if( g < sv_min.colorGain[i]
		||	g > sv_max.colorGain[i]
		)
			break ;
		sv_state.colorGain[i] = g ;
	}
	if( i < 4 )
		continue ;
	sv.setCameraState(sv_state) ;
	if( !snap(abort, imagevorker, true, vidstate) )
		return ;
	double[]	avgs2 = getColorAverages(im, im2, vidstate.vidimage.bp.arg[1]) ;
	adjustBlackValues(avgs2, vidstate.vidimage);
	if( !PIXCIDXXWhiteBalance2Panel.checkIntensity(this, avgs2, (1 << imdat.i_bitsused) -1, 20, 80) )
		return ;
	// A step is kept when getSqrDiff of its averages is smaller than the best so far.
	if( PIXCIDXXWhiteBalance2Panel.getSqrDiff(avgs2)
	<	PIXCIDXXWhiteBalance2Panel.getSqrDiff(bestavgs)
	)
	{	bestavgs = avgs2.clone() ;
		bestgains = sv_state.colorGain.clone() ;
	}
}

// Set all channels to best value sets.
sv_state.colorGain[0] = bestgains[0] ;
sv_state.colorGain[1] = bestgains[1] ;
sv_state.colorGain[2] = bestgains[2] ;
sv_state.colorGain[3] = bestgains[3] ;
sv.setCameraState(sv_state) ;

	// A final capture is taken after the best gains are applied.
	snap(abort, imagevorker, false, vidstate) ;
}
catch( JpxerrnoException e )
{
	ErrLog.post((Component) this, (Exception) e) ;
}
finally
{
	if( im != null )	im.destruct() ;
	if( im2 != null )	im2.destruct() ;
	imageobj.endAccess(accessobj) ;
}

}


// Average of each of the four bayer cells
private
double[]
getColorAverages(
	Jpximage		im,
	Jpximage		im2,
	int		bayeroffset
)
throws
	JpxerrnoException
{
// For each of the four Bayer cells, decimation by 2 in x and y keeps one cell phase. Phase x is
// (i&1)^1^(bayeroffset&1) and phase y is ((i&2)>>1)^((bayeroffset&2)>>1); with offset 0, cell 0
// uses x 1, y 0 and cell 3 uses x 0, y 1. The mass divided by the area gives the cell's mean.
double[]			avgs = { 0, 0, 0, 0, } ;

for( int i = 0; i < 4 ; i ++ )
{
	double[]			mass = { 0, } ;
	double[]			cent1 = { 0, } ;
	double[]			cent2 = { 0, } ;

	im2.pximage_decimate( im,
		0,
		2,
		2,
		(i & 1) ^ 1 ^ (bayeroffset & 1),
		((i & 2) >> 1) ^ ((bayeroffset & 2) >> 1)
		) ;

	Jpxipl.pxip8_masscenter( null, 	im2, mass,
		cent1, cent2) ;

	avgs[i] = mass[0] /(im2.wind.xdim() * im2.wind.ydim()) ;
}

return	avgs ;
}


private
void
adjustBlackValues(
	double[] avgs,
	Kpxvidimage vidstate_vidimage)
{
// Cells 0 and 3 use black channel 1, cell 1 uses channel 0 and cell 2 uses channel 2, each with
// the mask of the image's bits used.
Jpximagedata	imdat = imageobj.getImageData() ;
	avgs[0] = PIXCIDXXWhiteBalance2Panel.adjustBlackValue(avgs[0],vidstate_vidimage, 1, IntX.mask(imdat.i_bitsused));
	avgs[1] = PIXCIDXXWhiteBalance2Panel.adjustBlackValue(avgs[1],vidstate_vidimage, 0, IntX.mask(imdat.i_bitsused));
	avgs[2] = PIXCIDXXWhiteBalance2Panel.adjustBlackValue(avgs[2],vidstate_vidimage, 2, IntX.mask(imdat.i_bitsused));
	avgs[3] = PIXCIDXXWhiteBalance2Panel.adjustBlackValue(avgs[3],vidstate_vidimage, 1, IntX.mask(imdat.i_bitsused));
}


// Lower the camera's analog offset until all color averages are near black
protected
void
cameraBlackCalibrate(
	VideoImageObj		imageobj,
		// associated image object
	Jpxabort		abort,
		// abort object or null
	Jpxywindow		window,
		// AOI
	CameraControlPanel	cama
)
{
// Return failure if panel not compatible with camera
if( !	(cama instanceof SiliconVideo1310Control) )
	return ;

// Requires the serial channel, like cameraWhiteCalibrate.
if( !adjust.pan_camctrl.isChannelOpenOrOffline() )
{
	ErrLog.postError( (Component) this,
		Frase.format(PIXCIDXXWhiteBalance2Panel.mesgCameraBlack232,
			new Frase(PIXCIDXXSV1310Parms.keeper
				.i2cparm[adjust.getUnitID()].guiName())
	)) ;
	return ;
}


SiliconVideo1310Control	sv		=
	(SiliconVideo1310Control) cama ;
SiliconVideo1310State		sv_state	=
	sv.getState() ;


Jpximage	im = null ;
Jpximage	im2 = null ;
Object	accessobj = null ;

try
{
	accessobj = imageobj.startAccess() ;

	if( abort != null && abort.abortfunc(0,0) != 0 )
		;


Jpximagedata	imdat = imageobj.getImageData() ;
// Load camera state into API image state
Kpxvidstate	vidstate = new Kpxvidstate() ;
	pxlib.getState(0,
		31232+imageobj.getDefineState(), vidstate) ;

// Capture frame
im		= new Jpximage(8) ;
if( imdat.pixies > 1 )
	pxlib.initPximage(imageobj.getUnitBit(), im, 33, 0,
		31232+imageobj.getDefineState(), imagevorker.getCurrentBuffer()+1, 0) ;
else
	pxlib.initPximage(imageobj.getUnitBit(), im, 1, 0,
		31232+imageobj.getDefineState(),	imagevorker.getCurrentBuffer()+1, 0) ;
im.wind.nwx = window.nwx & ~1 ;
im.wind.sex = window.sex & ~1 ;
im.wind.nwy = window.nwy & ~1 ;
im.wind.sey = window.sey & ~1 ;
im.xwind(im.wind, 's') ;
if( im.wind.xdim() < 2
||	im.wind.ydim() < 2
)
{
	ErrLog.postErrorECS(0, this, PIXCIDXXWhiteBalance2Panel.mesgBlackAOISmall) ;
	return ;
}


SiliconVideo1310State	sv_min = sv.getMinState(sv_state) ;
SiliconVideo1310State	sv_max = sv.getMaxState(sv_state) ;
SiliconVideo1310State	sv_atom	= sv.getAtomState(sv_state) ;

im2 = new Jpximage() ;

for( int black_i = sv_max.analogOffset
;
; black_i -= sv_atom.analogOffset)
{
	if( black_i <= sv_min.analogOffset )
	{
		ErrLog.postWarningECS(0, this, PIXCIDXXWhiteBalance2Panel.mesgBlackBright) ;
		return ;
	}
	// Progress is the number of atoms already stepped out of the full range; an abort stops the
	// loop and still sends the current offset.
	if( abort != null
	&& abort.abortfunc(
			IntX.round(
				(sv_max.analogOffset -sv_state.analogOffset)
				/ sv_atom.analogOffset),
			IntX.round(
				(sv_max.analogOffset -sv_min.analogOffset)
				/ sv_atom.analogOffset)
			) != 0
	)
		break ;
	sv_state.analogOffset	= black_i ;
	sv.setState(sv_state) ;
	if( !snap(abort, imagevorker, true, vidstate) )
		return ;

	double[]			avgs = getColorAverages(im, im2, vidstate.vidimage.bp.arg[1]) ;
	if( avgs[0] <= 0.1
	||	avgs[1] <= 0.1
	||	avgs[2] <= 0.1
	||	avgs[3] <= 0.1
	)	break ;
}

sv.setCameraState(sv_state) ;

} catch( JpxerrnoException e )
{
	ErrLog.post((Component) this, (Exception) e) ;
}
finally
{
	if( im != null )	im.destruct() ;
	if( im2 != null )	im2.destruct() ;
	imageobj.endAccess(accessobj) ;
}
}

}	// WhiteBalance2Panel




static
class
AGCPanel
extends PIXCIDXXAGCPanel
{

/**
 * Outer adjust panel; only its pxlib, image objects and submodel are used.
 */
protected
PIXCIDXXSV1310Adjust2		adjust ;
protected
SiliconVideo1310State			cam_state ;
protected
SiliconVideo1310Control		cam_ctrl ;
protected
PIXCIDXXSV1310AGCParms			parms ;
protected
SerialControlParms			rs232parms ;

protected
MuiFlip			flp_parms ;
protected
MuiFlip			flp_btn ;

protected
MuiButton			btn_advanced ;
protected
MuiButton			btn_standard ;
	// advanced parms
protected
MuiNumInput		ni_minexp ;
protected
MuiNumInput		ni_maxexp ;
protected
MuiNumInput		ni_mingain ;
protected
MuiNumInput		ni_maxgain ;
protected
MuiGOnInput		gon_control ;
protected
MuiListInput		lst_priority ;



public
AGCPanel(
		PIXCIDXXSV1310Adjust2		adjust,
			// owning adjust panel
		PIXCIDXXSV1310Adjust2		adjustPanel,
			// Frame Adjust
		SiliconVideo1310State		state,
		SiliconVideo1310Control		ctrl,
		PIXCIDXXSV1310AGCParms	parms,
			// a set of parms from keeper
		SerialControlParms		rs232parms
)
{
	// Uses the keeper's parameters for this unit, or a copy of the global keeper when none were
	// saved; the last argument is 2 for the models isSV accepts, else 0.
	super(adjustPanel.pxlib, adjustPanel.imageobj,
		adjustPanel.imagevorker,
		ctrl,
		parms != null
			?	parms
			:	(PIXCIDXXSV1310AGCParms)	PIXCIDXXSV1310AGCParms.getKeeperCopy(),
		adjust.isSV(adjust.submodel) ? 2 : 0
) ;

this.adjust	= adjustPanel ;
this.cam_state = state ;
this.cam_ctrl = ctrl ;
this.rs232parms	= rs232parms ;

// Re-read from the base so this field is the same object the base panel works on.
this.parms	= (PIXCIDXXSV1310AGCParms) super.parms ;

	MoiFrases		mf = new MoiFrases(this.getClass()) ;

lst_priority	= new MuiListInput(this,
		new RefIntVar(this.parms.priority),
		mf,
		"AGC Adjust Priority",
		"AGC Adjust Priority",
		MuiStyle1.intWidth,
		true,
		32) ;
	// Priority packs the first choice in the low byte and the second in bits 8-15; run1 walks them
	// in an order that depends on direction.
	lst_priority.addItem(mf, "Gain/Exp",
		PIXCIDXXSV1310AGCParms.GAIN | PIXCIDXXSV1310AGCParms.EXPOSURE << 8 ) ;
	lst_priority.addItem(mf, "Exp/Gain",
		PIXCIDXXSV1310AGCParms.EXPOSURE | PIXCIDXXSV1310AGCParms.GAIN << 8) ;
	lst_priority.fixVar() ;
	lst_priority.setTip(mf, "For an image which is too dark, whether the gain or the integration is adjusted first.  The opposite is done for images which are too bright.") ;

ni_mingain	= new MuiNumInput(this, mf, "Min Gain",
	"ACG Min Gain",
	new RefDblVar(this.parms.mingain), 
	new MoiConstraintDbl	(0.0, Float.MAX_VALUE),
	new MoiStrDbl(102, 1, MuiStyle1.intWidth),
	new MoiIncDecDbl(1.0), 
	MuiStyle1.intWidth *6 /8, // w
	1078001696 );
ni_maxgain	= new MuiNumInput(this, mf, "Max Gain",
	"ACG Max Gain",
	new RefDblVar(this.parms.maxgain), 
	new MoiConstraintDbl	(0.0, Float.MAX_VALUE),
	new MoiStrDbl(102, 1, MuiStyle1.intWidth),
	new MoiIncDecDbl(1.0), 
	MuiStyle1.intWidth *6 /8, // w
	1078001696 );
	ni_maxgain.setTip(mf, "Maximum value of gain set by AGC when the current image is too dark.") ;
	ni_mingain.setTip(mf, "Minimum value of gain set by AGC when the current image is too bright.") ;

ni_minexp	= new MuiNumInput(this, mf, "Min Exposure",
	"ACG Min Exposure",
	new RefDblVar(this.parms.minexp), 
	new MoiConstraintDblTime(0.0, Float.MAX_VALUE),
	new MoiStrDblTime(102, 1, MuiStyle1.intWidth,
		7, 2, 2
		),
	new MoiIncDecDbl(1.0), 
	MuiStyle1.intWidth *6 /8, // w
	1078001696 );
ni_maxexp	= new MuiNumInput(this, mf, "Max Exposure",
	"ACG Max Exposure",
	new RefDblVar(this.parms.maxexp), 
	new MoiConstraintDblTime(0.0, Float.MAX_VALUE),
	new MoiStrDblTime(102, 1, MuiStyle1.intWidth,
		7, 2, 2
		),
	new MoiIncDecDbl(1.0), 
	MuiStyle1.intWidth *6 /8, // w
	1078001696 );
	ni_maxexp.setTip(mf, "Maximum value of exposure set by AGC when the current image is too dark.") ;
	ni_minexp.setTip(mf, "Minimum value of exposure set by AGC when the current image is too bright.") ;

// Bit mask of GAIN and EXPOSURE that selects what run1 may change.
gon_control	=	new MuiGOnInput(
	this,
	new RefIntVar(this.parms.control),
	true,
	131120) ;
	gon_control.addItem(mf, "AGC Adjusts Gain", "AGC Adjusts Gain",
		PIXCIDXXSV1310AGCParms.GAIN,
		PIXCIDXXSV1310AGCParms.GAIN,
		true) ;
	gon_control.addItem(mf, "AGC Adjusts Exp.", "AGC Adjusts Exposure",
		PIXCIDXXSV1310AGCParms.EXPOSURE,
		PIXCIDXXSV1310AGCParms.EXPOSURE,
		true) ;
	gon_control.setTip(mf, "AGC will operate by adjusting the camera's gain.", PIXCIDXXSV1310AGCParms.GAIN, PIXCIDXXSV1310AGCParms.GAIN) ;
	gon_control.setTip(mf, "AGC will operate by adjusting the camera's exposure.", PIXCIDXXSV1310AGCParms.EXPOSURE, PIXCIDXXSV1310AGCParms.EXPOSURE) ;

// The advanced and standard buttons swap flp_parms and flp_btn in muiAction.
btn_advanced	= new MuiButton(
	this,
	mf,
	"Advanced >>",
	"AGC Advanced",
	MuiStyle1.intWidth,
	64) ;
btn_standard	= new MuiButton(
	this,
	mf,
	"<< Standard",
	"AGC Standard",
	MuiStyle1.intWidth,
	64) ;

// The advanced view lists the base panel's AGC settings followed by the gain and exposure limits.
MuiPanel	panel2	= new MuiPanel( new GridBagLayout()) ;
AwtX.gridBagAdd(panel2, 0, -1, 1, 1, 
	GridBagConstraints.CENTER,
	lst_statistic) ;
AwtX.gridBagAdd(panel2, 0, -1, 1, 1, 
	GridBagConstraints.CENTER,
	ni_target) ;
AwtX.gridBagAdd(panel2, 0, -1, 1, 1, 
	GridBagConstraints.CENTER,
	lst_hysteresis) ;
AwtX.gridBagAdd(panel2, 0, -1, 1, 1, 
	GridBagConstraints.CENTER,
	lst_aoisample) ;
AwtX.gridBagAdd(panel2, 0, -1, 1, 1, 
	GridBagConstraints.CENTER,
	ni_accelerator) ;
AwtX.gridBagAdd(panel2, 0, -1, 1, 1, 
	GridBagConstraints.CENTER,
	ni_updatetime) ;
AwtX.gridBagAdd(panel2, 0, -1, 1, 1, 
	GridBagConstraints.CENTER,
	ni_updatefield) ;
AwtX.gridBagAdd(panel2, 0, -1, 1, 1, 
	GridBagConstraints.CENTER,
	ni_mingain) ;
AwtX.gridBagAdd(panel2, 0, -1, 1, 1, 
	GridBagConstraints.CENTER,
	ni_maxgain) ;
AwtX.gridBagAdd(panel2, 0, -1, 1, 1, 
	GridBagConstraints.CENTER,
	ni_minexp) ;
AwtX.gridBagAdd(panel2, 0, -1, 1, 1, 
	GridBagConstraints.CENTER,
	ni_maxexp) ;


MuiBoxN	box22	= new MuiBoxN(mf, "", new GridBagLayout(), 3473408) ;
AwtX.gridBagAdd(box22, 0, -1, 1, 1, 
	GridBagConstraints.CENTER,
	on_mode, MuiStyle.getScaledVerticalInsets(0, 75)) ;

MuiBoxN	box23	= new MuiBoxN(mf, "", new GridBagLayout(), 3473408) ;
AwtX.gridBagAdd(box23, 0, -1, 1, 1,
	GridBagConstraints.CENTER,
	GridBagConstraints.NONE,
	lst_statistic2) ;
AwtX.gridBagAdd(box23, 0, -1, 1, 1, 
	GridBagConstraints.CENTER,
	GridBagConstraints.NONE,
	ni_target2) ;
AwtX.gridBagAdd(box23, 0, -1, 1, 1, 
	GridBagConstraints.CENTER,
	gon_control, MuiStyle.getScaledVerticalInsets(50)) ;
AwtX.gridBagAdd(box23, 0, -1, 1, 1, 
	GridBagConstraints.CENTER,
	GridBagConstraints.NONE,
	lst_priority, MuiStyle.getScaledVerticalInsets(50)) ;

// Both flips use keys "a" and "s" so muiAction can switch them together.
flp_btn	= new MuiFlip() ;
	flp_btn.add("a", btn_advanced) ;
	flp_btn.add("s", btn_standard) ;
flp_parms	= new MuiFlip() ;
	flp_parms.add("s", box23) ;
	flp_parms.add("a", new MuiScrollPanel(panel2, 0, 3)) ;

	swingSetLayout(new BorderLayout()) ;
	swingAdd("North", box22 ) ;
	swingAdd("Center",  flp_parms ) ;
	swingAdd("South",  new MuiBorderPanel(btn_aoi, null,
		null, null, flp_btn)) ;


// Runs after every widget exists, so the guard in setMuiDisable passes.
setMuiDisable() ;
}



public
void
dispose()
{
	// Stores the parameters in the global keeper; the outer dispose also saves a copy per unit.
	PIXCIDXXSV1310AGCParms.setKeeper(parms) ;
super.dispose() ;
}

protected
void
finalize()
throws Throwable
{
super.finalize() ;
}


protected
void
setMuiDisable()
{
// Skips the subclass widgets until they exist; the call at the end of the constructor covers them.
if( ni_mingain != null )
{
	lst_priority.setActive(active, 0) ;
	gon_control.setActive(active, 0) ;
	// Gain limits are active only when control includes GAIN, and exposure limits only when it
	// includes EXPOSURE.
	ni_mingain.setActive(active
		&& (parms.control & PIXCIDXXSV1310AGCParms.GAIN) != 0,
		0) ;
	ni_maxgain.setActive(active
		&& (parms.control & PIXCIDXXSV1310AGCParms.GAIN) != 0,
		0) ;
	ni_minexp.setActive(active
		&& (parms.control & PIXCIDXXSV1310AGCParms.EXPOSURE) != 0,
		0) ;
	ni_maxexp.setActive(active
		&& (parms.control & PIXCIDXXSV1310AGCParms.EXPOSURE) != 0,
		0) ;
}
super.setMuiDisable() ;
}


protected
void
getMuiInput(
	Object	object
)
{
parms.mingain	= ((RefDbl)ni_mingain.getTheVar()).get() ;
parms.maxgain	= ((RefDbl)ni_maxgain.getTheVar()).get() ;
parms.minexp	= ((RefDbl)ni_minexp.getTheVar()).get() ;
parms.maxexp	= ((RefDbl)ni_maxexp.getTheVar()).get() ;
parms.control	= gon_control.getTheVar().get() ;
parms.priority	= lst_priority.getTheVar().get() ;

super.getMuiInput(object) ;
 }


public
void
muiAction(
	Object	object,
	Object	xinfo,
	Object	extra
)
{
// Advanced and standard swap the parameter view and the button together.
if( object.equals(btn_advanced))
{
	flp_parms.setFlip("a") ;
	flp_btn.setFlip("s") ;
	return ;
}
if( object.equals(btn_standard))
{
	flp_parms.setFlip("s") ;
	flp_btn.setFlip("a") ;
	return ;
}
// Turning AGC on needs the serial channel; otherwise an error names it and the switch is set back
// to 0.
if( object.equals(on_mode))
{
	if( !cam_ctrl.isChannelOpenOrOffline() ) 
	{
		ErrLog.postError( (Component) this,
			Frase.format( mesgNeeds232, new Frase( rs232parms.guiName()))
		) ;
		on_mode.updateVar(0) ;
		return ;
	}
	setOnOff(on_mode.getTheVar().get() == 1, true) ;
	setMuiDisable() ;
	return ;
}
super.muiAction( object, xinfo, extra) ;
}



public
void
run1(
	double	target_metric,
	double	searched_metric,
	double	search_threshold,
	double	gamma
)
{
// Acts only when the metric is off target by more than the threshold.
if( Math.abs(searched_metric -target_metric) > search_threshold )
{
SiliconVideo1310State	sv_min = cam_ctrl.getMinState(cam_state) ;
SiliconVideo1310State	sv_max = cam_ctrl.getMaxState(cam_state) ;
SiliconVideo1310State	sv_atom	= cam_ctrl.getAtomState(cam_state) ;

double	gain = cam_state.gain ;
double	exp = cam_state.exposure ;

// direction is +1 when the measured metric is at or above the target, else -1; each step adds
// direction times its size.
double	direction = searched_metric < target_metric ? -1 : 1 ;
double	ratio = target_metric > 0.0 ? searched_metric / target_metric : 0.0 ;
	// Black level in metric units, from the camera's analog offset
double	image_offset = cam_state.analogOffset / 1000.0 * 300.0 * 0.0009775171065493646 ;
double	offset_ratio = target_metric - image_offset > 0.0
	?	(searched_metric - image_offset) / (target_metric - image_offset)
	:	0.0 ;

priorities:
for( int priorityi = 0 ; priorityi < 2 ; priorityi ++ )
{
	// With direction > 0 the low byte is tried first, else the high byte; with Gain/Exp priority,
	// gain goes first for +1 and exposure first for -1.
	int		priority	= direction > 0
	?	parms.priority >> 8*priorityi
	:	parms.priority >> 8*(1 -priorityi) ;

	switch( priority & 0xff )
	{
	case PIXCIDXXSV1310AGCParms.GAIN	:
		if( (parms.control & PIXCIDXXSV1310AGCParms.GAIN) != 0 )
		{
			double	newgain ;
			if( offset_ratio != 0.0 && gamma != 0.0 && gain > 0.0 )
			{
				// step2 is step1 scaled by gamma/2. With gain 4, ratio 1.213, gamma 1 and
				// direction +1, step2 is 0.426 and the new gain 4.426. A single atom is used
				// instead when step2 lands within one atom of the current gain while step1 does
				// not.
				double	step1 = gain * (direction > 0 ? offset_ratio - 1.0 : 1.0 - offset_ratio) ;
				double	step2 = gain * (direction > 0 ? offset_ratio - 1.0 : 1.0 - offset_ratio) * (gamma / 2.0) ;
				if( Math.abs(step1 - gain) >= sv_atom.gain
				&&	Math.abs(step2 - gain) < sv_atom.gain
				)
					newgain = gain + sv_atom.gain * direction ;
				else
					newgain = gain + step2 * direction ;
			}
			else
				newgain = gain + sv_atom.gain * direction ;
			// Clamped to the AGC limits first, then to the camera's limits; a change of at least
			// one atom ends the priority loop.
			double	limited = Math.max(parms.mingain, Math.min(parms.maxgain, newgain)) ;
			gain	= Math.max(sv_min.gain, Math.min(sv_max.gain, limited)) ;
			if( Math.abs(gain - cam_state.gain) >= sv_atom.gain )
				break priorities ;
		}
		break ;

	case PIXCIDXXSV1310AGCParms.EXPOSURE	:
		if( (parms.control & PIXCIDXXSV1310AGCParms.EXPOSURE) != 0 )
		{
			double	newexp ;
			// Proportional exposure steps need expMult 0; otherwise exposure moves one atom.
			if( offset_ratio != 0.0 && gamma != 0.0 && exp > 0.0 && cam_state.expMult == 0 )
			{
				double	step1 = exp * (direction > 0 ? offset_ratio - 1.0 : 1.0 - offset_ratio) ;
				double	step2 = exp * (direction > 0 ? offset_ratio - 1.0 : 1.0 - offset_ratio) * (gamma / 2.0) ;
				if( Math.abs(step1 - exp) >= sv_atom.exposure
				&&	Math.abs(step2 - exp) < sv_atom.exposure
				)
					newexp = exp + sv_atom.exposure * direction ;
				else
					newexp = exp + step2 * direction ;
			}
			else
				newexp = exp + sv_atom.exposure * direction ;
			double	limited = Math.max(parms.minexp, Math.min(parms.maxexp, newexp)) ;
			exp	= Math.max(sv_min.exposure, Math.min(sv_max.exposure, limited)) ;
			if( Math.abs(exp - cam_state.exposure) >= sv_atom.exposure )
				break priorities ;
		}
		break ;

	// An unknown priority byte stops the search.
	default:
	break priorities ;

	} // end switch

} // end for( priorities: ... )

// Only export changes when gain or exposure changed enough
if( !(Math.abs(gain - cam_state.gain) >= sv_atom.gain*2)
&&	!(Math.abs(exp - cam_state.exposure) >= sv_atom.exposure)
&&	(cam_state.expMult == 0 || exp == cam_state.exposure)
)
	return ;
// Gain and exposure are sent together, with option 102, only after the thresholds above are
// passed.
cam_state.gain = gain ;
cam_state.exposure = exp ;
cam_ctrl.setCameraState(cam_state, 102) ;
return ;

} // end if( Math.abs(searched_metric -target_metric) > search_threshold )

}	// run1

} // end class AGCPanel

} // end class PIXCIDXXSV1310Adjust2
