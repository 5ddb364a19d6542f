/*
 * Provides the settings panel and serial protocol driver for a camera controlled over RS-232 with
 * single-byte commands. The constructor builds input widgets bound to an SMD64K1MState and
 * arranges them on four tabbed cards, with an exposure panel below. getMuiInput copies widget
 * values into the state, and setMuiInput copies them back. camUploadState turns the state into
 * two-byte command packets and sends only the groups that differ from the previous state.
 * camDownloadID and camDownloadState issue one-byte queries through query1 and query, then decode
 * the reply bytes back into state fields. setMuiDisable enables the inputs according to whether
 * the channel is open or offline.
 */
import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.IOException;
import java.io.OutputStream;

class SMD64K1MControl extends CameraControlRS232
{
   /**
    * Tab deck holding the Port, Gain, Mode and Stat panels; its current card name decides whether
    * the exposure panel is shown.
    */
   MuiCard card;
   /**
    * Shows an empty panel when false and the "Exposure & Rate" box when true; it is set to true
    * whenever the current card is not "Port".
    */
   MuiFlip flp_panexp;

	MuiListInput lst_videoGain;
	MuiOnInput on_antiBloom;
	MuiOnInput on_integrateDuringReadout;
	MuiListInput lst_syncMode;
	MuiListInput lst_outputSMA;
	MuiNumInput ni_integrationPeriod;
	MuiNumInput ni_pausePeriod;
   MuiNumInput ni_pixelOffset;

