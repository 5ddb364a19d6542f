/*
 * Builds and runs a capture-adjust window for one board unit. It pairs a camera-control panel with
 * trigger, frame-rate, exposure, resolution and, on colour submodels, white-balance widgets.
 * Per-unit settings live in the static PIXCIDXXBaslerA300Parms.keeper arrays: the constructor
 * works on clones taken from them, and dispose writes the working copies back. The
 * widgetsToCameraAndFormat, cameraToFormatAndWidgets, formatToCameraAndWidgets and aoi methods
 * move settings between the widgets, the camera state and the board's video format. In that
 * format, exposure and readout are 16-bit counts scaled by a power-of-two prescaler held in PRINC
 * bits 7 to 9. Those methods end by copying the camera's upload stream into the format's control
 * data.
 */
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

/*
 * Capture adjustment panel for Basler A300 series cameras.
 */
class PIXCIDXXBaslerA300Adjust2 extends XCAPCaptureAdjustPanel
    implements MuiInputee
{
	/**
	 * Acquire-mode selector bound to adjstate.trigmode, holding 's' for single shot or 'c' for
	 * continuous.
	 */
	MuiDoxInput dox_mode;
	/**
	 * ni_framerate and ni_trigerate both edit adjstate.framerate; flp_framerate shows only one of
	 * them at a time.
	 */
	MuiNumInput ni_framerate;
	MuiNumInput ni_exposure;
	MuiNumInput ni_trigerate;
	/**
	 * Holds 'n', '+', '-' or 'b' in adjstate.triginput; widgetsToCameraAndFormat turns these into
	 * PRINC trigger bits.
	 */
	MuiListInput lst_triggerinput;
	/**
	 * Duplicate of the control panel's exposure-mode list; it writes the camera state's expMode,
	 * not adjstate.
	 */
	MuiListInput lst_expMode;
	MuiFlip flp_framerate;
	/**
	 * Chooses the serial link, clock, rate limits and colour support; setModelAndWidgets and
	 * camPanelModelToName throw for values they do not list.
	 */
	int submodel;
	PIXCIDXXBaslerA300State adjstate = null;
	CameraControlRS232 pan_camctrl;
	/**
	 * Outer and inner card stacks; setMuiDisable checks both for null because the constructor
	 * calls it before they are built.
	 */
	MuiCard card;
	MuiCard card0;

	public PIXCIDXXBaslerA300Adjust2(MuiFrame frame, Kpxlib pxlib, VideoImageObj vidobj,
			ImageVorkerVideo worker, int parmflags, int submodel, String paneltitle)
	{
		super(frame, pxlib, vidobj, worker, true, parmflags);
		this.submodel = submodel;
		// Bit 1 of parmflags discards any saved camera state; an empty slot also gets a fresh
		// default.
		if (0 != (parmflags & 1) || PIXCIDXXBaslerA300Parms.keeper.camstate[getUnitID()] == null)
		{
			PIXCIDXXBaslerA300Parms.keeper.camstate[getUnitID()] = new BaslerA300State();
		}
		// Without bit 1, the panel works on a clone of the saved adjust state, which dispose
		// stores back on close.
		if (0 == (parmflags & 1) && PIXCIDXXBaslerA300Parms.keeper.adjstate[getUnitID()] != null)
		{
			captadjparms = adjstate = (PIXCIDXXBaslerA300State) PIXCIDXXBaslerA300Parms.keeper.adjstate[getUnitID()]
					.clone();
		} else
		{
			captadjparms = adjstate = new PIXCIDXXBaslerA300State();
		}
		// Bit 4 resets all three serial-parameter slots; any slot still empty is filled the same
		// way.
		if ((parmflags & 4) != 0 || PIXCIDXXBaslerA300Parms.keeper.rs232parm[getUnitID()] == null)
		{
			PIXCIDXXBaslerA300Parms.keeper.rs232parm[getUnitID()] = new RS232SerialControlParms();
		}
		if ((parmflags & 4) != 0 || PIXCIDXXBaslerA300Parms.keeper.camlinkparm[getUnitID()] == null)
		{
			PIXCIDXXBaslerA300Parms.keeper.camlinkparm[getUnitID()] = new KxclibCamLinkCOMSerialControlParms(vidobj != null);
		}
		if ((parmflags & 4) != 0 || PIXCIDXXBaslerA300Parms.keeper.clserparm[getUnitID()] == null)
		{
			PIXCIDXXBaslerA300Parms.keeper.clserparm[getUnitID()] = new CamLinkCOMSerialControlParms("EPX", 8);
		}
		camstate = (BaslerA300State) PIXCIDXXBaslerA300Parms.keeper.camstate[getUnitID()].clone();
		// Submodels 2349 to 2352 use the RS232 parameters with no link object. The others go
		// through the board's serial link on vidobj's unit, or on unit 0 when vidobj is null. Bit
		// 0x40 of parmflags passes NOSHOWANDTELL.
		if (submodel == 2349 || submodel == 2350
				|| submodel == 2351 || submodel == 2352)
		{
			this.camctrl = this.pan_camctrl = new BaslerA300Control(this, (BaslerA300State) camstate,
					PIXCIDXXBaslerA300Parms.keeper.rs232parm[getUnitID()], paneltitle,
					camPanelModelToName(submodel), null, (parmflags & 0x40) != 0 ? CameraControlPanel.NOSHOWANDTELL : 0);
		} else
		{
			this.camctrl = this.pan_camctrl = new BaslerA300Control(this, (BaslerA300State) camstate,
					PIXCIDXXBaslerA300Parms.keeper.camlinkparm[getUnitID()], paneltitle,
					camPanelModelToName(submodel),
					new KxclibCamLinkCOMSerialControl(pxlib, (vidobj != null) ? vidobj.getUnitID() : 0), (parmflags & 0x40) != 0 ? CameraControlPanel.NOSHOWANDTELL : 0);
		}
		MoiFrases dictionary = new MoiFrases(this.getClass());
		// Exposure mode
		this.lst_expMode = new MuiListInput(this, new RefIntVar(((BaslerA300State) camstate).expMode),
				dictionary, "Exposure Mode", MuiStyle1.intWidth, true, 32);
		// The value paired with each label is what expMode holds. setMuiDisable, framemode and the
		// format methods compare expMode against the Free Run Prog., ExSync Level and ExSync Prog.
		// values.
		this.lst_expMode.addItem(dictionary, "Free Run Prog.", IntX.CC(112, 102));
		this.lst_expMode.addItem(dictionary, "ExSync Level", IntX.CC(108, 120));
		this.lst_expMode.addItem(dictionary, "ExSync Prog.", IntX.CC(112, 120));
		this.lst_expMode.fixVar();
		this.lst_expMode
				.setTip(
						dictionary,
						"Camera's operating mode; a duplicate of the Exposure Mode control for convenience."
								+ " See the Basler camera's manual for more information.");
		// Acquire Mode
		this.dox_mode = new MuiDoxInput(this, new RefIntVar(adjstate.trigmode), -1, true,
				131072);
		// The characters 's' and 'c' are the trigmode codes tested throughout the class.
		this.dox_mode.add(dictionary, "Single Shot", 's', true);
		this.dox_mode.add(dictionary, "Continuous", 'c', true);
		this.dox_mode.fixVar();
		this.dox_mode
				.setTip(
						dictionary,
						"In camera modes where initiation of each exposure is controlled externally (to the camera),"
								+ " whether the imaging board is to continuously generate periodic exposure pulses.");
		// Trigger input button
		this.lst_triggerinput = new MuiListInput(this, new RefIntVar(adjstate.triginput), dictionary,
				"Trigger Input", MuiStyle1.intWidth, true, 32);
		// These characters are the triginput codes switched on in widgetsToCameraAndFormat and
		// ratecalc.
		this.lst_triggerinput.addItem(dictionary, "None", 'n');
		this.lst_triggerinput.addItem(dictionary, "Rising Edge", '+');
		this.lst_triggerinput.addItem(dictionary, "Falling Edge", '-');
		this.lst_triggerinput.addItem(dictionary, "Snap Button", "Button", 'b');
		this.lst_triggerinput.fixVar();
		this.lst_triggerinput
				.setTip(
						dictionary,
						"In camera modes where initiation of each exposure is controlled externally (to the camera),"
								+ " how each single exposure is to be triggered:"
								+ " By clicking Snap (no external trigger),"
								+ " the rising edge of an external trigger,"
								+ " or the falling edge of an external trigger.");
		// Frame rate
		this.ni_framerate = new MuiNumInput(this, dictionary, "Controlled Frame Rate", null, new RefDblVar(
				adjstate.framerate), new MoiConstraintDblFreq(0.003, 80.),
				new MoiStrDblFreq(102, 3, MuiStyle1.intWidth, 786438, 262144, 262144), new MoiIncDecDbl(1.),
				MuiStyle1.intWidth, -1069481952);
		// The 0.003 to 80 limits given at construction are replaced for each submodel by
		// setModelAndWidgets.
		this.ni_framerate
				.setTip(
						dictionary,
						"In camera modes where the initiation of each exposure is controlled externally (to the camera)"
								+ " and where the imaging board is generating periodic exposure pulses,"
								+ " the period, or rate, of the exposure pulses.");
		// Retrig period
		this.ni_trigerate = new MuiNumInput(this, dictionary, "Min. Retrigger Period", null, new RefDblVar(
				adjstate.framerate), new MoiConstraintDblFreq(0.003, 80.),
				new MoiStrDblFreq(102, 3, MuiStyle1.intWidth, 786528, 64, 262144), new MoiIncDecDbl(
						.1), MuiStyle1.intWidth, -1069481952);
		// Bound to the same adjstate.framerate as ni_framerate, so the retrigger period and the
		// controlled frame rate are one setting shown two ways.
		this.ni_trigerate.setTip(dictionary,
				"The minimum period" + " after application of one trigger during which any additional triggers"
						+ " are ignored.");

		// Exposure time
		this.ni_exposure = new MuiNumInput(
				this,
				dictionary,
				"Controlled Exposure",
				null,
				new RefDblVar(adjstate.exposure),
				new MoiConstraintDblTime(0.064, 4. * Math.pow(2., 7.) * Math.pow(2., 16.) / 62.5),
				new MoiStrDblTime(102, 3, MuiStyle1.intWidth, 7, 1, 1), new MoiIncDecDbl(
						10.), MuiStyle1.intWidth, -1069481952);
		// The exposure upper limit evaluates to 4 × 128 × 65536 / 62.5 = 536870.912; the lower
		// limit is 0.064.
		this.ni_exposure
				.setTip(
						dictionary,
						"In camera modes where the duration of each exposure is controlled externally (to the camera)"
								+ " and by the imaging board,"
								+ " the duration of the exposure pulses.");
		// Only these submodels get the white-balance panel and the sharpen and Bayer widgets.
		if (submodel == 2350 || submodel == 2352
				|| submodel == 2354 || submodel == 2356
				|| submodel == 2358)
		{
			this.pan_whitebalance2 = new WhiteBalance2Panel(this, this.pan_camctrl, pxlib, vidobj, worker,
					PIXCIDXXBaslerA300Parms.keeper.wbparm[getUnitID()], 513);
			addBayerSharpenWidget(dictionary);
			addBayerAlgWidget(dictionary);
		}

		// Assemble flip stack
		this.flp_framerate = new MuiFlip();
		// Keys 'f' and 't' are the ones setMuiDisable passes to setFlip.
		this.flp_framerate.addFlip('f', this.ni_framerate);
		this.flp_framerate.addFlip('t', this.ni_trigerate);

		// Formatting management
		setModelAndWidgets();

		// Must come after every widget exists and after setModelAndWidgets, which calls
		// setConstraintsAndFix on both rate widgets. With a null argument it reads every widget
		// into adjstate.
		getMuiInput(null);
		// Runs before card and card0 are assigned; that is why setMuiDisable guards them against
		// null.
		setMuiDisable(this.camstate);
		// Assemble panel

		MuiBoxN xTriggerList = new MuiBoxN(dictionary, "Trigger", new GridBagLayout(),
				3407872);

		AwtX.gridBagAdd(xTriggerList, 0, -1, 1, 1, GridBagConstraints.EAST, lst_expMode);
		AwtX.gridBagAdd(xTriggerList, 0, -1, 1, 1, GridBagConstraints.EAST, this.flp_framerate);
		AwtX.gridBagAdd(xTriggerList, 0, -1, 1, 1, GridBagConstraints.EAST, this.ni_exposure);
		AwtX.gridBagAdd(xTriggerList, 0, -1, 1, 1, GridBagConstraints.EAST, this.lst_triggerinput);
		AwtX.gridBagAdd(xTriggerList, 0, -1, 1, 1, GridBagConstraints.EAST, this.dox_mode,
				MuiStyle.getScaledVerticalInsets(50));

		MuiBoxN xRes = new MuiBoxN(dictionary, "Resolution", new GridBagLayout(),
				3407872);
		// Both rows are added only when their widget is non-null.
		if (this.ni_sharpen != null)
		{
			AwtX.gridBagAdd(xRes, 0, -1, 1, 1, GridBagConstraints.EAST, this.ni_sharpen);
		}
		if (this.lst_bayeralg != null)
		{
			AwtX.gridBagAdd(xRes, 0, -1, 1, 1, GridBagConstraints.EAST, this.lst_bayeralg);
		}
		AwtX.gridBagAdd(xRes, 0, -1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_aoiall,
				MuiStyle.getScaledVerticalInsets());
		AwtX.gridBagAdd(xRes, 0, -1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_aoisub);
		// The inner card names "Trig" and the outer "Capt" are the names setMuiDisable brings
		// forward.
		this.card0 = new MuiCard(393216);
		card0.addCard(dictionary, "Buf", "Capt Buf", this.box_bufs);
		card0.addCard(dictionary, "Res", "Capt Res", xRes);
		card0.addCard(dictionary, "Trig", "Capt Trig", xTriggerList);

		this.card = new MuiCard(1310720);
		card.addCard(dictionary, "Capt", new MuiBox1(dictionary, "Capture", new MuiBorderPanel(null, null,
				card0, null, this.box_live)));
		card.addCard(dictionary, "Preset", this.pan_saved);
		if (this.pan_whitebalance2 != null)
		{
			card.addCard(dictionary, "Color", new MuiBox1(dictionary, "White Balance",
					this.pan_whitebalance2));
		}

		swingSetLayout(new BorderLayout());
		// The control panel sits on the east side. The centre holds the cards, titled with the
		// configured model name when vidobj is present and with the board name otherwise.
		swingAdd(BorderLayout.EAST, new MuiBox1(paneltitle, this.pan_camctrl));
		swingAdd(BorderLayout.CENTER, new MuiBox1((vidobj != null) ? pxlib.modelName(pxlib
				.getConfModel(vidobj.getUnitID()), true) : pxlib.getBoardName(), card));

		// Packing, showing and setHooks come last, once all widgets and cards are in place.
		pack();
		this.setVisible(true);
		super.setHooks();
	}

	/**
	 * Copies state back into the keeper before pan_camctrl is disposed, because the copies are
	 * read from that panel.
	 */
	public void dispose()
	{
		if (this.pan_camctrl != null)
		{
			try
			{
				// On a ClassCastException the keeper keeps its previous camera state.
				PIXCIDXXBaslerA300Parms.keeper.camstate[getUnitID()] = (BaslerA300State) this.pan_camctrl
						.getCameraState();
			} catch (ClassCastException exc)
			{
			}
			// The control's serial parameters are stored in whichever keeper slot holds an object
			// of the same class name. Slots of other classes keep their old values.
			if (this.pan_camctrl.getRS232Parms().getClass().getName().equals(
					PIXCIDXXBaslerA300Parms.keeper.rs232parm[getUnitID()].getClass().getName()))
			{
				PIXCIDXXBaslerA300Parms.keeper.rs232parm[getUnitID()] = (RS232SerialControlParms) this.pan_camctrl
						.getRS232Parms();
			}
			if (this.pan_camctrl.getRS232Parms().getClass().getName().equals(
					PIXCIDXXBaslerA300Parms.keeper.camlinkparm[getUnitID()].getClass().getName()))

			{
				PIXCIDXXBaslerA300Parms.keeper.camlinkparm[getUnitID()] = (KxclibCamLinkCOMSerialControlParms) this.pan_camctrl
						.getRS232Parms();
			}
			if (this.pan_camctrl.getRS232Parms().getClass().getName().equals(
					PIXCIDXXBaslerA300Parms.keeper.clserparm[getUnitID()].getClass().getName()))
			{
				PIXCIDXXBaslerA300Parms.keeper.clserparm[getUnitID()] = (CamLinkCOMSerialControlParms) this.pan_camctrl
						.getRS232Parms();
			}
			PIXCIDXXBaslerA300Parms.keeper.adjstate[getUnitID()] = (PIXCIDXXBaslerA300State) adjstate.clone();
		}
		if (this.pan_camctrl != null)
		{
			// Disposed only after its state and parameters have been read back above.
			this.pan_camctrl.dispose();
		}
		if (this.pan_whitebalance2 != null)
		{
			// White-balance parameters are saved even when pan_camctrl is null.
			PIXCIDXXBaslerA300Parms.keeper.wbparm[getUnitID()] = this.pan_whitebalance2.getParmsCopy();
		}
		super.dispose();
	}

	public static int getAdjustPanelType()
	{
		return TYPECAMERACUSTOM;
	}

	/**
	 * A null changedinput means read every widget. In that case ni_trigerate is read after
	 * ni_framerate, so its value ends up in adjstate.framerate. Otherwise only the rate widget
	 * that changed updates it.
	 */
	void getMuiInput(Object changedinput)
	{
		// Digitizer parameters
		adjstate.trigmode = this.dox_mode.getTheVar().get();
		adjstate.triginput = this.lst_triggerinput.getTheVar().get();
		adjstate.exposure = ((RefDbl) this.ni_exposure.getTheVar()).get();
		if ((changedinput == null) || (changedinput == this.ni_framerate))
			adjstate.framerate = ((RefDbl) this.ni_framerate.getTheVar()).get();
		if ((changedinput == null) || (changedinput == this.ni_trigerate))
			adjstate.framerate = ((RefDbl) this.ni_trigerate.getTheVar()).get();
		super.getMuiInput(changedinput);
	}

	/**
	 * Pushes adjstate into the widgets; both rate widgets receive the same framerate value.
	 */
	void setMuiInput()
	{
		// Digitizer parameters
		this.lst_expMode.updateVar(((BaslerA300State) camstate).expMode);
		this.dox_mode.updateVar(adjstate.trigmode);
		this.ni_framerate.updateVar(adjstate.framerate);
		this.ni_trigerate.updateVar(adjstate.framerate);
		this.ni_exposure.updateVar(adjstate.exposure);
		this.lst_triggerinput.updateVar(adjstate.triginput);
		super.setMuiInput();
	}

	void setMuiDisable(CameraState camstate, Kpxvidstate kpxvidstate)
	{
		BaslerA300State mycamstate = (BaslerA300State) camstate;
		// Disable input widgets as specified by the camera state parms

		this.lst_expMode.setActive(pan_camctrl.isChannelOpenOrOffline(), 0);
		// Remember which widgets were active before

		boolean wasModeActive = this.dox_mode.getActive();
		boolean wasFramerateActive = this.ni_framerate.getActive();
		boolean wasExposureActive = this.ni_exposure.getActive();
		boolean wasTriggerActive = this.lst_triggerinput.getActive();
		boolean wasTrigerateActive = this.ni_trigerate.getActive();

		// Disable additional input widgets, possibly due to user's change to another widget
		boolean xOpen = pan_camctrl.isChannelOpenOrOffline();
		// Acquire mode and trigger input are usable only while the channel is open or offline and
		// the camera is not in Free Run Prog. mode.
		this.dox_mode.setActive(xOpen && (mycamstate.expMode != IntX.CC(112, 102)), 0);
		// Frame rate is editable only with no external trigger ('n'), continuous acquisition and a
		// mode other than Free Run Prog.
		this.ni_framerate.setActive(xOpen && (adjstate.triginput == 'n')
				&& (adjstate.trigmode == 'c')
				&& (mycamstate.expMode != IntX.CC(112, 102)), 0);
		// Exposure is editable only in ExSync Level mode.
		this.ni_exposure.setActive(xOpen && (mycamstate.expMode == IntX.CC(108, 120)), 0);
		this.lst_triggerinput.setActive(xOpen && (mycamstate.expMode != IntX.CC(112, 102)), 0);
		// Enabled for rising- or falling-edge triggers, whatever the channel state.
		this.ni_trigerate
				.setActive((adjstate.triginput == '+')
						|| (adjstate.triginput == '-'), 0);
		// Edge triggers show the retrigger-period widget; every other trigger input shows the
		// frame-rate widget.
		this.flp_framerate
				.setFlip(((adjstate.triginput == '+') || (adjstate.triginput == '-')) ? 't'
						: 'f');

		// If a widget has become active, bring the trigger card to the front
		if ((!wasModeActive && this.dox_mode.getActive())
				|| (!wasFramerateActive && this.ni_framerate.getActive())
				|| (!wasExposureActive && this.ni_exposure.getActive())
				|| (!wasTriggerActive && this.lst_triggerinput.getActive())
				|| (!wasTrigerateActive && this.ni_trigerate.getActive()))
		{
			// An IllegalArgumentException from setCard is ignored, leaving the current cards
			// shown.
			try
			{
				if (this.card != null && this.card0 != null)
				{
					this.card.setCard("Capt");
					this.card0.setCard("Trig");
				}
			} catch (IllegalArgumentException exc)
			{
			}
		}

		// Checks the superclass's own widgets after this class's ones.
		super.setMuiDisable(camstate, kpxvidstate);
	}

	/*
	 * User Interface responses.
	 */
	public void muiAction(Object cause, Object extra, Object aux)
	{
		// The mirrored exposure-mode list is handed to the control panel's own list and action
		// handler. Returning here keeps muiAction1 from also handling it.
		if (cause == this.lst_expMode)
		{
			((BaslerA300Control) pan_camctrl).lst_expMode.updateVar(this.lst_expMode.getTheVar().get());
			((BaslerA300Control) pan_camctrl).muiAction(((BaslerA300Control) pan_camctrl).lst_expMode, null);
			return;
		} else if (cause instanceof MuiInput)
		{ // widgets attached to fields in this class
			// Reads only the widget that changed, which matters for the two rate widgets sharing
			// framerate.
			getMuiInput(cause);
		}
		super.muiAction1(cause, extra);

	}

	/**
	 * Sets adjstate.camclock and the frame-rate limits for the submodel, then clamps framerate
	 * into those limits. ratecalc and formatToCameraAndWidgets call it so the clock is current.
	 */
	private void setModelAndWidgets()
	{
		BaslerA300State newcamstate = (BaslerA300State) camstate;
		switch (submodel)
		{
			case 2349:
			case 2350:
			case 2351:
			case 2352:
			case 2353:
			case 2354:
			case 2355:
			case 2356:
				// Submodels 2349 to 2356 run at 18e6 with rates up to 80.
				adjstate.camclock = 18.e6;
				this.ni_framerate.setConstraintsAndFix(new MoiConstraintDblFreq(0.003, 80.));
				this.ni_trigerate.setConstraintsAndFix(new MoiConstraintDblFreq(0.003, 80.));
				// Clamps the rate: for example, 120 becomes 80 and 0 becomes 0.003, so later
				// 1/framerate never divides by zero.
				adjstate.framerate = Math.min(80., Math.max(0.003, adjstate.framerate));
				break;
			case 2357:
			case 2358:
				// Submodels 2357 and 2358 start at 21e6 with rates up to 30. An outputMode of
				// 0x100 in bits 8 to 11 raises the clock to 42e6, while 0x200 or any other value
				// keeps 21e6.
				adjstate.camclock = 21.e6;
				this.ni_framerate.setConstraintsAndFix(new MoiConstraintDblFreq(0.003, 30.));
				this.ni_trigerate.setConstraintsAndFix(new MoiConstraintDblFreq(0.003, 30.));
				adjstate.framerate = Math.min(30., Math.max(0.003, adjstate.framerate));
				switch (newcamstate.outputMode & 0xF00)
				{
					case 0x100:
						adjstate.camclock = 42.e6;
						break;
					case 0x200:
						adjstate.camclock = 21.e6;
						break;
				}
				break;
			default:
				// An unlisted submodel throws; the constructor's earlier camPanelModelToName call
				// throws for the same values.
				throw new IllegalArgumentException();
		}
	}

	/**
	 * Adds no constraints of its own and forwards to the superclass.
	 */
	void setMuiConstraints(CameraState camstate, Kpxvidstate kpxvidstate)
	{
		BaslerA300State newcamstate = (BaslerA300State) camstate;
		super.setMuiConstraints(camstate, kpxvidstate);
	}

	/**
	 * Rebuilds the exposure, frame rate and trigger widgets from a video format, reversing what
	 * ratecalc and widgetsToCameraAndFormat encoded.
	 */
	void formatToCameraAndWidgets(CameraState camstate, Kpxvidstate kpxvidstate)
	{
		BaslerA300State newcamstate = (BaslerA300State) camstate;
		setModelAndWidgets();
		// Seconds per count before prescaling: at 18e6, 1024 / 18e6 ≈ 56.889 µs.
		double prin_period = 1024. / adjstate.camclock;
		// Masking with 0xFFFF undoes the short cast in ratecalc: a stored count of 65535 reads
		// back as -1 and is restored here.
		int exsync = kpxvidstate.xcdxxformat.exsync & 0xFFFF;
		int prin = kpxvidstate.xcdxxformat.prin & 0xFFFF;
		// The prescaler exponent sits in PRINC bits 7 to 9, giving 0 to 7.
		int princ_multiplier = (kpxvidstate.xcdxxformat.PRINC & 0x380) >> 7;
		// Example: exsync 17 at multiplier 0 and 18e6 gives 17 × 56.889 µs ≈ 967 µs, shown as
		// exposure ≈ 967.
		double exptime = exsync * prin_period * Math.pow(2., princ_multiplier);
		double rdtime = prin * prin_period * Math.pow(2., princ_multiplier);
		adjstate.exposure = exptime * 1.e6;
		adjstate.framerate = 1. / (exptime + rdtime + adjstate.trt);
		// In ExSync Prog. mode the exposure comes from the camera state instead, scaled by 1000.
		if (newcamstate.expMode == IntX.CC(112, 120))
			adjstate.exposure = newcamstate.exposure * 1000.;
		if (newcamstate.expMode == IntX.CC(112, 102))
		{
			adjstate.exposure = newcamstate.exposure * 1000.;
			// A zero camera period leaves the rate computed from the counts.
			if (newcamstate.period != 0)
				adjstate.framerate = 1 / newcamstate.period;
			adjstate.triginput = 'n';
		}
		// This decodes the trigger bits that widgetsToCameraAndFormat encodes; all eight
		// combinations are listed.
		switch (kpxvidstate.xcdxxformat.PRINC & (0x1 | 0x02 | 0x10))
		{
			// Combinations 0 and 16 both mean no edge trigger and no continuous bit; 0x10 only
			// selects falling against rising when 0x1 is set.
			case 0:
				adjstate.triginput = 'b';
				adjstate.trigmode = 's';
				break;
			case 2:
				adjstate.triginput = 'n';
				adjstate.trigmode = 'c';
				break;
			case 16:
				adjstate.triginput = 'b';
				adjstate.trigmode = 's';
				break;
			case 18:
				adjstate.triginput = 'n';
				adjstate.trigmode = 'c';
				break;
			case 3:
			case 1:
				adjstate.triginput = '+';
				adjstate.trigmode = 's';
				break;
			case 19:
			case 17:
				adjstate.triginput = '-';
				adjstate.trigmode = 's';
				break;
		}
		// framemode runs before the superclass update, and the control stream is uploaded last so
		// that it reflects the final state.
		framemode(kpxvidstate);
		super.formatToCameraAndWidgets(camstate, kpxvidstate);
		uploadCameraToFormat(camstate, kpxvidstate);
	}

	/**
	 * Applies the camera state to the video format: pixel depth, pixels per clock and AOI size,
	 * then either recomputes the counts or fixes them for free run.
	 */
	void cameraToFormatAndWidgets(CameraState camstate, Kpxvidstate kpxvidstate)
	{
		BaslerA300State newcamstate = (BaslerA300State) camstate;
		// Bits 0 to 3 of outputMode give the bits per pixel, written to both entries.
		kpxvidstate.vidformat.dat.pixbits[0][0][0] = newcamstate.outputMode
				& 0xF;
		kpxvidstate.vidformat.dat.pixbits[0][0][1] = newcamstate.outputMode
				& 0xF;
		// For 8 bits per pixel, pixmems is 1 and the x dimension modulus is 4. For 10 bits they
		// are 2 and 2. Other depths leave these fields unchanged.
		switch (newcamstate.outputMode & 0xF)
		{
			case 8:
				kpxvidstate.vidformat.dat.pixmems[0] = 1;
				kpxvidstate.vidformat.xviddim[3] = 4;
				kpxvidstate.vidformat.xdatdim[3] = 4;
				break;
			case 10:
				kpxvidstate.vidformat.dat.pixmems[0] = 2;
				kpxvidstate.vidformat.xviddim[3] = 2;
				kpxvidstate.vidformat.xdatdim[3] = 2;
				break;
		}
		// Bits 8 to 11 of outputMode select 1 or 2 pixels per clock; other values leave the field
		// unchanged.
		switch (newcamstate.outputMode & 0xF00)
		{
			case 0x100:
				kpxvidstate.vidformat.is.pixelsperclock = 1;
				break;
			case 0x200:
				kpxvidstate.vidformat.is.pixelsperclock = 2;
				break;
		}
		kpxvidstate.vidformat.yviddim[1] = newcamstate.aoiHeight;
		kpxvidstate.vidformat.xviddim[1] = newcamstate.aoiWidth;
		if (newcamstate.expMode == IntX.CC(112, 120))
			adjstate.exposure = newcamstate.exposure * 1000.;
		// Outside Free Run Prog. mode, ratecalc re-derives the counts from adjstate.
		if (newcamstate.expMode != IntX.CC(112, 102))
			ratecalc(camstate, kpxvidstate);
		else
		{
			// In Free Run Prog. mode the board is set to single shot with no trigger, its trigger
			// and continuous bits are cleared, and both counts are set to 1.
			adjstate.trigmode = 's';
			adjstate.triginput = 'n';
			kpxvidstate.xcdxxformat.PRINC &= ~0x1;
			kpxvidstate.xcdxxformat.PRINC &= ~0x02;
			kpxvidstate.xcdxxformat.exsync = 1;
			kpxvidstate.xcdxxformat.prin = 1;
		}
		// Bit 0x40 of PRINC is cleared on every path.
		kpxvidstate.xcdxxformat.PRINC &= ~0x40;
		framemode(kpxvidstate);
		uploadCameraToFormat(camstate, kpxvidstate);
	}

	/**
	 * Encodes the widget settings into PRINC and the count fields; formatToCameraAndWidgets
	 * decodes the same bits.
	 */
	void widgetsToCameraAndFormat(CameraState camstate, Kpxvidstate kpxvidstate, Object changedinput)
	{
		BaslerA300State newcamstate = (BaslerA300State) camstate;
		// PRINC is rebuilt from zero on each call, with 0x4 and 0x8 always set.
		kpxvidstate.xcdxxformat.PRINC = 0;
		kpxvidstate.xcdxxformat.EXSYNC = 0;
		kpxvidstate.xcdxxformat.PRINC |= 0x4;
		kpxvidstate.xcdxxformat.PRINC |= 0x8;
		// Choosing any trigger input other than 'n' forces single shot, and switching to
		// continuous forces 'n'. The widgets therefore never pair continuous with an external
		// trigger through these two paths.
		if ((changedinput == this.lst_triggerinput) && (this.pxlib != null)
				&& (adjstate.triginput != 'n'))
			adjstate.trigmode = 's';
		if ((changedinput == this.dox_mode) && (this.pxlib != null)
				&& (adjstate.trigmode == 'c'))
			adjstate.triginput = 'n';
		if (adjstate.trigmode == 'c')
			kpxvidstate.xcdxxformat.PRINC |= 0x2;
		// After an exposure edit, the frame rate jumps to the constraint maximum so that ratecalc
		// gives the shortest readout. For example, 80 gives a 12.5 ms period.
		if (changedinput == ni_exposure)
		{
			adjstate.framerate = ((MoiConstraintDbl) this.ni_framerate.getConstraints()).getMaxValue();
		}
		switch (adjstate.triginput)
		{
			// 'b' also clears 0x2, so the Snap Button input always encodes as combination 0.
			case 'b':
				kpxvidstate.xcdxxformat.PRINC &= ~0x1;
				kpxvidstate.xcdxxformat.PRINC &= ~0x2;
				break;
			case '-':
				kpxvidstate.xcdxxformat.PRINC |= 0x2;
				kpxvidstate.xcdxxformat.PRINC |= 0x1;
				kpxvidstate.xcdxxformat.PRINC |= 0x10;

				break;
			case '+':
				kpxvidstate.xcdxxformat.PRINC |= 0x2;
				kpxvidstate.xcdxxformat.PRINC |= 0x1;
				kpxvidstate.xcdxxformat.PRINC &= ~0x10;
				break;
			// 'n' keeps 0x2 when continuous, encoding as 2. In single shot it encodes as 0, which
			// formatToCameraAndWidgets reads back as 'b' with single shot.
			case 'n':
				kpxvidstate.xcdxxformat.PRINC &= ~0x1;
				break;
		}
		// ratecalc must set the counts and prescaler before framemode reads the trigger bits set
		// above.
		ratecalc(camstate, kpxvidstate);
		framemode(kpxvidstate);
		super.widgetsToCameraAndFormat(camstate, kpxvidstate, changedinput);
		uploadCameraToFormat(camstate, kpxvidstate);
	}

	/**
	 * Converts exposure (µs) and frame rate into exsync and prin counts of 1 to 65535, plus a
	 * prescaler exponent of 0 to 7.
	 */
	private void ratecalc(CameraState camstate, Kpxvidstate kpxvidstate)
	{
		BaslerA300State newcamstate = (BaslerA300State) camstate;
		kpxvidstate.xcdxxformat.prin = 0;
		kpxvidstate.xcdxxformat.exsync = 0;
		// Refreshes camclock and clamps framerate to at least 0.003, so the division below is
		// finite.
		setModelAndWidgets();
		double prin_period = 1024. / adjstate.camclock;
		double expsec = adjstate.exposure / 1.e6;
		// Readout time is whatever remains of the frame period after trt and exposure, floored at
		// 0. An exposure longer than the period therefore leaves a prin of 1 after the floor
		// below.
		double rdsec = Math.max(0., (1. / adjstate.framerate - adjstate.trt - expsec));
		double exsync_tmp = expsec / prin_period;
		double prin_tmp = rdsec / prin_period;
		int princ_multiplier = 0;
		// Halve the counts until they fit in 16 bits, raising the prescaler
		while ((princ_multiplier < 7) && (((int) exsync_tmp > 0x00010000 - 1) || (((int) prin_tmp > 0x00010000 - 1))))
		{
			exsync_tmp /= 2.;
			prin_tmp /= 2.;
			princ_multiplier++;
		}
		// If the counts still do not fit when the loop stops at multiplier 7, each count
		// saturates at 0xFFFF.
		if (princ_multiplier >= 7)
		{
			princ_multiplier = 7;
			exsync_tmp = Math.min(exsync_tmp, 0x00010000 - 1);
			prin_tmp = Math.min(prin_tmp, 0x00010000 - 1);
		}
		if (adjstate.triginput != 'n')
		{
			// With an external or button trigger the readout count is fixed at 1.
			prin_tmp = 1;
		}
		// Counts are at least 1
		double exsync_hr = Math.max(1., exsync_tmp);
		double prin_hr = Math.max(1., prin_tmp);
		// Set the actual prin and exsync counts
		kpxvidstate.xcdxxformat.PRINC &= ~0x380;
		kpxvidstate.xcdxxformat.PRINC |= (princ_multiplier << 7);
		// The cast truncates toward zero: for example, 17.58 becomes 17. Counts above 32767 are
		// stored negative and masked back on read.
		kpxvidstate.xcdxxformat.exsync = (short) (exsync_hr);
		kpxvidstate.xcdxxformat.prin = (short) (prin_hr);
	}

	/**
	 * Sets fieldperiodicity from PRINC bits 0x1 and 0x2, trigmode and the exposure mode.
	 */
	private void framemode(Kpxvidstate kpxvidstate)
	{
		BaslerA300State newcamstate = (BaslerA300State) camstate;
		// Choose the field periodicity from the trigger bits and the acquire mode
		if (((kpxvidstate.xcdxxformat.PRINC & 0x1) == 0x1)
				&& adjstate.trigmode == 'c'
				&& newcamstate.expMode != IntX.CC(112, 102))
		{
			// Edge trigger with continuous acquisition gives 8.
			kpxvidstate.vidformat.is.fieldperiodicity = 8;
		} else if (((kpxvidstate.xcdxxformat.PRINC & 0x1) == 0x1)
				&& (adjstate.trigmode == 's')
				&& (newcamstate.expMode != IntX.CC(112, 102)))
		{
			// Edge trigger with single shot gives 2.
			kpxvidstate.vidformat.is.fieldperiodicity = 2;
		} else if (((kpxvidstate.xcdxxformat.PRINC & 0x03) == 0x02)
				&& (newcamstate.expMode != IntX.CC(112, 102)))
		{
			// Continuous without a trigger gives 1.
			kpxvidstate.vidformat.is.fieldperiodicity = 1;
		} else if (((kpxvidstate.xcdxxformat.PRINC & 0x03) == 0)
				&& (newcamstate.expMode != IntX.CC(112, 102)))
		{
			// Neither bit gives 4. If no branch matches, the previous value stays.
			kpxvidstate.vidformat.is.fieldperiodicity = 4;
		}
		// Free Run Prog. mode always ends at 1, whatever the bits.
		if (newcamstate.expMode == IntX.CC(112, 102))
		{
			kpxvidstate.vidformat.is.fieldperiodicity = 1;
		}
	}

	/**
	 * With a null request the AOI is reset to the maximum sensor size. Otherwise the request is
	 * snapped down to multiples of xmod and ymod, each at least one modulus wide.
	 */
	protected void aoiToWidgetsAndCameraAndFormat(CameraState camstate, Kpxvidstate kpxvidstate,
			Jpxywindow zoomimgmem, Jpxywindow aoimsk, Jpxywindow aoireq)
	{
		BaslerA300State newcamstate = (BaslerA300State) camstate;
		((BaslerA300Control) this.pan_camctrl).getMinState();
		BaslerA300State maxstate = ((BaslerA300Control) this.pan_camctrl).getMaxState();
		BaslerA300State atomstate = ((BaslerA300Control) this.pan_camctrl).getAtomState();

		if (aoireq == null)
		{
			newcamstate.aoiLeft = 0;
			newcamstate.aoiTop = 0;
			newcamstate.aoiWidth = maxstate.aoiWidth;
			newcamstate.aoiHeight = maxstate.aoiHeight;
			kpxvidstate.vidres.x.setmaxdatsamples = 1;
			kpxvidstate.vidres.x.setmaxvidsamples = 1;
			kpxvidstate.vidres.y.setmaxdatsamples = 1;
			kpxvidstate.vidres.y.setmaxvidsamples = 1;
		} else
		{
			// Example: an atom width of 8 and xdatdim[3] of 4 give an lcm of 8. A request at nwx
			// 13 and width 100 yields left 8 and width 96, and width 5 yields 8.
			int xmod = IntX.lcm(atomstate.aoiWidth, Math.max(1, kpxvidstate.vidformat.xdatdim[3]));
			int ymod = IntX.lcm(atomstate.aoiHeight, Math.max(1, kpxvidstate.vidformat.ydatdim[3]));
			newcamstate.aoiLeft = xmod * (aoireq.nwx / xmod);
			newcamstate.aoiTop = ymod * (aoireq.nwy / ymod);
			newcamstate.aoiWidth = Math.max(xmod, xmod * (aoireq.xdim() / xmod));
			newcamstate.aoiHeight = Math.max(ymod, ymod * (aoireq.ydim() / ymod));
		}

		((BaslerA300Control) this.pan_camctrl).setStateConstraints(null, newcamstate);
		cameraToFormatAndWidgets(newcamstate, kpxvidstate);
		uploadCameraToFormat(camstate, kpxvidstate);
	}

	/**
	 * True only at full sensor size; isCaptureAllEnabled returns the exact opposite.
	 */
	protected boolean isCaptureSubEnabled(CameraState camstate, Kpxvidstate kpxvidstate)
	{
		BaslerA300State newcamstate = (BaslerA300State) camstate;
		BaslerA300State maxstate = ((BaslerA300Control) this.pan_camctrl).getMaxState();
		return (newcamstate.aoiWidth == maxstate.aoiWidth) && (newcamstate.aoiHeight == maxstate.aoiHeight);
	}

	protected boolean isCaptureAllEnabled(CameraState camstate, Kpxvidstate kpxvidstate)
	{
		BaslerA300State newcamstate = (BaslerA300State) camstate;
		BaslerA300State maxstate = ((BaslerA300Control) this.pan_camctrl).getMaxState();
		return ((newcamstate.aoiWidth != maxstate.aoiWidth) || (newcamstate.aoiHeight != maxstate.aoiHeight));
	}

	/**
	 * Places the camera's length-prefixed upload stream in cntldata8 after the reset,
	 * transmit-EOT, receive-EOT and init bytes, and records its length in cntlcntadj.
	 */
	private void uploadCameraToFormat(CameraState camstate, Kpxvidstate kpxvidstate)
	{
		try
		{
			byte[] send = this.pan_camctrl
					.getUploadDataStream(CameraControlPanel.STREAMFORMAT_LENGTHDATA);
			System.arraycopy(send, 0, kpxvidstate.camcntl.cntldata8, kpxvidstate.camcntl.cntlcntreset
					+ kpxvidstate.camcntl.cntlcntxmteot + kpxvidstate.camcntl.cntlcntrcveot
					+ kpxvidstate.camcntl.cntlcntinit, send.length);
			kpxvidstate.camcntl.cntlcntadj = send.length;
			// Timeout and retries are only raised, never lowered; retries are at least one more
			// than the panel's value.
			kpxvidstate.camcntl.cntlrcvtout = Math.max(kpxvidstate.camcntl.cntlrcvtout,
					this.pan_camctrl.getUploadDataTimeout());
			kpxvidstate.camcntl.cntlretries = Math.max(kpxvidstate.camcntl.cntlretries,
					this.pan_camctrl.getUploadDataRetries() + 1);
		} catch (ArrayIndexOutOfBoundsException exc)
		{
			ErrLog.postError((Component) this, mesgCamDataNotFit);
		} catch (SerialControlException exc)
		{
			ErrLog.post((Component) this, exc);
		}
	}

	/**
	 * Reverses uploadCameraToFormat: it reads cntlcntadj bytes from the same offset and hands them
	 * to the control panel.
	 */
	void downloadFormatToCamera(CameraState camstate, Kpxcamcntl kpxcamcntl)
	{
		// Does nothing unless cntlmode is 4 and some adjust data is stored.
		if (kpxcamcntl.cntlmode != 4
				|| ((kpxcamcntl.cntlcntadj == 0)))
		{
			return;
		}
		try
		{
			byte[] receive = new byte[kpxcamcntl.cntlcntadj];
			System.arraycopy(kpxcamcntl.cntldata8, kpxcamcntl.cntlcntreset + kpxcamcntl.cntlcntxmteot
					+ kpxcamcntl.cntlcntrcveot + kpxcamcntl.cntlcntinit, receive, 0,
					receive.length);
			this.pan_camctrl.setUploadDataStream(receive);
		} catch (SerialControlException exc)
		{
			ErrLog.post((Component) this, exc);
		}
	}

	/**
	 * Maps each submodel to a camera model name. Pairs share a name; the constructor routes 2349
	 * to 2352 over RS232 and the others over the board's link.
	 */
	static String camPanelModelToName(int submodel)
	{
		switch (submodel)
		{
			case 2349:
			case 2353:
				return "A301b";
			case 2350:
			case 2354:
				return "A301bc";
			case 2351:
			case 2355:
				return "A302b";
			case 2352:
			case 2356:
				return "A302bc";
			case 2357:
				return "A201b";
			case 2358:
				return "A201bc";
		}
		// Any other submodel throws IllegalArgumentException.
		throw new IllegalArgumentException();
	}

	/*
	 * Color Panel.
	 */
	static class WhiteBalance2Panel extends PIXCIDXXWhiteBalance3Panel
	{
		private final PIXCIDXXBaslerA300Adjust2 outer;

		public WhiteBalance2Panel(PIXCIDXXBaslerA300Adjust2 outer, CameraControlPanel pan_camctrl, Kpxlib pxlib, VideoImageObj vidobj,
				ImageVorkerVideo worker, PIXCIDXXWhiteBalanceParms wbparm, int xc_id)
		{
			super(pan_camctrl, pxlib, vidobj, worker, wbparm, xc_id);
			this.outer = outer;
		}

		/**
		 * Returns a fixed label as the standard filter name.
		 */
		protected String nameOfStdFilter()
		{
			return "B&W 486";
		}

		/**
		 * Fills wbcparms for one enumerated mode and returns false once indexToTriplet reports -1,
		 * ending the enumeration.
		 */
		protected boolean enumModeParms(int modeIndex, PIXCIDXXWhiteBalanceParms.WBC wbcparms)
		{
			if (indexToTriplet(modeIndex) == -1)
				return false; // no such mode
			// The mode code combines bits 16 to 23, multiplied by _ncqmodes(), with bits 8 to 15.
			// Bits 0 to 7 select the Bayer pattern.
			final int gcqmode = ((indexToTriplet(modeIndex) >> 16) & 0xFF) * _ncqmodes()
					+ ((indexToTriplet(modeIndex) >> 8) & 0xFF);
			final int bayermode = (indexToTriplet(modeIndex) >> 0) & 0xFF;
			wbcparms.vidimage = new Kpxvidimage();
			// The Bayer argument is set only when options bit 0x200 is clear.
			if ((options & 0x200) == 0)
			{
				switch (bayermode)
				{
					case 0:
						wbcparms.vidimage.bp.arg[0] = 0x1B;
						break;
					case 1:
						wbcparms.vidimage.bp.arg[0] = 0x33;
						break;
					case 2:
						wbcparms.vidimage.bp.arg[0] = 0x0F;
						break;
					case 3:
						wbcparms.vidimage.bp.arg[0] = 0x12;
						break;
					case 4:
						wbcparms.vidimage.bp.arg[0] = 0x00;
						break;
				}
			}
			// Modes 2 and 3, 4 and 5, and 6 and 7 share reference values. The odd mode of each
			// pair adds saturation 1.1, saturation 110 and cs.mode 1. Other codes turn white
			// balance off with wb.mode 0.
			switch (gcqmode)
			{
				case 2:
					wbcparms.vidimage.wb.brightreference[0][0] = 180;
					wbcparms.vidimage.wb.brightreference[0][1] = 141;
					wbcparms.vidimage.wb.brightreference[0][2] = 95;
					wbcparms.vidimage.wb.brighttarget[0][0] = 180;
					wbcparms.vidimage.wb.darkreference[0][0] = 0;
					wbcparms.vidimage.wb.gamma[0][0] = 1000;
					wbcparms.saturation = 100;
					wbcparms.vidimage.cs.mode = 0;
					wbcparms.vidimage.cs.order = 1;
					wbcparms.vidimage.wb.mode = 3;
					break;
				case 3:
					wbcparms.vidimage.wb.brightreference[0][0] = 180;
					wbcparms.vidimage.wb.brightreference[0][1] = 141;
					wbcparms.vidimage.wb.brightreference[0][2] = 95;
					wbcparms.vidimage.wb.brighttarget[0][0] = 180;
					wbcparms.vidimage.wb.darkreference[0][0] = 0;
					wbcparms.vidimage.wb.gamma[0][0] = 1000;
					PIXCIDXXWhiteBalance2Panel.setSaturationAndBrightness(wbcparms.csintorgb, 1.1, 1.);
					wbcparms.saturation = 110;
					wbcparms.vidimage.cs.mode = 1;
					wbcparms.vidimage.cs.order = 1;
					wbcparms.vidimage.wb.mode = 3;
					break;
				case 4:
					wbcparms.vidimage.wb.brightreference[0][0] = 191;
					wbcparms.vidimage.wb.brightreference[0][1] = 220;
					wbcparms.vidimage.wb.brightreference[0][2] = 112;
					wbcparms.vidimage.wb.brighttarget[0][0] = 220;
					wbcparms.vidimage.wb.gamma[0][0] = 1000;
					wbcparms.saturation = 100;
					wbcparms.vidimage.cs.mode = 0;
					wbcparms.vidimage.cs.order = 1;
					wbcparms.vidimage.wb.mode = 3;
					break;
				case 5:
					wbcparms.vidimage.wb.brightreference[0][0] = 191;
					wbcparms.vidimage.wb.brightreference[0][1] = 220;
					wbcparms.vidimage.wb.brightreference[0][2] = 112;
					wbcparms.vidimage.wb.brighttarget[0][0] = 220;
					wbcparms.vidimage.wb.gamma[0][0] = 1000;
					PIXCIDXXWhiteBalance2Panel.setSaturationAndBrightness(wbcparms.csintorgb, 1.1, 1.);
					wbcparms.saturation = 110;
					wbcparms.vidimage.cs.mode = 1;
					wbcparms.vidimage.cs.order = 1;
					wbcparms.vidimage.wb.mode = 3;
					break;
				case 6:
					wbcparms.vidimage.wb.brightreference[0][0] = 222;
					wbcparms.vidimage.wb.brightreference[0][1] = 127;
					wbcparms.vidimage.wb.brightreference[0][2] = 80;
					wbcparms.vidimage.wb.brighttarget[0][0] = 222;
					wbcparms.vidimage.wb.darkreference[0][0] = 0;
					wbcparms.vidimage.wb.gamma[0][0] = 1000;
					wbcparms.saturation = 100;
					wbcparms.vidimage.cs.mode = 0;
					wbcparms.vidimage.cs.order = 1;
					wbcparms.vidimage.wb.mode = 3;
					break;
				case 7:
					wbcparms.vidimage.wb.brightreference[0][0] = 222;
					wbcparms.vidimage.wb.brightreference[0][1] = 127;
					wbcparms.vidimage.wb.brightreference[0][2] = 80;
					wbcparms.vidimage.wb.brighttarget[0][0] = 222;
					wbcparms.vidimage.wb.darkreference[0][0] = 0;
					wbcparms.vidimage.wb.gamma[0][0] = 1000;
					PIXCIDXXWhiteBalance2Panel.setSaturationAndBrightness(wbcparms.csintorgb, 1.1, 1.);
					wbcparms.saturation = 110;
					wbcparms.vidimage.cs.mode = 1;
					wbcparms.vidimage.cs.order = 1;
					wbcparms.vidimage.wb.mode = 3;
					break;
				default:
					wbcparms.vidimage.cs.mode = 0;
					wbcparms.vidimage.cs.order = 1;
					wbcparms.vidimage.wb.mode = 0;
					wbcparms.vidimage.wb.gamma[0][0] = 1000;
					wbcparms.saturation = 100;
					break;
			}
			// The colour matrix is the identity when cs.mode is 0 or saturation differs from 100;
			// otherwise it copies csintorgb.
			if (wbcparms.vidimage.cs.mode == 0)
			{
				PIXCIDXXWhiteBalance2Panel.setIdentity(wbcparms.ccintorgb);
			} else if (wbcparms.saturation != 100)
			{
				PIXCIDXXWhiteBalance2Panel.setIdentity(wbcparms.ccintorgb);
			} else
			{
				LinearAlgebra.copy(wbcparms.ccintorgb, wbcparms.csintorgb);
			}
			// Copy the first channel's settings to all channels
			for (int ch = 0; ch < 2; ch++)
			{
				// Rows 0 and 1 each receive channel 0's first-component values in all three
				// components; for row 0 the first component is assigned to itself.
				wbcparms.vidimage.wb.gamma[ch][0] = wbcparms.vidimage.wb.gamma[ch][1] = wbcparms.vidimage.wb.gamma[ch][2] = wbcparms.vidimage.wb.gamma[0][0];
				wbcparms.vidimage.wb.darkreference[ch][0] = wbcparms.vidimage.wb.darkreference[ch][1] = wbcparms.vidimage.wb.darkreference[ch][2] = wbcparms.vidimage.wb.darkreference[0][0];
				wbcparms.vidimage.wb.brighttarget[ch][0] = wbcparms.vidimage.wb.brighttarget[ch][1] = wbcparms.vidimage.wb.brighttarget[ch][2] = wbcparms.vidimage.wb.brighttarget[0][0];
				wbcparms.vidimage.wb.brightreference[ch][0] = wbcparms.vidimage.wb.brightreference[0][0];
				wbcparms.vidimage.wb.brightreference[ch][1] = wbcparms.vidimage.wb.brightreference[0][1];
				wbcparms.vidimage.wb.brightreference[ch][2] = wbcparms.vidimage.wb.brightreference[0][2];
			}
			return true;
		}
	}

} // endclass PIXCIDXXBaslerA300Adjust2
