/*
 * Provides the settings panel and serial command driver for one Silicon Imaging camera model, on
 * top of a Class 1 base class that owns the port, the shared widgets and the upload and download
 * cycle. The constructor binds each widget to a field of a SiliconImaging6600State and lays the
 * widgets out on tabbed cards. Most overrides cast the CameraState they receive to
 * SiliconImaging6600State, handle this model's fields, and then pass the state to the superclass.
 * camUploadState turns changed fields into lowercase-hex register commands. camDownloadState and
 * camDownloadDataStream decode query replies or a saved command stream back into those same
 * fields.
 */
import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.OutputStream;
import java.util.StringTokenizer;

class SiliconImaging6600Control extends SiliconImagingClass1Control
{
	/**
	 * Tabbed container for the Port, Gain, Mode, AOI, Info and Misc panels; the name of the
	 * current card decides whether the exposure box is shown.
	 */
	MuiCard card;
	/**
	 * Swaps between an empty panel (false) and the exposure box (true), so exposure controls are
	 * hidden while the Port card is showing.
	 */
	MuiFlip flp_panexp;
	MuiNumInput ni_pixelclk, ni_gain, ni_exposure;
	MuiNumInput ni_aoiTop, ni_aoiWidth, ni_aoiLeft, ni_aoiHeight;
	MuiNumInput ni_blackLevel, ni_columnBalance;
	MuiListInput lst_subsample, lst_videoMode;
	MuiOnInput on_gamma, on_invert;
	MuiNumInput ni_dacDark;
	MuiOnInput on_forceBlackLevel, on_forceColumnBalance;
	/**
	 * Reference clock passed to ICS307 and ICS307i on every conversion between pixel clock and
	 * register value; the upload comment gives it as about 3.6864M.
	 */
	double refClockFreq = 3.6864;

