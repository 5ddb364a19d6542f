/*
 * Builds an adjustment panel for a family of line-scan camera submodels and translates between an
 * editable state object and capture format register fields. The constructor picks per-submodel
 * limits, builds the input widgets, seeds the state, and then lays the widgets out in nested
 * cards. Widget edits flow through muiAction into getMuiInput. widgetsToCameraAndFormat then
 * encodes the state into register fields through ratecalc, while formatToCameraAndWidgets decodes
 * those same fields back into state. State is shared per unit through keeper: it is restored on
 * construction unless options bit 0 is set, and stored on dispose.
 */
import java.awt.BorderLayout;
import java.awt.GridBagLayout;
import java.awt.GridBagConstraints;

class PIXCIDXXMitsubishiMKS7450Adjust extends XCAPCaptureAdjustPanel implements MuiInputee
{
	/**
	 * Shared holder whose adjstate array, indexed by unit ID, keeps each unit's last state across
	 * panel instances; the constructor reads it and dispose writes it.
	 */
	@SuppressWarnings("hiding")
	final PIXCIDXXMitsubishiMKS7450Parms keeper = PIXCIDXXMitsubishiMKS7450Parms.keeper;

	MuiNumInput ni_camclock;
	MuiNumInput ni_linerate, ni_exposure;
	MuiNumInput ni_ydim;
	MuiListInput lst_triginput, lst_vertinput, lst_expcontrol;

	/**
	 * Selects per-model limits and defaults; only the five values handled in the constructor and
	 * initModelAndWidgets are accepted, and any other value throws IllegalArgumentException.
	 */
	int submodel;

	/**
	 * Refers to the same object as captadjparms, so the superclass and this class edit one shared
	 * state.
	 */
	PIXCIDXXMitsubishiMKS7450State adjstate = null;
	MuiCard card, card0;
	MuiBoxN box_exp;

	// ---------------------------------------------------------------------------

