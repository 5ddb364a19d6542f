/*
 * Builds and runs a capture-adjustment dialog for a 1300-series camera on top of
 * XCAPCaptureAdjust2, with a camera control panel, AGC, optional white-balance and preset cards,
 * and a model selector. The constructor loads per-unit state from the shared
 * FWLIBDVC1300Parms.keeper slots, or creates fresh state there, and hands clones or those objects
 * to the panels. dispose() writes the edited state back into the same slots, so it persists for
 * the next dialog on that unit. The inherited conversion hooks link the camera state's binning and
 * slow-scan values to the video format, sample counts, pixel aspect and packed camera control
 * bytes. A nested panel supplies the white-balance presets for each colour mode.
 */
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;

/****************************************************************

PURPOSE:

    Dialog box for tweaking capture parameters
    for Model 1300 but displayed using XCAPCaptureAdjust2.


NOTES:

    Custom GUI.

    pan_camctrl is created and destroyed locally (not by
    the PIXCI-DXX panel instantiator.

****************************************************************/
class FWLIBDVC1300Adjust3
    extends XCAPCaptureAdjust2
    implements
	MuiInputee
{
    /**
     * Camera panel built in the constructor; dispose() reads its final state and then disposes it.
     */
    CameraControl pan_camctrl;
    /**
     * The same object as pan_camctrl, viewed through its serial-parameter interface; the cast in
     * the constructor requires DVC1300Control2 to implement CameraControlRS232.
     */
    CameraControlRS232 pan_camctrl232;
    /**
     * The same object as the inherited captadjparms, so edits made through either name are one
     * state; dispose() saves a clone of it.
     */
    FWLIBDVC1300State adjstate = null;
    int submodel;
    String camtitle;

    /**
     * Bound by reflection to adjstate.cameraAndPixelFormat; its values 1 and 67 are the two cases
     * widgetsToCameraAndFormat handles.
     */
    MuiListInput lst_cameramodel;

    /**
     * Only created when the submodel is neither RS232 nor FireWire; otherwise it stays null, and
     * muiAction's equals test against it never matches.
     */
    MuiStdBtn btn_std;

    /**
     * Non-null while the description dialog exists; muiAction reuses it and clears it when that
     * dialog reports back.
     */
    MuiDialog dlg_info;



					// CONSTRUCT DIALOG BOX.
    public
    FWLIBDVC1300Adjust3(
	MuiFrame parent,
	Kpxlib pxlib,		    // PIXCI(R) library class.
	VideoImageObj vmobj,	// Video & image display objects or null.
	ImageVorkerVideo vmvw,
	int options,
	int submodel,	    // submodel.
	String camtitle
	)
    {
        // Delegates with showdialog true and then shows the dialog, so this constructor returns
        // only after showAndTell has run.
        this(
	    parent,
	    pxlib,
	    vmobj,
	    vmvw,
	    options,
	    submodel,
	    camtitle,
	    true
	    );
	showAndTell();
    }

    public
    FWLIBDVC1300Adjust3(
	MuiFrame parent,
	Kpxlib pxlib,		    	// PIXCI(R) library class.
	VideoImageObj vmobj,	    // Video & image display objects or null.
	ImageVorkerVideo vmvw,
	int options,
	int submodel,	    // submodel.
	String camtitle,
	    boolean showdialog
	)
    {
	super (
	    parent,
	    pxlib,
	    vmobj,
	    vmvw,
	    true,
	    options);
	// Both values are kept for later calls that rebuild model state and titles after construction.
	this.submodel = submodel;
	this.camtitle = camtitle;

					// Init config &
					// legacy state if req'd.
	if (((options & 1) != 0)
		|| (FWLIBDVC1300Parms.keeper.camstate[getUnitID()] == null ))
	{
	    // Option bit 1 forces a fresh camera state; otherwise one is created only if the unit's
	    // slot is empty, so the clone below always has a source.
	    FWLIBDVC1300Parms.keeper.camstate[getUnitID()] =
		new DVC1300State();
	}

	if (((options & 1) == 0)
		&& (FWLIBDVC1300Parms.keeper.adjstate[getUnitID()] != null ))
	{
	    // Clones the saved adjustment state so edits stay local until dispose() stores a copy
	    // back; bit 1 instead discards it for a new default.
	    captadjparms = adjstate =
		(FWLIBDVC1300State)
		    FWLIBDVC1300Parms.keeper.adjstate[getUnitID()].clone();
	}
	else
	{
	    captadjparms = adjstate = new FWLIBDVC1300State(
		    pxlib.getFamily(),
		    5,
		    submodel
		);
	}

	// Option bit 4 resets both serial parameter slots; otherwise each is created only when
	// missing, because the camera and AGC panels below receive these objects directly.
	if (((options & 4) != 0)
		|| (FWLIBDVC1300Parms.keeper.rs232parm[getUnitID()] == null))
	{
	    FWLIBDVC1300Parms.keeper.rs232parm[getUnitID()] =
		new RS232SerialControlParms();
	}

	if (((options & 4) != 0)
		|| (FWLIBDVC1300Parms.keeper.firewireparm[getUnitID()] == null))
	{
	    FWLIBDVC1300Parms.keeper.firewireparm[getUnitID()] =
		new KxclibFireWireSerialControlParms();
	}

	if (((options & 1) != 0)
		|| (FWLIBDVC1300Parms.keeper.agcparm[getUnitID()] == null))
	{
	    FWLIBDVC1300Parms.keeper.agcparm[getUnitID()] =
		new PIXCIDXXDVCAGCParms();
	}

					// Camera state from storage.
	camstate =
	    (DVC1300State) FWLIBDVC1300Parms.keeper.camstate[getUnitID()].clone();

	/*******************************************************
	    INSTANTIATE PANELS.
	********************************************************/

	MoiFrases ms = new MoiFrases (getClass());


	// Each keeper slot the panel is given is filled first; option bit 0x40 passes NOSHOWANDTELL,
	// and with no vmobj the serial control uses unit 0.
	CameraControl cc = new DVC1300Control2(
	    this,			// parent.
	    (DVC1300State) camstate,	// camera state.
	    FWLIBDVC1300Parms.keeper.firewireparm[getUnitID()],
						// persistant fcn params.
	    camtitle,			// model name.
	    PIXCIDXXDVC1300Adjust3.camPanelModelToName(pxlib.getFamily(), 5, submodel),
						// persistant model name.
	    new FWLIBDVC1300FireWireSerialControl(
		    pxlib,
		    vmobj == null ? 0 : vmobj.getUnitID()
		),				// I/O interface.
	    "",				// persistant io ifc name.
	    (options & 0x40) != 0
		? CameraControlPanel.NOSHOWANDTELL : 0
		    // realtime location on|off.
	    );
	pan_camctrl232 = (CameraControlRS232) cc;
	pan_camctrl = cc;
	// The superclass is given the same control, so inherited code and this class act on one camera
	// panel.
	super.camctrl = cc;

	// The AGC panel shares the cloned camera state and control with the camera panel, so changes
	// from either are seen by both.
	pan_agc = new PIXCIDXXDVCAGCPanel(
		this,
		(DVC1300State) camstate,
		(DVC1300Control2) pan_camctrl,
		FWLIBDVC1300Parms.keeper.agcparm[getUnitID()],
		FWLIBDVC1300Parms.keeper.firewireparm[getUnitID()]
		);

					// Create other GUI elements.
	try
	{
	    // The list writes straight into adjstate's cameraAndPixelFormat field; a
	    // NoSuchFieldException from that binding is logged, not rethrown, so construction
	    // continues.
	    lst_cameramodel = new MuiListInput(
		this,
		new RefIntField(adjstate, "cameraAndPixelFormat"),
		ms,
		"Camera Model",
		MuiStyle.intWidth,
		true,
		32
		);
	    lst_cameramodel.addItem (ms, "Monochrome", 1);
	    lst_cameramodel.addItem (ms, "RGB", 67);

	    if (PIXCIDXXDVC1300Adjust3.isRS232(
			pxlib.getFamily(),
			5,
			submodel
			)
		|| PIXCIDXXDVC1300Adjust3.isFireWire(
			pxlib.getFamily(),
			5,
			submodel
			)
		)
	    {
	    }
	    else
	    {
		// Requests the command and help buttons; muiAction tests for exactly these two values,
		// 4194304 and 512.
		btn_std = new MuiStdBtn (
		    this,
		    0x400000	// command button.
			| 0x200 	// help button.
		    );
	    }
	}
	catch (NoSuchFieldException e)
	{
	    // On this path lst_cameramodel and btn_std keep whatever value they had before the failing
	    // call.
	    ErrLog.post(this, e);
	}

					// Layout GUI elements.

	AwtX.gridBagAdd (
	    pan_ctrl,
	    0, -1,  // column (auto), row (auto).
	    3, 1,   // nof columns, nof rows.
	    GridBagConstraints.EAST,
	    GridBagConstraints.NONE,
	    lst_cameramodel
	    );

	// Cards are added in display order: Capt always, Color only for colour submodels, AGC when
	// present, then Preset.
	MuiCard mc = new MuiCard();
	mc.addCard(ms, "Capt",
	    new MuiBox1 (ms, "Capture", pan_ctrl)
	    );
	if (PIXCIDXXDVC1300Adjust3.isColor(
		pxlib.getFamily(),
		5,
		submodel
		)
	    )
	{
	    // No camera control panel is given and option 1 is passed; parameters come from the unit's
	    // wbparm slot, which dispose() replaces with a copy.
	    pan_whitebalance2 = new WhiteBalance2Panel(
		(CameraControlPanel) null,	// camera control panel.
		pxlib,
		vmobj,
		vmvw,
		FWLIBDVC1300Parms.keeper.wbparm[getUnitID()],
		1
		);

	    mc.addCard(ms, "Color",
		new MuiBox1 (ms, "Color & White Balance", pan_whitebalance2)
		);
	}
	if (pan_agc != null)
	{
	    mc.addCard(ms, "AGC",
		new MuiBox1 (ms, "AGC", pan_agc)
		);
	}
	mc.addCard(ms, "Preset",
	    pan_saved
	    );

	swingSetLayout (new BorderLayout());

	// The left box is titled with the board name when there is no video object, else with the
	// configured model's name for that unit.
	MuiBox1 mbc = new MuiBox1(
	    vmobj == null
		? pxlib.getBoardName()
		: pxlib.modelName(pxlib.getConfModel(vmobj.getUnitID()), true),
	    mc);
	swingAdd(BorderLayout.WEST, mbc);

	int style = 3407872;
		    
	// Places the camera panel in the centre with the standard buttons below it; camtitle heads the
	// box.
	mbc = new MuiBox1(
	    camtitle, 
	    new MuiBorderPanel(
		null,
		(Component) pan_camctrl,
		null,
		null,
		new MuiBox1(
		    btn_std,
		    style
		    )
	    ));
	swingAdd(BorderLayout.CENTER, mbc);
    }


    public void
    showAndTell()
    {
	// Packing must come before positioning, so the centring uses the final size; hooks are set
	// only once the dialog is visible.
	pack();		    // layout dialog box elements.
	setDefaultLocation();   // center dialog box to caller.
	setVisible(true);	// visible (awhile).

	super.setHooks();
    }


					// REMOVE WINDOW.
    public void dispose()
    {
					// Transfer current saved state,
					// for retained memory.
	if (pan_camctrl != null)
	{
	    // A state of another type throws here and is ignored, leaving the previously stored camera
	    // state in place.
	    try
	    {
		FWLIBDVC1300Parms.keeper.camstate[getUnitID()] =
		    (DVC1300State) pan_camctrl.getCameraState();
	    }
	    catch (ClassCastException e)
	    {
	    }

	    if (pan_camctrl232 != null)
	    {
		// The panel's parameters replace whichever stored slot holds an object of the same runtime
		// class, so a FireWire object never overwrites the RS232 slot or the reverse.
		if (pan_camctrl232.getRS232Parms().getClass().getName().
			equals(
			FWLIBDVC1300Parms.keeper.rs232parm[getUnitID()].getClass().getName()
			)
			)
		{
		    FWLIBDVC1300Parms.keeper.rs232parm[getUnitID()] =
			(RS232SerialControlParms) pan_camctrl232.getRS232Parms();
		}
		if (pan_camctrl232.getRS232Parms().getClass().getName().
			equals(
			FWLIBDVC1300Parms.keeper.firewireparm[getUnitID()].getClass().getName()
			)
			)
		{
		    FWLIBDVC1300Parms.keeper.firewireparm[getUnitID()] =
			(KxclibFireWireSerialControlParms)
			pan_camctrl232.getRS232Parms();
		}
	    }

	    // A clone is stored, so later edits to this dialog's adjstate cannot change the saved
	    // copy.
	    FWLIBDVC1300Parms.keeper.adjstate[getUnitID()] =
		(FWLIBDVC1300State) adjstate.clone();

	}

	// The control is disposed only after its state and parameters have been read above, and before
	// the superclass tears down the window.
	if (pan_camctrl instanceof DVC1300Control2)
	{
	    ((DVC1300Control2) pan_camctrl).dispose();
	}
	if (pan_camctrl instanceof DVC1300Control3)
	{
	    ((DVC1300Control3) pan_camctrl).dispose();
	}

	if (pan_whitebalance2 != null)
	{
	    // White-balance and AGC parameters are stored as copies taken from their panels before
	    // super.dispose().
	    FWLIBDVC1300Parms.keeper.wbparm[getUnitID()] =
		pan_whitebalance2.getParmsCopy();
	}
	if (pan_agc != null)
	{
	    FWLIBDVC1300Parms.keeper.agcparm[getUnitID()] =
		(PIXCIDXXDVCAGCParms)
		    pan_agc.getParmsCopy();
	}

	super.dispose();
    }


//////////////// MuiInputee Implementation. ///////////////

					// SET VARIABLES TO WIDGETS.
    void
    setMuiInput ()
    {
	// Pulls the list's current selection into adjstate before the superclass updates the other
	// widgets.
	lst_cameramodel.updateVar();

	super.setMuiInput();
    }


					// CONTROL DISABLENESS.
    void 
    setMuiDisable(
	CameraState cs, 
	Jxcformat vf,
	Jpxcamcard ccp,
	Jpxvidmode vm
	)
    {
	DVC1300State s1300 = (DVC1300State) cs;
	super.setMuiDisable(cs, vf, ccp, vm);
    }


					// CONTROL LIST CONTENTS & CONSTRAINTS.
    void 
    setMuiConstraints(
	CameraState cs, 
	Jxcformat vf,
	Jpxcamcard ccp,
	Jpxvidmode vm
	)
    {
	DVC1300State s1300 = (DVC1300State) cs;
	super.setMuiConstraints(cs, vf, ccp, vm);
    }


					// FORMAT TO CAMERA STATE & WIDGETS.
    void formatToCameraAndWidgets(
	CameraState cs,		// camera state.
	Kpxvidstate kvs		// current state.
	)
    {
	// Sets binning from the second entry of the video dimensions; each size pair is distinct, so
	// at most one test matches, and an unknown size leaves binning unchanged. For example 650 by
	// 519 gives 514.
	DVC1300State s1300 = (DVC1300State) cs;

					// Binning from video dimensions.
	if (kvs.vidformat.xviddim[1] == 1300 && kvs.vidformat.yviddim[1] == 1030)
	{
	    s1300.binning = 257;
	}
	if (kvs.vidformat.xviddim[1] == 1300 && kvs.vidformat.yviddim[1] == 515)
	{
	    s1300.binning = 258;
	}
	if (kvs.vidformat.xviddim[1] == 650 && kvs.vidformat.yviddim[1] == 519)
	{
	    s1300.binning = 514;
	}
	if (kvs.vidformat.xviddim[1] == 325 && kvs.vidformat.yviddim[1] == 259)
	{
	    s1300.binning = 1028;
	}
	if (kvs.vidformat.xviddim[1] == 162 && kvs.vidformat.yviddim[1] == 129)
	{
	    s1300.binning = 2056;
	}
    }


					// CAMERA AND WIDGETS TO CURRENT STATE & FORMAT.
    void cameraToFormatAndWidgets(
	CameraState cs,		// camera state.
	Kpxvidstate kvs		// current state.
	)
    {
	// Stays negative unless a known binning is matched, which leaves the pixel size untouched.
	DVC1300State s1300 = (DVC1300State) cs;
	double aspect = -1.0;

					// Video dimensions from binning.
	switch (s1300.binning)
	{
	    // Each known binning sets matching video and data dimensions, sync delay, prefix and
	    // sample counts; an unknown value changes none of them.
	    case 257:
		kvs.vidformat.xviddim[1] = kvs.vidformat.xdatdim[1] = 1300;
		kvs.vidformat.yviddim[1] = kvs.vidformat.ydatdim[1] = 1030;
		kvs.vidformat.fieldsyncupdelay = 4092;
		kvs.vidformat.is.hoffset = 2;
		kvs.vidformat.prefixdata = 36;
		kvs.vidres.x.setmaxvidsamples = kvs.vidres.x.setmaxdatsamples = 0;
		kvs.vidres.x.vidsamples = kvs.vidres.x.datsamples = 1292;
		// The full-height modes set the y maximum flags to 1 and give no y sample count; the
		// binned modes below set explicit y counts.
		kvs.vidres.y.setmaxvidsamples = kvs.vidres.y.setmaxdatsamples = 1;
		aspect = 1.0;
		break;

	    case 258:
		kvs.vidformat.xviddim[1] = kvs.vidformat.xdatdim[1] = 1300;
		kvs.vidformat.yviddim[1] = kvs.vidformat.ydatdim[1] = 515;
		kvs.vidformat.fieldsyncupdelay = 2046;
		kvs.vidformat.is.hoffset = 2;
		kvs.vidformat.prefixdata = 36;
		kvs.vidres.x.setmaxvidsamples = kvs.vidres.x.setmaxdatsamples = 0;
		kvs.vidres.x.vidsamples = kvs.vidres.x.datsamples = 1292;
		kvs.vidres.y.setmaxvidsamples = kvs.vidres.y.setmaxdatsamples = 1;
		aspect = 2.0;
		break;

	    case 514:
		kvs.vidformat.xviddim[1] = kvs.vidformat.xdatdim[1] = 650;
		kvs.vidformat.yviddim[1] = kvs.vidformat.ydatdim[1] = 519;
		kvs.vidformat.fieldsyncupdelay = 1900;
		kvs.vidformat.is.hoffset = 2;
		kvs.vidformat.prefixdata = 24;
		kvs.vidres.x.setmaxvidsamples = kvs.vidres.x.setmaxdatsamples = 0;
		kvs.vidres.x.vidsamples = kvs.vidres.x.datsamples = 642;
		kvs.vidres.y.setmaxvidsamples = kvs.vidres.y.setmaxdatsamples = 0;
		kvs.vidres.y.vidsamples = kvs.vidres.y.datsamples = 513;
		aspect = 1.0;
		break;

	    case 1028:
		kvs.vidformat.xviddim[1] = kvs.vidformat.xdatdim[1] = 325;
		kvs.vidformat.yviddim[1] = kvs.vidformat.ydatdim[1] = 259;
		kvs.vidformat.fieldsyncupdelay = 1300;
		kvs.vidformat.is.hoffset = 2;
		kvs.vidformat.prefixdata = 18;
		kvs.vidres.x.setmaxvidsamples = kvs.vidres.x.setmaxdatsamples = 0;
		kvs.vidres.x.vidsamples = kvs.vidres.x.datsamples = 318;
		kvs.vidres.y.setmaxvidsamples = kvs.vidres.y.setmaxdatsamples = 0;
		kvs.vidres.y.vidsamples = kvs.vidres.y.datsamples = 254;
		aspect = 1.0;
		break;

	    case 2056:
		kvs.vidformat.xviddim[1] = kvs.vidformat.xdatdim[1] = 162;
		kvs.vidformat.yviddim[1] = kvs.vidformat.ydatdim[1] = 129;
		kvs.vidformat.fieldsyncupdelay = 1000;
		kvs.vidformat.is.hoffset = 2;
		kvs.vidformat.prefixdata = 16;
		kvs.vidres.x.setmaxvidsamples = kvs.vidres.x.setmaxdatsamples = 0;
		kvs.vidres.x.vidsamples = kvs.vidres.x.datsamples = 156;
		kvs.vidres.y.setmaxvidsamples = kvs.vidres.y.setmaxdatsamples = 0;
		kvs.vidres.y.vidsamples = kvs.vidres.y.datsamples = 125;
		aspect = 1.0;
		break;

	    default:
		break;
	}

					// Pixel aspect ratio.
	if (aspect > 0.0)
	{
	    // Pixel size becomes 30/1 wide and 30*aspect/1 high; binning 258 has aspect 2.0, giving a
	    // height of 60, while the other modes give 30.
	    kvs.vidformat.pixelwidth[0] = 30;
	    kvs.vidformat.pixelwidth[1] = 1;
	    kvs.vidformat.pixelheight[0] = (int) (30.0 * aspect);
	    kvs.vidformat.pixelheight[1] = 1;
	}

	// Both indexes default to 0 when binning or slowscan is not one of the listed values.
	int binIndex = 0;
	int scanIndex = 0;
	switch (s1300.binning)
	{
	    case 257:
		binIndex = 0;
		break;
	    case 258:
		binIndex = 1;
		break;
	    case 514:
		binIndex = 2;
		break;
	    case 1028:
		binIndex = 3;
		break;
	    case 2056:
		binIndex = 4;
		break;
	    default:
		break;
	}
	// Slow-scan factors 1, 2, 4 and 8 map to indexes 0 to 3.
	switch (s1300.slowscan)
	{
	    case 1:
		scanIndex = 0;
		break;
	    case 2:
		scanIndex = 1;
		break;
	    case 4:
		scanIndex = 2;
		break;
	    case 8:
		scanIndex = 3;
		break;
	    default:
		break;
	}

					// Camera control data & pixel clock.
	IntX.toBytesLE(
	    binIndex << 16 | scanIndex << 20 | kvs.vidformat.fieldsyncupdelay,
	    4,
	    kvs.camcntl.cntldata8,
	    32
	    );
	// The clock is stored as a fraction, the control's frequency times 1000 over 1000, keeping
	// three decimal places in integer form.
	kvs.vidformat.is.pixelclkfreq[0] = (int) (DVC1300Control2.infoPixelClockFreq(s1300) * 1000.0);
	kvs.vidformat.is.pixelclkfreq[1] = 1000;
    }


					// WIDGETS TO CAMERA STATE & FORMAT.
    void widgetsToCameraAndFormat(
	CameraState cs,
	Kpxvidstate kvs,
	Object eventSrc
	)
    {
	// Only a change to the model list with a video object present rebuilds the format; all other
	// events leave cs and kvs untouched.
	DVC1300State s1300 = (DVC1300State) cs;

					// .............. Model:
	if ((imageobj != null)
		&& (eventSrc == lst_cameramodel)
		)
	{
	    try
	    {
		Kpxvidstate dvs = new Kpxvidstate();
		Kpxdevinfo di = new Kpxdevinfo();
		di.model = pxlib.getConfModel(imageobj.getUnitID());
		// A value other than 1 or 67 leaves di.submodel at its Kpxdevinfo default.
		switch (adjstate.cameraAndPixelFormat)
		{
		    case 1:
			di.submodel = PIXCIDXXDVC1300Adjust3.monoModelOf(
				    pxlib.getFamily(),
				    pxlib.getConfModel(imageobj.getUnitID()),
				    submodel
				);
			break;

		    case 67:
			di.submodel = PIXCIDXXDVC1300Adjust3.colorModelOf(
				    pxlib.getFamily(),
				    pxlib.getConfModel(imageobj.getUnitID()),
				    submodel
				);
			break;
		}
		// Builds a default state for the chosen submodel in a scratch object; if it throws, kvs
		// has not been touched yet.
		pxlib.initStateCopy(
		    0, 0, dvs, di,
		    "default", 
		    31232
		    );

		// Only the Bayer pattern, colour space, data format and offsets are taken from the
		// defaults; the mirrored bayeralg keeps the adjustment parameters in step with kvs.
		kvs.vidimage.bp = dvs.vidimage.bp;
		captadjparms.bayeralg = kvs.vidimage.bp.arg[0];
		kvs.vidimage.cs = dvs.vidimage.cs;

		kvs.vidformat.dat = dvs.vidformat.dat;
		kvs.vidformat.xvidoffset = dvs.vidformat.xvidoffset;
		kvs.vidformat.yvidoffset = dvs.vidformat.yvidoffset;
	    }
	    catch (JpxerrnoException e)
	    {
		ErrLog.post (this, e);
	    }
	}
    }



/////////////////// MuiActionee Implementation. ///////////////////

    public synchronized void
    muiAction(
	Object eventSrc,    	// who invoked action.
	Object eventparm,   	// widget value or null.
	Object extra
	)
    {
					// DIALOG ACTIONS.
	if (eventSrc instanceof MuiDialog)
	{
	    // The description dialog is reporting back; clearing the reference makes the next command
	    // press build a new one.
	    if (eventSrc == dlg_info)
	    {
		dlg_info = null;
		return;
	    }
	}


					// GENERIC BUTTON ACTIONS.
	if (eventSrc.equals (btn_std)
		&& (eventparm instanceof Integer)
	    )
	{
	    // The values match the flags given to btn_std: 512 is 0x200 and 4194304 is 0x400000.
	    switch (((Integer) eventparm).intValue())
	    {
		case 512:	// help button.
		    mesgAdjustSketch();
		    return;

		case 4194304:	// command button.
		    synchronized (this)
		    {
			// An existing description dialog is shown again instead of creating a second one.
			if (dlg_info != null)
			{
			    dlg_info.setVisible(true);
			}
			else
			{
			    dlg_info = MuiDialog.makeMuiDialog(
				getMuiWindow(),
				this,
				camtitle, // title.
				false, // disallow resize.
				0x64
				    | (XXAP.guiExplicitCloseButton()
					? 512 
					: 0
				    ),  // position policies.
				new MuiScrollPanel (
				    new DVC1300Description()
				    ) // dialog panel.
				);
			}
		    }
		    return;
	    }
	}


					// OTHER ACTIONS.
	super.muiAction (eventSrc, eventparm, null);
    }


    /**
     * These overloads for the Jxcformat parameter set have empty bodies, so here they change
     * nothing.
     */
    void formatToCameraAndWidgets(
	CameraState cs,
	Jxcformat vf,
	Jpxcamcard ccp,
	Jpxvidmode vm,
	Jpxvidparm vp
	)
    {
    }

    void cameraToFormatAndWidgets(
	CameraState cs,
	Jxcformat vf,
	Jpxcamcard ccp,
	Jpxvidmode vm,
	Jpxvidparm vp
	)
    {
    }

    void widgetsToCameraAndFormat(
	CameraState cs,
	Jxcformat vf,
	Jpxcamcard ccp,
	Jpxvidmode vm,
	Jpxvidparm vp,
	Object eventSrc
	)
    {
    }



    /**
     * Supplies white-balance presets for the DVC1300, built from an index-to-triplet table in the
     * parent panel.
     */
    class WhiteBalance2Panel
	extends PIXCIDXXWhiteBalance3Panel
    {
	public
	WhiteBalance2Panel(
	    CameraControlPanel ccp,	// camera control panel.
	    Kpxlib pxlib,	// PIXCI(R) library class.
	    VideoImageObj vmobj,	    // video & image display objects.
	    ImageVorkerVideo vmvw,
	    PIXCIDXXWhiteBalanceParms wbparms, // white balance parms selection.
	    int options
	    )	
	{
	    super(
		ccp,	    // camera control panel.
		pxlib,
		vmobj,	    // video & image display objects.
		vmvw,
		wbparms, 
		0
			| options
		);
	}


	protected boolean
	enumModeParms(
	    int ndx,
	    PIXCIDXXWhiteBalanceParms.WBC w
	    )
	{
	    // A triplet of -1 ends the enumeration; otherwise its three bytes are split from bits
	    // 16-23, 8-15 and 0-7.
	    if (indexToTriplet(ndx) == -1)
	    {
		return false;
	    }
	    int ir0pc3 = (indexToTriplet(ndx)>>16) & 0xFF;
	    int ir1vgturbo = (indexToTriplet(ndx)>>8) & 0xFF;
	    int ir2vgarate = (indexToTriplet(ndx)>>0) & 0xFF;

	    // A fresh image state each call, so no values carry over from the preset enumerated
	    // before.
	    w.vidimage = new Kpxvidimage();
	    // The Bayer pattern is set only when option bit 0x200 is clear; an ir2vgarate above 4
	    // leaves the default.
	    if ((options & 0x200) == 0)
	    {
					// Bayer pattern.
		switch (ir2vgarate)
		{
		    case 0:
			w.vidimage.bp.arg[0] = 27;
			break;
		    case 1:
			w.vidimage.bp.arg[0] = 51;
			break;
		    case 2:
			w.vidimage.bp.arg[0] = 15;
			break;
		    case 3:
			w.vidimage.bp.arg[0] = 18;
			break;
		    case 4:
			w.vidimage.bp.arg[0] = 0;
			break;
		}
	    }

	    // The selector is ir0pc3 times _ncqmodes() plus ir1vgturbo; any value outside 2 to 7 uses
	    // the mono default.
	    switch ((ir0pc3 * _ncqmodes()) + ir1vgturbo)
	    {
		default:
					// Undefined -- Mono or Unset ColorSpace.

		    w.vidimage.cs.mode = 0;
		    w.vidimage.cs.order = 1;

		    w.vidimage.wb.mode = 3;
		    w.vidimage.wb.gamma[0][0] = 600;
		    w.saturation = 100;

		    break;

		case 2:
					// Without matrix.
		    w.vidimage.wb.brightreference[0][0] = 182;
		    w.vidimage.wb.brightreference[0][1] = 347;
		    w.vidimage.wb.brightreference[0][2] = 394;

		    w.vidimage.wb.brighttarget[0][0] = 394;

		    w.vidimage.wb.darkreference[0][0] = 
			0;

		    w.vidimage.wb.gamma[0][0] = 600;

		    w.saturation = 100;

		    w.vidimage.cs.mode = 0;
		    w.vidimage.cs.order = 1;

		    w.vidimage.wb.mode = 3;

		    break;

		// Paired with case 2 on the same references but with the colour matrix: saturation 1.1 is
		// applied in place, and cs.mode becomes 1.
		case 3:
					// With matrix.
		    w.vidimage.wb.brightreference[0][0] = 182;
		    w.vidimage.wb.brightreference[0][1] = 347;
		    w.vidimage.wb.brightreference[0][2] = 394;

		    w.vidimage.wb.brighttarget[0][0] = 394;

		    w.vidimage.wb.darkreference[0][0] = 
			0;

		    w.vidimage.wb.gamma[0][0] = 600;

		    setSaturationAndBrightness(
			w.csintorgb,	// in-place results.
			1.1,		// saturation scale.
			1.0		// brightness scale.
			);
		    w.saturation = 110;

		    w.vidimage.cs.mode = 1;
		    w.vidimage.cs.order = 1;

		    w.vidimage.wb.mode = 3;

		    break;

		case 4:
					// Without matrix.
		    w.vidimage.wb.brightreference[0][0] = 439;
		    w.vidimage.wb.brightreference[0][1] = 679;
		    w.vidimage.wb.brightreference[0][2] = 406;

		    w.vidimage.wb.brighttarget[0][0] = 679;

		    w.vidimage.wb.gamma[0][0] = 600;

		    w.saturation = 100;

		    w.vidimage.cs.mode = 0;
		    w.vidimage.cs.order = 1;

		    w.vidimage.wb.mode = 3;

		    break;

		case 5:
					// With matrix.
		    w.vidimage.wb.brightreference[0][0] = 439;
		    w.vidimage.wb.brightreference[0][1] = 679;
		    w.vidimage.wb.brightreference[0][2] = 406;

		    w.vidimage.wb.brighttarget[0][0] = 679;

		    w.vidimage.wb.gamma[0][0] = 600;

		    setSaturationAndBrightness(
			w.csintorgb,	// in-place results.
			1.1,		// saturation scale.
			1.0		// brightness scale.
			);
		    w.saturation = 110;

		    w.vidimage.cs.mode = 1;
		    w.vidimage.cs.order = 1;

		    w.vidimage.wb.mode = 3;

		    break;

		case 6:
					// Without matrix.
		    w.vidimage.wb.brightreference[0][0] = 601;
		    w.vidimage.wb.brightreference[0][1] = 483;
		    w.vidimage.wb.brightreference[0][2] = 236;

		    w.vidimage.wb.brighttarget[0][0] = 601;

		    w.vidimage.wb.darkreference[0][0] = 
			0;

		    w.vidimage.wb.gamma[0][0] = 600;

		    w.saturation = 100;

		    w.vidimage.cs.mode = 0;
		    w.vidimage.cs.order = 1;

		    w.vidimage.wb.mode = 3;

		    break;

		case 7:
					// With matrix.
		    w.vidimage.wb.brightreference[0][0] = 601;
		    w.vidimage.wb.brightreference[0][1] = 483;
		    w.vidimage.wb.brightreference[0][2] = 236;

		    w.vidimage.wb.brighttarget[0][0] = 601;

		    w.vidimage.wb.darkreference[0][0] = 
			0;

		    w.vidimage.wb.gamma[0][0] = 600;

		    setSaturationAndBrightness(
			w.csintorgb,	// in-place results.
			1.1,		    // saturation scale.
			1.0		    // brightness scale.
			);
		    w.saturation = 110;

		    w.vidimage.cs.mode = 1;
		    w.vidimage.cs.order = 1;

		    w.vidimage.wb.mode = 3;

		    break;
	    }

	    // The matrix is copied only for a colour-space mode with saturation exactly 100; each
	    // shown case with mode 1 sets 110, so it takes the identity branch.
	    if (w.vidimage.cs.mode == 0)
	    {
					// No ccintorgb matrix.
		setIdentity (w.ccintorgb);
	    }
	    else if (w.saturation != 100)
	    {
					// No ccintorgb matrix.
		setIdentity (w.ccintorgb);
	    }
	    else
	    {
					// Copy to ccintorgb matrix.
		LinearAlgebra.copy(w.ccintorgb, w.csintorgb);
	    }

					// Same values for all fields & colors.
	    for (int kf = 0; kf < 2; kf++)
	    {
		// Spreads the [0][0] value to all three colours in both fields; brightreference instead
		// keeps its three per-colour values and copies them from field 0 to field 1.
		w.vidimage.wb.gamma[kf][2] =
		w.vidimage.wb.gamma[kf][1] =
		w.vidimage.wb.gamma[kf][0] =
		    w.vidimage.wb.gamma[0][0];

		w.vidimage.wb.brightreference[kf][0] =
		    w.vidimage.wb.brightreference[0][0];

		w.vidimage.wb.brightreference[kf][1] =
		    w.vidimage.wb.brightreference[0][1];

		w.vidimage.wb.brightreference[kf][2] =
		    w.vidimage.wb.brightreference[0][2];

		w.vidimage.wb.darkreference[kf][2] =
		w.vidimage.wb.darkreference[kf][1] =
		w.vidimage.wb.darkreference[kf][0] =
		    w.vidimage.wb.darkreference[0][0];

		w.vidimage.wb.brighttarget[kf][2] =
		w.vidimage.wb.brighttarget[kf][1] =
		w.vidimage.wb.brighttarget[kf][0] =
		    w.vidimage.wb.brighttarget[0][0];
	    }

	    return true;
	}
    }
}
