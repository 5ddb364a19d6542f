/*
 * Drives a 640×480 camera over a serial link: it builds a tabbed Swing panel of numeric, list and
 * on/off inputs bound to a SiliconImaging640State, and converts between that state and the
 * camera's text commands and registers. User edits flow through muiAction to getMuiInput, which
 * copies widget values into the state. setStateConstraints then snaps and derives values: it
 * clamps the AOI, rounds gains and picks HBlank from the requested frame period. setMuiConstraints
 * recomputes the allowed frame-period and exposure ranges, and camUploadState sends only the
 * settings that changed. camDownloadState and camDownloadDataStream run the reverse path, reading
 * registers or a saved command stream back into the state. The state-handling overrides finish by
 * calling the superclass version.
 */
import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.OutputStream;
import java.util.StringTokenizer;

//********************************************************************************
/**Control class for the Silicon Imaging 640 camera.
 *
**/
class SiliconImaging640Control extends SiliconImagingClass1Control {

	//*************************************************************************
	// User interface
	MuiCard card;

	/**
	 * Holds either an empty panel (false) or the boxed "Exposure & Rate" pane (true);
	 * setMuiDisable shows the empty side whenever the Port card is current.
	 */
	MuiFlip flp_panexp;
	/**
	 * Keyed by video-mode character: 'c' shows ni_framePeriod1, 's' shows ni_framePeriod2, and ' '
	 * shows a blank panel, which setMuiDisable uses for long exposures in triggered mode.
	 */
	MuiFlip flp_frameperiod;
	MuiNumInput ni_pixelclk;
	MuiNumInput ni_exposure;
	/**
	 * Both frame-period fields are bound to the same state.framePeriod. getMuiInput reads
	 * whichever one raised the event, so the field that is hidden cannot overwrite the edit.
	 */
	MuiNumInput ni_framePeriod1;
	MuiNumInput ni_framePeriod2;
	MuiNumInput ni_aoiTop;
	MuiNumInput ni_aoiWidth;
	MuiNumInput ni_aoiLeft;
	MuiNumInput ni_aoiHeight;
	MuiListInput lst_videoMode;
	MuiNumInput ni_hBlank;
	MuiNumInput ni_vBlank;
	/**
	 * Color gains in dB, indexed GreenB, Blue, Red, GreenR; camUploadState writes them to
	 * registers 0x2C, 0x2B, 0x2E and 0x2D in that same order.
	 */
	MuiNumInput[] ni_gainrgb = new MuiNumInput[4];
	/**
	 * Ganged gain in dB. After edits and downloads it is reset to the lowest of the four color
	 * gains, so moving it shifts all colors while keeping their differences.
	 */
	MuiNumInput ni_gaingang;
	MuiNumInput ni_blackOffset;
	MuiListInput lst_gain2;
	MuiListInput lst_turbo;
	MuiListInput lst_readout;
	MuiListInput lst_trigSource;
	MuiOnInput on_macroExposure;
	MuiOnInput on_colorGain;

	//*************************************************************************
	double refClockFreq = 3.6864;			// ICS307 reference clock, MHz

	/**
	 * Sensor size in pixels plus AOI granularity: MODWIDTH 2 makes AOI left and width step by two
	 * pixels, while rows step by one.
	 */
	int MAXWIDTH = 640;
	int MAXHEIGHT = 480;
	int MODWIDTH = 2;
	int MODHEIGHT = 1;
	int MINWIDTH = 2;
	int MINHEIGHT = 1;

