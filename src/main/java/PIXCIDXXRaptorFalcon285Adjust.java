/*
 * Builds a camera adjustment window for one imaging-board unit. It pairs a serial camera-control
 * panel with capture widgets for exposure, frame rate, trigger and mode. Camera state, adjustment
 * state and serial parameters for each unit live in the shared PIXCIDXXRaptorFalcon285Parms.keeper
 * arrays: the constructor takes clones of them and dispose writes them back. The four overridden
 * conversion hooks move AOI and subsampling between camera state and video format, with
 * subsampling packed as x in the high byte and y in the low byte. Each hook then rebuilds the
 * camera-control byte stream through uploadCameraToFormat, which downloadFormatToCamera reverses.
 * A Test runnable, started from the Test button, strobes a general-purpose output and checks
 * register read-backs.
 */
import java.awt.BorderLayout;
import java.awt.GridBagLayout;
import java.awt.GridBagConstraints;

@SuppressWarnings("serial")
class PIXCIDXXRaptorFalcon285Adjust extends XCAPCaptureAdjustPanel implements MuiInputee
{
  PIXCIDXXRaptorFalcon285State adjstate = null;	// must be set in constructor

  /**
   * Mirrors the camera state's videoMode; changes are relayed to the control panel's own videoMode
   * list in muiAction rather than stored here.
   */
  MuiListInput 	lst_videoMode;
  
  MuiNumInput ni_exposure;			// exposure control
  /**
   * ni_framerate and ni_trigerate both edit adjstate.framerate; flp_framerate decides which of the
   * two is shown.
   */
  MuiNumInput ni_framerate;			// frame rate controls
  MuiNumInput ni_trigerate;
  MuiListInput lst_triggerinput;
  MuiDoxInput dox_mode;
  MuiFlip flp_framerate;

  CameraControlRS232 pan_camctrl;

  /**
   * card0 holds the buffer, resolution and trigger tabs; card wraps that capture box together with
   * the saved-presets panel.
   */
  MuiCard card, card0;
  int model;
  /**
   * submodel selects the camera name passed to both the camera state and the control panel; model
   * is only stored.
   */
  int submodel;

  MuiButton btn_test;
  
