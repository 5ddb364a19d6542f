import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

/**
 * XCAP camera adjust panel for Critical Link 2521 and 1910 cameras.
**/
@SuppressWarnings("serial")
class PIXCIDXXCriticalLink2521Adjust extends XCAPCaptureAdjustPanel implements MuiInputee {

	final PIXCIDXXCriticalLink2521Parms keeper = PIXCIDXXCriticalLink2521Parms.keeper;

	MuiDoxInput dox_trigmode;
	MuiNumInput ni_framerate;
	MuiNumInput ni_exposure;
	MuiNumInput ni_trigerate;
	MuiListInput lst_triginput;
	MuiListInput lst_trigMode;
	MuiListInput lst_bitpack;
	MuiFlip flp_framerate;

	int submodel;
	int model;

	/** Local copy of adjust state kept in keeper for this instance of panel. */
	PIXCIDXXCriticalLink2521State adjstate = null;
	CriticalLink2521Control pan_camctrl;
	MuiCard card;
	MuiCard card0;
	MuiBoxN box_trig;

	
/** 
Construct a panel to display and adjust camera controls.
**/
public PIXCIDXXCriticalLink2521Adjust (MuiFrame fm, Kpxlib kpxdev,
		VideoImageObj vidimg, ImageVorkerVideo imgworker, int options,
		int model, int submodel, String title) {
	super(fm, kpxdev, vidimg, imgworker, true, options);

	this.submodel = submodel;
	this.model = model;
	// Get prior captured settings or defaults.
	if ((options & 1) != 0
	|| keeper.camstate[getUnitID()] == null)
		keeper.camstate[getUnitID()] =
		new CriticalLink2521State (cameraName(submodel));
	if ((options & 1) != 0
	|| keeper.adjstate[getUnitID()] == null) {
		captadjparms = adjstate = new PIXCIDXXCriticalLink2521State ();
	}
	else {
		// Edits work on a clone; keeper is updated only in dispose.
		captadjparms = adjstate =
				(PIXCIDXXCriticalLink2521State) keeper.adjstate[getUnitID()].clone();
	}
	if ((options & 4) != 0
	|| keeper.camlinkparm[getUnitID()] == null)
		keeper.camlinkparm[getUnitID()] =
		new KxclibCamLinkSerialControlParms (vidimg != null);
	else if (vidimg != null
		&& keeper.camstate[getUnitID()].ctrlmode != CameraState.OFFLINE) {
		keeper.camlinkparm[getUnitID()].open = 1;
	}

	// Create new local copies for this dialog.
	camstate = (CriticalLink2521State) keeper.camstate[getUnitID()].clone();
	modelToCamera (camstate);

	// Provide serial communication parameters, if applicable,
	// to the camera control proxy.
	camctrl = pan_camctrl = new CriticalLink2521Control (this,
		(CriticalLink2521State) camstate,
		vidimg == null ? nullPxlibCameraLinkSerialControlParms ()
		  : keeper.camlinkparm[getUnitID()],
		title, cameraName(submodel),
		vidimg == null ? nullPxlibCameraLinkSerialControl ()
		  : new KxclibCamLinkSerialControl (kpxdev, getUnitID()),
		(options & 0x40) != 0 ? CameraControlPanel.NOSHOWANDTELL : 0);

	// Construct and layout GUI.
	MoiFrases ut = new MoiFrases (getClass ());
	Kxcdevinfo kxcdevinfo = ((Kxclib)kpxdev).getKxcdevinfo (getUnitID());

	// Trigger panel
	this.lst_trigMode = new MuiListInput (this,
			new RefIntVar(((CriticalLink2521State) camstate).trigMode), ut,
			"Camera Trigger Mode", MuiStyle.intWidth, true,
			32);
		lst_trigMode.addItem (ut, "Free-Run", 105);
		lst_trigMode.addItem (ut, "Ext. Trigger", 120);
		lst_trigMode.fixVar ();
		lst_trigMode.setTip(ut,
				"Camera's operating mode; a duplicate of the Exposure Mode"
				+" control for convenience. See the Critical Link camera's manual"
				+" for more information.");
	
	// Bit packing panel.
	this.lst_bitpack = new MuiListInput (this,
		new RefIntVar(adjstate.bitpack), ut,
		"Bit Packing", MuiStyle.intWidth, true,
		32);	
		lst_bitpack.addItem (ut, "Off", 16);
		// "On" is offered only on CL2E1-series boards whose FPGA level is at least 2, or whose
		// level cannot be read (null devinfo).
		if (fpgaCL2E1Series(model)
		&& (kxcdevinfo == null || kxcdevinfo.fpgalevel >= 2))
			lst_bitpack.addItem (ut, "On", 12);
		lst_bitpack.fixVar ();
		lst_bitpack.setTip (ut,
		"With bit depth of 12 w. Base mode: Select unpacked, Off,"
		     + " for faster display rates and processing;"
		     + " select On for a smaller frame buffer,"
		     + " more frame buffers in a given amount of memory, and smaller"
		     + " and more efficient video to disk files.");
	
	// Continuous mode panel.
		this.dox_trigmode = new MuiDoxInput (this,
			new RefIntVar(adjstate.trigmode), -1,
			true, 131072);
		dox_trigmode.addItem (ut, "Single Shot", 115, true);
		dox_trigmode.addItem (ut, "Continuous", 99, true);
		dox_trigmode.fixVar ();
		dox_trigmode.setTip (ut,
				"In camera modes where initiation of each exposure is controlled"
			+ " externally (to the camera), whether the frame grabber is to"
			+ " continuously generate periodic exposure pulses.");

	// Exposure trigger panel.
		this.lst_triginput = new MuiListInput (this,
			new RefIntVar(adjstate.triginput), ut,
			"Trigger Input", MuiStyle.intWidth, true,
			32);
		lst_triginput.addItem (ut, "None", 110);
		lst_triginput.addItem (ut, "Rising Edge", 43);
		lst_triginput.addItem (ut, "Falling Edge", 45);
		lst_triginput.addItem (ut, "Snap Button", "Button", 98);
		lst_triginput.fixVar ();
		lst_triginput.setTip (ut,
				"In camera modes where initiation of each exposure is controlled"
			+ " externally (to the camera), how each single exposure is to be triggered:"
			+ " By clicking Snap (no external trigger),"
			+ " the rising edge of an external trigger,"
			+ " or the falling edge of an external trigger.");

	// Frame rate panel.
		this.ni_framerate = new MuiNumInput (this,
			ut, "Controlled Frame Rate", null, 
			new RefDblVar(adjstate.framerate),
			new MoiConstraintDblFreq(0.003, 58000.0),
			new MoiStrDblFreq(102, 3, MuiStyle.intWidth, 786438,
				262144, 262144),
			new MoiIncDecDbl(1.0,1.0,5,4),
			MuiStyle.intWidth, -1069481952);
		ni_framerate.setTip (ut,
"In camera modes where the initiation of each exposure is controlled"
+ " externally (to the camera) and where the frame grabber is generating"
+ " periodic exposure pulses, the period, or rate,"
+ " of the exposure pulses.");

	// Minimum retrigger period panel.
		this.ni_trigerate = new MuiNumInput (this,
			ut, "Min. Retrigger Period", null, 
			new RefDblVar(adjstate.framerate),
			new MoiConstraintDblFreq(0.003
				, 58000.0),
			new MoiStrDblFreq(102, 3, MuiStyle.intWidth,
				786528,
				32,
				262144),
			new MoiIncDecDbl(1.0,1.0,5,4),
			MuiStyle.intWidth, -1069481952);
		ni_trigerate.setTip (ut,
"The minimum period after application of one trigger during which"
+" any additional triggers to the frame grabber are ignored.");

	// Exposure time panel.
		this.ni_exposure = new MuiNumInput (this,
			ut, "Controlled Exposure", null, 
			new RefDblVar(adjstate.exposure),
			new MoiConstraintDblTime (0.064,
				4.0*Math.pow(2.0,7.0)*Math.pow(2.0,16.0)/62.5),
			new MoiStrDblTime(102, 3, MuiStyle.intWidth,
				15, 2,
				1),
			new MoiIncDecDbl(10.0),
			MuiStyle.intWidth, -1069481952);
		ni_exposure.setTip (ut,
"In camera modes where the duration of each exposure is controlled"
+" externally (to the camera) and by the frame grabber,"
+" the duration of the exposure pulses.");

		this.flp_framerate = new MuiFlip ();
		flp_framerate.addFlip(102, ni_framerate);
		flp_framerate.addFlip(116, ni_trigerate);

	// Update the local state from the widgets.
		getMuiInput (null);
		setMuiDisable (camstate);

	// Lay out the rows and columns of the panel.
  	box_trig = new MuiBoxN (ut,
		"Trigger", new GridBagLayout(), 3407872);
	AwtX.gridBagAdd (box_trig, 
		0, -1, 1,1, GridBagConstraints.EAST, lst_trigMode);
	MuiBoxN box_resolution = new MuiBoxN (ut,
		"Resolution", new GridBagLayout(), 3407872);
	// Resolution panel provides AOI buttons rather than AOI dims.
	MuiBoxN box_note = new MuiBoxN (ut,
		"Note", new GridBagLayout(), 3407872);
		addPreliminaryWarning (box_note);

	if (fpgaCL2E1Series(model))
		AwtX.gridBagAdd (box_resolution, 0, -1, 1,1,
		GridBagConstraints.EAST, lst_bitpack);
	AwtX.gridBagAdd (box_resolution, 0, -1, 1,1, GridBagConstraints.EAST, 
		GridBagConstraints.HORIZONTAL, btn_aoiall, MuiStyle.getScaledVerticalInsets());
	AwtX.gridBagAdd (box_resolution, 0, -1, 1,1, GridBagConstraints.EAST, 
		GridBagConstraints.HORIZONTAL, btn_aoisub);

	this.card0 = new MuiCard(393216);
	// Add note for the B1910 model.
	if (submodel == 18690
	&& (options & 2) == 0) {
		card0.addCard (ut, "!!", "Capt !!", box_note);
	}
	card0.addCard (ut, "Buf", "Capt Buf", box_bufs);
	card0.addCard (ut, "Res", "Capt Res", box_resolution);
	card0.addCard (ut, "Trig", "Capt Trig", box_trig);

	this.card = new MuiCard(1310720);
	card.addCard (ut, "Capt", new MuiBox1 (ut,
		"Capture", new MuiBorderPanel (null, null, card0, null, box_live)));
	card.addCard (ut, "Preset", pan_saved);

	// Show the panel.
	this.swingSetLayout (new BorderLayout());
	// Show the panel's contents.
	this.swingAdd ("East",	new MuiBox1 (title, pan_camctrl));
	this.swingAdd ("Center", new MuiBox1
		 (vidimg == null ? kpxdev.getBoardName()
		   : kpxdev.modelName(kpxdev.getConfModel(vidimg.getUnitID()), true),
		 card));
	pack();
	setDefaultLocation();
	setVisible (true);
	// With option 0x40, hooks are set later by setHooks().
	if ((options & 0x40) == 0)
		super.setHooks ();

}

@Override
protected void setHooks ()
{
	// Show camera control panel, if requested via option 0x40,
	// and continue.
	if ((_options & 0x40) != 0
	&& pan_camctrl instanceof CriticalLink2521Control)
		pan_camctrl.showAndTell ();
	super.setHooks ();
}

/** 
Dispose panel.
**/
@Override
public void dispose ()
{
	// Fetch mui panel's user-set parameters into local storage.
	if (pan_camctrl != null) {
		// If the control returns another state type, keeper keeps its previous camera state.
		try {
			keeper.camstate[getUnitID()] =
				(CriticalLink2521State) pan_camctrl.getCameraState ();
		}
		catch (ClassCastException e) {
		}
		// Serial parameters are stored back only when the runtime class matches. The null
		// parameters used without video never replace stored Kxclib ones.
		if (pan_camctrl.getRS232Parms().getClass().getName().equals(
			keeper.camlinkparm[getUnitID()].getClass().getName())
		) {
			keeper.camlinkparm[getUnitID()] =
				(KxclibCamLinkSerialControlParms)
				 pan_camctrl.getRS232Parms();
		}

		// Fetch mui panel's user-set parameters into local storage.
		keeper.adjstate[getUnitID()] =
			(PIXCIDXXCriticalLink2521State) adjstate.clone ();
	}
	// The control is disposed only after its state and parameters have been fetched above.
	if (pan_camctrl != null)
		pan_camctrl.dispose();
	super.dispose();
}

public static int getAdjustPanelType () 
{	return TYPECAMERACUSTOM; }

/** 
Action to take when Snap button selected and external
trigger/exposure is enabled.
**/
@Override
protected void snapExsyncParameters (RefString ret, Object [] args)
{
	snapParameters (ret, args, 
		box_trig, lst_trigMode);
}

/**
Fetch data displayed in adjust panel into locally maintained state
**/
@Override
void getMuiInput (Object src) {

	// exposure mode panels
	adjstate.bitpack = lst_bitpack.getTheVar().get();
	adjstate.trigmode = dox_trigmode.getTheVar().get();
	adjstate.triginput = lst_triginput.getTheVar().get();
	adjstate.exposure = ((RefDbl)ni_exposure.getTheVar()).get();
	// Both rate widgets are bound to adjstate.framerate. With src null both are read, and the
	// retrigger widget, read second, wins. setMuiInput pushes the one value back to both.
	if (src == null || src == ni_framerate)
		adjstate.framerate = ((RefDbl)ni_framerate.getTheVar()).get();
	
	if (src == null || src == ni_trigerate)
		adjstate.framerate = ((RefDbl)ni_trigerate.getTheVar()).get();

	super.getMuiInput (src);

}

/**
Update adjust panel's MUI widgets to correspond to locally maintained state.
**/
@Override
void setMuiInput () {

	// Exposure mode panels.
	lst_bitpack.updateVar (adjstate.bitpack);
	lst_trigMode.updateVar(((CriticalLink2521State) camstate).trigMode);
	dox_trigmode.updateVar(adjstate.trigmode);
	ni_framerate.updateVar(adjstate.framerate);
	ni_trigerate.updateVar(adjstate.framerate);
	ni_exposure.updateVar(adjstate.exposure);
	lst_triginput.updateVar(adjstate.triginput);
	
	super.setMuiInput ();

}

/**
Set greying of controls according to current state.
**/
@Override
void setMuiDisable (CameraState camstate, Kpxvidstate vidstate) {

	CriticalLink2521State clCamstate = (CriticalLink2521State) camstate;

	lst_trigMode.setActive(pan_camctrl.isChannelOpenOrOffline(),0);
	
	// Bit packing can be chosen only for 12 bits in clMode 98.
	lst_bitpack.setActive (
		clCamstate.bits == 12 && clCamstate.clMode == 98,
		0);

	super.setMuiDisable (camstate, vidstate);

}

/**
Set values and constraints of controls according to current state.
**/
@Override
void setMuiConstraints (CameraState camstate, Kpxvidstate vidstate) {

	CriticalLink2521State clCamstate = (CriticalLink2521State) camstate;

	super.setMuiConstraints (camstate, vidstate);

}

/** 
MuiInputee action:  Fetch/Update display & resend camera state settings.
**/
@Override
public void muiAction (Object src, Object arg, Object extra) {
	// Trigger mode belongs to the camera control panel. The value is forwarded there and the
	// method returns early, so neither getMuiInput nor muiAction1 runs for this widget.
	if (src == lst_trigMode) {
		// Forward to the camera control panel's matching widget.
		pan_camctrl.lst_trigMode.updateVar(lst_trigMode.getTheVar().get());
		pan_camctrl.muiAction (pan_camctrl.lst_trigMode, null, null);
		return;
	}
	if (src instanceof MuiInput) {
		getMuiInput (src);
	}
	super.muiAction1 (src, arg);
}

/**
Mangle camera state settings to agree with model;
no calls to camera.
**/
protected void modelToCamera (CameraState camstate)
{	CriticalLink2521State cam1 = (CriticalLink2521State) camstate;

	// Only single CLMode:
	if ((fgCLMode(model) & 8) == 0)
		 cam1.clMode = 98;
}

/**
Compute and update elements of camera state settings 
that are based upon video format state settings.  Update Adjust panel
but does not fetch MUI widget inputs.
**/
@Override
void formatToCameraAndWidgets (CameraState camstate,
		Kpxvidstate vidstate)
{
	CriticalLink2521State cam2521 = (CriticalLink2521State) camstate;

	int xpixbin = vidstate.vidformat.pixelwidth[0];
	int ypixbin = vidstate.vidformat.pixelheight[0];

	// Binning packs the x bin above bit 8 and the y bin in the low 8 bits, so 2x2 gives 0x202 =
	// 514. A y bin above 255 would lose bits. Every reader decodes with >>8 and &0xff.
	cam2521.binning = (xpixbin<<8) +(ypixbin&0xff);
	cam2521.aoiHeight = vidstate.vidformat.yviddim[1]*ypixbin;

	// 12-bit PixelPlus mode set exception.
	if (vidstate.vidformat.dat.pixbits[0][0][1] == 16
	&& vidstate.vidformat.is.pixelsperclock == 5
	&& vidstate.vidimage.mt.mode == 1
	&& (vidstate.vidimage.mt.arg[0] == 38
	  || vidstate.vidimage.mt.arg[0] == 32806)) {
		cam2521.clMode = 101;
		cam2521.bits = 12;
		// In the 12-bit packed case xviddim[1] counts 16-bit units but the camera counts 12-bit
		// pixels, so the width is scaled by 16/12. For example, 1536 units with no binning gives
		// 1536*16/12 = 2048 pixels. The multiply comes before the divide so integer division loses
		// nothing. bitdepthToFormat applies the inverse.
		cam2521.aoiWidth = vidstate.vidformat.xviddim[1]
		 * 16 / 12 * xpixbin;
	}
	else {
		cam2521.bits = vidstate.vidformat.dat.pixbits[0][0][1];
		cam2521.clMode =
		 vidstate.vidformat.is.pixelsperclock >= 5 ? 101 : 98;
		cam2521.aoiWidth = vidstate.vidformat.xviddim[1] * xpixbin;
	}

	super.formatToCameraAndWidgets (camstate, vidstate);
}

/**
Compute video format state settings based upon camera bit width settings.
**/
private void bitdepthToFormat (CriticalLink2521State cam2521,
	Kpxvidstate vidstate)
{
	int xpixbin = cam2521.binning>>8;
	int ypixbin = cam2521.binning&0xff;

	vidstate.vidformat.ydatdim[1] =
	vidstate.vidformat.yviddim[1] = 
	  cam2521.aoiHeight/ypixbin;
	if (cam2521.bits == 12 && cam2521.clMode == 101) {	
		vidstate.vidformat.dat.pixbits[0][0][0] = 16;
		vidstate.vidformat.dat.pixbits[0][0][1] = 16;
		vidstate.vidformat.is.pixelsperclock = 5;
		vidstate.vidformat.dat.pixmems[0] = 2;
		vidstate.vidimage.mt.mode = 1;
		vidstate.vidformat.xdatdim[1] =
		vidstate.vidformat.xviddim[1] = 
		 cam2521.aoiWidth/xpixbin*12/16;
		// Only B2521 picks arg[0] from readoutMode. Any unrecognized readoutMode is coerced and
		// written back into the camera state. For submodels other than these two, arg[0] is left
		// unchanged.
		if (submodel == 18689) {
			if (cam2521.readoutMode == IntX.CC(68, 85)) {
				vidstate.vidimage.mt.arg[0] = 38;
			}
			else if (cam2521.readoutMode == 0) {
				vidstate.vidimage.mt.arg[0] = 32806;
			}
			else {
				vidstate.vidimage.mt.arg[0] = 38;
				// Update camera state to reflect.
				cam2521.readoutMode = IntX.CC(68, 85);
			}
		}
		if (submodel == 18690) {
			vidstate.vidimage.mt.arg[0] = 32806;
		}
		vidstate.vidformat.xdatdim[3] = 15;
		vidstate.vidformat.xviddim[3] = 15;
	}
	else {
		vidstate.vidformat.xdatdim[1] =
		vidstate.vidformat.xviddim[1] = 
		 cam2521.aoiWidth/xpixbin;
		vidstate.vidformat.dat.pixbits[0][0][0] = cam2521.bits;
		vidstate.vidformat.dat.pixbits[0][0][1] = cam2521.bits;
		switch (cam2521.bits) {
		case 8:
			vidstate.vidformat.dat.pixmems[0] = 1;
			vidstate.vidformat.xdatdim[3] = 4;
			vidstate.vidformat.xviddim[3] = 4;
			break;
		case 10:
		case 12:
			vidstate.vidformat.dat.pixmems[0] = 2;
	 		vidstate.vidformat.xdatdim[3] = 2;
			vidstate.vidformat.xviddim[3] = 2;
			if (fpgaCL2E1Series(model) &&
			adjstate.bitpack == 12 &&
			cam2521.bits == 10) {
				vidstate.vidformat.dat.pixmems[0] =
				4101;
				vidstate.vidformat.xdatdim[3] = 4;
				vidstate.vidformat.xviddim[3] = 4;
			}
			else if (fpgaCL2E1Series(model) &&
			adjstate.bitpack == 12 &&
			cam2521.bits == 12) {
				vidstate.vidformat.dat.pixmems[0] =
				4099;
				vidstate.vidformat.xdatdim[3] = 2;
				vidstate.vidformat.xviddim[3] = 2;
			}
			break;
		case 16:
			vidstate.vidformat.dat.pixmems[0] = 2;
	 		vidstate.vidformat.xdatdim[3] = 5;
			vidstate.vidformat.xviddim[3] = 5;
			break;
		}
		if (cam2521.clMode == 98) {
			// Base mode (98) carries 1 pixel per clock at 16 bits, otherwise 2. Other modes carry
			// 5 at 16 bits, otherwise 10.
			vidstate.vidformat.is.pixelsperclock = cam2521.bits==16?1:2;
		}
		else {
			vidstate.vidformat.is.pixelsperclock = cam2521.bits==16?5:10;
		}
		// Here too readoutMode is normalized. Anything other than zero or the first value becomes
		// the second value, so the camera state always holds one of three values afterwards.
		if (cam2521.readoutMode == 0) {
			vidstate.vidimage.mt.mode = 0;
		}
		else if (cam2521.readoutMode == IntX.CC(68, 85)) {
			vidstate.vidimage.mt.mode = 1;
			vidstate.vidimage.mt.arg[0] = 22;
			cam2521.readoutMode = IntX.CC(68, 85);
		}
		else {
			vidstate.vidimage.mt.mode = 1;
			vidstate.vidimage.mt.arg[0] = 52;
			cam2521.readoutMode = IntX.CC(85, 68);
		}
	}
	// Both [3] entries were set equal above, so this cross assignment gives xdatdim[0] and
	// xviddim[0] the same value.
	vidstate.vidformat.xdatdim[0] = 
		vidstate.vidformat.xviddim[3];
		vidstate.vidformat.xviddim[0] = 
		vidstate.vidformat.xdatdim[3];
}

/**
Compute video format state settings based upon camera state settings.
**/
@Override
void cameraToFormatAndWidgets (CameraState camstate,
		Kpxvidstate vidstate)
{
	CriticalLink2521State cam2521 = (CriticalLink2521State) camstate;
	modelToCamera (cam2521);
	bitdepthToFormat (cam2521, vidstate);

	vidstate.vidformat.pixelwidth[0] = cam2521.binning>>8;
	vidstate.vidformat.pixelwidth[1] = 1;
	vidstate.vidformat.pixelheight[0] = cam2521.binning&0xff;
	vidstate.vidformat.pixelheight[1] = 1;

	super.cameraToFormatAndWidgets (camstate, vidstate);
}

/**
Compute video format state settings based upon widget values.
**/
@Override
void widgetsToCameraAndFormat (CameraState camstate,
	Kpxvidstate vidstate, Object src) {

	CriticalLink2521State cam2521 = (CriticalLink2521State) camstate;
	modelToCamera (cam2521);
	bitdepthToFormat (cam2521, vidstate);
	super.widgetsToCameraAndFormat (camstate, vidstate, src);

}

private void ratecalc (CameraState camstate, Kpxvidstate vidstate)
{
	CriticalLink2521State cam2521 = (CriticalLink2521State) camstate;

}

private void framemode (Kpxvidstate vidstate)
{
	CriticalLink2521State cam2521 = (CriticalLink2521State) camstate;

}

/** Return model-specific name as used in camera control. **/
private String cameraName (int submodel) {
	switch (submodel) {
	// Unknown submodels get an empty name.
	default:
		return "";
	case 18689:
		return "B2521";
	case 18690:
		return "B1910";
	}
}

/**
Append camera control bytes to video format's control sequence,
after the bytes already reserved in kpxvidstate.
** @param camstate CameraState instance describing properties
in question.
** @param vidstate Kpxvidstate instance describing properties
in question.
**/
@Override
protected void exportCameraToFormat (
	CameraState camstate, Kpxvidstate vidstate)
{
	if (pan_camctrl == null)
		return;
	try {
		// Allocate control sequence data array.
		int cntllen = vidstate.camcntl.cntlcntreset
			+ vidstate.camcntl.cntlcntxmteot
			+ vidstate.camcntl.cntlcntrcveot
			+ vidstate.camcntl.cntlcntinit;
		byte[] uploadstream = pan_camctrl.getUploadDataStream();
		byte data8[] = new byte[cntllen + uploadstream.length];
		// Keep reserved bytes, then append upload stream.
		System.arraycopy (vidstate.camcntl.cntldata8, 0,
			data8, 0, cntllen);
		System.arraycopy (uploadstream, 0, data8, cntllen,
			uploadstream.length);
		vidstate.camcntl.cntldata8 = data8;
		// Records the stream length so downloadFormatToCamera knows how many bytes to extract.
		vidstate.camcntl.cntlcntadj = uploadstream.length;
		// Raise response timeout to at least customary upload timeout.
		vidstate.camcntl.cntlrcvtout = Math.max(
			vidstate.camcntl.cntlrcvtout,
			pan_camctrl.getUploadDataTimeout());
		// Allows at least one more attempt than the control's own retry count.
		vidstate.camcntl.cntlretries = Math.max(
			vidstate.camcntl.cntlretries,
			pan_camctrl.getUploadDataRetries()+1);
		SerialControlParms serialparms
			= pan_camctrl.getRS232Parms();
		if (serialparms != null)
			vidstate.camcntl.cntlparms[0] =
				serialparms.baud*10;
	}
	catch (SerialControlException ex) {
		ErrLog.post (this, ex);
	}
}

/**
Transfer adjustment data from format command stream to camera.
**/
@Override
void downloadFormatToCamera (CameraState camstate, Kpxcamcntl camcntl)
{
	// Only control mode 4 with a non-empty adjust section carries a stream for the camera control.
	if (camcntl.cntlmode == 4
	&& camcntl.cntlcntadj != 0) {
		try {
			byte [] uploadstream = new byte[camcntl.cntlcntadj];
			System.arraycopy (camcntl.cntldata8,
				camcntl.cntlcntreset
				+ camcntl.cntlcntxmteot
				+ camcntl.cntlcntrcveot
				+ camcntl.cntlcntinit, 
				uploadstream, 0,
				uploadstream.length);
			pan_camctrl.setUploadDataStream (uploadstream);
		}
		catch (SerialControlException ex) {
			ErrLog.post (this, ex);
		}
		return;
	}
}

/**
Compute widget values and video format state AOI settings from
the requested AOI.
** @param camstate CameraState instance; camera state being modified.
** @param vidstate Kpxvidstate instance; updated to the new AOI.
** @param a Jpxywindow instance; unused here.
** @param b Jpxywindow instance; unused here.
** @param c Jpxywindow instance; desired AOI, or null for full size.
**/
@Override
protected void aoiToWidgetsAndCameraAndFormat (CameraState camstate,
	Kpxvidstate vidstate, Jpxywindow a, Jpxywindow b, Jpxywindow c) {

	CriticalLink2521State cam2521 = (CriticalLink2521State) camstate;
		int ypixbin = cam2521.binning&0xff;
		int xpixbin = cam2521.binning>>8;

	if (c == null) {
		cam2521.aoiLeft = 0;
		cam2521.aoiTop = 0;
		cam2521.aoiWidth = cam2521.MAXWIDTH;
		cam2521.aoiHeight = cam2521.MAXHEIGHT;
	}
	else {
		// The AOI step is the lcm of the bin, the camera's width modulus for the CL mode, and the
		// format's x unit. For example, bin 2, modulus 8 and unit 4 give a step of 8. Coordinates
		// are scaled by the bin to sensor pixels and then rounded down to the step.
		int xmod = (cam2521.clMode == 98) ? cam2521.MODWIDTHBASE :
			cam2521.MODWIDTHDECA;		
		int xviddim = IntX.lcm (xpixbin, xmod);
		xviddim = IntX.lcm(xviddim
			, Math.max (1,vidstate.vidformat.xdatdim[3]));

		int yviddim = IntX.lcm (ypixbin, cam2521.MODHEIGHT);
		yviddim = IntX.lcm(yviddim
			, Math.max (1,vidstate.vidformat.ydatdim[3]));

		cam2521.aoiLeft =
			xviddim * (xpixbin*c.nwx / xviddim);
		cam2521.aoiTop =
			yviddim * (ypixbin*c.nwy /yviddim);
		// Width and height are never below one step, so a tiny or zero-size request still yields a
		// valid AOI.
		cam2521.aoiWidth =
			Math.max (xviddim,
		 		xviddim * (xpixbin*c.xdim() / xviddim));
		cam2521.aoiHeight =
			Math.max (yviddim,
		 		yviddim * (ypixbin*c.ydim() / yviddim));

		 // Unless the high byte of scanDirection is 'R', the left edge is mirrored. For example,
		 // MAXWIDTH 2048, left 0 and width 512 give left 1536.
		 if (cam2521.scanDirection >>8 != 'R') {
			 cam2521.aoiLeft = cam2521.MAXWIDTH - cam2521.aoiLeft - cam2521.aoiWidth;
		 }
		 
	}

	vidstate.vidres.x.setmaxdatsamples =
	vidstate.vidres.x.setmaxvidsamples =
	vidstate.vidres.y.setmaxdatsamples =
	vidstate.vidres.y.setmaxvidsamples = 3;

	pan_camctrl.setStateConstraints (pan_camctrl.ni_aoiHeight, cam2521);

	// Recomputes the format, and the binning fields, from the AOI just stored.
	cameraToFormatAndWidgets (camstate, vidstate);

}

/**
Return whether the AOI is at maximum dimensions.
**/
@Override
protected boolean isCaptureSubEnabled (CameraState camstate,
		Kpxvidstate vidstate) { 
	CriticalLink2521State cam2521 = (CriticalLink2521State) camstate;

	// True only at full AOI, so a sub-AOI can be chosen only starting from full size.
	if (cam2521.aoiHeight == cam2521.MAXHEIGHT
	&& cam2521.aoiWidth == cam2521.MAXWIDTH)
		return (true);
	return (false);
}
/**
Return whether active AOI imposes any sub-maximum dimensions.
**/
@Override
protected boolean isCaptureAllEnabled (CameraState camstate,
		Kpxvidstate vidstate) {
	CriticalLink2521State cam2521 = (CriticalLink2521State) camstate;

	// Enabled only when the resolution matches the format dimensions and the AOI is below maximum.
	if (vidstate.vidres.x.vidsamples == vidstate.vidformat.xviddim[1]
	&& vidstate.vidres.y.vidsamples == vidstate.vidformat.yviddim[1]) {
		if (cam2521.aoiHeight == cam2521.MAXHEIGHT
		&& cam2521.aoiWidth == cam2521.MAXWIDTH)
			return (false);		
		return (true);
	}
	return (false);
}

}
