/*
 * Builds a camera adjustment window for one frame grabber unit. It lays out capture, processing,
 * colour, AGC, flat-field and preset cards and keeps three things in step: the widget values, the
 * camera state and the video format. User edits flow from the widgets through getMuiInput into
 * adjstate, then through widgetsToCameraAndFormat and prinExsyncCalc into PRINC bits and
 * exsync/prin counts. formatToCameraAndWidgets and cameraToFormatAndWidgets run the same path from
 * the other ends. State outlives the window through the per-unit arrays of keeper: the constructor
 * reads them and dispose writes them back. The nested AGCPanel changes gain, exposure or pixel
 * clock one step at a time in priority order, and WhiteBalanceV403Panel supplies preset colour
 * corrections.
 */
import java.awt.BorderLayout;
import java.awt.GridBagLayout;
import java.awt.GridBagConstraints;

/**
 * Every widget is built with this panel as its first argument, and their actions arrive in
 * muiAction, which copies values back into adjstate before the shared handling runs.
 */
class PIXCIDXXSVV403Adjust extends XCAPCaptureAdjustPanel implements MuiInputee {

/**
 * Per-unit arrays (adjstate, camstate, i2cparm, agcparm, wbparm), indexed by getUnitID(). The
 * constructor seeds or reads them and dispose writes them back, so settings survive closing and
 * reopening the window.
 */
final PIXCIDXXSVV403Parms keeper = 
						PIXCIDXXSVV403Parms.keeper;

MuiListInput  lst_videoMode     ;
/**
 * Two list widgets bound to the same adjstate.cameraAndPixelFormat: one sits on the Resolution tab
 * and the other on the Processing card. setMuiInput updates both, so whichever is visible shows
 * the current value.
 */
MuiListInput  lst_cameramodel1  ,
			  lst_cameramodel2  ;
/**
 * Both inputs edit adjstate.framerate. flp_framerate shows only one of them at a time, chosen in
 * setMuiDisable by video mode and trigger settings.
 */
MuiNumInput   ni_framerate      ,
			  ni_trigerate      ;
MuiListInput  lst_triginput     ;
MuiListInput  lst_strobeoutput  ;
MuiDoxInput   dox_trigmode      ;
/**
 * Key 102 shows ni_framerate and key 116 shows ni_trigerate; setMuiDisable must pass one of
 * exactly these keys to setFlip.
 */
MuiFlip		  flp_framerate     ;   // flip double nis.
MuiListInput  lst_bits          ;


// state variables.

PIXCIDXXSVV403State   adjstate  ;


// cam ctrl.

SiliconVideoV403Control pan_camctrl;


// model summary.

int           submodel		;	
/**
 * submodel drives every model-specific choice here (isSV, isColor, cameraName and the mono/colour
 * mapping), while model only reaches pxlib.modelName and fpgaCL2E1Series.
 */
int			  model			;


// cards.

MuiCard		  card, card0	;   // card0 is subpanel of card.


// box

MuiStdBtn	btn_std			;
/**
 * Kept as a field because snapExsyncParameters snaps the parameters of this box after
 * construction.
 */
MuiBoxN		box_trig	 	;



// constructor.

public PIXCIDXXSVV403Adjust (
				// parents.
				MuiFrame parent			,
				// frame grabber library.
				Kpxlib	 pxlib			,
				// image source.
				VideoImageObj imageobj	,
				// async manager.
				ImageVorkerVideo imagevorker,
				// options.
				int flags			 	,
				// model.
				int model				,
				int submodel				,
				// title for controller.
				String ins_filespec		) {
	
	// call XCAPCaptureAdjustPanel().

	super(parent, pxlib, imageobj, imagevorker,
			true, flags | 0x100);		

	// Stored before any widget is built, because the PIXCIDXXSVV403State constructor and the
	// isSV/isColor tests below read submodel.
	this.submodel = submodel;
	this.model = model;
						
	
	// create captadjparms.
	
	if (((flags & 1) != 0) ||
					 keeper.adjstate[getUnitID()] == null) {
		// With bit 1 of flags set, or with nothing kept for this unit, the window starts from a
		// fresh state. captadjparms and adjstate then name the same object.
		captadjparms = adjstate = new PIXCIDXXSVV403State(submodel);

	} else {

		// Otherwise the window edits the result of clone() on the kept state, not the kept object
		// itself. dispose stores a clone back into keeper.
		captadjparms = adjstate = (PIXCIDXXSVV403State)
				keeper.adjstate[getUnitID()].clone();

	}
	
	
	// create camstate.
	
	if (((flags & 1) != 0) ||
				keeper.camstate[getUnitID()] == null) {

		// The kept camera state is only created here. The window itself edits a clone made a few
		// lines below, and dispose replaces the kept one from the camera control.
		keeper.camstate[getUnitID()] = new SiliconVideoV403State();
	}
	
	
	// create rs232parms.
	
	if (((flags & 4) != 0) ||
			keeper.i2cparm[getUnitID()] == null) {

		// nothing to keep; the parms are always recreated below.
	}
	// Replaced on every construction, whatever the flags. Its argument only records whether an
	// image source was supplied.
	keeper.i2cparm[getUnitID()] =
		new KxclibI2CSerialControlParms(imageobj != null);

	
	// create agcparms.
	
	if (((flags & 1) != 0) ||
					keeper.agcparm[getUnitID()] == null) {
		
		// Kept AGC parameters are created on demand and handed to AGCPanel, which edits them.
		// dispose stores a copy back.
		keeper.agcparm[getUnitID()] = new PIXCIDXXV403AGCParms();
	}

	
	// create a copy for adjust.
	
	camstate = (SiliconVideoV403State)keeper.camstate[getUnitID()].clone();
	
	
	// lst_videoMode.

	MoiFrases frases_ = new MoiFrases(getClass());		// to use these strings.	

	// Bound to the videoMode of the camera-state clone, not to adjstate. Its items depend on
	// whether isSV accepts the submodel.
	lst_videoMode = new MuiListInput(
							this, 
							new RefIntVar(((SiliconVideoV403State)camstate).videoMode),
							frases_,
							"Camera Video Mode", 
							MuiStyle.intWidth,
							true, 32);

	// isSV submodels are offered only the 'mci' free-run code and the 'sse' controlled code. The
	// 'mce' and 'sce' codes exist only in the other branch; cameraToFormatAndWidgets turns 'sce'
	// into 'sse'.
	if (isSV(submodel)) {
		lst_videoMode.addItem(frases_, "Free-Run", IntX.CCC('m', 'c', 'i'));
		lst_videoMode.addItem(frases_, "Controlled", IntX.CCC('s', 's', 'e'));
		lst_videoMode.setTip(frases_, 
			 	"In Free-Run mode the " +
				"camera exposure and read-out is free-running.  " +
				"Otherwise, exposure and read-out are controlled " +
				"by the frame grabber, with the option of triggering."
								);

	} else {	
		// The other submodels list four modes, each with a short label and a full label.
		lst_videoMode.addItem(frases_, "Master/Cont./Simult.", 
			"Master/Continuous/Simultaneous", IntX.CCC('m', 'c', 'i'));
		lst_videoMode.addItem(frases_, "Master/Cont./Seq.", 
			"Master/Continuous/Sequential", IntX.CCC('m', 'c', 'e'));
		lst_videoMode.addItem(frases_, "Slave/Snap./Seq.",
			"Slave/Snapshot/Sequential", IntX.CCC('s', 's', 'e'));
		lst_videoMode.addItem(frases_, "Slave/Cont./Seq.",
			"Slave/Continuous/Sequential", IntX.CCC('s', 'c', 'e'));
		lst_videoMode.setTip(frases_, 
			 	"Camera's operating mode; a " +
				"duplicate of the Video Mode control for convenience."
			);
	}
	lst_videoMode.fixVar();


	// dox_trigmode.

	dox_trigmode = new MuiDoxInput(
							this, 
							new RefIntVar(adjstate.trigmode),
							-1, 
							true, 131072);

	// 's' and 'c' are the only trigmode values that the rest of this class tests or assigns.
	dox_trigmode.addItem(frases_, "Single Shot", 's', true);
	dox_trigmode.addItem(frases_, "Continuous", 'c', true);
	dox_trigmode.fixVar();
					 
	dox_trigmode.setTip(frases_, 
		 "In camera modes where initiation " +
		 "of each exposure is controlled externally (to the camera), " +
		 "whether the frame grabber is to continuously generate " +
		 "periodic exposure pulses."
						);


	// lst_triginput.

	lst_triginput = new MuiListInput(
							this, 
							new RefIntVar(adjstate.triginput),
							frases_,
							"Trigger Input", 
							MuiStyle.intWidth,
							true, 32);


	// These four codes are the only triginput values handled by the PRINC switch in
	// widgetsToCameraAndFormat and decoded back in formatToCameraAndWidgets.
	lst_triginput.addItem(frases_, "None", 'n');
	lst_triginput.addItem(frases_, "Rising Edge", '+');
	lst_triginput.addItem(frases_, "Falling Edge", '-');
	lst_triginput.addItem(frases_, "Snap Button", "Button", 'b');
	lst_triginput.fixVar();


	lst_triginput.setTip(frases_, 
		 "In camera modes where initiation " +
		 "of each exposure is controlled externally (to the camera), " +
		 "how each single exposure is to be triggered: " +
		 "By clicking Snap (no external trigger), the rising edge " +
		 "of an external trigger, or the falling edge of an external trigger."
						);


	// ni_framerate.

	ni_framerate = new MuiNumInput(
								this,
								frases_, 
								"Controlled Frame Rate",
								null,
								new RefDblVar(adjstate.framerate),
								new MoiConstraintDblFreq(
										0.002012072434607646, 
										1.0/adjstate.maxframerate),
								new MoiStrDblFreq(
									102,
									3, MuiStyle.intWidth,
									786438,
									262144,
									262144),
								new MoiIncDecDbl(1.0, 1.0, 5, 4),
								MuiStyle.intWidth,
								-1069481952);


	// setMuiConstraints later replaces the constraint given at construction with bounds from 0.005
	// up to adjstate.maxframerate.
	ni_framerate.setTip(frases_, 
		 "In camera modes where the " +
		 "initiation of each exposure is controlled externally (to the camera) " +
		 "and where the frame grabber is generating periodic exposure pulses, " +
		 "the period, or rate, of the exposure pulses."
						 );

	
	// ni_trigerate.

	ni_trigerate = new MuiNumInput(
								this,
								frases_, 
								"Min. Retrigger Period",
								null,
								new RefDblVar(adjstate.framerate),
								new MoiConstraintDblFreq(
										0.002012072434607646, 
										1.0/adjstate.maxframerate),
								new MoiStrDblFreq(
									102,
									3, MuiStyle.intWidth,
									786528,
									32,
									262144),
								new MoiIncDecDbl(1.0, 1.0, 5, 4),
								MuiStyle.intWidth,
								-1069481952);


	ni_trigerate.setTip(frases_, 
		 "The minimum period after " +
		 "application of one trigger during which any additional triggers to " +
		 "the frame grabber are ignored."
						 );

	
	// lst_cameramodel.

	lst_cameramodel1 = new MuiListInput(
							this, 
							new RefIntVar(adjstate.cameraAndPixelFormat),
							frases_,
							"Camera Model", 
							MuiStyle.intWidth,
							true, 32);
	// A second widget bound to the same variable, so that the Processing card can show the camera
	// model without sharing the Resolution tab's widget.
	lst_cameramodel2 = new MuiListInput(
							this, 
							new RefIntVar(adjstate.cameraAndPixelFormat),
							frases_,
							"Camera Model", 
							MuiStyle.intWidth,
							true, 32);

	// 1 means monochrome and 67 means colour. setMuiDisable and widgetsToCameraAndFormat compare
	// against exactly these values.
	lst_cameramodel1.addItem(frases_, "Monochrome", 1);
	lst_cameramodel2.addItem(frases_, "Monochrome", 1);

	// Only colour submodels (10502 and 32784 according to isColor) can select the colour format.
	if (isColor(submodel)) {	
		lst_cameramodel1.addItem(frases_, "Color",  67);
		lst_cameramodel2.addItem(frases_, "Color",  67);
	}
	lst_cameramodel1.fixVar();
	lst_cameramodel2.fixVar();


	// lst_bits.

	lst_bits = new MuiListInput(
							this, 
							new RefIntVar(adjstate.bits),
							frases_,
							"Bit Depth", 
							MuiStyle.intWidth,
							true, 32);

	// 8 and 10 are the only depths. widgetsToCameraAndFormat treats anything above 8 as two bytes
	// per pixel.
	lst_bits.addItem(frases_, "8 Bits", 8);
	lst_bits.addItem(frases_, "10 Bits", 10);
	lst_bits.fixVar();


	lst_bits.setTip(frases_, 
		 "Capture 10 bits per pixel value " +
		 "for higher dynamic range, 8 bits " +
		 "for smaller saved image sizes and " +
		 "reduced PCI bus overhead."
				   );



	// create standard buttons.

	btn_std = new MuiStdBtn(this, 512, 64);


	// create shared widgets.

	addBayerSharpenWidget(frases_);		
	// The orientation widget is told whether the submodel lacks colour.
	addOrientWidget(frases_, !isColor(submodel));	
	addBayerAlgWidget(frases_);	

	
	// frame rate and retrigger period share one place.
	
	flp_framerate = new MuiFlip();
	// The keys match the ones setMuiDisable picks from. The same screen slot holds either the
	// frame rate input or the retrigger period input.
	flp_framerate.addFlip(
			102, ni_framerate);
	flp_framerate.addFlip(
			116, ni_trigerate);


	// create camera control.

	camctrl = pan_camctrl = new SiliconVideoV403Control(
			this,
			(SiliconVideoV403State) camstate,
			keeper.i2cparm[getUnitID()],
			ins_filespec,
			cameraName(submodel),
			imageobj == null
				? new KxclibI2CSerialControl(pxlib, 0,
						pxlib != null ? pxlib.modelName(model) : "", 184)
				: new KxclibI2CSerialControl(pxlib, imageobj.getUnitBit(),
						pxlib != null ? pxlib.modelName(model) : "", 184),
			XXAP.okObscureEPIX() ? "EpixMode" : "",
			((flags & 0x40) != 0 ? CameraControlPanel.NOSHOWANDTELL : 0) | (isSV(submodel) ? 16384 : 0));


	// create agc panel.

	pan_agc = new AGCPanel(this, (SiliconVideoV403State) camstate, pan_camctrl,
			keeper.agcparm[getUnitID()], keeper.i2cparm[getUnitID()]);


	// initial state of widgets.

	getMuiInput(null);
	// Runs after getMuiInput(null) has copied every widget into adjstate, so the first
	// enable/disable pass sees consistent values.
	setMuiDisable(camstate);
	
		
	// create capture tab.

	box_trig = new MuiBoxN(frases_, "Capture - Trigger",
							new GridBagLayout(), 3407872);	

	// The trigger box stacks video mode, the frame rate/retrigger slot, trigger input and trigger
	// mode in that order.
	AwtX.gridBagAdd(box_trig, 0, -1, 1, 1, GridBagConstraints.EAST,
					lst_videoMode);			
	AwtX.gridBagAdd(box_trig, 0, -1, 1, 1, GridBagConstraints.EAST,
					flp_framerate);
	AwtX.gridBagAdd(box_trig, 0, -1, 1, 1, GridBagConstraints.EAST,
					lst_triginput);	
	AwtX.gridBagAdd(box_trig, 0, -1, 1, 1, GridBagConstraints.EAST,
					dox_trigmode, MuiStyle.getScaledVerticalInsets(50));	
	 
	
	/*	create tab.
	 */
	 
	MuiBoxN resBox = new MuiBoxN(frases_, "Capture - Resolution",
			new GridBagLayout(), 3407872);	
	
	AwtX.gridBagAdd(resBox, 0, -1, 1, 1, GridBagConstraints.EAST, 
			lst_bits); 
	// The Resolution tab holds bit depth, camera model, sharpen, Bayer algorithm, orientation and
	// the two AOI capture buttons.
	AwtX.gridBagAdd(resBox, 0, -1, 1, 1, GridBagConstraints.EAST,
			lst_cameramodel1); 

	AwtX.gridBagAdd(resBox, 0, -1, 1, 1, GridBagConstraints.EAST, 
			ni_sharpen);			
	AwtX.gridBagAdd(resBox, 0, -1, 1, 1, GridBagConstraints.EAST, 
			lst_bayeralg);
	AwtX.gridBagAdd(resBox, 0, -1, 1, 1, GridBagConstraints.EAST,
			lst_orient);

	AwtX.gridBagAdd(resBox, 0, -1, 1, 1, GridBagConstraints.EAST, 
			GridBagConstraints.HORIZONTAL, btn_aoiall, MuiStyle.getScaledVerticalInsets());			
	AwtX.gridBagAdd(resBox, 0, -1, 1, 1, GridBagConstraints.EAST, 
			GridBagConstraints.HORIZONTAL, btn_aoisub);
		 
	
	/*	processing box.
	 */
	 
	MuiBoxN procBox = new MuiBoxN(frases_, "Processing",
								  new GridBagLayout(), 3407872);	
	
	AwtX.gridBagAdd(procBox, 0, -1, 1, 1, GridBagConstraints.EAST,
			lst_cameramodel2); 

	AwtX.gridBagAdd(procBox, 0, -1, 1, 1, GridBagConstraints.EAST,
			lst_orient);

	AwtX.gridBagAdd(procBox, 0, -1, 1, 1, GridBagConstraints.EAST, 
			ni_sharpen);			
	AwtX.gridBagAdd(procBox, 0, -1, 1, 1, GridBagConstraints.EAST, 
			lst_bayeralg);			
	 
	
	/*	create the card summary.
	 */
	  
	// card m=1.
	
	card0 = new MuiCard(393216);
	// The card names "Trig" and "Capt" are looked up again by name in setMuiDisable. Renaming a
	// card here breaks that switch, which only catches IllegalArgumentException.
	card0.addCard(frases_, "Buf", "Capt Buf", box_bufs);
	card0.addCard(frases_, "Res", "Capt Res", resBox);
	card0.addCard(frases_, "Trig", "Capt Trig", box_trig);
	
	
	// card m=2.
	  
	card = new MuiCard(1310720);
	
	// The Capt card wraps the inner card0 with box_live below it.
	card.addCard(frases_, "Capt", 
			new MuiBorderPanel(null, null,
			 new MuiInsetPanel(card0, 4, 0, 0, 0),
			 null, box_live));

	card.addCard(frases_, "Proc", procBox);
			
	// 10502 and 0x8010 (32784) are the two submodels that isColor accepts, so only colour cameras
	// get a white balance panel and a "Clr" card. setMuiDisable tolerates the missing card.
	if (submodel == 10502 || submodel == 0x8010) {
		pan_whitebalance2 = new WhiteBalanceV403Panel(pan_camctrl,
												pxlib, imageobj, imagevorker,
												keeper.wbparm[getUnitID()],
			 									0x209 |
												(isSV(submodel) ? 64 : 0)
												);
		// pan_whitebalance2 stays null for mono submodels, and dispose checks for that before
		// saving white balance parameters.
		card.addCard(frases_, "Clr", "Color", 
			new MuiBox1(frases_, "Color & White Balance", pan_whitebalance2));
	}
	
	card.addCard(frases_, "Agc", 
			new MuiBox1(frases_, "Auto Gain & Exposure Control", pan_agc));
	
	// The same gain/offset panel is built either way; only the card label and box title depend on
	// the compiled version.
	if (XXAP.getCompiledVersion() >= 38) {
		card.addCard(frases_, "Ffc", 
				"Ffc\0Norm", 
				new MuiBox1(frases_, "Flat Field Correction", 
						pan_goc = new PIXCIDXXGainOffsetPanel(
								pxlib, imageobj, imagevorker)));
	} else {
		card.addCard(frases_, "Norm", 
				new MuiBox1(frases_, "Pixel Normalization", 
						pan_goc = new PIXCIDXXGainOffsetPanel(
								pxlib, imageobj, imagevorker)));
	}

	card.addCard(frases_, "Preset", pan_saved);
					
	
	/*	create ui.
	 */

	swingSetLayout(new BorderLayout());
	
	// isSV submodels get the camera control with its activity canvas and the standard buttons
	// below it. Other submodels show the control alone, so btn_std never appears for them.
	if (isSV(submodel)) {
		swingAdd("East", 
			new MuiBox1(ins_filespec, 
				new MuiBorderPanel(null, null, 
					pan_camctrl,
					null,
					new MuiBorderPanel(null, null,
						pan_camctrl.getActivityCanvas(),
						btn_std,
						null)
				)));	
	} else {
		swingAdd("East", 
			new MuiBox1(ins_filespec, pan_camctrl));	
	}
	// Without an image source the title is the board name; otherwise it is the model name of the
	// configuration model for this unit.
	swingAdd("Center", 
		new MuiBox1(
				(imageobj == null) 
					? pxlib.getBoardName(): 
					  pxlib.modelName(pxlib.getConfModel(imageobj.getUnitID()), true),
				card));


	// overall setup graph.
	
	pack();
	// pack runs first so the window has its final size before it is placed and shown.
	setDefaultLocation();	
	setVisible(true);
	

	// async.
	
	if ((flags & 0x40) == 0) {
		// With bit 0x40 set, the constructor leaves setHooks to a later caller. The same bit asked
		// the camera control for NOSHOWANDTELL, and setHooks calls showAndTell when _options
		// carries 0x40.
		setHooks();
	}
	
	
}	// end of PIXCIDXXSVV403Adjust().



/**
 * Order matters: the camera control shows its state first, then the widget values are pushed out,
 * then the superclass starts the requester.
 */
protected void setHooks() {
				
	// let the camera control show its state.
	
	if ((_options & 0x40) != 0 &&
		(pan_camctrl instanceof SiliconVideoV403Control)) {
			// Only reached when bit 0x40 is set in _options, matching the NOSHOWANDTELL request
			// made to the camera control at construction.
			pan_camctrl.showAndTell();
	} 
	
	
	// load up controls with initial values.
	
	if (imageobj != null) {
		// Pushes the current widget values out only when there is an image source to apply them
		// to.
		updateFromMui(null);
	}
	
	
	// start requester.
	
	super.setHooks();
	
	
}	// end of setHooks().



/**
 * Everything is copied to keeper before pan_camctrl.dispose(), because the camera state and serial
 * parameters are read from the live control.
 */
public void dispose() {
	
	
	// copy state and camstate to keeper.
	
	if (pan_camctrl != null) {
		// If the control returns some other state class, the cast fails and the previously kept
		// camera state stays.
		try {
			keeper.camstate[getUnitID()] =
						(SiliconVideoV403State)
					pan_camctrl.getCameraState();
			
		} catch (ClassCastException e) {
			// not a V403 state; keep the previous one.
		}
		// A clone is stored, so keeper does not hold the object this window has been editing.
		keeper.adjstate[getUnitID()] =
				(PIXCIDXXSVV403State) adjstate.clone();
		
		// Serial parameters are saved only when the control is a CameraControlRS232; otherwise the
		// instance created in the constructor stays.
		if (pan_camctrl instanceof CameraControlRS232) {
			keeper.i2cparm[getUnitID()] = 
					(KxclibI2CSerialControlParms)
					((CameraControlRS232) pan_camctrl).getRS232Parms();
		}
	}

	
	// kill camctrl.
	
	if (pan_camctrl != null) {
		pan_camctrl.dispose();
	}
	
	
	// copy white balance.
	
	if (pan_whitebalance2 != null) {
		// Only colour submodels built this panel.
		keeper.wbparm[getUnitID()] = pan_whitebalance2.getParmsCopy();
	}

	
	// copy agcparms to keeper.
	
	if (pan_agc != null) {
		// The AGC parameters copy goes into the same keeper slot that the constructor passed to
		// AGCPanel.
		keeper.agcparm[getUnitID()] = (PIXCIDXXV403AGCParms)
										pan_agc.getParmsCopy();
	}
	
	
	// all super cleanup.

	super.dispose();
	
				
}	// end of dispose().