	//*************************************************************************
	/**
	Builds the camera control GUI.
	*/
	public SiliconImaging640Control(MuiInputee inputee,
	 SiliconImaging640State state, SerialControlParms parms,
	 String title, String ccd, String sss, SerialControl control, int options) {
		super(inputee, state, parms, title, ccd, sss, control, options);

		// Color support is decided only by the sensor name ending in "RGB". When it is false,
		// setStateConstraints copies the ganged gain into all four color gains, which makes the
		// upload use the single high-level gain command.
		if (ccd.endsWith("RGB")) {
			state.isColor = true;
		}
		else {
			state.isColor = false;
		}

		//============================================================
		MoiFrases frases = new MoiFrases(this.getClass());
		String idTip = "Identification, as reported by the camera.";
		String statusTip = "Status, as reported by the camera.";
		String siTipString = "See the Silicon Imaging camera's manual for more information.";
		String usrTip = "Adjustment of the camera's operating mode.";			// for MuiInput


		//============================================================
		// Specialized constraints with non-linear constraints menus
		ni_pixelclk = new MuiNumInput(this, frases, "Pixel Clock", null,
		 new RefDblVar(state.pixelclk),
		 new MoiConstraintDblFreq(20.0, 80.0),
		 new MoiStrDblFreq(102, 3, MuiStyle.intWidth, 1572864, 1048576, 1048576),
		 new MoiIncDecDbl(1.0),
		 MuiStyle.intWidth, -1069481984);
		// The pixel clock is entered in MHz and limited to 20–80. setStateConstraints replaces it
		// with the frequency that the ICS307 integer code maps back to, so the shown value can
		// move slightly after an edit.
		ni_pixelclk.setTip(frases, usrTip + "  " + siTipString);

		// Gains are stored in dB but limited to the linear range x = 0.5..9, which is about -6.02
		// dB to 19.08 dB. Each linear step of 0.5 becomes one register count on upload.
		for (int i=0;i<4;++i) {
			String[] prompts = {"GreenB", "Blue", "Red", "GreenR"};
			ni_gainrgb[i] = new MuiNumInput(this, frases, "Gain, " + prompts[i], null,
			 new RefDblVar(state.gainrgb[i]),
			 new MoiConstraintDbl(xToDb(0.5), xToDb(9.0)),				// dB  x = 0.5 to 9
			 new MoiStrDbl(102, 3, MuiStyle.intWidth),
			 new MoiIncDecDbl(6),
			 MuiStyle.intWidth, -1069481984);
			ni_gainrgb[i].setTip(frases, usrTip + "  " + siTipString);
			ni_gainrgb[i].setUnits(frases, "dB");
		}

		// The ganged gain gets a scroll pot on the Gain card. Editing it moves all four color
		// gains together in setStateConstraints rather than setting any one of them.
		ni_gaingang = new MuiNumInput(this, frases, "Gain", null,
		 new RefDblVar(state.gaingang),
		 new MoiConstraintDbl(xToDb(0.5), xToDb(9.0), 'i', 18),
		 new MoiStrDbl(102, 3, MuiStyle.intWidth),
		 new MoiIncDecDbl(6),
		 MuiStyle.intWidth, -732889088);
		ni_gaingang.setTip(frases, usrTip + "  " + siTipString);
		ni_gaingang.setUnits(frases, "dB");

		// The black offset (0–15) is sent unchanged as four hex digits to register 0x17.
		ni_blackOffset = new MuiNumInput(this, frases, "Black Offset", null,
		 new RefIntVar(state.blackOffset),
		 new MoiConstraintLong(0, 15),
		 new MoiStrLong(10),
		 new MoiIncDecLong(1),
		 MuiStyle.intWidth, -1069481984);
		ni_blackOffset.setTip(frases, usrTip + "  " + siTipString);

		// The list values are 1 and 2. Upload writes register 0x35 as 0001 when the value is 1 and
		// 0000 otherwise, and download maps register value 1 back to 1 and anything else to 2.
		lst_gain2 = new MuiListInput(this, new RefIntVar(state.gain2), frases, "Gain2",
		 MuiStyle.intWidth, true, 0);
		lst_gain2.addItem(frases, "0 dB", 1);
		lst_gain2.addItem(frases, "6 dB", 2);
		lst_gain2.fixVar();
		lst_gain2.setTip(frases, usrTip + "  " + siTipString);

		// The turbo values 0x0A and 0x0C are written unchanged to register 0x15 and read back the
		// same way, so the list and the register share one encoding.
		lst_turbo = new MuiListInput(this, new RefIntVar(state.turbo), frases, "Turbo Mode",
		 MuiStyle.intWidth, true, 0);
		lst_turbo.addItem(frases, "Off", 0x0A);
		lst_turbo.addItem(frases, "On", 0x0C);
		lst_turbo.fixVar();
		lst_turbo.setTip(frases, usrTip + "  " + siTipString);

		// Readout is held as a character. For 'f' the frame-rate and HBlank calculations use half
		// the AOI height. Register value 1 gives 'i', which can arrive from the camera or a saved
		// stream even though the list does not offer it.
		lst_readout = new MuiListInput(this, new RefIntVar(state.readout), frases, "Readout",
		 MuiStyle.intWidth, true, 0);
		lst_readout.addItem(frases, "Progressive", 0x70);				// 'p'
		lst_readout.addItem(frases, "One Field", 0x66);					// 'f'
		lst_readout.fixVar();
		lst_readout.setTip(frases, usrTip + "  " + siTipString);

		// Video mode is a character: 'c' is uploaded as command "c", and 's' or 'S' as "f". 'S'
		// also writes 4 to register 7, which is how download tells the two triggered modes apart.
		lst_videoMode = new MuiListInput(this, new RefIntVar(state.videoMode), frases, "Shutter Mode",
		  MuiStyle.intWidth, true, 0);
		lst_videoMode.addItem(frases, "Video", 0x63);					// 'c'
		lst_videoMode.addItem(frases, "Continuous Trig.", 0x53);		// 'S'
		lst_videoMode.addItem(frases, "Triggered", 0x73);				// 's'
		lst_videoMode.fixVar();
		lst_videoMode.setTip(frases, usrTip + "  " + siTipString);

		// H and V blank have no constraint or step object. They are derived in setStateConstraints
		// rather than typed in, and setMuiDisable never makes them editable.
		ni_hBlank = new MuiNumInput(this, frases, "H Blank", null, 
		 new RefIntVar(state.hBlank),
		 null,
		 new MoiStrLong(10),
		 null,
		 MuiStyle.intWidth, false, 3);

		ni_vBlank = new MuiNumInput(this, frases, "V Blank", null, 
		 new RefIntVar(state.vBlank),
		 null,
		 new MoiStrLong(10),
		 null,
		 MuiStyle.intWidth, false, 3);

		// Per-field AOI limits: left 0..638, width 2..640, top 0..479 and height 1..480. The joint
		// rule that left+width and top+height stay within the sensor is enforced in
		// setStateConstraints.
		ni_aoiLeft = new MuiNumInput(this, frases, "AOI Left", null,
		 new RefIntVar(state.aoiLeft),
		 new MoiConstraintLongMod(0, MAXWIDTH-MINWIDTH, MODWIDTH),				// AOI left
		 new MoiStrLong(10),
		 new MoiIncDecLong(MODWIDTH),
		 MuiStyle.intWidth, -1069481984);

		ni_aoiWidth = new MuiNumInput(this, frases, "AOI Width", null,
		 new RefIntVar(state.aoiWidth),
		 new MoiConstraintLongMod(MINWIDTH, MAXWIDTH, MODWIDTH),				// AOI width
		 new MoiStrLong(10),
		 new MoiIncDecLong(MODWIDTH),
		 MuiStyle.intWidth, -1069481984);

		ni_aoiTop = new MuiNumInput(this, frases, "AOI Top", null,
		 new RefIntVar(state.aoiTop),
		 new MoiConstraintLongMod(0, MAXHEIGHT-MINHEIGHT, MODHEIGHT),				// AOI top
		 new MoiStrLong(10),
		 new MoiIncDecLong(MODHEIGHT),
		 MuiStyle.intWidth, -1069481984);

		ni_aoiHeight = new MuiNumInput(this, frases, "AOI Height", null,
		 new RefIntVar(state.aoiHeight),
		 new MoiConstraintLongMod(MINHEIGHT, MAXHEIGHT, MODHEIGHT),				// AOI height
		 new MoiStrLong(10),
		 new MoiIncDecLong(MODHEIGHT),
		 MuiStyle.intWidth, -1069481984);

		ni_aoiLeft  .setTip(frases, usrTip + "  " + siTipString);
		ni_aoiTop   .setTip(frases, usrTip + "  " + siTipString);
		ni_aoiWidth .setTip(frases, usrTip + "  " + siTipString);
		ni_aoiHeight.setTip(frases, usrTip + "  " + siTipString);

		// This starting range of 0–200 for the exposure is replaced by setMuiConstraints, called
		// with a null source, with limits derived from the line period, AOI height and
		// long-exposure setting.
		ni_exposure = new MuiNumInput(this, frases, "Exposure", "Short Exposure",
		 new RefDblVar(state.exposure),
		 new MoiConstraintDblTime(0, 200.0, 'i', 4096/2),
		 new MoiStrDblTime(102, 3, MuiStyle.intWidth, 7, 2, 2),
		 new MoiIncDecDbl(1),
		 MuiStyle.intWidth, -732889088);
		ni_exposure.setTip(frases, usrTip + "  " + siTipString);

		// The frame period, in ms like the 1e3/frame-rate values it is compared with, starts at 10
		// µs..40 ms. setMuiConstraints replaces that range with the periods HBlank 0..255 can
		// reach.
		ni_framePeriod1 = new MuiNumInput(this, frases, "Frame Period", null,
		 new RefDblVar(state.framePeriod),
		 new MoiConstraintDblTime(10e-3, 40.0, 'i', 3999),
		 new MoiStrDblTime(102, 3, MuiStyle.intWidth, 0x00020003, 2, 2),
		 new MoiIncDecDbl(1),
		 MuiStyle.intWidth, -1069477888);
		ni_framePeriod1.setTip(frases, usrTip + "  " + siTipString);

		ni_framePeriod2 = new MuiNumInput(this, frases, "Max Exposure", null,
		 new RefDblVar(state.framePeriod),
		 new MoiConstraintDblTime(10e-3, 40.0, 'i', 3999),
		 new MoiStrDblTime(102, 3, MuiStyle.intWidth, 0x00020003, 2, 2),
		 new MoiIncDecDbl(1),
		 MuiStyle.intWidth, -1069477888);
		ni_framePeriod2.setTip(frases, usrTip + "  " + siTipString);

		// Long exposure widens the exposure limit to the maximum frame period. In video mode it
		// also lets setStateConstraints lengthen the frame period to fit the exposure.
		on_macroExposure = new MuiOnInput(this, new RefIntVar(state.macroExposure), -1, 1, frases, "Enable Long Exposure", true, true, 0x30);
		on_macroExposure.setTip(frases, "Alter the range of the Exposure control to allow exposures which lengthen the frame period.");

		// The trigger source is stored as 'c' or 'a' and uploaded as "t0" or "t1". Only triggered
		// video modes make it editable.
		lst_trigSource = new MuiListInput(this, new RefIntVar(state.trigSource), frases, "Trigger Source", MuiStyle.intWidth, true, 0);
		lst_trigSource.addItem(frases, "CC-1", 'c');
		lst_trigSource.addItem(frases, "Aux. TTL", 'a');
		lst_trigSource.fixVar();
		lst_trigSource.setTip(frases, usrTip + "  " + siTipString);

		on_colorGain = new MuiOnInput(this, new RefIntVar(state.enableColorGain), -1, 1, frases, "Color Gains", true, true, 0x30);


		//============================================================
		getMuiInput(state, null);
		setStateConstraints(null, state);

		//============================================================
		// Card panes
		MuiPanel pan_comm = new MuiPanel(new GridBagLayout());
		AwtX.gridBagAdd(pan_comm, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, pck_rs232parm);
		AwtX.gridBagAdd(pan_comm, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, lst_ctrlmode);
		AwtX.gridBagAdd(pan_comm, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, ni_retries);
		AwtX.gridBagAdd(pan_comm, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, ni_pause);
		AwtX.gridBagAdd(pan_comm, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, ni_timeout);
		AwtX.gridBagAdd(pan_comm, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, lst_logging,
		 MuiStyle.getScaledVerticalInsets(50));
		AwtX.gridBagAdd(pan_comm, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, btn_exportCommands,
		 MuiStyle.getScaledVerticalInsets(25));

		MuiPanel pan_gain = new MuiPanel(new GridBagLayout());
		AwtX.gridBagAdd(pan_gain, 0, GridBagConstraints.RELATIVE, 2, 1, GridBagConstraints.EAST, lst_gain2);
		AwtX.gridBagAdd(pan_gain, 0, GridBagConstraints.RELATIVE, 2, 1, GridBagConstraints.EAST, ni_gaingang);
		// The ganged gain's scroll pot spans two columns and stretches horizontally under its
		// numeric field.
		AwtX.gridBagAdd(pan_gain, 0, GridBagConstraints.RELATIVE, 2, 1, 1, 0,
		 GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, ni_gaingang.getScrollPot(), new Insets(0, 0, 0, 0));
		AwtX.gridBagAdd(pan_gain, 0, GridBagConstraints.RELATIVE, 2, 1, GridBagConstraints.EAST, ni_blackOffset);

		MuiPanel pan_white = new MuiPanel(new GridBagLayout());
		AwtX.gridBagAdd(pan_white, 0, GridBagConstraints.RELATIVE, 1, 1, 1, 0,
		 GridBagConstraints.EAST, GridBagConstraints.NONE, ni_gainrgb[0]);
		AwtX.gridBagAdd(pan_white, 0, GridBagConstraints.RELATIVE, 1, 1, 1, 0,
		 GridBagConstraints.EAST, GridBagConstraints.NONE, ni_gainrgb[1]);
		AwtX.gridBagAdd(pan_white, 0, GridBagConstraints.RELATIVE, 1, 1, 1, 0,
		 GridBagConstraints.EAST, GridBagConstraints.NONE, ni_gainrgb[2]);
		AwtX.gridBagAdd(pan_white, 0, GridBagConstraints.RELATIVE, 1, 1, 1, 0,
		 GridBagConstraints.EAST, GridBagConstraints.NONE, ni_gainrgb[3]);



		MuiPanel pan_mode = new MuiPanel(new GridBagLayout());
		AwtX.gridBagAdd(pan_mode, 0, GridBagConstraints.RELATIVE, 2, 1, GridBagConstraints.EAST, lst_videoMode);
		AwtX.gridBagAdd(pan_mode, 0, GridBagConstraints.RELATIVE, 2, 1, GridBagConstraints.EAST, lst_trigSource);
		AwtX.gridBagAdd(pan_mode, 0, GridBagConstraints.RELATIVE, 2, 1, GridBagConstraints.EAST, lst_readout);
		AwtX.gridBagAdd(pan_mode, 0, GridBagConstraints.RELATIVE, 2, 1, GridBagConstraints.EAST, lst_turbo);
		AwtX.gridBagAdd(pan_mode, 0, GridBagConstraints.RELATIVE, 2, 1, GridBagConstraints.EAST, ni_pixelclk);
		AwtX.gridBagAdd(pan_mode, 0, GridBagConstraints.RELATIVE, 2, 1, GridBagConstraints.EAST, on_macroExposure);

		MuiPanel pan_aoi = new MuiPanel(new GridBagLayout());
		AwtX.gridBagAdd(pan_aoi, 0, GridBagConstraints.RELATIVE, 2, 1, GridBagConstraints.EAST, ni_aoiLeft);
		AwtX.gridBagAdd(pan_aoi, 0, GridBagConstraints.RELATIVE, 2, 1, GridBagConstraints.EAST, ni_aoiTop);
		AwtX.gridBagAdd(pan_aoi, 0, GridBagConstraints.RELATIVE, 2, 1, GridBagConstraints.EAST, ni_aoiWidth);
		AwtX.gridBagAdd(pan_aoi, 0, GridBagConstraints.RELATIVE, 2, 1, GridBagConstraints.EAST, ni_aoiHeight);

		MuiPanel pan_misc = new MuiPanel(new GridBagLayout());
		AwtX.gridBagAdd(pan_misc, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, txt_firmware);
		AwtX.gridBagAdd(pan_misc, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, txt_sensortag);
		AwtX.gridBagAdd(pan_misc, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, txt_configcode);
		AwtX.gridBagAdd(pan_misc, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, txt_chipvers);
		AwtX.gridBagAdd(pan_misc, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, ni_hBlank);
		AwtX.gridBagAdd(pan_misc, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, ni_vBlank);

		MuiPanel pan_test = new MuiPanel(new GridBagLayout());
		AwtX.gridBagAdd(pan_test, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, txt_rawcommand);
		// The save and load buttons are added only when they exist, so the Misc card can hold only
		// the raw-command field.
		if (btn_save != null) {
			AwtX.gridBagAdd(pan_test, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, btn_save);
		}
		if (btn_load != null) {
			AwtX.gridBagAdd(pan_test, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, btn_load);
		}



		MuiPanel pan_pannor = new MuiPanel(new GridBagLayout());

		flp_frameperiod = new MuiFlip();
		flp_frameperiod.addFlip('c', ni_framePeriod1);
		flp_frameperiod.addFlip('s', ni_framePeriod2);
		// The blank entry lets setMuiDisable hide both frame-period fields without collapsing the
		// exposure layout around them.
		flp_frameperiod.addFlip(' ', new MuiPanel());		// Dummy
		AwtX.gridBagAdd(pan_pannor, 0, GridBagConstraints.RELATIVE, 2, 1, 1, 0,
		 GridBagConstraints.EAST, GridBagConstraints.NONE, flp_frameperiod);
		AwtX.gridBagAdd(pan_pannor, 0, GridBagConstraints.RELATIVE, 2, 1, 1, 0,
		 GridBagConstraints.EAST, GridBagConstraints.NONE, ni_exposure, new Insets(0, 0, 0, 0));
		AwtX.gridBagAdd(pan_pannor, 0, GridBagConstraints.RELATIVE, 2, 1, 1, 0,
		 GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, ni_exposure.getScrollPot(), new Insets(0, 0, 0, 0));
		AwtX.gridBagAdd(pan_pannor, 0, GridBagConstraints.RELATIVE, 1, 1, 1, 0,
		 GridBagConstraints.EAST, GridBagConstraints.NONE, on_expMult50);
		AwtX.gridBagAdd(pan_pannor, 1, GridBagConstraints.RELATIVE, 1, 1, 1, 0,
		 GridBagConstraints.WEST, GridBagConstraints.NONE, on_expMult60);


		// The card order matters: harvestCameraSettings starts at index 1, which leaves out the
		// Port card at index 0.
		card = new MuiCard(this, 589824);
		card.addCard(frases, "Port", "CamPort", pan_comm, "Communication");
		card.addCard(frases, "Gain", "CamGain", pan_gain, "Gain & Offset");
		card.addCard(frases, "Gain2", "CamGain2", pan_white, "White Balance");
		card.addCard(frases, "Mode", "CamMode", pan_mode, "Mode & Timing");
		card.addCard(frases, "AOI", "CamAOI", pan_aoi, "Area of Interest & Readout");
		card.addCard(frases, "Info", "CamInfo", pan_misc, "Information");
		card.addCard(frases, "Misc", "CamMisc", pan_test, "Miscellaneous");

		flp_panexp = new MuiFlip();
		flp_panexp.addFlip(false, new MuiPanel());
		flp_panexp.addFlip(true,
		 new MuiBox1(frases, "Exposure & Rate", pan_pannor,
		 3407872, 0.5));


		//============================================================
		this.swingSetLayout(new BorderLayout());
		this.swingAdd(BorderLayout.NORTH, card);
		this.swingAdd(BorderLayout.CENTER, flp_panexp);
		this.swingAdd(BorderLayout.SOUTH, new MuiBox1(pan_status, 3407872));



		//============================================================
		if ((options & NOSHOWANDTELL) == 0) showAndTell();
	}	// SiliconImaging640Control(..)