	public PIXCIDXXMitsubishiMKS7450Adjust (MuiFrame frame, Kpxlib kpxlib, VideoImageObj videoimageobj,
			ImageVorkerVideo vorker, int options, int submodel, String name)
	{
		// PRECONDITION:
		super(frame, kpxlib, videoimageobj, vorker, true, options);
		this.submodel = submodel;
		// With options bit 0 clear and a saved state for this unit, a clone is edited, so the
		// saved copy stays unchanged until dispose; otherwise a fresh default state is used.
		if ((options & 1) == 0
				&& keeper.adjstate[getUnitID()] != null)
			this.adjstate = (PIXCIDXXMitsubishiMKS7450State) (captadjparms = 
				(PIXCIDXXMitsubishiMKS7450State) keeper.adjstate[getUnitID()].clone());
		else
			adjstate = (PIXCIDXXMitsubishiMKS7450State) (captadjparms = new PIXCIDXXMitsubishiMKS7450State());

		// CONSTRUCTION:
		switch (submodel)
		{
		// The maxima set here feed the pixel clock constraint below and the clock-scaled line rate
		// limit in setMuiConstraints; every accepted case sets a nonzero maxcamclock, so the
		// division there is defined.
		case 9985:
			adjstate.maxlinerate = 9430.0;
			adjstate.maxcamclock = 20.0;
			break;
		case 9986:
			adjstate.maxlinerate = 3830.0;
			adjstate.maxcamclock = 20.0;
			break;
		case 9987:
			adjstate.maxlinerate = 7630.0;
			adjstate.maxcamclock = 40.0;
			break;
		case 9988:
			adjstate.maxlinerate = 2610.0;
			adjstate.maxcamclock = 20.0;
			break;
		case 9989:
			adjstate.maxlinerate = 5200.0;
			adjstate.maxcamclock = 40.0;
			break;
		default:
			throw new IllegalArgumentException ();
		}
		
		MoiFrases myfrases = new MoiFrases (this.getClass ());
		lst_triginput = new MuiListInput (this, new RefIntVar (adjstate.triginput), 
			myfrases, "H Trigger Input", MuiStyle.intWidth, true, 32);
		lst_triginput.addItem (myfrases, "None", 'n');
		lst_triginput.addItem (myfrases, "Rising Edge", '+');
		lst_triginput.addItem (myfrases, "Falling Edge", '-');
		lst_triginput.fixVar ();
		lst_triginput.setTip (myfrases, "In camera modes where initiation of" +
				" each line exposure is controlled externally (to the camera)," +
				" how each single exposure is to be initiated: periodically by the frame grabber, by the rising" +
				" edge of an H Valid signal, or the falling edge of an H Valid signal.");
		lst_vertinput = new MuiListInput (this, new RefIntVar (adjstate.vertinput), 
			myfrases, "V Drive", MuiStyle.intWidth, true, 32);
		lst_vertinput.addItem (myfrases, "Mastered", 'm');
		lst_vertinput.addItem (myfrases, "Slaved", 's');
		lst_vertinput.fixVar ();
		lst_vertinput.setTip (myfrases, "Whether each group of lines is captured as an image: " +
			"periodically, or only when the Frame Valid signal is asserted.");
		ni_camclock = new MuiNumInput (this, myfrases, "Pixel Clock", null, new RefDblVar (adjstate.camclock),
			new MoiConstraintDblFreq (1.0, adjstate.maxcamclock), 
			new MoiStrDblFreq (102, 3, MuiStyle.intWidth, 
				1048576, 1048576, 1048576),
			new MoiIncDecDbl (20.0), MuiStyle.intWidth, 
			-1069481952);
		ni_camclock.setTip (myfrases, "A faster pixel clock increases the line rate." +
			" A slower pixel clock increases the allowable exposure periods for longer" +
			" integration and greater sensitivity.");
		ni_linerate = new MuiNumInput (this, myfrases, "Controlled Line Rate", null, new RefDblVar (adjstate.linerate),
			new MoiConstraintDblFreq (0.003, adjstate.maxlinerate), 
			new MoiStrDblFreq (102, 3, MuiStyle.intWidth, 
				786438, 262144, 262144),
			new MoiIncDecDbl (10.0), MuiStyle.intWidth, 
			-1069481952);
		ni_linerate.setTip (myfrases, "In camera modes where the initiation of" +
				" each exposure is controlled externally (to the camera)" +
				" and where the frame grabber is generating periodic exposure pulses," +
				" the period, or rate, of the exposure pulses.");
		ni_ydim = new MuiNumInput (this, myfrases, "Lines per Image", null, new RefIntVar (adjstate.ydim),
			new MoiConstraintLong (1L, 2147483647L), new MoiStrLong (10),
			new MoiIncDecLong (1L), MuiStyle.intWidth, 
			4259872);
		ni_ydim.setTip (myfrases, "The number of consecutive camera lines that are" +
			" collected and thus the height of the image.");
		
		// Must run after ni_linerate exists, since it replaces that widget's constraint, and
		// before getMuiInput reads the widgets back into adjstate.
		initModelAndWidgets ();

		// Copies the current widget values into adjstate before the layout and cards are built.
		getMuiInput(null);  // 1st mui-camstate edit / update

		setMuiDisable(camstate);

		box_exp = new MuiBoxN (myfrases, "Exposure & Rate", 
			new GridBagLayout (), 3407872);
		AwtX.gridBagAdd (box_exp, 0, -1, 1, 1, GridBagConstraints.EAST, ni_linerate);
		AwtX.gridBagAdd (box_exp, 0, -1, 1, 1, GridBagConstraints.EAST, lst_triginput);
		AwtX.gridBagAdd (box_exp, 0, -1, 1, 1, GridBagConstraints.EAST, lst_vertinput);
		AwtX.gridBagAdd (box_exp, 0, -1, 1, 1, GridBagConstraints.EAST, ni_camclock);
		
		MuiBoxN box_res = new MuiBoxN (myfrases, "Resolution", 
			new GridBagLayout (), 3407872);
		AwtX.gridBagAdd (box_res, 0, -1, 1, 1, GridBagConstraints.EAST, ni_ydim);

		// Inner cards hold the buffer, exposure and resolution boxes; setMuiDisable switches to
		// "Exp" by name, so renaming a card changes which view that switch can reach, and a failed
		// lookup is silently ignored.
		card0 = new MuiCard (393216);
		card0.addCard (myfrases, "Buf", "Capt Buf", box_bufs);
		card0.addCard (myfrases, "Exp", "Capt Exp", box_exp);
		card0.addCard (myfrases, "Res", "Capt Res", box_res);

		// Outer card whose "Capt" name setMuiDisable also looks up.
		card = new MuiCard (
				1310720);
		card.addCard (myfrases, "Capt",
			new MuiBox1 (myfrases, "Capture", 
				new MuiBorderPanel (null, null, card0, null, box_live)));
		card.addCard (myfrases, "Preset", pan_saved);
		
		swingSetLayout (new BorderLayout ());
		// The panel title is the board name when no video image object is given; otherwise it is
		// the configured model name for that object's unit.
		swingAdd (BorderLayout.WEST, new MuiBox1 (videoimageobj == null?
			kpxlib.getBoardName() : kpxlib.modelName(kpxlib.getConfModel(
			videoimageobj.getUnitID()), true), card));
		
		// FINISHING:
		pack ();
		setDefaultLocation ();
		setVisible (true);
		// Hooks are installed here only when options bit 0x40 is clear.
		if ((options & 0x40) == 0)
			super.setHooks ();
	}
	
