/*
 * Builds a capture-adjust panel for one board unit that keeps three views of one setup in step:
 * the widget values in adjstate, a camera state edited through the embedded camera control panel,
 * and the board's video format with its trigger and timing fields PRINC, exsync and prin. The
 * constructor restores per-unit state and serial parameters from the static keeper arrays, and
 * dispose writes them back, so edits survive closing and reopening the panel. Three conversion
 * hooks override the base class: widgetsToCameraAndFormat encodes the trigger choice into PRINC
 * bits and derives exsync and prin in ratecalc, formatToCameraAndWidgets decodes those fields back
 * into widget values, and cameraToFormatAndWidgets derives pixel depth and resolution from the
 * camera state. Each hook also runs framemode and uploadCameraToFormat, which copies the camera's
 * command stream into the format's control data.
 */
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

class PIXCIDXXTeliCSB4000Adjust2 extends XCAPCaptureAdjustPanel
		implements MuiInputee
{
	/**
	 * Mirrors the camera's own trigger mode, 1 for Random and 0 for Normal; only value 1 enables
	 * the other trigger controls in setMuiDisable.
	 */
	MuiListInput lst_trigmode;
	/**
	 * Holds 's' for single shot or 'c' for continuous as int character codes, stored in
	 * adjstate.trigmode.
	 */
	MuiDoxInput dox_mode;
	/**
	 * Holds 'n', '+', '-' or 'b', stored in adjstate.triginput and turned into PRINC bits by
	 * widgetsToCameraAndFormat.
	 */
	MuiListInput lst_triggerinput;
	/**
	 * ni_framerate and ni_trigerate both edit adjstate.framerate; getMuiInput copies from
	 * whichever one raised the change.
	 */
	MuiNumInput ni_framerate;
	/**
	 * Exposure in microseconds; ratecalc divides it by 1e6 to get seconds.
	 */
	MuiNumInput ni_exposure;
	MuiNumInput ni_trigerate;
	MuiListInput lst_expMode;
	MuiFlip flp_framerate;

	/**
	 * Widget-side settings; the same object is the base class's captadjparms, and a clone of it is
	 * saved to the keeper on dispose.
	 */
	PIXCIDXXTeliCSB4000State adjstate;
	/**
	 * The embedded camera control panel, also held in the base field camctrl; it owns the serial
	 * transport and the camera command stream.
	 */
	TeliCSB4000Control pan_camctrl;

	/**
	 * Passed to the state constructor when fresh adjust state is created.
	 */
	int submodel;
	int model;

	/**
	 * The outer card holds the Capt and Preset pages; card0 sits inside Capt with the Buf, Res and
	 * Trig pages, and setMuiDisable flips both to show the trigger page.
	 */
	MuiCard card;
	MuiCard card0;

public
	PIXCIDXXTeliCSB4000Adjust2(MuiFrame app_frame,
			Kpxlib pxlib_, VideoImageObj vidimgobj_,
			ImageVorkerVideo ivw,
			int options, int model_, int submodel_, String devname_)
	{
		super(app_frame, pxlib_, vidimgobj_, ivw, true, options);
		submodel = submodel_;
		model = model_;

		// Bit 0 of options starts with fresh adjust and camera state. Otherwise a clone of the
		// saved per-unit state is used, so the keeper entry is replaced only in dispose.
		if ((options & 1) != 0
				|| PIXCIDXXTeliCSB4000Parms.keeper.adjstate[getUnitID()] == null){
			captadjparms
					= adjstate = new PIXCIDXXTeliCSB4000State(submodel_);
		}else{
			captadjparms
					= adjstate = (PIXCIDXXTeliCSB4000State) (PIXCIDXXTeliCSB4000Parms.keeper.adjstate[getUnitID()].clone());
		}
		// Bit 0 also resets the saved camera state, and a missing entry is created either way, so
		// the clone below never starts from null.
		if((options & 1) != 0
				|| PIXCIDXXTeliCSB4000Parms.keeper.camstate[getUnitID()] == null){
			PIXCIDXXTeliCSB4000Parms.keeper.camstate[getUnitID()] = new TeliCSB4000State();
		}

		// Bit 2 of options starts with fresh serial parameters for all three transports.
		if((options & 4) != 0
				|| PIXCIDXXTeliCSB4000Parms.keeper.rs232parm[getUnitID()] == null){
			PIXCIDXXTeliCSB4000Parms.keeper.rs232parm[getUnitID()] = new RS232SerialControlParms();
		}
		if((options & 4) != 0
				|| PIXCIDXXTeliCSB4000Parms.keeper.camlinkparm[getUnitID()] == null){
			PIXCIDXXTeliCSB4000Parms.keeper.camlinkparm[getUnitID()]
					= new KxclibCamLinkSerialControlParms(vidimgobj_ != null);
		}

		if((options & 4) != 0
				|| PIXCIDXXTeliCSB4000Parms.keeper.clserparm[getUnitID()] == null){
			PIXCIDXXTeliCSB4000Parms.keeper.clserparm[getUnitID()]
					= new CamLinkCOMSerialControlParms("EPX", 8);
		}

		// The panel edits a clone, so the keeper's camera state changes only when dispose copies
		// it back.
		camstate = (TeliCSB4000State)
				PIXCIDXXTeliCSB4000Parms.keeper.camstate[getUnitID()].clone();

		// Without a video image object the control panel uses the COM serial transport with the
		// clserparm settings; otherwise it uses the library serial control for this unit with the
		// camlinkparm settings. Option bit 0x40 passes NOSHOWANDTELL.
		camctrl
				= pan_camctrl
				= new TeliCSB4000Control(this, (TeliCSB4000State) camstate,
						(vidimgobj_ == null)
								? (RS232SerialControlParms)
										PIXCIDXXTeliCSB4000Parms.keeper.clserparm[getUnitID()]
								: (RS232SerialControlParms)
										PIXCIDXXTeliCSB4000Parms.keeper.camlinkparm[getUnitID()],
						devname_, "",
						(vidimgobj_ == null)
								? ((SerialControl)
										new CamLinkCOMSerialControl ("EPX", 8))
								: ((SerialControl)
										new KxclibCamLinkSerialControl (pxlib_, getUnitID())), (options & 0x40) != 0 ? CameraControlPanel.NOSHOWANDTELL : 0);

		MoiFrases frases = new MoiFrases(getClass());
		((Kxclib) pxlib_).getKxcdevinfo(getUnitID());

		lst_trigmode = new MuiListInput(this,
				new RefIntVar(((TeliCSB4000State)
						camstate).trigmode), frases,
				"Camera Trigger Mode",
				MuiStyle1.intWidth, true,
				32);
		// Random is value 1, the value every trigger-related check in this class tests for.
		lst_trigmode.addItem(frases, "Random", 1);
		lst_trigmode.addItem(frases, "Normal", 0);
		lst_trigmode.fixVar();
		lst_trigmode.setTip(frases, "Camera's operating "
				+ "mode; a duplicate of the Trigger Mode control "
				+ "for convenience. See the Teli camera's "
				+ "manual for more information.");

		// The items store the characters 's' and 'c' as int values, matching the comparisons in
		// the conversion hooks.
		dox_mode = new MuiDoxInput(this,
				new RefIntVar(adjstate.trigmode),
				-1, true, 131072);
		dox_mode.add(frases, "Single Shot", 's', true);
		dox_mode.add(frases, "Continuous", 'c', true);
		dox_mode.fixVar();
		dox_mode.setTip(frases, "In camera modes where initiation of each "
				+ "exposure is controlled externally (to the camera), "
				+ "whether the imaging board is to continuously generate "
				+ "periodic exposure pulses.");

		lst_triggerinput = new MuiListInput(this,
				new RefIntVar(adjstate.triginput), frases,
				"Trigger Input",
				MuiStyle1.intWidth, true,
				32);
		// Each item stores a character code; widgetsToCameraAndFormat maps them to PRINC bits 0, 1
		// and 4.
		lst_triggerinput.addItem(frases, "None", 'n');
		lst_triggerinput.addItem(frases, "Rising Edge", '+');
		lst_triggerinput.addItem(frases, "Falling Edge", '-');
		lst_triggerinput.addItem(frases, "Snap Button", "Button", 'b');
		lst_triggerinput.fixVar();
		lst_triggerinput.setTip(frases, "In camera modes where initiation of each "
				+ "exposure is controlled externally (to the camera), "
				+ "how each single exposure is to be triggered: By "
				+ "clicking Snap (no external trigger), the rising "
				+ "edge of an external trigger, or the falling edge "
				+ "of an external trigger.");

		// Accepts 0.003 to 58000 per second; ratecalc turns the rate into the readout count prin.
		ni_framerate = new MuiNumInput(this, frases,
				"Controlled Frame Rate", null,
				new RefDblVar(adjstate.framerate),
				new MoiConstraintDblFreq(0.003, 58000.0),
				new MoiStrDblFreq(102, 3,
						MuiStyle1.intWidth,
						786438, 262144, 262144),
				new MoiIncDecDbl(1.0), MuiStyle1.intWidth, -1069481952);
		ni_framerate.setTip(frases, "In camera modes where the "
				+ "initiation of each exposure is controlled externally "
				+ "(to the camera) and where the imaging board is "
				+ "generating periodic exposure pulses, the period, or rate, "
				+ "of the exposure pulses.");

		// Bound to the same adjstate.framerate as ni_framerate, with a finer step of 0.1.
		ni_trigerate = new MuiNumInput(this,
				frases, "Min. Retrigger Period", null,
				new RefDblVar(adjstate.framerate),
				new MoiConstraintDblFreq(0.003, 58000.0),
				new MoiStrDblFreq(102, 3,
						MuiStyle1.intWidth,
						786528, 64, 262144),
				new MoiIncDecDbl(0.1),
				MuiStyle1.intWidth, -1069481952);
		ni_trigerate.setTip(frases, "The minimum period after "
				+ "application of one trigger during which any "
				+ "additional triggers are ignored.");

		// Limits are in microseconds: 0.064 is 4/62.5, and the upper bound multiplies it by 2^7
		// and 2^16, giving 536870.912, the same factors as ratecalc's seven-step shift and 16-bit
		// count.
		ni_exposure = new MuiNumInput(this, frases,
				"Controlled Exposure", null,
				new RefDblVar(adjstate.exposure),
				new MoiConstraintDblTime(0.064,
						4.0 * Math.pow(2, 7)
								* Math.pow(2, 16) / 62.5),
				new MoiStrDblTime(102, 3,
						MuiStyle1.intWidth,
						7, 1, 1),
				new MoiIncDecDbl(10.0),
				MuiStyle1.intWidth, -1069481952);
		ni_exposure.setTip(frases, "In camera modes where the "
				+ "duration of each exposure is controlled externally "
				+ "(to the camera) and by the imaging board, the duration "
				+ "of the exposure pulses.");

		//////// design gui
		addOrientWidget(frases);

		// Loads every widget value into adjstate first; with a null source both frame-rate widgets
		// are read and ni_trigerate, read last, wins.
		getMuiInput(null);
		setMuiDisable(camstate);

		MuiBoxN triggerBox = new MuiBoxN(frases, "Trigger", new GridBagLayout(),
				3407872);
		AwtX.gridBagAdd(triggerBox, 0, GridBagConstraints.RELATIVE, 1, 2,
				GridBagConstraints.EAST,
				lst_trigmode);
		AwtX.gridBagAdd(triggerBox, 0, GridBagConstraints.RELATIVE, 1, 1,
				GridBagConstraints.EAST,
				ni_framerate);
		AwtX.gridBagAdd(triggerBox, 0, GridBagConstraints.RELATIVE, 1, 1,
				GridBagConstraints.EAST,
				ni_exposure);
		AwtX.gridBagAdd(triggerBox, 0, GridBagConstraints.RELATIVE, 1, 1,
				GridBagConstraints.EAST,
				lst_triggerinput);
		AwtX.gridBagAdd(triggerBox, 0, GridBagConstraints.RELATIVE, 1, 1,
				GridBagConstraints.EAST,
				dox_mode, MuiStyle.getScaledVerticalInsets(50));

		MuiBoxN bn = new MuiBoxN(frases, "Resolution", new GridBagLayout(),
				3407872);
		AwtX.gridBagAdd(bn, 0, GridBagConstraints.RELATIVE, 1, 1,
				GridBagConstraints.EAST,
				lst_orient);
		AwtX.gridBagAdd(bn, 0, GridBagConstraints.RELATIVE, 1, 1,
				GridBagConstraints.EAST,
				GridBagConstraints.HORIZONTAL,
				btn_aoiall, MuiStyle.getScaledVerticalInsets());
		AwtX.gridBagAdd(bn, 0, GridBagConstraints.RELATIVE, 1, 1,
				GridBagConstraints.EAST,
				GridBagConstraints.HORIZONTAL,
				btn_aoisub);

		card0 = new MuiCard(393216);
		card0.addCard(frases, "Buf", "Capt Buf", box_bufs);
		card0.addCard(frases, "Res", "Capt Res", bn);
		card0.addCard(frases, "Trig", "Capt Trig", triggerBox);

		card = new MuiCard(1310720);
		card.addCard(frases, "Capt", new MuiBox1(frases, "Capture",
				new MuiBorderPanel(
						null, null, card0, null, box_live)));
		card.addCard(frases, "Preset", pan_saved);

		//////// lay out the gui
		swingSetLayout(new BorderLayout());
		swingAdd(BorderLayout.CENTER, new MuiBox1(devname_, pan_camctrl));
		// The board-side box is titled with the board name when there is no video image object,
		// otherwise with the model name of the unit's configured model.
		swingAdd(BorderLayout.WEST,
				new MuiBox1((vidimgobj_ == null)
						? pxlib_.getBoardName()
						: pxlib_.modelName(pxlib_.getConfModel(
								vidimgobj_.getUnitID()), true),
						card));

		pack();
		setVisible(true);

		super.setHooks();
	}

	////////////////////////////////////////////////////////////////////////////
	public void
	dispose()
	{
		// State is written back only while the control panel exists and before it is disposed,
		// since its camera state and serial parameters are read from it.
		if (pan_camctrl != null){
			try{

				// A camera state of another type is ignored, leaving the previous keeper entry in
				// place.
				PIXCIDXXTeliCSB4000Parms.keeper.camstate[getUnitID()]
						= (TeliCSB4000State) pan_camctrl.getCameraState();
			}catch(ClassCastException cce){};

			// The panel's serial parameters go back only into the keeper slot whose class name
			// matches exactly, so the transport in use updates its own slot and the other slots
			// keep their values.
			if (pan_camctrl.getRS232Parms().getClass().getName().equals(
					PIXCIDXXTeliCSB4000Parms.keeper.rs232parm[getUnitID()].getClass().getName()))
				PIXCIDXXTeliCSB4000Parms.keeper.rs232parm[getUnitID()]
						= (RS232SerialControlParms) pan_camctrl.getRS232Parms();
			if (pan_camctrl.getRS232Parms().getClass().getName().equals(
					PIXCIDXXTeliCSB4000Parms.keeper.camlinkparm[getUnitID()].getClass().getName()))
				PIXCIDXXTeliCSB4000Parms.keeper.camlinkparm[getUnitID()]
						= (KxclibCamLinkSerialControlParms) pan_camctrl.getRS232Parms();
			if (pan_camctrl.getRS232Parms().getClass().getName().equals(
					PIXCIDXXTeliCSB4000Parms.keeper.clserparm[getUnitID()].getClass().getName()))
				PIXCIDXXTeliCSB4000Parms.keeper.clserparm[getUnitID()]
						= (CamLinkCOMSerialControlParms) pan_camctrl.getRS232Parms();

			// Stored as a clone, mirroring the clone the constructor takes when the panel is
			// reopened.
			PIXCIDXXTeliCSB4000Parms.keeper.adjstate[getUnitID()]
					=  (PIXCIDXXTeliCSB4000State) adjstate.clone();
		}

		if (pan_camctrl != null) pan_camctrl.dispose();

		super.dispose();
	}

	////////////////////////////////////////////////////////////////////////////
	public static int
	getAdjustPanelType()
	{
		return TYPECAMERACUSTOM;
	}

	////////////////////////////////////////////////////////////////////////////////
	void
	getMuiInput(Object src)
	{

		// Trigger mode, trigger input and exposure are read from their widgets on every call,
		// whatever src is.
		adjstate.trigmode = dox_mode.getTheVar().get();
		adjstate.triginput = lst_triggerinput.getTheVar().get();
		adjstate.exposure = ((RefDbl) ni_exposure.getTheVar()).get();
		// The two frame-rate widgets share adjstate.framerate, so only the widget that raised the
		// event is read; a null source reads both in order.
		if (src == null || src == ni_framerate){
			adjstate.framerate = ((RefDbl) ni_framerate.getTheVar()).get();
		}
		if (src == null || src == ni_trigerate){
			adjstate.framerate = ((RefDbl) ni_trigerate.getTheVar()).get();
		}

		super.getMuiInput(src);
	}

	void
	setMuiInput()
	{
		// The trigger-mode list shows the camera state's value while every other widget shows
		// adjstate; both frame-rate widgets get the same framerate.
		lst_trigmode.updateVar(((TeliCSB4000State) camstate).trigmode);
		dox_mode.updateVar(adjstate.trigmode);
		ni_framerate.updateVar(adjstate.framerate);
		ni_trigerate.updateVar(adjstate.framerate);
		ni_exposure.updateVar(adjstate.exposure);
		lst_triggerinput.updateVar(adjstate.triginput);
		super.setMuiInput();
	}

	////////////////////////////////////////////////////////////////////////////
	void
	setMuiDisable(CameraState camstate, Kpxvidstate kpxvidstate)
	{
		TeliCSB4000State agCamera = ((TeliCSB4000State) camstate);

		// This list needs only an open or offline channel; the trigger controls below also need
		// the camera in Random mode, trigmode 1.
		lst_trigmode.setActive(
				pan_camctrl.isChannelOpenOrOffline(),
				0);

		// Previous active states are kept so a control that has just become enabled can be
		// detected below.
		boolean old_dox_mode = dox_mode.getActive();
		boolean old_ni_framerate = ni_framerate.getActive();
		boolean old_ni_exposure = ni_exposure.getActive();
		boolean old_lst_triggerinput = lst_triggerinput.getActive();
		boolean old_ni_trigerate = ni_trigerate.getActive();

		boolean channelOpenOrOffline = pan_camctrl.isChannelOpenOrOffline();

		dox_mode.setActive(
				channelOpenOrOffline
						&& agCamera.trigmode == 1,
				0);

		// Frame rate applies only when the board makes periodic pulses itself: no trigger input
		// and continuous mode.
		ni_framerate.setActive(
				channelOpenOrOffline
						&& adjstate.triginput == 'n'
						&& adjstate.trigmode == 'c'
						&& agCamera.trigmode == 1, 0);

		// Exposure is editable only when the camera's trigshut is 'p'; with 'f' the exposure comes
		// from the camera state instead.
		ni_exposure.setActive(
				channelOpenOrOffline
						&& agCamera.trigmode == 1
						&& agCamera.trigshut == 'p',
				0);

		lst_triggerinput.setActive(
				channelOpenOrOffline
						&& agCamera.trigmode == 1,
				0);

		// switch to the trigger card when a trigger control becomes active
		if (
				(!old_dox_mode && dox_mode.getActive())
						|| (!old_ni_framerate && ni_framerate.getActive())
						|| (!old_ni_exposure && ni_exposure.getActive())
						|| (!old_lst_triggerinput && lst_triggerinput.getActive())
						|| (!old_ni_trigerate && ni_trigerate.getActive())


		){

			// For example, switching the camera from Normal to Random with the channel open
			// activates dox_mode and lst_triggerinput, so the Capt card and its Trig page come to
			// the front; an IllegalArgumentException from setCard is ignored.
			try{
				if (card != null && card0 != null){
					card.setCard("Capt");
					card0.setCard("Trig");
				}
			}catch (IllegalArgumentException e){

			}
		}

		super.setMuiDisable(camstate, kpxvidstate);
	}

	////////////////////////////////////////////////////////////////////////////
	void
	setMuiConstraints(CameraState camstate, Kpxvidstate kpxvidstate)
	{
		// Nothing camera-specific is constrained; the cast only checks the state type before the
		// base class runs.
		TeliCSB4000State agCamera = ((TeliCSB4000State) camstate);

		super.setMuiConstraints(camstate, kpxvidstate);
	}

	////////////////////////////////////////////////////////////////////////////
	void
	formatToCameraAndWidgets(CameraState camstate, Kpxvidstate kpxvidstate)
	{
		TeliCSB4000State agCamera = ((TeliCSB4000State) camstate);

		// determine effective camclock
		double effclock = 1024.0 / adjstate.camclock;

		// exposure is exsync width, readout is prin width
		double effexposure = effclock *
				(kpxvidstate.xcdxxformat.exsync & 0xffff)
				* Math.pow(2, (kpxvidstate.xcdxxformat.PRINC
						& 0x380) >> 7);

		// Readout uses the same clock and shift as exposure, with prin in place of exsync; the
		// 0xffff masks undo the sign wrap of ratecalc's short casts. Example: effclock 16e-6 s,
		// exsync 100 and shift 1 give 3.2e-3 s, stored as 3200 microseconds.
		double effreadout = effclock *
				(kpxvidstate.xcdxxformat.prin & 0xffff)
				* Math.pow(2, (kpxvidstate.xcdxxformat.PRINC
						& 0x380) >> 7);

		// put into framerate adjstate
		adjstate.exposure = effexposure * 1e6;

		// The rate is the reciprocal of exposure plus readout plus trt; e.g. 3.2 ms exposure, 6.8
		// ms readout and zero trt give 100 per second.
		adjstate.framerate = 1.0 / (effexposure + effreadout  + adjstate.trt);

		// With camera trigshut 'f' the camera's exposure, scaled by 1000, replaces the
		// board-derived value.
		if (agCamera.trigshut == 'f'){
			adjstate.exposure = agCamera.exposure * 1000;
		}

		// put into mode, trigger
		switch (kpxvidstate.xcdxxformat.PRINC & 0x13){
		// PRINC & 0x13 keeps bit 0 (edge input), bit 1 (periodic pulses) and bit 4 (falling edge);
		// all eight combinations are listed, so both fields are always set. With bit 0 clear the
		// input is the Snap button, or none when bit 1 is set.
		case 0:
		case 0x10:
			adjstate.triginput = 'b';
			adjstate.trigmode = 's';
			break;
		// With bit 0 set, bit 1 is ignored and bit 4 picks falling over rising, matching
		// widgetsToCameraAndFormat setting bits 0 and 1 together for edge inputs.
		case 0x3:
		case 0x1:
			adjstate.triginput = '+';
			adjstate.trigmode = 's';
			break;
		case 0x2:
		case 0x12:
			adjstate.triginput = 'n';
			adjstate.trigmode = 'c';
			break;
		case 0x13:
		case 0x11:
			adjstate.triginput = '-';
			adjstate.trigmode = 's';
			break;
		}

		// set framemode set up field period
		framemode(kpxvidstate);

		// update camera
		uploadCameraToFormat(camstate, kpxvidstate);

		// do generic update
		super.formatToCameraAndWidgets(camstate, kpxvidstate);
	}


	////////////////////////////////////////////////////////////////////////////
	void
	cameraToFormatAndWidgets(CameraState camstate, Kpxvidstate kpxvidstate)
	{
		TeliCSB4000State agCamera = ((TeliCSB4000State) camstate);
		// Shutter modes ending in 'c' are rewritten to the matching 'f' mode, for both the 'g' and
		// 'r' families.
		if (agCamera.shuttermode == IntX.CC('g', 'c')){
			agCamera.shuttermode = IntX.CC('g', 'f');
		}
		if (agCamera.shuttermode == IntX.CC('r', 'c')){
			agCamera.shuttermode = IntX.CC('r', 'f');
		}

		// clean up camera state
		if (agCamera.trigmode == 1){
			// Random mode forces the 'gf' shutter mode with 'p' polarity; Normal mode sets
			// trigshut to 'f', so exposure is taken from the camera below.
			agCamera.shuttermode = IntX.CC('g', 'f');
			agCamera.trigpolarity = 'p';
		}else{
			agCamera.trigshut = 'f';
		}

		// format and camera set
		switch (agCamera.bits){
		// 8-bit pixels get pixmems[0] 1 and dimension index 3 of 4; 10-bit pixels get 2 and 2.
		// Other depths leave the format as it was.
		case 8:
			kpxvidstate.vidformat.dat.pixmems[0] = 1;
			kpxvidstate.vidformat.xviddim[3] = 4;
			kpxvidstate.vidformat.xdatdim[3] = 4;
			kpxvidstate.vidformat.dat.pixbits[0][0][0] = 8;
			kpxvidstate.vidformat.dat.pixbits[0][0][1] = 8;
			break;
		case 10:
			kpxvidstate.vidformat.dat.pixmems[0] = 2;
			kpxvidstate.vidformat.xviddim[3] = 2;
			kpxvidstate.vidformat.xdatdim[3] = 2;
			kpxvidstate.vidformat.dat.pixbits[0][0][0] = 10;
			kpxvidstate.vidformat.dat.pixbits[0][0][1] = 10;
			break;
		}

		// Y -- decimation downgrades video resolution
		kpxvidstate.vidformat.yviddim[1] = agCamera.aoiHeight
				/ ((agCamera.subsample & 0x0f) >> 0);
		// The low nibble of subsample divides the height and bits 8 to 11 divide the width; e.g.
		// 0x0202 with a 1024 by 768 AOI gives 512 by 384. Both nibbles must be nonzero, or the
		// integer division throws ArithmeticException.
		kpxvidstate.vidformat.xviddim[1] = agCamera.aoiWidth
				/ ((agCamera.subsample & 0x0f00) >> 8);

		// Index 1 factors stay 1; index 0 is then overwritten with the vertical and horizontal
		// subsample factors.
		kpxvidstate.vidformat.pixelwidth[0] = kpxvidstate.vidformat.pixelheight[0] = 1;
		kpxvidstate.vidformat.pixelwidth[1] = kpxvidstate.vidformat.pixelheight[1] = 1;
		kpxvidstate.vidformat.pixelheight[0] = (agCamera.subsample & 0x0f)
				>> 0;
		kpxvidstate.vidformat.pixelwidth[0] = (agCamera.subsample & 0x0f00)
				>> 8;

		if (agCamera.trigshut == 'f'){
			adjstate.exposure = agCamera.exposure * 1000;
		}
		// Random mode recomputes exsync and prin from adjstate; Normal mode forces single shot and
		// no input, clears PRINC bits 0 and 1 and sets both counts to 1.
		if (agCamera.trigmode == 1){
			ratecalc(camstate, kpxvidstate);
		}else{
			adjstate.trigmode = 's';
			adjstate.triginput = 'n';
			kpxvidstate.xcdxxformat.PRINC &= ~1;
			kpxvidstate.xcdxxformat.PRINC &= ~2;
			kpxvidstate.xcdxxformat.exsync = 1;
			kpxvidstate.xcdxxformat.prin = 1;
		}

		// PRINC bit 0x40 is cleared on both paths.
		kpxvidstate.xcdxxformat.PRINC &= ~0x40;

		// determine video mode, set up field period
		framemode(kpxvidstate);

		// do generic update
		super.cameraToFormatAndWidgets(camstate, kpxvidstate);

		// update camera
		uploadCameraToFormat(camstate, kpxvidstate);
	}

	////////////////////////////////////////////////////////////////////////////
	void widgetsToCameraAndFormat(CameraState camstate,
			Kpxvidstate kpxvidstate, Object src)
	{
		TeliCSB4000State agCamera = ((TeliCSB4000State) camstate);

		// reset all trigger modes
		kpxvidstate.xcdxxformat.PRINC = 0;

		// PRINC is rebuilt from zero on every call, so its shift bits return only through the
		// ratecalc call below; EXSYNC is a separate field from the exsync count.
		kpxvidstate.xcdxxformat.EXSYNC = 0;

		// clean up, set default modes
		if (src == lst_triggerinput && pxlib != null
				&&  adjstate.triginput != 'n'){
			// Picking a trigger input other than none forces single shot, and picking continuous
			// forces no input; each rule applies only when that widget raised the change and pxlib
			// is set.
			adjstate.trigmode = 's';
		}
		if (src == dox_mode && pxlib != null
				&& adjstate.trigmode == 'c'){
			adjstate.triginput = 'n';
		}
		if (adjstate.trigmode == 'c'){
			kpxvidstate.xcdxxformat.PRINC |= 2;
		}

		// set trigger mode bits
		if (src == ni_exposure){
			// Editing exposure resets the requested rate to 99.99, which ratecalc then uses to
			// size the readout period.
			adjstate.framerate = 99.99;
		}
		// Unknown inputs fall through to 'n'. Edge inputs set bits 0 and 1 with bit 4 marking
		// falling, e.g. '-' gives 0x13; 'b' clears bit 1 even if continuous set it above.
		switch (adjstate.triginput){
		default:
		case 'n':
			kpxvidstate.xcdxxformat.PRINC &= ~1;
			break;
		case '+':
			kpxvidstate.xcdxxformat.PRINC |= 1;
			kpxvidstate.xcdxxformat.PRINC |= 2;
			kpxvidstate.xcdxxformat.PRINC &= ~0x10;
			break;
		case '-':
			kpxvidstate.xcdxxformat.PRINC |= 1;
			kpxvidstate.xcdxxformat.PRINC |= 2;
			kpxvidstate.xcdxxformat.PRINC |= 0x10;
			break;
		case 'b':
			kpxvidstate.xcdxxformat.PRINC &= ~1;
			kpxvidstate.xcdxxformat.PRINC &= ~2;
			break;
		}

		// determine effective camclock
		ratecalc(camstate, kpxvidstate);

		// determine video mode, set up field period
		framemode(kpxvidstate);

		// update camera
		uploadCameraToFormat(camstate, kpxvidstate);

		// do generic update
		super.widgetsToCameraAndFormat(camstate, kpxvidstate, src);
	}

	private void
	ratecalc(CameraState camstate, Kpxvidstate kpxvidstate)
	{
		TeliCSB4000State agCamera = ((TeliCSB4000State) camstate);

		// Both counts start at zero and are rewritten at the end of this method.
		kpxvidstate.xcdxxformat.prin = kpxvidstate.xcdxxformat.exsync = 0;

		// minimum readout time of the current AOI
		int readlines = 506;
		// Minimum readout counts 506 fixed clocks plus, for each subsampled line, the subsampled
		// width plus 186 and 40 extra. Example: a 1024 by 768 AOI without subsampling gives 506 +
		// 1250 × 768 = 960506 clocks, divided by adjstate.camclock for reallytime.
		int framenum = agCamera.aoiHeight
				/ ((agCamera.subsample & 0x0f) >> 0);
		int extraline = 40;
		int linelength = 184 + agCamera.aoiWidth
				/ ((agCamera.subsample & 0x0f00) >> 8)
				+ 2;
		double totalreadlines = readlines + (linelength + extraline) * framenum;
		// One exsync or prin count spans 1024 camera clocks, so counts are times divided by this
		// value.
		double camclock = 1024.0 / adjstate.camclock;
		double reallytime = totalreadlines / adjstate.camclock;

		// calc exposure
		double effexposure = adjstate.exposure / 1.0e6;

		// calc readout time, depending on external trigger
		double effpixdeltime = Math.max(reallytime, 1.0/adjstate.framerate
				- adjstate.trt - effexposure);

		// calc divides for exposure, readout
		double dpixdel = effpixdeltime/camclock;
		// Readout fills what remains of the requested frame period after trt and exposure, but
		// never less than reallytime; a rate of 0 makes it infinite, which the loop and clamp
		// below reduce to 0xffff.
		double dexp = effexposure/camclock;
		int xshift = 0;
		// Exposure and readout share one shift: both are halved until each fits 16 bits or seven
		// halvings are done, e.g. 200000 becomes 50000 with shift 2.
		while (xshift < 7
				&&	((int) dpixdel > 0xffff || (int) dexp > 0xffff)){
			dpixdel /= 2.0;
			dexp /= 2.0;
			xshift++;
		}
		// After seven halvings any value still too large is clamped to 0xffff.
		if (xshift >= 7){
			xshift = 7;
			dpixdel = Math.min(dpixdel, 0xffff);
			dexp = Math.min(dexp, 0xffff);
		}
		// With any trigger input other than none the readout count drops to the minimum of 4 set
		// below.
		if (adjstate.triginput != 'n'){
			dpixdel = 1;
		}

		// determine exsync and prin divides
		dexp = Math.max(1.0, dexp);			// exposure
		dpixdel = Math.max(4.0, dpixdel);	// readline

		// The shift replaces PRINC bits 7..9. formatToCameraAndWidgets reads them back with
		// (PRINC & 0x380) >> 7.
		kpxvidstate.xcdxxformat.PRINC &= ~0x380;
		kpxvidstate.xcdxxformat.PRINC |= (xshift << 7);
		// The (short) casts keep the low 16 bits, so counts above 32767 read negative until masked
		// with 0xffff as formatToCameraAndWidgets does.
		kpxvidstate.xcdxxformat.exsync = (short) (int) dexp;
		kpxvidstate.xcdxxformat.prin = (short)(int)dpixdel;
	}

	private void
	framemode(Kpxvidstate kpxvidstate)
	{
		// Reads the class's camstate field, not a parameter, for the camera trigger mode.
		TeliCSB4000State agCamera = ((TeliCSB4000State) camstate);

		// determine video mode, set up field period
		if ((kpxvidstate.xcdxxformat.PRINC & 1) == 1
				&& adjstate.trigmode == 'c'
				&& agCamera.trigmode == 1){
			// In Random mode the field period comes from PRINC and adjstate: edge input with
			// continuous gives 8, edge input with single shot 2, periodic pulses without edge
			// input 1, and neither bit 4; other combinations leave it unchanged.
			kpxvidstate.vidformat.is.fieldperiodicity = 8;
		}else if ((kpxvidstate.xcdxxformat.PRINC & 1) == 1
				&& adjstate.trigmode == 's'
				&& agCamera.trigmode == 1){
			kpxvidstate.vidformat.is.fieldperiodicity = 2;
		}else if ((kpxvidstate.xcdxxformat.PRINC & 3) == 2
				&& agCamera.trigmode == 1){
			kpxvidstate.vidformat.is.fieldperiodicity = 1;
		}else if ((kpxvidstate.xcdxxformat.PRINC & 3) == 0
				&& agCamera.trigmode == 1){
			kpxvidstate.vidformat.is.fieldperiodicity = 4;
		}
		// Normal camera mode overrides every case with 1.
		if (agCamera.trigmode == 0){ // normal
			kpxvidstate.vidformat.is.fieldperiodicity = 1;
		}
	}

	private void uploadCameraToFormat(CameraState camstate, Kpxvidstate kpxvidstate)
	{
		TeliCSB4000State agCamera = ((TeliCSB4000State) camstate);

		// Without a control panel the format keeps its previous camera data.
		if (pan_camctrl == null) return;

		try{
			// The command stream is written into cntldata8 from cntlcntinit on, and its length
			// becomes cntlcntadj, which downloadFormatToCamera reads back.
			byte[] ser = pan_camctrl.getUploadDataStream();
			System.arraycopy(ser, 0, kpxvidstate.camcntl.cntldata8,
					kpxvidstate.camcntl.cntlcntinit, ser.length);
			kpxvidstate.camcntl.cntlcntadj = ser.length;
			// Timeout and retries are only raised, never lowered, here; retries get one more than
			// the panel asks for.
			kpxvidstate.camcntl.cntlrcvtout =
					Math.max(kpxvidstate.camcntl.cntlrcvtout,
							pan_camctrl.getUploadDataTimeout());
			kpxvidstate.camcntl.cntlretries =
					Math.max(kpxvidstate.camcntl.cntlretries,
							pan_camctrl.getUploadDataRetries()+1);
		} catch (ArrayIndexOutOfBoundsException aii){
			// A stream that overruns cntldata8 fails in arraycopy before cntlcntadj is set and is
			// reported with mesgCamDataNotFit.
			ErrLog.postError((Component) this, mesgCamDataNotFit);
		} catch (SerialControlException sce){
			ErrLog.post((Component) this, sce);
		}
	}

	void downloadFormatToCamera(CameraState camstate,
			Kpxcamcntl kpxcamcntl)
	{
		if (pan_camctrl == null) return;


		// Only control mode 4 with a nonzero cntlcntadj is passed back to the panel; other modes
		// and empty data return unchanged.
		if (kpxcamcntl.cntlmode != 4 || kpxcamcntl.cntlcntadj == 0){
			return;
		}
		try{
			// The read offset is the sum of cntlcntreset, cntlcntxmteot, cntlcntrcveot and
			// cntlcntinit.
			byte [] ser = new byte[kpxcamcntl.cntlcntadj];
			System.arraycopy(kpxcamcntl.cntldata8, kpxcamcntl.cntlcntreset +
					kpxcamcntl.cntlcntxmteot + kpxcamcntl.cntlcntrcveot + kpxcamcntl.cntlcntinit,
					ser, 0, ser.length);
			pan_camctrl.setUploadDataStream(ser);
		}catch (SerialControlException sce){
			ErrLog.post((Component) this, sce);
		}
	}

	protected void
	aoiToWidgetsAndCameraAndFormat(CameraState camstate,
			Kpxvidstate kpxvidstate,
			Jpxywindow baseRect,
			Jpxywindow currentRect,
			Jpxywindow newRect)
	{
		TeliCSB4000State agCamera = ((TeliCSB4000State) camstate);
		// Width skip takes every bit of subsample above bit 7, height skip only the low nibble.
		int widthskip = agCamera.subsample >> 8;
		int heightskip = agCamera.subsample & 0x0f;

		if (newRect == null){ // full aoi
			agCamera.aoiLeft = 0;
			agCamera.aoiTop = 0;
			agCamera.aoiWidth  = agCamera.MAXWIDTH;
			agCamera.aoiHeight = agCamera.MAXHEIGHT;

			// A full-sensor AOI also sets the max-sample flags for both axes.
			kpxvidstate.vidres.x.setmaxdatsamples = 1;
			kpxvidstate.vidres.x.setmaxvidsamples = 1;
			kpxvidstate.vidres.y.setmaxdatsamples = 1;
			kpxvidstate.vidres.y.setmaxvidsamples = 1;
		}else{
			// align the AOI to the camera's and memory's granularity;
			// width and height are at least one unit
			int x0Resolution = IntX.lcm(
					agCamera.MODWIDTH,
					Math.max(1, kpxvidstate.vidformat.xdatdim[3]));
			int y0Resolution = IntX.lcm(
					agCamera.MODHEIGHT,
					Math.max(1, kpxvidstate.vidformat.ydatdim[3]));

			// newRect is in subsampled pixels, so it is scaled by the skip back to sensor pixels
			// and rounded down to the resolution; e.g. MODWIDTH 8 and xdatdim[3] 4 give resolution
			// 8, and skip 2 with nwx 101 gives aoiLeft 200.
			agCamera.aoiLeft =
					x0Resolution *  (widthskip * newRect.nwx / x0Resolution);
			agCamera.aoiTop =
					y0Resolution * (heightskip * newRect.nwy / y0Resolution);

			agCamera.aoiWidth  =
					Math.max(x0Resolution,
							x0Resolution * ((widthskip * newRect.xdim() / x0Resolution)));
			agCamera.aoiHeight =
					Math.max(y0Resolution,
							y0Resolution * ((heightskip * newRect.ydim() / y0Resolution)));
		}

		// Video dimensions shrink by the skips; a zero skip throws ArithmeticException here.
		kpxvidstate.vidformat.yviddim[1] = agCamera.aoiHeight / heightskip;
		kpxvidstate.vidformat.xviddim[1] = agCamera.aoiWidth / widthskip;

		uploadCameraToFormat(camstate, kpxvidstate);
	}

	protected boolean
	isCaptureSubEnabled(CameraState camstate, Kpxvidstate kpxvidstate)
	{
		TeliCSB4000State agCamera = ((TeliCSB4000State) camstate);
		int widthskip = agCamera.subsample >> 8;
		int heightskip = agCamera.subsample & 0x0f;

		// True only when video and data samples on both axes all equal the full sensor size
		// divided by the skips.
		if (kpxvidstate.vidres.x.vidsamples ==
				(agCamera.MAXWIDTH / widthskip)

						&& kpxvidstate.vidres.x.datsamples ==
						(agCamera.MAXWIDTH / widthskip)
						&& kpxvidstate.vidres.y.vidsamples ==
						(agCamera.MAXHEIGHT / heightskip)
						&& kpxvidstate.vidres.y.datsamples ==
						(agCamera.MAXHEIGHT / heightskip)
				){
			return true;
		}
		return false;
	}

	protected boolean
	isCaptureAllEnabled(CameraState camstate, Kpxvidstate kpxvidstate)
	{
		TeliCSB4000State agCamera = ((TeliCSB4000State) camstate);
		int widthskip = agCamera.subsample >> 8;
		int heightskip = agCamera.subsample & 0x0f;

		// Exact negation of the test in isCaptureSubEnabled.
		if (kpxvidstate.vidres.x.vidsamples ==
				(agCamera.MAXWIDTH / widthskip)

						&& kpxvidstate.vidres.x.datsamples ==
						(agCamera.MAXWIDTH / widthskip)
						&& kpxvidstate.vidres.y.vidsamples ==
						(agCamera.MAXHEIGHT / heightskip)
						&& kpxvidstate.vidres.y.datsamples ==
						(agCamera.MAXHEIGHT / heightskip)
				){
			return false;
		}
		return true;
	}
	////////////////////////////////////////////////////////////////////////////
	public void muiAction(Object source, Object whatdone, Object extra)
	{

		// The duplicate trigger-mode list forwards its value to the control panel's own list and
		// runs that panel's action, then returns without the base handling.
		if (source == lst_trigmode){
			pan_camctrl.lst_trigmode.updateVar(lst_trigmode.getTheVar().get());
			pan_camctrl.muiAction(pan_camctrl.lst_trigmode, null);
			return;
		}

		// Other inputs are copied into adjstate first, so the base handler sees current values.
		if (source instanceof MuiInput){
			getMuiInput(source);
		}


		super.muiAction1(source, whatdone);
	}
}
