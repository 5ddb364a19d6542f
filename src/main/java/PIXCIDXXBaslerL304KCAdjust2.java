/*
 * Builds the capture adjust window for a line-scan camera unit. It edits the exposure mode, line
 * rate, exposure, horizontal trigger, vertical drive and lines per image, and it shows data-stamp
 * values read back from captured lines. Per-unit camera, adjust and serial settings live in the
 * static keeper arrays. The constructor takes them from there, and dispose writes them back. Three
 * conversion methods move values between the video format registers (PRINC, exsync, prin), the
 * camera state and the widgets, and each of them ends by packing the control panel's command
 * stream into the format's camera control data. downloadFormatToCamera reverses that packing.
 */
import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

class PIXCIDXXBaslerL304KCAdjust2 extends XCAPCaptureAdjustPanel implements MuiInputee {
	MuiListInput lst_expMode;
	MuiNumInput ni_linerate;
	MuiNumInput ni_exposure;
	MuiNumInput ni_ydim;
	MuiListInput lst_triggerinput;
	MuiListInput lst_vertinput;
	
	/**
	 * Same object as the inherited camctrl (both assigned together in the constructor). Every call
	 * to the camera goes through it: reading state, opening the channel and moving command
	 * streams.
	 */
	BaslerL304KCControl pan_camctrl;

	/**
	 * Same object as the inherited captadjparms. It holds the values the widgets edit, with
	 * exposure in microseconds and line rate in hertz, as used by ratecalc.
	 */
	PIXCIDXXBaslerL304KCState adjstate = null;
	/**
	 * Only 2378 is accepted by initModelAndWidgets. Any other value throws
	 * IllegalArgumentException out of the constructor.
	 */
	int submodel;

	/**
	 * card0 is nested inside card's "Capt" page. Both are still null during the constructor's call
	 * to setMuiDisable, which is why that method null-checks them.
	 */
	MuiCard card, card0;

