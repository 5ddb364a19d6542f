/*
 * Builds the capture-adjustment panel for one line-scan camera on one frame-grabber unit. It
 * converts the user's exposure time, line rate, trigger, vertical-drive and lines-per-image
 * settings into the grabber's exsync and prin counts, its PRINC mode bits and its video format,
 * and reads them back. Camera, serial and panel state is cached per unit in the shared keeper. The
 * constructor clones that state, the panel works on the copies, and dispose() writes them back.
 * Camera upload data is spliced into and out of the control byte stream, placed after the existing
 * control sections.
 */
import java.awt.BorderLayout;
import java.awt.GridBagLayout;
import java.awt.GridBagConstraints;

class PIXCIDXXDalsaPC30Adjust extends XCAPCaptureAdjustPanel
	implements MuiInputee
{
	/**
	 * Shared across panel instances; its arrays are indexed by getUnitID(), so each unit keeps its
	 * own cached camera, adjustment and serial state between panels.
	 */
	final PIXCIDXXDalsaPC30Parms keeper = PIXCIDXXDalsaPC30Parms.keeper;

	MuiListInput lst_exposuremode;

	MuiNumInput ni_linerate;
	MuiNumInput ni_exposure;
	MuiNumInput ni_ydim;
	MuiListInput lst_triginput;
	MuiListInput lst_vertinput;

	/**
	 * Passed to fgCLMode in formatToCameraAndWidgets to decide whether the 'm' camera-link modes
	 * are remapped.
	 */
	int model;
	/**
	 * Selects the camera name shown by the control panel. initModelAndWidgets rejects any value
	 * other than 385 through 388.
	 */
	int submodel; /* submodel flag */

	/**
	 * Working copy of the capture settings; the widgets read and write this, and it goes back to
	 * the keeper only in dispose().
	 */
	PIXCIDXXDalsaPC30State adjstate = null;

	DalsaPC30Control pan_camctrl;

	/**
	 * card and card0 stay null until late in the constructor, so setMuiDisable, which the
	 * constructor calls earlier, must check them before switching cards.
	 */
	MuiCard card;
	MuiCard card0;
	MuiBoxN box_exp;


/* ----------------------------- PIXCIDXXDalsaPC30Adjust ----------------------------- */

	public PIXCIDXXDalsaPC30Adjust (MuiFrame frame, Kpxlib xrtlib, VideoImageObj imageobj,
		ImageVorkerVideo vorker, int options, int model, int submodel, String camtitle)
	{
		// Passing true to the superclass before assigning model and submodel means any superclass
		// work done here cannot see them yet.
		super (frame, xrtlib, imageobj, vorker, true, options);
		this.submodel = submodel;
		this.model = model;

		/* option bit 1 resets camera and capture state to defaults, bit 4 the serial parms */
		if ((options & 1) != 0 || keeper.camstate [getUnitID()] == null)
			keeper.camstate [getUnitID()] = new DalsaPC30State();

		// Cloning the cached adjustment state lets the panel edit freely; a panel that closes
		// without dispose() leaves the cache untouched.
		if ((options & 1) != 0 || keeper.adjstate [getUnitID()] == null)
			captadjparms = adjstate = new PIXCIDXXDalsaPC30State();
		else
			captadjparms = adjstate = (PIXCIDXXDalsaPC30State) keeper.adjstate [getUnitID()].clone();

		// Serial parms are rebuilt when option bit 4 is set or none are cached. Otherwise a cached
		// set is marked open when a video object exists, unless the cached camera ctrlmode is 'o'.
		if ((options & 4) != 0 || keeper.camlinkparm [getUnitID()] == null)
			keeper.camlinkparm [getUnitID()] = new KxclibCamLinkSerialControlParms (imageobj != null);
		else if (imageobj != null && keeper.camstate [getUnitID()].ctrlmode != 'o')
			keeper.camlinkparm [getUnitID()].open = 1;

		// Read after the reset above, so option bit 1 yields a fresh default camera state here
		// too.
		camstate = (DalsaPC30State) keeper.camstate [getUnitID()].clone();

		MoiFrases frases = new MoiFrases (getClass());

		/* without a video object, the serial control is a null stand-in */
		camctrl = pan_camctrl = new DalsaPC30Control (this,
			(DalsaPC30State) camstate,
			imageobj == null?nullPxlibCameraLinkSerialControlParms (): keeper.camlinkparm [getUnitID()],
			camtitle,
			cameraName (submodel),
			imageobj == null?nullPxlibCameraLinkSerialControl (): new KxclibCamLinkSerialControl (xrtlib, getUnitID()),
			(options & 0x40) != 0?CameraControlPanel.NOSHOWANDTELL: 0);

		// Mirrors the camera control panel's exposure-mode list; muiAction forwards any change to
		// that panel instead of handling it here.
		lst_exposuremode = new MuiListInput (this, new RefIntVar (((DalsaPC30State) camstate).exposuremode),
			frases, "Camera Exposure Mode", MuiStyle.intWidth,
			true, 32);

		lst_exposuremode.addItem (frases, "Int. Sync, Prog. Exp.",
			IntX.CC ('p', 'p'));
		lst_exposuremode.addItem (frases, "Ext. Sync, Max. Exp.",
			IntX.CC ('x', 'm'));
		lst_exposuremode.addItem (frases, "Smart Ext. Rate & Exp.",
			IntX.CC ('x', 's'));
		lst_exposuremode.addItem (frases, "Ext. Sync, Ext. Exp.",
			IntX.CC ('x', 'x'));
		lst_exposuremode.addItem (frases, "Ext. Sync, Prog. Exp.",
			IntX.CC ('x', 'p'));
		lst_exposuremode.addItem (frases, "Int. Sync, Max. Exp.",
			IntX.CC ('p', 'm'));
		lst_exposuremode.setTip (frases,
			"Camera's operating mode; a duplicate of the Exposure Mode control for convenience." +
			" See the Dalsa camera's manual for more information.");

		// Item values 110, 43 and 45 must match the cases in ratecalc, formatToCameraAndWidgets
		// and widgetsToCameraAndFormat, which map them to PRINC bits 0x01 and 0x10.
		lst_triginput = new MuiListInput (this, new RefIntVar (adjstate.triginput),
			frases, "H Trigger Input", MuiStyle.intWidth,
			true, 32);
		lst_triginput.addItem (frases, "None",
			110);
		lst_triginput.addItem (frases, "Rising Edge",
			43);
		lst_triginput.addItem (frases, "Falling Edge",
			45);
		// fixVar is applied only to the two lists backed by adjstate fields, not to the
		// exposure-mode mirror.
		lst_triginput.fixVar();
		lst_triginput.setTip (frases,
			"In camera modes where initiation of each line exposure is controlled externally (to" +
			" the camera), how each single exposure is to be initiated: periodically by the" +
			" frame grabber, by the rising edge of an H Valid signal, or the falling edge of an H" +
			" Valid signal.");

		lst_vertinput = new MuiListInput (this, new RefIntVar (adjstate.vertinput),
			frases, "V Drive", MuiStyle.intWidth,
			true, 32);
		lst_vertinput.addItem (frases, "Mastered",
			109);
		lst_vertinput.addItem (frases, "Slaved",
			115);
		lst_vertinput.fixVar();
		lst_vertinput.setTip (frases,
			"Whether each group of lines is captured as an image: periodically, or only when the" +
			" Frame Valid signal is asserted.");

		// Line rate is held in adjstate as a frequency; ratecalc uses 1/linerate as the line
		// period in seconds. When the exposure changes, this constraint's maximum becomes the new
		// rate.
		ni_linerate = new MuiNumInput (this, frases,
			"Controlled Line Rate", null,
			new RefDblVar (adjstate.linerate),
			new MoiConstraintDblFreq (.003, 58000.0), new MoiStrDblFreq (102, 3, MuiStyle.intWidth,
				786438, 262144, 262144),
			new MoiIncDecDbl (1.0), MuiStyle.intWidth, -1069481952);
		ni_linerate.setTip (frases,
			"In camera modes where the initiation of each exposure is controlled externally (to the camera)" +
			" and where the frame grabber is generating periodic exposure pulses, the period, or rate, of" +
			" the exposure pulses.");
		// In ratecalc's subclock formula 4/pixelrate, a pixelrate of 62.5 gives one subclock of
		// 0.064, the minimum here. The maximum is 2^16 counts times the largest scale 2^7 times
		// that subclock.
		ni_exposure = new MuiNumInput (this, frases,
			"Controlled Exposure", null,
			new RefDblVar (adjstate.exposure),
			new MoiConstraintDblTime (.064, 4.0 * Math.pow (2.0, 7.0) * Math.pow (2.0, 16.0) / 62.5), new MoiStrDblTime (102, 3, MuiStyle.intWidth,
				15, 1, 1),
			new MoiIncDecDbl (10.0), MuiStyle.intWidth, -1069481952);
		ni_exposure.setTip (frases,
			"In camera modes where the duration of each exposure is controlled externally (to the camera)" +
			" and by the frame grabber, the duration of the exposure pulses.");
		// Copied straight into vidres.y.datsamples and vidsamples, so it sets the image height in
		// lines.
		ni_ydim = new MuiNumInput (this, frases, "Lines per Image", null,
			new RefIntVar (adjstate.ydim), new MoiConstraintLong (1L, (long) Integer.MAX_VALUE),
			new MoiStrLong (10), new MoiIncDecLong (1L),
			MuiStyle.intWidth, 4259872);
		ni_ydim.setTip (frases,
			"The number of consecutive camera lines that are collected and thus the height of the image.");

		initModelAndWidgets();
		// Pulls the widget values, after fixVar, back into adjstate before enable states are first
		// computed.
		getMuiInput (null);

		// Runs before card and card0 exist, which is why setMuiDisable tests them for null.
		setMuiDisable (camstate);

		box_exp = new MuiBoxN (frases, "Exposure & Rate", new GridBagLayout(), 3407872);
		AwtX.gridBagAdd (box_exp, 0, -1, 1, 1, GridBagConstraints.EAST, ni_linerate);
		AwtX.gridBagAdd (box_exp, 0, -1, 1, 1, GridBagConstraints.EAST, ni_exposure);
		AwtX.gridBagAdd (box_exp, 0, -1, 1, 1, GridBagConstraints.EAST, lst_triginput);
		AwtX.gridBagAdd (box_exp, 0, -1, 1, 1, GridBagConstraints.EAST, lst_vertinput);
		MuiBoxN box_res = new MuiBoxN (frases, "Resolution", new GridBagLayout(), 3407872);
		AwtX.gridBagAdd (box_res, 0, -1, 1, 1, GridBagConstraints.EAST, ni_ydim);

		MuiBoxN uibox;
		uibox = new MuiBoxN (frases, "Note", new GridBagLayout(), 3407872);
		addPreliminaryWarning (uibox);

		// The card names "Capt" and "Trig" are the ones setMuiDisable selects when a trigger
		// widget becomes active.
		card0 = new MuiCard (393216);
		card0.addCard (frases, "Buf", "Capt Buf", box_bufs);
		card0.addCard (frases, "Trig", "Capt Trig", box_exp);
		card0.addCard (frases, "Res", "Capt Res", box_res);

		card = new MuiCard (1310720);
		MuiBorderPanel jp;
		jp = new MuiBorderPanel (null, null, card0, null, box_live);
		card.addCard (frases, "Capt", new MuiBox1 (frases, "Capture", jp));
		card.addCard (frases, "Preset", pan_saved);

		/* camera control panel in the center, capture cards to the west */
		swingSetLayout (new BorderLayout());
		swingAdd ("Center", new MuiBox1 (camtitle, pan_camctrl));
		swingAdd ("West", new MuiBox1 (imageobj == null?xrtlib.getBoardName():
			xrtlib.modelName (xrtlib.getConfModel (imageobj.getUnitID()), true),
			card));

		pack();
		setDefaultLocation();

		setVisible (true);

		/* with option 0x40 the hooks are set later, by setHooks() */
		if ((options & 0x40) == 0)
			super.setHooks();
	}

	/* with option 0x40, show the camera control panel before setting the hooks */
	protected void setHooks()
	{
		// With option 0x40 the constructor skipped the hooks. The camera panel is shown here
		// first, then the hooks are set.
		if ((_options & 0x40) != 0 && pan_camctrl instanceof DalsaPC30Control)
			(pan_camctrl).showAndTell();
		super.setHooks();
	}

	public void dispose()
	{
		/* save in keeper's cache */
		if (pan_camctrl != null)
		{
			// A cast failure leaves the previously cached camera state in place.
			try { keeper.camstate [getUnitID()] = (DalsaPC30State) pan_camctrl.getCameraState(); }
				catch (ClassCastException cce) { }
			if (pan_camctrl.getRS232Parms().getClass().getName().equals (
				keeper.camlinkparm [getUnitID()].getClass().getName()))
			{
				/* if not, parms class of panel doesn't match card's. don't trash the card's */
				keeper.camlinkparm [getUnitID()] = (KxclibCamLinkSerialControlParms) pan_camctrl.getRS232Parms();
			}
			// Saved as a clone so later edits to this panel's adjstate cannot change the cache.
			keeper.adjstate [getUnitID()] = (PIXCIDXXDalsaPC30State) adjstate.clone();
		}

		/* close the camera panel before this one */
		if (pan_camctrl != null)
			pan_camctrl.dispose();

		// Runs after the camera panel has been disposed, following the order the comment above
		// requires.
		super.dispose();
	}

	public static int getAdjustPanelType()
		{ return (TYPECAMERACUSTOM); }
	protected void snapExsyncParameters (RefString ret, Object [] args)
		{ snapParameters (ret, args, box_exp); }

	void getMuiInput (Object src)
	{
		// Each widget value is copied into adjstate before the superclass handles the input, so
		// the format code sees the latest values.
		adjstate.ydim = ((RefInt) ni_ydim.getTheVar()).get();
		adjstate.linerate = ((RefDbl) ni_linerate.getTheVar()).get();
		adjstate.exposure = ((RefDbl) ni_exposure.getTheVar()).get();
		adjstate.triginput = lst_triginput.getTheVar().get();
		adjstate.vertinput = lst_vertinput.getTheVar().get();

		super.getMuiInput (src);
	}

	void setMuiInput()
	{
		// Reverse of getMuiInput; the exposure mode comes from camstate, not adjstate.
		lst_exposuremode.updateVar (((DalsaPC30State) camstate).exposuremode);
		ni_ydim.updateVar (adjstate.ydim);
		ni_linerate.updateVar (adjstate.linerate);
		ni_exposure.updateVar (adjstate.exposure);
		lst_triginput.updateVar (adjstate.triginput);
		lst_vertinput.updateVar (adjstate.vertinput);

		super.setMuiInput();
	}

	/* enable widgets per exposure mode; show the trigger card when one becomes active */
	void setMuiDisable (CameraState state, Kpxvidstate vidstate)
	{
		DalsaPC30State camstate = (DalsaPC30State) state;
		// When the serial channel is neither open nor offline, every control set below is
		// disabled.
		boolean triggable = pan_camctrl.isChannelOpenOrOffline();

		lst_exposuremode.setActive (triggable, 0);

		// Enable states are recorded before the update so a change from inactive to active can be
		// detected.
		boolean trigactive = lst_triginput.getActive();
		boolean linerate_state = ni_linerate.getActive();
		boolean expose_state = ni_exposure.getActive();

		// The line rate is editable only when the grabber times lines itself, with trigger input
		// "None", and the camera is in neither internal-sync mode tested here.
		ni_linerate.setActive (triggable
			&& adjstate.triginput == 110
			&& camstate.exposuremode != IntX.CC ('p', 'I')
			&& camstate.exposuremode != IntX.CC ('p', 'p'), 0);
		// Exposure is editable only in "Smart Ext. Rate & Exp." mode.
		ni_exposure.setActive (triggable
			&& camstate.exposuremode == IntX.CC ('x', 's'), 0);
		lst_triginput.setActive (triggable
			&& camstate.exposuremode != IntX.CC ('p', 'I')
			&& camstate.exposuremode != IntX.CC ('p', 'p'), 0);

		// When any of the three widgets has just become active, the Capture card and its Trig
		// subcard are brought forward so the user sees it.
		if ((!trigactive && lst_triginput.getActive())
			|| (!linerate_state && ni_linerate.getActive())
			|| (!expose_state && ni_exposure.getActive()))
		{
			try
			{
				// Any IllegalArgumentException from switching cards is ignored.
				if (card != null && card0 != null)
				{
					card.setCard ("Capt");
					card0.setCard ("Trig");
				}
			}
			catch (IllegalArgumentException iae)
				{ }
		}

		super.setMuiDisable (state, vidstate);
	}

	/* only the known submodels are accepted */
	private void initModelAndWidgets()
	{
		DalsaPC30State camstate = (DalsaPC30State) this.camstate;

		switch (submodel) {
		case 385:
			break;
		case 386:
			break;
		case 387:
			break;
		case 388:
			break;
		default:
			throw new IllegalArgumentException();
		}
	}

	void setMuiConstraints (CameraState state, Kpxvidstate vidstate)
	{
		DalsaPC30State camstate = (DalsaPC30State) state;
		super.setMuiConstraints (state, vidstate);
	}

	void formatToCameraAndWidgets (CameraState state, Kpxvidstate vidstate)
	{
		DalsaPC30State camstate = (DalsaPC30State) state;

		/* remap 'm' camera link modes to their 'b' equivalents */
		if ((fgCLMode (model) & 2) == 0)
		{
			// Each of the three 'm' modes maps to a 'b' mode with the same last code, and
			// ('m',6,8) becomes ('b',3,8), so cameraToFormatAndWidgets later meets only its 'b'
			// forms.
			if (camstate.camlinkmode == IntX.CCC ('m', 0x06, 0x08))
				camstate.camlinkmode = IntX.CCC ('b', 0x03, 0x08);
			if (camstate.camlinkmode == IntX.CCC ('m', 4, 8))
				camstate.camlinkmode = IntX.CCC ('b', 4, 8);
			if (camstate.camlinkmode == IntX.CCC ('m', 4, 0x0c))
				camstate.camlinkmode = IntX.CCC ('b', 4, 0x0c);
		}

		/* derive exposure and line rate from the exsync/prin counts and exponent */
		double subclock = 4.0 / (camstate.pixelrate * 1.0e+6 );

		// Counts are masked to 16 bits, and the 3-bit exponent comes from PRINC bits 7–9. For
		// example, exsync 50000, exponent 1 and a subclock of 1e-7 s give 0.01 s, stored as 10000
		// in exposure.
		int exsync = vidstate.xcdxxformat.exsync & 0xffff;
		int prin = vidstate.xcdxxformat.prin & 0xffff;
		int expon = (vidstate.xcdxxformat.PRINC & 0x380) >> 7;
		double exptime = exsync * subclock * Math.pow (2.0, expon);
		double intev = prin * subclock * Math.pow (2.0, expon);
		adjstate.exposure = exptime * 1000000.0;
		// Line rate is the inverse of exposure plus interval plus trt. With exposure and interval
		// each 100e-6 s and trt 0, the rate is 5000.
		adjstate.linerate = 1 / (exptime + intev + adjstate.trt);

		// In "Ext. Sync, Prog. Exp." mode, the exposure comes from the camera's exposuregang times
		// 1000 instead of from the counts.
		if (camstate.exposuremode == IntX.CC ('x', 'p'))
			adjstate.exposure = camstate.exposuregang * 1.0e+3;

		// In the internal-sync modes, rate and exposure come from the camera state and the trigger
		// input is forced to "None".
		if (camstate.exposuremode == IntX.CC ('p', 'I')
			|| camstate.exposuremode == IntX.CC ('p', 'p'))
		{
			adjstate.exposure = camstate.exposuregang * 1.0e+3;
			adjstate.linerate = camstate.linerate;
			adjstate.triginput = 110;
		}

		framemode (vidstate);

		// PRINC bit 0x8000 decodes to the vertical drive, as the reverse of the vertinput switch
		// in widgetsToCameraAndFormat.
		switch (vidstate.xcdxxformat.PRINC & 0x8000) {
		case 0:
			adjstate.vertinput = 115; /* slaved */
			break;
		case 0x8000:
			adjstate.vertinput = 109; /* mastered */
			break;
		}

		// Bit 0x10 counts only when bit 0x01 is set, so 0x10 alone still reads as "None".
		switch (vidstate.xcdxxformat.PRINC & 0x11) {
		case 0:
		case 0x10:
			adjstate.triginput = 110; /* none */
			break;
		case 0x01:
			adjstate.triginput = 43; /* rising edge */
			break;
		case 0x11:
			adjstate.triginput = 45; /* falling edge */
			break;
		}

		adjstate.ydim = vidstate.vidres.y.datsamples;

		super.formatToCameraAndWidgets (state, vidstate);
	}

	void cameraToFormatAndWidgets (CameraState state, Kpxvidstate vidstate)
	{
		DalsaPC30State camstate = (DalsaPC30State) state;
		// Bit 4 is cleared and then set again unless the mode is "Smart Ext. Rate & Exp."
		vidstate.xcdxxformat.PRINC &= ~4;
		if (camstate.exposuremode != IntX.CC ('x', 's'))
			vidstate.xcdxxformat.PRINC |= 4;
		if (camstate.exposuremode == IntX.CC ('x', 'p'))
			adjstate.exposure = camstate.exposuregang * 1.0e+3;

		// The two 12-bit camera-link modes get 12 bits per pixel; all other modes get 8.
		int bits = 8;
		if (camstate.camlinkmode == IntX.CCC ('b', 4, 0x0c) ||
			camstate.camlinkmode == IntX.CCC ('m', 4, 12))
			bits = 12;

		vidstate.vidformat.dat.pixbits [0][0][0] = bits;
		vidstate.vidformat.dat.pixbits [0][0][1] = bits;

		vidstate.vidformat.is.pixelsperclock = 1;
		vidstate.vidformat.is.pixiesperclock = 3;
		if (camstate.camlinkmode == IntX.CCC ('b', 3, 0x08) ||
			camstate.camlinkmode == IntX.CCC ('m', 4, 0x08))
		{
			vidstate.vidformat.dat.pixhints [0] = 67;
			vidstate.vidformat.dat.pixmems [0] = 4108;
			vidstate.vidformat.xviddim [3] = 4;
			vidstate.vidformat.xdatdim [3] = 4;
			vidstate.vidformat.camlinkconfig = 0;
		}
		else if (camstate.camlinkmode == IntX.CCC ('b', 4, 0x08) ||
			camstate.camlinkmode == IntX.CCC ('m', 6, 0x08))
		{
			vidstate.vidformat.dat.pixhints [0] = 67;
			vidstate.vidformat.dat.pixmems [0] = 4108;
			vidstate.vidformat.xviddim [3] = 4;
			vidstate.vidformat.xdatdim [3] = 4;
			vidstate.vidformat.camlinkconfig = 0;
			// Normalized to ('b',3,8), which shares the format settings set just above.
			camstate.camlinkmode = IntX.CCC ('b', 3, 0x08);
		}
		else if (camstate.camlinkmode == IntX.CCC ('b', 4, 0x0c) ||
			camstate.camlinkmode == IntX.CCC ('m', 4, 0x0c))
		{
			vidstate.vidformat.is.pixelsperclock = 1;
			vidstate.vidformat.is.pixiesperclock = 4;
			vidstate.vidformat.dat.pixhints [0] = 36;
			vidstate.vidformat.dat.pixmems [0] = 4099;
			vidstate.vidformat.xviddim [3] = 2;
			vidstate.vidformat.xdatdim [3] = 2;
			vidstate.vidformat.camlinkconfig = 16945;
			// Both 12-bit forms are stored as ('m',4,12), the form the bits test above also
			// accepts.
			camstate.camlinkmode = IntX.CCC ('m', 4, 0x0c);
		}
		else
		{
			vidstate.vidformat.dat.pixhints [0] = 67;
			vidstate.vidformat.dat.pixmems [0] = 4108;
			vidstate.vidformat.xviddim [3] = 4;
			vidstate.vidformat.xdatdim [3] = 4;
			vidstate.vidformat.camlinkconfig = 0;
		}

		vidstate.xcdxxformat.PRINC |= 0x1000;
		vidstate.xcdxxformat.PRINC |= 0x8000;

		if (camstate.exposuremode != IntX.CC ('p', 'I')
		&& camstate.exposuremode != IntX.CC ('p', 'p'))
		{
			// For the externally synced modes the mode bits are set, then the counts are
			// recomputed from adjstate.
			vidstate.xcdxxformat.PRINC |= 2;
			vidstate.xcdxxformat.PRINC |= 8;

			vidstate.xcdxxformat.PRINC |= 0x40;
			vidstate.xcdxxformat.PRINC |= 0x1000;
			vidstate.xcdxxformat.PRINC |= 0x8000;

			ratecalc (state, vidstate);
			framemode (vidstate);
		}
		else
		{
			// In the internal-sync modes, trigger bits 0x01 and 0x02 are cleared and both counts
			// are set to the minimum of 1.
			adjstate.triginput = 110;
			vidstate.xcdxxformat.PRINC &= ~1;
			vidstate.xcdxxformat.PRINC &= ~2;
			vidstate.xcdxxformat.exsync = 1;
			vidstate.xcdxxformat.prin = 1;
		}

		super.cameraToFormatAndWidgets (state, vidstate);
	}

	void widgetsToCameraAndFormat (CameraState state,  Kpxvidstate vidstate, Object src)
	{
		DalsaPC30State camstate = (DalsaPC30State) state;

		/* rebuild the mode bits from scratch */
		vidstate.xcdxxformat.PRINC = 0;
		vidstate.xcdxxformat.EXSYNC = 0;
		// PRINC is rebuilt from zero each time, so no bit set by an earlier pass survives. Bit
		// 0x8000 set here can still be cleared by the vertinput switch below.
		vidstate.xcdxxformat.PRINC |= 2;
		if (camstate.exposuremode != IntX.CC ('x', 's'))
			vidstate.xcdxxformat.PRINC |= 4;

		vidstate.xcdxxformat.PRINC |= 8;
		vidstate.xcdxxformat.PRINC |= 0x40;
		vidstate.xcdxxformat.PRINC |= 0x1000;
		vidstate.xcdxxformat.PRINC |= 0x8000;

		if (camstate.exposuremode != IntX.CC ('p', 'I')
		&& camstate.exposuremode != IntX.CC ('p', 'p'))
		{
			/* a changed exposure starts from the highest line rate */
			if (src == ni_exposure)
				adjstate.linerate = ((MoiConstraintDbl) ni_linerate.getConstraints()).getMaxValue();

			// Line rate and exposure must already be in adjstate; getMuiInput copies them there
			// before this runs.
			ratecalc (state, vidstate);
			framemode (vidstate);
		}
		else
			adjstate.triginput = 110;

		// Rising edge sets 0x01 and clears 0x10; falling edge sets both; "None" clears 0x01 and
		// leaves 0x10 as built above.
		switch (adjstate.triginput) {
		case 110:
			vidstate.xcdxxformat.PRINC &= ~1;
			break;
		case 43:
			vidstate.xcdxxformat.PRINC |= 1;
			vidstate.xcdxxformat.PRINC &= ~0x10;
			break;
		case 45:
			vidstate.xcdxxformat.PRINC |= 1;
			vidstate.xcdxxformat.PRINC |= 0x10;
			break;
		}

		switch (adjstate.vertinput) {
		case 109:
			vidstate.xcdxxformat.PRINC |= 0x8000;
			break;
		case 115:
			vidstate.xcdxxformat.PRINC &= ~0x8000;
			break;
		}

		// vidsamples is kept equal to datsamples, so the captured and stored heights match.
		vidstate.vidres.y.datsamples = adjstate.ydim;
		vidstate.vidres.y.vidsamples = vidstate.vidres.y.datsamples;

		super.widgetsToCameraAndFormat (state, vidstate, src);
	}

	/* compute exsync, prin and their shared exponent from exposure and line rate */
	private void ratecalc (CameraState state, Kpxvidstate vidstate)
	{
		DalsaPC30State camstate = (DalsaPC30State) state;

		// Both counts are zeroed first, so nothing from an earlier calculation carries over.
		vidstate.xcdxxformat.prin = 0;
		vidstate.xcdxxformat.exsync = 0;

		double subclock = 4.0 / (camstate.pixelrate * 1.0e+6 );

		/* time between exposures */
		double lintime = Math.max (0.0, 1.0 / adjstate.linerate - adjstate.trt - adjstate.exposure / 1.0e6);
		// In "Smart Ext. Rate & Exp." mode the gap between exposures is at least 2e-6 s; in other
		// modes it may reach 0.
		if (camstate.exposuremode == IntX.CC ('x', 's'))
			lintime = Math.max (2.0e-6, lintime);

		// Exposure is converted from adjstate's scale to seconds, then to subclocks. With a
		// pixelrate of 40 the subclock is 1e-7 s, so an exposure of 100 gives 1000 counts.
		double exsync = (adjstate.exposure / 1.0e6) / subclock;
		double prin = lintime / subclock;

		/* halve both counts until they fit in 16 bits, at most 7 times */
		int exps = 0;
		// Both counts are halved together so they share one exponent. An exsync of 100000 becomes
		// 50000 with exps 1, and prin is halved along with it.
		while (exps < 7  && ((int) exsync > 65535 || (int) prin > 65535))
		{
			exsync /= 2.0;
			prin /= 2.0;
			exps++;
		}
		// The loop can stop with exps at 7 while the counts still exceed 16 bits. Each count is
		// then capped at 65535, so the longest times are clipped.
		if (exps >=  7)
		{
			exps = 7;
			exsync = Math.min (exsync, 65535.0);
			prin = Math.min (prin, 65535.0);
		}

		// With an edge trigger, prin is forced to 1 whatever the line rate; setMuiDisable also
		// keeps the rate widget inactive in that case.
		if (adjstate.triginput != 110)
			prin = 1;

		// Counts never drop below 1. The exponent goes into PRINC bits 7–9, which
		// formatToCameraAndWidgets reads back.
		exsync = Math.max (1.0, exsync);
		prin = Math.max (1.0, prin);
		vidstate.xcdxxformat.PRINC &= ~0x380;
		vidstate.xcdxxformat.PRINC |= exps << 7;
		vidstate.xcdxxformat.exsync = (short) IntX.round (exsync);
		vidstate.xcdxxformat.prin = (short) IntX.round (prin);
	}

	private void framemode (Kpxvidstate vidstate)
	{
		vidstate.vidformat.is.fieldperiodicity = 1;
		if ((vidstate.xcdxxformat.PRINC & 1) != 0)
			vidstate.vidformat.is.fieldperiodicity = 1;
	}

/* -------------------------------- muiAction ------------------------------*/

	public void muiAction (Object source, Object how, Object val)
	{
		/* the exposure mode is forwarded to the camera control panel's widget */
		if (source == lst_exposuremode)
		{
			// The value is pushed into the camera panel's own list, then that panel's action runs
			// as if its widget had changed.
			pan_camctrl.lst_exposuremode.updateVar (lst_exposuremode.getTheVar().get());
			pan_camctrl.muiAction (pan_camctrl.lst_exposuremode, null, null);
		}
		else
			{ if (source instanceof MuiInput) getMuiInput (source); super.muiAction1 (source, how); }
	}

/* ----------------------------- cameraName --------------------------------*/

	private String cameraName (int submodel)
	{
		String cameraname;
		// Called in the constructor before initModelAndWidgets. An unknown submodel therefore
		// reaches the control panel as an empty name, and the constructor then throws.
		switch (submodel) {
		case 385:
			cameraname= "02k80";
			break;
		case 386:
			cameraname= "02k60";
			break;
		case 387:
			cameraname= "04k80";
			break;
		case 388:
			cameraname= "04k60";
			break;
		default:
			cameraname= "";
			break;
		}

		return (cameraname);
	}

	protected void exportCameraToFormat (CameraState camstate, Kpxvidstate camvidstate)
	{
		if (pan_camctrl == null)
			;
		else
		{
			try
			{
				/* append the camera's upload data after the existing control data */
				int s = camvidstate.camcntl.cntlcntreset + camvidstate.camcntl.cntlcntxmteot
					+ camvidstate.camcntl.cntlcntrcveot + camvidstate.camcntl.cntlcntinit;
				// The upload data goes after the reset, transmit-EOT, receive-EOT and init
				// sections. With counts 10, 2, 2 and 6 plus 50 upload bytes, the new array holds
				// 70 bytes and the upload data fills bytes 20–69.
				byte [] captadj = pan_camctrl.getUploadDataStream();
				byte [] mingflock = new byte [s + captadj.length];
				System.arraycopy (camvidstate.camcntl.cntldata8, 0, mingflock, 0, s);
				System.arraycopy (captadj, 0, mingflock, s, captadj.length);
				camvidstate.camcntl.cntldata8 = mingflock;
				// cntlcntadj records the upload length; downloadFormatToCamera reads that many
				// bytes back from the same offset.
				camvidstate.camcntl.cntlcntadj = captadj.length;
				// Timeout and retries are raised only, never lowered, so existing control data
				// keeps its allowances.
				camvidstate.camcntl.cntlrcvtout = Math.max (camvidstate.camcntl.cntlrcvtout,
					pan_camctrl.getUploadDataTimeout());
				/* #retries, so one more than retry times */
				camvidstate.camcntl.cntlretries = Math.max (camvidstate.camcntl.cntlretries,
					pan_camctrl.getUploadDataRetries() + 1);
				{
					// cntlparms[0] holds ten times the baud, for example 96000 for 9600; with null
					// parms it is left unchanged.
					SerialControlParms parms = pan_camctrl.getRS232Parms();
					if (parms != null)
						camvidstate.camcntl.cntlparms [0] = parms.baud * 10;
				}
			}
			catch (SerialControlException sc)
				{ ErrLog.post (this, sc); }
		}
	}

	void downloadFormatToCamera (CameraState camstate, Kpxcamcntl camcntl)
	{
		// Upload data is restored only when cntlmode is 4 and a non-zero adjustment length was
		// stored.
		if (camcntl.cntlmode != 4)
		{ }
		else if (camcntl.cntlcntadj != 0)
		{
			try
			{
				/* pass the stored upload data back to the camera control panel */
				byte [] captadj = new byte [camcntl.cntlcntadj];
				// The offset is the same four-section sum used by exportCameraToFormat, so this
				// extracts exactly the bytes appended there.
				int off = camcntl.cntlcntreset + camcntl.cntlcntxmteot + camcntl.cntlcntrcveot + camcntl.cntlcntinit;
				System.arraycopy (camcntl.cntldata8, off, captadj, 0, captadj.length);
				pan_camctrl.setUploadDataStream (captadj);
			}
			catch (SerialControlException sc)
				{ ErrLog.post (this, sc); }
		}
	}


}
