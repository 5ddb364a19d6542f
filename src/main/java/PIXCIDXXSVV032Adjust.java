/*
 * Builds a Swing adjustment panel for a frame grabber paired with a camera module driven over an
 * I2C serial link, and keeps three views of the settings in step: the panel's widgets, a camera
 * state owned by a SiliconVideoV032Control sub-panel, and the grabber's Kpxvidstate format. The
 * constructor restores per-unit state from the static keeper, builds the widgets and packs them
 * into tabbed cards. dispose writes that state back. The three conversion overrides each end in
 * framemode before cascading to the superclass, and the two that write the format also recompute
 * timing in prinExsyncCalc. Small switch tables map each submodel number to a label, colour
 * support, mono/colour sibling and I2C address.
 */
import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

/**
 * PIXCIDXXSVV032Adjust panel to control common areas in image capture boards
 * connected to Silicon Video V032 series camera modules with serial communications interface ports.
 */

class PIXCIDXXSVV032Adjust extends XCAPCaptureAdjustPanel implements MuiInputee
{
	/**
	 * Shared holder whose arrays are indexed by getUnitID(). The constructor reads saved state
	 * from it and dispose writes state back, so settings outlive one panel instance per unit.
	 */
	final PIXCIDXXSVV032Parms keeper = PIXCIDXXSVV032Parms.keeper;

	/*-----------------------------------------------------------------------*/

	MuiListInput lst_videoMode;
	/**
	 * lst_cameramodel1 and lst_cameramodel2 both edit adjstate.cameraAndPixelFormat; one sits in
	 * the Resolution box and one in the Processing box, and getMuiInput takes the value from
	 * whichever one sent the event.
	 */
	MuiListInput lst_cameramodel1;

	MuiListInput lst_cameramodel2;
	/**
	 * ni_framerate and ni_trigerate both read and write adjstate.framerate; flp_framerate shows
	 * only one of them at a time, chosen in setMuiDisable.
	 */
	MuiNumInput ni_framerate;
	MuiNumInput ni_trigerate;
	MuiListInput lst_triginput;
	MuiListInput lst_bitpack;
	MuiListInput lst_bits;
	MuiDoxInput dox_trigmode;
	MuiButton btn_measure;


	/*-----------------------------------------------------------------------*/

	MuiStdBtn btn_std;


	/*-----------------------------------------------------------------------*/

	MuiFlip flp_framerate;

	/**
	 * Working copy of the adjust settings, also exposed to the base class as captadjparms. It is
	 * cloned from the keeper so edits reach the keeper only in dispose.
	 */
	PIXCIDXXSVV032State adjstate;		


	/*-----------------------------------------------------------------------*/

	SiliconVideoV032Control pan_camctrl;
	int submodel;
	int model;
	/**
	 * Outer tab set; card0 holds the capture sub-tabs and is nested inside this card's "Capt" tab.
	 * setMuiDisable tests card for null because it runs before card is built.
	 */
	MuiCard card;
	MuiCard card0;
	/**
	 * Kept as a field because snapExsyncParameters passes this box to snapParameters.
	 */
	MuiBoxN box_trig;

