import java.awt.BorderLayout;
import java.awt.GridBagLayout;
import java.awt.GridBagConstraints;

/**
This class is the extended Teli CS6910 "adjust" dialog. This class
adds triggering to the base XCAPCaptureAdjustPanel.
Additionally, we adapt the composite panel for viewing and
controlling the Teli camera's serial interface.
*/
class PIXCIDXXTeliCS6910Adjust extends XCAPCaptureAdjustPanel implements MuiInputee {
/**
 * Saved state lives in static arrays indexed by unit ID, so it outlives this dialog. The dialog
 * edits clones and writes them back in dispose.
 */
final PIXCIDXXTeliCS6910Parms keeper = PIXCIDXXTeliCS6910Parms.keeper; // static

	// our mui widgets
	MuiDoxInput dox_trigmode; // single, continuous
	MuiNumInput ni_framerate;
	MuiNumInput ni_exposure;
	MuiNumInput ni_trigerate;
	MuiListInput lst_triginput; // none, rising edge, falling edge, snap button
	MuiListInput lst_expMode;
	MuiFlip flp_framerate;

	// our graphical data
	PIXCIDXXTeliCS6910State adjstate;

	// composite panel for monitoring / controlling camera's serial interface
	TeliCS6910Control pan_camctrl;

	// constants
	int submodel;
	int model;

