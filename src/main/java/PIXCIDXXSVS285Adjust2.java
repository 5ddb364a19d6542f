/*
 * Builds a camera-specific capture adjustment window that puts a serial camera-control panel
 * beside trigger, exposure and frame-rate widgets, and converts between those widgets, the camera
 * state and the board's format registers. Per-unit state is kept in static arrays on
 * PIXCIDXXSVS285Parms.keeper, indexed by getUnitID(): the constructor clones or recreates the
 * entries, and dispose writes the panel's current values back. getMuiInput and setMuiInput copy
 * values between the widgets and adjstate. The three conversion methods each fill PRINC, exsync
 * and prin or read them back, then call framemode, the superclass version and
 * uploadCameraToFormat, in that order. A nested panel supplies white-balance presets for the
 * colour submodels.
 */
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

/* camera-specific window
 */
class PIXCIDXXSVS285Adjust2
	extends XCAPCaptureAdjustPanel
	implements MuiInputee
{
	// Trigger widgets.
	MuiListInput lst_trigmode;
	/**
	 * Selects single shot ('s') or continuous ('c'); bound to adjstate.trigmode, not to the
	 * camera's own mode.
	 */
	MuiDoxInput dox_mode;
	/**
	 * ni_framerate and ni_trigerate are both bound to adjstate.framerate, and flp_framerate shows
	 * only one of them at a time.
	 */
	MuiNumInput ni_framerate;
	MuiNumInput ni_exposure;
	MuiNumInput ni_trigerate;
	MuiListInput lst_triggerinput;

	// May flip.
	MuiFlip flp_framerate;

	/**
	 * Submodel code; it picks the name passed to the control panel and whether the colour widgets
	 * are built (8965, 8967, 8969).
	 */
	int submodel;
	/**
	 * Also stored in the superclass field captadjparms, so both names refer to the same object.
	 */
	PIXCIDXXSVS285State adjstate = null;
	/**
	 * The same object as the superclass field camctrl; it owns the serial link and the camera-side
	 * state.
	 */
	SVS285Control pan_camctrl;
	MuiCard card;	// Capture page cards.
	MuiCard card0;	// Group Capt's Buffer, Resolution, and Trigger cards
					// into a nested card.
	
	public PIXCIDXXSVS285Adjust2(
		MuiFrame guiframe,
		Kpxlib pxlib,
		VideoImageObj obj,
		ImageVorkerVideo vorker,
		int options,
		int submodel,
		String windowname
	)
	{
		super(guiframe, pxlib, obj, vorker, true, options);
		
		this.submodel = submodel;

		// Apply Windows custom defaults,
		// or defaults if Windows custom defaults do not exist.
		if ((options & 1) != 0
		   ||
		   PIXCIDXXSVS285Parms.keeper.camstate[getUnitID()] == null
		) {
			// Options bit 1 discards the saved camera state for this unit, and a missing entry is
			// created the same way.
			PIXCIDXXSVS285Parms.keeper.camstate[getUnitID()] =
				new SVS285State();
		}
		if ((options & 1) == 0
		   &&
		   PIXCIDXXSVS285Parms.keeper.adjstate[getUnitID()] != null
		) {
			// Unless bit 1 is set, the panel works on a clone of the saved adjstate, and dispose
			// stores a clone of it back.
			captadjparms = adjstate = (PIXCIDXXSVS285State)
				PIXCIDXXSVS285Parms.keeper.adjstate[getUnitID()].clone();
		} else {
			captadjparms =
			adjstate = new PIXCIDXXSVS285State();
		}
		// Options bit 4 resets all three serial parameter sets; without it, each set is created
		// only if its slot is still null.
		if ((options & 4) != 0
		   ||
		   PIXCIDXXSVS285Parms.keeper.rs232parm[getUnitID()] == null
		) {
			PIXCIDXXSVS285Parms.keeper.rs232parm[getUnitID()] =
				new RS232SerialControlParms();
		}
		if ((options & 4) != 0
			||
			PIXCIDXXSVS285Parms.keeper.camlinkparm[getUnitID()] == null
		) {
			// The flag passed here is whether a video object was given, the same test that chooses
			// the transport below.
			PIXCIDXXSVS285Parms.keeper.camlinkparm[getUnitID()] =
				new KxclibCamLinkCOMSerialControlParms(obj != null);
		}
		if ((options & 4) != 0
			||
			PIXCIDXXSVS285Parms.keeper.clserparm[getUnitID()] == null
		) {
			PIXCIDXXSVS285Parms.keeper.clserparm[getUnitID()] = 
				new CamLinkCOMSerialControlParms("EPX", 8);
		}
		
		// The keeper's entry must be an SVS285State, or this cast throws ClassCastException.
		camstate = (SVS285State)
			PIXCIDXXSVS285Parms.keeper.camstate[getUnitID()].clone();

		// With no video object the panel talks through CamLinkCOMSerialControl using clserparm;
		// otherwise it uses the board-library transport for this unit with camlinkparm. Options
		// bit 0x40 passes NOSHOWANDTELL.
		camctrl =
		pan_camctrl = new SVS285Control(
			this,
			(SVS285State) camstate,
			obj == null
				? PIXCIDXXSVS285Parms.keeper.clserparm[getUnitID()]
				: PIXCIDXXSVS285Parms.keeper.camlinkparm[getUnitID()],
			windowname,
			cameraName(submodel),
			obj == null ?
				new CamLinkCOMSerialControl("EPX", 8) :
				new KxclibCamLinkCOMSerialControl(
					pxlib,
					getUnitID()
				), (options & 0x40) != 0 ? CameraControlPanel.NOSHOWANDTELL : 0
		);

		MoiFrases sr = new MoiFrases(getClass());

		// Operation mode. Place in Trigger card.
		lst_trigmode =
		new MuiListInput(
			this,
			new RefIntVar(((SVS285State) camstate).trigmode),
			sr,
			"Camera Op. Mode",
			MuiStyle1.intWidth,
			true,
			32
		);
		// The character codes are the values written into the bound variable: 'f' free-run, 't'
		// trigger. This list mirrors the camera's trigmode and is forwarded to the control panel
		// in muiAction.
		lst_trigmode.addItem(sr, "Free-run", 'f');
		lst_trigmode.addItem(sr, "Trigger", 't');
		// fixVar is called after all items have been added, and the same order is followed for
		// each list below.
		lst_trigmode.fixVar();
		lst_trigmode.setTip(
			sr,
			"Camera's operating mode; a duplicate of the Operation Mode control for convenience. See the SVS-Vistek camera's manual for more information."
		);
		
		// Continuous or single shot. Place in Trigger card.
		dox_mode =
		new MuiDoxInput(
			this,
			new RefIntVar(adjstate.trigmode),
			-1,
			true,
			131072
		);
		dox_mode.add(sr, "Single Shot", 's', true);
		dox_mode.add(sr, "Continuous", 'c', true);
		dox_mode.fixVar();
		dox_mode.setTip(
			sr,
			"In camera modes where initiation of each exposure is controlled externally (to the camera), whether the imaging board is to continuously generate periodic exposure pulses."
		);
		
		// Trigger input type. Place in Trigger card.
		lst_triggerinput =
		new MuiListInput(
			this,
			new RefIntVar(adjstate.triginput),
			sr,
			"Trigger Input",
			MuiStyle1.intWidth,
			true,
			32
		);
		// Trigger input codes used throughout: 'n' none, '+' rising edge, '-' falling edge, 'b'
		// snap button.
		lst_triggerinput.addItem(sr, "None", 'n');
		lst_triggerinput.addItem(sr, "Rising Edge", '+');
		lst_triggerinput.addItem(sr, "Falling Edge",'-');
		lst_triggerinput.addItem(sr, "Snap Button", "Button", 'b');
		lst_triggerinput.fixVar();
		lst_triggerinput.setTip(
			sr,
			"In camera modes where initiation of each exposure is controlled externally (to the camera), how each single exposure is to be triggered: None (for use with Continuous), the rising edge of an external trigger, the falling edge of an external trigger, or by clicking Snap."
		);

		// Frame interval. Place in Trigger card.
		ni_framerate =
		new MuiNumInput(
			this,
			sr,
			"Controlled Frame Rate",
			null,
			new RefDblVar(adjstate.framerate),
			new MoiConstraintDblFreq(0.01, 21.0),
			new MoiStrDblFreq(
				'f',
				3,
				MuiStyle1.intWidth,
				786438,
				262144,
				262144
			),
			new MoiIncDecDbl(1.0),
			MuiStyle1.intWidth,
			-1069481952
		);
		// Limited to 0.01 to 21.0; widgetsToCameraAndFormat also clamps the value to
		// adjstate.maxframerate before use.
		ni_framerate.setTip(
			sr,
			"In camera modes where the initiation of each exposure is controlled externally (to the camera) and where the imaging board is generating periodic exposure pulses, the period, or rate, of the exposure pulses."
		);

		// Tight triggering. Place in Trigger card.
		ni_trigerate =
		new MuiNumInput(
			this,
			sr,
			"Min. Retrigger Period",
			null,
			new RefDblVar(adjstate.framerate),
			new MoiConstraintDblFreq(0.01, 21.0),
			new MoiStrDblFreq(
				'f',
				3,
				MuiStyle1.intWidth,
				786528,
				64,
				262144
			),
			new MoiIncDecDbl(0.1),
			MuiStyle1.intWidth,
			-1069481952
		);
		// Shares adjstate.framerate with the frame-rate widget but uses a different display format
		// and steps of 0.1.
		ni_trigerate.setTip(
			sr,
			"The minimum period after application of one trigger during which any additional triggers are ignored."
		);

		// Exposure time. Place in Trigger card.
		ni_exposure =
		new MuiNumInput(
			this,
			sr,
			"Controlled Exposure",
			null,
			new RefDblVar(adjstate.exposure),
			new MoiConstraintDblTime(
				0.2, 
				0.03471186440677966*
				Math.pow(2,16)*
				Math.pow(2,7)
			),
			new MoiStrDblTime(
				'f',
				3,
				MuiStyle1.intWidth,
				7,
				2,
				2
			),
			new MoiIncDecDbl(1.0),
			MuiStyle1.intWidth,
			-1069481952
		);
		// The upper bound is a per-count time times 2^16 times 2^7, which matches the 16-bit
		// exposure count and the largest prescale of 7 that ratecalc can encode.
		ni_exposure.setTip(
			sr,
			"In camera modes where the duration of each exposure is controlled externally (to the camera) and by the imaging board, the duration of the exposure pulses."
		);

		// Color models.
		if (submodel == 8969 || submodel == 8965 || submodel == 8967) {
			pan_whitebalance2 =
			new WhiteBalance2Panel(
			this,
			pan_camctrl,
			pxlib,
			obj,
			vorker,
			PIXCIDXXSVS285Parms.keeper.wbparm[getUnitID()],
			513);
		
			// The Resolution card below adds ni_sharpen and lst_bayeralg only when they are
			// non-null.
			addBayerSharpenWidget(sr);
			addBayerAlgWidget(sr);
		}
											
		// Frame rate or retrigger period, depending on trigger input.
		flp_framerate = new MuiFlip();
		// Keys match setMuiDisable: 't' shows the retrigger period for edge triggers, and 'f'
		// shows the frame rate otherwise.
		flp_framerate.addFlip('f', ni_framerate);
		flp_framerate.addFlip('t', ni_trigerate);

		// Init muiGUI enables and disables.
		getMuiInput(null);
		setMuiDisable(camstate);

		// Arrange widgets.

		// Trigger card.
		MuiBoxN box_trig =
		new MuiBoxN(sr, "Trigger", new GridBagLayout(), 3407872);
		// Row -1 places each widget on the next free row, one per line, right-aligned.
		AwtX.gridBagAdd(box_trig, 0, -1, 1, 1, GridBagConstraints.EAST, lst_trigmode);
		AwtX.gridBagAdd(box_trig, 0, -1, 1, 1, GridBagConstraints.EAST, flp_framerate);
		AwtX.gridBagAdd(box_trig, 0, -1, 1, 1, GridBagConstraints.EAST, ni_exposure);
		AwtX.gridBagAdd(box_trig, 0, -1, 1, 1, GridBagConstraints.EAST, lst_triggerinput);
		AwtX.gridBagAdd(
			box_trig,
			0,
			-1,
			1,
			1,
			GridBagConstraints.EAST,
			dox_mode,
			MuiStyle.getScaledVerticalInsets(50)
		);

		// Resolution card.
		MuiBoxN box_res =
		new MuiBoxN(sr, "Resolution", new GridBagLayout(), 3407872);
		if (ni_sharpen != null)
			AwtX.gridBagAdd(box_res, 0, -1, 1, 1, GridBagConstraints.EAST, ni_sharpen);

		if (lst_bayeralg != null)
			AwtX.gridBagAdd(box_res, 0, -1, 1, 1, GridBagConstraints.EAST, lst_bayeralg);
			
		// The AOI buttons come from the superclass and stretch horizontally to the card width.
		AwtX.gridBagAdd(
			box_res,
			0,
			-1,
			1,
			1,
			GridBagConstraints.EAST,
			GridBagConstraints.HORIZONTAL, 
			btn_aoiall, 
			MuiStyle.getScaledVerticalInsets()
		);
		AwtX.gridBagAdd(
			box_res,
			0,
			-1,
			1,
			1,
			GridBagConstraints.EAST,
			GridBagConstraints.HORIZONTAL, 
			btn_aoisub 
		);
		
		// Resolution and Trigger cards, nested in Capture card.
		card0 = new MuiCard(393216);
		// box_bufs and box_live are built by the superclass; this nested card holds them with this
		// class's Resolution and Trigger boxes.
		card0.addCard(sr, "Buf", "Capt Buf", box_bufs);
		card0.addCard(sr, "Res", "Capt Res", box_res);
		card0.addCard(sr, "Trig", "Capt Trig", box_trig);
		
		// Capture card.
		card = new MuiCard(1310720);
		final MuiBox1 box1 =
		new MuiBox1(
			sr,
			"Capture",
			new MuiBorderPanel(
				null,
				null,
				card0,
				null,
				box_live
			)
		);
		card.addCard(sr, "Capt", box1);
		
		// Saved and Color cards.
		card.addCard(sr, "Preset", pan_saved);

		// The Colour card exists only for the colour submodels, since pan_whitebalance2 is set
		// only in that branch.
		if(pan_whitebalance2!=null)
			card.addCard(sr,"Clr","Color",new MuiBox1(sr,"Color & White Balance",pan_whitebalance2));

		// Frame.			
		swingSetLayout(new BorderLayout());
		// The control panel sits on the right; the centre box is titled with the board name when
		// there is no video object, and otherwise with the configured model name for the unit.
		swingAdd(BorderLayout.EAST,  new MuiBox1(windowname, pan_camctrl));
		swingAdd(BorderLayout.CENTER, new MuiBox1(obj == null ? pxlib.getBoardName() : pxlib.modelName(pxlib.getConfModel(obj.getUnitID()), true), card));
		
		// The window is sized and shown before the Mui hooks are registered.
		pack();
		setVisible(true);

		// Register Mui forks.
		super.setHooks();

	}

	/* Dispose of this adjust panel. */
	public void dispose()
	{
		// Update Windows custom defaults.
		if (pan_camctrl != null) {
			// If the panel's state is not an SVS285State the cast fails silently and the saved
			// camera state is left as it was.
			try {
				PIXCIDXXSVS285Parms.keeper.camstate[getUnitID()] =
					(SVS285State) pan_camctrl.getCameraState();
			} catch (ClassCastException e) {
			}
			// The panel returns a single parameter object; it replaces whichever of the three
			// saved slots holds an object of exactly the same class, and the other slots keep
			// their values.
			if (pan_camctrl.getRS232Parms().getClass().getName().equals(
					PIXCIDXXSVS285Parms.keeper.rs232parm[getUnitID()].getClass().getName()
								   )
					) {
				PIXCIDXXSVS285Parms.keeper.rs232parm[getUnitID()] =
					(RS232SerialControlParms) pan_camctrl.getRS232Parms();
					}
			if (pan_camctrl.getRS232Parms().getClass().getName().equals(
					PIXCIDXXSVS285Parms.keeper.camlinkparm[getUnitID()].getClass().getName()
			)) {
				PIXCIDXXSVS285Parms.keeper.camlinkparm[getUnitID()] =
				(KxclibCamLinkCOMSerialControlParms) pan_camctrl.getRS232Parms();
			}
			if (pan_camctrl.getRS232Parms().getClass().getName().equals(
				PIXCIDXXSVS285Parms.keeper.clserparm[getUnitID()].getClass().getName()
			)) {
				PIXCIDXXSVS285Parms.keeper.clserparm[getUnitID()] =
					(CamLinkCOMSerialControlParms) pan_camctrl.getRS232Parms();
			}			
			// adjstate is saved only when the control panel exists, and this happens before the
			// panel is disposed.
			PIXCIDXXSVS285Parms.keeper.adjstate[getUnitID()] =
				(PIXCIDXXSVS285State) adjstate.clone();
		}


		// Dispose of the camera control panel.
		if (pan_camctrl != null)
			pan_camctrl.dispose();

		// White-balance settings are saved as a copy from the panel.
		if (pan_whitebalance2 != null)
			PIXCIDXXSVS285Parms.keeper.wbparm[getUnitID()] =
			pan_whitebalance2.getParmsCopy();


		// Let super finish the shutdown work.
		super.dispose();
	}

	/* Returns the capture adjust type identifier for this adjust class. */
	public static int getAdjustPanelType()
	{ return TYPECAMERACUSTOM; }


	//----implementation----

	// Capture Mui fields - adjstate <- widgets.
	void getMuiInput(Object src)
	{	
		// dox_mode and lst_triggerinput are read on every call, whichever widget changed.
		adjstate.trigmode = dox_mode.getTheVar().get();
		adjstate.triginput = lst_triggerinput.getTheVar().get();
		adjstate.exposure = ((RefDbl) ni_exposure.getTheVar()).get();
		// When src names a single rate widget, only that widget's value goes into
		// adjstate.framerate.
		if (src == null || src == ni_framerate)
		{
			adjstate.framerate = ((RefDbl) ni_framerate.getTheVar()).get();
		}
		// Both rate widgets share adjstate.framerate. On a full refresh (src null) the retrigger
		// period is read last and wins.
		if (src == null || src == ni_trigerate)
			adjstate.framerate = ((RefDbl) ni_trigerate.getTheVar()).get();
		
		// The superclass then reads the widgets it owns.
		super.getMuiInput(src);
	}

	// Capture Mui fields - adjstate -> widgets.
	void setMuiInput()
	{
		// The mode list shows the camera's trigmode, while dox_mode shows the board-side one; both
		// rate widgets show the same framerate.
		lst_trigmode.updateVar(((SVS285State) camstate).trigmode);
		dox_mode.updateVar(adjstate.trigmode);
		lst_triggerinput.updateVar(adjstate.triginput);
		ni_framerate.updateVar(adjstate.framerate);
		ni_trigerate.updateVar(adjstate.framerate);
		ni_exposure.updateVar(adjstate.exposure);

		super.setMuiInput();
	}

	// Capture Mui fields - Disables and enables.
	void setMuiDisable(CameraState camstate, Kpxvidstate vidstate)
	{	
		// The camera state passed in decides the enables; adjstate supplies the trigger input and
		// single or continuous mode.
		final SVS285State STATE = (SVS285State) camstate;

		// The camera mode can be changed only while the serial channel is open or the panel is
		// offline.
		lst_trigmode.setActive(pan_camctrl.isChannelOpenOrOffline(), 0);

		// Active states are recorded before the changes so that a control switching from inactive
		// to active can be detected below.
		final boolean f_mode = dox_mode.getActive();
		final boolean f_trig = lst_triggerinput.getActive();
		final boolean f_framerate = ni_framerate.getActive();
		final boolean f_exposure = ni_exposure.getActive();
		final boolean f_rate = ni_trigerate.getActive();

		// Freerunning.
		dox_mode.setActive(STATE.trigmode != 'f', 0);
		// Frame rate is editable only in camera trigger mode with no trigger input and not in
		// single shot: 't', 'n', 'c' enables it, and 't', '+', 's' does not.
		ni_framerate.setActive(STATE.trigmode != 'f' && adjstate.triginput == 'n' && adjstate.trigmode != 's', 0);
		// Exposure is editable only in camera trigger mode when the camera's trigexp is 'x'.
		ni_exposure.setActive(STATE.trigmode != 'f' && STATE.trigexp == 'x', 0);
		lst_triggerinput.setActive(STATE.trigmode != 'f', 0);
		// The retrigger period depends only on the trigger input being an edge, not on the camera
		// mode.
		ni_trigerate.setActive(adjstate.triginput == '+' || adjstate.triginput == '-', 0);
		
		// The visible rate widget follows the same edge test as the retrigger enable.
		flp_framerate.setFlip(
								adjstate.triginput == '+' || adjstate.triginput == '-'
									? 't'
									: 'f');

		// Show the trigger card when a trigger control becomes active.
		if (
			(!f_mode && dox_mode.getActive())
			||
			(!f_trig && lst_triggerinput.getActive())
			||
			(!f_framerate && ni_framerate.getActive())
			||
			(!f_exposure && ni_exposure.getActive())
			||
			(!f_rate) && (ni_trigerate.getActive())
		) {
			// The cards are null if this runs during construction before they exist, and an
			// unknown card name is ignored, so the page switch is skipped instead of failing.
			try { if (card != null && card0 != null) {
				card.setCard("Capt");
				card0.setCard("Trig");
			} } catch (IllegalArgumentException e) {
			} 
		}

		// The superclass applies its own enables after these.
		super.setMuiDisable(camstate, vidstate);
	}
	
	// From camera to adjstate constraints.
	void setMuiConstraints(CameraState camstate, Kpxvidstate vidstate)
	{	
		final SVS285State STATE = (SVS285State) camstate;

		// rnl is the minimum non-exposure part of a frame, in seconds, that ratecalc enforces:
		// 0.001 s here, set before the superclass applies its constraints.
		adjstate.rnl = 0.001;
		super.setMuiConstraints(camstate, vidstate);
	}

	// Camera to vidstate.
	void formatToCameraAndWidgets(CameraState camstate, Kpxvidstate vidstate)
	{
		// Reverse of widgetsToCameraAndFormat: it rebuilds exposure, frame rate and trigger
		// settings from the board's PRINC, exsync and prin.
		final SVS285State STATE = (SVS285State) camstate;

		// Seconds per count at prescale 0, the same unit ratecalc uses.
		double t = 1024./adjstate.camclock;  

		// Counts are stored as shorts, so masking with 0xFFFF restores values above 32767; for
		// example a stored -25536 reads back as 40000.
		int exsync = vidstate.xcdxxformat.exsync & 0xFFFF;
		int prin = vidstate.xcdxxformat.prin & 0xFFFF;
		// Bits 7 to 9 of PRINC hold the power-of-two prescale written by ratecalc.
		int PRINC = (vidstate.xcdxxformat.PRINC & 0x380) >> 7;

		// For example, exsync 1000 with prescale 2 gives an exposure of 1000 * t * 4 seconds.
		double exposuresec = exsync*t*Math.pow(2,PRINC);
		double othersec    =  prin*t*Math.pow(2,PRINC);


		// Exposure is kept in milliseconds; a 0.01 s exposure with 0.04 s of other time gives 10
		// ms and 20 frames per second.
		adjstate.exposure = exposuresec*1000;
		adjstate.framerate = 1./(exposuresec+othersec);
		

		// Trigger input.
		if ( STATE.trigmode == 'f'){
			adjstate.triginput = 'n';
		}
		// Bits 0, 1 and 4 decode the encoding that widgetsToCameraAndFormat writes: 0 or 0x10
		// snap, 2 or 0x12 continuous with no input, 3 rising edge, 0x13 falling edge. Values 1 and
		// 0x11 match no case and leave the earlier settings.
		switch (vidstate.xcdxxformat.PRINC & 0x13) {
			case 0: case 0x10:
				adjstate.triginput = 'b';		// Internal.
				adjstate.trigmode = 's';
				break;
			case 2: case 0x12:
				adjstate.triginput = 'n';
				adjstate.trigmode = 'c';
				break;
			case 3:
				adjstate.triginput = '+';
				adjstate.trigmode = 's';
				break;
			case 0x13:
				adjstate.triginput = '-';
				adjstate.trigmode = 's';
				break;
			
		}
			
		// framemode reads PRINC bit 0 and adjstate.trigmode, so it runs after both are set.
		framemode(vidstate);
		// uploadCameraToFormat runs after the superclass so that it places the panel's data stream
		// into the final control block.
		super.formatToCameraAndWidgets(camstate, vidstate);
		uploadCameraToFormat(camstate, vidstate);	// Perform after super.
	}

	// Camera to vidstate.
	void cameraToFormatAndWidgets(CameraState camstate, Kpxvidstate vidstate)
	{	
		// Applies camera state to the format: image size from binning, exposure, then trigger
		// timing or the fixed free-run settings.
		final SVS285State STATE = (SVS285State) camstate;
				
		// The low nibble of binning divides the line count and bits 8 to 11 divide the pixel
		// count; 0x202 halves both, and a zero nibble throws ArithmeticException.
		vidstate.vidformat.yviddim[1] = adjstate.maxlinframe / ((STATE.binning & 0xF) >> 0);
		vidstate.vidformat.xviddim[1] = adjstate.maxpixline / ((STATE.binning & 0xF00) >> 8);
			
		// With trigexp 'p' the camera's exposure value replaces the board-side one before the
		// timing is computed.
		if (STATE.trigexp == 'p') {
			adjstate.exposure = STATE.exposure;
		}	

		// Free Running Mode//
		if (STATE.trigmode != 102){
			ratecalc(camstate, vidstate);
		} else {
			adjstate.trigmode = 115;
			adjstate.triginput = 110;
			vidstate.xcdxxformat.PRINC &= ~0x01;
			vidstate.xcdxxformat.PRINC &= ~0x02;
			vidstate.xcdxxformat.PRINC &= ~0x20;
			vidstate.xcdxxformat.exsync = (short)1;
			vidstate.xcdxxformat.prin = (short)1;
		}
		// framemode runs after the PRINC bits it tests have been set.
		framemode(vidstate);
		super.cameraToFormatAndWidgets(camstate, vidstate);
		uploadCameraToFormat(camstate, vidstate);
	}
	// Capture mui to vidstate.
	void widgetsToCameraAndFormat(
		CameraState camstate,
		Kpxvidstate vidstate,
		Object el
	)
	{	
		// Rebuilds the board's trigger register from the widgets: it resolves conflicts with the
		// widget that changed, then sets the PRINC bits and computes the counts.
		final SVS285State STATE = (SVS285State) camstate;
		
		// PRINC is rebuilt from zero here, so no earlier trigger or prescale bit carries over.
		vidstate.xcdxxformat.PRINC = 0;
		vidstate.xcdxxformat.EXSYNC = 0;

		// Clamp frame rate.
		adjstate.framerate = Math.min(
			adjstate.framerate,
			adjstate.maxframerate
		);
	
		// Keep trigger input and mode consistent with the changed widget.
		if (el == lst_triggerinput && pxlib != null) {
			// Choosing any trigger input other than none forces single shot.
			if(adjstate.triginput != 'n')
				adjstate.trigmode = 's';
		}
		if (el == dox_mode && pxlib != null) {
			// Choosing continuous forces the trigger input to none, so the two stay consistent
			// whichever one was edited.
			if(adjstate.trigmode == 'c')
				adjstate.triginput = 'n';
		}
		if (el == ni_exposure && pxlib != null) {
			// A new exposure resets the frame rate to the maximum, and ratecalc then lowers it as
			// far as the exposure requires.
			adjstate.framerate = adjstate.maxframerate;
		}
		// Bit 1 marks continuous; the rising and falling cases set it too, the snap case clears
		// it, and the none case keeps it.
		if ( adjstate.trigmode == 'c')  {  			// Continuous Mode
			vidstate.xcdxxformat.PRINC |= 0x02;
		}
		// Trigger Input
		switch (adjstate.triginput) {
			// Rising Edge.
			case '+':					
				// Rising edge gives PRINC low bits 0x03 and falling edge gives 0x13; bit 4 tells
				// the two apart, as formatToCameraAndWidgets decodes it.
				vidstate.xcdxxformat.PRINC |= 0x02;
				vidstate.xcdxxformat.PRINC |= 0x01;
				vidstate.xcdxxformat.PRINC &=~0x10;
				
				break;
			// Falling Edge.
			case '-':					
				vidstate.xcdxxformat.PRINC |= 0x02;
				vidstate.xcdxxformat.PRINC |= 0x01;
				vidstate.xcdxxformat.PRINC |= 0x10;
				break;

				// Snap button.
			case 'b':			
				vidstate.xcdxxformat.PRINC &=~0x01;
				vidstate.xcdxxformat.PRINC &=~0x02;
				break;
			// None.
			case 'n':
				vidstate.xcdxxformat.PRINC &=~0x01;				
				break;				
			
		}
		// Calculate
		// Trigger Exposure Rate.
		ratecalc(camstate, vidstate);
		// ratecalc has written the counts and prescale by this point; framemode then reads PRINC
		// bit 0 together with adjstate.trigmode.
		framemode(vidstate);
		super.widgetsToCameraAndFormat(camstate, vidstate, el);

		uploadCameraToFormat(camstate, vidstate);	// Perform after super.
	}

	/* Trigger Exposure settings and calculation. */
	private void ratecalc(CameraState camstate, Kpxvidstate vidstate)
	{
		// Converts adjstate exposure (ms) and frame rate into exsync and prin counts plus a
		// prescale in PRINC bits 7 to 9, and writes the frame rate it can actually reach back into
		// adjstate.
		final SVS285State STATE = (SVS285State) camstate;
		
		vidstate.xcdxxformat.prin = 0;
		vidstate.xcdxxformat.exsync = 0;

		// Bit 3 is set on every call.
		vidstate.xcdxxformat.PRINC |= 0x08;
		
		// Clock period unit.
		double t = 1024./adjstate.camclock;
		
		// Update fps.
		double exposure_T = adjstate.exposure/1000;
		// The rest of the frame is its period minus the exposure, with a floor of rnl. With a 10
		// ms exposure, 20 fps gives 0.04 s; 200 fps gives -0.005 s, raised to 0.001, so the rate
		// becomes 1/0.011, about 90.9.
		double period_T = 1./adjstate.framerate - exposure_T;
		period_T = Math.max( 
			adjstate.rnl,
			period_T
		);
		adjstate.framerate = 1. / (exposure_T + period_T);
		// Intervals latency and exposure.
		double exposure_Tis = exposure_T/t;
		// Both times are converted to counts of t seconds at prescale 0.
		double period_Tis = period_T/t;
		
		// Scale down by powers of two until both fit in 16 bits.
		int x = 0;
		// Each halving adds one prescale step; for example 200000 counts halves twice to 50000,
		// giving x of 2, which formatToCameraAndWidgets multiplies back by 2^2.
		while (x < 7 && ( (int) exposure_Tis > 65535 || (int) period_Tis > 65535) ){
			exposure_Tis = exposure_Tis/2; 	  
			period_Tis = period_Tis/2; 	
			x++;
		}
		// After seven halvings the prescale is held at 7 and both counts are clamped to 65535, so
		// overlong requests saturate instead of overflowing.
		if (x >= 7){
			x = 7;
			exposure_Tis = Math.min(exposure_Tis,65535);
			period_Tis = Math.min(period_Tis,65535);	
		}
								 
		// With any trigger input the period count is forced to 1, since the trigger rather than
		// prin sets the frame timing.
		if (adjstate.triginput != 'n') {
			period_Tis = 1.;
		}
		
		// Counts never go below 1, even for a zero exposure.
		exposure_Tis = Math.max(1.,exposure_Tis);
		period_Tis   = Math.max(1,period_Tis);		
		
		// PRINC bits 7 to 9 are cleared before the prescale is ORed in.
		vidstate.xcdxxformat.PRINC &= ~0x380;
		// x is at most 7, so the shift fits in the three cleared bits.
		vidstate.xcdxxformat.PRINC |= x << 7;
		
		// Counts up to 65535 fit as unsigned 16-bit values; above 32767 they are stored as
		// negative shorts and read back with & 0xFFFF.
		vidstate.xcdxxformat.exsync = (short) (exposure_Tis);
		vidstate.xcdxxformat.prin = (short) (period_Tis);
	}

	// Frame rate calculation.
	private void framemode(Kpxvidstate vidstate){
		
		// Uses the camstate field, not a parameter, so it reflects the panel's current camera
		// state.
		final SVS285State STATE = (SVS285State) camstate;

		// Camera free-run always uses a field periodicity of 1.
		if(STATE.trigmode == 'f') {
			vidstate.vidformat.is.fieldperiodicity = 1;
			return;
		}
		// Trigger Input
		if(
			(vidstate.xcdxxformat.PRINC & 0x1) == 1
			&& adjstate.trigmode == 'c'
			&& STATE.trigmode != 'f'
		) {
			vidstate.vidformat.is.fieldperiodicity = 8;
		} 
		else if(
			(vidstate.xcdxxformat.PRINC & 0x1) == 1
			&& adjstate.trigmode == 's'
			&& STATE.trigmode != 'f'
		) { 
			vidstate.vidformat.is.fieldperiodicity = 2;
		}
		else if(
			(vidstate.xcdxxformat.PRINC & 0x3) == 0x2
			&& STATE.trigmode != 'f'
		) {
			vidstate.vidformat.is.fieldperiodicity = 1;
		}
		else if(
			(vidstate.xcdxxformat.PRINC & 0x3) == 0
			&& STATE.trigmode != 'f'
		) {
			vidstate.vidformat.is.fieldperiodicity = 4;
		}
	}

	/* Upload camera firmware from XCap's partial vidstate
	 * to control panel buffer (but do not transmit until Write pressed).
	 */
	private void uploadCameraToFormat(CameraState camstate, Kpxvidstate vidstate)
	{
		// Copies the control panel's pending data stream into the board's control block without
		// sending it.
		final SVS285State STATE = (SVS285State) camstate;

		try {
			byte[] CGfirm = pan_camctrl.getUploadDataStream();
			// The stream is placed after the reset, transmit-EOT, receive-EOT and init regions,
			// which must already be sized in camcntl.
			System.arraycopy(
				CGfirm,
				0,
				vidstate.camcntl.cntldata8,
				vidstate.camcntl.
					cntlcntreset + vidstate.camcntl.cntlcntxmteot + vidstate.camcntl.cntlcntrcveot + vidstate.camcntl.cntlcntinit,
				CGfirm.length
			);

			// cntlcntadj records the stream length so that downloadFormatToCamera can read back
			// exactly those bytes.
			vidstate.camcntl.cntlcntadj = CGfirm.length;

			// Timeout and retry values are only raised, never lowered, so limits already set in
			// camcntl stay in effect.
			vidstate.camcntl.cntlrcvtout = Math.max(
				vidstate.camcntl.cntlrcvtout, 
				pan_camctrl.getUploadDataTimeout());
			vidstate.camcntl.cntlretries =
				Math.max(
					vidstate.camcntl.cntlretries, 
					(pan_camctrl.getUploadDataRetries()+1));
		} catch (ArrayIndexOutOfBoundsException e) {
			// A stream longer than the space left in cntldata8 raises this exception, and the
			// error is posted instead of the data being copied.
			ErrLog.postError(this, mesgCamDataNotFit);
		} catch (SerialControlException e) {
			ErrLog.post(this, e);
		}
	}
	
	/* Download camera firmware update from control panel buffer (which was
	 * previously transmitted) to XCap's partial vidstate structure copy.
	 */
	void downloadFormatToCamera(CameraState state, Kpxcamcntl camcntl)
	{
		// Reads back only when cntlmode is 4 and a stream length was recorded; it uses the same
		// offset as uploadCameraToFormat.
		if (
			camcntl.cntlmode == 4 
			&& camcntl.cntlcntadj != 0
		) {
			try {
				byte[] CGfirm = new byte[camcntl.cntlcntadj];
				System.arraycopy(
					camcntl.cntldata8,
					camcntl.
						cntlcntreset + camcntl.cntlcntxmteot + camcntl.cntlcntrcveot + camcntl.cntlcntinit,
					CGfirm,
					0, CGfirm.length
				);
				pan_camctrl.setUploadDataStream(CGfirm);
			} catch (SerialControlException e) {
				ErrLog.post(this, e);
			}
		}
	}
	
	/* Receives action from an inputee gui widget.
	 * Method required by mui MuiInputee interface.
	 */
	public void muiAction(Object source, Object event, Object extra)
	{
		// The camera-mode list bypasses getMuiInput: its value is pushed into the control panel's
		// own list, whose action then drives the camera.
		if (source == lst_trigmode)
		{
			pan_camctrl.lst_trigmode.updateVar(lst_trigmode.getTheVar().get());
			pan_camctrl.muiAction(pan_camctrl.lst_trigmode, null);
		} else {
			// Other Mui inputs are read into adjstate with the source passed along, so only the
			// changed rate widget updates framerate.
			if (source instanceof MuiInput) getMuiInput(source);
			super.muiAction1(source, event);
		}
	}
	
	/**
	 * Unknown submodel codes give an empty name.
	 */
	private String cameraName(int submodel)
	{
		switch (submodel) {
			case 8963: return "SVS084";
			case 8964: return "SVS204";
			case 8965: return "SVS204C";
			case 8966: return "SVS085";
			case 8967: return "SVS085C";
			case 8968: return "SVS285";
			case 8969: return "SVS285C";
			default:   return "";
		}	
	}

	/**
	 * White-balance panel for the colour submodels, supplying preset entries by mode index through
	 * enumModeParms.
	 */
	static class WhiteBalance2Panel
		extends PIXCIDXXWhiteBalance3Panel
	{
		private final PIXCIDXXSVS285Adjust2 adjust;
		
		public WhiteBalance2Panel
		(
			PIXCIDXXSVS285Adjust2 adjust,
			CameraControlPanel pan_camctrl,
			Kpxlib pxlib,
			VideoImageObj obj,
			ImageVorkerVideo vorker,
			PIXCIDXXWhiteBalanceParms parms,
			int options
		) {
			super(
				pan_camctrl,
				pxlib,
				obj,
				vorker,
				parms,
				options
			);
			this.adjust = adjust;
		}

		protected String nameOfStdFilter()
		{
			// Returning null means this panel names no standard filter.
			return null;
		}

		/**
		 * Fills one preset for a mode index and returns false once indexToTriplet reports -1,
		 * which ends the enumeration. The triplet packs brightlight in bits 16 to 23, brightlevel
		 * in bits 8 to 15 and whitecolor in bits 0 to 7; 0x010203 gives 1, 2 and 3.
		 */
		protected boolean enumModeParms(
			int mode,
			PIXCIDXXWhiteBalanceParms.WBC wbc
		) {

			if (indexToTriplet(mode) == -1)
				return false;	// Finished, and no more entries.

			int brightlight =
				indexToTriplet(mode) >> 16 & 0xFF;

			int brightlevel =
				indexToTriplet(mode) >> 8 & 0xFF;

			int whitecolor =
				indexToTriplet(mode) >> 0 & 0xFF;

			wbc.vidimage = new Kpxvidimage();

			// Set Bayer pattern.
			if ((options & 0x200) == 0) {
				switch (whitecolor)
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
						break;					
				}
			}

			int err = 0;
			// The key is brightlight scaled by _ncqmodes() plus brightlevel; if _ncqmodes()
			// returned 3, light 1 and level 2 would select case 5. Odd keys add a
			// colour-correction matrix with cs.mode 1, and even keys use cs.mode 0.
			switch (_ncqmodes() * brightlight + brightlevel)
			{
				case 2:
					wbc.vidimage.wb.brightreference[0][0] = 4595;
					wbc.vidimage.wb.brightreference[0][1] = 4040;
					wbc.vidimage.wb.brightreference[0][2] = 3056;
					wbc.vidimage.wb.brighttarget[0][0] = 4078;
					wbc.vidimage.wb.brighttarget[0][1] = 4110;
					wbc.vidimage.wb.brighttarget[0][2] = 4046;
					wbc.vidimage.wb.darkreference[0][0] = 0;

					wbc.vidimage.wb.gamma[0][0] = 1000;
					wbc.saturation = 100;
					wbc.vidimage.cs.mode = 0;
					wbc.vidimage.cs.order = 1;
					wbc.vidimage.wb.mode = 3;
					break;
				case 3:
					wbc.vidimage.wb.brightreference[0][0] = 4577;
					wbc.vidimage.wb.brightreference[0][1] = 4109;
					wbc.vidimage.wb.brightreference[0][2] = 2628;
					wbc.vidimage.wb.brighttarget[0][0] = 4106;
					wbc.vidimage.wb.brighttarget[0][1] = 4074;
					wbc.vidimage.wb.brighttarget[0][2] = 4010;
					wbc.vidimage.wb.darkreference[0][0] = 0;

					wbc.vidimage.wb.gamma[0][0] = 1000;
					wbc.ccintorgb[1][1] = 1.2769374307084655;
					wbc.ccintorgb[1][2] = -0.5224721088816072;
					wbc.ccintorgb[1][3] = 0.190153619845893;
					wbc.ccintorgb[1][4] = 0.000000;
					wbc.ccintorgb[2][1] = -0.11042065129359621;
					wbc.ccintorgb[2][2] = 1.4316786760942832;
					wbc.ccintorgb[2][3] = -0.2510349730271577;
					wbc.ccintorgb[2][4] = 0.000000;
					wbc.ccintorgb[3][1] = -0.2440878582926205;
					wbc.ccintorgb[3][2] = -0.4360933638242635;
					wbc.ccintorgb[3][3] = 1.463848213063515;
					wbc.ccintorgb[3][4] = 0.000000;	
					wbc.saturation = 100;
					wbc.vidimage.cs.mode = 1;
					wbc.vidimage.cs.order = 1;
					wbc.vidimage.wb.mode = 3;
					break;
				case 4:
					wbc.vidimage.wb.brightreference[0][0] = 4426;
					wbc.vidimage.wb.brightreference[0][1] = 4199;
					wbc.vidimage.wb.brightreference[0][2] = 2815;
					wbc.vidimage.wb.brighttarget[0][0] = 4126;
					wbc.vidimage.wb.brighttarget[0][1] = 4094;
					wbc.vidimage.wb.brighttarget[0][2] = 4158;

					wbc.vidimage.wb.gamma[0][0] = 1000;

					wbc.saturation = 100;
					wbc.vidimage.cs.mode = 0;
					wbc.vidimage.cs.order = 1;
					wbc.vidimage.wb.mode = 3;
					break;
				case 5:
					wbc.vidimage.wb.brightreference[0][0] = 4361;
					wbc.vidimage.wb.brightreference[0][1] = 4337;
					wbc.vidimage.wb.brightreference[0][2] = 2419;
					wbc.vidimage.wb.brighttarget[0][0] = 4108;
					wbc.vidimage.wb.brighttarget[0][1] = 4140;
					wbc.vidimage.wb.brighttarget[0][2] = 4076;

					wbc.vidimage.wb.gamma[0][0] = 1000;
					
					wbc.ccintorgb[1][1] = 1.2769374307084655;
					wbc.ccintorgb[1][2] = -0.5224721088816072;
					wbc.ccintorgb[1][3] = 0.190153619845893;
					wbc.ccintorgb[1][4] = 0.000000;
					wbc.ccintorgb[2][1] = -0.11042065129359621;
					wbc.ccintorgb[2][2] = 1.4316786760942832;
					wbc.ccintorgb[2][3] = -0.2510349730271577;
					wbc.ccintorgb[2][4] = 0.000000;
					wbc.ccintorgb[3][1] = -0.2440878582926205;
					wbc.ccintorgb[3][2] = -0.4360933638242635;
					wbc.ccintorgb[3][3] = 1.463848213063515;
					wbc.ccintorgb[3][4] = 0.000000;	
					wbc.saturation = 100;
					wbc.vidimage.cs.mode = 1;
					wbc.vidimage.cs.order = 1;
					wbc.vidimage.wb.mode = 3;
					break;
				case 6:
					wbc.vidimage.wb.brightreference[0][0] = 5374;
					wbc.vidimage.wb.brightreference[0][1] = 3696;
					wbc.vidimage.wb.brightreference[0][2] = 2856;
					wbc.vidimage.wb.brighttarget[0][0] = 4088;
					wbc.vidimage.wb.brighttarget[0][1] = 4120;
					wbc.vidimage.wb.brighttarget[0][2] = 4056;
					wbc.vidimage.wb.darkreference[0][0] = 0;

					wbc.vidimage.wb.gamma[0][0] = 1000;
					wbc.saturation = 100;
					wbc.vidimage.cs.mode = 0;
					wbc.vidimage.cs.order = 1;
					wbc.vidimage.wb.mode = 3;
					break;
				case 7:
					wbc.vidimage.wb.brightreference[0][0] = 5339;
					wbc.vidimage.wb.brightreference[0][1] = 3813;
					wbc.vidimage.wb.brightreference[0][2] = 2511;
					wbc.vidimage.wb.brighttarget[0][0] = 4106;
					wbc.vidimage.wb.brighttarget[0][1] = 4138;
					wbc.vidimage.wb.brighttarget[0][2] = 4074;
					wbc.vidimage.wb.darkreference[0][0] = 0;
					wbc.vidimage.wb.gamma[0][0] = 1000;
					wbc.ccintorgb[1][1] = 1.2769374307084655;
					wbc.ccintorgb[1][2] = -0.5224721088816072;
					wbc.ccintorgb[1][3] = 0.190153619845893;
					wbc.ccintorgb[1][4] = 0.000000;
					wbc.ccintorgb[2][1] = -0.11042065129359621;
					wbc.ccintorgb[2][2] = 1.4316786760942832;
					wbc.ccintorgb[2][3] = -0.2510349730271577;
					wbc.ccintorgb[2][4] = 0.000000;
					wbc.ccintorgb[3][1] = -0.2440878582926205;
					wbc.ccintorgb[3][2] = -0.4360933638242635;
					wbc.ccintorgb[3][3] = 1.463848213063515;
					wbc.ccintorgb[3][4] = 0.000000;	
					wbc.saturation = 100;
					wbc.vidimage.cs.mode = 1;
					wbc.vidimage.cs.order = 1;
					wbc.vidimage.wb.mode = 3;
					break;	
				default:
					err = 1;
					break;
			}

			// Default if no identification.
			if (err != 0)
			{
				wbc.vidimage.cs.mode = 0;
				wbc.vidimage.cs.order = 1;
				wbc.vidimage.wb.mode = 0;
				wbc.vidimage.wb.gamma[0][0] = 1000;
				wbc.saturation = 100;
			}

			// Fixup cross color space.
			if (wbc.vidimage.cs.mode == 0)
			{
				PIXCIDXXWhiteBalance2Panel.setIdentity(wbc.ccintorgb);
			} else if (wbc.saturation != 100)
			{
				PIXCIDXXWhiteBalance2Panel.setIdentity(wbc.ccintorgb);
			} else
			{
				LinearAlgebra.copy(wbc.ccintorgb, wbc.csintorgb);
			}

			// Fixup other arrays.
			for (int jp = 0; jp < 2; jp++) {	// First two planes.
				wbc.vidimage.wb.gamma[jp][0] =
				wbc.vidimage.wb.gamma[jp][1] =
				wbc.vidimage.wb.gamma[jp][2] =
					wbc.vidimage.wb.gamma[0][0];
				wbc.vidimage.wb.darkreference[jp][0] =
				wbc.vidimage.wb.darkreference[jp][1] =
				wbc.vidimage.wb.darkreference[jp][2] =
					wbc.vidimage.wb.darkreference[0][0];
				wbc.vidimage.wb.brighttarget[jp][0] =
					wbc.vidimage.wb.brighttarget[0][0];
				wbc.vidimage.wb.brighttarget[jp][1] =
					wbc.vidimage.wb.brighttarget[0][1];
				wbc.vidimage.wb.brighttarget[jp][2] =
					wbc.vidimage.wb.brighttarget[0][2];
				wbc.vidimage.wb.brightreference[jp][0] =
					wbc.vidimage.wb.brightreference[0][0];
				wbc.vidimage.wb.brightreference[jp][1] =
					wbc.vidimage.wb.brightreference[0][1];
				wbc.vidimage.wb.brightreference[jp][2] =
					wbc.vidimage.wb.brightreference[0][2];
			}

			// Any index not marked with -1 yields an entry, even when the key matched no preset.
			return true;
		}

	
	}
}