	/**
	 * Bits of mode: 1 discards the stored camera and adjust states and starts fresh, 4 discards
	 * the stored serial parameters, and 0x40 passes NOSHOWANDTELL to the control panel.
	 */
	public PIXCIDXXBaslerL304KCAdjust2(
		final MuiFrame muiFrame,
		final Kpxlib kpxlib,
		final VideoImageObj videoImageObj,
		final ImageVorkerVideo imageVorkerVideo,
		final int mode,
		final int submodel,
		final String unitLabel
	) {
		super(muiFrame, kpxlib, videoImageObj, imageVorkerVideo, true, mode);
		
		this.submodel = submodel;

	// Setup parms object & state
		if ((mode & 1) != 0 ||
			PIXCIDXXBaslerL304KCParms.keeper.camstate[getUnitID()] == null
		)
			PIXCIDXXBaslerL304KCParms.keeper.camstate[getUnitID()] =
				new BaslerL304KCState();
		// The stored adjust state is restored as a clone, and dispose stores a clone back. Without
		// the 1 bit and with no stored state, a new default state is used.
		if ((mode & 1) == 0 &&
			PIXCIDXXBaslerL304KCParms.keeper.adjstate[getUnitID()] != null
		)
			captadjparms = adjstate = (PIXCIDXXBaslerL304KCState)
			    PIXCIDXXBaslerL304KCParms.keeper.adjstate[getUnitID()].clone();
		else
			captadjparms = adjstate = new PIXCIDXXBaslerL304KCState();

	// Serial port control parms
		if ((mode & 4) != 0 ||
			PIXCIDXXBaslerL304KCParms.keeper.rs232parm[getUnitID()] == null
		)
			PIXCIDXXBaslerL304KCParms.keeper.rs232parm[getUnitID()] = 
				new RS232SerialControlParms();
		if ((mode & 4) != 0 ||
			PIXCIDXXBaslerL304KCParms.keeper.camlinkparm[getUnitID()] == null
		)
			PIXCIDXXBaslerL304KCParms.keeper.camlinkparm[getUnitID()] = 
				new KxclibCamLinkCOMSerialControlParms(videoImageObj != null);
		if ((mode & 4) != 0 ||
			PIXCIDXXBaslerL304KCParms.keeper.clserparm[getUnitID()] == null
		)
			PIXCIDXXBaslerL304KCParms.keeper.clserparm[getUnitID()] = 
				new CamLinkCOMSerialControlParms("EPX", 8);

		// Camera state is taken as a clone of the keeper's entry. The first block above guarantees
		// that entry is non-null.
		camstate = (BaslerL304KCState)
		    PIXCIDXXBaslerL304KCParms.keeper.camstate[getUnitID()].clone();
		// The control panel gets the camera-link serial parameters and a serial control on the
		// video object's unit, or on unit 0 when there is no video object.
		camctrl = pan_camctrl = new BaslerL304KCControl(this,
		    (BaslerL304KCState)camstate,
		    PIXCIDXXBaslerL304KCParms.keeper.camlinkparm[getUnitID()],
		    unitLabel, "",
		    new KxclibCamLinkCOMSerialControl(kpxlib,
			videoImageObj != null ? videoImageObj.getUnitID() : 0), (mode & 0x40) != 0 ? CameraControlPanel.NOSHOWANDTELL : 0);

		final MoiFrases mf = new MoiFrases(this.getClass());

	// Create adjust panel

	// Timing & Trigger
		this.lst_expMode = new MuiListInput(this,
		    new RefIntVar(((BaslerL304KCState)camstate).expMode),
		    mf, "Camera Exp. Mode",
		    MuiStyle1.intWidth, true, 32);
		lst_expMode.addItem(mf,
		    "Free Run Prog.", IntX.CC('p', 'f'));
		lst_expMode.addItem(mf,
		    "Free Run Edge", IntX.CC('e', 'f'));
		lst_expMode.addItem(mf,
		    "EXSYNC Level", IntX.CC('l', 'x'));
		lst_expMode.addItem(mf,
		    "EXSYNC Prog.", IntX.CC('p', 'x'));
		lst_expMode.addItem(mf,
		    "EXSYNC Edge", IntX.CC('e', 'x'));
		lst_expMode.fixVar();
		lst_expMode.setTip(mf,
		    "Camera's operating mode; a duplicate of the Exposure " +
		    "Mode control for convenience. " +
		    "See the Basler camera's manual for more information.");

		// The codes 'n', '+' and '-' map to PRINC bits 0 and 4 in widgetsToCameraAndFormat, and
		// are read back from them in formatToCameraAndWidgets.
		this.lst_triggerinput = new MuiListInput(this,
		    new RefIntVar(adjstate.triginput),
		    mf, "H Trigger Input",
		    MuiStyle1.intWidth, true, 32);
		lst_triggerinput.addItem(mf,
		    "None", 'n');
		lst_triggerinput.addItem(mf,
		    "Rising Edge", '+');
		lst_triggerinput.addItem(mf,
		    "Falling Edge", '-');
		lst_triggerinput.fixVar();
		lst_triggerinput.setTip(mf,
		    "In camera modes where initiation of each line exposure " +
		    "is controlled externally (to the camera), how each single exposure " +
		    "is to be initiated: periodically by the imaging board, " +
		    "by the rising edge of an H Valid signal, or the falling edge of an H Valid signal.");

		// 'm' sets PRINC bit 15 (0x8000) and 's' clears it.
		this.lst_vertinput = new MuiListInput(this,
		    new RefIntVar(adjstate.vertinput),
		    mf, "V Drive",
		    MuiStyle1.intWidth, true, 32);
		lst_vertinput.addItem(mf,
		    "Mastered", 'm');
		lst_vertinput.addItem(mf,
		    "Slaved", 's');
		lst_vertinput.fixVar();
		lst_vertinput.setTip(mf,
		    "Whether each group of lines is captured as an image: " +
		    "periodically, or only when the Frame Valid signal is asserted.");

		// The default range is replaced by initModelAndWidgets (0.001 to 7200 for submodel 2378).
		this.ni_linerate = new MuiNumInput(this,
		    mf, "Controlled Line Rate", null, new RefDblVar(adjstate.linerate),
		    new MoiConstraintDblFreq(3.0e-3, 58000.0),
		    new MoiStrDblFreq('f', 3, MuiStyle1.intWidth, 786438, 262144, 262144),
		    new MoiIncDecDbl(1.0),
		    MuiStyle1.intWidth, -1069481952);
		ni_linerate.setTip(mf,
		    "In camera modes where the initiation of each exposure " +
		    "is controlled externally (to the camera) and where the imaging board " +
		    "is generating periodic exposure pulses, the period, or rate, " +
		    "of the exposure pulses.");

		// The bounds follow ratecalc's counter at a 30 MHz clock, where one count is 4/30 µs. The
		// minimum is one count, 0.133 µs. The maximum is 2^16 counts at prescaler 2^7,
		// 4*128*65536/30 ≈ 1118481 µs.
		this.ni_exposure = new MuiNumInput(this,
		    mf, "Controlled Exposure", null, new RefDblVar(adjstate.exposure),
		    new MoiConstraintDblTime(4.0/30.0, 4.0*Math.pow(2,7)*Math.pow(2,16)/30.0),
		    new MoiStrDblTime('f', 3, MuiStyle1.intWidth, 7, 1, 1),
		    new MoiIncDecDbl(10.0),
		    MuiStyle1.intWidth, -1069481952);
		ni_exposure.setTip(mf,
		    "In camera modes where the duration of each exposure " +
		    "is controlled externally (to the camera) and by the imaging board, " +
		    "the duration of the exposure pulses.");

		this.ni_ydim = new MuiNumInput(this,
		    mf, "Lines per Image", null, new RefIntVar(adjstate.ydim),
		    new MoiConstraintLong(1L, 2147483647L),
		    new MoiStrLong(10),
		    new MoiIncDecLong(1L),
		    MuiStyle1.intWidth, 4259872);
		ni_ydim.setTip(mf,
		    "The number of consecutive camera lines that are collected " +
		    "and thus the height of the image.");

	// Modify the appearance per-model

		  initModelAndWidgets();

	// Update MuiInputees
		getMuiInput(null);
		setMuiDisable(camstate);

		final MuiBoxN ttbox = new MuiBoxN(mf,
		    "Timing & Trigger", new GridBagLayout(), 3407872);
		AwtX.gridBagAdd(ttbox, 0,-1, 1,1, GridBagConstraints.EAST, this.lst_expMode);
		AwtX.gridBagAdd(ttbox, 0,-1, 1,1, GridBagConstraints.EAST, this.ni_linerate);
		AwtX.gridBagAdd(ttbox, 0,-1, 1,1, GridBagConstraints.EAST, this.ni_exposure);
		AwtX.gridBagAdd(ttbox, 0,-1, 1,1, GridBagConstraints.EAST, this.lst_triggerinput);
		AwtX.gridBagAdd(ttbox, 0,-1, 1,1, GridBagConstraints.EAST, this.lst_vertinput);

		final MuiBoxN resbox = new MuiBoxN(mf,
		    "Resolution", new GridBagLayout(), 3407872);
		AwtX.gridBagAdd(resbox, 0,-1, 1,1, GridBagConstraints.EAST, this.ni_ydim);

		// box_bufs, box_live and pan_saved come from the superclass.
		card0 = new MuiCard(393216);
		card0.addCard(mf, "Buf", "Capt Buf", box_bufs);
		card0.addCard(mf, "Trig", "Capt Trig", ttbox);
		card0.addCard(mf, "Res", "Capt Res", resbox);

	// Create main panel
		card = new MuiCard(1310720);
		card.addCard(mf, "Capt", new MuiBox1(mf, "Capture",
			new MuiBorderPanel(null, null, card0, null, box_live)));
		card.addCard(mf, "Stamp", new MuiBox1(mf, "Data Stamp",
			new AoiStampPanel(this, this, videoImageObj, imageVorkerVideo)));
		card.addCard(mf, "Preset", pan_saved);

		this.swingSetLayout(new BorderLayout());
		this.swingAdd(BorderLayout.CENTER,
		    new MuiBox1(unitLabel, pan_camctrl));
		// The card column is titled with the board name when there is no video object, otherwise
		// with the unit's configured model name.
		this.swingAdd(BorderLayout.WEST, new MuiBox1(videoImageObj == null ?
			kpxlib.getBoardName() : kpxlib.modelName(
				kpxlib.getConfModel(videoImageObj.getUnitID()),
				true),
			card));

		this.pack();
		this.setVisible(true);
		super.setHooks();
	}

