/*
 * Builds and drives a serial-port control panel for one camera model, mapping its widgets onto an
 * IntevacMicrovistaState and its fields onto binary register read and write packets. The
 * constructor creates the widgets bound to state fields, seeds the state from them, derives
 * frame-rate and exposure limits, then lays the widgets out on tabbed cards. At run time, widget
 * edits flow through getMuiInput, setStateConstraints and setMuiConstraints, which keep the AOI,
 * video mode, timing and delay fields consistent. camUploadState then writes only the changed
 * registers through send/sendOnce, while camDownloadID and camDownloadState read registers back
 * through query/queryOnce. All exchanges share the superclass's rs232 queue, retry count and
 * timeout.
 */
import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.IOException;
import java.io.OutputStream;

// Panel for controlling Intevac Microvista cameras via RS-232 serial port.
//
// Codes used below, as listed in the inputs: subsample 257 = disabled,
// 514 = 2x2; video timing 99 = free-run, 120 = genlock; video mode
// 114 = rolling shutter, 115 = pseudo-snapshot.

class IntevacMicrovistaControl extends CameraControlRS232
{

	/**
	 * Tabbed container for the Port, Gain, Timing, AOI, Misc and Info panels; setMuiDisable and
	 * showAndTell read its current card name to decide whether the exposure box is shown.
	 */
	MuiCard		card;			// card tab panels
	MuiNumInput	ni_hardVersion;
	MuiNumInput	ni_fpgaVersion;
	MuiNumInput	ni_aoiTop;		// top of area of interest
	MuiNumInput	ni_aoiWidth;	// width of area of interest
	MuiNumInput	ni_aoiLeft;		// left of area of interest
	MuiNumInput	ni_aoiHeight;	// height of area of interest
	/**
	 * Holds one of the two packed subsample codes; the low byte is the vertical factor and the
	 * next byte the horizontal one (514 = 0x0202).
	 */
	MuiListInput lst_subsample;	// subsample factor
	MuiListInput lst_videoTiming;
	MuiListInput lst_videoMode;
	/**
	 * Switches between an empty panel and the exposure box; the exposure box is hidden only while
	 * the Port card is showing.
	 */
	MuiFlip		flp_panexp;
	MuiOnInput	on_testPat;		// test pattern
	MuiOnInput	on_offsetComp;	// offset compensation
	MuiOnInput	on_gainComp;	// gain compensation
	MuiOnInput	on_badComp;		// bad pixel compensation
	MuiOnInput	on_agc;
	MuiOnInput	on_horzFlip;
	MuiOnInput	on_histEqual;
	MuiNumInput ni_setup;
	/**
	 * Exposure is compared against infoLinePeriod()/1e3 and infoReadoutTime()*1e3, so it is kept
	 * in milliseconds relative to those helpers.
	 */
	MuiNumInput ni_exposure;
	MuiNumInput ni_trigDelay;
	MuiNumInput ni_lineDelay;
	MuiNumInput ni_frameDelay;
	/**
	 * Frame rate is not sent to the camera directly; in rolling-shutter mode setStateConstraints
	 * turns it into the lineDelay register value.
	 */
	MuiNumInput ni_framerate;


	// Constructor.

