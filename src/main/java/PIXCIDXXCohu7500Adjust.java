/*
 * Builds an adjustment panel for a Cohu 7500-class camera that sits beside the camera's own serial
 * control panel and keeps three views of one setup in step: the camera state (operating and
 * shutter modes), the frame grabber format (the PRINC control bits and the exsync and prin
 * counts), and the trigger widgets backed by adjstate. The constructor restores per-unit state
 * from keeper unless option bits ask for fresh state, builds the control panel over RS-232 or
 * Camera Link, then creates and lays out the widgets; dispose writes the states back into keeper.
 * Each of the three transfer methods ends by recomputing field periodicity through framemode and
 * then calling the superclass version. Serial command bytes move between the control panel and the
 * format's camcntl byte buffer in exportCameraToFormat and downloadFormatToCamera.
 */
import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

/**
 * Control panel for a Cohu 7500-class camera.
 * 
 */
class PIXCIDXXCohu7500Adjust extends XCAPCaptureAdjustPanel implements MuiInputee {

	// per-unit saved state

	final PIXCIDXXCohu7500Parms keeper = PIXCIDXXCohu7500Parms.keeper;

	// adjustment state

	PIXCIDXXCohu7500State adjstate = null;

	// adjustment widgets

	MuiDoxInput dox_trigmode;

	/**
	 * Period of the exposure pulses the frame grabber generates; it edits adjstate.framerate, and
	 * setMuiConstraints caps it at adjstate.maxframerate.
	 */
	MuiNumInput ni_framerate;

	MuiNumInput ni_exposure;

	/**
	 * Shares adjstate.framerate with ni_framerate, so both widgets edit one value; flp_framerate
	 * shows only one of the two at a time.
	 */
	MuiNumInput ni_trigerate;

	MuiListInput lst_triginput;

	MuiListInput lst_expmode;

	/**
	 * Shows ni_framerate under key 'f' or ni_trigerate under key 't'; setMuiDisable picks 't' for
	 * edge triggers.
	 */
	MuiFlip flp_framerate;

	/**
	 * Outer tab set ("Capt", "Preset"); card0 holds the "Buf", "Res" and "Trig" tabs. Both stay
	 * null until the layout step of the constructor.
	 */
	MuiCard card;
	MuiCard card0;
	CameraControlRS232 pan_camctrl;
	String camtitle;
	/**
	 * 1027 selects RS-232 control and a pixcistep equal to lineperiod; any other value selects
	 * Camera Link control and a pixcistep of 1024 / camclock.
	 */
	int submodel;
	MuiBoxN box_trig;