	/**
	 * Saves state to the keeper only while the control panel exists. A camera state of another
	 * type fails the cast and is not stored.
	 */
	public void dispose() {
		if (this.pan_camctrl != null) {
			try {
				PIXCIDXXBaslerL304KCParms.keeper.camstate[getUnitID()] =
				    (BaslerL304KCState)pan_camctrl.getCameraState();
			} catch (ClassCastException cce) { }

			// The control panel's serial parameters are stored only in the keeper slot whose
			// current object has the same class name, so each slot keeps its own type.
			if (pan_camctrl.getRS232Parms().getClass().getName().equals(
			    PIXCIDXXBaslerL304KCParms.keeper.rs232parm[getUnitID()].getClass().getName()))
				PIXCIDXXBaslerL304KCParms.keeper.rs232parm[getUnitID()] =
				    (RS232SerialControlParms)pan_camctrl.getRS232Parms();
			if (pan_camctrl.getRS232Parms().getClass().getName().equals(
			    PIXCIDXXBaslerL304KCParms.keeper.camlinkparm[getUnitID()].getClass().getName()))
				PIXCIDXXBaslerL304KCParms.keeper.camlinkparm[getUnitID()] =
				    (KxclibCamLinkCOMSerialControlParms)pan_camctrl.getRS232Parms();
			if (pan_camctrl.getRS232Parms().getClass().getName().equals(
			    PIXCIDXXBaslerL304KCParms.keeper.clserparm[getUnitID()].getClass().getName()))
				PIXCIDXXBaslerL304KCParms.keeper.clserparm[getUnitID()] =
				    (CamLinkCOMSerialControlParms)pan_camctrl.getRS232Parms();

			PIXCIDXXBaslerL304KCParms.keeper.adjstate[getUnitID()] = (PIXCIDXXBaslerL304KCState) this.adjstate.clone();
		}

		if (pan_camctrl != null)
			pan_camctrl.dispose();

		super.dispose();
	}

	public static int getAdjustPanelType() { return TYPECAMERACUSTOM; }

	/**
	 * Pulls every edited widget value except the exposure mode into adjstate. muiAction calls this
	 * before acting on any MuiInput source.
	 */
	void getMuiInput(final Object obj) {
		adjstate.triginput = lst_triggerinput.getTheVar().get();
		adjstate.vertinput = lst_vertinput.getTheVar().get();
		adjstate.linerate = ((RefDbl)ni_linerate.getTheVar()).get();
		adjstate.exposure = ((RefDbl)ni_exposure.getTheVar()).get();
		adjstate.ydim = ((RefInt)ni_ydim.getTheVar()).get();
		super.getMuiInput(obj);
	}

	/**
	 * Pushes adjstate and the camera's exposure mode back into the widgets. This is the reverse of
	 * getMuiInput.
	 */
	void setMuiInput() {
		lst_expMode.updateVar(((BaslerL304KCState)camstate).expMode);
		  ni_ydim.updateVar(adjstate.ydim);
		  ni_linerate.updateVar(adjstate.linerate);
		  ni_exposure.updateVar(adjstate.exposure);
		  lst_triggerinput.updateVar(adjstate.triginput);
		  lst_vertinput.updateVar(adjstate.vertinput);
		super.setMuiInput();
	}

	/**
	 * Enable rules. The mode list is active whenever the channel is open or offline. Line rate is
	 * active only with trigger 'n' and a non-free-run mode. Exposure is active only in modes
	 * ('l','x') and ('e','x'). The trigger list is active in non-free-run modes. Example: mode
	 * ('p','x') with trigger 'n' enables line rate and trigger but not exposure.
	 */
	void setMuiDisable(final CameraState camstate, final Kpxvidstate state) {
		final BaslerL304KCState bcamstate = (BaslerL304KCState) camstate;

		lst_expMode.setActive(pan_camctrl.isChannelOpenOrOffline(), 0);
		final boolean oldactive1 = ni_linerate.getActive();
		final boolean oldactive2 = ni_exposure.getActive();
		final boolean oldactive3 = lst_triggerinput.getActive();

		final boolean open = pan_camctrl.isChannelOpenOrOffline();
		ni_linerate.setActive(open && adjstate.triginput == 'n' &&
		    bcamstate.expMode != IntX.CC('p', 'f') &&
		    bcamstate.expMode != IntX.CC('e', 'f'),
		    0);
		ni_exposure.setActive(open &&
		    (bcamstate.expMode == IntX.CC('l', 'x') ||
		    bcamstate.expMode == IntX.CC('e', 'x')),
		    0);
		lst_triggerinput.setActive(open &&
		    bcamstate.expMode != IntX.CC('p', 'f') &&
		    bcamstate.expMode != IntX.CC('e', 'f'),
		    0);

		// When any of the three controls goes from inactive to active, the Capt/Trig page is shown
		// so that it is visible. An IllegalArgumentException from setCard is ignored.
		if ((!oldactive1 && ni_linerate.getActive()) ||
			(!oldactive2 && ni_exposure.getActive()) ||
			(!oldactive3 && lst_triggerinput.getActive()))
			try {
				if (card != null && card0 != null) {
					card.setCard("Capt");
					card0.setCard("Trig");
				}
			} catch (final IllegalArgumentException iae) { }

		super.setMuiDisable(camstate, state);
	}

