import java.awt.BorderLayout;
import java.awt.GridBagLayout;
import java.awt.GridBagConstraints;

/**
 * Capture adjust panel for one unit. Settings live in the keeper arrays indexed by getUnitID(), so
 * a later panel for the same unit starts from what this one saved in dispose.
 */
class PIXCIDXXSV5610Adjust extends XCAPCaptureAdjustPanel implements MuiInputee {
  /**
   * Holds the keeper present when the panel is built. A later setParmsSaveee that replaces the
   * static keeper is not seen through this field.
   */
  final PIXCIDXXSV5610Parms	keeper = PIXCIDXXSV5610Parms.keeper;

  MuiListInput		lst_bits;
  PIXCIDXXSV5610State	adjstate;
  SiliconVideo5610Control	pan_camctrl;
  int			model;
  int			submodel;
  MuiCard		card;
  MuiCard		card0;
  MuiBoxN		box_trig;
  KxclibI2CSerialControl	i2c;

/* --- public PIXCIDXXSV5610Adjust (MuiFrame parent, Kpxlib xclib, VideoImageObj imageobj, 
	ImageVorkerVideo imagevorker, int options, int model, int submodel, String type) --- */
    /** Instantiate a new PIXCI&reg; adjust panel.
	<p>
	@param parent Owning GUI control.
	@param xclib Board access object.
	@param imageobj Image object
	@param imagevorker Image vorker
	@param options Bit flags.
	@param model Board model number.
	@param submodel Submodel number.
	@param type Camera control title.
    */
  public PIXCIDXXSV5610Adjust (final MuiFrame parent, final Kpxlib xclib, 
	final VideoImageObj imageobj, final ImageVorkerVideo imagevorker, int options,
	int model, int submodel, String type) {
    super (parent, xclib, imageobj, imagevorker, true, options 
		| 0x100);

    this.submodel = submodel;
    this.model = model;

    //==== State init ====
			// option 0x1: ignore saved settings
    if ((options & 1) != 0 || keeper.adjstate[getUnitID()] == null) {
      // Option bit 1, or nothing saved for this unit, gives fresh defaults. Otherwise a clone is
      // used, so edits reach the keeper only in dispose. Base and subclass share the one object
      // through captadjparms and adjstate.
      captadjparms = adjstate = new PIXCIDXXSV5610State (submodel);
    } else {
      captadjparms = adjstate = (PIXCIDXXSV5610State)
		keeper.adjstate[getUnitID()].clone();
    }
			// camera parms
    if ((options & 1) != 0 || keeper.camstate[getUnitID()] == null) 
	keeper.camstate[getUnitID()] = new SiliconVideo5610State ();
    if ((options & 4) == 0 && keeper.i2cparm[getUnitID()] != null) {
    }
    // The serial parameters for this unit are always replaced here. The flag passed is true only
    // when an image object exists.
    keeper.i2cparm[getUnitID()] = new 
		KxclibI2CSerialControlParms (imageobj != null, "SCCB");
    // The panel works on a copy of the saved camera state; dispose writes the control's state
    // back.
    camstate = (SiliconVideo5610State)keeper.camstate[getUnitID()].clone();

    //==== Construct panel ====
	//---- Left ----
    MoiFrases	moiFrases = new MoiFrases (getClass());

    //---- Resolution ----
    lst_bits = new MuiListInput (this, new RefIntVar (adjstate.bits), 
		moiFrases, "Bit Depth",
		MuiStyle.intWidth, true, 32);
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
    final SerialControlParms	parms = keeper.i2cparm[getUnitID()];
    // Without an image object the unit bit is 0; without xclib the model name is empty.
    final KxclibI2CSerialControl	x_i2c
	= new KxclibI2CSerialControl (xclib, 
		(imageobj == null) ? 0 : imageobj.getUnitBit(), 
		(xclib != null) ? xclib.modelName(model) : "", 0x60);
    i2c = x_i2c;
    // Option bit 0x40 passes 8192 to the control and also moves hook setup to a later setHooks
    // call.
    pan_camctrl = new SiliconVideo5610Control (
		this, state0, parms, type, "", i2c, ((options & 0x40) != 0)
	? CameraControlPanel.NOSHOWANDTELL : 0
    );
    camctrl = pan_camctrl;

    //==== Populate items, buttons, etc. ====
    getMuiInput(null);
    // getMuiInput(null) has just read every widget into the state; the disable status is then
    // computed from camstate.
    setMuiDisable(camstate);

    //==== Layout Panel ====
    //---- Left ----
    MuiBoxN		box_res;

    box_trig = new MuiBoxN (moiFrases, "Capture - Trigger", 
		new GridBagLayout(), 3407872);

    box_res = new MuiBoxN (moiFrases, "Capture - Resolution", 
		new GridBagLayout(), 3407872);
    AwtX.gridBagAdd (box_res, 0, -1, 1, 1, GridBagConstraints.EAST, lst_bits);

    MuiBoxN	box_note = new MuiBoxN (moiFrases, "Note", 
		new GridBagLayout(), 3407872);
    addPreliminaryWarning (box_note);

    // Subpages of the capture card; the note page is left out when option bit 2 is set.
    card0 = new MuiCard (393216);
			// option 0x2: no note card
    if ((options & 2) == 0) { 
      card0.addCard (moiFrases, "!!", "Capt !!", box_note);
    }
    card0.addCard (moiFrases, "Buf", "Capt Buf", box_bufs); 
    card0.addCard (moiFrases, "Res", "Capt Res", box_res);
    card0.addCard (moiFrases, "Trig", "Capt Trig", box_trig);

    //---- Left ----
    card = new MuiCard (1310720);
    card.addCard (moiFrases, "Capt", 
	new MuiBorderPanel (null, null, new MuiInsetPanel (
		card0, 4, 0, 0, 0), null, box_live));
    card.addCard (moiFrases, "Preset", pan_saved);

    //---- Panel ----
    swingSetLayout (new BorderLayout());
    swingAdd ("Center", new MuiBox1 (type, pan_camctrl));
    // Both branches call xclib, so a null xclib is not accepted here, unlike in the x_i2c
    // construction.
    swingAdd ("West", new MuiBox1 (((imageobj == null) 
	? xclib.getBoardName() 
	: xclib.modelName (xclib.getConfModel (
		imageobj.getUnitID()), true)), card));

    //==== Adjust panel ====
    pack ();
    setDefaultLocation ();
    setVisible (true);
			// with option 0x40 the hooks are set later
    if ((options & 0x40) == 0) {
      // Calling super directly bypasses the override below. Without option 0x40 the override would
      // add nothing anyway.
      super.setHooks();
    }
  }

