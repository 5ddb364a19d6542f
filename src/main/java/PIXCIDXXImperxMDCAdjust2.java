/*
 * Builds a capture-adjustment dialog that pairs a serial camera-control panel (ImperxMDCControl)
 * with board-side capture settings for trigger, exposure, frame rate, bit depth and AOI. Widget
 * values flow through getMuiInput into adjstate, and widgetsToCameraAndFormat turns them into the
 * PRINC, exsync and prin fields of the board format, using ratecalc and framemode.
 * cameraToFormatAndWidgets and formatToCameraAndWidgets translate between the camera state and the
 * video format in each direction. Camera, adjust, serial and white-balance settings live in
 * PIXCIDXXImperxMDCParms.keeper arrays indexed by unit ID. They are cloned when the dialog opens
 * and written back in dispose, so edits persist only when the dialog closes.
 */
import java.awt.BorderLayout;
import java.awt.GridBagLayout;
import java.awt.GridBagConstraints;

//******************************************************************************
//** PIXCI IDXX Adjust Dialog, Imperx MDC camera **
//******************************************************************************

class PIXCIDXXImperxMDCAdjust2 extends XCAPCaptureAdjustPanel
		implements MuiInputee
{
	// Widgets and their variables.  Those in the
	// XCAPCaptureAdjustPanel superclass are also of use.

	MuiListInput			lst_triggerMode;
	/**
	 * Chooses single-shot or continuous pulse generation and writes adjstate.trigmode as 's' or
	 * 'c'.
	 */
	MuiDoxInput				dox_mode;
	MuiNumInput				ni_framerate;
	MuiNumInput				ni_exposure;
	/**
	 * Edits the same adjstate.framerate field as ni_framerate; flp_framerate shows just one of the
	 * two at a time.
	 */
	MuiNumInput				ni_trigerate;
	MuiListInput			lst_triggerinput;
	MuiListInput			lst_bits;
	/**
	 * Holds ni_framerate under key 'f' and ni_trigerate under key 't'; setMuiDisable picks the key
	 * from the trigger input.
	 */
	MuiFlip 				flp_framerate;	
    /**
     * model and submodel select per-camera branches below, for bit depth, mirroring, width
     * trimming and white balance; cameraName maps submodel to the name passed to the control
     * panel.
     */
    int 					model;
    int 					submodel;

	// Camera's current state and peripherals.  Those in the
	// XCAPCaptureAdjustPanel superclass are also of use.

	PIXCIDXXImperxMDCState	adjstate = null;
	/**
	 * Same object as the superclass camctrl; most camera queries and constraints here go through
	 * it.
	 */
	ImperxMDCControl		pan_camctrl;

	/**
	 * Outer and inner card panels stay null until late in the constructor, so setMuiDisable checks
	 * them before switching cards.
	 */
	MuiCard					card;
	MuiCard					card0;
	
	public PIXCIDXXImperxMDCAdjust2(
		MuiFrame			theframe,
		Kpxlib				pxlib,
		VideoImageObj		imageobj,
		ImageVorkerVideo	imageMgr,
		int					options,
		int					model,
		int				    submodel,
		String				camname)
	{
		// Initialize.
		super(theframe, pxlib,
				imageobj,
				imageMgr,
				true,  options);
		// Stored before any widget or hook runs, because cameraName and the layout code below
		// branch on them.
		this.submodel = submodel;
		this.model = model;
        
		// Keep control panel values around, from session to session.
		// Clone for perturbation.
		if ((options & 1) != 0
		|| PIXCIDXXImperxMDCParms.keeper.camstate[getUnitID()] == null
		   )
			PIXCIDXXImperxMDCParms.keeper.camstate[getUnitID()] =
		new ImperxMDCState();
		// Option bit 1 discards the saved adjust state; otherwise a clone is edited, so cancelled
		// edits never reach keeper until dispose stores them.
		if ((options & 1) != 0
		|| PIXCIDXXImperxMDCParms.keeper.adjstate[getUnitID()] == null
		   )
			captadjparms = adjstate =
		new PIXCIDXXImperxMDCState();
		else
			captadjparms = adjstate =
		(PIXCIDXXImperxMDCState)
		PIXCIDXXImperxMDCParms.keeper.adjstate[getUnitID()].clone();

		// These settings may differ between connections.
		if ((options & 4) != 0
		|| PIXCIDXXImperxMDCParms.keeper.rs232parm[getUnitID()] == null
		   )
			PIXCIDXXImperxMDCParms.keeper.rs232parm[getUnitID()] =
		new RS232SerialControlParms();
		// Option bit 4 recreates all three connection parameter sets, since these may differ
		// between connections.
		if ((options & 4) != 0
		|| PIXCIDXXImperxMDCParms.keeper.camlinkparm[getUnitID()] == null
		   )
			PIXCIDXXImperxMDCParms.keeper.camlinkparm[getUnitID()] =
		new KxclibCamLinkSerialControlParms(imageobj != null);
		if ((options & 4) != 0
		|| PIXCIDXXImperxMDCParms.keeper.clserparm[getUnitID()] == null
		   )
			PIXCIDXXImperxMDCParms.keeper.clserparm[getUnitID()] =
		new CamLinkCOMSerialControlParms("EPX", 8);

		// Clone for perturbation.
		camstate =
		(ImperxMDCState)
		PIXCIDXXImperxMDCParms.keeper.camstate[getUnitID()].clone();

		// Board's FPGA variant, from its PCI subsystem IDs.
		Kxcdevinfo dev = ((Kxclib) pxlib).getKxcdevinfo(getUnitID());
		if (dev != null) 
		{
				// Only a board reporting SubSystemID 10242 with SubVendorID 1 gets fpga 1;
				// setMuiDisable enables the bit-depth list only in that case.
				if (dev.pciconfig.type0_SubSystemID == 10242 && dev.pciconfig.type0_SubVendorID == 1)
					adjstate.fpga = 1;				
				else
				{
					adjstate.fpga = 0;
					// Other boards are pinned to 12 bits, and the bit-depth list stays inactive
					// for them.
					adjstate.bits = 12;		
				}
		}
		
		
        // With no image object the channel is the COM-style Camera Link serial control; otherwise
        // it is the board's own Camera Link serial port, each with its matching saved parameters.
        // Option bit 0x40 passes NOSHOWANDTELL.
        camctrl =
	    pan_camctrl = 
	new ImperxMDCControl(
			this,
			(ImperxMDCState)camstate,
	imageobj == null
			? PIXCIDXXImperxMDCParms.keeper.clserparm[getUnitID()]
			: PIXCIDXXImperxMDCParms.keeper.camlinkparm[getUnitID()],
			camname,
			cameraName(submodel),
	imageobj == null
			? new CamLinkCOMSerialControl("EPX", 8)
			: new KxclibCamLinkSerialControl(pxlib, getUnitID()),
			"NoAoiWidth",
				(options & 0x40) != 0 ? CameraControlPanel.NOSHOWANDTELL : 0);
		// Build internal panels and wire them into this panel.

		MoiFrases frases = new MoiFrases(getClass());

		// Bound to the camera state's triggerMode; the choices are 0, 'c' and 'e', and muiAction
		// forwards changes to the control panel's own trigger list.
		lst_triggerMode = new MuiListInput (
					this, new RefIntVar(((ImperxMDCState) camstate).triggerMode), frases,
					"Camera Trigger Mode", MuiStyle1.intWidth, true, 32);
		lst_triggerMode.addItem(frases, "Disabled", 0);
		lst_triggerMode.addItem(frases, "CC1", 'c');
		lst_triggerMode.addItem(frases, "External", 'e');
		lst_triggerMode.fixVar();
		lst_triggerMode.setTip(frases, 
			"Camera's operating mode; a duplicate of the Trigger Mode control for convenience. See the Imperx camera's manual for more information.");
			
		// The bound value is 's' or 'c'; widgetsToCameraAndFormat sets PRINC bit 0x02 when it is
		// 'c'.
		dox_mode = new MuiDoxInput(
			this, new RefIntVar( adjstate.trigmode), -1, true, 131072);
		dox_mode.add(frases, "Single Shot", 's', true);
		dox_mode.add(frases, "Continuous", 'c', true);
		dox_mode.fixVar();
		dox_mode.setTip(frases,
			"In camera modes where initiation of each exposure is controlled externally (to the camera), whether the imaging board is to continuously generate periodic exposure pulses.");

		// Values are 'n', '+', '-' and 'b', which map to the PRINC trigger-enable and edge bits in
		// widgetsToCameraAndFormat.
		lst_triggerinput = new MuiListInput (
			this, new RefIntVar (adjstate.triginput), frases, 
			"Trigger Input", MuiStyle1.intWidth, true, 32);
		lst_triggerinput.addItem(frases, "None", 'n');
		lst_triggerinput.addItem(frases, "Rising Edge", '+');
		lst_triggerinput.addItem(frases, "Falling Edge", '-');
		lst_triggerinput.addItem(frases, "Snap Button", "Button", 'b');
		lst_triggerinput.fixVar();
		lst_triggerinput.setTip(frases,
			"In camera modes where initiation of each exposure is controlled externally (to the camera), how each single exposure is to be triggered: None (for use with Continuous), the rising edge of an external trigger, the falling edge of an external trigger, or by clicking Snap.");

		// Writes adjstate.bits directly as 8, 10 or 12; for two submodels, 10 bits selects camera
		// gamma 1.
		lst_bits = new MuiListInput (
			this, new RefIntVar (adjstate.bits), frases, 
			"Bit Depth", MuiStyle1.intWidth, true, 32);
		lst_bits.addItem(frases, "8 Bits", 8);
		lst_bits.addItem(frases, "10 Bits", 10);
		lst_bits.addItem(frases, "12 Bits", 12);
		lst_bits.fixVar();
		lst_bits.setTip(frases,
			"Select capture of fewer bits. This selection interacts w. the camera's Gamma selection!");

		// The 0.0 to 0.0 range is a placeholder; setMuiConstraints installs the real minimum and
		// maximum rates.
		ni_framerate = new MuiNumInput (
			this, frases, "Controlled Frame Rate", null, 
			new RefDblVar (adjstate.framerate),
			new MoiConstraintDblFreq (0.0, 0.0),
			new MoiStrDblFreq (
				'f', 3, MuiStyle1.intWidth, 786438, 262144, 262144),
			new MoiIncDecDbl (1.0), MuiStyle1.intWidth, 4259872);
		ni_framerate.setTip(frases,
			"In camera modes where the initiation of each exposure is controlled externally (to the camera) and where the imaging board is generating periodic exposure pulses, the period, or rate, of the exposure pulses.");
			
		// Its starting range of 0.005 to 48 is replaced by the same constraint as ni_framerate in
		// setMuiConstraints.
		ni_trigerate = new MuiNumInput (
			this, frases, "Min. Retrigger Period", null, 
			new RefDblVar (adjstate.framerate),
			new MoiConstraintDblFreq (0.005, 48),
			new MoiStrDblFreq (
				'f', 3, MuiStyle1.intWidth, 786528, 64, 262144),
			new MoiIncDecDbl (0.1), MuiStyle1.intWidth, 4259872);
		ni_trigerate.setTip(frases,
			"The minimum period after application of one trigger during which any additional triggers are ignored.");

		// Upper limit is 1024 * 2^7 * 2^16 / 40 = 214748364.8 in the same units as the 25.6 lower
		// limit; setMuiConstraints repeats this pair.
		ni_exposure = new MuiNumInput (
			this, frases, "Controlled Exposure", null, 
			new RefDblVar (adjstate.exposure),
			new MoiConstraintDblTime (
				25.6,			/* Lower limit, time. */
				0x0400
					    * Math.pow(2, 7) /* Prescaler. */
					    * Math.pow(2, 0x10)
					  / 40.0), 	/* Timer clock. */
			new MoiStrDblTime (
				'f', 3, MuiStyle1.intWidth, 7, 2, 1),
			new MoiIncDecDbl (10.0), MuiStyle1.intWidth, 4259872);
		ni_exposure.setTip(frases,
			"In camera modes where the duration of each exposure is controlled externally (to the camera) and by the imaging board, the duration of the exposure pulses.");
			
		// Only submodels whose cameraName ends in C (10241, 10244, 10252) get the white-balance
		// panel and the Bayer sharpen and algorithm widgets.
		if (submodel == 10241 || submodel == 10244 || submodel == 10252)
		{
		pan_whitebalance2 =
			new WhiteBalance2Panel(
				this, null,
				pxlib, imageobj, imageMgr,
				PIXCIDXXImperxMDCParms.keeper.wbparm[getUnitID()],
				513);
			addBayerSharpenWidget( frases );	 
			addBayerAlgWidget(frases); 
		}
		
		// Widget layout.
		flp_framerate = new MuiFlip();
		// The keys here must match those passed to setFlip in setMuiDisable.
		flp_framerate.addFlip('f', ni_framerate);
		flp_framerate.addFlip('t', ni_trigerate);
		// Seeds adjstate from every widget; with a null input both rate widgets are read, and
		// ni_trigerate is read last, so its value wins.
		getMuiInput(null);
		// Runs before the cards exist, which is why setMuiDisable tolerates null card and card0.
		setMuiDisable(camstate);
		
		MuiBoxN box_trigger = new MuiBoxN(
			frases, "Trigger", new GridBagLayout(), 3407872);
		AwtX.gridBagAdd(box_trigger, 0, -1, 1, 1, GridBagConstraints.EAST,
			lst_triggerMode);
		AwtX.gridBagAdd(box_trigger, 0, -1, 1, 1, GridBagConstraints.EAST,
			flp_framerate
				);
		AwtX.gridBagAdd(box_trigger, 0, -1, 1, 1, GridBagConstraints.EAST,
			ni_exposure);
		AwtX.gridBagAdd(box_trigger, 0, -1, 1, 1, GridBagConstraints.EAST,
			lst_triggerinput);
		AwtX.gridBagAdd(box_trigger, 0, -1, 1, 1, GridBagConstraints.EAST,
			dox_mode, MuiStyle.getScaledVerticalInsets (50));

		MuiBoxN box_bitshift = new MuiBoxN(
			frases, "Resolution", new GridBagLayout(), 3407872);
		// The bit-depth list is laid out only for submodels 10241 and 10242, the ones whose
		// cameraName starts with MDC1004.
		if (submodel == 10241 || submodel == 10242) 
		{
		
		AwtX.gridBagAdd(box_bitshift, 0, -1, 1, 1, GridBagConstraints.EAST,
			lst_bits);
		}
		// ni_sharpen and lst_bayeralg are non-null only after the color-submodel branch above
		// called the add methods.
		if (ni_sharpen != null)
		AwtX.gridBagAdd(box_bitshift, 0, -1, 1, 1, GridBagConstraints.EAST,
				ni_sharpen );
		if (lst_bayeralg != null) 
		AwtX.gridBagAdd(box_bitshift, 0, -1, 1, 1, GridBagConstraints.EAST,
				lst_bayeralg  );
		AwtX.gridBagAdd(box_bitshift, 0, -1, 1, 1, GridBagConstraints.EAST,
				GridBagConstraints.HORIZONTAL, /* hori fill */
				btn_aoiall, MuiStyle.getScaledVerticalInsets ());
		AwtX.gridBagAdd(box_bitshift, 0, -1, 1, 1, GridBagConstraints.EAST,
				GridBagConstraints.HORIZONTAL, /* hori fill */
				btn_aoisub
				);
		// The inner cards are named "Buf", "Res" and "Trig"; setMuiDisable switches to "Trig" by
		// that name.
		card0 = new MuiCard(
				393216 ); 
			card0.addCard (frases, "Buf", "Capt Buf",
					box_bufs);
			card0.addCard (frases, "Res", "Capt Res",
				box_bitshift);
			card0.addCard (frases, "Trig", "Capt Trig",
					   box_trigger);

			// The outer card named "Capt" holds card0 plus the live box; the "Color" card is added
			// only when a white-balance panel exists.
			card = new MuiCard(
				  1310720 );
			card.addCard (frases, 
					"Capt", 
					new MuiBox1(  frases, "Capture",
					new MuiBorderPanel (null, null, card0, null, box_live)));
			card.addCard(frases, "Preset", pan_saved);
			if (pan_whitebalance2 != null)
			card.addCard(frases, "Color", new MuiBox1(frases,"Color & White Balance",pan_whitebalance2));

		// Construct this composite panel, and display it.
		swingSetLayout (new BorderLayout ());
		swingAdd ("East", new MuiBox1 (camname, pan_camctrl));
		// The title is the board name when there is no image object, otherwise the configured
		// model name for that unit.
		swingAdd ("Center", new MuiBox1 (
			(imageobj == null)
				? pxlib.getBoardName ()
				: pxlib.modelName (
					pxlib.getConfModel (imageobj.getUnitID ()),
					true), card));
		pack();
		setVisible(true);
		// Hooks are installed last, once every widget and panel field is assigned.
		super.setHooks();
	}

	/**
	 * Saves state back to keeper before disposing the panels; the order matters because the camera
	 * control is queried for its state and parameters first.
	 */
	public void dispose ()
	{
		// Save current state and peripheral values for next session.
		if (pan_camctrl != null)
		{
			try {
				// If the control panel returns a state of another type, the cast fails and the
				// previously saved camera state is kept.
				PIXCIDXXImperxMDCParms.keeper.camstate[getUnitID()] =
			(ImperxMDCState)
			pan_camctrl.getCameraState ();
			} catch (ClassCastException ee) {}
			// The control panel returns one parameter object; it is stored in whichever keeper
			// slot holds the same class name, so only the matching slot changes.
			if (pan_camctrl.getRS232Parms ().getClass ().getName ().equals(
			PIXCIDXXImperxMDCParms.keeper.rs232parm[getUnitID()].getClass ().getName ()))
				PIXCIDXXImperxMDCParms.keeper.rs232parm[getUnitID()] =
			(RS232SerialControlParms)
			pan_camctrl.getRS232Parms ();
			if (pan_camctrl.getRS232Parms ().getClass ().getName ().equals(
			PIXCIDXXImperxMDCParms.keeper.camlinkparm[getUnitID()].getClass ().getName ()))
				PIXCIDXXImperxMDCParms.keeper.camlinkparm[getUnitID()] =
			(KxclibCamLinkSerialControlParms)
			pan_camctrl.getRS232Parms ();
			if (pan_camctrl.getRS232Parms ().getClass ().getName ().equals(
			PIXCIDXXImperxMDCParms.keeper.clserparm[getUnitID()].getClass ().getName ()))
				PIXCIDXXImperxMDCParms.keeper.clserparm[getUnitID()] =
			(CamLinkCOMSerialControlParms)
			pan_camctrl.getRS232Parms ();
			// A clone is stored, so later edits in a new session start from a copy.
			PIXCIDXXImperxMDCParms.keeper.adjstate[getUnitID()] =
		(PIXCIDXXImperxMDCState)
		adjstate.clone();
		}

		// Remove camera control panel.
		if (pan_camctrl != null)
			pan_camctrl.dispose ();
			
		// Stores a copy of the white-balance parameters for the next session, only for color
		// submodels.
		if (pan_whitebalance2 != null)
			PIXCIDXXImperxMDCParms.keeper.wbparm[getUnitID()] =
			pan_whitebalance2.getParmsCopy();
		// Free pixci resources.
		super.dispose();
	}
	
	/**
	 * Reports this panel as a custom camera adjust type.
	 */
	public static int getAdjustPanelType ()
	{
		return TYPECAMERACUSTOM;
	}

	/**
	 * Copies widget values into adjstate, then lets the superclass handle its own widgets; input
	 * names the widget that changed, or null to read all.
	 */
	void getMuiInput (
		Object				input)
	{
		// Postprocess cached version of camera's internal state.

		adjstate.bits = lst_bits.getTheVar ().get();
		adjstate.trigmode = dox_mode.getTheVar().get();
		adjstate.triginput = lst_triggerinput.getTheVar().get();
		adjstate.exposure = ((RefDbl) ni_exposure.getTheVar ()).get ();
		// The two rate widgets share adjstate.framerate, so only the one that changed is read;
		// reading both would let the hidden one overwrite the edit.
		if (input == null || input == ni_framerate)
			adjstate.framerate = ((RefDbl) ni_framerate.getTheVar ()).get ();
		if (input == null || input == ni_trigerate)
			adjstate.framerate = ((RefDbl) ni_trigerate.getTheVar ()).get ();

		super.getMuiInput (input);
	}
	/**
	 * Pushes adjstate and the camera trigger mode into the widgets; both rate widgets receive the
	 * same framerate value.
	 */
	void setMuiInput ()
	{
		// Preprocess camera's internal state into cached version.  

		lst_bits.updateVar (adjstate.bits);
		lst_triggerMode.updateVar (((ImperxMDCState) camstate).triggerMode);
		dox_mode.updateVar ( adjstate.trigmode);
		ni_framerate.updateVar (adjstate.framerate);
		ni_trigerate.updateVar (adjstate.framerate);
		ni_exposure.updateVar (adjstate.exposure);
		lst_triggerinput.updateVar(adjstate.triginput);

		super.setMuiInput ();
	}

	/**
	 * Activity rules: the trigger-related widgets need an open or offline channel and camera
	 * triggerMode 'c'. The frame rate also needs no trigger input and continuous mode, and the
	 * retrigger period needs an edge trigger.
	 */
	void setMuiDisable (
		CameraState				camstate,
		Kpxvidstate				vidstate)
	{
		// Some configuration options are not available with
		// certain camera modes.
	
		lst_triggerMode.setActive(
				pan_camctrl.isChannelOpenOrOffline() 
				, 0 );
			
		// Bit depth is editable only on boards detected with fpga 1 in the constructor.
		lst_bits.setActive(
			adjstate.fpga == 1, 0 );		
		// Activity is captured before the update so that widgets that just turned active can be
		// detected below.
		boolean previousMode = 
			dox_mode.getActive();
		boolean previousFPS = 
			ni_framerate.getActive();
		boolean previousExpo = 
			ni_exposure.getActive();
		boolean previousTrig = 
			lst_triggerinput.getActive();
		boolean previousTrigRate = 
			ni_trigerate.getActive();
			
		boolean active =
			pan_camctrl.isChannelOpenOrOffline();
		dox_mode.setActive(
			active
			&& ((ImperxMDCState) camstate).triggerMode == 'c', 0 ); 
		// Example: channel open, triggerMode 'c', triginput 'n', trigmode 'c' makes the rate
		// active; any edge trigger or single-shot mode disables it.
		ni_framerate.setActive(
			active
			&& adjstate.triginput == 'n'
			&& adjstate.trigmode == 'c'
			&& ((ImperxMDCState) camstate).triggerMode == 'c', 0 ); 
		ni_exposure.setActive(
			active
			&& ((ImperxMDCState) camstate).triggerMode == 'c', 0 ); 
		lst_triggerinput.setActive(
			active
			&& ((ImperxMDCState) camstate).triggerMode == 'c', 0 ); 
		// Unlike the other trigger widgets, this one does not check the channel or the camera
		// trigger mode.
		ni_trigerate.setActive(
			adjstate.triginput == '+'
			|| adjstate.triginput == '-' , 0 ); 
		
		// Shows the retrigger period for '+' or '-' inputs and the controlled frame rate
		// otherwise, matching the active widget.
		flp_framerate.setFlip(
			(adjstate.triginput == '+'
			|| adjstate.triginput == '-')
				? 't'
				: 'f');	

		// Show the trigger card when any of its widgets became active.
		if (
			!previousMode && dox_mode.getActive()
			|| !previousFPS && ni_framerate.getActive()
			|| !previousExpo && ni_exposure.getActive()
			|| !previousTrig && lst_triggerinput.getActive()
			|| !previousTrigRate && ni_trigerate.getActive())
		try { 
			 // During construction the cards are still null, so no switch happens; a missing card
			 // name throws IllegalArgumentException, which is ignored.
			 if (card != null && card0 != null) {
			 card.setCard("Capt");
			 card0.setCard("Trig");
			 }
			} catch (IllegalArgumentException e) { }
		// The superclass updates its own widgets after this panel's.
		super.setMuiDisable(
			camstate, vidstate);

	}
	/**
	 * Sets the frame-rate range from minfps up to the camera's reported maximum, clamps framerate
	 * and exposure into their ranges, and then lets the superclass apply its constraints.
	 */
	void setMuiConstraints (
		CameraState				camstate,
		Kpxvidstate				vidstate)
	{
		// Some configuration values are constrained by
		// certain camera modes.
		double minfps = minfps (camstate, vidstate);
	
		// The maximum comes from the control panel and is kept in adjstate, so
		// widgetsToCameraAndFormat can reset the rate to it after an exposure edit.
		adjstate.maxframerate = pan_camctrl.infoFrameRate(
				(ImperxMDCState) camstate);
		ni_framerate.setConstraintsAndFix ( new MoiConstraintDblFreq (
			minfps, adjstate.maxframerate) );
		ni_trigerate.setConstraintsAndFix ( new MoiConstraintDblFreq (
			minfps, adjstate.maxframerate) );
		// Clamp example: with minfps 0.5 and maximum 30, a stored rate of 45 becomes 30 and 0.2
		// becomes 0.5.
		adjstate.framerate = Math.min (
			adjstate.maxframerate,
			Math.max(
			minfps,
			adjstate.framerate ));
		double minExposure=25.6;
		ni_exposure.setConstraintsAndFix ( 
			new MoiConstraintDblTime (
				minExposure,			/* Lower limit, time. */
				0x0400
					    * Math.pow(2, 7) /* Prescaler. */
					    * Math.pow(2, 0x10)
					  / 40.0
					  	/* Timer clock. */));  
		
				// Exposure is clamped between 25.6 and 214748364.8, the same bounds as the widget
				// constraint above.
				adjstate.exposure = Math.max(minExposure, 
							                 Math.min(0x0400 
										  * Math.pow(2, 7) /* Prescaler. */
										  * Math.pow(2, 0x10)
										/ 40.0, adjstate.exposure));  
		 
		super.setMuiConstraints(
			camstate, vidstate);
	}
	public void muiAction (
		Object		theinput,
		Object		newvalue,
		Object		extra)
	{
		// The trigger mode list duplicates the control panel's own list, so the value is forwarded
		// and the control panel acts on it; this panel's state is not read here.
		if ( theinput ==  lst_triggerMode ) {
			pan_camctrl.lst_triggerMode.updateVar(
				lst_triggerMode.getTheVar().get());
			pan_camctrl.muiAction(pan_camctrl.lst_triggerMode, null);	
			return;
		}
	
		// Only widget inputs refresh adjstate; other sources such as buttons go straight to the
		// superclass handler.
		if (theinput instanceof MuiInput)
			getMuiInput (theinput);
		super.muiAction1 (theinput, newvalue);
	}

	/**
	 * Reads the current board format and video state back into adjstate and the camera state, the
	 * reverse of cameraToFormatAndWidgets and widgetsToCameraAndFormat.
	 */
	void formatToCameraAndWidgets (
		CameraState				camstate,
		Kpxvidstate				vidstate)
	{
		ImperxMDCState camst1 = (ImperxMDCState) camstate;

		// For submodels 10241 and 10242 the bit depth belongs to adjstate, and 10 bits implies
		// gamma 1. Other submodels keep it in the camera state.
		if (submodel == 10241 || submodel == 10242) { 
		adjstate.bits = vidstate.vidformat.dat.pixbits[0][0][0];
		if(vidstate.vidformat.dat.pixbits[0][0][0] == 10) 	
			camst1.gamma = 1;
		else
			camst1.gamma = 0;
		} else 
		{
			camst1.bits = vidstate.vidformat.dat.pixbits[0][0][0];
		}
		camst1.dualChannel = vidstate.vidformat.is.pixelsperclock;
		// Mirroring is recovered only when bp.mode is nonzero; the arg[1] mapping is inverted for
		// model 14 with submodel 10252, as in cameraToFormatAndWidgets.
		if (vidstate.vidimage.bp.mode != 0)  
		{
				camst1.mirrorImage = 
					vidstate.vidimage.bp.arg[1] == 1 ? 0 : 1;
			if (model == 14 && submodel == 10252) 			
			camst1.mirrorImage = 
				vidstate.vidimage.bp.arg[1] == 1 ? 1 : 0;
		}
		
		// One count lasts 1024 / camclock seconds; counts are scaled by 2 to the prescaler held in
		// PRINC bits 7 to 9.
		double clockBase = 1024.0/adjstate.camclock;
		int  exsync2 = vidstate.xcdxxformat.exsync & 0xFFFF; 
		int pres2 = (vidstate.xcdxxformat.PRINC & 0x0380) >> 7;	
		
		int  prin2 = vidstate.xcdxxformat.prin & 0xFFFF;
		// Masking with 0xFFFF reads the short fields as unsigned counts, undoing the short casts
		// in ratecalc.
		double exposure = exsync2*clockBase*Math.pow(2,pres2);
		double framerate = prin2*clockBase*Math.pow(2,pres2);	
		// exposure is converted from seconds to the microsecond scale used by ni_exposure and
		// ratecalc, and the rate is the inverse of exposure plus gap.
		adjstate.exposure =  exposure * 1E6 ;
		adjstate.framerate = 1 / (exposure 
				 + framerate );
		
		// With camera triggerMode 0, exposure comes from the camera's shutter or, in exposeMode
		// 'i', its longExposure, scaled by 1e3, and no board trigger input applies.
		if (camst1.triggerMode == 0) {
			adjstate.exposure = camst1.shutter * 1e3;
			if (camst1.exposeMode == 'i')
				adjstate.exposure = camst1.longExposure * 1e3;
			adjstate.triginput = 'n';
		}

		// The mask keeps the trigger-enable (0x01), periodic (0x02) and falling-edge (0x10) bits;
		// for example 0x13 decodes as falling edge, single shot.
		switch (vidstate.xcdxxformat.PRINC & (0x01 | 0x02 | 0x10)) 
		{
		case 0x00:
		case 0x10:
			adjstate.triginput = 'b';
			adjstate.trigmode = 's';
			break;
		case 0x02:
		case 0x12:
			adjstate.triginput = 'n';
			adjstate.trigmode = 'c';
			break;
		case 0x03:
			adjstate.triginput = '+';
			adjstate.trigmode = 's';
			break;
		case 0x13:
			adjstate.triginput = '-';
			adjstate.trigmode = 's';
			break;

		// 0x01 and 0x11 leave triginput and trigmode unchanged.
		default:
			break;
		}	
		
		// Field periodicity is recomputed from the PRINC just read, before the superclass
		// finishes.
		framemode(vidstate);

		super.formatToCameraAndWidgets (camstate, vidstate);
	}
	/**
	 * Pushes the camera state into the board format: channel count, mirroring, bit depth, pixel
	 * packing, AOI, binning and trigger bits. aoiToWidgetsAndCameraAndFormat also calls this after
	 * it changes the AOI.
	 */
	void cameraToFormatAndWidgets (
		CameraState				camstate,
		Kpxvidstate				vidstate)
	{
		ImperxMDCState camst1 = (ImperxMDCState) camstate;

		vidstate.vidformat.is.pixelsperclock = camst1.dualChannel;
		// Dual-channel output (2 pixels per clock) turns on mt mode 1 with arg 1; anything else
		// turns it off.
		if (camst1.dualChannel == 2)
		{	
			vidstate.vidimage.mt.mode = 1;	
			vidstate.vidimage.mt.arg[0] = 1; 
		}					
		else 
		{
			vidstate.vidimage.mt.mode = 0;
			vidstate.vidimage.mt.arg[0] = 0;
		}
		vidstate.vidimage.bp.arg[1] = camst1.mirrorImage == 0 ? 1 : 0;	 			
		if (model == 14 && submodel == 10252) 
			vidstate.vidimage.bp.arg[1] = camst1.mirrorImage == 0 ? 0 : 1;	

		// For submodels 10241 and 10242, gamma 1 forces 10 bits and gamma 0 forces 12 unless 8 is
		// chosen; for example, gamma 0 with bits 10 becomes 12.
		if (submodel == 10241 || submodel == 10242) { 
		if (camst1.gamma == 0 && adjstate.bits != 8 && adjstate.bits != 12)
			adjstate.bits = 12;	
		if (camst1.gamma == 1)
			adjstate.bits = 10;	
		vidstate.vidformat.dat.pixbits[0][0][0] = adjstate.bits;
		vidstate.vidformat.dat.pixbits[0][0][1] = adjstate.bits;
		} else 
		{
			vidstate.vidformat.dat.pixbits[0][0][0] = camst1.bits;
			vidstate.vidformat.dat.pixbits[0][0][1] = camst1.bits;
		}
		// Depths over 8 bits select one pixel memory layout with dimension 2; 8 bits or fewer
		// select the other with dimension 4.
		if ( vidstate.vidformat.dat.pixbits[0][0][0] > 8)  
		{
			vidstate.vidformat.dat.pixmems[0] = 2050;
			vidstate.vidformat.xviddim[3] = 2;
			vidstate.vidformat.xdatdim[3] = 2;
		}		
		else
		{
			vidstate.vidformat.dat.pixmems[0] = 1;
			vidstate.vidformat.xviddim[3] = 4;
			vidstate.vidformat.xdatdim[3] = 4;
		}
		// Horizontal binning is bits 8 to 11 and vertical binning is bits 0 to 3; both must be
		// nonzero, since they divide the AOI sizes. For example, binning 0x0202 with width 1000
		// gives 500 pixels.
		int fact = (camst1.binning & 0x0F00) >> 8;
		int facty = (camst1.binning & 0x000F) >> 0;
		vidstate.vidformat.yviddim[1] = camst1.aoiHeight / facty;
		vidstate.vidformat.xviddim[1] = (camst1.aoiRight - camst1.aoiLeft) / fact;
		vidstate.vidformat.is.hoffset = camst1.aoiLeft / fact;
		// Unbinned frames on model 14 boards with fpga 0 are captured 2 pixels narrower for these
		// submodels.
		if (submodel == 10241 || submodel == 10242 ) {
			if (fact == 1 && adjstate.fpga == 0 && model == 14)  
		 		vidstate.vidformat.xviddim[1] =  (camst1.aoiRight - camst1.aoiLeft) - 2;	
		}
		
		vidstate.vidformat.pixelheight[0] = 
					vidstate.vidformat.pixelwidth[0] = 1;
		vidstate.vidformat.pixelheight[1] = 
					vidstate.vidformat.pixelwidth[1] = 1;
		 
		// Binning factors replace the unit pixel aspect just set for index 0.
		vidstate.vidformat.pixelheight[0] =  facty;
		vidstate.vidformat.pixelwidth[0] = fact;
			
		// Camera trigger mode 'c' lets the board time exposures through ratecalc; any other mode
		// clears trigger enable and periodic bits and sets both counts to 1.
		if (camst1.triggerMode == 'c') {
			ratecalc(camstate, vidstate);
			adjstate.trigmode = 'c';
			vidstate.xcdxxformat.PRINC |= 0x02;
		} else 
		{
			adjstate.trigmode = 's';
			adjstate.triginput = 'n';
			vidstate.xcdxxformat.PRINC &= (~0x01);
			vidstate.xcdxxformat.PRINC &= (~0x02);	
			vidstate.xcdxxformat.exsync = 1; 
			vidstate.xcdxxformat.prin = 1;
		}
			// Bit 0x40 is cleared in both branches.
			vidstate.xcdxxformat.PRINC &= (~0x40);
		
		framemode(vidstate);
	
		super.cameraToFormatAndWidgets (
			camstate, vidstate);
	}

	/**
	 * Converts widget-driven adjstate into the camera state and board format. PRINC is rebuilt
	 * from zero each time, so no earlier trigger or prescaler bits survive.
	 */
	void widgetsToCameraAndFormat (
		CameraState		camstate,
		Kpxvidstate		vidstate,
		Object			input)
	{
		ImperxMDCState camst1 = (ImperxMDCState) camstate;

		// Only submodels 10241 and 10242 take bit depth from the list; 8 or 12 bits set camera
		// gamma 0 and 10 bits set gamma 1.
		if (submodel == 10241 || submodel == 10242) {
		vidstate.vidformat.dat.pixbits[0][0][0] = adjstate.bits;
		vidstate.vidformat.dat.pixbits[0][0][1] = adjstate.bits;
		if (adjstate.bits == 8 || adjstate.bits == 12)	
			camst1.gamma = 0;
		if (adjstate.bits == 10)	
			camst1.gamma = 1;
		}
		if ( vidstate.vidformat.dat.pixbits[0][0][0] > 8)  
		{
			vidstate.vidformat.dat.pixmems[0] = 2050;
			vidstate.vidformat.xviddim[3] = 2;
			vidstate.vidformat.xdatdim[3] = 2;
		}		
		else
		{
			vidstate.vidformat.dat.pixmems[0] = 1;
			vidstate.vidformat.xviddim[3] = 4;
			vidstate.vidformat.xdatdim[3] = 4;
		}
		
		// Clearing PRINC also clears the prescaler bits, which ratecalc rewrites further down.
		vidstate.xcdxxformat.PRINC = 0;
		vidstate.xcdxxformat.EXSYNC = 0;
	
		vidstate.xcdxxformat.PRINC |= 0x08;	
		
		// This test uses trigmode as it stood before the input-specific changes below; the
		// edge-trigger cases set 0x02 again anyway.
		if (adjstate.trigmode == 'c')
			vidstate.xcdxxformat.PRINC |= 0x02;
		// Picking "Snap Button" in the list is stored as 'n', and picking an edge trigger forces
		// single-shot mode.
		if (input == lst_triggerinput && pxlib != null) {
			if (adjstate.triginput == 'b') 		// Button
				adjstate.triginput = 'n';
			if (adjstate.triginput != 'n')
				adjstate.trigmode = 's';
		}
		// Switching to continuous drops any trigger input, so continuous mode and an edge trigger
		// are never chosen by the same edit.
		if (input == dox_mode && pxlib != null && adjstate.trigmode == 'c') 
			adjstate.triginput = 'n';
		// An exposure edit resets the rate to the last maximum from setMuiConstraints, and
		// ratecalc then fits the gap to it.
		if (input == ni_exposure)
			adjstate.framerate = adjstate.maxframerate;

		// 'b' is reachable only when not set through the list above, for example from
		// formatToCameraAndWidgets; it clears both trigger and periodic bits.
		switch (adjstate.triginput) 
		{
			case '+':
				vidstate.xcdxxformat.PRINC |= 0x02;
				vidstate.xcdxxformat.PRINC |= 0x01;		// Trigger enable
				vidstate.xcdxxformat.PRINC &= (~0x10);	// Rising edge
			break;

			case '-':
				vidstate.xcdxxformat.PRINC |= 0x02;
				vidstate.xcdxxformat.PRINC |= 0x01;		// Trigger enable
				vidstate.xcdxxformat.PRINC |= 0x10;		// Falling edge
				
			break;	

			case 'b':
				vidstate.xcdxxformat.PRINC &= (~0x01);
				vidstate.xcdxxformat.PRINC &= (~0x02);
			break;	

			case 'n':
				vidstate.xcdxxformat.PRINC &= (~0x01);
			break;	
			default:
			break;	
		}	
		// ratecalc must run after the PRINC bits are set, since it only touches the prescaler
		// bits; framemode reads the final PRINC.
		ratecalc(camstate, vidstate);
		framemode(vidstate);

		super.widgetsToCameraAndFormat (
			camstate, vidstate, input);
	}

	/**
	 * Converts the adjust state into board counts: exsync holds the exposure and prin the gap
	 * after it, both in units of clockBase seconds times 2 to the power of the prescaler. The
	 * prescaler is written into PRINC bits 7 to 9 (mask 0x0380), which are cleared first.
	 */
	private void ratecalc(
		CameraState		camstate,
		Kpxvidstate		vidstate)
	{
	// The camera's maximum rate sets the shortest gap allowed after an exposure.
	ImperxMDCState camst1 = (ImperxMDCState) camstate;
	double framerate = pan_camctrl.infoFrameRate( camst1);
	double clockBase = 1024.0/adjstate.camclock;
	// Gap in seconds is the longer of the camera's minimum frame period and the requested period
	// minus the exposure (microseconds scaled to seconds).
	double expose = Math.max( 1 / framerate, (1 / adjstate.framerate - adjstate.exposure/1E6));	
	int pres2 = 0;
	double exsync = adjstate.exposure/1E6/clockBase;
	// Example with clockBase 1e-4 s, exposure 10000, rate 0.1 and maximum 30: exsync 100 and prin
	// 99902; one halving gives 50 and 49951 with prescaler 1.
	double prin = expose / clockBase + 2 ;	
		
	// Scale if max values is reached.
	while (pres2 < 0x07 
		&& (((int)exsync<=0xFFFF ? 1 : 0) & ((int)prin<=0xFFFF ? 1 : 0)) == 0)
	{
			// Both counts are halved together so that their ratio, and so the timing, keeps the
			// same prescaler.
			exsync /= 2;
			prin /= 2;									 
			pres2++;
		}
				
		// Calculate values w. maximum or corresponding factor for Prescaler.
		if (pres2 >= 0x07) 
		{ 
			// Seven halvings were not enough, so the prescaler is held at its 3-bit maximum of 7
			// and both counts are clamped to 0xFFFF.
			pres2 = 0x07; // Limit
			exsync = Math.min(exsync, 0xFFFF);
			prin = Math.min(prin, 0xFFFF);					
		}
		// Neither count goes below 1.
		exsync = Math.max(1 , exsync);					
		prin = Math.max(1, prin);
		
		vidstate.xcdxxformat.PRINC &= ~0x0380;
		vidstate.xcdxxformat.PRINC |= (pres2 << 7);
		// Counts up to 0xFFFF fit the 16 bits of a short; readers mask with 0xFFFF to get them
		// back unsigned.
		vidstate.xcdxxformat.exsync = (short)exsync;
		vidstate.xcdxxformat.prin = (short)prin;
		
	}
			
	/**
	 * Lowest frame rate reachable with the current exposure count and prescaler, assuming the
	 * largest gap count 0xFFFF at prescaler 2^7.
	 */
	private double minfps(
		CameraState		camstate,
		Kpxvidstate		vidstate)
	{
		ImperxMDCState camst1 = (ImperxMDCState) camstate;
		double clockBase = 1024.0/adjstate.camclock;
		int  exsync2 = vidstate.xcdxxformat.exsync & 0xFFFF;
			
		int   pres2 = (vidstate.xcdxxformat.PRINC & 0x0380) >> 7;	
		int   prin2 = (vidstate.xcdxxformat.PRINC & 0x0040) >> 6;		
		// The gap count is fixed at 0xFFFF, the 16-bit maximum, whatever PRINC holds.
		prin2 = (1 << 16) - 1;

		// Example with clockBase 1e-4 s, exsync 100 and prescaler 0: 1 / (0.01 + 1e-4 * 65535 *
		// 128), about 0.0012.
		return 1/ (clockBase * exsync2 * Math.pow(2,pres2) 
				 + clockBase * prin2 * Math.pow(2,7) 
				 );
	}
	
	/**
	 * Sets fieldperiodicity from the trigger state: 8 for an enabled trigger in continuous mode, 2
	 * in single-shot, 1 for periodic pulses without a trigger, 4 when neither bit is set.
	 */
	private void framemode(
			Kpxvidstate		vidstate) 
	{
		// Camera trigger mode 0 ignores the board trigger bits.
		if ( ((ImperxMDCState) camstate).triggerMode == 0) {
			vidstate.vidformat.is.fieldperiodicity = 1;
			
			return;
		}	
		
		if ((vidstate.xcdxxformat.PRINC & 0x01) == 1 && adjstate.trigmode == 'c')
			vidstate.vidformat.is.fieldperiodicity = 8;
		else if ((vidstate.xcdxxformat.PRINC & 0x01) == 1 && adjstate.trigmode == 's')	
			vidstate.vidformat.is.fieldperiodicity = 2;
		else if ((vidstate.xcdxxformat.PRINC & 0x03) == 2) {
			vidstate.vidformat.is.fieldperiodicity = 1;
		}
		else if ((vidstate.xcdxxformat.PRINC & 0x03) == 0) {	
			vidstate.vidformat.is.fieldperiodicity = 4;
		}	
		else
			vidstate.vidformat.is.fieldperiodicity = 1;
	}

	/**
	 * Name passed to the camera control; unknown submodels give an empty string.
	 */
	private String cameraName(
			int				submodel)
	{
		switch (submodel)
		{
			case 10241:
				return "MDC1004C";
			case 10242:
				return "MDC1004";
			case 10243:
				return "VGA210";
			case 10244:
				return "VGA210C";
			case 10251:
				return "1M48";
			case 10252:
				return "1M48C";
			default:
				return "";
		}
	}

	/**
	 * Applies a new AOI to the camera state and capture resolution, then re-derives the format
	 * through cameraToFormatAndWidgets.
	 */
	protected void aoiToWidgetsAndCameraAndFormat (
		CameraState		camstate,
		Kpxvidstate		vidstate,
		Jpxywindow		oldaoi,
		Jpxywindow		maxaoi,
		Jpxywindow		newaoi)
	{
		ImperxMDCState camst1 = (ImperxMDCState) camstate;
		pan_camctrl.getMinState(camst1);
		ImperxMDCState maxState = pan_camctrl.getMaxState(camst1);
		ImperxMDCState atomState = pan_camctrl.getAtomState(camst1);

		// No window: select the full AOI.
		if (newaoi == null)
		{
			// No window selects the camera's maximum AOI and asks for maximum samples in both
			// directions.
			camst1.aoiTop = 0;
			camst1.aoiHeight = maxState.aoiHeight;
			camst1.aoiLeft = 0;
			camst1.aoiRight = maxState.aoiRight;
			vidstate.vidres.x.setmaxdatsamples = 1;
			vidstate.vidres.x.setmaxvidsamples = 1;
			vidstate.vidres.y.setmaxdatsamples = 1;
			vidstate.vidres.y.setmaxvidsamples = 1;
		}
		else
		{
			// Vertical step is the lcm of the camera's top granularity and ydatdim[3]. Example:
			// atom 2 and dimension 4 give step 4, so nwy 10 snaps to 8 and ydim 37 to 36, both
			// then scaled by vertical binning.
			int ystep = IntX.lcm(atomState.aoiTop, Math.max(1, vidstate.vidformat.ydatdim[3]));
			int facty = (camst1.binning & 0x000F) >> 0;
			camst1.aoiTop = facty * ystep * (newaoi.nwy / ystep);
			camst1.aoiHeight = facty * Math.max(ystep, ystep * (newaoi.ydim() / ystep));
			int xstep = Math.max(1, vidstate.vidformat.xdatdim[3]);
			int xoffstep = Math.max(1, vidstate.vidformat.xvidoffset[3]);
			int fact = (camst1.binning & 0x0F00) >> 8;
			vidstate.vidres.x.setmaxdatsamples = 0;
			vidstate.vidres.x.setmaxvidsamples = 0;
			vidstate.vidres.x.setmidvidoffset = 0;
			vidstate.vidres.y.setmidvidoffset = 0;
			// Width is rounded down to a multiple of xdatdim[3] but never below one step; the
			// offset is rounded to a multiple of xvidoffset[3].
			vidstate.vidres.x.datsamples = vidstate.vidres.x.vidsamples = Math.max(xstep,
					xstep * (newaoi.xdim() / xstep));
			vidstate.vidres.x.vidoffset = xoffstep * (newaoi.nwx / xoffstep);
		}
		// Lets the control panel apply its limits to the state before it is pushed to the format.
		pan_camctrl.setStateConstraints(null, camst1);
		cameraToFormatAndWidgets(camst1, vidstate);
	}

	/**
	 * True when the AOI spans the camera's full height and both capture sample counts equal the
	 * format width; isCaptureAllEnabled returns the opposite.
	 */
	protected boolean isCaptureSubEnabled (
		CameraState		camstate,
		Kpxvidstate		vidstate)
	{
		ImperxMDCState camst1 = (ImperxMDCState) camstate;
		ImperxMDCState maxState = pan_camctrl.getMaxState(camst1);
		pan_camctrl.getMinState(camst1);
		if (camst1.aoiHeight == maxState.aoiHeight
			&& vidstate.vidres.x.vidsamples == vidstate.vidformat.xviddim[1]
			&& vidstate.vidres.x.datsamples == vidstate.vidformat.xviddim[1])
			return true;
		return false;
	}

	protected boolean isCaptureAllEnabled (
		CameraState		camstate,
		Kpxvidstate		vidstate)
	{
		ImperxMDCState camst1 = (ImperxMDCState) camstate;
		ImperxMDCState maxState = pan_camctrl.getMaxState(camst1);
		pan_camctrl.getMinState(camst1);
		if (camst1.aoiHeight == maxState.aoiHeight
			&& vidstate.vidres.x.vidsamples == vidstate.vidformat.xviddim[1]
			&& vidstate.vidres.x.datsamples == vidstate.vidformat.xviddim[1])
			return false;
		return true;
	}
	
	/**
	 * White-balance preset panel for color submodels; enumModeParms supplies one preset per
	 * enumeration index.
	 */
	static class WhiteBalance2Panel
				extends PIXCIDXXWhiteBalance3Panel
	{
		/**
		 * Kept for reference; the shown code does not read it.
		 */
		private final PIXCIDXXImperxMDCAdjust2		owner;
			// Who created me.

		public WhiteBalance2Panel (
			PIXCIDXXImperxMDCAdjust2				owner,
			CameraControlPanel		camctrlpanel,
			Kpxlib					pxlib,
			VideoImageObj			imageobj,
			ImageVorkerVideo		imagemgr,
			PIXCIDXXWhiteBalanceParms	wbparm,
			int						options)
		{
			super (
				camctrlpanel, pxlib,
				imageobj, imagemgr,
				wbparm,
				options);
			this.owner = owner;
		}	
		/**
		 * Fills wbc with the preset for the given index and returns true, or returns false when
		 * the index has no triplet, which ends enumeration.
		 */
		protected boolean enumModeParms (
			int								sequence,
			PIXCIDXXWhiteBalanceParms.WBC	wbc)
		{
			// The triplet packs three bytes: bits 16 to 23 index the pixel choice, 8 to 15 the
			// mode, and 0 to 7 the Bayer pattern selection.
			int triplet = indexToTriplet(sequence);
			if (triplet == -1)
				return false;

			int bits = indexToTriplet (sequence);
			int pix = (bits >> 16) & 0xFF;
			int mode = (bits >> 8) & 0xFF;
			int red = (bits >> 0) & 0xFF;

			wbc.vidimage = new Kpxvidimage ();
			// The Bayer parameter is set only when option bit 0x200 is clear; unknown indexes
			// leave it at the new object's value.
			if ((options & 0x200) == 0)
				switch (red)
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
					default:
						break;
				}

			// The preset is chosen by pix * _ncqmodes() + mode. Presets with cs.mode 1 also fill
			// the color-correction matrix, and all others use the default entry.
			switch (pix * _ncqmodes() + mode)
			{
				default:
					wbc.vidimage.wb.gamma[0][0] = 1000; /* 1.0 */
					wbc.vidimage.cs.mode = 0;
					wbc.vidimage.cs.order = 1;
					wbc.vidimage.wb.mode = 3;
					break;
					
				case 2:
					wbc.vidimage.wb.brightreference[0][0] = 4038;
					wbc.vidimage.wb.brightreference[0][1] = 4325;
					wbc.vidimage.wb.brightreference[0][2] = 3225;
					wbc.vidimage.wb.brighttarget[0][0]    = 4086;
					wbc.vidimage.wb.brighttarget[0][1]    = 4118;
					wbc.vidimage.wb.brighttarget[0][2]    = 4182;
					wbc.vidimage.wb.darkreference[0][0]   = 0;
					wbc.vidimage.wb.gamma[0][0] = 1000; /* 1.0 */
					wbc.vidimage.cs.mode = 0;
					wbc.vidimage.cs.order = 1;
					wbc.vidimage.wb.mode = 3;
					break;

				case 3:
					wbc.vidimage.wb.brightreference[0][0] = 3934;
					wbc.vidimage.wb.brightreference[0][1] = 4131;
					wbc.vidimage.wb.brightreference[0][2] = 3976;
					wbc.vidimage.wb.brighttarget[0][0]    = 4070;
					wbc.vidimage.wb.brighttarget[0][1]    = 4038;
					wbc.vidimage.wb.brighttarget[0][2]    = 4102;
					wbc.vidimage.wb.darkreference[0][0]   = 0;
					wbc.vidimage.wb.gamma[0][0] = 1000; /* 1.0 */

					wbc.ccintorgb[1][1]= 0.731462618933374;
					wbc.ccintorgb[1][2]= 0.5997994057754005;
					wbc.ccintorgb[1][3]= -0.34797464719786636;
					wbc.ccintorgb[1][4]= 0;
					wbc.ccintorgb[2][1]= -0.1689232112920754;
					wbc.ccintorgb[2][2]= 1.4930214416545218;
					wbc.ccintorgb[2][3]= -0.3295646578462578;
					wbc.ccintorgb[2][4]= 0;
					wbc.ccintorgb[3][1]= -0.005590489067568437;
					wbc.ccintorgb[3][2]= -0.22606669295472595;
					wbc.ccintorgb[3][3]= 1.303638667239014 ;
					wbc.ccintorgb[3][4]= 0;	
									
					wbc.vidimage.cs.mode    = 1;
					wbc.vidimage.cs.order = 1;
					wbc.vidimage.wb.mode = 3;
					
					
					break;
					
				case 4:
					wbc.vidimage.wb.brightreference[0][0] = 3429;
					wbc.vidimage.wb.brightreference[0][1] = 4578;
					wbc.vidimage.wb.brightreference[0][2] = 2912;
					wbc.vidimage.wb.brighttarget[0][0]    = 4074;
					wbc.vidimage.wb.brighttarget[0][1]    = 4042;
					wbc.vidimage.wb.brighttarget[0][2]    = 3978;
					wbc.vidimage.wb.darkreference[0][0]   = 0;
					wbc.vidimage.wb.gamma[0][0] = 1000; /* 1.0 */
					wbc.vidimage.cs.mode = 0;
					wbc.vidimage.cs.order = 1;
					wbc.vidimage.wb.mode = 3;
					break;

				case 5:
					wbc.vidimage.wb.brightreference[0][0] = 3429;
					wbc.vidimage.wb.brightreference[0][1] = 4567;
					wbc.vidimage.wb.brightreference[0][2] = 3295;
					wbc.vidimage.wb.brighttarget[0][0]    = 4112;
					wbc.vidimage.wb.brighttarget[0][1]    = 4080;
					wbc.vidimage.wb.brighttarget[0][2]    = 4016;
					wbc.vidimage.wb.darkreference[0][0]   = 0;
					wbc.vidimage.wb.gamma[0][0] = 1000; /* 1.0 */
					
					wbc.ccintorgb[1][1]= 0.7447257676586604;
					wbc.ccintorgb[1][2]= 0.4340397701280717;
					wbc.ccintorgb[1][3]= -0.17922730847564153;
					wbc.ccintorgb[1][4]= 0;
					wbc.ccintorgb[2][1]= -0.2400132649480424;
					wbc.ccintorgb[2][2]= 1.3708530777439665;
					wbc.ccintorgb[2][3]= -0.13608225160936124;
					wbc.ccintorgb[2][4]= 0;
					wbc.ccintorgb[3][1]= 0.01152612310591065;
					wbc.ccintorgb[3][2]= -0.09519628307589849;
					wbc.ccintorgb[3][3]= 1.1118755328273375 ;
					wbc.ccintorgb[3][4]= 0;	
									
					wbc.vidimage.cs.mode    = 1;
					wbc.vidimage.cs.order = 1;
					wbc.vidimage.wb.mode = 3;
					
					break;

				case 6:
					wbc.vidimage.wb.brightreference[0][0] = 5992;
					wbc.vidimage.wb.brightreference[0][1] = 3577;
					wbc.vidimage.wb.brightreference[0][2] = 1747;
					wbc.vidimage.wb.brighttarget[0][0]    = 4076;
					wbc.vidimage.wb.brighttarget[0][1]    = 4108;
					wbc.vidimage.wb.brighttarget[0][2]    = 4044;
					wbc.vidimage.wb.darkreference[0][0]   = 0;
					wbc.vidimage.wb.gamma[0][0] = 1000; /* 1.0 */
					wbc.vidimage.cs.mode = 0;
					wbc.vidimage.cs.order = 1;
					wbc.vidimage.wb.mode = 3;
					break;

				case 7:
					wbc.vidimage.wb.brightreference[0][0] = 5069;
					wbc.vidimage.wb.brightreference[0][1] = 3891;
					wbc.vidimage.wb.brightreference[0][2] = 2945;
					wbc.vidimage.wb.brighttarget[0][0]    = 4110;
					wbc.vidimage.wb.brighttarget[0][1]    = 4142;
					wbc.vidimage.wb.brighttarget[0][2]    = 4206;
					wbc.vidimage.wb.darkreference[0][0]   = 0;
					wbc.vidimage.wb.gamma[0][0] = 1000; /* 1.0 */
					
					wbc.ccintorgb[1][1]= 0.6017064381252101;
					wbc.ccintorgb[1][2]= 1.0087522631872632;
					wbc.ccintorgb[1][3]= -0.7010481779987001;
					wbc.ccintorgb[1][4]= 0;
					wbc.ccintorgb[2][1]= -0.16538533178288506;
					wbc.ccintorgb[2][2]= 1.482446411607218;
					wbc.ccintorgb[2][3]= -0.31052655044472066;
					wbc.ccintorgb[2][4]= 0;
					wbc.ccintorgb[3][1]= -0.0046063180279556325;
					wbc.ccintorgb[3][2]= -0.20201031611747464;
					wbc.ccintorgb[3][3]= 1.4105682825005468 ;
					wbc.ccintorgb[3][4]= 0;	
									
					wbc.vidimage.cs.mode    = 1;
					wbc.vidimage.cs.order = 1;
					wbc.vidimage.wb.mode = 3;
					
					
					break;
			}

			// Without color correction, use the identity matrix.
			if (wbc.vidimage.cs.mode == 0) {
				// Presets without color correction get the identity matrix, so a matrix from a
				// previous call is not reused.
				PIXCIDXXWhiteBalance2Panel.setIdentity (wbc.ccintorgb);
			}

			// The correction matrix is copied into csintorgb, and saturation starts at 100%.
			LinearAlgebra.copy (wbc.ccintorgb, wbc.csintorgb);
			wbc.saturation = 100; /* 100% */

			// Copy to other channels
			for (int i = 0; i < 2; i++)
			{
				// Gamma and dark reference from entry [0][0] spread to all three colors; bright
				// reference and target copy color by color from row 0 to row 1.
				wbc.vidimage.wb.gamma[i][2] =
				wbc.vidimage.wb.gamma[i][1] =
				wbc.vidimage.wb.gamma[i][0] =
				   wbc.vidimage.wb.gamma[0][0];
				wbc.vidimage.wb.darkreference[i][2] =
				wbc.vidimage.wb.darkreference[i][1] =
				wbc.vidimage.wb.darkreference[i][0] =
				   wbc.vidimage.wb.darkreference[0][0];
				wbc.vidimage.wb.brighttarget[i][0] =
				   wbc.vidimage.wb.brighttarget[0][0];
				wbc.vidimage.wb.brighttarget[i][1] =
				   wbc.vidimage.wb.brighttarget[0][1];
				wbc.vidimage.wb.brighttarget[i][2] =
				   wbc.vidimage.wb.brighttarget[0][2];
				wbc.vidimage.wb.brightreference[i][0] =
				   wbc.vidimage.wb.brightreference[0][0];
				wbc.vidimage.wb.brightreference[i][1] =
				   wbc.vidimage.wb.brightreference[0][1];
				wbc.vidimage.wb.brightreference[i][2] =
				   wbc.vidimage.wb.brightreference[0][2];
			}

			return true;
		}
	}
}