	/**
	 * Constructs panel to control common areas of a frame grabber
	 * connected to a Silicon Video V032 series camera module
	 * with a serial communications interface port.
	 * @param frame The parent MuiFrame container.
	 * @param pxlib The image capture board library.
	 * @param videoimage The target video image, or null.
	 * @param imagevorker Capture live video display worker.
	 * @param options An or'd combination of option flags.
	 * @param boardmodel The frame grabber model.
	 * @param submodel The Silicon Video V032 series camera submodel.
	 * @param displayname The camera name to be displayed to user.
	 */
	public PIXCIDXXSVV032Adjust(	MuiFrame frame, 
		Kpxlib pxlib,
		VideoImageObj videoimage, ImageVorkerVideo imagevorker,
		int options,
		int boardmodel,
		int submodel, 
		String displayname
	)
	{
		// Passes the caller's options through with bit 0x100 added. The option bits are also
		// tested here: 1 resets saved state, 0x40 suppresses hooks and show-and-tell.
		super(frame, pxlib, videoimage, imagevorker, true, options | 0x100);

		/*-------------------------------------------------------------------*/
		// Retrieve persistent control information.

		this.submodel = submodel;
		this.model = boardmodel;


		// Option bit 1, or no saved state for this unit, gives fresh defaults for the submodel;
		// otherwise the saved state is cloned. In both branches captadjparms is the same object as
		// adjstate.
		if ((options & 1) != 0
		|| keeper.adjstate[getUnitID()] == null)
		{
			adjstate = new PIXCIDXXSVV032State(submodel);
			captadjparms = adjstate;
		}
		else
		{
			adjstate = (PIXCIDXXSVV032State) keeper.adjstate[getUnitID()].clone();
			captadjparms = adjstate;
		}


		// Makes sure a camera state exists in the keeper, since the clone below dereferences it.
		if ((options & 1) != 0
		|| keeper.camstate[getUnitID()] == null)
		{
			keeper.camstate[getUnitID()] = new SiliconVideoV032State();
		}


		if ((options & 4) == 0
		&& keeper.i2cparm[getUnitID()] != null)
		{
		}
		// The keeper's serial-control parameters are replaced with a new object each time the
		// panel is built. The object is built from whether a video image was supplied, and is then
		// handed to the camera-control sub-panel.
		keeper.i2cparm[getUnitID()] = new KxclibI2CSerialControlParms(videoimage != null);


		// The panel edits a clone of the saved camera state; dispose stores the camera panel's
		// state back.
		camstate = (SiliconVideoV032State)(keeper.camstate[getUnitID()].clone());


		/*-------------------------------------------------------------------*/
		// Construct a collection of UI components.
		MoiFrases fa = new MoiFrases(getClass());


		/*-------------------------------------------------------------------*/

		lst_videoMode = new MuiListInput(this,
			new RefIntVar(((SiliconVideoV032State)camstate).videoMode),
			fa, "Camera Video Mode", MuiStyle.intWidth, true, 32
		);
			// Items carry character codes: 'c' is free-run and 's' is the controlled/snapshot
			// mode. setMuiDisable and prinExsyncCalc test these codes on the camera state.
			lst_videoMode.addItem(fa, "Free-run", 'c');
		if (isSV(submodel))
			lst_videoMode.addItem(fa, "Controlled", 's');
		else 
			lst_videoMode.addItem(fa, "Snapshot", 's');
		lst_videoMode.fixVar();


		lst_cameramodel1 = new MuiListInput(this,
			new RefIntVar(adjstate.cameraAndPixelFormat),
			fa, "Camera Model", MuiStyle.intWidth, true, 32
		);
		lst_cameramodel2 = new MuiListInput(this,
			new RefIntVar(adjstate.cameraAndPixelFormat),
			fa, "Camera Model", MuiStyle.intWidth, true, 32
		);
			// Monochrome (1) is always offered. The Color item (67) is added only when
			// isColor(submodel) holds, so monochrome-only submodels get a single-entry list.
			lst_cameramodel1.addItem(fa, "Monochrome", 1);
			lst_cameramodel2.addItem(fa, "Monochrome", 1);
		if (isColor(submodel))
		{
			lst_cameramodel1.addItem(fa, "Color", 67);
			lst_cameramodel2.addItem(fa, "Color", 67);
		}
		lst_cameramodel1.fixVar();
		lst_cameramodel2.fixVar();

		dox_trigmode = new MuiDoxInput(this,
			new RefIntVar(adjstate.trigmode),
			-1, true, 0
		);
			dox_trigmode.addItem(fa, "Single Shot", 's', true);
			dox_trigmode.addItem(fa, "Continuous", 'c', true);
		dox_trigmode.fixVar();

		// Bit depth values are the pixel bit counts themselves (8 or 10); widgetsToCameraAndFormat
		// writes them into pixbits.
		lst_bits = new MuiListInput(this,
			new RefIntVar(adjstate.bits),
			fa, "Bit Depth", MuiStyle.intWidth, true, 32
		);
			lst_bits.addItem(fa, "8 Bits", 8);
			lst_bits.addItem(fa, "10 Bits", 10);
		lst_bits.fixVar();
		lst_bits.setTip(fa, 
			"Capture 10 bits per pixel value for higher " +
			"dynamic range, 8 bits for smaller saved image " +
			"sizes and reduced PCI bus overhead."
		);

		lst_bitpack = new MuiListInput(this, 
			new RefIntVar(adjstate.bitpack), 
			fa, "Bit Packing", MuiStyle.intWidth, true, 32
		);
			lst_bitpack.addItem(fa, "Off", 0);

		// The "On" packing choice exists only for CL2E1-series boards; the same test decides
		// whether lst_bitpack is placed in the Resolution box.
		if (fpgaCL2E1Series(model))
			lst_bitpack.addItem(fa, "On", 1);

		lst_bitpack.fixVar();
		lst_bitpack.setTip(fa, 
			"With a Bit Depth of 10: "+
			"Select unpacked, Off, for faster display rates "+
			"and processing; select On for a smaller frame "+
			"buffer, more frame buffers in a given amount of "+
			"memory, and smaller and more efficient video to "+
			"disk files."
		);


		lst_triginput = new MuiListInput(this, 
			new RefIntVar(adjstate.triginput), 
			fa, "Trigger Input", MuiStyle.intWidth, true, 32
		);
			// Codes 'n', '+', '-' and 'b' are the values widgetsToCameraAndFormat switches on to
			// set the trigger bits of PRINC.
			lst_triginput.addItem(fa, "None", 'n');
			lst_triginput.addItem(fa, "Rising Edge", '+');
			lst_triginput.addItem(fa, "Falling Edge", '-');
   			lst_triginput.addItem(fa, "Snap Button", "Button", 'b');
		lst_triginput.fixVar();
		lst_triginput.setTip(fa, 
"In camera modes where initiation of each exposure "+
"is controlled externally (to the camera), how each single "+
"exposure is to be triggered: "+
"By clicking Snap (no external trigger), "+
"the rising edge of an external trigger, "+
"or the falling edge of an external trigger."
		);


		// The 0.005 to 15.0 range is only the starting range; setMuiConstraints replaces it with
		// 0.005 to adjstate.maxframerate.
		ni_framerate = new MuiNumInput(this,
			fa, "Controlled Frame Rate", null, 
			new RefDblVar(adjstate.framerate),
			new MoiConstraintDbl(0.005, 15.0),
			new MoiStrDblFreq('f', 2, MuiStyle.intWidth, 
				262150, 
				262144,
				262144
			),
			new MoiIncDecDbl(1.0, 1.0, 5, 4),
			MuiStyle.intWidth,
			-1069481952
		);

		ni_trigerate = new MuiNumInput(this,
			fa, "Min. Retrigger Period", null, 
			new RefDblVar(adjstate.framerate),
			new MoiConstraintDbl(0.005, 15.0),
			new MoiStrDblFreq('f', 2, MuiStyle.intWidth, 
				262240, 
				32,
				262144
			),
			new MoiIncDecDbl(1.0, 1.0, 5, 4),
			MuiStyle.intWidth,
			-1069481952
		);
			ni_trigerate.setTip(fa, 
				"The minimum period after application of "+
				"one trigger during which any additional "+
				"triggers are ignored."
			);

		/*-------------------------------------------------------------------*/

		btn_measure = new MuiButton(this,
			fa, "Measure Video", 0, 64);

		/*------------------------------------------------------------------*/

		btn_std = new MuiStdBtn(this, 512, 64);


		/*-----------------------------------------------------------------------*/

		addBayerSharpenWidget(fa); // ni_sharpen
		addBayerAlgWidget(fa); // lst_bayeralg

		/*-----------------------------------------------------------------------*/

		flp_framerate = new MuiFlip();
		flp_framerate.addFlip('f', ni_framerate);
		flp_framerate.addFlip('t', ni_trigerate);

		/*-------------------------------------------------------------------*/

camctrl = pan_camctrl = new SiliconVideoV032Control(
 this, 
 (SiliconVideoV032State)camstate, keeper.i2cparm[getUnitID()], 
 displayname, this.cameraName(submodel),

 (videoimage == null 
 ? new KxclibI2CSerialControl (pxlib, 0x00, pxlib != null ? pxlib.modelName(model): "", i2cSlaveAddress(submodel))
 : new KxclibI2CSerialControl(pxlib, videoimage.getUnitBit(), pxlib != null ? pxlib.modelName(model): "", i2cSlaveAddress(submodel))
 ),
    /* cardoptions */
    (model == 46 ? "27MHZ," : "")
 +  ((XXAP.okObscureEPIX()) ? "EpixMode" : ""),
    /* componentoptions */
    (((options & 0x40) != 0) ? CameraControlPanel.NOSHOWANDTELL : 0)
 |  (isSV(submodel) ? 16384 : 0)
   );


		/*-------------------------------------------------------------------*/

		getMuiInput(null);
		// getMuiInput(null) first copies every widget value into adjstate, so the enable rules are
		// evaluated against current values.
		setMuiDisable(camstate);


		/*-------------------------------------------------------------------*/
		// Pack components.

		box_trig = new MuiBoxN(fa, "Capture - Trigger",
			new GridBagLayout(), 3407872);
			AwtX.gridBagAdd(box_trig, 0, -1, 1, 1, GridBagConstraints.EAST, lst_videoMode);		
			AwtX.gridBagAdd(box_trig, 0, -1, 1, 1, GridBagConstraints.EAST, flp_framerate);
			AwtX.gridBagAdd(box_trig, 0, -1, 1, 1, GridBagConstraints.EAST, lst_triginput);
			AwtX.gridBagAdd(box_trig, 0, -1, 1, 1, GridBagConstraints.EAST, dox_trigmode, MuiStyle.getScaledVerticalInsets(50));

	   
		MuiBoxN box_res = new MuiBoxN(fa, "Capture - Resolution",
			new GridBagLayout(), 3407872);
			AwtX.gridBagAdd(box_res, 0, -1, 1, 1, GridBagConstraints.EAST, lst_bits);

			// Matches the condition under which the "On" packing item was added.
			if (fpgaCL2E1Series(model))
				AwtX.gridBagAdd(box_res, 0, -1, 1, 1, GridBagConstraints.EAST, lst_bitpack);

			AwtX.gridBagAdd(box_res, 0, -1, 1, 1, GridBagConstraints.EAST, lst_cameramodel1);
			AwtX.gridBagAdd(box_res, 0, -1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_aoiall, MuiStyle.getScaledVerticalInsets());
			AwtX.gridBagAdd(box_res, 0, -1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_aoisub);

		if (XXAP.okObscureEPIX())
			AwtX.gridBagAdd(box_res, 0, -1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_measure, MuiStyle.getScaledVerticalInsets());

		MuiBoxN box_proc = new MuiBoxN(fa, "Processing",
			new GridBagLayout(), 3407872);
			AwtX.gridBagAdd(box_proc, 0, -1, 1, 1, GridBagConstraints.EAST, lst_cameramodel2);
			// lst_orient comes from the base class and may be absent, so it is only added when
			// non-null.
			if (lst_orient != null)
				AwtX.gridBagAdd(box_proc, 0, -1, 1, 1, GridBagConstraints.EAST, lst_orient);

			AwtX.gridBagAdd(box_proc, 0, -1, 1, 1, GridBagConstraints.EAST, ni_sharpen);
			AwtX.gridBagAdd(box_proc, 0, -1, 1, 1, GridBagConstraints.EAST, lst_bayeralg);


		/*-------------------------------------------------------------------*/

		card0 = new MuiCard(393216);

		card0.addCard(fa, "Buf", "Capt Buf", box_bufs);
		card0.addCard(fa, "Res", "Capt Res", box_res);
		card0.addCard(fa, "Trig", "Capt Trig", box_trig);


		card = new MuiCard(1310720);


			// The "Capt" tab pairs the buffer, resolution and trigger sub-tabs with the base
			// class's live-video box.
			card.addCard(fa, "Capt", new MuiBorderPanel(null, null,
				new MuiInsetPanel(card0, 4, 0, 0, 0),
			null, box_live
			));

        	card.addCard(fa, "Proc",  box_proc);

			// Color submodels only.
			if ((submodel == 10508) || (submodel == 32814) || (submodel == 10512))
			{
				// Only the three colour submodels get a white-balance panel and a "Clr" tab; SV
				// submodels add option bit 64. pan_whitebalance2 stays null otherwise, which
				// dispose checks.
				pan_whitebalance2 = new WhiteBalancePanel(
					pan_camctrl,
					pxlib, videoimage, imagevorker, 
					keeper.wbparm[getUnitID()],
					0x201 | (isSV(submodel) ? 64 : 0)
				);
    	        card.addCard(fa, "Clr", "Color", new MuiBox1(fa, "Color & White Balance", 
       	            pan_whitebalance2
           	    ));
			}

			// Both branches create pan_goc the same way; only the tab name and box title depend on
			// the compiled version.
			if (XXAP.getCompiledVersion() >= 38)
				 card.addCard(fa, "Ffc", "Ffc\0Norm", new MuiBox1(fa, "Flat Field Correction", 
           	            pan_goc = new PIXCIDXXGainOffsetPanel(pxlib, videoimage, imagevorker,  
           	            32
           	            )
           	        ));
			else
				card.addCard(fa, "Norm", new MuiBox1(fa, "Pixel Normalization", 
           	            pan_goc = new PIXCIDXXGainOffsetPanel(pxlib, videoimage, imagevorker,  
           	            32
           	            )
           	        ));

        	card.addCard(fa, "Preset", pan_saved);

		swingSetLayout(new BorderLayout());

 		// SV submodels add the camera panel's activity canvas and the help button btn_std, whose
 		// action is handled in muiAction.
 		if (isSV(submodel))
		swingAdd(BorderLayout.EAST, new MuiBox1(displayname, new MuiBorderPanel(null, null, pan_camctrl, null, 
			new MuiBorderPanel(null, null, pan_camctrl.getActivityCanvas(), btn_std, null)
		)));
		else
		swingAdd(BorderLayout.EAST, new MuiBox1(displayname, pan_camctrl));
		// The title is the board name when no video image was given, otherwise the model name of
		// the unit's configured model.
		swingAdd(BorderLayout.CENTER, new MuiBox1(
			(videoimage == null ? pxlib.getBoardName() 
			: 			pxlib.modelName(pxlib.getConfModel(videoimage.getUnitID()), true)
			), card));
		pack();

		setDefaultLocation();

		setVisible(true);
		// With option 0x40 set, hooks are not installed here.
		if ((options & 0x40) == 0)
			setHooks();
		return;
	}


