/*
 * Builds the adjustment panel for a PIXCI frame grabber driving a HAS21-type camera. It lays out
 * trigger, frame-rate, bit-depth and packing widgets next to an embedded camera control panel, and
 * keeps the widget values, an adjustment state (adjstate), a camera state (camstate) and the
 * grabber's video format (Kpxvidstate) in step. The transfer methods encode trigger choices as
 * PRINC bits and, through prinExsyncCalc, as 16-bit PRIN and EXSYNC counts with a power-of-two
 * scale; formatToCameraAndWidgets decodes the same bits back. States persist between openings
 * through the static keeper, indexed by unit: the constructor starts from them and dispose writes
 * them back. framemode runs after each format update to set field periodicity from the video and
 * trigger modes.
 */
import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

class PIXCIDXXSVHAS21Adjust extends XCAPCaptureAdjustPanel implements MuiInputee
{
		/**
		 * Shared holder of per-unit saved states; its adjstate, camstate and rs232parm arrays are
		 * all indexed by getUnitID().
		 */
		final PIXCIDXXSVHAS21Parms keeper = PIXCIDXXSVHAS21Parms.keeper;
		MuiListInput lst_videoMode;
		MuiNumInput ni_exposure;
		MuiNumInput ni_framerate;
		MuiNumInput ni_trigerate;
		MuiListInput lst_triginput;
		MuiListInput lst_strobepolarity;
		MuiListInput lst_bitpack;
		MuiDoxInput dox_trigmode;
		MuiFlip flp_framerate;
		MuiListInput lst_bits;
		/**
		 * Same object as the inherited captadjparms, so changes made through either name are seen
		 * by both.
		 */
		PIXCIDXXSVHAS21State adjstate;
		SiliconVideoHAS21Control pan_camctrl;
		/**
		 * submodel picks the initial adjustment state and the camera name; model is tested with
		 * fpgaCL2E1Series to decide whether bit packing is offered.
		 */
		int submodel, model;
		/**
		 * Outer tabs (Capt, Ffc, Preset) and the inner tabs under Capt (Buf, Res, Trig); both are
		 * built near the end of the constructor, so the page switch in setMuiDisable checks them
		 * for null first.
		 */
		MuiCard card;
		MuiCard card0;
		MuiStdBtn btn_std;
		/**
		 * Kept as a field because snapExsyncParameters passes it to snapParameters.
		 */
		MuiBoxN box_trig;

