/*
 * Builds and drives a capture-adjustment window for a family of Camera Link cameras. It keeps two
 * linked views of the settings: a camera state edited through an embedded camera-control panel,
 * and a board-side adjustment state holding trigger, exposure, rate and pixel-packing choices.
 * Three paths keep the widgets, the camera state and the video format in step: format to widgets,
 * imported camera state to format, and widget change to format. Each path encodes timing through
 * ratecalc, sets field periodicity through framemode, and finally copies the camera's serial data
 * stream into the format. Per-unit state is taken from a shared keeper at construction and written
 * back on dispose.
 */
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

/**
 * Capture adjustment panel for the Hitachi HV-F22CL and HV-F31CL camera models.
 */
class PIXCIDXXHitachiHVF22Adjust2 extends XCAPCaptureAdjustPanel implements MuiInputee {
    /**
     * Both the frame-rate and retrigger-period inputs are bound to the same adjstate.framerate
     * value. flp_framerate shows only one of them at a time.
     */
    MuiNumInput	ni_integrationtime,
				ni_framerate,
				ni_trigerate;
    MuiListInput	lst_shuttermode,
				lst_triggerinput;
    MuiDoxInput	dox_mode;
    MuiListInput	lst_bitpack;
    MuiFlip		flp_framerate;
    /**
     * Holds a clone of the keeper's adjustment state, so edits reach the keeper only when dispose
     * stores a clone back. It is also assigned to captadjparms, which the superclass uses.
     */
    PIXCIDXXHitachiHVF22State	adjstate	= null;
    HitachiHVF22Control	pan_camctrl;
    /**
     * card and card0 stay null until the constructor builds the tab panes, which is why
     * setMuiDisable tests them before switching tabs.
     */
    String		camtitle;
    int			model,
				submodel;
    MuiCard		card,
				card0;

/*--PIXCIDXXHitachiHVF22Adjust2(MuiFrame, Kpxlib, VideoImageObj, ImageVorkerVideo, int, int, int, String)
  METHOD:	PIXCIDXXHitachiHVF22Adjust2 constructor
-----------------------------------------------------------------------------------------------*/
public	PIXCIDXXHitachiHVF22Adjust2(MuiFrame _parent,
				    Kpxlib _kpxlib,
				    VideoImageObj imageobj,
				    ImageVorkerVideo _worker,
				    int _flags,
				    int _model,
				    int _submodel,
				    String _camtitle)
{
	super(_parent,
	      _kpxlib,
	      imageobj,
	      _worker,
	      true,
	      _flags);

	submodel = _submodel;
	model = _model;
	camtitle = _camtitle;
	// Flag bit 0x1 discards the kept camera state and adjustment state for this unit. An empty
	// keeper slot is also filled with fresh state.
	if (((_flags & 1) != 0) ||
	    (PIXCIDXXHitachiHVF22Parms.keeper.camstate[getUnitID()] == null))
	    PIXCIDXXHitachiHVF22Parms.keeper.camstate[getUnitID()]
	    	    = new HitachiHVF22State();
	if (((_flags & 1) != 0) ||
	    (PIXCIDXXHitachiHVF22Parms.keeper.adjstate[getUnitID()] == null))
		captadjparms = adjstate = new PIXCIDXXHitachiHVF22State();
	else {
		adjstate = (PIXCIDXXHitachiHVF22State)
			PIXCIDXXHitachiHVF22Parms.keeper.adjstate[getUnitID()].clone();
		captadjparms = adjstate;
	}
	// Flag bit 0x4 does the same for the three serial-parameter slots. All three are created, but
	// only one is handed to the control panel, chosen below by whether an image object exists.
	if (((_flags & 4) != 0) ||
	    (PIXCIDXXHitachiHVF22Parms.keeper.rs232parm[getUnitID()] == null))
	    PIXCIDXXHitachiHVF22Parms.keeper.rs232parm[getUnitID()]
	    	    = new RS232SerialControlParms();
	if (((_flags & 4) != 0) ||
	    (PIXCIDXXHitachiHVF22Parms.keeper.camlinkparm[getUnitID()] == null))
	    PIXCIDXXHitachiHVF22Parms.keeper.camlinkparm[getUnitID()]
	    	    = new KxclibCamLinkCOMSerialControlParms(imageobj != null);
	if (((_flags & 4) != 0) ||
	    (PIXCIDXXHitachiHVF22Parms.keeper.clserparm[getUnitID()] == null))
	    PIXCIDXXHitachiHVF22Parms.keeper.clserparm[getUnitID()]
	    	= new CamLinkCOMSerialControlParms("EPX", 8);

	// work on a copy of the kept camera state
	camstate = (HitachiHVF22State) PIXCIDXXHitachiHVF22Parms.keeper.camstate[getUnitID()].clone();
	// With no image object, the camera is reached through a generic Camera Link serial port using
	// the clserparm slot. Otherwise it is reached through the board library for this unit using
	// camlinkparm. Flag bit 0x40 suppresses the panel's show-and-tell mode.
	camctrl = pan_camctrl = new HitachiHVF22Control(this,
		    	(HitachiHVF22State) camstate,
			imageobj == null
			    ? PIXCIDXXHitachiHVF22Parms.keeper.clserparm[getUnitID()]
			    : PIXCIDXXHitachiHVF22Parms.keeper.camlinkparm[getUnitID()],
			_camtitle, cameraName(_submodel),
			imageobj == null
			    ? new CamLinkCOMSerialControl("EPX", 8)
			    : new KxclibCamLinkCOMSerialControl(_kpxlib, getUnitID()),
			(XXAP.okObscureEPIX() ? "EpixMode" : ""), (_flags & 0x40) != 0 ? CameraControlPanel.NOSHOWANDTELL : 0);

	MoiFrases mui = new MoiFrases(this.getClass());
        Kxcdevinfo kxcdevinfo = ((Kxclib) _kpxlib).getKxcdevinfo(getUnitID());

	// Mirrors the shutter-mode list on the camera-control panel. muiAction forwards its changes to
	// that panel instead of storing them here.
	lst_shuttermode = new MuiListInput(this,
	    new RefIntVar(((HitachiHVF22State) camstate).shuttermode),
	    mui, "Camera Shutter Mode", MuiStyle1.intWidth, true, 
	    32);
	lst_shuttermode.addItem(mui, "Off", ((int)'o'));
	lst_shuttermode.addItem(mui, "Manual", ((int)'m'));
	lst_shuttermode.addItem(mui, "Auto", ((int)'a'));
	lst_shuttermode.addItem(mui, "External", ((int)'e'));
	lst_shuttermode.fixVar();
	lst_shuttermode.setTip(mui, "Camera's operating mode; a duplicate of the Shutter Mode control for convenience. See the Hitachi camera's manual for more information.");

	// The stored values are character codes: 's' for single shot and 'c' for continuous.
	// setMuiDisable and the format methods compare against the same codes.
	dox_mode = new MuiDoxInput(this, new RefIntVar(adjstate.trigmode),
		    -1, true, 131072);
	dox_mode.add(mui, "Single Shot", ((int)'s'), true);
	dox_mode.add(mui, "Continuous", ((int)'c'), true);
	dox_mode.fixVar();
	dox_mode.setTip(mui, "In camera modes where initiation of each exposure is controlled externally (to the camera), whether the imaging board is to continuously generate periodic exposure pulses.");

	// The codes 'n', '+', '-' and 'b' are what widgetsToCameraAndFormat turns into PRINC trigger
	// bits.
	lst_triggerinput = new MuiListInput(this,
	    new RefIntVar(adjstate.triginput), mui, "Trigger Input",
	    MuiStyle1.intWidth, true, 32);
	lst_triggerinput.addItem(mui, "None",((int)'n'));
	lst_triggerinput.addItem(mui, "Rising Edge",((int)'+'));
	lst_triggerinput.addItem(mui, "Falling Edge",((int)'-'));
	lst_triggerinput.addItem(mui, "Snap Button", "Button",
						     ((int)'b'));
	lst_triggerinput.fixVar();
	lst_triggerinput.setTip(mui, "In camera modes where initiation of each exposure is controlled externally (to the camera), how each single exposure is to be triggered: By clicking Snap (no external trigger), the rising edge of an external trigger, or the falling edge of an external trigger.");

	ni_integrationtime = new MuiNumInput(this, mui,
		"Controlled Integration", null,
		new RefDblVar(adjstate.integration),
		new MoiConstraintDblTime(2.0*(512.0/adjstate.camclock), 497.0),
		new MoiStrDblTime(102, 3, MuiStyle1.intWidth, 7, 2,
			2), new MoiIncDecDbl(0.1), MuiStyle1.intWidth,
		-1069481952);
	ni_integrationtime.setTip(mui, "In camera modes where the duration of each exposure is controlled externally (to the camera) and by the imaging board, the duration of the exposure pulses.");

               // The upper limit of the rate is the reciprocal of minframetime. For example,
               // minframetime 0.0333 gives about 30.03 Hz.
               ni_framerate = new MuiNumInput(this,
               		mui,
			"Controlled Frame Rate",
			null,
			new RefDblVar(adjstate.framerate),
			new MoiConstraintDblFreq(0.002012072434607646,
				1.0 / adjstate.minframetime),
			new MoiStrDblFreq(102, 3, MuiStyle1.intWidth,
			    786438, 262144, 262144),
			new MoiIncDecDbl(1.0), MuiStyle1.intWidth,
			-1069481952);
               ni_framerate.setTip(mui, "In camera modes where the initiation of each exposure is controlled externally (to the camera) and where the imaging board is generating periodic exposure pulses, the period, or rate, of the exposure pulses.");

               ni_trigerate = new MuiNumInput(this,
               		mui,
			"Min. Retrigger Period",
			null,
			new RefDblVar(adjstate.framerate),
			new MoiConstraintDblFreq(0.002012072434607646,
				1.0 / adjstate.minframetime),
			new MoiStrDblFreq(102, 3, MuiStyle1.intWidth,
			    786528, 64, 262144),
			new MoiIncDecDbl(0.1), MuiStyle1.intWidth,
			-1069481952);
               ni_trigerate.setTip(mui, "The minimum period after application of one trigger during which any additional triggers are ignored.");

	// Only submodels 529, 530 and 544 get a bit-packing choice. widgetsToCameraAndFormat and
	// formatToCameraAndWidgets test the same three codes.
	if ((submodel == 529) ||
	    (submodel == 530) ||
	    (submodel == 544)
	   ) {
		lst_bitpack = new MuiListInput(this,
		    new RefIntVar(adjstate.pixelfmt), mui,
			"Bit Packing", MuiStyle1.intWidth,
			true, 32);
		lst_bitpack.addItem(mui, "32 Bits", 32);
		// The 24-bit choice is offered only on the series fpgaCL2E1Series accepts. It also needs
		// an FPGA level of at least 2, or no device information at all.
		if (fpgaCL2E1Series(model) &&
		     (kxcdevinfo == null ||
		      kxcdevinfo.fpgalevel >= 2))
			lst_bitpack.addItem(mui, "24 Bits", 24);
		lst_bitpack.fixVar();
	}

	// Flip key 116 shows the retrigger-period input and 102 shows the frame-rate input.
	// setMuiDisable picks between them from the trigger input.
	flp_framerate = new MuiFlip();
	flp_framerate.addFlip(102, ni_framerate);
	flp_framerate.addFlip(116, ni_trigerate);

	// Copies the widgets' initial values into adjstate before enable states are computed.
	getMuiInput(null);
	setMuiDisable(camstate);

	MuiBoxN b_trig = new MuiBoxN(mui, "Trigger",
		new GridBagLayout(), 3407872);

	AwtX.gridBagAdd(b_trig, 0, -1, 1, 1, GridBagConstraints.EAST,
		lst_shuttermode);
	AwtX.gridBagAdd(b_trig, 0, -1, 1, 1, GridBagConstraints.EAST,
		ni_integrationtime);
	AwtX.gridBagAdd(b_trig, 0, -1, 1, 1, GridBagConstraints.EAST,
		flp_framerate);
	AwtX.gridBagAdd(b_trig, 0, -1, 1, 1, GridBagConstraints.EAST,
		lst_triggerinput);
	AwtX.gridBagAdd(b_trig, 0, -1, 1, 1, GridBagConstraints.EAST,
		dox_mode, MuiStyle.getScaledVerticalInsets(50));

	MuiBoxN b_res = new MuiBoxN(mui, "Resolution",
	    new GridBagLayout(), 3407872);
	if (lst_bitpack != null)
		AwtX.gridBagAdd(b_res, 0, -1, 1, 1, GridBagConstraints.EAST,
		    lst_bitpack);
	AwtX.gridBagAdd(b_res, 0, -1, 1, 1, GridBagConstraints.EAST,
	     GridBagConstraints.HORIZONTAL, btn_aoiall,
	     MuiStyle.getScaledVerticalInsets());
	AwtX.gridBagAdd(b_res, 0, -1, 1, 1, GridBagConstraints.EAST,
	     GridBagConstraints.HORIZONTAL, btn_aoisub);

	addPreliminaryWarning(new MuiBoxN(mui, "Note",
		    new GridBagLayout(), 3407872));

	// card0 holds the buffer, resolution and trigger tabs. setMuiDisable brings its "Trig" tab
	// forward by that name.
	card0 = new MuiCard(393216);
	card0.addCard(mui, "Buf",
		  "Capt Buf", box_bufs);
	card0.addCard(mui, "Res",
		  "Capt Res", b_res);
	card0.addCard(mui, "Trig",
		  "Capt Trig", b_trig);
	card = new MuiCard(1310720);
	card.addCard(mui, "Capt",
		new MuiBox1(mui, "Capture",
		    new MuiBorderPanel(
			    null,
			    null,
			    card0,
			    null,
			    box_live)
		));
	card.addCard(mui, "Preset", pan_saved);
	card.addCard(mui, "Norm",
		new MuiBox1(mui, "Pixel Normalization",
			new PIXCIDXXGainOffsetPanel(_kpxlib,
				imageobj, _worker, false, false)));

	swingSetLayout(new BorderLayout());
	swingAdd("Center",
  		new MuiBox1(_camtitle, pan_camctrl));
	swingAdd("West",
  		new MuiBox1(
			(imageobj == null) ? _kpxlib.getBoardName()
				: _kpxlib.modelName(_kpxlib.getConfModel(
						imageobj.getUnitID()), true),
			card));
  	// setHooks is called only after the window is packed and visible, once every widget exists.
  	pack();
	setVisible(true);
    super.setHooks();
}

/*--PIXCIDXXHitachiHVF22Adjust2.dispose------------------------------------------------------
  METHOD:	dispose
-----------------------------------------------------------------------------------------------*/
public void
dispose()
{
	// Writes the edited camera state back to the keeper. A state of another class is ignored, and
	// the kept one stays as it was.
	if (pan_camctrl != null) {
		try {
			PIXCIDXXHitachiHVF22Parms.keeper.camstate[getUnitID()] =
			(HitachiHVF22State) pan_camctrl.getCameraState();
		} catch (ClassCastException ce) {
			//Ignore.
		}
		// The serial parameters are stored only in the keeper slot whose class name matches them,
		// so the other two slots are left unchanged.
		if (pan_camctrl.getRS232Parms().getClass().getName().equals(
			    PIXCIDXXHitachiHVF22Parms.keeper.rs232parm[getUnitID()].getClass().getName()))
			PIXCIDXXHitachiHVF22Parms.keeper.rs232parm[getUnitID()] =
			(RS232SerialControlParms)
				pan_camctrl.getRS232Parms();
		if (pan_camctrl.getRS232Parms().getClass().getName().equals(
		    PIXCIDXXHitachiHVF22Parms.keeper.camlinkparm[getUnitID()].getClass().getName()))
			PIXCIDXXHitachiHVF22Parms.keeper.camlinkparm[getUnitID()] =
			(KxclibCamLinkCOMSerialControlParms)
				pan_camctrl.getRS232Parms();
		if (pan_camctrl.getRS232Parms().getClass().getName().equals(
		    PIXCIDXXHitachiHVF22Parms.keeper.clserparm[getUnitID()].getClass().getName()))
			PIXCIDXXHitachiHVF22Parms.keeper.clserparm[getUnitID()] =
			(CamLinkCOMSerialControlParms)
				pan_camctrl.getRS232Parms();
		// The adjustment state is stored as a clone, so later use of this panel's copy does not
		// change the keeper.
		PIXCIDXXHitachiHVF22Parms.keeper.adjstate[getUnitID()] = (PIXCIDXXHitachiHVF22State)
			adjstate.clone();
	}
	if (pan_camctrl != null)
		pan_camctrl.dispose();

	super.dispose();
}

/*--PIXCIDXXHitachiHVF22Adjust2.getAdjustPanelType--------------------------------------------
  PUBLIC CLASS METHOD: getAdjustPanelType
-----------------------------------------------------------------------------------------------*/
public static int
getAdjustPanelType() { return(TYPECAMERACUSTOM); }

/*--PIXCIDXXHitachiHVF22Adjust2.getMuiInput--------------------------------------------------
  METHOD:	getMuiInput
-----------------------------------------------------------------------------------------------*/
void
getMuiInput(Object n)
{
	// Widgets are read back into adjstate. When n is null, both rate inputs are read, and the
	// retrigger input, read last, decides framerate. When n is one of the rate inputs, only that
	// one is read.
	if (lst_bitpack != null)
	adjstate.pixelfmt = lst_bitpack.getTheVar().get();

	adjstate.integration =
		((RefDbl) ni_integrationtime.getTheVar()).get();
	adjstate.triginput = lst_triggerinput.getTheVar().get();
	adjstate.trigmode = dox_mode.getTheVar().get();
	if (n == null || n == ni_framerate)
	adjstate.framerate = ((RefDbl) ni_framerate.getTheVar()).get();
	if (n == null || n == ni_trigerate)
	adjstate.framerate = ((RefDbl) ni_trigerate.getTheVar()).get();

	super.getMuiInput(n);
}

/*--PIXCIDXXHitachiHVF22Adjust2.setMuiInput()------------------------------------------------
  METHOD:	setMuiInput
-----------------------------------------------------------------------------------------------*/
void
setMuiInput()
{
	// Pushes adjstate and the camera's shutter mode into the widgets. Both rate inputs receive the
	// same framerate value.
	if (lst_bitpack != null)
	lst_bitpack.updateVar(adjstate.pixelfmt);

	lst_shuttermode.updateVar(((HitachiHVF22State) camstate).shuttermode);
	ni_integrationtime.updateVar(adjstate.integration);
	ni_framerate.updateVar(adjstate.framerate);
	ni_trigerate.updateVar(adjstate.framerate);
	lst_triggerinput.updateVar(adjstate.triginput);
	dox_mode.updateVar(adjstate.trigmode);

	super.setMuiInput();
}

/*--PIXCIDXXHitachiHVF22Adjust2.setMuiDisable------------------------------------------------
  METHOD:	setMuiDisable
-----------------------------------------------------------------------------------------------*/
void
setMuiDisable(CameraState _adj, Kpxvidstate _fmt)
{
	HitachiHVF22State cs = (HitachiHVF22State) _adj;
	
	// The shutter-mode mirror is usable only while the control panel reports its channel open or
	// offline.
	lst_shuttermode.setActive(pan_camctrl.isChannelOpenOrOffline(), 0);
	boolean old0, old1, old2, old3, old4;
	// The previous enable states are kept so that a control going from inactive to active can be
	// detected below.
	old0 = ni_integrationtime.getActive();
	old1 = ni_framerate.getActive();
	old2 = lst_triggerinput.getActive();
	old3 = dox_mode.getActive();
	old4 = ni_trigerate.getActive();
	// Exposure duration is editable only when the camera shutter mode and the camera trigger mode
	// are both external ('e'). The periodic rate also needs continuous mode and no trigger input.
	ni_integrationtime.setActive((cs.shuttermode == 'e') && (cs.triggermode == 'e'), 0);
	ni_framerate.setActive((cs.shuttermode == 'e') && (adjstate.trigmode == 'c') && (adjstate.triginput == 'n'), 0);
	lst_triggerinput.setActive((cs.shuttermode == 'e'), 0);
	dox_mode.setActive((cs.shuttermode == 'e'), 0);
	ni_trigerate.setActive((adjstate.triginput == '+') || (adjstate.triginput == '-'), 0);
	flp_framerate.setFlip(((adjstate.triginput == '+') ||
				(adjstate.triginput == '-')) ?
		116 : 102);
	// show the trigger tab when one of its controls became active
	if ((!old0 && ni_integrationtime.getActive()) ||
	    (!old1 && ni_framerate.getActive()) ||
	    (!old2 && lst_triggerinput.getActive()) ||
	    (!old3 && dox_mode.getActive()) ||
	    (!old4 && ni_trigerate.getActive())
	   )
		try {
		    // Tab switching is skipped until both card panes exist. A missing tab name raises
		    // IllegalArgumentException, which is ignored.
		    if (card != null && card0 != null) {
			card.setCard("Capt");
			card0.setCard("Trig");
		    }
		} catch (IllegalArgumentException iae) {
		}

	super.setMuiDisable(_adj, _fmt);
}

/*--PIXCIDXXHitachiHVF22Adjust2.setConstraints-----------------------------------------------
  METHOD:	setConstraints
-----------------------------------------------------------------------------------------------*/
void
setMuiConstraints(CameraState _adj, Kpxvidstate _fmt)
{
	HitachiHVF22State cs = (HitachiHVF22State) _adj;
	super.setMuiConstraints(_adj, _fmt);
}

/*--PIXCIDXXHitachiHVF22Adjust2.formatToCameraAndWidgets-------------------------------------
  METHOD:	formatToCameraAndWidgets (from kpx format)
-----------------------------------------------------------------------------------------------*/
void
formatToCameraAndWidgets(CameraState _adj, Kpxvidstate _fmt)
{
	HitachiHVF22State cs = (HitachiHVF22State) _adj;

	if ((submodel == 529) ||
	    (submodel == 530) ||
	    (submodel == 544)
	   ) {
		// Pixel hint 36 maps back to 32-bit packing and 67 to 24-bit. Any other hint leaves
		// pixelfmt unchanged.
		if (_fmt.vidformat.dat.pixhints[0] == 36)
			adjstate.pixelfmt = 32;
		if (_fmt.vidformat.dat.pixhints[0] == 67)
			adjstate.pixelfmt = 24;
	}
	 
	// Decodes the timing ratecalc stored. One tick is 1024/camclock seconds, scaled by 2 to the
	// power of the prescale. For example, exsync 37500 with prescale 2 gives 150000 ticks.
	double s_ticks = 1024.0 / adjstate.camclock;
	// exsync and prin are stored as shorts, so counts above 32767 read back negative. Masking with
	// 0xffff restores 0 to 65535; for example, -25536 becomes 40000.
	int exsync = 0xffff & _fmt.xcdxxformat.exsync;
	int prin = 0xffff & _fmt.xcdxxformat.prin;
	int prescale = (_fmt.xcdxxformat.PRINC & 0x380) >> 7;
	double s_integ = exsync * s_ticks * Math.pow(2.0, prescale);
	double s_read = prin * s_ticks * Math.pow(2.0, prescale);
	adjstate.integration = s_integ * 1000.0;
	// The frame rate is the reciprocal of one full period, which is integration plus the gap.
	adjstate.framerate = 1.0 / (s_integ + s_read);
	
	// In manual shutter mode, the camera's own shutter value replaces the integration decoded from
	// the format.
	if (cs.shuttermode == 'm')
		adjstate.integration = cs.shutter; 
	// Bit 0x01 marks an edge trigger, 0x02 periodic pulses and 0x10 the falling edge. All eight
	// combinations are listed.
	switch (_fmt.xcdxxformat.PRINC & 0x13) {
	// A periodic single-shot setup with no trigger input encodes as PRINC & 0x13 == 0. It
	// therefore reads back as the Snap button ('b').
	case 0 :
	case 16:
		adjstate.triginput = 'b';
		adjstate.trigmode = 's';
		break;
	// The widget path sets 0x1|0x2 for a rising edge, giving 3. Value 1 comes from a format
	// without the periodic bit.
	case 1 :
	case 3 :
		adjstate.triginput = '+';
		adjstate.trigmode = 's';
		break; 
	case 2 :
	case 18:
		adjstate.triginput = 'n';
		adjstate.trigmode = 'c';
		break;
	// The widget path sets 0x1|0x2|0x10 for a falling edge, giving 19. The polarity bit 0x4 and
	// bit 0x8 fall outside the 0x13 mask.
	case 17:
	case 19:
		adjstate.triginput = '-';
		adjstate.trigmode = 's';
		break;
	default:
		break;
	}
	// This path ends like the other two: field periodicity, then the superclass update, then the
	// camera data copy.
	framemode(_fmt);
	super.formatToCameraAndWidgets(_adj, _fmt);
	uploadCameraToFormat(_adj, _fmt);
}

/*--PIXCIDXXHitachiHVF22Adjust2.cameraToFormatAndWidgets-------------------------------------
  METHOD:	cameraToFormatAndWidgets (from an imported camera state)
-----------------------------------------------------------------------------------------------*/
void
cameraToFormatAndWidgets(CameraState _adj, Kpxvidstate _fmt)
{
	HitachiHVF22State cs = (HitachiHVF22State) _adj;
	// Sets the shortest frame time by submodel: 0.0666 s for 527, 530 and 544, and 0.0333 s for
	// 529 and 531. Other codes keep the previous value.
	switch(submodel){
		case 527:
		case 530:
		case 544:
			adjstate.minframetime = .0666;
			break;
		case 529:
		case 531:
			adjstate.minframetime = .0333;
			break;
		default:
			break;
	}
	// Bit 0x4 tracks the camera's trigger polarity. It is cleared first so that only a polarity of
	// 'n' leaves it set.
	_fmt.xcdxxformat.PRINC &= ~(4);
	if (cs.triggerpolarity == 'n')
		_fmt.xcdxxformat.PRINC |= 4;
	if (cs.shuttermode == 'm')
		adjstate.integration = cs.shutter;
	// Only the external shutter mode keeps board-timed exposure. Any other mode resets the trigger
	// choice and the edge/periodic bits, and sets both counts to the minimum of 1.
	if (cs.shuttermode == 'e')
		ratecalc(_adj, _fmt);
	else {
		adjstate.trigmode = 's';
		adjstate.triginput = 'n';
		_fmt.xcdxxformat.PRINC &= ~(0x01);
		_fmt.xcdxxformat.PRINC &= ~(0x02);
		_fmt.xcdxxformat.exsync = 1;
		_fmt.xcdxxformat.prin = 1;
	}
	_fmt.xcdxxformat.PRINC &= ~(64);	
	
	framemode(_fmt);
	super.cameraToFormatAndWidgets(_adj, _fmt);
	uploadCameraToFormat(_adj, _fmt);
}

/*--PIXCIDXXHitachiHVF22Adjust2.widgetsToCameraAndFormat-------------------------------------
  METHOD:	widgetsToCameraAndFormat (from Widget)
-----------------------------------------------------------------------------------------------*/
void
widgetsToCameraAndFormat(CameraState _adj, Kpxvidstate _fmt, Object src)
{
	HitachiHVF22State cs = (HitachiHVF22State) _adj;

	// 32-bit packing is the default layout, with hint 36 and dimension 1. The 24-bit choice
	// switches to hint 67 and dimension 4, but only on the fpgaCL2E1Series series.
	if ((submodel == 529) ||
	    (submodel == 530) ||
	    (submodel == 544)
	   ) {
		_fmt.vidformat.dat.pixhints[0] = 36;
		_fmt.vidformat.dat.pixmems[0] = 1;
		_fmt.vidformat.dat.pixbits[0][0][0] = 8;
		_fmt.vidformat.dat.pixbits[0][0][1] = 8;
		_fmt.vidformat.xviddim[3] = 1;
		_fmt.vidformat.xdatdim[3] = 1;
		if (fpgaCL2E1Series(model) &&
		    adjstate.pixelfmt == 24) {
			_fmt.vidformat.dat.pixhints[0] = 67;
			_fmt.vidformat.dat.pixmems[0] = 4108;
			_fmt.vidformat.xviddim[3] = 4;
			_fmt.vidformat.xdatdim[3] = 4;
		}
	} 
	// PRINC is rebuilt from zero on every widget change, so the bits set below are its whole
	// state.
	_fmt.xcdxxformat.PRINC = 0;
	_fmt.xcdxxformat.EXSYNC = 0;
	// Bit 0x8 is set on every rebuild. Bit 0x4 follows the camera's trigger polarity, as in
	// cameraToFormatAndWidgets.
	if (cs.triggerpolarity == 'n')
		_fmt.xcdxxformat.PRINC |= 4;
	_fmt.xcdxxformat.PRINC |= 8;
	// Choosing an edge or Snap trigger forces single-shot mode, and choosing continuous mode
	// forces the trigger input to none. Only the widget the user changed wins.
	if ((src == lst_triggerinput) && (pxlib != null)) {
		if (adjstate.triginput != 'n')
			adjstate.trigmode = 's';
	}
	if ((src == dox_mode) && (pxlib != null)) {
		if (adjstate.trigmode == 'c') {
			adjstate.triginput = 'n';
		} 
	}
	if (adjstate.trigmode == 'c')
		_fmt.xcdxxformat.PRINC |= 2;
	// Editing the integration time resets the rate to its maximum, 1/minframetime.
	if (src == ni_integrationtime)
		adjstate.framerate = 1.0 / adjstate.minframetime;
	// '+' and '-' set both the edge bit and the periodic bit and differ in 0x10. 'b' clears both
	// bits, while 'n' clears only the edge bit, so continuous mode's 0x2 stays set.
	switch(adjstate.triginput) {
	case '+':
			_fmt.xcdxxformat.PRINC |= 0x02;
			_fmt.xcdxxformat.PRINC |= 0x01;
			_fmt.xcdxxformat.PRINC &= ~(0x10);
			break;
	case '-':
			_fmt.xcdxxformat.PRINC |= 0x02;
			_fmt.xcdxxformat.PRINC |= 0x01;
			_fmt.xcdxxformat.PRINC |= 0x10;
			break;
	case 'b': _fmt.xcdxxformat.PRINC &= ~(1);
		_fmt.xcdxxformat.PRINC &= ~(0x02);
	break;
	case 'n': _fmt.xcdxxformat.PRINC &= ~(1);
	 	break;
	default:
		break;
	}
	ratecalc(_adj, _fmt);

	framemode(_fmt);
	super.widgetsToCameraAndFormat(_adj, _fmt, src);
	uploadCameraToFormat(_adj, _fmt);
}

/*--PIXCIDXXHitachiHVF22Adjust2.ratecalc-----------------------------------------------------
  METHOD:	ratecalc (Figure out clk prescale and calculated values)
-----------------------------------------------------------------------------------------------*/
private void
ratecalc(CameraState _adj, Kpxvidstate _fmt)
{
	HitachiHVF22State cs = (HitachiHVF22State) _adj;
	// Converts integration (milliseconds) and rate into tick counts. For example, with integration
	// 100 ms and rate 5 Hz, the period is 0.2 s and the gap is 0.1 s. That gap is raised to
	// minframetime if it is shorter.
	_fmt.xcdxxformat.prin = 0;
	_fmt.xcdxxformat.exsync = 0;
	
	double s_ticks = 1024.0 / adjstate.camclock;
	double s_integ, s_read, s_delt;
		s_integ = adjstate.integration / 1000.0;
		s_read = 1.0 / adjstate.framerate - s_integ;
		s_delt = Math.max(adjstate.minframetime, s_read);
		
	int loop = 0;
	double ticks_integ = s_integ / s_ticks;
	double ticks_delt = s_delt / s_ticks;
	
	// halve both counts, raising the prescale, until each fits in 16 bits
	while(loop < 7 &&
	      (((int) ticks_integ > 65535) | ((int) ticks_delt > 65535))) {
		ticks_integ /= 2.0;
		ticks_delt /= 2.0;
		loop++;
	}
	
	// The loop stops at 7, the largest value of the prescale's three-bit field, and overlong
	// counts saturate at 65535 instead of wrapping.
	if (loop >= 7) {
		loop = 7;
		ticks_integ = Math.min(ticks_integ, 65535.0);
		ticks_delt = Math.min(ticks_delt, 65535.0);
	}
	
	// With any trigger input other than none, the gap count is fixed at 1 tick.
	if (adjstate.triginput != 'n') {
		ticks_delt = 1.0;
	}
	
	// Both counts are kept at least 1 tick.
	ticks_integ = Math.max(1.0, ticks_integ);
	ticks_delt = Math.max(1.0, ticks_delt);
	
	// The old prescale bits are cleared before this OR. formatToCameraAndWidgets reads them back
	// as (PRINC & 0x380) >> 7.
	_fmt.xcdxxformat.PRINC &= ~0x380;
	_fmt.xcdxxformat.PRINC |= loop << 7;
	_fmt.xcdxxformat.exsync = (short) (int) ticks_integ;
	_fmt.xcdxxformat.prin = (short) (int) ticks_delt;
}

/*--PIXCIDXXHitachiHVF22Adjust2.framemode----------------------------------------------------
  METHOD:	framemode (set field periodicity from shutter and trigger mode)
-----------------------------------------------------------------------------------------------*/
private void
framemode(Kpxvidstate _fmt)
{
	HitachiHVF22State cs = (HitachiHVF22State) camstate;
	
	// Any shutter mode other than external gives periodicity 1, whatever the PRINC bits are.
	if (cs.shuttermode != 'e') {
		_fmt.vidformat.is.fieldperiodicity = 1;
		return;
	}
	// An edge trigger gives periodicity 8 in continuous mode and 2 in single shot. A periodic
	// setup without an edge gives 1, and neither bit gives 4.
	if (((_fmt.xcdxxformat.PRINC & 1) == 1) &&
	    (adjstate.trigmode == 'c') && (cs.shuttermode == 'e')) {
		_fmt.vidformat.is.fieldperiodicity = 8;
	}
	else if (((_fmt.xcdxxformat.PRINC & 1) == 1) &&
	    (adjstate.trigmode == 's') && (cs.shuttermode == 'e')) {
		_fmt.vidformat.is.fieldperiodicity = 2;
	}
	else if (((_fmt.xcdxxformat.PRINC & 3) == 2) && (cs.shuttermode == 'e')) {
		_fmt.vidformat.is.fieldperiodicity = 1;
	}
	else if (((_fmt.xcdxxformat.PRINC & 3) == 0) && (cs.shuttermode == 'e')) {
		_fmt.vidformat.is.fieldperiodicity = 4;
	}
}

/*--PIXCIDXXHitachiHVF22Adjust2.muiAction----------------------------------------------------
  METHOD:	muiAction (from Widgets)
-----------------------------------------------------------------------------------------------*/
public void
muiAction(Object _n, Object _o, Object extra)
{
    	// Shutter-mode changes are passed to the control panel's own list and its handler. The
    	// method returns early, so adjstate is not re-read and muiAction1 is not called for this
    	// widget.
    	if (_n == lst_shuttermode) {
		pan_camctrl.lst_shuttermode.updateVar(lst_shuttermode.getTheVar().get());
    		pan_camctrl.muiAction(pan_camctrl.lst_shuttermode, null);
		return;
	}
	if (_n instanceof MuiInput)
		getMuiInput(_n);
	super.muiAction1(_n, _o);
}

/*--PIXCIDXXHitachiHVF22Adjust2.uploadCameraToFormat-----------------------------------------
  METHOD:	uploadCameraToFormat
-----------------------------------------------------------------------------------------------*/
private void
uploadCameraToFormat(CameraState _adj, Kpxvidstate _fmt)
{
	try {
		// The camera's data stream goes into cntldata8 after the reset, transmit-end, receive-end
		// and init sections. downloadFormatToCamera reads from the same offset.
		byte[] databytes = pan_camctrl.getUploadDataStream
				(CameraControlPanel.STREAMFORMAT_LENGTHDATA);
		System.arraycopy(databytes, 0,
			_fmt.camcntl.cntldata8,
			_fmt.camcntl.cntlcntreset +
			_fmt.camcntl.cntlcntxmteot +
			_fmt.camcntl.cntlcntrcveot +
			_fmt.camcntl.cntlcntinit, databytes.length);
		// The recorded length lets downloadFormatToCamera copy back exactly these bytes.
		_fmt.camcntl.cntlcntadj = databytes.length;
 		// The timeout and retry count are only raised, never lowered. Retries are at least the
 		// panel's retries plus one.
 		_fmt.camcntl.cntlrcvtout = Math.max(
			_fmt.camcntl.cntlrcvtout,
			pan_camctrl.getUploadDataTimeout());
		_fmt.camcntl.cntlretries = Math.max(
			_fmt.camcntl.cntlretries,
			pan_camctrl.getUploadDataRetries() + 1);
		SerialControlParms scp = pan_camctrl.getRS232Parms();
		if (scp != null) {
			_fmt.camcntl.cntlparms[0] = scp.baud * 10;
		}
	} catch (ArrayIndexOutOfBoundsException aiobe) {
		ErrLog.postError((Component) this, mesgCamDataNotFit);
	} catch (SerialControlException sce) {
		ErrLog.post((Component) this, sce);
	}
}

/*--PIXCIDXXHitachiHVF22Adjust2.downloadFormatToCamera---------------------------------------
  METHOD:	downloadFormatToCamera
-----------------------------------------------------------------------------------------------*/
void
downloadFormatToCamera(CameraState _adj, Kpxcamcntl _cnt)
{
	// Only control mode 4 with a non-empty adjustment section is sent back to the camera panel.
	// Anything else returns with no change.
	if (_cnt.cntlmode != 4 || _cnt.cntlcntadj == 0)
	return;
	try {
		byte[] databytes = new byte[_cnt.cntlcntadj];
		System.arraycopy(_cnt.cntldata8,
			_cnt.cntlcntreset +
			_cnt.cntlcntxmteot +
			_cnt.cntlcntrcveot +
			_cnt.cntlcntinit, 
			databytes, 0, databytes.length);
		pan_camctrl.setUploadDataStream(databytes);
	} catch (SerialControlException sce) {
		ErrLog.post((Component) this, sce);
	}
}

/*--  PIXCIDXXHitachiHVF22Adjust2.cameraName ----------------------------------
  PRIVATE METHOD:	cameraName
----------------------------------------------------------------------------*/
private String
cameraName(int _i)
{
        // Unknown submodel codes give an empty name.
        switch (_i) {
        case 527:  return("HV-F22CL-S2");
        case 529:  return("HV-F31CL-S1");
        case 530:  return("HV-F22CL-S3");
        case 531:  return("HV-F31CL-S2");
        case 544:  return("HV-F22CL-S4");
        default:
	}
	return("");
}
}