	// ---------------------------------------------------------------------------
	// UTILITY

	protected void setHooks ()
	{
		if ((_options & 0x40) != 0) {
		}
		super.setHooks ();
	}
	
	public void dispose ()
	{
		// A clone is stored, so edits on a later panel for this unit do not alter the saved copy
		// until that panel is disposed too.
		keeper.adjstate[getUnitID()] = (PIXCIDXXMitsubishiMKS7450State) 
			this.adjstate.clone (); 
		super.dispose ();
	}
	
	public static int getAdjustPanelType ()
	{
		return TYPECAMERACUSTOM;
	}
	
	protected void snapExsyncParameters (RefString ret, Object[] args)
	{
		// Snapshots parameters from the exposure box only.
		snapParameters (ret, args, box_exp);
	}

	// ---------------------------------------------------------------------------
	
	void getMuiInput (Object source)
	{
		// Pulls every widget value into adjstate, including ones the source did not change, before
		// the superclass handles the event.
		adjstate.ydim = ((RefInt)(ni_ydim.getTheVar ())).get ();
		adjstate.linerate = ((RefDbl)(ni_linerate.getTheVar ())).get ();
		adjstate.camclock = ((RefDbl)(ni_camclock.getTheVar ())).get ();
		adjstate.triginput = lst_triginput.getTheVar ().get ();
		adjstate.vertinput = lst_vertinput.getTheVar ().get ();
		super.getMuiInput (source);
	}

	void setMuiInput ()
	{
		// Reverse of getMuiInput: pushes adjstate into every widget, then lets the superclass
		// update its own.
		ni_ydim.updateVar (adjstate.ydim);
		ni_linerate.updateVar (adjstate.linerate);
		lst_triginput.updateVar (adjstate.triginput);
		lst_vertinput.updateVar (adjstate.vertinput);
		ni_camclock.updateVar (adjstate.camclock);
		super.setMuiInput ();
	}
	