	/**
	 * Submodel 2378 allows exposures from 0.2 to 65536*128*4/20 = 1677721.6 µs and line rates from
	 * 0.001 to 7200 Hz, and starts camclock at 30 MHz.
	 */
	private void initModelAndWidgets()
	throws IllegalArgumentException {
		switch (submodel) {
			case 2378:
				ni_exposure.setConstraintsAndFix(new MoiConstraintDblTime(
				    0.2, Math.pow(2,16) *
				    Math.pow(2,7)*4.0/20.0));
				ni_linerate.setConstraintsAndFix(new MoiConstraintDblFreq(
				    0.001, 7200.0));
				adjstate.camclock = 30.0e6;
				break;

			default:
				throw new IllegalArgumentException();
		}
	}

	/**
	 * A change of the exposure mode is passed to the control panel's own list and action, so the
	 * panel updates the camera state. All other sources go to the superclass's muiAction1.
	 */
	public void muiAction(final Object source, final Object atag, final Object extra) {
		if (source instanceof MuiInput)
			getMuiInput(source);
		if (source == lst_expMode) {
			pan_camctrl.lst_expMode.updateVar(
			    lst_expMode.getTheVar().get());
			pan_camctrl.muiAction(pan_camctrl.lst_expMode, null);
		} else
			super.muiAction1(source, atag);
	}

	// State-specific functions

	void setMuiConstraints(final CameraState camstate,
	    final Kpxvidstate state) {
		final BaslerL304KCState bcamstate = (BaslerL304KCState) camstate;

		super.setMuiConstraints(camstate, state);
	}

	/**
	 * Reads the current video format into the camera state and adjstate, then re-encodes the
	 * camera command stream.
	 */
	void formatToCameraAndWidgets(final CameraState camstate,
	    final Kpxvidstate state) {
		final BaslerL304KCState bcamstate = (BaslerL304KCState) camstate;

  		// A format wider than 4080 means 16 stamp pixels follow the image. Example: width 4096
  		// turns stamp on and gives aoiWidth 4080.
  		final boolean step1 = state.vidformat.xdatdim[1] > 4080;

   		if (step1) bcamstate.stamp = 1;

		if (bcamstate.stamp == 1)
 		  bcamstate.aoiWidth = state.vidformat.xdatdim[1] - 16;
		else
 		  bcamstate.aoiWidth = state.vidformat.xdatdim[1];

     		// Clamps aoiLeft so that aoiLeft + aoiWidth stays within 4080. Example: aoiWidth 4080
     		// forces aoiLeft to 0.
     		bcamstate.aoiLeft = Math.min(bcamstate.aoiLeft,
		    4080 - bcamstate.aoiWidth);
		// The low 4 bits of outputMode carry the pixel bit depth. cameraToFormatAndWidgets reads
		// them back with & 0xF.
		bcamstate.outputMode = (bcamstate.outputMode & ~0xF) |
		    state.vidformat.dat.pixbits[0][0][0];

		// prestop is seconds per counter tick: 4 / 30e6 ≈ 133.3 ns at a 30 MHz clock.
		final double prestop = 4.0 / adjstate.camclock;
		final int esync = state.xcdxxformat.exsync & 0xFFFF;
		final int prin = state.xcdxxformat.prin & 0xFFFF;
		// Example with PRINC bits 7-9 = 0, esync 1500, prin 3000 and trt 0: exposure = 1500*4/30e6
		// = 200 µs, and the line period is 400 + 200 µs, giving a line rate of about 1666.7 Hz.
		final int PRINC = (state.xcdxxformat.PRINC & 0x00000380) >> 7;
		final double exposure_read = esync * prestop * Math.pow(2, PRINC);
		final double linerate_read = (prin * prestop * Math.pow(2, PRINC)) +
		    exposure_read + adjstate.trt;

		adjstate.exposure = exposure_read * 1e6;
		adjstate.linerate = 1.0 / linerate_read;
			// Per-mode overrides of the computed values. In ('e','x') the exposure fills the whole
			// line period. In ('p','x') and the free-run modes the exposure comes from the camera
			// state times 1000. Free-run also takes the rate from a nonzero camera period and
			// forces the trigger to 'n'.
			if (bcamstate.expMode == IntX.CC('e', 'x'))
				adjstate.exposure = (1e6 / adjstate.linerate);
			if (bcamstate.expMode == IntX.CC('p', 'x'))
				adjstate.exposure = bcamstate.exposure * 1000;
			if (bcamstate.expMode == IntX.CC('p', 'f') ||
				bcamstate.expMode == IntX.CC('e', 'f')) {
				adjstate.exposure = bcamstate.exposure * 1000;
				if (bcamstate.period != 0.0)
					adjstate.linerate = 1.0/bcamstate.period;
				adjstate.triginput = 'n';
			}
		framemode(state);

		// Bit 15 set means 'm' (mastered); clear means 's'.
		switch (state.xcdxxformat.PRINC & 0x00008000) {
		case 0x00000000: adjstate.vertinput = 's'; break;
		case 0x00008000: adjstate.vertinput = 'm';  break;
		default: break;
		}

		// With bit 0 clear the trigger is 'n' whatever bit 4 holds. 0x01 means rising '+' and 0x11
		// means falling '-', matching what widgetsToCameraAndFormat writes.
		switch (state.xcdxxformat.PRINC & 0x00000011) {
		case 0x00000000: case 0x00000010: adjstate.triginput = 'n';  break;
		case 0x00000001: adjstate.triginput = '+';  break;
		case 0x00000011: adjstate.triginput = '-';  break;
		default: break;
		}

		adjstate.ydim = state.vidres.y.datsamples;

		super.formatToCameraAndWidgets(camstate, state);
		// Runs after the superclass so the stored command stream reflects the final camera state.
		uploadCameraToFormat(camstate, state);
	}