	/**
	 * Creates an adjustment panel for a Cohu 7500-class camera.
	 * 
	 * @param frame
	 *            Associated Frame.
	 * @param pxlib
	 *            Descriptor cookie.
	 * @param capd
	 *            Device associated with this panel, or <code>null</code> if no
	 *            device is associated.
	 * @param appl
	 *            The video image worker associated with this panel.
	 * @param options
	 *            {@link #XCAPOPTION_META XCAPOPTION_}* flags.
	 * @param submodel
	 *            Camera submodel; 1027 selects RS-232 control, others
	 *            Camera Link control.
	 * @param camtitle
	 *            A suggested title to be placed on the fresh Camera Panel
	 *            inserted inside this 7500 Panel.
	 */
	public PIXCIDXXCohu7500Adjust(MuiFrame frame, Kpxlib pxlib,
			VideoImageObj capd, ImageVorkerVideo appl, int options,
			int submodel, String camtitle) {

		// Fields are only assigned after super returns; camtitle and submodel are needed by the
		// control panel built further down.
		super(frame, pxlib, capd, appl, true, options);
		this.camtitle = camtitle;
		this.submodel = submodel;
		// provision

		if ((options & 1) != 0 || keeper.camstate[getUnitID()] == null)
			keeper.camstate[getUnitID()] = new Cohu7500State();

		// Option bit 1 or a missing saved copy gives fresh state; otherwise a clone of the saved
		// state is edited, so the keeper copy changes only in dispose.
		if ((options & 1) != 0 || keeper.adjstate[getUnitID()] == null)
			adjstate = new PIXCIDXXCohu7500State();
		else
			captadjparms = adjstate = (PIXCIDXXCohu7500State) keeper.adjstate[getUnitID()].clone();
		captadjparms = adjstate;

		// Option bit 4 discards the saved RS-232 and Camera Link serial parameters; bit 1 alone
		// does not touch them.
		if ((options & 4) != 0 || keeper.rs232parm[getUnitID()] == null)
			keeper.rs232parm[getUnitID()] = new RS232SerialControlParms();
		if ((options & 4) != 0 || keeper.camlinkparm[getUnitID()] == null) {
			// A freshly made Camera Link parameter set is told whether a board is present; a
			// restored one is reopened only when there is a board and the saved camera state is
			// not OFFLINE.
			keeper.camlinkparm[getUnitID()] = new KxclibCamLinkSerialControlParms(capd != null);
		} else
			// turn on the port if there's a board
			if (capd != null && keeper.camstate[getUnitID()].ctrlmode != CameraState.OFFLINE)
				keeper.camlinkparm[getUnitID()].open = 1;

		// re-enstate camera adjustment state
		camstate = (Cohu7500State) keeper.camstate[getUnitID()].clone();
		// Only submodel 1027 talks to the camera over RS-232; option bit 0x40 passes NOSHOWANDTELL
		// to the control panel in either branch.
		if (submodel == 1027) {
			camctrl = pan_camctrl = new Cohu7500Control(this, 
					(Cohu7500State) camstate,
					keeper.rs232parm[getUnitID()],
					camtitle,
					"",
					null,
					(((options & 0x40) != 0) ? CameraControlPanel.NOSHOWANDTELL
							: 0));
			// pixcistep is the time per exsync or prin count; the transfer methods multiply or
			// divide by it to convert between counts and durations.
			adjstate.pixcistep = adjstate.lineperiod;
		} else {
			// With no device, the values from nullPxlibCameraLinkSerialControlParms and
			// nullPxlibCameraLinkSerialControl are passed in place of the unit's saved Camera Link
			// parameters and a KxclibCamLinkSerialControl for this unit.
			camctrl = pan_camctrl = new Cohu7500Control(this, 
					(Cohu7500State) camstate,
					capd == null ? 
							nullPxlibCameraLinkSerialControlParms() 
							: keeper.camlinkparm[getUnitID()],
					camtitle,
					"",
					capd == null ? 
							nullPxlibCameraLinkSerialControl() 
							: new KxclibCamLinkSerialControl(pxlib, getUnitID()),
					(((options & 0x40) != 0) ? CameraControlPanel.NOSHOWANDTELL
							: 0));
			// Example: a camclock of 40 gives a pixcistep of 1024 / 40 = 25.6.
			adjstate.pixcistep = 1024.0 / adjstate.camclock;
		} 
		// create widgets

		MoiFrases frases = new MoiFrases(getClass());
		{
			// Bound to the camera state's operatingMode, whose values are two-character codes;
			// muiAction forwards every change to the list of the same name in the camera control
			// panel rather than handling it here.
			lst_expmode = new MuiListInput(this, new RefIntVar(
					((Cohu7500State) camstate).operatingMode), 
					frases,
					"Camera Exp. Mode",
					MuiStyle.intWidth,
					true,
					32);
			lst_expmode.addItem(frases, "Cont. Dbl. Spd.",
					IntX.CC('C', 'D'));
			lst_expmode.addItem(frases, "Cont. Norm. Spd.",
					IntX.CC('C', 'N'));
			lst_expmode.addItem(frases, "Single Trig",
					IntX.CC('T', 'S'));
			lst_expmode.addItem(frases, "Pulse Width Trig",
					IntX.CC('T', 'W'));
			lst_expmode.addItem(frases, "Dual Trig",
					IntX.CC('T', 'D'));
			lst_expmode.fixVar();
			lst_expmode
					.setTip(frases,
							"Camera's operating mode; a duplicate of the Exposure Mode control for convenience."
									+ " See the Cohu camera's manual for more information.");

			// Stores 's' (single shot) or 'c' (continuous) in adjstate.trigmode;
			// widgetsToCameraAndFormat resolves clashes between this and the trigger input.
			dox_trigmode = new MuiDoxInput(
					this,
					new RefIntVar(adjstate.trigmode),
					-1,
					true,
					131072);
			dox_trigmode.addItem(frases, "Single Shot", 's', true);
			dox_trigmode.addItem(frases, "Continuous", 'c', true);
			dox_trigmode.fixVar();
			dox_trigmode
					.setTip(frases,
							"In camera modes where initiation of each exposure is controlled externally (to the camera),"
									+ " whether the frame grabber is to continuously generate periodic exposure pulses.");

			// Stores 'n', '+', '-' or 'b' in adjstate.triginput; these letters are the case labels
			// in widgetsToCameraAndFormat and setMuiDisable.
			lst_triginput = new MuiListInput(
					this,
					new RefIntVar(adjstate.triginput),
					frases,
					"Trigger Input",
					MuiStyle.intWidth,
					true,
					32);
			lst_triginput.addItem(frases, "None", 'n');
			lst_triginput.addItem(frases, "Rising Edge", '+');
			lst_triginput.addItem(frases, "Falling Edge", '-');
			lst_triginput.addItem(frases, "Snap Button", "Button", 'b');
			lst_triginput.fixVar();
			lst_triginput
					.setTip(frases,
							"In camera modes where initiation of each exposure is controlled externally (to the camera),"
									+ " how each single exposure is to be triggered:"
									+ " By clicking Snap (no external trigger),"
									+ " the rising edge of an external trigger,"
									+ " or the falling edge of an external trigger.");

			ni_framerate = new MuiNumInput(
					this,
					frases,
					"Controlled Frame Rate",
					null,
					new RefDblVar(adjstate.framerate),
					new MoiConstraintDblFreq(0.01, 24.0),
					new MoiStrDblFreq(
							'f',
							3,
							MuiStyle.intWidth,
							786438,
							262144,
							262144),
					new MoiIncDecDbl(1.0, 1.0, 5, 4),
					MuiStyle.intWidth,
					-1069481952);
			ni_framerate
					.setTip(frases,
							"In camera modes where the initiation of each exposure is controlled externally (to the camera)"
									+ " and where the frame grabber is generating"
									+ " periodic exposure pulses, the period, or rate, of the exposure pulses.");

			ni_trigerate = new MuiNumInput(
					this,
					frases,
					"Min. Retrigger Period",
					null,
					new RefDblVar(adjstate.framerate),
					new MoiConstraintDblFreq(0.01, 24.0),
					new MoiStrDblFreq(
							'f',
							3,
							MuiStyle.intWidth,
							786528,
							0x20,
							262144),
					new MoiIncDecDbl(1.0, 1.0, 5, 4),
					MuiStyle.intWidth,
					-1069481952);
			ni_trigerate
					.setTip(frases,
							"The minimum period after application of one trigger during which any additional triggers to the frame grabber are ignored.");

			// The upper bound works out to 65536 * 4 * 128 / 25000 = 1342.17728.
			ni_exposure = new MuiNumInput(
					this,
					frases,
					"Controlled Exposure",
					null,
					new RefDblVar(adjstate.exposure),
					new MoiConstraintDblTime(
							0.000160,
							(1 << 16) * 4.0 * (1 << 7) / 25000.0),
					new MoiStrDblTime(
							'f',
							3,
							MuiStyle.intWidth,
							15,
							2,
							2),
					new MoiIncDecDbl(1.0),
					MuiStyle.intWidth,
					-1069481952);
			ni_exposure
					.setTip(frases,
							"In camera modes where the"
									+ " duration of each exposure is controlled externally (to the camera)"
									+ " and by the frame grabber, the duration of the exposure pulses.");

			flp_framerate = new MuiFlip();
			flp_framerate.addFlip(
					'f',
					ni_framerate);
			flp_framerate.addFlip(
					't',
					ni_trigerate);

		}

		// set initial widget values

		getMuiInput(null);
		setMuiDisable(camstate);

		// set layout

		{

			box_trig = new MuiBoxN(
					frases,
					"Trigger",
					new GridBagLayout(),
					3407872);
			// A gridy of -1 equals GridBagConstraints.RELATIVE, so each call places its widget
			// below the previous one in a single column.
			AwtX.gridBagAdd(
					box_trig,
					0,
					-1,
					1,
					1,
					GridBagConstraints.EAST,
					lst_expmode);
			AwtX.gridBagAdd(
					box_trig,
					0,
					-1,
					1,
					1,
					GridBagConstraints.EAST,
					flp_framerate);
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
					MuiStyle
							.getScaledVerticalInsets(50));

			MuiBoxN box_resolution = new MuiBoxN(
					frases,
					"Resolution",
					new GridBagLayout(),
					3407872);
			AwtX.gridBagAdd(
					box_resolution,
					0,
					-1,
					1,
					1,
					GridBagConstraints.EAST,
					GridBagConstraints.HORIZONTAL,
					btn_aoiall,
					MuiStyle.getScaledVerticalInsets());
			AwtX.gridBagAdd(
					box_resolution,
					0,
					-1,
					1,
					1,
					GridBagConstraints.EAST,
					GridBagConstraints.HORIZONTAL,
					btn_aoisub);

			// The card names "Capt" and "Trig" are also used by setMuiDisable to bring the trigger
			// tab forward, so renaming them here breaks that.
			card0 = new MuiCard(393216);
			card0.addCard(frases, "Buf", "Capt Buf", box_bufs);
			card0.addCard(frases, "Res", "Capt Res", box_resolution);
			card0.addCard(frases, "Trig", "Capt Trig", box_trig);
			card = new MuiCard(1310720);
			card.addCard(frases, "Capt", new MuiBox1(frases, "Capture",
					new MuiBorderPanel(null, null, card0, null, box_live)));
			card.addCard(frases, "Preset", pan_saved);

			swingSetLayout(new BorderLayout());
			swingAdd("West",
					new MuiBox1(capd == null ? pxlib.getBoardName()
							: pxlib.modelName(pxlib.getConfModel(capd.getUnitID()), true),
							card));
			swingAdd("Center", new MuiBox1(camtitle,
					new MuiBorderPanel(null, pan_camctrl, null, null, null)));
		}