	// layout and duplicate widgets
	MuiCard card, card0;
	MuiListInput lst_shuttermode;
	MuiBoxN box_trig;

/**
 * Options bit 1 discards saved adjust and camera state. Bit 4 replaces the saved serial
 * parameters. Bit 0x40 passes 8192 to the control panel and skips super.setHooks here. A null
 * videoImageObj runs without a serial link.
 */
public PIXCIDXXTeliCS6910Adjust(MuiFrame frame, Kpxlib kpxlib,
		VideoImageObj videoImageObj, 
		ImageVorkerVideo imgcapt, // or nil
		int options,
		int model, int submodel, String camtitle)
	{
	super(frame, kpxlib, videoImageObj, imgcapt, true, options); // yes, camera

	// our constants
	this.submodel = submodel;
	this.model = model;

	// restore saved adjust state, or start fresh
	if ((options&1)==0
	&& keeper.adjstate[getUnitID()]!=null)
		captadjparms = adjstate = (PIXCIDXXTeliCS6910State)keeper.adjstate[getUnitID()].clone();
	else
		captadjparms = adjstate = new PIXCIDXXTeliCS6910State(submodel);

	// start a fresh camera state if requested or none saved
	if ((options&1)!=0
	|| keeper.camstate[getUnitID()]==null)
		keeper.camstate[getUnitID()] = new TeliCS6910State();	

	// clone camera parms for our use
	// (only open the serial control if we're not restoring)
	if ((options&4)==0
	 && keeper.camlinkparm[getUnitID()]!=null)
		{
		if (videoImageObj!=null // don't clobber input only parms
		 && keeper.camstate[getUnitID()].ctrlmode!='o') // skip if ctrlmode=='o'
			keeper.camlinkparm[getUnitID()].open = 1;
		}
	else
		keeper.camlinkparm[getUnitID()] = new KxclibCamLinkSerialControlParms(videoImageObj!=null);
	// Edits reach the saved camera state only through dispose.
	camstate = (TeliCS6910State)keeper.camstate[getUnitID()].clone();

	// instantiate the camera parms / control software layer
	// including the serial interface mui
	camctrl =
	pan_camctrl = new TeliCS6910Control(
		this, (TeliCS6910State)camstate,
		videoImageObj==null? nullPxlibCameraLinkSerialControlParms(): keeper.camlinkparm[getUnitID()],
		camtitle, "", 
		videoImageObj==null? nullPxlibCameraLinkSerialControl(): new KxclibCamLinkSerialControl(
			kpxlib, getUnitID()),
		(options&0x40)!=0? CameraControlPanel.NOSHOWANDTELL: 0);

	// now build out our mui for this baby	
	MoiFrases fr = new MoiFrases(getClass());

	// build out the serial control duplicate widget
	((Kxclib)kpxlib).getKxcdevinfo(getUnitID());
	lst_shuttermode = new MuiListInput(this, new RefIntVar(((TeliCS6910State)camstate).shuttermode), fr,
		"Camera Shutter Mode", MuiStyle.intWidth, true, 32);
	lst_shuttermode.addItem(fr, "Normal", '\156'); // 'n'ormal
	lst_shuttermode.addItem(fr, "RTS", '\162'); // 'r'ts
	lst_shuttermode.fixVar();
	lst_shuttermode.setTip(fr, "Camera's operating mode; a duplicate of the Shutter Mode control for convenience. See the Teli camera's manual for more information.");

	// trigger mode controls the kind of triggering
	dox_trigmode = new MuiDoxInput(
		this,
		new RefIntVar(adjstate.trigmode),
		-1, true, 131072);
	dox_trigmode.addItem(fr, "Single Shot", 's', true);
	dox_trigmode.addItem(fr, "Continuous", 'c', true);
	dox_trigmode.fixVar();
	dox_trigmode.setTip(fr, "In camera modes where initiation of each exposure is controlled externally (to the camera), whether the frame grabber is to continuously generate periodic exposure pulses.");

	// trigger input indicates whether triggering is enabled and polarity
	lst_triginput = new MuiListInput(this, new RefIntVar(adjstate.triginput), fr,
		"Trigger Input", MuiStyle.intWidth, true, 32);
	lst_triginput.addItem(fr, "None", 'n');
	lst_triginput.addItem(fr, "Rising Edge", '+');
	lst_triginput.addItem(fr, "Falling Edge", '-');
	lst_triginput.addItem(fr, "Snap Button", "Button", 'b');
	lst_triginput.fixVar();
	lst_triginput.setTip(fr, "In camera modes where initiation of each exposure is controlled externally (to the camera), how each single exposure is to be triggered: By clicking Snap (no external trigger), the rising edge of an external trigger, or the falling edge of an external trigger.");

	// capture rate is actually framerate, not rate
	ni_framerate = new MuiNumInput(
		this, 
		fr, "Controlled Frame Rate", null,
		new RefDblVar(adjstate.framerate),
		new MoiConstraintDblFreq(0.003, 58000.0),
		new MoiStrDblFreq('f', 3, MuiStyle.intWidth,
			786438,
			262144, 262144),
		new MoiIncDecDbl(1., 1., 5, 4), // inc/dec 1/1
		MuiStyle.intWidth,
		-1069481952);
	ni_framerate.setTip(fr, "In camera modes where the initiation of each exposure is controlled externally (to the camera) and where the frame grabber is generating periodic exposure pulses, the period, or rate, of the exposure pulses.");
	// and framerate, a minimum period
	ni_trigerate = new MuiNumInput(
		this, 
		fr, "Min. Retrigger Period", null,
		new RefDblVar(adjstate.framerate),
		new MoiConstraintDblFreq(0.003, 58000.0),
		new MoiStrDblFreq('f', 3, MuiStyle.intWidth,
			786528,
			32, 262144),
		new MoiIncDecDbl(1., 1., 5, 4), // inc/dec 1/1
		MuiStyle.intWidth,
		-1069481952);
	ni_trigerate.setTip(fr, "The minimum period after application of one trigger during which any additional triggers to the frame grabber are ignored.");
	// exposure is in usec
	ni_exposure = new MuiNumInput(
		this, 
		fr, "Controlled Exposure", null,
		new RefDblVar(adjstate.exposure),
		new MoiConstraintDblTime(0.064, 4.0*Math.pow(2., 7.)*Math.pow(2., 16.)/62.5),
		new MoiStrDblTime('f', 3, MuiStyle.intWidth, 0xf, 1, 1),
		new MoiIncDecDbl(10.), // inc/dec 10 usecs
		MuiStyle.intWidth,
		-1069481952);
	ni_exposure.setTip(fr, "In camera modes where the duration of each exposure is controlled externally (to the camera) and by the frame grabber, the duration of the exposure pulses.");

	// add orient widget
	addOrientWidget(fr);

	// disable type-inappropriate widgets
	getMuiInput(null);
	setMuiDisable(camstate);

	// now lay this baby out

	// trigger controls
	box_trig = new MuiBoxN(fr, "Trigger", new GridBagLayout(), 3407872);
	AwtX.gridBagAdd(box_trig, 0, -1, 1, 2, GridBagConstraints.EAST, lst_shuttermode);

	// -- framerate:min
	AwtX.gridBagAdd(box_trig, 0, -1, 1, 1, GridBagConstraints.EAST, ni_framerate);
	AwtX.gridBagAdd(box_trig, 0, -1, 1, 1, GridBagConstraints.EAST, ni_exposure);
	AwtX.gridBagAdd(box_trig, 0, -1, 1, 1, GridBagConstraints.EAST, lst_triginput);
	AwtX.gridBagAdd(box_trig, 0, -1, 1, 1, GridBagConstraints.EAST, dox_trigmode, MuiStyle.getScaledVerticalInsets(50));

	// resolution controls
	MuiBoxN box_res = new MuiBoxN(fr, "Resolution", new GridBagLayout(), 3407872);
	AwtX.gridBagAdd(box_res, 0, -1, 1, 1, GridBagConstraints.EAST, lst_orient);
	AwtX.gridBagAdd(box_res, 0, -1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_aoiall, MuiStyle.getScaledVerticalInsets());
	AwtX.gridBagAdd(box_res, 0, -1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_aoisub);

	// construct our tabbed panel
	card0 = new MuiCard(393216);
	card0.addCard(fr, "Buf", "Capt Buf", box_bufs);
	card0.addCard(fr, "Res", "Capt Res", box_res);
	card0.addCard(fr, "Trig", "Capt Trig", box_trig);
	card = new MuiCard(1310720);
	card.addCard(fr, "Capt", new MuiBox1(fr, "Capture", new MuiBorderPanel(null, null, card0, null, box_live)));
	card.addCard(fr, "Preset", pan_saved);

	// and our overall layout
	swingSetLayout(new BorderLayout());
	swingAdd("Center", new MuiBox1(camtitle, pan_camctrl));
	swingAdd("West", new MuiBox1(
		videoImageObj==null? kpxlib.getBoardName(): kpxlib.modelName(kpxlib.getConfModel(videoImageObj.getUnitID()),true),
		card));

	pack();
	setDefaultLocation();
	setVisible(true);

	// if we're not using own serial control..
	if ((options&0x40)==0)
		super.setHooks();	// .. then set the base hooks
	}

protected void setHooks() {
	if ((_options&0x40)!=0
	 && pan_camctrl instanceof TeliCS6910Control)
		pan_camctrl.showAndTell();
	super.setHooks();
	}

/**
Dispose.
*/

public void dispose() {
	// snapshot the camctrl thing
	if (pan_camctrl!=null)
		{
		// A camera state of another class leaves the saved one unchanged.
		try { keeper.camstate[getUnitID()] = (TeliCS6910State)pan_camctrl.getCameraState(); }
		catch (ClassCastException excp)	{}
		// Serial parameters are written back only when they are the same class as the saved ones.
		if (pan_camctrl.getRS232Parms().getClass().getName().equals(
		     keeper.camlinkparm[getUnitID()].getClass().getName()))
			keeper.camlinkparm[getUnitID()] = (KxclibCamLinkSerialControlParms)pan_camctrl.getRS232Parms();
		keeper.adjstate[getUnitID()] = (PIXCIDXXTeliCS6910State)adjstate.clone();
		}

	// dispose the serial control panel
	if (pan_camctrl!=null)
		{
		// The snapshot above reads from the panel, so it must happen before the panel is disposed.
		pan_camctrl.dispose();
		}

	// and dispose
	super.dispose();
	}

/**
Return the adjust panel type identifier.
*/

public static int getAdjustPanelType() {
	return TYPECAMERACUSTOM;
	}

protected void snapExsyncParameters(RefString ret, Object[] args) {
	snapParameters(ret, args, box_trig, lst_shuttermode);
	return;
	}

// internal

/**
Get a mui input.
*/
void getMuiInput(Object source) {
	adjstate.trigmode = dox_trigmode.getTheVar().get();
	adjstate.triginput = lst_triginput.getTheVar().get();
	adjstate.exposure = ((RefDbl)ni_exposure.getTheVar()).get();
	// A null source reads every widget. Otherwise only the rate widget that was edited is read.
	if ((source==null) || (source==ni_framerate))
		adjstate.framerate = ((RefDbl)ni_framerate.getTheVar()).get();
	if ((source==null) || (source==ni_trigerate))
		adjstate.framerate = ((RefDbl)ni_trigerate.getTheVar()).get();
	super.getMuiInput(source);
	return;	
	}

/**
Set a mui input.
*/
void setMuiInput() {

	// update the camera parms and widgets
	// to the adjustment state
	lst_shuttermode.updateVar(((TeliCS6910State)camstate).shuttermode);
	dox_trigmode.updateVar(adjstate.trigmode);
	ni_framerate.updateVar(adjstate.framerate);
	ni_trigerate.updateVar(adjstate.framerate);
	ni_exposure.updateVar(adjstate.exposure);
	lst_triginput.updateVar(adjstate.triginput);
	super.setMuiInput();
	return;
	}

/**
Set mui disable.
*/
void setMuiDisable(CameraState camstate, Kpxvidstate pvidstate) {

	// check against current active widgets
	// so we know whether to snap to front of panel or not
	// if validating input after change
	TeliCS6910State vcamstate = (TeliCS6910State)camstate;
	lst_shuttermode.setActive((pan_camctrl.isChannelOpenOrOffline()), 0); // rts or norm
	// Active states are recorded before the update, so that a widget that becomes active can bring
	// the Trig card to front.
	boolean b_dox_trigmode = dox_trigmode.getActive();
	boolean b_ni_framerate = ni_framerate.getActive();
	boolean b_ni_exposure = ni_exposure.getActive();
	boolean b_lst_triginput = lst_triginput.getActive();
	boolean b_ni_trigerate = ni_trigerate.getActive();
	boolean b_chopen = pan_camctrl.isChannelOpenOrOffline();

	// host trigger mode is meaningful only in rts mode
	dox_trigmode.setActive((b_chopen && vcamstate.shuttermode=='r'), 0);

	// setting the framerate is meaningful only
	// if no external trigger and in continuous mode
	ni_framerate.setActive((b_chopen && adjstate.triginput=='n'
		&& adjstate.trigmode=='c'
		&& vcamstate.shuttermode=='r'), 0);

	// setting the exposure is meaningful only
	// in rts mode
	ni_exposure.setActive((b_chopen && vcamstate.shuttermode=='r'
		&& vcamstate.trigshut=='p'), 0);

	// trigger input is active in rts mode
	lst_triginput.setActive((b_chopen && vcamstate.shuttermode=='r'), 0);

	// bring the trigger card to front if a widget became active
	if (((!b_dox_trigmode)&&dox_trigmode.getActive())
	 || ((!b_ni_framerate)&&ni_framerate.getActive())
	 || ((!b_ni_exposure)&&ni_exposure.getActive())
	 || ((!b_lst_triginput)&&lst_triginput.getActive())
	 || ((!b_ni_trigerate)&&ni_trigerate.getActive())
	) {
		// card and card0 are null until the layout is built. An unknown card name is ignored.
		try {// don't choke if a card is not showing
			if (card!=null && card0!=null) {
				card.setCard("Capt");
				card0.setCard("Trig");
				}
			} catch (IllegalArgumentException excp) {}
		}

	super.setMuiDisable(camstate, pvidstate);
	return;
	}

/**
Set mui constraints.
*/
void setMuiConstraints(CameraState camstate, Kpxvidstate pvidstate) {
	TeliCS6910State vcamstate = (TeliCS6910State)camstate;

	super.setMuiConstraints(camstate, pvidstate);

	// no camera framerate constraint i guess
	return;
	}

/**
Take a camera configuration, generate the necessary format
structure variables and write adjust widgets.

We take this opportunity to handle derived parameters, eg 
trigger timing and so on.
*/
void formatToCameraAndWidgets(CameraState camstate, Kpxvidstate pvidstate) {
	TeliCS6910State vcamstate = (TeliCS6910State)camstate;

	// seconds per 1024 camera clocks
	double crate = 1024./adjstate.camclock;

	// exsync and prin tick counts, scaled by the exposure shift
	double exsync = crate*(pvidstate.xcdxxformat.exsync & 0xffff);
	// The counts are unsigned 16-bit, hence the mask. With the 24.5454 MHz clock, 100 ticks at
	// shift 0 is about 4.17 ms.
	double prin = crate*(pvidstate.xcdxxformat.prin & 0xffff);
	// Bits 7..9 of PRINC give the power of two applied to both counts, undoing the halving in
	// ratecalc. For example, 0x180 gives shift 3, a factor of 8.
	int exposeshift = (pvidstate.xcdxxformat.PRINC & 0x380)>>7;

	// in secs
	exsync *= Math.pow(2., exposeshift); 
	prin *= Math.pow(2., exposeshift); 

	// report in widget usec
	adjstate.exposure = 1.e6*exsync;
	// The rate is the inverse of one full cycle: exposure, then gap, then trt.
	adjstate.framerate = 1./(exsync+prin+adjstate.trt);

	// take camera exposure usec from camstate
	if (vcamstate.trigshut == 'f')
		adjstate.exposure = vcamstate.exposure*1000.;

	// interpret edge
	switch (pvidstate.xcdxxformat.PRINC & 0x13) {
		// Bit 0 enables the external trigger, bit 1 periodic pulses, and bit 4 the falling edge.
		// Bit 0 wins over bit 1, so 0x03 reads back as a rising-edge single shot. All eight
		// combinations of the mask are listed.
		case 0x02:
		case 0x12:
			adjstate.triginput = 'n';
			adjstate.trigmode = 'c';
			break;
		case 0x00:
		case 0x10:
			adjstate.triginput = 'b';
			adjstate.trigmode = 's';
			break;
		case 0x11:
		case 0x13: // negated
			adjstate.triginput = '-';
			adjstate.trigmode = 's';
			break;
		case 0x01:
		case 0x03:
			adjstate.triginput = '+';
			adjstate.trigmode = 's';
			break;
		default:
			break;
		}

	framemode(pvidstate);

	// let super do its thing
	super.formatToCameraAndWidgets(camstate, pvidstate);
	}

/**
Take a camera configuration, generate the necessary format
structure variables, and handle adjust widgets.

We take this opportunity to handle derived parameters, eg 
trigger timing and so on.
*/

void cameraToFormatAndWidgets(CameraState camstate, Kpxvidstate pvidstate) {
	TeliCS6910State vcamstate = (TeliCS6910State)camstate;

	// Full resolution is 1280x960. Resolution 'v' selects 640x480.
	pvidstate.vidformat.yviddim[1] = 960;
	pvidstate.vidformat.xviddim[1] = 1280;
	if (vcamstate.resolution == 'v')
		{
		pvidstate.vidformat.yviddim[1] = 480;
		pvidstate.vidformat.xviddim[1] = 640;
		}
	pvidstate.vidformat.pixelwidth[0] = pvidstate.vidformat.pixelheight[0] = 1;
	pvidstate.vidformat.pixelwidth[1] = pvidstate.vidformat.pixelheight[1] = 1;

	// model-specific camera clock, in Hz
	adjstate.camclock = 2.45454E07;
	// Resolution 's' at 30 frames/s doubles the camera clock, which halves the seconds per tick
	// used in ratecalc.
	if (vcamstate.resolution=='s' && vcamstate.framerate==30)
		adjstate.camclock = 4.90908E07;

	// determine pix rates if one rate constant
	if (vcamstate.shuttermode=='r')
		vcamstate.trigpolarity = 'p';
	else
		vcamstate.trigshut = 'f'; // there is no other
	// Camera exposure is scaled by 1000 into widget usec. In normal shutter mode trigshut is
	// always 'f' at this point.
	if (vcamstate.trigshut == 'f')
		adjstate.exposure = vcamstate.exposure*1000.;

	// calculate rate looking at prin and exsync
	if (vcamstate.shuttermode=='r')
		{
		ratecalc(camstate, pvidstate);
		}
	else // == 'n'
		{
		// set prin, exsync, and trigger mode
		adjstate.trigmode = 's';
		// Normal shutter mode has no frame-grabber triggering. Bits 0 and 1 are cleared, and
		// exsync and prin stay at 1 tick.
		adjstate.triginput = 'n';

		// trigger disable mask
		pvidstate.xcdxxformat.PRINC &= ~0x1;
		pvidstate.xcdxxformat.PRINC &= ~0x2;

		// let camera defaults determine exposure
		pvidstate.xcdxxformat.exsync = 1;
		pvidstate.xcdxxformat.prin = 1;
		}

	pvidstate.xcdxxformat.PRINC &= ~0x40;

	framemode(pvidstate);

	// let super do its thing
	super.cameraToFormatAndWidgets(camstate, pvidstate);
	}

/**
Take a adjustment widget state (and possibly adjusted camera)
and write fb state format and widgets.

We format rate entry quantities into exposure and capture period
into the format.
*/
void widgetsToCameraAndFormat(CameraState camstate, Kpxvidstate pvidstate, Object source) {
	// Choosing a trigger input other than 'n' forces single shot, and choosing continuous forces
	// input 'n'. This way the widgets never combine an external trigger with periodic pulses.
	TeliCS6910State vcamstate = (TeliCS6910State)camstate;

	// start from a clean trigger configuration
	pvidstate.xcdxxformat.PRINC = 0;
	// PRINC and EXSYNC start from zero, and the trigger bits and ratecalc's shift bits are ORed in
	// afterwards. Nothing from the previous trigger setup carries over.
	pvidstate.xcdxxformat.EXSYNC = 0;

	// don't allow incoherent combination of
	// trigger input and continuous trigger mode
	if (source == lst_triginput
	 && pxlib!=null
	 && adjstate.triginput!='n')
		adjstate.trigmode = 's'; // snap

	// make it free-running if continuous is being set
	if (source == dox_trigmode
	 && pxlib!=null
	 && adjstate.trigmode=='c')
		adjstate.triginput = 'n'; // free

	// mux trigger mode, input, and framerate into prin
	if (adjstate.trigmode=='c')
		pvidstate.xcdxxformat.PRINC |= 0x2;

	// if the exposure has been changed
	// then reset the framerate
	if (source == ni_exposure)
		adjstate.framerate = 99.99;	

	// Each edge sets bits 0 and 1 and picks the polarity with bit 4. The snap button clears both
	// bits, and 'n' keeps bit 1 only if continuous mode set it above.
	switch (adjstate.triginput) {
		case '+': // rising
			pvidstate.xcdxxformat.PRINC |= 0x2;
			pvidstate.xcdxxformat.PRINC |= 0x1; // trig
			pvidstate.xcdxxformat.PRINC &= ~0x10; // rising
			break;
		case '-': // falling
			pvidstate.xcdxxformat.PRINC |= 0x2;
			pvidstate.xcdxxformat.PRINC |= 0x1; // trig
			pvidstate.xcdxxformat.PRINC |= 0x10; // falling
			break;
		case 'b': // snap
			pvidstate.xcdxxformat.PRINC &= ~0x1; // trig
			pvidstate.xcdxxformat.PRINC &= ~0x2; // free
			break;
		case 'n': // free
			pvidstate.xcdxxformat.PRINC &= ~0x1; // trig
			break;
		}

	// calculate the rates based on accepted input
	ratecalc(camstate, pvidstate);
	// framemode reads the final PRINC trigger bits, so it must run after the switch and ratecalc.
	framemode(pvidstate);

	// let super do its thing
	super.widgetsToCameraAndFormat(camstate, pvidstate, source);
	}

// internal
private void ratecalc(CameraState camstate, Kpxvidstate pvidstate) {
	TeliCS6910State vcamstate = (TeliCS6910State)camstate;

	// reset exsync and prin
	pvidstate.xcdxxformat.prin = 0;
	pvidstate.xcdxxformat.exsync = 0;

	// 30 frames/sec max, 15 in some modes
	double maxframerate = 30.;
	if (vcamstate.resolution=='s' && vcamstate.framerate==15)
		maxframerate = 15.;
	double minframeperiod = 1./maxframerate;

	// seconds per 1024 camera clocks
	double crate = 1024./adjstate.camclock;

	// exposure same in continuous or single
	double exsync = adjstate.exposure*1.e-6;
	// The gap after exposure is at least one frame period at the maximum rate: 1/30 s (33.3 ms),
	// or 1/15 s. After an exposure edit the framerate is 99.99, about 10 ms per frame, so the gap
	// is always this floor.
	double prin = Math.max(minframeperiod, 1./adjstate.framerate-adjstate.trt-exsync);

	// exposure and period in seconds
	// but we need them in ticks
	// we convert to ticks, and then divide by 2 until they fit
	exsync /= crate;
	prin /= crate;

	int expexposeshift = 0;
	// Converts seconds to ticks of 1024 camera clocks, then halves both counts together until each
	// fits in 16 bits, raising the shift each time. At 24.5454 MHz one tick is about 41.72 usec,
	// so a 4 s exposure is about 95,880 ticks and needs one halving (shift 1).
	while (expexposeshift < 7
	 && ((int)exsync>65535 || (int)prin>65535))
		{
		exsync /= 2;
		prin /= 2;
		expexposeshift++;
		}

	// max out
	if (expexposeshift >= 7)
		{
		// The shift field in PRINC bits 7..9 holds only 0..7, so at shift 7 both counts are
		// clamped to 65535.
		expexposeshift = 7;
		exsync = Math.min(exsync, 65535);
		prin = Math.min(prin, 65535);
		}

	if (adjstate.triginput!='n')
		prin = 1;

	// enforce minimum clocks
	exsync = Math.max(1, exsync);
	// With any trigger input other than 'n', prin was set to 1 above, and this floor raises it to
	// 4. Exsync is never below 1 tick.
	prin = Math.max(4, prin);

	// populate
	pvidstate.xcdxxformat.PRINC &= ~0x380;
	pvidstate.xcdxxformat.PRINC |= expexposeshift<<7;
	// A count of 65535 stored in a short reads back as -1. formatToCameraAndWidgets masks with
	// 0xffff to recover the unsigned value.
	pvidstate.xcdxxformat.exsync = (short)IntX.round(exsync);
	pvidstate.xcdxxformat.prin = (short)IntX.round(prin);
	}

/**
 * In RTS mode, field periodicity follows the PRINC trigger bits: 8 for triggered continuous, 2 for
 * triggered single, 1 for free-running pulses, and 4 with both bits clear. Normal shutter mode is
 * always 1.
 */
private void framemode(Kpxvidstate pvidstate)
	{
	TeliCS6910State vcamstate = (TeliCS6910State)camstate;

	// the field periodicity is driven by the current commanded
	// trigger configuration and camera shutter mode
	if (((pvidstate.xcdxxformat.PRINC & 0x1)==1) // fg trig enabled
	 && (adjstate.trigmode=='c')
	 && vcamstate.shuttermode=='r')
		pvidstate.vidformat.is.fieldperiodicity = 8;
	else if (((pvidstate.xcdxxformat.PRINC & 0x1)==1) // fg trig enabled
	 && (adjstate.trigmode=='s')
	 && vcamstate.shuttermode=='r')
		pvidstate.vidformat.is.fieldperiodicity = 2;
	else if (((pvidstate.xcdxxformat.PRINC & 0x3)==0x2) // fg does not trig camera
	 && vcamstate.shuttermode=='r')
		pvidstate.vidformat.is.fieldperiodicity = 1;
	else if (((pvidstate.xcdxxformat.PRINC & 0x3)==0)
	 && vcamstate.shuttermode=='r')
		pvidstate.vidformat.is.fieldperiodicity = 4;

	// normal shutter mode is a normal data stream
	if (vcamstate.shuttermode=='n')
		pvidstate.vidformat.is.fieldperiodicity = 1;
	}

/**
Copy the camera's upload data to the capture format buffer.
The data is written directly to the cntl array, after the
reset, eot, and init data.
*/
protected void exportCameraToFormat(CameraState camstate, Kpxvidstate pvidstate)
	{
	// return if nothing to write
	if (pan_camctrl==null)
		return;

	try {
		// reallocate Data8 space for all before index, plus eot, reset, init
		int cntleading = pvidstate.camcntl.cntlcntreset
			+ pvidstate.camcntl.cntlcntxmteot
			+ pvidstate.camcntl.cntlcntrcveot
			+ pvidstate.camcntl.cntlcntinit;
		byte[] data =
			pan_camctrl.getUploadDataStream();
		// The rebuilt buffer keeps the leading reset, eot and init bytes and appends the upload
		// data. For example, 7 leading bytes and a 20-byte upload give 27 bytes with cntlcntadj
		// 20. Any bytes after the leading ones are dropped.
		byte[] newdata =
			new byte[cntleading+data.length];
		System.arraycopy(pvidstate.camcntl.cntldata8, 0, newdata, 0, cntleading);
		System.arraycopy(data, 0, newdata, cntleading, data.length);
		// The timeout and retries below are only raised, never lowered. Retries end at least one
		// above the panel's count.
		pvidstate.camcntl.cntldata8 = newdata;
		// and set the length and timeout
		pvidstate.camcntl.cntlcntadj = data.length;
		  // inflate timeouts if needed
		pvidstate.camcntl.cntlrcvtout =
		  Math.max(pvidstate.camcntl.cntlrcvtout, pan_camctrl.getUploadDataTimeout());
		  // and allow some retries
		pvidstate.camcntl.cntlretries = 
		  Math.max(pvidstate.camcntl.cntlretries, pan_camctrl.getUploadDataRetries()+1);
		// and set the baud rate if configured
		SerialControlParms serparm = 
			pan_camctrl.getRS232Parms();
		// Baud is stored times ten, so 9600 becomes 96000.
		if (serparm!=null)
			pvidstate.camcntl.cntlparms[0] = 10*serparm.baud;
		} catch (SerialControlException excp) {
			// Failures are logged, not thrown. Fields set before the failure keep their new
			// values.
			ErrLog.post(this, excp);
		}
	}

/**
Set the upload data prior to transmission in camera configuration.
*/
void downloadFormatToCamera(CameraState camstate, Kpxcamcntl pcntl)
	{
	// nothing to do without a serial control panel
	if (pan_camctrl==null)
		return;

	// copy data from cntl buffer to upload array
	if (pcntl.cntlmode == 0x4 && pcntl.cntlcntadj!=0)
	try {
		// Reads the upload data back from the same offset exportCameraToFormat wrote it to, and
		// only in control mode 0x4 with a non-zero count.
		int cntleading = pcntl.cntlcntreset+pcntl.cntlcntxmteot+pcntl.cntlcntrcveot+pcntl.cntlcntinit;
		byte[] data = new byte[pcntl.cntlcntadj];
		System.arraycopy(pcntl.cntldata8, cntleading, data, 0, data.length);
		pan_camctrl.setUploadDataStream(data);
		} catch (SerialControlException excp)
			{ ErrLog.post(this, excp); }
	}

// methods: MuiInputee
public void muiAction(Object source, Object o1, Object o2) {

	if (source == lst_shuttermode) {

		// update the serial control panel variable only
		// it will propagate duplicate widget
		pan_camctrl.lst_shuttermode.updateVar(lst_shuttermode.getTheVar().get());
		// The serial panel's handler applies the change, so both shutter-mode widgets stay in
		// step.
		pan_camctrl.muiAction(pan_camctrl.lst_shuttermode, null, null);

	} else
		{
		// update any sibling output for it
		if (source instanceof MuiInput)
			getMuiInput(source);

		// do super's stuff
		super.muiAction1(source, o1);
		}

	return;
	}
}
