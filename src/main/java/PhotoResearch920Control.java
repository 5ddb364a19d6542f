/*
 * Drives a camera over RS-232 and builds its Swing control panel, with a Port card for serial
 * settings and logging and a Mode card that chooses one of three modes and holds a Trigger button.
 * Each exchange with the camera is a six-byte frame starting with 'H', sent by WriteComPort and
 * answered by a single reply that ReadComPort reads. camDownloadID runs the ConfigCam start-up
 * sequence first. camUploadState sends mode frames only when the mode changes, and camCommand runs
 * a triggered capture. The shared state object holds the chosen mode, which setMuiInput and
 * getMuiInput copy to and from the mode selector.
 */
import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.io.OutputStream;

class PhotoResearch920Control extends CameraControlRS232
{
	/**
	 * Command letters sent as byte 1 of each frame; each char constant is cast to its ASCII byte.
	 */
	static int WRITE_FT_REG		= 'W';
	static int READ_FT_REG		= 'R';
	static int POWER_PERPH		= 'C';
	static int POWER_TEC		= 'B';
	static int POWER_CCD		= 'A';
	static int READ_VAL		= 'Q';
	static int ONE_WIRE_BUS		= 'P';
	static int DIRECT_GAIN_HOME	= 'K';
	static int DIRECT_FILTER_CRTL	= 'J';
	static int DIRECT_GAIN_CRTL	= 'F';
	static int WR_INTEGRATION	= 'E';
	static int RD_VERSION		= 'V';
	/**
	 * Register addresses for WRITE_FT_REG and READ_FT_REG frames, sent high byte first in bytes 2
	 * and 3, so 0x8400 becomes 0x84 then 0x00 after masking with 0xFFFF and shifting right by 8.
	 */
	static int FT_CAMERACTRL	= 0x8000;
	static int FT_CAMERAGAIN	= 0x8200;
	static int FT_CAMERAOFFSET	= 0x8400;
	static int FT_TECVOLTAGE	= 0x8600;
	static int FT_GPIO_EXT0		= 0x9000;
	static int FT_GPIO_EXT1		= 0x9200;
	static int FT_CAMERASTATUS	= 0x9800;
	static int FT_TREG1		= 0xA000;
	static int FT_TREG2		= 0xA200;
	static int FT_TREG3		= 0xA400;
	static int FT_TREG4		= 0xA600;
	static int FT_DEBUG		= 0xC000;
	static int FT_DIAGNOSTIC	= 0xD000;
	/**
	 * Bit flags for the FT_CAMERACTRL register that can be ORed, e.g. CAMCTRL_ICLK | CAMCTRL_M8M16
	 * = 0x20 | 0x01 = 0x21.
	 */
	static int CAMCTRL_CLR		= 0x0;
	static int CAMCTRL_M8M16	= 0x1;
	static int CAMCTRL_ABLM		= 0x2;
	static int CAMCTRL_BIN		= 0x4;
	static int CAMCTRL_EXTINT	= 0x8;
	static int CAMCTRL_INTEG	= 0x10;
	static int CAMCTRL_ICLK		= 0x20;
	static int CAMCTRL_FGOUT0	= 0x40;
	static int CAMCTRL_FGOUT1	= 0x80;
	/**
	 * Bit flags for the FT_CAMERAGAIN register; CAMGAIN_SLGLOAD (0x40) is the only one written
	 * here.
	 */
	static int CAMGAIN_CLR		= 0x0;
	static int CAMGAIN_AV2		= 0x1;
	static int CAMGAIN_AV4		= 0x2;
	static int CAMGAIN_AV8		= 0x4;
	static int CAMGAIN_FGAIN	= 0x8;
	static int CAMGAIN_SLGDATA	= 0x10;
	static int CAMGAIN_SLGCLK	= 0x20;
	static int CAMGAIN_SLGLOAD	= 0x40;
	static int CAMGAIN_NC3		= 0x80;
	
	
	String cameraModel;
	/**
	 * Mode selector whose value is one of the chars 'f', 'u' or 's', matching
	 * PhotoResearch920State.mode.
	 */
	MuiDoxInput dox_mode;