	public SiliconImaging6600Control(
		final MuiInputee parent,
		final SiliconImaging6600State stateVar,
		final SerialControlParms theRS232ParmsDefault,
		final String cameraName,
		final String vidProcName,
		final String platform,
		final SerialControl theSerialStack,
		final int tellStyle)
	{
		super(parent,
			stateVar,
			theRS232ParmsDefault,
			cameraName,
			vidProcName,
			platform,
			theSerialStack,
			tellStyle);

		// Text for labels and tips is looked up through this instance, which is keyed by this
		// class.
		MoiFrases ini = new MoiFrases(getClass());

		String cardtip = "Identification, as reported by the camera.";
		String cardtipa = "Status, as reported by the camera.";
		String cardtipb = "See the Silicon Imaging camera's manual for more information.";
		String cardtipc = "Adjustment of the camera's operating mode.";

		// Pixel clock is limited to 20 to 60. infoFrameRate multiplies it by 1e6 to get pixels per
		// second, so it is treated as MHz throughout.
		ni_pixelclk = new MuiNumInput(this, ini,
			"Pixel Clock", null,
			new RefDblVar(stateVar.pixelclk),
			new MoiConstraintDblFreq(20., 60.),
			new MoiStrDblFreq(102, 3, MuiStyle.intWidth, 1572864, 1024*1024, 1024*1024),
			new MoiIncDecDbl(1), MuiStyle.intWidth,
			-1069481984);
		ni_pixelclk.setTip(ini, cardtipc + "  " + cardtipb);

		// The 1 to 14.67 limits match the first and last entries of the gains table, and the
		// up/down buttons step through that table instead of by a fixed amount.
		ni_gain = new MuiNumInput(this, ini,
			"Gain", null,
			new RefDblVar(stateVar.gain),
			new MoiConstraintDbl(1., 14.67),
			new MoiStrDbl(102, 3, MuiStyle.intWidth),
			new MoiIncDecDblList(gains),
			MuiStyle.intWidth,
			-1069481984);
		ni_gain.setTip(ini, cardtipc + "  " + cardtipb);

		// The 0 to 200 limits are only a starting range; setMuiConstraints replaces them with
		// limits derived from the line period as soon as clock, subsampling or AOI size is known.
		ni_exposure = new MuiNumInput(this, ini,
			"Exposure", "Short Exposure",
			new RefDblVar(stateVar.exposure),
			new MoiConstraintDblTime(0., 200., 'i', 2048),
			new MoiStrDblTime(102, 3, MuiStyle.intWidth, 7, 2, 2),
			new MoiIncDecDbl(1),
			MuiStyle.intWidth,
			-732889088);
		ni_exposure.setTip(ini, cardtipc + "  " + cardtipb);

		// Left edge moves in steps of 24 from 0 to 2186, so a 24-pixel block always fits inside
		// the 2210-pixel width; the upload sends left/24.
		ni_aoiLeft = new MuiNumInput(this, ini,
			"AOI Left", null,
			new RefIntVar(stateVar.aoiLeft),
			new MoiConstraintLongMod(0, 2210-24, 24),
			new MoiStrLong(10),
			new MoiIncDecLong(24),
			MuiStyle.intWidth,
			-1069481984);
		// Width moves in even steps from 2 to 2210, because ly1 is sent in units of two pixels
		// after dividing by the width subsample factor.
		ni_aoiWidth = new MuiNumInput(this, ini,
			"AOI Width", null,
			new RefIntVar(stateVar.aoiWidth),
			new MoiConstraintLongMod(2, 2210, 2),
			new MoiStrLong(10),
			new MoiIncDecLong(2),
			MuiStyle.intWidth,
			-1069481984);
		// Top edge follows the same 24-step rule as the left edge, here against a sensor height of
		// 3002 (0 to 2978).
		ni_aoiTop = new MuiNumInput(this, ini,
			"AOI Top", null,
			new RefIntVar(stateVar.aoiTop),
			new MoiConstraintLongMod(0, 3002-24, 24),
			new MoiStrLong(10),
			new MoiIncDecLong(24),
			MuiStyle.intWidth,
			-1069481984);
		ni_aoiHeight = new MuiNumInput(this, ini,
			"AOI Height", null,
			new RefIntVar(stateVar.aoiHeight),
			new MoiConstraintLongMod(2, 3002, 2),
			new MoiStrLong(10),
			new MoiIncDecLong(2),
			MuiStyle.intWidth,
			-1069481984);
		ni_aoiLeft.setTip(ini, cardtipc + "  " + cardtipb);
		ni_aoiTop.setTip(ini, cardtipc + "  " + cardtipb);
		ni_aoiWidth.setTip(ini, cardtipc + "  " + cardtipb);
		ni_aoiHeight.setTip(ini, cardtipc + "  " + cardtipb);

		ni_blackLevel = new MuiNumInput(this, ini,
			"Black Level", null,
			new RefIntVar(stateVar.blackLevel),
			new MoiConstraintLong(0, 255),
			new MoiStrLong(10),
			new MoiIncDecLong(1),
			MuiStyle.intWidth,
			-1069481984);
		ni_blackLevel.setTip(ini, cardtipc + "  " + cardtipb);

		ni_columnBalance = new MuiNumInput(this, ini,
			"Column Balance", null,
			new RefIntVar(stateVar.columnBalance),
			new MoiConstraintLong(0, 255),
			new MoiStrLong(10),
			new MoiIncDecLong(1),
			MuiStyle.intWidth,
			-1069481984);
		ni_columnBalance.setTip(ini, cardtipc + "  " + cardtipb);

		// Each item value packs the width divisor in the high byte and the height divisor in the
		// low byte. For example, 514 is 0x0202 (2 and 2) and 258 is 0x0102 (width 1, height 2),
		// which matches the "1×2" label.
		lst_subsample = new MuiListInput(this, new RefIntVar(stateVar.subsample),
			ini, "Subsample", MuiStyle.intWidth, true,
			0);
		lst_subsample.addItem(ini, "Disabled", 257);
		lst_subsample.addItem(ini, "2\u00d72", 514);
		lst_subsample.addItem(ini, "3\u00d73", 771);
		lst_subsample.addItem(ini, "4\u00d74", 1028);
		lst_subsample.addItem(ini, "6\u00d76", 1542);
		lst_subsample.addItem(ini, "1\u00d72", 258);
		lst_subsample.addItem(ini, "1\u00d73", 259);
		lst_subsample.addItem(ini, "1\u00d74", 260);
		lst_subsample.addItem(ini, "1\u00d76", 262);
		lst_subsample.addItem(ini, "2\u00d71", 513);
		lst_subsample.addItem(ini, "2\u00d73", 515);
		lst_subsample.addItem(ini, "2\u00d74", 516);
		lst_subsample.addItem(ini, "2\u00d76", 518);
		lst_subsample.addItem(ini, "3\u00d71", 769);
		lst_subsample.addItem(ini, "3\u00d72", 770);
		lst_subsample.addItem(ini, "3\u00d74", 772);
		lst_subsample.addItem(ini, "3\u00d76", 774);
		lst_subsample.addItem(ini, "4\u00d71", 1025);
		lst_subsample.addItem(ini, "4\u00d72", 1026);
		lst_subsample.addItem(ini, "4\u00d73", 1027);
		lst_subsample.addItem(ini, "4\u00d76", 1030);
		lst_subsample.addItem(ini, "6\u00d71", 1537);
		lst_subsample.addItem(ini, "6\u00d72", 1538);
		lst_subsample.addItem(ini, "6\u00d73", 1539);
		lst_subsample.addItem(ini, "6\u00d74", 1540);
		// Called after all items are added, so the bound value is reconciled against the complete
		// list.
		lst_subsample.fixVar();
		lst_subsample.setTip(ini, cardtipc + "  " + cardtipb);

		on_gamma = new MuiOnInput(this,
			new RefIntVar(stateVar.adcGamma), -1, 1,
			ini, "Gamma", true, true, 48);
		on_gamma.setTip(ini, cardtipc + "  " + cardtipb);

		on_invert = new MuiOnInput(this,
			new RefIntVar(stateVar.adcInvert), -1, 1,
			ini, "Invert", true, true, 48);
		on_invert.setTip(ini, cardtipc + "  " + cardtipb);

		ni_dacDark = new MuiNumInput(this, ini,
			"DAC Dark", null,
			new RefIntVar(stateVar.dacDark),
			new MoiConstraintLong(0, 127),
			new MoiStrLong(10),
			new MoiIncDecLong(1),
			MuiStyle.intWidth,
			-1069481984);
		ni_dacDark.setTip(ini, cardtipc + "  " + cardtipb);

		on_forceBlackLevel = new MuiOnInput(this,
			new RefIntVar(stateVar.forceBlackLevel), -1, 1,
			ini, "Factory Black Level", true, true, 48);
		on_forceColumnBalance = new MuiOnInput(this,
			new RefIntVar(stateVar.forceColumnBalance), -1, 1,
			ini, "Factory Column Balance", true, true, 48);

		// The item values are the characters 'c' and 's'. The rest of the class compares videoMode
		// with these characters: exposure is only editable in 'c', and 's' triggers a resend of
		// "f".
		lst_videoMode = new MuiListInput(this, new RefIntVar(stateVar.videoMode),
			ini, "Shutter Mode", MuiStyle.intWidth, true,
			0);
		lst_videoMode.addItem(ini, "Continuous", 'c');
		lst_videoMode.addItem(ini, "Triggered", 's');
		lst_videoMode.fixVar();
		lst_videoMode.setTip(ini, cardtipc + "  " + cardtipb);

		// The widgets are already bound to stateVar. This pass copies their values into the state,
		// and the null source makes setStateConstraints apply every correction before anything is
		// shown.
		getMuiInput(stateVar, null);
		setStateConstraints(null, stateVar);

		MuiPanel pan_rs232 = new MuiPanel(new GridBagLayout());
		// A row of -1 places each component in the next free row, which stacks the controls
		// vertically in the order they are added.
		AwtX.gridBagAdd(pan_rs232, 0, -1, 1, 1, GridBagConstraints.EAST, pck_rs232parm);
		AwtX.gridBagAdd(pan_rs232, 0, -1, 1, 1, GridBagConstraints.EAST, lst_ctrlmode);
		AwtX.gridBagAdd(pan_rs232, 0, -1, 1, 1, GridBagConstraints.EAST, ni_retries);
		AwtX.gridBagAdd(pan_rs232, 0, -1, 1, 1, GridBagConstraints.EAST, lst_logging,
			MuiStyle.getScaledVerticalInsets(50));
		AwtX.gridBagAdd(pan_rs232, 0, -1, 1, 1, GridBagConstraints.EAST,
			btn_exportCommands,
			MuiStyle.getScaledVerticalInsets(25));

		MuiPanel pan_aoi = new MuiPanel(new GridBagLayout());
		AwtX.gridBagAdd(pan_aoi, 0, -1, 2, 1, GridBagConstraints.EAST, ni_aoiLeft);
		AwtX.gridBagAdd(pan_aoi, 0, -1, 2, 1, GridBagConstraints.EAST, ni_aoiWidth);
		AwtX.gridBagAdd(pan_aoi, 0, -1, 2, 1, GridBagConstraints.EAST, ni_aoiTop);
		AwtX.gridBagAdd(pan_aoi, 0, -1, 2, 1, GridBagConstraints.EAST, ni_aoiHeight);
		AwtX.gridBagAdd(pan_aoi, 0, -1, 2, 1, GridBagConstraints.EAST, lst_subsample);

		MuiPanel pan_mode = new MuiPanel(new GridBagLayout());
		AwtX.gridBagAdd(pan_mode, 0, -1, 2, 1, GridBagConstraints.EAST, ni_pixelclk);
		AwtX.gridBagAdd(pan_mode, 0, -1, 2, 1, GridBagConstraints.EAST, lst_videoMode);

		MuiPanel pan_gain = new MuiPanel(new GridBagLayout());
		AwtX.gridBagAdd(pan_gain, 0, -1, 1, 1, GridBagConstraints.EAST, ni_gain);
		AwtX.gridBagAdd(pan_gain, 0, -1, 1, 1, GridBagConstraints.EAST, ni_blackLevel);
		AwtX.gridBagAdd(pan_gain, 0, -1, 1, 1, GridBagConstraints.EAST, ni_columnBalance);
		AwtX.gridBagAdd(pan_gain, 0, -1, 1, 1, GridBagConstraints.EAST, ni_dacDark);
		AwtX.gridBagAdd(pan_gain, 0, -1, 1, 1, GridBagConstraints.EAST, on_forceBlackLevel);
		AwtX.gridBagAdd(pan_gain, 0, -1, 1, 1, GridBagConstraints.EAST, on_forceColumnBalance);
		AwtX.gridBagAdd(pan_gain, 0, -1, 1, 1, GridBagConstraints.EAST, on_gamma);
		AwtX.gridBagAdd(pan_gain, 0, -1, 1, 1, GridBagConstraints.EAST, on_invert);

		MuiPanel pan_info = new MuiPanel(new GridBagLayout());
		AwtX.gridBagAdd(pan_info, 0, -1, 1, 1, GridBagConstraints.EAST, txt_firmware);
		AwtX.gridBagAdd(pan_info, 0, -1, 1, 1, GridBagConstraints.EAST, txt_sensortag);
		AwtX.gridBagAdd(pan_info, 0, -1, 1, 1, GridBagConstraints.EAST, txt_configcode);
		AwtX.gridBagAdd(pan_info, 0, -1, 1, 1, GridBagConstraints.EAST, txt_chipid);

		MuiPanel pan_misc = new MuiPanel(new GridBagLayout());
		AwtX.gridBagAdd(pan_misc, 0, -1, 1, 1, GridBagConstraints.EAST, txt_rawcommand);
		if (btn_save != null)
			AwtX.gridBagAdd(pan_misc, 0, -1, 1, 1, GridBagConstraints.EAST, btn_save);
		if (btn_load != null)
			AwtX.gridBagAdd(pan_misc, 0, -1, 1, 1, GridBagConstraints.EAST, btn_load);

		MuiPanel pan_exposure = new MuiPanel(new GridBagLayout());
		// The exposure field and its slider each span both columns. The two mains-multiple toggles
		// then share one row below them, in the left and right columns.
		AwtX.gridBagAdd(pan_exposure, 0, -1, 2, 1, 1.0, 0.0,
			GridBagConstraints.EAST,
			GridBagConstraints.NONE,
			ni_exposure,
			new Insets(0, 0, 0, 0));
		AwtX.gridBagAdd(pan_exposure, 0, -1, 2, 1, 1.0, 0.0,
			GridBagConstraints.EAST,
			GridBagConstraints.HORIZONTAL,
			ni_exposure.getScrollPot(),
			new Insets(0, 0, 0, 0));
		AwtX.gridBagAdd(pan_exposure, 0, -1, 1, 1, 1.0, 0.0,
			GridBagConstraints.EAST,
			GridBagConstraints.NONE,
			on_expMult50);
		AwtX.gridBagAdd(pan_exposure, 1, -1, 1, 1, 1.0, 0.0,
			GridBagConstraints.WEST,
			GridBagConstraints.NONE,
			on_expMult60);

		// Card order matters: harvestCameraSettings walks the cards by index starting at 1, which
		// skips this first Port card.
		card = new MuiCard(this,
			589824);
		card.addCard(ini, "Port", "CamPort", pan_rs232, "Communication");
		card.addCard(ini, "Gain", "CamGain", pan_gain, "Gain & Offset");
		card.addCard(ini, "Mode", "CamMode", pan_mode, "Mode & Timing");
		card.addCard(ini, "AOI", "CamAOI", pan_aoi, "Area of Interest & Readout");
		card.addCard(ini, "Info", "CamInfo", pan_info, "Information");
		card.addCard(ini, "Misc", "CamMisc", pan_misc, "Miscellaneous");

		flp_panexp = new MuiFlip();
		flp_panexp.addFlip(false, new MuiPanel());
		flp_panexp.addFlip(true,
			new MuiBox1(ini, "Exposure & Rate",
			pan_exposure, 3407872, 0.5));

		swingSetLayout(new BorderLayout());
		swingAdd("North", card);
		swingAdd("Center", flp_panexp);
		swingAdd("South",
			new MuiBox1(pan_status, 3407872));

		// Callers that pass NOSHOWANDTELL in tellStyle get a built panel without the port opened
		// or the card switched.
		if ((tellStyle & NOSHOWANDTELL) == 0)
		showAndTell();
	}

