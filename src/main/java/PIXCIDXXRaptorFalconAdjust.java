/*
 * Runs the adjust dialog for a Raptor camera on a frame grabber unit. The constructor takes the
 * camera state, adjust state, serial parameters and AGC parameters from the shared keeper, indexed
 * by unit ID, or creates them fresh. It then builds the camera control panel, the AGC panel and
 * the input widgets, lays them out in cards and shows the dialog. Widget edits go through
 * muiAction into getMuiInput, which copies them into adjstate. The conversion methods translate
 * between the camera state's AOI and packed subsample and the grabber's video format.
 * exportCameraToFormat and downloadFormatToCamera move the serial upload stream into and out of
 * the format's camera-control buffer, and dispose writes the state back to the keeper.
 */
import java.awt.BorderLayout;
import java.awt.GridBagLayout;
import java.awt.GridBagConstraints;

class PIXCIDXXRaptorFalconAdjust
	extends XCAPCaptureAdjustPanel
	implements MuiInputee
{

    /**
     * Singleton store shared by every dialog; its arrays are indexed by getUnitID(), so state left
     * by dispose is picked up by the next dialog opened on the same unit.
     */
    final PIXCIDXXRaptorFalconParms keeper = PIXCIDXXRaptorFalconParms.keeper;

	//--------------------------------------------------
	//--------------------------------------------------

	        MuiListInput			lst_videoMode;
                /**
                 * Bound to adjstate.exposure; read in getMuiInput and refreshed in setMuiInput.
                 */
                MuiNumInput			ni_exposure;
                /**
                 * Both inputs are bound to the same adjstate.framerate and differ only in label
                 * and display masks; flp_framerate shows one at a time, keyed 'f' and 't'.
                 */
                MuiNumInput                     ni_framerate, ni_trigerate;
                /**
                 * Bound to adjstate.triginput (codes 'n', '+', '-') and adjstate.trigstyle ('~' or
                 * 'N'); framemode reads trigstyle.
                 */
                MuiListInput			lst_triginput, lst_trigstyle;
                /**
                 * Bound to adjstate.trigmode, with codes 's' for single shot and 'c' for
                 * continuous.
                 */
                MuiDoxInput			dox_trigmode;
                MuiFlip                         flp_framerate;
   /**keeper*/		PIXCIDXXRaptorFalconState
				adjstate = null;
   /**keeper*/    	CameraControlRS232
				pan_camctrl;

	/**
	 * Outer card set with the Capt, Preset, Agc and Norm tabs, placed in the centre of the dialog.
	 */
	MuiCard			card;
	/**
	 * Inner card set for the buffer, resolution and trigger boxes, placed at the top of the Capt
	 * tab.
	 */
	MuiCard			card0;

	int model;
	/**
	 * submodel selects the name cameraName passes to the camera state and control; an unknown code
	 * gives an empty name.
	 */
	int submodel;

	MuiButton		btn_test;
	/**
	 * Kept as a field because snapExsyncParameters passes it to snapParameters.
	 */
	MuiBoxN			box_trig;

	//--------------------------------------------------
	//--------------------------------------------------


	public PIXCIDXXRaptorFalconAdjust(
		MuiFrame		xdialog,
		Kpxlib			pxlib,
		VideoImageObj		imageobj,
		ImageVorkerVideo	imagevorker,
		int			options,
		int			model,
		int			submodel,
		String			ctrlname)
	{
		// The 0x100 bit is always added to the caller's options before they reach the base class;
		// later tests of _options see the combined value.
		super(
			xdialog, pxlib, imageobj, imagevorker,
			/*mustOpenBeforeCommit*/true,
			/*options*/options
				| 0x100);

		// Stored before any widgets are built.
		this.model = model;
		this.submodel = submodel;

		// Bit 1 of options forces a fresh camera state even if the keeper already holds one for
		// this unit.
		if ( (options & 1) != 0
		||   keeper.camstate[getUnitID()] == null )
			keeper.camstate[getUnitID()]
				= new RaptorFalconState(cameraName(submodel));

		// Bit 1 of options, or no saved state, gives a new adjust state. Otherwise the dialog
		// edits a clone of the keeper's copy, and dispose stores a clone back.
		if ( (options & 1) != 0
		||   keeper.adjstate[getUnitID()] == null )
			captadjparms = adjstate
				= new PIXCIDXXRaptorFalconState(submodel);
		else
			captadjparms = adjstate = (PIXCIDXXRaptorFalconState)
				keeper.adjstate[getUnitID()].clone();

		// Bit 4 of options forces new serial parameters. Otherwise the existing ones are marked
		// open when there is an image object, unless the camera state's ctrlmode is OFFLINE.
		if ( (options & 4) != 0
		||   keeper.camlinkparm[getUnitID()] == null ) {
			// The serial parms are created hooked only when the dialog has an image object.
			keeper.camlinkparm[getUnitID()]
				= new KxclibCamLinkSerialControlParms(
					/*doHook*/imageobj != null);
		} else {
			if ( imageobj != null
			&&   keeper.camstate[getUnitID()].ctrlmode != CameraState.OFFLINE )
				keeper.camlinkparm[getUnitID()].open = 1;
		}

		// AGC parameters follow the same bit-1 reset rule as the camera and adjust states.
		if ( (options & 1) != 0
		||   keeper.agcparm[getUnitID()] == null )
			keeper.agcparm[getUnitID()]
				= new PIXCIDXXRaptorFalconAGCParms();

		// The dialog and its control work on a clone of the keeper's camera state. dispose reads
		// the result back through pan_camctrl.getCameraState().
		camstate = (RaptorFalconState)keeper.camstate[getUnitID()].clone();

		// Without an image object the control receives the objects from the nullPxlib... methods
		// instead of a serial link on this unit. Options bit 0x40 passes NOSHOWANDTELL; in that
		// case setHooks calls showAndTell later.
		camctrl = pan_camctrl = new RaptorFalconControl(
			/*main*/this,
			/*camstate*/(RaptorFalconState)camstate,
			/*camparms*/(imageobj == null)
				? nullPxlibCameraLinkSerialControlParms()
				: keeper.camlinkparm[getUnitID()],
			ctrlname,
			cameraName(submodel),
			(imageobj == null)
				? nullPxlibCameraLinkSerialControl()
				: new KxclibCamLinkSerialControl(
					pxlib,
					getUnitID()),
			""+(XXAP.okObscureEPIX() ? "EpixMode" : ""),
			((options & 0x40) != 0) ?
				CameraControlPanel.NOSHOWANDTELL : 0
			);

		// The AGC panel gets the same camera state object and control, so exposure changes it
		// makes go through the same control as manual edits.
		pan_agc = new AGCPanel(
			this,
			(RaptorFalconState)camstate,
			(RaptorFalconControl)pan_camctrl,
			keeper.agcparm[getUnitID()]);

		// Frase scope for every label and tip built below.
		MoiFrases	mf = new MoiFrases(getClass());
		((Kxclib)pxlib).getKxcdevinfo(getUnitID());

		// Bound to the camera state's videoMode, not to adjstate. In muiAction a change is
		// mirrored into the control's own mode list.
		lst_videoMode	= new MuiListInput(
			/*owner*/this,
			/*theVar*/new RefIntVar(((RaptorFalconState)camstate).videoMode),
			/*scope*/mf,
			/*label*/"Camera Readout Mode",
			/*varWidth*/MuiStyle.intWidth,
			/*isEditable*/true,
			/*vendor*/32);
		lst_videoMode.addItem(mf, "Ext. Triggered",IntX.CC('x','s'));
		lst_videoMode.addItem(mf, "Btn. Triggered",IntX.CC('b','s'));
		// Live is the plain code 'c', which setMuiDisable and framemode test after a byte cast of
		// videoMode.
		lst_videoMode.addItem(mf,           "Live",'c');
		lst_videoMode.fixVar();
		lst_videoMode.setTip(mf,
			"Camera's operating mode; a duplicate of"
			+" the Readout Mode control for convenience."
			+" See the Raptor Photonic camera's manual"
			+" for more information.");

		// Single shot or continuous pulse generation; stored in adjstate.trigmode.
		dox_trigmode = new MuiDoxInput(
			/*owner*/this,
			/*theVar*/new RefIntVar(adjstate.trigmode),
			/*varWidth*/-1,
			/*isEditable*/true,
			/*vendor*/131072);
		dox_trigmode.addItem(mf, "Single Shot",'s',true);
		dox_trigmode.addItem(mf,   "Continuous",'c',true);
		dox_trigmode.fixVar();
		dox_trigmode.setTip(mf,
			"In camera modes where initiation of each exposure"
			+" is controlled externally (to the camera),"
			+" whether the frame grabber is to continuously"
			+" generate periodic exposure pulses.");

		// None means exposures start from Snap; the edge choices select the external trigger
		// polarity.
		lst_triginput		= new MuiListInput(
			/*owner*/this,
			/*theVar*/new RefIntVar(adjstate.triginput),
			/*scope*/mf,
			/*label*/"Trigger Input",
			/*varWidth*/MuiStyle.intWidth,
			/*isEditable*/true,
			/*vendor*/32);
		lst_triginput.addItem(mf, "None",      'n');
		lst_triginput.addItem(mf, "Rising Edge", '+');
		lst_triginput.addItem(mf, "Falling Edge",'-');
		lst_triginput.fixVar();
		lst_triginput.setTip(mf, "In camera modes where initiation of"
			+" each exposure is controlled externally (to the camera),"
			+" how each single exposure is to be triggered:"
			+" By clicking Snap (no external trigger),"
			+" the rising edge of an external trigger,"
			+" or the falling edge of an external trigger.");

		// Counted ('N') makes framemode set field periodicity 2 instead of 8 in the triggered
		// modes.
		lst_trigstyle		= new MuiListInput(
			/*owner*/this,
			/*theVar*/new RefIntVar(adjstate.trigstyle),
			/*scope*/mf,
			/*label*/"Trigger Role",
			/*varWidth*/MuiStyle.intWidth,
			/*isEditable*/true,
			/*vendor*/32);
		lst_trigstyle.addItem(mf, "Continuous",'~');
		lst_trigstyle.addItem(mf,     "Counted",'N');
		lst_trigstyle.fixVar();


		// The upper limit is 2^16 * 2^7 / 30.49 = 8388608 / 30.49, about 275,126 in the
		// constraint's units.
		ni_exposure		= new MuiNumInput(
			/*owner*/this,
			/*scope*/mf,
			/*label*/"Controlled Exposure",
			/*labelTip*/null,
			/*theVar*/new RefDblVar(adjstate.exposure),
			/*stateLimits*/new MoiConstraintDblTime(
				/*zero*/0.03279763857002296,
				/*infinity*/Math.pow(2,16)*Math.pow(2,7)*1/30.49),
			/*strDblState*/new MoiStrDblTime(
				/*intCodec*/'f', /*fldWidth*/3,
				/*fldStyle*/MuiStyle.intWidth,
				/*frcDgts*/15, /*rndDgts*/2, /*rndExpDgts*/ 2),
			/*incDecDbl*/new MoiIncDecDbl(10.0),
			/*labelWidth*/MuiStyle.intWidth,
			/*options*/-1069481952);
		ni_exposure.setTip(mf,
			"In camera modes where the duration of each"
			+" exposure is controlled externally (to the camera)"
			+" and by the frame grabber,"
			+" the duration of the exposure pulses.");

		// Frequency input limited to 0.005 through 15.0; changes land in adjstate.framerate.
		ni_framerate		= new MuiNumInput(
			/*owner*/this,
			/*scope*/mf,
			/*label*/"Controlled Frame Rate",
			/*labelTip*/null,
			/*theVar*/new RefDblVar(adjstate.framerate),
			/*stateLimits*/new MoiConstraintDblFreq(
                               /*zero*/0.005,
			       /*infinity*/15.0),
			/*strDblState*/new MoiStrDblFreq(
				/*intCodec*/'f', /*fldWidth*/3,
				/*fldStyle*/MuiStyle.intWidth,
				/*frcMask*/0x000C0006,
				/*rndMask*/0x00040000,
				/*rndExpMask*/0x00040000),
			/*incDecDbl*/new MoiIncDecDbl(
				/*inc*/1.0,
				/*dec*/1.0,
				/*incDigit*/5 ,
				/*decDigit*/4),
			/*labelWidth*/MuiStyle.intWidth,
			/*options*/-1069481952);
		ni_framerate.setTip(mf,
			"In camera modes where the initiation of each"
			+" exposure is controlled externally (to the camera)"
			+" and where the frame grabber is generating"
			+" periodic exposure pulses, the period, or rate,"
			+" of the exposure pulses.");

                // Same variable and limits as ni_framerate, displayed with different masks under
                // the retrigger period label.
                ni_trigerate		= new MuiNumInput(
                                        /*owner*/this,
                                        /*scope*/mf,
                                /*label*/"Min. Retrigger Period",
                                /*labelTip*/null,
                                /*theVar*/new RefDblVar(adjstate.framerate),
                                /*stateLimits*/new MoiConstraintDblFreq(
					/*zero*/0.005,
					/*infinity*/15.0),
                                /*strDblState*/new MoiStrDblFreq(
                                                                /*intCodec*/'f', /*fldWidth*/3,
                                                                /*fldStyle*/MuiStyle.intWidth,
					/*frcMask*/0x000C0060,
					/*rndMask*/0x00000020,
					/*rndExpMask*/0x00040000),
                                        /*incDecDbl*/new MoiIncDecDbl(
                                                                /*inc*/1.0,
                                                                /*dec*/1.0,
					        /*incDigit*/5,
					        /*decDigit*/4),
                                        /*labelWidth*/MuiStyle.intWidth,
                                        /*options*/-1069481952);

		btn_test = new MuiButton(
			/*owner*/this,
			/*scope*/mf,
			/*label*/"Test",
			/*options*/64);


		// Adds the orientation widget from the base class; lst_orient is tested for null before
		// layout below.
		addOrientWidget(mf);

		// addFlip pairs a key with each rate input; the keys are 'f' for frame rate and 't' for
		// retrigger period.
		flp_framerate = new MuiFlip();
		flp_framerate.addFlip('f', ni_framerate);
		flp_framerate.addFlip('t', ni_trigerate);

		// Pulls every widget into adjstate before the disable state is computed. With null input
		// both rate widgets are read, and ni_trigerate is read last.
		getMuiInput(null);
		setMuiDisable( /*camstate*/camstate);


		// The trigger box holds only the readout mode list and trigger role list;
		// snapExsyncParameters also refers to it.
		box_trig = new MuiBoxN(mf, "Capture - Trigger",
			new GridBagLayout(),
			3407872);
		AwtX.gridBagAdd(box_trig,
			0, -1, 1, 1,
			GridBagConstraints.EAST, lst_videoMode);
		AwtX.gridBagAdd(box_trig,
			0, -1, 1, 1,
			GridBagConstraints.EAST, lst_trigstyle);

		// btn_aoiall and btn_aoisub come from the base class and stretch horizontally within the
		// box.
		MuiBoxN box_res			= new MuiBoxN(mf, "Capture - Resolution",
			new GridBagLayout(),
			3407872);
		if ( lst_orient != null)
			AwtX.gridBagAdd(box_res,
				0, -1, 1, 1,
				GridBagConstraints.EAST, lst_orient);
		AwtX.gridBagAdd(box_res,
			0, -1, 1, 1,
			GridBagConstraints.EAST,
			/*fill*/GridBagConstraints.HORIZONTAL, btn_aoiall, MuiStyle.getScaledVerticalInsets());
		AwtX.gridBagAdd(box_res,
			0, -1, 1, 1,
			GridBagConstraints.EAST,
			/*fill*/GridBagConstraints.HORIZONTAL, btn_aoisub);

		addPreliminaryWarning(new MuiBoxN(mf, "Note",
			new GridBagLayout(),
			3407872));

		// The tab keys "Buf", "Res" and "Trig" are paired with longer titles.
		card0 = new MuiCard(393216);
		card0.addCard(mf, "Buf",  "Capt Buf",  box_bufs);
		card0.addCard(mf, "Res",  "Capt Res",  box_res);
		card0.addCard(mf, "Trig", "Capt Trig", box_trig);

		card = new MuiCard(1310720);
		// The Capt tab puts the inner card set on top with a 4-pixel top inset and box_live in the
		// centre.
		card.addCard(mf, "Capt", new MuiBorderPanel(
			/*LEFT*/null, /*RIGHT*/null,
			/*TOP*/new MuiInsetPanel(card0, 4, 0, 0, 0),
			/*BOTTOM*/null,
			/*CENTER*/box_live));
		card.addCard(mf, "Preset", pan_saved);
		if ( pan_agc != null ) {
			card.addCard(mf, "Agc",
				new MuiBox1(mf, "Auto Gain Control", pan_agc));
		}


		// pan_goc is assigned inside the expression so the base class can reach the normalization
		// panel.
		card.addCard(mf, "Norm", new MuiBox1(
			mf, "Pixel Normalization",
			pan_goc = new PIXCIDXXGainOffsetPanel(
			/*pxlib*/pxlib,
			/*imageobj*/imageobj,
			/*imagevorker*/imagevorker,
			PIXCIDXXGainOffsetPanel.NOTINLITE)));

		// The camera control sits to the east under ctrlname. The cards are titled with the full
		// model name when there is an image object, and otherwise with the board name.
		swingSetLayout(new BorderLayout());
		swingAdd(BorderLayout.EAST,
			new MuiBox1(ctrlname, pan_camctrl));
		swingAdd(BorderLayout.CENTER,
			new MuiBox1(
				(imageobj != null)
				?	pxlib.modelName(
						pxlib.getConfModel(imageobj.getUnitID()),
						/*fullName*/true)
				:	pxlib.getBoardName(),
			card));

		// The dialog is packed, placed and shown before any hooks are set.
		pack();
		setDefaultLocation();
		setVisible(true);

		// With 0x40 set, hooks are left for a later setHooks call, which also runs the control's
		// showAndTell.
		if ( (options & 0x40) == 0 )
			super.setHooks();
	}


	//--------------------------------------------------
	//--------------------------------------------------


	/**Additionally hooks member objects
	 * (which includes super setHooks).
	 */
	protected void setHooks()
	{
		// This is the deferred path: with 0x40 the control was built with NOSHOWANDTELL, so it is
		// activated here before the base hooks.
		if ( (_options & 0x40) != 0
		&&   pan_camctrl instanceof RaptorFalconControl )
			((RaptorFalconControl)pan_camctrl).showAndTell();
		super.setHooks();
	}

	//--------------------------------------------------
	//--------------------------------------------------

	public void dispose()
	{
		// State is saved before pan_camctrl.dispose() below, because both the camera state and the
		// serial parms are read from the control.
		if ( pan_camctrl != null ) {

			// If the control returns a state of another class, the cast fails and the keeper keeps
			// its earlier camera state.
			try {
				keeper.camstate[getUnitID()]
					= (RaptorFalconState)pan_camctrl.getCameraState();
			} catch ( ClassCastException ex ) {
			}

			// Serial parms are copied back only when the control's parms have the same class as
			// the keeper's, so the cast below cannot fail. This is how parms from the nullPxlib
			// path are kept out of the keeper.
			if ( pan_camctrl.getRS232Parms().getClass().getName()
			.equals(keeper.camlinkparm[getUnitID()].getClass().getName()) )
				keeper.camlinkparm[getUnitID()]
					= (KxclibCamLinkSerialControlParms)pan_camctrl.getRS232Parms();
			keeper.adjstate[getUnitID()]
				= (PIXCIDXXRaptorFalconState)adjstate.clone();
		}
		if ( pan_camctrl != null ) {
			pan_camctrl.dispose();
		}
		// AGC parms are saved as a copy taken from the panel before the base dispose runs.
		if ( pan_agc != null ) {
			keeper.agcparm[getUnitID()]
				= (PIXCIDXXRaptorFalconAGCParms)pan_agc.getParmsCopy();
		}
		super.dispose();
	}

	//--------------------------------------------------
	//--------------------------------------------------


	/**Returns the adjust panel type code.
	 */
    	public static int getAdjustPanelType()
    	{
    		return TYPECAMERACUSTOM;
    	}

	//--------------------------------------------------
	//--------------------------------------------------


	protected void snapExsyncParameters(
		RefString ret,
		Object[] args
	) {
			// Snap parameters are taken from the trigger box, with the readout mode list as the
			// reference widget.
			snapParameters(ret,
				args, box_trig, lst_videoMode);
	}
	
	//--------------------------------------------------
	//--------------------------------------------------


	/**Overriden.
	 */
	void getMuiInput(Object inp)
	{

		// Copies the widget values into adjstate. Both rate widgets write adjstate.framerate, so
		// inp decides which one wins: the one that changed, or ni_trigerate when inp is null
		// because it is read last.
		adjstate.trigmode = dox_trigmode.getTheVar().get();
		adjstate.triginput = lst_triginput.getTheVar().get();
		adjstate.trigstyle = lst_trigstyle.getTheVar().get();
		adjstate.exposure = ((RefDbl)ni_exposure.getTheVar()).get();
		if ( inp == null
		||   inp == ni_framerate)
			adjstate.framerate = ((RefDbl)ni_framerate.getTheVar()).get();
		if (inp == null
		||  inp == ni_trigerate)
			adjstate.framerate = ((RefDbl)ni_trigerate.getTheVar()).get();

		// The base class handles its own widgets after the camera-specific fields are updated.
		super.getMuiInput(inp);
	}


	/**Overriden.
	 */
	void setMuiInput()
	{
			
		// Reverse of getMuiInput: both rate widgets receive the same framerate, and the mode list
		// gets the camera state's videoMode.
		ni_exposure.updateVar(adjstate.exposure);
		ni_framerate.updateVar(adjstate.framerate);
		ni_trigerate.updateVar(adjstate.framerate);
		lst_triginput.updateVar(adjstate.triginput);
		lst_trigstyle.updateVar(adjstate.trigstyle);
		dox_trigmode.updateVar(adjstate.trigmode);
		lst_videoMode.updateVar(((RaptorFalconState)camstate).videoMode);
		super.setMuiInput();
	}


	void setMuiConstraints(
		CameraState		cs,
		Kpxvidstate		kpxvidstate)
	{
		RaptorFalconState rfs		= (RaptorFalconState)cs;

		super.setMuiConstraints(cs, kpxvidstate);
	}


	void setMuiDisable(
		CameraState		cs,
		Kpxvidstate		kpxvidstate)
	{
		RaptorFalconState rfs		= (RaptorFalconState)cs;
		// The mode list and the AGC panel need an open serial channel, or offline mode. The
		// trigger role is inactive in Live mode, where framemode ignores it.
		lst_videoMode		.setActive(pan_camctrl.isChannelOpenOrOffline(),0);
		lst_trigstyle		.setActive(((byte)rfs.videoMode != 'c'),0);
		if ( pan_agc != null )
			pan_agc.setActive(pan_camctrl.isChannelOpenOrOffline());
		super.setMuiDisable(cs, kpxvidstate);
	}


	/**Overriden/extended.
	 */
	void formatToCameraAndWidgets(
		CameraState		cs,
		Kpxvidstate		kpxvidstate)
	{
		RaptorFalconState rfs		= (RaptorFalconState)cs;

		// Subsampling is packed with x in the high bits and y in the low byte. It is updated only
		// when both pixel ratios have denominator 1: for example, width 2/1 and height 2/1 give
		// 0x0202.
		if ( kpxvidstate.vidformat.pixelwidth[1] == 1
		&&   kpxvidstate.vidformat.pixelheight[1] == 1 )
			rfs.subsample = (kpxvidstate.vidformat.pixelwidth[0]<<8)
				| (kpxvidstate.vidformat.pixelheight[0] & 0xFF);

		// The AOI in sensor pixels is the video dimension times the subsample. For example,
		// yviddim[1] = 512 with 0x0202 gives aoiHeight 1024.
		rfs.aoiHeight = kpxvidstate.vidformat.yviddim[1]
			*(rfs.subsample&0xFF);
		rfs.aoiWidth = kpxvidstate.vidformat.xviddim[1]
			*(rfs.subsample>>8);
		// Field periodicity is refreshed after each format change.
		framemode(rfs, kpxvidstate);
		super.formatToCameraAndWidgets(cs, kpxvidstate);
	}


	/**Overriden/extended.
	 */
	void cameraToFormatAndWidgets(
		CameraState		cs,
		Kpxvidstate		kpxvidstate)
	{
		RaptorFalconState rfs		= (RaptorFalconState)cs;

		// Inverse of formatToCameraAndWidgets. For example, aoiWidth 1024 with subsample 0x0201
		// gives xviddim[1] = 512, and aoiHeight 768 gives yviddim[1] = 768.
		kpxvidstate.vidformat.yviddim[1]
			= rfs.aoiHeight/(rfs.subsample&0xFF);

		kpxvidstate.vidformat.xviddim[1]
			= rfs.aoiWidth/(rfs.subsample>>8);

		// The pixel aspect is written back as a ratio over 1, the form formatToCameraAndWidgets
		// needs before it will read the subsample.
		kpxvidstate.vidformat.pixelwidth[0]	= rfs.subsample>>8;
		kpxvidstate.vidformat.pixelwidth[1]	= 1;
		kpxvidstate.vidformat.pixelheight[0]	= rfs.subsample&0xFF;
		kpxvidstate.vidformat.pixelheight[1]	= 1;
		framemode(rfs, kpxvidstate);
		super.cameraToFormatAndWidgets(cs, kpxvidstate);
	}


	/**Overriden/extended.
	 */
	void widgetsToCameraAndFormat(
		CameraState		cs,
		Kpxvidstate		kpxvidstate,
		Object			inp)
	{
		RaptorFalconState rfs		= (RaptorFalconState)cs;
		super.widgetsToCameraAndFormat(cs, kpxvidstate, inp);
	}


	private void ratecalc(
		CameraState		cs,
		Kpxvidstate		kpxvidstate
	) {
		RaptorFalconState rfs		= (RaptorFalconState)cs;

	}


	/**Sets field periodicity per mode.
	 */
	private void framemode(
		CameraState		cs,
		Kpxvidstate		kpxvidstate
	) {

		// Live mode ('c') gives periodicity 1. Otherwise Counted style gives 2 and anything else
		// gives 8. The style is read from adjstate, not from cs.
		if ( ((byte)((RaptorFalconState)cs).videoMode) == 'c' )
			kpxvidstate.vidformat.is.fieldperiodicity
				= 1;
		else
		if ( adjstate.trigstyle == 'N' )
			kpxvidstate.vidformat.is.fieldperiodicity
				= 2;
		else
			kpxvidstate.vidformat.is.fieldperiodicity
				= 8;
	}


	//--------------------------------------------------
	//--------------------------------------------------


	public void muiAction(
		Object		obj,
		Object		plist,
		Object		evt)
	{

		// A mode change is pushed into the control's own mode list, and the control's muiAction
		// then acts on it. adjstate is not touched on this path.
		if ( obj == lst_videoMode ) {

			if ( pan_camctrl instanceof RaptorFalconControl ) {
				((RaptorFalconControl)pan_camctrl).lst_videoMode
					.updateVar(lst_videoMode.getTheVar().get());
				((RaptorFalconControl)pan_camctrl).muiAction(
					((RaptorFalconControl)pan_camctrl).lst_videoMode,
					null, null);
			}

		} else {
			// Other widgets update adjstate first; muiAction1 in the base class then handles the
			// event.
			if (obj instanceof MuiInput)
				getMuiInput(obj);
			super.muiAction1(obj, plist);
		}
	}


	//--------------------------------------------------
	//--------------------------------------------------


	/**Overriden.
	 */
	protected void aoiToWidgetsAndCameraAndFormat(
		CameraState		cs,
		Kpxvidstate		kpxvidstate,
		Jpxywindow		aoi,
		Jpxywindow		aoiabs,
		Jpxywindow		subaoiabs)
	{
		RaptorFalconState rfs		= (RaptorFalconState)cs;
		// Subsample factors are unpacked from the high and low bytes of rfs.subsample.
		int _xsubsample			= rfs.subsample >> 8;
		int _ysubsample			= rfs.subsample & 0xFF;

		// No sub-AOI means the full sensor, from 0,0 at MAXWIDTH by MAXHEIGHT.
		if ( subaoiabs == null ) {

			rfs.aoiLeft = 0;
			rfs.aoiTop = 0;
			rfs.aoiWidth = rfs.MAXWIDTH;
			rfs.aoiHeight = rfs.MAXHEIGHT;

		} else {

			int m,mx,my;
			m = 1;
			// mx is the LCM of the x subsample and xdatdim[3] (taken as 1 when 0). This keeps left
			// edge and width multiples of both. Example: xsub 2 and xdatdim[3] 8 give mx 8.
			mx = IntX.lcm(
					IntX.lcm(_xsubsample, 1),
					Math.max(1, kpxvidstate.vidformat.xdatdim[3]));
			my = IntX.lcm(
					IntX.lcm(_ysubsample, m),
					Math.max(1, kpxvidstate.vidformat.ydatdim[3]));

			// Window coordinates are scaled to sensor pixels and rounded down to a multiple of mx.
			// Example with mx 8 and xsub 2: nwx 101 gives 202, so aoiLeft is 200; xdim 300 gives
			// 600, so aoiWidth is 600.
			rfs.aoiLeft = mx * (
				 _xsubsample*subaoiabs.nwx/mx);
			rfs.aoiTop = my * (
				 _ysubsample*subaoiabs.nwy/my);
			// Width and height are never below one alignment unit, even when the rounded product
			// is 0.
			rfs.aoiWidth = Math.max(mx, mx *
				 (_xsubsample*subaoiabs.xdim()/mx));
			rfs.aoiHeight = Math.max(my, my *
				 (_ysubsample*subaoiabs.ydim()/my));
		}

		kpxvidstate.vidres.x.setmaxdatsamples = 3;
		kpxvidstate.vidres.x.setmaxvidsamples = 3;
		kpxvidstate.vidres.y.setmaxdatsamples = 3;
		kpxvidstate.vidres.y.setmaxvidsamples = 3;

		// Video dimensions follow from the new AOI divided by the subsample, the same rule
		// cameraToFormatAndWidgets uses.
		kpxvidstate.vidformat.yviddim[1]
			= rfs.aoiHeight/_ysubsample;
		kpxvidstate.vidformat.xviddim[1]
			= rfs.aoiWidth/_xsubsample;

		((RaptorFalconControl)pan_camctrl).setStateConstraints(
			((RaptorFalconControl)pan_camctrl).ni_aoiHeight, rfs);

	}


	/**Overriden.
	 */
	protected boolean isCaptureSubEnabled(
		CameraState		cs,
		Kpxvidstate		kpxvidstate)
	{

		RaptorFalconState rfs		= (RaptorFalconState)cs;
		int _xsubsample			= rfs.subsample >> 8;
		int _ysubsample			= rfs.subsample & 0xFF;

		// True only when video and data samples on both axes equal the full sensor divided by the
		// subsample. Example: MAXWIDTH 2048 with x subsample 2 requires 1024.
		if ( kpxvidstate.vidres.x.vidsamples
			== rfs.MAXWIDTH/_xsubsample
		&&   kpxvidstate.vidres.x.datsamples
			== rfs.MAXWIDTH/_xsubsample
		&&   kpxvidstate.vidres.y.vidsamples
			== rfs.MAXHEIGHT/_ysubsample
		&&   kpxvidstate.vidres.y.datsamples
			== rfs.MAXHEIGHT/_ysubsample )
			return true;
		return false;
	}


	/**Overriden.
	 */
	protected boolean isCaptureAllEnabled(
		CameraState		cs,
		Kpxvidstate		kpxvidstate)
	{

		RaptorFalconState rfs		= (RaptorFalconState)cs;
		int _xsubsample			= rfs.subsample >> 8;
		int _ysubsample			= rfs.subsample & 0xFF;

		// True when the samples match the format's video dimensions but are not already the full
		// sensor size on every axis and sample count.
		if ( kpxvidstate.vidres.x.vidsamples
			== kpxvidstate.vidformat.xviddim[1]
		&&   kpxvidstate.vidres.y.vidsamples
			== kpxvidstate.vidformat.yviddim[1] )
			if ( kpxvidstate.vidres.x.vidsamples
				== rfs.MAXWIDTH/_xsubsample
			&&   kpxvidstate.vidres.x.datsamples
				== rfs.MAXWIDTH/_xsubsample
			&&   kpxvidstate.vidres.y.vidsamples
				== rfs.MAXHEIGHT/_ysubsample
			&&   kpxvidstate.vidres.y.datsamples
				== rfs.MAXHEIGHT/_ysubsample )
				return false;
			else
				return true;
		else
			return false;
	}

	//--------------------------------------------------
	//--------------------------------------------------

	/**Appends the RS232 command stream to the camera
	 * control upload data at {@code kpxvid.camcntl}.
	 */
	protected void exportCameraToFormat(
		CameraState             cs,
		Kpxvidstate             kpxvid)
	{

		// With no control there is no stream to append, and the format is left as it is.
		if ( pan_camctrl == null )
			return;
		try {
			// allhead is the combined length of the reset, transmit-EOT, receive-EOT and init
			// sections at the front of cntldata8. They are kept, and the upload stream is appended
			// after them. Example: 2+1+1+4 = 8 header bytes plus a 20-byte stream gives 28 bytes,
			// with cntlcntadj = 20.
			int allhead
				= kpxvid.camcntl.cntlcntreset
				+ kpxvid.camcntl.cntlcntxmteot
				+ kpxvid.camcntl.cntlcntrcveot
				+ kpxvid.camcntl.cntlcntinit;

			byte[] xmit = pan_camctrl.getUploadDataStream(
				pan_camctrl.STREAMFORMAT_LENGTHDATA);
			byte[] _xmit = new byte[allhead + xmit.length];
			System.arraycopy(
				kpxvid.camcntl.cntldata8, 0,
				_xmit, 0, allhead);
			System.arraycopy(
				xmit, 0,
				_xmit, allhead, xmit.length);
			kpxvid.camcntl.cntldata8 = _xmit;
			kpxvid.camcntl.cntlcntadj = xmit.length;
			// Timeout and retries are only raised, never lowered. Retries are at least one more
			// than the control asks for.
			kpxvid.camcntl.cntlrcvtout = Math.max(
				kpxvid.camcntl.cntlrcvtout,
				pan_camctrl.getUploadDataTimeout());
			kpxvid.camcntl.cntlretries = Math.max(
				kpxvid.camcntl.cntlretries,
				pan_camctrl.getUploadDataRetries()+1);

			SerialControlParms serialcntl
				= pan_camctrl.getRS232Parms();
			// The baud rate is stored times ten; for example, 9600 becomes 96000.
			if ( serialcntl != null )
				kpxvid.camcntl.cntlparms[0] = serialcntl.baud * 10;

		} catch ( SerialControlException ex ) {
			// A serial failure is logged, and cntldata8 stays as it was when getUploadDataStream
			// threw.
			ErrLog.post(this, ex);
		}
	}

	//--------------------------------------------------
	//--------------------------------------------------


	/**Background test which strobes the camera and
	 * checks its serial responses.
	 */
	class Test
		implements Runnable
	{
		RaptorFalconControl	ctrl;

		/**
		 * Volatile so the started thread's reference is seen by any thread that reads it.
		 */
		volatile Thread		thrd;


		//--------------------------------------------------
		//--------------------------------------------------


		public Test(RaptorFalconControl ctrl)
		{
			thrd = null;
			this.ctrl = ctrl;
			// The daemon group and daemon flag mean the thread does not keep the JVM alive.
			thrd = new Thread(
				MuiSystem.theDaemonThreadGroup,
				this,
				MuiSystem.theThreadNamePrefix + "-FalconTest");
			thrd.setDaemon(true);
			thrd.start();
		}


		/**Streaming performance test.
		 */	
		public void run1()
		{
			// The loop count is taken from the control state's exposure, truncated to int. Each
			// iteration strobes before each of four register-pair reads. A pair is combined high
			// << 8 | low and must equal a fixed word, and the first mismatch posts a warning and
			// ends the test.
			Thread.currentThread().setPriority(Thread.MIN_PRIORITY);

			RaptorFalconState rfs = (RaptorFalconState)ctrl.state;

			try {
				for (int i=0; i < (int)rfs.exposure; i++) {

					int w;

					strobe();
					if ( (w = ((ctrl.query(0xDE)&0xFF)<<8)
					| (ctrl.query(0xDD)&0xFF)) != 0x0000 ) {

						MuiSystem.theErrorLog.postWarning(
							/*origin*/ctrl,
							new Frase(ctrl.errorMessage(
								ctrl.mesgUnexpectedResponse,
								"((query(0xDE)&0xFF)<<8) | (query(0xDD)&0xFF)",
								Integer.toString(w,16))));
						return;
					}

					strobe();
					if ( (w = ((ctrl.query(0xE0)&0xFF)<<8)
					| (ctrl.query(0xDF)&0xFF)) != 0x03EC ) {

						MuiSystem.theErrorLog.postWarning(
							/*origin*/ctrl,
							new Frase(ctrl.errorMessage(
								ctrl.mesgUnexpectedResponse,
								"((query(0xE0)&0xFF)<<8) | (query(0xDF)&0xFF)",
								Integer.toString(w,16))));
						return;
					}

					strobe();
					if ( (w = ((ctrl.query(0xDA)&0xFF)<<8)
					| (ctrl.query(0xD9)&0xFF)) != 0x0000 ) {

						MuiSystem.theErrorLog.postWarning(
							/*origin*/ctrl,
							new Frase(ctrl.errorMessage(
								ctrl.mesgUnexpectedResponse,
								"((query(0xDA)&0xFF)<<8) | (query(0xD9)&0xFF)",
								Integer.toString(w,16))));
						return;
					}

					strobe();
					if ( (w = ((ctrl.query(0xDC)&0xFF)<<8)
					| (ctrl.query(0xDB)&0xFF)) != 0x03EA ) {

						MuiSystem.theErrorLog.postWarning(
							/*origin*/ctrl,
							new Frase(ctrl.errorMessage(
								ctrl.mesgUnexpectedResponse,
								"((query(0xDC)&0xFF)<<8) | (query(0xDB)&0xFF)",
								Integer.toString(w,16))));
						return;
					}

					((CameraControlRS232)ctrl).rs232.sleep(100);
					// Longer pauses on every 10th, 50th and 100th pass. The 100th pass (i = 99)
					// sleeps 100 + 250 + 250 + 1500 ms.
					if ( (i+1) % 10 == 0 )
						((CameraControlRS232)ctrl).rs232.sleep(250);
					if ( (i+1) % 50 == 0 )
						((CameraControlRS232)ctrl).rs232.sleep(250);
					if ( (i+1) % 100 == 0 )
						((CameraControlRS232)ctrl).rs232.sleep(1500);
				}
			} catch ( SerialControlException ex ) {
			}
		}



		/**Streaming performance test.
		 */	
		public void run()
		{
			// One strobe per pass, then eight single-byte register reads. The && chain stops at
			// the first failing test, which has already posted its warning. A serial exception
			// ends the loop silently.
			Thread.currentThread().setPriority(Thread.MIN_PRIORITY);

			RaptorFalconState rfs = (RaptorFalconState)ctrl.state;

			try {
				for (int i=0; i < (int)rfs.exposure; i++) {

					strobe();

					if (  test(0xDE, 0x00)
					   && test(0xDD, 0x00)
					   && test(0xDA, 0x00)
					   && test(0xD9, 0x00)
					   && test(0xE0, 0x03)
					   && test(0xDF, 0xEC)
					   && test(0xDC, 0x03)
					   && test(0xDB, 0xEA) ) { }
					else
						return;

					((CameraControlRS232)ctrl).rs232.sleep(1000);
					((CameraControlRS232)ctrl).rs232.sleep(1000);

					// Besides the two 1000 ms sleeps, every 100th pass waits a further 1500 ms.
					if ( (i+1) % 100 == 0 )
						((CameraControlRS232)ctrl).rs232.sleep(1500);
				}
			} catch ( SerialControlException ex ) {
			}
		}


		void strobe()
		{
			try {
				// Driving output 1 high and then low makes a single pulse; grabber errors are
				// ignored.
				pxlib.setGpout(1,0,1);
				pxlib.setGpout(1,0,0);
			} catch (JpxerrnoException ex) {
			}
		}


		/**@return whether test passed.
		 * @throws SerialControlException
		 */
		boolean test(int addr, int want)
			throws SerialControlException
		{
			int w;
			// Only the low byte of the reply is compared. The warning shows the address and the
			// reply in hexadecimal.
			if ( (w=ctrl.query(addr)&0xFF) != want ) {

				MuiSystem.theErrorLog.postWarning(
					/*origin*/ctrl,
					new Frase(ctrl.errorMessage(
						ctrl.mesgUnexpectedResponse,
						"((query("+Integer.toString(addr,16)+")&0xFF)",
						Integer.toString(w,16))));
				return false;
			}
			return true;
		}
	}


	//--------------------------------------------------
	//--------------------------------------------------


	/**Passes the stored RS232 command stream back to the camera control.
	 */
	void downloadFormatToCamera(
		CameraState		cs,
		Kpxcamcntl		kpxcamcntl)
	{
		// Inverse of exportCameraToFormat. Only in control mode 4 with a nonzero adjusted count,
		// it copies the cntlcntadj bytes that follow the four header sections and hands them to
		// the control.
		if ( kpxcamcntl.cntlmode == 4
		&&   kpxcamcntl.cntlcntadj != 0 ) {
			try {
				byte[] xmit = new byte[kpxcamcntl.cntlcntadj];
				System.arraycopy(
					kpxcamcntl.cntldata8,
					kpxcamcntl.cntlcntreset
					+ kpxcamcntl.cntlcntxmteot
					+ kpxcamcntl.cntlcntrcveot
					+ kpxcamcntl.cntlcntinit,
					xmit, 0, xmit.length);
				pan_camctrl.setUploadDataStream(xmit);
			} catch ( SerialControlException ex ) {
				ErrLog.post(this, ex);
			}
			return;
		}
	}


	/**Camera name for the given submodel code.
	 */
	private String cameraName(int submodel)
	{
		// Maps the numeric submodel to a display name; any other code returns "".
		switch (submodel) {
		case 16129:
			return "Falcon 285";
		case 16130:
			return "Kite";
		case 16257:
			return "EFIS";
		case 16258:
			return "ATOR";
		default:
			return "";
		}
	}



	//////////////////////////////////////////////////
	//////////////////////////////////////////////////
	//////////////////////////////////////////////////


	/**Auto gain control panel which adjusts the camera's exposure.
	 */
	class AGCPanel
		extends PIXCIDXXAGCPanel
	{

		protected PIXCIDXXRaptorFalconAdjust
					adjust;			//back pointer
		protected RaptorFalconState	cam_state;		//back pointer
		protected RaptorFalconControl	cam_ctrl;		//back pointer

		/**
		 * The same object as super.parms, typed for the Raptor fields.
		 */
		protected PIXCIDXXRaptorFalconAGCParms
					parms;
		/**
		 * flp_parms shows the standard ("s") or advanced ("a") panel. flp_btn always shows the
		 * opposite button, so the visible button switches to the other view.
		 */
		protected MuiFlip		flp_parms;
		protected MuiFlip		flp_btn;
		protected MuiButton		btn_advanced;
		protected MuiButton		btn_standard;

		protected MuiGOnInput		gon_control;
		protected MuiNumInput		ni_minexp;
		protected MuiNumInput		ni_maxexp;
		protected MuiNumInput		ni_mingain;
		protected MuiNumInput		ni_maxgain;
		protected MuiListInput		lst_priority;


		//--------------------------------------------------
		//--------------------------------------------------


		public AGCPanel(
			PIXCIDXXRaptorFalconAdjust adjust,
			RaptorFalconState		cam_state,
			RaptorFalconControl		cam_ctrl,
			PIXCIDXXRaptorFalconAGCParms parms)
		{
			// With null parms, the base class receives a copy of the keeper's AGC parameters.
			super(
				/*pxlib*/adjust.pxlib,
				/*imageobj*/adjust.imageobj,
				/*imagevorker*/adjust.imagevorker,
				/*camctrl*/cam_ctrl,
				/*css*/
					((parms != null)
					?	parms
					:	(PIXCIDXXRaptorFalconAGCParms)
						PIXCIDXXRaptorFalconAGCParms.getKeeperCopy()));
			this.adjust			= adjust;
			this.cam_state			= cam_state;
			this.cam_ctrl			= cam_ctrl;
			this.parms			= (PIXCIDXXRaptorFalconAGCParms)super.parms;

			MoiFrases mf			= new MoiFrases(getClass());

			lst_priority = new MuiListInput(
				/*owner*/this,
				/*theVar*/new RefIntVar(this.parms.priority),
				/*scope*/mf,
				/*label*/"AGC Adjust Priority",
				/*labelTip*/"AGC Adjust Priority",
				/*varWidth*/MuiStyle.intWidth,
				/*isEditable*/true,
				/*vendor*/32);
			// low byte: first adjusted when too dark; 1 = gain, 2 = exposure
			lst_priority.addItem(mf, "Gain/Exp.",
				(  PIXCIDXXRaptorFalconAGCParms.GAIN
				| (PIXCIDXXRaptorFalconAGCParms.EXPOSURE << 8)));
			// In this item the low byte is exposure, so exposure is raised first when dark and
			// gain first when bright.
			lst_priority.addItem(mf, "Exp./Gain",
				(  PIXCIDXXRaptorFalconAGCParms.EXPOSURE
				| (PIXCIDXXRaptorFalconAGCParms.GAIN << 8)));
			lst_priority.fixVar();
			lst_priority.setTip(mf, "For an image which is too dark,"
				+" whether the gain or the integration is adjusted first."
				+"  The opposite is done for images which are too bright.");

			// Bound to parms.control. The gain item is added disabled, so only the exposure item
			// can be chosen from the UI.
			gon_control = new MuiGOnInput(
				/*owner*/this,
				/*theVar*/new RefIntVar(this.parms.control),
				/*useFluid*/true,
				/*options*/131120);
			gon_control.addItem(mf, "AGC Adjusts Gain",
				"AGC Adjusts Gain",
				PIXCIDXXRaptorFalconAGCParms.GAIN,
				PIXCIDXXRaptorFalconAGCParms.GAIN,
				/*isEnabled*/false);
			gon_control.addItem(mf, "AGC Adjusts Exp.",
				"AGC Adjusts Exposure",
				PIXCIDXXRaptorFalconAGCParms.EXPOSURE,
				PIXCIDXXRaptorFalconAGCParms.EXPOSURE,
				/*isEnabled*/true);
			gon_control.setTip(mf, "AGC will operate"
				+" by adjusting the camera's gain.",
				PIXCIDXXRaptorFalconAGCParms.GAIN,
				PIXCIDXXRaptorFalconAGCParms.GAIN);
			gon_control.setTip(mf, "AGC will operate"
				+" by adjusting the camera's exposure.",
				PIXCIDXXRaptorFalconAGCParms.EXPOSURE,
				PIXCIDXXRaptorFalconAGCParms.EXPOSURE);

			// The range ±3.4028234663852886E38, the float maximum, leaves min gain effectively
			// unbounded. Max gain and both exposure limits start at 0.
			ni_mingain = new MuiNumInput(
				/*owner*/this,
				/*scope*/mf,
				/*label*/"Min Gain",
				/*labelTip*/"AGC Min Gain",
				/*theVar*/new RefDblVar(this.parms.mingain),
				/*stateLimits*/new MoiConstraintDbl(
					-3.4028234663852886E38,
					3.4028234663852886E38),
				/*strDblState*/new MoiStrDbl('g', 1, MuiStyle.intWidth),
				/*incDecDbl*/new MoiIncDecDbl(1.0),
				/*labelWidth*/MuiStyle.intWidth*6/8,
				/*options*/1078001696);

			ni_maxgain = new MuiNumInput(
				/*owner*/this,
				/*scope*/mf,
				/*label*/"Max Gain",
				/*labelTip*/"AGC Max Gain",
				/*theVar*/new RefDblVar(this.parms.maxgain),
				/*stateLimits*/new MoiConstraintDbl(
					0.0,
					3.4028234663852886E38),
				/*strDblState*/new MoiStrDbl('g', 1, MuiStyle.intWidth),
				/*incDecDbl*/new MoiIncDecDbl(1.0),
				/*labelWidth*/MuiStyle.intWidth*6/8,
				/*options*/1078001696);

			ni_maxgain.setTip(mf,
				"Maximum value of gain set by AGC"
				+" when the current image is too dark.");
			ni_mingain.setTip(mf,
				"Minimum value of gain set by AGC"
				+" when the current image is too bright.");

			ni_minexp = new MuiNumInput(
				/*owner*/this,
				/*scope*/mf,
				/*label*/"Min Exposure",
				/*labelTip*/"AGC Min Exposure",
				/*theVar*/new RefDblVar(this.parms.minexp),
				/*stateLimits*/new MoiConstraintDblTime(
					0.0,
					3.4028234663852886E38),
				/*strDblState*/new MoiStrDblTime(
					/*intCodec*/'g',
					/*fldWidth*/1,
					/*fldStyle*/MuiStyle.intWidth,
					/*frcDgts*/7,
					/*rndDgts*/2,
					/*rndExpDgts*/2),
				/*incDecDbl*/new MoiIncDecDbl(1.0),
				/*labelWidth*/MuiStyle.intWidth*6/8,
				/*options*/1078001696);

			ni_maxexp = new MuiNumInput(
				/*owner*/this,
				/*scope*/mf,
				/*label*/"Max Exposure",
				/*labelTip*/"AGC Max Exposure",
				/*theVar*/new RefDblVar(this.parms.maxexp),
				/*stateLimits*/new MoiConstraintDblTime(
					0.0,
					3.4028234663852886E38),
				/*strDblState*/new MoiStrDblTime(
					/*intCodec*/'g',
					/*fldWidth*/1,
					/*fldStyle*/MuiStyle.intWidth,
					/*frcDgts*/7,
					/*rndDgts*/2,
					/*rndExpDgts*/2),
				/*incDecDbl*/new MoiIncDecDbl(1.0),
				/*labelWidth*/MuiStyle.intWidth*6/8,
				/*options*/1078001696);
			ni_maxexp.setTip(mf,
				"Maximum value of integration set by AGC"
				+" when the current image is too dark.");
			ni_minexp.setTip(mf,
				"Minimum value of integration set by AGC"
				+" when the current image is too bright.");

			// Copies the initial widget values into parms. From here on gon_control is non-null,
			// so the overrides below handle the subclass widgets.
			getMuiInput(null);

			btn_advanced = new MuiButton(
				this,
				mf,
				/*label*/"Advanced >>",
				"AGC Advanced",
				/*swingWidth*/MuiStyle.intWidth,
				/*options*/64);
			btn_standard = new MuiButton(
				this,
				mf,
				/*label*/"<< Standard",
				"AGC Standard",
				/*swingWidth*/MuiStyle.intWidth,
				/*options*/64);

			// The advanced view stacks the base-class statistic, target and timing widgets with
			// the gain and exposure limits, two columns wide.
			MuiPanel ipan_agcadv = new MuiPanel(new GridBagLayout());
			AwtX.gridBagAdd(ipan_agcadv,
				0, -1, 2, 1,
				GridBagConstraints.CENTER, lst_statistic);
			AwtX.gridBagAdd(ipan_agcadv,
				0, -1, 2, 1,
				GridBagConstraints.CENTER, ni_target);
			AwtX.gridBagAdd(ipan_agcadv,
				0, -1, 2, 1,
				GridBagConstraints.CENTER, lst_hysteresis);
			AwtX.gridBagAdd(ipan_agcadv,
				0, -1, 2, 1,
				GridBagConstraints.CENTER, lst_aoisample);
			AwtX.gridBagAdd(ipan_agcadv,
				0, -1, 2, 1,
				GridBagConstraints.CENTER, ni_accelerator);
			AwtX.gridBagAdd(ipan_agcadv,
				0, -1, 2, 1,
				GridBagConstraints.CENTER, ni_updatetime);
			AwtX.gridBagAdd(ipan_agcadv,
				0, -1, 2, 1,
				GridBagConstraints.CENTER, ni_updatefield);
			AwtX.gridBagAdd(ipan_agcadv,
				0, -1, 2, 1,
				GridBagConstraints.CENTER, ni_mingain);
			AwtX.gridBagAdd(ipan_agcadv,
				0, -1, 2, 1,
				GridBagConstraints.CENTER, ni_maxgain);
			AwtX.gridBagAdd(ipan_agcadv,
				0, -1, 2, 1,
				GridBagConstraints.CENTER, ni_minexp);
			AwtX.gridBagAdd(ipan_agcadv,
				0, -1, 2, 1,
				GridBagConstraints.CENTER, ni_maxexp);
			AwtX.gridBagAdd(ipan_agcadv,
				0, -1, 2, 1,
				GridBagConstraints.CENTER, lst_ignorewhite);
			AwtX.gridBagAdd(ipan_agcadv,
				0, -1, 2, 1,
				GridBagConstraints.CENTER, ni_whitetint);
			AwtX.gridBagAdd(ipan_agcadv,
				1, -1, 1, 1,
				GridBagConstraints.CENTER, on_showlaststat);
			AwtX.gridBagAdd(ipan_agcadv,
				0, -1, 1, 1,
				GridBagConstraints.CENTER, ni_laststat);

			// -- top box --

			MuiBoxN pan_Box	= new MuiBoxN(
				/*scope*/mf,
				/*label*/"",
				new GridBagLayout(),
				3473408);

			// The top box holds only the base class's on/off control, on_mode.
			AwtX.gridBagAdd(pan_Box,
				0, -1, 1, 1,
				GridBagConstraints.CENTER, on_mode,
				/*pad*/MuiStyle.getScaledVerticalInsets(0,75));

			MuiBoxN pan_manual = new MuiBoxN(
				/*scope*/mf,
				/*label*/"",
				new GridBagLayout(),
				3473408);

			AwtX.gridBagAdd(pan_manual,
				0, -1, 1, 1,
				GridBagConstraints.CENTER,
				/*fill*/GridBagConstraints.NONE, lst_statistic2);
			AwtX.gridBagAdd(pan_manual,
				0, -1, 1, 1,
				GridBagConstraints.CENTER,
				/*fill*/GridBagConstraints.NONE, ni_target2);
			AwtX.gridBagAdd(pan_manual,
				0, -1, 1, 1,
				GridBagConstraints.CENTER,
				gon_control, MuiStyle.getScaledVerticalInsets(50));
			AwtX.gridBagAdd(pan_manual,
				0, -1, 1, 1,
				GridBagConstraints.CENTER,
				/*fill*/GridBagConstraints.NONE, lst_priority, MuiStyle.getScaledVerticalInsets(50));

			// The initial flips select the advanced button with the standard panel.
			flp_btn = new MuiFlip();
			flp_btn.add("a", btn_advanced);
			flp_btn.add("s", btn_standard);

			flp_parms = new MuiFlip();
			flp_parms.add("s", pan_manual);
			flp_parms.add("a", new MuiScrollPanel(ipan_agcadv,
				0,
				3));


			swingSetLayout(new BorderLayout());
			swingAdd(BorderLayout.NORTH,
				pan_Box);
			swingAdd(BorderLayout.CENTER,
				flp_parms);
			swingAdd(BorderLayout.SOUTH,
				new MuiBorderPanel(
					/*LEFT*/btn_aoi, /*RIGHT*/null,
					/*TOP*/null,
					/*BOTTOM*/null,
					/*CENTER*/flp_btn));
	
			// The disable state is computed and hooks are set once here. The empty setHooks
			// override keeps base-class calls from hooking again; showAndTell is the other path.
			setMuiDisable();

			super.setHooks();
		}

		/**Sets the hooks on demand.
		 */
		public void showAndTell()
		{
			super.setHooks();
		}

		/**Hooks are set by the constructor or {@link #showAndTell}.
		 */
		protected void setHooks()
		{
		}

		//--------------------------------------------------
		//--------------------------------------------------


		public void dispose()
		{
			// parms are stored through setKeeper, separately from the copy the outer dispose puts
			// in keeper.agcparm.
			PIXCIDXXRaptorFalconAGCParms.setKeeper(parms);
			super.dispose();
		}


		protected void finalize()
			throws Throwable
		{
			super.finalize();
		}


		//--------------------------------------------------
		//--------------------------------------------------


		public void setMuiDisable()
		{
			// The null check skips the subclass widgets when this runs before the constructor has
			// created them.
			if ( gon_control != null ) {

				lst_priority.setActive(active, 0);
				gon_control.setActive(active, 0);
				// Gain limits are active only with bit 1 of parms.control, and exposure limits
				// only with bit 2; all need the panel to be active.
				ni_mingain.setActive((active
					&& (parms.control
					& 1) != 0),
					0);
				ni_maxgain.setActive((active
					&& (parms.control
					& 1) != 0),
					0);
				ni_minexp.setActive((active
					&& (parms.control
					& 2) != 0),
					0);
				ni_maxexp.setActive((active
					&& (parms.control
					& 2) != 0),
					0);
			}
			super.setMuiDisable();
		}

		/**Overriden.<br>
		 */
		protected void getMuiInput(Object o)
		{

			// The same null check as setMuiDisable, so calls made before the widgets exist reach
			// only the base class.
			if ( gon_control != null ) {

				parms.control = gon_control.getTheVar().get();
				parms.mingain = ((RefDbl)ni_mingain.getTheVar()).get();
				parms.maxgain = ((RefDbl)ni_maxgain.getTheVar()).get();
				parms.minexp = ((RefDbl)ni_minexp.getTheVar()).get();
				parms.maxexp = ((RefDbl)ni_maxexp.getTheVar()).get();
				parms.priority = lst_priority.getTheVar().get();
			}
			super.getMuiInput(o);
		}


		public void muiAction(
			Object tran,
			Object parm,
			Object obj)
		{
			// Advanced and Standard swap both flips together.
			if ( tran.equals(btn_advanced) ) {
				flp_parms.setFlip("a");
				flp_btn.setFlip("s");
			} else
			if ( tran.equals(btn_standard) ) {
				flp_parms.setFlip("s");
				flp_btn.setFlip("a");
			} else
			if ( tran.equals(on_mode) ) {

				// AGC cannot be turned on without an open or offline serial channel. The error
				// names the serial parms' GUI label, and the switch is set back to 0.
				if ( on_mode.getTheVar().get() == 1
				&&   !cam_ctrl.isChannelOpenOrOffline() ) {
					ErrLog.postError(this, Frase.format(mesgNeeds232,
						new Frase(
							PIXCIDXXRaptorFalconAdjust.this.pan_camctrl
							.getRS232Parms().guiLabel())));
					on_mode.updateVar(0);
				} else {
					boolean turningOn = on_mode.getTheVar().get() == 1;
					setOnOff(turningOn, true);
					setMuiDisable();
				}
				
			} else {
				// The third argument is not forwarded; the base class receives null.
				super.muiAction(tran, parm, null);
			}
		}



		//--------------------------------------------------
		//--------------------------------------------------

		public void run1(
			double curr,
			double prev,
			double tolerance,
			double scale)
		{

			// Nothing changes while curr is within tolerance of prev. The limit states bound the
			// result, and the atom state gives the smallest exposure step.
			if ( Math.abs(prev-curr) > tolerance ) {
				RaptorFalconState min_state
					= cam_ctrl.getMinState(cam_state);
				RaptorFalconState max_state
					= cam_ctrl.getMaxState(cam_state);
				RaptorFalconState atom_state
					= cam_ctrl.getAtomState(cam_state);

				// --- next, perform adjust:

				int	gain = cam_state.gain;
				double	exposure = cam_state.exposure;
				// When curr exceeds prev, iadjust is -1 and exposure is lowered; otherwise it is
				// raised.
				double	iadjust = (prev < curr) ? -1 : 1;
				double	jadjust = (curr > 0)
					?	prev/curr
					:	0;
				double	ref = 0;
				// ref is 0, so dadjust = prev/curr. Example: prev 100 and curr 50 give 2. A curr
				// of 0 or less gives 0, which forces a single-atom step below.
				double	dadjust = (curr-ref > 0)
					?	(prev-ref)/(curr-ref)
					:	0;

				// Every comparison below uses this atom step scaled by 1000.
				atom_state.exposure = 1000*atom_state.exposure;

				// --- currently, a simple priority list scheme ---

				controls_kluge:
				for (int i=0; i < 2; i++) {
					// When raising, pass 0 takes the low byte of priority and pass 1 the high
					// byte; when lowering, the order is reversed. A byte matching neither case
					// stops the loop.
					switch (0xFF
					& ((iadjust > 0)
						?   parms.priority >> (i*8)
						:   parms.priority >> ((1-i)*8))) {
					case PIXCIDXXRaptorFalconAGCParms.GAIN: {
						// gain adjustment not implemented
						if ((parms.control & PIXCIDXXRaptorFalconAGCParms.GAIN) != 0) {
							
						}
						break;
					}
					case PIXCIDXXRaptorFalconAGCParms.EXPOSURE: {
						if ((parms.control & PIXCIDXXRaptorFalconAGCParms.EXPOSURE) != 0) {

							// Example, raising: exposure 10 and dadjust 2 give step 10; with scale
							// 1, r = 5 and the exposure becomes 15 before clamping. Lowering:
							// dadjust 0.5 gives step 5 and r = 2.5, so the adjustment is -2.5.
							double step = exposure*((iadjust > 0)
								?   dadjust-1
								:   1-dadjust);
							double r = step*(scale/2);
							// Because && binds tighter than ||, a single signed atom step is used
							// when any factor is 0, or when step differs from exposure by at least
							// one atom while r is within one atom of it.
							double adj_exp = (dadjust == 0 || scale == 0 || exposure == 0
								|| Math.abs(step-exposure) >= atom_state.exposure
								&& Math.abs(r-exposure) < atom_state.exposure)
								? atom_state.exposure*iadjust
								: r*iadjust;
							// Clamped first to the AGC limits and then to the camera's limits, so
							// the camera's range wins if the two conflict.
							double tmp = Math.max(
								parms.minexp,
								Math.min(parms.maxexp, exposure+adj_exp));
							exposure = Math.max(
								min_state.exposure,
								Math.min(max_state.exposure, tmp));
							// stop once the exposure has changed by at least one step
							if (Math.abs(exposure-cam_state.exposure) >= atom_state.exposure*0.9999) {
								break controls_kluge;
							}
						}
						break;
					}
					default: {
						break controls_kluge;
					}
					}
				}

				// The camera is written, with flag 'f', only when gain changed or exposure moved
				// by at least one atom. Smaller changes are dropped, which avoids serial traffic
				// on every pass.
				if (Math.abs(gain-cam_state.gain) > 0
					|| Math.abs(exposure-cam_state.exposure) >= atom_state.exposure) {

					cam_state.gain = gain;
					cam_state.exposure = exposure;

					cam_ctrl.setCameraState(
						cam_state,
						'f');
				}
			}
		}
	}
}