	/**
	 * Applies the camera state to the video format. For the triggered modes it also recomputes the
	 * counters from adjstate.
	 */
	void cameraToFormatAndWidgets(final CameraState camstate,
	    final Kpxvidstate state) {
		final BaslerL304KCState bcamstate = (BaslerL304KCState) camstate;

		if (bcamstate.expMode == IntX.CC('e', 'x'))
			adjstate.exposure = 0;
		if (bcamstate.expMode == IntX.CC('p', 'x'))
			adjstate.exposure = bcamstate.exposure * 1000;

		// 8-bit output uses 1 pixel memory and a width step of 4. 10-bit output uses 2 and a step
		// of 2. Other depths keep the previous pixmems and step.
		state.vidformat.dat.pixbits[0][0][0] = bcamstate.outputMode & 0xF;
		state.vidformat.dat.pixbits[0][0][1] = bcamstate.outputMode & 0xF;
		switch (bcamstate.outputMode & 0xF) {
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
		default:
			break;
		}
		state.vidformat.xviddim[1] = bcamstate.aoiWidth;
		state.vidformat.xdatdim[1] = bcamstate.aoiWidth;
		state.vidformat.is.hoffset = 0;

  		// With stamp on, the 16 stamp pixels are added to the captured width.
  		if (bcamstate.stamp == 1) {
 		  state.vidformat.xviddim[1] = bcamstate.aoiWidth + 16;
 		  state.vidformat.xdatdim[1] = bcamstate.aoiWidth + 16;
  		}
		
		// Rounds the width down to a multiple of the step, with one step as the minimum. Example:
		// 4075+16 = 4091 with step 4 becomes 4088; a width of 2 with step 4 becomes 4.
		state.vidformat.xviddim[1] = Math.max(
		    state.vidformat.xviddim[3] *
		    (state.vidformat.xviddim[1] /
		    state.vidformat.xviddim[3]),
		    state.vidformat.xviddim[3]);
		state.vidformat.xdatdim[1] = Math.max(
		    state.vidformat.xdatdim[3] *
		    (state.vidformat.xdatdim[1] /
		    state.vidformat.xdatdim[3]),
		    state.vidformat.xdatdim[3]);
		
		// Defaults are 1 pixel per clock and a 30 MHz camclock. Output modes 0x0208 and 0x020a
		// switch to 2 pixels per clock and 60 MHz (3*20e6), which halves the tick length that
		// ratecalc uses.
		state.vidformat.is.pixelsperclock = 1;
		state.vidformat.is.pixiesperclock = 4;
		adjstate.camclock = 30.0e6;
		state.vidformat.dat.pixhints[0] = 36;
		if (bcamstate.outputMode == 0x0208 ||
		    bcamstate.outputMode == 0x020a) {
			state.vidimage.sc.arg[1] = 0;
			state.vidformat.dat.pixhints[0] = 28836;
			state.vidformat.is.pixelsperclock = 2;
			state.vidformat.is.pixiesperclock = 0;
			adjstate.camclock = 3*20.0e6;
		}

		// Free-run clears PRINC bits 0 and 1, sets both counters to 1 and forces no trigger. The
		// other modes recompute the counters from adjstate.
		if (bcamstate.expMode == IntX.CC('p', 'f') ||
			bcamstate.expMode == IntX.CC('e', 'f')) {
				adjstate.triginput = 'n';
				state.xcdxxformat.PRINC &= ~0x1;
				state.xcdxxformat.PRINC &= ~0x2;
				state.xcdxxformat.exsync = 1;
				state.xcdxxformat.prin = 1;	
			
		} else {
			ratecalc(camstate, state);
			framemode(state);
		}

		super.cameraToFormatAndWidgets(camstate, state);
		uploadCameraToFormat(camstate, state);
	}