	public void showAndTell()
	{
		// Widgets are first disabled to match the closed channel; then the port is opened. The
		// card is switched only if the channel came up or is offline and the user is still on the
		// default Port card.
		setMuiDisable(state);
		rs232open(true);

		// try to switch to rate (second) page
		try
		{
			if (isChannelOpenOrOffline()
				&& card.getCurrentCardName().equals("Port"))
			{
				card.setCard("Gain");
				flp_panexp.setFlip(true);
			}
		}
		catch (IllegalArgumentException e)
		{}
	}

	protected void harvestCameraSettings(
		final RefString rs,
		final Object[] params)
	{
		// Snapshots the exposure box first, then every card panel from index 1 upward. The loop
		// ends at the first index for which getCardComponent throws IllegalArgumentException, so
		// the number of cards is never hard-coded.
		snapSettings(rs, params, flp_panexp);
		int ix = 1;
		while (true)
		{
			try
			{
				snapSettings(rs, params, card.getCardComponent(ix));
				++ix;
			}
			catch (IllegalArgumentException e)
			{
				break;
			}
		}
	}

	protected void setMuiDisable(CameraState stateArg)
	{
		SiliconImaging6600State state = (SiliconImaging6600State)stateArg;

		// go is true when the port is open or the panel runs offline; every camera control is
		// disabled when it is false.
		boolean go = isChannelOpenOrOffline();
		isChannelOpen();

		ni_pixelclk.setActive(go, 0);
		ni_gain.setActive(go, 0);
		// Exposure is editable only in continuous mode 'c'; in triggered mode the upload always
		// sends an exposure of zero lines.
		ni_exposure.setActive(go && state.videoMode == 'c', 0);
		ni_aoiTop.setActive(go, 0);
		ni_aoiWidth.setActive(go, 0);
		ni_aoiLeft.setActive(go, 0);
		ni_aoiHeight.setActive(go, 0);
		// When the factory value is forced on, the field is locked because setStateConstraints
		// overwrites it with the factory value on every pass.
		ni_blackLevel.setActive(go && state.forceBlackLevel == 0,
			go && state.forceBlackLevel != 0 ? 3 : 0);
		ni_columnBalance.setActive(go && state.forceColumnBalance == 0,
			go && state.forceColumnBalance != 0 ? 3 : 0);

		lst_subsample.setActive(go, 0);
		lst_videoMode.setActive(go, 0);
		on_gamma.setActive(go, 0);
		on_invert.setActive(go, 0);
		ni_dacDark.setActive(go, 0);
		on_forceBlackLevel.setActive(go, 0);
		on_forceColumnBalance.setActive(go, 0);

		try
		{
			// Keeps the exposure box in step with the card: hidden on Port and visible on every
			// other card.
			flp_panexp.setFlip(!card.getCurrentCardName().equals("Port"));
		}
		catch (IllegalArgumentException e)
		{}

		super.setMuiDisable(state);
	}