	@Override
	protected void setHooks()
	{
		// Under option 0x40 the camera panel's show-and-tell runs before the base hooks are
		// installed.
		if ((_options & 0x40) != 0
		&&  pan_camctrl instanceof SiliconVideoV032Control)
		{
			pan_camctrl.showAndTell();
		}

		super.setHooks();
		return;
	}


	/*-----------------------------------------------------------------------*/
			/**
			 * Clean up resources.
			 */
	@Override
	public void dispose()
	{
		// State is saved before pan_camctrl.dispose so that getCameraState is read from the live
		// panel. A ClassCastException leaves the previous camera state in the keeper.
		if (pan_camctrl != null)
		{
			try{ keeper.camstate[getUnitID()] = 
				(SiliconVideoV032State) pan_camctrl.getCameraState();
			}catch (ClassCastException cce){}
			keeper.adjstate[getUnitID()] = 
				(PIXCIDXXSVV032State) adjstate.clone();
			// Serial parameters are written back only when the camera panel is a
			// CameraControlRS232.
			if (pan_camctrl instanceof CameraControlRS232)
				keeper.i2cparm[getUnitID()] = (KxclibI2CSerialControlParms)
				pan_camctrl.getRS232Parms();

		}
		if (pan_camctrl != null)
			pan_camctrl.dispose();
		if (pan_whitebalance2 != null)
			keeper.wbparm[getUnitID()] = 
				pan_whitebalance2.getParmsCopy();
		super.dispose();
		return;
	}


	/*-----------------------------------------------------------------------*/

	public static int getAdjustPanelType()
	{
		return TYPECAMERACUSTOM; 
	}


	/*-----------------------------------------------------------------------*/

	@Override
	protected void snapExsyncParameters(RefString ret, Object[] args)
	{

		// Snap parameters are built from the trigger box, with the video-mode list as the
		// controlling widget.
		snapParameters(ret, args, box_trig, lst_videoMode);
		return;
	}


	/*-----------------------------------------------------------------------*/

	@Override
	void getMuiInput(Object sender)
	{
		// A null sender means "read everything". Because the two model lists, and the two rate
		// fields, write the same field, the later one wins in that case: lst_cameramodel2 and
		// ni_trigerate.
		adjstate.bits = lst_bits.getTheVar().get();
		adjstate.bitpack = lst_bitpack.getTheVar().get();
		adjstate.trigmode = dox_trigmode.getTheVar().get();
		adjstate.triginput = lst_triginput.getTheVar().get();
		if (sender == null || sender == lst_cameramodel1)
			adjstate.cameraAndPixelFormat = lst_cameramodel1.getTheVar().get();
		if (sender == null || sender == lst_cameramodel2)
			adjstate.cameraAndPixelFormat = lst_cameramodel2.getTheVar().get();
		if (sender == null || sender == ni_framerate)
			adjstate.framerate = ((RefDbl)ni_framerate.getTheVar()).get();
		if (sender == null || sender == ni_trigerate)
			adjstate.framerate = ((RefDbl)ni_trigerate.getTheVar()).get();
		super.getMuiInput(sender);
		return;
	}


	@Override
	void setMuiInput()
	{
		// Video mode is read from the camera state, not from adjstate, since it belongs to the
		// camera panel.
		lst_videoMode.updateVar(((SiliconVideoV032State)camstate).videoMode);
		lst_bits.updateVar(adjstate.bits);
		lst_cameramodel1.updateVar(adjstate.cameraAndPixelFormat);
		lst_cameramodel2.updateVar(adjstate.cameraAndPixelFormat);
		lst_bitpack.updateVar(adjstate.bitpack);
		ni_framerate.updateVar(adjstate.framerate);
		ni_trigerate.updateVar(adjstate.framerate);
		lst_triginput.updateVar(adjstate.triginput);
		dox_trigmode.updateVar(adjstate.trigmode);

		super.setMuiInput();
		return;
	}


	@Override
	void setMuiDisable(CameraState dst, Kpxvidstate pds)
	{
		SiliconVideoV032State src = 		(SiliconVideoV032State) dst;
		lst_videoMode.setActive(
			(pan_camctrl.isChannelOpenOrOffline()), 0
		);
		// Packing only matters above 8 bits, so the list is inactive at 8.
		lst_bitpack.setActive((adjstate.bits != 8), 0);

		// Sharpening and Bayer algorithm are only active while the Color model item (67) is
		// selected.
		ni_sharpen.setActive(
			(adjstate.cameraAndPixelFormat == 67), 0
		);
		lst_bayeralg.setActive(
			(adjstate.cameraAndPixelFormat == 67), 0
		);

 		try {
			if (card != null)
				card.setDisabledAndUnset(
					(adjstate.cameraAndPixelFormat 
						== 67), 
						"Clr");
 		}catch(IllegalArgumentException e){}


		// Active states before the update let the block below detect a widget switching from
		// inactive to active.
		boolean odox_trigmode = dox_trigmode.getActive();
		boolean olst_triginput = lst_triginput.getActive();
		boolean oni_framerate = ni_framerate.getActive();
		boolean oni_trigerate = ni_trigerate.getActive();

		// Trigger mode and input apply only in controlled mode 's'.
		dox_trigmode.setActive((src.videoMode == 's'), 0);
		lst_triginput.setActive((src.videoMode == 's'), 0);
		// The controlled frame rate is editable only in mode 's' with no trigger input and
		// continuous trigger mode. Edge-triggered inputs instead enable the retrigger period.
		ni_framerate.setActive(
			(src.videoMode == 's' 
			&& adjstate.triginput == 'n' && adjstate.trigmode == 'c'), 0);
		ni_trigerate.setActive(
			(adjstate.triginput == '+' || adjstate.triginput == '-'), 0);
		flp_framerate.setFlip(
			(adjstate.triginput == '+' || adjstate.triginput == '-') ?  't' : 'f'
		);

		ni_sharpen.setActive(
			(adjstate.cameraAndPixelFormat == 67), 0
		);
		lst_bayeralg.setActive(
			(adjstate.cameraAndPixelFormat == 67), 0
		);

		// Only when a widget became active.
		if (!odox_trigmode && dox_trigmode.getActive()
		||  !olst_triginput && lst_triginput.getActive()
		||  !oni_framerate && ni_framerate.getActive()
		||  !oni_trigerate && ni_trigerate.getActive()
		)
		{
			try{
				if (card != null)
					card.setDisabledAndUnset(
						(adjstate.cameraAndPixelFormat 
							== 67), 
							"Clr");
			}catch(IllegalArgumentException e){}
		}



		super.setMuiDisable(dst, pds);
		return;
	}


	/*-----------------------------------------------------------------------*///

