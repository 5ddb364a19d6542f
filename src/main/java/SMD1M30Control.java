/*
 * Drives a serial-attached SMD camera (model strings such as "1M30") through a Swing panel of
 * tabbed cards, keeping a SMD1M30State in step with both the widgets and the camera. Widget edits
 * flow through muiAction into getMuiInput, then through the base class's constraint, disable and
 * upload hooks. camUploadState sends only the settings that differ from the previous state.
 * camDownloadID and camDownloadState read the camera back with the same byte-echo exchange,
 * implemented in command and wrapped by the command1 overloads. That wrapper turns minor protocol
 * errors into logged null results and rethrows serious ones.
 */
import java.awt.BorderLayout;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.GridBagConstraints;
import java.io.OutputStream;

/**
 * Camera panel whose widgets mirror the fields of SMD1M30State one to one; the base class owns
 * state, rs232, the status panel and the shared buttons.
 */
class SMD1M30Control extends CameraControlRS232 {
	MuiCard card;
	MuiFlip flp_panexp;
	MuiNumInput ni_cameratype;
	MuiNumInput ni_ADCLow, ni_ADCHigh;
	MuiNumInput ni_gain, ni_offset;
	MuiNumInput ni_integratetime, ni_frametime;

	/**
	 * Sixteen read-only status readouts, indexed by the byte sent with command 0x07: indexes 0 to
	 * 14 are the named voltages, 15 is the CCD temperature.
	 */
	MuiNumInput[] ni_getADC = new MuiNumInput[16];
	MuiTextInput txt_camerainfo;
	MuiListInput lst_binningmode, lst_syncmode, lst_integratemode;
	MuiOnInput on_autooffset;
	MuiOnInput on_autocontrast;
	MuiOnInput on_mirrormode;

	String cameraTitle, cameraModel;

