/*
 * Builds and runs a capture-adjust window for a family of Camera Link cameras. It pairs a serial
 * camera-control panel with frame-grabber widgets for video mode, triggering, exposure, frame rate
 * and bit packing. Per-unit camera state, adjust state, serial parameters and white-balance
 * parameters live in the shared keeper arrays: the constructor clones them in and dispose writes
 * them back. The overridden hooks move settings between camera state, widgets and video format.
 * cameraToFormatAndWidgets and widgetsToCameraAndFormat encode PRINC, EXSYNC, exsync and prin
 * through ratecalc and framemode, and formatToCameraAndWidgets decodes them again. Nested
 * white-balance panels supply color-correction presets and calibrate by bisecting camera gains or
 * offset against snapped frames.
 */
import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

class PIXCIDXXAdimec1000MAdjust extends XCAPCaptureAdjustPanel
    implements MuiInputee
{
    /**
     * Shared per-unit store. Each array inside it is indexed by getUnitID(), so windows for
     * different units keep separate camera, adjust, serial and white-balance state, and that state
     * survives after a window is disposed.
     */
    final PIXCIDXXAdimec1000MParms keeper = PIXCIDXXAdimec1000MParms.keeper;

    /**
     * Mirror of the camera control's own video-mode list. muiAction passes its changes to that
     * control instead of handling them here.
     */
    MuiListInput		lst_videoMode;
    MuiNumInput 		ni_exposure;
    MuiNumInput 		ni_framerate;
    MuiNumInput 		ni_trigerate;
    MuiListInput 		lst_triginput;
    /**
     * Holds 's', 'c' or 23. widgetsToCameraAndFormat encodes 23 as EXSYNC bit 0x40 instead of the
     * PRINC trigger-input bits.
     */
    MuiDoxInput 		dox_trigmode;
    /**
     * Shows ni_framerate (key 'f') or ni_trigerate (key 't') in one grid slot. setMuiDisable picks
     * 't' whenever the trigger input is an edge.
     */
    MuiFlip			flp_framerate;
    MuiListInput		lst_bitpack;

    /**
     * Frame-grabber side settings: trigger mode and input, exposure in milliseconds, frame rate in
     * hertz, bit packing, and the current maximum rate. The same object is published to the base
     * class as captadjparms.
     */
    PIXCIDXXAdimec1000MState adjstate		= null;

    /**
     * Camera control chosen by submodel in the constructor; it is the same object as the base
     * class's camctrl. It is still null if the constructor throws, and dispose tests for that.
     */
    CameraControlRS232	pan_camctrl;
    /**
     * Outer tabs (Capt, Preset, Color). setMuiDisable selects a tab by name and checks for null,
     * because it first runs before this is built.
     */
    MuiCard card;
    /**
     * Inner Capture tabs (Buf, Res, Trig). setMuiDisable selects "Trig" from here.
     */
    MuiCard card0;
    int model;
    int submodel;

    /**
     * Trigger group box. snapExsyncParameters also passes it to snapParameters.
     */
    MuiBoxN box_trig;

    /**
     * Option bits read here: 1 discards the kept camera and adjust state, 4 discards the kept
     * serial parameters, and 0x40 builds the control with NOSHOWANDTELL and leaves the base hooks
     * to the setHooks override. A null imageobj gives the control the objects from
     * nullPxlibCameraLinkSerialControlParms and nullPxlibCameraLinkSerialControl. An unsupported
     * submodel throws IllegalArgumentException.
     */
    public PIXCIDXXAdimec1000MAdjust(
	MuiFrame frame,
	Kpxlib pxlib,
	VideoImageObj imageobj,
	ImageVorkerVideo imagevorker,
	int options,
	int model,
	int submodel,
	String title)
    {
	super(frame, pxlib, imageobj, imagevorker, true, options);
	this.model		= model;
	this.submodel		= submodel;

	// Each unit starts from the kept state unless option bit 1 forces new objects. A missing kept
	// camera state is also created new, so the clone at the end of this block always has a source.
	try {
	    if (((options & 1) != 0)
	     || keeper.camstate[getUnitID()] == null)
		keeper.camstate[getUnitID()]	= new Adimec1000MState();
	    // The kept adjust state is cloned, so edits in this window reach the keeper only when
	    // dispose stores a fresh clone.
	    if (((options & 1) == 0)
	     && keeper.adjstate[getUnitID()] != null)
		captadjparms = adjstate	=
		    (PIXCIDXXAdimec1000MState)
		    (keeper.adjstate[getUnitID()].clone());
	    else
		captadjparms = adjstate	=
		    new PIXCIDXXAdimec1000MState(submodel);

	    // With option bit 4 clear and kept serial parameters present, those parameters are reused.
	    // Their open flag is set only when there is an image object and the kept control mode is
	    // not OFFLINE. Otherwise new parameters are made, told whether an image object exists.
	    if (((options & 4) == 0)
	     && keeper.camlinkparm[getUnitID()] != null)
	    {
		// Kept serial parameters are reopened when there is an image object, unless the kept
		// camera state has ctrlmode OFFLINE.
		if (imageobj != null
		 && keeper.camstate[getUnitID()].ctrlmode != CameraState.OFFLINE)
		    keeper.camlinkparm[getUnitID()].open	= 1;
	    }
	    else
		keeper.camlinkparm[getUnitID()]	=
		    new KxclibCamLinkSerialControlParms(imageobj!=null);
	    // The working camera state is a clone too. The control edits this copy, and dispose reads
	    // the control's state back into the keeper.
	    camstate	= (Adimec1000MState) keeper.camstate[getUnitID()].clone(); 
	}
	catch (IllegalArgumentException e)
	{
	    // pan_camctrl is still null here, so dispose writes nothing back to the keeper before the
	    // exception is rethrown.
	    dispose();
	    throw e;
	}

	// Each listed submodel picks a control class; any other submodel has none. Without an image
	// object the control gets the null serial objects instead of a live Camera Link channel, so
	// the window can still be built.
	switch (submodel)
	{
	case 6683:	// 1000M/S
	case 6657:	// 1000M/D
	case 6675:	// 1000C/D
	case 6681:	// 1600M/S
	case 6682:	// 1600M/D
	case 6684:	// 1600C/S
	case 6685:	// 1600C/D
	case 6666:	// RA1000M
	case 6686:	// 1000C/S
	    // camctrl and pan_camctrl name the same control. The 1600 models get the 1000M control
	    // class, which the rate code relies on when it casts pan_camctrl to call
	    // infoMinFramePeriod.
	    camctrl	= pan_camctrl	=
		new Adimec1000MControl(
		    this, (Adimec1000MState)camstate,
		    imageobj==null?
			nullPxlibCameraLinkSerialControlParms():
			keeper.camlinkparm[getUnitID()],
		    title, cameraName(submodel),
		    imageobj==null?
			nullPxlibCameraLinkSerialControl():
			new KxclibCamLinkSerialControl(pxlib, getUnitID()),
		    (options&0x40)!=0?
			CameraControlPanel.NOSHOWANDTELL: 0);
	    break;
	case 6660:	// A2000M/S
	case 6661:	// A2000C/S
	    camctrl	= pan_camctrl	=
		new AdimecA2000Control(
		    this, (Adimec1000MState)camstate,
		    imageobj==null?
			nullPxlibCameraLinkSerialControlParms():
			keeper.camlinkparm[getUnitID()],
		    title, cameraName(submodel),
		    imageobj==null?
			nullPxlibCameraLinkSerialControl():
			new KxclibCamLinkSerialControl(pxlib, getUnitID()),
		    (options&0x40)!=0?
			CameraControlPanel.NOSHOWANDTELL: 0);
	    break;
	case 6662:	// A2000M/D
	case 6663:	// A2000C/D
	    // Same as the A2000 single case, except the serial control is opened on
	    // imageobj.getUnitID() rather than this panel's getUnitID().
	    camctrl	= pan_camctrl	=
		new AdimecA2000Control(
		    this, (Adimec1000MState)camstate,
		    imageobj==null?
			nullPxlibCameraLinkSerialControlParms():
			keeper.camlinkparm[getUnitID()],
		    title, cameraName(submodel),
		    imageobj==null?
			nullPxlibCameraLinkSerialControl():
			new KxclibCamLinkSerialControl(pxlib,
			    imageobj.getUnitID()),
		    (options&0x40)!=0?
			CameraControlPanel.NOSHOWANDTELL: 0);
	    break;
	default:
	    // dispose runs with pan_camctrl still null, so nothing reaches the keeper before the
	    // exception leaves the constructor.
	    dispose();
	    throw new IllegalArgumentException();
	}
	MoiFrases f	= new MoiFrases(getClass());
	// May be null. The bit-pack list below treats null device info as able to pack.
	Kxcdevinfo devinfo	= ((Kxclib) pxlib).getKxcdevinfo(getUnitID());

	//CAPTURE
	lst_videoMode		= new MuiListInput(this, 
				    new RefIntVar(((Adimec1000MState) camstate).videoMode),
				    f, "Camera Video Mode",
				    MuiStyle.intWidth,
				    true, 32);

	// The 1000-series submodels offer four video modes; the A2000 and 1600 submodels offer only
	// Continuous and Controlled.
	switch (submodel)
	{
	case 6683:	// 1000M/S
	case 6657:	// 1000M/D
	case 6666:	// RA1000M
	case 6675:	// 1000C/D
	case 6686:	// 1000C/S
	    lst_videoMode.addItem(f, "Continuous",
		IntX.CC('c', 'm'));
	    lst_videoMode.addItem(f, "Controlled",
		IntX.CC('e', 'm'));
	    lst_videoMode.addItem(f, "Delayed Control",
		IntX.CC('e', 'd'));
	    lst_videoMode.addItem(f, "Delayed Transfer",
		IntX.CC('t', 'd'));
	    break;
	case 6660:	// A2000M/S
	case 6661:	// A2000C/S
	case 6662:	// A2000M/D
	case 6663:	// A2000C/D
	    lst_videoMode.addItem(f, "Continuous",
		IntX.CC('c', 'm'));
	    lst_videoMode.addItem(f, "Controlled",
		IntX.CC('e', 'm'));
	    break;
	case 6684:	// 1600C/S
	case 6685:	// 1600C/D
	case 6681:	// 1600M/S
	case 6682:	// 1600M/D
	    lst_videoMode.addItem(f, "Continuous",
		IntX.CC('c', 'm'));
	    lst_videoMode.addItem(f, "Controlled",
		IntX.CC('e', 'm'));
	    break;
	}
	lst_videoMode.fixVar();
	lst_videoMode.setTip(f,
	    "Camera's operating mode; a duplicate of the Video Mode control for convenience. See the Adimec camera's manual for more information.");

	//EXSYNC ACQUIRE MODE
	dox_trigmode		=
	    new MuiDoxInput(this, new RefIntVar(adjstate.trigmode),
		-1, true, 131072);
	dox_trigmode.addItem(f, "Single Shot", 's', true);
	dox_trigmode.addItem(f, "Continuous", 'c', true);
	if (fpgaCL2E1Series(model))
	    dox_trigmode.addItem(f, "Cont. TrigStart", 23, true);
	dox_trigmode.fixVar();
	dox_trigmode.setTip(f,
	    "In camera modes where initiation of each exposure is controlled externally (to the camera), whether the frame grabber is to continuously generate periodic exposure pulses.");

	//EXSYNC ACQUIRE TRIGGER
	lst_triginput		=
	    new MuiListInput(this, new RefIntVar(adjstate.triginput),
		f, "Trigger Input", 
		MuiStyle.intWidth,
		true, 32);
	lst_triginput.addItem(f, "None", 'n');
	lst_triginput.addItem(f, "Rising Edge", '+');
	lst_triginput.addItem(f, "Falling Edge", '-');
	lst_triginput.addItem(f, "Snap Button", "Button", 'b');
	lst_triginput.fixVar();
	lst_triginput.setTip(f,
	    "In camera modes where initiation of each exposure is controlled externally (to the camera), how each single exposure is to be triggered: By clicking Snap (no external trigger), the rising edge of an external trigger, or the falling edge of an external trigger.");

	// Exposure in milliseconds, bound to adjstate.exposure. When setMuiConstraints runs it
	// replaces these limits with 0.0512 ms to 214748.3648 ms.
	ni_exposure		= new MuiNumInput(this,f, "Controlled Exposure",
	    null,
	    new RefDblVar(adjstate.exposure),
	    new MoiConstraintDblTime(
		0.03279763857002296,
		Math.pow(2.0, 16.0) * Math.pow(2.0, 7.0) * 1.0 / 30.49),
	    new MoiStrDblTime('f', 3, MuiStyle.intWidth,
		    15,
		    2, 2),
	    new MoiIncDecDbl(10.0),
	    MuiStyle.intWidth,
	    -1069481952);
	ni_exposure.setTip(f,
	    "In camera modes where the duration of each exposure is controlled externally (to the camera) and by the frame grabber, the duration of the exposure pulses.");
	// Periodic rate in hertz, bound to adjstate.framerate. Its upper limit later comes from
	// adjstate.maxframerate.
	ni_framerate	 	= new MuiNumInput(this,f, "Controlled Frame Rate",
	    null,
	    new RefDblVar(adjstate.framerate),
	    new MoiConstraintDblFreq(0.005, 15.0),
	    new MoiStrDblFreq('f', 3, MuiStyle.intWidth,
		786438,
		262144,
		262144),
	    new MoiIncDecDbl(1.0, 1.0, 5, 4),
	    MuiStyle.intWidth,
	    -1069481952);
	ni_framerate.setTip(f,
	    "In camera modes where the initiation of each exposure is controlled externally (to the camera) and where the frame grabber is generating periodic exposure pulses, the period, or rate, of the exposure pulses.");
	// Shares adjstate.framerate with ni_framerate and takes its slot when the input is an edge.
	// For edge inputs outside mode 23, ratecalc writes prin as 1 whatever this value is.
	ni_trigerate	 	= new MuiNumInput(this,f, "Min. Retrigger Period",
	    null,
	    new RefDblVar(adjstate.framerate),
	    new MoiConstraintDblFreq(0.005, 15.0),
	    new MoiStrDblFreq('f', 3, MuiStyle.intWidth,
		786528,
		0x20,
		262144),
	    new MoiIncDecDbl(1.0, 1.0, 5, 4),
	    MuiStyle.intWidth,
	    -1069481952);

	//RESOLUTION
	lst_bitpack		= new MuiListInput(this,
	    new RefIntVar(adjstate.bitpack),f, "Bit Packing", 
		MuiStyle.intWidth,
		true, 32);
	lst_bitpack.addItem(f, "Off", 0);
	// "On" is offered only on fpgaCL2E1Series boards whose FPGA level is at least 2 or unknown.
	// Elsewhere the list holds only "Off".
	if (fpgaCL2E1Series(model) && (devinfo == null || devinfo.fpgalevel >= 2))
	    lst_bitpack.addItem(f, "On", 1);
	lst_bitpack.fixVar();
	lst_bitpack.setTip(f,
	    "With a bit depth of 10 or 12: Select unpacked, Off, for faster display rates and processing; select On for a smaller frame buffer, more frame buffers in a given amount of memory, and smaller and more efficient video to disk files.");

	// Color submodels get a white-balance panel plus sharpen and Bayer-algorithm widgets. 1000C/D
	// and 1000C/S use WhiteBalance1000Panel; the 1600C and A2000C submodels use
	// WhiteBalance2000Panel. These branches are the only assignments of pan_whitebalance2 here,
	// and the Color tab is added below only when it is set.
	if (submodel==6675)	// 1000C/D
	{
	    pan_whitebalance2	= new WhiteBalance1000Panel(pan_camctrl,
				    pxlib, imageobj, imagevorker,
				  keeper.wbparm[getUnitID()],
				  513);
	    addBayerSharpenWidget(f);
	    addBayerAlgWidget(f);
	}
	if (submodel==6686)	// 1000C/S
	{
	    pan_whitebalance2	= new WhiteBalance1000Panel(pan_camctrl,
				    pxlib, imageobj, imagevorker,
				  keeper.wbparm[getUnitID()],
				  513);
	    addBayerSharpenWidget(f);
	    addBayerAlgWidget(f);
	}
	if (submodel==6684)	// 1600C/S
	{
	    pan_whitebalance2	= new WhiteBalance2000Panel(pan_camctrl,
				    pxlib, imageobj, imagevorker,
				  keeper.wbparm[getUnitID()],
				  553);
	    addBayerSharpenWidget(f);
	    addBayerAlgWidget(f);
	}
	if (submodel==6685)	// 1600C/D
	{
	    pan_whitebalance2	= new WhiteBalance2000Panel(pan_camctrl,
				    pxlib, imageobj, imagevorker,
				  keeper.wbparm[getUnitID()],
				  553);
	    addBayerSharpenWidget(f);
	    addBayerAlgWidget(f);
	}
	if (submodel==6661)	// A2000C/S
	{
	    pan_whitebalance2	= new WhiteBalance2000Panel(pan_camctrl,
				    pxlib, imageobj, imagevorker,
				  keeper.wbparm[getUnitID()],
				  553);
	    addBayerSharpenWidget(f);
	    addBayerAlgWidget(f);
	}
	if (submodel==6663)	// A2000C/D
	{
	    pan_whitebalance2	= new WhiteBalance2000Panel(pan_camctrl,
				    pxlib, imageobj, imagevorker,
				  keeper.wbparm[getUnitID()],
				  553);
	    addBayerSharpenWidget(f);
	    addBayerAlgWidget(f);
	}

	// Both rate widgets share one slot, so only the one that setMuiDisable selects is visible.
	flp_framerate	= new MuiFlip();
	flp_framerate.addFlip('f', ni_framerate);
	flp_framerate.addFlip('t', ni_trigerate);

	// Copies every widget's starting value into adjstate. With a null source both rate widgets are
	// read, and ni_trigerate, read second, sets adjstate.framerate.
	getMuiInput(null);

	// card and card0 are still null at this point. The two-argument setMuiDisable override checks
	// for that before switching tabs.
	setMuiDisable(camstate);

	//CAPTURE
	box_trig	= new MuiBoxN(f, "Trigger",
		new GridBagLayout(), 3407872);
	AwtX.gridBagAdd(box_trig, 0, -1,
	    1, 1, GridBagConstraints.EAST, lst_videoMode);
	AwtX.gridBagAdd(box_trig, 0, -1,
	    1, 1, GridBagConstraints.EAST, ni_exposure);
	AwtX.gridBagAdd(box_trig, 0, -1,
	    1, 1, GridBagConstraints.EAST, flp_framerate);
	AwtX.gridBagAdd(box_trig, 0, -1,
	    1, 1, GridBagConstraints.EAST, lst_triginput);
	AwtX.gridBagAdd(box_trig, 0, -1,
	    1, 1, GridBagConstraints.EAST, dox_trigmode,
	    MuiStyle.getScaledVerticalInsets(50));

	MuiBoxN box_res	= new MuiBoxN(f, "Resolution",
				new GridBagLayout(), 3407872);
	// The bit-packing row appears only on fpgaCL2E1Series boards, matching where "On" can be
	// offered.
	if (fpgaCL2E1Series(model))
	    AwtX.gridBagAdd(box_res, 0, -1,
		1, 1, GridBagConstraints.EAST, lst_bitpack);
	// The sharpen and Bayer-algorithm rows are added only when those widgets exist, as for the
	// color submodels above.
	if (ni_sharpen != null)
	    AwtX.gridBagAdd(box_res, 0, -1,
		1, 1, GridBagConstraints.EAST, ni_sharpen);
	if (lst_bayeralg != null)
	    AwtX.gridBagAdd(box_res, 0, -1,
		1, 1, GridBagConstraints.EAST, lst_bayeralg);
	AwtX.gridBagAdd(box_res,
	    0, -1,
	    1, 1, GridBagConstraints.EAST,
	    GridBagConstraints.HORIZONTAL, btn_aoiall, MuiStyle.getScaledVerticalInsets());
	AwtX.gridBagAdd(box_res,
	    0, -1,
	    1, 1, GridBagConstraints.EAST,
	    GridBagConstraints.HORIZONTAL, btn_aoisub);

	// The tab keys "Buf", "Res" and "Trig" act as names. setMuiDisable selects "Trig" by this
	// string.
	card0	= new MuiCard(393216);
	card0.addCard(f,"Buf", "Capt Buf", box_bufs);
	card0.addCard(f,"Res", "Capt Res", box_res);
	card0.addCard(f,"Trig", "Capt Trig", box_trig);

	// setMuiDisable selects "Capt" by this string, so renaming it breaks the jump to the trigger
	// controls.
	card	= new MuiCard(1310720);
	card.addCard(f,"Capt", new MuiBox1(f, "Capture",
		    new MuiBorderPanel(null, null, card0, null, box_live)));

	card.addCard(f,"Preset", pan_saved);

	// Added only for color submodels, so monochrome windows show two outer tabs.
	if (pan_whitebalance2 != null)
	    card.addCard(f,"Color", new MuiBox1(f,
				    "Color & White Balance", pan_whitebalance2));

	// The camera control sits on the east side and the tab set in the center. The center box is
	// titled with the board name when there is no image object, else with the configured model
	// name.
	swingSetLayout(new BorderLayout());
	swingAdd(BorderLayout.EAST, new MuiBox1(title, pan_camctrl));
	swingAdd(BorderLayout.CENTER, new MuiBox1(
	    imageobj==null?pxlib.getBoardName():pxlib.modelName(pxlib.getConfModel(imageobj.getUnitID()), true),
		card));
	pack();
	setDefaultLocation();
	setVisible(true);

	// With option 0x40 the base hooks are left to the setHooks override, which also opens the
	// camera control's dialog.
	if ((options & 0x40) == 0)
	    super.setHooks();
    }

    // with option 0x40, also show the camera control's dialog
    @Override
    protected void setHooks()
    {
	// Each instanceof test is separate; a control of any other class gets no dialog but still gets
	// the base hooks.
	if ((_options & 0x40) != 0)
	{
	    if (pan_camctrl instanceof Adimec1000MControl)
		((Adimec1000MControl) pan_camctrl).showAndTell();
	    if (pan_camctrl instanceof AdimecA2000Control)
		((AdimecA2000Control) pan_camctrl).showAndTell();
	}
	super.setHooks();
    }

    @Override
    public void dispose()
    {
	// The control's state is read here, before the control is disposed below. With pan_camctrl
	// null, as when the constructor throws, the keeper is left as it was.
	if (pan_camctrl != null)
	{
	    // Keep camera state
	    try {
		// A control state of another class raises ClassCastException, which is ignored, so the
		// previously kept camera state stays.
		keeper.camstate[getUnitID()]	=
		    (Adimec1000MState) pan_camctrl.getCameraState();
	    }
	    catch (ClassCastException e) {}
	    // Keep serial parms, if of the same class
	    if (pan_camctrl.getRS232Parms().getClass().getName()
		.equals(keeper.camlinkparm[getUnitID()].getClass().getName()))
		keeper.camlinkparm[getUnitID()]	=
		    (KxclibCamLinkSerialControlParms) pan_camctrl.getRS232Parms();
	    // Keep an adjust parms state
	    keeper.adjstate[getUnitID()]	=
		(PIXCIDXXAdimec1000MState) adjstate.clone();
	}

	if (pan_camctrl != null)
	    pan_camctrl.dispose();

	// Keep a copy of the whitebalance parms
	if (pan_whitebalance2 != null)
	    keeper.wbparm[getUnitID()]	= pan_whitebalance2.getParmsCopy();
        super.dispose();
    }

    //......................................................................
    // CaptureAdjustPanel API
    //......................................................................

    public static int getAdjustPanelType()
    {
	// Marks this panel as a camera-specific adjust panel type.
	return TYPECAMERACUSTOM;
    }

    @Override
    protected void
    snapExsyncParameters(RefString	ret,
			      Object[]		args)
    {
	// Snapshot of the trigger box and the video-mode list, which lives in that box.
	snapParameters(ret, args, box_trig, lst_videoMode);
    }

    //......................................................................
    //......................................................................

    @Override
    void
    getMuiInput(Object source)
    {
	// Copies widget values into adjstate. Only the rate widget that raised the event is read, so
	// the other's value cannot overwrite it; a null source reads both, and ni_trigerate wins.
	adjstate.bitpack	= lst_bitpack.getTheVar().get();
	adjstate.trigmode	= dox_trigmode.getTheVar().get();
	adjstate.triginput	= lst_triginput.getTheVar().get();
	adjstate.exposure	= ((RefDbl) ni_exposure.getTheVar()).get();
	if (source == null || source == ni_framerate)
	    adjstate.framerate	= ((RefDbl) ni_framerate.getTheVar()).get();
	if (source == null || source == ni_trigerate)
	    adjstate.framerate	= ((RefDbl) ni_trigerate.getTheVar()).get();

	super.getMuiInput(source);
    }

    @Override
    void
    setMuiInput()
    {
	// Both rate widgets receive the same adjstate.framerate. The video-mode list is taken from the
	// camera state rather than adjstate.
	lst_bitpack.updateVar(adjstate.bitpack);
	ni_exposure.updateVar(adjstate.exposure);
	ni_framerate.updateVar(adjstate.framerate);
	ni_trigerate.updateVar(adjstate.framerate);
	lst_triginput.updateVar(adjstate.triginput);
	dox_trigmode.updateVar(adjstate.trigmode);

	lst_videoMode.updateVar(((Adimec1000MState) camstate).videoMode);

	super.setMuiInput();
    }

    @Override
    void
    setMuiConstraints(
	CameraState	camstate,
	Kpxvidstate 	format)
    {
	Adimec1000MState adjcamstate = (Adimec1000MState) camstate;

	// 0.0512 ms equals two ticks of 2.56e-05 s. The maximum is 65536 ticks times the largest
	// prescale 2^7, in milliseconds: 65536 * 128 * 0.0256 = 214748.3648 ms.
	double minexposure	= 0.051199999999999996;
	double maxexposure	= Math.pow(2.0, 16.0) * Math.pow(2.0, 7.0) * 1000.0 * 2.56e-05;
	double minframerate	= 0.005;
	// The lower rate of 0.005 Hz is a 200 s period. The upper rate is adjstate.maxframerate, which
	// the format and camera hooks set per submodel, tap count and binning.
	double maxframerate	= adjstate.maxframerate;

	ni_exposure.setConstraintsAndFix(new MoiConstraintDblTime(minexposure, maxexposure));
	ni_framerate.setConstraintsAndFix(new MoiConstraintDblFreq(minframerate, maxframerate));
	ni_trigerate.setConstraintsAndFix(new MoiConstraintDblFreq(minframerate, maxframerate));

	// Stored values are clamped as well, so adjstate never holds what the widgets would reject.
	// For example, a kept 300000 ms exposure becomes 214748.3648 ms and 80 Hz with a maximum of 30
	// becomes 30.
	adjstate.exposure	= Math.min(maxexposure, Math.max(minexposure, adjstate.exposure));
	adjstate.framerate	= Math.min(maxframerate, Math.max(minframerate, adjstate.framerate));
	super.setMuiConstraints(camstate, format);
    }

    @Override
    void
    setMuiDisable(
	CameraState camstate,
	Kpxvidstate format)
    {
	// The rules: the video-mode list needs an open or offline channel; bit packing needs more than
	// 8 bits; trigger input and trigger mode need the channel and a mode other than Continuous;
	// exposure needs Controlled; the periodic rate also needs no input and continuous triggering.
	// The retrigger period depends only on an edge input.
	Adimec1000MState adjcamstate = (Adimec1000MState) camstate;

	lst_videoMode.setActive(pan_camctrl.isChannelOpenOrOffline(), 0);
	lst_bitpack.setActive(adjcamstate.bits != 8, 0);
	// Earlier activation is captured so that a control switching on can bring the trigger tab
	// forward.
	boolean had_trigin = lst_triginput.getActive();
	boolean had_triggr = ni_framerate.getActive();
	boolean had_trigex = ni_exposure.getActive();
	boolean had_trigge = dox_trigmode.getActive();
	boolean had_trigre = ni_trigerate.getActive();
	boolean camopen	= pan_camctrl.isChannelOpenOrOffline();

	lst_triginput.setActive(camopen && adjcamstate.videoMode != IntX.CC('c', 'm'),0);
	ni_framerate.setActive(camopen && adjcamstate.videoMode != IntX.CC('c', 'm') && adjstate.triginput == 'n' && adjstate.trigmode == 'c',0);
	ni_exposure.setActive(camopen && adjcamstate.videoMode == IntX.CC('e', 'm'),0);
	dox_trigmode.setActive(camopen && adjcamstate.videoMode != IntX.CC('c', 'm'),0);
	ni_trigerate.setActive(adjstate.triginput == '+' || adjstate.triginput == '-', 0);
	// The flip follows the input alone: '+' or '-' shows the retrigger period, any other input
	// shows the periodic rate.
	flp_framerate.setFlip((adjstate.triginput == '+' || adjstate.triginput == '-')?'t':'f');
	// Only a change from inactive to active moves the tabs; controls switching off leave the
	// current tab alone.
	if (!had_trigin && lst_triginput.getActive()
	 || !had_triggr && ni_framerate.getActive()
	 || !had_trigex && ni_exposure.getActive()
	 || !had_trigge && dox_trigmode.getActive()
	 || !had_trigre && ni_trigerate.getActive())
	{
	    try {
		// The cards are null during the constructor's first call. A missing tab name throws
		// IllegalArgumentException, which is ignored.
		if (card != null && card0 != null)
		{
		    card.setCard("Capt");
		    card0.setCard("Trig");
		}
	    } catch (IllegalArgumentException ex) {}
	}
	super.setMuiDisable(camstate,format);
    }

    @Override
    void
    formatToCameraAndWidgets(
	CameraState	camstate,
	Kpxvidstate	format)
    {
	// Decodes a video format into camera state and adjstate: readout from bp.arg[1]; trigger mode
	// and input from PRINC and EXSYNC; exposure and rate from exsync, prin and the prescale in
	// PRINC bits 7 to 9; bit depth and packing; taps and horizontal scan; binning from the pixel
	// aspect. It mirrors the encoding done by cameraToFormatAndWidgets and
	// widgetsToCameraAndFormat.
	Adimec1000MState adjcamstate = (Adimec1000MState) camstate;

	// For these color submodels bp.arg[1] equal to 1 means readout 'l', anything else 'r'.
	// cameraToFormatAndWidgets writes the same mapping back, and the calibration code passes this
	// field to getColorAverages as the Bayer phase.
	if (submodel==6661
	 || submodel==6663)
	    adjcamstate.readout	= (format.vidimage.bp.arg[1]==1?'l':'r');
	if (submodel==6675
	 || submodel==6686
	 || submodel==6684
	 || submodel==6685)
	    adjcamstate.readout	= (format.vidimage.bp.arg[1]==1?'l':'r');
	if ((format.xcdxxformat.PRINC & 2) == 0)
	    adjstate.trigmode		= 's';
	else
	    adjstate.trigmode		= 'c';
	{
	    // Ticks are 2.56e-05 s and k is a power-of-two prescale. Example: exsync 49, prin 48779
	    // and k 3 give expo 392 * 2.56e-05 = 0.0100352 s and exco 390232 * 2.56e-05 = 9.9899392 s.
	    // That makes framerate 1/9.9999744, about 0.1 Hz, and exposure 10.0352 ms.
	    final double tickexsync	= 2.56e-05;
	    int a	= format.xcdxxformat.exsync & 0xffff;
	    int b	= format.xcdxxformat.prin & 0xffff;
	    int k	= (format.xcdxxformat.PRINC&0x380) >> 7;
	    double expo	= a * tickexsync * (1 << k);
	    double exco	= b * tickexsync * (1 << k);

	    adjstate.framerate	= 1/(expo + exco);
	    adjstate.exposure	= expo*1000;
	}

	// EXSYNC bit 0x40 marks trigger mode 23. PRINC bit 0x10 then picks a falling ('-') or rising
	// ('+') edge.
	if ((format.xcdxxformat.EXSYNC & 0x40) != 0)
	{
	    switch (format.xcdxxformat.PRINC & 0x10)
	    {
	    case 0:
		adjstate.triginput	= '+';
		break;
	    case 0x10:
		adjstate.triginput	= '-';
		break;
	    }
	    adjstate.trigmode	= 23;
	}
	else
	{
	    // Every value of PRINC & 0x13 is listed. 0 or 16 gives the Snap button with single shot; 2
	    // or 18 gives no input with continuous; 1 or 3 gives a rising edge and 17 or 19 a falling
	    // edge. For the edges, bit 1 picks continuous or single shot, matching the bits
	    // widgetsToCameraAndFormat sets.
	    switch (format.xcdxxformat.PRINC & 0x13)
	    {
	    case 0:
	    case 16:
		adjstate.triginput	= 'b';
		adjstate.trigmode	= 's';
		break;
	    case 1:
	    case 3:
		adjstate.triginput	= '+';
		adjstate.trigmode	= ((format.xcdxxformat.PRINC & 2) != 0)?'c':'s';
		break;
	    case 2:
	    case 18:
		adjstate.triginput	= 'n';
		adjstate.trigmode	= 'c';
		break;
	    case 17:
	    case 19:
		adjstate.triginput	= '-';
		adjstate.trigmode	= ((format.xcdxxformat.PRINC & 2) != 0)?'c':'s';
		break;
	    }
	}

	// Runs after adjstate.trigmode is final, because framemode reads it along with PRINC.
	framemode(format);

	// Packing is decoded only above 8 bits, from pixmems bit 0x1000. bitdepthToFormat sets that
	// bit in the packed codes 4101 and 4099 but not in 2050.
	adjcamstate.bits	= format.vidformat.dat.pixbits[0][0][1];
	if (format.vidformat.dat.pixbits[0][0][0] > 8)
	    adjstate.bitpack	= ((format.vidformat.dat.pixmems[0]
				    & 0x1000) != 0)?1:0;

	// hoffset 7 with one pixel per clock, or 2 with two, means horzScan 'o'; 0 means 'n'; any
	// other offset leaves horzScan unchanged. Every clock count other than 1 is treated as two.
	if (format.vidformat.is.pixelsperclock == 1)
	{
	    adjcamstate.outputMode	= 1;
	    if (format.vidformat.is.hoffset == 0)
		adjcamstate.horzScan	= 'n';
	    if (format.vidformat.is.hoffset == 7)
		adjcamstate.horzScan	= 'o';
	}
	else // (format.vidformat.is.pixelsperclock == 2)
	{
	    adjcamstate.outputMode	= 2;
	    if (format.vidformat.is.hoffset == 0)
		adjcamstate.horzScan	= 'n';
	    if (format.vidformat.is.hoffset == 2)
		adjcamstate.horzScan	= 'o';
	}

	// An aspect of 1.0 means no vertical binning and 0.5 means binning by 2; these come from the
	// 30/30 and 30/60 values cameraToFormatAndWidgets writes. Other ratios, or a zero height,
	// leave binning and maxframerate unchanged.
	if (format.vidformat.pixelheight[0] != 0)
	{
	    double aspect	=
		(double) format.vidformat.pixelwidth[0]
		    /format.vidformat.pixelheight[0];
	    if (aspect == 1.0)
	    {
		adjcamstate.vertBinning	= 1;
		switch (submodel)
		{
		case 6683:	// 1000M/S
		case 6657:	// 1000M/D
		case 6666:	// RA1000M
		case 6675:	// 1000C/D
		case 6686:	// 1000C/S
		    // The (byte) cast applies to pixelsperclock before the comparison. One pixel per clock
		    // gives 30, otherwise 50.
		    adjstate.maxframerate =
			(byte) format.vidformat.is.pixelsperclock == 1?30.0:50.0;
		    break;
		case 6660:	// A2000M/S
		case 6661:	// A2000C/S
		    adjstate.maxframerate = 17;
		    break;
		case 6662:	// A2000M/D
		case 6663:	// A2000C/D
		    adjstate.maxframerate = 32;
		    break;
		case 6681:	// 1600M/S
		case 6682:	// 1600M/D
		case 6684:	// 1600C/S
		case 6685:	// 1600C/D
		    // The 1600 submodels were given the 1000M control class, so this cast holds. The limit
		    // is 1000000 divided by the control's minimum frame period for this state; for
		    // example, a period of 25000 gives 40.
		    adjstate.maxframerate =
			(double) 1000000/((Adimec1000MControl) pan_camctrl)
								.infoMinFramePeriod(adjcamstate);
		    break;
		}
	    }
	    if (aspect == 0.5)
	    {
		adjcamstate.vertBinning	= 2;
		switch (submodel)
		{
		case 6683:	// 1000M/S
		case 6657:	// 1000M/D
		case 6666:	// RA1000M
		case 6675:	// 1000C/D
		case 6686:	// 1000C/S
		    adjstate.maxframerate	=
			(byte) format.vidformat.is.pixelsperclock == 1?50.0:75.0;
		    break;
		case 6660:	// A2000M/S
		case 6661:	// A2000C/S
		    adjstate.maxframerate = 29;
		    break;
		case 6662:	// A2000M/D
		case 6663:	// A2000C/D
		    adjstate.maxframerate = 59;
		    break;
		case 6681:	// 1600M/S
		case 6682:	// 1600M/D
		case 6684:	// 1600C/S
		case 6685:	// 1600C/D
		    adjstate.maxframerate =
			(double) 1000000/((Adimec1000MControl) pan_camctrl)
								.infoMinFramePeriod(adjcamstate);
		    break;
		}
	    }
	}
	super.formatToCameraAndWidgets(camstate, format);
    }

    /**
     * Writes the camera bit depth into pixbits, the pixmems layout code and the xviddim/xdatdim
     * entries; depths other than 8, 10 or 12 change only pixbits. Packing applies only on
     * fpgaCL2E1Series boards with adjstate.bitpack 1: 10 bits get 4101 and dimension 4, 12 bits
     * get 4099 and dimension 2. Unpacked 10 or 12 bits get 2050 and dimension 2.
     */
    private void
    bitdepthToFormat(
	Adimec1000MState	adjcamstate,
	Kpxvidstate		format)
    {
	format.vidformat.dat.pixbits[0][0][0] = adjcamstate.bits;
	format.vidformat.dat.pixbits[0][0][1] = adjcamstate.bits;
	switch (adjcamstate.bits)
	{
	case 8:
	    format.vidformat.dat.pixmems[0]	= 1;
	    format.vidformat.xviddim[3]		= 4;
	    format.vidformat.xdatdim[3]		= 4;
	    break;
	case 10:
	case 12:
	    format.vidformat.dat.pixmems[0]	= 2050;
	    format.vidformat.xviddim[3]		= 2;
	    format.vidformat.xdatdim[3]		= 2;
	    if (fpgaCL2E1Series(model)
	     && adjstate.bitpack == 1 && adjcamstate.bits == 10)
	    {
		format.vidformat.dat.pixmems[0]	= 4101;
		format.vidformat.xviddim[3]	= 4;
		format.vidformat.xdatdim[3]	= 4;
	    }
	    else if (fpgaCL2E1Series(model)
		  && adjstate.bitpack == 1 && adjcamstate.bits == 12)
	    {
		format.vidformat.dat.pixmems[0]	= 4099;
		format.vidformat.xviddim[3]	= 2;
		format.vidformat.xdatdim[3]	= 2;
	    }
	    break;
        }
    }

    @Override
    void
    cameraToFormatAndWidgets(
	CameraState	camstate,
	Kpxvidstate	format)
    {
	// Pushes camera state into the format: it notifies the white-balance panel, then sets readout,
	// bit depth, taps and scan, lines and binning, maxframerate, and PRINC bit 8 for Continuous or
	// Controlled video. ratecalc and framemode then rebuild the timing fields from adjstate.
	Adimec1000MState adjcamstate = (Adimec1000MState) camstate;
	// Lets the color panel see the new camera state before the format changes.
	if (pan_whitebalance2 != null)
	    pan_whitebalance2.cameraStateChanged(camstate);

	if (submodel==6661
	 || submodel==6663)
	    format.vidimage.bp.arg[1]	= (adjcamstate.readout=='l'? 1: 0);
	if (submodel==6675
	 || submodel==6686
	 || submodel==6684
	 || submodel==6685)
	    format.vidimage.bp.arg[1]	= (adjcamstate.readout=='l'? 1: 0);

	bitdepthToFormat(adjcamstate, format);

	// outputMode 1 means one pixel per clock, and every other value is written as two. horzScan
	// 'o' maps to hoffset 7 or 2 by clock count; any other letter leaves hoffset as it was.
	if (adjcamstate.outputMode == 1)
	{
	    format.vidformat.is.pixelsperclock	= 1;
	    switch (adjcamstate.horzScan)
	    {
	    case 'n':
		format.vidformat.is.hoffset	= 0;
		break;
	    case 'o':
		format.vidformat.is.hoffset	= 7;
		break;
	    }
	}
	else // (adjcamstate.outputMode == 2)
	{
	    format.vidformat.is.pixelsperclock	= 2;
	    switch (adjcamstate.horzScan)
	    {
	    case 'n':
		format.vidformat.is.hoffset	= 0;
		break;
	    case 'o':
		format.vidformat.is.hoffset	= 2;
		break;
	    }
	}

	// Binning 1 keeps all vertLines with square pixels. Binning 2 halves the line count, so 1024
	// becomes 512, and records a 30 by 60 pixel so formatToCameraAndWidgets can recover the
	// binning from the 0.5 aspect. Other binning values change neither.
	switch (adjcamstate.vertBinning)
	{
	case 1:
	    format.vidformat.yviddim[1]		= adjcamstate.vertLines;;
	    switch (submodel)
	    {
	    case 6683:	// 1000M/S
	    case 6657:	// 1000M/D
	    case 6666:	// RA1000M
	    case 6675:	// 1000C/D
	    case 6686:	// 1000C/S
		// The 1000-series limit depends on tap count: 30 for one tap and 50 for two, or 50 and 75
		// when binned.
		adjstate.maxframerate		= 30;
		if (adjcamstate.outputMode == 2)
		    adjstate.maxframerate	= 50;
		break;
	    case 6660:	// A2000M/S
	    case 6661:	// A2000C/S
		adjstate.maxframerate = 17;
		break;
	    case 6662:	// A2000M/D
	    case 6663:	// A2000C/D
		adjstate.maxframerate = 32;
		break;
	    case 6681:	// 1600M/S
	    case 6682:	// 1600M/D
	    case 6684:	// 1600C/S
	    case 6685:	// 1600C/D
		adjstate.maxframerate =
			(double) 1000000/((Adimec1000MControl) pan_camctrl)
								    .infoMinFramePeriod(adjcamstate);
		break;
	    }
	    format.vidformat.pixelwidth[0]	= 30;	// aspect ratio 1
	    format.vidformat.pixelheight[0]	= 30;
	    break;
	case 2:
	    format.vidformat.yviddim[1]		= adjcamstate.vertLines/2;
	    switch (submodel)
	    {
	    case 6683:	// 1000M/S
	    case 6657:	// 1000M/D
	    case 6666:	// RA1000M
	    case 6675:	// 1000C/D
	    case 6686:	// 1000C/S
		adjstate.maxframerate		= 50;
		if (adjcamstate.outputMode == 2)
		    adjstate.maxframerate	= 75;
		break;
	    case 6660:	// A2000M/S
	    case 6661:	// A2000C/S
		adjstate.maxframerate = 29;
		break;
	    case 6662:	// A2000M/D
	    case 6663:	// A2000C/D
		adjstate.maxframerate = 59;
		break;
	    case 6681:	// 1600M/S
	    case 6682:	// 1600M/D
	    case 6684:	// 1600C/S
	    case 6685:	// 1600C/D
		adjstate.maxframerate =
			(double) 1000000/((Adimec1000MControl) pan_camctrl)
								    .infoMinFramePeriod(adjcamstate);
		break;
	    }
	    format.vidformat.pixelwidth[0]	= 30;	// aspect ratio 0.5
	    format.vidformat.pixelheight[0]	= 60;
	    break;
  	}

	// Continuous video sets PRINC bit 8, clears bits 0 and 1, and sets adjstate to no input with
	// single shot.
	if (adjcamstate.videoMode == IntX.CC('c', 'm'))
	{
	    format.xcdxxformat.PRINC |= 8;
	    adjstate.triginput = 'n';
	    adjstate.trigmode	= 's';
	    format.xcdxxformat.PRINC &= ~3;
	}

	// Controlled video clears bit 8. Delayed Control and Delayed Transfer leave it as found.
	if (adjcamstate.videoMode == IntX.CC('e', 'm'))
	    format.xcdxxformat.PRINC  &= ~8;

	// ratecalc reads adjstate trigger input, trigger mode and video mode, and clears only PRINC
	// bits 6 to 9. framemode then reads the finished PRINC bits 0 and 1.
	ratecalc(adjcamstate, format);

	framemode(format);

	super.cameraToFormatAndWidgets(camstate, format);
    }

    @Override
    void
    widgetsToCameraAndFormat(
	CameraState	camstate,
	Kpxvidstate	format,
	Object		source)
    {
	// Rebuilds PRINC and EXSYNC from scratch out of adjstate, after first adjusting trigger mode
	// or input according to the widget that changed.
	Adimec1000MState adjcamstate = (Adimec1000MState) camstate;

	bitdepthToFormat(adjcamstate, format);

	// compute format.xcdxxformat.PRINC and .EXSYNC
	format.xcdxxformat.PRINC	= 0;
	format.xcdxxformat.EXSYNC	= 0;
	// Choosing an edge input turns single shot into continuous, while mode 23 stays. This matches
	// the bit 1 that edge inputs set below.
	if ((source == lst_triginput)
	 && (adjstate.triginput == '-'
	  || adjstate.triginput == '+'))
	    if (adjstate.trigmode != 23)
		adjstate.trigmode	= 'c';
	// Choosing a trigger mode picks the matching input: continuous gets no input and single shot
	// gets the Snap button. Mode 23 keeps its input. Nothing changes when pxlib is null.
	if (source == dox_trigmode && pxlib != null)
	{
	    if (adjstate.trigmode == 'c')
		adjstate.triginput = 'n';
	    if (adjstate.trigmode == 's')
		adjstate.triginput = 'b';
	}

	if (adjstate.trigmode == 'c')
	    format.xcdxxformat.PRINC |= 2;
	// A new exposure resets the rate to maxframerate, and ratecalc then lowers it if the exposure
	// plus one tick does not fit. With a maximum of 30, a 10 ms exposure keeps 30 Hz. A 50 ms
	// exposure is 1953.125 ticks, more than the 1302.08-tick period, so the gap becomes 1 tick and
	// the rate about 19.99 Hz.
	if (source == ni_exposure)
	    adjstate.framerate = adjstate.maxframerate;
	// Outside mode 23: 'n' clears bit 0 and bit 1 follows the trigger mode; '+' sets bits 0 and 1
	// and clears 0x10; '-' sets bits 0, 1 and 0x10; 'b' clears bits 0 and 1. So '+' yields 3 and
	// '-' yields 19 before ratecalc adds prescale bits.
	if (adjstate.trigmode != 23)
	{
	    switch (adjstate.triginput)
	    {
	    case 'n':
		format.xcdxxformat.PRINC &= ~1;
		break;
	    case '+':
		format.xcdxxformat.PRINC |= 2;
		format.xcdxxformat.PRINC |= 1;
		format.xcdxxformat.PRINC &= ~0x10;
		break;
	    case '-':
		format.xcdxxformat.PRINC |= 2;
		format.xcdxxformat.PRINC |= 1;
		format.xcdxxformat.PRINC |= 0x10;
		break;
	    case 'b':
		format.xcdxxformat.PRINC &= ~1;
		format.xcdxxformat.PRINC &= ~2;
		break;
	    }
	    format.xcdxxformat.EXSYNC	&= ~0x40;
	}
	else
	{
	    // Mode 23 sets EXSYNC bit 0x40 and PRINC bit 1, leaves bit 0 clear, and adds 0x10 for a
	    // falling edge.
	    format.xcdxxformat.EXSYNC	|=
		0x40;
	    format.xcdxxformat.PRINC	|=
		2;
	    if (adjstate.triginput == '-')
		format.xcdxxformat.PRINC |= 0x10;
	}
	ratecalc(adjcamstate, format);

	framemode(format);

	super.widgetsToCameraAndFormat(camstate, format, source);
    }

    private void
    ratecalc(
	CameraState	camstate,
	Kpxvidstate	format)
    {
	// Turns adjstate exposure (ms) and framerate (Hz) into exsync and prin counts of 2.56e-05 s
	// ticks, with a shared power-of-two prescale in PRINC bits 7 to 9. It writes the rate actually
	// reached back into adjstate.framerate.
	Adimec1000MState adjcamstate	= (Adimec1000MState) camstate;
	final double tickexposure	= 2.56e-05;
	final double tickparmstiming	= 2.56e-05;
	final int maxexposure		= 65535;
	final int maxparmstiming	= 65535;
	double exposure			= 1.0;
	double perexp			= 1.0;
	double perperms			= 1.0;
	int exp				= 0;

	// Clears PRINC bits 6 to 9 (mask 0x3C0) and the low 16 bits of prin and exsync before they are
	// written again.
	format.xcdxxformat.PRINC	&= ~(((1 << 4) - 1) << 6);
	format.xcdxxformat.prin	&= ~((1 << 16) - 1);
	format.xcdxxformat.exsync	&= ~((1 << 16) - 1);

	// Continuous video computes no timing, so exsync and prin end up as 1 and the prescale as 0.
	if (adjcamstate.videoMode != IntX.CC('c', 'm'))
	{
	    // Example: 10 ms at 0.1 Hz gives exposure = 390.625 ticks and a gap of 390625 - 390.625 =
	    // 390234.375 ticks. The rate written back is still 0.1 Hz.
	    exposure		= adjstate.exposure/1000/tickexposure;
	    // The gap is at least one tick, so a rate faster than the exposure allows is lowered
	    // rather than kept.
	    perperms		= Math.max(
				    (double) 1/(adjstate.framerate*tickparmstiming)
					    - exposure, 1);
	    adjstate.framerate	= (double) 1/((perperms+exposure)*tickparmstiming);
	    // Both counts are halved together until both fit in 16 bits or the prescale reaches 7. The
	    // example needs three halvings, to 48.83 and 48779.30 ticks, so exp is 3.
	    while (exp < 7 && ((int) exposure > maxexposure
			    || (int) perperms > maxparmstiming))
	    {
		exposure	/= 2;
		perperms	/= 2;
		exp++;
	    }
	    // At exp 7, values still too large are clipped to 65535, so very long periods come out
	    // shorter than asked.
	    perperms		= Math.min(perperms, maxparmstiming);
	    perexp		= exposure	= Math.min(exposure, maxexposure);
	}

	// Edge inputs outside mode 23 use a one-tick gap, while exsync still carries the exposure.
	if ((adjstate.triginput == '-'
	  || adjstate.triginput == '+')
	  && adjstate.trigmode != 23)
	{
	    perperms		= 1;
	}

	// Keeps both counts at least 1 so neither field is written as 0.
	perexp = Math.max(1, perexp);
	perperms = Math.max(1, perperms);

	// Sets prescale bits 3 << 7 = 0x180 in the example. The counts are rounded to shorts (48.83 to
	// 49, 48779.30 to 48779); 65535 becomes -1 as a short, and formatToCameraAndWidgets masks with
	// 0xffff to read it back as 65535.
	format.xcdxxformat.PRINC	|= (exp << 7);
	format.xcdxxformat.exsync	= (short) IntX.round(perexp);
	format.xcdxxformat.prin		= (short) IntX.round(perperms);
    }

    /**
     * Static white-balance panel whose calibration and mode hooks drive the RGB gains and output
     * offset of an AdimecA2000Control. It reaches the adjust window only through the owner
     * reference.
     */
    static class WhiteBalance2Panel
	extends PIXCIDXXWhiteBalance3Panel
    {
	/**
	 * A static nested class has no outer instance, so the adjust window is passed in for its
	 * control, unit ID and updateFromCamera.
	 */
	private final PIXCIDXXAdimec1000MAdjust owner;

	public
	WhiteBalance2Panel(
	    PIXCIDXXAdimec1000MAdjust	owner,
	    CameraControlPanel		camctrl,
	    Kpxlib			pxlib,
	    VideoImageObj		imageobj,
	    ImageVorkerVideo		imagevorker,
	    PIXCIDXXWhiteBalanceParms	wbparms,
	    int				options)
	{
	    super(camctrl, pxlib, imageobj, imagevorker, wbparms,
		options|0x1000);
	    this.owner	= owner;
	}

	protected boolean
	enumModeParms(
	    int				which,
	    PIXCIDXXWhiteBalanceParms.WBC	wbc)
	{
	    // indexToTriplet packs the Bayer index in bits 16 to 23, the quality mode in bits 8 to 15
	    // and the RGB selector in bits 0 to 7; -1 means the index has no entry.
	    if (indexToTriplet(which) == -1)
		return false;

	    int currentbayer	= indexToTriplet(which)>>16 & 0xff;
	    int currentmode	= indexToTriplet(which)>> 8 & 0xff;
	    int currentrgb	= indexToTriplet(which)>> 0 & 0xff;

	    wbc.vidimage	= new Kpxvidimage();
	    // Unless option 0x200 is set, RGB selectors 0 to 4 pick bp.arg[0]. Other selectors leave
	    // it at the new Kpxvidimage's value.
	    if ((options & 0x200) == 0)
		switch (currentrgb)
		{
		case 0:
		    wbc.vidimage.bp.arg[0]	= 27;
		    break;
		case 1:
		    wbc.vidimage.bp.arg[0]	= 51;
		    break;
		case 2:
		    wbc.vidimage.bp.arg[0]	= 15;
		    break;
		case 3:
		    wbc.vidimage.bp.arg[0]	= 18;
		    break;
		case 4:
		    wbc.vidimage.bp.arg[0]	= 0;
		    break;
		}
	    wbc.vidimage.cs.mode	= 0;
	    // Odd keys set cs.mode 1 and fall through into the even key below, so 2 and 3, 4 and 5,
	    // and 6 and 7 share one matrix and differ only in cs.mode. If _ncqmodes() were 2, Bayer 1
	    // with mode 1 would give key 3.
	    switch (currentbayer*_ncqmodes() + currentmode)
	    {
	    case 3:
		wbc.vidimage.cs.mode		= 1;
	    case 2:
		wbc.vidimage.cs.order		= 1;
		wbc.vidimage.wb.mode		= 3;
		wbc.vidimage.wb.brightreference[0][0] = 0;
		wbc.vidimage.wb.brightreference[0][1] = 0;
		wbc.vidimage.wb.brightreference[0][2] = 0;
		wbc.vidimage.wb.brighttarget[0][0]	= 0;
		wbc.vidimage.wb.brighttarget[0][1]	= 0;
		wbc.vidimage.wb.brighttarget[0][2]	= 0;
		wbc.vidimage.wb.darkreference[0][0]	= 0;
		wbc.vidimage.wb.gamma[0][0]		= 1000;

		wbc.ccintorgb[1][1]	= (0.6302819848060608);
		wbc.ccintorgb[1][2]	= (0.5228787660598755);
		wbc.ccintorgb[1][3]	= (-0.1851883828639984);
		wbc.ccintorgb[1][4]	= (0.0);
		wbc.ccintorgb[2][1]	= (-0.14965340495109558);
		wbc.ccintorgb[2][2]	= (1.3497406244277954);
		wbc.ccintorgb[2][3]	= (-0.18217197060585022);
		wbc.ccintorgb[2][4]	= (0.0);
		wbc.ccintorgb[3][1]	= (0.04827382415533066);
		wbc.ccintorgb[3][2]	= (-0.3979730010032654);
		wbc.ccintorgb[3][3]	= (1.3414533138275146);
		wbc.ccintorgb[3][4]	= (0.0);
		wbc.saturation	= 100;
		break;
	    case 5:
		wbc.vidimage.cs.mode		= 1;
	    case 4:
		wbc.vidimage.cs.order		= 1;
		wbc.vidimage.wb.mode		= 3;
		wbc.vidimage.wb.brightreference[0][0] = 0;
		wbc.vidimage.wb.brightreference[0][1] = 0;
		wbc.vidimage.wb.brightreference[0][2] = 0;
		wbc.vidimage.wb.brighttarget[0][0]	= 0;
		wbc.vidimage.wb.brighttarget[0][1]	= 0;
		wbc.vidimage.wb.brighttarget[0][2]	= 0;
		wbc.vidimage.wb.darkreference[0][0]	= 0;
		wbc.vidimage.wb.gamma[0][0]		= 1000;

		wbc.ccintorgb[1][1]	= (0.780429482460022);
		wbc.ccintorgb[1][2]	= (0.26284170150756836);
		wbc.ccintorgb[1][3]	= (-0.07321268320083618);
		wbc.ccintorgb[1][4]	= (0.0);
		wbc.ccintorgb[2][1]	= (-0.17251433432102203);
		wbc.ccintorgb[2][2]	= (1.2285054922103882);
		wbc.ccintorgb[2][3]	= (-0.042455125600099564);
		wbc.ccintorgb[2][4]	= (0.0);
		wbc.ccintorgb[3][1]	= (0.03891156613826752);
		wbc.ccintorgb[3][2]	= (-0.291397362947464);
		wbc.ccintorgb[3][3]	= (1.2613179683685303);
		wbc.ccintorgb[3][4]	= (0.0);
		wbc.saturation	= 100;
		break;
	    case 7:
		wbc.vidimage.cs.mode		= 1;
	    case 6:
		wbc.vidimage.cs.order		= 1;
		wbc.vidimage.wb.mode		= 3;
		wbc.vidimage.wb.brightreference[0][0] = 0;
		wbc.vidimage.wb.brightreference[0][1] = 0;
		wbc.vidimage.wb.brightreference[0][2] = 0;
		wbc.vidimage.wb.brighttarget[0][0]	= 0;
		wbc.vidimage.wb.brighttarget[0][1]	= 0;
		wbc.vidimage.wb.brighttarget[0][2]	= 0;
		wbc.vidimage.wb.darkreference[0][0]	= 0;
		wbc.vidimage.wb.gamma[0][0]		= 1000;

		wbc.ccintorgb[1][1]	= (0.4322516620159149);
		wbc.ccintorgb[1][2]	= (0.8319316506385803);
		wbc.ccintorgb[1][3]	= (-0.2972702085971832);
		wbc.ccintorgb[1][4]	= (0.0);
		wbc.ccintorgb[2][1]	= (-0.41988471150398254);
		wbc.ccintorgb[2][2]	= (1.6281185150146484);
		wbc.ccintorgb[2][3]	= (-0.18719156086444855);
		wbc.ccintorgb[2][4]	= (0.0);
		wbc.ccintorgb[3][1]	= (-0.008505306206643581);
		wbc.ccintorgb[3][2]	= (-0.5994788408279419);
		wbc.ccintorgb[3][3]	= (1.5864157676696777);
		wbc.ccintorgb[3][4]	= (0.0);
		wbc.saturation	= 100;
		break;
	    // Every other key turns white balance off and uses an identity correction matrix.
	    default:
		wbc.vidimage.cs.mode		= 0;
		wbc.vidimage.cs.order		= 1;
		wbc.vidimage.wb.mode		= 0;

		wbc.vidimage.wb.gamma[0][0]	= 1000;
		wbc.saturation	= 100;

		PIXCIDXXWhiteBalance2Panel.setIdentity(wbc.ccintorgb);
		break;
	    }

	    // The correction matrix is copied to csintorgb only when white balance is on.
	    if (wbc.vidimage.wb.mode != 0)
		LinearAlgebra.copy(wbc.ccintorgb, wbc.csintorgb);
	    // Rows 0 and 1 receive the row 0 settings. Every gamma and dark entry takes element
	    // [0][0], while bright target and bright reference copy per channel.
	    for (int i = 0; i < 2; i++)
	    {
		wbc.vidimage.wb.gamma[i][0]	=
		    wbc.vidimage.wb.gamma[i][1]	=
		    wbc.vidimage.wb.gamma[i][2]	=
		    wbc.vidimage.wb.gamma[0][0];
		wbc.vidimage.wb.darkreference[i][0]	=
		    wbc.vidimage.wb.darkreference[i][1]	=
		    wbc.vidimage.wb.darkreference[i][2]	=
		    wbc.vidimage.wb.darkreference[0][0];
		wbc.vidimage.wb.brighttarget[i][0]	=
		    wbc.vidimage.wb.brighttarget[0][0];
		wbc.vidimage.wb.brighttarget[i][1]	=
		    wbc.vidimage.wb.brighttarget[0][1];
		wbc.vidimage.wb.brighttarget[i][2]	=
		    wbc.vidimage.wb.brighttarget[0][2];
		wbc.vidimage.wb.brightreference[i][0]	=
		    wbc.vidimage.wb.brightreference[0][0];
		wbc.vidimage.wb.brightreference[i][1]	=
		    wbc.vidimage.wb.brightreference[0][1];
		wbc.vidimage.wb.brightreference[i][2]	=
		    wbc.vidimage.wb.brightreference[0][2];
	    }
	    return true;
	}

	/**
	 * Returns preset RGB gains for keys 2 to 7, with camera color gain disabled, or null for any
	 * other key or for an index with no entry.
	 */
	protected CameraState enumModeCamera(int which)
	{
	    AdimecClass1State camstate = new Adimec1000MState();
	    if (indexToTriplet(which) == -1)
		return null;

	    int currentbayer	= indexToTriplet(which)>>16 & 0xff;
	    int currentmode	= indexToTriplet(which)>> 8 & 0xff;
	    int currentrgb	= indexToTriplet(which)>> 0 & 0xff;

	    switch (currentbayer*_ncqmodes() + currentmode)
	    {
	    case 2:
	    case 3:
		camstate.rgbGain[0]	= 1.11;
		camstate.rgbGain[1]	= 1.0;
		camstate.rgbGain[2]	= 1.3;
		camstate.enableColorGain= 0;
		return camstate;
	    case 4:
	    case 5:
		camstate.rgbGain[0]	= 1.65;
		camstate.rgbGain[1]	= 1.0;
		camstate.rgbGain[2]	= 1.58;
		camstate.enableColorGain= 0;
		return camstate;
	    case 6:
	    case 7:
		camstate.rgbGain[0]	= 1.0;
		camstate.rgbGain[1]	= 1.7;
		camstate.rgbGain[2]	= 3.3;
		camstate.enableColorGain= 0;
		return camstate;
	    default:
		return null;
	    }
	}

	/**
	 * Returns false for a null control or a control other than AdimecA2000Control. A null camstate
	 * while color gain is off switches the camera to unity gains with color gain on. A given state
	 * is skipped when its gains already match and the enable flags agree (strict) or color gain is
	 * already on (not strict). Otherwise it is applied, and non-strict writes always enable color
	 * gain.
	 */
	protected boolean setCameraMode(
	    CameraState camstate,
	    CameraControlPanel camctrl,
	    boolean strict)
	{
	    if (camctrl == null)
		return false;
	    if (!(camctrl instanceof AdimecA2000Control))
		return false;
	    CameraControlPanel _camctrl = (AdimecA2000Control) camctrl;
	    AdimecClass1State calibstate
		= (Adimec1000MState) _camctrl.getTheState();
	    if (camstate == null && calibstate.enableColorGain == 0)
	    {
		calibstate.enableColorGain = 1;
		calibstate.rgbGain[0]	= 1.0;
		calibstate.rgbGain[1]	= 1.0;
		calibstate.rgbGain[2]	= 1.0;
		_camctrl.setCameraState(calibstate);
		// Refreshes the adjust window from the camera after each write.
		owner.updateFromCamera(null);
		return true;
	    }
	    else if (camstate instanceof Adimec1000MState)
	    {
		AdimecClass1State state = (Adimec1000MState) camstate;
		if (calibstate.rgbGain[0] == state.rgbGain[0]
		 && calibstate.rgbGain[1] == state.rgbGain[1]
		 && calibstate.rgbGain[2] == state.rgbGain[2]
		 && (strict && calibstate.enableColorGain
				== state.enableColorGain
		     || (!strict && calibstate.enableColorGain == 1)))
		    return true;
		calibstate.rgbGain[0] = state.rgbGain[0];
		calibstate.rgbGain[1] = state.rgbGain[1];
		calibstate.rgbGain[2] = state.rgbGain[2];
		calibstate.enableColorGain = state.enableColorGain;
		if (!strict)
		    calibstate.enableColorGain = 1;
		_camctrl.setCameraState(calibstate);
		owner.updateFromCamera(null);
		return true;
	    }
	    return false;
	}

	/**
	 * Two null states compare equal and one null does not. Otherwise each gain must differ by less
	 * than a quarter of the atom's rgbGain[0]; an atom of 0.01 allows differences below 0.0025. A
	 * state of another class compares unequal.
	 */
	protected boolean compareCameraMode(
	    CameraControlPanel	camctrl,
	    CameraState		state1,
	    CameraState		state2)
	{
	    AdimecA2000Control _camctrl;
	    if (camctrl instanceof AdimecA2000Control)
		_camctrl = (AdimecA2000Control) camctrl;
	    else
		return false;
	    if (state1 == null && state2 == null)
		return true;
	    else if (state1 == null || state2 == null)
		return false;
	    try {
		Adimec1000MState state1A = (Adimec1000MState) state1;
		AdimecClass1State state2A = (Adimec1000MState) state2;
		AdimecClass1State atom = _camctrl.getAtomState(state1A);
		return (Math.abs(state1A.rgbGain[0] - state2A.rgbGain[0])
			    < atom.rgbGain[0]/4
			    && Math.abs(state1A.rgbGain[1] - state2A.rgbGain[1])
				< atom.rgbGain[0]/4
			    && Math.abs(state1A.rgbGain[2] - state2A.rgbGain[2])
				< atom.rgbGain[0]/4);
	    }
	    catch (ClassCastException e)
	    {
		return false;
	    }
	}

	/**
	 * Needs an open or offline serial channel, else it posts an error naming the kept serial
	 * parameters. Buffer access is held from startAccess to the finally block, which also destroys
	 * both images and refreshes the window from the camera, even after an early return or an
	 * error.
	 */
	protected void
	cameraWhiteCalibrate(
	    VideoImageObj		imageobj,
	    Jpxabort			abort,
	    Jpxywindow			ywindow,
	    CameraControlPanel		camctrl,
	    int				options)
	{
	    if (!(camctrl instanceof AdimecA2000Control))
		return;
	    if (!owner.pan_camctrl.isChannelOpenOrOffline())
	    {
		ErrLog.postError(this, Frase.format(PIXCIDXXWhiteBalance2Panel.mesgCameraWhite232,
		    new Frase(PIXCIDXXAdimec1000MParms
				.keeper.camlinkparm[owner.getUnitID()].guiName())));
		return;
	    }
	    AdimecA2000Control _camctrl = (AdimecA2000Control) camctrl;
	    Adimec1000MState state = _camctrl.getState();
	    Jpximage waf = null;
	    Jpximage window = null;
	    Object bufferToken = null;

	    try {
		bufferToken	= imageobj.startAccess();
		if (abort != null && abort.abortfunc(0, 0) != 0)
		{
		}

		Jpximagedata imagedata	= imageobj.getImageData();

		Kpxvidstate format	= new Kpxvidstate();
		// Reads the current format so the Bayer phase in bp.arg[1] and the vidimage black levels
		// are available to the averaging steps.
		pxlib.getState(0, 31232 + imageobj.getDefineState(), format);

		waf		= new Jpximage(14);
		// The image form passed to initPximage depends on whether the image data has more than one
		// pixie. The image is taken from the vorker's current buffer.
		if (imagedata.pixies > 1)
		    pxlib.initPximage(imageobj.getUnitBit(), waf,
			33,
			0,
			31232 + imageobj.getDefineState(),
			imagevorker.getCurrentBuffer() + 1,
			0);
		else
		    pxlib.initPximage(imageobj.getUnitBit(), waf,
			1,
			0,
			31232 + imageobj.getDefineState(),
			imagevorker.getCurrentBuffer() + 1,
			0);

		// Align the AOI to even coordinates
		waf.wind.nwx = ywindow.nwx & ~1;
		// Even corners keep each decimation by 2 in getColorAverages starting on the same Bayer
		// cell that bp.arg[1] describes.
		waf.wind.sex = ywindow.sex & ~1;
		waf.wind.nwy = ywindow.nwy & ~1;
		waf.wind.sey = ywindow.sey & ~1;

		waf.xwind(waf.wind, 115);
		// An area smaller than 2 pixels in either direction, after xwind adjusts it, holds no full
		// Bayer cell, so calibration stops with an error.
		if (waf.wind.xdim() < 2 || waf.wind.ydim() < 2)
		{
		    ErrLog.postErrorECS(0,
			this, PIXCIDXXWhiteBalance2Panel.mesgWhiteAOISmall);
		    return;
		}

		// Get bounds from the camera, and its step size
		AdimecClass1State min = _camctrl.getMinState(state);
		AdimecClass1State max = _camctrl.getMaxState(state);
		AdimecClass1State atom = _camctrl.getAtomState(state);

		window = new Jpximage();

		// Start with minimum gains
		state.rgbGain[0] = state.rgbGain[1]
				    = state.rgbGain[2] = min.rgbGain[0];
		// All three gains start at the red minimum and are applied with setState. One snapped
		// frame then measures the scene at that lowest gain.
		_camctrl.setState(state);

		// Average each of the Bayer colors
		if (!snap(
		    abort, imagevorker, true, format))
		    return;
		// The four Bayer averages are black-corrected and reduced to R, G and B. checkIntensity
		// with 0 and 90 must pass before the target is computed.
		double[] mass = getColorAverages(waf, window,
		    format.vidimage.bp.arg[1]);
		adjustBlackValues(mass, format.vidimage);
		double[] rgb = getColorAveragesRGB(mass);
		if (!PIXCIDXXWhiteBalance2Panel.checkIntensity(this, rgb, (1 << imagedata.i_bitsused)-1,
				0, 90))
		    return;
		// The target comes from brightTargetValue with 62, the red, mean green and blue averages,
		// and full scale 2^bits - 1, which is 4095 for 12 bits.
		double brighttargetvalue	=
		    PIXCIDXXWhiteBalance2Panel.brightTargetValue(62,
		    mass[1], (mass[0]+mass[3])/2, mass[2],
		    (1 << imagedata.i_bitsused)-1);

		// Bisect each gain toward the bright target
		double[]	gainminusbad	= min.rgbGain.clone();
		// Each channel is bisected between the camera's minimum and maximum gain. With min 1.0,
		// max 4.0 and atom 0.01, a bracket must shrink to 0.0025, which takes 11 halvings since
		// 3/2^11 is about 0.0015.
		double[]	gainplusgood	= max.rgbGain.clone();
		gainloop:
		for (int ii = 0; abort == null || abort.abortfunc(ii,
		    (int) Math.ceil(
			MathX.log2(max.rgbGain[0]-min.rgbGain[0]))) == 0; ii++)
		{
		    // Pick new state, done if all dimensions are small enough
		    int done	= 0;
		    for (int i = 0; i < 3; i++)
		    {
			state.rgbGain[i]  = (gainplusgood[i] + gainminusbad[i])/2;
			// done counts channels already within a quarter atom. The loop ends only when all
			// three are, and every channel's midpoint is written before that check.
			if (gainplusgood[i] - gainminusbad[i]
				<= atom.rgbGain[i]/4
			 && ++done == 3)
			    break gainloop;
		    }
		    // Unlike the first step, bisection steps use setCameraState before each snap.
		    _camctrl.setCameraState(state);

		    if (!snap(
			abort, imagevorker, true, format))
			return;
		    mass = getColorAverages(waf, window,
			format.vidimage.bp.arg[1]);
		    adjustBlackValues(mass, format.vidimage);
		    double[] rgbavg = getColorAveragesRGB(mass);
		    if (!PIXCIDXXWhiteBalance2Panel.checkIntensity(this, rgbavg, (1 << imagedata.i_bitsused)-1,
				    0, 90))
			return;

		    // A channel still below the target needs more gain, so its lower bound rises;
		    // otherwise its upper bound falls.
		    for (int i = 0; i < 3; i++)
			if (rgbavg[i] < brighttargetvalue)
			    gainminusbad[i] = state.rgbGain[i];
			else
			    gainplusgood[i] = state.rgbGain[i];
		}
		// forward on the winner
		_camctrl.setCameraState(state);
		// The last snap passes false where the measuring snaps pass true, and its result is not
		// checked.
		snap(
		    abort, imagevorker, false, format);
	    }
	    catch (JpxerrnoException e)
	    {
		    ErrLog.post(this, e);
	    }
	    finally
	    {
		if (waf != null)
		    waf.destruct();
		if (window != null)
		    window.destruct();
		// bufferToken is still null here if startAccess itself threw.
		imageobj.endAccess(bufferToken);

		owner.updateFromCamera(null);
	    }
	}

	/**
	 * Searches the output offset at which the snapped image just reaches black: a bisection, then
	 * single steps down. The channel check, buffer access and cleanup match cameraWhiteCalibrate.
	 */
	protected void
	cameraBlackCalibrate(
	    VideoImageObj		imageobj,
	    Jpxabort			abort,
	    Jpxywindow			ywindow,
	    CameraControlPanel		camctrl)
	{
	    if (!(camctrl instanceof AdimecA2000Control))
		return;
	    if (!owner.pan_camctrl.isChannelOpenOrOffline())
	    {
		ErrLog.postError(this, Frase.format(PIXCIDXXWhiteBalance2Panel.mesgCameraWhite232,
		    new Frase(PIXCIDXXAdimec1000MParms
				.keeper.camlinkparm[owner.getUnitID()].guiName())));
		return;
	    }
	    AdimecA2000Control _camctrl = (AdimecA2000Control) camctrl;
	    Adimec1000MState state = _camctrl.getState();
	    Jpximage waf = null;
	    Jpximage window = null;
	    Object bufferToken = null;

	    try {
		bufferToken	= imageobj.startAccess();
		if (abort != null && abort.abortfunc(0, 0) != 0)
		{
		}

		Jpximagedata imagedata	= imageobj.getImageData();

		Kpxvidstate format	= new Kpxvidstate();
		pxlib.getState(0,
		    31232 + imageobj.getDefineState(), format);

		waf		= new Jpximage(14);
		if (imagedata.pixies > 1)
		    pxlib.initPximage(imageobj.getUnitBit(), waf,
			33,
			0,
			31232 + imageobj.getDefineState(),
			imagevorker.getCurrentBuffer() + 1,
			0);
		else
		    pxlib.initPximage(imageobj.getUnitBit(), waf,
			1,
			0,
			31232 + imageobj.getDefineState(),
			imagevorker.getCurrentBuffer() + 1,
			0);

		// Align the AOI to even coordinates
		waf.wind.nwx = ywindow.nwx & ~1;
		waf.wind.sex = ywindow.sex & ~1;
		waf.wind.nwy = ywindow.nwy & ~1;
		waf.wind.sey = ywindow.sey & ~1;

		waf.xwind(waf.wind, 115);
		if (waf.wind.xdim() < 2 || waf.wind.ydim() < 2)
		{
		    ErrLog.postErrorECS(0,
			this, PIXCIDXXWhiteBalance2Panel.mesgBlackAOISmall);
		    return;
		}

		// Get bounds from the camera, and its step size
		AdimecClass1State min = _camctrl.getMinState(state);
		AdimecClass1State max = _camctrl.getMaxState(state);
		AdimecClass1State atom = _camctrl.getAtomState(state);

		window = new Jpximage();

		int minoffset	= min.outputOffset;
		int maxoffset	= max.outputOffset;
		int ii;
		// Bisection runs while the bracket is wider than two atoms. If all four averages are below
		// 2, the lower end rises; otherwise the upper end falls. From 0 to 255 with atom 1 it
		// tries 127, then 63 or 191, and so on.
		for (ii = 0; (maxoffset - minoffset) > 2*atom.outputOffset
			&& (abort == null || abort.abortfunc(ii, 20+MathX.ilog2b(max.outputOffset
				- min.outputOffset)) == 0); ii++)
		{
		    state.outputOffset	= (minoffset + maxoffset)/2;
		    _camctrl.setCameraState(state);
		    if (!snap(
			abort, imagevorker, true, format))
			return;
		    double[] mass = getColorAverages(waf, window,
			format.vidimage.bp.arg[1]);
		    if (mass[0] < 2 && mass[1] < 2
		     && mass[2] < 2 && mass[3] < 2)
			minoffset	= state.outputOffset;
		    else
			maxoffset	= state.outputOffset;
		}
		// Then steps down one unit at a time until all four averages are below 0.1 or the minimum
		// offset is reached. ii keeps counting so the abort progress continues from the bisection.
		for (; state.outputOffset != min.outputOffset
		    && (abort == null || abort.abortfunc(ii,
			20+MathX.ilog2b(max.outputOffset - min.outputOffset)) == 0); ii++)
		{
		    state.outputOffset--;
		    _camctrl.setCameraState(state);
		    if (!snap(
			abort, imagevorker, true, format))
			return;
		    double[] mass = getColorAverages(waf, window,
			format.vidimage.bp.arg[1]);
		    if (mass[0] < .1 && mass[1] < .1
		     && mass[2] < .1 && mass[3] < .1)
			break;
		}
		// forward on the winner
		_camctrl.setCameraState(state);
	    }
	    catch (JpxerrnoException e)
	    {
		    ErrLog.post(this, e);
	    }
	    finally
	    {
		if (waf != null)
		    waf.destruct();
		if (window != null)
		    window.destruct();
		imageobj.endAccess(bufferToken);

		owner.updateFromCamera(null);
	    }
	}

	// get intensity average for each of the four color in the bayer colorfilter
	private double[] getColorAverages(Jpximage image, Jpximage window, int bayerPattern)
	    throws JpxerrnoException
	{
	    // For each of the four Bayer cells, the window samples every second pixel in both
	    // directions from offset (x, y). The mass from pxip8_masscenter divided by the window's
	    // pixel count is that cell's mean.
	    double[] averages = { 0, 0, 0, 0 };
	    for (int i = 0; i < 4; i++)
	    {
		double[] masses	= new double[] {0};
		double[] xs	= new double[] {0};
		double[] ys	= new double[] {0};
		final int SAMPLE	= 2;
		// & binds tighter than ^, so x = (i&1) ^ 1 ^ (bayerPattern&1). With pattern 0, i = 0, 1,
		// 2, 3 give (1,0), (0,0), (1,1), (0,1); pattern bit 0 flips x and bit 1 flips y.
		int x	= (i & 1) ^ 1 ^ bayerPattern & 1;
		int y	= ((i & 2) >> 1) ^ ((bayerPattern & 2) >> 1);
		window.pximage_decimate(image, 0, SAMPLE, SAMPLE, x, y);
		Jpxipl.pxip8_masscenter(null, window, masses, xs, ys);
		averages[i] = masses[0]/(window.wind.xdim()*window.wind.ydim());
	    }
	    return averages;
	}

	private double[] getColorAveragesRGB(double averages[])
	{
	    // Index 1 becomes red and 2 blue, and 0 and 3 are averaged as green. This matches channels
	    // 0, 2 and 1 in adjustBlackValues.
	    return new double[]
		{
		    averages[1],
		    (averages[0] + averages[3]) / 2,
		    averages[2]
		};
	}

	/**
	 * Each Bayer average goes through adjustBlackValue with its channel (1, 0, 2, 1), so both
	 * greens use channel 1, and with the mask for the image's bits used.
	 */
	private void adjustBlackValues(double[] averages, Kpxvidimage color)
	{
	    Jpximagedata info = imageobj.getImageData();

	    averages[0]	= PIXCIDXXWhiteBalance2Panel.adjustBlackValue(averages[0], color, 1,
		IntX.mask(info.i_bitsused));
	    averages[1]	= PIXCIDXXWhiteBalance2Panel.adjustBlackValue(averages[1], color, 0,
		IntX.mask(info.i_bitsused));
	    averages[2]	= PIXCIDXXWhiteBalance2Panel.adjustBlackValue(averages[2], color, 2,
		IntX.mask(info.i_bitsused));
	    averages[3]	= PIXCIDXXWhiteBalance2Panel.adjustBlackValue(averages[3], color, 1,
		IntX.mask(info.i_bitsused));
	}
    }

    /**
     * Inner white-balance panel for the 1600C and A2000C submodels. Its presets and calibration
     * match WhiteBalance2Panel, but it reports results through the outer panel's
     * exportCameraToFormat and names the channel with guiLabel.
     */
    class WhiteBalance2000Panel
	extends PIXCIDXXWhiteBalance3Panel
    {
	public
	WhiteBalance2000Panel(
	    CameraControlPanel		camctrl,
	    Kpxlib			pxlib,
	    VideoImageObj		imageobj,
	    ImageVorkerVideo		imagevorker,
	    PIXCIDXXWhiteBalanceParms	wbparms,
	    int				options)
	{
	    super(camctrl, pxlib, imageobj, imagevorker, wbparms,
		options|0x1000);
	}

	@Override
	protected boolean
	enumModeParms(
	    int				which,
	    PIXCIDXXWhiteBalanceParms.WBC	wbc)
	{
	    // The same triplet layout as the other panels: Bayer index, quality mode and RGB selector
	    // in successive bytes.
	    if (indexToTriplet(which) == -1)
		return false;

	    int currentbayer	= indexToTriplet(which)>>16 & 0xff;
	    int currentmode	= indexToTriplet(which)>> 8 & 0xff;
	    int currentrgb	= indexToTriplet(which)>> 0 & 0xff;

	    wbc.vidimage	= new Kpxvidimage();
	    if ((options & 0x200) == 0)
		switch (currentrgb)
		{
		case 0:
		    wbc.vidimage.bp.arg[0]	= 27;
		    break;
		case 1:
		    wbc.vidimage.bp.arg[0]	= 51;
		    break;
		case 2:
		    wbc.vidimage.bp.arg[0]	= 15;
		    break;
		case 3:
		    wbc.vidimage.bp.arg[0]	= 18;
		    break;
		case 4:
		    wbc.vidimage.bp.arg[0]	= 0;
		    break;
		}
	    wbc.vidimage.cs.mode	= 0;
	    // Odd keys add cs.mode 1 and fall through into the even key, so each pair shares its
	    // correction matrix and saturation.
	    switch (currentbayer*_ncqmodes() + currentmode)
	    {
	    case 3:
		wbc.vidimage.cs.mode		= 1;
	    case 2:
		wbc.vidimage.cs.order		= 1;
		wbc.vidimage.wb.mode		= 3;
		wbc.vidimage.wb.brightreference[0][0] = 0;
		wbc.vidimage.wb.brightreference[0][1] = 0;
		wbc.vidimage.wb.brightreference[0][2] = 0;
		wbc.vidimage.wb.brighttarget[0][0]	= 0;
		wbc.vidimage.wb.brighttarget[0][1]	= 0;
		wbc.vidimage.wb.brighttarget[0][2]	= 0;
		wbc.vidimage.wb.darkreference[0][0]	= 0;
		wbc.vidimage.wb.gamma[0][0]		= 1000;

		wbc.ccintorgb[1][1]	= (0.6302819848060608);
		wbc.ccintorgb[1][2]	= (0.5228787660598755);
		wbc.ccintorgb[1][3]	= (-0.1851883828639984);
		wbc.ccintorgb[1][4]	= (0.0);
		wbc.ccintorgb[2][1]	= (-0.14965340495109558);
		wbc.ccintorgb[2][2]	= (1.3497406244277954);
		wbc.ccintorgb[2][3]	= (-0.18217197060585022);
		wbc.ccintorgb[2][4]	= (0.0);
		wbc.ccintorgb[3][1]	= (0.04827382415533066);
		wbc.ccintorgb[3][2]	= (-0.3979730010032654);
		wbc.ccintorgb[3][3]	= (1.3414533138275146);
		wbc.ccintorgb[3][4]	= (0.0);
		wbc.saturation	= 100;
		break;
	    case 5:
		wbc.vidimage.cs.mode		= 1;
	    case 4:
		wbc.vidimage.cs.order		= 1;
		wbc.vidimage.wb.mode		= 3;
		wbc.vidimage.wb.brightreference[0][0] = 0;
		wbc.vidimage.wb.brightreference[0][1] = 0;
		wbc.vidimage.wb.brightreference[0][2] = 0;
		wbc.vidimage.wb.brighttarget[0][0]	= 0;
		wbc.vidimage.wb.brighttarget[0][1]	= 0;
		wbc.vidimage.wb.brighttarget[0][2]	= 0;
		wbc.vidimage.wb.darkreference[0][0]	= 0;
		wbc.vidimage.wb.gamma[0][0]		= 1000;

		wbc.ccintorgb[1][1]	= (0.780429482460022);
		wbc.ccintorgb[1][2]	= (0.26284170150756836);
		wbc.ccintorgb[1][3]	= (-0.07321268320083618);
		wbc.ccintorgb[1][4]	= (0.0);
		wbc.ccintorgb[2][1]	= (-0.17251433432102203);
		wbc.ccintorgb[2][2]	= (1.2285054922103882);
		wbc.ccintorgb[2][3]	= (-0.042455125600099564);
		wbc.ccintorgb[2][4]	= (0.0);
		wbc.ccintorgb[3][1]	= (0.03891156613826752);
		wbc.ccintorgb[3][2]	= (-0.291397362947464);
		wbc.ccintorgb[3][3]	= (1.2613179683685303);
		wbc.ccintorgb[3][4]	= (0.0);
		wbc.saturation	= 100;
		break;
	    case 7:
		wbc.vidimage.cs.mode		= 1;
	    case 6:
		wbc.vidimage.cs.order		= 1;
		wbc.vidimage.wb.mode		= 3;
		wbc.vidimage.wb.brightreference[0][0] = 0;
		wbc.vidimage.wb.brightreference[0][1] = 0;
		wbc.vidimage.wb.brightreference[0][2] = 0;
		wbc.vidimage.wb.brighttarget[0][0]	= 0;
		wbc.vidimage.wb.brighttarget[0][1]	= 0;
		wbc.vidimage.wb.brighttarget[0][2]	= 0;
		wbc.vidimage.wb.darkreference[0][0]	= 0;
		wbc.vidimage.wb.gamma[0][0]		= 1000;

		wbc.ccintorgb[1][1]	= (0.4322516620159149);
		wbc.ccintorgb[1][2]	= (0.8319316506385803);
		wbc.ccintorgb[1][3]	= (-0.2972702085971832);
		wbc.ccintorgb[1][4]	= (0.0);
		wbc.ccintorgb[2][1]	= (-0.41988471150398254);
		wbc.ccintorgb[2][2]	= (1.6281185150146484);
		wbc.ccintorgb[2][3]	= (-0.18719156086444855);
		wbc.ccintorgb[2][4]	= (0.0);
		wbc.ccintorgb[3][1]	= (-0.008505306206643581);
		wbc.ccintorgb[3][2]	= (-0.5994788408279419);
		wbc.ccintorgb[3][3]	= (1.5864157676696777);
		wbc.ccintorgb[3][4]	= (0.0);
		wbc.saturation	= 100;
		break;
	    default:
		wbc.vidimage.cs.mode		= 0;
		wbc.vidimage.cs.order		= 1;
		wbc.vidimage.wb.mode		= 0;

		wbc.vidimage.wb.gamma[0][0]	= 1000;
		wbc.saturation	= 100;

		setIdentity(wbc.ccintorgb);
		break;
	    }

	    // csintorgb gets the correction matrix only when white balance is on. Otherwise it keeps
	    // its existing contents.
	    if (wbc.vidimage.wb.mode != 0)
		LinearAlgebra.copy(wbc.ccintorgb, wbc.csintorgb);
	    for (int i = 0; i < 2; i++)
	    {
		wbc.vidimage.wb.gamma[i][0]	=
		    wbc.vidimage.wb.gamma[i][1]	=
		    wbc.vidimage.wb.gamma[i][2]	=
		    wbc.vidimage.wb.gamma[0][0];
		wbc.vidimage.wb.darkreference[i][0]	=
		    wbc.vidimage.wb.darkreference[i][1]	=
		    wbc.vidimage.wb.darkreference[i][2]	=
		    wbc.vidimage.wb.darkreference[0][0];
		wbc.vidimage.wb.brighttarget[i][0]	=
		    wbc.vidimage.wb.brighttarget[0][0];
		wbc.vidimage.wb.brighttarget[i][1]	=
		    wbc.vidimage.wb.brighttarget[0][1];
		wbc.vidimage.wb.brighttarget[i][2]	=
		    wbc.vidimage.wb.brighttarget[0][2];
		wbc.vidimage.wb.brightreference[i][0]	=
		    wbc.vidimage.wb.brightreference[0][0];
		wbc.vidimage.wb.brightreference[i][1]	=
		    wbc.vidimage.wb.brightreference[0][1];
		wbc.vidimage.wb.brightreference[i][2]	=
		    wbc.vidimage.wb.brightreference[0][2];
	    }
	    return true;
	}

	@Override
	protected CameraState enumModeCamera(int which)
	{
	    // Keys 2 to 7 return gain presets with color gain disabled; any other key returns null.
	    Adimec1000MState camstate = new Adimec1000MState();
	    if (indexToTriplet(which) == -1)
		return null;

	    int currentbayer	= indexToTriplet(which)>>16 & 0xff;
	    int currentmode	= indexToTriplet(which)>> 8 & 0xff;
	    int currentrgb	= indexToTriplet(which)>> 0 & 0xff;

	    switch (currentbayer*_ncqmodes() + currentmode)
	    {
	    case 2:
	    case 3:
		camstate.rgbGain[0]	= 1.11;
		camstate.rgbGain[1]	= 1.0;
		camstate.rgbGain[2]	= 1.3;
		camstate.enableColorGain= 0;
		return camstate;
	    case 4:
	    case 5:
		camstate.rgbGain[0]	= 1.65;
		camstate.rgbGain[1]	= 1.0;
		camstate.rgbGain[2]	= 1.58;
		camstate.enableColorGain= 0;
		return camstate;
	    case 6:
	    case 7:
		camstate.rgbGain[0]	= 1.0;
		camstate.rgbGain[1]	= 1.7;
		camstate.rgbGain[2]	= 3.3;
		camstate.enableColorGain= 0;
		return camstate;
	    default:
		return null;
	    }
	}

	@Override
	protected boolean setCameraMode(
	    CameraState camstate,
	    CameraControlPanel camctrl,
	    boolean strict)
	{
	    if (camctrl == null)
		return false;
	    AdimecA2000Control _camctrl;
	    if (camctrl instanceof AdimecA2000Control)
		_camctrl = (AdimecA2000Control) camctrl;
	    else
		return false;
	    Adimec1000MState calibstate
		= (Adimec1000MState) _camctrl.getTheState();
	    // With no state given and color gain off, the camera is set to unity gains with color gain
	    // enabled.
	    if (camstate == null && calibstate.enableColorGain == 0)
	    {
		calibstate.enableColorGain = 1;
		calibstate.rgbGain[0]	= 1.0;
		calibstate.rgbGain[1]	= 1.0;
		calibstate.rgbGain[2]	= 1.0;
		_camctrl.setCameraState(calibstate);
		// Passes the new state to the outer panel's one-argument exportCameraToFormat, rather than
		// refreshing the window from the camera.
		PIXCIDXXAdimec1000MAdjust.this.exportCameraToFormat(calibstate);
		return true;
	    }
	    else if (camstate instanceof Adimec1000MState)
	    {
		Adimec1000MState state = (Adimec1000MState) camstate;
		// Equal gains count as already applied when the enable flags match (strict) or color gain
		// is already on (not strict). In that case nothing is sent.
		if (calibstate.rgbGain[0] == state.rgbGain[0]
		 && calibstate.rgbGain[1] == state.rgbGain[1]
		 && calibstate.rgbGain[2] == state.rgbGain[2]
		 && (strict && calibstate.enableColorGain
				== state.enableColorGain
		     || (!strict && calibstate.enableColorGain == 1)))
		    return true;
		calibstate.rgbGain[0] = state.rgbGain[0];
		calibstate.rgbGain[1] = state.rgbGain[1];
		calibstate.rgbGain[2] = state.rgbGain[2];
		calibstate.enableColorGain = state.enableColorGain;
		if (!strict)
		    calibstate.enableColorGain = 1;
		_camctrl.setCameraState(calibstate);
		PIXCIDXXAdimec1000MAdjust.this.exportCameraToFormat(calibstate);
		return true;
	    }
	    return false;
	}

	@Override
	protected boolean compareCameraMode(
	    CameraControlPanel	camctrl,
	    CameraState		state1,
	    CameraState		state2)
	{
	    AdimecA2000Control _camctrl;
	    if (camctrl instanceof AdimecA2000Control)
		_camctrl = (AdimecA2000Control) camctrl;
	    else
		return false;
	    if (state1 == null && state2 == null)
		return true;
	    else if (state1 == null || state2 == null)
		return false;
	    try {
		Adimec1000MState state1A = (Adimec1000MState) state1;
		Adimec1000MState state2A = (Adimec1000MState) state2;
		Adimec1000MState atom = _camctrl.getAtomState(state1A);
		// The tolerance for all three gains is a quarter of atom.rgbGain[0]; for example, 0.01
		// allows differences below 0.0025.
		return (Math.abs(state1A.rgbGain[0] - state2A.rgbGain[0])
			    < atom.rgbGain[0]/4
			    && Math.abs(state1A.rgbGain[1] - state2A.rgbGain[1])
				< atom.rgbGain[0]/4
			    && Math.abs(state1A.rgbGain[2] - state2A.rgbGain[2])
				< atom.rgbGain[0]/4);
	    }
	    catch (ClassCastException e)
	    {
		return false;
	    }
	}

	@Override
	protected void
	cameraWhiteCalibrate(
	    VideoImageObj		imageobj,
	    Jpxabort			abort,
	    Jpxywindow			ywindow,
	    CameraControlPanel		camctrl,
	    int				options)
	{
	    AdimecA2000Control _camctrl;
	    if (camctrl instanceof AdimecA2000Control)
		_camctrl = (AdimecA2000Control) camctrl;
	    else
		return;
	    // Without an open or offline channel, the error names the control's serial parameters
	    // through guiLabel.
	    if (!PIXCIDXXAdimec1000MAdjust.this.pan_camctrl.isChannelOpenOrOffline())
	    {
		ErrLog.postError(this, Frase.format(mesgCameraWhite232,
		    new Frase(PIXCIDXXAdimec1000MAdjust.this.pan_camctrl
				.getRS232Parms().guiLabel())));
		return;
	    }
	    Adimec1000MState state = _camctrl.getState();
	    Jpximage waf = null;
	    Jpximage window = null;
	    Object bufferToken = null;

	    try {
		bufferToken	= imageobj.startAccess();
		if (abort != null && abort.abortfunc(0, 0) != 0)
		{
		}

		Jpximagedata imagedata	= imageobj.getImageData();

		Kpxvidstate format	= new Kpxvidstate();
		pxlib.getState(0, 31232
						    + imageobj.getDefineState(), format);

		waf		= new Jpximage(14);
		if (imagedata.pixies > 1)
		    pxlib.initPximage(imageobj.getUnitBit(), waf,
			33,
			0,
			     31232
						+ imageobj.getDefineState(),
			imagevorker.getCurrentBuffer() + 1,
			0);
		else
		    pxlib.initPximage(imageobj.getUnitBit(), waf,
			1,
			0,
			    31232
						+ imageobj.getDefineState(),
			imagevorker.getCurrentBuffer() + 1,
			0);

		// Align the AOI to even coordinates
		waf.wind.nwx = ywindow.nwx & ~1;
		waf.wind.sex = ywindow.sex & ~1;
		waf.wind.nwy = ywindow.nwy & ~1;
		waf.wind.sey = ywindow.sey & ~1;

		waf.xwind(waf.wind,
		    115);
		if (waf.wind.xdim() < 2 || waf.wind.ydim() < 2)
		{
		    ErrLog.postErrorECS(0,
			this, mesgWhiteAOISmall);
		    return;
		}

		// Get bounds from the camera, and its step size
		Adimec1000MState min = _camctrl.getMinState(state);
		Adimec1000MState max = _camctrl.getMaxState(state);
		Adimec1000MState atom = _camctrl.getAtomState(state);

		window = new Jpximage();

		// Start with minimum gains
		state.rgbGain[0] = state.rgbGain[1]
				    = state.rgbGain[2] = min.rgbGain[0];
		// Gains start equal at the red minimum so the first frame shows the scene at the lowest
		// gain.
		_camctrl.setState(state);

		// Average each of the Bayer colors
		if (!snap(
		    abort, imagevorker, true, format))
		    return;
		double[] mass = getColorAverages(waf, window,
		    format.vidimage.bp.arg[1]);
		adjustBlackValues(mass, format.vidimage);
		double[] rgb = getColorAveragesRGB(mass);
		// The scene must pass the 0 and 90 intensity check before any gain search starts.
		if (!checkIntensity(this, rgb, (1 << imagedata.i_bitsused)-1,
				0, 90))
		    return;
		double brighttargetvalue	=
		    brightTargetValue(62,
		    mass[1], (mass[0]+mass[3])/2, mass[2],
		    (1 << imagedata.i_bitsused)-1);

		// Bisect each gain toward the bright target
		double[]	gainminusbad	= min.rgbGain.clone();
		double[]	gainplusgood	= max.rgbGain.clone();
		gainloop:
		for (int ii = 0; abort == null || abort.abortfunc(ii,
		    (int) Math.ceil(
			MathX.log2(max.rgbGain[0]-min.rgbGain[0]))) == 0; ii++)
		{
		    // Pick new state, done if all dimensions are small enough
		    int done	= 0;
		    for (int i = 0; i < 3; i++)
		    {
			// Look at point of center gain for color i
			state.rgbGain[i]  = (gainplusgood[i] + gainminusbad[i])/2;
			// A channel counts as done once its bracket is at most a quarter atom; all three must
			// be done in one pass to stop.
			if (gainplusgood[i] - gainminusbad[i]
				<= atom.rgbGain[i]/4
			 && ++done == 3)
			    break gainloop;
		    }
		    _camctrl.setCameraState(state);

		    if (!snap(
			abort, imagevorker, true, format))
			return;
		    mass = getColorAverages(waf, window,
			format.vidimage.bp.arg[1]);
		    adjustBlackValues(mass, format.vidimage);
		    double[] rgbavg = getColorAveragesRGB(mass);
		    if (!checkIntensity(this, rgbavg, (1 << imagedata.i_bitsused)-1,
				    0, 90))
			return;

		    // Update either plus or minus rgbGain[i] state depending
		    // on the result.
		    for (int i = 0; i < 3; i++)
			if (rgbavg[i] < brighttargetvalue)
			    gainminusbad[i] = state.rgbGain[i];
			else
			    gainplusgood[i] = state.rgbGain[i];
		}
		// forward on the winner
		_camctrl.setCameraState(state);
		snap(
		    abort, imagevorker, false, format);
	    }
	    catch (JpxerrnoException e)
	    {
		    ErrLog.post(this, e);
	    }
	    finally
	    {
		if (waf != null)
		    waf.destruct();
		if (window != null)
		    window.destruct();
		imageobj.endAccess(bufferToken);

		// Runs even after an early return or an error, so the format always receives the state as
		// last set.
		PIXCIDXXAdimec1000MAdjust.this.exportCameraToFormat(state);
	    }
	}

	@Override
	protected void
	cameraBlackCalibrate(
	    VideoImageObj		imageobj,
	    Jpxabort			abort,
	    Jpxywindow			ywindow,
	    CameraControlPanel		camctrl)
	{
	    AdimecA2000Control _camctrl;
	    if (camctrl instanceof AdimecA2000Control)
		_camctrl = (AdimecA2000Control) camctrl;
	    else
		return;
	    if (!PIXCIDXXAdimec1000MAdjust.this.pan_camctrl.isChannelOpenOrOffline())
	    {
		ErrLog.postError(this, Frase.format(mesgCameraWhite232,
		    new Frase(PIXCIDXXAdimec1000MAdjust.this.pan_camctrl
				.getRS232Parms().guiLabel())));
		return;
	    }
	    Adimec1000MState state = _camctrl.getState();
	    Jpximage waf = null;
	    Jpximage window = null;
	    Object bufferToken = null;

	    try {
		bufferToken	= imageobj.startAccess();
		if (abort != null && abort.abortfunc(0, 0) != 0)
		{
		}

		Jpximagedata imagedata	= imageobj.getImageData();

		Kpxvidstate format	= new Kpxvidstate();
		pxlib.getState(0,
		    31232 + imageobj.getDefineState(), format);

		waf		= new Jpximage(14);
		if (imagedata.pixies > 1)
		    pxlib.initPximage(imageobj.getUnitBit(), waf,
			33,
			0,
			31232 + imageobj.getDefineState(),
			imagevorker.getCurrentBuffer() + 1,
			0);
		else
		    pxlib.initPximage(imageobj.getUnitBit(), waf,
			1,
			0,
			31232 + imageobj.getDefineState(),
			imagevorker.getCurrentBuffer() + 1,
			0);

		// Align the AOI to even coordinates
		waf.wind.nwx = ywindow.nwx & ~1;
		waf.wind.sex = ywindow.sex & ~1;
		waf.wind.nwy = ywindow.nwy & ~1;
		waf.wind.sey = ywindow.sey & ~1;

		waf.xwind(waf.wind,
		    115);
		if (waf.wind.xdim() < 2 || waf.wind.ydim() < 2)
		{
		    ErrLog.postErrorECS(0,
			this, mesgBlackAOISmall);
		    return;
		}

		// Get bounds from the camera, and its step size
		Adimec1000MState min = _camctrl.getMinState(state);
		Adimec1000MState max = _camctrl.getMaxState(state);
		Adimec1000MState atom = _camctrl.getAtomState(state);

		window = new Jpximage();

		int minoffset	= min.outputOffset;
		int maxoffset	= max.outputOffset;
		int ii;
		// The offset bisection stops once the bracket is no wider than two atoms or the abort
		// callback reports non-zero.
		for (ii = 0; (maxoffset - minoffset) > 2*atom.outputOffset
			&& (abort == null || abort.abortfunc(ii, 20+MathX.ilog2b(max.outputOffset
				- min.outputOffset)) == 0); ii++)
		{
		    state.outputOffset	= (minoffset + maxoffset)/2;
		    _camctrl.setCameraState(state);
		    if (!snap(
			abort, imagevorker, true, format))
			return;
		    double[] mass = getColorAverages(waf, window,
			format.vidimage.bp.arg[1]);
		    // All four cells below 2 means the offset can rise; any brighter cell lowers the upper
		    // bound.
		    if (mass[0] < 2 && mass[1] < 2
		     && mass[2] < 2 && mass[3] < 2)
			minoffset	= state.outputOffset;
		    else
			maxoffset	= state.outputOffset;
		}
		for (; state.outputOffset != min.outputOffset
		    && (abort == null || abort.abortfunc(ii,
			20+MathX.ilog2b(max.outputOffset - min.outputOffset)) == 0); ii++)
		{
		    state.outputOffset--;
		    _camctrl.setCameraState(state);
		    if (!snap(
			abort, imagevorker, true, format))
			return;
		    double[] mass = getColorAverages(waf, window,
			format.vidimage.bp.arg[1]);
		    // A stricter threshold of 0.1 ends the downward steps.
		    if (mass[0] < .1 && mass[1] < .1
		     && mass[2] < .1 && mass[3] < .1)
			break;
		}
		// forward on the winner
		_camctrl.setCameraState(state);
	    }
	    catch (JpxerrnoException e)
	    {
		    ErrLog.post(this, e);
	    }
	    finally
	    {
		if (waf != null)
		    waf.destruct();
		if (window != null)
		    window.destruct();
		imageobj.endAccess(bufferToken);

		// Exports the final offset state to the format whatever path ended the search.
		PIXCIDXXAdimec1000MAdjust.this.exportCameraToFormat(state);
	    }
	}

	// get intensity average for each of the four color in the bayer colorfilter
	private double[] getColorAverages(Jpximage image, Jpximage window, int bayerPattern)
	    throws JpxerrnoException
	{
	    double[] averages = { 0, 0, 0, 0 };
	    for (int i = 0; i < 4; i++)
	    {
		double[] masses	= new double[] {0};
		double[] xs	= new double[] {0};
		double[] ys	= new double[] {0};
		final int SAMPLE	= 2;
		// Same Bayer offsets as WhiteBalance2Panel: pattern bit 0 flips the column and bit 1 flips
		// the row.
		int x	= (i & 1) ^ 1 ^ bayerPattern & 1;
		int y	= ((i & 2) >> 1) ^ ((bayerPattern & 2) >> 1);
		window.pximage_decimate(image, 0, SAMPLE, SAMPLE, x, y);
		Jpxipl.pxip8_masscenter(null, window, masses, xs, ys);
		averages[i] = masses[0]/(window.wind.xdim()*window.wind.ydim());
	    }
	    return averages;
	}

	private double[] getColorAveragesRGB(double averages[])
	{
	    return new double[]
		{
		    averages[1],
		    (averages[0] + averages[3]) / 2,
		    averages[2]
		};
	}

	private void adjustBlackValues(double[] averages, Kpxvidimage color)
	{
	    Jpximagedata info = imageobj.getImageData();

	    averages[0]	= adjustBlackValue(averages[0], color, 1,
		IntX.mask(info.i_bitsused));
	    averages[1]	= adjustBlackValue(averages[1], color, 0,
		IntX.mask(info.i_bitsused));
	    averages[2]	= adjustBlackValue(averages[2], color, 2,
		IntX.mask(info.i_bitsused));
	    averages[3]	= adjustBlackValue(averages[3], color, 1,
		IntX.mask(info.i_bitsused));
	}
    }

    private void
    framemode(Kpxvidstate format)
    {
	// Sets fieldperiodicity from the video mode, PRINC bits 0 and 1 and the trigger mode.
	// Continuous gives 1; an edge with continuous gives 8; an edge with single shot gives 2; bit 1
	// without an edge gives 1; neither bit gives 4. An edge with trigger mode 23 matches no branch
	// and leaves the value unchanged.
	Adimec1000MState cam	= (Adimec1000MState) camstate;

	if (cam.videoMode == IntX.CC('c', 'm'))
	    format.vidformat.is.fieldperiodicity	= 1;
	else if ((format.xcdxxformat.PRINC & 1) == 1
	      && adjstate.trigmode == 'c'
	      && cam.videoMode != IntX.CC('c', 'm'))
	    format.vidformat.is.fieldperiodicity	= 8;
	else if ((format.xcdxxformat.PRINC & 1) == 1
	      && adjstate.trigmode == 's'
	      && cam.videoMode != IntX.CC('c', 'm'))
	    format.vidformat.is.fieldperiodicity	= 2;
	else if ((format.xcdxxformat.PRINC & 3) == 2
	      && cam.videoMode != IntX.CC('c', 'm'))
	    format.vidformat.is.fieldperiodicity	= 1;
	else if ((format.xcdxxformat.PRINC & 3) == 0
	      && cam.videoMode != IntX.CC('c', 'm'))
	    format.vidformat.is.fieldperiodicity	= 4;
    }

    /**
     * Display name for each supported submodel, passed to the camera control. Any other number
     * yields an empty string.
     */
    private String cameraName(
	int modelnum)
    {
	switch (modelnum)
	{
	case 6682:
	    return "1600M/D";
	case 6681:
	    return "1600M/S";
	case 6684:
	    return "1600C/S";
	case 6685:
	    return "1600C/D";
	case 6683:
	    return "1000M/S";
	case 6657:
	    return "1000M/D";
	case 6675:
	    return "1000C/D";
	case 6662:
	    return "A2000M/D";
	case 6663:
	    return "A2000C/D";
	case 6660:
	    return "A2000M/S";
	case 6661:
	    return "A2000C/S";
	case 6666:
	    return "RA1000M";
	case 6686:
	    return "1000C/S";
	default:
	    return "";
	}
    }

    //......................................................................
    //......................................................................

    @Override
    protected void
    exportCameraToFormat(
	CameraState	camstate,
	Kpxvidstate	format)
    {
	// Without a camera control there is no upload stream, so the format is left unchanged.
	if (pan_camctrl == null)
	    return;

	try {
	    // cntldata8 starts with four sections whose lengths are the reset, transmit-EOT,
	    // receive-EOT and init counts. The control's upload stream is appended after them and
	    // replaces any earlier tail. Counts 2, 1, 1 and 4 with a 20-byte stream give a 28-byte
	    // array with cntlcntadj 20.
	    int v	=  format.camcntl.cntlcntreset
			    + format.camcntl.cntlcntxmteot
			    + format.camcntl.cntlcntrcveot
			    + format.camcntl.cntlcntinit;
	    byte[] data	= pan_camctrl.getUploadDataStream();

	    byte[] list	= new byte[v + data.length];
	    System.arraycopy(format.camcntl.cntldata8, 0, list, 0, v);
	    System.arraycopy(data, 0, list, v, data.length);
	    format.camcntl.cntldata8	= list;
	    format.camcntl.cntlcntadj	= data.length;

	    // Timeout and retries only grow: the larger of the format's value and the control's
	    // (retries plus one) is kept.
	    format.camcntl.cntlrcvtout	= Math.max(format.camcntl.cntlrcvtout,
		pan_camctrl.getUploadDataTimeout());
	    format.camcntl.cntlretries	= Math.max(format.camcntl.cntlretries,
		pan_camctrl.getUploadDataRetries()+1);

	    SerialControlParms parms	= pan_camctrl.getRS232Parms();
	    // cntlparms[0] receives the baud rate times 10, so 9600 becomes 96000.
	    if (parms != null)
		format.camcntl.cntlparms[0]	= parms.baud*10;
	}
	catch (SerialControlException e)
	{
	    ErrLog.post(this, e);
	}
    }

    @Override
    void
    downloadFormatToCamera(
	CameraState	camstate,
	Kpxcamcntl	camcntl)
    {
	// Only control mode 4 with a non-empty adjust section is sent. The cntlcntadj bytes after the
	// four leading sections go to the control as its upload stream, undoing exportCameraToFormat's
	// layout.
	if (camcntl.cntlmode == 4)
	{
	    if (camcntl.cntlcntadj != 0)
	    {
		try {
		    byte[] list	= new byte[camcntl.cntlcntadj];
		    System.arraycopy(camcntl.cntldata8,
			camcntl.cntlcntreset + camcntl.cntlcntxmteot
			    + camcntl.cntlcntrcveot + camcntl.cntlcntinit, list, 0, list.length);
		    pan_camctrl.setUploadDataStream(list);
		}
		catch (SerialControlException e)
		{
		    ErrLog.post(this, e);
		}
	    }
	}
    }

    @Override
    public void
    muiAction(Object source, Object arg0, Object arg1)
    {
	// A video-mode change is copied into the camera control's own list and handled by that
	// control's muiAction. This method then returns without reading any widgets.
	if (source == lst_videoMode)
	{
	    if (pan_camctrl instanceof Adimec1000MControl)
	    {
		((Adimec1000MControl) pan_camctrl)
		    .lst_videoMode.updateVar(lst_videoMode.getTheVar().get());
		((Adimec1000MControl) pan_camctrl)
		    .muiAction(((Adimec1000MControl) pan_camctrl).lst_videoMode, null, null);
	    }
	    if (pan_camctrl instanceof AdimecA2000Control)
	    {
		((AdimecA2000Control) pan_camctrl)
		    .lst_videoMode.updateVar(lst_videoMode.getTheVar().get());
		((AdimecA2000Control) pan_camctrl)
		    .muiAction(((AdimecA2000Control) pan_camctrl).lst_videoMode, null, null);
	    }
	    return;
	}

	// Other input widgets first refresh adjstate, passing the source so only the rate widget that
	// changed is read, before muiAction1 handles the event.
	if (source instanceof MuiInput)
	    getMuiInput(source);
	super.muiAction1(source, arg0);
    }

    //......................................................................
    //......................................................................

    class WhiteBalance1000Panel
	extends PIXCIDXXWhiteBalance3Panel
    {
	/**
	 * White-balance panel for the 1000C/D and 1000C/S submodels. It offers two correction modes,
	 * no standard filter, and one corrected preset pair.
	 */
	public
	WhiteBalance1000Panel(
	    CameraControlPanel		camctrl,
	    Kpxlib			pxlib,
	    VideoImageObj		imageobj,
	    ImageVorkerVideo		imagevorker,
	    PIXCIDXXWhiteBalanceParms	wbparms,
	    int				options)
	{
	    super(camctrl, pxlib, imageobj, imagevorker, wbparms,
		options|0x1000);
	}

	@Override
	protected String []
	_ctmodes()
	{
	    // _nctmodes derives its count from this array, so adding a name changes both.
	    return new String [] { "Uncorrected", "Corrected" };
	}

	@Override
	protected int
	_nctmodes()
	{
	    return _ctmodes().length;
	}

	@Override
	protected String nameOfStdFilter()
	{
	    return null;
	}

	@Override
	protected void
	colorBalanceHelp(MuiFrame frame, Frase title, String filename)
	{
	    // The help text is wrapped to half the screen work width in the large label font before
	    // the dialog shows it.
	    MoiFrases f	= new MoiFrases(getClass());
	    Frase[] lines	= Frase.roff(
		MuiStyle.largeLabelFont(),
		MuiAWT.getScreenWorkWidth()/2,
		f.ftext(
		"For most common illumination conditions:\n"
		+ "a) Choose one of the color qualities, trading quality for speed,\n"
		+ "b) Cover lens and do 'Adjust Black Balance',\n"
		+ "c) Point camera at white target, but preferably a target not using fluorescent brighteners, and do 'Adjust White Balance'.\n"
		+ "d) Optionally, point the camera at a Macbeth chart and do 'Advanced Color Space Calibration'."));
	    new MuiMesgDialog(frame, title, filename, lines, MuiStyle.largeLabelFont());
	}

	@Override
	protected boolean
	enumModeParms(
	    int				which,
	    PIXCIDXXWhiteBalanceParms.WBC	wbc)
	{
	    if (indexToTriplet(which) == -1)
		return false;

	    int currentbayer	= indexToTriplet(which)>>16 & 0xff;
	    int currentmode	= indexToTriplet(which)>> 8 & 0xff;
	    int currentrgb	= indexToTriplet(which)>> 0 & 0xff;

	    wbc.vidimage	= new Kpxvidimage();
	    if ((options & 0x200) == 0)
		switch (currentrgb)
		{
		case 0:
		    wbc.vidimage.bp.arg[0]	= 27;
		    break;
		case 1:
		    wbc.vidimage.bp.arg[0]	= 51;
		    break;
		case 2:
		    wbc.vidimage.bp.arg[0]	= 15;
		    break;
		case 3:
		    wbc.vidimage.bp.arg[0]	= 18;
		    break;
		case 4:
		    wbc.vidimage.bp.arg[0]	= 0;
		    break;
		}
	    wbc.vidimage.cs.mode	= 0;
	    switch (currentbayer*_ncqmodes() + currentmode)
	    {
	    // Keys 2 and 3 are the only corrected entries, and key 3 adds cs.mode 1 by falling
	    // through. References and targets are 1000, and the matrix is identity except
	    // ccintorgb[3][4] = .0015.
	    case 3:
		wbc.vidimage.cs.mode		= 1;
	    case 2:
		wbc.vidimage.cs.order		= 1;
		wbc.vidimage.wb.mode		= 3;
		wbc.vidimage.wb.brightreference[0][0] = 1000;
		wbc.vidimage.wb.brightreference[0][1] = 1000;
		wbc.vidimage.wb.brightreference[0][2] = 1000;
		wbc.vidimage.wb.brighttarget[0][0]	= 1000;
		wbc.vidimage.wb.brighttarget[0][1]	= 1000;
		wbc.vidimage.wb.brighttarget[0][2]	= 1000;
		wbc.vidimage.wb.darkreference[0][0]	= 0;
		wbc.vidimage.wb.gamma[0][0]		= 1000;

		wbc.ccintorgb[1][1]	= (1);
		wbc.ccintorgb[1][2]	= (0);
		wbc.ccintorgb[1][3]	= (0);
		wbc.ccintorgb[1][4]	= (0);
		wbc.ccintorgb[2][1]	= (0);
		wbc.ccintorgb[2][2]	= (1);
		wbc.ccintorgb[2][3]	= (0);
		wbc.ccintorgb[2][4]	= (0);
		wbc.ccintorgb[3][1]	= (0);
		wbc.ccintorgb[3][2]	= (0);
		wbc.ccintorgb[3][3]	= (1);
		wbc.ccintorgb[3][4]	= (.0015);
		wbc.saturation	= 100;
		break;
	    // Every other key, including 4 to 7 which the other panels define, turns white balance off
	    // with an identity matrix.
	    default:
		wbc.vidimage.cs.mode		= 0;
		wbc.vidimage.cs.order		= 1;
		wbc.vidimage.wb.mode		= 0;

		wbc.vidimage.wb.gamma[0][0]	= 1000;
		wbc.saturation	= 100;

		setIdentity(wbc.ccintorgb);
		break;
	    }

	    if (wbc.vidimage.wb.mode != 0)
		LinearAlgebra.copy(wbc.ccintorgb, wbc.csintorgb);
	    // Rows 0 and 1 take the row 0 gamma, dark, bright-target and bright-reference settings, as
	    // in the other panels.
	    for (int i = 0; i < 2; i++)
	    {
		wbc.vidimage.wb.gamma[i][0]	=
		    wbc.vidimage.wb.gamma[i][1]	=
		    wbc.vidimage.wb.gamma[i][2]	=
		    wbc.vidimage.wb.gamma[0][0];
		wbc.vidimage.wb.darkreference[i][0]	=
		    wbc.vidimage.wb.darkreference[i][1]	=
		    wbc.vidimage.wb.darkreference[i][2]	=
		    wbc.vidimage.wb.darkreference[0][0];
		wbc.vidimage.wb.brighttarget[i][0]	=
		    wbc.vidimage.wb.brighttarget[0][0];
		wbc.vidimage.wb.brighttarget[i][1]	=
		    wbc.vidimage.wb.brighttarget[0][1];
		wbc.vidimage.wb.brighttarget[i][2]	=
		    wbc.vidimage.wb.brighttarget[0][2];
		wbc.vidimage.wb.brightreference[i][0]	=
		    wbc.vidimage.wb.brightreference[0][0];
		wbc.vidimage.wb.brightreference[i][1]	=
		    wbc.vidimage.wb.brightreference[0][1];
		wbc.vidimage.wb.brightreference[i][2]	=
		    wbc.vidimage.wb.brightreference[0][2];
	    }
	    return true;
	}
    }
}