	public IntevacMicrovistaControl(MuiInputee inputee,
	  IntevacMicrovistaState state, SerialControlParms rs232parm,
	  String muititle, String muihelp, SerialControl control, String logPath,
	  int flags)
	{
		// The communication settings below are applied after this call, so they replace whatever
		// defaults the superclass put into rs232parm.
		super(inputee, state, muititle, rs232parm, 14527, "NoActivity",
		  control);

		// Override some default communication settings.

		rs232parm.baud = 38400;
		rs232parm.bits = 8;
		rs232parm.parity = 110;
		rs232parm.stopbits = 10;
		rs232parm.flow = 0;
		// Pushes the overridden settings into the port picker so that the Port card shows them.
		pck_rs232parm.setParms(rs232parm);

		// Each tooltip is a short description joined by two spaces with the shared pointer to the
		// camera manual.
		MoiFrases mf = new MoiFrases(getClass());
		String tipId = "Identification, as reported by the camera.";
		String tipS = "Status, as reported by the camera.";
		String tipF = "See the Intevac camera's manual for more information.";
		String tipA = "Adjustment of the camera's operating mode.";

		// Layout: Info card.

		ni_hardVersion = new MuiNumInput(this, mf, "Hardware Version", null,
		  new RefLongVar(state.hardVersion), null, new MoiStrLong(16),
		  null, MuiStyle.intWidth, false, 3);
		// Both version fields are shown in base 16 and are only ever filled by camDownloadID;
		// setMuiDisable never makes them editable.
		ni_fpgaVersion = new MuiNumInput(this, mf, "FPGA Version", null,
		  new RefLongVar(state.fpgaVersion), null, new MoiStrLong(16),
		  null, MuiStyle.intWidth, false, 3);
		ni_hardVersion.setTip(mf, tipId + "  " + tipF);
		ni_fpgaVersion.setTip(mf, tipId + "  " + tipF);

		// Layout: AOI card.

		ni_aoiLeft = new MuiNumInput(this, mf, "AOI Left", null,
		  new RefIntVar(state.aoiLeft),
		  new MoiConstraintLongMod(0,
		  state.MAXWIDTH - state.MINWIDTH, state.MODWIDTH),
		  new MoiStrLong(10),
		  new MoiIncDecLong(state.MODWIDTH), MuiStyle.intWidth, 
		  -1069481984);
		// The width steps by MODWIDTH and stays between MINWIDTH and MAXWIDTH; the left edge is
		// limited to MAXWIDTH - MINWIDTH so that a minimum-width window always fits.
		ni_aoiWidth = new MuiNumInput(this, mf, "AOI Width", null,
		  new RefIntVar(state.aoiWidth),
		  new MoiConstraintLongMod(state.MINWIDTH, state.MAXWIDTH,
		  state.MODWIDTH),
		  new MoiStrLong(10),
		  new MoiIncDecLong(state.MODWIDTH), MuiStyle.intWidth,
		  -1069481984);
		ni_aoiTop = new MuiNumInput(this, mf, "AOI Top", null,
		  new RefIntVar(state.aoiTop),
		  new MoiConstraintLongMod(0,
		  state.MAXHEIGHT - state.MINHEIGHT, state.MODHEIGHT),
		  new MoiStrLong(10),
		  new MoiIncDecLong(1), MuiStyle.intWidth,
		  -1069481984);
		// Height and top are constrained to multiples of MODHEIGHT but step by 1, so the
		// constraint object, not the increment, snaps them.
		ni_aoiHeight = new MuiNumInput(this, mf, "AOI Height", null,
		  new RefIntVar(state.aoiHeight),
		  new MoiConstraintLongMod(state.MINHEIGHT, state.MAXHEIGHT,
		  state.MODHEIGHT),
		  new MoiStrLong(10),
		  new MoiIncDecLong(1), MuiStyle.intWidth,
		  -1069481984);
		ni_aoiLeft.setTip(mf, tipA + "  " + tipF);
		ni_aoiTop.setTip(mf, tipA + "  " + tipF);
		ni_aoiWidth.setTip(mf, tipA + "  " + tipF);
		ni_aoiHeight.setTip(mf, tipA + "  " + tipF);

		// The list is bound to state.subsample and takes the packed codes added below as its item
		// values.
		lst_subsample = new MuiListInput(this, new RefIntVar(
		  state.subsample), mf, "Subsample", MuiStyle.intWidth, true,
		  0);
		lst_subsample.addItem(mf, "Disabled", 257);
		lst_subsample.addItem(mf, "2\u00d72", 514);
		// Called after both items exist so that the bound variable is snapped to a listed code.
		lst_subsample.fixVar();
		lst_subsample.setTip(mf, tipA + "  " + tipF);

		// Layout: Misc card.

		on_testPat = new MuiOnInput(this, new RefIntVar(state.testPat), -1, 1
		  , mf, "Test Pattern", true, true, 48);
		on_offsetComp = new MuiOnInput(this, new RefIntVar(state.offsetComp), -1, 1
		  , mf, "Offset Compensation", true, true, 48);
		on_gainComp = new MuiOnInput(this, new RefIntVar(state.gainComp), -1, 1
		  , mf, "Gain Compensation", true, true, 48);
		on_badComp = new MuiOnInput(this, new RefIntVar(state.badComp), -1, 1
		  , mf, "Bad Pixel Correction", true, true, 48);
		on_horzFlip = new MuiOnInput(this, new RefIntVar(state.horzFlip), -1, 1
		  , mf, "Horizontal Flip", true, true, 48);
		on_histEqual = new MuiOnInput(this, new RefIntVar(state.histEqual), -1, 1
		  , mf, "Histogram Equalization", true, true, 48);
		on_agc = new MuiOnInput(this, new RefIntVar(state.agc), -1, 1
		  , mf, "Auto Exposure Control", true, true, 48);
		
		on_testPat.setTip(mf, tipA + "  " + tipF);
		on_offsetComp.setTip(mf, tipA + "  " + tipF);
		on_gainComp.setTip(mf, tipA + "  " + tipF);
		on_badComp.setTip(mf, tipA + "  " + tipF);
		on_agc.setTip(mf, tipA + "  " + tipF);
		on_horzFlip.setTip(mf, tipA + "  " + tipF);
		on_histEqual.setTip(mf, tipA + "  " + tipF);

		// Layout: Gain card.

		ni_setup = new MuiNumInput(this, mf, "Setup Level", null,
		  new RefIntVar(state.setup), new MoiConstraintLong(0, 1023), 
		  new MoiStrLong(10), new MoiIncDecLong(1), MuiStyle.intWidth, 
		  -732889088);
		ni_setup.setTip(mf, tipA + "  " + tipF);

		// Layout: Timing card.

		lst_videoTiming = new MuiListInput(this, new RefIntVar(state.videoTiming)
		  , mf, "Video Timing", MuiStyle.intWidth, true, 0);
		lst_videoTiming.addItem(mf, "Free-Run", 99);
		lst_videoTiming.addItem(mf, "Genlock", 120);

		// Initial range of 1 to 1000/30 (about 33.3); setMuiConstraints replaces it with limits
		// derived from the line period.
		ni_exposure = new MuiNumInput(this, mf, "Integration", null,
		  new RefDblVar(state.exposure), new MoiConstraintDblTime(1.0,
		  1000.0 / 30.0), new MoiStrDblTime(102, 3,
		  MuiStyle.intWidth, 7, 2, 2),
		  new MoiIncDecDbl(1.0), MuiStyle.intWidth, -732889088);
		ni_exposure.setTip(mf, tipA + "  " + tipF);
		// The upper limit of 255/PIXELCLK matches camUploadState, which sends round(trigDelay *
		// PIXELCLK) to the camera, so the register never exceeds 255.
		ni_trigDelay = new MuiNumInput(this, mf, "Genlock Delay", null,
		  new RefDblVar(state.trigDelay), 
		  new MoiConstraintDblTime(0, 1.0 * 255 / state.PIXELCLK),
		  new MoiStrDblTime(102, 3, MuiStyle.intWidth,
		  7, 1, 1), new MoiIncDecDbl(1.0), 
		  MuiStyle.intWidth, -1069481984);
		ni_trigDelay.setTip(mf, tipA + "  " + tipF);

		lst_videoMode = new MuiListInput(this, new RefIntVar(state.videoMode), 
		  mf, "Video Mode", MuiStyle.intWidth, true, 0);
		lst_videoMode.addItem(mf, "Rolling Shutter", 114);
		lst_videoMode.addItem(mf, "Pseudo-Snapshot", 115);

		// Line and frame delay are display-only counts; setStateConstraints computes them from the
		// frame rate or the exposure.
		ni_lineDelay = new MuiNumInput(this, mf, "Line Delay", null,
		  new RefIntVar(state.lineDelay), null, new MoiStrLong(10),
		  null, MuiStyle.intWidth, false, 8);
		ni_lineDelay.setTip(mf, tipA + "  " + tipF);
		ni_lineDelay.setUnits(mf, "lines");
		ni_frameDelay = new MuiNumInput(this, mf, "Frame Delay", null,
		  new RefIntVar(state.frameDelay), null, new MoiStrLong(10),
		  null, MuiStyle.intWidth, false, 8);
		ni_frameDelay.setTip(mf, tipA + "  " + tipF);
		ni_frameDelay.setUnits(mf, "frames");

		// Initial range 0 to 1e99 is a placeholder; setMuiConstraints narrows it to the rates
		// reachable with the smallest and largest line delay.
		ni_framerate = new MuiNumInput(this, mf, "Frame Rate", null,
		  new RefDblVar(state.framerate), 
		  new MoiConstraintDblFreq(0.0, 1e99), new MoiStrDblFreq(102,
		  3, MuiStyle.intWidth, 262147, 262144,
		  262144), new MoiIncDecDbl(1.0), MuiStyle.intWidth, 
		  -1069477888);
		ni_framerate.setTip(mf, "Sets the camera's 'Line Delay' parameter from "
		  + "more convenient units.  " + tipF);

		// Copies the freshly built widget values into state, so this must run after every widget
		// above exists.
		getMuiInput(state, null);
		// Derives the frame-rate and exposure limits from that state before layout; a null input
		// means no particular widget triggered it.
		setMuiConstraints(null, state);

		// Layout: Port panel.

		MuiPanel pan_port = new MuiPanel(new GridBagLayout());

		// Each row uses RELATIVE as its y position, so widgets stack top to bottom in the order
		// they are added.
		AwtX.gridBagAdd(pan_port, 0, GridBagConstraints.RELATIVE, 1, 1,
		  GridBagConstraints.EAST, pck_rs232parm);
		AwtX.gridBagAdd(pan_port, 0, GridBagConstraints.RELATIVE, 1, 1,
		  GridBagConstraints.EAST, lst_ctrlmode);
		AwtX.gridBagAdd(pan_port, 0, GridBagConstraints.RELATIVE, 1, 1,
		  GridBagConstraints.EAST, ni_timeout);
		AwtX.gridBagAdd(pan_port, 0, GridBagConstraints.RELATIVE, 1, 1,
		  GridBagConstraints.EAST, ni_retries);
		AwtX.gridBagAdd(pan_port, 0, GridBagConstraints.RELATIVE, 1, 1,
		  GridBagConstraints.EAST, lst_logging,
		  MuiStyle.getScaledVerticalInsets(50));
		AwtX.gridBagAdd(pan_port, 0, GridBagConstraints.RELATIVE, 1, 1,
		  GridBagConstraints.EAST, btn_exportCommands,
		  MuiStyle.getScaledVerticalInsets(25));

		// Layout: Exposure panel.

		MuiPanel pan_exposure = new MuiPanel(new GridBagLayout());

		AwtX.gridBagAdd(pan_exposure, 0, GridBagConstraints.RELATIVE, 2,
		  1, 1.0, 0.0, GridBagConstraints.EAST,
		  GridBagConstraints.NONE, ni_exposure, new Insets(0,0,0,0));
		AwtX.gridBagAdd(pan_exposure, 0, GridBagConstraints.RELATIVE, 2,
		  1, 1.0, 0.0, GridBagConstraints.EAST,
		  GridBagConstraints.HORIZONTAL, ni_exposure.getScrollPot(),
		  new Insets(0,0,0,0));
		AwtX.gridBagAdd(pan_exposure, 0, GridBagConstraints.RELATIVE, 2,
		  1, GridBagConstraints.EAST, on_agc);

		// Layout: Gain panel.

		MuiPanel pan_gain = new MuiPanel(new GridBagLayout());

		AwtX.gridBagAdd(pan_gain, 0, GridBagConstraints.RELATIVE, 2,
		  1, GridBagConstraints.EAST, ni_setup);
		AwtX.gridBagAdd(pan_gain, 0, GridBagConstraints.RELATIVE, 2,
		  1, 1.0, 0.0, GridBagConstraints.EAST,
		  GridBagConstraints.HORIZONTAL, ni_setup.getScrollPot(),
		  new Insets(0,0,0,0));

		// Layout: Timing panel.

		MuiPanel pan_timing = new MuiPanel(new GridBagLayout());

		AwtX.gridBagAdd(pan_timing, 0, GridBagConstraints.RELATIVE, 2, 1,
		  GridBagConstraints.EAST, lst_videoTiming);
		AwtX.gridBagAdd(pan_timing, 0, GridBagConstraints.RELATIVE, 2, 1,
		  GridBagConstraints.EAST, lst_videoMode);
		AwtX.gridBagAdd(pan_timing, 0, GridBagConstraints.RELATIVE, 2, 1,
		  GridBagConstraints.EAST, ni_trigDelay);
		AwtX.gridBagAdd(pan_timing, 0, GridBagConstraints.RELATIVE, 2, 1,
		  GridBagConstraints.EAST, ni_framerate);
		AwtX.gridBagAdd(pan_timing, 0, GridBagConstraints.RELATIVE, 2, 1,
		  GridBagConstraints.EAST, ni_lineDelay);
		AwtX.gridBagAdd(pan_timing, 0, GridBagConstraints.RELATIVE, 2, 1,
		  GridBagConstraints.EAST, ni_frameDelay);

		// Layout: AOI panel.

		MuiPanel pan_aoi = new MuiPanel(new GridBagLayout());

		AwtX.gridBagAdd(pan_aoi, 0, GridBagConstraints.RELATIVE, 2, 1,
		  GridBagConstraints.EAST, lst_subsample);
		AwtX.gridBagAdd(pan_aoi, 0, GridBagConstraints.RELATIVE, 2, 1,
		  GridBagConstraints.EAST, ni_aoiLeft);
		AwtX.gridBagAdd(pan_aoi, 0, GridBagConstraints.RELATIVE, 2, 1,
		  GridBagConstraints.EAST, ni_aoiTop);
		AwtX.gridBagAdd(pan_aoi, 0, GridBagConstraints.RELATIVE, 2, 1,
		  GridBagConstraints.EAST, ni_aoiWidth);
		AwtX.gridBagAdd(pan_aoi, 0, GridBagConstraints.RELATIVE, 2, 1,
		  GridBagConstraints.EAST, ni_aoiHeight);

		// Layout: Misc panel.

		MuiPanel pan_misc = new MuiPanel(new GridBagLayout());
		AwtX.gridBagAdd(pan_misc, 0, GridBagConstraints.RELATIVE, 2, 1,
		  GridBagConstraints.EAST, on_testPat);
		AwtX.gridBagAdd(pan_misc, 0, GridBagConstraints.RELATIVE, 2, 1,
		  GridBagConstraints.EAST, on_offsetComp);
		AwtX.gridBagAdd(pan_misc, 0, GridBagConstraints.RELATIVE, 2, 1,
		  GridBagConstraints.EAST, on_gainComp);
		AwtX.gridBagAdd(pan_misc, 0, GridBagConstraints.RELATIVE, 2, 1,
		  GridBagConstraints.EAST, on_badComp);
		AwtX.gridBagAdd(pan_misc, 0, GridBagConstraints.RELATIVE, 2, 1,
		  GridBagConstraints.EAST, on_horzFlip);
		AwtX.gridBagAdd(pan_misc, 0, GridBagConstraints.RELATIVE, 2, 1,
		  GridBagConstraints.EAST, on_histEqual);

		// Layout: Info panel.

		MuiPanel pan_info = new MuiPanel(new GridBagLayout());
		AwtX.gridBagAdd(pan_info, 0, GridBagConstraints.RELATIVE, 1, 1,
		  GridBagConstraints.EAST, ni_hardVersion);
		AwtX.gridBagAdd(pan_info, 0, GridBagConstraints.RELATIVE, 1, 1,
		  GridBagConstraints.EAST, ni_fpgaVersion);

		// Assemble cards.

		this.card = new MuiCard(this, 589824);
		card.addCard(mf, "Port", "CamPort", pan_port, "Communication");
		card.addCard(mf, "Gain", "CamGain", pan_gain, "Gain");
		card.addCard(mf, "Timing", "CamTiming", pan_timing, "Timing & Trigger");
		card.addCard(mf, "AOI", "CamAOI", pan_aoi, "Area of Interest");
		card.addCard(mf, "Misc", "CamMisc", pan_misc, "Miscellaneous");
		card.addCard(mf, "Info", "CamInfo", pan_info, "Info");

		// Assemble cards with flips.

		this.flp_panexp = new MuiFlip();
		// Flip state false shows an empty panel and true shows the boxed exposure panel;
		// setMuiDisable and showAndTell choose between them.
		flp_panexp.addFlip(false, new MuiPanel());
		flp_panexp.addFlip(true, new MuiBox1(mf, "Exposure", pan_exposure,
		  3407872, 0.5));

		// Assemble main components.

		this.swingSetLayout(new BorderLayout());
		this.swingAdd("North", card);
		this.swingAdd("Center", flp_panexp);
		this.swingAdd("South", new MuiBox1(pan_status, 3407872));

		// Display immediately unless flag 0x2000 is set.

		if ((flags & NOSHOWANDTELL) == 0)
			showAndTell();

		return;
	}


