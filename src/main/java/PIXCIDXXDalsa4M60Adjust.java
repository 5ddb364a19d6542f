/*
 * Implements a capture-adjustment panel for a serially controlled camera with 4M60/4M30 labels. It
 * keeps three kinds of state in step: the camera state owned by the embedded camera control panel,
 * the adjust state (trigger input, trigger mode, frame rate, exposure, bit packing), and the frame
 * grabber video format registers (exsync, prin, PRINC). The widgetsToCameraAndFormat,
 * cameraToFormatAndWidgets and formatToCameraAndWidgets methods translate between these, using
 * ratecalc to turn times into register counts and framemode to set field periodicity. Per-unit
 * state is cloned from the shared keeper at construction and written back to it in dispose, so
 * settings outlive the window.
 */
import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

class PIXCIDXXDalsa4M60Adjust
	extends XCAPCaptureAdjustPanel
	implements MuiInputee
{
	/**
	 * Shared per-unit store, indexed by getUnitID(), holding camera state, adjust state, serial
	 * link parameters and white-balance parameters between panel instances.
	 */
	final PIXCIDXXDalsa4M60Parms keeper = PIXCIDXXDalsa4M60Parms.keeper;
	MuiDoxInput dox_trigmode;
	MuiListInput lst_exposuremode;
	MuiNumInput ni_framerate;
	MuiNumInput ni_exposure;
	MuiListInput lst_triginput;
	MuiListInput lst_bitpack;
	/**
	 * Board model, checked with fpgaCL2E1Series to decide whether bit packing is offered and
	 * shown.
	 */
	int model;
	/**
	 * Camera submodel: 390 and 395 get the 62 Hz rate limit, 391 and 396 the 31 Hz limit, and 395
	 * and 396 also get the color widgets.
	 */
	int submodel;
	/**
	 * Working copy of the adjust state; widgets read and write it, and dispose stores a clone back
	 * into the keeper.
	 */
	PIXCIDXXDalsa4M60State adjstate = null;
	Dalsa4M60Control pan_camctrl;
	MuiCard card;
	MuiCard card0;
	MuiStdBtn btn_std;
	MuiBoxN box_trig;

	public PIXCIDXXDalsa4M60Adjust(
		MuiFrame mframe, Kpxlib pxlib, VideoImageObj image,
		ImageVorkerVideo imageworker, int options, int model, int submodel,
		String title
	)
	{
		super(mframe, pxlib, image, imageworker, true, options);

		this.submodel = submodel;
		this.model = model;
		// Option bit 1 forces fresh camera and adjust states, discarding anything kept from a
		// previous panel on this unit.
		if((options & 1) != 0 ||
			keeper.camstate[getUnitID()] == null)
			keeper.camstate[getUnitID()] = new Dalsa4M60State();
		if((options & 1) != 0 ||
			keeper.adjstate[getUnitID()] == null)
			captadjparms = adjstate = new PIXCIDXXDalsa4M60State();
		else
			captadjparms = adjstate = (PIXCIDXXDalsa4M60State)
				keeper.adjstate[getUnitID()].clone();

		// Option bit 4, or no stored value, gives new serial link parameters; otherwise the stored
		// ones are reused and marked open when there is an image and the stored camera state is
		// not offline.
		if((options & 4) != 0 ||
			keeper.camlinkparm[getUnitID()] == null)
			keeper.camlinkparm[getUnitID()] = new KxclibCamLinkSerialControlParms(
				image != null
			);
		else
		{
			if(image != null && keeper.camstate[getUnitID()].ctrlmode != CameraState.OFFLINE)
			{
				keeper.camlinkparm[getUnitID()].open = 1;
			}
		}
		// The camera state is cloned so the control panel edits a private copy; the keeper only
		// sees the changes when dispose writes them back.
		camstate = (Dalsa4M60State)keeper.camstate[getUnitID()].clone();

		// Create the bulk of the panel.
		MoiFrases frases = new MoiFrases(getClass());
		Kxcdevinfo kdevinfo = ((Kxclib)pxlib).getKxcdevinfo(getUnitID());
		// With no image, placeholder serial parameters and control objects are passed in, so the
		// panel can be built without a live board.
		camctrl = pan_camctrl = new Dalsa4M60Control(this,
			(Dalsa4M60State)camstate,
			image == null ? nullPxlibCameraLinkSerialControlParms() :
				keeper.camlinkparm[getUnitID()], title, cameraName(submodel),
			image == null ? nullPxlibCameraLinkSerialControl() :
				new KxclibCamLinkSerialControl(pxlib, getUnitID()),
			(options & 0x40) != 0 ? CameraControlPanel.NOSHOWANDTELL : 0
		);
		
		// ----- Trigger -----

		// Create the exposure mode list input.
		lst_exposuremode = new MuiListInput(this, new RefIntVar(((Dalsa4M60State)camstate).exposuremode), frases,
			"Camera Exposure Mode", MuiStyle.intWidth, true,
			32
		);
		lst_exposuremode.addItem(frases, "Prog. Rate, Prog. Exp.", IntX.CC('p', 'p'));
		lst_exposuremode.addItem(frases, "Smart Ext. Rate & Exp.", IntX.CC('x', 's'));
		lst_exposuremode.addItem(frases, "Ext. Sync, Prog. Exp.", IntX.CC('x', 'p'));
		lst_exposuremode.fixVar();
		lst_exposuremode.setTip(frases, "Camera's operating mode; a duplicate of the Exposure Mode control for convenience. See the Dalsa camera's manual for more information.");

		// Item values are stored in adjstate.triginput and tested elsewhere: 110 is None, 43
		// Rising Edge, 45 Falling Edge, 98 Snap Button.
		lst_triginput = new MuiListInput(this, new RefIntVar(adjstate.triginput),
			frases, "Trigger Input", MuiStyle.intWidth, true,
			32
		);
		lst_triginput.addItem(frases, "None", 110);
		lst_triginput.addItem(frases, "Rising Edge", 43);
		lst_triginput.addItem(frases, "Falling Edge", 45);
		lst_triginput.addItem(frases, "Snap Button", "Button", 98);
		lst_triginput.fixVar();
		lst_triginput.setTip(frases, "In camera modes where initiation of each line exposure is controlled externally (to the camera), how each single exposure is to be initiated: periodically by the frame grabber, by the rising edge of an H Valid signal, or the falling edge of an H Valid signal.");

		// Item values are stored in adjstate.trigmode: 115 is Single Shot and 99 is Continuous.
		dox_trigmode = new MuiDoxInput(this, new RefIntVar(adjstate.trigmode),
			-1, true, 131072
		);
		dox_trigmode.addItem(frases, "Single Shot", 115, true);
		dox_trigmode.addItem(frases, "Continuous", 99, true);

		dox_trigmode.fixVar();
		dox_trigmode.setTip(frases, "In camera modes where initiation of each exposure is controlled externally (to the camera), whether the frame grabber is to continuously generate periodic exposure pulses.");

		// These frame rate and exposure limits are provisional; initModelAndWidgets replaces both
		// with submodel-specific constraints.
		ni_framerate = new MuiNumInput(this, frases, "Controlled Frame Rate", null,
			new RefDblVar(adjstate.framerate),
			new MoiConstraintDblFreq(0.003, 58e3),
			new MoiStrDblFreq(102, 3, MuiStyle.intWidth, 786438, 262144, 262144),
			new MoiIncDecDbl(1.0, 1.0, 5, 4), MuiStyle.intWidth, -1069481952
		);
		ni_framerate.setTip(frases, "In camera modes where the initiation of each exposure is controlled externally (to the camera) and where the frame grabber is generating periodic exposure pulses, the period, or rate, of the exposure pulses.");

		ni_exposure = new MuiNumInput(this, frases, "Controlled Exposure", null,
			new RefDblVar(adjstate.exposure),
			new MoiConstraintDblTime(64e-3, 4.0*(1<<7)*(1<<16)/62.5),
			new MoiStrDblTime(102, 3, MuiStyle.intWidth, 15, 1, 1),
			new MoiIncDecDbl(10.0), MuiStyle.intWidth, -1069481952
		);
		ni_exposure.setTip(frases, "In camera modes where the duration of each exposure is controlled externally (to the camera) and by the frame grabber, the duration of the exposure pulses.");

		lst_bitpack = new MuiListInput(this, new RefIntVar(adjstate.bitpack),
			frases, "Bit Packing", MuiStyle.intWidth, true,
			32
		);
		lst_bitpack.addItem(frases, "Off", 0);
		// The On item is offered only on fpgaCL2E1Series boards whose FPGA level is at least 2, or
		// when device info is unavailable; otherwise Off is the only choice.
		if(fpgaCL2E1Series(model) &&
			(kdevinfo == null || kdevinfo.fpgalevel >= 2))
		{
			lst_bitpack.addItem(frases, "On", 1);
		}
		lst_bitpack.fixVar();
		lst_bitpack.setTip(frases, "With a bit depth of 10: Select unpacked, Off, for faster display rates and processing; select On for a smaller frame buffer, more frame buffers in a given amount of memory, and smaller and more efficient video to disk files.");
		
		// The color submodels get a white-balance panel and Bayer widgets, and so a Color card and
		// entries in the Resolution box.
		if(submodel == 395 || submodel == 396)
		{
			pan_whitebalance2 = new WhiteBalance2Panel(pan_camctrl,
				pxlib, image, imageworker, keeper.wbparm[getUnitID()], 513
			);
			addBayerSharpenWidget(frases);
			addBayerAlgWidget(frases);
		}

		// Set the number input constraints for the camera submodel.
		initModelAndWidgets();

		// Load the widget values and set the enables.
		getMuiInput(null);
		// After getMuiInput(null) has loaded adjstate from the widgets, the enables are computed
		// from the cloned camera state; initModelAndWidgets must already have run so the clamped
		// values are the ones read.
		setMuiDisable(camstate);

		// Trigger box.
		box_trig = new MuiBoxN(frases, "Trigger", new GridBagLayout(), 3407872);
		AwtX.gridBagAdd(box_trig, 0, -1, 2, 2, GridBagConstraints.EAST, lst_exposuremode);
		AwtX.gridBagAdd(box_trig, 1, -1, 1, 1, GridBagConstraints.EAST, ni_framerate);
		AwtX.gridBagAdd(box_trig, 1, -1, 1, 1, GridBagConstraints.EAST, ni_exposure);
		AwtX.gridBagAdd(box_trig, 1, -1, 1, 1, GridBagConstraints.EAST, lst_triginput);
		AwtX.gridBagAdd(box_trig, 0, -1, 2, 1, GridBagConstraints.EAST, dox_trigmode,
			MuiStyle.getScaledVerticalInsets(50)
		);

		MuiBoxN box4 = new MuiBoxN(frases, "Resolution", new GridBagLayout(), 3407872);
		if(ni_sharpen != null) AwtX.gridBagAdd(box4, 0, -1, 1, 1, GridBagConstraints.EAST, ni_sharpen);
		if(lst_bayeralg != null) AwtX.gridBagAdd(box4, 0, -1, 1, 1, GridBagConstraints.EAST, lst_bayeralg);
		// The bit packing list is placed only on fpgaCL2E1Series boards, matching the test that
		// decides whether its On item exists.
		if(fpgaCL2E1Series(model)) AwtX.gridBagAdd(box4, 0, -1, 1, 1, GridBagConstraints.EAST, lst_bitpack);
		AwtX.gridBagAdd(box4, 0, -1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_aoiall, MuiStyle.getScaledVerticalInsets());
		AwtX.gridBagAdd(box4, 0, -1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_aoisub);

		// Add the control panel
		card0 = new MuiCard(393216);
		card0.addCard(frases, "Buf", "Capt Buf", box_bufs);
		card0.addCard(frases, "Res", "Capt Res", box4);
		card0.addCard(frases, "Trig", "Capt Trig", box_trig);

		card = new MuiCard(1310720);
		card.addCard(frases, "Capt", new MuiBox1(frases, "Capture",
			new MuiBorderPanel(null, null, card0, null, box_live)));
		card.addCard(frases, "Preset", pan_saved);
		if(pan_whitebalance2 != null)
		{
			card.addCard(frases, "Color", new MuiBox1(frases, "White Balance", pan_whitebalance2));
		}
		swingSetLayout(new BorderLayout());
		swingAdd("Center", new MuiBox1(title, pan_camctrl));
		swingAdd("West", new MuiBox1(
			image == null ? pxlib.getBoardName() :
			pxlib.modelName(pxlib.getConfModel(image.getUnitID()), true), card));
		pack();
		setDefaultLocation();
		setVisible(true);

		// With option bit 0x40 the hooks are not installed here; the overridden setHooks below
		// then runs the camera control's showAndTell before installing them.
		if((options & 0x40) == 0)
			super.setHooks();
	}



	protected void setHooks()
	{
		if((_options & 0x40) != 0 && pan_camctrl instanceof Dalsa4M60Control)
			pan_camctrl.showAndTell();
		super.setHooks();
	}


	/**
	 * The camera state and serial parameters are read from the control panel before it is
	 * disposed, since they cannot be fetched afterwards.
	 */
	public void dispose()
	{
		if(pan_camctrl != null)
		{
			try
			{
				keeper.camstate[getUnitID()] = (Dalsa4M60State)
					pan_camctrl.getCameraState();
			}
			catch(ClassCastException exc)
			{
			}
			// The serial parameters replace the stored ones only when both are of the same class,
			// so placeholder parameters used without an image do not overwrite real ones.
			if(pan_camctrl.getRS232Parms().getClass().getName().equals(
				keeper.camlinkparm[getUnitID()].getClass().getName()))
			{
				keeper.camlinkparm[getUnitID()] =
					(KxclibCamLinkSerialControlParms)pan_camctrl.getRS232Parms();
			}
			keeper.adjstate[getUnitID()] =
				(PIXCIDXXDalsa4M60State)adjstate.clone();
		}
		if(pan_camctrl != null) pan_camctrl.dispose();
		// White-balance settings are copied into the keeper so the next panel on this unit starts
		// with them.
		if(pan_whitebalance2 != null)
			keeper.wbparm[getUnitID()] = pan_whitebalance2.getParmsCopy();
		super.dispose();
	}



	public static int getAdjustPanelType() {return TYPECAMERACUSTOM;}

	protected void snapExsyncParameters(RefString ret, Object[] args)
	{
		// Snapshots the trigger box, including the exposure mode list, into ret.
		snapParameters(ret, args, box_trig, lst_exposuremode);
	}

	/**
	 * Copies widget values into adjstate before the base class handles the input; the exposure
	 * mode list is not read here because muiAction forwards it to the camera control panel.
	 */
	void getMuiInput(Object muiinput)
	{
		adjstate.bitpack = lst_bitpack.getTheVar().get();
		adjstate.trigmode = dox_trigmode.getTheVar().get();
		adjstate.framerate = ((RefDbl)ni_framerate.getTheVar()).get();
		adjstate.exposure = ((RefDbl)ni_exposure.getTheVar()).get();
		adjstate.triginput = lst_triginput.getTheVar().get();
		super.getMuiInput(muiinput);
	}

	void setMuiInput()
	{
		lst_bitpack.updateVar(adjstate.bitpack);
		dox_trigmode.updateVar(adjstate.trigmode);
		lst_exposuremode.updateVar(((Dalsa4M60State)camstate).exposuremode);
		ni_framerate.updateVar(adjstate.framerate);
		ni_exposure.updateVar(adjstate.exposure);
		lst_triginput.updateVar(adjstate.triginput);
		super.setMuiInput();
	}

	/**
	 * Enables follow the camera's exposure mode: in the 'p','p' and 'p','m' modes every trigger
	 * control is disabled, frame rate needs a None trigger input, and exposure is editable only in
	 * the 'x','s' mode; none of the camera-related controls are enabled unless the serial channel
	 * is open or offline.
	 */
	void setMuiDisable(CameraState camstate, Kpxvidstate vidstate)
	{
		Dalsa4M60State camera = (Dalsa4M60State)camstate;

		boolean open = pan_camctrl.isChannelOpenOrOffline();

		// Bit packing is enabled unless the low byte of camlinkmode, the bit depth, is 8.
		lst_bitpack.setActive(
			(camera.camlinkmode >> 0 & 0xFF) != 8, 0
		);

		lst_exposuremode.setActive(open, 0);

		// Previous enable states are saved so that a control switching from disabled to enabled
		// can be detected below.
		boolean bdoxa = dox_trigmode.getActive();
		boolean blsta = lst_triginput.getActive();
		boolean bfra = ni_framerate.getActive();
		boolean bexa = ni_exposure.getActive();
		//In all programmable rate modes, don't allow external trigger configuration
		dox_trigmode.setActive(open && !(
			camera.exposuremode == IntX.CC('p', 'p') ||
			camera.exposuremode == IntX.CC('p', 'm')
		), 0);
		// Frame rate only when the frame grabber generates the pulses
		ni_framerate.setActive(open &&
			adjstate.triginput == 110 && !(
			camera.exposuremode == IntX.CC('p', 'p') ||
			camera.exposuremode == IntX.CC('p', 'm')
		), 0);
		ni_exposure.setActive(open && camera.exposuremode == IntX.CC('x', 's'), 0);
		lst_triginput.setActive(open && !(
			camera.exposuremode == IntX.CC('p', 'p') ||
			camera.exposuremode == IntX.CC('p', 'm')
		), 0);

		//If a trigger control became enabled, re-show the trigger tab
		if(
			((!bdoxa && dox_trigmode.getActive()) ||
			(!blsta && lst_triginput.getActive())) ||
			(!bfra && ni_framerate.getActive()) ||
			(!bexa && ni_exposure.getActive())
		)
		{
			// A failure to select the Capt card or Trig tab is ignored; only the automatic tab
			// switch is lost.
			try
			{
				if(
					card != null && card0 != null
				)
				{
					card.setCard("Capt");
					card0.setCard("Trig");
				}
			}
			catch(IllegalArgumentException exc)
			{
			}
		}

		super.setMuiDisable(camstate, vidstate);
	}

	/**
	 * Exposure limits are the same for all four submodels: minimum 800/62.5 = 12.8 and maximum
	 * 128*65536*256*4/80 = 107374182.4. Any other submodel throws IllegalArgumentException, which
	 * aborts the constructor.
	 */
	private void initModelAndWidgets()
	{
		Dalsa4M60State camstate = (Dalsa4M60State)this.camstate;
		switch(submodel)
		{
		case 390:					//4M60
		case 395:
			ni_exposure.setConstraintsAndFix(new MoiConstraintDblTime(800.0/62.5, (1<<7)*(1<<16)*256.0*4/80.0));
			ni_framerate.setConstraintsAndFix(new MoiConstraintDblFreq(0.001, 62.0));
			// trt is added to each exposure-plus-interval period in ratecalc and
			// formatToCameraAndWidgets; zero means no extra readout time is assumed.
			adjstate.trt = 0.00;
			break;
		case 391:					//4M30
		case 396:
			ni_exposure.setConstraintsAndFix(new MoiConstraintDblTime(800.0/62.5, (1<<7)*(1<<16)*256.0*4/80.0));
			ni_framerate.setConstraintsAndFix(new MoiConstraintDblFreq(0.001, 31.0));
			adjstate.trt = 0.00;
			break;
		default:
			throw new IllegalArgumentException();
		}
	}

	void setMuiConstraints(CameraState camstate, Kpxvidstate vidstate)
	{
		Dalsa4M60State dstate = (Dalsa4M60State)camstate;
		// Set the framegrabber buffer constraints.
		super.setMuiConstraints(camstate, vidstate);
	}

	/**
	 * Reads the video format back into camera state and adjust state, reversing
	 * widgetsToCameraAndFormat.
	 */
	void formatToCameraAndWidgets(CameraState camstate, Kpxvidstate vidstate)
	{
		Dalsa4M60State dstate = (Dalsa4M60State)camstate;

		// Data capture parms.
		dstate.aoiHeight = vidstate.vidformat.yviddim[1];
		dstate.aoiWidth = vidstate.vidformat.xviddim[1];

		// Camera link mode from bit depth and pixels per clock.
		if(vidstate.vidformat.dat.pixbits[0][0][1] == 8 &&
			vidstate.vidformat.is.pixelsperclock == 2)
			dstate.camlinkmode = IntX.CCC('b', 2, 8);
		if(vidstate.vidformat.dat.pixbits[0][0][1] == 10 &&
			vidstate.vidformat.is.pixelsperclock == 2)
			dstate.camlinkmode = IntX.CCC('b', 2, 10);
		if(vidstate.vidformat.dat.pixbits[0][0][1] == 8 &&
			vidstate.vidformat.is.pixelsperclock == 4)
			dstate.camlinkmode = IntX.CCC('m', 4, 8);
		if(vidstate.vidformat.dat.pixbits[0][0][1] == 10 &&
			vidstate.vidformat.is.pixelsperclock == 4)
			dstate.camlinkmode = IntX.CCC('m', 4, 10);

		// A packed 10-bit format written by bitdepthToFormat has pixmems 4101, which includes bit
		// 0x1000, so it reads back as bitpack 1.
		if(
			vidstate.vidformat.dat.pixbits[0][0][0] > 8
		) adjstate.bitpack = (vidstate.vidformat.dat.pixmems[0]
			& 0x1000) != 0 ? 1 : 0;

		// Worked example: with camclock 80e6 a count step is 1024/80e6 = 12.8e-6 s; exsync 100
		// with ppp 0 gives 1.28e-3 s, stored as exposure 1280 microseconds, and prin 700 adds
		// 8.96e-3 s, giving a rate of 1/(0.01024 + trt) ≈ 97.7 Hz when trt is 0.
		double clockperiodinc = 1024.0 / adjstate.camclock;
		int exsync = vidstate.xcdxxformat.exsync & 0xffff;
		int pin = vidstate.xcdxxformat.prin & 0xffff;
		// Bits 7 to 9 of PRINC hold the power-of-two scale written by ratecalc.
		int ppp = (vidstate.xcdxxformat.PRINC & 0x380) >> 7;
		double expusec = exsync*clockperiodinc*Math.pow(2, ppp);
		double pinusec = pin*clockperiodinc*Math.pow(2, ppp);
		adjstate.exposure = 1e6 * expusec;
		adjstate.framerate = 1.0/(expusec + pinusec + adjstate.trt);
		if(dstate.exposuremode == IntX.CC('p', 'p') ||
			dstate.exposuremode == IntX.CC('p', 'm')
		)
		{
			//For camera programmed rate, use the camera's exposure and no trigger input.
			adjstate.exposure = 1000 * dstate.exposure;
			adjstate.triginput = 110;
		}
		framemode(vidstate);
		// Bits 0, 1 and 4 of PRINC map back to the trigger settings that widgetsToCameraAndFormat
		// encodes: 0x13 is Falling Edge, 0x03 Rising Edge, 0x02 continuous with None input, 0x00
		// Snap Button; bit 4 alone does not change the result for the Snap, Rising and None cases.
		switch(vidstate.xcdxxformat.PRINC & 0x13)
		{
		case 16:
		case 0:
			adjstate.triginput = 98;
			adjstate.trigmode = 115;
			break;
		case 3:
		case 1:
			adjstate.triginput = 43;
			adjstate.trigmode = 115;
			break;
		case 18:
		case 2:
			adjstate.triginput = 110;
			adjstate.trigmode = 99;
			break;
		case 17:
		case 19:
			adjstate.triginput = 45;
			adjstate.trigmode = 115;
			break;
		}
		super.formatToCameraAndWidgets(camstate, vidstate);
	}

	private void bitdepthToFormat(Dalsa4M60State camstate, Kpxvidstate vidstate)
	{
		// The low byte of camlinkmode is the bit depth; 8 and 10 are handled, and any other depth
		// leaves the format untouched.
		switch(camstate.camlinkmode >> 0 & 0xFF)
		{
		case 8:
			vidstate.vidformat.dat.pixbits[0][0][0] = 8;
			vidstate.vidformat.dat.pixbits[0][0][1] = 8;
			vidstate.vidformat.dat.pixmems[0] = 1;
			vidstate.vidformat.xviddim[3] = 4;
			vidstate.vidformat.xdatdim[3] = 4;
			break;
		case 10:
			vidstate.vidformat.dat.pixbits[0][0][0] = 10;
			vidstate.vidformat.dat.pixbits[0][0][1] = 10;
			{
				// Packed 10-bit needs an fpgaCL2E1Series board and bitpack 1; otherwise pixels are
				// stored unpacked, and xviddim[3] and xdatdim[3] become 2 instead of 4.
				if(fpgaCL2E1Series(model) && adjstate.bitpack == 1)
				{
					vidstate.vidformat.dat.pixmems[0] = 4101; 
					vidstate.vidformat.xviddim[3] = 4;
					vidstate.vidformat.xdatdim[3] = 4;
				}
				else
				{
					vidstate.vidformat.dat.pixmems[0] = 2; 
					vidstate.vidformat.xviddim[3] = 2;
					vidstate.vidformat.xdatdim[3] = 2;
				}

			}			
			break;
			
		}
	}

	void cameraToFormatAndWidgets(CameraState camstate, Kpxvidstate vidstate)
	{
		Dalsa4M60State dstate = (Dalsa4M60State)camstate;

		// Camera clock used for exsync and prin timing.
		adjstate.camclock = 4*20e6;
		// The camera clock drops from 80e6 to 65e6 at pixel rates 130 and 260; ratecalc and
		// formatToCameraAndWidgets both derive the count step from it.
		if(dstate.pixelrate == 130 || dstate.pixelrate == 260) adjstate.camclock = 4*16.25e6;
		vidstate.xcdxxformat.PRINC &= ~0x000C;
		// Data capture parms.
		vidstate.vidformat.yviddim[1] = dstate.aoiHeight;
		vidstate.vidformat.xviddim[1] = dstate.aoiWidth;

		// Square pixels.
		vidstate.vidformat.pixelheight[0] =
			vidstate.vidformat.pixelwidth[0] = 1;
		vidstate.vidformat.pixelheight[1] =
			vidstate.vidformat.pixelwidth[1] = 1;
		vidstate.vidformat.pixelheight[0] =
			vidstate.vidformat.pixelwidth[0] = 1;

		// The second byte of camlinkmode gives pixels per clock, as set in
		// formatToCameraAndWidgets.
		vidstate.vidformat.is.pixelsperclock = dstate.camlinkmode >> 8 & 0xFF;
		bitdepthToFormat(dstate, vidstate);
		//Rate and exposure
		if(dstate.exposuremode == IntX.CC('p', 'p') ||
			dstate.exposuremode == IntX.CC('p', 'm')
		)
		{
			// In the 'p','p' and 'p','m' modes the frame grabber does not time exposures, so the
			// trigger is forced to single shot with None input, bits 0 and 1 are cleared and both
			// counts are set to 1.
			adjstate.trigmode = 115;
			adjstate.triginput = 110;
			vidstate.xcdxxformat.PRINC &= ~0x0001;
			vidstate.xcdxxformat.PRINC &= ~0x0002;
			vidstate.xcdxxformat.exsync = 1;
			vidstate.xcdxxformat.prin = 1;
		}
		else
		{
			ratecalc(camstate, vidstate);
		}

		vidstate.xcdxxformat.PRINC &= ~0x0040;

		framemode(vidstate);
		super.cameraToFormatAndWidgets(camstate, vidstate);
	}

	/**
	 * Rebuilds PRINC from scratch on each widget change, so every bit here comes from adjstate and
	 * exposure mode rather than the previous register value.
	 */
	void widgetsToCameraAndFormat(CameraState camstate, Kpxvidstate vidstate,
		Object muiinput)
	{
		Dalsa4M60State dstate = (Dalsa4M60State)camstate;
		// Data capture parms.
		bitdepthToFormat(dstate, vidstate);
		vidstate.xcdxxformat.PRINC = 0x0000;
		vidstate.xcdxxformat.EXSYNC = 0x0000;
		// Choosing a trigger input other than None forces Single Shot, and choosing Continuous
		// forces the None input, so the two widgets cannot contradict each other.
		if(muiinput == lst_triginput && pxlib != null &&
			adjstate.triginput != 110)
		{
			adjstate.trigmode = 115;
		}
		if(muiinput == dox_trigmode && pxlib != null &&
			adjstate.trigmode == 99)
		{
			adjstate.triginput = 110;
		}

		// Bit 1 is set for continuous pulses; a None trigger input keeps it and clears only bit 0,
		// which gives the 0x02 pattern that formatToCameraAndWidgets reads back as continuous.
		if(adjstate.trigmode == 99)
		{
			vidstate.xcdxxformat.PRINC |= 0x0002;	//trig all lines
		}

		//Rate and exposure
		if(dstate.exposuremode == IntX.CC('p', 'p') ||
			dstate.exposuremode == IntX.CC('p', 'm'))
		{
			adjstate.triginput = 110;
		}
		else
		{
			// When the exposure was just edited, the rate is set huge so that 1/rate is about
			// zero; ratecalc then finds a negative interval and falls back to the minimum, giving
			// the fastest rate the new exposure allows.
			if(muiinput == ni_exposure) adjstate.framerate = 9.99e101;
			ratecalc(camstate, vidstate);
		}
		switch(adjstate.triginput)
		{
		// Snap Button clears bits 0 and 1; Falling Edge sets bits 0, 1 and 4; Rising Edge sets
		// bits 0 and 1 and clears 4; other values leave PRINC as it is.
		case 98:
			vidstate.xcdxxformat.PRINC &= ~0x0001;
			vidstate.xcdxxformat.PRINC &= ~0x0002;
			break;
		case 110:
			vidstate.xcdxxformat.PRINC &= ~0x0001;
			break;
		case 45:
			vidstate.xcdxxformat.PRINC |= 0x0002;
			vidstate.xcdxxformat.PRINC |= 0x0001;
			vidstate.xcdxxformat.PRINC |= 0x0010;
			break;
		case 43:
			vidstate.xcdxxformat.PRINC |= 0x0002;
			vidstate.xcdxxformat.PRINC |= 0x0001;
			vidstate.xcdxxformat.PRINC &= ~0x0010;
			break;
		}		
		framemode(vidstate);
		super.widgetsToCameraAndFormat(camstate, vidstate, muiinput);
	}

	//Calculate exposure and rate values before camera or format can be updated.
	private void ratecalc(CameraState camstate, Kpxvidstate vidstate)
	{
		Dalsa4M60State dstate = (Dalsa4M60State)camstate;

		//Must set to zero for computations, then copy back to regs
		vidstate.xcdxxformat.prin = 0;
		vidstate.xcdxxformat.exsync = 0;

		//Compute required exposure and period
		double clockperiodinc = 1024.0 / adjstate.camclock;
		double expusec = adjstate.exposure / 1e6;
		double ppusec = 1.0/adjstate.framerate - adjstate.trt - expusec;
		double pusec = Math.max(adjstate.trtl, ppusec);
		if(dstate.exposuremode == IntX.CC('x', 's') ||
			dstate.exposuremode == IntX.CC('x', 'm')
		)
		{
			// In the 'x','s' and 'x','m' modes the interval is at least 2 microseconds.
			pusec = Math.max(0.000002, pusec);
		}
		// Worked example at camclock 80e6: exposure 1000 and rate 100 give expusec 0.001 and
		// interval 0.009, so exsync 78.125 and pin 703.125 fit with ppp 0. Exposure 1e6 gives
		// exsync 78125, which is halved once to 39062.5 with ppp 1, and pin is halved with it.
		double exsync = expusec / clockperiodinc;
		double pin = pusec / clockperiodinc;
		int ppp = 0;
		//Scale by powers of two until both fit in 16 bits
		while(ppp < 7 && ((int)exsync > 65535 || (int)pin > 65535))
		{
			exsync = exsync / 2;
			pin = pin / 2;
			ppp++;
		}
		// After seven halvings the scale stays at 7 and both counts are capped at 65535, so the
		// longest times are clipped rather than wrapped.
		if(ppp >= 7)
		{
			ppp = 7;
			exsync = Math.min(exsync, 65535.0);
			pin = Math.min(pin, 65535.0);
		}

		// With any input other than None the interval count is set to 1, since the external signal
		// rather than the grabber's interval starts each exposure.
		if(adjstate.triginput != 110)
		{
			pin = 1.0;
		}
		//Be sure exsync and prin are at least one.
		exsync = Math.max(1.0, exsync);
		pin = Math.max(1.0, pin);
		// The scale takes bits 7 to 9; ppp is at most 7, so it fits the three-bit field.
		vidstate.xcdxxformat.PRINC &= ~0x380;
		vidstate.xcdxxformat.PRINC |= ppp << 7;
		// Counts of up to 65535 are stored in shorts; formatToCameraAndWidgets masks them with
		// 0xffff to read them back unsigned.
		vidstate.xcdxxformat.exsync = (short)IntX.round(exsync);
		vidstate.xcdxxformat.prin = (short)IntX.round(pin);
	}

	/**
	 * Sets field periodicity from PRINC and trigger mode: 8 for bit 0 with continuous, 2 for bit 0
	 * with single shot, 1 when bits 0 and 1 are 0x02, 4 when they are 0; the 'p','p' and 'p','m'
	 * modes always get 1. If no case matches, the value is left unchanged.
	 */
	private void framemode(Kpxvidstate vidstate)
	{
		Dalsa4M60State camstate = (Dalsa4M60State)this.camstate;
		if((vidstate.xcdxxformat.PRINC & 0x0001) == 1 && adjstate.trigmode == 99 &&
			camstate.exposuremode != IntX.CC('p', 'p') &&
			camstate.exposuremode != IntX.CC('p', 'm')
		)
		{
			vidstate.vidformat.is.fieldperiodicity = 8;
		}
		else if((vidstate.xcdxxformat.PRINC & 0x0001) == 1 && adjstate.trigmode == 115 &&
			camstate.exposuremode != IntX.CC('p', 'p') &&
			camstate.exposuremode != IntX.CC('p', 'm')
		)
		{
			vidstate.vidformat.is.fieldperiodicity = 2;
		}
		else if((vidstate.xcdxxformat.PRINC & 0x0003) == 2 &&
			camstate.exposuremode != IntX.CC('p', 'p') &&
			camstate.exposuremode != IntX.CC('p', 'm')
		)
		{
			vidstate.vidformat.is.fieldperiodicity = 1;
		}
		else if((vidstate.xcdxxformat.PRINC & 0x0003) == 0 &&
			camstate.exposuremode != IntX.CC('p', 'p') &&
			camstate.exposuremode != IntX.CC('p', 'm')
		)
		{
			vidstate.vidformat.is.fieldperiodicity = 4;
		}

		if(camstate.exposuremode == IntX.CC('p', 'p') ||
			camstate.exposuremode == IntX.CC('p', 'm')
		)
		{
			vidstate.vidformat.is.fieldperiodicity = 1;
		}
	}

 	/**
 	 * The exposure mode list is a duplicate of the camera control's own list, so its value is
 	 * pushed there and that panel's action runs; returning early skips this panel's own widget
 	 * reading.
 	 */
 	public void muiAction(Object source, Object obj2, Object obj3)
	{
		if(source == lst_exposuremode)
		{
			pan_camctrl.lst_exposuremode.updateVar(
				lst_exposuremode.getTheVar().get());
			pan_camctrl.muiAction(pan_camctrl.lst_exposuremode, null, null);
			return;
		}
		if(source instanceof MuiInput)
			getMuiInput(source);
		super.muiAction1(source, obj2);
	}

	/**
	 * Maps submodel to the label given to the camera control; unmatched submodels get an empty
	 * string.
	 */
	private String cameraName(int submodel)
	{

		String modelstr = "";
		switch(submodel)
		{
		case 390:
			modelstr = "4M60";
			break;
		case 391:
			modelstr = "4M30";
			break;
		case 395:
			modelstr = "4M60";
			break;
		case 396:
			modelstr = "4M30";
			break;
		}
		return modelstr;
		
	}	



	// "Export" the camera settings to a control structure for download to the board, if internal
	// frame grabber upload is desired.
	protected void exportCameraToFormat(CameraState camera_, Kpxvidstate vidstate)
	{
		try
		{
			// The format's own control bytes, whose length is the sum of the four counts, are kept
			// at the front and the camera's upload stream is appended; cntlcntadj records the
			// appended length so downloadFormatToCamera can find it.
			int cntl_own = vidstate.camcntl.cntlcntreset +
				vidstate.camcntl.cntlcntxmteot + vidstate.camcntl.cntlcntrcveot +
				vidstate.camcntl.cntlcntinit;
			byte[] external = pan_camctrl.getUploadDataStream();
			byte[] merge = new byte[cntl_own + external.length];
			System.arraycopy(vidstate.camcntl.cntldata8, 0, merge, 0, cntl_own);
			System.arraycopy(external, 0, merge, cntl_own, external.length);
			vidstate.camcntl.cntldata8 = merge;
			vidstate.camcntl.cntlcntadj = external.length;
			// Timeout and retries only ever grow, so limits already in the format are never
			// reduced; retries are one more than the camera control asks for.
			vidstate.camcntl.cntlrcvtout = Math.max(
				vidstate.camcntl.cntlrcvtout, 
				pan_camctrl.getUploadDataTimeout()
			);
			vidstate.camcntl.cntlretries = Math.max(vidstate.camcntl.cntlretries,
				pan_camctrl.getUploadDataRetries() + 1
			);
			SerialControlParms parms =
				pan_camctrl.getRS232Parms();
			if(parms != null)
				vidstate.camcntl.cntlparms[0] = parms.baud * 10;
		}
		catch(SerialControlException exc)
		{
			ErrLog.post(this, exc);
		}
	}


	// Pass the data stream saved in the CNTL structure of the format to the camera control.
	void downloadFormatToCamera(CameraState camera_, Kpxcamcntl camera)
	{
		// Only control mode 4 with a nonzero appended length carries a camera stream; it is taken
		// from just after the format's own control bytes.
		if(camera.cntlmode == 4 && camera.cntlcntadj != 0)
		{
			try
			{
				byte[] external = new byte[camera.cntlcntadj];
				System.arraycopy(camera.cntldata8,
					camera.cntlcntreset + camera.cntlcntxmteot +
					camera.cntlcntrcveot + camera.cntlcntinit,
					external, 0, external.length
				);
				pan_camctrl.setUploadDataStream(external);
			}
			catch(SerialControlException exc)
			{
				ErrLog.post(this, exc);
			}
		}
	}

	// Set the AOI from the given window.
	protected void aoiToWidgetsAndCameraAndFormat(CameraState camstate,
		Kpxvidstate vidstate, Jpxywindow usub, Jpxywindow alloc, Jpxywindow bounds)
	{
		Dalsa4M60State dstate = (Dalsa4M60State)camstate;

		// A null bounds window means full frame: the camera AOI is reset to MAXHEIGHT and the
		// grabber is told to use its maximum samples on both axes.
		if(bounds == null)
		{
			//Full frame
			dstate.aoiTop = 0;
			dstate.aoiHeight = dstate.MAXHEIGHT;
			vidstate.vidformat.yviddim[1] = dstate.MAXHEIGHT;
			vidstate.vidres.x.setmaxdatsamples = 1;
			vidstate.vidres.x.setmaxvidsamples = 1;
			vidstate.vidres.y.setmaxdatsamples = 1;
			vidstate.vidres.y.setmaxvidsamples = 1;
		}
		else
		{
			//Vertical via camera AOI, horizontal via frame grabber
			int atom = IntX.lcm(2, Math.max(1, vidstate.vidformat.ydatdim[3]));
			int top = atom * (bounds.nwy / atom);
			int zoom = atom *
				(bounds.ydim() / atom);
			int height =  Math.max(atom, zoom);
			dstate.aoiTop = top;
			dstate.aoiHeight = height;
			vidstate.vidformat.yviddim[1] = dstate.aoiHeight;

			// Width is rounded down to a multiple of xdatdim[3] with at least one step, and the
			// left offset to a multiple of xvidoffset[3]; the grabber, not the camera, crops
			// horizontally.
			atom = Math.max(1, vidstate.vidformat.xdatdim[3]);
			int atom2 = Math.max(1, vidstate.vidformat.xvidoffset[3]);
			vidstate.vidres.x.setmaxdatsamples = 0;
			vidstate.vidres.x.setmaxvidsamples = 0;
			vidstate.vidres.x.setmidvidoffset = 0;
			vidstate.vidres.x.datsamples = vidstate.vidres.x.vidsamples =
				Math.max(atom, atom * (bounds.xdim() / atom));
			int left = atom2 * (bounds.nwx / atom2);
			vidstate.vidres.x.vidoffset = left;
		}
	}

	protected boolean isCaptureSubEnabled(CameraState camstate,
		Kpxvidstate vidstate)
	{
		Dalsa4M60State dstate =
			(Dalsa4M60State)camstate;
		// Returns true only when both axes are at the camera's full size; isCaptureAllEnabled
		// returns the exact opposite.
		if(
			vidstate.vidres.x.vidsamples == dstate.MAXWIDTH &&
			vidstate.vidres.x.datsamples == dstate.MAXWIDTH &&
			vidstate.vidres.y.vidsamples == dstate.MAXHEIGHT &&
			vidstate.vidres.y.datsamples == dstate.MAXHEIGHT
		) return true;
		return false;
	}

	protected boolean isCaptureAllEnabled(CameraState camstate,
		Kpxvidstate vidstate)
	{
		Dalsa4M60State dstate =
			(Dalsa4M60State)camstate;
		if(
			vidstate.vidres.x.vidsamples == dstate.MAXWIDTH &&
			vidstate.vidres.x.datsamples == dstate.MAXWIDTH &&
			vidstate.vidres.y.vidsamples == dstate.MAXHEIGHT &&
			vidstate.vidres.y.datsamples == dstate.MAXHEIGHT
		) return false;
		return true;
	}

	/**
	 * White-balance panel for the color submodels; it supplies the standard filter name and the
	 * presets listed by index.
	 */
	class WhiteBalance2Panel
		extends PIXCIDXXWhiteBalance3Panel
	{
		public WhiteBalance2Panel(
			CameraControlPanel camera, Kpxlib pxlib, VideoImageObj image,
			ImageVorkerVideo imageworker, PIXCIDXXWhiteBalanceParms wbparms, int options
		)
		{
			super(camera, pxlib, image, imageworker, wbparms, options | 0);
		}

		protected String nameOfStdFilter()
		{
			return "B&W 486";
		}

		/**
		 * indexToTriplet packs three byte-sized selectors; -1 ends the enumeration with false. i3
		 * picks the Bayer argument unless option bit 0x200 is set, and i1*_ncqmodes()+i2 picks the
		 * color preset.
		 */
		protected boolean enumModeParms(int index, PIXCIDXXWhiteBalanceParms.WBC parms)
		{
			if(indexToTriplet(index) == -1) return false;
			int i1 = (indexToTriplet(index)>>16) & 0xFF;
			int i2 = (indexToTriplet(index)>> 8) & 0xFF;
			int i3 = indexToTriplet(index) & 0xFF;

			parms.vidimage = new Kpxvidimage();
			if((options & 0x200) == 0)
				switch(i3)
			{
			case 0:
				parms.vidimage.bp.arg[0] = 27;
				break;
			case 1:
				parms.vidimage.bp.arg[0] = 51;
				break;
			case 2:
				parms.vidimage.bp.arg[0] = 15;
				break;
			case 3:
				parms.vidimage.bp.arg[0] = 18;
				break;
			case 4:
				parms.vidimage.bp.arg[0] = 0;
				break;
			}
			// Presets 2 to 7 come in pairs with shared references: the even case keeps saturation
			// 100 and color space mode 0, the odd case sets saturation to 1.1 (110) and mode 1;
			// any other index turns white balance off.
			switch(i1*_ncqmodes() + i2)
			{
			case 2:
				parms.vidimage.wb.brightreference[0][0] = 180;
				parms.vidimage.wb.brightreference[0][1] = 141;
				parms.vidimage.wb.brightreference[0][2] = 95;
				parms.vidimage.wb.brighttarget[0][0] = 180;
				parms.vidimage.wb.darkreference[0][0] = 0;
				parms.vidimage.wb.gamma[0][0] = 1000;
				parms.saturation = 100;
				parms.vidimage.cs.mode = 0;
				parms.vidimage.cs.order = 1;
				parms.vidimage.wb.mode = 3;
				break;

			case 3:
				parms.vidimage.wb.brightreference[0][0] = 180;
				parms.vidimage.wb.brightreference[0][1] = 141;
				parms.vidimage.wb.brightreference[0][2] = 95;
				parms.vidimage.wb.brighttarget[0][0] = 180;
				parms.vidimage.wb.darkreference[0][0] = 0;
				parms.vidimage.wb.gamma[0][0] = 1000;
				setSaturationAndBrightness(parms.csintorgb, 1.1, 1.);
				parms.saturation = 110;
				parms.vidimage.cs.mode = 1;
				parms.vidimage.cs.order = 1;
				parms.vidimage.wb.mode = 3;
				break;

			case 4:
				parms.vidimage.wb.brightreference[0][0] = 191;
				parms.vidimage.wb.brightreference[0][1] = 220;
				parms.vidimage.wb.brightreference[0][2] = 112;
				parms.vidimage.wb.brighttarget[0][0] = 220;
				parms.vidimage.wb.gamma[0][0] = 1000;
				parms.saturation = 100;
				parms.vidimage.cs.mode = 0;
				parms.vidimage.cs.order = 1;
				parms.vidimage.wb.mode = 3;
				break;

			case 5:
				parms.vidimage.wb.brightreference[0][0] = 191;
				parms.vidimage.wb.brightreference[0][1] = 220;
				parms.vidimage.wb.brightreference[0][2] = 112;
				parms.vidimage.wb.brighttarget[0][0] = 220;
				parms.vidimage.wb.gamma[0][0] = 1000;
				setSaturationAndBrightness(parms.csintorgb, 1.1, 1.);
				parms.saturation = 110;
				parms.vidimage.cs.mode = 1;
				parms.vidimage.cs.order = 1;
				parms.vidimage.wb.mode = 3;
				break;

			case 6:
				parms.vidimage.wb.brightreference[0][0] = 222;
				parms.vidimage.wb.brightreference[0][1] = 127;
				parms.vidimage.wb.brightreference[0][2] = 80;
				parms.vidimage.wb.brighttarget[0][0] = 222;
				parms.vidimage.wb.darkreference[0][0] = 0;
				parms.vidimage.wb.gamma[0][0] = 1000;
				parms.saturation = 100;
				parms.vidimage.cs.mode = 0;
				parms.vidimage.cs.order = 1;
				parms.vidimage.wb.mode = 3;
				break;

			case 7:
				parms.vidimage.wb.brightreference[0][0] = 222;
				parms.vidimage.wb.brightreference[0][1] = 127;
				parms.vidimage.wb.brightreference[0][2] = 80;
				parms.vidimage.wb.brighttarget[0][0] = 222;
				parms.vidimage.wb.darkreference[0][0] = 0;
				parms.vidimage.wb.gamma[0][0] = 1000;
				setSaturationAndBrightness(parms.csintorgb, 1.1, 1.);
				parms.saturation = 110;
				parms.vidimage.cs.mode = 1;
				parms.vidimage.cs.order = 1;
				parms.vidimage.wb.mode = 3;
				break;

			default:
				parms.vidimage.cs.mode = 0;
				parms.vidimage.cs.order = 1;
				parms.vidimage.wb.mode = 0;
				parms.vidimage.wb.gamma[0][0] = 1000;
				parms.saturation = 100;
				break;
			}

			// The color correction matrix is the identity unless color space mode is nonzero and
			// saturation is exactly 100, in which case it copies csintorgb.
			if(parms.vidimage.cs.mode == 0)
				setIdentity(parms.ccintorgb);
			else if(parms.saturation != 100)
				setIdentity(parms.ccintorgb);
			else
				LinearAlgebra.copy(parms.ccintorgb, parms.csintorgb);
			// Entry [0][0] of gamma, dark reference and bright target is spread to all three
			// components of both channels; bright reference keeps its three per-component values
			// and copies them to channel 1.
			for(int ichan = 0; ichan < 2; ichan++)
			{
				parms.vidimage.wb.gamma[ichan][2] =
				parms.vidimage.wb.gamma[ichan][1] =
				parms.vidimage.wb.gamma[ichan][0] =
					parms.vidimage.wb.gamma[0][0];
				parms.vidimage.wb.darkreference[ichan][2] =
				parms.vidimage.wb.darkreference[ichan][1] =
				parms.vidimage.wb.darkreference[ichan][0] =
					parms.vidimage.wb.darkreference[0][0];
				parms.vidimage.wb.brighttarget[ichan][2] =
				parms.vidimage.wb.brighttarget[ichan][1] =
				parms.vidimage.wb.brighttarget[ichan][0] =
					parms.vidimage.wb.brighttarget[0][0];
				parms.vidimage.wb.brightreference[ichan][0] =
					parms.vidimage.wb.brightreference[0][0];
				parms.vidimage.wb.brightreference[ichan][1] =
					parms.vidimage.wb.brightreference[0][1];
				parms.vidimage.wb.brightreference[ichan][2] =
					parms.vidimage.wb.brightreference[0][2];
			}

			return true;
		}
	}

}