	/**	getAdjustPanelType().
	 */

	public static int getAdjustPanelType() {
		// Every instance reports the same custom-camera panel type.
		return TYPECAMERACUSTOM;
	}	// end of getAdjustPanelType().



	
/**	snapExsyncParameters(...).
 *	snaps the parameters of the trigger box and the video mode widget.
 */
 
protected void snapExsyncParameters(RefString ret, final Object[] args) {
	// Only the trigger box and the video mode widget are snapped; resolution and processing
	// widgets are left out.
	snapParameters(ret, args, box_trig, lst_videoMode);
}	// end of snapExsyncParameters().



/*****************************************************/
/*	parameter conversion and camera loading.		 */
/*****************************************************/

			
	/**	void getMuiInput(Object which_).
	 *	gets the demanded state variable from an mui input or group of
	 *	mui inputs.
	 *	@param which_	widget demanded. null for all.
	 */


	void getMuiInput(Object which_) {


		// Trigger input, trigger mode and bit depth are copied on every call, whichever widget
		// changed.
		adjstate.triginput	= lst_triginput.getTheVar().get();
		adjstate.trigmode	= dox_trigmode.getTheVar().get();
		adjstate.bits		= lst_bits.getTheVar().get();

		// The paired widgets are copied only when they are the named widget or when which_ is
		// null. With null, the second of each pair is read last and wins: lst_cameramodel2 over
		// lst_cameramodel1, and ni_trigerate over ni_framerate.
		if (which_ == null || which_ == lst_cameramodel1) {
			adjstate.cameraAndPixelFormat = lst_cameramodel1.getTheVar().get();
		}
		if (which_ == null || which_ == lst_cameramodel2) {
			adjstate.cameraAndPixelFormat = lst_cameramodel2.getTheVar().get();
		}
		
		// The two rate inputs write the same adjstate.framerate field.
		if (which_ == null || which_ == ni_framerate) {
			adjstate.framerate = ((RefDbl) ni_framerate.getTheVar()).get();
		}
		if (which_ == null || which_ == ni_trigerate) {
			adjstate.framerate = ((RefDbl) ni_trigerate.getTheVar()).get();
		}


		// The superclass collects the shared widgets such as sharpen, orientation and Bayer
		// algorithm.
		super.getMuiInput(which_);
		

	}	// end of getMuiInput().