	/**
	 * Builds every widget from the current state, lays them out in cards, then shows and opens the
	 * port unless the NOSHOWANDTELL flag is set.
	 */
	public SMD1M30Control(MuiInputee muiInputee, SMD1M30State s,
		SerialControlParms smdS, String t, 
		String cameraModel, String cameraSerNum, int flags) {
		super(muiInputee, s, t, smdS, 14527, "");
		cameraTitle = t;
		this.cameraModel = cameraModel;

		// first fix its welded-on serial port settings
		smdS.baud = 9600;
		smdS.bits = 8;
		smdS.parity = 110; // NONE
		smdS.stopbits = 10; // 1
		smdS.flow = 0; // NONE
		// The fixed values are written into smdS before the parameter panel loads them, so the
		// panel shows the camera's required settings whatever was passed in.
		pck_rs232parm.setParms(smdS);

		MoiFrases frases = new MoiFrases(this.getClass());

		final String
		txt_basicTip1 = "Identification, as reported by the camera.",
		txt_basicTip2 = "Status, as reported by the camera.",
		txt_basicTip3 = "See the Dalsa (SMD) camera's manual for more information.",
		txt_basicTip4 = "Adjustment of the camera's operating mode.",
		txt_camTip = txt_basicTip4 + "  " + txt_basicTip3,
		txt_idTip = txt_basicTip1 + "  " + txt_basicTip3,
		txt_statTip = txt_basicTip2 + "  " + txt_basicTip3;

		// do inputs
		
		lst_binningmode = new MuiListInput(this,
			new RefIntVar(s.binMode), frases, "Binning Mode",
			MuiStyle.intWidth, true, 0);
			// The item values 257 and 514 are the binMode values that camUploadState and
			// camDownloadState translate to and from bit 0 of the mode byte.
			lst_binningmode.addItem(frases, "1 \u00d7 1", 257);
			lst_binningmode.addItem(frases, "2 \u00d7 2", 514);
			lst_binningmode.fixVar();
			lst_binningmode.setTip(frases, txt_camTip);

		lst_syncmode = new MuiListInput(this,
			new RefIntVar(s.externalSync?1:0), frases, "Sync Mode",
			MuiStyle.intWidth, true, 0);
			lst_syncmode.addItem(frases, "Internal", 0);
			lst_syncmode.addItem(frases, "External", 1);
			lst_syncmode.fixVar();
			lst_syncmode.setTip(frases, txt_camTip);

		lst_integratemode = new MuiListInput(this,
			new RefIntVar(s.externalIntegrate?1:0), frases, "Integration Mode",
			MuiStyle.intWidth, true, 0);
			lst_integratemode.addItem(frases, "Internal", 0);
			lst_integratemode.addItem(frases, "External", 1);
			lst_integratemode.fixVar();
			lst_integratemode.setTip(frases, txt_camTip);

		// Identification fields are built non-editable; setMuiDisable keeps them inactive and only
		// changes their second setActive argument.
		ni_cameratype = new MuiNumInput(this, frases, "Camera Type", null,
			new RefIntVar(s.cameraType), null, new MoiStrLong(16), null,
			MuiStyle.intWidth, false, 3);
		txt_camerainfo = new MuiTextInput(this, frases, "Camera Info",
			new RefStringVar(s.cameraInfo), MuiStyle.intWidth, false,
			3);
		ni_cameratype.setTip(frases, txt_idTip);
		txt_camerainfo.setTip(frases, txt_idTip);

		ni_offset = new MuiNumInput(this, frases, "Offset", null,
			new RefIntVar(s.offset),
			new MoiConstraintLong(0L, 4094L, 'i', 4095), new MoiStrLong(10),
			new MoiIncDecLong(1L), MuiStyle.intWidth, true,
			-732889088);
			ni_offset.setUnits(frases, "ADU");
			ni_offset.setTip(frases, txt_camTip);

		ni_gain = new MuiNumInput(this, frases, "Gain", null,
			new RefDblVar(s.gain),
			new MoiConstraintDbl(-10.0, 30., 'i', 41),
			new MoiStrDbl(102, 1, MuiStyle.intWidth),
			new MoiIncDecDbl(1.0), MuiStyle.intWidth, true,
			-732889088);
			ni_gain.setUnits(frases, "dB");
			ni_gain.setTip(frases, txt_camTip);

		String wi[] = {
			"VXH", "VIH", "VCH", "VSGH", "VRGH", "VGPP", "VNS", "VPS", "SFD",
			"OG", "RD", "+15", "+5", "-5", "-15" }; 
		// wi has exactly 15 names, so the loop fills indexes 0 to 14; index 15 gets its own label
		// and scale below.
		for (int i=0; i<15; i++) {
			ni_getADC[i] = new MuiNumInput(this, frases, wi[i], null,
				new RefIntVar(s.getADC[i]),
				null, new MoiStrLongScale(3), null,
				MuiStyle.intWidth, false, 3);
				ni_getADC[i].setUnits(frases, "mV");
				ni_getADC[i].setTip(frases, txt_statTip);
		}
		ni_getADC[15] = new MuiNumInput(this, frases, "CCD Temp", null,
			new RefIntVar(s.getADC[15]),
			null, new MoiStrLongScale(1), null,
			MuiStyle.intWidth, false, 3);
			ni_getADC[15].setUnits(frases, "\u00b0C");
			ni_getADC[15].setTip(frases, txt_statTip);

		// The contrast limits accept 100 to 4000 and are sent as two 16-bit words by command 0x1e.
		ni_ADCLow = new MuiNumInput(this, frases, "Contrast Low", null,
			new RefIntVar(s.contrastADCLow),
			new MoiConstraintLong(100L, 4000L), new MoiStrLong(10),
			new MoiIncDecLong(1L), MuiStyle.intWidth, -1069481984);
			ni_ADCLow.setUnits(frases, "ADU");

		ni_ADCHigh = new MuiNumInput(this, frases, "Contrast High", null,
			new RefIntVar(s.contrastADCHigh),
			new MoiConstraintLong(100L, 4000L), new MoiStrLong(10),
			new MoiIncDecLong(1L), MuiStyle.intWidth, -1069481984);
			ni_ADCHigh.setUnits(frases, "ADU");

		ni_ADCLow.setTip(frases, txt_camTip);
		ni_ADCHigh.setTip(frases, txt_camTip);

		// 14.71 is only the starting minimum; setMuiConstraints raises it to 31.271 when binning
		// is 1 × 1.
		ni_frametime = new MuiNumInput(this, frases, "Frame Period", null,
			new RefDblVar(s.frameTime),
			new MoiConstraintDblTime(14.71, 4194.303, 'i', 4180),
			new MoiStrDblTime(102, 3, MuiStyle.intWidth, 7, 2, 2),
			new MoiIncDecDbl(10.0), MuiStyle.intWidth, -732889088);
			ni_frametime.setTip(frases, txt_camTip);

		// The integrate period may go down to 0.001 but is capped by the frame period in
		// setStateConstraints.
		ni_integratetime = new MuiNumInput(this, frases, "Integrate Period", null,
			new RefDblVar(s.integrateTime),
			new MoiConstraintDblTime(0.001, 4194.303, 'i', 4194),
			new MoiStrDblTime(102, 3, MuiStyle.intWidth, 7, 2, 2),
			new MoiIncDecDbl(10.0), MuiStyle.intWidth, -732889088);
			ni_integratetime.setTip(frases, txt_camTip);

		on_autooffset = new MuiOnInput(this, new RefIntVar(s.autoOffset?1:0), -1, 1, 
			frases, "Auto Offset", true,
			true, 48);
			on_autooffset.setTip(frases, txt_camTip);
		on_autocontrast = new MuiOnInput(this, new RefIntVar(s.autoContrast?1:0), -1, 1, 
			frases, "Auto Contrast", true,
			true, 48);
			on_autocontrast.setTip(frases, txt_camTip);
		on_mirrormode = new MuiOnInput(this, new RefIntVar(s.mirrorMode?1:0), -1, 1, 
			frases, "Mirror Mode", true,
			true, 48);
			on_mirrormode.setTip(frases, txt_camTip);

		btn_reset = new MuiButton(this, frases, "Reset Camera",
			MuiStyle.intWidth, 64);
			btn_reset.setTip(frases, txt_camTip);
			
		btn_camUpdateID = new MuiButton(this, frases, "Update Status",
			MuiStyle.intWidth, 72);
		
		// would be nice to call setMui[Constraints/Disable], but
		// they depend on variables not yet constructed.
		getMuiInput(s, null);

		// do cards
		
		MuiPanel card0 = new MuiPanel(new GridBagLayout());
			// Communication card: port settings, control mode, logging and command export, stacked
			// in one column.
			AwtX.gridBagAdd(card0, 0, -1, 1, 1, GridBagConstraints.EAST,
				pck_rs232parm);
			AwtX.gridBagAdd(card0, 0, -1, 1, 1, GridBagConstraints.EAST,
				lst_ctrlmode);
			AwtX.gridBagAdd(card0, 0, -1, 1, 1, GridBagConstraints.EAST,
				lst_logging, 
				MuiStyle.getScaledVerticalInsets(50));
			AwtX.gridBagAdd(card0, 0, -1, 1, 1, GridBagConstraints.EAST,
				btn_exportCommands,
				MuiStyle.getScaledVerticalInsets(25));

		// Timing inputs each sit above their scroll control; this panel becomes the Exposure box
		// shown below the cards.
		MuiPanel card2b = new MuiPanel(new GridBagLayout());
			AwtX.gridBagAdd(card2b, 0, -1, 1, 1, GridBagConstraints.EAST,
				ni_frametime);
			AwtX.gridBagAdd(card2b, 0, -1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL,
				ni_frametime.getScrollPot(), new Insets(0,0,0,0));
			AwtX.gridBagAdd(card2b, 0, -1, 1, 1, GridBagConstraints.EAST,
				ni_integratetime);
			AwtX.gridBagAdd(card2b, 0, -1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL,
				ni_integratetime.getScrollPot(), new Insets(0,0,0,0));
		MuiPanel card3 = new MuiPanel(new GridBagLayout());
			AwtX.gridBagAdd(card3, 0, -1, 1, 1, GridBagConstraints.EAST,
				lst_syncmode);
			AwtX.gridBagAdd(card3, 0, -1, 1, 1, GridBagConstraints.EAST,
				lst_integratemode);
			AwtX.gridBagAdd(card3, 0, -1, 1, 1, GridBagConstraints.EAST,
				lst_binningmode);
			AwtX.gridBagAdd(card3, 0, -1, 1, 1, GridBagConstraints.EAST,
				on_mirrormode);
		MuiPanel card5 = new MuiPanel(new GridBagLayout());
			AwtX.gridBagAdd(card5, 0, -1, 1, 1, 1.0, 1.0,
				GridBagConstraints.EAST, GridBagConstraints.NONE,
				ni_gain);
			AwtX.gridBagAdd(card5, 0, -1, 1, 1, 1.0, 1.0,
				GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL,
				ni_gain.getScrollPot(), new Insets(0,0,0,0));
			AwtX.gridBagAdd(card5, 0, -1, 1, 1, 1.0, 1.0,
				GridBagConstraints.EAST, GridBagConstraints.NONE,
				ni_offset);
			AwtX.gridBagAdd(card5, 0, -1, 1, 1, 1.0, 1.0,
				GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL,
				ni_offset.getScrollPot(), new Insets(0,0,0,0));
		MuiPanel cardGet = new MuiPanel(new GridBagLayout());
			AwtX.gridBagAdd(cardGet, 0, -1, 1, 1, GridBagConstraints.EAST,
				ni_ADCLow);
			AwtX.gridBagAdd(cardGet, 0, -1, 1, 1, GridBagConstraints.EAST,
				ni_ADCHigh);
			AwtX.gridBagAdd(cardGet, 0, -1, 1, 1, GridBagConstraints.EAST,
				on_autooffset);
			AwtX.gridBagAdd(cardGet, 0, -1, 1, 1, GridBagConstraints.EAST,
				on_autocontrast);


		// status
		
		MuiPanel card6 = new MuiPanel(new GridBagLayout());

			MuiPanel j6b = new MuiPanel(new GridBagLayout());
				// All 16 readouts, including the temperature, go into one scrollable column.
				for (int i=0; i<16; i++)
					AwtX.gridBagAdd(j6b, 0, -1, 1, 1, GridBagConstraints.EAST,
						ni_getADC[i]);

			AwtX.gridBagAdd(card6, 0, -1, 1, 1, 1.0, 1.0,
				GridBagConstraints.EAST, GridBagConstraints.BOTH,
				new MuiScrollPanel(j6b,
				0, 3));
			AwtX.gridBagAdd(card6, 0, -1, 1, 1, GridBagConstraints.EAST, 
				GridBagConstraints.HORIZONTAL,
				btn_camUpdateID, 
				MuiStyle.getScaledVerticalInsets(50));

		MuiPanel cardHardware = new MuiPanel(new GridBagLayout());
			AwtX.gridBagAdd(cardHardware, 0, -1, 1, 1, GridBagConstraints.EAST,
				ni_cameratype);
			AwtX.gridBagAdd(cardHardware, 0, -1, 1, 1, GridBagConstraints.EAST,
				txt_camerainfo);
			AwtX.gridBagAdd(cardHardware, 0, -1, 1, 1, GridBagConstraints.EAST,
				btn_reset,
				MuiStyle.getScaledVerticalInsets(50));
			// Save and load buttons are optional in the base class, so they are added only when
			// present.
			if (btn_save != null) AwtX.gridBagAdd(cardHardware,
				0, -1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_save);
			if (btn_load != null) AwtX.gridBagAdd(cardHardware,
				0, -1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_load);

		// Card order matters: "Port" is added first, and harvestCameraSettings starts from index 1
		// to skip it.
		card = new MuiCard(this,
			589824);
			card.addCard(frases, "Port", "CamPort", card0, "Communication");
			card.addCard(frases, "Gain", "CamGain", card5, "Gain & Offset");
			card.addCard(frases, "Gain2", "CamGain2", cardGet, "A-D");
			card.addCard(frases, "Mode", "CamMode", card3, "Timing & Mode");
			card.addCard(frases, "Stat", "CamStat", card6, "Status");
			card.addCard(frases, "Misc", "CamMisc", cardHardware, "Miscellaneous");

		// exposure panel is shown on every card but "Port"
		flp_panexp = new MuiFlip();
			// Flip false shows an empty panel and true shows the Exposure box; setMuiDisable picks
			// the side from the current card name.
			flp_panexp.addFlip(false, new MuiPanel());
			flp_panexp.addFlip(true,
				new MuiBox1(frases, "Exposure", card2b, 3407872, 0.5));
		
		// open up everything

		swingSetLayout(new BorderLayout());
			swingAdd(BorderLayout.NORTH, card);
			swingAdd(BorderLayout.CENTER, flp_panexp);
			// The status panel at the bottom is also tickled during every serial wait in
			// rs232sendandwait.
			swingAdd(BorderLayout.SOUTH, new MuiBox1(pan_status, 3407872));

		// this can change the major display
		if ((flags&NOSHOWANDTELL)==0)
				showAndTell();
			
	}