	//*************************************************************************
	/**We want to get some specific GUI behavior.
	**/
	public void showAndTell() {
		// Greys the fields for the current port state first, then opens the serial port.
		setMuiDisable(this.state);
		rs232open(true);

		// If port already open or offline, default to the plain and simple Gain card
		try {
			// When the port is usable, a user still on the Port card is moved to the Gain card and
			// the exposure pane is shown. getCurrentCardName can throw IllegalArgumentException,
			// which the empty catch absorbs.
			if (isChannelOpenOrOffline()) {
				// This throws IllegalArgumentException if card name doesn't exist
				if (card.getCurrentCardName().equals("Port")) {
					card.setCard("Gain");
					flp_panexp.setFlip(true);
				}
			}
		} catch (IllegalArgumentException ie) {}
	}

	//*************************************************************************
	/**Collects the settings of the exposure pane and of every card pane
	after the first.
	*/
	protected void harvestCameraSettings(RefString rs, Object[] params) {
		// The exposure pane is captured first, then each card from index 1 upward. The loop ends
		// only when getCardComponent throws IllegalArgumentException past the last card.
		snapSettings(rs, params, flp_panexp);

		int i = 1;
		try {
			while (true) {
				snapSettings(rs, params, card.getCardComponent(i++));
			}
		}
		catch(IllegalArgumentException ie) {/* Expected exception: no more cards */}
	}

