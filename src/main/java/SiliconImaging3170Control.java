/*
 * Builds the Swing control panel for Silicon Imaging 3170 and 3171 cameras and translates between
 * its widgets, a SiliconImaging3170State and the camera's serial commands. Each widget is bound to
 * a state field. getMuiInput copies widget values into the state, setStateConstraints and
 * setMuiConstraints clamp related fields against each other using the line period from
 * infoLinePeriod, and setMuiInput writes the state back into the widgets. camUploadState turns the
 * state into hex register commands, sending only the groups that differ from the last uploaded
 * state. camDownloadState and camDownloadDataStream rebuild the state from a register dump or from
 * a saved command stream.
 */
import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.OutputStream;
import java.util.StringTokenizer;

/**
 * Extends the Class 1 control with this model's widgets, its limits on sensor size and timing, and
 * its register encoding; most overrides finish by calling the superclass version.
 */
class SiliconImaging3170Control extends SiliconImagingClass1Control {

	/**
	 * Tabbed container whose card names ("Port", "Gain", ...) are matched by name in showAndTell
	 * and setMuiDisable.
	 */
	MuiCard			card;
	/**
	 * Shows the exposure box under the cards when set to true and an empty panel when set to
	 * false.
	 */
	MuiFlip			flp_panexp;

	MuiListInput		lst_gain, lst_rgain, lst_ggain, lst_bgain;
	MuiListInput		lst_windowMode, lst_videoMode, lst_expMode;
	MuiNumInput		ni_aoiTop, ni_aoiWidth, ni_aoiLeft, ni_aoiHeight, ni_pixelclk,
					ni_extendedH, ni_framePeriod, ni_exposure, ni_frameexposure;
	MuiButton		btn_trigger, btn_pause;
	MuiButton		btn_lower, btn_higher;
	/**
	 * Switches between the short-exposure and frame-exposure editors, keyed by the same 's' and
	 * 'f' characters stored in state.expMode.
	 */
	MuiFlip 		flip_exp;
	
	/**
	 * Set from the model string; enables the long-exposure choice, the Shorter/Longer buttons and
	 * the extra "lp00" sent in short-exposure uploads.
	 */
	boolean			isSI3170;
	/**
	 * Set from the model string; selects the 3.6864 reference clock, forces short exposure and
	 * adds an init command in camInit.
	 */
	boolean			isSI3171;
	
