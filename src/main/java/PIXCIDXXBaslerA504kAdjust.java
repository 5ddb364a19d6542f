import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

/** Basler A504k camera adjust panel.
*/
class PIXCIDXXBaslerA504kAdjust
   extends XCAPCaptureAdjustPanel
   implements MuiInputee
{
/**
   Construct and show panel.
*/
public PIXCIDXXBaslerA504kAdjust(
	MuiFrame frame, // frame associated with panel
	Kpxlib pxlib, // interface API to board
	VideoImageObj imageobj, // corresponding ImageVorkerVideo & image,
				// nonnull to talk to camera else null
	ImageVorkerVideo imagevorker, // associated imagevorker
				// nonnull for video live else null
	int options, // extra options
	int model, // board model
	int submodel, // device submodel from initialize
	String title // title for Cameralink control
) {
	// The boolean constructor never shows the panel, so a subclass can finish its own setup first.
	// This one shows only after construction is complete.
	this(true,
	   frame,
	   pxlib,
	   imageobj,
	   imagevorker,
	   options,
	   model,
	   submodel,
	   title,
	   "" );
	showAndTell();
}

/**
   Pack, place and show the panel.
*/
protected void showAndTell() {
	pack();
	setDefaultLocation();
	setVisible(true);
	// Hooks are installed only after the panel is visible.
	super.setHooks();
}

/**
   Constructor.
*/
public PIXCIDXXBaslerA504kAdjust(
	boolean dummy, // unused, distinguishes from the showing constructor
	MuiFrame frame, // frame associated with panel
	Kpxlib pxlib, // interface API to board
	VideoImageObj imageobj, // corresponding ImageVorkerVideo & image,
				// nonnull to talk to camera else null
	ImageVorkerVideo imagevorker, // associated imagevorker
				// nonnull for video live else null
	int options, // extra options
	int model, // board model
	int submodel, // device submodel from initialize
	String title, // title for Cameralink control
	String optnames // control option names
) {
	// construct superclass
	super(
	   frame,
	   pxlib,
	   imageobj,
	   imagevorker,
	   true,
	   options );
	this.submodel = submodel;
	this.model = model;
	// get parameters
	if( (options & 1) != 0 || keeper.camstate[getUnitID()] == null )
		keeper.camstate[getUnitID()] = new BaslerA504State();
	if( (options & 1) == 0 && keeper.adjstate[getUnitID()] != null )
		captadjparms = adjstate = (PIXCIDXXBaslerA504kState)keeper.adjstate[getUnitID()].clone();
	else
		captadjparms = adjstate = new PIXCIDXXBaslerA504kState();
	if( (options & 4) != 0 || keeper.camlinkparm[getUnitID()] == null )
		keeper.camlinkparm[getUnitID()] = new KxclibCamLinkSerialControlParms(imageobj != null);
	else if( imageobj != null && keeper.camstate[getUnitID()].ctrlmode != CameraState.OFFLINE )
		keeper.camlinkparm[getUnitID()].open = 1;
	camstate = (BaslerA504State)keeper.camstate[getUnitID()].clone();
	// camera control panel
	camctrl = pan_camctrl = new BaslerA504Control(
	   this, // target
	   (BaslerA504State)camstate, // camera state
	   imageobj == null
	      ? nullPxlibCameraLinkSerialControlParms()
	      : keeper.camlinkparm[getUnitID()], // serial parameters
	   title, // caption
	   cameraName(submodel), // name 
	   imageobj == null
	      ? nullPxlibCameraLinkSerialControl()  
	      : new KxclibCamLinkSerialControl( // serial controller
	         pxlib,
	         imageobj != null ? imageobj.getUnitID() : 0 ),
	   optnames, // control option names, may be ""
	   (options & 0x40) != 0
	      ? CameraControlPanel.NOSHOWANDTELL : 0 ); // options
	// create frases
	MoiFrases mfr = new MoiFrases(getClass());
	String mfama = "See the Basler A500k User's Manual for more information.";
	// create expmode
	lst_expmode = new MuiListInput( // list input interface
		this, // inputee interface to notify
		new RefIntVar( // connected variable to init
		   ((BaslerA504State)camstate).expMode ),
		mfr,
		"Camera Exp. Mode", // caption
		MuiStyle.intWidth, // layout column width
		true, // immediate
		32 ); // events causing unit reaction
	lst_expmode.addItem( // add item
	   mfr, "Free Run Prog.", IntX.CC(112,102) );
	// Free Run S/XGA is offered only for these four submodels.
	if( submodel == 2361 || submodel == 2362
	||  submodel == 2339 || submodel == 2341 )
		lst_expmode.addItem( // add item
		   mfr, "Free Run S/XGA", IntX.CC(120,102) );
	lst_expmode.addItem( // add item
	   mfr, "EXSYNC Edge", IntX.CC(101,120) );
	lst_expmode.addItem( // add item
	   mfr, "EXSYNC Level", IntX.CC(108,120) );
	lst_expmode.addItem( // add item
	   mfr, "EXSYNC Prog.", IntX.CC(112,120) );
	lst_expmode.fixVar();
	lst_expmode.setTip(mfr,
	   "Camera's operating mode; a duplicate of the Exposure" +
	   " Mode control for convenience." +
	   " In Free Run modes the camera's exposure and frame rate" +
	   " are controlled directly by the camera." +
	   " In EXSYNC modes, the camera is controlled by the frame grabber," +
	   " with the option of triggering" +
	   " (in EXSYNC Prog. the camera's exposure is still controlled directly by the camera)." +
	   " "+mfama );
	// camera model selection
	lst_cameramodel = new MuiListInput( // list input interface
		this, // inputee interface to notify
		new RefIntVar( // associated integer variable
		   adjstate.cameraAndPixelFormat ),
		mfr,
		"Camera Model", // caption
		MuiStyle.intWidth, // layout column width
		true, // immediate
		32 ); // events causing unit reaction
	lst_cameramodel.addItem( // add item
		mfr,
		"Per Camera ID",
		0 );
	lst_cameramodel.addItem( // add item
		mfr,
		"Monochrome",
		1 );
	lst_cameramodel.addItem( // add item
		mfr,
		"Bayer RGB",
		67 );
	lst_cameramodel.fixVar();
	lst_cameramodel.setTip(mfr,
		"With Per Camera ID," +
		" the camera's serial registers are read to automatically" +
		" determine whether the camera is monochrome or color." +
		" The other choices allow overriding the automatic determination" +
		" for special applications." );
	// trigger mode
	Kxcdevinfo device = ((Kxclib)pxlib).getKxcdevinfo(getUnitID());
	dox_trigmode = new MuiDoxInput( // doxie interface
		this, // interface to notify
		new RefIntVar(adjstate.trigmode), // connected variable to init
		-1,
		true, // immediate
		131072 ); // events causing unit reaction
	dox_trigmode.addItem( // add item
	   mfr, "Single Shot", 's', true );
	dox_trigmode.addItem( // add item
	   mfr, "Continuous", 'c', true );
	// The TrigStart item is always added, and is enabled only for board model 16 at revision 3 or
	// later. This keeps the item list the same on every board.
	if( device != null && device.s.model == 16 && device.revlevel >= 3 )
		dox_trigmode.addItem( // add item
			mfr, "Cont. TrigStart", 0x17, true );
	else
		dox_trigmode.addItem( // add item
			mfr, "Cont. TrigStart", 0x17, false );
	dox_trigmode.fixVarActive();
	dox_trigmode.setTip(mfr,
		 "In any of the camera's EXSYNC modes," +
		 " trigger the camera automatically and repeatedly.",
		 'c' );
	dox_trigmode.setTip(mfr,
		 "In any of the camera's EXSYNC modes," +
		 " allow external or button triggering of a single video field.",
		 's' );
	// selection of trigger input
	lst_triginput = new MuiListInput( // list input interface
		this, // inputee interface to notify
		 new RefIntVar(adjstate.triginput), // associated integer variable to init
		mfr,
		"Trigger Input", // caption
		MuiStyle.intWidth, // layout column width
		true, // immediate
		32 ); // events causing unit reaction
	lst_triginput.addItem( // add item
	   mfr, "None", 'n' );
	lst_triginput.addItem( // add item
	   mfr, "Rising Edge", '+' );
	lst_triginput.addItem( // add item
	   mfr, "Falling Edge", '-' );
	lst_triginput.addItem( // add item
	   mfr, "Snap Button", "Button", 'b' );
	lst_triginput.fixVar();
	lst_triginput.setTip(mfr,
		 "In any of the camera's EXSYNC modes," +
		 " trigger by either:" +
		 " None (implies automatic, continuous, triggering)," +
		 " on the rising edge of the trigger input signal," +
		 " on the falling edge of the trigger input signal," +
		 " or by click of the Snap button." );
	// controlled framerate input
	ni_framerate = new MuiNumInput( // numeric interface
		this, // inputee interface to notify
		mfr,
		"Controlled Frame Rate", // caption
		null, // units string or null
		new RefDblVar(adjstate.framerate), // connected variable to init
		new MoiConstraintDblFreq( // constraint interface
		   0.536, adjstate.maxframerate ),
		new MoiStrDblFreq(102, 3, MuiStyle.intWidth, 786438, 262144, 262144), // string encoder interface
		new MoiIncDecDbl(1.,1.,5,4), // increment/decrement interface or null
		MuiStyle.intWidth, // suggested column width (lesser of widest string or this)
		-1069481952 ); // events causing unit reaction
	ni_framerate.setTip(mfr,
	    "The camera's frame period (frame rate) as controlled by the" +
	    " frame grabber when the camera is in EXSYNC Edge, EXSYNC Level, or" +
	    " EXSYNC Prog. modes and Continuous is selected." );
	// retrigger input
	ni_trigerate = new MuiNumInput( // numeric interface
		this, // inputee interface to notify
		mfr,
		"Min. Retrigger Period", // caption
		null, // units string or null
		new RefDblVar(adjstate.framerate), // connected variable to init
		new MoiConstraintDblFreq( // constraint interface
		   0.536, adjstate.maxframerate ),
		new MoiStrDblFreq(102, 3, MuiStyle.intWidth, 786528, 32, 262144), // string encoder interface
		new MoiIncDecDbl(1.,1.,5,4), // increment/decrement interface or null
		MuiStyle.intWidth, // suggested column width (lesser of widest string or this)
		-1069481952 ); // events causing unit reaction
	ni_trigerate.setTip(mfr,
	    "The minimum period after application of one trigger during" +
	    " which any additional triggers to the frame grabber are ignored." );
	// controlled exposure input
	ni_exposure = new MuiNumInput( // numeric interface
		this, // inputee interface to notify
		mfr,
		"Controlled Exposure", // caption
		null, // units string or null
		new RefDblVar(adjstate.exposure), // connected variable to init
		new MoiConstraintDblTime( // constraint interface
		   adjstate.minexposure,
		   4. * Math.pow(2,7) * Math.pow(2,16) / 18.  ), // max exposure value
		new MoiStrDblTime(
		   102, // recognition mode
		   3, // max digits
		   MuiStyle.intWidth, // max characters
		   15,
		   2,
		   1 ), // string encoder interface
		new MoiIncDecDbl(1.), // increment/decrement interface or null
		MuiStyle.intWidth, // suggested column width (lesser of widest string or this)
		-1069481952 ); // events causing unit reaction
	ni_exposure.setTip(mfr,
	    "The camera's exposure period (shutter speed) as controlled" +
	    " by the frame grabber when the camera is in EXSYNC Edge or EXSYNC" +
	    " Level modes." );

	// simplify button
	if( !XXAP.isICASStyle()
	&&  (model != 13 || XXAP.okCustomized("+49-4102-463-500")) ) {
		btn_simple = new MuiButton(
		  this,
		  mfr,
		  "Alternate Controls", // button caption
		  0,
			64 ); // button events to watch
		btn_simple.setTip(mfr,
		   "Switch to simplified but fewer camera controls, combined" +
		   " with a simplified variation of the Sequence Capture," +
		   " Video to Frame Buffers dialog." );
	}

	// white balance panel
	pan_whitebalance2 = new WhiteBalance2Panel(
		pan_camctrl,
		pxlib,
		imageobj,
		imagevorker,
		keeper.wbparm[getUnitID()], // accessed parms
		0x201
		| ( model != 16
			&& model != 13
		   ? 0
		   : 4 ) );

	// simplified color selection and image controls
	addBayerSharpenWidget(mfr);
	addBayerAlgWidget(mfr);
	
	// flip between framerate and retriggerrate possibilities
	flp_framerate = new MuiFlip();
	flp_framerate.addFlip(102, ni_framerate);
	flp_framerate.addFlip(116, ni_trigerate);

	// set enables
	getMuiInput(null);
	setMuiDisable(camstate);

	// boxes
	MuiBoxN box_res = null;

	//trigger box
	box_trig = new MuiBoxN(
	   mfr,
	   "Trigger",
	   new GridBagLayout(),
	   3407872 ); // border
	AwtX.gridBagAdd(box_trig, 0,-1,1,1, GridBagConstraints.EAST, lst_expmode);
	AwtX.gridBagAdd(box_trig, 0,-1,1,1, GridBagConstraints.EAST, flp_framerate);
	AwtX.gridBagAdd(box_trig, 0,-1,1,1, GridBagConstraints.EAST, ni_exposure);
	AwtX.gridBagAdd(box_trig, 0,-1,1,1, GridBagConstraints.EAST, lst_triginput);
	AwtX.gridBagAdd(box_trig, 0,-1,1,1, GridBagConstraints.EAST, dox_trigmode, MuiStyle.getScaledVerticalInsets(50));

	//resolution box
	box_res = new MuiBoxN(
	   mfr,
	   "Resolution",
	   new GridBagLayout(),
	   3407872 ); // border
	AwtX.gridBagAdd(box_res, 0,-1,1,1, GridBagConstraints.EAST, lst_cameramodel,MuiStyle.getScaledVerticalInsets());
	AwtX.gridBagAdd(box_res, 0,-1,1,1, GridBagConstraints.EAST, ni_sharpen);
	AwtX.gridBagAdd(box_res, 0,-1,1,1, GridBagConstraints.EAST, lst_bayeralg);
	AwtX.gridBagAdd(box_res, 0,-1,1,1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_aoiall,MuiStyle.getScaledVerticalInsets()); 
	AwtX.gridBagAdd(box_res, 0,-1,1,1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_aoisub); 
		
	// card and top panel
	card0 = new MuiCard(393216);
	card0.addCard( // add card
		mfr, "Buf", "Capt Buf", // card name and caption
		box_bufs ); // panel or comparable
	card0.addCard( // add card
		mfr, "Res", "Capt Res", // card name and caption
		box_res ); // panel or comparable
	card0.addCard( // add card
		mfr, "Trig", "Capt Trig", // card name and caption
		box_trig ); // panel or comparable
	card = new MuiCard(1310720);
	card.addCard( // add card
		mfr, "Capt", // card name
		new MuiBox1(mfr, "Capture",
			new MuiBorderPanel(null, null, card0, null, box_live) )
		); // panel or comparable
	card.addCard( // add card
		mfr, "Preset", // card name
		pan_saved ); // panel or comparable
	if( pan_whitebalance2 != null )
		card.addCard( // add card
		   mfr, "Clr", "Color",
			new MuiBox1(mfr, "Color & White Balance", pan_whitebalance2) );
	// The AOI stamp card exists only for submodels 2361 and 2362.
	if( submodel == 2362 || submodel == 2361)
		card.addCard( // add card
		   mfr, "Stamp",new MuiBox1(mfr, "AOI Stamp",new AoiStampPanel(this,imageobj,imagevorker)) );
	// layout
	swingSetLayout(new BorderLayout());
	swingAdd(BorderLayout.EAST,
		new MuiBox1(
		  title,
		  pan_camctrl ) ); // panel or comparable
	if( btn_simple != null ) {
		swingAdd(BorderLayout.CENTER,
			new MuiBorderPanel( // border panel
				new MuiBox1(
					imageobj == null
					 ? pxlib.getBoardName() // title
					 : pxlib.modelName( pxlib.getConfModel( // title
						 imageobj.getUnitID()),
						 true ),
				   card ),
				null,
				null,
				null,
				btn_simple ) );
	} else {
		swingAdd(BorderLayout.CENTER,
		   new MuiBox1(
			   imageobj == null
			   ? pxlib.getBoardName() // title
			   : pxlib.modelName( pxlib.getConfModel( // title
				 imageobj.getUnitID()),
				 true ),
			   card ) ); // comparable
	}
}

/** Dispose method to save settings.
*/
public void dispose() {
	// The control's state is saved back before the control is disposed. A camera state of another
	// class leaves the kept state as it is.
	if( pan_camctrl != null ) {
		try {
			keeper.camstate[getUnitID()] =
			   (BaslerA504State)pan_camctrl.getCameraState();
		} catch( ClassCastException ex ) {}
		// Serial parameters are kept only when they are of the same runtime class as the stored
		// ones.
		if( pan_camctrl.getRS232Parms().getClass().getName().equals(
		    keeper.camlinkparm[getUnitID()].getClass().getName()) )
			keeper.camlinkparm[getUnitID()] = (KxclibCamLinkSerialControlParms)pan_camctrl.getRS232Parms();
		keeper.adjstate[getUnitID()] = (PIXCIDXXBaslerA504kState)adjstate.clone();
	}
	if( pan_camctrl != null )
		pan_camctrl.dispose();
	if( pan_whitebalance2 != null )
		keeper.wbparm[getUnitID()] = pan_whitebalance2.getParmsCopy();
	// call parent class dispose
	super.dispose();
}

/**
	Report subtype to associate with AdjustPanel.
*/
public static int getAdjustPanelType() { return TYPECAMERACUSTOM; }

/** Snap exposure/framerate/trigger from current settings.
*/
protected void snapExsyncParameters(
	RefString capparms, // parameters to append to
	Object[] parmobjs // parameter objects to append to
) {
	// Only the trigger box widgets and the exposure-mode list are snapped.
	snapParameters(capparms, parmobjs, box_trig, lst_expmode);
}

/**
 * Per-unit state shared by all instances of this panel and indexed by getUnitID(). It survives
 * panel disposal.
 */
final PIXCIDXXBaslerA504kParms keeper = PIXCIDXXBaslerA504kParms.keeper;

// panels
BaslerA504Control pan_camctrl;

MuiCard card0;
MuiCard card;
MuiBoxN box_trig;

// state variables
PIXCIDXXBaslerA504kState adjstate = null;

// gui widgets
MuiListInput lst_expmode;
MuiDoxInput dox_trigmode;
MuiNumInput ni_framerate;
MuiNumInput ni_exposure;
MuiNumInput ni_trigerate;
MuiListInput lst_triginput;
MuiListInput lst_cameramodel;
MuiFlip flp_framerate;
MuiButton btn_simple;
int model;
int submodel;

/**
   Update base class and subclass fields with gui input.
*/
void getMuiInput(
	Object target
) {
	adjstate.cameraAndPixelFormat = lst_cameramodel.getTheVar().get();
	adjstate.trigmode = dox_trigmode.getTheVar().get();
	adjstate.triginput = lst_triginput.getTheVar().get();
	adjstate.exposure = ((RefDbl)ni_exposure.getTheVar()).get();
	// Both rate widgets write the same field, and target picks which one. With a null target both
	// are read, and the retrigger value is read last.
	if( target == null || target == ni_framerate )
		adjstate.framerate = ((RefDbl)ni_framerate.getTheVar()).get();
	if( target == null || target == ni_trigerate )
		adjstate.framerate = ((RefDbl)ni_trigerate.getTheVar()).get();
	super.getMuiInput(target);
}

/**
	Update MUI widgets based on current state.
*/
void setMuiInput() {
	lst_expmode.setVar(new RefIntVar(((BaslerA504State)camstate).expMode));
	dox_trigmode.setVar(new RefIntVar(adjstate.trigmode));
	ni_framerate.setVar(new RefDblVar(adjstate.framerate));
	ni_trigerate.setVar(new RefDblVar(adjstate.framerate));
	ni_exposure.setVar(new RefDblVar(adjstate.exposure));
	lst_triginput.setVar(new RefIntVar(adjstate.triginput));
	lst_cameramodel.setVar(new RefIntVar(adjstate.cameraAndPixelFormat));
	super.setMuiInput();
}

/**
	Enable and disable various MUI components when settings change.
*/
void setMuiDisable(
	CameraState q, // camera parameters
	Kpxvidstate st // board setup
) {
	BaslerA504State s = (BaslerA504State)q;
	lst_expmode.setActive(pan_camctrl.isChannelOpenOrOffline(),0);
	// Bayer controls
	ni_sharpen.setActive(adjstate.cameraAndPixelFormat == 67,0);
	lst_bayeralg.setActive(adjstate.cameraAndPixelFormat == 67,0);
	try{
		if(card!=null)
			card.setDisabledAndUnset(adjstate.cameraAndPixelFormat == 67,"Clr");
	}catch(IllegalArgumentException e){
	}
	// Active states are recorded before the update, so that the trigger card is brought forward
	// only when a control goes from inactive to active.
	boolean dox_triggode_entry=dox_trigmode.getActive();
	boolean dox_triginput_entry=lst_triginput.getActive();
	boolean dox_framerate_entry=ni_framerate.getActive();
	boolean dox_exposure_entry=ni_exposure.getActive();
	boolean retriggerate_entry=ni_trigerate.getActive();
	// trigger mode, frame rate, exposure and retrigger period
	dox_trigmode.setActive(s.expMode != IntX.CC(112,102)&&s.expMode != IntX.CC(120,102),0);
	lst_triginput.setActive(s.expMode != IntX.CC(112,102)&&s.expMode != IntX.CC(120,102),0);
	ni_framerate.setActive(((adjstate.triginput=='n' && adjstate.trigmode=='c') || (adjstate.trigmode==0x17))&& s.expMode != IntX.CC(112,102)&&s.expMode != IntX.CC(120,102),4);
	ni_exposure.setActive(s.expMode == IntX.CC(108,120),4);
	ni_trigerate.setActive((adjstate.triginput=='+' || adjstate.triginput=='-'),0);
	// The retrigger input replaces the frame-rate input only for an edge trigger outside mode
	// 0x17.
	flp_framerate.setFlip( adjstate.trigmode != 0x17 && (adjstate.triginput=='+' || adjstate.triginput=='-') ?116 : 102);
	// show the trigger card when a trigger control becomes active
	if(   ((dox_triggode_entry==false) && (dox_trigmode.getActive()==true))
	   || ((dox_triginput_entry==false)&& (lst_triginput.getActive()==true))
	   || ((dox_framerate_entry==false)&& (ni_framerate.getActive()==true))
	   || ((dox_exposure_entry==false) && (ni_exposure.getActive()==true))
	   || ((retriggerate_entry==false) && (ni_trigerate.getActive()==true))){
		// A missing card name makes setCard throw; it is ignored, which leaves the current card
		// showing.
		try{
			if(card!=null && card0!=null){
				card.setCard("Capt");
				card0.setCard("Trig");
			}
		}catch(IllegalArgumentException e){
		}
	}
	super.setMuiDisable(q, st);
}

void setMuiConstraints(
	CameraState q, // camera parameters
	Kpxvidstate st // board setup
) {
	BaslerA504State s = (BaslerA504State)q;
	ni_framerate.setConstraintsAndFix(new MoiConstraintDblFreq(
	   0.005, adjstate.maxframerate ));
	ni_trigerate.setConstraintsAndFix(new MoiConstraintDblFreq(
	   0.005, adjstate.maxframerate ));
	// Clamps to [0.005, maxframerate]. If maxframerate is below 0.005, maxframerate wins.
	adjstate.framerate = Math.min(adjstate.maxframerate,Math.max(0.005,adjstate.framerate));
	super.setMuiConstraints(q, st);
}

/** Copy from normal representation to camera's representation.
*/
void formatToCameraAndWidgets( // formats to parms and widgets
	CameraState q, // camera parameters
	Kpxvidstate st // board setup
) {
	BaslerA504State s = (BaslerA504State)q;
	s.aoiWidth = st.vidformat.xviddim[1];
	s.aoiHeight = st.vidformat.yviddim[1];
	if( st.vidformat.fgcamdope[0] != 0
	&& lst_expmode.hasItem(st.vidformat.fgcamdope[0]) )
		s.expMode = st.vidformat.fgcamdope[0];
	// Inverse of ratecalc: each count is multiplied by pixcistep and by 2^(PRINC bits 7..9).
	// Example: exsync 4224 at scale 2 with a step of 59.19 ns gives about 1.0e-3 s, which is 1000
	// us of exposure.
	int exsynclen = st.xcdxxformat.exsync & 0xffff;
	int exsyncprev = st.xcdxxformat.prin & 0xffff;
	int PRINCInc = (st.xcdxxformat.PRINC & 0x380) >> 7;
	double exsyncperiod = exsynclen * adjstate.pixcistep * Math.pow(2,PRINCInc);
	double prevperiod = exsyncprev * adjstate.pixcistep * Math.pow(2,PRINCInc);
	adjstate.exposure = exsyncperiod*1e6;
	// The frame rate includes the trt overhead so that it matches the period ratecalc builds from
	// it.
	adjstate.framerate = 1/(exsyncperiod + prevperiod + adjstate.trt);
	// Decodes the bits written by widgetsToCameraAndFormat. EXSYNC bit 0x40 means Cont. TrigStart,
	// and PRINC bit 0x10 then selects the falling edge. Otherwise PRINC bits 0, 1 and 4 give the
	// input: neither 0 nor 1 set means button, only bit 1 means none/continuous, and bit 0 means
	// an edge, with bit 4 choosing falling.
	if( (st.xcdxxformat.EXSYNC & 0x40) == 0x40 ) {
		switch(st.xcdxxformat.PRINC & 0x10) {
		   case 0:
		   	adjstate.triginput = '+';
			break;
		   case 0x10:
		   	adjstate.triginput = '-';
			break;
		}
		adjstate.trigmode = 0x17;
	} else {
		// Bit 0 alone (case 1) is taken as a rising edge just like bits 0 and 1 together. Any
		// other value leaves triginput and trigmode unchanged.
		switch(st.xcdxxformat.PRINC & 0x13) {
		   case 0:
		   case 0x10:
		   	adjstate.triginput = 'b';
		   	adjstate.trigmode = 's';
			break;
		   case 1:
		   case 3:
		   	adjstate.triginput = '+';
		   	adjstate.trigmode = 's';
			break;
		   case 2:
		   case 0x12:
		   	adjstate.triginput = 'n';
		   	adjstate.trigmode = 'c';
			break;
		   case 0x11:
		   case 0x13:
		   	adjstate.triginput = '-';
		   	adjstate.trigmode = 's';
			break;
		}
	}
	framemode(st);
	s.exposureControlled = adjstate.exposure/1000;
	super.formatToCameraAndWidgets(q,st);
}

/** Copy from camera's representation to normal representation.
*/
void cameraToFormatAndWidgets( // formats from parms and widgets
	CameraState q, // camera parameters
	Kpxvidstate st // board setup
) {
	BaslerA504State s = (BaslerA504State) q;

	// Only with a live camera and "Per Camera ID" selected. The formats are reinitialized only
	// when the camera's reported color type disagrees with pixhints[0]; a submodel of 0 means they
	// already agree.
	if( imageobj != null && adjstate.cameraAndPixelFormat == 0 ) {
		// reinitialize formats for the mono or color model the camera reports
		try {
			Kpxdevinfo devinfo = new Kpxdevinfo();
			devinfo.model = pxlib.getConfModel(imageobj.getUnitID());
			Kpxvidstate scratch = new Kpxvidstate();
			// scratch shares st's vidformat and vidimage, so initStateCopy changes st itself. The
			// clone taken first keeps the prior "go" settings, which are put back below.
			scratch.vidformat = st.vidformat;
			scratch.vidimage = st.vidimage;
			Kpxvidimage vidimage = (Kpxvidimage)scratch.vidimage.clone();
			devinfo.submodel = 0;
			if( s.colorType.indexOf("RGB") >= 0 ) {
				//camera says is color
				if( st.vidformat.dat.pixhints[0] == 1 )
					devinfo.submodel = colorModelOf(submodel);
			} else {
				//camera says is mono
				if( st.vidformat.dat.pixhints[0] != 1 )
					devinfo.submodel = monoModelOf(submodel);
			}
			if( devinfo.submodel != 0 ) {
				pxlib.initStateCopy(
				   0, // unitmap 
				   0, // clearmap
				   scratch, // vidstate to operate on and return
				   devinfo, // device info
				   "default", // programID
				   31232 ); // usemap
				st.vidimage.go = vidimage.go;			   
				captadjparms.bayeralg = st.vidimage.bp.arg[0];
				
				//Keep capture parameters
				st.vidformat.xviddim[1] = s.aoiWidth;
				st.vidformat.yviddim[1] = s.aoiHeight;
			}
		} catch( JpxerrnoException ex ) {
		   ErrLog.post(this, ex);
		}
	}
	
	//Default Parameters
	st.vidformat.xviddim[1] = s.aoiWidth;
	st.vidformat.yviddim[1] = s.aoiHeight;
	// PRINC bit 3 is always set. In the Free Run modes bits 0 and 1 are cleared and the trigger is
	// shown as single shot with input None.
	st.xcdxxformat.PRINC |= 8;
	if( s.expMode == IntX.CC(112,102)||s.expMode == IntX.CC(120,102)) {
		adjstate.trigmode = 's';
		adjstate.triginput = 'n';
		st.xcdxxformat.PRINC &= ~3;
	}
	// Timing constants differ for submodels 2363/2364. Only the other submodels have PRINC bit 2
	// depending on the exposure mode (set for EXSYNC Prog. and EXSYNC Level); 2363/2364 always set
	// it.
	if( !(submodel == 2364 || submodel == 2363)) {
		adjstate.camclock = 67.58e6;
		adjstate.pixcistep = 5.918910920390648e-08;
		if( model == 23 || model == 48|| model == 68)
			adjstate.pixcistep = 1.5152411956200059e-05;
		adjstate.linetime = 2.0e-6;
		st.xcdxxformat.PRINC &= ~4;
		if(s.expMode == IntX.CC(112,120)|| s.expMode == IntX.CC(108,120))
			st.xcdxxformat.PRINC |= 4;
		adjstate.maxnomfr = 500;
	} else {
		adjstate.camclock = 50.0e6;
		adjstate.pixcistep = 2.048e-05;
		adjstate.linetime = 1.32e-05;
		st.xcdxxformat.PRINC |= 4;
		adjstate.maxnomfr = 74;
	}
	
	// With the full AOI the nominal maximum is used. Otherwise the rate is limited by the AOI
	// height. Example: 1024 lines at 2.0e-6 s give about 488.3 Hz; at 1.32e-5 s they give about
	// 74.0 Hz, then 73.0 after the 1 Hz reduction below.
	if( s.aoiHeightMax == 1)
	   adjstate.maxframerate = adjstate.maxnomfr;
	else
	   adjstate.maxframerate = 1./(s.aoiHeight * adjstate.linetime);
	if((submodel == 2364 || submodel == 2363))
		adjstate.maxframerate -=1.;
	adjstate.fv = s.framePeriod / 1000.;
	adjstate.integrb = 5.0e-6;
	adjstate.framerate = 1.0/(adjstate.fv+adjstate.linetime);
	// In EXSYNC modes the frame rate starts at the maximum, and ratecalc then lengthens the period
	// if the exposure needs it.
	if( s.expMode != IntX.CC(112,102) && s.expMode != IntX.CC(120,102))
		adjstate.framerate = adjstate.maxframerate;
	ratecalc(s,st);
	framemode(st);
	s.exposureControlled = adjstate.exposure/1000;
	st.vidformat.fgcamdope[0] = s.expMode;
}

/** Copy from widgets representation to camera's representation.
*/
void widgetsToCameraAndFormat( // formats from widgets and parms
	CameraState q, // camera parameters
	Kpxvidstate st, // board setup
	 Object target // Gui object causing activity whose effects must be copied
) {
	BaslerA504State s = (BaslerA504State) q;
	// single shot without trigger input is not a valid combination
	if( adjstate.trigmode == 's'
	&&  adjstate.triginput == 'n' ) {
		if( target == lst_triginput )
	   		adjstate.trigmode = 'c';
	   	else
	   		adjstate.triginput = 'b';
	}
		
	if( imageobj != null && target == lst_cameramodel ) {
		// reinitialize formats for the selected mono or color model
		try {
			Kpxvidstate scratch = new Kpxvidstate();
			Kpxdevinfo devinfo = new Kpxdevinfo();
			devinfo.model = pxlib.getConfModel(imageobj.getUnitID());
			scratch.vidformat = st.vidformat;
			scratch.vidimage = st.vidimage;
			Kpxvidimage vidimage = (Kpxvidimage)scratch.vidimage.clone();
			switch( adjstate.cameraAndPixelFormat ) {
			   case 0:
			   	devinfo.submodel =
			   	   s.colorType.indexOf("RGB") >= 0
			   	   ? colorModelOf(submodel)
			   	   : monoModelOf(submodel);
			   	break;
			   case 1:
			   	devinfo.submodel = monoModelOf(submodel);
			   	break;
			   case 67:
			   	devinfo.submodel = colorModelOf(submodel);
			   	break;
			   default:
			   	break;
			}
			pxlib.initStateCopy(
			   0, // unitmap 
			   0, // clearmap
			   scratch, // vidstate to operate on and return
			   devinfo, // device info
			   "default", // programID
			   31232 ); // usemap
			st.vidimage.go = vidimage.go;			   
			//Keep capture parameters
			st.vidformat.xviddim[1] = s.aoiWidth;
			st.vidformat.yviddim[1] = s.aoiHeight;
		} catch( JpxerrnoException ex ) {
		   ErrLog.post(this, ex);
		}
	}
	
	//Default Parameters
	st.xcdxxformat.prin  = 0;
	st.xcdxxformat.PRINC |= 8;
	if( !(submodel==2364 || submodel==2363)) {
		st.xcdxxformat.PRINC &= ~4;
		if( s.expMode == IntX.CC(112,120)|| s.expMode == IntX.CC(108,120))
			st.xcdxxformat.PRINC |= 4;
	} else
		st.xcdxxformat.PRINC |= 4;
	
	// trigger input changed
	if(target==lst_triginput && pxlib!=null){
        // In mode 0x17 an edge input only changes the edge polarity and keeps 0x17. Button or None
        // drops out of 0x17.
        if( adjstate.trigmode == 0x17 ){
                switch(adjstate.triginput){
                   case '+':
                        st.xcdxxformat.PRINC  &= ~0x10;
                        st.xcdxxformat.EXSYNC |= 0x40;
                        break;
                   case '-':
                        st.xcdxxformat.PRINC  |= 0x10;
                        st.xcdxxformat.EXSYNC |= 0x40;
                        break;
                   case 'b':
                        adjstate.trigmode = 's';
                        st.xcdxxformat.PRINC  &= ~1;
                        st.xcdxxformat.PRINC  &= ~2;
                        st.xcdxxformat.EXSYNC &= ~0x40;
                        break;
                   case 'n':
                        adjstate.trigmode = 'c';
                        st.xcdxxformat.PRINC  &= ~1;
                        st.xcdxxformat.PRINC  |= 2;
                        st.xcdxxformat.EXSYNC &= ~0x40;
                        break;
                }
        } else {
            switch(adjstate.triginput){
            case '+':
                 adjstate.trigmode = 's';
                 st.xcdxxformat.PRINC  |= 1;
                 st.xcdxxformat.PRINC  &= ~0x10;
                 st.xcdxxformat.PRINC  |= 2;
                 st.xcdxxformat.EXSYNC &= ~0x40;
                 break;
            case '-': 
                 adjstate.trigmode = 's';
                 st.xcdxxformat.PRINC  |= 1;
                 st.xcdxxformat.PRINC  |= 0x10;
                 st.xcdxxformat.PRINC  |= 2;
                 st.xcdxxformat.EXSYNC &= ~0x40;
                 break;
            case 'b': 
                 adjstate.trigmode = 's';
                 st.xcdxxformat.PRINC  &= ~1;
                 st.xcdxxformat.PRINC  &= ~2;
                 st.xcdxxformat.EXSYNC &= ~0x40;
                 break;
            case 'n':
                 adjstate.trigmode = 'c';
                 st.xcdxxformat.PRINC  &= ~1;
                 st.xcdxxformat.PRINC  |= 2;
                 st.xcdxxformat.EXSYNC &= ~0x40;
                 break;
            }
        }
	}
	// trigger mode changed
	if (target==dox_trigmode && pxlib!=null){
	    if( adjstate.triginput=='-'){//Negative edge
	        switch (adjstate.trigmode ){
			case 0x17: 
				st.xcdxxformat.EXSYNC |= 0x40;
				st.xcdxxformat.PRINC |= 0x10;
				break;
				case 'c':
					    adjstate.triginput = 'n';
						st.xcdxxformat.PRINC  &= ~1;
						st.xcdxxformat.PRINC  |= 2;
						st.xcdxxformat.EXSYNC &= ~0x40;
						break;
				case 's':
					    adjstate.triginput = 'b';
						st.xcdxxformat.PRINC  &= ~1;
						st.xcdxxformat.PRINC  &= ~2;
						st.xcdxxformat.EXSYNC &= ~0x40;
				  break;
			}
		}else { //Positive edge
	        switch (adjstate.trigmode ){
			case 0x17:
				st.xcdxxformat.EXSYNC |= 0x40;
				st.xcdxxformat.PRINC  &= ~0x10;
				break;
				case 'c':
						adjstate.triginput = 'n';
						st.xcdxxformat.PRINC  &= ~1;
						st.xcdxxformat.PRINC  |= 2;
						st.xcdxxformat.EXSYNC &= ~0x40;		
						break;
				case 's':
						adjstate.triginput = 'b';
						st.xcdxxformat.PRINC  &= ~1;
						st.xcdxxformat.PRINC  &= ~2;
						st.xcdxxformat.EXSYNC &= ~0x40;
				default:
					break;
			}
		}
	}
	    
	// In EXSYNC Edge the exposure is shown as 0 after a rate change. ratecalcf then raises it to
	// minexposure.
	if( target == ni_framerate && s.expMode == IntX.CC( 101, 120 ))
		adjstate.exposure = 0.0; // show non-programmable width
	// A rate change outside EXSYNC Prog. keeps the current exsync count and refits only the
	// period. Every other change rebuilds both counts from exposure and rate.
	if(target == ni_framerate){
	   		if( s.expMode == IntX.CC( 112, 120 )) // if EXSYNC Prog
		   		ratecalc( s, st );
	   		else
	   			ratecalcf( q, st );
	}else
			ratecalc( s, st );
	framemode(st);
	s.exposureControlled = adjstate.exposure/1000;
	super.widgetsToCameraAndFormat(q,st,target);
}

/**
 * Recomputes only the period. The exsync count already in st (count times 2^scale) is kept, and
 * prin takes whatever remains of (1/framerate - trt) measured in pixcistep units. The total is at
 * least 1, and exsync is capped at total-1 so prin keeps at least one step. Example: total 20000
 * and current exsync 30000 give exsync 19999 and prin 1.
 */
private void ratecalcf(
	CameraState q, // camera parameters
	Kpxvidstate st // board setup
) {
	BaslerA504State s = (BaslerA504State) q;
	double prin=1.,exsync=1.;
	int PRINC = 0;
	if( s.expMode == IntX.CC( 112, 102 )||s.expMode == IntX.CC( 120, 102 )) {
		exsync = prin = 1.0;
	}else{
		if( s.expMode == IntX.CC( 112, 120 )){// if EXSYNC Prog
		adjstate.exposure=s.exposure*1000;}
		adjstate.exposure = Math.max( adjstate.exposure, adjstate.minexposure);
		double texposure = adjstate.exposure/1e6;
		double tminper = 1/adjstate.framerate; //1/framerate
		// This is in base pixcistep units, with the stored scale undone, so it can be compared
		// with totalinc.
		double rexsync = (st.xcdxxformat.exsync & 0xffff) * Math.pow(2,((st.xcdxxformat.PRINC & 0x380) >> 7)); // current exsync * increment
		double totalinc = Math.max((tminper-adjstate.trt)/adjstate.pixcistep,1.); // total inc
		double rexsyncmin = Math.min(rexsync,totalinc-1);
		double rprin = totalinc-rexsyncmin;
		double rexsyncreal = Math.max(rexsyncmin,1.);
		for( PRINC = 0; PRINC < 7; PRINC++ ) {
			// halve until both fit in 16 bits
			if( (int)rexsyncreal <= 65535
			&& (int)rprin <= 65535 ) break;
			rexsyncreal = rexsyncreal/2.;
			rprin = rprin/2.;
		}
		rprin += 1.0;
		if( s.expMode == IntX.CC(112,120))
			rexsyncreal += 1.0;
		prin = Math.min(rprin, 65535.);
		exsync = Math.min(rexsyncreal, 65535.);
	}
	prin   = Math.max( prin, 1.0 );
	exsync = Math.max( exsync, 1.0 );
	st.xcdxxformat.exsync = 0;
	st.xcdxxformat.exsync |= (IntX.round( exsync ));
	st.xcdxxformat.prin = (short)IntX.round( prin );
	st.xcdxxformat.PRINC &= ~0x380;
	st.xcdxxformat.PRINC |= PRINC << 7;
	st.vidformat.is.framerate = IntX.doubleToRatio(adjstate.framerate,1073741824,0);
}

/**
 * Converts adjstate.exposure (microseconds) and adjstate.framerate into the exsync and prin step
 * counts and the PRINC scale. In the Free Run modes both counts are forced to 1 and exposure and
 * framerate are left alone.
 */
private void ratecalc(
	CameraState q, // camera parameters
	Kpxvidstate st // board setup
) {
	BaslerA504State s = (BaslerA504State) q;
	double prin=1.,exsync=1.;
	int PRINC = 0;
	if( s.expMode == IntX.CC( 112, 102 )||s.expMode == IntX.CC( 120, 102 )) {
		exsync = prin = 1.0;
	}else{
		if( s.expMode == IntX.CC( 112, 120 )){// if EXSYNC Prog
		adjstate.exposure=s.exposure*1000;}
		adjstate.exposure = Math.max( adjstate.exposure, adjstate.minexposure);
		double texposure = adjstate.exposure/1e6;
		double tminper, texsync, tprin;
		adjstate.framerate=Math.min(adjstate.framerate,adjstate.maxframerate); 	// limit to max framerate
		// Exposure always wins over the requested rate: if the period cannot hold trt plus the
		// exposure, the gap becomes 0 and framerate is recomputed below as 1/(trt + exposure). So
		// framerate can come back lower than the value asked for.
		double tgap = Math.max(1/adjstate.framerate - adjstate.trt - texposure,0.); 	// period - capture time - exposure, no negative
		tminper = tgap + adjstate.trt + texposure;					// period including exposure and capture time
		adjstate.framerate=1/tminper;
		
		texsync = (texposure)/adjstate.pixcistep;						// exposure time
		tprin = tgap/adjstate.pixcistep;  							// remaining period time
		double rexsync=texsync;
		double rprin=tprin; 
		// Halving both counts together and counting the halvings in PRINC keeps their ratio while
		// fitting each into 16 bits. The loop stops after 7 halvings even if a count is still too
		// big, and the min() clamps below then cap it at 65535. Example with a step of about 59.19
		// ns, 1000 us exposure and a 9 ms gap: counts 16895 and 152055 are halved twice to 4223.7
		// and 38013.7, so PRINC is 2.
		for( PRINC = 0; PRINC < 7; PRINC++ ) {
			// halve until both fit in 16 bits
			if( (int)rexsync <= 65535
			&& (int)rprin <= 65535 ) break;
			rexsync = rexsync/2.;
			rprin = rprin/2.;
		}
		// The added 1.0 keeps prin at least one step even when the gap is 0. EXSYNC Prog. also
		// gets one extra exsync step.
		rprin += 1.0;
		if( s.expMode == IntX.CC(112,120))
			rexsync += 1.0;
		prin = Math.min(rprin, 65535.);
		exsync = Math.min(rexsync, 65535.);
	}
	prin   = Math.max( prin, 1.0 );
	exsync = Math.max( exsync, 1.0 );
	st.xcdxxformat.exsync = 0;
	st.xcdxxformat.exsync |= (IntX.round( exsync ));
	st.xcdxxformat.prin = (short)IntX.round( prin );
	// PRINC bits 7..9 hold the halving count; formatToCameraAndWidgets reads it back as 2^count.
	// Example: count 2 stores 0x100.
	st.xcdxxformat.PRINC &= ~0x380;
	st.xcdxxformat.PRINC |= PRINC << 7;
	st.vidformat.is.framerate = IntX.doubleToRatio(adjstate.framerate,1073741824,0);
}

/**
 * Sets fieldperiodicity from the exposure mode and trigger bits: free run 1, TrigStart 32, edge
 * with continuous 8, edge with single shot 2, none 1, button 4. Any other combination leaves the
 * value unchanged.
 */
private void framemode(
	Kpxvidstate st // board setup
) {
	BaslerA504State s = (BaslerA504State) camstate;
	if( s.expMode == IntX.CC( 112, 102 )||s.expMode == IntX.CC( 120, 102 )) {
		//Free run
		st.vidformat.is.fieldperiodicity = 1;
	} else {
		if( (st.xcdxxformat.EXSYNC & 0x40) == 0x40){
			st.vidformat.is.fieldperiodicity = 32;
		}else{
			if( (st.xcdxxformat.PRINC & 1) == 1  && adjstate.trigmode == 'c'){
				st.vidformat.is.fieldperiodicity = 8;
			}else{
				if( (st.xcdxxformat.PRINC & 1) == 1  && adjstate.trigmode == 's'){
					st.vidformat.is.fieldperiodicity = 2;
				}else{
					if( (st.xcdxxformat.PRINC & 3) == 2){
						st.vidformat.is.fieldperiodicity = 1;
					}else {
						if( ( st.xcdxxformat.PRINC & 3) == 0){
							st.vidformat.is.fieldperiodicity = 4;
						}
					}
				}
			}
		}
	}
}

private void framemode1(
	BaslerA504State s, // camera parameters
	Kpxvidstate st // board setup
) {
	if(st.vidformat.is.fieldperiodicity ==1) {		
		if( s.expMode != IntX.CC(112,102) && s.expMode != IntX.CC(120,102) )
			s.expMode = IntX.CC(112,102);
	}else{ 								
		if( s.expMode != IntX.CC(101,120) && s.expMode != IntX.CC(108,120)
		&&  s.expMode != IntX.CC(112,120) )
			s.expMode = IntX.CC(108,120);
	}
}
/** Mui event response method.
*/
public void muiAction(
	Object target, // target of event
	Object arg, // first associated argument or null
	Object arg2 // second associated argument or null
) {
	if(btn_simple != null && target == btn_simple) {
		// switch to the simplified panel
		keeper.guistyle = 's';
		if( imagevorker instanceof ImageViewer1 ) {
			((ImageViewer1)imagevorker).removeAdjustments();
			dispose();
			((ImageViewer1)imagevorker).addAdjustments("");
		} else if( imagevorker == null ) {
		}
		return;
	}
	// The exposure mode is handed to the camera control's own list and is not copied into adjstate
	// here.
	if( target == lst_expmode ) {
		// pass exposure mode on to the camera control panel
		pan_camctrl.lst_expmode.setVar(new RefIntVar(lst_expmode.getTheVar().get()));
		pan_camctrl.muiAction(pan_camctrl.lst_expmode,null,null);
		return;
	}
		
	if( target instanceof MuiInput )
		getMuiInput(target);
	muiAction1(target, arg);
}

/** Mui event response method.
*/
public void muiAction1(
	Object target, // target of event
	Object arg // associated argument or null
) {
	super.muiAction1(target, arg);
}

private String cameraName(
	int submodel
) {
	switch( submodel ) {
	case 2339:
		return "A504k-NAC";
	case 2341:
		return "A504kc-NAC";
	case 2361:
		return "A504k";
	case 2362:
		return "A504kc";
	case 2363:
		return "A501k";
	case 2364:
		return "A501kc";
	default:
		return "";
	}
}

/**
 * Maps each submodel to its monochrome variant. Mono and color submodels come in pairs. Any
 * submodel outside the six listed throws IllegalArgumentException, which callers here do not
 * catch.
 */
private int monoModelOf(
	int submodel
) {
	switch( submodel ) {
	case 2339:
	case 2341:
		return 2339;
	case 2361:
	case 2362:
		return 2361;
	case 2363:
	case 2364:
		return 2363;
	default:
		throw new IllegalArgumentException();
	}
}

/**
 * The color counterpart of monoModelOf, with the same pairs and the same exception for unlisted
 * submodels.
 */
private int colorModelOf(
	int submodel
) {
	switch( submodel ) {
	case 2339:
	case 2341:
		return 2341;
	case 2361:
	case 2362:
		return 2362;
	case 2363:
	case 2364:
		return 2364;
	default:
		throw new IllegalArgumentException();
	}
}

/**
	Set camera AOI, formats and widgets from a selected window.
@param state CameraState
@param formats Kpxvidstate
@param nwwin window in viewer coordinates
@param imwin window in image coordinates
@param aoiwin AOI window, or null to select all
*/
protected void aoiToWidgetsAndCameraAndFormat(
	CameraState state, // to update with formats
	Kpxvidstate formats, // to update with state, then to CameraState
	Jpxywindow nwwin, // window in viewer coordinates
	Jpxywindow imwin, // window in image coordinates
	Jpxywindow aoiwin
) {
	BaslerA504State s = (BaslerA504State)state;
	
	// get limits
	pan_camctrl.getMinState();
	BaslerA504State maxs = pan_camctrl.getMaxState();
	BaslerA504State incs = pan_camctrl.getAtomState();
	// A null window selects the camera's full AOI and marks it as maximal, which
	// cameraToFormatAndWidgets uses to pick the nominal maximum rate.
	if( aoiwin == null ) {
		s.aoiLeft = 0;
		s.aoiTop = 0;
		s.aoiWidth = maxs.aoiWidth;
		s.aoiHeight = maxs.aoiHeight;
		formats.vidres.x.setmaxdatsamples = 3;
		formats.vidres.x.setmaxvidsamples = 3;
		formats.vidres.y.setmaxdatsamples = 3;
		formats.vidres.y.setmaxvidsamples = 3;
		s.aoiHeightMax = 1;
		s.aoiWidthMax = 1;
	} else {
		// swiped area
		int incx = IntX.lcm(incs.aoiLeft,Math.max(1,formats.vidformat.xdatdim[3]));
		int incy = IntX.lcm(incs.aoiTop,Math.max(1,formats.vidformat.ydatdim[3]));
		s.aoiLeft = incx*(aoiwin.nwx/incx);
		s.aoiTop = incy*(aoiwin.nwy/incy);
		s.aoiWidth = Math.max(incx,incx*(aoiwin.xdim()/incx));
		s.aoiHeight = Math.max(incy,incy*(aoiwin.ydim()/incy));
		s.aoiHeightMax = 0;
		s.aoiWidthMax = 0;
		s.aoiLeftCenter = 0;
		s.aoiTopCenter = 0;
	}

	if( aoiwin != null ) {
		if( s.aoiLeftCenter == 1 || s.aoiTopCenter == 1) {
			s.aoiLeftCenter = 0;
			s.aoiTopCenter = 0;
		}
		pan_camctrl.setMuiInput(s);
	}
	pan_camctrl.setStateConstraints( null, s);
	cameraToFormatAndWidgets( s, formats );
}
protected boolean isCaptureSubEnabled(
	CameraState state, // to update with formats
	Kpxvidstate formats // to update with state, then to CameraState
) {
	BaslerA504State s = (BaslerA504State)state;
	// get limits
	BaslerA504State maxs = pan_camctrl.getMaxState();
	// These two methods return exact opposites: "sub" is enabled only at the full AOI, "all" only
	// when the AOI is smaller.
	if( s.aoiWidth == maxs.aoiWidth
	&&  s.aoiHeight == maxs.aoiHeight )
		return true;
	return false;
}
protected boolean isCaptureAllEnabled(
	CameraState state, // to update with formats
	Kpxvidstate formats // to update with state, then to CameraState
) {
	BaslerA504State s = (BaslerA504State)state;
	// get limits
	BaslerA504State maxs = pan_camctrl.getMaxState();
	if( s.aoiWidth == maxs.aoiWidth
	&&  s.aoiHeight == maxs.aoiHeight )
		return false;
	return true;
}

/** Check state of Camera Link serial controller.
*/
protected boolean isClearBufsEnabled(
	CameraState state // to update with formats
){
   return pan_camctrl.isChannelOpen();
}

/**
Set Free Run Prog. mode, capture into all buffers, then restore
the camera's prior settings.
@param abort interface to permit aborting, or null
*/
protected void clearBuffers(
	Jpxabort abort
) {
	BaslerA504State s = (BaslerA504State)camstate;
	BaslerA504State scopy = (BaslerA504State)s.clone();
	Object recall = null;
	Object automatic = null;
	Frase ferr = new MoiFrases(getClass()).ferror(
	   "Video is under another feature's control." );
	// The modified fields of the shared camstate are restored from scopy in the finally block.
	s.expMode = IntX.CC( 112, 102 );
	s.framePeriod = 0.0;
	s.exposure = 0.0;
	s.testimage = 4;
	int scratchbufindex = imagevorker.getCurrentBuffer();
	// The finally block also runs on the early return when another feature holds video control.
	// The camera is then commanded again with restored settings, and endModifyAndNotify receives a
	// null recall.
	try {
		automatic = imagevorker.setCustomVideoControl(
		   new PXLIBAutoVideoControl(pxlib,imageobj,imagevorker,false,false) );
		if( automatic == null ) {
			ErrLog.postError(this,ferr);
			return;
		}
		recall = imageobj.startModify();
		// command camera
		pan_camctrl.setCameraState( s, 102 );
		// capture into the buffers
		Jpxyzwindow imdim = imageobj.getImdim3();
		pxlib.setLiveSeqBuf(
		   imageobj.getVideoControlMap(),
		   0,
		   31232+imageobj.getDefineState(),
		   null,
		   1,
		   imdim.sez,
		   1,
		   imdim.sez,
		   1,
		   0 );
		// wait for capture end
		ImageVorkerVideoControl videochannel = imagevorker.getVideoControl();
		// An abort is reported as error -4 through the catch below. The camera and buffer state
		// are still restored by finally.
		while( videochannel.isCapturing() || videochannel.isCaptureQueued() ) {
			if( abort != null && abort.abortfunc(0, 0) != 0 )
				throw new JpxerrnoException(-4,"");
			videochannel.sleep(5);
		}
		return;
	} catch( JpxerrnoException ex ) {
		ErrLog.post(this,ex);
		return;
	}
	finally {
		if( automatic != null )
			imagevorker.setDefaultVideoControl(automatic);
		imageobj.endModifyAndNotify(recall);
		imagevorker.setCurrentBuffer(scratchbufindex);
		s.expMode      = scopy.expMode;
		s.framePeriod  = scopy.framePeriod;
		s.exposure     = scopy.exposure;
		s.testimage    = scopy.testimage;
		// command camera again with restored settings
		pan_camctrl.setCameraState( s, 102 );
	}
}

/** Append the camera's upload data stream to the formats' camera control.
*/
protected void exportCameraToFormat(
	CameraState state, // to update with formats
	Kpxvidstate formats // kpx vid state
) {
	if( pan_camctrl == null ) return; // closed
	
	try {
		// The camera-control byte buffer starts with four sections whose lengths are these counts.
		// The upload stream is appended after them, replacing any earlier adjust section, and
		// downloadFormatToCamera reads it back from the same offset.
		int noff = formats.camcntl.cntlcntreset
		   + formats.camcntl.cntlcntxmteot
		   + formats.camcntl.cntlcntrcveot
		   + formats.camcntl.cntlcntinit;
		byte[] msg = pan_camctrl.getUploadDataStream(
		   BaslerA504Control.STREAMFORMAT_LENGTHDATA );
		byte[] data = new byte[noff+msg.length];
		System.arraycopy( // copy
		   formats.camcntl.cntldata8,0,data,0,noff );
		System.arraycopy( // copy
		   msg,0,data,noff,msg.length );
		formats.camcntl.cntldata8 = data;
		formats.camcntl.cntlcntadj = msg.length;
		formats.camcntl.cntlrcvtout = Math.max(
		   formats.camcntl.cntlrcvtout,
		   pan_camctrl.getUploadDataTimeout() );
		// One more than the control's own retry count is requested, and an existing larger value
		// is kept.
		formats.camcntl.cntlretries = Math.max(
		   formats.camcntl.cntlretries,
		   pan_camctrl.getUploadDataRetries()+1 );
		SerialControlParms parms = pan_camctrl.getRS232Parms();
		if( parms != null )
			formats.camcntl.cntlparms[0] = parms.baud*10;
	} catch( SerialControlException ex ) {
		ErrLog.post(this,ex);
	}
	
	return;
}

/** Send the upload data stream in the camera control to the camera.
*/
void downloadFormatToCamera(
	CameraState state, // to update with formats
	Kpxcamcntl cntl // camctl
) {
	// Only camera-control mode 4 with a non-empty adjust section is sent. Anything else is
	// ignored.
	if( cntl.cntlmode == 4
	&&  cntl.cntlcntadj != 0 ) {
		try {
			byte[] msg = new byte[cntl.cntlcntadj];
			System.arraycopy( // copy
			   cntl.cntldata8,
			   cntl.cntlcntreset
			   + cntl.cntlcntxmteot
			   + cntl.cntlcntrcveot
			   + cntl.cntlcntinit,
			   msg,0,msg.length );
			pan_camctrl.setUploadDataStream(msg);
		} catch( SerialControlException ex ) {
			ErrLog.post(this,ex);
		}
		return;
	}
	
	return;
}

class WhiteBalance2Panel extends PIXCIDXXWhiteBalance3Panel {

public WhiteBalance2Panel(
	CameraControlPanel pan_camctrl, // camera panel to bind or null none to
	Kpxlib pxlib, // interface API to board
	VideoImageObj imageobj, // corresponding ImageVorkerVideo & image,
				// nonnull to talk to camera else null
	ImageVorkerVideo imagevorker, // associated ImageVorkerVideo or other ImageVorker to watch
	PIXCIDXXWhiteBalanceParms parms, // state
	int options // options
) {
	super(
	   pan_camctrl,
	   pxlib,
	   imageobj,
	   imagevorker,
	   parms,
	   options | 0x1000 );
}

protected String nameOfStdFilter() {return "B&W 486";}


/** Set state structure for specific row mode settings.
*/
protected boolean enumModeParms(
	int index, // row index
	PIXCIDXXWhiteBalanceParms.WBC wbcp
) {

	if( indexToTriplet(index) == -1 )
		return false;
	
	// The triplet packs three row selectors into bytes: r in bits 16..23, g in 8..15, b in 0..7.
	// An index whose triplet is -1 ends the enumeration.
	int r = (indexToTriplet(index)>>16)&0xff;
	int g = (indexToTriplet(index)>>8)&0xff;
	int b = (indexToTriplet(index)>>0)&0xff;
	
	wbcp.vidimage = new Kpxvidimage();
	if( (options&0x200) != 0 ){
		//nothing
	}else{
		switch(b){
		case 0:
			wbcp.vidimage.bp.arg[0] = 27;
			break;
		case 1:
			wbcp.vidimage.bp.arg[0] = 51;
			break;
		case 2:
			wbcp.vidimage.bp.arg[0] = 15;
			break;
		case 3:
			wbcp.vidimage.bp.arg[0] = 18;
			break;
		case 4:
			wbcp.vidimage.bp.arg[0] = 0;
			break;		
		}
	}
	
	wbcp.vidimage.cs.mode = 0;
	// Each odd case sets cs.mode to 1 and falls through to the even case before it, so each pair
	// shares one set of white-balance and color-matrix values.
	switch( r*_ncqmodes() + g ){
	case 3:
		wbcp.vidimage.cs.mode = 1;
	case 2:
	   wbcp.vidimage.cs.order = 1;
	   wbcp.vidimage.wb.mode= 3;
		wbcp.vidimage.wb.brightreference[0][0] = 4577;
		wbcp.vidimage.wb.brightreference[0][1] = 4109;
		wbcp.vidimage.wb.brightreference[0][2] = 2628;
		wbcp.vidimage.wb.brighttarget[0][0] = 4106;
		wbcp.vidimage.wb.brighttarget[0][1] = 4074;
		wbcp.vidimage.wb.brighttarget[0][2] = 4010;
		wbcp.vidimage.wb.darkreference[0][0] = 0;
		wbcp.vidimage.wb.gamma[0][0]   = 1000;
	   wbcp.ccintorgb[1][1] = 1.2769374307084655;
	   wbcp.ccintorgb[1][2] = -0.5224721088816072;
	   wbcp.ccintorgb[1][3] = 0.190153619845893;
	   wbcp.ccintorgb[1][4] = 0.;
	   wbcp.ccintorgb[2][1] = -0.11042065129359621;
	   wbcp.ccintorgb[2][2] = 1.4316786760942832;
	   wbcp.ccintorgb[2][3] = -0.2510349730271577;
	   wbcp.ccintorgb[2][4] = 0.;
	   wbcp.ccintorgb[3][1] = -0.2440878582926205;
	   wbcp.ccintorgb[3][2] = -0.4360933638242635;
	   wbcp.ccintorgb[3][3] = 1.463848213063515;
	   wbcp.ccintorgb[3][4] = 0.;
	   wbcp.saturation = 100;
	   break;
	case 5:
		wbcp.vidimage.cs.mode = 1;
	case 4:
	   wbcp.vidimage.cs.order = 1;
	   wbcp.vidimage.wb.mode= 3;
		wbcp.vidimage.wb.brightreference[0][0] = 4361;
		wbcp.vidimage.wb.brightreference[0][1] = 4337;
		wbcp.vidimage.wb.brightreference[0][2] = 2419;
		wbcp.vidimage.wb.brighttarget[0][0] = 4108;
		wbcp.vidimage.wb.brighttarget[0][1] = 4140;
		wbcp.vidimage.wb.brighttarget[0][2] = 4076;
		wbcp.vidimage.wb.gamma[0][0]   = 1000;
	   wbcp.ccintorgb[1][1] = 1.2769374307084655;
	   wbcp.ccintorgb[1][2] = -0.5224721088816072;
	   wbcp.ccintorgb[1][3] = 0.190153619845893;
	   wbcp.ccintorgb[1][4] = 0.;
	   wbcp.ccintorgb[2][1] = -0.11042065129359621;
	   wbcp.ccintorgb[2][2] = 1.4316786760942832;
	   wbcp.ccintorgb[2][3] = -0.2510349730271577;
	   wbcp.ccintorgb[2][4] = 0.;
	   wbcp.ccintorgb[3][1] = -0.2440878582926205;
	   wbcp.ccintorgb[3][2] = -0.4360933638242635;
	   wbcp.ccintorgb[3][3] = 1.463848213063515;
	   wbcp.ccintorgb[3][4] = 0.;
	   wbcp.saturation = 100;
	   break;
	case 7:
		wbcp.vidimage.cs.mode = 1;
	case 6:
	   wbcp.vidimage.cs.order = 1;
	   wbcp.vidimage.wb.mode= 3;
		wbcp.vidimage.wb.brightreference[0][0] = 5339;
		wbcp.vidimage.wb.brightreference[0][1] = 3813;
		wbcp.vidimage.wb.brightreference[0][2] = 2511;
		wbcp.vidimage.wb.brighttarget[0][0] = 4106;
		wbcp.vidimage.wb.brighttarget[0][1] = 4138;
		wbcp.vidimage.wb.brighttarget[0][2] = 4074;
		wbcp.vidimage.wb.darkreference[0][0] = 0;
		wbcp.vidimage.wb.gamma[0][0]   = 1000;
	   wbcp.ccintorgb[1][1] = 1.2769374307084655;
	   wbcp.ccintorgb[1][2] = -0.5224721088816072;
	   wbcp.ccintorgb[1][3] = 0.190153619845893;
	   wbcp.ccintorgb[1][4] = 0.;
	   wbcp.ccintorgb[2][1] = -0.11042065129359621;
	   wbcp.ccintorgb[2][2] = 1.4316786760942832;
	   wbcp.ccintorgb[2][3] = -0.2510349730271577;
	   wbcp.ccintorgb[2][4] = 0.;
	   wbcp.ccintorgb[3][1] = -0.2440878582926205;
	   wbcp.ccintorgb[3][2] = -0.4360933638242635;
	   wbcp.ccintorgb[3][3] = 1.463848213063515;
	   wbcp.ccintorgb[3][4] = 0.;
	   wbcp.saturation = 100;
	   break;
	default:
		wbcp.vidimage.cs.mode = 0;
		wbcp.vidimage.cs.order = 1;
		wbcp.vidimage.wb.mode  = 0;
		wbcp.vidimage.wb.gamma[0][0]   = 1000;
		wbcp.saturation = 100;
		setIdentity(wbcp.ccintorgb);
		break;
	}
	
	// With white balance active, the same matrix is also used for csintorgb.
	if( wbcp.vidimage.wb.mode != 0 )
	    LinearAlgebra.copy(wbcp.ccintorgb,wbcp.csintorgb);

	// replicate first row settings
	for( int k=0; k<2; k++ ){
	   wbcp.vidimage.wb.gamma[k][0] =
	   wbcp.vidimage.wb.gamma[k][1] =
	   wbcp.vidimage.wb.gamma[k][2] =
	   wbcp.vidimage.wb.gamma[0][0];
	   
	   wbcp.vidimage.wb.darkreference[k][0] =
	   wbcp.vidimage.wb.darkreference[k][1] =
	   wbcp.vidimage.wb.darkreference[k][2] =
	   wbcp.vidimage.wb.darkreference[0][0];

	   wbcp.vidimage.wb.brighttarget[k][0] = wbcp.vidimage.wb.brighttarget[0][0];
	   wbcp.vidimage.wb.brighttarget[k][1] = wbcp.vidimage.wb.brighttarget[0][1];
	   wbcp.vidimage.wb.brighttarget[k][2] = wbcp.vidimage.wb.brighttarget[0][2];
	   wbcp.vidimage.wb.brightreference[k][0] = wbcp.vidimage.wb.brightreference[0][0];
	   wbcp.vidimage.wb.brightreference[k][1] = wbcp.vidimage.wb.brightreference[0][1];
	   wbcp.vidimage.wb.brightreference[k][2] = wbcp.vidimage.wb.brightreference[0][2];   
	}
	return true;
}

} // end inner class



class AoiStampPanel
	extends MuiPanel
	implements MuiInputee,ImageVatcher {
	ImageVorker vorker;
	VideoImageObj imageobj;
	MuiNumInput ni_frame;
	MuiNumInput ni_aoileft;
	MuiNumInput ni_aoitop;
	MuiNumInput ni_aoiwidth;
	MuiNumInput ni_aoiheight;
	
	PIXCIDXXBaslerA504kAdjust owner;
	public AoiStampPanel(PIXCIDXXBaslerA504kAdjust owner,VideoImageObj imageobj, ImageVorker vorker){
		this.vorker = vorker;
		this.imageobj = imageobj;
		this.owner=owner;
		String mfama = "See the Basler A500k User's Manual for more information.";
		MoiFrases mfr = new MoiFrases(getClass());
		//Create panel
		ni_aoileft = new MuiNumInput( // numeric interface
				this, // inputee interface to notify
				mfr,
				"AOI Left Stamp", // caption
				null, // units string or null
				new RefIntVar(0), // connected variable to init
				null , // constraint interface
				new MoiStrLong(10), // string encoder interface
				null , // no increment/decrement interface
				MuiStyle.intWidth, // suggested column width (lesser of widest string or this)
				35 ); // events causing unit reaction
		ni_aoitop = new MuiNumInput( // numeric interface
				this, // inputee interface to notify
				mfr,
				"AOI Top Stamp", // caption
				null, // units string or null
				new RefIntVar(0), // connected variable to init
				null , // constraint interface
				new MoiStrLong(10), // string encoder interface
				null , // no increment/decrement interface
				MuiStyle.intWidth, // suggested column width (lesser of widest string or this)
				35 ); // events causing unit reaction
		ni_aoiwidth = new MuiNumInput( // numeric interface
				this, // inputee interface to notify
				mfr,
				"AOI Width Stamp", // caption
				null, // units string or null
				new RefIntVar(0), // connected variable to init
				null , // constraint interface
				new MoiStrLong(10), // string encoder interface
				null , // no increment/decrement interface
				MuiStyle.intWidth, // suggested column width (lesser of widest string or this)
				35 ); // events causing unit reaction
		ni_aoiheight = new MuiNumInput( // numeric interface
				this, // inputee interface to notify
				mfr,
				"AOI Height Stamp", // caption
				null, // units string or null
				new RefIntVar(0), // connected variable to init
				null , // constraint interface
				new MoiStrLong(10), // string encoder interface
				null , // no increment/decrement interface
				MuiStyle.intWidth, // suggested column width (lesser of widest string or this)
				35 ); // events causing unit reaction
		ni_frame = new MuiNumInput( // numeric interface
				this, // inputee interface to notify
				mfr,
				"Frame Count Stamp", // caption
				null, // units string or null
				new RefIntVar(0), // connected variable to init
				null , // constraint interface
				new MoiStrLong(10), // string encoder interface
				null , // no increment/decrement interface
				MuiStyle.intWidth, // suggested column width (lesser of widest string or this)
				35 ); // events causing unit reaction
		ni_aoileft.setTip(mfr,
				 "When the camera's AOI Stamp feature is on," +
				 " the captured image's AOI Left parameter. "+mfama);
		ni_aoitop.setTip(mfr,
				 "When the camera's AOI Stamp feature is on," +
				 " the captured image's AOI Top parameter. "+mfama);
		ni_aoiwidth.setTip(mfr,
				 "When the camera's AOI Stamp feature is on," +
				 " the captured image's AOI Width parameter. "+mfama);
		ni_aoiheight.setTip(mfr,
				 "When the camera's AOI Stamp feature is on," +
				 " the captured image's AOI Height parameter. "+mfama);
		ni_frame.setTip(mfr,
				 "When the camera's AOI Stamp feature is on," +
				 " the captured image's frame counter. "+mfama);

		
		this.swingSetLayout(new GridBagLayout());
		AwtX.gridBagAdd(this, 0,-1,1,1, GridBagConstraints.EAST, ni_frame);
		AwtX.gridBagAdd(this, 0,-1,1,1, GridBagConstraints.EAST, ni_aoiwidth);
		AwtX.gridBagAdd(this, 0,-1,1,1, GridBagConstraints.EAST, ni_aoiheight);
		AwtX.gridBagAdd(this, 0,-1,1,1, GridBagConstraints.EAST, ni_aoileft);
		AwtX.gridBagAdd(this, 0,-1,1,1, GridBagConstraints.EAST, ni_aoitop);
		if( imageobj != null ){
			imageobj.addVatcher(this);
			imageUpdated();
		}
	}
	public void dispose(){
		if( imageobj != null )
			imageobj.removeVatcher(this);
		super.dispose();
	}
	protected void imageUpdated(){
		if(((BaslerA504State)owner.camstate).aoiStamp != 0){
			Jpximage image = null;
			try{
				// stamp is in the last 10 bytes of the image's last line
				image = new Jpximage(14);
				// The buffer number passed here is one more than getCurrentBuffer().
				PIXCIDXXBaslerA504kAdjust.this.pxlib.initPximage(imageobj.getUnitBit(),image,0,0,31232+imageobj.getDefineState(),vorker.getCurrentBuffer()+1,0);
				byte[] b = new byte[10];
				image.ioset(0, 1, 1);
				image.ioread_byte(0, b, 10, image.imdim.sex - 10, image.imdim.sey - 1);
				// Each value is a big-endian 16-bit pair, in the order frame, left, width, top,
				// height. Example: bytes 0x01 0x2C give 300.
				ni_frame.setVar(new RefIntVar( (b[1]&0xff) | ((b[0]&0xff)<<8 )));
				ni_aoileft.setVar(new RefIntVar( (b[3]&0xff) | ((b[2]&0xff)<<8 )));
				ni_aoiwidth.setVar(new RefIntVar( (b[5]&0xff) | ((b[4]&0xff)<<8 )));
				ni_aoitop.setVar(new RefIntVar( (b[7]&0xff) | ((b[6]&0xff)<<8 )));
				ni_aoiheight.setVar(new RefIntVar( (b[9]&0xff) | ((b[8]&0xff)<<8 )));
				// Returning here skips the zeroing below. A failed read falls through, so the
				// fields show 0 just as they do when the stamp is off.
				return;
			}catch(JpxerrnoException jpxEx){
				ErrLog.post( this, jpxEx );
			}finally{
				if( image != null ) {
					image.destruct();
				}
			}
		}
		ni_frame.setVar(new RefIntVar(0));
		ni_aoileft.setVar(new RefIntVar(0));
		ni_aoiwidth.setVar(new RefIntVar(0));
		ni_aoitop.setVar(new RefIntVar(0));
		ni_aoiheight.setVar(new RefIntVar(0));
	}
	public void muiAction(
		Object target, // target of event
		Object arg, // first associated argument or null
		Object arg2 // second associated argument or null
	) {}
	public void eventFromImageObj(
		ImageObj imageobj, // source of event
		ImageObjEvent imageevent, // event
		int eventvalue // if depends on event
	) {
		// These flags detach the panel from the image, so that no update runs on a disposed panel.
		if( (imageevent.flags&(0x100|0x800)) != 0 ) {
			dispose();
			return;
		}
		if( (imageevent.flags&0x40) != 0 ) {
			imageUpdated();
			return;
		}
		if( (imageevent.flags&(2|1|4)) != 0 )
			imageUpdated();
	}
	public void eventFromImageViewer(
		ImageObj imageobj, // what you are attached to
		ImageVorker imagevorker, // source of event
		ImageObjEvent event, // event
		int eventvalue // if depends on event
	) {
		if( (event.flags&8) != 0 )
			imageUpdated();
		return;
	}
}

static XCAPCaptureAdjustPanel makeCaptureAdjustPanel(
	MuiFrame muiframe, // owning frame
	Kpxlib pxlib, // interface API to board
	VideoImageObj imageobj, // corresponding ImageVorkerVideo & image,
				// nonnull to talk to camera else null
	ImageVorkerVideo imagevorker, // associated imagevorker
				// nonnull for video live else null
	int options, // extra options
	int model, // board model
	int submodel, // device submodel from initialize
	String title // title for Cameralink control
) {
	// This panel is used for ICAS style, when offline, for guistyle 'a', or for board model 13
	// without the customization check. Otherwise the alternate panel is used.
	return
	   XXAP.isICASStyle()
	   || imageobj == null
	   || PIXCIDXXBaslerA504kParms.keeper.guistyle == 'a' // A504k layout
	  || (model == 13
		 && XXAP.okCustomized("+49-4102-463-500")
		 == false )
	? new PIXCIDXXBaslerA504kAdjust(
	   muiframe,
	   pxlib,
	   imageobj,
	   imagevorker,
	   options,
	   model,
	   submodel,
	   title )
	: (XCAPCaptureAdjustPanel)new PIXCIDXXBaslerA504k2Adjust(
	   muiframe,
	   pxlib,
	   imageobj,
	   imagevorker,
	   options,
	   model,
	   submodel,
	   title );
}

} // end class PIXCIDXXBaslerA504kAdjust
