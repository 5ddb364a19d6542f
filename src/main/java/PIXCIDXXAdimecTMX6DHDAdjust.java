/*
 * Builds the capture-adjustment window for one camera family on a frame-grabber unit and keeps
 * three views in step: the camera state held by the serial control panel, this window's trigger
 * and rate settings in adjstate, and the grabber's video format in a Kpxvidstate.
 * cameraToFormatAndWidgets and widgetsToCameraAndFormat push settings toward the format, with
 * ratecalculation turning exposure and frame rate into exsync and prin counts;
 * formatToCameraAndWidgets reads those registers back into settings. Per-unit state lives in the
 * static keeper arrays indexed by getUnitID(): the constructor clones it in and dispose writes it
 * back. Nested panels add color calibration, driven by searches over camera gain and output
 * offset, and a frame-counter readout taken from the first pixels of each image.
 */
import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

class PIXCIDXXAdimecTMX6DHDAdjust extends XCAPCaptureAdjustPanel implements MuiInputee
{
	/**
	 * Shared holder of per-unit state. Every window for a unit reads and writes slot getUnitID()
	 * of its arrays, so settings outlive a single window.
	 */
	final PIXCIDXXAdimecTMX6DHDParms keeper = PIXCIDXXAdimecTMX6DHDParms.keeper;
	MuiListInput lst_videoMode;
	/**
	 * ni_framerate and ni_trigerate are both bound to adjstate.framerate; flp_framerate shows only
	 * one of them, chosen by the trigger input.
	 */
	MuiNumInput ni_exposure, ni_framerate, ni_trigerate;

	MuiListInput lst_triginput, lst_bitpack;
	MuiDoxInput dox_trigmode;
	MuiFlip flp_framerate;
	
	
	/**
	 * The same object is assigned to captadjparms, so the superclass and this class edit one
	 * settings instance.
	 */
	PIXCIDXXAdimecTMX6DHDState	adjstate = null;
	
	/**
	 * Also stored in camctrl, so the superclass works through the same control panel.
	 */
	CameraControlRS232 pan_camctrl;
	MuiCard card;
	MuiCard captureCard;
	/**
	 * model decides whether bit packing is possible (fpgaCL2E1Series); submodel picks the camera
	 * name and whether color widgets are built.
	 */
	int model, submodel;
	MuiStdBtn btn_std;
	/**
	 * Read and replaced only inside synchronized(this) in muiAction; it is set to null when the
	 * dialog reports back as closed.
	 */
	MuiDialog dlg_tip;
	Frase mesgTip;
	/**
	 * Kept as a field because snapExsyncParameters passes it on after construction.
	 */
	MuiBoxN box_trig;
	  
	public PIXCIDXXAdimecTMX6DHDAdjust(MuiFrame win, Kpxlib pxlib, VideoImageObj io, ImageVorkerVideo iv, int options,
	                                   int model, int submodel, String title)
	{
		super(win, pxlib, io, iv, true, options);
		  
		this.model = model;
		this.submodel = submodel;
		
		// Options bit 1 discards any kept camera state. Without it, a fresh state is made only
		// when the unit has none yet.
		if (	(options & 1) != 0
			||	PIXCIDXXAdimecTMX6DHDParms.keeper.camstate[getUnitID()] == null
			)
			PIXCIDXXAdimecTMX6DHDParms.keeper.camstate[getUnitID()] = new AdimecTMX6DHDState();
		
		// The kept adjust state is cloned, so edits in this window reach the keeper only when
		// dispose copies them back.
		if (	! ((options & 1) != 0)
			&&	PIXCIDXXAdimecTMX6DHDParms.keeper.adjstate[getUnitID()] != null
			)
			captadjparms = adjstate = (PIXCIDXXAdimecTMX6DHDState)
							PIXCIDXXAdimecTMX6DHDParms.keeper.adjstate[getUnitID()].clone();
		else
			captadjparms = adjstate = new PIXCIDXXAdimecTMX6DHDState(); 
		
		// Capture bit 2 forces fresh serial parameters. Otherwise, with a live device and a
		// ctrlmode other than OFFLINE, the kept parameters are marked open again.
		if (	(options & 4) != 0
			||	keeper.camlinkparm[getUnitID()] == null
			) 
			keeper.camlinkparm[getUnitID()] = new KxclibCamLinkSerialControlParms(io != null);
		else
			if (	io != null
				&& 	keeper.camstate[getUnitID()].ctrlmode != CameraState.OFFLINE
				) 
				keeper.camlinkparm[getUnitID()].open = 1;
		
		// camstate is a private clone as well; dispose stores the control panel's current state
		// rather than this copy.
		this.camstate = (AdimecTMX6DHDState) keeper.camstate[getUnitID()].clone();
	    
		MoiFrases mf = new MoiFrases(this.getClass());
		mesgTip = mf.ftext(
				"The camera manufacturer has not precisely specified allowable limits for the Controlled Frame Rate.  " +
				"Image quality will be affected if the Controlled Frame Rate is too large.  " +
				"Reduce the Controlled Frame Rate as needed for acceptable image quality.");

		// With io null there is no device, so the serial parameters and control come from
		// nullPxlibCameraLinkSerialControlParms() and nullPxlibCameraLinkSerialControl(). Options
		// bit 0x40 passes NOSHOWANDTELL, matching the deferred showAndTell in setHooks.
		pan_camctrl = new AdimecTMX6DHDControl
						(this,(AdimecTMX6DHDState) camstate,
						io == null
						?
						nullPxlibCameraLinkSerialControlParms()
						:
						keeper.camlinkparm[getUnitID()],
						title, cameraName(submodel),
						io == null 
						?
						nullPxlibCameraLinkSerialControl()
						:
						new KxclibCamLinkSerialControl(pxlib, getUnitID()),
						(options & 0x40) != 0 ? CameraControlPanel.NOSHOWANDTELL : 0
						);
		camctrl = pan_camctrl;
		
		// kxcinfo may be null. The packing choice below then still offers "On", because only a
		// known fpgalevel below 2 withholds it.
		Kxcdevinfo kxcinfo = ((Kxclib) pxlib).getKxcdevinfo(getUnitID());
		
		// Bound to the camera state's videoMode, not to adjstate. Its changes are forwarded to the
		// control panel's own video-mode list in muiAction.
		lst_videoMode = new MuiListInput(this, new RefIntVar(((AdimecTMX6DHDState) camstate).videoMode),
	                                     mf, "Camera Video Mode", MuiStyle.intWidth, true, 32);
	    lst_videoMode.addItem(mf, "Continuous - Free Run",  IntX.CC('c','f'));
	    lst_videoMode.addItem(mf, "Continuous - Ext. Sync", IntX.CC('c','s'));
	    lst_videoMode.addItem(mf, "Triggered Mode",         IntX.CC('e','t'));
	    lst_videoMode.addItem(mf, "Controlled Mode",        IntX.CC('e','p'));
	    lst_videoMode.fixVar();
	    lst_videoMode.setTip(mf, "Camera's operating mode; a duplicate of the Video Mode control for convenience. " +
			                 "See the Adimec camera's manual for more information.");

	    // The codes 's' (single shot) and 'c' (continuous) are the values tested in setMuiDisable,
	    // framemode and the format methods.
	    dox_trigmode = new MuiDoxInput(this, new RefIntVar(adjstate.trigmode), -1,
	                                   true, 131072);
	    dox_trigmode.addItem(mf, "Single Shot", 's', true);
	    dox_trigmode.addItem(mf, "Continuous",  'c', true);
	    dox_trigmode.fixVar();
	    dox_trigmode.setTip(mf,"In camera modes where initiation of each exposure is controlled externally " +
			                "(to the camera), whether the frame grabber is to continuously generate periodic exposure pulses.");
	    
	    // The codes 'n', '+' and '-' map to PRINC bits 1 and 0x10 in widgetsToCameraAndFormat and
	    // are read back by the switch in formatToCameraAndWidgets.
	    lst_triginput = new MuiListInput(this,	new RefIntVar(adjstate.triginput), mf,
	                                    "Trigger Input",	MuiStyle.intWidth, true, 32);
	    lst_triginput.addItem(mf, "None", 'n');
	    lst_triginput.addItem(mf, "Rising Edge", '+');
	    lst_triginput.addItem(mf, "Falling Edge", '-');
	    lst_triginput.fixVar();
	    lst_triginput.setTip(mf, "In camera modes where initiation of each exposure is controlled externally (to the camera), " +
							  "how each single exposure is to be triggered: By clicking Snap (no external trigger), the rising " +
							  "edge of an external trigger, or the falling edge of an external trigger.");
	    
	    // These first limits hold only until setMuiConstraints replaces them with limits derived
	    // from the count range.
	    ni_exposure = new MuiNumInput(this, mf, "Controlled Exposure", null,
	                                 new RefDblVar(adjstate.exposure),
	                                 new MoiConstraintDblTime(0.03279763857002296,
	                                 Math.pow(2.0,16.0)*Math.pow(2.0,7.0)*1.0/30.49),
	                                 new MoiStrDblTime('f',3,MuiStyle.intWidth,15,2,2),
	                                 new MoiIncDecDbl(10.0),
	                                 MuiStyle.intWidth, -1069481952);
	    ni_exposure.setTip(mf, "In camera modes where the duration of each exposure is controlled externally (to the camera) " +
	                        "and by the frame grabber, the duration of the exposure pulses.");

	    ni_framerate = new MuiNumInput(this, mf, "Controlled Frame Rate", null,
	                                 new RefDblVar(adjstate.framerate),
	                                 new MoiConstraintDblFreq(0.005,500.0),
	                                 new MoiStrDblFreq   ('f',3,MuiStyle.intWidth, 786438, 262144, 262144),
	                                 new MoiIncDecDbl(1.0,1,5,4),
			                         MuiStyle.intWidth, -1069481952);
	    ni_framerate.setTip(mf,"In camera modes where the initiation of each exposure is controlled externally (to the camera) " +
	                        "and where the frame grabber is generating periodic exposure pulses, the period, or rate, " +
	                        "of the exposure pulses.");


	    // Starts with a 15 Hz cap, but setMuiConstraints later gives it the same limits as
	    // ni_framerate.
	    ni_trigerate = new MuiNumInput(this, mf, "Min. Retrigger Period", null,
				new RefDblVar(adjstate.framerate),
				new MoiConstraintDblFreq(0.005,15.0),
				new MoiStrDblFreq   ('f',3,MuiStyle.intWidth, 786528, 32, 262144),
						new MoiIncDecDbl(1.0,1,5,4),
						MuiStyle.intWidth, -1069481952);

	    lst_bitpack = new MuiListInput(this, new RefIntVar(adjstate.bitpack), mf, "Bit Packing",
										MuiStyle.intWidth, true, 32);
		lst_bitpack.addItem(mf, "Off",	0);
		// "On" is offered only on fpgaCL2E1Series models whose FPGA level is 2 or more or unknown.
		// Otherwise the list holds only "Off", so bitpack stays 0.
		if  (	fpgaCL2E1Series(model) && 
				(	kxcinfo == null || kxcinfo.fpgalevel >= 2)	
			)
			lst_bitpack.addItem(mf, "On",	1);
		
		lst_bitpack.fixVar();
		lst_bitpack.setTip(mf, "With a bit depth of 10 or 12: Select unpacked, Off, for faster display rates and processing; " +
									"select On for a smaller frame buffer, more frame buffers in a given amount of memory, " +
									"and smaller and more efficient video to disk files.");
		
		btn_std = new MuiStdBtn(this, 134217728, 64);

		// color models: TMX6-DHD30-Ib, TMX6-DHD60-Ib, TMX6-DHD30-Ic
		if (submodel == 6677 ||
			submodel == 6679 ||
			submodel == 6680
			)
		{
			pan_whitebalance2 = new WhiteBalancePanel(pan_camctrl, pxlib, io, iv,
											keeper.wbparm[getUnitID()], 513);
			addBayerSharpenWidget(mf);
			addBayerAlgWidget(mf);
		}
		// The flip keys 'f' and 't' are the values setFlip receives in setMuiDisable.
		flp_framerate = new MuiFlip();
		flp_framerate.addFlip('f',ni_framerate);
	    flp_framerate.addFlip('t',ni_trigerate);

	    // Widget values are pulled into adjstate, and enabling is set from the initial camera
	    // state, before any layout happens.
	    getMuiInput(null);
	    setMuiDisable(camstate);
	    
	    box_trig = new MuiBoxN(mf, "Trigger", new GridBagLayout(), 3407872);
	    AwtX.gridBagAdd(box_trig, 0, GridBagConstraints.RELATIVE, 2, 1, GridBagConstraints.EAST, lst_videoMode);
	    AwtX.gridBagAdd(box_trig, 1, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, ni_exposure );
	    AwtX.gridBagAdd(box_trig, 1, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, flp_framerate);
	    AwtX.gridBagAdd(box_trig, 1, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, lst_triginput );
	    AwtX.gridBagAdd(box_trig, 0, GridBagConstraints.RELATIVE, 2, 1, GridBagConstraints.EAST, dox_trigmode , MuiStyle.getScaledVerticalInsets(50));
	    AwtX.gridBagAdd(box_trig, 0, 2, 1, 1, GridBagConstraints.SOUTHWEST, btn_std);


		MuiBoxN box_res = new MuiBoxN(mf, "Resolution", new GridBagLayout(), 3407872);
		AwtX.gridBagAdd(box_res, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, lst_bitpack);
		if (ni_sharpen != null)
			AwtX.gridBagAdd(box_res, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, ni_sharpen);
		if (lst_bayeralg != null)
			AwtX.gridBagAdd(box_res, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, lst_bayeralg);
		AwtX.gridBagAdd(box_res, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_aoiall, MuiStyle.getScaledVerticalInsets());
		AwtX.gridBagAdd(box_res, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_aoisub);

		MuiBoxN box_note =	new MuiBoxN(mf, "Note", 		new GridBagLayout(), 3407872);
		addPreliminaryWarning(box_note);
		
		// The card names "Trig" here and "Capt" below are looked up by setCard in setMuiDisable;
		// renaming them makes that call throw, and the exception there is ignored.
		captureCard = new MuiCard(393216);
		captureCard.addCard(mf, "Buf", 		"Capt Buf", box_bufs);
		captureCard.addCard(mf, "Res", 		"Capt Res", box_res);
		captureCard.addCard(mf, "Trig",		"Capt Trig", box_trig);

		card = new MuiCard(1310720);
		card.addCard(mf,	"Capt", 		new MuiBox1(mf, "Capture",	new MuiBorderPanel(null, null, captureCard, null, box_live)));
		card.addCard(mf,	"Tagging", 		new MuiBox1(mf, "Image Tagging",	
																		new ImageTaggingPanel(this, io, iv)));
		card.addCard(mf,	"Preset", 		pan_saved);

		if(pan_whitebalance2 != null)
			card.addCard(mf,    "Color",  		new MuiBox1(mf, "Color & White Balance",   pan_whitebalance2));
		
		swingSetLayout(new BorderLayout());
		swingAdd("East",   new MuiBox1(title, pan_camctrl));
		// Without an image object the title comes from the board name, because modelName needs
		// io's unit.
		swingAdd("Center", new MuiBox1(
				io == null ? pxlib.getBoardName()
						: pxlib.modelName(pxlib.getConfModel(io.getUnitID()), true),
				card));
		// The window is packed and shown before hooks are installed, so hook callbacks find a
		// complete layout.
		pack();
		setDefaultLocation();
		setVisible(true);

		// With options bit 0x40, hooks are not installed here but later through setHooks. There,
		// showAndTell runs first when _options has 0x40.
		if ((options & 0x40) == 0)
			super.setHooks();
	}

