/*
 * Builds the control panel for one serial camera and turns its state into text commands. The
 * constructor forces the port settings, binds a trigger list and three on/off inputs to fields of
 * SensorsUnlimited640iSDVState, and lays them out on cards. getMuiInput and setMuiInput copy
 * between inputs and state, and setMuiDisable enables inputs only while the channel is open or
 * offline. camUploadState sends commands for the fields that changed through send, which wraps the
 * single command-and-answer exchange of send1 and decides which failures stop an upload.
 */
import java.awt.Component;
import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.io.IOException;
import java.io.OutputStream;

// Sensors Unlimited SU640 i SDV
//
// The camera uses an RS232 interface, with the same framing as the SU640SDV:
// commands are terminated with CR, an accepted command responds "OK",
// an unacceptable command responds "ERROR!".
//
// CORRECTION COMMANDS (as on the SU640SDV):
//   UNI1/UNI0	-	Enable/Disable Gain Correction
//   OFF1/OFF0	-	Enable/Disable Offset Correction
//   PIX1/PIX0	-	Activate/Deactivate Pixel Replacement
//
// SET-UP COMMANDS (as on the SU640SDV), in the order of the trigger modes:
//   SET0		-	Int. Trig, Int. Timed
//   SET1		-	Ext. Trig, Int. Timed
//   SET2		-	Ext. Trig, Ext. Timed
//   SET3		-	Ext. Gated, Int. Timed
//
// The other fields of the state have no known command; they are kept in the
// state, and not sent.

class SensorsUnlimited640iSDVControl extends CameraControlRS232
{
	/**
	 * Holds the Port, Mode and optional Misc cards; muiAction treats any action from it as a card
	 * switch.
	 */
	MuiCard	card;

	MuiListInput		lst_triggerMode;
	MuiOnInput			on_gainCorrection;
	MuiOnInput			on_pixelCorrection;
	MuiOnInput			on_offsetCorrection;

	/**
	 * Kept from the constructor; nothing else in this class reads it.
	 */
	String cameraModel;

	//////////////////////////////////////////////////////////////////////////////////////////
	// CONSTRUCT, INITIALIZE, AND MAKE USER CONNECTION
	//////////////////////////////////////////////////////////////////////////////////////////