	//*************************************************************************
	/**Grey/ungrey fields according to the port and the state.
	*/
	protected void setMuiDisable(CameraState ifstate) {
		SiliconImaging640State state = (SiliconImaging640State)ifstate;

		// All camera fields follow this flag; when the port is neither open nor offline every
		// control below is greyed.
		boolean ungreyed = isChannelOpenOrOffline();
		isChannelOpen();

		// H and V blank are always inactive; only their second display argument changes with the
		// port state.
		ni_hBlank.setActive(false,
		 ungreyed? 3: 0);
		ni_vBlank.setActive(false,
		 ungreyed? 3: 0);
		ni_pixelclk.setActive(ungreyed, 0);
		ni_gaingang.setActive(ungreyed, 0);
		// Each color gain is editable only on a color sensor with color gains enabled. A
		// monochrome sensor keeps them greyed, because its color gains just mirror the ganged
		// gain.
		ni_gainrgb[0].setActive(ungreyed && state.isColor && state.enableColorGain!=0, ungreyed && state.isColor ? 4 : 0);
		ni_gainrgb[1].setActive(ungreyed && state.isColor && state.enableColorGain!=0, ungreyed && state.isColor ? 4 : 0);
		ni_gainrgb[2].setActive(ungreyed && state.isColor && state.enableColorGain!=0, ungreyed && state.isColor ? 4 : 0);
		ni_gainrgb[3].setActive(ungreyed && state.isColor && state.enableColorGain!=0, ungreyed && state.isColor ? 4 : 0);
		ni_exposure.setActive(ungreyed, 0);
		ni_aoiTop.setActive(ungreyed, 0);
		ni_aoiWidth.setActive(ungreyed, 0);
		ni_aoiLeft.setActive(ungreyed, 0);
		ni_aoiHeight.setActive(ungreyed, 0);
		ni_blackOffset.setActive(ungreyed, 0);
		lst_gain2.setActive(ungreyed, 0);
		lst_turbo.setActive(ungreyed, 0);
		// The trigger source matters only in the two triggered modes, 's' and 'S', so video mode
		// 'c' greys it.
		lst_trigSource.setActive(ungreyed && (state.videoMode == 's' || state.videoMode == 'S'), 0);
		lst_readout.setActive(ungreyed, 0);
		on_macroExposure.setActive(ungreyed, 0);
		lst_videoMode.setActive(ungreyed, 0);
		// Exactly one frame-period field is editable for a given mode: field 1 for 'c', field 2
		// for 's' and 'S'.
		ni_framePeriod1.setActive(ungreyed && state.videoMode == 'c', 0);
		ni_framePeriod2.setActive(ungreyed && (state.videoMode == 's' || state.videoMode == 'S'), 0);
		on_colorGain.setActive(ungreyed, 0);

		// The exposure pane is hidden while the Port card is shown and visible on any other card.
		try {
			String name = card.getCurrentCardName();
			boolean red = name.equals("Port");
			flp_panexp.setFlip(!red);
		} catch (IllegalArgumentException ie) {/* Expected exception */}

		// Only 's' with long exposure selects the blank entry. Every other non-'c' mode, including
		// 'S' with long exposure, shows the Max Exposure field.
		try {
			// Long exposure forcing frame-period flip
			if (state.macroExposure != 0 && state.videoMode == 's') {
				flp_frameperiod.setFlip(' ');
			}
			else flp_frameperiod.setFlip(state.videoMode == 'c' ? 'c' : 's');
		} catch (IllegalArgumentException ie) {/* Expected exception */}

		// Do last - may redefine other things
		super.setMuiDisable(state);
	}	// setMuiDisable

	//*************************************************************************
	/**
	Gets most off the GUI, and stores it in the state variables.	
	*/
	protected void getMuiInput(CameraState ifstate, Object source) {
		SiliconImaging640State state = (SiliconImaging640State)ifstate;
		// The guard skips the copy if the fields are not built yet; the superclass part still runs
		// either way.
		if (ni_pixelclk != null) {							// Can happen early-on
			state.pixelclk = ((RefDbl)ni_pixelclk.getTheVar()).get();
			state.gaingang = ((RefDbl)ni_gaingang.getTheVar()).get();
			state.gainrgb[0] = ((RefDbl)ni_gainrgb[0].getTheVar()).get();
			state.gainrgb[1] = ((RefDbl)ni_gainrgb[1].getTheVar()).get();
			state.gainrgb[2] = ((RefDbl)ni_gainrgb[2].getTheVar()).get();
			state.gainrgb[3] = ((RefDbl)ni_gainrgb[3].getTheVar()).get();
			state.exposure = ((RefDbl)ni_exposure.getTheVar()).get();
			state.aoiLeft = ((RefInt)ni_aoiLeft.getTheVar()).get();
			state.aoiWidth = ((RefInt)ni_aoiWidth.getTheVar()).get();
			state.aoiTop = ((RefInt)ni_aoiTop.getTheVar()).get();
			state.aoiHeight = ((RefInt)ni_aoiHeight.getTheVar()).get();
			state.blackOffset = ((RefInt)ni_blackOffset.getTheVar()).get();
			state.gain2 = lst_gain2.getTheVar().get();
			state.readout = lst_readout.getTheVar().get();
			state.turbo = lst_turbo.getTheVar().get();
			state.trigSource = lst_trigSource.getTheVar().get();
			state.macroExposure = on_macroExposure.getTheVar().get();
			state.enableColorGain = on_colorGain.getTheVar().get();
			state.videoMode = lst_videoMode.getTheVar().get();
			// Both frame-period fields hold the same value after setMuiInput, so field 1 is the
			// default source for any event other than an edit to field 2.
			if (source == ni_framePeriod2) {
				state.framePeriod = ((RefDbl)ni_framePeriod2.getTheVar()).get();
			} else {
				state.framePeriod = ((RefDbl)ni_framePeriod1.getTheVar()).get();
			}
		}
		super.getMuiInput(state, source);
	}

	//*************************************************************************
	/**
	Sets most of the GUI from the state variables.	
	*/
	protected void setMuiInput(CameraState ifstate) {
		SiliconImaging640State state = (SiliconImaging640State)ifstate;
		if (ni_pixelclk != null) {							// Can happen early-on
			// Pushes the state into each widget, including the derived blanks, and writes the same
			// frame period into both frame-period fields.
			ni_hBlank.updateVar(state.hBlank);
			ni_vBlank.updateVar(state.vBlank);
			ni_pixelclk.updateVar(state.pixelclk);
			ni_gaingang.updateVar(state.gaingang);
			ni_gainrgb[0].updateVar(state.gainrgb[0]);
			ni_gainrgb[1].updateVar(state.gainrgb[1]);
			ni_gainrgb[2].updateVar(state.gainrgb[2]);
			ni_gainrgb[3].updateVar(state.gainrgb[3]);
			ni_exposure.updateVar(state.exposure);
			ni_framePeriod1.updateVar(state.framePeriod);
			ni_framePeriod2.updateVar(state.framePeriod);
			ni_aoiTop.updateVar(state.aoiTop);
			ni_aoiWidth.updateVar(state.aoiWidth);
			ni_aoiLeft.updateVar(state.aoiLeft);
			ni_aoiHeight.updateVar(state.aoiHeight);
			ni_blackOffset.updateVar(state.blackOffset);
			lst_gain2.updateVar(state.gain2);
			lst_turbo.updateVar(state.turbo);
			lst_trigSource.updateVar(state.trigSource);
			lst_readout.updateVar(state.readout);
			lst_videoMode.updateVar(state.videoMode);
			on_macroExposure.updateVar(state.macroExposure);
			on_colorGain.updateVar(state.enableColorGain);
		}
		super.setMuiInput(state);
	}

	//*************************************************************************
	/**
	Retrieve the IDs from the camera.
	*/
	protected void camDownloadID(CameraState ifstate) throws SerialControlException {
		// Only the chip version is read here; the other identifiers come from the superclass call.
		SiliconImagingClass1State state = (SiliconImagingClass1State)ifstate;

		super.camDownloadID(state);

		// Register 0x00: chip identifier
		try {
			// Pre-clearing means a parse, index or serial failure leaves an empty string instead
			// of the previous camera's value; those errors are swallowed.
			state.chipvers = "";
			// Register 0 is shown as four upper-case hex digits, for example 0x12 becomes "0012".
			state.chipvers = IntX.toUpperCaseHex(queryReg(0), 4);
		} catch(NumberFormatException pe) {
		} catch(StringIndexOutOfBoundsException io) {
		} catch(SerialControlException ex) {
		}
	}	// camDownloadID

	//*************************************************************************
	private double gainmax(SiliconImaging640State state) {
		// Largest of the four color gains in dB; used to pull the gains back under the x = 9
		// ceiling.
		return Math.max(state.gainrgb[0],
		 Math.max(state.gainrgb[1],
		 Math.max(state.gainrgb[2], state.gainrgb[3])));
	}

	//*************************************************************************
	private double gainmin(SiliconImaging640State state) {
		// Smallest of the four color gains in dB; it becomes the ganged gain and sets the
		// lower-bound correction.
		return Math.min(state.gainrgb[0],
		 Math.min(state.gainrgb[1],
		 Math.min(state.gainrgb[2], state.gainrgb[3])));
	}