	@Override
	void setMuiConstraints(CameraState dst, Kpxvidstate pds)
	{
		SiliconVideoV032State src = 
		(SiliconVideoV032State) dst;

		double minrate = 0.005;
		// Example: maxframerate 60 with framerate 100 clamps framerate to 60; framerate 0.001
		// rises to 0.005.
		double maxrate = adjstate.maxframerate;


		ni_framerate.setConstraintsAndFix(
			new MoiConstraintDblFreq(minrate, maxrate)
		);
		ni_trigerate.setConstraintsAndFix(
			new MoiConstraintDblFreq(minrate, maxrate)
		);


		adjstate.framerate = 
			Math.min(maxrate, Math.max(minrate, adjstate.framerate));

		super.setMuiConstraints(dst, pds);
		return;
	}


	/*-----------------------------------------------------------------------*///

	@Override
	void formatToCameraAndWidgets(CameraState dst, Kpxvidstate pds)
	{

		// Reads the grabber format back into the camera state and adjstate, the reverse of
		// cameraToFormatAndWidgets and widgetsToCameraAndFormat.
		SiliconVideoV032State src = 
		(SiliconVideoV032State) dst;

		// With white balance or color space correction on, ADC mode 12 becomes 10.
		if ((pds.vidimage.wb.mode 
			!= 0
		||   pds.vidimage.cs.mode 
			!= 0)
		&& src.adcMode == 12)

			src.adcMode = 10;

		// The pixel clock is stored as a numerator/denominator pair. For example 26600/1000 gives
		// 26.6, the same value cameraToFormatAndWidgets wrote. A zero in either part leaves
		// pixelClkFreq unchanged.
		if (pds.vidformat.as.pixelclkfreq[0] != 0
		&& pds.vidformat.as.pixelclkfreq[1] != 0)
			src.pixelClkFreq = 
				(double) pds.vidformat.as.pixelclkfreq[0]
				/ pds.vidformat.as.pixelclkfreq[1];

		// subsample packs x in the high byte and y in the low byte; for example width 2 and height
		// 2 give 0x0202. It is only taken when both denominators are 1.
		if (pds.vidformat.pixelwidth[1] == 1
		&&  pds.vidformat.pixelheight[1] == 1)
			src.subsample = pds.vidformat.pixelwidth[0] << 8
			 | pds.vidformat.pixelheight[0] & 0xff;

		src.aoiHeight = pds.vidformat.yviddim[1] * (src.subsample & 0xff);

		// D2XCL1 boards capture 4 fewer columns than the camera AOI, so 4 is added back;
		// cameraToFormatAndWidgets subtracts them.
		if (fpgaD2XCL1Series(model)){
			src.aoiWidth = (pds.vidformat.xviddim[1] + 4) *
				(src.subsample >> 8);
		}else{
			src.aoiWidth = pds.vidformat.xviddim[1] *
				(src.subsample >> 8);
		}

		// Bit depth.
		adjstate.bits = pds.vidformat.dat.pixbits[0][0][1];

		// Bit packing.
		if (pds.vidformat.dat.pixbits[0][0][1] > 8)
		{
			// pixmems 4101 is the value widgetsToCameraAndFormat writes for 10-bit packing. It and
			// 4099 read back as packing on, anything else as off. At 8 bits bitpack is left
			// unchanged.
			if ( pds.vidformat.dat.pixmems[0]
				!= 4101
			&& pds.vidformat.dat.pixmems[0]
				!= 4099
			)
				adjstate.bitpack = 0;
			else
				adjstate.bitpack = 1;
		}

		src.isColor = (pds.vidformat.dat.pixhints[0]
			!= 1);

		// Trigger mode.
		if ((pds.xcdxxformat.PRINC & 2) == 0)
			adjstate.trigmode = 's';
		else
			adjstate.trigmode = 'c';

		// Trigger input.
		switch (pds.xcdxxformat.PRINC & 0x11)
		{
		// Bit 0x01 enables the external trigger and bit 0x10 selects the falling edge. The button
		// code 'b' is never produced on readback.
		case 0:
		case 0x10:
			adjstate.triginput = 'n';
			break;
		case 0x01:
			adjstate.triginput = '+';
			break;
		case 0x11:
			adjstate.triginput = '-';
			break;
		default:
		}

		// Convert PRIN and EXSYNC to frame rate.
		if (src.pixelClkFreq != 0)
		{
			// Seconds per timer tick: 2 pixel clocks, or 1024 on CL2E1 boards. For example 25 MHz
			// gives 8e-8 s.
			double clocktoclock = 2/(src.pixelClkFreq * 1.e6);
			if (fpgaCL2E1Series(model))
				clocktoclock = 1024/(src.pixelClkFreq * 1.e6);

			// prin and exsync are stored as shorts by prinExsyncCalc, so they are masked to
			// recover 0 to 65535. The prescale is PRINC bits 7 to 9.
			int exsyncin = pds.xcdxxformat.exsync & 0xffff;
			int prinin = pds.xcdxxformat.prin & 0xffff;
			int prescale = (pds.xcdxxformat.PRINC & 0x380) >> 7;
			double exsync = (double) exsyncin
				* clocktoclock * Math.pow(2, prescale);
			double prin = (double) prinin
				* clocktoclock * Math.pow(2, prescale);
			// Example: 25 MHz, exsync 1000, prin 4000, prescale 0 give 8e-5 + 3.2e-4 = 4e-4 s, so
			// framerate becomes 2500.
			if (exsync + prin != 0.)
				adjstate.framerate = 1.0 / (exsync + prin );
		}

		framemode(pds);

		// Cascade.
		super.formatToCameraAndWidgets(dst, pds);

		return;
	}


	/*-----------------------------------------------------------------------*/

	@Override
	void cameraToFormatAndWidgets(CameraState dst, Kpxvidstate pds)
	{
		// Pushes the camera state into the grabber format, and forces trigger settings when the
		// camera is free-running.
		SiliconVideoV032State src = 
			(SiliconVideoV032State) dst;

		// ADC mode 12: white balance and color space correction off.
		if (src.adcMode == 12
		&& (pds.vidimage.wb.mode 
				!= 0
			|| pds.vidimage.cs.mode 
				!= 0)
		)
		{
			pds.vidimage.wb.mode 
				= 0;
			pds.vidimage.cs.mode 
				= 0;
		}

		// Pixel rate.
		int clk = IntX.round(src.pixelClkFreq * 1.e3);
		// The clock becomes a ratio over 1000; for example 26.6 gives clk 26600.
		int clkden = 1000;

		// Live video is aborted before the pixel clock in either format copy changes; an unchanged
		// clock leaves live video running.
		if (pds.vidformat.is.pixelclkfreq[0] != clk
		|| pds.vidformat.is.pixelclkfreq[1] != clkden
		|| pds.vidformat.as.pixelclkfreq[0] != clk
		|| pds.vidformat.as.pixelclkfreq[1] != clkden
		)
		{ 
			if (imagevorker != null)
			{
				ImageVorkerVideoControl vc = imagevorker.getVideoControl();
				if (vc != null)
					/* stop live video */
					vc.goAbortLive(false);

			}
		}

		pds.vidformat.is.pixelclkfreq[0] = clk;
		pds.vidformat.is.pixelclkfreq[1] = clkden;

		pds.vidformat.as.pixelclkfreq[0] = clk;
		pds.vidformat.as.pixelclkfreq[1] = clkden;

		// Frame dimensions.
		pds.vidformat.yviddim[1]
			= src.aoiHeight / (src.subsample & 0xff);
		// The sizes are AOI sizes divided by the subsampling in each byte; for example width 752
		// with x subsample 2 gives 376.
		pds.vidformat.xviddim[1]
			= src.aoiWidth / (src.subsample >> 8);

		// Exclude 4 edge columns.
		if (fpgaD2XCL1Series(model)){
			pds.vidformat.xviddim[1] -= 4;
		}

		// Pixel subsampling.
		pds.vidformat.pixelwidth[0] = src.subsample >> 8;
		pds.vidformat.pixelwidth[1] = 1;

		pds.vidformat.pixelheight[0] = src.subsample & 0xff;
		pds.vidformat.pixelheight[1] = 1;

		pds.xcdxxformat.PRINC &= ~4;

		// Continuous and trigger off
		if (src.videoMode == 'c')
		{
			// In free-run the trigger is overridden to single shot with no input, and PRINC bits
			// 0x1, 0x2 and 0x8 are cleared; controlled mode sets 0x8.
			adjstate.trigmode = 's';		// single shot
			adjstate.triginput = 'n';		// no trigger input

			pds.xcdxxformat.PRINC 
				&= ~3;
			pds.xcdxxformat.PRINC 
				&= ~8;
		}
		else
		{
			pds.xcdxxformat.PRINC |= 8;
		}

		prinExsyncCalc(dst, pds);

		framemode(pds);

		super.cameraToFormatAndWidgets(dst, pds);

		return;
	}

