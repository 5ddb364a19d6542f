/*
 * Builds the capture-adjust window for one camera family on a frame grabber. It keeps two working
 * states, grabber trigger and rate settings in adjstate and camera settings in camstate, and
 * restores and saves both per unit in keeper so they survive from one panel to the next.
 * formatToCameraAndWidgets reads the video format's registers back into those states.
 * cameraToFormatAndWidgets and widgetsToCameraAndFormat write them out, sharing bitdepthToFormat,
 * ratecalc and framemode, which must run in that order because each reads fields the one before
 * sets. The nested WhiteBalance2Panel supplies the color modes for the one submodel that gets a
 * color card.
 */
import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Panel;

/**
 * Adjust panel for PIXCI(R) dxx Cameras having a TeliCSC12M25BMP19 camera's video.
 *
 */

class PIXCIDXXTeliCSC12M25BMP19Adjust
	extends  XCAPCaptureAdjustPanel
	implements MuiInputee
{

	/**
	 * Per-unit storage indexed by getUnitID(); the constructor reads from it and dispose writes
	 * back to it, so settings outlive this panel.
	 */
	final PIXCIDXXTeliCSC12M25BMP19Parms keeper = 
		PIXCIDXXTeliCSC12M25BMP19Parms.keeper;

	/**
	 * Trigger widgets; each is bound to a field of adjstate, except lst_shuttermode, which is
	 * bound to camstate.shuttermode.
	 */
	MuiDoxInput  dox_trigmode;
	MuiNumInput  ni_framerate;
	MuiNumInput  ni_exposure;
	MuiNumInput  ni_trigerate;
	MuiListInput lst_triginput;
	MuiListInput lst_bitpack;
	MuiFlip      flp_framerate;

	/**
	 * Grabber-side working copy; it is also published as captadjparms so the superclass sees the
	 * same object.
	 */
	PIXCIDXXTeliCSC12M25BMP19State adjstate;
	TeliCSC12M25BMP19Control pan_camctrl;

	/**
	 * Submodel selects the camera name, the color card (4364) and the preliminary note card
	 * (4365); model selects bit-packing support.
	 */
	int submodel, model;
	/**
	 * card is the outer tab set and card0 the capture sub-tabs; setMuiDisable uses both to bring
	 * the trigger tab forward.
	 */
	MuiCard card, card0;
	MuiListInput lst_shuttermode;

	MuiStdBtn btn_std;
	/**
	 * Tip dialog for the Controlled Frame Rate; null until first shown and reset to null when the
	 * dialog reports back through muiAction; guarded by synchronized(this).
	 */
	MuiDialog dlg_tip;
	Frase     mesgTip;

	MuiBoxN   box_trig;

/**
 * Constructor.
 *
 * @param  frame
 *                      Display manager parent frame or window.
 *
 * @param pxlib
 *                      Open PIXCI(R) DXX library.
 * @param videoImageObj
 *                      PXL Object associated with this panel.
 *                      May be null.
 * @param mappedVideoImage
 *                      Video image worker.
 *
 * @param flags
 *                      Capture adjust option flags.
 *
 * @param model
 *                      PIXCI(R) model.
 *
 * @param submodel
 *                      Specific camera model ordinal for controlled camera.
 *
 * @param cameraUnitFunction
 *                      Caption of the camera control box.
 *
 */

public
PIXCIDXXTeliCSC12M25BMP19Adjust(
	MuiFrame frame, Kpxlib pxlib,
	VideoImageObj   videoImageObj,
	ImageVorkerVideo mappedVideoImage,
	int flags, int model, int submodel,
	String cameraUnitFunction)
{
	super(frame, pxlib,
		videoImageObj, mappedVideoImage, true, flags);

	this.submodel = submodel;
	this.model = model;

	// Flag bit 1 discards any saved adjust state; otherwise a clone is used so edits stay local
	// until dispose saves them back.
	if ((flags & 1) == 0 &&
		keeper.adjstate[getUnitID()] != null)
		captadjparms = adjstate = (PIXCIDXXTeliCSC12M25BMP19State)
			keeper.adjstate[getUnitID()].clone();
	else captadjparms = adjstate =
		new PIXCIDXXTeliCSC12M25BMP19State(submodel);

	// Same rule for the camera state: flag bit 1 or no saved state gives a fresh
	// TeliCSC12M25BMP19State.
	if ((flags & 1) != 0 ||
		keeper.camstate[getUnitID()] == null)
		keeper.camstate[getUnitID()] =
			new TeliCSC12M25BMP19State();

	if ((flags & 4) == 0 &&
		keeper.camlinkparm[getUnitID()] != null)
	{
	// Reopen the serial link unless offline or camera control is off.
		if (videoImageObj == null ||
			keeper.camstate[getUnitID()].ctrlmode == 'o')
			;
		else keeper.camlinkparm[getUnitID()].open = 1;
	}
	else keeper.camlinkparm[getUnitID()] =
		new KxclibCamLinkSerialControlParms(videoImageObj != null);
	// Work on a clone; keeper's copy is replaced only in dispose.
	camstate = (TeliCSC12M25BMP19State)
		keeper.camstate[getUnitID()].clone();

	MoiFrases frases = new MoiFrases(getClass());

	mesgTip = frases.ftext(
		"The camera manufacturer has not yet specified allowable " +
		"or suggested limits for the Controlled Frame Rate.  " +
		"Image quality will be affected if the Controlled Frame " +
		"Rate is too large.  " +
		"Reduce the Controlled Frame Rate as needed for " +
		"acceptable image quality.");

	// With no video object, the camera control gets placeholder serial parms and control from
	// nullPxlib...; flag 0x40 suppresses its immediate show-and-tell, which setHooks runs later
	// instead.
	camctrl = pan_camctrl =
		new TeliCSC12M25BMP19Control(
			this,
			(TeliCSC12M25BMP19State) camstate,
			videoImageObj==null? nullPxlibCameraLinkSerialControlParms():
				keeper.camlinkparm[getUnitID()],
			cameraUnitFunction,
			cameraName(submodel),
			videoImageObj==null? nullPxlibCameraLinkSerialControl():
				new KxclibCamLinkSerialControl(pxlib, getUnitID()),
			(flags & 0x40) != 0?
				CameraControlPanel.NOSHOWANDTELL: 0);

	Kxcdevinfo kxcdevinfo = ((Kxclib)pxlib).getKxcdevinfo(getUnitID());

	// Mirrors the camera control's own shutter mode list; muiAction forwards changes to that list
	// rather than writing camstate itself.
	lst_shuttermode = new MuiListInput(this,
		new RefIntVar(
			((TeliCSC12M25BMP19State) camstate).shuttermode), frases,
		"Camera Shutter Mode",
		MuiStyle.intWidth, true, 32);
	lst_shuttermode.addItem(frases, "Off", 'o');
	lst_shuttermode.addItem(frases, "Normal", 'n');
    lst_shuttermode.addItem(frases, "Random Trigger", 't');
	lst_shuttermode.fixVar();
	lst_shuttermode.setTip(frases,
		"Camera's operating mode; a duplicate of " +
		"the Shutter Mode control for convenience. " +
		"See the Teli camera's manual for more information.");

// Trigger Panel

	dox_trigmode = new MuiDoxInput(this,
		new RefIntVar(adjstate.trigmode), 0xffffffff,
		true, 131072);
	dox_trigmode.addItem(frases, "Single Shot", 's', true);
	dox_trigmode.addItem(frases, "Continuous", 'c', true);
	dox_trigmode.fixVar();
	dox_trigmode.setTip(frases,
		"In camera modes where initiation of each exposure is controlled " +
		"externally (to the camera), whether the frame grabber is to " +
		"continuously generate periodic exposure pulses.");

	lst_triginput = new MuiListInput(this,
		new RefIntVar(adjstate.triginput), frases,
		"Trigger Input",
		MuiStyle.intWidth, true, 32);
	lst_triginput.addItem(frases, "None", 'n');
	lst_triginput.addItem(frases, "Rising Edge", '+');
	lst_triginput.addItem(frases, "Falling Edge", '-');
	lst_triginput.addItem(frases, "Snap Button", "Button", 'b');

	lst_triginput.fixVar();
	lst_triginput.setTip(frases,
		"In camera modes where initiation of each exposure is controlled " +
		"externally (to the camera), how each single exposure is to be " +
		"triggered: By clicking Snap (no external trigger), the rising edge of " +
		"an external trigger, or the falling edge of an external trigger.");

	lst_bitpack = new MuiListInput(this,
		new RefIntVar(adjstate.bitpack), frases,
		"Bit Packing",
		MuiStyle.intWidth, true, 32);
	lst_bitpack.addItem(frases, "Off", 0);
	// The On choice exists only on fpgaCL2E1Series models whose FPGA level is at least 2, or when
	// no device info is available; elsewhere only Off can be chosen.
	if (fpgaCL2E1Series(model) &&
		(kxcdevinfo == null || kxcdevinfo.fpgalevel >= 2))
		lst_bitpack.addItem(frases, "On", 1);
	lst_bitpack.fixVar();
	lst_bitpack.setTip(frases,
		"With a bit depth of 10 or 12: Select unpacked, Off, for faster " +
		"display rates and processing; select On for a smaller frame buffer, " +
		"more frame buffers in a given amount of memory, and smaller and more " +
		"efficient video to disk files.");

	ni_framerate = new MuiNumInput(this,
		frases, "Controlled Frame Rate", null,
		new RefDblVar(adjstate.framerate),
		new MoiConstraintDblFreq(0.005D, 200D),
		new MoiStrDblFreq(102, 3, MuiStyle.intWidth,
			786438, 262144, 262144),
		new MoiIncDecDbl(1D, 1D, 5, 4),
		MuiStyle.intWidth, -1069481952);
	ni_framerate.setTip(frases,
		"In camera modes where the initiation of each exposure is controlled " +
		"externally (to the camera) and where the frame grabber is " +
		"generating periodic exposure pulses, the period, or rate, " +
		"of the exposure pulses.");

	// Shares adjstate.framerate with ni_framerate, so both widgets show and set the same value.
	ni_trigerate = new MuiNumInput(this,
		frases, "Min. Retrigger Period", null,
		new RefDblVar(adjstate.framerate),
		new MoiConstraintDblFreq(0.005D, 200D),
		new MoiStrDblFreq(102, 3, MuiStyle.intWidth,
			786528, 32, 262144),
		new MoiIncDecDbl(1D, 1D, 5, 4),
		MuiStyle.intWidth, -1069481952);
	ni_trigerate.setTip(frases,
		"The minimum period after application of one " +
		"trigger during which any additional triggers " +
		"to the frame grabber are ignored.");

	// The upper exposure limit is 2^16 times 2^7 times 1000 times a fixed factor;
	// setMuiConstraints reapplies the same pair of bounds.
	ni_exposure = new MuiNumInput(this,
		frases, "Controlled Exposure", null,
		new RefDblVar(adjstate.exposure),
		new MoiConstraintDblTime(
			0.034133333333333335D,
			Math.pow(2D, 16D) * Math.pow(2D, 7D) * 1000D *
			1.2412121212121213e-05D),
		new MoiStrDblTime(102, 3, MuiStyle.intWidth,
			15, 2, 1),
		new MoiIncDecDbl(10D),
		MuiStyle.intWidth, -1069481952);
	ni_exposure.setTip(frases,
		"In camera modes where the duration of each exposure is controlled " +
		"externally (to the camera) and by the frame grabber, the duration " +
		"of the exposure pulses.");

	btn_std = new MuiStdBtn(this,
		512, 64);

	// Only submodel 4364 gets the white balance panel and the Bayer widgets; the Color card below
	// is added only when pan_whitebalance2 is non-null.
	if (submodel == 4364)
	{
		pan_whitebalance2 = new WhiteBalance2Panel(
			pan_camctrl,
			pxlib,
			videoImageObj,
			mappedVideoImage,
			keeper.wbparm[getUnitID()],
			513);
		addBayerSharpenWidget(frases);
		addBayerAlgWidget(frases);
	    }

	addOrientWidget(frases);

	// Seeds adjstate from every widget (null source) and then ghosts the widgets, both before the
	// layout is built.
	getMuiInput(null);
	setMuiDisable(camstate);

// Trigger Panel.

	box_trig = new MuiBoxN(frases, "Trigger", new GridBagLayout(),
		3407872);

	AwtX.gridBagAdd(box_trig,
		1, GridBagConstraints.RELATIVE, 2, 1,
		GridBagConstraints.EAST, lst_shuttermode);

	AwtX.gridBagAdd(box_trig,
		1, GridBagConstraints.RELATIVE, 1, 1,
		GridBagConstraints.EAST, ni_framerate);
	AwtX.gridBagAdd(box_trig,
		1, GridBagConstraints.RELATIVE, 2, 1,
		GridBagConstraints.EAST, ni_exposure);

	AwtX.gridBagAdd(box_trig,
		1, GridBagConstraints.RELATIVE, 2, 1,
		GridBagConstraints.EAST, lst_triginput);

	AwtX.gridBagAdd(box_trig,
		1, GridBagConstraints.RELATIVE, 2, 1,
		GridBagConstraints.EAST, dox_trigmode, MuiStyle.getScaledVerticalInsets(50));


	AwtX.gridBagAdd(box_trig,
		0, 2, 1, 1,
		GridBagConstraints.SOUTHWEST, btn_std);

// Resolution panel:

	MuiBoxN  resbox;
	resbox = new MuiBoxN(frases, "Resolution", new GridBagLayout(),
		3407872);

	// The bit-packing list is placed only on fpgaCL2E1Series models, matching the models on which
	// it can offer On.
	if (fpgaCL2E1Series(model))
	{
		AwtX.gridBagAdd(resbox,
			0, GridBagConstraints.RELATIVE, 1, 1,
			GridBagConstraints.EAST, lst_bitpack);
	}

	AwtX.gridBagAdd(resbox,
		0, GridBagConstraints.RELATIVE, 1, 1,
		GridBagConstraints.EAST, lst_orient);

	AwtX.gridBagAdd(resbox,
		0, GridBagConstraints.RELATIVE, 1, 1,
		GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL,
		btn_aoiall, MuiStyle.getScaledVerticalInsets());
	AwtX.gridBagAdd(resbox,
		0, GridBagConstraints.RELATIVE, 1, 1,
		GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL,
		btn_aoisub);

// Note panel:

	MuiBoxN  notebox;
	notebox = new MuiBoxN(frases, "Note", new GridBagLayout(),
		3407872);

	addPreliminaryWarning(notebox);

// Card Panel:

	card0 = new MuiCard(393216);

	// The preliminary-warning tab appears only for submodel 4365 and only when flag bit 2 is
	// clear.
	if (submodel == 4365 &&
		(flags & 2) == 0)
	{
		card0.addCard(frases, "!!", "Capt !!", notebox);
	}

// Card Panels:
	card0.addCard(frases, "Buf", "Capt Buf", box_bufs);

	card0.addCard(frases, "Res", "Capt Res", resbox);

	card0.addCard(frases, "Trig", "Capt Trig", box_trig);

	// Outer tabs: Capt wraps card0 beside box_live, Preset holds the saved settings, and Color is
	// optional.
	card = new MuiCard(1310720);

	card.addCard(frases,"Capt", new MuiBox1(
		frases, "Capture",
		new MuiBorderPanel(null,null, card0,null, box_live)));

	card.addCard(frases,"Preset",pan_saved);

	if (pan_whitebalance2 != null)
		card.addCard(frases,"Color", new MuiBox1(
			frases, "Color & White Balance",
			pan_whitebalance2));

	swingSetLayout(new BorderLayout());
	swingAdd("Center", new MuiBox1(
		cameraUnitFunction, pan_camctrl));

	// The west box is captioned with the board name when offline, otherwise with the configured
	// model name for this unit.
	swingAdd("West",
		new MuiBox1(
			videoImageObj==null?
				pxlib.getBoardName():
				pxlib.modelName(
					pxlib.getConfModel(videoImageObj.getUnitID()),
					true),
			card));

	pack();

	setDefaultLocation();
	setVisible(true);

	// With flag 0x40 the hooks are deferred; the overriding setHooks runs them along with
	// showAndTell.
	if ((flags & 0x40) == 0)
		super.setHooks();
	}

/**
 * Perform configuration actions AFTER panel completely assembled and
 * shown.
 * <p>
 * During initial panel construction, our call to setHooks()
 * was skipped.  This method performs all actions of setHooks() plus
 * any actions desired after the panel is completely assembled and shown.
 * The default subclass method calls the parent method.
 *
 */
	@Override
	protected void
setHooks()
{
	// Only in the deferred (0x40) case does the camera control's show-and-tell run here, before
	// the parent hooks.
	if ((_options & 0x40) != 0 &&
		pan_camctrl instanceof TeliCSC12M25BMP19Control)
	{
		pan_camctrl.showAndTell();
	}

	super.setHooks();
}



/**
 * Close/dispose panel.
 *
 */
	@Override
	public void
dispose()
{
	// State is saved before pan_camctrl.dispose() below, because afterwards the camera control can
	// no longer be asked for it.
	if (pan_camctrl != null)
	{
		try
		{
			// If the control reports a state of another class, the saved camera state is left
			// unchanged.
			keeper.camstate[getUnitID()] =
				(TeliCSC12M25BMP19State)
				pan_camctrl.getCameraState();
		}
		catch (ClassCastException ex)
			{;}

		// The serial parms are stored back only when their class matches the stored one, so the
		// cast cannot fail; otherwise keeper keeps its existing parms.
		if (pan_camctrl.getRS232Parms().getClass().getName().equals(
			keeper.camlinkparm[getUnitID()].getClass().getName()))
		{
			keeper.camlinkparm[getUnitID()] =
				(KxclibCamLinkSerialControlParms)
				pan_camctrl.getRS232Parms();
		}

		keeper.adjstate[getUnitID()] =
			(PIXCIDXXTeliCSC12M25BMP19State)
			adjstate.clone();
	}

	if (pan_camctrl != null)
		pan_camctrl.dispose();

	if (pan_whitebalance2 != null)
	{
		// White balance settings are copied out so a later panel for this unit starts from them.
		keeper.wbparm[getUnitID()] = pan_whitebalance2.getParmsCopy();
	}

	super.dispose();
}

/**
 * Return the adjust panel type.
 *
 * @return     Adjust panel type.
 */

	public static int
getAdjustPanelType()
{
	return TYPECAMERACUSTOM;
}

/**
 * Snap values of the trigger widgets onto current states.
 *
 * @param s_errinfo    receives information about an
 *                     invalid parameter.
 *
 * @param msginfo      an Object array to receive information to
 *                     compose a useful error message.
 */

	@Override
	protected void
snapExsyncParameters(
	RefString s_errinfo,
	Object[]  msginfo)

{

// Snap values of all widgets onto current states.
	snapParameters(s_errinfo, msginfo, box_trig,
		lst_shuttermode);
}

/**
 * Retrieve widget contents.
 *
 * @param source
 *               If not null, then restrict update
 *               to only the indicated widget.
 */

	@Override
	void
getMuiInput(Object source)
{
	// Lists, the trigger mode and exposure are always read; the two rate widgets are read only
	// when they are the source or when every widget is read.
	adjstate.bitpack = lst_bitpack.getTheVar().get();
	adjstate.trigmode = dox_trigmode.getTheVar().get();
	adjstate.triginput = lst_triginput.getTheVar().get();
	adjstate.exposure = ((RefDbl) ni_exposure.getTheVar()).get();

	if (source == null || source == ni_framerate)
		adjstate.framerate =
			((RefDbl) ni_framerate.getTheVar()).get();

	// When source is null this read comes after ni_framerate's, so ni_trigerate's value is the one
	// that stays in adjstate.framerate.
	if (source == null || source == ni_trigerate)
		adjstate.framerate =
			((RefDbl) ni_trigerate.getTheVar()).get();

	super.getMuiInput(source);
}

/**
 * Set widget contents from variables.
 */

	@Override
	void
setMuiInput()
{
	// Pushes state into widgets, the reverse of getMuiInput; the shutter mode comes from camstate,
	// everything else from adjstate.
	lst_shuttermode.updateVar(
		((TeliCSC12M25BMP19State) camstate).shuttermode);

	dox_trigmode.updateVar(adjstate.trigmode);
	ni_framerate.updateVar(adjstate.framerate);
	ni_trigerate.updateVar(adjstate.framerate);
	ni_exposure.updateVar(adjstate.exposure);
	lst_triginput.updateVar(adjstate.triginput);
	lst_bitpack.updateVar(adjstate.bitpack);

	super.setMuiInput();
}

/**
 * Ghost inactive widgets.
 *
 * @param cstate
 *               Pointer to camera state descriptor structure.
 *
 * @param phystate
 *               Pointer to PXL vidstate descriptor structure.
 */

	@Override
	void
setMuiDisable(CameraState cstate, Kpxvidstate phystate)
{
	TeliCSC12M25BMP19State state = (TeliCSC12M25BMP19State) cstate;
	boolean active;

	// Shutter mode is editable whenever the serial channel is open or the panel is offline.
	lst_shuttermode.setActive(
		pan_camctrl.isChannelOpenOrOffline(), 0);

	// Low 4 bits of bitdepth are the pixel depth; packing is offered only for depths other than 8,
	// e.g. 10 or 12.
	lst_bitpack.setActive(
		(state.bitdepth&((1<<4)-1)) != 8,
		0);

	// Records the active flags before the update so that newly enabled widgets can be detected
	// below.
	active = dox_trigmode.getActive();
	boolean active1 = ni_framerate.getActive();
	boolean active2 = ni_exposure.getActive();
	boolean active3 = lst_triginput.getActive();
	boolean active4 = ni_trigerate.getActive();

	boolean online = pan_camctrl.isChannelOpenOrOffline();
	dox_trigmode.setActive(online &&
		state.shuttermode == 't', 0);
	// The frame rate applies only under random-trigger shutter with no trigger input in continuous
	// mode, i.e. when the grabber generates the pulses itself.
	ni_framerate.setActive(online &&
		adjstate.triginput == 'n' && adjstate.trigmode == 'c' && 
		state.shuttermode == 't', 0);
	// Exposure is grabber-controlled only when the camera's trigshut is 'p'.
	ni_exposure.setActive(online &&
		state.shuttermode == 't' &&
		state.trigshut == 'p', 0);
	lst_triginput.setActive(online &&
		state.shuttermode == 't', 0);

	// If any widget has just become active, show the trigger card.
	if ((!active  && dox_trigmode.getActive())  ||
		(!active1 && ni_framerate.getActive())   ||
		(!active2 && ni_exposure.getActive())    ||
		(!active3 && lst_triginput.getActive()) ||
		(!active4 && ni_trigerate.getActive()))
	{
		// Switching cards can throw IllegalArgumentException if a card name is absent; that is
		// ignored and the tabs stay as they are.
		try
		{
			if (card != null && card0 != null)
			{
				card.setCard("Capt");
				card0.setCard("Trig");
			}
		}
		catch (IllegalArgumentException ex)
			{;}
	}

	super.setMuiDisable(cstate, phystate);
}

/**
 * Maintain widget, camera, and video format constraints.
 *
 * @param cstate
 *               Pointer to camera state descriptor structure
 *
 * @param phystate
 *               Pointer to PXL vidstate descriptor structure.
 */

	@Override
	void
setMuiConstraints(CameraState cstate, Kpxvidstate phystate)
{
	TeliCSC12M25BMP19State state = (TeliCSC12M25BMP19State) cstate;

	// The rate ceiling comes from adjstate.maxframerate, which cameraToFormatAndWidgets sets from
	// scan mode, subsampling and clmode.
	ni_framerate.setConstraintsAndFix(
		new MoiConstraintDblFreq(1D/200D, adjstate.maxframerate));
	ni_trigerate.setConstraintsAndFix(
		new MoiConstraintDblFreq(1D/200D, adjstate.maxframerate));

	double minexp = 0.034133333333333335D;
	double maxexp = Math.pow(2D, 16D) * Math.pow(2D, 7D) * 1000D *
		1.2412121212121213e-05D;
	double minrate = 1D/200D;
	double maxrate = adjstate.maxframerate;

	ni_exposure.setConstraintsAndFix(
		new MoiConstraintDblTime(minexp, maxexp));

	ni_framerate.setConstraintsAndFix(
		new MoiConstraintDblFreq(minrate, maxrate));

	ni_trigerate.setConstraintsAndFix(
		new MoiConstraintDblFreq(minrate, maxrate));

	// Clamps the stored values too, so adjstate never holds an out-of-range value even if a widget
	// has not yet been fixed.
	adjstate.exposure =
		Math.min(maxexp, Math.max(minexp, adjstate.exposure));

	adjstate.framerate =
		Math.min(maxrate, Math.max(minrate, adjstate.framerate));

	super.setMuiConstraints(cstate, phystate);
}

/**
 * Determine camera/format/widget parameters based on current
 * PXL format parameters.
 *
 * @param  cstate
 *                   Pointer to structure containing state of
 *                   the camera.
 *
 * @param  phystate
 *                   Pointer to PXL vidstate descriptor structure.
 *
 */

	@Override
	void
formatToCameraAndWidgets(
	CameraState cstate, Kpxvidstate phystate)
{
	TeliCSC12M25BMP19State state = (TeliCSC12M25BMP19State) cstate;

	// For 8-bit formats the 0x10 flag bit of bitdepth is kept and only the depth is replaced;
	// other depths overwrite the whole value.
	if (phystate.vidformat.dat.pixbits[0][0][1] == 8)
		state.bitdepth = (state.bitdepth&0x10)|
			phystate.vidformat.dat.pixbits[0][0][1];
	else state.bitdepth = phystate.vidformat.dat.pixbits[0][0][1];

	// Four pixels per clock is read back as clmode 'm', anything else as 'b', matching what
	// cameraToFormatAndWidgets writes.
	state.clmode =
		phystate.vidformat.is.pixelsperclock == 4?
		'm': 'b';

	// Packing is read only for depths above 8, from the 0x1000 bit of pixmems that
	// bitdepthToFormat sets for packed 10-bit.
	if (phystate.vidformat.dat.pixbits[0][0][1] > 8)
		adjstate.bitpack =
			(phystate.vidformat.dat.pixmems[0]&0x1000) != 0?
			1: 0;


	// Pixel width 1 means no binning or subsampling: a full-size image keeps a 'w' or 'n' scan
	// mode, any other size is treated as an AOI.
	if (phystate.vidformat.pixelwidth[0] == 1)
	{

	// Full image or AOI.
		if (phystate.vidformat.xviddim[1] == state.MAXWIDTH &&
			phystate.vidformat.yviddim[1] == state.MAXHEIGHT)
		{
		// Full image.
			state.aoiHeight[0] = phystate.vidformat.yviddim[1];
			state.aoiWidth[0]  = phystate.vidformat.xviddim[1];
			if (state.scanmode=='w' ||
				state.scanmode=='n')
				;
			else state.scanmode = 'n';
		}
		else
		{
		// AOI.
			int height;
			int width;

			height = state.aoiHeight[0];
			width  = state.aoiWidth[0];
			// Sums the stacked AOIs: side by side ('h') widths add, otherwise heights add; if the
			// total differs from the format, the AOI collapses to a single region of the format's
			// size.
			for (int i = 1; i < state.aoiN; i++)
			{
				if (state.aoiNMode=='h')
					width += state.aoiWidth[i];
				else height += state.aoiHeight[i];
			}
			if (width !=
					phystate.vidformat.xviddim[1] ||
				height != phystate.vidformat.yviddim[1])
			{
				state.aoiHeight[0] = phystate.vidformat.yviddim[1];
				state.aoiWidth[0]  = phystate.vidformat.xviddim[1];
					// Just the one.
				state.aoiN = 1;
			}
			state.scanmode = 'w';
		}
	}

	// Pixel width 5 is what cameraToFormatAndWidgets writes for scan mode 'b'; widths 2, 4 and 8
	// are the subsampling factors of mode 's'.
	if (phystate.vidformat.pixelwidth[0] == 5)
		state.scanmode = 'b';

	if (phystate.vidformat.pixelwidth[0] == 2 ||
		phystate.vidformat.pixelwidth[0] == 4 ||
		phystate.vidformat.pixelwidth[0] == 8)
		state.scanmode='s';

	// Reverses ratecalc: each count is in units of 1024/camclock scaled by 2^c, where c is PRINC
	// bits 7 to 9; e.g. PRINC 0x100 gives c 2, so exsync 1000 gives 4000 units of trint.
	double trint = 1024D/adjstate.camclock;
	int exsync = (phystate.xcdxxformat.exsync&0xFFFF);
	int prin = (phystate.xcdxxformat.prin & 0xFFFF);
	int c = 
		(phystate.xcdxxformat.PRINC&0x380)>>7;
	double expms = exsync*trint*Math.pow(2D, c);
	double prms = prin*trint*Math.pow(2D, c);
	adjstate.exposure = expms*1E06;
	// The rate is one over the total period: exposure plus the rest interval plus adjstate.trt.
	adjstate.framerate = (1D/(expms+prms+adjstate.trt));

	// With trigshut 'f' the exposure comes from the camera state, scaled by 1000, instead of from
	// the grabber counts.
	if (state.trigshut == 'f')
	{
		adjstate.exposure = state.exposure*1000D;
	}

	// Inverse of the PRINC bits that widgetsToCameraAndFormat writes: bit 0x01 is the external
	// trigger, 0x02 is set for continuous and edge triggers, and 0x10 picks the falling edge; e.g.
	// '-' writes 0x13 and reads back as '-'.
	switch (phystate.xcdxxformat.PRINC&0x13)
	{
	case 0:
	case 0x10:
		adjstate.triginput = 'b';	// Normal snap.
		adjstate.trigmode = 's';
		break;
	case 0x01:
	case 0x03:
		adjstate.triginput = '+';	// Rising edge trigger.
		adjstate.trigmode = 's';
		break;
	case 0x02:
	case 0x12:
		adjstate.triginput = 'n';	// Continuous.
		adjstate.trigmode = 'c';
		break;
	case 0x11:
	case 0x13:
		adjstate.triginput = '-';	// Falling edge trigger
		adjstate.trigmode = 's';
		break;
	default:
		break;
	}

	// Recomputes fieldperiodicity from the PRINC bits and trigger mode just decoded.
	framemode(phystate);

	super.formatToCameraAndWidgets(cstate, phystate);
}

	private void
bitdepthToFormat(
	TeliCSC12M25BMP19State state, Kpxvidstate phystate)
{
	// Writes the depth (low 4 bits of bitdepth) to both pixbits entries, then picks storage:
	// 8-bit, packed 10-bit, or 2 bytes per pixel for everything else.
	phystate.vidformat.dat.pixbits[0][0][0] =
		state.bitdepth&((1 << 4)-1);
	phystate.vidformat.dat.pixbits[0][0][1] =
		state.bitdepth&((1 << 4)-1);

	if ((state.bitdepth&((1 << 4)-1)) == 8)
	{
	// 8-bit.
		phystate.vidformat.dat.pixmems[0] = 1;
			// 1 byte per pixel.
		phystate.vidformat.xviddim[3] = 4;
		phystate.vidformat.xdatdim[3] = 4;
	}

	else if ((fpgaCL2E1Series(model) || XXAP.okObscureRD()) &&
		adjstate.bitpack==1 &&
		(state.bitdepth&((1 << 4)-1)) == 10)
	{
	// 10-bit packed.
		phystate.vidformat.dat.pixmems[0] = 0x1005;
		phystate.vidformat.xviddim[3] = 4;
		phystate.vidformat.xdatdim[3] = 4;
	}

	else
	{
	// Unpacked.
		phystate.vidformat.dat.pixmems[0] = 2;
			// 2 bytes per pixel.
		phystate.vidformat.xviddim[3] = 2;
		phystate.vidformat.xdatdim[3] = 2;
	}
}

/**
 * Determine camera/format/widget parameters based on current
 * camera parameters.
 *
 * @param cstate
 *               Pointer to camera state descriptor structure.
 *
 * @param phystate
 *               Pointer to PXL vidstate descriptor structure.
 */

	@Override
	void
cameraToFormatAndWidgets(CameraState cstate, Kpxvidstate phystate)
{
	TeliCSC12M25BMP19State state = (TeliCSC12M25BMP19State) cstate;

	// Scan mode 'b' halves both dimensions and sets pixel width and height 5; the rate ceiling is
	// 63 with clmode 'm', otherwise 31.5.
	if (state.scanmode == 'b')
	{
		phystate.vidformat.yviddim[1] = state.MAXHEIGHT/2;
		phystate.vidformat.xviddim[1] = state.MAXWIDTH/2;

		phystate.vidformat.pixelwidth[0] = 5;
		phystate.vidformat.pixelwidth[1] = 5;
		phystate.vidformat.pixelheight[0] = 5;
		phystate.vidformat.pixelheight[1] = 5;

		adjstate.maxframerate =
			state.clmode ==
			'm'?
			126D/2D: 126D/4D;
	}
	else if (state.scanmode == 's')
	{
		// subsample packs the horizontal factor in its high byte and the vertical factor in its
		// low byte; e.g. 0x0404 gives pixel width and height 4 and a quarter of MAXWIDTH by
		// MAXHEIGHT.
		phystate.vidformat.yviddim[1] =
			state.MAXHEIGHT / (state.subsample&0xFF);
		phystate.vidformat.xviddim[1] =
			state.MAXWIDTH / (state.subsample >> 8);

		phystate.vidformat.pixelwidth[0] = (state.subsample >> 8);
		phystate.vidformat.pixelwidth[1] = (state.subsample >> 8);
		phystate.vidformat.pixelheight[0] = (state.subsample&0xFF);
		phystate.vidformat.pixelheight[1] = (state.subsample&0xFF);

		// The ceiling follows the vertical factor only: 2, 4 and 8 give 50, 100 and 200 with
		// clmode 'm', halved otherwise; any other factor uses the factor-2 values.
		switch (state.subsample&0xFF)
		{
		case 2:
			adjstate.maxframerate =
				state.clmode ==
				'm'?
				50D: 25D;
			break;
		case 4:
			adjstate.maxframerate =
				state.clmode ==
				'm'?
				100D: 50D;
			break;
		case 8:
			adjstate.maxframerate =
				state.clmode ==
				'm'?
				200D: 100D;
			break;
		default:
			adjstate.maxframerate =
				state.clmode ==
				'm'?
				50D: 25D;
			break;
		}
	}
	else
	{
		// AOI or full mode: the format size is the sum of the stacked AOIs, using the same rule
		// that formatToCameraAndWidgets applies when reading back.
		phystate.vidformat.yviddim[1] = state.aoiHeight[0];
		phystate.vidformat.xviddim[1]  = state.aoiWidth[0];

		for (int i = 1; i < state.aoiN; i++)
		{
			if (state.aoiNMode=='h')
				phystate.vidformat.xviddim[1] += state.aoiWidth[i];
			else phystate.vidformat.yviddim[1] += state.aoiHeight[i];
		}

		phystate.vidformat.pixelwidth[0] = 1;
		phystate.vidformat.pixelwidth[1] = 1;
		phystate.vidformat.pixelheight[0] = 1;
		phystate.vidformat.pixelheight[1] = 1;

		adjstate.maxframerate =
			state.clmode ==
			'm'?
			50D/2D: 50D/4D;
	}

	// Bit 4 of PRINC is cleared first so that it ends up reflecting only the current polarity.
	phystate.xcdxxformat.PRINC&= ~4;
	if (state.trigpolarity == 'n')
		phystate.xcdxxformat.PRINC|= 4;
			// Invert trigger polarity.

	phystate.vidformat.is.pixelsperclock
		= state.clmode == 'm'? 4: 2;

	bitdepthToFormat(state, phystate);

	if (state.trigshut=='f')
	{
		adjstate.exposure = state.exposure * 1000D;
	}

	// Under random trigger the counts are computed from the rates; otherwise the grabber's
	// triggering is turned off and the counts are set to their minimum of 1.
	if (state.shuttermode=='t')
	{
		ratecalc(cstate, phystate);
	}
	else
	{
	// Trigger Off or Normal.
		adjstate.trigmode = 's';
		adjstate.triginput = 'n';
		phystate.xcdxxformat.PRINC&= ~1;
		phystate.xcdxxformat.PRINC&= ~2;
		phystate.xcdxxformat.exsync = 1;
		phystate.xcdxxformat.prin = 1;
	}

	// Clears bit 0x40 of PRINC on every pass through this path.
	phystate.xcdxxformat.PRINC&= ~0x40;

	framemode(phystate);

	super.cameraToFormatAndWidgets(cstate, phystate);
}

/**
 * Update variables and camera state from modified widgets.
 *
 * @param cstate
 *               Pointer to camera state descriptor structure.
 *
 * @param phystate
 *               Pointer to PXL vidstate descriptor structure.
 *
 * @param source
 *               The widget that changed.
 */


	@Override
	void
widgetsToCameraAndFormat(
	CameraState cstate, Kpxvidstate phystate, Object source)
{
	TeliCSC12M25BMP19State state = (TeliCSC12M25BMP19State) cstate;

	// PRINC is rebuilt from scratch here; the clock divider bits are restored by ratecalc further
	// down.
	phystate.xcdxxformat.PRINC = 0;
	phystate.xcdxxformat.EXSYNC = 0;

	if (state.trigpolarity == 'n')
		phystate.xcdxxformat.PRINC|= 4;

	// Choosing any trigger input forces single shot, and choosing continuous mode below forces
	// input 'n', so the two choices cannot conflict.
	if (source == lst_triginput && pxlib != null)
	{
	// User changed Trigger Input
		if (adjstate.triginput != 'n')
		{
		//  single-shot
			adjstate.trigmode =  's';
		}
	}

	if (source == dox_trigmode && pxlib != null)
	{
	// User changed Trigger Mode
		if (adjstate.trigmode =='c')
		{
		// continuous
			adjstate.triginput =  'n';
		}
	}

	if (adjstate.trigmode == 'c')
	// continuous
		phystate.xcdxxformat.PRINC|= 2;

	// A new exposure resets the rate to its ceiling; ratecalc then lengthens the rest interval as
	// needed.
	if (source == ni_exposure)
	{
		adjstate.framerate = adjstate.maxframerate;
	}


	// The trigger input decides bits 0x01, 0x02 and 0x10; 'b' clears the continuous bit set just
	// above.
	switch (adjstate.triginput)
	{
	case 'n':
		// none (continuous)
		phystate.xcdxxformat.PRINC&= ~1;
		break;

	case 'b':
		// snap button
		phystate.xcdxxformat.PRINC&= ~1;
		phystate.xcdxxformat.PRINC&= ~2;
		break;

	case '-':
		// falling edge trigger
		phystate.xcdxxformat.PRINC|= 2;
		phystate.xcdxxformat.PRINC|= 1;
		phystate.xcdxxformat.PRINC|= 0x10;
		break;

	case '+':
		// rising edge trigger
		phystate.xcdxxformat.PRINC|= 2;
		phystate.xcdxxformat.PRINC|= 1;
		phystate.xcdxxformat.PRINC&= ~0x10;
		break;

	default:
		break;
	}

	// Order matters: framemode reads the PRINC bits that the switch above and ratecalc have set.
	bitdepthToFormat(state, phystate);

	ratecalc(cstate, phystate);

	framemode(phystate);
	super.widgetsToCameraAndFormat(cstate, phystate, source);
}

	private void
ratecalc(CameraState cstate, Kpxvidstate phystate)
{
	TeliCSC12M25BMP19State state = (TeliCSC12M25BMP19State) cstate;

	// Converts exposure and rate into 16-bit exsync and prin counts with a shared power-of-two
	// divider. Example: rate 10, trt 0.001 s, exposure 0.02 s and ceiling 25 give a rest interval
	// of max(0.079, 0.04) = 0.079 s.
	phystate.xcdxxformat.prin = 0;
	phystate.xcdxxformat.exsync = 0;

	double minprint =
		1D/adjstate.maxframerate;

	adjstate.framerate = Math.min(adjstate.framerate, adjstate.maxframerate);

	double t =
		1024D/adjstate.camclock;
	double exp = adjstate.exposure/1E06;
		// secs
	double prin = Math.max(1D/
				adjstate.framerate-adjstate.trt-exp, minprint);
		// secs

	exp/= t;
	prin/= t;
	int c = 0;
	// Halves both counts until they fit in 16 bits, at most 7 times; e.g. an exposure of 200000
	// units becomes 50000 with c = 2, and the same c is applied to prin.
	while (c < 7 && ((int)exp > 65535 || (int)prin > 65535))
	{
		exp/= 2;
		prin/= 2;
		++c;
	}

	prin = Math.min(prin, 0xFFFF);
	exp = Math.min(exp, 0xFFFF);

	// With an external trigger or snap input, the rest interval is not used for timing, so it is
	// set to the floor of 4 on the next lines.
	if (adjstate.triginput != 'n')
		prin = 1;

	exp = Math.max(1, exp);
	prin = Math.max(4, prin);

	// c fits the 3 bits 0x380 because the loop stops at 7; formatToCameraAndWidgets reads it back
	// from the same bits.
	phystate.xcdxxformat.PRINC&= ~0x380;
	phystate.xcdxxformat.PRINC|= (c<<7);	// clockdiv.
	phystate.xcdxxformat.exsync =
		(short)IntX.round(exp);
	phystate.xcdxxformat.prin =
		(short)IntX.round(prin);
}

/**
 * Set frame mode from camera and format parameters.
 *
 * @param phystate
 *               Pointer to video format descriptor.
 */

	private void
framemode(Kpxvidstate phystate)
{
	TeliCSC12M25BMP19State state = 
		(TeliCSC12M25BMP19State) camstate;

	// Any shutter mode except random trigger uses periodicity 1 and skips the trigger decoding
	// below.
	if (state.shuttermode != 't')
	{
		phystate.vidformat.is.fieldperiodicity = 0x1;
		return;
	}

	// External trigger in continuous mode gives 8, in single shot 2; continuous without external
	// trigger gives 1; neither bit set (snap) gives 4.
	if (
		(phystate.xcdxxformat.PRINC&1)==1 && 
		adjstate.trigmode == 'c' && 
		state.shuttermode=='t')
	{
		phystate.vidformat.is.fieldperiodicity = 0x8;
	}
		else if (
			(phystate.xcdxxformat.PRINC&1)==1 && 
			adjstate.trigmode == 's' && 
			state.shuttermode=='t')
		{
			phystate.vidformat.is.fieldperiodicity = 0x2;
		}
		else if (
			(phystate.xcdxxformat.PRINC&3)==2 && 
			state.shuttermode=='t')
		{
					phystate.vidformat.is.fieldperiodicity = 0x1;
			}
			else if (
				(phystate.xcdxxformat.PRINC&3)==0 && 
				state.shuttermode=='t')
			{
				phystate.vidformat.is.fieldperiodicity = 0x4;
			}
}

/**
 * Append the camera's upload data stream to the camera control data.
 */

	@Override
	protected void
exportCameraToFormat(
	CameraState cstate, Kpxvidstate phystate)
{
	if (pan_camctrl == null)
		return;

	try
	{
		// Bytes already in cntldata8 for the reset, transmit, receive and init segments come
		// first; the camera's upload stream is appended after them.
		int preda = 
			phystate.camcntl.cntlcntreset +
			phystate.camcntl.cntlcntxmteot +
			phystate.camcntl.cntlcntrcveot +
			phystate.camcntl.cntlcntinit;

		byte[] mybuf = pan_camctrl.getUploadDataStream();
		byte[] newbuf = new byte[preda + mybuf.length];

		System.arraycopy(phystate.camcntl.cntldata8, 0,
			newbuf, 0, preda);

		System.arraycopy(mybuf, 0,
			newbuf, preda, mybuf.length);

		phystate.camcntl.cntldata8 = newbuf;
		// cntlcntadj records the appended length so downloadFormatToCamera can locate this data at
		// the same offset.
		phystate.camcntl.cntlcntadj = mybuf.length;

// Use the longer of the existing and the camera's upload timeout.

		phystate.camcntl.cntlrcvtout = Math.max(
			phystate.camcntl.cntlrcvtout,
			pan_camctrl.getUploadDataTimeout());

		// At least one more retry than the camera control requests is kept.
		phystate.camcntl.cntlretries = Math.max(
			phystate.camcntl.cntlretries,
			pan_camctrl.getUploadDataRetries() + 1);


	// Report the RS-232 baud.
		SerialControlParms sparms = pan_camctrl.getRS232Parms();
		if (sparms != null)
			phystate.camcntl.cntlparms[0] = sparms.baud * 10;
	}

	catch (SerialControlException ex)
	{
		ErrLog.post(this, ex);
    	}
}

/**
 * Restore the camera's upload data stream from the
 * camera control structure.
 *
 * @param cstate
 *               Pointer to camera state descriptor structure.
 *
 * @param camcntl
 *               Pointer to camera control structure.
 */

	@Override
	void
downloadFormatToCamera(CameraState cstate, Kpxcamcntl camcntl)
{
	if (pan_camctrl == null)
		return;

	// Restores only when the control mode is 4 and a camera stream was appended; otherwise nothing
	// is sent to the camera control.
	if (camcntl.cntlmode == 4 &&
		camcntl.cntlcntadj != 0)
	{
		try
		{
			byte[] mybuf = new byte[camcntl.cntlcntadj];
			System.arraycopy(camcntl.cntldata8,
				camcntl.cntlcntreset +
				camcntl.cntlcntxmteot +
				camcntl.cntlcntrcveot +
				camcntl.cntlcntinit,
				mybuf, 0, mybuf.length);

			pan_camctrl.setUploadDataStream(mybuf);
		}
		catch (SerialControlException ex)
		{
			ErrLog.post(this, ex);
    		}
		return;
	}
}

// Camera model name for the given submodel.

	private String
cameraName(int submodel)
{
	// Unknown submodels get an empty name.
	switch (submodel)
	{
	case 4363:
		return "CSC12M25BMP19";

	case 4364:
		return "CSC12M25CMP19";

	case 4365:
		return "CSC12M25BMP19-01B";

	default:
		return "";
	    }
}

	
/**
 * Handle widget actions.
 * <p>
 * This method implements MuiInputee.
 */

	@Override
	public void
muiAction(Object source, Object who, Object what)
{
	// The shutter mode duplicate hands the change to the camera control's own list, which then
	// updates camstate and the camera; nothing further runs here.
	if (source == lst_shuttermode)
	{
		pan_camctrl.lst_shuttermode.updateVar(
			lst_shuttermode.getTheVar().get());

		pan_camctrl.muiAction(
			pan_camctrl.lst_shuttermode,
			null, null);

		return;
	}

	synchronized (this)
	{
		// The tip dialog reports here when it finishes; clearing the reference makes the next
		// button press create a new dialog.
		if (source instanceof MuiDialog && source == dlg_tip)
		{
			dlg_tip = null;
			return;
		}
	}

	if (source.equals(btn_std) && who instanceof Integer)
		{
		switch (((Integer) who).intValue())
		{
		// Button code 512 shows the frame-rate tip, reusing an open dialog rather than creating a
		// second one.
		case 512:
			synchronized (this)
			{
				if (dlg_tip != null)
				{
					dlg_tip.setVisible(true);
				}
				else
				{
					Frase[] frases =
						Frase.roff(MuiStyle.largeLabelFont(),
							MuiAWT.getScreenWorkWidth()/2, mesgTip);

					dlg_tip = MuiMesgDialog.makeMuiMesgDialog(
						MuiWindowX.parentMuiWindowOf(this), this, false,
						new Frase(MuiWindowX.parentMuiWindowOf(this).
							getTitle()),
						MuiWindowX.parentMuiWindowOf(this).
							getScriptTitle(),
						frases, MuiStyle.largeLabelFont());
				}
			}
			return;
		}
	}

	// Input widgets are read first so that the superclass acts on the updated adjstate.
	if (source instanceof MuiInput)
		getMuiInput(source);

	super.muiAction1(source, who);
	}

/**
 * Convert the display AOI, if any, to widget variables,
 * apply to the camera,
 * and set viewport.
 * <p>
 * This method overrides the default function by inserting
 * the camera's AOI constraints.
 *
 * @param cstate
 *             Pointer to camera state descriptor structure.
 *
 * @param phystate
 *             Pointer to PXL vidstate descriptor structure.
 *             Replaced by updated structure.
 *
 * @param inputrect
 *             Rectangle to convert to the AOI.  Null, if
 *             not applicable.
 *
 * @param img_sel
 *             (display) Selection rectangle corresponding to the AOI.
 *             Null, if not applicable.
 *
 * @param disp_sel
 *             (image) Selection rectangle to convert to the AOI.
 *             Null selects the full image.
 *
 */

	@Override
	protected void
aoiToWidgetsAndCameraAndFormat(
	CameraState cstate, Kpxvidstate phystate,
	Jpxywindow inputrect,
	Jpxywindow img_sel,
	Jpxywindow disp_sel)
{
	TeliCSC12M25BMP19State  state =
		(TeliCSC12M25BMP19State) cstate;

	// With no selection the full sensor is used; otherwise the selection is snapped down to
	// multiples of the scale, with a minimum of one scale step.
	if (disp_sel == null)
	{
		state.aoiLeft[0] = 0;
		state.aoiTop[0] = 0;
		state.aoiWidth[0]  = state.MAXWIDTH;
		state.aoiHeight[0]  = state.MAXHEIGHT;
		state.scanmode = 'w';
		state.aoiN = 1;
	}
	else
	{
	// Overall constraint:
		state.scanmode = 'w';
		state.aoiN = 1;

		// The scale is the least common multiple of the camera modulus and the bytes-per-pixel
		// value from bitdepthToFormat; e.g. with modulus 8 and value 4, nwx 13 becomes 8 and width
		// 5 becomes 8.
		int xscale =
			IntX.lcm(state.MODWIDTH,
				Math.max(1, phystate.vidformat.xdatdim[3]));
		int yscale =
			IntX.lcm(state.MODHEIGHT,
				Math.max(1, phystate.vidformat.ydatdim[3]));

		state.aoiLeft[0] =
			xscale*(disp_sel.nwx / xscale);
		state.aoiTop[0] =
			yscale*(disp_sel.nwy / yscale);
		state.aoiWidth[0] =
			Math.max(xscale, xscale*(disp_sel.xdim() / xscale));
		state.aoiHeight[0] =
			Math.max(yscale, yscale*(disp_sel.ydim() / yscale));
	}

	// Pixel width and height 1 put the format in AOI mode, as formatToCameraAndWidgets reads it.
	phystate.vidres.x.setmaxdatsamples = 3;
	phystate.vidres.x.setmaxvidsamples = 3;
	phystate.vidres.y.setmaxdatsamples = 3;
	phystate.vidres.y.setmaxvidsamples = 3;
	phystate.vidformat.yviddim[1] = state.aoiHeight[0];
	phystate.vidformat.xviddim[1] = state.aoiWidth[0];

	phystate.vidformat.pixelwidth[0] = 1;
	phystate.vidformat.pixelwidth[1] = 1;
	phystate.vidformat.pixelheight[0] = 1;
	phystate.vidformat.pixelheight[1] = 1;

// Set modulo constraints on AOI widgets:
	pan_camctrl.setStateConstraints(null, state);
	pan_camctrl.setMuiConstraints(
		pan_camctrl.ni_aoiN, state);
}

/**
 * Return true, if "sub sample image" button is enabled,
 * false, if disabled (ghosted).
 */

	@Override
	protected boolean
isCaptureSubEnabled(CameraState cstate, Kpxvidstate phystate)
{
	TeliCSC12M25BMP19State  state =
		(TeliCSC12M25BMP19State) cstate;

	// Subsampling is offered only for a single region at full sensor size in both the video and
	// data dimensions.
	if (state.scanmode == 'w' &&
		state.aoiN > 1)
	{
		return false;
	}
	else if (phystate.vidres.x.vidsamples == state.MAXWIDTH &&
		phystate.vidres.x.datsamples == state.MAXWIDTH &&
		phystate.vidres.y.vidsamples == state.MAXHEIGHT &&
		phystate.vidres.y.datsamples == state.MAXHEIGHT)
	{
		return true;
	}
	else
	{
		return false;
	}
        }

/**
 * Return true, if "pass through image" button is enabled,
 * false, if disabled (ghosted).
 */

	@Override
	protected boolean
isCaptureAllEnabled(CameraState cstate, Kpxvidstate phystate)
{
	TeliCSC12M25BMP19State  state =
		(TeliCSC12M25BMP19State) cstate;

	// Pass-through is offered only when the sampled size matches the format, scan mode is 'w', and
	// the image is stacked AOIs or anything other than full sensor size.
	if (phystate.vidres.x.vidsamples != phystate.vidformat.xviddim[1] ||
		phystate.vidres.y.vidsamples != phystate.vidformat.yviddim[1])
	{
		return false;
	}
	else if (state.scanmode !=
		'w')
	{
		return false;
	}
	else if (state.aoiN > 1)
	{
		return true;
	}
	else if (phystate.vidres.x.vidsamples == state.MAXWIDTH &&
		phystate.vidres.x.datsamples == state.MAXWIDTH &&
		phystate.vidres.y.vidsamples == state.MAXHEIGHT &&
		phystate.vidres.y.datsamples == state.MAXHEIGHT)
	{
		return false;
	}
	else
	{
		return true;
	}
	}

/**
 * Color adjustment panel used only for submodel 4364; it offers two color modes and adds a note
 * that these controls are separate from the camera's own color controls.
 */
class WhiteBalance2Panel
	extends PIXCIDXXWhiteBalance3Panel
{

public
WhiteBalance2Panel(
	CameraControlPanel pan_camctrl,
	Kpxlib pxlib,
	VideoImageObj videoImageObj,
	ImageVorkerVideo mappedVideoImage,
	PIXCIDXXWhiteBalanceParms parms,
	int options)
{
	super(pan_camctrl, pxlib, videoImageObj, mappedVideoImage,
		parms, options|0x1000);
}


	@Override
	protected Panel
buildIntroNotePanel()
{
	MuiPanel pan_note = new MuiPanel(new GridBagLayout());

	MoiFrases textr = new MoiFrases(getClass());
	Frase[] frases = null;

	// Wraps the note to a hint-font field width of 7/4 of intWidth and adds one label per wrapped
	// line.
	frases = Frase.roff(
		MuiStyle.hintFont(),
		MuiStyle.getFieldSize((MuiStyle.intWidth*7)/4,
			MuiStyle.hintFont()).width,
		Frase.format(textr.fhint(
			"Note: " +
			"The underlying color controls are in addition to, " +
			"and separate from, " +
			"the camera's color controls.  " +
			"Generally: " +
			"first set white balance via the camera's 'White' tab; " +
			"use these controls for fine tuning and additional enhancements.")) );

	for (int l = 0; l < frases.length; ++l)
	{
		MuiLabel lab_mesg = new MuiLabel(frases[l],
			MuiStyle.hintFont());

		AwtX.gridBagAdd(pan_note,
			0, GridBagConstraints.RELATIVE, 1, 1,
			GridBagConstraints.WEST, lab_mesg);
	}

	return pan_note;
}

	@Override
	protected void
colorBalanceHelp(
	MuiFrame frame,
	Frase title,
	String help)
{
	MoiFrases textr = new MoiFrases(getClass());

	// Shows a fixed step-by-step help text wrapped to half the screen work width, instead of the
	// help passed in.
	Frase[] frases = Frase.roff(
		MuiStyle.largeLabelFont(),
		MuiAWT.getScreenWorkWidth()/2,
		textr.ftext(
			"For most common illumination conditions:\n" +
			"a) Choose one of the predefined color qualities, trading quality for speed,\n" +
			"b) Cover lens and do 'Adjust Black Balance',\n" +
			"c) Point camera at white target, but preferably a target not using fluorescent brighteners, and do 'Adjust White Balance'.\n" +
			"d) Optionally, point the camera at a Macbeth chart and do 'Advanced Color Space Calibration'."));

	new MuiMesgDialog(frame, title, help, frases,
		MuiStyle.largeLabelFont());
	}

/**
 * Return COLOR qualities modes.
 */

@Override
protected String[]
_ctmodes()
{
  return new String[] {
	"Uncorrected",
	"Corrected"};
}

/**
 * Return number of qualities modes.
 */

@Override
protected int
_nctmodes()
{
	return 2;
}

@Override
protected String
nameOfStdFilter()
{
	return null;
}

/**
 * Configure color engine descriptor for mode indexed by 'index'.
 *
 * @param index
 *                  The coded algorithm mode.
 * @param mode
 *                  The color engine's descriptor to be configured.
 *
 * @return false if unknown index.
 */

	@Override
	protected boolean
enumModeParms(int index, PIXCIDXXWhiteBalanceParms.WBC mode)
{
	// indexToTriplet packs three indices, CT in bits 16 to 23, CQ in bits 8 to 15 and CC in bits 0
	// to 7; -1 marks an unknown index.
	if (indexToTriplet(index) == -1)
		return false;

	int iCT = (indexToTriplet(index) >> 16) & 0xFF;
	int iCQ = (indexToTriplet(index) >>  8) & 0xFF;
	int iCC = (indexToTriplet(index) >>  0) & 0xFF;

	mode.vidimage = new Kpxvidimage();

	// Unless option bit 0x200 is set, CC picks the first Bayer argument; CC values above 4 leave
	// it at its default.
	if ((options & 0x200) == 0)
		switch (iCC)
		{
		case 0:
			mode.vidimage.bp.arg[0] = 27;
			break;
		case 1:
			mode.vidimage.bp.arg[0] = 51;
			break;
		case 2:
			mode.vidimage.bp.arg[0] = 15;
			break;
		case 3:
			mode.vidimage.bp.arg[0] = 18;
			break;
		case 4:
			mode.vidimage.bp.arg[0] = 0;
			break;
		default:
			break;
	    	}
	mode.vidimage.cs.mode = 0;

	// Combined index 3 sets cs.mode 1 and then falls through to share index 2's white balance and
	// matrix settings; all other indices get an identity matrix with white balance off.
	switch (iCT*_ncqmodes() + iCQ)
	{
	case 3:
		mode.vidimage.cs.mode = 1;
	case 2:
		mode.vidimage.cs.order = 1;
		mode.vidimage.wb.mode = 3;
		mode.vidimage.wb.brightreference[0][0] = 1000;
		mode.vidimage.wb.brightreference[0][1] = 1000;
		mode.vidimage.wb.brightreference[0][2] = 1000;
		mode.vidimage.wb.brighttarget[0][0] = 1000;
		mode.vidimage.wb.brighttarget[0][1] = 1000;
		mode.vidimage.wb.brighttarget[0][2] = 1000;
		mode.vidimage.wb.darkreference[0][0] = 0;
		mode.vidimage.wb.gamma[0][0] = 1000;

		mode.ccintorgb[1][1] = 1.0;
		mode.ccintorgb[1][2] = 0.0;
		mode.ccintorgb[1][3] = 0.0;
		mode.ccintorgb[1][4] = 0.0;
		mode.ccintorgb[2][1] = 0.0;
		mode.ccintorgb[2][2] = 1.0;
		mode.ccintorgb[2][3] = 0.0;
		mode.ccintorgb[2][4] = 0.0;
		mode.ccintorgb[3][1] = 0.0;
		mode.ccintorgb[3][2] = 0.0;
		mode.ccintorgb[3][3] = 1.0;
		mode.ccintorgb[3][4] = 0.0015;
		mode.saturation = 100;
		break;
	default:
		mode.vidimage.cs.mode = 0;
		mode.vidimage.cs.order = 1;
		mode.vidimage.wb.mode = 0;
		mode.vidimage.wb.gamma[0][0] = 1000;
		mode.saturation = 100;
		setIdentity(mode.ccintorgb);
		break;
	    }

	// When white balance is on, the color correction matrix is also copied into csintorgb.
	if (mode.vidimage.wb.mode != 0)
		LinearAlgebra.copy(mode.ccintorgb, mode.csintorgb);
	
	// Copies row 0's gamma, dark, target and reference values into rows 0 and 1, so all three
	// channels of both rows match channel 0 (gamma and dark) or row 0 (target and reference).
	for (int i = 0; i < 2; ++i)
	{
		int gamma = mode.vidimage.wb.gamma[i][0] = 
			mode.vidimage.wb.gamma[i][1] = 
			mode.vidimage.wb.gamma[i][2] = 
			mode.vidimage.wb.gamma[0][0];

		int dark = mode.vidimage.wb.darkreference[i][0] = 
			mode.vidimage.wb.darkreference[i][1] = 
			mode.vidimage.wb.darkreference[i][2] = 
			mode.vidimage.wb.darkreference[0][0];

		mode.vidimage.wb.brighttarget[i][0] = 
			mode.vidimage.wb.brighttarget[0][0];
		mode.vidimage.wb.brighttarget[i][1] =
			mode.vidimage.wb.brighttarget[0][1]; 
		mode.vidimage.wb.brighttarget[i][2] =
			mode.vidimage.wb.brighttarget[0][2]; 

		mode.vidimage.wb.brightreference[i][0] =
			mode.vidimage.wb.brightreference[0][0];
		mode.vidimage.wb.brightreference[i][1] =
			mode.vidimage.wb.brightreference[0][1];
		mode.vidimage.wb.brightreference[i][2] = 
			mode.vidimage.wb.brightreference[0][2];
	}

	return true;
}
	}
}