	// Show today's featured MUI components.

	public void showAndTell()
	{
		// Enables or disables widgets before the channel opens, then openChannel may change which
		// widgets setMuiDisable would allow.
		this.setMuiDisable(state);
		this.openChannel();

		try {
			// Only when the channel is open or offline and the Port card is showing does the panel
			// jump to the Gain card and reveal the exposure box; an IllegalArgumentException from
			// the card lookup leaves the view unchanged.
			if (this.isChannelOpenOrOffline()
			  && card.getCurrentCardName().equals("Port"))
			{
				card.setCard("Gain");
				flp_panexp.setFlip(true);
			}
		} catch(IllegalArgumentException e) {
		}

		return;
	}


	// Harvest snapshot of camera commands associated with MUI components.

	@Override
	protected void harvestCameraSettings(RefString rs, Object params[])
	{
		// The flip is snapped first, then each card's component in turn, so the exposure widgets
		// come before the card widgets in rs.
		snapSettings(rs, params, flp_panexp);

		// Work through the cards.  (The exception caught below ends the loop
		// when there are no more cards.)

		int i;

		try {
			// Indexing starts at 1 and increases until getCardComponent throws.
			for (i = 1; true; i++) {
				snapSettings(rs, params, card.getCardComponent(i));
			}
		} catch(IllegalArgumentException e) {
			;
		}

		return;
	}