	//*************************************************************************
	/**Pass source=null to constrain all fields.

	It is allowed for this routine to have side-effect redefinitions
	of state fields.
	*/
	protected void setStateConstraints(Object source, CameraState ifstate) {
		int pass;

		SiliconImaging640State state = (SiliconImaging640State)ifstate;

		// On monochrome sensors the four color gains are forced equal to the ganged gain before
		// rounding. That makes them all equal, so camUploadState takes the high-level "lg" branch.
		if (!state.isColor) {
			state.gainrgb[0] = state.gainrgb[1] = state.gainrgb[2] = state.gainrgb[3] = state.gaingang;
		}

		// Make sure width and height >= minimum value
		// Make sure the AOI stays within the sensor
		for (pass=0; pass<2; ++pass) {
			// Widths and heights are raised to their minimums before the joint clamp, so a zero
			// height becomes 1 before Top is tested.
			state.aoiWidth  = Math.max(state.aoiWidth , MINWIDTH);
			state.aoiHeight = Math.max(state.aoiHeight, MINHEIGHT);
			// On the first pass only the field opposite the edited one is clamped: moving Top
			// shrinks Height, and growing Height moves Top up. The second pass clamps both fields
			// whatever was edited, so source null still ends inside the sensor. Example: Top
			// edited to 400 with Height 200 leaves Height 80.
			if ((source == ni_aoiTop || pass > 0) && (state.aoiTop +state.aoiHeight > MAXHEIGHT)) {
				state.aoiHeight = MAXHEIGHT - state.aoiTop;
			}
			if ((source == ni_aoiHeight || pass > 0) && (state.aoiTop +state.aoiHeight > MAXHEIGHT)) {
				state.aoiTop = MAXHEIGHT - state.aoiHeight;
			}
			if ((source == ni_aoiLeft || pass > 0) && (state.aoiLeft +state.aoiWidth > MAXWIDTH)) {
				state.aoiWidth = MAXWIDTH - state.aoiLeft;
			}
			if ((source == ni_aoiWidth || pass > 0) && (state.aoiLeft +state.aoiWidth > MAXWIDTH)) {
				state.aoiLeft = MAXWIDTH - state.aoiWidth;
			}
		}

		// Force exposure into multiple of half-period
		if (state.expMult != 0) {
			// With a mains multiplier set, the exposure is snapped to a multiple of half its
			// period; for example, expMult 50 gives a 10 ms step.
			state.exposure = adjustToMultipleOfPeriod(state.exposure, 1e3/(2 * state.expMult), ni_exposure.getConstraints());
		}

		if (source == null || source == ni_pixelclk) {
			// Passing the clock through ICS307 and back through ICS307i replaces it with the
			// frequency its integer code represents. This only happens for a null source or a
			// clock edit, so other edits keep the stored value.
			state.pixelclk = ICS307i(ICS307(state.pixelclk, refClockFreq), refClockFreq);
		}

			// Round gains to steps of 0.5
			for (pass=0; pass<4; ++pass) {
				// Gains are rounded in linear terms to steps of 0.5. For example, 7 dB is x 2.239,
				// which rounds to 2.0 and becomes 6.02 dB.
				state.gainrgb[pass] = xToDb(0.5 * IntX.round(dBToX(state.gainrgb[pass]) / 0.5));
			}

			state.gaingang = xToDb(0.5 * IntX.round(dBToX(state.gaingang) / 0.5));

		// Adds the change in ganged gain to every color. For example, colors 0, 3, 6, 6 dB with
		// the gang set to 10 become 10, 13, 16, 16.
		if (source == ni_gaingang && ni_gaingang != null) {
			// Preserve differences among the colors in tacking on the overall gain
			double x;
			x = gainmin(state);
			state.gainrgb[0] += state.gaingang - x;
			state.gainrgb[1] += state.gaingang - x;
			state.gainrgb[2] += state.gaingang - x;
			state.gainrgb[3] += state.gaingang - x;

			// Insure everything is above 0.5
			x = gainmin(state);
			// If the shift pushed the lowest color below x = 0.5 (-6.02 dB), all four colors are
			// raised by the shortfall so their differences stay the same.
			if (x < xToDb(0.5)) {
				state.gainrgb[0] += -(x - xToDb(0.5));
				state.gainrgb[1] += -(x - xToDb(0.5));
				state.gainrgb[2] += -(x - xToDb(0.5));
				state.gainrgb[3] += -(x - xToDb(0.5));
			}

			// Insure everything is below 9.0
			x = gainmax(state);
			if (x > xToDb(9.0)) {
				state.gainrgb[0] -= (x - xToDb(9.0));
				state.gainrgb[1] -= (x - xToDb(9.0));
				state.gainrgb[2] -= (x - xToDb(9.0));
				state.gainrgb[3] -= (x - xToDb(9.0));
			}

			// Fix it to the lowest user controlled value
			state.gaingang = gainmin(state);
		}
		// After a single color edit, or a full pass, the ganged gain is reset to the lowest color.
		if (source == ni_gainrgb[0] || source == ni_gainrgb[1]
		 || source == ni_gainrgb[2] || source == ni_gainrgb[3]
		 || source == null) {
			state.gaingang = gainmin(state);
		}

		{
			// Vertical blanking is fixed at one line, so the frame period is tuned only through
			// HBlank.
			state.vBlank = 1;

			// Choose HBlank so that the frame period matches the requested one,
			// starting from the shortest frame (HBlank 0)
			double curper;

			// Working on a clone measures the shortest possible frame with HBlank 0 without
			// touching the live state. For example, 40 MHz with 480 lines and VBlank 1 gives
			// 671*481/40e6 s, or 8.069 ms.
			SiliconImaging640State state2 = (SiliconImaging640State)state.clone();
			state2.hBlank = 0;
			curper = 1e3/infoFrameRate(state2);

			int aoiHeight = state.aoiHeight;
			// In 'f' readout only half the AOI lines take part in a frame, so 480 rows count as
			// 240.
			if (state.readout == 'f') aoiHeight /= 2;
			// HBlank is the extra pixel time per line needed to reach the requested period, capped
			// at 255. For example, at 40 MHz with 481 lines, 10 ms minus 8.069 ms gives
			// 1.931*40000/481, which rounds to 161.
			state.hBlank = Math.min(255, IntX.round(state.pixelclk * 1000 * (state.framePeriod - curper) / (aoiHeight + state.vBlank)));

			// In video mode with long exposure, the frame period is stretched to the exposure
			// whenever the exposure is longer than the period the chosen HBlank gives.
			if (state.macroExposure != 0 && state.videoMode == 'c') {
				double freq2 = infoFrameRate(state);
				state.framePeriod = Math.max(1e3/freq2, state.exposure);
			}
		}

		super.setStateConstraints(source, state);						// Last
	}	// setStateConstraints


	//*************************************************************************
	/*
	Adjusts the constraints of the GUI fields to match the state.
	*/
	protected void setMuiConstraints(Object source, CameraState ifstate) {
		SiliconImaging640State state = (SiliconImaging640State)ifstate;

		if (source != null && source == on_colorGain) {

		}

		// With a mains multiplier set, the exposure arrows step by half its period in time units.
		// The step object is replaced only when switching between plain and time steps.
		if (source == null || source.equals(on_expMult50) || source.equals(on_expMult60)) {
			if (state.expMult != 0) {
				if (!(ni_exposure.getIncDec() instanceof MoiIncDecDblTime)) {
					ni_exposure.setIncDec(new MoiIncDecDblTime(1e3/(2 * state.expMult)));
				}
			}
			else if (ni_exposure.getIncDec() instanceof MoiIncDecDblTime) {
				ni_exposure.setIncDec(new MoiIncDecDbl(1));
			}
		}

		if (source == null || source.equals(on_macroExposure)
		 || source.equals(ni_pixelclk) || source.equals(ni_hBlank)
		 || source.equals(ni_framePeriod1) || source.equals(ni_framePeriod2)
		 || source.equals(ni_aoiWidth) || source.equals(ni_aoiHeight)) {
			// Absolute minimum and maximum frame period
			SiliconImaging640State state2 = (SiliconImaging640State)state.clone();
			// The frame-period limits come from the extreme blankings. At 40 MHz with 480 rows,
			// HBlank 255 gives 926*481/40e6, or 11.135 ms, and HBlank 0 gives 8.069 ms.
			state2.hBlank = 255;
			state2.vBlank = 1;
			double curperHi = 1e3/infoFrameRate(state2);
			// With long exposure the maximum period is multiplied by 255; for example, 11.135 ms
			// becomes about 2839 ms.
			if (state.macroExposure != 0) curperHi *= 255;
			state2.hBlank = 0;
			state2.vBlank = 1;
			double curperLo = 1e3/infoFrameRate(state2);

			ni_framePeriod1.setConstraintsAndFix(new MoiConstraintDblTime(curperLo, curperHi, 'i', 3999));
			ni_framePeriod2.setConstraintsAndFix(new MoiConstraintDblTime(curperLo, curperHi, 'i', 3999));
			// Setting new field limits does not alone clamp the state, so the stored period is
			// forced into the same range.
			state.framePeriod = Math.min(curperHi, Math.max(curperLo, state.framePeriod));

			// Absolute minimum and maximum exposure
			double linePeriod = infoLinePeriod(state)/1000.0;
			double expLo = 2.0 * linePeriod;
			double expHi = linePeriod * (state.aoiHeight-1);
			if (state.macroExposure != 0) expHi = curperHi;

			ni_exposure.setConstraintsAndFix(new MoiConstraintDblTime(expLo, expHi, 'i', state.aoiHeight-1));

			state.exposure = Math.min(expHi, Math.max(expLo, state.exposure));
		}
		super.setMuiConstraints(source, state);							// Must be after any fixVar(s)
	}	// setMuiConstraints