	/**
	 * card keeps Port at index 0 and Mode at index 1; harvestCameraSettings relies on that order
	 * to skip the Port card.
	 */
	MuiCard card, card0;
	/**
	 * Panel shown below the cards; setMuiDisable shows it for every card except Port.
	 */
	MuiFlip flp_panexp;

	public PhotoResearch920Control(MuiInputee inputee, PhotoResearch920State s, 
		SerialControlParms rs232parm, String portName, 
		String cameraModel, int flags)
	{
		super(inputee, s, portName, rs232parm, 
			  0x38BF, "NoMinUpDown,NoFullUpDown");

		this.cameraModel = cameraModel;

		// The serial settings passed in are overwritten here whatever the caller supplied, then
		// pushed into the port picker so the UI shows the values actually used.
		rs232parm.baud = 9600;
		rs232parm.bits = 8;
		rs232parm.parity = 'n';
		rs232parm.stopbits = 10;
		rs232parm.flow = 0;
		
		pck_rs232parm.setParms(rs232parm);

		MoiFrases ui = new MoiFrases(getClass());

		// Starts from s.mode; the three items added below supply 'f', 'u' and 's', the values that
		// camUploadState and setMuiDisable test.
		dox_mode = new MuiDoxInput(this, new RefIntVar(s.mode),
				-1, true,
				48);

		dox_mode.addItem(ui, "Fast Mode - Live", 'f', true);
		dox_mode.addItem(ui, "Fast Mode - Unlive", 'u', true);
		dox_mode.addItem(ui, "Slow Mode - Triggered", 's', true);

		dox_mode.fixVar();
							
		// Button index 0 matches the commandIndex that camCommand handles, so this is the only
		// command the panel offers.
		btn_camCommand[0] =
			new CameraControlPanel.CamCommandButton(0,this,ui,
												"Trigger",MuiStyle.intWidth,0);

		// Reads the newly built selector back into s before the state constraints are applied.
		getMuiInput(s, null);
		setStateConstraints(null, s);


		//===== Configure
		MuiPanel pan_config = new MuiPanel(new GridBagLayout());

		AwtX.gridBagAdd(pan_config, 0, GridBagConstraints.RELATIVE, 1, 1, 
						GridBagConstraints.EAST, pck_rs232parm);
		AwtX.gridBagAdd(pan_config, 0, GridBagConstraints.RELATIVE, 1, 1, 
						GridBagConstraints.EAST, lst_ctrlmode);
			
		AwtX.gridBagAdd(pan_config, 0, GridBagConstraints.RELATIVE, 1, 1, 
						GridBagConstraints.EAST, lst_logging, 
						MuiStyle.getScaledVerticalInsets());

		AwtX.gridBagAdd(pan_config, 0, GridBagConstraints.RELATIVE, 1, 1, 
						GridBagConstraints.EAST, btn_exportCommands,
						MuiStyle.getScaledVerticalInsets(25));
				
			
		//===== Camera Mode
		MuiPanel pan_mode = new MuiPanel(new GridBagLayout());

		AwtX.gridBagAdd(pan_mode, 0, GridBagConstraints.RELATIVE, 1, 1, 
						GridBagConstraints.EAST, dox_mode);
		AwtX.gridBagAdd(pan_mode, 0, GridBagConstraints.RELATIVE, 1, 1, 
						GridBagConstraints.EAST, btn_camCommand[0],
						MuiStyle.getScaledVerticalInsets(25));
				

		// Port must be added before Mode: harvestCameraSettings starts at index 1 to skip it, and
		// showAndTell and setMuiDisable look for the name "Port".
		card = new MuiCard(this,589824);
		card.addCard(ui,"Port","CamPort","Communication", pan_config);
		card.addCard(ui,"Mode","CamMode","Mode", pan_mode);	

		flp_panexp = new MuiFlip();

		swingSetLayout(new BorderLayout());
		swingAdd(BorderLayout.NORTH, card);
		swingAdd(BorderLayout.CENTER, flp_panexp);
		swingAdd(BorderLayout.SOUTH, 
				new MuiBox1(pan_status,3407872));

		// Callers that set NOSHOWANDTELL in flags put off enabling the controls and opening the
		// port.
		if ((flags & NOSHOWANDTELL)==0) showAndTell();

	}




	//==================================================================== 
	//machinery 

