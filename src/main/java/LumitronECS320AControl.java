/*
 * Provides a tabbed control panel for a camera driven over RS232. The constructor fixes the serial
 * parameters, binds on/off toggles, pick lists and four command buttons to fields of a
 * LumitronECS320State, and lays them out on Port, Ctrl and optional Misc cards. getMuiInput and
 * setMuiInput move values between those controls and a state object, and setMuiDisable greys the
 * controls out unless the channel is open or offline. camUploadState sends a fixed byte frame for
 * each setting that differs from the old state, and camCommand sends one for a pressed button.
 * Both go through send, which retries send1; send1 either writes to a given stream or transmits on
 * the channel and waits for a three-byte acknowledgement.
 */
import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.io.IOException;
import java.io.OutputStream;

class LumitronECS320AControl extends CameraControlRS232
{
	// --------------------------------------------------------------------------------
	//  /////////////////
	//  // VARIABLES //
	//  ///////////////
	// --------------------------------------------------------------------------------

	// The tabbed panes.
	MuiCard card;

	// On/off command inputs.
	MuiOnInput on_digitalZoom;
	MuiOnInput on_colorBar;
	MuiOnInput on_testRamp;
	MuiOnInput on_NUC;

	// Variables: settings input.
	MuiListInput lst_polarity;
	MuiListInput lst_servo;
	MuiListInput lst_focus;
	MuiListInput lst_agcMode;
	MuiListInput lst_process;


	// --------------------------------------------------------------------------------
	//  ///////////////////////
	//  // CONSTRUCTOR(S)... //
	//  ///////////////////////
	// --------------------------------------------------------------------------------