  public PIXCIDXXRaptorFalcon285Adjust(MuiFrame frame, Kpxlib pxlib, VideoImageObj obj,
    ImageVorkerVideo vorker, int options, int model, int submodel, String label)
  {
    super(frame, pxlib, obj, vorker, true, options);
    this.model = model;
    this.submodel = submodel;

    // Bit 1 of options forces a fresh camera state. Bit 4, below, does the same for the serial
    // parameters. A slot is also created whenever it is still null.
    if ((options & 1) != 0 
      || PIXCIDXXRaptorFalcon285Parms.keeper.camstate[getUnitID()] == null)
    {
      // a. first time through and/or reset specified; or
      // b. state is null from previous reset.
      // Create new camera state in accordance with specification.
      PIXCIDXXRaptorFalcon285Parms.keeper.camstate[getUnitID()] = new RaptorFalcon285State(cameraName(submodel));
    }
    // Pickup and clone previous adjustment state, if any.
    if ((options & 1) == 0 
      && PIXCIDXXRaptorFalcon285Parms.keeper.adjstate[getUnitID()] != null)
    {
      // Not the first time through and reset not specified,
      // so clone the previous adjustment state.
      adjstate = (PIXCIDXXRaptorFalcon285State) PIXCIDXXRaptorFalcon285Parms.keeper.adjstate[getUnitID()].clone();
    }
    else
    {
      adjstate = new PIXCIDXXRaptorFalcon285State(submodel);
    }
    // The base class reads adjustment parameters through captadjparms, so it must point at the
    // same object the widgets below write into.
    captadjparms = adjstate;
    // Construct other data.
    if ((options & 4) != 0 
      || PIXCIDXXRaptorFalcon285Parms.keeper.rs232parm[getUnitID()] == null)
    {
      PIXCIDXXRaptorFalcon285Parms.keeper.rs232parm[getUnitID()] = new RS232SerialControlParms();
    }
    if ((options & 4) != 0 
      || PIXCIDXXRaptorFalcon285Parms.keeper.camlinkparm[getUnitID()] == null)
    {
      PIXCIDXXRaptorFalcon285Parms.keeper.camlinkparm[getUnitID()] = new KxclibCamLinkSerialControlParms( obj != null );
    }
    if ((options & 4) != 0 
	  || PIXCIDXXRaptorFalcon285Parms.keeper.clserparm[getUnitID()] == null)
	{
		PIXCIDXXRaptorFalcon285Parms.keeper.clserparm[getUnitID()] = new CamLinkCOMSerialControlParms("EPX",8);
	}

    // The panel edits a clone of the kept camera state; the keeper is only updated from the
    // control panel in dispose.
    camstate = (RaptorFalcon285State) PIXCIDXXRaptorFalcon285Parms.keeper.camstate[getUnitID()].clone();
    // Without a video object the control talks through a COM-port Camera Link serial object with
    // clserparm; with one it uses the board library's serial link with camlinkparm. Bit 0x40 of
    // options suppresses the control's show-and-tell step here so setHooks can run it later.
    camctrl
      = pan_camctrl
      = new RaptorFalcon285Control( this,
      (RaptorFalcon285State)camstate,
      (obj==null) ? PIXCIDXXRaptorFalcon285Parms.keeper.clserparm[getUnitID()] : PIXCIDXXRaptorFalcon285Parms.keeper.camlinkparm[getUnitID()], // rs232parms
      label, 
      cameraName(submodel),
      
      (obj==null) ? new CamLinkCOMSerialControl("EPX", 8) : new KxclibCamLinkSerialControl(pxlib, getUnitID() ),
      (XXAP.okObscureEPIX() ? "EpixMode" : ""),
      (options & 0x40) != 0 ? CameraControlPanel.NOSHOWANDTELL
		  : 0);

    MoiFrases ph = new MoiFrases(this.getClass());

    ((Kxclib) pxlib).getKxcdevinfo(getUnitID());

    // Bound to the camera state's videoMode, not to adjstate, so it stays in step with the control
    // panel's own readout-mode widget.
    lst_videoMode = new MuiListInput(this, new RefIntVar(((RaptorFalcon285State)camstate).videoMode), ph, "Camera Readout Mode",
    		MuiStyle1.intWidth, true, 32);
    lst_videoMode.addItem(ph, "Ext. Triggered", IntX.CC('x','s'));
    lst_videoMode.addItem(ph, "Btn. Triggered", IntX.CC('b','s'));
    lst_videoMode.addItem(ph, "Live", 'c');
    lst_videoMode.fixVar();
    lst_videoMode.setTip(ph, "Camera's operating mode; a duplicate of the Readout Mode control for"
    		+ " convenience. See the Raptor Photonic camera's manual for more information.");
    
    // Single shot or continuous is kept as a character code in adjstate.mode.
    dox_mode = new MuiDoxInput(this, new RefIntVar(adjstate.mode), -1, true, 131072);
    dox_mode.add(ph, "Single Shot", 's', true);
    dox_mode.add(ph, "Continuous", 'c', true);
    dox_mode.fixVar();
    dox_mode.setTip(ph, "In camera modes where initiation of each exposure is controlled externally"
        + " (to the camera), whether the imaging board is to continuously generate"
        + " periodic exposure pulses.");
    
    // Stored as a character code: 'n' for none, '+' for rising edge, '-' for falling edge.
    lst_triggerinput = new MuiListInput(this, new RefIntVar(adjstate.trigger), ph, "Trigger Input",
    		MuiStyle1.intWidth, true, 32);
    lst_triggerinput.addItem(ph, "None", 'n');
    lst_triggerinput.addItem(ph, "Rising Edge", '+');
    lst_triggerinput.addItem(ph, "Falling Edge", '-');
    lst_triggerinput.fixVar();
    lst_triggerinput.setTip(ph, "In camera modes where initiation of each exposure is controlled"
        + " externally (to the camera), how each single exposure is to be triggered:"
        + " By clicking Snap"
        + " (no external trigger), the rising edge of an external trigger, or the"
        + " falling edge of an external trigger.");

    // The exposure bounds are a fixed minimum and 2^16 * 2^7 / 30.49, which is 8388608 / 30.49,
    // about 275127, in the constraint's time units.
    ni_exposure = new MuiNumInput( this, ph, "Controlled Exposure", null,
		      new RefDblVar(adjstate.exposure), new MoiConstraintDblTime(
		    		  0.03279763857002296, Math.pow(2.0, 16.0) * Math.pow(2.0, 7.0) * 1.0 / 30.49), new MoiStrDblTime('f',
		    		  3, MuiStyle1.intWidth, 15,
		    		  2, 2),
		      new MoiIncDecDbl(10.0), MuiStyle1.intWidth, -1069481952);
    ni_exposure.setTip(ph, "In camera modes where the duration of each exposure is controlled"
        + " externally (to the camera) and by the imaging board, the duration of"
        + " the exposure pulses.");		

    // The frequency bounds run from 1/200 = 0.005 to 15.0.
    ni_framerate = new MuiNumInput( this, ph, "Controlled Frame Rate", null,
    	  new RefDblVar(adjstate.framerate), new MoiConstraintDblFreq( (double)1/(double)200,
    	  15.0), new MoiStrDblFreq('f', 3,
    	  MuiStyle1.intWidth, 786438,
    	  262144, 262144),
    	  new MoiIncDecDbl(1.0),
    	  MuiStyle1.intWidth, -1069481952);
    ni_framerate.setTip(ph, "In camera modes where the initiation of each exposure is controlled"
        + " externally (to the camera) and where the imaging board is generating"
        + " periodic exposure pulses, the period, or rate, of the exposure pulses.");

    // Uses the same variable and bounds as ni_framerate and differs only in label, display format
    // and a finer step of 0.01.
    ni_trigerate = new MuiNumInput( this, ph, "Min. Retrigger Period", null,
      	  new RefDblVar(adjstate.framerate), new MoiConstraintDblFreq( (double)1/(double)200,
      	  15.0), new MoiStrDblFreq('f', 3,
      	  MuiStyle1.intWidth, 786528,
      	  64, 262144),
      	  new MoiIncDecDbl(0.01),
      	  MuiStyle1.intWidth, -1069481952);
      
    btn_test = new MuiButton(this, ph, "Test", 64);
      	  
    // Keys 'f' and 't' pick which rate input is shown; both still write to the same framerate.
    flp_framerate = new MuiFlip();
    flp_framerate.addFlip('f', ni_framerate);
    flp_framerate.addFlip('t', ni_trigerate);

    // Reads the initial widget values into adjstate before enable states are set, so adjstate and
    // widgets agree from the start.
    getMuiInput(null);
    setMuiDisable(camstate);

    // Despite its name, this box holds only the readout-mode list.
    MuiBoxN panTriggerRate = new MuiBoxN(ph, "Trigger", new GridBagLayout(), 3407872);
    AwtX.gridBagAdd(panTriggerRate, 0, -1, 1, 1, GridBagConstraints.EAST, lst_videoMode);
    
    MuiBoxN resolutionPanel = new MuiBoxN(ph, "Resolution", new GridBagLayout(), 3407872);
    AwtX.gridBagAdd(resolutionPanel, 0, -1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_aoiall, MuiStyle.getScaledVerticalInsets());
    AwtX.gridBagAdd(resolutionPanel, 0, -1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_aoisub);

    // The Test button is added only when one of these XXAP checks passes; otherwise it exists but
    // is not laid out.
    if (XXAP.okObscureEPIX() || XXAP.okCustomized("contact@camera-vendor.example") )
    {
      AwtX.gridBagAdd(resolutionPanel, 0, -1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_test);
    }

    MuiBoxN panelNotes = new MuiBoxN(ph, "Note", new GridBagLayout(), 3407872);
    addPreliminaryWarning(panelNotes);
    
	  // Capture tabs: the base class's buffer box, the resolution buttons and the trigger box.
	  card0 = new MuiCard(393216);
	  card0.addCard(ph, "Buf", "Capt Buf", box_bufs);
	  card0.addCard(ph, "Res", "Capt Res", resolutionPanel);
	  card0.addCard(ph, "Trig", "Capt Trig", panTriggerRate);

	  card = new MuiCard(1310720);
    card.addCard(ph, "Capt", new MuiBox1(ph, "Capture",
        new MuiBorderPanel(null, null, card0, null, box_live)));
    card.addCard(ph, "Preset", pan_saved);
    
    swingSetLayout(new BorderLayout());
		swingAdd(BorderLayout.EAST, new MuiBox1(label, pan_camctrl));
    // The center box is titled with the board name when there is no video object, or else with the
    // model name of that unit's configured model.
    swingAdd(BorderLayout.CENTER, new MuiBox1(
			(obj==null) ? pxlib.getBoardName() : pxlib.modelName(pxlib.getConfModel(obj.getUnitID()), true), card));
    
    pack();
    setDefaultLocation();
    setVisible(true);

    // When bit 0x40 is set, hooks are left for a later setHooks call, which also runs the
    // control's show-and-tell.
    if ((options & 0x40) == 0)
    {
      super.setHooks();		// MuiInputee
    }
  }