	public void showAndTell()
	{
		// Refreshes enablement and opens the port. If the channel is usable while the Port card is
		// still showing, it switches to the Mode card and shows the flip panel. An
		// IllegalArgumentException from the card lookups is ignored.
		setMuiDisable(state);
		rs232open(true);
		try
		{
			if (isChannelOpenOrOffline()
				&& card.getCurrentCardName().equals("Port"))
			{
				card.setCard("Mode");
				flp_panexp.setFlip(true);
			}
		}
		catch (IllegalArgumentException e)
		{}
	}

	protected void harvestCameraSettings(RefString sb, Object[] o)
	{	
		// Snapshots the flip panel, then each card from index 1 upward; the loop has no bound and
		// ends only when getCardComponent throws IllegalArgumentException past the last card.
		snapSettings(sb, o, flp_panexp);
		int i = 1;		// starts after the Port card
		try
		{
			while (true)
				snapSettings(sb, o, card.getCardComponent(i++));
		}
		catch (IllegalArgumentException e)
		{}
	}




	//====================================================================
	//downloader


	protected int camCommand(OutputStream os,
			CameraState state, int commandIndex)
	throws SerialControlException
	{
		// Trigger sequence: set up slow mode, wait for the camera's completion reply, then send
		// the post-capture reads. Any other index does nothing and still returns 0.
		if (commandIndex == 0)
		{
			CamSlowMode();
			WaitForCam();
			PostCaptureSlowMode();
		}

		return 0;
	}

	protected void setMuiDisable(CameraState state_)
	{
		PhotoResearch920State state = (PhotoResearch920State)state_;
		// The mode selector is usable whenever the channel is open or offline. Trigger also needs
		// mode 's', so it is greyed out in both fast modes.
		boolean inpChannel = isChannelOpenOrOffline();
		isChannelOpen();
		dox_mode.setActive(inpChannel,0);
		btn_camCommand[0].setActive(inpChannel && state.mode == 's',0);
		try
		{
			// Re-evaluated on every call, because muiAction sends card switches here.
			flp_panexp.setFlip(!card.getCurrentCardName().equals("Port"));
		}
		catch (IllegalArgumentException e)
		{}
		super.setMuiDisable(state_);
		
	}

	protected void getMuiInput(CameraState state_, Object src)
	{
		PhotoResearch920State state = (PhotoResearch920State)state_;
		// Copies the selector value into the state before the base class gathers its own inputs.
		state.mode = dox_mode.getTheVar().get();
		
		super.getMuiInput(state_, src);
	}

	protected void setMuiInput(CameraState state_)
	{	
		PhotoResearch920State state = (PhotoResearch920State)state_;
		dox_mode.updateVar(state.mode);

		super.setMuiInput(state_);
	}
	
	protected void camDownloadID(CameraState state_)
	throws SerialControlException
	{
		PhotoResearch920State state = (PhotoResearch920State)state_;
		// ConfigCam runs before the base download, so the camera is initialised before the
		// superclass's ID handling; its exceptions propagate.
		ConfigCam();
		super.camDownloadID(state);
	}


	protected int camUploadState(OutputStream os, CameraState state_,
			CameraState oldstate_)
	throws SerialControlException
	{
		PhotoResearch920State state = (PhotoResearch920State)state_;
		PhotoResearch920State oldstate = (PhotoResearch920State)oldstate_;

		// Frames are sent only on the first upload (no old state) or when the mode changed. Every
		// branch begins with CamEndMode, so 'u' only ends the current mode. For example, 'f' to
		// 's' sends the end frame, then the slow-mode frames, then waits for the camera.
		if (oldstate==null || state.mode!=oldstate.mode)
		{

			if (state.mode == 's')
			{
				CamEndMode();
				CamSlowMode();

				WaitForCam();
			}
			if (state.mode == 'f') 
			{
				CamEndMode();
				CamFastMode();
			}
			if (state.mode == 'u') CamEndMode();
		}

		return super.camUploadState(os, state, oldstate);


	}	


	public void muiAction(Object source,Object action,Object arg)
	{
		// Card switches only refresh enablement and return early, skipping muiAction1. Input
		// widgets are read back into the state before the base handling.
		if (source == card)
		{
			setMuiDisable(state);
			return;
		}
		else if (source instanceof MuiInput)
			getMuiInput(source);

		super.muiAction1(source,action);
	}