		pack();
		setDefaultLocation();
		setVisible(true);

		// With option bit 0x40 clear, hooks are set right away through the superclass; with it
		// set, the overriding setHooks first runs showAndTell on the control panel.
		if ((options & 0x40) == 0)
			super.setHooks();
	}

	/**
	 * Sets hooks to the panel.
	 */
	@Override
	protected void setHooks() {
		if (((_options & 0x40) != 0) && pan_camctrl instanceof Cohu7500Control) {
			((Cohu7500Control) pan_camctrl).showAndTell();
		}
		super.setHooks();
	}
	/**
	 * Actions upon dismissing the panel.
	 */
	@Override
	public void dispose() {

		// save the camera, serial and adjustment states for a later panel
		// on this unit
		if (pan_camctrl != null) {
			// A camera state of another class leaves the stored one in place.
			try {
				keeper.camstate[getUnitID()] = (Cohu7500State) pan_camctrl
						.getCameraState();
			} catch (ClassCastException cce) {
				// keep the stored camera state
			}
			// Each saved parameter slot is replaced only when the control panel's parameters have
			// the same class as the one already stored, so RS-232 and Camera Link settings do not
			// overwrite each other.
			if (pan_camctrl.getRS232Parms().getClass()
					.getName().equals(keeper.rs232parm[getUnitID()].getClass().getName()))
				keeper.rs232parm[getUnitID()] = (RS232SerialControlParms) pan_camctrl
						.getRS232Parms();
			if (pan_camctrl.getRS232Parms().getClass()
					.getName().equals(
							keeper.camlinkparm[getUnitID()].getClass().getName()))
				keeper.camlinkparm[getUnitID()] = (KxclibCamLinkSerialControlParms) pan_camctrl
						.getRS232Parms();
			// A clone is stored, so edits made to adjstate after this point do not reach keeper.
			keeper.adjstate[getUnitID()] = (PIXCIDXXCohu7500State) adjstate
					.clone();
		}
		// The control panel is disposed before super.dispose.
		if (pan_camctrl != null)
			pan_camctrl.dispose();

		super.dispose();
	}

	// -----------------------------------------------------------------------
	// Standard camera adjustment panel interface
	// -----------------------------------------------------------------------

	/**
	 * Get panel's button parameters. For XCAP purposes.
	 * 
	 * @return Mask (exclusive <kbd>|</kbd>) of
	 *         {@link #ANYBUTTON XCAPADJUSTBUTTON_}*.
	 */
	static public int getAdjustPanelType() {

		return TYPECAMERACUSTOM;

	}

	/**
	 * Snap with external trigger and framegrabber parameters, as set in this
	 * panel.
	 * 
	 * @param text
	 *            Log this error text.
	 * @param args
	 *            Arguments from {@link #initOlput Olput}.
	 * 
	 * @see #initOlput
	 */
	@Override
	protected void snapExsyncParameters(RefString text, Object[] args) {

		snapParameters(text, args, box_trig, lst_expmode);
	}

	/**
	 * Assures some class-specified widget parameters updated.
	 * 
	 * @param src
	 *            Source widget whose value changed. If null, then update
	 *            all widgets.
	 * 
	 * @see #setMuiInput
	 */
	@Override
	void getMuiInput(Object src) {

		// When src is null, ni_trigerate is read after ni_framerate, so its value ends up in
		// adjstate.framerate.
		adjstate.trigmode = dox_trigmode.getTheVar().get();
		adjstate.triginput = lst_triginput.getTheVar().get();
		adjstate.exposure = ((RefDbl) ni_exposure.getTheVar()).get();
		if (src == null || src == ni_framerate) {
			adjstate.framerate = ((RefDbl) ni_framerate.getTheVar()).get();
		}
		if (src == null || src == ni_trigerate) {
			adjstate.framerate = ((RefDbl) ni_trigerate.getTheVar()).get();
		}

		super.getMuiInput(src);
	}

	/**
	 * Propagate all class-specified parameters to widget values.
	 * 
	 * @see #getMuiInput
	 */
	@Override
	void setMuiInput() {

		// Pushes state into the widgets, the reverse of getMuiInput; both rate widgets receive the
		// same framerate.
		lst_expmode.updateVar(((Cohu7500State) camstate).operatingMode);
		dox_trigmode.updateVar(adjstate.trigmode);
		ni_framerate.updateVar(adjstate.framerate);
		ni_trigerate.updateVar(adjstate.framerate);
		ni_exposure.updateVar(adjstate.exposure);
		lst_triginput.updateVar(adjstate.triginput);

		super.setMuiInput();
	}

	/**
	 * Updates activity of some widgets.
	 * 
	 * @param camstate
	 *            Camera state.
	 * @param pxvidstate
	 *            Video format state.
	 */
	@Override
	void setMuiDisable(CameraState camstate,
			Kpxvidstate pxvidstate) {

		Cohu7500State cohu7500state = (Cohu7500State) camstate;

		// The operating mode list can be used only while the serial channel is open or the control
		// panel is offline.
		lst_expmode.setActive(pan_camctrl.isChannelOpenOrOffline(), 0);

		// remember which widgets were active, so the trigger card can be
		// brought forward if any of them becomes active
		boolean tf_preact_trigmode = dox_trigmode.getActive();
		boolean tf_preact_ni_framerate = ni_framerate.getActive();
		boolean tf_preact_ni_exposure = ni_exposure.getActive();
		boolean tf_preact_lst_triginput = lst_triginput.getActive();
		boolean tf_preact_ni_trigerate = ni_trigerate.getActive();

		// 'CN' and 'CD' are the continuous modes; there the camera times its own exposures, so the
		// trigger mode and trigger input are disabled.
		dox_trigmode.setActive(
				(cohu7500state.operatingMode != IntX.CC('C', 'N'))
						&& (cohu7500state.operatingMode != IntX.CC('C', 'D')),
				0);
		// The controlled rate applies only to a triggered mode with no external trigger input and
		// continuous pulse generation.
		ni_framerate
				.setActive(cohu7500state.operatingMode != IntX.CC('C', 'N')
						&& (cohu7500state.operatingMode != IntX.CC('C', 'D'))
						&& adjstate.triginput == 'n'
						&& adjstate.trigmode != 's',
						3);
		// Exposure is set by the frame grabber only in 'TW' and 'TD'; single trigger mode ('TS')
		// takes its exposure from the camera's shutterPeriod.
		ni_exposure
				.setActive(cohu7500state.operatingMode != IntX.CC('C', 'N')
						&& (cohu7500state.operatingMode != IntX.CC('T', 'S'))
						&& (cohu7500state.operatingMode != IntX.CC('C', 'D')),
						3);
		lst_triginput
				.setActive((cohu7500state.operatingMode != IntX.CC('C', 'N'))
						&& (cohu7500state.operatingMode != IntX.CC('C', 'D')),
						0);
		ni_trigerate.setActive((adjstate.triginput == '+')
				|| (adjstate.triginput == '-'), 0);

		flp_framerate
				.setFlip((adjstate.triginput == '+')
						|| (adjstate.triginput == '-') ? 't'
								: 'f');

		// Example: switching from 'CN' to 'TW' turns the exposure on, so the "Capt" tab and its
		// "Trig" sub-tab are shown.
		if ((!tf_preact_trigmode && dox_trigmode.getActive())
				|| (!tf_preact_ni_framerate && ni_framerate.getActive())
				|| (!tf_preact_ni_exposure && ni_exposure.getActive())
				|| (!tf_preact_lst_triginput && lst_triginput.getActive())
				|| (!tf_preact_ni_trigerate && ni_trigerate.getActive())) {
			try {
				// The null check covers the call made by the constructor before the cards exist;
				// an IllegalArgumentException from setCard is ignored.
				if (card != null && card0 != null) {
					card.setCard("Capt");
					card0.setCard("Trig");
				}
			} catch (IllegalArgumentException e) {
			}
		}
		super.setMuiDisable(camstate, pxvidstate);
	}

	/**
	 * Updates constraints of some widgets.
	 * 
	 * @param camstate
	 *            Camera state.
	 * @param pxvidstate
	 *            Video format state.
	 */
	@Override
	void setMuiConstraints(CameraState camstate,
			Kpxvidstate pxvidstate) {

		Cohu7500State cohu7500state = (Cohu7500State) camstate;

		// adjustment widget constraints

		ni_framerate.setConstraintsAndFix(new MoiConstraintDblFreq(
				0.001,
				adjstate.maxframerate));

		super.setMuiConstraints(camstate, pxvidstate);
	}

	/**
	 * Transfer camera parameters and adjustment parameters to the format.
	 * 
	 * @param camstate
	 *            Position of panel is updated in this class-specified
	 *            parameter.
	 * @param pxvidstate
	 *            Pixci video format parameters.
	 */
	@Override
	void formatToCameraAndWidgets(CameraState camstate,
			Kpxvidstate pxvidstate) {

		Cohu7500State cohu7500state = (Cohu7500State) camstate;

		// Durations are rebuilt only for 'TW' and 'TS'. The counts are read as unsigned 16-bit
		// values, and bits 7 to 9 of PRINC give a power-of-two scale.
		if (cohu7500state.operatingMode == IntX.CC('T', 'W')
				|| cohu7500state.operatingMode == IntX.CC('T', 'S')) {

			int exsync = pxvidstate.xcdxxformat.exsync & 0xFFFF;

			int prin = pxvidstate.xcdxxformat.prin & 0xFFFF;

			int expscale = (pxvidstate.xcdxxformat.PRINC & (7 << 7)) >> 7;

			int opphase = (pxvidstate.xcdxxformat.PRINC & (1 << 6)) >> 6;

			// Example: exsync 1000, prin 3000, pixcistep 0.00001 and scale 0 give dur1 = 0.01 and
			// dur2 = 0.03, so the framerate is 25 and the exposure is 10.
			double dur1 = exsync * adjstate.pixcistep * (double) (1 << expscale);

			double dur2 = prin * adjstate.pixcistep * (double) (1 << expscale);

			adjstate.framerate = 1.0 / (dur1 + dur2);

			adjstate.exposure = dur1 * 1e3;
		}

		// The mask keeps bits 0, 1 and 4, whose eight combinations all have a case. Bit 0 selects
		// an edge trigger, bit 4 the falling edge, and bit 1 without bit 0 continuous pulses.
		switch (pxvidstate.xcdxxformat.PRINC & 0x13) {
		case 0:
		case 16:
			adjstate.triginput = 'b';
			adjstate.trigmode = 's';
			break;
		case 1:
		case 3:
			adjstate.triginput = '+';
			adjstate.trigmode = 's';
			break;
		case 2:
		case 18:
			adjstate.triginput = 'n';
			adjstate.trigmode = 'c';
			break;
		case 17:
		case 19:
			adjstate.triginput = '-';
			adjstate.trigmode = 's';
			break;
		}

		framemode(pxvidstate);

		super.formatToCameraAndWidgets(camstate, pxvidstate);
	}

	/**
	 * Transfer camera parameters to state parameters. Also updates class-
	 * specified parameters to reflect brand specifics.
	 * 
	 * @param camstate
	 *            Camera state.
	 * @param pxvidstate
	 *            Video format state.
	 */
	@Override
	void cameraToFormatAndWidgets(CameraState camstate,
			Kpxvidstate pxvidstate) {

		Cohu7500State cohu7500state = (Cohu7500State) camstate;

		// In continuous modes the trigger settings go back to single with no input, and PRINC bits
		// 0 and 1 are cleared so that no trigger or pulse generation stays set.
		if ((cohu7500state.operatingMode == IntX.CC('C', 'N'))
				|| (cohu7500state.operatingMode == IntX.CC('C', 'D'))) {
			adjstate.trigmode = 's';
			adjstate.triginput = 'n';
			pxvidstate.xcdxxformat.PRINC &= ~3;
		} else { // triggered modes force a discharge
			cohu7500state.forceDischarge = 1;
			if (cohu7500state.operatingMode == IntX.CC('T', 'W')) {
				cohu7500state.shutterMode = 'h';
			}
		}

		// Double speed mode ('CD') captures 512 lines with pixels twice as tall as they are wide
		// (30:60); every other mode captures 1024 square lines (30:30).
		if ((cohu7500state.operatingMode == IntX.CC('C', 'D'))) {
			pxvidstate.vidformat.yviddim[1] = 512;

			pxvidstate.vidformat.pixelwidth[0] = 30;
			pxvidstate.vidformat.pixelwidth[1] = 1;
			pxvidstate.vidformat.pixelheight[0] = 30 * 2;
			pxvidstate.vidformat.pixelheight[1] = 1;

			adjstate.maxframerate = 24.0;
		} else {
			pxvidstate.vidformat.yviddim[1] = 1024;

			pxvidstate.vidformat.pixelwidth[0] = 30;
			pxvidstate.vidformat.pixelwidth[1] = 1;
			pxvidstate.vidformat.pixelheight[0] = 30;
			pxvidstate.vidformat.pixelheight[1] = 1;

			// Maximum rate is the inverse of the frame time: shutter or integration period
			// (divided by 1e3) plus trt, tbf and 1034 line periods. Example: a 10 shutter period
			// with trt and tbf at 0 and lineperiod 0.00001 gives 1 / 0.02034, about 49.2. Other
			// shutter modes leave maxframerate unchanged.
			if (cohu7500state.shutterMode == 'h')
				adjstate.maxframerate = 1.0 / (cohu7500state.shutterPeriod / 1e3
						+ adjstate.trt + adjstate.tbf + 1034
						* adjstate.lineperiod);

			if (cohu7500state.shutterMode == 'l')
				adjstate.maxframerate = 1.0 / (cohu7500state.integratePeriod / 1e3
						+ adjstate.trt + adjstate.tbf + 1034
						* adjstate.lineperiod);

			if (cohu7500state.shutterMode == 0)
				adjstate.maxframerate = 1.0 / (adjstate.trt + adjstate.tbf + 1034
						* adjstate.lineperiod);

		}
		// Bit 2 is cleared for every mode and then set again, together with bit 5, only in
		// triggered modes; framemode reads bit 2.
		pxvidstate.xcdxxformat.PRINC &= ~(1 << 2);

		if ((cohu7500state.operatingMode != IntX.CC('C', 'N'))
				&& (cohu7500state.operatingMode != IntX.CC('C', 'D'))) {
			pxvidstate.xcdxxformat.PRINC |= 1 << 2;
			pxvidstate.xcdxxformat.PRINC |= 1 << 5;
		}

		framemode(pxvidstate);

		super.cameraToFormatAndWidgets(camstate, pxvidstate);
	}

	/**
	 * Transfer widget parameters to camera parameters and state parameters.
	 * 
	 * @param camstate
	 *            Camera state.
	 * @param pxvidstate
	 *            Video format state.
	 * @param src
	 *            Source widget whose value changed. All parameters are updated
	 *            if null.
	 */
	@Override
	void widgetsToCameraAndFormat(CameraState camstate,
			Kpxvidstate pxvidstate,
			Object src) {

		Cohu7500State cohu7500state = (Cohu7500State) camstate;

		// PRINC is rebuilt from zero on each call, so every bit it needs is set again below.
		pxvidstate.xcdxxformat.PRINC = 0;
		pxvidstate.xcdxxformat.EXSYNC = 0;

		// Single shot with no trigger input cannot fire. If the user has just chosen "None" as
		// input, the mode becomes continuous; otherwise the input becomes the Snap button.
		if (adjstate.trigmode == 's'
				&& adjstate.triginput == 'n') {
			if (src == lst_triginput)
				adjstate.trigmode = 'c';
			else
				adjstate.triginput = 'b';
		}

		if (adjstate.trigmode == 'c')
			pxvidstate.xcdxxformat.PRINC |= 1 << 1;

		// Choosing any input but "None" forces single shot, and choosing continuous forces the
		// input to "None"; these come after bit 1 was set from the earlier trigger mode.
		if (src == lst_triginput && pxlib != null
				&& adjstate.triginput != 'n')
			adjstate.trigmode = 's';
		if (src == dox_trigmode && pxlib != null
				&& adjstate.trigmode == 'c')
			adjstate.triginput = 'n';

		if ((cohu7500state.operatingMode != IntX.CC('C', 'N'))
				&& (cohu7500state.operatingMode != IntX.CC('C', 'D'))) {
			pxvidstate.xcdxxformat.PRINC |= 1 << 2;
			pxvidstate.xcdxxformat.PRINC |= 1 << 5;
		}

		// Changing the exposure resets the rate to the highest one the mode allows.
		if (src == ni_exposure)
			adjstate.framerate = adjstate.maxframerate;

		// determine exposure and period durations for EXSYNC and PRIN,
		// respectively
		int expscale = 0;
		double exposure1 = adjstate.exposure / 1e3;
		// The frame period is cut down to a whole number of lines. Example: a framerate of 30 and
		// lineperiod of 0.00001 give 3333 lines, 0.03333.
		double period2 = ((int) (1.0 / adjstate.framerate / adjstate.lineperiod))
				* adjstate.lineperiod;

		if (cohu7500state.operatingMode == IntX.CC('T', 'S'))
			exposure1 = cohu7500state.shutterPeriod / 1e3;

		if (cohu7500state.operatingMode == IntX.CC('T', 'W'))
			exposure1 = Math.max(exposure1, 0.007); // T_set is 7 msec


		// Whatever is left of the frame period after the exposure is the pause between pulses; it
		// never goes below zero.
		double period22 = Math.max(0.0, period2 - exposure1);
		double exposure2 = exposure1 / adjstate.pixcistep;
		period22 /= adjstate.pixcistep;
		// scale down by powers of two until both counts fit in 16 bits
		while ((expscale < 7) && (((int) exposure2 > 65535) || ((int) period22 > 65535))) {
			exposure2 /= 2;
			period22 /= 2;
			expscale++;
		}

		// The three-bit field holds at most 7, so the loop stops there and counts still too large
		// saturate at 65535.
		if (expscale >= 7) {
			expscale = 7;
			exposure2 = Math.min(exposure2, 65535);
			period22 = Math.min(period22, 65535);
		}
		
		// Both counts are at least 1. exsync receives the exposure count and prin the pause count,
		// and formatToCameraAndWidgets reads them back in that order. Counts above 32767 wrap
		// negative in the short fields and are read back with & 0xFFFF.
		double exposure3 = Math.max(1.0, period22);
		double period3 = Math.max(1.0, exposure2);
		
		pxvidstate.xcdxxformat.PRINC |= expscale << 7;
		pxvidstate.xcdxxformat.exsync = (short)IntX.round(period3);
		pxvidstate.xcdxxformat.prin = (short)IntX.round(exposure3);

		// framegrabber parameters
		pxvidstate.vidformat.is.framerate = IntX.doubleToRatio(
				adjstate.framerate, 1 << 30, 0);
		// These bit patterns decode back in formatToCameraAndWidgets: '+' gives 3, '-' gives 19,
		// 'b' gives 0, and 'n' with continuous mode gives 2. For 'n', bit 1 stays as the trigger
		// mode set it.
		switch (adjstate.triginput) {
		case '+':
			pxvidstate.xcdxxformat.PRINC |= 1 << 1;
			pxvidstate.xcdxxformat.PRINC |= 1 << 0;
			pxvidstate.xcdxxformat.PRINC &= ~(1 << 4);
			break;
		case '-':
			pxvidstate.xcdxxformat.PRINC |= 1 << 1;
			pxvidstate.xcdxxformat.PRINC |= 1 << 0;
			pxvidstate.xcdxxformat.PRINC |= 1 << 4;
			break;
		case 'b':
			pxvidstate.xcdxxformat.PRINC &= ~(1 << 0);
			pxvidstate.xcdxxformat.PRINC &= ~(1 << 1);
			break;
		case 'n':
			pxvidstate.xcdxxformat.PRINC &= ~(1 << 0);
			break;
		} 
		framemode(pxvidstate);
		super.widgetsToCameraAndFormat(camstate, pxvidstate, src);
	}

	/**
	 * Determine and set the framegrabber's field periodicity.
	 * 
	 * @param pxvidstate
	 *            Where to indicate the field periodicitiy.
	 */
	private void framemode(Kpxvidstate pxvidstate) {

		// Without bit 2 (the continuous camera modes) every field counts. With bits 0 and 2 set,
		// continuous gives 8 and single gives 2; bits 0 to 2 equal to 0x6 give 1 and 0x4 gives 4.
		// Any other case leaves the value as it was.
		if ((pxvidstate.xcdxxformat.PRINC & (1 << 2)) == 0)
			pxvidstate.vidformat.is.fieldperiodicity = 1;
		else {
			if (((pxvidstate.xcdxxformat.PRINC & 0x5) == 0x5)
					&& adjstate.trigmode == 'c')
				pxvidstate.vidformat.is.fieldperiodicity = 8;
			else if (((pxvidstate.xcdxxformat.PRINC & 0x5) == 0x5)
					&& adjstate.trigmode == 's')
				pxvidstate.vidformat.is.fieldperiodicity = 2;
			else if ((pxvidstate.xcdxxformat.PRINC & 0x7) == 0x6)
				pxvidstate.vidformat.is.fieldperiodicity = 1;
			else if ((pxvidstate.xcdxxformat.PRINC & 0x7) == 0x4)
				pxvidstate.vidformat.is.fieldperiodicity = 4;
		}
	}

	/**
	 * Notifies widget activity.
	 * 
	 * @param source
	 *            Source widget whose value changed. All parameters are updated
	 *            if null.
	 * @param value
	 *            New value of <code>source</code>, possible null.
	 */
	@Override
	public void muiAction(Object source, Object value, Object data) {

		// The exposure mode is copied into the camera control panel's own list and handled there,
		// returning early so that no local state is read.
		if (source == lst_expmode) {
			((Cohu7500Control) pan_camctrl).lst_expmode.updateVar(lst_expmode
					.getTheVar().get());
			((Cohu7500Control) pan_camctrl).muiAction(
					((Cohu7500Control) pan_camctrl).lst_expmode, null, null);
			return;
		}

		// Only input widgets change adjstate; every action still reaches muiAction1.
		if (source instanceof MuiInput)
			getMuiInput(source);

		super.muiAction1(source, value);
	}

	// -----------------------------------------------------------------------
	// XCAP extensions
	// -----------------------------------------------------------------------

	/**
	 * Update format parameters with pending remote control instructions from
	 * the camera control panel.
	 */
	@Override
	protected void exportCameraToFormat(CameraState camstate,
			Kpxvidstate pxvidstate) {

		if (pan_camctrl == null)
			return;

		try {
			// The buffer begins with the reset, transmit-EOT, receive-EOT and init sections; their
			// total length is where the adjustment bytes start.
			int def = pxvidstate.camcntl.cntlcntreset
					+ pxvidstate.camcntl.cntlcntxmteot
					+ pxvidstate.camcntl.cntlcntrcveot
					+ pxvidstate.camcntl.cntlcntinit;

			byte[] pre = pan_camctrl.getUploadDataStream();

			// The leading sections are kept and the control panel's upload stream is appended
			// after them, replacing any earlier adjustment bytes. Example: section lengths 2, 1, 1
			// and 4 with a 5-byte stream give a 13-byte buffer with the stream at offsets 8 to 12.
			byte[] cat = new byte[def
					+ pre.length];

			System.arraycopy(pxvidstate.camcntl.cntldata8, 0, cat, 0, def);

			System.arraycopy(pre, 0, cat, def,
					pre.length);

			pxvidstate.camcntl.cntldata8 = cat;
			pxvidstate.camcntl.cntlcntadj = pre.length;

			// The timeout and retry count only grow; the retry count asked for is one more than
			// the control panel's upload retries.
			pxvidstate.camcntl.cntlrcvtout =
					Math.max(pxvidstate.camcntl.cntlrcvtout,
							pan_camctrl.getUploadDataTimeout());

			pxvidstate.camcntl.cntlretries =
					Math.max(pxvidstate.camcntl.cntlretries,
							pan_camctrl.getUploadDataRetries() + 1);

			SerialControlParms serialparm = pan_camctrl.getRS232Parms();
			// The first control parameter is set to ten times the serial baud rate.
			if (serialparm != null)
				pxvidstate.camcntl.cntlparms[0] = serialparm.baud * 10;
		} catch (SerialControlException sce) {
			ErrLog.post(this, sce);
		}
	}

	/**
	 * Update camera parameters with remote control instructions downloaded from
	 * format.
	 */
	@Override
	void downloadFormatToCamera(CameraState camstate,
			Kpxcamcntl pxcamcntl) {

		// Only control mode 4 carries adjustment bytes.
		if (pxcamcntl.cntlmode != 4)
			return;

		if (pxcamcntl.cntlcntadj != 0)
			try {
				byte[] pre = new byte[pxcamcntl.cntlcntadj];
				// The adjustment bytes are read from the same offset exportCameraToFormat writes
				// them to and handed to the control panel; a serial error is logged and the camera
				// is left unchanged.
				System.arraycopy(pxcamcntl.cntldata8, pxcamcntl.cntlcntreset
						+ pxcamcntl.cntlcntxmteot + pxcamcntl.cntlcntrcveot
						+ pxcamcntl.cntlcntinit, pre, 0, pre.length);
				pan_camctrl.setUploadDataStream(pre);
			} catch (SerialControlException sce) {
				ErrLog.post(this, sce);
			}
	}

} // end class PIXCIDXXCohu7500Adjust
