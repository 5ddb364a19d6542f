/*
 * Builds a capture-adjustment window for a two-variant camera, with trigger, resolution, color,
 * preset and flat-field cards beside a serial camera-control panel. Settings move three ways.
 * widgetsToCameraAndFormat goes from widgets to the camera state and video format.
 * cameraToFormatAndWidgets goes from the camera state to the format and widgets.
 * formatToCameraAndWidgets decodes a video format back into camera state and widgets. ratecalc
 * turns integration time and frame rate into two 16-bit counters and a power-of-two divisor.
 * Per-unit state outlives each window in the shared keeper arrays: the constructor seeds or clones
 * from them and dispose writes them back.
 */
import java.awt.BorderLayout;
import java.awt.GridBagLayout;
import java.awt.GridBagConstraints;

class PIXCIDXXIsviICX29Adjust extends		XCAPCaptureAdjustPanel
							      implements 	MuiInputee, CameraIoctl
{
	/**
	 * Shared per-unit storage indexed by getUnitID(); its camstate, adjstate, camlinkparm and
	 * wbparm slots persist after this window is disposed and seed the next instance.
	 */
	final PIXCIDXXIsviICX29Parms	keeper = PIXCIDXXIsviICX29Parms.keeper; 

	MuiNumInput			ni_integrationtime;
	MuiNumInput			ni_framerate;
	/**
	 * Bound to the same adjstate.framerate as ni_framerate; flp_framerate shows only one of the
	 * two at a time.
	 */
	MuiNumInput			ni_trigerate;
	MuiListInput			lst_triginput;
	MuiStdBtn			btn_std;
	/**
	 * Tip dialog opened by btn_std; muiAction sets it back to null when the dialog reports itself,
	 * so the next click builds a new one.
	 */
	MuiDialog			dlg_tip;
	Frase				mesgTip;

	MuiDoxInput                     dox_trigmode;
	MuiListInput			lst_bitpack;
	MuiListInput			lst_triggerMode;

	/**
	 * Flip key 102 shows ni_framerate and key 116 shows ni_trigerate; setMuiDisable picks the key
	 * from the trigger input.
	 */
	MuiFlip				flp_framerate;

	int				submodel;
	int				model;
	/**
	 * Capture-side settings (trigger mode and input, integration, rate, bit packing); the
	 * constructor assigns the same object to captadjparms, so the superclass and this class share
	 * it.
	 */
	PIXCIDXXIsviICX29State		adjstate = null;
	IsviICX29Control		pan_camctrl;
	MuiCard				card;
	MuiCard				card0;
	String				camtitle;
	MuiBoxN				box_trig;


public PIXCIDXXIsviICX29Adjust(MuiFrame owner,
			   Kpxlib kpxlib,
			   VideoImageObj iifc,
			   ImageVorkerVideo imagevorker,
			   int options,
			   int model,
			   int submodel,
			   String camtitle
						)
{
super(owner, kpxlib, iifc, imagevorker, true, options);

	this.submodel = submodel;
	this.model    = model;
	this.camtitle = camtitle;

	// Option bit 1 discards any saved camera state for this unit; otherwise an existing keeper
	// entry is kept.
	if ( (options & 1) != 0 ||
	     keeper.camstate[getUnitID()] == null ) {
		keeper.camstate[getUnitID()] =
				new IsviICX29State();
	}
	// Without option bit 1 the window edits a clone of the saved adjustments, and dispose stores a
	// new clone back, so the keeper entry changes only at dispose.
	if ( (options & 1) == 0 &&
	     keeper.adjstate[getUnitID()] != null ) {
		captadjparms =
		adjstate = (PIXCIDXXIsviICX29State)
			   keeper.adjstate[getUnitID()].clone();
	} else {
		captadjparms =
		adjstate = new PIXCIDXXIsviICX29State();
	}
	// Options bit 4 forces new serial parameters. The port is marked open only with a video
	// interface and a control mode other than OFFLINE.
	if ( (options & 4) == 0 &&
	     keeper.camlinkparm[getUnitID()] != null ) {
		if ( iifc != null &&
		     keeper.camstate[getUnitID()].ctrlmode != CameraState.OFFLINE )
			keeper.camlinkparm[getUnitID()].open = 1;
	} else
		keeper.camlinkparm[getUnitID()]
			= new KxclibCamLinkSerialControlParms(iifc != null);
	// The window works on a clone of the keeper's camera state; dispose later copies the control
	// panel's state back into the keeper.
	camstate = (IsviICX29State) keeper.camstate[getUnitID()].clone();
	setCameraConstraints(camstate);

	MoiFrases moi = new MoiFrases(getClass());

	Kxcdevinfo kxcdevinfo = ((Kxclib) kpxlib).getKxcdevinfo(getUnitID());

	mesgTip = moi.ftext(
"The camera manufacturer has not yet specified allowable or suggested limits for the " +
"Controlled Frame Rate.  " +
"If the Controlled Frame Rate is too large, " +
"Image quality will be affected, or the camera will stop outputting video.  After " +
"using an excessive Controlled Frame Rate, early versions of the camera may require " +
"switching to 'Live - Rolling' mode to restore operation.");
	// Without a video interface (iifc null) the control panel gets placeholder serial parameters
	// and control objects. Options bit 0x40 passes NOSHOWANDTELL, and setHooks then runs
	// showAndTell itself.
	camctrl =
	pan_camctrl = new IsviICX29Control(this,
						 (IsviICX29State)
						 camstate,
						 iifc == null ?
						 nullPxlibCameraLinkSerialControlParms() :
						 keeper.camlinkparm[getUnitID()],
						 camtitle,
						 cameraName(submodel),
						 iifc == null ?
						 nullPxlibCameraLinkSerialControl() :
						 new KxclibCamLinkSerialControl(kpxlib,
						 getUnitID()),
						 "",
						 (options & 0x40) != 0 ?
						 CameraControlPanel.NOSHOWANDTELL :
						 0);

	// Bound to camstate.triggerMode rather than adjstate; muiAction forwards changes to the
	// control panel's own trigger-mode list.
	lst_triggerMode =
		new MuiListInput(this,
			new RefIntVar(((IsviICX29State) camstate).triggerMode),
			moi, "Camera Sensor Mode", MuiStyle.intWidth, true,
			32);
	lst_triggerMode.addItem(moi, "Free Run",
			IntX.CC(102, 114) );
	lst_triggerMode.addItem(moi, "Trigger - Slave",
			IntX.CC(120, 115) );
	lst_triggerMode.addItem(moi, "Trigger - Master",
			IntX.CC(120, 109) );
	lst_triggerMode.fixVar();
	lst_triggerMode.setTip(moi,
		"Camera's operating mode; " +
		"a duplicate of the Sensor Mode control for convenience. " +
		"See the ISVI camera's manual for more information.");

	// Stored values are 115 Single Shot and 99 Continuous. Only fpgaCL2E1Series models get 23
	// Cont. TrigStart, and it is enabled only when device info is absent or fpgalevel is at least
	// 37.
	dox_trigmode = new MuiDoxInput(this,
								   new RefIntVar(adjstate.trigmode),
								   -1,
								   true,
								   131072);
	dox_trigmode.addItem(moi,
						 "Single Shot",
						 115,
						 true);
	dox_trigmode.addItem(moi,
						 "Continuous",
						 99,
						 true);
	if ( fpgaCL2E1Series(model) )
		dox_trigmode.addItem(moi,
						 "Cont. TrigStart",
						 23,
						 kxcdevinfo == null || kxcdevinfo.fpgalevel >= 37);
	dox_trigmode.fixVar();
	dox_trigmode.setTip(moi,
		"In camera modes where initiation of each exposure is controlled externally " +
		"(to the camera), "+
		"whether the frame grabber is to continuously generate periodic exposure pulses.");

	// Stored values are 110 None, 43 Rising Edge, 45 Falling Edge and 98 Snap Button.
	// setMuiDisable, ratecalc and the format methods all branch on these numbers.
	lst_triginput =
		new MuiListInput(this,
			new RefIntVar(adjstate.triginput),
			moi, "Trigger Input", MuiStyle.intWidth, true,
			32);
	lst_triginput.addItem(moi, "None", 110);
	lst_triginput.addItem(moi, "Rising Edge",
						  43);
	lst_triginput.addItem(moi, "Falling Edge",
						  45);
	lst_triginput.addItem(moi, "Snap Button",
						  "Button",
						  98);
	lst_triginput.fixVar();
	lst_triginput.setTip(moi,
		"In camera modes where initiation of each exposure is controlled externally " +
		"(to the camera), "+
		"how each single exposure is to be triggered: None (for use with Continuous), "+
		"the rising edge of an external trigger, the falling edge of an external trigger, "+
		"or by clicking Snap.");

	// The first range spans pixcistep up to 2^16 * 2^7 = 8,388,608 steps, the 16-bit counter times
	// the largest divisor ratecalc allows. setMuiConstraints later replaces it with a range
	// derived from camclock.
	ni_integrationtime =
		new MuiNumInput(this, moi, "Controlled Integration", null,
			new RefDblVar(adjstate.integration),
			new MoiConstraintDblTime(adjstate.pixcistep, 
					Math.pow(2., 16.) *
					Math.pow(2., 7.) *
					adjstate.pixcistep
					),
			new MoiStrDblTime(102, 
					3, MuiStyle.intWidth,
					15,2,2),
			new MoiIncDecDbl(10.),
			MuiStyle.intWidth, -1069481952);
	ni_integrationtime.setTip(moi,
		"In camera modes where the duration of each exposure is " +
		"controlled externally (to the camera) and by the frame grabber, " +
		"the duration of the exposure pulses.");
	ni_framerate =
		new MuiNumInput(this, moi, "Controlled Frame Rate", null,
			new RefDblVar(adjstate.framerate),
			new MoiConstraintDblFreq(
                		0.002012072434607646,
				adjstate.maxframerate)
					,
			new MoiStrDblFreq(102,
					3,
					MuiStyle.intWidth,
					786438,
					262144,
					262144),
			new MoiIncDecDbl(1., 1., 5, 4),
			MuiStyle.intWidth, -1069481952);
	ni_framerate.setTip(moi,
		"In camera modes where the initiation of each exposure is controlled " +
		"externally (to the camera) " +
		"and where the frame grabber is generating " +
		"periodic exposure pulses, " +
		"the period, or rate, of the exposure pulses.");
	// Uses the same variable, range and step as ni_framerate and differs only in the
	// display-format arguments, so either input edits one value.
	ni_trigerate =
		new MuiNumInput(this, moi, "Min. Retrigger Period", null,
			new RefDblVar(adjstate.framerate),
			new MoiConstraintDblFreq(
		                0.002012072434607646,
				adjstate.maxframerate)
					,
			new MoiStrDblFreq(102,
					3,
					MuiStyle.intWidth,
					786528,
					32,
					262144),
			new MoiIncDecDbl(1., 1., 5, 4),
			MuiStyle.intWidth, -1069481952);
	ni_trigerate.setTip(moi,
		"The minimum period after application of one trigger " +
		"during which any additional triggers to the frame grabber " +
		"are ignored.");

	lst_bitpack =
		new MuiListInput(this, new RefIntVar(adjstate.bitpack),
			moi, "Bit Packing", MuiStyle.intWidth, true,
			32);
	lst_bitpack.addItem(moi, "Off", 0);
	// The packed choice (1) exists only on fpgaCL2E1Series models whose device info is absent or
	// reports fpgalevel 2 or higher; otherwise only Off (0) can be chosen.
	if ( fpgaCL2E1Series(model) && (kxcdevinfo == null || kxcdevinfo.fpgalevel >= 2))
		lst_bitpack.addItem(moi, "On", 1);
	lst_bitpack.fixVar();
	lst_bitpack.setTip(moi,
		"With a bit depth of 10 or 12: Select unpacked, Off, for faster " +
		"display rates and processing; select On for a smaller frame buffer, " +
		"more frame buffers in a given amount of memory, and smaller and more efficient " +
		"video to disk files.");

	// muiAction treats item 512 from this button as the request to show the mesgTip dialog.
	btn_std = new MuiStdBtn(this, 512,
					 64);

	flp_framerate = new MuiFlip();
	flp_framerate.addFlip(102,
		ni_framerate);
	flp_framerate.addFlip(116,
		ni_trigerate);

	// Only submodel 17676 gets the white-balance panel and Bayer widgets; the Resolution box below
	// adds each Bayer widget only if it is non-null.
	if (submodel == 17676) 	{
		pan_whitebalance2 =
		new WhiteBalancePanel(pan_camctrl,
						     kpxlib,
						     iifc,
						     imagevorker,
						     keeper.wbparm[getUnitID()],
						     513);

		addBayerSharpenWidget(moi);
		addBayerAlgWidget(moi);
		addBayerPhaseWidget(moi,false);
	}

	// Copies every widget value into adjstate before the first enable pass; card and card0 are
	// still null here, so setMuiDisable cannot switch tabs yet.
	getMuiInput(null);
	setMuiDisable(camstate);

	// Rows are appended with gridy -1. The rate flip sits in column 1 so it lines up under the
	// two-column rows, and btn_std is pinned at column 0, row 2.
	box_trig = new MuiBoxN(moi, "Trigger", new GridBagLayout(),
		3407872);
	AwtX.gridBagAdd(box_trig,
		0, -1, 2, 1,
		GridBagConstraints.EAST, lst_triggerMode);

	AwtX.gridBagAdd(box_trig,
		0, -1, 2, 1,
		GridBagConstraints.EAST, ni_integrationtime); 
	AwtX.gridBagAdd(box_trig,
		1, -1, 1, 1,
		GridBagConstraints.EAST, flp_framerate);

	AwtX.gridBagAdd(box_trig,
		0, -1, 2, 1,
		GridBagConstraints.EAST, lst_triginput);
	AwtX.gridBagAdd(box_trig,
		0, -1, 2, 1,
		GridBagConstraints.EAST, dox_trigmode, MuiStyle.getScaledVerticalInsets(50));
	AwtX.gridBagAdd(box_trig,
		0, 2, 1, 1,
		GridBagConstraints.SOUTHWEST, btn_std);

	MuiBoxN box_res = new MuiBoxN(moi, "Resolution",
			new GridBagLayout(), 3407872);
	if ( fpgaCL2E1Series(model) )
		AwtX.gridBagAdd(box_res,
			0, -1, 1, 1,
			GridBagConstraints.EAST, lst_bitpack);
	if (ni_sharpen != null)
		AwtX.gridBagAdd(box_res,
			0, -1, 1, 1,
			GridBagConstraints.EAST, ni_sharpen);
	if (lst_bayeralg != null)
		AwtX.gridBagAdd(box_res,
			0, -1, 1, 1,
			GridBagConstraints.EAST, lst_bayeralg);
	if (lst_bayerphase != null)
		AwtX.gridBagAdd(box_res,
			0, -1, 1, 1,
			GridBagConstraints.EAST, lst_bayerphase);
	AwtX.gridBagAdd(box_res,
		0, -1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL,
		btn_aoiall, MuiStyle.getScaledVerticalInsets());
	AwtX.gridBagAdd(box_res,
		0, -1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL,
		btn_aoisub);

	MuiBoxN boxnote = new MuiBoxN(moi, "Note", new GridBagLayout(),
			3407872);

	addPreliminaryWarning(boxnote);

	card0 = new MuiCard(393216);
	// Options bit 2 omits the note card holding the preliminary warning.
	if ( (options & 2) == 0 )
		card0.addCard(moi, "!!", "Capt !!", boxnote);
	card0.addCard(moi, "Buf", "Capt Buf", box_bufs);
	card0.addCard(moi, "Res", "Capt Res", box_res);
	card0.addCard(moi, "Trig", "Capt Trig", box_trig);

	// Card names matter: setMuiDisable selects "Capt" here and "Trig" in card0 by name.
	card = new MuiCard(1310720);
	card.addCard( moi, "Capt", 
			      new MuiBox1( moi, "Capture", new MuiBorderPanel(null, null,
		card0,

	null, box_live)));

	if ( pan_whitebalance2 != null )
	 card.addCard(moi, "Clr", "Color",
			      new MuiBox1( moi, "Color & White Balance", pan_whitebalance2));
	card.addCard(moi, "Preset", pan_saved);

	card.addCard(moi, "Ffc", "Ffc\0Norm",
	new MuiBox1( moi, "Flat Field Correction",
	pan_goc =
			   new PIXCIDXXGainOffsetPanel(kpxlib, iifc, imagevorker,
			PIXCIDXXGainOffsetPanel.NOTINLITE)
			      ));

	swingSetLayout(new BorderLayout());

	swingAdd(BorderLayout.EAST, new MuiBox1(camtitle, pan_camctrl));
	// Titled with the board name when there is no video interface, otherwise with the model name
	// of the unit's configured model.
	swingAdd(BorderLayout.CENTER, new MuiBox1(
		iifc == null ?
			kpxlib.getBoardName() :
			kpxlib.modelName(kpxlib.getConfModel(iifc.getUnitID()), true),
			card));

	pack();

	setDefaultLocation();

	setVisible(true);

	// With bit 0x40 hooks are not installed here; the overriding setHooks runs the deferred
	// show-and-tell before installing them.
	if ( (options & 0x40) == 0 )
		super.setHooks();
}


/**
 * Runs the control panel's showAndTell only when bit 0x40 suppressed it at construction, then
 * installs the normal hooks.
 */
protected void setHooks() {
	if ( (_options & 0x40) != 0 &&
	     pan_camctrl instanceof IsviICX29Control ) 	pan_camctrl.showAndTell();
	super.setHooks();
}


/**
 * Saves state before the control panel is disposed. The camera state is kept only if its class
 * casts, and serial parameters only if their class name matches the stored entry's. Everything is
 * skipped when the panel is null.
 */
public void dispose() {
	if ( pan_camctrl != null ) {
		try {
			keeper.camstate[getUnitID()] = (IsviICX29State)
					pan_camctrl.getCameraState();
		} catch (ClassCastException ce){
		}
		// Comparing class names keeps a parameter object of a different class from being cast and
		// stored over the keeper entry.
		if ( pan_camctrl.getRS232Parms().getClass().getName().equals(
			keeper.camlinkparm[getUnitID()].getClass().getName()) )
			keeper.camlinkparm[getUnitID()] = (KxclibCamLinkSerialControlParms) pan_camctrl.getRS232Parms();
		keeper.adjstate[getUnitID()] =
			(PIXCIDXXIsviICX29State) adjstate.clone();
	}
	if ( pan_camctrl != null )
		pan_camctrl.dispose();
	if ( pan_whitebalance2 != null )
		keeper.wbparm[getUnitID()] = pan_whitebalance2.getParmsCopy();
	super.dispose();
}


public static int getAdjustPanelType() {
	return (TYPECAMERACUSTOM);
}


/**
 * Snapshot of the exsync-related settings uses the Trigger box and the trigger-mode list.
 */
protected void snapExsyncParameters(RefString ret, Object[] args)
{
	snapParameters(ret,
		args,
		box_trig,
		lst_triggerMode);
}


/**
 * Pulls widget values into adjstate. Both rate inputs write adjstate.framerate, so target decides
 * which one wins; with a null target both are read and ni_trigerate, read last, supplies the
 * value.
 */
void getMuiInput(Object target) {
		adjstate.bitpack = lst_bitpack.getTheVar().get();
		adjstate.integration =
			((RefDbl) ni_integrationtime.getTheVar()).get();
		adjstate.triginput = lst_triginput.getTheVar().get();
		adjstate.trigmode = dox_trigmode.getTheVar().get();

		if ( target == null || target == ni_framerate )
			adjstate.framerate =
					((RefDbl) ni_framerate.getTheVar()).get();
		if ( target == null || target == ni_trigerate )
			adjstate.framerate =
					((RefDbl) ni_trigerate.getTheVar()).get();
		super.getMuiInput(target);
}


/**
 * Both rate inputs get the same framerate, keeping them in step whichever one is shown.
 */
void setMuiInput() {
	lst_triggerMode.updateVar(((IsviICX29State) camstate).triggerMode);
	ni_integrationtime.updateVar(adjstate.integration);
	ni_framerate.updateVar(adjstate.framerate);
	ni_trigerate.updateVar(adjstate.framerate);
	lst_triginput.updateVar(adjstate.triginput);
	lst_bitpack.updateVar(adjstate.bitpack);
	dox_trigmode.updateVar(adjstate.trigmode);
	super.setMuiInput();
}


/**
 * Snapshots five active flags, recomputes them from the trigger settings, and if any control went
 * from inactive to active brings the trigger tab forward.
 */
void setMuiDisable(CameraState state, Kpxvidstate formatstate) {
IsviICX29State		camstate;
boolean				active[];
boolean				toggle[];

	camstate = (IsviICX29State) state;

	// The sensor-mode list can be used only while the serial channel is open or offline.
	lst_triggerMode.setActive(pan_camctrl.isChannelOpenOrOffline(), 0);

	// Bit packing applies only to 10- and 12-bit data, so it is disabled at 8 bits.
	lst_bitpack.setActive( camstate.databit != 8 , 0);

	active = new boolean[] {
				ni_integrationtime.getActive(),
				ni_framerate.getActive(),
				lst_triginput.getActive(),
                                dox_trigmode.getActive(),
				ni_trigerate.getActive()
			      };

	ni_integrationtime.setActive(false, 0);

	// The periodic rate is editable only when the sensor mode matches IntX.CC(120, 115), the
	// "Trigger - Slave" list entry, with trigger source 105, Continuous (99) mode and no external
	// input (110).
	ni_framerate.setActive(camstate.triggerMode == IntX.CC(120, 115)
			&& adjstate.trigmode == 99 &&
			camstate.triggerSource == 105 &&
			adjstate.triginput == 110 ,0);

		lst_triginput.setActive(camstate.triggerMode == IntX.CC(120, 115) && 
			camstate.triggerSource == 105,0);

                dox_trigmode.setActive(camstate.triggerMode == 
				IntX.CC(120, 115) && 
				camstate.triggerSource == 105
				,0);
		// The retrigger period applies only to edge inputs 43 and 45, the same values that make
		// the flip show key 116.
		ni_trigerate.setActive(
			adjstate.triginput == 43 ||
			adjstate.triginput == 45 ,0);

		flp_framerate.setFlip( adjstate.triginput != 43
					&& adjstate.triginput != 45
			    ? 102
				: 116 );

		toggle = new boolean[] {
				ni_integrationtime.getActive(),
				ni_framerate.getActive(),
				lst_triginput.getActive(),
                                dox_trigmode.getActive(),
				ni_trigerate.getActive()
			};

	// switch to the trigger tab when a control has just become active
	if ( !active[0] && toggle[0]
	     || !active[1] && toggle[1]
	     || !active[2] && toggle[2]
	     || !active[3] && toggle[3]
	     || !active[4] && toggle[4]
	   )
		try {
			// The constructor calls this before the cards exist, so the null checks skip tab
			// switching then; an IllegalArgumentException from setCard is ignored.
			if ( card != null && card0 != null ) {
			card.setCard("Capt");
				card0.setCard("Trig");
			}
		} catch (IllegalArgumentException ie) {
		}
	super.setMuiDisable(state, formatstate);
}


/**
 * Handles only "AbortVideoCapture" by stopping live video on the image worker, if one is present;
 * other function names do nothing, and func must not be null.
 */
public void cameraIoctl(final String func, String key, String proval, String sval)
{
	if ( func.equals("AbortVideoCapture") ) {
		if (imagevorker != null ) {
			ImageVorkerVideoControl icc = imagevorker.getVideoControl();
			if ( icc != null )
			    icc.goAbortLive(false);
		}
	}
}

/**
 * One counter tick lasts 1024/camclock, and ratecalc divides integration by 1000 before counting
 * ticks. With camclock 1024 a tick is 1, so the minimum 2000 is 2 ticks and the maximum is 2^23
 * ticks, i.e. 8,388,608,000.
 */
void setMuiConstraints(CameraState state, Kpxvidstate vidstate) {
IsviICX29State		camstate = (IsviICX29State) state;
double				minintegrationtime = 2000.0*(1024./adjstate.camclock);
double				maxintegrationtime =
						Math.pow(2.0, 16.0) *
					Math.pow(2.0, 7.0) * 1000.0 * (1024./adjstate.camclock);
				
double				minframerate = 0.005;
double				maxframerate = 5000.0;

	ni_integrationtime.setConstraintsAndFix(
			new MoiConstraintDblTime(minintegrationtime,
							 maxintegrationtime));
	ni_framerate.setConstraintsAndFix(
			new MoiConstraintDblFreq(minframerate,
							 maxframerate));
	ni_trigerate.setConstraintsAndFix(
			new MoiConstraintDblFreq(minframerate,
							 maxframerate));
	// Clamps the stored values into the new ranges so later counter computations start from legal
	// values; the rate range is 0.005 to 5000.
	adjstate.integration = Math.min(maxintegrationtime,
					Math.max(minintegrationtime,
						 adjstate.integration));

	adjstate.framerate = Math.min(maxframerate,
				      Math.max(minframerate,
					       adjstate.framerate));

	super.setMuiConstraints(state, vidstate);
}


/**
 * Sets the pixel bit depth, memory-layout code and x dimension factors from camstate.databit.
 * Packed codes 4101 (10-bit) and 4099 (12-bit) both include 0x1000, while unpacked 2050 does not;
 * formatToCameraAndWidgets tests that bit to recover bitpack.
 */
private void bitdepthToFormat(IsviICX29State camstate,
							  Kpxvidstate vidstate) {
	vidstate.vidformat.dat.pixbits[0][0][0] = camstate.databit;
	vidstate.vidformat.dat.pixbits[0][0][1] = camstate.databit;
	switch ( camstate.databit ) {
	case 12 :
	case 10 :
		vidstate.vidformat.dat.pixmems[0] = 2050;
		vidstate.vidformat.xviddim[0] =
		vidstate.vidformat.xviddim[3] =
			2;
		vidstate.vidformat.xdatdim[0] =
		vidstate.vidformat.xdatdim[3] =
			2;
		if ( fpgaCL2E1Series(model) && adjstate.bitpack == 1 && camstate.databit == 10) {
			vidstate.vidformat.dat.pixmems[0] = 4101;
			vidstate.vidformat.xviddim[0] =
			vidstate.vidformat.xviddim[3] =
				4;
			vidstate.vidformat.xdatdim[0] =
			vidstate.vidformat.xdatdim[3] =
				4;
		} else if ( fpgaCL2E1Series(model) && adjstate.bitpack == 1 && camstate.databit == 12) {
			vidstate.vidformat.dat.pixmems[0] = 4099;
			vidstate.vidformat.xviddim[0] =
			vidstate.vidformat.xviddim[3] =
				2;
			vidstate.vidformat.xdatdim[0] =
			vidstate.vidformat.xdatdim[3] =
				2;
		}
		break;
	case 8 :
		vidstate.vidformat.dat.pixmems[0] = 1;
		vidstate.vidformat.xviddim[0] =
		vidstate.vidformat.xviddim[3] =
			4;
		vidstate.vidformat.xdatdim[0] =
		vidstate.vidformat.xdatdim[3] =
			4;
		break;
	}
	// After the switch, indexes 0 and 3 already match for 8, 10 or 12 bits; for other depths index
	// 0 takes whatever index 3 held.
	vidstate.vidformat.xviddim[0] = vidstate.vidformat.xviddim[3];
	vidstate.vidformat.xdatdim[0] = vidstate.vidformat.xdatdim[3];
	vidstate.vidformat.is.pixelsperclock = 2;

	// Unbinned keeps the AOI as is. Any other binning halves both dimensions, e.g. 1920x1080 with
	// 0x202 or 0x404 becomes 960x540, and only the pixel size (2 or 4) tells them apart.
	if ( camstate.binning == 0x101 && camstate.binning == 0x101 ) {
		vidstate.vidformat.yviddim[1] = camstate.aoiHeight;
		vidstate.vidformat.ydatdim[1] = camstate.aoiHeight;
		vidstate.vidformat.xviddim[1] = camstate.aoiWidth;
		vidstate.vidformat.xdatdim[1] = camstate.aoiWidth;
		vidstate.vidformat.pixelwidth[0] = 1;
		vidstate.vidformat.pixelheight[0] = 1;
	} else {
		vidstate.vidformat.yviddim[1] = vidstate.vidformat.ydatdim[1] =
			camstate.aoiHeight / 2;
		vidstate.vidformat.xviddim[1] = vidstate.vidformat.xdatdim[1] =
			camstate.aoiWidth / 2;
		if (camstate.binning == 0x202) {
			vidstate.vidformat.pixelwidth[0] = 2;
			vidstate.vidformat.pixelheight[0] = 2;
		} else {
			vidstate.vidformat.pixelwidth[0] = 4;
			vidstate.vidformat.pixelheight[0] = 4;
		}
		
	}
	vidstate.vidformat.pixelwidth[1] = 1;
	vidstate.vidformat.pixelheight[1] = 1;
	vidstate.xcdxxformat.CLCCSEhi &= ~0x10;
}

/**
 * Decodes a video format into camera state and adjstate; it is the inverse of bitdepthToFormat,
 * ratecalc and the PRINC/EXSYNC bits set in widgetsToCameraAndFormat.
 */
void formatToCameraAndWidgets(CameraState state, Kpxvidstate vidstate) {
IsviICX29State		camstate = (IsviICX29State) state;

	camstate.databit = vidstate.vidformat.dat.pixbits[0][0][0];

	if ( vidstate.vidformat.dat.pixbits[0][0][0] > 8 )
		adjstate.bitpack =
			(vidstate.vidformat.dat.pixmems[0]
				& 0x1000) != 0 ? 1 : 0;

	// Pixel width picks the binning; binned dimensions are doubled back, so an odd AOI loses one,
	// e.g. 1081 rows stored as 540 return as 1080.
	if ( vidstate.vidformat.pixelwidth[0] == 1 ) {
		camstate.binning = 0x101;
		camstate.binning = 0x101;
		camstate.aoiHeight = vidstate.vidformat.ydatdim[1];
		camstate.aoiWidth =  vidstate.vidformat.xdatdim[1];
	} else if ( vidstate.vidformat.pixelwidth[0] == 2 ) {
		  camstate.binning = 0x202;
		  camstate.binning = 0x202;
		  camstate.aoiHeight = 2 * vidstate.vidformat.ydatdim[1];
		  camstate.aoiWidth =  2 * vidstate.vidformat.xdatdim[1];
	} else {
		camstate.binning = 0x404;
		camstate.binning = 0x404;
		camstate.aoiHeight = 2 * vidstate.vidformat.ydatdim[1];
		camstate.aoiWidth =  2 * vidstate.vidformat.xdatdim[1];
	}

    // Bit 0x02 gives a first trigmode guess and bit 0x04 the polarity; the EXSYNC/PRINC switch
    // below may overwrite trigmode.
    if ( (vidstate.xcdxxformat.PRINC & 2) == 0 )
    adjstate.trigmode = 115;
    else adjstate.trigmode = 99;

	if ( (vidstate.xcdxxformat.PRINC & 4) == 0 )
		camstate.triggerPolarity = 104;
	else camstate.triggerPolarity = 108;

	double camclock = (1024./adjstate.camclock);
	// Masking with 0xFFFF recovers 0..65535 from the short values ratecalc stores, e.g. a stored
	// -1 reads as 65535.
	int exsync = (int) vidstate.xcdxxformat.exsync & 0xFFFF;
	int prin = (int) vidstate.xcdxxformat.prin & 0xFFFF;
	// The divisor occupies PRINC bits 7-9, where ratecalc writes it.
	int divisor = (vidstate.xcdxxformat.PRINC & 0x0380) >> 7;

	double exclock = exsync * camclock * Math.pow(2.0, (double) divisor);
	double prclock = prin * camclock * Math.pow(2.0, (double) divisor);

	// With a 1-unit tick, exsync 1000, prin 9000 and divisor 1 give exclock 2000 and prclock
	// 18000, so framerate is 1/20000.
	adjstate.framerate = 1.0/(exclock + prclock);
	adjstate.integration = exclock * 1000.0;
	adjstate.integration = camstate.exposure;
	
  // EXSYNC bit 0x40 marks Cont. TrigStart (23), where PRINC bit 0x10 selects falling (45) or
  // rising (43). Otherwise PRINC bits 0x13 decide. Bit 0x01 clear with 0x02 set is Continuous with
  // no input. Bit 0x01 set is an edge chosen by 0x10, with the mode from 0x02. Both clear is Snap
  // in Single Shot.
  switch ( vidstate.xcdxxformat.EXSYNC & 0x40 ) {
  case 0x40:
    switch ( vidstate.xcdxxformat.PRINC & 0x10 ) {
    
    case 0x10: adjstate.triginput = 45; break;
    case 0x00: adjstate.triginput = 43;  break;
    }
    adjstate.trigmode = 23;
    break;
  default:
    switch ( vidstate.xcdxxformat.PRINC & 0x13 ) {
    case 0x12:
    case 0x02: adjstate.triginput = 110; adjstate.trigmode = 99; break;
    case 0x13:
    case 0x11: adjstate.triginput = 45; adjstate.trigmode = (vidstate.xcdxxformat.PRINC & 0x02) != 0 ? 99 : 115; break;
    case 0x03: 
    case 0x01: adjstate.triginput = 43; adjstate.trigmode = (vidstate.xcdxxformat.PRINC & 0x02) != 0 ? 99 : 115; break;
    case 0x10: 
    case 0x00: adjstate.triginput = 98; adjstate.trigmode = 115; break;
    }
    break;
  }
	framemode(vidstate);
	super.formatToCameraAndWidgets(state, vidstate);
}


protected void setCameraConstraints(CameraState state) {
IsviICX29State		camstate = (IsviICX29State) state;
}

/**
 * Pushes camera state into the format: bit depth and dimensions, mirroring, polarity, and then
 * either fixed free-run trigger settings or freshly computed counters.
 */
void cameraToFormatAndWidgets(CameraState state, Kpxvidstate vidstate) {
IsviICX29State		camstate = (IsviICX29State) state;

	setCameraConstraints(camstate);
	bitdepthToFormat(camstate, vidstate);
		
	// The mirror flag is reduced to 0 or 1 in image argument 1.
	vidstate.vidimage.bp.arg[1] = camstate.mirror == 0 ? 0 : 1;
	adjstate.maxframerate =
		                5000.0;

 vidstate.xcdxxformat.PRINC &= ~0x04;

if ( camstate.triggerPolarity == 108 )
        vidstate.xcdxxformat.PRINC |= 0x04;


	// Outside slave mode with source 105, PRINC bit 0x08 is set, the trigger is forced to None
	// with Single Shot, and bits 0x01 and 0x02 are cleared; otherwise 0x08 is cleared and the
	// counters are recomputed.
	if ( camstate.triggerMode != IntX.CC(120, 115) ||
			camstate.triggerSource != 105) {
		vidstate.xcdxxformat.PRINC |= 0x08;
		adjstate.triginput = 110;
		adjstate.trigmode = 115;
		vidstate.xcdxxformat.PRINC &= ~0x03;
	} else { 
        vidstate.xcdxxformat.PRINC &= ~0x08;
		ratecalc(state, vidstate);
		
	}

	

	framemode(vidstate);
	super.cameraToFormatAndWidgets(state, vidstate);
}


/**
 * Rebuilds PRINC and EXSYNC from zero out of adjstate and the camera polarity, so every bit,
 * including the divisor set later by ratecalc, is re-derived on each call.
 */
void widgetsToCameraAndFormat(CameraState state, Kpxvidstate vidstate, Object target) {
IsviICX29State camstate = (IsviICX29State) state;

	bitdepthToFormat(camstate, vidstate);
	vidstate.vidformat.is.pixelsperclock = 2;

	vidstate.xcdxxformat.PRINC = vidstate.xcdxxformat.EXSYNC = 0;

	// Choosing an edge input turns Single Shot into Continuous; TrigStart is left alone.
	if ( target == lst_triginput && (adjstate.triginput == 43 ||
							   adjstate.triginput == 45 ) && 
	 adjstate.trigmode != 23)
                adjstate.trigmode = 99;

	// Choosing a mode adjusts the input: Continuous forces None (110) and Single Shot forces Snap
	// (98).
	if ( target == dox_trigmode && pxlib != null ) {
		if ( adjstate.trigmode ==
					99 )
				adjstate.triginput =
					110;
		if ( adjstate.trigmode ==	115 )
				adjstate.triginput =
					98;
	}

	if ( adjstate.trigmode == 99 )
		vidstate.xcdxxformat.PRINC |= 0x02;

    vidstate.xcdxxformat.PRINC &= ~0x04;

	if ( camstate.triggerPolarity == 108 ) 
		vidstate.xcdxxformat.PRINC |= 0x04;

	// Edges set 0x01 and 0x02, plus 0x10 for falling; e.g. falling gives 0x13, which
	// formatToCameraAndWidgets decodes as 45 with mode 99. Snap clears 0x01 and 0x02, and None
	// clears only 0x01, keeping 0x02 from Continuous.
	if ( adjstate.trigmode != 23) {
        switch ( adjstate.triginput ) {
        case 43:
        case 45:
            vidstate.xcdxxformat.PRINC |= 0x02;
            vidstate.xcdxxformat.PRINC |= 0x01;
            vidstate.xcdxxformat.PRINC &= ~0x10;
            if(adjstate.triginput == 45)
               vidstate.xcdxxformat.PRINC |= 0x10;
            break;
        case 98:
        	vidstate.xcdxxformat.PRINC &= ~0x01;
            vidstate.xcdxxformat.PRINC &= ~0x02;
            break;
        case 110:
            vidstate.xcdxxformat.PRINC &= ~0x01;
            break;
        }
		vidstate.xcdxxformat.EXSYNC &= ~0x40;
	} else {
	        // TrigStart sets EXSYNC bit 0x40 and PRINC 0x02, with 0x10 for a falling edge,
	        // matching the 0x40 branch of the decoder.
	        vidstate.xcdxxformat.EXSYNC |= 0x40;
		vidstate.xcdxxformat.PRINC |= 0x02;
		if ( adjstate.triginput ==
				45 )
			vidstate.xcdxxformat.PRINC |= 0x10;
	}
	
	ratecalc(state, vidstate);
	// The rate, possibly adjusted by ratecalc, is passed to IntX.doubleToRatio with 1073741824
	// (2^30).
	vidstate.vidformat.is.framerate = 
		IntX.doubleToRatio(
			adjstate.framerate,
			1073741824, 0);
		
	framemode(vidstate);

	super.widgetsToCameraAndFormat(state, vidstate, target);
}


/**
 * Converts integration time and frame rate into exsync and prin tick counts plus a divisor, and
 * writes the achievable frame rate back into adjstate.
 */
private void ratecalc(CameraState state, Kpxvidstate vidstate)
{
	IsviICX29State camstate = (IsviICX29State) state;

	// Clears the old divisor bits and counters first; the EXSYNC mask keeps only bit 0x40, the
	// TrigStart flag.
	vidstate.xcdxxformat.PRINC &= ~0x03C0;
	vidstate.xcdxxformat.prin  &= ~0xFFFF;
	vidstate.xcdxxformat.EXSYNC &= ~0xFFBF;
	vidstate.xcdxxformat.exsync &= ~0xFFFF;
	double camclock = (1024./adjstate.camclock);
	double integration = adjstate.integration/1000.0;								 

	// In slave mode with exposure source 119 and trigger source 105, the camera's own exposure
	// value replaces the panel's integration time.
	if ( (camstate.triggerMode == IntX.CC(120, 115) ) && camstate.expSource == 119 &&
			camstate.triggerSource == 105)
		integration = camstate.exposure/1000.0;
	
	double exclock = integration/camclock;

	// FrameRate
	double prclock = Math.max(
		1.0/(camclock*adjstate.framerate) - exclock,
		1.0);
		
	// Recomputed from the counts so a clamped prclock shows up as a lower rate; e.g. an exposure
	// longer than the period leaves prclock at 1.
	adjstate.framerate = 1.0/((exclock + prclock) * camclock);

	// halve both counts until they fit in 16 bits, up to 7 times
	int divisor = 0;
	// E.g. exclock 200000 halves to 100000 and then 50000, giving divisor 2; the loop stops after
	// 7 halvings even if a count is still too large.
	while ( divisor < 7 && 
		(((int) exclock > 0xffff) || ((int) prclock > 0xffff)) ) {
		exclock /= 2;
		prclock /= 2;
		divisor++;
	}
	
	// Counts still too large after 7 halvings are clamped to 0xffff.
	double prin  = Math.min(prclock, (double) 0xffff);
	double exsync = Math.min(exclock, (double) 0xffff);

	// Single-edge triggering uses a one-tick gap instead of the computed period.
	if ( (adjstate.triginput == 
				43 ||
		   	   adjstate.triginput == 
		    		45 ) && 
	  adjstate.trigmode != 23)
		prin = (double)	1;

	vidstate.xcdxxformat.PRINC &= ~0x0380;
	vidstate.xcdxxformat.PRINC |= divisor << 7;
	// Values above 32767 wrap negative in the short cast; readers mask with 0xFFFF to restore
	// them.
	vidstate.xcdxxformat.exsync = (short) IntX.round(exsync);
	vidstate.xcdxxformat.prin   = (short) IntX.round(prin);
}


private void framemode(Kpxvidstate vidstate) {
IsviICX29State camstate = (IsviICX29State) this.camstate;
}

/**
 * Maps a submodel code to the camera name shown by the control panel; unknown codes give an empty
 * string.
 */
private String cameraName(int model)
{
	switch (model) {
	case 17675 :
		return ("IC-M29");
	case 17676:
		return ("IC-C29");
	}
	return ("");
}

/**
 * Appends the control panel's upload stream after the reset, transmit-EOT, receive-EOT and init
 * sections and records its length in cntlcntadj. Bytes beyond those sections are dropped. Timeout
 * and retries are raised to at least what the upload needs, and a serial error is logged, not
 * thrown.
 */
protected void exportCameraToFormat(CameraState state, Kpxvidstate vidstate)
{
	if ( pan_camctrl == null )
		return;
	try {
		int unit = vidstate.camcntl.cntlcntreset
				+ vidstate.camcntl.cntlcntxmteot
				+ vidstate.camcntl.cntlcntrcveot
				+ vidstate.camcntl.cntlcntinit;

	byte[] stream = pan_camctrl.getUploadDataStream(IsviICX29Control.STREAMFORMAT_LENGTHDATA);
	byte[] data16 = new byte[unit + stream.length];
	System.arraycopy(vidstate.camcntl.cntldata8, 0, data16, 0, unit);
	System.arraycopy(stream, 0, data16, unit, stream.length);
	vidstate.camcntl.cntldata8 = data16;
	vidstate.camcntl.cntlcntadj = stream.length;

	vidstate.camcntl.cntlrcvtout = Math.max(vidstate.camcntl.cntlrcvtout,
				pan_camctrl.getUploadDataTimeout());
	vidstate.camcntl.cntlretries = Math.max(vidstate.camcntl.cntlretries,
				 	pan_camctrl.getUploadDataRetries() + 1);

	SerialControlParms parms = pan_camctrl.getRS232Parms();
	if ( parms != null )
		vidstate.camcntl.cntlparms[0] = parms.baud * 10;

} catch (SerialControlException se) {
	ErrLog.post(this, se);
}
}

/**
 * Reads back what exportCameraToFormat appended: only in control mode 4 with a nonzero length,
 * taking cntlcntadj bytes from the same offset past the four leading sections.
 */
void downloadFormatToCamera(CameraState state, Kpxcamcntl camcntl) {
	if ( camcntl.cntlmode != 4 ||
     				camcntl.cntlcntadj == 0 )
		return;
	try {
		byte[] stream = new byte[camcntl.cntlcntadj];
		System.arraycopy(camcntl.cntldata8,
			 camcntl.cntlcntreset + camcntl.cntlcntxmteot
			+ camcntl.cntlcntrcveot + camcntl.cntlcntinit,
			stream, 0, stream.length);
			pan_camctrl.setUploadDataStream(stream);
		} catch (SerialControlException se) {
		ErrLog.post(this, se);
	}
	}

/**
 * Trigger-mode changes go to the control panel's list and its handler, returning early so adjstate
 * is not touched. Closing dialog notifications clear dlg_tip. A btn_std 512 click reuses or builds
 * the tip dialog. Other inputs refresh adjstate before the superclass handles them.
 */
public void muiAction(Object target, Object item, Object value) {
		if (target == lst_triggerMode) {
		pan_camctrl.lst_triggerMode.updateVar(lst_triggerMode.getTheVar().get());
		pan_camctrl.muiAction(pan_camctrl.lst_triggerMode,null,null); 
		return;
		}

	synchronized ( this ) {
		if ( (target instanceof MuiDialog) &&
		     target == dlg_tip    ) {
			dlg_tip = null;
			return;
		}
	}
	// target must not be null here, since equals is called on it.
	if ( target.equals(btn_std) && item instanceof Integer )
		switch ( ((Integer) item).intValue() ) {
		case 512:
			synchronized ( this ) {
				if ( dlg_tip != null )
					dlg_tip.setVisible(true);
				else
					dlg_tip =
					MuiMesgDialog.makeMuiMesgDialog(
					MuiWindowX.parentMuiWindowOf(this),
						this,
						false,
					new Frase(MuiWindowX.parentMuiWindowOf(this).
									getTitle()),
					MuiWindowX.parentMuiWindowOf(this).
							getScriptTitle(),
					Frase.roff(MuiStyle.largeLabelFont(),
					MuiAWT.getScreenWorkWidth()/2,
					mesgTip),
					MuiStyle.largeLabelFont());
			}
			return;
		}
	if ( target  instanceof MuiInput )
		getMuiInput(target);
	super.muiAction1(target, item);
}

/**
 * White-balance panel for the color submodel; it always adds option bits 0x1000 and 8 to the
 * caller's options.
 */
class WhiteBalancePanel 
	extends PIXCIDXXWhiteBalance3Panel 
{
public WhiteBalancePanel(
	CameraControlPanel camctrl,
	Kpxlib kpxlib,
	VideoImageObj iifc,
	ImageVorkerVideo imagevorker,
	PIXCIDXXWhiteBalanceParms parms,
	int options
			      ) {
super(camctrl,
	  kpxlib,
	  iifc,
	  imagevorker,
	  parms,
	  options | 0x1000 | 8 );
}

protected void colorBalanceHelp(MuiFrame owner, Frase mesg, String scriptTitle)
{
MoiFrases 		moi = new MoiFrases(getClass());
Frase[]			mesgs;

	mesgs = Frase.roff(MuiStyle.largeLabelFont(), MuiAWT.getScreenWorkWidth()/2,
		moi.ftext(
"For most common illumination conditions:\n" +
"a) Choose one of the color qualities, trading quality for speed,\n" +
"b) Cover lens and do 'Adjust Black Balance',\n" +
"c) Point camera at white target, but preferably a target not " +
"using fluorescent brighteners, and do 'Adjust White Balance'.\n" +
"d) Optionally, point the camera at a Macbeth chart and do 'Advanced Color Space Calibration'."));
	new MuiMesgDialog(
		owner,
		mesg,
		scriptTitle,
		mesgs, MuiStyle.largeLabelFont());
}

/**
 * The two correction mode names; _nctmodes must return this array's length.
 */
protected String[] _ctmodes() {
	return ( new String[] {"Uncorrected", "Corrected"} );
}

protected int _nctmodes() {
	return (2);
}

protected String nameOfStdFilter() {
	return (null);
}

/**
 * Fills wbc with fixed presets for list index ix and returns false when indexToTriplet gives -1.
 * The triplet packs color mode in bits 16-23, mode in 8-15 and Bayer order in 0-7, e.g. 0x010203
 * gives 1, 2 and 3.
 */
protected boolean enumModeParms(int ix, PIXCIDXXWhiteBalanceParms.WBC wbc)
{
	if ( indexToTriplet(ix) == -1 )
		return (false);
int colormode = (indexToTriplet(ix)>>16) & 0xFF;
int modemode = (indexToTriplet(ix)>>8) & 0xFF;
int bayorder = (indexToTriplet(ix)>>0) & 0xFF;
int rx;

	wbc.vidimage = new Kpxvidimage();
	// Bayer orders 0-4 map to fixed image arguments only when option bit 0x200 is clear; other
	// orders leave the new Kpxvidimage's value.
	if ( (options & 0x200) == 0 )
		switch ( bayorder ) {
		case 0: wbc.vidimage.bp.arg[0] =
				27;
			break;
		case 1: wbc.vidimage.bp.arg[0] =
				51;
			break;
		case 2: wbc.vidimage.bp.arg[0] =
				15;
			break;
		case 3: wbc.vidimage.bp.arg[0] =
				18;
			break;
		case 4: wbc.vidimage.bp.arg[0] =
				0;
			break;
		}


	wbc.vidimage.cs.mode = 0;
	// Case 3 falls through into case 2, so the two differ only in cs.mode being 1; any other index
	// gets an identity, uncorrected setup.
	switch ( colormode * _ncqmodes() + modemode ) {
	case 3:
		wbc.vidimage.cs.mode = 1;
	case 2:
		wbc.vidimage.cs.order = 1;

		wbc.vidimage.wb.mode = 3;

		// 1000 is used as the common scale for references, targets and gamma, while the dark
		// reference is 0.
		rx = 1000;
		wbc.vidimage.wb.brightreference[0][0]
		                      = rx;
		wbc.vidimage.wb.brightreference[0][1]
		                      = rx;
		wbc.vidimage.wb.brightreference[0][2]
		                      = rx;

		wbc.vidimage.wb.brighttarget[0][0] = rx;
		wbc.vidimage.wb.brighttarget[0][1] = rx;
		wbc.vidimage.wb.brighttarget[0][2] = rx;
		wbc.vidimage.wb.darkreference[0][0] = 0;

		wbc.vidimage.wb.gamma[0][0] =
			(rx);

		// Rows 1-3 of ccintorgb get an identity in columns 1-3; column 4 is 0 except 0.0015 in row
		// 3.
		wbc.ccintorgb[1][1] = 1.;
		wbc.ccintorgb[1][2] = 0.;
		wbc.ccintorgb[1][3] = 0.;
		wbc.ccintorgb[1][4] = 0.;
		wbc.ccintorgb[2][1] = 0.;
		wbc.ccintorgb[2][2] = 1.;
		wbc.ccintorgb[2][3] = 0.;
		wbc.ccintorgb[2][4] = 0.;
		wbc.ccintorgb[3][1] = 0.;
		wbc.ccintorgb[3][2] = 0.;
		wbc.ccintorgb[3][3] = 1.;
		wbc.ccintorgb[3][4] = 0.0015;

		wbc.saturation = 100;
		break;
	default:
		wbc.vidimage.cs.mode = 0;
		wbc.vidimage.cs.order = 1;
		wbc.vidimage.wb.mode = 0;
		wbc.vidimage.wb.gamma[0][0] = 1000;
		wbc.saturation = 100;
		setIdentity(wbc.ccintorgb);
		break;
	}
	if ( wbc.vidimage.wb.mode != 0 )
		LinearAlgebra.copy(wbc.ccintorgb, wbc.csintorgb);

	// Copies the channel-0, set-0 gamma, dark, bright-target and bright-reference values to all
	// three channels of both sets 0 and 1.
	for ( int mx=0; mx<2; mx++ ) {
			wbc.vidimage.wb.gamma[mx][2] =
			wbc.vidimage.wb.gamma[mx][1] =
				wbc.vidimage.wb.gamma[mx][0] =
					wbc.vidimage.wb.gamma[0][0];
			wbc.vidimage.wb.darkreference[mx][2] =
				wbc.vidimage.wb.darkreference[mx][1] =
					wbc.vidimage.wb.darkreference[mx][0] =
						wbc.vidimage.wb.darkreference[0][0];
			wbc.vidimage.wb.brighttarget[mx][0] =
				wbc.vidimage.wb.brighttarget[0][0];
			wbc.vidimage.wb.brighttarget[mx][1] =
				wbc.vidimage.wb.brighttarget[0][1];
			wbc.vidimage.wb.brighttarget[mx][2] =
				wbc.vidimage.wb.brighttarget[0][2];
			wbc.vidimage.wb.brightreference[mx][0] =
				wbc.vidimage.wb.brightreference[0][0];
			wbc.vidimage.wb.brightreference[mx][1] =
				wbc.vidimage.wb.brightreference[0][1];
			wbc.vidimage.wb.brightreference[mx][2] =
				wbc.vidimage.wb.brightreference[0][2];
	}
	return (true);
}

}

}