	public void setState(PhotoResearch920State s)
	{
		// Copies s into the held state object instead of replacing it, so existing references to
		// this.state stay valid. An equal state triggers no update.
		if (this.state.equals(s)) return;
		s.copy(s, this.state);
		super.setCameraState(this.state);
	}

	public PhotoResearch920State getState()
	{
		return (PhotoResearch920State)state.clone();
	}

	//====================================================================
	// serial I/O helper methods

	protected void WriteComPort(byte writebuf[])
	{
		// Polls for and discards anything already received, so the next ReadComPort sees only the
		// reply to this frame. The sent bytes are logged.
		rs232.rcvPollAndQueue();
		rs232.rcvQueueRemoveAllElements();
		rs232.xmt(writebuf);
		logXmt(writebuf);
	}

	protected int ReadComPort(byte writebuf[], int byteExpected)
	throws SerialControlException
	{
		// Default timeout of 10000 ms without new data.
		return ReadComPort(writebuf, byteExpected, 10000);
	}


	protected int ReadComPort(byte writebuf[], int byteExpected,
			int timeoutMillis)
	throws SerialControlException
	{
		// Waits until the received byte count reaches byteExpected. The timeout is measured from
		// the last time the count changed, so a slow but steady reply keeps it alive: with 400 ms,
		// bytes arriving every 300 ms never time out.
		int oldcount=0;
		long timeout =  System.currentTimeMillis();

		while (timeout + timeoutMillis > System.currentTimeMillis())
		{
			rs232.rcvPollAndQueue();
			rs232.rcvMergeElements();

			int count = rs232.rcvHasData();
			if (count >=byteExpected)
				break;

			if (count != oldcount)
			{
				oldcount = count;
				timeout = System.currentTimeMillis();
			}

			// Polls every 10 ms during the first 100 ms after the last new data, then every 25 ms.
			rs232.sleep(System.currentTimeMillis() - timeout < 100
						? 10 : 25);
						
			if (pan_status != null) pan_status.tickle();
		}

		rs232.rcvMergeElements();

		// Nothing received at all gives error -20.
		if (rs232.rcvQueueSize() == 0)
			throw new SerialControlException(
					-20,
					errorMessage(SerialControlException.mesgNoResponse, 
							""));

		// Only the first merged queue element is used. Up to byteExpected bytes of it are copied
		// into writebuf even when it is too short, before the -15 error is thrown.
		byte buf[] = rs232.rcvQueueElementAt(0);
		logRcv(buf);
		rs232.rcvQueueRemoveElementAt(0);

		System.arraycopy((Object)buf,
				0,
				(Object)writebuf,
				0, Math.min(buf.length,
						byteExpected));

		if (buf.length < byteExpected)
			throw new SerialControlException(
					-15,
					errorMessage(SerialControlException.mesgBadResponse,
							"", ""));


		// Returns byteExpected rather than the element length, so any bytes beyond it are dropped.
		return byteExpected;
	}
	


	protected int ReadComPort(byte writebuf[])
	throws SerialControlException
	{
		return ReadComPort(writebuf, writebuf.length);
	}

	private void WaitForCam()
	{
		// Keeps reading 6-byte replies, ignoring errors, until byte 0 is 'C' or byte 1 is 'E', or
		// more than 8000 ms have passed. The deadline is checked only between reads, and each read
		// may itself wait out ReadComPort's 10000 ms timeout. A failed read leaves temp unchanged,
		// or partly filled after a short reply.
		byte temp[] = new byte[6];	
		long timeout = System.currentTimeMillis();
		do 
		{
			try
			{
				ReadComPort(temp);
			}
			catch (SerialControlException e){}

		} while ((System.currentTimeMillis() - timeout <= 8000) &&
		       (!(temp[0] =='C' || temp[1] == 'E')));

	}

