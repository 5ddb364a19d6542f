import java.awt.BorderLayout;
import java.awt.GridBagLayout;
import java.awt.GridBagConstraints;

/**
 * Variant of the adjust panel. It reads PIXCIDXXSV5610Parms.keeper on each access, so a replaced
 * keeper is seen. It rewrites the format's camera data after every state transfer.
 */
class PIXCIDXXSV5610Adjust2 extends XCAPCaptureAdjustPanel implements MuiInputee {

  MuiListInput		lst_bits;
  PIXCIDXXSV5610State	adjstate;
  SiliconVideo5610Control	pan_camctrl;
  int			submodel;
  MuiCard		card;
  MuiCard		card0;
  KxclibI2CSerialControl	i2c;

/* --- public PIXCIDXXSV5610Adjust2 (MuiFrame parent, Kpxlib xclib, VideoImageObj imageobj, 
	ImageVorkerVideo imagevorker, int options, int submodel, String type) --- */
    /** Instantiate a new PIXCI&reg; adjust panel.
	<p>
	@param parent Owning GUI control.
	@param xclib Board access object.
	@param imageobj Image object
	@param imagevorker Image vorker
	@param options Bit flags.
	@param submodel Submodel number.
	@param type Camera control title.
    */
  public PIXCIDXXSV5610Adjust2 (final MuiFrame parent, final Kpxlib xclib, 
	final VideoImageObj imageobj, final ImageVorkerVideo imagevorker, int options,
	int submodel, String type) {
    super (parent, xclib, imageobj, imagevorker, true, options 
		);

    this.submodel = submodel;

    //==== State init ====
			// option 0x1: ignore saved settings
    if ((options & 1) != 0 || 
	PIXCIDXXSV5610Parms.keeper.adjstate[getUnitID()] == null) {
      captadjparms = adjstate = new PIXCIDXXSV5610State (submodel);
    } else {
      // Option bit 1, or nothing saved, gives defaults. Otherwise a clone is used, so the keeper
      // changes only in dispose.
      captadjparms = adjstate = (PIXCIDXXSV5610State)
		PIXCIDXXSV5610Parms.keeper.adjstate[getUnitID()].clone();
    }
			// camera parms
    if ((options & 1) != 0 || 
	PIXCIDXXSV5610Parms.keeper.camstate[getUnitID()] == null) {
      PIXCIDXXSV5610Parms.keeper.camstate[getUnitID()] = new SiliconVideo5610State ();
    }
    if ((options & 4) == 0 && 
	PIXCIDXXSV5610Parms.keeper.i2cparm[getUnitID()] != null) {
    }
    // The serial parameters are always replaced here. The flag is true only with an image object.
    PIXCIDXXSV5610Parms.keeper.i2cparm[getUnitID()] = new 
		KxclibI2CSerialControlParms (imageobj != null, "SCCB");
    camstate = (SiliconVideo5610State)PIXCIDXXSV5610Parms.keeper.camstate[getUnitID()].clone();

    //==== Construct panel ====
	//---- Left ----
    MoiFrases	moiFrases = new MoiFrases (getClass());

    //---- Resolution ----
    lst_bits = new MuiListInput (this, new RefIntVar (adjstate.bits), moiFrases, "Bit Depth",
		MuiStyle1.intWidth, true, 32);
    lst_bits.addItem (moiFrases, "8 Bits", 8);
    lst_bits.addItem (moiFrases, "10 Bits", 10);
    lst_bits.fixVar ();
    lst_bits.setTip (moiFrases, "Capture 10 bits per pixel value for higher dynamic range, 8 bits for smaller saved image sizes and reduced PCI bus overhead.");

    //---- Bayer Sharp ----
    addBayerSharpenWidget(moiFrases);

    //---- Bayer Alg ----
    addBayerAlgWidget(moiFrases);

    //---- Orientation ----
    addOrientWidget(moiFrases);

    //==== Camera Control ====
    final SiliconVideo5610State	state0 = 
	(SiliconVideo5610State) camstate;
    final SerialControlParms	parms = PIXCIDXXSV5610Parms.keeper.i2cparm[getUnitID()];
    // Unit bit 0 without an image object; the model name is always empty here.
    final KxclibI2CSerialControl	x_i2c
	= (imageobj == null) 
	? new KxclibI2CSerialControl (xclib, 0, "", 0x60)
	: new KxclibI2CSerialControl (xclib, imageobj.getUnitBit(), "", 0x60);
    i2c = x_i2c;
    pan_camctrl = new SiliconVideo5610Control (
	this, state0, parms, type, "", i2c, (options & 0x40) != 0 ? CameraControlPanel.NOSHOWANDTELL : 0
    );
    camctrl = pan_camctrl;

    //==== Populate items, buttons, etc. ====
    getMuiInput(null);
    // getMuiInput(null) has already loaded every widget's value; the disable status follows
    // camstate.
    setMuiDisable(camstate);

    //==== Layout Panel ====
    //---- Left ----
    MuiBoxN	box_note;
    MuiBoxN	box_res;

    final MuiBoxN	trigBox = new MuiBoxN (moiFrases, "Trigger", 
		new GridBagLayout(), 3407872);

    box_res = new MuiBoxN (moiFrases, "Resolution", 
		new GridBagLayout(), 3407872);
    AwtX.gridBagAdd (box_res, 0, -1, 1, 1, GridBagConstraints.EAST, lst_bits);

    box_note = new MuiBoxN (moiFrases, "Note", 
		new GridBagLayout(), 3407872);
    addPreliminaryWarning (box_note);

    //---- Configuration ----
    card0 = new MuiCard (393216);
			// option 0x2: no note card
    if ((options & 2) == 0) { 
      // The note page is omitted when option bit 2 is set.
      card0.addCard (moiFrases, "!!", "Capt !!", box_note);
    }
    card0.addCard (moiFrases, "Buf", "Capt Buf", box_bufs); 
    card0.addCard (moiFrases, "Res", "Capt Res", box_res);
    card0.addCard (moiFrases, "Trig", "Capt Trig", trigBox);

    //---- Left ----
    card = new MuiCard (1310720);
    card.addCard (moiFrases, "Capt", 
	new MuiBox1 (moiFrases, "Capture", 
	new MuiBorderPanel (
		null, null, card0, null, box_live)));
    card.addCard (moiFrases, "Preset", pan_saved);

    //---- Panel ----
    swingSetLayout (new BorderLayout());
    swingAdd ("Center", new MuiBox1 (type, pan_camctrl));
    // Both branches need a non-null xclib.
    swingAdd ("West", new MuiBox1 (((imageobj == null) 
	? xclib.getBoardName() 
	: xclib.modelName (xclib.getConfModel (
		imageobj.getUnitID()), true)), card));

    //==== Adjust panel ====
    pack ();
    setVisible (true);

    // Hooks are always installed at construction here; there is no deferred path.
    super.setHooks();
  }