	//*************************************************************************
	private double xToDb(double x) {
		// Converts a linear amplitude factor to dB: 2 gives 6.02 and 0.5 gives -6.02. dBToX is its
		// inverse.
		return 20 * MathX.log10(x);
	}
	private double dBToX(double dB) {
		return MathX.pow10(dB/20);
	}	

	//*************************************************************************
	protected void camReset(boolean hard) throws SerialControlException {
		// Sends "c" three times, logging each copy, with a 20 ms sleep and a further pause between
		// sends.
		for (int i=0; i<3; ++i) {
			rs232.xmt(StringX.getLowBytes("c"+"\r"));
			logXmt("c"+"\r");
			rs232.sleep(20);
			stupidpause();
		}

		// After a 100 ms wait, the replies still queued are collected and discarded, so the "r"
		// query that follows reads only its own answer.
		rs232.sleep(100);
		rs232.rcvPollAndQueue();
		rs232.rcvQueueRemoveAllElements();
	    String query = "r";
		send(null, query);

		super.camReset(hard);
	}	// camReset

	//*************************************************************************
	// Sends the commands for every setting that differs from the previous
	// state (all of them if there is no previous state).

	protected int camUploadState(OutputStream prs232, CameraState ifstate, CameraState ifprev) throws SerialControlException {
		SiliconImaging640State state = (SiliconImaging640State)ifstate;
		SiliconImaging640State prev = (SiliconImaging640State)ifprev;

		// n counts the setting groups sent. The first group to fire sends "c" before its own
		// commands, so "c" goes out at most once and only when something changed.
		int n=0;

		if (prev == null || state.pixelclk != prev.pixelclk) {
			if (n++ == 0) send(prs232, "c");
			// The pixel clock goes out as "lc3" followed by the ICS307 code in five lower-case hex
			// digits. camDownloadState masks its readback to the same 20 bits.
			send(prs232, "lc3" + IntX.toLowerCaseHex(ICS307(state.pixelclk, refClockFreq), 5));
		}

		if (prev == null || state.gain2 != prev.gain2
		 || state.gaingang != prev.gaingang || state.gainrgb[0] != prev.gainrgb[0] || state.gainrgb[1] != prev.gainrgb[1]
		 || state.gainrgb[2] != prev.gainrgb[2] || state.gainrgb[3] != prev.gainrgb[3]) {
			if (n++ == 0) send(prs232, "c");
			// Unequal color gains are written to four registers. Equal gains use one "lg" command:
			// two hex digits of x/0.5 followed by the digit 1 when gain2 is 1, so x 2.0 with gain2
			// 1 sends "lg041".
			if (state.gainrgb[0] != state.gainrgb[1] || state.gainrgb[0] != state.gainrgb[2]
			 || state.gainrgb[0] != state.gainrgb[3]) {
				// Use low-level commands to set
				send(prs232, "ly35" + (state.gain2 == 1 ? "0001" : "0000"));
				// Each color register holds x/0.5. For example, 6.02 dB is x 2.0, which gives
				// count 4 and sends "ly2c0004".
				send(prs232, "ly2c" + IntX.toLowerCaseHex(IntX.round(dBToX(state.gainrgb[0]) / 0.5), 4));
				send(prs232, "ly2b" + IntX.toLowerCaseHex(IntX.round(dBToX(state.gainrgb[1]) / 0.5), 4));
				send(prs232, "ly2e" + IntX.toLowerCaseHex(IntX.round(dBToX(state.gainrgb[2]) / 0.5), 4));
				send(prs232, "ly2d" + IntX.toLowerCaseHex(IntX.round(dBToX(state.gainrgb[3]) / 0.5), 4));
			}
			else {
				// Use high-level commands to set
				send(prs232, "lg" + IntX.toLowerCaseHex(IntX.round(dBToX(state.gainrgb[0]) / 0.5), 2) + (state.gain2 == 1 ? "1" : "0"));
			}
		}
		if (prev == null || state.blackOffset != prev.blackOffset) {
			if (n++ == 0) send(prs232, "c");
			send(prs232, "ly17" + IntX.toLowerCaseHex(state.blackOffset, 4));
		}
		if (prev == null || state.turbo != prev.turbo) {
			if (n++ == 0) send(prs232, "c");
			send(prs232, "ly15" + IntX.toLowerCaseHex(state.turbo, 4));
		}
		if (prev == null || state.readout != prev.readout) {
			if (n++ == 0) send(prs232, "c");
			// Readout 'p' writes 0 and 'i' writes 1; 'f' and any other character write 2.
			send(prs232, "ly0a" + (state.readout == 'p' ? "0000" : state.readout == 'i' ? "0001" : "0002"));
		}
		if (prev == null || state.aoiLeft != prev.aoiLeft || state.aoiTop != prev.aoiTop
		 || state.aoiWidth != prev.aoiWidth || state.aoiHeight != prev.aoiHeight) {
			if (n++ == 0) send(prs232, "c");
			// The AOI is written as sensor register edges offset by 9 columns and 1 row. A full
			// frame sends right 649 (0289), bottom 481 (01e1), left 9 and top 1.
			send(prs232, "ly04" + IntX.toLowerCaseHex(state.aoiLeft+state.aoiWidth+9, 4));
			send(prs232, "ly03" + IntX.toLowerCaseHex(state.aoiTop+state.aoiHeight+1, 4));
			send(prs232, "ly02" + IntX.toLowerCaseHex(state.aoiLeft+9, 4));
			send(prs232, "ly01" + IntX.toLowerCaseHex(state.aoiTop+1, 4));
		}
		if (prev == null || state.exposure != prev.exposure || state.hBlank != prev.hBlank || state.pixelclk != prev.pixelclk) {
			// Exposure: whole frames in register 8, remaining lines in register 9
			if (n++ == 0) send(prs232, "c");
			// The exposure is split into whole frames and leftover lines. For example, 20 ms with
			// a 8.069 ms frame and 0.016775 ms line gives reg8 2 and reg9 round(3.862/0.016775),
			// which is 230.
			double linePeriod = infoLinePeriod(state) / 1000;
			double framePeriod = 1e3/infoFrameRate(state);
			int reg8 = (int)(state.exposure / framePeriod);

			// The leftover line count is capped at 502, so the remainder beyond 502 lines is
			// dropped.
			int reg9 = Math.min(502, IntX.round((state.exposure - framePeriod * reg8) / linePeriod));		// at most 502
			send(prs232, "ly09" + IntX.toLowerCaseHex(reg9, 4));
			send(prs232, "ly08" + IntX.toLowerCaseHex(reg8, 4));
		}
		if (prev == null || state.vBlank != prev.vBlank || state.hBlank != prev.hBlank) {
			if (n++ == 0) send(prs232, "c");
			// HBlank and VBlank go to registers 5 and 6. A change in either resends both, because
			// the exposure block above also depends on HBlank.
			send(prs232, "ly05" + IntX.toLowerCaseHex(state.hBlank, 4));
			send(prs232, "ly06" + IntX.toLowerCaseHex(state.vBlank, 4));
		}

		if (prev == null || state.trigSource != prev.trigSource) {
			if (n++ == 0) send(prs232, "c");
			send(prs232, state.trigSource == 'c' ? "t0" : "t1");
		}

		// In triggered modes the mode command is resent after any other command, as well as on a
		// mode change or a full upload.
		if (prev == null || (n > 0 && (state.videoMode == 's' || state.videoMode == 'S')) || state.videoMode != prev.videoMode) {
			if (n++ == 0) send(prs232, "c");
			// Both triggered modes send "f"; 'S' also writes 4 to register 7, and video mode sends
			// "c".
			send(prs232, state.videoMode == 's' || state.videoMode == 'S' ? "f" : "c");
			if (state.videoMode == 'S') {
				send(prs232, "ly070004");
			}
		}

		return super.camUploadState(prs232, state, prev);
	}	// camUploadState