	/**
	 * Rebuilds PRINC from zero on every widget change. It also zeroes EXSYNC.
	 */
	void widgetsToCameraAndFormat(final CameraState camstate,
	    final Kpxvidstate state, final Object source) {
		final BaslerL304KCState bcamstate = (BaslerL304KCState) camstate;

		state.xcdxxformat.PRINC = 0x00000000;
		state.xcdxxformat.EXSYNC = 0x00000000;

		// Fixed bits set each time. Bit 15 stays set unless the vertical drive is 's', and bit 0
		// stays clear unless a trigger edge is chosen below.
		state.xcdxxformat.PRINC |= 0x00000002;
		state.xcdxxformat.PRINC |= 0x00000004;
		state.xcdxxformat.PRINC |= 0x00000008;
		state.xcdxxformat.PRINC |= 0x00000040;
		state.xcdxxformat.PRINC |= 0x00001000;
		state.xcdxxformat.PRINC |= 0x00008000;

			// In ('e','x') the exposure and the line period are tied, so whichever widget changed
			// sets the other. Example: 5000 Hz gives 1e6/5000 = 200 µs.
			if (bcamstate.expMode == IntX.CC('e', 'x')) {
				if (source == ni_exposure)
					adjstate.linerate = 1e6/adjstate.exposure;
				if (source == ni_linerate)
					adjstate.exposure = 1e6/adjstate.linerate;
			}

			if (bcamstate.expMode == IntX.CC('p', 'f') ||
				bcamstate.expMode == IntX.CC('e', 'f')) {
			adjstate.triginput = 'n';
			} else {
				// Editing the exposure resets the line rate to its constraint maximum. ratecalc's
				// gap then clamps toward zero and the period count toward its minimum of 1.
				if (source == ni_exposure)
					adjstate.linerate = ((MoiConstraintDbl)ni_linerate.getConstraints()).getMaxValue();
				ratecalc(camstate, state);
				framemode(state);
			}
			

		// Any trigger value other than these three leaves bit 0 clear, as set by the reset above.
		switch (adjstate.triginput) {
		case '+' :
			state.xcdxxformat.PRINC |= 0x00000001; //exsync used
			state.xcdxxformat.PRINC &= ~0x00000010; //rising
			break;
		case '-' :
			state.xcdxxformat.PRINC |= 0x00000001; //exsync used
			state.xcdxxformat.PRINC |= 0x00000010; //falling 
			break;
		case 'n' :
			state.xcdxxformat.PRINC &= ~0x00000001; //exsync not used
			break;
		}
		
		switch (adjstate.vertinput) {
		case 'm' : state.xcdxxformat.PRINC |= 0x00008000; break;
		case 's' : state.xcdxxformat.PRINC &= ~0x00008000; break;
		}

		// Lines per image set both the data and video sample counts.
		state.vidres.y.datsamples = adjstate.ydim;
		state.vidres.y.vidsamples = adjstate.ydim;
		super.widgetsToCameraAndFormat(camstate, state, source);
		uploadCameraToFormat(camstate, state);
	}
	
	/**
	 * Converts exposure (µs) and line period (from line rate minus trt and exposure) into 16-bit
	 * counter values with a shared power-of-two prescaler in PRINC bits 7-9.
	 */
	private void ratecalc(final CameraState camstate,
	    final Kpxvidstate state) {
		final BaslerL304KCState bcamstate = (BaslerL304KCState) camstate;

			state.xcdxxformat.prin = 0;
			state.xcdxxformat.exsync = 0;

			final double ptocp = 4.0;
			final double campclk = adjstate.camclock;
			/* Control length, exposure, readout times */
			final double cexpt = (adjstate.exposure)/1e6;
			// Clamped at 0 so that an exposure plus trt longer than the period cannot produce a
			// negative gap.
			final double cpst = Math.max(0.0,
			    1.0/adjstate.linerate - adjstate.trt - cexpt);
			/* Convert to pixel clock */
			double esyncc = cexpt / (ptocp / campclk);
			double princc = cpst / (ptocp / campclk);
			int presc = 0x0000;
			/* Estimate prescaler value */
			while ((presc < 0x0007) && ((int)esyncc > 0xFFFF || (int)princc > 0xFFFF)) {
				presc++;
				esyncc /= 2.0;
				princc /= 2.0;
			}
			// If the counts still overflow at prescaler 7, the prescaler is pinned at 7 and both
			// counts are capped at 0xFFFF.
			if ((int)esyncc > 0xFFFF || (int)princc > 0xFFFF) {
				presc = 0x0007;
				esyncc = Math.min(esyncc, 0xFFFF);
				princc = Math.min(princc, 0xFFFF);
			}
			// With an external trigger the period count is set to its minimum. Both counts are
			// then kept at least 1.
			if (adjstate.triginput != 'n') princc = 1.0;
			esyncc = Math.max(1.0, esyncc);
			princc = Math.max(1.0, princc);
			// The prescaler occupies PRINC bits 7 to 9, the same field that
			// formatToCameraAndWidgets reads back with the mask 0x380. The field is cleared before
			// this ORs into it, since cameraToFormatAndWidgets keeps the old PRINC.
			state.xcdxxformat.PRINC &= ~0x380;
			state.xcdxxformat.PRINC |= presc << 7;
			// The casts drop fractions. Counts above 0x7FFF wrap negative as shorts, and
			// formatToCameraAndWidgets recovers them with & 0xFFFF.
			state.xcdxxformat.exsync = (short) esyncc;
			state.xcdxxformat.prin = (short) princc;
	}
	
	private void framemode(final Kpxvidstate state) {
		state.vidformat.is.fieldperiodicity = 1;
		
		if ((state.xcdxxformat.PRINC & 0x00000001) != 0) {
			state.vidformat.is.fieldperiodicity = 1;
		}
	}