	// Change state of all MUI components that might need disabling, based on
	// the given state.

	@Override
	protected void setMuiDisable(CameraState state1)
	{
		IntevacMicrovistaState state2 = (IntevacMicrovistaState) state1;

		// Widgets are editable when the channel is open or offline; otherwise every widget here is
		// inactive.
		boolean active = isChannelOpenOrOffline();
		boolean fixed = isChannelOpen();

		// The version fields are always passed false as the first argument, so they never accept
		// input; only the second argument changes with the channel.
		ni_hardVersion.setActive(false, active ? 3 : 0);
		ni_fpgaVersion.setActive(false, active ? 3 : 0);

		ni_aoiTop.setActive(active, 0);
		ni_aoiWidth.setActive(active, 0);
		ni_aoiLeft.setActive(active, 0);
		ni_aoiHeight.setActive(active, 0);
		lst_subsample.setActive(active, 0);

		lst_videoTiming.setActive(active, 0);
		lst_videoMode.setActive(active, 0);

		on_testPat.setActive(active, 0);
		on_offsetComp.setActive(active, 0);
		on_gainComp.setActive(active, 0);
		on_badComp.setActive(active, 0);
		on_agc.setActive(active, 0);
		on_horzFlip.setActive(active, 0);
		on_histEqual.setActive(active, 0);
		
		ni_setup.setActive(active, 0);
		// Exposure can be edited only when auto exposure control is off.
		ni_exposure.setActive(active && (state2.agc == 0), 0);
		// Genlock delay is editable only when video timing is genlock (120).
		ni_trigDelay.setActive(active && (state2.videoTiming == 120), 0);
		// Line delay is shown as active only in rolling-shutter mode (114) and frame delay only in
		// pseudo-snapshot mode (115), matching which of the two setStateConstraints computes.
		ni_lineDelay.setActive(false, active && (state2.videoMode == 114) ? 3 : 0);
		ni_frameDelay.setActive(false, active && (state2.videoMode == 115) ? 3 : 0);
		// Frame rate is adjustable only in rolling-shutter mode, the only mode in which it drives
		// lineDelay.
		ni_framerate.setActive(active && (state2.videoMode == 114), 0);

		try {
			// Hides the exposure box while the Port card is current and shows it on every other
			// card.
			flp_panexp.setFlip(!card.getCurrentCardName().equals("Port"));
		} catch(IllegalArgumentException e) {
		}

		super.setMuiDisable(state2);
		return;
	}


	// Harvests values from the user interface into the given state.  The state
	// is not filtered or validated.  The second argument is passed on to the
	// super class.

	@Override
	protected void getMuiInput(CameraState state1, Object src)
	{
		IntevacMicrovistaState state2 = (IntevacMicrovistaState) state1;

		// AOI, setup and delay widgets are bound to RefInt or RefDbl variables, so the generic
		// variable is cast to the type given in the constructor.
		state2.aoiLeft = ((RefInt) ni_aoiLeft.getTheVar()).get();
		state2.aoiWidth = ((RefInt) ni_aoiWidth.getTheVar()).get();
		state2.aoiTop = ((RefInt) ni_aoiTop.getTheVar()).get();
		state2.aoiHeight = ((RefInt) ni_aoiHeight.getTheVar()).get();
		state2.setup = ((RefInt) ni_setup.getTheVar()).get();
		state2.subsample = lst_subsample.getTheVar().get();
		state2.videoTiming = lst_videoTiming.getTheVar().get();
		state2.videoMode = lst_videoMode.getTheVar().get();

		state2.testPat = on_testPat.getTheVar().get();
		state2.offsetComp = on_offsetComp.getTheVar().get();
		state2.gainComp = on_gainComp.getTheVar().get();
		state2.badComp = on_badComp.getTheVar().get();
		state2.agc = on_agc.getTheVar().get();
		state2.horzFlip = on_horzFlip.getTheVar().get();
		state2.histEqual = on_histEqual.getTheVar().get();

		state2.exposure = ((RefDbl) ni_exposure.getTheVar()).get();
		state2.trigDelay = ((RefDbl) ni_trigDelay.getTheVar()).get();
		state2.lineDelay = ((RefInt) ni_lineDelay.getTheVar()).get();
		state2.frameDelay = ((RefInt) ni_frameDelay.getTheVar()).get();
		state2.framerate = ((RefDbl) ni_framerate.getTheVar()).get();

		// The superclass then harvests its own port and control fields into the same state.
		super.getMuiInput(state2, src);
		return;
	}