	/**
	 * Runs the deferred showAndTell before installing hooks, so the control panel acts before the
	 * first hook callback.
	 */
	protected void setHooks()
	{
		if ((_options & 0x40) != 0 && pan_camctrl instanceof AdimecTMX6DHDControl)
			((AdimecTMX6DHDControl) pan_camctrl).showAndTell();
		super.setHooks();
	}

	/**
	 * Saves the per-unit state back to the keeper before releasing the control panel. The camera
	 * state comes from the panel, because camstate here is only a clone.
	 */
	public void dispose()
	{
		if (pan_camctrl != null)
		{
			// A state of another class makes the cast fail and is simply not saved, leaving the
			// earlier kept state.
			try
			{	keeper.camstate[getUnitID()] = (AdimecTMX6DHDState) pan_camctrl.getCameraState();	}
			catch (ClassCastException e)
			{	/* don't save state */	}
			// The serial parameters are stored only when their class matches the kept ones, so
			// parameters from the io-null path do not replace the kept device parameters.
			if (pan_camctrl.getRS232Parms().getClass().getName().equals(keeper.camlinkparm[getUnitID()].getClass().getName()))
				keeper.camlinkparm[getUnitID()] = (KxclibCamLinkSerialControlParms) pan_camctrl.getRS232Parms();
			// A clone is stored, so later edits to this window's adjstate cannot reach the keeper.
			keeper.adjstate[getUnitID()] = (PIXCIDXXAdimecTMX6DHDState) adjstate.clone();
		}
		if (pan_camctrl != null)
			pan_camctrl.dispose();
		// White-balance settings exist only for the color submodels, and a copy is kept for the
		// next window.
		if (pan_whitebalance2 != null)
			keeper.wbparm[getUnitID()] = pan_whitebalance2.getParmsCopy();

		super.dispose();
	}

	public static int getAdjustPanelType()
	{	return	TYPECAMERACUSTOM;	}
	  
	protected void snapExsyncParameters(RefString ret, Object []args)
	{
		snapParameters(ret,args, box_trig, lst_videoMode);	
	}
	  
	/**
	 * Copies every widget into adjstate. The two rate inputs are read only when the event came
	 * from them or for a full refresh; with source null both run, and the retrigger value is
	 * written last.
	 */
	void getMuiInput(Object source)
	{
		adjstate.bitpack	= lst_bitpack.getTheVar().get();
		adjstate.trigmode   = dox_trigmode.getTheVar().get();
		adjstate.triginput  = lst_triginput.getTheVar().get();
	    adjstate.exposure   = ((RefDbl) ni_exposure.getTheVar()).get();
		if	(	source == null
			||	source == ni_framerate
			)
			adjstate.framerate  = ((RefDbl) ni_framerate.getTheVar()).get();
		
		if	(	source == null
					||	source == ni_trigerate
			)
		adjstate.framerate  = ((RefDbl) ni_trigerate.getTheVar()).get();
	    
		super.getMuiInput(source);
	}
	  
	/**
	 * Pushes adjstate into the widgets. Both rate inputs receive the same framerate, so either one
	 * shown by the flip is current.
	 */
	void setMuiInput()
	{
		lst_bitpack.updateVar(adjstate.bitpack);
		ni_exposure.updateVar(adjstate.exposure);
		ni_framerate.updateVar(adjstate.framerate);
		ni_trigerate.updateVar(adjstate.framerate);
	    lst_triginput.updateVar(adjstate.triginput);
	    dox_trigmode.updateVar(adjstate.trigmode);
		lst_videoMode.updateVar(((AdimecTMX6DHDState) camstate).videoMode);
	    
		super.setMuiInput();
	}
	  
	/**
	 * Replaces the widget limits and clamps adjstate into them. maxframerate is set by
	 * cameraToFormatAndWidgets, so that call must have run first for the upper rate limit to be
	 * current.
	 */
	void setMuiConstraints(CameraState state, Kpxvidstate vidstate)
	{
		AdimecTMX6DHDState st = (AdimecTMX6DHDState) state;
		ni_framerate.setConstraintsAndFix(
				new MoiConstraintDblFreq(0.005, adjstate.maxframerate));
		ni_trigerate.setConstraintsAndFix(
		new MoiConstraintDblFreq(0.005, adjstate.maxframerate));
	    
       	double expMinMS = 0.025599999999999998;
       	// 65536 counts times the largest prescale 2^7 times a 12.8 µs count period, in
       	// milliseconds: 65536 × 128 × 0.0128 ≈ 107374 ms.
       	double expMaxMS = Math.pow(2.0,16.0) * Math.pow(2.0,7.0) * 1000.0 * 1.28e-05;
       	double framemin = 0.005;
        double framemax = adjstate.maxframerate;
      	ni_exposure.setConstraintsAndFix(  new MoiConstraintDblTime(expMinMS, expMaxMS));
      	ni_framerate.setConstraintsAndFix (new MoiConstraintDblFreq(framemin, framemax));
      	ni_trigerate.setConstraintsAndFix (new MoiConstraintDblFreq(framemin, framemax));
	    // Clamps without waiting for widget input. Example: an exposure of 0.01 ms rises to 0.0256
	    // ms, and a frame rate of 0.001 Hz rises to 0.005 Hz.
	    adjstate.exposure  = Math.min(expMaxMS, Math.max(expMinMS, adjstate.exposure));
	    adjstate.framerate = Math.min(framemax, Math.max(framemin, adjstate.framerate));
	    super.setMuiConstraints(state, vidstate);
	}
	  