	void CamEndMode()
	throws SerialControlException
	{
		// Writes 0x003F to FT_TECVOLTAGE, the same value ConfigCam's late TEC write uses, and
		// reads one reply.
		byte writebuf[] = new byte[6];
		byte readbuf[] = new byte [6];
		
		writebuf[0] = 'H';
		writebuf[1] = (byte) WRITE_FT_REG;
		writebuf[2] = (byte) ((0xFFFF & FT_TECVOLTAGE) >> 8);
		writebuf[3] = (byte) (0xFFFF & FT_TECVOLTAGE);
		writebuf[4] = 0;
		writebuf[5] = 0x3F;
		WriteComPort(writebuf);
		ReadComPort(readbuf);
		return;
	}

	private void PostCaptureSlowMode()
	throws SerialControlException
	{
		byte writebuf[] = new byte[6];
		byte readbuf[] = new byte [6];
		
		// Sends READ_VAL for '9', '1' and '6', each padded with spaces. Byte 0 keeps 'H' across
		// frames, and the replies are read but not used.
		writebuf[0] = 'H';
		writebuf[1] = (byte) READ_VAL;
		writebuf[2] = (byte) '9';
		writebuf[3] = (byte) 0x20;
		writebuf[4] = (byte) 0x20;
		writebuf[5] = (byte) 0x20;
		WriteComPort(writebuf);
		ReadComPort(readbuf);
		
		writebuf[1] = (byte) READ_VAL;
		writebuf[2] = (byte) '1';
		writebuf[3] = (byte) 0x20;
		writebuf[4] = (byte) 0x20;
		writebuf[5] = (byte) 0x20;
		WriteComPort(writebuf);
		ReadComPort(readbuf);
		
		writebuf[1] = (byte) READ_VAL;
		writebuf[2] = (byte) '6';
		writebuf[3] = (byte) 0x20;
		writebuf[4] = (byte) 0x20;
		writebuf[5] = (byte) 0x20;
		WriteComPort(writebuf);
		ReadComPort(readbuf);
		
		return;
	}

	private void CamSlowMode()
	throws SerialControlException
	{
		byte writebuf[] = new byte[6];
		byte readbuf[] = new byte [6];

		// Byte 0 stays 'H' and only bytes 1 to 5 change. Two zero DIRECT_FILTER_CRTL frames are
		// followed by offset 0x84, a read of the control register, writes of 0x21 (CAMCTRL_ICLK |
		// CAMCTRL_M8M16) and then 0x01 (CAMCTRL_M8M16), and the integration frame last.
		writebuf[0] = 'H';
		writebuf[1] = (byte) DIRECT_FILTER_CRTL;
		writebuf[2] = 0x00;
		writebuf[3] = 0x00;
		writebuf[4] = 0x00;
		writebuf[5] = 0x00;
		WriteComPort(writebuf);
		ReadComPort(readbuf);

		writebuf[1] = (byte) DIRECT_FILTER_CRTL;
		writebuf[2] = 0x00;
		writebuf[3] = 0x00;
		writebuf[4] = 0x00;
		writebuf[5] = 0x00;
		WriteComPort(writebuf);
		ReadComPort(readbuf);

		writebuf[1] = (byte) WRITE_FT_REG;
		writebuf[2] = (byte) ((0xFFFF & FT_CAMERAOFFSET) >> 8);
		writebuf[3] = (byte) (0xFFFF & FT_CAMERAOFFSET);
		writebuf[4] = 0;
		writebuf[5] = (byte) 0x84;
		WriteComPort(writebuf);
		ReadComPort(readbuf);

		writebuf[1] = (byte) READ_FT_REG;
		writebuf[2] = (byte) ((0xFFFF & FT_CAMERACTRL) >> 8);
		writebuf[3] = (byte) (0xFFFF & FT_CAMERACTRL);
		writebuf[4] = 0x20;
		writebuf[5] = 0x20;
		WriteComPort(writebuf);
		ReadComPort(readbuf);

		writebuf[1] = (byte) WRITE_FT_REG;
		writebuf[2] = (byte) ((0xFFFF & FT_CAMERACTRL) >> 8);
		writebuf[3] = (byte) (0xFFFF & FT_CAMERACTRL);
		writebuf[4] = 0;
		writebuf[5] = (byte) 0x21;
		WriteComPort(writebuf);
		ReadComPort(readbuf);

		writebuf[1] = (byte) WRITE_FT_REG;
		writebuf[2] = (byte) ((0xFFFF & FT_CAMERACTRL) >> 8);
		writebuf[3] = (byte) (0xFFFF & FT_CAMERACTRL);
		writebuf[4] = 0;
		writebuf[5] = (byte) 0x01;
		WriteComPort(writebuf);
		ReadComPort(readbuf);

		writebuf[1] = (byte) WR_INTEGRATION;
		writebuf[2] = (byte) 0x80;
		writebuf[3] = (byte) 0x01;
		writebuf[4] = (byte) 0x0C;
		writebuf[5] = (byte) 0xA0;
		WriteComPort(writebuf);
		ReadComPort(readbuf);

		return;
		}
		