	// this fixes the disconnect between muiUI and base's (dis)operational status.
	public void showAndTell() {
		setStateConstraints(null, state);
		setMuiConstraints(null, state);
		setMuiDisable(state);

		rs232open(true);

		// be user friendly: switch tab
		try {
			// After a successful open the view moves from the Port card to Gain, with the Exposure
			// box shown; an IllegalArgumentException from the card lookup is ignored.
			if (isChannelOpenOrOffline()) {
				if (card.getCurrentCardName().equals("Port")) {
					card.setCard("Gain");
					flp_panexp.setFlip(true);
				}
			}
		} catch (IllegalArgumentException e) {}
	}

	/**
	 * Collects settings from the Exposure panel and then from each card after index 0, stopping
	 * when getCardComponent throws for an index past the last card.
	 */
	protected void harvestCameraSettings(RefString rs, Object[] params) {
		// make it part of the card format
		snapSettings(rs, params, flp_panexp);

		// every card after the first, until the card index runs out
		for (int i=1;; i++)
			try { snapSettings(rs, params, card.getCardComponent(i)); }
			catch (IllegalArgumentException e) { break; }
	}

	/**
	 * The source says which widget changed, and null means check both directions.
	 */
	protected void setStateConstraints(Object source, CameraState state) {

		// For example, with frame 100 and integrate edited to 150, frame is raised to 150; if
		// frame is edited down to 80 with integrate 100, integrate drops to 80.
		SMD1M30State s = (SMD1M30State) state;

		// set integrate period first, since integrate < frame is permitted.
		// then correct any integrate > frame
		if ((source == null || source.equals(ni_integratetime))
			&& s.integrateTime > s.frameTime)
			s.frameTime = s.integrateTime;
		// With a null source the first test has already raised frame to equal integrate, so this
		// second test is false.
		if ((source == null || source.equals(ni_frametime))
			&& s.integrateTime > s.frameTime)
			s.integrateTime = s.frameTime;

		super.setStateConstraints(source, s);
	}