	/**
	 * Enables each trigger control from the channel state, the video mode, the camera-side trigger
	 * and the adjstate codes. If any control becomes active, the trigger page is brought forward
	 * so the user sees it.
	 */
	void setMuiDisable(CameraState state, Kpxvidstate vidstate)
	{
		AdimecTMX6DHDState st = (AdimecTMX6DHDState) state;
		lst_videoMode.setActive(pan_camctrl.isChannelOpenOrOffline(),0);
		// Packing means nothing for 8-bit mono or 24-bit color, so the list is disabled for both.
		lst_bitpack.setActive(! (st.bits == 8 || st.bits == 24),       0);

		// The prior active flags are recorded so the test below can detect a control that has just
		// become active.
		boolean onetri = lst_triginput.getActive();
		boolean onefr  = ni_framerate.getActive();
		boolean onexp  = ni_exposure.getActive();
		boolean onedox = dox_trigmode.getActive();
		boolean oneter = ni_trigerate.getActive();
		boolean channelOpen = pan_camctrl.isChannelOpenOrOffline();

		lst_triginput.setActive
			(	channelOpen &&
				st.videoMode != IntX.CC('c','f') &&
				st.trigger == 0 				
			, 0);
		// The controlled rate matters only when this grabber times the exposures itself: no
		// trigger input and continuous mode, in a mode other than free run.
		ni_framerate.setActive
			(	channelOpen &&
				st.videoMode != IntX.CC('c','f') &&
				st.trigger == 0 &&
				adjstate.triginput == 'n' &&		// No trigger input
				adjstate.trigmode == 'c'		// continuous
			, 0);
		// Exposure length is editable only in the controlled mode, the only mode in which
		// ratecalculation reads adjstate.exposure.
		ni_exposure.setActive
			(	channelOpen && 
				st.videoMode == IntX.CC('e','p') && 
				st.trigger == 0 
			, 0);
		dox_trigmode.setActive
			(	channelOpen && 
				st.videoMode != IntX.CC('c','f') && 
				st.trigger == 0 
			, 0);
		// The retrigger input depends only on the trigger input code, not on the channel or the
		// video mode.
		ni_trigerate.setActive
			(
				adjstate.triginput == '+' || adjstate.triginput == '-'
			, 0);
		flp_framerate.setFlip( 
				(	adjstate.triginput == '+' ||
					adjstate.triginput == '-'
				)	? 't' : 'f');
		// A control going from inactive to active switches to the "Capt" card and its "Trig" page;
		// a control going inactive changes nothing.
		if	( (!onetri && lst_triginput.getActive())	||
				(!onefr  && ni_framerate.getActive())	||
				(!onexp  && ni_exposure.getActive())	||
				(!onedox && dox_trigmode.getActive())	||
				(!oneter && ni_trigerate.getActive())	
			)
		try {if (card != null && captureCard != null)
		{	card.setCard("Capt"); captureCard.setCard("Trig");	}
		}
		catch (IllegalArgumentException e) {}; //If card is invalid, do nothing.
		
		super.setMuiDisable(state,vidstate);		
	}
	  
	/**
	 * Reads the grabber format back into the camera state and adjstate, reversing
	 * cameraToFormatAndWidgets and widgetsToCameraAndFormat.
	 */
	void formatToCameraAndWidgets(CameraState state, Kpxvidstate vidstate)
	{
		AdimecTMX6DHDState st = (AdimecTMX6DHDState) state;
	    // A 'C' pixel hint marks the 24-bit color format written by bitdepthToFormat. Otherwise
	    // the bit depth is the first component's bit count.
	    if (vidstate.vidformat.dat.pixhints[0] == 'C')
	      st.bits = 24;
	    else
		  st.bits = vidstate.vidformat.dat.pixbits[0][0][0];

		// Packing is read only for depths above 8. The 24-bit format also sets 0x1000 in pixmems,
		// but its pixbits is 8, so bitpack is not changed for it.
		if ( vidstate.vidformat.dat.pixbits[0][0][0] > 8 )
	      adjstate.bitpack = (vidstate.vidformat.dat.pixmems[0] & 0x1000) != 0 ? 1 : 0;
	    // The low byte holds 'l' or 'r' from arg[1] bit 0, the next byte 't' or 'b' from bit 1.
	    // Example: arg[1] = 3 gives 'l' | ('b' << 8).
	    st.readout = ((((vidstate.vidimage.bp.arg[1] & 1)!=0 ? 'l' : 'r')
	                  | (((vidstate.vidimage.bp.arg[1] & 2)!=0 ? 'b' : 't') << 8)));
	    st.vertBinning= vidstate.vidformat.pixelheight[0];
	    // The AOI size is the data size scaled back up by the binning factor. Example: 960 data
	    // columns with pixelheight 2 give aoiWidth 1920.
	    st.aoiWidth = vidstate.vidformat.xdatdim[1] * vidstate.vidformat.pixelheight[0];
	    st.aoiHeight= vidstate.vidformat.ydatdim[1] * vidstate.vidformat.pixelheight[0];

		// PRINC bit 2 is the continuous flag set by widgetsToCameraAndFormat.
		if ( (vidstate.xcdxxformat.PRINC & 2) == 0 ) {
		  adjstate.trigmode = 's';		// single
		}	else {
			adjstate.trigmode = 'c';	// continuous
	    }

		// Recover exposure and frame rate from the exsync and prin counts and their prescale
		double period = 1024.0 / adjstate.pixclock;
		int exsync = vidstate.xcdxxformat.exsync & 0xffff;
		int prin = vidstate.xcdxxformat.prin & 0xffff;
		int pcc_sync = (vidstate.xcdxxformat.PRINC & 0x380) >> 7;

		double pcc_ex = (double) exsync * period * Math.pow(2.0, (double)pcc_sync);
		double pcc_pr = (double) prin * period * Math.pow(2.0, (double)pcc_sync);
		// Example: with a 12.8 µs period, exsync 78, prin 1327 and sync 0, pcc_ex = 0.0009984 s
		// and pcc_pr ≈ 0.016986 s, giving about 55.6 Hz and an exposure of about 0.998 ms.
		adjstate.framerate = 1.0 / (pcc_ex + pcc_pr);
		adjstate.exposure = pcc_ex * 1000.0;

		// Only bits 1 and 0x10 are tested. Bit 0x10 alone still means no trigger input, because
		// the enable bit is clear.
		switch (vidstate.xcdxxformat.PRINC & 0x11)
		{
          case 0:
          case 16:		// no trigger input
          adjstate.triginput = 'n';
          break;
          case 1: 		// Rising Edge
        	adjstate.triginput = '+';
        	break;
          case 17: 		// Falling Edge
        	adjstate.triginput = '-';
        	break;
		}
		// Recomputes fieldperiodicity from the PRINC just read, so the format stays consistent
		// with these settings.
		framemode(vidstate);
	    super.formatToCameraAndWidgets(state,vidstate);
	}
	  
	/**
	 * Writes bit depth and packing into the format, so it must run before anything that reads
	 * pixmems or the dimension quantum at index 3.
	 */
	private void bitdepthToFormat(AdimecTMX6DHDState st, Kpxvidstate vidstate)
	{
		// 24-bit color is three 8-bit pixies per clock. pixmems carries 0x1000, and both dimension
		// quanta are 4.
		if (st.bits == 24)
	    {
	      vidstate.vidformat.dat.pixbits [0][0][0] = 8;
	      vidstate.vidformat.dat.pixbits [0][0][1] = 8;
	      vidstate.vidformat.xviddim [3] = 4;
	      vidstate.vidformat.xdatdim [3] = 4;
	      vidstate.vidformat.dat.pixhints[0] = 'C';
	      vidstate.vidformat.is.pixelsperclock = 1;
	      vidstate.vidformat.is.pixiesperclock = 3;
	      vidstate.vidformat.dat.pixmems[0] = 0x1000 + 12;
	    } else
	    {
	      if (st.isBayer || st.isColor)
	        vidstate.vidformat.dat.pixhints[0] = 0x21;
	      else
	        vidstate.vidformat.dat.pixhints[0] = 1;
	      // Mono and Bayer formats take two pixels per clock with one pixie each; only the pixel
	      // hint differs between them.
	      vidstate.vidformat.is.pixelsperclock = 2;
	      vidstate.vidformat.is.pixiesperclock = 1;
	      vidstate.vidformat.dat.pixbits [0][0][0] = st.bits;
	      vidstate.vidformat.dat.pixbits [0][0][1] = st.bits;
	      // 8-bit data uses a quantum of 4 in both dimension arrays; deeper data uses 2 unless
	      // packing changes it.
	      if (st.bits == 8)
	      {
	        vidstate.vidformat.dat.pixmems[0] = 1;
	        vidstate.vidformat.xviddim [3] = 4;
	        vidstate.vidformat.xdatdim [3] = 4;
	      } else
	      {
	        vidstate.vidformat.dat.pixmems[0] = 2;
	        vidstate.vidformat.xviddim [3] = 2;
	        vidstate.vidformat.xdatdim [3] = 2;
			// Packed 10-bit and 12-bit layouts apply only when the model supports packing and
			// bitpack is 1. Other depths stay unpacked even with bitpack 1.
			if (	fpgaCL2E1Series(model) && 
					adjstate.bitpack == 1          &&
					st.bits==10
				)
			{
			  vidstate.vidformat.dat.pixmems[0] = 0x1000 + 5;
			  vidstate.vidformat.xviddim [3] = 4;
			  vidstate.vidformat.xdatdim [3] = 4;
			}
			else if (	fpgaCL2E1Series(model) &&
						adjstate.bitpack == 1 && 
						st.bits == 12)
			{
			  vidstate.vidformat.dat.pixmems[0] = 0x1000 + 3;
			  vidstate.vidformat.xviddim [3] = 2;
			  vidstate.vidformat.xdatdim [3] = 2;
			}
		}
	  }
	}
	  