	protected void getMuiInput(CameraState stateArg, Object arg)
	{
		SiliconImaging6600State state = (SiliconImaging6600State)stateArg;
		// ni_pixelclk is null while the superclass constructor runs, so this guard stops a call
		// from that stage from reading widgets that do not exist yet.
		if (ni_pixelclk != null)
		{
			// The number inputs hold their values through RefDbl or RefInt, so the casts must
			// match the Ref*Var each widget was built with in the constructor.
			state.pixelclk = ((RefDbl)ni_pixelclk.getTheVar()).get();
			state.gain = ((RefDbl)ni_gain.getTheVar()).get();
			state.exposure = ((RefDbl)ni_exposure.getTheVar()).get();

			state.aoiLeft = ((RefInt)ni_aoiLeft.getTheVar()).get();
			state.aoiWidth = ((RefInt)ni_aoiWidth.getTheVar()).get();
			state.aoiTop = ((RefInt)ni_aoiTop.getTheVar()).get();
			state.aoiHeight = ((RefInt)ni_aoiHeight.getTheVar()).get();

			state.blackLevel = ((RefInt)ni_blackLevel.getTheVar()).get();
			state.columnBalance = ((RefInt)ni_columnBalance.getTheVar()).get();
			state.dacDark = ((RefInt)ni_dacDark.getTheVar()).get();

			state.subsample = lst_subsample.getTheVar().get();
			state.videoMode = lst_videoMode.getTheVar().get();

			state.adcGamma = on_gamma.getTheVar().get();
			state.adcInvert = on_invert.getTheVar().get();

			state.forceBlackLevel = on_forceBlackLevel.getTheVar().get();
			state.forceColumnBalance = on_forceColumnBalance.getTheVar().get();
		}
		super.getMuiInput(state, arg);
	}

	protected void setMuiInput(CameraState stateArg)
	{
		SiliconImaging6600State state = (SiliconImaging6600State)stateArg;

		// Pushes state values back into the widgets, the reverse of getMuiInput; this is used
		// after constraints or a download have changed the state.
		ni_pixelclk.updateVar(state.pixelclk);
		ni_gain.updateVar(state.gain);
		ni_exposure.updateVar(state.exposure);

		ni_aoiTop.updateVar(state.aoiTop);
		ni_aoiWidth.updateVar(state.aoiWidth);
		ni_aoiLeft.updateVar(state.aoiLeft);
		ni_aoiHeight.updateVar(state.aoiHeight);

		ni_blackLevel.updateVar(state.blackLevel);
		ni_columnBalance.updateVar(state.columnBalance);
		ni_dacDark.updateVar(state.dacDark);

		lst_subsample.updateVar(state.subsample);
		lst_videoMode.updateVar(state.videoMode);

		on_gamma.updateVar(state.adcGamma);
		on_invert.updateVar(state.adcInvert);

		on_forceBlackLevel.updateVar(state.forceBlackLevel);
		on_forceColumnBalance.updateVar(state.forceColumnBalance);

		super.setMuiInput(state);
	}

