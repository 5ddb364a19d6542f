/*
 * Builds the settings panel for a CIS camera controlled over RS-232 and sends its settings to the
 * camera as text commands. The constructor binds mode, exposure and line-rate inputs to a
 * TichawaCISState and lays them out on cards, with a flip panel for the exposure box. Unless
 * suppressed, it then opens the port through showAndTell. User edits pass through muiAction into
 * getMuiInput, and the constraint pass ties exposure to line rate. camUploadState sends only
 * changed fields through send, which retries and sorts errors, and send1, which writes to a stream
 * or waits for the camera's prompt.
 */
import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.IOException;
import java.io.OutputStream;

class TichawaCISControl extends CameraControlRS232
	{
	/**
	 * Holds the Port, Gain, Mode and Misc panels; the name of the current card decides whether the
	 * exposure box is shown.
	 */
	MuiCard card;
	/**
	 * Has two faces: false is an empty panel and true is the Exposure & Rate box.
	 */
	MuiFlip flp_panexp;
	MuiNumInput ni_exposure;
	MuiNumInput ni_linerate;
	MuiListInput lst_testpattern;
	MuiListInput lst_triggermode;
	// adjuncts to CameraControlRS232
	String cameraModel;

	public
	TichawaCISControl(
		MuiInputee owner,
		TichawaCISState state,
		SerialControlParms parms,
		String pathKey,
		String cameraModel,
		SerialControl theSerialControl,
		int style)
		{
		super(owner,state,pathKey,parms,14527,"",theSerialControl);
		this.cameraModel = cameraModel;
		// Fixed port settings overwrite whatever the caller put in parms, and pck_rs232parm is
		// loaded only afterwards, so the port panel shows these values.
		parms.baud = 9600;
		parms.bits = 8;
		parms.parity = 'n';
		parms.stopbits = 10;
		parms.flow = 0;
		pck_rs232parm.setParms(parms);

		MoiFrases frases = new MoiFrases(getClass());
		String tip_identification = "Identification, as reported by the camera.";
		String tip_status = "Status, as reported by the camera.";
		String tip_manual = "See the Tichawa camera's manual for more information.";
		String tip_mode = "Adjustment of the camera's operating mode.";

		// CAMERA MODE -----------------------------------------------

		lst_testpattern = new MuiListInput(
			this,new RefIntVar(state.testpattern),frases,
			"Test Pattern",
			MuiStyle.intWidth,true,0);
		lst_testpattern.addItem(frases,"Disabled",0);
		lst_testpattern.addItem(frases,"Enabled",1);
		lst_testpattern.fixVar();
		lst_testpattern.setTip(frases,tip_mode+"  "+tip_manual);

		lst_triggermode = new MuiListInput(
			this,new RefIntVar(state.triggermode),frases,
			"CIS Mode",
			MuiStyle.intWidth,true,0);
		// Items carry the character codes of 'f' and 't' as their int values; camUploadState sends
		// M0 for 'f' and M1 for any other value.
		lst_triggermode.addItem(frases,"Free-run",(int)'f');
		lst_triggermode.addItem(frases,"Trigged",(int)'t');
		lst_triggermode.fixVar();
		lst_triggermode.setTip(frases,tip_mode+"  "+tip_manual);

		// EXPOSURE & RATE -----------------------------------------------

		ni_exposure = new MuiNumInput(
			this,frases,"Exposure",null,new RefDblVar(state.exposure),
			new MoiConstraintDblTime(.001,20.),
			new MoiStrDblTime((int)'f',3,MuiStyle.intWidth,
				7,2,2),
			new MoiIncDecDbl(1.),
			MuiStyle.intWidth, -732889088);
		ni_exposure.setTip(frases,tip_mode+"  "+tip_manual);

		ni_linerate = new MuiNumInput(
			this,frases,"Line Rate",null,new RefDblVar(state.linerate),
			new MoiConstraintDblFreq(.1,25.),
			new MoiStrDblFreq((int)'f',3,MuiStyle.intWidth,
				786439,524288,524288),
			new MoiIncDecDbl(1.),
			MuiStyle.intWidth, -732889088);
		ni_linerate.setTip(frases,tip_mode+"  "+tip_manual);

		// ------------------------------------------------------------

		getMuiInput(state,null);
		setMuiConstraints(null,state);

		// PORT ---------------------------------------

		MuiPanel pan_port = new MuiPanel(new GridBagLayout());
		AwtX.gridBagAdd(pan_port,0,GridBagConstraints.RELATIVE, 1,1,
			GridBagConstraints.EAST, pck_rs232parm);
		AwtX.gridBagAdd(pan_port,0,GridBagConstraints.RELATIVE, 1,1,
			GridBagConstraints.EAST, lst_ctrlmode);
		AwtX.gridBagAdd(pan_port,0,GridBagConstraints.RELATIVE, 1,1,
			GridBagConstraints.EAST, ni_retries);
		AwtX.gridBagAdd(pan_port,0,GridBagConstraints.RELATIVE, 1,1,
			GridBagConstraints.EAST, ni_throttle);
		AwtX.gridBagAdd(pan_port,0,GridBagConstraints.RELATIVE, 1,1,
			GridBagConstraints.EAST, lst_logging, MuiStyle.getScaledVerticalInsets());
		AwtX.gridBagAdd(pan_port,0,GridBagConstraints.RELATIVE, 1,1,
			GridBagConstraints.EAST, btn_exportCommands, MuiStyle.getScaledVerticalInsets(25));

		// EXPOSBOX ---------------------------------------

		MuiPanel pan_exposbox = new MuiPanel(new GridBagLayout());
		AwtX.gridBagAdd(pan_exposbox,0,GridBagConstraints.RELATIVE, 2,1,
			1.,0.,GridBagConstraints.EAST, ni_exposure);
		AwtX.gridBagAdd(pan_exposbox,0,GridBagConstraints.RELATIVE, 2,1,
			1.,0.,GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, ni_exposure.getScrollPot(),
				new Insets(0,0,0,0));

		// GAINBOX (left empty) ---------------------------------------

		MuiPanel pan_gainbox = new MuiPanel(new GridBagLayout());

		// MODEBOX ---------------------------------------

		MuiPanel pan_modebox = new MuiPanel(new GridBagLayout());
		AwtX.gridBagAdd(pan_modebox,0,GridBagConstraints.RELATIVE, 2,1,
			GridBagConstraints.EAST, ni_linerate);
		AwtX.gridBagAdd(pan_modebox,0,GridBagConstraints.RELATIVE, 2,1,
			GridBagConstraints.EAST, lst_triggermode);

		// MISCBOX ---------------------------------------

		MuiPanel pan_miscbox = new MuiPanel(new GridBagLayout());
		AwtX.gridBagAdd(pan_miscbox,0,GridBagConstraints.RELATIVE, 2,1,
			GridBagConstraints.EAST, lst_testpattern);

		// CARD ---------------------------------------

		card = new MuiCard(this,589824);
		// Cards are added in the order Port, Gain, Mode, Misc, and the Gain card holds an empty
		// panel.
		card.addCard(frases,"Port",	"CamPort",pan_port,"Communication");
		card.addCard(frases,"Gain",	"CamGain",pan_gainbox,"Gain");
		card.addCard(frases,"Mode",	"CamMode",pan_modebox,"Mode");
		card.addCard(frases,"Misc","CamMisc",pan_miscbox,"Miscellaneous");

		// FINISH ---------------------------------------

		flp_panexp = new MuiFlip();
		flp_panexp.addFlip(false,new MuiPanel());
			//dummy shown while the Port card is up
		flp_panexp.addFlip(true,new MuiBox1(frases,"Exposure & Rate",pan_exposbox,3407872,0.5));

		// Card selector on top, exposure flip in the middle and status panel at the bottom.
		swingSetLayout(new BorderLayout());
		swingAdd("North",card);
		swingAdd("Center",flp_panexp);
		swingAdd("South",new MuiBox1(pan_status,3407872));

		// With the NOSHOWANDTELL bit set in style, the port stays closed until showAndTell is
		// called.
		if((style & NOSHOWANDTELL)==0)
			showAndTell();
		}
	/**
	 * Sets enable state to match the channel, then opens the port. If the channel is open or
	 * offline while the Port card is showing, it moves to the Gain card and shows the exposure
	 * box. IllegalArgumentException from the card lookups is swallowed.
	 */
	public void
	showAndTell()
		{
		setMuiDisable(state);
		rs232open(true);
		try {
			if(isChannelOpenOrOffline() && card.getCurrentCardName().equals("Port"))
				{
				card.setCard("Gain");
				flp_panexp.setFlip(true);
				}
			}
		catch(IllegalArgumentException e) {}
		}
	/**
	 * Snapshots the exposure flip panel, then each card component from index 1 upward; the loop
	 * has no bound and stops only when getCardComponent throws IllegalArgumentException.
	 */
	protected void
	harvestCameraSettings(RefString buff, Object[] parms)
		{
		snapSettings(buff,parms,flp_panexp);
		for(int ix = 1;; ix++)
			try { snapSettings(buff,parms,card.getCardComponent(ix)); }
			catch(IllegalArgumentException e) { break; }
		}
	/**
	 * The four camera inputs are active only while the channel is open or offline, and the flip
	 * shows the exposure box on every card except Port; muiAction calls this on every card change.
	 */
	protected void
	setMuiDisable(CameraState state0)
		{
		TichawaCISState state = (TichawaCISState)state0;
		boolean opened = isChannelOpenOrOffline();
		isChannelOpen();

		ni_linerate.setActive(opened,0);
		ni_exposure.setActive(opened,0);
		lst_triggermode.setActive(opened,0);
		lst_testpattern.setActive(opened,0);
		try { flp_panexp.setFlip(!card.getCurrentCardName().equals("Port")); }
		catch(IllegalArgumentException e) {}

		super.setMuiDisable(state);
		}
	protected void
	setStateConstraints(Object source, CameraState state0)
		{
		super.setStateConstraints(source,(TichawaCISState)state0);
		}
	protected void
	setMuiConstraints(Object source, CameraState state0)
		{
		TichawaCISState state = (TichawaCISState)state0;

		// Exposure may not exceed one line period, 1/linerate. A line-rate change clips exposure;
		// an exposure change sets the line rate so the period equals exposure. With no source
		// both run, so the period ends equal to exposure: defaults 0.1 and 5 give period 10, so
		// linerate becomes 0.2.
		if((source==null || source==ni_linerate)
			&& state.exposure > 1./state.linerate)
			state.exposure = 1./state.linerate;
		if((source==null || source==ni_exposure)
			&& 1./state.linerate != state.exposure)
			state.linerate = 1./state.exposure;

		// The base class runs after the exposure and line-rate pair is settled, so its constraints
		// see the adjusted values.
		super.setMuiConstraints(source,state0);
		}
	/**
	 * Copies input values into state, the reverse of setMuiInput; the number inputs hold RefDbl
	 * values and the lists hold int variables.
	 */
	protected void
	getMuiInput(CameraState state0, Object src)
		{
		TichawaCISState state = (TichawaCISState)state0;
		state.exposure		= ((RefDbl)ni_exposure.getTheVar()).get();
		state.linerate		= ((RefDbl)ni_linerate.getTheVar()).get();
		state.triggermode	= lst_triggermode.getTheVar().get();
		state.testpattern	= lst_testpattern.getTheVar().get();
		super.getMuiInput(state,src);
		}
	protected void
	setMuiInput(CameraState state0)
		{
		TichawaCISState state = (TichawaCISState)state0;
		lst_testpattern.updateVar(state.testpattern);
		lst_triggermode.updateVar(state.triggermode);
		ni_linerate.updateVar(state.linerate);
		ni_exposure.updateVar(state.exposure);
		super.setMuiInput(state);
		}
	/**
	 * With no old state every setting is sent; otherwise only the fields that differ. The order is
	 * test pattern, trigger mode, line rate, exposure, then the base class's commands, whose
	 * result is returned.
	 */
	protected int
	camUploadState(OutputStream oStreamv, CameraState newState0, CameraState oldState0)
		throws SerialControlException		
		{
		TichawaCISState newState = (TichawaCISState)newState0;
		TichawaCISState oldState = (TichawaCISState)oldState0;

		if(oldState0==null || newState.testpattern != oldState.testpattern)
			{
			// The test pattern goes out twice, once with a comma after T and once without.
			send(oStreamv,"T,"+Integer.toString(newState.testpattern));
			send(oStreamv,"T"+Integer.toString(newState.testpattern));
			}
		if(oldState0==null || newState.triggermode != oldState.triggermode)
			send(oStreamv,"M"+(newState.triggermode==(int)'f'?"0":"1"));
		// Line rate and exposure are sent multiplied by 1000 and rounded: linerate 0.2 sends F200
		// and exposure 5 sends E5000.
		if(oldState0==null || newState.linerate != oldState.linerate)
			send(oStreamv,"F"+Integer.toString(IntX.round(newState.linerate*1000.)));
		if(oldState0==null || newState.exposure != oldState.exposure)
			send(oStreamv,"E"+Integer.toString(IntX.round(newState.exposure*1000.)));

		return super.camUploadState(oStreamv,newState,oldState);
		}
	/**
	 * Retries only on the port path (null stream), up to state.retries extra attempts, so retries
	 * 2 allows at most 3 tries. After that, codes at or below -15 are rethrown; these include the
	 * -15, -20 and -22 raised by send1. A higher code is posted to the error log and the command
	 * is dropped.
	 */
	protected void
	send(OutputStream oStreamv, String cmd)
		throws SerialControlException
		{
		for(int retry=state.retries;;)
			try { send1(oStreamv,cmd); break; }
			catch(SerialControlException e)
				{
				if(oStreamv==null && retry > 0)
					{ retry--; continue; }
				if(e.code <= -15)
					throw e;
				MuiSystem.theErrorLog.post(this,e);
				break;
				}
		}
	protected void
	send1(OutputStream oStreamv, String cmd)
		throws SerialControlException
		{
		String resp;
		if(oStreamv != null)		//write straight to the stream
			{
			// The stream path writes the command plus CR and waits for no reply; an IOException
			// becomes code -22.
			try { oStreamv.write(StringX.getLowBytes(cmd+"\r")); }
			catch(IOException e)
				{ throw new SerialControlException(-22,
					errorMessage(SerialControlException.mesgIO,e.getMessage())); }			
			}
		else							//send over the port and wait for the prompt
			{
			// Draining pending input first keeps stale bytes from being read as this command's
			// reply.
			rs232.rcvPollAndQueue();
			rs232.rcvQueueRemoveAllElements();
			rs232.xmt(StringX.getLowBytes(cmd+"\r"));
			logXmt(cmd+"\r");
			long time0=System.currentTimeMillis();
			// Polls until the reply holds the CR LF colon prompt or state.timeout ms pass,
			// sleeping 10 ms during the first 100 ms and 25 ms after that.
			while(time0+state.timeout > System.currentTimeMillis())
				{
				rs232.rcvPollAndQueue();
				rs232.rcvMergeElements();
				if(rs232.rcvHasString("\r\n:")) break;
				long dt = System.currentTimeMillis()-time0;
				rs232.sleep(dt<100L ? 10 : 25);
				if(pan_status != null) pan_status.tickle();
				}
			rs232.rcvMergeElements();
			// An empty queue throws -20. Otherwise the first merged element must end with the
			// prompt or -15 is thrown, which also covers a timeout with partial data.
			if(rs232.rcvQueueSize()==0)
				throw new SerialControlException(-20,
					errorMessage(SerialControlException.mesgNoResponse,cmd));
			resp = new String(rs232.rcvQueueElementAt(0));
			rs232.rcvQueueRemoveElementAt(0);
			logRcv(resp);
			if(!resp.endsWith("\r\n:"))
				throw new SerialControlException(-15,
					errorMessage(SerialControlException.mesgBadResponse,cmd,resp));
			return;
			}
		}
	public void
	muiAction(Object source, Object detail, Object effect)
		{
		// A card switch only refreshes enable state and the flip; input events are read into state
		// before muiAction1 handles them.
		if(source == card)
			{
			setMuiDisable(state);
			return;
			}
		if(source instanceof MuiInput) getMuiInput(source);
		muiAction1(source,detail);
		}
	public void
	muiAction1(Object source, Object detail)
		{
		super.muiAction1(source,detail);
		}
	/**
	 * Does nothing when equal. Otherwise it copies state0's fields into this control's own state
	 * object and passes that object on, so the caller keeps its own instance.
	 */
	public void
	setState(TichawaCISState state0)
		{
		if(this.state.equals(state0)) return;
		state0.copy(state0,this.state);
		super.setCameraState(this.state);
		}
	/**
	 * Returns a clone rather than the live state object.
	 */
	public TichawaCISState
	getState()
		{
		return (TichawaCISState)state.clone();
		}
	}