	/**
	 * Pushes a camera state into the format and the rate settings. aoiToWidgetsAndCameraAndFormat
	 * also calls it after an AOI change.
	 */
	void cameraToFormatAndWidgets(CameraState state,Kpxvidstate vidstate)
	{
		AdimecTMX6DHDState st = (AdimecTMX6DHDState) state;
		bitdepthToFormat(st, vidstate);
	    // Encodes readout in the reverse of formatToCameraAndWidgets: 'l' sets bit 0, and any low
	    // byte other than 't' in the second byte sets bit 1.
	    vidstate.vidimage.bp.arg[1] = 
			(((st.readout >> 0) & 0xff) == 'l' ? 0x01 : 0x00) |
			(((st.readout >> 8) & 0xff) == 't' ? 0x00 : 0x02);
	    // PRINC bit 4 is set exactly when triggerPolarity is 0; widgetsToCameraAndFormat applies
	    // the same rule.
	    if (st.triggerPolarity == 0)
	      vidstate.xcdxxformat.PRINC |=   0x04;
	    else
	      vidstate.xcdxxformat.PRINC &= (~0x04);

	    // The format dimensions are the AOI divided by the binning. Example: AOI 1920 × 1080 with
	    // vertBinning 2 gives 960 × 540, and integer division drops any remainder.
	    vidstate.vidformat.ydatdim[1] = vidstate.vidformat.yviddim[1] =
	              st.aoiHeight/st.vertBinning;
	    vidstate.vidformat.xdatdim[1] = vidstate.vidformat.xviddim[1] =
	              st.aoiWidth /st.vertBinning;
	    vidstate.vidformat.pixelwidth [0] =
	    vidstate.vidformat.pixelheight[0] =
	              st.vertBinning;

		// The control panel's maximum rate for this state sets the upper constraint in
		// setMuiConstraints and the minimum prin in ratecalculation.
		adjstate.maxframerate  = ((AdimecTMX6DHDControl)pan_camctrl).infoMaxFrameRate(st);	//max framerate for deciding the constraints

		// Counts are computed only when the grabber times exposures. Otherwise bit 8 is set, the
		// trigger settings are reset and bits 1 and 2 are cleared.
		if (st.videoMode != IntX.CC('c','f') && st.trigger == 0 )
		{
			vidstate.xcdxxformat.PRINC &= ~8;
		ratecalculation(st,vidstate);
		}
		else
		{
			vidstate.xcdxxformat.PRINC |= 8;
			adjstate.trigmode   = 's';
			adjstate.triginput  = 'n';
			vidstate.xcdxxformat.PRINC &= ~3;
		}
		framemode(vidstate);
	    super.cameraToFormatAndWidgets(state,vidstate);
	}

	/**
	 * Rebuilds PRINC and the rate counts from the widgets. PRINC is cleared first, so every bit
	 * set here comes from the current settings only.
	 */
	void widgetsToCameraAndFormat(CameraState state, Kpxvidstate vidstate, Object source)
	{
		AdimecTMX6DHDState st = (AdimecTMX6DHDState) state;
		// Format depth and packing are written first, and do not depend on the trigger settings
		// that follow.
		bitdepthToFormat(st, vidstate);
		vidstate.xcdxxformat.PRINC = 0;
	    vidstate.xcdxxformat.EXSYNC      = 0;
		if(st.triggerPolarity == 0)
	      vidstate.xcdxxformat.PRINC |= 4;
	    else
	      vidstate.xcdxxformat.PRINC &= (~4);

		// A trigger input needs continuous mode, so it overrides the single-shot choice before bit
		// 2 is derived.
		if(adjstate.triginput != 'n')
			adjstate.trigmode = 'c';		// trigger input exist
		if(adjstate.trigmode == 'c')
			vidstate.xcdxxformat.PRINC |= 2;

		// After an exposure edit the rate starts at the maximum; ratecalculation then lowers it to
		// what the exposure allows.
		if(source==ni_exposure)
			adjstate.framerate = adjstate.maxframerate;

		// Free run or a camera-side trigger overrides the trigger widgets: adjstate is reset to no
		// input and single shot, so the widgets show that.
		if( st.videoMode == IntX.CC('c','f') || st.trigger != 0)
		{
			vidstate.xcdxxformat.PRINC |= 8;
			adjstate.triginput  = 'n';
			adjstate.trigmode   = 's';
			vidstate.xcdxxformat.PRINC &= ~3;
		}
		else
		{
			vidstate.xcdxxformat.PRINC &= ~8;
			ratecalculation(st,vidstate);
		}

		// Runs after the block above, so in free run the code is 'n' and bit 1 is cleared again.
		switch(adjstate.triginput)
		{
			case 'n':			// none
				vidstate.xcdxxformat.PRINC &= (~1);
				break;

			case '+':			// rising edge
				vidstate.xcdxxformat.PRINC |= 1;
				vidstate.xcdxxformat.PRINC &= ~0x10;
				break;
			case '-':			// falling edge
				vidstate.xcdxxformat.PRINC |= 1;
				vidstate.xcdxxformat.PRINC |= 0x10;
				break;
		}
		// Records the rate as computed by ratecalculation, which may be lower than the one
		// requested.
		vidstate.vidformat.is.framerate = IntX.doubleToRatio(adjstate.framerate, 1<<30, 0);
        framemode(vidstate);
	    super.widgetsToCameraAndFormat(state,vidstate,source);
	}

	/**
	 * Converts exposure and frame rate into 16-bit exsync and prin counts plus a 3-bit prescale in
	 * PRINC bits 7 to 9, and writes the achieved rate back into adjstate.framerate.
	 */
	private void ratecalculation(CameraState state, Kpxvidstate vidstate)
	{
		double exposure=0.0;
		double period;
		double exsync = 1.0;
		double prin = 1.0;
		int sync = 0;
		AdimecTMX6DHDState st = (AdimecTMX6DHDState) state;
		{
			// Old prescale bits and counts are cleared first, because the prescale is ORed in at
			// the end.
			vidstate.xcdxxformat.PRINC &= ~0x3c0;
			vidstate.xcdxxformat.prin   &= ~0xffff;
			vidstate.xcdxxformat.EXSYNC &= ~0xffff;
			vidstate.xcdxxformat.exsync &= ~0xffff;
			period = 1024.0 / adjstate.pixclock;
			// In free run both counts stay at 1 and sync at 0, so the registers get the minimum
			// values.
			if(st.videoMode != IntX.CC('c','f'))
			{
				// Only the controlled mode uses the exposure setting; the triggered modes get
				// exsync 0 here, raised to 1 when written.
				if (st.videoMode == IntX.CC('e','p'))
					exposure = adjstate.exposure / 1000.0;	// exposure in seconds
				else
					exposure = 0.0;

				exsync = (exposure / period);
				// prin is never below a 0.32 ms gap plus one period at the maximum rate. Example:
				// period 12.8 µs, 100 Hz, 1 ms exposure and a 60 Hz maximum give exsync 78.125, so
				// the request 781.25 − 78.125 = 703.125 is raised to 25 + 1302.08 = 1327.08.
				prin = Math.max((1.0/(period*adjstate.framerate) - exsync), 
						0.00032 / period + 1.0/ (period * adjstate.maxframerate));
				// With the numbers above the achieved rate is 1 / (1405.2 × 12.8 µs) ≈ 55.6 Hz, so
				// the setting reflects what the counts give, not what was asked.
				adjstate.framerate = 1.0 / ((prin + exsync) * period);	// Framerate recalculated from exsync & prin

				// halve both counts, raising the prescale, until they fit in 16 bits
				while (sync < 7 && ((int) exsync > 65535 || (int) prin > 65535))
				{
					exsync /= 2;
					prin   /= 2;
					sync++;
				}
				// The loop stops at sync 7 at most. In that case both counts saturate at 65535.
				// Example: a 2 s exposure gives 156250 counts, halved twice to 39062.5 with sync = 2.
				if (sync >= 7)
				{
					sync = 7;
					exsync = Math.min(exsync, 65535);
					prin   = Math.min(prin, 65535);
				}
			}

			double period_lim= 1 / adjstate.maxframerate;
			// With a trigger input, prin is written as 1 instead of the computed gap.
			double prin_temp = adjstate.triginput != 'n' ?  1.0 : prin;
			double exsync_temp,prin_temp_lim;
			// Both counts are raised to at least 1 and rounded. The short cast keeps the low 16
			// bits, and formatToCameraAndWidgets masks with 0xffff to read them back.
			prin_temp_lim = Math.max(prin_temp,  1.0);
			exsync_temp   = Math.max(exsync, 1.0);
			vidstate.xcdxxformat.exsync = (short) IntX.round(exsync_temp);
			vidstate.xcdxxformat.prin = (short) IntX.round(prin_temp_lim);
			vidstate.xcdxxformat.PRINC |= (sync << 7);
		}
	}

	/**
	 * Maps PRINC bits 8, 1 and 2 and trigmode to fieldperiodicity: bit 8 gives 1; input enabled
	 * gives 8 when continuous and 2 when single shot; otherwise bit 2 alone gives 1 and none of
	 * them gives 4.
	 */
	private void framemode(Kpxvidstate vidstate)
	{
		if((vidstate.xcdxxformat.PRINC & 8)==8)
		{
			vidstate.vidformat.is.fieldperiodicity=1;
		}
		else if((vidstate.xcdxxformat.PRINC & (9))==1 && adjstate.trigmode =='c')	// continuous with external trigger
		{
			vidstate.vidformat.is.fieldperiodicity=8;
		}
		else if((vidstate.xcdxxformat.PRINC &(9))== 1 && adjstate.trigmode =='s')	// single shot with external trigger
		{
			vidstate.vidformat.is.fieldperiodicity=2;
		}
		else if ((vidstate.xcdxxformat.PRINC &(0xb))==2)
		{
			vidstate.vidformat.is.fieldperiodicity=1;
		}
		else if ((vidstate.xcdxxformat.PRINC & (0xb))==0)
		{
			vidstate.vidformat.is.fieldperiodicity = 4;
		}
	}
	  
	/**
	 * Maps the five known submodels to display names for the control panel; any other value gives
	 * an empty name.
	 */
	private String cameraName(int submodel)
	{
	  switch (submodel)
	  {
	    case 6676: return "TMX6-DHD30-Im";
	    case 6677: return "TMX6-DHD30-Ib";
	    case 6678: return "TMX6-DHD60-Im";
	    case 6679: return "TMX6-DHD60-Ib";
	    case 6680: return "TMX6-DHD30-Ic";
	    default: break;
	  }
	  return "";
	}
	  
	/**
	 * Handles widget events. The video-mode list and the tip dialog are handled and returned
	 * early; every other input is copied into adjstate before the superclass runs its update.
	 */
	public void muiAction(Object source, Object arg, Object extra)
	{
		// The change is copied into the control panel's own list and its handler is run, so the
		// camera panel applies the mode.
		if	(source == lst_videoMode) {
			if(pan_camctrl instanceof AdimecTMX6DHDControl) {
				((AdimecTMX6DHDControl) pan_camctrl).lst_videoMode.updateVar
																(lst_videoMode.getTheVar().get());
				((AdimecTMX6DHDControl) pan_camctrl).muiAction(
						((AdimecTMX6DHDControl) pan_camctrl).lst_videoMode,null,null);
			}
			return;
		}
		synchronized(this)
		{
			// A close report from the tip dialog clears the reference, so the next click builds a
			// new dialog.
			if (source instanceof MuiDialog && source == dlg_tip)
				{	dlg_tip = null;	return;	}
		}
		if (source.equals(btn_std) && arg instanceof Integer)
		{
			switch((Integer)arg)
			{
				// The first click builds the tip dialog, wrapped to half the screen width; later
				// clicks show the same dialog again while it exists.
				case MuiStdBtn.EXCLA:
					synchronized(this)
					{
						if (dlg_tip != null)
						    dlg_tip.setVisible(true);
						else
						{
							Frase[] ftip = Frase.roff(MuiStyle.largeLabelFont(), MuiAWT.getScreenWorkWidth()/2, mesgTip);
							dlg_tip = MuiMesgDialog.makeMuiMesgDialog(
									MuiWindowX.parentMuiWindowOf(this), this, false, new Frase(MuiWindowX.parentMuiWindowOf(this).getTitle()),
									MuiWindowX.parentMuiWindowOf(this).getScriptTitle(), ftip, MuiStyle.largeLabelFont());
						}
					}
					return;
				default:
					break;
			}
		}
		// Only inputs update adjstate; buttons and other sources go straight to muiAction1.
		if (source instanceof MuiInput)
			getMuiInput(source);
		super.muiAction1(source, arg);
	}
	  