  /**
   * With option 0x40 the camera control is shown before the base hooks are installed.
   */
  protected void setHooks() {
    if ((_options & 0x40) != 0
	&& pan_camctrl instanceof SiliconVideo5610Control) {
      pan_camctrl.showAndTell();
    }

    super.setHooks();
  }

	/* --- public void dispose () --- */
    /** Release all resources.
    */
  public void dispose () {
    // Saving to the keeper must come before pan_camctrl.dispose, since it reads state from the
    // control.
    if (pan_camctrl != null) {
      try {
        // If the control returns another state type, the cast fails silently and the earlier saved
        // camera state is kept.
        keeper.camstate[getUnitID()] = (SiliconVideo5610State) 
		pan_camctrl.getCameraState ();
      } catch (ClassCastException ex) {
      }
      // Saved as a clone, so later changes to adjstate do not alter the saved copy.
      keeper.adjstate[getUnitID()] = (PIXCIDXXSV5610State) adjstate.clone();
      if (pan_camctrl instanceof CameraControlRS232) {
        keeper.i2cparm[getUnitID()] = (KxclibI2CSerialControlParms) 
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

  //******************   XCAPCaptureAdjustPanel *******************

	/* --- protected void snapExsyncParameters (RefString names, Object[] parms) --- */
    /** Gather external synchronization parameters.
    */
  protected void snapExsyncParameters (RefString names, Object[] parms) {
    // External sync parameters are taken from the widgets in the trigger box.
    snapParameters (names, parms, box_trig);
  }

  //******************   MuiInputee *******************

	/* --- void getMuiInput (Object source) --- */
    /** Gets values from MUI input widgets to corresponding variables.
	@param source input used for call; <i>null</i> if all
    */
  void getMuiInput (Object source) {
    // Copies the selected depth, 8 or 10, before the base reads its own widgets.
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

    // Skipped when either term is 0, which avoids division by zero. Example: 48000/1000 gives
    // 48.0.
    if ((curformat.vidformat.as.pixelclkfreq[0] != 0) &&
	(curformat.vidformat.as.pixelclkfreq[1] != 0)) {
      state0.pixelClkFreq = curformat.vidformat.as.pixelclkfreq[0] /
		(double) curformat.vidformat.as.pixelclkfreq[1];
    }
    // Reads the same pixbits slot that widgetsToCameraAndFormat writes, so the depth round-trips.
    adjstate.bits = curformat.vidformat.dat.pixbits[0][0][1];
    state0.aoiHeight = curformat.vidformat.yviddim[1];
    state0.aoiWidth = curformat.vidformat.xviddim[1];

    super.formatToCameraAndWidgets (camstate0, curformat);
  }

	/* --- void cameraToFormatAndWidgets (CameraState camstate0, Kpxvidstate curformat) --- */
    /** Update format and widgets when camera state changed.
	@param camstate0 Current camera settings
	@param curformat Current formatting state
    */
  void cameraToFormatAndWidgets (CameraState camstate0, 
		Kpxvidstate curformat) {
    
    SiliconVideo5610State state0 = (SiliconVideo5610State) camstate0;

    int		clkfreqn;
    int		clkfreqd;
    // Fixed denominator of 1000 with rounding. Example: 48.0004 becomes 48000/1000.
    clkfreqn = IntX.round (state0.pixelClkFreq * 1000);
    clkfreqd = 1000;
    // Live video is aborted only when an image vorker exists and a stored clock term differs, so
    // an unchanged clock does not interrupt live.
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
    // Both the is and as clock entries always get the same ratio.
    curformat.vidformat.is.pixelclkfreq[0] = clkfreqn;
    curformat.vidformat.is.pixelclkfreq[1] = clkfreqd;
    curformat.vidformat.as.pixelclkfreq[0] = clkfreqn;
    curformat.vidformat.as.pixelclkfreq[1] = clkfreqd;
    curformat.vidformat.yviddim[1] = state0.aoiHeight;
    curformat.vidformat.xviddim[1] = state0.aoiWidth;

    super.cameraToFormatAndWidgets (camstate0, curformat);
  }

	/* --- void widgetsToCameraAndFormat (CameraState camstate, Kpxvidstate curformat, Object input) --- */
    /** Update camera state and format when widgets changed.
	@param camstate Current camera settings
	@param curformat Current formatting state
        @param input widget Component that triggered change;
			<i>null</i> if don't know
    */
  void widgetsToCameraAndFormat (CameraState camstate,
			Kpxvidstate curformat, Object input) {
    SiliconVideo5610State state0 = (SiliconVideo5610State) camstate;

    // Both pixbits entries are set so the format reads back the depth chosen here.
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
  }

  //******************   MuiXCAPCaptureAdjustPanel *******************

	/* --- public void muiAction (Object source, Object key, Object arg)  --- */
    /** Handle action from MUI and AWT GUI component.
	@param source Object that originated action
	@param key key associated with action
	@param arg parameters associated with action
    */
  public void muiAction (Object source, Object key, Object arg)  {
    // The "Camera Reset" key is consumed here and never reaches muiAction1.
    if ((key instanceof String) && 
	((String) key).equals ("Camera Reset")) {
      if (imageobj != null) { 
      }
    } else {

      // A widget action refreshes state from that widget before the base handles it.
      if (source instanceof MuiInput) {
        getMuiInput (source);
      }
      super.muiAction1 (source, key);
    }
  }

  //******************   CameraControlAction *******************

	/* --- protected void exportCameraToFormat (CameraState camera0, Kpxvidstate format) --- */
    /** Exports specialized camera state to format.
	@see Kpxvidstate
    */
  protected void exportCameraToFormat (CameraState camera0, Kpxvidstate format) {
    // Without a camera control the format is left unchanged.
    if (pan_camctrl == null) return;

    try {
      // The first cntlcntinit bytes of the old data are kept and the control's stream is appended.
      // cntldata8 must hold at least cntlcntinit bytes.
      int		cntlcntinit = format.camcntl.cntlcntinit;
						// gather custom commands
      byte	controldata[] = pan_camctrl.getUploadDataStream();
      // Example: cntlcntinit 4 and a 10-byte stream give a 14-byte array, with the stream at bytes
      // 4 to 13 and cntlcntadj 10.
      byte	cntldata8[] = new byte [cntlcntinit + controldata.length];
      System.arraycopy (format.camcntl.cntldata8, 0, 
		cntldata8, 0, cntlcntinit);
      System.arraycopy (controldata, 0, 
		cntldata8, cntlcntinit, controldata.length);
      format.camcntl.cntldata8 = cntldata8;
      format.camcntl.cntlcntadj = controldata.length;

      // Timeout and retries are only ever raised, never lowered. Retries are at least one more
      // than the control asks for.
      format.camcntl.cntlrcvtout 
	= Math.max (
		format.camcntl.cntlrcvtout, 
		pan_camctrl.getUploadDataTimeout ());
      format.camcntl.cntlretries 
	= Math.max (
		format.camcntl.cntlretries, 
		pan_camctrl.getUploadDataRetries() + 1);

    } catch (SerialControlException ex) {
      ErrLog.post (this, ex);
    }
  }

	/* --- void downloadFormatToCamera (CameraState camera0, Kpxcamcntl format) --- */
    /** Downloads format to camera microcode.
	@see Kpxcamcntl
    */
  void downloadFormatToCamera (CameraState camera0, Kpxcamcntl format) {
    if (pan_camctrl == null) return;

    // Only mode 2 with a nonzero adjustable count is sent. Bytes cntlcntinit through
    // cntlcntinit+cntlcntadj-1 go to the control.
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