	public LumitronECS320AControl (MuiInputee theInputee, LumitronECS320State theState, SerialControlParms theParms, String theRs232Tag, String theSettingsTag, SerialControl theSerialControl, int flags)
	{
		// The status panel, Ctrl-mode and logging lists, export, save and load buttons, the
		// btn_camCommand array, rs232 and the state field used below are not declared here, so
		// they come from CameraControlRS232.
		super (theInputee, theState, theRs232Tag, theParms, 14525, "NoMinUpDown,NoFullUpDown", theSerialControl);
		// Whatever the caller put in theParms is overwritten before it is pushed to pck_rs232parm,
		// so the port panel always starts at 115200 baud and 8 data bits with the parity, stop-bit
		// and flow values set here.
		theParms.baud = 115200;
		theParms.bits = 8;
		theParms.parity = 110;
		theParms.stopbits = 10;
		theParms.flow = 0;
		pck_rs232parm.setParms (theParms);

		// Set tip text...
		MoiFrases frases = new MoiFrases (getClass());
		// Every control below gets the same tip: the mode sentence, two spaces, then the manual
		// sentence.
		String tip_manual = "See the Lumitron camera's manual for more information.";
		String tip_mode = "Adjustment of the camera's operating mode.";

		// Create the command controls...
		on_digitalZoom = new MuiOnInput (this, new RefIntVar (theState.digitalZoom), -1, 1, frases, "Digital Zoom", true, true, 48);
		on_digitalZoom.setTip (frases, (tip_mode + "  " + tip_manual));

		on_colorBar = new MuiOnInput (this, new RefIntVar (theState.colorBar), -1, 1, frases, "Color Bar", true, true, 48);
		on_colorBar.setTip (frases, (tip_mode + "  " + tip_manual));

		on_testRamp = new MuiOnInput (this, new RefIntVar (theState.testRamp), -1, 1, frases, "Test Ramp", true, true, 48);
		on_testRamp.setTip (frases, (tip_mode + "  " + tip_manual));

		on_NUC = new MuiOnInput (this, new RefIntVar (theState.NUC), -1, 1, frases, "NUC Engine", true, true, 48);
		on_NUC.setTip (frases, (tip_mode + "  " + tip_manual));

		// Each list item pairs a label with a char code stored as its int value, so 'n' is 110,
		// matching the state's default polarity; camUploadState compares against these same chars.
		lst_polarity = new MuiListInput (this, new RefIntVar (theState.polarity), frases, "Polarity", MuiStyle.intWidth, true, 0);
		lst_polarity.addItem (frases, "Normal", 'n');
		lst_polarity.addItem (frases, "Invert", 'i');
		lst_polarity.fixVar();
		lst_polarity.setTip (frases, (tip_mode + "  " + tip_manual));

		lst_servo = new MuiListInput (this, new RefIntVar (theState.servo), frases, "Servo", MuiStyle.intWidth, true, 0);
		lst_servo.addItem (frases, "Close", 'c');
		lst_servo.addItem (frases, "Open", 'o');
		lst_servo.fixVar();
		lst_servo.setTip (frases, (tip_mode + "  " + tip_manual));

		lst_focus = new MuiListInput (this, new RefIntVar (theState.focus), frases, "Focus", MuiStyle.intWidth, true, 0);
		lst_focus.addItem (frases, "Near", 'n');
		lst_focus.addItem (frases, "Far", 'f');
		lst_focus.fixVar();
		lst_focus.setTip (frases, (tip_mode + "  " + tip_manual));

		lst_agcMode = new MuiListInput (this, new RefIntVar (theState.agcMode), frases, "AGC Mode", MuiStyle.intWidth, true, 0);
		lst_agcMode.addItem (frases, "Off", 'o');
		lst_agcMode.addItem (frases, "Linear", 'l');
		lst_agcMode.addItem (frases, "Histogram", 'h');
		lst_agcMode.fixVar();
		lst_agcMode.setTip (frases, (tip_mode + "  " + tip_manual));

		// The array index given to each button is the theIndex that camCommand later receives, so
		// the 0 to 3 order here must match the branches there.
		btn_camCommand[0] = new CameraControlPanel.CamCommandButton (0, this, frases, "Calibration 1-Pt", MuiStyle.intWidth, 32832);
		btn_camCommand[1] = new CameraControlPanel.CamCommandButton (1, this, frases, "Clear Analog Offset", MuiStyle.intWidth, 32832);
		btn_camCommand[0].setTip (frases, tip_mode + "  " + tip_manual);
		btn_camCommand[1].setTip (frases, tip_mode + "  " + tip_manual);

		btn_camCommand[2] = new CameraControlPanel.CamCommandButton (2, this, frases, "Focus Nearer", MuiStyle.intWidth, 32832);
		btn_camCommand[3] = new CameraControlPanel.CamCommandButton (3, this, frases, "Focus Farther", MuiStyle.intWidth, 32832);
		btn_camCommand[2].setTip (frases, tip_mode + "  " + tip_manual);
		btn_camCommand[3].setTip (frases, tip_mode + "  " + tip_manual);

		// Create the variables...
		lst_process = new MuiListInput (this, new RefIntVar (theState.process), frases, "Process Video", MuiStyle.intWidth, true, 0);
		lst_process.addItem (frases, "Uncorrected", 'u');
		lst_process.addItem (frases, "Corrected", 'c');
		lst_process.addItem (frases, "Pixel Replaced", 'p');
		lst_process.addItem (frases, "ITT", 'I');
		lst_process.fixVar();
		lst_process.setTip (frases, (tip_mode + "  " + tip_manual));

		// Reads the freshly built controls back into theState so the state and the controls agree
		// before constraints are set.
		getMuiInput (theState, null);
		setStateConstraints (null, theState);

		// Create the panels for the main interface...
		MuiPanel pan_settings1 = new MuiPanel (new GridBagLayout());
		// A row of -1 is GridBagConstraints.RELATIVE, so each call stacks its component below the
		// previous one in column 0.
		AwtX.gridBagAdd (pan_settings1, 0, (-1), 1, 1, GridBagConstraints.EAST, pck_rs232parm);
		AwtX.gridBagAdd (pan_settings1, 0, (-1), 1, 1, GridBagConstraints.EAST, lst_ctrlmode);
		AwtX.gridBagAdd (pan_settings1, 0, (-1), 1, 1, GridBagConstraints.EAST, lst_logging, MuiStyle.getScaledVerticalInsets (50)); // Bump these down for absolute vertical placement...
		AwtX.gridBagAdd (pan_settings1, 0, (-1), 1, 1, GridBagConstraints.EAST, btn_exportCommands, MuiStyle.getScaledVerticalInsets (25));

		// Both on/off and listinput controls...
		MuiPanel pan_settings2 = new MuiPanel (new GridBagLayout());
		// These controls span two columns; the scaled insets on buttons 0 and 2 set each pair of
		// command buttons apart from what is above it.
		AwtX.gridBagAdd (pan_settings2, 0, (-1), 2, 1, GridBagConstraints.EAST, on_digitalZoom);
		AwtX.gridBagAdd (pan_settings2, 0, (-1), 2, 1, GridBagConstraints.EAST, on_colorBar);
		AwtX.gridBagAdd (pan_settings2, 0, (-1), 2, 1, GridBagConstraints.EAST, on_testRamp);
		AwtX.gridBagAdd (pan_settings2, 0, (-1), 2, 1, GridBagConstraints.EAST, on_NUC);
		AwtX.gridBagAdd (pan_settings2, 0, (-1), 2, 1, GridBagConstraints.EAST, lst_polarity);
		AwtX.gridBagAdd (pan_settings2, 0, (-1), 2, 1, GridBagConstraints.EAST, lst_servo);
		AwtX.gridBagAdd (pan_settings2, 0, (-1), 2, 1, GridBagConstraints.EAST, lst_agcMode);
		AwtX.gridBagAdd (pan_settings2, 0, (-1), 2, 1, GridBagConstraints.EAST, lst_process);
		AwtX.gridBagAdd (pan_settings2, 0, (-1), 2, 1, GridBagConstraints.EAST, btn_camCommand[0], MuiStyle.getScaledVerticalInsets (50));
		AwtX.gridBagAdd (pan_settings2, 0, (-1), 2, 1, GridBagConstraints.EAST, btn_camCommand[1]);
		AwtX.gridBagAdd (pan_settings2, 0, (-1), 2, 1, GridBagConstraints.EAST, btn_camCommand[2], MuiStyle.getScaledVerticalInsets (50));
		AwtX.gridBagAdd (pan_settings2, 0, (-1), 2, 1, GridBagConstraints.EAST, btn_camCommand[3]);

		// The Misc card is added only when a save or load button exists, so an empty panel is
		// never shown.
		MuiPanel pan_settings3 = new MuiPanel (new GridBagLayout());
		if (btn_save != null)
			AwtX.gridBagAdd (pan_settings3, 0, (-1), 1, 1, GridBagConstraints.EAST, btn_save);
		if (btn_load != null)
			AwtX.gridBagAdd (pan_settings3, 0, (-1), 1, 1, GridBagConstraints.EAST, btn_load);

		// Collect everything into the tabbed pane...
		card = new MuiCard (this, 589824);
		card.addCard (frases, "Port", "CamPort", pan_settings1, "Communication");
		card.addCard (frases, "Ctrl", "CamGain", pan_settings2, "Controls");
		if ((btn_save != null) || (btn_load != null))
			card.addCard (frases, "Misc", "CamMisc", pan_settings3, "Miscellaneous");

		// Create the top panel...
		swingSetLayout (new BorderLayout());
		swingAdd ("North", card);

		// Status label
		swingAdd ("South", new MuiBox1 (pan_status, 3407872));

		// Callers that set the NOSHOWANDTELL bit in flags must call showAndTell themselves to open
		// the port.
		if ((flags & NOSHOWANDTELL) == 0)
			showAndTell();
	}

