/*
 * Builds the Swing control panel for the SU640SDV camera on an RS232 link and turns its settings
 * into the camera's four-character, CR-terminated commands. The constructor forces the serial
 * parameters and binds list and on/off inputs to the state's fields. It lays the inputs out on
 * Port, Mode and optional Misc cards and, unless NOSHOWANDTELL is set, opens the port through
 * showAndTell. getMuiInput and setMuiInput copy values between the widgets and the state.
 * camUploadState compares the new state with the last echoed one and sends only what changed
 * through send. send either writes to a supplied stream or transmits and waits for an OK or ERROR!
 * reply.
 */
import java.awt.Component;
import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.io.IOException;
import java.io.OutputStream;

// Sensors Unlimited SU640SDV
//
// The SU640SDV uses an RS232 interface.
//
// Commands are terminated with CR.  
// Unacceptable command responds "ERROR!".
// Command accepted responds "OK".
// 
// GAIN COMMANDS:
//   GAI0		-	1x
//   GAI1		-	2x
//   GAI2		-	4x
//   GAI3		-	8x
//
// OFFSET CORRECTION COMMANDS:
//   OFF1		-	Enable Offset Correction
//   OFF0		-	Disable Offset Correction
//
// PIXEL REPLACEMENT COMMANDS:
//   PIX1		-	Activate Pixel Replacement
//   PIX0		-	Deactivate Pixel Replacement
//
// ANALOG VIDEO FIELD COMMANDS:
//   FLD1		-	Even Lines
//   FLD2		-	Interlace Lines
//   FLD0		-	Odd Lines
//
// INTERNAL INTEGRATION TIME COMMANDS:
//   OPR0		-	0.251 ms
//   OPR1		-	0.515 ms
//   OPR2		-	1.04 ms
//   OPR3		-	2.10 ms
//   OPR4		-	4.21 ms
//   OPR5		-	8.43 ms
//   OPR6		-	16.9 ms
//   OPR7		-	33.8 ms
//
// SET-UP COMMANDS:
//   SET0		-	Internal Integration
//   SET1		-	External Integration Mode 1
//   SET2		-	External Integration Mode 2
//   SET3		-	External Integration Mode 3
//
// GAIN CORRECTION COMMANDS:
//   UNI1		-	Enable Gain Correction
//   UNI0		-	Disable Gain Correction

class SensorsUnlimited640SDVControl extends CameraControlRS232
{
	/**
	 * Holds the cards. showAndTell switches its page, harvestCameraSettings walks its components
	 * by index, and muiAction treats any event from it as a page change that only needs the
	 * enabling refreshed.
	 */
	MuiCard	card;

	/**
	 * List inputs store the setting's own value rather than the command digit: gain 1, 2, 4 or 8,
	 * and integration in microseconds (251 for 0.251 ms). camUploadState maps these values to
	 * GAI0..GAI3 and OPR0..OPR7.
	 */
	MuiListInput		lst_gain;
	MuiListInput		lst_analogmode;
	MuiListInput		lst_integration;
	MuiListInput		lst_trigger;
	/**
	 * These inputs are built with -1 and +1. camUploadState sends the enable command only when the
	 * value equals 1, and the disable command for any other value.
	 */
	MuiOnInput			on_gaincorrect;
	MuiOnInput			on_pixelreplace;
	MuiOnInput			on_offsetcorrect;

	String cameraModel;
    
	//////////////////////////////////////////////////////////////////////////////////////////
	// CONSTRUCT, INITIALIZE, AND MAKE USER CONNECTION
	//////////////////////////////////////////////////////////////////////////////////////////