  // for customizer
  protected void setHooks()
  {
    // Runs show-and-tell only in the 0x40 case, matching the NOSHOWANDTELL flag given to the
    // control in the constructor.
    if ((_options & 0x40 ) != 0 
    			&& pan_camctrl instanceof RaptorFalcon285Control)
    {
      ((RaptorFalcon285Control) pan_camctrl).showAndTell();
    }
    super.setHooks();
  }
  
  // Caller is assumed to take care of hiding, removing from containers,
  // and destroying all references except those held by MuiInputee.
  public void dispose()
  {

    // Saves camera state, serial parameters and adjustment state into keeper. The next panel for
    // this unit resumes from them unless the options reset bits say otherwise.
    if (pan_camctrl != null)
    {
      // A ClassCastException means the control now holds another camera's state; the kept camera
      // state is then left unchanged.
      try
      {
        PIXCIDXXRaptorFalcon285Parms.keeper.camstate[getUnitID()]
	  = (RaptorFalcon285State) pan_camctrl.getCameraState();
      }
      catch (ClassCastException e)
      {
	// User has changed camera and control panel.
      }
      // The three class-name checks store the control's serial parameters only in the keeper slot
      // whose current object has the same class, so a COM-port parameter object never lands in the
      // board-link slot or the reverse.
      if (pan_camctrl.getRS232Parms().getClass().getName()
          .equals(PIXCIDXXRaptorFalcon285Parms.keeper.rs232parm[getUnitID()].getClass().getName()))
      {
        // User hasn't changed camera and control panel.
        PIXCIDXXRaptorFalcon285Parms.keeper.rs232parm[getUnitID()] = (RS232SerialControlParms) pan_camctrl.getRS232Parms();
      }
      if (pan_camctrl.getRS232Parms().getClass().getName()
          .equals(PIXCIDXXRaptorFalcon285Parms.keeper.camlinkparm[getUnitID()].getClass().getName()))
      {
        // User hasn't changed camera and control panel.
        PIXCIDXXRaptorFalcon285Parms.keeper.camlinkparm[getUnitID()] = (KxclibCamLinkSerialControlParms) pan_camctrl.getRS232Parms();
      }      
      if (pan_camctrl.getRS232Parms().getClass().getName()
    	          .equals(PIXCIDXXRaptorFalcon285Parms.keeper.clserparm[getUnitID()].getClass().getName()))
      {
    	// User hasn't changed camera and control panel.
    	PIXCIDXXRaptorFalcon285Parms.keeper.clserparm[getUnitID()] = (CamLinkCOMSerialControlParms) pan_camctrl.getRS232Parms();
      }      
      // A clone is stored, so later edits to this panel's adjstate cannot reach the keeper.
      PIXCIDXXRaptorFalcon285Parms.keeper.adjstate[getUnitID()] 
	= (PIXCIDXXRaptorFalcon285State) adjstate.clone();
    }
    // The control is disposed only after its state and parameters have been read above.
    if (pan_camctrl != null)
    {
      pan_camctrl.dispose();
    }
    super.dispose();		// MuiInputee
  }

