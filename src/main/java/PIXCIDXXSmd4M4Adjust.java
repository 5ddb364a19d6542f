/*
 * Builds and runs a capture adjustment dialog for two camera models, chosen by a model code, and
 * keeps three views of one setup in step: the camera state, the frame grabber format with its
 * packed initialargs words, and the trigger widgets. The formatToCameraAndWidgets,
 * cameraToFormatAndWidgets and widgetsToCameraAndFormat overrides each start from a different
 * source, and each finishes through framemode. The last two also pass through ratecalc, which
 * packs exposure and period clock counts into initialargs; formatToCameraAndWidgets unpacks the
 * same fields. Per-unit camera, adjustment and RS232 state lives in the shared keeper, is cloned
 * on open and written back on dispose.
 */
import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

/**
 **	Capture adjustment dialog for the 4M4 and 4M15 camera models.
 **
 **	@see	XCAPCaptureAdjust2
 **/

class PIXCIDXXSmd4M4Adjust
			extends XCAPCaptureAdjust2
			implements MuiInputee
{
/**
 * Shared store of per-unit arrays, indexed by getUnitID(), that carries settings from one dialog
 * to the next for the same unit.
 */
final PIXCIDXXSmd4M4Parms keeper = PIXCIDXXSmd4M4Parms.keeper ;

/*
****************************************************************
* MUI								*
****************************************************************
*/

MuiDoxInput dox_trigmode ;
MuiNumInput ni_framerate ;
MuiNumInput ni_exposure ;
/**
 * Bound to the same adjstate.framerate field as ni_framerate, so the two inputs edit one value
 * under two labels.
 */
MuiNumInput ni_trigerate ;
MuiListInput lst_triginput ;
/**
 * Shows ni_trigerate when an edge trigger is chosen and ni_framerate otherwise; setMuiDisable
 * picks the face.
 */
MuiFlip flp_framerate ;

/**
 * Working copy of the adjustment parameters, shared with the superclass as captadjparms; it
 * reaches the keeper only in dispose.
 */
PIXCIDXXSmd4M4State adjstate = null ;

CameraControlRS232 pan_camctrl ;


MuiCard card ;
MuiCard card0 ;
MuiBoxN box_trig ;

public
PIXCIDXXSmd4M4Adjust(		MuiFrame parent,
				Kpxlib pxlib,
				VideoImageObj obj,
				ImageVorkerVideo vorker,
				int options,
				int modelv,
				String modelname )
{
// The superclass must be built first, since getUnitID() and the inherited panels used below come
// from it.
super(parent,pxlib,obj,vorker,true,options) ;

// Option bit 1 discards any saved state for this unit and starts from defaults; otherwise the
// saved adjustment state is cloned so edits stay local until dispose.
if ( (options & 1)!=0 || keeper.camstate[getUnitID()] == null )
	keeper.camstate[getUnitID()] = new SMD4M4State() ;
if ( (options & 1)!=0 || keeper.adjstate[getUnitID()] == null )
	captadjparms = adjstate = new PIXCIDXXSmd4M4State() ;
else	captadjparms = adjstate =
		(PIXCIDXXSmd4M4State) keeper.adjstate[getUnitID()].clone() ;
// Option bit 4 independently resets the saved RS232 parameters.
if ( (options & 4)!=0 || keeper.rs232parm[getUnitID()] == null )
	keeper.rs232parm[getUnitID()] = new RS232SerialControlParms() ;
camstate = (SMD4M4State) keeper.camstate[getUnitID()].clone() ;

// Model code 2050 selects im 4 and the "4M4" name, 2055 selects im 15 and "4M15"; any other code
// throws IllegalArgumentException before the control panel is built.
switch ( modelv ) {
case 2050 : adjstate.im = 4 ;	break ;
case 2055 : adjstate.im = 15 ;	break ;
default : throw new IllegalArgumentException() ;
}

// Option bit 0x40 creates the control panel with NOSHOWANDTELL; setHooks later runs showAndTell
// for that case.
camctrl = pan_camctrl = new SMD4M4Control(
				this, (SMD4M4State) camstate,
				keeper.rs232parm[getUnitID()], 
				modelv == 2050 ? "4M4" : "4M15", modelname,
				(options & 0x40) != 0 ?
					CameraControlPanel.NOSHOWANDTELL
					: 0 ) ;

MoiFrases rsrc = new MoiFrases(getClass()) ;

/*
 **	Trigger Box.
 */

dox_trigmode = new MuiDoxInput(this,new RefIntVar(adjstate.trigmode),
					-1,true,131072) ;
dox_trigmode.addItem(rsrc,"Single Shot",'s',true) ;
dox_trigmode.addItem(rsrc,"Continuous",'c',true) ;
dox_trigmode.fixVar() ;
dox_trigmode.setTip(rsrc,"In camera modes where initiation of each exposure is controlled externally (to the camera), whether the frame grabber is to continuously generate periodic exposure pulses.") ;

lst_triginput = new MuiListInput(this,new RefIntVar(adjstate.triginput),rsrc,
			"Trigger Input",MuiStyle.intWidth,
			true,32) ;
lst_triginput.addItem(rsrc,"None",'n') ;
lst_triginput.addItem(rsrc,"Rising Edge",'+') ;
lst_triginput.addItem(rsrc,"Falling Edge",'-') ;
lst_triginput.fixVar() ;
lst_triginput.setTip(rsrc,"In camera modes where initiation of each exposure is controlled externally (to the camera), how each single exposure is to be triggered: By clicking Snap (no external trigger), the rising edge of an external trigger, or the falling edge of an external trigger.") ;

ni_framerate = new MuiNumInput(this,rsrc,
			"Controlled Frame Rate",null,
			new RefDblVar(adjstate.framerate),
			new MoiConstraintDblFreq(0.01,40.0),
			new MoiStrDblFreq(	102,3,
						MuiStyle.intWidth,
						786438,
						262144,
						262144) ,
			new MoiIncDecDbl(1.0,1.0,5,4),
			MuiStyle.intWidth,
			-1069481952 ) ;
ni_framerate.setTip(rsrc,"In camera modes where the initiation of each exposure is controlled externally (to the camera) and where the frame grabber is generating periodic exposure pulses, the period, or rate, of the exposure pulses.") ;

// Its formatter and tip describe a period, but the value is the shared frame rate field, limited
// to 0.01 through 40 until setMuiConstraints narrows it.
ni_trigerate = new MuiNumInput(this,rsrc,
			"Min. Retrigger Period",null,
			new RefDblVar(adjstate.framerate),
			new MoiConstraintDblFreq(0.01,40.0),
			new MoiStrDblFreq(	102,3,
						MuiStyle.intWidth,
						786528,
						32,
						262144) ,
			new MoiIncDecDbl(1.0,1.0,5,4),
			MuiStyle.intWidth,
			-1069481952 ) ;
ni_trigerate.setTip(rsrc,"The minimum period after application of one trigger during which any additional triggers to the frame grabber are ignored.") ;

// The upper exposure bound works out to 65536·4·128/25000 ≈ 1342.18.
ni_exposure = new MuiNumInput(this,rsrc,
			"Controlled Exposure",null,
			new RefDblVar(adjstate.exposure),
			new MoiConstraintDblTime(
				0.00016,
				Math.pow(2.0,16.0)*4.0*Math.pow(2.0,7.0)/25000.0
			),
			new MoiStrDblTime(	102,3,
						MuiStyle.intWidth,
						15,
						2,
						2 ) ,
			new MoiIncDecDbl(1.0),
			MuiStyle.intWidth,
			-1069481952 ) ;
ni_exposure.setTip(rsrc,"In camera modes where the duration of each exposure is controlled externally (to the camera) and by the frame grabber, the duration of the exposure pulses.") ;

flp_framerate = new MuiFlip() ;
flp_framerate.addFlip('f',ni_framerate) ;
flp_framerate.addFlip('t',ni_trigerate) ;



// Reads every widget into adjstate; with a null source, both rate inputs are read, and
// ni_trigerate's value is the one left in framerate.
getMuiInput(null) ;
// Runs before card and card0 exist, which is why setMuiDisable checks them for null before
// switching cards.
setMuiDisable(camstate) ;

box_trig = new MuiBoxN(rsrc,"Trigger",
			new GridBagLayout(),
			3407872 ) ;


AwtX.gridBagAdd(box_trig,0,GridBagConstraints.RELATIVE,1,1,
						GridBagConstraints.EAST,
						flp_framerate) ;
AwtX.gridBagAdd(box_trig,0,GridBagConstraints.RELATIVE,1,1,
						GridBagConstraints.EAST,
						ni_exposure) ;
AwtX.gridBagAdd(box_trig,0,GridBagConstraints.RELATIVE,1,1,
						GridBagConstraints.EAST,
						lst_triginput) ;
AwtX.gridBagAdd(box_trig,0,GridBagConstraints.RELATIVE,1,1,
						GridBagConstraints.EAST,
						dox_trigmode,
						MuiStyle.getScaledVerticalInsets(50) ) ;
/*
 ****************************************************************
 **	Resolution								*
 ****************************************************************
 */

MuiBoxN restab = new MuiBoxN(rsrc,"Resolution",
			new GridBagLayout(),
			3407872 ) ;

AwtX.gridBagAdd(restab,0,GridBagConstraints.RELATIVE,1,1,
			GridBagConstraints.EAST,GridBagConstraints.HORIZONTAL,
			btn_aoiall,
			MuiStyle.getScaledVerticalInsets() ) ;
AwtX.gridBagAdd(restab,0,GridBagConstraints.RELATIVE,1,1,
			GridBagConstraints.EAST,GridBagConstraints.HORIZONTAL,
			btn_aoisub) ;


// Trigger controls sit on the "Trig" card so setMuiDisable can bring that card to the front when a
// control becomes active.
card0 = new MuiCard(393216) ;
card0.addCard(rsrc,"Buf","Capt Buf",box_bufs) ;
card0.addCard(rsrc,"Res","Capt Res",restab) ;
card0.addCard(rsrc,"Trig","Capt Trig",box_trig) ;

// Muis put together the western panel with input modification stuff.

card = new MuiCard(1310720) ;
card.addCard(rsrc,"Capt",new MuiBox1(rsrc,"Capture",
		new MuiBorderPanel(null,null,card0,null,box_live) )) ;
card.addCard(rsrc,"Preset",pan_saved) ;

swingSetLayout(new BorderLayout()) ;
swingAdd(BorderLayout.CENTER,new MuiBox1(modelname,pan_camctrl)) ;
swingAdd(BorderLayout.WEST,new MuiBox1(
		obj == null ? pxlib.getBoardName()
			: pxlib.modelName(pxlib.getConfModel(obj.getUnitID()),true),
								card )) ;

pack() ;
setDefaultLocation() ;
setVisible(true) ;

// With option 0x40 set, hooks are left uninstalled here and are installed through the setHooks
// override.
if ( (options & 0x40) == 0 )
	super.setHooks() ;
}


/**
 * In the deferred case, runs the control panel's showAndTell before the superclass installs hooks.
 */
@Override
protected void
setHooks()
{
if ( (_options & 0x40) != 0 && pan_camctrl instanceof SMD4M4Control )
	((SMD4M4Control) pan_camctrl).showAndTell() ;

super.setHooks() ;
}

/**
 * Saves the camera state, RS232 parameters and a clone of adjstate for this unit, so the next
 * dialog resumes from them. The camera state is skipped if its cast fails. The control panel is
 * disposed before the superclass.
 */
@Override
public void
dispose()
{
if ( pan_camctrl != null ) {
	try {
		keeper.camstate[getUnitID()] =
			(SMD4M4State) pan_camctrl.getCameraState() ;
	} catch ( ClassCastException e ) {
	}
	keeper.rs232parm[getUnitID()] =
			(RS232SerialControlParms) pan_camctrl.getRS232Parms() ;
	keeper.adjstate[getUnitID()] = (PIXCIDXXSmd4M4State) adjstate.clone() ;
	}

if ( pan_camctrl != null )
	pan_camctrl.dispose() ;
super.dispose() ;
}


/**
 * Always reports the custom camera panel type.
 */
public static int
getAdjustPanelType()
{
return TYPECAMERACUSTOM ;
}


/*
****************************************************************
* Muis call-backs.						*
****************************************************************
*/

@Override
protected void
snapExsyncParameters(	RefString suggname,
			Object[] parms	)
{
// Snapshots only the trigger box's inputs when saving these parameters.
snapParameters(suggname,parms,box_trig) ;
}


/**
 * Copies widget values into adjstate; src names the widget that changed, or is null to read all of
 * them.
 */
@Override
void
getMuiInput( Object src )
{
adjstate.trigmode = dox_trigmode.getTheVar().get() ;
adjstate.triginput = lst_triginput.getTheVar().get() ;
adjstate.exposure = ((RefDbl)ni_exposure.getTheVar()).get() ;
// Only the rate input that fired is read, so the hidden face of the flip cannot overwrite a value
// just typed into the visible one.
if ( src == null || src == ni_framerate )
	adjstate.framerate = ((RefDbl)ni_framerate.getTheVar()).get() ;
if ( src == null || src == ni_trigerate )
	adjstate.framerate = ((RefDbl)ni_trigerate.getTheVar()).get() ;

super.getMuiInput(src) ;
}


/**
 * Pushes adjstate back into the widgets; both rate inputs get the same framerate value.
 */
@Override
void
setMuiInput()
{
dox_trigmode.updateVar(adjstate.trigmode) ;
ni_framerate.updateVar(adjstate.framerate) ;
ni_trigerate.updateVar(adjstate.framerate) ;
ni_exposure.updateVar(adjstate.exposure) ;
lst_triginput.updateVar(adjstate.triginput) ;

super.setMuiInput() ;
}


/**
 * Caps both rate inputs at adjstate.fr, the per-mode maximum set in cameraToFormatAndWidgets. For
 * example, fr 8 with framerate 20 clamps framerate to 8, and framerate 0 rises to 0.01.
 */
@Override
void
setMuiConstraints(	CameraState camstate,
			Jxcformat fmat,
			Jpxcamcard cardp,
			Jpxvidmode vidmode )
{
ni_framerate.setConstraintsAndFix(
		new MoiConstraintDblFreq(0.01,adjstate.fr) ) ;
ni_trigerate.setConstraintsAndFix(
		new MoiConstraintDblFreq(0.01,adjstate.fr) ) ;
adjstate.framerate = Math.min(adjstate.fr,Math.max(0.01,adjstate.framerate)) ;

super.setMuiConstraints(camstate,fmat,cardp,vidmode) ;
}


/**
 * Enables the trigger controls only when the camera triggerMode is 101. Frame rate also needs
 * continuous mode with no trigger input, and exposure also needs integrateMode 101. The retrigger
 * period needs an edge trigger.
 */
@Override
void
setMuiDisable(	CameraState acam,
		Jxcformat fmat,
		Jpxcamcard cardp,
		Jpxvidmode vidmode )
{
SMD4M4State camstate = (SMD4M4State) acam ;
// Active flags are captured before any change, so that only a false-to-true transition is detected
// below.
boolean olddo_trigmode = dox_trigmode.getActive() ;
boolean olddo_framerate = ni_framerate.getActive() ;
boolean olddo_exposure = ni_exposure.getActive() ;
boolean oldlst_triginput = lst_triginput.getActive() ;
boolean oldni_trigerate = ni_trigerate.getActive() ;

dox_trigmode.setActive(camstate.triggerMode == 101,0) ;

ni_framerate.setActive(	camstate.triggerMode == 101 &&
			adjstate.trigmode == 'c' &&
			adjstate.triginput == 'n', 0) ;
ni_exposure.setActive(	camstate.integrateMode == 101 &&
			camstate.triggerMode == 101, 0) ;
lst_triginput.setActive( camstate.triggerMode == 101, 0) ;
ni_trigerate.setActive( adjstate.triginput == '+' || adjstate.triginput == '-', 0 ) ;
flp_framerate.setFlip(	adjstate.triginput == '+' || adjstate.triginput == '-'
						? 't'
						: 'f' ) ;

// When any trigger control has just become active, the Capt and Trig cards are brought forward so
// it is visible; an IllegalArgumentException from setCard is ignored.
if ( ( !olddo_trigmode && dox_trigmode.getActive() )
|| ( !olddo_framerate && ni_framerate.getActive() )
|| ( !olddo_exposure && ni_exposure.getActive() )
|| ( !oldlst_triginput && lst_triginput.getActive() )
|| ( !oldni_trigerate && ni_trigerate.getActive() ) ) {
	try {
		if ( card != null && card0 != null ) {
			card.setCard("Capt") ;
			card0.setCard("Trig") ;
			}
	} catch ( IllegalArgumentException e ) {
		}
	}

super.setMuiDisable(acam,fmat,cardp,vidmode) ;
}


/**
 * Derives binning from image width, e.g. xdim 2048 gives 1, 1024 gives 2 and 512 gives 4. It then
 * decodes trigger mode, timing and trigger input from the packed initialargs words.
 */
@Override
void
formatToCameraAndWidgets(	CameraState acam,
				Jxcformat fmat,
				Jpxcamcard cardp,
				Jpxvidmode vidmode,
				Jpxvidparm vidparm )
{
SMD4M4State camstate = (SMD4M4State) acam ;


/*
 ****************************************************************
 **	Camera Settings.  From Format.				*
 ****************************************************************
 */

camstate.binningMode = 1 ;
if ( fmat.pxform.xdim <= 512 )
	camstate.binningMode = 4 ;
else if ( fmat.pxform.xdim <= 1024 )
	camstate.binningMode = 2 ;

/*
 ****************************************************************
 **	Widgets Settings.  From Format.				*
 ****************************************************************
 */

if ( (cardp.initialargs[0] & 2) == 0 )
	adjstate.trigmode = 's' ;
else	adjstate.trigmode = 'c' ;

// The default exposure and rate hold unless triggerMode is 101, when the packed clock counts
// override them.
adjstate.exposure = camstate.integrateTime / 1000 ;
adjstate.framerate = adjstate.fr ;

if ( camstate.triggerMode == 101 ) {
	adjstate.camclock = 20e6 / camstate.binningMode ;
	double Tclk = 512.0 / adjstate.camclock ;
	// These three fields are the ones ratecalc packs: exposure clocks in the high half of word 1,
	// interval clocks in the high half of word 0, and rate index in bits 7 to 9 of word 0. At
	// binning 1, Tclk is 512/20e6 = 25.6 µs, so vres0 390 at rateidx 0 gives about 9.98 ms.
	int vres0 = (cardp.initialargs[1] >> 16) & 0xFFFF ;
	int vres1 = (cardp.initialargs[0] >> 16) & 0xFFFF ;
	int rateidx = (cardp.initialargs[0] & 0x380) >> 7 ;
	double tvint = vres0 * Tclk * Math.pow(2.0,rateidx) ;
	double tframe = vres1 * Tclk * Math.pow(2.0,rateidx) ;
	adjstate.exposure = tvint * 1e3 ;
	adjstate.framerate = 1.0 / (tvint + tframe) ;
	}

// Bit 0 enables the trigger input and bit 0x10 selects the falling edge; 0x10 alone counts as no
// trigger.
switch ( cardp.initialargs[0] & 0x11 ) {
  case 0 :
  case 0x10 :
	adjstate.triginput = 'n' ;
	break ;
  case 0x01 :
	adjstate.triginput = '+' ;
	break ;
  case 0x11 :
	adjstate.triginput = '-' ;
	break ;
  }

framemode(acam,fmat,cardp) ;
}


/**
 * Sets image geometry, line and frame timing and the rate limit fr from binning and model. Then
 * ratecalc packs timing and framemode sets the periodic mode.
 */
@Override
void
cameraToFormatAndWidgets(	CameraState acam,
				Jxcformat fmat,
				Jpxcamcard cardp,
				Jpxvidmode vidmode,
				Jpxvidparm vidparm )
{
SMD4M4State camstate = (SMD4M4State) acam ;


/*
 ****************************************************************
 **	Format.  From Camera.  				*
 ****************************************************************
 */

cardp.initialargs[0] &= ~4 ;

// Outside triggerMode 101 the grabber trigger is forced off: bits 0 and 1 are cleared and bit 2 is
// set, which framemode maps to periodic 1.
if ( camstate.triggerMode != 101 ) {
	adjstate.trigmode = 's' ;
	adjstate.triginput = 'n' ;
	cardp.initialargs[0] &= ~3 ;
	cardp.initialargs[0] |= 4 ;
	}

// Each binning branch has a model-15 variant with half the rows and a higher fr; binning values
// other than 2 and 4 take the full 2048 by 2048 branch.
if ( camstate.binningMode == 2 ) {
	fmat.pxform.xdim = 1024 ;
	fmat.pxform.ydim = 1024 ;
	fmat.hoffset = 7 ;
	fmat.voffset = 0 ;
	adjstate.fr = 8 ;
	adjstate.fval = 1040 ;
	adjstate.lval = 1032 ;
	adjstate.hsync = 168 ;
	adjstate.vtoh = 19 ;
	if ( adjstate.im == 15 ) {
		fmat.pxform.ydim = 512 ;
		fmat.hoffset = 6 ;
		fmat.voffset = 8 ;
		adjstate.fr = 28 ;
		adjstate.fval = 520 ;
		adjstate.lval = 524 ;
		adjstate.hsync = 164 ;
		adjstate.vtoh = 15 ;
		}
	}
else if ( camstate.binningMode == 4 ) {
	fmat.pxform.xdim = 512 ;
	fmat.pxform.ydim = 512 ;
	fmat.hoffset = 6 ;
	fmat.voffset = 2 ;
	adjstate.fr = 14 ;
	adjstate.fval = 520 ;
	adjstate.lval = 522 ;
	adjstate.hsync = 154 ;
	adjstate.vtoh = 9 ;
	if ( adjstate.im == 15 ) {
		fmat.pxform.ydim = 256 ;
		fmat.hoffset = 6 ;
		fmat.voffset = 4 ;
		adjstate.fr = 46 ;
		adjstate.fval = 260 ;
		adjstate.lval = 268 ;
		adjstate.hsync = 152 ;
		adjstate.vtoh = 7 ;
		}
	}
else	{
	fmat.pxform.xdim = 2048 ;
	fmat.pxform.ydim = 2048 ;
	fmat.hoffset = 7 ;
	fmat.voffset = 0 ;
	adjstate.fr = 4 ;
	adjstate.fval = 2080 ;
	adjstate.lval = 2052 ;
	adjstate.hsync = 188 ;
	adjstate.vtoh = 37 ;
	if ( adjstate.im == 15 ) {
		fmat.pxform.ydim = 1024 ;
		fmat.hoffset = 6 ;
		fmat.voffset = 16 ;
		adjstate.fr = 15 ;
		adjstate.fval = 1040 ;
		adjstate.lval = 1034 ;
		adjstate.hsync = 182 ;
		adjstate.vtoh = 31 ;
		}
	}




/*
 ****************************************************************
 **	Widgets.  From Camera.				*
 ****************************************************************
 */

if ( camstate.integrateMode != 101 )
 	adjstate.exposure = camstate.integrateTime / 1000 ;

ratecalc(acam,fmat,cardp) ;

// Replaces the timeout values ratecalc just set with ones based on fr, e.g. fr 4 gives vbfields 40
// and timeout 2·ceil(100/40) = 6.
fmat.pxform.vbfields = 10 * adjstate.fr ;
fmat.pxform.vbsecs = 10 ;
fmat.timeout = 2 * (int) Math.ceil(100.0 / fmat.pxform.vbfields) ;

framemode(acam,fmat,cardp) ;
}


/**
 * Rebuilds both initialargs words from scratch out of the widget state. Setting bit 2 first means
 * framemode yields periodic 1 unless ratecalc clears it under triggerMode 101.
 */
@Override
void
widgetsToCameraAndFormat(	CameraState acam,
				Jxcformat fmat,
				Jpxcamcard cardp,
				Jpxvidmode vidmode,
				Jpxvidparm vidparm,
				Object src )
{
SMD4M4State camstate = (SMD4M4State) acam ;

/*
 ****************************************************************
 **	Camera Settings.  From Widgets.				*
 ****************************************************************
 */

cardp.initialargs[0] = 0 ;
cardp.initialargs[1] = 0 ;

cardp.initialargs[0] |= 4 ;

if ( adjstate.trigmode == 'c' )
	cardp.initialargs[0] |= 2 ;

// A new exposure resets the rate to the maximum fr, and ratecalc then stretches the period as
// needed to fit the exposure.
if ( src == ni_exposure )
	adjstate.framerate = adjstate.fr ;

/*
 ****************************************************************
 **	Camera Settings. 					*
 **	Format.  From Widgets.					*
 **	Based on widget constraints set earlier.		*
 ****************************************************************
 */

ratecalc(acam,fmat,cardp) ;

/*
 ****************************************************************
 **	Frame grabber settings.					*
 ****************************************************************
 */

switch ( adjstate.triginput ) {
  // These bits are set after ratecalc, whose mask keeps bits 0 to 6, so the trigger bits survive
  // the call.
  case '+' :
	cardp.initialargs[0] |= 1 ;
	cardp.initialargs[0] &= ~0x10 ;
	break ;
  case '-' :
	cardp.initialargs[0] |= 1 ;
	cardp.initialargs[0] |= 0x10 ;
	break ;
  case 'n' :
	cardp.initialargs[0] &= ~1 ;
	break ;
  }

framemode(acam,fmat,cardp) ;
}


/**
 * Maps bits 0 to 2 of initialargs word 0 to fmat.pxform.periodic. Trigger only gives 2, continuous
 * gives 1 and neither gives 4; bit 2 forces 1 regardless.
 */
private void
framemode(	CameraState acam,
		Jxcformat fmat,
		Jpxcamcard cardp )
{
/*
 ****************************************************************
 **	Frame grabber settings.					*
 ****************************************************************
 */

if ( ((cardp.initialargs[0] & 1) != 0)
&& ((cardp.initialargs[0] & 2) == 0)
&& ((cardp.initialargs[0] & 4) == 0) )
	fmat.pxform.periodic = 2 ;

else if ( (cardp.initialargs[0] & 2) != 0
&& ((cardp.initialargs[0] & 4) == 0) )
	fmat.pxform.periodic = 1 ;

else	fmat.pxform.periodic = 4 ;

if ( (cardp.initialargs[0] & 4) != 0 )
	fmat.pxform.periodic = 1 ;
}


/**
 * Turns exposure and frame rate into clock counts and a power-of-two rate index, packs them into
 * initialargs, and writes back the frame rate actually achieved.
 */
private void
ratecalc(	CameraState acam,
		Jxcformat fmat,
		Jpxcamcard cardp )
{
SMD4M4State camstate = (SMD4M4State) acam ;
double T_clk, T_vint, T_exp, T_frame ;

/* Calculate T_frame, T_vint, and clock rates */

/* Initially clear these out */
cardp.initialargs[0] &= 0xFC7F ;
// The mask on word 0 above clears the rate index at bits 7 to 9 and the whole high half; this
// clears the high half of word 1.
cardp.initialargs[1] &= ~(0xFFFF0000) ;

double vres0 = 1.0 ;
double vres1 = 1.0 ;
int rateidx = 0 ;
// Outside triggerMode 101 the period is just 1/fr and the packed counts stay at 1.
double T_period = 1.0 / adjstate.fr ;
if ( camstate.triggerMode == 101 ) {
	cardp.initialargs[0] &= ~4 ;
	adjstate.camclock = 20e6 / camstate.binningMode ;

	T_clk = 512.0 / adjstate.camclock ;
	// Readout time of one frame: fval lines of lval+hsync clocks plus vtoh, at the camera clock.
	T_frame = (adjstate.fval*(adjstate.lval+adjstate.hsync)+adjstate.vtoh) / adjstate.camclock ;

	T_exp = adjstate.exposure / 1e3 ;
	T_vint = 1.0 / adjstate.framerate ;

	// exposure and inter-exposure durations, in units of T_clk
	double expclks = T_exp / T_clk ;
	// The interval after exposure is at least one clock and never shorter than a frame readout. At
	// binning 1 with model 4, exposure 10 ms (390.625 clocks) and rate 4 Hz gives 9765.625−390.625
	// = 9375, which beats the 9100.07 clocks of readout, so the period stays 0.25 s.
	double vintclks = Math.max(Math.max(T_vint / T_clk - expclks, 1.0), T_frame / T_clk) ;
	T_period = (vintclks + expclks) * T_clk ;

	// Each halving doubles the clock divisor so both counts fit 16 bits; for example, 200000
	// exposure clocks become 50000 at rateidx 2.
	while ( rateidx <= 7 && ((int) expclks > 0xFFFF || (int) vintclks > 0xFFFF) ) {
		expclks /= 2.0 ;
		vintclks /= 2.0 ;
		rateidx++ ;
		}
	// If eight halvings do not suffice, the index is held at 7 and both counts are clamped to
	// 65535.
	if ( rateidx >= 8 ) { 	// rateidx was chosen out of range
		rateidx = 7 ;
		expclks = Math.min(expclks,65535.0) ;
		vintclks = Math.min(vintclks,65535.0) ;
	}

	vres0 = Math.max(1.0,expclks) ;
	vres1 = Math.max(1.0,vintclks) ;
}

// The period may be longer than requested, so the widgets show the rate really used.
adjstate.framerate = 1.0 / T_period ;

cardp.initialargs[1] |= (int) Math.max(vres0,1.0) << 16 ;
cardp.initialargs[0] |= rateidx << 7 ;
cardp.initialargs[0] |= (int) Math.max(vres1,1.0) << 16 ;

/*
 ****************************************************************
 **	Vborker Timeouts and format.				*
 ****************************************************************
 */

fmat.pxform.vbfields = (int)(10.0 / T_period) ;
fmat.pxform.vbsecs = 10 ;

// The max(1, …) guard keeps a period over 10 s, where vbfields truncates to 0, from dividing by
// zero.
fmat.timeout = 2 * (int) Math.ceil(100.0 / Math.max(1,fmat.pxform.vbfields)) ;
}


/**
 * The changed widget is read into adjstate first, so the superclass action sees current values.
 */
@Override
public void
muiAction(	Object src,
		Object arg,
		Object extra )
{
if ( src instanceof MuiInput )
	getMuiInput(src) ;

super.muiAction1(src,arg) ;
}

} ;
