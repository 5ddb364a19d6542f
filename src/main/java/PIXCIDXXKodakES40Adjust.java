/*
 * Configures a PIXCI frame grabber's capture format for a family of camera submodels and keeps it
 * in step with an RS-232 camera control panel. The constructor seeds per-unit state from the
 * shared keeper, fixes readout mode and bit depth by submodel, picks one of three camera-control
 * classes, and lays out trigger, resolution, preset and, for two submodels, Toucan pages. Three
 * conversion methods move settings between the camera state, the grabber's video format (chiefly
 * the PRINC bit word and the exsync/prin counters) and the widgets, and share ratecalc and
 * framemode. dispose writes the panel's state back to the keeper so the next panel for the same
 * unit resumes from it.
 */
import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

/**
 PIXCI(r) frame grabber and Kodak/Redlake <I>MegaPlus</I>(r) ES cameras.
 <P>
 This panel configures a PIXCI(r) frame grabber with Kodak ES-4.0 or ES-2.0 cameras (any bit depth or channel count), as selected by the submodel given at construction. Based on the submodel, it also creates an appropriate object for RS-232 control of the camera.

 @see PIXCIDXXKodakES40State
 @see RS232SerialControlParms
 */
class PIXCIDXXKodakES40Adjust extends XCAPCaptureAdjustPanel implements MuiInputee {

/**
 * Holds per-unit arrays (camstate, adjstate, rs232parm, toucanparms) indexed by getUnitID(); they
 * outlive the panel, are read in the constructor and written in dispose.
 */
final PIXCIDXXKodakES40Parms keeper = PIXCIDXXKodakES40Parms.keeper;

/**
 * Shows the camera state's trigMode; muiAction forwards its changes to the camera control's own
 * trigger-mode list instead of applying them here.
 */
MuiListInput lst_videomode;
MuiDoxInput dox_trigmode;
MuiNumInput ni_framerate;
MuiNumInput ni_exposure;

/**
 * Bound to the same adjstate.framerate as ni_framerate; flp_framerate shows only one of the two at
 * a time, chosen in setMuiDisable from the trigger input.
 */
MuiNumInput ni_trigerate;
MuiListInput lst_triginput;
MuiFlip flp_framerate;

/**
 * Grabber-side settings (trigger mode and input, exposure, frame rate, camclock, fval); also
 * serves as the base class's captadjparms, and reaches the keeper only in dispose.
 */
PIXCIDXXKodakES40State adjstate = null;
CameraControlRS232 pan_camctrl;
PIXCIDXXToucanWBPanel pan_toucan = null;
/**
 * Selects readout, bit depth, control class, constraint table and offsets; set once in the
 * constructor.
 */
int    submodel;

/**
 * setMuiDisable uses card and card0 to bring the Trig page forward; they are still null during the
 * constructor's first setMuiDisable call, hence its null test.
 */
MuiCard  card;
MuiCard  card0;
MuiBoxN box_trig;

/**
 Constructor.

 @param frame frame.
 @param kpx sole PIXCI(r) imaging driver object.
 @param vobj video image object or <TT>null</TT>. If <TT>null</TT>, the board name is used as the panel's title.
 @param vorker video imager object or <TT>null</TT>.
 @param initflags attributes; usually 0. Or-ed with bits:
 <UL>
 <LI> 0x1 ignore current state.
 <LI> 0x4 ignore current RS232 parameters (such as baud rate).
 <LI> 0x40 defer executing <TT>setHooks</TT> at end of constructor.
 </UL>
 @param submodel camera submodel to use:
 <UL>
 <LI> 786, 790: 12bit, 2chan.
 <LI> 787, 791: 8bit, 2chan.
 <LI> 788: 12bit, 1chan.
 <LI> 789: 8bit, 1chan.
 <LI> 803: 8bit, 2chan.
 <LI> 804: 10bit, 2chan.
 <LI> 805: 8bit, 1chan.
 <LI> 806: 10bit, 1chan.
 <LI> 809: 8bit, 1chan, Toucan white balance.
 <LI> 810: 10bit, 1chan, Toucan white balance.
 <LI> 811: 12bit, 2chan.
 <LI> 812: 8bit, 2chan.
 <LI> 813: 12bit, 1chan.
 <LI> 814: 8bit, 1chan.
 <LI> 815: 12bit, 2chan.
 <LI> 816: 8bit, 2chan.
 <LI> 817: 12bit, 2chan.
 <LI> 818: 12bit, 2chan.
 <LI> 819: 12bit, 2chan.
 <LI> 820: 12bit, 2chan.
 <LI> 825: 8bit, 2chan.
 <LI> 826: 8bit, 2chan.
 </UL>
 @param camspp camera description; used as the title of the camera control and passed to ES-2.0 camera controls.
 */
public PIXCIDXXKodakES40Adjust(MuiFrame frame, Kpxlib kpx, VideoImageObj vobj,
	ImageVorkerVideo vorker, int initflags,
	final int submodel, final String camspp)
{
	super(frame, kpx, vobj, vorker,
		true, initflags);
	this.submodel = submodel;

	// Bit 0x1, or no kept state for this unit, starts from a fresh KodakMegaplusState; otherwise
	// the kept state is cloned into camstate below.
	if ((initflags & 0x1) != 0 || keeper.camstate[getUnitID()] == null)
		keeper.camstate[getUnitID()]
			= new KodakMegaplusState();

	// Same rule for adjstate; the kept copy is cloned so widget edits leave the keeper untouched
	// until dispose.
	if ((initflags & 0x1) != 0 || keeper.adjstate[getUnitID()] == null)
		captadjparms = adjstate = new PIXCIDXXKodakES40State();
	else
		captadjparms = adjstate = (PIXCIDXXKodakES40State)
				keeper.adjstate[getUnitID()].clone();

	// Bit 0x4 discards kept serial settings such as baud rate; the object in the keeper is then
	// handed to the camera control below.
	if ((initflags & 0x4) != 0 || keeper.rs232parm[getUnitID()] == null)
		keeper.rs232parm[getUnitID()]
			= new RS232SerialControlParms();

													//copy of saved camera state.
	camstate = (KodakMegaplusState)
			keeper.camstate[getUnitID()].clone();
	// camparms aliases camstate, so this switch sets the panel's camera state before any camera
	// control is built from it.
	KodakMegaplusState camparms = (KodakMegaplusState) camstate;

	// Sets readoutMode (1 single, 2 dual, per the inline notes) and bitdepth from submodel; an
	// unlisted submodel, e.g. 807, throws IllegalArgumentException. Cases 810 and 809 first build
	// the Toucan white-balance panel, creating the unit's Toucan parameters only if none are kept,
	// then fall through to 806 and 805 for readout and depth.
	switch (submodel)
	{
	default:
		throw new IllegalArgumentException();
	case 803:
		camparms.readoutMode = 2; //readoutDual2
		camparms.bitdepth = 8;
		break;
	case 804:
		camparms.readoutMode = 2; //readoutDual2
		camparms.bitdepth = 10;
		break;
	case 786:
	case 790:
	case 811:
	case 815:
		camparms.readoutMode = 2; //readoutDual2
		camparms.bitdepth = 12;
		break;
	case 787:
	case 816:
	case 812:
	case 791:
	case 825:
	case 826:
		camparms.readoutMode = 2; //readoutDual2
		camparms.bitdepth = 8;
		break;
	case 788:
	case 813:
		camparms.readoutMode = 1; //readoutSingle
		camparms.bitdepth = 12;
		break;
	case 789:
	case 814:
		camparms.readoutMode = 1; //readoutSingle
		camparms.bitdepth = 8;
		break;
	case 819:
	case 820:
	case 818:
	case 817:
		camparms.readoutMode = 2; //readoutDual2
		camparms.bitdepth = 12;
		break;
	case 810:
		if (keeper.toucanparms[getUnitID()] == null)
			keeper.toucanparms[getUnitID()]
				= PIXCIDXXToucanWBParms.getKeeperCopy();
		pan_toucan = new PIXCIDXXES20ToucanWBPanel(kpx, vobj, vorker,
			keeper.toucanparms[getUnitID()], false);
		// drop thru
	case 806:
		camparms.readoutMode = 1; //readoutSingle
		camparms.bitdepth = 10;
		break;
	case 809:
		if (keeper.toucanparms[getUnitID()] == null)
			keeper.toucanparms[getUnitID()]
				= PIXCIDXXToucanWBParms.getKeeperCopy();
		pan_toucan = new PIXCIDXXES20ToucanWBPanel(kpx, vobj, vorker,
			keeper.toucanparms[getUnitID()], false);
		// drop thru
	case 805:
		camparms.readoutMode = 1; //readoutSingle
		camparms.bitdepth = 8;
		break;
	}
	
	// KodakMegaplusControl2 serves the ES-4.0 submodels, KodakMegaplusES20Control (which also
	// receives camspp) the ES-2.0 ones including 809 and 810, and KodakMegaplusES40EControl
	// 817-820, 825 and 826. Each gets NOSHOWANDTELL when bit 0x40 defers setHooks. This switch
	// lists the same 24 submodels as the first one, so every submodel accepted above gets a
	// control here.
	switch (submodel)
	{
	default:
		throw new IllegalArgumentException();
	case 811:
	case 786:
	case 815:
	case 790:
		camctrl = pan_camctrl
			= new KodakMegaplusControl2(this, (KodakMegaplusState) camstate,
				keeper.rs232parm[getUnitID()], "ES-4.0/12bit/2chan",
				(initflags & 0x40) != 0 ? CameraControlPanel.NOSHOWANDTELL : 0);
		break;
	case 812:
	case 787:
	case 816:
	case 791:
		camctrl = pan_camctrl
			= new KodakMegaplusControl2(this, (KodakMegaplusState) camstate,
				keeper.rs232parm[getUnitID()], "ES-4.0/8bit/2chan",
				(initflags & 0x40) != 0 ? CameraControlPanel.NOSHOWANDTELL : 0);
		break;
	case 813:
	case 788:
		camctrl = pan_camctrl
			= new KodakMegaplusControl2(this, (KodakMegaplusState) camstate,
				keeper.rs232parm[getUnitID()], "ES-4.0/12bit/1chan",
				(initflags & 0x40) != 0 ? CameraControlPanel.NOSHOWANDTELL : 0);
		break;
	case 814:
	case 789:
		camctrl = pan_camctrl
			= new KodakMegaplusControl2(this, (KodakMegaplusState) camstate,
				keeper.rs232parm[getUnitID()], "ES-4.0/8bit/1chan",
				(initflags & 0x40) != 0 ? CameraControlPanel.NOSHOWANDTELL : 0);
		break;
	case 803:
		camctrl = pan_camctrl
			= new KodakMegaplusES20Control(this, (KodakMegaplusState) camstate,
				keeper.rs232parm[getUnitID()], camspp,
				"ES-2.0/8bit/2chan",
				(initflags & 0x40) != 0 ? CameraControlPanel.NOSHOWANDTELL : 0);
		break;
	case 804:
		camctrl = pan_camctrl
			= new KodakMegaplusES20Control(this, (KodakMegaplusState) camstate,
				keeper.rs232parm[getUnitID()], camspp,
				"ES-2.0/10bit/2chan",
				(initflags & 0x40) != 0 ? CameraControlPanel.NOSHOWANDTELL : 0);
		break;
	case 809:
	case 805:
		camctrl = pan_camctrl
			= new KodakMegaplusES20Control(this, (KodakMegaplusState) camstate,
				keeper.rs232parm[getUnitID()], camspp,
				"ES-2.0/8bit/1chan",
				(initflags & 0x40) != 0 ? CameraControlPanel.NOSHOWANDTELL : 0);
		break;
	case 810:
	case 806:
		camctrl = pan_camctrl
			= new KodakMegaplusES20Control(this, (KodakMegaplusState) camstate,
				keeper.rs232parm[getUnitID()], camspp,
				"ES-2.0/10bit/1chan",
				(initflags & 0x40) != 0 ? CameraControlPanel.NOSHOWANDTELL : 0);
		break;
	case 820:
	case 817:
	case 819:
	case 818:
		camctrl = pan_camctrl
			= new KodakMegaplusES40EControl(this, (KodakMegaplusState) camstate,
				keeper.rs232parm[getUnitID()], "ES-4.0E/12bit/2chan",
				"",
				(initflags & 0x40) != 0 ? CameraControlPanel.NOSHOWANDTELL : 0);
		break;
	case 826:
	case 825:
		camctrl = pan_camctrl
			= new KodakMegaplusES40EControl(this, (KodakMegaplusState) camstate,
				keeper.rs232parm[getUnitID()], "ES-4.0E/8bit/2chan",
				"",
				(initflags & 0x40) != 0 ? CameraControlPanel.NOSHOWANDTELL : 0);
		break;
	}

	MoiFrases frases = new MoiFrases(this.getClass());

	// Item values are two-character codes built by IntX.CC and stored into trigMode. The
	// fluoroscopy item is offered only to 817-820, 825 and 826, the submodels given the ES-4.0E
	// control.
	lst_videomode = 
		new MuiListInput(this,
			new RefIntVar(((KodakMegaplusState) camstate).trigMode),
				frases,
				"Camera Trigger Mode", MuiStyle.intWidth,
				true,
				32);
	lst_videomode.addItem(frases, "Continuous",
		IntX.CC('C','S'));
	lst_videomode.addItem(frases, "Controlled",
		IntX.CC('C','D'));
	lst_videomode.addItem(frases, "Trigger",
		IntX.CC('T','R'));
	lst_videomode.addItem(frases,
		"Trig. Double Exp.", IntX.CC('D','E'));
	if (submodel==818 || submodel==817 || submodel==825 || submodel==820 || submodel==819 || submodel==826)
	lst_videomode.addItem(frases,
		"Cont. Flouroscopy", IntX.CC('C','F'));
	lst_videomode.fixVar();
	lst_videomode.setTip(frases, 
		"Camera's operating mode; a duplicate of the Trigger Mode control for convenience. See the Redlake (Kodak) MASD camera's manual for more information." );

	// Values are single characters, 'n', '+', '-' and 'b'; widgetsToCameraAndFormat turns them
	// into PRINC bits 0x0001 and 0x0010.
	lst_triginput = 
		new MuiListInput(this,
			new RefIntVar(adjstate.triginput),
				frases,
				"Trigger Input", MuiStyle.intWidth,
				true,
				32);
	lst_triginput.addItem(frases, "None", 'n');
	lst_triginput.addItem(frases, "Rising Edge", '+');
	lst_triginput.addItem(frases, "Falling Edge", '-');
	lst_triginput.addItem(frases, "Snap Button", "Button", 'b');
	lst_triginput.fixVar();
	lst_triginput.setTip(frases, 
		"In camera modes where initiation of each exposure is controlled externally (to the camera), how each single exposure is to be triggered: None (for use with Continuous), the rising edge of an external trigger, the falling edge of an external trigger, or by clicking Snap.");

	// 's' or 'c'; 'c' sets PRINC bit 0x0002 in widgetsToCameraAndFormat.
	dox_trigmode = new MuiDoxInput(this,
		new RefIntVar(adjstate.trigmode),
		-1,
		true,
		131072);
	dox_trigmode.addItem(frases, "Single Shot", 's', true);
	dox_trigmode.addItem(frases, "Continuous", 'c', true);
	dox_trigmode.fixVar();
	dox_trigmode.setTip(frases, 
		"In camera modes where initiation of each exposure is controlled externally (to the camera), whether the frame grabber is to continuously generate periodic exposure pulses.");

	// Bounded from 0.01 Hz to adjstate.maxframerate as it stands now; setMuiConstraints refits
	// this range once cameraToFormatAndWidgets has set maxframerate.
	ni_framerate = new MuiNumInput(this, frases,
		"Controlled Frame Rate", null,
		new RefDblVar(adjstate.framerate),
		new MoiConstraintDblFreq(0.01, adjstate.maxframerate),
		new MoiStrDblFreq('f',3, MuiStyle.intWidth, 786438, 262144, 262144),
		new MoiIncDecDbl(1.0, 1.0, 5, 4),
		MuiStyle.intWidth, -1069481952);
	ni_framerate.setTip(frases, 
		"In camera modes where the initiation of each exposure is controlled externally (to the camera) and where the frame grabber is generating periodic exposure pulses, the period, or rate, of the exposure pulses.");

	ni_trigerate = new MuiNumInput(this, frases,
		"Min. Retrigger Period", null,
		new RefDblVar(adjstate.framerate),
		new MoiConstraintDblFreq(0.01, adjstate.maxframerate),
		new MoiStrDblFreq('f',3, MuiStyle.intWidth, 786528, 32, 262144),
		new MoiIncDecDbl(1.0, 1.0, 5, 4),
		MuiStyle.intWidth, -1069481952);
	ni_trigerate.setTip(frases, 
		"The minimum period after application of one trigger during which any additional triggers to the frame grabber are ignored.");

	// Exposure is in milliseconds (ratecalc divides by 1000 to get seconds); the starting 0.097-65
	// range is replaced per trigger mode in setMuiConstraints.
	ni_exposure = new MuiNumInput(this, frases,
		"Controlled Exposure", null,
		new RefDblVar(adjstate.exposure),
		new MoiConstraintDblTime(0.097, 65.0),
		new MoiStrDblTime('f',3, MuiStyle.intWidth, 15, 2, 2),
		new MoiIncDecDbl(1.0),
		MuiStyle.intWidth, -1069481952);
	ni_exposure.setTip(frases, 
		"In camera modes where the duration of each exposure is controlled externally (to the camera) and by the frame grabber, the duration of the exposure pulses.");

	// Both rate controls sit in one flip under keys 'f' and 't', so only one takes the grid row.
	flp_framerate = new MuiFlip();
	flp_framerate.addFlip('f', ni_framerate);
	flp_framerate.addFlip('t', ni_trigerate);

	// Copies every widget's starting value into adjstate, then sets enable states; both calls run
	// before card and card0 are built.
	getMuiInput(null);
	setMuiDisable(camstate);

	// Kept in a field because snapExsyncParameters passes it to snapParameters.
	box_trig = new MuiBoxN(frases, "Trigger",
			new GridBagLayout(), 3407872);
	AwtX.gridBagAdd(box_trig, 0,-1, 1, 1, GridBagConstraints.EAST,
		lst_videomode);
	AwtX.gridBagAdd(box_trig, 0,-1, 1, 1, GridBagConstraints.EAST,
		lst_triginput);
	AwtX.gridBagAdd(box_trig, 0,-1, 1, 1, GridBagConstraints.EAST,
		flp_framerate);
	AwtX.gridBagAdd(box_trig, 0,-1, 1, 1, GridBagConstraints.EAST,
		ni_exposure);
	AwtX.gridBagAdd(box_trig, 0,-1, 1, 1, GridBagConstraints.EAST,
		dox_trigmode, MuiStyle.getScaledVerticalInsets(50));

	MuiBoxN box_res = new MuiBoxN(frases, "Resolution",
			new GridBagLayout(), 3407872);
	AwtX.gridBagAdd(box_res, 0,-1, 1, 1, GridBagConstraints.EAST,
		GridBagConstraints.HORIZONTAL,
		btn_aoiall, MuiStyle.getScaledVerticalInsets());
	AwtX.gridBagAdd(box_res, 0,-1, 1, 1, GridBagConstraints.EAST,
		GridBagConstraints.HORIZONTAL,
		btn_aoisub);

	card0 = new MuiCard(393216);
	card0.addCard(frases, "Buf",   "Capt Buf",  box_bufs);
	card0.addCard(frases, "Res",   "Capt Res",  box_res);
	card0.addCard(frases, "Trig",  "Capt Trig", box_trig);

	card = new MuiCard(1310720);
	card.addCard(frases, "Capt",   new MuiBox1(frases, "Capture",
			new MuiBorderPanel(null,null, card0, null, box_live)));
	card.addCard(frases, "Preset", pan_saved);
	// pan_toucan is non-null only for 809 and 810.
	if (pan_toucan != null)
		card.addCard(frases, "Toucan", new MuiBox1(frases, "Toucan", pan_toucan));

	swingSetLayout(new BorderLayout());

	swingAdd(BorderLayout.CENTER, new MuiBox1(camspp, pan_camctrl));
	// Without a video object the board name titles the panel, otherwise the configured model name
	// of that unit.
	swingAdd(BorderLayout.WEST, new MuiBox1(
		vobj == null
		? kpx.getBoardName()
		: kpx.modelName(kpx.getConfModel(vobj.getUnitID()), true),
		card));

	pack();
	setDefaultLocation();

	setVisible(true);
	// With bit 0x40 the caller runs setHooks later; the override below then calls showAndTell,
	// which the controls skipped because they were built with NOSHOWANDTELL.
	if ((initflags & 0x40) == 0)
		super.setHooks();
}

/**
 * Deferred hook setup: when option bit 0x40 is set it calls showAndTell on whichever of the three
 * control classes pan_camctrl is, then runs the base setHooks.
 */
protected void
setHooks()
{
	if ((_options & 0x40) != 0)
	{
		if (pan_camctrl instanceof KodakMegaplusControl2)
			((KodakMegaplusControl2) pan_camctrl).showAndTell();

		if (pan_camctrl instanceof KodakMegaplusES40EControl)
			((KodakMegaplusES40EControl) pan_camctrl).showAndTell();
		if (pan_camctrl instanceof KodakMegaplusES20Control)
			((KodakMegaplusES20Control) pan_camctrl).showAndTell();
	}
	super.setHooks();
}

/**
 Terminate panel operation, cleaning up and releasing resources.
 */
public void
dispose()
{
	// Stores the camera state, RS-232 parameters and a clone of adjstate in the keeper before the
	// control is disposed, so its state is read while the control is still live. A camera state of
	// another class raises ClassCastException, which is ignored, leaving the previously kept state
	// in place.
	if (pan_camctrl != null)
	{
		try
		{
			keeper.camstate[getUnitID()] = (KodakMegaplusState) pan_camctrl.getCameraState();
		}
		catch (ClassCastException e) {}
		keeper.rs232parm[getUnitID()] = (RS232SerialControlParms) pan_camctrl.getRS232Parms();
		keeper.adjstate[getUnitID()] = (PIXCIDXXKodakES40State) adjstate.clone();
	}

	if (pan_camctrl != null)
		pan_camctrl.dispose();
	super.dispose();
}

/*
  Distinguishes this type of adjust panel from others.
 */
public static int
getAdjustPanelType()
{
	return(TYPECAMERACUSTOM);
}

/**
 * Hands the trigger box and the camera trigger-mode list to the base snapParameters.
 */
protected void
snapExsyncParameters(RefString ret, Object[] args)
{
	snapParameters(ret, args, box_trig, lst_videomode);
}

/**
 * Copies widget values into adjstate. A null origin reads every widget; because ni_framerate and
 * ni_trigerate both write adjstate.framerate, with null the retrigger value, read last, wins, and
 * with a non-null origin only the control that changed is read.
 */
void
getMuiInput(
	Object origin)
{
	adjstate.trigmode = dox_trigmode.getTheVar().get();
	adjstate.exposure = ((RefDbl) ni_exposure.getTheVar()).get();

	adjstate.triginput = lst_triginput.getTheVar().get();
	if (origin == null || origin == ni_framerate)
		adjstate.framerate = ((RefDbl) ni_framerate.getTheVar()).get();
	if (origin == null || origin == ni_trigerate)
		adjstate.framerate = ((RefDbl) ni_trigerate.getTheVar()).get();

	// Lets the base class read its own widgets after this panel's.
	super.getMuiInput(origin);
}

/**
 * Pushes camera trigMode and adjstate back into the widgets; both rate controls display the same
 * framerate value.
 */
void
setMuiInput()
{
	lst_videomode.updateVar(
		((KodakMegaplusState) camstate).trigMode);

	dox_trigmode.updateVar(adjstate.trigmode);
	ni_framerate.updateVar(adjstate.framerate);
	ni_trigerate.updateVar(adjstate.framerate);

	ni_exposure.updateVar(adjstate.exposure);

	lst_triginput.updateVar(adjstate.triginput);

	super.setMuiInput();
}

/**
 * Enables each trigger control from whether the camera channel is open or offline, the camera
 * trigSource ('A') and trigMode. The current active states are sampled first so that any control
 * newly enabled by this call can be detected at the end.
 */
void
setMuiDisable(
	CameraState camparms,
	Kpxvidstate vidparms)
{
	KodakMegaplusState parms = (KodakMegaplusState) camparms;
	lst_videomode.setActive(
		pan_camctrl.isChannelOpenOrOffline(),
		0);

	boolean trigContin = dox_trigmode.getActive();
	boolean extern     = lst_triginput.getActive();
	boolean contin     = ni_framerate.getActive();
	boolean expose     = ni_exposure.getActive();
	boolean trigtime   = ni_trigerate.getActive();

	boolean online = pan_camctrl.isChannelOpenOrOffline();

	// Single shot or continuous applies only in the CD and TR camera modes.
	dox_trigmode.setActive(
		online
		&& parms.trigSource == 'A'
		&& (parms.trigMode == IntX.CC('C','D')
			|| parms.trigMode == IntX.CC('T','R')),
			0);

	// The trigger input list is also enabled in DE mode.
	lst_triginput.setActive(online
		&& parms.trigSource == 'A'
		&& (parms.trigMode == IntX.CC('C','D')
			|| parms.trigMode == IntX.CC('D','E')
			|| parms.trigMode == IntX.CC('T','R')),
		0);

	// The controlled rate also needs continuous pulses ('c') and no external input ('n').
	ni_framerate.setActive(online
		&& adjstate.trigmode == 'c'
		&& adjstate.triginput == 'n'
		&& parms.trigSource == 'A'
		&& (parms.trigMode == IntX.CC('C','D')
			|| parms.trigMode == IntX.CC('D','E')
			|| parms.trigMode == IntX.CC('T','R')),
		0);

	// Exposure is set by the grabber only in CD mode.
	ni_exposure.setActive(
		online
		&& parms.trigSource == 'A'
		&& parms.trigMode == IntX.CC('C','D'),
		0);

	// Depends only on an edge trigger input, not on the channel being open.
	ni_trigerate.setActive(
		adjstate.triginput == '+' || adjstate.triginput == '-',
		0);

	// An edge input shows the retrigger period ('t'); every other input shows the controlled rate
	// ('f').
	flp_framerate.setFlip(
		(adjstate.triginput == '+'
		|| adjstate.triginput == '-')
			? 't' : 'f');

	// show the trigger card when any of its controls became active
	if ((!trigContin && dox_trigmode.getActive())
		|| (!extern && lst_triginput.getActive())
		|| (!contin && ni_framerate.getActive())
		|| (!expose && ni_exposure.getActive())
		|| (!trigtime && ni_trigerate.getActive())
	)
		try
	{
		// setCard may throw IllegalArgumentException, which is ignored; if controls were only
		// disabled, the current page stays.
		if (card != null && card0 != null)
		{
			card.setCard("Capt");
			card0.setCard("Trig");
		}
	}
	catch (IllegalArgumentException e) {}

	super.setMuiDisable(camparms, vidparms);
}

/**
 * Sets exposure limits in milliseconds from the camera trigMode. Example, CD at camclock 20e6: min
 * = 1.024e6/20e6 = 0.0512 ms, two counts of 512/camclock seconds; max = 65536*128*512*1000/20e6 ≈
 * 214748 ms, a full 16-bit counter at prescaler 2^7. DE or any other mode leaves min = max = 0, so
 * max > min fails and the previous exposure constraint stays.
 */
void
setMuiConstraints(
	CameraState camparms,
	Kpxvidstate vidparms)
{
	KodakMegaplusState parms = (KodakMegaplusState) camparms;
	
	double min = 0.0;
	double max = 0.0;
	
	// Both listed groups use identical limits; 809 and 810 reach default and keep the existing
	// exposure constraint.
	switch (submodel)
	{
	default:
		break;
	case 786:
	case 787:
	case 788:
	case 789:
	case 790:
	case 791:
	case 811:
	case 812:
	case 813:
	case 814:
	case 815:
	case 816:
	case 817:
	case 818:
	case 819:
	case 820:
	case 825:
	case 826:
		if (parms.trigMode == IntX.CC('C','D')) {
			min = 1.024e6 / adjstate.camclock;
			max = Math.pow(2,16) * Math.pow(2,7) * 512 * 1000.0 / adjstate.camclock;
		} else if (parms.trigMode == IntX.CC('C','S')
			&& parms.binning == 1) { //Bin is 1x1
				min = 0.097;
				max = 65.0;
		} else if (parms.trigMode == IntX.CC('C','S')
			&& parms.binning > 1) { //binned
				min = 0.097;
				max = 32.5;
		} else if (parms.trigMode == IntX.CC('T','R')) {
				min = 0.097;
				max = 125.0;
		}
		break;
	case 803:
	case 804:
	case 805:
	case 806:
		if (parms.trigMode == IntX.CC('C','D')) {
			min = 1.024e6 / adjstate.camclock;
			max = Math.pow(2,16) * Math.pow(2,7) * 512 * 1000.0 / adjstate.camclock;
		} else if (parms.trigMode == IntX.CC('C','S')
			&& parms.binning == 1) { //Bin is 1x1
				min = 0.097;
				max = 65.0;
		} else if (parms.trigMode == IntX.CC('C','S')
			&& parms.binning > 1) { //binned
				min = 0.097;
				max = 32.5;
		} else if (parms.trigMode == IntX.CC('T','R')) {
				min = 0.097;
				max = 125.0;
		}
		break;
	}
	
	if (max>min)
	{
		ni_exposure.setConstraintsAndFix(
			new MoiConstraintDblTime(min, max));
		// Clamps the stored exposure into the new range so the widget's value stays inside it.
		adjstate.exposure = Math.min(max,
			Math.max(min, adjstate.exposure));
	}
	ni_framerate.setConstraintsAndFix(
		new MoiConstraintDblFreq(0.01, adjstate.maxframerate));
	ni_trigerate.setConstraintsAndFix(
		new MoiConstraintDblFreq(0.01, adjstate.maxframerate));
	// Keeps framerate within the same 0.01 Hz to maxframerate range given to both rate controls.
	adjstate.framerate = Math.min(adjstate.maxframerate, Math.max(0.01, adjstate.framerate));

	super.setMuiConstraints(camparms, vidparms);
}

/**
 * Reverse direction: reads the grabber's current format back into the camera state and adjstate,
 * then lets the base class update the widgets.
 */
void
formatToCameraAndWidgets(
	CameraState camparms,
	Kpxvidstate vidparms)
{
	KodakMegaplusState parms = (KodakMegaplusState) camparms;

	// PRINC bits decode as follows: 0x0001 external edge trigger, 0x0010 falling edge, 0x0002
	// continuous pulses. Edge triggers were written with 0x0002 set, so 0x03 and 0x13 still decode
	// as single shot.
	switch (vidparms.xcdxxformat.PRINC & 0x13)
	{
	default:
		break;
	case 0x11:
	case 0x13:
		adjstate.triginput = '-';
		adjstate.trigmode = 's';
		break;
	case 0x10:
		adjstate.triginput = 'b';
		adjstate.trigmode = 's';
		break;
	case 0x03:
		adjstate.triginput = '+';
		adjstate.trigmode = 's';
		break;
	case 0x12:
		adjstate.triginput = 'n';
		adjstate.trigmode = 'c';
		break;
	case 0x01:
		adjstate.triginput = '+';
		adjstate.trigmode = 's';
		break;
	case 0x02:
		adjstate.triginput = 'n';
		adjstate.trigmode = 'c';
		break;
	case 0x0:
		adjstate.triginput = 'b';
		adjstate.trigmode = 's';
		break;
	}

	// Two pixels per clock means dual readout; any other count means single.
	if (vidparms.vidformat.is.pixelsperclock == 2)
		parms.readoutMode = 2; //readoutDual2
	else
		parms.readoutMode = 1; //readoutSingle

	int r = 1; //Number of read ports 1 or 2
	r = (vidparms.vidformat.boardspercamera == 2) ? 2 : 1;

	// Bit 0x0004 clear gives exposeMode 'P', set gives 'N', the inverse of what
	// cameraToFormatAndWidgets writes.
	if ((vidparms.xcdxxformat.PRINC&0x0004)==0)
		parms.exposeMode = 'P';
	else
		parms.exposeMode = 'N';

	parms.bitdepth = vidparms.vidformat.dat.pixbits[0][0][0];

	// Each count lasts 512/camclock seconds scaled by 2^j. Example, camclock 20e6, exsync 391,
	// prin 3516, j 0: ci = 391*25.6e-6 = 0.0100096 s, so exposure ≈ 10.01 ms and framerate =
	// 1/(3907*25.6e-6) ≈ 9.998 Hz. The 0xFFFF masks undo the short cast in ratecalc, which would
	// turn counts above 32767 negative.
	double base = (512.0) / adjstate.camclock;
	int c = vidparms.xcdxxformat.exsync & 0xFFFF;
	int p = vidparms.xcdxxformat.prin & 0xFFFF;
	int j = (vidparms.xcdxxformat.PRINC & 0x0380)>>7; //exponent
	
	double ci = c*base*Math.pow(2.0,j);
	double pi = p*base*Math.pow(2.0,j);
	
	adjstate.exposure = ci*1000.0; //in msec
	adjstate.framerate = 1./(ci+pi);

	// Two frames per trigger maps back to DE; other values leave trigMode unchanged.
	if (vidparms.vidformat.is.framespertrigger == 2)
		parms.trigMode = IntX.CC('D','E');

	// Recomputes fieldperiodicity from the PRINC value just read.
	framemode(vidparms);

	// mt.mode 1 with arg 22 means single readout with fast read; the switch below repeats this and
	// also maps arg 0x00, 0x10 (16) and 0x03, the values cameraToFormatAndWidgets writes. mt.mode
	// 0 is treated as key 0, single readout without fast read.
	if ((vidparms.vidimage.mt.mode==1) && (vidparms.vidimage.mt.arg[0]==22))
		{
			parms.readoutMode = 1;
			parms.fastReadMode = 1;
		}
	else
		parms.fastReadMode = 0;

	switch ((vidparms.vidimage.mt.mode == 0) ? 0 : vidparms.vidimage.mt.arg[0])
	{
	default:
		break;
	case 22:
			parms.readoutMode = 1;
			parms.fastReadMode = 1;
			break;
	case 0x00:
			parms.readoutMode = 1;
			parms.fastReadMode = 0;
			break;
	case 0x10:
			parms.readoutMode = 2;
			parms.fastReadMode = 0;
			break;
	case 0x03:
			parms.readoutMode = 2;
			parms.fastReadMode = 0;
			break;
	}

	super.formatToCameraAndWidgets(camparms, vidparms);
}

/**
 * Forward direction: picks the submodel matching the current readout and bit depth, reloads video
 * format defaults for it, derives camclock and rate limits, then writes trigger, exposure and
 * readout settings into vidparms.
 */
void
cameraToFormatAndWidgets(
	CameraState camparms,
	Kpxvidstate vidparms)
{
	KodakMegaplusState parms = (KodakMegaplusState) camparms;

	int dev = submodel;

	// The key packs readoutMode, bitdepth<<8 and a family tag. Example: readout 2, depth 12 on 786
	// gives 0x002|0xC00|0x10000 = 0x10C02, so dev 786; on 790 the tag is 0x20000, giving 0x20C02
	// and dev 790. Unmatched keys keep dev = submodel.
	if (submodel==789 || submodel==791 || submodel==787 || submodel==790
		|| submodel==786 || submodel==788 || submodel==818 || submodel==817
		|| submodel==825)
	{
	int	tmpdp = 0x10000;
	switch ((parms.readoutMode|(parms.bitdepth<<8)|
		((submodel!=791 && submodel!=818 && submodel!=790) ? tmpdp : 0x20000)))
	{
	default: break;
	case 0x10801: dev = 789; break;
	case 0x10802: dev = 787; break;
	case 0x10C01: dev = 788; break;
	case 0x10C02: dev = 786; break;
	case 0x20801: dev = 789; break;
	case 0x20802: dev = 791; break;
	case 0x20C01: dev = 788; break;
	case 0x20C02: dev = 790; break;
	}
	}
	if (submodel==814 || submodel==816 || submodel==812 || submodel==815
		|| submodel==811 || submodel==813 || submodel==820 || submodel==819
		||submodel==826)
	{
	int	tmpdp = 0x10000;
	switch ((parms.readoutMode|(parms.bitdepth<<8)|
		((submodel!=816 && submodel!=820 && submodel!=815) ? tmpdp : 0x20000)))
	{
	default: break;
	case 0x10801: dev = 814; break;
	case 0x10802: dev = 812; break;
	case 0x10C01: dev = 813; break;
	case 0x10C02: dev = 811; break;
	case 0x20801: dev = 814; break;
	case 0x20802: dev = 816; break;
	case 0x20C01: dev = 813; break;
	case 0x20C02: dev = 815; break;
	}
	}
	// The ES-2.0 key has no tag; e.g. depth 10, single readout gives 0xA01 and dev 806. 809 and
	// 810 are not listed, so dev stays submodel.
	if (submodel==805 || submodel==803 || submodel==806 || submodel==804)
	{
	switch ((parms.readoutMode|(parms.bitdepth<<8)))
	{
	default: break;
	case 0x801: dev = 805; break;
	case 0x802: dev = 803; break;
	case 0xA01: dev = 806; break;
	case 0xA02: dev = 804; break;
	}
	}
	if ((pxlib != null) && (imageobj != null))
		try
		{
			Kpxdevinfo info;
			info = new Kpxdevinfo();
			info.model = pxlib.getRealModel(imageobj.getUnitID());
			info.submodel = dev; //submodel matching readout mode and bit depth
			// xvsp shares vidparms' vidformat, vidres and vidimage objects, so whatever
			// initStateCopy fills in lands in vidparms; a driver error is logged and the
			// conversion continues.
			Kpxvidstate xvsp = new Kpxvidstate();
			xvsp.vidformat = vidparms.vidformat;
			xvsp.vidres = vidparms.vidres;
			xvsp.vidimage = vidparms.vidimage;
			pxlib.initStateCopy(
				0,
				0,
				xvsp,
				info,
				"default",
				31232);
		}
		catch (JpxerrnoException e)
		{
			ErrLog.post(this, e);
		}

	int r = 1; //number of read ports 1 or 2
		r = (vidparms.vidformat.boardspercamera == 2) ? 2 : 1;
		// maxframerate is framerate00 in hundredths of a hertz, e.g. 800 gives 8 Hz, 20 MHz
		// camclock and fval 0.115 s (0.06 with 2x2 binning); unlisted values keep the previous
		// camclock and fval.
		adjstate.maxframerate = (parms.framerate00/100.);

		switch (parms.framerate00)
	{
	default:
		break;
	case 400:
		adjstate.camclock = 10e6; //10 MHz
		adjstate.fval = 0.22;
		break;
	case 800:
		adjstate.camclock = 20e6; //20 MHz
		adjstate.fval = 0.115;
		if (parms.binning==2)
			adjstate.fval = 0.06;
		break;
	case 1500:
		adjstate.camclock = 40e6; //40 MHz
		adjstate.fval = 0.056;
		if (parms.binning==2)
			adjstate.fval = 0.031;
		break;
	case 3000:
		adjstate.camclock = 40e6; //40 MHz
		adjstate.fval = 0.031;
		break;
	}
	// 2x2 binning sets the second dimensions to 1024 by 1024/r (512 rows with two boards) and
	// halves camclock; 4x4 sets 512 by 512.
	switch (parms.binning)
	{
	default: //Bin1x1.
		break;
	case 2: //Bin2x2.
		vidparms.vidformat.xviddim[1] = 1024;
		vidparms.vidformat.yviddim[1] = 1024/r;
		adjstate.camclock = adjstate.camclock/2.;
		break;
	case 4: //Bin4x4.
		vidparms.vidformat.xviddim[1] = 512;
		vidparms.vidformat.yviddim[1] = 512;
		break;
	}
	// Runs after the binning halving, so 800 with 2x2 binning and single readout goes 20 → 10 → 20
	// MHz; 1500 is never doubled.
	if (parms.readoutMode==1)
		if (parms.framerate00!=1500)
			adjstate.camclock = adjstate.camclock*2.;
	// ES-2.0 submodels override both the clock and the rate limit, whatever was derived above.
	if (submodel==805 || submodel==803 || submodel==806 || submodel==804
		|| submodel==809 || submodel==810)
	{
		adjstate.camclock = 2.5e7;
		adjstate.maxframerate = (10.8); //Hz
	}

	// CS and DE force single shot with no input and clear PRINC bits 0x0001 and 0x0002.
	if ((parms.trigMode==IntX.CC('C','S'))
		|| (parms.trigMode==IntX.CC('D','E')) )
	{
		adjstate.trigmode = 's';
		adjstate.triginput = 'n';
		vidparms.xcdxxformat.PRINC &= ~0x0003;
	}

	// Cleared first so bit 0x0004 reflects only the current exposeMode; bit 0x0008 below is
	// handled the same way.
	vidparms.xcdxxformat.PRINC &= ~0x0004;
	if (parms.exposeMode=='N')
		vidparms.xcdxxformat.PRINC |= 0x0004;

	vidparms.vidformat.is.framespertrigger = 1;
	if (parms.trigMode==IntX.CC('D','E'))
		vidparms.vidformat.is.framespertrigger = 2;

	vidparms.xcdxxformat.PRINC &= ~0x0008;
	if (((parms.trigMode==IntX.CC('T','R'))
		|| (parms.trigMode==IntX.CC('C','D'))
		|| (parms.trigMode==IntX.CC('D','E')))
		&& (parms.trigSource=='A'))
		vidparms.xcdxxformat.PRINC |= 0x0008;

	// TR rate is exposure plus fval: 10 ms with fval 0.115 s gives 1/(0.010+0.115) = 8 Hz, which
	// ratecalc then limits and rebuilds into counters.
	if (parms.trigMode==IntX.CC('T','R'))
		adjstate.framerate = 1./( ( parms.exposure/1000. ) +adjstate.fval); //Hz

	ratecalc(camparms, vidparms);

	// Only these six submodels set hoffset; others keep the value left by initStateCopy.
	if (submodel==812 || submodel==814 || submodel==813)
	{
		vidparms.vidformat.is.hoffset = 3;
	}
	if (submodel==811 || submodel==819 || submodel==826)
	{
		vidparms.vidformat.is.hoffset = 2;
	}

	// Reapplies the input bits; 'b' leaves PRINC as is here, unlike widgetsToCameraAndFormat,
	// which clears 0x0001 and 0x0002 for it.
	switch (adjstate.triginput)
	{
	default: break;
	case '+':
		vidparms.xcdxxformat.PRINC |= 0x0001; vidparms.xcdxxformat.PRINC &= ~0x0010;
			break;
	case '-':
			vidparms.xcdxxformat.PRINC |= 0x0001; vidparms.xcdxxformat.PRINC |= 0x0010;
			break;
	case 'n':
			vidparms.xcdxxformat.PRINC &= ~0x0001;
			break;
	}

	// Must follow the final PRINC edits, since framemode reads bits 0x0001, 0x0002 and 0x0008.
	framemode(vidparms);

	// Encodes readout for formatToCameraAndWidgets to decode: arg 22 single with fast read, mode 0
	// single, 16 dual across two boards, 3 dual on one board.
	if (parms.readoutMode==1)
		if (parms.fastReadMode != 0)
		{
			vidparms.vidimage.mt.mode= 1 ;
			vidparms.vidimage.mt.arg[0] = 22;
		}
		else
		{
			vidparms.vidimage.mt.mode= 0;
			vidparms.vidimage.mt.arg[0] = 0;
		}
	else
	if (vidparms.vidformat.boardspercamera == 2)
	{
		vidparms.vidimage.mt.mode= 1 ;
		vidparms.vidimage.mt.arg[0] = 16;
	}
	else
	{
		vidparms.vidimage.mt.mode= 1;
		vidparms.vidimage.mt.arg[0] = 3;
	}

	super.cameraToFormatAndWidgets(camparms, vidparms);
}

/**
 * Rebuilds PRINC from zero using the camera state and adjstate after a widget change, then
 * recomputes counters and field periodicity.
 */
void
widgetsToCameraAndFormat(
	CameraState camparms,
	Kpxvidstate vidparms,
	Object origin)
{
	KodakMegaplusState parms = (KodakMegaplusState) camparms;

	vidparms.xcdxxformat.PRINC = 0;
	vidparms.xcdxxformat.EXSYNC = 0;

	// Single shot with no input has nothing to start an exposure: if the input list caused it,
	// switch to continuous; otherwise the input becomes the Snap button ('b').
	if (adjstate.trigmode == 's'
		&& adjstate.triginput == 'n')
	{
		if (origin == lst_triginput)
			adjstate.trigmode = 'c';
		else
			adjstate.triginput = 'b';
	}

	if (((parms.trigMode==IntX.CC('T','R'))
		|| (parms.trigMode==IntX.CC('C','D'))
		|| (parms.trigMode==IntX.CC('D','E')))
		&&(parms.trigSource=='A'))
		vidparms.xcdxxformat.PRINC |= 0x0008;
	if (parms.exposeMode=='N')
		vidparms.xcdxxformat.PRINC |= 0x0004;
	if (parms.trigMode==IntX.CC('C','S'))
		adjstate.trigmode = 's';

	// Editing exposure sets the rate to exposure plus fval, as in TR mode, before ratecalc limits
	// it.
	if (origin == ni_exposure)
		adjstate.framerate = 1./( ( adjstate.exposure/1000. ) +adjstate.fval); //Hz


	// Choosing any input forces single shot, and choosing continuous forces no input; both are
	// skipped when pxlib is null.
	if (origin == lst_triginput && (pxlib!=null))
	{
		if (adjstate.triginput != 'n')
			adjstate.trigmode = 's';
	}

	if (origin == dox_trigmode && (pxlib!=null))
	{
		if (adjstate.trigmode == 'c')
			adjstate.triginput = 'n';
	}
	if (adjstate.trigmode == 'c')
	{
		vidparms.xcdxxformat.PRINC |= 0x0002; //continuous
	}

	// Edge inputs set 0x0001 (0x0010 for falling) and clear 0x0002, so edge triggers never run
	// with continuous pulses; 'b' clears both bits.
	switch (adjstate.triginput)
	{
	default: break;
	case '+':
			vidparms.xcdxxformat.PRINC |= 0x0001; vidparms.xcdxxformat.PRINC &= ~0x0010;
			vidparms.xcdxxformat.PRINC &= ~0x0002;
			break;
	case '-':
			vidparms.xcdxxformat.PRINC |= 0x0001; vidparms.xcdxxformat.PRINC |= 0x0010;
			vidparms.xcdxxformat.PRINC &= ~0x0002;
			break;
	case 'b':
			vidparms.xcdxxformat.PRINC &= ~0x0001;
			vidparms.xcdxxformat.PRINC &= ~0x0002;
			break;
	case 'n':
			vidparms.xcdxxformat.PRINC &= ~0x0001;
			break;
	}

	ratecalc(camparms, vidparms);

	framemode(vidparms);

	super.widgetsToCameraAndFormat(camparms, vidparms, origin);
}

/**
 * Sets fieldperiodicity from PRINC: with 0x0008 clear it is 1; with 0x0008 set, an edge input
 * without continuous pulses gives 2, continuous pulses give 1, and anything else (Snap button)
 * gives 4.
 */
private void
framemode(
	Kpxvidstate vidparms)
{
	if (((vidparms.xcdxxformat.PRINC & 0x0001)!=0)
		&& ((vidparms.xcdxxformat.PRINC & 0x0002)==0) // not continuous
		&& ((vidparms.xcdxxformat.PRINC & 0x0008)!=0))
	{
		vidparms.vidformat.is.fieldperiodicity = 2;
	}
	else if (((vidparms.xcdxxformat.PRINC & 0x0002)!=0) //continuous
		&& ((vidparms.xcdxxformat.PRINC & 0x0008)!=0))
	{
		vidparms.vidformat.is.fieldperiodicity = 1;
	}
	else
		vidparms.vidformat.is.fieldperiodicity = 4;

	if ((vidparms.xcdxxformat.PRINC & 0x0008)==0)
		vidparms.vidformat.is.fieldperiodicity = 1;

}

/**
 * Converts exposure and rate into exsync (exposure counts), prin (remaining period counts) and a
 * prescaler exponent in PRINC bits 0x0380. Example, camclock 20e6, CD, 10 ms, 10 Hz: base 25.6e-6
 * s, i = 390.625, pi = 3906.25 - 390.625 = 3515.625, j 0, counters 391 and 3516. TR and DE use a
 * fixed 2-count exposure.
 */
private void
ratecalc(
	CameraState camparms,
	Kpxvidstate vidparms)
{
	KodakMegaplusState parms = (KodakMegaplusState) camparms;
	vidparms.xcdxxformat.PRINC &= ~0x0380;
	vidparms.xcdxxformat.prin = 0;
	vidparms.xcdxxformat.exsync = 0;

	double base = (512.) / adjstate.camclock; //sec per count

	double ci = parms.exposure/1000.; //in sec

	if (parms.trigMode==IntX.CC('C','D'))
		ci = adjstate.exposure/1000.;

	adjstate.framerate = Math.min( adjstate.maxframerate, adjstate.framerate);
	double i = ci/base; //exposure in counts

	if (parms.trigMode==IntX.CC('T','R')
		|| parms.trigMode==IntX.CC('D','E'))
		i = 2.;

	double pi = Math.max(0.0, 1./(base*adjstate.framerate) - i); //period remainder in counts

	adjstate.framerate = 1. /((pi + i)*base);

	int j = 0;
	// Halves both counts until they fit 16 bits, at most 7 times; e.g. i = 200000 becomes 50000
	// with j = 2. At j = 7 anything still too large is clamped to 65535.
	while (j < 7 && ((int)i > 0xffff || (int)pi > 0xffff))
	{ //bounded prescaler
		i /= 2.;
		pi /= 2.;
		j++;
	}
	if (j >= 7)
	{
		j = 7;
		i = Math.min(i, 65535.0);
		pi = Math.min(pi, 65535.0);
	}
	// Neither counter may be zero.
	pi = Math.max(1.0, pi);
	i = Math.max(1.0, i);

	vidparms.xcdxxformat.exsync = (short) IntX.round(i);
	vidparms.xcdxxformat.prin = (short) IntX.round(pi);
	vidparms.xcdxxformat.PRINC |= (j<<7); //prescaler exponent

	// CS reports the camera's maximum rate; every other mode reports the rate implied by the
	// rounded counters, e.g. ≈ 9.998 Hz for 391 and 3516.
	adjstate.framerate = parms.framerate00/100.; //max fps

	if (parms.trigMode != IntX.CC('C','S'))
	{
		int c = vidparms.xcdxxformat.exsync & 0xFFFF;
		int p = vidparms.xcdxxformat.prin & 0xFFFF;
		j = (vidparms.xcdxxformat.PRINC & 0x0380)>>7; //exponent

		ci = c*base*Math.pow(2.0,j);
		pi = p*base*Math.pow(2.0,j);

		adjstate.framerate = 1./(ci+pi);
	}
	vidparms.vidformat.is.framerate = IntX.doubleToRatio(adjstate.framerate, 1<<30, 0);

	vidparms.vidformat.is.framespertrigger = 1;
	if (parms.trigMode==IntX.CC('D','E'))
			vidparms.vidformat.is.framespertrigger = 2;
}

/**
 * The camera mode list is copied into the camera control's trigger-mode list and handled there,
 * returning before the base action. Any other input widget is read on its own through
 * getMuiInput(caller) before muiAction1 runs.
 */
public void
muiAction(
	Object caller,
	Object arg1,
	Object arg2)
{
	if (caller == lst_videomode)
	{			//mirror into the camera control's trigger mode.
		if (pan_camctrl instanceof KodakMegaplusControl2)
		{
			((KodakMegaplusControl2)pan_camctrl).lst_triggermode
				.updateVar(lst_videomode.getTheVar().get());
			((KodakMegaplusControl2)pan_camctrl).muiAction(
				((KodakMegaplusControl2)pan_camctrl).lst_triggermode, null, null);
		}
		if (pan_camctrl instanceof KodakMegaplusControl)
		{
			((KodakMegaplusControl)pan_camctrl).lst_triggermode
				.updateVar(lst_videomode.getTheVar().get());
			((KodakMegaplusControl)pan_camctrl).muiAction(
				((KodakMegaplusControl)pan_camctrl).lst_triggermode, null, null);
		}
return;
	}

	if (caller instanceof MuiInput)
		getMuiInput(caller);

	super.muiAction1(caller, arg1);
}
}
