import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

/**
  *A panel for adjusting a Jai CV-L107 camera and a PIXCI frame grabber.
  */
  class PIXCIDXXJaiCVL107Adjust
extends XCAPCaptureAdjustPanel
implements MuiInputee {

//--------------------------------------domains

/** Parameter storage. */
  final PIXCIDXXJaiCVL107Parms keeper = PIXCIDXXJaiCVL107Parms.keeper;

//----------------------------------attributes

/** Interactive control. */
  MuiListInput lst_triggerOrigin;

  MuiNumInput ni_linerate;

  MuiNumInput ni_exposure;

  MuiNumInput ni_ydim;

  MuiListInput lst_triginput;

  MuiListInput lst_vertinput;

/** Packaged parameters. */
  PIXCIDXXJaiCVL107State adjstate;

/** Set camera parameters. */
  JaiCVL107Control pan_camctrl;

/** Submodel number. */
  int submodel;

/** Layout-allocation. */
  MuiCard card;

  MuiCard card0;

  MuiBoxN box_trig;


//-----------------------------------constructor

/**
  *Constructor.
  *
  *@param parent Parent frame.
  *@param klib Access to Kiss/PC Graphics libraries.
  *@param iinfo Description of camera/driver and access to current image, 
  *or null for offline.
  *@param rcam The camera freezer/thawer.
  *@param options_in Options for panel display:
  *<ul>
  *<li>0x01 to override previous state.
  *<li>0x04 to override previous serial parameters.
  *<li>0x40 to delay setting up hooks.
  *</ul>
  *@param submodel The camera submodel number.
  *@param title Distinguishing panel title.
  */
  public PIXCIDXXJaiCVL107Adjust(MuiFrame parent, 
					Kpxlib klib, 
					VideoImageObj iinfo, 
					ImageVorkerVideo rcam, 
					int options_in,
					int submodel,
					String title)
   {
    super(parent, klib, iinfo, 
						rcam, 
						true, 
						options_in);
    this.submodel = submodel;

    // allocate camera parameters -- locate first
    if (((options_in &0x0001) == 0) && 
					(keeper.adjstate[getUnitID()] != null)) {
      captadjparms = (adjstate = 
			(PIXCIDXXJaiCVL107State) keeper.adjstate[getUnitID()].clone());
    }
    else {
      captadjparms = (adjstate = new PIXCIDXXJaiCVL107State(submodel));
    }

    // copy in camera parameters
    if (((options_in &0x0001) != 0) ||
					(keeper.camstate[getUnitID()] == null)) {
      keeper.camstate[getUnitID()] = new JaiCVL107State();
    }

    // set RS-232 parameters
    if (((options_in &0x0004) == 0) &&
					(keeper.camlinkparm[getUnitID()] != null)) {
      // Stored serial parameters are kept, but the channel is marked open again when a grabber is
      // present and the control mode is not 'o'.
      if ((iinfo != null) && (keeper.camstate[getUnitID()].ctrlmode != 'o')) {
        keeper.camlinkparm[getUnitID()].open = 1;
      }
    }
    else {
      keeper.camlinkparm[getUnitID()] = 
								new KxclibCamLinkSerialControlParms(iinfo != null);
    }

    // copy camera state
    camstate = (JaiCVL107State) keeper.camstate[getUnitID()].clone();

    // Bit 0x40 delays hook setup. The control is passed 8192, and setHooks later calls showAndTell
    // once subclass setup is done.
    camctrl = pan_camctrl = new JaiCVL107Control(this, 
								(JaiCVL107State) camstate, 
								(iinfo == null) 
								? nullPxlibCameraLinkSerialControlParms()
								: keeper.camlinkparm[getUnitID()], 
								title,
								"",
								(iinfo == null) 
								? nullPxlibCameraLinkSerialControl()
								:	new KxclibCamLinkSerialControl(klib, getUnitID()),
					"NoRestartCont,NoBurstEPS,No10BitDualChan",
					((options_in &0x0040) != 0) 
										? 
											CameraControlPanel.NOSHOWANDTELL 
										: 0);

    // boxes
    MoiFrases frases = new MoiFrases(getClass());

    lst_triggerOrigin = new MuiListInput(this, 
							new RefIntVar(((JaiCVL107State) camstate).triggerOrigin), 
							frases, "Camera Trigger Origin", MuiStyle.intWidth,
							true, 32);
    lst_triggerOrigin.addItem(frases, "Internal Clock", (int) 'i');
    lst_triggerOrigin.addItem(frases, "External", (int) 'x');
    lst_triggerOrigin.fixVar();
    lst_triggerOrigin.setTip(frases, "Camera's " +
							"operating mode; a duplicate of the " +
							"Trigger Origin control for convenience. " +
							"See the Jai camera's manual for more information.");

    lst_triginput = new MuiListInput(this,
							new RefIntVar(adjstate.triginput), 
							frases, "H Trigger Input", MuiStyle.intWidth, true, 32);
    lst_triginput.addItem(frases, "None", 0x6E);
    lst_triginput.addItem(frases, "Rising Edge", 0x2B);
    lst_triginput.addItem(frases, "Falling Edge", 0x2D);
    lst_triginput.fixVar();
    lst_triginput.setTip(frases, "In camera modes where initiation of " +
							"each line exposure is controlled externally (to the camera), " +
							"how each single exposure is to be initiated: " +
							"periodically by the frame grabber, " +
							"by the rising edge of an H Valid signal, " +
							"or the falling edge of an H Valid signal.");

    lst_vertinput = new MuiListInput(this,
							new RefIntVar(adjstate.vert), 
							frases, "V Drive", MuiStyle.intWidth, true, 32);
    lst_vertinput.addItem(frases, "Mastered", 0x6D);
    lst_vertinput.addItem(frases, "Slaved", 0x73);
    lst_vertinput.fixVar();
    lst_vertinput.setTip(frases, "Whether each group of lines " +
							"is captured as an image: " +
							"periodically, or only when the Frame Valid signal is asserted.");

    // boxes
    ni_linerate = new MuiNumInput(this, frases, "Controlled Line Rate", null,
							new RefDblVar(adjstate.linerate),
							new MoiConstraintDblFreq(3.0/1000.0, 58000),
							new MoiStrDblFreq(102, 3, MuiStyle.intWidth, 
								0xC0006, 
								0x40000, 
								0x40000),
							new MoiIncDecDbl(1),
							MuiStyle.intWidth,
							0xC0410020);

    ni_linerate.setTip(frases, "In camera modes where the initiation " +
							"of each exposure is controlled " +
							"externally (to the camera) and " +
							"where the frame grabber is generating periodic " +
							"exposure pulses, " +
							"the period, or rate, of the exposure pulses.");

    ni_exposure = new MuiNumInput(this, frases, "Controlled Exposure", null, 
							new RefDblVar(adjstate.exposure),
							new MoiConstraintDblTime(4.0/30.0, 4*128*65536/30.0),
							new MoiStrDblTime(102, 3, MuiStyle.intWidth, 15, 
													1, 
													1),
							new MoiIncDecDbl(10), MuiStyle.intWidth,
							0xC0410020);
    ni_exposure.setTip(frases,
							"In camera modes where the duration " +
							"of each exposure is controlled externally (to the camera) " +
							"and by the frame grabber, " +
							"the duration of the exposure pulses.");

    ni_ydim = new MuiNumInput(this, frases, "Lines per Image", null, 
							new RefIntVar(adjstate.ydim),
							new MoiConstraintLong(1, 0x7fffffff), new MoiStrLong(10),
							new MoiIncDecLong(1),
							MuiStyle.intWidth, 0x410020);
    ni_ydim.setTip(frases,
							"The number of consecutive camera " +
							"lines that are collected and thus " +
							"the height of the image.");

    getMuiInput(null);
    setMuiDisable(camstate);

    // camera format/capture parms
    box_trig = new MuiBoxN(frases, "Trigger", new GridBagLayout(), 
							0x340000
						);
    AwtX.gridBagAdd(box_trig, 0, -1, 1, 1, GridBagConstraints.EAST, 
							lst_triggerOrigin);
    AwtX.gridBagAdd(box_trig, 0, -1, 1, 1, GridBagConstraints.EAST, 
							ni_linerate);
    AwtX.gridBagAdd(box_trig, 0, -1, 1, 1, GridBagConstraints.EAST, 
							ni_exposure);
    AwtX.gridBagAdd(box_trig, 0, -1, 1, 1, GridBagConstraints.EAST, 
							lst_triginput);
    AwtX.gridBagAdd(box_trig, 0, -1, 1, 1, GridBagConstraints.EAST, 
							lst_vertinput);

    MuiBoxN box_res = new MuiBoxN(frases, "Resolution", new GridBagLayout(), 
							0x340000
						);
    AwtX.gridBagAdd(box_res, 0, -1, 1, 1, GridBagConstraints.EAST, 
							ni_ydim);
    card0 = new MuiCard(0x60000);
    card0.addCard(frases, "Buf", "Capt Buf", box_bufs);
    card0.addCard(frases, "Res", "Capt Res", box_res);
    card0.addCard(frases, "Trig", "Capt Trig", box_trig);

    card = new MuiCard(0x140000);
    card.addCard(frases, "Capt", new MuiBox1(frases,
             "Capture", new MuiBorderPanel(null, null, card0, null, box_live)));
    card.addCard(frases, "Preset", pan_saved);
    if( pan_whitebalance2 != null ) {
	    card.addCard(frases, "Color", new MuiBox1(frases, 
							"Color & White Balance", pan_whitebalance2));
    }

    // construct panel
    swingSetLayout(new BorderLayout());
    swingAdd("Center", new MuiBox1(title, pan_camctrl));
    swingAdd("West", new MuiBox1(
					(iinfo == null) 
					? klib.getBoardName() 
					: klib.modelName(klib.getConfModel(iinfo.getUnitID()), true), card));

    pack();

    setDefaultLocation();
    // Show it
    setVisible(true);

    // connect
    if( (options_in &0x0040) == 0 ) {
	super.setHooks();
    }

  }

//---------------------------------------methods

/**
  *Indicate that all GUI component/interface hooks should be enabled.
  *Used to allow a subclass constructor to delay hooking until 
  *subclass initialization is complete.
  */
  @Override
  protected void
setHooks() {
    if( (_options &0x0040) != 0 ) {
	if( pan_camctrl instanceof JaiCVL107Control ) {
	    pan_camctrl.showAndTell();
	}
    }
    super.setHooks();
  }

/**
  *Free resources and dispose of subcomponents.
  */
  @Override
  public void 
dispose() {

    // update parameters
    if( pan_camctrl != null ) {

	// remember some standardized camera parameters
	try {
	    // If the control returns a different state type, the cast fails and the previously stored
	    // state is kept.
	    keeper.camstate[getUnitID()] =
							(JaiCVL107State) pan_camctrl.getCameraState();
	} catch( ClassCastException e ) {
	}
	
	// remember camera parameters
	if( pan_camctrl.getRS232Parms().getClass().getName()
						.equals(keeper.camlinkparm[getUnitID()].getClass().getName()) ) {
	    keeper.camlinkparm[getUnitID()] = 
							(KxclibCamLinkSerialControlParms) pan_camctrl.getRS232Parms();
	}

	// parameters internal to this panel
	keeper.adjstate[getUnitID()] = (PIXCIDXXJaiCVL107State) 
							adjstate.clone();
    }

    if( pan_camctrl != null ) {
	pan_camctrl.dispose();
    }
    super.dispose();
  }

/**
  *Obtain model-specific adjustment panel type.
  *@return The integer type.
  */
  public static int 
getAdjustPanelType() {
    return(TYPECAMERACUSTOM);
  }

/**
  *Obtain normalized parameter list for trigger params.
  */
  @Override
  protected void
snapExsyncParameters(RefString ret, Object[] args) {
    snapParameters(ret, args, box_trig, lst_triggerOrigin);
  }

//-----------------------------------MuiInputee interface

/**
  *Obtain user input from MUI widgets to internal variables,
  *then call super.getMuiInput().
  *@param o The source widget causing the update or null for all sources.
  */
  @Override
  void
getMuiInput(Object o) {

    // get trigger values
    adjstate.triginput = lst_triginput.getTheVar().get();
    adjstate.vert = lst_vertinput.getTheVar().get();
    adjstate.linerate = ((RefDbl) ni_linerate.getTheVar()).get();
    adjstate.exposure = ((RefDbl) ni_exposure.getTheVar()).get();
    adjstate.ydim = ((RefInt) ni_ydim.getTheVar()).get();

    // common updates
    super.getMuiInput(o);
  }

/**
  *Install internal values into MUI widgets.
  */
  @Override
  void
setMuiInput() {

    // install camera values
    lst_triggerOrigin.updateVar(((JaiCVL107State) camstate).triggerOrigin);
    ni_ydim.updateVar(adjstate.ydim);
    ni_linerate.updateVar(adjstate.linerate);
    ni_exposure.updateVar(adjstate.exposure);
    lst_triginput.updateVar(adjstate.triginput);
    lst_vertinput.updateVar(adjstate.vert);

    // display adjustment values
    super.setMuiInput();
  }

/**
  *Update enable/displayed state of MUI widgets.
  */
  @Override
  void
setMuiDisable(CameraState camstate, Kpxvidstate vidstate) {
    JaiCVL107State _camstate = (JaiCVL107State) camstate;

    lst_triggerOrigin.setActive(pan_camctrl.isChannelOpenOrOffline(), 0);

    // remember previous active states
    boolean t1= ni_linerate.getActive();
    boolean t2= ni_exposure.getActive();
    boolean t3= lst_triginput.getActive();
    boolean t4= pan_camctrl.isChannelOpenOrOffline();
    ni_linerate.setActive(t4 && (adjstate.triginput == 0x6E)
        && (_camstate.triggerInput == 'L')
		&& (_camstate.triggerOrigin == 'x'), 0);
    ni_exposure.setActive(t4 && (_camstate.triggerMode == 'w')
        && (_camstate.triggerInput == 'L')
		&& (_camstate.triggerOrigin == 'x'), 0);
    lst_triginput.setActive(t4 && (_camstate.triggerInput == 'L')
			&& (_camstate.triggerOrigin == 'x'), 0);

    // show the trigger card when a trigger control becomes active
    if( (!t1 && ni_linerate.getActive())
				|| (!t2 && ni_exposure.getActive())
				|| (!t3 && lst_triginput.getActive()) ) {
        try {
	    if( (card != null) && (card0 != null) ) {
			card.setCard("Capt");
			card0.setCard("Trig");
	    }
        } catch( IllegalArgumentException e ) {
        }
    }

    super.setMuiDisable(camstate, vidstate);
  }

/**
  *Impose limits on input values from MUI widgets.
  */
  @Override
  void
setMuiConstraints(CameraState camstate, Kpxvidstate vidstate) {
    JaiCVL107State _camstate = (JaiCVL107State) camstate;
    super.setMuiConstraints(camstate, vidstate);

  }

/**
  *Update values in GUI widgets, with optional camera and format feedback.
  *The cameras and formats are updated as necessary, without triggering user 
  *event actions.
  *@param camstate Camera settings to reflect in widgets; may have been 
  *obtained by getCameraState().
  *@param vidstate Capture state which includes format settings to reflect 
  *in widgets; may have been obtained by getVideoState().
  */
  @Override
  void
formatToCameraAndWidgets(CameraState camstate, Kpxvidstate vidstate) {
    JaiCVL107State _camstate = (JaiCVL107State) camstate;

    // decode exposure and period counters
    double pixper = 4.0/adjstate.camclock;
    // The counters are stored as short, so masking with 0xffff reads them as unsigned 0 to 65535.
    int exsync = vidstate.xcdxxformat.exsync &0xffff;
    int prin = vidstate.xcdxxformat.prin &0xffff;
    int PRINC = ((vidstate.xcdxxformat.PRINC &0x0380) >> 7);
    double exposure_psec = exsync * pixper * Math.pow(2, PRINC);
    double offset_psec = prin * pixper * Math.pow(2, PRINC);

    // trigger
    adjstate.exposure = exposure_psec * 1e6;
    adjstate.linerate = 1.0 / (exposure_psec + offset_psec);
    // PRINC bit 0x0001 enables edge triggering and bit 0x0010 selects the falling edge. With bit
    // 0x0001 clear, the input is "None" whatever 0x0010 holds.
    switch( vidstate.xcdxxformat.PRINC &0x0011 ) {
    case 0x0000:
    case 0x0010:
	adjstate.triginput = 0x6E;
	break;
    case 0x0001:
	adjstate.triginput = 0x2B;
	break;
    case 0x0011:
	adjstate.triginput = 0x2D;
	break;
    }
    framemode(vidstate);

    super.formatToCameraAndWidgets(camstate, vidstate);
  }

/**
  *Update values in cameras and formats, with optional widgets feedback.
  *The cameras and formats are updated, without triggering user event actions.
  *@param camstate Camera settings to reflect in widgets; may have been 
  *obtained by camstate.clone().
  *@param vidstate Capture state which includes format settings to reflect 
  *in widgets; may have been obtained by vidstate.clone().
  */
  @Override
  void
cameraToFormatAndWidgets(CameraState camstate, Kpxvidstate vidstate) {
    JaiCVL107State _camstate = (JaiCVL107State) camstate;

    // settings translation
    vidstate.vidformat.fgcamdope[0] = _camstate.triggerMode;
    // The camera bit count covers three color components, so 24 gives 8 bits per component and 30
    // gives 10. Other bit counts leave pixmems and the dimensions unchanged.
    vidstate.vidformat.dat.pixbits[0][0][0] = _camstate.bits / 3;
    vidstate.vidformat.dat.pixbits[0][0][1] = _camstate.bits / 3;

    vidstate.vidformat.camlinkconfig = 0;
    switch( _camstate.bits ) {
    case 24:
	vidstate.vidformat.dat.pixmems[0] = 1;
	vidstate.vidformat.xviddim[3] = 4; 
	vidstate.vidformat.xdatdim[3] = 4;
	break;
    case 30:
	vidstate.vidformat.dat.pixmems[0] = 2;
	vidstate.vidformat.xviddim[3] = 2; 
	vidstate.vidformat.xdatdim[3] = 2;
	vidstate.vidformat.camlinkconfig = 0x4231;
	break;
    }

    vidstate.xcdxxformat.PRINC |= 0x0004;
    // Polarity 'P' clears PRINC bit 0x0004; any other polarity leaves it set.
    if( _camstate.triggerPolarity == 'P' ) {
	vidstate.xcdxxformat.PRINC &= ~0x0004;
    }
    // With an internal trigger the grabber generates no pulses. Edge input and external origin are
    // cleared, and both counters are set to 1.
    if( _camstate.triggerOrigin == 'x' ) {
	ratecalc(camstate, vidstate);
	framemode(vidstate);
    } else {
	adjstate.triginput = 0x6E;		// -> no rate control
	vidstate.xcdxxformat.PRINC &= ~0x0001;
	vidstate.xcdxxformat.PRINC &= ~0x0002;
	vidstate.xcdxxformat.exsync = 1;
	vidstate.xcdxxformat.prin = 1;
    }
    vidstate.xcdxxformat.PRINC |= 0x0040;
    framemode(vidstate);
    vidstate.vidformat.xviddim[1] = 2048;
    // Binning 258 halves the video width from 2048 to 1024.
    if( _camstate.binning == 258 ) {
	vidstate.vidformat.xviddim[1] = 1024;
    }
    super.cameraToFormatAndWidgets(camstate, vidstate);
  }

/**
  *Update values in cameras and formats, with optional widgets feedback.
  *@param camstate Camera settings to reflect in widgets; may have been 
  *obtained by camstate.clone().
  *@param vidstate Capture state which includes format settings to reflect 
  *in widgets; may have been obtained by vidstate.clone().
  *@param o The source widget causing the update, or null if unknown.
  */
  @Override
  void
widgetsToCameraAndFormat(CameraState camstate, Kpxvidstate vidstate, Object o) {
    JaiCVL107State _camstate = (JaiCVL107State) camstate;

    // program camera
    vidstate.xcdxxformat.PRINC = 0;
    vidstate.xcdxxformat.EXSYNC = 0;
    vidstate.xcdxxformat.PRINC |= 0x1000;

    vidstate.xcdxxformat.PRINC |= 0x0004;
    if( _camstate.triggerPolarity == 'P' ) {
	vidstate.xcdxxformat.PRINC &= ~0x0004;
    }

    // These are the codes of the "None", "Rising Edge" and "Falling Edge" items of lst_triginput.
    // Any other value leaves the edge bits as they are.
    switch( adjstate.triginput ) {
    case 0x2B:
	vidstate.xcdxxformat.PRINC |= 0x0001;
	vidstate.xcdxxformat.PRINC &= ~0x0010;
	break;
    case 0x2D:
	vidstate.xcdxxformat.PRINC |= 0x0001;
	vidstate.xcdxxformat.PRINC |= 0x0010;
	break;
    case 0x6E:
	vidstate.xcdxxformat.PRINC &= ~0x0001;
	break;
    }
    // The "Mastered" item sets PRINC bit 0x8000 and "Slaved" clears it.
    switch( adjstate.vert ) {
    case 0x6D:
	vidstate.xcdxxformat.PRINC |= 0x8000;
	break;
    case 0x73:
	vidstate.xcdxxformat.PRINC &= ~0x8000;
	break;
    }

    vidstate.vidres.y.datsamples = adjstate.ydim;
    vidstate.vidres.y.vidsamples = adjstate.ydim;

    ratecalc(camstate, vidstate);
    framemode(vidstate);
    super.widgetsToCameraAndFormat(camstate, vidstate, o);
  }

/**
  *Update camera and format for timing parameters.
  */
  private void 
ratecalc(CameraState camstate, Kpxvidstate vidstate) {
    JaiCVL107State _camstate = (JaiCVL107State) camstate;

    vidstate.xcdxxformat.prin = 0;
    vidstate.xcdxxformat.exsync = 0;
    vidstate.xcdxxformat.PRINC |= (1<<12);

    // trigger origin
    vidstate.xcdxxformat.PRINC &= ~0x0002;
    if( _camstate.triggerOrigin == 'x' ) {
	vidstate.xcdxxformat.PRINC |= 0x0002;
    }
    vidstate.xcdxxformat.PRINC |= 0x0004;
    if( _camstate.triggerPolarity == 'P' ) {
	vidstate.xcdxxformat.PRINC &= ~0x0004;
    }

    // trigger
    double pixper = 4.0/adjstate.camclock;
    double exposure_psec = adjstate.exposure / 1e6;
    adjstate.linerate = Math.min(adjstate.linerate, adjstate.maxlinerate);
    double offset_psec = (1.0/adjstate.linerate) - exposure_psec;

    // clock
    double ovfcntr= exposure_psec / pixper;
    double novfcntr= offset_psec / pixper;

    // minimum internal delay
    double minval= 4.0;
    int split= 0;

    // An exposure longer than the line period gives a negative offset. Both counters are raised to
    // at least four clocks.
    ovfcntr= Math.max(minval, ovfcntr);
    novfcntr= Math.max(minval, novfcntr);
    // prescale until both counters fit in 16 bits
    while( (split < 7) && 
				(((int) ovfcntr > 65535) | ((int) novfcntr > 65535)) ) {
	ovfcntr /= 2;
	novfcntr /= 2;
	split++;
    }
    // If seven halvings are not enough, split is held at 7, the largest value that fits the three
    // PRINC bits at 0x0380, and both counters are clipped to 16 bits.
    if( split >= 7 ) {
	split= 7;
	ovfcntr= Math.min(ovfcntr, 65535);
	novfcntr= Math.min(novfcntr, 65535);
    }

    // no input -> no trigger -> no novfcntr
    if( adjstate.triginput != 0x6E ) {
	novfcntr= 1;
    }

    ovfcntr= Math.max(1.0, ovfcntr);
    novfcntr= Math.max(1.0, novfcntr);

    // The split occupies bits 7 through 9 of PRINC, the same bits formatToCameraAndWidgets reads
    // back with mask 0x0380.
    vidstate.xcdxxformat.PRINC &= ~0x0380;
    vidstate.xcdxxformat.PRINC |= ((split) << 7);
    vidstate.xcdxxformat.exsync = (short) IntX.round(ovfcntr);
    vidstate.xcdxxformat.prin = (short) IntX.round(novfcntr);
  }

/**
  *Update camera and format for frame mode.
  */
  private void 
framemode(Kpxvidstate vidstate) {
    vidstate.vidformat.is.fieldperiodicity = 1;
    if( (vidstate.xcdxxformat.PRINC &0x0001) != 0 ) {
        vidstate.vidformat.is.fieldperiodicity = 1;
    }
  }

//----------------------------------Muiee interface

/**
  *Process user input from MUI events.
  */
  @Override
  public void 
muiAction(Object s, Object what, Object data) {

    // This list duplicates the control panel's own trigger origin list. The value is forwarded
    // there, and that panel applies the update. Returning skips getMuiInput for this widget.
    if( s == lst_triggerOrigin ) {

	// update for convenience -- camera controller will 
	// do official update
	pan_camctrl.lst_triggerOrigin.updateVar(
					lst_triggerOrigin.getTheVar().get());
	pan_camctrl.muiAction(pan_camctrl.lst_triggerOrigin, null, null);
	return;
    }

    if( s instanceof MuiInput ) {
	getMuiInput(s);
    }

    super.muiAction1(s, what);
  }

//----------------------------------camera state interface

/**
  *Upload camera parameters as camera reset sequence to cameras.
  *Replaces whatever adjustment sequence was already in given format.
  */
  @Override
  protected void
exportCameraToFormat(CameraState camstate, Kpxvidstate vidstate) {
    if( pan_camctrl == null ) {
	return;
    }

    try {
	// i is the length of the reset, transmit end, receive end and init sections, which are kept.
	// Any adjust section after them is replaced by the camera's upload stream. cntlcntadj records
	// its length so that downloadFormatToCamera can find it at the same offset.
	int i=
			vidstate.camcntl.cntlcntreset + vidstate.camcntl.cntlcntxmteot +
			vidstate.camcntl.cntlcntrcveot + vidstate.camcntl.cntlcntinit;
	byte camdata[]= pan_camctrl.getUploadDataStream();
	byte data[]= new byte[i + camdata.length];
	System.arraycopy(vidstate.camcntl.cntldata8, 0, data, 0, i);
	System.arraycopy(camdata, 0, data, i, camdata.length);
	vidstate.camcntl.cntldata8= data;
	vidstate.camcntl.cntlcntadj= camdata.length;
	// Timeout and retries are only ever raised, never lowered below what the format already asks
	// for.
	vidstate.camcntl.cntlrcvtout= Math.max(vidstate.camcntl.cntlrcvtout,
				pan_camctrl.getUploadDataTimeout());
	vidstate.camcntl.cntlretries= Math.max(vidstate.camcntl.cntlretries,
				pan_camctrl.getUploadDataRetries() + 1);

	SerialControlParms rs232parms = pan_camctrl.getRS232Parms();
	if( rs232parms != null ) {
	vidstate.camcntl.cntlparms[0]= 10 * rs232parms.baud;
	}
    } catch( SerialControlException e ) {
	ErrLog.post(this, e);
    }
  }

/**
  *Download camera configuration/control format from the state information 
  *in the given framegrabber format.
  *
  *@param camstate Camera settings to reflect in widgets; may have been 
  *obtained by getCameraState().
  *@param camcntl The camera control request.
  */
  @Override
  void
downloadFormatToCamera(CameraState camstate, Kpxcamcntl camcntl) {

    // Only a control mode of 4 with a non-empty adjust section carries a camera stream to load.
    // Anything else leaves the camera control unchanged.
    if( (camcntl.cntlmode != 4)
				|| (camcntl.cntlcntadj == 0) ) {
	return;
    }

    try {
		byte data[]= new byte[camcntl.cntlcntadj];
		System.arraycopy(camcntl.cntldata8,
					camcntl.cntlcntreset + camcntl.cntlcntxmteot +
					camcntl.cntlcntrcveot + camcntl.cntlcntinit,
					data, 0, data.length);
		pan_camctrl.setUploadDataStream(data);
    } catch( SerialControlException e ) {
	ErrLog.post(this, e);
    }
  }

}
