/*
 * Builds and runs an exposure and trigger adjustment window for a family of SVS-Vistek cameras on
 * a frame grabber, converting between three views of one setup: the panel's widgets, the camera's
 * own state and the grabber's video format. Per-unit state lives in the shared keeper; the
 * constructor clones it, edits work on the copies, and dispose writes them back. Widget changes go
 * through muiAction and getMuiInput into adjstate, then widgetsToCameraAndFormat encodes them into
 * PRINC, exsync and prin. formatToCameraAndWidgets decodes those fields back, and prinExsyncCalc
 * and framemode are shared by both directions. Camera-control bytes are spliced into and out of
 * the grabber's control data by the export and download methods.
 */
import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

/**
* The <TT>PIXCIDXXSVS285Adjust</TT> object is a panel
* containing user-interface for controlling the exposure and
* video attributes of SVS-Vistek SVS084, SVS085, SVS204 and SVS285 cameras.
*<P>
*/

class PIXCIDXXSVS285Adjust
extends XCAPCaptureAdjustPanel
implements MuiInputee
{

	/**
	 * Shared per-unit store indexed by getUnitID(); what is read from it here is cloned, so edits
	 * stay local until dispose copies them back.
	 */
	final PIXCIDXXSVS285Parms keeper
	= PIXCIDXXSVS285Parms.keeper;

	/**
	 * Panel-side trigger settings (trigmode 's'/'c', triginput 'n'/'+'/'-'/'b', exposure in
	 * milliseconds, framerate in hertz) that the format conversions read and write; also assigned
	 * to captadjparms.
	 */
	PIXCIDXXSVS285State adjstate
	= null;

	int submodel;

	MuiListInput lst_trigmode;
	MuiDoxInput dox_trigmode;
	MuiNumInput ni_framerate;
	MuiNumInput ni_exposure;
	MuiNumInput ni_trigerate;
	MuiListInput lst_triginput;
	MuiFlip flp_framerate;
	/**
	 * Same object as camctrl; kept with its concrete type so SVS-specific members such as
	 * lst_trigmode can be reached.
	 */
	SVS285Control pan_camctrl;

	MuiCard card;
	MuiCard card0;
	MuiBoxN box_trig;

	public
	PIXCIDXXSVS285Adjust
	(
		MuiFrame sframe,
		Kpxlib pxlib,
		VideoImageObj vidimgobj,
		ImageVorkerVideo imgvwrvideo,
		int options,
		int submodel,
		String title
	)
	{
		// Option bit 0x100 is always added for the superclass; all other bits are passed through
		// unchanged.
		super(sframe, pxlib, vidimgobj, imgvwrvideo, true, options | 0x100);
		this.submodel = submodel;

		// Option bit 1 discards saved state: it forces a fresh camera state here and a fresh
		// adjstate below instead of a clone from the keeper.
		if ((options & 1) != 0 || keeper.camstate[getUnitID()] == null)
			keeper.camstate[getUnitID()] = new SVS285State();
		if ((options & 1) == 0 && keeper.adjstate[getUnitID()] != null)
			captadjparms = adjstate = (PIXCIDXXSVS285State) keeper.adjstate[getUnitID()].clone();
		else
			captadjparms = adjstate = new PIXCIDXXSVS285State();
		// Option bit 4, or no saved serial parameters, creates new ones; otherwise the saved ones
		// are reused and marked open when video is present and the camera's ctrlmode is not 'o'.
		if ((options & 4) == 0 && keeper.camlinkparm[getUnitID()] != null) {
			if (vidimgobj != null && keeper.camstate[getUnitID()].ctrlmode != 'o')
				keeper.camlinkparm[getUnitID()].open = 1;
		} else {
			keeper.camlinkparm[getUnitID()] = new KxclibCamLinkSerialControlParms
			(vidimgobj != null);
		}
		camstate = (SVS285State) keeper.camstate[getUnitID()].clone();
		camctrl = pan_camctrl = new SVS285Control
		(this, (SVS285State) camstate, vidimgobj == null ?
		 nullPxlibCameraLinkSerialControlParms() : keeper.camlinkparm[getUnitID()], title,
		 cameraName(submodel), vidimgobj == null ?
		 nullPxlibCameraLinkSerialControl() : new KxclibCamLinkSerialControl
		 (pxlib, getUnitID()), (options & 0x40) != 0 ?
		 CameraControlPanel.NOSHOWANDTELL : 0);

		MoiFrases res = new MoiFrases(getClass());
		lst_trigmode = new MuiListInput(this, new RefIntVar(((SVS285State) camstate).trigmode), res,
		"Camera Op. Mode", MuiStyle.intWidth, true, 32);
		lst_trigmode.addItem(res, "Free-run", 'f');
		lst_trigmode.addItem(res, "Trigger", 't');
		lst_trigmode.fixVar();
		lst_trigmode.setTip(res,
		"Camera's operating mode; a duplicate of the Operation Mode"
		+" control for convenience. See the SVS-Vistek camera's manual"
		+" for more information.");

		// Binds to adjstate.trigmode, not camstate, so Single Shot versus Continuous is a
		// grabber-side choice distinct from the camera's operating mode in lst_trigmode.
		dox_trigmode = new MuiDoxInput(this, new RefIntVar(adjstate.trigmode), -1, true, 131072);
		dox_trigmode.addItem(res, "Single Shot", 's', true);
		dox_trigmode.addItem(res, "Continuous", 'c', true);
		dox_trigmode.fixVar();
		dox_trigmode.setTip(res,
		"In camera modes where initiation of each exposure is controlled externally (to the camera),"
		+ " whether the frame grabber is to continuously generate periodic exposure pulses.");
		lst_triginput = new MuiListInput(this, new RefIntVar(adjstate.triginput), res,
		"Trigger Input", MuiStyle.intWidth, true, 32);
		lst_triginput.addItem(res, "None", 'n');
		lst_triginput.addItem(res, "Rising Edge", '+');
		lst_triginput.addItem(res, "Falling Edge", '-');
		lst_triginput.addItem(res, "Snap Button", "Button", 'b');
		lst_triginput.fixVar();
		lst_triginput.setTip(res,
		"In camera modes where initiation of each exposure is controlled externally (to the camera),"
		+" how each single exposure is to be triggered:"
		+" None (for use with Continuous),"
		+" the rising edge of an external trigger,"
		+" the falling edge of an external trigger,"
		+" or by clicking Snap.");
		ni_framerate = new MuiNumInput(this, res,
		"Controlled Frame Rate",
		null,
		new RefDblVar(adjstate.framerate),
		new MoiConstraintDblFreq(.01, 21.0),
		new MoiStrDblFreq('f',
			3,
			MuiStyle.intWidth,
			786438,
			262144,
			262144),
		new MoiIncDecDbl(1.0, 1.0, 5, 4),
		MuiStyle.intWidth, -1069481952);
		ni_framerate.setTip(res,
		"In camera modes where the initiation of each exposure"
		+" is controlled externally (to the camera) and"
		+" where the frame grabber is generating periodic exposure pulses,"
		+" the period, or rate, of the exposure pulses.");
		// Shares adjstate.framerate with ni_framerate; flp_framerate shows only one of the two at
		// a time, chosen in setMuiDisable by the trigger input.
		ni_trigerate = new MuiNumInput(this, res,
		"Min. Retrigger Period",
		null,
		new RefDblVar(adjstate.framerate),
		new MoiConstraintDblFreq(.01, 21.0),
		new MoiStrDblFreq('f',
			3,
			MuiStyle.intWidth,
			786528,
			32,
			262144),
		new MoiIncDecDbl(1.0, 1.0, 5, 4),
		MuiStyle.intWidth, -1069481952);
		ni_trigerate.setTip(res,
		"The minimum period after application of"
		+" one trigger during which any additional triggers to the frame grabber are ignored.");
		// The upper limit is 2^16 ticks times 2^7, matching the 16-bit exsync count and the
		// largest divisor that prinExsyncCalc can encode in PRINC.
		ni_exposure = new MuiNumInput(this, res,
		"Controlled Exposure",
		null,
		new RefDblVar(adjstate.exposure),
		new MoiConstraintDblTime(.2, Math.pow(2, 16) * Math.pow(2, 7) * 0.03471186440677966),
		new MoiStrDblTime('f',
			3,
			MuiStyle.intWidth,
			0xF,
			2,
			2),
		new MoiIncDecDbl(1.0),
		MuiStyle.intWidth, -1069481952);
		ni_exposure.setTip(res,
		"In camera modes where the duration of each exposure"
		+" is controlled externally (to the camera) and"
		+" by the frame grabber,"
		+" the duration of the exposure pulses.");

		// color models: SVS285C, SVS204C, SVS085C
			if (submodel == 8969
			|| submodel == 8965
			|| submodel == 8967)
		{
			// Only the submodels that cameraName maps to color names get a white balance panel and
			// Bayer widgets; the null checks on pan_whitebalance2, ni_sharpen and lst_bayeralg
			// below decide whether they are laid out.
			pan_whitebalance2 = new WhiteBalance2Panel
			(pan_camctrl, pxlib, vidimgobj, imgvwrvideo, keeper.wbparm[getUnitID()],
			 513);
		addBayerSharpenWidget(res);
		addBayerAlgWidget(res);
		}

		flp_framerate = new MuiFlip();
		flp_framerate.addFlip('f', ni_framerate);
		flp_framerate.addFlip('t', ni_trigerate);

		// Must run before setMuiDisable, which reads adjstate.triginput and adjstate.trigmode to
		// decide which widgets are active.
		getMuiInput(null); // update state for initial framerate

		// At this point card and card0 are still null, so the card switching in setMuiDisable is
		// skipped by its null check.
		setMuiDisable(camstate);

		box_trig = new MuiBoxN(res,
		"Capture - Trigger", new GridBagLayout(),
		3407872);
		AwtX.gridBagAdd(box_trig, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST,
			lst_trigmode);
		AwtX.gridBagAdd(box_trig, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST,
			flp_framerate);
		AwtX.gridBagAdd(box_trig, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST,
			ni_exposure);
		AwtX.gridBagAdd(box_trig, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST,
			lst_triginput);
		AwtX.gridBagAdd(box_trig, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST,
			dox_trigmode, MuiStyle.getScaledVerticalInsets(50));

		MuiBoxN res1 = new MuiBoxN(res,
		"Capture - Resolution", new GridBagLayout(),
		3407872);
		if (ni_sharpen != null)
		AwtX.gridBagAdd(res1, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST,
			ni_sharpen);
		if (lst_bayeralg != null)
		AwtX.gridBagAdd(res1, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST,
			lst_bayeralg);
		AwtX.gridBagAdd(res1, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST,
			GridBagConstraints.HORIZONTAL, btn_aoiall, MuiStyle.getScaledVerticalInsets());
		AwtX.gridBagAdd(res1, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST,
			GridBagConstraints.HORIZONTAL, btn_aoisub);

		// The names "Capt" and "Trig" given here are the ones setMuiDisable uses to bring the
		// trigger card forward.
		card0 = new MuiCard(393216);
		card0.addCard(res, "Buf", "Capt Buf", box_bufs);
		card0.addCard(res, "Res", "Capt Res", res1);
		card0.addCard(res, "Trig", "Capt Trig", box_trig);

		card = new MuiCard(1310720);
		card.addCard(res, "Capt",
		new MuiBorderPanel(null, null,
		new MuiInsetPanel(card0, 4, 0, 0, 0),
		null,
		box_live));
		card.addCard(res, "Preset", pan_saved);
		if (pan_whitebalance2 != null)
		card.addCard(res, "Clr", "Color", new MuiBox1(res, "Color & White Balance", pan_whitebalance2));

		swingSetLayout(new BorderLayout());
		 swingAdd(BorderLayout.EAST,
		new MuiBox1(title, pan_camctrl));
		 swingAdd(BorderLayout.CENTER,
		new MuiBox1(vidimgobj == null ? pxlib.getBoardName() :
		 pxlib.modelName(pxlib.getConfModel(vidimgobj.getUnitID()), true), card));

		pack();
		setDefaultLocation();
		setVisible(true);

		// When option bit 0x40 is set, hooks are not installed here; the overriding setHooks runs
		// show-and-tell first when it is eventually called.
		if ((options & 0x40) == 0)
			super.setHooks();
	}

	protected void
	setHooks()
	{
		// Show-and-tell is run only in the deferred case, since the constructor otherwise passed
		// it to the control panel.
		if ((_options & 0x40) != 0 && pan_camctrl instanceof SVS285Control)
			pan_camctrl.showAndTell();
		super.setHooks();
	}

	public void
	dispose()
	{
	if (pan_camctrl != null)
	{
		// A camera state of another type is ignored, leaving the keeper's saved state unchanged.
		try { keeper.camstate[getUnitID()] = (SVS285State) pan_camctrl.getCameraState(); }
		catch (ClassCastException _e) {}
		if (pan_camctrl.getRS232Parms().getClass().getName().equals
		 (keeper.camlinkparm[getUnitID()].getClass().getName()))
			keeper.camlinkparm[getUnitID()] = (KxclibCamLinkSerialControlParms) pan_camctrl.getRS232Parms();
		// Cloned again so that later use of this panel's adjstate cannot change the saved copy.
		keeper.adjstate[getUnitID()] = (PIXCIDXXSVS285State) adjstate.clone();
	}
	if (pan_camctrl != null)
		pan_camctrl.dispose();
	if (pan_whitebalance2 != null)
		keeper.wbparm[getUnitID()] = pan_whitebalance2.getParmsCopy();
	super.dispose();
	}

	public static int
	getAdjustPanelType()
	{ return (TYPECAMERACUSTOM); }

	protected void
	snapExsyncParameters
	(RefString text, Object[] objs)
	{ snapParameters(text, objs, box_trig, lst_trigmode); }

	void getMuiInput (Object widget)
	{
	/*
	 * Callback from MuiInput.muiAction or
	 * from OK or Apply button, to
	 * assign MUI widget values to camera state.
	 */
	adjstate.trigmode = dox_trigmode.getTheVar().get();
	// Trigger mode and input are read on every call, whichever widget fired.
	adjstate.triginput = lst_triginput.getTheVar().get();
	adjstate.exposure = ((RefDbl)ni_exposure.getTheVar()).get();
	// Only the rate widget that fired is read; with a null widget both are read, and
	// ni_trigerate's value is the one kept because it is assigned last.
	if (widget == null || widget == ni_framerate)
		adjstate.framerate = ((RefDbl) ni_framerate.getTheVar()).get();
	if (widget == null || widget == ni_trigerate)
		adjstate.framerate = ((RefDbl) ni_trigerate.getTheVar()).get();
	super.getMuiInput(widget);
	} // getMuiInput

	void setMuiInput ()
	{
	/*
	 * Set MUI widget values from current camera state.
	 */
	SVS285State  cam = (SVS285State) camstate;
	// The operating mode list mirrors the camera's state, while every other widget reflects
	// adjstate.
	lst_trigmode.updateVar(cam.trigmode);
	dox_trigmode.updateVar(adjstate.trigmode);
	lst_triginput.updateVar(adjstate.triginput);
	ni_framerate.updateVar(adjstate.framerate);
	ni_trigerate.updateVar(adjstate.framerate);
	ni_exposure.updateVar(adjstate.exposure);
	super.setMuiInput();
	}

	void setMuiDisable(CameraState a_camstate, Kpxvidstate kpxvidstate)
	{
	/*
	 * Set enable/disable states of MUI widgets.
	 */
	SVS285State  cam = (SVS285State) a_camstate;
	// Editable only while the camera control channel is open or offline.
	lst_trigmode.setActive(pan_camctrl.isChannelOpenOrOffline(), 0); // Editable

	// Previous active states are captured so that any widget switching from inactive to active can
	// bring the trigger card forward below.
	boolean wasdox = dox_trigmode.getActive();
	boolean wasinput = lst_triginput.getActive();
	boolean wasframerate = ni_framerate.getActive();
	boolean wasexposure = ni_exposure.getActive();
	boolean wastrigerate = ni_trigerate.getActive();

	// In free-run ('f') every trigger widget is disabled; the frame rate is also disabled by a
	// trigger input or single shot, exposure requires the camera's trigexp to be 'x', and the
	// retrigger period needs an edge input.
	dox_trigmode.setActive
		(cam.trigmode != 'f',
		 0);
	ni_framerate.setActive
		(cam.trigmode != 'f'
		 && adjstate.triginput == 'n'
		 && adjstate.trigmode != 's',
		0);
	ni_exposure.setActive
		(cam.trigmode != 'f'
		 && cam.trigexp == 'x',
		0);
	lst_triginput.setActive
		(cam.trigmode != 'f',
		 0);
	ni_trigerate.setActive
		(adjstate.triginput == '+' || adjstate.triginput == '-',
		0);
	// Edge inputs ('+' or '-') show the retrigger period in place of the controlled frame rate.
	flp_framerate.setFlip(adjstate.triginput == '+' || adjstate.triginput == '-' ? 't' : 'f');
	// bring the trigger card forward when a trigger widget becomes active
	if (!wasdox && dox_trigmode.getActive ()
	 || !wasinput && lst_triginput.getActive ()
	 || !wasframerate && ni_framerate.getActive ()
	 || !wasexposure && ni_exposure.getActive ()
	 || !wastrigerate && ni_trigerate.getActive ())
		try
		{
		// The cards do not exist yet during the constructor's first call; a rejected card name is
		// ignored.
		if (card != null && card0 != null)
			{
			card. setCard ("Capt");
			card0.setCard ("Trig");
			}
		}
		catch (IllegalArgumentException e) {}

	super.setMuiDisable(a_camstate, kpxvidstate);
	} // setMuiDisable

	void setMuiConstraints(CameraState a_camstate, Kpxvidstate kpxvidstate)
	{
	/*
	 * Set value constraints of MUI widgets.
	 */
	SVS285State  cam = (SVS285State) a_camstate;
	// Sets the minimum gap after exposure that prinExsyncCalc uses: 1e-3 seconds, that is 1 ms.
	adjstate.rnl = 1e-3;
	super.setMuiConstraints(a_camstate, kpxvidstate);
	}

	void formatToCameraAndWidgets(CameraState a_camstate, Kpxvidstate kpxvidstate)
	{
	/*
	 * Calculate camera state-relative from format.
	 */
	SVS285State  cam = (SVS285State) a_camstate;
	double exsyncsec, prinsec;
	// Seconds per count, where one count is 1024 camera clocks; the same unit prinExsyncCalc uses
	// to encode.
	double msecpercount
	= 1024/adjstate.camclock;
	int exsync = kpxvidstate.xcdxxformat.exsync & 0xFFFF;
	int prin = kpxvidstate.xcdxxformat.prin & 0xFFFF;
	// PRINC bits 7 to 9 hold a power-of-two divisor; for example PRINC 0x0100 gives divisor 2, so
	// each count is worth four ticks.
	int divisor = (kpxvidstate.xcdxxformat.PRINC & 0x0380) >> 7;
	exsyncsec = exsync * msecpercount
	* Math.pow (2.0, divisor);
	prinsec = prin * msecpercount
	* Math.pow (2.0, divisor);

	// Exposure is exsync time in milliseconds; the frame period is exsync plus prin, so exsync 391
	// and prin 1563 at 25.6 microseconds per tick give about 10 ms and 20 Hz.
	adjstate.exposure = exsyncsec * 1e3;
	adjstate.framerate = 1/ (exsyncsec+prinsec);

	if (cam.trigmode == 'f')
		adjstate.triginput = 'n';
	// Bits 0x01, 0x02 and 0x10 are the inverse of the encoding in widgetsToCameraAndFormat: 0x02
	// alone means continuous with no input, 0x01 marks an edge with 0x10 choosing falling, and
	// neither means the Snap button. All eight masked values are handled.
	switch (kpxvidstate.xcdxxformat.PRINC & 0x13)
		{
		case 0:
		case 0x10:
			adjstate.triginput = 'b';
			adjstate.trigmode = 's';
			break;
		case 1:
		case 3:
			adjstate.triginput = '+';
			adjstate.trigmode = 's';
			break;
		case 2:
		case 0x12:
			adjstate.triginput = 'n';
			adjstate.trigmode = 'c';
			break;
		case 0x11:
		case 0x13:
			adjstate.triginput = '-';
			adjstate.trigmode = 's';
			break;
		}

	framemode(kpxvidstate);

	super.formatToCameraAndWidgets(a_camstate, kpxvidstate);
	}

	void cameraToFormatAndWidgets(CameraState a_camstate, Kpxvidstate kpxvidstate)
	{
	/*
	 * Calculate format from camera state-relative.
	 */
	SVS285State  cam = (SVS285State) a_camstate;
	// Binning nibbles divide the maximum sizes; binning 0x0202 halves both lines per frame and
	// pixels per line.
	kpxvidstate.vidformat.yviddim[1] = adjstate.maxlinframe
		/ ((cam.binning & 0x000F) >> 0);
	kpxvidstate.vidformat.xviddim[1] = adjstate.maxpixline
		/ ((cam.binning & 0x0F00) >> 8);
	// take the camera's exposure when the camera sets it
	if (cam.trigexp == 'p')
		adjstate.exposure = cam.exposure;

	// In free-run the grabber does not generate exposure pulses: edge and continuous bits are
	// cleared, PRINC bit 0x20 is cleared, and both counts are set to their minimum of 1.
	if (cam.trigmode == 'f')
		{
		adjstate.trigmode = 's';
		adjstate.triginput = 'n';
		kpxvidstate.xcdxxformat.PRINC &= ~0x01;
		kpxvidstate.xcdxxformat.PRINC &= ~0x02;
		kpxvidstate.xcdxxformat.PRINC &= ~0x20;
		kpxvidstate.xcdxxformat.exsync = 1;
		kpxvidstate.xcdxxformat.prin = 1;
		}
	else
		{
		prinExsyncCalc(a_camstate, kpxvidstate);
		}

	framemode(kpxvidstate);

	super.cameraToFormatAndWidgets(a_camstate, kpxvidstate);
	}

	void widgetsToCameraAndFormat(CameraState a_camstate, Kpxvidstate kpxvidstate, Object widget)
	{
	/*
	 * Calculate format and camera state-relative from widgets.
	 */
	SVS285State  cam = (SVS285State) a_camstate;

	// PRINC is rebuilt from scratch on each call, so any bit not set below, including the old
	// divisor, is dropped.
	kpxvidstate.xcdxxformat.PRINC = 0;
	kpxvidstate.xcdxxformat.EXSYNC = 0;

		// Limit calculations to rate that camera can meet.
	adjstate.framerate = Math.min (adjstate.framerate, adjstate.maxframerate);

		// Change both trigmode and trigger/expose mode.
	if (widget == lst_triginput && pxlib != null && adjstate.triginput != 'n')
		adjstate.trigmode = 's';
	// Continuous and an external trigger input exclude each other; choosing one from its widget
	// resets the other.
	if (widget == dox_trigmode && pxlib != null && adjstate.trigmode == 'c')
		adjstate.triginput = 'n';
		// when exposure changes, go to max frame rate.
	if (widget == ni_exposure && pxlib != null)
		adjstate.framerate = adjstate.maxframerate;

	// In the switch below, edge inputs set 0x02 as well as 0x01, so the decoded value is 3 or
	// 0x13, while the Snap button clears 0x02 and so overrides Continuous.
	if (adjstate.trigmode == 'c')
		kpxvidstate.xcdxxformat.PRINC |= 0x02;

	switch (adjstate.triginput)
		{
		case 'n':
			kpxvidstate.xcdxxformat.PRINC &= ~0x01;
			break;
		case 'b':
			kpxvidstate.xcdxxformat.PRINC &= ~0x01;
			kpxvidstate.xcdxxformat.PRINC &= ~0x02;
			break;
		case '+':
			kpxvidstate.xcdxxformat.PRINC |= 0x02;
			kpxvidstate.xcdxxformat.PRINC |= 0x01;
			kpxvidstate.xcdxxformat.PRINC &= ~0x10;
			break;
		case '-':
			kpxvidstate.xcdxxformat.PRINC |= 0x02;
			kpxvidstate.xcdxxformat.PRINC |= 0x01;
			kpxvidstate.xcdxxformat.PRINC |= 0x10;
			break;
		}

	// Counts must be computed before framemode, which reads the final PRINC bits.
	prinExsyncCalc(a_camstate, kpxvidstate);
	framemode(kpxvidstate);

	super.widgetsToCameraAndFormat(a_camstate, kpxvidstate, widget);
	} // widgetsToCameraAndFormat

	protected void
	prinExsyncCalc
	(CameraState a_camstate, Kpxvidstate kpxvidstate)
	{
	/*
	 * Calculate exposure and normal frame rate
	 * for longest-exposure (next frame fastest) mode.
	 */
	SVS285State  cam = (SVS285State) a_camstate;

	// Both counts are zeroed and PRINC bit 0x08 is set before new counts are derived from
	// adjstate.
	kpxvidstate.xcdxxformat.prin = kpxvidstate.xcdxxformat.exsync = 0;
	kpxvidstate.xcdxxformat.PRINC |= 0x08;

		double exposuresec = adjstate.exposure/1e3;
		// Whatever part of the frame period the exposure does not fill becomes prin, but never
		// less than rnl. For example, 10 ms at 20 Hz leaves 40 ms; 30 ms at 50 Hz would leave -10
		// ms and is raised to 1 ms, giving about 32 Hz.
		double extrasec = 1.0/adjstate.framerate - exposuresec;
		double prinsec = Math.max (adjstate.rnl, extrasec);
			// Figure actual achievable frame rate.
		adjstate.framerate = 1 / (prinsec + exposuresec);

		// Tick counts in units of 1024 camera clocks.
		double partialexsyncticks = exposuresec / (1024/adjstate.camclock);
		// At 25.6 microseconds per tick, 10 ms is about 390.6 ticks and 40 ms is 1562.5 ticks;
		// both fit in 16 bits, so the divisor stays 0.
		double partialprinticks = prinsec / (1024/adjstate.camclock);
		// Find a power-of-two divisor so both tick counts fit in 16 bits.
		int divisor = 0;
		// Halves both counts until both fit in 16 bits. A 5000 ms exposure is 195312.5 ticks; it
		// is halved twice to 48828.1, giving divisor 2.
		while (divisor < 7)
				{
				if (((int) partialexsyncticks > 0x0000FFFF)
				|| ((int) partialprinticks > 0x0000FFFF))
					;
				else
					break;
				partialexsyncticks /= 2;
				partialprinticks /= 2;
				++divisor;
				}

		// After seven halvings the loop stops without a final check, so counts that are still too
		// large are capped at 0xFFFF.
		if (divisor >= 7)
		   // Clip so that divisor will only be 3 bits in PRINC.
			{
			divisor = 0x0007;
			partialexsyncticks = Math.min (partialexsyncticks, 0xFFFF);
			partialprinticks = Math.min (partialprinticks, 0xFFFF);
			}

		// With a trigger input, no extra period after the exposure.
		if (adjstate.triginput != 'n')
			{
			// The count is forced to one tick, so the achieved frame rate computed above no longer
			// matches the counts in this case.
			partialprinticks = 1;
			}
		// Clamp exposure, changing frame rate accordingly.
		partialexsyncticks = Math.max (1, partialexsyncticks);
		// Clamp period, changing frame rate accordingly.
		partialprinticks = Math.max (1, partialprinticks);
		// Set divisor bits.
		kpxvidstate.xcdxxformat.PRINC &= ~0x0380;
		// The divisor is written to bits 7 to 9, the same bits formatToCameraAndWidgets reads back
		// with (PRINC & 0x0380) >> 7.
		kpxvidstate.xcdxxformat.PRINC |= (divisor << 7);
		kpxvidstate.xcdxxformat.exsync = (short) IntX.round(partialexsyncticks);
		kpxvidstate.xcdxxformat.prin = (short) IntX.round(partialprinticks);
	}

	private void
	framemode(Kpxvidstate kpxvidstate)
	{
	SVS285State  cam = (SVS285State) camstate;
	// Chooses the field periodicity from the camera's mode and the PRINC bits: 1 in free-run, 8
	// for an edge with continuous, 2 for an edge with single shot, 1 for continuous alone and 4
	// when neither bit is set; other combinations leave it unchanged.
	if (cam.trigmode == 'f')
		kpxvidstate.vidformat.is.fieldperiodicity = 1;
	else if ((kpxvidstate.xcdxxformat.PRINC & 0x01) == 1
	 && adjstate.trigmode == 'c'
	 && cam.trigmode != 'f')
		kpxvidstate.vidformat.is.fieldperiodicity = 8;
	else if ((kpxvidstate.xcdxxformat.PRINC & 0x01) == 1
	 && adjstate.trigmode == 's'
	 && cam.trigmode != 'f')
		kpxvidstate.vidformat.is.fieldperiodicity = 2;
	else if ((kpxvidstate.xcdxxformat.PRINC & 0x03) == 2
	 && cam.trigmode != 'f')
		kpxvidstate.vidformat.is.fieldperiodicity = 1;
	else if ((kpxvidstate.xcdxxformat.PRINC & 0x03) == 0
	 && cam.trigmode != 'f')
		kpxvidstate.vidformat.is.fieldperiodicity = 4;
	}

	protected void
	exportCameraToFormat
	(CameraState camstate,
	Kpxvidstate kpxvidstate)
	{
	if (pan_camctrl == null) return;
	try
		{
		// Bytes for the reset, transmit-end, receive-end and init sections come first in
		// cntldata8; they are kept, and the camera's upload stream is appended after them.
		int pre_adj = 
			(kpxvidstate.camcntl.cntlcntreset
			+kpxvidstate.camcntl.cntlcntxmteot
			+kpxvidstate.camcntl.cntlcntrcveot
			+kpxvidstate.camcntl.cntlcntinit);
		byte[] post_adj = pan_camctrl.getUploadDataStream();
		// For example, with 12 leading bytes and a 30-byte upload the new array is 42 bytes long
		// and cntlcntadj becomes 30.
		byte[] adj = new byte[pre_adj + post_adj.length];
		System.arraycopy
			(kpxvidstate.camcntl.cntldata8, 0,
			 adj, 0, pre_adj);
		System.arraycopy
			(post_adj, 0,
			 adj, pre_adj, post_adj.length);
		kpxvidstate.camcntl.cntldata8 = adj;
		kpxvidstate.camcntl.cntlcntadj = post_adj.length;
		// Timeout and retries are only raised, never lowered, so settings that other parts of the
		// format need are kept.
		kpxvidstate.camcntl.cntlrcvtout = Math.max(kpxvidstate.camcntl.cntlrcvtout, pan_camctrl.getUploadDataTimeout());
		kpxvidstate.camcntl.cntlretries = Math.max(kpxvidstate.camcntl.cntlretries, 1 + pan_camctrl.getUploadDataRetries());
			SerialControlParms scp = pan_camctrl.getRS232Parms();
			if (scp != null)
				kpxvidstate.camcntl.cntlparms[0] = 10 * scp.baud;
		}
	catch (SerialControlException _e)
		{ ErrLog.post(this, _e); }
	}

	void
	downloadFormatToCamera
	(CameraState camstate, Kpxcamcntl camcntl)
	{
	/*
	 * Download format to camera.
	 */
	if (camcntl.cntlmode != 4 || camcntl.cntlcntadj == 0)
		return;
	// Adjustments were sent.
	try
		{
		byte[] adj = new byte[camcntl.cntlcntadj];
		// Same offset that exportCameraToFormat used, so the bytes given back are exactly the
		// appended upload stream.
		int offset = 
			camcntl.cntlcntreset+camcntl.cntlcntxmteot
			+camcntl.cntlcntrcveot+camcntl.cntlcntinit;
		System.arraycopy
			(camcntl.cntldata8, offset,
			 adj, 0, adj.length);
		pan_camctrl.setUploadDataStream(adj);
		}
	catch (SerialControlException _e)
		{ ErrLog.post(this, _e); }
	}

	public void
	muiAction
	(Object source, Object subsource, Object action)
	{
	/*
	 * Callback from MuiInput, action for current state-of-interactor.
	 */
	if (source == lst_trigmode)
		{
		// The operating mode is forwarded to the camera control panel's own list, and its handler
		// does the work, so the two lists stay in agreement; it returns without reading the other
		// widgets.
		pan_camctrl.lst_trigmode.updateVar(lst_trigmode.getTheVar().get());
		pan_camctrl.muiAction(pan_camctrl.lst_trigmode, null, null);
		return;
		}
	// Reads widget values into adjstate before the superclass processes the action.
	if (source instanceof MuiInput) getMuiInput(source);
	super.muiAction1(source, subsource);
	}

	private String cameraName
	(int submodel)
	{
	// Submodels not listed in the switch get an empty name.
	String name = "";
	switch (submodel)
		{
		case 8963: name = "SVS084"; break;
		case 8964: name = "SVS204"; break;
		case 8965: name = "SVS204C"; break;
		case 8966: name = "SVS085"; break;
		case 8967: name = "SVS085C"; break;
		case 8968: name = "SVS285"; break;
		case 8969: name = "SVS285C"; break;
		}
	return (name);
	}

	/**
	 * Supplies the color presets used for white balance on the color submodels, enumerated by
	 * index.
	 */
	class WhiteBalance2Panel extends PIXCIDXXWhiteBalance3Panel
	{
		public
		WhiteBalance2Panel
			(CameraControlPanel pan_camctrl, Kpxlib pxlib, VideoImageObj vidimgobj, ImageVorkerVideo imgvwrvideo, PIXCIDXXWhiteBalanceParms parms, int options)
		{ super(pan_camctrl, pxlib, vidimgobj, imgvwrvideo, parms, 0x1000|options); }

		protected String
		nameOfStdFilter()
		{ return (null); }

		protected boolean
		enumModeParms
			(int n, PIXCIDXXWhiteBalanceParms.WBC wbc)
		{

		// An index with no triplet returns false, which ends enumeration; a triplet packs
		// alignment, quality mode and cropping as three bytes.
		if (indexToTriplet(n) == -1)
			return (false);

		int align = (indexToTriplet(n) >> 16) & 0xFF;
		int qmode = (indexToTriplet(n) >> 8) & 0xFF;
		int cropping = (indexToTriplet(n) >> 0) & 0xFF;

		wbc.vidimage = new Kpxvidimage();
		// The cropping code selects bp.arg[0] only while option bit 0x200 is clear; other cropping
		// values leave it unchanged.
		if ((options & 0x200) == 0)
			switch (cropping)
				{
				case 0:
					wbc.vidimage.bp.arg[0] = 0x1B;
					break;
				case 1:
					wbc.vidimage.bp.arg[0] = 0x33;
					break;
				case 2:
					wbc.vidimage.bp.arg[0] = 0x0F;
					break;
				case 3:
					wbc.vidimage.bp.arg[0] = 0x12;
					break;
				case 4:
					wbc.vidimage.bp.arg[0] = 0x00;
					break;
				}

		wbc.vidimage.cs.mode = 0;
		// The case key combines alignment and quality mode; if _ncqmodes() were 2, alignment 1 and
		// quality mode 1 would give 3. An odd key sets cs.mode to 1 and then falls through into
		// the even key below it for the shared settings.
		switch (align * _ncqmodes() + qmode)
			{
			case 3:
				wbc.vidimage.cs.mode = 1;
			case 2:
				wbc.vidimage.cs.order = 1;
						wbc.vidimage.wb.mode = 3;
						wbc.vidimage.wb.brightreference[0][0] = 4577; // r
						wbc.vidimage.wb.brightreference[0][1] = 4109; // g
						wbc.vidimage.wb.brightreference[0][2] = 2628; // b
						wbc.vidimage.wb.brighttarget[0][0] = 4106; // r
						wbc.vidimage.wb.brighttarget[0][1] = 4074; // g
						wbc.vidimage.wb.brighttarget[0][2] = 4010; // b
						wbc.vidimage.wb.darkreference[0][0] = 0;
						wbc.vidimage.wb.gamma[0][0] = 1000;
						wbc.ccintorgb[1][1] = 1.2769374307084655;
						wbc.ccintorgb[1][2] = -0.5224721088816072;
						wbc.ccintorgb[1][3] = 0.190153619845893;
						wbc.ccintorgb[1][4] = .0;
						wbc.ccintorgb[2][1] = -0.11042065129359621;
						wbc.ccintorgb[2][2] = 1.4316786760942832;
						wbc.ccintorgb[2][3] = -0.2510349730271577;
						wbc.ccintorgb[2][4] = .0;
						wbc.ccintorgb[3][1] = -0.2440878582926205;
						wbc.ccintorgb[3][2] = -0.4360933638242635;
						wbc.ccintorgb[3][3] = 1.463848213063515;
						wbc.ccintorgb[3][4] = .0;
						wbc.saturation = 100;
				break;
			case 5:
				wbc.vidimage.cs.mode = 1;
			case 4:
				wbc.vidimage.cs.order = 1;
						wbc.vidimage.wb.mode = 3;
						wbc.vidimage.wb.brightreference[0][0] = 4361; // r
						wbc.vidimage.wb.brightreference[0][1] = 4337; // g
						wbc.vidimage.wb.brightreference[0][2] = 2419; // b
						wbc.vidimage.wb.brighttarget[0][0] = 4108; // r
						wbc.vidimage.wb.brighttarget[0][1] = 4140; // g
						wbc.vidimage.wb.brighttarget[0][2] = 4076; // b
						wbc.vidimage.wb.gamma[0][0] = 1000;
						wbc.ccintorgb[1][1] = 1.2769374307084655;
						wbc.ccintorgb[1][2] = -0.5224721088816072;
						wbc.ccintorgb[1][3] = 0.190153619845893;
						wbc.ccintorgb[1][4] = .0;
						wbc.ccintorgb[2][1] = -0.11042065129359621;
						wbc.ccintorgb[2][2] = 1.4316786760942832;
						wbc.ccintorgb[2][3] = -0.2510349730271577;
						wbc.ccintorgb[2][4] = .0;
						wbc.ccintorgb[3][1] = -0.2440878582926205;
						wbc.ccintorgb[3][2] = -0.4360933638242635;
						wbc.ccintorgb[3][3] = 1.463848213063515;
						wbc.ccintorgb[3][4] = .0;
						wbc.saturation = 100;
				break;
			case 7:
				wbc.vidimage.cs.mode = 1;
			case 6:
				wbc.vidimage.cs.order = 1;
						wbc.vidimage.wb.mode = 3;
						wbc.vidimage.wb.brightreference[0][0] = 5339; // r
						wbc.vidimage.wb.brightreference[0][1] = 3813; // g
						wbc.vidimage.wb.brightreference[0][2] = 2511; // b
						wbc.vidimage.wb.darkreference[0][0] = 0;
						wbc.vidimage.wb.brighttarget[0][0] = 4106; // r
						wbc.vidimage.wb.brighttarget[0][1] = 4138; // g
						wbc.vidimage.wb.brighttarget[0][2] = 4074; // b
						wbc.vidimage.wb.gamma[0][0] = 1000;
						wbc.ccintorgb[1][1] = 1.2769374307084655;
						wbc.ccintorgb[1][2] = -0.5224721088816072;
						wbc.ccintorgb[1][3] = 0.190153619845893;
						wbc.ccintorgb[1][4] = .0;
						wbc.ccintorgb[2][1] = -0.11042065129359621;
						wbc.ccintorgb[2][2] = 1.4316786760942832;
						wbc.ccintorgb[2][3] = -0.2510349730271577;
						wbc.ccintorgb[2][4] = .0;
						wbc.ccintorgb[3][1] = -0.2440878582926205;
						wbc.ccintorgb[3][2] = -0.4360933638242635;
						wbc.ccintorgb[3][3] = 1.463848213063515;
						wbc.ccintorgb[3][4] = .0;
						wbc.saturation = 100;
				break;
			// Keys outside 2 to 7 get no white balance (mode 0) and an identity color matrix.
			default:
				wbc.vidimage.cs.mode = 0;
				wbc.vidimage.cs.order = 1;
				wbc.vidimage.wb.mode = 0;
				wbc.vidimage.wb.gamma[0][0] = 1000;
				wbc.saturation = 100;
				setIdentity(wbc.ccintorgb);
				break;
			} // case

			// The color matrix is copied into csintorgb only when a white balance mode is in use.
			if (wbc.vidimage.wb.mode != 0)
				LinearAlgebra.copy(wbc.ccintorgb, wbc.csintorgb);
			// copy the first channel's settings to each channel
			for (int chan = 0; chan < 2; ++chan)
				{
				// For channel 0 this spreads the first component to components 1 and 2; channel 1
				// then receives all three components of channel 0.
				wbc.vidimage.wb.gamma[chan][2] = wbc.vidimage.wb.gamma[chan][1] = wbc.vidimage.wb.gamma[chan][0] = wbc.vidimage.wb.gamma[0][0];
				wbc.vidimage.wb.darkreference[chan][2] = wbc.vidimage.wb.darkreference[chan][1] = wbc.vidimage.wb.darkreference[chan][0] = wbc.vidimage.wb.darkreference[0][0];
				wbc.vidimage.wb.brighttarget[chan][0] = wbc.vidimage.wb.brighttarget[0][0];
				wbc.vidimage.wb.brighttarget[chan][1] = wbc.vidimage.wb.brighttarget[0][1];
				wbc.vidimage.wb.brighttarget[chan][2] = wbc.vidimage.wb.brighttarget[0][2];
				wbc.vidimage.wb.brightreference[chan][0] = wbc.vidimage.wb.brightreference[0][0];
				wbc.vidimage.wb.brightreference[chan][1] = wbc.vidimage.wb.brightreference[0][1];
				wbc.vidimage.wb.brightreference[chan][2] = wbc.vidimage.wb.brightreference[0][2];
				}

		return (true);
		} // enumModeParms
	} // WhiteBalance2Panel
}