	protected void setStateConstraints(Object source, CameraState stateArg)
	{
		SiliconImaging6600State state = (SiliconImaging6600State)stateArg;

		// ensure AOI sizes match subsampling
		int wtop = state.subsample >> 8;
		// The height divisor is taken from the low 4 bits. Every listed code uses 1, 2, 3, 4 or 6,
		// so this gives the same result as the & 255 used elsewhere.
		int htop = state.subsample & 15;
		// The AOI must be at least one subsample block in each direction. Top and left are pulled
		// in so that such a block still fits on the sensor.
		state.aoiHeight = Math.max(state.aoiHeight, htop);
		state.aoiWidth = Math.max(state.aoiWidth, wtop);
		state.aoiTop = Math.min(state.aoiTop, 3002-htop);
		state.aoiLeft = Math.min(state.aoiLeft, 2210-wtop);

		// The first pass applies only the correction for the widget that changed. The second pass
		// applies all of them, because snapping top or left down by up to 23 can change which edge
		// overflows. Example: top 2976, height 100, source ni_aoiHeight gives top 2902, which
		// snaps to 2880.
		for (int pass = 0; pass < 2; ++pass)
		{
			// aoiTop moved, change aoiHeight downward to match
			// the second pass applies every correction regardless of source
			if ((source == ni_aoiTop || pass > 0)
				&& state.aoiTop + state.aoiHeight > 3002)
				state.aoiHeight = 3002 - state.aoiTop;
			// aoiHeight changed, change aoiTop upward to match
			if ((source == ni_aoiHeight || pass > 0)
				&& state.aoiTop + state.aoiHeight > 3002)
				state.aoiTop = 3002 - state.aoiHeight;

			// aoiLeft moved, change aoiWidth downward to match
			if ((source == ni_aoiLeft || pass > 0)
				&& state.aoiLeft + state.aoiWidth > 2210)
				state.aoiWidth = 2210 - state.aoiLeft;
			// aoiWidth changed, change aoiLeft upward to match
			if ((source == ni_aoiWidth || pass > 0)
				&& state.aoiLeft + state.aoiWidth > 2210)
				state.aoiLeft = 2210 - state.aoiWidth;

			// finally, snap AOI left and top down to steps of 24 pixels;
			// snapping upward could push them past the bottom and right
			state.aoiLeft = 24*(state.aoiLeft/24);
			// Rounding down can only shrink top and left, so the edge checks done above stay
			// satisfied after the snap.
			state.aoiTop = 24*(state.aoiTop/24);
		}

		// With a mains multiple set (expMult non-zero), exposure is moved to a multiple of half
		// the mains period; for expMult 50 that is 1000/100 = 10 ms.
		if (state.expMult != 0)
		{
			state.exposure = adjustToMultipleOfPeriod(
				state.exposure,
				1000./(state.expMult*2),
				ni_exposure.getConstraints());
		}

		// The clock and gain are only quantized when they are the source or on a full pass. A
		// round trip through the register code gives the nearest value the hardware can produce.
		if (source == null || source == ni_pixelclk)
			state.pixelclk =
				ICS307i(ICS307(state.pixelclk, refClockFreq),
					refClockFreq);

		if (source == null || source == ni_gain)
			state.gain = codeGain1(codeGain(state.gain));

		// Forced factory values come from the camera's "614:" status line parsed in parseS.
		if (state.forceBlackLevel != 0)
			state.blackLevel = state.factsBlackLevel;
		if (state.forceColumnBalance != 0)
			state.columnBalance = state.factsColumnBalance;

		super.setStateConstraints(source, state);
	}
	protected void setMuiConstraints(Object source, CameraState stateArg)
	{
		SiliconImaging6600State state = (SiliconImaging6600State)stateArg;

		// step the exposure by the exposure multiple's period when one is set
		if (source == null
			|| source.equals(on_expMult50)
			|| source.equals(on_expMult60))
		{
			if (state.expMult != 0)
			{
				// The step object is replaced only when its kind needs to change, so an existing
				// step is not rebuilt on every call.
				if (!(ni_exposure.getIncDec() instanceof MoiIncDecDblTime))
				{
					ni_exposure.setIncDec(new MoiIncDecDblTime(1000./(state.expMult*2)));
				}
			}
			else
			{
				if (ni_exposure.getIncDec() instanceof MoiIncDecDblTime)
				{
					ni_exposure.setIncDec(new MoiIncDecDbl(1));
				}
			}
		}

		if (source == null
			|| source.equals(ni_pixelclk)
			|| source.equals(lst_subsample)
			|| source.equals(ni_aoiWidth)
			|| source.equals(ni_aoiHeight))
		{
			// Line period in ms. Example: width 2208, width divisor 1, clock 48 gives
			// (2208+164)/48 = 49.42 µs, or 0.0494 ms per line.
			final double ntsc_tpr = infoLinePeriod(state)/1000.;
			int hdiv = state.subsample&0xff;
			final double tmin = 1.*ntsc_tpr;
			// Exposure ranges from one line to the number of read-out lines. Example: height 3000
			// with height divisor 2 gives 1500 lines, so 1500 × 0.0494 = 74.1 ms.
			final double tmax = state.aoiHeight/hdiv*ntsc_tpr;
			ni_exposure.setConstraintsAndFix(new MoiConstraintDblTime(tmin, tmax, 'i', state.aoiHeight-1));
			// Clamps the current exposure into the new range immediately, so an upload made before
			// the widget refreshes still sends an in-range line count.
			state.exposure = Math.min(tmax, Math.max(tmin, state.exposure));
		}

		super.setMuiConstraints(source, state);
	}

	/**
	 * Gain levels in ascending order; codeGain and codeGain1 map between these levels and register
	 * codes.
	 */
	private double[] gains = new double[] {
		1.0,
		1.36,
		1.64,
		1.95,
		2.35,
		2.82,
		3.32,
		3.93,
		4.63,
		5.4,
		6.35,
		7.44,
		8.79,
		10.31,
		12.36,
		14.67
	};

	/**
	 * Finds the nearest table entry, splitting ties at each midpoint, then shifts it to a register
	 * code. Index 0 becomes code 16 and index k becomes k-1. Example: 1.5 lies between 1.36 and
	 * 1.64 and is not below the midpoint 1.50, so k is 2 and the code is 1. Values outside the
	 * table clamp to the end entries.
	 */
	private int codeGain(double x)
	{
		int k = 0;
		if (x <= gains[0]) k = 0;
		else if (x >= gains[gains.length-1]) k = gains.length-1;
		else
		{
			for (int ix = 0; ix < gains.length-1; ++ix)
				if (x >= gains[ix] && x <= gains[ix+1])
				{
					if (x < gains[ix] + (gains[ix+1]-gains[ix])/2)
						k = ix;
					else
						k = ix + 1;
					break;
				}
		}
		return k == 0 ? 16 : k-1;
	}

	/**
	 * Inverse of codeGain: code 16 gives index 0 and code c gives index c+1. Any code outside the
	 * table returns 0, which a register dump can contain.
	 */
	private double codeGain1(int kk)
	{
		int k = kk == 16 ? 0 : kk+1;
		if (k >= 0 && k < gains.length)
			return gains[k];
		return 0.;
	}

	protected void camReset(boolean hard)
		throws SerialControlException
	{
		// Sends three "c" commands 20 ms apart, waits 100 ms, then discards anything received so
		// far. Replies from these commands therefore cannot be mistaken for answers to the base
		// class's later queries.
		for (int ix = 0; ix < 3; ++ix)
		{
			String c = "c\r";
			rs232.xmt(StringX.getLowBytes(c));
			logXmt(c);
			rs232.sleep(20);
		}
		rs232.sleep(100);
		rs232.rcvPollAndQueue();
		rs232.rcvQueueRemoveAllElements();

		super.camReset(hard);
	}