	/**	puts the state variables into the widgets.   
	 */

	void setMuiInput() {


		// Video mode comes from the camera-state clone, while every other value comes from
		// adjstate.
		lst_videoMode.updateVar(((SiliconVideoV403State)camstate).videoMode);
		
		// Both inputs receive the same rate, so the one that flp_framerate brings forward is
		// already current.
		ni_framerate.updateVar(adjstate.framerate);
		
		ni_trigerate.updateVar(adjstate.framerate);

		lst_triginput.updateVar(adjstate.triginput);
		dox_trigmode.updateVar(adjstate.trigmode);
			
		lst_bits.updateVar(adjstate.bits);

		// Both camera-model lists are refreshed, keeping the Resolution and Processing copies
		// identical.
		lst_cameramodel1.updateVar(adjstate.cameraAndPixelFormat);
		lst_cameramodel2.updateVar(adjstate.cameraAndPixelFormat);
		

		super.setMuiInput();
		
		
	}	// end of setMuiInput().



	/**
	 * Sets which widgets are enabled from the current state. The trigger widgets are enabled only
	 * in the controlled 'sse' video mode.
	 */
	void setMuiDisable(CameraState paramcamstate, Kpxvidstate vs) {


		SiliconVideoV403State camstate_ = (SiliconVideoV403State) paramcamstate;

		// Video mode can be changed only while the camera control reports its channel as open or
		// offline.
		lst_videoMode.setActive(pan_camctrl.isChannelOpenOrOffline(), 0);

		// Sharpening and the Bayer algorithm apply only when the colour format (67) is selected.
		ni_sharpen.setActive(adjstate.cameraAndPixelFormat 
										== 67, 0);
		lst_bayeralg.setActive(adjstate.cameraAndPixelFormat 
										== 67, 0);

		// Passes to the "Clr" card whether colour is selected. Mono submodels never added that
		// card, and the lookup's IllegalArgumentException is ignored.
		try {
			if (card != null)
				card.setDisabledAndUnset(adjstate.cameraAndPixelFormat 
										== 67,
																"Clr");
		} catch (IllegalArgumentException e) {
			// no such card; never mind.
		}

		// Activity before this pass is recorded so that a trigger widget becoming enabled can
		// bring the trigger card forward.
		boolean was_active1 = ni_framerate.getActive();
		boolean was_active2 = lst_triginput.getActive();
		boolean was_active2a = dox_trigmode.getActive();
		boolean was_active3 = ni_trigerate.getActive();

		// The frame rate applies only in 'sse' mode with continuous trigger mode and no trigger
		// input; there the grabber makes periodic pulses.
		ni_framerate.setActive(
				
			   camstate_.videoMode == IntX.CCC('s', 's', 'e') 
				&& (adjstate.trigmode == 'c')
				&& (adjstate.triginput == 'n'),
					
				0);

		// Trigger input and trigger mode are enabled together, only in 'sse' mode.
		lst_triginput.setActive(camstate_.videoMode == IntX.CCC('s', 's', 'e'), 0);

		dox_trigmode.setActive(camstate_.videoMode == IntX.CCC('s', 's', 'e'), 0);
		
		// The retrigger period applies only in 'sse' mode for single shots driven by a rising or
		// falling edge.
		ni_trigerate.setActive(
			   camstate_.videoMode == IntX.CCC('s', 's', 'e') 
				&& (adjstate.trigmode == 's')
				&& (adjstate.triginput == '+' ||
					adjstate.triginput == '-'),
					
				0);

		// The || operators bind before ?:, so any edge input selects the retrigger slot (116),
		// even outside 'sse' mode. Example: master mode with '+' shows the retrigger input, though
		// it stays disabled.
		flp_framerate.setFlip(
				(camstate_.videoMode == IntX.CCC('s', 's', 'e') 
				&& (adjstate.trigmode == 's')) ||
				adjstate.triginput == '+' ||
				adjstate.triginput == '-'
			? 116
			: 102);
				

		// show the trigger card when its widgets become active.
		
		if ((!was_active1 && ni_framerate.getActive()) ||
			(!was_active2 && lst_triginput.getActive()) ||
			(!was_active2a && dox_trigmode.getActive()) ||
			(!was_active3 && ni_trigerate.getActive())	) {
			try {
				if (card != null && 
						card0 != null) {
					// The outer card is switched before the inner one, so the inner trigger card
					// is on the card being shown.
					card.setCard("Capt");
					card0.setCard("Trig");
				}
			} catch (IllegalArgumentException e) {
				// no such card; never mind.
			}
		}

		if (pan_agc != null) {
			// The AGC panel follows the same channel-open rule as the video mode list.
			pan_agc.setActive(pan_camctrl.isChannelOpenOrOffline());
		}
	
		super.setMuiDisable(paramcamstate, vs);


	}	// end of setMuiDisable();


	
	/**
	 * Gives both rate inputs identical bounds and clamps the stored rate into them before the
	 * superclass applies its own constraints.
	 */
	void setMuiConstraints(CameraState paramcamstate, Kpxvidstate vs) {

		SiliconVideoV403State camstate_ = (SiliconVideoV403State) paramcamstate;

		// The upper bound is whatever prinExsyncCalc last stored in maxframerate.
		double d1 = 0.005, d2 = adjstate.maxframerate;
		
		ni_framerate.setConstraintsAndFix(new MoiConstraintDbl(d1, d2));
		ni_trigerate.setConstraintsAndFix(new MoiConstraintDbl(d1, d2));
		// Example: with maxframerate 60, a rate of 100 becomes 60 and a rate of 0.001 becomes
		// 0.005.
		adjstate.framerate = Math.min(d2, Math.max(d1, adjstate.framerate));

		
		super.setMuiConstraints(paramcamstate, vs);


	}	// end of setMuiConstraints().




/*****************************/
/*	formatToCameraAndWidgets	 */
/*****************************/

	
	