	// --------------------------------------------------------------------------------
	//  //////////////////
	//  // VISUALIZER //
	//  ////////////////
	// --------------------------------------------------------------------------------

	public void showAndTell()
	{
		// Control sensitivity is set before the port is opened.
		setMuiDisable (state);
		rs232open (true);

		// Once the channel is open or offline, the panel moves from Port to Ctrl; an
		// IllegalArgumentException from the card lookup is ignored and leaves the current card
		// shown.
		try
			{ if (isChannelOpenOrOffline() && card.getCurrentCardName().equals ("Port")) card.setCard ("Ctrl"); }
		catch (IllegalArgumentException iae)
			{ ; }
	}

	protected void harvestCameraSettings (final RefString theRS, Object[] theArgs)
	{
		// Snapshot every card after the port card, until the cards run out.
		try
		{
			// The loop has no bound of its own; it ends only when getCardComponent throws
			// IllegalArgumentException past the last card, which with Port, Ctrl and Misc comes at
			// index 3 after cards 1 and 2 are snapshotted.
			int i = 1;
			while (true)
				snapSettings (theRS, theArgs, card.getCardComponent (i++));
		}
		catch (IllegalArgumentException iae) { ; }
	}

	// --------------------------------------------------------------------------------
	//  ///////////////////////
	//  // DATA COMMUNICATE //
	//  //////////////////////
	// --------------------------------------------------------------------------------