	// setMuiConstraints must be called whenever the camera's state
	// changes, to (0) reflect any value changes, and (1) permit entry
	// of possibly new settings.
	protected void setMuiConstraints(Object source, CameraState state) {
		// Recomputes the frame-period limits from the binning mode, then clamps the stored frame
		// time into them.
		SMD1M30State s = (SMD1M30State) state;
		double svmin = 14.71,
			svmax = 4194.303; // 0x3fffff

		// binMode 257 is the 1 × 1 item; for example a frame time of 20 becomes 31.271 after the
		// clamp below.
		if (s.binMode == 257) svmin = 31.271;
		// The last argument is the span truncated to int, such as 4162 when the minimum is 31.271
		// and 4179 when it is 14.71.
		ni_frametime.setConstraintsAndFix(
			new MoiConstraintDblTime(svmin, svmax, 'i', (int) (4194.-svmin)));
		s.frameTime = Math.min(svmax, Math.max(svmin, s.frameTime));

		super.setMuiConstraints(source, s);
	}

	/**
	 * active is true when the channel is open or offline; each control's rule below adds
	 * conditions from the current state.
	 */
	protected void setMuiDisable(CameraState state) {
		SMD1M30State s = (SMD1M30State) state;
		boolean active = isChannelOpenOrOffline();

		isChannelOpen();

		// Binning can be changed only when the camera model string is exactly "1M30".
		lst_binningmode.setActive(active && cameraModel.equals("1M30"), 0);
		lst_syncmode.setActive(active, 0);
		// External sync locks the integration mode selector.
		lst_integratemode.setActive(active && !s.externalSync, 0);
		on_autooffset.setActive(active, 0);
		on_autocontrast.setActive(active, 0);
		on_mirrormode.setActive(active, 0);

		// and others follow us
		ni_frametime.setActive(active && !s.externalIntegrate, 0);
		ni_integratetime.setActive(active && !s.externalIntegrate, 0);
		// Auto contrast locks gain; offset is locked by either auto contrast or auto offset.
		ni_gain.setActive(active && !s.autoContrast, 0);
		ni_offset.setActive(active && !s.autoContrast && !s.autoOffset, 0);
		// The contrast limits are editable only while auto contrast is on, the reverse of gain.
		ni_ADCLow.setActive(active && s.autoContrast, 0);
		ni_ADCHigh.setActive(active && s.autoContrast, 0);

		// hardware and status
		ni_cameratype.setActive(false, active?0:3);
		txt_camerainfo.setActive(false, active?0:3);
		for (int i=0; i<16; i++)
			 ni_getADC[i].setActive(false, active?0:3);

		btn_camUpdateID.setActive(active, 0);

		// Keeps the Exposure box hidden on the Port card and shown on every other card.
		try { flp_panexp.setFlip(!card.getCurrentCardName().equals("Port"));
		} catch (IllegalArgumentException e) {}

		super.setMuiDisable(s);
	}