	void formatToCameraAndWidgets(
									CameraState paramcamstate,
									Kpxvidstate vs
					   		  		) { 

		// Reads a video format back into the camera state and adjstate. It is the inverse of
		// widgetsToCameraAndFormat and prinExsyncCalc.
		SiliconVideoV403State camstate_ = (SiliconVideoV403State) paramcamstate;

		// A mode code is accepted only if nonzero and present in the list. An isSV list ignores
		// 'mce' or 'sce' codes found in the format.
		if (vs.vidformat.fgcamdope[0] != 0 &&
			lst_videoMode.hasItem(vs.vidformat.fgcamdope[0])) {

			camstate_.videoMode = vs.vidformat.fgcamdope[0];
		}

		// The clock is stored as a ratio. For example, 48500/1000 gives 48.5, the form
		// cameraToFormatAndWidgets writes. With either part zero, the previous clock stays.
		if (vs.vidformat.as.pixelclkfreq[0] != 0 &&
			vs.vidformat.as.pixelclkfreq[1] != 0) {

			camstate_.pixelClkFreq =
				(double) vs.vidformat.as.pixelclkfreq[0] /
				vs.vidformat.as.pixelclkfreq[1];
			
		}
		
		// The AOI size comes from index 1 of the video dimensions, the same slots that
		// cameraToFormatAndWidgets and aoiToWidgetsAndCameraAndFormat write.
		camstate_.aoiHeight = vs.vidformat.yviddim[1];
		camstate_.aoiWidth  = vs.vidformat.xviddim[1];

		// widgetsToCameraAndFormat writes the same depth into both pixbits slots, so reading slot
		// 1 recovers the choice.
		adjstate.bits = vs.vidformat.dat.pixbits[0][0][1];


		/*	trigger and framerate state.
		 */
		
		// translate xcdxxformat to trigmode and triginput.

		double fps = 66.0e6;
		// The clock is scaled by 1.0e6. Without a known clock, 66.0e6 is assumed.
		if (camstate_.pixelClkFreq != 0) {
			fps = camstate_.pixelClkFreq * 1.0e6;
		}
		// The three bits 0x01, 0x02 and 0x10 have eight combinations, and each has a case. The
		// table inverts the PRINC switch in widgetsToCameraAndFormat, for example '-' sets 0x01,
		// 0x02 and 0x10, which gives 0x13.
		switch (vs.xcdxxformat.PRINC & 0x13) {
			case 0: 	// snap button.
			case 0x10:
				adjstate.triginput = 'b';
				adjstate.trigmode = 's';
				break;
			case 1:     // rising edge.
			case 3:
				adjstate.triginput = '+';
				adjstate.trigmode = 's';
				break;
			case 2:     // continuous.
			case 0x12:
				adjstate.triginput = 'n';
				adjstate.trigmode = 'c';
				break;
			case 0x11:  // falling edge.
			case 0x13:
				adjstate.triginput = '-';
				adjstate.trigmode = 's';
				break;
			default:
		}

		// translate exsync and prin values to frame rate.
						
		double fastdivider =  2.0 / fps;
		// On the CL2E1 series each count spans 1024 clocks instead of 2, the same divider
		// prinExsyncCalc uses.
		if (fpgaCL2E1Series(model)) {	
			fastdivider =  1024.0 / fps;		// for cl2e1.
		}

		// prinExsyncCalc stores the counts as short, so values above 32767 read back negative.
		// Masking restores them: 40000 is stored as -25536 and & 0xffff gives 40000 again.
		int exsynctmp = (vs.xcdxxformat.exsync & 0xffff);
		int printmp   = (vs.xcdxxformat.prin   & 0xffff);
		// Bits 7 to 9 of PRINC hold the halving count written by prinExsyncCalc. A count of 3
		// gives a slow divider of 8.
		int slowdivider =  1 << ((vs.xcdxxformat.PRINC & 0x380) >> 7);

		// Example: a 50 MHz clock gives a fast divider of 4e-8 s. With exsync 1000, prin 24000 and
		// slow divider 1, the period is 4e-5 + 9.6e-4 = 1e-3 s, so the frame rate is 1000.
		double exsyncT = exsynctmp * fastdivider * slowdivider;
		double prinT   = printmp   * fastdivider * slowdivider;

		// With both counts zero the previous rate is kept, which avoids a division by zero.
		if (exsyncT + prinT != 0) {
			adjstate.framerate = 1 / (exsyncT + prinT);
		}

		// Must follow the trigger decoding because framemode reads adjstate.trigmode together with
		// PRINC.
		framemode(vs);

				
		// let super put controller widget too.
		
		super.formatToCameraAndWidgets(paramcamstate, vs); 

		
	}	// end of formatToCameraAndWidgets().



/*****************************/
/*	cameraToFormatAndWidgets	 */
/*****************************/



void cameraToFormatAndWidgets(
								CameraState paramcamstate,
								Kpxvidstate vs
						) {

	// Pushes the camera state into the format: pixel clock, rounded AOI and video mode.
	// prinExsyncCalc then derives the exposure and frame counts.
	SiliconVideoV403State camstate_ = (SiliconVideoV403State) paramcamstate;


	/*	pixel clock and spatial resolution.
	 */
	
	int n = IntX.round(camstate_.pixelClkFreq * 1000.0);
	// The clock is written as a ratio over 1000; 48.5 becomes 48500/1000, which
	// formatToCameraAndWidgets divides back.
	int d = 1000;

	/*	if the now current format's pixel clock (either planned or active)
	 *	does not agree with what's being set, abort live video.
	 */
		
	if (	vs.vidformat.is.pixelclkfreq[0] != n ||
			vs.vidformat.is.pixelclkfreq[1] != d ||
			vs.vidformat.as.pixelclkfreq[0] != n ||
			vs.vidformat.as.pixelclkfreq[1] != d) {
				
		// Any difference in either clock ratio aborts live video before the new clock is written.
		if (imagevorker != null) {
			ImageVorkerVideoControl control1 = imagevorker.getVideoControl();
			if (control1 != null) {
				control1.goAbortLive(false); 	
			}	
		}
	}
		
	// now set the requested clock.
			
	vs.vidformat.is.pixelclkfreq[0] = n;
	vs.vidformat.is.pixelclkfreq[1] = d;
			
	vs.vidformat.as.pixelclkfreq[0] = n;
	vs.vidformat.as.pixelclkfreq[1] = d;	

	

	// aoi.
	
	{	int xacc = 
			IntX.lcm(camstate_.MODWIDTH, 
					Math.max(1, vs.vidformat.xdatdim[3]));
		// The AOI steps are the least common multiple of the camera's size modulus and the
		// format's dimension [3]. Example: a modulus of 8 and a dimension of 4 give a step of 8.
		int yacc = 
				IntX.lcm(camstate_.MODHEIGHT, 
						Math.max(1, vs.vidformat.ydatdim[3]));
		
		// use mods, but round down to line up with dims.
		
		camstate_.aoiWidth =
				Math.max(xacc, xacc * (camstate_.aoiWidth / xacc));
		// Sizes are rounded down to a step but never below one step. With a step of 8, 650 becomes
		// 648 and 5 becomes 8.
		camstate_.aoiHeight =
				Math.max(yacc, yacc * (camstate_.aoiHeight / yacc));
		
		// The rounded size goes back into the format so that formatToCameraAndWidgets reads the
		// same values.
		vs.vidformat.yviddim[1] = camstate_.aoiHeight;
		vs.vidformat.xviddim[1] = camstate_.aoiWidth;
	}
	
	// video mode.
				
	if (camstate_.videoMode == IntX.CCC('m', 'c', 'i') ||
		camstate_.videoMode == IntX.CCC('m', 'c', 'e')) {
			
		// master mode: video will be free-running.
			
		adjstate.trigmode = 's';	
		// Master modes force single shot with no trigger input, so the trigger widgets show
		// consistent values while disabled.
		adjstate.triginput = 'n';
		// Clearing the two low PRINC bits removes any trigger or continuous setting.
		// prinExsyncCalc then leaves bit 2 clear, because the mode is not 'sse'.
		vs.xcdxxformat.PRINC &= ~0x03;

	} else if (camstate_.videoMode == IntX.CCC('s', 'c', 'e')) {

		// 'sce' is folded into 'sse', so the rest of this class only has to test for 'sse' among
		// the slave modes.
		camstate_.videoMode = IntX.CCC('s', 's', 'e');
	}
	
	

	/* 	the big moment has come.
	 */

	prinExsyncCalc(camstate_, vs);
	// framemode runs after prinExsyncCalc because it reads the PRINC bits that were just written.
	framemode(vs);

	// consolidate indepedent controls.

	vs.vidformat.fgcamdope[0] = camstate_.videoMode;

	
	// let super put controller widget too.
	
	super.cameraToFormatAndWidgets(paramcamstate, vs); 
	

}	// end of cameraToFormatAndWidgets().



/**
 * Turns the exposure and frame rate into 16-bit exsync and prin counts plus a shared halving
 * count. It also rewrites maxframerate and framerate to what the counts will actually give.
 */
protected void prinExsyncCalc(CameraState paramcamstate, Kpxvidstate vs) {

	SiliconVideoV403State camstate_ = (SiliconVideoV403State) paramcamstate;

	// The number of halvings needed to fit both counts into 16 bits, at most 7 to suit the 3-bit
	// field at 0x380.
	int shiftnum = 0;
	
	// clear exsync and prin values.
	
	vs.xcdxxformat.PRINC &= ~0x384;
	// The low 16 bits of prin and exsync are cleared so that later assignments start from zero.
	vs.xcdxxformat.prin &= ~0xffff;
	vs.xcdxxformat.EXSYNC &= ~0x00;
	vs.xcdxxformat.exsync &= ~0xffff;

	// compute values to drive camera.

	double exsynctmp = 1;
	// Outside the controlled mode, or with no clock, both counts stay at 1.
	double printmp = 1;
	double prindiv = 1;

	if (camstate_.videoMode == IntX.CCC('s', 's', 'e') &&
		camstate_.pixelClkFreq != 0) {


		// Bit 2 is set only in this branch, because the earlier clear removed it.
		vs.xcdxxformat.PRINC |= (1 << 2);	// slave mode: frame grabber drives exposure.

		// Seconds per count: 2 clocks, or 1024 on CL2E1. At 50 MHz that is 4e-8 s.
		double divider_ = 2.0     / (camstate_.pixelClkFreq * 1.0e6);
					if (fpgaCL2E1Series(model)) {	// cl2e1.
						divider_ = 1024.0     / (camstate_.pixelClkFreq * 1.0e6);
					}

		// exp is exposure divided by 1000, and exsyncc expresses it in divider_ steps.
		double exp  = camstate_.exposure / 1000.0;

		// The camera control supplies the highest rate possible with the current state; the
		// requested rate is capped to it.
		adjstate.maxframerate = 
					pan_camctrl.infoFrameRateCorrected(camstate_);
		
		adjstate.framerate = Math.min(adjstate.framerate, adjstate.maxframerate);	

		double exsyncc = exp / divider_;
		// prin is the rest of the frame period after the exposure, but never shorter than one
		// period at the maximum rate. Example: divider 4e-8, exposure count 2500, rate 100 and
		// maximum 1000 give max(250000 - 2500, 25000) = 247500.
		double prinnn  = Math.max((1.0 / (divider_ * adjstate.framerate)) - exsyncc,
								 (1.0 / (divider_ * adjstate.maxframerate)));

		// The rate is recomputed from the counts actually used. In the example, 1/((247500 + 2500)
		// * 4e-8) = 100.
		adjstate.framerate = 1.0 / ((prinnn + exsyncc) * divider_);

		// halve until both fit in 16 bits, counting the shifts.

		while (	shiftnum < 0x07 && 
				((int) exsyncc > 0xffff ||
				 (int) prinnn > 0xffff) ) {

			// Both counts halve together, so their ratio holds. In the example, 247500 becomes
			// 61875 after two halvings and the exposure becomes 625, with shiftnum 2 giving a slow
			// divider of 4.
			exsyncc /= 2;
			prinnn = prinnn / 2;
			shiftnum++;
		}

		// After 7 halvings any count still above 0xffff is clamped to it.
		printmp = Math.min(prinnn, 0xffff);
		exsynctmp = Math.min(exsyncc, 0xffff);

		
	}
	
	
	// Counts of at least 1 keep every path from writing a zero count.
	printmp = Math.max(printmp, 1);
	exsynctmp = Math.max(exsynctmp, 1);

	// The short cast wraps values above 32767 to negative; formatToCameraAndWidgets masks them
	// back with 0xffff.
	vs.xcdxxformat.exsync = (short) IntX.round(exsynctmp);

	vs.xcdxxformat.prin   = (short) IntX.round(printmp);
	// The halving count goes into bits 7 to 9, which were cleared at the start.
	vs.xcdxxformat.PRINC |= shiftnum << 7;


	// With the snap button in controlled mode, prin is forced to 1 and the reported rate is the
	// maximum.
	if (camstate_.videoMode == IntX.CCC('s', 's', 'e') &&
		adjstate.trigmode == 's' &&
		adjstate.triginput == 'b') {
		// snap button: run at the maximum rate.

		adjstate.framerate = adjstate.maxframerate;

		vs.xcdxxformat.prin = 1;
	}

	
	// The final rate, including any snap-button override, is written into the format through
	// IntX.doubleToRatio.
	vs.vidformat.is.framerate = IntX.doubleToRatio(
			adjstate.framerate, (1 << 30), 0);


	}	// end of prinExsyncCalc().

// sets framemode values.

private void framemode(Kpxvidstate vs) {
	
	// Reads the window's own camera-state clone, not a parameter, so callers must have updated
	// that clone first.
	if (((SiliconVideoV403State)camstate).videoMode !=
			IntX.CCC('s', 's', 'e')) {
		
		// Modes other than 'sse' always use 1.
		vs.vidformat.is.fieldperiodicity = 1;
		return;
	}
	// Trigger bit 0x01 with continuous mode gives 8, and with single shot gives 2.
	if ((vs.xcdxxformat.PRINC & 1) == 1 &&
			adjstate.trigmode == 'c') {
		vs.vidformat.is.fieldperiodicity = 8;
		
	} else if ((vs.xcdxxformat.PRINC & 1) == 1 &&
			adjstate.trigmode == 's') {
		vs.vidformat.is.fieldperiodicity = 2;
		
	} else if ((vs.xcdxxformat.PRINC & 3) == 2) {
		// Without the trigger bit: continuous gives 1 and neither bit gives 4. A trigger bit with
		// any other trigmode leaves the value unchanged.
		vs.vidformat.is.fieldperiodicity = 1;
		
	} else if ((vs.xcdxxformat.PRINC & 3) == 0) {
		vs.vidformat.is.fieldperiodicity = 4;
	}

}	// end of framemode().






/*****************************/
/*	widgetsToCameraAndFormat */
/*****************************/



void widgetsToCameraAndFormat(	
								CameraState paramcamstate_,
								Kpxvidstate vs,
								Object which_w) {


	// Applies widget changes to the camera state and format. which_w tells which widget changed;
	// it decides how conflicts between trigger mode and trigger input are resolved.
	SiliconVideoV403State camstate_ = (SiliconVideoV403State) paramcamstate_;
	

	// A camera-model change loads the default format for the matching mono or colour submodel.
	// Only the colour processing, data and offset parts are copied from it.
	if ((which_w == lst_cameramodel1 ||
		 which_w == lst_cameramodel2)	&&
		pxlib != null) {

		/* 	take the default color or mono format
			for the chosen camera model.
		 */
		 
		try {
			// Scratch state and device info filled by initStateCopy, so vs is changed only by the
			// copies below.
			Kpxvidstate vs_ = new Kpxvidstate();
			Kpxdevinfo info = new Kpxdevinfo();
			info.model = model;

			switch (adjstate.cameraAndPixelFormat) {

				case 1:
					camstate_.isColor = false;
					// monoModelOf and colorModelOf map the four known submodels between their mono
					// and colour pairs and throw IllegalArgumentException for any other.
					info.submodel = monoModelOf(submodel);
					break;
				case 67:
					camstate_.isColor = true;
					info.submodel = colorModelOf(submodel);
					break;
				default:
			}
			// Loads the "default" format for that model/submodel into the scratch state. A
			// JpxerrnoException is logged and vs keeps its previous parts.
			pxlib.initStateCopy(
							0, 0,
							vs_, 
							info, "default", 31232);

			vs.vidimage.bp = vs_.vidimage.bp;
			// The Bayer algorithm setting follows the newly copied bp.arg[0].
			captadjparms.bayeralg = 
					vs.vidimage.bp.arg[0];
			vs.vidimage.cs = vs_.vidimage.cs;
			vs.vidformat.dat = vs_.vidformat.dat;
			vs.vidformat.xvidoffset = vs_.vidformat.xvidoffset;
			vs.vidformat.yvidoffset = vs_.vidformat.yvidoffset;


		} catch (JpxerrnoException e) {
			ErrLog.post(this, e);
		}
	}
	
	// Written after the dat copy above, so the chosen bit depth survives a camera-model change.
	vs.vidformat.dat.pixbits[0][0][0] = adjstate.bits;
	vs.vidformat.dat.pixbits[0][0][1] = adjstate.bits;
	// Above 8 bits, pixels take 2 bytes and dimension [3] becomes 2; otherwise 1 byte and 4.
	// Dimension [3] is the value the AOI step calculation takes its least common multiple with.
	if (adjstate.bits > 8) {
		vs.vidformat.dat.pixmems[0] = 2;
		vs.vidformat.xviddim[3] = 2;
		vs.vidformat.xdatdim[3] = 2;
	} else {
		vs.vidformat.dat.pixmems[0] = 1;
		vs.vidformat.xviddim[3] = 4;
		vs.vidformat.xdatdim[3] = 4;
	}


	// Trigger, continuous and divider bits are rebuilt from adjstate on each call rather than
	// edited in place.
	vs.xcdxxformat.PRINC &= 0x800; // clear all but bit 0x800.
	vs.xcdxxformat.prin = 0;

	// then always set bit 0x800.

	vs.xcdxxformat.PRINC |= 0x800;

	// translate states into device strings.

	if (adjstate.trigmode == 's' &&
		adjstate.triginput == 'n') {
		// single shot needs a trigger input:
		// change whichever choice was not just made.

		if (which_w == lst_triginput) {
			// Single shot needs a trigger input. If the user just chose input None, trigger mode
			// becomes continuous; if the user chose single shot with input None, the input becomes
			// the snap button.
			adjstate.trigmode = 'c';
		} else {
			adjstate.triginput = 'b';
		}
	}

	if (which_w == lst_triginput &&
		pxlib != null) {
		// Choosing any real trigger input forces single shot.
		if (adjstate.triginput != 'n') {
			adjstate.trigmode = 's';
		}
	}

	if (which_w == dox_trigmode &&
		pxlib != null) {
		// Choosing continuous forces the input to None. Together with the rules above, continuous
		// always pairs with 'n' after a user edit.
		if (adjstate.trigmode == 'c') {
			adjstate.triginput = 'n';
		}
	}

	// Continuous mode sets bit 0x02; 'b' clears it again below.
	if (adjstate.trigmode == 'c') {
		vs.xcdxxformat.PRINC |= 0x2;
	}

	// '+' and '-' both set 0x01 and 0x02 and differ only in 0x10, matching the decode table in
	// formatToCameraAndWidgets.
	switch (adjstate.triginput) {
		case 'n':  // no trigger.
			vs.xcdxxformat.PRINC &= ~0x01;
			break;
		case 'b':  // snap button.
			vs.xcdxxformat.PRINC &= ~0x01;
			vs.xcdxxformat.PRINC &= ~0x02;
			break;
		case '-':  // falling edge.
			vs.xcdxxformat.PRINC |= 0x01;
			vs.xcdxxformat.PRINC |= 0x10;
			vs.xcdxxformat.PRINC |= 0x02;
			break;
		case '+':  // rising edge.
			vs.xcdxxformat.PRINC |= 0x01;
			vs.xcdxxformat.PRINC &= ~0x10;
			vs.xcdxxformat.PRINC |= 0x02;
			break;
		default:
	}

	// translate frame rate to exsync and prin values.

	prinExsyncCalc(camstate_, vs);
	// framemode runs after prinExsyncCalc so that it sees the final PRINC bits.
	framemode(vs);

	// let super do its thing.
	
	super.widgetsToCameraAndFormat(paramcamstate_, vs, which_w); 

	
}	// end of widgetsToCameraAndFormat().




/*	muiAction(which, w, hint).
 */
 
public void muiAction(Object which, Object w, Object hint) {

	
	// Video mode lives in the camera control's state. The change is forwarded to the control's own
	// list and action, and getMuiInput is skipped.
	if(which == lst_videoMode) {
	
		pan_camctrl.lst_videoMode.updateVar(
				lst_videoMode.getTheVar().get());
		pan_camctrl.muiAction(pan_camctrl.lst_videoMode, null, null);
		
		return;
	
	} else 
	
	if (which.equals(btn_std) &&
			w instanceof Integer) {
			
		// Code 512 opens the help page. Other button codes fall through to getMuiInput and
		// muiAction1.
		switch (((Integer)w).intValue()) {
			case 512:	// help.
				JEditorX.browseHTML(this, 
						XXAP.theMainFrameApparent, XXAP.getHelpPath("sv642hint.htm"));
				return;
			default:
		}
	} 

					else if ((w instanceof String) &&
							  ((String) w).equals("Camera Reset")) {

		if (imageobj != null) {
		}
		// A "Camera Reset" action returns here and never reaches getMuiInput or muiAction1.
		return;
	}

	// Input widgets copy their values into adjstate before the shared handling in muiAction1.
	if (which instanceof MuiInput) {
		getMuiInput(which);
	}
	super.muiAction1(which, w);
	
	
}	// end of muiAction.



/**
 * Appends the camera control's upload stream after the first cntlcntinit bytes of cntldata8.
 * cntlcntadj records the appended length; downloadFormatToCamera reads back exactly that range.
 */
protected void exportCameraToFormat(
						CameraState paramcamstate,
						Kpxvidstate vs
					) {

	if (pan_camctrl == null) return;
	
	try {
		// Bytes beyond cntlcntinit from an earlier export are dropped, so repeated exports do not
		// grow the array. Example: 10 initial bytes and a 6-byte upload give a 16-byte array with
		// cntlcntadj 6.
		int inlen = vs.camcntl.cntlcntinit;
		byte b1[] = pan_camctrl.getUploadDataStream();
		byte b[] = new byte[inlen + b1.length];
		System.arraycopy(vs.camcntl.cntldata8, 0, b, 0, inlen);
		System.arraycopy(b1, 0, b, inlen, b1.length);
		vs.camcntl.cntldata8 = b;
		vs.camcntl.cntlcntadj = b1.length;
		// Timeout and retries are only raised, never lowered, and retries end up at least one more
		// than the control's own count.
		vs.camcntl.cntlrcvtout = Math.max(vs.camcntl.cntlrcvtout, 
							pan_camctrl.getUploadDataTimeout());
		vs.camcntl.cntlretries = Math.max(vs.camcntl.cntlretries, 
							pan_camctrl.getUploadDataRetries() + 1);
		
	} catch (SerialControlException e) {
		ErrLog.post(this, e);
	}
			
	
}


/**
 * The reverse of exportCameraToFormat: the appended bytes are handed to the camera control.
 */
void downloadFormatToCamera(
					CameraState paramcamstate,
					Kpxcamcntl vs
				) {
				
	if (pan_camctrl == null) return;
	
	// Nothing is sent unless cntlmode is 2 and exportCameraToFormat appended at least one byte.
	if (vs.cntlmode != 2 ||
		vs.cntlcntadj == 0) return;			
	
	try {
		// Copies cntlcntadj bytes starting at offset cntlcntinit, the range exportCameraToFormat
		// wrote.
		byte b[] = new byte[vs.cntlcntadj];
		System.arraycopy(vs.cntldata8, vs.cntlcntinit, b, 0, b.length);
		pan_camctrl.setUploadDataStream(b);
		
	} catch (SerialControlException e) {
			ErrLog.post(this, e);
	}
	
}	// end of downloadFormatToCamera().
	




/*****************************************************/
/*	final privates.									 */
/*****************************************************/

private String cameraName(int model) {
	// Unknown submodels get an empty name.
	String v = "";
	switch (model) {
		case 10501:
			v = "MT9V403";
			break;
		case 10502:
			v = "MT9V403C";
			break;
		case 32783:
			v = "SV9V403";
			break;
		case 32784:
			v = "SV9V403C";
			break;
	}
	return v;
}



/**
 * Colour submodels map to their mono partner (10502 to 10501, 32784 to 32783). Mono submodels map
 * to themselves.
 */
private int monoModelOf(int submodel) {	
	int v = 0;
	switch (submodel) {
		case 10501:
			v = 10501;
			break;
		case 10502:
			v = 10501;
			break;
		case 32783:
			v = 32783;
			break;
		case 32784:
			v = 32783;
			break;
	}
	// Any submodel outside the four cases throws, and so does colorModelOf.
	if (v == 0) throw new IllegalArgumentException();
	return v;
}

private int colorModelOf(int submodel) {
	int v = 0;
	switch (submodel) {
		case 10501:
			v = 10502;
			break;
		case 10502:
			v = 10502;
			break;
		case 32783:
			v = 32784;
			break;
		case 32784:
			v = 32784;
			break;
	}
	if (v == 0) throw new IllegalArgumentException();
	return v;
}



/**
 * True only for 32783 and 32784; every other submodel, known or not, gives false.
 */
private boolean isSV(int submodel) {
	boolean v = false;
	switch (submodel) {
		case 10501:
			v = false;
			break;
		case 10502:
			v = false;
			break;
		case 32783:
			v = true;
			break;
		case 32784:
			v = true;
			break;
	}
	return v;
}

/**
 * True only for 10502 and 32784, the same pair that gets the colour card in the constructor.
 */
private boolean isColor(int submodel) {
	boolean v = false;
	switch (submodel) {
		case 10501:
			v = false;
			break;
		case 10502:
			v = true;
			break;
		case 32783:
			v = false;
			break;
		case 32784:
			v = true;
			break;
	}
	return v;
}



/*	void aoiToWidgetsAndCameraAndFormat(
	 *		paramcamstate_, vs, 
	 *		jpxrectaoi, jpxrectview, jpxrectvideo).
	 *	send the requested AOI down to the widgets, camera and format.
	 *	@param paramcamstate_ camera state to be updated.
	 *	@param jpxrectvideo where the user desires the aoi to be
	 *				in the current active format, or null for the
	 *				maximum.
	 */
 
 
	protected void aoiToWidgetsAndCameraAndFormat(
										CameraState paramcamstate_,
										Kpxvidstate vs,
										Jpxywindow jpxrectaoi, 
										Jpxywindow jpxrectview, 
										Jpxywindow jpxrectvideo
										 ) {

		// Converts a requested rectangle into camera AOI fields, updates the format dimensions and
		// refreshes the camera control's widgets.
		SiliconVideoV403State camstate_ = (SiliconVideoV403State) paramcamstate_;


		// convert rect to camera.
		
		if (jpxrectvideo == null) {
			// A null rectangle selects the full sensor from the origin.
			camstate_.aoiLeft	= 0;
			camstate_.aoiTop	= 0;
			camstate_.aoiWidth  = camstate_.MAXWIDTH;
			camstate_.aoiHeight = camstate_.MAXHEIGHT;
			
		} else {
			 
			// Position rounds down to a step and may be 0, while size rounds down but is at least
			// one step. Example with a step of 8: left 13 becomes 8, width 5 becomes 8, width 100
			// becomes 96.
			int xacc = 
				IntX.lcm(camstate_.MODWIDTH, 
						Math.max(1, vs.vidformat.xdatdim[3]));
			int yacc = 
					IntX.lcm(camstate_.MODHEIGHT, 
							Math.max(1, vs.vidformat.ydatdim[3]));
			
			// use mods, but round down to line up with dims.
			
			camstate_.aoiLeft =
					xacc * (jpxrectvideo.nwx / xacc);
			camstate_.aoiTop =
					yacc * (jpxrectvideo.nwy / yacc);
			camstate_.aoiWidth =
					Math.max(xacc, xacc * (jpxrectvideo.xdim() / xacc));
			camstate_.aoiHeight =
					Math.max(yacc, yacc * (jpxrectvideo.ydim() / yacc));
				
			// Centering is turned off because an explicit position was given.
			camstate_.aoiLeftCenter 	= 0;
			camstate_.aoiTopCenter 		= 0;
			
		}
	
		// update the current format to mirror the capturing, for display.

		vs.vidres.x.setmaxdatsamples = 3;		
		vs.vidres.x.setmaxvidsamples = 3;		
		vs.vidres.y.setmaxdatsamples = 3;
		vs.vidres.y.setmaxvidsamples = 3;
		
		// The format mirrors the new AOI size for display.
		vs.vidformat.yviddim[1] = camstate_.aoiHeight;
		vs.vidformat.xviddim[1] = camstate_.aoiWidth;
			
		// reconcile with the camera-specific gui panel.
		if (jpxrectvideo != null) {
			// Centering was already cleared in the branch above, so this leaves both flags at 0.
			if (camstate_.aoiLeftCenter == 1 ||
				camstate_.aoiTopCenter == 1) {
					camstate_.aoiLeftCenter = 0; 
					camstate_.aoiTopCenter = 0;
			}		
			
			// shove into camera-specific gui controls.
			
			pan_camctrl.setMuiInput(camstate_);
		}
			
		// constraints may have changed, commit changes to gui controls.
		
		pan_camctrl.setStateConstraints(
				pan_camctrl.ni_aoiHeight,
				camstate_);

	
	}	// end of aoiToWidgetsAndCameraAndFormat().


	
	/*	boolean isCaptureSubEnabled(paramcamstate_, vs).
	 *	determine if the sub panel capture button is to be enabled.
	 *	@return true to enable.
	 */
	