    public SensorsUnlimited640iSDVControl(
		MuiInputee inputee,
		SensorsUnlimited640iSDVState state,
		SerialControlParms parms,
		String portName,
		String cameraModel,
		SerialControl serialControl,
		int flags)
    {
		// The port name, parms and serial control go to CameraControlRS232 together with a fixed
		// number and option string whose meaning that class defines.
		super(inputee,state,portName,parms,
			14525,
			"NoMinUpDown,NoFullUpDown",
			serialControl);

		this.cameraModel = cameraModel;

		// These overwrite whatever port settings the caller passed in, as for the SU640SDV.
		parms.baud   = 57600;
		parms.bits   = 8;
		parms.parity = 110;
		parms.stopbits = 10;
		parms.flow   = 0;

		// Runs after the overwrite, so the port settings widget shows the forced values rather
		// than the caller's.
		pck_rs232parm.setParms(parms);

		// MOIS

		MoiFrases mfs = new MoiFrases(getClass());
		// info2 and tip are joined into every input's tooltip below.
		String info2 = "See the Sensors Unlimited camera's manual for more information.";
		String tip = "Adjustment of the camera's operating mode.";

		// MUIS

		// Each item value is what camUploadState switches on: SET0 to SET3 in this order.
		lst_triggerMode = new MuiListInput(this,new RefIntVar(state.triggerMode),
			mfs, "Trigger Mode", MuiStyle.intWidth,true,0);
		lst_triggerMode.addItem(mfs, "Int. Trig, Int. Timed", IntX.CC('i','i'));
		lst_triggerMode.addItem(mfs, "Ext. Trig, Int. Timed", IntX.CC('x','i'));
		lst_triggerMode.addItem(mfs, "Ext. Trig, Ext. Timed", IntX.CC('x','x'));
		lst_triggerMode.addItem(mfs, "Ext. Gated, Int. Timed", IntX.CC('g','i'));
		lst_triggerMode.fixVar();
		lst_triggerMode.setTip(mfs,tip + "  " + info2);

		// The input's states are -1 and +1; camUploadState sends UNI1 only for a value of 1, so -1
		// sends UNI0, and the offset (OFF) and pixel (PIX) inputs below work the same way.
		on_gainCorrection = new MuiOnInput(this,new RefIntVar(state.gainCorrection),-1,+1, mfs,"Gain Correction",true,true,48);
		on_gainCorrection.setTip(mfs,tip + "  " + info2);

		on_offsetCorrection = new MuiOnInput(this,new RefIntVar(state.offsetCorrection),-1,+1, mfs,"Offset Correction",true,true,48);
		on_offsetCorrection.setTip(mfs,tip + "  " + info2);

		on_pixelCorrection  = new MuiOnInput(this,new RefIntVar(state.pixelCorrection), -1,+1, mfs,"Pixel Replacement",true,true,48);
		on_pixelCorrection.setTip(mfs,tip + "  " + info2);

		// Reads the inputs back into the state, then greys them out unless the channel is open or
		// offline; showAndTell repeats the disable step after opening.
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
		AwtX.gridBagAdd(mps_mode,0,-1,1,1,GridBagConstraints.EAST,lst_triggerMode);
		AwtX.gridBagAdd(mps_mode,0,-1,1,1,GridBagConstraints.EAST,on_gainCorrection);
		AwtX.gridBagAdd(mps_mode,0,-1,1,1,GridBagConstraints.EAST,on_pixelCorrection);
		AwtX.gridBagAdd(mps_mode,0,-1,1,1,GridBagConstraints.EAST,on_offsetCorrection);

		MuiPanel mps_misc = new MuiPanel(new GridBagLayout());
		// btn_save and btn_load come from the superclass and may be null; only existing buttons
		// are placed, and the Misc card is added only if at least one exists.
		if (btn_save != null) AwtX.gridBagAdd(mps_misc,0,-1,4,1,GridBagConstraints.EAST,GridBagConstraints.HORIZONTAL,btn_save);
		if (btn_load != null) AwtX.gridBagAdd(mps_misc,0,-1,4,1,GridBagConstraints.EAST,GridBagConstraints.HORIZONTAL,btn_load);

		// FINISH

		card = new MuiCard(this,589824);
		card.addCard(mfs,"Port","CamPort", mps_port,"Communication");
		card.addCard(mfs,"Mode","CamMode", mps_mode,"Timing & Mode");
		if (btn_save != null || btn_load != null) card.addCard(mfs,"Misc","CamMisc", mps_misc,"Miscellaneous");

		// The card goes on top and the boxed status panel at the bottom.
		swingSetLayout(new BorderLayout());
		swingAdd("North",card);
		swingAdd("South",new MuiBox1(pan_status,3407872));

		setMuiConstraints(null,state);

		// When flag bit 0x2000 is set, the port is not opened here and showAndTell is left to the
		// caller.
		if ((flags&NOSHOWANDTELL) == 0) showAndTell();
    }

	public void showAndTell()
	{
		setMuiDisable(state);
		// rs232open(true) opens the serial channel before the card choice below tests it.
		rs232open(true);

		// After a successful open the view moves from the Port card to the Mode card; if the
		// channel did not open, or another card is current, nothing changes, and an
		// IllegalArgumentException from the card lookup is ignored.
		try { if (isChannelOpenOrOffline() && card.getCurrentCardName().equals("Port")) card.setCard("Mode"); } catch (IllegalArgumentException unused) { }
	}

	protected void harvestCameraSettings(RefString rs, Object[] params)
	{
		try
		{
			// Indexes from 1 upward are passed to snapSettings until getCardComponent throws
			// IllegalArgumentException, which the catch below swallows; that throw is the loop's
			// only exit.
			int i = 1;
			for (;;)
			{
				Component obj = card.getCardComponent(i++);
				snapSettings(rs,params,obj);
			}
		}
		catch (IllegalArgumentException unused) { }
	}

