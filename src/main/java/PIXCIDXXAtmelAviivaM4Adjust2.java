import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

/**
	* Adjust Panel for Atmel Aviiva M4 camera with 
	* camera-specific bit-field entries and controls. Version 2, taking 
	* CameraState as the storage internal to this camera.
	* <P>
	*
	* A convenience panel which handles the setup, interface and binding 
	* between the frame grabber's state and a custom camera-
	* control panel.
	**/
class PIXCIDXXAtmelAviivaM4Adjust2 
	extends XCAPCaptureAdjustPanel
	implements MuiInputee 
{

	MuiListInput lst_syncMode;
	MuiListInput lst_triggermode; 
	MuiNumInput ni_linerate; 
	MuiNumInput ni_exposure; 
	MuiNumInput ni_ydim; 
	MuiListInput lst_triggerinput; 
	MuiListInput lst_vertinput; 

	PIXCIDXXAtmelAviivaM4State adjstate = null; 

	CameraControlRS232 pan_camctrl; 
	int submodel; 

	// Window decorations.
	MuiCard card; 
	MuiCard card0; 




	/**
		* Create the adjust panel and initialize it with the 
		* platform board's, and camera's, current state.
		* <P>
		*
		* @param parentframe  is the parent MuiFrame object.
		* @param kpx   is the Kpxlib object through which the board 
		*   may be found.
		* @param vce is the {@link VideoImageObj} object, or `null`.
		* @param vceVorker is the {@link ImageVorkerVideo} object that is the 
		*   elementary video capture session.
		* @param options   bit flags selecting which saved parameters 
		*   are reinitialized instead of reused.
		* @param submodel is the camera submodel.
		* @param title is the title of the camera control panel.
		**/
	public PIXCIDXXAtmelAviivaM4Adjust2 (
		final MuiFrame parentframe, 
		Kpxlib kpx, 
		VideoImageObj vce, 
		ImageVorkerVideo vceVorker,
		int options,
		int submodel,
		String title)
	{
		super (parentframe, kpx, vce, vceVorker, true, options); 

		this.submodel = submodel; 

		// Bit 1 forces a fresh camera state and adjust state; otherwise saved copies from an
		// earlier panel on the same unit are reused.
		if (((options & 1) != 0) || 
				(PIXCIDXXAtmelAviivaM4Parms.keeper.camstate[getUnitID()] == null)){
			PIXCIDXXAtmelAviivaM4Parms.keeper.camstate[getUnitID()] = 
				new AtmelAviivaM4State (); 
		}
		if (((options & 1) == 0) && 
				(PIXCIDXXAtmelAviivaM4Parms.keeper.adjstate[getUnitID()] != null)){
			adjstate = (PIXCIDXXAtmelAviivaM4State) PIXCIDXXAtmelAviivaM4Parms.keeper.
				adjstate[getUnitID()].clone (); 
		} else{
			adjstate = new PIXCIDXXAtmelAviivaM4State (); 
		}
		this.captadjparms = adjstate; 
		// Bit 4 forces fresh serial parameters for every link kind.
		if (((options & 4) != 0) || 
				(PIXCIDXXAtmelAviivaM4Parms.keeper.rs232parm[getUnitID()] == null)){
			PIXCIDXXAtmelAviivaM4Parms.keeper.rs232parm[getUnitID()] = 
				new RS232SerialControlParms (); 
		}
		if (((options & 4) != 0) || 
				(PIXCIDXXAtmelAviivaM4Parms.keeper.camlinkparm[getUnitID()] == null)){
			PIXCIDXXAtmelAviivaM4Parms.keeper.camlinkparm[getUnitID()] = 
				new KxclibCamLinkCOMSerialControlParms (vce!=null); 
		}
		if (((options & 4) != 0) || 
				(PIXCIDXXAtmelAviivaM4Parms.keeper.clserparm[getUnitID()] == null)){
			PIXCIDXXAtmelAviivaM4Parms.keeper.clserparm[getUnitID()] = 
				new CamLinkCOMSerialControlParms ("EPX", 8); 
		}
		// The panel works on a clone, so the saved state only changes when dispose writes it back.
		camstate = (AtmelAviivaM4State) PIXCIDXXAtmelAviivaM4Parms.
			keeper.camstate[getUnitID()].clone (); 
		// Without a VideoImageObj a COM-style Camera Link serial link is used; otherwise the
		// board's own serial link on this unit is used.
		pan_camctrl = new AtmelAviivaM4Control (this, (AtmelAviivaM4State) camstate, 
			(vce == null) ? PIXCIDXXAtmelAviivaM4Parms.keeper.clserparm[getUnitID()] : 
				PIXCIDXXAtmelAviivaM4Parms.keeper.camlinkparm[getUnitID()], title, "", 
				(vce == null) ? new CamLinkCOMSerialControl ("EPX", 8) : 
					new KxclibCamLinkCOMSerialControl (kpx, getUnitID()), (options & 0x40) != 0 ? CameraControlPanel.NOSHOWANDTELL : 0); 
		camctrl = pan_camctrl; 
		final MoiFrases frases = new MoiFrases (getClass()); 

		// Trigger parameters.
		lst_syncMode = new MuiListInput (this, new RefIntVar(
			((AtmelAviivaM4State) camstate).syncMode), frases, "Camera Sync Mode", 
			MuiStyle1.intWidth, true, 32); 
		lst_syncMode.addItem (frases, "Free-run", 'f');
		lst_syncMode.addItem (frases, "Triggered Prog.", IntX.CC(116, 112));
		lst_syncMode.addItem (frases, "ITC 1 Signal", IntX.CC(73, 49)); 
		lst_syncMode.addItem (frases, "ITC 2 Signal", IntX.CC(73, 50)); 
		lst_syncMode.addItem (frases, "Ext.Trig.Readout", IntX.CC(116, 114));
		lst_syncMode.fixVar (); 
		lst_syncMode.setTip (frases, 
			"Camera's operating mode; a duplicate of the Sync Mode control for " +
			"convenience. See the Atmel camera's manual for more information."); 

		lst_triggerinput = new MuiListInput (this, new RefIntVar(adjstate.triginput),
			frases, "H Trigger Input", 
			MuiStyle1.intWidth, true, 32); 
		lst_triggerinput.addItem (frases, "None", 'n'); 
		lst_triggerinput.addItem (frases, "Rising Edge", '+'); 
		lst_triggerinput.addItem (frases, "Falling Edge", '-'); 
		lst_triggerinput.fixVar (); 
		lst_triggerinput.setTip (frases, 
			"In camera modes where initiation of each line exposure is controlled " + 
			"externally (to the camera), how each single exposure is to be " + 
			"initiated: periodically by the imaging board, by the rising edge of " + 
			"an H Valid signal, or the falling edge of an H Valid signal."); 

		lst_vertinput = new MuiListInput (this, new RefIntVar(adjstate.vertinput), frases, 
			"V Drive", MuiStyle1.intWidth, true, 32); 
		lst_vertinput.addItem (frases, "Mastered", 'm'); 
		lst_vertinput.addItem (frases, "Slaved", 's'); 
		lst_vertinput.fixVar (); 
		lst_vertinput.setTip (frases, 
			"Whether each group of lines is captured as an image: periodically, " + 
			"or only when the Frame Valid signal is asserted."); 

		ni_linerate = new MuiNumInput (this, frases, "Controlled Line Rate", null, 
			new RefDblVar (adjstate.linerate), 
			new MoiConstraintDblFreq (0.003, 58000.0), 
			new MoiStrDblFreq (102, 3, MuiStyle1.intWidth, 
				786438, 
				262144, 262144), 
			new MoiIncDecDbl (1.0), 
			MuiStyle1.intWidth, 
			-1069481952); 
		ni_linerate.setTip (frases, 
			"In camera modes where the initiation of each exposure is controlled " + 
			"externally (to the camera) and where the imaging board is generating " + 
			"periodic exposure pulses, the period, or rate, of the exposure pulses."); 

		// Initial bounds until setConstraints runs: the minimum, 0.064 µs, is one tick of 4 clocks
		// at 62.5 MHz, and the maximum, about 536871 µs, is 65536 ticks times prescale 2^7.
		ni_exposure = new MuiNumInput (this, frases, "Controlled Exposure", null, 
			new RefDblVar (adjstate.exposure), 
			new MoiConstraintDblTime (64e-3, 
				4.0 * Math.pow (2.0, 7.0) * Math.pow (2.0, 16.0) / 62.5), 
			new MoiStrDblTime (102, 3, MuiStyle1.intWidth, 7, 
				1, 1), 
			new MoiIncDecDbl (10.0), 
			MuiStyle1.intWidth, 
			-1069481952); 
		ni_exposure.setTip (frases, 
			"In camera modes where the duration of each exposure is controlled " + 
			"externally (to the camera) and by the imaging board, the duration " + 
			"of the exposure pulses."); 

		ni_ydim = new MuiNumInput (this, frases, "Lines per Image", null, 
				new RefIntVar (adjstate.ydim), 
				new MoiConstraintLong (1L, 0x7fffffffL), 
				new MoiStrLong (10), 
				new MoiIncDecLong (1L), 
				MuiStyle1.intWidth, 4259872); 
		ni_ydim.setTip (frases, 
			"The number of consecutive camera lines that are collected and " + 
			"thus the height of the image."); 

		// Copies the widgets' initial values into adjstate before setMuiDisable reads
		// adjstate.triginput.
		getMuiInput (null); 
		setMuiDisable (camstate); 
		final MuiBoxN triggerBox = new MuiBoxN (frases, "Trigger", 
			new GridBagLayout(), 3407872); 
		AwtX.gridBagAdd (triggerBox, 0, -1, 1, 1, GridBagConstraints.EAST, 
			lst_syncMode); 
		AwtX.gridBagAdd (triggerBox, 0, -1, 1, 1, GridBagConstraints.EAST, 
			ni_linerate); 
		AwtX.gridBagAdd (triggerBox, 0, -1, 1, 1, GridBagConstraints.EAST, 
			ni_exposure); 
		AwtX.gridBagAdd (triggerBox, 0, -1, 1, 1, GridBagConstraints.EAST, 
			lst_triggerinput); 
		AwtX.gridBagAdd (triggerBox, 0, -1, 1, 1, GridBagConstraints.EAST, 
			lst_vertinput); 
		final MuiBoxN resBox = new MuiBoxN (frases, "Resolution", 
			new GridBagLayout(), 3407872); 
		AwtX.gridBagAdd (resBox, 0, -1, 1, 1, GridBagConstraints.EAST, 
			ni_ydim); 

		card0 = new MuiCard (393216); 
		card0.addCard (frases, "Buf", "Capt Buf", box_bufs); 
		card0.addCard (frases, "Trig", "Capt Trig", triggerBox); 
		card0.addCard (frases, "Res", "Capt Res", resBox); 

		card = new MuiCard (1310720); 
		card.addCard (frases, "Capt", new MuiBox1 (frases, "Capture", 
			new MuiBorderPanel (null, null, card0, null, box_live))); 
		card.addCard (frases, "Preset", pan_saved); 

		swingSetLayout (new BorderLayout()); 
		swingAdd ("Center", 
			new MuiBox1 (title, pan_camctrl)); 
		swingAdd ("West", 
			new MuiBox1 (vce == null ? kpx.getBoardName() : 
				kpx.modelName (kpx.getConfModel(vce.getUnitID()), true), 
				card)); 
		pack(); 
		setVisible (true); 

		super.setHooks (); 
	}


	public void dispose()
	{
		if (pan_camctrl != null){
			// A camera state of another type leaves the saved one unchanged.
			try{
				PIXCIDXXAtmelAviivaM4Parms.keeper.camstate[getUnitID()] = 
					(AtmelAviivaM4State) pan_camctrl.getCameraState (); 
			} catch (ClassCastException e){
			}
			// Serial parameters are stored back only into the slot whose class name matches
			// exactly; a subclass does not replace that slot.
			if (pan_camctrl.getRS232Parms ().getClass().getName().equals(
					PIXCIDXXAtmelAviivaM4Parms.keeper.rs232parm[getUnitID()].getClass().
					getName())){
				PIXCIDXXAtmelAviivaM4Parms.keeper.rs232parm[getUnitID()] = 
					(RS232SerialControlParms) (pan_camctrl.getRS232Parms ()); 
			}
			if (pan_camctrl.getRS232Parms ().getClass().getName().equals(
					PIXCIDXXAtmelAviivaM4Parms.keeper.camlinkparm[getUnitID()].getClass().
					getName())){
				PIXCIDXXAtmelAviivaM4Parms.keeper.camlinkparm[getUnitID()] = 
					(KxclibCamLinkCOMSerialControlParms) (pan_camctrl.getRS232Parms ()); 
			}
			if (pan_camctrl.getRS232Parms ().getClass().getName().equals(
					PIXCIDXXAtmelAviivaM4Parms.keeper.clserparm[getUnitID()].getClass().
					getName())){
				PIXCIDXXAtmelAviivaM4Parms.keeper.clserparm[getUnitID()] = 
					(CamLinkCOMSerialControlParms) (pan_camctrl.getRS232Parms ()); 
			}
			// A clone is saved so later changes to this panel's adjstate do not reach the saved
			// copy.
			PIXCIDXXAtmelAviivaM4Parms.keeper.adjstate[getUnitID()] = 
				(PIXCIDXXAtmelAviivaM4State) adjstate.clone (); 
		}
		if (pan_camctrl != null) pan_camctrl.dispose (); 
		super.dispose (); 
	}



	/**
		* Return the ID number of this adjust panel class.
		**/
	public static int getAdjustPanelType(){return TYPECAMERACUSTOM;}




	/**
		* Collect the input from Mui objects which are not bound to 
		* RefVars. Could be called from a muiAction() method.
		**/
	void getMuiInput (Object source)
	{
		adjstate.vertinput = lst_vertinput.getTheVar ().get();
		adjstate.triginput = lst_triggerinput.getTheVar ().get();
		adjstate.linerate = ((RefDbl) ni_linerate.getTheVar ()).get(); 
		adjstate.exposure = ((RefDbl) ni_exposure.getTheVar ()).get(); 
		adjstate.ydim = ((RefInt) ni_ydim.getTheVar ()).get(); 
		super.getMuiInput (source); 
	}



	/**
		* Set inputs which are not bound to {@link RefVar}s from current values.
		**/
	void setMuiInput()
	{
		ni_ydim.updateVar (adjstate.ydim); 
		ni_linerate.updateVar (adjstate.linerate); 
		ni_exposure.updateVar (adjstate.exposure); 
		lst_triggerinput.updateVar (adjstate.triginput); 
		lst_vertinput.updateVar (adjstate.vertinput); 
		lst_syncMode.updateVar (((AtmelAviivaM4State) camstate).syncMode); 
		super.setMuiInput (); 
	}




	/**
		* Set the disable status of widget fields from the true state 
		* structures. Called at end of init process, among others.
		* @param vjcs is a {@link Kpxvidstate} object with the state of the 
		*   targeted VidChan object.
		**/
	void setMuiDisable (CameraState camstate, Kpxvidstate vjcs)
	{
		AtmelAviivaM4State amcs = (AtmelAviivaM4State) camstate; 
		lst_syncMode.setActive (pan_camctrl.isChannelOpenOrOffline(), 0); 

		final boolean wasactlinr = ni_linerate.getActive (); 
		final boolean wasactexps = ni_exposure.getActive (); 
		final boolean wasacttrig = lst_triggerinput.getActive (); 

		final boolean open = pan_camctrl.isChannelOpenOrOffline(); 
		// Line rate is only editable when no H trigger edge is used and the camera is not
		// free-running.
		ni_linerate.setActive (open && (adjstate.triginput == 'n') && 
			(amcs.syncMode != 'f'), 0); 

		ni_exposure.setActive (open && (amcs.syncMode == IntX.CC(73, 49)), 0); 

		lst_triggerinput.setActive (open && (
			(amcs.syncMode != 'f')), 0); 

		// If all of a sudden we have a set of widgets to show,
		// switch to the relevant card.
		if ( (!wasactlinr && ni_linerate.getActive()) || 
				(!wasactexps && ni_exposure.getActive()) || 
				(!wasacttrig && lst_triggerinput.getActive()) ){
			try{
				// The cards do not exist yet on the first call from the constructor, so the switch
				// is skipped then.
				if ((card != null) && (card0 != null)){
					card.setCard ("Capt"); 
					card0.setCard ("Trig"); 
				}
			} catch (IllegalArgumentException e){
			}
		}

		super.setMuiDisable (camstate, vjcs); 
	}



	public void muiAction (Object source, Object payload, Object extra)
	{
		if (source == lst_syncMode){
			// The sync mode is mirrored into the camera control panel's own list, and its action
			// is run so the camera side applies it too.
			if (pan_camctrl instanceof AtmelAviivaM4Control){
				((AtmelAviivaM4Control) pan_camctrl).lst_syncMode.updateVar (
					lst_syncMode.getTheVar ().get ()); 
				((AtmelAviivaM4Control) pan_camctrl).muiAction (
					((AtmelAviivaM4Control) pan_camctrl).lst_syncMode, null); 
			}
		}

		if (source instanceof MuiInput){
			getMuiInput (source); 
		}
		super.muiAction1 (source, payload); 
	}




	/**
		* Set the constraints for the exposure and line rate input fields 
		* from the camera clock and maximum line rate.
		* @param vjcs is a {@link Kpxvidstate} object with the state of the 
		*   targeted VidChan object.
		**/
	void setMuiConstraints (CameraState camstate, Kpxvidstate vjcs)
	{
		AtmelAviivaM4State amcs = (AtmelAviivaM4State) camstate; 
		// Exposure bounds in µs are 1 µs up to 65536 ticks times the largest prescale, 2^7. At 40
		// MHz the upper bound is about 838861 µs.
		ni_exposure.setConstraintsAndFix (new MoiConstraintDblTime (1.0, 
			Math.pow (2.0, 16.0) * Math.pow (2.0, 7.0) * 4e6 / 
				adjstate.camclock)); 

		ni_linerate.setConstraintsAndFix (new MoiConstraintDblFreq (
			1e-3, adjstate.maxlinerate)); 

		super.setMuiConstraints (camstate, vjcs); 
	}




	/**
		* Convert from the format's state structure to the camera's state 
		* and the MUI widgets' states.
		* @param vjcs a video state object with non-standard or additional 
		*   data about the camera which this adjust panel understands.
		**/
	void formatToCameraAndWidgets (CameraState camstate, Kpxvidstate vjcs)
	{
		AtmelAviivaM4State amcs = (AtmelAviivaM4State) camstate; 
		final double tick = 4. / adjstate.camclock; 
		// The mask reads the register unsigned, because ratecalc stores counts above 32767 through
		// a short cast. Example: (short) 50000 is -15536, and masking gives back 50000.
		final int exsync = (vjcs.xcdxxformat.exsync & 0xffff); 
		final int prin = (vjcs.xcdxxformat.prin & 0xffff); 
		final int prinfactor = ((vjcs.xcdxxformat.PRINC & 0x0380) >> 7); 
		// Inverse of ratecalc. Example: exsync 50000 with prescale 1 at a 100 ns tick gives 10 ms,
		// stored as 10000 µs.
		final double exposure = exsync * tick * Math.pow (2.0, prinfactor); 
		final double lexposure = prin * tick * Math.pow (2.0, prinfactor); 
		adjstate.exposure = exposure * 1e6; 
		// Line rate is the reciprocal of exposure plus idle time plus trt, matching how ratecalc
		// split the period.
		adjstate.linerate = 1. / (exposure + lexposure + adjstate.trt); 

		// Copy out register contents too.
		if (amcs.syncMode == IntX.CC(116, 112)){
			adjstate.exposure = amcs.exposure * 1e3; 
		}
		if (amcs.syncMode == 'f'){
			adjstate.exposure = amcs.exposure * 1e3; 
			adjstate.triginput = 'n'; 
		}
		framemode (vjcs); 

		// Translate some register bits of prin.
		switch (vjcs.xcdxxformat.PRINC & 0x8000){
		case 0x0000: adjstate.vertinput = 's'; 
			break; 
		case 0x8000: adjstate.vertinput = 'm'; 
			break; 
		}
		// Bit 0 enables the H trigger and bit 4 selects the falling edge. With bit 0 clear, bit 4
		// is ignored, as widgetsToCameraAndFormat writes them.
		switch (vjcs.xcdxxformat.PRINC & 0x0011){
		case 0x0000: case 0x0010: adjstate.triginput = 'n'; 
			break; 
		case 0x0001: adjstate.triginput = '+'; 
			break; 
		case 0x0011: adjstate.triginput = '-'; 
			break; 
		}

		adjstate.ydim = vjcs.vidres.y.datsamples; 

		super.formatToCameraAndWidgets (camstate, vjcs); 
		uploadCameraToFormat (camstate, vjcs); 
	}






	/**
		* Convert from the camera's state structure to the format and the 
		* MUI widgets' states.
		* @param vjcs a video state object with non-standard or additional 
		*   data about the camera which this adjust panel understands.
		**/
	void cameraToFormatAndWidgets (CameraState camstate, Kpxvidstate vjcs)
	{
		AtmelAviivaM4State amcs = (AtmelAviivaM4State) camstate; 
		amcs.outputNumb = 516; 
		amcs.clkSource = 105; 

		// Determine maximum line rate.
		switch (submodel){
		// A submodel other than these three throws, so the clock and maximum line rate are always
		// set before use.
		default: throw new IllegalArgumentException (); 
		case 8725:
			adjstate.camclock = 40e6; 
			adjstate.maxlinerate = 18761.72607879925; 
			break; 
		case 8726:
			adjstate.camclock = 40e6; 
			adjstate.maxlinerate = 24691.35802469136; 
			break; 
		case 8727:
			adjstate.camclock = 30e6; 
			adjstate.maxlinerate = 50761.42131979696; 
			break;
		}

		// Synchronize ITC 1/2 signal mode.
		if (amcs.syncMode == IntX.CC(73, 50)){
			amcs.syncMode = IntX.CC(73, 49); 
		}

		// Copy out registers.
		if (amcs.syncMode == IntX.CC(116, 112)){
			adjstate.exposure = amcs.exposure * 1e3; 
		}
		if (amcs.syncMode == IntX.CC(116, 114)){
			adjstate.exposure = 0.0; 
		}

		// Set the pixel format from the camera's output form.
		vjcs.vidformat.dat.pixbits[0][0][0] = amcs.outputForm; 
		vjcs.vidformat.dat.pixbits[0][0][1] = amcs.outputForm; 
		// 8-bit output uses one memory unit per pixel, and 10 or 12 bits use two. Any other value
		// leaves the pixel memory settings unchanged.
		switch (amcs.outputForm){
		case 8: 
			vjcs.vidformat.dat.pixmems[0] = 1; 
			vjcs.vidformat.xviddim[3] = vjcs.vidformat.xdatdim[3] = 4; 
			break; 
		case 12: case 10: 
			vjcs.vidformat.dat.pixmems[0] = 2; 
			vjcs.vidformat.xviddim[3] = vjcs.vidformat.xdatdim[3] = 2; 
			break; 
		}

		// Sync mode.
		if (amcs.syncMode != 'f'){
			vjcs.xcdxxformat.PRINC |= 0x0002; 
			vjcs.xcdxxformat.PRINC |= 0x0004; 
			vjcs.xcdxxformat.PRINC |= 0x0008; 
			vjcs.xcdxxformat.PRINC |= 0x0040; 
			vjcs.xcdxxformat.PRINC |= 0x1000; 
			vjcs.xcdxxformat.PRINC |= 0x8000; // Vertical sync "mastered".
			vjcs.xcdxxformat.PRINC &= ~0x0380; 
			ratecalc (camstate, vjcs); 
			framemode (vjcs); 
		} else{
// Trigger mode is off!
			adjstate.triginput = 'n'; 
			vjcs.xcdxxformat.PRINC &= ~0x0001; 
			vjcs.xcdxxformat.PRINC &= ~0x0002; 
			vjcs.xcdxxformat.exsync = 0x0001; 
			vjcs.xcdxxformat.prin = 0x0001; 
		}

		super.cameraToFormatAndWidgets (camstate, vjcs); 
		uploadCameraToFormat (camstate, vjcs); 
	}




	/**
		* Convert from the MUI widgets' states to [1] the camera's state 
		* structure and [2] its representations within the VidChan on which 
		* this actuates now, and 
		* future VidChans on which it will be used.
		* <P>
		* NOTE: PRINC is rewritten entirely.
		**/
	void widgetsToCameraAndFormat (CameraState camstate, 
		Kpxvidstate vjcs, Object input)
	{
		AtmelAviivaM4State amcs = (AtmelAviivaM4State) camstate; 
		// PRINC is rebuilt from zero each time, so the prescale bits ORed in by ratecalc start
		// clear.
		vjcs.xcdxxformat.PRINC = 0x0000; 
		vjcs.xcdxxformat.EXSYNC = 0x0000; 

		// Overwrite previous values.
		vjcs.xcdxxformat.PRINC |= 0x0002; 
		vjcs.xcdxxformat.PRINC |= 0x0004; 
		vjcs.xcdxxformat.PRINC |= 0x0008; 
		vjcs.xcdxxformat.PRINC |= 0x0040; 
		vjcs.xcdxxformat.PRINC |= 0x1000; 
		vjcs.xcdxxformat.PRINC |= 0x8000; // Vertical sync "mastered".
		if (amcs.syncMode != 'f'){
			// After an exposure edit, the line rate is pushed to its maximum so ratecalc gives the
			// shortest period that still holds the new exposure.
			if (input == ni_exposure){
				adjstate.linerate = ((MoiConstraintDbl) 
					ni_linerate.getConstraints()).getMaxValue(); 
			}
			ratecalc (camstate, vjcs); 
			framemode (vjcs); 
		} else{
			adjstate.triginput = 'n'; 
		}
		// This comes after the sync mode block because free-run forces the trigger to none before
		// the bits are written.
		switch (adjstate.triginput){
		case '+': 
			vjcs.xcdxxformat.PRINC |= 0x0001; // Trigger in.
			vjcs.xcdxxformat.PRINC &= ~0x0010; // Rising edge.
			break; 
		case '-': 
			vjcs.xcdxxformat.PRINC |= 0x0001; // Trigger in.
			vjcs.xcdxxformat.PRINC |= 0x0010; // Falling edge.
			break; 
		case 'n': 
			vjcs.xcdxxformat.PRINC &= ~0x0001; // Trigger off.
			break; 
		}

		// Sync in.
		switch (adjstate.vertinput){
		case 'm': 
			vjcs.xcdxxformat.PRINC |= 0x8000; // Vertical sync "mastered".
			break; 
		case 's': 
			vjcs.xcdxxformat.PRINC &= ~0x8000; // Vertical sync "slave".
			break; 
		}

		vjcs.vidres.y.datsamples = vjcs.vidres.y.vidsamples = adjstate.ydim; 

		super.widgetsToCameraAndFormat (camstate, vjcs, input); 
		uploadCameraToFormat (camstate, vjcs); 
	}






	



	/**
		* The following method is only for this implementation of the adjust panel,
		* and not to be used in general. Perform the frame step rate, etc., 
		* calculations.
		**/
	private void ratecalc (CameraState camstate, Kpxvidstate vjcs)
	{
		AtmelAviivaM4State amcs = (AtmelAviivaM4State) camstate; 
		vjcs.xcdxxformat.prin = 0;
		vjcs.xcdxxformat.exsync = 0;
		// One tick is 4 camera clocks. At 40 MHz that is 100 ns; at 30 MHz about 133.3 ns.
		double tick = 4. / adjstate.camclock; 
		// adjstate.exposure is kept in microseconds; this converts it to seconds.
		double exposure = adjstate.exposure / 1e6; 

		// Calculate floating point ticks.
		double lexposure = Math.max (0, 1. / adjstate.linerate - adjstate.trt - 
			exposure); 
		// In the "Triggered Prog." mode the idle part is at least 5 µs.
		if (amcs.syncMode == IntX.CC(116, 112)){
			lexposure = Math.max (5e-6, lexposure); 
		}
		exposure /= tick; 
		lexposure /= tick; 

		// Calculate prescaled ticks.
		int i = 0; 
		// Halve both counts together until each fits the 16-bit registers, counting the halvings
		// in i as the prescale exponent. Example: a 10 ms exposure at a 100 ns tick is 100000
		// ticks, above 0xffff, so one halving gives 50000 and i = 1.
		for (; i < 7 && (((int) exposure > 0xffff) || 
				((int) lexposure > 0xffff)); 
				++i){
			exposure /= 2.0; 
			lexposure /= 2.0; 
		}

		// Clip it.
		if (i >= 7){
			i = 7; 
			exposure = Math.min (exposure, 65535); 
			lexposure = Math.min (lexposure, 65535); 
		}
		// With an H trigger edge selected, the period count is not used for timing, so it is
		// forced to the minimum.
		if (adjstate.triginput != 'n'){
			lexposure = 1.0; 
		}

		// Finish by truncating, with a minimum of 2 ticks.
		exposure = Math.max (2.0, exposure); 
		lexposure = Math.max (2.0, lexposure); 
		exposure = (int) exposure; 
		lexposure = (int) lexposure; 

		// Copy to format.
		vjcs.xcdxxformat.PRINC |= i << 7; // "Divide ticks by 2^i"
		vjcs.xcdxxformat.exsync = (short) exposure; 
		vjcs.xcdxxformat.prin = (short) lexposure; 
	}




	private void framemode (Kpxvidstate vjcs)
	{
		vjcs.vidformat.is.fieldperiodicity = 1; 
		if ((vjcs.xcdxxformat.PRINC & 0x0001) != 0){ // Trigger in
			vjcs.vidformat.is.fieldperiodicity = 1; 
		}
	}







	private void uploadCameraToFormat (CameraState camstate, Kpxvidstate vjcs)
	{
		try{
			final byte[] data = pan_camctrl.getUploadDataStream(); 
			// Adjust data is placed after the reset, transmit EOT, receive EOT and init sections.
			// If it does not fit, the error is posted and cntlcntadj keeps its old value.
			System.arraycopy (
				data, 0, vjcs.camcntl.cntldata8, 
				vjcs.camcntl.cntlcntreset + vjcs.camcntl.cntlcntxmteot + 
					vjcs.camcntl.cntlcntrcveot + vjcs.camcntl.cntlcntinit, data.length); 
			vjcs.camcntl.cntlcntadj = data.length; 
			// Timeout and retries are only raised, never lowered; retries are the control's count
			// plus one.
			vjcs.camcntl.cntlrcvtout = Math.max (vjcs.camcntl.cntlrcvtout, 
				pan_camctrl.getUploadDataTimeout()); 
			vjcs.camcntl.cntlretries = Math.max (vjcs.camcntl.cntlretries, 
				pan_camctrl.getUploadDataRetries ()+1); 
		} catch (ArrayIndexOutOfBoundsException e){
			ErrLog.postError ((Component) this, mesgCamDataNotFit); 
		} catch (SerialControlException e){
			ErrLog.post ((Component) this, e); 
		}
	}




	/**
		* Pass the camera control data held in the format's control 
		* structure to the camera control panel.
		**/
	void downloadFormatToCamera (CameraState camstate, Kpxcamcntl vjcc)
	{
		// Nothing is passed unless the control mode is 4 and adjust data is present.
		if ((vjcc.cntlmode != 4) || 
				(vjcc.cntlcntadj == 0)){
			return; 
		}
		try{
			byte[] data = new byte [vjcc.cntlcntadj]; 
			// Reads from the same offset that uploadCameraToFormat writes to.
			System.arraycopy (vjcc.cntldata8, 
					vjcc.cntlcntreset + vjcc.cntlcntxmteot + 
					vjcc.cntlcntrcveot + vjcc.cntlcntinit, 
				data, 0, data.length); 
			pan_camctrl.setUploadDataStream (data); 
		} catch (SerialControlException e){
			ErrLog.post ((Component) this, e); 
		}
	}
}