	protected boolean isCaptureSubEnabled(
									CameraState paramcamstate_, 
									Kpxvidstate vs
								) {

		SiliconVideoV403State camstate_ = (SiliconVideoV403State) paramcamstate_;

		// Enabled only when both video and data samples equal the full sensor in both axes.
		if (vs.vidres.x.vidsamples == camstate_.MAXWIDTH &&
			vs.vidres.x.datsamples == camstate_.MAXWIDTH &&
			vs.vidres.y.vidsamples == camstate_.MAXHEIGHT &&
			vs.vidres.y.datsamples == camstate_.MAXHEIGHT) {
			return true;
		}
		return false;
		
	}	// end of isCaptureSubEnabled().



	/*	boolean isCaptureAllEnabled(paramcamstate_, vs).
	 *	determine if the capture all button is to be enabled.
	 *	@return true to enable.
	 */
	
	protected boolean isCaptureAllEnabled(CameraState paramcamstate_, Kpxvidstate vs
								) {
		SiliconVideoV403State camstate_ = (SiliconVideoV403State) paramcamstate_;

		// Enabled when the current samples match the format's AOI size but not the full sensor.
		// Example: a 320 by 240 AOI on a larger sensor enables it; at full size it does not.
		if (vs.vidres.x.vidsamples == vs.vidformat.xviddim[1] &&
			vs.vidres.y.vidsamples == vs.vidformat.yviddim[1]) {

			if (vs.vidres.x.vidsamples == camstate_.MAXWIDTH &&
				vs.vidres.x.datsamples == camstate_.MAXWIDTH &&
				vs.vidres.y.vidsamples == camstate_.MAXHEIGHT &&
				vs.vidres.y.datsamples == camstate_.MAXHEIGHT) {
				return false;
			}
			return true;
		}
		return false;

	}	// end of isCaptureAllEnabled().

		
		
