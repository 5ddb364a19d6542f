/*
 * Builds a Swing control panel for an SVS-Vistek camera driven over RS-232 and translates between
 * its widgets, an SVS285State and the camera's text command set. Widget edits flow into the state
 * through getMuiInput, and state values flow back to the widgets through setMuiInput.
 * setMuiConstraints and setMuiDisable recompute the exposure limits and which controls are
 * enabled. On upload, changed state fields become short hex commands, either sent one at a time
 * with a wait for an OK/error reply or written to an export stream. On download, the multi-line
 * replies to the "I" and "C" queries are parsed back into the same state, decoding the packed mode
 * word and the exposure counter the same way the upload encodes them.
 */
import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Camera-specific subclass of CameraControlRS232; the inherited state, rs232 link, logging, status
 * panel and buttons are used here alongside its own widgets.
 */
class SVS285Control
		extends CameraControlRS232 {
    
    /**
     * Tabbed container holding the Port, Gain, Mode, Stat and Info panels; its current card name
     * decides whether the exposure box is shown.
     */
    MuiCard				card;
    /**
     * Two-way flip: false shows an empty panel, true shows the exposure box, so exposure is hidden
     * while the Port card is current.
     */
    MuiFlip				flp_panexp;

    MuiTextInput		txt_sensor,
						txt_serial,
						txt_firmvers,
						txt_softvers,
						txt_hardvers;
						
    /**
     * Status fields are display-only; bwconfig and adcconfig are shown in hex (base 16), the rest
     * in decimal.
     */
    MuiNumInput			ni_bwconfig,
						ni_adcconfig,
						ni_actualfps,
						ni_actuallps,
						ni_DACvalue,
						ni_gain,
						ni_offset;
    /**
     * Binning items encode X binning in the high byte and Y binning in the low byte, e.g. 514 =
     * 0x202 is 2 × 2 and 258 = 0x102 is shown as 1 × 2.
     */
    MuiListInput		lst_binning,
						lst_trigger,
						lst_trigmode,
						lst_trigexp;
    MuiNumInput			ni_exposure;

    final int			MAXWIDTH = 1360;
    final int			MAXHEIGHT = 1030;

 	/**
 	 * Sets the fixed serial settings, creates every widget bound to a state field, pulls their
 	 * values back into state, and lays them out, calling showAndTell unless style has the
 	 * NOSHOWANDTELL bit.
 	 */
 	public SVS285Control(MuiInputee inputee, SVS285State state, SerialControlParms parms, String jarName, String htmlDir, SerialControl owner, int style) {

		super(inputee, state, jarName, parms, 14525, "", owner);
		// These settings overwrite whatever the caller put in parms before being pushed to the
		// port parameter widget.
		parms.baud = 9600;
		parms.bits = 8;
		parms.parity = 110;
		parms.stopbits = 10;
		parms.flow = 0;
		pck_rs232parm.setParms(parms);

		MoiFrases frases = new MoiFrases(this.getClass());

		String tip1 = "Identification, as reported by the camera.";
		String tip2 = "Status, as reported by the camera.";
		String tip3 = "See the SVS-Vistek camera's manual for more information.";
		String tip4 = "Adjustment of the camera's operating mode.";
		
		txt_sensor 	 	= new MuiTextInput(this, frases, "Sensor", 		new RefStringVar(state.sensor), 	MuiStyle.intWidth,	false, 3);
		txt_serial 	 	= new MuiTextInput(this, frases, "Serial", 		new RefStringVar(state.serial), 	MuiStyle.intWidth,	false, 3);
		txt_firmvers 	= new MuiTextInput(this, frases, "Firmware", 	new RefStringVar(state.firmvers), 	MuiStyle.intWidth,	false, 3);
		txt_hardvers 	= new MuiTextInput(this, frases, "Hardware", 	new RefStringVar(state.hardvers), 	MuiStyle.intWidth,	false, 3);
		txt_softvers 	= new MuiTextInput(this, frases, "Software", 	new RefStringVar(state.softvers), 	MuiStyle.intWidth,	false, 3);

		txt_sensor.setTip(frases, tip1 + "  " + tip3);
		txt_serial.setTip(frases, tip1 + "  " + tip3);
		txt_firmvers.setTip(frases, tip1 + "  " + tip3);
		txt_hardvers.setTip(frases, tip1 + "  " + tip3);
		txt_softvers.setTip(frases, tip1 + "  " + tip3);

		ni_bwconfig 	= new MuiNumInput(this, frases, "Bandwidth Config.", 	null, new RefIntVar(state.bwconfig),	null, new MoiStrLong(16), null, MuiStyle.intWidth,  false, 3);
		ni_adcconfig 	= new MuiNumInput(this, frases, "ADC Config.", 			null, new RefIntVar(state.adcconfig),	null, new MoiStrLong(16), null, MuiStyle.intWidth,  false, 3);
		ni_actualfps 	= new MuiNumInput(this, frases, "Actual FPS", 			null, new RefIntVar(state.actualfps),	null, new MoiStrLong(10), null, MuiStyle.intWidth,  false, 3);
		ni_actuallps 	= new MuiNumInput(this, frases, "Actual LPS", 			null, new RefIntVar(state.actuallps),	null, new MoiStrLong(10), null, MuiStyle.intWidth,  false, 3);
		ni_DACvalue 	= new MuiNumInput(this, frases, "DAC Value", 			null, new RefIntVar(state.DACvalue),	null, new MoiStrLong(10), null, MuiStyle.intWidth,  false, 3);

		ni_bwconfig.setTip(frases, tip2 + "  " + tip3);
		ni_adcconfig.setTip(frases, tip2 + "  " + tip3);
		ni_actualfps.setTip(frases, tip1 + "  " + tip3);
		ni_actuallps.setTip(frases, tip1 + "  " + tip3);
		ni_DACvalue.setTip(frases, tip1 + "  " + tip3);

		// Gain is edited as 1.0 to 2.0 and converted to the camera's 0 to 319 integer by gain1 on
		// upload.
		ni_gain 	 = new MuiNumInput(this, frases, "Gain", 		null, new RefDblVar(state.gain),  new MoiConstraintDbl(1.0, 2.0, 'i', 10), new MoiStrDbl(102, 2, MuiStyle.intWidth), new MoiIncDecDbl(1.0), MuiStyle.intWidth, -732889088);
		ni_gain.setTip(frases, tip4 + "  " + tip3);
		// Offset is sent as-is in hex, so the 0 to 1023 range maps directly to the command value.
		ni_offset 	 = new MuiNumInput(this, frases, "Offset", 		null, new RefIntVar(state.offset), new MoiConstraintLong(0L, 1023L, 'i', 1024), new MoiStrLong(10), new MoiIncDecLong(1L), MuiStyle.intWidth, -732889088);
		ni_offset.setTip(frases, tip4 + "  " + tip3);

		lst_binning = new MuiListInput(this, new RefIntVar(state.binning), frases, "Binning", 			MuiStyle.intWidth,	true, 0);
		lst_binning.addItem(frases, "1 \u00D7 1", 257);
		lst_binning.addItem(frases, "2 \u00D7 2", 514);
		lst_binning.addItem(frases, "1 \u00D7 2", 258);
		lst_binning.addItem(frases, "1 \u00D7 4", 260);
		lst_binning.addItem(frases, "2 \u00D7 1", 513);
		lst_binning.addItem(frases, "2 \u00D7 4", 516);
		lst_binning.fixVar();
		lst_binning.setTip(frases, tip4 + "  " + tip3);

		// 102 (Free-run) and 116 (Trigger) are the trigmode values tested throughout
		// setMuiDisable, setMuiConstraints, upload and parsing.
		lst_trigmode = new MuiListInput(this, new RefIntVar(state.trigmode), frases, "Operation Mode", 	MuiStyle.intWidth,	true, 0);
		lst_trigmode.addItem(frases, "Free-run", 102);
		lst_trigmode.addItem(frases, "Trigger", 116);
		lst_trigmode.fixVar();
		lst_trigmode.setTip(frases, tip4 + "  " + tip3);

		lst_trigger = new MuiListInput(this, new RefIntVar(state.trigger), frases, "Trigger Input", 		MuiStyle.intWidth,	true, 0);
		lst_trigger.addItem(frases, "EXSYNC", 120);
		lst_trigger.addItem(frases, "TTL", 116);
		lst_trigger.fixVar();
		lst_trigger.setTip(frases, tip4 + "  " + tip3);

		lst_trigexp = new MuiListInput(this, new RefIntVar(state.trigexp), frases, "Trigger Exposure", 	MuiStyle.intWidth,	true, 0);
		lst_trigexp.addItem(frases, "EXSYNC Width", 120);
		lst_trigexp.addItem(frases, "Programmed", 112);
		lst_trigexp.fixVar();
		lst_trigexp.setTip(frases, tip4 + "  " + tip3);

		// These exposure limits are only initial; setMuiConstraints replaces them once the camera
		// has reported non-zero frame and line rates.
		ni_exposure = new MuiNumInput(this, frases, "Exposure", null, new RefDblVar(state.exposure), new MoiConstraintDblTime(0.001, 45.45454545454545, 'i', 1000), new MoiStrDblTime(102, 3, MuiStyle.intWidth, 3, 2, 2), new MoiIncDecDbl(1.0), MuiStyle.intWidth, -732889088);
		ni_exposure.setTip(frases, tip4 + "  " + tip3);

		btn_camUpdateID = new MuiButton(this, frases, "Update Status", MuiStyle.intWidth, 64);
		btn_camUpdateID.setTip(frases, tip2 + "  " + tip3);

		btn_reset = new MuiButton(this, frases, "Reset Camera", MuiStyle.intWidth, 32832);
		btn_reset.setTip(frases, tip4 + "  " + tip3);

		// Copies the widgets' initial values into state so the state matches the UI before
		// showAndTell applies constraints.
		getMuiInput(state, null);   

		MuiPanel panPort = new MuiPanel(new GridBagLayout());
		AwtX.gridBagAdd(panPort, 0, -1, 1, 1, GridBagConstraints.EAST, pck_rs232parm);
		AwtX.gridBagAdd(panPort, 0, -1, 1, 1, GridBagConstraints.EAST, lst_ctrlmode); 
		AwtX.gridBagAdd(panPort, 0, -1, 1, 1, GridBagConstraints.EAST, lst_logging, MuiStyle.getScaledVerticalInsets());
		AwtX.gridBagAdd(panPort, 0, -1, 1, 1, GridBagConstraints.EAST, btn_exportCommands, MuiStyle.getScaledVerticalInsets(25));

		MuiPanel panGain = new MuiPanel(new GridBagLayout());
		AwtX.gridBagAdd(panGain, 0, -1, 1, 1, 1.0, 0.0, GridBagConstraints.EAST, ni_gain);
		AwtX.gridBagAdd(panGain, 0, -1, 1, 1, 1.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, ni_gain.getScrollPot(), new Insets(0, 0, 0, 0));
		AwtX.gridBagAdd(panGain, 0, -1, 1, 1, 1.0, 0.0, GridBagConstraints.EAST, ni_offset);
		AwtX.gridBagAdd(panGain, 0, -1, 1, 1, 1.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, ni_offset.getScrollPot(), new Insets(0, 0, 0, 0));
		
		MuiPanel panExposure = new MuiPanel(new GridBagLayout());
		AwtX.gridBagAdd(panExposure, 0, -1, 1, 1,  1.0, 0.0,GridBagConstraints.EAST, ni_exposure);
		AwtX.gridBagAdd(panExposure, 0, -1, 1, 1,  1.0, 0.0,GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, ni_exposure.getScrollPot(), new Insets(0, 0, 0, 0));
	
		MuiPanel panInfo = new MuiPanel(new GridBagLayout());
		AwtX.gridBagAdd(panInfo, 0, -1, 1, 1, GridBagConstraints.EAST, txt_sensor);
		AwtX.gridBagAdd(panInfo, 0, -1, 1, 1, GridBagConstraints.EAST, txt_serial);
		AwtX.gridBagAdd(panInfo, 0, -1, 1, 1, GridBagConstraints.EAST, txt_hardvers);
		AwtX.gridBagAdd(panInfo, 0, -1, 1, 1, GridBagConstraints.EAST, txt_firmvers);
		AwtX.gridBagAdd(panInfo, 0, -1, 1, 1, GridBagConstraints.EAST, txt_softvers);

		MuiPanel panStat = new MuiPanel(new GridBagLayout());
		AwtX.gridBagAdd(panStat, 0, -1, 1, 1, GridBagConstraints.EAST, ni_bwconfig);
		AwtX.gridBagAdd(panStat, 0, -1, 1, 1, GridBagConstraints.EAST, ni_adcconfig);
		AwtX.gridBagAdd(panStat, 0, -1, 1, 1, GridBagConstraints.EAST, ni_actuallps);
		AwtX.gridBagAdd(panStat, 0, -1, 1, 1, GridBagConstraints.EAST, ni_actualfps);
		AwtX.gridBagAdd(panStat, 0, -1, 1, 1, GridBagConstraints.EAST, ni_DACvalue);
		AwtX.gridBagAdd(panStat, 0, -1, 1, 1, GridBagConstraints.EAST, btn_camUpdateID, MuiStyle.getScaledVerticalInsets());

		MuiPanel panMode = new MuiPanel(new GridBagLayout());
		AwtX.gridBagAdd(panMode, 0, -1, 1, 1, GridBagConstraints.EAST, lst_trigmode);
		AwtX.gridBagAdd(panMode, 0, -1, 1, 1, GridBagConstraints.EAST, lst_trigger);
		AwtX.gridBagAdd(panMode, 0, -1, 1, 1, GridBagConstraints.EAST, lst_trigexp);
		AwtX.gridBagAdd(panMode, 0, -1, 1, 1, GridBagConstraints.EAST, lst_binning);
		AwtX.gridBagAdd(panMode, 0, -1, 1, 1, GridBagConstraints.EAST, btn_reset);

		card = new MuiCard(589824);
		card.addCard(frases, "Port", 	"CamPort", 	panPort, 	"Communication");
		card.addCard(frases, "Gain", 	"CamGain", 	panGain, 	"Gain & Offset");
		card.addCard(frases, "Mode", 	"CamMode", 	panMode, 	"Mode & Timing");
		card.addCard(frases, "Stat", 	"CamStat", 	panStat, 	"Status");
		card.addCard(frases, "Info", 	"CamInfo", 	panInfo, 	"Information");	
	
		flp_panexp = new MuiFlip();
		flp_panexp.addFlip(false, new MuiPanel());
		flp_panexp.addFlip(true, new MuiBox1(frases, "Exposure", panExposure, 3407872, 0.5));
		swingSetLayout(new BorderLayout());
		swingAdd(BorderLayout.NORTH, card);
		swingAdd(BorderLayout.CENTER, flp_panexp);
		swingAdd(BorderLayout.SOUTH, new MuiBox1(pan_status, 3407872));
		// Callers that pass NOSHOWANDTELL must call showAndTell themselves to open the port and
		// set enable states.
		if ((style & NOSHOWANDTELL) == 0) showAndTell();
	}

	/**
	 * Order matters: constraints first so exposure is clamped, then enable states, then the port
	 * is opened; once the channel is open or offline, a Port card that is showing is swapped for
	 * the Gain card and the exposure box is revealed.
	 */
	public void showAndTell() {
		setMuiConstraints(null, state);
		setMuiDisable(state);	
		rs232open(true);  
		try {	 
			if (isChannelOpenOrOffline() && card.getCurrentCardName().equals("Port")) {card.setCard("Gain"); flp_panexp.setFlip(true);}
		} catch (IllegalArgumentException iae) {}

	}

	/**
	 * Snapshots the exposure flip and then each card's component, starting at index 1 and stopping
	 * when getCardComponent throws IllegalArgumentException, which marks the end of the cards.
	 */
	@Override
	protected void harvestCameraSettings(RefString rs, Object[] params) {

		snapSettings(rs, params, flp_panexp);

		int i = 1;
		try {while (true) {snapSettings(rs, params, card.getCardComponent(i++));}} catch (IllegalArgumentException iae) {}
	}

	@Override
	protected void setMuiDisable(CameraState state) {

		SVS285State s = (SVS285State)state;

		// When the channel is neither open nor offline, every camera control is disabled and
		// read-only fields get mode 0 instead of 3.
		boolean b 					= isChannelOpenOrOffline();
		isChannelOpen();

		txt_sensor.setActive(false,		 b ? 3 : 0);
		txt_serial.setActive(false,		 b ? 3 : 0);
		txt_hardvers.setActive(false,		 b ? 3 : 0);
		txt_softvers.setActive(false,		 b ? 3 : 0);
		txt_firmvers.setActive(false,		 b ? 3 : 0);
		ni_bwconfig.setActive(false, 	 b ? 3 : 0);
		ni_adcconfig.setActive(false,	 b ? 3 : 0);
		ni_actualfps.setActive(false,	 b ? 3 : 0);
		ni_actuallps.setActive(false, 	 b ? 3 : 0);
		ni_DACvalue.setActive(false, 	 b ? 3 : 0);

		ni_gain.setActive(b,			0);
		ni_offset.setActive(b,			0);

		lst_binning.setActive(b,		0);

		// Trigger input and trigger-exposure choices only matter in Trigger mode (116), so they
		// stay disabled in Free-run.
		lst_trigger.setActive(b && s.trigmode == 116, 	0);
		lst_trigmode.setActive(b,		0);
		lst_trigexp.setActive(b && s.trigmode == 116, 0);
		// Exposure is editable in Free-run (102), or in Trigger mode when the exposure is
		// Programmed (112) rather than set by the EXSYNC width.
		ni_exposure.setActive(b && (s.trigmode == 102 || s.trigexp == 112), 0);

		// getCurrentCardName can throw IllegalArgumentException, which is ignored so the flip
		// keeps its current side.
		try {flp_panexp.setFlip(!card.getCurrentCardName().equals("Port"));} catch (IllegalArgumentException iae) {}
		
		super.setMuiDisable(s);
	}  

	/**
	 * Reads the editable widgets into state; identification and status fields are skipped because
	 * only the camera sets them.
	 */
	@Override
	protected void getMuiInput(CameraState state, Object src) {

		SVS285State s = (SVS285State)state;

		s.gain 		=  ((RefDbl)ni_gain.getTheVar()).get();		
		s.offset 	=  ((RefInt)ni_offset.getTheVar()).get();
		s.exposure 	=  ((RefDbl)ni_exposure.getTheVar()).get();	
		s.binning 	=  lst_binning.getTheVar().get();
		s.trigmode 	=  lst_trigmode.getTheVar().get();
		s.trigexp 	=  lst_trigexp.getTheVar().get();
		s.trigger 	=  lst_trigger.getTheVar().get();

		super.getMuiInput(s, src);  
	}

	/**
	 * Pushes every state field, including camera-reported status, into its widget before the
	 * superclass updates its own widgets.
	 */
	@Override
	protected void setMuiInput(CameraState state) {

		SVS285State s = (SVS285State)state;

		txt_sensor.updateVar(s.sensor);
		txt_serial.updateVar(s.serial);
		txt_softvers.updateVar(s.softvers);
		txt_hardvers.updateVar(s.hardvers);
		txt_firmvers.updateVar(s.firmvers);
		ni_bwconfig.updateVar(s.bwconfig);
		ni_adcconfig.updateVar(s.adcconfig);
		ni_actuallps.updateVar(s.actuallps);
		ni_actualfps.updateVar(s.actualfps);
		ni_DACvalue.updateVar(s.DACvalue);
		ni_gain.updateVar(s.gain);
		ni_offset.updateVar(s.offset);

		lst_binning.updateVar(s.binning);
		lst_trigmode.updateVar(s.trigmode);
		lst_trigexp.updateVar(s.trigexp);
		lst_trigger.updateVar(s.trigger);
		ni_exposure.updateVar(s.exposure);	

		super.setMuiInput(s);
	}

	/**
	 * Exposure is bounded below by one line period and above by a whole frame of lines, both
	 * derived from the camera's reported line rate.
	 */
	@Override
	protected void setMuiConstraints(Object source, CameraState state) {
		SVS285State s = (SVS285State)state;
		// Recomputed only on the initial call (null source) or a binning change, and only when
		// both rates are known, to avoid dividing by zero.
		if ((source == null || source.equals(lst_binning)) && s.actualfps != 0 && s.actuallps != 0) {
			double framePeriodUSEC = 1000.0 / s.actuallps; // convert from LPSEC to LINEPERIODMILLI
			double maxFrameNumberOfLines;
			// Line count is divided by the Y binning (low byte) with integer division, e.g.
			// actuallps 20000 gives period 0.05 and Free-run with 1 × 4 binning gives 0.05 × 257 =
			// 12.85.
			if (s.trigmode == 102) maxFrameNumberOfLines = framePeriodUSEC * (1028 / (s.binning & 0xFF));
			else maxFrameNumberOfLines = framePeriodUSEC * (1030 / (s.binning & 0xFF));
			ni_exposure.setConstraintsAndFix(new MoiConstraintDblTime(framePeriodUSEC, maxFrameNumberOfLines, 'i', 1000));
			// Clamps the stored exposure to the new range so a value valid before a binning change
			// is pulled inside it.
			s.exposure = Math.min(maxFrameNumberOfLines, Math.max(framePeriodUSEC, s.exposure));
		}  
		super.setMuiConstraints(source, s);
	}

	@Override
	protected void setStateConstraints(Object source, CameraState state) {super.setStateConstraints(source, (SVS285State)state);}

// class SVS285Control specific

	@Override
	protected void camReset(boolean hard_not_soft) throws SerialControlException {
		
		// Stale input is drained first; a hard reset sends "R", waits 500 ms and drains again so
		// the reset's output is not read as the reply to a later command.
		rs232.rcvPollAndQueue();
		rs232.rcvQueueRemoveAllElements();
		if (hard_not_soft) {
			rs232.xmt("R\n".getBytes());
			logXmt("R\n");
			rs232.sleep(500); 
			rs232.rcvPollAndQueue();
			rs232.rcvQueueRemoveAllElements();
		}
		super.camReset(hard_not_soft); 
	}

	/**
	 * With no old state every field is sent; otherwise only groups whose fields changed, and each
	 * command's failure is handled by send.
	 */
	@Override
	protected int camUploadState(OutputStream os, CameraState state, CameraState old_state) throws SerialControlException {

		SVS285State s = (SVS285State)state;
		SVS285State son = (SVS285State)old_state;

		if (son == null || s.gain != son.gain) send(os, "G", 1, gain1(s.gain));
		if (son == null || s.offset != son.offset) send(os, "O", 1, s.offset);
				
		// The mode word packs Y binning (8 for 2, 0x18 for 4), X binning 2 (4), trigger exposure
		// (1 EXSYNC width, 2 Programmed) and TTL input (0x20), mirroring the CAMMODE decoding in
		// parseC; e.g. 2 × 2 in Free-run gives 12, sent as "MC".
		if (son == null || s.binning != son.binning || s.trigmode != son.trigmode || s.trigexp != son.trigexp || s.trigger != son.trigger) {
			int value = 0;
			switch (s.binning & 0xFF) {
				case 2: value |= 8; break;
				case 4: value |= 0x18; break;
			}
			switch (s.binning & 0xFF00) {
				case 0x200: value |= 4; break;
			}
			// In Free-run no trigger bits are set, so the trigger input and exposure choices are
			// not sent.
			if (s.trigmode != 102) value |= (s.trigexp == 112 ? 2 : 1) | (s.trigger == 116 ? 32 : 0);
			send(os, "M", -1, value);
		}
		// Exposure is sent as a count of line periods; with period 0.05 and exposure 10.0 that is
		// 200 lines.
		if ((son == null || s.trigmode != son.trigmode || s.exposure != son.exposure) && s.actualfps != 0 && s.actuallps != 0) {
			double framePeriodUSEC = 1000.0 / s.actuallps; // convert from LPSEC to LINEPERIODMILLI 
			// Free-run sends the complement of 1030, so the example above sends 830, written as
			// "T33E"; parseC reverses this when reading EXPOCOUNTER.
			if (s.trigmode == 102) send(os, "T", -1, 1030 - IntX.round(s.exposure / framePeriodUSEC)); 
			else send(os, "T", -1, IntX.round(s.exposure / framePeriodUSEC));
		}
		return super.camUploadState(os, s, son);
	}

	/**
	 * Errors at or below -15 abort the upload when logging is 0; when logging is on only -20 (no
	 * response) aborts. Everything else, including -8 error replies, is posted to the error log
	 * and the upload continues.
	 */
	private void send(OutputStream os, String command, int wire, int value) throws SerialControlException {
		try {send1(os, command, wire, value);}
		catch (SerialControlException sce) {
			if (sce.code <= -15 && (state.logging == 0 ? true : sce.code == -20)) throw sce;
			MuiSystem.theErrorLog.post(this, sce);
		}
	}

    /**
     * A non-negative wire is inserted before a comma, and the value is written in upper-case hex,
     * e.g. "G", 1, 319 gives "G1,13F".
     */
    private void send1(OutputStream os, String command, int wire, int value) throws SerialControlException {

		if (wire >= 0) command += Integer.toString(wire) + ",";
		send1(os, command + (Integer.toString(value, 16)).toUpperCase());
	}

    private void send1(OutputStream os, String command) throws SerialControlException {
	
		// With an output stream the command is only written (for export) and no reply is awaited;
		// write failures become code -22.
		if (os != null) {
			try {os.write(StringX.getLowBytes(command + "\n"));}
			catch (IOException io) {throw new SerialControlException(-22, errorMessage(SerialControlException.mesgIO, io.getMessage()));}
			return;
		}
	
		long tic;
		// Draining first ensures the first queued element after the wait is the reply to this
		// command.
		rs232.rcvPollAndQueue();
		rs232.rcvQueueRemoveAllElements();
		rs232.xmt(StringX.getLowBytes(command + "\n"));
		logXmt(command + "\n");
		tic = System.currentTimeMillis();
		// Polls until the merged input ends with OK or one of three error spellings, or
		// state.timeout milliseconds pass; it sleeps 10 ms during the first 100 ms and 25 ms after
		// that.
		while (tic + state.timeout > System.currentTimeMillis()) {
			rs232.rcvPollAndQueue();
			rs232.rcvMergeElements();
    		if (rs232.rcvEndsWith(StringX.getLowBytes("OK\r\n")) || rs232.rcvEndsWith(StringX.getLowBytes("error\r\n")) || rs232.rcvEndsWith(StringX.getLowBytes("Error\r\n")) || rs232.rcvEndsWith(StringX.getLowBytes("ERROR\r\n"))) break;
	     	rs232.sleep(System.currentTimeMillis() - tic < 100 ? 10 : 25); 
			if (pan_status != null) pan_status.tickle();
    	}

    	rs232.rcvMergeElements();
		// Nothing received gives -20; a reply that timed out without a terminator falls through to
		// the -15 case below.
		if (rs232.rcvQueueSize() == 0) throw new SerialControlException(-20, errorMessage(SerialControlException.mesgNoResponse, command));
		byte[] response = rs232.rcvQueueElementAt(0);
		logRcv(response);
		rs232.rcvQueueRemoveElementAt(0);
		String sresponse = new String(response);
		// The case-insensitive check maps OK to success and ERROR to -8.
		if (sresponse.toUpperCase().endsWith("OK\r\n")) return;
		else if (sresponse.toUpperCase().endsWith("ERROR\r\n")) throw new SerialControlException(-8, errorMessage(SerialControlException.mesgNackBadUse, command, sresponse));
		else throw new SerialControlException(-15, errorMessage(SerialControlException.mesgBadResponse, command, sresponse));
	}

	/**
	 * Identification strings are cleared first so fields missing from the reply end up empty
	 * rather than stale; parseC runs after parseI and so also refreshes the status and mode
	 * fields.
	 */
	@Override
	protected void camDownloadID(CameraState state) throws SerialControlException {

		SVS285State s = (SVS285State)state;

	// Combine info for results

		s.sensor 		= "";
		s.serial 		= "";
		s.hardvers 		= "";
		s.firmvers 		= "";
		s.softvers 		= "";

		try {
			parseI(query("I"), s, false);
			parseC(query("C"), s);
		} catch (SerialControlException sce) {throw sce;}
		super.camDownloadID(s);
	}

// Convert gain [1 .. 2] \u21d4 camera integer gain [0 .. 319]

	double gain(int g) {return MathX.interpolateXtoY(g, 0.0, 319.0, 1.0, 2.0);}
	/**
	 * gain and gain1 convert between the camera's integer gain, 0 to 319, and the 1.0 to 2.0 UI
	 * range; gain1 rounds to the nearest integer for the "G" command.
	 */
	int gain1(double g) {return IntX.round(MathX.interpolateYtoX(g, 0.0, 319.0, 1.0, 2.0));}

	/**
	 * Returns the last space-separated word of the trimmed line, or the whole trimmed line if it
	 * has no space, e.g. "SERIAL NO 1234" gives "1234".
	 */
	private String strip(String s) {s = s.trim(); int i = s.lastIndexOf(' '); if (i < 0) return s; else return s.substring(++i, s.length());}

	/**
	 * The first line is taken as the sensor name; later lines are matched by keyword, and the
	 * value stored is the last word of the upper-cased line.
	 */
	private void parseI(String[] cI, SVS285State s, boolean saveUpdate) throws SerialControlException, NumberFormatException {
		
	// All information fields

		for (int i = 0; i < cI.length; i++) {
			try {
				if (i == 0) s.sensor = cI[0].trim();
				else {
					String key = cI[i].toUpperCase();
					if (key.indexOf("SERIAL") >= 0) s.serial = strip(key);
					else if (key.indexOf("HARDWARE") >= 0) s.hardvers = strip(key);
					else if (key.indexOf("FIRMWARE") >= 0) s.firmvers = strip(key);
					else if (key.indexOf("SOFTWARE") >= 0) s.softvers = strip(key);
				}
			} catch (NumberFormatException nfe) {MuiSystem.theErrorLog.post(this, new SerialControlException(-15, errorMessage(SerialControlException.mesgBadResponse, cI[i])));}			
		}
	}
		
   /**
    * First pass: every line after the first has its last word parsed as hex and stored by the
    * first keyword it contains; lines that fail to parse are posted as -15 and skipped.
    */
   private void parseC(String[] cC, SVS285State s) throws SerialControlException, NumberFormatException {
		
	// Non-calculated integer values

		String key;
		for (int i = 0; i < cC.length; i++) {
			try {
				// Overwrites the sensor name set by parseI with the first line of the C reply.
				if (i == 0) s.sensor = cC[0].trim();
				else {
					key = cC[i].toUpperCase();
					String value = strip(key);
					if (value.length() != 0) {
						int ivalue = Integer.parseInt(value, 16);
						if (key.indexOf("BANDWIDTH") >= 0) s.bwconfig = ivalue;
						else if (key.indexOf("EDGECONFIG") >= 0) s.adcconfig = ivalue;
						else if (key.indexOf("GAIN1") >= 0) s.gain = gain(ivalue);										
						else if (key.indexOf("OFFSET1") >= 0) s.offset = ivalue;										
						else if (key.indexOf("FRAMES/S") >= 0) s.actualfps = ivalue;										
						else if (key.indexOf("DACVALUE") >= 0) s.DACvalue = ivalue;																					
						else if (key.indexOf("LINES/S") >= 0) s.actuallps = ivalue;																					
						else if (key.indexOf("CAMMODE") >= 0) {

							// Decodes the packed mode word, e.g. 0x2E gives X 2 (bit 4), Y 2 (bits
							// 0x18 = 8), Trigger with Programmed exposure (bits 3 = 2) and TTL
							// input (0x20); a Y field of 0x10 leaves Y binning at 1.
							int xbinning = 1, ybinning = 1;
							switch (ivalue & 4) {
								case 4: xbinning = 2; break;
								case 0: xbinning = 1; break;
							}
							switch (ivalue & 0x18) {
								case 0: ybinning = 1; break;
								case 8: ybinning = 2; break;
								case 0x18: ybinning = 4; break;
							}
							// Rebuilds the binning list value with X in the high byte, so 0x2E
							// yields 0x202 = 514.
							s.binning = (xbinning << 8) | ybinning;								
							// In Free-run trigexp is left unchanged.
							if ((ivalue & 3) == 0) {
								s.trigmode = 102;
							} else {
								s.trigmode = 116;
								if ((ivalue & 2) != 0) s.trigexp = 112;
								else s.trigexp = 120;
							}
							if ((ivalue & 0x20) != 0) s.trigger = 116;
							else s.trigger = 120;
						}
					}
				}
			} catch (NumberFormatException nfe) {MuiSystem.theErrorLog.post(this, new SerialControlException(-15, errorMessage(SerialControlException.mesgBadResponse, cC[i])));}			
		}
		
	// Exposure calculation from EXPOCOUNTER

		double framePeriodUSEC = 0.0;
		// Second pass so EXPOCOUNTER is converted with the final line rate and trigmode from this
		// reply, whatever the line order; with either rate zero the exposure is left unchanged.
		if (s.actualfps != 0 && s.actuallps != 0) {
			framePeriodUSEC = 1000.0 / s.actuallps;
			for (int i = 0; i < cC.length; i++) {
				try {
					if (i == 0) ;
					else {
						key = cC[i].toUpperCase();
						String value = strip(key);
						if (value.length() != 0) {
							int ivalue = Integer.parseInt(value, 16);
							if (key.indexOf("EXPOCOUNTER") >= 0) {
								// Inverse of the "T" upload: a counter of 830 in Free-run with
								// period 0.05 gives (1030 − 830) × 0.05 = 10.0.
								if (s.trigmode == 102) s.exposure = (1030 - ivalue) * framePeriodUSEC; 
								else s.exposure = ivalue * framePeriodUSEC;
							}
						}
					}
				} catch (NumberFormatException nfe) {MuiSystem.theErrorLog.post(this, new SerialControlException(-15, errorMessage(SerialControlException.mesgBadResponse, cC[i])));}			
			}
		}
	}
	
	/**
	 * Only the C query is needed for settings; identification comes from camDownloadID.
	 */
	@Override
	protected void camDownloadState(CameraState state) throws SerialControlException {

		SVS285State s = (SVS285State)state;
    
		parseC(query("C"), s);
  	
 		super.camDownloadState(s);
	}

	/**
	 * Sends a query and returns its non-empty reply lines in order, without the final OK; an empty
	 * reply body gives an empty array.
	 */
	private String[] query(String command) throws SerialControlException {

		long tic;
		rs232.rcvPollAndQueue();
		rs232.rcvQueueRemoveAllElements();
		rs232.xmt(StringX.getLowBytes(command + "\n"));
		logXmt(command + "\n");
		tic = System.currentTimeMillis();
		while (tic + state.timeout > System.currentTimeMillis()) {
			rs232.rcvPollAndQueue(); 
			rs232.rcvMergeElements();
    		// Unlike send1, only an upper-case OK terminator preceded by CRLF ends the wait, so an
    		// error reply waits for the full timeout.
    		if (rs232.rcvEndsWith(StringX.getLowBytes("\r\nOK\r\n"))) break;
     		rs232.sleep(System.currentTimeMillis() - tic < 100 ? 10 : 25); 
			if (pan_status != null) pan_status.tickle();
    	}
    	
		rs232.rcvMergeElements();
		if (rs232.rcvQueueSize() == 0) throw new SerialControlException(-20, errorMessage(SerialControlException.mesgNoResponse, command));
		byte[] response = rs232.rcvQueueElementAt(0);
		logRcv(response);
		rs232.rcvQueueRemoveElementAt(0);

		String sresponse = new String(response);
		if (!sresponse.endsWith("\r\nOK\r\n")) throw new SerialControlException(-15, errorMessage(SerialControlException.mesgBadResponse, command, sresponse));
		// Removes the final "OK\r\n" but keeps the CRLF before it; that leaves an empty last line,
		// which the split discards.
		sresponse = sresponse.substring(0, sresponse.length() - "OK\r\n".length());

		String[] results = new String[0];
		while (true) {
			int cr = sresponse.indexOf("\r\n");
			String result;
			if (cr < 0) {result = sresponse; sresponse = "";}
			else {result = sresponse.substring(0, cr); sresponse = sresponse.substring(cr + 2);}
			// Blank lines between CRLFs are dropped, so parsers never see empty entries; e.g.
			// "A\r\n\r\nB\r\n" yields A and B.
			if (result.length() != 0) {String[] newarray = new String[results.length + 1]; System.arraycopy(results, 0, newarray, 0, results.length); newarray[newarray.length - 1] = result; results = newarray;}
			if (sresponse.length() <= 0) break;	
		}
		return results;
	}

	/**
	 * Input widget events update state before the superclass handles the action.
	 */
	@Override
	public void muiAction(Object source, Object event, Object extra) {
		
		if (source instanceof MuiInput) getMuiInput(source);
		super.muiAction1(source, event);
	}

// The terminator is optional on the stream

	@Override
	protected boolean camUploadDataStream(byte[] b) throws SerialControlException {

   		// Each newline-separated command is sent and awaits its reply; the text after the last
   		// newline is sent as well, so a trailing terminator is optional and "G1,A0\nO1,10" sends
   		// two commands.
   		String data = new String(b);
   		while (data.length() > 0) {
   			int i = data.indexOf('\n');
   			if (i < 0) {send1(null, data); break;}
	   		send1(null, data.substring(0, i)); 
 	 		data = data.substring(++i, data.length());
   		}
		return true;
	}

	/**
	 * Does nothing when the given state equals the held one; otherwise applies s.copy(s, state)
	 * and passes the held state to setCameraState.
	 */
	public void setState(SVS285State s) {
		if (state.equals(s)) return;
		s.copy(s, state);
		super.setCameraState(state);
	}

	/**
	 * Returns a clone of the held state.
	 */
	public SVS285State getState() {return (SVS285State)state.clone();}
}