	/**
	 * Turns a chosen AOI, or null for full frame, into camera AOI fields, applies the camera's
	 * constraints, then rebuilds the format through cameraToFormatAndWidgets.
	 */
	protected void aoiToWidgetsAndCameraAndFormat(CameraState state, Kpxvidstate vidstate,
												  Jpxywindow full, Jpxywindow backgr, Jpxywindow aoi)
	{
		AdimecTMX6DHDState st = (AdimecTMX6DHDState) state;
		// A null AOI selects the full sensor at offset 0.
		if (aoi == null)
		{
			st.aoiDx = 0;
			st.aoiDy = 0;
			st.aoiWidth  = st.MAXWIDTH;
			st.aoiHeight = st.MAXHEIGHT;
			vidstate.vidres.x.setmaxvidsamples =
			vidstate.vidres.y.setmaxvidsamples =
			vidstate.vidres.x.setmaxdatsamples =
			vidstate.vidres.y.setmaxdatsamples =
			          3;
		} else
		{
			// The step is the lcm of the binning, the camera's width step and the format quantum.
			// Example: binning 2, width step 8 and quantum 4 give 8, so an AOI 501 wide becomes
			// 1002 / 8 × 8 = 1000.
			int modx = IntX.lcm(IntX.lcm(st.vertBinning, st.MODWIDTH), Math.max(1,vidstate.vidformat.xdatdim[3]));
			int mody = IntX.lcm(IntX.lcm(st.vertBinning, st.MODHEIGHT), Math.max(1,vidstate.vidformat.ydatdim[3]));

	        st.aoiWidth  = modx * ((aoi.xdim() * st.vertBinning) / modx);
	        st.aoiHeight = mody * ((aoi.ydim() * st.vertBinning) / mody);	
	        // The offset is measured from the sensor center: half the full size, minus half the
	        // AOI's left edge, plus half the new width.
	        st.aoiDx     = (st.MAXWIDTH/2  - aoi.nwx/2) + st.aoiWidth/2;
	        st.aoiDy     = (st.MAXHEIGHT/2 - aoi.nwy/2) + st.aoiHeight/2;
		}
		// The camera's constraints are applied before the format is built, so the format uses the
		// corrected AOI.
		pan_camctrl.setStateConstraints(null,st);
		cameraToFormatAndWidgets(st,vidstate);
	}

	/**
	 * True only at full sensor size, the reverse of isCaptureAllEnabled.
	 */
	protected boolean isCaptureSubEnabled(CameraState cst, Kpxvidstate vidstate)
	{
		AdimecTMX6DHDState st = (AdimecTMX6DHDState) cst;
		if (st.aoiWidth == st.MAXWIDTH && st.aoiHeight == st.MAXHEIGHT)
			return true;
		return false;
	}
	
	protected boolean isCaptureAllEnabled(CameraState cst, Kpxvidstate vidstate)
	{
		AdimecTMX6DHDState st = (AdimecTMX6DHDState) cst;
		if (st.aoiWidth == st.MAXWIDTH && st.aoiHeight == st.MAXHEIGHT)
			return false;
		return true;
	}
	
	/**
	 * White-balance panel for the color submodels. It always adds 0x1000 to the options, and its
	 * modes 2 and 3 use a near-identity color matrix.
	 */
	class WhiteBalancePanel extends PIXCIDXXWhiteBalance3Panel {
		public WhiteBalancePanel (CameraControlPanel camctrl, Kpxlib pxlib, VideoImageObj io, ImageVorkerVideo iv,
								   PIXCIDXXWhiteBalanceParms cprs, int options){
			super(camctrl, pxlib, io, iv, cprs, options | 0x1000);
		}

		/**
		 * Shows fixed help text wrapped to half the screen width.
		 */
		protected void colorBalanceHelp(MuiFrame win, Frase title, String rsrcgrp) {
			MoiFrases mf = new MoiFrases(this.getClass());
			Frase tfrase[] = Frase.roff(MuiStyle.largeLabelFont(), MuiAWT.getScreenWorkWidth() / 2, mf.ftext(
					"For most common illumination conditions:\n" +
					"a) Choose one of the color qualities, trading quality for speed,\n" +
					"b) Cover lens and do 'Adjust Black Balance',\n" +
					"c) Point camera at white target, but preferably a target not using fluorescent brighteners, " +
					"and do 'Adjust White Balance'.\n" +
					"d) Optionally, point the camera at a Macbeth chart and do " +
					"'Advanced Color Space Calibration'."
			));
            new MuiMesgDialog(win, title, rsrcgrp, tfrase, MuiStyle.largeLabelFont());
		}
	  /* Things really depending on hardware
	   */
		protected String[] _ctmodes () { return new String [] {"Uncorrected","Corrected"}; }
		/**
		 * Must match the length of the list returned by _ctmodes.
		 */
		protected int      _nctmodes() { return 2;}
		protected String nameOfStdFilter() { return null;	}

		/**
		 * Fills cqparms for one color mode and returns false for an index that has no triplet.
		 * Byte 2 of the triplet is the mode, byte 1 the quality index and byte 0 the Bayer phase.
		 */
		protected boolean enumModeParms(int cqmode, PIXCIDXXWhiteBalanceParms.WBC cqparms) {
			if (indexToTriplet(cqmode) == -1)
				return false;
			int cmode	= (indexToTriplet(cqmode) >> 16) & 255;
			int cqindex	= (indexToTriplet(cqmode) >>	8) & 255;
			int _bayer	= (indexToTriplet(cqmode) >>  0) & 255;
			cqparms.vidimage = new Kpxvidimage ();
			// The Bayer phase is written only when options bit 0x200 is clear; otherwise arg[0]
			// keeps the value the new Kpxvidimage starts with.
			if ((options & 0x200) == 0)
				switch (_bayer) {
					case 0: cqparms.vidimage.bp.arg[0] = 0x1b; break;
					case 1: cqparms.vidimage.bp.arg[0] = 0x33; break;
					case 2: cqparms.vidimage.bp.arg[0] = 0x0f; break;
					case 3: cqparms.vidimage.bp.arg[0] = 0x12; break;
					case 4: cqparms.vidimage.bp.arg[0] = 0x00; break;
					default:
						break;
				}
			cqparms.vidimage.cs.mode = 0;
			// Modes combine as cmode × _ncqmodes() + cqindex; of the pair 2 and 3, only 3 sets
			// cs.mode to 1.
			switch (cmode * _ncqmodes() + cqindex) {
					case 2: case 3:

						cqparms.vidimage.cs.mode    = (cmode * _ncqmodes() + cqindex == 3 ? 1 : 0);
						cqparms.vidimage.cs.order   = 1;
						cqparms.vidimage.wb.mode  = 3;
						cqparms.vidimage.wb.brightreference[0][0] = 1000 * 1;
						cqparms.vidimage.wb.brightreference[0][1] = 1000 * 1;
						cqparms.vidimage.wb.brightreference[0][2] = 1000 * 1;
						cqparms.vidimage.wb.brighttarget[0][0] = 1000 * 1;
						cqparms.vidimage.wb.brighttarget[0][1] = 1000 * 1;
						cqparms.vidimage.wb.brighttarget[0][2] = 1000 * 1;
						cqparms.vidimage.wb.darkreference[0][0] = 0;
						cqparms.vidimage.wb.gamma[0][0]   = 1000;
						                      
						                                  // Rows and columns 1 to 3 form the color matrix, and
						                                  // column 4 holds an offset per row.
						                                  cqparms.ccintorgb[1][1]= 1.0     ;
						                                  cqparms.ccintorgb[1][2]= ((double)0  ) * (1/(double)(64<<8));
						                                  cqparms.ccintorgb[1][3]= ((double)0  ) * (1/(double)(64<<8));
						                                  cqparms.ccintorgb[1][4]= 0.0      ;

						                                  cqparms.ccintorgb[2][1]= ((double)0  ) * (1/(double)(64<<8));
						                                  cqparms.ccintorgb[2][2]= 1.0      ;
						                                  cqparms.ccintorgb[2][3]= ((double)0  ) * (1/(double)(64<<8));
						                                  cqparms.ccintorgb[2][4]= 0.0      ;

						                                  cqparms.ccintorgb[3][1]= ((double)0  ) * (1/(double)(64<<8));
						                                  cqparms.ccintorgb[3][2]= ((double)0  ) * (1/(double)(64<<8));
						                                  cqparms.ccintorgb[3][3]= 1.0      ;
						                                  cqparms.ccintorgb[3][4]= 0.0015      ;
						cqparms.saturation = 100;
						break;

					default:
						cqparms.vidimage.cs.mode    = 0;
						cqparms.vidimage.cs.order   = 1;
						cqparms.vidimage.wb.mode  = 0;
						cqparms.vidimage.wb.gamma[0][0] = 1000;
						cqparms.saturation = 100;
						setIdentity(cqparms.ccintorgb);
						break;
			}

			// With white balance on, the same matrix is also copied to csintorgb.
			if (cqparms.vidimage.wb.mode != 0)
				LinearAlgebra.copy(cqparms.ccintorgb, cqparms.csintorgb);

			// Row-0 values are copied to all three components of rows 0 and 1, so each setting
			// applies alike to every channel.
			for (int i=0; i<2; i++) {
				cqparms.vidimage.wb.gamma			[i][2] = cqparms.vidimage.wb.gamma		  [i][1] = cqparms.vidimage.wb.gamma		 [i][0] = cqparms.vidimage.wb.gamma		 [0][0];
				cqparms.vidimage.wb.darkreference	[i][2] = cqparms.vidimage.wb.darkreference[i][1] = cqparms.vidimage.wb.darkreference[i][0] = cqparms.vidimage.wb.darkreference[0][0];
				cqparms.vidimage.wb.brighttarget  [i][0] = cqparms.vidimage.wb.brighttarget   [0][0];
				cqparms.vidimage.wb.brighttarget  [i][1] = cqparms.vidimage.wb.brighttarget   [0][1];
				cqparms.vidimage.wb.brighttarget  [i][2] = cqparms.vidimage.wb.brighttarget   [0][2];
				cqparms.vidimage.wb.brightreference[i][0]= cqparms.vidimage.wb.brightreference[0][0];
				cqparms.vidimage.wb.brightreference[i][1]= cqparms.vidimage.wb.brightreference[0][1];
				cqparms.vidimage.wb.brightreference[i][2]= cqparms.vidimage.wb.brightreference[0][2];
			}
			return true;
		}
	};