	// Updates the user interface from the given state.

	@Override
	protected void setMuiInput(CameraState state1)
	{
		IntevacMicrovistaState state2 = (IntevacMicrovistaState) state1;

		// Widgets are updated from state without re-applying constraints; setMuiConstraints is
		// responsible for narrowing ranges.
		ni_hardVersion.updateVar(state2.hardVersion);
		ni_fpgaVersion.updateVar(state2.fpgaVersion);

		ni_aoiTop.updateVar(state2.aoiTop);
		ni_aoiWidth.updateVar(state2.aoiWidth);
		ni_aoiLeft.updateVar(state2.aoiLeft);
		ni_aoiHeight.updateVar(state2.aoiHeight);
		ni_setup.updateVar(state2.setup);

		lst_subsample.updateVar(state2.subsample);
		lst_videoTiming.updateVar(state2.videoTiming);
		lst_videoMode.updateVar(state2.videoMode);

		on_testPat.updateVar(state2.testPat);
		on_offsetComp.updateVar(state2.offsetComp);
		on_gainComp.updateVar(state2.gainComp);
		on_badComp.updateVar(state2.badComp);
		on_agc.updateVar(state2.agc);
		on_horzFlip .updateVar(state2.horzFlip);
		on_histEqual .updateVar(state2.histEqual);

		ni_exposure.updateVar(state2.exposure);
		ni_trigDelay.updateVar(state2.trigDelay);
		ni_lineDelay.updateVar(state2.lineDelay);
		ni_frameDelay.updateVar(state2.frameDelay);
		ni_framerate.updateVar(state2.framerate);

		super.setMuiInput(state2);
		return;
	}


	// Propagate available constraints into the user interface, and tighten the
	// state in consequence.  The input argument may indicate the MUI
	// component where data entry occurs.

	@Override
	protected void setMuiConstraints(Object input, CameraState state1)
	{
		IntevacMicrovistaState state2 = (IntevacMicrovistaState) state1;

		// Works on a clone so that the trial line delays below never change the caller's state.
		IntevacMicrovistaState limits = (IntevacMicrovistaState) state2.clone();
		limits.lineDelay = 0;
		double period1 = infoReadoutTime(limits);
		// The largest line delay gives the longest readout and thus the lowest frame rate;
		// lineDelay 0 gives the highest.
		limits.lineDelay = IntX.mask(18);
		double period2 = infoReadoutTime(limits);
		// The frame-rate range is 1/period2 to 1/period1 in hertz, since infoReadoutTime returns
		// seconds.
		ni_framerate.setConstraintsAndFix(new MoiConstraintDblFreq(1 / period2, 1 / period1));

		// Clamps the stored rate into the same range, so a rate left from a larger AOI is pulled
		// back to a reachable value.
		state2.framerate = Math.min(1 / period1, Math.max(1 / period2, state2.framerate));

		// Line period in milliseconds; in rolling-shutter mode exposure runs from one line to
		// aoiHeight lines, e.g. 0.04 ms per line and 480 lines gives 0.04 to 19.2 ms.
		double linePeriod = infoLinePeriod(state2) / 1e3;
		double exposure1 = linePeriod;
		double exposure2 = linePeriod * state2.aoiHeight;
		// In pseudo-snapshot mode exposure is at least one full readout and at most that plus
		// IntX.mask(13) extra line periods, which setStateConstraints later stores as frameDelay.
		if (state2.videoMode == 115) {
			exposure1 = infoReadoutTime(state2) * 1e3;
			exposure2 = exposure1 + IntX.mask(13) * linePeriod;
		}

		// The widget limits and the clamped state use the same two bounds, so the state never
		// holds an exposure the widget would reject.
		ni_exposure.setConstraintsAndFix(new MoiConstraintDblTime(exposure1, exposure2));
		state2.exposure = Math.min(exposure2, Math.max(exposure1, state2.exposure));

		super.setMuiConstraints(input, state2);
		return;
	}


	// Tightens the given state according to its own constraints.  The
	// user-input argument provides clues about which constraints matter.

	@Override
	protected void setStateConstraints(Object input, CameraState state1)
	{
		IntevacMicrovistaState state2 = (IntevacMicrovistaState) state1;

		int mh = IntX.lcm((state2.subsample & 0xff) >> 0, state2.MODHEIGHT);
		int mw = IntX.lcm((state2.subsample & 0xff00) >> 8, state2.MODWIDTH);
		int i;

		// The first pass applies only the rule for the AOI field being edited, moving the other
		// field of its pair; the second pass (i > 0) applies all four rules plus the min/max and
		// modulus snapping to whatever remains.
		for (i = 0; i < 2; i++) {
			// Editing top shrinks the height to fit: with MAXHEIGHT 1024, top 900 and height 200,
			// the height becomes 124, then is rounded down to a multiple of MODHEIGHT.
			if ((input == ni_aoiTop) || (i > 0)) {
				if ((state2.aoiTop + state2.aoiHeight) > state2.MAXHEIGHT)
					state2.aoiHeight = state2.MAXHEIGHT - state2.aoiTop;
			}
			// Editing height moves the top up instead, keeping the height the user typed.
			if ((input == ni_aoiHeight) || (i > 0)) {
				if ((state2.aoiTop + state2.aoiHeight) > state2.MAXHEIGHT)
					state2.aoiTop = state2.MAXHEIGHT - state2.aoiHeight;
			}
			if ((input == ni_aoiLeft) || (i > 0)) {
				if ((state2.aoiLeft + state2.aoiWidth) > state2.MAXWIDTH)
					state2.aoiWidth = state2.MAXWIDTH - state2.aoiLeft;
			}
			if ((input == ni_aoiWidth) || (i > 0)) {
				if ((state2.aoiLeft + state2.aoiWidth) > state2.MAXWIDTH)
					state2.aoiLeft = state2.MAXWIDTH - state2.aoiWidth;
			}
			// Width and height are forced into their min/max range before snapping, and the snap
			// divides with integer truncation, so values only ever round down to the modulus.
			state2.aoiWidth = Math.max(state2.aoiWidth, state2.MINWIDTH);
			state2.aoiHeight = Math.max(state2.aoiHeight, state2.MINHEIGHT);
			state2.aoiWidth = Math.min(state2.aoiWidth, state2.MAXWIDTH);
			state2.aoiHeight = Math.min(state2.aoiHeight, state2.MAXHEIGHT);
			state2.aoiWidth = (state2.aoiWidth / state2.MODWIDTH) * state2.MODWIDTH;
			state2.aoiLeft = (state2.aoiLeft / state2.MODWIDTH) * state2.MODWIDTH;
			state2.aoiHeight = (state2.aoiHeight / state2.MODHEIGHT) * state2.MODHEIGHT;
			state2.aoiTop = (state2.aoiTop / state2.MODHEIGHT) * state2.MODHEIGHT;
		}

		// Pseudo-snapshot cannot be combined with genlock.

		if ((state2.videoMode == 115)
		  && (state2.videoTiming == 120))
		{
			// Resolves the mode conflict in favour of the widget just changed: picking genlock
			// drops to rolling shutter, otherwise timing falls back to free-run (99).
			if (input == lst_videoTiming)
				state2.videoMode = 114;
			else
				state2.videoTiming = 99;
		}

		// Pseudo-snapshot forces auto exposure off, free-run timing and zero trigger and line
		// delay, since only frameDelay carries the extra exposure.
		if (state2.videoMode == 115) {
			state2.agc = 0;
			state2.videoTiming = 99;
			state2.trigDelay = 0;
			state2.lineDelay = 0;
			double linePeriod = infoLinePeriod(state2) / 1e3;
			// Frame delay is the exposure beyond one readout, in lines: with 20 ms exposure, 12 ms
			// readout and 0.04 ms per line it is round(8 / 0.04) = 200.
			state2.frameDelay = IntX.round((state2.exposure -
			  infoReadoutTime(state2) * 1e3) / linePeriod);
		}

		if (state2.videoMode == 114) {
			// Solves readout time = 1/framerate for lineDelay, counting clocks per frame as
			// aoiHeight * (152 + lineDelay + aoiWidth) / PIXELCLK; e.g. PIXELCLK 20, 30 Hz,
			// 640x480 gives (666667 - 72960 - 307200) / 480 = 597.
			state2.lineDelay = IntX.round((1.0 / state2.framerate * state2.PIXELCLK * 1e6
			  - 152 * state2.aoiHeight - state2.aoiHeight * state2.aoiWidth)
			  / state2.aoiHeight);
			// Rolling shutter uses no frame delay, so it is zeroed for the upload.
			state2.frameDelay = 0;
		}

		// The superclass applies its own constraints after these fields are settled.
		super.setStateConstraints(input, state2);
		return;
	}


