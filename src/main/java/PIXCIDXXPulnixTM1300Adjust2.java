/*
 * Builds the adjust dialog for one capture unit and keeps three views of its setup in step: the
 * widget values, the camera state held by pan_camctrl, and the format words initialargs[0] and [1]
 * with Jxcformat timing fields. getMuiInput and setMuiInput copy between widgets and adjstate, and
 * setMuiDisable enables widgets from the async flag, the trigger input and the channel state.
 * formatToCameraAndWidgets decodes the words. widgetsToCameraAndFormat and
 * cameraToFormatAndWidgets rebuild them through ratecalc for timing counts and framemode for the
 * periodic mode. Per-unit state in PIXCIDXXPulnixTM1300Parms.keeper is cloned on construction and
 * written back in dispose.
 */
import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

/**
 * Adjust panel for a Pulnix TM1300 on a PIXCI board. It maps widget values in adjstate to camera
 * state and to the two words jpxcamcard.initialargs[0] and [1], and back again.
 */
class PIXCIDXXPulnixTM1300Adjust2 extends XCAPCaptureAdjust2 implements MuiInputee {

/**
 * ni_framerate and ni_trigerate both edit adjstate.framerate; flp_framerate shows just one of
 * them, picked in setMuiDisable from the trigger input.
 */
MuiNumInput ni_exposure,ni_framerate,ni_trigerate;
MuiListInput lst_triggerinput,lst_triggermode;
MuiDoxInput dox_mode;
MuiFlip flp_framerate;
MuiStdBtn btn_std;
PIXCIDXXPulnixTM1300State adjstate=null;
PulnixTM1300Control pan_camctrl;
MuiCard card,card0;
String camtitle;
MuiDialog dlg_info;

public PIXCIDXXPulnixTM1300Adjust2(MuiFrame frm,Kpxlib kpxone,
	VideoImageObj vidobjm,ImageVorkerVideo vidvm,int subflags,
	int submodel,String title){
super(frm,kpxone,vidobjm,vidvm,true,subflags);
camtitle=title; 

// Subflags bit 0x1 discards the saved camera and adjust state for this unit, and bit 0x4 discards
// the saved serial parameters; a missing entry is also created fresh.
if((subflags&1)!=0 ||
		PIXCIDXXPulnixTM1300Parms.keeper.camstate[getUnitID()]==null)
	PIXCIDXXPulnixTM1300Parms.keeper.camstate[getUnitID()]=
		new PulnixTM1300State();
// Edits go to a clone, so keeper sees them only when dispose stores them; adjstate and the
// inherited captadjparms name the same object.
if((subflags&1)==0 &&
		PIXCIDXXPulnixTM1300Parms.keeper.adjstate[getUnitID()]!=null)
	captadjparms = adjstate=(PIXCIDXXPulnixTM1300State)
		PIXCIDXXPulnixTM1300Parms.keeper.adjstate[getUnitID()].clone();
else captadjparms = adjstate=new PIXCIDXXPulnixTM1300State();
if((subflags&4)!=0 ||
		PIXCIDXXPulnixTM1300Parms.keeper.rs232parm[getUnitID()]==null)
	PIXCIDXXPulnixTM1300Parms.keeper.rs232parm[getUnitID()]=
		new RS232SerialControlParms();
camstate=(PulnixTM1300State)PIXCIDXXPulnixTM1300Parms.keeper.camstate
	[getUnitID()].clone();
camctrl=pan_camctrl=new PulnixTM1300Control(this,(PulnixTM1300State)camstate,
	PIXCIDXXPulnixTM1300Parms.keeper.rs232parm[getUnitID()],
	((subflags & 0x40) != 0 ? CameraControlPanel.NOSHOWANDTELL : 0) | 0x4000);
	
MoiFrases mfr=new MoiFrases(getClass());

// Each widget receives a copy of the adjstate field's current value, so later edits reach adjstate
// only through getMuiInput.
lst_triggermode=new MuiListInput(this,new RefIntVar(adjstate.videomode),
		mfr,"Trigger Mode",MuiStyle1.intWidth,true,
		32);
lst_triggermode.addItem(mfr,"Normal",'n');
lst_triggermode.addItem(mfr,"Asynchronous",'a');
lst_triggermode.addItem(mfr,"Integrating",'i');
lst_triggermode.fixVar();

dox_mode=new MuiDoxInput(this,new RefIntVar(adjstate.trigmode),-1,true,
		131072);
dox_mode.add(mfr,"Single Shot",'s',true);
dox_mode.add(mfr,"Continuous",'c',true);
dox_mode.fixVar();
dox_mode.setTip(mfr,"In camera modes where initiation of each exposure is "+
		"controlled externally (to the camera), whether the imaging "+
		"board is to continuously generate periodic exposure pulses.");

lst_triggerinput=new MuiListInput(this,new RefIntVar(adjstate.triginput),
		mfr,"Trigger Input",MuiStyle1.intWidth,true,
		32);
lst_triggerinput.addItem(mfr,"None",'n');
lst_triggerinput.addItem(mfr,"Rising Edge",'+');
lst_triggerinput.addItem(mfr,"Falling Edge",'-');
lst_triggerinput.fixVar();
lst_triggerinput.setTip(mfr,"In camera modes where initiation of each exposure"+
		" is controlled externally (to the camera), how each single exposure"+
		" is to be triggered: By clicking Snap (no external trigger), the"+
		" rising edge of an external trigger, or the falling edge of an"+
		" external trigger.");

ni_exposure=new MuiNumInput(this,mfr,"Controlled Exposure",null,new RefDblVar(adjstate.exposure),
		new MoiConstraintDblTime(0.0256,Math.pow(2.0,16.0)*
			Math.pow(2.0,7.0)*512.0/20000.0),
		new MoiStrDblTime('f',3,MuiStyle1.intWidth,7,
			2,2),
		new MoiIncDecDbl(1.0),MuiStyle1.intWidth,0xc0410020);
ni_exposure.setTip(mfr,"In camera modes where the duration of each exposure"+
" is controlled externally (to the camera) and by the imaging board, the"+
" duration of the exposure pulses.");

ni_framerate=new MuiNumInput(this,mfr,"Controlled Frame Rate",null,new RefDblVar(adjstate.framerate),
		new MoiConstraintDblFreq(0.005,
			11.9),
		new MoiStrDblFreq('f',3,MuiStyle1.intWidth,786438,
			262144,
			262144),
		new MoiIncDecDbl(1.0),MuiStyle1.intWidth,0xc0410020);
ni_framerate.setTip(mfr,"In camera modes where the initiation of each "+
	"exposure is controlled externally (to the camera) and where the "+
	"imaging board is generating periodic exposure pulses, the "+
	"period, or rate, of the exposure pulses.");

ni_trigerate=new MuiNumInput(this,mfr,"Min. Retrigger Period",null,new RefDblVar(adjstate.framerate),
		new MoiConstraintDblFreq(0.005,
			11.9),
		new MoiStrDblFreq('f',3,MuiStyle1.intWidth,786528,
			64,
			262144),
		new MoiIncDecDbl(0.1),MuiStyle1.intWidth,0xc0410020);
ni_trigerate.setTip(mfr,"The minimum period after application of one "+
		"trigger during which any additional triggers are ignored.");

btn_std=new MuiStdBtn(this,4194304,64);

flp_framerate = new MuiFlip();
flp_framerate.addFlip('f',ni_framerate);
flp_framerate.addFlip('t',ni_trigerate);

// With a null source every widget is read, ni_framerate then ni_trigerate, so the second one's
// value ends in adjstate.framerate; this runs before setMuiDisable, which reads
// adjstate.triginput.
getMuiInput((Object)null);

setMuiDisable(camstate);

MuiBoxN trigbox = new MuiBoxN(mfr,"Trigger",
		new GridBagLayout(),3407872);
AwtX.gridBagAdd(trigbox,
	0,-1,1,1,GridBagConstraints.EAST,
	ni_exposure);
AwtX.gridBagAdd(trigbox,
	0,-1,1,1,GridBagConstraints.EAST,
	flp_framerate);
AwtX.gridBagAdd(trigbox,
	0,-1,1,1,GridBagConstraints.EAST,
	lst_triggerinput);
if(XXAP.okObscureEPIX())
	AwtX.gridBagAdd(trigbox,
		0,-1,1,1,GridBagConstraints.EAST,
		lst_triggermode);
AwtX.gridBagAdd(trigbox,
	0,-1,1,1,GridBagConstraints.EAST,
	dox_mode,MuiStyle.getScaledVerticalInsets(50));
MuiBoxN cturesbox = new MuiBoxN(mfr,"Resolution",
		new GridBagLayout(),3407872);
AwtX.gridBagAdd(cturesbox,
	0,-1,1,1,GridBagConstraints.EAST,GridBagConstraints.HORIZONTAL,
	btn_aoiall,MuiStyle.getScaledVerticalInsets());
AwtX.gridBagAdd(cturesbox,
	0,-1,1,1,GridBagConstraints.EAST,GridBagConstraints.HORIZONTAL,
	btn_aoisub);
card0 = new MuiCard(393216);
card0.addCard(mfr,"Buf","Capt Buf",
	box_bufs);
card0.addCard(mfr,"Res","Capt Res",cturesbox);
card0.addCard(mfr,"Trig","Capt Trig",trigbox);
card = new MuiCard(1310720);
card.addCard(mfr,"Capt",
	new MuiBox1(mfr,"Capture",new MuiBorderPanel(null,
		null,card0,null,box_live)));
card.addCard(mfr,"Preset",pan_saved);
swingSetLayout(new BorderLayout());
swingAdd(BorderLayout.WEST,new MuiBox1(vidobjm==null?kpxone.getBoardName():
	kpxone.modelName(kpxone.getConfModel(vidobjm.getUnitID()),true),
	card));
swingAdd(BorderLayout.CENTER,new MuiBox1(camtitle,
	new MuiBorderPanel(null,null,
	pan_camctrl,null,
	new MuiBorderPanel(null,null,
	new MuiBox1(pan_camctrl.getActivityCanvas()),
	new MuiBox1(btn_std),null))));
pack();
setVisible(true);
super.setHooks();
}

/**
 * Stores the panel's camera state, serial parameters and a clone of adjstate in keeper for this
 * unit, then releases the panel; if the panel's state is not a PulnixTM1300State, the stored
 * camera state is left as it was.
 */
public void dispose(){
	if(pan_camctrl!=null) {
		try {
			PIXCIDXXPulnixTM1300Parms.keeper.camstate[getUnitID()]=
				(PulnixTM1300State)pan_camctrl.getCameraState();
		}
		catch(ClassCastException e) {}
		PIXCIDXXPulnixTM1300Parms.keeper.rs232parm[getUnitID()]=
			(RS232SerialControlParms)pan_camctrl.getRS232Parms();
		PIXCIDXXPulnixTM1300Parms.keeper.adjstate[getUnitID()]=
			(PIXCIDXXPulnixTM1300State)adjstate.clone();
		}
	if(pan_camctrl!=null) pan_camctrl.dispose();
	super.dispose();
	}

public static int getAdjustPanelType(){
	return TYPECAMERACUSTOM;
	}

/**
 * A non-null src that is one rate widget updates framerate only from that widget, and any other
 * non-null source updates neither.
 */
void getMuiInput(Object src){
	adjstate.exposure=((RefDbl)ni_exposure.getTheVar()).get();
	adjstate.triginput=lst_triggerinput.getTheVar().get();
	adjstate.videomode=lst_triggermode.getTheVar().get();
	adjstate.trigmode=dox_mode.getTheVar().get();
	if(src==null || src==ni_framerate)
		adjstate.framerate=((RefDbl)ni_framerate.getTheVar()).get();
	if(src==null || src==ni_trigerate)
		adjstate.framerate=((RefDbl)ni_trigerate.getTheVar()).get();
	super.getMuiInput(src);
	}

void setMuiInput(){
	ni_exposure.updateVar(adjstate.exposure);
	ni_framerate.updateVar(adjstate.framerate);
	ni_trigerate.updateVar(adjstate.framerate);
	lst_triggerinput.updateVar(adjstate.triginput);
	lst_triggermode.updateVar(adjstate.videomode);
	dox_mode.updateVar(adjstate.trigmode);
	super.setMuiInput();
	}

void setConstraints(CameraState constrainthere,Jxcformat constrainthis,
		Jpxcamcard constrainthis1,Jpxvidmode constrainthis2){
	PulnixTM1300State camstate=(PulnixTM1300State)constrainthere;
	}

/**
 * Trigger input and single/continuous need an open or offline channel and an async camera; frame
 * rate also needs no trigger input and bit 0x2 of initialargs[0]; exposure and trigger mode are
 * always disabled. The active flags read first detect widgets that just became active.
 */
void setMuiDisable(CameraState initialcam,Jxcformat jxcformat,
		Jpxcamcard cdciw,Jpxvidmode vid){
	PulnixTM1300State camstate=(PulnixTM1300State)initialcam;
	boolean lstb=lst_triggerinput.getActive();
	boolean ftb=ni_framerate.getActive();
	boolean dmb=dox_mode.getActive();
	boolean triggerateb=ni_trigerate.getActive();
	boolean okb=pan_camctrl.isChannelOpenOrOffline();
	lst_triggerinput.setActive(okb && camstate.async,0);
	ni_framerate.setActive(okb && camstate.async &&
		adjstate.triginput=='n' &&
		(cdciw.initialargs[0]&2)!=0,0);
	ni_exposure.setActive(false,
		3);
	dox_mode.setActive(okb && camstate.async,0);
	lst_triggermode.setActive(false,
		3);
	// Retrigger period follows only the trigger input, without the channel or async checks; edge
	// triggering ('+' or '-') also flips the display from frame rate to it.
	ni_trigerate.setActive(adjstate.triginput=='+' ||
		adjstate.triginput=='-',0);
	flp_framerate.setFlip(
		adjstate.triginput=='+' ||
			adjstate.triginput=='-'?
		't':'f');
	// If any input becomes active, switch to the trigger card
	if((!lstb && lst_triggerinput.getActive()) ||
			(!ftb && ni_framerate.getActive()) ||
			(!dmb && dox_mode.getActive())||
			(!triggerateb && ni_trigerate.getActive()))
		try { if(card!=null && card0!=null) {
				card.setCard("Capt"); card0.setCard("Trig"); } }
		catch(IllegalArgumentException e) {} // tabs not made yet
	super.setMuiDisable(initialcam,jxcformat,cdciw,vid);
	}

/**
 * Decodes the format words into adjstate and the camera state: bit 0x2 means continuous, bit 0x8 a
 * non-async camera, bit 0x4000 integrating mode, and the timing counts give frame rate and
 * exposure.
 */
void formatToCameraAndWidgets(CameraState tocamera,Jxcformat jxcformat,
		Jpxcamcard jpxcamcard,Jpxvidmode vid,Jpxvidparm vidm){
	PulnixTM1300State camstate=(PulnixTM1300State)tocamera;

	if((jpxcamcard.initialargs[0]&2)!=0)
		adjstate.trigmode='c';
	else adjstate.trigmode='s';
	if((jpxcamcard.initialargs[0]&8)!=0)
		camstate.async=false;
	else camstate.async=true;
	if((jpxcamcard.initialargs[0]&0x4000)!=0)
		adjstate.videomode='i';
	// The counts are those ratecalc stores: frby in the high half of word 1, frvt in the high half
	// of word 0, and the exponent in bits 7 to 9. Example: frby 6, frvt 1634 and exponent 0 give
	// (6+1634)*5.12e-5 = 0.083968 s, so framerate is about 11.909.
	double pxcks=1024.0/2.0E7,hticks=(jpxcamcard.initialargs[1]>>16)&0xffff;
	double vticks=(jpxcamcard.initialargs[0]>>16)&0xffff;
	int aexp=(jpxcamcard.initialargs[0]>>7)&0x7;
	double hperiod=hticks*pxcks*Math.pow(2.0,aexp);
	double vperiod=vticks*pxcks*Math.pow(2.0,aexp);
	adjstate.framerate=1.0/(hperiod+vperiod);
	adjstate.exposure=84.03361344537815;
	// Position '0' gives the full frame period in milliseconds; other positions use a table
	// reversed for a non-async camera, so async position 1 and non-async position 9 both give
	// 1/39.0.
	if(camstate.async) switch(camstate.shutterpos-'0') {
			case 0 : adjstate.exposure=1000/adjstate.framerate; break;
			case 1 : adjstate.exposure=1/39.0; break;
			case 2 : adjstate.exposure=1/9.5; break;
			case 3 : adjstate.exposure=1/5.5; break;
			case 4 : adjstate.exposure=1/3.0; break;
			case 5 : adjstate.exposure=1/1.5; break;
			case 6 : adjstate.exposure=1/0.4; break;
			case 7 : adjstate.exposure=1/0.2; break;
			case 8 : adjstate.exposure=1/0.1; break;
			case 9 : adjstate.exposure=1/0.05; break;
			}
	else switch(camstate.shutterpos-'0') {
			case 0 : adjstate.exposure=1000/adjstate.framerate; break;
			case 1 : adjstate.exposure=1/0.05; break;
			case 2 : adjstate.exposure=1/0.1; break;
			case 3 : adjstate.exposure=1/0.2; break;
			case 4 : adjstate.exposure=1/0.4; break;
			case 5 : adjstate.exposure=1/1.5; break;
			case 6 : adjstate.exposure=1/3.0; break;
			case 7 : adjstate.exposure=1/5.5; break;
			case 8 : adjstate.exposure=1/9.5; break;
			case 9 : adjstate.exposure=1/39.0; break;
			}
	// In integrating mode with shutter '0', exposure is only the frby part of the period, in
	// milliseconds.
	if((jpxcamcard.initialargs[0]&0x4000)!=0
			&& camstate.shutterpos=='0') adjstate.exposure=hperiod*1000.0;
	if(jxcformat.pxform.periodic==1 &&
			(jpxcamcard.initialargs[0]&0x4000)==0 &&
			(jpxcamcard.initialargs[0]&8)!=0)
		adjstate.framerate=11.9;
	// Bit 0x1 enables an external trigger and bit 0x10 picks the falling edge; with 0x1 clear, bit
	// 0x10 is ignored.
	switch(jpxcamcard.initialargs[0]&0x11) {
		case 0 :
		case 0x10
			: adjstate.triginput='n'; break;
		case 0x1 : adjstate.triginput=
			'+';
			break;
		case 0x11 : adjstate.triginput=
			'-';
			break;
		}
	framemode(tocamera,jxcformat,jpxcamcard);
	}

void cameraToFormatAndWidgets(CameraState fromcamera,Jxcformat jxcformat,
		Jpxcamcard jpxcamcard,Jpxvidmode vid,Jpxvidparm vidm){
	PulnixTM1300State camstate=(PulnixTM1300State)fromcamera;
	// An async camera keeps integrating mode. A non-async camera forces no trigger and single
	// shot, and clears bits 0 and 1.
	if(camstate.async) { if(adjstate.videomode!='i') adjstate.videomode='a'; }
	else {
		adjstate.videomode='n';
		adjstate.triginput='n';
		adjstate.trigmode='s';
		jpxcamcard.initialargs[0]&=~3;
		}
	// Integrating mode needs shutter '0'; any other position falls back to normal mode.
	if(adjstate.videomode=='i' && camstate.shutterpos!='0')
		adjstate.videomode='n';
	if(adjstate.videomode=='i')
		jpxcamcard.initialargs[0]|=8;
	if(adjstate.videomode=='i')
		jpxcamcard.initialargs[0]|=0x4000;
	// ratecalc clears bit 0x8000000 and the high half of word 0, so the bits added for a non-async
	// camera below must come after it; framemode has by then set periodic 1 through bit 0x8.
	ratecalc(fromcamera,jxcformat,jpxcamcard);
	framemode(fromcamera,jxcformat,jpxcamcard);
	if(!camstate.async) // continuous overrides single
		jpxcamcard.initialargs[0]|=2|
			0x8000000;
	}

/**
 * Rebuilds both format words from zero out of adjstate: bit 0x4 is always set, any trigger input
 * forces continuous mode, and ratecalc adds the timing counts.
 */
void widgetsToCameraAndFormat(CameraState tocamera,Jxcformat jxcformat,
		Jpxcamcard jpxcamcard,Jpxvidmode vid,Jpxvidparm vidm,Object src){
	PulnixTM1300State camstate=(PulnixTM1300State)tocamera;
	jpxcamcard.initialargs[0]=0;
	jpxcamcard.initialargs[1]=0;
	jpxcamcard.initialargs[0]|=4;
	if(adjstate.triginput!='n')
		adjstate.trigmode='c';
	if(adjstate.trigmode=='c')
		jpxcamcard.initialargs[0]|=2;
	// Changing the exposure resets the rate to the top value 11.9 before the counts are computed.
	if(src==ni_exposure) {
		adjstate.framerate=11.9;
		}
	ratecalc(tocamera,jxcformat,jpxcamcard);
	switch(adjstate.triginput) {
		case '+' : jpxcamcard.initialargs[0]|=1;
			jpxcamcard.initialargs[0]&=~0x10;
			break;
		case '-' : jpxcamcard.initialargs[0]|=1;
			jpxcamcard.initialargs[0]|=0x10;
			break;
		case 'n' : jpxcamcard.initialargs[0]&=
			~1;
			break;
		}
	// vbfields is ten times the rate, truncated, and timeout is twice ceil(100/vbfields) with
	// vbfields taken as at least 1: at 11.9 this gives 119 and 2, at 0.005 it gives 0 and 200.
	jxcformat.pxform.vbfields=(int)(10.0*adjstate.framerate);
	jxcformat.pxform.vbsecs=10;
	jxcformat.timeout=2*(int)Math.ceil(100.0/Math.max(1, jxcformat.pxform.vbfields));
	framemode(tocamera,jxcformat,jpxcamcard);
	}

/**
 * Sets pxform.periodic from word 0: 2 for an external trigger without continuous, 1 for
 * continuous, 4 otherwise; bit 0x8 always yields 1.
 */
private void framemode(CameraState camstate,Jxcformat jxcformat,
		Jpxcamcard jpxcamcard){
	if((jpxcamcard.initialargs[0]&1)!=0 &&
			(jpxcamcard.initialargs[0]&2)==0 &&
			(jpxcamcard.initialargs[0]&8)==0)
		jxcformat.pxform.periodic=2;
	else if((jpxcamcard.initialargs[0]&2)!=0 &&
			(jpxcamcard.initialargs[0]&8)==0)
		jxcformat.pxform.periodic=1;
	else jxcformat.pxform.periodic=4;
	if((jpxcamcard.initialargs[0]&8) != 0)
		jxcformat.pxform.periodic=1;
	}

/**
 * Mask 0xfc77 clears bit 0x8, exponent bits 7 to 9 and the high half of word 0; 0xfffc clears bits
 * 0x1, 0x2 and the high half of word 1. An async camera gets a minimum-exposure count frby and the
 * rest of one frame period frvt; a non-async one only gets bit 0x8.
 */
private void ratecalc(CameraState camstate,Jxcformat jxcformat,
		Jpxcamcard jpxcamcard){
	PulnixTM1300State camst=(PulnixTM1300State)camstate;
	jpxcamcard.initialargs[0]&=0xfc77;
	jpxcamcard.initialargs[1]&=0xfffc;
	double pxcks=1024.0/2.0E7,frby=1.0,frvt=1.0,aexp=0;
	if(camst.async) {
		jpxcamcard.initialargs[1]|=1;
		jpxcamcard.initialargs[1]|=2;
		double reqexp=adjstate.exposure/1000.0;
		double minexp=4.0*8.064516129032258e-05;
		if(adjstate.videomode=='i') {
			double aew=0.08403361344537814;
			// In integrating mode the minimum exposure is rounded up to a whole multiple of aew,
			// which equals 1/11.9 s, and is at least aew.
			minexp=Math.ceil(minexp/aew)*aew;
			if(minexp<aew) minexp=aew;
			}
		frby=minexp/pxcks;	// min exp
		// Example at 0.005 Hz: 1/(5.12e-5*0.005) = 3906250 ticks minus frby 6.3; the loop below
		// halves six times to frvt 61035 with exponent 6, and frby drops below 1.
		frvt=1.0/(pxcks*adjstate.framerate)-frby;
		if(frvt<0) frvt=0;
		// halve both counts per exponent step until they fit 16 bits
		while(aexp<0x7 && ((int)frby>0xffff || (int)frvt>0xffff)) {
			frby/=2.0; frvt/=2.0; aexp++;
			}
		if(aexp>=0x7) {
			aexp=0x7;
			frby=Math.min(frby,0xffff);
			frvt=Math.min(frvt,0xffff);
			}
		}
	else jpxcamcard.initialargs[0]|=8;
	// Counts below 1 are stored as 1. This covers a non-async camera and the zero frvt left when
	// the period is no longer than the minimum exposure.
	frvt=Math.max(frvt,1.0);
	frby=Math.max(frby,1.0);
	jpxcamcard.initialargs[1]|=(int)frby<<16;
	jpxcamcard.initialargs[0]|=(int)frvt<<16;
	jpxcamcard.initialargs[0]|=(int)aexp<<7;
	}

/**
 * The info dialog's own event clears dlg_info; btn_std code 4194304 shows or creates the dialog
 * and returns; any other event from an input widget is first copied into adjstate, and all
 * remaining events go to muiAction1.
 */
public void muiAction(Object source,Object arg,Object extra){
synchronized(this) {
	if(source instanceof MuiDialog && source==dlg_info) {
		dlg_info=null;
		return;
		}
}
	if(source.equals(btn_std) && arg instanceof Integer) {
		switch(((Integer)arg).intValue()) {
		case 4194304 :
		synchronized(this) {
			if(dlg_info!=null)
				dlg_info.setVisible(true);
			else dlg_info=MuiDialog.makeMuiDialog(
				getMuiWindow(),this,
				camtitle,
				false,
				new MuiScrollPanel(new
					PulnixTM1300Description()));
			}
			return;
		default : break;
		}
	}
	if(source instanceof MuiInput) getMuiInput(source);
	super.muiAction1(source,arg);
}
}
