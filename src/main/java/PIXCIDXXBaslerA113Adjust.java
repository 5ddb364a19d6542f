/*
 * Builds the capture-adjustment window for one camera family and keeps the camera state, the frame
 * grabber's trigger and exposure registers, and the capture format in step. The constructor takes
 * a camera state and adjustment state from the static keeper, creates the serial camera controller
 * and the trigger widgets, and lays them out in cards. cameraToFormatAndWidgets and
 * widgetsToCameraAndFormat turn the camera mode, binning, exposure and frame rate into prescaler
 * and counter values packed into initialargs, plus the format's rate and timeout.
 * formatToCameraAndWidgets decodes those registers back into adjstate. dispose writes the edited
 * state back to the keeper so the next panel for the same unit starts from it.
 */
import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

/**
* Capture adjustment panel for the Basler A113 camera family.
**/
class PIXCIDXXBaslerA113Adjust
    extends XCAPCaptureAdjust2
    implements MuiInputee {

    /**
     * Static holder shared by every panel instance; each array is indexed by getUnitID(), so state
     * outlives one window and is read in the constructor and written in dispose.
     */
    final PIXCIDXXBaslerA113Parms keeper = PIXCIDXXBaslerA113Parms.keeper;

    /**
     * Panel-private working copy of the adjustment parameters; it is also assigned to
     * captadjparms, so the superclass reads and writes the same object.
     */
    PIXCIDXXBaslerA113State adjstate = null;                	// private adjustment parameters

    PIXCIDXXToucanWBPanel pan_toucan = null;
    // Camera models have different controllers
    int submodel;
    /**
     * Same object as the superclass's camctrl; kept typed as CameraControlRS232 so serial
     * parameters and camera state can be read back in dispose.
     */
    CameraControlRS232 pan_camctrl; 

	// INP Widgets
	MuiDoxInput dox_trigmode;
	/**
	 * lst_ETCM edits camstate.modeETCM, while lst_triginput and dox_trigmode edit adjstate.
	 */
	MuiListInput lst_ETCM, lst_triginput;
	/**
	 * ni_framerate and ni_trigerate are both bound to adjstate.framerate and share one slot of
	 * flp_framerate, so only one shows at a time.
	 */
	MuiNumInput ni_framerate, ni_exposure, ni_trigerate;

	// INP Widget panels
	MuiFlip flp_framerate;
	/**
	 * Trigger box, also handed to snapParameters in snapExsyncParameters.
	 */
	MuiBoxN box_trig;
	/**
	 * card holds the top-level tabs and card0 the capture sub-tabs; setMuiDisable switches both to
	 * bring the trigger tab forward.
	 */
	MuiCard card, card0;

    /**
    * Constructor.
    */
    public
    PIXCIDXXBaslerA113Adjust (
        MuiFrame f,
        Kpxlib pxl,
        VideoImageObj videoimageobj,
        ImageVorkerVideo imagevorker,
        int panoptions,
        int submodel,
        String str) {
    	
        // The superclass is built first because getUnitID(), box_bufs, box_live and pan_saved used
        // below come from it.
        super (f, pxl, videoimageobj, imagevorker, true, panoptions);

        // Bit 1 of panoptions forces a fresh camera state and a fresh adjustment state; without
        // it, saved keeper entries are reused when present.
        this.submodel = submodel;
        // Make sure our instance state capability is initialized
        if ((panoptions & 1) != 0 || keeper.camstate[getUnitID()] == null)
            keeper.camstate[getUnitID()] = new BaslerA113State();
        // The keeper's adjstate is cloned so edits in this window do not touch the saved copy
        // until dispose stores a new clone.
        if ((panoptions & 1) == 0 && keeper.adjstate[getUnitID()] != null)
            captadjparms = adjstate = (PIXCIDXXBaslerA113State) keeper.adjstate[getUnitID()].clone();
        else
            captadjparms = adjstate = new PIXCIDXXBaslerA113State();
        // Bit 4 of panoptions forces fresh serial parameters; the keeper object itself, not a
        // copy, is given to the controller.
        if ((panoptions & 4) != 0 || keeper.rs232parm[getUnitID()] == null)
            keeper.rs232parm[getUnitID()] = new RS232SerialControlParms();

        MuiNumInput ni;

        // The working camstate is also a clone, so the keeper's camera state changes only when
        // dispose stores the controller's state.
        camstate = (BaslerA113State) keeper.camstate[getUnitID()].clone();

        // Only submodel 2336 gets keeper Toucan parameters, which the Toucan card built later
        // requires to be non-null.
        if (submodel == 2336) {
            if ((panoptions & 1) != 0 || keeper.toucanparms[getUnitID()] == null)
                keeper.toucanparms[getUnitID()] = PIXCIDXXToucanWBParms.getKeeperCopy();
        }

        // Camera controller
        camctrl = pan_camctrl =
        	new BaslerA113Control(this, (BaslerA113State)
        			camstate, keeper.rs232parm[getUnitID()],
        			submodel != 2323 && submodel != 2334 ? "A113-(P)" : "A113-C(P)",
            		(panoptions & 0x40) != 0 ? CameraControlPanel.NOSHOWANDTELL : 0);

        // Create unique widgets
        // Strings
        MoiFrases    fr = new MoiFrases (getClass());

        // Camera exposure mode
        lst_ETCM = new MuiListInput (this, new RefIntVar(((BaslerA113State) camstate).modeETCM), fr, "Camera Exp. Mode",
        		MuiStyle.intWidth, true, 32);
        // Start the menu options
	    lst_ETCM.addItem(fr, "Program Flexible", IntX.CC('p', 'x'));
        // Each mode is stored as an IntX.CC code of two characters: the first is 'p', 'l' or 'f'
        // and the second 'x' or 'f'; setMuiDisable, setMuiConstraints and the format methods
        // branch on exactly these six codes.
        lst_ETCM.addItem(fr, "Level-Cont. Flex.", IntX.CC('l', 'x'));
        lst_ETCM.addItem(fr, "Free-Run Flexible", IntX.CC('f', 'x'));
        lst_ETCM.addItem(fr, "Program Fixed", IntX.CC('p', 'f'));
        lst_ETCM.addItem(fr, "Level-Cont. Fixed", IntX.CC('l', 'f'));
        lst_ETCM.addItem(fr, "Free-Run Fixed", IntX.CC('f', 'f'));
        // Complete the menu housekeeping
        lst_ETCM.fixVar();
        lst_ETCM.setTip(fr, "Camera's operating mode; a duplicate of the Exposure Mode control for convenience. See the Basler camera's manual for more information.");

        // Trigger arming

        dox_trigmode = new MuiDoxInput (this, new RefIntVar(adjstate.trigmode), -1, true, 131072);
        // Start the menu options
        dox_trigmode.addItem(fr, "Single Shot", 's', true);
        // Trigger arming stores 's' or 'c' in adjstate.trigmode; the format methods force 'c'
        // whenever a trigger input other than 'n' is chosen.
        dox_trigmode.addItem(fr, "Continuous", 'c', true);
        // Complete the menu housekeeping
        dox_trigmode.fixVar();
        dox_trigmode.setTip(fr, "In camera modes where initiation of each exposure is controlled externally (to the camera), whether the frame grabber is to continuously generate periodic exposure pulses.");

        // Trigger input is stored as 'n', '+' or '-' in adjstate.triginput and is mapped to bits
        // 0x1 and 0x10 of initialargs[0] by the format methods.
        lst_triginput = new MuiListInput (this, new RefIntVar(adjstate.triginput), fr, "Trigger Input",
				MuiStyle.intWidth, true, 32);
        // Start the menu options
	    lst_triginput.addItem(fr, "None", 'n');
        lst_triginput.addItem(fr, "Rising Edge", '+');
        lst_triginput.addItem(fr, "Falling Edge", '-');
        // Complete the menu housekeeping
        lst_triginput.fixVar();
        lst_triginput.setTip(fr, "In camera modes where initiation of each exposure is controlled externally (to the camera), how each single exposure is to be triggered: By clicking Snap (no external trigger), the rising edge of an external trigger, or the falling edge of an external trigger.");


        // Trigger Frame Rate

        ni = ni_framerate = new MuiNumInput (this, fr, "Controlled Frame Rate", null,
                                              new RefDblVar(adjstate.framerate),
                                              new MoiConstraintDblFreq(0.536, 157.0),
                                              new MoiStrDblFreq('f', 3, MuiStyle.intWidth,
                                              786438, 262144, 262144),
                                              new MoiIncDecDbl(1.0, 1.0, 5, 4),
                                              MuiStyle.intWidth, -1069481952);
        ni.setTip(fr, "In camera modes where the initiation of each exposure is controlled externally (to the camera) and where the frame grabber is generating periodic exposure pulses, the period, or rate, of the exposure pulses.");
        
        // Trigger Retrigger Rate
        ni = ni_trigerate = new MuiNumInput (this, fr, "Min. Retrigger Period", null,
                                              new RefDblVar(adjstate.framerate),
                                              new MoiConstraintDblFreq(0.536, 157.0),
                                              new MoiStrDblFreq('f', 3, MuiStyle.intWidth,
                                              786528, 32, 262144),
                                              new MoiIncDecDbl(1.0, 1.0, 5, 4),
                                              MuiStyle.intWidth, -1069481952);
        // The 0.536 to 157.0 range given to both rate inputs is a starting range only;
        // setMuiConstraints narrows it to match binning, partial scan and mode.
        ni.setTip(fr, "The minimum period after application of one trigger during which any additional triggers to the frame grabber are ignored.");

        // Exposure
        ni = ni_exposure = 
                new MuiNumInput (this, fr, "Controlled Exposure", null,
                                  new RefDblVar(adjstate.exposure),
                                  new MoiConstraintDblTime(139.6, 4*Math.pow(2, 7)*Math.pow(2,16)/18),                		 
                                  new MoiStrDblTime('f', 3, MuiStyle.intWidth,
                                      15, 2, 1),
                                  new MoiIncDecDbl(500),
                                  MuiStyle.intWidth, -1069481952);
        // The initial upper bound 4*2^7*2^16/18, about 1864135.1, is one counter tick of 4/18 (the
        // 4.0/camclock period with an 18e6 clock, scaled by 1e6) times the largest prescale 2^7
        // times a 16-bit count.
        ni.setTip(fr, "In camera modes where the duration of each exposure is controlled externally (to the camera) and by the frame grabber, the duration of the exposure pulses.");
                
        // Create white balance window
        if (submodel == 2323 || submodel == 2334) {
        	// Only submodels 2323 and 2334 get the white balance panel and the sharpen and Bayer
        	// widgets; for the others pan_whitebalance2, ni_sharpen and lst_bayeralg stay null and
        	// the layout skips them.
        	pan_whitebalance2 = new WhiteBalance2Panel ( 
    			pan_camctrl,
    			pxl,
    			videoimageobj,
    			imagevorker,
    			keeper.wbparm[getUnitID()], 513);
        
        	// Sharpen masks
        	addBayerSharpenWidget(fr);
        	// Bayer algorithms
        	addBayerAlgWidget(fr);
        }
        // The flip shows ni_framerate under key 'f' or ni_trigerate under key 't'; setMuiDisable
        // chooses the key from adjstate.triginput.
        flp_framerate = new MuiFlip ();
        flp_framerate.addFlip('f', ni_framerate);
        flp_framerate.addFlip('t', ni_trigerate);

        // Update Mui components
        setMuiConstraints (camstate, null, null, null);
        // Constraints are applied first, then getMuiInput(null) reads every widget, including both
        // rate inputs, into adjstate, then setMuiDisable sets which widgets are active; all of it
        // runs before the widgets are placed.
        getMuiInput (null);
        // Disable inapplicable widgets
        setMuiDisable (camstate);

        // Copy the DynoInput components into subpanel columns for appearance
        // and convenience
        
        box_trig = new MuiBoxN (fr, "Trigger",
               				new GridBagLayout(),
        					3407872);
        // top stays -1, the value of GridBagConstraints.RELATIVE, and is passed as the row for
        // every widget in both boxes.
        int top = -1;
        AwtX.gridBagAdd(box_trig, 0, top, 1, 1, GridBagConstraints.EAST, lst_ETCM);
        AwtX.gridBagAdd(box_trig, 0, top, 1, 1, GridBagConstraints.EAST, flp_framerate);
        AwtX.gridBagAdd(box_trig, 0, top, 1, 1, GridBagConstraints.EAST, ni_exposure);
        AwtX.gridBagAdd(box_trig, 0, top, 1, 1, GridBagConstraints.EAST, lst_triginput);
        // Only the last trigger row gets the extra scaled vertical insets.
        AwtX.gridBagAdd(box_trig, 0, top, 1, 1, GridBagConstraints.EAST, dox_trigmode, MuiStyle.getScaledVerticalInsets(50));
        
        MuiBoxN  box_res = new MuiBoxN (fr, "Resolution",
                				new GridBagLayout(),
                				3407872);
		
        // Either box entry may be missing, so the resolution box can end up empty for submodels
        // without Bayer widgets.
        if (ni_sharpen != null)
            AwtX.gridBagAdd(box_res, 0, top, 1, 1, GridBagConstraints.EAST, ni_sharpen);
        if (lst_bayeralg != null)
            AwtX.gridBagAdd(box_res, 0, top, 1, 1, GridBagConstraints.EAST, lst_bayeralg);

        // box_bufs and box_live come from the superclass; card0 nests inside the "Capt" card
        // beside the live box.
        card0 = new MuiCard(393216);
		card0.addCard(fr, "Buf", "Capt Buf", box_bufs);
		card0.addCard(fr, "Res", "Capt Res", box_res);
		card0.addCard(fr, "Trig", "Capt Trig", box_trig);

        // The Color card exists only when the white balance panel was built, and the Toucan card
        // only for submodel 2336.
        card = new MuiCard(1310720);
        card.addCard(fr, "Capt", new MuiBox1 (fr, "Capture", new MuiBorderPanel(null, null, card0, null, box_live)));
        card.addCard(fr, "Preset", pan_saved);
        if (pan_whitebalance2 != null) {
        	card.addCard(fr, "Color", new MuiBox1 (fr, "Color & White Balance",
                    pan_whitebalance2));
        }
        if (submodel == 2336) {
        	card.addCard(fr, "Toucan", new MuiBox1 (fr, "Toucan",
            		new PIXCIDXXBaslerA113ToucanWBPanel (pxl,
        			videoimageobj, imagevorker, keeper.toucanparms[getUnitID()],
        			true)));
        }
        // Panel is the top level
        swingSetLayout (new BorderLayout());
        // The controller sits east and the cards in the center; the center title is the board name
        // without a video image object, otherwise the model name of that unit's configured model.
        swingAdd ("East", new MuiBox1(str, pan_camctrl));
        swingAdd ("Center", new MuiBox1(videoimageobj == null ?
            pxl.getBoardName() : pxl.modelName(pxl.getConfModel
            (videoimageobj.getUnitID()), true), card));
        
        
        // The window is packed and shown before any hooks are installed.
        pack ();
        setDefaultLocation ();
        setVisible (true);
        // When bit 0x40 is set, hooks are left for a later setHooks() call, and the controller was
        // built with NOSHOWANDTELL so its state is not shown yet.
        if ((panoptions & 0x40) == 0)
            super.setHooks();
    }
    

    /**
    * Shows the camera control's state when initialization was deferred,
    * then installs the hooks.
    */
    @Override
    protected void setHooks () {
        // Only the deferred case runs showAndTell here; otherwise the constructor already called
        // super.setHooks() directly, bypassing this override.
        if ((_options & 0x40) != 0 && pan_camctrl instanceof BaslerA113Control)
            ((BaslerA113Control)pan_camctrl).showAndTell();
        super.setHooks();
    }
    
    /**
    * Saves the panel's state into the keeper and disposes the panel.
    */
    @Override
    public void  dispose () {
        // Saved state goes to the keeper before the controller is disposed, because afterwards its
        // camera state and serial parameters are no longer read.
        if (pan_camctrl != null) {
        	// A camera state of another type raises ClassCastException, which is ignored, leaving
        	// the keeper's previous camera state in place.
        	try { keeper.camstate[getUnitID()] = (BaslerA113State)
                pan_camctrl.getCameraState(); }
            catch (ClassCastException ex) {}

            keeper.rs232parm[getUnitID()] = 
                (RS232SerialControlParms) pan_camctrl.getRS232Parms();
            // A clone is stored so later edits to this panel's adjstate cannot leak into the
            // keeper.
            keeper.adjstate[getUnitID()] = (PIXCIDXXBaslerA113State)adjstate.clone();
        }
        if (pan_camctrl != null)
            pan_camctrl.dispose();

        // White balance parameters are stored as a copy taken from the panel.
        if (pan_whitebalance2 != null)
            keeper.wbparm[getUnitID()] = pan_whitebalance2.getParmsCopy();
        
        super.dispose();
    }

    public static int
    getAdjustPanelType () { return TYPECAMERACUSTOM; }
    
	/**
	 * Snap parameters are built from the trigger box and the mode list, so the snap options follow
	 * the trigger settings shown here.
	 */
	@Override
	protected void snapExsyncParameters(RefString ret, Object[] parms) {
		snapParameters(ret, parms, box_trig, lst_ETCM);
	}

    /**
    * Reads and validates Mui state into CameraState.
    * Called on dialog retrieve().
    */
    @Override
    void getMuiInput (Object muiinput) {
	    // Trigger arming, trigger input and exposure are always read; the two rate inputs are read
	    // only when muiinput is null or the input itself.
	    adjstate.trigmode = dox_trigmode.getTheVar().get(); 
	    adjstate.triginput = lst_triginput.getTheVar().get();
	    adjstate.exposure = ((RefDbl)ni_exposure.getTheVar()).get();
	    // With muiinput null both branches run and ni_trigerate is read last, so its value ends up
	    // in adjstate.framerate.
	    if (muiinput == null || muiinput == ni_framerate)
	        adjstate.framerate = ((RefDbl)ni_framerate.getTheVar()).get();
	    if (muiinput == null || muiinput == ni_trigerate)
	        adjstate.framerate = ((RefDbl)ni_trigerate.getTheVar()).get();
        super.getMuiInput(muiinput);
    }
    
    /**
    * Replace all the Mui input values with those from
    * the current CameraState, etc.
    * Called on dialog display().
    */
    @Override
    void setMuiInput () {
        // The mode list is fed from camstate, the other widgets from adjstate; both rate inputs
        // show the same framerate value.
        lst_ETCM.updateVar(((BaslerA113State) camstate).modeETCM);
        dox_trigmode.updateVar(adjstate.trigmode);
	    ni_framerate.updateVar(adjstate.framerate);
	    ni_trigerate.updateVar(adjstate.framerate);
        ni_exposure.updateVar(adjstate.exposure);
        lst_triginput.updateVar(adjstate.triginput);

	    super.setMuiInput();        	  
    }
    
    /**
    * Based on state values,
    * disables widgets.
    */
    @Override
    void setMuiDisable (CameraState camerastate_,
			 Jxcformat jxcformat_,
			 Jpxcamcard jpxcamcard_,
			 Jpxvidmode jpxvidmode_) {
	    // Each widget's active flag is saved before recomputing, so the method can tell whether
	    // any widget has just become active.
	    BaslerA113State camerastate = (BaslerA113State)camerastate_;
	    boolean save1, save2, save3, save4, save5;

    	// The mode list is active only when the controller reports its channel open or offline.
    	lst_ETCM.setActive(pan_camctrl.isChannelOpenOrOffline(), 0);
        save1 = dox_trigmode.getActive();
        save2 = lst_triginput.getActive();
        save3 = ni_framerate.getActive();
        save4 = ni_exposure.getActive();
        save5 = ni_trigerate.getActive();
        
    	// Arming, trigger input and controlled frame rate are active in every mode except the two
    	// free-run codes ('f','x') and ('f','f').
    	dox_trigmode.setActive(camerastate.modeETCM != IntX.CC('f', 'x') &&
            camerastate.modeETCM != IntX.CC('f', 'f'), 0);
	    lst_triginput.setActive(camerastate.modeETCM != IntX.CC('f', 'x') &&
	        camerastate.modeETCM != IntX.CC('f', 'f'), 0);
        ni_framerate.setActive(camerastate.modeETCM != IntX.CC('f', 'x') &&
            camerastate.modeETCM != IntX.CC('f', 'f'), 3);
        // Controlled exposure is active only in the two level-controlled modes ('l','x') and
        // ('l','f'); in program modes the format methods fix exposure at 20.0.
        ni_exposure.setActive(camerastate.modeETCM == IntX.CC('l', 'x') ||
            camerastate.modeETCM == IntX.CC('l', 'f'), 3);

	    // With an edge trigger ('+' or '-') the retrigger period input is active and shown in the
	    // flip; with 'n' the flip shows the frame rate input.
	    ni_trigerate.setActive(adjstate.triginput == '+' || adjstate.triginput == '-', 0);
	    flp_framerate.setFlip(adjstate.triginput == '+' || adjstate.triginput == '-' ? 't' : 'f');
	    
    	// If any of the five inputs went from inactive to active, the "Capt" card and its "Trig"
    	// sub-card are brought forward; an IllegalArgumentException from setCard is ignored, and
    	// nothing is switched while the cards are still null during construction.
    	if ((!save1 && dox_trigmode.getActive()) ||
            (!save2 && lst_triginput.getActive()) ||
    		(!save3 && ni_framerate.getActive()) ||
    		(!save4 && ni_exposure.getActive()) ||
    		(!save5 && ni_trigerate.getActive())) {
            try {
    			if (card != null && card0 != null ) {
   	        	    card.setCard ("Capt");
   				    card0.setCard ("Trig");
    			}
    		} catch (IllegalArgumentException e) {
    		}
    	}

        super.setMuiDisable(camerastate_, jxcformat_, jpxcamcard_, jpxvidmode_);
    }

    /**
    * Acts on user input from Mui widgets.
    */
    @Override
    public void  muiAction (Object muiinput, Object oldstate, Object newstate) {
	    // A mode change is copied into the controller's own mode list and handled by the
	    // controller's muiAction; the method then returns, so getMuiInput and muiAction1 do not
	    // run for it.
	    if (muiinput == lst_ETCM) {
	    	((BaslerA113Control)pan_camctrl).lst_ETCM.updateVar(lst_ETCM.getTheVar().get());
	    	((BaslerA113Control)pan_camctrl).muiAction(((BaslerA113Control)pan_camctrl).lst_ETCM, null, null);
        	return;
	    }
	    // Only MuiInput sources are read back before the superclass's muiAction1 handles the
	    // change.
	    if (muiinput instanceof MuiInput) {
            getMuiInput (muiinput);
        }
        super.muiAction1(muiinput, oldstate);
    }

    /**
    * Updated Mui constraints based on new CameraState,
    */
    @Override
    void setMuiConstraints (CameraState camerastate_,
                             Jxcformat jxcformat_,
                             Jpxcamcard jpxcamcard_,
                             Jpxvidmode jpxvidmode_) {
	    // All four limits start at 0, so when no block matches, min equals max and the guards
	    // below leave that widget's constraints unchanged; for example, horizontal-only binning
	    // without partial scan sets no rate limits.
	    BaslerA113State camerastate = (BaslerA113State)camerastate_;
        double constraintexpminvalue = 0.0;
        double constraintexpmaxvalue = 0.0;
        double constraintfpsminvalue = 0.0;
        double constraintfpsmaxvalue = 0.0;

        // normal scanning
        if (camerastate.binning == 0 &&
        		(!camerastate.partialscan || camerastate.modeETCM == IntX.CC('f', 'f') ||
        		camerastate.modeETCM == IntX.CC('p', 'f') ||
        		camerastate.modeETCM == IntX.CC('l', 'f'))) {
        	// Full-frame readout with no binning: up to 11.75. Partial scan counts as full frame
        	// in the three fixed modes, because partial scan is applied only in flexible modes.
        	constraintfpsminvalue = 0.536;
        	constraintfpsmaxvalue = 11.75;       
		}
        // x2 binning vertical
        if ((camerastate.binning == 'v' || camerastate.binning == 'b') &&
        		(!camerastate.partialscan || camerastate.modeETCM == IntX.CC('f', 'f') ||
        		camerastate.modeETCM == IntX.CC('p', 'f') ||
        		camerastate.modeETCM == IntX.CC('l', 'f'))) {        		
        	// Vertical binning ('v' or both, 'b') halves the lines read and allows up to 22.0.
        	constraintfpsminvalue = 0.536;
        	constraintfpsmaxvalue = 22.0;
        }
        // partial scan
        if (camerastate.partialscan && camerastate.modeETCM != IntX.CC('f', 'f') &&
        		camerastate.modeETCM != IntX.CC('p', 'f') &&
    			camerastate.modeETCM != IntX.CC('l', 'f')) {        	
        	// Partial scan in a flexible mode allows up to 157.0, the same upper bound the rate
        	// widgets were built with.
        	constraintfpsminvalue = 0.536;
        	constraintfpsmaxvalue = 157.0;
        }
        // exposure limits in flexible modes
        if (camerastate.modeETCM == IntX.CC('f', 'x') ||
		    camerastate.modeETCM == IntX.CC('p', 'x') ||
		    camerastate.modeETCM == IntX.CC('l', 'x')) {
        	// Flexible modes allow exposure from 20; the maximum is the same 4*2^7*2^16/18 counter
        	// limit of about 1864135.1.
        	constraintexpminvalue = 20;
			constraintexpmaxvalue = 4*Math.pow(2, 7)*Math.pow(2,16)/18;
        }
        // exposure limits in fixed modes
        if (camerastate.modeETCM == IntX.CC('f', 'f') ||
		    camerastate.modeETCM == IntX.CC('p', 'f') ||
		    camerastate.modeETCM == IntX.CC('l', 'f')) {
        	// Fixed modes raise the minimum exposure to 139.6 and keep the same maximum.
        	constraintexpminvalue = 139.6;
			constraintexpmaxvalue = 4*Math.pow(2, 7)*Math.pow(2,16)/18;
        }
        // Maximal framerate outside the free-run modes
        if (camerastate.modeETCM != IntX.CC('f', 'f') &&
		    camerastate.modeETCM != IntX.CC('f', 'x')) {
        	// Blocks later in the method override earlier ones: outside the free-run modes, an
        	// unbinned full frame is capped at 11.72 instead of 11.75. Example: binning 0, no
        	// partial scan, mode ('p','x') gives 0.536 to 11.72; mode ('f','x') keeps 11.75.
        	if (camerastate.binning == 0 &&
            		(!camerastate.partialscan || camerastate.modeETCM == IntX.CC('f', 'f') ||
            		camerastate.modeETCM == IntX.CC('p', 'f') ||
            		camerastate.modeETCM == IntX.CC('l', 'f'))) {
            	constraintfpsminvalue = 0.536;
            	constraintfpsmaxvalue = 11.72;
            }
        }
        // After new limits are applied, the stored exposure is clamped into them, e.g. 10 becomes
        // 139.6 in a fixed mode.
        if (constraintexpminvalue < constraintexpmaxvalue) {
            ni_exposure.setConstraintsAndFix(new MoiConstraintDblTime(constraintexpminvalue,
                                                                          constraintexpmaxvalue));
        	adjstate.exposure = Math.min(constraintexpmaxvalue,
        			Math.max(constraintexpminvalue, adjstate.exposure));
        }
        // Both rate inputs get the same limits because they edit the same framerate field, which
        // is then clamped.
        if (constraintfpsminvalue < constraintfpsmaxvalue) {
            ni_framerate.setConstraintsAndFix(new MoiConstraintDblFreq(constraintfpsminvalue,
                                                                          constraintfpsmaxvalue));
            ni_trigerate.setConstraintsAndFix(new MoiConstraintDblFreq(constraintfpsminvalue,
                                                                          constraintfpsmaxvalue));
        	adjstate.framerate = Math.min(constraintfpsmaxvalue,
        			Math.max(constraintfpsminvalue, adjstate.framerate));        	
        }                                                                                
        super.setMuiConstraints(camerastate, jxcformat_, jpxcamcard_, jpxvidmode_);
    }

    /**
    * Reads the format back into the adjustment state and widgets.
    */
    @Override
    void formatToCameraAndWidgets (
			 CameraState camerastate_,
			 Jxcformat jxcformat_,
			 Jpxcamcard jpxcamcard_,
			 Jpxvidmode jpxvidmode_,
    		 Jpxvidparm jpxvidparm_) {
	    // Reverses the packing done by the other two format methods: hexp is read from the upper
	    // 16 bits of initialargs[1], vexp from the upper 16 bits of initialargs[0] and the
	    // prescaler from bits 7 to 9 (mask 0x380). adjstate.camclock must already be set, because
	    // the tick length comes from it.
	    BaslerA113State camerastate = (BaslerA113State)camerastate_;

	    // One counter tick is 4 clock periods; at 18e6 this is about 0.2222e-6 s. Each time is
	    // ticks times the tick length times 2^pre, e.g. hexp 56250 with pre 2 gives about 0.05 s.
	    double x2 = 4.0 / adjstate.camclock;
	    int hexp = (jpxcamcard_.initialargs[1] >> 16 & 0xffff);
	    int vexp = (jpxcamcard_.initialargs[0] >> 16 & 0xffff);
	    int pre = (jpxcamcard_.initialargs[0] & 0x380) >> 7;
	    double texp = hexp * x2 * Math.pow(2,pre);        
	    double tvideo = vexp * x2 * Math.pow(2,pre);
	    // Exposure is stored in microseconds, hence the factor 1e6.
	    adjstate.exposure = (texp * 1e6);
	    double expPx2 = (adjstate.exposure);
	    
	    // Compensate the exposure here
	    if (camerastate.modeETCM == IntX.CC('l', 'f') ||
	    	       camerastate.modeETCM == IntX.CC('p', 'f')) {
	    	// In fixed modes the decoded exposure is rounded down to a whole number of line times,
	    	// then one line time and integrb are added, e.g. 1000 with linetime 82.6 becomes 908.6
	    	// + 82.6 + 57 = 1048.2.
	    	expPx2 -= expPx2 % (adjstate.linetime * 1e6);
	    	expPx2 += (adjstate.linetime * 1e6);
	    	expPx2 += (adjstate.integrb * 1e6);
	    	adjstate.exposure = expPx2;
	    }
	    if (camerastate.modeETCM == IntX.CC('l', 'x') ||
 	       camerastate.modeETCM == IntX.CC('p', 'x')) {
 	    	// Flexible triggered modes round the exposure up to a whole microsecond.
 	    	adjstate.exposure = Math.ceil(adjstate.exposure);
 	    }
	    adjstate.framerate = 1 / (texp + tvideo + adjstate.trt);
	    
	    // Outside the level-controlled modes the decoded exposure is replaced by the camera
	    // state's own exposure.
	    if (camerastate.modeETCM != IntX.CC('l', 'x') &&
	        camerastate.modeETCM != IntX.CC('l', 'f')) {
		   	adjstate.exposure = camerastate.exposure;
	    }
 	    // The stored rate ends up as vbfields / 100, the same scaling used when the format was
 	    // written, replacing the value computed from the counters just above.
 	    adjstate.framerate = jxcformat_.pxform.vbfields / 100.0;

        // Set trigger mode
        if ((jpxcamcard_.initialargs[0] & 0x1) == 0)
            adjstate.triginput = 'n';
        else if ((jpxcamcard_.initialargs[0] & 0x10) == 0)
            adjstate.triginput = '+';
        else
            adjstate.triginput = '-';

        // Trigger input comes from bit 0x1 (off means 'n') and bit 0x10 (off means rising, on
        // means falling); framemode then sets the format's periodic mode from the same bits.
        framemode (camerastate, jxcformat_, jpxcamcard_);
    }
    
    

    /**
    * Derives the format and widget values from the camera state.
    */
    @Override
    void cameraToFormatAndWidgets (
			 CameraState camerastate_,
			 Jxcformat jxcformat_,
			 Jpxcamcard jpxcamcard_,
			 Jpxvidmode jpxvidmode_,
			 Jpxvidparm jpxvidparm_) {
	    // Free-run modes force single-shot arming with no trigger input and clear both the
	    // triggered bit 0x1 and the continuous bit 0x2.
	    BaslerA113State camerastate = (BaslerA113State)camerastate_;
	    if (camerastate.modeETCM == IntX.CC('f', 'x') ||
	    	camerastate.modeETCM == IntX.CC('f', 'f')) {
	    	adjstate.trigmode = 's';
	    	adjstate.triginput = 'n';
            jpxcamcard_.initialargs[0] &= ~0x1; // No external trigger
            jpxcamcard_.initialargs[0] &= ~0x2; // Not continuous
	    }
        // Any trigger input forces continuous arming and sets the triggered bit.
        if (adjstate.triginput != 'n') {
        	adjstate.trigmode = 'c';
            jpxcamcard_.initialargs[0] |= 0x1; // Triggered
        }
        // b is the horizontal binning divisor and a the vertical one; vertical binning also
        // lengthens the line time from 82.6e-6 to 88.3e-6 s.
        int b = 1;
        adjstate.linetime = 82.6e-6;
        int a = 1;
        if (camerastate.binning == 'v' || camerastate.binning == 'b') {
        	a = 2;
        	adjstate.linetime = 88.3e-6;
        }
        if (camerastate.binning == 'h' || camerastate.binning == 'b') {
        	b = 2;
        }
        if (camerastate.partialscan && (camerastate.modeETCM != IntX.CC('f', 'f') &&
	    camerastate.modeETCM != IntX.CC('p', 'f') &&
		camerastate.modeETCM != IntX.CC('l', 'f'))) {
    	    // Partial scan is honored only in flexible modes; its height is scanydim divided by
    	    // the vertical binning factor, and the width is always 1300 / b.
    	    jxcformat_.pxform.ydim = camerastate.scanydim / a;
    	    jxcformat_.pxform.xdim = 1300 / b;
            if (submodel == 2334) {
                jxcformat_.hoffset = 0;
                jxcformat_.voffset = 2;
            }
            if (submodel == 2323) {
                jxcformat_.hoffset = 0;
                jxcformat_.hoffset = 1;
                jxcformat_.voffset = 2;
            }
            // The minimum frame time fv counts scanned lines plus 5 at the line time, plus 5.7e-6
            // s for each of the 1025 - scanydim skipped lines, plus 44.8e-6 s. For scanydim 100
            // with no binning: 105*82.6e-6 + 925*5.7e-6 + 44.8e-6, about 0.01399 s.
            adjstate.fv = (camerastate.scanydim + 5) * adjstate.linetime
			        + ((1025 - camerastate.scanydim) * 5.7e-6
			        + 44.8e-6);
        }
        else {
            jxcformat_.pxform.ydim = 1030 / a;
    	    jxcformat_.pxform.xdim = 1300 / b;
            if (submodel == 2334) {
                jxcformat_.hoffset = 0;
                jxcformat_.voffset = 1;
            }
            if (submodel == 2323) {
                jxcformat_.hoffset = 0;
                jxcformat_.hoffset = 1;
                jxcformat_.voffset = 1;
            }
            // A full frame gives 1030 / a lines, and vertical binning halves the minimum frame
            // time 85.176e-3 s.
            adjstate.fv = 85.176e-3 / a;
        }		        
        // Horizontal binning halves the clock and so doubles the tick length used below.
        adjstate.camclock = 18e+6 / b;

	    // Binning widens the aspect on the opposite axis, e.g. vertical binning gives 60:30.
	    jxcformat_.pxform.xaspect = 30 * a;
	    jxcformat_.pxform.yaspect = 30 * b;

        if (camerastate.modeETCM == IntX.CC('f', 'x') ||
            camerastate.modeETCM == IntX.CC('p', 'x') ||
            camerastate.modeETCM == IntX.CC('l', 'x')) {
	        // integrb is 5e-6 s in flexible modes and 57e-6 s in fixed modes; it is used in the
	        // exposure compensation below.
	        adjstate.integrb = 5.0e-6;
	    }

	    if (camerastate.modeETCM == IntX.CC('f', 'f') ||
		camerastate.modeETCM == IntX.CC('p', 'f') ||
		camerastate.modeETCM == IntX.CC('l', 'f')) {
        	adjstate.integrb = 57.0e-6;
    	}
    	
        int hexp = 1;
        int vexp = 1;
        int pre = 0;
        // Starting rate is the fastest allowed frame: 1/(fv + linetime), e.g. 1/(0.085176 +
        // 0.0000826), about 11.73, without binning; the triggered branch recomputes it from the
        // exposure.
        adjstate.framerate = 1 / (adjstate.fv + adjstate.linetime);
        if (camerastate.modeETCM != IntX.CC('f', 'x') &&
		    camerastate.modeETCM != IntX.CC('f', 'f')) { // Frame rate is given at this point
    	    if (camerastate.modeETCM == IntX.CC('p', 'x') ||
       			camerastate.modeETCM == IntX.CC('p', 'f')) {
            	// Program modes always use a 20.0 exposure, since the external program pulse sets
            	// the real timing.
            	adjstate.exposure = 20.0;
            }
    	    double expPx2 = adjstate.exposure;

    	    // Compensate the exposure here
    	    if (camerastate.modeETCM == IntX.CC('l', 'f') ||
    	        camerastate.modeETCM == IntX.CC('p', 'f')) {
                // Fixed modes remove integrb, keep at least 5, round down to whole lines, then add
                // one line and integrb back, e.g. 1000 with integrb 57 and linetime 82.6: 943
                // becomes 908.6, then 991.2, then 1048.2.
                expPx2 -= (adjstate.integrb * 1e6);
                if (expPx2 < 5.0)
                    expPx2 = 5.0;
    	    	expPx2 -= expPx2 % (adjstate.linetime * 1e6);
    	    	expPx2 += (adjstate.linetime * 1e6);
    	    	expPx2 += (adjstate.integrb * 1e6);
    	    	adjstate.exposure = expPx2;
    	    }
    	    
            double x2 = 4.0 / adjstate.camclock;
            double texp = expPx2 / 1e6;
            // The video part of the period is whatever the requested rate leaves after trt and the
            // exposure, never negative, and is stretched so exposure plus video is at least fv;
            // the rate is then recomputed from the resulting period.
            double tvid = 1 / adjstate.framerate - adjstate.trt - texp;
            if (tvid < 0)
                tvid = 0;
	    	if (tvid + texp < adjstate.fv)
	    		tvid = adjstate.fv - texp;
            double per = tvid + adjstate.trt + texp;
            adjstate.framerate = 1 / per;

	        // Both times are converted to ticks; the loop then halves them and raises the
	        // prescaler until both fit 16 bits, e.g. 0.05 s is 225000 ticks, then 112500, then
	        // 56250 with pre 2.
	        hexp = (int)(texp/x2);
	        vexp = (int)(tvid/x2);

//          Guarantees the prescaler + exposure will fit
            while (pre < 7 && ( hexp > 65535 || vexp > 65535 )) {
                texp /= 2;
                tvid /= 2;
        	    hexp = (int)(texp/x2);
        	    vexp = (int)(tvid/x2);
	            pre++;
            }
            // When the prescaler reaches its limit of 7, counts that still exceed 65535 are
            // clipped to 65535.
            if( pre >= 7) {
                pre = 7;
                hexp = (int)Math.min(65535, texp/x2);
                vexp = (int)Math.min(65535, tvid/x2);
            }
	        // Counts are kept at least 1 so a zero never goes to the registers.
	        if (hexp < 1)
	            hexp = 1;
            if (vexp < 1)
	            vexp = 1;

        }
        else { // Frame rate is NOT given at this point
        	// In free-run modes the rate comes from the camera's frame period, read as
        	// milliseconds, and the counters keep their default 1 and prescaler 0.
        	adjstate.framerate = 1e3 / (camerastate.frameperiod);
        }
	    // The upper half of initialargs[1] is cleared before hexp goes in.
	    jpxcamcard_.initialargs[1] &= 0xffff;
	    jpxcamcard_.initialargs[1] |= hexp << 16;
        // The 0xfc7f mask clears the prescaler bits 7 to 9 and every bit above bit 15, so the old
        // vexp is gone before pre and vexp are or-ed in.
        jpxcamcard_.initialargs[0] &= 0xfc7f;
        jpxcamcard_.initialargs[0] |= pre << 7;
        jpxcamcard_.initialargs[0] |= vexp << 16;

	    // The rate is stored as vbfields per vbsecs of 100 seconds, e.g. 11.73 frames/s becomes
	    // 1172 per 100 s.
	    jxcformat_.pxform.vbfields = (int)(adjstate.framerate * 100.0);
        jxcformat_.pxform.vbsecs = 100;
        // The timeout is twice the ceiling of 1000 / vbfields, e.g. 1172 gives 2.
        jxcformat_.timeout = 2 * (int)Math.ceil(1000.0 /
    		    jxcformat_.pxform.vbfields);

        framemode (camerastate, jxcformat_, jpxcamcard_);
    }

    /**
    * Derives the camera state and format from the widget values.
    */
    @Override
    void widgetsToCameraAndFormat (
			 CameraState camerastate_,
			 Jxcformat jxcformat_,
			 Jpxcamcard jpxcamcard_,
			 Jpxvidmode jpxvidmode_,
			 Jpxvidparm jpxvidparm_,
			 Object muiinput_) {
        // Unlike cameraToFormatAndWidgets, both register words are rebuilt from zero, so every bit
        // comes from the widgets; bits 0x4 and 0x8 are always set.
        BaslerA113State camerastate = (BaslerA113State)camerastate_;
        jpxcamcard_.initialargs[0] = jpxcamcard_.initialargs[1] = 0;

        jpxcamcard_.initialargs[0] |= 0x4;
        jpxcamcard_.initialargs[0] |= 0x8;
        // Any trigger input forces continuous arming, and continuous arming sets bit 0x2.
        if (adjstate.triginput != 'n') {
        	adjstate.trigmode = 'c';
        	jpxcamcard_.initialargs[0] |= 0x1; // Triggered
        }
        if(adjstate.trigmode == 'c') {
        	jpxcamcard_.initialargs[0] |= 0x2; // Continuous
        }        
        // After an exposure edit the rate is reset to the fastest frame, so the period below is
        // rebuilt around the new exposure.
        if (muiinput_ == ni_exposure)
        	adjstate.framerate = 1 / (adjstate.fv + adjstate.linetime);
	    int hexp = 1;
        int vexp = 1;
        int pre = 0;	    	
	    if (camerastate.modeETCM != IntX.CC('f', 'x') &&
	    	camerastate.modeETCM != IntX.CC('f', 'f')) {
        	if (camerastate.modeETCM == IntX.CC('p', 'x') ||
        		camerastate.modeETCM == IntX.CC('p', 'f')) {
        		adjstate.exposure = 20.0;
        	}
        	double expPx2 = adjstate.exposure;

        	// Compensate the exposure here
        	if (camerastate.modeETCM == IntX.CC('l', 'f') ||
        		    	    camerastate.modeETCM == IntX.CC('p', 'f')) {
            	    // Fixed-mode compensation here removes integrb, keeps at least 5, rounds down
            	    // to whole lines and adds half a line without adding integrb back, e.g. 1000
            	    // with integrb 57 and linetime 82.6 gives 908.6 + 41.3 = 949.9.
            	    expPx2 -= (adjstate.integrb * 1e6);
                    if (expPx2 < 5.0)
                    	expPx2 = 5.0;
        	    	expPx2 -= expPx2 % (adjstate.linetime * 1e6);
        	    	expPx2 += (0.5 * adjstate.linetime * 1e6);
        	    	adjstate.exposure = expPx2;
        	    }

            double x2 = 4.0 / adjstate.camclock;
            double texp = expPx2 / 1e6;
            // Same period and prescaler fitting as in cameraToFormatAndWidgets: video time is not
            // negative, exposure plus video is at least fv, and counts are halved until 16 bits
            // suffice or the prescaler reaches 7.
            double tvid = 1 / adjstate.framerate - adjstate.trt - texp;
            if (tvid < 0)
                tvid = 0;
            if (tvid + texp < adjstate.fv)
            	tvid = adjstate.fv - texp;
            double per = tvid + adjstate.trt + texp;
            adjstate.framerate = 1 / per;

            hexp = (int)(texp/x2);
            vexp = (int)(tvid/x2);

//            Guarantees the prescaler + exposure will fit         
            while (pre < 7 && ( hexp > 65535 || vexp > 65535 )) {
                    texp /= 2;
                    tvid /= 2;
            	    hexp = (int)(texp/x2);
            	    vexp = (int)(tvid/x2);
                    pre++;
            }
            if( pre >= 7) {
                pre = 7;
                hexp = (int)Math.min(65535, texp/x2);
                vexp = (int)Math.min(65535, tvid/x2);
            }
            if (hexp < 1)
                hexp = 1;
            if (vexp < 1)
                vexp = 1;
	    }
	    else { // Frame rate is NOT given at this point
        	adjstate.framerate = 1e3 / (camerastate.frameperiod);
	    }
    	// The registers were zeroed at the start, so or-ing places hexp, pre and vexp without
    	// masking.
    	jpxcamcard_.initialargs[1] |= hexp << 16;
    	jpxcamcard_.initialargs[0] |= pre << 7;
        jpxcamcard_.initialargs[0] |= vexp << 16;
        
	    // Rate and timeout use the same vbfields / vbsecs scaling as cameraToFormatAndWidgets.
	    jxcformat_.pxform.vbfields = (int)(adjstate.framerate * 100.0);
        jxcformat_.pxform.vbsecs = 100;
        jxcformat_.timeout = 2 * (int)Math.ceil(1000.0 /
    		    jxcformat_.pxform.vbfields);

        // Trigger input sets or clears bit 0x1 and picks the edge with bit 0x10, which
        // formatToCameraAndWidgets decodes the same way.
        switch (adjstate.triginput) {
	        case 'n':
	            jpxcamcard_.initialargs[0] &= ~0x1;
	            break;
	        case '+':
	            jpxcamcard_.initialargs[0] |= 0x1;
	            jpxcamcard_.initialargs[0] &= ~0x10;
	            break;
	        case '-':
	            jpxcamcard_.initialargs[0] |= 0x1;
	            jpxcamcard_.initialargs[0] |= 0x10;
	            break;
        }

        // framemode runs last so it sees the final trigger and continuous bits.
        framemode (camerastate, jxcformat_, jpxcamcard_);
    }
    
    /**
     * Chooses the format's periodic value from bits 0x1 and 0x2 of initialargs[0] and the mode: 2
     * for triggered but not continuous, 1 for continuous, 4 otherwise; free-run modes always end
     * with 1 whatever the bits.
     */
    private void
    framemode (BaslerA113State camerastate, Jxcformat jxcformat_, Jpxcamcard jpxcamcard_) {
        // Adjust framemode based on the camera function
        if ((jpxcamcard_.initialargs[0] & 0x1) != 0 &&
        	(jpxcamcard_.initialargs[0] & 0x2) == 0 && camerastate.modeETCM != IntX.CC('f', 'x' )
        	&& camerastate.modeETCM != IntX.CC('f', 'f')) {
        	// Triggered, single shot
        	jxcformat_.pxform.periodic = 2;
        }
        else if((jpxcamcard_.initialargs[0] & 0x2) != 0 &&
                camerastate.modeETCM != IntX.CC('f', 'x') &&
                camerastate.modeETCM != IntX.CC('f', 'f')) {
        	// Continuous mode
        	jxcformat_.pxform.periodic = 1;
        }
        else {
        	// Reached for free-run modes and for triggered modes with neither bit set; free-run is
        	// overridden just below.
        	jxcformat_.pxform.periodic = 4;
        }
        if (camerastate.modeETCM == IntX.CC('f', 'x') ||
        	camerastate.modeETCM == IntX.CC('f', 'f')	) {
        	// This check comes last so free-run modes get 1 even when trigger bits were left set.
        	jxcformat_.pxform.periodic = 1;
        }
    }

    /**
     * White balance panel built with this window's camera controller; it supplies its own standard
     * filter name and the preset table that enumModeParms walks.
     */
    class WhiteBalance2Panel
        extends PIXCIDXXWhiteBalance3Panel {

        public
        WhiteBalance2Panel (
            CameraControlPanel panel,
            Kpxlib pxl,
            VideoImageObj videoimageobj,
            ImageVorkerVideo imagevorker,
            PIXCIDXXWhiteBalanceParms parms,
            int panoptions) {
            // The requested panel options are passed on unchanged.
            super (panel, pxl, videoimageobj, imagevorker, parms, panoptions | 0);
        }

        /**
         * Name shown for the standard filter entry.
         */
        @Override
        protected String
        nameOfStdFilter () { return "B&W 486"; }

        /**
        * Returns indexed parameters.
        */
        @Override
        protected boolean
        enumModeParms(final int index, final PIXCIDXXWhiteBalanceParms.WBC parms) {
            // indexToTriplet returns -1 past the last preset, which ends the enumeration with
            // false; otherwise its result packs s in bits 16 to 23, t in bits 8 to 15 and f in
            // bits 0 to 7.
            if (indexToTriplet(index) == -1)
                return false;
            int s = indexToTriplet(index) >> 16 & 0xff;
            int t = (indexToTriplet(index) >> 8 & 0xff);
            int f = (indexToTriplet(index) >> 0 & 0xff);

            parms.vidimage = new Kpxvidimage();

            // The Bayer argument is chosen from f only when option 0x200 is clear; an f outside 0
            // to 4 leaves the fresh Kpxvidimage's value.
            if ((options & 0x200) == 0) {
                switch (f) {
                case 0:
                	parms.vidimage.bp.arg[0] = 0x1B;
                    break;
                case 1:
                	parms.vidimage.bp.arg[0] = 0x33;
                    break;
                case 2:
                	parms.vidimage.bp.arg[0] = 0x0F;
                    break;
                case 3:
                	parms.vidimage.bp.arg[0] = 0x12;
                    break;
                case 4:	
                	parms.vidimage.bp.arg[0] = 0x00;
                    break;
                }
            }

            // The preset is selected by s*_ncqmodes()+t; the odd cases 3, 5 and 7 are the
            // saturated forms of 2, 4 and 6 and add saturation 110, color-space mode 1 and a 1.1
            // saturation matrix.
            switch (s*_ncqmodes()+t) {
            case 2: // indoor
            	parms.vidimage.wb.brightreference[0][0] = 180;
            	parms.vidimage.wb.brightreference[0][1] = 141;
            	parms.vidimage.wb.brightreference[0][2] = 95;
            	parms.vidimage.wb.brighttarget[0][0] = 180;
            	parms.vidimage.wb.darkreference[0][0] = 0;
            	parms.vidimage.wb.gamma[0][0] = 450;
    			parms.saturation = 100;
                parms.vidimage.cs.mode = 0;
                parms.vidimage.cs.order = 1;
           	    parms.vidimage.wb.mode = 3;
                break;
            case 3: // indoor saturated
            	parms.vidimage.wb.brightreference[0][0] = 180;
            	parms.vidimage.wb.brightreference[0][1] = 141;
            	parms.vidimage.wb.brightreference[0][2] = 95;
            	parms.vidimage.wb.brighttarget[0][0] = 180;
            	parms.vidimage.wb.darkreference[0][0] = 0;
            	parms.vidimage.wb.gamma[0][0] = 450;
	           	// The saturation matrix is written into csintorgb, which the code after the switch
	           	// may copy into ccintorgb.
	           	setSaturationAndBrightness(
        		parms.csintorgb,
	           	1.1,
	           	1);
                parms.saturation = 110;
                parms.vidimage.cs.mode = 1;
        		parms.vidimage.cs.order = 1;
           	    parms.vidimage.wb.mode = 3;
        	    break;
            case 4: // outdoor
            	parms.vidimage.wb.brightreference[0][0] = 191;
            	parms.vidimage.wb.brightreference[0][1] = 220;    
            	parms.vidimage.wb.brightreference[0][2] = 112;
            	parms.vidimage.wb.brighttarget[0][0] = 220;
            	parms.vidimage.wb.gamma[0][0] = 450;
                parms.saturation = 100;
                parms.vidimage.cs.mode = 0;
                parms.vidimage.cs.order = 1;
           	    parms.vidimage.wb.mode = 3;
                break;
            case 5: // outdoor saturated    
            	parms.vidimage.wb.brightreference[0][0] = 191;
            	parms.vidimage.wb.brightreference[0][1] = 220;    
            	parms.vidimage.wb.brightreference[0][2] = 112;
            	parms.vidimage.wb.brighttarget[0][0] = 220;
            	parms.vidimage.wb.gamma[0][0] = 450;
	           	setSaturationAndBrightness(
        		parms.csintorgb,
	           	1.1,
	           	1);
                parms.saturation = 110;
                parms.vidimage.cs.mode = 1;
        		parms.vidimage.cs.order = 1;
           	    parms.vidimage.wb.mode = 3;
                break;
            case 6: // fluorescent
            	parms.vidimage.wb.brightreference[0][0] = 222;
            	parms.vidimage.wb.brightreference[0][1] = 127;
            	parms.vidimage.wb.brightreference[0][2] = 80;
            	parms.vidimage.wb.brighttarget[0][0] = 222;
            	parms.vidimage.wb.darkreference[0][0] = 0;
            	parms.vidimage.wb.gamma[0][0] = 450;
                parms.saturation = 100;
                parms.vidimage.cs.mode = 0;
    			parms.vidimage.cs.order = 1;
           	    parms.vidimage.wb.mode = 3;
                break;
            case 7: // fluorescent saturated
            	parms.vidimage.wb.brightreference[0][0] = 222;
            	parms.vidimage.wb.brightreference[0][1] = 127;
            	parms.vidimage.wb.brightreference[0][2] = 80;
            	parms.vidimage.wb.brighttarget[0][0] = 222;
            	parms.vidimage.wb.darkreference[0][0] = 0;
            	parms.vidimage.wb.gamma[0][0] = 450;
	           	setSaturationAndBrightness(
        		parms.csintorgb,
	           	1.1,
	           	1);
                parms.saturation = 110;
                parms.vidimage.cs.mode = 1;
        		parms.vidimage.cs.order = 1;
           	    parms.vidimage.wb.mode = 3;
                break;
            default: // default
                parms.vidimage.cs.mode = 0;
    	       	parms.vidimage.cs.order = 1;
	       	    parms.vidimage.wb.mode = 3;
            	parms.vidimage.wb.gamma[0][0] = 450;
			    parms.saturation = 100;
                }
            
	            // ccintorgb is the identity for color-space mode 0 or when saturation is not 100;
	            // only mode 1 at saturation 100 copies csintorgb.
	            if (parms.vidimage.cs.mode == 0)
	            	setIdentity(parms.ccintorgb);
	            else {
                    if (parms.saturation != 100)
            	    	setIdentity(parms.ccintorgb);
                    else
            	    	LinearAlgebra.copy(parms.ccintorgb,
            	    			parms.csintorgb);
                }    
                // Entry [0][0] of gamma, dark reference and bright target is spread to all three
                // components of rows 0 and 1; bright reference keeps its three row-0 values and
                // copies them into row 1.
                for (int j = 0; j < 2; j++) {
                	parms.vidimage.wb.gamma[j][0] =
                		parms.vidimage.wb.gamma[j][1] =
                    		parms.vidimage.wb.gamma[j][2] =
                    			parms.vidimage.wb.gamma[0][0];
                	parms.vidimage.wb.darkreference[j][0] =
                		parms.vidimage.wb.darkreference[j][1] =
                    		parms.vidimage.wb.darkreference[j][2] =
                    			parms.vidimage.wb.darkreference[0][0];
                	parms.vidimage.wb.brighttarget[j][0] =
                		parms.vidimage.wb.brighttarget[j][1] =
                			parms.vidimage.wb.brighttarget[j][2] =
                				parms.vidimage.wb.brighttarget[0][0];
                	parms.vidimage.wb.brightreference	[j][0] = parms.vidimage.wb.brightreference[0][0];
                	parms.vidimage.wb.brightreference	[j][1] = parms.vidimage.wb.brightreference[0][1];
                	parms.vidimage.wb.brightreference	[j][2] = parms.vidimage.wb.brightreference[0][2];
                }
                // Any index that indexToTriplet accepts yields a preset, unknown ones falling to
                // the default case.
                return true;
        }
    }
}