	protected int camUploadState(
		OutputStream requestStream,
		CameraState stateArg,
		CameraState previousStateArg)
		throws SerialControlException
	{
		SiliconImaging6600State state = (SiliconImaging6600State)stateArg;
		SiliconImaging6600State oldstate = (SiliconImaging6600State)previousStateArg;

		// Counts changed groups, not lines: the AOI block sends four commands but adds one. Any
		// non-zero count makes triggered mode resend ly3 and "f" below.
		int cmdsent = 0;

		if (oldstate == null || state.pixelclk != oldstate.pixelclk ) // LC3
		{
			// The pixel clock is sent as a five-hex-digit value computed by ICS307 from the
			// reference clock.
			String cmd = "lc3" + IntX.toLowerCaseHex(ICS307(state.pixelclk, refClockFreq), 5); // approx. 3.6864M
			send(requestStream, cmd);
			++cmdsent;
		}
		if (oldstate == null || state.gain != oldstate.gain ) // LY8
		{
			String cmd = "ly8" + IntX.toLowerCaseHex(codeGain(state.gain), 3);
			send(requestStream, cmd);
			++cmdsent;
		}
		// A change to a force flag resends the level even when the number itself is unchanged,
		// because forcing swaps in the factory value.
		if (oldstate == null
			|| state.forceBlackLevel != oldstate.forceBlackLevel
			|| state.blackLevel != oldstate.blackLevel ) // LY9
		{
			String cmd = "ly9" + IntX.toLowerCaseHex(state.blackLevel, 3);
			send(requestStream, cmd);
			++cmdsent;
		}
		if (oldstate == null
			|| state.forceColumnBalance != oldstate.forceColumnBalance
			|| state.columnBalance != oldstate.columnBalance ) // LYA
		{
			String cmd = "lya" + IntX.toLowerCaseHex(state.columnBalance, 3);
			send(requestStream, cmd);
			++cmdsent;
		}
		if (oldstate == null || state.dacDark != oldstate.dacDark ) // LYB
		{
			String cmd = "lyb" + IntX.toLowerCaseHex(state.dacDark, 3);
			send(requestStream, cmd);
			++cmdsent;
		}

		if (oldstate == null
			|| state.adcInvert != oldstate.adcInvert
			|| state.adcGamma != oldstate.adcGamma ) // LYC
		{
			// Gamma goes in bit 9 and invert in bit 10 of one register, so a change to either one
			// rewrites both.
			String cmd = "lyc" + IntX.toLowerCaseHex(
				(state.adcGamma << 9) |
				(state.adcInvert << 10), 3);
			send(requestStream, cmd);
			++cmdsent;
		}

		if (oldstate == null
			|| state.subsample != oldstate.subsample
			|| state.aoiLeft != oldstate.aoiLeft
			|| state.aoiTop != oldstate.aoiTop
			|| state.aoiWidth != oldstate.aoiWidth
			|| state.aoiHeight != oldstate.aoiHeight ) // LY7, LY1, LY2, LY5, LY6
		{
			// Maps each divisor 1, 2, 3, 4 or 6 to a code 0 to 4. Width goes at bit 2 and height
			// at bit 5 of ly7. Example: 2×2 gives (1<<2)|(1<<5) = 0x024.
			int hdiv = 0;
			int wdiv = 0;
			switch (state.subsample & 255)
			{
				case 1: hdiv = 0; break;
				case 2: hdiv = 1; break;
				case 3: hdiv = 2; break;
				case 4: hdiv = 3; break;
				case 6: hdiv = 4; break;
			}
			switch (state.subsample >> 8)
			{
				case 1: wdiv = 0; break;
				case 2: wdiv = 1; break;
				case 3: wdiv = 2; break;
				case 4: wdiv = 3; break;
				case 6: wdiv = 4; break;
			}
			send(requestStream,
				"ly7" + IntX.toLowerCaseHex(
				(wdiv << 2)|
				(hdiv << 5), 3));

			// LY1, LY2: in doublepixels, units

			// size
			send(requestStream, "ly1" + IntX.toLowerCaseHex(state.aoiWidth/(state.subsample >> 8)/2, 3));
			// Example: width 2208 and height 3000 at 2×2 give ly1 = 2208/2/2 = 552 and ly2 =
			// 3000/2 = 1500.
			send(requestStream, "ly2" + IntX.toLowerCaseHex(state.aoiHeight/(state.subsample & 255), 3));

			// upper left
			send(requestStream, "ly5" + IntX.toLowerCaseHex(state.aoiLeft/24, 3));
			send(requestStream, "ly6" + IntX.toLowerCaseHex(state.aoiTop/24, 3));

			++cmdsent;
		}

		// Exposure is sent as a line count that depends on line period and height. It is therefore
		// resent whenever clock, width or subsampling changes, as well as when the exposure itself
		// changes.
		if (oldstate == null
			|| state.exposure != oldstate.exposure
			|| state.subsample != oldstate.subsample
			|| state.aoiWidth != oldstate.aoiWidth
			|| state.pixelclk != oldstate.pixelclk
			|| state.videoMode != oldstate.videoMode
			|| (cmdsent != 0 && state.videoMode == 's'))
		{
			// LY3
			if (state.videoMode == 'c')
			{
				double ntsc_tpr = infoLinePeriod(state)/1000.;
				int ntsc_exp = IntX.round(state.exposure/ntsc_tpr);
				// The camera is given the read-out height minus the exposure in lines. Example: 10
				// ms / 0.0494 ms rounds to 202 lines, and a height of 3000 sends 2798.
				int ntsc_send = state.aoiHeight - ntsc_exp;
				send(requestStream, "ly3" + IntX.toLowerCaseHex(ntsc_send, 3));
			}
			if (state.videoMode == 's')
			{
				// Triggered mode sets the exposure register to zero and then sends "f".
				send(requestStream, "ly3" + IntX.toLowerCaseHex(0, 3));
				send(requestStream, "f");
			}
		}

		return super.camUploadState(requestStream, state, oldstate);
	}

	protected void camInit(OutputStream requestStream, boolean power)
		throws SerialControlException
	{
		super.camInit(requestStream, power);
	}

	protected void camDownloadID(CameraState state)
		throws SerialControlException
	{
		super.camDownloadID((SiliconImagingClass1State)state);
	}

	protected void parseS(
		String lines[],
		SiliconImagingClass1State stateArg)
		throws SerialControlException, NumberFormatException
	{
		SiliconImaging6600State state = (SiliconImaging6600State)stateArg;
		super.parseS(lines, state);
		for (int ix = 0; ix < lines.length; ++ix)
		{
			String line = lines[ix].toUpperCase();
			if (line.startsWith("614:") && line.length() >= 8)
			{
				// The two hex bytes after "614:" are the factory black level and the factory
				// column balance; the length check ensures both are present.
				state.factsBlackLevel = Integer.parseInt(line.substring(4, 6), 16);
				state.factsColumnBalance = Integer.parseInt(line.substring(6, 8), 16);
			}
		}
	}