	// Initialize the camera; nothing needs doing for this camera.

	@Override
	protected void camInit(OutputStream channel, boolean power)
	  throws SerialControlException
	{
		return;
	}


	// Intevac-specific commands are not supported; always returns 0.

	@Override
	protected int camCommand(OutputStream channel, CameraState state,
	  int argument) throws SerialControlException
	{
		IntevacMicrovistaState state2 = (IntevacMicrovistaState) state;
		return 0;
	}


	// Query the camera's ID-type values and record them in the state.

	@Override
	protected void camDownloadID(CameraState state2) throws SerialControlException
	{
		IntevacMicrovistaState state = (IntevacMicrovistaState) state2;

		// Zeroed first so that a failed query leaves 0 rather than a value from an earlier camera.
		state.hardVersion = 0;
		state.fpgaVersion = 0;

		// query throws after its retries run out, which skips the remaining query and the
		// superclass call.
		state.hardVersion = query(0);
		state.fpgaVersion = query(8);

		super.camDownloadID(state);
		return;
	}


	// Upload the state to the camera, sending only what differs from the old
	// state (or everything when there is no old state).  The first argument
	// of each send is the camera's register address.

	@Override
	protected int camUploadState(OutputStream channel, CameraState state1,
	  CameraState old1) throws SerialControlException
	{
		IntevacMicrovistaState state = (IntevacMicrovistaState) state1;
		IntevacMicrovistaState old = (IntevacMicrovistaState) old1;

		// The five flags are packed into one register with weights 2, 8, 16, 32 and 65536, the
		// same bits camDownloadState decodes; a change to any flag rewrites the whole word.
		if ((old == null) || (state.testPat != old.testPat)
		  || (state.offsetComp != old.offsetComp) || (state.gainComp != old.gainComp)
		  || (state.badComp != old.badComp) || (state.horzFlip != old.horzFlip))
			send(channel, 1024,
			  state.testPat * 2 + state.offsetComp * 8 + state.gainComp * 16
			  + state.badComp * 32 + state.horzFlip * 65536);

		// Writes only the 0x2000 bit, which is the single bit camDownloadState reads back from
		// register 4.
		if ((old == null) || (state.histEqual != old.histEqual))
			send(channel, 4, state.histEqual * 0x2000);

		if ((old == null) || (state.setup != old.setup))
			send(channel, 1232, state.setup);

		if ((old == null) || (state.agc != old.agc))
			send(channel, 4244, state.agc);

		if ((old == null)
		  || (state.aoiLeft != old.aoiLeft) || (state.aoiTop != old.aoiTop)
		  || (state.aoiWidth != old.aoiWidth) || (state.aoiHeight != old.aoiHeight)
		  || (state.subsample != old.subsample))
		{
			// Any AOI or subsample change rewrites the whole window group: widths and left edges
			// are sent in units of two pixels and sizes minus one, e.g. width 640 and left 100
			// become 319 and 50.
			send(channel, 4100, state.aoiWidth / 2 - 1);
			send(channel, 4104, state.aoiHeight - 1);
			send(channel, 4112, state.aoiLeft / 2 - 0);
			send(channel, 4116, state.aoiTop - 0);
			send(channel, 4120, state.aoiTop - 0);
			send(channel, 2148, state.aoiLeft / 2 - 0);
			send(channel, 2152, state.aoiTop - 0);
			send(channel, 1680, state.aoiWidth / 2 - 1);
			send(channel, 1684, state.aoiHeight - 1);
			// Subsample code 257 (disabled) writes 0; any other code writes 5.
			send(channel, 1692, (state.subsample == 257) ? 0x0 : 0x5);
		}

		// Free-run (99) is written as 0, any other timing as 1.
		if ((old == null) || (state.videoTiming != old.videoTiming))
			send(channel, 1668,
			  (state.videoTiming == 99) ? 0 : 1);
		if ((old == null) || (state.lineDelay != old.lineDelay))
			send(channel, 1676, state.lineDelay);
		if ((old == null) || (state.frameDelay != old.frameDelay))
			send(channel, 1700, state.frameDelay);

		// Also rewritten when lineDelay changes, because the line period used to convert exposure
		// into lines depends on it.
		if ((old == null) || (state.videoMode != old.videoMode)
	  || (state.lineDelay != old.lineDelay) || (state.exposure != old.exposure)) {
			if (state.videoMode == 114) {
				double linePeriod = infoLinePeriod(state) / 1e3;
				// Exposure in lines, sent as a start row counted from the bottom: height 480 and
				// 10 ms at 0.04 ms per line gives 250 lines and a value of 229.
				int inttime = IntX.round(state.exposure / linePeriod);
				send(channel, 4108,
				  state.aoiHeight - 1 - inttime);
			} else
				send(channel, 4108, 0);
		}

		// Trigger delay is converted to pixel-clock counts; the widget limit of 255/PIXELCLK keeps
		// the count at most 255.
		if ((old == null) || (state.lineDelay != old.lineDelay)
		  || (state.trigDelay != old.trigDelay))
			send(channel, 1672,
			  IntX.round(state.trigDelay * state.PIXELCLK));

		// Rolling shutter (114) is written as 0 and any other mode as 1.
		if ((old == null) || (state.videoMode != old.videoMode))
			send(channel, 1696,
			  state.videoMode == 114 ? 0 : 1);

		// The superclass result is returned as this method's result.
		return super.camUploadState(channel, state, old);
	}