	//*************************************************************************
	protected void camInit(OutputStream prs232, boolean power) throws SerialControlException {
		super.camInit(prs232, power);
	}

	//*************************************************************************
	protected void camDownloadState(CameraState ifstate) throws SerialControlException {
		SiliconImaging640State state = (SiliconImaging640State)ifstate;

		try {
		// The "s" reply is split into lines and upper-cased; only the line starting "110:" is
		// used, to recover the pixel-clock code.
		String[] par = parseCRNL(query("s"));
		for (int i=0; i<par.length; ++i) {
			String arg = par[i];
			arg = arg.toUpperCase();
			if (arg.startsWith("110:")) {
				String str = stripFirstWord(arg.substring(4));
				// Keeps the low 20 bits, the five hex digits camUploadState sends after "lc3". A
				// parse failure becomes a serial exception with code -15.
				int val = Integer.parseInt(str, 16) & 0xFFFFF	;		// Make sure no extra in the top bits
				state.pixelclk = ICS307i(val, refClockFreq);
			}
		}
		} catch(NumberFormatException pe) {
			throw new SerialControlException(-15, errorMessage(SerialControlException.mesgBadResponse, "s"));
		}

		state.hBlank = queryReg(5);
		state.vBlank = queryReg(6);
		// Register 0x35 value 1 maps to list value 1 and any other value maps to 2, matching the
		// 0001/0000 written on upload.
		state.gain2 = queryReg(0x35) == 1 ? 1 : 2;
		state.gainrgb[0] = xToDb(0.5 * queryReg(0x2C));
		state.gainrgb[1] = xToDb(0.5 * queryReg(0x2B));
		state.gainrgb[2] = xToDb(0.5 * queryReg(0x2E));
		state.gainrgb[3] = xToDb(0.5 * queryReg(0x2D));
		// The ganged gain is derived from the colors instead of being read, keeping the
		// lowest-color rule.
		state.gaingang = gainmin(state);
		state.blackOffset = queryReg(0x17);
		state.turbo = queryReg(0x15);
		switch (queryReg(0xA)) {
			case 0x00: state.readout = 'p'; break;
			case 0x01: state.readout = 'i'; break;
			case 0x02: state.readout = 'f'; break;
			default: break;
		}
		// Inverts the upload offsets: left is register 2 minus 9, and width is the right edge
		// minus 9 minus left. For example, 649 and 9 give left 0 and width 640.
		state.aoiLeft = queryReg(0x02) - 9;
		state.aoiTop = queryReg(0x01) - 1;
		state.aoiWidth = queryReg(0x04) - 9 - state.aoiLeft;
		state.aoiHeight = queryReg(0x03) - 1 - state.aoiTop;
		// Register 7 values 2, 4 and 5 map to 's', 'S' and 'c'; any other value keeps the current
		// mode.
		switch (queryReg(7)) {
			case 0x02: state.videoMode = 's'; break;
			case 0x04: state.videoMode = 'S'; break;
			case 0x05: state.videoMode = 'c'; break;
			default: break;
		}
		int expCoarse = queryReg(8);
		int expFine = queryReg(9);
		double linePeriod = infoLinePeriod(state) / 1000;
		double framePeriod = 1e3/infoFrameRate(state);
		// The exposure is rebuilt after the clock, blanking, readout and AOI have been read,
		// because the frame and line periods depend on all of them.
		double newExp = expCoarse * framePeriod + expFine * linePeriod;
		state.exposure = newExp;
		// An exposure longer than height-1 lines turns long exposure on; otherwise the earlier
		// flag is left as it was.
		if (newExp > (infoLinePeriod(state)/1000.0) * (state.aoiHeight-1)) state.macroExposure = 1;
		// The frame period is at least the exposure, matching the long-exposure stretch in
		// setStateConstraints.
		state.framePeriod = Math.max(state.exposure, framePeriod);

		super.camDownloadState(state);
	}	// camDownloadState

	//*************************************************************************
	/**Returns register value; throws on a bad response.
	**/
	protected int queryReg(int reg)	throws SerialControlException {
		// Sends "lo" plus the register number as two hex digits and takes the text after the first
		// colon, or the whole reply if it has none, as hex. Any unparsable reply raises code -15.
		String str = stripCRNL(query("lo" + IntX.toLowerCaseHex(reg, 2), 1));
		try {
			int colonPos = str.indexOf(':');
			if (colonPos >= 0) str = str.substring(1 + colonPos);
			return Integer.parseInt(str, 16);
		} catch(NumberFormatException pe) {
			throw new SerialControlException(-15, errorMessage(SerialControlException.mesgBadResponse, "dump"));
		}
	}

	//*************************************************************************
	protected boolean camUploadDataStream(byte[] str) throws SerialControlException {
		// Not supported
		return false;
	}

	//*************************************************************************
	/**
	Parses a saved command stream (one command per CR-terminated line)
	back into the state.
	*/
	protected boolean camDownloadDataStream(byte[] bytes, CameraState ifstate) throws SerialControlException {
		SiliconImaging640State state = (SiliconImaging640State)ifstate;

		// -1 marks a register not seen in the stream; the AOI and exposure are rebuilt only when
		// both of their registers appeared.
		int gotAoiLeft = -1;
		int gotAoiRight = -1;
		int gotAoiTop = -1;
		int gotAoiBottom = -1;
		char newVideoMode = 0;

		int expCoarse = -1;
		int expFine = -1;

		// Commands are split on carriage returns. StringTokenizer drops empty tokens, so blank
		// lines are ignored.
		StringTokenizer st = new StringTokenizer(new String(bytes), "\r", false);
		while (st.hasMoreTokens()) {
			String str = st.nextToken();

			// Lower-casing lets prefix matching work and accept hex digits in either case.
			str = str.toLowerCase();

			try {
				// A stream from camUploadState can start with the "c" prefix and later hold "f" or
				// ly07. Since later lines overwrite newVideoMode, the last mode command wins.
				if (str.equals("c")) newVideoMode = 'c';
				if (str.equals("f")) newVideoMode = 's';
				if (str.startsWith("lc3")) state.pixelclk = ICS307i(Integer.parseInt(str.substring(3), 16), refClockFreq);
				// The "lg" value packs x/0.5 above a low nibble holding the gain2 flag. For
				// example, 0x041 gives gain2 1 and x 2.0 on all four colors.
				if (str.startsWith("lg")) {
					int val = Integer.parseInt(str.substring(2), 16);
					state.gain2 = (val & 0xF) == 1 ? 1 : 2;
					state.gainrgb[0] = xToDb((val >> 4) * 0.5);
					state.gainrgb[1] = xToDb((val >> 4) * 0.5);
					state.gainrgb[2] = xToDb((val >> 4) * 0.5);
					state.gainrgb[3] = xToDb((val >> 4) * 0.5);
				}
				if (str.startsWith("ly35")) state.gain2 = Integer.parseInt(str.substring(4), 16) == 1 ? 1 : 2;
				if (str.startsWith("ly2c")) state.gainrgb[0] = xToDb(0.5 * Integer.parseInt(str.substring(4), 16));
				if (str.startsWith("ly2b")) state.gainrgb[1] = xToDb(0.5 * Integer.parseInt(str.substring(4), 16));
				if (str.startsWith("ly2e")) state.gainrgb[2] = xToDb(0.5 * Integer.parseInt(str.substring(4), 16));
				if (str.startsWith("ly2d")) state.gainrgb[3] = xToDb(0.5 * Integer.parseInt(str.substring(4), 16));
				if (str.startsWith("ly17")) state.blackOffset = Integer.parseInt(str.substring(4), 16);
				if (str.startsWith("ly15")) state.turbo = Integer.parseInt(str.substring(4), 16);
				if (str.startsWith("ly0a")) {
					switch (Integer.parseInt(str.substring(4), 16)) {
						case 0: state.readout = 'p'; break;
						case 1: state.readout = 'i'; break;
						case 2: state.readout = 'f'; break;
						default: break;
					}
				}
				if (str.startsWith("ly04")) gotAoiRight = Integer.parseInt(str.substring(4), 16);
				if (str.startsWith("ly03")) gotAoiBottom = Integer.parseInt(str.substring(4), 16);
				if (str.startsWith("ly02")) gotAoiLeft = Integer.parseInt(str.substring(4), 16);
				if (str.startsWith("ly01")) gotAoiTop = Integer.parseInt(str.substring(4), 16);
				if (str.startsWith("ly09")) expFine = Integer.parseInt(str.substring(4), 16);
				if (str.startsWith("ly08")) expCoarse = Integer.parseInt(str.substring(4), 16);
				if (str.startsWith("ly05")) state.hBlank = Integer.parseInt(str.substring(4), 16);
				if (str.startsWith("ly06")) state.vBlank = Integer.parseInt(str.substring(4), 16);
				if (str.equals("t0")) state.trigSource = 'c';
				if (str.equals("t1")) state.trigSource = 'a';
				// Any register-7 write marks mode 'S', whatever value it carries.
				if (str.startsWith("ly07")) newVideoMode = 'S';
			} catch(NumberFormatException pe) {
				// Number and index failures on any line stop the parse with code -14, quoting the
				// bad line.
				throw new SerialControlException(-14, errorMessage(SerialControlException.mesgBadResponse, "fmt", str));
			} catch(IndexOutOfBoundsException ie) {
				throw new SerialControlException(-14, errorMessage(SerialControlException.mesgBadResponse, "fmt", str));
			}
		}	// for all tokens

		if (gotAoiLeft >= 0 && gotAoiRight >= 0) {
			state.aoiLeft = gotAoiLeft - 9;
			state.aoiWidth = gotAoiRight - 9 - state.aoiLeft;
		}
		if (gotAoiTop >= 0 && gotAoiBottom >= 0) {
			state.aoiTop = gotAoiTop - 1;
			state.aoiHeight = gotAoiBottom - 1 - state.aoiTop;
		}
		// The exposure is computed after the loop, so it uses the clock, blanking and AOI parsed
		// from anywhere in the stream.
		if (expCoarse >= 0 && expFine >= 0) {
			double framePeriod = 1e3/infoFrameRate(state);
			double linePeriod = infoLinePeriod(state) / 1000;
			state.exposure = expCoarse * framePeriod + expFine * linePeriod;
			if (gotAoiTop >= 0 && gotAoiBottom >= 0 && state.exposure > (infoLinePeriod(state)/1000.0) * (state.aoiHeight-1)) state.macroExposure = 1;
		}
		if (newVideoMode != 0) state.videoMode = newVideoMode;
		// The frame period is always reset to the natural period of the parsed settings, without
		// the long-exposure stretch.
		state.framePeriod = 1e3/infoFrameRate(state);

		return true;
	}	// camDownloadDataStream