	/* --- public void dispose () --- */
    /** Release all resources.
    */
  public void dispose () {
    // The keeper must be written before pan_camctrl.dispose, since the values come from the
    // control.
    if (pan_camctrl != null) {
      try {
        // A state of another type is ignored, and the previously saved camera state stays.
        PIXCIDXXSV5610Parms.keeper.camstate[getUnitID()] = (SiliconVideo5610State) 
		pan_camctrl.getCameraState ();
      } catch (ClassCastException ex) {
      }
      // A clone is stored so the saved copy is independent of adjstate.
      PIXCIDXXSV5610Parms.keeper.adjstate[getUnitID()] = (PIXCIDXXSV5610State) adjstate.clone();
      if (pan_camctrl instanceof CameraControlRS232) {
        PIXCIDXXSV5610Parms.keeper.i2cparm[getUnitID()] = (KxclibI2CSerialControlParms) 
		((CameraControlRS232) pan_camctrl).getRS232Parms ();
      }
    }
    if (pan_camctrl != null) pan_camctrl.dispose();

    super.dispose ();
  }

	/* --- public static int getAdjustPanelType() --- */
    /** Returns the adjust panel type.
    */
  public static int getAdjustPanelType () {
    return (TYPECAMERACUSTOM);
  }

  //******************   MuiInputee *******************

	/* --- void getMuiInput (Object source) --- */
    /** Gets values from MUI input widgets to corresponding variables.
	@param source input used for call; <i>null</i> if all
    */
  void getMuiInput (Object source) {
    // Copies the chosen depth before the base reads the rest.
    adjstate.bits = lst_bits.getTheVar().get();
    super.getMuiInput (source);
  }

	/* --- void setMuiInput () --- */
    /** Update MUI input widget values from corresponding variables.
    */
  void setMuiInput () {
    lst_bits.updateVar (adjstate.bits);
    super.setMuiInput();
  }