	public PIXCIDXXSVHAS21Adjust(
		MuiFrame frame,
		Kpxlib kpxlib,
		VideoImageObj imagein,
		ImageVorkerVideo imagevorker,
		int options,
		int model,
		int submodel,
		String comment
		)
	{
		super(frame, kpxlib, imagein, imagevorker, true, options | 0x100);
		this.submodel = submodel;
		this.model = model;
		// Option bit 1, or no saved state for this unit, starts from a new state for the submodel;
		// otherwise the panel works on the clone() result, and dispose stores a clone of adjstate
		// back into the keeper.
		captadjparms = adjstate = (PIXCIDXXSVHAS21State)
			(((options & 1) != 0 || keeper.adjstate[getUnitID()] == null) ?
				(new PIXCIDXXSVHAS21State(submodel)) :
				(keeper.adjstate[getUnitID()].clone()));
		// The keeper's camera state is replaced only on option bit 1 or when none exists; the
		// panel then works on its clone (below).
		if (       (options & 1) != 0
					||  keeper.camstate[getUnitID()] == null) {
			keeper.camstate[getUnitID()] =  new SiliconVideoHAS21State();
		}
		if (       (options & 4) == 0
					&&  keeper.rs232parm[getUnitID()] != null) {
			// serial parameters are reset regardless
		}
		keeper.rs232parm[getUnitID()] = new KxclibI2CSerialControlParms(imagein != null);
		camstate = (SiliconVideoHAS21State) keeper.camstate[getUnitID()].clone();

		final MoiFrases frases = new MoiFrases(getClass());

		// Each item stores a character code in the bound variable: 'c' max-rate free run, 'C'
		// programmed-rate free run, 's' externally triggered; the 's' code is what setMuiDisable,
		// framemode and the transfer methods test.
		lst_videoMode = new MuiListInput(this,
				new RefIntVar(((SiliconVideoHAS21State)camstate).videoMode),
				frases, "Camera Video Mode", MuiStyle.intWidth, true,
				32);
			lst_videoMode.addItem(frases, "Free-run Max Rate",
					'c');
			lst_videoMode.addItem(frases, "Free-run Pgm Rate",
					'C');
			lst_videoMode.addItem(frases, "Ext. Triggered",
					's');

		// Codes 's' single shot and 'c' continuous; together with triginput they select the PRINC
		// trigger bits in widgetsToCameraAndFormat.
		dox_trigmode = new MuiDoxInput(this, new RefIntVar(adjstate.trigmode), -1, true, 131072);
			dox_trigmode.addItem(frases, "Single Shot", 's', true);
			dox_trigmode.addItem(frases, "Continuous", 'c', true);
			dox_trigmode.fixVar();
			dox_trigmode.setTip(frases, "In camera modes where initiation of each exposure is controlled externally (to the camera), whether the frame grabber is to continuously generate periodic exposure pulses.");

		// Codes 'n' none, '+' rising edge, '-' falling edge, 'b' snap button, tested by character
		// throughout the transfer methods.
		lst_triginput = new MuiListInput(this,
				new RefIntVar(adjstate.triginput),
				frases, "Trigger Input", MuiStyle.intWidth, true,
				32);
			lst_triginput.addItem(frases, "None", 'n');
			lst_triginput.addItem(frases, "Rising Edge", '+');
			lst_triginput.addItem(frases, "Falling Edge", '-');
			lst_triginput.addItem(frases, "Snap Button", "Button", 'b');
			lst_triginput.fixVar();
			lst_triginput.setTip(frases, "In camera modes where initiation of each exposure is controlled externally (to the camera), how each single exposure is to be triggered: By clicking Snap (no external trigger), the rising edge of an external trigger, or the falling edge of an external trigger.");

		lst_strobepolarity = new MuiListInput(this,
				new RefIntVar(adjstate.strobepolarity),
				frases, "Strobe Polarity", MuiStyle.intWidth, true,
				0);
			lst_strobepolarity.addItem(frases, "Negative Pulse", 'n');
			lst_strobepolarity.addItem(frases, "Positive Pulse", 'p');
			lst_strobepolarity.fixVar();
			lst_strobepolarity.setTip(frases, "Select inverting or not inverting the strobe.");

		// Starts at 1/200 Hz to 15 Hz; setMuiConstraints later replaces this with 0.005 Hz up to
		// adjstate.maxframerate.
		ni_framerate = new MuiNumInput(this,
				frases, "Controlled Frame Rate",  
				null, new RefDblVar(adjstate.framerate), 
				new MoiConstraintDblFreq(1/200.0, 15.0), new MoiStrDblFreq('f', 3, MuiStyle.intWidth, 786438, 262144, 262144), new MoiIncDecDbl(1, 1, 5, 4),
				MuiStyle.intWidth, -1069481952);
			ni_framerate.setTip(frases, "In camera modes where the initiation of each exposure is controlled externally (to the camera) and where the frame grabber is generating periodic exposure pulses, the period, or rate, of the exposure pulses.");

		// Bound to the same adjstate.framerate as ni_framerate; only one of the two is shown at a
		// time, through flp_framerate.
		ni_trigerate = new MuiNumInput(this,
				frases, "Min. Retrigger Period",  
				null, new RefDblVar(adjstate.framerate), 
				new MoiConstraintDblFreq(1/497.0, 1/adjstate.maxframerate), new MoiStrDblFreq('f', 3, MuiStyle.intWidth, 786528, 32, 262144), new MoiIncDecDbl(1, 1, 5, 4),
				MuiStyle.intWidth, -1069481952);
			ni_trigerate.setTip(frases, "The minimum period after application of one trigger during which any additional triggers to the frame grabber are ignored.");

		lst_bits  = new MuiListInput(this,
				new RefIntVar(adjstate.bits),
				frases, "Bit Depth", MuiStyle.intWidth, true,
				32);
			// The item values are the bit counts themselves, so adjstate.bits holds 8 or 12
			// directly.
			lst_bits.addItem(frases,  "8 Bits", 8);
			lst_bits.addItem(frases, "12 Bits", 12);
			lst_bits.fixVar();
			lst_bits.setTip(frases, "Capture 12 bits per pixel value for higher dynamic range, 8 bits for smaller saved image sizes and reduced PCI bus overhead.");

		lst_bitpack = new MuiListInput(this,
				new RefIntVar(adjstate.bitpack),
				frases, "Bit Packing", MuiStyle.intWidth, true,
				32);
			// Only fpgaCL2E1Series models get the On choice (value 1), and only they get this
			// widget in the Res box.
			lst_bitpack.addItem(frases, "Off", 0);
				if (fpgaCL2E1Series(model)) {
					lst_bitpack.addItem(frases,  "On", 1);
				}
			lst_bitpack.fixVar();
			lst_bitpack.setTip(frases, "With a Bit Depth of 12: Select unpacked, Off, for faster display rates and processing; select On for a smaller frame buffer, more frame buffers in a given amount of memory, and smaller and more efficient video to disk files.");

		btn_std = new MuiStdBtn(this, 512, 64);

		addOrientWidget(frases, true);

			// Holds both rate inputs under keys 'f' and 't'; setMuiDisable picks which one is
			// visible.
			flp_framerate = new MuiFlip();
			flp_framerate.addFlip('f', ni_framerate);
			flp_framerate.addFlip('t',  ni_trigerate);

		// The I2C serial control uses the image's unit bit, or 0 when there is no image; option
		// bit 0x40 turns on NOSHOWANDTELL.
		camctrl = pan_camctrl = new SiliconVideoHAS21Control(this,
			(SiliconVideoHAS21State) camstate,
			keeper.rs232parm[getUnitID()],
			comment,
			cameraName(submodel),
			(imagein == null) ?
				new KxclibI2CSerialControl(kpxlib, 0, (kpxlib != null) ?
					kpxlib.modelName(model) : "", 0x90, false) :
				new KxclibI2CSerialControl(kpxlib, imagein.getUnitBit(), (kpxlib != null) ?
					kpxlib.modelName(model) : "", 0x90, false),
			(XXAP.okObscureEPIX()) ? ("EpixMode") : (""),
			(options & 0x40) != 0 ? CameraControlPanel.NOSHOWANDTELL : 0);
		// A null source reads every widget into adjstate, including both rate inputs.
		getMuiInput(null);
		setMuiDisable(camstate);

// Arrange widgets for layout: See XCAPCaptureAdjustPanel.java
		box_trig = new MuiBoxN(frases, "Capture - Trigger", new GridBagLayout(),
				3407872);
		AwtX.gridBagAdd(box_trig,0,-1,1,1,GridBagConstraints.EAST,
				lst_videoMode);
		AwtX.gridBagAdd(box_trig,0,-1,1,1,GridBagConstraints.EAST,
				flp_framerate);
		AwtX.gridBagAdd(box_trig,0,-1,1,1,GridBagConstraints.EAST,
				lst_triginput);
		AwtX.gridBagAdd(box_trig,0,-1,1,1,GridBagConstraints.EAST,
				dox_trigmode, MuiStyle.getScaledVerticalInsets(50));

		MuiBoxN box1 = new MuiBoxN(frases, "Capture - Resolution", new GridBagLayout(),
				3407872);
		AwtX.gridBagAdd(box1,0,-1,1,1,GridBagConstraints.EAST,lst_bits);
		if (fpgaCL2E1Series(model)) {
			AwtX.gridBagAdd(box1,0,-1,1,1,GridBagConstraints.EAST,lst_bitpack);
		}
		AwtX.gridBagAdd(box1,0,-1,1,1,GridBagConstraints.EAST,lst_orient);
		AwtX.gridBagAdd(box1,0,-1,1,1,GridBagConstraints.EAST,
				GridBagConstraints.HORIZONTAL, btn_aoiall, MuiStyle.getScaledVerticalInsets());
		AwtX.gridBagAdd(box1,0,-1,1,1,GridBagConstraints.EAST,
				GridBagConstraints.HORIZONTAL, btn_aoisub);

		// setMuiDisable selects pages by the names "Capt" and "Trig", so renaming those tabs here
		// means changing them there as well.
		card0 = new MuiCard(393216);
		card0.addCard(frases, "Buf", "Capt Buf", box_bufs);
		card0.addCard(frases, "Res", "Capt Res", box1);
		card0.addCard(frases, "Trig", "Capt Trig", box_trig);
		card = new MuiCard(1310720);
		card.addCard(frases, "Capt", new MuiBorderPanel(null, null,
				new MuiInsetPanel(card0, 4,0,0,0), null, box_live) );
		card.addCard(frases, "Ffc", "Ffc\0Norm", new MuiBox1(frases, "Flat Field Correction",
				pan_goc = new PIXCIDXXGainOffsetPanel(kpxlib, imagein, imagevorker, 4)));
		card.addCard(frases, "Preset", pan_saved);

		swingSetLayout(new BorderLayout());
		swingAdd("East", new MuiBox1(comment, pan_camctrl));
		// Without an image the title is the board name; with one it is the configured model name
		// for the image's unit.
		swingAdd("Center", new MuiBox1((imagein == null) ?
				kpxlib.getBoardName() : kpxlib.modelName(kpxlib.getConfModel(imagein.getUnitID()), true),
				card));

		pack();
		setDefaultLocation();
		setVisible(true);

		// Option bit 0x40 skips setHooks here; setHooks uses the same bit to call showAndTell, so
		// that call happens only when setHooks is reached from elsewhere.
		if ((options & 0x40) == 0) {
			setHooks();
		}
	}

//Set modal-dependant hooks.
	@Override
	protected void setHooks()
	{
		// The instanceof test also fails when pan_camctrl is null.
		if ((_options & 0x40) != 0 && pan_camctrl instanceof SiliconVideoHAS21Control) {
			pan_camctrl.showAndTell();
		}
		super.setHooks();
	}