	protected void setMuiDisable (final CameraState theState)
	//
	// This method and the next two define "which RS232-dependent controls are insensitive when the channel is opened/closed/offline".
	//
	{
		LumitronECS320State state = (LumitronECS320State)theState;
		boolean channelOpenOrOffline = isChannelOpenOrOffline();
		boolean isChannelOpen = isChannelOpen();

		// Define what should be insensitive when not-Online.  Note the controls not included here remain sensitive.
		on_digitalZoom.setActive (channelOpenOrOffline, 0);
		on_colorBar.setActive (channelOpenOrOffline, 0);
		on_testRamp.setActive (channelOpenOrOffline, 0);
		on_NUC.setActive (channelOpenOrOffline, 0);

		lst_polarity.setActive (channelOpenOrOffline, 0);
		lst_servo.setActive (channelOpenOrOffline, 0);
		lst_focus.setActive (channelOpenOrOffline, 0);
		lst_agcMode.setActive (channelOpenOrOffline, 0);
		lst_process.setActive (channelOpenOrOffline, 0);

		btn_camCommand[0].setActive (channelOpenOrOffline, 0);
		btn_camCommand[1].setActive (channelOpenOrOffline, 0);
		btn_camCommand[2].setActive (channelOpenOrOffline, 0);
		btn_camCommand[3].setActive (channelOpenOrOffline, 0);

		super.setMuiDisable (state);
	}

	protected void getMuiInput (CameraState theState, Object theArg)
	//
	// Fill in the "CameraState theState" argument with data from the MUI controls.
	//
	{
		LumitronECS320State state = (LumitronECS320State)theState;

		// Each control's bound variable is copied into the state before the superclass fills in
		// its shared fields.
		state.digitalZoom = on_digitalZoom.getTheVar().get();
		state.colorBar = on_colorBar.getTheVar().get();
		state.testRamp = on_testRamp.getTheVar().get();
		state.NUC = on_NUC.getTheVar().get();
		
		state.polarity = lst_polarity.getTheVar().get();
		state.servo = lst_servo.getTheVar().get();
		state.focus = lst_focus.getTheVar().get();
		state.agcMode = lst_agcMode.getTheVar().get();
		state.process = lst_process.getTheVar().get();

		super.getMuiInput (theState, theArg);
	}