	/*-----------------------------------------------------------------------*/

	@Override
	void widgetsToCameraAndFormat(CameraState dst, Kpxvidstate pds, Object o)
	{
		// Applies widget edits to the format. o is the widget that changed, and some rules below
		// only fire for a specific sender.
		SiliconVideoV032State src = 
			(SiliconVideoV032State) dst;

		// Changing the camera model reloads default data format, colour space, Bayer settings and
		// offsets for the mono or colour sibling submodel. The default case leaves di.submodel
		// unset.
		if ((o == lst_cameramodel1 || o == lst_cameramodel2)
		&& pxlib != null)
		{
			try
			{
			 Kpxvidstate ds = new Kpxvidstate();

			 Kpxdevinfo di = new Kpxdevinfo();
			 di.model = model;

			 switch(adjstate.cameraAndPixelFormat)
			 {
			 case 1:
				 src.isColor = false;
				 di.submodel = monoModelOf(submodel);
				 break;
			 case 67:
				 src.isColor = true;
				 di.submodel = colorModelOf(submodel);
				 break;
			 default:
			 }


			pxlib.initStateCopy(0, 0, ds, 
				di, "default", 31232);

			// take default Bayer settings for this camera, keeping the current algorithm
			ds.vidimage.bp.arg[0] = pds.vidimage.bp.arg[0];
			pds.vidimage.bp = ds.vidimage.bp;

			captadjparms.bayeralg = pds.vidimage.bp.arg[0];


			pds.vidimage.cs = ds.vidimage.cs;

			pds.vidformat.dat = ds.vidformat.dat;

			pds.vidformat.xvidoffset = ds.vidformat.xvidoffset;
			pds.vidformat.yvidoffset = ds.vidformat.yvidoffset;

			}
			catch (JpxerrnoException e)
			{ ErrLog.post(this, e); }
		}

		// Sets both the source and stored bit depth to the selected value.
		pds.vidformat.dat.pixbits[0][0][0] = adjstate.bits;
		pds.vidformat.dat.pixbits[0][0][1] = adjstate.bits;
		if (adjstate.bits > 8)
		{
			// Above 8 bits each pixel takes 2 units with a 2-sample x granularity. 10-bit packing
			// on CL2E1 boards switches to pixmems 4101 with granularity 4, which
			// formatToCameraAndWidgets reads back as packing on.
			pds.vidformat.dat.pixmems[0] = 2;
			pds.vidformat.xviddim[3] = 2;
			pds.vidformat.xdatdim[3] = 2;

			if (fpgaCL2E1Series(model)) /* check for 10 bit packing */
			if (adjstate.bitpack == 1 && adjstate.bits == 10)
			{
				pds.vidformat.dat.pixmems[0] = 
					4101;
				pds.vidformat.xviddim[3] = 4;
				pds.vidformat.xdatdim[3] = 4;
			}

		}
		else
		{
			pds.vidformat.dat.pixmems[0] = 1;
			pds.vidformat.xviddim[3] = 4;
			pds.vidformat.xdatdim[3] = 4;
		}

		// Trigger
		pds.xcdxxformat.PRINC |= 4;
		// Keeps only bit 0x8, the video-mode bit set in cameraToFormatAndWidgets, so the trigger
		// bits below start from zero.
		pds.xcdxxformat.PRINC &= 8;

		pds.xcdxxformat.prin = 0;

		pds.xcdxxformat.PRINC |= 0x800;
		// Single shot with no input is not kept. If the input list changed, trigger mode becomes
		// continuous; otherwise the input becomes the snap button.
		if (adjstate.trigmode == 's'
		&& adjstate.triginput == 'n')
		{
			if (o == lst_triginput)
				adjstate.trigmode = 'c'; 
			else
				adjstate.triginput = 'b'; // trig button
		}
		// Picking any real trigger input forces single shot, and picking continuous mode forces
		// the input to none. Both rules apply only when pxlib is present.
		if (o == lst_triginput
		&& pxlib != null
		&& adjstate.triginput != 'n')
		{
			adjstate.trigmode = 's';
		}

		if (o == dox_trigmode
		&& pxlib != null
		&& adjstate.trigmode == 'c')
		{
			adjstate.triginput = 'n';
		}

		if (adjstate.trigmode == 'c'){
			pds.xcdxxformat.PRINC |= 2;
		}
		// Edge inputs set enable bit 0x1, polarity bit 0x10 (set for falling) and bit 0x2. The
		// button clears 0x1 and 0x2, and none clears only 0x1.
		switch(adjstate.triginput){

		case '+':  // rising edge.
			pds.xcdxxformat.PRINC |= 1;
			pds.xcdxxformat.PRINC &= ~0x10;
			pds.xcdxxformat.PRINC |= 2;
			break;
		case '-': // falling edge.
			pds.xcdxxformat.PRINC |= 1;
			pds.xcdxxformat.PRINC |= 0x10;
			pds.xcdxxformat.PRINC |= 2;
			break;

		case 'b': // button
			pds.xcdxxformat.PRINC &= ~1;
			pds.xcdxxformat.PRINC &= ~2;
			break;

		case 'n': // none
			pds.xcdxxformat.PRINC &= ~1;
			break;

		default:
		}

		prinExsyncCalc(dst, pds);

		framemode(pds);

		super.widgetsToCameraAndFormat(dst, pds, o);

		return;
	}


	/******************************************************************************
	 * Calculates prin and exsync values to produce 
	 * the frame rate from the camera state as closely as possible,
	 * using power of two scaling only when necessary,
	 * while maintaining exposure time.
	 ******************************************************************************/

	@Override
	protected void prinExsyncCalc(
		CameraState dst, Kpxvidstate pds)
	{
		// Derives the exsync and prin tick counts from exposure and the requested rate, scaling
		// both by powers of two through PRINC bits 7 to 9 until they fit in 16 bits. It also
		// updates adjstate.framerate and adjstate.maxframerate.
		SiliconVideoV032State src = 
		(SiliconVideoV032State) dst;

		pds.xcdxxformat.PRINC &= ~0x380;
		pds.xcdxxformat.prin &= ~0xffff;

		pds.xcdxxformat.EXSYNC &= ~0;
		pds.xcdxxformat.exsync &= ~0xffff;

		// These defaults of 1 tick, with prescale 0, are used in free-run or when the pixel clock
		// is unknown.
		double exsync = 1.0;
		double prin = 1.0;
		double prin0 = 1.0;
		int prinscale = 0;
		if (src.videoMode == 's'
		&& src.pixelClkFreq != 0)
		{
			double clocktoclock = 2/(src.pixelClkFreq * 1.e6);
			if (fpgaCL2E1Series(model)) /* new style timer does 1024 clocks */
				clocktoclock = 1024/(src.pixelClkFreq * 1.e6);


			// The maximum rate comes from the camera panel and also caps the requested rate.
			adjstate.maxframerate = pan_camctrl.infoFrameRate(src);
			adjstate.framerate =
				Math.min(adjstate.framerate, adjstate.maxframerate);


			// Example at 25 MHz (8e-8 s per tick) with exposureus 0.001: exsync0 = 12500 ticks.
			double exposureus = src.exposure / 1.e3;

			// Exposure in clock periods.
			double exsync0 = exposureus / clocktoclock;

			// Continuing the example at 30 per second with max 60 and resetdelay 0: the frame
			// needs 416667 ticks, so prinall = 404167. This exceeds the floor of 208333, and the
			// revised framerate stays 30.
			double exsyncall = exsync0;
			// framerate - exposure gives other (prin) time.
			double prinall = Math.max(
				1 / (clocktoclock * adjstate.framerate) -
					exsyncall,
				1 / (clocktoclock * (adjstate.maxframerate)) +
					adjstate.resetdelay
			);

			// revise framerate from exposure and frame time
			adjstate.framerate = 1.0 / 
				((prinall + exsyncall) * clocktoclock);

			// Both counts halve together so the exposure/period ratio is kept. In the example,
			// prinall goes 404167, 202083, 101042, 50521, giving prinscale 3 and exsync 1562.5.
			// After 7 halvings the counts are clamped to 0xffff.
			prinscale = 0;
			while (prinscale < 7 
				&& ((int) exsyncall > 0xffff || (int) prinall > 0xffff))
			{
				exsyncall = exsyncall / 2;
				prinall = prinall / 2;
				prinscale++;
			}

			prin = Math.min(prinall, 0xffff);
			exsync = Math.min(exsyncall, 0xffff);
		}

		// Neither count may be zero, even in free-run.
		prin = Math.max(prin, 1);
		exsync = Math.max(exsync, 1);

		// Values above 32767 wrap negative in the short. Readers mask with 0xffff to recover them.
		pds.xcdxxformat.exsync = (short) IntX.round(exsync);
		pds.xcdxxformat.prin = (short) IntX.round(prin);

		// Scale through PRINC.
		pds.xcdxxformat.PRINC |= prinscale << 7;

		// Snap Button mode.
		if (src.videoMode == 's')
		if (adjstate.trigmode == 's')
		if (adjstate.triginput == 'b')
		{
			// For snap-button triggering the reported rate is the maximum, and prin is forced to
			// 1.
			adjstate.framerate = adjstate.maxframerate;

			pds.xcdxxformat.prin = 1;
		}

		// Free run.
		if (src.videoMode == 'c')
		{
			// In free-run the reported rate is whatever the camera panel computes for its own
			// timing.
			adjstate.framerate = pan_camctrl.infoFrameRate(src);
		}

		// Update our readout information only.
		pds.vidformat.is.framerate = 
			IntX.doubleToRatio(adjstate.framerate,
				0x40000000, 0);

		return;
	}