	protected void camDownloadState(CameraState stateArg)
		throws SerialControlException
	{
		SiliconImaging6600State state = (SiliconImaging6600State)stateArg;

		// pixel clock from the "s" response, register 110
		try
		{
			String response = query("s");
			String lines[] = parseCRNL(response);
			for (int ix = 0; ix < lines.length; ++ix)
			{
				String line = lines[ix].toUpperCase();
				if (line.startsWith("110:"))
				{
					// The register value is the first word after "110:". Only its low 20 bits
					// (0xFFFFF) are used to compute the pixel clock.
					state.pixelclk = ICS307i(Integer.parseInt(stripFirstWord(line.substring(4)), 16)&1048575,
						refClockFreq);
				}
			}
		}
		catch (NumberFormatException e)
		{
			throw new SerialControlException(-15,
				errorMessage(SerialControlException.mesgBadResponse, "s"));
		}

		// the remaining registers from the "dump" response
		try
		{
			String response = query("dump");
			String lines[] = parseCRNL(response);

			// Register numbers match the upload: 8 gain, 9 to 11 levels, 12 gamma and invert, 7
			// subsampling, 1 and 2 size, 5 and 6 origin, 3 exposure.
			state.gain = codeGain1(readReg(lines, 8));
			state.blackLevel = readReg(lines, 9);
			state.columnBalance = readReg(lines, 10);
			state.dacDark = readReg(lines, 11);
			int lyc = readReg(lines, 12);
			state.adcGamma = (lyc >> 9) & 1;
			state.adcInvert = (lyc >> 10) & 1;

			int ly7 = readReg(lines, 7);
			int wdiv = 0;
			int hdiv = 0;
			switch ((ly7 >> 2) & 7)
			{
				case 0: wdiv = 1; break;
				case 1: wdiv = 2; break;
				case 2: wdiv = 3; break;
				case 3: wdiv = 4; break;
				case 4: wdiv = 6; break;
			}
			switch ((ly7 >> 5) & 7)
			{
				case 0: hdiv = 1; break;
				case 1: hdiv = 2; break;
				case 2: hdiv = 3; break;
				case 3: hdiv = 4; break;
				case 4: hdiv = 6; break;
			}
			state.subsample = (wdiv << 8) | hdiv;

			// Subsampling is decoded first because width and height are scaled by its divisors.
			// Example: ly1 552 at width divisor 2 gives 552×2×2 = 2208.
			state.aoiWidth = readReg(lines, 1)*2*wdiv;
			state.aoiHeight = readReg(lines, 2)*hdiv;
			state.aoiLeft = readReg(lines, 5)*24;
			state.aoiTop = readReg(lines, 6)*24;

			final int ntsc_exp = readReg(lines, 3);
			double ntsc_tpr = infoLinePeriod(state)/1000.;
			// Inverse of the upload formula. It needs pixelclk, which was already read from the
			// "s" reply, and the width and subsampling just decoded.
			state.exposure = (state.aoiHeight - ntsc_exp)*ntsc_tpr;
		}
		catch (NumberFormatException e)
		{
			throw new SerialControlException(-15,
				errorMessage(SerialControlException.mesgBadResponse, "dump"));
		}
		catch (StringIndexOutOfBoundsException e)
		{
			throw new SerialControlException(-15,
				errorMessage(SerialControlException.mesgBadResponse, "dump"));
		}

		super.camDownloadState(state);

		// in triggered mode, resend the "f" command
		if (state.videoMode == 's')
			send(null, "f");
	}

	protected boolean camUploadDataStream(byte bytes[])
		throws SerialControlException
	{
		// Returns false: this model has nothing to add to a data-stream upload.
		return false;
	}

	protected boolean camDownloadDataStream(byte bytes[], CameraState stateArg)
		throws SerialControlException
	{
		SiliconImaging6600State state = (SiliconImaging6600State)stateArg;

		// The -1 values mark "not seen", so fields that are missing from the stream leave the
		// state unchanged.
		int wdiv_aoi = -1;
		int hdiv_aoi = -1;
		int videoMode = -1;
		int hdiv_exp = -1;

		// The stream is split on carriage returns only, matching the "\r" terminator camReset
		// sends; each line is lowercased before prefix checks.
		StringTokenizer izer = new StringTokenizer(new String(bytes), "\r", false);
		while (izer.hasMoreTokens())
		{
			String line = izer.nextToken().toLowerCase();

			try
			{
				// 99 and 115 are the character codes of 'c' and 's'. An exact "f" line, which the
				// upload writes for triggered mode, selects 's'.
				videoMode = 99;
				if (line.equals("f"))
					videoMode = 115;

				if (line.startsWith("lc3"))
				{
					state.pixelclk = ICS307i(Integer.parseInt(line.substring(3), 16), refClockFreq);
				}
				if (line.startsWith("ly8"))
				{
					state.gain = codeGain1(Integer.parseInt(line.substring(3), 16));
				}
				if (line.startsWith("ly9"))
				{
					state.blackLevel = Integer.parseInt(line.substring(3), 16);
				}
				if (line.startsWith("lya"))
				{
					state.columnBalance = Integer.parseInt(line.substring(3), 16);
				}
				if (line.startsWith("lyb"))
				{
					state.dacDark = Integer.parseInt(line.substring(3), 16);
				}
				if (line.startsWith("lyc"))
				{
					int lyc = Integer.parseInt(line.substring(3), 16);
					state.adcGamma = (lyc >> 9) & 1;
					state.adcInvert = (lyc >> 10) & 1;
				}

				// ly1, ly2 and ly3 are only stored here. Converting them needs the divisors from
				// ly7, which may appear later in the stream.
				if (line.startsWith("ly1"))  // size in wdiv unit
				{
					wdiv_aoi = Integer.parseInt(line.substring(3), 16);
				}
				if (line.startsWith("ly2"))
				{
					hdiv_aoi = Integer.parseInt(line.substring(3), 16);
				}
				if (line.startsWith("ly5"))
				{
					state.aoiLeft = Integer.parseInt(line.substring(3), 16)*24;
				}
				if (line.startsWith("ly6"))
				{
					state.aoiTop = Integer.parseInt(line.substring(3), 16)*24;
				}
				if (line.startsWith("ly7"))
				{
					int ly7 = Integer.parseInt(line.substring(3), 16);
					int hdiv = 0;
					int wdiv = 0;
					switch((ly7 >> 5)&7)
					{
						case 0: hdiv = 1; break;
						case 1: hdiv = 2; break;
						case 2: hdiv = 3; break;
						case 3: hdiv = 4; break;
						case 4: hdiv = 6; break;
					}
					switch((ly7 >> 2)&7)
					{
						case 0: wdiv = 1; break;
						case 1: wdiv = 2; break;
						case 2: wdiv = 3; break;
						case 3: wdiv = 4; break;
						case 4: wdiv = 6; break;
					}
					state.subsample = hdiv | (wdiv << 8);
				}
				if (line.startsWith("ly3"))
				{
					hdiv_exp = (Integer.parseInt(line.substring(3), 16));
				}
			}
			catch (NumberFormatException e)
			{
				throw new SerialControlException(-14,
					errorMessage(SerialControlException.mesgBadResponse, "fmt", line));
			}
			catch (IndexOutOfBoundsException e)
			{
				throw new SerialControlException(-14,
					errorMessage(SerialControlException.mesgBadResponse, "fmt", line));
			}
		}

		// need to postconvert AOI values, since state was not yet available
		if (wdiv_aoi >= 0)
			state.aoiWidth = wdiv_aoi*(state.subsample >> 8)*2;
		if (hdiv_aoi >= 0)
			state.aoiHeight = hdiv_aoi*(state.subsample & 255);
		if (videoMode >= 0)
			state.videoMode = videoMode;
		// The exposure line count is only converted in continuous mode, because triggered mode
		// always stores zero.
		if (hdiv_exp >= 0 && videoMode == 'c')
		{
			double ntsc_tpr = infoLinePeriod(state)/1000.;
			state.exposure = (state.aoiHeight - hdiv_exp)*ntsc_tpr;
		}

		return true;
	}

