/*
 * Builds a tabbed control panel for the camera and turns its settings into ASCII serial commands.
 * Widget values flow into a SensorsUnlimited320Settings through getMuiInput and back through
 * setMuiInput. camUploadState compares a state against a prior one and sends a command for each
 * changed group of fields, and camCommand handles the trigger button. Every command goes through
 * send, which decides whether a failure is thrown or only posted to the error log, and then send1,
 * which writes the command with a carriage return and, on the serial line, waits for a reply
 * ending in OK. Whether the camera widgets are enabled follows whether the channel is open or
 * offline, and this is refreshed in showAndTell and on card switches.
 */
import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Camera-specific layer over CameraControlRS232. The inherited state field is cast to
 * SensorsUnlimited320Settings throughout, so it must hold that type.
 */
class SensorsUnlimited320MControl extends CameraControlRS232
{
	/**
	 * Tabbed container holding the Port, Mode and optional Misc pages. showAndTell and
	 * harvestCameraSettings read it as well.
	 */
	MuiCard card;
	/**
	 * Widgets for the camera's mode fields. Each is built on a RefIntVar seeded from the settings,
	 * and getMuiInput reads it back.
	 */
	MuiListInput lst_format;
	MuiListInput lst_integration;
	MuiListInput lst_intext;
	/**
	 * On/off widgets. camUploadState treats 0 as off and any other value as on.
	 */
	MuiOnInput on_gaincorrect;
	MuiOnInput on_pixelreplace;
	MuiOnInput on_offsetcorrect;
	String cameraModel;
	// ----------------------------------------------------------------------------------
	public SensorsUnlimited320MControl (MuiInputee inputee
		, SensorsUnlimited320Settings settings
		, SerialControlParms defaultParms
		, String initialFilename
		, String cameraModel
		, SerialControl serial
		, int widgetFlags)
	{
		super(inputee, settings, initialFilename, defaultParms
			, 14525
			, "NoMinUpDown,NoFullUpDown"
			, serial);
		// init us
		this.cameraModel = cameraModel;
		// The fixed line settings are written into the caller's defaultParms object before
		// pck_rs232parm shows them, so the caller's object changes too.
		defaultParms.baud = 57600;
		defaultParms.bits = 8;
		defaultParms.parity = 110;
		defaultParms.stopbits = 10;
		defaultParms.flow = 0;
		pck_rs232parm.setParms(defaultParms);
		// construct the mui inputs
		MoiFrases frases = new MoiFrases(getClass());
		String manualNotice = "See the Sensors Unlimited camera's manual for more information.";
		String help1 = "Adjustment of the camera's operating mode.";
		// The item values are the character codes 'i' and 'n'. camUploadState switches on these to
		// choose CAM0 or CAM1.
		lst_format = new MuiListInput(this, new RefIntVar(settings.format)
			, frases, "Video Format"
			, MuiStyle.intWidth, true, 0);
		lst_format.addItem(frases, "Interlaced", 'i');
		lst_format.addItem(frases, "Non-Interlaced", 'n');
		lst_format.fixVar();
		lst_format.setTip(frases, help1 + "  " + manualNotice);
		lst_integration = new MuiListInput(this
			, new RefIntVar(settings.integration)
			, frases, "Integration"
			, MuiStyle.intWidth, true, 0);
		// Each item value is a power of two from 128 to 16384. camUploadState maps it to INTn,
		// where n is log2 of the value minus 7; for example, 1024 is 2^10 and gives INT3.
		lst_integration.addItem(frases, "0.127 (0.128) ms", 128);
		lst_integration.addItem(frases, "0.254 (0.256) ms", 256);
		lst_integration.addItem(frases, "0.508 (0.512) ms", 512);
		lst_integration.addItem(frases, "1.017 (1.024) ms", 1024);
		lst_integration.addItem(frases, "2.034 (2.048) ms", 2048);
		lst_integration.addItem(frases, "4.068 (4.096) ms", 4096);
		lst_integration.addItem(frases, "8.135 (8.192) ms", 8192);
		lst_integration.addItem(frases, "16.27 (16.38) ms", 16384);
		lst_integration.fixVar();
		lst_integration.setTip(frases, help1 + "  " + manualNotice + "Numbers shown are for EIA170 vs (CCIR) versions.");
		lst_intext = new MuiListInput(this
			, new RefIntVar(settings.intext)
			, frases, "Trigger Mode"
			, MuiStyle.intWidth, true, 0);
		// camUploadState turns 'i' and 'e' into SET0 and SET1.
		lst_intext.addItem(frases, "Internal", 'i');
		lst_intext.addItem(frases, "External", 'e');
		lst_intext.fixVar();
		lst_intext.setTip(frases, help1 + "  " + manualNotice);
		on_gaincorrect = new MuiOnInput(this, new RefIntVar(settings.gaincorrect)
			, -1, 1
			, frases, "Gain Correction", true, true
			, 0x30);
		on_gaincorrect.setTip(frases, help1 + "  " + manualNotice);
		on_offsetcorrect = new MuiOnInput(this, new RefIntVar(settings.offsetcorrect)
			, -1, 1
			, frases, "Offset Correction", true, true
			, 0x30);
		on_offsetcorrect.setTip(frases, help1 + "  " + manualNotice);
		on_pixelreplace = new MuiOnInput(this, new RefIntVar(settings.pixelreplace)
			, -1, 1
			, frases, "Pixel Replacement", true, true
			, 0x30);
		on_pixelreplace.setTip(frases, help1 + "  " + manualNotice);
		// Slot 0 of the inherited btn_camCommand array. setMuiDisable enables and disables it
		// together with the other camera widgets.
		btn_camCommand[0] = new CameraControlPanel.CamCommandButton(0
			, this, frases, "Software Trigger", MuiStyle.intWidth
			, 32832);
		btn_camCommand[0].setTip(frases, help1 + "  " + manualNotice);
		// others...
		getMuiInput(settings, null);
		// The camera widgets start disabled unless the channel is already open or offline.
		setMuiDisable(settings);
		// panel port
		MuiPanel pan_mode = new MuiPanel(new GridBagLayout());
		// Port page: serial parameters, control mode, timeout, logging and the export button,
		// stacked in one column.
		AwtX.gridBagAdd(pan_mode, 0, -1, 1, 1, GridBagConstraints.EAST, pck_rs232parm);
		AwtX.gridBagAdd(pan_mode, 0, -1, 1, 1, GridBagConstraints.EAST, lst_ctrlmode);
		AwtX.gridBagAdd(pan_mode, 0, -1, 1, 1, GridBagConstraints.EAST, ni_timeout);
		AwtX.gridBagAdd(pan_mode, 0, -1, 1, 1, GridBagConstraints.EAST, lst_logging, MuiStyle.getScaledVerticalInsets(50));
		AwtX.gridBagAdd(pan_mode, 0, -1, 1, 1, GridBagConstraints.EAST, btn_exportCommands, MuiStyle.getScaledVerticalInsets(25));
		// panel timing & mode
		MuiPanel pan_timing = new MuiPanel(new GridBagLayout());
		// Mode page: the six camera inputs, then the trigger button with extra vertical spacing.
		AwtX.gridBagAdd(pan_timing, 0, -1, 1, 1, GridBagConstraints.EAST, lst_format);
		AwtX.gridBagAdd(pan_timing, 0, -1, 1, 1, GridBagConstraints.EAST, lst_integration);
		AwtX.gridBagAdd(pan_timing, 0, -1, 1, 1, GridBagConstraints.EAST, lst_intext);
		AwtX.gridBagAdd(pan_timing, 0, -1, 1, 1, GridBagConstraints.EAST, on_gaincorrect);
		AwtX.gridBagAdd(pan_timing, 0, -1, 1, 1, GridBagConstraints.EAST, on_pixelreplace);
		AwtX.gridBagAdd(pan_timing, 0, -1, 1, 1, GridBagConstraints.EAST, on_offsetcorrect);
		AwtX.gridBagAdd(pan_timing, 0, -1, 1, 1, GridBagConstraints.EAST, btn_camCommand[0], MuiStyle.getScaledVerticalInsets(50));
		// panel 2
		MuiPanel pan_2 = new MuiPanel(new GridBagLayout());
		// The Misc page holds only the save/load buttons that exist. It is added to the card only
		// if at least one of them does.
		if (btn_save != null)
			AwtX.gridBagAdd(pan_2, 0, -1, 4, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_save);
		if (btn_load != null)
			AwtX.gridBagAdd(pan_2, 0, -1, 4, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_load);
		// card
		card = new MuiCard(this, 589824);
		card.addCard(frases, "Port", "CamPort", pan_mode, "Communication");
		card.addCard(frases, "Mode", "CamMode", pan_timing, "Timing & Mode");
		if (btn_save != null || btn_load != null)
			card.addCard(frases, "Misc", "CamMisc", pan_2, "Miscellaneous");
		// add pieces
		swingSetLayout(new BorderLayout());
		swingAdd("North", card);
		swingAdd("South", new MuiBox1(pan_status, 3407872));
		// all done
		setMuiConstraints(null, settings);
		// Callers that pass NOSHOWANDTELL must call showAndTell themselves, because that is where
		// the serial port is opened.
		if ((widgetFlags & NOSHOWANDTELL) == 0)
			showAndTell();
	}
	/**
	 * Refreshes enabling and opens the port. If the channel is then usable, it moves off the Port
	 * page to Mode. An IllegalArgumentException from the card is swallowed, which leaves the
	 * current page showing.
	 */
	public void showAndTell()
	{
		setMuiDisable(state);
		rs232open(true);
		// start on a card not dependent on rs232open being true
		try {if (isChannelOpenOrOffline() && card.getCurrentCardName().equals("Port")) card.setCard("Mode");}
		catch (IllegalArgumentException tryit) {}
	}
	/**
	 * Calls snapSettings for each card component from index 1 upward. The loop has no other exit:
	 * it ends only when getCardComponent throws IllegalArgumentException, which is caught and
	 * ignored.
	 */
	protected void harvestCameraSettings(RefString rs, Object[] params)
	{
		try	{for (int ii = 1; true; ++ii) snapSettings(rs, params, card.getCardComponent(ii));}
		catch (IllegalArgumentException ume) {}
	}
	protected void setMuiConstraints(Object source, CameraState tempstate)
	{
		// Only casts the state. A state of another type fails here with ClassCastException before
		// it reaches the base class.
		super.setMuiConstraints(source, (SensorsUnlimited320Settings) tempstate);
	}
	protected void setMuiDisable(CameraState tempstate)
	{
		SensorsUnlimited320Settings state = (SensorsUnlimited320Settings) tempstate;
		// Every camera widget, including the trigger button, follows this one flag: it is active
		// only while the channel is open or offline. The base class then handles its own widgets.
		boolean com = isChannelOpenOrOffline();
		isChannelOpen();
		lst_format.setActive(com,0);
		lst_integration.setActive(com,0);
		lst_intext.setActive(com,0);
		on_gaincorrect.setActive(com,0);
		on_pixelreplace.setActive(com,0);
		on_offsetcorrect.setActive(com,0);
		btn_camCommand[0].setActive(com,0);
		super.setMuiDisable(state);
	}
	protected void getMuiInput(CameraState tempstate, Object source)
	{
		// Copies each widget variable into the matching field, then lets the base class read its
		// own inputs.
		SensorsUnlimited320Settings state = (SensorsUnlimited320Settings) tempstate;
		state.format = lst_format.getTheVar().get();
		state.integration = lst_integration.getTheVar().get();
		state.intext = lst_intext.getTheVar().get();
		state.gaincorrect = on_gaincorrect.getTheVar().get();
		state.pixelreplace = on_pixelreplace.getTheVar().get();
		state.offsetcorrect = on_offsetcorrect.getTheVar().get();
		super.getMuiInput(tempstate, source);
	}
	protected void setMuiInput(CameraState tempstate)
	{
		// The reverse of getMuiInput: pushes each field into its widget, then lets the base class
		// update its own.
		SensorsUnlimited320Settings state = (SensorsUnlimited320Settings) tempstate;
		lst_format.updateVar(state.format);
		lst_integration.updateVar(state.integration);
		lst_intext.updateVar(state.intext);
		on_gaincorrect.updateVar(state.gaincorrect);
		on_pixelreplace.updateVar(state.pixelreplace);
		on_offsetcorrect.updateVar(state.offsetcorrect);
		super.setMuiInput(tempstate);
	}
	protected void setStateConstraints(Object source, CameraState tempstate)
	{
		super.setStateConstraints(source, (SensorsUnlimited320Settings) tempstate);
	}
	// ===================================================================================
	// MODEM AND/OR CAMERA INITIALIZATION
	// -----------------------------------------------------------------------------------
	protected void camReset(boolean hard) throws SerialControlException
	{
		// Sends and logs a lone carriage return, then pauses 100 ms before the inherited reset
		// runs.
		rs232.xmt(StringX.getLowBytes("\r"));
		logXmt("\r");
		rs232.sleep(100);
		super.camReset(hard);
	}
	// ===================================================================================
	// COMMANDS
	// -----------------------------------------------------------------------------------
	protected int camCommand(OutputStream camStream, CameraState tempstate, int command)
		throws SerialControlException
	{
		// Only button 0 (Software Trigger) sends a command. The return is 100 whatever command is.
		if (command == 0) send(camStream, "STP");
		return 100;
	}
	// -----------------------------------------------------------------------------------
	protected int camUploadState(OutputStream camStream, CameraState tempstate, CameraState tempprior)
		throws SerialControlException
	{
		// When prior is null, every group is sent. Otherwise only groups whose fields differ are
		// sent. A value outside the listed cases sends nothing for that group.
		SensorsUnlimited320Settings state = (SensorsUnlimited320Settings) tempstate;
		SensorsUnlimited320Settings prior = (SensorsUnlimited320Settings) tempprior;
		if (prior == null || state.format != prior.format)
			switch(state.format)
				{
				case 'i': send(camStream, "CAM0"); break;
				case 'n': send(camStream, "CAM1"); break;
				}
		if (prior == null || state.integration != prior.integration)
			switch(state.integration)
				{
				case 128: send(camStream, "INT0"); break;
				case 256: send(camStream, "INT1"); break;
				case 512: send(camStream, "INT2"); break;
				case 1024: send(camStream, "INT3"); break;
				case 2048: send(camStream, "INT4"); break;
				case 4096: send(camStream, "INT5"); break;
				case 8192: send(camStream, "INT6"); break;
				case 16384: send(camStream, "INT7"); break;
				}
		// The three correction flags share one RST command, so a change to any of them resends all
		// three.
		if (prior == null || state.pixelreplace != prior.pixelreplace
					|| state.gaincorrect != prior.gaincorrect
					|| state.offsetcorrect != prior.offsetcorrect)
			{
			// Each disabled feature adds a bit: pixel replacement 2, gain 8, offset 4. For
			// example, pixelreplace 0, gaincorrect 1 and offsetcorrect 0 give 2+0+4, which sends
			// RST6. All enabled sends RST0, and all disabled sends RST14.
			int bynerr = ((state.pixelreplace==0) ? 2 : 0)
							+ ((state.gaincorrect==0) ? 8 : 0);
			int ennerr = ((state.offsetcorrect==0) ? 4 : 0);
			send(camStream, "RST" + Integer.toString(bynerr+ennerr));
			}
		if (prior == null || state.intext != prior.intext)
			switch(state.intext)
			{
				case 'e': send(camStream, "SET1"); break;
				case 'i': send(camStream, "SET0"); break;
			}
		// The base class uploads its own fields after the camera commands.
		return super.camUploadState(camStream, state, prior);
	}
	// -------------------------------------------------------------------
	void send (OutputStream camStream, String cmd) throws SerialControlException
		{
		// Code -20 (no response) is always thrown. Other codes at or below -15, such as -15 for a
		// bad reply and -22 for a write failure, are thrown only when logging is 0. Higher codes,
		// such as -6 for an ERR reply, are only posted to the error log, and the caller carries
		// on.
		try {send1(camStream, cmd);}
		catch (SerialControlException err)
			{
			if (err.code <= -15 && (state.logging == 0 || err.code == -20)) throw err;
			else MuiSystem.theErrorLog.post(this, err);
			}
		}
	// -------------------------------------------------------------------
	void send1 (OutputStream camStream, String cmd) throws SerialControlException
		{
		// When a stream is given, the command and its carriage return are written to it and no
		// reply is awaited. An IOException becomes code -22.
		if (camStream != null)
			{
			try {camStream.write((cmd+"\r").getBytes());}
			catch (IOException ure)
				{throw new SerialControlException (-22, errorMessage
					(SerialControlException.mesgIO, ure.getMessage()));}
			return;
			}
		// Anything already received is drained and discarded first, so the reply read below
		// belongs to this command.
		rs232.rcvPollAndQueue();
		rs232.rcvQueueRemoveAllElements();
		rs232.xmt((cmd+"\r").getBytes());
		logXmt(cmd+"\r");
		// Polls until rcvHasNL(3) succeeds or state.timeout ms pass. It sleeps 10 ms during the
		// first 100 ms and 25 ms after that, and tickles the status panel on each pass.
		long start = System.currentTimeMillis();
		while (start + state.timeout > System.currentTimeMillis())
			{
			rs232.rcvPollAndQueue();
			rs232.rcvMergeElements();
			if (rs232.rcvHasNL(3)) break;
			else rs232.sleep((System.currentTimeMillis() - start < 100) ? 10 : 25);
			if (pan_status != null) pan_status.tickle();
			}
		// examine responses
		rs232.rcvMergeElements();
		// If nothing at all was received after the wait, it is a no-response error (-20).
		if (rs232.rcvQueueSize() == 0)
			throw new SerialControlException (-20
				, errorMessage(SerialControlException.mesgNoResponse, cmd));
		// look for good response at end
		byte[] data = rs232.rcvQueueElementAt(0);
		logRcv(data);
		rs232.rcvQueueRemoveElementAt(0);
		String resp = new String(data);
		// Success needs the reply to end with CR LF OK CR LF, compared case-insensitively.
		// Otherwise an ERR anywhere in the reply makes a NACK (-6), and any other reply counts as
		// bad (-15).
		if (resp.toUpperCase().endsWith("\r\nOK\r\n")) return;
		// look for explicit NACK
		if (resp.toUpperCase().indexOf("ERR")>=0)
			throw new SerialControlException (-6
				, errorMessage(SerialControlException.mesgNackError, cmd, resp));
		// anything else must be bad
		throw new SerialControlException (-15, errorMessage(SerialControlException.mesgBadResponse, cmd, resp));
		} // end of SEND1()
	// ===================================================================================
	// ACTIONS
	// -----------------------------------------------------------------------------------
	public void muiAction(Object source, Object event, Object extra)
	{
		// A card switch only refreshes enabling. An input change is first read into the state, and
		// then the event goes to muiAction1.
		if (source == card) {setMuiDisable(state); return;}
		if (source instanceof MuiInput) getMuiInput(source);
		muiAction1(source, event);
	}
	public void muiAction1(Object theTarget, Object theAction)
	{
		super.muiAction1(theTarget, theAction);
	}	
	// ===================================================================================
	// PROPERTIES API
	// -----------------------------------------------------------------------------------
	public void setState(SensorsUnlimited320Settings tempstate)
	{
		// Equal states are ignored. Otherwise tempstate's fields are copied into the existing
		// state object, which then goes to setCameraState; tempstate itself is not kept.
		if (state.equals(tempstate)) return;
		tempstate.copy(tempstate, state);
		super.setCameraState(state);
	}
	public SensorsUnlimited320Settings getState()
	{
		return (SensorsUnlimited320Settings) state.clone();
	}
}