  public static int getAdjustPanelType()
  {
    return TYPECAMERACUSTOM;
  }

  // Doesn't return anything; modifies some of its fields as a side effect.
  void getMuiInput(Object source)
  {
	// Copies widget values into adjstate. The source argument decides which of the two rate inputs
	// supplies framerate.
	adjstate.mode = dox_mode.getTheVar().get();
	adjstate.trigger = lst_triggerinput.getTheVar().get();
	adjstate.exposure = ((RefDbl)ni_exposure.getTheVar()).get();
	// With a null source both branches run, and ni_trigerate is read last, so its value wins.
	if (source == null || source == ni_framerate)
		adjstate.framerate = ((RefDbl)ni_framerate.getTheVar()).get();
	if (source == null || source == ni_trigerate)
	  adjstate.framerate = ((RefDbl)ni_trigerate.getTheVar()).get();  	// both rate controls share the same value

	// The base class then reads its own widgets from the same source.
	super.getMuiInput(source);
  }

  void setMuiInput()
  {
    // Pushes adjstate and the camera's videoMode back into the widgets, the reverse of
    // getMuiInput.
    ni_exposure.updateVar(adjstate.exposure);
    ni_framerate.updateVar(adjstate.framerate);
    ni_trigerate.updateVar(adjstate.framerate);			// the two frame rate controls sync to the same value
    lst_triggerinput.updateVar(adjstate.trigger);
    dox_mode.updateVar(adjstate.mode);
    
    lst_videoMode.updateVar(((RaptorFalcon285State) camstate).videoMode);
    super.setMuiInput();
  }

  void setMuiConstraints(CameraState camstate, Kpxvidstate vidstate)
  {
    RaptorFalcon285State mycamstate = (RaptorFalcon285State) camstate;

    super.setMuiConstraints(camstate, vidstate);
  }

  void setMuiDisable(CameraState camstate, Kpxvidstate vidstate)
  {
    RaptorFalcon285State mycamstate = (RaptorFalcon285State) camstate;

    // The readout-mode list is active only while the control reports its channel open or offline.
    lst_videoMode.setActive(pan_camctrl.isChannelOpenOrOffline(), 0);
    
    super.setMuiDisable(camstate, vidstate);
  }