	/*-----------------------------------------------------------------------*/

	private void framemode(Kpxvidstate pinfo)
	{
		// Sets the field periodicity from the video mode, PRINC trigger bits and trigger mode: 1
		// for free-run or internally timed continuous, 8 for external trigger with continuous, 2
		// for external trigger with single shot, and 4 with neither. Other combinations leave it
		// unchanged.
		SiliconVideoV032State vi = 
			(SiliconVideoV032State)(this.camstate);

		// free-run
		if (vi.videoMode == 'c')
		{
			pinfo.vidformat.is.fieldperiodicity = 1;
			return;
		}
		// ext hardware trigger and free-run
		if ((pinfo.xcdxxformat.PRINC 
			& 1) == 1
		&& adjstate.trigmode == 'c'
		&& vi.videoMode != 'c')
		{
			pinfo.vidformat.is.fieldperiodicity = 8;
		}
		// ext hardware trigger and no free-run
		else if ((pinfo.xcdxxformat.PRINC 
			& 1) == 1
		&& adjstate.trigmode == 's'
		&& vi.videoMode != 'c')
		{
			pinfo.vidformat.is.fieldperiodicity = 2;
		}
		// no ext hardware trigger and free-run
		else if ((pinfo.xcdxxformat.PRINC 
			& 3) == 2
		&& vi.videoMode != 'c')
			pinfo.vidformat.is.fieldperiodicity = 1;
		// no ext hardware trigger and no free-run
		else if ((pinfo.xcdxxformat.PRINC 
			& 3) == 0
		&& vi.videoMode != 'c')
			pinfo.vidformat.is.fieldperiodicity = 4;

	}

	/*-----------------------------------------------------------------------*/

	@Override
	public void muiAction(Object sender, Object cause, Object extra)
	{

		// Video mode is owned by the camera panel, so the choice is forwarded there and processing
		// stops; getMuiInput is skipped.
		if (sender == lst_videoMode)
		{
			pan_camctrl.lst_videoMode.updateVar(lst_videoMode.getTheVar().get());
			pan_camctrl.muiAction(pan_camctrl.lst_videoMode, null, null);
			return;
		}

		// Cause 512 is the action code given to btn_std in the constructor; it opens the help
		// page.
		if (sender.equals(btn_std))
		if (cause instanceof Integer)
		switch (((Integer) cause).intValue())
		{
		case 512:
			JEditorX.browseHTML(this, XXAP.theMainFrameApparent,
			XXAP.getHelpPath("svwgahint.htm"));
			return;
		}

		// Reads three measurement counters over ioctl for this unit and prints them along with fp
		// - lp*lc. Errors are posted to the log and the action continues.
		if (sender == btn_measure)
		{
			 int[] fp = new int[]{0};
			 int[] lc = new int[]{0};
			 int[] lp = new int[]{0};
			 try {
				pxlib.ioctl_int(0, 1 << imageobj.getUnitID(),
					0, IntX.CCCC('M','E','A','S'), 
					IntX.CC('F','P'), fp, 1, 0);
				pxlib.ioctl_int(0, 1 << imageobj.getUnitID(),
					0, IntX.CCCC('M','E','A','S'), 
					IntX.CC('L','P'), lp, 1, 0);
				pxlib.ioctl_int(0, 1 << imageobj.getUnitID(),
					0, IntX.CCCC('M','E','A','S'), 
					IntX.CC('L','C'), lc, 1, 0);
				System.out.println("fp=" + fp[0] + "  lp=" + lp[0] + "  lc=" + lc[0] 
				 + "  fp-lp*lc=" + (fp[0]-lp[0]*lc[0])
				);
				
			}catch(JpxerrnoException je){ErrLog.post(this, je);}
		}

		if (sender instanceof MuiInput)
			getMuiInput(sender);
		super.muiAction1(sender, cause);
		return;
	}


	/*-----------------------------------------------------------------------*/


	@Override
	protected void aoiToWidgetsAndCameraAndFormat(
		 CameraState dst, Kpxvidstate pds,
		 Jpxywindow iport, Jpxywindow dport, Jpxywindow sport)
	{
		// Converts a snapped window back into the camera AOI in full-sensor pixels, or resets to
		// the full sensor when sport is null.
		SiliconVideoV032State src = 
		(SiliconVideoV032State) dst;

		int xsub = src.subsample >> 8;
		int ysub = src.subsample & 0xff;


		// Video capture.
		if (sport == null)
		{
			src.aoiLeft = 0;
			src.aoiTop = 0;
			src.aoiWidth = src.MAXWIDTH;
			src.aoiHeight = src.MAXHEIGHT;
		}
		else
		{
			// Write back snapped portion.
			int xlcm
				= IntX.lcm(
					IntX.lcm(xsub, src.MODWIDTH),
					Math.max(1, pds.vidformat.xdatdim[3])
				);
			// Left and top are rounded down, and width and height down with a minimum, to
			// multiples of the lcm of subsampling, sensor modulus and capture granularity. For
			// example xsub 1, modulus 4 and granularity 4 give 4, so nwx 13 becomes 12 and width
			// 101 becomes 100.
			int ylcm
				= IntX.lcm(
					IntX.lcm(ysub, src.MODHEIGHT),
					Math.max(0x01, pds.vidformat.ydatdim[3])
				);

			// Truncate left and top AOI down to mode and
			// capture bytes width and subsampling.

			src.aoiLeft
				= xlcm * (xsub * sport.nwx / xlcm);
			src.aoiTop
				= ylcm * (ysub * sport.nwy / ylcm);

			// Truncate width and height to modulus
			// and minima.
			src.aoiWidth = Math.max(xlcm,
				xlcm * (xsub * sport.xdim() / xlcm));
			src.aoiHeight = Math.max(ylcm,
				ylcm * (ysub * sport.ydim() / ylcm));

			// Flip it back if mirror/flip is on.
			if ((src.scanDirection >> 8) != 'R')
				src.aoiLeft = src.MAXWIDTH
					- src.aoiLeft - src.aoiWidth;
			// When the scan is mirrored or flipped, the position is measured from the opposite
			// edge, e.g. MAXWIDTH 752, left 12, width 100 gives 640.
			if ((src.scanDirection & 0xff) != 'T')
				src.aoiTop = src.MAXHEIGHT
					- src.aoiTop - src.aoiHeight;

			// Clear AOI centering.
			src.aoiLeftCenter = 0;
			src.aoiTopCenter = 0;
		}

		pds.vidres.x.setmaxdatsamples = 3;
		pds.vidres.x.setmaxvidsamples = 3;
		pds.vidres.y.setmaxdatsamples = 3;
		pds.vidres.y.setmaxvidsamples = 3;

		// The capture size is the AOI divided by subsampling, less the 4 columns on D2XCL1 boards,
		// matching cameraToFormatAndWidgets.
		pds.vidformat.yviddim[1] = 
			src.aoiHeight / ysub;
		pds.vidformat.xviddim[1] = 
			src.aoiWidth / xsub;

		// Exclude 4 edge columns.
		if (fpgaD2XCL1Series(model)){
			pds.vidformat.xviddim[1] -= 4;
		}
		if (sport != null)
		{
			// Clear AOI centering.
			if (src.aoiLeftCenter == 1
			|| src.aoiTopCenter == 1)
			{
				src.aoiLeftCenter = 0;
				src.aoiTopCenter = 0;
			}
			// Only a snapped window pushes the new AOI to the camera panel's widgets; both paths
			// then re-constrain the height entry.
			pan_camctrl.setMuiInput(src);
		}

		pan_camctrl.setStateConstraints(
			pan_camctrl.ni_aoiHeight, src);
		return;

	}