	private void initModelAndWidgets ()
	{
		// Sets the per-model pixels per channel, the default pixel clock in MHz and rnl, and
		// narrows the line rate constraint; setMuiConstraints sets that constraint again from the
		// current clock.
		double mylinespeed;
		switch (submodel)
		{
		case 9985:
			mylinespeed = 7518.796992481202;
			ni_linerate.setConstraintsAndFix (
				new MoiConstraintDblFreq (250.0, mylinespeed));
			adjstate.pixperchanel = 2048;
			adjstate.camclock = 20;
			adjstate.rnl = 565;
			break;
		case 9986:
			mylinespeed = 7518.796992481202;
			ni_linerate.setConstraintsAndFix (
				new MoiConstraintDblFreq (250.0, mylinespeed));
			adjstate.pixperchanel = 5000;
			adjstate.camclock = 20;
			adjstate.rnl = 1341;
			break;
		case 9987:
			mylinespeed = 7518.796992481202;
			ni_linerate.setConstraintsAndFix (
				new MoiConstraintDblFreq (250.0, mylinespeed));
			adjstate.pixperchanel = 5000;
			adjstate.camclock = 40;
			adjstate.rnl = 1341;
			break;
		case 9988:
			mylinespeed = 7518.796992481202;
			ni_linerate.setConstraintsAndFix (
				new MoiConstraintDblFreq (250.0, mylinespeed));
			adjstate.pixperchanel = 7450;
			adjstate.camclock = 20;
			adjstate.rnl = 1916;
			break;
		case 9989:
			mylinespeed = 7518.796992481202;
			ni_linerate.setConstraintsAndFix (
				new MoiConstraintDblFreq (250.0, mylinespeed));
			adjstate.pixperchanel = 7450;
			adjstate.camclock = 40;
			adjstate.rnl = 1916;
			break;
		default:
			throw new IllegalArgumentException ();
		}
	}
	
	void setMuiDisable (CameraState camstate, Kpxvidstate vidstate)
	{
		// Active states are captured before the change, so only a transition from inactive to
		// active moves the view to the exposure card.
		boolean was_ni_linerateAct = ni_linerate.getActive ();
		boolean was_lst_triginputAct = lst_triginput.getActive ();
		
		ni_linerate.setActive (adjstate.triginput == 'n', 0);  // allow setting rate only in freerun mode
		lst_triginput.setActive (true, 0);  // allow setting trigger input in any mode
		
		// a widget may have just been enabled, so switch to the exposure card
		if ((!was_ni_linerateAct && ni_linerate.getActive ())
				|| (!was_lst_triginputAct && lst_triginput.getActive ()))
			try { if (card != null && card0 != null)  { 
				// The null checks cover calls made before the cards are built; an
				// IllegalArgumentException from the lookup is ignored, so the enable update still
				// reaches the superclass.
				card.setCard ("Capt");  card0.setCard ("Exp"); }
			} catch (IllegalArgumentException e) {}
		
		super.setMuiDisable (camstate, vidstate);
	}
	
	
	// do all widget constraints that are dependant on numerous other parameters
	void setMuiConstraints (CameraState camstate, Kpxvidstate vidstate) {
		// The line rate ceiling scales linearly with the pixel clock; for example, submodel 9987
		// allows 7630 lines/s at 40 MHz, so a 20 MHz clock gives 20 * 7630 / 40 = 3815.
		double mylinerate = adjstate.camclock * adjstate.maxlinerate / adjstate.maxcamclock;
		ni_linerate.setConstraintsAndFix (
			new MoiConstraintDblFreq (0.003, mylinerate));
		// Clamps the stored rate into range so that ratecalc's 1.0 / linerate stays finite.
		adjstate.linerate = Math.min (mylinerate, Math.max (0.0003, adjstate.linerate));
		super.setMuiConstraints (camstate, vidstate);
	}
	
	// ---------------------------------------------------------------------------
	
