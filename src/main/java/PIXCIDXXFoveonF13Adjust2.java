import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

class PIXCIDXXFoveonF13Adjust2 extends XCAPCaptureAdjustPanel
    implements MuiInputee
    {
    MuiCard card;
    MuiCard card0;
    PIXCIDXXFoveonF13State adjstate = null;
    FomosF13Control pan_camctrl;


    public PIXCIDXXFoveonF13Adjust2(MuiFrame parent, Kpxlib kpxlib,
	VideoImageObj videoobj, ImageVorkerVideo videovorker,
	int options, int submodel, String title)
	{
	super(parent, kpxlib, videoobj, videovorker, true, options);

	// option bit 0x1: refresh camera and adjust state
	if ((options & 1) != 0
		|| PIXCIDXXFoveonF13Parms.keeper.camstate[getUnitID()] == null)
	    {
	    PIXCIDXXFoveonF13Parms.keeper.camstate[getUnitID()]
						= new FomosF13State();
	    } //if
	if ((options & 1) != 0
		|| PIXCIDXXFoveonF13Parms.keeper.adjstate[getUnitID()] == null)
	    {
	    captadjparms =
	    	adjstate = new PIXCIDXXFoveonF13State();
	    }
	else
	    {
	    // The panel edits a clone, so the shared state changes only when dispose copies the clone
	    // back. captadjparms and adjstate are the same object.
	    captadjparms =
	    adjstate = (PIXCIDXXFoveonF13State)
				PIXCIDXXFoveonF13Parms.keeper.adjstate
					[getUnitID()].clone();
	    } //else
				

	// option bit 0x4: refresh serial parameters
	if ((options & 4) != 0
			|| PIXCIDXXFoveonF13Parms.keeper.rs232parm
				[getUnitID()] == null)
	    {
	    PIXCIDXXFoveonF13Parms.keeper.rs232parm[getUnitID()] =
			    new RS232SerialControlParms();
	    } //if
	if ((options & 4) != 0
			|| PIXCIDXXFoveonF13Parms.keeper.camlinkparm
				[getUnitID()] == null)
	    {
	    PIXCIDXXFoveonF13Parms.keeper.camlinkparm[getUnitID()] =
			    new KxclibCamLinkSerialControlParms
				(videoobj != null);
	    } //if
	if ((options & 4) != 0
			|| PIXCIDXXFoveonF13Parms.keeper.clserparm
				[getUnitID()] == null)
	    {
	    PIXCIDXXFoveonF13Parms.keeper.clserparm[getUnitID()] =
			    new CamLinkCOMSerialControlParms("EPX", 8);
	    } //if

	// Populate the camera state
	camstate = (FomosF13State) PIXCIDXXFoveonF13Parms.keeper.camstate
		[getUnitID()].clone();

	// Create the camera control panel
	camctrl = pan_camctrl = new FomosF13Control
		(this, (FomosF13State) camstate,
			videoobj == null ? (RS232SerialControlParms)
				PIXCIDXXFoveonF13Parms.keeper.clserparm
					[getUnitID()] : PIXCIDXXFoveonF13Parms
				.keeper.camlinkparm[getUnitID()],
			title, "", "", videoobj == null ?
			(SerialControl)
				new CamLinkCOMSerialControl("EPX", 8)
				: (SerialControl)
				new KxclibCamLinkSerialControl(kpxlib,
					getUnitID()),
			(options & 0x40) != 0 ? CameraControlPanel.NOSHOWANDTELL : 0);


	// Now build a panel for this class
	MoiFrases frases = new MoiFrases(getClass());

	getMuiInput(null);
	// Input widgets are read before the disable state is set from the camera state.
	setMuiDisable(camstate);

	MuiBoxN box_capture;

	new MuiBoxN(frases, "Exposure & Rate",new GridBagLayout());
	box_capture = new MuiBoxN(frases, "Resolution",
			    new GridBagLayout(), 3407872);
	AwtX.gridBagAdd(box_capture, 0, GridBagConstraints.RELATIVE,
		1, 1, GridBagConstraints.EAST,
		GridBagConstraints.HORIZONTAL,
		btn_aoiall, MuiStyle.getScaledVerticalInsets());
	AwtX.gridBagAdd(box_capture, 0, GridBagConstraints.RELATIVE,
		    1, 1, GridBagConstraints.EAST,
		    GridBagConstraints.HORIZONTAL, btn_aoisub);

	card0 = new MuiCard(393216);
	card0.addCard(frases, "Buf", "Capt Buf", box_bufs);
	card0.addCard(frases, "Res", "Capt Res", box_capture);
	card = new MuiCard(1310720);
	card.addCard(frases, "Capt",
		    new MuiBox1(frases, "Capture",
		    new MuiBorderPanel(null, null, card0, null, box_live)));
	card.addCard(frases, "Norm", new MuiBox1(frases,
		    "Pixel Normalization",
		    new PIXCIDXXGainOffsetPanel
			(kpxlib, videoobj, videovorker, false, false)));
	card.addCard(frases, "Preset", pan_saved);

	// Outward-facing elements - white balance etc.
	pan_whitebalance2 = new WhiteBalancePanel
		(this, pan_camctrl,
		kpxlib, videoobj, videovorker, submodel,
		PIXCIDXXFoveonF13Parms.keeper.wbparm[getUnitID()],
		277);

	card.addCard(frases, "Clr", "Color", new MuiBox1(frases,
		    "Color & White Balance", pan_whitebalance2));

	// Pack all the windows together

	swingSetLayout(new BorderLayout());

	swingAdd(BorderLayout.CENTER, new MuiBox1(videoobj == null ? kpxlib.getBoardName() :
		kpxlib.modelName(kpxlib.getConfModel(videoobj.getUnitID()),
			    true), card));

	swingAdd(BorderLayout.EAST, new MuiBox1(title
			, pan_camctrl));

	pack();
	setVisible(true);
	super.setHooks();
	}


    /**
     *	Release resources.
     */
    public void dispose()
	{
	if (pan_camctrl != null)
	    {
		try
		    {
		// A control that returns some other state type leaves the stored camera state as it was.
		PIXCIDXXFoveonF13Parms.keeper.camstate[getUnitID()] =
				(FomosF13State) pan_camctrl.getCameraState();
		    }
		catch (ClassCastException exc) {}

		// copy the serial control parameters back to the shared
		// parameters of the same class
		if (pan_camctrl.getRS232Parms().getClass().getName().equals(
		    PIXCIDXXFoveonF13Parms.keeper.rs232parm[getUnitID()]
			.getClass().getName()))
		    {
		    PIXCIDXXFoveonF13Parms.keeper.rs232parm[getUnitID()] =
				(RS232SerialControlParms) pan_camctrl.
				getRS232Parms();
		    }
		if (pan_camctrl.getRS232Parms().getClass().getName()
		    .equals(
		    PIXCIDXXFoveonF13Parms.keeper.camlinkparm[getUnitID()]
			    .getClass().getName()))
		    {
		    PIXCIDXXFoveonF13Parms.keeper.camlinkparm[getUnitID()]
			    = (KxclibCamLinkSerialControlParms) pan_camctrl.
			    getRS232Parms();
		    }
		if (pan_camctrl.getRS232Parms().getClass().getName()
		    .equals(
		    PIXCIDXXFoveonF13Parms.keeper.clserparm[getUnitID()]
			    .getClass().getName()))
		    {
		    PIXCIDXXFoveonF13Parms.keeper.clserparm[getUnitID()]
			    = (CamLinkCOMSerialControlParms) pan_camctrl.
			    getRS232Parms();
		    }
		// A clone is stored, so the shared state does not alias this panel's object after
		// disposal.
		PIXCIDXXFoveonF13Parms.keeper.adjstate[getUnitID()] =
		    (PIXCIDXXFoveonF13State) adjstate.clone();

	    pan_camctrl.dispose();
	    } //if

	if (pan_whitebalance2 != null)
	     PIXCIDXXFoveonF13Parms.keeper.wbparm[getUnitID()] =
		    pan_whitebalance2.getParmsCopy();
	// The superclass is disposed last because everything above still reads state from this panel's
	// controls.
	super.dispose();
	}


    /**
     *	Identifier of this type of adjust panel.
     */
    public static int getAdjustPanelType()
	{
	return TYPECAMERACUSTOM;
	}


    // High-level access to types of controls in the panel

    void getMuiInput(Object input)
	{
	super.getMuiInput(input);
	}


    void setMuiInput()
	{
	super.setMuiInput();
	}


    void setMuiDisable(CameraState camstate, Kpxvidstate vidstate)
	{
	// enable or disable specific parameters
	super.setMuiDisable(camstate, vidstate);
	} //setMuiDisable()


    /**
     *	Set constraints for given camera and video state
     *  
     *  @param camstate	A copy of the state variables used to control the camera
     *	@param vidstate	A copy of the current capture-format parameters
     */
    void setMuiConstraints(CameraState camstate, Kpxvidstate vidstate)
	{
	super.setMuiConstraints(camstate, vidstate);
	}


    /**
     *	Compose an outgoing control string for the given camera and video state
     *  
     *  @param camstate	A copy of the state variables used to control the camera
     *	@param vidstate	A copy of the current capture-format parameters
     */
    void widgetsToCameraAndFormat(CameraState camstate, Kpxvidstate vidstate,
		Object component)
	{
	FomosF13State cst = (FomosF13State) camstate;

	// Compute and set the serial camera control string
	super.widgetsToCameraAndFormat(camstate, vidstate, component);

	// From camera state to widgets & buttons, update to serial control
  	uploadCameraToFormat(camstate, vidstate);
	} //widgetsToCameraAndFormat()


    /**
     *	Convert the camera state to the video format and the widget settings.
     *  
     *  @param camstate	A copy of the state variables used to control the camera
     *	@param vidstate	A copy of the current capture-format parameters
     */
    void cameraToFormatAndWidgets(CameraState camstate, Kpxvidstate vidstate)
	{
	FomosF13State cst = (FomosF13State) camstate;

	// The binning field packs two factors: bits 8 and up hold the horizontal factor and the low
	// four bits hold the vertical one. With binning 0x0204 and an AOI of 1024 x 768, the format
	// becomes 512 wide and 192 high. A zero factor in either field makes these divisions throw
	// ArithmeticException.
	vidstate.vidformat.yviddim[1] = cst.aoiHeight / (cst.binning & 0xf);
	vidstate.vidformat.xviddim[1] = cst.aoiWidth / (cst.binning >> 8);

	// The pixel aspect is recorded as a ratio of index 0 to index 1, here the binning factor over
	// 1.
	vidstate.vidformat.pixelwidth[0] = cst.binning >> 8;
	vidstate.vidformat.pixelwidth[1] = 1;
	vidstate.vidformat.pixelheight[0]= cst.binning & 0xf;
	vidstate.vidformat.pixelheight[1]= 1;

	super.cameraToFormatAndWidgets(camstate, vidstate);

	uploadCameraToFormat(camstate, vidstate);
	} //cameraToFormatAndWidgets()


    /**
     *	Convert the video format to the camera
     *	state and update the widget settings.
     *  
     *  @param camstate	A copy of the state variables used to control the camera
     *	@param vidstate	A copy of the current capture-format parameters
     */
    void formatToCameraAndWidgets(CameraState camstate, Kpxvidstate vidstate)
	{
	FomosF13State cst = (FomosF13State) camstate;


	// This is the inverse of cameraToFormatAndWidgets: the format size in binned pixels is scaled
	// back to sensor pixels. The AOI is set before the superclass call so that call sees the new
	// size.
	cst.aoiHeight = vidstate.vidformat.yviddim[1] *
			(cst.binning & 0xf);
	cst.aoiWidth  = vidstate.vidformat.xviddim[1] * 
			(cst.binning >> 8);

	// Compute and set the serial camera control string
	super.formatToCameraAndWidgets(camstate, vidstate);

	uploadCameraToFormat(camstate, vidstate);
	} //formatToCameraAndWidgets()


    /**
     *	Compose an outgoing-command data stream given the camera and video state.
     *
     *  @param camstate	A copy of the state variables used to control the camera
     *	@param vidstate	A copy of the current capture-format parameters
     */
    private void uploadCameraToFormat(CameraState camstate, Kpxvidstate vidstate)
	{
	FomosF13State cst = (FomosF13State) camstate;

	// Nothing to upload without a camera control
	if (pan_camctrl == null)
	    return;

	// Copy the upload data stream into the camera control data
	try
	    {
	    byte[] cmdData = pan_camctrl.getUploadDataStream();

    	    // The command stream is placed after the first cntlcntinit bytes of the control
    	    // buffer, and cntlcntadj records how many bytes were added. If the stream does not
    	    // fit, arraycopy throws before anything is copied, so the count and timeout keep their
    	    // old values and only an error is posted.
    	    System.arraycopy(cmdData, 0, vidstate.camcntl.cntldata8,
			vidstate.camcntl.cntlcntinit, cmdData.length);
	    vidstate.camcntl.cntlcntadj = cmdData.length;
	    vidstate.camcntl.cntlrcvtout = pan_camctrl.getUploadDataTimeout();
	    }
	catch (ArrayIndexOutOfBoundsException exc)
	    {
	    ErrLog.postError((Component) this, mesgCamDataNotFit);
	    }
	catch (SerialControlException exc)
	    {
	    ErrLog.post((Component) this, exc);
	    } //catch
	} //uploadCameraToFormat()


    /**
     *	Set the camera AOI and the capture format from the given
     *	rectangle, or to the full sensor if there is none.
     *
     *	@param        camstate	A copy of the state variables used
     *					to control the camera
     *	@param        vidstate	A copy of the current capture-format
     *					parameters
     *	@param   sensorrect	The geometry of the sensor
     *	@param   croparea	The rectangle specifying the maximum size
     *				    of the AOI
     *	@param        rect	The sub-rectangle specifying the current
     *				    location and size of the AOI, or null
     */
    protected void aoiToWidgetsAndCameraAndFormat(CameraState camstate,
	Kpxvidstate vidstate, Jpxywindow sensorrect, Jpxywindow croparea,
	Jpxywindow rect)
	{
	FomosF13State	cst = (FomosF13State) camstate;

	int VIDWBIT = (cst.binning >> 8);
	int VIDHBIT = (cst.binning & 0xf);

	// With no rectangle, the AOI covers the whole sensor whatever the binning.
	if (rect == null)
	    {
	    // full sensor
	    cst.aoiLeft   = 0;
	    cst.aoiTop    = 0;
	    cst.aoiWidth  = cst.MAXWIDTH;
	    cst.aoiHeight = cst.MAXHEIGHT;
	    } //if
	else
	    {
	    // AOI position and size must be multiples of these
	    int MODWIDTH = IntX.lcm(IntX.lcm(VIDWBIT, cst.MODWIDTH),
		    Math.max(1, vidstate.vidformat.xdatdim[3]));
	    int MODHEIGHT = IntX.lcm(IntX.lcm(VIDHBIT, cst.MODHEIGHT),
		    Math.max(1, vidstate.vidformat.ydatdim[3]));

	    // The rectangle is in binned pixels, so each value is scaled by the binning factor into
	    // sensor pixels and then rounded down to a multiple of the modulus. With factor 2, camera
	    // modulus 4 and a data modulus of 0 or 1, MODWIDTH is 4. A left edge of 5 gives 10 sensor
	    // pixels, which becomes 8. A width of 3 gives 6, which becomes 4.
	    cst.aoiLeft   = MODWIDTH
		    * ((VIDWBIT * rect.nwx) / MODWIDTH);
	    cst.aoiTop    = MODHEIGHT
		    * ((VIDHBIT * rect.nwy) / MODHEIGHT);
	    // Rounding down can reach zero: a width of 1 at factor 2 gives 2, which rounds to 0. The
	    // max keeps the AOI at least one modulus wide or high.
	    cst.aoiWidth  = Math.max (MODWIDTH, MODWIDTH
		    * ((VIDWBIT * rect.xdim()) / MODWIDTH));
	    cst.aoiHeight = Math.max (MODHEIGHT, MODHEIGHT
		    * ((VIDHBIT * rect.ydim()) / MODHEIGHT));
	    } //else

	vidstate.vidres.x.setmaxdatsamples = 3;
	vidstate.vidres.x.setmaxvidsamples = 3;
	vidstate.vidres.y.setmaxdatsamples = 3;
	vidstate.vidres.y.setmaxvidsamples = 3;

	// This is also done in cameraToFormatAndWidgets();
	vidstate.vidformat.yviddim[1] = cst.aoiHeight / VIDHBIT;
	vidstate.vidformat.xviddim[1] = cst.aoiWidth / VIDWBIT;

	uploadCameraToFormat(camstate, vidstate);
	} //aoiToWidgetsAndCameraAndFormat()


    /**
     *	Check camstate and vidstate to return true if the
     *	camstate and vidstate follow the right conditions that allow the
     *	subsampling capture<br>
     *	returns true if the captured number of samples match the
     *	max values of captured samples of the camera according to
     *	the current binning, and false if otherwise.
     *  
     *  @param camstate	A copy of the state variables used to control the camera
     *	@param vidstate	A copy of the current capture-format parameters
     */
    protected boolean isCaptureSubEnabled(CameraState camstate,
		Kpxvidstate vidstate)
	{
	FomosF13State cst = (FomosF13State) camstate;

	int VIDWBIT = (cst.binning >> 8);
	int VIDHBIT = (cst.binning & 0xf);

	// This is true only when both the video and data sample counts equal the full sensor divided
	// by the binning factor on both axes.
	return ((vidstate.vidres.x.vidsamples == cst.MAXWIDTH / VIDWBIT
		&& vidstate.vidres.x.datsamples == cst.MAXWIDTH / VIDWBIT
		&& vidstate.vidres.y.vidsamples == cst.MAXHEIGHT / VIDHBIT
		&& vidstate.vidres.y.datsamples == cst.MAXHEIGHT / VIDHBIT));
	} //isCaptureSubEnabled()


    /**
     *	Check camstate and vidstate to return true if the
     *	camstate and vidstate follow the right conditions that allow the
     *	natural capture<br>
     *	returns true if the capture resolution matches the video format
     *	and is not the camera's full resolution according to
     *	the current binning, and false if otherwise.
     *  
     *  @param camstate	A copy of the state variables used to control the camera
     *	@param vidstate	A copy of the current capture-format parameters
     */
    protected boolean isCaptureAllEnabled(CameraState camstate,
		Kpxvidstate vidstate)
	{
	FomosF13State cst = (FomosF13State) camstate;

	int VIDWBIT = (cst.binning >> 8);
	int VIDHBIT = (cst.binning & 0xf);

	// This is false whenever the captured samples differ from the format size. Otherwise it is the
	// negation of isCaptureSubEnabled, so the two are never both true.
	return (( vidstate.vidres.x.vidsamples != vidstate.vidformat.xviddim[1]
		  || vidstate.vidres.y.vidsamples != vidstate.vidformat.yviddim[1])
			? false : !(vidstate.vidres.x.vidsamples ==
			    cst.MAXWIDTH / VIDWBIT
			&& vidstate.vidres.x.datsamples ==
			    cst.MAXWIDTH / VIDWBIT
			&& vidstate.vidres.y.vidsamples ==
			    cst.MAXHEIGHT / VIDHBIT
			&& vidstate.vidres.y.datsamples ==
			    cst.MAXHEIGHT / VIDHBIT) );
	} //isCaptureAllEnabled()


    public void muiAction(Object target, Object action, Object extra)
	{
	// Values from an input widget are read into the state before the shared action handling runs.
	if (target instanceof MuiInput)
	    {
	    getMuiInput(target);
	    } //if

	super.muiAction1(target, action);
	} //muiAction()



    static class WhiteBalancePanel extends PIXCIDXXWhiteBalance3Panel
	{
	protected int submodel;
	private final PIXCIDXXFoveonF13Adjust2 adjust;

	public WhiteBalancePanel(PIXCIDXXFoveonF13Adjust2 adjust, CameraControlPanel control,
		Kpxlib kpxlib, VideoImageObj videoobj,
		ImageVorkerVideo videovorker, int model,
		PIXCIDXXWhiteBalanceParms parms, int options)
	 	{
	 	super(control, kpxlib, videoobj, videovorker, parms, options);
	 	this.adjust = adjust;
		this.submodel = model;
		} //WhiteBalancePanel() 

	
	protected String nameOfStdFilter()
	    {
	    return null;
	    } // nameOfStdFilter()

	/**
	 * This list and _nsqmodes must agree on a single entry.
	 */
	protected String[] _sqmodes()
	    {
	    return new String[] { "N/A" };
	    } // _sqmodes()

	protected int _nsqmodes()
	    {
	    return 1;
	    } // _nsqmodes()


	protected void colorBalanceHelp(MuiFrame frame, Frase title,
					    String label)
	    {
	    MoiFrases frases = new MoiFrases(getClass());
	    // The help text wraps at half the screen width.
	    Frase[] msg =
		Frase.roff(MuiStyle.largeLabelFont(),
			MuiAWT.screenSize.width / 2, frases.ftext("For most common illumination conditions:\na) Select a one of the pre-defined correlated color temperatures, either based on best appearance, or matching the color temperature of the current illumination,\nb) Point camera at white target, but preferably a target not using fluorescent brighteners, and do 'Adjust White Balance'.\nc) Optionally adjust the Saturation and/or Brightness.The 'Advanced Color Space Calibration' is not needed."));
	    Frase[] more =
		Frase.roff(MuiStyle.largeLabelFont(),
			MuiAWT.screenSize.width / 2,
			frases.ftext("For special illumination condition: "
			+ "Do 'Advanced Color Space Calibration' and then 'Adjust White Balance'."));

	    new MuiMesgDialog
		(frame, title, label, Frase.build(msg, 1, more), MuiStyle.largeLabelFont());
	    } //colorBalanceHelp()


	/**
	 *  Provide hook to compute default color mappings given an index
	 *  into the standard filters.  The color mappings are returned in
	 *  wbc.vidimage.cs and wbc.vidimage.wb and
	 *  wbc.ccintorgb.
	 *
	 *  @param  i	      index into the current standard filters
	 *  @param  wbc	      returned mapping values
	 */
	protected boolean enumModeParms(int i, PIXCIDXXWhiteBalanceParms.WBC wbc)
	    {
	    int		value;
	    int ccdmode, highdynamicrange, last;

	    value = indexToTriplet(i);
	    // A value of -1 from indexToTriplet ends the enumeration of standard modes.
	    if (value == -1)
		return false;
    
	    ccdmode = (value >> 16) & 0xff;
	    highdynamicrange = (value >> 8) & 0xff;
	    last = (value >> 0) & 0xff;
    
	    // A fresh image block is made so that no values from a previously enumerated mode carry
	    // into this one.
	    wbc.vidimage = new Kpxvidimage();

	    // The triplet packs three 8-bit fields: the CCD mode in bits 16 to 23 and the
	    // high-dynamic-range mode in bits 8 to 15. The low byte is read but not used in selecting
	    // a case. The switch key combines the first two fields, CCD mode first, scaled by
	    // _ncqmodes().
	    switch (ccdmode * _ncqmodes() + highdynamicrange)
		{
		case 2:
		    wbc.vidimage.wb.brightreference[0][0] = 3561;
		    wbc.vidimage.wb.brightreference[0][1] = 4345;
		    wbc.vidimage.wb.brightreference[0][2] = 4001;
		    wbc.vidimage.wb.brighttarget[0][0] = 4088;
		    wbc.vidimage.wb.brighttarget[0][1] = 4056;
		    wbc.vidimage.wb.brighttarget[0][2] = 4120;
		    wbc.vidimage.wb.darkreference[0][0] = 0;
		    wbc.vidimage.wb.gamma[0][0] = 1000;
		    wbc.saturation = 100;
		    wbc.vidimage.cs.mode = 0;
		    wbc.vidimage.cs.order = 1;
		    wbc.vidimage.wb.mode = 3;
		    break;
		case 3:
		    wbc.vidimage.wb.brightreference[0][0] = 3752;
		    wbc.vidimage.wb.brightreference[0][1] = 4249;
		    wbc.vidimage.wb.brightreference[0][2] = 4552;
		    wbc.vidimage.wb.brighttarget[0][0] = 4104;
		    wbc.vidimage.wb.brighttarget[0][1] = 4136;
		    wbc.vidimage.wb.brighttarget[0][2] = 4200;
		    wbc.vidimage.wb.darkreference[0][0] = 0;
		    wbc.vidimage.wb.gamma[0][0] = 1000;

		    // Rows and columns 1 to 3 of the matrix are used, and column 4 is held at 0.
		    wbc.ccintorgb[1][1] =  0.913060188293457; 
		    wbc.ccintorgb[1][2] =  0.16481414437294006; 
		    wbc.ccintorgb[1][3] = -0.09871100634336472; 
		    wbc.ccintorgb[1][4] =  0.0; 
		    wbc.ccintorgb[2][1] = -0.2909007668495178; 
		    wbc.ccintorgb[2][2] =  1.5897233486175537; 
		    wbc.ccintorgb[2][3] = -0.29103735089302063; 
		    wbc.ccintorgb[2][4] =  0.0; 
		    wbc.ccintorgb[3][1] =  0.014785661362111568; 
		    wbc.ccintorgb[3][2] = -0.5673654675483704; 
		    wbc.ccintorgb[3][3] =  1.5671429634094238; 
		    wbc.ccintorgb[3][4] =  0.0; 

		    wbc.saturation = 100;
		    wbc.vidimage.cs.mode = 1;
		    wbc.vidimage.cs.order = 1;
		    wbc.vidimage.wb.mode = 3;
		    break;
		case 4:
		    wbc.vidimage.wb.brightreference[0][0] = 3486;
		    wbc.vidimage.wb.brightreference[0][1] = 4500;
		    wbc.vidimage.wb.brightreference[0][2] = 3687;
		    wbc.vidimage.wb.brighttarget[0][0] = 4074;
		    wbc.vidimage.wb.brighttarget[0][1] = 4106;
		    wbc.vidimage.wb.brighttarget[0][2] = 4170;
		    wbc.vidimage.wb.darkreference[0][0] = 0;
		    wbc.vidimage.wb.gamma[0][0] = 700;
		    wbc.saturation = 100;
		    wbc.vidimage.cs.mode = 0;
		    wbc.vidimage.cs.order = 1;
		    wbc.vidimage.wb.mode = 3;
		    break;
		case 5:
		    wbc.vidimage.wb.brightreference[0][0] = 3976;
		    wbc.vidimage.wb.brightreference[0][1] = 4172;
		    wbc.vidimage.wb.brightreference[0][2] = 4265;
		    wbc.vidimage.wb.brighttarget[0][0] = 4094;
		    wbc.vidimage.wb.brighttarget[0][1] = 4126;
		    wbc.vidimage.wb.brighttarget[0][2] = 4190;
		    wbc.vidimage.wb.darkreference[0][0] = 0;
		    wbc.vidimage.wb.gamma[0][0] = 1000;

		    wbc.ccintorgb[1][1] = 1.1536431312561035; 
		    wbc.ccintorgb[1][2] =-0.14004488289356232; 
		    wbc.ccintorgb[1][3] =-0.03464061766862869; 
		    wbc.ccintorgb[1][4] = 0.0; 
		    wbc.ccintorgb[2][1] =-0.40494588017463684; 
		    wbc.ccintorgb[2][2] = 1.5862089395523071; 
		    wbc.ccintorgb[2][3] =-0.17413128912448883; 
		    wbc.ccintorgb[2][4] = 0.0; 
		    wbc.ccintorgb[3][1] =-0.014523418620228767; 
		    wbc.ccintorgb[3][2] =-0.585588812828064; 
		    wbc.ccintorgb[3][3] = 1.6185801029205322; 
		    wbc.ccintorgb[3][4] = 0.0; 

		    wbc.saturation = 100;
		    wbc.vidimage.cs.mode = 1;
		    wbc.vidimage.cs.order = 1;
		    wbc.vidimage.wb.mode = 3;
		    break;
		case 6:
		    wbc.vidimage.wb.brightreference[0][0] = 4192;
		    wbc.vidimage.wb.brightreference[0][1] = 4131;
		    wbc.vidimage.wb.brightreference[0][2] = 3658;
		    wbc.vidimage.wb.brighttarget[0][0] = 4080;
		    wbc.vidimage.wb.brighttarget[0][1] = 4112;
		    wbc.vidimage.wb.brighttarget[0][2] = 4048;
		    wbc.vidimage.wb.darkreference[0][0] = 0;
		    wbc.vidimage.wb.gamma[0][0] = 1000;
		    wbc.saturation = 100;
		    wbc.vidimage.cs.mode = 0;
		    wbc.vidimage.cs.order = 1;
		    wbc.vidimage.wb.mode = 3;
		    break;
		case 7:
		    wbc.vidimage.wb.brightreference[0][0] = 4162;
		    wbc.vidimage.wb.brightreference[0][1] = 4154;
		    wbc.vidimage.wb.brightreference[0][2] = 3969;
		    wbc.vidimage.wb.brighttarget[0][0] = 4120;
		    wbc.vidimage.wb.brighttarget[0][1] = 4152;
		    wbc.vidimage.wb.brighttarget[0][2] = 4088;
		    wbc.vidimage.wb.darkreference[0][0] = 0;
		    wbc.vidimage.wb.gamma[0][0] = 1000;

		    wbc.ccintorgb[1][1] = 0.8476073145866394; 
		    wbc.ccintorgb[1][2] = 0.3286302983760834; 
		    wbc.ccintorgb[1][3] =-0.18174847960472107; 
		    wbc.ccintorgb[1][4] = 0.0; 
		    wbc.ccintorgb[2][1] =-0.46130868792533875; 
		    wbc.ccintorgb[2][2] = 1.7701343297958374; 
		    wbc.ccintorgb[2][3] =-0.2898292541503906; 
		    wbc.ccintorgb[2][4] = 0.0; 
		    wbc.ccintorgb[3][1] =-0.09669580310583115; 
		    wbc.ccintorgb[3][2] =-1.0197705030441284; 
		    wbc.ccintorgb[3][3] = 2.0331051349639893; 
		    wbc.ccintorgb[3][4] = 0.0; 
		    wbc.saturation = 100;
		    wbc.vidimage.cs.mode = 1;
		    wbc.vidimage.cs.order = 1;
		    wbc.vidimage.wb.mode = 3;
		    break;

		default:

		    wbc.vidimage.cs.mode = 0;		// default
		    wbc.vidimage.cs.order = 1;
		    wbc.vidimage.wb.mode = 0;
		    wbc.vidimage.wb.gamma[0][0] = 1000;
		    wbc.saturation = 100;
		    break;
		}

	    // Mode 0 uses no color matrix, so it is reset to identity. Every case above sets
	    // saturation to 100, so the second branch is reached only if that changes. Otherwise the
	    // color-space matrix is set to the color-correction matrix.
	    if ( wbc.vidimage.cs.mode == 0 )
		{
		PIXCIDXXWhiteBalance2Panel.setIdentity(wbc.ccintorgb);
		} //if
	    else
	    if ( wbc.saturation != 100 )
		{
		PIXCIDXXWhiteBalance2Panel.setIdentity(wbc.ccintorgb);
		} //if
	    else
		{
		LinearAlgebra.copy(wbc.ccintorgb, wbc.csintorgb);	// make the cs matrix match the CC matrix
		} //else

	    // replicate the first entry's gamma, dark and bright values
	    for (int i2 = 0; i2 < 2; i2++) 
		{
		wbc.vidimage.wb.gamma[i2][0] = wbc.vidimage.wb.gamma[0][0];
		wbc.vidimage.wb.gamma[i2][1] = wbc.vidimage.wb.gamma[0][0];
		wbc.vidimage.wb.gamma[i2][2] = wbc.vidimage.wb.gamma[0][0];
		wbc.vidimage.wb.darkreference[i2][0] = wbc.vidimage.wb.darkreference[0][0];
		wbc.vidimage.wb.darkreference[i2][1] = wbc.vidimage.wb.darkreference[0][0];
		wbc.vidimage.wb.darkreference[i2][2] = wbc.vidimage.wb.darkreference[0][0];
		wbc.vidimage.wb.brighttarget[i2][0] = wbc.vidimage.wb.brighttarget[0][0];
		wbc.vidimage.wb.brighttarget[i2][1] = wbc.vidimage.wb.brighttarget[0][1];
		wbc.vidimage.wb.brighttarget[i2][2] = wbc.vidimage.wb.brighttarget[0][2];
		wbc.vidimage.wb.brightreference[i2][0] = wbc.vidimage.wb.brightreference[0][0];
		wbc.vidimage.wb.brightreference[i2][1] = wbc.vidimage.wb.brightreference[0][1];
		wbc.vidimage.wb.brightreference[i2][2] = wbc.vidimage.wb.brightreference[0][2];
		}

	    return true;
	    } //enumModeParms()


	} // WhiteBalancePanel{}

    } // PIXCIDXXFoveonF13Adjust2{}
