/*
 * Builds and runs a capture-adjust window for one camera unit. Its widgets write board-side
 * choices into adjstate and camera settings into camstate, next to a camera control panel, a white
 * balance panel and an auto gain panel. Settings that outlive the window sit in per-unit slots of
 * PIXCIDXXSI3170Parms.keeper: the constructor clones them in and dispose writes them back. Three
 * overridden conversion hooks translate between adjstate, camstate and the capture format's
 * trigger bits, rate counts and pixel layout. Each hook ends by copying the camera control's
 * command stream into the format.
 */
import java.awt.BorderLayout;
import java.awt.GridBagLayout;
import java.awt.GridBagConstraints;

/**
 * Adjust panel that is also a MuiInputee, so widget events arrive in muiAction and are copied into
 * adjstate by getMuiInput.
 */
class PIXCIDXXSiliconImaging3170Adjust2
extends XCAPCaptureAdjustPanel
implements MuiInputee {

	/**
	 * Duplicate of the camera control's video mode list; its value lives in camstate.videoMode
	 * rather than adjstate, and muiAction forwards changes to pan_camctrl.
	 */
	MuiListInput lst_videoMode;		/* Snap/Live */
	MuiListInput lst_cameramodel;		/* Camera Model */
	/**
	 * Both rate widgets edit adjstate.framerate, and only one of them is visible at a time.
	 */
	MuiNumInput ni_framerate;	/* Live frame rate */
	MuiNumInput ni_trigerate;	/* Snap retrigger period */
	MuiListInput lst_triggerinput;	
	MuiListInput lst_bits;
	MuiListInput lst_bitpack;
	MuiDoxInput dox_mode;
	/**
	 * Holds ni_framerate under key 102 and ni_trigerate under key 116; setMuiDisable shows the
	 * retrigger widget while an edge trigger is selected.
	 */
	MuiFlip flp_framerate;
	/**
	 * Board-side settings (bits, packing, pixel format, trigger mode and input, frame rate, and
	 * the derived hperiod and maxframerate); the same object is also assigned to captadjparms for
	 * the superclass.
	 */
	PIXCIDXXSI3170State adjstate;	/* Camera parameters */
	SiliconImaging3170Control pan_camctrl;
	int submodel;
	/**
	 * Board model as passed in; it decides whether 12-bit packing is offered, laid out and written
	 * to the format.
	 */
	int model;
	/**
	 * Outer tab set (Capt, Preset, Color, Norm), with card0 as the inner tab set under Capt; both
	 * stay null until late in the constructor, and setMuiDisable checks for that.
	 */
	MuiCard card;
	MuiCard card0;

	public
	PIXCIDXXSiliconImaging3170Adjust2(
		MuiFrame	frame,
		Kpxlib		pxlib,
		VideoImageObj videoimageobj,
		ImageVorkerVideo imagevorker,
		int		opts,
		int		model,
		int		submodel,
		String		camtitle) {
		super(frame,pxlib,videoimageobj,imagevorker,true,opts);
		this.submodel = submodel;
		this.model = model;

		/*
		 *	Set up internal state objects.
		 *	If opening in default mode, throw away any
		 *	state info in keeper.
		 *	Serial parameters are thrown away with option 4.
		 */
		if ((opts & 1) != 0
		 || PIXCIDXXSI3170Parms.keeper.adjstate[this.getUnitID()] == null) {
			// Option bit 1, or an empty slot for this unit, starts from fresh board settings for
			// the submodel; otherwise a clone of the saved copy is edited, and the keeper is
			// written again in dispose.
			captadjparms = adjstate = new PIXCIDXXSI3170State(submodel);
		} else {
			adjstate = (PIXCIDXXSI3170State)
				PIXCIDXXSI3170Parms.keeper.adjstate[this.getUnitID()].clone();
			captadjparms = adjstate;
		}

		if ((opts & 1) != 0
		 || PIXCIDXXSI3170Parms.keeper.camstate[this.getUnitID()] == null) {
			// The camera state slot follows the same rule; camstate below is always a clone of
			// this slot.
			PIXCIDXXSI3170Parms.keeper.camstate[this.getUnitID()]
				= new SiliconImaging3170State();
		}
		if ((opts & 4) != 0
		 || PIXCIDXXSI3170Parms.keeper.rs232parm[this.getUnitID()] == null) {
			// The serial parameter slots are reset by option bit 4 instead of bit 1, so camera
			// settings and serial setup can be discarded independently.
			PIXCIDXXSI3170Parms.keeper.rs232parm[this.getUnitID()]
				= new RS232SerialControlParms();
		}
		if ((opts & 4) != 0
		 || PIXCIDXXSI3170Parms.keeper.camlinkparm[this.getUnitID()] == null) {
			PIXCIDXXSI3170Parms.keeper.camlinkparm[this.getUnitID()]
				= new KxclibCamLinkSerialControlParms(videoimageobj != null);
		}
		if ((opts & 4) != 0
		 || PIXCIDXXSI3170Parms.keeper.clserparm[this.getUnitID()] == null) {
			PIXCIDXXSI3170Parms.keeper.clserparm[this.getUnitID()]
				= new CamLinkCOMSerialControlParms("EPX",8);
		}
		camstate = (SiliconImaging3170State)
			PIXCIDXXSI3170Parms.keeper.camstate[this.getUnitID()].clone();
		// Without a video image object the control uses a Camera Link COM-port serial channel with
		// clserparm; with one it uses the board's own Camera Link serial channel with camlinkparm.
		// Option bit 0x40 passes NOSHOWANDTELL to the control.
		camctrl = pan_camctrl = new SiliconImaging3170Control(
			this,
			(SiliconImaging3170State)camstate,
			(videoimageobj == null
			)?	PIXCIDXXSI3170Parms.keeper.clserparm[this.getUnitID()]
			:	PIXCIDXXSI3170Parms.keeper.camlinkparm[this.getUnitID()],
			camtitle,
			cameraName(submodel),
			"",
			(videoimageobj == null
			)?	new CamLinkCOMSerialControl("EPX",8)
			:	new KxclibCamLinkSerialControl(pxlib,this.getUnitID()), (opts & 0x40) != 0 ? CameraControlPanel.NOSHOWANDTELL : 0 );

		/*
		 *	Automatic Gain Control
		 *
		 *	Adjusts only one parameter.
		 */
		pan_agc = new AGCPanel(
			this,
			this,
			(SiliconImaging3170State)camstate,pan_camctrl,
			PIXCIDXXSI3170Parms.keeper.agcparm[this.getUnitID()],
			PIXCIDXXSI3170Parms.keeper.rs232parm[this.getUnitID()]);

		MoiFrases moiframes = new MoiFrases(this.getClass());

		/*
		 *	Video Mode = Snap/Live 
		 */
		/*
		 *	Internal ID names doubled as Frases on GUI
		 */
		Kxcdevinfo kxcdevinfo = ((Kxclib)pxlib).getKxcdevinfo(this.getUnitID());
		// Item values are the characters 'c' and 's' so they match camstate.videoMode as tested in
		// setMuiDisable and cameraToFormatAndWidgets.
		lst_videoMode = new MuiListInput(
			this,
			new RefIntVar(((SiliconImaging3170State)camstate).videoMode),
			moiframes,"Camera Video Mode",
			MuiStyle1.intWidth,true,
			32);
		lst_videoMode.addItem(moiframes,
					"Continuous",(int)'c');
		lst_videoMode.addItem(moiframes,
					"Single Shot",(int)'s');
		lst_videoMode.fixVar();
		lst_videoMode.setTip(moiframes,"Camera's operating mode; a duplicate"
			+" of the Video Mode control for convenience. See"
			+" the Silicon Imaging camera's manual for"
			+" more information.");
		
		/*
		 *	Bits = 8, 12 bits
		 */
		lst_bits = new MuiListInput(
			this,
			new RefIntVar(adjstate.bits),
			moiframes,"Bit Depth",
			MuiStyle1.intWidth,true,
			32);
		lst_bits.addItem(moiframes,
					"8 Bits",8);
		lst_bits.addItem(moiframes,
					"12 Bits",12);
		lst_bits.fixVar();
		lst_bits.setTip(moiframes,
			"Capture 12 bits per pixel value for higher"
			+ " dynamic range,"
			+ " 8 bits for smaller saved image sizes and"
			+ " reduced PCI bus overhead.");

		/*
		 *	Bit Packing
		 */
		lst_bitpack = new MuiListInput(
			this,
			new RefIntVar(adjstate.bitpack),
			moiframes,"Bit Packing",
			MuiStyle1.intWidth,true,
			32);
		lst_bitpack.addItem(moiframes,
					"16 Bits",16);
		// The 12-bit packed choice is offered only on the model series that packs, and only when
		// device info is missing or reports FPGA level 2 or later; otherwise 16 is the sole item.
		if (   fpgaCL2E1Series(model)
		    && (kxcdevinfo==null || kxcdevinfo.fpgalevel>=2) ) {
			lst_bitpack.addItem(moiframes,
					"12 Bits",12);
		}
		lst_bitpack.fixVar();
		lst_bitpack.setTip(moiframes,
			"With a Bit Depth of 12:"
			+" Select unpacked, 16 bits, for faster display rates"
			+" and processing; select 12 bits for a smaller frame buffer,"
			+" more frame buffers in a given amount of memory, and smaller and more efficient video to disk files.");
		
		/*
		 *	Model: Monochrome, RGB
		 */
		/*
		 *	Internal ID names doubled as Frases on GUI
		 */
		lst_cameramodel = new MuiListInput(
			this,
			new RefIntVar(adjstate.cameraAndPixelFormat),
			moiframes,"Camera Model",
			MuiStyle1.intWidth,true,
			32);
		// Monochrome is stored as 1 and RGB as 'C'; setMuiDisable and widgetsToCameraAndFormat
		// test exactly these values.
		lst_cameramodel.addItem(moiframes,
					"Monochrome",1);
		lst_cameramodel.addItem(moiframes,
					"RGB",(int)'C');
		lst_cameramodel.fixVar();

		/*
		 *	Mode = Single Shot & Continuous
		 */
		dox_mode = new MuiDoxInput(
			this,
			new RefIntVar(adjstate.trigmode),
			-1,
			true,
			131072);
		// The values 's' and 'c' map to PRINC bit 2 clear and set in the format conversions.
		dox_mode.add(moiframes,"Single Shot",(int)'s',true);
		dox_mode.add(moiframes,"Continuous",(int)'c',true);
		dox_mode.fixVar();
		dox_mode.setTip(moiframes,"In camera modes where initiation of"
			+" each exposure is controlled externally (to the camera),"
			+" whether the imaging board is to continuously generate"
			+" periodic exposure pulses.");

		/*
		 *	Input: None, Rising Edge, and Falling Edge
		 */
		/*
		 *	Internal ID names doubled as Frases on GUI
		 */
		lst_triggerinput = new MuiListInput(
			this,
			new RefIntVar(adjstate.triginput),
			moiframes,"Trigger Input",
			MuiStyle1.intWidth,true,
			32);
		// The values 'n', '+' and '-' map to PRINC bits 0 and 0x10 in widgetsToCameraAndFormat and
		// are decoded back in formatToCameraAndWidgets.
		lst_triggerinput.addItem(moiframes,
					"None",(int)'n');
		lst_triggerinput.addItem(moiframes,
					"Rising Edge",(int)'+');
		lst_triggerinput.addItem(moiframes,
					"Falling Edge",(int)'-');
		lst_triggerinput.fixVar();
		lst_triggerinput.setTip(moiframes,"In camera modes where initiation of"
			+" each exposure is controlled externally (to the camera),"
			+" how each single exposure is to be triggered:"
			+" By clicking Snap (no external trigger),"
			+" the rising edge of an external trigger,"
			+" or the falling edge of an external trigger.");

		/*
		 *	Live Rate for Trigger = None && Mode = Continuous
		 */
		ni_framerate = new MuiNumInput(this,
				moiframes,"Controlled Frame Rate",null,
				new RefDblVar(adjstate.framerate),
				new MoiConstraintDblFreq(
					0.005,15.0),
				new MoiStrDblFreq(
					102,2,MuiStyle1.intWidth,
					262150,
					262144,
					262144),
				new MoiIncDecDbl(1.0),MuiStyle1.intWidth,
				-1069481952);
		// The initial bounds of 0.005 to 15 are replaced by setMuiConstraints with 0.001 up to
		// adjstate.maxframerate.
		ni_framerate.setTip(moiframes,"In camera modes where the initiation of"
			+" each exposure is controlled externally (to the camera)"
			+" and where the imaging board is generating periodic"
			+" exposure pulses,"
			+" the period, or rate, of the exposure pulses.");

		/*
		 *	Retrigger Rate for Trigger = +-
		 */
		ni_trigerate = new MuiNumInput(this,
				moiframes,"Min. Retrigger Period",null,
				new RefDblVar(adjstate.framerate),
				new MoiConstraintDblFreq(
					0.005,15.0),
				new MoiStrDblFreq(
					102,2,MuiStyle1.intWidth,
					262240,
					64,
					262144),
				new MoiIncDecDbl(0.10),MuiStyle1.intWidth,
				-1069481952);
		// This widget shares adjstate.framerate with ni_framerate, so both show the same value.
		ni_trigerate.setTip(moiframes,"The minimum period after application"
			+" of one trigger during which any additional triggers"
			+" are ignored.");

		pan_whitebalance2 = new WhiteBalance2Panel(
			this,
			pan_camctrl,
			pxlib,videoimageobj,imagevorker,
			PIXCIDXXSI3170Parms.keeper.wbparm[this.getUnitID()],
			513 );

		// These helpers set ni_sharpen and lst_bayeralg, which the layout and setMuiDisable check
		// for null before use.
		addBayerSharpenWidget(moiframes);
		addBayerAlgWidget(moiframes);
		addOrientWidget(moiframes,false);

		flp_framerate = new MuiFlip();
		flp_framerate.addFlip(102,ni_framerate);
		flp_framerate.addFlip(116,ni_trigerate);

		/*
		 *	Update the widgets to the current state.
		 */
		this.getMuiInput(null);
		// getMuiInput(null) above reads every widget so adjstate agrees with the lists' fixed
		// values; enabled states are then set while card and card0 are still null, which skips the
		// tab switching.
		this.setMuiDisable(camstate);

		MuiBoxN box_triggeravl = new MuiBoxN(moiframes,"Trigger",
				new GridBagLayout(),3407872);
		AwtX.gridBagAdd(box_triggeravl,0,-1,1,2,GridBagConstraints.EAST,lst_videoMode);
		AwtX.gridBagAdd(box_triggeravl,0,-1,1,2,GridBagConstraints.EAST,flp_framerate);
		AwtX.gridBagAdd(box_triggeravl,0,-1,1,2,GridBagConstraints.EAST,lst_triggerinput);
		AwtX.gridBagAdd(box_triggeravl,0,-1,1,4,GridBagConstraints.EAST,dox_mode,MuiStyle.getScaledVerticalInsets(50));

		MuiBoxN box_resolution = new MuiBoxN(moiframes,"Resolution",
				new GridBagLayout(),3407872);
		AwtX.gridBagAdd(box_resolution,0,-1,1,1,GridBagConstraints.EAST,lst_bits);
		// The packing list is laid out only on the series that supports packing, matching the item
		// choice above.
		if (fpgaCL2E1Series(model))
			AwtX.gridBagAdd(box_resolution,0,-1,1,1,GridBagConstraints.EAST,lst_bitpack);
		AwtX.gridBagAdd(box_resolution,0,-1,1,1,GridBagConstraints.EAST,lst_cameramodel);

		if (ni_sharpen != null) {
			AwtX.gridBagAdd(box_resolution,0,-1,1,1,GridBagConstraints.EAST,ni_sharpen);
		}

		if (lst_bayeralg != null) {
			AwtX.gridBagAdd(box_resolution,0,-1,1,1,GridBagConstraints.EAST,lst_bayeralg);
		}

		AwtX.gridBagAdd(box_resolution,0,-1,1,1,GridBagConstraints.EAST,lst_orient);
		AwtX.gridBagAdd(box_resolution,0,-1,1,1,GridBagConstraints.EAST,GridBagConstraints.HORIZONTAL,btn_aoiall,MuiStyle.getScaledVerticalInsets());
		AwtX.gridBagAdd(box_resolution,0,-1,1,1,GridBagConstraints.EAST,GridBagConstraints.HORIZONTAL,btn_aoisub);

		/*
		 *	Res	Resolution: Bits, Model, Orientation
		 *	Buf	Capture Buffer
		 *	Trig	Trigger: Rate, Source, Mode
		 *	Agc	Auto Gain Control
		 */
		card0 = new MuiCard(
			393216);
		card0.addCard(moiframes,"Res","Capt Res",
			box_resolution);
		// box_bufs, box_live, pan_saved and the AOI buttons come from the superclass.
		card0.addCard(moiframes,"Buf","Capt Buf",box_bufs);
		card0.addCard(moiframes,"Trig","Capt Trig",
			box_triggeravl);
		
		/*
		 *	Capt	Capture
		 *	Preset	Preset menu
		 *	Color	White Balance, Color
		 *	Norm	Pixel Normalization
		 */
		card = new MuiCard(
			1310720);
		// The Capt tab holds the inner tab set with the live controls beside it.
		card.addCard(moiframes,"Capt",new MuiBox1(moiframes,"Capture",
			new MuiBorderPanel(null,null,card0,null,box_live)));
		card.addCard(moiframes,"Preset",pan_saved);
		if (pan_whitebalance2 != null)
			card.addCard(moiframes,"Color","Color",
			new MuiBox1(moiframes,"Color & White Balance",
					pan_whitebalance2));
		if (pan_agc != null) {
			// The AGC tab goes into the inner card0, after Trig, not into the outer card.
			card0.addCard(moiframes,"Agc",
				new MuiBox1(moiframes, "Auto Gain Control", pan_agc));
		}
		card.addCard(moiframes,"Norm",
			new MuiBox1(moiframes,"Pixel Normalization",
				new PIXCIDXXGainOffsetPanel(pxlib,videoimageobj,imagevorker,true,true)));

		this.swingSetLayout(new BorderLayout());
		this.swingAdd("East",new MuiBox1(camtitle,pan_camctrl));
		// The title is the board name when there is no video image object, otherwise the
		// configured model name for its unit.
		this.swingAdd("Center",new MuiBox1((videoimageobj == null
					)?	pxlib.getBoardName()
					:	pxlib.modelName(pxlib.getConfModel(videoimageobj.getUnitID()),true)
					,card));
		pack();
		setVisible(true);
		// setHooks runs last, once every widget exists and the window is shown.
		super.setHooks();
	}

	/**
	 * Saves state for the next window on this unit before disposing the camera control, because
	 * the camera state and serial parameters are read from pan_camctrl.
	 */
	public void
	dispose() {
		if (pan_camctrl != null) {
			/*
			 *	Save camera and serial state in keeper
			 */
			try {
				// If the control's camera state is of another class the cast fails, and the
				// previous keeper copy is kept.
				PIXCIDXXSI3170Parms.keeper.camstate[this.getUnitID()]
					= (SiliconImaging3170State)pan_camctrl.getCameraState();
			} catch (ClassCastException e) {
			}
			// The control holds one serial parameter object; it is stored only into the keeper
			// slot whose current object has the same class name, so each slot keeps its own type.
			if (pan_camctrl.getRS232Parms().getClass().getName()
			.equals(
				PIXCIDXXSI3170Parms.keeper.rs232parm[this.getUnitID()].getClass().getName()) ) {
				PIXCIDXXSI3170Parms.keeper.rs232parm[this.getUnitID()]
					= (RS232SerialControlParms)pan_camctrl.getRS232Parms();
			}
			if (pan_camctrl.getRS232Parms().getClass().getName()
			.equals(
				PIXCIDXXSI3170Parms.keeper.camlinkparm[this.getUnitID()].getClass().getName()) ) {
				PIXCIDXXSI3170Parms.keeper.camlinkparm[this.getUnitID()]
					= (KxclibCamLinkSerialControlParms)pan_camctrl.getRS232Parms();
			}
			if (pan_camctrl.getRS232Parms().getClass().getName()
			.equals(
				PIXCIDXXSI3170Parms.keeper.clserparm[this.getUnitID()].getClass().getName()) ) {
				PIXCIDXXSI3170Parms.keeper.clserparm[this.getUnitID()]
					= (CamLinkCOMSerialControlParms)pan_camctrl.getRS232Parms();
			}
			PIXCIDXXSI3170Parms.keeper.adjstate[this.getUnitID()]
				= (PIXCIDXXSI3170State)adjstate.clone();
		}
		if (pan_camctrl != null) {
			pan_camctrl.dispose();
		}
		// White balance and AGC parameters are saved as copies taken from their panels.
		if (pan_whitebalance2 != null) {
			PIXCIDXXSI3170Parms.keeper.wbparm[this.getUnitID()]
				= pan_whitebalance2.getParmsCopy();
		}
		if (pan_agc != null) {
			PIXCIDXXSI3170Parms.keeper.agcparm[this.getUnitID()]
				= (PIXCIDXXSI3170AGCParms)pan_agc.getParmsCopy();
		}
		super.dispose();
	}

	public static int
	getAdjustPanelType() {
		return	(TYPECAMERACUSTOM);
	}

	/**
	 * Copies widget values into adjstate, where inputee names the widget that changed and null
	 * means all. The two rate widgets share framerate, so only the one that changed is read. With
	 * null both are read, and ni_trigerate's value, read last, is kept.
	 */
	void
	getMuiInput(Object inputee) {
		adjstate.bits = lst_bits.getTheVar().get();
		adjstate.bitpack = lst_bitpack.getTheVar().get();
		adjstate.cameraAndPixelFormat =
			lst_cameramodel.getTheVar().get();
		adjstate.trigmode = dox_mode.getTheVar().get();
		adjstate.triginput = lst_triggerinput.getTheVar().get();
		if (inputee == null || inputee == ni_framerate) {
			adjstate.framerate =
				((RefDbl)ni_framerate.getTheVar()).get();
		}
		if (inputee == null || inputee == ni_trigerate) {
			adjstate.framerate =
				((RefDbl)ni_trigerate.getTheVar()).get();
		}
		super.getMuiInput(inputee);
	}

	/**
	 * Inverse of getMuiInput: pushes adjstate and camstate.videoMode back into the widgets,
	 * showing framerate in both rate widgets.
	 */
	void 
	setMuiInput() {
		lst_videoMode.updateVar(((SiliconImaging3170State)camstate).videoMode);
		lst_bits.updateVar(adjstate.bits);
		lst_bitpack.updateVar(adjstate.bitpack);
		lst_cameramodel.updateVar(adjstate.cameraAndPixelFormat);
		ni_framerate.updateVar(adjstate.framerate);
		ni_trigerate.updateVar(adjstate.framerate);
		lst_triggerinput.updateVar(adjstate.triginput);
		dox_mode.updateVar(adjstate.trigmode);
		super.setMuiInput();
	}

	/**
	 * Enables widgets from the current settings. When any trigger widget turns from inactive to
	 * active, it brings the Capt and Trig tabs forward so that widget is in view.
	 */
	void
	setMuiDisable(
		CameraState	camstate,
		Kpxvidstate	kpxvidstate) {
		SiliconImaging3170State atomstate
			= (SiliconImaging3170State)camstate;

		/*
		 *	Bayer widgets only for the RGB camera
		 */
		if (ni_sharpen != null)
			ni_sharpen.setActive((adjstate.cameraAndPixelFormat=='C'),0);
		if (lst_bayeralg != null)
			lst_bayeralg.setActive((adjstate.cameraAndPixelFormat=='C'),0);
		// Video mode can only be changed while the camera control's serial channel is open or
		// offline.
		lst_videoMode.setActive(pan_camctrl.isChannelOpenOrOffline(),0);
		lst_bits.setActive(true,0);
		// Packing matters only above 8 bits.
		lst_bitpack.setActive((adjstate.bits!=8),0);
		lst_cameramodel.setActive(true,0);
		// The Color tab's state follows the RGB choice; card is null during construction, and any
		// IllegalArgumentException from the card is ignored.
		try {
			if (card != null)
				card.setDisabledAndUnset(
					adjstate.cameraAndPixelFormat=='C', "Color");
		} catch (IllegalArgumentException eiae) {
		}
		// Active states before the update, compared afterwards to detect widgets that just became
		// active.
		boolean dox_active = dox_mode.getActive();
		boolean lst_active = lst_triggerinput.getActive();
		boolean frl_active = ni_framerate.getActive();
		boolean fri_active = ni_trigerate.getActive();
		// Trigger mode and trigger input apply only in single-shot video mode 's'.
		dox_mode.setActive(atomstate.videoMode=='s',0);
		lst_triggerinput.setActive(atomstate.videoMode=='s',0);
		// The periodic rate applies only in mode 's' with no external trigger and with the board
		// generating pulses (trigmode 'c'). Example: videoMode 's', triginput 'n' and trigmode 's'
		// leave it inactive.
		ni_framerate.setActive(atomstate.videoMode=='s'
			&& adjstate.triginput == 'n'
			&& adjstate.trigmode == 'c',0);
		// The retrigger period applies with either edge trigger, whatever the video mode.
		ni_trigerate.setActive(adjstate.triginput == '+'
			|| adjstate.triginput == '-',0);
		flp_framerate.setFlip((adjstate.triginput == '+'
			|| adjstate.triginput == '-')? 116
						   : 102);

		/*
		 *	Show the trigger card when any
		 *	trigger widget becomes active.
		 */
		if ( (!dox_active && dox_mode.getActive())
		  || (!lst_active && lst_triggerinput.getActive())
		  || (!frl_active && ni_framerate.getActive())
		  || (!fri_active && ni_trigerate.getActive()) ) {
			try {
				if (card != null && card0 != null) {
					card.setCard("Capt");
					card0.setCard("Trig");
				}
			} catch (IllegalArgumentException eiae) {
			}
		}
		// AGC is enabled only while the serial channel is open or offline.
		if (pan_agc != null)
			pan_agc.setActive(pan_camctrl.isChannelOpenOrOffline());
		super.setMuiDisable(camstate,kpxvidstate);
	}

	/**
	 * Bounds both rate widgets to 0.001 through adjstate.maxframerate, as last set by
	 * cameraToFormatAndWidgets, and clamps the stored rate to the same range. Example:
	 * maxframerate 11.5 with framerate 20 gives 11.5, and framerate 0 gives 0.001.
	 */
	void
	setMuiConstraints(
		CameraState	camstate,
		Kpxvidstate	kpxvidstate) {
		SiliconImaging3170State atomstate
			= (SiliconImaging3170State)camstate;
		ni_framerate.setConstraintsAndFix(new MoiConstraintDblFreq(
			0.001,adjstate.maxframerate));
		ni_trigerate.setConstraintsAndFix(new MoiConstraintDblFreq(
			0.001,adjstate.maxframerate));

		adjstate.framerate = Math.min(adjstate.maxframerate,
			Math.max(0.001,adjstate.framerate));
		super.setMuiConstraints(camstate,kpxvidstate);
	}

	/**
	 * Reads an existing capture format back into camstate and adjstate, recomputes field
	 * periodicity, then rewrites the camera command stream into the format.
	 */
	void
	formatToCameraAndWidgets(
		CameraState	camstate,
		Kpxvidstate	kpxvidstate) {
		SiliconImaging3170State atomstate
			= (SiliconImaging3170State)camstate;

		// A saved video mode is accepted only if it is nonzero and one of the list's items, 'c' or
		// 's'; anything else leaves camstate unchanged.
		if (   kpxvidstate.vidformat.fgcamdope[0] != 0
		    && lst_videoMode.hasItem(kpxvidstate.vidformat.fgcamdope[0]) ) {
			atomstate.videoMode
				= kpxvidstate.vidformat.fgcamdope[0];
		}
		atomstate.aoiHeight = kpxvidstate.vidformat.yviddim[1];
		adjstate.bits = kpxvidstate.vidformat.dat.pixbits[0][0][1];
		// The pixel clock is stored as a ratio, which cameraToFormatAndWidgets writes in
		// thousandths; for example 48000/1000 gives 48.0. A zero numerator or denominator keeps
		// the old value.
		if (  kpxvidstate.vidformat.is.pixelclkfreq[0] != 0
		   && kpxvidstate.vidformat.is.pixelclkfreq[1] != 0) {
			atomstate.pixelclk =
				(double)kpxvidstate.vidformat.is.pixelclkfreq[0]
			       /(double)kpxvidstate.vidformat.is.pixelclkfreq[1];
		}
		// PRINC bit 2 set means the board generates periodic pulses (trigmode 'c'); clear means
		// single shot ('s').
		if ((kpxvidstate.xcdxxformat.PRINC & 2) == 0)
			adjstate.trigmode = 's';
		else	adjstate.trigmode = 'c';
		// Bit 0 enables the external trigger and bit 0x10 selects its falling edge, with 0x10
		// ignored while bit 0 is clear. The mask leaves four values, and all four have a case.
		switch (kpxvidstate.xcdxxformat.PRINC & 0x11) {
		case	0:
		case	0x10:
			adjstate.triginput = 'n';
			break;
		case	1:
			adjstate.triginput = '+';
			break;
		case	0x11:
			adjstate.triginput = '-';
			break;
		}
		// The counts are converted only while a pixel clock is known, the same condition ratecalc
		// uses when writing them.
		if (atomstate.pixelclk != 0.) {
			double infactor = 2. / (atomstate.pixelclk * 1000000.);

			// Masking with 0xffff undoes the sign of the short counts written by ratecalc, so a
			// stored 60000 reads back as 60000 rather than a negative number.
			int exsyncr = (kpxvidstate.xcdxxformat.exsync) & 0x0000ffff;
			int prinr   = (kpxvidstate.xcdxxformat.prin) & 0x0000ffff;
			// PRINC bits 7 to 9 hold ratecalc's halving count, 0 to 7.
			int prinexpmultr = (kpxvidstate.xcdxxformat.PRINC & 0x0380)>>7;

			// Frame rate from the stored 16-bit counts, doubled once per halving in PRINC bits
			// 7..9. Example: hperiod 50e-6 s with counts 200 and 1800 and no halving gives
			// 1/(2000*50e-6) = 10 Hz. A zero sum leaves the rate unchanged.
			double exsync = exsyncr * adjstate.hperiod * (1<<prinexpmultr);
			double prin   = prinr   * adjstate.hperiod * (1<<prinexpmultr);
			if (exsync + prin != 0.) {
				adjstate.framerate 
					= 1./ (exsync + prin);
			}
				
		}
		// Field periodicity is recomputed from the PRINC bits just read.
		framemode(kpxvidstate);
		super.formatToCameraAndWidgets(camstate,kpxvidstate);
		/*
		 *	Put camera settings into the format's
		 *	camera control data.
		 */
		uploadCameraToFormat(camstate,kpxvidstate);
	}

	/**
	 * Pushes camera settings into the format and derives adjstate.hperiod and
	 * adjstate.maxframerate from them before recalculating the rate counts.
	 */
	void
	cameraToFormatAndWidgets(
		CameraState	camstate,
		Kpxvidstate	kpxvidstate) {
		SiliconImaging3170State atomstate
			= (SiliconImaging3170State)camstate;
		kpxvidstate.vidformat.yviddim[1] = atomstate.aoiHeight;
		// The pixel clock is stored as thousandths over 1000; for example 42.5 becomes 42500/1000,
		// and formatToCameraAndWidgets divides them back.
		kpxvidstate.vidformat.is.pixelclkfreq[0]
			= IntX.round(atomstate.pixelclk*1000.);
		kpxvidstate.vidformat.is.pixelclkfreq[1] =	1000;
		// Line period is the extended line time plus 2100 pixel clocks, divided by 1e6. Example:
		// extendedLineTime 0 and pixelclk 42 give (0 + 50)/1e6 = 50e-6.
		adjstate.hperiod
			= (atomstate.extendedLineTime+2100./atomstate.pixelclk)/1000000.;
		// Fastest rate is one frame of aoiHeight lines plus the exposure. Example: 1536 lines at
		// 50e-6 is 0.0768, plus exposure 10/1000 = 0.01, giving 1/0.0868, about 11.52. A zero
		// pixel clock with a nonzero height makes hperiod infinite and this rate 0.
		adjstate.maxframerate
			= 1./(atomstate.aoiHeight*adjstate.hperiod
			      +atomstate.exposure/1000.);
		// Continuous video mode forces single shot with no trigger input: PRINC bits 0 and 1 are
		// cleared and bit 3 is set. framemode reads bit 3 as periodicity 1, and
		// widgetsToCameraAndFormat keeps that bit.
		if (atomstate.videoMode == 'c') {
			adjstate.trigmode = 's';
			adjstate.triginput = 'n';
			kpxvidstate.xcdxxformat.PRINC &= ~3;
			kpxvidstate.xcdxxformat.PRINC |= 0x8;
		} else	kpxvidstate.xcdxxformat.PRINC &= ~0x8;
		// The counts are rewritten for the new hperiod and exposure.
		ratecalc(camstate,kpxvidstate);
		super.cameraToFormatAndWidgets(camstate,kpxvidstate);
		uploadCameraToFormat(camstate,kpxvidstate);
	}

	/**
	 * Applies the widget choices already copied into adjstate to the format (pixel layout, trigger
	 * bits and rate counts), then rewrites the camera command stream.
	 */
	void
	widgetsToCameraAndFormat(
		CameraState	camstate,
		Kpxvidstate	kpxvidstate,
		Object		inputee) {
		SiliconImaging3170State atomstate
			= (SiliconImaging3170State)camstate;
		// Switching camera model reloads defaults from a scratch state for submodel 7169
		// (monochrome) or 7170 (RGB): Bayer parameters, color space, data layout and offsets, with
		// the Bayer algorithm choice following. If initStateCopy fails the error is posted and
		// nothing is copied.
		if (inputee == lst_cameramodel && pxlib != null) {
			try {
				Kpxvidstate mono_kpxvidstate = new Kpxvidstate();
				Kpxdevinfo kpxdevinfo = new Kpxdevinfo();
				kpxdevinfo.model = model;
				switch (adjstate.cameraAndPixelFormat) {
				case 1:
					kpxdevinfo.submodel = 7169;
					break;
				case 'C':
					kpxdevinfo.submodel = 7170;
					break;
				}
				pxlib.initStateCopy(0,0,mono_kpxvidstate,kpxdevinfo,"default",31232);
				kpxvidstate.vidimage.bp
					= mono_kpxvidstate.vidimage.bp;
				captadjparms.bayeralg = kpxvidstate.vidimage.bp.arg[0];
				kpxvidstate.vidimage.cs
					= mono_kpxvidstate.vidimage.cs;
				kpxvidstate.vidformat.dat = mono_kpxvidstate.vidformat.dat;
				kpxvidstate.vidformat.xvidoffset = mono_kpxvidstate.vidformat.xvidoffset;
				kpxvidstate.vidformat.yvidoffset = mono_kpxvidstate.vidformat.yvidoffset;
			} catch (JpxerrnoException jpxerrno) {
				ErrLog.post(this,jpxerrno);
			}
		}
			
		// Both pixbits entries get the chosen depth; formatToCameraAndWidgets reads index 1 back.
		kpxvidstate.vidformat.dat.pixbits[0][0][0]
			= adjstate.bits;
		kpxvidstate.vidformat.dat.pixbits[0][0][1]
			= adjstate.bits;
		// Above 8 bits, pixmems is 2 with horizontal grouping 2; on the packing series with 12-bit
		// packing, pixmems becomes 0x1003 and grouping stays 2. At 8 bits pixmems is 1 and
		// grouping is 4.
		if (adjstate.bits > 8) {
			kpxvidstate.vidformat.dat.pixmems[0] = 2;
			kpxvidstate.vidformat.xviddim[3] = 2;
			kpxvidstate.vidformat.xdatdim[3] = 2;
			if (   fpgaCL2E1Series(model)
			    && adjstate.bitpack == 12) {
				/*
				 *	12 bit packed pixels
				 */
				kpxvidstate.vidformat.dat.pixmems[0] = 0x1003;
				kpxvidstate.vidformat.xviddim[3] = 2;
				kpxvidstate.vidformat.xdatdim[3] = 2;
			}
		} else {
			kpxvidstate.vidformat.dat.pixmems[0] = 1;
			kpxvidstate.vidformat.xviddim[3] = 4;
			kpxvidstate.vidformat.xdatdim[3] = 4;
		}

		// Keeps only bit 3, the continuous video mode flag from cameraToFormatAndWidgets, and
		// rebuilds the other PRINC bits from adjstate.
		kpxvidstate.xcdxxformat.PRINC &= 0x8;
		kpxvidstate.xcdxxformat.prin = 0;
		// An external trigger always uses trigmode 'c', so PRINC bit 2 is set whenever an edge is
		// selected.
		if (adjstate.triginput != 'n')
			adjstate.trigmode = 'c';
		if (adjstate.trigmode == 'c')
			kpxvidstate.xcdxxformat.PRINC |= 2;
		// ratecalc changes only bits 7 to 9 of PRINC, so the trigger bits set below are kept.
		ratecalc(camstate,kpxvidstate);
		// This is the encoding formatToCameraAndWidgets decodes: 'n' clears bit 0, '+' sets bit 0
		// and clears 0x10, and '-' sets both.
		switch (adjstate.triginput) {
		case	'n':	/* no external trigger */
			kpxvidstate.xcdxxformat.PRINC &= ~1;
			break;
		case	'+':       /* rising edge trigger */
			kpxvidstate.xcdxxformat.PRINC |= 0x1;
			kpxvidstate.xcdxxformat.PRINC &= ~0x10;
			break;
		case	'-':       /* falling edge trigger */
			kpxvidstate.xcdxxformat.PRINC |= 0x1;
			kpxvidstate.xcdxxformat.PRINC |= 0x10;
			break;
		default:
			break;
		}
		super.widgetsToCameraAndFormat(camstate,kpxvidstate,inputee);
		uploadCameraToFormat(camstate,kpxvidstate);
	}

	/**
	 * Turns exposure and frame rate into 16-bit exsync and prin line counts plus a halving count
	 * in PRINC bits 7 to 9, and stores the rate actually reached in adjstate and in the format.
	 * Outside single-shot video mode, or with no pixel clock, both counts are written as 1 with no
	 * halving.
	 */
	private void
	ratecalc(CameraState camstate,Kpxvidstate kpxvidstate) {
		SiliconImaging3170State atomstate
			= (SiliconImaging3170State)camstate;

		// Clears the multiplier bits and the low 16 bits of both counts before the new values are
		// merged in.
		kpxvidstate.xcdxxformat.PRINC &= ~0x0380;
		kpxvidstate.xcdxxformat.prin &= ~(0xffff);
		kpxvidstate.xcdxxformat.EXSYNC &= ~0x00000000;
		kpxvidstate.xcdxxformat.exsync &= ~0xffff;
		double exsync = 1.;
		double prin = 1.;
		int prinexpmult = 0;
		if (   atomstate.videoMode=='s'
		    && atomstate.pixelclk != 0.) {
			double infactor = 2. / (atomstate.pixelclk * 1000000.);

			/*
			 *	Exposure and remaining frame period,
			 *	in line periods.
			 */
			exsync = atomstate.exposure/1000./adjstate.hperiod;
			// Example: hperiod 50e-6, exposure 10 and framerate 10 give exsync 0.01/50e-6 = 200
			// and prin 2000 - 200 = 1800, so the rate stays 10. With framerate 20, 1000 - 200 =
			// 800 is below aoiHeight 1536, so prin becomes 1536 and the rate drops to
			// 1/(1736*50e-6), about 11.52.
			prin = Math.max(1./(adjstate.hperiod*adjstate.framerate) - exsync,
					atomstate.aoiHeight);
			// The rate is recomputed from the counts so it reports what the board will actually
			// run at.
			adjstate.framerate 
				= 1./ ((prin + exsync)*adjstate.hperiod);

			/*
			 *	Scale down by the multiplier until
			 *	both values fit in 16 bits.
			 */
			while (prinexpmult < 7
			    && ((int)exsync > 65535 || (int)prin > 65535)) {
				// Example: exsync 200000 and prin 3000 halve twice to 50000 and 750 with
				// multiplier 2; formatToCameraAndWidgets multiplies by 1<<2 to recover the line
				// counts.
				exsync /= 2.;
				prin /= 2.;
				prinexpmult++;
			}
			// At seven halvings the multiplier is held at 7 and the counts are capped at 65535
			// so they still fit in 16 bits.
			if (prinexpmult >= 7) {
				prinexpmult = 7;
				exsync = Math.min(exsync,65535.);
				prin = Math.min(prin,65535.);
			}
		}
		// Counts are at least 1. The short cast keeps the low 16 bits, so values up to 65535 may
		// be stored as negative shorts and are masked back when read.
		double prinmax = Math.max(prin,1.);
		double exsyncmax = Math.max(exsync,1.);
		kpxvidstate.xcdxxformat.exsync = (short)(int)exsyncmax;
		kpxvidstate.xcdxxformat.prin = (short)(int)prinmax;
		/* 0-7 */
		kpxvidstate.xcdxxformat.PRINC |= (prinexpmult<<7);
		// The rate reached is also stored in the format as a ratio.
		kpxvidstate.vidformat.is.framerate
			= IntX.doubleToRatio(
				adjstate.framerate,1073741824,0);
		// Periodicity is refreshed because PRINC may have changed.
		framemode(kpxvidstate);
	}
	   
    	/**
    	 * Sets fieldperiodicity from PRINC. Bit 3 (continuous video mode) gives 1, and so does bit
    	 * 1 without bit 3. Bit 0 alone gives 2, and none of bits 0, 1 or 3 gives 4.
    	 */
    	private void
	framemode(Kpxvidstate kpxvidstate) {
		/*
		 *	Set field periodicity from the
		 *	trigger and mode bits
		 */
		if (   (kpxvidstate.xcdxxformat.PRINC & 1) != 0
		    && (kpxvidstate.xcdxxformat.PRINC & 2) == 0
		    && (kpxvidstate.xcdxxformat.PRINC & 8) == 0) {
			kpxvidstate.vidformat.is.fieldperiodicity = 2;
		} else if (   (kpxvidstate.xcdxxformat.PRINC & 2) != 0
		           && (kpxvidstate.xcdxxformat.PRINC & 8) == 0) {
			kpxvidstate.vidformat.is.fieldperiodicity = 1;
		} else {
			kpxvidstate.vidformat.is.fieldperiodicity = 4;
		}
		if ((kpxvidstate.xcdxxformat.PRINC & 8) != 0)
			kpxvidstate.vidformat.is.fieldperiodicity = 1;
	}

	/**
	 * Applies a new area of interest; window mode 'f' is left to the superclass. A null view
	 * restores the full 2048 by 1536 frame; otherwise the view is snapped to the format's
	 * grouping, and the camera stream is refreshed in both cases.
	 */
	protected void
	aoiToWidgetsAndCameraAndFormat(
		CameraState	camstate,
		Kpxvidstate	kpxvidstate,
		Jpxywindow	xviewrect,
		Jpxywindow	xdislimit,
		Jpxywindow	xdisview) {
		SiliconImaging3170State atomstate
			= (SiliconImaging3170State)camstate;
		if (atomstate.windowMode == 'f') {
			super.aoiToWidgetsAndCameraAndFormat(
				camstate,kpxvidstate,xviewrect,xdislimit,xdisview);
			return;
		}
		if (xdisview == null) {
			atomstate.aoiLeft         = 0;
			atomstate.aoiTop          = 0;
			atomstate.aoiWidth        = 2048;
			atomstate.aoiHeight       = 1536;
			kpxvidstate.vidformat.yviddim[1] = atomstate.aoiHeight;
			kpxvidstate.vidres.x.setmaxdatsamples = 1;
			kpxvidstate.vidres.x.setmaxvidsamples = 1;
			kpxvidstate.vidres.y.setmaxdatsamples = 1;
			kpxvidstate.vidres.y.setmaxvidsamples = 1;
		} else {
			/*
			 *	Align AOI vertically on lcm of 6
			 *	and vertical data grouping
			 */
			int samplefactor = 3 * 2;
			// Example: ydatdim[3] 4 makes the factor lcm(6, 4) = 12, so top 100 becomes 96, height
			// 500 becomes 492, and a height under 12 is raised to 12. A zero grouping is treated
			// as 1.
			int ydimmin = Math.max(1,kpxvidstate.vidformat.ydatdim[3]);
			samplefactor = IntX.lcm(samplefactor,ydimmin);
			atomstate.aoiTop = samplefactor * (xdisview.nwy / samplefactor);
			atomstate.aoiHeight = Math.max(samplefactor,samplefactor * (xdisview.ydim() / samplefactor));
			kpxvidstate.vidformat.yviddim[1] = atomstate.aoiHeight;
			kpxvidstate.vidres.y.setmidvidoffset = 0;
			/*
			 *	Align AOI horizontally on data grouping
			 */
			int xdatdim3 = Math.max(1,kpxvidstate.vidformat.xdatdim[3]);
			// The offset aligns on xvidoffset[3] while widths align on xdatdim[3]. Example:
			// xdatdim[3] 4 with width 1001 gives 1000 samples, and xvidoffset[3] 2 with left 13
			// gives offset 12.
			int xviddim3 = Math.max(1,kpxvidstate.vidformat.xvidoffset[3]);
			kpxvidstate.vidres.x.setmaxdatsamples = 0;
			kpxvidstate.vidres.x.setmaxvidsamples = 0;
			kpxvidstate.vidres.x.setmidvidoffset = 0;
			kpxvidstate.vidres.x.vidsamples 
			= kpxvidstate.vidres.x.datsamples
			= Math.max(xdatdim3,xdatdim3 * (xdisview.xdim() / xdatdim3));
			kpxvidstate.vidres.x.vidoffset = xviddim3 * (xdisview.nwx / xviddim3);
		}
		uploadCameraToFormat(camstate,kpxvidstate);
	}

	/**
	 * Sub-AOI capture is offered only at exactly the full 2048 by 1536 in both video and data
	 * samples, and never in window mode 'f'.
	 */
	protected boolean
	isCaptureSubEnabled(CameraState camstate,Kpxvidstate kpxvidstate) {
		SiliconImaging3170State atomstate
			= (SiliconImaging3170State)camstate;
		if (atomstate.windowMode == 'f') {
			return	(false);
		}
	 	if (   kpxvidstate.vidres.x.vidsamples == 2048
		    && kpxvidstate.vidres.x.datsamples == 2048
		    && kpxvidstate.vidres.y.vidsamples == 1536
		    && kpxvidstate.vidres.y.datsamples == 1536) {
			return	(true);
		} else	return	(false);
	}

	/**
	 * Outside window mode 'f' this is the complement of isCaptureSubEnabled: full-frame capture is
	 * offered whenever the resolution differs from 2048 by 1536.
	 */
	protected boolean
	isCaptureAllEnabled(CameraState camstate,Kpxvidstate kpxvidstate) {
		SiliconImaging3170State atomstate
			= (SiliconImaging3170State)camstate;
		if (atomstate.windowMode == 'f') {
			return	(false);
		}
	 	if (   kpxvidstate.vidres.x.vidsamples == 2048
		    && kpxvidstate.vidres.x.datsamples == 2048
		    && kpxvidstate.vidres.y.vidsamples == 1536
		    && kpxvidstate.vidres.y.datsamples == 1536) {
			return	(false);
		} else	return	(true);
	}

	/**
	 * The duplicate video mode list hands its value to the camera control's own list, lets the
	 * control act on it, and returns without the superclass handling. Any other input widget is
	 * first read into adjstate, then muiAction1 handles the event.
	 */
	public void
	muiAction(
		Object flag,
		Object inputer,
		Object extra) {
		if (flag == lst_videoMode) {
			pan_camctrl.lst_videoMode.updateVar(
				lst_videoMode.getTheVar().get());
			pan_camctrl.muiAction(pan_camctrl.lst_videoMode,null);
			return;
		} else if (flag instanceof MuiInput) {
			this.getMuiInput(flag);
		}
		super.muiAction1(flag,inputer);
	}

	/**
	 * Copies the camera control's upload command stream into cntldata8 just after the reset,
	 * transmit-EOT, receive-EOT and init sections, and records its length in cntlcntadj. The
	 * receive timeout and retry count are only ever raised, with retries set to one more than the
	 * control asks for.
	 */
	private void
	uploadCameraToFormat(
		CameraState	camstate,
		Kpxvidstate	kpxvidstate) {
		SiliconImaging3170State atomstate
			= (SiliconImaging3170State)camstate;
		try {
			byte[] cmd = pan_camctrl.getUploadDataStream();
			System.arraycopy(
				cmd,0,
				kpxvidstate.camcntl.cntldata8,
				kpxvidstate.camcntl.cntlcntreset
					+kpxvidstate.camcntl.cntlcntxmteot
					+kpxvidstate.camcntl.cntlcntrcveot
					+kpxvidstate.camcntl.cntlcntinit,
				cmd.length);
			kpxvidstate.camcntl.cntlcntadj = cmd.length;
			kpxvidstate.camcntl.cntlpause = pan_camctrl.getUploadDataPause();
			kpxvidstate.camcntl.cntlrcvtout
				= Math.max(
					kpxvidstate.camcntl.cntlrcvtout,
					pan_camctrl.getUploadDataTimeout());
			kpxvidstate.camcntl.cntlretries
				= Math.max(
					kpxvidstate.camcntl.cntlretries,
					pan_camctrl.getUploadDataRetries()+1);
		} catch (ArrayIndexOutOfBoundsException typeexp) {
			// A stream too long for cntldata8 makes arraycopy throw; the error is posted and
			// cntlcntadj keeps its old value.
			ErrLog.postError(
				this,
				mesgCamDataNotFit);
		} catch (SerialControlException jpxerrno) {
			ErrLog.post(this,jpxerrno);
		}
	}

	/**
	 * Inverse of uploadCameraToFormat: in control mode 4, the cntlcntadj bytes at the same offset
	 * are handed back to the camera control. A zero count, or any other mode, changes nothing.
	 */
	void
	downloadFormatToCamera(
		CameraState	camstate,
        	Kpxcamcntl	kpxcamcntl) {
    		switch (kpxcamcntl.cntlmode) {
    		case	4:
			if (kpxcamcntl.cntlcntadj != 0) {
				try {
					byte[] rply
					= new byte[kpxcamcntl.cntlcntadj];
					System.arraycopy(
						kpxcamcntl.cntldata8,
						kpxcamcntl.cntlcntreset
							+kpxcamcntl.cntlcntxmteot
							+kpxcamcntl.cntlcntrcveot
							+kpxcamcntl.cntlcntinit,
						rply,0,rply.length);
					pan_camctrl.setUploadDataStream(rply);
				} catch (SerialControlException jpxerrno) {
					ErrLog.post(this,jpxerrno);
				}
			}
			break;
    		default:
			break;
    		}
    	}

	/**
	 * Display name for the submodel, passed to the camera control; an unknown submodel gives an
	 * empty string.
	 */
	private String cameraName(int s){
		 switch(s){
		 case 7169 	: return "SI3170M";
		 case 7170 	: return "SI3170RGB";
		 case 7171 	: return "SI3171M";
		 case 7172 	: return "SI3171RGB";
		 case 7173 	: return "SI1280FM";
		 case 7174	: return "SI1280FRGB";
		 default:                              return "";
		 }
	}

    	/**
    	 * White balance panel whose preset modes are built by enumModeParms; it adds option 0x1000
    	 * to the options given.
    	 */
    	static class WhiteBalance2Panel
	extends PIXCIDXXWhiteBalance3Panel {

		private final PIXCIDXXSiliconImaging3170Adjust2 outer;

		public
		WhiteBalance2Panel(
			PIXCIDXXSiliconImaging3170Adjust2 outer,
			CameraControlPanel camctrl,
			Kpxlib		pxlib,
			VideoImageObj	videoimageobj,
			ImageVorkerVideo imagevorker,
			PIXCIDXXWhiteBalanceParms wbmodes,
			int		opts) {
			super(camctrl,pxlib,videoimageobj,imagevorker,wbmodes,
				opts | 0x1000);
			this.outer=outer;
		}

		/**
		 * Fills wbc for preset index stid and returns true, or returns false when indexToTriplet
		 * gives -1. The triplet packs contrast in bits 16 to 23, brightness in bits 8 to 15 and a
		 * Bayer index in bits 0 to 7.
		 */
		protected boolean
		enumModeParms(
			int		stid,
			PIXCIDXXWhiteBalanceParms.WBC		wbc) {

			if (indexToTriplet(stid) == -1) {
				return	(false);
			}
			int contrast = (indexToTriplet(stid) >> 16) & 0xff;
			int bright   = (indexToTriplet(stid) >>  8) & 0xff;
			int bayer    = (indexToTriplet(stid) >>  0) & 0xff;
			wbc.vidimage = new Kpxvidimage();
			// Unless option 0x200 is set, Bayer index 0 to 4 picks bp.arg[0]; any other index
			// leaves the fresh Kpxvidimage's value.
			if ((options & 0x200) == 0) {
				switch (bayer) {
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
			}
			wbc.vidimage.cs.mode = 0;
			// The key is _ncqmodes() * contrast + bright. Odd keys 3, 5 and 7 set cs.mode 1 and
			// fall through to the settings of keys 2, 4 and 6. Keys 0, 1 and any unlisted key use
			// gamma 700 and the identity matrix. Example: if _ncqmodes() is 2, contrast 1 and
			// bright 1 give key 3.
			switch (_ncqmodes() * contrast + bright) {
			default:
			case	0:
			case	1:
				wbc.vidimage.cs.mode = 0;
				wbc.vidimage.cs.order = 1;
				wbc.vidimage.wb.mode = 3;
				wbc.vidimage.wb.gamma[0][0] = 700;
				wbc.saturation = 100;
				PIXCIDXXWhiteBalance2Panel.setIdentity(wbc.ccintorgb);
				break;
			case	3:
				wbc.vidimage.cs.mode = 1;
				/* fall through */
			case	2:
				wbc.vidimage.cs.order = 1;
				wbc.vidimage.wb.mode = 3;
				wbc.vidimage.wb.brightreference[0][0] =  3496;
				wbc.vidimage.wb.brightreference[0][1] =  4390;
				wbc.vidimage.wb.brightreference[0][2] =  4285;
				wbc.vidimage.wb.brighttarget[0][0]    =  4127;
				wbc.vidimage.wb.brighttarget[0][1]    =  4095;
				wbc.vidimage.wb.brighttarget[0][2]    =  4159;
				wbc.vidimage.wb.darkreference[0][0] =  0;
				wbc.vidimage.wb.darkreference[0][1] =  0;
				wbc.vidimage.wb.darkreference[0][2] =  0;
				wbc.vidimage.wb.gamma[0][0] = 800;
				wbc.ccintorgb[1][1] =  1.355712890625;
				wbc.ccintorgb[1][2] = -0.22802734375;
				wbc.ccintorgb[1][3] = -0.15625;
				wbc.ccintorgb[1][4] =  0;
				wbc.ccintorgb[2][1] = -0.890625;
				wbc.ccintorgb[2][2] =  3.121337890625;
				wbc.ccintorgb[2][3] = -1.22509765625;
				wbc.ccintorgb[2][4] =  0;
				wbc.ccintorgb[3][1] = -0.307861328125;
				wbc.ccintorgb[3][2] = -1.279541015625;
				wbc.ccintorgb[3][3] =  2.63232421875;
				wbc.ccintorgb[3][4] =  0;
				wbc.saturation = 100;
				break;
			case	5:
				wbc.vidimage.cs.mode = 1;
				/* fall through */
			case	4:
				wbc.vidimage.cs.order = 1;
				wbc.vidimage.wb.mode = 3;
				wbc.vidimage.wb.brightreference[0][0] =  4066;
				wbc.vidimage.wb.brightreference[0][1] =  4034;
				wbc.vidimage.wb.brightreference[0][2] =  3970;
				wbc.vidimage.wb.brighttarget[0][0]    =  4384;
				wbc.vidimage.wb.brighttarget[0][1]    =  4084;
				wbc.vidimage.wb.brighttarget[0][2]    =  2902;
				wbc.vidimage.wb.darkreference[0][0] =  0;
				wbc.vidimage.wb.darkreference[0][1] =  0;
				wbc.vidimage.wb.darkreference[0][2] =  0;
				wbc.vidimage.wb.gamma[0][0] = 1000;
				wbc.ccintorgb[1][1] =  0.987576769338085;
				wbc.ccintorgb[1][2] = -0.3181767286923612;
				wbc.ccintorgb[1][3] =  0.3084980942012105;
				wbc.ccintorgb[1][4] =  0;
				wbc.ccintorgb[2][1] = -0.8943949149994622;
				wbc.ccintorgb[2][2] =  2.221578099352561;
				wbc.ccintorgb[2][3] = -0.31007085081831937;
				wbc.ccintorgb[2][4] =  0;
				wbc.ccintorgb[3][1] = -0.451557706404222;
				wbc.ccintorgb[3][2] = -3.0916613256610943;
				wbc.ccintorgb[3][3] =  4.513074892639447;
				wbc.ccintorgb[3][4] =  0;
				wbc.saturation = 100;
				break;
			case	7:
				wbc.vidimage.cs.mode = 1;
				/* fall through */
			case	6:
				wbc.vidimage.cs.order = 1;
				wbc.vidimage.wb.mode = 3;
				wbc.vidimage.wb.brightreference[0][0] =  4128;
				wbc.vidimage.wb.brightreference[0][1] =  4302;
				wbc.vidimage.wb.brightreference[0][2] =  3185;
				wbc.vidimage.wb.brighttarget[0][0]    =  4106;
				wbc.vidimage.wb.brighttarget[0][1]    =  4138;
				wbc.vidimage.wb.brighttarget[0][2]    =  4074;
				wbc.vidimage.wb.darkreference[0][0] =  0;
				wbc.vidimage.wb.darkreference[0][1] =  0;
				wbc.vidimage.wb.darkreference[0][2] =  0;
				wbc.vidimage.wb.gamma[0][0] = 800;
				wbc.ccintorgb[1][1] =  1.24169921875;
				wbc.ccintorgb[1][2] = -0.511474609375;
				wbc.ccintorgb[1][3] =  0.263916015625;
				wbc.ccintorgb[1][4] =  0;
				wbc.ccintorgb[2][1] = -0.842529296875;
				wbc.ccintorgb[2][2] =  2.04296875;
				wbc.ccintorgb[2][3] = -0.2001953125;
				wbc.ccintorgb[2][4] =  0;
				wbc.ccintorgb[3][1] = -0.455322265625;
				wbc.ccintorgb[3][2] = -2.180908203125;
				wbc.ccintorgb[3][3] =  3.651611328125;
				wbc.ccintorgb[3][4] =  0;
				wbc.saturation = 100;
				break;
			}
			// Every case above sets wb.mode to 3, so the matrix is always copied into csintorgb.
			if (wbc.vidimage.wb.mode
			 != 0) {
				LinearAlgebra.copy(
					wbc.ccintorgb,wbc.csintorgb);
			}
			// Copies row 0 of each white balance table into row 1, and gamma[0][0] into all three
			// channels of both rows, so both rows match the preset.
			for (int ccx = 0; ccx < 2; ccx++) {
				wbc.vidimage.wb.gamma[ccx][0]
				= wbc.vidimage.wb.gamma[ccx][1]
				= wbc.vidimage.wb.gamma[ccx][2]
				= wbc.vidimage.wb.gamma[0][0];
				wbc.vidimage.wb.darkreference[ccx][0]
				= wbc.vidimage.wb.darkreference[0][0];
				wbc.vidimage.wb.darkreference[ccx][1]
				= wbc.vidimage.wb.darkreference[0][1];
				wbc.vidimage.wb.darkreference[ccx][2]
				= wbc.vidimage.wb.darkreference[0][2];
				wbc.vidimage.wb.brighttarget[ccx][0]
				= wbc.vidimage.wb.brighttarget[0][0];
				wbc.vidimage.wb.brighttarget[ccx][1]
				= wbc.vidimage.wb.brighttarget[0][1];
				wbc.vidimage.wb.brighttarget[ccx][2]
				= wbc.vidimage.wb.brighttarget[0][2];
				wbc.vidimage.wb.brightreference[ccx][0]
				= wbc.vidimage.wb.brightreference[0][0];
				wbc.vidimage.wb.brightreference[ccx][1]
				= wbc.vidimage.wb.brightreference[0][1];
				wbc.vidimage.wb.brightreference[ccx][2]
				= wbc.vidimage.wb.brightreference[0][2];
			}
			return	(true);
		}
	}

    	/**
    	 * Auto gain panel that adjusts only camera exposure. It has a standard view with statistic
    	 * and target and an advanced view with every parameter.
    	 */
    	static class AGCPanel
	extends PIXCIDXXAGCPanel {

		protected PIXCIDXXSiliconImaging3170Adjust2 adjust;
		protected SiliconImaging3170State cam_state;
		protected SiliconImaging3170Control cam_ctrl;
		protected PIXCIDXXSI3170AGCParms parms;
		protected SerialControlParms rs232parms;

		protected MuiFlip flp_parms;
		protected MuiFlip flp_btn;
		protected MuiButton btn_advanced;
		protected MuiButton btn_standard;

		private final PIXCIDXXSiliconImaging3170Adjust2 outer;

		public
		AGCPanel(
			PIXCIDXXSiliconImaging3170Adjust2 outer,
			PIXCIDXXSiliconImaging3170Adjust2 adjust,
			SiliconImaging3170State cam_state,
			SiliconImaging3170Control cam_ctrl,
			PIXCIDXXSI3170AGCParms parms,
			SerialControlParms rs232parms) {

			// With no saved parameters, the panel starts from a keeper copy.
			super(adjust.pxlib,
				adjust.imageobj,
				adjust.imagevorker,
				cam_ctrl,
				(parms != null
				)?	parms
				:	(PIXCIDXXSI3170AGCParms)
					PIXCIDXXSI3170AGCParms.getKeeperCopy());
			this.outer=outer;
			this.adjust = adjust;
			this.cam_state = cam_state;
			this.cam_ctrl = cam_ctrl;
			this.rs232parms = rs232parms;
			// The superclass's parameter object, cast to this type so dispose can save it to the
			// keeper.
			this.parms = (PIXCIDXXSI3170AGCParms)super.parms;

			MoiFrases moiframes = new MoiFrases(this.getClass());
			btn_advanced = new MuiButton(this,moiframes,"Advanced >>",
					"AGC Advanced",MuiStyle1.intWidth,64);
			btn_standard = new MuiButton(this,moiframes,"<< Standard",
					"AGC Standard",MuiStyle1.intWidth,64);

			/* Advanced AGC parameters: statistic and accelerator */
			MuiPanel pan_stdparms = new MuiPanel(new GridBagLayout());
				AwtX.gridBagAdd(pan_stdparms,0,-1,1,1,GridBagConstraints.CENTER,lst_statistic);
				AwtX.gridBagAdd(pan_stdparms,0,-1,1,1,GridBagConstraints.CENTER,ni_target);
				AwtX.gridBagAdd(pan_stdparms,0,-1,1,1,GridBagConstraints.CENTER,lst_hysteresis);
				AwtX.gridBagAdd(pan_stdparms,0,-1,1,1,GridBagConstraints.CENTER,lst_aoisample);
				AwtX.gridBagAdd(pan_stdparms,0,-1,1,1,GridBagConstraints.CENTER,ni_accelerator);
				AwtX.gridBagAdd(pan_stdparms,0,-1,1,1,GridBagConstraints.CENTER,ni_updatetime);
				AwtX.gridBagAdd(pan_stdparms,0,-1,1,1,GridBagConstraints.CENTER,ni_updatefield);

			MuiBoxN box_hdr = new MuiBoxN(moiframes,"",new GridBagLayout(),
					3473408);
				AwtX.gridBagAdd(box_hdr,0,-1,1,1,GridBagConstraints.CENTER,on_mode, MuiStyle.getScaledVerticalInsets(0,75));

			/* Simple controls: statistic and target */
			MuiBoxN box_line = new MuiBoxN(moiframes,"",new GridBagLayout(),
					3473408);
				AwtX.gridBagAdd(box_line,0,-1,1,1,GridBagConstraints.CENTER,GridBagConstraints.NONE,       lst_statistic2);
				AwtX.gridBagAdd(box_line,0,-1,1,1,GridBagConstraints.CENTER,GridBagConstraints.NONE,       ni_target2);

			// Each view pairs with the button that switches to the other: key 's' shows box_line
			// with btn_advanced, and key 'a' shows the scroll panel with btn_standard.
			flp_btn = new MuiFlip();
				flp_btn.add("a",btn_advanced);
				flp_btn.add("s",btn_standard);
			flp_parms = new MuiFlip();
				flp_parms.add("s",box_line);
				flp_parms.add("a",new MuiScrollPanel(pan_stdparms,0,3));

			this.swingSetLayout(new BorderLayout());
			this.swingAdd("North",box_hdr);
			this.swingAdd("Center",flp_parms);
			this.swingAdd("South",
			new MuiBorderPanel(btn_aoi,null,null,null,flp_btn));
			setMuiDisable();
		}

		public void
		dispose() {
			PIXCIDXXSI3170AGCParms.setKeeper(parms);
			super.dispose();
		}

		protected void
		finalize() throws Throwable {
			super.finalize();
		}

		public void
		setMuiDisable() {
			super.setMuiDisable();
		}

		public void
		muiAction(
			Object	flag,
			Object	inputer,
			Object	extra)
		{
			// Button presses only swap the two views and are not passed on to the superclass.
			if (flag.equals(btn_advanced)) {
				flp_parms.setFlip("a");
				flp_btn.setFlip("s");
				return; 
			}

			if (flag.equals(btn_standard)) {
				flp_parms.setFlip("s");
				flp_btn.setFlip("a");
				return; 
			}
			// Turning AGC on is refused, and the switch reset to off, when the serial channel is
			// neither open nor offline or when lite mode disallows AGC.
			if (flag.equals(on_mode)) {
				if (!cam_ctrl.isChannelOpenOrOffline()) {
				 	ErrLog.postError(this,Frase.format(
						mesgNeeds232,
						new Frase(rs232parms.guiName())) );
					on_mode.updateVar(0);
					return;
				}
				if (XxapIpr.isLiteMode(true,mesgNameAGC)) {
					on_mode.updateVar(0);
					return;
				}
				setOnOff(on_mode.getTheVar().get() == 1, true);
				setMuiDisable();
				return;
			}
			super.muiAction(flag,inputer,extra);
		}

		/**
		 * Nudges exposure toward the target, only in exposure mode 's' and only when the statistic
		 * misses the target by more than accuracy. The step is 2.5% of exposure, multiplied by
		 * max(1, 2*accelerator) for each of the thresholds 0.0625, 0.125 and 0.25 the error
		 * exceeds. The result is clamped to the camera's minimum and maximum exposure.
		 */
		public void
		run1(double statistic,double target,double accuracy,double accelerator)
		{
			if (cam_state.expMode != 's') {
				return;
			}
			if (Math.abs(target-statistic) <= accuracy) {
				return;
			}
			SiliconImaging3170State minstate = cam_ctrl.getMinState(cam_state);
			SiliconImaging3170State maxstate = cam_ctrl.getMaxState(cam_state);
			SiliconImaging3170State atmstate = cam_ctrl.getAtomState(cam_state);
			double exposure = cam_state.exposure;
			// Example: exposure 10, error 0.3 and accelerator 1 give steps 8, so the new exposure
			// is 10 + 10*0.025*8 = 12 before clamping; a statistic above target gives -8 and 8.
			double steps = (target<statistic) ? -1. : +1.;
			if (Math.abs(target-statistic) > 0.0625)  steps *= Math.max(1.,2.*accelerator);
			if (Math.abs(target-statistic) > 0.125)   steps *= Math.max(1.,2.*accelerator);
			if (Math.abs(target-statistic) > 0.250)   steps *= Math.max(1.,2.*accelerator);
			double n_expcur;
			if (steps < 0.)
			     n_expcur = Math.max(minstate.exposure,
					Math.min(maxstate.exposure,
						exposure + exposure*0.025*steps));
			else n_expcur = Math.max(minstate.exposure,
					Math.min(maxstate.exposure,
						exposure + exposure*0.025*steps));

			// The change is sent only if it is at least twice the camera's exposure step from
			// getAtomState, which skips tiny updates; expMult is reset to 0 along with the new
			// value.
			if (Math.abs(n_expcur-cam_state.exposure) >= atmstate.exposure*2.) {
				cam_state.exposure   = n_expcur;
				cam_state.expMult    = 0;
				cam_ctrl.setCameraState(cam_state,102);
			}
		}
	}
}