	/**
	 * Places the control panel's command stream after the reset, transmit-EOT, receive-EOT and
	 * init sections of cntldata8, at the sum of their counts, and records its length in
	 * cntlcntadj.
	 */
	private void uploadCameraToFormat(final CameraState camstate,
	    final Kpxvidstate state) {
		/* encode the camera state into the camera control data */
		try {
			final byte[] cmdstream = pan_camctrl.getUploadDataStream(
			    CameraControlPanel.STREAMFORMAT_LENGTHDATA);
			// If the stream does not fit, arraycopy throws before copying. An error is posted and
			// cntlcntadj keeps its old value.
			System.arraycopy(cmdstream, 0, state.camcntl.cntldata8,
			    state.camcntl.cntlcntreset + state.camcntl.cntlcntxmteot +
			    state.camcntl.cntlcntrcveot + state.camcntl.cntlcntinit,
			    cmdstream.length);
			state.camcntl.cntlcntadj = cmdstream.length;
			// The timeout and retries are only raised, never lowered. Retries are at least the
			// panel's upload retries plus one.
			state.camcntl.cntlrcvtout =
			    Math.max(state.camcntl.cntlrcvtout,
				pan_camctrl.getUploadDataTimeout());
			state.camcntl.cntlretries =
			    Math.max(state.camcntl.cntlretries,
				pan_camctrl.getUploadDataRetries() + 1);
		} catch (final ArrayIndexOutOfBoundsException aioobe) {
			ErrLog.postError(this, mesgCamDataNotFit);
		} catch (final SerialControlException se) {
			ErrLog.post(this, se);
		}
	}

	/**
	 * The reverse of uploadCameraToFormat. It reads from the same offset, and only when cntlmode
	 * is 4 and an adjust section exists.
	 */
	void downloadFormatToCamera(final CameraState camstate,
	    final Kpxcamcntl cntl) {
		if (cntl.cntlmode != 4 ||
		    cntl.cntlcntadj == 0)
			return;
		try {
			final byte[] buf = new byte[cntl.cntlcntadj];
			System.arraycopy(cntl.cntldata8, cntl.cntlcntreset +
			    cntl.cntlcntxmteot + cntl.cntlcntrcveot + cntl.cntlcntinit,
			    buf, 0, buf.length);
			pan_camctrl.setUploadDataStream(buf);
		} catch (final SerialControlException se) {
			ErrLog.post(this, se);
		}
	}