	/*-----------------------------------------------------------------------*/


	@Override
	protected boolean isCaptureSubEnabled(
		CameraState dst, Kpxvidstate pds)
	{
		// True when the capture already covers the whole sensor at the current subsampling. D2XCL1
		// boards count the 4 excluded columns.
		SiliconVideoV032State cs =
			(SiliconVideoV032State) dst;
			int xsub = cs.subsample >> 8;

			int ysub = cs.subsample & 0xff;

		if (fpgaD2XCL1Series(model)){
			if (pds.vidres.x.vidsamples + 4 == cs.MAXWIDTH / xsub
			&& pds.vidres.x.datsamples + 4 == cs.MAXWIDTH / xsub
			&& pds.vidres.y.vidsamples == cs.MAXHEIGHT / ysub
			&& pds.vidres.y.datsamples == cs.MAXHEIGHT / ysub)
			{
				return true;
			}
		}else{
			if (pds.vidres.x.vidsamples == cs.MAXWIDTH / xsub
			&& pds.vidres.x.datsamples == cs.MAXWIDTH / xsub
			&& pds.vidres.y.vidsamples == cs.MAXHEIGHT / ysub
			&& pds.vidres.y.datsamples == cs.MAXHEIGHT / ysub)
			{
				return true;
			}
		}
		return false;
	}


	@Override
	protected boolean isCaptureAllEnabled(
		CameraState dst, Kpxvidstate pds)
	{
		SiliconVideoV032State cs =
			(SiliconVideoV032State) dst;
		int xsub = cs.subsample >> 8;
		int ysub = cs.subsample & 0xff;
		// True only when the capture equals the format's own dimensions and yet is not the full
		// sensor.
		if (pds.vidres.x.vidsamples ==  pds.vidformat.xviddim[1])
		if (pds.vidres.y.vidsamples ==  pds.vidformat.yviddim[1])
		{
		if (fpgaD2XCL1Series(model)){
			if (pds.vidres.x.vidsamples + 4 != cs.MAXWIDTH / xsub
			|| pds.vidres.x.datsamples + 4 != cs.MAXWIDTH / xsub
			|| pds.vidres.y.vidsamples != cs.MAXHEIGHT / ysub
			|| pds.vidres.y.datsamples != cs.MAXHEIGHT / ysub)
			{
				return true;
			}
		}else{
			if (pds.vidres.x.vidsamples != cs.MAXWIDTH / xsub
			|| pds.vidres.x.datsamples != cs.MAXWIDTH / xsub
			|| pds.vidres.y.vidsamples != cs.MAXHEIGHT / ysub
			|| pds.vidres.y.datsamples != cs.MAXHEIGHT / ysub)
			{
				return true;
			}
		}
		}
		return false;
	}

	/*-----------------------------------------------------------------------*/
	/**
	 * Export camera settings to a frame grabber state structure,
	 * appending the upload data stream of pan_camctrl.
	 */

	@Override
	protected void exportCameraToFormat(CameraState dst, Kpxvidstate pds)
	{
		// Appends the camera panel's upload stream after the first cntlcntinit bytes, replacing
		// any earlier appended part. For example 10 initial bytes plus 6 give a 16-byte array with
		// cntlcntadj 6. Timeout and retries only grow.
		if (pan_camctrl == null)
			return;

		try{

		int olen = pds.camcntl.cntlcntinit;
		byte[] merge = pan_camctrl.getUploadDataStream();
		byte[] combined = new byte[olen + merge.length];
		System.arraycopy(pds.camcntl.cntldata8, 0, combined, 0, olen);
		System.arraycopy(merge, 0, combined, olen, merge.length);
		pds.camcntl.cntldata8 = combined;
		pds.camcntl.cntlcntadj = merge.length;
		pds.camcntl.cntlrcvtout = 
			Math.max(pds.camcntl.cntlrcvtout, 
			pan_camctrl.getUploadDataTimeout());
		pds.camcntl.cntlretries = 
			Math.max(pds.camcntl.cntlretries, 
			pan_camctrl.getUploadDataRetries() + 1);
		}catch(SerialControlException sce)
		{ErrLog.post(this, sce); }

		return;
	}


	/*-----------------------------------------------------------------------*/
	/**
	 * Passes the camera control data of the frame grabber state
	 * to pan_camctrl.
	 */

	@Override
	void downloadFormatToCamera(CameraState dst, Kpxcamcntl pds)
	{
		// Extracts the bytes appended by exportCameraToFormat (cntlcntadj of them, starting at
		// cntlcntinit) and hands them to the camera panel. This happens only in control mode 2
		// with a non-empty appended part.
		if (pan_camctrl == null)
			return;

		if (pds.cntlmode == 2
		&&  pds.cntlcntadj != 0)
		{

			try{

			byte[] oline = new byte[pds.cntlcntadj];
			System.arraycopy(pds.cntldata8, pds.cntlcntinit,
				oline, 0, oline.length);
			pan_camctrl.setUploadDataStream(oline);

			}catch(SerialControlException sce)
		    { ErrLog.post(this, sce); }

		}

		return;
	}

	/*-----------------------------------------------------------------------*/

	private String cameraName(int submodel)
	{
		// Unknown submodels get an empty name.
		switch(submodel)
		{
		case 10507:
			return "MT9V032";
		case 10508:
			return "MT9V032C";
		case 10512:
			return "MT9V022C";
		case 10511:
			return "MT9V022";
		case 32813:
			return "SV9V032";
		case 32814:
			return "SV9V032C";
		}
		return "";
	}

	/**
	 * Maps a submodel to its monochrome sibling. Unlisted submodels throw
	 * IllegalArgumentException, which widgetsToCameraAndFormat does not catch.
	 */
	private int monoModelOf(int submodel)
	{
		switch(submodel)
		{
		case 10507:
			return 10507;
		case 10512:
			return 10511;
		case 10508:
			return 10507;
		case 10511:
			return 10511;
		case 32813:
			return 32813;
		case 32814:
			return 32813;
		}
		throw new IllegalArgumentException();
	}

	/**
	 * Maps a submodel to its colour sibling; unlisted submodels throw as in monoModelOf.
	 */
	private int colorModelOf(int submodel)
	{
		switch(submodel)
		{
		case 10507:
			return 10508;
		case 10508:
			return 10508;
		case 10511:
			return 10512;
		case 10512:
			return 10512;
		case 32813:
			return 32814;
		case 32814:
			return 32814;
		}
		throw new IllegalArgumentException();
	}

    /** Return true for the SV series submodels. */
    private boolean isSV(int submodel) 
    {
    	switch (submodel)
    	{
		case 10507:
		case 10508:
		case 10511:
		case 10512:
			return false;
		case 32813:
		case 32814:
			return true;
		}
		return false;
   	}

    /** Return true if camera is color. */
    private boolean isColor(int submodel) 
    {
    	switch (submodel)
    	{
		case 10507:
		case 10511:
		case 32813:
			return false;
		case 10512:
		case 10508:
		case 32814:
			return true;
		}
		return false;
   	}


	/**
	 * Unlisted submodels get address 0x00.
	 */
	private int i2cSlaveAddress(int submodel)
	{
		switch(submodel)
		{
		case 10507:
			return 0x90;
		case 10508:
			return 0x90;
		case 10511:
			return 0x98;
		case 10512:
			return 0x98;
		case 32813:
			return 0x90;
		case 32814:
			return 0x90;
		}
		return 0x00;
	}

	/*-----------------------------------------------------------------------*/

	class WhiteBalancePanel extends PIXCIDXXWhiteBalance3Panel
	{
		/**
		 * Adds option bit 0x1000 to whatever the caller passes.
		 */
		public WhiteBalancePanel(CameraControlPanel camctrl, 
		Kpxlib pxlib, VideoImageObj vi, ImageVorkerVideo iv,
     	   PIXCIDXXWhiteBalanceParms parms, int options)
		{
			super(camctrl, pxlib, vi, iv, parms, options|0x1000);
		}