	/**
	 * Copies every editable widget's variable into the state; the identification and status fields
	 * are left unchanged because they are read-only.
	 */
	protected void getMuiInput(CameraState state, Object src) {
		SMD1M30State s = (SMD1M30State) state;
		s.binMode = lst_binningmode.getTheVar().get();
		s.externalSync = lst_syncmode.getTheVar().get() != 0;
		s.externalIntegrate = lst_integratemode.getTheVar().get() != 0;
		s.autoOffset = on_autooffset.getTheVar().get() != 0;
		s.autoContrast = on_autocontrast.getTheVar().get() != 0;
		s.mirrorMode = on_mirrormode.getTheVar().get() != 0;
		// Numeric inputs return a general variable, so it is cast to the RefInt or RefDbl type it
		// was built with.
		s.contrastADCLow = ((RefInt) ni_ADCLow.getTheVar()).get();
		s.contrastADCHigh = ((RefInt) ni_ADCHigh.getTheVar()).get();
		s.gain = ((RefDbl) ni_gain.getTheVar()).get();
		s.offset = ((RefInt) ni_offset.getTheVar()).get();
		s.integrateTime = ((RefDbl) ni_integratetime.getTheVar()).get();
		s.frameTime = ((RefDbl) ni_frametime.getTheVar()).get();

		super.getMuiInput(state, src);
	}

	// s must be real
	protected void setMuiInput(CameraState state) {
		// Pushes every state field, including identification and status, into the widgets.
		SMD1M30State s = (SMD1M30State) state;
		ni_cameratype.updateVar(s.cameraType);
		ni_ADCLow.updateVar(s.contrastADCLow);
		ni_ADCHigh.updateVar(s.contrastADCHigh);
		ni_gain.updateVar(s.gain);
		ni_offset.updateVar(s.offset);
		ni_integratetime.updateVar(s.integrateTime);
		ni_frametime.updateVar(s.frameTime);
		txt_camerainfo.updateVar(s.cameraInfo);
		lst_binningmode.updateVar(s.binMode);
		lst_syncmode.updateVar(s.externalSync?1:0);
		lst_integratemode.updateVar(s.externalIntegrate?1:0);
		on_autooffset.updateVar(s.autoOffset?1:0);
		on_autocontrast.updateVar(s.autoContrast?1:0);
		on_mirrormode.updateVar(s.mirrorMode?1:0);

		// Loops over the array length, 16, so the temperature readout is refreshed too.
		for (int i=0; i<ni_getADC.length; i++)
			ni_getADC[i].updateVar(s.getADC[i]);

		super.setMuiInput(s);
	}
	
	/**
	 * Resets the camera with a byte sequence at a fixed pace, then passes on to the base reset.
	 */
	protected void camReset(boolean hard) throws SerialControlException {
		// 128 zero bytes, then 0x01, then give the camera time to restart
		for (int i=0; i<128; i++) {
			byte zzz[] = new byte[1]; zzz[0] = 0x00;
			rs232.xmt(zzz);
			logXmt(zzz);
			rs232.sleep(2);
		}
		// The 2000 ms sleep lets the camera restart; whatever it sends meanwhile is polled in and
		// discarded so later echo checks start from an empty queue.
		byte z[] = new byte[1]; z[0] = 0x01; rs232.xmt(z);
			logXmt(z);
			rs232.sleep(2000);
			rs232.rcvPollAndQueue();
			rs232.rcvQueueRemoveAllElements();

		super.camReset(hard);
	}