	// Download the state from the camera.

	@Override
	protected void camDownloadState(CameraState state2) throws SerialControlException
	{
		IntevacMicrovistaState state = (IntevacMicrovistaState) state2;

		long value;

		// Only the packed flags, histogram equalization, setup and auto exposure are read back;
		// AOI, timing and delay fields keep their values in state.
		value = query(1024);
		state.testPat = (value & 0x2) != 0 ? 1 : 0;
		state.offsetComp = (value & 0x8) != 0 ? 1 : 0;
		state.gainComp = (value & 0x10) != 0 ? 1 : 0;
		state.badComp = (value & 0x20) != 0 ? 1 : 0;
		state.horzFlip = (value & 0x10000) != 0 ? 1 : 0;

		value = query(4);
		// Only the 0x2000 bit of register 4 is used, matching the single bit camUploadState writes
		// there.
		state.histEqual = (value & 0x2000) != 0 ? 1 : 0;

		state.setup = (int) query(1232);
		state.agc = (int) query(4244);

		super.camDownloadState(state);
		return;
	}


	// Send a write command for the given address with a single integer
	// argument.  Retry as often as the state specifies, but only when using
	// the serial channel.

	private void send(OutputStream channel, int address, int argument)
	  throws SerialControlException
	{
		int i;

		// Counts down from state.retries, so there are at most retries + 1 attempts, each a full
		// send with its own timeout.
		for (i = state.retries; true; i--) {
			try {
				sendOnce(channel, address, argument);
				return;
			} catch(SerialControlException e) {
				// A non-null channel gets no reply to check, so its failures are rethrown at once
				// without retrying.
				if (channel != null)
					throw e;
				if (i <= 0)
					throw e;
			}
		}
	}


	// Send a write command for the given address with a single integer
	// argument.

	private void sendOnce(OutputStream channel, int address, int argument)
	  throws SerialControlException
	{
		final int SIZEOUT = 20;

		// A write packet is SIZEOUT (20) bytes: a fixed 12-byte header, then the address and the
		// argument.
		byte[] bufOut = new byte[SIZEOUT];
		byte[] bufIn = null;

		long datum;
		int i, j;

		// Compile.

		i = 0;
		bufOut[i++] = (byte) 0xca;
		bufOut[i++] = (byte) 0x00;
		bufOut[i++] = (byte) 0x63;
		bufOut[i++] = (byte) 0x00;
		bufOut[i++] = (byte) 0x08;
		bufOut[i++] = (byte) 0x00;
		bufOut[i++] = (byte) 0x0a;
		bufOut[i++] = (byte) 0x00;
		bufOut[i++] = (byte) 0x00;
		bufOut[i++] = (byte) 0x00;
		bufOut[i++] = (byte) 0x00;
		bufOut[i++] = (byte) 0x00;
		// Address and argument are stored little-endian, lowest byte first, at offsets 12 to 15
		// and 16 to 19.
		bufOut[i++] = (byte) (address >> 0);
		bufOut[i++] = (byte) (address >> 8);
		bufOut[i++] = (byte) (address >> 16);
		bufOut[i++] = (byte) (address >> 24);
		bufOut[i++] = (byte) (argument >> 0);
		bufOut[i++] = (byte) (argument >> 8);
		bufOut[i++] = (byte) (argument >> 16);
		bufOut[i++] = (byte) (argument >> 24);

		// Checksum over all bytes, stored in bytes 8 and 9.

		for (i = j = 0; i < SIZEOUT; i++)
			j += bufOut[i] & 0xff;

		// Bytes 8 and 9 are still zero while summing, so they do not count toward their own
		// checksum; only the low 16 bits of the sum are kept, e.g. 0x1F3 is stored as 0xF3 then
		// 0x01.
		bufOut[8] = (byte) (j >> 0);
		bufOut[9] = (byte) (j >> 8);

		// If 'channel' is null then we're using the normal serial channel.

		if (channel != null) {
			try {
				// With an explicit stream the packet is written without waiting for any reply.
				channel.write(bufOut);
			} catch(IOException e) {
				throw new SerialControlException(-22,
				  errorMessage(SerialControlException.mesgIO, e.getMessage()));
			}
		} else {
			// Drains and discards any bytes already received so that a stale reply is not taken as
			// the answer to this packet.
			rs232.rcvPollAndQueue();
			rs232.rcvQueueRemoveAllElements();
			rs232.xmt(bufOut);
			logXmt(bufOut);
			long tag1 = System.currentTimeMillis();
			// Polls until the first queued element holds at least SIZEOUT bytes or state.timeout
			// milliseconds pass; merging joins partial reads into one element.
			while ((tag1 + state.timeout) > System.currentTimeMillis()) {
				rs232.rcvPollAndQueue();
				rs232.rcvMergeElements();
				if ((rs232.rcvQueueSize() <= 0)
				  || (rs232.rcvQueueElementAt(0).length < SIZEOUT))
				{
					// Sleeps 2 ms during the first 100 ms of waiting and 10 ms after that; the
					// status panel is tickled on each wait.
					rs232.sleep((System.currentTimeMillis() - tag1) < 100 ? 2 : 10);
					if (pan_status != null) {
						pan_status.tickle();
					}
				} else
					break;
			}
			// Merges again after a timeout so that a reply arriving in the last poll is still seen
			// as one element.
			rs232.rcvMergeElements();

			if (rs232.rcvQueueSize() == 0)
				throw new SerialControlException(-20,
				  errorMessage(SerialControlException.mesgNoResponse, bufOut));

			bufIn = rs232.rcvQueueElementAt(0);
			logRcv(bufIn);
			rs232.rcvQueueRemoveElementAt(0);
			// The reply must be exactly SIZEOUT bytes and carry the fixed values checked at
			// offsets 0, 4 and 5; a longer merged element is rejected as a bad response.
			if (!((bufIn.length == SIZEOUT)
			  && ((bufIn[0] & 0xff) == 0xca)
			  && ((bufIn[4] & 0xff) == 0x08) && ((bufIn[5] & 0xff) == 0x00)))
				throw new SerialControlException(-15,
				  errorMessage(SerialControlException.mesgBadResponse, bufOut, bufIn));

			// Bytes 10 and 11 form a little-endian status word; any non-zero value is reported as
			// a negative acknowledgement.
			datum = (bufIn[10] & 0xff) | ((bufIn[11] & 0xff) << 8);
			if (datum != 0)
				throw new SerialControlException(-6,
				  errorMessage(SerialControlException.mesgNackError, bufOut, bufIn));
		}

		return;
	}