	protected void setMuiInput (CameraState theState)
	//
	// Update the variables controlling all MUI Input controls from the "CameraState theState" argument.
	//
	{
		LumitronECS320State state = (LumitronECS320State)theState;

		// Mirror of getMuiInput: the state's values are pushed into the controls first, then the
		// superclass updates its own.
		on_digitalZoom.updateVar (state.digitalZoom);
		on_colorBar.updateVar (state.colorBar);
		on_testRamp.updateVar (state.testRamp);
		on_NUC.updateVar (state.NUC);

		lst_polarity.updateVar (state.polarity);
		lst_servo.updateVar (state.servo);
		lst_focus.updateVar (state.focus);
		lst_agcMode.updateVar (state.agcMode);
		lst_process.updateVar (state.process);

		super.setMuiInput (theState);
	}

	protected int camCommand (OutputStream os, CameraState theState, int theIndex) throws SerialControlException
	//
	// Send the command for the pure-command button at the given index.
	//
	{
		LumitronECS320State state = (LumitronECS320State)theState;

		// The index tests are independent ifs, so an index outside 0 to 3 sends nothing and still
		// returns 100.
		if (theIndex == 0) // calibration1point
			send (os, new byte[]{0x2b, 0x10, 0x03, 0x18, 0x01, 0x00, (byte)0xd4});

		if (theIndex == 1) // clear analog offset
			send (os, new byte[]{0x2b, 0x02, 0x05, 0x02, 0x06, 0x40, 0x00, 0x00, (byte)0xb1});

		if (theIndex == 2) // focus Nearer
			send (os, new byte[]{0x2b, 0x10, 0x01, 0x0e, (byte)0xe1});

		if (theIndex == 3) // focus Farther
			send (os, new byte[]{0x2b, 0x10, 0x01, 0x0d, (byte)0xe2});

		return (100);
	}