	// s must be real
	protected int camUploadState(OutputStream out, CameraState state, CameraState was)
		throws SerialControlException {
		// Sends only the groups whose fields differ from was; a null was sends all five commands.
		SMD1M30State s = (SMD1M30State) state, d = (SMD1M30State) was;

		// Mode byte bits: 1 for 2 × 2 binning, 2 external sync, 4 external integrate, 8 auto
		// contrast, 16 mirror; for example 2 × 2, external sync and mirror give 0x13.
		if (d == null
			|| s.binMode != d.binMode
			|| s.externalSync != d.externalSync
			|| s.externalIntegrate != d.externalIntegrate
			|| s.autoContrast != d.autoContrast
			|| s.mirrorMode != d.mirrorMode)
			command1(0x16, (byte) (0x00
				|(s.binMode == 514?1:0)
				|(s.externalSync?2:0)
				|(s.externalIntegrate?4:0)
				|(s.autoContrast?8:0)
				|(s.mirrorMode?16:0)),
				0);

		// Times are sent as value × 1000 rounded, as three big-endian bytes; for example 14.71
		// becomes 14710, sent as 0x00, 0x39, 0x76.
		if (d == null || s.frameTime != d.frameTime)
			command1(0x18, IntX.round(s.frameTime*1000.), 0);
		if (d == null || s.integrateTime != d.integrateTime)
			command1(0x1a, IntX.round(s.integrateTime*1000.), 0);

		// Offset and gain share one command: an offset word of 0 when auto offset is on, then gain
		// × 100 truncated, so 12.5 sends 1250 and -10 sends 0xFC18.
		if (d == null
			|| s.offset != d.offset || s.gain != d.gain
			|| s.autoOffset != d.autoOffset)
			command1(0x1c, s.autoOffset?0:s.offset, (int)(s.gain*100.), 0);

		// Both contrast limits go as 16-bit words, low limit first.
		if (d == null
			|| s.contrastADCLow != d.contrastADCLow
			|| s.contrastADCHigh != d.contrastADCHigh)
			command1(0x1e, s.contrastADCLow, s.contrastADCHigh, 0);

		// Return values of command1 are ignored here; failures with codes above -15 have already
		// been posted to the error log.
		return super.camUploadState(out, s, d);
	}


	// must set cameraType to zero, if no camera installed
	protected void camDownloadID(CameraState state)
		throws SerialControlException {
		// All identification and status fields are cleared first, so a throw on no response leaves
		// them zero.
		SMD1M30State s = (SMD1M30State) state;

		s.cameraType = 0;
		s.cameraInfo = "";
		for (int i=0; i<16; i++) s.getADC[i] = 0;

		// 0xC3 is sent without the command handshake, and its first reply byte, read unsigned, is
		// the camera type.
		rs232.rcvQueueRemoveAllElements();
		rs232sendandwait((byte)0xc3, 500);
		if (rs232.rcvQueueSize() == 0)
			throw new SerialControlException(
				-20,
				errorMessage(SerialControlException.mesgNoResponse, "C3"));
		byte z[] = rs232.rcvQueueElementAt(0);
		logRcv(z);
		rs232.rcvQueueRemoveElementAt(0);
		s.cameraType = z[0]&0xff;

		// indirectly error logged
		byte info[] = command1(0x02, null, 64);
		// Command 0x02 reads 64 bytes of text; a logged failure returns null and leaves cameraInfo
		// empty.
		if (info != null)
			s.cameraInfo = new String(info);

		// signed high byte, unsigned low byte
		byte adc[];
		// Each index i is sent as the parameter of command 0x07; the readout keeps its cleared 0
		// on a logged failure. For example, bytes 0xFF, 0x38 give -200.
		for (int i=0; i<16; i++)
			if ((adc = command1(0x07,(byte)i, 2)) != null)
				s.getADC[i] = (adc[0]<<8) | (adc[1]&0xff);

		super.camDownloadID(s);
	}

