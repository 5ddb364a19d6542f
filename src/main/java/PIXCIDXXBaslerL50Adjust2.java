/*
 * Builds a capture-adjust window for a line-scan camera and converts between a per-unit settings
 * object and the board's video format registers. The settings object, adjstate, is cloned from the
 * per-unit slot of the static keeper or freshly made, and the widgets are bound to its fields.
 * getMuiInput copies widget values into it, and setMuiInput copies them back out.
 * formatToCameraAndWidgets decodes the exsync, prin and PRINC fields into exposure, line rate,
 * trigger and drive settings. widgetsToCameraAndFormat goes the other way, with ratecalc fitting
 * both intervals into 16-bit counters under a shared power-of-two scale. dispose stores a clone
 * back into the keeper.
 */
import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

class PIXCIDXXBaslerL50Adjust2
	extends XCAPCaptureAdjustPanel
	implements MuiInputee
{

	MuiNumInput ni_camclock;

	MuiNumInput ni_linerate;

	MuiNumInput ni_exposure;

	MuiNumInput ni_ydim;

	MuiListInput lst_triggerinput;

	MuiListInput lst_vertinput;

	MuiListInput lst_expcontrol;


	/**
	 * The same object is also assigned to the inherited captadjparms field, so edits made through
	 * either name reach the other.
	 */
	PIXCIDXXBaslerL50State adjstate = null;

	/**
	 * Chooses the sensor geometry in initModelAndWidgets. Only 2365 and 2366 are accepted, and any
	 * other value makes the constructor throw IllegalArgumentException.
	 */
	int submodel;

	/**
	 * Outer tabs holding Capt and Preset. This field is still null when setMuiDisable first runs
	 * from the constructor, which is why that method checks it.
	 */
	MuiCard card;

	MuiCard card0;


	public PIXCIDXXBaslerL50Adjust2 (
		MuiFrame frame,
		Kpxlib kpxlib,
		VideoImageObj vidobj,
		ImageVorkerVideo vw,
		int options,
		int submodel,
		String title)
	{
		super (frame, kpxlib, vidobj, vw, true, options);

		this.submodel = submodel;

		// Restores the unit's last saved state only when bit 0 of options is clear and a state
		// was saved. Otherwise it starts from the defaults. The clone keeps edits here from
		// reaching the saved copy until dispose.
		if ((options & 1) == 0
			 && PIXCIDXXBaslerL50Parms.keeper.adjstate[getUnitID()] != null)
			adjstate =
				(PIXCIDXXBaslerL50State) (captadjparms =
					(XCAPCaptureAdjustState)
						PIXCIDXXBaslerL50Parms.keeper.adjstate[getUnitID()].clone());
		else
			adjstate =
				(PIXCIDXXBaslerL50State) (captadjparms = new PIXCIDXXBaslerL50State());

		MoiFrases frases = new MoiFrases (this.getClass ());

		// The item values 110, 43 and 45 are the triginput codes that formatToCameraAndWidgets and
		// widgetsToCameraAndFormat map to PRINC bits 0x01 and 0x10.
		lst_triggerinput =
			new MuiListInput (
				this,
                    new RefIntVar(adjstate.triginput),
				frases,
				"H Trigger Input",
				MuiStyle1.intWidth,
				true,
				32);
		lst_triggerinput.addItem (frases, "None", 110);

		lst_triggerinput.addItem (
			frases,
			"Rising Edge",
			43);

		lst_triggerinput.addItem (
			frases,
			"Falling Edge",
			45);

		lst_triggerinput.fixVar ();
		lst_triggerinput.setTip (
			frases,
			"In camera modes where initiation of each line exposure is "
				+ "controlled externally (to the camera), how each single exposure is "
				+ "to be initiated: periodically by the imaging board, by the rising "
				+ "edge of an H Valid signal, or the falling edge of an H Valid signal.");

		// The limits come from adjstate.camclock as it stands here, before initModelAndWidgets
		// runs. At 20 the range is 1/20 = 0.05 to 2^16·2^7/20 = 419430.4.
		ni_exposure =
			new MuiNumInput (
				this,
				frases,
				"Controlled Exposure",
				null,

				new RefDblVar(adjstate.exposure),
				new MoiConstraintDblTime(
					1.0 / adjstate.camclock,
					Math.pow (2.0, 16) * Math.pow (2.0, 7) / adjstate.camclock),
				new MoiStrDblTime (
					102,
					3,
					MuiStyle1.intWidth,
					7,
					1,
					1),
				new MoiIncDecDbl (1.0),
				MuiStyle1.intWidth,
				-1069481952);

		ni_exposure.setTip (
			frases,
			"In camera modes where the duration of each exposure is "
				+ "controlled externally (to the camera) and by the imaging board, "
				+ "the duration of the exposure pulses.");

		lst_expcontrol =
			new MuiListInput (
				this,
                    new RefIntVar(adjstate.expcontrol),
				frases,
				"Exposure Control",
				MuiStyle1.intWidth,
				true,
				32);
		lst_expcontrol.addItem (frases, "Enabled", 0x65);
		lst_expcontrol.addItem (frases, "Disabled", 0x64);
		lst_expcontrol.fixVar ();
		lst_expcontrol.setTip (
			frases,
			"When Enabled, exposure control is implemented by sending the "
				+ "camera a pair of control pulses; the interval between pulses is "
				+ "set by Controlled Exposure. The maximum line rate is decreased "
				+ "when this option is Enabled.");

		lst_vertinput =
			new MuiListInput (
				this,
                    new RefIntVar(adjstate.vertinput),
				frases,
				"V Drive",
				MuiStyle1.intWidth,
				true,
				32);
		lst_vertinput.addItem (frases, "Mastered", 'm');
		lst_vertinput.addItem (frases, "Slaved", 's');
		lst_vertinput.fixVar ();
		lst_vertinput.setTip (
			frases,
			"Whether each group of lines is captured as an image: "
				+ "periodically, or only when the Frame Valid signal is asserted.");

		// Pixel clock in MHz, limited to 1–40. Its value feeds pdt and the minimum intervals in
		// ratecalc.
		ni_camclock =
			new MuiNumInput (
				this,
				frases,
				"Pixel Clock",
				null,

				new RefDblVar(adjstate.camclock),
				new MoiConstraintDblFreq (1, 40),
				new MoiStrDblFreq (
					102,
					3,
					MuiStyle1.intWidth,
					1024 * 1024,
					1024 * 1024,
					1024 * 1024),
				new MoiIncDecDbl (20.0),
				MuiStyle1.intWidth,
				-1069481952);

		ni_camclock.setTip (
			frases,
			"A faster pixel clock increases the line rate. "
				+ "A slower pixel clock increases the allowable exposure periods "
				+ "for longer integration and greater sensitivity.");

		// These wide limits are replaced by 250–7518.8 in initModelAndWidgets for both accepted
		// submodels.
		ni_linerate =
			new MuiNumInput (
				this,
				frases,
				"Controlled Line Rate",
				null,

                    new RefDblVar(adjstate.linerate),
				new MoiConstraintDblFreq (0.003, 7630.0),
				new MoiStrDblFreq (
					102,
					3,
					MuiStyle1.intWidth,
					786438,
					1024 * 256,
					1024 * 256),
				new MoiIncDecDbl (10.0),
				MuiStyle1.intWidth,
				-1069481952);

		ni_linerate.setTip (
			frases,
			"In camera modes where the initiation of each "
				+ "exposure is controlled externally (to the camera) and where the "
				+ "imaging board is generating periodic exposure pulses, the period, "
				+ "or rate, of the exposure pulses.");

		ni_ydim =
			new MuiNumInput (
				this,
				frases,
				"Lines per Image",
				null,
                    new RefIntVar(adjstate.ydim),
				new MoiConstraintLong (1, Integer.MAX_VALUE),
				new MoiStrLong (10),
				new MoiIncDecLong (1),
				MuiStyle1.intWidth,
				4259872);

		ni_ydim.setTip (
			frases,
			"The number of consecutive camera lines that are collected "
				+ "and thus the height of the image.");

		// Must run after ni_linerate exists, because it refixes that widget's constraints. It
		// overwrites pixperchanel, camclock and sensorsize even in a restored state.
		initModelAndWidgets ();

		// Pulls the widget values into adjstate, including the camclock set just above, and passes
		// them on to the base class.
		getMuiInput (null);

		this.setMuiDisable (camstate);

		MuiBoxN bxn1 = new MuiBoxN(frases,
			"Exposure & Rate",
			new GridBagLayout(),
			3407872);
		{
			AwtX.gridBagAdd (bxn1,
				0, -1, 1, 1,
				GridBagConstraints.EAST,
				ni_exposure);
			AwtX.gridBagAdd (bxn1,
				0, -1, 1, 1,
				GridBagConstraints.EAST,
				ni_linerate);
			AwtX.gridBagAdd (bxn1,
				0, -1, 1, 1,
				GridBagConstraints.EAST,
				lst_triggerinput);
			AwtX.gridBagAdd (bxn1,
				0, -1, 1, 1,
				GridBagConstraints.EAST,
				lst_vertinput);
			AwtX.gridBagAdd (bxn1,
				0, -1, 1, 1,
				GridBagConstraints.EAST,
				lst_expcontrol);

			AwtX.gridBagAdd (bxn1,
				0, -1, 1, 1,
				GridBagConstraints.EAST,
				ni_camclock);
		}
		MuiBoxN bxn2 = new MuiBoxN(frases,
			"Resolution",
			new GridBagLayout(),
			3407872);
		{
			AwtX.gridBagAdd (bxn2,
				0, -1, 1, 1,
				GridBagConstraints.EAST,
				ni_ydim);
		}
		// Inner tabs inside the Capture box. box_bufs, box_live and pan_saved are inherited
		// panels.
		card0 = new MuiCard (393216);
		card0.addCard (frases, "Buf", "Capt Buf", box_bufs);
		card0.addCard (frases, "Exp", "Capt Exp", bxn1);
		card0.addCard (frases, "Res", "Capt Res", bxn2);

		card = new MuiCard (1310720);
		card.addCard (frases, "Capt",
			new MuiBox1 (frases, "Capture",
				new MuiBorderPanel (null, null, card0, null, this.box_live)));
		card.addCard (frases, "Preset", this.pan_saved);

		this.swingSetLayout(new BorderLayout ());

		// Titled with the board name when there is no vidobj. Otherwise it uses the model name
		// configured for that unit.
		this.swingAdd ("West",
			new MuiBox1 (
				vidobj == null
					? kpxlib.getBoardName ()
					: kpxlib.modelName (
						kpxlib.getConfModel (vidobj.getUnitID ()),
						true),
				card));

		pack ();

		this.setVisible (true);

		super.setHooks ();
	}

	public void dispose ()
	{
		// Stores a clone, so later changes to this panel's object cannot alter the saved copy.
		PIXCIDXXBaslerL50Parms.keeper.adjstate[ getUnitID() ] = (PIXCIDXXBaslerL50State) adjstate.clone ();
		super.dispose ();
	}

	public static int getAdjustPanelType ()
	{
		return  TYPECAMERACUSTOM;
	}

	/**
	 * Reads each widget's bound variable back into the matching adjstate field, then lets the base
	 * class collect its own inputs.
	 */
	void getMuiInput (Object obj)
	{
		adjstate.ydim = ((RefInt) ni_ydim.getTheVar()).get();
		adjstate.exposure = ((RefDbl) ni_exposure.getTheVar()).get();
		adjstate.linerate = ((RefDbl) ni_linerate.getTheVar()).get();
		adjstate.camclock = ((RefDbl) ni_camclock.getTheVar()).get();
		adjstate.triginput   = lst_triggerinput.getTheVar().get();
		adjstate.vertinput   = lst_vertinput.getTheVar().get();
		adjstate.expcontrol   = lst_expcontrol.getTheVar().get();

		super.getMuiInput (obj);
	}

	/**
	 * Reverse of getMuiInput: pushes adjstate into the widgets after the format methods have
	 * changed it.
	 */
	void setMuiInput ()
	{
		ni_ydim.updateVar(adjstate.ydim);
		ni_exposure.updateVar(adjstate.exposure);
		ni_linerate.updateVar(adjstate.linerate);
		lst_triggerinput.updateVar(adjstate.triginput);
		lst_vertinput.updateVar(adjstate.vertinput);
		lst_expcontrol.updateVar(adjstate.expcontrol);
		ni_camclock.updateVar(adjstate.camclock);

		super.setMuiInput ();
	}

	private void initModelAndWidgets ()
	{
		switch (submodel)
		{
			case 2365:
				ni_linerate.setConstraintsAndFix (
					new MoiConstraintDblFreq (
						250,
						7518.796992481202));

				adjstate.pixperchanel = 5000;
				adjstate.camclock = 20;
				adjstate.sensorsize =  5250;
				break;

			case 2366:
				ni_linerate.setConstraintsAndFix (
					new MoiConstraintDblFreq (
						250,
						7518.796992481202));

				adjstate.pixperchanel = 7450;
				adjstate.camclock = 20;
				adjstate.sensorsize =  7700;
				break;

			default:
				throw new IllegalArgumentException ();
		}
	}

	void setMuiDisable (
		CameraState camstate,
		Kpxvidstate videostate)
	{
		// Records the activity flags before changing them, so the card switch below reacts only to
		// a control going from inactive to active.
		boolean lrset = ni_linerate.getActive ();
		boolean trset = lst_triggerinput.getActive ();
		boolean exset = ni_exposure.getActive ();

		// Exposure is editable only when Exposure Control is 0x65 (Enabled). Line rate is editable
		// only when trigger is 110 (None), the case where ratecalc keeps prin.
		ni_exposure.setActive (adjstate.expcontrol == 0x65, 0);

		ni_linerate.setActive (
			adjstate.triginput == 110,
			0);

		lst_triggerinput.setActive (true, 0);

		// show the capture card when a control has just become active
		if (!lrset && ni_linerate.getActive ()
			|| !trset && lst_triggerinput.getActive ()
			|| !exset && ni_exposure.getActive ())
			try
		{
			// The catch swallows any IllegalArgumentException that setCard throws.
			if (card != null)
				card.setCard ("Capt");
		}
		catch (IllegalArgumentException e)
		{
		}

		super.setMuiDisable (camstate, videostate);
	}

	void setMuiConstraints (
		CameraState camstate,
		Kpxvidstate videostate)
	{
		super.setMuiConstraints (camstate, videostate);

		// no constraints
	}

	void formatToCameraAndWidgets (
		CameraState camstate,
		Kpxvidstate videostate)
	{
		// The clock is kept as numerator/denominator, for example 20000/1000 → 20.0 MHz. When
		// either part is zero, the previous camclock is kept.
		if (videostate . vidformat . as . pixelclkfreq [0] != 0
			&&  videostate . vidformat . as . pixelclkfreq [1] != 0)
		{
			adjstate.camclock = (double)
				videostate . vidformat . as . pixelclkfreq [0]
				/  videostate . vidformat . as . pixelclkfreq [1];
		}

		// Seconds per counter tick. At 20 MHz, 4/20e6 = 2e-7, which equals the fallback used when
		// camclock is 0.
		double pdt = 200.0e-9;
		if (adjstate.camclock != 0.0)
			pdt = 4.0 / (adjstate.camclock * 1.0e+6);

		// ratecalc writes these counts through a short cast, so masking to 16 bits recovers counts
		// above 32767 as positive values.
		int exsyncw =  videostate . xcdxxformat . exsync & 0xffff;
		int prinw =  videostate . xcdxxformat . prin & 0xffff;
		// Bits 7–9 hold the scale that ratecalc writes as pscale << 7.
		int pscale = (videostate . xcdxxformat . PRINC & 0x380) >> 7;



		double expinterval = exsyncw * pdt * Math.pow (2, pscale);

		double lineinterval = prinw * pdt * Math.pow (2, pscale);


		adjstate.exposure =  expinterval * 1.0e+6;
		// The line period is exposure plus prin. With prin also 500, that gives 200 µs → 5000 Hz.
		adjstate.linerate = 1.0 / (expinterval + lineinterval);

		framemode (videostate);

		switch (videostate . xcdxxformat . PRINC & 0x08000)
		{
			case 0:
				adjstate.vertinput = 's';
				break;

			case 0x08000:
				adjstate.vertinput = 'm';
				break;

			default:
		}

		switch (videostate . xcdxxformat . PRINC & 0x11)
		{
			case 0:
			case 0x10:
				adjstate.triginput = 110;
				break;

			case 0x01:
				adjstate.triginput = 43;
				break;

			case 0x11:
				adjstate.triginput = 45;
				break;

			default:
		}

		adjstate.ydim = videostate . vidres . y . datsamples;

		super.formatToCameraAndWidgets (camstate, videostate);
	}

	void cameraToFormatAndWidgets (
		CameraState camstate,
		Kpxvidstate videostate)
	{
		super.cameraToFormatAndWidgets (camstate, videostate);
	}

	void widgetsToCameraAndFormat (
		CameraState camstate,
		Kpxvidstate videostate,
		Object source)
	{
		// PRINC is rebuilt from zero on every call, so no bit or scale from an earlier setting
		// survives.
		videostate . xcdxxformat . PRINC = 0;
		videostate . xcdxxformat . EXSYNC = 0;

		// default control bits
		videostate . xcdxxformat . PRINC |= 0x00000002;

		videostate . xcdxxformat . PRINC |= 0x00000004;

		videostate . xcdxxformat . PRINC |= 0x00000008;

		videostate . xcdxxformat . PRINC |= 0x00000040;

		videostate . xcdxxformat . PRINC |= 0x00000800;

		videostate . xcdxxformat . PRINC |= 0x00001000;

		// Set by default here, but it can be cleared again by the V Drive switch below.
		videostate . xcdxxformat . PRINC |= 0x00008000;

		// Stored in kHz over 1000, so a clock of 20 MHz becomes 20000/1000 and fractions down to 1
		// kHz survive.
		videostate . vidformat . as . pixelclkfreq [0] =
		(int) (adjstate.camclock * 1e+3);

		videostate . vidformat . as . pixelclkfreq [1] =
			1000;

		videostate . vidformat . is . pixelclkfreq [0] =
		(int) (adjstate.camclock * 1e+3);

		videostate . vidformat . is . pixelclkfreq [1] =
			1000;

		videostate . xcdxxformat . PRINC &= ~0x00004000;

		adjstate.expcontrol = 0x64; // fixed

		if (adjstate.expcontrol == (int)'e')
		{
			videostate . xcdxxformat . PRINC |= 0x00002000;
		}

		// Editing the line rate with exposure control disabled sets exposure to half the period in
		// µs. For example, 5000 Hz → 1e6/5000/2 = 100 µs.
		if ((source == this.ni_linerate)
			&&  adjstate.expcontrol == 0x64)
			{
			adjstate.exposure = 1e+6 / adjstate.linerate / 2;
			}

		// Editing exposure sets the rate from it: 100 µs → 1e6/100 = 10000 Hz. ratecalc then
		// floors the remaining prin interval.
		if ((source == this.ni_exposure))
			{
			adjstate.linerate = 1e+6 / adjstate.exposure;
			}
		// Must follow the two adjustments above so the counters reflect them. It also ORs the
		// scale bits into the freshly cleared PRINC.
		ratecalc (camstate, videostate);

		framemode (videostate);

		switch (adjstate.triginput)
			{
			case 43:
				videostate . xcdxxformat . PRINC |= 0x0000000001;
				videostate . xcdxxformat . PRINC &= ~0x00000010;
				break;

			case 45:
				videostate . xcdxxformat . PRINC |= 0x0000000001;
				videostate . xcdxxformat . PRINC |= 0x00000010;
				break;

			case 110:
				videostate . xcdxxformat . PRINC &= ~0x0000000001;
				break;

			default:
			}

		switch (adjstate.vertinput)
			{
			case 'm': // mastered
				videostate . xcdxxformat . PRINC |= 0x00008000;
				break;

			case 's':
				videostate . xcdxxformat . PRINC &= ~0x00008000;
				break;

			default:
			}

		// Both the data and video sample counts follow Lines per Image.
		videostate . vidres . y . datsamples = adjstate.ydim;
		videostate . vidres . y . vidsamples = adjstate.ydim;

		super.widgetsToCameraAndFormat (camstate, videostate, source);
	}

	/**
	 * Turns exposure (µs) and line rate (Hz) into exsync and prin tick counts that share one
	 * scale. Both counts are floored at a minimum interval and capped at 16 bits.
	 */
	private void ratecalc (CameraState camstate, Kpxvidstate videostate)
	{
		int framesampw;

		double pdt; // interval between pixel MCLK

		double desexpw; // desired exposure interval
						// consistent with pixel clock

		double desprinw; // desired line rate interval
						// consistent with pixel clock

		int pscale; // presentation scale

		double exposw;
	   double printw;

	   // exposw = pscale * exsyncw * pdt
	   // printw = pscale * prinw * pdt


		// Result:
		videostate . xcdxxformat . prin = 0;
		videostate . xcdxxformat . exsync = 0;

		videostate . xcdxxformat . PRINC |= 0x00000800;

		// Half the sensor size, in pixels, sets the shortest allowed interval. For sensorsize 5250
		// at 20 MHz that is 2625/20e6 = 131.25 µs.
		framesampw = adjstate.sensorsize / 2;

		// Nominal pixel clock rate:
		pdt = 4.0 / (adjstate.camclock * 1.0e+6);

		desexpw = adjstate.exposure / 1.0e+6;

		desprinw = 1.0  / adjstate.linerate - desexpw;

		desprinw = Math.max (framesampw / (adjstate.camclock * 1.0e+6), desprinw);
		desexpw = Math.max (framesampw / (adjstate.camclock * 1.0e+6), desexpw);

		pscale = 0; // start unscaled

		// Tick counts. For example, 131.25e-6 / 2e-7 = 656.25.
		exposw = desexpw / pdt;

		printw = desprinw / pdt;

		// Both counts are halved together, because they share pscale. Halving stops once both fit
		// in 16 bits or the scale reaches 7.
		while (		pscale < 7
					&& (
						(int)exposw > 0xffff ||
						(int)printw > 0xffff))
		{
			// exceeded counter range
			exposw /= 2;
			printw /= 2;
			pscale++;			// try next scale
		} // while

		// At scale 7, any count still above 0xffff is clamped instead of scaled further.
		if (pscale >= 7)
		{
			pscale = 7;
			exposw = Math.min (exposw, 0xffff);
			printw = Math.min (printw, 0xffff);
		}

		// With an external trigger, prin is set to the minimum of 1.
		if (adjstate.triginput != 110)
		{
			printw = 1; // otherwise unused
		}

		// A zero count is raised to 1, including the near-zero results of a tiny exposure.
		exposw = Math.max (1, exposw);
		printw = Math.max (1, printw);

		// Decoded by formatToCameraAndWidgets from bits 7–9.
		videostate . xcdxxformat . PRINC |= pscale << 7; // apply scale
		videostate . xcdxxformat . exsync = (short) (int) (exposw);
		videostate . xcdxxformat . prin = (short) (int) (printw);

	}

	/**
	 * Both branches set fieldperiodicity to 1, so the trigger bit does not change the result.
	 */
	private void framemode (Kpxvidstate videostate)
	{
		videostate.vidformat.is.fieldperiodicity = 1;

	if ((videostate . xcdxxformat . PRINC & 0x00001
	) != 0)
		{
		// externally triggered
			videostate.vidformat.is.fieldperiodicity = 1;
		}
	}

	/**
	 * Copies the widget values into adjstate before the base class handles the action, so it works
	 * from the edited values.
	 */
	public void muiAction (Object source, Object obj, Object extra)
	{
		if ((source instanceof MuiInput))
			getMuiInput (source);

		super.muiAction1 (source, obj); // XCAPCaptureAdjustPanel method
	}
}