	/* --- void setMuiDisable (CameraState camstate0, Kpxvidstate vidstate) --- */
    /** Update disable status in adjustment panel widgets.
	<p>
	@param camstate0 Current camera settings
	@param vidstate Current formatting state
    */
  void setMuiDisable (CameraState camstate0, Kpxvidstate vidstate) {
    SiliconVideo5610State state0 = (SiliconVideo5610State) camstate0;

    super.setMuiDisable (camstate0, vidstate);
  }

	/* --- void setMuiConstraints (CameraState camstate0, Kpxvidstate vidstate) --- */
    /** Update constraints in adjustment panel widgets.
	<p>
	@param camstate0 Current camera settings
	@param vidstate Current formatting state
    */
  void setMuiConstraints (CameraState camstate0, Kpxvidstate vidstate) {
    SiliconVideo5610State state0 = (SiliconVideo5610State) camstate0;
    
    super.setMuiConstraints (camstate0, vidstate);
  }

	/* --- void formatToCameraAndWidgets (CameraState camstate0, Kpxvidstate curformat) --- */
    /** Update camera state and widgets when format changed.
	@param camstate0 Current camera settings
	@param curformat Current formatting state
    */
  void formatToCameraAndWidgets (CameraState camstate0, 
		Kpxvidstate curformat) {
    
    SiliconVideo5610State state0 = (SiliconVideo5610State) camstate0;

    if ((curformat.vidformat.as.pixelclkfreq[0] != 0) &&
	(curformat.vidformat.as.pixelclkfreq[1] != 0)) {
      state0.pixelClkFreq = curformat.vidformat.as.pixelclkfreq[0] /
		(double) curformat.vidformat.as.pixelclkfreq[1];
    }
    // Same pixbits slot that widgetsToCameraAndFormat writes.
    adjstate.bits = curformat.vidformat.dat.pixbits[0][0][1];
    state0.aoiHeight = curformat.vidformat.yviddim[1];
    state0.aoiWidth = curformat.vidformat.xviddim[1];

    super.formatToCameraAndWidgets (camstate0, curformat);
    // Each format-to-camera pass ends by copying the control's data stream into the format.
    uploadCameraToFormat (camstate0, curformat);
  }

	/* --- void cameraToFormatAndWidgets (CameraState camstate0, Kpxvidstate curformat) --- */
    /** Update format and widgets when camera state changed.
	@param camstate0 Current camera settings
	@param curformat Current formatting state
    */
  void cameraToFormatAndWidgets (CameraState camstate0, 
		Kpxvidstate curformat) {
    
    SiliconVideo5610State state0 = (SiliconVideo5610State) camstate0;

    // The I2C address follows the camera state before anything is sent.
    i2c.setAdrs (state0.i2cadrs);

    int		clkfreqn;
    int		clkfreqd;
    // Truncated, not rounded. Example: 47.9999 becomes 47999/1000, while 48.0 gives 48000/1000.
    clkfreqn = (int) (state0.pixelClkFreq * 1000);
    clkfreqd = 1000;
    // Live video is aborted only when an image vorker exists and the stored clock differs.
    if ((imagevorker != null) &&
	((curformat.vidformat.is.pixelclkfreq[0] != clkfreqn) ||
	(curformat.vidformat.is.pixelclkfreq[1] != clkfreqd) ||
	(curformat.vidformat.as.pixelclkfreq[0] != clkfreqn) ||
	(curformat.vidformat.as.pixelclkfreq[1] != clkfreqd))) {
      ImageVorkerVideoControl imagevorkercontrol = 
		imagevorker.getVideoControl ();

			// pixel clock changes: abort live video
      if (imagevorkercontrol != null) {
	imagevorkercontrol.goAbortLive (false);	
      }
    }
    curformat.vidformat.is.pixelclkfreq[0] = clkfreqn;
    curformat.vidformat.is.pixelclkfreq[1] = clkfreqd;
    curformat.vidformat.as.pixelclkfreq[0] = clkfreqn;
    curformat.vidformat.as.pixelclkfreq[1] = clkfreqd;
    curformat.vidformat.yviddim[1] = state0.aoiHeight;
    curformat.vidformat.xviddim[1] = state0.aoiWidth;

    super.cameraToFormatAndWidgets (camstate0, curformat);
    uploadCameraToFormat (camstate0, curformat);
  }