	private void CamFastMode()
	throws SerialControlException
	{
		byte writebuf[] = new byte[6];
		byte readbuf[] = new byte [6];

		// Sets offset 0x92, writes the integration frame, then clears the control register with
		// CAMCTRL_CLR. Each reply is read and discarded.
		writebuf[0] = 'H';
		writebuf[1] = (byte) WRITE_FT_REG;
		writebuf[2] = (byte) ((0xFFFF & FT_CAMERAOFFSET) >> 8);
		writebuf[3] = (byte) (0xFFFF & FT_CAMERAOFFSET);
		writebuf[4] = 0;
		writebuf[5] = (byte) 0x92;
		WriteComPort(writebuf);
		ReadComPort(readbuf);

		writebuf[1] = (byte) WR_INTEGRATION;
		writebuf[2] = (byte) 0x80;
		writebuf[3] = (byte) 0x00;
		writebuf[4] = (byte) 0x00;
		writebuf[5] = (byte) 0x20;
		WriteComPort(writebuf);
		ReadComPort(readbuf);

		writebuf[1] = (byte) WRITE_FT_REG;
		writebuf[2] = (byte) ((0xFFFF & FT_CAMERACTRL) >> 8);
		writebuf[3] = (byte) (0xFFFF & FT_CAMERACTRL);
		writebuf[4] = 0x00;
		writebuf[5] = (byte) CAMCTRL_CLR;
		WriteComPort(writebuf);
		ReadComPort(readbuf);

		return;
		}

	