    public SensorsUnlimited640SDVControl(
		MuiInputee inputee,
		SensorsUnlimited640SDVState state,
		SerialControlParms parms,
		String portName,
		String cameraModel,
		SerialControl serialControl,
		int flags)
    {
		super(inputee,state,portName,parms,
			14525,
			"NoMinUpDown,NoFullUpDown",
			serialControl);
		
		this.cameraModel = cameraModel;
		
		// These values are written into the caller's parms object, so they replace whatever the
		// caller passed in before pck_rs232parm displays them.
		parms.baud   = 57600;
		parms.bits   = 8;
		parms.parity = 110;
		parms.stopbits = 10;
		parms.flow   = 0;
		
		pck_rs232parm.setParms(parms);

		// MOIS

		MoiFrases mfs = new MoiFrases(getClass());
		// Appended to every tooltip below.
		String info2 = "See the Sensors Unlimited camera's manual for more information.";
		String tip;

		// MUIS

		tip = "Adjustment of the camera's operating mode.";
		
		lst_gain = new MuiListInput(this,new RefIntVar(state.gain),
			mfs, "Gain", MuiStyle.intWidth,true,0);
		lst_gain.addItem(mfs, "1\u00d7", 1);
		lst_gain.addItem(mfs, "2\u00d7", 2);
		lst_gain.addItem(mfs, "4\u00d7", 4);
		lst_gain.addItem(mfs, "8\u00d7", 8);
		lst_gain.fixVar();
		lst_gain.setTip(mfs,tip + "  " + info2);

		lst_analogmode = new MuiListInput(this,new RefIntVar(state.analogmode),
			mfs, "Analog Video", MuiStyle.intWidth,true,0);
		// These codes are only matched in the camUploadState switch (111 to FLD0, 101 to FLD1, 105
		// to FLD2). Changing one here without changing the switch makes that choice send nothing.
		lst_analogmode.addItem(mfs, "Odd Lines ", 111);
		lst_analogmode.addItem(mfs, "Even Lines", 101);
		lst_analogmode.addItem(mfs, "Interlace Lines", 105);
		lst_analogmode.fixVar();
		lst_analogmode.setTip(mfs,tip + "  " + info2);

		lst_integration = new MuiListInput(this,new RefIntVar(state.integration),
			mfs, "Integration", MuiStyle.intWidth,true,0);
		lst_integration.addItem(mfs, "0.251 ms", 251);
		lst_integration.addItem(mfs, "0.515 ms", 515);
		lst_integration.addItem(mfs, "1.04 ms", 1040);
		lst_integration.addItem(mfs, "2.10 ms", 2100);
		lst_integration.addItem(mfs, "4.21 ms", 4210);
		lst_integration.addItem(mfs, "8.43 ms", 8430);
		lst_integration.addItem(mfs, "16.9 ms", 16900);
		lst_integration.addItem(mfs, "33.8 ms", 33800);
		lst_integration.fixVar();
		lst_integration.setTip(mfs,tip + "  " + info2);

		lst_trigger = new MuiListInput(this,new RefIntVar(state.trigger),
			mfs, "Trigger Mode", MuiStyle.intWidth,true,0);
		// Internal is 105 rather than 0 to match the state's default trigger and the case 105 that
		// sends SET0.
		lst_trigger.addItem(mfs, "Internal",    105);
		lst_trigger.addItem(mfs, "Ext. Mode 1", 1);
		lst_trigger.addItem(mfs, "Ext. Mode 2", 2);
		lst_trigger.addItem(mfs, "Ext. Mode 3", 3);
		lst_trigger.fixVar();
		lst_trigger.setTip(mfs,tip + "  " + info2);

		on_gaincorrect = new MuiOnInput(this,new RefIntVar(state.gaincorrect),-1,+1, mfs,"Gain Correction",true,true,48);
		on_gaincorrect.setTip(mfs,tip + "  " + info2);

		on_offsetcorrect = new MuiOnInput(this,new RefIntVar(state.offsetcorrect),-1,+1, mfs,"Offset Correction",true,true,48);
		on_offsetcorrect.setTip(mfs,tip + "  " + info2);

		on_pixelreplace  = new MuiOnInput(this,new RefIntVar(state.pixelreplace), -1,+1, mfs,"Pixel Replacement",true,true,48);
		on_pixelreplace.setTip(mfs,tip + "  " + info2);

		// Pulls the widgets' starting values back into the state so the two agree before enabling
		// is decided.
		getMuiInput(state,null);
		setMuiDisable(state);

		// PANELS

		MuiPanel mps_port = new MuiPanel(new GridBagLayout());
		AwtX.gridBagAdd(mps_port,0,-1,1,1,GridBagConstraints.EAST,pck_rs232parm);
		AwtX.gridBagAdd(mps_port,0,-1,1,1,GridBagConstraints.EAST,lst_ctrlmode);
		AwtX.gridBagAdd(mps_port,0,-1,1,1,GridBagConstraints.EAST,ni_timeout);
		AwtX.gridBagAdd(mps_port,0,-1,1,1,GridBagConstraints.EAST,lst_logging,MuiStyle.getScaledVerticalInsets(50));
		AwtX.gridBagAdd(mps_port,0,-1,1,1,GridBagConstraints.EAST,btn_exportCommands,MuiStyle.getScaledVerticalInsets(25));

		MuiPanel mps_mode = new MuiPanel(new GridBagLayout());
		AwtX.gridBagAdd(mps_mode,0,-1,1,1,GridBagConstraints.EAST,lst_gain);
		AwtX.gridBagAdd(mps_mode,0,-1,1,1,GridBagConstraints.EAST,lst_analogmode);
		AwtX.gridBagAdd(mps_mode,0,-1,1,1,GridBagConstraints.EAST,lst_integration);
		AwtX.gridBagAdd(mps_mode,0,-1,1,1,GridBagConstraints.EAST,lst_trigger);
		AwtX.gridBagAdd(mps_mode,0,-1,1,1,GridBagConstraints.EAST,on_gaincorrect);
		AwtX.gridBagAdd(mps_mode,0,-1,1,1,GridBagConstraints.EAST,on_pixelreplace);
		AwtX.gridBagAdd(mps_mode,0,-1,1,1,GridBagConstraints.EAST,on_offsetcorrect);

		MuiPanel mps_misc = new MuiPanel(new GridBagLayout());
		// Either button may be null. The Misc card is added only when at least one of them exists.
		if (btn_save != null) AwtX.gridBagAdd(mps_misc,0,-1,4,1,GridBagConstraints.EAST,GridBagConstraints.HORIZONTAL,btn_save);
		if (btn_load != null) AwtX.gridBagAdd(mps_misc,0,-1,4,1,GridBagConstraints.EAST,GridBagConstraints.HORIZONTAL,btn_load);

		// FINISH

		card = new MuiCard(this,589824);
		card.addCard(mfs,"Port","CamPort", mps_port,"Communication");
		card.addCard(mfs,"Mode","CamMode", mps_mode,"Timing & Mode");
		if (btn_save != null || btn_load != null) card.addCard(mfs,"Misc","CamMisc", mps_misc,"Miscellaneous");

		swingSetLayout(new BorderLayout());
		swingAdd("North",card);
		swingAdd("South",new MuiBox1(pan_status,3407872));

		setMuiConstraints(null,state);

		// With NOSHOWANDTELL the port is not opened here, and the caller must call showAndTell
		// later.
		if ((flags&NOSHOWANDTELL) == 0) showAndTell();
    }
    