	/**
	 * Color panel that calibrates through the camera's own RGB gain and output offset. It keeps
	 * the adjust window to reach its control panel, unit ID and updateFromCamera.
	 */
	static class WhiteBalance2Panel extends PIXCIDXXWhiteBalance3Panel {
		private final PIXCIDXXAdimecTMX6DHDAdjust adjust;

		public WhiteBalance2Panel (PIXCIDXXAdimecTMX6DHDAdjust adjust, CameraControlPanel camctrl, Kpxlib pxlib, VideoImageObj io, ImageVorkerVideo iv,
								   PIXCIDXXWhiteBalanceParms cprs, int options){
			super(camctrl, pxlib, io, iv, cprs, options | 0x1000);
			this.adjust = adjust;
		}

		/* Things really depending on hardware
		 */
		@Override
		protected boolean enumModeParms(int cqmode, PIXCIDXXWhiteBalanceParms.WBC cqparms) {
			if (indexToTriplet(cqmode) == -1)
				return false;
			int cmode	= (indexToTriplet(cqmode) >> 16) & 255;
			int cqindex	= (indexToTriplet(cqmode) >>	8)& 255;
			int _bayer	= (indexToTriplet(cqmode) >>  0)& 255;
			cqparms.vidimage = new Kpxvidimage ();
			if ((options & 0x200) == 0)
				switch (_bayer) {
					case 0: cqparms.vidimage.bp.arg[0] = 0x1b; break;
					case 1: cqparms.vidimage.bp.arg[0] = 0x33; break;
					case 2: cqparms.vidimage.bp.arg[0] = 0x0f; break;
					case 3: cqparms.vidimage.bp.arg[0] = 0x12; break;
					case 4: cqparms.vidimage.bp.arg[0] = 0x00; break;
					default:
						break;
				}
			cqparms.vidimage.cs.mode = 0;
			// Three preset pairs (2/3, 4/5, 6/7) each set a fixed color matrix. Within each pair
			// the odd index sets cs.mode 1; any other index gets identity and white balance off.
			switch (cmode * _ncqmodes() + cqindex) {
				case 2: case 3:
					cqparms.vidimage.cs.mode    		    = (cmode * _ncqmodes() + cqindex == 3 ? 1 : 0);
					cqparms.vidimage.cs.order   		    = 1;
					cqparms.vidimage.wb.mode  		    = 3;
					cqparms.vidimage.wb.brightreference[0][0] = 0;
					cqparms.vidimage.wb.brightreference[0][1] = 0;
					cqparms.vidimage.wb.brightreference[0][2] = 0;
					cqparms.vidimage.wb.brighttarget[0][0] = 0;
					cqparms.vidimage.wb.brighttarget[0][1] = 0;
					cqparms.vidimage.wb.brighttarget[0][2] = 0;
					cqparms.vidimage.wb.darkreference[0][0] = 0;
					cqparms.vidimage.wb.gamma[0][0]   = 1000;
                                        
					cqparms.ccintorgb[1][1]= 0.579345703125;
					cqparms.ccintorgb[1][2]= 0.71875;
					cqparms.ccintorgb[1][3]=-0.328857421875;
					cqparms.ccintorgb[1][4]= 0.0      ;

					cqparms.ccintorgb[2][1]=-0.3388671875;
					cqparms.ccintorgb[2][2]= 1.651611328125;
					cqparms.ccintorgb[2][3]=-0.296630859375;
					cqparms.ccintorgb[2][4]= 0.0;

					cqparms.ccintorgb[3][1]= 0.0673828125;
					cqparms.ccintorgb[3][2]=-0.52099609375;
					cqparms.ccintorgb[3][3]= 1.450439453125;
					cqparms.ccintorgb[3][4]= 0.0     ;

					cqparms.saturation      			         = 100;
					break;

					case 4: case 5:
						cqparms.vidimage.cs.mode    		    = (cmode * _ncqmodes() + cqindex == 5 ? 1 : 0);
						cqparms.vidimage.cs.order   		    = 1;
						cqparms.vidimage.wb.mode  		    = 3;
						cqparms.vidimage.wb.brightreference[0][0] = 0;
						cqparms.vidimage.wb.brightreference[0][1] = 0;
						cqparms.vidimage.wb.brightreference[0][2] = 0;
						cqparms.vidimage.wb.brighttarget[0][0] = 0;
						cqparms.vidimage.wb.brighttarget[0][1] = 0;
						cqparms.vidimage.wb.brighttarget[0][2] = 0;
						cqparms.vidimage.wb.darkreference[0][0] = 0;
						cqparms.vidimage.wb.gamma[0][0]   = 1000;

						cqparms.ccintorgb[1][1]= 0.836181640625;
						cqparms.ccintorgb[1][2]= 0.316162109375;
						cqparms.ccintorgb[1][3]=-0.193115234375;
						cqparms.ccintorgb[1][4]= 0.0      ;

						cqparms.ccintorgb[2][1]=-0.32568359375;
						cqparms.ccintorgb[2][2]= 1.48388671875;
						cqparms.ccintorgb[2][3]=-0.1357421875;
						cqparms.ccintorgb[2][4]= 0.0;

						cqparms.ccintorgb[3][1]= 0.03125;
						cqparms.ccintorgb[3][2]=-0.38818359375;
						cqparms.ccintorgb[3][3]= 1.34765625;
						cqparms.ccintorgb[3][4]= 0.0     ;

						cqparms.saturation      			         = 100;
						break;

				case 6: case 7:
					cqparms.vidimage.cs.mode    		    = (cmode * _ncqmodes() + cqindex == 7 ? 1 : 0);
					cqparms.vidimage.cs.order   		    = 1;
					cqparms.vidimage.wb.mode  		    = 3;
					cqparms.vidimage.wb.brightreference[0][0] = 0;
					cqparms.vidimage.wb.brightreference[0][1] = 0;
					cqparms.vidimage.wb.brightreference[0][2] = 0;
					cqparms.vidimage.wb.brighttarget[0][0] = 0;
					cqparms.vidimage.wb.brighttarget[0][1] = 0;
					cqparms.vidimage.wb.brighttarget[0][2] = 0;
					cqparms.vidimage.wb.darkreference[0][0] = 0;
					cqparms.vidimage.wb.gamma[0][0]   = 1000;

					cqparms.ccintorgb[1][1]= 0.554931640625;
					cqparms.ccintorgb[1][2]= 0.698974609375;
					cqparms.ccintorgb[1][3]=-0.275146484375;
					cqparms.ccintorgb[1][4]= 0.0      ;

					cqparms.ccintorgb[2][1]=-0.341552734375;
					cqparms.ccintorgb[2][2]= 1.5283203125;
					cqparms.ccintorgb[2][3]=-0.164306640625;
					cqparms.ccintorgb[2][4]= 0.0;

					cqparms.ccintorgb[3][1]= 0.097412109375;
					cqparms.ccintorgb[3][2]=-0.697509765625;
					cqparms.ccintorgb[3][3]= 1.53955078125;
					cqparms.ccintorgb[3][4]= 0.0     ;

					cqparms.saturation      			         = 100;
					break;

				default:
					cqparms.vidimage.cs.mode    = 0;
					cqparms.vidimage.cs.order   = 1;
					cqparms.vidimage.wb.mode  = 0;
					cqparms.vidimage.wb.gamma[0][0] = 1000;
					cqparms.saturation = 100;
					setIdentity(cqparms.ccintorgb);
					break;
			}

			if (cqparms.vidimage.wb.mode != 0)
				LinearAlgebra.copy(cqparms.ccintorgb, cqparms.csintorgb);

			for (int i=0; i<2; i++) {
				cqparms.vidimage.wb.gamma			[i][2] = cqparms.vidimage.wb.gamma		  [i][1] = cqparms.vidimage.wb.gamma		 [i][0] = cqparms.vidimage.wb.gamma		 [0][0];
				cqparms.vidimage.wb.darkreference	[i][2] = cqparms.vidimage.wb.darkreference[i][1] = cqparms.vidimage.wb.darkreference[i][0] = cqparms.vidimage.wb.darkreference[0][0];
				cqparms.vidimage.wb.brighttarget  [i][0] = cqparms.vidimage.wb.brighttarget   [0][0];
				cqparms.vidimage.wb.brighttarget  [i][1] = cqparms.vidimage.wb.brighttarget   [0][1];
				cqparms.vidimage.wb.brighttarget  [i][2] = cqparms.vidimage.wb.brighttarget   [0][2];
				cqparms.vidimage.wb.brightreference[i][0]= cqparms.vidimage.wb.brightreference[0][0];
				cqparms.vidimage.wb.brightreference[i][1]= cqparms.vidimage.wb.brightreference[0][1];
				cqparms.vidimage.wb.brightreference[i][2]= cqparms.vidimage.wb.brightreference[0][2];
			}
			return true;
		}