	private void ConfigCam() throws SerialControlException
	{
		byte writebuf[] = new byte[1];
		byte writebuf2[] = new byte[6];
		byte readbuf[] = new byte [6];

		// Wakes the camera with a single '5' byte and allows 400 ms without new data for a 6-byte
		// reply. Retry counts 0 to 4 loop again, so up to six attempts are made before the last
		// exception is rethrown.
		RetryConfigCam:
		for (int retry = 0; true;)
		{
			writebuf[0] = '5';
			WriteComPort(writebuf);
			try 
			{
			    ReadComPort(readbuf,6,400);
			}
			catch (SerialControlException e)
			{
				if (retry++ < 5) continue RetryConfigCam;
				throw e;
			}

			// After the camera answers, pauses one second before the main sequence. Failures from
			// here on propagate with no retry.
			rs232.sleep(1000);			
			writebuf2[0] = 'H';
			writebuf2[1] = (byte) RD_VERSION;
			writebuf2[2] = 0x00;
			writebuf2[3] = 0x00;
			writebuf2[4] = 0x00;
			writebuf2[5] = 0x00;
			WriteComPort(writebuf2);
			ReadComPort(readbuf);
	
			writebuf2[1] = (byte) ONE_WIRE_BUS;
			writebuf2[2] = (byte) 'N';
			writebuf2[3] = (byte) 0x20;
			writebuf2[4] = (byte) 0x20;
			writebuf2[5] = (byte) 0x20;
			WriteComPort(writebuf2);
			ReadComPort(readbuf);
	
			writebuf2[1] = (byte) ONE_WIRE_BUS;
			writebuf2[2] = (byte) 'S';
			writebuf2[3] = (byte) 0x20;
			writebuf2[4] = (byte) 0x20;
			writebuf2[5] = (byte) 0x20;
			WriteComPort(writebuf2);
			ReadComPort(readbuf);
	
			writebuf2[1] = (byte) READ_FT_REG;
			writebuf2[2] = (byte) ((0xFFFF & FT_CAMERASTATUS) >> 8);
			writebuf2[3] = (byte) (0xFFFF & FT_CAMERASTATUS);
			writebuf2[4] = 0x20;
			writebuf2[5] = 0x20;
			WriteComPort(writebuf2);
			ReadComPort(readbuf);
	
			// Powers the peripherals, TEC and CCD in that order, each with payload 0x3F.
			writebuf2[1] = (byte) POWER_PERPH;
			writebuf2[2] = (byte) 0x3F;
			writebuf2[3] = (byte) 0x20;
			writebuf2[4] = (byte) 0x20;
			writebuf2[5] = (byte) 0x20;
			WriteComPort(writebuf2);
			ReadComPort(readbuf);
	
			writebuf2[1] = (byte) POWER_TEC;
			writebuf2[2] = (byte) 0x3F;
			writebuf2[3] = (byte) 0x20;
			writebuf2[4] = (byte) 0x20;
			writebuf2[5] = (byte) 0x20;
			WriteComPort(writebuf2);
			ReadComPort(readbuf);
	
			writebuf2[1] = (byte) POWER_CCD;
			writebuf2[2] = (byte) 0x3F;
			writebuf2[3] = (byte) 0x20;
			writebuf2[4] = (byte) 0x20;
			writebuf2[5] = (byte) 0x20;
			WriteComPort(writebuf2);
			ReadComPort(readbuf);
	
			// Reads values '1' to '8', computed as '1' + i for i from 0 to 7.
			for (int i = 0; i < 8; i++)
			{
				writebuf2[1] = (byte) READ_VAL;
				writebuf2[2] = (byte) ('1' + i);
				writebuf2[3] = (byte) 0x20;
				writebuf2[4] = (byte) 0x20;
				writebuf2[5] = (byte) 0x20;
				WriteComPort(writebuf2);
				ReadComPort(readbuf);
			} // for
	
			// No ReadComPort follows this frame; any reply to it is discarded by the next
			// WriteComPort.
			writebuf2[1] = (byte) ONE_WIRE_BUS;
			writebuf2[2] = (byte) 'T';
			writebuf2[3] = (byte) 0x20;
			writebuf2[4] = (byte) 0x20;
			writebuf2[5] = (byte) 0x20;
			WriteComPort(writebuf2);
	

			writebuf2[1] = (byte) READ_VAL;
			writebuf2[2] = (byte) '9';
			writebuf2[3] = (byte) 0x20;
			writebuf2[4] = (byte) 0x20;
			writebuf2[5] = (byte) 0x20;
			WriteComPort(writebuf2);
			ReadComPort(readbuf);

			// Each DIRECT_GAIN_HOME and DIRECT_FILTER_CRTL pair sends 0x02 in byte 3 first, then
			// 0x00.
			writebuf2[1] = (byte) DIRECT_GAIN_HOME;
			writebuf2[2] = (byte) 0x00;
			writebuf2[3] = (byte) 0x02;
			writebuf2[4] = (byte) 0x20;
			writebuf2[5] = (byte) 0x20;
			WriteComPort(writebuf2);
			ReadComPort(readbuf);

			writebuf2[1] = (byte) DIRECT_GAIN_HOME;
			writebuf2[2] = (byte) 0x00;
			writebuf2[3] = (byte) 0x00;
			writebuf2[4] = (byte) 0x20;
			writebuf2[5] = (byte) 0x20;
			WriteComPort(writebuf2);
			ReadComPort(readbuf);
	
			writebuf2[1] = (byte) DIRECT_FILTER_CRTL;
			writebuf2[2] = (byte) 0x00;
			writebuf2[3] = (byte) 0x02;
			writebuf2[4] = (byte) 0x00;
			writebuf2[5] = (byte) 0x00;
			WriteComPort(writebuf2);
			ReadComPort(readbuf);
	
			writebuf2[1] = (byte) DIRECT_FILTER_CRTL;
			writebuf2[2] = (byte) 0x00;
			writebuf2[3] = (byte) 0x00;
			writebuf2[4] = (byte) 0x00;
			writebuf2[5] = (byte) 0x00;
			WriteComPort(writebuf2);
			ReadComPort(readbuf);
	
			writebuf2[1] = (byte) WRITE_FT_REG;
			writebuf2[2] = (byte) ((0xFFFF & FT_TECVOLTAGE) >> 8);
			writebuf2[3] = (byte) (0xFFFF & FT_TECVOLTAGE);
			writebuf2[4] = (byte) 0x00;
			writebuf2[5] = (byte) 0x40;
			WriteComPort(writebuf2);
			ReadComPort(readbuf);
	
			writebuf2[1] = (byte) WRITE_FT_REG;
			writebuf2[2] = (byte) ((0xFFFF & FT_CAMERAGAIN) >> 8);
			writebuf2[3] = (byte) (0xFFFF & FT_CAMERAGAIN);
			writebuf2[4] = (byte) 0x00;
			writebuf2[5] = (byte) CAMGAIN_SLGLOAD;
			WriteComPort(writebuf2);
			ReadComPort(readbuf);
	
			writebuf2[1] = (byte) DIRECT_GAIN_CRTL;
			writebuf2[2] = (byte) 0x00;
			writebuf2[3] = 0;
			writebuf2[4] = (byte) 0x90;
			writebuf2[5] = (byte) 0x40;
			WriteComPort(writebuf2);
			ReadComPort(readbuf);
	
			writebuf2[1] = (byte) WRITE_FT_REG;
			writebuf2[2] = (byte) ((0xFFFF & FT_CAMERAOFFSET) >> 8);
			writebuf2[3] = (byte) (0xFFFF & FT_CAMERAOFFSET);
			writebuf2[4] = (byte) 0x00;
			writebuf2[5] = (byte) 0x92;
			WriteComPort(writebuf2);
			ReadComPort(readbuf);
	
			// Sends the unchanged offset frame (0x92) a second time and reads its reply.
			WriteComPort(writebuf2);
			ReadComPort(readbuf);
	
			// The control register goes 0x20, then 0x21 after the offset changes to 0x84, and
			// finally 0x01 after the TEC write of 0x3F.
			writebuf2[1] = (byte) WRITE_FT_REG;
			writebuf2[2] = (byte) ((0xFFFF & FT_CAMERACTRL) >> 8);
			writebuf2[3] = (byte) (0xFFFF & FT_CAMERACTRL);
			writebuf2[4] = 0;
			writebuf2[5] = (byte) CAMCTRL_ICLK;
			WriteComPort(writebuf2);
			ReadComPort(readbuf);
	
			writebuf2[1] = (byte) WRITE_FT_REG;
			writebuf2[2] = (byte) ((0xFFFF & FT_CAMERAOFFSET) >> 8);
			writebuf2[3] = (byte) (0xFFFF & FT_CAMERAOFFSET);
			writebuf2[4] = (byte) 0x00;
			writebuf2[5] = (byte) 0x84;
			WriteComPort(writebuf2);
			ReadComPort(readbuf);
	
			writebuf2[1] = (byte) WRITE_FT_REG;
			writebuf2[2] = (byte) ((0xFFFF & FT_CAMERACTRL) >> 8);
			writebuf2[3] = (byte) (0xFFFF & FT_CAMERACTRL);
			writebuf2[4] = 0x00;
			writebuf2[5] = (byte) (CAMCTRL_ICLK | CAMCTRL_M8M16);
			WriteComPort(writebuf2);
			ReadComPort(readbuf);
	
			writebuf2[1] = (byte) WRITE_FT_REG;
			writebuf2[2] = (byte) ((0xFFFF & FT_TECVOLTAGE) >> 8);
			writebuf2[3] = (byte) (0xFFFF & FT_TECVOLTAGE);
			writebuf2[4] = (byte) 0x00;
			writebuf2[5] = (byte) 0x3F;
			WriteComPort(writebuf2);
			ReadComPort(readbuf);
	
			writebuf2[1] = (byte) WRITE_FT_REG;
			writebuf2[2] = (byte) ((0xFFFF & FT_CAMERACTRL) >> 8);
			writebuf2[3] = (byte) (0xFFFF & FT_CAMERACTRL);
			writebuf2[4] = 0x00;
			writebuf2[5] = (byte) CAMCTRL_M8M16;
			WriteComPort(writebuf2);
			ReadComPort(readbuf);

			// Returns after one full pass; the labelled loop exists only to retry the wake-up
			// step.
			return;
		}
	}

	// end serial IO helper methods
}