	// Send a query for the given address and return a long integer response.
	// Make the number of retries specified in the state.

	private long query(int address) throws SerialControlException
	{
		int i;

		// Unlike send, every failed attempt is retried until the count from state.retries is used
		// up.
		for (i = state.retries; true; i--) {
			try {
				return queryOnce(address);
			} catch(SerialControlException e) {
				if (i <= 0)
					throw e;
			}
		}
	}


	// Send a query for the given address and return a long integer response.

	private long queryOnce(int address) throws SerialControlException
	{
		// A query packet is the 16-byte header and address; the reply is 20 bytes with the value
		// in its last four.
		final int SIZEOUT = 16;
		final int SIZEIN = 20;

		byte[] bufOut = new byte[SIZEOUT];
		byte[] bufIn = null;

		long datum;
		int i, j;

		// Compile.

		i = 0;
		bufOut[i++] = (byte) 0xca;
		bufOut[i++] = (byte) 0x00;
		bufOut[i++] = (byte) 0x64;
		bufOut[i++] = (byte) 0x00;
		bufOut[i++] = (byte) 0x04;
		bufOut[i++] = (byte) 0x00;
		bufOut[i++] = (byte) 0x0a;
		bufOut[i++] = (byte) 0x00;
		bufOut[i++] = (byte) 0x00;
		bufOut[i++] = (byte) 0x00;
		bufOut[i++] = (byte) 0x00;
		bufOut[i++] = (byte) 0x00;
		// The address is stored little-endian at offsets 12 to 15, the same place as in a write
		// packet.
		bufOut[i++] = (byte) (address >> 0);
		bufOut[i++] = (byte) (address >> 8);
		bufOut[i++] = (byte) (address >> 16);
		bufOut[i++] = (byte) (address >> 24);

		// Checksum over all bytes, stored in bytes 8 and 9.

		for (i = j = 0; i < SIZEOUT; i++)
			j += bufOut[i] & 0xff;

		bufOut[8] = (byte) (j >> 0);
		bufOut[9] = (byte) (j >> 8);

		// Same flush, wait and merge sequence as the serial path in sendOnce, waiting for SIZEIN
		// bytes instead.
		rs232.rcvPollAndQueue();
		rs232.rcvQueueRemoveAllElements();
		rs232.xmt(bufOut);
		logXmt(bufOut);
		long tag1 = System.currentTimeMillis();
		while ((tag1 + state.timeout) > System.currentTimeMillis()) {
			rs232.rcvPollAndQueue();
			rs232.rcvMergeElements();
			if ((rs232.rcvQueueSize() <= 0)
			  || (rs232.rcvQueueElementAt(0).length < SIZEIN))
			{
				rs232.sleep((System.currentTimeMillis() - tag1) < 100 ? 2 : 10);
				if (pan_status != null) {
					pan_status.tickle();
				}
			} else
				break;
		}
		rs232.rcvMergeElements();

		if (rs232.rcvQueueSize() == 0)
			throw new SerialControlException(-20,
			  errorMessage(SerialControlException.mesgNoResponse, bufOut));

		bufIn = rs232.rcvQueueElementAt(0);
		logRcv(bufIn);
		rs232.rcvQueueRemoveElementAt(0);
		// The reply is checked at the same offsets as a write reply, including the same value at
		// offset 4 that a write reply must carry.
		if (!((bufIn.length == SIZEIN)
		  && ((bufIn[0] & 0xff) == 0xca)
		  && ((bufIn[4] & 0xff) == 0x08) && ((bufIn[5] & 0xff) == 0x00)))
			throw new SerialControlException(-15,
			  errorMessage(SerialControlException.mesgBadResponse, bufOut, bufIn));

		datum = (bufIn[10] & 0xff) | ((bufIn[11] & 0xff) << 8);
		if (datum != 0)
			throw new SerialControlException(-6,
			  errorMessage(SerialControlException.mesgNackError, bufOut, bufIn));

		// The value is rebuilt little-endian from bytes 16 to 19 into a long, so it is never
		// negative: bytes 0x34, 0x12, 0, 0 give 0x1234.
		datum = 0;
		datum |= ((long) (bufIn[16] & 0xff)) << 0;
		datum |= ((long) (bufIn[17] & 0xff)) << 8;
		datum |= ((long) (bufIn[18] & 0xff)) << 16;
		datum |= ((long) (bufIn[19] & 0xff)) << 24;

		return datum;
	}


	// Handles the action of a user-interface component.

	@Override
	public void muiAction(Object component, Object object, Object param)
	{
		// Miscellaneous components.

		if (component == card) {
			// A card change only re-runs enabling, which also shows or hides the exposure box; no
			// input is harvested.
			setMuiDisable(state);
			return;
		}

		// Global actions that occur on all user actions.

		if (component instanceof MuiInput)
			getMuiInput(component);

		// Handle the action by invoking the super class' method.

		super.muiAction1(component, object);
		// Other widgets were first harvested through the one-argument getMuiInput and are then
		// handed to the superclass action handler.
		return;
	}


	// Sets the camera state, unless it equals the current one.

	public void setState(IntevacMicrovistaState state)
	{
		// An equal state returns at once, so the camera is not touched.
		if (this.state.equals(state))
			return;
		// Copies into the panel's own state object rather than keeping the caller's, then hands
		// that object to the superclass.
		state.copy(state, this.state);
		super.setCameraState(this.state);
		return;
	}


	// Returns a clone of the camera state.

	public IntevacMicrovistaState getState()
	{
		// Returns a clone, so callers can change the result without touching the panel's state.
		return (IntevacMicrovistaState) state.clone();
	}


	// Discovery functions.

	double infoLinePeriod(CameraState state1)
	{
		IntevacMicrovistaState state = (IntevacMicrovistaState) state1;
		// Clocks per line are a fixed 152 plus lineDelay plus aoiWidth, divided by PIXELCLK; the
		// 1e3 and 1e6 scaling by callers treats this result as microseconds.
		return (152 + state.lineDelay) / state.PIXELCLK
		  + state.aoiWidth / state.PIXELCLK;
	}

	double infoReadoutTime(CameraState state1)
	{
		IntevacMicrovistaState state = (IntevacMicrovistaState) state1;
		// Converts the line period to seconds, so readout time is aoiHeight lines in seconds: 480
		// lines at 40 microseconds gives 0.0192 s.
		double linePeriod = infoLinePeriod(state) / 1e6;
		return state.aoiHeight * linePeriod;
	}

}
