/*
 * Builds and drives the adjustment window for one board unit: a trigger box, resolution buttons
 * and buffer tabs beside a serial camera control panel, with state remembered per unit in a shared
 * keeper. User edits flow from the widgets into adjstate through getMuiInput.
 * widgetsToCameraAndFormat and ratecalc turn adjstate and the camera state into video format
 * timing and bit fields in initialargs, and formatToCameraAndWidgets decodes those fields back.
 * cameraToFormatAndWidgets derives resolution, clock and timing from the camera state, and
 * setMuiDisable enables only the trigger widgets that the sync, integration and trigger settings
 * make meaningful. The constructor works on clones of the keeper's state and dispose stores them
 * back, so settings carry over to the next window for the same unit.
 */
import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

/**
  * GUI setup, monitoring, control, and calibration for standard Dalsa (SMD)
  * 1M15 cameras.
  *
  */
class PIXCIDXXSmd1M15Adjust
	extends XCAPCaptureAdjust2
	implements MuiInputee {

//----------------------------------------------------------------------------

// parms
/** Static parameter storage.
  * Includes camera state parms that are shared automatically by
  * all instances of this class.
  */
	final PIXCIDXXSmd1M15Parms keeper=PIXCIDXXSmd1M15Parms.keeper;

// private and GUI parms
	MuiListInput		lst_integratemode;
	/**
	 * Working trigger and timing state: trigger mode and input, exposure in ms, frame rate, camera
	 * clock, minimum readout time fval and the frame rate cap maxfr. It is also assigned to
	 * captadjparms, so the base class holds the same object.
	 */
	PIXCIDXXSmd1M15State	adjstate=null;
	/**
	 * Also assigned to camctrl. muiAction and setMuiDisable cast it to, or query it as, this
	 * camera's control panel.
	 */
	CameraControlRS232	pan_camctrl;
	MuiDoxInput		dox_trigmode;
	MuiNumInput 		ni_framerate;
	MuiNumInput		ni_exposure;
	/**
	 * Bound to adjstate.framerate, the same field as ni_framerate; flp_framerate shows only one of
	 * the two at a time.
	 */
	MuiNumInput		ni_trigerate;	// for single shot triggers
	MuiListInput		lst_triginput;
	MuiFlip			flp_framerate;
	/**
	 * Both card sets stay null until the layout section of the constructor creates them, and
	 * setMuiDisable checks for that before switching tabs.
	 */
	MuiCard			card;
	MuiCard			card0;
	MuiBoxN 		box_trig;

//----------------------------------------------------------------------------

/** Class constructor.
  */
	public PIXCIDXXSmd1M15Adjust(
		MuiFrame	in_fobj,		// in; for MUI : parent frame
		Kpxlib 		in_kpxlib,		// in, optnul: Kpxlib
		VideoImageObj	in_vid,			// in, optnul: VideoImage
		ImageVorkerVideo in_vworker, 		// in, optnul: vworker
		int		in_options,		// in: options
		int		in_initUnit,		// in: initial unit			
		String		in_frametitle		// in, optnul: frame title
	) {

		// Every keeper array below is indexed by getUnitID, so the base constructor must run
		// before any of them are touched. Option bit 1 discards remembered state: a new camera
		// state is made when that bit is set or when the unit has none yet.
		super(
		  in_fobj,			// MUI parent frame
		  in_kpxlib,			// Kpxlib
		   in_vid, in_vworker,		// VideoImage and ImageVorker
		  true,				// whether trigger mode available
		  in_options);			// options

//-----------------------------------------------
// init locals

	// state
		if (
		    (in_options&1) != 0
	   	|| (
		       keeper.camstate[getUnitID()]==null
		       )
		   ) keeper.camstate[getUnitID()]=new SMD1M15State();
		// With option bit 1 clear and a remembered adjstate, this window edits a clone of it;
		// otherwise it starts from a default. Either way the keeper's copy is replaced only in
		// dispose.
		if (
		    (in_options&1) == 0
	   	&& (
		    keeper.adjstate[getUnitID()]!=null
		    )
		   ) captadjparms=adjstate=(PIXCIDXXSmd1M15State)keeper.adjstate[getUnitID()].clone();
		else
			captadjparms=adjstate=(
			    new PIXCIDXXSmd1M15State()
			    );

	// camera control GUI
		if (
		    (in_options&4) != 0
	   	|| keeper.rs232parm[getUnitID()]==null
		   ) keeper.rs232parm[getUnitID()]=
			    new RS232SerialControlParms();
		// The camera state is cloned too, so the serial panel and the widgets change this window's
		// copy. Option bit 4, tested above, forces fresh serial parameters.
		camstate=(SMD1M15State)keeper.camstate[getUnitID()].clone();
		MoiFrases frases=new MoiFrases(getClass());
		// Option bit 0x40 passes NOSHOWANDTELL here and also skips setHooks at the end of the
		// constructor; the overriding setHooks then calls showAndTell itself.
		camctrl=pan_camctrl=new SMD1M15Control(this,
		    (SMD1M15State)camstate,
		    keeper.rs232parm[getUnitID()],
		    (in_options&0x40) != 0
		    ?CameraControlPanel.NOSHOWANDTELL
		    :0
		    );

//-----------------------------------------------
// VideoImage parameters

	// integratemode
		lst_integratemode=new MuiListInput(this, new RefIntVar(((SMD1M15State)camstate).integrateMode), frases, "Camera Int. Mode", MuiStyle.intWidth, true,
		     32);
		// Values 0 and 1 are written into the camera state's integrateMode, the field
		// setMuiDisable tests before enabling the exposure widget.
		lst_integratemode.addItem(frases, "Internal", 0);
		lst_integratemode.addItem(frases, "External", 1);
		lst_integratemode.fixVar();
		lst_integratemode.setTip(frases, "Camera's operating mode; a duplicate of the Integration Mode control for convenience. See the Dalsa (SMD) camera's manual for more information.");

	// Snap trigmode
		dox_trigmode=new MuiDoxInput(
		    this,
		    new RefIntVar(
			adjstate.trigmode
			),
		    -1,
		    true, 131072);
		// The stored codes 's' and 'c' are what widgetsToCameraAndFormat compares when it sets the
		// continuous bit 0x0002.
		dox_trigmode.addItem(frases,
		    "Single Shot",
		    (int)'s',
		    true);
		dox_trigmode.addItem(frases,
		    "Continuous",
		    (int)'c',
		    true);
		dox_trigmode.fixVar();
		dox_trigmode.setTip(frases,
		    "In camera modes where initiation of each exposure is controlled externally (to the camera), whether the frame grabber is to continuously generate periodic exposure pulses.");

	// trigger input mode
		lst_triginput=new MuiListInput(this, new RefIntVar(adjstate.triginput), frases, "Trigger Input", MuiStyle.intWidth, true, 32);
		// Item values are the character codes 'n', '+' and '-'. The decode, enable and encode
		// logic elsewhere compares them as 110, 43 and 45.
		lst_triginput.addItem(frases, "None", (int)'n');
		lst_triginput.addItem(frases, "Rising Edge", (int)'+');
		lst_triginput.addItem(frases, "Falling Edge", (int)'-');
		lst_triginput.fixVar();
		lst_triginput.setTip(frases, "In camera modes where initiation of each exposure is controlled externally (to the camera), how each single exposure is to be triggered: By clicking Snap (no external trigger), the rising edge of an external trigger, or the falling edge of an external trigger.");

	// frame rate
		ni_framerate=new MuiNumInput(this, frases, "Controlled Frame Rate",
		    null,
		    new RefDblVar(adjstate.framerate),
		    new MoiConstraintDblFreq(0.01, 30.0),
		    new MoiStrDblFreq('f',
		       3,
		       MuiStyle.intWidth,
		       786438, 262144, 262144),
		    new MoiIncDecDbl(1.0, 1.0, 5, 4), // interval, offset, shrink, expand
		    MuiStyle.intWidth,
		    -1069481952);
		ni_framerate.setTip(frases, "In camera modes where the initiation of each exposure is controlled externally (to the camera) and where the frame grabber is generating periodic exposure pulses, the period, or rate, of the exposure pulses.");

	// minimum single shot trigger period
		ni_trigerate=new MuiNumInput(this, frases, "Min. Retrigger Period",
		    null,
		    new RefDblVar(adjstate.framerate),
		    new MoiConstraintDblFreq(0.01, 30.0),
		    new MoiStrDblFreq('f',
		       3,
		       MuiStyle.intWidth,
		       786528, 32, 262144),
		    new MoiIncDecDbl(0.01), // interval
		    MuiStyle.intWidth,
		    -1069481952);
		ni_trigerate.setTip(frases, "The minimum period after application of one trigger during which any additional triggers to the frame grabber are ignored.");

	// exposure duration
		ni_exposure=new MuiNumInput(this, frases, "Controlled Exposure",
		    null,
		    new RefDblVar(adjstate.exposure),
		    new MoiConstraintDblTime(
		    0.0128,
		    Math.pow(2.0, 16.0)*4.0*Math.pow(2.0, 7.0)/25000.0
		    ),
		    new MoiStrDblTime('f',
		       3,
		       MuiStyle.intWidth,
		       15, 2, 2),
		    new MoiIncDecDbl(0.1), // interval
		    MuiStyle.intWidth,
		    -1069481952);
		// The starting upper bound above works out to 65536*4*128/25000 = 1342.17728.
		// setMuiConstraints replaces both bounds with values computed from the camera clock.
		ni_exposure.setTip(frases, "In camera modes where the duration of each exposure is controlled externally (to the camera) and by the frame grabber, the duration of the exposure pulses.");

	// flip between frame rate and retrigger period
		flp_framerate=new MuiFlip();
		// Both rate widgets share one grid cell; setMuiDisable picks 'f' or 't' from the trigger
		// input.
		flp_framerate.addFlip('f', ni_framerate);
		flp_framerate.addFlip('t', ni_trigerate);
	// update input
		getMuiInput(null);

//-----------------------------------------------
// dump

	// parameters
		setMuiDisable(camstate);

//-----------------------------------------------
// layout

	// Capt Trig
		box_trig=new MuiBoxN(frases, "Trigger", new GridBagLayout(), 3407872);
			// Each widget goes in column 0, and RELATIVE gridy stacks it one row below the
			// previous one.
			AwtX.gridBagAdd(
			    box_trig,				// container
			    0, GridBagConstraints.RELATIVE,	// gridx, gridy
			    1, 1,				// gridwidth, gridheight
			    GridBagConstraints.EAST,		// anchor (GridBagConstraints)
					lst_integratemode); 		// widget

			AwtX.gridBagAdd(box_trig, 
			    0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, 
					flp_framerate);
			AwtX.gridBagAdd(box_trig, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, 
					ni_exposure);
			AwtX.gridBagAdd(box_trig, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, 
					lst_triginput);

			AwtX.gridBagAdd(box_trig, 
			    0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, 
					dox_trigmode, MuiStyle.getScaledVerticalInsets(50));

	// Capt Res
		MuiBoxN resBox=new MuiBoxN(frases, "Resolution", new GridBagLayout(), 3407872);
		AwtX.gridBagAdd(resBox, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_aoiall, MuiStyle.getScaledVerticalInsets());
		AwtX.gridBagAdd(resBox, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_aoisub);

	// Capture Pane -- Buf | Res | Trig
		card0=new MuiCard(393216);
		card0.addCard(frases, "Buf", "Capt Buf", box_bufs);
		card0.addCard(frases, "Res", "Capt Res", resBox);
		card0.addCard(frases, "Trig", "Capt Trig", box_trig);

	// Capt | Preset
		card=new MuiCard(1310720);
			card.addCard(frases, "Capt", new MuiBox1(frases, "Capture", 
					new MuiBorderPanel(null, null, card0, null, box_live)));
			card.addCard(frases, "Preset", pan_saved);

	// dump
		swingSetLayout(new BorderLayout());
		swingAdd(BorderLayout.CENTER, new MuiBox1(in_frametitle, pan_camctrl));
		// Without a video object the board name titles the pane; otherwise the configured model
		// name for that unit is used. in_kpxlib is dereferenced in both branches.
		swingAdd(BorderLayout.WEST, new MuiBox1(in_vid==null?
			in_kpxlib.getBoardName() :
			in_kpxlib.modelName(in_kpxlib.getConfModel(in_vid.getUnitID()), true),
				card));
		pack();
		setDefaultLocation();
		setVisible(true);

//-----------------------------------------------
// let it rip

		if ((in_options&0x40) == 0)
		super.setHooks();
	}

//----------------------------------------------------------------------------

// prepare RS232 controls if in initialization mode
	protected void setHooks() {
		// This branch runs only with option bit 0x40, the case in which the constructor did not
		// call setHooks. The serial panel's showAndTell then runs before the base hooks.
		if ((_options&0x40) != 0
		&& pan_camctrl instanceof SMD1M15Control) {
			((SMD1M15Control)pan_camctrl).showAndTell();
		}
		super.setHooks();
	}

//----------------------------------------------------------------------------

// unmonitor
	public void
	dispose(
	) {
	   if (pan_camctrl!=null) {
		try {
			// If the panel's state is of another type, the cast fails and the exception is
			// swallowed. The keeper then keeps its earlier camera state, while the serial
			// parameters and adjstate are still saved.
			keeper.camstate[getUnitID()]=(SMD1M15State)pan_camctrl.getCameraState();
		} catch (java.lang.ClassCastException e) {}
		keeper.rs232parm[getUnitID()]=(RS232SerialControlParms)pan_camctrl.getRS232Parms();
		// A clone is stored, so this window's adjstate object is not itself kept in the shared
		// keeper.
		keeper.adjstate[getUnitID()]=(PIXCIDXXSmd1M15State)adjstate.clone();
	   }

	// dispose of RS232 control panel
		if (pan_camctrl!=null) pan_camctrl.dispose();

	// dispose of everything else
		super.dispose();
	}

//----------------------------------------------------------------------------

/** Dalsa 1M15 camera type.
  */
	public static int getAdjustPanelType() {
		return TYPECAMERACUSTOM;
	}

//----------------------------------------------------------------------------

// CapturePanel
	protected void snapExsyncParameters(RefString ret, Object[] args) {
		snapParameters(ret, args, box_trig, lst_integratemode);
	}

//----------------------------------------------------------------------------

// fetch in
	void getMuiInput(Object caller) {
	// trigger mode and input from mui
		adjstate.trigmode=dox_trigmode.getTheVar().get();
		// Both rate widgets write adjstate.framerate. A caller of either widget takes only that
		// widget's value. A null caller takes both, the retrigger period last, so its value wins.
		adjstate.triginput=lst_triginput.getTheVar().get();
		adjstate.exposure=((RefDbl)ni_exposure.getTheVar()).get();
		if (caller==null || caller==ni_framerate)
		adjstate.framerate=((RefDbl)ni_framerate.getTheVar()).get();
		if (caller==null || caller==ni_trigerate)
		adjstate.framerate=((RefDbl)ni_trigerate.getTheVar()).get();
		super.getMuiInput(caller);
	}

//----------------------------------------------------------------------------

// put out
	void setMuiInput() {
//-----------------------------------------------
// adjstate -> widgets

	// dump
		dox_trigmode.updateVar(adjstate.trigmode);
		// Both rate widgets are refreshed from the one framerate field, so whichever is shown
		// matches adjstate.
		ni_framerate.updateVar(adjstate.framerate);
		ni_trigerate.updateVar(adjstate.framerate);
		ni_exposure.updateVar(adjstate.exposure);
		lst_triginput.updateVar(adjstate.triginput);
		lst_integratemode.updateVar(((SMD1M15State)camstate).integrateMode);

//-----------------------------------------------
// base

	// dump
		super.setMuiInput();
	}

//----------------------------------------------------------------------------

// constrain fields
	void setMuiConstraints(
		CameraState	in_cstate,
		Jxcformat	in_xform,
		Jpxcamcard	in_xvars,
		Jpxvidmode	in_ivars) {
//-----------------------------------------------
// constructor

	// constructor time constraints
		double	exposure_min=256e3/adjstate.camclock;
		// Bounds scale inversely with the camera clock. At 20e6 the minimum is 256e3/20e6 = 0.0128
		// and the maximum 65536*128*256*1000/20e6 = 107374.1824. At 10e6 (binned) both double, to
		// 0.0256 and 214748.3648.
		double	exposure_max=Math.pow(2.0, 16.0)*Math.pow(2.0, 7.0)*256.0*1000.0/adjstate.camclock;

	// framerate within the exposure time and camera limits
		double	fr_min=0.01, fr_max=adjstate.maxfr;
	// constrain the current times
		ni_exposure.setConstraintsAndFix(
		    new MoiConstraintDblTime(exposure_min, exposure_max)
		    );
		ni_framerate.setConstraintsAndFix(
		    new MoiConstraintDblFreq(fr_min, fr_max)
		    );
		ni_trigerate.setConstraintsAndFix(
		    new MoiConstraintDblFreq(fr_min, fr_max)
		    );
		// Stored values are clamped too, so a remembered exposure of 0.005 against a 0.0128
		// minimum becomes 0.0128 before the base constraints run.
		adjstate.exposure=Math.min(exposure_max, Math.max(exposure_min, adjstate.exposure));
		adjstate.framerate=Math.min(fr_max, Math.max(fr_min, adjstate.framerate));
	
	// dump
		super.setMuiConstraints(
		  in_cstate,
		  in_xform,
		  in_xvars,
		  in_ivars);
	}

//----------------------------------------------------------------------------

// dynamic control
	void setMuiDisable(
		CameraState	in_cstate,
		Jxcformat	in_xform,
		Jpxcamcard	in_xvars,
		Jpxvidmode	in_ivars) {

	// xfer camera-specific state

		SMD1M15State in_state=(SMD1M15State)in_cstate;
	
	// camera mode only if the channel is open or offline
		lst_integratemode.setActive(pan_camctrl.isChannelOpenOrOffline(), 0);
	
	// camera mode stuff
		boolean active0=dox_trigmode.getActive();
		// Active states from before the change are recorded, so the code can tell which widgets
		// just became active.
		boolean active1=ni_framerate.getActive();
		boolean active2=ni_exposure.getActive();
		boolean active3=lst_triginput.getActive();
		boolean active4=ni_trigerate.getActive();
	// enable or disable the trigger controls
		dox_trigmode.setActive(in_state.syncMode == 1, 0);
		// Frame rate is editable only in sync mode 1 with continuous triggering and no trigger
		// input ('n', 110). Exposure needs sync mode 1 and integrateMode 1.
		ni_framerate.setActive(in_state.syncMode == 1 && adjstate.trigmode == 'c'&&adjstate.triginput==110, 0);
		ni_exposure.setActive(in_state.syncMode == 1 && in_state.integrateMode == 1,0);	
		lst_triginput.setActive(in_state.syncMode == 1, 0);
		// Edge triggers ('+' 43, '-' 45) enable the retrigger period and flip it into view in
		// place of the frame rate.
		ni_trigerate.setActive(adjstate.triginput==43||adjstate.triginput==45, 0);
		flp_framerate.setFlip(adjstate.triginput==43||adjstate.triginput==45 ?(int)'t':(int)'f');

	// force tab to reveal the newly active trigger controls
		if (
		    !active0 && dox_trigmode.getActive() ||
		    !active1 && ni_framerate.getActive() ||
		    !active2 && ni_exposure.getActive() ||
		    !active3 && lst_triginput.getActive() ||
		    !active4 && ni_trigerate.getActive()
		    )
		try {
			// A newly enabled trigger widget brings the Capt and Trig tabs forward. Before the
			// layout exists the cards are null and nothing switches. An IllegalArgumentException
			// from setCard is ignored.
			if (card!=null && card0!=null) {
				card.setCard("Capt");
				card0.setCard("Trig");
			}
		} catch (IllegalArgumentException e) {}

	// dump
		super.setMuiDisable(
		  in_state,
		  in_xform,
		  in_xvars,
		  in_ivars);
	}

//----------------------------------------------------------------------------

// map from camera to MUI format and attributes
	void formatToCameraAndWidgets(
		CameraState	in_cstate,		// uses SMD1M15State
		Jxcformat	in_xform,
		Jpxcamcard	in_xvars,
		Jpxvidmode	in_ivars,
		Jpxvidparm	in_iparm) {

//-----------------------------------------------
// init

	// state class
		SMD1M15State in_state=(SMD1M15State)in_cstate;
	// binningMode from the image width
		in_state.binningMode=(in_xform.pxform.xdim>512) ?
		    1:2;
	// copy trigmode
		if ((in_xvars.initialargs[0]&2) == 0) {
			// Bit 0x0002 of initialargs[0] decodes to continuous mode, the reverse of
			// widgetsToCameraAndFormat. The binning mode just above follows width: 1024 gives 1,
			// and 512 or less gives 2.
			adjstate.trigmode=(int)'s';
		} else {
			adjstate.trigmode=(int)'c';
		}
	// scan rate
		double rate=(double)in_xform.pxform.vbfields/in_xform.pxform.vbsecs;

		// Only in sync mode 0, the scan rate vbfields/vbsecs is snapped to a tenths value: 300/10
		// = 30 gives 300, and 150/10 = 15 gives 150. Rates below 7.5 leave frameRate unchanged.
		if(rate>=30.0&&in_state.syncMode==0)in_state.frameRate=300;
		else if(rate>=15.0&&in_state.syncMode==0)in_state.frameRate=150;
		else if(rate>=7.5&&in_state.syncMode==0)in_state.frameRate=75;

	// exposure time
		if (in_state.shutter!=0)
		adjstate.exposure=1000.0/(double)in_state.shutter;

//-----------------------------------------------
// framerate & exposure

		adjstate.framerate=(double)(in_state.frameRate)/10.0;		

		// In sync mode 1, the exposure and frame rate are rebuilt from the programmed counts and
		// replace the values just derived from frameRate.
		if (in_state.syncMode==1 ){
		// exposure and period from the programmed counts
			double linetime=512.0/adjstate.camclock;

			// The shutter count is bits 16-31 of initialargs[1], the period count bits 16-31 of
			// initialargs[0], and the power-of-two shift bits 7-9. The &0xffff masks discard sign
			// extension from >>.
			int conshutter=(in_xvars.initialargs[1]>>16)&0xffff;
			int conrate=(in_xvars.initialargs[0]>>16)&0xffff;
			int conpd=(((in_xvars.initialargs[0])&0x0380)>>7);

			double contshutter=conshutter*linetime*Math.pow(2.0,conpd);

			double conpdtime=conrate*linetime*Math.pow(2.0,conpd);

			adjstate.exposure=(contshutter*1000.0);

			// Example at 20e6 (linetime 25.6e-6), shutter 390, period 2213, shift 0: exposure
			// 9.984 ms and frame rate 1/(0.009984+0.0566528) ≈ 15.007.
			adjstate.framerate=1.0/(contshutter+conpdtime);
		}	
	// trig mode

		switch ((in_xvars.initialargs[0] & 0x0011)){
			// Bit 0 marks an edge trigger and bit 4 the falling edge. Without bit 0 the input is
			// 'n' whatever bit 4 holds.
			case 0x0000:   
				adjstate.triginput = 110;
				break;
			case 0x0001:
				adjstate.triginput = 43;
				break;
			case 0x0011:
				adjstate.triginput = 45;
				break;
			case 0x0010:
				adjstate.triginput = 110;
				break;
		}

		framemode(in_cstate,in_xform,in_xvars);

	}

//----------------------------------------------------------------------------

// map from MUI format and attributes to camera
	void cameraToFormatAndWidgets(
		CameraState	in_cstate,
		Jxcformat	in_xform,
		Jpxcamcard	in_xvars,
		Jpxvidmode	in_ivars,
		Jpxvidparm	in_iparm
	) {

//-----------------------------------------------
// init

	// state class
		SMD1M15State in_state=(SMD1M15State)in_cstate;
	
	// init
		adjstate.fval=0.0160;	// minimum readout time
		// The clock starts at 20e6 and bit 0x0004 is cleared. It is set again below only outside
		// sync mode 1.
		adjstate.camclock=20e6;
		in_xvars.initialargs[0]&=~0x0004;

	// trig mode
		if(in_state.syncMode!=1){	
			// Outside sync mode 1, single shot with no trigger input is forced, and bits 0x0001
			// and 0x0002 give way to 0x0004, which framemode maps to periodic 1.
			adjstate.trigmode=(int)'s';
			adjstate.triginput=110;
			in_xvars.initialargs[0]&=~0x0003;
			in_xvars.initialargs[0]|=0x0004;
		}

	// x extent
		if (in_state.binningMode==1) {
			// Binning mode 1 gives 1024x1024 at the full clock. Any other value halves the clock
			// to 10e6 for 512x512, and fval is halved with it.
			in_xform.pxform.xdim=1024;
			in_xform.pxform.ydim=1024;
			in_xform.hoffset=26;
			in_xform.voffset=15;
			adjstate.fval=0.008499999999999999;
		} else {
			adjstate.camclock=adjstate.camclock/2.0;
			in_xform.pxform.xdim=512;
			in_xform.pxform.ydim=512;
			in_xform.hoffset=17;
			in_xform.voffset=8;
			adjstate.fval=0.0042499999999999994;
		}
		in_xform.hclkfreq=(int)adjstate.camclock;

	// framerate
		adjstate.framerate=(double)(in_state.frameRate)/10.0;
		// frameRate is kept in tenths, so 150 gives 15.0. The same value becomes maxfr, the cap
		// ratecalc applies.
		adjstate.maxfr=(double)(in_state.frameRate)/10.0;
		if (in_state.syncMode==1 )
			ratecalc(in_state,in_xform,in_xvars);

	// timing
		in_xform.pxform.vbfields=(int)(adjstate.framerate*10);
		in_xform.pxform.vbsecs=10;
		in_xform.timeout=2*(int)Math.ceil(100.0/Math.max(1, in_xform.pxform.vbfields));

	// trigger mode
		framemode(in_state,in_xform,in_xvars);
		// With internal integration, only the low 17 bits of initialargs[1] are kept.
		if (in_state.integrateMode==0) {		//set the exposure 0
			in_xvars.initialargs[1]&=0x0001FFFF;
		}

	}

//----------------------------------------------------------------------------

// map from widgets to camera and format
	void widgetsToCameraAndFormat(
		CameraState	in_cstate,
		Jxcformat	in_xform,
		Jpxcamcard	in_xvars,
		Jpxvidmode	in_ivars,
		Jpxvidparm	in_iparm,
		Object		in_caller
	) {

	// state class
		SMD1M15State in_state=(SMD1M15State)in_cstate;
	
	// init the camera args
		in_xvars.initialargs[0]=0;
		// Both argument words are rebuilt from zero on each call, so no bits from an earlier
		// setting survive. In sync mode 1, ratecalc clears 0x0004 again.
		in_xvars.initialargs[1]=0;
		// In sync mode 1 ratecalc clears 0x0004 again.
		in_xvars.initialargs[0]|=0x0004;
	
	
	// Any trigger input other than 'n' forces continuous mode, which sets bit 0x0002 just below.
	if(adjstate.triginput!=110)
		adjstate.trigmode=(int)'c';
	//trigmode only 0x0002
	if (adjstate.trigmode==(int)'c')
		in_xvars.initialargs[0]|=0x0002;
			
	double contshutter=1.0;
	double conpdtime=1.0;
	int sh=0;

	// frame time
		adjstate.frametime=10.0 / (double)(in_state.frameRate);		
	// exposure changed: start from the maximum frame rate
		if(in_caller==ni_exposure)
			adjstate.framerate=adjstate.maxfr;
	// calculate and check the frame time	
		if (in_state.syncMode==1 )
			ratecalc(in_state,in_xform,in_xvars);		

	// timing
		in_xform.pxform.vbfields=(int)(10.0 / adjstate.frametime);
		// When the exposure widget caused the call, framerate was first reset to maxfr, so
		// ratecalc fits the period around the new exposure at the fastest allowed rate. frametime
		// 0.1 gives vbfields 100 and a timeout of 2. A frameRate of 0 outside sync mode 1 makes
		// frametime infinite, vbfields 0 and the timeout 200.
		in_xform.pxform.vbsecs=10;
		in_xform.timeout=2*(int)Math.ceil(100.0/Math.max(1, in_xform.pxform.vbfields));	

	// trigger input
	switch (adjstate.triginput){	
		// '+' sets bit 0 and clears bit 4, '-' sets both, and 'n' clears bit 0. Any other value
		// leaves the bits as they are.
		case '+':
			in_xvars.initialargs[0]|=0x0001;
			in_xvars.initialargs[0]&=~0x0010;
			break;			
		case '-':
			in_xvars.initialargs[0]|=0x0001;
			in_xvars.initialargs[0]|=0x0010;
			break;
		case 'n':
			in_xvars.initialargs[0]&=~0x0001;
	}	

	// trigger mode
		framemode(in_state,in_xform,in_xvars);
	}

//----------------------------------------------------------------------------

// exposure/framerate conform
	private void ratecalc(
		CameraState	in_cstate,		// uses SMD1M15State
		Jxcformat	in_xform,
		Jpxcamcard	in_xvars) {

//-----------------------------------------------
// init

	// reset the time vars
		SMD1M15State in_state=(SMD1M15State)in_cstate;
		// The 0xfc7f mask clears the shift in bits 7-9 and, having no upper bits, also the period
		// count in bits 16-31. The shutter count in the top half of initialargs[1] is cleared too.
		in_xvars.initialargs[0]&=0xfc7f;
		in_xvars.initialargs[1]&=0x0000ffff;
		double contptime=1;
		double contshutter=1;
		int sh=0;

	// reset framemode
		in_xvars.initialargs[0]&=~0x0004;

//-----------------------------------------------
// check for framerate limit

		adjstate.framerate=Math.min(adjstate.framerate, adjstate.maxfr);

//-----------------------------------------------
// reconciliation
		double linetime=512.0/adjstate.camclock;					
		// Example at 20e6: 10 ms exposure and 15 fps give conshutter 0.01/25.6e-6 = 390.625 and
		// conpd 2604.1667-390.625 = 2213.54 lines, and frametime stays 0.0666667.
		contshutter=adjstate.exposure/1000.0;		

		adjstate.frametime=1.0/adjstate.framerate;

		double conshutter=(contshutter/linetime);
		double conpd=(adjstate.frametime/linetime)-conshutter;
		// The period cannot be shorter than the readout time. With fval 0.0085 it is at least
		// 0.0085/25.6e-6 = 332.03 lines.
		if (conpd<adjstate.fval/linetime)
			conpd=adjstate.fval/linetime;
		conpd=Math.max(1,conpd);

		contptime=(conpd+conshutter)*linetime;

		// frametime is set from the unscaled counts, so the halving below does not change the
		// resulting frame rate.
		adjstate.frametime=contptime;

		// Both counts are halved together, raising sh, until each fits in 16 bits. For example, a
		// 3000 ms exposure is 117187.5 lines and becomes 58593.75 with sh 1. The loop exits with
		// sh at most 8, and the fallback sets it to 7 and clamps both counts to 65535.
		while ((sh<=7)&&(((int)conshutter>65535)||((int)conpd>65535))) {
			conshutter=conshutter/2.0;
			conpd=conpd/2.0;
			sh=sh+1;
		}
		if (sh>=8) {
			sh=7;
			conshutter=Math.min(conshutter,65535);
			conpd=Math.min(conpd,65535);
		}
		conshutter=Math.max(1,conshutter);
		conpd=Math.max(1,conpd);

//-----------------------------------------------
// set actual framerate & exposure

		adjstate.framerate=1.0/adjstate.frametime;

//-----------------------------------------------
// program the new shutter, pd, and pwd times

		in_xvars.initialargs[1]|=((int)conshutter<<16);
		// The packed fields match what formatToCameraAndWidgets decodes: the shutter in bits 16-31
		// of initialargs[1], and the shift and period in bits 7-9 and 16-31 of initialargs[0].
		in_xvars.initialargs[0]|=(sh<<7);
		in_xvars.initialargs[0]|=((int)conpd<<16); 
	}

//----------------------------------------------------------------------------
// Camera reconciliation

	private void framemode(
		CameraState	in_cstate,		// not used
		Jxcformat	in_xform,
	    Jpxcamcard  in_xvars
		) {
		// Bit 0x0004 always gives periodic 1. Without it, 0x0002 gives 1, then 0x0001 alone gives
		// 2, and with none of the three bits it is 4.
		if (((0x0001&in_xvars.initialargs[0])!=0&&(0x0002&in_xvars.initialargs[0])==0&&(0x0004&in_xvars.initialargs[0])==0))
			in_xform.pxform.periodic=2;
		else if ((0x0002&in_xvars.initialargs[0])!=0&&(0x0004&in_xvars.initialargs[0])==0)
			in_xform.pxform.periodic=1;
		else
			in_xform.pxform.periodic=4;
		if ((0x0004&in_xvars.initialargs[0])!=0)
			in_xform.pxform.periodic=1;
	}

//----------------------------------------------------------------------------

// MuiInputeeF
	public void muiAction(
		Object in_src,
		Object in_key,
		Object in_value
	) {
	// update the RS232 control panel local MVSO
		if (in_src==lst_integratemode) {
			((SMD1M15Control)pan_camctrl).lst_integratemode.updateVar(lst_integratemode.getTheVar().get());
			((SMD1M15Control)pan_camctrl).muiAction(((SMD1M15Control)pan_camctrl).lst_integratemode, null, null);
			// An integration mode change goes to the serial panel's own list and action handler,
			// and returns before muiAction1.
			return;
		} else if (in_src instanceof MuiInput) {
			// Only the widget that fired is read, so the hidden rate widget cannot overwrite the
			// framerate.
			getMuiInput(in_src);
		}

	// dump
		super.muiAction1(in_src, in_key);
	}
}