  void formatToCameraAndWidgets(CameraState camstate,Kpxvidstate vidstate)
  {
  	// Copies the format's subsampling and viewed size into the camera AOI before the base class
  	// runs and before the control stream is rebuilt, so the upload carries the new AOI.
  	RaptorFalcon285State mycamstate = (RaptorFalcon285State) camstate;
  	
  	// pick up subsampling (x in high byte, y in low byte) when the pixel ratios are unscaled
    if (vidstate.vidformat.pixelwidth[1] == 1 && 
    		vidstate.vidformat.pixelheight[1] == 1)
  	  mycamstate.subsample = (vidstate.vidformat.pixelwidth[0] << 8) | (vidstate.vidformat.pixelheight[0]  & 0xff);
  	// track ROI info
	  mycamstate.aoiHeight = vidstate.vidformat.yviddim[1] * (mycamstate.subsample & 0xff);
	  // Unlike the low byte, the x factor is shifted but not masked, so any bits above the second
	  // byte stay in it.
	  mycamstate.aoiWidth = vidstate.vidformat.xviddim[1] * (mycamstate.subsample >> 8);
	  
	  super.formatToCameraAndWidgets(camstate, vidstate);
	  
	  uploadCameraToFormat(camstate, vidstate); 
  }

  /**
   * Reverse of formatToCameraAndWidgets; both packed factors must be nonzero because they are
   * divisors. Example: aoiWidth 1280 with subsample 0x0201 gives xviddim[1] = 640 and pixel width
   * 2/1.
   */
  void cameraToFormatAndWidgets(CameraState camstate, Kpxvidstate vidstate)
  {
    RaptorFalcon285State mycamstate = (RaptorFalcon285State) camstate;
    
    // updates the video dimensions and pixel ratios from the camera's AOI and subsampling
    
  	vidstate.vidformat.yviddim[1] = mycamstate.aoiHeight
      							/ (mycamstate.subsample & 0xff);
	  vidstate.vidformat.xviddim[1] = mycamstate.aoiWidth 
        						/ (mycamstate.subsample >> 8);
	
  	// Pixel ratios are written as factor over 1, the same unscaled form formatToCameraAndWidgets
  	// requires before it reads subsampling back.
  	vidstate.vidformat.pixelwidth[0] = mycamstate.subsample >> 8;
  	vidstate.vidformat.pixelwidth[1] = 1;
  	vidstate.vidformat.pixelheight[0] = mycamstate.subsample & 0xff;
  	vidstate.vidformat.pixelheight[1] = 1;
  	
  	super.cameraToFormatAndWidgets(camstate, vidstate);

  	uploadCameraToFormat(camstate, vidstate); 
  }

  void widgetsToCameraAndFormat(CameraState camstate, Kpxvidstate vidstate, Object source)
  {
  	RaptorFalcon285State mycamstate = (RaptorFalcon285State) camstate;
  	
  	// The base class applies the widget changes first; the control stream is then rebuilt from the
  	// updated camera state.
  	super.widgetsToCameraAndFormat(camstate, vidstate, source);
  	
  	uploadCameraToFormat(camstate, vidstate); 
  }

  private void ratecalc(CameraState camstate,
                        Kpxvidstate vidstate)
  {
    RaptorFalcon285State mycamstate = (RaptorFalcon285State) camstate;
  }

  private void framemode(Kpxvidstate vidstate)
  {

  }
  
  /**
   * The Test button starts a background test, the readout-mode list is forwarded to the control
   * panel, and any other input is read into adjstate before the base class handles it.
   */
  public void muiAction(Object source, Object arg, Object extra)
  {
  	if (source == btn_test)
  	{
  		// Test starts its own thread in its constructor, so this call returns at once.
  		new Test((RaptorFalcon285Control)pan_camctrl);
  	}  	
	else if (source == lst_videoMode)
	{
		// relay changes to the embedded widget
		if (pan_camctrl instanceof RaptorFalcon285Control)
		{
			((RaptorFalcon285Control) pan_camctrl).lst_videoMode.updateVar(lst_videoMode.getTheVar().get());
			((RaptorFalcon285Control)pan_camctrl).muiAction(((RaptorFalcon285Control)pan_camctrl).lst_videoMode, null);
    }
  }
  else
  {
			if (source instanceof MuiInput)
			{
				getMuiInput(source);	// retrieve widgets input
			}
			super.muiAction1(source, arg);
  }
}

