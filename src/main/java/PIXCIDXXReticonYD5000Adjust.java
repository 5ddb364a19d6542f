/*
 * Runs the capture adjustment panel for one line-scan camera unit, covering exposure mode,
 * horizontal trigger, vertical drive, line rate and lines per image. Values move between the
 * widgets (held in adjstate), the camera state owned by a ReticonYD5000Control panel, and the
 * frame grabber's Kpxvidstate format, whose PRINC, exsync and prin fields encode timing.
 * widgetsToCameraAndFormat encodes adjstate into the format, formatToCameraAndWidgets decodes the
 * format back into adjstate, and cameraToFormatAndWidgets re-encodes after a camera mode change.
 * Per-unit state lives in the shared keeper arrays; the panel works on clones and stores them back
 * in dispose. An inner WhiteBalance2Panel adds colour presets and a white calibration that steps
 * camera gains against snapped images.
 */
import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.Vector;

class PIXCIDXXReticonYD5000Adjust
extends	XCAPCaptureAdjustPanel
implements MuiInputee
{
/**
 * Shared store indexed by getUnitID(); its camstate, adjstate, camlinkparm and wbparm entries
 * outlive this panel, which reads them in the constructor and writes them in dispose.
 */
final PIXCIDXXReticonYD5000Parms keeper	= PIXCIDXXReticonYD5000Parms.keeper;
/**
 * Also assigned to captadjparms, so the base class and this class edit the same object.
 */
PIXCIDXXReticonYD5000State adjstate	= null;
MuiListInput lst_expmode;
MuiListInput lst_triginput;
MuiListInput lst_vertinput;
MuiNumInput ni_linerate;
MuiNumInput ni_exposure;
MuiNumInput ni_ydim;

MuiCard card0, card;
MuiBoxN box_trig;

/**
 * Selects maxlinerate and pixperchanel in setModelAndWidgets; a value outside 1808–1811 makes that
 * method throw.
 */
int	submodel;
CameraControlRS232 pan_camctrl;

public
PIXCIDXXReticonYD5000Adjust(
MuiFrame mf, Kpxlib pxl,
VideoImageObj vo, ImageVorkerVideo iv,
int opts, int submodel, String tit
)
{
super(mf,pxl,vo,iv,true,opts);

this.submodel	= submodel;
// Bit 0 of opts discards any saved camera and adjust state; otherwise the saved adjust state is
// cloned below so edits stay private until dispose.
if	(  ((opts & 1) != 0 || keeper.camstate[getUnitID()] == null) ) {
	keeper.camstate[getUnitID()] =
		new ReticonYD5000State();
}
if	(  ((opts & 1) != 0
	|| keeper.adjstate[getUnitID()] == null)  )
	adjstate = new PIXCIDXXReticonYD5000State();
else	{
	adjstate =
		(PIXCIDXXReticonYD5000State)keeper.adjstate[getUnitID()].clone();
	}
captadjparms	= adjstate;
// Bit 2 of opts, or no saved entry, creates fresh serial parameters; otherwise the saved ones are
// marked open when there is a video object and the saved camera state is not OFFLINE.
if	(  ((opts & 4) != 0
	|| keeper.camlinkparm[getUnitID()] == null) ) {
	keeper.camlinkparm[getUnitID()] = new KxclibCamLinkSerialControlParms
			(vo != null);
	} else {
	if	(  vo != null
		&& keeper.camstate[getUnitID()].ctrlmode
		!= CameraState.OFFLINE )
		keeper.camlinkparm[getUnitID()].open = 1;
	}

// The control panel gets a clone; dispose copies the control's state back into keeper.
camstate	= (ReticonYD5000State)keeper.camstate[getUnitID()].clone();

// With no video object, the null serial parameters and control from the base class are passed; bit
// 0x40 of opts passes NOSHOWANDTELL.
camctrl = pan_camctrl = new ReticonYD5000Control
	(this,(ReticonYD5000State)camstate,
	(vo == null)
	?	nullPxlibCameraLinkSerialControlParms()
	:	keeper.camlinkparm[getUnitID()],
	tit,"",
	(vo == null)
	?	nullPxlibCameraLinkSerialControl()
	:	new KxclibCamLinkSerialControl(pxl,getUnitID()),
	  ((opts & 0x40) != 0)
	?	CameraControlPanel.NOSHOWANDTELL
	:	0
	);

//	Widget creation.

MoiFrases frases = new MoiFrases(getClass());

// Bound to camstate.expmode rather than adjstate; the other methods test expmode against these
// item values, 77 for "Master" and 83 for "Slave".
lst_expmode = new	MuiListInput(this,new RefIntVar
	(((ReticonYD5000State)camstate).expmode),frases,
	"Camera Exp. Mode",MuiStyle.intWidth,true,
	32);
lst_expmode.addItem(frases,"Master",77);
lst_expmode.addItem(frases,"Slave ",83);
lst_expmode.fixVar();
lst_expmode.setTip(frases,
	"Camera's operating mode; " +
	"a duplicate of the Exposure Mode control " +
	"for convenience. " +
	"See the PerkinElmer (Reticon) camera's manual " +
	"for more information.");

// Item values 110, 43 and 45 are the triginput codes that widgetsToCameraAndFormat maps onto PRINC
// bits 0 and 4.
lst_triginput = new	MuiListInput(this,new RefIntVar
	(adjstate.triginput),frases,
	"H Trigger Input",MuiStyle.intWidth,true,
	32);
lst_triginput.addItem(frases,"None",110);
lst_triginput.addItem(frases,"Rising Edge",43);
lst_triginput.addItem(frases,"Falling Edge",45);
lst_triginput.fixVar();
lst_triginput.setTip(frases,
	"In camera modes where initiation of each line exposure is controlled " +
	"externally (to the camera), how each single exposure is to be " +
	"initiated: periodically by the frame grabber, by the rising edge of " +
	"an H Valid signal, or the falling edge of an H Valid signal.");

// Item values 109 and 115 map to PRINC bit 15 set and clear respectively.
lst_vertinput = new	MuiListInput(this,new RefIntVar
	(adjstate.vertinput),frases,
	"V Drive",MuiStyle.intWidth,true,
	32);
lst_vertinput.addItem(frases,"Mastered",109);
lst_vertinput.addItem(frases,"Slaved",115);
lst_vertinput.fixVar();
lst_vertinput.setTip(frases,
	"Whether each group of lines is captured as an image: periodically, or only when the Frame Valid signal is asserted.");

// This 3e-3 to 30000 range is replaced by setMuiConstraints with 100 to maxlinerate for the
// submodel.
ni_linerate = new	MuiNumInput(this,frases,
	"Controlled Line Rate",null,
	new RefDblVar(adjstate.linerate),
	new MoiConstraintDblFreq(3.0e-3,30000.0),
	new MoiStrDblFreq(102,3,
	MuiStyle.intWidth,
	786438,
	262144,
	262144),new MoiIncDecDbl(10.0),
	MuiStyle.intWidth,-1069481952);
ni_linerate.setTip(frases,
	"In camera modes where the initiation of each exposure " +
	"is controlled externally (to the camera) and where the frame grabber " +
	"is generating periodic exposure pulses, " +
	"the period, or rate, of the exposure pulses.");

// Upper bound is 4·128·65536/62.5 = 536870.912; setMuiDisable keeps this input disabled, so its
// value changes only through formatToCameraAndWidgets and the line-rate limit.
ni_exposure = new	MuiNumInput(this,frases,
	"Controlled Exposure",null,
	new RefDblVar(adjstate.exposure),
	new MoiConstraintDblTime(64e-3,
	4 * Math.pow(2,7) * Math.pow(2,16) / 62.5),
	new MoiStrDblTime(102,3,
	MuiStyle.intWidth,
	15,
	1,
	1),new MoiIncDecDbl(1.0),
	MuiStyle.intWidth,-1069481952);
ni_exposure.setTip(frases,
	"In camera modes where the duration of each exposure " +
	"is controlled externally (to the camera) and by the frame grabber, " +
	"the duration of the exposure pulses.");

ni_ydim	= new MuiNumInput(this,frases,
	"Lines per Image",null,
	new RefIntVar(adjstate.ydim),
	new MoiConstraintLong(1L,Integer.MAX_VALUE),
	new MoiStrLong(10),new MoiIncDecLong(1L),
	MuiStyle.intWidth,4259872);
ni_ydim.setTip(frases,"The number of consecutive camera lines " +
	"that are collected and thus the height of the image.");

// getMuiInput(null) loads the initial widget values into adjstate before setMuiDisable decides
// which inputs are active.
initModelAndWidgets();
getMuiInput(null);
setMuiDisable(camstate);

box_trig = new MuiBoxN(frases,"Timing & Trigger",
		new GridBagLayout(),
		3407872);
AwtX.gridBagAdd(box_trig,0,-1,1,1,GridBagConstraints.EAST,
	lst_expmode);
AwtX.gridBagAdd(box_trig,0,-1,1,1,GridBagConstraints.EAST,
	ni_linerate);
AwtX.gridBagAdd(box_trig,0,-1,1,1,GridBagConstraints.EAST,
	lst_triginput);
AwtX.gridBagAdd(box_trig,0,-1,1,1,GridBagConstraints.EAST,
	lst_vertinput);

MuiBoxN box_res	= new	MuiBoxN(frases,"Resolution",
		new GridBagLayout(),
		3407872);
AwtX.gridBagAdd(box_res,0,-1,1,1,GridBagConstraints.EAST,
	ni_ydim);

// setMuiDisable selects tabs by the names "Capt" and "Trig", so renaming these cards requires
// changing it too.
card0 = new	MuiCard(393216);
card0.addCard(frases,"Buf","Capt Buf",box_bufs);
card0.addCard(frases,"Trig","Capt Trig",box_trig);
card0.addCard(frases,"Res","Capt Res",box_res);
card = new MuiCard(1310720);
card.addCard(frases,"Capt",new MuiBox1(frases,"Capture",
	new MuiBorderPanel(null,null,card0,null,box_live)));
card.addCard(frases,"Preset",pan_saved);
// Starts from the unit's saved white-balance parameters; dispose stores a copy back.
pan_whitebalance2 = new WhiteBalance2Panel(pan_camctrl,
	pxl,vo,iv,keeper.wbparm[getUnitID()],1);
card.addCard(frases,"Color", new MuiBox1(frases,
	"Color & White Balance",pan_whitebalance2));

swingSetLayout(new BorderLayout());
swingAdd("East",new MuiBox1(tit,pan_camctrl));
swingAdd("Center",new MuiBox1
	((vo == null)?pxl.getBoardName():pxl.modelName(pxl.getConfModel(vo.getUnitID()),true),
		card));

pack();
setDefaultLocation();
setVisible(true);
// With bit 0x40 set the base hooks are not installed here; the overriding setHooks then runs
// showAndTell before installing them.
if (( opts & 0x40 ) == 0 )
	super.setHooks();
}

protected void	setHooks()
{
int	opts	= _options;
if (( opts & 0x40 ) != 0 )
	if (( pan_camctrl instanceof ReticonYD5000Control ))
		((ReticonYD5000Control)pan_camctrl).showAndTell();
super.setHooks();
}

/**
 * Stores camera state, serial parameters, a clone of adjstate and white-balance parameters into
 * keeper before the control and the base panel are disposed; the order matters because the control
 * is queried before it is disposed.
 */
public void	dispose()
{
int	unitid	= getUnitID();
if	(  pan_camctrl != null	)	{
	try	{
		// A camera state of another type is not stored; the ClassCastException is swallowed and
		// the previous entry kept.
		keeper.camstate[unitid]
			= (ReticonYD5000State)pan_camctrl.getCameraState();
	} catch ( ClassCastException e )	{
	}
	// Serial parameters are stored only when their class name matches the saved entry's, so the
	// cast on the next line cannot fail.
	if	( pan_camctrl.getRS232Parms().getClass().getName()
		.equals(keeper.camlinkparm[unitid].getClass().getName()) ) {
		keeper.camlinkparm[unitid]
			= (KxclibCamLinkSerialControlParms)pan_camctrl.getRS232Parms();
	}
	keeper.adjstate[unitid]
		= (PIXCIDXXReticonYD5000State)adjstate.clone();
	}
if	(  pan_camctrl  != null  )	pan_camctrl.dispose();
if	(  pan_whitebalance2 != null  )	
	keeper.wbparm[unitid] = pan_whitebalance2.getParmsCopy();
super.dispose();
}

public	static	int	getAdjustPanelType()
{
return	TYPECAMERACUSTOM;
}

protected void	snapExsyncParameters(RefString r, Object[] p)
{
snapParameters(r,p,box_trig,lst_expmode);
}

/**
 * Copies list and number widgets into adjstate; the exposure widget is not read here, and expmode
 * lives in camstate, updated through muiAction.
 */
void	getMuiInput(Object form)
{
adjstate.triginput = lst_triginput.getTheVar().get();
adjstate.vertinput = lst_vertinput.getTheVar().get();
adjstate.linerate = ((RefDbl)ni_linerate.getTheVar()).get();
adjstate.ydim = ((RefInt)ni_ydim.getTheVar()).get();
super.getMuiInput(form);
}

/**
 * Reverse of getMuiInput, pushing adjstate and camstate.expmode into the widgets before the base
 * class refreshes its own.
 */
void	setMuiInput()
{
lst_expmode.updateVar(((ReticonYD5000State)camstate).expmode);
ni_linerate.updateVar(adjstate.linerate);
lst_triginput.updateVar(adjstate.triginput);
lst_vertinput.updateVar(adjstate.vertinput);
ni_ydim.updateVar(adjstate.ydim);
super.setMuiInput();
}

/**
 * Line rate is enabled only when the serial channel is open or offline, the trigger is "None" and
 * the mode is "Slave"; the trigger list needs only the open channel and "Slave".
 */
void	setMuiDisable(	CameraState	cam, Kpxvidstate vstate)
{
ReticonYD5000State x_cam	= (ReticonYD5000State)cam;
// These hold each input's state before this call, so the test below can tell which inputs just
// became active.
boolean	not_rate = ni_linerate.getActive();
boolean	not_exp = ni_exposure.getActive();
boolean	not_trig = lst_triginput.getActive();
boolean	active = pan_camctrl.isChannelOpenOrOffline();
ni_linerate.setActive(
	active
	&&	adjstate.triginput == 110
	&&	x_cam.expmode == 83
	,0);
//	The exposure input is never enabled.
ni_exposure.setActive(false,0);
lst_triginput.setActive(
	active
	&&	x_cam.expmode == 83
	,0);
// When any input changes from inactive to active, the Capture and Trig tabs are brought forward;
// an unknown card name is ignored.
if	(  (	!not_rate && ni_linerate.getActive())
	|| (	!not_exp && ni_exposure.getActive())
	|| (	!not_trig && lst_triginput.getActive())
	)
	try	{
		if (  card != null && card0 != null )	{
			card.setCard("Capt");
			card0.setCard("Trig");
			}
	} catch ( IllegalArgumentException e )	{}
super.setMuiDisable(cam,vstate);
}

/**
 * For example, submodel 1809 gives maxlinerate 10810 and pixperchanel 6144; any other value throws
 * IllegalArgumentException.
 */
private void	setModelAndWidgets()
{
ReticonYD5000State x_cam = (ReticonYD5000State)camstate;

switch	(submodel)	{
case	1808:
	adjstate.maxlinerate = 21500;
	adjstate.pixperchanel = 3072;
	break;
case	1809:
	adjstate.maxlinerate = 10810;
	adjstate.pixperchanel = 6144;
	break;
case	1810:
	adjstate.maxlinerate = 5000;
	adjstate.pixperchanel = 12288;
	break;
case	1811:
	adjstate.maxlinerate = 4882;	
	adjstate.pixperchanel = 18432;
	break;
default:
	throw	new IllegalArgumentException();
}
}

/**
 * Clamps the stored rate to the submodel's range: with 1808, a rate of 30000 becomes 21500 and a
 * rate of 50 becomes 100.
 */
void	setMuiConstraints(CameraState camstate, Kpxvidstate vstate)
{
setModelAndWidgets();
ni_linerate.setConstraintsAndFix(
	new MoiConstraintDblFreq(100.0,adjstate.maxlinerate));
adjstate.linerate = Math.min(adjstate.maxlinerate,
	Math.max(100,adjstate.linerate));
super.setMuiConstraints(camstate,vstate);
}

private void	initModelAndWidgets()
{
int	submodel	= this.submodel;
}

/**
 * Decodes the format into adjstate; for example, with a 1e-7 s sync period, exsync 1000, prin 9000
 * and prescaler 0 give exposure 100 µs and line rate 1/(1e-4+9e-4) = 1000 Hz.
 */
void	formatToCameraAndWidgets(CameraState cam, Kpxvidstate vstate)
{
ReticonYD5000State x_cam = (ReticonYD5000State)cam;

double	sync = 4.0 / adjstate.camclock;
// Masking with 0xFFFF undoes the sign extension of counts stored as short by ratecalc, so 65535
// reads back as 65535, not -1.
int	exsync	= vstate.xcdxxformat.exsync & 0xFFFF;
int	prin	= vstate.xcdxxformat.prin & 0xFFFF;
// PRINC bits 7–9 hold the power-of-two prescaler that ratecalc applies to both counts.
int	PRINC	= ( vstate.xcdxxformat.PRINC & 0x380 ) >> 7;

double	exposure	= exsync * sync * Math.pow(2,PRINC);
double	blanking	= prin * sync * Math.pow(2,PRINC);
adjstate.exposure = exposure * 1e6;
adjstate.linerate	= 1.0 / (exposure + blanking);
// In "Master" mode the trigger is reset to "None", but the PRINC decode below still overrides
// triginput.
if	(  x_cam.expmode	== 77	)
	adjstate.triginput = 110;

framemode(vstate);

// Bit 15 set means "Mastered" (109), clear means "Slaved" (115), matching
// widgetsToCameraAndFormat.
switch	( vstate.xcdxxformat.PRINC & 0x8000 )	{
case	0:
	adjstate.vertinput = 115;
	break;
case	0x8000:
	adjstate.vertinput = 109;
	break;
}
// Bit 0 clear means "None" whatever bit 4 holds; with bit 0 set, bit 4 selects falling (45) over
// rising (43) edge.
switch	( vstate.xcdxxformat.PRINC & (1 << 0 | 1 << 4) )	{
case	0:
case	(1 << 4):
	adjstate.triginput = 110;
	break;
case	(1 << 0):
	adjstate.triginput = 43;
	break;
case	(1 << 0 | 1 << 4):
	adjstate.triginput = 45;
	break;
}

adjstate.ydim = vstate.vidres.y.datsamples;
adjstate.lineshift = vstate.vidimage.sc.arg[1];

super.formatToCameraAndWidgets(cam,vstate);

}

/**
 * In "Slave" mode sets PRINC bit 1 and recomputes counts and frame rate from adjstate; in "Master"
 * mode forces trigger "None" and clears bits 0 and 1.
 */
void	cameraToFormatAndWidgets(	CameraState	cam, Kpxvidstate vstate)
{
ReticonYD5000State x_cam = (ReticonYD5000State)cam;

if	(  x_cam.expmode == 83	)	{
	vstate.xcdxxformat.PRINC |= (1 << 1);
	ratecalc(cam,vstate);
	framemode(vstate);
} else	{
	adjstate.triginput = 110;
	vstate.xcdxxformat.PRINC &= ~(1 << 0);
	vstate.xcdxxformat.PRINC &= ~(1 << 1);
}
super.cameraToFormatAndWidgets(cam,vstate);
}

/**
 * Rebuilds PRINC from zero each call, so only the fixed bits set here plus the trigger and drive
 * bits chosen below remain; every bit of the previous value is discarded.
 */
void	widgetsToCameraAndFormat(	CameraState	cam, Kpxvidstate vstate, Object form)
{
ReticonYD5000State x_cam = (ReticonYD5000State)cam;

vstate.xcdxxformat.PRINC = 0;
vstate.xcdxxformat.EXSYNC = 0;
vstate.xcdxxformat.PRINC |= (1 << 1);
vstate.xcdxxformat.PRINC |= (1 << 2);
vstate.xcdxxformat.PRINC |= (1 << 3);
vstate.xcdxxformat.PRINC |= (1 << 6);
vstate.xcdxxformat.PRINC |= (1 << 12);
vstate.xcdxxformat.PRINC |= (1 << 15);

/*
	The exposure was changed:
	push the line rate up to its constrained maximum.
*/
if	(  form == ni_exposure )	{
	adjstate.linerate = 9.99e101;
	ni_linerate.updateVar();
	}

/*
	The line rate was changed:
	limit the exposure to the line period.
*/
if	(  form == ni_linerate )	{
	// For example, a line rate of 2000 Hz gives a 500 µs period, so an exposure of 800 µs is cut
	// to 500 µs.
	double	exposure = 1e6 / adjstate.linerate;
	adjstate.exposure = Math.min(exposure,adjstate.exposure);
	}

// Counts are computed only in "Slave" mode; in "Master" mode the trigger is forced to "None" and
// exsync/prin keep whatever values they had.
if	(  x_cam.expmode	== 83 )	{
	ratecalc(cam,vstate);
} else	{
	adjstate.triginput = 110;
	}

// Runs after ratecalc so the frame rate uses the line rate just set.
framemode(vstate);
switch	( adjstate.triginput )	{
case	43:
	vstate.xcdxxformat.PRINC |= (1 << 0);
	vstate.xcdxxformat.PRINC &= ~(1 << 4);
	break;
case	45:
	vstate.xcdxxformat.PRINC |= (1 << 0);
	vstate.xcdxxformat.PRINC |= (1 << 4);
	break;
case	110:
	vstate.xcdxxformat.PRINC &= ~(1 << 0);
	break;
}
switch	( adjstate.vertinput )	{
case	109:
	vstate.xcdxxformat.PRINC |= (1 << 15);
	break;
case	115:
	vstate.xcdxxformat.PRINC &= ~(1 << 15);
	break;
}

// Data and video line counts are kept equal to the lines per image.
vstate.vidres.y.datsamples = adjstate.ydim;
vstate.vidres.y.vidsamples = adjstate.ydim;

vstate.vidimage.sc.arg[1] = adjstate.lineshift;

super.widgetsToCameraAndFormat(cam,vstate,form);
}

/**
 * Converts exposure (µs) and line rate to exsync and prin counts of 4/camclock each; with a 1e-7 s
 * count, 100 µs at 1000 Hz gives exsync 1000 and prin 9000 at prescaler 0, while 100 µs at 1 Hz
 * needs prin 9999000, which after seven halvings is 78117 and is capped to 65535.
 */
private void ratecalc(CameraState cam, Kpxvidstate vstate)
{
ReticonYD5000State x_cam = (ReticonYD5000State)cam;

vstate.xcdxxformat.prin	= 0;
vstate.xcdxxformat.exsync= 0;

double	__baseClock	= 4.0 / adjstate.camclock;
double	__exposure	= adjstate.exposure / 1e6;
double	__blanking	= Math.max(0,1.0 / adjstate.linerate - __exposure);
double	__exsync	= __exposure / __baseClock;
double	__prin		= __blanking   / __baseClock;
int	__PRINC		= 0;

/*	Keep at least 15 counts of blanking, taken from the exposure.	*/
/*	Then halve both counts until they fit in 16 bits.	*/
if	(  __prin < (15 * Math.pow(2,0)) )	{
	__exsync -= ((15*Math.pow(2,0)) - __prin);
	__prin	= (15 * Math.pow(2,0));
	}
while	( __PRINC <    7
	&& (	(int)__exsync > 65535
	||	(int)__prin > 65535 )
	)	{
	__PRINC++;
	__exsync	/= 2;
	__prin	/= 2;
	}
// If the counts still don't fit after seven halvings, the prescaler is capped at 7 and both counts
// are capped at 65535.
if	(  __PRINC >= 7	)	{
	__PRINC		= 7;
	__exsync	= Math.min(__exsync,65535);
	__prin		= Math.min(__prin,65535);
	}
// With an edge trigger selected, the blanking count is set to 1 regardless of line rate.
if	( adjstate.triginput	!=  110)
	__prin	= 1;

// A floor of 1 also covers an exsync driven to zero or below by the blanking adjustment above.
__exsync	= Math.max(1,__exsync);
__prin		= Math.max(1,__prin);

// Bits 7-9 are cleared before the prescaler is ORed in, since cameraToFormatAndWidgets calls this
// on a format that can already hold one.
vstate.xcdxxformat.PRINC &= ~0x380;
vstate.xcdxxformat.PRINC |= (__PRINC << 7);
// Values up to 65535 become negative shorts; formatToCameraAndWidgets reads them back with &
// 0xFFFF.
vstate.xcdxxformat.exsync	= (short)IntX.round(__exsync);
vstate.xcdxxformat.prin	= (short)IntX.round(__prin);
}

/**
 * Frame rate is lines per second over image height plus the vertical offset: 1000 Hz with ydim 480
 * and voffset 20 gives 2 fps; in "Master" mode maxlinerate is used, so submodel 1808 gives
 * 21500/500 = 43 fps.
 */
private void	framemode(Kpxvidstate vstate)
{
ReticonYD5000State x_cam = (ReticonYD5000State)camstate;

int	iyoff	= vstate.vidformat.is.voffset;
double	fps	= adjstate.linerate / (adjstate.ydim + iyoff);

if (  x_cam.expmode == 77	)	{
	fps	= adjstate.maxlinerate / (adjstate.ydim + iyoff);
}

vstate.vidformat.is.framerate = IntX.doubleToRatio(fps,1073741824,0);
vstate.vidformat.is.fieldperiodicity = 1;
if ((vstate.xcdxxformat.PRINC & (1 << 0)) != 0)	{
	vstate.vidformat.is.fieldperiodicity = 1;
	}
}

/**
 * Keeps the first ldx bytes of the control data, the reset, transmit-EOT, receive-EOT and init
 * sections, and appends the control's upload stream after them, recording its length in
 * cntlcntadj.
 */
protected void	exportCameraToFormat(CameraState cam, Kpxvidstate vstate)
{
if	(  pan_camctrl != null )	{
	try	{
		int	ldx	= vstate.camcntl.cntlcntreset
			+ vstate.camcntl.cntlcntxmteot
			+ vstate.camcntl.cntlcntrcveot
			+ vstate.camcntl.cntlcntinit
			;
		byte[]	stream	= pan_camctrl.getUploadDataStream();
		byte[]	data	= new byte[ldx+stream.length];
		System.arraycopy(vstate.camcntl.cntldata8,0,data,0,ldx);

		System.arraycopy(stream,0,data,ldx,stream.length);
		vstate.camcntl.cntldata8	= data;
		vstate.camcntl.cntlcntadj	= stream.length;
		// Timeout and retry count only grow, to at least what the control needs, with one retry
		// added to the control's figure.
		vstate.camcntl.cntlrcvtout	= Math.max
				(vstate.camcntl.cntlrcvtout
				,pan_camctrl.getUploadDataTimeout());
		vstate.camcntl.cntlretries	= Math.max
			(vstate.camcntl.cntlretries
			,pan_camctrl.getUploadDataRetries()+1);
		vstate.camcntl.cntlthrottle = 
			pan_camctrl.getUploadDataThrottle();
		SerialControlParms par = pan_camctrl.getRS232Parms();
		if	(  par != null  )	{
			vstate.camcntl.cntlparms[0]	= par.baud * 10;
		}
		} catch (SerialControlException z)	{
		ErrLog.post(this,z);
	}
	}
}

/**
 * Inverse of exportCameraToFormat: in control mode 4 with a nonzero adjust count, the bytes after
 * the same four sections are handed back to the control, so both methods must agree on section
 * order.
 */
void	downloadFormatToCamera(CameraState cam, Kpxcamcntl camcntl)
{
if	(  camcntl.cntlmode == 4 
	&& camcntl.cntlcntadj != 0 )	{
	try	{
		byte[]  upd = new byte[camcntl.cntlcntadj];
		System.arraycopy
			(camcntl.cntldata8
			,camcntl.cntlcntreset
				+ camcntl.cntlcntxmteot
				+ camcntl.cntlcntrcveot
				+ camcntl.cntlcntinit
			,upd,0,upd.length);
		pan_camctrl.setUploadDataStream(upd);
	} catch ( SerialControlException z ) {
		ErrLog.post(this,z);
		}
	}
}

/**
 * The expmode list here mirrors the control panel's own list, so its value is copied there and the
 * control's handler runs as if that list had changed; other inputs refresh adjstate before the
 * base handler.
 */
public	void	muiAction(Object form0, Object data0, Object data1)
{
if	(  form0 == lst_expmode )	{
	((ReticonYD5000Control)pan_camctrl).lst_expmode.updateVar(lst_expmode.getTheVar().get());
	pan_camctrl.muiAction(((ReticonYD5000Control)pan_camctrl).lst_expmode,null,null);
	} else {
	if	(  form0 instanceof MuiInput  )	{
		getMuiInput(form0);
		}
	super.muiAction1(form0,data0);
	}
}


/**
 * Inner class so its methods can reach the enclosing panel's control and exportCameraToFormat.
 */
class WhiteBalance2Panel
extends PIXCIDXXWhiteBalance3Panel
{

public
WhiteBalance2Panel(
CameraControlPanel pan_camctrl,
Kpxlib pxl, VideoImageObj vo, ImageVorkerVideo iv,
PIXCIDXXWhiteBalanceParms parms, int opts
)
{
super(pan_camctrl,pxl,vo,iv,parms,opts|0x10|8|0);
}

/**
 * The lists returned here must match the counts returned by _nsqmodes and _nctmodes: one and two
 * entries.
 */
protected String[]	_sqmodes()
{
return	new String[]
	{ "N/A" };
}

protected int	_nsqmodes()
{
return	1;
}

protected String[]	_ctmodes()
{
return	new String[]
	{ "Uncorrected"
	, "6000\u00b0K"
	};
}

protected int	_nctmodes()
{
return	2;
}

protected String	nameOfStdFilter()
{
return null;
}

/**
 * Builds a preset camera state for a mode index; only combined mode values 2 and 3 yield a state,
 * with gains 4, 4, 0, zero offsets and colour gain disabled; others return null.
 */
protected	CameraState	enumModeCamera(int index)
{
ReticonYD5000State	x_cam = new ReticonYD5000State();
int indx, sqmode, ctmode, lcmode;

indx = indexToTriplet(index);
if	(  (indx == -1)  )	return	null;

// indexToTriplet packs the three mode numbers as bytes at bits 16, 8 and 0; -1 means the index has
// no mode.
sqmode = (indexToTriplet(index) >> 16) & 0xFF;
ctmode = (indexToTriplet(index) >>  8) & 0xFF;
lcmode = (indexToTriplet(index) >>  0) & 0xFF;

switch	(sqmode*_ncqmodes()+ctmode)	{
case	2:
case	3:
	x_cam.gain[0] = 4.0;
	x_cam.gain[1] = 4.0;
	x_cam.gain[2] = 0.0;
	x_cam.offset[0] = 0.0;
	x_cam.offset[1] = 0.0;
	x_cam.offset[2] = 0.0;
	x_cam.enableColorGain = 0;
	break;
default:
	return	null;
	}
return	x_cam;
}

/**
 * A null preset with colour gain off switches colour gain on with zeroed gains and offsets;
 * otherwise the preset's gains and offsets, plus the current gang values, are applied unless they
 * already match.
 */
protected boolean	setCameraMode
(CameraState x_cam, CameraControlPanel pan_camctrl, boolean bhasx
)
{
ReticonYD5000State	cam, form;

if	(  pan_camctrl == null	)	return false;
if	(  !( pan_camctrl instanceof ReticonYD5000Control ))	return false;

ReticonYD5000Control	control	=
	(ReticonYD5000Control)pan_camctrl;

/*	Enable color gain adjustment	*/
cam = (ReticonYD5000State)control.getTheState();
if	(  x_cam == null && cam.enableColorGain == 0  )	{
	cam.enableColorGain = 1;
	cam.gain[0] = 0.0;
	cam.gain[1] = 0.0;
	cam.gain[2] = 0.0;
	cam.offset[0] = 0.0;
	cam.offset[1] = 0.0;
	cam.offset[2] = 0.0;
	camctrl.setStateConstraints
		(((ReticonYD5000Control)camctrl)
			.ni_gaingang, cam);
	camctrl.setStateConstraints
		(((ReticonYD5000Control)camctrl)
			.ni_offsetgang, cam);
	control.setCameraState(cam);
	PIXCIDXXReticonYD5000Adjust.this.exportCameraToFormat(cam);
	return	true;
	}

if (  x_cam instanceof ReticonYD5000State )	{
	form = (ReticonYD5000State)x_cam;
	// A preset stores gains without the gang, so the current gang is subtracted before comparing;
	// an exact match returns true without touching the camera.
	if	(  cam.gain[0] - cam.gaingang == form.gain[0]
		&& cam.gain[1] - cam.gaingang == form.gain[1]
		&& cam.gain[2] - cam.gaingang == form.gain[2]
		&& cam.offset[0] - cam.offsetgang == form.offset[0]
		&& cam.offset[1] - cam.offsetgang == form.offset[1]
		&& cam.offset[2] - cam.offsetgang == form.offset[2]
		&& cam.enableColorGain == form.enableColorGain)
		return true;
	cam.gain[0] = form.gain[0] + cam.gaingang;
	cam.gain[1] = form.gain[1] + cam.gaingang;
	cam.gain[2] = form.gain[2] + cam.gaingang;
	cam.offset[0] = form.offset[0] + cam.offsetgang;
	cam.offset[1] = form.offset[1] + cam.offsetgang;
	cam.offset[2] = form.offset[2] + cam.offsetgang;
	cam.enableColorGain = form.enableColorGain;
	camctrl.setStateConstraints(
		((ReticonYD5000Control)camctrl).ni_gaingang, cam);
	camctrl.setStateConstraints(
		((ReticonYD5000Control)camctrl).ni_offsetgang, cam);
	control.setCameraState(cam);
	PIXCIDXXReticonYD5000Adjust.this.exportCameraToFormat(cam);
	return	true;
}
return	false;
}

/**
 * Two states match when every gain and offset, each taken relative to the gang computed for its
 * own state, differs by less than 0.05; two nulls match, one null does not, and a non-matching
 * state type gives false.
 */
protected boolean	compareCameraMode(CameraControlPanel pan_camctrl,
CameraState x_cam1, CameraState x_cam2)
{
ReticonYD5000Control	camctrl;
ReticonYD5000State cam1, cam2;
double gaingang1, gaingang2, offsetgang1, offsetgang2;


if	(  pan_camctrl == null  )	return	false;
if	(  !( pan_camctrl instanceof ReticonYD5000Control ))	return	false;

camctrl	= (ReticonYD5000Control)pan_camctrl;
if	(  x_cam1 == null && x_cam2 == null  )	return	true;
if	(  x_cam1 == null || x_cam2 == null  )	return	false;

try	{
	cam1 = (ReticonYD5000State)x_cam1;
	cam2 = (ReticonYD5000State)x_cam2;
	gaingang1 = DoubleX.setGangValuesAsMin
		(0.0,cam1.gain,0.0,0.0,false);
	gaingang2 = DoubleX.setGangValuesAsMin
		(0.0,cam2.gain,0.0,0.0,false);
	offsetgang1 = DoubleX.setGangValuesAsMin
		(0.0,cam1.offset,0.0,0.0,false);
	offsetgang2 = DoubleX.setGangValuesAsMin
		(0.0,cam2.offset,0.0,0.0,false);
	if (  Math.abs(cam1.gain[0] - gaingang1
		- (cam2.gain[0] - gaingang2)) < 0.05
		&& Math.abs(cam1.gain[1] - gaingang1
		- (cam2.gain[1] - gaingang2)) < 0.05
		&& Math.abs(cam1.gain[2] - gaingang1
		- (cam2.gain[2] - gaingang2)) < 0.05
		&& Math.abs(cam1.offset[0] - offsetgang1
		- (cam2.offset[0] - offsetgang2)) < 0.05
		&& Math.abs(cam1.offset[1] - offsetgang1
		- (cam2.offset[1] - offsetgang2)) < 0.05
		&& Math.abs(cam1.offset[2] - offsetgang1
		- (cam2.offset[2] - offsetgang2)) < 0.05)
		return true;
	} catch ( ClassCastException e )	{}
return	false;
}

/**
 * Fills white-balance parameters for a mode index, returning false only when the index has no
 * mode.
 */
protected boolean	enumModeParms(int index, PIXCIDXXWhiteBalanceParms.WBC wbc)
{
int indx, sqmode, ctmode, lcmode;

indx = indexToTriplet(index);
if	(  (indx == -1)  )	return	false;

sqmode = (indexToTriplet(index) >> 16) & 0xFF;
ctmode = (indexToTriplet(index) >>  8) & 0xFF;
lcmode = (indexToTriplet(index) >>  0) & 0xFF;

wbc.vidimage	= new Kpxvidimage();
wbc.vidimage.cs.mode = 0;
switch	(sqmode*_ncqmodes()+ctmode)	{
// Case 3 falls through into case 2; the two differ only in cs.mode.
case	3:
	wbc.vidimage.cs.mode = 3;
case	2:
	wbc.vidimage.cs.order = 1;
	wbc.vidimage.wb.mode = 3;
	wbc.vidimage.wb.brightreference[0][0] = 3434;
	wbc.vidimage.wb.brightreference[0][1] = 4319;
	wbc.vidimage.wb.brightreference[0][2] = 4401;
	wbc.vidimage.wb.brighttarget[0][0] = 4096;
	wbc.vidimage.wb.brighttarget[0][1] = 4064;
	wbc.vidimage.wb.brighttarget[0][2] = 4000;
	wbc.vidimage.wb.darkreference[0][0] = 0;
	wbc.vidimage.wb.gamma[0][0] = 1000;
	wbc.ccintorgb[1][1] =  0.7655900716781616;
	wbc.ccintorgb[1][2] =  0.26967236399650574;
	wbc.ccintorgb[1][3] = -0.054338280111551285;
	wbc.ccintorgb[1][4] =  0.0;
                          
	wbc.ccintorgb[2][1] = -0.05812981352210045;
	wbc.ccintorgb[2][2] =  1.0961908102035522;
	wbc.ccintorgb[2][3] = -0.03274564817547798;
	wbc.ccintorgb[2][4] =  0.0;
                          
	wbc.ccintorgb[3][1] =  0.0175571721047163;
	wbc.ccintorgb[3][2] = -0.16684848070144653;
	wbc.ccintorgb[3][3] =  1.1719542741775513;
	wbc.ccintorgb[3][4] =  0.0;

	wbc.saturation = 100 ;
	break;
default:
	wbc.vidimage.cs.mode = 0;
	wbc.vidimage.cs.order = 1;
	wbc.vidimage.wb.mode = 0;
	wbc.vidimage.wb.gamma[0][0] = 1000;
	wbc.saturation = 100 ;
	break;
	}
// Case 2 leaves cs.mode at 0, so its ccintorgb entries are replaced by the identity; only case 3
// reaches LinearAlgebra.copy.
if	(  wbc.vidimage.cs.mode == 0
	|| wbc.saturation != 100 
)	{
	setIdentity(wbc.ccintorgb);
	} else	{
	LinearAlgebra.copy(wbc.ccintorgb,wbc.csintorgb);
	}
// Copies row 0's gamma, dark reference, bright targets and bright references into rows 0 and 1, so
// both share the values set above.
for	(  int chan=0; chan<2; chan++	)	{
	wbc.vidimage.wb.gamma[chan][0] =
		wbc.vidimage.wb.gamma[chan][1] =
		wbc.vidimage.wb.gamma[chan][2] =
			wbc.vidimage.wb.gamma[0][0];
	wbc.vidimage.wb.darkreference[chan][0] =
		wbc.vidimage.wb.darkreference[chan][1] =
		wbc.vidimage.wb.darkreference[chan][2] =
			wbc.vidimage.wb.darkreference[0][0];
	wbc.vidimage.wb.brighttarget[chan][0] =
		wbc.vidimage.wb.brighttarget[0][0];
	wbc.vidimage.wb.brighttarget[chan][1] =
		wbc.vidimage.wb.brighttarget[0][1];
	wbc.vidimage.wb.brighttarget[chan][2] =
		wbc.vidimage.wb.brighttarget[0][2];
	wbc.vidimage.wb.brightreference[chan][0] =
		wbc.vidimage.wb.brightreference[0][0];
	wbc.vidimage.wb.brightreference[chan][1] =
		wbc.vidimage.wb.brightreference[0][1];
	wbc.vidimage.wb.brightreference[chan][2] =
		wbc.vidimage.wb.brightreference[0][2];
	}
return	true;
}

/**
 * Balances colour by adjusting camera gains: starting from zero gains, each dimmer channel is
 * raised step by step towards the brightest, then all 124 combinations of ±2 gain steps around
 * that result are tried and the gains with the lowest getSqrDiff kept.
 */
protected void	cameraWhiteCalibrate(
VideoImageObj vo, Jpxabort abork, Jpxywindow rect,
CameraControlPanel pan_camctrl, int lccmode
)
{
double[] contr;
double maxcontr, diffval, diffval_low;
int kchan, maxchan;
ReticonYD5000State cam, cam_min, cam_max, cam_atom;
int iter = 0;
Vector	gangs;

if	(  !( pan_camctrl instanceof ReticonYD5000Control )) return;
// Calibration needs a usable serial channel; otherwise an error naming the channel is posted.
if	(  !PIXCIDXXReticonYD5000Adjust.this.pan_camctrl.isChannelOpenOrOffline()  )	{
	ErrLog.postError(this,Frase.format(
		mesgCameraWhite232,
		new Frase(PIXCIDXXReticonYD5000Adjust.this.pan_camctrl.getRS232Parms().guiLabel())));
	return;
	}

ReticonYD5000Control camctrl = (ReticonYD5000Control)pan_camctrl;
cam = camctrl.getState();
Jpximage image = null;
Object stat = null;
try	{
	stat = vo.startAccess();
	if ( abork != null )
		abork.abortfunc(0,0);

	Jpximagedata img = vo.getImageData();

	// Snaps use a copy of the current video state with colour space and white balance turned off,
	// defined as a separate state so the live one is not changed.
	Kpxvidstate st = new Kpxvidstate();
	pxlib.getState(0,31232
		+ vo.getDefineState(),st);
	st.vidimage.cs.mode	= 0;
	st.vidimage.wb.mode	= 0;
	pxlib.defineState(0,31232
		+ vo.getDefineState() + 16
		,st);
	image = new Jpximage(14);
	pxlib.initPximage(vo.getUnitBit()
		,image,67
		,0,31232
		+ vo.getDefineState() + 16,imagevorker.getCurrentBuffer()+1,0);

	// Colour averages need an area of at least 2×2 pixels.
	if	(  image.wind.xdim() < 2 || image.wind.ydim() < 2	)	{
		ErrLog.postErrorECS(0,this,mesgWhiteAOISmall);
		return;
		}
	// Minimum, maximum and one-step gain states bound every adjustment below.
	cam_min	= camctrl.getMinState(cam);
	cam_max	= camctrl.getMaxState(cam);
	cam_atom	= camctrl.getAtomState(cam);
	
	// start from zero color gains
	cam.gain[2] = cam.gain[1] = cam.gain[0] = 0.0;
	cam.gaingang = 0.0;
	camctrl.setState(cam);
	if	(  !snap(abork,imagevorker,true,st)	)	return;
	
	contr = getColorAverages(image);
	// Each snap must pass an intensity check against the full-scale value for the image's bit
	// depth, or calibration stops.
	if ( !checkIntensity(this,contr,
			(1 << img.i_bitsused) - 1,10,90) ) return;
	for (kchan = 0, maxcontr = -1, maxchan = 0; kchan < 3; kchan++)
		if (contr[kchan] > maxcontr) {
			maxcontr = contr[kchan];
			maxchan = kchan;
			}

	// raise each other channel's gain towards the brightest channel
	for (kchan = 0; kchan < 3; kchan++)	{
		if	( abork != null )	abork.abortfunc(kchan+1,-4);
		if  (  kchan == maxchan ) continue;

		double	bestgain = cam.gain[kchan];
		diffval = contr[maxchan] - contr[kchan];
		// Each step adds one atom to this channel's gain and keeps the gain with the smallest
		// absolute difference from the brightest channel; progress is reported against channel 0's
		// max/atom step count.
		for ( 	iter = 0
			; abork == null
				|| 	abork.abortfunc(iter
						,IntX.round(cam_max.gain[0]
						/ cam_atom.gain[0])) == 0	
			; iter++ )	{

			cam.gain[kchan] += cam_atom.gain[kchan];
			cam.gaingang = 0.0;
			camctrl.setCameraState(cam);
			if	(  !snap(abork,imagevorker,true,st)	)	return;
			double[] stepcontr = getColorAverages(image);
			if ( !checkIntensity(this,stepcontr,
					(1 << img.i_bitsused) - 1,10,90) ) return;
			
			diffval_low = stepcontr[maxchan] - stepcontr[kchan];
			if ( Math.abs(diffval_low) < Math.abs(diffval) )	{
				bestgain = cam.gain[kchan];
				diffval = diffval_low;
				}

			// stop once the channel passes the brightest one or its gain is at maximum
			if ( diffval_low < 0.0
				|| cam.gain[kchan] == cam_max.gain[kchan])
				break;
			}
		cam.gain[kchan] = bestgain;
	}

	camctrl.setCameraState(cam);
	if ( abork != null )	abork.abortfunc(4,-4);

	// try neighbouring gain steps in random order
	gangs	= new	Vector();

	// Offsets from -2 to 2 per channel give 125 triples; skipping the all-zero one leaves 124, the
	// total passed to abortfunc below.
	for (int dr = -2; dr <= 2; dr++)
	for (int dg = -2; dg <= 2; dg++)
	for (int db = -2; db <= 2; db++) {
		if (  dr == 0	&& dg == 0	&& db == 0	)	continue;
		// Inserting each triple at a random position shuffles the trial order.
		gangs.insertElementAt(new int[]	{ dr, dg, db },	IntX.round(Math.random()*gangs.size()));
		}
	double[] bwdiff	= new	double[]	{ -1000000.0, -1000000.0, -1000000.0, -1000000.0 };
	double[] bwgain	= cam.gain.clone();
	double[] orgain	= cam.gain.clone();

	nextgang:
	while	(  gangs.size() > 0
		&& ( abork == null || abork.abortfunc(124 - gangs.size(),124) == 0 )	)	{
		int[] g = (int[])gangs.elementAt(0);
		gangs.removeElementAt(0);

		for (kchan = 0; kchan < 3; kchan++)	{
			new ReticonYD5000State();
			cam.gain[kchan] = orgain[kchan]
				+ cam_atom.gain[kchan] * g[kchan];

			// A triple that pushes any channel outside its min/max is skipped without a snap.
			if (  cam.gain[kchan]	< cam_min.gain[kchan]
				|| cam.gain[kchan]	> cam_max.gain[kchan]	)	continue nextgang;
			}

		camctrl.setCameraState(cam);

		if	(  !snap(abork,imagevorker,true,st)	)	return;
		contr = getColorAverages(image);
		if ( !checkIntensity(this,
			contr,(1 << img.i_bitsused) - 1,10,90)
		) return;

		if	( getSqrDiff(contr) < getSqrDiff(bwdiff)	)	{
			bwdiff = contr.clone();
			bwgain = cam.gain.clone();
			}
	}

	cam.gain[0] = bwgain[0];
	cam.gain[1] = bwgain[1];
	cam.gain[2] = bwgain[2];

	camctrl.setCameraState(cam);
	// A final snap with the best gains applied.
	snap(abork,imagevorker,false,st);
	} catch (JpxerrnoException e)	{
	ErrLog.post(this,e);
	return;
	} finally	{
	if	(  image != null  )	image.destruct();
	vo.endAccess(stat);
	PIXCIDXXReticonYD5000Adjust.this.exportCameraToFormat(cam);
	}
}
}

}