		@Override
		protected String[] _ctmodes()
		{
			return new String[]{
				"Uncorrected", "6500\u00b0K", 
				 "4100\u00b0K", "2800\u00b0K"};
		}

		@Override
		protected boolean enumModeParms(int i, PIXCIDXXWhiteBalanceParms.WBC pde)
		{
			// A packed index of -1 ends the enumeration. Otherwise bytes 2, 1 and 0 give the
			// colour mode k, sub-mode j and Bayer choice m.
			if (indexToTriplet(i) == -1)
				return false;	

			int k = (indexToTriplet(i) >> 16) & 0xff;
			int j = (indexToTriplet(i) >> 8) & 0xff;
			int m = (indexToTriplet(i) >> 0) & 0xff;


			// current bayer algorithm setting.
			pde.vidimage = new Kpxvidimage();
 		
			// With option 0x200 set, the Bayer argument of the new vidimage is left at its
			// default.
			if ((options & 0x200) == 0)
			{
			 switch(m)
			 {
			 case 0:
				pde.vidimage.bp.arg[0] = 0x1b; break;  // 3x3 
			 case 1:
				pde.vidimage.bp.arg[0] = 0x33;  break; // 5x5
			 case 2:
				pde.vidimage.bp.arg[0] = 0x0f; break; // biquadratic 
			 case 3:
				pde.vidimage.bp.arg[0] = 0x12; break; // NASA 
			 case 4:
				pde.vidimage.bp.arg[0] = 0x00; break; // none 
			 }
			}

			pde.vidimage.cs.mode = 0;

			// Example: if _ncqmodes() returned 2, k 2 and j 1 would give case 5.
			int cwbnc = k * _ncqmodes() + j;

			switch (cwbnc)
			{
			// Odd cases set colour-space mode 1 and fall through to the even case below, sharing
			// its white-balance constants.
			case 5:
				pde.vidimage.cs.mode = 
					1;
			case 4:
				pde.vidimage.cs.order = 1;

				pde.vidimage.wb.mode =  3;
		
				pde.vidimage.wb.brightreference[0][0] = 3887 ;
				pde.vidimage.wb.brightreference[0][1] = 4583 ;
				pde.vidimage.wb.brightreference[0][2] = 2524 ;

				pde.vidimage.wb.brighttarget[0][0] = 4113 ;
				pde.vidimage.wb.brighttarget[0][1] = 4145 ;
				pde.vidimage.wb.brighttarget[0][2] = 4209 ;

				pde.vidimage.wb.darkreference[0][0] = 0 ;
		
				pde.vidimage.wb.gamma[0][0] = 700;

				pde.ccintorgb[1][1] = 1.10009765625; 
				pde.ccintorgb[1][2] = -0.040771484375; 
				pde.ccintorgb[1][3] = -0.067626953125; 
				pde.ccintorgb[1][4] = 0; 
				pde.ccintorgb[2][1] = -0.523681640625; 
				pde.ccintorgb[2][2] = 1.682861328125; 
				pde.ccintorgb[2][3] = -0.14599609375; 
				pde.ccintorgb[2][4] = 0; 
				pde.ccintorgb[3][1] = -0.238525390625; 
				pde.ccintorgb[3][2] = -0.490234375; 
				pde.ccintorgb[3][3] = 1.683349609375; 
				pde.ccintorgb[3][4] = 0; 
	
				pde.saturation = 100;
				break;


			case 3:
				pde.vidimage.cs.mode = 
					1;
			case 2:
				pde.vidimage.cs.order = 1;

				pde.vidimage.wb.mode =  3;
		
				pde.vidimage.wb.brightreference[0][0] = 3385 ;
				pde.vidimage.wb.brightreference[0][1] = 4494 ;
				pde.vidimage.wb.brightreference[0][2] = 3614 ;

				pde.vidimage.wb.brighttarget[0][0] = 4080 ;
				pde.vidimage.wb.brighttarget[0][1] = 4048 ;
				pde.vidimage.wb.brighttarget[0][2] = 4112 ;

				pde.vidimage.wb.darkreference[0][0] = 0 ;
		
				pde.vidimage.wb.gamma[0][0] = 700;

				pde.ccintorgb[1][1] = 1.010498046875; 
				pde.ccintorgb[1][2] = 0.078369140625; 
				pde.ccintorgb[1][3] = -0.095458984375; 
				pde.ccintorgb[1][4] = 0; 
				pde.ccintorgb[2][1] = -0.320068359375; 
				pde.ccintorgb[2][2] = 1.642822265625; 
				pde.ccintorgb[2][3] = -0.31396484375; 
				pde.ccintorgb[2][4] = 0; 
				pde.ccintorgb[3][1] = -0.09912109375; 
				pde.ccintorgb[3][2] = -0.41650390625; 
				pde.ccintorgb[3][3] = 1.488037109375; 
				pde.ccintorgb[3][4] = 0; 
	
				pde.saturation = 100;
				break;

			case 7:
				pde.vidimage.cs.mode = 
					1;
			case 6:
				pde.vidimage.cs.order = 1;

				pde.vidimage.wb.mode =  3;
		
				pde.vidimage.wb.brightreference[0][0] = 4752 ;
				pde.vidimage.wb.brightreference[0][1] = 4120 ;
				pde.vidimage.wb.brightreference[0][2] = 2065 ;

				pde.vidimage.wb.brighttarget[0][0] = 4092 ;
				pde.vidimage.wb.brighttarget[0][1] = 4060 ;
				pde.vidimage.wb.brighttarget[0][2] = 4124 ;

				pde.vidimage.wb.darkreference[0][0] = 0 ;
		
				pde.vidimage.wb.gamma[0][0] = 700;

				pde.ccintorgb[1][1] = 0.837890625; 
				pde.ccintorgb[1][2] = 0.3984375; 
				pde.ccintorgb[1][3] = -0.2265625; 
				pde.ccintorgb[1][4] = 0; 
				pde.ccintorgb[2][1] = -0.505615234375; 
				pde.ccintorgb[2][2] = 1.75830078125; 
				pde.ccintorgb[2][3] = -0.240234375; 
				pde.ccintorgb[2][4] = 0; 
				pde.ccintorgb[3][1] = -0.345458984375; 
				pde.ccintorgb[3][2] = -0.777099609375; 
				pde.ccintorgb[3][3] = 2.03271484375; 
				pde.ccintorgb[3][4] = 0; 
	
				pde.saturation = 100;
				break;


			// None
			default: 
				// Any other combination turns off white balance and colour space, with an identity
				// colour matrix.
				pde.vidimage.cs.mode = 0;
				pde.vidimage.cs.order = 1;
				pde.vidimage.wb.mode = 0;
				pde.vidimage.wb.gamma[0][0] = 700;
				pde.saturation = 100;
				setIdentity(pde.ccintorgb);
				break;
			}

			// When white balance is on, the colour-space matrix receives a copy of the
			// colour-correction matrix.
			if (pde.vidimage.wb.mode != 0)
			{
				LinearAlgebra.copy(pde.ccintorgb, pde.csintorgb);
			}

			// Row 0, channel 0 of gamma and dark reference, and row 0 of the bright target and
			// reference, are copied to channels 0 to 2 of rows 0 and 1.
			for (int n = 0; n < 2; n++) 
			{
				pde.vidimage.wb.gamma[n][2] = 
				pde.vidimage.wb.gamma[n][1] = 
				pde.vidimage.wb.gamma[n][0] = 
				pde.vidimage.wb.gamma[0][0];
				pde.vidimage.wb.darkreference[n][2] =
				pde.vidimage.wb.darkreference[n][1] = 
				pde.vidimage.wb.darkreference[n][0] = 
				pde.vidimage.wb.darkreference[0][0];
				pde.vidimage.wb.brighttarget[n][0] = 
				pde.vidimage.wb.brighttarget[0][0];
				pde.vidimage.wb.brighttarget[n][1] = 
				pde.vidimage.wb.brighttarget[0][1];
				pde.vidimage.wb.brighttarget[n][2] = 
				pde.vidimage.wb.brighttarget[0][2];
				pde.vidimage.wb.brightreference[n][0] = 
				pde.vidimage.wb.brightreference[0][0];
				pde.vidimage.wb.brightreference[n][1] = 
				pde.vidimage.wb.brightreference[0][1];
				pde.vidimage.wb.brightreference[n][2] = 
				pde.vidimage.wb.brightreference[0][2];
			 }
			 return true;
		}
	}

}