	@Override
	public void dispose()
	{
		// States are saved before pan_camctrl is disposed, because getCameraState and
		// getRS232Parms read from that panel.
		if (pan_camctrl != null) {
			// save state in case view again.
			try {
				// If the panel's state has another type, the cast throws and the keeper keeps its
				// earlier camera state.
				keeper.camstate[getUnitID()] = (SiliconVideoHAS21State) pan_camctrl.getCameraState();
			} catch (ClassCastException e) {
				// camera state of another type; keep the previous one.
			}
			keeper.adjstate[getUnitID()] = (PIXCIDXXSVHAS21State) adjstate.clone();
			// RS-232 parameters are saved only when the camera panel implements
			// CameraControlRS232; otherwise the keeper keeps the ones the constructor created.
			if (pan_camctrl instanceof CameraControlRS232) {
				keeper.rs232parm[getUnitID()] = (KxclibI2CSerialControlParms)
					pan_camctrl.getRS232Parms();
			}
		}
		if (pan_camctrl != null) pan_camctrl.dispose();
		super.dispose();
	}

public static int getAdjustPanelType()
{
	return TYPECAMERACUSTOM;
}

// Add trigger parameters to snapParameters.
@Override
protected void snapExsyncParameters(RefString ret, Object [] args)
{
	// Snap parameters come from the trigger box widgets together with the video mode list.
	snapParameters(ret, args, box_trig, lst_videoMode);
}

// Transfer mui input's from widgets to state info where auto-setting of widgets occurs.
	@Override
	void getMuiInput(Object src)
	{
		// The list and box values are copied every time; they carry no rule about which widget
		// changed.
		adjstate.bits = lst_bits.getTheVar().get();
		adjstate.bitpack = lst_bitpack.getTheVar().get();
		adjstate.triginput = lst_triginput.getTheVar().get();
		adjstate.trigmode = dox_trigmode.getTheVar().get();
		// A rate field is read only when it is the source, or on a full read with null, so editing
		// any other widget never overwrites framerate with a stale rate value. On a full read both
		// fields are read and ni_trigerate, read last, wins.
		if (src == null || src == ni_framerate) {
				adjstate.framerate = ((RefDbl) ni_framerate.getTheVar()).get();
		}
		if (src == null || src == ni_trigerate) {
				adjstate.framerate = ((RefDbl) ni_trigerate.getTheVar()).get();
		}
		super.getMuiInput(src);
	}