	public void showAndTell()
	{
		setMuiDisable(state);
		// The port must be opened before the card switch below, because the switch happens only
		// when isChannelOpenOrOffline is true.
		rs232open(true);
		
		// failure to do this will result in the initial card not being active
		
		try { if (isChannelOpenOrOffline() && card.getCurrentCardName().equals("Port")) card.setCard("Mode"); } catch (IllegalArgumentException unused) { }
	}

	/**
	 * Starts at card component index 1 and keeps calling snapSettings until getCardComponent
	 * throws IllegalArgumentException for an index past the last card.
	 */
	protected void harvestCameraSettings(RefString rs, Object[] params)
	{
		try
		{
			int i = 1;
			for (;;)
			{
				Component obj = card.getCardComponent(i++);
				snapSettings(rs,params,obj);
			}
		}
		catch (IllegalArgumentException unused) { } // come here when the card's component index doesn't exist
	}

	protected void setMuiConstraints (Object source, CameraState state)
	{
		super.setMuiConstraints(source,(SensorsUnlimited640SDVState)state);
	}

	/**
	 * All seven mode inputs are active only while the channel is open or offline. The base class
	 * then handles its own widgets.
	 */
	protected void setMuiDisable(CameraState state)
	{
		SensorsUnlimited640SDVState s = (SensorsUnlimited640SDVState)state;

		boolean isThere = isChannelOpenOrOffline();
		isChannelOpen();
		
		lst_gain.setActive(isThere,0);
		lst_analogmode.setActive(isThere,0);
		lst_integration.setActive(isThere,0);
		lst_trigger.setActive(isThere,0);
		on_gaincorrect.setActive(isThere,0);
		on_pixelreplace.setActive(isThere,0);
		on_offsetcorrect.setActive(isThere,0);
		
		super.setMuiDisable(s);
	}

	/**
	 * Copies each widget's value into the state, then lets the base copy the common fields.
	 * setMuiInput does the reverse. A new setting needs a line in both, plus matching lines in the
	 * state's equals and copy.
	 */
	protected void getMuiInput(CameraState state, Object src)
	{
		SensorsUnlimited640SDVState s = (SensorsUnlimited640SDVState)state;

		s.gain = 		lst_gain.getTheVar().get();
		s.analogmode = 	lst_analogmode.getTheVar().get();
		s.integration = lst_integration.getTheVar().get();
		s.trigger = 	lst_trigger.getTheVar().get();
		s.gaincorrect = 	on_gaincorrect.getTheVar().get();
		s.pixelreplace =  on_pixelreplace.getTheVar().get();
		s.offsetcorrect = on_offsetcorrect.getTheVar().get();

		super.getMuiInput(state,src);
	}

