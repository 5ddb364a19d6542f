/*
 * Builds the capture-adjustment dialog for Atmel cameras on a PIXCI frame grabber. It pairs a
 * serial camera controller panel with trigger, rate, exposure and resolution widgets. Per-unit
 * state lives in arrays on the shared keeper: the constructor works on clones, and dispose writes
 * them back. widgetsToCameraAndFormat packs adjstate's trigger choices and timings into the
 * grabber's PRINC, exsync and prin fields through ratecalc, and formatToCameraAndWidgets decodes
 * those fields back into adjstate. cameraToFormatAndWidgets applies the camera's pixel depth and
 * sync mode. Each of the three paths ends with framemode, which sets the field periodicity from
 * the resulting bits.
 */
import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

class PIXCIDXXAtmelAtmosAdjust extends XCAPCaptureAdjustPanel implements
    MuiInputee {

    /**
     * Shared store indexed by getUnitID(); it outlives this dialog, so settings carry over between
     * openings.
     */
    final PIXCIDXXAtmelAtmosParms keeper =
	PIXCIDXXAtmelAtmosParms.keeper;

	// Widgets
	MuiDoxInput dox_trigmode; 		// single shot, continuous
	/**
	 * Bound to camstate.syncmode rather than adjstate; muiAction forwards each change to the
	 * controller panel's own sync list.
	 */
	MuiListInput lst_syncmode; 		// free-run, ext trig and so on
	MuiNumInput ni_framerate; 		// frame rate in Hz
	MuiNumInput ni_exposure; 		// exposure time
	MuiListInput lst_triginput; 	// none, rising, falling, etc

	// Other parms
	int model;
	int submodel;					// The model is reported as this specific model

	/**
	 * Dialog-local adjustment state, also assigned to captadjparms; the widgets read and write it,
	 * and dispose stores a clone of it back in the keeper.
	 */
	PIXCIDXXAtmelAtmos1M60State adjstate = null;
																				// adjustment state
	
	CameraControlRS232 pan_camctrl;
											// camera controller panel
	MuiCard card;
	/**
	 * Inner tab set for buffers, trigger and resolution; setMuiDisable uses it with card to bring
	 * the trigger tab forward.
	 */
	MuiCard card0;

	MuiBoxN box_trig; 					// trig group

	/**
	 * Option bit 1 discards the stored camera and adjustment state, and bit 4 discards the stored
	 * serial parms. Bit 0x40 puts the controller in show-and-tell mode and leaves hook
	 * installation to setHooks.
	 */
	public PIXCIDXXAtmelAtmosAdjust(MuiFrame muiframe, Kpxlib pixcilib,
										VideoImageObj vidobj,
										ImageVorkerVideo imagevorker,
										int options, int submodel,
										String name) {

			super(muiframe, pixcilib, vidobj, imagevorker, true, options);
			this.submodel = submodel;

		// Initialize the state variables

		if ((options & 1) != 0 ||
			keeper.camstate[getUnitID()] == null)
			keeper.camstate[getUnitID()] = new AtmelAtmos1M60State();
		// With bit 1 set or nothing stored, a fresh adjustment state is made; otherwise a clone is
		// edited. The serial parms that follow are likewise recreated under bit 4, or else marked
		// open when video exists and the camera isn't OFFLINE.
		if ((options & 1) != 0 ||
			keeper.adjstate[getUnitID()] == null)
			captadjparms = adjstate =
				new PIXCIDXXAtmelAtmos1M60State();
		else
			captadjparms = adjstate = (PIXCIDXXAtmelAtmos1M60State)
				keeper.adjstate[getUnitID()].clone();

		// Initialize the camlink parms state variable

		if ((options & 4) != 0 ||
			keeper.camlinkparm[getUnitID()] == null)
			keeper.camlinkparm[getUnitID()] =
				new KxclibCamLinkSerialControlParms(vidobj != null);
		else if (vidobj != null &&
				 keeper.camstate[getUnitID()].ctrlmode != CameraState.OFFLINE)
			keeper.camlinkparm[getUnitID()].open = 1;

		// Start a camera state variable in this dialog
		// We'll copy it back to the unit camera state on close

		camstate = (AtmelAtmos1M60State)
			keeper.camstate[getUnitID()].clone();
		
		// Start up the camera controller panel

		camctrl = pan_camctrl =
			new AtmelAtmos1M60Control(
				this,
				(AtmelAtmos1M60State) camstate,
				vidobj == null ? nullPxlibCameraLinkSerialControlParms()
							: keeper.camlinkparm[getUnitID()],
				name,
				cameraName(submodel),
				vidobj == null ? nullPxlibCameraLinkSerialControl()
							: new KxclibCamLinkSerialControl(pixcilib,
								getUnitID()),
							(options & 0x40) != 0
								? CameraControlPanel.NOSHOWANDTELL : 0);

		MoiFrases frases = new MoiFrases(getClass());

        // Item values are the sync mode codes tested by setMuiDisable, framemode and the format
        // methods; 102 is Free-run.
        lst_syncmode = new MuiListInput( this, new RefIntVar(((AtmelAtmos1M60State)camstate).syncmode),
            frases, "Synchronization Mode",
            MuiStyle.intWidth, true, 32
        );
        lst_syncmode.addItem(
            frases, "Free-run", 102
        );
        lst_syncmode.addItem(
            frases, "External Triggered", IntX.CC(120, 48)
        );
        lst_syncmode.addItem(
            frases, "Ext Trig w/o Reset", IntX.CC(120, 114)
        );
        lst_syncmode.addItem(
            frases, "Ext Trig ITC", IntX.CC(120, 105)
        );
        lst_syncmode.fixVar();
        lst_syncmode.setTip(
            frases,
            "Camera's operating mode; a duplicate of the Synchronization Mode control for convenience. See the Atmel camera's manual for more information."
        );

		// trigmode holds 115 for Single Shot or 99 for Continuous; widgetsToCameraAndFormat keeps
		// it consistent with triginput.
		dox_trigmode =
			new MuiDoxInput(
				this,
				new RefIntVar(adjstate.trigmode),
				-1,
				true,
				0);
		dox_trigmode.addItem(
			frases,
			"Single Shot",
			115,
			true);
		dox_trigmode.addItem(
			frases,
			"Continuous",
			99,
			true);
		dox_trigmode.fixVar();
		dox_trigmode.setTip(
			frases,
			"In camera modes where initiation of each exposure is controlled externally (to the camera), whether the frame grabber is to continuously generate periodic exposure pulses.");

		// The triginput values 110, 43, 45 and 98 become PRINC bits in widgetsToCameraAndFormat
		// and are decoded back in formatToCameraAndWidgets.
		lst_triginput =
			new MuiListInput(
				this,
				new RefIntVar(adjstate.triginput),
				frases,
				"Trigger Input",
				MuiStyle.intWidth,
				true,
				32);
		lst_triginput.addItem(
			frases,
			"None",
			110
		);
		lst_triginput.addItem(
			frases,
			"Rising Edge",
			43
		);
		lst_triginput.addItem(
			frases,
			"Falling Edge",
			45
		);
		lst_triginput.addItem(
			frases,
			"Snap Button",
			"Button",
			98
		);
		lst_triginput.fixVar();
		lst_triginput.setTip(
			frases,
			"In camera modes where initiation of each line exposure is controlled externally (to the camera), how each single exposure is to be initiated: periodically by the frame grabber, by the rising edge of an H Valid signal, or the falling edge of an H Valid signal."
		);

		// The upper bound of this constraint also serves as the target rate that
		// widgetsToCameraAndFormat applies whenever the exposure changes.
		ni_framerate =
			new MuiNumInput(
				this,
				frases,
				"Controlled Frame Rate",
				null,
				new RefDblVar(adjstate.framerate),
				new MoiConstraintDblFreq(
				    0.003, 58000.0
				),
				new MoiStrDblFreq(
					102,
					3,
					MuiStyle.intWidth,
					786438,
					262144,
					262144),
				new MoiIncDecDbl(1.0, 1.0, 5, 4),
				MuiStyle.intWidth,
				-1069481952
			);
		ni_framerate.setTip(
			frases,
			"In camera modes where the initiation of each exposure is controlled externally (to the camera) and where the frame grabber is generating periodic exposure pulses, the period, or rate, of the exposure pulses.");

		// adjstate.exposure is kept in microseconds, since ratecalc divides it by 1e6 to get
		// seconds.
		ni_exposure =
			new MuiNumInput(
				this,
				frases,
				"Controlled Exposure",
				null,
				new RefDblVar(adjstate.exposure),
				new MoiConstraintDblTime(
					0.064,
					4.0*Math.pow(2.,7.)*Math.pow(2.,16.)/62.5),
				new MoiStrDblTime(
					102,
					3,
					MuiStyle.intWidth,
					15,
					1,
					1),
				new MoiIncDecDbl(10.),
				MuiStyle.intWidth,
				-1069481952
			);
		ni_exposure.setTip(
			frases,
			"In camera modes where the duration of each exposure is controlled externally (to the camera) and by the frame grabber, the duration of the exposure pulses."
		);

		// Setup a self-consistant view of all parms

		getMuiInput(null);
		// Runs before card and card0 are built, so both are still null at this point.
		setMuiDisable(camstate);

		box_trig =
			new MuiBoxN(
				frases,
				"Trigger",
				new GridBagLayout(),
				3407872);

		AwtX.gridBagAdd(
			box_trig,
			0,
			-1,
			1,
			1,
			GridBagConstraints.EAST,
			lst_syncmode);
		AwtX.gridBagAdd(
			box_trig,
			0,
			-1,
			1,
			1,
			GridBagConstraints.EAST,
			ni_framerate);
		AwtX.gridBagAdd(
			box_trig,
			0,
			-1,
			1,
			1,
			GridBagConstraints.EAST,
			ni_exposure);
		AwtX.gridBagAdd(
			box_trig,
			0,
			-1,
			1,
			1,
			GridBagConstraints.EAST,
			lst_triginput);

		AwtX.gridBagAdd(
			box_trig,
			0,
			-1,
			1,
			1,
			GridBagConstraints.EAST,
			dox_trigmode,
			MuiStyle.getScaledVerticalInsets(50));

		MuiBoxN resBox =
			new MuiBoxN(
				frases,
				"Resolution",
				new GridBagLayout(),
				3407872);

		AwtX.gridBagAdd(
			resBox,
			0,
			-1,
			1,
			1,
			GridBagConstraints.EAST,
			GridBagConstraints.HORIZONTAL,	// Fill horizontally
			btn_aoiall,
			MuiStyle.getScaledVerticalInsets());
		AwtX.gridBagAdd(
			resBox,
			0,
			-1,
			1,
			1,
			GridBagConstraints.EAST,
			GridBagConstraints.HORIZONTAL,	// Fill horizontally
			btn_aoisub);

		card0 =
			new MuiCard(
				393216);
		card0.addCard(
			frases,
			"Buf",
			"Capt Buf",
			box_bufs);
		card0.addCard(
			frases,
			"Trig",
			"Capt Trig",
			box_trig);
		card0.addCard(
			frases,
			"Res",
			"Capt Res",
			resBox);

		// card0 sits inside this outer set's "Capt" page beside box_live; "Capt" and "Trig" are
		// the names setMuiDisable selects.
		card =
			new MuiCard(
				1310720);
		card.addCard(
			frases,
			"Capt",
			new MuiBox1(
				frases,
				"Capture",
				new MuiBorderPanel(
					null,
					null,
					card0,
					null,
					box_live)));
		card.addCard(
			frases,
			"Preset",
			pan_saved);

		// Finish GUI construction

		swingSetLayout(
			new BorderLayout()
		);
		swingAdd(
			"Center",
			new MuiBox1(name, pan_camctrl));
		swingAdd(
			"West",
			new MuiBox1(
				vidobj == null
					? pixcilib.getBoardName()
					: pixcilib.modelName(
						pixcilib.getConfModel(vidobj.getUnitID()),
				        true),
            card));

		pack();
		setDefaultLocation();
		setVisible(true);

		// Unless the camera controller is to be shown, install the hooks now

		if ((options & 0x40) == 0)
			super.setHooks();
	}

	/**
	 * With bit 0x40 set, the constructor skips installing hooks; this override first runs the
	 * controller's showAndTell and then installs them.
	 */
	protected void setHooks() {

		if ((_options & 0x40) != 0 &&
			pan_camctrl instanceof AtmelAtmos1M60Control)
			((AtmelAtmos1M60Control) pan_camctrl).showAndTell();

		super.setHooks();
	}

	/**
	 * The keeper is updated before the controller panel is disposed, because the state and parms
	 * are read from that panel.
	 */
	public void dispose() {

		// Save our final state into the keeper

		if (pan_camctrl != null) {
			try {
				// If the controller returns another state type, the cast fails, the exception is
				// swallowed and the stored camera state is kept.
				keeper.camstate[getUnitID()] = (AtmelAtmos1M60State)
					pan_camctrl.getCameraState();
			} catch (ClassCastException ex) {
			}
			// Serial parms are stored back only when they are of the same class as the stored
			// ones, so the cast below succeeds.
			if (pan_camctrl.getRS232Parms().getClass().getName()
					.equals(keeper.camlinkparm[getUnitID()].getClass().getName()))
				keeper.camlinkparm[getUnitID()] = (KxclibCamLinkSerialControlParms)
					pan_camctrl.getRS232Parms();
			keeper.adjstate[getUnitID()] = (PIXCIDXXAtmelAtmos1M60State)
				adjstate.clone();
		}

		// Then shut down

		if (pan_camctrl != null)
			pan_camctrl.dispose();
		super.dispose();
	}

	public static int getAdjustPanelType() {

		return TYPECAMERACUSTOM;
	}

	protected void snapExsyncParameters(
		RefString refstring, Object[] argv) {

		// Snapshots the trigger box settings, keyed on the sync mode list.
		snapParameters(refstring, argv, box_trig, lst_syncmode);
	}
	
	// Taking the current GUI setting and store it to adjstate
	void getMuiInput(Object source) {

		// The sync mode widget isn't read here; muiAction forwards it to the controller panel
		// instead.
		adjstate.trigmode = dox_trigmode.getTheVar().get();
		adjstate.triginput = lst_triginput.getTheVar().get();
		adjstate.framerate = ((RefDbl) ni_framerate.getTheVar()).get();
		adjstate.exposure = ((RefDbl) ni_exposure.getTheVar()).get();

		super.getMuiInput(source);
	}
	
	// Taking the adjstate and set it as the GUI setting
	void setMuiInput() {

		// Update the variable in the GUI

		dox_trigmode.updateVar(adjstate.trigmode);
		ni_framerate.updateVar(adjstate.framerate);
		ni_exposure.updateVar(adjstate.exposure);
		lst_triginput.updateVar(adjstate.triginput);
		// The sync list is refreshed from camstate, which the controller panel may have changed.
		lst_syncmode.updateVar(((AtmelAtmos1M60State)camstate).syncmode);

		super.setMuiInput();
	}
	
	// Disable stuff that isn't being used
	void setMuiDisable(CameraState camstate, Kpxvidstate state) {

		AtmelAtmos1M60State atmosstate = (AtmelAtmos1M60State) camstate;

		// Every widget here is active only while the controller channel is open or offline.
		lst_syncmode.setActive(
			pan_camctrl.isChannelOpenOrOffline(),
			0);

		// Remember which trigger widgets were active before
		boolean wastrigmode = dox_trigmode.getActive();
		boolean wasframerate = ni_framerate.getActive();
		boolean wasexposure = ni_exposure.getActive();
		boolean wastriginput = lst_triginput.getActive();
		boolean channelopen = pan_camctrl.isChannelOpenOrOffline();

		// Free-run (102) disables the trigger widgets. Frame rate is active only with trigger None
		// plus Continuous. Exposure is active only in the sync mode listed as Ext Trig ITC.
		dox_trigmode.setActive(
			channelopen && 
				atmosstate.syncmode != 102,
			0);
		ni_framerate.setActive(
			channelopen &&
				((adjstate.triginput == 110)
				&&
				(adjstate.trigmode == 99)
				&&
				atmosstate.syncmode != 102),
			0);
		ni_exposure.setActive(
			channelopen && atmosstate.syncmode
				== IntX.CC(120, 105),
			0);
		lst_triginput.setActive(
			channelopen && 
			atmosstate.syncmode != 102,
			0);

		// Only a change from inactive to active switches tabs, so the user's tab choice stays put
		// when nothing new becomes available.
		if (!wastrigmode && dox_trigmode.getActive()
			|| !wasframerate && ni_framerate.getActive()
			|| !wasexposure && ni_exposure.getActive()
			|| !wastriginput && lst_triginput.getActive()) // If any trigger widget became active
			try {
				// The cards are null during construction; an IllegalArgumentException from setCard
				// is ignored.
				if (card != null && card0 != null) {
					card.setCard("Capt");
					card0.setCard("Trig");
				}
			} catch (IllegalArgumentException e) {
		}
		super.setMuiDisable(camstate, state);
	}

	// Handle widget changes
	public void muiAction(
		Object source, Object arg1, Object arg2) {

		// Mirror the sync mode into the camera controller panel
		if (source == lst_syncmode)
			if (pan_camctrl instanceof AtmelAtmos1M60Control) {
				((AtmelAtmos1M60Control) pan_camctrl).
					lst_syncmode.updateVar(lst_syncmode.getTheVar().get());
				((AtmelAtmos1M60Control) pan_camctrl).
					muiAction(
						((AtmelAtmos1M60Control) pan_camctrl).lst_syncmode,
						null,
						null);
			}

		// The controller's muiAction is called above with its own list as the source, so it
		// handles the change as if the user had made it there. Every input widget change is then
		// copied into adjstate before muiAction1 runs the shared update path.
		if (source instanceof MuiInput)
			getMuiInput(source);

		super.muiAction1(source, arg1);
	}


	void setMuiConstraints(CameraState cs, Kpxvidstate state) {

		// The cast only checks the state type; the constraints themselves come from the
		// superclass.
		AtmelAtmos1M60State camstate = (AtmelAtmos1M60State) cs;

		super.setMuiConstraints(camstate, state);
	}

	void formatToCameraAndWidgets(
		CameraState cs, Kpxvidstate state) {

		AtmelAtmos1M60State camstate = (AtmelAtmos1M60State) cs;

		double expTime, fpsTime;
		// One clock tick lasts 1024 camclock periods. For example, camclock 64e6 gives 16 µs per
		// tick.
		double clocktick = 1024. / adjstate.camclock;

		// ratecalc writes exsync and prin as shorts; masking with 0xffff reads them as unsigned
		// counts, so 0x8000 gives 32768.
		int exposure = state.xcdxxformat.exsync & 0xffff;
		int fps = state.xcdxxformat.prin & 0xffff;
		// The divide exponent occupies PRINC bits 7 to 9; each step doubles the tick length.
		int divide = (state.xcdxxformat.PRINC & 0x07 << 7) >> 7;
		expTime = exposure * clocktick * Math.pow(2,divide);
		fpsTime = fps * clocktick * Math.pow(2,divide);
		// Worked example: exsync 63, prin 563, divide 0 and 16 µs ticks give 1008 µs of exposure
		// and 9008 µs idle. With trt 0 the rate is 1/0.010016 s, about 99.8 Hz.
		adjstate.exposure = expTime * 1e6;
		adjstate.framerate =
					 1 /(expTime + fpsTime + adjstate.trt );

		// copy cs to adjstate

		if (camstate.syncmode ==
			IntX.CC(120, 48)
			|| camstate.syncmode ==
			IntX.CC(120, 114)
			)

				adjstate.exposure = camstate.exposure * 1000.;

		// In Free-run the camera's exposure, scaled by 1000, wins and the trigger input becomes
		// None. The PRINC switch below can still overwrite triginput.
		if (camstate.syncmode ==
			102) {
					adjstate.exposure = camstate.exposure * 1000.;
					adjstate.triginput = 110;
		}

		// Bits 0x02 (continuous), 0x01 (edge) and 0x10 (falling) are decoded. No edge bit gives
		// Snap Button, 0x01 without 0x10 gives Rising, and 0x11 gives Falling. 0x02 alone gives
		// None with Continuous.
		switch (state.xcdxxformat.PRINC & 0x13) {
			case 0:
			case 16:
				adjstate.triginput = 98;
				adjstate.trigmode = 115;
				break;
			case 1:
			case 3:
				adjstate.triginput = 43;
				adjstate.trigmode = 115;
				break;
			case 2:
			case 18:
				adjstate.triginput = 110;
				adjstate.trigmode = 99;
				break;
			case 17:
			case 19:
				adjstate.triginput = 45;
				adjstate.trigmode = 115;
				break;

		}

		// Periodicity is recomputed from the just-decoded trigger mode.
		framemode(state);

		super.formatToCameraAndWidgets(camstate, state);
	}

	void cameraToFormatAndWidgets(
	    CameraState cs, Kpxvidstate state) {

		AtmelAtmos1M60State camstate = (AtmelAtmos1M60State) cs;


		if (camstate.syncmode ==
			IntX.CC(120, 48)
			|| camstate.syncmode ==
			IntX.CC(120, 114)
			)

				adjstate.exposure = camstate.exposure * 1000.;

		// Both pixbits entries take the camera's output bit depth.
		state.vidformat.dat.pixbits[0][0][0] = camstate.outputformat;
		state.vidformat.dat.pixbits[0][0][1] = camstate.outputformat;
		
		// 8-bit pixels use one storage unit and 10 or 12-bit pixels use two; other output formats
		// leave these fields unchanged.
		switch (camstate.outputformat) { // Pixel storage
		case 8:
			state.vidformat.dat.pixmems[0] = 1;
			state.vidformat.xviddim[3] = 4;
			state.vidformat.xdatdim[3] = 4;
			break;
		case 10:
			state.vidformat.dat.pixmems[0] = 2;
			state.vidformat.xviddim[3] = 2;
			state.vidformat.xdatdim[3] = 2;
			break;
		case 12:
			state.vidformat.dat.pixmems[0] = 2;
			state.vidformat.xviddim[3] = 2;
			state.vidformat.xdatdim[3] = 2;
			break;
		}

		if ( camstate.syncmode != 102 ) {

			// ratecalc ORs in the new divide, so the old bits are cleared first.
			state.xcdxxformat.PRINC &= ~(0x07 << 7); // clear divide
			ratecalc( camstate, state );

		} else {
			adjstate.trigmode = 115;
			adjstate.triginput = 110;
			// In Free-run, exposure and idle counts of 1 are written and no divide is computed.
			state.xcdxxformat.exsync = 1; // set the exp/frame time for free run mode
			state.xcdxxformat.prin = 1;
		}

		framemode(state);

		super.cameraToFormatAndWidgets(camstate, state);
	}

	void widgetsToCameraAndFormat(
		CameraState cs, Kpxvidstate state, Object source) {

		AtmelAtmos1M60State camstate = (AtmelAtmos1M60State) cs;

		//copy adjstate to cs

		state.xcdxxformat.PRINC = 0x00; // program defined set to 0
		state.xcdxxformat.EXSYNC = 0x00; // set to 0

		// Choosing any edge or button input forces Single Shot, and choosing Continuous forces
		// input None. These pairings are the ones formatToCameraAndWidgets can decode back.
		if (source == lst_triginput && pxlib != null &&
			adjstate.triginput != 110) {
			adjstate.trigmode = 115;
		}

		if (source == dox_trigmode && pxlib != null &&
			adjstate.trigmode == 99) {
			adjstate.triginput = 110;
		}

		if (adjstate.trigmode
			== 99)
			state.xcdxxformat.PRINC |= 0x02; // set trigger mode

		if (camstate.syncmode ==
			IntX.CC(120, 48)
			|| camstate.syncmode ==
			IntX.CC(120, 114)
			)

				adjstate.exposure = camstate.exposure * 1000.;

		if ( camstate.syncmode != 102 ) {

			// On an exposure change the rate is pushed to its maximum, so ratecalc's idle time
			// clamps to 0 and the fastest rate results.
			if (source == ni_exposure)
				adjstate.framerate = ((MoiConstraintDbl)
					ni_framerate.getConstraints()).getMaxValue();
			ratecalc( camstate, state );

		} else {
			adjstate.trigmode = 115;
			adjstate.triginput = 110;
		}

		// take care of other program defined states
		switch (adjstate.triginput) {
			// Snap Button (98) has no case, so its edge bits stay clear from the reset above.
			case 43:
				state.xcdxxformat.PRINC |=
					0x01;
				state.xcdxxformat.PRINC &=
					~(0x10);
				break;
			case 45:
				state.xcdxxformat.PRINC |=
					0x01;
				state.xcdxxformat.PRINC |=
					0x10;
				break;
			case 110:
				state.xcdxxformat.PRINC &=
					~(0x01);
				break;
		}

		framemode(state);

		super.widgetsToCameraAndFormat(camstate, state, source);
	}

	/**
	 * Converts adjstate's exposure and rate into tick counts for exsync and prin, plus a shared
	 * power-of-two divide stored in PRINC.
	 */
	private void ratecalc( CameraState camstate, Kpxvidstate state) {

		AtmelAtmos1M60State atmosstate = (AtmelAtmos1M60State) camstate;

		state.xcdxxformat.prin = 0;
		state.xcdxxformat.exsync = 0;
		int divide;
		double exposuretime, fpstime, idletime, clocktick;

		clocktick = 1024. / adjstate.camclock;
		exposuretime = adjstate.exposure / 1000000.;
		// Idle time is the frame period minus trt and exposure, floored at 0 when the exposure
		// already fills the period.
		idletime = Math.max(0,
			((1. / adjstate.framerate) -
				adjstate.trt - exposuretime));
		exposuretime /= clocktick;
		fpstime = idletime / clocktick;
		// Halve both counts until they fit in 16 bits
		for (divide = 0;
			divide < 7 && ((int) exposuretime > 0xffff
							|| (int) fpstime > 0xffff);
			divide++) {
			exposuretime /= 2.;
			fpstime /= 2.;
		}
		// The loop stops at 7 halvings; counts that still exceed 0xffff are clamped there. For
		// example, a 2 s exposure at 16 µs ticks is 125000 ticks, which one halving brings to
		// 62500 with divide 1.
		if (divide >= 7) {
			divide = 7;
			exposuretime = Math.min(exposuretime, 0xffff);
			fpstime = Math.min(fpstime, 0xffff);
		}

		// Edge and button triggers don't need a timed idle period, so the minimum below applies.
		if (adjstate.triginput != 110)
			fpstime = 1;

		// Both counts are floored at 2 ticks.
		exposuretime = Math.max(2.,exposuretime);
		fpstime = Math.max(2.,fpstime);

		state.xcdxxformat.PRINC |=
			divide << 7; // set divide
		// Worked example: 1000 µs of exposure at 100 Hz with 16 µs ticks and trt 0 gives 62.5
		// exposure ticks and 562.5 idle ticks, both rounded, with divide 0.
		state.xcdxxformat.exsync =
			(short) IntX.round(exposuretime);
		state.xcdxxformat.prin = (short)
			IntX.round(fpstime);
		return;

	}

	/**
	 * Free-run gives 1, edge with Continuous gives 8, edge with Single Shot gives 2, Continuous
	 * without edge gives 1, and neither bit gives 4.
	 */
	private void framemode(Kpxvidstate state) {

		if (((AtmelAtmos1M60State)camstate).syncmode ==
			102) {
			state.vidformat.is.fieldperiodicity =
					1;
		}
		else if ((state.xcdxxformat.PRINC & 0x01) ==1
				 && adjstate.trigmode ==
					99)
			state.vidformat.is.fieldperiodicity =
					8;
		else if ((state.xcdxxformat.PRINC & 0x01) ==1
				 && adjstate.trigmode ==
					115)
			state.vidformat.is.fieldperiodicity =
					2;
		else if ((state.xcdxxformat.PRINC & 0x03) == 2)
			state.vidformat.is.fieldperiodicity =
					1;
		else if ((state.xcdxxformat.PRINC & 0x03) == 0)
			state.vidformat.is.fieldperiodicity =
				   4;
		else
			state.vidformat.is.fieldperiodicity =
					1;
	}

	/////////////////////////////////////////////////////////////
	// Control channel methods
	/////////////////////////////////////////////////////////////

	protected void exportCameraToFormat(
		CameraState camera, Kpxvidstate state) {

		// Without a controller panel the format's serial data is left untouched.
		if (pan_camctrl == null)
		return;

		try {
			
			// The reset, transmit-EOT, receive-EOT and init bytes form a kept prefix. Any old
			// adjust bytes after it are dropped, and the controller's upload stream is appended.
			int cntlcntout = state.camcntl.cntlcntreset +
								state.camcntl.cntlcntxmteot +
								state.camcntl.cntlcntrcveot +
								state.camcntl.cntlcntinit;
			byte[] adjust = pan_camctrl.getUploadDataStream();
			byte[] merge = new byte[cntlcntout + adjust.length];

			System.arraycopy(state.camcntl.cntldata8, 0, merge, 0,
				cntlcntout);
			System.arraycopy(adjust, 0, merge, cntlcntout, adjust.length);
			state.camcntl.cntldata8 = merge;

			// The appended length is recorded so downloadFormatToCamera can cut the same bytes
			// back out.
			state.camcntl.cntlcntadj = adjust.length;

			// Bump timeouts and retries to the configured values

			state.camcntl.cntlrcvtout = Math.max(
				state.camcntl.cntlrcvtout,
				pan_camctrl.getUploadDataTimeout());
			// Timeouts and retries only ever grow; the retry count allows one extra attempt on top
			// of the panel's setting.
			state.camcntl.cntlretries = Math.max(
				state.camcntl.cntlretries,
				1 + pan_camctrl.getUploadDataRetries());
			SerialControlParms scp = pan_camctrl.getRS232Parms();

			if (scp != null)
				state.camcntl.cntlparms[0] = 10 * scp.baud;

		} catch (SerialControlException ex) {
			ErrLog.post(this, ex);
		}
	}

	void downloadFormatToCamera(
		CameraState camstate, Kpxcamcntl camcntl) {

		// Acts only when cntlmode is 4 and adjust bytes were stored.
		if (camcntl.cntlmode != 4)
			return;

		if (camcntl.cntlcntadj == 0)
			return;

		try {
			byte[] adjust = new byte[camcntl.cntlcntadj];

			// Extracts from the same offset that exportCameraToFormat appended at.
			System.arraycopy(camcntl.cntldata8,
				camcntl.cntlcntreset +
				camcntl.cntlcntxmteot +
				camcntl.cntlcntrcveot +
				camcntl.cntlcntinit,
				adjust, 0, adjust.length);
			pan_camctrl.setUploadDataStream(adjust);
		} catch (SerialControlException ex) {
			ErrLog.post(this, ex);
		}
	}

	private String cameraName(int model) {

		// Submodel codes map to display names; unknown codes get an empty name.
		switch (model) {
		case 8728:
			return "1M60";
		case 8729:
			return "2M60";
		case 8730:
			return "1M30";
		case 8731:
			return "2M30";
		default:
			return "";
		}
	}

	//////////////////////////////////////////////////////////////
	// AOI/Capture/Format tracking
	//////////////////////////////////////////////////////////////

	protected boolean isCaptureSubEnabled(
		CameraState camstate, Kpxvidstate state) {

		AtmelAtmos1M60State camst = (AtmelAtmos1M60State) camstate;
		// Binning packs the x factor in the high byte and y in the low byte; both are expected
		// nonzero, as they divide the sensor size.
		int binx = camst.binning >> 8;
		int biny = camst.binning & 0x00ff;

		// True only when capture covers the full sensor at the current binning.
		if (state.vidres.x.vidsamples == camst.MAXWIDTH / binx
			&&
			state.vidres.x.datsamples == camst.MAXWIDTH / binx
			&&
			state.vidres.y.vidsamples == camst.MAXHEIGHT / biny
			&&
			state.vidres.y.datsamples == camst.MAXHEIGHT / biny) {

			return true;
		}
		else
			return false;
	}

	protected boolean isCaptureAllEnabled(
		CameraState camstate, Kpxvidstate state) {

		AtmelAtmos1M60State camst = (AtmelAtmos1M60State) camstate;
		int binx = camst.binning >> 8;
		int biny = camst.binning & 0x00ff;

		// True when the resolution fills the format's video dimensions without being the full
		// binned sensor.
		if (state.vidres.x.vidsamples == state.vidformat.xviddim[1]
			&&
			state.vidres.y.vidsamples == state.vidformat.yviddim[1]) {

			if (state.vidres.x.vidsamples == camst.MAXWIDTH / binx
				&&
				state.vidres.x.datsamples == camst.MAXWIDTH / binx
				&&
				state.vidres.y.vidsamples == camst.MAXHEIGHT / biny
				&&
				state.vidres.y.datsamples == camst.MAXHEIGHT / biny) {
				return false;
			}
			else
				return true;
		}
		else
			return false;
	}

	protected void aoiToWidgetsAndCameraAndFormat(
		CameraState camstate, Kpxvidstate state,
		Jpxywindow window, Jpxywindow maxwindow, Jpxywindow fullwindow) {

		AtmelAtmos1M60State camst = (AtmelAtmos1M60State) camstate;
		int binx = camst.binning >> 8;
		int biny = camst.binning & 0x00ff;
		Jpxywindow aoi;

		// Without a full window the AOI resets to the whole sensor.
		if (fullwindow == null) {
			camst.aoiLeft = 0;
			camst.aoiTop = 0;
			camst.aoiWidth = camst.MAXWIDTH;
			camst.aoiHeight = camst.MAXHEIGHT;
		}
		else {
			aoi = fullwindow;

			// Worked example: binx 2 and xdatdim[3] 4 give scalex 4; nwx 101 becomes 4*(202/4) =
			// 200. Width is never below one step.
			int scalex = IntX.lcm(
							IntX.lcm(binx, 1),
							Math.max(1, state.vidformat.xdatdim[3]));
			int scaley = IntX.lcm(
							IntX.lcm(biny, 1),
							Math.max(1, state.vidformat.ydatdim[3]));
			camst.aoiLeft = scalex * (binx * aoi.nwx / scalex);
			camst.aoiTop = scaley * (biny * aoi.nwy / scaley);
			camst.aoiWidth = Math.max(scalex,
							scalex * (binx * aoi.xdim() / scalex));
			camst.aoiHeight = Math.max(scaley,
							scaley * (biny * aoi.ydim() / scaley));
		}

		state.vidres.x.setmaxdatsamples = 3;
		state.vidres.x.setmaxvidsamples = 3;
		state.vidres.y.setmaxdatsamples = 3;
		state.vidres.y.setmaxvidsamples = 3;

		// The format's video size is the AOI divided by binning; the controller then updates its
		// constraints from camst.
		state.vidformat.yviddim[1] = camst.aoiHeight / biny;
		state.vidformat.xviddim[1] = camst.aoiWidth / binx;

		((AtmelAtmos1M60Control)pan_camctrl).
			setStateConstraints(null, camst);
	}
	
}
