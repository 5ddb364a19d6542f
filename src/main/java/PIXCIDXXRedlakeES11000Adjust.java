/*
 * Builds the adjustment window for one Redlake ES11000 camera unit and converts settings between
 * three views: the widget values in adjstate, the camera state held by the adjacent
 * RedlakeES11000Control panel, and the frame grabber's video format in Kpxvidstate. Three
 * overridden methods move settings between these views, one for each direction, and each then
 * hands off to the superclass version. ratecalc turns integration and frame rate into exsync and
 * prin tick counts plus a power-of-two shift kept in PRINC, and formatToCameraAndWidgets reverses
 * that arithmetic. framemode then derives the format's frame rate and field periodicity from the
 * trigger bits. Per-unit settings live in shared keeper arrays; they are cloned when the window
 * opens and stored back in dispose. Two nested panels add color-correction presets and an auto
 * gain and exposure loop that steps each head's gain and integration.
 */
import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Panel;

//
// PIXCIDXXRedlakeES11000Adjust --	Redlake ES11000 camera set up panel
//

class PIXCIDXXRedlakeES11000Adjust extends 
XCAPCaptureAdjustPanel implements MuiInputee
{
   /**
    * Shared holder whose arrays are indexed by getUnitID(). They keep camera state, adjustment
    * state, serial parms, AGC parms and white-balance parms for a unit between openings of this
    * window. The panel edits clones and writes them back in dispose, so a window that is closed
    * without dispose leaves the stored copies as they were.
    */
   final PIXCIDXXRedlakeES11000Parms keeper = PIXCIDXXRedlakeES11000Parms.keeper;

   MuiNumInput ni_integrationtime;
   MuiNumInput ni_framerate;
   /**
    * Bound to the same adjstate.framerate as ni_framerate. flp_framerate shows only one of the two
    * at a time, chosen by the trigger input in setMuiDisable.
    */
   MuiNumInput ni_trigerate;
   MuiListInput lst_triginput;
   MuiListInput lst_bitpack;
   MuiDoxInput dox_trigmode;
   /**
    * Holds ni_framerate under key 'f' and ni_trigerate under key 't'. Both occupy a single row of
    * the trigger box.
    */
   MuiFlip flp_framerate;

   /**
    * Widget-side settings: integration, frame rate, trigger mode and input, bit packing, minimum
    * frame time and camera clock. The constructor assigns the same object to captadjparms, so the
    * superclass sees every change made here.
    */
   PIXCIDXXRedlakeES11000State adjstate;
   RedlakeES11000Control pan_camctrl;

   /**
    * Outer tab set. It stays null until the end of the constructor, so setMuiDisable checks it
    * before switching tabs.
    */
   MuiCard card;
   /**
    * Inner Capture tab set (Buf, Res, Trig). It is also null during the constructor's first
    * setMuiDisable call.
    */
   MuiCard card0;

   /**
    * Camera submodel code. The switches here test it to pick mux handling, pixels per clock,
    * minimum frame time and the white-balance controls. Any code that minframetime does not list
    * makes that method dispose the window and throw.
    */
   int submodel;
   /**
    * Board model code. It is passed to fpgaCL2E1Series and fpgaD2XCL1Series and compared with 14
    * in the bit-depth and mux code.
    */
   int model;
   /**
    * Kept as a field because snapExsyncParameters passes this box to snapParameters.
    */
   MuiBoxN box_trig;

   
   ///////////////////////////////////////////////////////////////////////
   // Parms:
   //	frame:		Parent window
   //	pxlib:		Library instance
   //	imageobj:	Image or null for adjustments
   //	imagevorker:	Ptr to ImageVorkerVideo or subclass
   //	options:	Flags to alter behavior
   //	model:		Board model
   //	submodel:	Camera submodel
   //	title:		Camera title
   ///////////////////////////////////////////////////////////////////////
   public
   PIXCIDXXRedlakeES11000Adjust(
	MuiFrame frame,
	Kpxlib pxlib,
	VideoImageObj imageobj,
	ImageVorkerVideo imagevorker,
	int options,
	int model,
	int submodel,
	String title
   ) {
      //_______________________________________________________
      super(
   	frame,
   	pxlib,
   	imageobj,
   	imagevorker,
   	true,
   	options | 0x10 | 0x100
      );
      // Set before any widget or format code runs, because minframetime, bitdepthToFormat and the
      // mux switches read these fields.
      this.submodel = submodel;
      this.model = model;

      //_______________________________________________________
      // Deal with default settings for elements of multiple
      // camera units.
      try {
         // Bit 1 of options discards the stored camera state, adjustment state and AGC parms for
         // this unit. Bit 4 separately recreates the serial parms.
         if((options & 1) != 0)
	    keeper.camstate[getUnitID()] = null;

	 // A new camera state is created from the title when the unit has none yet, or when option bit
	 // 1 cleared it above.
	 if(keeper.camstate[getUnitID()] == null)
	    keeper.camstate[getUnitID()] =
	       new RedlakeES11000State(
		  title
	       );

	 // Reuses the stored adjustment state as a clone, so edits in this window do not reach the
	 // keeper until dispose. Option bit 1 or an empty slot starts from fresh defaults for the
	 // submodel.
	 if(	(options & 1) == 0 &&
	    	keeper.adjstate[getUnitID()] != null
	 ) captadjparms = adjstate = (PIXCIDXXRedlakeES11000State)
	    keeper.adjstate[getUnitID()].clone();
	 else captadjparms = adjstate = new PIXCIDXXRedlakeES11000State(submodel);

	 // When the stored serial parms are kept and the camera is not offline, open is set to 1 so
	 // that reopening with an image reconnects the serial channel. Without an image, the stored
	 // parms are kept untouched.
	 if((options & 4) != 0 || keeper.camlinkparm[getUnitID()] == null)
	       keeper.camlinkparm[getUnitID()] = new KxclibCamLinkSerialControlParms(
		  imageobj != null
	       );
	 else
	 if(imageobj != null && keeper.camstate[getUnitID()].ctrlmode != CameraState.OFFLINE)
	    keeper.camlinkparm[getUnitID()].open = 1;

	 // AGC parms are replaced under the same rule as the camera state: option bit 1 or an empty
	 // slot.
	 if((options & 1) != 0 || keeper.agcparm[getUnitID()] == null)
	    keeper.agcparm[getUnitID()] = new PIXCIDXXRedlakeES11000AGCParms();

	 // Personalize:
	 camstate = (RedlakeES11000State)
	    keeper.camstate[getUnitID()].clone();
      } catch (IllegalArgumentException e) { dispose(); throw e; }

      ////////////////////////////////////
      // Board Level Module
      ////////////////////////////////////
      camctrl = pan_camctrl = new RedlakeES11000Control(
	 this,
	 (RedlakeES11000State) camstate,
	 (imageobj == null)?
	    nullPxlibCameraLinkSerialControlParms():
	    keeper.camlinkparm[getUnitID()],
	 title,
	 title,
	 (imageobj == null)?
	    nullPxlibCameraLinkSerialControl():
	    new KxclibCamLinkSerialControl(
	       pxlib,
	       getUnitID()
	    ),
	 ((options & 0x40) != 0)? CameraControlPanel.NOSHOWANDTELL: 0
      );

    // Phrase table for this class. Every label and tip below is looked up through it.
    MoiFrases frases = new MoiFrases(getClass());	// Ptr to words & tips
    // Device info for the unit. It can be null, and the bit-packing choice below treats null like
    // a new enough FPGA level.
    Kxcdevinfo dx = ((Kxclib)pxlib).getKxcdevinfo(getUnitID());


   ////////////////////////////////////
   // Module: Triggering
   ////////////////////////////////////
      dox_trigmode =
	new MuiDoxInput(
	   this,
	   new RefIntVar(adjstate.trigmode),
	   -1,
	   true,
	   131072
	);
	// The item characters are the codes stored in adjstate.trigmode. 's' and 'c' are tested in
	// widgetsToCameraAndFormat, framemode and setMuiDisable.
	dox_trigmode.addItem(frases, "Single Shot", 's', true);
	dox_trigmode.addItem(frases, "Continuous", 'c', true);
	dox_trigmode.fixVar();
	dox_trigmode.setTip(
	    frases,
	    "In camera modes where initiation of each exposure " +
	    "is controlled externally (to the camera), whether " +
	    "the frame grabber is to continuously generate periodic " +
	    "exposure pulses."
	   );

      lst_triginput =
	new MuiListInput(
	   this,
	   new RefIntVar(adjstate.triginput),
	   frases,
	   "Trigger Input",
	   MuiStyle.intWidth,
	   true,
	   32
	);
      // The characters 'n', '+', '-' and 'b' become adjstate.triginput. widgetsToCameraAndFormat
      // maps them onto PRINC bits, and formatToCameraAndWidgets maps the bits back.
      lst_triginput.addItem(frases, "None", 'n');
      lst_triginput.addItem(frases, "Rising Edge", '+');
      lst_triginput.addItem(frases, "Falling Edge", '-');
      lst_triginput.addItem(frases, "Snap Button", "Button", 'b');
      lst_triginput.fixVar();
      lst_triginput.setTip(
	    frases,
	    "In camera modes where initiation of each exposure " +
	    "is controlled externally (to the camera), how " +
	    "each single exposure is to be triggered: By clicking " +
	    "Snap (no external trigger), the rising edge of an external " +
	    "trigger, or the falling edge of an external trigger."
	   );

      ////////////////////////////////////
      // Module: Resolution
      ////////////////////////////////////
      lst_bitpack =
	new MuiListInput(
	   this,
	   new RefIntVar(adjstate.bitpack),
	   frases,
	   "Bit Packing",
	   MuiStyle.intWidth,
	   true,
	   32
	);
      // Off is always offered. On appears only for CL2E1-series boards whose FPGA level is at
      // least 2 or unknown, so on other boards the list holds one item.
      lst_bitpack.addItem(frases, "Off", 0);
      if(fpgaCL2E1Series(model) &&
	 (dx == null || dx.fpgalevel >= 2)
	 )
         lst_bitpack.addItem(frases, "On", 1);
      lst_bitpack.fixVar();
      lst_bitpack.setTip(
	 frases,
	 "With a bit depth of 10 or 12: Select unpacked, Off, for " +
	 "faster display rates and processing; select On for a smaller frame " +
	 "buffer, more frame buffers in a given amount of memory, " +
	 "and smaller and more efficient video to disk files."
      );

      ////////////////////////////////////
      // Module: Timing
      ////////////////////////////////////
      ni_integrationtime = new MuiNumInput(
	this,
	frases,
	"Controlled Integration",
        null,
	new RefDblVar(adjstate.integration),
	new MoiConstraintDblTime(
	   // Minimum is twice 512 camera clocks
	   2. * (512. / adjstate.camclock),
	   497.
	),
	new MoiStrDblTime(
	   102, 
	   3,
	   MuiStyle.intWidth,
	   15,
	   2,
	   2
	   ),
	new MoiIncDecDbl(0.1),
        MuiStyle.intWidth,
	-1069481952
      );
      // ratecalc divides this value by 1000 to get seconds, so it is held in milliseconds. The
      // upper limit set in the constructor is replaced by the clock-based range in
      // setMuiConstraints.
      ni_integrationtime.setTip(
	    frases,
	    "In camera modes where the duration of each exposure " +
	    "is controlled externally (to the camera) and " +
	    "by the frame grabber, the duration of the exposure pulses."
	   );

	// The upper bound starts as 1/adjstate.minframetime. setMuiConstraints later replaces both
	// bounds with values computed from the current format.
	ni_framerate = new MuiNumInput(
	this,
	frases,
	"Controlled Frame Rate", 
        null,
       	new RefDblVar(adjstate.framerate),
       	new MoiConstraintDblFreq(0.002012072434607646,
	    1. / adjstate.minframetime), 
	new MoiStrDblFreq(
	   102, 
	   3,
	   MuiStyle.intWidth,
	   786438,
	   262144,
	   262144
	   ),
       	new MoiIncDecDbl(1., 1.,
	   5,
	   4
	),
        MuiStyle.intWidth,
	-1069481952
       );
       ni_framerate.setTip(
	    frases,
	    "In camera modes where the initiation of each exposure " +
	    "is controlled externally (to the camera) and where " +
	    "the frame grabber is generating periodic exposure pulses, " +
	    "the period, or rate, of the exposure pulses."
	);


	//-----------------------------------------
	// Minimum time between triggers
	//-----------------------------------------
	ni_trigerate = new MuiNumInput(
	this,
	frases,
	"Min. Retrigger Period",
        null,
       	new RefDblVar(adjstate.framerate),
       	new MoiConstraintDblFreq(0.002012072434607646,
	    1. / adjstate.minframetime), 
	new MoiStrDblFreq(
	   102, 
	   3,
	   MuiStyle.intWidth,
	   786528,
	   32,
	   262144
	   ),
       	new MoiIncDecDbl(1., 1.,
	   5,
	   4
	),
        MuiStyle.intWidth,
	-1069481952
       );
       // Edits here write adjstate.framerate just as ni_framerate does. With an edge trigger,
       // ratecalc forces prin to one tick, so the two widgets differ only in label and display.
       ni_trigerate.setTip(
	    frases,
	    "The minimum period after application of one " +
	    "trigger during which any additional triggers " +
	    "to the frame grabber are ignored."
	);

    ////////////////////////////////////////////
    // Module: White Balance
    ////////////////////////////////////////////
    if(	submodel == 5638 || submodel == 5660 || submodel == 5658 || submodel == 5667 ||
	submodel == 5640 || submodel == 5642 || submodel == 5644 || submodel == 5652
    ) {
	// Created only for the listed submodels. The same list gates the mux switches, so only these
	// submodels get white balance, Bayer sharpening and Bayer algorithm controls.
	pan_whitebalance2 = new WhiteBalance2Panel(
   	    pan_camctrl,
   	    pxlib,
   	    imageobj,
   	    imagevorker,
	    keeper.wbparm[getUnitID()],
   	    513
	);

	// These helpers fill ni_sharpen and lst_bayeralg. For other submodels they stay null, which is
	// why the layout and setMuiDisable test them before use.
	addBayerSharpenWidget(frases);
	addBayerAlgWidget(frases);
    } // if Has WB

    // The orientation widget is requested for every submodel, but lst_orient is still null-checked
    // before layout.
    addOrientWidget(frases, false);

    ////////////////////////////////////////////
    // Add flip to show trigger rates or min interval
    ////////////////////////////////////////////
    flp_framerate = new MuiFlip();
    // Keys 'f' and 't' match the values that setMuiDisable passes to setFlip.
    flp_framerate.addFlip('f', ni_framerate);
    flp_framerate.addFlip('t', ni_trigerate);

    ////////////////////////////////////
    // Module: Automatic Gain/Exposure Control
    ////////////////////////////////////
    pan_agc = new AGCPanel(
	this,
	(RedlakeES11000State) camstate,
        pan_camctrl,
	keeper.agcparm[getUnitID()]
    );

    // Initial adjustments
    getMuiInput(null);
    // getMuiInput(null) just above copies every widget into adjstate first, so this first enable
    // pass works from widget values. The cards do not exist yet, so no tab switch can happen here.
    setMuiDisable(camstate);

    ////////////////////////////////////
    // Create cards
    ////////////////////////////////////
    box_trig = new MuiBoxN(frases, "Capture - Trigger", new GridBagLayout(), 3407872);
	AwtX.gridBagAdd(box_trig, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST,
	    ni_integrationtime);
	AwtX.gridBagAdd(box_trig, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST,
	    flp_framerate);
	AwtX.gridBagAdd(box_trig, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST,
	    lst_triginput);
	AwtX.gridBagAdd(box_trig, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST,
	    dox_trigmode, MuiStyle.getScaledVerticalInsets(50));

    MuiBoxN box_res = new MuiBoxN(frases, "Capture - Resolution", new GridBagLayout(), 3407872);
	// The bit-packing list is laid out only on CL2E1-series boards, although the widget and its
	// value exist on every board.
	if(fpgaCL2E1Series(model)) AwtX.gridBagAdd(box_res, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST,
	    lst_bitpack);
	if (ni_sharpen != null) AwtX.gridBagAdd(box_res, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, ni_sharpen);
	if (lst_bayeralg != null) AwtX.gridBagAdd(box_res, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, lst_bayeralg);
	if (lst_orient != null) AwtX.gridBagAdd(box_res, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST,
	    lst_orient);
	// The full-AOI and sub-AOI buttons come from the superclass. Their enable state follows
	// isCaptureAllEnabled and isCaptureSubEnabled below.
	AwtX.gridBagAdd(box_res, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL,
	    btn_aoiall, MuiStyle.getScaledVerticalInsets());
	AwtX.gridBagAdd(box_res, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL,
	    btn_aoisub);

    ////////////////////////////////////
    // Define tabs
    ////////////////////////////////////
    // Tab: Capture
    card0 = new MuiCard(393216);
	// The "Trig" name added here is the one setMuiDisable selects when a trigger widget becomes
	// active.
	card0.addCard(frases, "Buf", "Capt Buf", box_bufs);
    	card0.addCard(frases, "Res", "Capt Res", box_res);
	card0.addCard(frases, "Trig", "Capt Trig", box_trig);

    // Tab: Capture,Agc,FF
    card = new MuiCard(1310720);
	// The Capture card puts the inner tab set in the center, inset by 4 at the top, with the live
	// box from the superclass at the bottom.
	card.addCard(frases, "Capt",
	    new MuiBorderPanel(null, null,
	    	new MuiInsetPanel(card0, 4, 0, 0, 0),
		null,
		box_live)
	);
	   
    	card.addCard(frases, "Agc", new MuiBox1(frases,
	    "Auto Gain & Exposure Control", pan_agc));
    	// pan_goc is assigned inside the expression. Submodel 5665 passes TRUEGAIN to the
    	// flat-field panel; every other submodel passes 0.
    	card.addCard(frases, "Ffc", "Ffc\0Norm", new MuiBox1(frases,
	    "Flat Field Correction",
	    pan_goc = new PIXCIDXXGainOffsetPanel(pxlib, imageobj, imagevorker,
		(submodel == 5665)? PIXCIDXXGainOffsetPanel.TRUEGAIN: 0)
	));
    	card.addCard(frases, "Preset", pan_saved);


    if(	submodel == 5638 || submodel == 5660 || submodel == 5658 || submodel == 5667 ||
	submodel == 5640 || submodel == 5642 || submodel == 5644 || submodel == 5652
    ) {
	// This instance is the one placed on the Color card and the one whose parms dispose stores
	// into keeper.wbparm.
	pan_whitebalance2 = new WhiteBalance2Panel(
   	    pan_camctrl,
   	    pxlib,
   	    imageobj,
   	    imagevorker,
	    keeper.wbparm[getUnitID()],
   	    513
	);
    card.addCard(frases, "Clr", "Color", new MuiBox1(frases,
	"Color & White Balance", pan_whitebalance2));
    } // if Has WB


    ////////////////////////////////////
    // Panel layout
    ////////////////////////////////////
    swingSetLayout(new BorderLayout());
    // Camera controls go on the east side under the camera title. The center box is titled with
    // the configured model name when an image is given, else with the board name.
    swingAdd("East", new MuiBox1(title, pan_camctrl));
    swingAdd("Center", new MuiBox1(
	(imageobj != null)? pxlib.modelName(pxlib.getConfModel(imageobj.getUnitID()), true):
	pxlib.getBoardName(), card));
    // The window is sized by pack before setDefaultLocation, so placement uses the final size.
    pack();

    ////////////////////////////////////
    // Postamble
    ////////////////////////////////////
     // Location
    setDefaultLocation();
    setVisible(true);

    // With option 0x40 the control panel was built with NOSHOWANDTELL and hooks are not set here.
    // The overridden setHooks below does both steps when it is called.
    if((options & 0x40) == 0) super.setHooks();

   } // Constructor


   ////////////////////////////////////////////////////////////////////////
   // setHooks() -- hook up camera communication
   ////////////////////////////////////////////////////////////////////////
   @Override
   protected void
   setHooks(

   ) {
	// Starts camera communication only in the deferred-hook mode that the constructor set up with
	// option 0x40, before the superclass hooks are attached.
	if((_options & 0x40) != 0 && pan_camctrl instanceof RedlakeES11000Control)
	pan_camctrl.showAndTell();

	super.setHooks();
   } // setHooks


   ////////////////////////////////////////////////////////////////////////
   // dispose -- destroy to free dependencies
   ////////////////////////////////////////////////////////////////////////
   @Override
   public
   void
   dispose(

   ) {
      // The camera control panel is null if construction failed before it was created. In that
      // case nothing is written back to the keeper.
      if (pan_camctrl != null)
      {
         // A state of another class is not stored; the keeper keeps its previous camera state.
         try {
	    keeper.camstate[getUnitID()]
               = (RedlakeES11000State)
		 pan_camctrl.getCameraState();
         }
         catch (ClassCastException e)
         {}

	 // The serial parms are stored back only when they are the same class as the keeper's entry,
	 // so the placeholder parms used without an image do not replace the real ones.
	 if(pan_camctrl.getRS232Parms().getClass().getName().equals(
	       keeper.camlinkparm[getUnitID()].getClass().getName()))
	    keeper.camlinkparm[getUnitID()] = (KxclibCamLinkSerialControlParms)
	       pan_camctrl.getRS232Parms();

	 // A clone is stored, so later changes to this window's adjstate cannot reach the keeper.
	 keeper.adjstate[getUnitID()] = (PIXCIDXXRedlakeES11000State) adjstate.clone();
      }

      // The camera state and serial parms are read above before the control panel is disposed.
      if (pan_camctrl != null) pan_camctrl.dispose();
      // White-balance and AGC parms are saved as copies before super.dispose tears the panels
      // down.
      if (pan_whitebalance2 != null) keeper.wbparm[getUnitID()] =
	 pan_whitebalance2.getParmsCopy();
      if (pan_agc != null) keeper.agcparm[getUnitID()] =
	 (PIXCIDXXRedlakeES11000AGCParms)
	 pan_agc.getParmsCopy();

      super.dispose();
   } // dispose


   ////////////////////////////////////////////////////////////////////////
   // Identify
   ////////////////////////////////////////////////////////////////////////
   static public int
   getAdjustPanelType(

   ) {	return(TYPECAMERACUSTOM); }

   ////////////////////////////////////////////////////////////////////////
   // Snap Acquisition Parameter Control
   ////////////////////////////////////////////////////////////////////////
   @Override
   protected void
   snapExsyncParameters(

   RefString name,		// Name of acquisition mode for choice
   Object params[]		// If not null, store acquisition params
   ) {	snapParameters(name, params, box_trig);
   } // snapExsyncParameters


   ////////////////////////////////////////////////////////////////////////
   // Retrieve adjustments from widgets into flexible image containers
   // Note:
   //	Does not update the camera.
   ////////////////////////////////////////////////////////////////////////
   @Override
   void
   getMuiInput(

   Object	src		// Source of action (if known)
   ) {
      // These four widgets are always read back, whichever widget fired.
      adjstate.integration = ((RefDbl) ni_integrationtime.getTheVar()).get();
      adjstate.triginput = lst_triginput.getTheVar().get();
      adjstate.bitpack = lst_bitpack.getTheVar().get();
      adjstate.trigmode = dox_trigmode.getTheVar().get();
      // Frame rate is read only from the widget that changed. With src null both lines run, so
      // ni_trigerate's value is the one left in adjstate.framerate.
      if(src == null || src == ni_framerate)
      adjstate.framerate = ((RefDbl) ni_framerate.getTheVar()).get();
      if(src == null || src == ni_trigerate)
      adjstate.framerate = ((RefDbl) ni_trigerate.getTheVar()).get();

      // The superclass then reads its own widgets from the same source.
      super.getMuiInput(src);
   } // getMuiInput


   ////////////////////////////////////////////////////////////////////////
   // Write adjustments from image containers
   //	into widgets.
   ////////////////////////////////////////////////////////////////////////
   @Override
   void
   setMuiInput(

   ) {
      // Both frame-rate widgets receive the same value because they share one setting.
      ni_integrationtime.updateVar(adjstate.integration);
      ni_framerate.updateVar(adjstate.framerate);
      ni_trigerate.updateVar(adjstate.framerate);
      lst_triginput.updateVar(adjstate.triginput);
      lst_bitpack.updateVar(adjstate.bitpack);
      dox_trigmode.updateVar(adjstate.trigmode);

      super.setMuiInput();
   } // setMuiInput


   ////////////////////////////////////////////////////////////////////////
   // Enable/Disable Widgets
   ////////////////////////////////////////////////////////////////////////
   @Override
   void
   setMuiDisable(

   CameraState camstate,		// Update to current state
   Kpxvidstate vidstate			// Current specific state
   ) {
      // A ClassCastException here means the camera state is not an ES11000 state.
      RedlakeES11000State state = (RedlakeES11000State)camstate;
      boolean were1, were2, were3, were4, were5;

      {
	 // Sharpen and Bayer algorithm are enabled only while the format's first pixel hint is 33.
	 // cameraToFormatAndWidgets sets that hint when muxData is 1.
	 if(ni_sharpen != null)
	    ni_sharpen.setActive((vidstate.vidformat.dat.pixhints[0] == 33), 0);
	 if(lst_bayeralg != null)
	    lst_bayeralg.setActive((vidstate.vidformat.dat.pixhints[0] == 33), 0);
	 // Bit packing means nothing for 8-bit data, so it is disabled then.
	 lst_bitpack.setActive((state.bitDepth != 8),0);
      }

      // Each widget's previous active state is recorded so that a change from inactive to active
      // can be detected below.
      were1 = ni_integrationtime.getActive();
      were2 = ni_framerate.getActive();
      were3 = lst_triginput.getActive();
      were4 = dox_trigmode.getActive();
      were5 = ni_trigerate.getActive();

      // Integration can be edited only in trigger mode 'tl' with trigger source 'c'. Every other
      // combination takes integration from the camera side.
      ni_integrationtime.setActive(
          (state.triggerMode == IntX.CC('t','l')) &&
	  (state.triggerSource == 'c'),
	 0
      );

      // Frame rate is editable only when the camera is neither free running ('fr') nor in 'ip'
      // mode, the source is 'c', triggering is continuous and there is no trigger input.
      ni_framerate.setActive(
	(	  (state.triggerMode != IntX.CC('f', 'r')) &&
		  (state.triggerMode != IntX.CC('i', 'p'))) && 
         (adjstate.trigmode == 'c') &&
	 (state.triggerSource == 'c') &&
	 (adjstate.triginput == 'n'),
	0
      );

      // Trigger input and trigger mode share one rule: a non-'fr', non-'ip' mode with source 'c'.
      lst_triginput.setActive(
          (	  (state.triggerMode != IntX.CC('f', 'r')) &&
		  (state.triggerMode != IntX.CC('i', 'p'))) && 
	  (state.triggerSource == 'c'),
	 0
      );

      dox_trigmode.setActive(
           (	  (state.triggerMode != IntX.CC('f', 'r')) &&
		  (state.triggerMode != IntX.CC('i', 'p'))) && 
	   (state.triggerSource == 'c'),
	   0
      );

      // Active only for rising or falling edge input, which also switches the flip to this widget
      // below.
      ni_trigerate.setActive(
	 // Show for standard triggers
	 (adjstate.triginput == '+') || (adjstate.triginput == '-'),
	 0
      );

      // The flip shows the frame rate for none and snap button, and the retrigger period for '+'
      // and '-'.
      flp_framerate.setFlip((adjstate.triginput != '+') &&
   	 (adjstate.triginput != '-')? 'f': 't');

      // Switch to trigger tab on important change
      if(	
	 (!were1 && ni_integrationtime.getActive()) ||
	 (!were2 && ni_framerate.getActive()) ||
	 (!were3 && lst_triginput.getActive()) ||
	 (!were4 && dox_trigmode.getActive()) ||
	 (!were5 && ni_trigerate.getActive())
      ) try { if(card != null && card0 != null) {
	// Whenever any trigger widget has just become active, the window moves to the Capture tab and
	// then to its Trig card. An unknown card name is ignored.
	card.setCard("Capt");
	card0.setCard("Trig");
      } } catch(IllegalArgumentException e) {}

      // AGC can be used only while the serial channel is open or the panel is offline.
      if(pan_agc != null) pan_agc.setActive(pan_camctrl.isChannelOpenOrOffline());

      super.setMuiDisable(camstate, vidstate);
   } // setMuiDisable


   ////////////////////////////////////////////////////////////////////////
   // Update Constraints
   ////////////////////////////////////////////////////////////////////////
   @Override
   void
   setMuiConstraints(

   CameraState camstate,		// Update to current state
   Kpxvidstate vidstate			// Current specific state
   ) {
      // The state is cast here for symmetry with the other methods, but only vidstate and adjstate
      // are used below.
      RedlakeES11000State state = (RedlakeES11000State)camstate;

      // This must run before maxfps is computed. An unknown submodel makes minframetime dispose
      // the window and throw.
      adjstate.minframetime = minframetime(vidstate);

      double minfps = minfps(vidstate);
      double maxfps = 1. / adjstate.minframetime;

      // Both frame-rate widgets get the same range. For example, a minframetime of 0.05 s gives a
      // maxfps of 20.
      ni_framerate.setConstraintsAndFix(new MoiConstraintDblFreq(minfps, maxfps));
      ni_trigerate.setConstraintsAndFix(new MoiConstraintDblFreq(minfps, maxfps));

      // The stored rate is clamped into range. With maxfps 20, a rate of 30 becomes 20, and a rate
      // below minfps is raised to minfps.
      adjstate.framerate = Math.min(maxfps, Math.max(minfps, adjstate.framerate));

      // The lower bound matches the constructor's, 1024 camera clocks. The upper bound equals that
      // lower bound times 2^7 times 2^16 times 1000.
      ni_integrationtime.setConstraintsAndFix(
         new MoiConstraintDblTime(
            1024. / adjstate.camclock,
            1024. * Math.pow(2., 7.) * Math.pow(2., 16.) / (adjstate.camclock / 1000.)
	 )
      );

      super.setMuiConstraints(camstate, vidstate);
   } // setMuiConstraints


   ////////////////////////////////////////////////////////////////////////
   // Update Camera and widgets from format state.
   ////////////////////////////////////////////////////////////////////////
   @Override
   void
   formatToCameraAndWidgets(

   CameraState camstate,		// Update to current state
   Kpxvidstate vidstate			// Current specific state
   ) {
      RedlakeES11000State state = (RedlakeES11000State)camstate;

      // Column 0 of pixelwidth and pixelheight holds the binning factors that
      // cameraToFormatAndWidgets wrote.
      int wid = vidstate.vidformat.pixelwidth[0];
      int hyt = vidstate.vidformat.pixelheight[0];

      // Packs horizontal binning into bits 8 and up and vertical binning into the low bits. For
      // example, 2x2 gives 0x202 = 514, which is one of the cases minframetime tests.
      state.headBinning[state.firstHead] = (wid << 8) | hyt;
      // The camera's AOI height is the format's line count times the vertical binning. For
      // example, 512 lines at binning 2 give 1024.
      state.aoiHeight = vidstate.vidformat.yviddim[1] * hyt;

       // Mux modes
       switch(submodel) {
       case 5638:
       case 5640:
       case 5642:
       case 5644:
       case 5652:
       case 5658:
       case 5660:
       case 5667:
	 // For the mux-capable submodels, muxData follows pixel hint 33: 1 when it is present, 0
	 // otherwise.
	 if(vidstate.vidformat.dat.pixhints[0] == 33)
	    state.muxData = 1;
	 if(vidstate.vidformat.dat.pixhints[0] != 33)
	    state.muxData = 0;
	 break;
       default:
	 break;
       } // switch model

	// Adjust for bits
	if(IntX.round(state.bitWindDope[1]) != 0)
	if(state.bitWindowing == 1) {
   	   // Bit windowing is already on, so only a change of the format's depth updates the camera's
   	   // depth and window position.
   	   if(state.bitDepth != vidstate.vidformat.dat.pixbits[0][0][0]) {
	      state.bitDepth = vidstate.vidformat.dat.pixbits[0][0][0];
	      // The window position is the camera's maximum depth minus 8, floored at 0. For example,
	      // a bitWindDope[1] of 12 gives bitPos 4.
	      state.bitPos = Math.max(0, IntX.round(state.bitWindDope[1]) - 8);
	   }
	} else
	if(IntX.round(state.bitWindDope[1]) != vidstate.vidformat.dat.pixbits[0][0][0]) {
	   // Windowing is turned on when the format depth differs from the camera's full depth. For
	   // example, full depth 12 with a 10-bit format gives windowing 1, depth 10 and bitPos 4.
	   state.bitWindowing = 1;
	   state.bitDepth = vidstate.vidformat.dat.pixbits[0][0][0];
	   state.bitPos = Math.max(0, IntX.round(state.bitWindDope[1]) - 8);
	}

       // bitdepthToFormat sets mask 0x1000 in pixmems for the packed layouts (4101 and 4099) and
       // leaves it clear in 2050 and 2, so this reads packing back. For 8-bit data, bitpack keeps
       // its previous value.
       if(vidstate.vidformat.dat.pixbits[0][0][0] > 8)
	adjstate.bitpack = ((vidstate.vidformat.dat.pixmems[0] & 0x1000)!=0)? 1: 0;

	{
	   // From here on the exsync and prin tick counts in the format are turned back into
	   // integration and frame rate, reversing ratecalc.
	   double cameraclock = state.clkFreq;
	   double camexsync = state.headExposure[state.firstHead];
	   // A muxHead from 1 to 4 selects that head's exposure. Any other value falls back to the
	   // first head.
	   if(	state.muxHead-1 >= 0 &&
	 	state.muxHead-1 < 4)
	      camexsync = state.headExposure[state.muxHead-1];

	   // Period of one exsync/prin tick, in seconds
	   double ticks = cameraclock * 1000000. * state.tapReadout;
	   // When clkFreq or tapReadout is zero, ticks is zero and this fixed period is kept, so the
	   // division below cannot be by zero.
	   double clkPeriod2xTrigExt = 5.12e-05;
	   if(ticks != 0.)
	      clkPeriod2xTrigExt = 1024. / ticks;

	   // Only the low 16 bits of exsync and prin count, which matches the 65535 limit in ratecalc.
	   double EXSYNCuS = (vidstate.xcdxxformat.exsync & 0xFFFF) * clkPeriod2xTrigExt;
	   double PRINuS = (vidstate.xcdxxformat.prin & 0xFFFF) * clkPeriod2xTrigExt;
	   // The shift lives in PRINC bits 7 to 9, so it ranges from 0 to 7 and multiplies both counts
	   // by up to 128.
	   int shiftexsync = (vidstate.xcdxxformat.PRINC & 0x0380) >> 7;
	   double factor = Math.pow(2, shiftexsync);

	   EXSYNCuS *= factor;
	   PRINuS *= factor;

	   // Worked example: clkFreq 40 and one tap give a period of 1024/40e6 = 25.6 microseconds. An
	   // exsync of 391 with shift 0 is about 0.0100 s, so integration is 10.01 ms.
	   adjstate.integration = EXSYNCuS * 1000.;
	   // Continuing the example, a prin of 911 is about 0.0233 s, so the rate is 1/0.0333, about
	   // 30 per second.
	   adjstate.framerate = 1. / (EXSYNCuS + PRINuS);

	   // In trigger mode 'tp', integration is taken from the camera head's exposure instead of the
	   // exsync count.
	   if(state.triggerMode == IntX.CC('t', 'p'))
	      adjstate.integration = camexsync;

	   // Free-running and 'ip' modes also take integration from the camera and report no trigger
	   // input.
	   if( (state.triggerMode == IntX.CC('f', 'r') ||
		state.triggerMode == IntX.CC('i', 'p'))) {
	      adjstate.integration = camexsync;
	      adjstate.triginput = 'n';
	   }

	   // PRINC bits 0, 1 and 4 are read back into widget codes. widgetsToCameraAndFormat writes
	   // 0x3 for rising edge, 0x13 for falling edge, 0x0 for the snap button and 0x2 for
	   // continuous with no input. None in single shot also writes 0x0, so it reads back as the
	   // snap button.
	   switch(vidstate.xcdxxformat.PRINC & 0x0013) {
	   // Bit 0 clear and bit 1 clear means no external trigger and no periodic pulses, so capture
	   // waits for the snap button.
	   case 0x0000:
           case 0x0010:
	      adjstate.triginput = 'b';
              adjstate.trigmode = 's';
	      break;
	   // Bit 0 set with bit 4 clear means rising edge, whether or not bit 1 is set.
	   case 0x0001:
	   case 0x0003:
	      adjstate.triginput = '+';
              adjstate.trigmode = 's';
	      break;
	   // Bit 1 alone means periodic pulses with no external input, which is continuous mode.
	   case 0x0002:
	   case 0x0012:
              adjstate.triginput = 'n';
              adjstate.trigmode = 'c';
	      break;
           // Bits 0 and 4 set means falling edge.
           case 0x0011:
           case 0x0013:
              adjstate.triginput = '-';
              adjstate.trigmode = 's';
	      break;
	   default:
	      break;
           }
	}

      // framemode is recomputed from the frame rate and trigger codes just derived.
      framemode(vidstate);

      super.formatToCameraAndWidgets(camstate, vidstate);
   } // formatToCameraAndWidgets

   ////////////////////////////////////////////////////////////////////////
   private void
   bitdepthToFormat(
	RedlakeES11000State state,
	Kpxvidstate vidstate
   ) {
         // Adjust bit widths
         vidstate.vidformat.dat.pixbits[0][0][0] = state.bitDepth;
         // Both entries of the first pixel-bits row get the camera's depth. Depths other than 8,
         // 10 and 12 leave the memory layout below unchanged.
         vidstate.vidformat.dat.pixbits[0][0][1] = state.bitDepth;

         // The layout code goes into pixmems[0], and index 3 of xviddim and xdatdim gets the
         // matching value. aoiToWidgetsAndCameraAndFormat uses xdatdim[3] as the horizontal AOI
         // granularity.
         switch(state.bitDepth) {
	 case 8:
	    vidstate.vidformat.dat.pixmems[0] = 1;
            vidstate.vidformat.xviddim[3] = 4;
            vidstate.vidformat.xdatdim[3] = 4;
	    break;

         case 10:
         case 12:
	    // Unpacked 10- or 12-bit data is the default. The branches below replace it when packing
	    // is chosen.
	    vidstate.vidformat.dat.pixmems[0] = 2050;
            vidstate.vidformat.xviddim[3] = 2;
            vidstate.vidformat.xdatdim[3] = 2;

	    // On board model 14, a depth above 8 also forces single-tap readout in the camera state.
	    if(model == 14) state.tapReadout = 1;

            // Packed 10-bit data needs a CL2E1-series board or okObscureRD, and bitpack set to 1.
            if(	((fpgaCL2E1Series(model) || XXAP.okObscureRD()) && adjstate.bitpack == 1) &&
		(state.bitDepth == 10)) {
	       vidstate.vidformat.dat.pixmems[0] = 4101;
	       vidstate.vidformat.xviddim[3] = 4;
	       vidstate.vidformat.xdatdim[3] = 4;
	    } else
	    if(	((fpgaCL2E1Series(model) || XXAP.okObscureRD()) && adjstate.bitpack == 1) &&
		(state.bitDepth == 12)) {
	       vidstate.vidformat.dat.pixmems[0] = 4099;
	       vidstate.vidformat.xviddim[3] = 2;
	       vidstate.vidformat.xdatdim[3] = 2;
	    } else
	    if(!fpgaCL2E1Series(model) && !XXAP.okObscureRD()) {
	       // Boards without CL2E1 support and without okObscureRD keep the unpacked code.
	       vidstate.vidformat.dat.pixmems[0] = 2050;
               vidstate.vidformat.xviddim[3] = 2;
               vidstate.vidformat.xdatdim[3] = 2;
	    } else {
	       // This branch covers supported boards with packing off. It uses layout code 2, which
	       // lacks the 0x1000 packing mask.
	       vidstate.vidformat.dat.pixmems[0] = 2;
               vidstate.vidformat.xviddim[3] = 2;
               vidstate.vidformat.xdatdim[3] = 2;
	    }
	    break;

	 default:
	    break;

	 } // switch bitDepth
   } // bitdepthToFormat


   ////////////////////////////////////////////////////////////////////////
   // Update format and widgets from camera state.
   ////////////////////////////////////////////////////////////////////////
   @Override
   void
   cameraToFormatAndWidgets(

   CameraState camstate,		// Update to current state
   Kpxvidstate vidstate			// Current specific state
   ) {
      RedlakeES11000State state = (RedlakeES11000State)camstate;

      // Both fields are cleared first, so only the mux branch below can set pixels-per-clock to 4
      // or a Camera Link configuration.
      vidstate.vidformat.is.pixiesperclock = 0;
      vidstate.vidformat.camlinkconfig = 0;

    // Mux modes
    switch(submodel) {
    case 5638:
    case 5640:
    case 5642:
    case 5644:
    case 5652:
    case 5658:
    case 5660:
    case 5667:
	// A camera in mux mode forces pixel hint 33, the value setMuiDisable and
	// formatToCameraAndWidgets test.
	if(state.muxData == 1 && vidstate.vidformat.dat.pixhints[0] != 33) {
	    vidstate.vidformat.dat.pixhints[0] = 33;
	}

        // Leaving mux mode changes hint 33 to 36. Any other hint is left as it is.
        if(state.muxData == 0) {
	    if(vidstate.vidformat.dat.pixhints[0] == 33) {
	        vidstate.vidformat.dat.pixhints[0] = 36;
	    }

	        // On board model 14, non-mux data is limited to 8 bits through bit windowing, with
	        // bitPos computed as in formatToCameraAndWidgets.
	        if(model == 14) {
                state.bitDepth = 8;
                state.bitWindowing = 1;
                state.bitPos = Math.max(0, IntX.round(state.bitWindDope[1]) - 8);
      	    } else
          {
		// On other boards, non-mux data is taken 4 pixels per clock, and depths above 8 add Camera
		// Link configuration 0x4231.
		vidstate.vidformat.is.pixiesperclock = 4;
             if(state.bitDepth != 8) {
	    	vidstate.vidformat.camlinkconfig = 0x4231;
	     }
          }
        }
	break;
    default:
	break;
    } // switch model

      // Everything after this point depends on the camera state being current, so nothing further
      // is done while the serial channel is closed and the panel is not offline.
      if(!pan_camctrl.isChannelOpenOrOffline()) return;

      double cameraclock = state.clkFreq;
      double camexsync = state.headExposure[state.firstHead];
      if(	state.muxHead-1 >= 0 &&
	 	state.muxHead-1 < 4)
	 camexsync = state.headExposure[state.muxHead-1];

    // CL1-series D2X boards always use 1x1 binning, code 257.
    if(fpgaD2XCL1Series(model)) state.headBinning[state.firstHead] = 1 << 8 | 1;


      // The decode is the inverse of the packing in formatToCameraAndWidgets. For example, 514
      // gives binningV 2 and binningH 2, and a binning value of 0 in either nibble would divide by
      // zero below.
      int binningV = (state.headBinning[state.firstHead] & 0x000F) >> 0;
      int binningH = (state.headBinning[state.firstHead] & 0x0F00) >> 8;

      // The camera's AOI height divided by vertical binning gives the line count, for example
      // 1024/2 = 512.
      vidstate.vidformat.ydatdim[1] =
      vidstate.vidformat.yviddim[1] =
	 state.aoiHeight / binningV;
      vidstate.vidformat.xdatdim[1] =
      vidstate.vidformat.xviddim[1] =
	 state.headHSize[state.firstHead] / binningH;
      vidstate.vidformat.pixelwidth[1] =
      vidstate.vidformat.pixelheight[1] = 1;

      vidstate.vidformat.pixelwidth[0] =
      vidstate.vidformat.pixelheight[0] = 1;
      // Column 0 is first set to 1 and then overwritten with the binning factors, which
      // formatToCameraAndWidgets reads back.
      vidstate.vidformat.pixelheight[0] = binningV;
      vidstate.vidformat.pixelwidth[0] = binningH;

      // Double and quad camera modes widen the line to 2 or 4 head widths. Quad is tested last, so
      // it wins if both are set.
      if (adjstate.doublecamera == 1)	{
         vidstate.vidformat.xdatdim[1] =
         vidstate.vidformat.xviddim[1] =
	 	(2 * state.headHSize[state.firstHead] ) / binningH;
      }
      if (adjstate.quadcamera == 1) {
         vidstate.vidformat.xdatdim[1] =
         vidstate.vidformat.xviddim[1] =
	 	(4 * state.headHSize[state.firstHead]) / binningH;
      }

   	// Bit depth and packing go into the format before the rate math, so both translation
   	// directions share one layout rule.
   	bitdepthToFormat(state, vidstate);

	{
	   // One tap gives one pixel per clock. Two taps give two only when camlinkClass is 2. Other
	   // tap counts leave the value as it is.
	   switch(state.tapReadout) {
	   case 1:
              vidstate.vidformat.is.pixelsperclock = 1;
	      break;

	   case 2:
	    {
               vidstate.vidformat.is.pixelsperclock = 1;
	       if(state.camlinkClass == 2) vidstate.vidformat.is.pixelsperclock = 2;
           }
	      break;
	   default:
	      break;
   	   } // switch
	}

        // The listed submodels then override the tap-based value with a fixed 2 or 4 pixels per
        // clock.
        switch(submodel) {
        case 5647:
        case 5648:
        case 5649:
        case 5650:
        case 5657:
        case 5660:
        case 5664:
           vidstate.vidformat.is.pixelsperclock = 2;
	   break;
        case 5653:
        case 5654:
        case 5661:
           vidstate.vidformat.is.pixelsperclock = 4;
	   break;
	default:
	   break;
        }

	// Triggering signal polarity
	vidstate.xcdxxformat.PRINC |= 0x0004;
        if(state.triggerPolarity == '+')
           vidstate.xcdxxformat.PRINC &= ~0x0004;

        // In trigger mode 'tp', integration follows the camera's exposure before ratecalc turns it
        // into ticks below.
        if(state.triggerMode == IntX.CC('t', 'p'))
	   adjstate.integration = camexsync;

        // Trigger mode 'td' takes two frames per trigger, in single shot and without periodic
        // pulses. Every other mode takes one.
        vidstate.vidformat.is.framespertrigger = 1;
        if(state.triggerMode == IntX.CC('t', 'd')) {
           vidstate.vidformat.is.framespertrigger = 2;
           adjstate.trigmode = 's';
           vidstate.xcdxxformat.PRINC &= ~0x0002;
        }

	// Only controlled modes with trigger source 'c' get computed exsync and prin. The else branch
	// sets both to one tick and clears trigger and periodic bits, so the grabber does not drive
	// exposure.
	if(	(state.triggerMode != IntX.CC('f', 'r')) &&
		(state.triggerMode != IntX.CC('i', 'p')) &&
		(state.triggerSource == 'c')) {
	   ratecalc(state, vidstate);
	} else {
	   adjstate.trigmode = 's';
	   adjstate.triginput = 'n';
	   vidstate.xcdxxformat.PRINC &= ~0x0001;
	   vidstate.xcdxxformat.PRINC &= ~0x0002;
	   vidstate.xcdxxformat.exsync = 1;
	   vidstate.xcdxxformat.prin = 1;
	}

	// Bit 0x40 of PRINC is always cleared here.
	vidstate.xcdxxformat.PRINC &= ~0x0040;

	// This call sets the field periodicity for the new bits. The block further down runs framemode
	// again after the rate is capped.
	framemode(vidstate);

    {
       // The argument starts at 0, submodel 5667 sets 1, and camera configurations 1 and 2
       // override it for the listed submodels.
       vidstate.vidimage.bp.arg[1] = 0;

       		if(submodel == 5667) {
		    vidstate.vidimage.bp.arg[1] = 1;
		}

               // Configuration values other than 1 and 2 keep the value set above.
               if(state.camCrntConfiguration == 1) {
                   switch(submodel) {
                   case 5638:
                   case 5658:
                   case 5660:
                       vidstate.vidimage.bp.arg[1] = 3;
		       break;
                   case 5640:
                   case 5642:
                   case 5644:
                   case 5652:
                       vidstate.vidimage.bp.arg[1] = 1;
		       break;
		   default:
		       break;
	           } // switch
   	       }
               if(state.camCrntConfiguration == 2) {
                   switch(submodel) {
                   case 5638:
                   case 5658:
                   case 5660:
                       vidstate.vidimage.bp.arg[1] = 2;
		       break;
                   case 5640:
                   case 5642:
                   case 5644:
                   case 5652:
                       vidstate.vidimage.bp.arg[1] = 0;
		       break;
		   default:
		       break;
	           } // switch
   	       }
    }

    // Write back to format the possibly more realistic value
    {
       // The frame rate is capped at what the current binning, clock and taps allow. For example,
       // a minframetime of 0.0736 s caps 30 fps at about 13.6 fps.
       adjstate.minframetime = minframetime(vidstate);
       double reportFPS = 1. / adjstate.minframetime;
       adjstate.framerate = Math.min(adjstate.framerate, reportFPS);

      // ratecalc and framemode run again so that exsync, prin and the reported rate use the capped
      // value. In the non-controlled case this also replaces the one-tick values set earlier.
      ratecalc(state, vidstate);

      framemode(vidstate);
    }

      super.cameraToFormatAndWidgets(camstate, vidstate);
   } // cameraToFormatAndWidgets


   ////////////////////////////////////////////////////////////////////////
   // Update Camera state and format from user requested state
   // held in widgets.
   ////////////////////////////////////////////////////////////////////////
   @Override
   void
   widgetsToCameraAndFormat(

   CameraState camstate,		// Update to current state
   Kpxvidstate vidstate,		// Current specific state
   Object src	// Source that changed or null
   ) {
      RedlakeES11000State state = (RedlakeES11000State)camstate;

      // PRINC and EXSYNC are rebuilt from scratch on every widget change, so no bit from an
      // earlier setting survives.
      vidstate.xcdxxformat.PRINC = 0;
      vidstate.xcdxxformat.EXSYNC = 0;
      vidstate.xcdxxformat.PRINC |= 0x0004;
      if(state.triggerPolarity == '+')
	 vidstate.xcdxxformat.PRINC &= ~0x0004;

      // Bit 0x8 is always set by this method.
      vidstate.xcdxxformat.PRINC |= 0x0008;

      // Keep consistant
      if(src == lst_triginput && pxlib != null && adjstate.triginput != 'n')
	 adjstate.trigmode = 's';
      // These two rules keep trigger input and continuous mode exclusive, but only for the widget
      // the user just changed. A stored pair that already conflicts is left as it is.
      if(src == dox_trigmode && pxlib != null && adjstate.trigmode == 'c')
	 adjstate.triginput = 'n';

      // Process UI controls into vidstate
      if(adjstate.trigmode == 'c')
         vidstate.xcdxxformat.PRINC |= 0x0002;	// Continuous

      // Limit integration
      if(src == ni_integrationtime)
      adjstate.framerate = 1. / adjstate.minframetime;

      // Each input code sets a fixed bit pattern, for example rising edge gives 0x3 and falling
      // edge 0x13. formatToCameraAndWidgets decodes these same patterns back into codes.
      switch(adjstate.triginput) {
      case '+':	// rising edge
         vidstate.xcdxxformat.PRINC |= 0x0002;
         vidstate.xcdxxformat.PRINC |= 0x0001;
         vidstate.xcdxxformat.PRINC &= ~0x0010;
         break;
      case '-':	// falling edge
         vidstate.xcdxxformat.PRINC |= 0x0002;
         vidstate.xcdxxformat.PRINC |= 0x0001;
         vidstate.xcdxxformat.PRINC |= 0x0010;
         break;
      case 'b':	// snap button
         vidstate.xcdxxformat.PRINC &= ~0x0001;
         vidstate.xcdxxformat.PRINC &= ~0x0002;
         break;
      case 'n':	// none
         vidstate.xcdxxformat.PRINC &= ~0x0001;
         break;
      default:
         break;
      }

      // Bit depth must reach the format before ratecalc and framemode, matching the order used in
      // cameraToFormatAndWidgets.
      bitdepthToFormat(state, vidstate);

   	// ratecalc clears and recomputes bits 7 to 9 of PRINC, so the shift does not depend on what
   	// was there before.
   	ratecalc(state, vidstate);

	framemode(vidstate);

      super.widgetsToCameraAndFormat(camstate, vidstate, src);
   } // widgetsToCameraAndFormat


   ////////////////////////////////////////////////////////////////////////
   // Update EXSYNC & PRIN from parameters in vidstate.
   ////////////////////////////////////////////////////////////////////////
   private void
   ratecalc(

   CameraState camstate,		// Update to current state
   Kpxvidstate vidstate			// Current format
   ) {
      RedlakeES11000State state = (RedlakeES11000State)camstate;

      // Both counts are zeroed first. They are overwritten at the end of the method.
      vidstate.xcdxxformat.prin = 0;
      vidstate.xcdxxformat.exsync = 0;

      double cameraclock = state.clkFreq;
      double camexsync = state.headExposure[state.firstHead];
      if(	state.muxHead-1 >= 0 &&
	    	state.muxHead-1 < 4)
         camexsync = state.headExposure[state.muxHead-1];

      // Period of one exsync/prin tick, in seconds
      double ticks = cameraclock * 1000000. * state.tapReadout;
      // With a zero clock or zero taps, this fixed tick period is used instead of dividing by
      // zero.
      double clkPeriod2xTrigExt = 5.12e-05;
      if(ticks != 0.)
         clkPeriod2xTrigExt = 1024. / ticks;

      // Converts milliseconds to seconds. The name keeps its uS suffix although the value is in
      // seconds.
      double EXSYNCuS = adjstate.integration / 1000.;
        // The gap between exposures is the frame period minus the exposure, floored at 0. For
        // example, 30 fps with 10 ms gives 0.0233 s.
        double periodicEXSYNCUS = Math.max(0., (1. / adjstate.framerate) -
           EXSYNCuS);	// seconds
        // Except in trigger mode 'to', the gap is at least the minimum frame time. With a
        // minframetime of 0.0736 s the gap in the example becomes 0.0736 s.
        if(state.triggerMode != IntX.CC('t', 'o'))
	   periodicEXSYNCUS = Math.max(adjstate.minframetime, periodicEXSYNCUS);

	double exsyncTicks = EXSYNCuS / clkPeriod2xTrigExt;
	double prinTicks = periodicEXSYNCUS / clkPeriod2xTrigExt;

	int shiftexsync = 0;

        // Both counts must fit 16 bits, so they are halved together until they do, up to 7 times.
        // For example, 5000 ms at 25.6 us per tick is 195312 ticks, which takes shift 2 to reach
        // 48828.
        while((shiftexsync < 7) &&
	      (	((int)exsyncTicks > (1 << 16)-1) ||
		((int)prinTicks > (1 << 16)-1)
         )) {
	    exsyncTicks /= 2;
	    prinTicks /= 2;
            shiftexsync++;
        }

	// After 7 halvings a count can still exceed 65535, so it is clamped. The time is then shorter
	// than asked.
	prinTicks = Math.min(prinTicks, (1 << 16)-1);
	exsyncTicks = Math.min(exsyncTicks, (1 << 16)-1);

        // With a trigger input, prin is one tick, since each trigger rather than a period starts
        // the exposure.
        if(adjstate.triginput != 'n') {
	   prinTicks = 1;
        }

	// Both counts are at least one tick, so a zero integration still writes a valid exsync.
	exsyncTicks = Math.max(1, exsyncTicks);
	prinTicks = Math.max(1, prinTicks);

        // Bits 7-9 are cleared before the shift is ORed in, so an old shift left in the format,
        // as cameraToFormatAndWidgets passes it, does not merge with the new one.
        vidstate.xcdxxformat.PRINC &= ~0x380;
        // The shift goes into bits 7 to 9 of PRINC. formatToCameraAndWidgets and minfps read it
        // from there to scale the counts by 2^shift.
        vidstate.xcdxxformat.PRINC |= (shiftexsync << 7);
        vidstate.xcdxxformat.exsync = (short) (IntX.round(exsyncTicks));
        vidstate.xcdxxformat.prin =  (short) (IntX.round(prinTicks));
   } // ratecalc


   ///////////////////////////////////////////////////////////////////////
   // Return minimum frame rate according to
   // parameters already in this interface.
   // Note:
   //	Does not use any GUI parameters.
   ///////////////////////////////////////////////////////////////////////
   private double
   minfps(

   Kpxvidstate vidstate
   ) {
      RedlakeES11000State state = (RedlakeES11000State)camstate;

      // Uses the panel's own camstate, not a passed-in state, and the same tick period as
      // ratecalc.
      double cameraclock = state.clkFreq;
      double camexsync = state.headExposure[state.firstHead];
      if(	state.muxHead-1 >= 0 &&
	    	state.muxHead-1 < 4)
         camexsync = state.headExposure[state.muxHead-1];

      // Period of one exsync/prin tick, in seconds
      double ticks = cameraclock * 1000000. * state.tapReadout;
      // The slowest rate is the current exsync time plus the longest gap: 65535 ticks at the
      // largest shift of 2^7. At 25.6 us per tick that gap is about 214.7 s, so the minimum is
      // under 0.005 fps.
      double clkPeriod2xTrigExt = 5.12e-05;
      if(ticks != 0.)
         clkPeriod2xTrigExt = 1024. / ticks;

      // Current exsync plus the largest possible prin
      return(1. / ((vidstate.xcdxxformat.exsync & 0xFFFF) * clkPeriod2xTrigExt
	 * Math.pow(2., (vidstate.xcdxxformat.PRINC & 0x0380) >> 7)
	 + (Math.pow(2., 16.) - 1.) * clkPeriod2xTrigExt * Math.pow(2., 7.)));
   } // minfps


   ///////////////////////////////////////////////////////////////////////
   // framemode() -- set frame rate and field periodicity in vidstate
   ////////////////////////////////////////////////////////////////////////
   private void
   framemode(

   Kpxvidstate vidstate
   ) {
      RedlakeES11000State state = (RedlakeES11000State)camstate;
      // The reported rate is normally the widget's rate. In free-running mode it is the camera's
      // fastest rate, 1/minframetime.
      double framerateGUI = adjstate.framerate;

	if (state.triggerMode == IntX.CC('f', 'r')) {
	   framerateGUI = 1. / adjstate.minframetime;
	}

	// The double rate is stored through IntX.doubleToRatio, with 1<<30 as its second argument.
	vidstate.vidformat.is.framerate = IntX.
	   doubleToRatio(framerateGUI, (1<<30), 0);

	// Only controlled, source 'c' modes get the trigger-specific periodicity. Otherwise it is 1.
	if(	(state.triggerMode != IntX.CC('f', 'r')) &&
		(state.triggerMode != IntX.CC('i', 'p')) && 
		(state.triggerSource == 'c')) {
	   // An enabled trigger input with continuous mode gives periodicity 8.
	   if((vidstate.xcdxxformat.PRINC & 0x0001) == 0x0001
	   && adjstate.trigmode == 'c'
	   && ((state.triggerMode != IntX.CC('f', 'r')) &&
		  (state.triggerMode != IntX.CC('i', 'p')))) {
	      vidstate.vidformat.is.fieldperiodicity = 8;
	   } else
	   if((vidstate.xcdxxformat.PRINC & 0x0001) == 0x0001
	   && adjstate.trigmode == 's'
	   && ((state.triggerMode != IntX.CC('f', 'r')) &&
		  (state.triggerMode != IntX.CC('i', 'p')))) {
	      vidstate.vidformat.is.fieldperiodicity = 2;
	   } else
	   if((vidstate.xcdxxformat.PRINC & 0x0003) == 0x0002
	   && ((state.triggerMode != IntX.CC('f', 'r')) &&
		  (state.triggerMode != IntX.CC('i', 'p')))) {
	      // Periodic pulses with no trigger input give 1, the free-repeat case.
	      vidstate.vidformat.is.fieldperiodicity = 1;
	   } else
	   if((vidstate.xcdxxformat.PRINC & 0x0003) == 0x0000
	   && ((state.triggerMode != IntX.CC('f', 'r')) &&
		  (state.triggerMode != IntX.CC('i', 'p')))) {
	      // Neither trigger nor pulses means snap-button capture, which gives 4. Bit patterns
	      // matching none of the four tests leave the previous value.
	      vidstate.vidformat.is.fieldperiodicity = 4;
	   }
	} else {
	   vidstate.vidformat.is.fieldperiodicity = 1;
	}

   } // framemode


   ///////////////////////////////////////////////////////////////////////
   // aoiToWidgetsAndCameraAndFormat
   //	-- choose new AOI based on given selection
   // Parms:
   //	camstate:	Camera state to receive new AOI.
   //	vidstate:	Kpxvidstate to receive new AOI.
   //	viewwin:	New AOI to use, or null for full AOI.
   ///////////////////////////////////////////////////////////////////////
   @Override
   protected void
   aoiToWidgetsAndCameraAndFormat(

   CameraState camstate,		// Update to current state or null
   Kpxvidstate vidstate,		// Current specific state or null
   Jpxywindow limtwin,
   Jpxywindow datawin,
   Jpxywindow viewwin		// AOI to use else if null, pick new
   ) {
      // Custom AOI handling applies only when the camera supports partial scan, which means
      // bitWindDope's sibling partialScanDope[1] is nonzero.
      RedlakeES11000State state = (RedlakeES11000State)camstate;
	// No partial scan: use generic AOI handling
        if (state.partialScanDope[1] == 0.)
        {
           super.aoiToWidgetsAndCameraAndFormat(
              camstate, vidstate, limtwin, datawin, viewwin);
           return;
        }

      // A null window selects the full height, with flag value 3 in all four setmax fields.
      if(viewwin == null) {
         state.aoiTop = 0;
         state.aoiHeight = state.headVSize[state.firstHead];
         vidstate.vidres.x.setmaxdatsamples = 3;
         vidstate.vidres.x.setmaxvidsamples = 3;
         vidstate.vidres.y.setmaxdatsamples = 3;
         vidstate.vidres.y.setmaxvidsamples = 3;
      } else {
	 // Offsets and sizes are rounded down to multiples of the format's granularity, with 1 as the
	 // floor when it is 0.
	 int xmul = Math.max(1, vidstate.vidformat.xdatdim[3]);
	 int ymul = Math.max(1, vidstate.vidformat.ydatdim[3]);

         state.aoiHeight          = Math.max(ymul, ymul * (viewwin.ydim() / ymul));
         state.aoiTop    = ymul * (viewwin.nwy / ymul);

         // Horizontal AOI is set in the format's video resolution, while the vertical AOI goes to
         // the camera through aoiHeight and aoiTop.
         vidstate.vidres.x.vidsamples = Math.max(xmul, xmul * (viewwin.xdim() / xmul));
         vidstate.vidres.x.vidoffset  = xmul * (viewwin.nwx / xmul);
         vidstate.vidres.x.setmaxdatsamples = 0;
         vidstate.vidres.x.setmaxvidsamples = 0;
      }

      // Update any dependencies after mesh selection
      pan_camctrl.setStateConstraints(null, state);
      // The camera's constraints are applied first, then the format is rebuilt from the new camera
      // AOI.
      cameraToFormatAndWidgets(state, vidstate);

   } // aoiToWidgetsAndCameraAndFormat


   ///////////////////////////////////////////////////////////////////////
   // Determine whether the sub AOI and full AOI capture
   // choices are enabled.
   ///////////////////////////////////////////////////////////////////////
   @Override
   protected boolean
   isCaptureSubEnabled(

      CameraState camstate,	// Current camera settings
      Kpxvidstate vidstate	// Current render settings
   ) {
      RedlakeES11000State state = (RedlakeES11000State)camstate;
      
      // Without partial scan, the superclass decides.
      if (state.partialScanDope[1] == 0.)
      return(super.isCaptureSubEnabled(camstate, vidstate));

      // With partial scan, the sub-AOI choice is enabled only while the full area is selected: bit
      // 0 set in both x flags and the AOI height equal to the head's full height.
      if (( vidstate.vidres.x.setmaxdatsamples
      & 1) != 0
      && ( vidstate.vidres.x.setmaxvidsamples
      & 1) != 0
      && state.aoiHeight==state.headVSize[state.firstHead])
	 return(true);

      return(false);
   } // isCaptureSubEnabled

   @Override
   protected boolean
   isCaptureAllEnabled(

      CameraState camstate,	// Current camera settings
      Kpxvidstate vidstate	// Current render settings
   ) {
      RedlakeES11000State state = (RedlakeES11000State)camstate;
      
      // With partial scan, the full-AOI choice is enabled whenever the height is partial.
      if (state.partialScanDope[1] == 0.)
      return(super.isCaptureAllEnabled(camstate, vidstate));

      if (state.aoiHeight!=state.headVSize[state.firstHead])
	 return(true);

      // Otherwise it is disabled when both x flags have low bits equal to 2 while the video width
      // differs from the format width.
      if (( vidstate.vidres.x.setmaxdatsamples
      & 3) == 2
      && ( vidstate.vidres.x.setmaxvidsamples
      & 3) == 2
      && ( vidstate.vidres.x.vidsamples != vidstate.vidformat.xviddim[1]))
	 return(false);

      // It is also disabled when bit 0 is set in both x flags, the state a full-AOI selection
      // leaves. Every other case enables it.
      if (	(vidstate.vidres.x.setmaxdatsamples
      & 1) != 0
      && (vidstate.vidres.x.setmaxvidsamples
      & 1) != 0)
	 return(false);

      return(true);
   } // isCaptureAllEnabled

   
   ///////////////////////////////////////////////////////////////////////
   // Return minimum frame time for current camera submodel,
   // binning, clock speed and taps.
   ///////////////////////////////////////////////////////////////////////
   private double
   minframetime(

   Kpxvidstate vidstate
   ) {
      RedlakeES11000State state = (RedlakeES11000State)camstate;
      // The starting value is kept for binning codes that are not listed in the table.
      double actualMinTime = 0.07363770250368189;

      // The table is chosen by submodel group, then binning code (257, 514 or 1028 for 1x1, 2x2
      // and 4x4), then clkSpeed (1 or any other value), then taps. Two taps always give a smaller
      // time than one.
      switch(submodel) {
      case 5637:
      case 5638:
      case 5650:
      case 5656:
      case 5657:
      case 5658:
      case 5660:
      case 5661:
      case 5665:
	 // Binning here uses the packed code written by formatToCameraAndWidgets.
	 switch(state.headBinning[state.firstHead]) {
	 case 257:
	    if(state.clkSpeed == 1) {
	       actualMinTime = 0.4;
	       if(state.tapReadout == 2) actualMinTime = 0.2159827213822894;
	    } else {
	       actualMinTime = 0.31545741324921134;
	       if(state.tapReadout == 2) actualMinTime = 0.1706484641638225;
	    }
	    break;
	 case 514:
	    if(state.clkSpeed == 1) {
	       actualMinTime = 0.21413276231263384;
	       if(state.tapReadout == 2) actualMinTime = 0.12239902080783353;
	    } else {
	       actualMinTime = 0.16891891891891891;
	       if(state.tapReadout == 2) actualMinTime = 0.0966183574879227;
	    }
	    break;
	 case 1028:
	    if(state.clkSpeed == 1) {
	       actualMinTime = 0.12150668286755771;
	       if(state.tapReadout == 2) actualMinTime = 0.07558578987150416;
	    } else {
	       actualMinTime = 0.09587727708533078;
	       if(state.tapReadout == 2) actualMinTime = 0.059665871121718374;
	    }
	    break;
	 default:
	    break;
	 }
	 break;
      case 5639:
      case 5640:
      case 5649:
      case 5654:
	 switch(state.headBinning[state.firstHead]) {
	 case 257:
	    if(state.clkSpeed == 1) {
	       actualMinTime = 0.15625;
	       if(state.tapReadout == 2) actualMinTime = 0.08431703204047218;
	    } else {
	       actualMinTime = 0.1234567901234568;
	       if(state.tapReadout == 2) actualMinTime = 0.06657789613848203;
	    }
	    break;
	 case 514:
	    if(state.clkSpeed == 1) {
	       actualMinTime = 0.08223684210526316;
	       if(state.tapReadout == 2) actualMinTime = 0.046189376443418015;
	    } else {
	       actualMinTime = 0.06493506493506493;
	       if(state.tapReadout == 2) actualMinTime = 0.03646973012399708;
	    }
	    break;
	 case 1028:
	    if(state.clkSpeed == 1) {
	       actualMinTime = 0.045207956600361664;
	       if(state.tapReadout == 2) actualMinTime = 0.027159152634437807;
	    } else {
	       actualMinTime = 0.03567606136282554;
	       if(state.tapReadout == 2) actualMinTime = 0.02144082332761578;
	    }
	    break;
	 default:
	    break;
	 }
	 break;
      case 5641:
      case 5642:
      case 5648:
	 switch(state.headBinning[state.firstHead]) {
	 case 257:
	    if(state.clkSpeed == 1) {
	       actualMinTime = 0.07782101167315175;
	       if(state.tapReadout == 2) actualMinTime = 0.04217629692113032;
	    } else {
	       actualMinTime = 0.06142506142506142;
	       if(state.tapReadout == 2) actualMinTime = 0.033288948069241014;
	    }
	    break;
	 case 514:
	    if(state.clkSpeed == 1) {
	       actualMinTime = 0.041254125412541254;
	       if(state.tapReadout == 2) actualMinTime = 0.023419203747072598;
	    } else {
	       actualMinTime = 0.03257328990228013;
	       if(state.tapReadout == 2) actualMinTime = 0.01849112426035503;
	    }
	    break;
	 case 1028:
	    if(state.clkSpeed == 1) {
	       actualMinTime = 0.02297266253158741;
	       if(state.tapReadout == 2) actualMinTime = 0.01405086412814388;
	    } else {
	       actualMinTime = 0.018135654697134566;
	       if(state.tapReadout == 2) actualMinTime = 0.011091393078970719;
	    }
	    break;
	 default:
	    break;
	 }
	 break;
      case 5643:
      case 5644:
      case 5647:
      case 5651:
      case 5652:
      case 5653:
	 switch(state.headBinning[state.firstHead]) {
	 case 257:
	    if(state.clkSpeed == 1) {
	       actualMinTime = 0.07363770250368189;
	       if(state.tapReadout == 2) actualMinTime = 0.04118616144975288;
	    } else {
	       actualMinTime = 0.05813953488372093;
	       if(state.tapReadout == 2) actualMinTime = 0.032520325203252036;
	    }
	    break;
	 case 514:
	    if(state.clkSpeed == 1) {
	       actualMinTime = 0.040176777822418644;
	       if(state.tapReadout == 2) actualMinTime = 0.023923444976076555;
	    } else {
	       actualMinTime = 0.03171582619727244;
	       if(state.tapReadout == 2) actualMinTime = 0.01889287738522577;
	    }
	    break;
	 case 1028:
	    if(state.clkSpeed == 1) {
	       actualMinTime = 0.023430178069353328;
	       if(state.tapReadout == 2) actualMinTime = 0.015295197308045275;
	    } else {
	       actualMinTime = 0.018494544109487702;
	       if(state.tapReadout == 2) actualMinTime = 0.01207437816952427;
	    }
	    break;
	 default:
	    break;
	 }
	 break;
      case 5645:
	 actualMinTime = 0.1607632398753894;
	 break;
      case 5646:
	 actualMinTime = 0.3286245954692557;
	 break;
      case 5655:
      case 5659:
      case 5663:
      case 5664:
      case 5667:
	 actualMinTime = 0.405;
	 if(state.tapReadout == 2) actualMinTime = 0.221;
	 break;
      // An unlisted submodel disposes the window and throws IllegalArgumentException. The
      // constructor catches that type only around its keeper setup, so the exception reaches the
      // caller of the method that called this.
      default:
	 dispose();
	 throw new IllegalArgumentException();
      }

      return(actualMinTime);
   } // minframetime()


   ////////////////////////////////////////////////////////////////////////
   // muiAction -- handle window and button events
   ////////////////////////////////////////////////////////////////////////
   @Override
   public void
   muiAction(

   Object	src,		// Source of action
   Object	lcl,		// Select id of action
   Object	value		// New value, if any
   ) {
      // Widget values are copied into adjstate before the superclass handles the event, so its
      // translation code sees the new value.
      if (src instanceof MuiInput)
      {
	 getMuiInput(src);
      }

      // The value argument is not passed on. muiAction1 receives only source and action.
      super.muiAction1(src, lcl);
   } // muiAction


   ///////////////////////////////////////////////////////////////////////
   // exportCameraToFormat
   //	-- sync vidstate.camcntl with camera communications available in panel
   // Notes:
   //	Catch and post errors.
   ///////////////////////////////////////////////////////////////////////
   @Override
   protected void
   exportCameraToFormat(

   CameraState state,		// Camera's settings, if available.
   Kpxvidstate vidstate		// Format to export camera communications to.
   ) {
   // Nothing is exported until the control panel exists.
   if(pan_camctrl == null) return;
   try {
      // The four counts give the length of the reset, transmit-end, receive-end and init sections
      // already in cntldata8. Those bytes are kept and the upload stream is appended after them.
      int offsetcntreset = vidstate.camcntl.cntlcntreset;
      int offsetcntxmteot = vidstate.camcntl.cntlcntxmteot;
      int offsetcntrcveot = vidstate.camcntl.cntlcntrcveot;
      int offsetcntinit = vidstate.camcntl.cntlcntinit;

      // Append:
      int cntlcnt = offsetcntreset + offsetcntxmteot + offsetcntrcveot + offsetcntinit;
      // If this throws, the handler below posts the error and the format is left as it was.
      byte data8[] = pan_camctrl.getUploadDataStream();

      // For example, counts 4, 2, 2 and 8 keep 16 bytes, and a 40-byte stream makes a 56-byte
      // array.
      byte data8expanded[] = new byte[cntlcnt + data8.length];
      System.arraycopy(vidstate.camcntl.cntldata8, 0, data8expanded, 0, cntlcnt);
      System.arraycopy(data8, 0, data8expanded, cntlcnt, data8.length);

      // Save:
      vidstate.camcntl.cntldata8 = data8expanded;
      // cntlcntadj records the appended length. downloadFormatToCamera uses it to cut the same
      // bytes back out.
      vidstate.camcntl.cntlcntadj = data8.length;

      // Timeout and retries are only raised, never lowered. Retries get one extra attempt beyond
      // the panel's own count.
      vidstate.camcntl.cntlrcvtout = Math.max(vidstate.camcntl.cntlrcvtout,
           pan_camctrl.getUploadDataTimeout());
      vidstate.camcntl.cntlretries = Math.max(vidstate.camcntl.cntlretries,
	   pan_camctrl.getUploadDataRetries() + 1);

      SerialControlParms pprs232 = pan_camctrl.getRS232Parms();
      if(pprs232 != null) {
         // The baud rate is stored multiplied by 10.
         vidstate.camcntl.cntlparms[0] = pprs232.baud * 10;
      }

    } catch (SerialControlException e) {
         ErrLog.post(this, e);
    }
   } // exportCameraToFormat



   ///////////////////////////////////////////////////////////////////////
   // downloadFormatToCamera -- Write vidstate.camcntl to camera comms
   ///////////////////////////////////////////////////////////////////////
   @Override
   void
   downloadFormatToCamera(

   CameraState state,			// Camera's settings
   Kpxcamcntl camcntl			// Format to import from
   ) {
     // Only control mode 4 formats carrying a nonzero appended section are read.
     if(camcntl.cntlmode == 4 && (camcntl.cntlcntadj != 0)) {
	try {
	   int offsetcntreset = camcntl.cntlcntreset;
           int offsetcntxmteot = camcntl.cntlcntxmteot;
	   int offsetcntrcveot = camcntl.cntlcntrcveot;
	   int offsetcntinit = camcntl.cntlcntinit;

           byte data8[] = new byte[camcntl.cntlcntadj];
           // The section starts after the four leading sections, the same offset
           // exportCameraToFormat appended at, and spans cntlcntadj bytes.
           System.arraycopy(camcntl.cntldata8, offsetcntreset + offsetcntxmteot + offsetcntrcveot + offsetcntinit, data8, 0, data8.length);

	   // A serial failure is posted, and the camera panel keeps its previous stream.
	   pan_camctrl.setUploadDataStream(data8);
        } catch (SerialControlException e) {
	   ErrLog.post(this, e);
        }
     }
   } // downloadFormatToCamera


    /**
     * Color-correction panel for the mux-capable submodels. It adds the 0x1000 option, offers two
     * modes (Uncorrected and Corrected), and builds the kernel white-balance parms for each
     * enumerated mode.
     */
    class WhiteBalance2Panel extends PIXCIDXXWhiteBalance3Panel {
    ///////////////////////////////////////////////////////////////////////
    // WhiteBalance2Panel -- White Balance GUI
    ///////////////////////////////////////////////////////////////////////
    public
    WhiteBalance2Panel(

    CameraControlPanel camctrl,	// Camera control panel
    Kpxlib	pxlib,			// Library instance
    VideoImageObj	imageobj,	// Image or null
    ImageVorkerVideo	vorker,		// vorker or null
    PIXCIDXXWhiteBalanceParms	priorselec,	// Prior parms
    int		appoptions		// Option policies.
    ) {	super(camctrl, pxlib, imageobj, vorker, priorselec,
    	appoptions | 0x1000);
    } // Constructor


   ////////////////////////////////////////////////////////////////////////
   // Intro note shown with the color controls
   ////////////////////////////////////////////////////////////////////////
   @Override
   protected
   Panel
   buildIntroNotePanel(

   ) {
   // One label is added per wrapped line, stacked from the top.
   MuiPanel pan_note = new MuiPanel(new GridBagLayout());
    MoiFrases phrase = new MoiFrases(this.getClass());	// Ptr to words & tips
    // The note is wrapped at seven quarters of the integer field width, measured in the hint font.
    Frase note[] = Frase.roff(MuiStyle.hintFont(),
	MuiStyle.getFieldSize(MuiStyle.intWidth * 7 / 4,
	MuiStyle.hintFont()).width,
       Frase.format(phrase.fhint(
"Note: The underlying color controls are in addition to, " +
"and separate from, the camera's color controls.  Generally: " +
"first set white balance via the camera's 'White' tab; " +
"use these controls for fine tuning and additional enhancements."))
    );

    for(int y = 0; y < note.length; y++)
    AwtX.gridBagAdd(pan_note, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.WEST,
	new MuiLabel(note[y], MuiStyle.hintFont()));

    return(pan_note);
    } // buildIntroNotePanel


   ////////////////////////////////////////////////////////////////////////
   // Localize tuning help string
   ////////////////////////////////////////////////////////////////////////
   @Override
   protected
   void
   colorBalanceHelp(

   MuiFrame	owner,		// parent frame
   Frase	frase,
   String	topic
   ) {
	MoiFrases phrase = new MoiFrases(this.getClass());	// Ptr to words & tips
	// The help text is wrapped at half the screen work width, in the large label font.
	Frase info[] = Frase.roff(MuiStyle.largeLabelFont(), MuiAWT.getScreenWorkWidth() / 2,
      phrase.ftext(
   "For most common illumination conditions:\n" +
   "a) Choose one of the predefined color qualities, trading quality for speed,\n" +
   "b) Cover lens and do 'Adjust Black Balance',\n" +
   "c) Point camera at white target, " +
        "but preferably a target not using fluorescent brighteners, " +
        "and do 'Adjust White Balance'.\n" +
   "d) Optionally, point the camera at a Macbeth chart and do " +
        "'Advanced Color Space Calibration'."
	));

	new MuiMesgDialog(owner, frase, topic, info, MuiStyle.largeLabelFont());
   } // colorBalanceHelp


   @Override
   protected
   int		_nctmodes(

   ) {	return(2); }

   @Override
   protected
   String	nameOfStdFilter(
   ) {	return(null); }

   /**
    * These names pair with the two modes counted by _nctmodes. nameOfStdFilter returns null, so no
    * standard filter name is offered.
    */
   @Override
   protected
   String[]	_ctmodes(

   ) {	String n[] = { "Uncorrected", "Corrected" };
	return(n); 
   }

   /**
    * Builds the parms for one enumerated mode and returns false when the index is past the end,
    * which ends the enumeration.
    */
   @Override
   protected
   boolean	enumModeParms(

   int		index,				// Sequence index of mode
   PIXCIDXXWhiteBalanceParms.WBC	wbc				// Setup parms (modified)
   ) {
	// indexToTriplet packs three bytes. For example, 0x010102 decodes to ct 1, cq 1 and cbp 2.
	if(indexToTriplet(index) == -1) return(false);
	int ct = (indexToTriplet(index) >> 16) & 0x000000FF;
	int cq = (indexToTriplet(index) >> 8) & 0x000000FF;
	int cbp = (indexToTriplet(index) >> 0) & 0x000000FF;

	// Create kernel whitebalance parameters which approximate the tiles:
	wbc.vidimage = new Kpxvidimage();

	// Unless option 0x200 is set, the Bayer pattern index chooses kernel argument 0. Indexes above
	// 4 leave the value from the new Kpxvidimage.
	if((options & 0x200) == 0)
	switch(cbp) {
	case 0:
	   wbc.vidimage.bp.arg[0] = 27;
	   break;
	case 1:
	   wbc.vidimage.bp.arg[0] = 51;
	   break;
	case 2:
	   wbc.vidimage.bp.arg[0] = 15;
	   break;
	case 3:
	   wbc.vidimage.bp.arg[0] = 18;
	   break;
	case 4:
	   wbc.vidimage.bp.arg[0] = 0;
	   break;
	default:
	   break;
	} // switch bayer pattern index

	wbc.vidimage.cs.mode = 0;

	// The color mode index combines ct and cq. Case 3 sets color-space mode 1 and then falls
	// through to case 2's settings.
	switch(ct * _ncqmodes() + cq) {
	// For example, if _ncqmodes() returned 2, ct 1 with cq 1 would give 3.
	case 3:
	   wbc.vidimage.cs.mode = 1;
	   // no break

	case 2:
	   wbc.vidimage.cs.order = 1;
	   wbc.vidimage.wb.mode = 3;

	   wbc.vidimage.wb.brightreference[0][0] = 1000;
	   wbc.vidimage.wb.brightreference[0][1] = 1000;
	   wbc.vidimage.wb.brightreference[0][2] = 1000;

	   wbc.vidimage.wb.brighttarget[0][0] = 1000;
	   wbc.vidimage.wb.brighttarget[0][1] = 1000;
	   wbc.vidimage.wb.brighttarget[0][2] = 1000;

	   wbc.vidimage.wb.darkreference[0][0] = 0;
	   wbc.vidimage.wb.gamma[0][0] = 1000;

	   wbc.ccintorgb[1][1] = 1.;
	   wbc.ccintorgb[1][2] = 0.;
	   wbc.ccintorgb[1][3] = 0.;
	   wbc.ccintorgb[1][4] = 0.;

	   wbc.ccintorgb[2][1] = 0.;
	   wbc.ccintorgb[2][2] = 1.;
	   wbc.ccintorgb[2][3] = 0.;
	   wbc.ccintorgb[2][4] = 0.;

	   wbc.ccintorgb[3][1] = 0.;
	   wbc.ccintorgb[3][2] = 0.;
	   wbc.ccintorgb[3][3] = 1.;
	   wbc.ccintorgb[3][4] = 0.0015;

	   wbc.saturation = 100;
	   break;


	default:
	   wbc.vidimage.cs.mode = 0;
	   wbc.vidimage.cs.order = 1;
	   wbc.vidimage.wb.mode = 0;

	   wbc.vidimage.wb.gamma[0][0] = 1000;
	   wbc.saturation = 100;
	   setIdentity(wbc.ccintorgb);
	   break;

	}

	// With white balance on, the color-space matrix is copied from the correction matrix.
	if(wbc.vidimage.wb.mode != 0) 
	   LinearAlgebra.copy(wbc.ccintorgb, wbc.csintorgb);

	// Load in RGB gammas from common gamma
	for(int i = 0; i < 2; i++) {
	   // For sets 0 and 1, all three channels take set 0 channel 0's gamma and dark level, and set
	   // 0's bright values per channel. In each chain the right-hand value is read before any
	   // element is written.
	   wbc.vidimage.wb.gamma[i][2] =
	   wbc.vidimage.wb.gamma[i][1] =
	   wbc.vidimage.wb.gamma[i][0] = 
	   wbc.vidimage.wb.gamma[0][0];

	   // And dark
	   wbc.vidimage.wb.darkreference[i][2] =
	   wbc.vidimage.wb.darkreference[i][1] =
	   wbc.vidimage.wb.darkreference[i][0] = 
	   wbc.vidimage.wb.darkreference[0][0];

	   wbc.vidimage.wb.brighttarget[i][0] = 
	   wbc.vidimage.wb.brighttarget[0][0];

	   wbc.vidimage.wb.brighttarget[i][1] = 
	   wbc.vidimage.wb.brighttarget[0][1];

	   wbc.vidimage.wb.brighttarget[i][2] = 
	   wbc.vidimage.wb.brighttarget[0][2];

	   wbc.vidimage.wb.brightreference[i][0] = 
	   wbc.vidimage.wb.brightreference[0][0];

	   wbc.vidimage.wb.brightreference[i][1] = 
	   wbc.vidimage.wb.brightreference[0][1];

	   wbc.vidimage.wb.brightreference[i][2] = 
	   wbc.vidimage.wb.brightreference[0][2];

	}

	return(true);
   } // enumModeParms
   } // WhiteBalance2Panel


///////////////////////////////////////////////////////////////////////////
//
// PIXCIDXXRedlakeES11000Adjust.AGCPanel --
//	   RedlakeES11000 auto gain and exposure control panel
//
///////////////////////////////////////////////////////////////////////////

class AGCPanel extends PIXCIDXXAGCPanel
{
    /**
     * The fields are set after the superclass constructor returns. Overrides reached during
     * super() test ni_mingain for null before using them.
     */
    protected PIXCIDXXRedlakeES11000Adjust adjust;		// Parent panel
    protected RedlakeES11000State cam_state;
    protected RedlakeES11000Control cam_ctrl;			// Adjacent serial ctrl
    protected PIXCIDXXRedlakeES11000AGCParms parms;

    protected MuiFlip flp_parms;
    protected MuiFlip flp_btn;

    protected MuiButton btn_advanced;
    protected MuiButton btn_standard;

    protected MuiNumInput ni_minexp;
    protected MuiNumInput ni_maxexp;
    protected MuiNumInput ni_mingain;
    protected MuiNumInput ni_maxgain;
    protected MuiGOnInput gon_control;
    protected MuiListInput lst_priority;

    ///////////////////////////////////////////////////////////////////////
    // Constructor()
    ///////////////////////////////////////////////////////////////////////
    public
    AGCPanel(

        PIXCIDXXRedlakeES11000Adjust adjust,	// Parent panel
        RedlakeES11000State cam_state,		// Adjacent camera state
        RedlakeES11000Control cam_ctrl,		// Adjacent serial ctrl
	PIXCIDXXRedlakeES11000AGCParms parms	// AGC parms
    ) {
       // Stored AGC parms are used when given; otherwise a copy of the class-wide keeper is taken.
       super(adjust.pxlib, adjust.imageobj, adjust.imagevorker, cam_ctrl,
	(parms != null)? parms:
	(PIXCIDXXRedlakeES11000AGCParms) PIXCIDXXRedlakeES11000AGCParms.getKeeperCopy(),
	2);

       this.adjust = adjust;
       this.cam_state = cam_state;
       this.cam_ctrl = cam_ctrl;
       // The superclass may keep its own reference to the parms passed in. This field points at
       // that same object, so both edit one set of parms.
       this.parms = (PIXCIDXXRedlakeES11000AGCParms) super.parms;

	MoiFrases frases = new MoiFrases(getClass());	// Ptr to words & tips

    this.lst_priority = new MuiListInput(
	this,
        new RefIntVar(this.parms.priority),
	frases,
	"AGC Adjust Priority",
 	"AGC Adjust Priority",
	MuiStyle.intWidth,
	true,
	32
      );

      // Each item packs two adjustment codes, 1 for gain and 2 for integration, one per byte.
      // "Gain/Integ." is 0x201 and "Integ./Gain" is 0x102, and run1 reads them in opposite byte
      // order for too bright and too dark images.
      lst_priority.addItem(frases, "Gain/Integ.", (1 | (2<<8)));
      lst_priority.addItem(frases, "Integ./Gain", (2 | (1<<8)));

      lst_priority.fixVar();
      lst_priority.setTip(
           frases,
    "For an image which is too dark, whether the gain or the integration " +
    "is adjusted first.  The opposite is done for images which are too " +
    "bright."
       );

    // GAIN and EXPOSURE are separate bits, so AGC may adjust either, both or neither.
    gon_control = new MuiGOnInput(
	this,
	new RefIntVar(this.parms.control),
	true,
	131120
      );

      gon_control.addItem(frases, "AGC Adjusts Gain", "AGC Adjusts Gain",
	 PIXCIDXXRedlakeES11000AGCParms.GAIN, PIXCIDXXRedlakeES11000AGCParms.GAIN, true);
      gon_control.addItem(frases, "AGC Adjusts Integ.", "AGC Adjusts Integration",
	 PIXCIDXXRedlakeES11000AGCParms.EXPOSURE, PIXCIDXXRedlakeES11000AGCParms.EXPOSURE, true);

      gon_control.setTip(frases, "AGC will operate by adjusting the camera's gain.",
	PIXCIDXXRedlakeES11000AGCParms.GAIN, PIXCIDXXRedlakeES11000AGCParms.GAIN);
      gon_control.setTip(frases, "AGC will operate by adjusting the camera's integration.",
	PIXCIDXXRedlakeES11000AGCParms.EXPOSURE, PIXCIDXXRedlakeES11000AGCParms.EXPOSURE);

	// Gain
	ni_mingain = new MuiNumInput(
	    this,
	    frases,
	    "Min Gain",
	    "AGC Min Gain",
	    new RefDblVar(this.parms.mingain),
	    new MoiConstraintDbl(
	        -Float.MAX_VALUE,
		Float.MAX_VALUE
	    ),
	    new MoiStrDbl(103, 1, MuiStyle.intWidth),
	    new MoiIncDecDbl(1.),
	    MuiStyle.intWidth * 6 / 8,
	    1078001696
	   );

	ni_maxgain = new MuiNumInput(
	    this,
	    frases,
	    "Max Gain",
	    "AGC Max Gain",
	    new RefDblVar(this.parms.maxgain),
	    new MoiConstraintDbl(
	        0.,
		Float.MAX_VALUE
	    ),
	    new MoiStrDbl(103, 1, MuiStyle.intWidth),
	    new MoiIncDecDbl(1.),
	    MuiStyle.intWidth * 6 / 8,
	    1078001696
	   );
        ni_maxgain.setTip(frases, "Maximum value of gain set by AGC when the current image is too dark.");
        ni_mingain.setTip(frases, "Minimum value of gain set by AGC when the current image is too bright.");


	// Exposure
	ni_minexp = new MuiNumInput(
	    this,
	    frases,
	    "Min Integration",
	    "AGC Min Integration",
	    new RefDblVar(this.parms.minexp),
	    new MoiConstraintDblTime(
	        0.,
		Float.MAX_VALUE
	    ),
	    new MoiStrDblTime(103, 1, MuiStyle.intWidth, 7, 2, 2),
	    new MoiIncDecDbl(1.),
	    MuiStyle.intWidth * 6 / 8,
	    1078001696
	   );

	ni_maxexp = new MuiNumInput(
	    this,
	    frases,
	    "Max Integration",
	    "AGC Max Integration",
	    new RefDblVar(this.parms.maxexp),
	    new MoiConstraintDblTime(
	        0.,
		Float.MAX_VALUE
	    ),
	    new MoiStrDblTime(103, 1, MuiStyle.intWidth, 7, 2, 2),
	    new MoiIncDecDbl(1.),
	    MuiStyle.intWidth * 6 / 8,
	    1078001696
	   );

	ni_maxexp.setTip(frases, "Maximum value of integration set by AGC when the current image is too dark.");
        ni_minexp.setTip(frases, "Minimum value of integration set by AGC when the current image is too bright.");

	// This runs after the widgets exist, so the null guard in getMuiInput passes and all six
	// values reach parms.
	getMuiInput(null);

	btn_advanced = new MuiButton(
                        this,
                        frases,
                        "Advanced >>",
                        "AGC Advanced",
                        MuiStyle.intWidth,
                        64
                        );

	btn_standard = new MuiButton(
                        this,
                        frases,
                        "<< Standard",
                        "AGC Standard",
                        MuiStyle.intWidth,
                        64
                        );

	//////////////////////// Assemble
	// Advanced: Target, Statistic, AOI, Hysteresis, etc
	MuiPanel pan_purple = new MuiPanel(new GridBagLayout());
	   AwtX.gridBagAdd(pan_purple, 0, GridBagConstraints.RELATIVE, 2, 1,
	      GridBagConstraints.CENTER, lst_statistic);
	   AwtX.gridBagAdd(pan_purple, 0, GridBagConstraints.RELATIVE, 2, 1,
	      GridBagConstraints.CENTER, ni_target);
	   AwtX.gridBagAdd(pan_purple, 0, GridBagConstraints.RELATIVE, 2, 1,
	      GridBagConstraints.CENTER, lst_hysteresis);
	   AwtX.gridBagAdd(pan_purple, 0, GridBagConstraints.RELATIVE, 2, 1,
	      GridBagConstraints.CENTER, lst_aoisample);
	   AwtX.gridBagAdd(pan_purple, 0, GridBagConstraints.RELATIVE, 2, 1,
	      GridBagConstraints.CENTER, ni_accelerator);
	   AwtX.gridBagAdd(pan_purple, 0, GridBagConstraints.RELATIVE, 2, 1,
	      GridBagConstraints.CENTER, ni_updatetime);
	   AwtX.gridBagAdd(pan_purple, 0, GridBagConstraints.RELATIVE, 2, 1,
	      GridBagConstraints.CENTER, ni_updatefield);

	   // The gain and integration limits are shown only in the advanced panel.
	   AwtX.gridBagAdd(pan_purple, 0, GridBagConstraints.RELATIVE, 2, 1,
	      GridBagConstraints.CENTER, ni_mingain);
	   AwtX.gridBagAdd(pan_purple, 0, GridBagConstraints.RELATIVE, 2, 1,
	      GridBagConstraints.CENTER, ni_maxgain);
	   AwtX.gridBagAdd(pan_purple, 0, GridBagConstraints.RELATIVE, 2, 1,
	      GridBagConstraints.CENTER, ni_minexp);
	   AwtX.gridBagAdd(pan_purple, 0, GridBagConstraints.RELATIVE, 2, 1,
	      GridBagConstraints.CENTER, ni_maxexp);

	   AwtX.gridBagAdd(pan_purple, 0, GridBagConstraints.RELATIVE, 2, 1,
	      GridBagConstraints.CENTER, lst_ignorewhite);
	   AwtX.gridBagAdd(pan_purple, 0, GridBagConstraints.RELATIVE, 2, 1,
	      GridBagConstraints.CENTER, ni_whitetint);

	   AwtX.gridBagAdd(pan_purple, 1, GridBagConstraints.RELATIVE, 1, 1,
	   GridBagConstraints.CENTER, on_showlaststat);
	   AwtX.gridBagAdd(pan_purple, 0, GridBagConstraints.RELATIVE, 1, 1,
	   GridBagConstraints.CENTER, ni_laststat);

	// Simple: Statistic, Target, Control, Priority
	// Header: Mode
        MuiBoxN pan_header = new MuiBoxN(frases, "",
	new GridBagLayout(), 3473408);
	   AwtX.gridBagAdd(pan_header, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.CENTER,
	      on_mode, MuiStyle.getScaledVerticalInsets(0, 75));

        MuiBoxN pan_control = new MuiBoxN(frases, "",
	new GridBagLayout(), 3473408);
	   AwtX.gridBagAdd(pan_control, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.CENTER,
	      GridBagConstraints.NONE, lst_statistic2);
	   AwtX.gridBagAdd(pan_control, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.CENTER,
	      GridBagConstraints.NONE, ni_target2);
	   AwtX.gridBagAdd(pan_control, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.CENTER,
	      gon_control, MuiStyle.getScaledVerticalInsets(50));
	   AwtX.gridBagAdd(pan_control, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.CENTER,
	      GridBagConstraints.NONE, lst_priority, MuiStyle.getScaledVerticalInsets(50));

	// All
	    flp_btn = new MuiFlip();
                   // The button flip shows Advanced while the standard panel is up and Standard
                   // while the advanced one is up. muiAction keeps both flips paired.
                   flp_btn.add("a", btn_advanced);
                   flp_btn.add("s", btn_standard);

	    flp_parms = new MuiFlip();
                   flp_parms.add("s", pan_control);
                   flp_parms.add("a", new MuiScrollPanel(pan_purple, 0, 3));

	    swingSetLayout(new BorderLayout());
    	       swingAdd("North", pan_header);
	       swingAdd("Center", flp_parms);
    	       swingAdd("South", new MuiBorderPanel(btn_aoi, null, null, null, flp_btn));

	// Enables are set from the parms just read.
	setMuiDisable();

	// Hooks are attached directly here. The override below does nothing, so only explicit
	// super.setHooks() calls reach the superclass hooks.
	super.setHooks();
    } // Constructor


    ////////////////////////////////////////////////////////////////////////
    // showAndTell -- hook up once the panel is shown
    ////////////////////////////////////////////////////////////////////////
    public
    void
    showAndTell(

    ) {
       // Attaches the superclass hooks again on request.
       super.setHooks();
    } // showAndTell


    ////////////////////////////////////////////////////////////////////////
    // setHooks -- hooks are set by showAndTell instead
    ////////////////////////////////////////////////////////////////////////
    @Override
    protected
    void
    setHooks(

    ) {
    } // setHooks


    ////////////////////////////////////////////////////////////////////////
    // dispose()
    ////////////////////////////////////////////////////////////////////////
    @Override
    public
    void
    dispose(

    ) {       
	// The live parms go to the class-wide keeper before the superclass disposes the panel.
	PIXCIDXXRedlakeES11000AGCParms.setKeeper(parms);

        super.dispose();
    } // dispose


    ////////////////////////////////////////////////////////////////////////
    // finalize()
    ////////////////////////////////////////////////////////////////////////
    @Override
    protected
    void
    finalize(

    ) throws Throwable {
       super.finalize();
    } // finalize


    ///////////////////////////////////////////////////////////////////////
    // setMuiDisable
    //	-- update widget's enable from new parms information
    ///////////////////////////////////////////////////////////////////////
    @Override
    public void
    setMuiDisable(

    ) {
       // ni_mingain is null until the constructor creates the widgets. Calls made before that only
       // reach the superclass.
       if(ni_mingain != null) {
          lst_priority.setActive(active, 0);
          gon_control.setActive(active, 0);

          // Gain limits are active only while the control mask includes GAIN, and integration
          // limits only while it includes EXPOSURE. All of them also need the panel's active flag.
          ni_mingain.setActive((active) && (parms.control & PIXCIDXXRedlakeES11000AGCParms.GAIN) != 0, 0);
          ni_maxgain.setActive((active) && (parms.control & PIXCIDXXRedlakeES11000AGCParms.GAIN) != 0, 0);

          ni_minexp.setActive((active) && (parms.control & PIXCIDXXRedlakeES11000AGCParms.EXPOSURE) != 0, 0);
          ni_maxexp.setActive((active) && (parms.control & PIXCIDXXRedlakeES11000AGCParms.EXPOSURE) != 0, 0);
       }

       super.setMuiDisable();
    } // setMuiDisable


   ///////////////////////////////////////////////////////////////////////
   // getMuiInput
   //  -- update parms from current state of widget values
   ///////////////////////////////////////////////////////////////////////
   @Override
   protected void
   getMuiInput(

   Object	src		// Source of action (if known)
   ) {
      // The same guard as setMuiDisable, for reads made before the widgets exist.
      if(ni_mingain != null) {
       parms.mingain = ((RefDbl) ni_mingain.getTheVar()).get();
       parms.maxgain = ((RefDbl) ni_maxgain.getTheVar()).get();

       parms.minexp = ((RefDbl) ni_minexp.getTheVar()).get();
       parms.maxexp = ((RefDbl) ni_maxexp.getTheVar()).get();

       parms.control = gon_control.getTheVar().get();
       parms.priority = lst_priority.getTheVar().get();
      }

      super.getMuiInput(src);
   } // getMuiInput


    ///////////////////////////////////////////////////////////////////////
    // muiAction() -- Handle actions for this class
    ///////////////////////////////////////////////////////////////////////
    @Override
    public void
    muiAction(

    Object src,			// Source of action
    Object lcl,			// Action, usually sub object
    Object value		// Optional value
    ) {
      // The two buttons swap both flips together, so the button shown always names the panel that
      // is hidden.
      if(src.equals(btn_advanced)) {
	flp_parms.setFlip("a");
	flp_btn.setFlip("s");
      } else
      if(src.equals(btn_standard)) {
	flp_parms.setFlip("s");
	flp_btn.setFlip("a");
      } else
      if(src.equals(on_mode)) {	// If turning on

    	// Do not allow on mode unless channel open
 	if(	on_mode.getTheVar().get() == 1 &&
		!cam_ctrl.isChannelOpenOrOffline()
	) {
       	   // Turning AGC on needs an open serial channel or offline mode. The error names the
       	   // parent panel's serial port label, and the switch is reset to off.
       	   ErrLog.postError(this,
		Frase.format(mesgNeeds232,
		new Frase(PIXCIDXXRedlakeES11000Adjust.this.pan_camctrl.getRS232Parms().guiLabel())));
	   on_mode.updateVar(0);
	   return;
    	}

   	// On mode combobox has changed
   	setOnOff(on_mode.getTheVar().get() == 1, true);
	// The superclass first turns AGC on or off, then the widget enables are refreshed.
	setMuiDisable();
      } else
      super.muiAction(src, lcl, null);
    } // muiAction


   ///////////////////////////////////////////////////////////////////////
   // run1 -- Set all parms which can be adjusted by AGC
   //	to improve specified brightness level
   // Parms:
   //	desired_brightness:	desired brightness
   //	actual_brightness:	actual captured brightness
   //	tolerance:		set within ... else
   //	damping:		damping amount
   ///////////////////////////////////////////////////////////////////////
   @Override
   public void
   run1(

   double desired_brightness,	// desired brightness
   double actual_brightness,	// actual captured brightness
   double tolerance,		// set within ... else
   double damping		// damping amount
   ) {
      RedlakeES11000State hangon, see;
      boolean dirty;

      // Immediately return if too close
      if(!(Math.abs(actual_brightness - desired_brightness) > tolerance)) return;

      // Local absolute limits
      hangon = cam_ctrl.getMinState(cam_state);
      // hangon and see hold the camera's lowest and highest allowed values, and atom holds the
      // smallest step for each head's gain and exposure.
      see = cam_ctrl.getMaxState(cam_state);

      RedlakeES11000State atom = cam_ctrl.getAtomState(cam_state);

      dirty = false;

      // Each head is adjusted separately from its own gain and exposure. The background level
      // always comes from head 0.
      for(int head = 0; head < cam_state.infoHeads; head++) {
         double gain = cam_state.headGain[head];
         double exposure = cam_state.headExposure[head];
         // sign is -1 when the image is darker than desired and +1 otherwise. It chooses the
         // priority byte order and the direction of fine steps.
         double sign = (actual_brightness < desired_brightness)? -1.: 1.;
         double fracuptarget = (desired_brightness > 0)? actual_brightness / desired_brightness: 0.;
         // The background is head 0's brightness over the full-scale mask for the bit depth.
         // fracup measures progress above it, for example desired 0.5, actual 0.3 and background
         // 0.1 give 0.2/0.4 = 0.5.
         double backgroundbright = cam_state.headBright[0] / IntX.mask(cam_state.bitDepth);
         double fracup = ((desired_brightness - backgroundbright) > 0)?
		(actual_brightness - backgroundbright) / (desired_brightness - backgroundbright): 0.;

	 // Up to two adjustments are tried. One that changes its value by at least one step ends the
	 // loop, so the second adjustment is tried only when the first was blocked by limits or too
	 // small.
	 L1: for(int j = 0; j < 2; j++) {	// Two adjustments at once?
	   // When the image is too bright the low byte is tried first; when too dark the high byte is.
	   // A code other than 1 or 2 stops the loop.
	   switch( ((sign > 0.)? (parms.priority >> (j * 8)): (parms.priority >> ((1 - j) * 8))) & 0x00FF) {
           case 1:	// gain
	        if((parms.control & PIXCIDXXRedlakeES11000AGCParms.GAIN) != 0) {
		   // The full gain step is six times log2 of fracup and damping halves it further. For
		   // example, fracup 0.5 gives -6, and damping 1 gives a damped step of -3.
		   double min = 6. * Math.log(fracup) / Math.log(2.);
		   double dblmin = min * (damping / 2);

		   // A single atom step in the sign's direction is taken when fracup, damping or gain is
		   // 0, or when the full step is at least one atom but the damped step falls under one.
		   if(fracup == 0. || damping == 0. || gain == 0. ||
		      (Math.abs(min - gain) >= atom.headGain[head] && Math.abs(dblmin - gain) < atom.headGain[head])
		   ) {
		      gain += atom.headGain[head] * sign;	// Hack: fine adjust
		   } else {
		      gain += dblmin;
		   }

		   // The user's AGC limits are applied first, then the camera's own limits.
		   gain = Math.max(parms.mingain,
			Math.min(parms.maxgain, gain));

		   gain =
                      Math.max(hangon.headGain[head],
		      Math.min(see.headGain[head], gain));
		   // A change of at least 0.9999 of an atom counts as a real step. The tolerance allows
		   // for rounding in the double arithmetic.
		   if(Math.abs(gain - cam_state.headGain[head]) >= atom.headGain[head] * 0.9999) {
		      break L1;
		   }
		}
		break;

	   case 2:	// integration
	       if((parms.control & PIXCIDXXRedlakeES11000AGCParms.EXPOSURE) != 0) {
		   // The integration step scales the current exposure by how far fracup is from 1. For
		   // example, exposure 20 and fracup 0.5 give 10, and damping 1 gives 5.
		   double diff = exposure * ((sign > 0)? (fracup - 1.): 1. - fracup);
		   double dblmax = diff * (damping / 2);

		   // An exposure under 1 also falls back to a single atom step, so a very small exposure
		   // still moves.
		   if(fracup == 0.
		   || damping == 0.
		   || exposure < 1.
			|| (Math.abs(diff - exposure) >= atom.headExposure[head] && Math.abs(dblmax - exposure) < atom.headExposure[head])
		) {
		      exposure += sign * atom.headExposure[head];	// Hack: fine adjust
		   } else {
		      exposure += sign * dblmax;
		   }

		   exposure =
                      Math.max(parms.minexp,
		      Math.min(parms.maxexp, exposure));

		   exposure =
                      Math.max(hangon.headExposure[head],
		      Math.min(see.headExposure[head], exposure));
		   // As with gain, a change of at least one atom ends the adjustment loop.
		   if(Math.abs(exposure - cam_state.headExposure[head]) >= atom.headExposure[head] * 0.9999) {
		      break L1;
		   }
		}
		break;
	   default:
		break L1;
	   }
	 } // for two adjustments

	 // The head is updated only when gain or exposure moved by about one atom or more, so tiny
	 // changes are not sent.
	 if(	Math.abs(gain - cam_state.headGain[head]) >= atom.headGain[head] * 0.9999 ||
		Math.abs(exposure - cam_state.headExposure[head]) >= atom.headExposure[head] * 0.9999
	) {
	    cam_state.headGain[head] = gain;
	    cam_state.headExposure[head] = exposure;

	    dirty = true;
	 }
      }

      // All heads are sent to the camera in one setCameraState call, and only when some head
      // changed.
      if(dirty) cam_ctrl.setCameraState(cam_state, 102);
   } // run1

} // class PIXCIDXXRedlakeES11000Adjust.AGCPanel


}  // class