		/**
		 * Returns the camera gains for a preset with color gain disabled, or null for any mode
		 * without a preset.
		 */
		protected CameraState enumModeCamera(int cqmode){
			AdimecClass1State cst = new AdimecTMX6DHDState();
			if (indexToTriplet(cqmode) == -1) return null;
			int cmode  = (indexToTriplet(cqmode) >> 16) & 255;
			int cqindex= (indexToTriplet(cqmode) >>  8) & 255;
			int _bayer = (indexToTriplet(cqmode) >>  0) & 255;

			switch (cmode * _ncqmodes() + cqindex) {
				case 2: case 3:
					cst.rgbGain[0] = 1.12;
					cst.rgbGain[1] = 1.0 ;
					cst.rgbGain[2] = 1.76;
					cst.enableColorGain = 0;
					
					break;

				case 4: case 5:
					cst.rgbGain[0] = 1.64;
					cst.rgbGain[1] = 1.01;
					cst.rgbGain[2] = 2.23;
					cst.enableColorGain = 0;
					break;

				case 6: case 7:
					cst.rgbGain[0] = 1.00;
					cst.rgbGain[1] = 1.25;
					cst.rgbGain[2] = 3.36;
					cst.enableColorGain = 0;
					break;


				default:
					cst = null;
					break;
			}
      return cst;
		}
		/**
		 * Applies a preset's gains to the camera, or with a null preset turns unity gains on. It
		 * returns true when the camera already matches or was updated.
		 */
		protected boolean setCameraMode(CameraState cst, CameraControlPanel camctrl, boolean update) {
			if (camctrl == null)
				return false;
			if (!(camctrl instanceof AdimecTMX6DHDControl))
				return false;
			AdimecTMX6DHDControl pan_camctrl = (AdimecTMX6DHDControl) camctrl;
			AdimecClass1State state = (AdimecTMX6DHDState) pan_camctrl.getTheState();
			// A null preset acts only when color gain is off; gain already on falls through to the
			// class check and returns false.
			if (cst == null && state.enableColorGain == 0) {
				state.enableColorGain = 1;
				state.rgbGain[0] = 1.0;
				state.rgbGain[1] = 1.0;
				state.rgbGain[2] = 1.0;
				pan_camctrl.setCameraState(state);
				adjust.updateFromCamera(null);
				return true;
			}
			if (!(cst instanceof AdimecTMX6DHDState))
				return false;
			AdimecClass1State cstate = (AdimecTMX6DHDState) cst;
			// No camera write when the gains match and the enable flag already matches: the
			// preset's own flag on update, or on (1) otherwise.
			if (	state.rgbGain[0] == cstate.rgbGain[0] &&
					state.rgbGain[1] == cstate.rgbGain[1] &&
					state.rgbGain[2] == cstate.rgbGain[2] &&
					( update &&	state.enableColorGain == cstate.enableColorGain ||
					  !update && state.enableColorGain == 1 /*enabled by default*/)
				)
				return true;
			state.rgbGain[0] = cstate.rgbGain[0];
			state.rgbGain[1] = cstate.rgbGain[1];
			state.rgbGain[2] = cstate.rgbGain[2];
			state.enableColorGain = cstate.enableColorGain;
			if (!update)
				state.enableColorGain = 1; 			// gain always active for single point calibration
			pan_camctrl.setCameraState(state);
			adjust.updateFromCamera(null);
			return true;
		}
		/**
		 * Two states match when each gain differs by less than a quarter of the smallest gain
		 * step; two nulls match, and one null does not.
		 */
		protected boolean compareCameraMode(CameraControlPanel camctrl, CameraState cstate, CameraState nstate) { // compare states
			if (!(camctrl instanceof AdimecTMX6DHDControl))
				return false;
      	 	AdimecTMX6DHDControl pan_camctrl = (AdimecTMX6DHDControl) camctrl;
	    	if (cstate == null && nstate == null)
				return true;
	  		if (cstate == null || nstate == null)
    		   		return false;
    		try
    		{
                AdimecTMX6DHDState ccstate = (AdimecTMX6DHDState) cstate;
                AdimecClass1State cnstate = (AdimecTMX6DHDState) nstate;
                AdimecClass1State minstate = pan_camctrl.getAtomState(ccstate);
     			return(	    Math.abs(ccstate.rgbGain[0] - cnstate.rgbGain[0]) < minstate.rgbGain[0] / 4.0
						&&  Math.abs(ccstate.rgbGain[1] - cnstate.rgbGain[1]) < minstate.rgbGain[0] / 4.0
						&&  Math.abs(ccstate.rgbGain[2] - cnstate.rgbGain[2]) < minstate.rgbGain[0] / 4.0
   					);

    		}
        	catch (ClassCastException e)
        	{	return false;	}
		}
		
		/**
		 * Finds red, green and blue gains that bring each channel of the chosen window to a bright
		 * target, by a bisection with one snap per step. It needs an open or offline channel.
		 */
		protected void cameraWhiteCalibrate(VideoImageObj vio,
				Jpxabort jpa, Jpxywindow viewrect, 
				CameraControlPanel camctrl, int rgbFlag) 
		{
			if(!(camctrl instanceof AdimecTMX6DHDControl))
				return;
			if (!adjust.pan_camctrl.isChannelOpenOrOffline())
			{
				ErrLog.postError(	this, Frase.format(mesgCameraWhite232,
						new Frase(PIXCIDXXAdimecTMX6DHDParms.keeper.camlinkparm[adjust.getUnitID()].guiName()))
						);
				return;
			}
			AdimecTMX6DHDControl pcc = (AdimecTMX6DHDControl) camctrl;
			AdimecTMX6DHDState state = pcc.getState();
			Jpximage srcImg = null;
			Jpximage dstImg = null;
			Object ident = null;
			try
	    	{
				ident = vio.startAccess();

			   	if	(jpa != null)
					jpa.abortfunc(0, 0);

				Jpximagedata jid = vio.getImageData();
				Kpxvidstate vidstate = new Kpxvidstate();
				// The capture state is read so each snap uses the live format and the Bayer phase
				// from arg[1].
				pxlib.getState(0, 31232+vio.getDefineState(), vidstate);
		        srcImg = new Jpximage(14);
			    if (jid.pixies > 1)
			    	pxlib.initPximage(vio.getUnitBit(), srcImg,
			    			    33, 0, 31232+vio.getDefineState(), 
			    			    		imagevorker.getCurrentBuffer() + 1, 0);
			    else
			    	pxlib.initPximage(vio.getUnitBit(), srcImg,
			    				1, 0, 31232+vio.getDefineState(), 
			    						imagevorker.getCurrentBuffer()+1, 0);
			    // The window corners are rounded down to even values, so each 2 × 2 Bayer cell is
			    // whole and plane parity matches the phase.
			    srcImg.wind.nwx = (viewrect.nwx & ~1);
			    srcImg.wind.sex = (viewrect.sex & ~1);
			    srcImg.wind.nwy = (viewrect.nwy & ~1);
			    srcImg.wind.sey = (viewrect.sey & ~1);
			    srcImg.xwind(srcImg.wind, 115);
			    
			    // Fewer than 2 pixels in either direction cannot hold all four Bayer planes.
			    if (srcImg.wind.xdim() < 2 || srcImg.wind.ydim() < 2) {
			    	ErrLog.postErrorECS(0, this, mesgWhiteAOISmall);
			    	return;
			    }
			    else
			    {
			    	AdimecClass1State minstate = pcc.getMinState(state);
			    	AdimecClass1State maxstate = pcc.getMaxState(state);
			    	AdimecClass1State atomstate= pcc.getAtomState(state);

			    	dstImg = new Jpximage();
			    	// start with minimum gain
			    	state.rgbGain[0] = state.rgbGain[1] = state.rgbGain[2] = minstate.rgbGain[0];
			    	pcc.setState(state);

			    	if (!snap(jpa, imagevorker, true, vidstate))
			    		return;
			    	double rgbcols[] = getColorAverages(srcImg, dstImg, vidstate.vidimage.bp.arg[1]);
			    	// adjust the values for the black level
			    	adjustBlackValues(rgbcols, vidstate.vidimage);
				   	if	(!checkIntensity(
		    				this,
		    				getColorAveragesRGB(rgbcols),
		    				(1<<jid.i_bitsused)-1,
		    				0,
		    				90))
				   		return;
				   	// The target is computed once from the first, black-corrected measurement and
				   	// held fixed during the search.
				   	double brightThreshold = brightTargetValue(
				   			62,
                            rgbcols[1],
                            (rgbcols[0]+rgbcols[3])/2.0,
                            rgbcols[2],
                            (1<<jid.i_bitsused)-1);
				   	// binary search of the red, green and blue gains
				   	double lims[] = minstate.rgbGain.clone();
                    double conv[] = maxstate.rgbGain.clone();
                    // The loop runs until all gains converge or the abort hook returns nonzero;
                    // the hook is given the iteration and an estimated step count.
                    for (int iter=0; jpa == null || jpa.abortfunc(iter, (int) Math.ceil(MathX.log2(maxstate.rgbGain[0]-minstate.rgbGain[0]))) == 0; iter++) {
				   		int	nfinished = 0;
                        for (int i=0; i<3; i++) {
			    			// Example: range 1 to 4 first tries 2.5. A dark reading moves lims to
			    			// 2.5, so the next try is 3.25.
			    			state.rgbGain[i] = (lims[i]+conv[i])/2.0;
			    			if	(conv[i] - lims[i] <= atomstate.rgbGain[i]/4.0)
			    				if	(++nfinished == 3)
			    					break;
                        }
                        // A channel counts as converged when its interval is at most a quarter of
                        // its gain step; the camera is not written again once all three have.
                        if (nfinished == 3)		// all gains converged
                        	break;
                        pcc.setCameraState(state);
                        if (!snap(jpa, imagevorker, true, vidstate))
                        	return;
                        double rgbcols1[] = getColorAverages(srcImg, dstImg, vidstate.vidimage.bp.arg[1]);
                        adjustBlackValues(rgbcols1, vidstate.vidimage);
				    	if	(!checkIntensity(
			    				this,
			    				getColorAveragesRGB(rgbcols),
			    				(1<<jid.i_bitsused)-1,
			    				0,
			    				90))
				    		return;
                        rgbcols1 = getColorAveragesRGB(rgbcols1);
				    	// A channel still below the target raises its lower bound; otherwise its
				    	// upper bound drops.
				    	for	(int i=0; i<3; i++)
				    		if	(rgbcols1[i] < brightThreshold)
		    				    lims[i] = state.rgbGain[i];
				    		else
			    				conv[i] = state.rgbGain[i];
				   	}
				    // The final midpoints are applied and one more snap is taken with the third
				    // argument false.
				    pcc.setCameraState(state);
				    snap(jpa, imagevorker, false, vidstate);
			    }
			}
	    	catch	(JpxerrnoException e)
			{	ErrLog.post(this, e);	}
			finally
			{
				// Runs on every exit, including the early returns, so images are released, access
				// is ended and the window reads the camera again.
				if(srcImg != null) srcImg.destruct();
				if	(dstImg != null)
			       	 dstImg.destruct();
			    vio.endAccess(ident); ident = null;
			    adjust.updateFromCamera(null);
			}
		}
		  
