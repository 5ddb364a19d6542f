/*
 * Builds and runs the capture-adjustment dialog for two camera submodels, 32825 and 32826, of
 * which only 32826 is treated as color. The dialog keeps per-unit clones of adjustment, camera,
 * serial and AGC state taken from the shared keeper, and writes them back on dispose. Values move
 * in a cycle. getMuiInput and widgetsToCameraAndFormat carry widget values into adjstate and the
 * camera state, then encode bit depth, AOI, trigger bits and exsync/prin tick counts into the
 * frame grabber's Kpxvidstate. formatToCameraAndWidgets decodes the same fields back, and
 * setMuiInput refreshes the widgets. Inner panels add white-balance presets, an AGC stepping loop
 * and a tap-balance flat-field mode whose Balance thread measures region means to derive gain and
 * offset corrections.
 */
import java.awt.BorderLayout;
import java.awt.GridBagLayout;
import java.awt.event.WindowEvent;
import java.awt.GridBagConstraints;

// *****************************************************************************
// class PIXCIDXXSVCMV20000Adjust
// *****************************************************************************

class PIXCIDXXSVCMV20000Adjust extends XCAPCaptureAdjustPanel
					implements MuiInputee
{
	/**
	 * Per-unit store, indexed by getUnitID(), that outlives the dialog. The constructor starts
	 * from clones of its entries and dispose stores copies back, so a new dialog on the same unit
	 * resumes the last one's settings unless option bit 1 asks for defaults.
	 */
	final PIXCIDXXSVCMV20000Parms keeper = PIXCIDXXSVCMV20000Parms.keeper;

	/**
	 * Controlled frame rate in frames per second, bound to adjstate.framerate. ni_trigerate edits
	 * the same value, and flp_framerate shows only one of the two at a time.
	 */
	MuiNumInput ni_framerate;

	MuiNumInput ni_exposure;

	/**
	 * Minimum retrigger period, a second view of adjstate.framerate shown instead of ni_framerate
	 * when single-shot or edge triggering is chosen.
	 */
	MuiNumInput ni_trigerate;

	/**
	 * Trigger input, one of 'n' (none), '+', '-' (edges) or 'b' (snap button); these codes select
	 * PRINC bits in widgetsToCameraAndFormat.
	 */
	MuiListInput lst_triginput;

	/**
	 * Trigger mode: 's' single shot, 'c' continuous, or 23 for continuous after a trigger start,
	 * which is offered only on CL2E1-series boards.
	 */
	MuiDoxInput dox_trigmode;

	/**
	 * Holds ni_framerate under key 102 and ni_trigerate under 't'; setMuiDisable picks which one
	 * shows.
	 */
	MuiFlip flp_framerate;

	/**
	 * Bit packing, 0 or 1; bitdepthToFormat uses 1 to choose packed pixmems codes for 10- and
	 * 12-bit data.
	 */
	MuiListInput lst_bitpack;

	/**
	 * Two list widgets edit the one adjstate.cameraAndPixelFormat value (1 mono, 67 color): this
	 * one sits on the Resolution box, lst_cameramodel2 on the Processing card. Each has its own
	 * RefIntVar, so getMuiInput and setMuiInput keep them in step.
	 */
	MuiListInput lst_cameramodel1;

	MuiListInput lst_cameramodel2;

	/**
	 * Mirrors the camera control panel's videoMode ('c' free-run, 's' controlled); muiAction
	 * forwards changes to pan_camctrl instead of handling them here.
	 */
	MuiListInput lst_videoMode;

	/**
	 * Same object as the base class's captadjparms, so both sides see every change; dispose stores
	 * a clone of it in the keeper.
	 */
	PIXCIDXXSVCMV20000State adjstate;

	/**
	 * Camera serial control panel; it owns the live camera state and supplies frame-rate limits,
	 * upload data streams and the serial parameters.
	 */
	SiliconVideoCMV20000Control pan_camctrl;

	/**
	 * Connections tip dialog, built on the first help click and reused; muiAction clears it when
	 * the dialog reports closing.
	 */
	MuiDialog dlg_tip;

	/**
	 * Selects mono or color behavior through isColor, isSV, monoModelOf, colorModelOf and
	 * cameraName.
	 */
	int submodel;

	/**
	 * Frame-grabber model, used for the CL2E1-series checks, fgCLMode limits and the IS_1XPCI1
	 * restriction in modelToCamera.
	 */
	int model;

	/**
	 * Outer card set (Capt, Clr, Proc, Agc, Ffc, Preset); setMuiDisable uses it to jump to the
	 * capture trigger card.
	 */
	MuiCard card;

	/**
	 * Inner capture card set (Buf, Res, Trig) nested inside the Capt card.
	 */
	MuiCard card0;

	MuiStdBtn btn_std;

	/**
	 * Trigger box, also passed to snapParameters by snapExsyncParameters.
	 */
	MuiBoxN box_trig;

	/**
	 * Device info for the unit; it may be null, so every fpgalevel test first checks for null.
	 */
	Kxcdevinfo info;

	String camtitle;


	//**************************************************************************
	// PIXCIDXXSVCMV20000Adjust::PIXCIDXXSVCMV20000Adjust
	//**************************************************************************

	public PIXCIDXXSVCMV20000Adjust (	MuiFrame theframe_, Kpxlib pxlib_,
						VideoImageObj imageobj_,
						ImageVorkerVideo imagevorker_,
						int options_, int model_, int submodel_,
						String camtitle_)
	{
		// The base class gets the caller's options with 0x100 forced on. Any override the base
		// constructor calls runs before the fields below exist, which is why later methods guard
		// against null widgets and cards.
		super(theframe_, pxlib_, imageobj_, imagevorker_,
							true, options_| 0x100);

		submodel = submodel_;
		model = model_;

		camtitle = camtitle_;

		// Option bit 1 asks for defaults; otherwise a clone of the unit's saved adjustment state
		// is used, so edits stay local until dispose stores them.
		if ((options_& 1) == 0 && keeper.adjstate[getUnitID()] != null)
		{
			captadjparms = adjstate = (PIXCIDXXSVCMV20000State)keeper
						.adjstate[getUnitID()].clone();
		}
		else
		{
			// A fresh state is built from the submodel; captadjparms and adjstate are the same
			// object from here on.
			captadjparms = adjstate = new PIXCIDXXSVCMV20000State (submodel);
		}

		// The stored camera state is replaced when defaults are requested or when the unit has
		// none yet, using the submodel's camera name.
		if ((options_& 1) != 0 || keeper.camstate[getUnitID()] == null)
		{
			keeper.camstate[getUnitID()]
					= new SiliconVideoCMV20000State (cameraName (submodel));
		}

		// Option bit 4, or a missing entry, rebuilds the serial parameters; the argument records
		// whether a live image object exists.
		if ((options_& 4) != 0 || keeper.camlinkparm[getUnitID()] == null)
		{
			keeper.camlinkparm[getUnitID()] = new KxclibCamLinkSerialControlParms (
										imageobj_ != null);
		}
		else if (imageobj_ != null && keeper.camstate[getUnitID()].ctrlmode != 'o')
		{
			keeper.camlinkparm[getUnitID()].open = 1;
		}

		// AGC parameters follow the same reset rule as the camera state: option bit 1 or no stored
		// entry.
		if ((options_& 1) != 0 || keeper.agcparm[getUnitID()] == null)
		{
			keeper.agcparm[getUnitID()] = new PIXCIDXXSVCMV20000AGCParms ();
		}

		// Works on a clone of the stored camera state; modelToCamera then trims dataMode to what
		// this board can take before any widget reads it.
		this.camstate = (SiliconVideoCMV20000State)keeper
									.camstate[getUnitID()].clone();
		this.info = ( (Kxclib)pxlib_ ).getKxcdevinfo (getUnitID());
		modelToCamera (camstate);


		//----------------------------------------------------------------------
		// Widgets.
		//----------------------------------------------------------------------

		MoiFrases frases = new MoiFrases (getClass());


		// The list is seeded from the camera state's videoMode; its changes are handed to
		// pan_camctrl in muiAction rather than stored here.
		lst_videoMode = new MuiListInput (this,
					new RefIntVar (((SiliconVideoCMV20000State)camstate)
							.videoMode),
					frases, "Camera Video Mode",
					MuiStyle.intWidth, true, 32);
		lst_videoMode.addItem (frases, "Free-Run", 'c');
		lst_videoMode.addItem (frases, "Controlled", 's');
		lst_videoMode.setTip (frases, "In Free-Run mode the camera exposure"
					+" and read-out is free-running.  Otherwise,"
					+" exposure and read-out are controlled by the frame"
					+" grabber, with the option of triggering.");

		lst_bitpack = new MuiListInput (this, new RefIntVar (adjstate.bitpack),
							frases, "Bit Packing",
							MuiStyle.intWidth, true, 32);
		lst_bitpack.addItem (frases, "Off", 0);

		// Packing "On" is listed only for CL2E1-series boards; on others the list holds just
		// "Off", and fixVar runs only after all items are added.
		if (fpgaCL2E1Series (model))
			lst_bitpack.addItem (frases, "On", 1);

		lst_bitpack.fixVar ();
		lst_bitpack.setTip (frases, "With bit depth of 10 or 12"
					+" (except 20/3 tap mode): Select unpacked,"
					+" Off, for faster display rates and processing;"
					+" select On for a smaller frame buffer, more frame buffers"
					+" in a given amount of memory, and smaller and more"
					+" efficient video to disk files.");

		// Both model lists are seeded from the same int, so each starts with the same value but
		// holds it in a separate variable.
		lst_cameramodel1 = new MuiListInput (this,
					new RefIntVar (adjstate.cameraAndPixelFormat),
					frases, "Camera Model",
					MuiStyle.intWidth, true, 32);



		lst_cameramodel2 = new MuiListInput (this,
					new RefIntVar (adjstate.cameraAndPixelFormat),
					frases, "Camera Model",
					MuiStyle.intWidth, true, 32);


		lst_cameramodel1.addItem (frases, "Monochrome", 1);
		lst_cameramodel2.addItem (frases, "Monochrome", 1);

		// Color (67) is offered only when isColor(submodel) is true, that is for submodel 32826.
		if (isColor(submodel))
		{
			lst_cameramodel1.addItem (frases, "Color", 67);
			lst_cameramodel2.addItem (frases, "Color", 67);
		}
		lst_cameramodel1.fixVar ();
		lst_cameramodel2.fixVar ();

		// The frequency constraint starts open (1e-99 to 1e99); setMuiConstraints narrows it to
		// minrate..maxrate once the camera state is known.
		ni_framerate = new MuiNumInput (this, frases, "Controlled Frame Rate",
			null, new RefDblVar (adjstate.framerate),
			new MoiConstraintDblFreq (1e-99,
							1E99),
			new MoiStrDblFreq (102,
						3, MuiStyle.intWidth,
						786438,
						262144,
						262144),
			new MoiIncDecDbl (1.0, 1.0, 5, 4), MuiStyle.intWidth,
						-1069481952);
		ni_framerate.setTip (frases, "The camera's frame rate, or frame period,"
					+" when the camera is in Controlled mode and"
					+" Continuous mode.");

		dox_trigmode = new MuiDoxInput (this, new RefIntVar (adjstate.trigmode),
					-1,
					true, 131072);
		dox_trigmode.addItem (frases, "Single Shot", 's', true);
		dox_trigmode.addItem (frases, "Continuous", 'c', true);

		if (fpgaCL2E1Series (model))
		{
			// Cont. TrigStart (23) is added only on CL2E1-series boards and is enabled when device
			// info is missing or its fpgalevel is at least 0x25.
			dox_trigmode.addItem (frases, "Cont. TrigStart", 23,
						info == null
						|| info.fpgalevel >= 0x25);
		}

		dox_trigmode.fixVar ();
		dox_trigmode.setTip (frases, "In the camera's Controlled mode,"
					+" trigger automatically and repeatedly.", 'c');
		dox_trigmode.setTip (frases, "In the camera's Controlled mode,"
					+" allow triggering a single video field.", 's');

		if (fpgaCL2E1Series (model))
		{
			dox_trigmode.setTip (frases, "In the camera's Controlled mode,"
					+" allow waiting for an external signal"
					+" and then triggering automatically and repeatedly.",
					23);
		}

		lst_triginput = new MuiListInput (this, new RefIntVar (
					adjstate.triginput), frases,
					"Trigger Input",
					MuiStyle.intWidth, true,
					32);
		lst_triginput.addItem (frases, "None", 'n');
		lst_triginput.addItem (frases, "Rising Edge", '+');
		lst_triginput.addItem (frases, "Falling Edge", '-');
		lst_triginput.addItem (frases, "Snap Button", "Button", 'b');
		lst_triginput.fixVar ();
		lst_triginput.setTip (frases,
			"In the camera's Controlled mode,"
			+" trigger by either: clicking the Snap button,"
			+" on the rising edge of the trigger input,"
			+" or on the falling edge of the trigger input.");

		// Bound to the same adjstate.framerate as ni_framerate but with its own display formatter,
		// so the one rate can be edited as a retrigger period.
		ni_trigerate = new MuiNumInput (this, frases,
			"Min. Retrigger Period", null,
			new RefDblVar (adjstate.framerate),
			new MoiConstraintDblFreq (1e-99,
						1E99),
			new MoiStrDblFreq (102, 3, MuiStyle.intWidth,
			786528, 32,
			262144),
			new MoiIncDecDbl (1.0, 1.0, 5, 4), MuiStyle.intWidth,
						-1069481952);
		ni_trigerate.setTip (frases, "The minimum period after application of"
					+" one trigger during which any additional"
					+" triggers to the frame grabber are ignored.");

		// The bounds are in microseconds. 25.6 equals 1024/40, one tick of prinExsyncCalc's
		// formula at an interfaceClkFreq of 40, and the maximum is that tick times 65536 counts
		// times the 2^7 scaling limit, about 214.7 seconds.
		ni_exposure = new MuiNumInput (this, frases, "Controlled Exposure",
			null, new RefDblVar (adjstate.exposure),
			new MoiConstraintDblTime (25.6,
			1024.0* Math.pow (2.0, 7.0)
							*Math.pow (2.0, 16.0)/40.0),
			new MoiStrDblTime (102, 3,
			MuiStyle.intWidth, 15, 2, 1),
			new MoiIncDecDbl (10.0), MuiStyle.intWidth,
			4259872);
		ni_exposure.setTip (frases, "In camera modes where the duration"
					+" of each exposure is controlled"
					+" externally (to the camera) and by the"
					+" frame grabber, the duration"
					+" of the exposure pulses.");

		// Button code 512 is handled in muiAction, where it opens the help page and the
		// connections tip.
		btn_std = new MuiStdBtn (this, 512, 64);

		// Both rate widgets sit in one flip so the trigger box keeps a single row whichever is
		// shown.
		flp_framerate = new MuiFlip ();
		flp_framerate.addFlip (102, ni_framerate);
		flp_framerate.addFlip ('t', ni_trigerate);

		addBayerSharpenWidget (frases);
		addOrientWidget (frases, !isColor(submodel_));
		addBayerAlgWidget (frases);


		//----------------------------------------------------------------------
		// Do panel.
		//----------------------------------------------------------------------

		camctrl = (pan_camctrl = new SiliconVideoCMV20000Control (this, (SiliconVideoCMV20000State)camstate,
				imageobj_ == null ? nullPxlibCameraLinkSerialControlParms ()
					: keeper.camlinkparm
					[getUnitID()], camtitle,
				cameraName (submodel),
				imageobj_ == null ? nullPxlibCameraLinkSerialControl ()
				: new KxclibCamLinkSerialControl (pxlib_, getUnitID()),
				XXAP.okObscureEPIX() ? "EpixMode" : XXAP.okCustomized("user@customer.example") ? "SensorPeekPoke" : "",
				((options_& 0x40) != 0
					? CameraControlPanel.NOSHOWANDTELL : 0)
									|(isSV (submodel_) ? 16384 : 0), null));

		// The AGC panel shares the live camera-state object with pan_camctrl, so AGC changes act
		// on the same state, and it uses the unit's stored AGC and serial parameters.
		pan_agc = new AGCPanel (this, (SiliconVideoCMV20000State)camstate,
							pan_camctrl,
							keeper.agcparm[getUnitID()],
							keeper.camlinkparm[getUnitID()]);

		// Pulls every widget into adjstate and sets the initial enables. card and card0 do not
		// exist yet, so setMuiDisable's card steps are skipped by their null checks.
		getMuiInput (null);
		setMuiDisable (camstate);


		//----------------------------------------------------------------------
		// Assemble final result.
		//----------------------------------------------------------------------

		box_trig = new MuiBoxN (frases, "Capture - Trigger",
				new GridBagLayout(), 3407872);
		// Row order in the trigger box: video mode, rate flip, exposure (column 1), trigger input,
		// trigger mode.
		AwtX.gridBagAdd (box_trig, 0, -1, 2, 1, GridBagConstraints.EAST, lst_videoMode);
		AwtX.gridBagAdd (box_trig, 0, -1, 2, 1, GridBagConstraints.EAST, flp_framerate);
		AwtX.gridBagAdd (box_trig, 1, -1, 1, 1, GridBagConstraints.EAST, ni_exposure);
		AwtX.gridBagAdd (box_trig, 0, -1, 2, 1, GridBagConstraints.EAST, lst_triginput);


		AwtX.gridBagAdd (box_trig, 0, -1, 2, 1, GridBagConstraints.EAST,
						dox_trigmode, MuiStyle.getScaledVerticalInsets (50));

		MuiBoxN resBox = new MuiBoxN (frases, "Capture - Resolution",
				new GridBagLayout(), 3407872);

		// The packing row is shown only for CL2E1-series models, matching where its "On" item
		// exists.
		if (fpgaCL2E1Series (model_))
			AwtX.gridBagAdd (resBox, 0, -1, 1, 1, GridBagConstraints.EAST, lst_bitpack);

		AwtX.gridBagAdd (resBox, 0, -1, 1, 1, GridBagConstraints.EAST, lst_cameramodel1);


		// btn_aoiall and btn_aoisub come from the base class; their enables follow
		// isCaptureAllEnabled and isCaptureSubEnabled below.
		AwtX.gridBagAdd (resBox, 0, -1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_aoiall, MuiStyle.getScaledVerticalInsets ());
		AwtX.gridBagAdd (resBox, 0, -1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_aoisub);


		MuiBoxN procBox = new MuiBoxN (frases, "Processing",
				new GridBagLayout(), 3407872);


		AwtX.gridBagAdd (procBox, 0, -1, 1, 1, GridBagConstraints.EAST, lst_cameramodel2);
		AwtX.gridBagAdd (procBox, 0, -1, 1, 1, GridBagConstraints.EAST, lst_orient);
		AwtX.gridBagAdd (procBox, 0, -1, 1, 1, GridBagConstraints.EAST, ni_sharpen);
		AwtX.gridBagAdd (procBox, 0, -1, 1, 1, GridBagConstraints.EAST, lst_bayeralg);

		// Inner capture cards; box_bufs and box_live are supplied by the base class.
		card0 = new MuiCard (393216);
		card0.addCard (frases, "Buf", "Capt Buf", box_bufs);
		card0.addCard (frases, "Res", "Capt Res", resBox);
		card0.addCard (frases, "Trig", "Capt Trig", box_trig);

		card = new MuiCard (1310720);
		card.addCard (frases, "Capt",
				new MuiBorderPanel (null, null,
					new MuiInsetPanel (card0, 4, 0, 0, 0),
					null, box_live));

		// The white-balance card exists only for the color submodel; setMuiDisable refers to it by
		// the name "Clr".
		if (isColor(submodel_))
		{
			pan_whitebalance2 = new WhiteBalanceCMV20000Panel (pan_camctrl, pxlib_, imageobj_, imagevorker_,
				keeper.wbparm[getUnitID()],
				0x1209| (isSV (submodel_) ? 64
					: 0));

			card.addCard (frases, "Clr", "Color",
				new MuiBox1 (frases, "Color & White Balance", pan_whitebalance2));
		}

		card.addCard (frases, "Proc", procBox);
		card.addCard (frases, "Agc", new MuiBox1 (frases, "Auto Gain & Exposure Control", pan_agc));

		// The choice is made on isColor(model_). When it is false, the local GainOffsetPanel with
		// its tap-balance mode is used; otherwise the generic PIXCIDXXGainOffsetPanel is used.
		if (!isColor (model_))
			card.addCard (frases, "Ffc", "Ffc\0"+"Norm",
				new MuiBox1 (frases, "Flat Field Correction", pan_goc = new GainOffsetPanel (this, pxlib_, imageobj_,
						imagevorker_, 32)));
		else{
			card.addCard (frases, "Ffc", "Ffc\0"+"Norm",
				new MuiBox1 (frases, "Flat Field Correction", pan_goc = new PIXCIDXXGainOffsetPanel (pxlib_,
					imageobj_, imagevorker_)));
		}
		card.addCard (frases, "Preset", pan_saved);

		swingSetLayout (new BorderLayout());
		// isSV is true for both known submodels, and for them the camera panel is framed together
		// with its activity canvas and the help button.
		if (isSV (submodel_)){
			swingAdd (BorderLayout.EAST, new MuiBox1 (camtitle, new MuiBorderPanel (null, null,
					pan_camctrl, null, new MuiBorderPanel (null, null, pan_camctrl.getActivityCanvas(),
					btn_std, null))));
		}else
			swingAdd (BorderLayout.EAST, new MuiBox1 (camtitle, pan_camctrl));

		// The title is the board name when there is no image object, otherwise the model name of
		// the unit's configured model.
		swingAdd (BorderLayout.CENTER, new MuiBox1 (imageobj_ == null
					? pxlib_.getBoardName()
					: pxlib_.modelName (pxlib_.getConfModel (imageobj_.getUnitID()), true), card
					));
		pack ();
		setDefaultLocation ();
		setVisible (true);

		// With option 0x40 the hooks are left for a later setHooks call, which then shows the
		// camera panel through showAndTell.
		if ((options_ & 0x40) == 0)
		{
			setHooks ();
		}
	}


	//**************************************************************************
	// PIXCIDXXSVCMV20000Adjust::setHooks
	//**************************************************************************

	protected void setHooks ()
	{
		// The constructor calls setHooks only when bit 0x40 is clear, so this branch runs only
		// when setHooks is called later from elsewhere with 0x40 set.
		if ((_options& 0x40) != 0 && pan_camctrl != null
					&& pan_camctrl instanceof SiliconVideoCMV20000Control)
		{
			pan_camctrl.showAndTell ();
		}

		super.setHooks ();
	}


	//**************************************************************************
	// PIXCIDXXSVCMV20000Adjust::dispose
	//**************************************************************************

	public void dispose ()
	{
		// Each surviving sub-panel's state is copied back into the keeper before the base dispose,
		// so the next dialog on this unit resumes from it.
		if (pan_camctrl != null)
		{
			try
			{
				// If the camera panel returns a state of another class, the cast fails and the
				// keeper keeps its previous camera state.
				keeper.camstate[getUnitID()] =
						(SiliconVideoCMV20000State)pan_camctrl.getCameraState();
			}
			catch (ClassCastException e)
			{
			}

			// A clone is stored so later changes to this dialog's adjstate cannot reach the
			// keeper.
			keeper.adjstate[getUnitID()] = (PIXCIDXXSVCMV20000State)adjstate.clone();

			// The serial parameters replace the stored ones only when both are of the same class.
			if (pan_camctrl.getRS232Parms().getClass().getName().equals (keeper
							.camlinkparm[getUnitID()].getClass().getName()))
			{
				keeper.camlinkparm[getUnitID()] =
						(KxclibCamLinkSerialControlParms)pan_camctrl.getRS232Parms ();
			}
		}

		if (pan_whitebalance2 != null)
			keeper.wbparm[getUnitID()] = pan_whitebalance2.getParmsCopy ();

		if (pan_agc != null)
			keeper.agcparm[getUnitID()] = (PIXCIDXXSVCMV20000AGCParms)pan_agc.getParmsCopy ();

		super.dispose();
	}


	//**************************************************************************
	// PIXCIDXXSVCMV20000Adjust::getAdjustPanelType
	//**************************************************************************

	public static int getAdjustPanelType()
	{
		return TYPECAMERACUSTOM;
	}


	//**************************************************************************
	// PIXCIDXXSVCMV20000Adjust::snapExsyncParameters
	//**************************************************************************

	protected void snapExsyncParameters (RefString ret, Object [] args)
	{
		snapParameters (ret, args, box_trig, lst_videoMode);
	}


	//**************************************************************************
	// PIXCIDXXSVCMV20000Adjust::getMuiInput
	//**************************************************************************

	void getMuiInput (Object who_arg)
	{
		// Trigger, packing and exposure values are always read; the rate and model values below
		// are read only from the widget that fired, or from all when who_arg is null.
		adjstate.triginput = lst_triginput.getTheVar().get ();
		adjstate.trigmode = dox_trigmode.getTheVar().get ();
		adjstate.bitpack = lst_bitpack.getTheVar().get ();
		adjstate.exposure = ((RefDbl)ni_exposure.getTheVar()).get ();
		if (who_arg == null || who_arg == ni_framerate)
			adjstate.framerate = ((RefDbl)ni_framerate.getTheVar()).get ();
		// With who_arg null both rate widgets are read in turn, so ni_trigerate's value is the one
		// kept in adjstate.framerate.
		if (who_arg == null || who_arg == ni_trigerate)
			adjstate.framerate = ((RefDbl)ni_trigerate.getTheVar()).get ();

		/*
		 *	Note: both camera model widgets share a single variable;
		 *	read whichever one was touched.
		 */
		if (who_arg == null || who_arg == lst_cameramodel1)
		{
			adjstate.cameraAndPixelFormat = lst_cameramodel1.getTheVar().get ();
		}
		if (who_arg == null || who_arg == lst_cameramodel2)
		{
			adjstate.cameraAndPixelFormat = lst_cameramodel2.getTheVar().get ();
		}


		super.getMuiInput (who_arg);
	}



	//**************************************************************************
	// PIXCIDXXSVCMV20000Adjust::setMuiInput
	//**************************************************************************

	void setMuiInput ()
	{
		// Pushes adjstate back into every widget; both rate widgets and both model lists get the
		// same value so the paired views agree.
		lst_videoMode.updateVar (((SiliconVideoCMV20000State)camstate).videoMode);
		lst_bitpack.updateVar (adjstate.bitpack);

		lst_cameramodel1.updateVar (adjstate.cameraAndPixelFormat);
		lst_cameramodel2.updateVar (adjstate.cameraAndPixelFormat);

		ni_framerate.updateVar (adjstate.framerate);
		ni_trigerate.updateVar (adjstate.framerate);
		lst_triginput.updateVar (adjstate.triginput);
		dox_trigmode.updateVar (adjstate.trigmode);
		ni_exposure.updateVar (adjstate.exposure);
		super.setMuiInput ();
	}


	//**************************************************************************
	// PIXCIDXXSVCMV20000Adjust::setMuiDisable
	//**************************************************************************

	void setMuiDisable (CameraState camera_state_const_arg,
				Kpxvidstate xxvidstate_arg)
	{
		SiliconVideoCMV20000State cst = ((SiliconVideoCMV20000State)camera_state_const_arg);

		// Video mode can be changed only while the camera channel is open or offline.
		lst_videoMode.setActive (pan_camctrl.isChannelOpenOrOffline(),
								0);

		// Packing matters only above 8 bits and not in dataMode 5132, which is 20*256+12: 20 per
		// clock at 12 bits. For example, 8*256+10 enables it and 8*256+8 disables it.
		lst_bitpack.setActive (((cst.dataMode& 0xff) != 8)
					&& cst.dataMode != 5132,
					0);

		// Sharpening and Bayer algorithm apply only to the color format value 67.
		ni_sharpen.setActive (adjstate.cameraAndPixelFormat == 67,
								0);
		lst_bayeralg.setActive (adjstate.cameraAndPixelFormat == 67,
								0);


		try
		{
			// card is null during the constructor. The Clr card is added only for color submodels,
			// and an IllegalArgumentException raised by the card is ignored.
			if (card != null)
				card.setDisabledAndUnset (adjstate.cameraAndPixelFormat == 67, "Clr");
		}
		catch (IllegalArgumentException e)
		{
		}


		// Prior enable states are kept so the code can tell which widgets have just become active.
		boolean ni_framerate_was_active= ni_framerate.getActive ();
		boolean ni_exposure_was_active= ni_exposure.getActive ();
		boolean lst_triginput_was_active= lst_triginput.getActive ();
		boolean dox_trigmode_was_active= dox_trigmode.getActive ();
		boolean ni_trigerate_was_active= ni_trigerate.getActive ();

		// The controlled rate is editable only in continuous mode, with the camera in controlled
		// mode ('s'), triggerSource '1' and no trigger input.
		ni_framerate.setActive ((adjstate.trigmode == 'c'
			&& cst.videoMode == 's'
			&& cst.triggerSource == '1'
			&& adjstate.triginput == 'n'
				&& (adjstate.trigmode == 'c'
					|| adjstate.trigmode == 23)),
			0);
		// Exposure is editable only in controlled mode with expMode 'w' and triggerSource '1'.
		ni_exposure.setActive ((cst.videoMode == 's'
			&& cst.expMode == 'w'
			&& cst.triggerSource == '1'), 0);
		lst_triginput.setActive ((cst.videoMode == 's' && cst.triggerSource == '1'),
								0);
		dox_trigmode.setActive ((cst.videoMode == 's' && cst.triggerSource == '1'),
								0);
		// The retrigger period is editable only for single shot on a rising or falling edge.
		ni_trigerate.setActive ((adjstate.trigmode == 's'
			&& (adjstate.triginput == '+'						   || adjstate.triginput == '-')), 0);
		// The rate view shows unless the mode is single shot or an edge input is chosen. For
		// example, trigmode 'c' with input 'n' gives key 102, while input '+' gives 't'.
		flp_framerate.setFlip ((adjstate.trigmode != 's' && adjstate.triginput != '+'
				&& adjstate.triginput !=	'-') ? 102 : 't');

		// If any trigger widget has just become active, the dialog switches to Capt and then Trig
		// so the user sees it; an unknown card name is ignored.
		if ((!ni_framerate_was_active && ni_framerate.getActive ())
			|| (!ni_exposure_was_active && ni_exposure.getActive ())
			|| (!lst_triginput_was_active && lst_triginput.getActive ())
			|| (!dox_trigmode_was_active && dox_trigmode.getActive ())
			|| (!ni_trigerate_was_active && ni_trigerate.getActive ()))
		{
			try
			{
				if (card != null && card0 != null)
				{
					card.setCard ("Capt");
					card0.setCard ("Trig");
				}
			}
			catch (IllegalArgumentException e)
			{
			}
		}

		if (pan_agc != null)
		{
			// AGC is usable only while the camera channel is open or offline.
			pan_agc.setActive (pan_camctrl.isChannelOpenOrOffline ());
		}

		super.setMuiDisable (camera_state_const_arg, xxvidstate_arg);
	}


	//**************************************************************************
	// PIXCIDXXSVCMV20000Adjust::setMuiConstraints
	//**************************************************************************

	void setMuiConstraints (CameraState camera_state_const_arg,
				Kpxvidstate xxvidstate_arg)
	{
		SiliconVideoCMV20000State state = (SiliconVideoCMV20000State)camera_state_const_arg;
		// Limits the rate to minrate..maxrate and clamps the stored rate into that range. For
		// example, with a maximum of 30 a stored 50 becomes 30, and a stored 0.001 becomes 1/497,
		// about 0.002012.
		double minp = minrate (state);
		double maxp = maxrate (state);

		ni_framerate.setConstraintsAndFix (new MoiConstraintDblFreq (minp, maxp));
		ni_trigerate.setConstraintsAndFix (new MoiConstraintDblFreq (minp, maxp));
		adjstate.framerate = Math.min (maxp, Math.max (minp, adjstate.framerate));

		super.setMuiConstraints (camera_state_const_arg, xxvidstate_arg);
	}


	//**************************************************************************
	// PIXCIDXXSVCMV20000Adjust::modelToCamera
	//**************************************************************************

	protected void modelToCamera (CameraState camera_state_arg)
	{
		SiliconVideoCMV20000State state = (SiliconVideoCMV20000State)camera_state_arg;


		// dataMode packs bit depth in bits 0-7 and pixels per clock in bits 8-15. If fgCLMode
		// lacks bit 8, the 8-per-clock 10-bit mode and 5132 (20 per clock, 12 bits) fall back to
		// 8*256+8.
		if ((fgCLMode (model)& 8) == 0)
		{
			if (state.dataMode == 8*256+10 || state.dataMode == 5132)
				state.dataMode = 8*256+8;

			// 1968138 and 1968136 share their upper two bytes and differ only in the low depth
			// byte, 10 versus 8, so only the bit depth is lowered.
			if (state.dataMode == 1968138)
				state.dataMode = 1968136;
		}

		// Device info with fpgalevel below 0x38 cannot take 8-per-clock 10-bit either; missing
		// info leaves the mode alone.
		if (info != null && info.fpgalevel < 0x38 && state.dataMode == 8*256+10)
			state.dataMode = 8*256+8;

		// Without fgCLMode bit 4 the clock count is forced to 2 and the depth kept. For example,
		// 5132 first becomes 8*256+8 and then 2*256+8, which is 520.
		if ((fgCLMode (model)& 4) == 0)
		{
			state.dataMode = 2*256
							+(state.dataMode& 0xff);
		}

		// On IS_1XPCI1 models more than 2 per clock is cut to 2, and 2-per-clock 12-bit drops to
		// 10-bit.
		if (PIXCI_DOPE.IS_1XPCI1 (model))
		{
			if ((state.dataMode >> 8) > 2)
				state.dataMode = 2*256+(state.dataMode& 0xff);

			if (state.dataMode == 2*256+12)
				state.dataMode = 2*256+10;
		}
	}


	//**************************************************************************
	// PIXCIDXXSVCMV20000Adjust::formatToCameraAndWidgets
	//**************************************************************************

	void formatToCameraAndWidgets (CameraState camera_state_arg,
					Kpxvidstate xxvidstate_arg)
	{
		SiliconVideoCMV20000State state = (SiliconVideoCMV20000State)camera_state_arg;

		// bitdepthToFormat stores the 20-per-clock 12-bit mode as 16-bit with 5 pixels per clock,
		// so that combination is decoded back to 20*256+12 before the general rule below.
		if (xxvidstate_arg.vidformat.dat.pixbits[0][0][1] == 16
			&& xxvidstate_arg.vidformat.is.pixelsperclock == 5)
		{
			state.dataMode = 20*256+12;
		}
		else
		{
			// Bits 16-23 of the old dataMode are kept. The shift binds tighter than the ORs, so
			// the clocks land in bits 8-15. For example, old 0x1E0808 with 10-bit and 8 per clock
			// gives 0x1E080A.
			state.dataMode = (state.dataMode& 0xff0000)
					|xxvidstate_arg.vidformat.dat.pixbits[0][0][1]
					|xxvidstate_arg.vidformat.is.pixelsperclock << 8;

			// Packing is decoded only above 8 bits: pixmems 4101 or 4099 are the packed codes
			// written by bitdepthToFormat. At 8 bits, bitpack is left as it was.
			if (xxvidstate_arg.vidformat.dat.pixbits[0][0][1] > 8)
			{
				if (xxvidstate_arg.vidformat.dat.pixmems[0] == 4101
					|| xxvidstate_arg.vidformat.dat.pixmems[0] == 4099)
				{
					adjstate.bitpack = 1;
				}
				else
					adjstate.bitpack = 0;
			}
		}

		int xclocks = xxvidstate_arg.vidformat.pixelwidth[0];
		int yclocks = xxvidstate_arg.vidformat.pixelheight[0];
		int totlines = 0;

		// totlines sums the heights of the AOIs whose bit is set in aoiMap. For example, aoiMap
		// 0b101 adds aoiHeights[0] and aoiHeights[2].
		for (int i = 0; i < state.aoiHeights.length; i++)
		{
			if ((state.aoiMap&(1 << i)) != 0)
				totlines += state.aoiHeights[i];
		}

		// Packs xclocks into bits 8 and up and yclocks into bits 0-7. & binds tighter than |, so
		// x=2, y=1 gives 0x0201, that is 513.
		state.subsample
					= xclocks << 8 | yclocks & 0xff;


		// In 20/12 mode a format line holds two sensor lines stored at 16 bits, so the width is
		// scaled by 16/24. For example, xviddim 7680 with xclocks 1 gives an aoiWidth of 5120.
		if ((state.dataMode& 0xff) == 12
			&& (state.dataMode& 0xff00)>> 8 == 20)
		{
			state.aoiWidth
					= xxvidstate_arg.vidformat.xviddim[1]*16/24 * xclocks;
			// The AOI list is replaced by a single AOI only when its total no longer matches the
			// format height, so a multi-AOI layout with the right total is kept.
			if (totlines!=xxvidstate_arg.vidformat.yviddim[1]*yclocks*2)
			{
				state.aoiHeights[0]
					= xxvidstate_arg.vidformat.yviddim[1]*yclocks*2;
				state.aoiMap = 1<<0;
			}
		}
		else if (xxvidstate_arg.vidformat.is.pixelsperclock >= 4)
		{
			// At 4 or more pixels per clock a format line holds two sensor lines. For example,
			// xviddim 10240 and yviddim 1000 with unit clocks give an aoiWidth of 5120 and 2000
			// lines.
			state.aoiWidth
					= xxvidstate_arg.vidformat.xviddim[1] * xclocks/2;
			if (totlines!=xxvidstate_arg.vidformat.yviddim[1]*yclocks*2)
			{
				state.aoiHeights[0]
					= xxvidstate_arg.vidformat.yviddim[1]*yclocks*2;
				state.aoiMap = 1<<0;
			}
		}
		else
		{
			state.aoiWidth
					= xxvidstate_arg.vidformat.xviddim[1] * xclocks;
			if (totlines!=xxvidstate_arg.vidformat.yviddim[1]*yclocks)
			{
				state.aoiHeights[0]
					= xxvidstate_arg.vidformat.yviddim[1]*yclocks;
				state.aoiMap = 1<<0;
			}
		}

		// Packs two ASCII letters: bit 0 of bp.arg[1] gives 'L' (0x4C), otherwise 'R' (0x52), in
		// the high byte, and bit 1 gives 'B' (0x42), otherwise 'T' (0x54), in the low byte.
		// cameraToFormatAndWidgets maps them back.
		state.scanDirection =
					((xxvidstate_arg.vidimage.bp.arg[1] & 1) == 1
						? (0x4C00)
						: (0x5200))
					|((xxvidstate_arg.vidimage.bp.arg[1] & 2) != 0
						? (0x42)
						: (0x54));


		// Seconds per exsync/prin tick when interfaceClkFreq is in MHz. For example, 64 gives
		// 1024/64e6, that is 16 µs.
		double phperiod = 1024./(state.interfaceClkFreq * 1000000.0);

		int exsync = xxvidstate_arg.xcdxxformat.exsync& 0xffff;
		int princ = xxvidstate_arg.xcdxxformat.prin& 0xffff;
		// PRINC bits 7-9 hold a power-of-two scaling that multiplies both counts, which
		// prinExsyncCalc raises when a count would exceed 16 bits.
		int toggle = (xxvidstate_arg.xcdxxformat.PRINC& 0x380)>> 7;

		// For example, with a 16 µs tick, exsync 100, prin 6150 and toggle 0: exposure 1.6 ms,
		// which is stored as 1600 µs, and rate 1/(0.0016+0.0984), which is 10 frames per second.
		double tickexposure = exsync* phperiod* Math.pow (2.0, toggle);
		double tickperiod = princ* phperiod* Math.pow (2.0, toggle);

		adjstate.exposure = tickexposure * 1e+6;

		adjstate.framerate = 1./ (tickexposure+ tickperiod);

		// In expMode 'p' the camera's own exposure is used instead, scaled by 1e3 into the
		// microsecond units of adjstate.exposure.
		if (state.expMode == 'p')
			adjstate.exposure = state.exposure*1e3;

		// EXSYNC bit 0x40 marks trigger mode 23; PRINC bit 0x10 then picks the falling edge, else
		// the rising edge.
		if ((xxvidstate_arg.xcdxxformat.EXSYNC& 0x40) == 0x40)
		{
			switch (xxvidstate_arg.xcdxxformat.PRINC & 0x0010)
			{
			case	0x0000:	adjstate.triginput = '+';
					break;

			case	0x0010:	adjstate.triginput = '-';
					break;
			}
			adjstate.trigmode = 23;
		}
		else switch (xxvidstate_arg.xcdxxformat.PRINC & 0x0013)
		{
		case	0x0000:
		case	0x0010:	adjstate.triginput = 'b';
				adjstate.trigmode = 's';
				break;

		case	0x0001:
		case	0x0003:	adjstate.triginput = '+';
				adjstate.trigmode = 's';
				break;

		case	0x0002:
		case	0x0012:	adjstate.triginput = 'n';
				adjstate.trigmode = 'c';
				break;

		case	0x0011:
		case	0x0013:	adjstate.triginput = '-';
				adjstate.trigmode = 's';
				break;
		}

		framemode (xxvidstate_arg);

		// Tap-balance coefficients are decoded only when the normalization mode carries the
		// IntX.CCCC tag. A zero scale gives neutral values of 100% gain and 0% offset, and avoids
		// dividing by zero.
		if (xxvidstate_arg.vidimage.no.mode == IntX.CCCC ('s', 'v', '2', '0'))
		{
			for (int j = 0; j < 4; j++)
			{
				if (xxvidstate_arg.vidimage.no.scale != 0)
				{
					adjstate.gainbalance[j] = 100.0
						* xxvidstate_arg.vidimage.no.coef1[0][j]
						/ xxvidstate_arg.vidimage.no.scale;

					adjstate.darkbalance[j] = -(100.0
						* xxvidstate_arg.vidimage.no.black[0][j])
						/ xxvidstate_arg.vidimage.no.scale
						/ IntX.mask (xxvidstate_arg.vidformat.dat.pixbits[0][0][1]);
				}
				else
				{
					adjstate.gainbalance[j] = 100.0;
					adjstate.darkbalance[j] = 0.0;
				}
			}
			for (int j = 0; j < 2; j++)
			{
				if (xxvidstate_arg.vidimage.no.scale != 0)
				{
					adjstate.gainbalance2560[j] = 100.0
						* xxvidstate_arg.vidimage.no.coef1[1][j]
						/ xxvidstate_arg.vidimage.no.scale;

					adjstate.darkbalance2560[j] = -(100.0
						* xxvidstate_arg.vidimage.no.black[1][j])
						/ xxvidstate_arg.vidimage.no.scale
						/ IntX.mask (xxvidstate_arg.vidformat.dat.pixbits[0][0][1]);
				}
				else
				{
					adjstate.gainbalance2560[j] = 100.0;
					adjstate.darkbalance2560[j] = 0.0;
				}
			}
		}

		super.formatToCameraAndWidgets (camera_state_arg, xxvidstate_arg);
		return;
	}



	//**************************************************************************
	// PIXCIDXXSVCMV20000Adjust::bitdepthToFormat
	//**************************************************************************

	private void bitdepthToFormat (int bitdepth_arg, int xclocks_arg,
				int bitpack_arg, Kpxvidstate xxvidstate_arg)
	{
		// Sets both pixbits entries to the depth; the 20/12 case then overrides them with 16.
		xxvidstate_arg.vidformat.dat.pixbits[0][0][0] = bitdepth_arg;
		xxvidstate_arg.vidformat.dat.pixbits[0][0][1] = bitdepth_arg;

		// In 20/12 mode each clock carries 5 pixels stored as 16 bits, with dims of 15;
		// formatToCameraAndWidgets recognizes this combination to recover the mode.
		if (bitdepth_arg == 12 && xclocks_arg == 20)
		{
			xxvidstate_arg.vidformat.xdatdim[0] = 15;
			xxvidstate_arg.vidformat.xviddim[0] = 15;
			xxvidstate_arg.vidformat.xdatdim[3] = 15;
			xxvidstate_arg.vidformat.xviddim[3] = 15;
			xxvidstate_arg.vidformat.is.pixelsperclock = 5;
			xxvidstate_arg.vidformat.dat.pixbits[0][0][0] = 16;
			xxvidstate_arg.vidformat.dat.pixbits[0][0][1] = 16;
			xxvidstate_arg.vidformat.dat.pixmems[0]
								= 2;
		}
		else
		{
			switch (bitdepth_arg)
			{
			case	8:
				xxvidstate_arg.vidformat.dat.pixmems[0]
									= 1;
				xxvidstate_arg.vidformat.xviddim[3] = 4;
				xxvidstate_arg.vidformat.xdatdim[3] = 4;
				break;

			case	10:
			case	12:
				xxvidstate_arg.vidformat.dat.pixmems[0]
									= 2;
				xxvidstate_arg.vidformat.xviddim[3] = 2;
				xxvidstate_arg.vidformat.xdatdim[3] = 2;

				// Packing is used only on CL2E1-series models with bitpack 1: 10-bit gets pixmems
				// 4101 with dims 4, and 12-bit gets 4099 with dims 2.
				if (fpgaCL2E1Series (model) && bitpack_arg == 1 && bitdepth_arg == 10)
				{
					xxvidstate_arg.vidformat.dat.pixmems[0]
									= 4101;
					xxvidstate_arg.vidformat.xviddim[3] = 4;
					xxvidstate_arg.vidformat.xdatdim[3] = 4;
				}
				else if (fpgaCL2E1Series (model) && bitpack_arg == 1 && bitdepth_arg == 12)
				{
					xxvidstate_arg.vidformat.dat.pixmems[0]
									= 4099;
					xxvidstate_arg.vidformat.xviddim[3] = 2;
					xxvidstate_arg.vidformat.xdatdim[3] = 2;

				}

				break;
			}

			// For depths other than 8, 10 and 12, pixmems and the [3] dims keep their previous
			// values, and only the clocks and the copies into [0] change.
			xxvidstate_arg.vidformat.is.pixelsperclock
					= xclocks_arg;
			xxvidstate_arg.vidformat.xdatdim[0]
					= xxvidstate_arg.vidformat.xviddim[3+0];
			xxvidstate_arg.vidformat.xviddim[0]
					= xxvidstate_arg.vidformat.xdatdim[3+0];
		}
	}


	//**************************************************************************
	// PIXCIDXXSVCMV20000Adjust::cameraToFormatAndWidgets
	//**************************************************************************

	void cameraToFormatAndWidgets (CameraState camera_state_arg,
					Kpxvidstate xxvidstate_arg)
	{
		SiliconVideoCMV20000State state = (SiliconVideoCMV20000State)camera_state_arg;

		// The mode is trimmed first, so the format never encodes a depth or clock count the board
		// cannot take.
		modelToCamera (state);

		//
		//		Bit depth, subsampling and pixel packing determines
		//frame buffer image input bit depth, and the video format's
		//pixclock.
		//		Here, subsampling is done in hardware, not in XXLIB,
		//but we use these variables to track how fields accumulate
		//by hardware in the frame buffer format.
		//
		bitdepthToFormat ((state.dataMode& 0xff),
					((state.dataMode& 0xff00)>> 8),
					adjstate.bitpack, xxvidstate_arg);

		// Both subsample bytes must be nonzero, because the integer divisions below throw
		// ArithmeticException on a zero.
		int xclocks = state.subsample >> 8;
		int yclocks = state.subsample & 0xff;
		int totlines = 0;

		for (int i = 0; i < state.aoiHeights.length; i++)
		{
			if ((state.aoiMap&(1 << i)) != 0)
				totlines += state.aoiHeights[i];
		}

		// This default sizing is overwritten by whichever branch below applies.
		xxvidstate_arg.vidformat.ydatdim[1]
				= xxvidstate_arg.vidformat.yviddim[1]
				= totlines/yclocks/2;

		xxvidstate_arg.vidformat.xdatdim[1]
				= xxvidstate_arg.vidformat.xviddim[1]
				= state.aoiWidth / xclocks *2;

		xxvidstate_arg.vidformat.pixelwidth[0] = xclocks;
		xxvidstate_arg.vidformat.pixelwidth[1] = 1;

		xxvidstate_arg.vidformat.pixelheight[0] = yclocks;
		xxvidstate_arg.vidformat.pixelheight[1] = 1;

		// 20/12 mode pairs lines and packs 12-bit pixels into 16-bit slots. For example, an
		// aoiWidth of 5120 with xclocks 1 gives 10240*12/16, that is 7680, the inverse of
		// formatToCameraAndWidgets.
		if ((state.dataMode& 0xff) == 12
			&& (state.dataMode& 0xff00)>> 8 == 20)
		{
			xxvidstate_arg.vidimage.mt.mode = 1;
			xxvidstate_arg.vidimage.mt.arg[0] = 0x4026;

			xxvidstate_arg.vidformat.ydatdim[1]
					= xxvidstate_arg.vidformat.yviddim[1]
					= totlines/yclocks/2;

			xxvidstate_arg.vidformat.xdatdim[1]
					= xxvidstate_arg.vidformat.xviddim[1]
					= (state.aoiWidth / xclocks *2)*12/16;
		}
		else if ((state.dataMode& 0xff00)>> 8 >= 4)
		{
			xxvidstate_arg.vidimage.mt.mode = 1;
			xxvidstate_arg.vidimage.mt.arg[0] = 0x4040;

			xxvidstate_arg.vidformat.ydatdim[1]
					= xxvidstate_arg.vidformat.yviddim[1]
					= totlines/yclocks/2;

			xxvidstate_arg.vidformat.xdatdim[1]
					= xxvidstate_arg.vidformat.xviddim[1]
					= state.aoiWidth / xclocks *2;
		}
		else
		{
			xxvidstate_arg.vidimage.mt.mode = 0;

			xxvidstate_arg.vidformat.ydatdim[1]
					= xxvidstate_arg.vidformat.yviddim[1]
					= totlines/yclocks;

			xxvidstate_arg.vidformat.xdatdim[1]
					= xxvidstate_arg.vidformat.xviddim[1]
					= state.aoiWidth / xclocks;
		}

		// Rebuilds bp.arg[1] from scanDirection: bit 1 is set unless the low letter is 'T', and
		// bit 0 is set unless the high letter is 'R'.
		xxvidstate_arg.vidimage.bp.arg[1] =
					((state.scanDirection & 0xff) != 'T')
					? 2 : 0;
		xxvidstate_arg.vidimage.bp.arg[1] |=
					(state.scanDirection >>8 == 'R')
					? 0 : 1;

		// Outside controlled mode the grabber does not time the camera. The trigger falls back to
		// single shot, the PRINC trigger bits are cleared and both counts are set to 1.
		if (state.videoMode != 's')
		{
			if (state.expMode == 'p')
				adjstate.exposure = state.exposure*1e3;

			// In expMode 'w' the exposure fills the frame period. For example, a rate of 25 gives
			// 1e6/25, that is 40000 µs.
			if (state.expMode == 'w')
				adjstate.exposure = 1e6/adjstate.framerate;

			adjstate.trigmode = 's';
			adjstate.triginput = 'n';
			xxvidstate_arg.xcdxxformat.PRINC &= ~0x0001;
			xxvidstate_arg.xcdxxformat.PRINC &= ~0x0002;
			xxvidstate_arg.xcdxxformat.exsync = 1;
			xxvidstate_arg.xcdxxformat.prin = 1;

		}
		else
		{

			if (state.expMode == 'p')
				adjstate.exposure = state.exposure*1e3;
		}
		xxvidstate_arg.xcdxxformat.PRINC
					&= ~0x00000040;

		// prinExsyncCalc must run before framemode, because framemode reads the PRINC bits that
		// depend on it.
		prinExsyncCalc (camera_state_arg, xxvidstate_arg);
		framemode (xxvidstate_arg);

		super.cameraToFormatAndWidgets (camera_state_arg, xxvidstate_arg);
	}


	//**************************************************************************
	// PIXCIDXXSVCMV20000Adjust::widgetsToCameraAndFormat
	//**************************************************************************

	void widgetsToCameraAndFormat (CameraState camera_state_arg,
					Kpxvidstate xxvidstate_arg, Object who)
	{
		SiliconVideoCMV20000State state = (SiliconVideoCMV20000State)camera_state_arg;

		// Switching between mono and color reloads library defaults for the matching submodel, so
		// the Bayer, color-space, data-format and offset fields fit the new format.
		if ((who == lst_cameramodel1
			|| who == lst_cameramodel2) && pxlib != null)
		{
			try
			{
				Kpxvidstate v2 = new Kpxvidstate();
				Kpxdevinfo i2 = new Kpxdevinfo();
				i2.model = model;
				// A value other than 1 or 67 leaves i2.submodel unset. monoModelOf and
				// colorModelOf throw for unknown submodels.
				switch (adjstate.cameraAndPixelFormat)
				{
				case 1:
					i2.submodel= monoModelOf (submodel);
					break;
				case 67:
					i2.submodel= colorModelOf (submodel);
					break;
				}


				pxlib.initStateCopy (0, 0,
					v2, i2, "default", 31232);

				xxvidstate_arg.vidimage.bp = v2.vidimage.bp;
				// Keeps the base class's Bayer algorithm in step with the newly loaded default.
				captadjparms.bayeralg = xxvidstate_arg.vidimage.bp.arg[0];
				xxvidstate_arg.vidimage.cs = v2.vidimage.cs;
				xxvidstate_arg.vidformat.dat = v2.vidformat.dat;
				xxvidstate_arg.vidformat.xvidoffset = v2.vidformat.xvidoffset;
				xxvidstate_arg.vidformat.yvidoffset = v2.vidformat.yvidoffset;
			}
			catch(JpxerrnoException el)
			{
				// A library error is logged and the rest of the encode still runs with the
				// existing format fields.
				ErrLog.post (this, el);
			}
		}
		modelToCamera (state);

		//
		//		Bit depth, subsampling and pixel packing determines
		//frame buffer image input bit depth, and the video format's
		//pixclock.
		//		Here, subsampling is done in hardware, not in XXLIB,
		//but we use these variables to track how fields accumulate
		//by hardware in the frame buffer format.
		//
		bitdepthToFormat ((state.dataMode& 0xff),
					((state.dataMode& 0xff00)>> 8),
					adjstate.bitpack, xxvidstate_arg);

		// PRINC and prin are rebuilt from scratch on every call, starting from bit 0x0800, so bits
		// left from an earlier trigger choice cannot linger.
		xxvidstate_arg.xcdxxformat.PRINC = 0x0000;
		xxvidstate_arg.xcdxxformat.prin = 0x0000;
		xxvidstate_arg.xcdxxformat.PRINC |=
					0x00000800;

		// Choosing an edge first moves the mode to 'c'. With pxlib present, the later step sets it
		// to 's', so picking '+' ends as single shot on the rising edge.
		if (who == lst_triginput && (adjstate.triginput == '+'
			|| adjstate.triginput == '-') && adjstate.trigmode != 23)
		{
			adjstate.trigmode = 'c';
		}

		// Choosing continuous clears the trigger input, and choosing single shot defaults the
		// input to the Snap button.
		if (who == dox_trigmode && pxlib != null)
		{
			if (adjstate.trigmode == 'c')
				adjstate.triginput = 'n';
			if (adjstate.trigmode == 's')
				adjstate.triginput = 'b';
		}

		if (adjstate.trigmode == 'c')
			xxvidstate_arg.xcdxxformat.PRINC |= 0x0002;

		// Single shot without an input is not allowed: if the input was just set to none the mode
		// becomes continuous, otherwise the input becomes the button.
		if (adjstate.trigmode == 's' && adjstate.triginput == 'n')
		{
			if (who == lst_triginput)
			{
				adjstate.trigmode = 'c';
			}
			else
			{
				adjstate.triginput = 'b';
			}
		}

		if (who == lst_triginput && pxlib != null && adjstate.triginput != 'n')
			adjstate.trigmode = 's';
		if (who == dox_trigmode && pxlib != null && adjstate.trigmode == 'c')
			adjstate.triginput = 'n';


		// These bits are what formatToCameraAndWidgets decodes. For example, continuous with 'n'
		// leaves 0x0802 and rising single shot leaves 0x0803, before prinExsyncCalc adds the
		// toggle bits.
		if (adjstate.trigmode != 23)
		{
			switch (adjstate.triginput)
			{
			case	'n':
				xxvidstate_arg.xcdxxformat.PRINC &= ~0x0001;
				break;

			case	'b':
				xxvidstate_arg.xcdxxformat.PRINC &= ~0x0001;
				xxvidstate_arg.xcdxxformat.PRINC &= ~0x0002;
				break;

			case	'+':
				xxvidstate_arg.xcdxxformat.PRINC |= 0x0002;
				xxvidstate_arg.xcdxxformat.PRINC |= 0x0001;
				xxvidstate_arg.xcdxxformat.PRINC &= ~0x0010;
				break;

			case	'-':
				xxvidstate_arg.xcdxxformat.PRINC |= 0x0002;
				xxvidstate_arg.xcdxxformat.PRINC |= 0x0001;
				xxvidstate_arg.xcdxxformat.PRINC |= 0x0010;
				break;
			}

			xxvidstate_arg.xcdxxformat.EXSYNC
						&= ~0x40;
		}
		else
		{
			// Mode 23 is marked by EXSYNC bit 0x40 with PRINC bit 0x2. PRINC bit 0x1 stays clear,
			// so framemode sees 0x2 and uses a field periodicity of 1.
			xxvidstate_arg.xcdxxformat.EXSYNC
						|= 0x40;

			xxvidstate_arg.xcdxxformat.PRINC |= 0x0002;

			if (adjstate.triginput == '-')
				xxvidstate_arg.xcdxxformat.PRINC |= 0x0010;
		}


		prinExsyncCalc (camera_state_arg, xxvidstate_arg);
		framemode (xxvidstate_arg);

		// Tap-balance percentages are written as integers on a scale of 1000. For example, 105%
		// gain gives coef1 1050, and 1% offset gives black -round(10*mask) for the current pixel
		// depth.
		if (xxvidstate_arg.vidimage.no.mode == IntX.CCCC ('s', 'v', '2', '0'))
		{
			for (int j = 0; j < 4; j++)
			{
				xxvidstate_arg.vidimage.no.scale = 1000;
				xxvidstate_arg.vidimage.no.coef1[0][j] = IntX.round (
					adjstate.gainbalance[j]
					* xxvidstate_arg.vidimage.no.scale / 100.0);

				xxvidstate_arg.vidimage.no.black[0][j] = -IntX.round (
					adjstate.darkbalance[j]
					* xxvidstate_arg.vidimage.no.scale
					* IntX.mask (xxvidstate_arg.vidformat.dat.pixbits[0][0][1])
					/ 100.0);
			}
			for (int j = 0; j < 2; j++)
			{
				xxvidstate_arg.vidimage.no.scale = 1000;
				xxvidstate_arg.vidimage.no.coef1[1][j] = IntX.round (
					adjstate.gainbalance2560[j]
					* xxvidstate_arg.vidimage.no.scale / 100.0);

				xxvidstate_arg.vidimage.no.black[1][j] = -IntX.round (
					adjstate.darkbalance2560[j]
					* xxvidstate_arg.vidimage.no.scale
					* IntX.mask (xxvidstate_arg.vidformat.dat.pixbits[0][0][1])
					/ 100.0);
			}
		}

		super.widgetsToCameraAndFormat (camera_state_arg,
					xxvidstate_arg, who);


		return;
	}



	//**************************************************************************
	// PIXCIDXXSVCMV20000Adjust::maxrate
	//**************************************************************************

	private double maxrate (CameraState camera_state_arg)
	{
		SiliconVideoCMV20000State state = (SiliconVideoCMV20000State)camera_state_arg;
		// The upper rate limit comes from the camera panel's view of the current camera state.
		return pan_camctrl.infoMaxFrameRate (state);
	}


	//**************************************************************************
	// PIXCIDXXSVCMV20000Adjust::minrate
	//**************************************************************************

	private double minrate (CameraState camera_state_arg)
	{
		SiliconVideoCMV20000State state = (SiliconVideoCMV20000State)camera_state_arg;
		// The lower rate limit is fixed at 1/497, about 0.002 frames per second, whatever the
		// state.
		return 1./497.;
	}


	//**************************************************************************
	// PIXCIDXXSVCMV20000Adjust::prinExsyncCalc
	//**************************************************************************

	protected void prinExsyncCalc (CameraState camera_state_arg,
					Kpxvidstate xxvidstate_arg)
	{
		SiliconVideoCMV20000State state = (SiliconVideoCMV20000State)camera_state_arg;

		// The toggle scaling and both 16-bit counts are cleared first, so every path below starts
		// from zero.
		xxvidstate_arg.xcdxxformat.PRINC &= ~0x0380;
		xxvidstate_arg.xcdxxformat.prin &= ~0xffff;
		xxvidstate_arg.xcdxxformat.EXSYNC &= ~0;
		xxvidstate_arg.xcdxxformat.exsync &= ~0xffff;

		// Counts are computed only when the grabber times the camera and both clock frequencies
		// are known; otherwise the counts stay zero.
		if (state.videoMode != 'c' && state.interfaceClkFreq != 0.0
			&& state.sensorClkFreq != 0.0)
		{
			double maxframerate = maxrate (state);
			adjstate.framerate = Math.min (adjstate.framerate, maxframerate);

			double multipleTick = 1024.0/ (state.interfaceClkFreq*1000000.0);

			double exposure = adjstate.exposure / 1e6;

			// The gap after exposure is at least 0.00032 s. For example, 10 frames per second with
			// 1600 µs exposure leaves 0.0984 s.
			double trigrate = Math.max (0.00032, 1.0/adjstate.framerate
									-exposure);

			// With a 16 µs tick this gives an exsync of 100 and a prin of 6150. Both fit in 16
			// bits, so the toggle stays 0.
			double exsyncM = exposure / multipleTick;
			double princM = Math.max (0.0, trigrate/multipleTick);
			int toggle = 0;
			// Both counts are halved together until each fits in 16 bits, at most 7 times. For
			// example, a prin of 200000 takes two halvings to 50000, giving a toggle of 2.
			// Anything still too large is clamped below.
			while (toggle < 7 && (!(exsyncM <= 0x0000ffff)
					|| !(princM <= 0x0000ffff)))
			{
				exsyncM /= 2.0;
				princM /= 2.0;
				toggle++;
			}

			double princMR = Math.min (princM, 0x0000ffff);
			double exsyncMR = Math.min (exsyncM, 0x0000ffff);


			// For edge-triggered single shot the period comes from the trigger, so prin is set to
			// its minimum of 1.
			if ((adjstate.triginput == '+' || adjstate.triginput == '-')
				&& adjstate.trigmode != 23)
			{
				princMR = 1.0;
			}

			princMR = Math.max (princMR, 1.0);
			exsyncMR = Math.max (exsyncMR, 1.0);

			xxvidstate_arg.xcdxxformat.PRINC |= toggle << 7;
			xxvidstate_arg.xcdxxformat.exsync = (short)IntX.round (exsyncMR);
			xxvidstate_arg.xcdxxformat.prin = (short)IntX.round (princMR);

			// The rate is recomputed from the rounded counts so adjstate shows what the hardware
			// will actually run. This uses the unscaled tick.
			adjstate.framerate = 1./(exsyncMR* multipleTick+ princMR* multipleTick);
			// Button-triggered single shot reports the maximum rate and uses a prin of 1.
			if (adjstate.trigmode == 's'
				&& adjstate.triginput == 'b')
			{
				adjstate.framerate = maxframerate;
				xxvidstate_arg.xcdxxformat.prin = 1;
			}
		}

		// In free-run mode the rate is whatever the camera panel reports for the current state.
		if (state.videoMode == 'c')
			adjstate.framerate = pan_camctrl.infoFrameRate (state);

		xxvidstate_arg.vidformat.is.framerate
							= IntX.doubleToRatio (adjstate.framerate, 1024*1024*1024, 0);
	}


	//**************************************************************************
	// PIXCIDXXSVCMV20000Adjust::framemode
	//**************************************************************************

	private void framemode (Kpxvidstate xxvidstate_arg)
	{
		// Reads the dialog's own camstate field, not an argument, for videoMode and triggerSource.
		SiliconVideoCMV20000State state = (SiliconVideoCMV20000State)camstate;

		// Field periodicity: 8 for an edge input in continuous or mode 23, 2 for an edge single
		// shot, 1 for PRINC bits 0x2 without 0x1, 4 for button single shot, and 1 in free-run or
		// when triggerSource is 'T'.
		if (state.videoMode != 'c' && state.triggerSource != 'T')
		{
			if ((xxvidstate_arg.xcdxxformat.PRINC & 0x0001)
							== 0x0001
				&& (adjstate.trigmode == 'c'
					|| adjstate.trigmode == 23))
			{
				xxvidstate_arg.vidformat.is.fieldperiodicity
							= 8;
			}
			else if ((xxvidstate_arg.xcdxxformat.PRINC & 0x0001)
						== 0x0001
							&& adjstate.trigmode == 's')
			{
				xxvidstate_arg.vidformat.is.fieldperiodicity
							= 2;
			}
			else if ((xxvidstate_arg.xcdxxformat.PRINC & 0x0003)
				== 0x0002)
			{
				xxvidstate_arg.vidformat.is.fieldperiodicity
					= 1;
			}
			else if ((xxvidstate_arg.xcdxxformat.PRINC & 0x0003)
				== 0x0000)
			{
				xxvidstate_arg.vidformat.is.fieldperiodicity
							= 4;
			}
			else
			{
				xxvidstate_arg.vidformat.is.fieldperiodicity
					= 1;
			}
		}
		else
		{
			xxvidstate_arg.vidformat.is.fieldperiodicity
							= 1;
		}
	}


	//**************************************************************************
	// PIXCIDXXSVCMV20000Adjust::aoiGraphicWindowOptions
	//**************************************************************************

	protected long aoiGraphicWindowOptions (long options_arg)
	{
		// Always adds bit 55 (0x80000000000000) to the caller's AOI window options.
		return options_arg | 0x80000000000000L;
	}


	//**************************************************************************
	// PIXCIDXXSVCMV20000Adjust::aoiToWidgetsAndCameraAndFormat
	//**************************************************************************

	protected void aoiToWidgetsAndCameraAndFormat (CameraState camera_state_arg,
					Kpxvidstate xxvidstate_arg, Jpxywindow nonTWindow,
					Jpxywindow TWindow, Jpxywindow effectWindow)
	{
		SiliconVideoCMV20000State state = (SiliconVideoCMV20000State)camera_state_arg;

		int yclocks = state.subsample & 0xff;

		int nlines = 1;
		// nlines is 2 in the 20/12 and the 4-or-more-per-clock modes, where each format line holds
		// two sensor lines.
		if ((state.dataMode& 0xff) == 12
			&& (state.dataMode& 0xff00)>> 8 == 20)
		{
			nlines *= 2;
		}
		else if ((state.dataMode& 0xff00)>> 8 >= 4)
			nlines *= 2;


		// With no window the AOI resets to the full sensor as a single region.
		if (effectWindow == null)
		{
			state.aoiLeft = 0;
			state.aoiTops[0] = 0;
			state.aoiWidth = state.MAXWIDTH;
			state.aoiHeights[0] = state.MAXHEIGHT;
			state.aoiMap = 1<<0;

		}
		else
		{
			state.aoiLeft = 0;
			state.aoiWidth = state.MAXWIDTH;

			// The top and height are rounded down to a multiple of lcm(yclocks, nlines,
			// ydatdim[3]). For example, yclocks 1, nlines 2 and ydatdim[3] 1 give 2, so nwy 101
			// becomes top 100 and a height of 301 becomes 300. The height is at least one
			// multiple.
			int lines = IntX.lcm (IntX.lcm (yclocks, nlines),
				Math.max (1, xxvidstate_arg.vidformat.ydatdim[3]));

			state.aoiTops[0] = lines*(effectWindow.nwy
							/lines)* yclocks;
			state.aoiHeights[0] = Math.max (lines,
						lines*(effectWindow.ydim()
						/lines))* yclocks;

			state.aoiMap = 1<<0;
		}

		xxvidstate_arg.vidres.x.setmaxdatsamples = 3;
		xxvidstate_arg.vidres.x.setmaxvidsamples = 3;

		xxvidstate_arg.vidres.y.setmaxdatsamples = 3;
		xxvidstate_arg.vidres.y.setmaxvidsamples = 3;

		// Format lines are sensor lines divided by nlines and yclocks. For example, 300 lines with
		// nlines 2 gives 150.
		xxvidstate_arg.vidformat.ydatdim[1]
				= xxvidstate_arg.vidformat.yviddim[1]
				= state.aoiHeights[0] / nlines / yclocks;

		// Lets the camera panel re-check its AOI height limits against the new state.
		pan_camctrl.setStateConstraints (pan_camctrl.ni_aoiHeights[0], state);
	}


	//**************************************************************************
	// PIXCIDXXSVCMV20000Adjust::isCaptureSubEnabled
	//**************************************************************************

	protected boolean isCaptureSubEnabled (CameraState camera_state_const_arg,
					Kpxvidstate xxvidstate_const_arg)
	{
		SiliconVideoCMV20000State state = (SiliconVideoCMV20000State)camera_state_const_arg;
		int yclocks = state.subsample & 0xff;
		int nlines = 1;

		if ((state.dataMode& 0xff) == 12
			&& (state.dataMode& 0xff00)>> 8 == 20)
		{
			nlines *= 2;
		}
		else if ((state.dataMode& 0xff00)>> 8 >= 4)
			nlines *= 2;


		// Sub-capture is offered only when the capture already spans the full sensor height. For
		// example, if MAXHEIGHT were 4000 with nlines 2 and yclocks 1, both sample counts would
		// need to be 2000.
		if (xxvidstate_const_arg.vidres.y.vidsamples == state.MAXHEIGHT / nlines / yclocks
			&& xxvidstate_const_arg.vidres.y.datsamples == state.MAXHEIGHT / nlines / yclocks)
		{
			return true;
		}
		return false;
	}


	//**************************************************************************
	// PIXCIDXXSVCMV20000Adjust::isCaptureAllEnabled
	//**************************************************************************

	protected boolean isCaptureAllEnabled (CameraState camera_state_const_arg,
					Kpxvidstate xxvidstate_const_arg)
	{
		SiliconVideoCMV20000State state = (SiliconVideoCMV20000State)camera_state_const_arg;
		int yclocks = state.subsample & 0xff;
		int nlines = 1;

		if ((state.dataMode& 0xff) == 12
			&& (state.dataMode& 0xff00)>> 8 == 20)
		{
			nlines *= 2;
		}
		else if ((state.dataMode& 0xff00)>> 8 >= 4)
			nlines *= 2;


		// Capture-all is offered only when the sample counts match the format dims but do not
		// cover the full sensor height, which is the exact reverse of isCaptureSubEnabled within
		// that case.
		if (xxvidstate_const_arg.vidres.x.vidsamples
				== xxvidstate_const_arg.vidformat.xviddim[1]
				&& xxvidstate_const_arg.vidres.y.vidsamples
				== xxvidstate_const_arg.vidformat.yviddim[1])
		{
			if (xxvidstate_const_arg.vidres.y.vidsamples
					== (state.MAXHEIGHT / nlines / yclocks)
					&& xxvidstate_const_arg.vidres.y.datsamples
					== (state.MAXHEIGHT / nlines / yclocks))
				return false;
			else
				return true;
		}
		return false;
	}


	//**************************************************************************
	// PIXCIDXXSVCMV20000Adjust::muiAction
	//**************************************************************************

	public void muiAction (Object who, Object what, Object how)
	{
		// The video mode is owned by the camera panel: the value is copied there and its own
		// handler runs, so the change takes effect through the camera state.
		if (who == lst_videoMode)
		{
			pan_camctrl.lst_videoMode.updateVar
					(lst_videoMode.getTheVar().get ());
			pan_camctrl.muiAction (pan_camctrl.lst_videoMode, null, null);
			return;
		}

		// Closing the tip dialog clears the reference, so the next help click builds a new one.
		synchronized (this)
		{
			if (who instanceof MuiDialog)
			{
				if (who == dlg_tip)
				{
					dlg_tip = null;
					return;
				}
			}
		}

		if (who.equals (btn_std) && what instanceof Integer)
		{
			switch (((Integer)what).intValue())
			{
			// Opens the help page, then shows the connections tip, building it once from the board
			// info panel plus the camera's switches and description.
			case	512:
				JEditorX.browseHTML (this, XXAP.theMainFrameApparent,
								XXAP.getHelpPath ("sv20khint.htm"));
				synchronized (this)
				{
					if (dlg_tip != null)
						dlg_tip.setVisible (true);
					else
					{
						MoiFrases frases = new MoiFrases (getClass());
						MuiCard tipcard = PIXCIInfoDialog.makePIXCIInfoPanel
								(null, model, submodel, true);

						tipcard.addCard (frases, camtitle,
								new MuiBox1 (frases, camtitle+" Connections", new MuiBorderPanel
							(pan_camctrl.switchesEcap(), null,
									pan_camctrl.descriptionCanvas(), null, null)));

						dlg_tip = MuiDialog.makeMuiDialog
						(MuiWindowX.parentMuiWindowOf (this), this,
								frases, MuiWindowX.parentMuiWindowOf (this).
					getFraseTitle(), MuiWindowX.parentMuiWindowOf (this).getScriptTitle(),
						"Connections", 0x64
							|(XXAP.guiExplicitCloseButton()
								? 512 : 0), tipcard);
					}
				}
				return;
			}
		}

		// The camera panel asks for video control with string commands. "Video Off" saves the live
		// state into the RefObjectVar and aborts live video, "Video Restore" restores it, and
		// "Video Count" returns the video field count.
		if (who instanceof SiliconVideoCMV20000Control && how instanceof String)
		{
			ImageVorkerVideoControl handler = imagevorker.getVideoControl ();
			if (handler != null)
			{
				if (((String)how).equals("Video Off"))
				{
					if (what instanceof RefObjectVar)
						((RefObjectVar)what).set (handler.saveVideoState ());
					handler.goAbortLive (false);
				}
				if (((String)how).equals("Video Restore"))
				{
					if (what instanceof RefObjectVar)
						handler.restoreVideoState (((RefObjectVar)what).get ());
				}
				if (((String)how).equals("Video Count"))
				{
					int count = pxlib.getVidStatusTimeVcnt
					(imageobj.getUnitBit(),
	8192);
					if (what instanceof RefIntVar)
							((RefIntVar)what).set (count);
				}
			}
			return;
		}
		else if (who instanceof MuiInput)
		{
			// A widget change refreshes adjstate from that widget before the base class encodes
			// it.
			getMuiInput (who);
		}

		super.muiAction1 (who, what);
	}



	//**************************************************************************
	// PIXCIDXXSVCMV20000Adjust::isSV
	//**************************************************************************

	private boolean isSV (int model_arg)
	{
		// True for both submodels handled here, false for any other value.
		switch (model_arg)
		{
		case 32825: return true;
		case 32826: return true;
		}
		return false;
	}


	//**************************************************************************
	// PIXCIDXXSVCMV20000Adjust::isColor
	//**************************************************************************

	private boolean isColor (int model_arg)
	{
		// Only submodel 32826 counts as color.
		switch (model_arg)
		{
		case 32825: return false;
		case 32826: return true;
		}
		return false;
	}



	//**************************************************************************
	// PIXCIDXXSVCMV20000Adjust::monoModelOf
	//**************************************************************************

	private int monoModelOf (int model_arg)
	{
		// Maps either known submodel to its mono member, 32825, and throws
		// IllegalArgumentException otherwise.
		switch (model_arg)
		{
		case 32825: return 32825;
		case 32826: return 32825;
		}
		throw (new IllegalArgumentException ());
	}


	//**************************************************************************
	// PIXCIDXXSVCMV20000Adjust::colorModelOf
	//**************************************************************************

	private int colorModelOf (int model_arg)
	{
		// Maps either known submodel to its color member, 32826, and throws
		// IllegalArgumentException otherwise.
		switch (model_arg)
		{
		case 32825: return 32826;
		case 32826: return 32826;
		}
		throw (new IllegalArgumentException ());
	}



	//**************************************************************************
	// PIXCIDXXSVCMV20000Adjust::cameraName
	//**************************************************************************

	private String cameraName (int submodel_arg)
	{
		switch (submodel_arg)
		{
		case 32825: return "SV20KM";
		case 32826: return "SV20KC";
		}
		// Unknown submodels get an empty name.
		return "";
	}


	//**************************************************************************
	// PIXCIDXXSVCMV20000Adjust::exportCameraToFormat
	//**************************************************************************

	protected void exportCameraToFormat (CameraState camera_state_arg,
					Kpxvidstate xxvidstate_arg)
	{
		if (pan_camctrl == null)
			return;

		try
		{
			// The camera's upload data is appended after the standard reset, transmit-EOT,
			// receive-EOT, mask and init sections of cntldata8, and cntlcntadj records its length.
			// For example, 20 standard bytes plus 300 gives 320 bytes with cntlcntadj 300.
			int stdlen = xxvidstate_arg.camcntl.cntlcntreset
				+xxvidstate_arg.camcntl.cntlcntxmteot
				+xxvidstate_arg.camcntl.cntlcntrcveot
				+xxvidstate_arg.camcntl.cntlcntrcvmask
				+xxvidstate_arg.camcntl.cntlcntinit;


			byte [] data = pan_camctrl.getUploadDataStream (SiliconVideoCMV20000Control.STREAMFORMAT_LENGTHDATA);

			byte [] data2 = new byte [stdlen+data.length];

			System.arraycopy
					(xxvidstate_arg.camcntl.cntldata8, 0, data2, 0, stdlen);
			System.arraycopy (data, 0, data2, stdlen, data.length);

			xxvidstate_arg.camcntl.cntldata8 = data2;
			xxvidstate_arg.camcntl.cntlcntadj = data.length;
			// Timeout and retries are only raised, never lowered, so the upload gets at least what
			// the camera panel needs, with one extra retry.
			xxvidstate_arg.camcntl.cntlrcvtout = Math.max
				(xxvidstate_arg.camcntl.cntlrcvtout,
					pan_camctrl.getUploadDataTimeout());
			xxvidstate_arg.camcntl.cntlretries = Math.max
				(xxvidstate_arg.camcntl.cntlretries,
					pan_camctrl.getUploadDataRetries() + 1);

			SerialControlParms parms = pan_camctrl.getRS232Parms();
			if (parms != null)
				xxvidstate_arg.camcntl.cntlparms[0] = parms.baud * 10;
		}
		catch (SerialControlException e_arg)
		{
			ErrLog.post (this, e_arg);
		}

		return;
	}


	//**************************************************************************
	// PIXCIDXXSVCMV20000Adjust::downloadFormatToCamera
	//**************************************************************************

	void downloadFormatToCamera (CameraState camera_state_arg,
					Kpxcamcntl kpxcamcntl_arg)
	{
		// The inverse of exportCameraToFormat: in cntlmode 4 with appended data, the bytes after
		// the standard sections are copied out and handed back to the camera panel. A too-short
		// buffer is ignored.
		if (kpxcamcntl_arg.cntlmode
						== 4
			&& kpxcamcntl_arg.cntlcntadj != 0)
		{
			try
			{
				byte [] data = new byte [kpxcamcntl_arg.cntlcntadj];
				System.arraycopy (kpxcamcntl_arg.cntldata8,
					kpxcamcntl_arg.cntlcntreset
						+kpxcamcntl_arg.cntlcntxmteot
						+kpxcamcntl_arg.cntlcntrcveot
						+kpxcamcntl_arg.cntlcntrcvmask
						+kpxcamcntl_arg.cntlcntinit, data, 0, data.length);
				pan_camctrl.setUploadDataStream (data);
			}
			catch (ArrayIndexOutOfBoundsException e_arg)
			{
			}
			catch (SerialControlException e_arg)
			{
				ErrLog.post (this, e_arg);
			}
		}


		return;
	}



	// *************************************************************************
	// class PIXCIDXXSVCMV20000Adjust.WhiteBalanceCMV20000Panel
	// *************************************************************************

	class WhiteBalanceCMV20000Panel extends PIXCIDXXWhiteBalance3Panel
	{

		//**********************************************************************
		// PIXCIDXXSVCMV20000Adjust.WhiteBalanceCMV20000Panel::WhiteBalanceCMV20000Panel
		//**********************************************************************

		public	WhiteBalanceCMV20000Panel (CameraControlPanel camctrl_arg,
						Kpxlib pxlib_arg, VideoImageObj imageobj_arg,
						ImageVorkerVideo imagevorker_arg,
						PIXCIDXXWhiteBalanceParms parms_arg,
						int options_arg)
		{
			// Always adds option bit 0x1000 to the caller's options.
			super (camctrl_arg, pxlib_arg, imageobj_arg,
					imagevorker_arg, parms_arg, options_arg| 0x1000);
		}

		//**************************************************************************
		// PIXCIDXXSVCMV20000Adjust.WhiteBalanceCMV20000Panel::enumModeParms
		//**************************************************************************

		protected boolean enumModeParms (int n, PIXCIDXXWhiteBalanceParms.WBC wbc)
		{
			// An index of -1 from indexToTriplet ends the enumeration; otherwise the triplet packs
			// model, mode and pattern in bytes 2, 1 and 0.
			if (indexToTriplet (n) == -1)
				return false;

			int model = (indexToTriplet (n)>>16)& 0xff;
			int mode = (indexToTriplet (n)>>8)& 0xff;
			int pattern = (indexToTriplet (n)>>0)& 0xff;

			wbc.vidimage = new Kpxvidimage();

			// The Bayer pattern value is set only when option bit 0x200 is clear. Patterns other
			// than 0 to 4 leave bp.arg[0] at its default.
			if ((options & 0x200) == 0)
			{
				switch (pattern)
				{
				case 0x0: wbc.vidimage.bp.arg[0] = 0x1b; break;
				case 0x1: wbc.vidimage.bp.arg[0] = 0x33; break;
				case 0x2: wbc.vidimage.bp.arg[0] = 0x0f; break;
				case 0x3: wbc.vidimage.bp.arg[0] = 0x12; break;
				case 0x4: wbc.vidimage.bp.arg[0] = 0x00; break;
				}
			}

			wbc.vidimage.cs.mode = 0;

			// Each preset covers two adjacent values: the odd case sets cs.mode to 1 and falls
			// through to the even case for the shared white-balance targets and color matrix.
			// Other values get identity with white balance off.
			switch (model*_ncqmodes()+ mode)
			{
			case 3:
				wbc.vidimage.cs.mode = 1;
			case 2:
				wbc.vidimage.cs.order = 1;

				wbc.vidimage.wb.mode = 3;
				wbc.vidimage.wb.brightreference[0][0] = 3184;
				wbc.vidimage.wb.brightreference[0][1] = 4662;
				wbc.vidimage.wb.brightreference[0][2] = 3610;

				wbc.vidimage.wb.brighttarget[0][0] = 4069;
				wbc.vidimage.wb.brighttarget[0][1] = 4101;
				wbc.vidimage.wb.brighttarget[0][2] = 4165;

				wbc.vidimage.wb.darkreference[0][0] = 0;

				wbc.vidimage.wb.gamma[0][0] = 1000;

				wbc.ccintorgb[1][1] = 1.084472656250;
				wbc.ccintorgb[1][2] = 0.000244140625;
				wbc.ccintorgb[1][3] = -0.106445312500;
				wbc.ccintorgb[1][4] = 0.000000000000;
				wbc.ccintorgb[2][1] = -0.316162109375;
				wbc.ccintorgb[2][2] = 1.770263671875;
				wbc.ccintorgb[2][3] = -0.434326171875;
				wbc.ccintorgb[2][4] = 0.000000000000;
				wbc.ccintorgb[3][1] = 0.000976562500;
				wbc.ccintorgb[3][2] = -0.860595703125;
				wbc.ccintorgb[3][3] = 1.814453125000;
				wbc.ccintorgb[3][4] = 0.000000000000;

				wbc.saturation = 1 * 100;
				break;

			case 5:
				wbc.vidimage.cs.mode = 1;
			case 4:
				wbc.vidimage.cs.order = 1;

				wbc.vidimage.wb.mode = 3;
				wbc.vidimage.wb.brightreference[0][0] = 3647;
				wbc.vidimage.wb.brightreference[0][1] = 4679;
				wbc.vidimage.wb.brightreference[0][2] = 2475;

				wbc.vidimage.wb.brighttarget[0][0] = 4100;
				wbc.vidimage.wb.brighttarget[0][1] = 4132;
				wbc.vidimage.wb.brighttarget[0][2] = 4068;

				wbc.vidimage.wb.darkreference[0][0] = 0;

				wbc.vidimage.wb.gamma[0][0] = 1000;

				wbc.ccintorgb[1][1] = 1.182861328125;
				wbc.ccintorgb[1][2] = -0.152099609375;
				wbc.ccintorgb[1][3] = -0.046875;
				wbc.ccintorgb[1][4] = 0.000000000000;
				wbc.ccintorgb[2][1] = -0.555908203125;
				wbc.ccintorgb[2][2] = 1.789794921875;
				wbc.ccintorgb[2][3] = -0.220214843750;
				wbc.ccintorgb[2][4] = 0.000000000000;
				wbc.ccintorgb[3][1] = -0.065185546875;
				wbc.ccintorgb[3][2] = -1.246337890625;
				wbc.ccintorgb[3][3] = 2.282226562500;
				wbc.ccintorgb[3][4] = 0.000000000000;

				wbc.saturation = 1 * 100;
				break;

			case 7:
				wbc.vidimage.cs.mode = 1;
			case 6:
				wbc.vidimage.cs.order = 1;

				wbc.vidimage.wb.mode = 3;
				wbc.vidimage.wb.brightreference[0][0] = 4408;
				wbc.vidimage.wb.brightreference[0][1] = 4325;
				wbc.vidimage.wb.brightreference[0][2] = 2255;

				wbc.vidimage.wb.brighttarget[0][0] = 4088;
				wbc.vidimage.wb.brighttarget[0][1] = 4120;
				wbc.vidimage.wb.brighttarget[0][2] = 4184;

				wbc.vidimage.wb.darkreference[0][0] = 0;

				wbc.vidimage.wb.gamma[0][0] = 1000;

				wbc.ccintorgb[1][1] = 0.705566406250;
				wbc.ccintorgb[1][2] = 0.307128906250;
				wbc.ccintorgb[1][3] = -0.18139648437500;
				wbc.ccintorgb[1][4] = 0.000000000000;
				wbc.ccintorgb[2][1] = -0.451416015625;
				wbc.ccintorgb[2][2] = 1.573974609375;
				wbc.ccintorgb[2][3] = -0.257568359375;
				wbc.ccintorgb[2][4] = 0.000000000000;
				wbc.ccintorgb[3][1] = -0.188232421875;
				wbc.ccintorgb[3][2] = -1.52661132812500;
				wbc.ccintorgb[3][3] = 2.500000000000000;
				wbc.ccintorgb[3][4] = 0.000000000000;

				wbc.saturation = 1 * 100;
				break;

			default:

				wbc.vidimage.cs.mode = 0;
				wbc.vidimage.cs.order = 1;

				wbc.vidimage.wb.mode = 0;

				wbc.vidimage.wb.gamma[0][0] = 1000;

				wbc.saturation = 1 * 100;
				setIdentity (wbc.ccintorgb);
				break;
			}


			// When white balance is on, the color-correction matrix is also copied into csintorgb.
			if (wbc.vidimage.wb.mode != 0)
				LinearAlgebra.copy (wbc.ccintorgb, wbc.csintorgb);

			// Rows 0 and 1 get the row-0 gamma, dark reference and bright values. Gamma and dark
			// reference are also spread across all three channels from channel 0.
			for (int i = 0; i < 2; i++)
			{
				wbc.vidimage.wb.gamma[i][0]
				= wbc.vidimage.wb.gamma[i][1]
				= wbc.vidimage.wb.gamma[i][2]
				= wbc.vidimage.wb.gamma[0][0];

				wbc.vidimage.wb.darkreference[i][0]
				= wbc.vidimage.wb.darkreference[i][1]
				= wbc.vidimage.wb.darkreference[i][2]
				= wbc.vidimage.wb.darkreference[0][0];

				wbc.vidimage.wb.brighttarget[i][0]
					= wbc.vidimage.wb.brighttarget[0][0];
				wbc.vidimage.wb.brighttarget[i][1]
					= wbc.vidimage.wb.brighttarget[0][1];
				wbc.vidimage.wb.brighttarget[i][2]
					= wbc.vidimage.wb.brighttarget[0][2];

				wbc.vidimage.wb.brightreference[i][0]
					= wbc.vidimage.wb.brightreference[0][0];
				wbc.vidimage.wb.brightreference[i][1]
					= wbc.vidimage.wb.brightreference[0][1];
				wbc.vidimage.wb.brightreference[i][2]
					= wbc.vidimage.wb.brightreference[0][2];
			}

			return true;
		}

	}


	// *************************************************************************
	// class PIXCIDXXSVCMV20000Adjust.AGCPanel
	// *************************************************************************

	class AGCPanel extends PIXCIDXXAGCPanel
	{

		/**
		 * Back-reference to the owning dialog.
		 */
		protected PIXCIDXXSVCMV20000Adjust adjust;
		/**
		 * The camera state shared with the camera panel; run1 changes it in place and then applies
		 * it.
		 */
		protected SiliconVideoCMV20000State cam_state;
		protected SiliconVideoCMV20000Control cam_ctrl;
		/**
		 * The same object the base AGC panel uses, cast to the CMV20000 parameter type.
		 */
		protected PIXCIDXXSVCMV20000AGCParms parms;
		/**
		 * Used only for the label in the error shown when AGC is switched on with the channel
		 * closed.
		 */
		protected SerialControlParms serialparms;

		protected MuiFlip flp_parms;
		protected MuiFlip flp_btn;
		protected MuiButton btn_advanced;
		protected MuiButton btn_standard;

	 	protected MuiNumInput ni_minexp;
	 	protected MuiNumInput ni_maxexp;
	 	protected MuiNumInput ni_mingain;
	 	protected MuiNumInput ni_maxgain;
	 	protected MuiNumInput ni_minadcgain;
	 	protected MuiNumInput ni_maxadcgain;

	 	protected MuiGOnInput gon_control;
	 	protected MuiListInput lst_priority;

		public AGCPanel (PIXCIDXXSVCMV20000Adjust adjust_arg,
				SiliconVideoCMV20000State cameramode_arg,
				SiliconVideoCMV20000Control cameraControl_arg,
				PIXCIDXXSVCMV20000AGCParms parms_arg,
				SerialControlParms portparms_arg)
		{
			// When no parameters are given, a copy of the keeper's saved AGC parameters is used.
			super (adjust_arg.pxlib, adjust_arg.imageobj, adjust_arg.imagevorker,
							cameraControl_arg, parms_arg != null ? parms_arg
						: (PIXCIDXXSVCMV20000AGCParms)PIXCIDXXSVCMV20000AGCParms
									.getKeeperCopy(), 2);

			adjust = adjust_arg;
			cam_state = cameramode_arg;
			cam_ctrl = cameraControl_arg;
			serialparms = portparms_arg;
			parms = (PIXCIDXXSVCMV20000AGCParms)super.parms;

			MoiFrases frases = new MoiFrases (getClass());

			// Priority bytes: 1 = gain, 2 = exposure, 4 = adc gain.
			lst_priority = new MuiListInput (this, new RefIntVar (parms.priority), frases,
				"AGC Adjust Priority",
				"AGC Adjust Priority", MuiStyle.intWidth, true,
				32);
			// Each item packs the three controls into bytes 0, 1 and 2 in the order shown in its
			// label; run1 reads them forward or backward depending on whether the image is above
			// or below target.
			lst_priority.addItem (frases, "Gain/AdcGain/Exp",
				(PIXCIDXXSVCMV20000AGCParms.GAIN<<(0*8))
				|(PIXCIDXXSVCMV20000AGCParms.ADCGAIN<<(1*8))
				|(PIXCIDXXSVCMV20000AGCParms.EXPOSURE<<(2*8))
				);
			lst_priority.addItem (frases, "AdcGain/Gain/Exp",
				(PIXCIDXXSVCMV20000AGCParms.ADCGAIN<<(0*8))
				|(PIXCIDXXSVCMV20000AGCParms.GAIN<<(1*8))
				|(PIXCIDXXSVCMV20000AGCParms.EXPOSURE<<(2*8))
				);
			lst_priority.addItem (frases, "Exp/AdcGain/Gain",
				(PIXCIDXXSVCMV20000AGCParms.EXPOSURE<<(0*8))
				|(PIXCIDXXSVCMV20000AGCParms.ADCGAIN<<(1*8))
				|(PIXCIDXXSVCMV20000AGCParms.GAIN<<(2*8))
				);
			lst_priority.addItem (frases, "Exp/Gain/AdcGain",
				(PIXCIDXXSVCMV20000AGCParms.EXPOSURE<<(0*8))
				|(PIXCIDXXSVCMV20000AGCParms.GAIN<<(1*8))
				|(PIXCIDXXSVCMV20000AGCParms.ADCGAIN<<(2*8))
				);

			lst_priority.fixVar ();
			lst_priority.setTip (frases,
				"For an image which is too dark, whether the gain or the"
				+" exposure is adjusted first.  The opposite is done for images"
				+" which are too bright.");

			ni_mingain = new MuiNumInput (this, frases, "Min Gain",
				"AGC Min Gain", new RefDblVar (parms.mingain),
				new MoiConstraintDbl (0.0, Float.MAX_VALUE),
				new MoiStrDbl (103, 1, MuiStyle.intWidth),
				new MoiIncDecDbl (1.0), MuiStyle.intWidth*6/8,
				1078001696);

			ni_maxgain = new MuiNumInput (this, frases, "Max Gain",
				"AGC Max Gain", new RefDblVar (parms.maxgain),
				new MoiConstraintDbl (0.0, Float.MAX_VALUE),
				new MoiStrDbl (103, 1, MuiStyle.intWidth),
				new MoiIncDecDbl (1.0), MuiStyle.intWidth*6/8,
				1078001696);
			ni_maxgain.setTip (frases, "Maximum value of gain set by AGC"
						+" when the current image is too dark.");
			ni_mingain.setTip (frases, "Minimum value of gain set by AGC"
						+" when the current image is too bright.");

			ni_minexp = new MuiNumInput (this, frases, "Min Exposure",
				"AGC Min Exposure", new RefDblVar (parms.minexp),
				new MoiConstraintDblTime (0.0, Float.MAX_VALUE),
				new MoiStrDblTime (103, 1, MuiStyle.intWidth,
				7, 2, 2),
				new MoiIncDecDbl (1.0), MuiStyle.intWidth*6/8,
				1078001696);

			ni_maxexp = new MuiNumInput (this, frases, "Max Exposure",
				"AGC Max Exposure", new RefDblVar (parms.maxexp),
				new MoiConstraintDblTime (0.0, Float.MAX_VALUE),
				new MoiStrDblTime (103, 1, MuiStyle.intWidth,
				7, 2, 2),
				new MoiIncDecDbl (1.0), MuiStyle.intWidth*6/8,
				1078001696);
			ni_maxexp.setTip (frases, "Maximum value of exposure set by AGC"
						+" when the current image is too dark.");
			ni_minexp.setTip (frases, "Minimum value of exposure set by AGC"
						+" when the current image is too bright.");

			ni_minadcgain = new MuiNumInput (this, frases, "Min Adc Gain",
				"AGC Min Adc Gain", new RefDblVar (parms.minadcgain),
				new MoiConstraintDbl (0.0, Float.MAX_VALUE),
				new MoiStrDbl (103, 1, MuiStyle.intWidth),
				new MoiIncDecDbl (1.0), MuiStyle.intWidth*6/8,
				1078001696);

			ni_maxadcgain = new MuiNumInput (this, frases, "Max Adc Gain",
				"AGC Max Adc Gain", new RefDblVar (parms.maxadcgain),
				new MoiConstraintDbl (0.0, Float.MAX_VALUE),
				new MoiStrDbl (103, 1, MuiStyle.intWidth),
				new MoiIncDecDbl (1.0), MuiStyle.intWidth*6/8,
				1078001696);
			ni_maxadcgain.setTip (frases, "Maximum value of adc gain set by AGC"
						+" when the current image is too dark.");
			ni_minadcgain.setTip (frases, "Minimum value of adc gain set by AGC"
						+" when the current image is too bright.");

			// Each item sets or clears its own bit of parms.control; run1 skips a control whose
			// bit is clear.
			gon_control = new MuiGOnInput (this, new RefIntVar (parms.control),
				true, 131120);
			gon_control.addItem (frases, "AGC Adjusts Gain",
				"AGC Adjusts Gain", PIXCIDXXSVCMV20000AGCParms.GAIN,
				PIXCIDXXSVCMV20000AGCParms.GAIN,
				true);
			gon_control.addItem (frases, "AGC Adjusts Exp.",
				"AGC Adjusts Exposure", PIXCIDXXSVCMV20000AGCParms.EXPOSURE,
				PIXCIDXXSVCMV20000AGCParms.EXPOSURE,
				true);
			gon_control.addItem (frases, "AGC Adjusts Adc Gain",
				"AGC Adjusts Adc Gain", PIXCIDXXSVCMV20000AGCParms.ADCGAIN,
				PIXCIDXXSVCMV20000AGCParms.ADCGAIN,
				true);
			gon_control.setTip (frases, "AGC will operate by adjusting"
						+" the camera's gain.",
				PIXCIDXXSVCMV20000AGCParms.GAIN,
				PIXCIDXXSVCMV20000AGCParms.GAIN);
			gon_control.setTip (frases, "AGC will operate by adjusting"
						+" the camera's exposure.",
				PIXCIDXXSVCMV20000AGCParms.EXPOSURE,
				PIXCIDXXSVCMV20000AGCParms.EXPOSURE);
			gon_control.setTip (frases, "AGC will operate by adjusting"
						+" the camera's Adc gain.",
				PIXCIDXXSVCMV20000AGCParms.ADCGAIN,
				PIXCIDXXSVCMV20000AGCParms.ADCGAIN);

			// Called once all controls exist, so the guarded copy into parms runs fully.
			getMuiInput (null);

			btn_advanced = new MuiButton (this, frases,
						"Advanced >>", "AGC Advanced",
						MuiStyle.intWidth, 64);
			btn_standard = new MuiButton (this, frases, "<< Standard",
						"AGC Standard", MuiStyle.intWidth,
						64);


			MuiPanel advpan = new MuiPanel (new GridBagLayout());
			AwtX.gridBagAdd (advpan, 0, -1, 2, 1, GridBagConstraints.CENTER, lst_statistic);
				AwtX.gridBagAdd (advpan, 0, -1, 2, 1, GridBagConstraints.CENTER, ni_target);
			AwtX.gridBagAdd (advpan, 0, -1, 2, 1, GridBagConstraints.CENTER, lst_hysteresis);
			AwtX.gridBagAdd (advpan, 0, -1, 2, 1, GridBagConstraints.CENTER, lst_aoisample);
			AwtX.gridBagAdd (advpan, 0, -1, 2, 1, GridBagConstraints.CENTER, ni_accelerator);

			AwtX.gridBagAdd (advpan, 0, -1, 2, 1, GridBagConstraints.CENTER, ni_updatetime);
			AwtX.gridBagAdd (advpan, 0, -1, 2, 1, GridBagConstraints.CENTER, ni_updatefield);

			AwtX.gridBagAdd (advpan, 0, -1, 2, 1, GridBagConstraints.CENTER, ni_mingain);
			AwtX.gridBagAdd (advpan, 0, -1, 2, 1, GridBagConstraints.CENTER, ni_maxgain);
			AwtX.gridBagAdd (advpan, 0, -1, 2, 1, GridBagConstraints.CENTER, ni_minadcgain);
			AwtX.gridBagAdd (advpan, 0, -1, 2, 1, GridBagConstraints.CENTER, ni_maxadcgain);
			AwtX.gridBagAdd (advpan, 0, -1, 2, 1, GridBagConstraints.CENTER, ni_minexp);
			AwtX.gridBagAdd (advpan, 0, -1, 2, 1, GridBagConstraints.CENTER, ni_maxexp);
			AwtX.gridBagAdd (advpan, 0, -1, 2, 1, GridBagConstraints.CENTER, lst_ignorewhite);
			AwtX.gridBagAdd (advpan, 0, -1, 2, 1, GridBagConstraints.CENTER, ni_whitetint);
			AwtX.gridBagAdd (advpan, 1, -1, 1, 1, GridBagConstraints.CENTER, on_showlaststat);
				AwtX.gridBagAdd (advpan, 0, -1, 1, 1, GridBagConstraints.CENTER, ni_laststat);

			MuiBoxN simpan = new MuiBoxN (frases, "",
				new GridBagLayout(), 3473408);

			AwtX.gridBagAdd (simpan, 0, -1, 1, 1, GridBagConstraints.CENTER,
												on_mode, MuiStyle.getScaledVerticalInsets (0, 75));

			MuiBoxN cntlpan = new MuiBoxN (frases, "",
				new GridBagLayout(), 3473408);
			AwtX.gridBagAdd (cntlpan, 0, -1, 1, 1, GridBagConstraints.CENTER, GridBagConstraints.NONE, lst_statistic2);
			AwtX.gridBagAdd (cntlpan, 0, -1, 1, 1, GridBagConstraints.CENTER, GridBagConstraints.NONE, ni_target2);
			AwtX.gridBagAdd (cntlpan, 0, -1, 1, 1, GridBagConstraints.CENTER,
										gon_control, MuiStyle.getScaledVerticalInsets (50));
			AwtX.gridBagAdd (cntlpan, 0, -1, 1, 1, GridBagConstraints.CENTER,
										GridBagConstraints.NONE, lst_priority, MuiStyle.getScaledVerticalInsets (50));

			// The button flip always shows the opposite of the parameter flip: the Advanced button
			// while the standard pane is visible, and the reverse.
			flp_btn = new MuiFlip();
			flp_btn.add ("a", btn_advanced);
			flp_btn.add ("s", btn_standard);

			flp_parms = new MuiFlip();
			flp_parms.add ("s", cntlpan);
			flp_parms.add ("a", new MuiScrollPanel(advpan, 0, 3));


			swingSetLayout (new BorderLayout());
			swingAdd (BorderLayout.NORTH, simpan);
			swingAdd (BorderLayout.CENTER, flp_parms);
			swingAdd (BorderLayout.SOUTH, new MuiBorderPanel (btn_aoi, null, null, null, flp_btn));

			setMuiDisable ();

			// Hooks are set here in the constructor; the empty setHooks override below keeps later
			// base calls from setting them again, and showAndTell calls the base version directly.
			super.setHooks();
		}

		public void showAndTell ()
		{
			super.setHooks();
		}

		protected void setHooks ()
		{
		}

		public void dispose()
		{
			// Stores this panel's parameters as the keeper's AGC parameters before the base
			// dispose.
			PIXCIDXXSVCMV20000AGCParms.setKeeper (parms);
			super.dispose();
		}

		protected void finalize() throws Throwable
		{
			super.finalize();
		}

		protected void setMuiDisable ()
		{
			// The guard lets this run before the widgets exist; until then only the base part
			// acts. Each min/max pair is active only while its control bit is set.
			if (ni_mingain != null)
			{
				lst_priority.setActive (active, 0);
				gon_control.setActive (active, 0);
			 	ni_mingain.setActive (active && (parms.control
					& PIXCIDXXSVCMV20000AGCParms.GAIN) != 0, 0);
			 	ni_maxgain.setActive (active && (parms.control
					& PIXCIDXXSVCMV20000AGCParms.GAIN) != 0, 0);
			 	ni_minexp.setActive (active && (parms.control
					& PIXCIDXXSVCMV20000AGCParms.EXPOSURE) != 0, 0);
			 	ni_maxexp.setActive (active && (parms.control
					& PIXCIDXXSVCMV20000AGCParms.EXPOSURE) != 0, 0);
			 	ni_minadcgain.setActive (active && (parms.control
					& PIXCIDXXSVCMV20000AGCParms.ADCGAIN) != 0, 0);
			 	ni_maxadcgain.setActive (active && (parms.control
					& PIXCIDXXSVCMV20000AGCParms.ADCGAIN) != 0, 0);
			}
			super.setMuiDisable ();
		}

		protected void getMuiInput (Object muiparg)
		{
			// Same guard: before the widgets exist only the base fields are read.
			if (ni_mingain != null)
			{
				parms.mingain = ((RefDbl)ni_mingain.getTheVar()).get ();
				parms.maxgain = ((RefDbl)ni_maxgain.getTheVar()).get ();
				parms.minadcgain = ((RefDbl)ni_minadcgain.getTheVar()).get ();
				parms.maxadcgain = ((RefDbl)ni_maxadcgain.getTheVar()).get ();
				parms.minexp = ((RefDbl)ni_minexp.getTheVar()).get ();
				parms.maxexp = ((RefDbl)ni_maxexp.getTheVar()).get ();
				parms.control = gon_control.getTheVar().get ();
				parms.priority = lst_priority.getTheVar().get ();
			}
			super.getMuiInput (muiparg);
		}


		public void muiAction (Object who, Object what, Object how)
		{
			if (who.equals (btn_advanced))
			{
				flp_parms.setFlip ("a");
				flp_btn.setFlip ("s");
				return;
			}
			else if (who.equals (btn_standard))
			{
				flp_parms.setFlip ("s");
				flp_btn.setFlip ("a");
				return;
			}
			else if (who.equals (on_mode))
			{
				// AGC cannot be switched on while the camera channel is closed; the error is shown
				// and the switch is reset to off.
				if (on_mode.getTheVar ().get () == 1 && ! cam_ctrl.isChannelOpenOrOffline())
				{
					ErrLog.postError (this, Frase.format (mesgNeeds232, new Frase (serialparms.guiLabel())));
					on_mode.updateVar (0);
					return;
				}

				setOnOff (on_mode.getTheVar ().get () == 1, true);

				setMuiDisable ();
				return;
			}

			super.muiAction (who, what, null);
		}

		public void run1 (double ref, double val, double eps, double alfa)
		{
			// Does nothing while val is within eps of ref; otherwise it tries the controls in
			// priority order and moves at most the first one that can change by a full step.
			if (Math.abs (val-ref) > eps)
			{
				int i;

				SiliconVideoCMV20000State min = cam_ctrl.getMinState (cam_state);
				SiliconVideoCMV20000State max = cam_ctrl.getMaxState (cam_state);
				SiliconVideoCMV20000State atom = cam_ctrl.getAtomState (cam_state);
				SiliconVideoCMV20000State incr = null;
				SiliconVideoCMV20000State decr = null;

				// Exposure changes smaller than ten atomic steps are treated as no change.
				atom.exposure *= 10.0;

				double newdiggain;
				double newanagain;
				double newexposure;

				newanagain = cam_state.anagainrgb[0];
				newdiggain = cam_state.diggainrgb[0];

				newexposure = cam_state.exposure;

				// sgn is -1 when val is below ref; adj is val/ref because val0 is 0, and becomes 0
				// when ref is not positive.
				double sgn = val < ref ? -1.0 : 1.0;
				double mul = ref > 0.0 ? val / ref : 0.0;
				double val0= 0;
				double adj = ref-val0 > 0.0 ? (val-val0) / (ref-val0) : 0.0;


				// Priority bytes: 1 = gain, 2 = exposure, 4 = adc gain.
				loop:
				for (i = 0; i < 3; i++)
				{
					// For sgn > 0 the priority bytes are read 0, 1, 2; for sgn < 0 they are read
					// 2, 1, 0. A byte matching no control ends the loop.
					switch ((sgn > 0.0
						? parms.priority >>(i*8)
						: parms.priority >>((2-i)*8))
							&0x000000ff)
					{
					default:
						break loop;

					case PIXCIDXXSVCMV20000AGCParms.GAIN:
						if (((parms.control
							& PIXCIDXXSVCMV20000AGCParms.GAIN) != 0))
						{
							incr = cam_ctrl.getIncState (cam_state, 1);
							decr = cam_ctrl.getDecState (cam_state, 1);

							// Both arms equal newanagain*(adj-1), and half of alfa damps it. For
							// example, gain 4, adj 1.5 and alfa 1 give a delta of 2 and a change
							// of 1, leading to 5.
							double deltagain
									= newanagain *(sgn > 0.0
									? adj -1.0 : -(1.0 - adj));
							double adjgain = deltagain * (alfa / 2.0);
							// When no proportional change is possible (adj or alfa zero, or gain
							// at or below 1), the gain moves by exactly one step using the
							// camera's incr or decr state.
							if (adj == 0.0 || alfa == 0.0
											|| newanagain <= 1.0)
							{
								newanagain = (sgn > 0.0)
									? incr.anagainrgb[0]
									: decr.anagainrgb[0];
							}
							else if (((deltagain > cam_state.anagainrgb[0]
									&& newanagain
									+ deltagain >= incr.anagainrgb[0])
								|| (deltagain < cam_state.anagainrgb[0]
									&& newanagain
									+ deltagain <= decr.anagainrgb[0]))
									&&
								((adjgain > cam_state.anagainrgb[0]
									&& newanagain + adjgain < incr.anagainrgb[0]
									|| (adjgain< cam_state.anagainrgb[0]
									&& newanagain + adjgain > decr.anagainrgb[0]))))
							{
								// When the undamped change would reach the next step but the
								// damped one would not, by the comparisons as written, the gain
								// takes the whole step instead.
								newanagain = (sgn > 0.0)
										? incr.anagainrgb[0]
										: decr.anagainrgb[0];
							}
							else
								newanagain += adjgain;

							// The AGC limits clamp first, then the camera's own range.
							newanagain = Math.max
									(parms.mingain, Math.min (parms.maxgain, newanagain));

							newanagain = Math.max (min.anagainrgb[0], Math.min (max.anagainrgb[0], newanagain));
							// A move of at least one step ends the search. The tolerances are
							// 0.9999 and its reciprocal, 1.000100010001.
							if ((sgn > 0.0 && cam_state.anagainrgb[0] != max.anagainrgb[0]
												&& newanagain >= incr.anagainrgb[0] * 0.9999)
								|| (sgn < 0.0 && cam_state.anagainrgb[0] !=min.anagainrgb[0]
									&& newanagain <= decr.anagainrgb[0]
									*1.000100010001))
							{
								break loop;
							}
						}
						break;

					case PIXCIDXXSVCMV20000AGCParms.ADCGAIN:
						// ADC gain is adjusted only when its control bit is set and the camera
						// state has useAdcGain enabled; the steps mirror the analog gain case.
						if (((parms.control
							& PIXCIDXXSVCMV20000AGCParms.ADCGAIN) != 0)
							&& cam_state.useAdcGain != 0)
						{
							incr = cam_ctrl.getIncState (cam_state, 1);
							decr = cam_ctrl.getDecState (cam_state, 1);

							double deltagain
									= newdiggain *(sgn > 0.0
									? adj -1.0 : -(1.0 - adj));
							double adjgain = deltagain * (alfa / 2.0);
							if (adj == 0.0 || alfa == 0.0
											|| newdiggain <= 1.0)
							{
								newdiggain = (sgn > 0.0)
									? incr.diggainrgb[0]
									: decr.diggainrgb[0];
							}
							else if (((deltagain > cam_state.diggainrgb[0]
									&& newdiggain
									+ deltagain >= incr.diggainrgb[0])
								|| (deltagain < cam_state.diggainrgb[0]
									&& newdiggain
									+ deltagain <= decr.diggainrgb[0]))
									&&
								((adjgain > cam_state.diggainrgb[0]
									&& newdiggain + adjgain < incr.diggainrgb[0]
									|| (adjgain< cam_state.diggainrgb[0]
									&& newdiggain + adjgain > decr.diggainrgb[0]))))
							{
								newdiggain = (sgn > 0.0)
										? incr.diggainrgb[0]
										: decr.diggainrgb[0];
							}
							else
								newdiggain += adjgain;

							newdiggain = Math.max
									(parms.minadcgain, Math.min (parms.maxadcgain, newdiggain));

							newdiggain = Math.max
									(min.diggainrgb[0], Math.min (max.diggainrgb[0], newdiggain));
							if ((sgn > 0.0 && cam_state.diggainrgb[0] != max.diggainrgb[0]
												&& newdiggain >= incr.diggainrgb[0] * 0.9999)
								|| (sgn < 0.0 && cam_state.diggainrgb[0] !=min.diggainrgb[0]
									&& newdiggain <= decr.diggainrgb[0]
									*1.000100010001))
							{
								break loop;
							}
						}
						break;

					case PIXCIDXXSVCMV20000AGCParms.EXPOSURE:
						if (((parms.control
							& PIXCIDXXSVCMV20000AGCParms.EXPOSURE) != 0))
						{
							// Exposure changes proportionally only when expMult is 0. Both signs
							// add newexposure*(adj-1)*alfa/2, so 1000 with adj 1.5 and alfa 1
							// gives 1250.
							if (adj != 0.0 && alfa != 0.0
								&& newexposure > 0.0
								&& cam_state.expMult == 0)
							{
								double tenp = newexposure * (sgn > 0.0
									? adj - 1.0 : 1 - adj);
								double tadj = tenp * (alfa / 2.0);
								// A move of one minimum step (ten atoms) replaces the damped
								// change when the comparisons as written hold.
								if (Math.abs (tenp - newexposure) >= atom.exposure
									&&Math.abs (tadj - newexposure) < atom.exposure)
								{
									newexposure += atom.exposure * sgn;
								}
								else
									newexposure += tadj * sgn;
							}
							newexposure = Math.max
										(parms.minexp, Math.min (parms.maxexp, newexposure));

							newexposure = Math.max (min.exposure,
										Math.min (max.exposure, newexposure));


							// The exposure counts as moved only when the change is at least one
							// minimum step.
							if (Math.abs (newexposure
								- cam_state.exposure) >= atom.exposure* 0.9999)
							{
								break loop;
							}
						}
						break;
					}
				}

				// If no control moved by a full step, the camera is left untouched.
				if ((incr == null || cam_state.anagainrgb[0]
						>= max.anagainrgb[0] * 0.9999
					|| newanagain < incr.anagainrgb[0] * 0.9999)
					&& (decr == null || cam_state.anagainrgb[0]
						<= min.anagainrgb[0] * 1.000100010001
					|| newanagain > decr.anagainrgb[0] *1.000100010001)
					&& (incr == null || cam_state.diggainrgb[0]
						>= max.diggainrgb[0] * 0.9999
					|| newdiggain < incr.diggainrgb[0] * 0.9999)
					&& (decr == null || cam_state.diggainrgb[0]
						<= min.diggainrgb[0] * 1.000100010001
					|| newdiggain > decr.diggainrgb[0] *1.000100010001)
					&& Math.abs (newexposure - cam_state.exposure)
						< atom.exposure*0.9999
					&& (cam_state.expMult == 0
						|| newexposure == cam_state.exposure))
				{
					}
				else
				{
					// Otherwise all three values are written and applied in one setCameraState
					// call with code 102.
					cam_state.anagainrgb[0] = newanagain;
					cam_state.diggainrgb[0] = newdiggain;
					cam_state.exposure = newexposure;
					cam_ctrl.setCameraState
										(cam_state, 102);
				}

			}
		}

	}


	// *************************************************************************
	// class PIXCIDXXSVCMV20000Adjust.GainOffsetPanel
	// *************************************************************************

	class GainOffsetPanel extends PIXCIDXXGainOffsetPanel
	{
		/**
		 * The owning dialog, passed to Balance threads.
		 */
		PIXCIDXXSVCMV20000Adjust s;

		Frase mesgErr2;
		Frase mesgErr3;
		Frase mesgErr4;
		Frase mesgErr5;

		/**
		 * Index i maps to tap and line parity: bit 0 chooses left or right half, bit 1 even or odd
		 * lines, so 0 is left even and 3 is right odd.
		 */
		MuiNumInput[] ni_gainbalance = new MuiNumInput [4];
		MuiNumInput[] ni_darkbalance = new MuiNumInput [4];

		/**
		 * Index 0 is even lines and 1 is odd lines of column 2560.
		 */
		MuiNumInput[] ni_gainbalance2560 = new MuiNumInput [2];
		MuiNumInput[] ni_darkbalance2560 = new MuiNumInput [2];

		MuiButton btn_applygainbal;
		MuiButton btn_applydarkbal;
		MuiButton btn_resetgainbal;
		MuiButton btn_resetdarkbal;

		MuiButton btn_tapaoi;
		ImageAOIPickDialog dlg_tapaoi;

		boolean vers2 = true;

		//**********************************************************************
		// PIXCIDXXSVCMV20000Adjust.GainOffsetPanel
		//**********************************************************************

		public GainOffsetPanel (PIXCIDXXSVCMV20000Adjust s_arg,
			Kpxlib pxlib_arg, VideoImageObj imageobj_arg,
			ImageVorkerVideo imagevorker_arg,
			int options_arg)
		{
			super ( true, pxlib_arg, imageobj_arg, imagevorker_arg, options_arg);

			s = s_arg;

			MoiFrases frases = new MoiFrases (getClass());
			mesgErr2 = frases.ferror ("Balance reference extraction values are 0.");
			mesgErr3 = frases.ferror ("Balance reference extraction values are saturated.");
			mesgErr4 = frases.ferror ("Balance reference extraction values are close to (within 10% of) saturation.");
			mesgErr5 = frases.ferror ("Balance reference extraction values are close to (within 50% of) 0.");


			// The balance AOI is reset to the whole image whenever the image size differs from the
			// size it was picked on.
			if (imageobj_arg != null)
			{
				Jpxywindow dim = imageobj_arg.getImdim();
				if (!adjstate.balanceref.equals(dim))
				{
					adjstate.balanceref = dim;
					adjstate.balanceaoi
						= new GraphicWindow (dim);
				}
			}

			for (int i = 0; i < 4; i++)
			{
				// The labels follow the same index mapping as the balance arrays.
				String tap = ((i & 1)== 0) ? " Left" : " Right";
				String odd = ((i & 2)== 0) ? " Even" : " Odd";

				ni_gainbalance[i] = new MuiNumInput (this, frases,
					"Gain Bal." + tap + odd, "Gain Balance Tap"
					+ tap + odd, new RefDblVar (adjstate.gainbalance[i]),
					new MoiConstraintDbl (50.0, 200.0),
					new MoiStrDbl (102, 1, MuiStyle.intWidth),
					new MoiIncDecDbl (1.0), MuiStyle.intWidth*8/8,
					-1069481952);
				ni_gainbalance[i].setUnits (frases, "%");

				ni_darkbalance[i] = new MuiNumInput (this, frases,
					"Offset Bal." + tap + odd, "Offset Balance Tap"
					+ tap + odd, new RefDblVar (adjstate.darkbalance[i]),
					new MoiConstraintDbl (-25.0, 25.0),
					new MoiStrDbl (102, 1, MuiStyle.intWidth),
					new MoiIncDecDbl (1.0), MuiStyle.intWidth*8/8,
					-1069481952);
				ni_darkbalance[i].setUnits (frases, "%");
			}
			for (int i = 0; i < 2; i++)
			{
				String tap = " 2560";
				String odd = ((i & 1)== 0) ? " Even" : " Odd";

				ni_gainbalance2560[i] = new MuiNumInput (this, frases,
					"Gain Bal." + tap + odd, "Gain Balance Col "
					+ tap + odd, new RefDblVar (adjstate.gainbalance2560[i]),
					new MoiConstraintDbl (50.0, 200.0),
					new MoiStrDbl (102, 1, MuiStyle.intWidth),
					new MoiIncDecDbl (1.0), MuiStyle.intWidth*8/8,
					-1069481952);
				ni_gainbalance2560[i].setUnits (frases, "%");

				ni_darkbalance2560[i] = new MuiNumInput (this, frases,
					"Offset Bal." + tap + odd, "Offset Balance Col "
					+ tap + odd, new RefDblVar (adjstate.darkbalance2560[i]),
					new MoiConstraintDbl (-25.0, 25.0),
					new MoiStrDbl (102, 1, MuiStyle.intWidth),
					new MoiIncDecDbl (1.0), MuiStyle.intWidth*8/8,
					-1069481952);
				ni_darkbalance2560[i].setUnits (frases, "%");
			}

			ni_gainbalance[0].setTip (frases,
					"The relative gain correction for pixels in the left half of even lines.");
			ni_gainbalance[1].setTip (frases,
					"The relative gain correction for pixels in the right half of even lines.");
			ni_gainbalance[2].setTip (frases,
					"The relative gain correction for pixels in the left half of odd lines.");
			ni_gainbalance[3].setTip (frases,
					"The relative gain correction for pixels in the right half of odd lines.");
			ni_gainbalance2560[0].setTip (frases,
					"The relative gain correction for pixels in column 2560 of even lines.");
			ni_gainbalance2560[1].setTip (frases,
					"The relative gain correction for pixels in column 2560 of odd lines.");
			ni_darkbalance[0].setTip (frases,
					"The relative offset correction for pixels in the left half of even lines.");
			ni_darkbalance[1].setTip (frases,
					"The relative offset correction for pixels in the right half of even lines.");
			ni_darkbalance[2].setTip (frases,
					"The relative offset correction for pixels in the left half of odd lines.");
			ni_darkbalance[3].setTip (frases,
					"The relative offset correction for pixels in the right half of odd lines.");
			ni_darkbalance2560[0].setTip (frases,
					"The relative offset correction for pixels in column 2560 of even lines.");
			ni_darkbalance2560[1].setTip (frases,
					"The relative offset correction for pixels in column 2560 of odd lines.");

			btn_applygainbal = new MuiButton (this, frases,
				"Extract Gain Tap Balance", MuiStyle.intWidth, 64);
			btn_applydarkbal= new MuiButton (this, frases,
				"Extract Offset Tap Balance", MuiStyle.intWidth, 64);
			btn_resetgainbal = new MuiButton (this, frases,
				"Reset Gain Tap Balance", MuiStyle.intWidth, 64);
			btn_resetdarkbal= new MuiButton (this, frases,
				"Reset Offset Tap Balance", MuiStyle.intWidth, 64);

			btn_applygainbal.setTip (frases,
				"Analyze an image and extract gain corrections relative to the"
				+" ideal flat field image.  The image should be of a uniform bright, but not"
				+" saturated, white or grey surface.  Gain corrections should be re-extracted after"
				+" offset corrections are changed!"
				);

			btn_applydarkbal.setTip (frases,
				"Analyze an image and extract offset corrections relative to the"
				+" ideal flat field image.  The image should be taken under dark"
				+" or closed aperture conditions.  Gain corrections should be re-extracted after"
				+" offset corrections are changed!"
				);
			btn_resetgainbal.setTip (frases, "Clear the current gain corrections.");
			btn_resetdarkbal.setTip (frases, "Clear the current offset corrections.");
			btn_tapaoi = new MuiButton (this, null, "Set Tap AOI", MuiStyle.intWidth, 131072);
			btn_tapaoi.setTip (frases, "Select a portion of the image which is uniform for use by offset and gain tap balance extraction.");

			// Loads the freshly built widgets into adjstate through the guarded override.
			getMuiInput();

			MuiPanel corpan = new MuiPanel (new GridBagLayout());

			for (int i = 0; i < 4; i++)
				AwtX.gridBagAdd (corpan, 0, -1, 1, 2,
					GridBagConstraints.EAST, ni_darkbalance[i]);

			for (int i = 0; i < 2; i++)
				AwtX.gridBagAdd (corpan, 0, -1, 1, 2,
					GridBagConstraints.EAST, ni_darkbalance2560[i]);

			for (int i = 0; i < 4; i++)
				AwtX.gridBagAdd (corpan, 0, -1, 1, 2,
					GridBagConstraints.EAST, ni_gainbalance[i]);

			for (int i = 0; i < 2; i++)
				AwtX.gridBagAdd (corpan, 0, -1, 1, 2,
					GridBagConstraints.EAST, ni_gainbalance2560[i]);

			MuiPanel applypan = new MuiPanel (new GridBagLayout());
			AwtX.gridBagAdd (applypan, 0, -1, 1, 2,
				1.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_applydarkbal,
				MuiStyle.getScaledVerticalInsets(50));
			AwtX.gridBagAdd (applypan, 0, -1, 1, 2,
				1.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_resetdarkbal);

			AwtX.gridBagAdd (applypan, 0, -1, 1, 2,
				1.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_applygainbal,
				MuiStyle.getScaledVerticalInsets(50));
			AwtX.gridBagAdd (applypan, 0, -1, 1, 2,
				1.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_resetgainbal);
			AwtX.gridBagAdd (applypan, 0, -1, 1, 2,
				1.0, 0.0, GridBagConstraints.EAST, btn_tapaoi,
				MuiStyle.getScaledVerticalInsets(50));

			// Key 98 holds the tap-balance extract and reset buttons; setMuiDisable switches to it
			// only in tap-balance mode.
			flp_extract.addFlip 
				(98,
				applypan);
			card.addCard (frases, "Tap Balance", "G&O Tap Balance",
				new MuiScrollPanel(corpan, 0, 3));

			// Finishes the panel setup once all tap-balance widgets exist.
			showAndTell ();
		}


		//**************************************************************************
		// PIXCIDXXSVCMV20000Adjust.GainOffsetPanel::makeModeWidget
		//**************************************************************************

		protected void makeModeWidget (MoiFrases frases, String noun)
		{
			super.makeModeWidget (frases, noun);
			// Tap Balance uses mode value 11368; setXXLIB and updateFromXXLIB key their
			// tap-balance paths on it.
			lst_gocmode.addItem (frases, "Tap Balance",
				11368);
		}


		//**************************************************************************
		// PIXCIDXXSVCMV20000Adjust.GainOffsetPanel::makeModeWidgetTip
		//**************************************************************************

		protected String makeModeWidgetTip ()
		{
			final String rd = "" 
		+"Tap Balance: Offset correction (subtractive) and gain correction"
		+" (multiplicative) of even versus odd lines and left half versus"
		+" right.\n";
			return super.makeModeWidgetTip ()+rd;
		}


		//**************************************************************************
		// PIXCIDXXSVCMV20000Adjust.GainOffsetPanel::setMuiDisable
		//**************************************************************************

		protected void setMuiDisable ()
		{
			super.setMuiDisable ();

			// The tap widgets are enabled only in tap-balance mode. The guard covers base calls
			// made before the arrays are filled.
			if (ni_gainbalance != null && ni_gainbalance[0] != null)
			{
				for (int i = 0; i < 4; i++)
				{
					ni_gainbalance[i].setActive (gocmode
							== 11368, 0);
					ni_darkbalance[i].setActive (gocmode
						== 11368, 0);
				}

				btn_applydarkbal.setActive (gocmode
						== 11368, 0);
				btn_applygainbal.setActive (gocmode
						== 11368, 0);
				btn_resetdarkbal.setActive (gocmode
						== 11368, 0);
				btn_resetgainbal.setActive (gocmode
						== 11368, 0);
				btn_tapaoi.setActive (gocmode
					== 11368, 0);
			}

			flp_extract.setFlip (gocmode
						== 11368
						? 98 
						: 97);

		}

		//**************************************************************************
		// PIXCIDXXSVCMV20000Adjust.GainOffsetPanel::updateFromXXLIB
		//**************************************************************************

		protected void updateFromXXLIB(Kpxvidstate v)
		{
			// Library state without the tap-balance tag, on or off, goes to the base panel; with
			// the tag, the mode is forced to tap balance.
			if (v.vidimage.no.mode
						!= IntX.CCCC ('s', 'v', '2', '0')&& v.vidimage.no.mode
					!= (0x80000000|IntX.CCCC ('s', 'v', '2', '0')))
			{
				super.updateFromXXLIB (v);
				return;
			}

			gocmode = 11368;

			// The plain tag means on, and the tag with the high bit set means off.
			goconoff = v.vidimage.no.mode
						==IntX.CCCC ('s', 'v', '2', '0') ? 1 : 0;

			// A zero scale gives neutral values instead of dividing by zero; otherwise this
			// inverts setXXLIB, so 1050 on scale 1000 reads back as 105%.
			for (int i = 0; i < 4; i++)
			{
				if (v.vidimage.no.scale != 0)
				{
					adjstate.gainbalance[i] = 100.0
						* v.vidimage.no.coef1[0][i]
						/ v.vidimage.no.scale;

					adjstate.darkbalance[i] = -100.0
						* v.vidimage.no.black[0][i]
						/ v.vidimage.no.scale
						/ IntX.mask (v.vidformat.dat.pixbits[0][0][1]);
				}
				else
				{
					adjstate.gainbalance[i] = 100.0;
					adjstate.darkbalance[i] = 0.0;
				}
			}
			for (int i = 0; i < 2; i++)
			{
				if (v.vidimage.no.scale != 0)
				{
					adjstate.gainbalance2560[i] = 100.0
						* v.vidimage.no.coef1[1][i]
						/ v.vidimage.no.scale;

					adjstate.darkbalance2560[i] = -100.0
						* v.vidimage.no.black[1][i]
						/ v.vidimage.no.scale
						/ IntX.mask (v.vidformat.dat.pixbits[0][0][1]);
				}
				else
				{
					adjstate.gainbalance2560[i] = 100.0;
					adjstate.darkbalance2560[i] = 0.0;
				}
			}
		}

		//**************************************************************************
		// PIXCIDXXSVCMV20000Adjust.GainOffsetPanel::setXXLIB
		//**************************************************************************

		protected void setXXLIB (Kpxvidstate v)
		{
			if (gocmode == 11368)
			{
				// In tap-balance mode the tag marks the correction on or off and the coefficients
				// are written on scale 1000.
				v.vidimage.no.mode = goconoff == 1
						? IntX.CCCC ('s', 'v', '2', '0')
						: 0x80000000| IntX.CCCC ('s', 'v', '2', '0');

				for (int i = 0; i < 4; i++)
				{
					v.vidimage.no.scale = 1000;

					v.vidimage.no.coef1[0][i]
						= IntX.round (adjstate.gainbalance[i]
						* v.vidimage.no.scale / 100.0);

					v.vidimage.no.black[0][i]
						= -IntX.round (adjstate.darkbalance[i]
						* v.vidimage.no.scale
						* IntX.mask (v.vidformat.dat.pixbits[0][0][1])
						/ 100.0);

				}
				for (int i = 0; i < 2; i++)
				{
					v.vidimage.no.scale = 1000;

					v.vidimage.no.coef1[1][i]
						= IntX.round (adjstate.gainbalance2560[i]
						* v.vidimage.no.scale / 100.0);

					v.vidimage.no.black[1][i]
						= -IntX.round (adjstate.darkbalance2560[i]
						* v.vidimage.no.scale
						* IntX.mask (v.vidformat.dat.pixbits[0][0][1])
						/ 100.0);

				}
			}
			else
			{
				// Leaving tap balance clears either form of the tag so the base panel's own mode
				// is not mixed with it.
				if (v.vidimage.no.mode == IntX.CCCC ('s', 'v', '2', '0')
						|| v.vidimage.no.mode
						== (0x80000000|IntX.CCCC ('s', 'v', '2', '0')))
					v.vidimage.no.mode = 0;

				super.setXXLIB (v);
			}
		}



		//**************************************************************************
		// PIXCIDXXSVCMV20000Adjust.GainOffsetPanel::getMuiInput
		//**************************************************************************

		protected void getMuiInput ()
		{
			// Guard for calls made before the widgets exist.
			if (ni_gainbalance != null && ni_gainbalance[0] != null)
			{
				for (int i = 0; i < 4; i++)
				{
					adjstate.gainbalance[i]
						= ((RefDbl)ni_gainbalance[i].getTheVar()).get ();
					adjstate.darkbalance[i]
						= ((RefDbl)ni_darkbalance[i].getTheVar()).get ();
				}
				for (int i = 0; i < 2; i++)
				{
					adjstate.gainbalance2560[i]
						= ((RefDbl)ni_gainbalance2560[i].getTheVar()).get ();
					adjstate.darkbalance2560[i]
						= ((RefDbl)ni_darkbalance2560[i].getTheVar()).get ();
				}
			}
			super.getMuiInput();
		}

		//**************************************************************************
		// PIXCIDXXSVCMV20000Adjust.GainOffsetPanel::setMuiInput
		//**************************************************************************

		protected void setMuiInput ()
		{
			if (ni_gainbalance != null && ni_gainbalance[0] != null)
			{
				for (int i = 0; i < 4; i++)
				{
					ni_gainbalance[i].updateVar
							(adjstate.gainbalance[i]);
					ni_darkbalance[i].updateVar
							(adjstate.darkbalance[i]);
				}
				for (int i = 0; i < 2; i++)
				{
					ni_gainbalance2560[i].updateVar
							(adjstate.gainbalance2560[i]);
					ni_darkbalance2560[i].updateVar
							(adjstate.darkbalance2560[i]);
				}
			}
			super.setMuiInput();
		}

		//**********************************************************************
		// PIXCIDXXSVCMV20000Adjust.GainOffsetPanel::muiAction
		//**********************************************************************

		public void muiAction (Object who, Object what, Object how)
		{

			// Closing the AOI picker drops the reference, so the next click builds a new one.
			if (who instanceof ImageAOIPickDialog
				&& what instanceof WindowEvent)
			{
				dlg_tapaoi = null;
				return;
			}
			else if (who instanceof ImageAOIPickDialog
				&& what instanceof ImageAOI1)
			{
				// A picked AOI is rounded down to even coordinates and made at least 4 by 4. For
				// example, a top-left of (101, 57) becomes (100, 56). The image size it was picked
				// on is recorded.
				synchronized (this)
				{
					ImageAOI1 wind2 = (ImageAOI1)what;
					Jpxywindow wind = wind2.wind;
					adjstate.balanceaoi.origin.xd = wind.nwx & ~1;
					adjstate.balanceaoi.origin.yd = wind.nwy & ~1;
					adjstate.balanceaoi.width = Math.max (4, wind.xdim());
					adjstate.balanceaoi.height = Math.max (4, wind.ydim());

					if (imageobj != null)
						adjstate.balanceref = imageobj.getImdim();
				}
				return;
			}
			else if (who.equals (btn_tapaoi))
			{
				// The picker is built once and then reshown; its constructor depends on whether
				// this panel sits in a dialog or a frame.
				if (imagevorker != null)
				{
					synchronized (this)
					{
						if (dlg_tapaoi != null)
						{
							dlg_tapaoi.setVisible (true);
						}
						else if (MuiWindowX.parentMuiWindowOf (this)
										instanceof MuiDialog)
						{
							dlg_tapaoi = new ImageAOIPickDialog
							(this, (MuiDialog)
								MuiWindowX.parentMuiWindowOf (this),
								btn_tapaoi.getScriptLabel0()+MuiFrame.eTcs(), imagevorker,

								new ImageAOI1
								(imageobj, 8196,
								new ColorSpace (67), 
								adjstate.balanceaoi.getWindowWithin
					(imageobj.getImdim())), 131302, 72057594037927936L);
						}
						else
						{
							dlg_tapaoi = new ImageAOIPickDialog
							(this, (MuiFrame)
							MuiWindowX.parentMuiWindowOf (this),
							btn_tapaoi.getScriptLabel0()+MuiFrame.eTcs(), 
							imagevorker,
								new ImageAOI1
								(imageobj, 8196,
								new ColorSpace (67), 
							adjstate.balanceaoi.getWindowWithin(imageobj.getImdim())),
			131302,
			72057594037927936L);
						}
					}
				}

				return;
			}
			else if (who == ni_gainbalance[0]
				|| who == ni_gainbalance[1]
				|| who == ni_gainbalance[2]
				|| who == ni_gainbalance[3]
				|| who == ni_gainbalance2560[0]
				|| who == ni_gainbalance2560[1]
				|| who == ni_darkbalance[0]
				|| who == ni_darkbalance[1]
				|| who == ni_darkbalance[2]
				|| who == ni_darkbalance[3]
				|| who == ni_darkbalance2560[0]
				|| who == ni_darkbalance2560[1]
				)
			{
				getMuiInput();
				setXXLIB();
				setMuiDisable ();
				return;
			}
			else if (who == btn_resetgainbal)
			{
				for (int i = 0; i < 4; i++)
				{
					adjstate.gainbalance[i] = 100.0;
				}
				for (int i = 0; i < 2; i++)
				{
					adjstate.gainbalance2560[i] = 100.0;
				}
				setMuiInput();
				setXXLIB();
				setMuiDisable ();
				return;
			}
			else if (who == btn_resetdarkbal)
			{
				for (int i = 0; i < 4; i++)
				{
					adjstate.darkbalance[i] = 0.0;
				}
				for (int i = 0; i < 2; i++)
				{
					adjstate.darkbalance2560[i] = 0.0;
				}
				setMuiInput();
				setXXLIB();
				setMuiDisable ();
				return;
			}

			// Extraction runs on a background thread, one at a time: a click is ignored while thrd
			// is set, and thrdflag is cleared so the new run is not aborted at once.
			synchronized (this)
			{
				if (who == btn_applygainbal
					|| who == btn_applydarkbal
					|| who==btn_resetgainbal
					|| who==btn_resetdarkbal)
				{
					if (imageobj != null && thrd == null)
					{
						thrdflag = false;
						thrd=new Balance (s, (MuiButton)who);
						thrd.start();
					}
					return;
				}
			}

			super.muiAction (who, what, null);
		}

		/**
		 * Background worker that grabs an image, measures the six tap regions and stores the
		 * resulting gain or offset corrections.
		 */
		class Balance extends Thread
		{
			PIXCIDXXSVCMV20000Adjust s;
			MuiButton btn;
			public Balance(PIXCIDXXSVCMV20000Adjust s,
				MuiButton btn)
			{
				  super (MuiSystem.theProcessThreadGroup(),
					null, MuiSystem.theThreadNamePrefix
						+ "-PIXCIDXXSVCMV20000Adjust");
				this.s = s;
				this.btn= btn;
			}

			/**
			 * The library state is saved, a raw image is taken with corrections off, the regions
			 * are measured, and then the saved state is restored with the new coefficients added.
			 */
			public void run()
			{
				Jpximage pxim=null;
				Jpximage xim=null;
				Jpximage xim2=null;
				Jpximage xim3=null;
				Jpximage xim4=null;
				Object handle=null;
				JpixelMem modmem=null;
				JpixelMem modmem2=null;
				Jpxabort progmon=null;
				GraphicObjPanel effectProperty = null;
				Kpxvidstate vbak = new Kpxvidstate();
				boolean vdefined = false;

				try
				{
					// The button stays disabled until the finally block re-enables it.
					btn.setActive (false, 0);
					handle=imageobj.startModify (false);

					Kpxvidstate v = new Kpxvidstate();

					// The same state is read twice: v is edited for the measurement and vbak is
					// kept to restore it.
					pxlib.getState (0,
						31232+imageobj.getDefineState(), v);
					pxlib.getState (0,
						31232+imageobj.getDefineState(), vbak);
					// White balance and normalization are turned off so the measured image is
					// uncorrected.
					v.vidimage.wb.mode = 0;
					v.vidimage.no.mode = 0;
					pxlib.defineState (0,
						31232+imageobj.getDefineState(), v);
					// From here on the catch block must restore vbak.
					vdefined = true;

					pxim = imageobj.getRawPximage (16,
						imagevorker.getCurrentBuffer());
					modmem = new JpixelMem (pxim.d.pixietype,
						pxim.imdim.sex*pxim.imdim.sey*pxim.d.pixies);

					xim = new Jpximage ();

					xim.pximage_memory3 (modmem.getAdrs(),
						modmem.getSize(), new Jpxy (pxim.imdim.xdim(),
						pxim.imdim.ydim()), 0, pxim.d.pixietype,
						pxim.d.i_bitsused, pxim.d.pixies, 0, 0, 0.0f, 0.0f,
						0);

					// Mode 29 averages extractBufferN snaps: each is summed into a zeroed 32-bit
					// accumulator, then scaled by 1/N and converted into xim.
					if (parms.extractBufferMode
							== 29)
					{
						if (btn != null)
							progmon = new JpxabortPopup (MuiWindowX.
								parentMuiWindowOf (s),
								500);
						if (progmon != null)
							progmon.startProcessing (btn.getLabel());

						modmem2 = new JpixelMem (8,
							pxim.imdim.sex*pxim.imdim.sey*pxim.d.pixies);

						xim2 = new Jpximage ();

						xim2.pximage_memory3 (modmem2.getAdrs(),
							modmem2.getSize(), new Jpxy (pxim.imdim.xdim(),
							pxim.imdim.ydim()), 0, 8,
							32, pxim.d.pixies, 0, 0, 0.0f,
							0.0f, 0);

						Jpxipl.pxip8_pixset (null, xim2, 0);

						// Setting thrdflag stops the averaging early; the measurement then uses
						// however many snaps were summed.
						for (int k = 0; k < parms.extractBufferN
							&& !thrdflag; k++)
						{
							if (progmon != null)
								progmon.abortfunc (k+1,
									-parms.extractBufferN);

							// A failed snap restores the saved state and returns; the finally
							// block still frees resources and re-enables the button.
							if (!snap (progmon, imagevorker, true, v))
							{
								pxlib.defineState (0,
									31232+imageobj.getDefineState(), vbak);
								return;
							}
							Jpxipl.pxip8_pairadd (null, pxim, xim2, xim2,
								1);
						}

						Jpxipl.pxip8_pixscale (null, xim2, xim2,
							1, parms.extractBufferN);
						Jpxipl.pxip8_copyconvert (null,
							xim2, xim, 108, 0, 0, 0);
					}
					else if (parms.extractBufferMode
							== 83)
					{
						if (!snap (progmon, imagevorker, true, v))
						{
							pxlib.defineState (0,
								31232+imageobj.getDefineState(), vbak);
							return;
						}
						Jpxipl.pxip8_copy (null, pxim, xim);
					}
					else
					{
						Jpxipl.pxip8_copy (null, pxim, xim);
					}

					xim3 = new Jpximage ();
					xim4 = new Jpximage ();

					// If the AOI was picked on an image of another size, the whole image is
					// measured instead.
					Jpxywindow subwind
							= adjstate.balanceaoi.getWindowWithin (xim);
					if (! adjstate.balanceref.equals(xim.imdim))
						subwind = xim.imdim;


					effectProperty = adjstate.balanceaoi.getMuiPanel
			(null, imageobj, imagevorker,
							null, 0L, "", "");
					double data[] = {0.0, 0.0, 0.0, 0.0, 0.0, 0.0};
					// Regions 0 to 3 are the left and right halves split at the middle with a
					// 2-pixel margin and the AOI's x bounds clipped to that split; regions 4 and 5
					// are column 2560 alone.
					for (int i = 0; i < 6 && !thrdflag; i++)
					{
						double[] mass = {0.0};
						double[] xmass = {0.0};
						double[] ymass = {0.0};
						if (i < 4)
						{
							xim.wind.nwx = ((i & 1) == 0)
								? Math.min ((subwind.nwx & ~1),
								xim.imdim.sex/2-2)
								: xim.imdim.sex/2 + 2;
							xim.wind.sex = ((i & 1) == 0)
									? xim.imdim.sex/2
									: Math.max ((subwind.sex & ~1),
									xim.imdim.sex/2 + 2+2);
						}
						else
						{
							xim.wind.nwx = 2560;
							xim.wind.sex = 2561;
						}

						xim.wind.nwy = subwind.nwy;
						xim.wind.sey = subwind.sey;

						xim.xwind (xim.wind, 115);

						// m is 1 when the saved bp.arg[1] is 1 or 2; for color it swaps the column
						// phase used for the two line parities.
						int m = (vbak.vidimage.bp.arg[1]
									== 1
						|| vbak.vidimage.bp.arg[1] == 2) ? 1 : 0;

						// Mono takes every second line at parity i>>1. Color takes every second
						// column and line, lines of parity 0 for regions 0 and 1 and parity 1 for
						// regions 2 and 3.
						if (i < 4)
						{
							if (adjstate.cameraAndPixelFormat == 1)
							{
								xim3.pximage_decimate (xim,
									0, 1, 2, 0, i >> 1);
							}
							else if (i >> 1 == 0)
							{
								xim3.pximage_decimate (xim,
									0, 2, 2, m != 0 ? 0 : 1,
									0);
							}
							else
							{
								xim3.pximage_decimate (xim,
									0, 2, 2, m != 0 ? 1 : 0,
									1);
							}
						}
						else
						{
							if (adjstate.cameraAndPixelFormat == 1)
							{
								xim3.pximage_decimate (xim,
									0, 1, 2, 0,
									i == 4 ? 0 : 1);
							}
							else
							{
								xim3.pximage_decimate (xim,
									0, 1, 2, 0,
									0);
							}
						}

						Jpxipl.pxip8_masscenter (null,
							xim3, mass, xmass, ymass);

						// The summed mass divided by the pixel count of the decimated window gives
						// the region's mean value.
						data[i] = mass[0] / (xim3.wind.xdim()
									* xim3.wind.ydim());

						ErrLog.postTraceRD (getClass(), 
							"Extract mean["+i+"]="+data[i]);
					}

					// The target statistics use only the four tap regions; the warnings below look
					// at all six.
					double maxmax = MathX.max
							(data[0], data[1], data[2], data[3]);
					double minmin = MathX.min
							(data[0], data[1], data[2], data[3]);
					double meanmean = (data[0] + data[1]
							+ data[2] + data[3])/4.0;

					double maxall = MathX.max (data);
					double minall = MathX.min (data);
					double meanall = MathX.mean (data);

					// Warnings, checked in order against the mask of the bits used: saturated,
					// within 10% of saturation, a zero mean, or for gain extraction a mean at or
					// below half the mask.
					if (maxall >= IntX.mask (pxim.d.i_bitsused))
						ErrLog.postWarning (s, mesgErr3);
					else if (maxall >= IntX.mask
							(pxim.d.i_bitsused)* 9/10)
						ErrLog.postWarning (s, mesgErr4);
					else if (minall == 0)
						ErrLog.postWarning (s, mesgErr2);
					else if (btn == btn_applygainbal
						&& minall <= IntX.mask
						(pxim.d.i_bitsused)* 5/10)
						ErrLog.postWarning (s, mesgErr5);

					// extractGainMode chooses the target: 77 the smallest tap mean, 109 the
					// largest, 97 the average. Any other value keeps the largest.
					double gaintarget = maxmax;
					switch (parms.extractGainMode)
					{
					case 77:
						gaintarget = minmin; break;
					case 109:
						gaintarget = maxmax; break;
					case 97:
						gaintarget = meanmean; break;
					}

					// Gain ends as 100*target/(mean - black/scale). For example, target 2000, mean
					// 1900 and black 0 give 105.26% and coef1 1053.
					if (btn == btn_applygainbal)
					{
						for (int i = 0; i < 4; i++)
						{
							double blackPer100 = 0.0;

							if (vbak.vidimage.no.scale != 0)
							{
								blackPer100 = (double)
									(vbak.vidimage.no.black[0][i])
									/ (double)
									vbak.vidimage.no.scale;
							}

							adjstate.gainbalance[i]
								= 100.0*(gaintarget-blackPer100)
									/ (data[i]-blackPer100);
							adjstate.gainbalance[i]
								= 100.0*(gaintarget)
									/ (data[i]-blackPer100);




							vbak.vidimage.no.scale = 1000;

							vbak.vidimage.no.coef1[0][i]
								= IntX.round (adjstate.gainbalance[i]
								* vbak.vidimage.no.scale / 100.0);

						}
						for (int i = 0; i < 2; i++)
						{
							double blackPer100 = 0.0;

							if (vbak.vidimage.no.scale != 0)
							{
								blackPer100 = (double)
									(vbak.vidimage.no.black[1][i])
									/ (double)
									vbak.vidimage.no.scale;
							}

							adjstate.gainbalance2560[i]
								= 100.0*( gaintarget - blackPer100)
									/ (data[i + 4]-blackPer100);
							adjstate.gainbalance2560[i]
								= 100.0*( gaintarget)
									/ (data[i + 4]-blackPer100);



							vbak.vidimage.no.scale = 1000;

							vbak.vidimage.no.coef1[1][i]
								= IntX.round (adjstate.gainbalance2560[i]
								* vbak.vidimage.no.scale / 100.0);
						}
					}

					// Offset is 100*(target - mean)/mask, and black =
					// -round(offset*1000*mask/100), so the mask cancels: target 120 and mean 100
					// give black -20000.
					if (btn == btn_applydarkbal)
					{
						for (int i = 0; i < 4; i++)
						{
							vbak.vidimage.no.scale = 1000;

							adjstate.darkbalance[i]
								= 100.0*( gaintarget - data[i])
								/ IntX.mask (vbak.vidformat.dat.pixbits[0][0][1]);

							vbak.vidimage.no.black[0][i]
								= -IntX.round (adjstate.darkbalance[i]
								* vbak.vidimage.no.scale
								* IntX.mask (vbak.vidformat.dat.pixbits[0][0][1])
								/ 100.0);
						}
						for (int i = 0; i < 2; i++)
						{
							vbak.vidimage.no.scale = 1000;

							adjstate.darkbalance2560[i]
								= 100.0*( gaintarget - data[i+4])
								/ IntX.mask (vbak.vidformat.dat.pixbits[0][0][1]);

							vbak.vidimage.no.black[1][i]
								= -IntX.round (adjstate.darkbalance2560[i]
								* vbak.vidimage.no.scale
								* IntX.mask (vbak.vidformat.dat.pixbits[0][0][1])
								/ 100.0);

						}
					}

					// The restored state carries the new coefficients, so the correction applies
					// as soon as the measurement finishes.
					pxlib.defineState (0,
						31232+imageobj.getDefineState(), vbak);
				}
				catch(JpxerrnoException el)
				{
					// An aborted snap, or any library error once v is defined, throws; vbak is
					// defined back as after a failed snap.
					if (vdefined)
					{
						try
						{
							pxlib.defineState (0,
								31232+imageobj.getDefineState(), vbak);
						}
						catch(JpxerrnoException el2)
						{
							ErrLog.post (s, el2);
						}
					}
					ErrLog.post (s, el);
				}
				finally
				{
					if (progmon != null)
						progmon.abortAndDestruct();

					if (modmem != null)
						modmem.free();
					if (modmem2 != null)
						modmem2.free();

					if (pxim != null)
						pxim.destruct ();

					if (xim != null)
						xim.destruct ();

					if (xim2 != null)
						xim2.destruct ();

					if (xim3 != null)
						xim3.destruct ();

					if (xim4 != null)
						xim4.destruct ();

					if (effectProperty != null) 
						effectProperty.dispose();


					// Always ends the modify begun at the start, even when the run failed or
					// returned early.
					imageobj.endModifyAndNotify (handle);

					// Clearing thrd lets the next extraction start; setMuiInput then shows the new
					// values.
					thrd=null;
					btn.setActive (true, 0);

					setMuiInput ();
				}
			}
		}


		//**************************************************************************
		// PIXCIDXXSVCMV20000Adjust.GainOffsetPanel::eventFromImageObj
		//**************************************************************************

		public void eventFromImageObj (ImageObj imageobj_arg,
			ImageObjEvent e, int step_arg)
		{
			// On events carrying flag 0x40 the AOI picker is closed, and the balance AOI is reset
			// if the image size changed.
			if ((e.flags & 0x40) != 0)
			{
				if (dlg_tapaoi != null)
				{
					dlg_tapaoi.dispose();
				}

				Jpxywindow dim = imageobj_arg.getImdim();
				if (!adjstate.balanceref.equals(dim))
				{
					adjstate.balanceref = dim;
					adjstate.balanceaoi
						= new GraphicWindow (dim);
				}
	
			}
			super.eventFromImageObj (imageobj_arg, e, step_arg);
		}
	}
}