	protected void setMuiInput(CameraState state)
	{
		SensorsUnlimited640SDVState s = (SensorsUnlimited640SDVState)state;

		lst_gain.updateVar(s.gain);
		lst_analogmode.updateVar(s.analogmode);
		lst_integration.updateVar(s.integration);
		lst_trigger.updateVar(s.trigger);
		on_gaincorrect.updateVar(s.gaincorrect);
		on_pixelreplace.updateVar(s.pixelreplace);
		on_offsetcorrect.updateVar(s.offsetcorrect);

		super.setMuiInput(state);
	}

	protected void setStateConstraints(Object source, CameraState state)
    {
		super.setStateConstraints(source,(SensorsUnlimited640SDVState)state);
    }

	//////////////////////////////////////////////////////////////////////////////////////////
	// INITIALIZE CAMERA
	//////////////////////////////////////////////////////////////////////////////////////////

	protected void camReset(boolean hard) throws SerialControlException
	{
		// Writes a lone CR directly with xmt, so no reply is awaited as it would be through send.
		// It then pauses 100 ms before the base reset runs.
		rs232.xmt(StringX.getLowBytes("\r")); logXmt("\r");
		rs232.sleep(100);
		super.camReset(hard);
    }

	//////////////////////////////////////////////////////////////////////////////////////////
	// UPLOAD STATE
	//////////////////////////////////////////////////////////////////////////////////////////

	protected int camUploadState(OutputStream os, CameraState state, CameraState stateEcho) throws SerialControlException
	{
		SensorsUnlimited640SDVState news = (SensorsUnlimited640SDVState)state;
		SensorsUnlimited640SDVState olds = (SensorsUnlimited640SDVState)stateEcho;

		// A null echo means nothing is known about the camera, so every setting is sent. Otherwise
		// only changed fields are sent, for example gain 2 to 8 sends just GAI3. A value that has
		// no case, such as gain 3, sends nothing. The order is gain, field, offset, integration,
		// pixel, gain correction, then trigger.
		if (olds == null || news.gain != olds.gain)
			switch (news.gain)
			{
				case 1:		send(os,"GAI0"); break;
				case 2:		send(os,"GAI1"); break;
				case 4:		send(os,"GAI2"); break;
				case 8:		send(os,"GAI3"); break;
			}
		if (olds == null ||
			news.analogmode != olds.analogmode)
			switch (news.analogmode)
			{
				case 111:
					send(os,"FLD0");
					break;
				case 101:
					send(os,"FLD1");
					break;
				case 105: 
					send(os,"FLD2");
					break;
			}

		if (olds == null || news.offsetcorrect != olds.offsetcorrect) send(os, news.offsetcorrect == 1 ? "OFF1" : "OFF0");

		if (olds == null || news.integration != olds.integration)
			switch (news.integration)
			{
				case 251:
					send(os,"OPR0");
					break;
				case 515:
					send(os,"OPR1");
					break;
				case 1040: 
					send(os,"OPR2");
					break;
				case 2100: 
					send(os,"OPR3");
					break;
				case 4210: 
					send(os,"OPR4");
					break;
				case 8430: 
					send(os,"OPR5");
					break;
				case 16900: 
					send(os,"OPR6");
					break;
				case 33800: 
					send(os,"OPR7");
					break;
			}
		
		if (olds == null || news.pixelreplace != olds.pixelreplace) send(os, news.pixelreplace == 1 ? "PIX1" : "PIX0");

		if (olds == null || news.gaincorrect != olds.gaincorrect) send(os, news.gaincorrect == 1 ? "UNI1" : "UNI0");

		if (olds == null || news.trigger != olds.trigger)
			switch (news.trigger)
			{
				case 105:
					send(os,"SET0");
					break;
				case 1:
					send(os,"SET1");
					break;
				case 2:
					send(os,"SET2");
					break;
				case 3:
					send(os,"SET3");
					break;
			}

		// Base settings are uploaded after the camera-specific ones, and the base's result is
		// returned.
		return super.camUploadState(os,news,olds);
	}

	/**
	 * Send a command and wait for an acknowledgement.  Errors that need not stop the upload
	 * are posted to the error log instead of being thrown.
	 */
	
	protected void send(OutputStream os, String cmd1) throws SerialControlException
	{
		// Trace of the condition: -6 (ERROR!) is always posted, and -20 (no response) is always
		// thrown. -15 (bad reply) and -22 (stream write failure) are posted when logging is on and
		// thrown otherwise.
		try
		{
			send1(os,cmd1);
		}
		catch (SerialControlException ce)
		{
			if (ce.code > -15 ||
				state.logging != 0 && ce.code != -20) MuiSystem.theErrorLog.post(this,ce);
			else throw ce;
		}
	}

