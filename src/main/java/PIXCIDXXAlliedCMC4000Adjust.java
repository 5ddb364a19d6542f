/*
 * Runs a capture-settings panel for a serially controlled camera on a frame grabber. The
 * constructor restores per-unit camera, adjust, serial-link and white-balance state from a shared
 * keeper. It then builds the trigger, resolution, metadata and color widgets and places them
 * beside a camera control panel. The format-update methods convert between three things: the
 * camera state, the adjust state (exposure in microseconds, rate in Hz, trigger mode and input)
 * and the formatter's exsync, prin, PRINC and EXSYNC fields, with ratecalc and framemode doing the
 * register arithmetic. dispose writes the edited state back to the keeper, so the next panel for
 * the same unit starts from it. Two inner classes supply color-balance presets and a readout of
 * stamp bytes from the captured image.
 */
import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

/**
*	<code>PIXCIDXXAlliedCMC4000Adjust</code> as a subclass of
*	<code>XCAPCaptureAdjustPanel</code> presents a GUI for configuring
*	capture parameters for an Allied Vision Technologies CMC-4000C
*	(and CMC-4000) camera to image formatter.
*
*	@see XCAPCaptureAdjustDialog
*/

class PIXCIDXXAlliedCMC4000Adjust extends XCAPCaptureAdjustPanel
    implements MuiInputee
{
    /**
     * The keeper is reached through a static field of the parameters class and its arrays are
     * indexed by unit ID. The constructor reads from it and dispose writes to it, so settings
     * outlive this panel for the same unit.
     */
    final PIXCIDXXAlliedCMC4000Parms keeper = PIXCIDXXAlliedCMC4000Parms.keeper;
    
    /**
     * Mirrors the camera control panel's own timing-mode list. muiAction forwards its changes to
     * that panel instead of storing them here.
     */
    MuiListInput lst_expTimingMode;

    MuiNumInput ni_exposure;
    MuiNumInput ni_framerate;
    /**
     * Edits the same adjstate.framerate as ni_framerate. flp_framerate shows it in place of
     * ni_framerate when an edge trigger input is chosen.
     */
    MuiNumInput ni_trigerate;
    MuiListInput lst_triginput;
    MuiDoxInput dox_trigmode;
    /**
     * Holds ni_framerate and ni_trigerate in one grid cell and shows only one of them;
     * setMuiDisable picks which.
     */
    MuiFlip flp_framerate;
    
    int submodel;
    int model;

    /**
     * Working copy of the adjust state, cloned from the keeper or freshly made. Edits reach the
     * keeper only when dispose stores a new clone of it.
     */
    PIXCIDXXAlliedCMC4000State adjstate = null;
    AlliedCMC4000Control pan_camctrl;
    MuiCard card;
    MuiCard captureCard;
    MuiStdBtn btn_std;

    /**
     * A single slot shared by the tip dialog and the connections dialog. While it is set, either
     * button re-shows the dialog already in it; muiAction clears it when that dialog reports back.
     */
    MuiDialog dlg_tip;
    Frase mesgTip;
    
    /**
     * May be null. The Cont. TrigStart item and cameraToFormatAndWidgets both check for null
     * before reading fpgalevel.
     */
    Kxcdevinfo info;

    MuiBoxN box_trig;
    
    MuiStdBtn btn_std2;
    
    /**
    *	Constructor <code>PIXCIDXXAlliedCMC4000Adjust</code>(<var>frame</var>,
    *	<var>board</var>, <var>obj</var>, <var>vorker</var>, <var>opts</var>,
    *	<var>title</var>).
    *	Make a panel for configuring Allied Vision Technologies camera
    *	to image formatter capture parameters.
    *
    *	@param frame the parent frame
    *
    *	@param board the image formatter board
    *
    *	@param obj the image buffer
    *
    *	@param vorker the image viewer
    *
    *	@param opts bit 0 set to restore defaults,
    *		bit 2 set to reset the serial link parameters,
    *		bit 6 set to defer hooks until after show and tell
    *
    *	@param model the frame grabber model
    *
    *	@param submodel the frame grabber submodel
    *
    *	@param title the camera dialog title
    */
    
    public PIXCIDXXAlliedCMC4000Adjust(
	MuiFrame frame, Kpxlib board,
	VideoImageObj obj, ImageVorkerVideo vorker, int opts,
	int model, int submodel, String title
    )
    {
	// The superclass gets the caller's opts with one more bit set on top.
	super(frame, board, obj, vorker, true,
	    opts | 0x100
	);
		
	// Kept for the connections dialog built in muiAction and for the grabber-model checks in
	// cameraToFormatAndWidgets.
	this.submodel = submodel;
	this.model = model;
	
	/* Get previous or default camera state.
	*/
	
	if (
	    (opts & 1) != 0 ||
	    keeper.camstate[getUnitID()] == null
	)
	{
	    /* Default */
	    
	    keeper.camstate[getUnitID()] = new AlliedCMC4000State();	
	}
	
	// Bit 0 forces a default adjust state as well as a default camera state, even when the keeper
	// holds saved ones.
	if (
	    (opts & 1) == 0 &&
	    keeper.adjstate[getUnitID()] != null
	)
    	{
	    /* Previous */
	    
	    adjstate = (PIXCIDXXAlliedCMC4000State)
		keeper.adjstate[getUnitID()].clone();
		
	    // captadjparms and adjstate name the same object, so the superclass and this class see
	    // each other's edits.
	    captadjparms = adjstate;	
	}
	else
	{
	    /* Default */
	    
	    captadjparms = adjstate = new PIXCIDXXAlliedCMC4000State();
	}

	/* Get serial control link parameters.
	*/
	
	if (
	    (opts & 4) == 0 &&
	    keeper.camlinkparm[getUnitID()] != null
	)
	{
	    /* Previous */
	    
	    if (
		obj != null &&
		keeper.camstate[getUnitID()].ctrlmode != CameraState.OFFLINE)
	    {
		// A retained link is reopened when there is an image buffer, unless the camera state's
		// ctrlmode is OFFLINE.
		keeper.camlinkparm[getUnitID()].open = 1;
	    }
	}
	else
	{
	    /* Default */
	    
	    keeper.camlinkparm[getUnitID()] = new KxclibCamLinkSerialControlParms(
		obj != null
	    );
	}
	
	/* Load not-yet-validated camstate from previous.
	*/
	
	camstate = (AlliedCMC4000State) keeper.camstate[getUnitID()].clone();
	
	/* Add camera control panel.
	*/

	camctrl = pan_camctrl = new AlliedCMC4000Control(this,
	    (AlliedCMC4000State) camstate,
	    (obj == null) ?
		nullPxlibCameraLinkSerialControlParms() :
		keeper.camlinkparm[getUnitID()],
	    title,
	    cameraName(submodel),
	    (obj == null) ?
		nullPxlibCameraLinkSerialControl() : 
		new KxclibCamLinkSerialControl(
		    board, getUnitID()
	    ),
	    ((opts & 0x40) != 0 ? CameraControlPanel.NOSHOWANDTELL : 0) | 0x4000
	);

        // Phrase lookup keyed on this class, passed to every label and tip built below.
        MoiFrases moiFrases = new MoiFrases(getClass());
        
	// The cast requires board to be a Kxclib. The result may be null, which later checks allow
	// for.
	info = ((Kxclib) board).getKxcdevinfo(getUnitID());
	
	// Text for the dialog that btn_std's EXCLA code opens in muiAction.
	mesgTip = moiFrases.ftext(
	    "The camera manufacturer has not precisely specified allowable limits for the Controlled Frame Rate.  Image quality will be affected if the Controlled Frame Rate is too large.  " + 
	    "Reduce the Controlled Frame Rate as needed for acceptable image quality."
	);

	/* Construct camera trigger panel.
	*/

	lst_expTimingMode = new MuiListInput(this,
	    new RefIntVar(((AlliedCMC4000State)camstate).expTimingMode),
	    moiFrases,
	    "Camera Timing Mode",
	    "Camera Exposure Timing Mode",
	    MuiStyle.intWidth,
	    true,
	    32
	);
	
	// muiAction copies the chosen value straight into the control panel's own list, so these
	// values are read there as that list's values.
	lst_expTimingMode.addItem(moiFrases, 
	    "Continuous",
	    99
	);

	// This value and the next are the two modes in which setMuiDisable enables the trigger
	// widgets. Only this one also enables Controlled Exposure.
	lst_expTimingMode.addItem(moiFrases, 
	    "IOD",
	    IntX.CC(120, 119)
	);

	lst_expTimingMode.addItem(moiFrases, 
	    "IOD w. Exp.",
	    IntX.CC(120, 112)
	);
	    
	lst_expTimingMode.addItem(moiFrases, 
	    "IOD w. Exp. & Rate",
	    IntX.CC(120, 226)
	);
	
	lst_expTimingMode.fixVar();

	lst_expTimingMode.setTip(moiFrases, 
	    "Camera's operating mode; " +
	    "a duplicate of the Exposure Mode control for convenience. " +
	    
	    "See the Allied Vision Technologies camera's " +
	    "manual for more information."
	);
	
	// The values 115, 99 and 23 are the trigger modes the format-conversion methods test and set
	// for Single Shot, Continuous and Cont. TrigStart.
	dox_trigmode = new MuiDoxInput(this,
	    new RefIntVar(adjstate.trigmode),
	    -1, true,
	    131072
	);

	dox_trigmode.addItem(moiFrases, 
	    "Single Shot",
	    115,
	    true
	);
	
	dox_trigmode.addItem(moiFrases, 
	    "Continuous",
	    99,
	    true
	);

	// Cont. TrigStart is offered only for one grabber series. It is selectable when the firmware
	// level is unknown or at least 37.
	if (fpgaCL2E1Series(model))
	{
	    dox_trigmode.addItem(moiFrases, 
        	"Cont. TrigStart",
        	23,
        	info == null || info.fpgalevel >= 37
	    );

 	}

	dox_trigmode.fixVar();

	dox_trigmode.setTip(moiFrases, 
	    "In camera modes where initiation of each exposure is controlled " +
	    "externally (to the camera), whether the frame grabber is " +
	    "to continuously generate periodic exposure pulses."
	);

	// Input values 110, 43, 45 and 98 are the ones widgetsToCameraAndFormat maps onto PRINC bits
	// 0, 1 and 4.
	lst_triginput = new MuiListInput(this,
	    new RefIntVar(adjstate.triginput),
	    moiFrases,
	    "Trigger Input",
	    MuiStyle.intWidth,
	    true,
	    32
	);

	lst_triginput.addItem(moiFrases,
	    "None",
	    110
	);

	lst_triginput.addItem(moiFrases,
	    "Rising Edge",
	    43
	);

	lst_triginput.addItem(moiFrases,
	    "Falling Edge",
	    45
	);

	lst_triginput.addItem(moiFrases,
	    "Snap Button",
	    "Button",
	    98
	);
	
	lst_triginput.fixVar(); 

	lst_triginput.setTip(moiFrases, 
	    "In camera modes where initiation of each exposure is controlled " +
	    "externally (to the camera), " +
	    "how each single exposure is to be triggered: " +
	    "By clicking Snap (no external trigger), " +
	    "the rising edge of an external trigger, or " +
	    "the falling edge of an external trigger."
	);
	
	// These starting bounds are 1024 and 1024·2^7·2^16 ticks of a 40 MHz clock, i.e. 25.6 µs up to
	// about 214.7 s. setMuiConstraints replaces them with bounds derived from the actual
	// adjstate.camclock.
	ni_exposure = new MuiNumInput(this,
	    moiFrases,
	    "Controlled Exposure",
	    null,	
	    new RefDblVar(adjstate.exposure),		
	    new MoiConstraintDblTime(		
		1024.0 / 40., /* 25.6us */
		1024.0 * Math.pow(2.0, 7.0) * Math.pow(2.0, 16.0) / 40.
	    ),
	    new MoiStrDblTime(102, 3, MuiStyle.intWidth,
		15,
		2, 1
	    ),
	    new MoiIncDecDbl(10.0),
	    MuiStyle.intWidth,
	    -1069481952
	);

	ni_exposure.setTip(moiFrases, 
	    "In camera modes where the duration of each exposure is " +
	    "controlled externally (to the camera) and by the frame grabber, " +
	    "the duration of the exposure pulses."
	);

	// The 0.005 to 15 Hz starting range is replaced in setMuiConstraints by minfps up to
	// adjstate.maxframerate.
	ni_framerate = new MuiNumInput(this,
	    moiFrases,
	    "Controlled Frame Rate",
	    null,	
	    new RefDblVar(adjstate.framerate),		
	    new MoiConstraintDblFreq(0.005, 15.0),
	    new MoiStrDblFreq(102, 3, MuiStyle.intWidth,
		786438,
		262144,
		262144
	    ),
	    new MoiIncDecDbl(1.0, 1.0, 5, 4),
	    MuiStyle.intWidth,
	    -1069481952
	);

	ni_framerate.setTip(moiFrases, 
	    "In camera modes where the initiation of each exposure is " +
	    "controlled externally (to the camera) and where " +
	    "the frame grabber is generating periodic exposure pulses, " +
	    "the period, or rate, of the exposure pulses."
	);
	
	// Starts from adjstate.framerate like ni_framerate, so both widgets show and set one value
	// under two labels.
	ni_trigerate = new MuiNumInput(this,
	    moiFrases,
	    "Min. Retrigger Period",
	    null,	
	    new RefDblVar(adjstate.framerate),		
	    new MoiConstraintDblFreq(0.005, 15.0),
	    new MoiStrDblFreq(102, 3, MuiStyle.intWidth,
		786528,
		32,
		262144
	    ),
	    new MoiIncDecDbl(1.0, 1.0, 5, 4),
	    MuiStyle.intWidth,
	    -1069481952
	);
	
	/* Construct buttons.
	*/
	
	btn_std = new MuiStdBtn(this,
	    134217728,
	    64
	);
	
	// Opens the connections dialog through its TIPS code in muiAction.
	btn_std2 = new MuiStdBtn(this,
	    512,
	    64
	);

	/* Construct color & white balance panel.
	*/

	if (
	    submodel == 17155 ||
	    submodel == 17156
	)
	{
	    // Color balance and Bayer widgets exist only for these two submodels. For all others,
	    // pan_whitebalance2, ni_sharpen and lst_bayeralg stay null, and the layout below skips
	    // them.
	    pan_whitebalance2 = new WhiteBalance2Panel(null,
		board, obj, vorker,
		keeper.wbparm[getUnitID()],
		513
	    );
	    
	    addBayerSharpenWidget(moiFrases);
	    
	    /*	Add "Bayer Interpolation Algorithm" widget to the
		"Resolution" panel.
	    */

	    addBayerAlgWidget(moiFrases);	    
	}
	
	// The keys 102 and 116 are the ones setMuiDisable passes to setFlip to show the frame-rate or
	// the retrigger-period widget.
	flp_framerate = new MuiFlip();

	flp_framerate.addFlip(102, ni_framerate);

	flp_framerate.addFlip(116, ni_trigerate);
	
	// Reading every widget (src null) and then applying the enable rules sets the initial enabled
	// states before the panel is shown.
	getMuiInput(null);
	setMuiDisable(camstate);

	box_trig = new MuiBoxN(moiFrases,
	    "Capture - Trigger", new GridBagLayout(),
	    3407872
	);
	
	AwtX.gridBagAdd(box_trig,
	    0, -1, 2, 2,
	    GridBagConstraints.EAST, lst_expTimingMode
	);
	AwtX.gridBagAdd(box_trig,
	    1, -1, 1, 1,
	    GridBagConstraints.EAST, ni_exposure
	);
	AwtX.gridBagAdd(box_trig,
	    1, -1, 1, 1,
	    GridBagConstraints.EAST, flp_framerate
	);
	AwtX.gridBagAdd(box_trig,
	    1, -1, 1, 1,
	    GridBagConstraints.EAST, lst_triginput
	);
	AwtX.gridBagAdd(box_trig,
	    0, -1, 2, 2,
	    GridBagConstraints.EAST, dox_trigmode,
	    MuiStyle.getScaledVerticalInsets(50)
	);	
	AwtX.gridBagAdd(box_trig,
	    0, 3, 1, 1,
	    GridBagConstraints.SOUTHWEST, btn_std
	);

	MuiBoxN boxstd = new MuiBoxN(moiFrases,
	    "Capture - Resolution", new GridBagLayout(),
	    3407872
	);
	// Present only when the color-submodel branch above added it.
	if (ni_sharpen != null)
	{
	    AwtX.gridBagAdd(boxstd,
		0, -1, 1, 1,
		GridBagConstraints.EAST,
		ni_sharpen
	    );	
	}
	if (lst_bayeralg != null)
	{
	    AwtX.gridBagAdd(boxstd,
		0, -1, 1, 1,
		GridBagConstraints.EAST,
		lst_bayeralg
	    );
	}
	AwtX.gridBagAdd(boxstd,
	    0, -1, 1, 1,
	    GridBagConstraints.EAST,
	    GridBagConstraints.HORIZONTAL,
	    btn_aoiall,
	   MuiStyle.getScaledVerticalInsets()
	);
	AwtX.gridBagAdd(boxstd,
	    0, -1, 1, 1,
	    GridBagConstraints.EAST,
	    GridBagConstraints.HORIZONTAL,
	    btn_aoisub
	);
	
	addPreliminaryWarning(new MuiBoxN(moiFrases,
	    "Note", new GridBagLayout(),
	    3407872
	));

	// setMuiDisable selects tabs by the names "Capt" and "Trig", so renaming these cards breaks
	// its automatic tab switch.
	captureCard = new MuiCard(393216);
	captureCard.addCard(moiFrases, "Buf", "Capt Buf",
	    box_bufs
	);
	captureCard.addCard(moiFrases, "Res", "Capt Res",
	    boxstd
	);
	captureCard.addCard(moiFrases, "Trig", "Capt Trig",
	    box_trig
	);
	
	card = new MuiCard(1310720);
	card.addCard(moiFrases, "Capt",
	    new MuiBorderPanel(
		null,
		null, new MuiInsetPanel(
		    captureCard, 4, 0, 0, 0
		),
		null,
		box_live
	    )
	);
	card.addCard(moiFrases, "Metadata",
	    new MuiBox1(moiFrases, "Metadata Overlay",
		new AoiStampPanel(this, obj, vorker)
	    )	    
	);
	card.addCard(moiFrases, "Preset",
	    pan_saved
	);
	if (pan_whitebalance2 != null)
	{
	    card.addCard(moiFrases, "Color",
		new MuiBox1(moiFrases, 
		    "Color & White Balance",
		    pan_whitebalance2
		)
	    );
	}
	
/* Publish stuff on panel. */

	swingSetLayout(new BorderLayout());
	// The camera control panel sits on the east side, with its activity canvas and the connections
	// button stacked beneath it.
	swingAdd("East",
	    new MuiBox1(title,
		new MuiBorderPanel(
		    null,
		    null, pan_camctrl,
		    null,
		    new MuiBorderPanel(
			null,
			null, pan_camctrl.getActivityCanvas(),
			btn_std2,
			null
		    )
		)
	    )
	);
	// The title is the board name when there is no image buffer; otherwise it is the configured
	// model name for that buffer's unit.
	swingAdd("Center",
	    new MuiBox1(
		obj == null ?
		    board.getBoardName() :
		    board.modelName(board.getConfModel(obj.getUnitID()), true),
		card
	    )
	);
	
	pack();
	setDefaultLocation();		
	setVisible(true);
	
	// Set hooks now unless bit 6 defers them
	// until after show and tell.
	
	if ((opts & 0x40) == 0)
	{
	    // Calls the superclass directly, so the overriding setHooks' showAndTell step is skipped.
	    // With bit 6 clear, the control panel was built without NOSHOWANDTELL.
	    super.setHooks();
	}
    }
    
    /**
    *	Method <code>setHooks</code>() sets any hooks
    *	(listeners and muiAction() updates)
    *	required to dynamically update the GUI controls.
    */

    @Override
    protected void setHooks()
    {
	// With deferred hooks (bit 6), the control panel's show-and-tell runs here, just before the
	// listeners attach, instead of during construction.
	if (
	    ((_options & 0x40) != 0) &&
	    pan_camctrl instanceof AlliedCMC4000Control
	)
	{
	    pan_camctrl.showAndTell();
	}
	super.setHooks();
    }

    /**
    *	Method <code>dispose</code>() releases (allocated) resources
    *	associated with this dialog.
    */

    @Override
    public void dispose()
    {
	// State is saved before pan_camctrl.dispose below, while the control can still report it.
	if (pan_camctrl != null)
	{
	    /* Save camstate from control.
	    */

	    try
	    {
	        // If the control returns a state of another class, the cast fails and the keeper keeps
	        // its earlier camera state.
	        keeper.camstate[getUnitID()] =
	            (AlliedCMC4000State) pan_camctrl.getCameraState();
	    }
	    catch (ClassCastException e)
	    {
	    } 
	        
	    /* Replace without changing type. */

	    if (pan_camctrl.getRS232Parms().getClass().getName().equals(
		    keeper.camlinkparm[getUnitID()].getClass().getName()
	    ))
	    {
		// Replaced only when the control's parameters have the same runtime class, so the kind of
		// link object stored for this unit never changes here.
		keeper.camlinkparm[getUnitID()] = (KxclibCamLinkSerialControlParms)
		    pan_camctrl.getRS232Parms();
	    }
	    
	    // A clone is stored so that further changes to this panel's adjstate do not reach the
	    // keeper.
	    keeper.adjstate[getUnitID()] = (PIXCIDXXAlliedCMC4000State)
		adjstate.clone();		
	}
	
	if (pan_camctrl != null)
	{
	    pan_camctrl.dispose();
	}
	
	if (pan_whitebalance2 != null)
	{
	    // Stored only for the color submodels, the only ones where this panel exists.
	    keeper.wbparm[getUnitID()] = pan_whitebalance2.getParmsCopy();
	}
	
	super.dispose();
    }
    
    /**
    *	Method <code>getAdjustPanelType</code>() returns a
    *	firmware library adjust panel type specific to the
    *	Allied Vision Technologies CMC-4000C camera and the formatter model.
    */

    public static int getAdjustPanelType()
    {
	return TYPECAMERACUSTOM;
    }
    
    /**
     * Method <code>snapExsyncParameters</code>(); part of the framework
     * of <code>XCAPCaptureAdjustPanel</code>.
     */
    
    @Override
    protected void snapExsyncParameters(RefString RPString, Object [] objarray)
    {
	snapParameters(RPString, objarray,
	    box_trig,
	    lst_expTimingMode
	);
    }
    /* =========================================================STATE LAND */
    
    /**
     * Method <code>getMuiInput</code>(); part of the framework
     * of <code>XCAPCaptureAdjustPanel</code>.
     */
    
    @Override
    void getMuiInput(Object src)
    {
	// Trigger mode, input and exposure are read on every call, whichever widget changed.
	adjstate.trigmode = dox_trigmode.getTheVar().get();
	adjstate.triginput = lst_triginput.getTheVar().get();
	adjstate.exposure = ((RefDbl) ni_exposure.getTheVar()).get();
	
	// Both rate widgets write adjstate.framerate, and only the one that changed is read, so the
	// hidden one cannot overwrite it. When src is null both are read, and ni_trigerate's value,
	// read last, is the one kept.
	if (
	    src == null || 
	    src == ni_framerate
	)
	{
	    adjstate.framerate = ((RefDbl) ni_framerate.getTheVar()).get();
	}
	
	if (
	    src == null || 
	    src == ni_trigerate
	)
	{
	    adjstate.framerate = ((RefDbl) ni_trigerate.getTheVar()).get();
	}

		
	/* Get the inherited widget states.
	*/

	super.getMuiInput(src);
    }
    /**
     * Method <code>setMuiInput</code>(); part of the framework
     * of <code>XCAPCaptureAdjustPanel</code>.
     */
    
    @Override
    void setMuiInput()
    {
	// The timing mode comes from camstate rather than adjstate because it is part of the camera
	// control's state. Both rate widgets get the same framerate.
	lst_expTimingMode.updateVar(((AlliedCMC4000State)camstate).expTimingMode);
	ni_exposure.updateVar(adjstate.exposure);
	ni_framerate.updateVar(adjstate.framerate);
	ni_trigerate.updateVar(adjstate.framerate);
	lst_triginput.updateVar(adjstate.triginput);
	dox_trigmode.updateVar(adjstate.trigmode);
		
	super.setMuiInput();
    }
    /**
     * Method <code>setMuiDisable</code>(); part of the framework
     * of <code>XCAPCaptureAdjustPanel</code>.
     */
    
    @Override
    void setMuiDisable(CameraState state, Kpxvidstate vidstate)
    {
	// Each enable rule below combines this state's timing mode and trigger source with the trigger
	// choices in adjstate.
	AlliedCMC4000State cmc4000state = (AlliedCMC4000State) state;
	/* Note values.
	*/
	
	lst_expTimingMode.setActive(pan_camctrl.isChannelOpenOrOffline(), 0);

	// Active flags from before this update are kept, so the check below can tell which widgets
	// have just become enabled.
	boolean a_trigmode = dox_trigmode.getActive();
	boolean a_framerate = ni_framerate.getActive();
	boolean a_exposure = ni_exposure.getActive();
	boolean a_triginput = lst_triginput.getActive();
	boolean a_trigerate = ni_trigerate.getActive();

	pan_camctrl.isChannelOpenOrOffline();
	
        // Trigger mode needs one of the two timing modes listed as IOD and IOD w. Exp., together
        // with trigSource 67.
        dox_trigmode.setActive(
            (cmc4000state.expTimingMode ==
		IntX.CC(120, 119) ||
            cmc4000state.expTimingMode ==
		IntX.CC(120, 112)) &&
	    cmc4000state.trigSource == 67
	, 0);

	// The frame rate applies only to Continuous mode with no trigger input, in those same timing
	// modes.
	ni_framerate.setActive(
            (adjstate.trigmode == 99 &&
             adjstate.triginput == 110) &&
            (cmc4000state.expTimingMode ==
		IntX.CC(120, 119) ||
            cmc4000state.expTimingMode ==
		IntX.CC(120, 112)) &&
	    cmc4000state.trigSource == 67
	, 0);

	// Exposure duration is enabled only for the mode listed as IOD, not for IOD w. Exp.
	ni_exposure.setActive(
            cmc4000state.expTimingMode ==
                IntX.CC(120, 119) &&
	    cmc4000state.trigSource == 67
	, 0);

	lst_triginput.setActive(
            (cmc4000state.expTimingMode ==
                IntX.CC(120, 119) ||
            cmc4000state.expTimingMode ==
                IntX.CC(120, 112)) &&	    
	    cmc4000state.trigSource == 67
	, 0);

	// The retrigger period is active for rising or falling edge inputs, whatever the timing mode.
	ni_trigerate.setActive(
	    adjstate.triginput == 43 ||	
	    adjstate.triginput == 45
	, 0);
	
	// Shows Min. Retrigger Period (116) for edge inputs and Controlled Frame Rate (102) otherwise.
	flp_framerate.setFlip(
	    adjstate.triginput == 43 ||	
	    adjstate.triginput == 45 ?
		116 : 102
	);

	/* If a widget was just enabled, switch to a
	*  tab layout that shows it.
	*/
	
        if (
            !a_trigmode && dox_trigmode.getActive() ||
            !a_framerate && ni_framerate.getActive() ||
            !a_exposure && ni_exposure.getActive() ||
            !a_triginput && lst_triginput.getActive() ||
            !a_trigerate && ni_trigerate.getActive() 
        )
        {
            // An IllegalArgumentException from setCard is ignored, so the superclass step below
            // still runs.
            try
            {
        	// card and captureCard are assigned late in the constructor, so calls made before that
        	// skip the tab switch.
        	if (card != null && captureCard != null)
        	{
        	    card.setCard("Capt");
        	    captureCard.setCard("Trig");
        	}
            }
            catch (IllegalArgumentException e)
            {
            }
        }

	super.setMuiDisable(state, vidstate);
    }
    /**
     * Method <code>setMuiConstraints</code>(); part of the framework
     * of <code>XCAPCaptureAdjustPanel</code>.
     */

    @Override
    void setMuiConstraints(CameraState state, Kpxvidstate vidstate)
    {
	AlliedCMC4000State cmc4000state = (AlliedCMC4000State) state;
	/* Compute valid range.
	*/

	double minper = minfps(state, vidstate);

	/* Validate.
	*/

	adjstate.framerate = Math.min(
	    adjstate.maxframerate,
	    Math.max(minper, adjstate.framerate)
	);
	
	// Both rate widgets get identical bounds, so flipping between them keeps the value valid.
	// Example at 40 MHz with exsync 390 and prescale 0: the lower bound is about 0.004656 Hz and
	// the upper bound is maxframerate.
	ni_framerate.setConstraintsAndFix(
	    new MoiConstraintDblFreq(
	    	minper,
		adjstate.maxframerate
	    )
	);
	
	ni_trigerate.setConstraintsAndFix(
	    new MoiConstraintDblFreq(
	    	minper,
		adjstate.maxframerate
	    )
	);
		
	// camclock is in Hz, so camclock / 1e6 is ticks per microsecond; 1024 ticks at 40 MHz are 25.6
	// µs. The upper bound is 2^7 prescale times 2^16 counts of 1024 ticks each.
	minper = 1024.0 / (adjstate.camclock / 1e6);	// microseconds
	ni_exposure.setConstraintsAndFix(
	    new MoiConstraintDblTime(
	    	minper,	
		1024.0 * Math.pow(2.0, 7.0) * Math.pow(2.0, 16.0) /
		    (adjstate.camclock / 1e6)
	    )
	);

	// Clamps the stored exposure into the same range just given to the widget.
	adjstate.exposure = Math.max(
	    minper,	
	    Math.min(
		1024.0 * Math.pow(2.0, 7.0) * Math.pow(2.0, 16.0) /
		    (adjstate.camclock / 1e6),
		adjstate.exposure
	    )
	);

	/* Get the inherited bounds.
	*/

	super.setMuiConstraints(state, vidstate);
    }
    
    /* ===============================================EVENT REPORTING LAND */

    /** 
        Notifies listener that a GUI input element has been modified.
        
        <p>MOI calls the listener method to notify the Mui object
        that something has changed.  The Mui object may change other
        variables and call <code>setMuiInput</code>,
        and may perform side effects,
        such as launching a file selection window or setting up a new window.
        </p>
        
        @param source (input variable) reference to object that source the event

        @param origin (input variable) additional event detail, such as a button code

        @param text (input variable) description of what changed
    */

    @Override
    public void muiAction(Object source, Object origin, Object text)
    {

	/* Reroute timing mode to the camera control.
	*/

	if (source == lst_expTimingMode)
	{
	    // The value is written into the control panel's own list, and its handler runs as if the
	    // user had changed it there. The return skips this panel's getMuiInput and muiAction1.
	    int v = lst_expTimingMode.getTheVar().get();
	    pan_camctrl.lst_expTimingMode.updateVar(v);
	    pan_camctrl.muiAction(pan_camctrl.lst_expTimingMode, null, null);
	    return;
	}
	/* Tip.
	*/
 
	synchronized (this)
	{
	    // A MuiDialog source equal to dlg_tip means the open dialog is reporting back as it
	    // closes. Clearing the slot lets the next button press build a new dialog.
	    if (source instanceof MuiDialog && source == dlg_tip)
	    {
		dlg_tip = null;
		
		return;
	    }
	}

	/* Scan buttons.
	*/
	if (
	    source.equals(btn_std) &&
	    origin instanceof Integer
	)
	{
	    // Only EXCLA is handled. Other btn_std codes leave the switch and continue to the generic
	    // handling below.
	    switch(((Integer) origin).intValue())
	    {
	    case MuiStdBtn.EXCLA:
		
		/* Tip needs to be reactivated when dialog closes.
		*/
		
		synchronized (this)
		{
		    // Any dialog already in the slot, even the connections dialog, is re-shown instead of
		    // building a new one.
		    if (dlg_tip != null)
		    {
			dlg_tip.setVisible(true);
		    }
		    else
		    {
		    	/* Make dialog.
		    	*/
		    	 
			Frase mesgText[] = Frase.roff(
			    MuiStyle.largeLabelFont(),
			    MuiAWT.getScreenWorkWidth() / 2,
			    mesgTip
			);
			
			/* Create the dialog.
			*/

			dlg_tip = MuiMesgDialog.makeMuiMesgDialog(
			    MuiWindowX.parentMuiWindowOf(this),
			    this, false,
			    new Frase(
			    MuiWindowX.parentMuiWindowOf(this).getTitle()),
			    MuiWindowX.parentMuiWindowOf(this).getScriptTitle(),
			    mesgText,
			    MuiStyle.largeLabelFont()
			);
		    }
		}
		return;
	    }
	}
	
	if (
	    source.equals(btn_std2) &&
	    origin instanceof Integer
	)
	{
	    // Only TIPS is handled. Other btn_std2 codes continue to the generic handling below.
	    switch(((Integer) origin).intValue())
	    {
	    case MuiStdBtn.TIPS:
		
		/* Tip needs to be reactivated when dialog closes.
		*/
		
		synchronized (this)
		{
		    if (dlg_tip != null)
		    {
			dlg_tip.setVisible(true);
		    }
		    else
		    {
		    	/* Make dialog.
		    	*/
		    	 
		    	MoiFrases moiFrases = new MoiFrases(
			    getClass()
			);

			// This local card shadows the field card. It is the grabber info panel, which gets an
			// extra tab showing this camera's connections.
			final MuiCard card = PIXCIInfoDialog.
			    makePIXCIInfoPanel(
				null, model, submodel, true
			);
			String cname = PIXCI.submodelNameDecorated(
			    model, submodel, false, false
			);
			// Keeps only the text after the first tab character; e.g. "A\tB" becomes "B".
			if (cname.indexOf("\t") >= 0)
			{
			    cname = cname.substring(cname.indexOf("\t") + 1);	
			}
			card.addCard(moiFrases,
			    cname,
			    new MuiBox1(moiFrases,
				cname + " Connections",
				new AlliedCMC4000Switches(2.)
			    )
			);

		    	/* Make dialog.
		    	*/
			dlg_tip = MuiDialog.makeMuiDialog(
			    MuiWindowX.parentMuiWindowOf(this),
			    this, moiFrases,
			    MuiWindowX.parentMuiWindowOf(this).getFraseTitle(), 
			    MuiWindowX.parentMuiWindowOf(this).getScriptTitle(),
			    "Connections",
			    	0x64
			    	| (XXAP.guiExplicitCloseButton() ?
			    		512 : 0),
			    card
			);
		    }
		}
		return;
	    }
	}
	
	/* Do inherited if we didn't already do it. */
	
        if (source instanceof MuiInput)
	{
	    /* Inherited widget states.
	    */

	    getMuiInput(source);
	}
	/* Do inherited.
	*/
	
	super.muiAction1(source, origin);
	
	return;
    }
    
    /* ================================================FORMAT UPDATE LAND */
    /**
     * Method <code>formatToCameraAndWidgets</code>(); part of the framework
     * of <code>XCAPCaptureAdjustPanel</code>.
     */

    @Override
    void formatToCameraAndWidgets(CameraState state,
	Kpxvidstate vidstate)
    {
	// Reads the formatter's current settings back into the camera state and adjstate. It inverts
	// cameraToFormatAndWidgets and widgetsToCameraAndFormat.
	AlliedCMC4000State cmc4000state = (AlliedCMC4000State) state;
	
	// Frames per trigger round-trips: cameraToFormatAndWidgets writes expTrigMode back into the
	// format.
	cmc4000state.expTrigMode = vidstate.vidformat.is.framespertrigger;

	/* Vertical subsampling.
	*/

	int hdiv = vidstate.vidformat.pixelwidth[0];

	// The vertical pixel size is the camera's subsample factor. The horizontal value read above
	// into hdiv is not used.
	int subsample = vidstate.vidformat.pixelheight[0];
	
	int voffset = vidstate.vidformat.is.voffset;

	cmc4000state.subsample = subsample;

	/* Total AOI height = (video height + voffset) * subsample.
	*/

	int totheight = cmc4000state.aoiHeight[0];

	// Sums every AOI region, since the camera state may hold aoiN of them.
	for (int k = 1; k < cmc4000state.aoiN; ++k)
	{
	    totheight += cmc4000state.aoiHeight[k];
	}

	// If the format's line count disagrees with the AOI total, the AOI becomes a single region of
	// the format's height. E.g. yviddim 1024, voffset 0 and subsample 2 expect 2048; a total of
	// 2000 becomes one 2048-line region.
	if (totheight != (vidstate.vidformat.yviddim[1] + voffset) * subsample)
	{
	    cmc4000state.aoiHeight[0] =
		(vidstate.vidformat.yviddim[1] + voffset) * subsample;

	    cmc4000state.aoiN = 1;
	}
	
	// Two boards per camera give clMode 100, otherwise 115. cameraToFormatAndWidgets and
	// aoiToWidgetsAndCameraAndFormat test these same values.
	cmc4000state.clMode =
	    vidstate.vidformat.boardspercamera == 2 ?
	        100 : 
		115;

	/* Update camstate for GUI.
	 */
	
	double camperinc = (1024.
	    / adjstate.camclock) * 1.;
	
	// The counters are 16-bit. Each count is 1024 camera-clock ticks (camperinc seconds) times
	// 2^prescale, where the prescale sits in PRINC bits 7 to 9.
	int camexpose =(int) (vidstate.xcdxxformat.exsync & 0x0ffffL);
	int camper =(int) (vidstate.xcdxxformat.prin & 0x0ffffL);
	int camprescale = (
	    (vidstate.xcdxxformat.PRINC & 0x380) >> 7
	);
	double camdrate = camperinc;
    
	// Example with camclock 40e6, exsync 390, prin 3516 and prescale 0: exptime is 9.984 ms and
	// pertime 90.01 ms. That gives an exposure of 9984 µs and a rate of 1 / 0.09999 s, about 10.0
	// Hz.
	double exptime = (double) camexpose * camdrate * Math.pow(2.0, camprescale);
	double pertime = (double) camper * camdrate * Math.pow(2.0, camprescale);
    
	adjstate.exposure =  exptime * 1e6;			/* gui uses usec */
	adjstate.framerate = 1. / (exptime + pertime);	/* gui uses Hz */
    
	// In this timing mode, the exposure shown comes from the camera state rather than from the
	// grabber counters.
	if (cmc4000state.expTimingMode == IntX.CC(120, 112))
	{
	    adjstate.exposure = cmc4000state.exposure;
	}

	/* Get trigger mode and input.
	*/

	if ((vidstate.xcdxxformat.EXSYNC & 0x40) == 0x40)
	{
	    // EXSYNC bit 6 marks Cont. TrigStart. PRINC bit 4 then chooses a falling edge over a
	    // rising edge.
	    switch(vidstate.xcdxxformat.PRINC & 0x10)
	    {
	    case 0:
		adjstate.triginput = 43;
		break;
	    case 0x10:
		adjstate.triginput = 45;
		break;
	    }
	    adjstate.trigmode = 23;
	}
	else
	{
	    // Decodes PRINC bits 0, 1 and 4, and all eight combinations are covered. Bit 0 means an
	    // edge input, with bit 4 choosing falling; bit 1 alone means Continuous with no input;
	    // neither bit 0 nor bit 1 means Single Shot from the snap button.
	    switch(vidstate.xcdxxformat.PRINC & 0x13)
	    {
	    case 0:
	    case 0x10:
		adjstate.triginput = 98;
		adjstate.trigmode = 115;
		break;
	    case 1:
	    case 3:
		adjstate.triginput = 43;
		// An edge input with bit 1 set is Continuous; without bit 1 it is Single Shot.
		adjstate.trigmode = ((vidstate.xcdxxformat.PRINC & 2) != 0) ? 99 : 115;
		break;
	    case 2:
	    case 0x12:
		adjstate.triginput = 110;
		adjstate.trigmode = 99;
		break;
	    case 0x11:
	    case 0x13:
		adjstate.triginput = 45;
		adjstate.trigmode = ((vidstate.xcdxxformat.PRINC & 2) != 0) ? 99 : 115;
		break;
	    }
	}
	
	// Field periodicity is recomputed from the trigger settings just decoded.
	framemode(vidstate);
	
	super.formatToCameraAndWidgets(state, vidstate);
    }
    /**
     * Method <code>cameraToFormatAndWidgets</code>(); part of the framework
     * of <code>XCAPCaptureAdjustPanel</code>.
     */

    @Override
    void cameraToFormatAndWidgets(CameraState state,
	Kpxvidstate vidstate)
    {
	// Writes the camera state into the image format: horizontal offset, frames per trigger, the
	// subsample pixel size, image dimensions and the rate limit. In the externally started modes
	// it also writes the timing counters.
	AlliedCMC4000State cmc4000state = (AlliedCMC4000State) state;
	
	/* Update image format state.
	 */
	
	vidstate.vidformat.is.hoffset = 1;
    
	// hoffset becomes 0 only when the grabber mode has bit 2 set and the firmware level is known
	// and at least 48.
	if (
	    (fgCLMode(model) & 4) != 0 &&
	    info != null && (
		(info.fpgalevel >= 48)
	    )
	)
	{
	    vidstate.vidformat.is.hoffset = 0;
	}

	vidstate.vidformat.is.framespertrigger = cmc4000state.expTrigMode;
	
	int hdiv =  1;
	int vdiv = cmc4000state.subsample;

	int voffset = vidstate.vidformat.is.voffset;
	
	// Index 1 of each pixel size is 1 and index 0 holds the divisor. formatToCameraAndWidgets
	// reads the vertical divisor back from pixelheight[0].
	vidstate.vidformat.pixelwidth[1] = vidstate.vidformat.pixelheight[1] =  1;
	vidstate.vidformat.pixelwidth[0] = hdiv;
	vidstate.vidformat.pixelheight[0] = vdiv;

	/* Adjust and total AOI. */

	int totheight = cmc4000state.aoiHeight[0];
	// Totals all AOI regions, just as formatToCameraAndWidgets does.
	for (int k = 1; k < cmc4000state.aoiN; ++k)
	{
	    totheight += cmc4000state.aoiHeight[k];
	}

	/* Make at least one line. */
	
	if (totheight < vdiv * (voffset + 1))
	{
	    // Ensures at least one line remains after the offset. E.g. vdiv 2, voffset 0 and a total
	    // of 0: the first region grows to 2, which gives 1 line.
	    cmc4000state.aoiHeight[0] += vdiv;	
	    totheight += vdiv;
	}
	
	// E.g. a total of 2048 with vdiv 2 and voffset 0 gives 1024 lines. formatToCameraAndWidgets
	// multiplies this back to 2048.
	vidstate.vidformat.yviddim[1] = vidstate.vidformat.ydatdim[1] =
	    totheight / vdiv - voffset;

	// The width is split across the boards, e.g. an aoiWidth of 2048 on two boards gives 1024
	// each. Math.max keeps a zero board count from dividing by zero.
	vidstate.vidformat.xviddim[1] = vidstate.vidformat.xdatdim[1] =
	    ((cmc4000state.aoiWidth / hdiv)
	    / Math.max(1, vidstate.vidformat.boardspercamera));

	if (cmc4000state.clMode == 100)
	{
	    // With two boards, the horizontal sample settings get 3. aoiToWidgetsAndCameraAndFormat
	    // writes the same value when it releases the format region.
	    vidstate.vidres.x.setmaxdatsamples =
	    vidstate.vidres.x.setmaxvidsamples = 3;
	}
	
	/* Update for speed.
	*/
	adjstate.maxframerate = 193.;	// maximum clocking
	// maxframerate is the ceiling setMuiConstraints applies to both rate widgets. It is 193 Hz
	// with one board and 385 Hz with two.
	if (cmc4000state.clMode == 100)
	{
	    adjstate.maxframerate = 385.;	// two boards per camera
	}
	 
	// Only the two externally started timing modes with trigSource 67 compute counters from the
	// widgets. Otherwise the trigger choices are forced to Single Shot with no input, PRINC bits 0
	// and 1 are cleared, and both counters are set to 1.
	if (
	    (cmc4000state.expTimingMode == IntX.CC(120, 119) ||
	    cmc4000state.expTimingMode == IntX.CC(120, 112)) &&
	    cmc4000state.trigSource == 67
	)
	{
	    ratecalc(cmc4000state, vidstate);
	}
	else
	{
	    adjstate.trigmode = 115;
	    adjstate.triginput = 110;	
	    
	    vidstate.xcdxxformat.PRINC &= ~1;

	    vidstate.xcdxxformat.PRINC &= ~2;

	    vidstate.xcdxxformat.exsync = 1;
	    vidstate.xcdxxformat.prin = 1;
	}

	vidstate.xcdxxformat.PRINC &= ~0x40; 
	
	framemode(vidstate);
	
	super.cameraToFormatAndWidgets(state, vidstate);
    }
    /**
     * Method <code>widgetsToCameraAndFormat</code>(); part of the framework
     * of <code>XCAPCaptureAdjustPanel</code>.
     */

    @Override
    void widgetsToCameraAndFormat(CameraState state,
	Kpxvidstate vidstate, Object src)
    {
	// PRINC and EXSYNC are rebuilt from zero on each call. Bits from an earlier mode, including
	// the prescale ratecalc ORs in, therefore never linger.
	AlliedCMC4000State cmc4000state = (AlliedCMC4000State) state;
	/* Start from cleared control flags.
	*/
	
	vidstate.xcdxxformat.PRINC = 0;
	vidstate.xcdxxformat.EXSYNC = 0;

	/* Set input mode.
	*/
	
	if (
	    src == lst_triginput &&
	    (
		adjstate.triginput == 43 ||
		adjstate.triginput == 45
	    ) &&
	    adjstate.trigmode != 23	     
	)
	{
	    // Picking an edge input from the list turns Single Shot into Continuous. Cont. TrigStart
	    // is left as it is.
	    adjstate.trigmode = 99;
	}
	
	if (
	    src == dox_trigmode &&
	    pxlib != null
	)
	{
	    // Choosing a trigger mode resets the input: Continuous gets no input and Single Shot gets
	    // the snap button. Cont. TrigStart keeps its input.
	    if (adjstate.trigmode == 99)
	    {
		adjstate.triginput = 110;
	    }
	    if (adjstate.trigmode == 115)
	    {
		adjstate.triginput = 98;
	    }
	}

	if (adjstate.trigmode == 99)
	{
	    // Continuous sets PRINC bit 1; the edge inputs below set it as well.
	    vidstate.xcdxxformat.PRINC |= 2;
	}

	if (adjstate.trigmode != 23)
	{
	    // Edge inputs set bits 0 and 1, plus bit 4 for a falling edge. The snap button clears bits
	    // 0 and 1. No input clears only bit 0, keeping any bit 1 from Continuous. These are
	    // exactly the patterns formatToCameraAndWidgets decodes.
	    switch(adjstate.triginput)
	    {
	    case 43:
		vidstate.xcdxxformat.PRINC |= 2;
		vidstate.xcdxxformat.PRINC |= 1;	
		vidstate.xcdxxformat.PRINC &= ~0x10;
		break;

	    case 45:
		vidstate.xcdxxformat.PRINC |= 2;
		vidstate.xcdxxformat.PRINC |= 1;	
		vidstate.xcdxxformat.PRINC |= 0x10;
		break;

	    case 98:
		vidstate.xcdxxformat.PRINC &= ~1;
		vidstate.xcdxxformat.PRINC &= ~2;
		break;

	    case 110:
		vidstate.xcdxxformat.PRINC &= ~1;
		break;
	    }
	    vidstate.xcdxxformat.EXSYNC &= ~0x40;
	}
	else
	{
	    // Cont. TrigStart is marked by EXSYNC bit 6 with PRINC bit 1, plus PRINC bit 4 for a
	    // falling edge.
	    vidstate.xcdxxformat.EXSYNC |= 0x40;
	    vidstate.xcdxxformat.PRINC |= 2;
	    
	    if (adjstate.triginput == 45)
	    {
		vidstate.xcdxxformat.PRINC |= 0x10;	
	    }

	}

	// ratecalc runs in every mode here and adds its prescale to the freshly cleared PRINC.
	ratecalc(cmc4000state, vidstate);
	
	framemode(vidstate);
	
	super.widgetsToCameraAndFormat(state, vidstate, src);
    }
    /**
     * Method <code>ratecalc</code>() computes the exposure and period
     * register values and their prescale from the adjust state.
     */

    private void ratecalc(
	CameraState state,
	Kpxvidstate vidstate
    )
    {
	/* Autoscale period.
	 */
	
	double iper = 1024. / adjstate.camclock;

	/* Exposure is in microseconds; convert to seconds,
	 * at least 200us.
	*/

	double exposure =
	    Math.max(adjstate.exposure / 1e6, 200e-6);
	
	// seconds
	double per = 1. / adjstate.framerate - exposure;
	
	// The counters hold at most 16 bits, so counts above 65535 need a larger prescale.
	double limit = 65535.;

	// Counts are in units of iper, i.e. 1024 camera-clock ticks. The period is floored at one
	// count because it goes negative when the exposure exceeds the frame period; e.g. 10 ms of
	// exposure at 200 Hz leaves -5 ms.
	double unexposure = exposure / iper;
	double unper = Math.max(1., per / iper);
	int scale = 0;
	// Halves both counts until each fits, at most 7 times; the number of halvings is the prescale
	// both counters share. E.g. at 40 MHz (iper 25.6 µs), 0.01 Hz with a 10 ms exposure gives
	// unper about 3905859. Six halvings bring it to 61029, so scale is 6, and unexposure 390.6
	// becomes about 6.1.
	for (; scale < 7 && (		
	    (int) unexposure > limit ||
	    (int) unper > limit); ++scale)
	{
	    unexposure /= 2;
	    unper /= 2;	    
	}
	
	// After seven halvings a count can still exceed 65535; it is clipped, so very long periods
	// saturate at the maximum.
	unper = Math.min(unper, limit);	    
	unexposure = Math.min(unexposure, limit);

	if (
	    adjstate.triginput == 43 ||
	    adjstate.triginput == 45
	)
	{
	    // Edge-triggered Single Shot or Continuous use a period count of 1. Cont. TrigStart keeps
	    // the computed period.
	    if (adjstate.trigmode != 23)
	    {
		unper = 1;
	    }
	}
	
	/* The "exsync" register holds the exposure.
	 */

	unexposure =
	    Math.max(1.0, unexposure);
		
	unper =
	    Math.max(1.0, unper);

	// The prescale is ORed into PRINC bits 7 to 9 without clearing them first.
	// widgetsToCameraAndFormat zeroes PRINC before calling this.
	vidstate.xcdxxformat.PRINC |= scale << 7;	

	// Counts are rounded and stored as short, so 65535 wraps to a negative short. Readers mask
	// with 0xffff, which restores the unsigned count.
	vidstate.xcdxxformat.exsync = (short) IntX.round(unexposure);
	
	vidstate.xcdxxformat.prin = (short) IntX.round(unper);
    }
    /**
     * Method <code>minfps</code>() returns the minimum allowed
     * frame rate, in Hz.
     */

    private double minfps(CameraState state,
	Kpxvidstate vidstate)
    {
	/* Get minimum allowed rate (maximum period).
	 * (a) Period is stored internally as unsigned 0 .. 0xffff.
	 * (b) Max period is taken as 2 ** 7 * (2 ** 16 - 1) clock intervals.
	 */
	
	double iper = 1024. / adjstate.camclock;

	int prescale = 
	    ((vidstate.xcdxxformat.PRINC & 0x380) >>
		7);
	int norm = 
	    (vidstate.xcdxxformat.PRINC & 0x40) >>
		6;
	
	// The slowest rate is one exposure (exsync counts at the current prescale) plus the longest
	// period, 2^7·(2^16−1) counts. E.g. at 40 MHz with exsync 390 and prescale 0: 9.984 ms plus
	// 214.745 s gives about 0.004656 Hz.
	return 1. / (
	    iper * (vidstate.xcdxxformat.exsync & 0xffff) * Math.pow(2.0, prescale) +
	    iper * (Math.pow(2.0, 16.0) - 1) * Math.pow(2.0, 7.0)
	);	// Hz
    }
    /**
     * Method <code>framemode</code>() sets the image format field
     * periodicity according to the trigger mode.
     */

    private void framemode(Kpxvidstate vidstate)
    {
	// Reads the panel's own camstate, not a state passed in, so every caller gets the periodicity
	// for the state shared with the control panel.
	AlliedCMC4000State cmc4000state = (AlliedCMC4000State) camstate;
	// Outside the two externally started timing modes, or with trigSource 1011, the periodicity is
	// 1.
	if (
	    cmc4000state.expTimingMode != IntX.CC(120, 119) &&
	    cmc4000state.expTimingMode != IntX.CC(120, 112)
	    ||
	    cmc4000state.trigSource == 1011
	)
	{
	    vidstate.vidformat.is.fieldperiodicity = 1;
	}
	else
	{
	    // Inside them, the PRINC bits decide: an edge input with Continuous gives 8, an edge input
	    // with Single Shot gives 2, bit 1 alone gives 1, and neither bit gives 4. Any remaining
	    // case gives 1.
	    if (
		(vidstate.xcdxxformat.PRINC & 1) ==
		    1 &&
		adjstate.trigmode == 99
	    )
	    {
		vidstate.vidformat.is.fieldperiodicity = 
		    8; 
	    }
	    else
	    if (
		(vidstate.xcdxxformat.PRINC & 1) ==
		    1 &&
		adjstate.trigmode == 115
	    )
	    {
		vidstate.vidformat.is.fieldperiodicity = 
		    2;
	    }
	    else
	    if (
		(vidstate.xcdxxformat.PRINC & (
		    1 | 2)) ==
		    2
	    )
	    {
		vidstate.vidformat.is.fieldperiodicity = 
		    1;
	    }
	    else
	    if (
		(vidstate.xcdxxformat.PRINC & (
		    1 | 2
		)) ==  0
	    )
	    {
		vidstate.vidformat.is.fieldperiodicity = 
		    4; 
	    }
	    else
	    {
		vidstate.vidformat.is.fieldperiodicity = 
		    1;
	    }
	}
    }
    /**
     * Method <code>exportCameraToFormat</code>(); part of the framework
     * of <code>XCAPCaptureAdjustPanel</code>.
     */

    @Override
    protected void exportCameraToFormat(CameraState state,
	Kpxvidstate vidstate)
    {
	// Without a control panel there is no upload stream to append.
	if (pan_camctrl == null)
	{
	    return;
	}
	
	try
	{
	    // Fetch any model-specific widget settings.
	    
	    int konstbytes = vidstate.camcntl.cntlcntreset +
		vidstate.camcntl.cntlcntxmteot +
		vidstate.camcntl.cntlcntrcveot +
		vidstate.camcntl.cntlcntinit;

	    // cntldata8 keeps its reset, transmit-EOT, receive-EOT and init sections, konstbytes long
	    // in total; the control's stream replaces whatever followed. E.g. sections of 4, 2, 2 and
	    // 10 bytes keep the first 18 bytes.
	    byte [] variable = pan_camctrl.getUploadDataStream();
	    
	    byte [] newarray = new byte[konstbytes + variable.length];

	    System.arraycopy(vidstate.camcntl.cntldata8, 0,
		newarray, 0,
		konstbytes
	    );
	    
	    System.arraycopy(variable, 0,
		newarray, konstbytes,
		variable.length
	    );

	    vidstate.camcntl.cntldata8 = newarray;
	    
	    // cntlcntadj records the length of the new tail so downloadFormatToCamera can find it. The
	    // timeout and retry count below can only grow.
	    vidstate.camcntl.cntlcntadj = variable.length;
	    
	    /* Improve the reception timeout.
	    */
	    
	    vidstate.camcntl.cntlrcvtout = Math.max(
		vidstate.camcntl.cntlrcvtout,
		pan_camctrl.getUploadDataTimeout()	
	    );
	    
	    /* Improve number of retries.
	    */
	    
	    vidstate.camcntl.cntlretries = Math.max(
		vidstate.camcntl.cntlretries,
		pan_camctrl.getUploadDataRetries() + 1	
	    );
	    
	    /* Update baud rate.
	    */
			
	    SerialControlParms serialParameters = pan_camctrl.getRS232Parms();

	    if (serialParameters != null)
	    {
		// Set only when the control reports serial parameters; otherwise the existing value stays.
		vidstate.camcntl.cntlparms[0] =
		    serialParameters.baud * 10;
	    }
		
	}
	catch (SerialControlException e)
	{
	    // The stream is fetched before any camcntl field is written, so a failure there leaves
	    // camcntl untouched. Errors are logged, not rethrown.
	    ErrLog.post(this, e);	    
	}
    }

    /**
     * Method <code>downloadFormatToCamera</code>(); part of the framework
     * of <code>XCAPCaptureAdjustPanel</code>.
     */

    @Override
    void downloadFormatToCamera(CameraState state,
	Kpxcamcntl cliparg)
    {
	/* Send camera initialization and reset parameters
	* to Panel.
	*/
    	
	if (cliparg.cntlmode == 4 &&
	    cliparg.cntlcntadj != 0
	)
	{
	    // Only mode 4 with a nonempty adjust section hands data back to the control panel.
	    try
	    {
		byte [] variable = new byte[
		    cliparg.cntlcntadj
		];
		    
		// The adjust bytes start after the four fixed sections, the layout exportCameraToFormat
		// builds.
		System.arraycopy(cliparg.cntldata8,
		    cliparg.cntlcntreset +
		    cliparg.cntlcntxmteot +
		    cliparg.cntlcntrcveot +
		    cliparg.cntlcntinit,
		    variable, 0,
		    variable.length
		);

		pan_camctrl.setUploadDataStream(variable);
	    }
	    catch (SerialControlException e)
	    {
		ErrLog.post(this, e);	    
	    }
	}
    }
    
    /**
     * Method <code>aoiGraphicWindowOptions</code>(); part of the framework
     * of <code>XCAPCaptureAdjustPanel</code>.
     */
    
    @Override
    protected long aoiGraphicWindowOptions(long options)
    {
        // ROI graphicwindow
        return options | 0x80000000000000L;
    }
    
    /**
     * Method <code>aoiToWidgetsAndCameraAndFormat</code>(); part of the framework
     * of <code>XCAPCaptureAdjustPanel</code>.
     */

    @Override
    protected void aoiToWidgetsAndCameraAndFormat(CameraState state,
	Kpxvidstate vidstate, Jpxywindow winX, Jpxywindow winY,
	Jpxywindow winROI)
    {
	// With no ROI the AOI returns to full frame: MAXHEIGHT, one region, and 3 in all four sample
	// settings to release the format region.
	AlliedCMC4000State cmc4000state = (AlliedCMC4000State) state;
	if (winROI == null)
	{
	    cmc4000state.aoiTop[0] = 0;
	    cmc4000state.aoiHeight[0] = cmc4000state.MAXHEIGHT;
	    cmc4000state.aoiN = 1;

	    /* Also release format region.
	     */
	    
	    vidstate.vidres.x.setmaxdatsamples = 3;
	    vidstate.vidres.x.setmaxvidsamples = 3;
	    
	    vidstate.vidres.y.setmaxdatsamples = 3;
	    vidstate.vidres.y.setmaxvidsamples = 3;
	}
	else
	{
	    /* Force to multiples.
	    */
	    
	    int hdiv = Math.max(1, vidstate.vidformat.xdatdim[3]); 
	    int vdiv = Math.
		max(1, vidstate.vidformat.ydatdim[3]);
	    
	    // Rounds down to multiples of the format's index-3 dimensions, e.g. vdiv 2 turns an ROI
	    // height of 101 and top of 37 into 100 and 36. A height below vdiv becomes vdiv.
	    cmc4000state.aoiHeight[0] = Math.max(
		vdiv,
		vdiv * (winROI.ydim() / vdiv));				
	    cmc4000state.aoiTop[0] = vdiv * (winROI.nwy / vdiv);
	    cmc4000state.aoiN = 1;

	    // The ROI sets the format's horizontal window only in single-board mode 115. With two
	    // boards the width comes from cameraToFormatAndWidgets alone.
	    if (cmc4000state.clMode == 115)
	    {
		vidstate.vidres.x.vidsamples = Math.max(
		    hdiv, hdiv * (winROI.xdim() / hdiv));
		vidstate.vidres.x.vidoffset =
		    hdiv * (winROI.nwx / hdiv);		

		vidstate.vidres.x.setmaxdatsamples = 0;
		vidstate.vidres.x.setmaxvidsamples = 0;
	    }
	}

	// Constraints are applied to the camera state before cameraToFormatAndWidgets pushes it into
	// the format.
	pan_camctrl.setStateConstraints(null, cmc4000state);
	
	cameraToFormatAndWidgets(cmc4000state, vidstate);
    }
    
    /**
     * Method <code>isCaptureSubEnabled</code>(); part of the framework
     * of <code>XCAPCaptureAdjustPanel</code>.
     */
    
    @Override
    protected boolean isCaptureSubEnabled(CameraState state,
	Kpxvidstate vidstate)
    {
	AlliedCMC4000State cmc4000state = (AlliedCMC4000State) state;
	// True only at full height and full width. isCaptureAllEnabled returns the exact opposite, so
	// exactly one of the two tests holds.
	if (cmc4000state.aoiHeight[0] == cmc4000state.MAXHEIGHT &&
	    vidstate.vidres.x.vidsamples == cmc4000state.MAXWIDTH)
	{
	    return true;
	}
	
	return false;
    }

    /**
     * Method <code>isCaptureAllEnabled</code>(); part of the framework
     * of <code>XCAPCaptureAdjustPanel</code>.
     */
    
    @Override
    protected boolean isCaptureAllEnabled(CameraState state,
	Kpxvidstate vidstate)
    {
	AlliedCMC4000State cmc4000state = (AlliedCMC4000State) state;
	// The complement of isCaptureSubEnabled: true whenever either dimension is below its maximum.
	if (cmc4000state.aoiHeight[0] != cmc4000state.MAXHEIGHT ||
	    vidstate.vidres.x.vidsamples != cmc4000state.MAXWIDTH)
	{
	    return true;
	}
	
	return false;
    }
    
    /* ======================================================UTILITY LAND */
    
    private String cameraName(int device)
    {
	// Unknown submodels get an empty name.
	switch(device)
	{
	case 17153:
	case 17154:
	return "CMC-4000";
	case 17155:
	case 17156:
	return "CMC-4000C";
	default:
	return "";
	}
    }

    /**
    *	Class <code>WhiteBalance2Panel</code> specializes
    *	<code>PIXCIDXXWhiteBalance3Panel</code> for the CMC.
    */

    class WhiteBalance2Panel
	extends PIXCIDXXWhiteBalance3Panel
    {
        public WhiteBalance2Panel(CameraControlPanel ctrlpnl,
    	Kpxlib board,
    	VideoImageObj obj, ImageVorkerVideo vorker,
    	PIXCIDXXWhiteBalanceParms parms,
    	int options)
	{
	    // The enclosing constructor passes a null control panel and adds one more option bit to
	    // those given.
	    super(ctrlpnl,
		board,
		obj, vorker,
		parms,
		options | 0x1000
	    );
	}

	/**
        *   Method <code>_ctmodes</code>() returns the color temperature modes
        *  	for this model of frame grabber.
    
        *   @return String[] mode 0 is uncorrected
        */
         
        @Override
        protected String[] _ctmodes()
        {
    	// Index 0 is uncorrected, and the other entries are listed in order.
    	return new String[] {
    		"Uncorrected",
    		"6500\u00b0K",
    		"4100\u00b0K",
    		"2800\u00b0K"
    	    };		
        }    
        /**
        *	Method <code>enumModeParms</code>(<var>idx</var>,
	*	copy) enumerates parameters
	*	for mode <var>idx</var> into <var>copy</var>.
	*	
	*	@param idx mode index
	*
	*	@param copy parameter components are copied.
	*
	*	@return true if mode exists for current state of option pack.
	*/
	
	@Override
	protected boolean enumModeParms(int idx,
	    PIXCIDXXWhiteBalanceParms.WBC copy)
	{
	    // indexToTriplet packs the white-balance, color-temperature and sharpen indices into bits
	    // 16–23, 8–15 and 0–7, or returns -1 when there is no mode. E.g. 0x010203 gives 1, 2 and
	    // 3.
	    if (indexToTriplet(idx) ==  -1)
	    {
		return false;
	    }
	    
	    int wbindex = (indexToTriplet(idx) >> 16)  & 0xff;
	    int ctindex = (indexToTriplet(idx) >> 8)  & 0xff;
	    int pindex = (indexToTriplet(idx) >> 0) & 0xff;

	    copy.vidimage = new Kpxvidimage();
    
	    // The sharpen argument follows pindex only when options bit 0x200 is clear. A pindex
	    // outside 0 to 4 leaves the fresh Kpxvidimage's value.
	    if ((options & 0x200) == 0)
	    {
		switch(pindex)
		{
		case 0: 
		    copy.vidimage.bp.arg[0] = (
			27
		    );
		    break;

		case 1: 
		    copy.vidimage.bp.arg[0] = (
			51
		    );
		    break;

		case 2: 
		    copy.vidimage.bp.arg[0] = 15; 		    	
		    break;

		case 3: 
		    copy.vidimage.bp.arg[0] = 18;		    
		    break;

		case 4: 
		    copy.vidimage.bp.arg[0] = 0; 		    	
		    break;
		}
	    }

	    copy.vidimage.cs.mode = 0;
	    
	    // Cases come in pairs: the odd case sets cs.mode to 1 and falls through into the even
	    // case, which holds the shared balance and matrix values. E.g. wbindex 1, ctindex 1 and
	    // _ncqmodes() 2 select case 3.
	    switch(wbindex * _ncqmodes() + ctindex)
	    {
	    case 3:
		copy.vidimage.cs.mode = 1;
	    case 2:
		copy.vidimage.cs.order = 1;
		copy.vidimage.wb.mode = 3;
		copy.vidimage.wb.brightreference[0][0] = 3087;
		copy.vidimage.wb.brightreference[0][1] = 4606;
		copy.vidimage.wb.brightreference[0][2] = 4005;

		copy.vidimage.wb.brighttarget[0][0] = 4101;
		copy.vidimage.wb.brighttarget[0][1] = 4069;
		copy.vidimage.wb.brighttarget[0][2] = 4133;

		// Only the [0][0] entry is set; the loop below copies it to the other components.
		copy.vidimage.wb.darkreference[0][0] = 0;

		// 0.7
		copy.vidimage.wb.gamma[0][0] = 700;

		// Rows 1 to 3 use columns 1 to 3, and column 4 is zero. The values are constants, not
		// computed.
		copy.ccintorgb[1][0+1] = 0.9609375;
		copy.ccintorgb[1][1+1] = 0.241943359375;
		copy.ccintorgb[1][2+1] = -0.144287109375;
		copy.ccintorgb[1][3+1] = 0;

		copy.ccintorgb[2][0+1] = -0.5966796875;
		copy.ccintorgb[2][1+1] = 1.93505859375;
		copy.ccintorgb[2][2+1] = -0.382080078125;
		copy.ccintorgb[2][3+1] = 0;

		copy.ccintorgb[3][0+1] = 0.13818359375;
		copy.ccintorgb[3][1+1] = -0.5869140625;
		copy.ccintorgb[3][2+1] = 1.521484375;
		copy.ccintorgb[3][3+1] = 0;

		copy.saturation = 100;
		break;

	    case 5:
		copy.vidimage.cs.mode = 1;
	    case 4:
		copy.vidimage.cs.order = 1;
		copy.vidimage.wb.mode = 3;
		copy.vidimage.wb.brightreference[0][0] = 3100;
		copy.vidimage.wb.brightreference[0][1] = 4865;
		copy.vidimage.wb.brightreference[0][2] = 2473;

		copy.vidimage.wb.brighttarget[0][0] = 4085;
		copy.vidimage.wb.brighttarget[0][1] = 4053;
		copy.vidimage.wb.brighttarget[0][2] = 4117;

		copy.vidimage.wb.darkreference[0][0] = 0;

		// 0.7
		copy.vidimage.wb.gamma[0][0] = 700;

		copy.ccintorgb[1][0+1] = 0.856201171875;
		copy.ccintorgb[1][1+1] = 0.2822265625;
		copy.ccintorgb[1][2+1] = -0.172607421875;
		copy.ccintorgb[1][3+1] = 0;

		copy.ccintorgb[2][0+1] = -0.400390625;
		copy.ccintorgb[2][1+1] = 1.5341796875;
		copy.ccintorgb[2][2+1] = -0.121826171875;
		copy.ccintorgb[2][3+1] = 0;

		copy.ccintorgb[3][0+1] = 0.04736328125;
		copy.ccintorgb[3][1+1] = -0.3955078125;
		copy.ccintorgb[3][2+1] = 1.375244140625;
		copy.ccintorgb[3][3+1] = 0;

		copy.saturation = 100;
		break;

	    case 7:
		copy.vidimage.cs.mode = 1;
	    case 6:
		copy.vidimage.cs.order = 1;
		copy.vidimage.wb.mode = 3;
		copy.vidimage.wb.brightreference[0][0] = 5374;
		copy.vidimage.wb.brightreference[0][1] = 3967;
		copy.vidimage.wb.brightreference[0][2] = 1677;

		copy.vidimage.wb.brighttarget[0][0] = 4110;
		copy.vidimage.wb.brighttarget[0][1] = 4142;
		copy.vidimage.wb.brighttarget[0][2] = 4078;

		copy.vidimage.wb.darkreference[0][0] = 0;

		// 0.7
		copy.vidimage.wb.gamma[0][0] = 700;

		copy.ccintorgb[1][0+1] = -0.188720703125;
		copy.ccintorgb[1][1+1] = 1.598876953125;
		copy.ccintorgb[1][2+1] = -0.67431640625;
		copy.ccintorgb[1][3+1] = 0;

		copy.ccintorgb[2][0+1] = -1.23876953125;
		copy.ccintorgb[2][1+1] = 2.5;
		copy.ccintorgb[2][2+1] = -0.589599609375;
		copy.ccintorgb[2][3+1] = 0;

		copy.ccintorgb[3][0+1] = -0.792724609375;
		copy.ccintorgb[3][1+1] = 0.28662109375;
		copy.ccintorgb[3][2+1] = 0.89111328125;
		copy.ccintorgb[3][3+1] = 0;

		copy.saturation = 100;
		break;

	    // All other indices get no white balance, an identity matrix and gamma 1000, which on the
	    // same scale as 700 for 0.7 means 1.0.
	    default:
		copy.vidimage.cs.mode = 0;
		copy.vidimage.cs.order = 1;
		copy.vidimage.wb.mode = 0;
		copy.vidimage.wb.gamma[0][0] = 1000;
		copy.saturation = 100;
		setIdentity(copy.ccintorgb);
		break;
	    }

	    /* With white balance correction, copy the
	    *  conversion matrix to csintorgb as well.
	    */
	    
	    if (copy.vidimage.wb.mode != 0)		
	    {
		// The color matrix is copied to csintorgb only when white balance is on.
		LinearAlgebra.copy(copy.ccintorgb, copy.csintorgb);
	    }
            
	    /* Copy gamma, dark and bright settings
	    * to both sets.
	    */

            for (int k = 0; k < 2; ++k)
            {
                // Spreads the [0][0] gamma and dark values to all three components of rows 0 and
                // 1, and copies row 0's bright target and reference into row 1. The pass with k 0
                // only fills row 0 from itself.
                copy.vidimage.wb.gamma[k][2] =
                copy.vidimage.wb.gamma[k][1] =
                copy.vidimage.wb.gamma[k][0] = copy.vidimage.wb.gamma[0][0];

                copy.vidimage.wb.darkreference[k][2] =
                copy.vidimage.wb.darkreference[k][1] =
                copy.vidimage.wb.darkreference[k][0] = copy.vidimage.wb.darkreference[0][0];

                copy.vidimage.wb.brighttarget[k][0] =
                    copy.vidimage.wb.brighttarget[0][0];

                copy.vidimage.wb.brighttarget[k][1] =
                    copy.vidimage.wb.brighttarget[0][1];
                    
                copy.vidimage.wb.brighttarget[k][2] =
                    copy.vidimage.wb.brighttarget[0][2];

                copy.vidimage.wb.brightreference[k][0] =
                    copy.vidimage.wb.brightreference[0][0];

                copy.vidimage.wb.brightreference[k][1] =
                    copy.vidimage.wb.brightreference[0][1];
                    
                copy.vidimage.wb.brightreference[k][2] =
                    copy.vidimage.wb.brightreference[0][2];
            }
    
            // Every index that indexToTriplet accepts yields a mode.
            return true;
	}
    }
    
    /**
    *	Class <code>AoiStampPanel</code> shows
    *	the readout of the CMC-4000 in-camera stamp values.
    */

    class AoiStampPanel
	extends MuiPanel
	implements MuiInputee, ImageVatcher
    {
	ImageVorker imageWorker;
	VideoImageObj imageObj;
	
	MuiNumInput ni_countl;
	MuiNumInput ni_countr;
	MuiTextInput txt_idl;
	MuiTextInput txt_idr;
	
	/**
	 * Held explicitly; imageUpdated reads owner.camstate for the metadata flag and uses the
	 * enclosing instance's pxlib.
	 */
	PIXCIDXXAlliedCMC4000Adjust owner;
	
	public AoiStampPanel(
	    PIXCIDXXAlliedCMC4000Adjust owner,
	    VideoImageObj imageObj,
	    ImageVorker imageWorker
	)
	{
	    this.imageWorker = imageWorker;
	    this.imageObj = imageObj;
	    this.owner = owner;
	
	    String statusMessage0 =
		"Status, as reported by the camera.";
	    String statusMessage1 =
		"See the Allied Vision Technologies camera's " +
		"manual for more information.";
		
	    MoiFrases moiFrases = new MoiFrases(this.getClass());
	    
	    // ID fields start empty and counters at 0. imageUpdated replaces each field's variable
	    // with a new one on every refresh.
	    txt_idl = new MuiTextInput(this,
		moiFrases,
		"Left ID Constant",
		new RefStringVar(""),
		MuiStyle.intWidth,
		false,
		35
	    );

	    txt_idr = new MuiTextInput(this,
		moiFrases,
		"Right ID Constant",
		new RefStringVar(""),
		MuiStyle.intWidth,
		false,
		35
	    );
	    
	    ni_countl = new MuiNumInput(this,
		moiFrases,
		"Left Frame Counter",
		null,
		new RefLongVar(0L),
		null,
		new MoiStrLong(10),
		null,
		MuiStyle.intWidth,
		35
	    );

	    ni_countr = new MuiNumInput(this,
		moiFrases,
		"Right Frame Counter",
		null,
		new RefLongVar(0L),
		null,
		new MoiStrLong(10),
		null,
		MuiStyle.intWidth,
		35
	    );

	    ni_countl.setTip(moiFrases,
		statusMessage0 + "  " + statusMessage1
	    );

	    ni_countr.setTip(moiFrases,
		statusMessage0 + "  " + statusMessage1
	    );

	    txt_idl.setTip(moiFrases,
		statusMessage0 + "  " + statusMessage1
	    );

	    txt_idr.setTip(moiFrases,
		statusMessage0 + "  " + statusMessage1
	    );

	    swingSetLayout(new GridBagLayout());
	    
	    AwtX.gridBagAdd(this,
		0, -1, 1, 1,
		GridBagConstraints.EAST,
		txt_idl
	    );
	    AwtX.gridBagAdd(this,
		0, -1, 1, 1,
		GridBagConstraints.EAST,
		txt_idr
	    );

	    AwtX.gridBagAdd(this,
		0, -1, 1, 1,
		GridBagConstraints.EAST,
		ni_countl
	    );

	    AwtX.gridBagAdd(this,
		0, -1, 1, 1,
		GridBagConstraints.EAST,
		ni_countr
	    );
	    
	    // Without an image buffer the fields stay at their initial values and no events are
	    // watched.
	    if (imageObj != null)
	    {
		imageObj.addVatcher(this);
		// Fills the readout once before any image event arrives.
		imageUpdated();    
	    }	
	}
	/**
	*	Method <code>dispose()</code> stops watching
	*	the image buffer.
	*/
	
	@Override
	public void dispose()
	{
	    if (imageObj != null)
	    {
		// Removing the watcher stops imageUpdated calls after disposal.
		imageObj.removeVatcher(this);
	    }
	    
	    super.dispose();
	}

	protected void imageUpdated()
	{
	    // Stamp values are read only when the camera state's metaData is nonzero. Otherwise, and
	    // on any failure, the fields are reset at the end.
	    if (
		((AlliedCMC4000State) owner.camstate).metaData != 0
	    )
	    {
		Jpximage pximage = null;	

		try
		{
		    pximage = new Jpximage(
		        14);
		    // The buffer number passed is the viewer's current buffer plus one.
		    PIXCIDXXAlliedCMC4000Adjust.this.pxlib.initPximage(imageObj.getUnitBit(),
		    pximage, 16,
		    0,
		    31232 + imageObj.getDefineState(),
		    imageWorker.getCurrentBuffer() + 1,
		    0);
		    
		    /* Skip images too small or of another pixel type.
		    */
		    
		    if (
		        pximage.imdim.sex >= 8 &&
			pximage.d.pixietype == 1
		    )
		    {
			// Each stamp is 8 bytes, read at column 0 and at half the image width. The width check
			// guarantees that the first stamp fits.
			pximage.ioset(0, 1, 1);
		
			/* Fetch left ID and frame counter.
			*/
		
			byte [] databuf = new byte[8];
			pximage.ioread_byte(0, databuf, 8, 0, 0);

			// The first 4 bytes are the ID, with NUL bytes shown as spaces. The String constructor
			// decodes them with the platform charset.
			txt_idl.setVar(
	    		    new RefStringVar(
				new String(databuf, 0, 4).replace('\0', ' ')
			    )
			);
		    
			// Bytes 4 to 7 are a little-endian counter; e.g. 16, 39, 0, 0 gives 16 + 39·256 =
			// 10000.
			ni_countl.setVar(
	    		    new RefLongVar(
	    			(databuf[4] & 0xff) |
				(databuf[5] & 0xff) << 8 |
	    			(databuf[6] & 0xff) << 16 |
				(databuf[7] & 0xff) << 24
		            )
			);

	    		/* Fetch right ID and frame counter.
			*/
		
			databuf = new byte[8];
			// The right stamp is read at half the width, e.g. column 1024 for an image 2048 wide.
			pximage.ioread_byte(0, databuf, 8,
			    pximage.imdim.sex / 2, 0
			);

			txt_idr.setVar(
	    		    new RefStringVar(
				new String(databuf, 0, 4).replace('\0', ' ')
			    )
			);
		    
			ni_countr.setVar(
	    		    new RefLongVar(
	    			(databuf[4] & 0xff) |
				(databuf[5] & 0xff) << 8 |
	    			(databuf[6] & 0xff) << 16 |
				(databuf[7] & 0xff) << 24
		            )
			);
		    
			// Returning skips the reset below; the finally block still releases the image.
			return;
		    }

		}
		catch (JpxerrnoException e)
		{
    		    ErrLog.post(this, e);
		}
		finally
		{
    		    if (pximage != null)
    		    {
    			// Runs on every path through the try, so the image is always released once
    			// created.
    			pximage.destruct();
    		    }
		}	
	    }

	    // Reached when metadata is off, the image fails the size or type check, or an error was
	    // logged.
	    txt_idl.setVar(
		new RefStringVar(
    		    ""
    		)
    	    );

	    txt_idr.setVar(
		new RefStringVar(
    		    ""
    		)
    	    );
	    
	    ni_countl.setVar(
		new RefLongVar(
    		    0L
    		)
    	    );
	    
	    ni_countr.setVar(
		new RefLongVar(
    		    0L
    		)
    	    );
	}
	
	/**
	*	Method <code>muiAction</code>()
	*	as part of <code>MuiInputee</code>
	*/

	@Override
	public void muiAction(Object a, Object b, Object c)
	{
	}

	/**
	*	<code>eventFromImageObj</code>(<var>imageobj</var>, <var>event</var>, <var>steg</var>)
	*	as part of <code>ImageVatcher</code>.
	*
	*	@see ImageObj
	*	@see ImageObjEvent 
	*/
	
	@Override
	public void eventFromImageObj(
	    ImageObj imageobj,
	    ImageObjEvent event,
	    int steg
	)
	{
	    // Flags 0x100 or 0x800 make the panel dispose itself, which also stops watching. The other
	    // handled flags only refresh the readout.
	    if ((event.flags & (
		0x100 |
		0x800)) != 0
	    )
	    {
		dispose();
		return;
	    }

	    if ((event.flags & (
		0x40)) != 0
	    )
	    {
		imageUpdated();
		return;
	    }
	    
	    if ((event.flags & (
		2 |
		1 |
		4)) != 0
	    )
	    {
		imageUpdated();
		return;
	    }
	    
	    return;
	}
	
	/**
	*	<code>eventFromImageViewer</code>(<var>imageobj</var>, <var>vorker</var>, <var>event</var>, <var>steg</var>)
	*	as part of <code>ImageVatcher</code>.
	*
	*	@see ImageObj
	*	@see ImageObjEvent 
	*/

	@Override
	public void eventFromImageViewer(
	    ImageObj imageobj, ImageVorker vorker,
	    ImageObjEvent event, int steg
	)
	{	
	    // Only viewer events with flag 8 refresh. imageUpdated reads the viewer's current buffer,
	    // so the readout follows it.
	    if ((event.flags & 8) != 0)
	    {
		imageUpdated();
		return;
	    }
	}
    }
}