	// s must be real
	protected void camDownloadState(CameraState state)
		throws SerialControlException {
		// Each group is updated only when its read succeeds, so a logged failure leaves those
		// fields as they were.
		SMD1M30State s = (SMD1M30State) state;

		byte z[];
		// Mode byte bits mirror those sent by command 0x16; bit 0 clear maps back to binMode 257.
		if ((z = command1(0x15, null, 1)) != null) {
			s.binMode = (z[0]&1)!=0?514:257;
			s.externalSync = (z[0]&2)!=0;
			s.externalIntegrate = (z[0]&4)!=0;
			s.autoContrast = (z[0]&8)!=0;
			s.mirrorMode = (z[0]&0x10)!=0;
		}

		// Three unsigned big-endian bytes divided by 1000; for example 0x00, 0x39, 0x76 gives
		// 14.71.
		if ((z = command1(0x17, null, 3)) != null)
			s.frameTime = ((z[0]&0xff)<<16 | (z[1]&0xff)<<8 | z[2]&0xff)/1000.;
		if ((z = command1(0x19, null, 3)) != null)
			s.integrateTime = ((z[0]&0xff)<<16 | (z[1]&0xff)<<8 | z[2]&0xff)/1000.;

		if ((z = command1(0x1b, null, 4)) != null) {
			// A zero offset word means auto offset is on, and in that case the stored offset is
			// left unchanged.
			if (z[0]==0 && z[1]==0) s.autoOffset = true;
			else {
				s.autoOffset = false;
				s.offset = ((int) z[0] & 0xff) << 8 | ((int) z[1] & 0xff) << 0;
			}
			// Gain's high byte is signed, so 0xFC, 0x18 decodes to -1000 and then -10.0.
			s.gain = (z[2]<<8 | z[3] & 0xff) / 100.;
		}

		// Both limits are unsigned 16-bit big-endian words.
		if ((z = command1(0x1d, null, 4)) != null){
			s.contrastADCLow = ((int) z[0] & 0xff) << 8 | ((int) z[1] & 0xff) << 0;
			s.contrastADCHigh = ((int) z[2] & 0xff) << 8 | ((int) z[3] & 0xff) << 0;
		}

		super.camDownloadState(s);
	}

    /**
     * Runs one full exchange: send the command byte and expect its echo, send each parameter byte
     * and expect its echo, clock in anslen reply bytes, then send 0x00 and read the status byte.
     * Throws SerialControlException with codes -20, -15, -8 or -13.
     */
    private byte[] command(int cmd, byte[] inbuf, int anslen)
		throws SerialControlException {
/*

Serial command #1: ACK/NACK for Command
   Parameters: None. First byte received.
     Camera responses: ACK (01h) for success, NACK (02h) for failure.

according to their flow diagram, the first byte of a command must be
ack'd by the receiving camera.

*/
		rs232.rcvQueueRemoveAllElements();
		// Each step clears the queue first, so a reply is matched only to the byte just sent.
		rs232sendandwait((byte) cmd, 250);
		if (rs232.rcvQueueSize() == 0)
			throw new SerialControlException(
				-20,
				errorMessage(SerialControlException.mesgNoResponse, Integer.toString(cmd, 16)));

		byte z[] = rs232.rcvQueueElementAt(0);
		logRcv(z);
		// The camera must echo the command byte itself, not a separate ACK; any other first byte
		// is a bad response.
		if ((z[0]&0xff) != (cmd&0xff)) 
			throw new SerialControlException(
				-15,
				errorMessage(SerialControlException.mesgBadResponse, Integer.toString(cmd, 16)));

/*
Serial command #2: ACK/NACK for Instruction Byte
Parameters: After a serial command is issued, the camera sends back a
Serial command #1 ACK (01h) that confirms the command was received. Exactly
one byte is sent back and is a copy of the first byte of the command. In
any case, the second byte in this series is the acknowledge to the instruction
byte. In addition, for commands that active in one or two bytes of
numeric data, the camera sends back an echo of the incoming data, less the
last (the host always sends one byte to see it)
    Camera responses: ACK (01h) for success, NACK (02h) for failure.

*/
		for (int i=0; inbuf!=null && i<inbuf.length; i++) {
			rs232.rcvQueueRemoveAllElements();
			rs232sendandwait(inbuf[i], 250);
			// Exactly one queued element is required per parameter byte, and its first byte must
			// equal the byte sent.
			if (rs232.rcvQueueSize() != 1)
				throw new SerialControlException(
					-15,
					errorMessage(SerialControlException.mesgBadResponse, Integer.toString(cmd, 16)));
			z = rs232.rcvQueueElementAt(0);
			logRcv(z);
			if ((z[0]&0xff) != (inbuf[i]&0xff)) 
				throw new SerialControlException(
					-15,
					errorMessage(SerialControlException.mesgBadResponse, Integer.toString(cmd, 16), z));
		}

		byte outbuf[] = null;

/*
Serial command #3: Retrieving Array Elements
    Parameters: After receiving the ACKs for Commands #1 and #2, the
  camera responds with the desired number of bytes.
Command responses: Required number of bytes (no acknowledge).


8Ch image data header
8D.....
during which I send any non-zero byte,
followed by 00h:
Serial command #4: ACK/NACK for Transmission Termination
Parameters: Any non-zero parameter.
Camera responses: ACK (01h) for success, NACK (02h) for failure.
*/

		if (anslen != 0) {
			// The reply buffer is filled one byte per round trip; anslen 0 skips this and the
			// method returns null on success.
			outbuf = new byte[anslen];

			// each received byte is echoed back to fetch the next one
			// index runs from 0...anslen
			for (int i=0; i<=anslen; i++) {
				rs232.rcvQueueRemoveAllElements();
				// The final round re-sends the last received byte with a 5 ms wait and does not
				// check any reply.
				if (i == anslen) {
					rs232sendandwait(outbuf[i-1], 5);
					rs232.sleep(5);
					break;
				}

				// The first request byte is 0x00 and each later one echoes the previous reply; for
				// anslen 3 the sends are 0x00, byte 0 and byte 1, then byte 2 in the final round.
				rs232sendandwait((i==0)?(byte)0x00:outbuf[i-1], 250);
				if (rs232.rcvQueueSize() != 1)
					throw new SerialControlException(
						-15,
						errorMessage(SerialControlException.mesgBadResponse, Integer.toString(cmd, 16)));
				z = rs232.rcvQueueElementAt(0);
				logRcv(z);
				outbuf[i] = z[0];
			}
		}

		// 0x00 ends the transmission, and the camera's one-byte answer decides success.
		rs232.rcvQueueRemoveAllElements();
		rs232sendandwait((byte)0x00, 250);
		if (rs232.rcvQueueSize() != 1)
			throw new SerialControlException(
				-15,
				errorMessage(SerialControlException.mesgBadResponse, Integer.toString(cmd, 16)));
		z = rs232.rcvQueueElementAt(0);
		logRcv(z);
		switch(z[0]&0xff) {
		// 0x00 and 0x01 are both accepted; 0x02 is a NACK with code -8, 0xff is a bad response,
		// and any other byte is unknown with code -13.
		case 0x00: case 0x01: break;
		case 0x02: throw new SerialControlException(-8,
						errorMessage(SerialControlException.mesgNackBadUse, Integer.toString(cmd, 16)));
		case 0xff: throw new SerialControlException(-15,
						errorMessage(SerialControlException.mesgBadResponse, Integer.toString(cmd, 16), z));
		default: throw new SerialControlException(-13,
						errorMessage(SerialControlException.mesgUnknown, Integer.toString(cmd, 16)));
		}

		return outbuf;
	}


