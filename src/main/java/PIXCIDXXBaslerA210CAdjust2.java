/*
 * Builds the capture-adjust window for one Basler A210/A201 unit and keeps three views in step:
 * the camera state, the adjust state (PIXCIDXXBaslerA210CState) and the board's video format with
 * its jpxcamcard.initialargs words. The constructor takes working copies of per-unit state from
 * PIXCIDXXBaslerA210CParms.keeper, builds the widgets and calls getMuiInput and setMuiDisable
 * before the card panels exist. The three conversion methods run ratecalc, then framemode, to turn
 * exposure and frame rate into tick counts and a binary scale packed into initialargs. dispose
 * writes the working copies back to the keeper slot for getUnitID().
 */
import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

class PIXCIDXXBaslerA210CAdjust2 extends XCAPCaptureAdjust2
			implements MuiInputee {

	MuiDoxInput dox_mode;
	MuiNumInput ni_framerate;
	MuiNumInput ni_exposure;
	MuiNumInput ni_trigerate;
	MuiListInput lst_triggerinput;
	MuiListInput lst_expmode;
	/**
	 * Holds the frame-rate and retrigger-period inputs; setMuiDisable chooses which one is on show
	 * from the trigger input.
	 */
	MuiFlip flp_framerate;

	int submodel;

	/**
	 * Working copy of the adjust state; captadjparms points at the same object, and only dispose
	 * stores a clone of it back in the keeper.
	 */
	PIXCIDXXBaslerA210CState adjstate = null;
    CameraControlRS232 pan_camctrl; //saved for dispose()
	/**
	 * card is the outer card panel and card0 the inner Buf/Trig panel; both stay null until late
	 * in the constructor.
	 */
	MuiCard card, card0;
	
	public PIXCIDXXBaslerA210CAdjust2 (
			MuiFrame frame, Kpxlib kpxlib, VideoImageObj imageeObj,
			ImageVorkerVideo ivstsrc, int xcapJflags, int submodel,
			String name) {
		super (frame, kpxlib, imageeObj, ivstsrc, true, xcapJflags);
		this.submodel = submodel;

        // Bit 1 of xcapJflags forces default camera state; otherwise a saved slot is reused, and a
        // slot is created when empty.
        if((xcapJflags & 1) != 0
        		|| PIXCIDXXBaslerA210CParms.keeper.camstate[getUnitID()] == null) {
        	PIXCIDXXBaslerA210CParms.keeper.camstate[getUnitID()] =
        			new BaslerA210CState();
        }
        
        if((xcapJflags & 1) != 0
        		|| PIXCIDXXBaslerA210CParms.keeper.adjstate[getUnitID()] == null) {
        	// The adjust state gets the same rule; a saved one is cloned, so edits stay out of the
        	// keeper until dispose.
        	captadjparms = adjstate = new PIXCIDXXBaslerA210CState();
        } else {
        	captadjparms = adjstate = (PIXCIDXXBaslerA210CState)
        			PIXCIDXXBaslerA210CParms.keeper.adjstate[getUnitID()].clone();
        }

        // Bit 4 of xcapJflags resets only the serial parameters, independently of bit 1.
        if((xcapJflags & 4) != 0
        		|| PIXCIDXXBaslerA210CParms.keeper.rs232parm[getUnitID()] == null) {
        	PIXCIDXXBaslerA210CParms.keeper.rs232parm[getUnitID()] =
        			new RS232SerialControlParms();
        }
		// The window works on a clone, so the keeper slot changes only when dispose saves the
		// panel's state.
		camstate = (BaslerA210CState)
				PIXCIDXXBaslerA210CParms.keeper.camstate[getUnitID()].clone();
        
        // Only submodel 2338 keeps white-balance parameters, and it is the only one that gets the
        // Toucan card below.
        if(submodel == 2338 && ((xcapJflags & 1) != 0
        		|| PIXCIDXXBaslerA210CParms.keeper.toucanparms[getUnitID()] == null)) {
        	PIXCIDXXBaslerA210CParms.keeper.toucanparms[getUnitID()] =
        			PIXCIDXXToucanWBParms.getKeeperCopy();
        }

        // Submodels 2335, 2337 and 2338 map to "A210" and 2340 to "A201"; any other value leaves
        // the name empty.
        String modelName="";
		switch(submodel) {
		case 2335:
			modelName = "A210";
			break;
		case 2337:
			modelName = "A210";
			break;
		case 2338:
			modelName = "A210";
			break;
		case 2340:
			modelName = "A201";
			break;
		}

		// Bit 0x40 of xcapJflags makes the control panel use NOSHOWANDTELL; the panel edits the
		// cloned camstate.
		camctrl = pan_camctrl = new BaslerA210CControl(this,
				(BaslerA210CState) camstate,
       			PIXCIDXXBaslerA210CParms.keeper.rs232parm[getUnitID()],
				name, modelName, (xcapJflags & 0x40) != 0 ? CameraControlPanel.NOSHOWANDTELL : 0);

		MoiFrases frases = new MoiFrases (getClass());

        
		// The choice is bound to the camera state's expmode, not to adjstate, so muiAction passes
		// changes to the control panel's own list.
		lst_expmode = new MuiListInput (this,
    			new RefIntVar (((BaslerA210CState)camstate).expmode),
    			frases, "Camera Exp. Mode", MuiStyle1.intWidth, true,
    			32);
    	lst_expmode.addItem (frases, "Free Run Prog.",
        		IntX.CC ('p','f'));
    	lst_expmode.addItem (frases, "EXSYNC Level",
        		IntX.CC ('l','x'));
    	lst_expmode.addItem (frases, "EXSYNC Prog.",
        		IntX.CC ('p','x'));
        lst_expmode.fixVar();
        lst_expmode.setTip (frases,
        		"Camera's operating mode; a duplicate of the " +
        		"Exposure Mode control for convenience."+
        		" See the Basler camera's manual for more information.");

    	dox_mode = new MuiDoxInput (this,
				new RefIntVar (adjstate.trigmode), -1, true,
				131072);
		dox_mode.add (frases, "Single Shot", 's', true);
		dox_mode.add (frases, "Continuous", 'c', true);
		dox_mode.fixVar();
		dox_mode.setTip (frases,
				"In camera modes where initiation of each exposure is" +
				" controlled externally (to the camera)," +
				" whether the imaging board is to continuously generate" +
				" periodic exposure pulses.");

		lst_triggerinput = new MuiListInput (this,
				new RefIntVar (adjstate.triginput), frases,
				"Trigger Input", MuiStyle1.intWidth, true,
				32);
		lst_triggerinput.addItem (frases, "None", 'n');
		lst_triggerinput.addItem (frases, "Rising Edge", '+');
		lst_triggerinput.addItem (frases, "Falling Edge", '-');
		lst_triggerinput.fixVar();
		lst_triggerinput.setTip (frases,
				"In camera modes where initiation of each exposure is" +
				" controlled externally (to the camera)," +
				" how each single exposure is to be triggered:" +
				" By clicking Snap (no external trigger)," +
				" the rising edge of an external trigger," +
				" or the falling edge of an external trigger.");

		ni_framerate = new MuiNumInput (this, frases, "Controlled Frame Rate",
				null, new RefDblVar (adjstate.framerate),
				new MoiConstraintDblFreq (0.536, 32.0),
				new MoiStrDblFreq (102, 3, MuiStyle1.intWidth,
						786438, 262144,
						262144),
				new MoiIncDecDbl (1.0), MuiStyle1.intWidth,
				-1069481952);
		ni_framerate.setTip (frases,
				"In camera modes where the initiation of each exposure is" +
				" controlled externally (to the camera) and where the" +
				" imaging board is generating periodic exposure pulses," +
				" the period, or rate, of the exposure pulses.");

		ni_trigerate = new MuiNumInput (this, frases, "Min. Retrigger Period",
				null, new RefDblVar (adjstate.framerate),
				new MoiConstraintDblFreq (0.536, 32.0),
				new MoiStrDblFreq (102, 3, MuiStyle1.intWidth,
						786528, 64,
						262144),
				new MoiIncDecDbl (1e-1), MuiStyle1.intWidth,
				-1069481952);
		ni_trigerate.setTip (frases,
				"The minimum period after application of one trigger" +
				" during which any additional triggers are ignored.");

		ni_exposure = new MuiNumInput (this, frases, "Controlled Exposure",
				null, new RefDblVar (adjstate.exposure),
				new MoiConstraintDblTime (139.6,
						4 * Math.pow(2, 7) * Math.pow(2, 16) / 25.0),
				new MoiStrDblTime (102, 3, MuiStyle1.intWidth,
						131079, 2,
						1),
				new MoiIncDecDbl (1.0), MuiStyle1.intWidth,
				-1069481952);
		ni_exposure.setTip (frases,
				"In camera modes where the duration of each exposure" +
				" is controlled externally (to the camera) and by the" +
				" imaging board, the duration of the exposure pulses.");

        // The flip is given both inputs; setMuiDisable later chooses which one is visible.
        flp_framerate = new MuiFlip();
        flp_framerate.addFlip(102, ni_framerate);
        flp_framerate.addFlip(116, ni_trigerate);
		// Reads the widget values into adjstate, then sets their enabled state; card and card0 are
		// still null here, which setMuiDisable checks.
		getMuiInput (null);
		setMuiDisable (camstate);

		MuiBoxN boxt = new MuiBoxN (frases, "Trigger", new GridBagLayout(),
				3407872);
		AwtX.gridBagAdd (boxt, 0,-1,1,1, GridBagConstraints.EAST,
				lst_expmode);
		AwtX.gridBagAdd (boxt, 0,-1,1,1, GridBagConstraints.EAST,
				flp_framerate);
		AwtX.gridBagAdd (boxt, 0,-1,1,1, GridBagConstraints.EAST,
				ni_exposure);
		AwtX.gridBagAdd (boxt, 0,-1,1,1, GridBagConstraints.EAST,
				lst_triggerinput);
		AwtX.gridBagAdd (boxt, 0,-1,1,1, GridBagConstraints.EAST,
				dox_mode, MuiStyle.getScaledVerticalInsets (50));

		MuiBoxN boxres = new MuiBoxN (frases, "Resolution", new GridBagLayout(),
				3407872);
		AwtX.gridBagAdd (boxres, 0,-1,1,1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL,
				btn_aoiall, MuiStyle.getScaledVerticalInsets());
		AwtX.gridBagAdd (boxres, 0,-1,1,1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL,
				btn_aoisub);

		// card0 is placed inside the "Capt" card, so showing the trigger box takes both setCard
		// calls in setMuiDisable.
		card0 = new MuiCard (393216);
		card0.addCard (frases, "Buf", "Capt Buf", box_bufs);
		card0.addCard (frases, "Trig", "Capt Trig", boxt);

		card = new MuiCard (1310720);
        card.addCard (frases, "Capt", new MuiBox1 (frases, "Capture",
        		new MuiBorderPanel (null,null, card0, null, box_live)));
		card.addCard (frases, "Preset", pan_saved);
        if(submodel == 2338) {
            card.addCard (frases, "Toucan", new MuiBox1 (frases, "Toucan",
            		new PIXCIDXXBaslerA201ToucanWBPanel (kpxlib, imageeObj,
            		ivstsrc, PIXCIDXXBaslerA210CParms.keeper.toucanparms[getUnitID()],
            		true)));
        }
        
		swingSetLayout (new BorderLayout());
		swingAdd ("Center", new MuiBox1 (name, pan_camctrl));
		swingAdd ("West",
				new MuiBox1 (imageeObj == null ? kpxlib.getBoardName()
						: kpxlib.modelName (kpxlib.getConfModel (
								imageeObj.getUnitID()), true), card));
		pack();
		setVisible (true);
		super.setHooks();
	}

	/**
	 * Saves the camera state, serial parameters and a clone of adjstate into this unit's keeper
	 * slot before releasing the control panel; a camera state of another class is not stored.
	 */
	public void dispose() {
		if(pan_camctrl != null) {
			try {
				PIXCIDXXBaslerA210CParms.keeper.camstate[getUnitID()] =
				(BaslerA210CState) pan_camctrl.getCameraState();
			} catch(ClassCastException e) {}
			PIXCIDXXBaslerA210CParms.keeper.rs232parm[getUnitID()] =
					(RS232SerialControlParms) pan_camctrl.getRS232Parms();
    		PIXCIDXXBaslerA210CParms.keeper.adjstate[getUnitID()] =
    				(PIXCIDXXBaslerA210CState) adjstate.clone();
		}
		if(pan_camctrl != null) {
			pan_camctrl.dispose();
		}
		super.dispose();
	}

    public static int getAdjustPanelType() {
        return TYPECAMERACUSTOM;
    }

	/**
	 * With ia null every value is read; otherwise only the input that fired changes framerate.
	 * Both rate inputs are bound to framerate, and with null the retrigger input is read last.
	 */
	void getMuiInput (Object ia) {
		adjstate.trigmode = dox_mode.getTheVar().get();
		adjstate.triginput = lst_triggerinput.getTheVar().get();
		adjstate.exposure = ((RefDbl) ni_exposure.getTheVar()).get();
		if(ia == null || ia == ni_framerate) {
			adjstate.framerate = ((RefDbl) ni_framerate.getTheVar()).get();
		}
		if(ia == null || ia == ni_trigerate) {
			adjstate.framerate = ((RefDbl) ni_trigerate.getTheVar()).get();
		}
		super.getMuiInput (ia);
	}
	
	/**
	 * Pushes adjstate and the camera expmode back into the widgets; both rate inputs show the same
	 * framerate value.
	 */
	void setMuiInput() {
		lst_expmode.updateVar (((BaslerA210CState)camstate).expmode);
		dox_mode.updateVar (adjstate.trigmode);
		ni_framerate.updateVar (adjstate.framerate);
		ni_trigerate.updateVar (adjstate.framerate);
		ni_exposure.updateVar (adjstate.exposure);
		lst_triggerinput.updateVar (adjstate.triginput);
		super.setMuiInput();
	}

	/**
	 * Enables controls from the mode: with the "Free Run Prog." code every trigger control is off;
	 * exposure is on only with the "EXSYNC Level" code; the retrigger period only with an edge
	 * trigger.
	 */
	void setMuiDisable (CameraState camstate,
			Jxcformat form, Jpxcamcard jpxcamcard, Jpxvidmode modex) {
		BaslerA210CState a210cstate = (BaslerA210CState) camstate;

		lst_expmode.setActive (pan_camctrl.isChannelOpenOrOffline(), 0);

		// Earlier active states are kept so a control that has just become active can be brought
		// into view.
		boolean wasmode = dox_mode.getActive();
		boolean wastriginput = lst_triggerinput.getActive();
		boolean wasframerate = ni_framerate.getActive();
		boolean wasexposure = ni_exposure.getActive();
		boolean wastrigerate = ni_trigerate.getActive();

		dox_mode.setActive (a210cstate.expmode !=
				IntX.CC ('p','f'), 0);
		lst_triggerinput.setActive (a210cstate.expmode !=
				IntX.CC ('p','f'), 0);
		ni_framerate.setActive (a210cstate.expmode !=
				IntX.CC ('p','f')
				&& adjstate.triginput == 'n'
				&& adjstate.trigmode != 's', 0);
		ni_exposure.setActive (a210cstate.expmode ==
				IntX.CC ('l','x'), 0);
		ni_trigerate.setActive (adjstate.triginput == '+'
				|| adjstate.triginput == '-', 0);

		// An edge trigger shows the retrigger input and anything else the frame-rate input; both
		// write the same field.
		flp_framerate.setFlip (adjstate.triginput == '+'
				|| adjstate.triginput == '-' ? 116
				: 102);
		// If any control went from inactive to active, the Capt card and Trig sub-card are shown;
		// an unknown card name is ignored.
		if(!wasmode && dox_mode.getActive()
				|| !wastriginput && lst_triggerinput.getActive()
				|| !wasframerate && ni_framerate.getActive()
				|| !wasexposure && ni_exposure.getActive()
				|| !wastrigerate && ni_trigerate.getActive()) {
			try {
				if(card != null && card0 != null) {
					card.setCard ("Capt");
					card0.setCard ("Trig");
				}
			} catch(IllegalArgumentException e) {
			}
		}

		super.setMuiDisable (camstate, form, jpxcamcard, modex);
	}
	
	void setMuiConstraints (CameraState camstate,
			Jxcformat form, Jpxcamcard jpxcamcard, Jpxvidmode modex) {
		BaslerA210CState a210cstate = (BaslerA210CState) camstate;

		double minfr = 0.536;
        // The upper frame-rate limit is 1000 divided by the camera's minimum frame period for the
        // current state.
        double maxfr = 1000.0 / BaslerA210CControl.infoMinFramePeriod (a210cstate);
		double mine = 20.0;
		// 4·2^7·2^16/25 = 1342177.28 µs, the longest exposure: 0xffff+1 ticks of 4/25 µs at the
		// top scale 2^7.
		double maxe = 4 * Math.pow(2, 7) * Math.pow(2, 16) / 25.0;
		ni_framerate.setConstraintsAndFix (
				new MoiConstraintDblFreq (minfr, maxfr));
		ni_trigerate.setConstraintsAndFix (
				new MoiConstraintDblFreq (minfr, maxfr));

		ni_exposure.setConstraintsAndFix (
				new MoiConstraintDblTime (mine, maxe));

		// Clamps the stored values too, so a stale frame rate or exposure cannot fall outside the
		// new limits.
		adjstate.framerate = Math.min (maxfr,
				Math.max(minfr, adjstate.framerate));
		adjstate.exposure = Math.min (maxe,
				Math.max(mine, adjstate.exposure));
	}

	/**
	 * A camera-mode change is passed to the control panel's own list and action, then returns
	 * without the base handler; other inputs update adjstate before muiAction1.
	 */
	public void muiAction (Object actor, Object arg, Object extra) {
		if(actor == lst_expmode) {
            ((BaslerA210CControl) pan_camctrl).lst_expmode.updateVar(
                                                    lst_expmode.getTheVar().get());
            ((BaslerA210CControl) pan_camctrl).muiAction(
                                ((BaslerA210CControl) pan_camctrl).lst_expmode, null);
			return;
		} else if(actor instanceof MuiInput) {
			getMuiInput (actor);
		}
		super.muiAction1 (actor, arg);
	}

	void formatToCameraAndWidgets (CameraState camstate, 
			Jxcformat form, Jpxcamcard jpxcamcard, Jpxvidmode modex,
			Jpxvidparm vidparm) {
		BaslerA210CState a210cstate = (BaslerA210CState) camstate;

		// binning keeps the horizontal factor in its high byte and the vertical factor in its low
		// byte.
		int xn = a210cstate.aoiWidth / ((a210cstate.binning & 0xff00) >> 8);
		int yn = a210cstate.aoiHeight / (a210cstate.binning & 0xff);

		// An odd width is stored as twice the width with horizontal binning 2; 501 becomes
		// aoiWidth 1002 with high byte 2, and 640 stays 640 with factor 1.
		if(xn != form.pxform.xdim) {
			a210cstate.aoiWidth = form.pxform.xdim;
			if((a210cstate.aoiWidth & 1) != 0) {
				a210cstate.aoiWidth *= 2;
				a210cstate.binning &= 0x00ff;
				a210cstate.binning |= 0x0200;
			} else {
				a210cstate.binning &= 0x00ff;
				a210cstate.binning |= 0x0100;
			}
		}
		
		if(yn != form.pxform.ydim) {
			a210cstate.aoiHeight = form.pxform.ydim;
			if((a210cstate.aoiHeight & 1) != 0) {
				a210cstate.aoiHeight *= 2;
				a210cstate.binning &= 0xff00;
				a210cstate.binning |= 0x02;
			} else {
				a210cstate.binning &= 0xff00;
				a210cstate.binning |= 0x01;
			}
		}

		// One tick lasts 4 camera clocks; at the default 25 MHz that is 160 ns.
		double ticktime = 4. / adjstate.camclock;
		int txif = (jpxcamcard.initialargs[1] >> 16) & 0x0000ffff;
		int tyff = (jpxcamcard.initialargs[0] >> 16) & 0x0000ffff;

		// Bits 7 to 9 of the first word hold the power-of-two scale shared by both counts.
		int internal_scale = ((jpxcamcard.initialargs[0] & 0x00000380)>> 7); //2^
		double ex = txif * ticktime * Math.pow(2, internal_scale);
		double efr = tyff * ticktime * Math.pow(2, internal_scale);

		// Decoding txif 156, tyff 48828 at scale 2 gives 99.84 µs, rounded up to 100, and a rate
		// of about 1/(0.0000998 + 0.03125) ≈ 31.9 Hz.
		adjstate.exposure = ex * 1.e6; //seconds, microseconds
		double exg = adjstate.exposure;
		adjstate.exposure = Math.ceil(adjstate.exposure); //microseconds
		adjstate.framerate = 1.0 / (ex + efr);

		// Except with the "EXSYNC Level" code, the exposure comes from the camera state's
		// exposure, scaled by 1000.
		if(a210cstate.expmode != IntX.CC ('l','x')) {
			adjstate.exposure = a210cstate.exposure * 1.e3;
		}

		// Bit 0 enables the trigger and bit 4 picks the falling edge; with bit 0 clear the input
		// is 'n', whatever bit 4 holds.
		switch (jpxcamcard.initialargs[0] & 0x00000011) {
		case 0x00000001:
			adjstate.triginput = '+';
			break;
		case 0x00000011:
			adjstate.triginput = '-';
			break;
		case 0x00000010:
		case 0x00000000:
		default:
			adjstate.triginput = 'n';
			break;
		}

        framemode (camstate, form, jpxcamcard);
	}
	
	void cameraToFormatAndWidgets (CameraState camstate,
			Jxcformat form, Jpxcamcard jpxcamcard, Jpxvidmode modex,
			Jpxvidparm vidparm) {
		BaslerA210CState a210cstate = (BaslerA210CState) camstate;
		
		// maxframerate is derived again from the camera state each time, and it limits the frame
		// gap in ratecalc.
		adjstate.maxframerate = 1000.0 / BaslerA210CControl.infoMinFramePeriod (a210cstate);

		form.pxform.xdim = a210cstate.aoiWidth /
				((a210cstate.binning & 0xff00) >> 8);
		form.pxform.ydim = a210cstate.aoiHeight /
				(a210cstate.binning & 0xff);

		// With the "Free Run Prog." code the board does not trigger: single shot, no input, and
		// bits 0 and 1 cleared.
		if(a210cstate.expmode == IntX.CC ('p','f')) {
			adjstate.trigmode = 's';
			adjstate.triginput = 'n';

			jpxcamcard.initialargs[0] &= ~0x00000001;
			jpxcamcard.initialargs[0] &= ~0x00000002;
		}

		// Any trigger input forces continuous mode and sets bit 0.
		if(adjstate.triginput != 'n') {
			adjstate.trigmode = 'c';
			jpxcamcard.initialargs[0] |= 0x00000001;
		}

		// The requested rate is reset to the maximum before ratecalc, which lowers it to fit the
		// exposure.
		adjstate.framerate = adjstate.maxframerate;
		ratecalc (camstate, form, jpxcamcard);
        framemode (camstate, form, jpxcamcard);
	}

	void widgetsToCameraAndFormat (CameraState camstate,
			Jxcformat form, Jpxcamcard jpxcamcard, Jpxvidmode modex,
			Jpxvidparm vidparm, Object src) {
		BaslerA210CState a210cstate = (BaslerA210CState) camstate;

		// Both words are rebuilt from scratch; bits 2 and 3 are always set.
		jpxcamcard.initialargs[0] = 0;
		jpxcamcard.initialargs[1] = 0;

		jpxcamcard.initialargs[0] |= 0x00000004;
		jpxcamcard.initialargs[0] |= 0x00000008;

		if(adjstate.triginput != 'n') {
			adjstate.trigmode = 'c';
			jpxcamcard.initialargs[0] |= 0x00000001;
		}

		if(adjstate.trigmode == 'c') {
			jpxcamcard.initialargs[0] |= 0x00000002;
		}

		// A change of exposure resets the rate to the maximum, so ratecalc works out the fastest
		// rate that fits it.
		if(src == ni_exposure) {
			adjstate.framerate = adjstate.maxframerate;
		}

        ratecalc (camstate, form, jpxcamcard);
	
		// Set after ratecalc, which keeps bits 0 to 6 of the first word, so the edge choice in bit
		// 4 is kept.
		switch(adjstate.triginput) {
		case '+':
			jpxcamcard.initialargs[0] |= 0x00000001;
			jpxcamcard.initialargs[0] &= ~0x00000010;
			break;
		case '-':
			jpxcamcard.initialargs[0] |= 0x00000001;
			jpxcamcard.initialargs[0] |= 0x00000010;
			break;
		case 'n':
			jpxcamcard.initialargs[0] &= ~0x00000001;
			break;
		default:
			break;
		}
        
        framemode (camstate, form, jpxcamcard);
	}
	
	/**
	 * Turns exposure and frame rate into two 16-bit tick counts with a shared scale; exposure goes
	 * in the top half of word 1, the gap in the top half of word 0 and the scale in bits 7 to 9.
	 */
	private void ratecalc (CameraState camstate,
			Jxcformat form, Jpxcamcard jpxcamcard) {
		BaslerA210CState a210cstate = (BaslerA210CState) camstate;

		// also clears the upper half, which is refilled below
		jpxcamcard.initialargs[0] &= 0x0000fc7f;
		jpxcamcard.initialargs[1] &= 0x0000ffff;
        double txif = 1.f;
        double tyff = 1.f;
		int internal_scale = 0;

		if(a210cstate.expmode != IntX.CC ('p','f')) {
			if(a210cstate.expmode == IntX.CC ('p','x')) {
				adjstate.exposure = a210cstate.exposure * 1.e3;
			}
			double ex = adjstate.exposure / 1.e6;
			double ticktime = 4. / adjstate.camclock;
			// The gap after the exposure is the period left over, but never shorter than one
			// period at the maximum rate.
			double efr = 1 / adjstate.framerate - ex;
			efr = Math.max(efr, 1 / adjstate.maxframerate);
			adjstate.framerate = 1 / (ex +efr);

			// Example: 100 µs at 32 Hz gives txif 625 and tyff 195312.5; two halvings bring tyff
			// to 48828 at scale 2, with txif 156.
			txif = ex / ticktime;
			tyff = efr / ticktime;
			while(internal_scale < 7
					&& ((int)txif > 0xffff || (int)tyff > 0xffff)) {
				txif /= 2.;
				tyff /= 2.;
				internal_scale++;
			}
			// At scale 7 the scale is held at 7 and both counts are saturated to 16 bits.
			if(internal_scale >= 7) {
				internal_scale = 7;
				txif = Math.min(txif, 0xffff);
				tyff = Math.min(tyff, 0xffff);
			}
			// Both counts are at least 1, so a zero exposure or gap still gives one tick.
			txif = Math.max(txif, 1.f);
			tyff = Math.max(tyff, 1.f);

		} else {
			// With the "Free Run Prog." code the rate comes from the camera's frame period, scaled
			// by 1000, and counts stay at 1 with scale 0.
			adjstate.framerate = 1.e6 / (a210cstate.frameperiod * 1.e3);
		}
		jpxcamcard.initialargs[1] |= ((int)txif << 16);
		jpxcamcard.initialargs[0] |= (internal_scale << 7);
		jpxcamcard.initialargs[0] |= ((int)tyff << 16);
		
		// The rate is stored as fields per 100 seconds; 31.9 Hz gives vbfields 3189 and a timeout
		// of 2·ceil(1000/3189) = 2.
		form.pxform.vbfields = (int) (100.0 * adjstate.framerate);
		form.pxform.vbsecs = 100;
		form.timeout = 2 * (int) Math.ceil((1000.0 / form.pxform.vbfields));
	}

    /**
     * Sets pxform.periodic from bits 0 and 1 of word 0: 2 for trigger without continuous, 1 for
     * continuous, 4 otherwise; the 'f','x' camera mode always gives 1.
     */
    private void framemode (CameraState camstate,
			Jxcformat form, Jpxcamcard jpxcamcard) {
		BaslerA210CState a210cstate = (BaslerA210CState) camstate;
                            
        if(((jpxcamcard.initialargs[0] & 0x00000001) != 0)
                            && ((jpxcamcard.initialargs[0] & 0x00000002) == 0)
							&& a210cstate.expmode !=
								IntX.CC ('f','x')) {
            form.pxform.periodic = 2;
        } else if((jpxcamcard.initialargs[0] & 0x00000002) != 0
							&& a210cstate.expmode !=
								IntX.CC ('f','x')) {
            form.pxform.periodic = 1;
		} else {
        	form.pxform.periodic = 4;
		}
       
        if(a210cstate.expmode == IntX.CC ('f','x')) {
        	form.pxform.periodic = 1;
		}
    }

}