	protected void setMuiDisable(CameraState state)
	{
		SensorsUnlimited640iSDVState s = (SensorsUnlimited640iSDVState)state;

		// Open or offline both count, so the inputs stay editable when the channel is offline.
		boolean isThere = isChannelOpenOrOffline();

		lst_triggerMode.setActive(isThere,0);
		on_gainCorrection.setActive(isThere,0);
		on_pixelCorrection.setActive(isThere,0);
		on_offsetCorrection.setActive(isThere,0);

		super.setMuiDisable(s);
	}

	protected void getMuiInput(CameraState state, Object src)
	{
		SensorsUnlimited640iSDVState s = (SensorsUnlimited640iSDVState)state;

		// The four input variables go into the state before super copies the inherited ones;
		// setMuiInput does the reverse in the same order.
		s.triggerMode =			lst_triggerMode.getTheVar().get();
		s.gainCorrection =		on_gainCorrection.getTheVar().get();
		s.pixelCorrection =		on_pixelCorrection.getTheVar().get();
		s.offsetCorrection =	on_offsetCorrection.getTheVar().get();

		super.getMuiInput(state,src);
	}

	protected void setMuiInput(CameraState state)
	{
		SensorsUnlimited640iSDVState s = (SensorsUnlimited640iSDVState)state;

		lst_triggerMode.updateVar(s.triggerMode);
		on_gainCorrection.updateVar(s.gainCorrection);
		on_pixelCorrection.updateVar(s.pixelCorrection);
		on_offsetCorrection.updateVar(s.offsetCorrection);

		super.setMuiInput(state);
	}

	//////////////////////////////////////////////////////////////////////////////////////////
	// INITIALIZE CAMERA
	//////////////////////////////////////////////////////////////////////////////////////////

	protected void camReset(boolean hard) throws SerialControlException
	{
		// Commands end at CR, so a bare CR ends anything the camera holds as an unfinished
		// command; the 100 msec pause comes before the superclass reset.
		rs232.xmt(StringX.getLowBytes("\r")); logXmt("\r");
		rs232.sleep(100);
		super.camReset(hard);
    }

	//////////////////////////////////////////////////////////////////////////////////////////
	// UPLOAD STATE
	//////////////////////////////////////////////////////////////////////////////////////////

	protected int camUploadState(OutputStream os, CameraState state, CameraState stateEcho) throws SerialControlException
	{
		SensorsUnlimited640iSDVState news = (SensorsUnlimited640iSDVState)state;
		SensorsUnlimited640iSDVState olds = (SensorsUnlimited640iSDVState)stateEcho;

		// With no echo state every setting is sent, else only the fields that differ.
		if (olds == null || news.offsetCorrection != olds.offsetCorrection) send(os, news.offsetCorrection == 1 ? "OFF1" : "OFF0");

		// With os null each command goes out only after the previous one was answered, or logged
		// as failed; the order is offset, pixel, gain, trigger mode.
		if (olds == null || news.pixelCorrection != olds.pixelCorrection) send(os, news.pixelCorrection == 1 ? "PIX1" : "PIX0");

		if (olds == null || news.gainCorrection != olds.gainCorrection) send(os, news.gainCorrection == 1 ? "UNI1" : "UNI0");

		// A trigger mode that matches none of the four item values sends nothing, even though the
		// field changed.
		if (olds == null || news.triggerMode != olds.triggerMode)
		{
			if (news.triggerMode == IntX.CC('i','i')) send(os,"SET0");
			if (news.triggerMode == IntX.CC('x','i')) send(os,"SET1");
			if (news.triggerMode == IntX.CC('x','x')) send(os,"SET2");
			if (news.triggerMode == IntX.CC('g','i')) send(os,"SET3");
		}

		// super receives the same new and echo states, and its result is this method's return
		// value.
		return super.camUploadState(os,news,olds);
	}

