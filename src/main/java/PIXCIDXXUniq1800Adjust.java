/*
 * Builds a capture-adjust window for one frame-grabber unit driving one of six camera submodels.
 * It links a serial camera-control panel with trigger, exposure and frame-rate widgets. Per-unit
 * state lives in the shared keeper arrays: the constructor clones camera, adjust and serial state
 * from them, and dispose writes the edited copies back. Three conversion methods keep widgets,
 * camera state and the grabber's video format in step, decoding trigger bits from the format,
 * applying camera mode and submodel geometry, and encoding user choices. ratecalc and setexp
 * convert in opposite directions between exposure and frame rate on one side and the exsync/prin
 * counts with their shift and step scaling on the other, and framemode derives field periodicity
 * from the resulting bits.
 */
import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;


/**
 * Widgets are created with this panel as their owner, and their changes come back through
 * muiAction.
 */
class PIXCIDXXUniq1800Adjust
extends    XCAPCaptureAdjustPanel
implements MuiInputee{

	/**
	 * Shared per-unit store indexed by getUnitID(); it outlives this window, so settings survive
	 * closing and reopening once dispose has run.
	 */
	final PIXCIDXXUniq1800Parms keeper=PIXCIDXXUniq1800Parms.keeper;	

	/**
	 * Mirrors the camera control's own mode list; muiAction forwards its choice there rather than
	 * changing camera state here.
	 */
	MuiListInput	lst_cammode;
	MuiNumInput		ni_exposure;
	MuiNumInput		ni_framerate;
	MuiNumInput		ni_trigerate;
	MuiListInput	lst_triginput;
	MuiDoxInput 	dox_trigmode;
	/**
	 * Holds ni_framerate under key 'f' and ni_trigerate under key 't'; setMuiDisable shows one at
	 * a time.
	 */
	MuiFlip			flp_framerate;

	/**
	 * Same object as the inherited captadjparms after construction. Its units are those ratecalc
	 * uses: seconds for linetime and pixcistep, milliseconds for exposure, hertz for framerate.
	 */
	PIXCIDXXUniq1800State	adjstate=null;
	CameraControlRS232	pan_camctrl;
	String				camtitle;
	int					submodel;

	/**
	 * Top tabs (Capt, Preset, Color) and capture sub-tabs (Buf, Res, Trig); setMuiDisable selects
	 * Capt and Trig by name and swallows the IllegalArgumentException if a name is missing.
	 */
	MuiCard		card;	
	MuiCard		card0;
	/**
	 * Passed to snapParameters when exsync settings are snapped.
	 */
	MuiBoxN		box_trig;	

/* CONSTRUCTOR ***************************************************************/

public PIXCIDXXUniq1800Adjust (
	MuiFrame C, Kpxlib D, VideoImageObj E, ImageVorkerVideo F,
		int option, int submodel, String camtitle)
{

	super(C, D, E, F, true, option);

	this.camtitle=camtitle;
	this.submodel=submodel;

	// Option bit 0x01 forces fresh camera and adjust state; otherwise a stored copy is reused when
	// one exists. A fresh camera state is also made when none is stored, so the clone below has
	// something to copy.
	if ((option&0x01)!=0 || keeper.camstate[getUnitID()]==null)
		keeper.camstate[getUnitID()]=new Uniq600CLState();
	if ((option&0x01)==0 && keeper.adjstate[getUnitID()]!=null)
		captadjparms=adjstate=(PIXCIDXXUniq1800State)keeper.adjstate[getUnitID()].clone();
	else
		captadjparms=adjstate=new PIXCIDXXUniq1800State();
	// Bit 0x04 does the same for the serial-port parameters.
	if ((option&0x04)!=0 || keeper.rs232parm[getUnitID()]==null)
		keeper.rs232parm[getUnitID()]=new RS232SerialControlParms();
	// Works on a clone, so edits reach the keeper only through dispose.
	camstate=(Uniq600CLState)keeper.camstate[getUnitID()].clone();

	// Only these six submodels are accepted; each pair sets a line time and pixel clock that later
	// feed the exposure limits and ratecalc.
	switch (submodel){
		case 4904: case 4906:
			adjstate.maxframerate=30;
			adjstate.linetime=6.356066865823429e-05;
			adjstate.minrnl=1046;
			adjstate.camclock=27e6;
			// The control shares the cloned camstate and the keeper's serial parameters; option
			// bit 0x40 passes NOSHOWANDTELL, and setHooks then runs showAndTell instead.
			camctrl=
			 pan_camctrl = new Uniq600CLControl (
				this,
				(Uniq600CLState) camstate,
				keeper.rs232parm[getUnitID()],
				camtitle,
				cameraName(submodel),
				null,
				(option&0x40)!=0
				 ?CameraControlPanel.NOSHOWANDTELL:0 );			
			break;
		case 4898: case 4907:
			adjstate.maxframerate=30;
			adjstate.linetime=6.356066865823429e-05;
			adjstate.minrnl=1046;
			adjstate.camclock=27e6;
			camctrl=
			 pan_camctrl = new Uniq600CLControl (
				this,
				(Uniq600CLState) camstate,
				keeper.rs232parm[getUnitID()],
				camtitle,
				cameraName(submodel),
				null,
				(option&0x40)!=0
				 ?CameraControlPanel.NOSHOWANDTELL:0 );			
			break;
		// These two submodels use about half the line time of the others (3.19e-5 s against
		// 6.36e-5 s), so the same counts give about twice the frame rate.
		case 4905: case 4901:
			adjstate.maxframerate=30;
			adjstate.linetime=3.188063888800331e-05;
			adjstate.minrnl=1046;
			adjstate.camclock=50e6;
			camctrl=
			 pan_camctrl = new Uniq600CLControl (
				this,
				(Uniq600CLState) camstate,
				keeper.rs232parm[getUnitID()],
				camtitle,
				cameraName(submodel),
				null,
				(option&0x40)!=0
				 ?CameraControlPanel.NOSHOWANDTELL:0 );			
			break;	
		// An unknown submodel releases what the superclass built and fails; pan_camctrl is still
		// null here, so dispose writes nothing back to the keeper.
		default:
			dispose();
			throw new IllegalArgumentException();
		}

  	MoiFrases P=new MoiFrases(this.getClass());

  	// Binds to the camera state's mode character, 'n', 'a' or 'p', the values that setMuiDisable,
  	// ratecalc and setexp test.
  	lst_cammode=new MuiListInput (
		this, new RefIntVar(((Uniq600CLState)camstate).mode), P, "Camera Mode", MuiStyle.intWidth, true, 32);
	lst_cammode.addItem(P, "Normal", 'n');
	lst_cammode.addItem(P, "Async.", 'a');
	lst_cammode.addItem(P, "Pulse Width", 'p');
	lst_cammode.fixVar();
	lst_cammode.setTip(P,
		"Camera's operating mode; a duplicate of the camera's Mode control for convenience. "
           +"See the Uniq camera's manual for more information." );
	// Trigger mode characters 's' and 'c' are the values widgetsToCameraAndFormat and framemode
	// test.
	dox_trigmode=new MuiDoxInput (
		this, new RefIntVar(adjstate.trigmode), -1, true, 131072);
	dox_trigmode.addItem(P, "Single Shot", 's', true);
	dox_trigmode.addItem(P, "Continuous", 'c', true);
	dox_trigmode.fixVar();
	dox_trigmode.setTip(P,
		"In camera modes where initiation of each exposure is controlled externally (to the camera), "
		   +"whether the frame grabber is to continuously generate periodic exposure pulses." );
	// Trigger input characters 'n', '+', '-' and 'b' map to format bits 0x1, 0x2 and 0x10 in
	// widgetsToCameraAndFormat.
	lst_triginput=new MuiListInput (
		this, new RefIntVar(adjstate.triginput), P, "Trigger Input", MuiStyle.intWidth, true, 32);
	lst_triginput.addItem(P, "None", 'n');
	lst_triginput.addItem(P, "Rising Edge", '+');
	lst_triginput.addItem(P, "Falling Edge", '-');
	lst_triginput.addItem(P, "Snap Button", "Button", 'b');
	lst_triginput.fixVar();
	lst_triginput.setTip(P,
		"In camera modes where initiation of each exposure is controlled externally (to the camera), "
	       +"how each single exposure is to be triggered: None (for use with Continuous), the "
           +"rising edge of an external trigger, the falling edge of an external trigger, "
           +"or by clicking Snap." );
	// Range runs from one line time to 2^16*2^7 line times, in milliseconds. For submodel 4904
	// that is about 0.0636 ms to 533,000 ms; setMuiConstraints later replaces it using pixcistep.
	ni_exposure=new MuiNumInput (
		this, P, "Controlled Exposure", null, new RefDblVar(adjstate.exposure),
		new MoiConstraintDblTime(1*adjstate.linetime*1000,Math.pow(2,16)*Math.pow(2,7)*adjstate.linetime*1000),
		new MoiStrDblTime(102, 3, MuiStyle.intWidth, 15,2,2),
		new MoiIncDecDbl(1.0), MuiStyle.intWidth, -1069481952);
	ni_exposure.setTip(P,
		"In camera modes where the duration of each exposure is controlled externally (to the camera) "
		   +"and by the frame grabber, the duration of the exposure pulses." );
	// Starts limited to 0.005-15 Hz; setMuiConstraints sets the top to the submodel's
	// maxframerate.
	ni_framerate=new MuiNumInput (
		this, P, "Controlled Frame Rate", null, new RefDblVar(adjstate.framerate),
		new MoiConstraintDblFreq(.005,15.0),
		new MoiStrDblFreq(102, 3, MuiStyle.intWidth,
				786438,
				262144,262144),
		new MoiIncDecDbl(1.0,1.0,5,4), MuiStyle.intWidth, -1069481952);
	ni_framerate.setTip(P,
		"In camera modes where the initiation of each exposure is controlled externally (to the camera) "
           +"and where the frame grabber is generating periodic exposure pulses, the period, "
           +"or rate, of the exposure pulses." );
	// Bound to the same adjstate.framerate as ni_framerate, only formatted differently; the flip
	// keeps just one of the two on screen.
	ni_trigerate=new MuiNumInput (
		this, P, "Min. Retrigger Period", null, new RefDblVar(adjstate.framerate),
		new MoiConstraintDblFreq(.005,15.0),
		new MoiStrDblFreq(102, 3, MuiStyle.intWidth,
				786528,
				32,262144),
		new MoiIncDecDbl(1.0,1.0,5,4), MuiStyle.intWidth, -1069481952);
	ni_trigerate.setTip(P,
		"The minimum period after application of one trigger during which any additional triggers to "
          +"the frame grabber are ignored." );

	// Color submodels (4906, 4907, 4901) get a white-balance panel built on the keeper's stored
	// parameters, plus the Bayer widgets.
	if (isColor(submodel)){
		pan_whitebalance2=
		 new WhiteBalance2Panel(null, D, E, F, keeper.wbparm[getUnitID()], 513);
		addBayerSharpenWidget(P);
		addBayerAlgWidget(P);
		}	
	
	flp_framerate=new MuiFlip();
	flp_framerate.addFlip('f', ni_framerate);
	flp_framerate.addFlip('t', ni_trigerate);

	// Loads initial widget values into adjstate and sets enabled states before layout; card and
	// card0 are still null at this point.
	this.getMuiInput(null);
	this.setMuiDisable(camstate);

	box_trig=new MuiBoxN (P, "Trigger", new GridBagLayout(), 3407872);
	AwtX.gridBagAdd(box_trig, 0, -1, 1, 1, GridBagConstraints.EAST, lst_cammode);
	AwtX.gridBagAdd(box_trig, 0, -1, 1, 1, GridBagConstraints.EAST, ni_exposure);
	AwtX.gridBagAdd(box_trig, 0, -1, 1, 1, GridBagConstraints.EAST, flp_framerate);
	AwtX.gridBagAdd(box_trig, 0, -1, 1, 1, GridBagConstraints.EAST, lst_triginput);
	AwtX.gridBagAdd(box_trig, 0, -1, 1, 1, GridBagConstraints.EAST,
		dox_trigmode, MuiStyle.getScaledVerticalInsets(50));

	// Sharpen and Bayer-algorithm widgets are added only when they exist.
	MuiBoxN   resBox=new MuiBoxN(P, "Resolution", new GridBagLayout(), 3407872);
	if (ni_sharpen!=null)
	 AwtX.gridBagAdd(resBox, 0, -1, 1, 1, GridBagConstraints.EAST, ni_sharpen);
	if (lst_bayeralg!=null)
	 AwtX.gridBagAdd(resBox, 0, -1, 1, 1, GridBagConstraints.EAST, lst_bayeralg);
	AwtX.gridBagAdd(resBox, 0, -1, 1, 1, GridBagConstraints.EAST,
	 GridBagConstraints.HORIZONTAL, btn_aoiall, MuiStyle.getScaledVerticalInsets());
	AwtX.gridBagAdd(resBox, 0, -1, 1, 1, GridBagConstraints.EAST,
	 GridBagConstraints.HORIZONTAL, btn_aoisub);

	// These card names are the ones setMuiDisable selects.
	card0=new MuiCard(393216);
	card0.addCard(P, "Buf", "Capt Buf", box_bufs);
	card0.addCard(P, "Res", "Capt Res", resBox);
	card0.addCard(P, "Trig", "Capt Trig", box_trig);	

	card=new MuiCard(1310720);
	card.addCard(P, "Capt", new MuiBox1(P, "Capture", new MuiBorderPanel(null, null, card0, null, box_live)));
	card.addCard(P, "Preset", pan_saved);
	if (pan_whitebalance2!=null) card.addCard(P, "Color", new MuiBox1(P, "Color & White Balance", pan_whitebalance2));

	this.swingSetLayout(new BorderLayout());
	// Titles the main box with the board name when no image object is given, otherwise with the
	// configured model of its unit.
	this.swingAdd(
		BorderLayout.CENTER,
		new MuiBox1 (
			(E==null)
				?D.getBoardName()
				:D.modelName(D.getConfModel(E.getUnitID()), true),
			card ) );

	this.swingAdd(BorderLayout.EAST, new MuiBox1(camtitle, pan_camctrl));

	this.pack();
	this.setDefaultLocation();
	this.setVisible(true);

	// With option bit 0x40 the hooks are left to the caller, whose later setHooks call also
	// triggers the control's showAndTell.
	if ((option&0x40)==0)
		super.setHooks();
	
	}


/* hooks **********************************************************************/

protected void setHooks(){
	// Runs the control's showAndTell only when the constructor suppressed it with bit 0x40, then
	// installs the inherited hooks.
	if ((_options&0x40)!=0)
		if (pan_camctrl instanceof Uniq600CLControl)
			((Uniq600CLControl)pan_camctrl).showAndTell();
	super.setHooks();
	}

public void dispose(){
	// Saves edits to the keeper only when a camera control exists, so a failed construction leaves
	// stored state unchanged.
	if (pan_camctrl!=null){
		// A camera state of another type is ignored, and the keeper keeps its previous state.
		try{
		keeper.camstate[getUnitID()] 
		 = (Uniq600CLState) pan_camctrl.getCameraState(); }
		catch (ClassCastException E){}
		// Serial parameters are stored back only when the control's object has the same class as
		// the stored one, so the cast below cannot fail.
		if ( pan_camctrl.getRS232Parms().getClass().getName()
		 .equals(keeper.rs232parm[getUnitID()].getClass().getName())              )
			keeper.rs232parm[getUnitID()] 
			 = (RS232SerialControlParms) pan_camctrl.getRS232Parms();
		// Stores a clone of adjstate, matching the clone taken in the constructor.
		keeper.adjstate[getUnitID()]=(PIXCIDXXUniq1800State)adjstate.clone();
		}
	if (pan_camctrl!=null) pan_camctrl.dispose(); 
	// White-balance parameters are saved through the panel's getParmsCopy.
	if (pan_whitebalance2!=null){
		keeper.wbparm[getUnitID()]=
		 pan_whitebalance2.getParmsCopy();}
	super.dispose(); }

public static int getAdjustPanelType(){ return TYPECAMERACUSTOM; }


/* snap **********************************************************************/
 
protected void snapExsyncParameters(RefString exsyncBuffer, Object[] userInput){
	// Captures the trigger box and the camera mode list as the exsync snapshot.
	snapParameters(exsyncBuffer, userInput, box_trig, lst_cammode);	
	}


/* formatting ****************************************************************/

void getMuiInput(Object s){
	// Reads every trigger and exposure widget into adjstate; each rate widget is read only when s
	// is null or is that widget.
	adjstate.triginput=lst_triginput.getTheVar().get();
	adjstate.trigmode=dox_trigmode.getTheVar().get();
	adjstate.exposure=((RefDbl)ni_exposure.getTheVar()).get();
	if (s==null || s==ni_framerate)
		adjstate.framerate=((RefDbl)ni_framerate.getTheVar()).get();
	// Both rate widgets write adjstate.framerate; when s is null the retrigger widget is read
	// last, and its value wins.
	if (s==null || s==ni_trigerate)
		adjstate.framerate=((RefDbl)ni_trigerate.getTheVar()).get();
	super.getMuiInput(s);
	}

void setMuiInput(){
	// Pushes adjstate back into every widget; the retrigger widget shows the same framerate as the
	// rate widget.
	ni_exposure.updateVar(adjstate.exposure);
	ni_framerate.updateVar(adjstate.framerate);
	ni_trigerate.updateVar(adjstate.framerate);
	lst_triginput.updateVar(adjstate.triginput);
	dox_trigmode.updateVar(adjstate.trigmode);
	lst_cammode.updateVar(((Uniq600CLState)camstate).mode);	
	super.setMuiInput();
	}

void setMuiConstraints(CameraState C, Kpxvidstate D){
	Uniq600CLState Cl=(Uniq600CLState) C;
	// Exposure runs from one line to 2^16*2^7 steps, in milliseconds. Frame rate runs from 0.005
	// Hz to the submodel's maxframerate, for example 15 Hz for submodel 4904 at speed 1.
	double minExp=1*adjstate.linetime*1000;
	double maxExp=Math.pow(2,16)*Math.pow(2,7)*adjstate.pixcistep*1000;
	double minFr=.005;
	double maxFr=adjstate.maxframerate;
	ni_exposure.setConstraintsAndFix(new MoiConstraintDblTime(minExp,maxExp));
	ni_framerate.setConstraintsAndFix(new MoiConstraintDblFreq(minFr,maxFr));
	ni_trigerate.setConstraintsAndFix(new MoiConstraintDblFreq(minFr,maxFr));
	// Clamps the stored values to the new limits; for example, a 40 Hz rate with a 30 Hz maximum
	// becomes 30.
	adjstate.exposure=Math.min(maxExp,Math.max(minExp,adjstate.exposure));
	adjstate.framerate=Math.min(maxFr,Math.max(minFr,adjstate.framerate));
	super.setMuiConstraints(C, D);	
	}

void setMuiDisable(CameraState C, Kpxvidstate D){
	Uniq600CLState Cl=(Uniq600CLState) C;
	// Camera mode can be changed only while the control's channel is open or offline.
	lst_cammode.setActive(pan_camctrl.isChannelOpenOrOffline(), 0);	
	// Remembers which widgets were active, so the tab jump below fires only when one becomes newly
	// active.
	boolean A=dox_trigmode.getActive();
	boolean B=lst_triginput.getActive();
	boolean O=ni_framerate.getActive();
	boolean P=ni_exposure.getActive();
	boolean Q=ni_trigerate.getActive();
	// Trigger mode and input apply only in async ('a') and pulse-width ('p') camera modes.
	dox_trigmode.setActive
	 (( ((Uniq600CLState) C).mode=='a'||((Uniq600CLState) C).mode=='p'), 0);
	lst_triginput.setActive
	 (( ((Uniq600CLState) C).mode=='a'||((Uniq600CLState) C).mode=='p'), 0);
	// Rate is user-set only when the grabber free-runs: an external camera mode, no trigger input,
	// and continuous mode.
	ni_framerate.setActive
	 (( ((Uniq600CLState) C).mode=='a'||((Uniq600CLState) C).mode=='p')
      && adjstate.triginput=='n' && adjstate.trigmode=='c', 0);
	// Exposure is grabber-controlled only in pulse-width mode; in the other modes setexp derives
	// it from the camera's shutter.
	ni_exposure.setActive
	 ( ((Uniq600CLState) C).mode=='p', 0);
	// Edge triggers swap the rate widget for the retrigger period.
	ni_trigerate.setActive( adjstate.triginput=='+'||adjstate.triginput=='-', 0);
	flp_framerate.setFlip
	 ((adjstate.triginput=='+'||adjstate.triginput=='-')?'t':'f');

	// When a control becomes newly enabled, the Capt and Trig tabs are brought forward so it is
	// visible; the null check covers the time before the constructor builds the cards.
	if (  !A&&dox_trigmode.getActive()
	   || !B&&lst_triginput.getActive()
		|| !O&&ni_framerate.getActive()
		|| !P&&ni_exposure.getActive()
		|| !Q&&ni_trigerate.getActive()){
		try{
		if (card!=null&&card0!=null){
			card.setCard("Capt");
			card0.setCard("Trig");
			}}
		catch(IllegalArgumentException E){}
		}
	
	super.setMuiDisable(C, D);	
	}


void formatToCameraAndWidgets(CameraState C, Kpxvidstate D){

	Uniq600CLState Cl=(Uniq600CLState) C;

	// Derives exposure and framerate from the format's registers or the camera shutter before the
	// trigger bits are decoded.
	setexp(C,D);

    // Decodes bits as widgetsToCameraAndFormat writes them. Without 0x1, input is the Snap button
    // single shot, or no input continuous when 0x2 is set; with 0x1, input is rising when 0x10 is
    // clear and falling when it is set. For example, 0x3 gives '+' and 's'.
    switch (D.xcdxxformat.PRINC&0x13){
	case 0x0: case 0x10: 
		adjstate.triginput='b'; adjstate.trigmode='s'; break;
	case 0x1: case 0x3:
		adjstate.triginput='+'; adjstate.trigmode='s'; break;
	case 0x2: case 0x12:
		adjstate.triginput='n'; adjstate.trigmode='c'; break;
	case 0x11: case 0x13:
		adjstate.triginput='-'; adjstate.trigmode='s'; break;
		}

	framemode(D);																				

	super.formatToCameraAndWidgets(C, D);

	}	 	


void cameraToFormatAndWidgets(CameraState C, Kpxvidstate D){
	Uniq600CLState Cl=(Uniq600CLState) C;

	// Grabber timing counts are in whole line times, so ratecalc and setexp use linetime as their
	// unit step.
	adjstate.pixcistep=adjstate.linetime;
	// Bit 0x4 is set here and again in widgetsToCameraAndFormat.
	D.xcdxxformat.PRINC|=0x4;

	// Normal camera mode has no grabber trigger: single shot, no input, and bits 0x1, 0x2 and
	// 0x800 cleared, which framemode maps to periodicity 1.
	if (Cl.mode=='n'){
		adjstate.trigmode='s';
		adjstate.triginput='n';
		D.xcdxxformat.PRINC&=~0x803;
		}

	// Square pixels for both entries.
	D.vidformat.pixelheight[0]=
	D.vidformat.pixelwidth[0]=1;
	D.vidformat.pixelheight[1]=
	D.vidformat.pixelwidth[1]=1;

    // The DS submodels keep a height of 1034, use camera speed 1, and need at least 1049 line
    // times in prin.
    if (submodel==4905 || submodel==4901){ // UP1800DS, UC1800DS
	    D.vidformat.yviddim[1]=1034;
      	D.vidformat.is.hoffset=41;
      	D.vidformat.is.voffset=6;
      	adjstate.maxframerate=30;
      	adjstate.minrnl=1049;
      	Cl.speed=1;
	    }
    // At speed 1 these submodels run 1390x1036 with a 15 Hz limit. Any other speed halves the size
    // to 694x518, raises the limit to 30 Hz, lowers minrnl to 524 and roughly halves camclock.
    if (submodel==4904||submodel==4906||submodel==4898||submodel==4907){
		D.vidformat.yviddim[1]=1036;
		D.vidformat.xviddim[1]=1390;
		D.vidformat.is.hoffset=48;
		D.vidformat.is.voffset=10;
		adjstate.maxframerate=15;
		adjstate.minrnl=1049;
		adjstate.camclock=26.997840172786176e6;
		if (Cl.speed!=1){
			D.vidformat.yviddim[1]=518;
			D.vidformat.xviddim[1]=694;
			D.vidformat.is.hoffset=27;
			D.vidformat.is.voffset=10;
			adjstate.maxframerate=30;
			adjstate.minrnl=524;
			adjstate.camclock=13.500742540839747e6;
			}}
	if (submodel==4885||submodel==4886){	
		D.vidformat.yviddim[1]=494;
		D.vidformat.is.voffset=27;
		adjstate.maxframerate=60;
		adjstate.minrnl=521;
		if (Cl.speed!=1){
			D.vidformat.yviddim[1]=252;
			D.vidformat.is.voffset=5;
			adjstate.maxframerate=120;
			adjstate.minrnl=258;
			}}
	
	// Re-derives exposure with the new maxframerate; ratecalc then re-encodes the registers with
	// the new minrnl and pixcistep, and framemode reads the result, so the order matters.
	setexp(C,D);

	ratecalc(C,D);

	framemode(D);
		
	super.cameraToFormatAndWidgets(C, D);

	}

void widgetsToCameraAndFormat(CameraState C, Kpxvidstate D, Object S){

	Uniq600CLState Cl=(Uniq600CLState) C;	

	// Keeps only bit 0x20 of PRINC and clears prin, so every other trigger and rate bit is rebuilt
	// from adjstate below.
	D.xcdxxformat.PRINC&=0x20;
	D.xcdxxformat.prin=0;
	D.xcdxxformat.PRINC|=0x4;

	// Single shot with no input is not kept. A change made on the input list becomes continuous;
	// any other change picks the Snap button.
	if (adjstate.trigmode=='s' && adjstate.triginput=='n')
		if (S==lst_triginput)
			adjstate.trigmode='c';
		else
			adjstate.triginput='b';

	if (adjstate.trigmode=='c')
		D.xcdxxformat.PRINC|=0x2;
	// A new exposure resets the rate to the maximum, and ratecalc then lowers it as needed to fit
	// the exposure plus minrnl lines.
	if (S==ni_exposure)
		adjstate.framerate=adjstate.maxframerate;
	// Input and mode are kept consistent: any input but none means single shot, and continuous
	// means no input. For example, choosing Continuous while on Rising Edge sets input 'n', so 0x2
	// stays and 0x1 is cleared.
	if (S==lst_triginput&&pxlib!=null&&adjstate.triginput!='n')
		adjstate.trigmode='s';
	if (S==dox_trigmode&&pxlib!=null&&adjstate.trigmode=='c')
		adjstate.triginput='n';

	// Inputs '+' and '-' set bits 0x1 and 0x2 and choose the edge with 0x10; 'b' clears both 0x1
	// and 0x2, overriding the continuous bit.
	switch (adjstate.triginput){
		case 'n':
			D.xcdxxformat.PRINC&=~0x1;
			break;
		case 'b':
			D.xcdxxformat.PRINC&=~0x1;
			D.xcdxxformat.PRINC&=~0x2;
			break;
		case '+':
			D.xcdxxformat.PRINC|=0x1;
			D.xcdxxformat.PRINC|=0x2;
			D.xcdxxformat.PRINC&=~0x10;
			break;
		case '-':	
			D.xcdxxformat.PRINC|=0x1;
			D.xcdxxformat.PRINC|=0x2;
			D.xcdxxformat.PRINC|=0x10;
			break;
		}

	// Rate registers and bit 0x800 are encoded last; framemode then reads the finished bits.
	ratecalc(C, D);

	framemode(D);																				

	super.widgetsToCameraAndFormat(C, D, S);
			
	}

private void framemode(Kpxvidstate D){
	// Maps the external-timing bit 0x800 and trigger bits to field periodicity. An edge trigger
	// gives 8 with continuous and 2 with single; no edge gives 1 with continuous and 4 with
	// single. Without 0x800, the final check forces 1.
	if ((D.xcdxxformat.PRINC&0x801)==0x801&&adjstate.trigmode=='c'){
		D.vidformat.is.fieldperiodicity=8;}
	else if ((D.xcdxxformat.PRINC&0x801)==0x801&&adjstate.trigmode=='s'){
		D.vidformat.is.fieldperiodicity=2;}
	else if ((D.xcdxxformat.PRINC&0x803)==0x802){
		D.vidformat.is.fieldperiodicity=1;}
	else if ((D.xcdxxformat.PRINC&0x803)==0x800){
		D.vidformat.is.fieldperiodicity=4;}
	if ((D.xcdxxformat.PRINC&0x800)==0x0){
		D.vidformat.is.fieldperiodicity=1;}
}

private void ratecalc(CameraState C, Kpxvidstate D){
	Uniq600CLState Cl=(Uniq600CLState) C;

	int				shift=0;
	int				step=0;

	// Clears the shift and step bits (0x380, 0x40) and the low 16 bits of both counts before
	// rebuilding them; outside modes 'a' and 'p' both counts end up 1.
	D.xcdxxformat.PRINC&=~0x3c0;
	D.xcdxxformat.prin&=~0xffff;	
	D.xcdxxformat.EXSYNC&=~0x0000;
	D.xcdxxformat.exsync&=~0xffff;	

	double val1, val2;

	val1=1;
	val2=1;
	// Only external modes set bit 0x800 and compute counts. val1 is exposure in line times, at
	// least one; val2 is the rest of the period, at least minrnl; framerate is recomputed from
	// their sum. For example, linetime 6.356e-5 s with 10 ms at 10 Hz gives val1 about 157, val2
	// about 1416, and the rate stays at 10 Hz.
	if (Cl.mode=='a'||Cl.mode=='p'){
		D.xcdxxformat.PRINC|=0x800;
		double exposure=adjstate.exposure/1000.;
		val1=Math.max(adjstate.linetime,exposure)/adjstate.pixcistep;
		val2=Math.max(1/(adjstate.pixcistep*adjstate.framerate)-val1,adjstate.minrnl);
		adjstate.framerate=1/((val2+val1)*adjstate.pixcistep);

		// Counts must fit 16 bits: the first halving sets step, and further halvings raise shift.
		// For example, 5000 ms at 0.1 Hz gives about 78,666 for each count, halved once to 39,333
		// with step 1 and shift 0.
		if (((int)val1>0xffff)|((int)val2>0xffff)){
			step=1;	
			val1=val1/2;
			val2=val2/2;
			}
		while(shift>=0&&shift<8&&(((int)val1>0xffff)|((int)val2>0xffff))){
			val1=val1/2;
			val2=val2/2;
			shift++;
			}
		// After eight further halvings, shift is held at 7 and both counts are clamped to 0xffff.
		if(shift>=8){
			shift=7;
			val1=Math.min(val1,0xffff);
			val2=Math.min(val2,0xffff);
			}
		}	

	// Both counts are at least 1 and are rounded into 16-bit short fields; values above 0x7fff
	// become negative, and setexp recovers them by masking with 0xffff.
	val2=Math.max(val2,1);
	val1=Math.max(val1,1);

	D.xcdxxformat.exsync=(short)IntX.round(val1);
	D.xcdxxformat.prin=(short)IntX.round(val2);

	// Shift goes to bits 7-9 and step to bit 6, the positions setexp reads back.
	D.xcdxxformat.PRINC|=(shift<<7);
	D.xcdxxformat.PRINC|=step<<6;

	D.vidformat.is.framerate=IntX.doubleToRatio(adjstate.framerate, 0x40000000, 0);
		
}

private void setexp(CameraState C, Kpxvidstate D){

	Uniq600CLState Cl=(Uniq600CLState) C;

	// Outside external modes, exposure comes from the camera's normal-mode shutter for its speed:
	// 1000/shutter ms, or one frame at maxframerate when the shutter is 0. For example, shutter
	// 100 gives 10 ms, and 0 at 30 Hz gives about 33.3 ms.
	if (Cl.mode!='a' && Cl.mode!='p'){
		int shutter=(Cl.speed==1)
			?Cl.NMNSshutter
			:Cl.NMDSshutter;
		if (shutter==0)
			adjstate.exposure=1000. / adjstate.maxframerate;
		else
			adjstate.exposure=1000. / shutter;
		}
	else{

		// External modes invert ratecalc: each count times pixcistep times 2^(shift+step) gives
		// seconds. For example, 39,333 with step 1 and linetime 6.356e-5 s gives about 5 s,
		// matching the ratecalc example.
		int E1=D.xcdxxformat.exsync&0xffff;
		int	shift=(D.xcdxxformat.PRINC&0x0380)>>7;
		int step=(D.xcdxxformat.PRINC&0x0040)>>6;

		double val1=(E1)*(adjstate.pixcistep)*Math.pow(2.0,shift);
		int E2= D.xcdxxformat.prin&0xffff;
		double val2=(E2)*(adjstate.pixcistep)*Math.pow(2.0,shift);

		if(step==1){
			val1=(E1)*(adjstate.pixcistep)*Math.pow(2.0,shift+1);
			val2=(E2)*(adjstate.pixcistep)*Math.pow(2.0,shift+1);
			}
		adjstate.framerate=1/(val1+val2);
		adjstate.exposure=1000./15;

		// Pulse-width mode takes exposure from the exsync time; async mode uses the camera's async
		// shutter in the same way as the normal modes.
		if (Cl.mode=='p')
			adjstate.exposure=val1*1000.;
		else if(Cl.mode=='a'){
			int shutter=(Cl.speed==1)
				?Cl.AMNSshutter
				:Cl.AMDSshutter;
			if (shutter==0)
				adjstate.exposure=1000. / adjstate.maxframerate;
			else
				adjstate.exposure=1000. / shutter;
			}
		}
	}	

/* ACTION ********************************************************************/

public void muiAction(Object S, Object A, Object M){
	// The mode list is forwarded to the control's own list and action, then returns without
	// reading widgets, so camera mode changes only through the control.
	if (S==lst_cammode){
		if (pan_camctrl instanceof Uniq600CLControl){
			((Uniq600CLControl)pan_camctrl).lst_cammode.updateVar(lst_cammode.getTheVar().get());
			((Uniq600CLControl)pan_camctrl).muiAction(((Uniq600CLControl)pan_camctrl).lst_cammode, null, null);
			}
		return;
		}
	// Other inputs are read into adjstate, passing the source so only the matching rate widget is
	// read, before the inherited action handling.
	if (S instanceof MuiInput)
		getMuiInput(S);
	super.muiAction1(S, A);
	}

/* UTILITIES *****************************************************************/

private String cameraName(int submodel){
	// Display name for each accepted submodel, passed to the camera control; unknown values give
	// an empty string.
	switch (submodel){
		case 4904: return("UP1800");
		case 4906: return("UC1800");
		case 4907: return("UC1800-12Bit");
		case 4898: return("UP1800-12Bit");
		case 4901: return("UC1800DS");
		case 4905: return("UP1800DS");
		default:   return(""); }}

/**
 * Selects the submodels that get white-balance and Bayer widgets; unknown values count as
 * monochrome.
 */
private boolean isColor(int submodel){
	switch (submodel){
		case 4904: return(false);
		case 4906: return(true);
		case 4907: return(true);
		case 4898: return(false);
		case 4901: return(true);
		case 4905: return(false);
		default:   return(false); }}	

/**
 * White-balance panel whose per-mode defaults are filled by enumModeParms.
 */
class WhiteBalance2Panel
extends PIXCIDXXWhiteBalance3Panel{
	
	public WhiteBalance2Panel
		(CameraControlPanel A, Kpxlib B, VideoImageObj C, ImageVorkerVideo D, PIXCIDXXWhiteBalanceParms E, int option){
		// Passes the caller's option bits straight through.
		super(A, B, C, D, E, 0|option);
		}

	/**
	 * Fills wbc with defaults for mode index whichmode, and returns false when indexToTriplet
	 * reports -1 for it.
	 */
	protected boolean enumModeParms(int whichmode, PIXCIDXXWhiteBalanceParms.WBC wbc){	
	
	// enumerate mode triplets.
 
		if (indexToTriplet(whichmode)==-1) return(false);
		// Unpacks three byte fields from the triplet: bits 16-23, 8-15 and 0-7.
		int rnl=(indexToTriplet(whichmode)>>16)&0xff;
		int rgm=(indexToTriplet(whichmode)>>8)&0xff;
		int vln=(indexToTriplet(whichmode)>>0)&0xff;

	// fill in defaults.

		wbc.vidimage=new Kpxvidimage();
		// Unless option bit 0x200 is set, vln values 0 to 4 pick bp.arg[0]; other values leave it
		// as the new Kpxvidimage has it.
		if ((options&0x200)==0){
			switch (vln){
				case 0:
					wbc.vidimage.bp.arg[0]=27;
					break;
				case 1:
					wbc.vidimage.bp.arg[0]=51;
					break;
				case 2:
					wbc.vidimage.bp.arg[0]=15;
					break;
				case 3:
					wbc.vidimage.bp.arg[0]=18;
					break;
				case 4:
					wbc.vidimage.bp.arg[0]=0;
					break;
				}}
		// Presets are keyed by rnl*_ncqmodes()+rgm. Keys 3, 5 and 7 add a color conversion matrix
		// and set cs.mode 1; keys 2, 4 and 6 keep cs.mode 0; any other key sets only gamma and
		// modes.
		switch(rnl*_ncqmodes()+rgm){			
			case 2:
				wbc.vidimage.wb.brightreference[0][0]=512;
				wbc.vidimage.wb.brightreference[0][1]=585;
				wbc.vidimage.wb.brightreference[0][2]=583;
				wbc.vidimage.wb.brighttarget[0][0]=561;
				wbc.vidimage.wb.brighttarget[0][1]=561;
				wbc.vidimage.wb.brighttarget[0][2]=561;
				wbc.vidimage.wb.darkreference[0][0]=0;
				wbc.vidimage.wb.gamma[0][0]=1000;
				wbc.vidimage.cs.mode=0;
				wbc.vidimage.cs.order=1;
				wbc.vidimage.wb.mode=3;
				break;
			case 3:
				wbc.vidimage.wb.brightreference[0][0]=498;
				wbc.vidimage.wb.brightreference[0][1]=574;
				wbc.vidimage.wb.brightreference[0][2]=557;
				wbc.vidimage.wb.brighttarget[0][0]=439;
				wbc.vidimage.wb.brighttarget[0][1]=538;
				wbc.vidimage.wb.brighttarget[0][2]=471;
				wbc.vidimage.wb.darkreference[0][0]=0;
				wbc.vidimage.wb.gamma[0][0]=1000;
				// Set color conversion coefs.
				wbc.ccintorgb[1][1]=1.31983554363250732422;
				wbc.ccintorgb[1][2]=0.33501580357551574707;
				wbc.ccintorgb[1][3]=-0.46095007658004760742;
				wbc.ccintorgb[1][4]=0;
				wbc.ccintorgb[2][1]=-0.59864324331283569336;
				wbc.ccintorgb[2][2]=2.31941890716552734375;
				wbc.ccintorgb[2][3]=-0.93871241807937622070;
				wbc.ccintorgb[2][4]=0;
				wbc.ccintorgb[3][1]=0.24779418110847473145;
				wbc.ccintorgb[3][2]=-0.89898145198822021484;
				wbc.ccintorgb[3][3]=1.94788420200347900391;
				wbc.ccintorgb[3][4]=0;
				wbc.vidimage.cs.mode=1;
				wbc.vidimage.cs.order=1;
				wbc.vidimage.wb.mode=3;
				break;
			case 4:
				wbc.vidimage.wb.brightreference[0][0]=309;
				wbc.vidimage.wb.brightreference[0][1]=400;
				wbc.vidimage.wb.brightreference[0][2]=334;
				wbc.vidimage.wb.brighttarget[0][0]=348;
				wbc.vidimage.wb.brighttarget[0][1]=348;
				wbc.vidimage.wb.brighttarget[0][2]=348;
				wbc.vidimage.wb.darkreference[0][0]=0;
				wbc.vidimage.wb.gamma[0][0]=1000;
				wbc.vidimage.cs.mode=0;
				wbc.vidimage.cs.order=1;
				wbc.vidimage.wb.mode=3;
				break;
			case 5:
				wbc.vidimage.wb.brightreference[0][0]=444;
				wbc.vidimage.wb.brightreference[0][1]=536;
				wbc.vidimage.wb.brightreference[0][2]=507;
				wbc.vidimage.wb.brighttarget[0][0]=416;
				wbc.vidimage.wb.brighttarget[0][1]=470;
				wbc.vidimage.wb.brighttarget[0][2]=455;
				wbc.vidimage.wb.darkreference[0][0]=0;
				wbc.vidimage.wb.gamma[0][0]=1000;
				// Set color conversion coefs.
				wbc.ccintorgb[1][1]=1.31983554363250732422;
				wbc.ccintorgb[1][2]=0.33501580357551574707;
				wbc.ccintorgb[1][3]=-0.46095007658004760742;
				wbc.ccintorgb[1][4]=0;
				wbc.ccintorgb[2][1]=-0.59864324331283569336;
				wbc.ccintorgb[2][2]=2.31941890716552734375;
				wbc.ccintorgb[2][3]=-0.93871241807937622070;
				wbc.ccintorgb[2][4]=0;
				wbc.ccintorgb[3][1]=0.24779418110847473145;
				wbc.ccintorgb[3][2]=-0.89898145198822021484;
				wbc.ccintorgb[3][3]=1.94788420200347900391;
				wbc.ccintorgb[3][4]=0;
				wbc.vidimage.cs.mode=1;
				wbc.vidimage.cs.order=1;
				wbc.vidimage.wb.mode=3;
				break;
			case 6:
				wbc.vidimage.wb.brightreference[0][0]=657;
				wbc.vidimage.wb.brightreference[0][1]=517;
				wbc.vidimage.wb.brightreference[0][2]=322;
				wbc.vidimage.wb.brighttarget[0][0]=499;
				wbc.vidimage.wb.brighttarget[0][1]=499;
				wbc.vidimage.wb.brighttarget[0][2]=499;
				wbc.vidimage.wb.darkreference[0][0]=0;
				wbc.vidimage.wb.gamma[0][0]=1000;
				wbc.vidimage.cs.mode=0;
				wbc.vidimage.cs.order=1;
				wbc.vidimage.wb.mode=3;
				break;
			case 7:
				wbc.vidimage.wb.brightreference[0][0]=650;
				wbc.vidimage.wb.brightreference[0][1]=511;
				wbc.vidimage.wb.brightreference[0][2]=316;
				wbc.vidimage.wb.brighttarget[0][0]=244;
				wbc.vidimage.wb.brighttarget[0][1]=299;
				wbc.vidimage.wb.brighttarget[0][2]=262;
				wbc.vidimage.wb.darkreference[0][0]=0;
				wbc.vidimage.wb.gamma[0][0]=1000;
				// Set color conversion coefs.
				wbc.ccintorgb[1][1]=1.31983554363250732422;
				wbc.ccintorgb[1][2]=0.33501580357551574707;
				wbc.ccintorgb[1][3]=-0.46095007658004760742;
				wbc.ccintorgb[1][4]=0;
				wbc.ccintorgb[2][1]=-0.59864324331283569336;
				wbc.ccintorgb[2][2]=2.31941890716552734375;
				wbc.ccintorgb[2][3]=-0.93871241807937622070;
				wbc.ccintorgb[2][4]=0;
				wbc.ccintorgb[3][1]=0.24779418110847473145;
				wbc.ccintorgb[3][2]=-0.89898145198822021484;
				wbc.ccintorgb[3][3]=1.94788420200347900391;
				wbc.ccintorgb[3][4]=0;
				wbc.vidimage.cs.mode=1;
				wbc.vidimage.cs.order=1;
				wbc.vidimage.wb.mode=3;
				break;
			default:
				wbc.vidimage.wb.gamma[0][0]=1000;
				wbc.vidimage.cs.mode=0;
				wbc.vidimage.cs.order=1;
				wbc.vidimage.wb.mode=3;
				break;}
				
	// Identity color conversion when the color space mode is 0.
		
		if (wbc.vidimage.cs.mode==0){
			setIdentity(wbc.ccintorgb);}

		// The same matrix also seeds csintorgb, with saturation at 100.
		LinearAlgebra.copy(wbc.ccintorgb, wbc.csintorgb);
		wbc.saturation=100;

	// Copy the first entry's settings to all channels of both entries.
		
		for (int i=0;i<2;i++){		
			// Gamma and dark reference take the single [0][0] value on all three channels, while
			// bright targets and references copy entry 0's per-channel values into entry 1.
			wbc.vidimage.wb.gamma[i][0]
			 =wbc.vidimage.wb.gamma[i][1]
			 =wbc.vidimage.wb.gamma[i][2]
			 =wbc.vidimage.wb.gamma[0][0];
			wbc.vidimage.wb.darkreference[i][0]
			 =wbc.vidimage.wb.darkreference[i][1]
			 =wbc.vidimage.wb.darkreference[i][2]
			 =wbc.vidimage.wb.darkreference[0][0];
			wbc.vidimage.wb.brighttarget[i][0]
			=wbc.vidimage.wb.brighttarget[0][0];
			wbc.vidimage.wb.brighttarget[i][1]
			=wbc.vidimage.wb.brighttarget[0][1];
			wbc.vidimage.wb.brighttarget[i][2]
			=wbc.vidimage.wb.brighttarget[0][2];
			wbc.vidimage.wb.brightreference[i][0]
			=wbc.vidimage.wb.brightreference[0][0];
			wbc.vidimage.wb.brightreference[i][1]
			=wbc.vidimage.wb.brightreference[0][1];
			wbc.vidimage.wb.brightreference[i][2]
			=wbc.vidimage.wb.brightreference[0][2];
			}
				
		return(true); }
  
}	// WhiteBalance2Panel

}	// PIXCIDXXUniq1800Adjust