	// Transfer state info to update widgets where auto-setting of widgets occurs.
	@Override
	void setMuiInput()
	{
		// The video mode comes from camstate and everything else from adjstate; both rate inputs
		// show the same framerate.
		lst_videoMode.updateVar(((SiliconVideoHAS21State)camstate).videoMode);
		ni_framerate.updateVar(adjstate.framerate);
		ni_trigerate.updateVar(adjstate.framerate);
		if (lst_strobepolarity != null) {
			lst_strobepolarity.updateVar(adjstate.strobepolarity);
		}
		lst_triginput.updateVar(adjstate.triginput);
		dox_trigmode.updateVar(adjstate.trigmode);
		lst_bitpack.updateVar(adjstate.bitpack);
		lst_bits.updateVar(adjstate.bits);
			super.setMuiInput();
	}

	// Apply current state to widgets.
	@Override
	void setMuiDisable(CameraState state, Kpxvidstate kvs)
	{
		SiliconVideoHAS21State s = (SiliconVideoHAS21State) state;

		// Video mode selectable only while the channel is open or offline.
		lst_videoMode.setActive(pan_camctrl.isChannelOpenOrOffline() , 0);
			// Bit packing is selectable only at 12 bits.
			lst_bitpack.setActive(adjstate.bits != 8 , 0);

		// remember current activation states before updating...
		boolean frameActive = ni_framerate.getActive();
		boolean triginputActive = lst_triginput.getActive();
		boolean trigIntActive = dox_trigmode.getActive();
		boolean trigActive = ni_trigerate.getActive();

		// The frame rate input is live only in triggered mode ('s') with continuous pulses and no
		// trigger input, that is, when the grabber itself paces the exposures.
		ni_framerate.setActive(
				(s.videoMode == 's' &&
				adjstate.trigmode == 'c' &&
				adjstate.triginput == 'n'), 0);
		lst_triginput.setActive(
				(s.videoMode == 's'), 0);
		dox_trigmode.setActive(
				(s.videoMode == 's'), 0);

		// The retrigger period is live only for single shot with a rising or falling edge input.
		ni_trigerate.setActive(
				(s.videoMode == 's' &&
				adjstate.trigmode == 's'  &&
				(adjstate.triginput == '+' || adjstate.triginput == '-')), 0);
		// && binds before ||, so 't' is chosen for triggered mode with single shot, or for any
		// edge input; every other case shows the frame rate input 'f'.
		flp_framerate.setFlip((s.videoMode == 's' &&
				adjstate.trigmode == 's' || adjstate.triginput == '+' || adjstate.triginput == '-') ? 't' : 'f');

		if (lst_strobepolarity != null) {
			// Strobe polarity is adjustable outside max-rate free run, and only while the channel
			// is open or offline.
			lst_strobepolarity.setActive(
				(s.videoMode != 'c' &&
					pan_camctrl.isChannelOpenOrOffline()), 0);
		}

		// Show the trigger page when trigger widgets become active.
		if ((	(!frameActive && ni_framerate.getActive()) ||
				(!triginputActive && lst_triginput.getActive()) ||
				(!trigIntActive && dox_trigmode.getActive()) ||
				(!trigActive && ni_trigerate.getActive()))) {
			try {
				if (card != null && card0 != null) {
					card.setCard("Capt");
					card0.setCard("Trig");
				}
			} catch (IllegalArgumentException e) {
				// no such card
			}
		}
			super.setMuiDisable(state, kvs);			// must be last.
	}

// Apply current state constraints to widgets.
	@Override
	void setMuiConstraints(CameraState state, Kpxvidstate kpxvidstate)
	{
		SiliconVideoHAS21State s = (SiliconVideoHAS21State) state;
		{
			double sensmin, sensmax;

			// The upper limit is the maxframerate that cameraToFormatAndWidgets takes from the
			// camera panel.
			sensmin = 0.005;
			sensmax = adjstate.maxframerate;
				ni_framerate.setConstraintsAndFix(new MoiConstraintDblFreq(sensmin, sensmax));
				ni_trigerate.setConstraintsAndFix(new MoiConstraintDblFreq(sensmin, sensmax));

			// Clamps into range; with a maximum of 30, 45 becomes 30 and 0.001 becomes 0.005.
			adjstate.framerate = Math.min(sensmax, Math.max(sensmin, adjstate.framerate));
		}
		super.setMuiConstraints(state, kpxvidstate);
	}

// Transfer from format to camera and widgets.
	@Override
	void formatToCameraAndWidgets(CameraState state, Kpxvidstate kpxvidstate)
	{
		SiliconVideoHAS21State s = (SiliconVideoHAS21State) state;
		// The pixel clock is held as a numerator and denominator and is updated only when both are
		// nonzero, which avoids dividing by zero. For example, 48000/1000 gives 48.0, the unit
		// later scaled by 1e6.
		if (kpxvidstate.vidformat.as.pixelclkfreq[0] != 0 && kpxvidstate.vidformat.as.pixelclkfreq[1] != 0) {
			s.pixelClkFreq = ((double) kpxvidstate.vidformat.as.pixelclkfreq[0]) / kpxvidstate.vidformat.as.pixelclkfreq[1];
		}
		s.aoiHeight = kpxvidstate.vidformat.yviddim[1];
		// The format's x dimension is four times the AOI width, the inverse of
		// cameraToFormatAndWidgets.
		s.aoiWidth = kpxvidstate.vidformat.xviddim[1]/4;
		adjstate.bits = kpxvidstate.vidformat.dat.pixbits[0][0][1];
		// Packing is decoded only above 8 bits, from the 0x1000 bit of pixmems; the packed value
		// 4099 written in widgetsToCameraAndFormat has that bit set.
		if (kpxvidstate.vidformat.dat.pixbits[0][0][1] > 8) {
				adjstate.bitpack = (kpxvidstate.vidformat.dat.pixmems[0] & 0x1000) != 0 ?
					1 : 0;
		}
		if ((kpxvidstate.xcdxxformat.PRINC & 2) == 0) {
			adjstate.trigmode = 's';
		} else {
			adjstate.trigmode = 'c';
		}
		switch (kpxvidstate.xcdxxformat.PRINC & 32) {
		case 0:
			adjstate.strobepolarity = 'p';
			break;
		case 32:
			adjstate.strobepolarity = 'n';
			break;
		}
		// The mask takes bits 0, 1 and 4, and the eight cases cover every combination, setting
		// both triginput and trigmode each time. This mirrors widgetsToCameraAndFormat: '+' writes
		// 3, '-' writes 19, 'b' writes 0 or 16, 'n' writes 2 or 18.
		switch (kpxvidstate.xcdxxformat.PRINC & 19) {
		case 0:
		case 16:
			adjstate.triginput = 'b'; // snap button
			adjstate.trigmode = 's'; // single shot
			break;
		case 1:
		case 3:
			adjstate.triginput = '+'; // rising edge
			adjstate.trigmode = 's'; // single shot
			break;
		case 2:
		case 18:
			adjstate.triginput = 'n'; // none
			adjstate.trigmode = 'c'; // continuous
			break;
		case 17:
		case 19:
			adjstate.triginput = '-'; // falling edge
			adjstate.trigmode = 's'; // single shot
			break;
		}

		// EXSYNC & EXPOSE
		if (s.pixelClkFreq != 0.0)
		{
			// One count is 1024 pixel clocks, and the frame period is (EXSYNC + PRIN) counts times
			// 2^x8. At 48 MHz with EXSYNC 469, PRIN 1125 and x8 0, the period is 1594 × 21.333 µs
			// = 34.0 ms, or about 29.4 Hz.
			double exp_used = 1024.0/(1e6 * s.pixelClkFreq);
			int prin_con, exsync_con, x8_con;
			prin_con = ((int) kpxvidstate.xcdxxformat.prin) & 0x0000FFFF;
			exsync_con = ((int) kpxvidstate.xcdxxformat.exsync) & 0x0000FFFF;
			// Bits 7 to 9 of PRINC hold the halving count that prinExsyncCalc applied to both
			// counts.
			x8_con = (kpxvidstate.xcdxxformat.PRINC & 0x0380) >> 7;
			double cameraT = prin_con * exp_used * Math.pow(2, x8_con);
			double expT = exsync_con * exp_used * Math.pow(2, x8_con);
			if (expT + cameraT != 0.0) {
				adjstate.framerate = 1.0 / (expT + cameraT);
			}
		}
		// framemode reads the PRINC trigger bits decoded above.
		framemode(kpxvidstate);

		super.formatToCameraAndWidgets(state, kpxvidstate);
	}