	void formatToCameraAndWidgets (CameraState camstate, Kpxvidstate vidstate)
	{
		// formatted to widgets
		
		double clocktime = (double) 4 / (adjstate.camclock * 1000000);
		
		// The register fields are shorts written with a (short) cast in ratecalc, so masking with
		// 0xFFFF recovers counts above 32767.
		int exsync = vidstate.xcdxxformat.exsync & 0xFFFF;
		int hoffset = vidstate.xcdxxformat.prin & 0xFFFF;
		int clockdiv = (vidstate.xcdxxformat.PRINC & 0x380) >> 7;
		
		// Each count is in ticks of 4 pixel clocks, scaled by the power-of-two divider; for
		// example, at 20 MHz a tick is 0.2 microseconds, so exsync 5000 with divider 0 gives 0.001
		// s, which is an exposure of 1000 microseconds.
		double camtime = (exsync * clocktime * Math.pow (2, clockdiv));  // in sec
		double boltime = (hoffset * clocktime * Math.pow (2, clockdiv));  // in sec
		
		adjstate.exposure = camtime * 1.0e6;
		// The line period is the exposure time plus the offset time; with both counts at 5000 the
		// period is 0.002 s, giving 500 lines/s.
		adjstate.linerate = 1.0 / (camtime + boltime);
		adjstate.expcontrol = 100;
		
		// field/frame mode
		vidstate.xcdxxformat.PRINC &= ~0x2000;
		framemode (vidstate);
		
		// Bit 0x8000 set decodes as mastered and clear decodes as slaved, the inverse of the
		// encoding in widgetsToCameraAndFormat.
		switch (vidstate.xcdxxformat.PRINC & 0x8000)
		{
		case 0:			adjstate.vertinput = 's';  break;
		case 0x8000:		adjstate.vertinput = 'm';  break;
		}
		
		// Bit 0x1 enables the external trigger and bit 0x10 picks the falling edge; with 0x1
		// clear, the edge bit is ignored and the mode reads as free run.
		switch (vidstate.xcdxxformat.PRINC & 0x11)
		{
		case 0:
		case 0x10:		adjstate.triginput = 'n';  break;
		case 0x01:		adjstate.triginput = '+';  break;
		case 0x11:		adjstate.triginput = '-';  break;
		default:			break;
		}
		
		// Only the data sample count is read back; the encoding writes the same value to both y
		// counts.
		adjstate.ydim = vidstate.vidres.y.datsamples;
		
		super.formatToCameraAndWidgets (camstate, vidstate);
	}
	
	void cameraToFormatAndWidgets (CameraState camstate, Kpxvidstate vidstate)
	{
		super.cameraToFormatAndWidgets (camstate, vidstate);
	}

	void widgetsToCameraAndFormat (CameraState camstate, Kpxvidstate vidstate, Object source)
	{
		// widgets to camera
		
		vidstate.xcdxxformat.PRINC = 0;
		// Both words start from zero, so the fixed bits and the divider field ORed in by ratecalc
		// never mix with values left over from an earlier format.
		vidstate.xcdxxformat.EXSYNC = 0;
		
		vidstate.xcdxxformat.PRINC |= 0x2;
		vidstate.xcdxxformat.PRINC |= 0x4;
		vidstate.xcdxxformat.PRINC |= 0x8;
		vidstate.xcdxxformat.PRINC |= 0x40;
		vidstate.xcdxxformat.PRINC |= 0x800;
		vidstate.xcdxxformat.PRINC |= 0x1000;
		vidstate.xcdxxformat.PRINC |= 0x8000;
		vidstate.xcdxxformat.PRINC &= ~0x4000;
		vidstate.xcdxxformat.EXSYNC |= 0x10;

		// pixel clock frequency
		vidstate.vidformat.as.pixelclkfreq[0] = (int) adjstate.camclock;
		// The clock frequency is stored as an integer over 1, so a fractional camclock is
		// truncated; 20.0 becomes 20/1.
		vidstate.vidformat.as.pixelclkfreq[1] = 1;
		vidstate.vidformat.is.pixelclkfreq[0] = (int) adjstate.camclock;
		vidstate.vidformat.is.pixelclkfreq[1] = 1;
		
		// Exposure control mode
		adjstate.expcontrol = 100;
		if (adjstate.expcontrol == 101)
			vidstate.xcdxxformat.PRINC |= 0x2000;
		
		// When the line rate itself was edited, exposure is reset to half the period in
		// microseconds; for example, 500 lines/s gives 1000000 / 500 / 2 = 1000.
		if (source == ni_linerate &&  // just set linerate -> set exposure = half period
				adjstate.expcontrol == 100)
			adjstate.exposure = 1000000 / adjstate.linerate / 2;

		// program exposure period & rate
		ratecalc (camstate, vidstate);
		
		// field/frame mode
		framemode (vidstate);
		
		// Runs after ratecalc, which reads triginput from adjstate rather than from these bits, so
		// this order does not affect the counts.
		switch (adjstate.triginput)
		{
		case '+':	vidstate.xcdxxformat.PRINC |= 0x1;
					vidstate.xcdxxformat.PRINC &= ~0x10;  break;
		case '-':	vidstate.xcdxxformat.PRINC |= 0x1;
					vidstate.xcdxxformat.PRINC |= 0x10;  break;
		case 'n':	vidstate.xcdxxformat.PRINC &= ~0x1;  break;
		}

		switch (adjstate.vertinput)
		{
		case 'm':		vidstate.xcdxxformat.PRINC |= 0x8000;	break;
		case 's':		vidstate.xcdxxformat.PRINC &= ~0x8000;	break;
		}
		
		// hard width/height
		vidstate.vidres.y.datsamples = adjstate.ydim;
		// Both the data and video sample counts get the image height.
		vidstate.vidres.y.vidsamples = adjstate.ydim;
		
		super.widgetsToCameraAndFormat (camstate, vidstate, source);
	}
	
