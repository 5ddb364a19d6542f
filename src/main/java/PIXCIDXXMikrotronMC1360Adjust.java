/*
 * Builds and runs a capture-adjust window for a Mikrotron MC136x camera on a frame grabber. It
 * keeps a camera control panel, the grabber's video format and a set of trigger, exposure and
 * resolution widgets in step. Per-unit state lives in the shared keeper arrays: the constructor
 * clones it into the window, and dispose writes the edited copies back. Widget edits flow through
 * muiAction and getMuiInput into adjstate, then widgetsToCameraAndFormat and ratecalc encode them
 * as PRINC bits and exsync/prin counts; formatToCameraAndWidgets decodes the same fields back.
 * cameraToFormatAndWidgets copies AOI, data width and pixel clock into the format, and
 * exportCameraToFormat and downloadFormatToCamera move the camera's serial command stream in and
 * out of the format's control data.
 */
import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

class PIXCIDXXMikrotronMC1360Adjust
extends XCAPCaptureAdjustPanel
implements MuiInputee
{
	/**
	 * Shared per-unit storage indexed by getUnitID(). This window reads from it at construction
	 * and writes back in dispose, so a later window for the same unit starts from the last saved
	 * values.
	 */
	final PIXCIDXXMikrotronMC1360Parms keeper =
		 PIXCIDXXMikrotronMC1360Parms.keeper;

	MuiDoxInput		dox_trigmode;		// trigmode
	MuiNumInput		ni_framerate;
	MuiNumInput		ni_exposure;		// trig = xx/PULSE_WIDTH
	MuiNumInput		ni_trigerate;		// trig = up or down
	MuiListInput	lst_triginput;		// triginput
	MuiListInput	lst_exposeMode;		// expose mode
	MuiListInput	lst_bitpack;

	/**
	 * Shows either the controlled frame rate or the minimum retrigger period in one slot;
	 * setMuiDisable picks which from the trigger input.
	 */
	MuiFlip	flp_framerate;
	int		submodel;
	int		model;

	/**
	 * Working copy of trigger mode, trigger input, exposure, frame rate and bit packing, also
	 * handed to the superclass as captadjparms. Exposure is in microseconds, since ratecalc
	 * divides it by 1e6 to get seconds.
	 */
	PIXCIDXXMikrotronMC1360State adjstate = null;
	MikrotronMC1360Control pan_camctrl;
	MuiCard card;
	MuiCard card0;
	/**
	 * May be null. With null, the bit packing list still offers On, while the horizontal offset
	 * exception in cameraToFormatAndWidgets requires it to be non-null.
	 */
	Kxcdevinfo info;
	public static int getAdjustPanelType()
		{ return TYPECAMERACUSTOM; }
	/**
	 * Passed with lst_exposeMode to snapParameters by snapExsyncParameters.
	 */
	MuiBoxN box_trig;

	public PIXCIDXXMikrotronMC1360Adjust(
		MuiFrame frame,
		Kpxlib pxlib,
		VideoImageObj video,
		ImageVorkerVideo imagevorker,
		int options,
		int model,
		int submodel,
		String title)
	{
		super(frame, pxlib, video, imagevorker, true, options);

		this.submodel = submodel;
		this.model = model;

		// Bit 1 of options forces fresh camera and adjust states; otherwise the states saved by an
		// earlier window for this unit are reused.
		if ((options & 1) != 0
			|| keeper.camstate[getUnitID()] == null)
		{
			keeper.camstate[getUnitID()] = new MikrotronMC1360State(cameraName(submodel));
		}
		if ((options & 1) != 0
			|| keeper.adjstate[getUnitID()] == null)
		{
			super.captadjparms =
			adjstate = new PIXCIDXXMikrotronMC1360State();
		} else
		{
			super.captadjparms =
			adjstate = (PIXCIDXXMikrotronMC1360State) keeper.adjstate[getUnitID()].clone();
		}
		// Bit 4 of options forces new serial parameters. When the stored ones are reused with
		// video present and the saved camera not OFFLINE, open is set to 1 so the control tries a
		// live connection again.
		if ((options & 4) != 0
			|| keeper.camlinkparm[getUnitID()] == null)
		{
			keeper.camlinkparm[getUnitID()] =
				new KxclibCamLinkSerialControlParms(video != null);
		} else
		{
			if (video != null
				&& keeper.camstate[getUnitID()].ctrlmode != CameraState.OFFLINE)
			{
				keeper.camlinkparm[getUnitID()].open = 1; // try live
			}
		}
		// The window edits a clone, so the keeper copy changes only when dispose stores it back.
		super.camstate = (MikrotronMC1360State) keeper.camstate[getUnitID()].clone();

		// Runs before the control panel is built, so the panel starts from a data width this
		// grabber model supports.
		modelToCamera(super.camstate);

		// With no video object the control gets the nullPxlib serial parameters and control rather
		// than a serial link on this unit. Bit 0x40 of options passes NOSHOWANDTELL.
		pan_camctrl = new MikrotronMC1360Control(
			this,
			(MikrotronMC1360State) super.camstate,
			video == null ? nullPxlibCameraLinkSerialControlParms()
				: keeper.camlinkparm[getUnitID()],
			title,
			cameraName(submodel),
			video == null ? nullPxlibCameraLinkSerialControl()
				: new KxclibCamLinkSerialControl(
					pxlib,
					video != null ? video.getUnitID() : 0),
			"",
			(options & 0x40) != 0 ? CameraControlPanel.NOSHOWANDTELL : 0);
		super.camctrl = pan_camctrl;

		MoiFrases frases = new MoiFrases(this.getClass());

		info = ((Kxclib) pxlib).getKxcdevinfo(getUnitID());

		// Off is always offered; On only on fpgaCL2E1Series models whose FPGA level is at least 2
		// or unknown. The list is placed in the Resolution box only for that series.
		lst_bitpack = new MuiListInput(
			this, new RefIntVar(adjstate.bitpack), frases, "Bit Packing",
			MuiStyle.intWidth, true, 32);
		lst_bitpack.addItem(frases, "Off", 16);
		if (fpgaCL2E1Series(model)
			&& (info == null || info.fpgalevel >= 2))
		{
			lst_bitpack.addItem(frases, "On", 10);
		}
		lst_bitpack.fixVar();
		lst_bitpack.setTip(frases, "With a bit depth of 10: Select unpacked, Off, for faster display rates and processing; select On for a smaller frame buffer, more frame buffers in a given amount of memory, and smaller and more efficient video to disk files.");

		// Bound to the camera state's exposeMode, not to adjstate; muiAction forwards its changes
		// to the control panel's own list.
		lst_exposeMode = new MuiListInput(
			this, new RefIntVar(((MikrotronMC1360State) super.camstate).exposeMode), frases, "Camera Exp. Control",
			MuiStyle.intWidth, true, 32);
		lst_exposeMode.addItem(frases, "Free Run", 102);
		lst_exposeMode.addItem(frases, "External, Pulse Width",
			IntX.CC(120, 112));
		lst_exposeMode.addItem(frases, "External, Internal Timer",
			IntX.CC(120, 105));
		lst_exposeMode.setTip(frases, "Camera's operating mode; a duplicate of the Exposure Mode control for convenience. See the Mikrotron camera's manual for more information.");

		// Choosing Continuous here makes widgetsToCameraAndFormat set the trigger input to None.
		dox_trigmode = new MuiDoxInput(
			this, new RefIntVar(adjstate.trigmode),
			-1, true, 131072);
		dox_trigmode.addItem(frases, "Single Shot", 115, true);
		dox_trigmode.addItem(frases, "Continuous", 99, true);
		dox_trigmode.fixVar();
		dox_trigmode.setTip(frases, "In camera modes where initiation of each exposure is controlled externally (to the camera), whether the frame grabber is to continuously generate periodic exposure pulses.");

		lst_triginput = new MuiListInput(
			this, new RefIntVar(adjstate.triginput), frases, "Trigger Input",
			MuiStyle.intWidth, true, 32);
		lst_triginput.addItem(frases, "None", 110);
		lst_triginput.addItem(frases, "Rising Edge", 43);
		lst_triginput.addItem(frases, "Falling Edge", 45);
		lst_triginput.addItem(frases, "Snap Button", "Button", 98);
		lst_triginput.fixVar();
		lst_triginput.setTip(frases, "In camera modes where initiation of each exposure is controlled externally (to the camera), how each single exposure is to be triggered: By clicking Snap (no external trigger), the rising edge of an external trigger, or the falling edge of an external trigger.");

		// The 0.003 to 58000 range is only a starting one; setMuiConstraints replaces it with the
		// camera's limits.
		ni_framerate = new MuiNumInput(this, frases, "Controlled Frame Rate", null,
			new RefDblVar(adjstate.framerate),
			new MoiConstraintDblFreq(0.003, 58000.0),
			new MoiStrDblFreq(102, 3, MuiStyle.intWidth,
				786438, 262144, 262144),
			new MoiIncDecDbl(1.0, 1.0, 5, 4),
			MuiStyle.intWidth, -1069481952);
		ni_framerate.setTip(frases, "In camera modes where the initiation of each exposure is controlled externally (to the camera) and where the frame grabber is generating periodic exposure pulses, the period, or rate, of the exposure pulses.");

		// Bound to the same adjstate.framerate as ni_framerate, so both show one value;
		// getMuiInput uses the source to tell which one changed.
		ni_trigerate = new MuiNumInput(this, frases, "Min. Retrigger Period", null,
			new RefDblVar(adjstate.framerate),
			new MoiConstraintDblFreq(0.003, 58000.0),
			new MoiStrDblFreq(102, 3, MuiStyle.intWidth,
				786528, 32, 262144),
			new MoiIncDecDbl(1.0, 1.0, 5, 4),
			MuiStyle.intWidth, -1069481952);
		ni_trigerate.setTip(frases, "The minimum period after application of one trigger during which any additional triggers to the frame grabber are ignored.");

		// The upper bound evaluates to 4·128·65536/62.5 = 536870.912; the lower bound is 0.064.
		ni_exposure = new MuiNumInput(this, frases, "Controlled Exposure", null,
			new RefDblVar(adjstate.exposure),
			new MoiConstraintDblTime(64e-3, 4.0*Math.pow(2.0, 7.0)*Math.pow(2.0, 16.0)/62.5),
			new MoiStrDblTime(102, 3, MuiStyle.intWidth,
				15, 2, 1),
			new MoiIncDecDbl(10.0),
			MuiStyle.intWidth, -1069481952);
		ni_exposure.setTip(frases, "In camera modes where the duration of each exposure is controlled externally (to the camera) and by the frame grabber, the duration of the exposure pulses.");

		// Only submodels 13061 and 13062 get a white balance panel and the Bayer sharpen and
		// algorithm widgets. The Resolution box adds the last two only when they are non-null.
		if (submodel == 13061 
			|| submodel == 13062)
		{
			super.pan_whitebalance2 =
				new WhiteBalance2Panel(
					pan_camctrl,
					pxlib,
					video,
					imagevorker,
					keeper.wbparm[getUnitID()],
					513);
		addBayerSharpenWidget(frases);
		addBayerAlgWidget(frases);
		}

		flp_framerate = new MuiFlip();
		flp_framerate.addFlip(102, ni_framerate);
		flp_framerate.addFlip(116, ni_trigerate);

		// A null source reads every field, filling adjstate from the widgets before the enable
		// rules are applied.
		getMuiInput(null);
		setMuiDisable(super.camstate);

		box_trig= new MuiBoxN(frases,"Trigger",new GridBagLayout(),3407872);
		AwtX.gridBagAdd(box_trig,
			0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST,
			lst_exposeMode); // expose mode
		AwtX.gridBagAdd(box_trig,
			0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST,
			flp_framerate);
		AwtX.gridBagAdd(box_trig,
			0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST,
			ni_exposure);
		AwtX.gridBagAdd(box_trig,
			0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST,
			lst_triginput);
		AwtX.gridBagAdd(box_trig,
			0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST,
			dox_trigmode,
			MuiStyle.getScaledVerticalInsets(50));

		MuiBoxN resBox =
			new MuiBoxN(frases,"Resolution",new GridBagLayout(),3407872); 
		if (ni_sharpen != null)
		{
			AwtX.gridBagAdd(resBox,
				0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST,
				ni_sharpen);
		}
		if (lst_bayeralg != null)
		{
			AwtX.gridBagAdd(resBox,
				0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST,
				lst_bayeralg);
		}
		if (fpgaCL2E1Series(model))
		{
			AwtX.gridBagAdd(resBox,
				0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST,
				lst_bitpack);
		}
		AwtX.gridBagAdd(resBox,
			0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST,
			GridBagConstraints.HORIZONTAL, btn_aoiall, 
			MuiStyle.getScaledVerticalInsets());
		AwtX.gridBagAdd(resBox,
			0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST,
			GridBagConstraints.HORIZONTAL, btn_aoisub);

		card0 = new MuiCard(393216);
		card0.addCard(frases, "Buf", "Capt Buf", box_bufs);
		card0.addCard(frases, "Res", "Capt Res", resBox);
		card0.addCard(frases, "Trig", "Capt Trig",box_trig);


		// setMuiDisable switches to these cards by the names Capt and Trig. The Color card exists
		// only when a white balance panel was built.
		card= new MuiCard(1310720);
		card.addCard(frases, "Capt", 
		new MuiBox1(frases,"Capture", 
		new MuiBorderPanel(null,
			null, card0, null, box_live))); 
		card.addCard(frases, "Ffc", "Ffc\0Norm", new MuiBox1(frases,"Flat Field Correction", pan_goc = new PIXCIDXXGainOffsetPanel(pxlib, video, imagevorker, 0)));
		card.addCard(frases, "Preset", pan_saved); 
		if (pan_whitebalance2 != null)
		{
			card.addCard(frases, "Color", new MuiBox1(frases, "White Balance",pan_whitebalance2)); 
		}

		swingSetLayout(new BorderLayout());
		swingAdd("East", new MuiBox1(title, pan_camctrl));
		swingAdd("Center",
			new MuiBox1(video == null ? pxlib.getBoardName() :
				pxlib.modelName(pxlib.getConfModel(video.getUnitID()), true),
				card));

		pack();
		setDefaultLocation();
		setVisible(true);
		// With bit 0x40 set, hooks are left for a later setHooks call, whose override first runs
		// the control's showAndTell.
		if ((options & 0x40) == 0)
			super.setHooks();
	} // Constructor

	
	@Override
	protected void setHooks()
	{
		// Only when bit 0x40 is set, which also passed NOSHOWANDTELL to the control, is the
		// control shown here before the hooks are installed.
		if (((_options & 0x40) != 0)
			&& (pan_camctrl instanceof MikrotronMC1360Control))
		{
			pan_camctrl.showAndTell();
		}
		super.setHooks();
	} // setHooks


	@Override
	public void dispose()
	{
		// State goes back to the keeper only when a control exists. A ClassCastException leaves
		// the keeper's camera state unchanged.
		if (pan_camctrl != null)
		{
			try
			{
				keeper.camstate[getUnitID()]=
					(MikrotronMC1360State) pan_camctrl.getCameraState();
			} catch (ClassCastException ex){}
			// Serial parameters are stored back only when the control's parameters are of the same
			// class as the stored ones.
			if (pan_camctrl.getRS232Parms().getClass().getName().equals(
				keeper.camlinkparm[getUnitID()].getClass().getName()))
			{
				keeper.camlinkparm[getUnitID()] =
					(KxclibCamLinkSerialControlParms) pan_camctrl.getRS232Parms();
			}
			keeper.adjstate[getUnitID()] =
				(PIXCIDXXMikrotronMC1360State) adjstate.clone();
		}
		if (pan_camctrl != null)
		{
			pan_camctrl.dispose();
		}
		// A copy of the white balance parameters is saved for the next window on this unit.
		if (pan_whitebalance2 != null)
		{
			keeper.wbparm[getUnitID()] =
				pan_whitebalance2.getParmsCopy();
		}
		super.dispose();
	} // dispose


	@Override
	protected void snapExsyncParameters(
		RefString ret,
		Object[] args)
	{
		snapParameters(ret, args,
			box_trig, lst_exposeMode);
	} // snapExsyncParameters


	@Override
	void getMuiInput(Object source)
	{
		adjstate.bitpack = lst_bitpack.getTheVar().get();

		adjstate.trigmode= dox_trigmode.getTheVar().get();
		adjstate.triginput= lst_triginput.getTheVar().get();
		adjstate.exposure =((RefDbl) ni_exposure.getTheVar()).get();
		// Both rate widgets write adjstate.framerate. A specific source updates it only from that
		// widget, and a null source reads both in turn.
		if (source == null || source == ni_framerate)
			adjstate.framerate=((RefDbl) ni_framerate.getTheVar()).get();
		if (source == null || source == ni_trigerate)
			adjstate.framerate=((RefDbl) ni_trigerate.getTheVar()).get();

		super.getMuiInput(source);
	} // getMuiInput

	@Override
	void setMuiInput()
	{
		// Both rate widgets show the same framerate; the exposure mode comes from the camera
		// state.
		lst_bitpack.updateVar(adjstate.bitpack);

		lst_exposeMode.updateVar(
			((MikrotronMC1360State)super.camstate).exposeMode);
		dox_trigmode.updateVar(adjstate.trigmode);
		ni_framerate.updateVar(adjstate.framerate);
		ni_trigerate.updateVar(adjstate.framerate);
		ni_exposure.updateVar(adjstate.exposure);
		lst_triginput.updateVar(adjstate.triginput);

		super.setMuiInput();
	} // setMuiInput


	@Override
	void setMuiDisable(CameraState camstate, Kpxvidstate videstate)
	{
		MikrotronMC1360State cstate = (MikrotronMC1360State) camstate;
		// The low nibble of dataWidth is bits per pixel (522 = 0x20A gives 10). Bit packing is
		// therefore disabled for 8-bit widths.
		lst_bitpack.setActive((cstate.dataWidth & 0xf)
				!= 8, 0);


		lst_exposeMode.setActive(pan_camctrl.isChannelOpenOrOffline(), 0);

		// Enabled states before this call, kept to detect controls that it turns on.
		boolean trigmodeOn = dox_trigmode.getActive();
		boolean framerateOn = ni_framerate.getActive();
		boolean exposureOn = ni_exposure.getActive();
		boolean triginputOn = lst_triginput.getActive() ;
		boolean trigrateOn = ni_trigerate.getActive();

		boolean channelOpenOrOffline = pan_camctrl.isChannelOpenOrOffline();

		// Trigger mode and input apply only outside Free Run, and only with the serial channel
		// open or the control offline.
		dox_trigmode.setActive(channelOpenOrOffline
			&& cstate.exposeMode != 102, 0);
		
		// The frame rate is editable only when the grabber makes its own pulses: no trigger input,
		// Continuous mode, and not Free Run.
		ni_framerate.setActive(channelOpenOrOffline
			&& adjstate.triginput == 110
			&& adjstate.trigmode == 99
			&& cstate.exposeMode != 102, 0);

		// Exposure is editable only in External, Pulse Width mode.
		ni_exposure.setActive(channelOpenOrOffline
			&& cstate.exposeMode == IntX.CC(120, 112), 0);

		lst_triginput.setActive(channelOpenOrOffline
			&& cstate.exposeMode != 102, 0);

		// The retrigger period depends only on an edge trigger being chosen, not on the channel
		// state.
		ni_trigerate.setActive(adjstate.triginput==43||adjstate.triginput == 45,0);

		flp_framerate.setFlip(adjstate.triginput==43|| adjstate.triginput == 45 ? 116 : 102);

		// When any control goes from disabled to enabled, the Capture card and its Trig sub-card
		// are shown. An IllegalArgumentException from setCard is ignored.
		if ((!trigmodeOn && dox_trigmode.getActive())
			|| (!framerateOn && ni_framerate.getActive())
			|| (!exposureOn && ni_exposure.getActive())
			|| (!triginputOn && lst_triginput.getActive())
			|| (!trigrateOn && ni_trigerate.getActive()))
		{
			try
			{
				if (card != null && card0 != null)
				{
					card.setCard("Capt");
					card0.setCard("Trig");
				}
			} catch (IllegalArgumentException ex)
			{
			}
		}


		super.setMuiDisable(camstate, videstate);
	} // setMuiDisable


	@Override
	void setMuiConstraints(CameraState camstate, Kpxvidstate videstate)
	{
		MikrotronMC1360State cstate =
		(MikrotronMC1360State) camstate;

		// The frame rate is clamped into the camera's current limits: with limits 1 to 500, a rate
		// of 800 becomes 500 and 0.5 becomes 1.
		double infoMinFrameRate =
			pan_camctrl.infoMinFrameRate(cstate);
		double infoMaxFrameRate =
			pan_camctrl.infoMaxFrameRate(cstate);

		ni_framerate.setConstraintsAndFix(
			new MoiConstraintDblFreq(infoMinFrameRate, infoMaxFrameRate));
		ni_trigerate.setConstraintsAndFix(
			new MoiConstraintDblFreq(infoMinFrameRate, infoMaxFrameRate));
		adjstate.framerate =
			Math.min(infoMaxFrameRate,
				Math.max(infoMinFrameRate, adjstate.framerate));

		super.setMuiConstraints(camstate, videstate);
	} // setMuiConstraints


	@Override
	public void muiAction(Object source, Object event, Object obj)
	{
		// This duplicate list drives the control panel's own list and action handler. It returns
		// before the local getMuiInput and muiAction1.
		if (source == lst_exposeMode)
		{ 
			pan_camctrl.lst_exposeMode.updateVar(
				lst_exposeMode.getTheVar().get());
			pan_camctrl.muiAction(pan_camctrl.lst_exposeMode, null, null);
			return; // END
		}
		if (source instanceof MuiInput)
			getMuiInput(source);
		super.muiAction1(source, event);
	} // muiAction


	@Override
	void formatToCameraAndWidgets(CameraState camstate, Kpxvidstate videstate)
	{
	MikrotronMC1360State cstate =
		(MikrotronMC1360State) camstate;

	// Convert frame grabber state to combo boxes and camera.
	cstate.aoiHeight = videstate.vidformat.yviddim[1];
	cstate.aoiWidth  = videstate.vidformat.xviddim[1];

		// Length of 1024 pixel clocks in seconds, with pixelclk in MHz: at 80 MHz it is 12.8 µs.
		double period =
			1024.0 / (cstate.pixelclk * 1e6);

	//
	// Convert other stuff from frame grabber to camera and combo boxes.
	//

	int xexsync = videstate.xcdxxformat.exsync & 0xFFFF;
	int xprin = videstate.xcdxxformat.prin     & 0xFFFF;
	int divisor = (videstate.xcdxxformat.PRINC & 0x0380) >> 7;
	// Example: exsync 78, prin 703, divisor 0 and a 12.8 µs period give exposure 998.4 µs and gap
	// 8998.4 µs. The framerate is then 1/0.0099968 ≈ 100.03, close to the 1000 µs and 100 that
	// ratecalc encoded.
	double exposure = xexsync * period * Math.pow(2.0, divisor);
	double rate = xprin * period * Math.pow(2.0, divisor);
	// In seconds.

	adjstate.exposure  =       exposure * 1e6;
	adjstate.framerate = 1.0 / (exposure + rate);

	// In the internal timer and Free Run modes, the camera's own exposure, times 1000, replaces
	// the decoded one. Free Run also takes the camera's frame rate.
	if (cstate.exposeMode
		== IntX.CC(120, 105))
	{
		adjstate.exposure = cstate.exposure * 1000.0;
	}
	if (cstate.exposeMode == 102) // Free Run
	{
		adjstate.exposure = cstate.exposure * 1000.0;
		adjstate.framerate = cstate.framerate;
		adjstate.triginput= 110;
	}

	// Maps PRINC bits 0, 1 and 4 back to the choices widgetsToCameraAndFormat encodes. Neither bit
	// 0 nor 1 gives Snap Button with Single Shot; bit 0 without 0x10 gives Rising Edge; bit 1
	// alone gives None with Continuous; bit 0 with 0x10 gives Falling Edge. All eight combinations
	// are covered.
	switch (videstate.xcdxxformat.PRINC & 0x13)
	{
	case 0:
	case 0x10:
		adjstate.triginput = 98;
		adjstate.trigmode  = 115;
						break;
	case 1:
	case 3:
		adjstate.triginput = 43;
		adjstate.trigmode  = 115;
						break;
	case 2:
	case 0x12:
		adjstate.triginput = 110;
		adjstate.trigmode  = 99;
						break;
	case 0x11:
	case 0x13:
		adjstate.triginput = 45;
		adjstate.trigmode  = 115;
						break;
	}

	framemode(videstate);
	// PRINC bit 2 carries trigger polarity, matching the encoding in cameraToFormatAndWidgets and
	// widgetsToCameraAndFormat.
	if ((videstate.xcdxxformat.PRINC & 4) == 4)
	{
		 cstate.triggerPolarity = 110;
	} else
	{
		cstate.triggerPolarity = 112;
	}

	// The pixel clock is kept unchanged when the ratio's denominator is 0.
	if (videstate.vidformat.is.pixelclkfreq[1] != 0)
	{
		 cstate.pixelclk =
			videstate.vidformat.is.pixelclkfreq[0]
			/ videstate.vidformat.is.pixelclkfreq[1]; // MHz
	}

	// dataWidth is rebuilt with pixels per clock in bits 8–11 and bits per pixel in the low
	// nibble. For 8-bit data, 2 pixels give 520 (0x208), 8 give 2056 (0x808), and any other count
	// gives 2568 (0xA08, 10 pixels). For 10-bit data, 2 pixels give 522 and any other count gives
	// 1034 (0x40A).
	if (videstate.vidformat.dat.pixbits[0][0][1] == 8)
	{
		 if (videstate.vidformat.is.pixelsperclock == 2)
			cstate.dataWidth = 520;
		 else
			if (videstate.vidformat.is.pixelsperclock == 8)
				cstate.dataWidth = 2056;
			else
				cstate.dataWidth = 2568;
	} else
	{
		 if (videstate.vidformat.is.pixelsperclock == 2)
			cstate.dataWidth = 522;
		 else
			cstate.dataWidth = 1034;
	}
		super.formatToCameraAndWidgets(camstate, videstate);
	} // formatToCameraAndWidgets


	/**
	 * Lowers dataWidth to what the grabber's Camera Link mode allows. Without bit 2 of fgCLMode,
	 * the 8-pixel 8-bit and 4-pixel 10-bit widths become 2-pixel ones; without bit 8, the 10-pixel
	 * width becomes 8-pixel. Called by the constructor and at the start of
	 * cameraToFormatAndWidgets.
	 */
	protected void modelToCamera(CameraState camstate)
	{
	MikrotronMC1360State cstate =
		(MikrotronMC1360State) camstate;

	// Possibly reduce to dual pixel modes.
		if ((fgCLMode(model)
			& 2) == 0)
		{
			if (cstate.dataWidth
			== 2056) // 8-bit, octa
			{
				cstate.dataWidth = 520;
			}
			if (cstate.dataWidth
			== 1034) // 10-bit, quad
			{
				cstate.dataWidth = 522;
			}
		}

	// Possibly eliminate 10 pixel per clock capability.
		if ((fgCLMode(model)
			 & 8) == 0)
		{
	if (cstate.dataWidth
		== 2568) // 8-bit, 10 pixels
	{
	 cstate.dataWidth = 2056;
	}
		}
	} // modelToCamera


	@Override
	void cameraToFormatAndWidgets(CameraState camstate, Kpxvidstate videstate)
	{
		MikrotronMC1360State cstate =
		(MikrotronMC1360State) camstate;

		modelToCamera(cstate);

		videstate.vidformat.yviddim[1] = cstate.aoiHeight;
		videstate.vidformat.xviddim[1] = cstate.aoiWidth;
		// Pixels per clock is dataWidth >> 8, so 2568 sets 10 here; aoiToWidgetsAndCameraAndFormat
		// uses xdatdim[3] as the width modulus.
		videstate.vidformat.xviddim[0] = cstate.dataWidth >> 8;
		videstate.vidformat.xdatdim[0] = cstate.dataWidth >> 8;
		videstate.vidformat.xviddim[3] = cstate.dataWidth >> 8;
		videstate.vidformat.xdatdim[3] = cstate.dataWidth >> 8;

		// Clearing and then setting bit 2 makes polarity follow the camera state without touching
		// other PRINC bits.
		videstate.xcdxxformat.PRINC &= ~4;
		if (cstate.triggerPolarity == 110)
			videstate.xcdxxformat.PRINC |= 4;

		videstate.vidformat.is.pixelsperclock = (cstate.dataWidth & 0xf00) >> 8;
		videstate.vidformat.is.pixelclkfreq[0] = cstate.pixelclk;
		videstate.vidformat.is.pixelclkfreq[1] = 1;

		videstate.vidformat.dat.pixbits[0][0][0] = (cstate.dataWidth & 0xf) >>0;
		videstate.vidformat.dat.pixbits[0][0][1] = (cstate.dataWidth & 0xf) >>0;

		// 8-bit data uses pixmems 1 and 10-bit data uses 2, or the packed value when bit packing
		// is On for the fpgaCL2E1Series.
		switch ((cstate.dataWidth & 0xf) >>0)
		{
		case 8:
			videstate.vidformat.dat.pixmems[0] = 1;
			break;
		case 10:
			videstate.vidformat.dat.pixmems[0] = 2;
			if (fpgaCL2E1Series(model)
				&& adjstate.bitpack == 10)
			{
				videstate.vidformat.dat.pixmems[0] = 4101;
			}
			break;
		}


		// The 10-pixel 8-bit mode gets horizontal offset 1, except on the listed models with known
		// device info at FPGA level 0x30 or above.
		videstate.vidformat.is.hoffset = 0;
		if (cstate.dataWidth == 2568) // 8-bit, 10 pixels
		{
			videstate.vidformat.is.hoffset = 1;
			if ((model == 23
					|| model == 48
					|| model == 54
					|| model == 57
					|| model == 61
					|| model == 64
					|| model == 73
					|| model == 76
					|| model == 68)
				&& info != null
				&& info.fpgalevel >= 0x30)
			{
				videstate.vidformat.is.hoffset = 0;
			}
		}

	if (cstate.exposeMode
		== IntX.CC(120, 105))
	{
	 adjstate.exposure = cstate.exposure * 1000.0;
	}

	// Outside Free Run, ratecalc derives exsync and prin from adjstate. In Free Run the grabber
	// gets Single Shot with no trigger input, bits 0 and 1 cleared, and counts of 1.
	if (cstate.exposeMode != 102)
	{
		ratecalc(camstate, videstate);
	} else
	{
	adjstate.trigmode  = 115;
	adjstate.triginput = 110;
	videstate.xcdxxformat.PRINC &= ~1;
	videstate.xcdxxformat.PRINC &= ~2;
	videstate.xcdxxformat.exsync = 1;
	videstate.xcdxxformat.prin   = 1;
	}

	// Bit 0x40 is cleared on every pass, and framemode then works from the final PRINC.
	videstate.xcdxxformat.PRINC &= ~ 0x40;
	framemode(videstate);
	} // cameraToFormatAndWidgets


	
	@Override
	void widgetsToCameraAndFormat(CameraState camstate, Kpxvidstate videstate, Object source)
	{

		MikrotronMC1360State cstate =
		(MikrotronMC1360State) camstate;

		// Convert combo boxes to format editor and camera.
		videstate.xcdxxformat.PRINC = 0;
		videstate.xcdxxformat.EXSYNC = 0;

		if (cstate.triggerPolarity == 110)
			videstate.xcdxxformat.PRINC |= 4;

		// With pxlib present, choosing an edge or Snap input forces Single Shot, and choosing
		// Continuous forces input None, so the two choices never conflict.
		if (source == lst_triginput && pxlib != null)
		{
			if (adjstate.triginput != 110)
				adjstate.trigmode = 115;
		}
		if (source == dox_trigmode && pxlib != null)
		{
			if (adjstate.trigmode == 99)
				adjstate.triginput = 110;
		}

		if (adjstate.trigmode == 99)
			videstate.xcdxxformat.PRINC |= 2;

		// Editing exposure resets the frame rate to the camera's maximum for the current state,
		// and ratecalc derives the gap from it.
		if (source == ni_exposure)
			adjstate.framerate = pan_camctrl.infoMaxFrameRate(cstate);
		// Rising Edge sets bits 0 and 1, and Falling Edge adds 0x10. None clears bit 0 and leaves
		// bit 1 as the trigger mode set it. Snap Button clears both bits.
		switch (adjstate.triginput)
		{
		case	43:
			videstate.xcdxxformat.PRINC |= 2;
			videstate.xcdxxformat.PRINC |= 1;
			videstate.xcdxxformat.PRINC &= ~ 0x10;
			break;

		case	110:
			videstate.xcdxxformat.PRINC &= ~ 1;
			break;

		case	45:
			videstate.xcdxxformat.PRINC |= 2;
			videstate.xcdxxformat.PRINC |= 1;
			videstate.xcdxxformat.PRINC |= 0x10;
			break;

		case	98:
			videstate.xcdxxformat.PRINC &= ~ 1;
			videstate.xcdxxformat.PRINC &= ~ 2;
			break;
		}
		ratecalc(camstate, videstate );
		framemode(videstate);
		super.widgetsToCameraAndFormat(camstate, videstate, source);
	} // widgetsToCameraAndFormat


	/**
	 * Converts adjstate's exposure in µs and its frame rate into counts of 1024 pixel clocks:
	 * exsync for the exposure and prin for the rest of the frame period, which is floored at zero.
	 * At 80 MHz (12.8 µs), 1000 µs at 100 Hz gives 78.125 and 703.125, stored as 78 and 703 with
	 * divisor 0.
	 */
	private void ratecalc(CameraState camstate, Kpxvidstate videstate)
	{
	videstate.xcdxxformat.prin   = 0;
	videstate.xcdxxformat.exsync = 0;

		MikrotronMC1360State cstate =
			(MikrotronMC1360State) camstate;
		double period =
			1024.0 / (cstate.pixelclk * 1e6);
	// Seconds.

		double exposure = adjstate.exposure / 1e6;
	// Seconds.

		double rate     = Math.max(0, 1.0/adjstate.framerate - exposure);
	// Seconds.
	 
		exposure =	exposure / period;
		rate     =	rate   / period;
		// Time units.

		int divisor = 0;
		// Halves both counts together until they fit in 16 bits, at most 7 times. A 1 s exposure
		// at 12.8 µs gives 78125, which halves once to 39062.5 with divisor 1. A zero frame rate
		// makes the gap infinite, which the clamp below turns into 0xFFFF.
		while (divisor < 7
				&& ((int) exposure > 65535
					|| (int) rate   > 65535))
		{
			exposure = exposure / 2.0;
			rate     = rate     / 2.0;
			divisor++;
		}
		exposure = Math.min( exposure, 0x0FFFF);
		rate     = Math.min( rate, 0x0FFFF);

		// Each count is at least 1, so a zero exposure, or a frame period no longer than the
		// exposure, still yields nonzero counts.
		exposure = Math.max(1, exposure);
		rate     = Math.max(1, rate);
		videstate.xcdxxformat.PRINC &= ~0x380;
		videstate.xcdxxformat.PRINC |= divisor << 7;
		videstate.xcdxxformat.exsync
			= (short) IntX.round(exposure);
		videstate.xcdxxformat.prin
			= (short) IntX.round(rate);

	}// ratecalc

	/**
	 * Sets fieldperiodicity from PRINC and the trigger mode. Free Run gives 1; bit 0 set gives 8
	 * with Continuous and 2 with Single Shot; bit 1 alone gives 1; neither bit gives 4; any other
	 * case leaves it unchanged. The exposure mode is read from super.camstate, not from a caller's
	 * argument.
	 */
	private void framemode(Kpxvidstate videstate)
	{
	MikrotronMC1360State cstate =
		(MikrotronMC1360State) super.camstate;

	if (cstate.exposeMode== 102)
	{
		videstate.vidformat.is.fieldperiodicity = 1;
		return;
	}

	 if ((videstate.xcdxxformat.PRINC & 1) == 1
		&& adjstate.trigmode == 99
		 && cstate.exposeMode != 102)
	 {
		videstate.vidformat.is.fieldperiodicity
			= 8;
	 }
	 else
	 if ((videstate.xcdxxformat.PRINC & 1) == 1
		&& adjstate.trigmode == 115
		&& cstate.exposeMode != 102)
	 {
		videstate.vidformat.is.fieldperiodicity
			 = 2;
	 }
	 else
	 if ((videstate.xcdxxformat.PRINC & 3) == 2
	   && cstate.exposeMode != 102)
		videstate.vidformat.is.fieldperiodicity
				 = 1;
	 else
	 if ((videstate.xcdxxformat.PRINC & 3) == 0
	   && cstate.exposeMode != 102)
		videstate.vidformat.is.fieldperiodicity
				 = 4;
	 } // framemode


	/**
	 * Submodels 13059 and 15617 both map to MC1362, and any other submodel returns an empty
	 * string.
	 */
	private String cameraName(int submodel)
	{
		switch(submodel)
		{
		case 13060:
		return "MC1360";
		case 13059:
		return "MC1362";
		case 13062:
		return "MC1361";
		case 13061:
		return "MC1363";
		case 15617:
		return "MC1362";
		}
		return "";
	} // cameraName


	@Override
	protected void exportCameraToFormat(
		CameraState camstate, Kpxvidstate videstate)
	{
		if (pan_camctrl == null)
		{
			return;
		}
		try
		{
			// The control data starts with the reset, transmit-EOT, receive-EOT and init sections,
			// and only the adjustable tail after them is replaced. Sections of 4, 1, 1 and 10
			// bytes plus a 20-byte upload give a 36-byte array with cntlcntadj 20.
			int cntnonadjlen =
				videstate.camcntl.cntlcntreset
				+ videstate.camcntl.cntlcntxmteot
				+ videstate.camcntl.cntlcntrcveot
				+ videstate.camcntl.cntlcntinit;

			byte[] cntladjarray = pan_camctrl.getUploadDataStream();

			byte[] cntlarray =
				new byte[cntnonadjlen + cntladjarray.length];

			System.arraycopy(videstate.camcntl.cntldata8, 0,
				 cntlarray, 0, cntnonadjlen);
			System.arraycopy(cntladjarray, 0,
				 cntlarray, cntnonadjlen, cntladjarray.length);

			videstate.camcntl.cntldata8 = cntlarray;
			videstate.camcntl.cntlcntadj = cntladjarray.length;

			// The timeout and retries are only ever raised. Retries end up at least one more than
			// the control's own.
			videstate.camcntl.cntlrcvtout =
				Math.max(videstate.camcntl.cntlrcvtout,
					pan_camctrl.getUploadDataTimeout());
			videstate.camcntl.cntlretries =
				Math.max(videstate.camcntl.cntlretries,
					pan_camctrl.getUploadDataRetries() + 1);
			
			SerialControlParms parms =
				pan_camctrl.getRS232Parms();
			if (parms != null)
			{
				// The baud rate is stored times 10, so 9600 becomes 96000.
				videstate.camcntl.cntlparms[0] = parms.baud * 10;
			}
		} catch (SerialControlException ex)
		{ErrLog.post(this, ex);}
		return;
	} // exportCameraToFormat


	@Override
	void downloadFormatToCamera(CameraState camstate, Kpxcamcntl camcntl)
	{
		// Inverse of exportCameraToFormat: in control mode 4 with a non-empty adjustable section,
		// the bytes after the four fixed sections go back to the control, at the same offsets the
		// export writes.
		if ((camcntl.cntlmode == 4)
		 && camcntl.cntlcntadj != 0)
		{
			try
			{
				byte[] adjarray = new byte[camcntl.cntlcntadj];
				System.arraycopy(camcntl.cntldata8,
					(camcntl.cntlcntreset + camcntl.cntlcntxmteot
						 + camcntl.cntlcntrcveot + camcntl.cntlcntinit),
					adjarray, 0, adjarray.length);
				pan_camctrl.setUploadDataStream(adjarray);
			} catch (SerialControlException ex)
			{ErrLog.post(this, ex);}
		}
	} // downloadFormatToCamera


	@Override
	protected void aoiToWidgetsAndCameraAndFormat(
		CameraState camstate, Kpxvidstate videstate,
		Jpxywindow window, Jpxywindow image, Jpxywindow aoi)
	{
		MikrotronMC1360State cstate =
			(MikrotronMC1360State) camstate;
		// A null aoi selects the full sensor and sets all four sample-limit fields to 3.
		if (aoi == null) // Full footprint.
		{
			cstate.aoiLeft   = 0;
			cstate.aoiTop    = 0;
			cstate.aoiWidth  = pan_camctrl.MAXWIDTH;
			cstate.aoiHeight = pan_camctrl.MAXHEIGHT;

			// Reset to high limits.
			videstate.vidres.x.setmaxdatsamples = 3;
			videstate.vidres.x.setmaxvidsamples = 3;
			videstate.vidres.y.setmaxdatsamples = 3;
			videstate.vidres.y.setmaxvidsamples = 3;
		} else
		{ // Constrain to modulus.
			// Otherwise each edge rounds down to its modulus: left to xvidoffset[3], width to
			// pixels per clock, top and height to TOPMOD and HEIGHTMOD. Width and height stay at
			// least one modulus, so with 10 pixels per clock a width of 1023 becomes 1020 and a
			// width of 7 becomes 10.
			cstate.aoiLeft = 
				 (videstate.vidformat.xvidoffset[3]
					* (aoi.nwx / videstate.vidformat.xvidoffset[3]));
			cstate.aoiWidth =
				 Math.max(videstate.vidformat.xdatdim[3],
					videstate.vidformat.xdatdim[3]
								* (aoi.xdim()/videstate.vidformat.xdatdim[3]));
			cstate.aoiTop = 
				 (pan_camctrl.TOPMOD
					* (aoi.nwy / pan_camctrl.TOPMOD));
			cstate.aoiHeight =
				 Math.max(pan_camctrl.HEIGHTMOD,
						pan_camctrl.HEIGHTMOD
								* (aoi.ydim()/pan_camctrl.HEIGHTMOD));
		}
		// The control may tighten the AOI further before cameraToFormatAndWidgets pushes it out.
		pan_camctrl.setStateConstraints(null, cstate);
		// Push new range limits as needed.

		cameraToFormatAndWidgets(cstate, videstate);

		return;
	} // aoiToWidgetsAndCameraAndFormat


	@Override
	protected boolean isCaptureSubEnabled(
		CameraState camstate, Kpxvidstate videstate)
	{
		 MikrotronMC1360State cstate = (MikrotronMC1360State) camstate;
		 // Sub-window capture is offered only at the full footprint, the exact opposite of
		 // isCaptureAllEnabled.
		 if (cstate.aoiWidth  == pan_camctrl.MAXWIDTH
			&& cstate.aoiHeight == pan_camctrl.MAXHEIGHT)
		 {
		return true;
		 }
		return false;
	} // isCaptureSubEnabled


	@Override
	protected boolean isCaptureAllEnabled(
		CameraState camstate, Kpxvidstate videstate)
	{
		 MikrotronMC1360State cstate = (MikrotronMC1360State) camstate;
		 if (cstate.aoiWidth  == pan_camctrl.MAXWIDTH
			&& cstate.aoiHeight == pan_camctrl.MAXHEIGHT)
		 {
		return false;
		 }
		return true;
	} // isCaptureAllEnabled

	/**
	 * White balance panel with four color temperature presets and fixed correction matrices;
	 * 0x1000 is added to the options passed on.
	 */
	class WhiteBalance2Panel extends PIXCIDXXWhiteBalance3Panel
	{
		public WhiteBalance2Panel(
			CameraControlPanel pan_cameractrl,
			Kpxlib pxlib,
			VideoImageObj video,
			ImageVorkerVideo imagevorker,
			PIXCIDXXWhiteBalanceParms parms,
			int options)
		{
			super(pan_cameractrl, pxlib, video, imagevorker,
				parms, options | 0x1000);
		}


		/* Return the list of color temperature presets.
		*/
		@Override
		protected String[] _ctmodes()
		{
			return new String[] {
				"Uncorrected",
				"6500\u00b0K",
				"4100\u00b0K",
				"2800\u00b0K"
			};
		} // _ctmodes


		/**
		 * Set the presets based on the index.
		**/
		@Override
		protected boolean enumModeParms(
			int index,
			PIXCIDXXWhiteBalanceParms.WBC wbc)
		{
			// A -1 from indexToTriplet ends the enumeration. Otherwise its bits 16–23 are index0,
			// bits 8–15 index1 and bits 0–7 index2.
			if (indexToTriplet(index) == -1)
				return false; // END

			int index0 = (indexToTriplet(index) >> 16) & 0xFF;
			int index1 = (indexToTriplet(index) >> 8)  & 0xFF;
			int index2 = (indexToTriplet(index) >> 0)  & 0xFF;

			wbc.vidimage = new Kpxvidimage();
			// Unless options bit 0x200 is set, index2 picks the Bayer argument. Values outside 0–4
			// leave the field as the new Kpxvidimage has it.
			if ((options & 0x200) == 0)
				switch (index2)	// Bayer
				{
				case 0:
						wbc.vidimage.bp.arg[0] = 27; break;
				case 1:
						wbc.vidimage.bp.arg[0] = 51; break;
				case 2:
						wbc.vidimage.bp.arg[0] = 15; break;
				case 3:
						wbc.vidimage.bp.arg[0] = 18; break;
				case 4:
						wbc.vidimage.bp.arg[0] = 0; break;
				}

			wbc.vidimage.cs.mode = 0;

			// Picks a preset by index0*_ncqmodes()+index1; if _ncqmodes() returns 2, index0 1 and
			// index1 1 give case 3. Each odd case sets cs.mode 1 and falls through into the next
			// even case, sharing its references, targets and matrix. Unlisted cases take the
			// identity default.
			switch (index0 * _ncqmodes() + index1)
			{
			case 3: 
				wbc.vidimage.cs.mode = 1;
			case 2: 
				wbc.vidimage.cs.order = 1;
				wbc.vidimage.wb.mode = 3;
				wbc.vidimage.wb.brightreference[0][0] = 3955;
				wbc.vidimage.wb.brightreference[0][1] = 4215;
				wbc.vidimage.wb.brightreference[0][2] = 3762;

				wbc.vidimage.wb.brighttarget[0][0] = 4115;
				wbc.vidimage.wb.brighttarget[0][1] = 4083;
				wbc.vidimage.wb.brighttarget[0][2] = 4019;

				wbc.vidimage.wb.darkreference[0][0] = 0;
				wbc.vidimage.wb.darkreference[0][1] = 0;
				wbc.vidimage.wb.darkreference[0][2] = 0;

				// unity
				wbc.vidimage.wb.gamma[0][0] = 100*10;

				// Rows and columns 1–3 hold the 3×3 matrix, and column 4 stays zero.
				wbc.ccintorgb[1][1] =  0.99072265625;
				wbc.ccintorgb[1][2] =  0.129150390625;
				wbc.ccintorgb[1][3] = -0.07958984375;
				wbc.ccintorgb[1][4] =  0.00000;

				wbc.ccintorgb[2][1] =  	-0.302734375;
				wbc.ccintorgb[2][2] =  	1.49755859375;
				wbc.ccintorgb[2][3] =  	-0.234375;
				wbc.ccintorgb[2][4] =  	0.00000;

				wbc.ccintorgb[3][1] =	 0.12158203125;
				wbc.ccintorgb[3][2] =	-0.603271484375;
				wbc.ccintorgb[3][3] =	 1.578857421875;
				wbc.ccintorgb[3][4] =	 0.00000;

				wbc.saturation = 100;
				break;
			case 5: 
				wbc.vidimage.cs.mode = 1;
			case 4: 
				wbc.vidimage.cs.order = 1;

				wbc.vidimage.wb.mode = 3;

				wbc.vidimage.wb.brightreference[0][0] = 4080;
				wbc.vidimage.wb.brightreference[0][1] = 4331;
				wbc.vidimage.wb.brightreference[0][2] = 3050;

				wbc.vidimage.wb.brighttarget[0][0] = 4093;
				wbc.vidimage.wb.brighttarget[0][1] = 4125;
				wbc.vidimage.wb.brighttarget[0][2] = 4061;

				wbc.vidimage.wb.darkreference[0][0] = 0;
				wbc.vidimage.wb.darkreference[0][1] = 0;
				wbc.vidimage.wb.darkreference[0][2] = 0;

				// unity
				wbc.vidimage.wb.gamma[0][0] = 100*10;

				wbc.ccintorgb[1][1] =  0.921142578125;
				wbc.ccintorgb[1][2] =  -0.0166015625;
				wbc.ccintorgb[1][3] =  0.086181640625;
				wbc.ccintorgb[1][4] =  0.00000;

				wbc.ccintorgb[2][1] =  	-0.4033203125;
				wbc.ccintorgb[2][2] =  	1.227294921875;
				wbc.ccintorgb[2][3] =  	0.157470703125;
				wbc.ccintorgb[2][4] =  	0.00000;

				wbc.ccintorgb[3][1] =	 0.072509765625;
				wbc.ccintorgb[3][2] =	-0.320068359375;
				wbc.ccintorgb[3][3] =	 1.3681640625;
				wbc.ccintorgb[3][4] =	 0.00000;

				wbc.saturation = 100;
				break;
			case 7: 
				wbc.vidimage.cs.mode = 1;
			case 6: 
				wbc.vidimage.cs.order = 1;

				wbc.vidimage.wb.mode = 3;

				wbc.vidimage.wb.brightreference[0][0] = 5436;
				wbc.vidimage.wb.brightreference[0][1] = 3961;
				wbc.vidimage.wb.brightreference[0][2] = 1569;

				wbc.vidimage.wb.brighttarget[0][0] = 4113;
				wbc.vidimage.wb.brighttarget[0][1] = 4145;
				wbc.vidimage.wb.brighttarget[0][2] = 4081;

				wbc.vidimage.wb.darkreference[0][0] = 0;
				wbc.vidimage.wb.darkreference[0][1] = 0;
				wbc.vidimage.wb.darkreference[0][2] = 0;

				// unity
				wbc.vidimage.wb.gamma[0][0] = 100*10;

				wbc.ccintorgb[1][1] =  	0.410888671875;
				wbc.ccintorgb[1][2] =  	0.452392578125;
				wbc.ccintorgb[1][3] =  	0.1767578125;
				wbc.ccintorgb[1][4] =  	0.00000;

				wbc.ccintorgb[2][1] =  	-0.552978515625;
				wbc.ccintorgb[2][2] =  	1.556640625;
				wbc.ccintorgb[2][3] =  	-0.00244140625;
				wbc.ccintorgb[2][4] =  	0.00000;

				wbc.ccintorgb[3][1] =	0.19140625;
				wbc.ccintorgb[3][2] =	-0.412353515625;
				wbc.ccintorgb[3][3] =	1.110107421875;
				wbc.ccintorgb[3][4] =	0.00000;

				wbc.saturation = 100;
				break;

			default:
				wbc.vidimage.cs.mode = 0;

				wbc.vidimage.cs.order   = 1;
				wbc.vidimage.wb.mode = 3;
				wbc.vidimage.wb.gamma[0][0] = 100*10;
				wbc.saturation = 100;
				setIdentity(wbc.ccintorgb);
				break;
			}
			// Every branch above sets wb.mode to 3, so the matrix is always copied into csintorgb.
			if (wbc.vidimage.wb.mode != 0)
			{
				LinearAlgebra.copy(wbc.ccintorgb, wbc.csintorgb);
			}
			// Copies row 0 into row 1, and on ii 0 onto itself, so both rows carry the same dark,
			// target and reference values; gamma is also spread to all three channels.
			for (int ii=0; ii<2; ii++)
			{
				wbc.vidimage.wb.gamma[ii][2] =
					wbc.vidimage.wb.gamma[ii][1] =
					wbc.vidimage.wb.gamma[ii][0] =
					wbc.vidimage.wb.gamma[0][0];

				wbc.vidimage.wb.darkreference[ii][0] =
					wbc.vidimage.wb.darkreference[0][0];
				wbc.vidimage.wb.darkreference[ii][1] =
					wbc.vidimage.wb.darkreference[0][1];
				wbc.vidimage.wb.darkreference[ii][2] =
					wbc.vidimage.wb.darkreference[0][2];

				wbc.vidimage.wb.brighttarget[ii][0] =
					wbc.vidimage.wb.brighttarget[0][0];
				wbc.vidimage.wb.brighttarget[ii][1] =
					wbc.vidimage.wb.brighttarget[0][1];
				wbc.vidimage.wb.brighttarget[ii][2] =
					wbc.vidimage.wb.brighttarget[0][2];

				wbc.vidimage.wb.brightreference[ii][0] =
					wbc.vidimage.wb.brightreference[0][0];
				wbc.vidimage.wb.brightreference[ii][1] =
					wbc.vidimage.wb.brightreference[0][1];
				wbc.vidimage.wb.brightreference[ii][2] =
					wbc.vidimage.wb.brightreference[0][2];
			}
			return true; // END
		}
	} // WhiteBalance2Panel

} // PIXCIDXXMikrotronMC1360Adjust
