/*
 * Builds an adjustment panel for one camera family on a frame grabber unit, with a camera control
 * panel on the right and capture, preset and optional color tabs in the center. The constructor
 * restores per-unit camera, adjust, serial-link and white-balance state from the static keeper,
 * builds the trigger, rate, exposure and bit-packing widgets, and lays them out. Three conversion
 * paths keep the camera state, the adjust state and the video format in step:
 * formatToCameraAndWidgets reads a format back, cameraToFormatAndWidgets writes camera state into
 * the format, and widgetsToCameraAndFormat writes widget choices into it. ratecalc turns exposure
 * and frame rate into 16-bit tick counts with a power-of-two prescale. dispose clones the states
 * back into the keeper so the next panel for the same unit starts from them.
 */
import java.awt.BorderLayout;
import java.awt.GridBagLayout;
import java.awt.GridBagConstraints;

// ImperxLynxAdjust

class PIXCIDXXImperxLynxAdjust
extends XCAPCaptureAdjustPanel
implements MuiInputee
{
	// Stored
	// seed -> adjstate and camstate -> camctrl
	final PIXCIDXXImperxLynxParms keeper = PIXCIDXXImperxLynxParms.keeper;
	
	// Widgets
	MuiDoxInput dox_trigmode;
	/**
	 * Its variable is seeded from the camera state, not from adjstate; muiAction forwards each
	 * choice to the control panel's own trigger source list.
	 */
	MuiListInput lst_triggerSource;
	MuiNumInput ni_framerate;
	MuiNumInput ni_exposure;
	/**
	 * Bound to the same adjstate.framerate as ni_framerate; flp_framerate shows only one of the
	 * two at a time.
	 */
	MuiNumInput ni_trigerate;
	MuiListInput lst_triginput;
	/**
	 * Offers On only for the fpga series, and then only when device info is absent or reports fpga
	 * level 2 or higher.
	 */
	MuiListInput lst_bitpack;
	
	// State independent
	int model;
	/**
	 * Selects the per-camera maximum frame rate, full width, camera clock, camera name and whether
	 * color widgets are built.
	 */
	int submodel;
	/**
	 * Frame-grabber-side settings: exposure in microseconds (ratecalc divides by 1e6), frame rate
	 * in Hz, trigger mode and input codes, bit packing, maximum rate and camera clock. It is a
	 * clone of the keeper's copy, so edits reach the keeper only in dispose.
	 */
	PIXCIDXXImperxLynxState adjstate = null;
	ImperxLynxControl pan_camctrl;
	/**
	 * Shows ni_framerate under key 'f' or ni_trigerate under key 't'; setMuiDisable picks 't'
	 * whenever the trigger input is an edge.
	 */
	MuiFlip flp_framerate;
	/**
	 * card holds the Capture, Preset and Color tabs, and card0 the Buf, Res and Trig tabs inside
	 * Capture; setMuiDisable uses both to bring the trigger tab forward.
	 */
	MuiCard card;
	MuiCard card0;
	MuiBoxN box_trig;

// Adjust

	public PIXCIDXXImperxLynxAdjust(MuiFrame w,
		Kpxlib pxlib,
		VideoImageObj vidimageobj,
		ImageVorkerVideo video,
		int options,
		int model,
		int submodel,
		String cameratitle)
	{
		super(w, pxlib, vidimageobj, video, true, options);
		
		this.submodel = submodel;
		this.model = model;
		
	// Retrieve state
	
		if ((options & 1) != 0
			|| keeper.camstate[getUnitID()] == null)
			keeper.camstate[getUnitID()] = new ImperxLynxState();
		
		// Options bit value 1 discards stored camera and adjust state and starts from defaults.
		// Otherwise the stored adjust state is cloned, so edits in this panel do not change the
		// keeper before dispose.
		if ((options & 1) != 0
			|| keeper.adjstate[getUnitID()] == null)
			captadjparms = adjstate = new PIXCIDXXImperxLynxState();
		else
			captadjparms = adjstate
				= (PIXCIDXXImperxLynxState)keeper.adjstate[getUnitID()].clone();
			
		// Options bit 4 recreates the link parameters. Otherwise a stored link is marked open
		// again when there is video, unless ctrlmode is OFFLINE.
		if ((options & 4) != 0
			|| keeper.camlinkparm[getUnitID()] == null)
			keeper.camlinkparm[getUnitID()] =
				new KxclibCamLinkSerialControlParms(vidimageobj != null);
		else
		if (vidimageobj != null
			&& keeper.camstate[getUnitID()].ctrlmode != CameraState.OFFLINE)
			keeper.camlinkparm[getUnitID()].open = 1;

		// The control panel gets this clone of the camera state, and dispose stores its state
		// back.
		camstate = (ImperxLynxState)keeper.camstate[getUnitID()].clone();
		// Without a video object the control panel gets null serial parameters and control, so it
		// runs without a live link. With one, it uses the keeper's link parameters and a serial
		// control on this unit. Option bit 0x40 selects NOSHOWANDTELL, and setHooks then makes up
		// for it.
		camctrl =
		pan_camctrl =
			new ImperxLynxControl(this,
				(ImperxLynxState)camstate,
				vidimageobj == null
				? nullPxlibCameraLinkSerialControlParms()
				: keeper.camlinkparm[getUnitID()],
				cameratitle,
				cameraName(submodel),
				vidimageobj == null
				? nullPxlibCameraLinkSerialControl()
				: new KxclibCamLinkSerialControl(pxlib, getUnitID()),
				"NoAoiWidth" + (XXAP.okObscureEPIX() ? ",EpixMode" : ""),
				(options & 0x40) != 0 ? CameraControlPanel.NOSHOWANDTELL : 0);
		
	// Widgets

		MoiFrases frases = new MoiFrases(getClass());

		// May be null, in which case the bit packing list still offers On on the fpga series.
		Kxcdevinfo devinfo = ((Kxclib)pxlib).getKxcdevinfo(getUnitID());
		
			// Items are stored as the character codes 'f', 'c' and 'x'; setMuiDisable and the
			// conversion methods test the camera state's source against 'c'.
			lst_triggerSource =
			new MuiListInput(this, new RefIntVar(((ImperxLynxState)camstate).triggerSource),
				frases, "Camera Trigger Source",
				MuiStyle.intWidth, true, 32);
			lst_triggerSource.addItem(frases, "Free Run", (int)'f');
			lst_triggerSource.addItem(frases, "CC1", (int)'c');
			lst_triggerSource.addItem(frases, "External", (int)'x');
			lst_triggerSource.fixVar();
			lst_triggerSource.setTip(frases,
				"Camera's operating mode; a duplicate"
				+ " of the Trigger Source control"
				+ " for convenience."
				+ " See the Imperx camera's manual for more information.");
		
			// Codes 's' (single shot) and 'c' (continuous); widgetsToCameraAndFormat turns 'c'
			// into PRINC bit value 2.
			dox_trigmode =
			new MuiDoxInput(this, new RefIntVar(adjstate.trigmode),
				-1, true, 131072);
			dox_trigmode.addItem(frases, "Single Shot", (int)'s', true);
			dox_trigmode.addItem(frases, "Continuous", (int)'c', true);
			dox_trigmode.fixVar();
			dox_trigmode.setTip(frases,
				"In camera modes where initiation of each exposure"
				+ " is controlled externally (to the camera),"
				+ " whether the frame grabber"
				+ " is to continuously generate periodic exposure pulses.");
			
			// Codes 'n', '+', '-' and 'b' drive the switch in widgetsToCameraAndFormat that sets
			// PRINC bit values 1, 2 and 0x10.
			lst_triginput =
			new MuiListInput(this, new RefIntVar(adjstate.triginput),
				frases, "Trigger Input",
				MuiStyle.intWidth, true, 32);
			lst_triginput.addItem(frases, "None", (int)'n');
			lst_triginput.addItem(frases, "Rising Edge", (int)'+');
			lst_triginput.addItem(frases, "Falling Edge", (int)'-');
			lst_triginput.addItem(frases, "Snap Button", "Button", (int)'b');
			lst_triginput.fixVar();
			lst_triginput.setTip(frases,
				"In camera modes where initiation of each exposure"
				+ " is controlled externally (to the camera),"
				+ " how each single exposure is to be triggered:"
				+ " None (for use with Continuous),"
				+ " the rising edge of an external trigger,"
				+ " the falling edge of an external trigger,"
				+ " or by clicking Snap.");
				
			lst_bitpack =
			new MuiListInput(this, new RefIntVar(adjstate.bitpack),
				frases, "Bit Packing",
				MuiStyle.intWidth, true, 32);
			lst_bitpack.addItem(frases, "Off", 0);
			// Matches the placement test at the Resolution box; bitdepthToFormat honours bitpack 1
			// only at depths 10 and 12 on this series.
			if (fpgaCL2E1Series(model)
				&& (devinfo == null || devinfo.fpgalevel >= 2))
			lst_bitpack.addItem(frases, "On", 1);
			lst_bitpack.fixVar();
			lst_bitpack.setTip(frases,
				"With a bit depth of 10 or 12: Select unpacked, Off, for faster display"
				+ " rates and processing; select On for a smaller frame buffer,"
				+ " more frame buffers in a given amount of memory,"
				+ " and smaller and more efficient video to disk files."
				);
				
			// The 0.05 lower bound lasts only until setMuiConstraints, which replaces both bounds
			// with minfps and adjstate.maxframerate.
			ni_framerate =
			new MuiNumInput(this, frases, "Controlled Frame Rate", null,
				new RefDblVar(adjstate.framerate),
				new MoiConstraintDblFreq(0.05, adjstate.maxframerate),
				new MoiStrDblFreq('f', 3, MuiStyle.intWidth, 786438, 262144, 262144),
				new MoiIncDecDbl(1.0, 1.0, 5, 4),
				MuiStyle.intWidth,
				4259872);
				ni_framerate.setTip(frases,
				"In camera modes where the initiation of each exposure"
				+ " is controlled externally (to the camera)"
				+ " and where the frame grabber is generating"
				+ " periodic exposure pulses, the period, or rate, of the exposure pulses."
				);
				
			// The 0.005 to 48 range is also replaced by setMuiConstraints with the same bounds as
			// ni_framerate.
			ni_trigerate =
			new MuiNumInput(this, frases, "Min. Retrigger Period", null,
				new RefDblVar(adjstate.framerate),
				new MoiConstraintDblFreq(0.005, 48.0),
				new MoiStrDblFreq('f', 3, MuiStyle.intWidth, 786528, 32, 262144),
				new MoiIncDecDbl(1.0, 1.0, 5, 4),
				MuiStyle.intWidth,
				4259872);
				ni_trigerate.setTip(frases,
				"The minimum period after application of one trigger"
				+ " during which any additional triggers to the frame grabber"
				+ " are ignored."
				);
				
			// The bounds evaluate to 25.6 and 214748364.8 (1024/40 times 1, and times 2^7 * 2^16).
			// setMuiConstraints reapplies the same pair and clamps adjstate.exposure into it.
			ni_exposure =
			new MuiNumInput(this, frases, "Controlled Exposure", null,
				new RefDblVar(adjstate.exposure),
				new MoiConstraintDblTime(
					25.6,
					1024.0 * Math.pow(2.0, 7.0) * Math.pow(2.0, 16.0) / 40.0),
				new MoiStrDblTime('f', 3, MuiStyle.intWidth, 15, 2, 1),
				new MoiIncDecDbl(10.0),
				MuiStyle.intWidth,
				4259872);
				ni_exposure.setTip(frases,
				"In camera modes where the duration of each exposure"
				+ " is controlled externally (to the camera)"
				+ " and by the frame grabber, the duration of the exposure pulses."
				);
				
		// Only these submodels get the white-balance panel and the Bayer sharpen and algorithm
		// widgets. For all others they are not built here, and the null checks in the layout and
		// in dispose skip them.
		if (submodel == 10258	// 2M30HLC
			|| submodel == 10262 // 16M3LC
			|| submodel == 10246 // 2M30LC
			|| submodel == 10254
			|| submodel == 10259	// 11M5LC
			|| submodel == 10257
			|| submodel == 10248
			|| submodel == 10249	// VGA120LC (color only)
			)	// Color camera
		{
			// Seeded from the keeper's stored white-balance parameters; dispose saves a copy back.
			pan_whitebalance2 = new WhiteBalance2Panel(null, pxlib, vidimageobj, video,
				keeper.wbparm[getUnitID()],	// seed
				513
				);
		
			addBayerSharpenWidget(frases);
			addBayerAlgWidget(frases);
		}
					
	// Map
	
			flp_framerate =
			new MuiFlip();
			// Both rate widgets sit in one slot of the trigger box, and the flip key chooses which
			// is visible.
			flp_framerate.addFlip((int)'f', ni_framerate);
			flp_framerate.addFlip((int)'t', ni_trigerate);
			
		// Passing null copies every widget value into adjstate, including both rate widgets,
		// before setMuiDisable evaluates it.
		getMuiInput(null);
		// card and card0 are not built yet, so the tab switch in setMuiDisable, guarded by their
		// null check, does not run on this pass.
		setMuiDisable(camstate);

	// Position
	
		box_trig = new MuiBoxN(frases, "Trigger", new GridBagLayout(), 3407872);
		AwtX.gridBagAdd(box_trig, 0,-1,1,1, GridBagConstraints.EAST,
			lst_triggerSource);
		AwtX.gridBagAdd(box_trig, 0,-1,1,1, GridBagConstraints.EAST,
			flp_framerate);
		AwtX.gridBagAdd(box_trig, 0,-1,1,1, GridBagConstraints.EAST,
			ni_exposure);
		AwtX.gridBagAdd(box_trig, 0,-1,1,1, GridBagConstraints.EAST,
			lst_triginput);
		AwtX.gridBagAdd(box_trig, 0,-1,1,1, GridBagConstraints.EAST,
			dox_trigmode,
			MuiStyle.getScaledVerticalInsets(50));

		MuiBoxN box_res = new MuiBoxN(frases, "Resolution", new GridBagLayout(), 3407872);
		// Bit packing is shown only for the fpga series, the same test that decides whether
		// bitdepthToFormat can pack.
		if (fpgaCL2E1Series(model))
		AwtX.gridBagAdd(box_res, 0,-1,1,1, GridBagConstraints.EAST,
			lst_bitpack);
		if (ni_sharpen != null)
		AwtX.gridBagAdd(box_res, 0,-1,1,1, GridBagConstraints.EAST,
			ni_sharpen);
		if (lst_bayeralg != null)
		AwtX.gridBagAdd(box_res, 0,-1,1,1, GridBagConstraints.EAST,
			lst_bayeralg);
		AwtX.gridBagAdd(box_res, 0,-1,1,1, GridBagConstraints.EAST,
			GridBagConstraints.HORIZONTAL, btn_aoiall,
			MuiStyle.getScaledVerticalInsets());
		AwtX.gridBagAdd(box_res, 0,-1,1,1, GridBagConstraints.EAST,
			GridBagConstraints.HORIZONTAL, btn_aoisub);		
	
		card0 = new MuiCard(393216);	
		card0.addCard(frases, "Buf", "Capt Buf", box_bufs);
		card0.addCard(frases, "Res", "Capt Res", box_res);
		card0.addCard(frases, "Trig", "Capt Trig", box_trig);

		card = new MuiCard(1310720);		
		card.addCard(frases, "Capt",
			new MuiBox1(frases, "Capture",
				new MuiBorderPanel(null, null, card0, null, box_live)));
		card.addCard(frases, "Preset", pan_saved);
		if (pan_whitebalance2 != null)
		card.addCard(frases, "Color", new MuiBox1(frases, "Color & White Balance",
			pan_whitebalance2));	

		swingSetLayout(new BorderLayout());
		// The center title is the board name without a video object, and otherwise the configured
		// model name of the video's unit.
		swingAdd("East", new MuiBox1(cameratitle, pan_camctrl));
		swingAdd("Center", new MuiBox1(vidimageobj == null
			? pxlib.getBoardName()
			: pxlib.modelName(pxlib.getConfModel(vidimageobj.getUnitID()), true),
			card));

		pack();
		setDefaultLocation();
		setVisible(true);

		// With option bit 0x40 clear, hooks are installed now. With it set, they are left to the
		// overridden setHooks, which first calls showAndTell on a control panel built with
		// NOSHOWANDTELL.
		if ((options & 0x40) == 0)
			super.setHooks();
	}
	
	@Override
	protected void setHooks()
	{
		// Applies only when option bit 0x40 was given; in every case the inherited hooks are
		// installed afterwards.
		if ((_options & 0x40) != 0
			&& pan_camctrl instanceof ImperxLynxControl)
		{
			pan_camctrl.showAndTell();
		}

		super.setHooks();
	}

	@Override
	public void dispose()
	{
	// Release
	
		if (pan_camctrl != null) 
		{
			// The control panel's current camera state goes to the keeper when it has this state
			// type; a ClassCastException leaves the previously stored state.
			try {keeper.camstate[getUnitID()] =
				(ImperxLynxState)pan_camctrl.getCameraState();}
			catch (ClassCastException e) {}

			// Serial link parameters are stored back only when the control panel's parameters have
			// the same runtime class as the keeper's, compared by class name.
			if (pan_camctrl.getRS232Parms().getClass().getName()
				.equals(keeper.camlinkparm[getUnitID()].getClass().getName()))
			keeper.camlinkparm[getUnitID()] =
				(KxclibCamLinkSerialControlParms)pan_camctrl.getRS232Parms();

			// Cloned, so any later change to this disposed panel's adjstate cannot reach the
			// keeper.
			keeper.adjstate[getUnitID()] =
				(PIXCIDXXImperxLynxState)adjstate.clone();
		}
		
		// Release
		
		if (pan_camctrl != null)
			pan_camctrl.dispose();
		// Saved after the control panel is disposed, and only for the color submodels that built
		// the white-balance panel.
		if (pan_whitebalance2 != null)
			keeper.wbparm[getUnitID()] = pan_whitebalance2.getParmsCopy();
		
		// Inherit
		
		super.dispose();
	}

// getAdjustPanelType
	
	public static int getAdjustPanelType()
	{
		return TYPECAMERACUSTOM;
	}
	
// DownloadParent

	@Override
	protected void snapExsyncParameters(RefString ret, Object[] args) 
	{
		snapParameters(ret, args, box_trig, lst_triggerSource);
	}

// Local/3
	
	@Override
	void getMuiInput(Object w)
	{
	// Packaging window input
	
		adjstate.bitpack = lst_bitpack.getTheVar().get();
		// w names the widget that changed, or null to read all of them; the integer lists hold the
		// character codes chosen at construction.
		adjstate.trigmode = dox_trigmode.getTheVar().get();
		adjstate.triginput = lst_triginput.getTheVar().get();
		adjstate.exposure = ((RefDbl)ni_exposure.getTheVar()).get();
				
		// Only flipped one...don't touch the other
		if (w == null || w == ni_framerate)
		adjstate.framerate = ((RefDbl)ni_framerate.getTheVar()).get();
		
		if (w == null || w == ni_trigerate)
		adjstate.framerate = ((RefDbl)ni_trigerate.getTheVar()).get();
		
		// Inherit
				
		super.getMuiInput(w);
	}
	
	/**
	 * Reverse of getMuiInput: the trigger source comes from the camera state, everything else from
	 * adjstate, and both rate widgets show the same framerate.
	 */
	@Override
	void setMuiInput()
	{
		// Ultimate effect of this panel
		lst_triggerSource.updateVar(((ImperxLynxState)camstate).triggerSource);
		
		// Proxied
		lst_bitpack.updateVar(adjstate.bitpack);
		dox_trigmode.updateVar(adjstate.trigmode);
		ni_framerate.updateVar(adjstate.framerate);
		ni_trigerate.updateVar(adjstate.framerate);
		ni_exposure.updateVar(adjstate.exposure);
		lst_triginput.updateVar(adjstate.triginput);
		
		// Inherit
		
		super.setMuiInput();
	}

	/**
	 * Enables widgets from the current camera and adjust state. For example, with source 'c' and
	 * input '+', the frame rate widget is off, the retrigger widget is on and the flip shows 't'.
	 */
	@Override
	void setMuiDisable(CameraState camstate, Kpxvidstate vidstate)
	{
		ImperxLynxState state = (ImperxLynxState)camstate;
		boolean active = false;

		// The trigger source list works only while the control panel's channel is open or offline.
		lst_triggerSource.setActive((pan_camctrl.isChannelOpenOrOffline()), 0);

		// Bit packing matters only above 8 bits, so it is disabled at depth 8.
		active = state.bitDepth != 8;
		lst_bitpack.setActive(active, 0);

		// Previous active states are saved so that only a change from inactive to active brings
		// the trigger tab forward.
		boolean trigmodeWasActive = dox_trigmode.getActive();
		boolean frameRateWasActive = ni_framerate.getActive();
		boolean exposureWasActive = ni_exposure.getActive();
		boolean externalModeWasActive = lst_triginput.getActive();
		boolean trigrateWasActive = ni_trigerate.getActive();

		pan_camctrl.isChannelOpenOrOffline();
		
		// Single shot or continuous applies only with source 'c' and a camera trigger mode other
		// than 'd'; cameraToFormatAndWidgets forces single shot under 'd'.
		active =
			(state.triggerSource == 'c'
				&& state.triggerMode != 'd');
		dox_trigmode.setActive(active, 0);
		
		// A periodic rate is generated only for continuous mode with no trigger input under source
		// 'c'.
		active =
			((adjstate.triginput == 'n'
				&& adjstate.trigmode == 'c')
			&& (state.triggerSource == 'c'));
		ni_framerate.setActive(active, 0);
		
		// Exposure is set by the grabber only with source 'c' and CC1 pulse width 'p'.
		active =
			(state.triggerSource == 'c'
				&& state.CC1PulseWidth == 'p');
		ni_exposure.setActive(active, 0);
		
		active =
			state.triggerSource == 'c';
		lst_triginput.setActive(active, 0);
		
		// The retrigger period applies to edge inputs only, the same test that flips to 't'.
		active =
			adjstate.triginput == '+'
			|| adjstate.triginput == '-';
		ni_trigerate.setActive(active, 0);
		
		flp_framerate.setFlip(
			(adjstate.triginput == '+'
			|| adjstate.triginput == '-')
			? (int)'t' : (int)'f');
		
		
	// Display the trigger tab if any trigger control becomes active
		
		try
		{
			// setCard may throw IllegalArgumentException; it is caught and the current tab stays.
			if (card != null && card0 != null)
			{
				if ((!trigmodeWasActive && dox_trigmode.getActive())
					|| (!frameRateWasActive && ni_framerate.getActive())
					|| (!exposureWasActive && ni_exposure.getActive())
					|| (!externalModeWasActive && lst_triginput.getActive())
					|| (!trigrateWasActive && ni_trigerate.getActive())
					)
				{
					card.setCard("Capt");
					card0.setCard("Trig");
				}
			}
		}
		catch (IllegalArgumentException e)
		{
		}

		// Inherit
		
		super.setMuiDisable(camstate, vidstate);
	}
	
	/**
	 * Rate bounds come from minfps and maxframerate. For example, with a minimum of 0.5, a maximum
	 * of 33 and framerate 40, the clamp leaves 33. If the minimum ever exceeded the maximum, the
	 * outer min would still return the maximum.
	 */
	@Override
	void setMuiConstraints(CameraState camstate, Kpxvidstate vidstate)
	{
		ImperxLynxState state = (ImperxLynxState)camstate;
		double dabs = 0.0;
		
		// Volatile constraints

		dabs = minfps(camstate, vidstate);
		ni_framerate.setConstraintsAndFix(new MoiConstraintDblFreq(dabs, adjstate.maxframerate));
		ni_trigerate.setConstraintsAndFix(new MoiConstraintDblFreq(dabs, adjstate.maxframerate));
		adjstate.framerate = Math.min(adjstate.maxframerate, Math.max(dabs, adjstate.framerate));
		dabs = 25.6;
		ni_exposure.setConstraintsAndFix(
			new MoiConstraintDblTime(dabs, 1024.0 * Math.pow(2.0, 7.0) * Math.pow(2.0, 16.0) / 40.0));
		adjstate.exposure = Math.max(dabs, Math.min(1024.0 * Math.pow(2.0, 7.0) * Math.pow(2.0, 16.0) / 40.0, adjstate.exposure));
		
		// Inherit
		
		super.setMuiConstraints(camstate, vidstate);
	}
	
	/**
	 * A trigger source change is written into the control panel's list and handled there, without
	 * updating adjstate. Other inputs are read with getMuiInput and then passed to muiAction1.
	 */
	@Override
	public void muiAction(Object target, Object id, Object data)
	{
		if (target == lst_triggerSource)
		{
			pan_camctrl.lst_triggerSource.updateVar(lst_triggerSource.getTheVar().get());
			pan_camctrl.muiAction(pan_camctrl.lst_triggerSource, null, null);
		}
		else
		{
			if (target instanceof MuiInput)
			getMuiInput(target);
		
			super.muiAction1(target, id);
		}
	}

// Local/2

	@Override
	void formatToCameraAndWidgets(CameraState camstate, Kpxvidstate vidstate)
	{
		// Reads a video format back into camera and adjust state, undoing what
		// cameraToFormatAndWidgets and widgetsToCameraAndFormat write.
		ImperxLynxState state = (ImperxLynxState)camstate;
		
		// Above 8 bits, bitpack is recovered from pixmems bit 0x1000. The packed values 4101 and
		// 4099 written by bitdepthToFormat have that bit set, and 2 and 2050 do not, so the
		// setting survives the round trip.
		state.bitDepth = vidstate.vidformat.dat.pixbits[0][0][0 /*e*/];
		if (vidstate.vidformat.dat.pixbits[0][0][0 /*e*/] > 8)
			adjstate.bitpack = (vidstate.vidformat.dat.pixmems[0] 
				& 0x1000) != 0
				? 1 : 0;
		state.channelMode = vidstate.vidformat.is.pixelsperclock;

		// Horizontal Reverse

		if (vidstate.vidimage.bp.mode != 0)
		{
			// Inverse of the mapping in cameraToFormatAndWidgets: arg[1] of 1 means not reversed.
			state.imageReverse = vidstate.vidimage.bp.arg[1] == 1
			 ? 0
			: 1;
		}
			
		// A width ratio of 2, as cameraToFormatAndWidgets writes for binning (2 over 1), restores
		// 'b'; other ratios leave horzMode unchanged.
		if (vidstate.vidformat.pixelwidth[1] != 0
			&& vidstate.vidformat.pixelwidth[0] / vidstate.vidformat.pixelwidth[1] == 2)
		state.horzMode = 'b';

		if (vidstate.vidformat.pixelheight[1] != 0
			&& vidstate.vidformat.pixelheight[0] / vidstate.vidformat.pixelheight[1] == 2)
		state.vertMode = 'b';
			
		// A tick lasts 1024/camclock seconds, and counts are masked to 16 unsigned bits because
		// ratecalc stores them as shorts. With camclock 28e6, a tick is about 36.57 µs; EXSYNC 100
		// and PRIN 900 at select 0 give an exposure of about 3657 µs and a rate of about 27.3 Hz.
		double tickSec = (1024.0 / adjstate.camclock);
		int EXSYNC = vidstate.xcdxxformat.exsync & 0xFFFF;
		int PRIN = vidstate.xcdxxformat.prin & 0xFFFF;
		int PRINCselectX = (vidstate.xcdxxformat.PRINC & 0x380) >> 7;
		double exsyncdSEC = (double)EXSYNC * tickSec * Math.pow(2.0, (double)PRINCselectX);
		double prindSEC = (double)PRIN * tickSec * Math.pow(2.0, (double)PRINCselectX);
		
		adjstate.exposure = exsyncdSEC * 1.0e6;
		adjstate.framerate =
			1.0 / (exsyncdSEC + prindSEC);
			
		// Camera-side values override the computed exposure: preExposure times 1000 when CC1 pulse
		// width is 'e', and when the source is not 'c', longIntegration times 1000 or, with
		// exposeMode 0, one full frame period in microseconds.
		if (state.CC1PulseWidth == 'e')
		{
			adjstate.exposure = state.preExposure * 1000.0;
		}
		
		if (state.triggerSource != 'c')
		{
			if (state.exposeMode == 'i')
			{
				adjstate.exposure = state.longIntegration * 1000.0;
			}
			
			if (state.exposeMode == 0)
			{
				adjstate.exposure = 1.0e6 / adjstate.framerate;
			}
			
			adjstate.triginput = 'n';
		}
		
		// Mask 0x13 keeps bit values 1, 2 and 0x10, and all eight results are covered. '+' was
		// written as 3, '-' as 19, 'b' as 0 or 16, and 'n' with continuous as 2 or 18; the fpga
		// bit value 8 and the prescale bits are ignored.
		switch (vidstate.xcdxxformat.PRINC & 0x13)
		{
			case 0:
			case 16:
			{
				adjstate.triginput = 'b';
				adjstate.trigmode = 's';
				break;
			}
			
			case 1:
			case 3:
			{
				adjstate.triginput = '+';
				adjstate.trigmode = 's';
				break;
			}
			
			case 2:
			case 18:
			{
				adjstate.triginput = 'n';
				adjstate.trigmode = 'c';
				break;
			}
			
			case 17:
			case 19:
			{
				adjstate.triginput = '-';
				adjstate.trigmode = 's';
				break;
			}
		}

		// Recomputes fieldperiodicity from the decoded mode and PRINC.
		framemode(vidstate);

		// Inherit
		
		super.formatToCameraAndWidgets(camstate, vidstate);
	}

	/**
	 * Writes the camera bit depth into both pixbits entries and picks pixmems and the x dimension
	 * entries by series, packing and depth. A bitpack of 1 at any depth other than 10 or 12 falls
	 * through to the unpacked fpga values.
	 */
	private void bitdepthToFormat(ImperxLynxState state, Kpxvidstate vidstate)
	{	
		vidstate.vidformat.dat.pixbits[0][0][0 /*e*/] = state.bitDepth;
		vidstate.vidformat.dat.pixbits[0][0][1 /*e*/] = state.bitDepth;
		
		if (vidstate.vidformat.dat.pixbits[0][0][0 /*e*/] > 8)
		{
			if (fpgaCL2E1Series(model)
				&& adjstate.bitpack == 1
				&& state.bitDepth == 10)
			{
				vidstate.vidformat.dat.pixmems[0] = 4101;
				vidstate.vidformat.xviddim[3] = 2 << 1;
				vidstate.vidformat.xdatdim[3] = 2 << 1;
			}
			else
			if (fpgaCL2E1Series(model)
				&& adjstate.bitpack == 1
				&& state.bitDepth == 12)
			{
				vidstate.vidformat.dat.pixmems[0] = 4099;
				vidstate.vidformat.xviddim[3] = 2 << 0;
				vidstate.vidformat.xdatdim[3] = 2 << 0;
			}
			else
			if (fpgaCL2E1Series(model))
			{
				vidstate.vidformat.dat.pixmems[0] = 2;
				vidstate.vidformat.xviddim[3] = 2 << 0;
				vidstate.vidformat.xdatdim[3] = 2 << 0;
			}
			else
			{
				vidstate.vidformat.dat.pixmems[0] = 2050;
				vidstate.vidformat.xviddim[3] = 2 << 0;
				vidstate.vidformat.xdatdim[3] = 2 << 0;
			}
		}
		else
		{
			vidstate.vidformat.dat.pixmems[0] = 1;
			vidstate.vidformat.xviddim[3] = 4 << 0;
			vidstate.vidformat.xdatdim[3] = 4 << 0;
		}
	}
	
	@Override
	void cameraToFormatAndWidgets(CameraState camstate, Kpxvidstate vidstate)
	{
		ImperxLynxState state = (ImperxLynxState)camstate;

		// Model 14 in channel mode 2 is limited to 8 bits, so the depth is forced before anything
		// uses it.
		if (model == 14
			&& state.channelMode == 2)
		{
			if (state.bitDepth != 8) state.bitDepth = 8;
		}
			
		vidstate.vidformat.is.pixelsperclock = state.channelMode;

		// An unlisted submodel keeps maxw 640 and leaves maxframerate and camclock at their
		// previous values. In the listed cases channel mode 1 lowers the rate, and any vertical
		// mode other than 'n' uses the control panel's computed rate instead.
		int maxw = 640;
		switch (submodel)
		{			
			case 10245 /*2M30L*/ :
					
			case 10246 /*2M30LC*/ :
			
			case 10258 /*2M30HLC*/ :
			
			case 10260 /*2M30HL*/ :
			{
				adjstate.maxframerate = 33.0;
		
				if (state.channelMode == 1)
					adjstate.maxframerate = 16.0;
				
				if (state.vertMode != 'n')
				adjstate.maxframerate =
					pan_camctrl.infoFrameRate(state);
				
				maxw = 1600;
				break;
			}
			
			case 10247 /*VGA210L*/ :
			
			case 10248 /*VGA210LC*/ :
			{
				adjstate.maxframerate = 210.0;
		
				if (state.channelMode == 1)
					adjstate.maxframerate = 120.0;
				
				if (state.vertMode != 'n')
				adjstate.maxframerate =
					pan_camctrl.infoFrameRate(state);
				
				maxw = 640;
				break;
			}
			
			case 10249 /*VGA120LC*/ :
			case 10255 /*VGA120L*/ :
			{
				adjstate.maxframerate = 120.0;
				
				if (state.vertMode != 'n')
				adjstate.maxframerate =
					pan_camctrl.infoFrameRate(state);
				
				maxw = 640;
				break;
			}
			
			case 10250 /*11M5L*/ :
			case 10259 /*11M5LC*/ :
			{
				adjstate.maxframerate = 5.0;
				
				if (state.channelMode == 1)
					adjstate.maxframerate = 2.5;
				
				if (state.vertMode != 'n')
				adjstate.maxframerate =
					pan_camctrl.infoFrameRate(state);
				
				maxw = 4000;
				
				// Only these two groups set camclock; the others keep whatever adjstate already
				// holds, which ratecalc and minfps then use.
				adjstate.camclock = 28e6;
				break;
			}
			
			case 10253 /*1M48L*/ :
			
			case 10254 /*1M48LC*/ :
			{
				adjstate.maxframerate = 48.0;
		
				if (state.channelMode == 1)
					adjstate.maxframerate = 30.0;
				
				if (state.vertMode != 'n')
				adjstate.maxframerate =
					pan_camctrl.infoFrameRate(state);
				
				maxw = 1000;
				break;
			}
			
			case 10256 /*4M15L*/ :
			
			case 10257 /*4M15LC*/ :
			{
				adjstate.maxframerate = 15.0;
		
				if (state.channelMode == 1)
					adjstate.maxframerate = 7.5;
				
				if (state.vertMode != 'n')
				adjstate.maxframerate =
					pan_camctrl.infoFrameRate(state);
				
				maxw = 2048;
				break;
			}

			case 10261 /*16M3L*/ :
			
			case 10262 /*16M3LC*/ :
			{
				adjstate.maxframerate = 2.95;
		
				if (state.channelMode == 1)
					adjstate.maxframerate = 1.5;
				
				if (state.vertMode != 'n')
				adjstate.maxframerate =
					pan_camctrl.infoFrameRate(state);

				maxw = 4872;
				adjstate.camclock = 28e6;
				break;
			}
		}
		
		// Two aspects to horizontal adjust:
		// - relation to max x dimension in full resolution
		// - which edge of image is zero column
		
		vidstate.vidformat.is.hoffset = 0;
		// For model 14 the offset is aoiLeft counted from the left edge, or from the right edge
		// when reversed, divided by the channel count. For example, maxw 1600, width 800, left
		// 200, channelMode 2 gives 100 unreversed and (1600-800-200)/2 = 300 reversed; a negative
		// result is clamped to 0.
		if (model == 14
			&& state.imageReverse == 0)
		{
			vidstate.vidformat.is.hoffset =
				(state.aoiLeft / state.channelMode);
		}
		
		if (model == 14
			&& state.imageReverse == 1)
		{
			vidstate.vidformat.is.hoffset =
				Math.max((maxw - state.aoiWidth - state.aoiLeft
					) / state.channelMode,
					0);
		}

		// Keeps the requested rate within the maximum just chosen for this submodel and mode.
		adjstate.framerate =
			Math.min(adjstate.framerate, adjstate.maxframerate);
					
		if (vidstate.vidimage.bp.mode != 0)
			vidstate.vidimage.bp.arg[1] = state.imageReverse == 0
				? 1 : 0
				;

		// Dimensions

		bitdepthToFormat(state, vidstate);
				
		{
			// Binning 'b' halves the AOI dimensions, so a width of 1600 becomes 800. The final
			// pixel aspect is hm and vm over 1, the ratio formatToCameraAndWidgets tests for 2.
			int hm = state.horzMode == 'b'
				? 2 : 1;
			int vm = state.vertMode == 'b'
				? 2 : 1;
			
			vidstate.vidformat.pixelwidth[0] = hm * (1000 / 1000) * 30;
			vidstate.vidformat.pixelheight[0] = vm * (1000 / 1000) * 30;
			
			vidstate.vidformat.yviddim[1] = state.aoiHeight / vm;
			vidstate.vidformat.xviddim[1] = state.aoiWidth / hm;
				
				vidstate.vidformat.pixelwidth[0] =
					(vidstate.vidformat.pixelheight[0] = 1);
					
				vidstate.vidformat.pixelwidth[1] =
					(vidstate.vidformat.pixelheight[1] = 1);
				
				vidstate.vidformat.pixelheight[0] = vm;
				vidstate.vidformat.pixelwidth[0] = hm;
		}
		
		// Frame mode
		
		vidstate.vidformat.is.framespertrigger =
			1;
			
		// Camera trigger mode 'd' takes 2 frames per trigger and forces single shot, clearing
		// PRINC bit value 2 to match.
		if (state.triggerMode == 'd')
		{
			vidstate.vidformat.is.framespertrigger = 2;
			
			adjstate.trigmode = 's';
			vidstate.xcdxxformat.PRINC &= ~2;
		}
			
		// Same camera-side exposure overrides as in formatToCameraAndWidgets, applied before
		// ratecalc so the tick counts follow them.
		if (state.CC1PulseWidth == 'e')
		{
			adjstate.exposure = state.preExposure * 1000.0;
		}

		if (state.triggerSource != 'c')
		{
			if (state.exposeMode == 'i')
			{
				adjstate.exposure = state.longIntegration * 1000.0;
			}
			
			if (state.exposeMode == 0)
			{
				adjstate.exposure = 1.0e6 / adjstate.framerate;
			}
			
			adjstate.triginput = 'n';
		}
		
		// Exposure, frame rate, triginput
		
		// State
		if (state.triggerSource == 'c')
		{
			// Calculate EXSYNC, PRIN, PRINCselectX
			ratecalc(camstate, vidstate);
		}
		else
		{
			// Off
			adjstate.trigmode = 's';
			// Without source 'c' the grabber generates no pulses: both trigger bits are cleared
			// and both counts are set to 1 tick.
			adjstate.triginput = 'n';

			vidstate.xcdxxformat.PRINC &= ~1;
			vidstate.xcdxxformat.PRINC &= ~2;
			
			vidstate.xcdxxformat.exsync = 1;
			vidstate.xcdxxformat.prin = 1;
		}
		
		// Bit value 0x40 is cleared on every pass; minfps reads it as a separate select bit.
		vidstate.xcdxxformat.PRINC &= ~0x40;
		
		framemode(vidstate);

		// Inherit
		
		super.cameraToFormatAndWidgets(camstate, vidstate);
	}
	
	/**
	 * PRINC and EXSYNC are rebuilt from zero each time. For example, on the fpga series '+' gives
	 * 8|2|1 = 11, '-' gives 27, 'b' gives 8, and 'n' with continuous gives 10, before ratecalc
	 * adds the prescale bits.
	 */
	@Override
	void widgetsToCameraAndFormat(CameraState camstate, Kpxvidstate vidstate, Object src)
	{
		bitdepthToFormat((ImperxLynxState)camstate, vidstate);

		// Externals

		vidstate.xcdxxformat.PRINC = 0x0;
		vidstate.xcdxxformat.EXSYNC = 0x0;
			
		if (fpgaCL2E1Series(model))
		{
			// Bit value 8 marks the fpga series; it lies outside the 0x13 mask used when reading
			// back.
			vidstate.xcdxxformat.PRINC |= 8;
		}
		
		// Continuous sets bit value 2 here; edge inputs set it as well in the switch below, and
		// 'b' clears it again.
		if (adjstate.trigmode == 'c')
		{
			vidstate.xcdxxformat.PRINC |= 2;
		}

		// Set direction depending on source or mode
		
		if (src == lst_triginput
			&& pxlib != null
			&& adjstate.triginput != 'n')
			adjstate.trigmode = 's';
			
		// Like the rule just above: choosing Continuous forces input None, and choosing an input
		// other than None forces Single Shot. The control named by src wins, so the two controls
		// cannot contradict each other.
		if (src == dox_trigmode
			&& pxlib != null
			&& adjstate.trigmode == 'c')
			adjstate.triginput = 'n';
		
		// Shift to manifest choice
		
		switch (adjstate.triginput)
		{
			// Rising edge: both trigger bits are set and 0x10 is cleared; falling edge differs
			// only in setting 0x10.
			case '+':
				vidstate.xcdxxformat.PRINC |= 2;
				vidstate.xcdxxformat.PRINC |= 1;
				vidstate.xcdxxformat.PRINC &= ~0x10;
				break;
				
			case '-':
				vidstate.xcdxxformat.PRINC |= 2;
				vidstate.xcdxxformat.PRINC |= 1;
				vidstate.xcdxxformat.PRINC |= 0x10;
				break;
				
			case 'b':
				vidstate.xcdxxformat.PRINC &= ~1;
				vidstate.xcdxxformat.PRINC &= ~2;
				break;
				
			// 'n' clears only bit value 1, so bit value 2 from continuous mode survives and gives
			// periodic pulses.
			case 'n':
				vidstate.xcdxxformat.PRINC &= ~1;
				break;
		}
		
		// Unlike cameraToFormatAndWidgets, this path recomputes the counts whatever the trigger
		// source.
		ratecalc(camstate, vidstate);
		
		framemode(vidstate);

		// Inherit
		
		super.widgetsToCameraAndFormat(camstate, vidstate, src);
	}

	/**
	 * With camclock 28e6, exposure 10000 µs, rate 10 Hz and maxframerate 33: the exposure is 0.01
	 * s and the remaining period 0.09 s, which is above 1/33. That gives about 273 EXSYNC ticks
	 * and 2461 + 2 PRIN ticks, both within 16 bits, so select 0.
	 */
	private void ratecalc(CameraState camstate, Kpxvidstate vidstate)
	{
		ImperxLynxState targetState = (ImperxLynxState)camstate;
		double secPerTick = 1024.0 / adjstate.camclock;
		// Exposure is never taken below 0.0002 s, and the period remaining after it is computed
		// from the requested rate.
		double exposeSec = Math.max(adjstate.exposure / 1000000.0, 0.0002);
		double retrigSec = (1.0 / adjstate.framerate) - exposeSec;
		double framePeriodSec;
		
		// Camera trigger mode 'f' floors the period at 0.0002 s; other modes floor it at one frame
		// at the maximum rate.
		if (targetState.triggerMode == 'f')
		{
			framePeriodSec = Math.max(retrigSec, 0.0002);
		}
		else
		{
			double minFramePeriodSec = 1.0 / adjstate.maxframerate;
			framePeriodSec = Math.max(retrigSec, minFramePeriodSec);
		}
		
		double exsyncTicks = exposeSec / secPerTick;
		final double PRIN_SLACK = 2;
		double prinTicks = (framePeriodSec / secPerTick) + PRIN_SLACK;
		
		// Each halving doubles the tick length through PRINC bits 7-9. For example, 136719 ticks
		// halved twice gives 34180, select 2.
		int PRINCselectX = 0;
		
		// Halve the tick counts until both fit in 16 bits
		while (PRINCselectX < 7
			&& !(((int)exsyncTicks <= 0xFFFF)
				& ((int)prinTicks <= 0xFFFF)))
		{
			exsyncTicks = exsyncTicks / 2.0;
			prinTicks = prinTicks / 2.0;
			
			++PRINCselectX;
		}
		
		// If the counts are still too large at select 7, the field cannot scale further: both
		// counts are capped at 0xFFFF.
		if (PRINCselectX >= 7)
		{
			PRINCselectX = 7;
			exsyncTicks = Math.min(exsyncTicks, (double)0xFFFF);
			prinTicks = Math.min(prinTicks, (double)0xFFFF);
		}
		
		// At least 1 tick each, even when the exposure or period rounds to nothing.
		double finalExsyncTicks = Math.max(1, exsyncTicks);
		double finalPrinTicks = Math.max(1, prinTicks);

		// PRINC bits 7-9 are cleared before the prescale is ORed in.
		vidstate.xcdxxformat.PRINC &= ~0x380;
		vidstate.xcdxxformat.PRINC |= 
			(PRINCselectX << 7);
			
		// Actual settings			
		vidstate.xcdxxformat.exsync =
			(short)IntX.round(finalExsyncTicks);
		// Counts above 0x7FFF become negative shorts; formatToCameraAndWidgets and minfps mask
		// with 0xFFFF to recover them.
		vidstate.xcdxxformat.prin =
			(short)IntX.round(finalPrinTicks);	
	}
	
	/**
	 * The lowest reachable rate: the current EXSYNC at its prescale plus the largest PRIN (0xFFFF)
	 * at the largest prescale 2^7. With camclock 28e6, that is about 306.8 s plus the exposure, so
	 * a rate of about 0.0033 Hz.
	 */
	private double minfps(CameraState camstate, Kpxvidstate vidstate)
	{
		ImperxLynxState targetState = (ImperxLynxState)camstate;
		double secPerTick = 1024.0 / adjstate.camclock;

		int EXSYNC = vidstate.xcdxxformat.exsync & 0xFFFF;
		int PRINCselectX = (vidstate.xcdxxformat.PRINC & 0x380) >> 7;
		int PRINCselectY = (vidstate.xcdxxformat.PRINC & 0x40) >> 6;
		
		double maximumSecondsPerFrame =
			(double)EXSYNC * secPerTick * Math.pow(2.0, PRINCselectX)
				+ (Math.pow(2.0, (double)16) - 1) * secPerTick * Math.pow(2.0, (double)7);
		
		return (1.0 / maximumSecondsPerFrame);
	}
	
	/**
	 * Source other than 'c' gives 1. Bit value 1 set gives 8 for continuous or 2 for single shot;
	 * bit value 2 alone gives 1; neither gives 4. So '+' single shot gives 2, 'b' gives 4, and 'n'
	 * continuous gives 1.
	 */
	private void framemode(Kpxvidstate vidstate)
	{
		ImperxLynxState state = (ImperxLynxState)camstate;
		
		if (state.triggerSource != 'c')
		{
			vidstate.vidformat.is.fieldperiodicity =
				1;
			return;
		}

		if ((vidstate.xcdxxformat.PRINC & 1)
			== 1
			&& adjstate.trigmode == 'c')
		{
			vidstate.vidformat.is.fieldperiodicity =
				8;
		}
		else
		if ((vidstate.xcdxxformat.PRINC & 1)
			== 1
			&& adjstate.trigmode == 's')
		{
			vidstate.vidformat.is.fieldperiodicity =
				2;
		}
		else
		if ((vidstate.xcdxxformat.PRINC & 3)
			== 2)
		{
			vidstate.vidformat.is.fieldperiodicity =
				1;
		}
		else
			if ((vidstate.xcdxxformat.PRINC & 3)
			== 0)
		{
			vidstate.vidformat.is.fieldperiodicity =
				4;
		}
		else
		{
			vidstate.vidformat.is.fieldperiodicity =
				1;
		}
	}
	
	/**
	 * An unlisted submodel yields the empty string, which the constructor passes to the control
	 * panel as its camera name.
	 */
	private String cameraName(int submodel)
	{
		String cameratitle = "";

		switch (submodel)
		{	
			case 10245 /*2M30L*/ :
				
				cameratitle = "2M30L";
				break;
				
			case 10246 /*2M30LC*/ :
			
				cameratitle = "2M30LC";
				break;
				
			case 10247 /*VGA210L*/ :
			
				cameratitle = "VGA210L";
				break;
				
			case 10248 /*VGA210LC*/ :
			
				cameratitle = "VGA210LC";
				break;
				
			case 10249 /*VGA120LC*/ :
				
				cameratitle = "VGA120LC";
				break;
				
			case 10250 /*11M5L*/ :
			
				cameratitle = "11M5L";
				break;
			
			case 10253 /*1M48L*/ :
			
				cameratitle = "1M48L";
				break;
				
			case 10254 /*1M48LC*/ :
				
				cameratitle = "1M48LC";
				break;
				
			case 10255 /*VGA120L*/ :
			
				cameratitle = "VGA120L";
				break;
			
			case 10256 /*4M15L*/ :
			
				cameratitle = "4M15L";
				break;
				
			case 10257 /*4M15LC*/ :
				
				cameratitle = "4M15LC";
				break;
				
			case 10258 /*2M30HLC*/ :
				
				cameratitle = "2M30HLC";
				break;
				
			case 10259 /*11M5LC*/ :
			
				cameratitle = "11M5LC";
				break;
				
			case 10260 /*2M30HL*/ :
			
				cameratitle = "2M30HL";
				break;
				
			case 10261 /*16M3L*/ :
				
				cameratitle = "16M3L";
				break;
				
			case 10262 /*16M3LC*/ :
				
				cameratitle = "16M3LC";
				break;
			
			default :
			
				cameratitle = "";
				break;
		}
		
		return cameratitle;
	}

// pasteZoom

	@Override
	protected void aoiToWidgetsAndCameraAndFormat(CameraState camstate, Kpxvidstate vidstate,
		Jpxywindow fullroi, Jpxywindow storedroi,
		Jpxywindow aoi)
	{
		ImperxLynxState camstateTarget = (ImperxLynxState)camstate;
		
		// Without an AOI the camera returns to the control panel's full size, and any window mode
		// 'w' reverts to 'n'.
		if (aoi == null)
		{
			// No AOI
			camstateTarget.aoiLeft = 0;
			camstateTarget.aoiTop = 0;
			camstateTarget.aoiWidth = pan_camctrl.MAXWIDTH;
			camstateTarget.aoiHeight = pan_camctrl.MAXHEIGHT;
			
			vidstate.vidres.x.setmaxdatsamples = 3;
			vidstate.vidres.x.setmaxvidsamples = 3;
			vidstate.vidres.y.setmaxdatsamples = 3;
			vidstate.vidres.y.setmaxvidsamples = 3;

			// Turned off now, so set image size to full
			if (camstateTarget.horzMode == 'w')
				camstateTarget.horzMode = 'n';
			if (camstateTarget.vertMode == 'w')
				camstateTarget.vertMode = 'n';
		}
		else
		{
			// The AOI is snapped down to multiples of lcm(MODWIDTH, xdatdim[3]), and the same for
			// height, with at least one step. For example, a step of 8 turns left 13 into 8, width
			// 37 into 32 and width 5 into 8.
			int originx = Math.max(1, vidstate.vidformat.xdatdim[3]);
			int originy = Math.max(1, vidstate.vidformat.ydatdim[3]);
			originx = IntX.lcm(pan_camctrl.MODWIDTH, originx);
			originy = IntX.lcm(pan_camctrl.MODHEIGHT, originy);
			
			camstateTarget.aoiLeft = originx * (aoi.nwx / originx);
			camstateTarget.aoiTop = originy * (aoi.nwy / originy);
			camstateTarget.aoiWidth =
				Math.max(originx, originx * (aoi.xdim() / originx));
			camstateTarget.aoiHeight =
				Math.max(originy, originy * (aoi.ydim() / originy));
				
			// Switch both directions to AOI mode
			camstateTarget.horzMode = 'w';
			camstateTarget.vertMode = 'w';
		}
		
		// Recomputes the whole format from the adjusted camera state.
		cameraToFormatAndWidgets(camstateTarget, vidstate);
	}
	
	@Override
	protected boolean isCaptureSubEnabled(CameraState camstate, Kpxvidstate vidstate)
	{
		ImperxLynxState state = (ImperxLynxState)camstate;
		
		int hm = state.horzMode == 'b'
			? 2 : 1;
		int vm = state.vertMode == 'b'
			? 2 : 1;
		
		// True only when all four sample counts equal the full size divided by binning, such as
		// 800 for width 1600 with horzMode 'b'; isCaptureAllEnabled is its exact opposite.
		if (vidstate.vidres.x.vidsamples == pan_camctrl.MAXWIDTH / hm
			&& vidstate.vidres.x.datsamples == pan_camctrl.MAXWIDTH / hm
			&& vidstate.vidres.y.vidsamples == pan_camctrl.MAXHEIGHT / vm
			&& vidstate.vidres.y.datsamples == pan_camctrl.MAXHEIGHT / vm)
		return true;
		
		return false;
	}
	
	@Override
	protected boolean isCaptureAllEnabled(CameraState camstate, Kpxvidstate vidstate)
	{
		ImperxLynxState state = (ImperxLynxState)camstate;
		
		int hm = state.horzMode == 'b'
			? 2 : 1;
		int vm = state.vertMode == 'b'
			? 2 : 1;
		
		// Disabled only when all four sample counts are at full size.
		if (vidstate.vidres.x.vidsamples == pan_camctrl.MAXWIDTH / hm
			&& vidstate.vidres.x.datsamples == pan_camctrl.MAXWIDTH / hm
			&& vidstate.vidres.y.vidsamples == pan_camctrl.MAXHEIGHT / vm
			&& vidstate.vidres.y.datsamples == pan_camctrl.MAXHEIGHT / vm)
		return false;
		
		return true;
	}
	
// DownloadChild
	
	@Override
	protected void exportCameraToFormat(CameraState camstate, Kpxvidstate vidstate)
	{
		if (pan_camctrl == null)
			return;
		
		try
		{
			// Keeps the first initbytelen bytes of the existing control data (reset, transmit EOT,
			// receive EOT and init) and appends the control panel's upload stream. cntlcntadj
			// records its length so downloadFormatToCamera can slice it out again.
			int initbytelen =
				(vidstate.camcntl.cntlcntreset
					+ vidstate.camcntl.cntlcntxmteot
					+ vidstate.camcntl.cntlcntrcveot
						+ vidstate.camcntl.cntlcntinit);
			
			// Original
			byte[] bytes8 = vidstate.camcntl.cntldata8;
			
			// Additional
			byte[] bytes8adj = pan_camctrl.getUploadDataStream();
			
			// Composite
			byte[] bytes8comp = new byte[initbytelen + bytes8adj.length];
			System.arraycopy(bytes8, 0, bytes8comp, 0, initbytelen);
			System.arraycopy(bytes8adj, 0, bytes8comp, initbytelen, bytes8adj.length);
			vidstate.camcntl.cntldata8 = bytes8comp;
			
			vidstate.camcntl.cntlcntadj = bytes8adj.length;
			
			vidstate.camcntl.cntlpause = pan_camctrl.getUploadDataPause();
			// The receive timeout and retry count are only ever raised, and the retry count is at
			// least 1 more than the control panel's count.
			vidstate.camcntl.cntlrcvtout = Math.max(vidstate.camcntl.cntlrcvtout, pan_camctrl.getUploadDataTimeout());
			vidstate.camcntl.cntlretries = Math.max(vidstate.camcntl.cntlretries, pan_camctrl.getUploadDataRetries() + 1 /*better not be zero!*/);
			
			SerialControlParms rs232parms = pan_camctrl.getRS232Parms();
			if (rs232parms != null)
			vidstate.camcntl.cntlparms[0] = rs232parms.baud * 10;
			
		}
		catch (SerialControlException e)
		{
			// The exception is logged and the format keeps any fields already written before it.
			ErrLog.post(this, e);
		}
	}
	
	@Override
	void downloadFormatToCamera(CameraState camstate, Kpxcamcntl camcntl)
	{
		// Only control mode 4 with adjustment bytes is handled: the bytes after the initial
		// strings go back to the control panel. Other modes do nothing.
		if (camcntl.cntlmode == 4)
		{
			if (camcntl.cntlcntadj != 0)
			try
			{
					// Adjustment bytes follow the initial control strings
					byte[] bytes8 = new byte[camcntl.cntlcntadj];
					int initbytelen =
						(camcntl.cntlcntreset
							+ camcntl.cntlcntxmteot
							+ camcntl.cntlcntrcveot
								+ camcntl.cntlcntinit);
				
					System.arraycopy(camcntl.cntldata8, initbytelen, bytes8, 0, bytes8.length);
				
				pan_camctrl.setUploadDataStream(bytes8);
			}
			catch (SerialControlException e)
			{
				ErrLog.post(this, e);
			}
				
			return;
		}
	}

/**
	White balance panel with preset modes for the color cameras.
*/
class WhiteBalance2Panel
extends PIXCIDXXWhiteBalance3Panel
{
	public WhiteBalance2Panel(CameraControlPanel parent, Kpxlib pxlib, VideoImageObj vidimageobj,
		ImageVorkerVideo video,
		PIXCIDXXWhiteBalanceParms qparms,
		int options)
	{
		super(parent, pxlib, vidimageobj, video, qparms, options | 0x1000);
	}
	
/**
	Fills in the parameters of a mode by its 0-based index.
*/
	@Override
	protected boolean enumModeParms(int w, PIXCIDXXWhiteBalanceParms.WBC wbc)
	{
		// indexToTriplet packs MODE in bits 16-23, FUNC in bits 8-15 and PATTERN in bits 0-7, so
		// 0x010203 gives 1, 2 and 3. It returns -1 for an index with no mode, and the method then
		// returns false.
		if (indexToTriplet(w) == -1)
			return false;
			
	// Overwrite
		
		final int MODE	= (indexToTriplet(w) >> 16) & 0xFF;
		final int FUNC	= (indexToTriplet(w) >> 8) & 0xFF;
		final int PATTERN	= (indexToTriplet(w) >> 0) & 0xFF;
			
		wbc.vidimage = new Kpxvidimage();
		
		// The pattern sets bp.arg[0] only when option bit 0x200 is clear; pattern 4 sets 0 and
		// falls into default.
		if ((options & 0x200) == 0)
			switch (PATTERN)
			{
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
				default:
					break;
			}
		
		wbc.vidimage.cs.mode = 0;

		// The preset is chosen by MODE times _ncqmodes() plus FUNC. The odd cases 3, 5 and 7 set
		// cs.mode 1 and then fall into the settings of the even case below them. Any other value
		// gives no white balance and an identity matrix.
		switch (MODE * _ncqmodes() + FUNC)
		{
			case 3:
				wbc.vidimage.cs.mode = 1;
			case 2:
				
				wbc.vidimage.cs.order = 1;
				wbc.vidimage.wb.mode = 3;

				wbc.vidimage.wb.brightreference[0][0 /*R*/] = 3934;
				wbc.vidimage.wb.brightreference[0][1 /*G*/] = 4131;
				wbc.vidimage.wb.brightreference[0][2 /*B*/] = 3976;
				wbc.vidimage.wb.brighttarget[0][0 /*R*/] = 4070;
				wbc.vidimage.wb.brighttarget[0][1 /*G*/] = 4038;
				wbc.vidimage.wb.brighttarget[0][2 /*B*/] = 4102;
				wbc.vidimage.wb.darkreference[0][0 /*R*/] = 0;

				wbc.vidimage.wb.gamma[0][0 /*R*/] = 1000;

				wbc.ccintorgb[1][1] = 0.731462618933374;
				wbc.ccintorgb[1][2] = 0.5997994057754005;
				wbc.ccintorgb[1][3] = -0.34797464719786636;
				wbc.ccintorgb[1][4] = 0;
				wbc.ccintorgb[2][1] = -0.1689232112920754;
				wbc.ccintorgb[2][2] = 1.4930214416545218;
				wbc.ccintorgb[2][3] = -0.3295646578462578;
				wbc.ccintorgb[2][4] = 0;
				wbc.ccintorgb[3][1] = -0.005590489067568437;
				wbc.ccintorgb[3][2] = -0.22606669295472595;
				wbc.ccintorgb[3][3] = 1.303638667239014;
				wbc.ccintorgb[3][4] = 0;

				wbc.saturation = 100;
				
				break;
						
			case 5:
				wbc.vidimage.cs.mode = 1;
			case 4:
				
				wbc.vidimage.cs.order = 1;
				wbc.vidimage.wb.mode = 3;
				
				wbc.vidimage.wb.brightreference[0][0 /*R*/] = 3429;
				wbc.vidimage.wb.brightreference[0][1 /*G*/] = 4567;
				wbc.vidimage.wb.brightreference[0][2 /*B*/] = 3295;
				wbc.vidimage.wb.brighttarget[0][0 /*R*/] = 4112;
				wbc.vidimage.wb.brighttarget[0][1 /*G*/] = 4080;
				wbc.vidimage.wb.brighttarget[0][2 /*B*/] = 4016;
				wbc.vidimage.wb.darkreference[0][0 /*R*/] = 0;

				wbc.vidimage.wb.gamma[0][0 /*R*/] = 1000;

				wbc.ccintorgb[1][1] = 0.7447257676586604;
				wbc.ccintorgb[1][2] = 0.4340397701280717;
				wbc.ccintorgb[1][3] = -0.17922730847564153;
				wbc.ccintorgb[1][4] = 0;
				wbc.ccintorgb[2][1] = -0.2400132649480424;
				wbc.ccintorgb[2][2] = 1.3708530777439665;
				wbc.ccintorgb[2][3] = -0.13608225160936124;
				wbc.ccintorgb[2][4] = 0;
				wbc.ccintorgb[3][1] = 0.01152612310591065;
				wbc.ccintorgb[3][2] = -0.09519628307589849;
				wbc.ccintorgb[3][3] = 1.1118755328273375;
				wbc.ccintorgb[3][4] = 0;

				wbc.vidimage.cs.order = 1;
				wbc.vidimage.wb.mode = 3;

				wbc.saturation = 100;
				
				break;
				
			case 7:
				wbc.vidimage.cs.mode = 1;
			case 6:
				
				wbc.vidimage.cs.order = 1;
				wbc.vidimage.wb.mode = 3;
				
				wbc.vidimage.wb.brightreference[0][0 /*R*/] =	5069;
				wbc.vidimage.wb.brightreference[0][1 /*G*/] =	3891;
				wbc.vidimage.wb.brightreference[0][2 /*B*/] =	2945;
				wbc.vidimage.wb.brighttarget[0][0 /*R*/] =	4110;
				wbc.vidimage.wb.brighttarget[0][1 /*G*/] =	4142;
				wbc.vidimage.wb.brighttarget[0][2 /*B*/] =	4206;
				wbc.vidimage.wb.darkreference[0][0 /*R*/] =	0;

				wbc.vidimage.wb.gamma[0][0 /*R*/] =	1000;

				wbc.ccintorgb[1][1] = 0.6017064381252101;
				wbc.ccintorgb[1][2] = 1.0087522631872632;
				wbc.ccintorgb[1][3] = -0.7010481779987001;
				wbc.ccintorgb[1][4] = 0;
				wbc.ccintorgb[2][1] = -0.16538533178288506;
				wbc.ccintorgb[2][2] = 1.482446411607218;
				wbc.ccintorgb[2][3] = -0.31052655044472066;
				wbc.ccintorgb[2][4] = 0;
				wbc.ccintorgb[3][1] = -0.0046063180279556325;
				wbc.ccintorgb[3][2] = -0.20201031611747464;
				wbc.ccintorgb[3][3] = 1.4105682825005468;
				wbc.ccintorgb[3][4] = 0;

				wbc.saturation = 100;
				
				break;

			default:
				wbc.vidimage.cs.mode = 0;
				wbc.vidimage.cs.order = 1;
				wbc.vidimage.wb.mode = 0;
				
				wbc.vidimage.wb.gamma[0][0 /*R*/] = 1000;

				wbc.saturation = 100;

				setIdentity(wbc.ccintorgb);
		}
	
	// Copy
	
		if (wbc.vidimage.wb.mode != 0)
			LinearAlgebra.copy(wbc.ccintorgb, wbc.csintorgb);
			
		// Rows 0 and 1 get the R gamma and R dark reference of row 0 for all three colors, and row
		// 1 gets row 0's targets and references, so presets set only row 0.
		for (int e = 0; e < 2; ++e)
		{
			wbc.vidimage.wb.gamma[e][1 /*G*/] =
			wbc.vidimage.wb.gamma[e][0 /*R*/] =
			wbc.vidimage.wb.gamma[e][2 /*B*/] =
				wbc.vidimage.wb.gamma[0][0 /*R*/];
		
			wbc.vidimage.wb.darkreference[e][1 /*G*/] =
			wbc.vidimage.wb.darkreference[e][0 /*R*/] =
			wbc.vidimage.wb.darkreference[e][2 /*B*/] =
				wbc.vidimage.wb.darkreference[0][0 /*R*/];
				
			wbc.vidimage.wb.brighttarget[e][0 /*x*/] =
				wbc.vidimage.wb.brighttarget[0][0 /*x*/];
			wbc.vidimage.wb.brighttarget[e][1 /*x*/] =
				wbc.vidimage.wb.brighttarget[0][1 /*x*/];
			wbc.vidimage.wb.brighttarget[e][2 /*x*/] =
				wbc.vidimage.wb.brighttarget[0][2 /*x*/];
				
			wbc.vidimage.wb.brightreference[e][0 /*x*/] =
				wbc.vidimage.wb.brightreference[0][0 /*x*/];
			wbc.vidimage.wb.brightreference[e][1 /*x*/] =
				wbc.vidimage.wb.brightreference[0][1 /*x*/];
			wbc.vidimage.wb.brightreference[e][2 /*x*/] =
				wbc.vidimage.wb.brightreference[0][2 /*x*/];
		}

		// Every index that indexToTriplet accepts yields true.
		return true;
	}
}

}