	private void ratecalc (CameraState camstate, Kpxvidstate vidstate)
	{
		// calculated and clipped values
		vidstate.xcdxxformat.prin = 0;
		vidstate.xcdxxformat.exsync = 0;
		
		// Converts the exposure in microseconds, and the remainder of the line period, into counts
		// of 4-pixel-clock ticks.
		double clocktime = 4.0 / (adjstate.camclock * 1000000);  // in sec
		double readouttime = adjstate.rnl / (adjstate.camclock * 1000000);  // in sec
		double camtime = adjstate.exposure / 1.0e6;  // in sec
		double boltime = (1.0 / adjstate.linerate) - camtime;  // in sec
		
		double exsync = camtime / clocktime;
		double hoffset = boltime / clocktime;
		
		int Nciclk = 0;		// clock divide exponent
		
		// Halves both counts together and raises the divider exponent until both fit in 16 bits or
		// the exponent reaches 7; at 20 MHz, a 50000 microsecond exposure at 10 lines/s gives
		// 250000 for each count, which halves twice to 62500 with Nciclk 2.
		while (Nciclk < 7 && ((int)exsync > 65535 || (int)hoffset > 65535))
		{
			exsync = exsync / 2;
			hoffset = hoffset / 2;
			Nciclk++;
		}
		// If the counts are still too large at the 3-bit maximum of 7, both counts are clipped to
		// 65535.
		if (Nciclk >= 7) {
			Nciclk = 7;
			exsync = Math.min (exsync, (double) 65535);
			hoffset = Math.min (hoffset, (double) 65535);
		}
		
		// with an external trigger input the period value is fixed
		if (adjstate.triginput != 'n')
			hoffset =  1;
		
		// Keeps both counts at least 1, which also covers a negative offset when the exposure is
		// longer than the period.
		exsync = Math.max ((double) 1, exsync);  // clip to minimum
		hoffset = Math.max ((double) 1, hoffset);
		
		// The exponent occupies bits 7 to 9 (mask 0x380), the same field that
		// formatToCameraAndWidgets decodes.
		int clockdivInput = Nciclk << 7;

		vidstate.xcdxxformat.PRINC |= clockdivInput;
		// The rounded count is cast to short, so counts above 32767 are stored as negative values
		// and read back through the 0xFFFF mask.
		vidstate.xcdxxformat.exsync = (short) IntX.round (exsync);
		vidstate.xcdxxformat.prin = (short) IntX.round (hoffset);
	}
	
	private void framemode (Kpxvidstate vidstate)
	{
		vidstate.vidformat.is.fieldperiodicity = (short) 1;
		if ((vidstate.xcdxxformat.PRINC & 0x1) != 0) {
			vidstate.vidformat.is.fieldperiodicity = (short) 1;  }
	}

	/**
	 * Any input widget event refreshes adjstate from all widgets before the generic action
	 * handling; arg2 is not passed on.
	 */
	public void muiAction (Object source, Object arg, Object arg2)
	{
		if (source instanceof MuiInput)
			this.getMuiInput (source);
		
		super.muiAction1 (source, arg);
	}
}
