/*
 * Builds and shows a capture adjustment panel for two sensor submodels, which are told apart by
 * `submodel`, and keeps per-unit state in the shared `PIXCIDXXSVV022Parms.keeper` arrays between
 * instances. The constructor copies the stored adjustment and camera states into working copies,
 * builds the list widgets and a `SiliconVideoV022Control` panel over an I2C serial control,
 * arranges everything into nested cards, then shows the panel. `dispose` writes the working states
 * back into the keeper. Each format/camera/widget sync method runs its superclass step and then
 * `uploadCameraToFormat`, which appends the controller's upload byte stream to the capture
 * parameters; `downloadFormatToCamera` does the reverse. The inner `WhiteBalancePanel` fills
 * white-balance presets for each enumerated colour mode.
 */
import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

/**
 * Adjustment panel for SiliconVideo V022 cameras.
 */
class PIXCIDXXSVV022Adjust extends
    XCAPCaptureAdjustPanel
  implements MuiInputee
  {
  /**
   * Instantiates an adjustment panel.
   * @param frame parent Frame, if any
   * @param options adjustment options 
   * @see XCAPCaptureAdjustPanel#XCAPCaptureAdjustPanel
   */
  public
    PIXCIDXXSVV022Adjust(
      MuiFrame frame,
      Kpxlib dv,
      VideoImageObj imageobj,
      ImageVorkerVideo imagedev,
      int options,
      int basictype,
      int submodel,
      String unittitle
    )
    {
    // Super
    super(
      frame,
      dv, imageobj, imagedev,
      true,
      options
    );

    // The submodel is kept because the name, colour and white-balance choices below all switch on
    // it; `basictype` is stored as `model`.
    this.submodel = submodel;
    this.model = basictype;

    // Load 
    if ((options & 1) == 0 &&
	PIXCIDXXSVV022Parms.keeper.adjstate[
	    getUnitID()] != null)
      captadjparms = adjstate =
	(PIXCIDXXSVV022State)
	PIXCIDXXSVV022Parms.keeper.adjstate[
	    getUnitID()].clone();
    else
      captadjparms = adjstate =
	new PIXCIDXXSVV022State(submodel);

    // Option bit 1 discards any stored camera state, as it does the adjustment state above.
    // Otherwise a missing entry is created, so the clone at the `camstate` assignment always has
    // an entry to copy.
    if ((options & 1) != 0 ||
	PIXCIDXXSVV022Parms.keeper.camstate[
	    getUnitID()] == null)
      PIXCIDXXSVV022Parms.keeper.camstate[
	  getUnitID()] =
	new SiliconVideoV022State();

    // Serial parameters are renewed in any case
    if ((options & 4) == 0 &&
	PIXCIDXXSVV022Parms.keeper.rs232parm[
	    getUnitID()] != null)
      ;
    // The serial parameters are replaced by a new object on every construction, built with a flag
    // saying whether an image object was given.
    PIXCIDXXSVV022Parms.keeper.rs232parm[
	getUnitID()] =
      new KxclibI2CSerialControlParms(
	imageobj != null);

    // The controller works on a clone, so the keeper entry changes only when `dispose` stores the
    // controller's state back.
    camstate =
      (SiliconVideoV022State)
      PIXCIDXXSVV022Parms.keeper.camstate[
	getUnitID()].clone();

    // Phrases
    MoiFrases mesg = new MoiFrases(getClass());

    // Input
    lst_cameramodel = new MuiListInput(
      this,
      new RefIntVar(
	adjstate.cameraAndPixelFormat),
      mesg, "Camera Model",
      MuiStyle1.intWidth, true,
      32);
    // Each list item binds a label to the value written into `adjstate.cameraAndPixelFormat`;
    // `setMuiDisable` tests for 67, the value carried by "Color".
    lst_cameramodel.addItem(
      mesg,
      "Monochrome",
      1);
    // The Color entry is offered only for the submodel `isColor` accepts, so monochrome sensors
    // can only pick value 1.
    if (isColor(submodel))
      lst_cameramodel.addItem(
	mesg,
	"Color",
	67);
    lst_cameramodel.fixVar();

    lst_bits = new MuiListInput(
      this,
      new RefIntVar(adjstate.bits),
      mesg, "Bit Depth",
      MuiStyle1.intWidth, true,
      32);
    // Item values are the bit depth itself, so `adjstate.bits` ends up holding 8 or 10.
    lst_bits.addItem(mesg, "8 Bits",  8);
    lst_bits.addItem(mesg, "10 Bits", 10);
    lst_bits.fixVar();
    lst_bits.setTip(mesg, "Capture 10 bits per pixel value for higher dynamic range, 8 bits for smaller saved image sizes and reduced PCI bus overhead.");

    // These inherited helpers create `ni_sharpen`, `lst_bayeralg` and `lst_orient`, which the
    // Resolution box adds later, so they must run before page assembly.
    addBayerSharpenWidget(mesg);
    addBayerAlgWidget(mesg);

    addOrientWidget(mesg, !isColor(submodel));

    flp_framerate = new MuiFlip();

    // Camera control
    camctrl = pan_camctrl = new SiliconVideoV022Control(
      this,
      (SiliconVideoV022State) camstate,
      PIXCIDXXSVV022Parms.keeper.rs232parm[
	getUnitID()],
      unittitle,
      cameraName(submodel),
      imageobj == null
      ? new KxclibI2CSerialControl(dv, 0, cameraName(submodel), 0x98)
      : new KxclibI2CSerialControl(dv, imageobj.getUnitBit(), cameraName(submodel), 0x98),
      XXAP.okObscureEPIX() ? "EpixMode" : "",
      (options & 0x40) != 0 ? CameraControlPanel.NOSHOWANDTELL : 0
    );

    // Disable config settings
    getMuiInput(null);
    // Called once the controller exists, so widget enabling reflects the camera state just loaded.
    setMuiDisable(camstate);

    // Assemble page 
      {
      // Trigger
      MuiBoxN trigbox = new MuiBoxN(
	mesg,
	"Trigger",
	new GridBagLayout(),
	3407872
      );

      // Resolution
      MuiBoxN resbox = new MuiBoxN(
	mesg,
	"Resolution",
	new GridBagLayout(),
	3407872);

      // (new row)
      AwtX.gridBagAdd(resbox,
	0, -1, 1, 1,
	GridBagConstraints.EAST,
	ni_sharpen);
      // (new row) 
      AwtX.gridBagAdd(resbox,
	0, -1, 1, 1,
	GridBagConstraints.EAST,
	lst_bayeralg
      );
      // (new row)
      AwtX.gridBagAdd(resbox,
	0, -1, 1, 1,
	GridBagConstraints.EAST,
	lst_orient
      );
      // (new row)
      AwtX.gridBagAdd(resbox,
	0, -1, 1, 1,
	GridBagConstraints.EAST,
	GridBagConstraints.HORIZONTAL,
	btn_aoiall,
	MuiStyle.getScaledVerticalInsets()
      );
      // (new row) 
      AwtX.gridBagAdd(resbox,
	0, -1, 1, 1,
	GridBagConstraints.EAST,
	GridBagConstraints.HORIZONTAL,
	btn_aoisub
      );

      // Processing
      MuiBoxN procbox = new MuiBoxN(
	mesg,
	"Processing",
	new GridBagLayout(),
	3407872);

      // Notes
      MuiBoxN notebox = new MuiBoxN(
	mesg,
	"Note",
	new GridBagLayout(),
	3407872);
      // The Note box is the only content of the first card, which option bit 2 leaves out.
      addPreliminaryWarning(notebox);

      // Convert to pages
	{
	// Pre-run
	card0 = new MuiCard(
	  393216);

	// With option bit 2 set the warning card is omitted and the Buf card becomes the first pre-run
	// page.
	if ((options & 2) == 0)
	  card0.addCard(mesg,		// (new card)
	    "!!",
	    "Capt !!",
	    notebox);

	card0.addCard(mesg,		// (new card)
	  "Buf",
	  "Capt Buf",
	  box_bufs);

	card0.addCard(mesg,		// (new card)
	  "Res",
	  "Capt Res",
	  resbox);

	card0.addCard(mesg,		// (new card)
	  "Trig",
	  "Capt Trig",
	  trigbox);

	// Master
	card = new MuiCard(1310720);

	// The Capture card nests the pre-run card set `card0` together with `box_live` inside one
	// border panel.
	card.addCard(mesg,			// (new card)
	  "Capt",
	  new MuiBox1(
	    mesg,
	    "Capture",
	    new MuiBorderPanel(
	      null,
	      null,
	      card0,
	      null,
	      box_live)));

	card.addCard(mesg,			// (new card)
	  "Proc",
	  procbox);

	// Optional
	if (submodel == 10512)
	  {
	  // WhiteBalance panel
	  pan_whitebalance2 = new WhiteBalancePanel(
	    this,			// (adjust)
	    pan_camctrl,		// controller
	    dv, imageobj,		// kpxlib & pixci image
	    imagedev,			// image worker
	    PIXCIDXXSVV022Parms.keeper.wbparm[
		getUnitID()],		// parms
	    0x201 | (isSV(submodel) ? 64 : 0)
	  );
	  // Reached only when submodel is 10512, which equals 0x2910, the one submodel `isColor`
	  // accepts; for the other submodel no "Clr" card exists and `pan_whitebalance2` stays null.
	  card.addCard(mesg,		// (new card)
	    "Clr",
	    "Color",
	    new MuiBox1(
	      mesg,
	      "Color & White Balance",
	      pan_whitebalance2));
	  }

      // Pixel normalization
      card.addCard(mesg,		// (new card)
	"Norm",
	new MuiBox1(
	  mesg,
	  "Pixel Normalization",
	  new PIXCIDXXGainOffsetPanel(
	    dv, imageobj, imagedev,
	    false, false)));

	// Parameters
	card.addCard(mesg,		// (new card)
	  "Preset",
	  pan_saved);
	}
      }

    // Spread out
    swingSetLayout(new BorderLayout());
    // The camera controller sits on the east side, titled with the unit title.
    swingAdd(
      BorderLayout.EAST,
      new MuiBox1(
	unittitle,
	pan_camctrl
      )
    );
    // The centre box is titled with the board name when no image object is given, otherwise with
    // the model name of that image's unit.
    swingAdd(
      BorderLayout.CENTER,
      new MuiBox1(
	imageobj == null
	? dv.getBoardName()
	: dv.modelName(
	    dv.getConfModel(
	      imageobj.getUnitID()),
	    true),
	card
	));

    // Layout is packed and placed before the panel becomes visible, so it first appears at its
    // final size and position.
    pack();
    setDefaultLocation();

    setVisible(true);

    // Install hooks
    if ((options & 0x40) == 0)
      setHooks();
    }
  /**
   * With option bit 0x40 set in `_options`, the controller's show-and-tell view is opened before
   * the superclass installs its hooks.
   */
  protected void
    setHooks()
    {
    // Controller
    if ((_options & 0x40) != 0 &&
	pan_camctrl instanceof SiliconVideoV022Control)
      pan_camctrl.showAndTell();

    super.setHooks();
    }
  /**
   * Saves state into the keeper so the next panel for this unit starts where this one ends. The
   * controller's state is read before the controller is disposed.
   */
  public void dispose()
    {
    if (pan_camctrl != null)
      {
      try {
	PIXCIDXXSVV022Parms.keeper.camstate[
	  getUnitID()] = (SiliconVideoV022State)
	    pan_camctrl.getCameraState();
	} catch (ClassCastException e)
	  {
	  }

      // A clone is stored so later changes to this instance's `adjstate` do not reach the keeper.
      PIXCIDXXSVV022Parms.keeper.adjstate[
	getUnitID()] =
	  (PIXCIDXXSVV022State) adjstate.clone();

      // Serial parameters are saved back only when the controller is a `CameraControlRS232`;
      // otherwise the fresh entry made in the constructor stays.
      if (pan_camctrl instanceof
	  CameraControlRS232)
	PIXCIDXXSVV022Parms.keeper.rs232parm[
	  getUnitID()] =
	    (KxclibI2CSerialControlParms)
	      pan_camctrl.getRS232Parms();
      }

    // Disposed only after its camera state and serial parameters have been copied out above.
    if (pan_camctrl != null)
      pan_camctrl.dispose();

    // The white-balance parameters exist only for the colour submodel, and a copy is stored.
    if (pan_whitebalance2 != null)
      PIXCIDXXSVV022Parms.keeper.wbparm[
	getUnitID()] =
	  pan_whitebalance2.getParmsCopy();

    // Superclass cleanup runs last, after all local state has been saved.
    super.dispose();
    }
  /**
   * Reports the panel type as `TYPECAMERACUSTOM` without needing an instance.
   */
  public static int
    getAdjustPanelType()
    	{
	return	TYPECAMERACUSTOM;
	}
  /**
   * Copies the two list selections into `adjstate` before the superclass reads its own widgets, so
   * both parts of the adjustment state reflect the current inputs.
   */
  void
    getMuiInput(
      Object source)
    {
    adjstate.bits =
      lst_bits
	.getTheVar()
	.get();

    adjstate.cameraAndPixelFormat =
      lst_cameramodel
	.getTheVar()
	.get();

    super.getMuiInput(source);
    }
  /**
   * Inverse of `getMuiInput`: pushes `adjstate` values into the two lists, then lets the
   * superclass update its widgets.
   */
  void
    setMuiInput()
    {
    lst_bits
      .updateVar(
	adjstate.bits);

    lst_cameramodel
      .updateVar(
	adjstate.cameraAndPixelFormat);

    super.setMuiInput();
    }
  /**
   * Sharpening and Bayer algorithm widgets are active only while the Color entry (value 67) is
   * chosen.
   */
  void
    setMuiDisable(
      CameraState state,
      Kpxvidstate kpxvidstate
    )
    {
    SiliconVideoV022State svstate =
      (SiliconVideoV022State) state;

    // Bayer filter if color
    ni_sharpen.setActive(
      adjstate.cameraAndPixelFormat == 67,
      0
    );

    lst_bayeralg.setActive(
      adjstate.cameraAndPixelFormat == 67,
      0
    );

    // white balance if color
    try {
      // `card` is null until page assembly in the constructor has run, so calls made earlier skip
      // the Clr card; an `IllegalArgumentException` from this call is ignored.
      if (card != null)
	card.setDisabledAndUnset
	  (adjstate.cameraAndPixelFormat == 67, "Clr");
      } catch (IllegalArgumentException e)
	{
	}

    // superclass
    super.setMuiDisable(state, kpxvidstate);
    }
  void
    setMuiConstraints(
      CameraState state,
      Kpxvidstate kpxvidstate
    )
    {
    SiliconVideoV022State svstate =
      (SiliconVideoV022State) state;

    super.setMuiConstraints(state, kpxvidstate);
    }
  /**
   * After the superclass applies the format, the controller's upload stream is reattached to the
   * capture parameters.
   */
  void
    formatToCameraAndWidgets(
      CameraState state,
      Kpxvidstate kpxvidstate
    )
    {
    SiliconVideoV022State svstate =
      (SiliconVideoV022State) state;

    // superclass
    super.formatToCameraAndWidgets(
      state,
      kpxvidstate
    );

    // camcntls
    uploadCameraToFormat(
      state,
      kpxvidstate
    );
    }
  /**
   * Same ordering as `formatToCameraAndWidgets`: superclass first, then the camera control data is
   * refreshed in the format.
   */
  void
    cameraToFormatAndWidgets(
      CameraState state,
      Kpxvidstate kpxvidstate
    )
    {
    SiliconVideoV022State svstate =
      (SiliconVideoV022State) state;

    // superclass
    super.cameraToFormatAndWidgets(
      state,
      kpxvidstate
    );

    // camcntls
    uploadCameraToFormat(
      state,
      kpxvidstate
    );
    }
  /**
   * Widget changes go through the superclass first, and then the upload stream is rebuilt from the
   * controller.
   */
  void
    widgetsToCameraAndFormat(
      CameraState state,
      Kpxvidstate kpxvidstate,
      Object src
    )
    {
    SiliconVideoV022State svstate =
      (SiliconVideoV022State) state;

    // superclass
    super.widgetsToCameraAndFormat(
      state,
      kpxvidstate,
      src
    );

    // camcntls
    uploadCameraToFormat(
      state,
      kpxvidstate
    );
    }
  /**
   * Input widgets first refresh `adjstate`, so `muiAction1` acts on the latest selections; the
   * `extra` argument is not forwarded.
   */
  public void muiAction(Object source, Object arg, Object extra)
    {
    if (source instanceof MuiInput)
      getMuiInput(source);
    super.muiAction1(source, arg);
    }

  /**
   * Turns a selected view area, or null for full frame, into sensor AOI fields and capture
   * dimensions, then syncs the controller and the format.
   */
  protected void
    aoiToWidgetsAndCameraAndFormat(
      CameraState state,	// camera state
      Kpxvidstate kpxvidstate,	// capture settings
      Jpxywindow limitview,
      Jpxywindow lastview,
      Jpxywindow thisview	// selected area, null for full
    )
    {
    final SiliconVideoV022State svstate =
      (SiliconVideoV022State) state;

    // `subsample` packs the horizontal factor in the high byte and the vertical factor in the low
    // byte; for example, 0x0201 gives xsub 2 and ysub 1.
    final int xsub = svstate.subsample >>  8;
    final int ysub = svstate.subsample & 0xFF;

    // Defaults
    if (thisview == null)
      {
      // A null view selects the full sensor, from origin to `MAXWIDTH` by `MAXHEIGHT`.
      svstate.aoiLeft = 0;
      svstate.aoiTop = 0;
      svstate.aoiWidth = svstate.MAXWIDTH;
      svstate.aoiHeight = svstate.MAXHEIGHT;
      }

    // Selected area, rounded to allowed steps
    else
      {
      // Each step is the least common multiple of the subsample factor, the sensor's granularity
      // and the format's `xdatdim[3]`/`ydatdim[3]`, taken as at least 1. For example, xsub 2,
      // `MODWIDTH` 4 and `xdatdim[3]` 0 give lcm(lcm(2,4),1) = 4.
      final int xstep =
	IntX.lcm(IntX.lcm(xsub, svstate.MODWIDTH),
	Math.max(1, kpxvidstate.vidformat.xdatdim[3]));
      final int ystep =
	IntX.lcm(IntX.lcm(ysub, svstate.MODHEIGHT),
	Math.max(1, kpxvidstate.vidformat.ydatdim[3]));

      // View coordinates are subsampled pixels, so they are scaled up by the factor and rounded
      // down to a step. With xsub 2, step 4, nwx 101 and width 150: left = 4*(202/4) = 200 and
      // width = 4*(300/4) = 300. The width and height never fall below one step.
      svstate.aoiLeft   = xstep * (xsub * thisview.nwx / xstep);
      svstate.aoiTop    = ystep * (ysub * thisview.nwy / ystep);
      svstate.aoiWidth  = Math.max(xstep, xstep * (xsub * thisview.xdim() / xstep));
      svstate.aoiHeight = Math.max(ystep, ystep * (ysub * thisview.ydim() / ystep));

      // When the horizontal scan byte is not 'R', the area is mirrored: left becomes `MAXWIDTH` -
      // left - width.
      if ((svstate.scanDirection >> 8) != 'R')
	svstate.aoiLeft = svstate.MAXWIDTH - svstate.aoiLeft - svstate.aoiWidth;

      // The vertical axis is mirrored in the same way when the low byte of `scanDirection` is not
      // 'T'.
      if ((svstate.scanDirection & 0xFF) != 'T')
	svstate.aoiTop =
	  svstate.MAXHEIGHT -
	  svstate.aoiTop -
	  svstate.aoiHeight;
      }

    // The capture resolution dimensions are set to 3 before the format's video dimensions are
    // taken from the AOI divided by the subsample factors.
    kpxvidstate.vidres.x.setmaxdatsamples =
    kpxvidstate.vidres.x.setmaxvidsamples =
    kpxvidstate.vidres.y.setmaxdatsamples =
    kpxvidstate.vidres.y.setmaxvidsamples = 3;
    kpxvidstate.vidformat.yviddim[1] =
      svstate.aoiHeight / ysub;
    kpxvidstate.vidformat.xviddim[1] =
      svstate.aoiWidth  / xsub;

    // A selected area clears centering
    if (thisview != null)
      {
      // A user-chosen area overrides centering, so both centering flags are cleared if either is
      // 1. The controller is then refreshed with the new AOI.
      if (svstate.aoiLeftCenter == 1 || svstate.aoiTopCenter == 1)
	svstate.aoiLeftCenter = svstate.aoiTopCenter = 0;

      // Only a selected area changes controller fields here; the full-frame case relies on the
      // constraint sync below.
      pan_camctrl.setMuiInput(svstate);
      }

    // Synch
    pan_camctrl.setStateConstraints
      (pan_camctrl.ni_aoiHeight, svstate);
    // Camcntls
    uploadCameraToFormat(
      state, kpxvidstate);
    }
  /**
   * True only when every video and data sample count equals the full sensor size divided by its
   * subsample factor, meaning no sub-area is active yet.
   */
  protected boolean
    isCaptureSubEnabled(
      CameraState state,	// user camera settings
      Kpxvidstate kpxvidstate
    )
    {
    final SiliconVideoV022State svstate =
      (SiliconVideoV022State) state;
    final int xsub =
      svstate.subsample >> 8;
    final int ysub =
      svstate.subsample & 0xFF;

    // enabled if at full resolution
    return
      kpxvidstate.vidres.x.vidsamples == svstate.MAXWIDTH / xsub &&
      kpxvidstate.vidres.x.datsamples == svstate.MAXWIDTH / xsub &&
      kpxvidstate.vidres.y.vidsamples == svstate.MAXHEIGHT / ysub &&
      kpxvidstate.vidres.y.datsamples == svstate.MAXHEIGHT / ysub;
    }
  /**
   * True when the capture matches the format dimensions and at least one sample count differs from
   * full resolution, meaning a sub-area is in use and can be reset.
   */
  protected boolean
    isCaptureAllEnabled(
      CameraState state,	// user camera settings
      Kpxvidstate kpxvidstate
    )
    {
    final SiliconVideoV022State svstate =
      (SiliconVideoV022State) state;
    final int xsub =
      svstate.subsample >> 8;
    final int ysub =
      svstate.subsample & 0xFF;

    // enabled if capture matches format && not at full resolution
    return
      kpxvidstate.vidres.x.vidsamples == kpxvidstate.vidformat.xviddim[1] &&
      kpxvidstate.vidres.y.vidsamples == kpxvidstate.vidformat.yviddim[1] &&
      (kpxvidstate.vidres.x.vidsamples != svstate.MAXWIDTH / xsub ||
       kpxvidstate.vidres.x.datsamples != svstate.MAXWIDTH / xsub ||
       kpxvidstate.vidres.y.vidsamples != svstate.MAXHEIGHT / ysub ||
       kpxvidstate.vidres.y.datsamples != svstate.MAXHEIGHT / ysub);
    }

  // Camcntls get/set for ParmStream interchange
  private boolean	// warning already posted
    mesgedCamDataNotFit
      = false;
  /**
   * Writes the controller's upload bytes into `camcntl.cntldata8` starting at `cntlcntinit`. When
   * they do not fit, the `ArrayIndexOutOfBoundsException` from the copy is caught and a warning is
   * posted at most once per panel, tracked by `mesgedCamDataNotFit`.
   */
  private void
    uploadCameraToFormat(		// Append camera control data to format
      CameraState state,	// Camera parameters
      Kpxvidstate kpxvidstate	// Capture parameters
    )
    {
    final SiliconVideoV022State svstate =
      (SiliconVideoV022State) state;

    if (pan_camctrl == null)
      return;

    try {
      final byte eeprom_buf[] =
	pan_camctrl
	  .getUploadDataStream();

      // The copy throws before any byte is written if the stream would run past the array's end,
      // so the count, timeout and retries below keep their old values in that case.
      System.arraycopy(
	eeprom_buf, 0,
	kpxvidstate.camcntl.cntldata8,
	kpxvidstate.camcntl.cntlcntinit,
	eeprom_buf.length);

      // The byte count is recorded so `downloadFormatToCamera` knows how much to read back.
      kpxvidstate.camcntl.cntlcntadj =
	eeprom_buf.length;
      // The timeout and retry count only ever grow, to at least what the controller asks for, with
      // one retry added.
      kpxvidstate.camcntl.cntlrcvtout =
	Math.max(
	  kpxvidstate.camcntl.cntlrcvtout,
	  pan_camctrl
	    .getUploadDataTimeout());
      kpxvidstate.camcntl.cntlretries =
	Math.max(
	  kpxvidstate.camcntl.cntlretries,
	  pan_camctrl
	    .getUploadDataRetries() + 1);
      } catch (ArrayIndexOutOfBoundsException e)
      {
      // No warning is posted when no image object was given.
      if (!mesgedCamDataNotFit &&			// message not posted yet
	  imageobj != null)
	{
	ErrLog.postWarning(this,
	  mesgCamDataNotFit);
	mesgedCamDataNotFit = true;
	}
      } catch (SerialControlException e)
      {
      // Serial errors from reading the stream are logged rather than thrown.
      ErrLog.post(this,
	e);
      }
    }
  /**
   * Reverse of the upload: when `cntlmode` is 2 and a nonzero byte count is stored, copies that
   * many bytes from `cntlcntinit` and hands them to the controller.
   */
  void
    downloadFormatToCamera(
      CameraState state,
      Kpxcamcntl kpxcamcntl
    )
    {
    if (pan_camctrl == null)
      return;

    if (kpxcamcntl.cntlmode == 2 &&
	kpxcamcntl.cntlcntadj != 0)
      try {
	final byte upload_buf[] =
	  new byte[kpxcamcntl.cntlcntadj];

	System.arraycopy(
	  kpxcamcntl.cntldata8,
	  kpxcamcntl.cntlcntinit,
	  upload_buf, 0, upload_buf.length);

	pan_camctrl
	  .setUploadDataStream(
	    upload_buf);
	} catch (SerialControlException e)
	  {
	  ErrLog.post(this,
	    e);
	  }
    }
  ///////////////////
  // Local methods //
  ///////////////////
  private String cameraName(int submodel) {
      // Submodels other than these two give an empty name, which is then passed to the serial
      // control and the controller.
      switch (submodel) {
          case 0x290F:
              return "MT9V022";
          case 0x2910:
              return "MT9V022C";
          default:
              return "";
        }
    }

  /**
   * Maps either submodel to the monochrome one, 0x290F; any other value throws
   * `IllegalArgumentException`.
   */
  private int monoModelOf(int submodel) {
      switch (submodel) {
          case 0x290F:
              return 0x290F;
          case 0x2910:
              return 0x290F;
          default:
              throw new IllegalArgumentException();
        }
    }

  /**
   * Maps either submodel to the colour one, 0x2910; any other value throws
   * `IllegalArgumentException`.
   */
  private int colorModelOf(int submodel) {
      switch (submodel) {
          case 0x290F:
              return 0x2910;
          case 0x2910:
              return 0x2910;
          default:
              throw new IllegalArgumentException();
        }
    }

  /**
   * Returns false for every input, so the 64 bit is never added to the white-balance options.
   */
  private boolean isSV(int submodel) {
      switch (submodel) {
          case 0x290F:
              return false;
          case 0x2910:
              return false;
          default:
              return false;
        }
    }

  /**
   * Only 0x2910 counts as colour, and this controls the Color list entry, the orientation widget
   * option and the white-balance card.
   */
  private boolean isColor(int submodel) {
      switch (submodel) {
          case 0x290F:
              return false;
          case 0x2910:
              return true;
          default:
              return false;
        }
    }

  //////////////////////
  // Member variables //
  //////////////////////
  MuiListInput		lst_cameramodel;
  MuiFlip		flp_framerate;
  MuiListInput		lst_bits;

  /**
   * Working adjustment state, the same object as `captadjparms`, and cloned into the keeper on
   * `dispose`.
   */
  PIXCIDXXSVV022State	adjstate;

  /**
   * The same object as the inherited `camctrl`, kept with its concrete type for AOI and stream
   * calls.
   */
  SiliconVideoV022Control	pan_camctrl;

  int submodel;
  int model;

  /**
   * Master card set; the Clr entry and the Capture wrapper around `card0` live here.
   */
  MuiCard		card;
  MuiCard		card0;
  //////////////////////
  // Inner classes    //
  //////////////////////
  static class WhiteBalancePanel
    extends PIXCIDXXWhiteBalance3Panel
    {
    private final PIXCIDXXSVV022Adjust adjust;

    /**
     * Adds option bit 0x1000 to the caller's options before passing them to the superclass.
     */
    public WhiteBalancePanel(	// Integrated panel
      PIXCIDXXSVV022Adjust adjust, // Parent adjustment panel
      CameraControlPanel camctrl,	// Controller
      Kpxlib dv,		// Device connection
      VideoImageObj imageobj,	// Image connection
      ImageVorkerVideo imagedev,// Video image dispatcher
      PIXCIDXXWhiteBalanceParms parms,				// (keeper)
      int options		// Options
    )
      {
      super(camctrl, dv, imageobj, imagedev, parms, options | 0x1000);

      this.adjust = adjust;
      }
    /**
     * Fills `wbc` with preset white balance and colour correction for one enumerated mode, and
     * returns false when the index maps to no triplet.
     */
    protected boolean			// Exists and has settings
      enumModeParms(			// Populate settings for enum triplet
	int enumtriplet,		// Enum triplet
	PIXCIDXXWhiteBalanceParms.WBC wbc	// Result
      )
      {
      if (indexToTriplet(enumtriplet) == -1)
	return	false;

      // The triplet packs the colour model in bits 16–23, order in 8–15 and Bayer mode in 0–7. For
      // example, 0x010203 gives model 1, order 2 and Bayer mode 3, which selects argument 18 when
      // bit 0x200 is clear.
      final int colormodel =
	(indexToTriplet(enumtriplet) >> 16) & 0xFF;
      final int order =
	(indexToTriplet(enumtriplet) >>  8) & 0xFF;
      final int bayermode =
	(indexToTriplet(enumtriplet) >>  0) & 0xFF;

      // A new `Kpxvidimage` is created for each call, so presets never carry over values from a
      // previous mode.
      wbc.vidimage = new Kpxvidimage();

      // Bayer pattern
      if ((options & 0x200) == 0)
	switch (bayermode)
	  {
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
	  }
      // Color space children
      wbc.vidimage.cs.mode = 0;
      // The key is colormodel * `_ncqmodes()` + order. Each odd case sets `cs.mode` to 1 and falls
      // into the even case below it, so the two modes share every other preset value.
      switch (colormodel * _ncqmodes() + order)
	{
	case 3:
	  wbc.vidimage.cs.mode = 1;	// fall through
	case 2:
	  wbc.vidimage.cs.order = 1;

	  wbc.vidimage.wb.mode = 3;

	  wbc.vidimage.wb.brightreference[0][0] = 2725;
	  wbc.vidimage.wb.brightreference[0][1] = 4731;
	  wbc.vidimage.wb.brightreference[0][2] = 4402;

	  wbc.vidimage.wb.brighttarget[0][0] = 4112;
	  wbc.vidimage.wb.brighttarget[0][1] = 4080;
	  wbc.vidimage.wb.brighttarget[0][2] = 4144;

	  wbc.vidimage.wb.darkreference[0][0] = 0;

	  wbc.vidimage.wb.gamma[0][0] = 700;

	  wbc.ccintorgb[1][1] =  1.2931122410331095;
	  wbc.ccintorgb[1][2] = -0.004302563158491826;
	  wbc.ccintorgb[1][3] = -0.1665151734826858;
	  wbc.ccintorgb[1][4] = 0.0;

	  wbc.ccintorgb[2][1] = -0.1858411194340264;
	  wbc.ccintorgb[2][2] =  1.4301493918656363;
	  wbc.ccintorgb[2][3] = -0.3652900242324907;
	  wbc.ccintorgb[2][4] = 0.0;

	  wbc.ccintorgb[3][1] = 0.4208962679624682;
	  wbc.ccintorgb[3][2] = -0.9698401251163579;
	  wbc.ccintorgb[3][3] = 1.8511386227247428;
	  wbc.ccintorgb[3][4] = 0.0;

	  wbc.saturation = 100;
	  break;

	case 5:
	  wbc.vidimage.cs.mode = 1;	// fall through
	case 4:
	  wbc.vidimage.cs.order = 1;

	  wbc.vidimage.wb.mode = 3;

	  wbc.vidimage.wb.brightreference[0][0] = 2502;
	  wbc.vidimage.wb.brightreference[0][1] = 5048;
	  wbc.vidimage.wb.brightreference[0][2] = 3337;

	  wbc.vidimage.wb.brighttarget[0][0] = 4112;
	  wbc.vidimage.wb.brighttarget[0][1] = 4080;
	  wbc.vidimage.wb.brighttarget[0][2] = 4144;

	  wbc.vidimage.wb.darkreference[0][0] = 0;

	  wbc.vidimage.wb.gamma[0][0] = 700;

	  wbc.ccintorgb[1][1] =  1.344913935976594;
	  wbc.ccintorgb[1][2] = -0.23730391393982017;
	  wbc.ccintorgb[1][3] = -0.015841365869261288;
	  wbc.ccintorgb[1][4] = 0.0;

	  wbc.ccintorgb[2][1] = -0.21211191414553654;
	  wbc.ccintorgb[2][2] =  1.2137617238044989;
	  wbc.ccintorgb[2][3] = -0.09163059383754887;
	  wbc.ccintorgb[2][4] = 0.0;

	  wbc.ccintorgb[3][1] = 0.2259105258266146;
	  wbc.ccintorgb[3][2] = -0.6703635829532625;
	  wbc.ccintorgb[3][3] = 1.667083569921569;
	  wbc.ccintorgb[3][4] = 0.0;

	  wbc.saturation = 100;
	  break;

	case 7:
	  wbc.vidimage.cs.mode = 1;	// fall through
	case 6:
	  wbc.vidimage.cs.order = 1;

	  wbc.vidimage.wb.mode = 3;

	  wbc.vidimage.wb.brightreference[0][0] = 3556;
	  wbc.vidimage.wb.brightreference[0][1] = 4734;
	  wbc.vidimage.wb.brightreference[0][2] = 2668;

	  wbc.vidimage.wb.brighttarget[0][0] = 4118;
	  wbc.vidimage.wb.brighttarget[0][1] = 4150;
	  wbc.vidimage.wb.brighttarget[0][2] = 4214;

	  wbc.vidimage.wb.darkreference[0][0] = 0;

	  wbc.vidimage.wb.gamma[0][0] = 700;

	  wbc.ccintorgb[1][1] =  0.7609280237318153;
	  wbc.ccintorgb[1][2] = 0.47677362019050945;
	  wbc.ccintorgb[1][3] = -0.2785101493650407;
	  wbc.ccintorgb[1][4] = 0.0;

	  wbc.ccintorgb[2][1] = -0.13557036576309014;
	  wbc.ccintorgb[2][2] = 1.2006877837412606;
	  wbc.ccintorgb[2][3] = -0.0584926749936679;
	  wbc.ccintorgb[2][4] = 0.0;

	  wbc.ccintorgb[3][1] =  0.08685339448261839;
	  wbc.ccintorgb[3][2] = -0.3991526298967141;
	  wbc.ccintorgb[3][3] = 1.3852208492268172;
	  wbc.ccintorgb[3][4] = 0.0;

	  wbc.saturation = 100;
	  break;

	// Any unlisted key gets no white balance, gamma 700, full saturation and an identity
	// correction matrix.
	default:
		wbc.vidimage.cs.mode = 0;
		wbc.vidimage.cs.order = 1;
		wbc.vidimage.wb.mode = 0;
		wbc.vidimage.wb.gamma[0][0] = 700;
		wbc.saturation = 100;
		PIXCIDXXWhiteBalance2Panel.setIdentity(wbc.ccintorgb);
	    break;
	  }
      // The correction matrix is duplicated into `csintorgb` only for modes with white balance
      // enabled.
      if (wbc.vidimage.wb.mode != 0)
	LinearAlgebra.copy(wbc.ccintorgb, wbc.csintorgb);

      // Replicate settings of the first set into both sets
      for (int k = 0; k < 2; k++)
	{
	// Gamma and dark reference are spread from channel 0 of set 0 to all three channels of both
	// sets. The bright values are copied per channel from set 0, so the k = 0 pass leaves them
	// unchanged.
	wbc.vidimage.wb.gamma[k][0] =
	  wbc.vidimage.wb.gamma[k][1] =
	  wbc.vidimage.wb.gamma[k][2] =
	  wbc.vidimage.wb.gamma[0][0];

	wbc.vidimage.wb.darkreference[k][0] =
	  wbc.vidimage.wb.darkreference[k][1] =
	  wbc.vidimage.wb.darkreference[k][2] =
	  wbc.vidimage.wb.darkreference[0][0];

	wbc.vidimage.wb.brighttarget[k][0] =
	  wbc.vidimage.wb.brighttarget[0][0];
	wbc.vidimage.wb.brighttarget[k][1] =
	  wbc.vidimage.wb.brighttarget[0][1];
	wbc.vidimage.wb.brighttarget[k][2] =
	  wbc.vidimage.wb.brighttarget[0][2];

	wbc.vidimage.wb.brightreference[k][0] =
	  wbc.vidimage.wb.brightreference[0][0];
	wbc.vidimage.wb.brightreference[k][1] =
	  wbc.vidimage.wb.brightreference[0][1];
	wbc.vidimage.wb.brightreference[k][2] =
	  wbc.vidimage.wb.brightreference[0][2];
	}

      return	true;
      }
    };
  }