	/**
	 * Shows six stamp values decoded from 16 pixels at the end of the first line of the current
	 * buffer. It refreshes itself on image events while registered as a vatcher of the video
	 * object.
	 */
	static class AoiStampPanel extends MuiPanel implements
	MuiInputee,  ImageVatcher {
		ImageVorker imageVorker;
		VideoImageObj videoImageObj;
		MuiNumInput ni_integrity, ni_counter, ni_sum, ni_Nhigh, ni_Nlow, ni_contrast;
		PIXCIDXXBaslerL304KCAdjust2 adjustPanel;
		/**
		 * The enclosing window passes itself as both outer and adjustPanel.
		 */
		private final PIXCIDXXBaslerL304KCAdjust2 outer;

		public AoiStampPanel(
			final PIXCIDXXBaslerL304KCAdjust2 outer,
			final PIXCIDXXBaslerL304KCAdjust2 adjustPanel,
			final VideoImageObj videoImageObj,
			final ImageVorker imageVorker
		) {
			this.outer = outer;
			this.imageVorker = imageVorker;
			this.videoImageObj = videoImageObj;
			this.adjustPanel = adjustPanel;

			final String s1
		   	= "Status, as reported by the camera.";
			final String s2
			= "See the Basler L800k User's Manual for more information.";

			final MoiFrases mf = new MoiFrases(this.getClass());

			this.ni_integrity = new MuiNumInput(this,
			    mf, "Integrity Stamp", null, new RefIntVar(0),
			    null,
			    new MoiStrLong(16),
			    null,
			    MuiStyle1.intWidth, 35);
			this.ni_counter = new MuiNumInput(this,
			    mf, "Line Counter Stamp", null, new RefIntVar(0),
			    null,
			    new MoiStrLong(10),
			    null,
			    MuiStyle1.intWidth, 35);
			this.ni_sum = new MuiNumInput(this,
			    mf, "Line Sum Stamp", null, new RefIntVar(0),
			    null,
			    new MoiStrLong(10),
			    null,
			    MuiStyle1.intWidth, 35);
			this.ni_Nhigh = new MuiNumInput(this,
			    mf, "High Pixel Count Stamp", null, new RefIntVar(0),
			    null,
			    new MoiStrLong(10),
			    null,
			    MuiStyle1.intWidth, 35);
			this.ni_Nlow = new MuiNumInput(this,
			    mf, "Low Pixel Count Stamp", null, new RefIntVar(0),
			    null,
			    new MoiStrLong(10),
			    null,
			    MuiStyle1.intWidth, 35);
			this.ni_contrast = new MuiNumInput(this,
			    mf, "Contrast Value Stamp", null, new RefIntVar(0),
			    null,
			    new MoiStrLong(10),
			    null,
			    MuiStyle1.intWidth, 35);

			this.ni_integrity.setTip(mf, s1 + " " + s2);
			this.ni_counter.setTip(mf, s1 + " " + s2);
			this.ni_sum.setTip(mf, s1 + " " + s2);
			this.ni_Nhigh.setTip(mf, s1 + " " + s2);
			this.ni_Nlow.setTip(mf, s1 + " " + s2);
			this.ni_contrast.setTip(mf, s1 + " " + s2);

			this.swingSetLayout(new GridBagLayout());
			AwtX.gridBagAdd(this, 0,-1, 1,1, GridBagConstraints.EAST, this.ni_integrity);
			AwtX.gridBagAdd(this, 0,-1, 1,1, GridBagConstraints.EAST, this.ni_counter);
			AwtX.gridBagAdd(this, 0,-1, 1,1, GridBagConstraints.EAST, this.ni_sum);
			AwtX.gridBagAdd(this, 0,-1, 1,1, GridBagConstraints.EAST, this.ni_Nhigh);
			AwtX.gridBagAdd(this, 0,-1, 1,1, GridBagConstraints.EAST, this.ni_Nlow);
			AwtX.gridBagAdd(this, 0,-1, 1,1, GridBagConstraints.EAST, this.ni_contrast);

			// Without a video object the fields stay at 0 and no events arrive.
			if (videoImageObj != null) {
				videoImageObj.addVatcher(this);
				imageUpdated();
			} 
		}
    

		public void dispose() {
			if (videoImageObj != null) {
				videoImageObj.removeVatcher(this);
			}
			super.dispose();
		}

	/**
	  * Process a change in the image to which this panel is
	  * attached.
	  */
		protected void imageUpdated() {
			// Reads only when the camera's stamp setting is on. Otherwise, on a failure, on an
			// image narrower than 16, or on another pixie type, control falls through to the
			// zeroing at the end.
			if (((BaslerL304KCState)adjustPanel.camstate).stamp != 0) {
				Jpximage jpximage = null;
				try {
					jpximage = new Jpximage(8);
					outer.pxlib.initPximage(videoImageObj.getUnitBit(),
				   	 jpximage, 0, 0, 31232 + videoImageObj.getDefineState(),
			    	imageVorker.getCurrentBuffer()+1, 0);

					if (jpximage.imdim.sex >= 16) {
						if (jpximage.d.pixietype == 1) {
							final byte[] vals = new byte[16];
							jpximage.ioset(0, 1, 1);
							// Values are little-endian byte groups. Example: vals[0]=0x34 and
							// vals[1]=0x12 give an integrity of 0x1234 = 4660. Sum and contrast
							// take three bytes each.
							jpximage.ioread_byte(0, vals, 16, jpximage.imdim.sex-16, 0);
							ni_integrity.setVar(new RefIntVar(
							    (vals[0] & 0xFF) | ((vals[1] & 0xFF) << 8)));
							ni_counter.setVar(new RefIntVar(
							    (vals[2] & 0xFF) | ((vals[3] & 0xFF) << 8)));
							ni_sum.setVar(new RefIntVar(
							    (vals[4] & 0xFF) | ((vals[5] & 0xFF) << 8) | ((vals[6] & 0xFF) << 16)));
							ni_Nhigh.setVar(new RefIntVar(
							    (vals[8] & 0xFF) | ((vals[9] & 0xFF) << 8)));
							ni_Nlow.setVar(new RefIntVar(
							    (vals[10] & 0xFF) | ((vals[11] & 0xFF) << 8)));
							ni_contrast.setVar(new RefIntVar(
							    (vals[12] & 0xFF) | ((vals[13] & 0xFF) << 8) | ((vals[14] & 0xFF) << 16)));
							return;
						} else if (jpximage.d.pixietype == 2) {
							final short[] vals = new short[16];
							jpximage.ioset(0, 2, 1);
							// For 2-byte pixies each value is shifted right by 2 to drop its two
							// low bits before assembly. Example: 1020 >> 2 = 0xFF.
							jpximage.ioread_short(0, vals, 16, jpximage.imdim.sex-16, 0);
							ni_integrity.setVar(new RefIntVar(
							    (vals[0] >> 2 & 0xFF) | ((vals[1] >> 2 & 0xFF) << 8)));
							ni_counter.setVar(new RefIntVar(
							    (vals[2] >> 2 & 0xFF) | ((vals[3] >> 2 & 0xFF) << 8)));
							ni_sum.setVar(new RefIntVar(
							    (vals[4] >> 2 & 0xFF) | ((vals[5] >> 2 & 0xFF) << 8) | ((vals[6] >> 2 & 0xFF) << 16)));
							ni_Nhigh.setVar(new RefIntVar(
							    (vals[8] >> 2 & 0xFF) | ((vals[9] >> 2 & 0xFF) << 8)));
							ni_Nlow.setVar(new RefIntVar(
							    (vals[10] >> 2 & 0xFF) | ((vals[11] >> 2 & 0xFF) << 8)));
							ni_contrast.setVar(new RefIntVar(
							    (vals[12] >> 2 & 0xFF) | ((vals[13] >> 2 & 0xFF) << 8) | ((vals[14] >> 2 & 0xFF) << 16)));
							return;
						}
					}
				} catch (final JpxerrnoException je) {
					ErrLog.post(this, je);
				} finally {
					// The image is destructed in every path, including the early returns after a
					// successful decode.
					if (jpximage != null)
						jpximage.destruct();
				}
			}
			// No stamp data available: clear the displayed values
			ni_integrity.setVar(new RefIntVar(0));
			ni_counter.setVar(new RefIntVar(0));
			ni_sum.setVar(new RefIntVar(0));
			ni_Nhigh.setVar(new RefIntVar(0));
			ni_Nlow.setVar(new RefIntVar(0));
			ni_contrast.setVar(new RefIntVar(0));
		}

	// MuiInputee methods
		public void muiAction(final Object source, final Object atag) { }
		
	// ImageVatcher methods

		public void eventFromImageObj(final ImageObj imageObj,
		   final ImageObjEvent event, final int destsers) {
			// Flags 0x100 or 0x800 unregister and dispose the panel. Flags 0x40, 1, 2 or 4 refresh
			// the displayed stamp.
			if ((event.flags & (0x100 | 0x800)) != 0) {
				dispose(); return;
			}
			if ((event.flags & 0x40) != 0) {
		 		imageUpdated();
		 		return;
			}
			if ((event.flags & (2 | 1 | 4)) != 0) {
				imageUpdated();
				return;
			}
		}
		  
		public void eventFromImageViewer(final ImageObj imageObj,
		    final ImageVorker imageVorker, final ImageObjEvent event,
		    final int destsers) {
			// Flag 8 from the viewer refreshes the stamp, since the current buffer that
			// imageUpdated reads may have changed.
			if ((event.flags & 8) != 0) {
				imageUpdated();
			}
		}
	}
}