	//*************************************************************************
	public void muiAction(Object source, Object obj, Object obx) {
		// Switching cards only re-runs greying, which also shows or hides the exposure pane. Input
		// widgets first update the state before the shared handler runs.
		if (source == card) {
			setMuiDisable(this.state);
			return;
		}
		else if (source instanceof MuiInput) {
			getMuiInput(source);			// Implicit set to state
		}
		super.muiAction1(source, obj);
	}

	//*************************************************************************
	double infoLinePeriod(CameraState ifstate) {
		SiliconImaging640State state = (SiliconImaging640State)ifstate;
		// Each line is 671 pixel clocks plus HBlank, giving microseconds. For example, 671/40 MHz
		// is 16.775 µs.
		return (671 + state.hBlank)/(state.pixelclk);			// Returns microseconds
	}

	//*************************************************************************
	double infoFrameRate(CameraState ifstate) {
		SiliconImaging640State state = (SiliconImaging640State)ifstate;
		int aoiHeight = state.aoiHeight;
		if (state.readout == 'f') aoiHeight /= 2;
		// The frame rate is the clock divided by pixels per line times lines per frame. For
		// example, 40e6/(671*481) gives 123.93 Hz.
		return state.pixelclk*1e6/((671+state.hBlank)*(aoiHeight + state.vBlank));
	}

	//*************************************************************************
	/**
	Returns state with min exposure time and minimum gains.
	*/
	public SiliconImaging640State getMinState(SiliconImaging640State state) {
		// A fresh state holding the exposure field's minimum and the lowest gain (x = 0.5). With a
		// multiplier set, the minimum is rounded up to a step; for example, 0.0336 ms becomes 10
		// ms for expMult 50.
		SiliconImaging640State ret = new SiliconImaging640State();
		MoiConstraintDblTime ci = (MoiConstraintDblTime)ni_exposure.getConstraints();
		ret.exposure = ci.getMinValue();
		if (state.expMult != 0) {
			double step = 1e3/(2 * state.expMult);
			ret.exposure = step * Math.ceil(ret.exposure/step);
			// If rounding up passes the field maximum, the unrounded minimum is used instead.
			if (ret.exposure > ci.getMaxValue()) {
				ret.exposure = ci.getMinValue();
			}
		}
		ret.gainrgb[0] = ret.gainrgb[1] = ret.gainrgb[2] = ret.gainrgb[3] = ret.gaingang = xToDb(0.5);
		return ret;
	}

	//*************************************************************************
	public SiliconImaging640State getMaxState(SiliconImaging640State state) {
		SiliconImaging640State ret = new SiliconImaging640State();
		MoiConstraintDblTime ci = (MoiConstraintDblTime)ni_exposure.getConstraints();
		// Same pattern at the top: the maximum is rounded down to a step, and the unrounded
		// maximum is kept if the result falls below the minimum. Gains go to x = 9 and the AOI to
		// the full sensor.
		ret.exposure = ci.getMaxValue();
		if (state.expMult != 0) {
			double step = 1e3/(2 * state.expMult);
			ret.exposure = step * Math.floor(ret.exposure/step);
			if (ret.exposure < ci.getMinValue()) {
				ret.exposure = ci.getMaxValue();
			}
		}
		ret.gainrgb[0] = ret.gainrgb[1] = ret.gainrgb[2] = ret.gainrgb[3] = ret.gaingang = xToDb(9);
		ret.aoiWidth  = MAXWIDTH;
		ret.aoiHeight = MAXHEIGHT;

		return ret;
	}

	//*************************************************************************
	public SiliconImaging640State getAtomState(SiliconImaging640State state) {
		SiliconImaging640State ret = new SiliconImaging640State();
		if (state.expMult != 0) {
			// The smallest exposure increment is one half period of the multiplier, or one line
			// period in ms when no multiplier is set.
			ret.exposure = 1e3/(2 * state.expMult);
		}
		else {
			ret.exposure = infoLinePeriod(state)/1000.0;
		}
		ret.gainrgb[0] = ret.gainrgb[1] = ret.gainrgb[2] = ret.gainrgb[3] = ret.gaingang = xToDb(0.5);
		return ret;
	}	

	//*************************************************************************
	private double incGain(double gaindb) {
		// Steps the linear gain up by 0.5, capped at 9. For example, 6.02 dB (x 2) becomes 7.96 dB
		// (x 2.5).
		return xToDb(Math.min(9, dBToX(gaindb) + 0.5));
	}

	//*************************************************************************
	private double decGain(double gaindb) {
		// Steps the linear gain down by 0.5, floored at 0.5.
		return xToDb(Math.max(0.5, dBToX(gaindb) - 0.5));
	}

	//*************************************************************************
	public SiliconImaging640State getIncState(SiliconImaging640State state, int n) {
		SiliconImaging640State ret = (SiliconImaging640State)state.clone();
		// The do-while makes at least one step even when n is 0 or less; otherwise it makes n
		// steps, each applied to the ganged gain and all four colors.
		do {
			ret.gaingang = incGain(ret.gaingang);
			ret.gainrgb[0] = incGain(ret.gainrgb[0]);
			ret.gainrgb[1] = incGain(ret.gainrgb[1]);
			ret.gainrgb[2] = incGain(ret.gainrgb[2]);
			ret.gainrgb[3] = incGain(ret.gainrgb[3]);
		} while (--n > 0);
		return ret;
	}

	//*************************************************************************
	public SiliconImaging640State getDecState(SiliconImaging640State state, int n) {
		SiliconImaging640State ret = (SiliconImaging640State)state.clone();
		// Mirrors getIncState downward, again making at least one step.
		do {
			ret.gaingang = decGain(ret.gaingang);
			ret.gainrgb[0] = decGain(ret.gainrgb[0]);
			ret.gainrgb[1] = decGain(ret.gainrgb[1]);
			ret.gainrgb[2] = decGain(ret.gainrgb[2]);
			ret.gainrgb[3] = decGain(ret.gainrgb[3]);
		} while (--n > 0);
		return ret;
	}

}	// SiliconImaging640Control