	@Override
	protected void videoConfig(ImageObj imageout)
	{
		SiliconVideoHAS21State s = (SiliconVideoHAS21State) camstate;
		super.videoConfig(imageout);
		// camReInit is raised by cameraToFormatAndWidgets when the pixel clock changes; after the
		// base configures video, an open camera channel is closed and reopened before the request
		// is cleared.
		if (adjstate.camReInit != 0) {
			if (pan_camctrl.isChannelOpen()) {
				pan_camctrl.closeCameraState(true);
				pan_camctrl.openCameraState(true);
			}

			adjstate.camReInit = 0;
		}
	}

// Transfer from camera to format and widgets.
	@Override
	void cameraToFormatAndWidgets(CameraState state, Kpxvidstate kpxvidstate)
	{
		SiliconVideoHAS21State s = (SiliconVideoHAS21State) state;

		// The clock is stored with denominator 1000; 48.0 becomes 48000/1000. A mismatch in either
		// the "is" or the "as" copy aborts live video and requests a camera re-init.
		int pixelclkfreq_num = IntX.round(s.pixelClkFreq * 1e3);
		int pixelclkfreq_den = 1000;
		if (   kpxvidstate.vidformat.is.pixelclkfreq[0] != pixelclkfreq_num
			|| kpxvidstate.vidformat.is.pixelclkfreq[1] != pixelclkfreq_den
			|| kpxvidstate.vidformat.as.pixelclkfreq[0] != pixelclkfreq_num
			|| kpxvidstate.vidformat.as.pixelclkfreq[1] != pixelclkfreq_den
			)
		{
			if (imagevorker != null) {
				ImageVorkerVideoControl vc = imagevorker.getVideoControl();
				if (vc != null) {
					vc.goAbortLive(false);
				}
			}
			adjstate.camReInit++;
		}
		kpxvidstate.vidformat.is.pixelclkfreq[0] = pixelclkfreq_num;
			kpxvidstate.vidformat.is.pixelclkfreq[1] = pixelclkfreq_den;

		kpxvidstate.vidformat.as.pixelclkfreq[0] = pixelclkfreq_num;
			kpxvidstate.vidformat.as.pixelclkfreq[1] = pixelclkfreq_den;

		kpxvidstate.vidformat.yviddim[1] = s.aoiHeight;
		kpxvidstate.vidformat.xviddim[1] = s.aoiWidth * 4;

		kpxvidstate.vidimage.mt.mode = 1;
		kpxvidstate.vidimage.mt.arg[0] = 39;

		// Bit value 4 is always cleared. Triggered mode sets bit value 8; the free-run modes force
		// single shot with no input and clear bits 0, 1 and 8.
		kpxvidstate.xcdxxformat.PRINC &= ~4;
		adjstate.exposure = s.exposure;
		if (s.videoMode == 's') {
			kpxvidstate.xcdxxformat.PRINC |= 8;
		}
		else {
			adjstate.trigmode = 's';
			adjstate.triginput = 'n';
			kpxvidstate.xcdxxformat.PRINC &= ~3;
			kpxvidstate.xcdxxformat.PRINC &= ~8;
		}

		// Must come before prinExsyncCalc, which caps framerate at maxframerate.
		adjstate.maxframerate = pan_camctrl.infoFrameRate(s);
		prinExsyncCalc(state, kpxvidstate);
		framemode(kpxvidstate);
		super.cameraToFormatAndWidgets(state,kpxvidstate);
	}

// Transfer from widgets to camera and format.
	@Override
	void widgetsToCameraAndFormat(CameraState state, Kpxvidstate kpxvidstate, Object frominput)
	{
		SiliconVideoHAS21State s = (SiliconVideoHAS21State) state;

		kpxvidstate.vidformat.dat.pixbits[0][0][0] = adjstate.bits;
		kpxvidstate.vidformat.dat.pixbits[0][0][1] = adjstate.bits;
		// Above 8 bits, pixmems becomes 2 and the x dimension entries become 2; at 8 bits they are
		// 1 and 4. Packed 12-bit on a CL2E1 model uses 4099 instead.
		if (adjstate.bits > 8) {
			kpxvidstate.vidformat.dat.pixmems[0] = 2;
			kpxvidstate.vidformat.xviddim[3] = (byte) 2;
			kpxvidstate.vidformat.xdatdim[3] = (byte) 2;
			if (fpgaCL2E1Series(model) && adjstate.bitpack == 1 && adjstate.bits == 12) {
				kpxvidstate.vidformat.dat.pixmems[0] = 4099;
				kpxvidstate.vidformat.xviddim[3] = (byte) 2;
				kpxvidstate.vidformat.xdatdim[3] = (byte) 2;
			}
		} else {
			kpxvidstate.vidformat.dat.pixmems[0] = 1;
			kpxvidstate.vidformat.xviddim[3] = (byte) 4;
			kpxvidstate.vidformat.xdatdim[3] = (byte) 4;
		}

		// Single shot with no input is resolved according to what changed: choosing None switches
		// to continuous, and any other change switches the input to the snap button.
		if (adjstate.trigmode == 's' && adjstate.triginput == 'n') {
			if (frominput == lst_triginput)
				adjstate.trigmode = 'c';
			else
				adjstate.triginput = 'b';
		}
		// Picking any input forces single shot, and picking continuous forces the input to none.
		if (frominput == lst_triginput && pxlib != null && 	adjstate.triginput != 'n') {
			adjstate.trigmode = 's';
		}
		if (frominput == dox_trigmode && pxlib != null && adjstate.trigmode == 'c') {
			adjstate.triginput = 'n';
		}

		if (adjstate.trigmode == 'c') {
			kpxvidstate.xcdxxformat.PRINC |= (1<<1);  // Continuous
		}
		switch (adjstate.strobepolarity) {
		case 'n':
			kpxvidstate.xcdxxformat.PRINC |= (1<<5); // negative pulse
			break;
		case 'p':
			kpxvidstate.xcdxxformat.PRINC &= ~(1<<5); // positive pulse
			break;
		default:
			break;
		}
		// The input then settles trigmode and writes PRINC bits 0, 1 and 4: '+' sets 0 and 1 and
		// clears 4, '-' sets all three, 'b' clears 0 and 1, 'n' clears 0 and sets 1.
		switch (adjstate.triginput) {
		case '+':
			adjstate.trigmode = 's';
			kpxvidstate.xcdxxformat.PRINC |= (1<<0);
			kpxvidstate.xcdxxformat.PRINC &= ~(1<<4);	// rising
			kpxvidstate.xcdxxformat.PRINC |= (1<<1);
			kpxvidstate.xcdxxformat.EXSYNC &= ~(1<<6);
			break;
		case '-':
			adjstate.trigmode = 's';
			kpxvidstate.xcdxxformat.PRINC |= (1<<0);
			kpxvidstate.xcdxxformat.PRINC |= (1<<4);		// falling
				kpxvidstate.xcdxxformat.PRINC |= (1<<1);
			kpxvidstate.xcdxxformat.EXSYNC &= ~(1<<6);
			break;
		case 'b':
			adjstate.trigmode = 's';
			kpxvidstate.xcdxxformat.PRINC &= ~(1<<0);
			kpxvidstate.xcdxxformat.PRINC &= ~(1<<1);
			kpxvidstate.xcdxxformat.EXSYNC &= ~(1<<6);
			break;
		case 'n':
			adjstate.trigmode = 'c';
			kpxvidstate.xcdxxformat.PRINC &= ~(1<<0);
			kpxvidstate.xcdxxformat.PRINC |= (1<<1);		// continuous
			kpxvidstate.xcdxxformat.EXSYNC &= ~(1<<6);
			break;
		default:
			break;
		}
		// EXSYNC & EXPOSE
		prinExsyncCalc(state, kpxvidstate);
		// framemode must follow the PRINC updates above, since it reads them.
		framemode(kpxvidstate);

		super.widgetsToCameraAndFormat(state, kpxvidstate, frominput);
	}


// Compute the PRIN and EXSYNC counts from exposure and frame rate.
@Override
protected void prinExsyncCalc(CameraState state, Kpxvidstate kpxvidstate)
{
	SiliconVideoHAS21State s = (SiliconVideoHAS21State) state;

		// Extra counts added to the programmed PRIN value.
		final int TIMEXEXTRA = 30;
		// Clears the scale bits and both counts before they are recomputed; outside triggered
		// mode, or with no known clock, both counts end up at 1 with scale 0.
		kpxvidstate.xcdxxformat.PRINC &= ~0x0380;
		kpxvidstate.xcdxxformat.prin &= ~0x0000FFFF;
		kpxvidstate.xcdxxformat.EXSYNC &= ~0x00000000;
		kpxvidstate.xcdxxformat.exsync &= ~0x0000FFFF;
		double exposure_s;
		double pixelT_s;
		double exposurelines = 1;
		int x8_con = 0;
		double prin_con, exsync_con;
		prin_con = exsync_con = 1;
		if (s.videoMode == 's' && s.pixelClkFreq != 0.0) {
			pixelT_s = 1024.0 / (1e6 * s.pixelClkFreq);
			exposure_s = adjstate.exposure / 1e3;
			exposurelines = exposure_s / pixelT_s;
			adjstate.framerate = Math.min(adjstate.framerate, adjstate.maxframerate);
			// Exposure is in milliseconds and counts are in units of 1024 pixel clocks. Example:
			// at 48 MHz a count is 21.333 µs, so a 10 ms exposure is 468.75 counts and 30 Hz is
			// 1562.5 counts, leaving 1093.75 + 30 = 1123.75 for PRIN.
			double proposeprint = ((1.0 / (adjstate.framerate * pixelT_s)) - exposurelines);
			proposeprint += TIMEXEXTRA;
			// adjstate.framerate keeps the requested rate; the TIMEXEXTRA padding goes only into
			// the programmed PRIN count.
			// halve both counts until they fit in 16 bits
			for (  ; (x8_con < 7) && (((int) exposurelines > 0xFFFF) || ((int) proposeprint > 0xFFFF));
					exposurelines /= 2.0, proposeprint /= 2.0, x8_con++) {}
			// After the halving limit, values are capped at 0xFFFF, and each then gets 1 added.
			prin_con = Math.min(proposeprint, 0xffff);
			exsync_con = Math.min(exposurelines, 0xffff);
			prin_con += 1;
			exsync_con += 1;
		}
		prin_con =  Math.max(prin_con, 1);
		exsync_con =  Math.max(exsync_con, 1);
		kpxvidstate.xcdxxformat.exsync = (short) IntX.round(exsync_con);
		kpxvidstate.xcdxxformat.prin = (short) IntX.round(prin_con);
		kpxvidstate.xcdxxformat.PRINC |= x8_con << 7;
		// With the snap button, framerate is reported as maxframerate and PRIN is forced to 1.
		if ((s.videoMode == 's') && (adjstate.trigmode == 's') && (adjstate.triginput == 'b')) {
			adjstate.framerate = adjstate.maxframerate;
			kpxvidstate.xcdxxformat.prin = (short) 1;
		}
		// Publishes the resulting rate, as a ratio, in the format's framerate.
		kpxvidstate.vidformat.is.framerate = IntX.doubleToRatio(adjstate.framerate, 1073741824, 0);
}