   /**
    * Camera type and firmware revision are display-only: they are filled from camDownloadID, are
    * never written back by getMuiInput, and are never uploaded.
    */
   MuiNumInput ni_cameratype;
   MuiNumInput ni_firmware;
	
public
	// Constructor
SMD64K1MControl(MuiInputee parent_, SMD64K1MState state,
	SerialControlParms defaultParms, String ident_, String cameraSystem, int flags)
{
	super(parent_, state, cameraSystem, defaultParms, 14527, "");

	// The caller's defaultParms object is changed after the super call but before setParms, so the
	// port panel shows 9600 baud with 8 data bits.
	defaultParms.baud = 9600;
	defaultParms.bits = 8;
	defaultParms.parity = 110;
	defaultParms.stopbits = 10;
	defaultParms.flow = 0;

	pck_rs232parm.setParms(defaultParms);

	///////
	//  GUI INPUT
	///////

	MoiFrases menu = new MoiFrases(getClass());
   String idTip = "Identification, as reported by the camera.";
   String statusTip = "Status, as reported by the camera.";
   String manualTip = "See the Dalsa (SMD) camera's manual for more information.";
   String modeTip = "Adjustment of the camera's operating mode.";

   // The range -3275..3276 maps through camUploadState's *5/8 to -2046..2047, which fits the
   // camera's 12-bit signed offset (-2048..2047).
   ni_pixelOffset = new MuiNumInput(
   		/*inputee=*/this,
   		menu,
   		/*label=*/"Pixel Offset",/*tip=*/null,
         new RefIntVar(state.pixelOffset),
			new MoiConstraintLong(-3275L, 3276L, 'i', 4096),
			new MoiStrLong(10), new MoiIncDecLong(1L),
			MuiStyle.intWidth,
			-732889088
			);
   ni_pixelOffset.setTip(menu, modeTip + "  " + manualTip);

	ni_cameratype = new MuiNumInput(
			this, menu, "Camera Type", null,
         new RefIntVar(state.cameraType),null,
         new MoiStrLong(16), null, MuiStyle.intWidth, false, 3);

	ni_firmware = new MuiNumInput(
			this, menu, "Firmware Rev.", null,
         new RefIntVar(state.firmwareRev),null,
         new MoiStrLong(16), null, MuiStyle.intWidth, false, 3);

   ni_cameratype.setTip(menu, idTip + "  " + manualTip);
   ni_firmware.setTip(menu, idTip + "  " + manualTip);

	lst_videoGain = new MuiListInput(
			this, new RefIntVar(state.videoGain),
			menu, "Video Gain",
			MuiStyle.intWidth, true, 0);
	lst_videoGain.addItem(menu, "x1", 1);
	lst_videoGain.addItem(menu, "x4", 4);
	lst_videoGain.fixVar();
   lst_videoGain.setTip(menu, modeTip + "  " + manualTip);

	on_antiBloom = new MuiOnInput(this, new RefIntVar(state.antiBloom),
			-1,
			1,
			menu,
			"Anti-Bloom",
			true, /*eventmask=*/true,
			48);
   on_antiBloom.setTip(menu, modeTip + "  " + manualTip);

	on_integrateDuringReadout = new MuiOnInput(this, new RefIntVar(state.integrateDuringReadout),
			-1,
			1,
			menu,
			"Integrate During Readout",
			true, /*eventmask=*/true,
			48);
   on_integrateDuringReadout.setTip(menu, modeTip + "  " + manualTip);

	lst_syncMode = new MuiListInput(
			this, new RefIntVar(state.syncMode),
			menu, "Sync Mode",
			MuiStyle.intWidth, true, 0);
			// camUploadState sets control bit 3 only for 101 (External), and camDownloadState maps
			// that bit back to 101 or 102.
			lst_syncMode.addItem(menu, "Free Run", 102);
			lst_syncMode.addItem(menu, "External", 101);
			lst_syncMode.fixVar();
   lst_syncMode.setTip(menu, modeTip + "  " + manualTip);

	lst_outputSMA = new MuiListInput(
			this, new RefIntVar(state.outputSMA),
			menu, "SMA Ctrl Bits",
			MuiStyle.intWidth, true, 0);
	// The value's two bits are sent separately: bit 0 goes to control bit 7 and bit 1 goes to
	// control bit 2.
	lst_outputSMA.addItem(menu, "00", 0);
	lst_outputSMA.addItem(menu, "01", 1);
	lst_outputSMA.addItem(menu, "10", 2);
	lst_outputSMA.addItem(menu, "11", 3);
	lst_outputSMA.fixVar();
   lst_outputSMA.setTip(menu, modeTip + "  " + manualTip);

	// The range 0.001..65.535 s is 1..65535 milliseconds, which matches the 16-bit millisecond
	// count that camUploadState sends as two bytes.
	ni_integrationPeriod = new MuiNumInput(
			this, menu, "Integration Period", null,
			new RefDblVar(state.integrationPeriod),
			new MoiConstraintDblTime(0.001, 65.535, 'i', 65536),
			new MoiStrDblTime(102 ,3, MuiStyle.intWidth, 3, 2, 2),
			new MoiIncDecDbl(1.0),
			MuiStyle.intWidth,
			-732889088
			);
   ni_integrationPeriod.setTip(menu, modeTip + "  " + manualTip);

	ni_pausePeriod = new MuiNumInput(
			this, menu, "Pause Period", null,
            new RefDblVar(state.pausePeriod),
			new MoiConstraintDblTime(0.001, 65.535, 'i', 65536),
			new MoiStrDblTime(102, 3, MuiStyle.intWidth, 3, 2, 2),
			new MoiIncDecDbl(1.0),
			MuiStyle.intWidth,
			-732889088
			);
   ni_pausePeriod.setTip(menu, modeTip + "  " + manualTip);

	btn_reset = new MuiButton(this, menu, "Reset Camera",
		MuiStyle.intWidth, 64);

   btn_reset.setTip(menu, modeTip + "  " + manualTip);
   
	///////
	//  CONTROL MUIINPUT WITH CONSTRAINTS
	///////

	getMuiInput(state, null);  
   
   ///////
	//  CONTAINERS
	///////
   
   // Initialize the 'port' panel *first*.
   MuiPanel pan_port = new MuiPanel(new GridBagLayout());
   AwtX.gridBagAdd(pan_port, 0,-1, 1,1, GridBagConstraints.EAST,
   	pck_rs232parm);
   AwtX.gridBagAdd(pan_port, 0,-1, 1,1, GridBagConstraints.EAST,
      lst_ctrlmode);
   AwtX.gridBagAdd(pan_port, 0,-1, 1,1, GridBagConstraints.EAST,
      lst_logging,
		MuiStyle.getScaledVerticalInsets());
   AwtX.gridBagAdd(pan_port, 0,-1, 1,1, GridBagConstraints.EAST,
      btn_exportCommands,
		MuiStyle.getScaledVerticalInsets(25));
   
   // Exposure controls live outside the card deck, in the panel that flp_panexp shows or hides.
   MuiPanel pan_exp = new MuiPanel(new GridBagLayout());
   AwtX.gridBagAdd(pan_exp, 0,-1, 1,1, GridBagConstraints.EAST,
      ni_integrationPeriod, new Insets(0, 0, 0, 0));
   AwtX.gridBagAdd(pan_exp, 0,-1, 1,1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL,
      ni_integrationPeriod.getScrollPot(), new Insets(0, 0, 0, 0));
   AwtX.gridBagAdd(pan_exp, 0,-1, 1,1, GridBagConstraints.EAST,
      ni_pausePeriod);
   AwtX.gridBagAdd(pan_exp, 0,-1, 1,1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL,
      ni_pausePeriod.getScrollPot(), new Insets(0, 0, 0, 0));
   
   MuiPanel pan_gain = new MuiPanel(new GridBagLayout());
   AwtX.gridBagAdd(pan_gain, 0,-1, 1,1, GridBagConstraints.EAST,
      lst_videoGain);
   AwtX.gridBagAdd(pan_gain, 0,-1, 1,1, GridBagConstraints.EAST,
      ni_pixelOffset);
   AwtX.gridBagAdd(pan_gain, 0,-1, 1,1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL,
      ni_pixelOffset.getScrollPot(), new Insets(0, 0, 0, 0));
      
   MuiPanel pan_mode = new MuiPanel(new GridBagLayout());
   AwtX.gridBagAdd(pan_mode, 0,-1, 1,1, GridBagConstraints.EAST,
      lst_syncMode);
   AwtX.gridBagAdd(pan_mode, 0,-1, 1,1, GridBagConstraints.EAST,
      lst_outputSMA);
   AwtX.gridBagAdd(pan_mode, 0,-1, 1,1, GridBagConstraints.EAST,
      on_integrateDuringReadout);
   AwtX.gridBagAdd(pan_mode, 0,-1, 1,1, GridBagConstraints.EAST,
      on_antiBloom);
   
   MuiPanel pan_stat = new MuiPanel(new GridBagLayout());
   AwtX.gridBagAdd(pan_stat, 0,-1, 1,1, GridBagConstraints.EAST, 
      ni_cameratype);
   AwtX.gridBagAdd(pan_stat, 0,-1, 1,1, GridBagConstraints.EAST,
      ni_firmware);
	// The save and load buttons come from the superclass and may be null, so they are added only
	// when they exist.
	if (btn_save != null)
   AwtX.gridBagAdd(pan_stat, 0,-1, 1,1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL,
      btn_save);
	if (btn_load != null)
   AwtX.gridBagAdd(pan_stat, 0,-1, 1,1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL,
      btn_load);
   AwtX.gridBagAdd(pan_stat, 0,-1, 1,1, GridBagConstraints.EAST, 
      btn_reset, MuiStyle.getScaledVerticalInsets(50));

   // Cards are added in order, so getCardComponent(1) is "Port" when harvestCameraSettings walks
   // them by index.
   card = new MuiCard(this, 589824);
   card.addCard(menu, "Port", "CamPort", pan_port, "Communication");
   card.addCard(menu, "Gain", "CamGain", pan_gain, "Exposure & Gain & Offset");
   card.addCard(menu, "Mode", "CamMode", pan_mode, "Timing & Mode");
   card.addCard(menu, "Stat", "CamStat", pan_stat, "Status");

	// Index false holds a blank placeholder so the layout keeps its place while the exposure box
	// is hidden.
	flp_panexp = new MuiFlip();
	flp_panexp.addFlip(false, new MuiPanel());
	flp_panexp.addFlip(true, new MuiBox1(
		menu, "Exposure & Rate", pan_exp, 3407872, 0.5));

	swingSetLayout(new BorderLayout());
	swingAdd("North", card);
	swingAdd("Center", flp_panexp);
	swingAdd("South", new MuiBox1(pan_status, 3407872));

	// Callers that pass NOSHOWANDTELL must call showAndTell themselves before the constraints,
	// enable states and serial port are set up.
	if ((flags & NOSHOWANDTELL) == 0) showAndTell(); 
}
	
	
	
/**
 * Finishes setup after construction: it applies constraints and enable states, then tries to open
 * the serial port. If the channel is open or offline and the user is still on "Port", it moves to
 * "Gain" and shows the exposure box.
 */
public void
showAndTell()
{
	setMuiConstraints(null, state);

	// Enables & Disables
	setMuiDisable(state);
	// Hope that we can open the channel (if the camera was power cycled, we want that).
	rs232open(true);

	try {
		if (isChannelOpenOrOffline() && card.getCurrentCardName().equals("Port"))
		{
			card.setCard("Gain");
			flp_panexp.setFlip(true);
		}
	} catch (IllegalArgumentException e2)
	{
		// Ignored: the current card could not be determined.
	}
}
	
	
// Pre: all objects constructed above have a known parent
@Override
protected void 
harvestCameraSettings(RefString rs, Object[] params)
{
	// First, capture those elements governed by a MuiFlip
	// Next, looks for card decks
	snapSettings(rs, params, flp_panexp);
	// There is no card count, so k rises from 1 until getCardComponent throws
	// IllegalArgumentException; that exception is the normal way the loop ends.
	try {
		for (int k=1; ; k++)
			snapSettings(rs, params, card.getCardComponent(k));
	} catch (IllegalArgumentException e)
	{
		// from getCardComponent, we know k has gone too far.
	}
}

@Override
protected void
setMuiConstraints(Object _channel, CameraState _camstate)
{
	super.setMuiConstraints(_channel, (SMD64K1MState)_camstate);
}


@Override
protected void 
setMuiDisable(CameraState _camstate)
{
	SMD64K1MState state = (SMD64K1MState)_camstate;
	boolean channelOpenish = isChannelOpenOrOffline();
	boolean channelOpen = isChannelOpen();

	// Open and online are the same for the port card.
	lst_videoGain.setActive(channelOpenish, 0);
	on_antiBloom.setActive(channelOpenish, 0);
	on_integrateDuringReadout.setActive(channelOpenish, 0);
	lst_syncMode.setActive(channelOpenish, 0);
	lst_outputSMA.setActive(channelOpenish, 0);
	ni_integrationPeriod.setActive(channelOpenish, 0);
	ni_pausePeriod.setActive(channelOpenish, 0);
	ni_pixelOffset.setActive(channelOpenish, 0);

   // Both identification fields stay non-editable; only the second argument changes with the
   // channel state.
   ni_cameratype.setActive(false, channelOpenish ? 3 : 0);
   ni_firmware.setActive(false, channelOpenish ? 3 : 0);

   // Both paths break, so this runs once; the loop only provides a single place to leave after the
   // exception.
   for (;;)
     try
     {
	   // The exposure panel is shown for every card except "Port".
      flp_panexp.setFlip(
		!card.getCurrentCardName().equals("Port"));
      break;
   } catch (IllegalArgumentException e)
   {
      // Cards behaved badly; leave the flip as it is.
	  break;
   }

	super.setMuiDisable(state);
}
	
   
@Override
protected void getMuiInput(CameraState _camstate, Object source)
{
   SMD64K1MState state = (SMD64K1MState)_camstate;

	// Widget values flow into the state here; getMuiInput(state, null) in the constructor relies
	// on this to align the state with the new widgets.
	state.videoGain = lst_videoGain.getTheVar().get();
	state.antiBloom = on_antiBloom.getTheVar().get();
	state.integrateDuringReadout = on_integrateDuringReadout.getTheVar().get();
	state.syncMode = lst_syncMode.getTheVar().get();
	state.outputSMA = lst_outputSMA.getTheVar().get();
	state.integrationPeriod = ((RefDbl)ni_integrationPeriod.getTheVar()).get();
	state.pausePeriod = ((RefDbl)ni_pausePeriod.getTheVar()).get();
	state.pixelOffset = ((RefInt)ni_pixelOffset.getTheVar()).get();

	super.getMuiInput(_camstate, source);
}

@Override
protected void
setMuiInput(CameraState _camstate)
{
	SMD64K1MState state = (SMD64K1MState)_camstate;

	// cameraType and firmwareRev are pushed to the display here, even though getMuiInput never
	// reads them back.
	lst_videoGain.updateVar(state.videoGain);
	on_antiBloom.updateVar(state.antiBloom);
	on_integrateDuringReadout.updateVar(state.integrateDuringReadout);
	lst_syncMode.updateVar(state.syncMode);
	lst_outputSMA.updateVar(state.outputSMA);
	ni_integrationPeriod.updateVar(state.integrationPeriod);
	ni_pausePeriod.updateVar(state.pausePeriod);
	ni_pixelOffset.updateVar(state.pixelOffset);
   ni_cameratype.updateVar(state.cameraType);
   ni_firmware.updateVar(state.firmwareRev);

	super.setMuiInput(_camstate);
}



/**
 * Command the camera to reset itself.
 * @param oflush encourages you to flush any backlog from the transport.
 */
@Override
protected void
camReset(boolean oflush)
throws SerialControlException
{
   // The reset is the single byte 0x80 with no argument. The 50 ms pause gives the camera time
   // before the superclass reset runs.
   byte[] packet = new byte[1];
   packet[0] = (byte)0x80;
   rs232.xmt(packet);
   logXmt(packet);
   rs232.sleep(50);	// 0.05 s
   super.camReset(oflush);
}


@Override
protected int
camUploadState(OutputStream ostream, CameraState _camstate, CameraState _camstate_old)
throws SerialControlException
{
	SMD64K1MState a = (SMD64K1MState)_camstate;
	SMD64K1MState b = (SMD64K1MState)_camstate_old;

	// With no previous state (b == null), every group below is sent; otherwise only groups whose
	// fields changed are sent.
	if (b == null || a.pixelOffset != b.pixelOffset)
	{
		// Java integer division truncates toward zero. For example, 800*5/8 = 500 = 0x1F4, so 0x88
		// carries 0x4 and 0x84 carries 0x1F. -8 gives -5, which masks to 0xFFB, so the packets
		// carry 0xB and 0xFF. A value of 3 gives 15/8 = 1, and it reads back as 1.
		int offset = (((a.pixelOffset*5)/8)&0xfff);
		byte[] packet = new byte[2];
		packet[0] = (byte)0x88;
		packet[1] = (byte)(offset&0xf);
		send(ostream, packet);

		packet = new byte[2];
		packet[0] = (byte)0x84;
		packet[1] = (byte)((offset>>4)&0xff);
		send(ostream, packet);
	}
	if (b == null
			|| a.outputSMA != b.outputSMA
			|| a.videoGain != b.videoGain
			|| a.antiBloom != b.antiBloom
			|| a.integrateDuringReadout != b.integrateDuringReadout
			|| a.syncMode != b.syncMode)
	{
		// All six mode fields share one control byte, so a change to any of them resends the whole
		// byte built from the current state.
		byte[] packet = new byte[2];
		packet[0] = (byte)0x82;
		packet[1] = 0;
		if ((a.outputSMA&1) != 0)	packet[1] |= (1<<7);
		if (a.videoGain == 4)		packet[1] |= (1<<6);
		// The bit is inverted: it is set when antiBloom is 0. camDownloadState applies the same
		// inversion when it reads the bit back.
		if (a.antiBloom == 0)		packet[1] |= (1<<5);
		if (a.integrateDuringReadout == 1)
									packet[1] |= (1<<4);
		if (a.syncMode == 101)		packet[1] |= (1<<3);
		if ((a.outputSMA&2) != 0)	packet[1] |= (1<<2);
		send(ostream, packet);
	}
	if (b == null || a.integrationPeriod != b.integrationPeriod)
	{
		byte[] packet = new byte[2];
		packet[0] = (byte)0x8f;
		// The double-to-byte cast goes through int, so this keeps the low 8 bits of the
		// millisecond count. For 16.0 s that count is 16000 = 0x3E80, so 0x8f carries 0x80 and
		// 0x8e carries 0x3E.
		packet[1] = (byte)(a.integrationPeriod*1000);
		send(ostream, packet);

		packet = new byte[2];
		packet[0] = (byte)0x8e;
		packet[1] = (byte)((int)(a.integrationPeriod*1000)>>8);
		send(ostream, packet);
	}
	// Encoded exactly like the integration period, using the 0x8b (low) and 0x8a (high) commands.
	if (b == null || a.pausePeriod != b.pausePeriod)
	{
		byte[] packet = new byte[2];
		packet[0] = (byte)0x8b;
		packet[1] = (byte)(a.pausePeriod*1000);
		send(ostream, packet);

		packet = new byte[2];
		packet[0] = (byte)0x8a;
		packet[1] = (byte)((int)(a.pausePeriod*1000)>>8);
		send(ostream, packet);
	}

	// The superclass receives the same pair, so its own fields follow the same changed-or-null
	// rule.
	return super.camUploadState(ostream, a, b);
}


/**
 * A non-null stream receives the raw packet bytes instead of the serial line, and nothing is
 * logged. Without a stream, the bytes are transmitted and logged. An IOException is wrapped with
 * code -22.
 */
private void
send(OutputStream ostream, byte[] packet)
throws SerialControlException
{
	if (ostream != null)
	{
		try {
			ostream.write(packet);
		} catch (IOException e) {
			throw new SerialControlException(-22,
				errorMessage(SerialControlException.mesgIO, e.getMessage()));
		}
	}
	else
	{
		rs232.xmt(packet);
		logXmt(packet);
	}
}


@Override
protected void
camDownloadID(CameraState _specs)
throws SerialControlException
{
	SMD64K1MState a = (SMD64K1MState)_specs;
	// The fields are cleared first so that, if query1 throws, they are left at 0 rather than at a
	// previous camera's values.
	a.cameraType = 0;
	a.firmwareRev = 0;
	a.cameraType = query1(0xC3);
	// Only the low 4 bits of the 0xC5 reply are kept as the revision number.
	a.firmwareRev = query1(0xC5)&0xF;

	super.camDownloadID(a);
}


/**
 * Download camera's current state.
 * @param _camstate specifies the camera and receives a specification of the camera's
 * current state.
 */
@Override
protected void
camDownloadState(CameraState _camstate)
throws SerialControlException
{
	SMD64K1MState a = (SMD64K1MState)_camstate;
	int c = query1(0xC2);		// control register read
	int p1 = query1(0xC4);		// offset register (high) read
	int p2 = query1(0xC8);		// offset register (low) read

	// Bit 7 becomes outputSMA bit 0, and bit 2 shifted right once becomes value 2. For example, c
	// = 0x84 gives 1 + 2 = 3, which reverses the encoding in camUploadState.
	a.outputSMA = ((c&(1<<7))>>7)+((c&(1<<2))>>1);
	a.videoGain = (c&(1<<6))!=0 ? 4 : 1;
	a.antiBloom = (c&(1<<5))!=0 ? 0 : 1;
	a.integrateDuringReadout = (c&(1<<4))!=0 ? 1 : 0;
	a.syncMode = (c&(1<<3))!=0 ? 101 : 102;

	// 12-bit signed offset
	int p = (p1<<4)|p2;
	// Bit 11 is the sign of the 12-bit value. For example, p = 0xFFB has it set, so p becomes -5
	// and pixelOffset becomes -8.
	if ((p&(1<<11)) != 0)
		p |= 0xfffff000;
	else
		p &= 0xfff;
	// This scales by 8/5, the inverse of the upload's 5/8, truncating toward zero. For example,
	// 500 reads back as 800.
	a.pixelOffset = p*8/5;
	
	super.camDownloadState(a);
}


/**
 * Send a 1-byte command to the camera and wait for a 1-byte response.
 * Minor errors are logged and answered with 0.
 */
private int
query1(int cmd)
throws SerialControlException
{
   try
   {
		// A no-response timeout carries code -20, so it is at or below -15 and passes straight
		// through rather than turning into 0.
		return query(cmd);
   }
   catch (SerialControlException e)
   {
		// Serious errors are passed on; otherwise just use a default value.
		if (e.code <= -15)
			throw e;
		else
		{
	    	// Minor failures are posted to the error log and read as 0, so a download continues
	    	// with that field set to 0.
	    	MuiSystem.theErrorLog.post(this, e);
			return 0;
		}
   }
}


/**
 * Send a 1-byte command to the camera and wait for a 1-byte response.
 */
private int
query(int cmd)
throws SerialControlException
{
	// Pending bytes are polled and discarded first, so a stale byte cannot be taken as the reply
	// to this command.
	rs232.rcvPollAndQueue();
	rs232.rcvQueueRemoveAllElements();

    // Send the query and log the transmission
	byte[] packet = new byte[1];
    packet[0] = (byte)cmd;
    rs232.xmt(packet);
    logXmt(packet);

    // Wait for a response
    long timeexit = System.currentTimeMillis() + state.timeout;
    // The loop waits until a reply is queued or state.timeout milliseconds pass. It polls every 1
    // ms and tickles the status panel so the display stays alive.
    while (timeexit > System.currentTimeMillis()
		&& 0 >= rs232.rcvQueueSize())
    {
		rs232.sleep(1);
		if (rs232.rcvPollAndQueue()) break;
		if (pan_status != null) pan_status.tickle();
    }

    // Take the first received packet
	byte[] bytes;
    // An empty queue at this point means the wait timed out; the error message names the command
    // in hexadecimal.
    if (rs232.rcvQueueSize() > 0)
		bytes = rs232.rcvQueueElementAt(0);
    else throw new SerialControlException(-20,
		errorMessage(SerialControlException.mesgNoResponse,
		Integer.toString(cmd,16)));

    // Log response
    logRcv(bytes);

    // Flush the message - this is uniquely our responsibility (since we don't pass the
    // bytes off to a different parser thread).
    rs232.rcvQueueRemoveElementAt(0);
    
	// The byte is masked so the result is always 0..255, never a negative value from sign
	// extension.
	return bytes[0] & 0xff;
}


@Override
public void
muiAction(Object a, Object b, Object c)
{
	// Switching cards only re-evaluates enable states and the exposure flip; it does not read
	// inputs or send anything.
	if (a == card)
	{
		setMuiDisable(state);
		return;
	}
	// Input events first update the state from the widgets, then pass to the superclass handler.
	if (a instanceof MuiInput)	getMuiInput(a);
	super.muiAction1(a, b);
}


public void setState(SMD64K1MState a)
{
	// An equal state is ignored, so nothing is copied or resent.
	if (state.equals(a))
	{
		return;
	}
	else
	{
		// copy(a, state) writes a's fields into this control's state before the superclass takes
		// the new state.
		a.copy(a, state);
		super.setCameraState(a);
	}
}


public SMD64K1MState getState()
{
	// The result is state.clone() cast to this camera's state type.
	return (SMD64K1MState)state.clone();
}


}
