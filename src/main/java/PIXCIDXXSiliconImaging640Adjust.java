import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.Vector;

/**
 * Adjust dialog for Silicon Imaging's SI-640 cameras for the
 * PIXCIDXX group of frame grabbers
 *
 */
class PIXCIDXXSiliconImaging640Adjust extends XCAPCaptureAdjustPanel
	implements MuiInputee {
	
	/*
	** Keeper parameters
	*/
	final PIXCIDXXSI640Parms keeper = PIXCIDXXSI640Parms.keeper;

	/*
	** Remembered parameters
	*/
	MuiListInput lst_videoMode;			// Video mode list
	MuiListInput lst_cameramodel;		// Camera model
	MuiNumInput ni_framerate;			// Frame rate
	MuiNumInput ni_trigerate;			// Trigger to trigger rate
	MuiListInput lst_triginput;			// Trigger source
	MuiListInput lst_bits;
	MuiListInput lst_bitpack;
	MuiDoxInput dox_trigmode;			// Trigger mode
	MuiFlip flp_framerate;				// Flipper for ni_framerate, ni_trigerate
	PIXCIDXXSI640State adjstate;		// Capture parameters
	
	/*
	** Camera control panel
	*/
	SiliconImaging640Control pan_camctrl;	// The CameraControlPanel
	
	/*
	** Other state
	*/
	int submodel;					// Specific camera sub-model
	int model;						// Board/device model
	MuiCard card;					// Card for enabling/disabling innerds
	MuiCard card0;					// Card for resolution, buffer, trigger and AGC
	MuiBoxN box_trig;				// Trigger box

	/**
	 * Constructor
	 */
	public PIXCIDXXSiliconImaging640Adjust(
		MuiFrame frame_,				// Potential MuiFrame as parent
		Kpxlib pxlib_,				// The pxlib object
		VideoImageObj imageobj_,	// The associated image object
		ImageVorkerVideo imagevorker_,	// The associated vorker
		int options_,				// Options
		int model_,					// Board/Device model code
		int submodel_,				// Specific submodel
		String title_				// Camera title
	) {
		// 0x100 is always added to the caller's options for the base.
		super(frame_, pxlib_, imageobj_, imagevorker_, true, options_ | 0x100);
		submodel = submodel_;
		model = model_;

		/*
		** Recall or initialize state variables
		*/
		if ((options_ & 1)==0 && keeper.adjstate[getUnitID()]!=null) {
			captadjparms = adjstate = (PIXCIDXXSI640State)keeper.adjstate[getUnitID()].clone();
		} else {
			captadjparms = adjstate = new PIXCIDXXSI640State(submodel);
		}
		if ((options_ & 1)!=0 || keeper.camstate[getUnitID()]==null)
			keeper.camstate[getUnitID()] = new SiliconImaging640State();
		// Option bit 4, or no remembered link parms, creates new ones. Otherwise an online panel
		// reopens the link unless ctrlmode is OFFLINE.
		if ((options_ & 4)==0 &&
				keeper.camlinkparm[getUnitID()]!=null) {
			if (imageobj_!=null &&
					keeper.camstate[getUnitID()].ctrlmode!=CameraState.OFFLINE)
				keeper.camlinkparm[getUnitID()].open = 1;
		} else {
			keeper.camlinkparm[getUnitID()] = new KxclibCamLinkSerialControlParms(imageobj_ != null);
		}
		if ((options_ & 1)!=0 || keeper.agcparm[getUnitID()]==null) {
			keeper.agcparm[getUnitID()] =
					new PIXCIDXXSI640AGCParms(); 
		}

		/*
		** Assemble the Camera Control panel and associated controls
		*/
		camstate = (SiliconImaging640State)keeper.camstate[getUnitID()].clone();
		// The panel edits a clone of the kept camera state, and dispose writes it back. Offline
		// panels get null serial parms and control. Option 0x40 passes 8192 and defers the hooks
		// to setHooks, which first shows this panel.
		pan_camctrl = new SiliconImaging640Control(
				this,									// Specify owner
				(SiliconImaging640State)camstate,		// Specify camera
											// control state and parameters
				(imageobj_ == null)					// Offline?
						? nullPxlibCameraLinkSerialControlParms()
						: keeper.camlinkparm[getUnitID()], 
				title_,									// The title
				cameraName(submodel),					// Model name
				"",										// Serial number
														// Serial control API
				(imageobj_ == null)						// Offline?
						? nullPxlibCameraLinkSerialControl()
						: new KxclibCamLinkSerialControl(pxlib_, getUnitID()),
				(options_ & 0x40)!=0		// Show and tell later?
						? CameraControlPanel.NOSHOWANDTELL : 0							
			);
		camctrl = pan_camctrl;	// Let base know about our controller

		/*
		** Create AGCPanel
		*/
		pan_agc = new AGCPanel(this, (SiliconImaging640State)camstate,
				pan_camctrl, keeper.agcparm[getUnitID()]);		

		/*
		** Create the highest level widgets
		*/
		MoiFrases frases = new MoiFrases(this.getClass());
		Kxcdevinfo kxcdevinfo = ((Kxclib)pxlib_).getKxcdevinfo(getUnitID());	// Library's device info
		
		/*
		** Video Mode
		*/
		lst_videoMode = new MuiListInput(this, new RefIntVar(((SiliconImaging640State)camstate).videoMode),
				frases, "Camera Video Mode", MuiStyle.intWidth,
				true, 32);
		lst_videoMode.addItem(frases, "Video", 99);
		lst_videoMode.addItem(frases, "Continuous Trig.", 83);
		lst_videoMode.addItem(frases, "Triggered", 115);
		lst_videoMode.fixVar();
		lst_videoMode.setTip(frases, "Camera's operating mode; a duplicate of the Video Mode control for"
				+" convenience. See the Silicon Imaging camera's manual for more information.");
		
		/*
		** Pixel Bits
		*/
		lst_bits = new MuiListInput(this, new RefIntVar(adjstate.bits),
						frases, "Bit Depth", MuiStyle.intWidth,
						true, 32);
		lst_bits.addItem(frases, "8 Bits", 8);
		lst_bits.addItem(frases, "12 Bits", 12);
		lst_bits.fixVar();
		lst_bits.setTip(frases, "Capture 12 bits per pixel value for higher dynamic range, "
				+"8 bits for smaller saved image sizes and reduced PCI bus overhead.");

		/*
		** Pixel Bit Packing
		*/
		lst_bitpack = new MuiListInput(this, new RefIntVar(adjstate.bitpack),
				frases, "Bit Packing", MuiStyle.intWidth, true, 32);
		lst_bitpack.addItem(frases, "Off", 16);
		// "On" (12) is offered only on the CL2E1 series and, when device info is known, only at
		// FPGA level 2 or above.
		if (fpgaCL2E1Series(model)
				&& (kxcdevinfo == null || kxcdevinfo.fpgalevel >= 2)
				)
			lst_bitpack.addItem(frases, "On", 12);
		lst_bitpack.fixVar();
		lst_bitpack.setTip(frases, "With a Bit Depth of 12: Select unpacked, Off, for faster"
				 + " display rates and processing; select On"
				 + " for a smaller frame buffer, more frame buffers in a given"
				 + " amount of memory, and smaller and more efficient"
				 + " video to disk files.");

		/*
		** Camera Model
		*/
		lst_cameramodel = new MuiListInput(this,
				new RefIntVar(adjstate.cameraAndPixelFormat), frases,
				"Camera Model", MuiStyle.intWidth, true, 32);
		lst_cameramodel.addItem(frases, "Monochrome", 1);
		// RGB (67) is offered only for submodel 7181.
		if (submodel == 7181)
			lst_cameramodel.addItem(frases, "RGB", 67);
		lst_cameramodel.fixVar();
		
		/*
		** Trigger Mode
		*/
		dox_trigmode = new MuiDoxInput(
			this,
			new RefIntVar(adjstate.trigmode), -1,
			true,
			131072);
		dox_trigmode.addItem(
			frases, "Single Shot", 115, true);
		dox_trigmode.addItem(
			frases, "Continuous", 99, true);
		dox_trigmode.fixVar();
		dox_trigmode.setTip(frases,
				"In camera modes where initiation of each exposure is controlled"
				 + " externally (to the camera), whether the frame grabber is to"
				 + " continuously generate periodic exposure pulses.");
		
		/*
		** Trigger Input Source
		*/
		lst_triginput = new MuiListInput(this,
				new RefIntVar(adjstate.triginput), frases,
				"Trigger Input", MuiStyle.intWidth, true, 32);
		lst_triginput.addItem(frases, "None", 110);
		lst_triginput.addItem(frases, "Rising Edge", 43);
		lst_triginput.addItem(frases, "Falling Edge", 45);
		lst_triginput.addItem(frases, "Snap Button", "Button", 98);
		lst_triginput.addItem(frases, "Camera Direct", 120);
		lst_triginput.fixVar();
		lst_triginput.setTip(frases,
			"In camera modes where initiation of each exposure is"
					 + " controlled externally (to the camera),"
					 + " how each single exposure is to be triggered:"
					 + " None (for use with Continuous), the rising"
					 + " edge of an external trigger applied"
					 + " through the " + pxlib_.getBoardNameAndNoun()+", "
					 + "the falling edge of an external trigger applied"
					 + " through the " + pxlib_.getBoardNameAndNoun()+", "
					 + "by clicking Snap, "
					 + "or by a trigger signal applied directly to"
					 + " the SI-640 camera."
				);
		
		/*
		** Controlled Frame Rate
		*/
		ni_framerate = new MuiNumInput(this, frases,
			"Controlled Frame Rate",	// Title
			null,	new RefDblVar(adjstate.framerate),		// MuiEventListener, Variable
			new MoiConstraintDblFreq(
				0.005,							// Absolute minimum
				15.0),							// Absolute maximum
			new MoiStrDblFreq(102,	// Slider string(s)
				2,
				MuiStyle.intWidth, 262150,
				262144, 262144),
			new MoiIncDecDbl(1.0, 1.0, 5, 4),
			MuiStyle.intWidth,				// Width in integers
			-1069481952						// ORed options
		);
		ni_framerate.setTip(frases,
				"In camera modes where the initiation of each exposure is controlled"
				 + " externally (to the camera) and where the frame grabber is generating"
				 + " periodic exposure pulses,"
				 + " the period, or rate, of the exposure pulses."
				);
		
		/*
		** Min. trigger-to-trigger period
		*/
		ni_trigerate = new MuiNumInput(
				this, frases,						// Owner and frases
				"Min. Retrigger Period",			// Title
				null,								// MuiEventListener
				new RefDblVar(adjstate.framerate),	// Variable
				new MoiConstraintDblFreq(			// Nominal range
					0.005,							// Absolute minimum 
					15.0),							// Absolute maximum
				new MoiStrDblFreq(					// Slider string
					102,
					2, MuiStyle.intWidth,
					262240, 32, 262144),
				new MoiIncDecDbl(1.0, 1.0, 5,	// Up/Down button step factors
					4),
				MuiStyle.intWidth,					// Length
				-1069481952
			);
		ni_trigerate.setTip(frases,
				"The minimum period after application of one trigger during which"
					 + " any additional triggers to the frame grabber are ignored."
				);
		
		/*
		** Call the base's machinery to create the white balance widget, the Bayer sharpen
		** and alg widgets, and the orienting widgets.
		** We do sharpening and Bayer alg only for color cameras.
		*/
		if (submodel == 7181) {
			// Only 7181 gets the white balance, sharpen and Bayer widgets, so ni_sharpen and
			// lst_bayeralg stay null otherwise.
			pan_whitebalance2 = new WhiteBalance2Panel(pan_camctrl,
					pxlib_, imageobj_, imagevorker_, keeper.wbparm[getUnitID()],
					521);
			addBayerSharpenWidget(frases);
			addBayerAlgWidget(frases);
			addOrientWidget(frases, false);
		} else {
			addOrientWidget(frases, true);
		}
	
		/*
		** Flipper for Frame Rate vs. Trigger-to-trigger rate
		*/
		flp_framerate = new MuiFlip();
		// These keys match setMuiDisable: 102 is the frame rate and 116 the retrigger period.
		flp_framerate.addFlip(102, ni_framerate);
		flp_framerate.addFlip(116, ni_trigerate);
		
		/*
		** Snag all inputs to Mui variables
		** Set disables on the image capture settings
		**	to reflect current channel/camera state
		*/
		getMuiInput(null);
		// This runs after getMuiInput(null) so the enables reflect every widget's value.
		setMuiDisable(camstate);
		
		/*
		** Trigger Box
		*/
		box_trig = new MuiBoxN(frases, "Capture - Trigger",
				new GridBagLayout(), 3407872);
		AwtX.gridBagAdd(box_trig,
			0, GridBagConstraints.RELATIVE, 1, 2, GridBagConstraints.EAST,
			lst_videoMode);
		AwtX.gridBagAdd(box_trig,
			0, GridBagConstraints.RELATIVE, 1, 2, GridBagConstraints.EAST,
			flp_framerate);
		AwtX.gridBagAdd(box_trig,
			0, GridBagConstraints.RELATIVE, 1, 2, GridBagConstraints.EAST,
			lst_triginput);
		AwtX.gridBagAdd(box_trig,
			0, GridBagConstraints.RELATIVE, 1, 4, GridBagConstraints.EAST,
			dox_trigmode,
			MuiStyle.getScaledVerticalInsets(50));

		/*
		** Assemble the resolution box
		*/
		MuiBoxN box_resolution = new MuiBoxN(frases, "Capture - Resolution",
				new GridBagLayout(), 3407872);
		AwtX.gridBagAdd(box_resolution,
			0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST,
			lst_bits);
		if (fpgaCL2E1Series(model))
			AwtX.gridBagAdd(box_resolution, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST,
					lst_bitpack);
		AwtX.gridBagAdd(box_resolution,
			0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST,
			lst_cameramodel);
		if (ni_sharpen != null)
			AwtX.gridBagAdd(box_resolution,
				0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST,
				ni_sharpen);
		if (lst_bayeralg != null)
			AwtX.gridBagAdd(box_resolution,
				0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST,
				lst_bayeralg);
		AwtX.gridBagAdd(box_resolution,
			0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST,
			lst_orient);
		AwtX.gridBagAdd(box_resolution,
			0, GridBagConstraints.RELATIVE, 1, 1,
			GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_aoiall,
			MuiStyle.getScaledVerticalInsets());
		AwtX.gridBagAdd(box_resolution,
			0, GridBagConstraints.RELATIVE, 1, 1,
			GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_aoisub);
		
		/*
		** Assemble the card for this assortment of widgets
		*/
		// Resolution, Buffer and Trigger settings
		card0 = new MuiCard(393216);
		card0.addCard(frases, "Res", "Capt Res", box_resolution);
		card0.addCard(frases, "Buf", "Capt Buf", box_bufs);
		card0.addCard(frases, "Trig", "Capt Trig", box_trig);
		
		// Captured settings and Saved Parms
		card = new MuiCard(1310720);
		card.addCard(frases, "Capt",
			new MuiBorderPanel(null, null,
				new MuiInsetPanel(card0, 4, 0, 0, 0), null,
				box_live));		// Resolution, Buffering, Frame rate, Live
		card.addCard(frases, "Preset", pan_saved);				// Saved parms
		if (pan_whitebalance2 != null)	// White balance
			card.addCard(frases, "Color", "Color",
				new MuiBox1(frases, "Color & White Balance", pan_whitebalance2));
		// The AGC card goes into card0 beside Res, Buf and Trig, not the outer card.
		if (pan_agc != null)			// Auto Gain Control
			card0.addCard(frases, "Agc",
				new MuiBox1(frases, "Auto Gain Control", pan_agc));
		card.addCard(frases, "Ffc", "Ffc\0Norm",	// Gain & offset Flat Field
			new MuiBox1(frases, "Flat Field Correction",
				pan_goc = new PIXCIDXXGainOffsetPanel(
					pxlib_, imageobj_, imagevorker_,
					97)));
		
		/*
		** Lay it all out
		*/
		swingSetLayout(new BorderLayout());
		swingAdd("East", new MuiBox1(title_, pan_camctrl));
		swingAdd("Center", new MuiBox1(imageobj_ != null
						? pxlib_.modelName(pxlib_.getConfModel(imageobj_.getUnitID()), true)
						: pxlib_.getBoardName(),
				card));	// Capture/Camera
		
		/*
		** Make it so...
		*/
		pack();						// Adjust size
		setDefaultLocation();			// Put it somewhere convenient
		setVisible(true);			// Assemble and show MUI panel

		/*
		** Hook up now unless the camera control panel is to be shown later
		*/
		if ((options_ & 0x40)==0)
			super.setHooks();
		
	}	// PIXCIDXXSiliconImaging640Adjust::PIXCIDXXSiliconImaging640Adjust()
	
	/**
	 * Turn on the camera control panel, if deferred, then the base's hooks.
	 */
	@Override
	protected void setHooks() {
		// A deferred camera panel is shown before the base hooks are set.
		if ((_options & 0x40) != 0
				&& pan_camctrl instanceof SiliconImaging640Control)
			pan_camctrl.showAndTell();
		super.setHooks();
	}

	/**
	 * When we close the dialog remember the parameters
	 * and dispose of the camera control panel.
	 */
	@Override
	public void dispose() {
		
		/*
		** Remember our parameters
		*/
		if (pan_camctrl!=null) {
			// State is saved before pan_camctrl is disposed below. A state of another class leaves
			// the keeper's previous one.
			try {
				keeper.camstate[getUnitID()] =
					(SiliconImaging640State)pan_camctrl.getCameraState();
			} catch (ClassCastException e) {}
			// Link parms are replaced only when the classes match, so offline null parms never
			// overwrite the kept ones.
			if (pan_camctrl.getRS232Parms().getClass().
					getName().equals(keeper.camlinkparm[getUnitID()].getClass().
							getName()))
				keeper.camlinkparm[getUnitID()] =
					(KxclibCamLinkSerialControlParms)pan_camctrl.getRS232Parms();
			keeper.adjstate[getUnitID()] = (PIXCIDXXSI640State)adjstate.clone();
		}
		
		/*
		** Clean up
		*/
		if (pan_camctrl != null)		// Camera control panel?
			pan_camctrl.dispose();

		if (pan_whitebalance2 != null)	// White Balance panel?
			keeper.wbparm[getUnitID()] =
					pan_whitebalance2.getParmsCopy();

		if (pan_agc != null)			// AGC Panel
			keeper.agcparm[getUnitID()] = 
					(PIXCIDXXSI640AGCParms)pan_agc.getParmsCopy();

		// Clean up base stuff
		super.dispose();
		
	}	// PIXCIDXXSiliconImaging640Adjust::dispose()

	/**
	 * Return adjustment panel capabilities/type
	 */
	public static int getAdjustPanelType() {
		return TYPECAMERACUSTOM;
	}
	
	/*
	** Member functions overriding base functions
	*/
	
	/**
	 * Snap the camera's exsync parameters.
	 * @param ret RefString of default message to be displayed
	 * @param args Background(s) for the display
	 */
	@Override
	protected void snapExsyncParameters(RefString ret, Object[] args) {
		snapParameters(ret, args, box_trig, lst_videoMode);
	}
	
	/**
	 * Get input from the camera-control-specific widgets into their corresponding variables.
	 */
	@Override
	void getMuiInput(Object src_) {
		adjstate.bits = lst_bits.getTheVar().get();
		adjstate.bitpack = lst_bitpack.getTheVar().get();
		adjstate.cameraAndPixelFormat = lst_cameramodel.getTheVar().get();
		adjstate.trigmode = dox_trigmode.getTheVar().get();
		adjstate.triginput = lst_triginput.getTheVar().get();
		// Both rate widgets edit adjstate.framerate. With src_ null, the retrigger period is read
		// last and wins, and setMuiInput pushes the one value back to both.
		if (src_ == null || src_ == ni_framerate)
			adjstate.framerate = ((RefDbl)ni_framerate.getTheVar()).get();
		if (src_ == null || src_ == ni_trigerate)
			adjstate.framerate = ((RefDbl)ni_trigerate.getTheVar()).get();
		/*
		** Now fetch base stuff
		*/
		super.getMuiInput(src_);
	}

	/**
	 * Distribute our camera parameters to the corresponding widgets
	 * Part of MUI-internal-to-data system.
	 */
	@Override
	void setMuiInput() {
		lst_videoMode.updateVar(((SiliconImaging640State)camstate).videoMode);
		lst_bits.updateVar(adjstate.bits);
		lst_bitpack.updateVar(adjstate.bitpack);
		lst_cameramodel.updateVar(adjstate.cameraAndPixelFormat);
		ni_framerate.updateVar(adjstate.framerate);
		ni_trigerate.updateVar(adjstate.framerate);
		lst_triginput.updateVar(adjstate.triginput);
		dox_trigmode.updateVar(adjstate.trigmode);
		/*
		** Now distribute base stuff
		*/
		super.setMuiInput();
	}
	
	/**
	 * Alter disabled/enabled state of widgets and cards
	 * to match state variable.
	 */
	@Override
	void setMuiDisable(CameraState state_, Kpxvidstate fmt_) {
		SiliconImaging640State mystate = (SiliconImaging640State)state_;

		/* 
		** Bayer sharpening and algorithm only for color
		*/
		if (ni_sharpen != null)
			ni_sharpen.setActive(
				(adjstate.cameraAndPixelFormat == 67), 0);
		if (lst_bayeralg != null)
			lst_bayeralg.setActive(
				(adjstate.cameraAndPixelFormat == 67), 0);
		
		/*
		** Video Mode, Bit depth, Camera Model
		*/
		lst_videoMode.setActive(
			(pan_camctrl.isChannelOpenOrOffline()), 0);
		lst_bits.setActive(true, 0);
		// Packing matters only above 8 bits.
		lst_bitpack.setActive((adjstate.bits != 8), 0);
		lst_cameramodel.setActive(true, 0);

		// Color card depends on color mode
		try {
			// Mono submodels add no "Color" card, and any IllegalArgumentException from this is
			// ignored.
			if (card!=null)
				card.setDisabledAndUnset(
					(adjstate.cameraAndPixelFormat == 67), "Color");
		} catch (IllegalArgumentException e) {}
		
		/*
		** Record states of inputs dependent on video mode before changing them,
		**	so that we can reset the gui cards back to capture if any of them changed.
		*/
		boolean x0 = dox_trigmode.getActive();
		// These snapshots, taken before the changes below, let a control that has just become
		// active bring the Capt and Trig cards forward.
		boolean x1 = lst_triginput.getActive();
		boolean x2 = ni_framerate.getActive();
		boolean x3 = ni_trigerate.getActive();
		
		/*
		** Trigger Mode, Trigger Source, Frame Rate, Trigger Rate,
		**	whose contents are dynamic with camera state.
		*/
		dox_trigmode.setActive((mystate.videoMode == 115
				&& adjstate.triginput != 120), 0);
		lst_triginput.setActive((mystate.videoMode == 115), 0);
		// The frame rate applies only in triggered mode (115) with input None and Continuous.
		ni_framerate.setActive(
				(mystate.videoMode == 115
					&& adjstate.triginput != 120
					&& adjstate.triginput == 110
					&& adjstate.trigmode == 99
				),
			0);
		// The retrigger period is active for edge triggers in any video mode. The flipper shows it
		// (116) for edges and the frame rate (102) otherwise.
		ni_trigerate.setActive((adjstate.triginput == 43
				|| adjstate.triginput == 45), 0);
		flp_framerate.setFlip((adjstate.triginput == 43
				|| adjstate.triginput == 45)
			? 116 : 102 );
		
		/*
		** Reset the gui card if any capture parms are now active
		**	that weren't so before
		*/
		if ((!x0 && dox_trigmode.getActive())
			|| (!x1 && lst_triginput.getActive())
			|| (!x2 && ni_framerate.getActive())
			|| (!x3 && ni_trigerate.getActive()))
			try {
				if (card!=null && card0!=null) {
					card.setCard("Capt");
					card0.setCard("Trig");
				}
			} catch (IllegalArgumentException e) {}

		/*
		** Enable/Disable whole panels
		*/
		
		if (pan_agc != null) pan_agc.setActive(pan_camctrl.isChannelOpenOrOffline());
		
		/*
		** Fetch base stuff
		*/
		super.setMuiDisable(state_, fmt_);
		
	}	// PIXCIDXXSiliconImaging640Adjust::setMuiDisable()

	/*
	** Dynamic constraints on capture settings.
	*/
	@Override
	void setMuiConstraints(CameraState state_, Kpxvidstate fmt_) {
		SiliconImaging640State mystate = (SiliconImaging640State)state_;

		/*
		** Frame rate must be within the range allowed by the camera.
		*/
		ni_framerate.setConstraintsAndFix(new MoiConstraintDblFreq(0.001, adjstate.maxframerate));
		ni_trigerate.setConstraintsAndFix(new MoiConstraintDblFreq(0.001, adjstate.maxframerate));
		// The range narrows to 0.001..maxframerate from the camera, and framerate is clamped to
		// match, so 20 with a maximum of 15 becomes 15.
		adjstate.framerate = Math.min(adjstate.maxframerate, Math.max(0.001, adjstate.framerate));

		super.setMuiConstraints(state_, fmt_);

	}	// end of setMuiConstraints()

	
	/*
	** Non-MUI
	*/
	
	
	/**
	 * Transform from video format to camera state and associated capture/adjust state.
	 * Overrides base function in XCAPCaptureAdjustPanel
	 */
	@Override
	void formatToCameraAndWidgets(CameraState state_, Kpxvidstate fmt_) {
		// A zero fgcamdope[0] means no mode was recorded, and values not in the video mode list
		// are ignored, keeping the current mode.
		SiliconImaging640State mystate = (SiliconImaging640State)state_;

		/*
		** Video mode, as remembered in the format
		*/
		if (fmt_.vidformat.fgcamdope[0] != 0)
			if (lst_videoMode.hasItem(fmt_.vidformat.fgcamdope[0]))
				mystate.videoMode = fmt_.vidformat.fgcamdope[0];

		/*
		** AOI variables
		*/
		mystate.aoiHeight =
			fmt_.vidformat.yviddim[1]
			* (mystate.readout == 102 ? 2 : 1);
		// In readout 102 each format line is two camera rows, so 240 lines give aoiHeight 480;
		// width maps 1:1. cameraToFormatAndWidgets divides back.
		mystate.aoiWidth = fmt_.vidformat.xviddim[1];
		
		/*
		** Bits and bit packing
		*/
		adjstate.bits = fmt_.vidformat.dat.pixbits[0][0][0];
		// At 8 bits bitpack keeps its prior value. Above 8 bits, the packed flag 0x1000 gives
		// bitpack = bits (12, the "On" item), otherwise 16 (the "Off" item).
		if (adjstate.bits > 8) {
			adjstate.bitpack = ((fmt_.vidformat.dat.pixmems[0] & 0x1000) != 0)
								? adjstate.bits
								: 16;
		}
		
		/*
		** Pixel aspect ratio
		*/
		
		// If non-square, readout mode is 2:1
		if (fmt_.vidformat.pixelheight[0] != fmt_.vidformat.pixelwidth[0]) {
			// Non-square pixels imply readout 102. Square pixels cancel only 102 (to 112) and keep
			// any other readout.
			mystate.readout = 102;
		} else if (mystate.readout == 102) {
			mystate.readout = 112;
		}

		/*
		** Pixel rate
		*/
		if (fmt_.vidformat.is.pixelclkfreq[0] != 0 && fmt_.vidformat.is.pixelclkfreq[1] != 0) {
			// The format holds the clock as a ratio, and both parts must be non-zero.
			// cameraToFormatAndWidgets writes pixelclk × 1000 over 1000, e.g. 40.5 becomes
			// 40500/1000.
			mystate.pixelclk = ((double)fmt_.vidformat.is.pixelclkfreq[0]) / (double)fmt_.vidformat.is.pixelclkfreq[1];
		}

		/*
		** PRINC trigger input and trigger mode
		*/
		switch (fmt_.xcdxxformat.PRINC & 0x13) {
		// This decodes the bits written by widgetsToCameraAndFormat: 0 is Snap button, 3 rising
		// edge, 0x13 falling edge, 2 continuous and 0x10 camera direct. The values 1, 0x11 and
		// 0x12 are also accepted, and any other pattern leaves triginput and trigmode as they
		// were. None with Single Shot is written as 0, so it reads back as Snap button.
		case 0:												// Snap button
			adjstate.triginput = 98;
			adjstate.trigmode = 115;
			break;
		case 1:
		case 3:												// Rising edge
			adjstate.triginput = 43;
			adjstate.trigmode = 115;
			break;
		case 2:
		case 0x12:											// Continuous
			adjstate.triginput = 110;
			adjstate.trigmode = 99;
			break;
		case 0x10:											// Camera direct
			adjstate.triginput = 120;
			adjstate.trigmode = 115;
			break;
		case 0x11:
		case 0x13:											// Falling edge
			adjstate.triginput = 45;
			adjstate.trigmode = 115;
			break;
		default:
			break;
		}
		
		// The camera's own trigger source
		if (adjstate.triginput == 120) {
			mystate.trigSource = 97;
		}
		if (adjstate.triginput == 43
			|| adjstate.triginput == 45
			|| adjstate.triginput == 98)
				mystate.trigSource = 99;
		
		/*
		** Frame rate from the exsync and prin periods
		*/
		if (mystate.pixelclk != 0.0) {
			// This is the inverse of ratecalc: rate = 1 / ((exsync + prin) × 2^prescaler × 1024 /
			// pixel clock). For example, 1 + 3905 counts with no prescaler at 40 MHz is 3906 ×
			// 25.6 µs ≈ 0.1 s, so 10 Hz. The zero tests avoid dividing by zero.
			double cyclePeriod = 1024.0 / (mystate.pixelclk * 1e6);
			int exSync = (fmt_.xcdxxformat.exsync & 0xFFFF);
			int prinSync = (fmt_.xcdxxformat.prin & 0xFFFF);
			int prinSyncMode = (fmt_.xcdxxformat.PRINC & 0x380) >> 7;
			double exsyncTime = exSync * cyclePeriod * (1 << prinSyncMode);
			double prinTime = prinSync * cyclePeriod * (1 << prinSyncMode);
			if (exsyncTime + prinTime != 0.0) adjstate.framerate = 1.0 / (exsyncTime + prinTime);
		}
		
		/*
		** Set frame mode
		*/
		framemode(fmt_);
		
		/*
		** Fetch base stuff
		*/
		super.formatToCameraAndWidgets(state_, fmt_);
		
	}	// PIXCIDXXSiliconImaging640Adjust::formatToCameraAndWidgets()
	
	/**
	 * Transform from camera state and associated adjust state to video format.
	 * Overrides base function in XCAPCaptureAdjustPanel
	 */
	@Override
	void cameraToFormatAndWidgets(CameraState state_, Kpxvidstate fmt_) {
		SiliconImaging640State mystate = (SiliconImaging640State)state_;
		
		/*
		** AOI
		*/
		fmt_.vidformat.yviddim[1] =
			mystate.aoiHeight / (mystate.readout == 102 ? 2 : 1);
		fmt_.vidformat.xviddim[1] = mystate.aoiWidth;
		// Pixel aspect according to the readout mode
		fmt_.vidformat.pixelheight[0] = fmt_.vidformat.pixelwidth[0] = 1;
		fmt_.vidformat.pixelheight[1] = fmt_.vidformat.pixelwidth[1] = 1;
		fmt_.vidformat.pixelheight[0] = (mystate.readout == 102) ? 2 : 1;

		/*
		** Pixel rate
		*/
		fmt_.vidformat.is.pixelclkfreq[0] = IntX.round(mystate.pixelclk*1000.0);
		fmt_.vidformat.is.pixelclkfreq[1] = 1000;

		/*
		** Reconcile trigger input with the camera's trigger source
		*/
		if (mystate.trigSource == 99 && adjstate.triginput == 120)
			adjstate.triginput = 43;
		// Camera source 99 cannot be Camera direct, so the check above turns it into Rising edge.
		// Source 97 turns grabber triggers into Camera direct. This runs before
		// widgetsToCameraAndFormat so its PRINC bits follow the reconciled input.
		if (mystate.trigSource == 97 &&
			(adjstate.triginput == 43 || adjstate.triginput == 45 || adjstate.triginput == 98))
			adjstate.triginput = 120;
		
		// This runs ratecalc with the previous maxframerate. ratecalc runs again below, after the
		// new maximum and the video-mode bits are set.
		widgetsToCameraAndFormat(state_, fmt_, null);
		
		/*
		** Maximum frame rate
		*/
		adjstate.maxframerate = pan_camctrl.infoFrameRate(mystate);
		adjstate.framerate = Math.min(adjstate.framerate, adjstate.maxframerate);

		/*
		** PRINC trigger mode, trigger input
		*/
		if (mystate.videoMode == 99) {
			// Video mode forces Single Shot, input None and the two low PRINC bits cleared. Other
			// modes clear bit 0x8 instead.
			adjstate.trigmode = 115;
			adjstate.triginput = 110;
			fmt_.xcdxxformat.PRINC &= ~3;
		} else {
			fmt_.xcdxxformat.PRINC &= ~(8);
		}		
		ratecalc(state_, fmt_);
		// The mode is stored so formatToCameraAndWidgets can restore it, provided the video mode
		// list still has that value.
		fmt_.vidformat.fgcamdope[0] = mystate.videoMode;
		
		/*
		** Fetch base stuff
		*/
		super.cameraToFormatAndWidgets(state_, fmt_);
		
	}	// PIXCIDXXSiliconImaging640Adjust::cameraToFormatAndWidgets()
	
	/**
	 * Transform from all our widgets to camera and then format
	 * Overrides a base function from XCAPCaptureAdjustPanel
	 * See also optional last argument.
	 */
	@Override
	void widgetsToCameraAndFormat(CameraState state_, Kpxvidstate fmt_, Object src_) {
		SiliconImaging640State mystate = (SiliconImaging640State)state_;
		
		/*
		** Special widget: Camera Color Model
		*/
		if (src_ == lst_cameramodel && pxlib != null) {
			try {
				Kpxvidstate dummy = new Kpxvidstate();
				Kpxdevinfo devinfo_ = new Kpxdevinfo();
				devinfo_.model = model;
				switch (adjstate.cameraAndPixelFormat) {
				case 1:
					mystate.isColor = false;
					devinfo_.submodel = monoModelOf(submodel);
					break;
				case 67:
					mystate.isColor = true;
					devinfo_.submodel = colorModelOf(submodel);
					break;
				default:
					break;
				}
				// A scratch state is filled with library defaults for the mono or color submodel,
				// and only Bayer, color, orientation and offsets are taken from it. monoModelOf
				// and colorModelOf throw IllegalArgumentException for submodels other than 7180
				// and 7181, which the catch below does not handle.
				pxlib.initStateCopy(0, 0, dummy, devinfo_, "default", 31232);	// Get Bayer and Color attributes
				fmt_.vidimage.bp = dummy.vidimage.bp;	// Update Bayer algorithm
				captadjparms.bayeralg = fmt_.vidimage.bp.arg[0];	// Same to GUI layer
				fmt_.vidimage.cs = dummy.vidimage.cs;		// Update color transform
				fmt_.vidformat.dat = dummy.vidformat.dat;					// Update color orientation
				fmt_.vidformat.xvidoffset = dummy.vidformat.xvidoffset;
				fmt_.vidformat.yvidoffset = dummy.vidformat.yvidoffset;
			} catch (JpxerrnoException e) {
				ErrLog.post(this, e);
			}
		}

		/*
		** Bits and bit packing
		*/
		fmt_.vidformat.dat.pixbits[0][0][0] =
			fmt_.vidformat.dat.pixbits[0][0][1] = adjstate.bits;
		// The pixbits assignment above must follow the Camera Model block, which replaces
		// vidformat.dat wholesale and would overwrite it.
		if (adjstate.bits > 8) {												// Set pixel packing
			fmt_.vidformat.dat.pixmems[0] = 2;										// 2 bytes/pixel
			fmt_.vidformat.xviddim[3] = 2;
			fmt_.vidformat.xdatdim[3] = 2;
			// Packed storage is used only on the CL2E1 series, the only boards that show the Bit
			// Packing list.
			if (fpgaCL2E1Series(model) && adjstate.bitpack == 12) {
				fmt_.vidformat.dat.pixmems[0] = 0x1003;						// Bit packed
				fmt_.vidformat.xviddim[3] = 2;
				fmt_.vidformat.xdatdim[3] = 2;
			}
		} else {																// <= 8 bits gets 1 byte/pixel
			fmt_.vidformat.dat.pixmems[0] = 1;
			fmt_.vidformat.xviddim[3] = 4;
			fmt_.vidformat.xdatdim[3] = 4;
		}
		
		/*
		** Camera's trigger source
		*/
		if (adjstate.triginput == 120) {
			mystate.trigSource = 97;
		}
		if (adjstate.triginput == 43
			|| adjstate.triginput == 45
			|| adjstate.triginput == 98) {
				mystate.trigSource = 99;
		}

		/*
		** PRINC trigger mode, trigger input
		*/
		fmt_.xcdxxformat.PRINC &= 8;						// Keep only bit 0x8
		fmt_.xcdxxformat.prin = 0;
		// Picking any source but None forces Single Shot. Camera direct also clears the two low
		// bits and sets 0x10 here, and case 120 below repeats that.
		if (src_ == lst_triginput && pxlib != null) {
			// Picking a source implies single shot
			if (adjstate.triginput != 110)
				adjstate.trigmode = 115;
			if (adjstate.triginput == 120) {
				adjstate.trigmode = 115;
				fmt_.xcdxxformat.PRINC &= ~3;
				fmt_.xcdxxformat.PRINC |= 0x10;
			}
		}
		if (src_ == dox_trigmode && pxlib != null) {
			// Continuous doesn't wait for any trigger
			if (adjstate.trigmode == 99)
				adjstate.triginput = 110;
		}
		// Continuous sets bit 0x2. The edge cases set it too, while Snap and Camera direct clear
		// it again.
		if (adjstate.trigmode == 99)				// Continuous?	
			fmt_.xcdxxformat.PRINC |= 2;
		switch (adjstate.triginput) {
		case 43:		// Rising edge
			fmt_.xcdxxformat.PRINC |= 2;
			fmt_.xcdxxformat.PRINC |= 1;
			fmt_.xcdxxformat.PRINC &= ~0x10;
			break;
		case 45:		// Falling edge
			fmt_.xcdxxformat.PRINC |= 2;
			fmt_.xcdxxformat.PRINC |= 1;
			fmt_.xcdxxformat.PRINC |= 0x10;
			break;
		case 98:		// Snap button
			fmt_.xcdxxformat.PRINC &= ~1;
			fmt_.xcdxxformat.PRINC &= ~2;
			break;
		case 110:		// None
			fmt_.xcdxxformat.PRINC &= ~1;
			break;
		case 120:		// Camera direct
			fmt_.xcdxxformat.PRINC &= ~1;
			fmt_.xcdxxformat.PRINC &= ~2;
			fmt_.xcdxxformat.PRINC |= 0x10;
			break;
		default:
			break;
		}

		/*
		** Set framerate, exsync and prin
		*/
		ratecalc(state_, fmt_);
		
		/*
		** Fetch base stuff
		*/
		super.widgetsToCameraAndFormat(state_, fmt_, src_);
		
	}	// PIXCIDXXSiliconImaging640Adjust::widgetsToCameraAndFormat()
	
	/**
	 * Utility for setting exsync, prin and frame rate in the format.
	 */
	private void ratecalc(CameraState state_, Kpxvidstate fmt_) {
		SiliconImaging640State mystate = (SiliconImaging640State)state_;

		// The prescaler field and both 16-bit period fields are cleared before being rebuilt
		// below.
		fmt_.xcdxxformat.PRINC &= ~0x380;
		fmt_.xcdxxformat.prin &= ~0xFFFF;
		fmt_.xcdxxformat.EXSYNC &= ~0;
		fmt_.xcdxxformat.exsync &= ~0xFFFF;
		
		double exsync = 1.0;		// Exsync period, in cycles
		double prin = 1.0;			// Prin period, in cycles
		int XYPVAL = 0;				// Prescaler exponent
		
		// Only triggered mode (115) with a known pixel clock computes periods. Otherwise both stay
		// at 1 count with prescaler 0.
		if (mystate.videoMode == 115 && mystate.pixelclk != 0.0) {
			// One count is 1024 pixel clocks, with pixelclk in MHz. At 40 MHz a count is 1024 /
			// 40e6 = 25.6 µs.
			double cyclePeriod = 1024.0 / (mystate.pixelclk * 1e6);
			// exposure / 1000 joins 1 / maxframerate in seconds, so the period is never shorter
			// than the exposure plus the camera's minimum frame time.
			double minPeriod = mystate.exposure / 1000.0 + 1.0 / adjstate.maxframerate;
			double periodCycles = Math.max(1.0 / adjstate.framerate, minPeriod) / cyclePeriod;
			// The exsync pulse is a fixed 20 µs (0.78 counts at 25.6 µs, raised to 1 below), and
			// prin takes the rest of the period. At 10 Hz the period is 0.1 s / 25.6 µs = 3906.25
			// counts, so prin is about 3905.5.
			exsync = 2e-05 / cyclePeriod;
			prin = periodCycles - exsync;

			// Scale both down until within 16 bits
			while (XYPVAL < 7 && ((int)exsync > 65535 || (int)prin > 65535)) {
				exsync /= 2.0;
				prin /= 2.0;
				XYPVAL++;
			}
			// Both periods are halved together until each fits 16 bits, with XYPVAL counting the
			// halvings. For example, 0.005 Hz at 40 MHz is 200 s / 25.6 µs = 7,812,500 counts, and
			// seven halvings give about 61,035 with XYPVAL 7. The stored exponent is capped at 7
			// and the periods at 65535.
			if (XYPVAL >= 7) {
				XYPVAL = 7;
				exsync = Math.min(exsync, 65535.0);
				prin = Math.min(prin, 65535.0);
			}
		}

		double prinCycles = Math.max(prin, 1.0);
		double exsyncCycles = Math.max(exsync, 1.0);
		// Values above 32767 wrap negative in the short. Readers mask with 0xFFFF to get 0..65535
		// back, as formatToCameraAndWidgets does.
		fmt_.xcdxxformat.exsync = (short)IntX.round(exsyncCycles);
		fmt_.xcdxxformat.prin = (short)IntX.round(prinCycles);
		// The prescaler exponent sits in PRINC bits 7..9 (mask 0x380), cleared at the top of this
		// method, so only 0..7 fit.
		fmt_.xcdxxformat.PRINC |= XYPVAL << 7;
		fmt_.vidformat.is.framerate = IntX.doubleToRatio(adjstate.framerate, 1073741824, 0);

		framemode(fmt_);
		
	}	// end of ratecalc()

	/**
	 * Set the format's field periodicity according to trigger settings.
	 */
	private void framemode(Kpxvidstate fmt_) {
		// In triggered mode (115) the field periodicity follows the trigger bits: edge bit with
		// Continuous gives 8, edge bit with Single Shot 2, continuous bit alone 1, and neither bit
		// 4. Other combinations leave the value unchanged.
		SiliconImaging640State mystate = (SiliconImaging640State)camstate;
		if ((fmt_.xcdxxformat.PRINC & 1) == 1
				&& adjstate.trigmode == 99
				&& mystate.videoMode == 115)
			fmt_.vidformat.is.fieldperiodicity = 8;
		else if ((fmt_.xcdxxformat.PRINC & 1) == 1
				&& adjstate.trigmode == 115
				&& mystate.videoMode == 115)
			fmt_.vidformat.is.fieldperiodicity = 2;
		else if ((fmt_.xcdxxformat.PRINC & 3) == 2
						&& mystate.videoMode == 115)
			fmt_.vidformat.is.fieldperiodicity = 1;
		else if ((fmt_.xcdxxformat.PRINC & 3) == 0
						&& mystate.videoMode == 115)
			fmt_.vidformat.is.fieldperiodicity = 4;

		// This test comes last, so video mode (99) and Camera direct always end with 1, whatever
		// the bits.
		if (mystate.videoMode == 99
				|| adjstate.triginput == 120)
			fmt_.vidformat.is.fieldperiodicity = 1;
	}
	
	// Set camera and format AOI from the AOI dialog
	@Override
	protected void aoiToWidgetsAndCameraAndFormat(CameraState state_, Kpxvidstate fmt_, Jpxywindow startwind, Jpxywindow maxwind, Jpxywindow aoi) {

		int xdelta = 1;
		// Dialog rows are format lines, each two camera rows in readout 102. With mod_y 2 a top of
		// 101 becomes 202. A null AOI selects the full sensor.
		int ydelta = ((SiliconImaging640State)state_).readout == 102 ? 2 : 1;

		/*
		** Set AOI from dialog, as constrained by camera and buffer restrictions
		*/
		if (aoi == null) {
			((SiliconImaging640State)state_).aoiLeft = ((SiliconImaging640State)state_).aoiTop = 0;
			((SiliconImaging640State)state_).aoiWidth = pan_camctrl.MAXWIDTH;
			((SiliconImaging640State)state_).aoiHeight = pan_camctrl.MAXHEIGHT;
		} else {
			// Each modulus is the lcm of the readout step, the camera's granularity and the
			// buffer's granularity. Origins round down, and sizes round down but never below one
			// modulus: with mod_x 4, a width of 639 becomes 636 and a width of 2 becomes 4.
			int mod_x = IntX.lcm(IntX.lcm(xdelta, pan_camctrl.MODWIDTH),
					Math.max(1, fmt_.vidformat.xdatdim[3]));
			int mod_y = IntX.lcm(IntX.lcm(ydelta, pan_camctrl.MODHEIGHT),
					Math.max(1, fmt_.vidformat.ydatdim[3]));
			// Round down to the modulus
			((SiliconImaging640State)state_).aoiLeft = (xdelta * aoi.nwx / mod_x) * mod_x;
			((SiliconImaging640State)state_).aoiTop = (ydelta * aoi.nwy / mod_y) * mod_y;
			// At least one modulus
			((SiliconImaging640State)state_).aoiWidth =
					Math.max(mod_x, (xdelta * aoi.xdim() / mod_x) * mod_x);
			((SiliconImaging640State)state_).aoiHeight =
					Math.max(mod_y, (ydelta * aoi.ydim() / mod_y) * mod_y);
		}
		fmt_.vidres.x.setmaxdatsamples = 3;
		fmt_.vidres.x.setmaxvidsamples = 3;
		fmt_.vidres.y.setmaxdatsamples = 3;
		fmt_.vidres.y.setmaxvidsamples = 3;
		fmt_.vidformat.yviddim[1] = ((SiliconImaging640State)state_).aoiHeight / ydelta;
		fmt_.vidformat.xviddim[1] = ((SiliconImaging640State)state_).aoiWidth / xdelta;

		// Have the camera control reflect the change
		pan_camctrl.setStateConstraints(
			pan_camctrl.ni_aoiHeight, (SiliconImaging640State)state_);
	}

	/**
	 * Whether Capture Subwindow is enabled:
	 * true if the capture resolution is the camera's full size.
	 */
	@Override
	protected boolean isCaptureSubEnabled(CameraState state_, Kpxvidstate fmt_) {
		// The whole sensor is captured.
		if (fmt_.vidres.x.vidsamples == (pan_camctrl.MAXWIDTH)
				&& fmt_.vidres.x.datsamples == (pan_camctrl.MAXWIDTH)
				&& fmt_.vidres.y.vidsamples == ((pan_camctrl.MAXHEIGHT))
				&& fmt_.vidres.y.datsamples == ((pan_camctrl.MAXHEIGHT)))
			return true;
		else
			return false;
	}

	/**
	 * Whether Capture All is enabled:
	 * true if the capture resolution matches the video dimensions
	 * but isn't the camera's full size.
	 */
	@Override
	protected boolean isCaptureAllEnabled(CameraState state_, Kpxvidstate fmt_) {
		// True for a sub-window capture that matches the video dimensions but not the full sensor.
		if (fmt_.vidres.x.vidsamples == fmt_.vidformat.xviddim[1]
				&& fmt_.vidres.y.vidsamples == fmt_.vidformat.yviddim[1]) {
			if (fmt_.vidres.x.vidsamples == (pan_camctrl.MAXWIDTH)
					&& fmt_.vidres.x.datsamples == (pan_camctrl.MAXWIDTH)
					&& fmt_.vidres.y.vidsamples == ((pan_camctrl.MAXHEIGHT))
					&& fmt_.vidres.y.datsamples == ((pan_camctrl.MAXHEIGHT)))
				return false;
			else
				return true;
		} else {
			return false;
		}
	}
	
	
	/*
	** Called by Mui to pass on events
	*/
	
	/**
	 * Callback for pass-on from Mui component system.
	 */
	@Override
	public void muiAction(Object component_, Object string_, Object object_) {

		/*
		** Relay the video mode to the camera control panel's video mode widget.
		*/
		if (component_ == lst_videoMode) {
			// The video mode belongs to the camera panel, so it is relayed to that panel's widget
			// and handler, skipping the general input path.
			pan_camctrl.lst_videoMode.updateVar(lst_videoMode.getTheVar().get());
			pan_camctrl.muiAction(pan_camctrl.lst_videoMode, null, null);
			return;
		}

		if (component_ instanceof MuiInput)
			getMuiInput(component_);
		super.muiAction1(component_, string_);

	}	// muiAction()

	/**
	 * Append the camera control's upload data to the format's camcntl.
	 */
	@Override
	protected void exportCameraToFormat(
			CameraState state_, Kpxvidstate fmt_) {

		/*
		** Nothing to do without a camera control panel
		*/
		if (pan_camctrl == null)
			return;

		// cntldata8 holds the reset, transmit-EOT, receive-EOT and init blocks, then the adjust
		// block. For example, 2 + 1 + 1 + 10 = 14 leading bytes plus 30 upload bytes give 44 bytes
		// with cntlcntadj 30. Only the leading part is copied, so any previous adjust block is
		// dropped.
		try {
			
			/*
			** Size of the existing leading control data
			*/
			int raw_size = fmt_.camcntl.cntlcntreset
					+ fmt_.camcntl.cntlcntxmteot
					+ fmt_.camcntl.cntlcntrcveot
					+ fmt_.camcntl.cntlcntinit;

			/*
			** Existing leading data followed by the camera's upload data
			*/
			byte temp_raw_array[] = pan_camctrl.getUploadDataStream();
			byte raw_array[] = new byte[raw_size + temp_raw_array.length];
			System.arraycopy(fmt_.camcntl.cntldata8, 0, raw_array,
					0, raw_size);
			System.arraycopy(temp_raw_array, 0, raw_array, raw_size,
					temp_raw_array.length);
			fmt_.camcntl.cntldata8 = raw_array;
			fmt_.camcntl.cntlcntadj = temp_raw_array.length;

			/*
			** Time and number of retries needed for the upload
			*/
			fmt_.camcntl.cntlrcvtout = Math.max(fmt_.camcntl.cntlrcvtout,
					pan_camctrl.getUploadDataTimeout());
			// Timeout and retries only ever grow, and retries allow one more than the camera panel
			// reports.
			fmt_.camcntl.cntlretries = Math.max(fmt_.camcntl.cntlretries,
					pan_camctrl.getUploadDataRetries()+1);

			/*
			** Update bps field according to baud
			*/
			SerialControlParms sp = pan_camctrl.getRS232Parms();
			// For example, 9600 baud is stored as 96000.
			if (sp!=null)
				fmt_.camcntl.cntlparms[0] = sp.baud * 10;

		} catch (SerialControlException e) {
			ErrLog.post(this, e);
		}

	}	// end of exportCameraToFormat()


	/*
	** Pass the camcntl's adjust data, following the leading control data,
	** to the camera control panel.
	*/
	@Override
	void downloadFormatToCamera(CameraState state_, Kpxcamcntl camcntl_) {

		// This acts only in mode 4 with a non-empty adjust block, read from just after the four
		// leading blocks, mirroring exportCameraToFormat.
		if (camcntl_.cntlmode != 4 || camcntl_.cntlcntadj == 0)
			return;

		try {

			byte temp_upload_data_stream[] = new byte[camcntl_.cntlcntadj];
			System.arraycopy(camcntl_.cntldata8,
				camcntl_.cntlcntreset
					+ camcntl_.cntlcntxmteot
					+ camcntl_.cntlcntrcveot
					+ camcntl_.cntlcntinit,
				temp_upload_data_stream, 0, temp_upload_data_stream.length);
			pan_camctrl.setUploadDataStream(temp_upload_data_stream);

		} catch (SerialControlException e) {
			ErrLog.post(this, e);
		}
	
	}	// end of downloadFormatToCamera()



	/**
	 * An unknown submodel gives an empty name.
	 */
	private String cameraName(int submodel) {
		switch (submodel) {
		case 7180:	return "SI640HFM";
		case 7181:	return "SI640HFRGB";
		}
		return "";
	}
	/**
	 * Either known submodel maps to its mono or color counterpart, and any other throws.
	 */
	private int monoModelOf(int submodel) {
		switch (submodel) {
		case 7180:	return 7180;
		case 7181:	return 7180;
		}
		throw new IllegalArgumentException();
	}
	private int colorModelOf(int submodel) {
		switch (submodel) {
		case 7180:	return 7181;
		case 7181:	return 7181;
		}
		throw new IllegalArgumentException();
	}
	
	/**
	 * Contained class for the Silicon Imaging 640 camera's white balance panel
	 */
	class WhiteBalance2Panel extends PIXCIDXXWhiteBalance3Panel {

		/**
		 * Instance constructor
		 */
		public WhiteBalance2Panel(
			CameraControlPanel camctrl_,				// Companion cam control panel
			Kpxlib pxlib_,					// Access to access library
			VideoImageObj imageobj_, 				// Image object (if assoc. w/unit)
			ImageVorkerVideo imagevorker_,			// Image Vorker
			PIXCIDXXWhiteBalanceParms parms,				// Remember our parameters
			int options_									// ORed options
		) {
			super(camctrl_, pxlib_, imageobj_, imagevorker_, parms, options_|0x1000);
		}
	
		/**
		 * Enumerate white balance parameters corresponding to a camera mode.
		 * 
		 * @param index Index of this mode to be enumerated
		 * @param parms Where to store the mode's settings.
		 * @return true if mode settings enumerated;
		 * false if specified mode setting not available
		 */
		@Override
		protected boolean enumModeParms(int index, PIXCIDXXWhiteBalanceParms.WBC parms) {

			// indexToTriplet packs master << 16 | select << 8 | a third byte, and -1 ends the
			// enumeration.
			if (indexToTriplet(index) == -1)
				return false;

			int master = (indexToTriplet(index) >> 16) & 0xFF;
			int select = (indexToTriplet(index) >> 8) & 0xFF;
			// The third byte picks the Bayer algorithm, used only when the options lack 0x200.
			int bayer = (indexToTriplet(index) >> 0) & 0xFF;

			/*
			** Set up image use and format
			*/
			parms.vidimage = new Kpxvidimage();

			/*
			** Bayer algorithm
			*/
			if ((options & 0x200) == 0)
				switch (bayer) {
				case 0:	parms.vidimage.bp.arg[0] = 27;	break;
				case 1: parms.vidimage.bp.arg[0] = 51;	break;
				case 2: parms.vidimage.bp.arg[0] = 15;	break;
				case 3: parms.vidimage.bp.arg[0] = 18;	break;
				case 4: parms.vidimage.bp.arg[0] = 0;	break;
				default: break;
				}

			parms.vidimage.cs.mode = 0;
			// Presets are keyed by master × _ncqmodes() + select. Odd keys 3, 5 and 7 set cs.mode
			// 1 and fall through to the values of keys 2, 4 and 6. Other keys get the identity
			// transform.
			switch (master * _ncqmodes() + select) {
			case 3:
				parms.vidimage.cs.mode = 1;
				// fall through
			case 2:
				parms.vidimage.cs.order = 1;

				parms.vidimage.wb.mode = 3;

				parms.vidimage.wb.brightreference[0][0] = 3777;
				parms.vidimage.wb.brightreference[0][1] = 4158;
				parms.vidimage.wb.brightreference[0][2] = 4218;
				parms.vidimage.wb.brighttarget[0][0] = 4082;
				parms.vidimage.wb.brighttarget[0][1] = 4050;
				parms.vidimage.wb.brighttarget[0][2] = 3986;
				parms.vidimage.wb.darkreference[0][0] = 0;
				parms.vidimage.wb.gamma[0][0] = 1000;	// Linear

				parms.ccintorgb[1][1] = 0.9137366414070129;
				parms.ccintorgb[1][2] = 0.12244526296854019;
				parms.ccintorgb[1][3] = (-0.051525432616472244);
				parms.ccintorgb[1][4] = 0.0;
				parms.ccintorgb[2][1] = (-0.2456825226545334);
				parms.ccintorgb[2][2] = 1.3972638845443726;
				parms.ccintorgb[2][3] = (-0.14655612409114838);
				parms.ccintorgb[2][4] = 0.0;
				parms.ccintorgb[3][1] = (-0.04119255766272545);
				parms.ccintorgb[3][2] = (-0.6644666194915771);
				parms.ccintorgb[3][3] = 1.7200262546539307;
				parms.ccintorgb[3][4] = 0.0;

				parms.saturation = 100;
				break;

			case 5:
				parms.vidimage.cs.mode = 1;
				// fall through
			case 4:
				parms.vidimage.cs.order = 1;

				parms.vidimage.wb.mode = 3;

				parms.vidimage.wb.brightreference[0][0] = 4214;
				parms.vidimage.wb.brightreference[0][1] = 4143;
				parms.vidimage.wb.brightreference[0][2] = 3654;
				parms.vidimage.wb.brighttarget[0][0] = 4124;
				parms.vidimage.wb.brighttarget[0][1] = 4092;
				parms.vidimage.wb.brighttarget[0][2] = 4156;
				parms.vidimage.wb.darkreference[0][0] = 0;
				parms.vidimage.wb.gamma[0][0] = 1000;	// Linear

				parms.ccintorgb[1][1] = 1.0265830755233765;
				parms.ccintorgb[1][2] = (-0.11777588725090027);
				parms.ccintorgb[1][3] = 0.08167774230241776;
				parms.ccintorgb[1][4] = 0.0;
				parms.ccintorgb[2][1] = (-0.32473278045654297);
				parms.ccintorgb[2][2] = 1.296579360961914;
				parms.ccintorgb[2][3] = 0.03170490637421608;
				parms.ccintorgb[2][4] = 0.0;
				parms.ccintorgb[3][1] = (-0.0737786740064621);
				parms.ccintorgb[3][2] = (-0.6171450018882751);
				parms.ccintorgb[3][3] = 1.6975927352905273;
				parms.ccintorgb[3][4] = 0.0;

				parms.saturation = 100;
				break;

			case 7:
				parms.vidimage.cs.mode = 1;
				// fall through
			case 6:
				parms.vidimage.cs.order = 1;

				parms.vidimage.wb.mode = 3;

				parms.vidimage.wb.brightreference[0][0] = 4957;
				parms.vidimage.wb.brightreference[0][1] = 3908;
				parms.vidimage.wb.brightreference[0][2] = 3056;
				parms.vidimage.wb.brighttarget[0][0] = 4110;
				parms.vidimage.wb.brighttarget[0][1] = 4142;
				parms.vidimage.wb.brighttarget[0][2] = 4078;
				parms.vidimage.wb.darkreference[0][0] = 0;
				parms.vidimage.wb.gamma[0][0] = 1000;	// Linear

				parms.ccintorgb[1][1] = 0.7348629236221313;
				parms.ccintorgb[1][2] = 0.24781715869903564;
				parms.ccintorgb[1][3] = (-0.0013069955166429281);
				parms.ccintorgb[1][4] = 0.0;
				parms.ccintorgb[2][1] = (-0.3447822332382202);
				parms.ccintorgb[2][2] = 1.3618606328964233;
				parms.ccintorgb[2][3] = (-0.007463791873306036);
				parms.ccintorgb[2][4] = 0.0;
				parms.ccintorgb[3][1] = (-0.19448509812355042);
				parms.ccintorgb[3][2] = (-0.9740784168243408);
				parms.ccintorgb[3][3] = 2.1679112911224365;
				parms.ccintorgb[3][4] = 0.0;

				parms.saturation = 100;
				break;

			default:	/* Identity transform. */
				parms.vidimage.cs.mode = 0;
				parms.vidimage.cs.order = 1;
				parms.vidimage.wb.mode = 0;
				parms.vidimage.wb.gamma[0][0] = 1000;	// Linear
				parms.saturation = 100;
				setIdentity(parms.ccintorgb);
				break;
			}

			// csintorgb follows ccintorgb only for presets with white balance on.
			if (parms.vidimage.wb.mode != 0)
				LinearAlgebra.copy(parms.ccintorgb, parms.csintorgb);

			/* 
			** Copy the first color's parameters to all.
			*/
			for (int isrc = 0; isrc < 2; isrc++) {
				// For rows 0 and 1, gamma and dark level spread from [0][0] to all three colors,
				// while bright values are copied per color from row 0.
				parms.vidimage.wb.gamma[isrc][2] = 
					parms.vidimage.wb.gamma[isrc][1] = 
					parms.vidimage.wb.gamma[isrc][0] = parms.vidimage.wb.gamma[0][0];
				parms.vidimage.wb.darkreference[isrc][2] = 
					parms.vidimage.wb.darkreference[isrc][1] = 
					parms.vidimage.wb.darkreference[isrc][0] = parms.vidimage.wb.darkreference[0][0];
				parms.vidimage.wb.brighttarget[isrc][0] = parms.vidimage.wb.brighttarget[0][0];
				parms.vidimage.wb.brighttarget[isrc][1] = parms.vidimage.wb.brighttarget[0][1];
				parms.vidimage.wb.brighttarget[isrc][2] = parms.vidimage.wb.brighttarget[0][2];
				parms.vidimage.wb.brightreference[isrc][0] = parms.vidimage.wb.brightreference[0][0];
				parms.vidimage.wb.brightreference[isrc][1] = parms.vidimage.wb.brightreference[0][1];
				parms.vidimage.wb.brightreference[isrc][2] = parms.vidimage.wb.brightreference[0][2];
			}

			return true;

		}	// end of enumModeParms()

		/**
		 * Enumerate camera states for the SI-640
		 */
		@Override
		protected CameraState enumModeCamera(int index) {

			// Keys 2..7 give gains 0, 6.02, 0, 0 with color gain off. Other keys give null.
			SiliconImaging640State cam = new SiliconImaging640State();

			if (indexToTriplet(index) == -1)
				return null;

			int master = (indexToTriplet(index) >> 16) & 0xFF;
			int select = (indexToTriplet(index) >> 8) & 0xFF;
			int set = (indexToTriplet(index) >> 0) & 0xFF;

			switch (master * _ncqmodes() + select) {
			case 2:
			case 3:
			case 4:
			case 5:
			case 6:
			case 7:
				cam.gainrgb[0] = 0.0; 
				cam.gainrgb[1] = 6.02; 
				cam.gainrgb[2] = 0.0; 
				cam.gainrgb[3] = 0.0;
				cam.enableColorGain = 0;
				break;
			default:
				return null;
			}

			return cam;

		}	// end of enumModeCamera()

		/**
		 * Change the camera's mode
		 */
		@Override
		protected boolean setCameraMode(CameraState temporary_,
				CameraControlPanel camctrl_, boolean lastcall_) {
			if (camctrl_ == null)
				return false;
			if (!(camctrl_ instanceof SiliconImaging640Control))
				return false;
			SiliconImaging640Control cameraControl = (SiliconImaging640Control)camctrl_;

			SiliconImaging640State state = (SiliconImaging640State)cameraControl.getTheState();
			// With no temporary state and color gain off, color gain is enabled with all four
			// gains at zero.
			if (temporary_ == null && state.enableColorGain == 0) {
				state.enableColorGain = 1;
				state.gainrgb[0] = state.gainrgb[1] = state.gainrgb[2] = state.gainrgb[3] = 0.0;
				cameraControl.setCameraState(state);
				PIXCIDXXSiliconImaging640Adjust.this.exportCameraToFormat(state);
				return true;
			}
			if (temporary_ instanceof SiliconImaging640State) {
				SiliconImaging640State measurement = (SiliconImaging640State)temporary_;
				// If gains and the enable flag already match, nothing is sent to the camera.
				if (state.gainrgb[0] == measurement.gainrgb[0]
					&& state.gainrgb[1] == measurement.gainrgb[1]
					&& state.gainrgb[2] == measurement.gainrgb[2]
					&& state.gainrgb[3] == measurement.gainrgb[3]
					&& state.enableColorGain == measurement.enableColorGain)
						return true;
				state.gainrgb[0] = measurement.gainrgb[0];
				state.gainrgb[1] = measurement.gainrgb[1];
				state.gainrgb[2] = measurement.gainrgb[2];
				state.gainrgb[3] = measurement.gainrgb[3];
				state.enableColorGain = measurement.enableColorGain;
				camctrl.setStateConstraints(
					((SiliconImaging640Control)camctrl).ni_gaingang, state);
				cameraControl.setCameraState(state);
				PIXCIDXXSiliconImaging640Adjust.this.exportCameraToFormat(state);
				return true;
			}
			return false;
		}

		/**
		 * Do the given CameraStates correspond to the same mode?
		 */
		@Override
		protected boolean compareCameraMode(CameraControlPanel camctrl_, CameraState a_, CameraState b_) {
			if (!(camctrl_ instanceof SiliconImaging640Control))
				return false;
			SiliconImaging640Control cameraControl = (SiliconImaging640Control)camctrl_;
			
			/*
			** If both inputs are null, they compare equal
			*/			
			if (a_ == null && b_ == null)
				return true;
			
			/*
			** If only one is null, they differ
			*/
			if (a_ == null || b_ == null)
				return false;
			
			/*
			** Unpack and compare, directly or relative to each one's smallest gain
			*/
			try {
				// A state of another class throws ClassCastException and falls through to false.
				SiliconImaging640State state_a_ = (SiliconImaging640State)a_;
				SiliconImaging640State state_b_ = (SiliconImaging640State)b_;
				// States match if every gain is within 0.1, or after subtracting each state's
				// smallest gain: {1,2,3,4} and {2,3,4,5} both give {0,1,2,3}.
				if (Math.abs(state_a_.gainrgb[0] - state_b_.gainrgb[0]) < 0.1
					&& Math.abs(state_a_.gainrgb[1] - state_b_.gainrgb[1]) < 0.1
					&& Math.abs(state_a_.gainrgb[2] - state_b_.gainrgb[2]) < 0.1
					&& Math.abs(state_a_.gainrgb[3] - state_b_.gainrgb[3]) < 0.1
					)
						return true;
				double floor_a_ = MathX.min(state_a_.gainrgb[0], state_a_.gainrgb[1], state_a_.gainrgb[2], state_a_.gainrgb[3]);
				double floor_b_ = MathX.min(state_b_.gainrgb[0], state_b_.gainrgb[1], state_b_.gainrgb[2], state_b_.gainrgb[3]);
				if (Math.abs((state_a_.gainrgb[0] - floor_a_) - (state_b_.gainrgb[0] - floor_b_)) < 0.1
					&& Math.abs((state_a_.gainrgb[1] - floor_a_) - (state_b_.gainrgb[1] - floor_b_)) < 0.1
					&& Math.abs((state_a_.gainrgb[2] - floor_a_) - (state_b_.gainrgb[2] - floor_b_)) < 0.1
					&& Math.abs((state_a_.gainrgb[3] - floor_a_) - (state_b_.gainrgb[3]- floor_b_)) < 0.1)
						return true;
			} catch (ClassCastException e) {}
			
			return false;
		
		}	// end of compareCameraMode()

		/**
		 * White balance calibration by adjusting the camera's per-color gains.
		 * Picks a starting set of gains from the color averages, then tries
		 * neighbouring gain combinations in random order, keeping the best.
		 */
		@Override
		protected void cameraWhiteCalibrate(VideoImageObj vidobj_, Jpxabort abort, Jpxywindow wind, CameraControlPanel temporary_camctrl,
				int modenr) {
			if (!(temporary_camctrl instanceof SiliconImaging640Control))
				return;
			
			/*
			** Need a serial link to the camera
			*/
			if (!PIXCIDXXSiliconImaging640Adjust.this.pan_camctrl.isChannelOpenOrOffline()) {
				ErrLog.postError(this, Frase.format(
						mesgCameraWhite232,
						new Frase(
						PIXCIDXXSiliconImaging640Adjust.this.pan_camctrl.getRS232Parms().guiLabel())));
				return;
			}
			
			SiliconImaging640Control cameraControl = (SiliconImaging640Control)temporary_camctrl;
			SiliconImaging640State state = (SiliconImaging640State)cameraControl.getState();
			Jpximage image = null;
			Jpximage siftimage = null;
			Object data = null;
			try {
				
				data = vidobj_.startAccess();
				if (abort != null && abort.abortfunc(0, 0) != 0) {
				}
				// Need some information about our image
				Jpximagedata imageData = vidobj_.getImageData();
				Kpxvidstate formatstate = new Kpxvidstate();
				pxlib.getState(0, 31232 + vidobj_.getDefineState(), formatstate);
				image = new Jpximage(14);
				if (imageData.pixies > 1) {
					pxlib.initPximage(vidobj_.getUnitBit(), image, 33, 0,
							31232 + vidobj_.getDefineState(), imagevorker.getCurrentBuffer() + 1,
							0);
				} else {
					pxlib.initPximage(vidobj_.getUnitBit(), image, 1, 0,
							31232 + vidobj_.getDefineState(), imagevorker.getCurrentBuffer() + 1,
							0);
				}
									
				/*
				** Window at even coordinates
				*/
				image.wind.nwx = (wind.nwx & ~0x01);
				image.wind.sex = (wind.sex & ~0x01);
				image.wind.nwy = (wind.nwy & ~0x01);
				image.wind.sey = (wind.sey & ~0x01);
				image.xwind(image.wind, 115);
	
				// The window is snapped to even coordinates so the 2×2 decimation lines up with
				// the Bayer cell, and it must be at least 2×2.
				if (image.wind.xdim() < 2 || image.wind.ydim() < 2) {
					ErrLog.postErrorECS(0, this, mesgWhiteAOISmall);
					return;
				}

				SiliconImaging640State mode_state_min = cameraControl.getMinState(state);
				SiliconImaging640State mode_state_max = cameraControl.getMaxState(state);
				siftimage = new Jpximage();

				/*
				** Snap with fixed gains and measure the color averages
				*/
				state.gainrgb[0] = state.gainrgb[1] = state.gainrgb[2] = state.gainrgb[3] = 4.9; state.gaingang = 0.0;
				// All four gains start at 4.9 for the first snap. Averages outside 20..80 end the
				// calibration.
				cameraControl.setState(state);
				if (!snap(abort, imagevorker, true, formatstate)) return;
				double ansave[] = getColorAverages(image, siftimage, formatstate.vidimage.bp.arg[1]);
				adjustBlackValues(ansave, formatstate.vidimage);
				if (!checkIntensity(this, ansave, (1 << imageData.i_bitsused)-1, 20, 80)) return;
				
				/*
				** Try the mean, then minimum, then maximum as target;
				** else fall back to fixed gains.
				*/
				double allref = (ansave[0] + ansave[1] + ansave[2] + ansave[3]) / 4.0;
				double minref = Math.min(ansave[0],
						Math.min(ansave[1],
						Math.min(ansave[2], ansave[3])));
				double maxref = Math.max(ansave[0],
						Math.max(ansave[1],
						Math.max(ansave[2], ansave[3])));
				double target = 0.0;
				gettarget_loop: for (int trial = 0; trial <= 3; trial++) {
				
					switch (trial) {
					case 0: target = allref; break;
					case 1: target = minref; break;
					case 2: target = maxref; break;
					// When mean, minimum and maximum all fail, every gain falls back to 3.52.
					case 3: state.gainrgb[0] = state.gainrgb[1] = state.gainrgb[2] = state.gainrgb[3] = 3.52;
							break gettarget_loop;
					default: break;
					}
				
					// Gain factors, in dB, to reach the target
					double factors[] = { 0.0, 0.0, 0.0, 0.0 };
					boolean bail = false;
					for (int select = 0; select < 4; select++) {
						// 20·log10(t / a), so a target of 100 against an average of 50 gives
						// about 6. factors[select] goes to gainrgb[3 −
						// select], and each must lie in the camera's range or the next target is
						// tried.
						if (target == 0.0 || ansave[select] == 0.0) {
								bail = true;
								break;
						}
						factors[select] = 20.0 * MathX.log10(target / ansave[select]);
						if (factors[select] < mode_state_min.gainrgb[3 - select]
							|| factors[select] > mode_state_max.gainrgb[3 - select]) {
								// Outside the camera's gain range
								bail = true;
								break;
						}
					}
					if (bail) continue gettarget_loop;
					
					state.gainrgb[3] = factors[0];
					state.gainrgb[2] = factors[1];
					state.gainrgb[1] = factors[2];
					state.gainrgb[0] = factors[3];
					break gettarget_loop;
	
				}	// end of gettarget_loop
				cameraControl.setCameraState(state);
				
				/*
				** All gain step combinations of -2..2 per color, except no change,
				** in random order.
				*/
				Vector wrto = new Vector<>();
				// There are 5^4 − 1 = 624 step combinations, matching the progress total passed to
				// abortfunc. Inserting each at round(random × size), which lies in 0..size,
				// shuffles them.
				for (int t0 = -2; t0 <= 2; t0++)
					for (int t1 = -2; t1 <= 2; t1++)
						for (int t2 = -2; t2 <= 2; t2++)
							for (int t3 = -2; t3 <= 2; t3++)
								if (t0 != 0 || t1 != 0 || t2 != 0 || t3 != 0)
									wrto.insertElementAt(new int[] { t0, t1, t2, t3 }, 
											IntX.round(Math.random() * wrto.size()));
				// Every combination steps from eb, the initial estimate. ab keeps the gains with
				// the smallest getSqrDiff.
				double os[] = ansave.clone();			// Best averages yet
				double eb[] = state.gainrgb.clone();		// Starting gains
				double ab[] = state.gainrgb.clone();		// Best gains yet
				combi_loop: while (wrto.size() > 0
						&& (abort == null || abort.abortfunc(624 - wrto.size(), 624) == 0)) {
					int combi[] = (int[])wrto.elementAt(0);
					wrto.removeElementAt(0);
					for (int e = 0; e < 4; e++) {
						SiliconImaging640State incase = new SiliconImaging640State();
						incase.gainrgb[3 - e] = eb[3 - e];
						if (combi[e] > 0) incase = cameraControl.getIncState(incase, combi[e]);
						if (combi[e] < 0) incase = cameraControl.getDecState(incase, combi[e]);
						if (incase.gainrgb[3 - e] < mode_state_min.gainrgb[3 - e]
							|| incase.gainrgb[3 - e] > mode_state_max.gainrgb[3 - e]) {
								// An out-of-range step skips the combination before any snap is
								// taken.
								continue combi_loop;	// Outside range, skip this combination
						}
						state.gainrgb[3 - e] = incase.gainrgb[3 - e];
					}
					cameraControl.setCameraState(state);
					if (!snap(abort, imagevorker, true, formatstate)) return;
					double a[] = getColorAverages(image, siftimage, formatstate.vidimage.bp.arg[1]);
					adjustBlackValues(a, formatstate.vidimage);
					if (!checkIntensity(this, a, (1 << imageData.i_bitsused)-1, 20, 80)) return;
					if (getSqrDiff(a) < getSqrDiff(os)) {
						os = a.clone();			/* Update best yet. */
						ab = state.gainrgb.clone();
					}
				}
				/* Apply best yet. */
				state.gainrgb[3] = ab[3];
				state.gainrgb[2] = ab[2];
				state.gainrgb[1] = ab[1];
				state.gainrgb[0] = ab[0];
				cameraControl.setCameraState(state);

				// A last snap is taken with the best gains applied.
				snap(abort, imagevorker, false, formatstate);
			
			} catch (JpxerrnoException e) {
				ErrLog.post(this, e);
			} finally {
				// Images are freed, access is ended and the camera is exported even after an early
				// return.
				if (image != null) image.destruct();
				if (siftimage != null) siftimage.destruct();
				vidobj_.endAccess(data);
				PIXCIDXXSiliconImaging640Adjust.this.exportCameraToFormat(state);	// Make sure that the framegrabber and camera are up-to-date
			}
		
		}	// end of cameraWhiteCalibrate()

		/**
		 * Mean of each of the four Bayer sample positions.
		 */
		private double[]/*[4]*/ getColorAverages(Jpximage image,
					Jpximage siftimage, int o) throws JpxerrnoException {
			double ans[] = { 0.0, 0.0, 0.0, 0.0 };
			for (int i = 0; i < 4; i++) {
				double mass[] = { 0.0 };
				double mx[] = { 0.0 }, my[] = { 0.0 };
				// Each i picks one position of the 2×2 cell. With o = 0, i = 0..3 give (x, y)
				// offsets (1,0), (0,0), (1,1), (0,1), and o's bits flip them. The average is mass
				// divided by pixel count.
				siftimage.pximage_decimate(image, 0, 2, 2, ((i & 1) ^ 1 ^ o) & 0x01, ((i & 2) >> 1) ^ ((o & 2) >> 1));
				Jpxipl.pxip8_masscenter(null, siftimage, mass, mx, my);
				ans[i] = mass[0]/(siftimage.wind.xdim()*siftimage.wind.ydim());
			}
			return ans;
		}

		/**
		 * Adjust each of the four color averages for the black level.
		 */
		private void adjustBlackValues(double ans[]/*[4]*/, Kpxvidimage vidimage) {
			Jpximagedata imageData = imageobj.getImageData();
			// Positions 0 and 3 use black index 1, position 1 uses index 0, and position 2 uses
			// index 2.
			ans[0] = adjustBlackValue(ans[0],
					vidimage, 1, IntX.mask(imageData.i_bitsused));
			ans[1] = adjustBlackValue(ans[1],
					vidimage, 0, IntX.mask(imageData.i_bitsused));
			ans[2] = adjustBlackValue(ans[2],
					vidimage, 2, IntX.mask(imageData.i_bitsused));
			ans[3] = adjustBlackValue(ans[3],
					vidimage, 1, IntX.mask(imageData.i_bitsused));
		}

	}	// end class WhiteBalance2Panel
	
	/**
	 * Contained class representing the AGC control panel
	 */
	class AGCPanel extends PIXCIDXXAGCPanel {

		protected PIXCIDXXSiliconImaging640Adjust adjust;
		protected SiliconImaging640State cam_state;
		protected SiliconImaging640Control cam_ctrl;
		protected PIXCIDXXSI640AGCParms parms;

		protected MuiFlip flp_parms;
		protected MuiFlip flp_btn;
		protected MuiButton btn_advanced;
		protected MuiButton btn_standard;
		protected MuiGOnInput gon_control;
	
		public AGCPanel(
			PIXCIDXXSiliconImaging640Adjust adjust_,			// The adjust panel
			SiliconImaging640State cam_state_,					// The camera state to adjust
			SiliconImaging640Control cam_ctrl_,					// Camera control class
			PIXCIDXXSI640AGCParms parms_						// AGC state/parameters
		) {
			// With no parms, a copy of the keeper's is used.
			super(adjust_.pxlib, adjust_.imageobj, adjust_.imagevorker, cam_ctrl_,
				parms_ != null ? parms_ : (PIXCIDXXSI640AGCParms)PIXCIDXXSI640AGCParms.getKeeperCopy());

			adjust = adjust_;
			cam_state = cam_state_;
			cam_ctrl = cam_ctrl_;
			// This takes the parms the base kept, not necessarily the argument.
			parms = (PIXCIDXXSI640AGCParms)super.parms;
			
			/*
			** Create extra widget
			*/
			MoiFrases frases = new MoiFrases(this.getClass());
			gon_control = new MuiGOnInput(
				this, new RefIntVar(parms.control), true, 0x00020030);
			gon_control.addItem(frases, "AGC Adjusts Gain", "AGC Adjusts Gain", PIXCIDXXSI640AGCParms.GAIN, PIXCIDXXSI640AGCParms.GAIN, true);
			gon_control.addItem(frases, "AGC Adjusts Exp.", "AGC Adjusts Exposure", PIXCIDXXSI640AGCParms.EXPOSURE, PIXCIDXXSI640AGCParms.EXPOSURE, true);
			gon_control.setTip(frases, "AGC will operate by adjusting the camera's gain.",
				PIXCIDXXSI640AGCParms.GAIN, PIXCIDXXSI640AGCParms.GAIN);
			gon_control.setTip(frases, "AGC will operate by adjusting the camera's exposure.",
				PIXCIDXXSI640AGCParms.EXPOSURE, PIXCIDXXSI640AGCParms.EXPOSURE);
			getMuiInput(null);
			
			/*
			** Create extra buttons
			*/
			btn_advanced = new MuiButton(this, frases, "Advanced >>", "AGC Advanced", MuiStyle.intWidth, 64);
			btn_standard = new MuiButton(this, frases, "<< Standard", "AGC Standard", MuiStyle.intWidth, 64);
			
			/*
			** Create the user interface
			*/
			
			// Advanced parameters
			MuiPanel box_advanced = new MuiPanel(new GridBagLayout());
			AwtX.gridBagAdd(box_advanced, 0, GridBagConstraints.RELATIVE, 2, 1, GridBagConstraints.CENTER,
					lst_statistic);
			AwtX.gridBagAdd(box_advanced, 0, GridBagConstraints.RELATIVE, 2, 1, GridBagConstraints.CENTER,
					ni_target);
			AwtX.gridBagAdd(box_advanced, 0, GridBagConstraints.RELATIVE, 2, 1, GridBagConstraints.CENTER,
					lst_hysteresis);
			AwtX.gridBagAdd(box_advanced, 0, GridBagConstraints.RELATIVE, 2, 1, GridBagConstraints.CENTER,
					lst_aoisample);
			AwtX.gridBagAdd(box_advanced, 0, GridBagConstraints.RELATIVE, 2, 1, GridBagConstraints.CENTER,
					ni_accelerator);
			AwtX.gridBagAdd(box_advanced, 0, GridBagConstraints.RELATIVE, 2, 1, GridBagConstraints.CENTER,
					ni_updatetime);
			AwtX.gridBagAdd(box_advanced, 0, GridBagConstraints.RELATIVE, 2, 1, GridBagConstraints.CENTER,
					ni_updatefield);
			AwtX.gridBagAdd(box_advanced, 0, GridBagConstraints.RELATIVE, 2, 1, GridBagConstraints.CENTER,
					lst_ignorewhite);
			AwtX.gridBagAdd(box_advanced, 0, GridBagConstraints.RELATIVE, 2, 1, GridBagConstraints.CENTER,
					ni_whitetint);
			AwtX.gridBagAdd(box_advanced, 1, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.CENTER,
					on_showlaststat);
			AwtX.gridBagAdd(box_advanced, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.CENTER,
					ni_laststat);

			// Main parameters
			MuiBoxN box_mode = new MuiBoxN(frases, "", new GridBagLayout(), 3473408);	// On/off
			AwtX.gridBagAdd(box_mode,
					0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.CENTER,
					on_mode, MuiStyle.getScaledVerticalInsets(0, 75));
			MuiBoxN box_main = new MuiBoxN(frases, "", new GridBagLayout(), 3473408);
			AwtX.gridBagAdd(box_main, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.CENTER,
				GridBagConstraints.NONE, lst_statistic2);
			AwtX.gridBagAdd(box_main, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.CENTER,
				GridBagConstraints.NONE, ni_target2);
			AwtX.gridBagAdd(box_main, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.CENTER,
					gon_control, MuiStyle.getScaledVerticalInsets(50));
			
			// Flipper for buttons
			flp_btn = new MuiFlip();
			flp_btn.add("a", btn_advanced);
			flp_btn.add("s", btn_standard);

			// Flipper for standard vs. advanced parameters
			flp_parms = new MuiFlip();
			flp_parms.add("s", box_main);
			flp_parms.add("a", new MuiScrollPanel(box_advanced, 0, 3));

			// Assemble panel
			swingSetLayout(new BorderLayout());
			swingAdd("North", box_mode);		// On/off
			swingAdd("Center", flp_parms);		// Current AGC parameters
			swingAdd("South", new MuiBorderPanel(btn_aoi, null, null, null, flp_btn));	// Current buttons

			// Hooks are set here directly, since this class's setHooks does nothing.
			setMuiDisable();
			
			// And activate!
			super.setHooks();
		
		}	// end AGCPanel()
		
		/**
		 * Activate the panel
		 */
		public void showAndTell() {
			super.setHooks();
		}
		
		/**
		 * Nullified since activation is done elsewhere
		 */
		@Override
		protected void setHooks() {
		}
		
		/**
		 * AGC panel destructor
		 */
		@Override
		public void dispose() {
	
			/*
			** Remember settings
			*/
			PIXCIDXXSI640AGCParms.setKeeper(parms);
	
			/*
			** Shut base
			*/
			super.dispose();
	
		}	// end AGCPanel::dispose()
		
		@Override
		protected void finalize()
		throws Throwable {
			super.finalize();
		}
		
		/**
		 * Set disables
		 */
		@Override
		public void setMuiDisable() {

			/*
			** Set on/off of our extra widget
			*/
			if (gon_control != null)
				gon_control.setActive(active, 0);
	
			/*
			** Fetch base stuff
			*/
			super.setMuiDisable();

		}	// end of setMuiDisable()
	
		/**
		 * Fetch inputs to internal from Mui system
		 */
		@Override
		protected void getMuiInput(Object which_) {
			if (gon_control != null) parms.control = gon_control.getTheVar().get();
			super.getMuiInput(which_);
		}
	
		/**
		 * Callback for pass-on from Mui component system.
		 */
		@Override
		public void muiAction(Object c, Object s, Object o) {
	
			/*
			** Handle extra stuff
			*/
			if (c.equals(btn_advanced)) {
				flp_parms.setFlip("a");
				flp_btn.setFlip("s");
				return;
			}
			if (c.equals(btn_standard)) {
				flp_parms.setFlip("s");
				flp_btn.setFlip("a");
				return;
			}
	
			/*
			** Handle on/off
			*/
			if (c.equals(on_mode)) {
				// AGC needs an open serial link or offline mode; otherwise an error is posted and
				// AGC is switched back off.
				if (on_mode.getTheVar().get()==1 && !cam_ctrl.isChannelOpenOrOffline()) {
					ErrLog.postError(this,
						Frase.format(mesgNeeds232,
							new Frase(PIXCIDXXSiliconImaging640Adjust.this.pan_camctrl.getRS232Parms().guiLabel())));
					on_mode.updateVar(0);
					return;
				}
				setOnOff(on_mode.getTheVar().get()==1, true);
				setMuiDisable();
				return;
			}
	
			/*
			** Handle the rest
			*/
			super.muiAction(c, s, null);
	
		}	// end of muiAction()
	
		/**
		 * One AGC step: adjust gain and/or exposure toward the target
		 */
		@Override
		public void run1(double statistic, double target, double tolerance, double ratio) {

			// Quit if close enough
			if (Math.abs(target - statistic) > tolerance) {	// Outside tolerance?

				// New states
				SiliconImaging640State min_camstate = cam_ctrl.getMinState(cam_state);
				SiliconImaging640State max_camstate = cam_ctrl.getMaxState(cam_state);
				SiliconImaging640State atomstate = cam_ctrl.getAtomState(cam_state);
				double new_gaingang = cam_state.gaingang;
				double new_exposure = cam_state.exposure;

				// Direction and size of step
				double del_log = (target < statistic) ? -1.0 : 1.0;
				// Multiply factor if large enough
				if (Math.abs(target - statistic) > 0.0625)
					del_log *= Math.max(1.0, 2.0*ratio);
				// Each threshold exceeded (0.0625, 0.125, 0.25) multiplies the step by max(1, 2 ×
				// ratio). With ratio 1 and a difference of 0.3 the step is 8, while a ratio of 0.5
				// or less keeps it at 1.
				if (Math.abs(target - statistic) > 0.125)
					del_log *= Math.max(1.0, 2.0*ratio);
				if (Math.abs(target - statistic) > 0.250)
					del_log *= Math.max(1.0, 2.0*ratio);
				// A negative step moves gain first and exposure only if gaingang did not change. A
				// positive step moves exposure first and gain only if exposure moved less than one
				// atom.
				if (del_log < 0.0) {
					if ((parms.control & parms.GAIN) != 0) {
						// Adjust gain downward
						SiliconImaging640State setstate = cam_ctrl.getDecState(cam_state,
							(int)Math.abs(del_log));
						new_gaingang = Math.max(min_camstate.gaingang, Math.min(max_camstate.gaingang,
							setstate.gaingang));
					}
					if (new_gaingang == cam_state.gaingang
							&& (parms.control & parms.EXPOSURE) != 0) {
						// Adjust exposure downward
						if (cam_state.expMult !=0)
							new_exposure = new_exposure - atomstate.exposure;
						else
							new_exposure = new_exposure
									- Math.max(atomstate.exposure, new_exposure * 0.025) * -del_log;
						new_exposure = Math.max(min_camstate.exposure, Math.min(max_camstate.exposure, new_exposure));
					}
				} else {
					// In expMult mode exposure moves one atom. Otherwise it moves max(atom, 2.5%
					// of exposure) × step, so 40 with atom 0.1 and step 2 moves by 2.0.
					if ((parms.control & parms.EXPOSURE) != 0) {
						// Adjust exposure upward
						if (cam_state.expMult != 0)
							new_exposure = new_exposure + atomstate.exposure;
						else
							new_exposure = new_exposure
									+ Math.max(atomstate.exposure, new_exposure * 0.025) * del_log;
						new_exposure = Math.max(min_camstate.exposure, Math.min(max_camstate.exposure, new_exposure));
					}
					if (Math.abs(new_exposure - cam_state.exposure) < atomstate.exposure
							&& (parms.control & parms.GAIN) != 0) {
						// Adjust gain upward when exposure didn't change enough
						SiliconImaging640State setstate = cam_ctrl.getIncState(cam_state,
							(int)Math.abs(del_log));
						new_gaingang = Math.max(min_camstate.gaingang, Math.min(max_camstate.gaingang,
							setstate.gaingang));
					}

				}

				// Update camera only if something changed
				if (Math.abs(new_gaingang - cam_state.gaingang) > 0.0
					|| Math.abs(new_exposure - cam_state.exposure) >= atomstate.exposure
					|| (cam_state.expMult != 0 && new_exposure != cam_state.exposure)) {
						// The camera is updated only if gain changed, exposure moved at least one
						// atom, or any exposure change in expMult mode.
						cam_state.gaingang = new_gaingang;
						cam_state.exposure = new_exposure;
						cam_ctrl.setStateConstraints(
							cam_ctrl.ni_gaingang, cam_state);
						cam_ctrl.setCameraState(cam_state,
								102);
				}
			}

		}	// end of run1()

	}	// end class AGCPanel
	
}	// end of class PIXCIDXXSiliconImaging640Adjust