	public void muiAction(Object mui, Object event, Object extra)
	{
		// Changing cards only updates which controls are enabled and whether the exposure box is
		// shown. Any other input is copied into the state before the base action handler runs.
		if (mui == card)
			setMuiDisable(this.state);
		else
		{
			if (mui instanceof MuiInput)
				getMuiInput(mui);
			super.muiAction1(mui, event);
		}
	}

	double infoLinePeriod(CameraState stateArg)
	{
		SiliconImaging6600State state = (SiliconImaging6600State)stateArg;
		int wdiv = (state.subsample & 65280) >> 8;
		// Each line costs the read-out width plus 164 clocks. With the clock in MHz, the result is
		// in microseconds.
		return (state.aoiWidth/wdiv + 164) / state.pixelclk;
	}

	double infoFrameRate(CameraState stateArg)
	{
		SiliconImaging6600State state = (SiliconImaging6600State)stateArg;
		int hdiv = state.subsample & 255;
		int wdiv = (state.subsample & 65280) >> 8;
		// Frame rate is pixels per second divided by (clocks per line × read-out lines). Example:
		// 48e6 / (2372 × 3000) ≈ 6.75 frames per second.
		return (state.pixelclk * 1e6) / ((state.aoiWidth/wdiv + 164) * (state.aoiHeight/hdiv));
	}

	/**
	 * Returns a new state with only exposure and gain set. Exposure is the shortest allowed value,
	 * rounded up to the half mains period; if that rounds past the maximum, the plain minimum is
	 * used.
	 */
	public SiliconImaging6600State getMinState(SiliconImaging6600State stateArg)
	{
		SiliconImaging6600State state = new SiliconImaging6600State();
		// expose as fast as possible
		MoiConstraintDbl c = (MoiConstraintDbl)ni_exposure.getConstraints();
		if (stateArg.expMult != 0)
		{
			double s = 1000./(stateArg.expMult*2);
			// Example: with expMult 50 the step is 10 ms, so a minimum of 0.049 ms rounds up to 10
			// ms.
			state.exposure = s*Math.ceil(c.min/s);
			if (state.exposure > c.max)
				state.exposure = c.min;
		}
		else
			state.exposure = c.min;
		// lowest state
		state.gain = 1.;
		return state;
	}

	/**
	 * Mirror of getMinState: the longest allowed exposure, rounded down to the half mains period,
	 * with the top gain of 14.67. If rounding drops below the minimum, the plain maximum is used.
	 */
	public  SiliconImaging6600State getMaxState(SiliconImaging6600State stateArg)
	{
		SiliconImaging6600State state = new SiliconImaging6600State();
		// expose as slow as possible
		MoiConstraintDbl c = (MoiConstraintDbl)ni_exposure.getConstraints();
		if (stateArg.expMult != 0)
		{
			double s = 1000./(stateArg.expMult*2);
			state.exposure = s*Math.floor(c.max/s);
			if (state.exposure < c.min)
				state.exposure = c.max;
		}
		else
			state.exposure = c.max;
		// highest state
		state.gain = 14.67;
		return state;
	}

	/**
	 * The smallest exposure step is the half mains period when a multiple is set, or otherwise one
	 * line period of the given state.
	 */
	public  SiliconImaging6600State getAtomState(SiliconImaging6600State stateArg)
	{
		SiliconImaging6600State state = new SiliconImaging6600State();
		// smallest exposure step
		if (stateArg.expMult != 0)
			state.exposure = 1000./(stateArg.expMult*2);
		else
		{
			double ntsc_tpr = infoLinePeriod(stateArg)/1000.;
			state.exposure = ntsc_tpr;
		}
		state.gain = 2.3100000000000005;
		return state;
	}

	/**
	 * The state is cloned so the caller's state is not changed. Each round snaps to the nearest
	 * table gain and moves one entry up, stopping at 14.67. The do-while runs at least once, even
	 * when ninc is zero or less.
	 */
	public  SiliconImaging6600State getIncState(SiliconImaging6600State stateArg, int ninc)
	{
		SiliconImaging6600State state = (SiliconImaging6600State)stateArg.clone();
		do {
			int ix = -1;
			double dd = 99999.;
			for (int ij = 0; ij < gains.length; ++ij)
				if (Math.abs(gains[ij]-state.gain) < dd)
					{ ix = ij; dd = Math.abs(gains[ij]-state.gain); }
			if (ix >= 0 && ix+1 < gains.length)
				state.gain = gains[ix+1];
		} while (--ninc > 0);
		return state;
	}

	/**
	 * Same as getIncState but moves down the gains table, stopping at 1.0; at least one step is
	 * always taken.
	 */
	public  SiliconImaging6600State getDecState(SiliconImaging6600State stateArg, int ndec)
	{
		SiliconImaging6600State state = (SiliconImaging6600State)stateArg.clone();
		do {
			int ix = -1;
			double dd = 99999.;
			for (int ij = 0; ij < gains.length; ++ij)
				if (Math.abs(gains[ij]-state.gain) < dd)
					{ ix = ij; dd = Math.abs(gains[ij]-state.gain); }
			if (ix >= 0 && ix-1 >= 0)
				state.gain = gains[ix-1];
		} while (--ndec > 0);
		return state;
	}
}
