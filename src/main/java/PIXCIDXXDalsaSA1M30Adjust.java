import java.awt.BorderLayout;
import java.awt.GridBagLayout;
import java.awt.GridBagConstraints;

/**
 * A panel class for controlling capture 
 * from a Dalsa 1M30 or 1M60 camera.<br>
 * <br>
 * PIXCIDXXDalsaSA1M30Adjust is an extension of XCAPCaptureAdjustPanel, and includes
 * a camera control panel.
 *
 * @see	DalsaSA1M30Control
 * @see	DalsaSA1M30State
 * @see	XCAPCaptureAdjustPanel
 */
class PIXCIDXXDalsaSA1M30Adjust extends XCAPCaptureAdjustPanel implements MuiInputee {
	final PIXCIDXXDalsaSA1M30Parms keeper = PIXCIDXXDalsaSA1M30Parms.keeper;
/*
 * Widgets:
 */
	MuiListInput	lst_exposuremode;
	MuiNumInput		ni_exposure;
	MuiNumInput		ni_framerate;
	MuiNumInput		ni_trigerate;
	MuiListInput	lst_triginput;
	MuiDoxInput		dox_trigmode;
	MuiListInput	lst_bitpack;
	MuiFlip			flp_framerate;
	int	model;				// Frame grabber model number.
	int	submodel;		// Camera submodel number.
/*
 * Additional adjustment settings:
 */
	PIXCIDXXDalsaSA1M30State adjstate = null;
/*
 * Camera control panel and supporting class objects:
 */
	DalsaSA1M30Control pan_camctrl;
	MuiCard    card;
	MuiCard    card0;
	MuiBoxN box_exp;
/**
 * Construct and display an image capture panel for a given frame grabber.
 *
 * @param frame		An MuiFrame object to place under this panel.<p>
 * @param kpx		An Kpxlib object for global API library access.<p>
 * @param ifc		An image frame collection object, or null when offline.
 * @param worker	An image capture worker object compatible with <q>ifc</q>.
 * @param options	A bit-map of options for this constructor.<p>
 * @param model		The frame grabber model.<p>
 * @param submodel	The camera submodel; 377 selects the 1M30, else the 1M60.<p>
 * @param title		The title of the camera control panel.
 */
public PIXCIDXXDalsaSA1M30Adjust(MuiFrame frame, Kpxlib kpx, VideoImageObj ifc, 
		ImageVorkerVideo worker, int options, int model, int submodel, String title) {
	super(frame, kpx, ifc, worker, true, options);
	this.model = model;
	this.submodel = submodel;
	// Option bit 1 discards the saved camera and adjustment state for this unit.
	if ((options & 1) != 0||keeper.camstate[getUnitID()] == null)
		keeper.camstate[getUnitID()] = new DalsaSA1M30State();
	// The panel works on clones, so the keeper's copies change only in dispose.
	if ((options & 1) == 0&&keeper.adjstate[getUnitID()] != null)
		captadjparms = adjstate = (PIXCIDXXDalsaSA1M30State)keeper.adjstate[getUnitID()].clone();
	else
		captadjparms = adjstate = new PIXCIDXXDalsaSA1M30State();
	// Option bit 4 rebuilds the serial parameters. Otherwise the channel is reopened when online,
	// unless ctrlmode is OFFLINE.
	if (((options & 4) != 0)||keeper.camlinkparm[getUnitID()] == null)
		keeper.camlinkparm[getUnitID()] = new KxclibCamLinkSerialControlParms(ifc != null);
	else if (ifc != null&&keeper.camstate[getUnitID()].ctrlmode != CameraState.OFFLINE)
		keeper.camlinkparm[getUnitID()].open = 1;
	camstate = (DalsaSA1M30State)keeper.camstate[getUnitID()].clone();
	// When offline (ifc null), the control panel gets placeholder serial objects instead of a live
	// channel.
	camctrl = pan_camctrl = new DalsaSA1M30Control(this, (DalsaSA1M30State)camstate, 
		ifc == null? nullPxlibCameraLinkSerialControlParms()
			: keeper.camlinkparm[getUnitID()], title,
		submodel == 377? "1M30": "1M60", ifc ==
			null? nullPxlibCameraLinkSerialControl(): 
			new KxclibCamLinkSerialControl(kpx,
				getUnitID()), ((options & 0x40) != 0? CameraControlPanel.NOSHOWANDTELL: 0));
	MoiFrases frases = new MoiFrases(this.getClass());
	Kxcdevinfo kxcdevinfo = ((Kxclib)kpx).getKxcdevinfo(getUnitID());
/*
 * Create a list input for the DALSA camera's specific Exposure Mode value, regardless of which
 * display tab it will be on:
 */
	lst_exposuremode = new MuiListInput(this,
		new RefIntVar(((DalsaSA1M30State)camstate).exposuremode), frases, 
		"Exposure Mode",MuiStyle.intWidth, true, 32);
	lst_exposuremode.addItem(frases,"Prog. Rate & Exp.",
		IntX.CC('p', 'p'));
	lst_exposuremode.addItem(frases,"Ext. Sync, Max Exp.",
		IntX.CC('x', 'm'));
	lst_exposuremode.addItem(frases,"Smart Sync & Exp.",
		IntX.CC('x', 's'));
	lst_exposuremode.addItem(frases,"Ext. Sync, Prog. Exp.",
		IntX.CC('x', 'p'));
	lst_exposuremode.addItem(frases,"Prog. Rate, Max Exp.",
		IntX.CC('p', 'P'));
	lst_exposuremode.fixVar();
	lst_exposuremode.setTip(frases,"Camera's operating mode; a duplicate of the Exposure Mode control for convenience. See the Dalsa camera's manual for more information.");
/*
 * Bit packing control, regardless of which
 * display tab it will be on:
 */
	lst_bitpack = new MuiListInput(this,
		new RefIntVar(adjstate.bitpack), frases, 
		"Bit Packing",MuiStyle.intWidth, true, 32);
	// On is offered only for the CL2E1 series with FPGA level 2 or higher, or when no device info
	// is available.
	lst_bitpack.addItem(frases,"Off", 0);
/*
 * Add Bit Packing option only for CL2E1 series models with a newer FPGA level
 */		
	if (fpgaCL2E1Series(model) && (kxcdevinfo == null || kxcdevinfo.fpgalevel >= 2))
		lst_bitpack.addItem(frases,"On", 1);
	lst_bitpack.fixVar();
	lst_bitpack.setTip(frases,"With a bit depth of 10 or 12: Select unpacked, Off, for faster display rates and processing; select On for a smaller frame buffer, more frame buffers in a given amount of memory, and smaller and more efficient video to disk files.");
/*
 * Create the capture mode control, regardless of which display tab will contain them:
 */
	dox_trigmode = new MuiDoxInput(this, new RefIntVar(adjstate.trigmode),
		-1, true, 131072);
	dox_trigmode.addItem(frases, "Single Shot", 's', true);
	dox_trigmode.addItem(frases, "Continuous", 'c', true);
	// Cont. TrigStart (23) is offered only on the CL2E1 series.
	if(fpgaCL2E1Series(model))		
		dox_trigmode.addItem(frases, "Cont. TrigStart", 23, true);
	dox_trigmode.fixVarActive();
	dox_trigmode.setTip(frases,"In camera modes where initiation of each exposure is controlled externally (to the camera), whether the frame grabber is to continuously generate periodic exposure pulses.");
/*
 * Create the trigger input control, regardless of which display tab it will be on:
 */
	lst_triginput = new MuiListInput(this,
		new RefIntVar(adjstate.triginput), frases, 
		"Trigger Input",MuiStyle.intWidth, true, 32);
	lst_triginput.addItem(frases,"None",'n');
	lst_triginput.addItem(frases,"Rising Edge",'+');
	lst_triginput.addItem(frases,"Falling Edge",'-');
	lst_triginput.addItem(frases,"Snap Button","Button",'b');
	lst_triginput.fixVar();
	lst_triginput.setTip(frases,"In camera modes where initiation of each exposure is controlled externally (to the camera), how each single exposure is to be triggered: None (for use with Continuous), the rising edge of an external trigger, the falling edge of an external trigger, or by clicking Snap.");
/*
 * Create the Exposure controls, regardless of which display tab they will be on:
 */
	ni_exposure = new MuiNumInput(this, frases, 
		"Controlled Exposure",
		null, new RefDblVar(adjstate.exposure),
		new MoiConstraintDblTime(
			1.000*adjstate.minexposure*1000,
			Math.pow(2, 16) * Math.pow(2, 7) *
				adjstate.minexposure * 1000),
		new MoiStrDblTime('f', 3,
			MuiStyle.intWidth,
			15, 2, 2), new MoiIncDecDbl(1.0),
			MuiStyle.intWidth, -1069481952);
	// The exposure range, from minexposure to 2^23 times it in ms, is set only here;
	// setMuiConstraints updates just the two rate ranges.
	ni_exposure.setTip(frases,"In camera modes where the duration of each exposure is controlled externally (to the camera) and by the frame grabber, the duration of the exposure pulses.");
/*
 * Create the Frame Rate controls, regardless of which display tab they will be on:
 */
	ni_framerate = new MuiNumInput(this, frases, 
		"Controlled Frame Rate",
		null, new RefDblVar(adjstate.framerate),
		new MoiConstraintDblFreq(
			.005, adjstate.maxframerate), 
			new MoiStrDblFreq('f', 3,
				MuiStyle.intWidth,
				786438,
				262144, 262144),
			new MoiIncDecDbl(1.0, 1.0, 5, 4), MuiStyle.intWidth,
														-1069481952);
	ni_framerate.setTip(frases,"In camera modes where the initiation of each exposure is controlled externally (to the camera) and where the frame grabber is generating periodic exposure pulses, the period, or rate, of the exposure pulses."); 
	ni_trigerate = new MuiNumInput(this, frases, 
		"Min. Retrigger Period",
		null, new RefDblVar(adjstate.framerate),
		new MoiConstraintDblFreq(
			.005, adjstate.maxframerate), 
			new MoiStrDblFreq('f', 3,
				MuiStyle.intWidth,
				786528,
				32, 262144),
			new MoiIncDecDbl(1.0, 1.0, 5, 4), MuiStyle.intWidth,
														-1069481952);
	ni_trigerate.setTip(frases,"The minimum period after application of one trigger during which any additional triggers to the frame grabber are ignored."); 
/*
 * Flipping frame rate, regardless of which display tab it will be on:
 */
	addOrientWidget(frases);
	flp_framerate = new MuiFlip();
	flp_framerate.addFlip('f', ni_framerate);
	flp_framerate.addFlip('t', ni_trigerate);
/*
 * Finalize Widgets and references:
 */
	initModelAndWidgets();
	// Load the initial widget values into adjstate before setMuiDisable reads the trigger
	// settings.
	getMuiInput(null);
	setMuiDisable(camstate);
	box_exp = new MuiBoxN(frases, "Exposure & Rate", new GridBagLayout(),
		3407872);
	AwtX.gridBagAdd(box_exp, 0, -1, 1, 2, GridBagConstraints.EAST, lst_exposuremode);
	AwtX.gridBagAdd(box_exp, 0, -1, 1, 1, GridBagConstraints.EAST, ni_exposure);
	AwtX.gridBagAdd(box_exp, 0, -1, 1, 1, GridBagConstraints.EAST, flp_framerate);
	AwtX.gridBagAdd(box_exp, 0, -1, 1, 1, GridBagConstraints.EAST, lst_triginput);
	AwtX.gridBagAdd(box_exp, 0, -1, 1, 1, GridBagConstraints.EAST, dox_trigmode,
		MuiStyle.getScaledVerticalInsets(50));

	MuiBoxN box_res = new MuiBoxN(frases, "Resolution", new GridBagLayout(),
		3407872);

	if(fpgaCL2E1Series(model)){
		AwtX.gridBagAdd(box_res, 0, -1, 1, 1, GridBagConstraints.EAST, lst_bitpack);
	}
	AwtX.gridBagAdd(box_res, 0, -1, 1, 1, GridBagConstraints.EAST, lst_orient);
	AwtX.gridBagAdd(box_res, 0, -1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_aoiall,
	                                                               MuiStyle.getScaledVerticalInsets());
	AwtX.gridBagAdd(box_res, 0, -1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_aoisub);
/*
 * Create a card panel of all of the 'Capture' parts:
 */
	card0 = new MuiCard(393216);
	card0.addCard(frases, "Buf", "Capt Buf", box_bufs);
	card0.addCard(frases, "Exp", "Capt Exp",  box_exp);
	card0.addCard(frases, "Res", "Capt Res",  box_res);
	card = new MuiCard(1310720);
	card.addCard(frases, "Capt", new MuiBox1(frases, "Capture",
		new MuiBorderPanel(null, null, card0, null,
			box_live)));
	card.addCard(frases, "Preset", pan_saved);
	swingSetLayout(new BorderLayout());
	swingAdd(BorderLayout.CENTER, new MuiBox1(title, pan_camctrl));
	swingAdd(BorderLayout.WEST, new MuiBox1(ifc == null? kpx.getBoardName():
		kpx.modelName(kpx.getConfModel(ifc.getUnitID()), true), card));
	pack();
	setDefaultLocation();
	setVisible(true);
	// With option 0x40 hooks are left to the setHooks override, which shows the camera control
	// panel first.
	if ((options & 0x40) == 0)
		super.setHooks();
}
/**
 * Adds hooks into system resources; with option 0x40 the camera control
 * panel is shown and initialized first.
 */
@Override
protected void setHooks() {
	if ((_options & 0x40) != 0&&pan_camctrl instanceof DalsaSA1M30Control)
		pan_camctrl.showAndTell();
	super.setHooks();
}
/**
 * Save the camera, serial and adjustment state for this unit,
 * then close this panel and the camera control panel.
 */
@Override
public void dispose() {
	if (pan_camctrl != null) {
		try {
			// If the control panel's state is not a DalsaSA1M30State, the stored camera state is
			// kept.
			keeper.camstate[getUnitID()] = (DalsaSA1M30State)pan_camctrl.getCameraState();
		} catch (ClassCastException ex) {
		}
		// Serial parameters are saved only when they are the same class as the stored ones, so the
		// offline placeholders never replace them.
		if (pan_camctrl.getRS232Parms().getClass().getName().equals((
			keeper.camlinkparm[getUnitID()]).getClass().getName()))
				keeper.camlinkparm[getUnitID()] = (KxclibCamLinkSerialControlParms)pan_camctrl.getRS232Parms();
		keeper.adjstate[getUnitID()] = (PIXCIDXXDalsaSA1M30State)adjstate.clone();
	}
	if (pan_camctrl != null)
		pan_camctrl.dispose();
	super.dispose();
}
/**
 * Get this panel's adjustment panel type.
 */
public static int getAdjustPanelType() {return (TYPECAMERACUSTOM);}
/*
 * Snapshot the exposure and rate parameters.
 */
@Override
protected void snapExsyncParameters(RefString ret, Object[] args) {
	snapParameters(ret, args, box_exp, lst_exposuremode);
}
/***************************************************************************
 *	Inter-Parameter Interface Members
 **************************************************************************/
/* 
 * Put all UI input values in this class into the target state structure:
 */
@Override
void getMuiInput(Object src) {
	adjstate.bitpack = lst_bitpack.getTheVar().get();
	adjstate.triginput = lst_triginput.getTheVar().get();
	adjstate.trigmode = dox_trigmode.getTheVar().get();
	adjstate.exposure = ((RefDbl)ni_exposure.getTheVar()).get();
	// Both rate widgets share adjstate.framerate. Only the widget that changed is read, so the
	// other cannot overwrite it. With a null source the retrigger value, read last, wins.
	if (src == null||src == ni_framerate)
		adjstate.framerate = ((RefDbl)ni_framerate.getTheVar()).get();
	if (src == null||src == ni_trigerate)
		adjstate.framerate = ((RefDbl)ni_trigerate.getTheVar()).get();
	super.getMuiInput(src);
}
/* 
 * Update all UI panel widgets with values from the target state structure:
 */
@Override
void setMuiInput() {
	lst_bitpack.updateVar(adjstate.bitpack);
	lst_exposuremode.updateVar(((DalsaSA1M30State)camstate).exposuremode);
	ni_exposure.updateVar(adjstate.exposure);
	ni_framerate.updateVar(adjstate.framerate);
	ni_trigerate.updateVar(adjstate.framerate);
	lst_triginput.updateVar(adjstate.triginput);
	dox_trigmode.updateVar(adjstate.trigmode);
	super.setMuiInput();
}
/* 
 * Disable/enable all of the UI panel widgets as appropriate; show the exposure
 * tab when a control becomes active:
 */
@Override
void setMuiDisable(CameraState camst, Kpxvidstate vdst) {
	DalsaSA1M30State dalsastate = (DalsaSA1M30State)camst;
	lst_exposuremode.setActive(pan_camctrl.isChannelOpenOrOffline(), 0);
// Bit Packing applies only to bit depths above 8
	lst_bitpack.setActive(dalsastate.datamode != 8, 0); 
	// Snapshots let the Exposure tab come forward only when a control turns from inactive to
	// active, not on every refresh.
	boolean trigmode_wasactive = dox_trigmode.getActive();
	boolean triginput_wasactive = lst_triginput.getActive();
	boolean framerate_wasactive = ni_framerate.getActive();
	boolean exposure_wasactive = ni_exposure.getActive();
	boolean trigerate_wasactive = ni_trigerate.getActive();
	dox_trigmode.setActive(dalsastate.exposuremode != IntX.CC('p', 'p')
				&& dalsastate.exposuremode != IntX.CC('p', 'P'), 0);
	lst_triginput.setActive(dalsastate.exposuremode != IntX.CC('p', 'p')
				&& dalsastate.exposuremode != IntX.CC('p', 'P'), 0);
	ni_framerate.setActive(dalsastate.exposuremode !=
		IntX.CC('p', 'p') 
	&& dalsastate.exposuremode != IntX.CC('p', 'P') 
	&& adjstate.triginput == 'n' && adjstate.trigmode == 'c', 0);
	ni_exposure.setActive((dalsastate.exposuremode 
		== IntX.CC('x', 's')), 0);
	ni_trigerate.setActive(adjstate.triginput == '+'||adjstate.triginput == '-', 0);
	// Only one rate widget is shown: the retrigger period for edge triggers, the frame rate
	// otherwise.
	flp_framerate.setFlip(adjstate.triginput == '+'||adjstate.triginput == '-'? 't': 'f');
	if ((!trigmode_wasactive&&dox_trigmode.getActive())
		||(!triginput_wasactive&&lst_triginput.getActive())
		||(!framerate_wasactive&&ni_framerate.getActive())
		||(!exposure_wasactive&&ni_exposure.getActive())
		||(!trigerate_wasactive&&ni_trigerate.getActive())) 
		try {
			// The cards are still null while the constructor runs setMuiDisable; a rejected card
			// name is ignored.
			if (card != null&&card0 != null) {
				card.setCard("Capt");
				card0.setCard("Exp");
			}
		} catch (IllegalArgumentException ex) {
		}
	super.setMuiDisable(camst, vdst);
}
/**
 * No model or sub-model specific adjustment controls.
 */
private void initModelAndWidgets() {
}
/* 
 * Adjust the frame rate ranges, as appropriate.
 */
@Override
void setMuiConstraints(CameraState camst, Kpxvidstate vdst) {
	DalsaSA1M30State dalsastate = (DalsaSA1M30State)camst;
	double minfps = minfps(vdst);
	double maxfps = adjstate.maxframerate;
	ni_framerate.setConstraintsAndFix(new MoiConstraintDblFreq(minfps, maxfps));
	ni_trigerate.setConstraintsAndFix(new MoiConstraintDblFreq(minfps, maxfps));
	// Keep the stored rate inside the new range so that later register values stay in bounds.
	adjstate.framerate = Math.min(maxfps, Math.max(minfps, adjstate.framerate));
	super.setMuiConstraints(camst, vdst);
}
/* 
 * Update the camera state and the adjustment settings from the video format.
 */
@Override
void formatToCameraAndWidgets(CameraState camst, Kpxvidstate vdst) {
	DalsaSA1M30State dalsastate = (DalsaSA1M30State)camst;
	// The packing is only read back for depths above 8; otherwise the previous bitpack setting is
	// kept.
	if (vdst.vidformat.vid.pixbits[0][0][0] > 8)
		adjstate.bitpack = 
			(vdst.vidformat.dat.pixmems[0] & 0x1000) != 0? 1: 0;
	dalsastate.datamode = vdst.vidformat.dat.pixbits[0][0][0];
	setexp(camst, vdst);
	// EXSYNC bit 0x40 marks Cont. TrigStart (23). Then only PRINC bit 0x10 matters: set selects
	// the falling edge, clear the rising edge.
	if (
		(vdst.xcdxxformat.EXSYNC&0x40) == 0x40) {
		switch (vdst.xcdxxformat.PRINC&0x10) {
		case 0:
			adjstate.triginput = '+';
			break;
		case 0x10:
			adjstate.triginput = '-';
		}
		adjstate.trigmode = 23;
	} else {
		// Decodes the trigger bits that widgetsToCameraAndFormat writes: 0 or 16 is Snap Button, 1
		// or 3 is rising edge, 17 or 19 is falling edge, and 2 or 18 is continuous with no
		// trigger. Every value of PRINC&0x13 is covered.
		switch (vdst.xcdxxformat.PRINC&0x13) {
		case 0:
		case 16:
			adjstate.triginput = 'b';
			adjstate.trigmode = 's';
			break;
		case 1:
		case 3:
			adjstate.triginput = '+';
			adjstate.trigmode = ((vdst.xcdxxformat.PRINC & 2) != 0) ? 'c' : 's';
			break;
		case 2:
		case 18:
			adjstate.triginput = 'n';
			adjstate.trigmode = 'c';
			break;
		case 17:
		case 19:
			adjstate.triginput = '-';
			adjstate.trigmode = ((vdst.xcdxxformat.PRINC & 2) != 0) ? 'c' : 's';
		}
	}
	framemode(camst, vdst);
/*
 * Derive the binning from the horizontal and vertical resolution:
 */
	int vert = 1024/vdst.vidformat.yviddim[1];
	int hor = 1024/vdst.vidformat.xviddim[1];
	switch (vert) {
	case 1:
	case 2:
	case 4:
	case 8:
		switch (hor) {
		case 1:
		case 2:
		case 4:
		case 8:
			dalsastate.binning = hor<<8|vert;
		}
	}
	super.formatToCameraAndWidgets(camst, vdst);
}
/**
 * Set the pixel's bit depth and memory layout for the frame grabber's format.<p>
 *
 */
private void bitdepthToFormat(DalsaSA1M30State dalsastate, Kpxvidstate vdst) {
	vdst.vidformat.dat.pixbits[0][0][0] = dalsastate.datamode;
	vdst.vidformat.dat.pixbits[0][0][1] = dalsastate.datamode;
	if(fpgaCL2E1Series(model))
		vdst.vidformat.is.hoffset = 0;
	// A datamode other than 8, 10 or 12 leaves the memory layout as it was.
	switch (dalsastate.datamode) {
	case 8:
		vdst.vidformat.dat.pixmems[0] = 1;
	/*
	 * CL2E1 series also needs the video pixel memory set
	 */
		if(fpgaCL2E1Series(model))
			vdst.vidformat.vid.pixmems[0] = 1;
		vdst.vidformat.xviddim[3] = 2;
		vdst.vidformat.xdatdim[3] = 2;
		break;
	case 10:
		vdst.vidformat.dat.pixmems[0] = 2;
		if(fpgaCL2E1Series(model))
			vdst.vidformat.vid.pixmems[0] = 2;
		vdst.vidformat.xviddim[3] = 2;
		vdst.vidformat.xdatdim[3] = 2;
		if(fpgaCL2E1Series(model)){
			if (adjstate.bitpack == 1) {
				// 0x1005, and 0x1003 for 12 bits, carry the 0x1000 flag that
				// formatToCameraAndWidgets reads back as bitpack On.
				vdst.vidformat.dat.pixmems[0] = 4101;
				vdst.vidformat.xviddim[3] = 4;
				vdst.vidformat.xdatdim[3] = 4;
			}
		}
		break;
	case 12:
		vdst.vidformat.dat.pixmems[0] = 2;	
		if(fpgaCL2E1Series(model))
			vdst.vidformat.vid.pixmems[0] = 2;
		vdst.vidformat.xviddim[3] = 2;
		vdst.vidformat.xdatdim[3] = 2;
		if(fpgaCL2E1Series(model)){
			if (adjstate.bitpack == 1) {
				vdst.vidformat.dat.pixmems[0] = 4099;
				vdst.vidformat.xviddim[3] = 2;
				vdst.vidformat.xdatdim[3] = 2;
			}
		}
	}
}
/* 
 * Update the video format and the adjustment settings from the camera state.
 */
@Override
void cameraToFormatAndWidgets(CameraState camst, Kpxvidstate vdst) {
	DalsaSA1M30State dalsastate = (DalsaSA1M30State)camst;
	// On model 14, outputmode 2 is only kept at 8 bits.
	if (model == 14
		&& dalsastate.outputmode == 2 
			&& dalsastate.datamode != 8) {
		dalsastate.datamode = 8;
	}
	vdst.vidformat.is.pixelsperclock = dalsastate.outputmode;
	vdst.vidimage.mt.mode = 0;
	vdst.vidimage.mt.arg[0] = 0;
	if (dalsastate.outputmode == 2) {
		dalsastate.imageflip = 2;
		vdst.vidimage.mt.mode = 1;
		vdst.vidimage.mt.arg[0] = 1;
	}
	// The limits depend only on the vertical factor. outputmode 1 takes the first value of each
	// pair, and exposurecntl 0 takes the first group. Any other binning keeps the previous limits.
	switch (dalsastate.binning) {
	case 0x101:
	case 0x201:
	case 0x401:
	case 0x801:
		if (dalsastate.exposurecntl == 0) {
			adjstate.maxframerate = (dalsastate.outputmode ==
				1? 31.903: 59.792);
			adjstate.trt = (dalsastate.outputmode ==
				1? 0.001339: 0.001339);
			adjstate.minexposure = (dalsastate.outputmode ==
				1? 0.0000292750: 0.0000150250);
		} else {
			adjstate.maxframerate = (dalsastate.outputmode ==
				1? 31.903: 57.626);
			adjstate.trt = (dalsastate.outputmode ==
				1? 0.0013377: 0.0013377);
			adjstate.minexposure = (dalsastate.outputmode ==
				1? 0.0000292750: 0.0000156250);
		}
		break;
	case 0x102:
	case 0x202:
	case 0x402:
	case 0x802:
		if (dalsastate.exposurecntl == 0) {
			adjstate.maxframerate = (dalsastate.outputmode ==
				1? 58.745: 102.984);
			adjstate.trt = (dalsastate.outputmode ==
				1? 0.001339: 0.001339);
			adjstate.minexposure = (dalsastate.outputmode ==
				1? 0.0000305750: 0.0000163500);
		} else {
			adjstate.maxframerate = (dalsastate.outputmode ==
				1? 58.745: 100.312);
			adjstate.trt = (dalsastate.outputmode ==
				1? 0.0013377: 0.0013377);
			adjstate.minexposure = (dalsastate.outputmode ==
				1? 0.0000305750: 0.0000168250);
		}
		break;
	case 0x104:
	case 0x204:
	case 0x404:
	case 0x804:
		if (dalsastate.exposurecntl == 0) {
			adjstate.maxframerate = (dalsastate.outputmode ==
				1? 100.336: 159.241);
			adjstate.trt = (dalsastate.outputmode ==
				1? 0.001339: 0.001339);
			adjstate.minexposure = (dalsastate.outputmode ==
				1? 0.0000335750: 0.0000193000);
		}
		else {
			adjstate.maxframerate = (dalsastate.outputmode ==
				1? 100.336: 156.865);
			adjstate.trt = (dalsastate.outputmode ==
				1? 0.0013377: 0.0013377);
			adjstate.minexposure = (dalsastate.outputmode ==
				1? 0.0000332000: 0.0000194000);
		}
		break;
	case 0x108:
	case 0x208:
	case 0x408:
	case 0x808:
		if (dalsastate.exposurecntl == 0) {
			adjstate.maxframerate = (dalsastate.outputmode ==
				1? 158.949: 223.464);
			adjstate.trt = (dalsastate.outputmode ==
				1? 0.001339: 0.001339);
			adjstate.minexposure = (dalsastate.outputmode ==
				1? 0.0000384000: 0.0000245000);
		} else {
			adjstate.maxframerate = (dalsastate.outputmode ==
				1? 158.949: 220.415);
			adjstate.trt = (dalsastate.outputmode ==
				1? 0.0013377: 0.0013377);
			adjstate.minexposure = (dalsastate.outputmode ==
				1? 0.0000380000: 0.0000248000);
		}
		break;
	}
	if (model == 14)
		switch (dalsastate.binning) {
		case 0x101:
		case 0x102:
		case 0x104:
		case 0x108:
			vdst.vidformat.is.hoffset = 5;
			break;
		case 0x201:
		case 0x202:
		case 0x204:
		case 0x208:
			vdst.vidformat.is.hoffset = 2;
			break;
		case 0x401:
		case 0x402:
		case 0x404:
		case 0x408:
		case 0x801:
		case 0x802:
		case 0x804:
		case 0x808:
			vdst.vidformat.is.hoffset = 1;
			break;
		}
	double hfrpr = 1/adjstate.maxframerate;
	// CL2E1 series always use a zero offset, overriding the model 14 table above.
	if(fpgaCL2E1Series(model))
		vdst.vidformat.is.hoffset = 0;

	bitdepthToFormat(dalsastate, vdst);
	// The low nibble is the vertical factor and bits 8 to 11 the horizontal factor. E.g. 0x204
	// gives 256 lines of 512 pixels.
	vdst.vidformat.yviddim[1] = 1024/(dalsastate.binning&0xf);
	vdst.vidformat.xviddim[1] = 1024/((dalsastate.binning&0xf00)>>8);
	// In the programmed-rate modes the camera triggers itself, so the trigger bits are cleared.
	if(dalsastate.exposuremode==IntX.CC('p', 'p') || dalsastate.exposuremode==
			IntX.CC('p', 'P')) {
		adjstate.trigmode = 's';
		adjstate.triginput = 'n';	// camera is internally triggered
		vdst.xcdxxformat.PRINC &= ~3;
	}
	ratecalc(camst, vdst);
	framemode(camst, vdst);
	super.cameraToFormatAndWidgets(camst, vdst);
}
/* 
 * Update the camera state and the video format from the adjustment widgets;
 * <q>obj</q> is the widget that changed.
 */
@Override
void widgetsToCameraAndFormat(CameraState camst, Kpxvidstate vdst, Object obj) {
	bitdepthToFormat((DalsaSA1M30State)camst, vdst);
	// Both registers are rebuilt from zero on each call, so every bit here follows from adjstate.
	// ratecalc then ORs pss into PRINC bits 7 to 9.
	vdst.xcdxxformat.PRINC = 0;
	vdst.xcdxxformat.EXSYNC = 0;
	// Picking an edge trigger switches to continuous pulses unless Cont. TrigStart is selected.
	if (obj == lst_triginput&&(adjstate.triginput == '+'||adjstate.triginput == '-')
			&& adjstate.trigmode != 23)
		adjstate.trigmode = 'c';
	// Changing the capture mode resets the trigger: Continuous takes no trigger, Single Shot takes
	// the Snap button.
	if (obj == dox_trigmode
			&& pxlib != null) {
		if (adjstate.trigmode == 'c')
			adjstate.triginput = 'n';
		if (adjstate.trigmode == 's')
			adjstate.triginput = 'b';
	}
	if (adjstate.trigmode == 'c')
		vdst.xcdxxformat.PRINC |= 2;
	// A new exposure asks for the highest rate; ratecalc then lengthens the period as far as the
	// exposure needs.
	if (obj == ni_exposure)
		adjstate.framerate = adjstate.maxframerate;
	if (adjstate.trigmode != 23) {
		// Encodes the trigger for the decode in formatToCameraAndWidgets. '+' gives PRINC bits 3,
		// '-' gives 0x13, 'b' gives 0, and 'n' with continuous gives 2.
		switch (adjstate.triginput) {
		case 'b':
			vdst.xcdxxformat.PRINC &= ~1;
			vdst.xcdxxformat.PRINC &= ~2;
			break;
		case '+':
			vdst.xcdxxformat.PRINC |= 2;
			vdst.xcdxxformat.PRINC |= 1;
			vdst.xcdxxformat.PRINC &= ~0x10;
			break;
		case '-':
			vdst.xcdxxformat.PRINC |= 2;
			vdst.xcdxxformat.PRINC |= 1;
			vdst.xcdxxformat.PRINC |= 0x10;
			break;
		case 'n':
			vdst.xcdxxformat.PRINC &= ~1;
		}
		vdst.xcdxxformat.EXSYNC &= ~0x40;
	} else {
		vdst.xcdxxformat.EXSYNC |= 0x40;
		vdst.xcdxxformat.PRINC |= 2;
		if (adjstate.triginput == '-')
			vdst.xcdxxformat.PRINC |= 0x10;
	}
	ratecalc(camst, vdst);
	framemode(camst, vdst);
	super.widgetsToCameraAndFormat(camst, vdst, obj);
}
/*
 * Set the exposure and framerate parameters from the register values:
 */
private void setexp(CameraState camst, Kpxvidstate vdst) {
	DalsaSA1M30State dalsastate = (DalsaSA1M30State)camst;
	double clktime;			//	Clock period
	double hfrpr;
	double hbpostexp;
	int	exsync;				//	EXSYNC
	int pr;						//	PR
	int pss;					//	PSS
	// This is the inverse of ratecalc. Each count lasts 1024/camclock seconds times 2^pss. E.g. a
	// 25.6 us clock with exsync 100, pr 300 and pss 1 gives a 5.12 ms exposure, a 20.48 ms period
	// and about 48.8 Hz.
	clktime = 1024.0/adjstate.camclock;
	exsync = (
		vdst.xcdxxformat.exsync&0x0000ffff);
	pr = (vdst.xcdxxformat.prin&0x0000ffff);
	pss = ((vdst.xcdxxformat.PRINC&0x0380)>>7);
	hfrpr = exsync*clktime*Math.pow(2, pss);
	hbpostexp = pr*clktime*Math.pow(2, pss);
	adjstate.framerate = 1/(hfrpr+hbpostexp);
	// exposure is kept in milliseconds; ratecalc divides by 1000 to get seconds.
	adjstate.exposure = 1000*hfrpr;
}
/*
 * Set the field periodicity from the exposure mode and register values:
 */
private void framemode(CameraState camst, Kpxvidstate vdst) {
	DalsaSA1M30State dalsastate = (DalsaSA1M30State)camst;
	if (dalsastate.exposuremode == IntX.CC('p', 'p') 
	|| dalsastate.exposuremode == IntX.CC('p', 'P'))
		vdst.vidformat.is.fieldperiodicity =
			1;
	else {
		if (((vdst.xcdxxformat.PRINC & 1)
			== 1) &&
			adjstate.trigmode == 'c') {
			vdst.vidformat.is.fieldperiodicity =
				8;
		} else
			if (((vdst.xcdxxformat.PRINC & 1)
				==	1) &&
				adjstate.trigmode == 's') {
				vdst.vidformat.is.fieldperiodicity =
					2;
			} else {
				if ((vdst.xcdxxformat.PRINC & 3)
					== 2)
					vdst.vidformat.is.fieldperiodicity =
						1;
				if ((vdst.xcdxxformat.PRINC&3)
					== 0)
					vdst.vidformat.is.fieldperiodicity =
						4;
			}
	}
}
/*
 * Compute the exposure and frame period register values from the
 * adjustment settings.
 */
private void ratecalc(CameraState camst, Kpxvidstate vdst) {
	DalsaSA1M30State dalsastate = (DalsaSA1M30State)camst;
	int pss = 0;
	double pr = 1;
	double exsync = 1;
	double hfrpr;						//	Exposure period
	double hbpostexp;					//	Post Exposure Period
	double clktime;					//	Clock Period
	vdst.xcdxxformat.PRINC &= ~0x380;
	vdst.xcdxxformat.prin &= ~0xffff;
	vdst.xcdxxformat.EXSYNC &= ~0;
	vdst.xcdxxformat.exsync &= ~0xffff;
	clktime = 1024.0/adjstate.camclock;
	if (
		dalsastate.exposuremode == IntX.CC('x', 'm')) {
		// Here the exposure is half the frame period, in ms. E.g. 30 Hz gives 16.67 ms.
		adjstate.exposure = 500.0/adjstate.framerate;
	}
	// In these modes the exposure comes from the camera state, not from the widget.
	if (dalsastate.exposuremode == IntX.CC('p', 'p')
		|| dalsastate.exposuremode == IntX.CC('x', 'p'))
		adjstate.exposure = dalsastate.exposure;
	if (dalsastate.exposuremode != IntX.CC('p', 'p')
		&& dalsastate.exposuremode != IntX.CC('p', 'P')) {
		hfrpr = adjstate.exposure/1000.0;
		hfrpr = Math.max(adjstate.minexposure, hfrpr);
		adjstate.framerate = Math.min(adjstate.framerate,
			adjstate.maxframerate);
		// Post-exposure time is what the frame period leaves after the exposure, but never less
		// than trt plus 1.6 us. E.g. 30 Hz with a 40 ms exposure leaves a negative remainder,
		// which is raised to about 1.34 ms.
		hbpostexp = 1/adjstate.framerate-hfrpr;
		hbpostexp = Math.max(adjstate.trt+1.6e-6,
			hbpostexp);
		hfrpr = hfrpr/clktime;
		hbpostexp = hbpostexp/clktime;
		// The rate is recomputed from the periods actually used, so it can drop below the request.
		// In the example above it becomes 1/(40 ms + 1.34 ms), about 24.2 Hz.
		adjstate.framerate = 1/((hbpostexp+hfrpr)*clktime);
		// Halve both counts together, raising the prescale pss, until each fits the 16-bit
		// registers, at most 7 times (x128). E.g. 200000 and 30000 counts become 50000 and 7500
		// with pss 2. Each count then lasts 2^pss clocks, so the periods are unchanged.
		while (pss < 7&&(
			(int)(hfrpr) > 65535||(int)(hbpostexp) > 65535)) {
			hfrpr = hfrpr/2;
			hbpostexp = hbpostexp/2;
			pss++;
		}
		pr = Math.min(hbpostexp, 65536-1);
		exsync = Math.min(hfrpr, 65536-1);
	}
	// Register values are one more than the count. Every mode but Ext. Sync, Max Exp. adds two
	// more to PR.
	pr = pr+1;
	exsync = exsync+1;
	if (dalsastate.exposuremode != IntX.CC('x', 'm')) {
		pr += 2;
	}
	// With edge triggering, except mode 23, PR is forced to 1 whatever was computed.
	if ((adjstate.triginput == '+'||adjstate.triginput == '-')
		&& adjstate.trigmode != 23) {
		pr = 1;
	}
	pr = Math.min(Math.max(pr, 1), 65536-1);
	hfrpr = Math.min(Math.max(exsync, 1), 65536-1);

	vdst.xcdxxformat.exsync = (short)IntX.round(hfrpr);
	vdst.xcdxxformat.prin = (short)IntX.round(pr);
	vdst.xcdxxformat.PRINC |= pss<<7;
	vdst.xcdxxformat.PRINC |= 0<<6;
	vdst.vidformat.is.framerate =
		IntX.doubleToRatio(adjstate.framerate, 0x40000000, 0);
}
/*
 * Calculate the minimum frame rate possible, in Hz, with the current
 * exposure register value and the longest post exposure period:
 */
private double minfps(Kpxvidstate vdst) {
	DalsaSA1M30State dalsastate = (DalsaSA1M30State)camstate;
	double hfpr;
	double clktime;
	int pss;
	clktime = 1024.0/adjstate.camclock;
	pss = (vdst.xcdxxformat.PRINC&0x380)>>7;
	// Slowest rate: the current exposure count plus the largest post-exposure count, 65535, at the
	// largest prescale, 2^7.
	hfpr = (vdst.xcdxxformat.exsync&0xffff)*clktime*Math.pow(2, pss)+
		(Math.pow(2, 16)-1)*clktime*Math.pow(2, 7);
	return (1/hfpr);
}
/***********************************************************************************************
	EXPORT/IMPORT UPLOAD AND DOWNLOAD METHODS
	*/
/*
 * Append the camera control panel's upload data stream to the video state's
 * camera control data, and set its timeout, retries and baud rate:
 */
@Override
protected void exportCameraToFormat(CameraState camst, Kpxvidstate vdst) {
	if (pan_camctrl == null) return;
	try {
		// The reset, transmit-EOT, receive-EOT and init segments come first and are kept; the
		// upload stream replaces whatever followed them.
		int ndx = vdst.camcntl.cntlcntreset+
			vdst.camcntl.cntlcntxmteot+
			vdst.camcntl.cntlcntrcveot+
			vdst.camcntl.cntlcntinit;
		byte[] data8 = pan_camctrl.getUploadDataStream();
		byte[] data = new byte[ndx+data8.length];
		System.arraycopy(vdst.camcntl.cntldata8, 0, data, 0, ndx);
		System.arraycopy(data8, 0, data, ndx, data8.length);
		vdst.camcntl.cntldata8 = data;
		// cntlcntadj records the stream length so that downloadFormatToCamera can cut the same
		// span back out.
		vdst.camcntl.cntlcntadj = data8.length;
		vdst.camcntl.cntlrcvtout = Math.max(vdst.camcntl.cntlrcvtout,
			pan_camctrl.getUploadDataTimeout());
		// Allow at least one more try than the control panel's own retry count.
		vdst.camcntl.cntlretries = Math.max(vdst.camcntl.cntlretries,
			pan_camctrl.getUploadDataRetries()+1);
		SerialControlParms rs232parms = pan_camctrl.getRS232Parms();
		if (rs232parms != null)
			vdst.camcntl.cntlparms[0] = rs232parms.baud*10;
	} catch (SerialControlException ex) {
		ErrLog.post(this, ex);
	}
}
/*
 * Pass the adjustment part of the camera control data stream back to the
 * camera control panel.
 * Modes used: cntlmode, cntldata8, cntlcntreset, cntlcntxmteot, cntlcntrcveot,
 *		cntlcntinit and cntlcntadj.
 */
@Override
void downloadFormatToCamera(CameraState camst, Kpxcamcntl camcntl) {
	// Only control mode 4 carries an adjustment stream; an empty one is ignored.
	if (camcntl.cntlmode != 4||camcntl.cntlcntadj == 0) return;
	try {
		byte[] data = new byte[camcntl.cntlcntadj];
		System.arraycopy(camcntl.cntldata8, camcntl.cntlcntreset+
			camcntl.cntlcntxmteot+
			camcntl.cntlcntrcveot+
			camcntl.cntlcntinit,
			data, 0, data.length);
		pan_camctrl.setUploadDataStream(data);
	} catch (SerialControlException ex) {
		ErrLog.post(this, ex);
	}
}
/*****************************************************************************************
 *	ACTION AND INPUT HANDLING
 *****************************************************************************************/
/**
 * A MuiInput event-processing method for events reported from any inputs associated with this input
 * widget. A change of the exposure mode is passed on to the camera control panel.<p>
 * @param	obj Source object.
 * @param	varobj Object containing the committed and verified input value.
 * @param	val Not used.
 */
@Override
public void muiAction(Object obj, Object varobj, Object val) {
	// The camera control panel owns the exposure mode, so the change is handed to its list and
	// handler and not processed here.
	if (obj == lst_exposuremode) {
		pan_camctrl.lst_exposuremode.updateVar(
			lst_exposuremode.getTheVar().get());
		pan_camctrl.muiAction(pan_camctrl.lst_exposuremode, null, null);
		return;
	}
	if (obj instanceof MuiInput) getMuiInput(obj);
	super.muiAction1(obj, varobj);
}
}