	/* --- void widgetsToCameraAndFormat (CameraState camstate, Kpxvidstate curformat, Object input) --- */
    /** Update camera state and format when widgets changed.
	@param camstate Current camera settings
	@param curformat Current formatting state
        @param input widget Component that triggered change;
			<i>null</i> if don't know
    */
  void widgetsToCameraAndFormat (CameraState camstate,Kpxvidstate curformat, Object input) {
    SiliconVideo5610State state0 = (SiliconVideo5610State) camstate;

    // Copies the current I2C address back into the camera state so it is saved with it.
    state0.i2cadrs = i2c.getAdrs();

    // Both pixbits entries are written so the depth reads back the same.
    curformat.vidformat.dat.pixbits[0][0][0] = adjstate.bits;
    curformat.vidformat.dat.pixbits[0][0][1] = adjstate.bits;
		// 10 bit pixels need 16-bit pixels in memory
    if (adjstate.bits > 8) {
      curformat.vidformat.dat.pixmems[0] = 2;
      curformat.vidformat.xviddim[3] = 2;
      curformat.vidformat.xdatdim[3] = 2;
    } else {
      curformat.vidformat.dat.pixmems[0] = 1;
      curformat.vidformat.xviddim[3] = 4;
      curformat.vidformat.xdatdim[3] = 4;
    }

    super.widgetsToCameraAndFormat (camstate,curformat, input);
    uploadCameraToFormat (camstate,curformat);
  }

  //******************   MuiXCAPCaptureAdjustPanel *******************

	/* --- public void muiAction (Object source, Object key)  --- */
    /** Handle action from MUI and AWT GUI component.
	@param source Object that originated action
	@param key key associated with action
    */
  public void muiAction (Object source, Object key, Object extra)  {
    // A "Camera Reset" key is never passed to muiAction1.
    if ((key instanceof String) && ((String) key).equals ("Camera Reset")) {
      if (imageobj != null) { 
      }
    } else {

      if (source instanceof MuiInput) {
        getMuiInput (source);
      }
      super.muiAction1 (source, key);
    }
  }

	/* --- private void uploadCameraToFormat (CameraState camstate0, Kpxvidstate curformat) --- */
    /** Updates format from camera microcode.
    */
  private void uploadCameraToFormat (CameraState camstate0, Kpxvidstate curformat) {
    SiliconVideo5610State	state0 = (SiliconVideo5610State) camstate0;

    // Without a camera control the format's camera data is untouched.
    if (pan_camctrl == null) return;

    try {
      byte[]	databuf = pan_camctrl.getUploadDataStream ();
      // Unlike exportCameraToFormat, the array is not grown. Example: with 64 bytes and
      // cntlcntinit 16, at most 48 bytes fit. A longer stream throws before anything is copied, so
      // the format stays unchanged and mesgCamDataNotFit is posted.
      System.arraycopy (databuf, 0, curformat.camcntl.cntldata8, 
		curformat.camcntl.cntlcntinit, databuf.length);
      curformat.camcntl.cntlcntadj = databuf.length;

			// ensure timeout and retry values are adequate
      curformat.camcntl.cntlrcvtout = Math.max (
		curformat.camcntl.cntlrcvtout, 
		pan_camctrl.getUploadDataTimeout ());
      curformat.camcntl.cntlretries	= Math.max (
		curformat.camcntl.cntlretries, 
		pan_camctrl.getUploadDataRetries () + 1);
    } catch (ArrayIndexOutOfBoundsException ex) {
      ErrLog.postError (this, mesgCamDataNotFit);
    } catch (SerialControlException ex) {
      ErrLog.post (this, ex);
    }
  }

	/* --- void downloadFormatToCamera (CameraState camera, Kpxcamcntl format) --- */
    /** Downloads format to camera microcode.
	@see Kpxcamcntl
    */
  void downloadFormatToCamera (CameraState camera, Kpxcamcntl format) {
    if (pan_camctrl == null) return;

    // Only mode 2 with a nonzero adjustable count is sent. The bytes after the first cntlcntinit
    // go to the control.
    if (format.cntlmode == 2
      && format.cntlcntadj != 0) {
      try {
        byte	databuf[] = new byte [format.cntlcntadj];
        System.arraycopy (format.cntldata8, format.cntlcntinit, 
		databuf, 0, databuf.length);
        pan_camctrl.setUploadDataStream (databuf);
      } catch (SerialControlException ex) {
        ErrLog.post (this, ex);
      }
    }
  }

}