		/**
		 * Finds the output offset at which the window is just black: a bisection on the offset,
		 * then single steps down.
		 */
		protected void cameraBlackCalibrate(VideoImageObj vio, Jpxabort a,
				Jpxywindow wind, CameraControlPanel ccp)
		{
			if(!(ccp instanceof AdimecTMX6DHDControl))
				return;
			if (!adjust.pan_camctrl.isChannelOpenOrOffline())
			{
				ErrLog.postError(	this, Frase.format(mesgCameraWhite232,
							new Frase(PIXCIDXXAdimecTMX6DHDParms.keeper.camlinkparm[adjust.getUnitID()].guiName()))
							);
				return;
			}
			AdimecTMX6DHDControl pcc = (AdimecTMX6DHDControl) ccp;
			AdimecTMX6DHDState state = pcc.getState();
			Jpximage imic = null, imoc = null;
			Object ident = null;
				try
				{
					ident = vio.startAccess();
					if	(a != null) a.abortfunc(0,0);
					Jpximagedata jid = vio.getImageData();
					Kpxvidstate vidstate = new Kpxvidstate();
					pxlib.getState(0,31232+vio.getDefineState(), vidstate);
					imic = new Jpximage(14);
					if (jid.pixies > 1)
						pxlib.initPximage(vio.getUnitBit(), imic, 33, 0, 31232+vio.getDefineState(),
								                 imagevorker.getCurrentBuffer()+1, 0);
					else
						pxlib.initPximage(vio.getUnitBit(), imic, 1, 0, 31232+vio.getDefineState(),
					                 	         imagevorker.getCurrentBuffer()+1, 0);
					imic.wind.nwx = (wind.nwx &~ 1);
				    imic.wind.sex = (wind.sex &~ 1);
				    imic.wind.nwy = (wind.nwy &~ 1);
				    imic.wind.sey = (wind.sey &~ 1);
				    imic.xwind(imic.wind, 115);
				    if (imic.wind.xdim() < 2 || imic.wind.ydim() < 2)
				    {
				    	ErrLog.postErrorECS(0, this, mesgBlackAOISmall);
				    	
				    	return;
				    }
				    else
					{
				    	AdimecClass1State minstate = pcc.getMinState(state),
				    					  maxstate = pcc.getMaxState(state),
				    					 atomstate = pcc.getAtomState(state);
				    	imoc = new Jpximage();
						// binary search of the output offset between these limits
						int lims = minstate.outputOffset;
		                int	conv = maxstate.outputOffset;
						int iter;
						// Bisection stops when the interval is within twice the offset step or the
						// abort hook returns nonzero.
						for(iter=0;
							conv - lims > atomstate.outputOffset*2 &&
							(a == null ||
								a.abortfunc(iter, 20 + MathX.ilog2b(
										maxstate.outputOffset-minstate.outputOffset)) == 0); iter++)
						{
							state.outputOffset = (lims + conv)/2;
							pcc.setCameraState(state);
							if (!snap(a, imagevorker, true, vidstate))
								return;
							double rgbcols[] = getColorAverages(imic, imoc, vidstate.vidimage.bp.arg[1]);
							// All four plane averages below 2.0 count as dark, which lets the
							// offset rise.
							if	(rgbcols[0] < 2.0 && rgbcols[1] < 2.0 && rgbcols[2] < 2.0 && rgbcols[3] < 2.0)
								lims = state.outputOffset;
							else
								conv = state.outputOffset;
						}
				    	// then step the offset down until the image is black
						for(;
								state.outputOffset != minstate.outputOffset &&
								(a == null ||
								 a.abortfunc(iter, 20 + MathX.ilog2b(
										 maxstate.outputOffset-minstate.outputOffset)) == 0); iter++)
						{
							// Steps down one unit per snap until every plane averages below 0.1 or
							// the minimum offset is reached; iter continues, so the abort hook
							// sees the total count.
							state.outputOffset--;
							pcc.setCameraState(state);
							if (!snap(a, imagevorker, true, vidstate))
								return;
							double rgbcols[] = getColorAverages(imic, imoc, vidstate.vidimage.bp.arg[1]);
							if	(rgbcols[0] < 0.1 && rgbcols[1] < 0.1
									&& rgbcols[2] < 0.1 && rgbcols[3] < 0.1)
								break;
							
						}
						// The offset found is applied again after the loops end.
						pcc.setCameraState(state);
					}
				}
				catch	(JpxerrnoException e)
				{	ErrLog.post(this, e);	}
				finally
				{	if(imic != null) imic.destruct();
					if(imoc != null) imoc.destruct();
					vio.endAccess(ident); ident = null;
					adjust.updateFromCamera(null);	
				}
		}
		  
		/**
		 * Returns the mean of each of the four Bayer planes, found by decimating the window 2 × 2
		 * with a plane-specific phase and dividing the total mass by the pixel count.
		 */
		private double [] getColorAverages(Jpximage imi, Jpximage imo, int bayer)
						throws JpxerrnoException
		{
			Jpximage i1 = imo; double rgbs [] = new double[] {0,0,0,0};
			for(int pl=0;pl<4;pl++)
			{	// average of each of the four bayer planes
				double r[] = new double[]{0};
				double rx[]= new double[]{0};
				double ry[]= new double[]{0};
				// The offsets combine the plane index with the Bayer phase. Example: bayer 0 and
				// plane 0 give x offset 1 and y offset 0; bayer 1 gives x offset 0.
				i1.pximage_decimate(imi,0,2,2,((pl&1) ^ 1 ^ (bayer & 1)),((pl&2)>>1)^((bayer&2)>>1));
				Jpxipl.pxip8_masscenter(null,i1,r,rx,ry);
				rgbs[pl] = r[0] / (i1.wind.xdim()*i1.wind.ydim());
			}
			return	rgbs;
		}
		  
		/**
		 * Red is plane 1, blue plane 2, and green the mean of planes 0 and 3.
		 */
		private double [] getColorAveragesRGB(double rgbcols[])
		{
			return	new double [] { rgbcols[1], (rgbcols[0]+rgbcols[3])/2.0, rgbcols[2] };
		}

		/**
		 * Planes 0 and 3 use channel 1 and plane 1 channel 0, matching the order used in
		 * getColorAveragesRGB.
		 */
		private void adjustBlackValues (double[] rgbcols, Kpxvidimage vidimage) {
			Jpximagedata jid = imageobj.getImageData();
			rgbcols[0] = adjustBlackValue(rgbcols[0], vidimage, 1, IntX.mask(jid.i_bitsused));
			rgbcols[1] = adjustBlackValue(rgbcols[1], vidimage, 0, IntX.mask(jid.i_bitsused));
			rgbcols[2] = adjustBlackValue(rgbcols[2], vidimage, 2, IntX.mask(jid.i_bitsused));
			rgbcols[3] = adjustBlackValue(rgbcols[3], vidimage, 1, IntX.mask(jid.i_bitsused));
		}
	};
	  
	/**
	 * Shows the camera's frame-counter tag read from each new image, and closes itself when the
	 * image object goes away.
	 */
	class ImageTaggingPanel extends MuiPanel implements MuiInputee, ImageVatcher
	{
		ImageVorker iv;
		VideoImageObj io;
		MuiNumInput ni_count;
		PIXCIDXXAdimecTMX6DHDAdjust owner;
		  
		public ImageTaggingPanel(PIXCIDXXAdimecTMX6DHDAdjust owner, VideoImageObj io, ImageVorker iv)
	    {
	      this.iv = iv;
	      this.io = io;
	      this.owner = owner;
	      String status = "Status, as reported by the camera.";
	      String manual = "See the Adimec camera's manual for more information.";
	      MoiFrases mf = new MoiFrases(getClass());
	      ni_count = new MuiNumInput(this, mf, "Frame Counter Tag", null, new RefLongVar(0L),
	                                 null, new MoiStrLong(10), null, MuiStyle.intWidth, 35);
	      ni_count.setTip(mf,status + "  " + manual);
	      this.swingSetLayout(new GridBagLayout());
	      AwtX.gridBagAdd(this, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, ni_count);
	      // With no image object there are no events, so the counter stays at 0.
	      if (io != null)
	      {
	        io.addVatcher(this);
	        imageUpdated();
	      }
	    }

	    public void dispose()
	    {
	      if (io != null)
	        io.removeVatcher(this);
	      super.dispose();
	    }
	    
	    /**
	     * Shows the frame counter while tagging is on; otherwise, or when no counter can be read,
	     * it shows 0.
	     */
	    protected void imageUpdated()
		{
			if	(((AdimecTMX6DHDState) owner.camstate) . tagging != 0)
			{
				Jpximage im1 = null;
		      try
		      {
		        im1 = new Jpximage(14);
		        PIXCIDXXAdimecTMX6DHDAdjust.this.pxlib.initPximage(io.getUnitBit(), im1, 16, 0,
		        		31232+io.getDefineState(), iv.getCurrentBuffer()+1, 0);
		        // The image must be at least 4 pixels wide, because the counter spans the first
		        // four pixels.
		        if (im1.imdim.sex >= 4)
		        {
		          long ncount;
		          // frame counter is tagged big-endian into the first four pixels
		          if (im1.d.pixietype == 1)
		          {
		            byte [] data = new byte[4];
		            im1.ioset(0,1, 1);
		            im1.ioread_byte(0, data, 4, 0, 0);
		            // Example: bytes 0, 0, 1, 2 give (1 << 8) | 2 = 258.
		            ncount = (data[3]&0xFF)
		            			 |((data[2]&0xFF)<<8)
		            			 |((data[1]&0xFF)<<16)
		            			 |((data[0]&0xFF)<<24);
		            ni_count.setVar(new RefLongVar(ncount));
		            return;
		          }
		          else
		          if (im1.d.pixietype == 2)
		          {
		            short [] data = new short[4];
		            im1.ioset(0,2, 1);
		            im1.ioread_short(0, data, 4, 0, 0);
		            // Each 16-bit pixel gives only its low 8 bits, in the same big-endian order as
		            // the byte case.
		            ncount = (data[3]&0xFF)
		            			 |((data[2]&0xFF)<<8)
		            			 |((data[1]&0xFF)<<16)
		            			 |((data[0]&0xFF)<<24);
		            ni_count.setVar(new RefLongVar(ncount));
		            return;
		          }
		        }
		      }
		      catch (JpxerrnoException ide)
		      {
		        ErrLog.post(this, ide);
		      }
		      finally
		      {
		        if (im1 != null)
		          im1.destruct();
		      }
		    }
		    // Reached only when no counter was shown above; the returns inside the try skip it,
		    // while their finally still releases the image.
		    ni_count.setVar(new RefLongVar(0L));
		}
		  
	    public void muiAction(Object source,Object param1,Object param2)
	    {	}
	    
	    /**
	     * Flags 0x100 or 0x800 close the panel; 0x40, 1, 2 or 4 refresh the counter.
	     */
	    public void eventFromImageObj(ImageObj obj, ImageObjEvent event, int changes)
	    {
	      if ((event.flags & (0x100|0x800)) != 0)
	        dispose();
	      else
	      if (	(event.flags & 0x40) != 0)
	        imageUpdated();
	      else
	      if ((event.flags & (2|1|4)) != 0)
	      	imageUpdated();
	    }
	    
	    /**
	     * Flag 8 from the viewer also refreshes, so the counter follows the buffer being shown.
	     */
	    public void eventFromImageViewer(
	    	ImageObj obj, ImageVorker iv,
	    	ImageObjEvent event, int changes)
		{
	      if ((event.flags & 8) != 0)
	        imageUpdated();
	    }
	}
}