  protected void aoiToWidgetsAndCameraAndFormat(CameraState camstate, Kpxvidstate vidstate, Jpxywindow viviewrect,
      Jpxywindow jpviewrect, Jpxywindow aoi)
  {
    // Turns a viewing AOI into a camera AOI in sensor pixels, then sets the format's viewed size
    // from it.
    RaptorFalcon285State mycamstate = (RaptorFalcon285State) camstate;
	int subx = mycamstate.subsample >> 8;
	int suby = mycamstate.subsample & 0xff;
	// A null AOI selects the full sensor, MAXWIDTH by MAXHEIGHT at offset 0,0.
	if (aoi == null)
	{
		mycamstate.aoiLeft = 0;
		mycamstate.aoiTop = 0;
		mycamstate.aoiWidth = mycamstate.MAXWIDTH;
		mycamstate.aoiHeight = mycamstate.MAXHEIGHT;
	}
	else
	{
		int xDeviceIncrement = 1;  // fixed device increment
		int xLcmSubsampleIncrement = IntX.lcm(subx, xDeviceIncrement);
		// The step is the least common multiple of the subsampling factor, the device increment
		// and the format's data increment (at least 1). Example: subx 2 and xdatdim[3] 4 give a
		// step of 4.
		int xCamSubsampleIncrement = IntX.lcm(xLcmSubsampleIncrement, Math.max(1, vidstate.vidformat.xdatdim[3]));

		int yDeviceIncrement = 1;  // fixed device increment
		int yLcmSubsampleIncrement = IntX.lcm(suby, yDeviceIncrement);
		int yCamSubsampleIncrement = IntX.lcm(yLcmSubsampleIncrement, Math.max(1, vidstate.vidformat.ydatdim[3]));
		  	
		// Scales AOI coordinates by the subsampling factor and rounds down to the step. Example
		// with a step of 4 and subx 2: nwx 5 gives 4 * (10 / 4) = 8, and xdim 3 gives max(4, 4 *
		// (6 / 4)) = 4, so the width is never below one step.
		mycamstate.aoiLeft = xCamSubsampleIncrement * ((subx * aoi.nwx) / xCamSubsampleIncrement);
		mycamstate.aoiTop = yCamSubsampleIncrement * ((suby * aoi.nwy) / yCamSubsampleIncrement);
		mycamstate.aoiWidth = Math.max(xCamSubsampleIncrement, xCamSubsampleIncrement *
					((subx * aoi.xdim()) / xCamSubsampleIncrement));
		mycamstate.aoiHeight = Math.max(yCamSubsampleIncrement, yCamSubsampleIncrement *
					((suby * aoi.ydim()) / yCamSubsampleIncrement));
  		
	}
	
	vidstate.vidres.x.setmaxdatsamples = 3;
	vidstate.vidres.x.setmaxvidsamples = 3;
	vidstate.vidres.y.setmaxdatsamples = 3;
	vidstate.vidres.y.setmaxvidsamples = 3;

	// Viewed size is the camera AOI divided by subsampling; the 4-pixel width above becomes
	// xviddim[1] = 2.
	vidstate.vidformat.yviddim[1] = mycamstate.aoiHeight / suby;
    vidstate.vidformat.xviddim[1] = mycamstate.aoiWidth / subx;
		
  	((RaptorFalcon285Control)pan_camctrl).setStateConstraints(((RaptorFalcon285Control)pan_camctrl).ni_aoiHeight, mycamstate);
	uploadCameraToFormat(camstate, vidstate);  	
  }

  protected boolean isCaptureSubEnabled(CameraState camstate, Kpxvidstate vidstate)
  {
  	RaptorFalcon285State mycamstate = (RaptorFalcon285State) camstate;
  	
  	int subx = mycamstate.subsample >> 8;
    int suby = mycamstate.subsample & 0xff;
    
  	// True only when the video and data samples on both axes equal the full sensor size divided by
  	// subsampling.
  	if (vidstate.vidres.x.vidsamples == mycamstate.MAXWIDTH / subx
	    && vidstate.vidres.x.datsamples == mycamstate.MAXWIDTH / subx
	    && vidstate.vidres.y.vidsamples == mycamstate.MAXHEIGHT / suby
	    && vidstate.vidres.y.datsamples == mycamstate.MAXHEIGHT / suby)
	  return true;
    else return false;
  }

  protected boolean isCaptureAllEnabled(CameraState camstate, Kpxvidstate vidstate)
  {
  	RaptorFalcon285State mycamstate = (RaptorFalcon285State) camstate;

  	int subx = mycamstate.subsample >> 8;
    int suby = mycamstate.subsample & 0xff;
    
	// True only when the video samples match the viewed size on both axes but that size is not the
	// full subsampled sensor; otherwise false.
	if (vidstate.vidres.x.vidsamples == vidstate.vidformat.xviddim[1]
	    && vidstate.vidres.y.vidsamples == vidstate.vidformat.yviddim[1])
	{
    	if (vidstate.vidres.x.vidsamples == mycamstate.MAXWIDTH / subx
    		&& vidstate.vidres.x.datsamples == mycamstate.MAXWIDTH / subx
    		&& vidstate.vidres.y.vidsamples == mycamstate.MAXHEIGHT / suby
    		&& vidstate.vidres.y.datsamples == mycamstate.MAXHEIGHT / suby)
	  return false;
	else return true;
	}
    else return false;
  }
  