	/*************************************************/
	/*	specialized panels.							 */
	/*************************************************/

	class WhiteBalanceV403Panel extends PIXCIDXXWhiteBalance3Panel {
		/**
		 * White balance panel whose enumModeParms fills preset colour corrections for each mode
		 * index.
		 */
		public WhiteBalanceV403Panel(CameraControlPanel camctrl,
									 Kpxlib pxlib,
									 VideoImageObj imageobj,
									 ImageVorkerVideo imagevorker,
									 PIXCIDXXWhiteBalanceParms parms,
									 int options) {
			// Adds 0x1000 to whatever options the caller passes.
			super(camctrl, pxlib, imageobj, imagevorker, parms,
					options | 0x1000);
		}

		/**
		 * Describes mode k in wbc_. It returns false when indexToTriplet gives -1, and true for
		 * every other k.
		 */
		protected boolean enumModeParms(int k, PIXCIDXXWhiteBalanceParms.WBC wbc_) {

			if (indexToTriplet(k) == -1) {
				return false;
			}

			// The triplet packs three bytes: y in bits 16 to 23, x in bits 8 to 15 and z in bits 0
			// to 7.
			int y = (indexToTriplet(k) >> 16) & 0xff;
			int x = (indexToTriplet(k) >> 8)  & 0xff;
			int z = (indexToTriplet(k) >> 0) & 0xff;

			// A new image parameter object is made, so nothing from a previous mode carries over.
			wbc_.vidimage = new Kpxvidimage();

			// z picks bp.arg[0] only when options lacks bit 0x200. A z outside 0 to 4 leaves the
			// default.
			if ((options & 0x200) == 0) {
				switch (z) {
					case 0: 
						wbc_.vidimage.bp.arg[0] = 27;
						break;
					case 1: 
						wbc_.vidimage.bp.arg[0] = 51;
						break;
					case 2: 
						wbc_.vidimage.bp.arg[0] = 15;
						break;
					case 3: 
						wbc_.vidimage.bp.arg[0] = 18;
						break;
					case 4: 
						wbc_.vidimage.bp.arg[0] = 0;
						break;
				}
			}

			wbc_.vidimage.cs.mode = 0;
			// The index is y times _ncqmodes() plus x. Pairs 2/3, 4/5 and 6/7 share a preset, and
			// the odd member also sets cs.mode to 1 by falling through. For example, with
			// _ncqmodes() at 2, y 1 and x 1 give 3.
			switch (y * _ncqmodes() + x) {
				case 3: 
					wbc_.vidimage.cs.mode = 1;
					// fall through.
				case 2: 
					wbc_.vidimage.cs.order = 1;
					wbc_.vidimage.wb.mode = 3;

					// The preset reference, target and matrix numbers are used as given. Only
					// index 0 of the first dimension is filled here; the loop below copies it to
					// index 1.
					wbc_.vidimage.wb.brightreference[0][0] = 3607;
					wbc_.vidimage.wb.brightreference[0][1] = 4599;
					wbc_.vidimage.wb.brightreference[0][2] = 2992;
					wbc_.vidimage.wb.brighttarget[0][0]    = 4090;
					wbc_.vidimage.wb.brighttarget[0][1]    = 4122;
					wbc_.vidimage.wb.brighttarget[0][2]    = 4186;
					wbc_.vidimage.wb.darkreference[0][0] 	 =		0;
					wbc_.vidimage.wb.gamma[0][0] 	= 		1000;
	
					// ccintorgb is filled from index 1 in both dimensions, three rows of four.
					wbc_.ccintorgb[1][1] = 0.8206178545951843;
					wbc_.ccintorgb[1][2] = 0.1323084682226181;
					wbc_.ccintorgb[1][3] = 0.002593324054032564;
					wbc_.ccintorgb[1][4] = 0.0;
					
					wbc_.ccintorgb[2][1] = -0.27968981862068176;
					wbc_.ccintorgb[2][2] = 1.3865323066711426;
					wbc_.ccintorgb[2][3] = -0.07382438331842422;
					wbc_.ccintorgb[2][4] = 0.0;
	
					wbc_.ccintorgb[3][1] = 0.047094691544771194;
					wbc_.ccintorgb[3][2] = -0.7832496166229248;
					wbc_.ccintorgb[3][3] = 1.6828042268753052;
					wbc_.ccintorgb[3][4] = 0.0;
		
					wbc_.saturation = 100;
						
					break;

				case 5: 
					wbc_.vidimage.cs.mode = 1;
					// fall through.
				case 4: 
					wbc_.vidimage.cs.order = 1;
					wbc_.vidimage.wb.mode = 3;

					wbc_.vidimage.wb.brightreference[0][0] = 4040;
					wbc_.vidimage.wb.brightreference[0][1] = 4411;
					wbc_.vidimage.wb.brightreference[0][2] = 3077;
					wbc_.vidimage.wb.brighttarget[0][0]    = 4120;
					wbc_.vidimage.wb.brighttarget[0][1]    = 4152;
					wbc_.vidimage.wb.brighttarget[0][2]    = 4216;
					wbc_.vidimage.wb.darkreference[0][0] 	 =		0;
					wbc_.vidimage.wb.gamma[0][0] 	= 		1000;
	
	
					wbc_.ccintorgb[1][1] = 1.199202060699463;
					wbc_.ccintorgb[1][2] = -0.46250656247138977;
					wbc_.ccintorgb[1][3] = 0.29250311851501465;
					wbc_.ccintorgb[1][4] = 0.0;
	
					wbc_.ccintorgb[2][1] = -0.15133832395076752;
					wbc_.ccintorgb[2][2] = 0.7542698383331299;
					wbc_.ccintorgb[2][3] = 0.38415810465812683;
					wbc_.ccintorgb[2][4] = 0.0;
	
					wbc_.ccintorgb[3][1] = 0.03975116088986397;
					wbc_.ccintorgb[3][2] = -0.7951918244361877;
					wbc_.ccintorgb[3][3] = 1.7453348636627197;
					wbc_.ccintorgb[3][4] = 0.0;
		
					wbc_.saturation = 100;
	
	
					break;
				case 7: 
					wbc_.vidimage.cs.mode = 1;
					// fall through.
				case 6: 
					wbc_.vidimage.cs.order = 1;
					wbc_.vidimage.wb.mode = 3;

					wbc_.vidimage.wb.brightreference[0][0] = 4617;
					wbc_.vidimage.wb.brightreference[0][1] = 4248;
					wbc_.vidimage.wb.brightreference[0][2] = 2099;
					wbc_.vidimage.wb.brighttarget[0][0]    = 4096;
					wbc_.vidimage.wb.brighttarget[0][1]    = 4128;
					wbc_.vidimage.wb.brighttarget[0][2]    = 4064;
					wbc_.vidimage.wb.darkreference[0][0] 	 =		0;
					wbc_.vidimage.wb.gamma[0][0] 	= 		1000;
	
					wbc_.ccintorgb[1][1] = 0.6140336990356445;
					wbc_.ccintorgb[1][2] = 0.4905398488044739;
					wbc_.ccintorgb[1][3] = -0.0802052691578865;
					wbc_.ccintorgb[1][4] = 0.0;

					wbc_.ccintorgb[2][1] = -0.6384169459342957;
					wbc_.ccintorgb[2][2] = 1.7420344352722168;
					wbc_.ccintorgb[2][3] = -0.08892560005187988;
					wbc_.ccintorgb[2][4] = 0.0;

					wbc_.ccintorgb[3][1] = -0.12878602743148804;
					wbc_.ccintorgb[3][2] = -1.3221116065979004;
					wbc_.ccintorgb[3][3] = 2.3113341331481934;
					wbc_.ccintorgb[3][4] = 0.0;
		
					wbc_.saturation = 100;
			
					break;
				
				// Any other index, including 0 and 1, gets no correction: white balance mode 0 and
				// an identity matrix from setIdentity.
				default:
					wbc_.vidimage.cs.mode = 0;
					wbc_.vidimage.cs.order = 1;
					wbc_.vidimage.wb.mode = 0;
					wbc_.vidimage.wb.gamma[0][0] = 1000;

					wbc_.saturation = 100;

					setIdentity(wbc_.ccintorgb);
		}

		// The correction matrix is also copied into csintorgb, but only when a white balance mode
		// is set.
		if ((wbc_.vidimage.wb.mode) != 0) {
			LinearAlgebra.copy(wbc_.ccintorgb, wbc_.csintorgb);
		}

		// For j = 0 and 1, every gamma and dark reference entry takes the value of [0][0], so
		// gamma 1000 fills all six entries. The bright target and reference rows for j = 1 copy
		// row 0 channel by channel.
		for (int j = 0; j < 2; j++) {
			wbc_.vidimage.wb.gamma
							[j][2] =
			wbc_.vidimage.wb.gamma
							[j][1] =
			wbc_.vidimage.wb.gamma
							[j][0] =
			wbc_.vidimage.wb.gamma
							[0][0];
			wbc_.vidimage.wb.darkreference
							[j][2] =
			wbc_.vidimage.wb.darkreference
							[j][1] =
			wbc_.vidimage.wb.darkreference
							[j][0] =
			wbc_.vidimage.wb.darkreference
							[0][0];
			wbc_.vidimage.wb.brighttarget[j][0]
							=	wbc_.vidimage.wb.brighttarget[0][0];
			wbc_.vidimage.wb.brighttarget[j][1] 
							=	wbc_.vidimage.wb.brighttarget[0][1];
			wbc_.vidimage.wb.brighttarget[j][2] 
							=	wbc_.vidimage.wb.brighttarget[0][2];
			wbc_.vidimage.wb.brightreference[j][0] 
							=	wbc_.vidimage.wb.brightreference[0][0];
			wbc_.vidimage.wb.brightreference[j][1] 
							=	wbc_.vidimage.wb.brightreference[0][1];
			wbc_.vidimage.wb.brightreference[j][2] 
							=	wbc_.vidimage.wb.brightreference[0][2];

		}

		return true;

		}

	}	// end of WhiteBalanceV403Panel.



	/**
	 * AGC panel that adds gain, exposure and pixel-clock limits, a priority order and an on/off
	 * check to the shared AGC panel. run1 applies one adjustment step per measurement.
	 */
	class AGCPanel extends PIXCIDXXAGCPanel {

	// state variables.
		
	protected PIXCIDXXSVV403Adjust adjust;
	/**
	 * The camera state shared with the camera control. run1 reads it and writes it back.
	 */
	protected SiliconVideoV403State cam_state;
	protected SiliconVideoV403Control cam_ctrl;
	protected PIXCIDXXV403AGCParms parms;
	/**
	 * Used only for its label in the error shown when AGC is turned on without an open channel.
	 */
	protected SerialControlParms i2cparms;


	// agc panel independent members.
		
	protected MuiFlip flp_parms;

	protected MuiFlip flp_btn;
	protected MuiButton btn_advanced;
	protected MuiButton btn_standard;

	protected MuiNumInput ni_minexp, ni_maxexp;
	protected MuiNumInput ni_mingain, ni_maxgain;
	protected MuiGOnInput gon_control;
	protected MuiNumInput ni_minclk, ni_maxclk;

	protected MuiListInput lst_priority;

		
	// constructor.
		
