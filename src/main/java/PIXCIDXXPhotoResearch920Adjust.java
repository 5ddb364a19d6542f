import java.awt.BorderLayout;
import java.awt.GridBagLayout;

/**
* This is a <code>PIXCIDXXPhotoResearch920Adjust</code> process control dialog for a 
* Photo_Research_920 based configuration. 
* <p>
*/
class PIXCIDXXPhotoResearch920Adjust extends XCAPCaptureAdjustPanel implements MuiInputee {

	final PIXCIDXXPhotoResearch920Parms keeper = PIXCIDXXPhotoResearch920Parms.keeper;

/** Adjust state */
	PIXCIDXXPhotoResearch920State adjstate = null;
	
/** PhotoResearch920Control dialog */
	PhotoResearch920Control pan_camctrl;

/** Card of cards */
	MuiCard card, card0;

/**
* Constructs <code>PIXCIDXXPhotoResearch920Adjust</code> panel.
* @param parent parent frame for dialog
* @param kpxlib <code>Kpxlib</code> class for devices hardware
* @param unitview <code>VideoImageObj</code> image object source of data
* @param imagevorker object containing video subsystem features
* @param options box of options
* @param options1 box of peculiar options
* @param panel title string
*/
	public PIXCIDXXPhotoResearch920Adjust(
		MuiFrame parent, Kpxlib kpxlib, VideoImageObj unitview,
		ImageVorkerVideo imagevorker, int options, int options1, String panel) {

		// Bit 0x100 is always added to the options passed to the superclass, whatever the caller
		// gave.
		super(parent, kpxlib, unitview, imagevorker, true, options | 0x100);


// option bit 1 resets adjust and camera state to defaults
	if(((options & 1) != 0) || keeper.adjstate[getUnitID()] == null) {
		// Option bit 1, or no kept state for this unit, starts from defaults; otherwise it works
		// on a clone, so the kept copy changes only when dispose writes it back.
		captadjparms = adjstate = new PIXCIDXXPhotoResearch920State();
	} else {
		captadjparms = adjstate = (PIXCIDXXPhotoResearch920State)keeper.adjstate[getUnitID()].clone();
	}
	if(((options & 1) != 0) || keeper.camstate[getUnitID()] == null) {
		// Camera state follows the same rule as adjust state: option bit 1 or a missing entry
		// creates fresh defaults.
		keeper.camstate[getUnitID()] = new PhotoResearch920State();
	}
// option bit 4 resets serial parameters to defaults
	if(((options & 4) != 0) || keeper.rs232parm[getUnitID()] == null) {
		keeper.rs232parm[getUnitID()] = new RS232SerialControlParms();
	}
	// The control edits this clone; dispose copies the control's state back into keeper.
	camstate = (PhotoResearch920State)keeper.camstate[getUnitID()].clone();

// camstate variable in inherited class points at this copy

// create the top control widgets

	camctrl = pan_camctrl = new PhotoResearch920Control(
	/*unitform*/			this, (PhotoResearch920State)camstate, keeper.rs232parm[getUnitID()], "", "",
	/*options*/		(((options & 0x40) != 0) ? CameraControlPanel.NOSHOWANDTELL : 0)
	);

// read MUI input
	MoiFrases myfrases = new MoiFrases(this.getClass());
	// Widgets are read before setMuiDisable, so enable and disable decisions see the current
	// input.
	getMuiInput(null);

// configure MUI monitored widgets for enable-disable
	setMuiDisable(camstate);

// create the Capture and Preset parm cards
	MuiBoxN card01 = new MuiBoxN(myfrases, "Note", new GridBagLayout(), 3407872);
	// The warning is always attached to the note card; option bit 2 only keeps that card out of
	// the stack.
	this.addPreliminaryWarning(card01);
	card0 = new MuiCard(393216);
	if(((options & 2) == 0)) {
		card0.addCard(myfrases, "!!", "Capt !!", card01);
	}
	card0.addCard(myfrases, "Buf", "Capt Buf", box_bufs);
	card = new MuiCard(1310720);
	card.addCard(myfrases, "Capt", new MuiBox1(myfrases, "Capture", new MuiBorderPanel(
			null, null, card0, null, box_live)));
	card.addCard(myfrases, "Preset", pan_saved);

// create the parent panel that links the card stacks
	this.swingSetLayout(new BorderLayout());
	this.swingAdd("Center", new MuiBox1(panel, pan_camctrl));
	// With no image object the board name is the title; otherwise the model configured for that
	// unit is.
	this.swingAdd("West", new MuiBox1((unitview == null)?(kpxlib.getBoardName()):(kpxlib.modelName(kpxlib.getConfModel(unitview.getUnitID()), true)), card));

// show the panel
	this.pack();
	this.setDefaultLocation();
	this.setVisible(true);

// set hooks now unless option bit 0x40 defers them
	if(((options & 0x40) == 0)) {
		// This calls the superclass directly, skipping this class's override, so showAndTell is
		// not called on this path.
		super.setHooks();
	}

	return;
}

/**
* Sets listening hooks on Adjusters and starts monitoring.
*/
	@Override
	protected void setHooks() {

	// Only when hooks were deferred by bit 0x40 is the camera control shown before monitoring
	// starts.
	if(((_options & 0x40) != 0)) {
		if(pan_camctrl instanceof PhotoResearch920Control) {
			pan_camctrl.showAndTell();
		}
	}
	
	super.setHooks();

	return;
}

/**
* Shuts down underlying active objects and listeners.
*/
	@Override
	public void dispose() {

// save state to statics

	if(pan_camctrl != null) {
		try {
		// A state of another type is ignored, leaving the previously kept camera state in place.
		keeper.camstate[getUnitID()] = (PhotoResearch920State)pan_camctrl.getCameraState();
		} catch (ClassCastException cce) { }
		keeper.rs232parm[getUnitID()] = (RS232SerialControlParms)pan_camctrl.getRS232Parms();
		// A clone is stored so later edits to this panel's state do not alter the kept settings.
		keeper.adjstate[getUnitID()] = (PIXCIDXXPhotoResearch920State)adjstate.clone();
	}

// shut down the camera control

	if(pan_camctrl != null) {		
		// State is saved above while the control is still open; disposing it first would lose it.
		pan_camctrl.dispose();
	}

	super.dispose();

	return;
}

/**
* Obtains the adjust panel (interactive) type.
* @return type code
*/
	static public int getAdjustPanelType() {
		return TYPECAMERACUSTOM;
	}

/*
* <code>getMuiInput</code> reads input from window components.
*/
	@Override
	void getMuiInput(Object component) {

		super.getMuiInput(component);		// use superior class method

		return;
	}

/*
* <code>setMuiInput</code> posts state to the widgets.
*/
	@Override
	void setMuiInput() {
	
		super.setMuiInput();		// use superior class method

		return;
	}

/*
* <code>setMuiDisable</code> disables (or enables) things pertaining to 
* specific camera capabilities.
*/
	@Override
	void setMuiDisable(CameraState camstate, Kpxvidstate vidparms) {
		// The cast throws ClassCastException for any other camera state class.
		PhotoResearch920State state = (PhotoResearch920State)camstate;	// checks the state type
		pan_camctrl.isChannelOpenOrOffline();

		super.setMuiDisable(camstate, vidparms);		// use superior class method

		return;
	}

/*
* <code>formatToCameraAndWidgets</code> munges videostate structure entries
* to match camera parms.
*/
	@Override
	void formatToCameraAndWidgets(CameraState camstate, Kpxvidstate vidstate) {
		PhotoResearch920State state = (PhotoResearch920State)camstate;

//munge bits

	if(vidstate.vidformat.dat.pixbits[0][0][0] == 8 && state.mode == 115) {
		state.mode = 102;
	} else if(vidstate.vidformat.dat.pixbits[0][0][0] == 16){
		state.mode = 115;
	}

	super.formatToCameraAndWidgets(camstate, vidstate);			// use superior method

		return;
	}

/*
* <code>cameraToFormatAndWidgets</code> munges videostate structure entries
* to match camera parms.
*/
	@Override
	void cameraToFormatAndWidgets(CameraState camstate, Kpxvidstate vidstate) {
		PhotoResearch920State state = (PhotoResearch920State)camstate;

		// Mode 115 means 16 bits per pixel, 2 pixels per clock and 16/8 = 2 bytes per pixel.
		if(state.mode == 115) {																									
			vidstate.vidformat.is.hoffset = 42;
			vidstate.vidformat.is.pixelsperclock = 2;
			vidstate.vidformat.is.fieldperiodicity = 4;
			vidstate.vidimage.mt.mode = 1;
			vidstate.vidimage.mt.arg[0] = 54;
			int pixels = vidstate.vidformat.dat.pixbits[0][0][1] = vidstate.vidformat.dat.pixbits[0][0][0] = 16;
			vidstate.vidformat.dat.pixmems[0] = pixels/8;
		}

		// Modes 102 and 117 mean 8 bits, 4 pixels per clock and 1 byte per pixel; any other mode
		// leaves vidstate as it was.
		if(state.mode == 102 || state.mode == 117) {
			vidstate.vidformat.is.hoffset = 21;
			vidstate.vidformat.is.pixelsperclock = 4;
			vidstate.vidformat.is.fieldperiodicity = 1;
			vidstate.vidimage.mt.mode = 0;
			int pixels = vidstate.vidformat.dat.pixbits[0][0][1] = vidstate.vidformat.dat.pixbits[0][0][0] = 8;
			vidstate.vidformat.dat.pixmems[0] = pixels/8;
		}

	super.cameraToFormatAndWidgets(camstate, vidstate);		// use superior method

		return;
	}

/**
* Handles MUI interactions: reads input when the source is a <code>MuiInput</code>,
* then passes the action to the superior class.
* @param source thing was component
* @param action thing was compelled
* @param data thing was grabbed
*/
	@Override
	public void muiAction(Object source, Object action, Object data) {

	if(source instanceof MuiInput) {
		getMuiInput(source);
	}

	// The data argument is not passed on.
	super.muiAction1(source, action);	// use superior class method

return; }

}