  /**
   * Keeps the first cntarea bytes of cntldata8 (the reset, transmit-end, receive-end and init
   * segments) and appends the control's current upload stream after them. cntlcntadj records its
   * length so downloadFormatToCamera can find it again.
   */
  private void uploadCameraToFormat(CameraState camstate, Kpxvidstate vst)
  {
		if (pan_camctrl == null)
	    	return;
	    try
	    {
	        int cntarea = vst.camcntl.cntlcntreset + vst.camcntl.cntlcntxmteot +
	                vst.camcntl.cntlcntrcveot + vst.camcntl.cntlcntinit;
	
	        byte[] camdata = pan_camctrl.getUploadDataStream(CameraControlPanel.STREAMFORMAT_LENGTHDATA);
	        byte[] dest = new byte[cntarea + camdata.length];
	        System.arraycopy(vst.camcntl.cntldata8, 0 /*offset*/, dest, 0, cntarea);
	        System.arraycopy(camdata, 0 /*offset*/, dest, cntarea, camdata.length);
	        vst.camcntl.cntldata8 = dest;
	        vst.camcntl.cntlcntadj = camdata.length;

	        // Timeout and retry count are only raised, never lowered. Retries become at least one
	        // more than the control's own count.
	        vst.camcntl.cntlrcvtout = Math.max(vst.camcntl.cntlrcvtout,
	                pan_camctrl.getUploadDataTimeout());
	        vst.camcntl.cntlretries = Math.max(vst.camcntl.cntlretries,
	                pan_camctrl.getUploadDataRetries() + 1);
	    }
	    catch (SerialControlException e)
	    {
	    	// A serial error is posted to the error log and not rethrown, so the conversion hook
	    	// that called this still finishes.
	    	ErrLog.post(this, e);
	    }  
  }
  
  void downloadFormatToCamera(CameraState camstate, Kpxcamcntl vca)
  {
	// Acts only in control mode 4 when an appended segment exists. The segment is read at the same
	// offset uploadCameraToFormat used, the sum of the four leading counts.
	if (vca.cntlmode == 4) 
	{
		if (vca.cntlcntadj != 0)
		{
	      try
	      {
	          byte[] camdata = new byte[vca.cntlcntadj];
	          System.arraycopy(
	          vca.cntldata8,
	          vca.cntlcntreset+vca.cntlcntxmteot+vca.cntlcntrcveot+vca.cntlcntinit,
	          camdata, 0, camdata.length);
	          pan_camctrl.setUploadDataStream(camdata);
	
	      }
	      catch (SerialControlException e)
	      {
	      	ErrLog.post(this, e);
	      }
	  	}
		else return;
	}
	else return;
  }
  private String cameraName(int submodel)
  {
  	// Maps the two known submodel codes to display names; any other code yields an empty name.
  	String cameraName = "";
  	switch (submodel)
    {
    case 16129:
      cameraName = "Falcon 285";
      break;
    case 16130:
      cameraName = "Kite";
      break;
    }
    return cameraName;
  }
  class Test implements Runnable
  {
    RaptorFalcon285Control control;
    /**
     * Set once in the constructor; the thread is a daemon, so it does not keep the program alive.
     */
    volatile Thread thrd = null;

    public Test(RaptorFalcon285Control control)
    {
      this.control = control;

      // Since this method will not return quickly, run it under a separate thread.
      thrd = new Thread(MuiSystem.theDaemonThreadGroup, this,
      MuiSystem.theThreadNamePrefix+"-FalconTest");
      thrd.setDaemon(true);
      thrd.start();
    }