	/**
	 * Reference frequency passed to ICS307 and ICS307i when converting between the pixel clock and
	 * its clock register code.
	 */
	double			refClockFreq = 14.318;
	/**
	 * Base clocks per line. The line period is clksPerLine / pixelclk plus extendedLineTime, and
	 * the ly9602 register holds clksPerLine plus the extra clocks.
	 */
	int			clksPerLine  = 2100;

public SiliconImaging3170Control(
			MuiInputee		parent,
			SiliconImaging3170State	state,
			SerialControlParms	p,
			String			name,
			String			model,
			String			options,
			SerialControl		ctl,
			int			flags
) {

	super(parent, (SiliconImagingClass1State)state, p, name, model, options, ctl, flags);

	// Model detection is a substring test, so both this block and the next run in order when the
	// model string contains both numbers.
	if (model.indexOf("3170") >= 0) {
		isSI3170 = true;
		refClockFreq = 14.318;
		clksPerLine  = 2100;
		clksPerLine  = 2124;
	}
	if (model.indexOf("3171") >= 0) {
		isSI3171 = true;
		refClockFreq = 3.6864;
		clksPerLine  = 2124;
		// Only "Short Exp." is offered on this model (see the expMode list below), so the state is
		// forced to match it.
		state.expMode = 's';
	}

	MoiFrases frases = new MoiFrases(getClass());

	/*
	 * Instantiate primary widgets.
	 */
	String	icIdent = "Identification, as reported by the camera.";
	String	infStat = "Status, as reported by the camera.";
	String	infManl = "See the Silicon Imaging camera's manual for more information.";
	String	adTip = "Adjustment of the camera's operating mode.";

	// The pixel clock range is 40 to 100 in the state's frequency unit; setStateConstraints later
	// snaps the value to a frequency the clock chip can produce.
	ni_pixelclk = new MuiNumInput (
			this,
			frases,
			"Pixel Clock",
			null,
			new RefDblVar (state.pixelclk),
			new MoiConstraintDblFreq (40d, 100d),
			new MoiStrDblFreq (102, 3, MuiStyle.intWidth,
				1572864, 1048576, 1048576),
			new MoiIncDecDbl (1),
			MuiStyle.intWidth,
			-1069481984
	);
	ni_pixelclk.setTip(frases, adTip + "  " + infManl);

	// List values are stored in state.gain as the plain factors 1, 2, 4 and 8; codeGain maps them
	// to register codes 0 to 3.
	lst_gain = new MuiListInput(
			this,
			new RefIntVar(state.gain),
			frases,
			"Global Gain",
			MuiStyle.intWidth,
			true,
			0
	);
	lst_gain.addItem(frases, "1.0",  1);
	lst_gain.addItem(frases, "2.0",  2);
	lst_gain.addItem(frases, "4.0",  4);
	lst_gain.addItem(frases, "8.0",  8);
	lst_gain.fixVar();

	// Colour gains are stored as tenths (10 = 1.0, 20 = 2.0); codeRGBGain maps 10, 12, 14 and 20
	// to register codes 0 to 3.
	lst_rgain = new MuiListInput(
			this,
			new RefIntVar(state.rgbgain[0]),
			frases,
			"Red Gain",
			MuiStyle.intWidth,
			true,
			0
	);
	lst_rgain.addItem(frases, "1.0", 10);
	lst_rgain.addItem(frases, "1.2", 12);
	lst_rgain.addItem(frases, "1.4", 14);
	lst_rgain.addItem(frases, "2.0", 20);
	lst_rgain.fixVar();

	lst_ggain = new MuiListInput(
			this,
			new RefIntVar(state.rgbgain[1]),
			frases,
			"Green Gain",
			MuiStyle.intWidth,
			true,
			0
	);
	lst_ggain.addItem(frases, "1.0", 10);
	lst_ggain.addItem(frases, "1.2", 12);
	lst_ggain.addItem(frases, "1.4", 14);
	lst_ggain.addItem(frases, "2.0", 20);
	lst_ggain.fixVar();

	lst_bgain = new MuiListInput(
			this,
			new RefIntVar(state.rgbgain[2]),
			frases,
			"Blue Gain",
			MuiStyle.intWidth,
			true,
			0
	);
	lst_bgain.addItem(frases, "1.0", 10);
	lst_bgain.addItem(frases, "1.2", 12);
	lst_bgain.addItem(frases, "1.4", 14);
	lst_bgain.addItem(frases, "2.0", 20);
	lst_bgain.fixVar();

	lst_gain .setTip(frases, adTip + "  " + infManl);
	lst_rgain.setTip(frases, adTip + "  " + infManl);
	lst_ggain.setTip(frases, adTip + "  " + infManl);
	lst_bgain.setTip(frases, adTip + "  " + infManl);

	// Horizontal AOI values move in steps of 4 pixels across a 2048-pixel row, so Left stops at
	// 2044 and leaves room for the minimum width of 4.
	ni_aoiLeft = new MuiNumInput (
			this,
			frases,
			"AOI Left",
			null,
			new RefIntVar(state.aoiLeft),
			new MoiConstraintLongMod(0, 2048 - 4, 4),
			new MoiStrLong (10),
			new MoiIncDecLong(4),
			MuiStyle.intWidth,
			-1069481984
	);

	ni_aoiWidth = new MuiNumInput (
			this,
			frases,
			"AOI Width",
			null,
			new RefIntVar(state.aoiWidth),
			new MoiConstraintLongMod(4, 2048, 4),
			new MoiStrLong (10),
			new MoiIncDecLong(4),
			MuiStyle.intWidth,
			-1069481984
	);

	// Vertical AOI values move in steps of 6 rows across 1536 rows; camUploadState divides top and
	// bottom by 6 for the lyd601 and lyd801 registers.
	ni_aoiTop = new MuiNumInput (
			this,
			frases,
			"AOI Top",
			null,
			new RefIntVar(state.aoiTop),
			new MoiConstraintLongMod(0, 1536 - 6, 6),
			new MoiStrLong (10),
			new MoiIncDecLong(6),
			MuiStyle.intWidth,
			-1069481984
	);

	ni_aoiHeight = new MuiNumInput (
			this,
			frases,
			"AOI Height",
			null,
			new RefIntVar(state.aoiHeight),
			new MoiConstraintLongMod(6, 1536, 6),
			new MoiStrLong (10),
			new MoiIncDecLong(6),
			MuiStyle.intWidth,
			-1069481984
	);

	ni_aoiLeft.setTip(frases, adTip + "  " + infManl);
	ni_aoiTop.setTip(frases, adTip + "  " + infManl);
	ni_aoiWidth.setTip(frases, adTip + "  " + infManl);
	ni_aoiHeight.setTip(frases, adTip + "  " + infManl);

	// Items store the characters 'f' and 'w' as ints. Full frame makes setStateConstraints force
	// the AOI to the whole 2048 by 1536 sensor.
	lst_windowMode = new MuiListInput(
			this,
			new RefIntVar(state.windowMode),
			frases,
			"Window Mode",
			MuiStyle.intWidth,
			true,
			0
	);
	lst_windowMode.addItem(frases, "Full Frame",	'f');
	lst_windowMode.addItem(frases, "Window",		'w');
	lst_windowMode.fixVar();

	lst_windowMode.setTip(frases, adTip + "  " + infManl);

	lst_videoMode = new MuiListInput(
			this,
			new RefIntVar(state.videoMode),
			frases,
			"Video Mode",
			MuiStyle.intWidth,
			true,
			0
	);
	lst_videoMode.addItem(frases, "Continuous",	'c');
	lst_videoMode.addItem(frases, "Single Shot",	's');
	lst_videoMode.fixVar();

	lst_videoMode.setTip(frases, adTip + "  " + infManl);

	// The long-exposure item exists only on the 3170; its value 'f' selects the frame-exposure
	// editor and the lp frame-count command.
	lst_expMode = new MuiListInput(
			this,
			new RefIntVar(state.expMode),
			frases,
			"Exposure Mode",
			MuiStyle.intWidth,
			true,
			0
	);
	lst_expMode.addItem(frases, "Short Exp.",	's');
	if (isSI3170)
	lst_expMode.addItem(frases, "Long Exp.",	'f');
	lst_expMode.fixVar();

	lst_expMode.setTip(frases, adTip + "  " + infManl);

	// The upper limit given here is replaced in setMuiConstraints by one that depends on the pixel
	// clock.
	ni_extendedH = new MuiNumInput (
			this,
			frases,
			"Extended H",
			null,
			new RefDblVar(state.extendedLineTime),
			new MoiConstraintDblTime (0d, 0.000255d),
			new MoiStrDblTime (
				102,
				3,
				MuiStyle.intWidth,
				131075,
				1, 1
			),
			new MoiIncDecDbl(10),
			MuiStyle.intWidth,
			-1069481984
	);
	ni_extendedH.setTip(frases, adTip + "  " + infManl);

	// Edits exposure in short mode; its range and step count are reset in setMuiConstraints from
	// the line period and the window mode.
	ni_exposure = new MuiNumInput (
			this,
			frases,
			"Exposure",
			"Short Exposure",
			new RefDblVar(state.exposure),
			new MoiConstraintDblTime(0d, 200d,
				'i', 2048),
			new MoiStrDblTime (
				102,
				3,
				MuiStyle.intWidth,
				7,
				2, 2
			),
			new MoiIncDecDbl(1),
			MuiStyle.intWidth,
			-732889088
	);
	ni_exposure.setTip(frases, adTip + "  " + infManl);

	// Edits exposure in frame mode; setMuiConstraints resets its range to between one frame period
	// and the first multiple of the frame period that reaches 2550.
	ni_frameexposure = new MuiNumInput (
			this,
			frases,
			"Exposure",
			"Frame Exposure",
			new RefDblVar(state.frameexposure),
			new MoiConstraintDblTime(0d, 1d,
				'i', 2),
			new MoiStrDblTime (
				102,
				3,
				MuiStyle.intWidth,
				7,
				4, 2
			),
			new MoiIncDecDbl(1),
			MuiStyle.intWidth,
			-732889088
	);
	ni_frameexposure.setTip(frases, adTip + "  " + infManl);

	ni_framePeriod = new MuiNumInput (
			this,
			frases,
			"Frame Period",
			null,
			new RefDblVar(state.framePeriod),
			new MoiConstraintDblTime(0d, 200d,
				'i', 2048),
			new MoiStrDblTime (
				102,
				3,
				MuiStyle.intWidth,
				131079,
				2, 2
			),
			new MoiIncDecDbl(1),
			MuiStyle.intWidth,
			-732889088
	);
	ni_framePeriod.setTip(frases, adTip + "  " + infManl);
	
	btn_trigger = new MuiButton (
			this,
			frases,
			"Trigger",
			0,
			64
	);
	
	btn_pause = new MuiButton (
			this,
			frases,
			"Pause until Trigger",
			0,
			64
	);
	
	btn_trigger.setTip(frases, adTip + "  " + infManl);
	btn_pause.setTip(frases, adTip + "  " + infManl);
	
	// Shorter and Longer switch between the two exposure modes rather than changing a time; see
	// muiAction.
	btn_lower = new MuiButton (
			this,
			frases,
			"Exp. Shorter",
			64
	);
	
	btn_higher = new MuiButton (
			this,
			frases,
			"Exp. Longer",
			64
	);

	/*
	 * Harvest initial state from the state class.
	 */
	getMuiInput(state, null);
	setStateConstraints(null, state);

	/*
	 * Organize the parent panel's content.
	 */
	MuiPanel pck_chain  = new MuiPanel(new GridBagLayout());
	// Communication settings come from the superclass widgets and are stacked in one right-aligned
	// column.
	AwtX.gridBagAdd(pck_chain, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, pck_rs232parm);
	AwtX.gridBagAdd(pck_chain, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, lst_ctrlmode);
	AwtX.gridBagAdd(pck_chain, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, ni_retries);
	AwtX.gridBagAdd(pck_chain, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, lst_logging, MuiStyle.getScaledVerticalInsets(50));
	AwtX.gridBagAdd(pck_chain, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, btn_exportCommands, MuiStyle.getScaledVerticalInsets(25));
	
	
	MuiPanel pni_frameExp	= new MuiPanel (new GridBagLayout());
	AwtX.gridBagAdd(
			pni_frameExp, 0, GridBagConstraints.RELATIVE,
			1, 1, 1d, 0d,
			GridBagConstraints.EAST, GridBagConstraints.NONE,
			ni_frameexposure, new Insets(0, 0, 0, 0)
	);
	AwtX.gridBagAdd(
			pni_frameExp, 0, GridBagConstraints.RELATIVE,
			1, 1, 1d, 0d,
			GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL,
			ni_frameexposure.getScrollPot(), new Insets(0,0,0,0)
	);
	
	MuiPanel pni_exp		= new MuiPanel (new GridBagLayout());
	AwtX.gridBagAdd(
			pni_exp, 0, GridBagConstraints.RELATIVE,
			1, 1, 1d, 0d,
			GridBagConstraints.EAST, GridBagConstraints.NONE,
			ni_exposure, new Insets(0, 0, 0, 0)
	);
	AwtX.gridBagAdd(
			pni_exp, 0, GridBagConstraints.RELATIVE,
			1, 1, 1d, 0d,
			GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL,
			ni_exposure.getScrollPot(), new Insets(0,0,0,0)
	);
	
	// Both exposure panels are added, and setMuiConstraints shows the one matching state.expMode.
	flip_exp = new MuiFlip();
	flip_exp.addFlip('s', pni_exp);
	flip_exp.addFlip('f', pni_frameExp);

	MuiPanel pck_exposure = new MuiPanel(new GridBagLayout());
	AwtX.gridBagAdd(pck_exposure, 0, GridBagConstraints.RELATIVE, 2, 1, GridBagConstraints.EAST, ni_framePeriod);
	AwtX.gridBagAdd(pck_exposure, 0, GridBagConstraints.RELATIVE, 2, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, ni_framePeriod.getScrollPot(), new Insets(0,0,0,0));
	AwtX.gridBagAdd(pck_exposure, 0, GridBagConstraints.RELATIVE, 2, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, flip_exp, MuiStyle.getScaledVerticalInsets(25));
	AwtX.gridBagAdd(pck_exposure, 0, GridBagConstraints.RELATIVE, 1, 1, 1d, 0d, GridBagConstraints.EAST, GridBagConstraints.NONE, on_expMult50);
	AwtX.gridBagAdd(pck_exposure, 1, GridBagConstraints.RELATIVE, 1, 1, 1d, 0d, GridBagConstraints.WEST, GridBagConstraints.NONE, on_expMult60);
	// The Shorter/Longer buttons are placed only on the 3170, since the 3171 has a single exposure
	// mode.
	if (isSI3170) {
	AwtX.gridBagAdd(pck_exposure, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, btn_lower);
	AwtX.gridBagAdd(pck_exposure, 1, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.WEST, btn_higher);
	}

	// Only the window mode, top and height are placed on the AOI card; left and width are never
	// enabled in setMuiDisable.
	MuiPanel pck_aoi = new MuiPanel(new GridBagLayout());
	AwtX.gridBagAdd(pck_aoi, 0, GridBagConstraints.RELATIVE, 2, 1, GridBagConstraints.EAST, lst_windowMode);
	AwtX.gridBagAdd(pck_aoi, 0, GridBagConstraints.RELATIVE, 2, 1, GridBagConstraints.EAST, ni_aoiTop);
	AwtX.gridBagAdd(pck_aoi, 0, GridBagConstraints.RELATIVE, 2, 1, GridBagConstraints.EAST, ni_aoiHeight);

	MuiPanel pck_timing = new MuiPanel(new GridBagLayout());
	AwtX.gridBagAdd(pck_timing, 0, GridBagConstraints.RELATIVE, 2, 1, GridBagConstraints.EAST, lst_videoMode);
	AwtX.gridBagAdd(pck_timing, 0, GridBagConstraints.RELATIVE, 2, 1, GridBagConstraints.EAST, lst_expMode);
	AwtX.gridBagAdd(pck_timing, 0, GridBagConstraints.RELATIVE, 2, 1, GridBagConstraints.EAST, ni_pixelclk);
	AwtX.gridBagAdd(pck_timing, 0, GridBagConstraints.RELATIVE, 2, 1, GridBagConstraints.EAST, ni_extendedH);
	AwtX.gridBagAdd(pck_timing, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_pause, MuiStyle.getScaledVerticalInsets(50));
	// An options string containing "NoTrigger" leaves the trigger button off the timing card.
	if (options.indexOf("NoTrigger") < 0)
	AwtX.gridBagAdd(pck_timing, 1, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, btn_trigger, MuiStyle.getScaledVerticalInsets(50));

	MuiPanel pck_gain = new MuiPanel(new GridBagLayout());
	AwtX.gridBagAdd(pck_gain, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, lst_gain);
	AwtX.gridBagAdd(pck_gain, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, lst_rgain);
	AwtX.gridBagAdd(pck_gain, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, lst_ggain);
	AwtX.gridBagAdd(pck_gain, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, lst_bgain);

	MuiPanel pck_info  = new MuiPanel(new GridBagLayout());
	AwtX.gridBagAdd(pck_info, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, txt_firmware);
	AwtX.gridBagAdd(pck_info, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, txt_sensortag);
	AwtX.gridBagAdd(pck_info, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, txt_chipmode);
	AwtX.gridBagAdd(pck_info, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, txt_chipid);
	AwtX.gridBagAdd(pck_info, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, txt_cameraid);

	MuiPanel pck_misc  = new MuiPanel(new GridBagLayout());
	AwtX.gridBagAdd(pck_misc, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, txt_rawcommand);
	// Save and load buttons are added only when the superclass has created them.
	if (btn_save != null)
	AwtX.gridBagAdd(pck_misc, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, btn_save);
	if (btn_load != null)
	AwtX.gridBagAdd(pck_misc, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, btn_load);

	card = new MuiCard(
			this,
			589824
	);
	// The first argument of each card is the name that setCard and getCurrentCardName use.
	card.addCard(frases, "Port",		"CamPort",	pck_chain,	"Communication");
	card.addCard(frases, "Gain",		"CamGain",	pck_gain,	"Gain");
	card.addCard(frases, "Timing",	"CamTiming",	pck_timing,	"Timing & Trigger");
	card.addCard(frases, "AOI",		"CamAOI",	pck_aoi,	"Area of Interest & Readout");
	card.addCard(frases, "Info",		"CamInfo",	pck_info,	"Information");
	card.addCard(frases, "Misc",		"CamMisc",	pck_misc,	"Miscellaneous");

	flp_panexp = new MuiFlip();
	flp_panexp.addFlip(false, new MuiPanel());
	// The exposure box is kept below the cards and shown only through flp_panexp.
	flp_panexp.addFlip(true, new MuiBox1(frases, "Exposure & Rate", pck_exposure, 3407872, 0.50));

	swingSetLayout(new BorderLayout());
	swingAdd("North", card);
	swingAdd("Center", flp_panexp);

	swingAdd("South", new MuiBox1(pan_status,3407872));

	// Callers that pass NOSHOWANDTELL must call showAndTell themselves before the serial port is
	// opened.
	if ((flags & NOSHOWANDTELL) == 0)
	showAndTell();
}

// ---------------------------------------------------------------------
public void showAndTell() {

	// Enables or disables widgets for the current channel state, then opens the serial link. If
	// that succeeds while the Port card is showing, it moves to the Gain card and reveals the
	// exposure box. An IllegalArgumentException from the card calls is ignored.
	setMuiDisable(state);

	rs232open(true);

	try {
		if (isChannelOpenOrOffline()
		&& card.getCurrentCardName().equals("Port")) {
			card.setCard("Gain");
			flp_panexp.setFlip(true);
		}
	} catch (IllegalArgumentException e) {}
}

protected void harvestCameraSettings(RefString refOut, Object refArg[]) {
	// Snapshots the exposure box and then every card from index 1 upward. The loop has no bound
	// and ends only when getCardComponent throws IllegalArgumentException, which the catch below
	// absorbs.
	snapSettings(refOut, refArg, flp_panexp);
	try {
	for (int i = 1;; i++) {
		snapSettings(refOut, refArg, card.getCardComponent(i));
	}
	} catch (IllegalArgumentException e) {}
}



/**
 * Makes the state fields agree with each other after the change made through invoker, which is
 * null for a full pass. It runs before setMuiConstraints, which narrows the widgets' own ranges.
 */
protected void setStateConstraints(Object invoker, CameraState generic) {
	SiliconImaging3170State state = (SiliconImaging3170State)generic;

	// Full frame overrides any AOI and sets the frame period to the sensor height plus 18 lines.
	// For example, with pixelclk 60, clksPerLine 2124 and no extended time, the line period is
	// 0.0354, giving a frame period of 1554 * 0.0354 = 55.0116.
	if (state.windowMode == 'f') {
		state.aoiLeft			= 0;
		state.aoiTop			= 0;
		state.aoiWidth			= 2048;
		state.aoiHeight			= 1536;

		double dblLineP		= infoLinePeriod(state) / 1e3;
		state.framePeriod		= (state.aoiHeight + 18) * dblLineP;
	} else {
		// In window mode, the field the user just edited keeps its value and the other field gives
		// way. For example, top 1200 with height 600 changed through ni_aoiTop shrinks the height
		// to 336, while the same values changed through ni_aoiHeight move the top to 936.
		state.aoiHeight = Math.min(state.aoiHeight, 1536);
		if (invoker == ni_aoiTop
		&&  state.aoiTop + state.aoiHeight > 1536)
			state.aoiHeight = 1536 - state.aoiTop;
		if (invoker == ni_aoiHeight
		&&  state.aoiTop + state.aoiHeight > 1536)
			state.aoiTop = 1536 - state.aoiHeight;
		// A catch-all for other invokers, such as null: the top is moved up so the window ends at
		// row 1536.
		if ( state.aoiTop + state.aoiHeight > 1536)
			state.aoiTop = 1536 - state.aoiHeight;

		if (invoker == ni_aoiLeft
		&&  state.aoiLeft + state.aoiWidth > 2048)
			state.aoiWidth = 2048 - state.aoiLeft;
		if (invoker == ni_aoiWidth
		&&  state.aoiLeft + state.aoiWidth > 2048)
			state.aoiLeft = 2048 - state.aoiWidth;
		if ( state.aoiLeft + state.aoiWidth > 2048)
			state.aoiLeft = 2048 - state.aoiWidth;
	}

	if (invoker == null
	||  invoker == ni_pixelclk) {
		// Encodes the requested clock and decodes it again, so the state holds the frequency the
		// clock chip will actually produce.
		state.pixelclk		= ICS307i(ICS307(state.pixelclk, refClockFreq), refClockFreq);
	}

	// A longer exposure pushes the frame period out to at least exposure plus 4 line periods. The
	// next block does the reverse, so whichever field was edited wins. With a null invoker, this
	// raise runs first and makes the following trim a no-op.
	if (invoker == null
	||  invoker == ni_exposure
	||  invoker == lst_windowMode)
	{
		double	dblLineP = infoLinePeriod(state) / 1000d;
		state.framePeriod = Math.max(state.framePeriod, state.exposure + 4 * dblLineP);
	}
	if (invoker == null
	||  invoker == ni_framePeriod
	||  invoker == lst_windowMode)
	{
		double	dblLineP = infoLinePeriod(state) / 1000d;
		state.exposure = Math.min(state.exposure, state.framePeriod - 4 * dblLineP);
	}
	// Full frame caps exposure at 1584 lines; with the 0.0354 line period above, that is 56.0736.
	if (state.windowMode == 'f')
	{
		double	dblLineP = infoLinePeriod(state) / 1000d;
		state.exposure = Math.min(state.exposure, 1584 * dblLineP);
	}
	
	// With a nonzero expMult, exposure is snapped to a multiple of 1000 / (2 * expMult). An
	// expMult of 50 gives steps of 10, and 60 gives steps of 8.333.
	if (state.expMult != 0)
	{
		state.exposure			= adjustToMultipleOfPeriod(
								state.exposure,
								1000D/(state.expMult*2),
								ni_exposure.getConstraints()
		);
	}
	
	// Frame exposure stays between one frame period and ceil(2550 / framePeriod) frame periods.
	// For a frame period of 55.0116, the bounds are 55.0116 and 47 * 55.0116 = 2585.55.
	state.frameexposure = Math.min(Math.ceil(2550/state.framePeriod)*state.framePeriod, Math.max(1*state.framePeriod, state.frameexposure));
	
	super.setStateConstraints(invoker, state);
}


/**
 * Rebuilds widget ranges and step sizes that depend on other fields, then clamps the matching
 * state fields into those ranges. As in setStateConstraints, a null invoker refreshes everything.
 */
protected void setMuiConstraints(Object invoker, CameraState generic) {
	SiliconImaging3170State state = (SiliconImaging3170State)generic;

	if (invoker == null
	||  invoker.equals(on_expMult50)
	||  invoker.equals(on_expMult60)
	) {
		// The step is swapped only when the step type is wrong, so repeated calls do not replace
		// the step object on every event.
		if (state.expMult != 0) {
			if (!(ni_exposure.getIncDec() instanceof MoiIncDecDblTime))
			ni_exposure.setIncDec(new MoiIncDecDblTime(1000D/(state.expMult*2)));
		} else
		if (ni_exposure.getIncDec() instanceof MoiIncDecDblTime) {
			ni_exposure.setIncDec(new MoiIncDecDbl(1));
		}

	}

	if (invoker == null
	||  invoker.equals(ni_pixelclk)
	) {
		double dMin = 0d;
		// The upper limit keeps clksPerLine + extendedLineTime * pixelclk, the ly9602 register
		// value, at or below 4095. At pixelclk 60 that is 1971 / 60 = 32.85.
		double dMax = (4095 - clksPerLine) / state.pixelclk;
		ni_extendedH.setConstraintsAndFix(new MoiConstraintDbl(dMin, dMax));
		state.extendedLineTime = Math.min(dMax, Math.max(dMin, state.extendedLineTime));
	}

	if (invoker == null
	||  invoker.equals(lst_windowMode)
	) {
		// Full frame drops the multiple-of-6 rule. In window mode the height is rounded down to a
		// multiple of 6, so 605 becomes 600.
		if (state.windowMode == 'f') {
			ni_aoiHeight.setConstraintsAndFix(new MoiConstraintLong(6, 1536));

			state.aoiHeight = Math.min(1536, Math.max(6, state.aoiHeight));
		} else {
			ni_aoiHeight.setConstraintsAndFix(new MoiConstraintLongMod(6, 1536, 6));
			state.aoiHeight = Math.min(1536, Math.max(6, state.aoiHeight));
			state.aoiHeight = 6*(state.aoiHeight/6);
		}
	}

	if (invoker == null
	||  invoker.equals(ni_pixelclk)
	||  invoker.equals(ni_aoiHeight)
	||  invoker.equals(ni_framePeriod)
	||  invoker.equals(ni_extendedH)
	||  invoker.equals(lst_windowMode)
	) {
		double	dblLineP = infoLinePeriod(state) / 1000d;
		// The frame period ranges from the AOI height plus 18 lines up to 4095 lines. The step
		// count 4096 - (height + 18) gives one step per line.
		ni_framePeriod.setConstraintsAndFix(new MoiConstraintDblTime((state.aoiHeight + 18) * dblLineP, 4095 * dblLineP, 'i', 4096 - (state.aoiHeight + 18)));
		state.framePeriod = Math.min(4095 * dblLineP, Math.max((state.aoiHeight + 18) * dblLineP, state.framePeriod));

		if (state.windowMode == 'f') {
		// Exposure spans 6 to 1584 lines in full frame (1579 steps) and 6 to 4091 lines in window
		// mode (4086 steps), matching getMinState and getMaxState.
		ni_exposure.setConstraintsAndFix(new MoiConstraintDblTime(6 * dblLineP, 1584 * dblLineP, 'i', 1579));
		state.exposure = Math.min(1584 * dblLineP, Math.max(6 * dblLineP, state.exposure));
		} else {
		ni_exposure.setConstraintsAndFix(new MoiConstraintDblTime(6 * dblLineP, 4091 * dblLineP, 'i', 4086));
		state.exposure = Math.min(4091 * dblLineP, Math.max(6 * dblLineP, state.exposure));
		}
		
		// Uses the same bounds as the frame exposure clamp in setStateConstraints, divided into
		// 255 steps.
		double nimin = 1*state.framePeriod;
		double nimax = Math.ceil(2550/state.framePeriod)*state.framePeriod;
		ni_frameexposure.setConstraintsAndFix(new MoiConstraintDblTime(nimin, nimax, 'i', 255));
		state.frameexposure = Math.min(nimax, Math.max(nimin, state.frameexposure));
	}

	if (invoker == null
	||  invoker.equals(lst_expMode)
	) {
		// Shows the exposure editor whose key matches the new expMode.
		flip_exp.setFlip(state.expMode);
	}

	

	super.setMuiConstraints(invoker, state);
}

protected void setMuiDisable(CameraState generic) {
	SiliconImaging3170State state = (SiliconImaging3170State)generic;
	// Every input is enabled only while the channel is open or offline; some also depend on
	// window, video or exposure mode.
	boolean doEnable = isChannelOpenOrOffline();
	isChannelOpen();

	ni_pixelclk.setActive(doEnable, 0);
	lst_gain.setActive(doEnable, 0);
	lst_rgain.setActive(doEnable, 0);
	lst_ggain.setActive(doEnable, 0);
	lst_bgain.setActive(doEnable, 0);

	lst_windowMode.setActive(doEnable, 0);

	lst_videoMode.setActive(doEnable, 0);
	lst_expMode.setActive(doEnable, 0);

	// AOI position is editable only in window mode.
	ni_aoiTop.setActive(doEnable && (state.windowMode == 'w'), 0);
	ni_aoiWidth.setActive(doEnable && (state.windowMode == 'w') ? false : false, 0);
	ni_aoiLeft.setActive(doEnable && (state.windowMode == 'w') ? false : false, 0);
	ni_aoiHeight.setActive(doEnable && (state.windowMode == 'w'), 0);

	ni_extendedH.setActive(doEnable, 0);
	ni_exposure.setActive(doEnable, 0);
	ni_frameexposure.setActive(doEnable, 0);
	// In full frame the frame period is derived from the sensor height, so it is locked.
	ni_framePeriod.setActive(doEnable && (state.windowMode == 'w'), 0);

	btn_trigger.setActive(doEnable, 0);
	// Pause is offered only in continuous video. Shorter is offered only in frame mode and Longer
	// only in short mode, so each button leads to the other mode.
	btn_pause.setActive(doEnable && (state.videoMode == 'c'), 0);
	btn_lower.setActive(doEnable && (state.expMode == 'f'), 0);
	btn_higher.setActive(doEnable && (state.expMode == 's'), 0);

	try {
		// The exposure box is hidden whenever the Port card is showing.
		flp_panexp.setFlip(!card.getCurrentCardName().equals("Port"));
	} catch (IllegalArgumentException e) {}

	super.setMuiDisable(state);
}



/**
 * Copies every widget value into the state. The block is skipped while lst_gain is still null, so
 * calls made before the constructor has built the widgets only reach the superclass.
 */
protected void getMuiInput(CameraState generic, Object o) {
	SiliconImaging3170State state = (SiliconImaging3170State)generic;

	if (lst_gain != null) {
		state.gain		= lst_gain.getTheVar().get();
		state.rgbgain[0]	= lst_rgain.getTheVar().get();
		state.rgbgain[1]	= lst_ggain.getTheVar().get();
		state.rgbgain[2]	= lst_bgain.getTheVar().get();
		state.windowMode	= lst_windowMode.getTheVar().get();
		state.videoMode	= lst_videoMode.getTheVar().get();
		state.expMode		= lst_expMode.getTheVar().get();

		state.pixelclk		= ((RefDbl)ni_pixelclk.getTheVar()).get();
		state.aoiLeft		= ((RefInt)ni_aoiLeft.getTheVar()).get();
		state.aoiWidth		= ((RefInt)ni_aoiWidth.getTheVar()).get();
		state.aoiTop		= ((RefInt)ni_aoiTop.getTheVar()).get();
		state.aoiHeight		= ((RefInt)ni_aoiHeight.getTheVar()).get();

		state.extendedLineTime	= ((RefDbl)ni_extendedH.getTheVar()).get();
		state.exposure		= ((RefDbl)ni_exposure.getTheVar()).get();
		state.frameexposure = ((RefDbl)ni_frameexposure.getTheVar()).get();
		state.framePeriod	= ((RefDbl)ni_framePeriod.getTheVar()).get();

	}
	super.getMuiInput(state, o);
}

/**
 * The reverse of getMuiInput: it pushes each state field into its widget, after constraints have
 * changed the state.
 */
protected void setMuiInput(CameraState generic) {
	SiliconImaging3170State state = (SiliconImaging3170State)generic;

	ni_pixelclk.updateVar(state.pixelclk);
	lst_gain.updateVar(state.gain);
	lst_rgain.updateVar(state.rgbgain[0]);
	lst_ggain.updateVar(state.rgbgain[1]);
	lst_bgain.updateVar(state.rgbgain[2]);

	lst_windowMode.updateVar(state.windowMode);
	lst_videoMode.updateVar(state.videoMode);
	lst_expMode.updateVar(state.expMode);

	ni_aoiTop.updateVar(state.aoiTop);
	ni_aoiWidth.updateVar(state.aoiWidth);
	ni_aoiLeft.updateVar(state.aoiLeft);
	ni_aoiHeight.updateVar(state.aoiHeight);

	ni_extendedH.updateVar(state.extendedLineTime);
	ni_exposure.updateVar(state.exposure);
	ni_frameexposure.updateVar(state.frameexposure);
	ni_framePeriod.updateVar(state.framePeriod);

	super.setMuiInput(generic);
}

// ---------------------------------------------------------------------
/*
 * Camera communication protocol routines.
 */
protected void camReset(boolean hard) throws SerialControlException {
	// Three carriage returns 20 apart, a 100 wait, then the receive queue is polled and emptied.
	// This keeps leftover replies from being read as answers to later commands.
	String reset = "\r";
	for (int i = 0; i < 3; i++) {
		rs232.xmt(StringX.getLowBytes(reset));
		logXmt(reset);
		rs232.sleep(20);
	}
	rs232.sleep(100);
	rs232.rcvPollAndQueue();
	rs232.rcvQueueRemoveAllElements();
	super.camReset(hard);
}

/**
 * Sends only the command groups whose fields differ from last, or everything when last is null.
 * Window and timing changes are bracketed by the "ly810100" write and the final ly8101 write.
 */
protected int camUploadState(
			OutputStream out,
			CameraState generic,
			CameraState ignore
) throws SerialControlException {
	SiliconImaging3170State state = (SiliconImaging3170State)generic;
	SiliconImaging3170State last  = (SiliconImaging3170State)ignore;
	String s;

	if (last == null
	||  state.pixelclk != last.pixelclk) {
		int iICS307Clk = ICS307(state.pixelclk, refClockFreq);
		// The 5 hex digits match the 20-bit mask applied when the status reply is read back in
		// camDownloadState.
		s = "lc2" + IntX.toLowerCaseHex(iICS307Clk, 5);
		send(out, s);
	}
	if (last == null
	||  state.gain != last.gain
	||  state.rgbgain[0] != last.rgbgain[0]
	||  state.rgbgain[1] != last.rgbgain[1]
	||  state.rgbgain[2] != last.rgbgain[2]) {
		// Four 2-digit codes in the order gain, red, green, blue. Gain 4 with colour gains 10, 12
		// and 20 gives "lyda0402000103".
		s =  "lyda04"
			+ IntX.toLowerCaseHex(codeGain(state.gain), 2)
			+ IntX.toLowerCaseHex(codeRGBGain(state.rgbgain[0]), 2)
			+ IntX.toLowerCaseHex(codeRGBGain(state.rgbgain[1]), 2)
			+ IntX.toLowerCaseHex(codeRGBGain(state.rgbgain[2]), 2);
		send(out, s);
	}

	// Tracks whether the "ly810100" command has already gone out in this upload, so it is sent at
	// most once and the last block knows a restart is needed.
	boolean sentSafety = false;

	if (last == null
	||  state.videoMode != last.videoMode
	||  state.windowMode != last.windowMode
	) {
		// Safety valve on for changing window.
		s = "ly810100";
		send(out, s);
		sentSafety = true;
	}
	if (   (last == null)
	||  state.windowMode != last.windowMode
	||  state.aoiLeft    != last.aoiLeft
	||  state.aoiTop     != last.aoiTop
	||  state.aoiWidth   != last.aoiWidth
	||  state.aoiHeight  != last.aoiHeight
	) {
		// Window registers are written only in window mode; full frame sends no AOI. Top 12 with
		// height 600 gives row registers 12 and 612, and block registers 12/6 = 2 and 612/6 - 1 =
		// 101.
		if (state.windowMode == 'w') {
			if (!sentSafety) {
				// Safety valve on.
				s = "ly810100";
				send(out, s);
				sentSafety = true;
			}
			// windows
			s = "lyb202" + toLowerCaseHexLowByteFirst(state.aoiTop, 4);
			send(out, s);
			s = "lyb402" + toLowerCaseHexLowByteFirst(state.aoiTop + state.aoiHeight, 4);
			send(out, s);
			s = "lyd601" + toLowerCaseHexLowByteFirst(state.aoiTop     / 6, 2);
			send(out, s);
			s = "lyd801" + toLowerCaseHexLowByteFirst((state.aoiTop + state.aoiHeight) / 6 - 1, 2);
			send(out, s);
		}
	}
	if (   (last == null)
	||  state.windowMode != last.windowMode
	||  state.pixelclk != last.pixelclk
	||  state.exposure           != last.exposure
	||  state.frameexposure           != last.frameexposure
	||  state.extendedLineTime != last.extendedLineTime
	||  state.expMode != last.expMode
	) {
		double	dblLineP = infoLinePeriod(state) / 1000d;
		// Short mode sends exposure as a whole number of lines, so 10 at a line period of 0.0354
		// becomes round(282.49) = 282. On the 3170, "lp00" is sent first so the frame count reads
		// back as zero.
		if (state.expMode == 's') {
			if (isSI3170)
			send(out, "lp00");
			s = "lyb802" + toLowerCaseHexLowByteFirst(IntX.round(state.exposure / dblLineP), 4);
			send(out, s);
		} else {
			// Frame mode fixes the line exposure at 4 and sends the frame exposure divided by 10
			// as a two-digit count, so 1000 becomes 100.
			s = "lyb802" + toLowerCaseHexLowByteFirst(4, 4);
			send(out, s);
			s = "lp" + toLowerCaseHexLowByteFirst(IntX.round(state.frameexposure / 10), 2);
			send(out, s);
		}
	}
	if (   (last == null)
	||  state.windowMode != last.windowMode
	||  state.pixelclk   != last.pixelclk
	||  state.framePeriod!= last.framePeriod
	||  state.extendedLineTime != last.extendedLineTime
	) {
		if (!sentSafety) {
			// Safety valve on.
			s = "ly810100";
			send(out, s);
			sentSafety = true;
		}
		double	dblLineP = infoLinePeriod(state) / 1000d;
		// The line length register holds clksPerLine plus the extended time in clocks; the frame
		// period is sent as a whole number of lines.
		s =  "ly9602" + toLowerCaseHexLowByteFirst(IntX.round(clksPerLine + state.extendedLineTime * state.pixelclk), 4);
		send(out, s);
		s =  "lyb602" + toLowerCaseHexLowByteFirst(IntX.round(state.framePeriod / dblLineP), 4);
		send(out, s);
	}
	// Runs when the video mode changed or a safety write went out, because the mode byte must then
	// be rewritten and the camera restarted.
	if (   (last == null)
	||  state.videoMode != last.videoMode
	||  sentSafety
	) {
		if (state.videoMode == 'c') {
			// In continuous mode, waits 1.5 frame periods before rewriting the mode byte;
			// getUploadDataPause reports the same figure.
			rs232.sleep(Math.max(0, (int)(state.framePeriod*1.5)));
		}

		// videoMode/videoStreamEnable, windowMode/videoEnable.
		s =   "ly8101"
			+ IntX.toLowerCaseHex(
				  (   (state.videoMode  == 's' ? (1 << 1) | (1 << 0) : 1 << 0 |             0)
					| 			  (state.windowMode == 'w' ? ((1 << 4) | (1 << 7)) : 0             )
				), 2
			);
		send(out, s);
		if (state.videoMode == 's') {
			// clock the rolling shutter.
			s = "f";
			send(out, s);
		} else {
			// start camera.
			s = "c";
			send(out, s);
		}
	}
	return super.camUploadState(out, state, last);
}

/**
 * Gain to register code; any value other than 1, 2, 4 or 8 encodes as 0, the code for 1.0.
 */
private int codeGain(int gain) {
	switch (gain) { case 1: return 0; case 2: return 1; case 4: return 2; case 8: return 3; }
	return 0;
}
/**
 * Inverse of codeGain; codes outside 0 to 3 decode to 0.
 */
private int codeGain1(int gain) {
	switch (gain) { case 0: return 1; case 1: return 2; case 2: return 4; case 3: return 8; }
	return 0;
}
/**
 * Colour gain in tenths to register code; unknown values encode as 0, the code for 1.0.
 */
private int codeRGBGain(int rgbgain) {
	switch (rgbgain) { case 10: return 0; case 12: return 1; case 14: return 2; case 20: return 3; }
	return 0;
}
/**
 * Inverse of codeRGBGain; codes outside 0 to 3 decode to 0.
 */
private int codeRGBGain1(int rgbgain) {
	switch (rgbgain) { case 0: return 10; case 1: return 12; case 2: return 14; case 3: return 20; }
	return 0;
}

protected void camInit(OutputStream out, boolean power) throws SerialControlException {
	// Only the 3171 gets this extra register write before the superclass initialisation.
	if (isSI3171)
	send(out, "lyd00101");

	super.camInit(out, power);
}

public int getUploadDataPause() {
	// 1.5 frame periods, clamped at zero; a frame period of 55.01 gives 82.
	return Math.max(0, (int)(((SiliconImaging3170State)state).framePeriod*1.5));
}

protected void camDownloadState(CameraState generic)
throws SerialControlException {
	SiliconImaging3170State state = (SiliconImaging3170State)generic;
	String [] lines;

	try {
	// Only the "110:" status line is used. Its first word is read as hex, masked to 20 bits and
	// converted back to a frequency; a malformed number becomes a bad-response error.
	lines = parseCRNL(query("status"));
	for (int i = 0; i < lines.length; i++) {
		String line = lines[i].toUpperCase();
		if (line.startsWith("110:")) {
			state.pixelclk = ICS307i(Integer.parseInt(stripFirstWord(line.substring(4)), 16) & 0xfffff, refClockFreq);
		}
	}
	} catch (NumberFormatException e) {
		throw new SerialControlException(-15,errorMessage(SerialControlException.mesgBadResponse, "status"));
	}

	try {
	lines = parseCRNL(query("dump"));
	// Reads the gain codes at 0xda to 0xdd and maps them back to gain values, the reverse of the
	// lyda04 command.
	state.gain	= codeGain1(readByte(lines, 0xda, 1));
	state.rgbgain[0]	= codeRGBGain1(readByte(lines, 0xdb, 1));
	state.rgbgain[1]	= codeRGBGain1(readByte(lines, 0xdc, 1));
	state.rgbgain[2]	= codeRGBGain1(readByte(lines, 0xdd, 1));

	// The pixel clock read from the status reply above is needed here, because both the extended
	// line time and the line period depend on it.
	state.extendedLineTime = (readByte(lines, 0x96, 2) - clksPerLine) / state.pixelclk;
	double	dblLineP = infoLinePeriod(state) / 1000d;
	state.exposure = readByte(lines, 0xb8, 2) * dblLineP;
	state.framePeriod = readByte(lines, 0xb6, 2) * dblLineP;

	// videoMode/videoStreamEnable, windowMode/videoEnable.
	int vm = readByte(lines, 0x81, 1);
	// Bit 1 means single shot, matching the mode byte written by camUploadState.
	state.videoMode  = (vm & (1 << 1)) == (1 << 1) ? 's' : 'c';
	// The two tests together reduce to bit 4 being clear; whenever bit 4 is set, the result is
	// 'w'.
	if ((vm & ((1 << 7) | (1 << 4))) != ((1 << 7) | (1 << 4))
	&&  (vm & (1 << 4)) != (1 << 4)
	) {
		state.windowMode = 'f';
	} else {
		state.windowMode = 'w';
	}

	state.chipmode = (vm & (1<<0))==(1<<0)?"Run":"Pgm";

	// AOI registers are read only in window mode, and the height is bottom minus top.
	if (state.windowMode == 'w') {
		// windows
		state.aoiTop   = readByte(lines, 0xb2, 2) * 1;
		state.aoiHeight= readByte(lines, 0xb4, 2) * 1 - state.aoiTop;
	}
	} catch (NumberFormatException e) {
		throw new SerialControlException(-15,errorMessage(SerialControlException.mesgBadResponse, "dump"));
	} catch (StringIndexOutOfBoundsException e) {
		throw new SerialControlException(-15,errorMessage(SerialControlException.mesgBadResponse, "dump"));
	}

	super.camDownloadState(state);
}

protected boolean camUploadDataStream(byte [] b) throws SerialControlException {
	return false;
}

/**
 * Replays a command stream of the form camUploadState writes, split on carriage returns and
 * lowercased, and sets the state from each recognised command. Any parse failure aborts with a
 * bad-response error naming the token.
 */
protected boolean camDownloadDataStream(byte [] data, CameraState generic) throws SerialControlException {

	SiliconImaging3170State state = (SiliconImaging3170State)generic;
	// The -1 values mean "not seen"; the fields that depend on several commands are set only after
	// every token has been read.
	int aoiTop = -1, aoiBottom = -1, vidMode = -1;
	int expFrames = -1, expLines = -1;
	for (StringTokenizer st = new StringTokenizer(new String(data), "\r", false);
	     st.hasMoreTokens();
	) {
		String stok = st.nextToken().toLowerCase();
		try {
			// The bare start commands carry the video mode: "c" is continuous and "f" is single
			// shot.
			if (stok.equals("c")) vidMode = 'c';
			if (stok.equals("f")) vidMode = 's';

			if (stok.startsWith("lc2")) {
				// Pixel Clock
				state.pixelclk = ICS307i(Integer.parseInt(stok.substring(3), 16), refClockFreq);
			}
			if (stok.startsWith("lyda04")) {
				long lyda = Long.parseLong(stok.substring(6), 16);
				state.gain	= codeGain1((int)(0xff & (lyda >> 24)));
				state.rgbgain[0] = codeRGBGain1((int)(0xff & (lyda >> 16)));
				state.rgbgain[1] = codeRGBGain1((int)(0xff & (lyda >>  8)));
				state.rgbgain[2] = codeRGBGain1((int)(0xff & (lyda >>  0)));
			}
			if (stok.startsWith("ly810100")) {
				// safety valve on
			}
			if (stok.startsWith("lyb202")) {
				aoiTop = parseIntLowByteFirst(stok.substring(6), 16);
			}
			if (stok.startsWith("lyb402")) {
				aoiBottom = parseIntLowByteFirst(stok.substring(6), 16);
			}
			if (stok.startsWith("lyb601")) {
			}
			if (stok.startsWith("lyb801")) {
			}
			if (stok.startsWith("lp")) {
				expFrames = parseIntLowByteFirst(stok.substring(2), 16);
			}
			if (stok.startsWith("lyb802")) {
				expLines = parseIntLowByteFirst(stok.substring(6), 16);
			}
			if (stok.startsWith("ly9602")) {
				state.extendedLineTime = (parseIntLowByteFirst(stok.substring(6), 16) - clksPerLine)
							/ state.pixelclk;
			}
			if (stok.startsWith("lyb602")) {
				state.framePeriod = parseIntLowByteFirst(stok.substring(6), 16) * (infoLinePeriod(state) / 1000d);
			}
			// Window mode is decoded only from the high nibble, so 0x93 and 0x91 both read as 'w'
			// and 0x01 reads as 'f'.
			if (stok.startsWith("ly8101")) {
				int	f = Integer.parseInt(stok.substring(6), 16);
				state.windowMode = (f & 0xf0) == ((1 << 4) | (1 << 7)) ? 'w' : 'f';
			}
		} catch (NumberFormatException e) {
			throw new SerialControlException(
				-14,
				errorMessage(SerialControlException.mesgBadResponse, "fmt", stok)
			);
		} catch (IndexOutOfBoundsException e) {
			throw new SerialControlException(
				-14,
				errorMessage(SerialControlException.mesgBadResponse, "fmt", stok)
			);
		}
	}
	// The AOI changes only when both top and bottom appeared, so a stream without window commands
	// keeps the current AOI.
	if (aoiTop >= 0
	&&  aoiBottom >= 0
	) {
		state.aoiTop = aoiTop;
		state.aoiHeight = aoiBottom - aoiTop;
	}
	// A positive lp count means frame mode, where the count is multiplied by 10. A zero count, as
	// in the 3170's "lp00", or no lp command at all means short mode, where the line count becomes
	// the exposure.
	if (expLines >= 0) {
		double	dblLineP = infoLinePeriod(state) / 1000d;
		if (expFrames >= 0 && expFrames != 0) {
			state.expMode = 'f';
			state.frameexposure = expFrames * 10;
		} else {
			state.expMode = 's';
			state.exposure = dblLineP *  expLines;
		}
	}
	if (vidMode >= 0) {
		state.videoMode = vidMode;
	}
	return true;
}

// ---------------------------------------------------------------------

public void muiAction(Object invoker,
			Object msg,
			Object arg
) {
	// Switching cards only refreshes enable states and the exposure box; nothing is sent to the
	// camera.
	if (invoker == card) {
		setMuiDisable(state);
		return;
	}
	if (invoker instanceof MuiInput) {
		getMuiInput(invoker);
	}
	// The exposure buttons set the mode directly, then pose as lst_expMode so that the later
	// handling treats the event as an exposure mode change.
	if (invoker == btn_lower) {
		SiliconImaging3170State state = (SiliconImaging3170State)this.state;
		state.expMode = 's';
		invoker = lst_expMode;
	}
	if (invoker == btn_higher) {
		SiliconImaging3170State state = (SiliconImaging3170State)this.state;
		state.expMode = 'f';
		invoker = lst_expMode;
	}
	// Trigger resends the start command for the current video mode, "f" for single shot or "c" for
	// continuous. Send failures are posted to the error log and not thrown.
	if (invoker == btn_trigger) {
		SiliconImaging3170State state = (SiliconImaging3170State)this.state;
		if (state.videoMode == 's') {
			try				{ send(null, "f");
			} catch (SerialControlException e)	{ MuiSystem.theErrorLog.post(this, e); }
		}
		else	{
			try				{ send(null, "c");
			} catch (SerialControlException e)	{ MuiSystem.theErrorLog.post(this, e); }
		}
		return;
	}
	// Pause sends "v" and returns without changing the state.
	if (invoker == btn_pause) {
		SiliconImaging3170State state = (SiliconImaging3170State)this.state;
		try				{ send(null, "v");
		} catch (SerialControlException e)	{ MuiSystem.theErrorLog.post(this, e); }
		return;
	}
	
	
	super.muiAction1(invoker,msg);
}

/*
 * Calculate the line period from the extended line time and the pixel clock.
 */
double infoLinePeriod(CameraState generic) {
	SiliconImaging3170State state = (SiliconImaging3170State)generic;

	// Gives the line period as the extended time plus clksPerLine clocks: 2124 / 60 = 35.4 at
	// pixelclk 60. Callers divide by 1000 to get the scale used for exposure and frame period.
	return state.extendedLineTime + clksPerLine / state.pixelclk;
}

// ---------------------------------------------------------------------
public SiliconImaging3170State getMinState(SiliconImaging3170State state) {
	// Only exposure and frameexposure are filled in, with 6 lines and the AOI height plus 18
	// lines; every other field keeps the value a new state starts with.
	SiliconImaging3170State min = new SiliconImaging3170State();

	double	dblLineP = infoLinePeriod(state) / 1e3;
	min.exposure = 6 * dblLineP;
	min.frameexposure = (state.aoiHeight + 18) * dblLineP;
	return min;
}
public SiliconImaging3170State getMaxState(SiliconImaging3170State state) {
	SiliconImaging3170State max = new SiliconImaging3170State();

	double    dblLineP = infoLinePeriod(state) / 1e3;
	// The exposure limit is 1584 lines in full frame and 4091 in window mode, matching
	// setMuiConstraints; the frame-exposure limit is 4095 lines.
	if (state.windowMode == 'f') {
		max.exposure	= 1584 * dblLineP;
	} else {
		max.exposure	= 4091 * dblLineP;
	}
	max.frameexposure = 4095 * dblLineP;
	
	return max;
}
public SiliconImaging3170State getAtomState(SiliconImaging3170State state) {
	SiliconImaging3170State matom = new SiliconImaging3170State();

	// The exposure step is half a cycle of the expMult frequency, so 50 gives 10, or one line
	// period when expMult is 0. The frame exposure step is fixed at 10, the unit of the lp count.
	int flicker = state.expMult;
	if (flicker != 0) {
		matom.exposure	= 1000D/(flicker*2);
	} else {
		matom.exposure	= infoLinePeriod(state) / 1e3;
	}
	matom.frameexposure = 10;
	return matom;
}  

// ***********************************************************************
}