	// Set the field periodicity from the video and trigger modes.
	private void framemode(Kpxvidstate kpxvidstate) {
		// Reads the video mode from camstate rather than from a passed state.
		final SiliconVideoHAS21State s = (SiliconVideoHAS21State) camstate;
		// Free run gives 1; an edge trigger (bit 0) gives 8 for continuous or 2 for single shot;
		// with no edge, continuous (bits 0–1 equal to 2) gives 1 and the snap button (0) gives 4.
		if (s.videoMode != 's') {
			kpxvidstate.vidformat.is.fieldperiodicity = 1;
		} else if ((kpxvidstate.xcdxxformat.PRINC & 1) == 1) {
			if (adjstate.trigmode == 'c' && s.videoMode == 's') {
				kpxvidstate.vidformat.is.fieldperiodicity = 8;
			} else if (adjstate.trigmode == 's' && s.videoMode == 's') {
				kpxvidstate.vidformat.is.fieldperiodicity = 2;
			}
		} else if ((kpxvidstate.xcdxxformat.PRINC & 3) == 2 && s.videoMode == 's') {
			kpxvidstate.vidformat.is.fieldperiodicity = 1;
		} else if ((kpxvidstate.xcdxxformat.PRINC & 3) == 0 && s.videoMode == 's') {
			kpxvidstate.vidformat.is.fieldperiodicity = 4;
		}
	}

@Override
public void muiAction(Object subject, Object frominput, Object frommui)
	{
		// A video mode change is passed to the camera panel's own list and action, and returns
		// without reading other widgets or calling muiAction1.
		if (subject == lst_videoMode) {
			// keep the camera control panel's video mode in sync with this user interface
			pan_camctrl.lst_videoMode.updateVar(lst_videoMode.getTheVar().get());
			pan_camctrl.muiAction(pan_camctrl.lst_videoMode, null, null);
			return;
		}
		// Passing the subject as the source means only a changed rate field writes framerate.
		if (subject instanceof MuiInput) {
			getMuiInput(subject);
		}
			super.muiAction1(subject, frominput);
	}

@Override
protected void exportCameraToFormat(CameraState state, Kpxvidstate kpxvidstate)
{
	if (pan_camctrl == null) {
		return;
	}

	try {
	// Append the camera's upload stream after the initial control bytes.
	final int rememberedtotal = kpxvidstate.camcntl.cntlcntinit;
	final byte [] camstream = pan_camctrl.getUploadDataStream();
	final byte [] newStream = new byte[rememberedtotal + camstream.length];
	System.arraycopy(kpxvidstate.camcntl.cntldata8, 0, newStream, 0, rememberedtotal);
	System.arraycopy(camstream, 0, newStream, rememberedtotal, camstream.length);
	kpxvidstate.camcntl.cntldata8 = newStream;
	kpxvidstate.camcntl.cntlcntadj = camstream.length;
	final SerialControlParms parms = pan_camctrl.getRS232Parms();
	if (parms != null) {
		kpxvidstate.camcntl.cntlparms[0] = parms.baud * 10;
	}
	} catch (SerialControlException e) {
		ErrLog.post(this, e);
	}
}

@Override
void downloadFormatToCamera(CameraState state, Kpxcamcntl kpxcamcntl)
{
	if (pan_camctrl == null){
		return;
	}
	// Only for control mode 2 with a nonzero appended length: the bytes after cntlcntinit are
	// handed back to the camera panel, reversing exportCameraToFormat.
	if (kpxcamcntl.cntlmode == 2 && kpxcamcntl.cntlcntadj != 0) {
		try {
			final byte [] ibbuffer = new byte[kpxcamcntl.cntlcntadj];
			System.arraycopy(kpxcamcntl.cntldata8, kpxcamcntl.cntlcntinit,
			ibbuffer, 0,
			ibbuffer.length);
			pan_camctrl.setUploadDataStream(ibbuffer);
		} catch (SerialControlException e) {
			ErrLog.post(this, e);
		}
		return;
	}
}

@Override
protected void aoiToWidgetsAndCameraAndFormat(CameraState state, Kpxvidstate kpxvidstate, Jpxywindow aoifullimd, Jpxywindow aoifullcopied, Jpxywindow aoi)
{
	SiliconVideoHAS21State s = (SiliconVideoHAS21State) state;
	// Without an AOI window, the AOI resets to the full sensor.
	if (aoi == null) {
		s.aoiLeft = 0;
		s.aoiTop  = 0;
		s.aoiWidth  = s.MAXWIDTH;
		s.aoiHeight = s.MAXHEIGHT;
	} else {
		// The AOI snaps to multiples of the lcm of the camera step and the format's x or y divisor
		// (at least 1). With a step of 4, a left edge of 10 becomes 8, a width of 13 becomes 12,
		// and a width of 3 rises to 4.
		int sampleWidth =  IntX.lcm(s.MODWIDTH, Math.max(1,kpxvidstate.vidformat.xdatdim[3]) );
		int sampleHeight = IntX.lcm(s.MODHEIGHT, Math.max(1,kpxvidstate.vidformat.ydatdim[3]) );
		s.aoiLeft = (sampleWidth*(aoi.nwx/sampleWidth));
		s.aoiTop  = (sampleHeight*(aoi.nwy/sampleHeight));
		s.aoiWidth  = Math.max(sampleWidth, sampleWidth*(aoi.xdim()/sampleWidth));
		s.aoiHeight = Math.max(sampleHeight,sampleHeight*(aoi.ydim()/sampleHeight));
	}
	kpxvidstate.vidres.x.setmaxdatsamples = 3;
	kpxvidstate.vidres.x.setmaxvidsamples = 3;
	kpxvidstate.vidres.y.setmaxdatsamples = 3;
	kpxvidstate.vidres.y.setmaxvidsamples = 3;
	kpxvidstate.vidformat.yviddim[1] = s.aoiHeight;
	kpxvidstate.vidformat.xviddim[1] = 4 * s.aoiWidth;
	// Re-applies the camera panel's constraints after the AOI change.
	pan_camctrl.setStateConstraints(pan_camctrl.ni_aoiHeight, s);
}

@Override
protected boolean isCaptureSubEnabled(CameraState state, Kpxvidstate kpxvidstate)
{
	SiliconVideoHAS21State s = (SiliconVideoHAS21State) state;
	// Enabled only when both video and data resolutions already cover the full sensor, with x
	// equal to 4 × MAXWIDTH and y equal to MAXHEIGHT.
	if (( kpxvidstate.vidres.x.vidsamples == 4 * s.MAXWIDTH &&
			kpxvidstate.vidres.x.datsamples == 4 * s.MAXWIDTH &&
			kpxvidstate.vidres.y.vidsamples == s.MAXHEIGHT &&
			kpxvidstate.vidres.y.datsamples == s.MAXHEIGHT
			)) {
		return true;
	}
	return false;
}

@Override
protected boolean isCaptureAllEnabled(CameraState state, Kpxvidstate kpxvidstate)
{
	SiliconVideoHAS21State s = (SiliconVideoHAS21State) state;
	// Enabled when the resolution matches the format dimensions and is not already the full
	// sensor.
	if (!(kpxvidstate.vidres.x.vidsamples ==  kpxvidstate.vidformat.xviddim[1] &&
		  kpxvidstate.vidres.y.vidsamples ==  kpxvidstate.vidformat.yviddim[1]
			)) {
		return false;
	} else if (kpxvidstate.vidres.x.vidsamples ==  4*s.MAXWIDTH &&
		  kpxvidstate.vidres.x.datsamples ==  4*s.MAXWIDTH &&
		  kpxvidstate.vidres.y.vidsamples ==  s.MAXHEIGHT &&
		  kpxvidstate.vidres.y.datsamples ==  s.MAXHEIGHT
			) {
		return false;
	}
	return true;
}

/**
 * Any submodel other than the two listed gets an empty name.
 */
private String cameraName(int submodel)
{
	return
		(submodel == 15107) ?
			"Cypress-HAS2"
		  :
			(submodel == 32818) ?
				"SV-HAS21"
			  :
				"";
	}
}