	protected int camUploadState (OutputStream os, CameraState newState, CameraState oldState) throws SerialControlException
	//
	// Handle possible upload-able changes.
	//
	{
		LumitronECS320State ns = (LumitronECS320State)newState;
		// With no old state there is nothing to compare, so no frame from this class is sent and
		// only the superclass upload runs.
		LumitronECS320State os2 = (oldState != null) ? (LumitronECS320State)oldState : null;

		// Each block sends a frame only when its field changed, and the blocks run in this fixed
		// order, so several changed settings go out as separate frames one after another.
		if ((os2 != null) && (os2.digitalZoom != ns.digitalZoom)) {
			byte On[] = new byte[]{0x2b, 0x03, 0x07, 0x02, 0x00, 0x40, 0x00, 0x04, 0x00, 0x04, (byte)0xac};
			byte Off[] = new byte[]{0x2b, 0x03, 0x07, 0x02, 0x00, 0x40, 0x00, 0x00, 0x00, 0x04, (byte)0xb0};
			send (os, (ns.digitalZoom == 0) ? Off : On);
		}

		if ((os2 != null) && (os2.colorBar != ns.colorBar)) {
			byte On[] = new byte[]{0x2b, 0x03, 0x07, 0x02, 0x02, 0x40, 0x00, 0x00, (byte)0x80, 0x00, 0x32};
			byte Off[] = new byte[]{0x2b, 0x03, 0x07, 0x02, 0x02, 0x40, (byte)0x80, 0x00, (byte)0x80, 0x00, (byte)0xb2};
			send (os, (ns.colorBar == 0) ? Off : On);
		}

		if ((os2 != null) && (os2.polarity != ns.polarity)) {
			byte Off[] = new byte[]{0x2b, 0x03, 0x07, 0x02, 0x02, 0x40, 0x40, 0x00, 0x40, 0x00, 0x32};
			byte On[] = new byte[]{0x2b, 0x03, 0x07, 0x02, 0x02, 0x40, 0x00, 0x00, 0x40, 0x00, 0x72};
			// Only 'n' selects the array named On; 'i', or any other value, selects Off.
			send (os, (ns.polarity == 'n') ? On : Off);
		}

		if ((os2 != null) && (os2.servo != ns.servo)) {
			byte On[] = new byte[]{0x2b, 0x10, 0x05, 0x16, 0x01, 0x00, 0x00, 0x00, (byte)0xd4};
			byte Off[] = new byte[]{0x2b, 0x10, 0x05, 0x16, 0x00, 0x00, 0x00, 0x00, (byte)0xd5};
			// Here 'o' selects the array named Off, and 'c', or any other value, selects On.
			send (os, (ns.servo == 'o') ? Off : On);
		}

		if ((os2 != null) && (os2.agcMode != ns.agcMode)) {
			byte off[] = new byte[]{0x2b, 0x03, 0x0b, 0x04, 0x54, 0x00, 0x00, 0x00, 0x00, 0x00, 0x0f, 0x00, (byte)0xcc, (byte)0xcc, (byte)0xf3};
			byte linear[] = new byte[]{0x2b, 0x03, 0x0b, 0x04, 0x54, 0x00, 0x02, 0x00, 0x00, 0x00, 0x0f, 0x00, (byte)0xcc, (byte)0xcc, (byte)0xf1};
			byte histogram[] = new byte[]{0x2b, 0x03, 0x0b, 0x04, 0x54, 0x00, 0x03, 0x00, 0x00, 0x00, 0x0f, 0x00, (byte)0xcc, (byte)0xcc, (byte)0xf0};
			// 'o' picks off and 'l' picks linear; every other value, including 'h', falls through
			// to histogram.
			send (os, (ns.agcMode == 'o') ? off : ((ns.agcMode == 'l') ? linear : histogram));
		}

		if ((os2 != null) && (os2.testRamp != ns.testRamp)) {
			byte On[] = new byte[]{0x2b, 0x03, 0x07, 0x02, 0x01, 0x40, 0x00, 0x01, 0x00, 0x03, (byte)0xaf};
			byte Off[] = new byte[]{0x2b, 0x03, 0x07, 0x02, 0x01, 0x40, 0x00, 0x00, 0x00, 0x03, (byte)0xb0};
			send (os, (ns.testRamp == 0) ? Off : On);
		}

		if ((os2 != null) && (os2.NUC != ns.NUC)) {
			byte On[] = new byte[]{0x2b, 0x03, 0x07, 0x02, 0x00, 0x40, 0x0f, 0x00, 0x0f, 0x00, (byte)0x96};
			byte Off[] = new byte[]{0x2b, 0x03, 0x07, 0x02, 0x00, 0x40, 0x00, 0x00, 0x0f, 0x00, (byte)0xa5};
			send (os, (ns.NUC == 0) ? Off : On);
		}

		if ((os2 != null) && (os2.process != ns.process))
		{
			byte Uncorrected[] = new byte []{0x2b, 0x03, 0x07, 0x02, 0x02, 0x40, 0x00, 0x00, 0x00, 0x0c, (byte)0xa6};
			byte Corrected[] = new byte []{0x2b, 0x03, 0x07, 0x02, 0x02, 0x40, 0x00, 0x04, 0x00, 0x0c, (byte)0xa2};
			byte PixelReplaced[] = new byte []{0x2b, 0x03, 0x07, 0x02, 0x02, 0x40, 0x00, 0x08, 0x00, 0x0c, (byte)0x9e};
			byte ITT[] = new byte []{0x2b, 0x03, 0x07, 0x02, 0x02, 0x40, 0x00, 0x0c, 0x00, 0x0c, (byte)0x9a};

			// The switch has no default, so a process value other than the four list codes sends
			// nothing.
			switch (ns.process)
			{
			case 'u': send (os, Uncorrected); break;
			case 'c': send (os, Corrected); break;
			case 'p': send (os, PixelReplaced); break;
			case 'I': send (os, ITT); break;
			}
		}


		// The superclass upload runs after every frame above, and its result becomes this method's
		// result.
		return (super.camUploadState (os, newState, oldState));
	}