	/**
	 * Send a command and wait for an acknowledgement.  Errors that need not stop the upload
	 * are posted to the error log instead of being thrown.
	 */
	protected void send(OutputStream os, String cmd1) throws SerialControlException
	{
		try
		{
			send1(os,cmd1);
		}
		catch (SerialControlException ce)
		{
			// || binds looser than &&: codes above -15, such as -6 for ERROR!, are always logged
			// and the upload goes on; with logging on every other code but -20 is logged too. So
			// -20 (no answer) always throws, and -15 or -22 throw only with logging off.
			if (ce.code > -15 ||
				state.logging != 0 && ce.code != -20) MuiSystem.theErrorLog.post(this,ce);
			else throw ce;
		}
	}

	// a response may contain more than 2 bytes and is complete after two line ends
	protected void send1(OutputStream os, String cmd1) throws SerialControlException
	{
		// With an OutputStream the command is only written and no answer is read.
		if (os != null)
		{
			try
			{
				// getBytes uses the platform default charset; the commands are plain ASCII.
				byte[] b1 = (cmd1+"\r").getBytes();
				os.write(b1);
			}
			catch (IOException ie) { throw new SerialControlException(-22,errorMessage(SerialControlException.mesgIO,ie.getMessage())); }
		}
		else
		{
			// Pending received bytes are polled and discarded so that the answer read below
			// belongs to this command.
			rs232.rcvPollAndQueue();
			rs232.rcvQueueRemoveAllElements();

			rs232.xmt((cmd1+"\r").getBytes()); logXmt(cmd1+"\r");

			// state.timeout is compared with elapsed milliseconds, so it is a time in msec.
			long etime1 = System.currentTimeMillis();
			while (true)
			{
				if (etime1+state.timeout <= System.currentTimeMillis()) break;

				rs232.rcvPollAndQueue();

				rs232.rcvMergeElements();
				// Stops once the merged data holds two line ends, as "\r\nOK\r\n" does; otherwise
				// the loop runs until the timeout.
				if (rs232.rcvHasNL(2)) break;

				// Polls every 10 msec during the first 100 msec, then every 25 msec, and tickles
				// the status panel each round.
				rs232.sleep((System.currentTimeMillis()-etime1 < 100) ? 10 : 25);
				if (pan_status != null) pan_status.tickle();
			}

			// A final merge catches bytes that arrived after the last check; with nothing queued
			// the command counts as unanswered, code -20.
			rs232.rcvMergeElements();
			if (rs232.rcvQueueSize() == 0)
				throw new SerialControlException(-20,errorMessage(SerialControlException.mesgNoResponse,cmd1));

			// Only the first merged element is examined; it is logged and removed before being
			// judged.
			byte[] b2 = rs232.rcvQueueElementAt(0); logRcv(b2); rs232.rcvQueueRemoveElementAt(0);
			String t2 = new String(b2);

			// Upper-case matching also accepts "ok"; the second test accepts a ">" after OK,
			// ignoring whitespace at either end.
			if (t2.toUpperCase().endsWith("\r\nOK\r\n")) return;
			if (t2.trim().toUpperCase().endsWith("\r\nOK\r\n>")) return;

			// "ERROR!" anywhere in the answer gives -6, which send only logs; any other text gives
			// -15.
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
		// A card switch changes no state, so only the enables are refreshed.
		if (comp == card)
		{
			setMuiDisable(state);
			return;
		}
		// Changes from an input are read into the state before muiAction1 handles the action.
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

	public void setState(SensorsUnlimited640iSDVState newState)
	{
		SensorsUnlimited640iSDVState saveState = (SensorsUnlimited640iSDVState) this.state;
		// An equal state changes nothing and never reaches setCameraState.
		if (saveState.equals(newState)) return;
		// The held state object, not newState, is what setCameraState receives, so the object this
		// control holds stays the same.
		newState.copy(newState,saveState);
		super.setCameraState(saveState);
	}

	public SensorsUnlimited640iSDVState getState()
	{
		// Callers get state.clone(), not the held object itself.
		return (SensorsUnlimited640iSDVState)this.state.clone();
	}
}