    /**
     * Another form of the test. It strobes before each of four register-pair reads, joins high and
     * low bytes into one 16-bit value and compares it with 0, 1004, 0 and 1002. On a mismatch it
     * posts a warning and leaves the loop.
     */
    public void run1()
    {
    	Thread.currentThread().setPriority(Thread.MIN_PRIORITY);

    	RaptorFalcon285State state;
    	state = (RaptorFalcon285State) control.state;

    	try
    	{
        	// repeat the test as many times as the exposure value says
        	for (int i=0; i < (int) state.exposure; i++)
        	{
            	// strobe the bench
        		strobe();
        		
        		// read back 16-bit values (high byte, low byte) and compare
        		int exposureTime = (control.query(0xDE)&0xff) << 8 | control.query(0xDD)&0xff;
        		if (exposureTime != 0)
        		{
              MuiSystem.theErrorLog.postWarning(control,
                  new Frase(control.errorMessage(control.
                  mesgUnexpectedResponse,
                  "((query(0xDE)&0xFF)<<8) | (query(0xDD)&0xFF)",
                  Integer.toString(exposureTime, 0x10))));
              break;
            }
            strobe();
        		exposureTime = (control.query(0xE0)&0xff) << 8 | control.query(0xDF)&0xff;
        		if (exposureTime != 1004)
        		{
              MuiSystem.theErrorLog.postWarning(control,
                  new Frase(control.errorMessage(control.
                  mesgUnexpectedResponse,
                  "((query(0xE0)&0xFF)<<8) | (query(0xDF)&0xFF)",
                  Integer.toString(exposureTime, 0x10))));
              break;
            }
            strobe();
        		exposureTime = (control.query(0xDA)&0xff) << 8 | control.query(0xD9)&0xff;
        		if (exposureTime != 0)
        		{
              MuiSystem.theErrorLog.postWarning(control,
                  new Frase(control.errorMessage(control.
                  mesgUnexpectedResponse,
                  "((query(0xDA)&0xFF)<<8) | (query(0xD9)&0xFF)",
                  Integer.toString(exposureTime, 0x10))));
              break;
            }
            strobe();
        		exposureTime = (control.query(0xDC)&0xff) << 8 | control.query(0xDB)&0xff;
        		if (exposureTime != 1002)
        		{
              MuiSystem.theErrorLog.postWarning(control,
                  new Frase(control.errorMessage(control.
                  mesgUnexpectedResponse,
                  "((query(0xDC)&0xFF)<<8) | (query(0xDB)&0xFF)",
                  Integer.toString(exposureTime, 0x10))));
              break;
            }

            // pause before sending next command
            ((CameraControlRS232)control).rs232.sleep(100);

            // extra pause after every 10 cycles
            if ( ( i + 1 ) % 10 == 0 )
        		{
          		((CameraControlRS232)control).rs232.sleep(250);
        		}
            // extra pause after every 50 cycles
            if ( ( i + 1 ) % 50 == 0 )
        		{
          		((CameraControlRS232)control).rs232.sleep(250);
        		}
            // longer pause after every 100 cycles
            if ( ( i + 1 ) % 100 == 0 )
        		{
          		((CameraControlRS232)control).rs232.sleep(1500);
        		}
        	}
    	}
      catch (SerialControlException e) {}
    }

    /**
     * Each cycle strobes once, then checks eight single-byte registers against 0 or the bytes of
     * 1004 and 1002. The first mismatch ends the whole run. Any SerialControlException also ends
     * it without a warning.
     */
    public void run()
    {
    	Thread.currentThread().setPriority(Thread.MIN_PRIORITY);

    	RaptorFalcon285State state;
    	state = (RaptorFalcon285State) control.state;

    	try
    	{
        	// repeat the test as many times as the exposure value says
        	for (int i=0; i < (int) state.exposure; i++)
        	{
            	// strobe the bench
        		strobe();
        		 
        		// read back single bytes and compare
        		if (!test(222, 0)) return; 
       			if (!test(221, 0)) return; 
        		if (!test(218, 0)) return;
        		if (!test(217, 0)) return;
        		// The high and low bytes of 1004 are 3 and 236, and those of 1002 are 3 and 234.
        		if (!test(224, (1004>>8)&0xff)) return;
                if (!test(223, 1004&0xff)) return;
                if (!test(220, (1002>>8)&0xff)) return;
                if (!test(219, 1002&0xff)) return;

            // pause before sending next command
            ((CameraControlRS232)control).rs232.sleep(1000);

            // and another pause
            ((CameraControlRS232)control).rs232.sleep(1000);

            // longer pause after every 100 cycles
            if ( ( i + 1 ) % 100 == 0 )
        		{
          		((CameraControlRS232)control).rs232.sleep(1500);
        		}
        		
        	}
    	}
      catch (SerialControlException e) {}
    }

    /**
     * Raises and then lowers the same general-purpose output to make one pulse. A library error is
     * ignored, so the test goes on without the pulse.
     */
    void strobe()
    {
      try
      {
        PIXCIDXXRaptorFalcon285Adjust.this.pxlib.setGpout(1, 0, 1);
        PIXCIDXXRaptorFalcon285Adjust.this.pxlib.setGpout(1, 0, 0);
      }
      catch (JpxerrnoException e) {}
    }

    /**
     * Masks the reply to its low byte before comparing. On a mismatch it posts a warning with the
     * command and reply in hex and returns false.
     */
    boolean test(int cmd, int n)
        throws SerialControlException
    {
      int temp = control.query(cmd)&0xff;
      if (temp != n)
      {
        MuiSystem.theErrorLog.postWarning(control,
            new Frase(control.errorMessage(control.
            mesgUnexpectedResponse,
            "((query(" + Integer.toString(cmd, 0x10)
            + ")&0xFF)",
            Integer.toString(temp, 0x10))));
        return false;
      }
      return true;
    }
  }

}