	// a response may contain more than 2 bytes and is complete after two line ends
	
	protected void send1(OutputStream os, String cmd1) throws SerialControlException
	{
		// With a stream, the command and CR are only written, and no reply is read. An IOException
		// becomes code -22.
		if (os != null)
		{
			try
			{
				byte[] b1 = (cmd1+"\r").getBytes();
				os.write(b1);
			}
			catch (IOException ie) { throw new SerialControlException(-22,errorMessage(SerialControlException.mesgIO,ie.getMessage())); }
		}
		else
		{
			// Stale received bytes are drained and discarded first so they cannot be mistaken for
			// this command's reply.
			rs232.rcvPollAndQueue();
			rs232.rcvQueueRemoveAllElements();

			rs232.xmt((cmd1+"\r").getBytes()); logXmt(cmd1+"\r");

			// Polls until two line ends arrive or state.timeout ms pass (4000 by default). It
			// sleeps 10 ms during the first 100 ms and 25 ms after that, and tickles the status
			// panel on each pass.
			long etime1 = System.currentTimeMillis();
			while (true)
			{
				// The deadline is checked before polling, so a timeout of 0 leaves the loop at
				// once, and only what the merge below finds is examined.
				if (etime1+state.timeout <= System.currentTimeMillis()) break;
					
				rs232.rcvPollAndQueue();
				
				rs232.rcvMergeElements();
				if (rs232.rcvHasNL(2)) break;

				rs232.sleep((System.currentTimeMillis()-etime1 < 100) ? 10 : 25);
				if (pan_status != null) pan_status.tickle();
			}

			rs232.rcvMergeElements();
			if (rs232.rcvQueueSize() == 0) // the most likely situation is a timeout
				throw new SerialControlException(-20,errorMessage(SerialControlException.mesgNoResponse,cmd1));

			// Only the first queued element is examined, after merging, so a multi-part reply must
			// already have been combined into it.
			byte[] b2 = rs232.rcvQueueElementAt(0); logRcv(b2); rs232.rcvQueueRemoveElementAt(0);
			String t2 = new String(b2);

			// Matching ignores case. The second form accepts a reply ending in a ">" prompt after
			// the final line end.
			if (t2.toUpperCase().endsWith("\r\nOK\r\n")) return;
			if (t2.trim().toUpperCase().endsWith("\r\nOK\r\n>")) return;
			
			// ERROR! anywhere in the reply gives -6, which send posts rather than throws. Any
			// other reply gives -15.
			int i2 = t2.toUpperCase().indexOf("ERROR!");
			if (i2 >= 0) throw new SerialControlException(-6,errorMessage(SerialControlException.mesgNackError,cmd1,t2));
			throw new SerialControlException(-15,errorMessage(SerialControlException.mesgBadResponse,cmd1,t2));
		}
	}

	//////////////////////////////////////////////////////////////////////////////////////////
	// THE MUI COMPONENT ACTION METHOD
	//////////////////////////////////////////////////////////////////////////////////////////
	
	public void muiAction(Object comp, Object event, Object token)
	{
		// Input components are handed to the inherited getMuiInput(comp) before muiAction1. The
		// event is passed on as muiAction1's token argument.
		if (comp == card)
		{
			setMuiDisable(state);
			return;
		}
		if (comp instanceof MuiInput) getMuiInput(comp);
		muiAction1(comp,event);
	}
    
	public void muiAction1(Object comp, Object token)
	{
		super.muiAction1(comp,token);
	}
	
	//////////////////////////////////////////////////////////////////////////////////////////
	// GET SET COMMITTED STATE OF THE ENTIRE CAMERA
	//////////////////////////////////////////////////////////////////////////////////////////

	public void setState(SensorsUnlimited640SDVState newState)
	{
		// An equal state is ignored. Otherwise the new fields are copied into the existing state
		// object, which is then committed, so the caller's object is never kept.
		SensorsUnlimited640SDVState saveState = (SensorsUnlimited640SDVState) this.state;

		if (saveState.equals(newState)) return;

		newState.copy(newState,saveState); // transfer the numeric modes
				
		super.setCameraState(saveState);
	}

	public SensorsUnlimited640SDVState getState()
	{
		// The clone keeps callers from changing the live state through the returned object.
		SensorsUnlimited640SDVState state1 = (SensorsUnlimited640SDVState)this.state.clone(); // since the state isn't immutable, it must be cloned

		return state1;
	}
}