	public AGCPanel(
			PIXCIDXXSVV403Adjust adjust_,
			SiliconVideoV403State cam_state,
			SiliconVideoV403Control cam_ctrl,
			PIXCIDXXV403AGCParms parms_,
			SerialControlParms i2cparms_
		) {


		// A null parameter object is replaced by a copy from the AGC keeper before the superclass
		// sees it.
		super(
				adjust_.pxlib,
				adjust_.imageobj,
				adjust_.imagevorker,
				cam_ctrl,
				parms_ != null
					? parms_
					: (PIXCIDXXV403AGCParms)
						PIXCIDXXV403AGCParms.getKeeperCopy(),
				2);

		this.adjust 	= adjust_;
		this.cam_state 	= cam_state;
		this.cam_ctrl 	= cam_ctrl;
		this.i2cparms	= i2cparms_;

		// parms is whatever object the superclass stored, cast back to the V403 type so that the
		// extra fields are reachable.
		this.parms = (PIXCIDXXV403AGCParms) super.parms;


		MoiFrases frases_ =
			new MoiFrases(getClass());		// to use these strings.	


		// listInputs.
		
		lst_priority = new MuiListInput(this, 
				new RefIntVar(parms.priority), 
				frases_,
				"AGC Adjust Priority",
				"AGC Adjust Priority",
				MuiStyle.intWidth,
				true, 32);				

		// The priority packs three parameter codes into bytes 0, 8 and 16. run1 reads them from
		// the low byte up when brightening and from the high byte down when darkening. With
		// "Gain/Exp" a dark image tries gain first and a bright image tries exposure first.
		lst_priority.addItem(frases_, "Gain/Exp", 
				  PIXCIDXXV403AGCParms.GAIN | (PIXCIDXXV403AGCParms.PIXELCLK << 8) | (PIXCIDXXV403AGCParms.EXPOSURE << 16));
				  
		lst_priority.addItem(frases_, "Exp/Gain", 
				 PIXCIDXXV403AGCParms.EXPOSURE | (PIXCIDXXV403AGCParms.PIXELCLK << 8) | (PIXCIDXXV403AGCParms.GAIN << 16));
				 
		lst_priority.fixVar();

		lst_priority.setTip(frases_, 
			 "For an image which is too dark, whether "
			 + "the gain or the exposure "
			 + "should be adjusted first.  "
			 + "The opposite is done for images which are too bright."
			);	

		// Only gain and exposure are offered. setMuiDisable enables the clock limits only when
		// parms.control holds PIXELCLK, for which this widget has no item.
		gon_control = new MuiGOnInput(this, 
				new RefIntVar(parms.control),
				true, 
				 131120);

		gon_control.addItem(frases_, 
				"AGC Adjusts Gain", 
				"AGC Adjusts Gain",
				PIXCIDXXV403AGCParms.GAIN, PIXCIDXXV403AGCParms.GAIN, true);

		gon_control.addItem(frases_, 
				"AGC Adjusts Exp.", 
				"AGC Adjusts Exposure",
				PIXCIDXXV403AGCParms.EXPOSURE, PIXCIDXXV403AGCParms.EXPOSURE, true);

		gon_control.setTip(frases_, 
				"AGC will operate by adjusting the camera's gain.", PIXCIDXXV403AGCParms.GAIN, PIXCIDXXV403AGCParms.GAIN);

		gon_control.setTip(frases_, 
				"AGC will operate by adjusting the camera's exposure.", PIXCIDXXV403AGCParms.EXPOSURE, PIXCIDXXV403AGCParms.EXPOSURE);


		// numinputs.

		ni_mingain = new MuiNumInput(this,
				frases_, 
				"Min Gain",
				"AGC Min Gain",
				new RefDblVar(parms.mingain),
				new MoiConstraintDbl(
					-Float.MAX_VALUE, Float.MAX_VALUE),
				new MoiStrDbl(
					103, 
						1,
						MuiStyle.intWidth),
				new MoiIncDecDbl(1.0),
				MuiStyle.intWidth * 6 / 8,
				1078001696);


		ni_maxgain = new MuiNumInput(	
				this,
				frases_, 
				"Max Gain",
				"AGC Max Gain",
				new RefDblVar(parms.maxgain),
				new MoiConstraintDbl(
					0, Float.MAX_VALUE),
				new MoiStrDbl(
					103, 
						1,
						MuiStyle.intWidth),
				new MoiIncDecDbl(1.0),
				MuiStyle.intWidth * 6 / 8,
				1078001696);


		ni_maxgain.setTip(frases_, 
				"Maximum value of gain set by AGC when the current image " +
				"is too dark." );

		ni_mingain.setTip(frases_, 
				"Minimum value of gain set by AGC when the current image " +
				"is too bright." );		
												


		ni_minexp = new MuiNumInput(	
				this,
				frases_, 
				"Min Exposure",
				"AGC Min Exposure",
				new RefDblVar(parms.minexp),
				new MoiConstraintDblTime(
					0, Float.MAX_VALUE),
				new MoiStrDblTime(
					103, 
						1,
						MuiStyle.intWidth,
						7,
						2,
						2
						),
				new MoiIncDecDbl(1.0),
				MuiStyle.intWidth * 6 / 8,
				1078001696);


		ni_maxexp = new MuiNumInput(	
				this,
				frases_, 
				"Max Exposure",
				"AGC Max Exposure",
				new RefDblVar(parms.maxexp),
				new MoiConstraintDblTime(
					0, Float.MAX_VALUE),
				new MoiStrDblTime(
					103, 
						1,
						MuiStyle.intWidth,
						7,
						2,
						2
						),
				new MoiIncDecDbl(1.0),
				MuiStyle.intWidth * 6 / 8,
				1078001696);

		ni_maxexp.setTip(frases_, 
				"Maximum value of exposure set by AGC when the current image " +
				"is too dark." );

		ni_minexp.setTip(frases_, 
				"Minimum value of exposure set by AGC when the current image " +
				"is too bright." );		
												



		// The clock limits are confined to 25 to 70 in the frequency units of the input.
		ni_minclk = new MuiNumInput(	
				this,
				frases_, 
				"Min Clock",
				"AGC Min Pixedl Clock",
				new RefDblVar(parms.minclk),
				new MoiConstraintDblFreq(
						25, 70),
				new MoiStrDblFreq(
					103, 
						3,
						MuiStyle.intWidth,
						1572864,
						1048576,
						1048576),
				new MoiIncDecDbl(1.0),
				MuiStyle.intWidth * 6 / 8,
				1078001696);


		ni_maxclk = new MuiNumInput(	
				this,
				frases_, 
				"Max Clock",
				"AGC Max Pixel Clock",
				new RefDblVar(parms.maxclk),
				new MoiConstraintDblFreq(
						25, 70),
				new MoiStrDblFreq(
					103, 
						3,
						MuiStyle.intWidth,
						1572864,
						1048576,
						1048576),
				new MoiIncDecDbl(1.0),
				MuiStyle.intWidth * 6 / 8,
				1078001696
		);

		ni_maxclk.setTip(frases_, 
				"Maximum value of pixel clock set by AGC when the current image " +
				"is too bright." );

		ni_minclk.setTip(frases_, 
				"Minimum value of gain set by AGC when the current image " +
				"is too dark." );		




		// update state variables.
		
		getMuiInput(null);
			
		// create controls.	

		btn_advanced = new MuiButton(
				this, frases_,
				"Advanced >>", "AGC Advanced",
				MuiStyle.intWidth,
				64);					
		// The two buttons share one slot; the flip below always shows the one leading to the other
		// view.
		btn_standard = new MuiButton(
				this, frases_,
				"<< Standard","AGC Standard",
				MuiStyle.intWidth,
				64);					

		// create gui.

		MuiPanel boxN_ = new MuiPanel(new GridBagLayout());
		
		// The advanced view lists the shared AGC widgets of the superclass along with this panel's
		// limits.
		AwtX.gridBagAdd(boxN_, 0, -1, 2, 1, GridBagConstraints.CENTER,
			lst_statistic);
		AwtX.gridBagAdd(boxN_, 0, -1, 2, 1, GridBagConstraints.CENTER,
				ni_target);		

		AwtX.gridBagAdd(boxN_, 0, -1, 2, 1, GridBagConstraints.CENTER,
			lst_hysteresis);
		AwtX.gridBagAdd(boxN_, 0, -1, 2, 1, GridBagConstraints.CENTER,
				lst_aoisample);
		AwtX.gridBagAdd(boxN_, 0, -1, 2, 1, GridBagConstraints.CENTER,
				ni_accelerator);		

		AwtX.gridBagAdd(boxN_, 0, -1, 2, 1, GridBagConstraints.CENTER,
			ni_updatetime);
		AwtX.gridBagAdd(boxN_, 0, -1, 2, 1, GridBagConstraints.CENTER,
				ni_updatefield);		
				
		AwtX.gridBagAdd(boxN_, 0, -1, 2, 1, GridBagConstraints.CENTER,
			ni_mingain);
		AwtX.gridBagAdd(boxN_, 0, -1, 2, 1, GridBagConstraints.CENTER,
			ni_maxgain);		

		AwtX.gridBagAdd(boxN_, 0, -1, 2, 1, GridBagConstraints.CENTER,
			ni_minexp);
		AwtX.gridBagAdd(boxN_, 0, -1, 2, 1, GridBagConstraints.CENTER,
			ni_maxexp);		

		AwtX.gridBagAdd(boxN_, 0, -1, 2, 1, GridBagConstraints.CENTER,
			lst_ignorewhite);
		AwtX.gridBagAdd(boxN_, 0, -1, 2, 1, GridBagConstraints.CENTER,
				ni_whitetint);		

		// last statistic.

		AwtX.gridBagAdd(boxN_, 1, -1, 1, 1, GridBagConstraints.CENTER,
				on_showlaststat);		
		AwtX.gridBagAdd(boxN_, 0, -1, 1, 1, GridBagConstraints.CENTER,
					ni_laststat);

		// The on/off widget sits at the top, outside the flip, so it stays visible in both views.
		MuiBoxN boxmode_ = new MuiBoxN(frases_, "",
					new GridBagLayout(), 3473408);
	
		AwtX.gridBagAdd(boxmode_, 0, -1, 1, 1, GridBagConstraints.CENTER,
					on_mode, MuiStyle.getScaledVerticalInsets(0, 75));		
		
				
		MuiBoxN resboxM_ = new MuiBoxN(frases_, "",
						new GridBagLayout(), 3473408);
			
		AwtX.gridBagAdd(resboxM_, 0, -1, 1, 1, GridBagConstraints.CENTER, GridBagConstraints.NONE,
				lst_statistic2);

		AwtX.gridBagAdd(resboxM_, 0, -1, 1, 1, GridBagConstraints.CENTER, GridBagConstraints.NONE,
				ni_target2);

		AwtX.gridBagAdd(resboxM_, 0, -1, 1, 1, GridBagConstraints.CENTER,
				gon_control, MuiStyle.getScaledVerticalInsets(25));
			AwtX.gridBagAdd(resboxM_, 0, -1, 1, 1, GridBagConstraints.CENTER, GridBagConstraints.NONE,
					lst_priority, MuiStyle.getScaledVerticalInsets(25));
				
		// flp_btn shows "a" (Advanced) while flp_parms shows "s" (standard), and muiAction always
		// switches both together.
		flp_btn = new MuiFlip();
		flp_btn.add("a", btn_advanced);
		flp_btn.add("s", btn_standard);
		
		// The standard view holds statistic, target, control bits and priority; the advanced view
		// is a scrolling panel.
		flp_parms = new MuiFlip();		
		flp_parms.add("s", resboxM_);
		flp_parms.add("a", new MuiScrollPanel(boxN_, 0, 3));
		
		
		// add our controls to ourselves.
			

		swingSetLayout(new BorderLayout());

		swingAdd("North", boxmode_);			
		swingAdd("Center", flp_parms);
		swingAdd("South", 
				new MuiBorderPanel(btn_aoi, null, null, null, flp_btn));
				
		// The first enable/disable pass runs only after all the widgets it touches exist.
		setMuiDisable();
		
		
		// tied to processing chain.

		super.setHooks();
		

	}	// end of constructor.
		
			

/**
 * Ties the panel to the processing chain again; the outer setHooks calls this when the camera
 * control delays its show-and-tell.
 */
public void showAndTell() {
		
	// tie to processing chain.

	super.setHooks();
	
		
}	// end of showAndTell().




/**
 * The empty override keeps any superclass call of setHooks from tying the hooks a second time.
 */
protected void setHooks() {
	
	
	// hooks are set by the constructor and showAndTell().
	
}	// end of setHooks().




/**
 * The parameters go to the AGC keeper before the superclass disposes, while they are still
 * current.
 */
public void dispose() {
		

	// save parms to keeper.

	PIXCIDXXV403AGCParms.setKeeper(parms);	

	super.dispose();
	
	
}	// end of dispose().


protected void finalize() throws Throwable {

	super.finalize();

	
}	// end of finalize().








/*******************************************/
/*	gui state.							   */
/*******************************************/


public void setMuiDisable() {


	// These fields stay null until the constructor body assigns them, so an earlier call skips
	// straight to the superclass.
	if (ni_mingain != null) {
		
		// Priority and control follow the panel's active flag. Each limit pair is also enabled
		// only when its bit is set in parms.control.
		lst_priority.setActive(active, 0);
		gon_control.setActive(active, 0);
		
		ni_mingain.setActive(
				active
				&& (parms.control & PIXCIDXXV403AGCParms.GAIN) != 0, 0);
		ni_maxgain.setActive(
				active 
				&& (parms.control & PIXCIDXXV403AGCParms.GAIN) != 0, 0);			
		ni_minexp.setActive(
				active 
				&& (parms.control & PIXCIDXXV403AGCParms.EXPOSURE) != 0, 0);
		ni_maxexp.setActive(
				active 
				&& (parms.control & PIXCIDXXV403AGCParms.EXPOSURE) != 0, 0);
		ni_minclk.setActive(
				active 
				&& (parms.control & PIXCIDXXV403AGCParms.PIXELCLK) != 0, 0);
		ni_maxclk.setActive(
				active 
				&& (parms.control & PIXCIDXXV403AGCParms.PIXELCLK) != 0, 0);
	
	}

	
	super.setMuiDisable();

	
}	// end of setMuiDisable().


	
protected void getMuiInput(Object which_) {
	
	// Same null guard as setMuiDisable: before construction ends, only the superclass widgets are
	// read.
	if (ni_mingain != null) {
		parms.mingain = ((RefDbl) ni_mingain.getTheVar()).get();
		parms.maxgain = ((RefDbl) ni_maxgain.getTheVar()).get();
		parms.minexp = ((RefDbl) ni_minexp.getTheVar()).get();
		parms.maxexp = ((RefDbl) ni_maxexp.getTheVar()).get();
		parms.minclk = ((RefDbl) ni_minclk.getTheVar()).get();
		parms.maxclk = ((RefDbl) ni_maxclk.getTheVar()).get();
		parms.control = gon_control.getTheVar().get();
		parms.priority = lst_priority.getTheVar().get();
	}
	
	super.getMuiInput(which_);

} // end of getMuiInput().








/**
 * Handles the two view buttons and the on/off switch locally and passes every other action to the
 * superclass.
 */
public void muiAction(Object which, Object widget_, Object where_) {

	
	// Advanced and standard swap both flips in opposite directions and return without passing the
	// action on.
	if (which.equals(btn_advanced)) {

		flp_parms.setFlip("a");
		flp_btn.setFlip("s");
		return;

	}
	if (which.equals(btn_standard)) {

		flp_parms.setFlip("s");
		flp_btn.setFlip("a");
		return;

	}
	
	// Turning AGC on is refused while the camera channel is not open or offline. The error is
	// shown and the switch goes back to 0.
	if (which.equals(on_mode)) {
		if (on_mode.getTheVar().get() == 1) {
			if (!cam_ctrl.isChannelOpenOrOffline()) {
				ErrLog.postError(this, 
						Frase.format(mesgNeeds232,
								new Frase(i2cparms.guiLabel())));
				on_mode.updateVar(0);
				return;
				
			}

		}
		// setMuiDisable runs after the switch changes, so the limit widgets follow the new state.
		setOnOff(on_mode.getTheVar().get() == 1, true);
		setMuiDisable();
		return;
	}
	
	
	super.muiAction(which, widget_, null);



}	// end of muiAction().


/*******************************************/
/*	custom vorker routines.					   */
/*******************************************/





/*	public void run1(meas, target, hysteresis, accelerator).
 *	adjusts one agc setting at a time, in priority order.
 */

public void run1(double meas, double target, double hysteresis, double accelerator) {



	// Returns when the error is within hysteresis. The test is negated so that a NaN measurement also
	// returns.
	if (!(Math.abs(target - meas) > hysteresis)) {
		// Example: target 128, measurement 120, hysteresis 10. The error of 8 is not above 10, so
		// nothing changes.
		return;
	}

	//setup eng units.
	
	SiliconVideoV403State imin = cam_ctrl.getMinState(cam_state);
	// Bounds and step sizes for the adjustment come from the camera control. test's exposure
	// serves as the exposure step in the checks below.
	SiliconVideoV403State imax = cam_ctrl.getMaxState(cam_state);
	SiliconVideoV403State test = cam_ctrl.getAtomState(cam_state);
	
	SiliconVideoV403State testup = null;
	SiliconVideoV403State testdown = null;

	// The clock step is fixed at 0.5, whatever the control returned.
	test.pixelClkFreq = 0.5;

	// work each parameter in priority order.
	
	double ganggang = cam_state.gaingang;
	// Working copies start from the current camera state and are written back only at the end, if
	// something moved.
	double clockk = cam_state.pixelClkFreq;
	double exsyncc = cam_state.exposure;
	double adjusttmp;
	double testcycle;

	// inc is +1 when the image must get brighter and -1 when darker. mult is the brightness ratio,
	// 0 when the measurement is not positive, and 0 sends each branch to its single-step path.
	double inc = target < meas ? -1 : 1;
	double mult = meas > 0 ? (target / meas) : 0;

	
	int parmm = parms.priority;
	
	// At most three parameters are tried. The loop leaves as soon as one of them moves by a full
	// step, so each call changes one parameter at most.
	parmloop:
	for (int jj = 0; jj < 3; jj++) {

		// Brightening reads bytes 0, 8 and 16 in order, and darkening reads 16, 8 and 0. Example:
		// with "Gain/Exp", jj 0 gives gain when brightening and exposure when darkening.
		int parm = inc > 0
			? (parmm >> jj * 8)
			: (parmm >> (2 - jj) * 8);

		// A byte that matches no code ends the search at once.
		switch (parm & 0xff) {

		case PIXCIDXXV403AGCParms.GAIN:	// gain.
			if ((parms.control & PIXCIDXXV403AGCParms.GAIN) == 0) {
				break;
			}

			// The gain one step up and one step down from the current state. Proportional moves
			// are measured against these.
			testup = cam_ctrl.getIncState(cam_state, 1);
			testdown = cam_ctrl.getDecState(cam_state, 1);
			
			// Gain change counts 6 per doubling, so mult 2 gives 6 and mult 0.5 gives -6.
			// testcycle damps it by accelerator/2.
			adjusttmp = 6.0 * Math.log(mult) / Math.log(2.0);

			// An accelerator of 2 applies the full change; 1 applies half of it.
			testcycle = adjusttmp * (accelerator / 2);

			// A proportional move needs a nonzero ratio and accelerator and a gain above 1;
			// otherwise the gain moves one whole step.
			if (mult != 0 && accelerator != 0 &&
				!(ganggang <= 1)) {
				if (((adjusttmp > cam_state.gaingang &&
						ganggang + adjusttmp >= testup.gaingang) ||
					 (adjusttmp < cam_state.gaingang &&
						ganggang + adjusttmp <= testdown.gaingang)) &&
					((testcycle > cam_state.gaingang &&
						ganggang + testcycle < testup.gaingang) ||
					 (testcycle < cam_state.gaingang &&
						ganggang + testcycle > testdown.gaingang))) {

					// When the undamped change would reach the next step but the damped change
					// stays short of it, the gain snaps to that step. That keeps heavy damping
					// from stalling between steps.
					ganggang = inc > 0 
						? testup.gaingang
						: testdown.gaingang;
				} else {
					ganggang = ganggang + testcycle;
				}
			} else {
				ganggang = inc > 0 
					? testup.gaingang
					: testdown.gaingang;
			}
			// The gain is clamped to the user limits first and to the camera's range second, so
			// the camera range always wins.
			ganggang = Math.max(parms.mingain, Math.min(parms.maxgain, ganggang));

			ganggang = Math.max(imin.gaingang, Math.min(imax.gaingang, ganggang));
			
			// The search stops when the gain reached a whole step in its direction and was not
			// already at the camera limit. Otherwise the next parameter in priority order is
			// tried. 1.000100010001 is 1/0.9999.
			if (	(inc > 0 && 
					cam_state.gaingang != imax.gaingang &&
					ganggang >= testup.gaingang * .9999) ||
					(inc < 0 && 
							cam_state.gaingang != imin.gaingang &&
							ganggang <=  testdown.gaingang * 1.000100010001)) {

				break parmloop;
			}
			break;

		case PIXCIDXXV403AGCParms.EXPOSURE:	// exposure.
			if ((parms.control & PIXCIDXXV403AGCParms.EXPOSURE) == 0) {
				break;
			}
			
			// The exposure change is proportional to the ratio. Exposure 10 brightening with mult
			// 1.5 gives 5, and accelerator 1 halves it to 2.5, for 12.5.
			adjusttmp = exsyncc * (inc > 0 ? (mult - 1) : (1 - mult));

			// The same damping applies as for gain.
			testcycle = adjusttmp * (accelerator / 2);

			// The proportional change is used when the ratio, accelerator and current exposure are
			// all nonzero and the step-size comparison allows it. Otherwise the exposure moves by
			// one step of test.exposure.
			if (mult != 0 && 
				accelerator != 0 &&
				exsyncc != 0 &&
				(!(Math.abs(adjusttmp - exsyncc) >= test.exposure) ||
				 !(Math.abs(testcycle - exsyncc) < test.exposure))) {
				exsyncc += testcycle * inc;
			} else {
				exsyncc += test.exposure * inc;
			}


			// Limits apply as for gain: user limits first, then the camera range.
			exsyncc = Math.max(parms.minexp, Math.min(parms.maxexp, exsyncc));

			exsyncc = Math.max(imin.exposure, Math.min(imax.exposure, exsyncc));
			
			// Moving at least about one exposure step counts as done and ends the search.
			if (	Math.abs(exsyncc - cam_state.exposure) 
						>= test.exposure * .9999) {
				break parmloop;
			}
			break;
							
		case PIXCIDXXV403AGCParms.PIXELCLK:	// pixel clock.
			if ((parms.control & PIXCIDXXV403AGCParms.PIXELCLK) == 0) {
				break;
			}
			
			// The clock is adjusted through its period 1/clockk, so a higher clock shortens
			// exposure-related timing.
			adjusttmp = (1 / clockk)
						* (inc > 0 ? (mult - 1) : (1 - mult));

			testcycle = adjusttmp * (accelerator / 2);

			if (mult != 0 && 
				accelerator != 0 &&
				(!(Math.abs(adjusttmp - 1 / clockk) >= test.pixelClkFreq) ||
				 !(Math.abs(testcycle - 1 / clockk) < test.pixelClkFreq))
				) {
				// Example: clock 50, ratio 1.5, accelerator 2 when brightening gives testcycle
				// 0.01. Adding 1/(0.02 + 100) gives about 50.01.
				clockk += 1 / (1 / clockk + 1 / testcycle * inc);
			} else {
				// The fallback step lowers the clock by 0.5 when brightening and raises it when
				// darkening, the opposite sign to the other parameters.
				clockk -= test.pixelClkFreq * inc;
			}


			// The user limits apply first and the camera range second.
			clockk = Math.max(parms.minclk, Math.min(parms.maxclk, clockk));

			clockk = Math.max(imin.pixelClkFreq, Math.min(imax.pixelClkFreq, clockk));
			
			// A clock change of at least about 0.5 ends the search.
			if (	Math.abs(clockk - cam_state.pixelClkFreq) 
						>= test.pixelClkFreq * .9999) {
				break parmloop;
			}
			break;

		// An unknown code in the priority byte ends the search immediately.
		default:
			break parmloop;
		}
	
	
	}
	
	// The camera state is written only if the gain reached a neighbouring step, or the clock or
	// exposure moved by about a step. Smaller drifts are dropped.
	if (

		(testup != null &&
			cam_state.gaingang < imax.gaingang * .9999 && ganggang >= testup.gaingang * .9999) ||
		
		(testdown != null &&
			cam_state.gaingang > imin.gaingang * 1.000100010001 && 
			ganggang <= testdown.gaingang * 1.000100010001 ) ||
		Math.abs(clockk - cam_state.pixelClkFreq) > 
					test.pixelClkFreq * .9999 ||
		Math.abs(exsyncc - cam_state.exposure) >= 
					test.exposure * .9999 ) {
			
		cam_state.gaingang = ganggang;
		cam_state.exposure = exsyncc;
		cam_state.pixelClkFreq = clockk;
		
		// Constraints are reapplied before sending, so the values the camera receives respect the
		// control's limits.
		cam_ctrl.setStateConstraints(cam_ctrl.ni_gaingang, cam_state);

		// The adjusted state goes to the camera through the control with code 102.
		cam_ctrl.setCameraState(cam_state, 102);
		
	}
	

	return;

	}	// end of run1().

	
	
	} // end of AGCPanel.

}	// end of class PIXCIDXXSVV403Adjust.
