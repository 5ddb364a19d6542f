/*
 * Builds a capture-adjust window for one frame-grabber unit and keeps three views of the setup in
 * step: the camera state held by the camera control panel, the grabber's video format
 * (Kpxvidstate), and this panel's widgets. The constructor loads per-unit state from the shared
 * keeper, or makes fresh objects, then builds the control, AGC, white-balance and flat-field
 * panels and lays them out in cards; dispose writes the state back to the keeper. The conversion
 * methods (formatToCameraAndWidgets, cameraToFormatAndWidgets, widgetsToCameraAndFormat) translate
 * between adjstate's trigger, bit-depth and frame-rate choices and the format's PRINC, prin and
 * exsync fields, sharing ratecalc and framemode. exportCameraToFormat and downloadFormatToCamera
 * carry the camera's serial upload stream inside the format's control data.
 */
import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

class PIXCIDXXSiliconImaging1280Adjust extends XCAPCaptureAdjustPanel
		implements MuiInputee
{

	/**
	 * Shared per-unit store, indexed by getUnitID(); state is cloned out of it on construction and
	 * written back in dispose, so edits stay local until the window closes.
	 */
	final PIXCIDXXSI1280Parms keeper = PIXCIDXXSI1280Parms.keeper;

	MuiListInput lst_videoMode;
	MuiListInput lst_cameramodel;
	MuiNumInput ni_framerate;
	MuiNumInput ni_trigerate;
	MuiListInput lst_triginput;

	MuiListInput lst_bits;
	MuiListInput lst_bitpack;
	/**
	 * Single Shot / Continuous choice, stored in adjstate.trigmode as 115 or 99.
	 */
	MuiDoxInput dox_trigmode;
	/**
	 * Holds ni_framerate under key 102 and ni_trigerate under key 116; setMuiDisable picks which
	 * one is shown.
	 */
	MuiFlip flp_framerate;

	/**
	 * Panel-local copy of the capture settings; the same object is also assigned to captadjparms
	 * so the superclass sees it.
	 */
	PIXCIDXXSI1280State adjstate;
	SiliconImaging1280Control pan_camctrl;
	int submodel;
	int model;
	MuiCard card;
	MuiCard card0;
	MuiBoxN box_trig;

	/**
	 * When bit 1 of options is set, or the keeper has nothing for this unit, fresh state objects
	 * are made; otherwise clones of the keeper's objects are used. Bit 4 does the same for the
	 * serial parameters alone. With bit 0x40 set, the camera panel gets NOSHOWANDTELL and the
	 * superclass hooks are left to the overridden setHooks.
	 */
	public PIXCIDXXSiliconImaging1280Adjust(MuiFrame vframe, Kpxlib pxlib,
			VideoImageObj videoimageobj, ImageVorkerVideo videoimagevorker,
			int options, int model, int submodel, String title)
	{
		// The superclass always receives options with 0x20 and 0x100 added to the caller's bits.
		super(vframe, pxlib,
				videoimageobj,
				videoimagevorker,
				true,
				options | 0x20 | 0x100);
		this.submodel = submodel;
		this.model = model;
		// Initial parameters.
		if (((options & 1) != 0)
				|| keeper.adjstate[getUnitID()] == null)
			captadjparms = adjstate = new PIXCIDXXSI1280State(submodel);
		else
			captadjparms = adjstate = (PIXCIDXXSI1280State)keeper.adjstate[getUnitID()]
					.clone();
		// Camera parameters.
		if (((options & 1) != 0)
				|| keeper.camstate[getUnitID()] == null)
			keeper.camstate[getUnitID()] = new SiliconImaging1280State();
		// Camera Link parameters.
		if (((options & 4) != 0)
				|| keeper.camlinkparm[getUnitID()] == null)
		{
			// The constructor argument is true only when a video object exists.
			keeper.camlinkparm[getUnitID()] = new KxclibCamLinkSerialControlParms(
					videoimageobj != null);
		}
		else
		{
			// When the parms are reused and there is a video object, the serial channel is marked
			// open unless the camera's ctrlmode is OFFLINE.
			if (videoimageobj != null
					&& keeper.camstate[getUnitID()].ctrlmode != CameraState.OFFLINE)
			{
				// Runs only when a video object exists and the saved camera state is not OFFLINE.
				keeper.camlinkparm[getUnitID()].open = 1;
			}
		}
		// AGC parameters are kept across windows unless bit 1 of options asks for fresh ones.
		if (((options & 1) != 0)
				|| keeper.agcparm[getUnitID()] == null)
		{
			keeper.agcparm[getUnitID()] = new PIXCIDXXSI1280AGCParms();
		}
		// Lastly, update camstate.
		camstate = (SiliconImaging1280State)keeper.camstate[getUnitID()]
				.clone();
		// Camera Control panel.
		camctrl = pan_camctrl = new SiliconImaging1280Control(this,
				(SiliconImaging1280State)camstate,
				videoimageobj == null ? nullPxlibCameraLinkSerialControlParms()
						: keeper.camlinkparm[getUnitID()],
				title,
				cameraName(submodel),
				"",
				videoimageobj == null ? nullPxlibCameraLinkSerialControl()
						: new KxclibCamLinkSerialControl(pxlib, getUnitID()),
				(options & 0x40) != 0 ? CameraControlPanel.NOSHOWANDTELL
						: 0);
		// AGC Panel.
		pan_agc = new AGCPanel(this, (SiliconImaging1280State)camstate,
				pan_camctrl,
				keeper.agcparm[getUnitID()]);
		////
		// Capture
		MoiFrases moiframes = new MoiFrases(getClass());
		// Board parameters.
		Kxcdevinfo devinfo = ((Kxclib)pxlib).getKxcdevinfo(getUnitID());
		////////////////////////////////////////////////
		lst_videoMode = new MuiListInput(this, new RefIntVar(
				((SiliconImaging1280State)camstate).videoMode), moiframes,
				"Camera Shutter Mode", MuiStyle.intWidth,
				true,
				32);
		// Values 99 and 115 are the same codes tested against camstate.videoMode elsewhere: 99 is
		// treated as Rolling and 115 as Triggered.
		lst_videoMode.addItem(moiframes, "Rolling", 99);
		lst_videoMode
				.addItem(moiframes, "Triggered", 115);
		// Called after the last addItem so the bound variable is settled against the finished item
		// list.
		lst_videoMode.fixVar();
		lst_videoMode
				.setTip(
						moiframes,
						"Camera's operating mode; a duplicate of the Shutter Mode control for convenience. "
								+ "See the Silicon Imaging camera's manual for more information."
						);
		////////////////////////////////////////////////
		lst_bits = new MuiListInput(this, new RefIntVar(adjstate.bits),
				moiframes, "Bit Depth", MuiStyle.intWidth,
				true,
				32);
		lst_bits.addItem(moiframes, "8 Bits", 8);
		lst_bits.addItem(moiframes, "12 Bits", 12);
		lst_bits.fixVar();
		lst_bits.setTip(
				moiframes,
				"Capture 12 bits per pixel value for higher dynamic range, 8 bits for smaller "
						+ "saved image sizes and reduced PCI bus overhead."
				);
		///////////////////////////////////////////////
		lst_bitpack = new MuiListInput(this, new RefIntVar(adjstate.bitpack),
				moiframes, "Bit Packing", MuiStyle.intWidth,
				true,
				32);
		// Bitpack 16 means unpacked; 12 (On) is offered only for fpgaCL2E1Series boards whose
		// device info is absent or reports fpgalevel 2 or more.
		lst_bitpack.addItem(moiframes, "Off", 16);
		if (fpgaCL2E1Series(model)
				&& (devinfo == null || devinfo.fpgalevel >= 2))
		{
			lst_bitpack.addItem(moiframes, "On", 12);
		}
		lst_bitpack.fixVar();
		lst_bitpack
				.setTip(
						moiframes,
						"With a Bit Depth of 12: Select unpacked, Off, for faster display rates and "
								+ "processing; "
								+ "select On for a smaller frame buffer, more frame buffers in a given amount "
								+ "of memory, "
								+ "and smaller and more efficient video to disk files."
						);
		////////////////////////////////////////////////
		lst_cameramodel = new MuiListInput(this, new RefIntVar(
				adjstate.cameraAndPixelFormat),
				moiframes,
				"Camera Model",
				MuiStyle.intWidth, true, 32);
		// Codes 1 and 67 select the default format loaded in widgetsToCameraAndFormat (submodels
		// 7173 and 7174) and gate the color widgets in setMuiDisable.
		lst_cameramodel.addItem(moiframes, "Monochrome", 1);
		lst_cameramodel.addItem(moiframes, "RGB", 67);
		lst_cameramodel.fixVar();
		////////////////////////////////////////////////
		dox_trigmode = new MuiDoxInput(this, new RefIntVar(adjstate.trigmode),
				-1, true, 131072);
		// trigmode 115 is Single Shot and 99 is Continuous; widgetsToCameraAndFormat keeps this
		// choice consistent with the trigger input.
		dox_trigmode.addItem(moiframes, "Single Shot",
				115, true);
		dox_trigmode.addItem(moiframes, "Continuous",
				99, true);
		dox_trigmode.fixVar();
		dox_trigmode
				.setTip(
						moiframes,
						"In camera modes where initiation of each exposure is controlled externally "
								+ "(to the camera), "
								+ "whether the frame grabber is to continuously generate periodic exposure pulses."
						);
		////////////////////////////////////////////////
		lst_triginput = new MuiListInput(this, new RefIntVar(adjstate.triginput),
				moiframes, "Trigger Input", MuiStyle.intWidth,
				true,
				32);
		// Trigger input codes: 110 None, 43 Rising Edge, 45 Falling Edge, 98 Snap Button, 120
		// Camera Direct; each maps to one pattern of PRINC bits 0x01, 0x02 and 0x10.
		lst_triginput.addItem(moiframes, "None", 110);
		lst_triginput.addItem(moiframes, "Rising Edge",
				43);
		lst_triginput.addItem(moiframes, "Falling Edge",
				45);
		lst_triginput.addItem(moiframes, "Snap Button", "Button",
				98);
		lst_triginput.addItem(moiframes, "Camera Direct",
				120);
		lst_triginput.fixVar();
		lst_triginput
				.setTip(
						moiframes,
						"In camera modes where initiation of each exposure is controlled externally "
								+ "(to the camera), how each single exposure is to be triggered: "
								+ "None (for use with Continuous), "
								+ "the rising edge of an external trigger applied through the "
								+ pxlib.getBoardNameAndNoun()
								+ ", "
								+ "the falling edge of an external trigger applied through the "
								+ pxlib.getBoardNameAndNoun()
								+ ", "
								+ "by clicking Snap, "
								+ "or by a trigger signal applied directly to the SI-1280F camera.");
		// Initial range is 0.005 to 15; setMuiConstraints later replaces it with 0.001 up to
		// adjstate.maxframerate.
		ni_framerate = new MuiNumInput(this, moiframes, "Controlled Frame Rate",
				null, new RefDblVar(adjstate.framerate),
				new MoiConstraintDblFreq(0.005, 15.), new MoiStrDblFreq(102, 2,
						MuiStyle.intWidth, 262150,
						262144, 262144), new MoiIncDecDbl(
						1.0, 1.0, 5, 4), MuiStyle.intWidth,
				-1069481952);
		ni_framerate
				.setTip(
						moiframes,
						"In camera modes where the initiation of each exposure is controlled externally "
								+ "(to the camera) and where the frame grabber is generating periodic exposure "
								+ "pulses, the period, or rate, of the exposure pulses."
						);
		// Bound to adjstate.framerate like ni_framerate, so both widgets show and edit the same
		// rate value.
		ni_trigerate = new MuiNumInput(this, moiframes,
				"Min. Retrigger Period",
				null, new RefDblVar(adjstate.framerate),
				new MoiConstraintDblFreq(0.005, 15.), new MoiStrDblFreq(102, 2,
						MuiStyle.intWidth, 262240,
						32, 262144), new MoiIncDecDbl(
						1.0, 1.0, 5, 4), MuiStyle.intWidth,
				-1069481952);
		ni_trigerate
				.setTip(
						moiframes,
						"The minimum period after application of one trigger during which any additional "
								+ "triggers to the frame grabber are ignored."
								+ "");
		////////////////////////////////////////////////////////////////////
		// White Balance
		pan_whitebalance2 = new WhiteBalance2Panel(pan_camctrl, pxlib, videoimageobj,
				videoimagevorker,
				keeper.wbparm[getUnitID()],
				513);
		////////////////////////////////////////
		// Sharpen stuff.
		addBayerSharpenWidget(moiframes);
		// Bayer algorithm mui stuff.
		addBayerAlgWidget(moiframes);
		// Image Orientation
		if (submodel == 7174)
		{
			// Submodel 7174 is the one that widgetsToCameraAndFormat picks for the RGB model; it
			// gets false here, all other submodels get true.
			addOrientWidget(moiframes, false);
		}
		else
		{
			addOrientWidget(moiframes, true);
		}
		// Only one of the two rate widgets shows at a time; setFlip in setMuiDisable switches
		// between them.
		flp_framerate = new MuiFlip();
		flp_framerate.addFlip(102, ni_framerate);
		flp_framerate.addFlip(116, ni_trigerate);
		// Latches the freshly built widgets into adjstate before the first enable pass, so
		// setMuiDisable reads current values.
		getMuiInput(null);
		setMuiDisable(camstate);
		box_trig = new MuiBoxN(moiframes, "Capture - Trigger",
				new GridBagLayout(), 3407872);
		AwtX.gridBagAdd(box_trig, 0, -1, 1, 2, GridBagConstraints.EAST,
				lst_videoMode);
		AwtX.gridBagAdd(box_trig, 0, -1, 1, 2, GridBagConstraints.EAST,
				flp_framerate);
		AwtX.gridBagAdd(box_trig, 0, -1, 1, 2, GridBagConstraints.EAST,
				lst_triginput);
		AwtX.gridBagAdd(
				box_trig,
				0, -1,
				1, 4,
				GridBagConstraints.EAST,
				dox_trigmode,
				MuiStyle.getScaledVerticalInsets(50));
		/////////////////////////////////////
		MuiBoxN box = new MuiBoxN(moiframes, "Capture - Resolution",
				new GridBagLayout(), 3407872);
		AwtX.gridBagAdd(box, 0, -1, 1, 1, GridBagConstraints.EAST, lst_bits);
		// The Bit Packing list is placed in the layout only for fpgaCL2E1Series models, matching
		// the condition used for writing packed pixmems.
		if (fpgaCL2E1Series(model))
		{
			AwtX.gridBagAdd(box, 0, -1, 1, 1, GridBagConstraints.EAST,
					lst_bitpack);
		}
		AwtX.gridBagAdd(box, 0, -1, 1, 1, GridBagConstraints.EAST,
				lst_cameramodel);
		// ni_sharpen and lst_bayeralg may be null after the add calls above, so each is placed
		// only when it exists.
		if (ni_sharpen != null)
		{
			AwtX.gridBagAdd(box, 0, -1, 1, 1, GridBagConstraints.EAST,
					ni_sharpen);
		}
		if (lst_bayeralg != null)
		{
			AwtX.gridBagAdd(box, 0, -1, 1, 1, GridBagConstraints.EAST,
					lst_bayeralg);
		}
		AwtX.gridBagAdd(box, 0, -1, 1, 1, GridBagConstraints.EAST, lst_orient);
		AwtX.gridBagAdd(
				box,
				0, -1,
				1, 1,
				GridBagConstraints.EAST,
				GridBagConstraints.HORIZONTAL,
				btn_aoiall,
				MuiStyle.getScaledVerticalInsets());
		AwtX.gridBagAdd(
				box,
				0, -1,
				1, 1,
				GridBagConstraints.EAST,
				GridBagConstraints.HORIZONTAL,
				btn_aoisub);
		// Inner card set shown inside the outer Capt card; setMuiDisable switches it to Trig when
		// a trigger widget becomes active.
		card0 = new MuiCard(393216);
		card0.addCard(moiframes, "Res", "Capt Res", box);
		card0.addCard(moiframes, "Buf", "Capt Buf", box_bufs);
		card0.addCard(moiframes, "Trig", "Capt Trig", box_trig);
		///////////////////////////////////
		card = new MuiCard(1310720);
		card.addCard(moiframes, "Capt",
				new MuiBorderPanel(null, null,
						new MuiInsetPanel(card0, 4, 0, 0, 0), null, box_live));
		card.addCard(moiframes, "Preset", pan_saved);
		if (pan_whitebalance2 != null)
		{
			card.addCard(moiframes, "Color", "Color",
					new MuiBox1(moiframes, "Color & White Balance",
							pan_whitebalance2));
		}
		if (pan_agc != null)
		{
			// The AGC box is added to the inner card0, beside the Res, Buf and Trig cards, not to
			// the outer card.
			card0.addCard(moiframes, "Agc",
					new MuiBox1(moiframes, "Auto Gain Control", pan_agc));
		}
		card.addCard(moiframes, "Ffc", "Ffc\0Norm",
				new MuiBox1(moiframes, "Flat Field Correction",
						pan_goc = new PIXCIDXXGainOffsetPanel(pxlib,
								videoimageobj, videoimagevorker,
								65)));
		// Lastly.
		swingSetLayout(new BorderLayout());
		swingAdd("East",
				new MuiBox1(title,
						pan_camctrl));
		// Box title is the board name when there is no video object, else the configured model
		// name for the video object's unit.
		swingAdd("Center", new MuiBox1(videoimageobj == null ? pxlib.getBoardName()
				: pxlib.modelName(pxlib.getConfModel(videoimageobj.getUnitID()), true),
				card));
		pack();
		setDefaultLocation();
		setVisible(true);
		// Without bit 0x40 the superclass hooks are set here directly; with it, hooks wait for the
		// overridden setHooks below.
		if (((options & 0x40) == 0))
		{
			super.setHooks();
		}
	}

	/**
	 * With bit 0x40 set, the camera panel's showAndTell runs before the superclass hooks, since
	 * the constructor skipped them.
	 */
	protected void setHooks()
	{
		if ((_options & 0x40) != 0)
		{
			if (pan_camctrl instanceof SiliconImaging1280Control)
			{
				(pan_camctrl).showAndTell();
			}
		}
		super.setHooks();
	}

	/**
	 * Reads the camera and serial state out of pan_camctrl before disposing it, because those
	 * getters are called on the live panel. The camera state is stored only if it casts to the
	 * expected state class; the serial parameters only if their class name matches the stored one.
	 * All keeper writes precede super.dispose.
	 */
	public void dispose()
	{
		if (pan_camctrl != null)
		{
			try
			{
				keeper.camstate[getUnitID()] = (SiliconImaging1280State)pan_camctrl
						.getCameraState();
			}
			catch (ClassCastException e)
			{ // Oops, different camera . . . leave alone.
			}
			// Save serial control parms only if same protocol.
			if (pan_camctrl
					.getRS232Parms()
					.getClass()
					.getName()
					.equals(
							keeper.camlinkparm[getUnitID()].getClass()
									.getName()))
			{ // Same protocol . . . save copy.
				keeper.camlinkparm[getUnitID()] = (KxclibCamLinkSerialControlParms)pan_camctrl
						.getRS232Parms();
			}
			// A clone is stored so later use of adjstate cannot change the saved copy.
			keeper.adjstate[getUnitID()] = (PIXCIDXXSI1280State)adjstate.clone();
		}
		if (pan_camctrl != null)
		{
			pan_camctrl.dispose();
		}
		if (pan_whitebalance2 != null)
		{
			keeper.wbparm[getUnitID()] = pan_whitebalance2
					.getParmsCopy();
		}
		if (pan_agc != null)
		{
			keeper.agcparm[getUnitID()] = (PIXCIDXXSI1280AGCParms)pan_agc
					.getParmsCopy();
		}
		super.dispose();
	}

	public static int getAdjustPanelType()
	{
		return TYPECAMERACUSTOM;
	}

	protected void snapExsyncParameters(RefString refstring, Object aobj[])
	{
		// Snapshots the trigger box and the shutter-mode list for the superclass's snap parameter
		// handling.
		snapParameters(refstring, aobj, box_trig, lst_videoMode);
	}

	/**
	 * src is the widget that changed, or null to read everything; the two rate widgets are read
	 * only when they are the source or when src is null.
	 */
	void getMuiInput(Object src)
	{
		// Capture - Capture
		adjstate.bits = lst_bits.getTheVar().get();
		adjstate.bitpack = lst_bitpack.getTheVar().get();
		adjstate.cameraAndPixelFormat = lst_cameramodel.getTheVar().get();
		adjstate.trigmode = dox_trigmode.getTheVar().get();
		adjstate.triginput = lst_triginput.getTheVar().get();
		if (src == null || src == ni_framerate)
		{
			adjstate.framerate = ((RefDbl)ni_framerate.getTheVar()).get();
		}
		// Both rate widgets feed adjstate.framerate. With src null both are read, and the
		// retrigger widget, read last, wins.
		if (src == null || src == ni_trigerate)
		{
			adjstate.framerate = ((RefDbl)ni_trigerate.getTheVar()).get();
		}
		super.getMuiInput(src);
	}

	/**
	 * Pushes adjstate and camstate values back into the widgets, the reverse of getMuiInput; both
	 * rate widgets receive the same framerate.
	 */
	void setMuiInput()
	{
		// Capture - Capture
		lst_videoMode.updateVar(
				((SiliconImaging1280State)camstate).videoMode);
		lst_bits.updateVar(adjstate.bits);
		lst_bitpack.updateVar(adjstate.bitpack);
		lst_cameramodel.updateVar(adjstate.cameraAndPixelFormat);
		// Capture - Shutter
		ni_framerate.updateVar(adjstate.framerate);
		ni_trigerate.updateVar(adjstate.framerate);
		// Capture - Trigger
		lst_triginput.updateVar(adjstate.triginput);
		dox_trigmode.updateVar(adjstate.trigmode);
		super.setMuiInput();
	}

	/**
	 * Enables widgets from the current mode. Sharpen, Bayer and the Color card follow RGB (67).
	 * ni_framerate is live only in Triggered mode with input None and Continuous mode;
	 * ni_trigerate only with Rising or Falling Edge, which also flips to it. The active flags are
	 * sampled before the update so a widget that just became active can bring the Capt/Trig cards
	 * forward.
	 */
	void setMuiDisable(CameraState acamstate, Kpxvidstate kpxvidstate)
	{
		SiliconImaging1280State vpcamstate = (SiliconImaging1280State)acamstate;
		if (ni_sharpen != null)
		{
			ni_sharpen.setActive(
					adjstate.cameraAndPixelFormat == 67, 0);
		}
		if (lst_bayeralg != null)
		{
			lst_bayeralg.setActive(
					adjstate.cameraAndPixelFormat == 67, 0);
		}
		// Capture - Capture
		lst_videoMode.setActive(
				pan_camctrl.isChannelOpenOrOffline(), 0);
		lst_bits.setActive(true, 0);
		lst_bitpack.setActive(adjstate.bits != 8, 0);
		lst_cameramodel.setActive(true, 0);
		try
		{
			if (card != null)
			{
				// Thrown IllegalArgumentException, for example when no card is labelled Color, is
				// ignored.
				card.setDisabledAndUnset(
						adjstate.cameraAndPixelFormat == 67,
						"Color");
			}
		}
		catch (IllegalArgumentException e)
		{
		}
		// Capture - Trigger
		boolean oldVisible = dox_trigmode.getActive();
		// Saved so the comparison after the updates can detect a widget changing from inactive to
		// active.
		boolean oldTrigActive = lst_triginput.getActive();
		boolean oldFramerateActive = ni_framerate.getActive();
		boolean oldTrigerateActive = ni_trigerate.getActive();
		dox_trigmode.setActive(((vpcamstate.videoMode == 115) && (adjstate.triginput != 120)),
				0);
		lst_triginput.setActive(vpcamstate.videoMode == 115,
				0);
		ni_framerate.setActive(
				vpcamstate.videoMode == 115
						&& (adjstate.triginput != 120)
						&& (adjstate.triginput == 110)
						&& (adjstate.trigmode == 99),
				0);
		ni_trigerate.setActive(adjstate.triginput == 43 || adjstate.triginput == 45,
				0);
		flp_framerate.setFlip(adjstate.triginput == 43 || adjstate.triginput == 45 ? 116
				: 102);
		// Show the trigger card when a trigger widget becomes active.
		if ((!oldVisible && dox_trigmode.getActive())
				|| (!oldTrigActive && lst_triginput.getActive())
				|| (!oldFramerateActive && ni_framerate.getActive())
				|| (!oldTrigerateActive && ni_trigerate.getActive()))
		{
			try
			{
				if (card != null && card0 != null)
				{
					card.setCard("Capt");
					card0.setCard("Trig");
				}
			}
			catch (IllegalArgumentException e)
			{
			}
		}
		// AGC Panel.
		if (pan_agc != null)
		{
			// AGC can be used only while the camera's serial channel is open or the camera is
			// offline.
			pan_agc.setActive(pan_camctrl.isChannelOpenOrOffline());
		}
		super.setMuiDisable(acamstate, kpxvidstate);
	}

	/**
	 * Both rate widgets get the range 0.001 to adjstate.maxframerate, and the stored rate is
	 * clamped to it; e.g. maxframerate 25.4 with framerate 30 gives 25.4, and framerate 0 gives
	 * 0.001.
	 */
	void setMuiConstraints(CameraState acamstate, Kpxvidstate kpxvidstate)
	{
		@SuppressWarnings("unused")
		SiliconImaging1280State vpcamstate = (SiliconImaging1280State)acamstate;
		// Frame rate.
		ni_framerate
				.setConstraintsAndFix(new MoiConstraintDblFreq(0.001,
						adjstate.maxframerate));
		ni_trigerate
				.setConstraintsAndFix(new MoiConstraintDblFreq(0.001,
						adjstate.maxframerate));
		adjstate.framerate = Math.min(adjstate.maxframerate,
				Math.max(.001, adjstate.framerate));
		super.setMuiConstraints(acamstate, kpxvidstate);
	}

	/**
	 * Reads a loaded video format back into camera state and adjstate: shutter mode, AOI size, bit
	 * depth and packing, pixel clock, trigger choice and frame rate. It inverts what
	 * cameraToFormatAndWidgets and widgetsToCameraAndFormat write.
	 */
	void formatToCameraAndWidgets(CameraState acamstate,
			Kpxvidstate kpxvidstate)
	{
		SiliconImaging1280State vpcamstate = (SiliconImaging1280State)acamstate;
		// fgcamdope[0] is only taken when nonzero and one of the shutter-mode list's values, so an
		// unknown code leaves videoMode unchanged.
		if ((kpxvidstate.vidformat.fgcamdope[0] != 0)
				&& (lst_videoMode.hasItem(kpxvidstate.vidformat.fgcamdope[0])))
		{
			vpcamstate.videoMode = kpxvidstate.vidformat.fgcamdope[0];
		}
		// subsample packs the y factor in the low byte and the x factor in the next byte; e.g.
		// subsample 0x0202 with yviddim[1] 512 gives aoiHeight 1024.
		vpcamstate.aoiHeight =
				kpxvidstate.vidformat.yviddim[1] * (vpcamstate.subsample & 0xff);
		vpcamstate.aoiWidth = kpxvidstate.vidformat.xviddim[1]
				* (vpcamstate.subsample >> 8);
		// Bits
		adjstate.bits = kpxvidstate.vidformat.dat.pixbits[0][0][0];
		if (adjstate.bits > 8)
		{
			// Bit 0x1000 of pixmems marks packed data; it is set by the 4099 written in
			// widgetsToCameraAndFormat. Packed 12-bit gives bitpack 12, otherwise 16.
			adjstate.bitpack = ((kpxvidstate.vidformat.dat.pixmems[0] & 0x1000) != 0) ? adjstate.bits
					: 16;
		}
		// Pixel clock.
		if (kpxvidstate.vidformat.is.pixelclkfreq[0] != 0
				&& kpxvidstate.vidformat.is.pixelclkfreq[1] != 0)
		{
			// Pixel clock is stored as a ratio; cameraToFormatAndWidgets writes
			// round(pixelclk*1000) over 1000, e.g. 50000/1000 gives 50.0.
			vpcamstate.pixelclk = (double)kpxvidstate.vidformat.is.pixelclkfreq[0]
					/ kpxvidstate.vidformat.is.pixelclkfreq[1];
		}
		// Triggering.
		switch (kpxvidstate.xcdxxformat.PRINC
				& 0x13)
		{
			case 0:
				adjstate.triginput = 98;
				adjstate.trigmode = 115;
				break;
			case 1:
			case 3:
				adjstate.triginput = 43;
				adjstate.trigmode = 115;
				break;
			case 2:
			case 18:
				adjstate.triginput = 110;
				adjstate.trigmode = 99;
				break;
			case 16:
				adjstate.triginput = 120;
				adjstate.trigmode = 115;
				break;
			case 17:
			case 19:
				adjstate.triginput = 45;
				adjstate.trigmode = 115;
				break;
		}
		// Frame rate.
		if (vpcamstate.pixelclk != 0.)
		{
			// baseclock is seconds per count, from camclock in Hz. E.g. 50 MHz gives 2.048e-5 s;
			// exsync 500 plus prin 4382 at shift 0 is 4882 counts, 0.09998 s, about 10.0 Hz.
			double baseclock = 1024. / adjstate.camclock;
			int exsync =
					kpxvidstate.xcdxxformat.exsync & 0xffff;
			int prin =
					kpxvidstate.xcdxxformat.prin & 0xffff;
			// Bits 7 to 9 of PRINC hold the halving count written by ratecalc; each count doubles
			// the time per tick.
			int extra = (kpxvidstate.xcdxxformat.PRINC & 0x380) >> 7;
			double expsec = (double)exsync * baseclock * (1 << extra);
			double prinsec = (double)prin * baseclock * (1 << extra);
			if ((expsec + prinsec) != 0)
			{
				adjstate.framerate = 1. / (expsec + prinsec);
			}
		}
		framemode(kpxvidstate);
		super.formatToCameraAndWidgets(acamstate, kpxvidstate);
	}

	/**
	 * Derives format and limits from the camera state: viddims from the AOI and subsample, the
	 * pixel clock ratio, camclock in Hz, line time hperiod and maxframerate. E.g. width 1280 at 50
	 * MHz gives hperiod 1430/50e6 = 2.86e-5 s; height 1024 and exposure 10 give 1025*2.86e-5 +
	 * 0.01 = 0.0393 s, about 25.4 Hz.
	 */
	void cameraToFormatAndWidgets(CameraState acamstate,
			Kpxvidstate kpxvidstate)
	{
		SiliconImaging1280State vpcamstate = (SiliconImaging1280State)acamstate;
		kpxvidstate.vidformat.yviddim[1] =
				vpcamstate.aoiHeight / (vpcamstate.subsample & 0xff);
		kpxvidstate.vidformat.xviddim[1] =
				vpcamstate.aoiWidth / (vpcamstate.subsample >> 8);
		// Pixel clock.
		kpxvidstate.vidformat.is.pixelclkfreq[0] =
				IntX.round(vpcamstate.pixelclk * 1000.);
		kpxvidstate.vidformat.is.pixelclkfreq[1] = 1000;
		adjstate.camclock = vpcamstate.pixelclk * 1e6;
		adjstate.hperiod = (vpcamstate.aoiWidth + 150) / vpcamstate.pixelclk
				/ 1.0e6;
		adjstate.maxframerate =
				1. / ((vpcamstate.aoiHeight + 1) * adjstate.hperiod
						+ (vpcamstate.exposure / 1000.));
		// Rolling mode forces Single Shot with input None and clears PRINC bits 0x01 and 0x02;
		// Triggered mode clears bit 0x08 instead.
		if (vpcamstate.videoMode == 99)
		{
			adjstate.trigmode = 115;
			adjstate.triginput = 110;
			kpxvidstate.xcdxxformat.PRINC &= ~3;
		}
		else
		{
			kpxvidstate.xcdxxformat.PRINC &= ~8;
		}
		ratecalc(acamstate, kpxvidstate);
		// Records the shutter mode in the format so formatToCameraAndWidgets can restore it later.
		kpxvidstate.vidformat.fgcamdope[0] = vpcamstate.videoMode;
		super.cameraToFormatAndWidgets(acamstate, kpxvidstate);
	}

	/**
	 * Applies widget choices to the format. src identifies the changed widget and decides whether
	 * defaults are reloaded (camera model) or the trigger choices are made consistent (trigger
	 * input or trigger mode). The bit-depth and PRINC trigger bits are rewritten on every call,
	 * then ratecalc recomputes the rate fields.
	 */
	void widgetsToCameraAndFormat(CameraState acamstate,
			Kpxvidstate kpxvidstate,
			Object src)
	{
		SiliconImaging1280State vpcamstate = (SiliconImaging1280State)acamstate;
		if (src == lst_cameramodel && pxlib != null)
		{
			try
			{
				// A default state for the chosen model is built, and its Bayer, color-space,
				// data-format and offset settings replace the current ones; failure is logged and
				// the current settings stay.
				Kpxvidstate defaultstate = new Kpxvidstate();
				Kpxdevinfo devinfo = new Kpxdevinfo();
				devinfo.model = model;
				switch (adjstate.cameraAndPixelFormat)
				{
					case 67: // RGB
						devinfo.submodel = 7174;
						break;
					case 1: // Monochrome
						devinfo.submodel = 7173;
						break;
				}
				pxlib.initStateCopy(0,
						0,
						defaultstate,
						devinfo,
						"default",
						31232
						);
				kpxvidstate.vidimage.bp = defaultstate.vidimage.bp;
				captadjparms.bayeralg = kpxvidstate.vidimage.bp.arg[0];
				kpxvidstate.vidimage.cs = defaultstate.vidimage.cs;
				kpxvidstate.vidformat.dat = defaultstate.vidformat.dat;
				kpxvidstate.vidformat.xvidoffset =
						defaultstate.vidformat.xvidoffset;
				kpxvidstate.vidformat.yvidoffset =
						defaultstate.vidformat.yvidoffset;
			}
			catch (JpxerrnoException e)
			{
				ErrLog.post(this, e);
			}
		} // camera model
		// Both entries of pixbits get the same depth.
		kpxvidstate.vidformat.dat.pixbits[0][0][0] = adjstate.bits;
		kpxvidstate.vidformat.dat.pixbits[0][0][1] = adjstate.bits;
		if (adjstate.bits > 8)
		{
			// Above 8 bits pixels take 2 bytes with dimension step 2; packed 12-bit on
			// fpgaCL2E1Series writes 4099 (0x1003), whose 0x1000 bit is read back as packed.
			// Eight-bit uses 1 byte and step 4.
			kpxvidstate.vidformat.dat.pixmems[0] = 2;
			kpxvidstate.vidformat.xviddim[3] = 2;
			kpxvidstate.vidformat.xdatdim[3] = 2;
			if (fpgaCL2E1Series(model)
					&& (adjstate.bitpack == 12))
			{
				kpxvidstate.vidformat.dat.pixmems[0] = 4099;
				kpxvidstate.vidformat.xviddim[3] = 2;
				kpxvidstate.vidformat.xdatdim[3] = 2;
			}
		}
		else
		{
			kpxvidstate.vidformat.dat.pixmems[0] = 1;
			kpxvidstate.vidformat.xviddim[3] = 4;
			kpxvidstate.vidformat.xdatdim[3] = 4;
		}
		// Triggering.
		kpxvidstate.xcdxxformat.PRINC &= 8;
		kpxvidstate.xcdxxformat.prin = 0;
		// Choosing any input other than None forces Single Shot; Camera Direct also sets bit 0x10.
		if (src == lst_triginput && pxlib != null)
		{
			if (adjstate.triginput != 110)
			{
				adjstate.trigmode = 115;
			}
			if (adjstate.triginput == 120)
			{
				adjstate.trigmode = 115;
				kpxvidstate.xcdxxformat.PRINC &= ~3;
				kpxvidstate.xcdxxformat.PRINC |= 0x10;
			}
		}
		// Choosing Continuous forces the input to None, so the two lists cannot disagree.
		if (src == dox_trigmode && pxlib != null)
		{
			if (adjstate.trigmode == 99)
			{
				adjstate.triginput = 110;
			}
		}
		if (adjstate.trigmode == 99)
		{
			kpxvidstate.xcdxxformat.PRINC |= 2;
		}
		// Builds the trigger bits decoded in formatToCameraAndWidgets; e.g. Falling Edge sets
		// 0x01, 0x02 and 0x10, giving 19, which decodes back to 45.
		switch (adjstate.triginput)
		{
			case 110:
				kpxvidstate.xcdxxformat.PRINC &= ~1;
				break;
			case 43:
				kpxvidstate.xcdxxformat.PRINC |= 2;
				kpxvidstate.xcdxxformat.PRINC |= 1;
				kpxvidstate.xcdxxformat.PRINC &= ~0x10;
				break;
			case 45:
				kpxvidstate.xcdxxformat.PRINC |= 2;
				kpxvidstate.xcdxxformat.PRINC |= 1;
				kpxvidstate.xcdxxformat.PRINC |= 0x10;
				break;
			case 98:
				kpxvidstate.xcdxxformat.PRINC &= ~1;
				kpxvidstate.xcdxxformat.PRINC &= ~2;
				break;
			case 120:
				kpxvidstate.xcdxxformat.PRINC &= ~1;
				kpxvidstate.xcdxxformat.PRINC &= ~2;
				kpxvidstate.xcdxxformat.PRINC |= 0x10;
				break;
		}
		// Frame rate.
		ratecalc(acamstate, kpxvidstate);
		super.widgetsToCameraAndFormat(acamstate, kpxvidstate, src);
	}

	/**
	 * Turns adjstate.framerate and the exposure into exsync and prin counts of baseclock ticks in
	 * Triggered mode. E.g. baseclock 2.048e-5 s, exposure 10 and 1 Hz give exp 488.3 and sfr
	 * 48339.8, which fit in 16 bits. At 0.1 Hz sfr is 487793, halved three times to 60974 with exp
	 * 61; backshift 3 goes into PRINC bits 7 to 9. The frame rate is then recomputed from the
	 * rounded-off timing.
	 */
	private void ratecalc(CameraState acamstate, Kpxvidstate kpxvidstate)
	{
		SiliconImaging1280State vpcamstate = (SiliconImaging1280State)acamstate;
		kpxvidstate.xcdxxformat.PRINC &= ~0x380;
		kpxvidstate.xcdxxformat.prin &= ~0xffff;
		kpxvidstate.xcdxxformat.EXSYNC &= ~0;
		kpxvidstate.xcdxxformat.exsync &= ~0xffff;
		double exp = 1.;
		double sfr = 1.;
		int backshift = 0;
		if ((vpcamstate.videoMode == 115)
				&& (vpcamstate.pixelclk != 0.))
		{
			double baseclock = 1024. / adjstate.camclock;
			exp = (vpcamstate.exposure / 1000.) / baseclock;
			double sfrsum = 1.0 / (baseclock * adjstate.framerate);
			// The non-exposure part of the frame is at least aoiHeight counts, which caps the
			// rate; adjstate.framerate is rewritten to the rate actually achieved.
			sfr = Math.max(sfrsum - exp, vpcamstate.aoiHeight);
			adjstate.framerate = 1. / ((sfr + exp) * baseclock);
			// Halve both counts until they fit in 16 bits.
			while (((backshift < 7) &&
					(((int)exp > 0xffff) ||
					((int)sfr > 0xffff))))
			{
				exp /= 2.0;
				sfr /= 2.0;
				++backshift;
			}
			// If 7 halvings still left a count above 0xffff, backshift is held at 7, the largest
			// value the three-bit field takes, and both counts are clamped to 65535.
			if (backshift >= 7)
			{
				backshift = 7;
				exp = Math.min(exp, 65535.0);
				sfr = Math.min(sfr, 65535.0);
			}
		}
		// Outside Triggered mode, or with a zero pixel clock, both counts stay 1 and the shift
		// stays 0; in every case each count is at least 1.
		sfr = Math.max(sfr, 1.);
		exp = Math.max(exp, 1.);
		kpxvidstate.xcdxxformat.exsync = (short)
				IntX.round(exp);
		kpxvidstate.xcdxxformat.prin = (short)IntX.round(sfr);
		kpxvidstate.xcdxxformat.PRINC |= (backshift << 7);
		// The rate is also stored as a ratio in the format, with 1073741824 passed as the second
		// argument to IntX.doubleToRatio.
		kpxvidstate.vidformat.is.framerate =
				IntX.doubleToRatio(
						adjstate.framerate,
						1073741824,
						0);
		// Frame mode.
		framemode(kpxvidstate);
	}

	/**
	 * Sets fieldperiodicity from trigger bits and modes, reading videoMode from the camstate field
	 * rather than an argument. Triggered mode: bit 0x01 with Continuous gives 8, bit 0x01 with
	 * Single Shot 2, low bits 2 gives 1, low bits 0 (Snap) gives 4. Rolling mode or Camera Direct
	 * always ends at 1. Other cases leave the value unchanged.
	 */
	private void framemode(Kpxvidstate kpxvidstate)
	{
		SiliconImaging1280State vpcamstate = (SiliconImaging1280State)camstate;
		if (((kpxvidstate.xcdxxformat.PRINC & 1) == 1)
				&& (adjstate.trigmode == 99)
				&& (vpcamstate.videoMode == 115))
		{
			kpxvidstate.vidformat.is.fieldperiodicity = 8;
		}
		else if (((kpxvidstate.xcdxxformat.PRINC & 1) == 1)
				&& (adjstate.trigmode == 115)
				&& (vpcamstate.videoMode == 115))
		{
			kpxvidstate.vidformat.is.fieldperiodicity = 2;
		}
		else if (((kpxvidstate.xcdxxformat.PRINC & 3) == 2)
				&& (vpcamstate.videoMode == 115))
		{
			kpxvidstate.vidformat.is.fieldperiodicity = 1;
		}
		else if (((kpxvidstate.xcdxxformat.PRINC & 3) == 0)
				&& (vpcamstate.videoMode == 115))
		{
			kpxvidstate.vidformat.is.fieldperiodicity = 4;
		}
		// Rolling shutter and camera direct trigger.
		if ((vpcamstate.videoMode == 99)
				|| (adjstate.triginput == 120))
		{
			kpxvidstate.vidformat.is.fieldperiodicity = 1;
		}
	}

	/**
	 * A null rect2 selects full frame. Otherwise left, top, width and height are rounded down to
	 * multiples of the segment size, the lcm of the subsample, 2 and the format's dim step. E.g.
	 * xsub 1 with xdatdim[3] 4 gives 4, so nwx 101 becomes 100 and width 517 becomes 516. Sizes
	 * never fall below one segment.
	 */
	protected void aoiToWidgetsAndCameraAndFormat(CameraState acamstate,
			Kpxvidstate kpxvidstate, Jpxywindow rect, Jpxywindow rect1,
			Jpxywindow rect2)
	{
		SiliconImaging1280State vpcamstate = (SiliconImaging1280State)acamstate;
		int xsub = vpcamstate.subsample >> 8;
		int ysub = vpcamstate.subsample & 0xff;
		if (rect2 == null)
		{
			// Full frame special case.
			vpcamstate.aoiLeft = 0;
			vpcamstate.aoiTop = 0;
			vpcamstate.aoiWidth = SiliconImaging1280State.MAXWIDTH;
			vpcamstate.aoiHeight = SiliconImaging1280State.MAXHEIGHT;
		}
		else
		{
			// Make live transfer de/segmentable into
			// frame buffer transfers.
			int pxsegsiz = IntX.lcm(
					xsub,
					(2));
			pxsegsiz = IntX.lcm(pxsegsiz, Math.max(1,
					kpxvidstate.vidformat.xdatdim[3]));
			int lnsegsiz = IntX.lcm(
					ysub,
					(2));
			lnsegsiz = IntX.lcm(lnsegsiz, Math.max(1,
					kpxvidstate.vidformat.ydatdim[3]));
			vpcamstate.aoiLeft = pxsegsiz * ((xsub * rect2.nwx)
					/ pxsegsiz);
			vpcamstate.aoiTop = lnsegsiz * ((ysub * rect2.nwy)
					/ lnsegsiz);
			vpcamstate.aoiWidth =
					Math.max(pxsegsiz, pxsegsiz * ((xsub * rect2.xdim())
							/ pxsegsiz));
			vpcamstate.aoiHeight =
					Math.max(lnsegsiz, lnsegsiz * ((ysub * rect2.ydim())
							/ lnsegsiz));
		}
		// Value 3 is written into all four setmax fields of vidres before viddims are recomputed
		// from the new AOI.
		kpxvidstate.vidres.x.setmaxdatsamples = 3;
		kpxvidstate.vidres.x.setmaxvidsamples = 3;
		kpxvidstate.vidres.y.setmaxdatsamples = 3;
		kpxvidstate.vidres.y.setmaxvidsamples = 3;
		kpxvidstate.vidformat.yviddim[1] =
				vpcamstate.aoiHeight / (vpcamstate.subsample & 0xff);
		kpxvidstate.vidformat.xviddim[1] =
				vpcamstate.aoiWidth / (vpcamstate.subsample >> 8);
		// Validate.
		pan_camctrl.setStateConstraints
				(pan_camctrl.ni_aoiHeight, vpcamstate);
	}

	/**
	 * True only when video and data samples both equal MAXWIDTH and MAXHEIGHT, the full frame.
	 */
	protected boolean isCaptureSubEnabled(CameraState acamstate,
			Kpxvidstate kpxvidstate)
	{
		SiliconImaging1280State vpcamstate = (SiliconImaging1280State)acamstate;
		if (kpxvidstate.vidres.x.vidsamples == SiliconImaging1280State.MAXWIDTH
				&& kpxvidstate.vidres.x.datsamples == SiliconImaging1280State.MAXWIDTH
				&& kpxvidstate.vidres.y.vidsamples == SiliconImaging1280State.MAXHEIGHT
				&& kpxvidstate.vidres.y.datsamples == SiliconImaging1280State.MAXHEIGHT)
			return true;
		else
			return false;
	}

	/**
	 * True when the sampled size matches the current viddims but is not the full MAXWIDTH by
	 * MAXHEIGHT frame.
	 */
	protected boolean isCaptureAllEnabled(CameraState acamstate,
			Kpxvidstate kpxvidstate)
	{
		SiliconImaging1280State vpcamstate = (SiliconImaging1280State)acamstate;
		if (kpxvidstate.vidres.x.vidsamples == kpxvidstate.vidformat.xviddim[1]
				&& kpxvidstate.vidres.y.vidsamples == kpxvidstate.vidformat.yviddim[1])
		{
			if (kpxvidstate.vidres.x.vidsamples == SiliconImaging1280State.MAXWIDTH
					&& kpxvidstate.vidres.x.datsamples == SiliconImaging1280State.MAXWIDTH
					&& kpxvidstate.vidres.y.vidsamples == SiliconImaging1280State.MAXHEIGHT
					&& kpxvidstate.vidres.y.datsamples == SiliconImaging1280State.MAXHEIGHT)
				return false;
			else
				return true;
		}
		else
			return false;
	}

	/**
	 * Shutter-mode changes are passed to the camera panel's own list and handled there, and return
	 * before the latch so they do not go through this panel's input path.
	 */
	public void muiAction(Object vfrom, Object vwhat, Object vwhy)
	{
		// Route some actions to camera control panel.
		if (vfrom == lst_videoMode)
		{
			pan_camctrl.lst_videoMode.updateVar(
					lst_videoMode.getTheVar().get());
			pan_camctrl.muiAction
					(pan_camctrl.lst_videoMode, null, null);
			return;
		}
		// Latch.
		if (vfrom instanceof MuiInput)
		{
			getMuiInput(vfrom);
		}
		super.muiAction1(vfrom, vwhat);
	}

	/**
	 * Appends the camera panel's upload stream to the format's control bytes. The first
	 * cntlcntreset + cntlcntxmteot + cntlcntrcveot + cntlcntinit bytes are kept; cntlcntadj
	 * records the appended length. E.g. a 10-byte prefix and 40-byte stream give 50 bytes with
	 * cntlcntadj 40. Timeout and retries only grow.
	 */
	protected void exportCameraToFormat(CameraState acamstate,
			Kpxvidstate kpxvidstate)
	{
		byte[] combined;
		if (pan_camctrl == null)
		{
			return;
		}
		try
		{
			int siOffset = kpxvidstate.camcntl.cntlcntreset
					+ kpxvidstate.camcntl.cntlcntxmteot
					+ kpxvidstate.camcntl.cntlcntrcveot
					+ kpxvidstate.camcntl.cntlcntinit;
			byte[] abyte1 = pan_camctrl
					.getUploadDataStream();
			combined = new byte[siOffset + abyte1.length];
			System.arraycopy(
					kpxvidstate.camcntl.cntldata8,
					0,
					combined,
					0,
					siOffset);
			System.arraycopy(
					abyte1,
					0,
					combined,
					siOffset,
					abyte1.length);
			kpxvidstate.camcntl.cntldata8 = combined;
			kpxvidstate.camcntl.cntlcntadj = abyte1.length;
			kpxvidstate.camcntl.cntlrcvtout = Math.max(
					kpxvidstate.camcntl.cntlrcvtout,
					pan_camctrl
							.getUploadDataTimeout());
			kpxvidstate.camcntl.cntlretries = Math.max(
					kpxvidstate.camcntl.cntlretries,
					pan_camctrl
							.getUploadDataRetries() + 1);
			SerialControlParms serialparms = pan_camctrl
					.getRS232Parms();
			if (serialparms != null)
			{
				// cntlparms[0] receives the baud rate multiplied by 10.
				kpxvidstate.camcntl.cntlparms[0] = serialparms.baud * 10;
			}
		}
		catch (SerialControlException e)
		{
			ErrLog.post(this, e);
		}
	}

	/**
	 * Inverse of exportCameraToFormat: when cntlmode is 4 and cntlcntadj is nonzero, the bytes
	 * after the same prefix are handed back to the camera panel. Upload errors are logged, not
	 * thrown.
	 */
	void downloadFormatToCamera(CameraState acamstate, Kpxcamcntl acntl)
	{
		byte abyte1[];
		if (acntl.cntlmode == 4
				&& acntl.cntlcntadj != 0)
		{
			try
			{
				abyte1 = new byte[acntl.cntlcntadj];
				System.arraycopy(
						acntl.cntldata8,
						acntl.cntlcntreset +
								acntl.cntlcntxmteot +
								acntl.cntlcntrcveot +
								acntl.cntlcntinit,
						abyte1,
						0,
						abyte1.length);
				pan_camctrl
						.setUploadDataStream(abyte1);
			}
			catch (SerialControlException serialcontrolexception)
			{
				ErrLog.post(this, serialcontrolexception);
			}
		}
	}

	/**
	 * Returns the display name for submodels 7173 and 7174, an empty string for any other.
	 */
	private String cameraName(int submodel)
	{
		String camname = "";
		switch (submodel)
		{
			case 7173:
				camname = "SI1280FM";
				break;
			case 7174:
				camname = "SI1280FRGB";
				break;
		}
		return camname;
	}

	/**
	 * White-balance panel that always adds option bit 0x1000 and supplies fixed presets through
	 * enumModeParms.
	 */
	class WhiteBalance2Panel extends PIXCIDXXWhiteBalance3Panel
	{
		public WhiteBalance2Panel(CameraControlPanel ctrol, Kpxlib pxlib,
				VideoImageObj videoImageVideo,
				ImageVorkerVideo imagevorkervideo,
				PIXCIDXXWhiteBalanceParms wbparm, int options)
		{
			super(ctrol, pxlib, videoImageVideo,
					imagevorkervideo,
					wbparm,
					options |
							0x1000);
		}

		/**
		 * Fills avwbc for preset index avmode, returning false when indexToTriplet gives -1. The
		 * triplet packs three byte fields: bits 16 to 23, bits 8 to 15 and bits 0 to 7.
		 */
		protected boolean enumModeParms(int avmode, PIXCIDXXWhiteBalanceParms.WBC avwbc)
		{
			if (indexToTriplet(avmode) == -1)
				return false;
			int hvmode = (indexToTriplet(avmode) >> 16) & 0xff;
			int vvmode = (indexToTriplet(avmode) >> 8) & 0xff;
			int canvmode = (indexToTriplet(avmode) >> 0) & 0xff;
			avwbc.vidimage = new Kpxvidimage();
			// Unless option bit 0x200 is set, the low byte picks one of five Bayer arguments;
			// other values leave the default.
			if ((options & 0x200) == 0)
			{
				switch (canvmode)
				{
					case 0:
						avwbc.vidimage.bp.arg[0] =
								27;
						break;
					case 1:
						avwbc.vidimage.bp.arg[0] =
								51;
						break;
					case 2:
						avwbc.vidimage.bp.arg[0] =
								15;
						break;
					case 3:
						avwbc.vidimage.bp.arg[0] =
								18;
						break;
					case 4:
						avwbc.vidimage.bp.arg[0] =
								0;
						break;
				} // canvmode
			}
			avwbc.vidimage.cs.mode = 0;
			// The key is hvmode*_ncqmodes()+vvmode. Odd keys 3, 5 and 7 set cs.mode to 1, then
			// fall into their even partner, which sets every other value, so each pair differs
			// only in cs.mode. Keys without a case get an identity matrix and no references.
			switch ((hvmode * _ncqmodes())
					+ vvmode)
			{
				case 3:
					avwbc.vidimage.cs.mode =
							1;
					// fall through
				case 2:
					avwbc.vidimage.cs.order = 1;
					avwbc.vidimage.wb.mode =
							3;
					// White.
					avwbc.vidimage.wb.brightreference[0][0] = 4301;
					avwbc.vidimage.wb.brightreference[0][1] = 4158;
					avwbc.vidimage.wb.brightreference[0][2] = 3136;
					avwbc.vidimage.wb.brighttarget[0][0] = 4068;
					avwbc.vidimage.wb.brighttarget[0][1] = 4100;
					avwbc.vidimage.wb.brighttarget[0][2] = 4036;
					// Black.
					avwbc.vidimage.wb.darkreference[0][0] = 0;
					avwbc.vidimage.wb.darkreference[0][1] = 0;
					avwbc.vidimage.wb.darkreference[0][2] = 0;
					avwbc.vidimage.wb.gamma[0][0] = 750;
					avwbc.ccintorgb[1][1] = 1.8292156862745097;
					avwbc.ccintorgb[1][2] = -0.6890196078431372;
					avwbc.ccintorgb[1][3] = -0.19058823529411764;
					avwbc.ccintorgb[1][4] = 0;
					avwbc.ccintorgb[2][1] = -0.5172549019607843;
					avwbc.ccintorgb[2][2] = 2.622156862745098;
					avwbc.ccintorgb[2][3] = -1.080392156862745;
					avwbc.ccintorgb[2][4] = 0;
					avwbc.ccintorgb[3][1] = 0.06843137254901961;
					avwbc.ccintorgb[3][2] = -1.6409803921568626;
					avwbc.ccintorgb[3][3] = 2.578627450980392;
					avwbc.ccintorgb[3][4] = 0;
					avwbc.saturation = 100;
					break;
				case 5:
					avwbc.vidimage.cs.mode =
							1;
					// fall through
				case 4:
					avwbc.vidimage.cs.order = 1;
					avwbc.vidimage.wb.mode =
							3;
					avwbc.vidimage.wb.brightreference[0][0] = 4528;
					avwbc.vidimage.wb.brightreference[0][1] = 4045;
					avwbc.vidimage.wb.brightreference[0][2] = 2836;
					avwbc.vidimage.wb.brighttarget[0][0] = 4068;
					avwbc.vidimage.wb.brighttarget[0][1] = 4036;
					avwbc.vidimage.wb.brighttarget[0][2] = 4100;
					// Black.
					avwbc.vidimage.wb.darkreference[0][0] = 0;
					avwbc.vidimage.wb.darkreference[0][1] = 0;
					avwbc.vidimage.wb.darkreference[0][2] = 0;
					avwbc.vidimage.wb.gamma[0][0] = 700;
					avwbc.ccintorgb[1][1] = 1.6388235294117648;
					avwbc.ccintorgb[1][2] = -0.6831372549019608;
					avwbc.ccintorgb[1][3] = 0.05764705882352941;
					avwbc.ccintorgb[1][4] = 0;
					avwbc.ccintorgb[2][1] = -0.4772549019607843;
					avwbc.ccintorgb[2][2] = 1.6641176470588235;
					avwbc.ccintorgb[2][3] = -0.19215686274509805;
					avwbc.ccintorgb[2][4] = 0;
					avwbc.ccintorgb[3][1] = -0.1776470588235294;
					avwbc.ccintorgb[3][2] = -1.526470588235294;
					avwbc.ccintorgb[3][3] = 2.696078431372549;
					avwbc.ccintorgb[3][4] = 0;
					avwbc.saturation = 100;
					break;
				case 7:
					avwbc.vidimage.cs.mode =
							1;
					// fall through
				case 6:
					avwbc.vidimage.cs.order = 1;
					avwbc.vidimage.wb.mode =
							3;
					avwbc.vidimage.wb.brightreference[0][0] = 5230;
					avwbc.vidimage.wb.brightreference[0][1] = 3928;
					avwbc.vidimage.wb.brightreference[0][2] = 2359;
					avwbc.vidimage.wb.brighttarget[0][0] = 4123;
					avwbc.vidimage.wb.brighttarget[0][1] = 4155;
					avwbc.vidimage.wb.brighttarget[0][2] = 4091;
					// Black.
					avwbc.vidimage.wb.darkreference[0][0] = 0;
					avwbc.vidimage.wb.darkreference[0][1] = 0;
					avwbc.vidimage.wb.darkreference[0][2] = 0;
					avwbc.vidimage.wb.gamma[0][0] = 750;
					avwbc.ccintorgb[1][1] = 0.984423076923077;
					avwbc.ccintorgb[1][2] = 0.4807692307692308;
					avwbc.ccintorgb[1][3] = -0.49884615384615383;
					avwbc.ccintorgb[1][4] = 0;
					avwbc.ccintorgb[2][1] = -0.9238461538461539;
					avwbc.ccintorgb[2][2] = 2.983076923076923;
					avwbc.ccintorgb[2][3] = -1.031923076923077;
					avwbc.ccintorgb[2][4] = 0;
					avwbc.ccintorgb[3][1] = -0.20288461538461539;
					avwbc.ccintorgb[3][2] = -2.7275;
					avwbc.ccintorgb[3][3] = 3.8778846153846156;
					avwbc.ccintorgb[3][4] = 0;
					avwbc.saturation = 100;
					break;
				default:
					// Defaults.
					avwbc.vidimage.cs.mode =
							0;
					avwbc.vidimage.cs.order = 1;
					avwbc.vidimage.wb.mode =
							3;
					avwbc.vidimage.wb.gamma[0][0] = 750;
					avwbc.saturation = 100;
					setIdentity(avwbc.ccintorgb);
					break;
			}
			// Each branch above sets wb.mode to 3, so the color matrix is copied for all presets.
			if (avwbc.vidimage.wb.mode != 0)
			{
				LinearAlgebra.copy(avwbc.ccintorgb, avwbc.csintorgb);
			}
			// Simplest possible.
			for (int pixelID = 0; pixelID < 2; ++pixelID)
			{
				avwbc.vidimage.wb.gamma[pixelID][2] =
						avwbc.vidimage.wb.gamma[pixelID][1] =
								avwbc.vidimage.wb.gamma[pixelID][0] =
										avwbc.vidimage.wb.gamma[0][0];
				avwbc.vidimage.wb.darkreference[pixelID][0] = avwbc.vidimage.wb.darkreference[0][0];
				avwbc.vidimage.wb.darkreference[pixelID][1] = avwbc.vidimage.wb.darkreference[0][1];
				avwbc.vidimage.wb.darkreference[pixelID][2] = avwbc.vidimage.wb.darkreference[0][2];
				avwbc.vidimage.wb.brighttarget[pixelID][0] = avwbc.vidimage.wb.brighttarget[0][0];
				avwbc.vidimage.wb.brighttarget[pixelID][1] = avwbc.vidimage.wb.brighttarget[0][1];
				avwbc.vidimage.wb.brighttarget[pixelID][2] = avwbc.vidimage.wb.brighttarget[0][2];
				avwbc.vidimage.wb.brightreference[pixelID][0] = avwbc.vidimage.wb.brightreference[0][0];
				avwbc.vidimage.wb.brightreference[pixelID][1] = avwbc.vidimage.wb.brightreference[0][1];
				avwbc.vidimage.wb.brightreference[pixelID][2] = avwbc.vidimage.wb.brightreference[0][2];
			}
			return true;
		}
	} // end WhiteBalance2Panel

	/**
	 * AGC panel that steps the camera's gain and exposure through the camera panel, as selected by
	 * gon_control.
	 */
	class AGCPanel extends PIXCIDXXAGCPanel
	{
		protected PIXCIDXXSiliconImaging1280Adjust adjust;
		protected SiliconImaging1280State cam_state;
		protected SiliconImaging1280Control cam_ctrl;
		protected PIXCIDXXSI1280AGCParms parms;
		protected MuiFlip flp_parms;
		protected MuiFlip flp_btn;
		protected MuiButton btn_advanced;
		protected MuiButton btn_standard;
		protected MuiGOnInput gon_control;

		/**
		 * A null parms_cam falls back to a copy from the AGC parms keeper; the field parms is then
		 * read back from super.parms so both refer to the object the superclass holds.
		 */
		public AGCPanel(PIXCIDXXSiliconImaging1280Adjust owner,
				SiliconImaging1280State cam_state_cam,
				SiliconImaging1280Control cam_ctrl_cam,
				PIXCIDXXSI1280AGCParms parms_cam)
		{
			// Parent.
			super(owner.pxlib,
					owner.imageobj,
					owner.imagevorker,
					cam_ctrl_cam,
					(parms_cam != null) ? parms_cam : (PIXCIDXXSI1280AGCParms)PIXCIDXXSI1280AGCParms
							.getKeeperCopy());
			adjust = owner;
			cam_state = cam_state_cam;
			cam_ctrl = cam_ctrl_cam;
			parms = (PIXCIDXXSI1280AGCParms)super.parms;
			MoiFrases moiframes = new MoiFrases(getClass());
			// Bound to parms.control, whose GAIN and EXPOSURE bits run1 tests to decide what AGC
			// may change.
			gon_control = new MuiGOnInput(this, new RefIntVar(parms.control),
					true,
					131120);
			gon_control.addItem(moiframes,
					"AGC Adjusts Gain", "AGC Adjusts Gain",
					PIXCIDXXSI1280AGCParms.GAIN,
					PIXCIDXXSI1280AGCParms.GAIN,
					true);
			gon_control.addItem(moiframes,
					"AGC Adjusts Exp.", "AGC Adjusts Exposure",
					PIXCIDXXSI1280AGCParms.EXPOSURE,
					PIXCIDXXSI1280AGCParms.EXPOSURE,
					true);
			gon_control.setTip(
					moiframes,
					"AGC will operate by adjusting the camera's gain.",
					PIXCIDXXSI1280AGCParms.GAIN,
					PIXCIDXXSI1280AGCParms.GAIN);
			gon_control.setTip(
					moiframes,
					"AGC will operate by adjusting the camera's exposure.",
					PIXCIDXXSI1280AGCParms.EXPOSURE,
					PIXCIDXXSI1280AGCParms.EXPOSURE);
			getMuiInput(null);
			btn_advanced = new MuiButton(this, moiframes, "Advanced >>",
					"AGC Advanced",
					MuiStyle.intWidth,
					64);
			btn_standard = new MuiButton(this, moiframes, "<< Standard",
					"AGC Standard",
					MuiStyle.intWidth,
					64);
			// Detail parameters.
			MuiPanel advanced = new MuiPanel(new GridBagLayout());
			AwtX.gridBagAdd(
					advanced,
					0, -1,
					2, 1,
					GridBagConstraints.CENTER,
					lst_statistic);
			AwtX.gridBagAdd(
					advanced,
					0, -1,
					2, 1,
					GridBagConstraints.CENTER,
					ni_target);
			AwtX.gridBagAdd(
					advanced,
					0, -1,
					2, 1,
					GridBagConstraints.CENTER,
					lst_hysteresis);
			AwtX.gridBagAdd(
					advanced,
					0, -1,
					2, 1,
					GridBagConstraints.CENTER,
					lst_aoisample);
			AwtX.gridBagAdd(
					advanced,
					0, -1,
					2, 1,
					GridBagConstraints.CENTER,
					ni_accelerator);
			AwtX.gridBagAdd(
					advanced,
					0, -1,
					2, 1,
					GridBagConstraints.CENTER,
					ni_updatetime);
			AwtX.gridBagAdd(
					advanced,
					0, -1,
					2, 1,
					GridBagConstraints.CENTER,
					ni_updatefield);
			AwtX.gridBagAdd(
					advanced,
					0, -1,
					2, 1,
					GridBagConstraints.CENTER,
					lst_ignorewhite);
			AwtX.gridBagAdd(
					advanced,
					0, -1,
					2, 1,
					GridBagConstraints.CENTER,
					ni_whitetint);
			AwtX.gridBagAdd(
					advanced,
					1, -1,
					1, 1,
					GridBagConstraints.CENTER,
					on_showlaststat);
			AwtX.gridBagAdd(
					advanced,
					0, -1,
					1, 1,
					GridBagConstraints.CENTER,
					ni_laststat);
			// Basic stuff.
			MuiBoxN mainbox = new MuiBoxN(moiframes, "",
					new GridBagLayout(), 3473408);
			AwtX.gridBagAdd(
					mainbox,
					0, -1,
					1, 1,
					GridBagConstraints.CENTER,
					on_mode,
					MuiStyle
							.getScaledVerticalInsets(0, 75));
			MuiBoxN simple = new MuiBoxN(moiframes, "",
					new GridBagLayout(), 3473408);
			AwtX.gridBagAdd(
					simple,
					0, -1,
					1, 1,
					GridBagConstraints.CENTER,
					GridBagConstraints.NONE,
					lst_statistic2);
			AwtX.gridBagAdd(
					simple,
					0, -1,
					1, 1,
					GridBagConstraints.CENTER,
					GridBagConstraints.NONE,
					ni_target2);
			AwtX.gridBagAdd(
					simple,
					0, -1,
					1, 1,
					GridBagConstraints.CENTER,
					gon_control,
					MuiStyle
							.getScaledVerticalInsets(50));
			// The two flips use keys "a" and "s"; muiAction always sets them to opposite keys, so
			// the advanced view shows the Standard button and vice versa.
			flp_btn = new MuiFlip();
			flp_btn.add("a", btn_advanced);
			flp_btn.add("s", btn_standard);
			flp_parms = new MuiFlip();
			flp_parms.add("s", simple);
			flp_parms.add("a", new MuiScrollPanel(
					advanced,
					0,
					3));
			// Lastly.
			swingSetLayout(new BorderLayout());
			swingAdd("North", mainbox);
			swingAdd("Center", flp_parms);
			swingAdd("South",
					new MuiBorderPanel(btn_aoi, null, null, null, flp_btn));
			setMuiDisable();
			// Hooks are set here because the overridden setHooks below does nothing; showAndTell
			// also calls the superclass version.
			super.setHooks();
		}

		public void showAndTell()
		{
			super.setHooks();
		}

		protected void setHooks()
		{
		}

		public void dispose()
		{
			// Saves parms in the AGC parms keeper before the superclass disposes.
			PIXCIDXXSI1280AGCParms.setKeeper(parms);
			super.dispose();
		}

		protected void finalize() throws Throwable
		{
			super.finalize();
			return;
		}

		public void setMuiDisable()
		{
			// The null test lets this run while gon_control is still unset.
			if (gon_control != null)
			{
				gon_control.setActive(active, 0);
			}
			super.setMuiDisable();
		}

		protected void getMuiInput(Object src)
		{
			if (gon_control != null)
			{
				parms.control = gon_control.getTheVar().get();
			}
			super.getMuiInput(src);
		}

		public void muiAction(Object vfrom, Object vwhat, Object vwhy)
		{
			if (vfrom.equals(btn_advanced))
			{
				flp_parms.setFlip("a");
				flp_btn.setFlip("s");
			}
			else if (vfrom.equals(btn_standard))
			{
				flp_parms.setFlip("s");
				flp_btn.setFlip("a");
			}
			else if (vfrom.equals(on_mode))
			{
				// Switching AGC on needs an open serial channel or an offline camera; otherwise an
				// error naming the serial interface is posted and the switch is reset to 0.
				if (((on_mode.getTheVar().get() == 1))
						&& !cam_ctrl.isChannelOpenOrOffline())
				{
					ErrLog.postError(
							this,
							Frase.format(
									mesgNeeds232,
									new Frase(
											PIXCIDXXSiliconImaging1280Adjust.this.pan_camctrl
													.getRS232Parms()
													.guiLabel()
											)
									)
							);
					on_mode.updateVar(0);
				}
				else
				{
					// Hit it.
					setOnOff(((on_mode.getTheVar().get() == 1)), true);
					setMuiDisable();
				}
			}
			else
			{
				super.muiAction(vfrom, vwhat, null);
			}
		}

		// Alternative to PIXCIDXXAGCPanel.run().
		public void run1(double levelact, double avlevel, double tolerance,
				double accelerator)
		{
			// Within tolerance?
			if (Math.abs(avlevel - levelact) > tolerance)
			{
				SiliconImaging1280State vpcamstate = cam_state;
				SiliconImaging1280State vcamminstate = cam_ctrl.getMinState(vpcamstate);
				SiliconImaging1280State vcammaxstate = cam_ctrl.getMaxState(vpcamstate);
				SiliconImaging1280State vcamatomstate = cam_ctrl.getAtomState(vpcamstate);
				// Calculate new setting.
				double oldgain = vpcamstate.gain;
				double oldexp = vpcamstate.exposure;
				double newgain = oldgain;
				double newexp = oldexp;
				double dir = (avlevel < levelact) ? -1.0 : 1.0;
				if (Math.abs(avlevel - levelact) > 0.0625)
					dir *= Math.max(1.0, (2. * accelerator));
				if (Math.abs(avlevel - levelact) > 0.125)
					dir *= Math.max(1.0, (2. * accelerator));
				if (Math.abs(avlevel - levelact) > 0.25)
					dir *= Math.max(1.0, (2. * accelerator));
				//
				if (dir < 0.)
				{
					// Do the gain first.
					if ((parms.control & PIXCIDXXSI1280AGCParms.GAIN) != 0)
					{
						SiliconImaging1280State decstate = cam_ctrl.getDecState(vpcamstate, -1);
						newgain = Math.max(vcamminstate.gain, Math
								.min(vcammaxstate.gain, decstate.gain));
					}
					if (newgain == oldgain)
					{
						// Gain didn't change.
						if ((parms.control & PIXCIDXXSI1280AGCParms.EXPOSURE) != 0)
						{
							// Adjust the exposure time.
							double expchange;
							// A nonzero expMult moves exposure by exactly one atom; otherwise by
							// max(atom, 2.5% of old exposure) times dir. E.g. exposure 10, atom
							// 0.01 and dir -64 give -16, which is then clamped to the minimum.
							if (vpcamstate.expMult != 0)
								expchange = -vcamatomstate.exposure;
							else
								expchange = Math.max(vcamatomstate.exposure,
										(.025 * oldexp))
										* dir;
							newexp = Math.max(vcamminstate.exposure,
									Math.min(vcammaxstate.exposure, (oldexp + expchange)));
						}
					}
				}
				else
				{
					// Adjust the exposure time.
					if ((parms.control & PIXCIDXXSI1280AGCParms.EXPOSURE) != 0)
					{
						double expchange;
						if (vpcamstate.expMult != 0)
							expchange = vcamatomstate.exposure;
						else
							expchange = Math.max(vcamatomstate.exposure,
									(.025 * oldexp))
									* dir;
						newexp = Math.max(vcamminstate.exposure, Math.min(vcammaxstate.exposure, (oldexp + expchange)));
					}
					// For a positive step exposure goes up first; gain is raised only when
					// exposure moved by less than one atom.
					if (Math.abs(newexp - vpcamstate.exposure) < vcamatomstate.exposure)
					{
						// Exposure time didn't change.
						if ((parms.control & PIXCIDXXSI1280AGCParms.GAIN) != 0)
						{
							SiliconImaging1280State incstate = cam_ctrl.getIncState(vpcamstate, 1);
							newgain = Math.max(vcamminstate.gain, Math.min(vcammaxstate.gain, incstate.gain));
						}
					}
				}
				// If one or the other changed, do it.
				if ((Math.abs(newgain - vpcamstate.gain) > 0.)
						|| (Math.abs(newexp - vpcamstate.exposure) >= vcamatomstate.exposure)
						|| (vpcamstate.expMult != 0
								&& newexp != vpcamstate.exposure))
				{
					// Update imager.
					vpcamstate.gain = newgain;
					vpcamstate.exposure = newexp;
					vpcamstate.expMult = 0;
					cam_ctrl
							.setCameraState(vpcamstate,
									102);
				}
			}
		}
	}
} // end class PIXCIDXXSiliconImaging1280Adjust