	// Send a single command, retrying if necessary.
	private void send (OutputStream os, byte xmt[]) throws SerialControlException
	{
		// The retry budget is read from the state each call; with retries of 2 and a channel that
		// never answers, send1 runs three times before the error is handled.
		int retryCount = state.retries;
		while (true)
		{
			try
			{
				send1 (os, xmt);
				break;
			}
			catch (SerialControlException sce)
			{
				// Retries happen only on the channel path: with a stream, the first failure is
				// handled at once.
				if ((os != null) || (retryCount <= 0))
				{
					// The codes raised in send1 (-15 bad response, -20 no response, -22 write
					// failure) are all at or below -15, so they propagate to the caller; any
					// higher code is only posted to the error log and the command is dropped.
					if (sce.code <= -15)
						throw (sce);

					MuiSystem.theErrorLog.post (this, sce);
					break;
				}
				retryCount--;
			}
		}
	}

	// Send a single command.
	private void send1 (OutputStream os, byte xmt[]) throws SerialControlException
	{
		// With a stream the frame is written and the method returns without waiting for a reply,
		// and an IOException becomes code -22.
		if (os != null)
		{
			try
				{ os.write (xmt); }
			catch (IOException ioe)
				{ throw (new SerialControlException (-22, errorMessage (SerialControlException.mesgIO, ioe.getMessage()))); }

			return;
		}

		// Pending input is drained and discarded first so stale bytes are not taken as this
		// command's reply.
		rs232.rcvPollAndQueue();
		rs232.rcvQueueRemoveAllElements();

		// Transmit the command...
		rs232.xmt (xmt);
		logXmt (xmt);

		// Wait for rcv...
		long t0 = System.currentTimeMillis();
		// state.timeout is compared against System.currentTimeMillis and so is in milliseconds;
		// the loop stops early once rcvHasData reports at least 3.
		while ((t0 + state.timeout) > System.currentTimeMillis())
		{
			rs232.rcvPollAndQueue();
			rs232.rcvMergeElements();
			if (rs232.rcvHasData() >= 3)
				break;

			// The channel is polled every 10 ms for the first 100 ms, then every 25 ms; tickle
			// runs after each sleep.
			int t = (System.currentTimeMillis() - t0) < 100 ? 10 : 25;
			rs232.sleep (t);

			if (pan_status != null)
				pan_status.tickle();
		}
		// A final merge picks up data that arrived just as the timeout ran out.
		rs232.rcvMergeElements();

		if (rs232.rcvQueueSize() == 0)
			throw (new SerialControlException (-20, errorMessage (SerialControlException.mesgNoResponse, xmt)));

		// Process a pending response.
		byte[] rcv = rs232.rcvQueueElementAt (0);
		logRcv (rcv);
		rs232.rcvQueueRemoveElementAt (0);
		// Only the first queued element is examined, and it must be exactly the three bytes 0x2b
		// 0x00 0x00; anything else raises code -15.
		if ((rcv.length != 3) || (rcv[0] != 0x2b) || (rcv[1] != 0x00) || (rcv[2] != 0x00))
			throw (new SerialControlException (-15, errorMessage (SerialControlException.mesgBadResponse, xmt, rcv)));
	}

	// --------------------------------------------------------------------------------
	//  //////////////////////////////////
	//  // CALL-THROUGH ACCESSOR METHODS //
	//  ///////////////////////////////////
	// --------------------------------------------------------------------------------

	// These trivial interface methods relieve the MUI layer from knowing more about the underlying implementation (data structures, etc) than it needs to.

	// Copy the given state into this control panel and apply it, unless nothing changed.
	public void setState (LumitronECS320State state)
	{
		// An equal state returns at once, so setCameraState runs only on a real change.
		if (this.state.equals (state)) return;
		state.copy (state, this.state);
		super.setCameraState (this.state);
	}

	public LumitronECS320State getState()
	{
		// Callers receive a clone cast to the Lumitron type rather than the panel's own state
		// object.
		return ((LumitronECS320State)state.clone());
	}
}