	/**
	 * Codes -15 and below (bad or no response) propagate to the caller; codes -8 and -13 are
	 * posted to the error log and turned into a null result.
	 */
	private byte[] command1(int command, byte dta[], int anslen) throws SerialControlException {
		try { return command(command, dta, anslen); }
		catch (SerialControlException e) {
			if (e.code <= -15) throw e;
			else {
				MuiSystem.theErrorLog.post(this, e);
				return null;
			}
		}
	}

	/**
	 * Wraps a single parameter byte, as used for the mode byte and the ADC index.
	 */
	private byte[] command1(int command, byte b, int anslen) throws SerialControlException {
		byte dta[] = new byte[1];
		dta[0] = b;
		return command1(command, dta, anslen);
	}

	/**
	 * Only the low 24 bits of i3 are sent; for example 4194303 becomes 0x3F, 0xFF, 0xFF.
	 */
	private byte[] command1(int command, int i3, int anslen) 
		throws SerialControlException {
		// three byte, unsigned, big endian
		byte dta[] = new byte[3];
		dta[0] = (byte) (i3>>16);
		dta[1] = (byte) (i3>>8);
		dta[2] = (byte) (i3>>0);
		return command1(command, dta, anslen);
	}

	/**
	 * Each value keeps only its low 16 bits, so a negative gain keeps its two's-complement form.
	 */
	private byte[] command1(int command, int i2, int i3, int anslen) 
		throws SerialControlException {
		// two values, two bytes each, big endian
		byte dta[] = new byte[4];
		dta[0] = (byte) (i2>>8);
		dta[1] = (byte) (i2>>0);
		dta[2] = (byte) (i3>>8);
		dta[3] = (byte) (i3>>0);
		return command1(command, dta,anslen);
	}

	/**
	 * Sends one byte, then waits until a reply is queued, a poll reports data, or msecWait ms
	 * pass; it never throws, so callers must check the queue size.
	 */
	private void rs232sendandwait(byte b, int msecWait) {
		byte z[] = new byte[1];
		z[0] = b;

		rs232.xmt(z);
		logXmt(z);
		long ms = System.currentTimeMillis();
		while (ms + msecWait > System.currentTimeMillis() && rs232.rcvQueueSize() <= 0) {
			rs232.sleep(1);
			// The status panel is tickled about once per millisecond of waiting.
			if (rs232.rcvPollAndQueue()) break;
			if (pan_status != null) pan_status.tickle();
		}
	}

	// sens mui inputs
	// might be MuiAppcard or other
	public void muiAction(Object source, Object event, Object extra) {
		// Switching cards changes no settings, so only the enable states and the Exposure flip are
		// refreshed.
		if (source == card) {
			setMuiDisable(state);
		} 
		else {
			// Input widgets update the state before the base class handles the event.
			if (source instanceof MuiInput) getMuiInput(source);
			super.muiAction1(source, event);
		}
	}

     public void setState(SMD1M30State s) {
	// An equal state is ignored, so no camera update starts for it.
	if (state.equals(s)) return;
	s.copy(s, state);

	super.setCameraState(s);
     }
	/**
	 * Returns a clone, so callers cannot change the panel's live state.
	 */
	public SMD1M30State getState() {
		return (SMD1M30State) state.clone();
	}
}
