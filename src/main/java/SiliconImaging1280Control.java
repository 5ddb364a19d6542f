/*
 * Provides the serial-link control panel for a camera with a 1280 by 1022 sensor area: it builds
 * the input controls, keeps a SiliconImaging1280State consistent, encodes that state as short text
 * commands, and decodes the camera's replies back into the same fields. Edits flow from the
 * controls into the state through getMuiInput, are reconciled by setStateConstraints (null source
 * means "check everything"), and return to the controls through setMuiInput. camUploadState
 * compares the new state with the previous one and sends only the command groups whose fields
 * changed. camDownloadDataStream applies the inverse of each encoding. infoLinePeriod and gainlist
 * are the shared timing and gain tables used by both directions.
 */
import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.OutputStream;
import java.util.StringTokenizer;

class SiliconImaging1280Control extends SiliconImagingClass1Control
{
	public SiliconImaging1280Control(MuiInputee inputee, SiliconImaging1280State state, SerialControlParms ip,
			String channel, String variant, String props, SerialControl control, int flags)
	{super(inputee, state, ip, channel, variant, props, control, flags);

		// do before construction of gui controls
	if (variant.indexOf("RGB")>=0) state.subsampleMode = 'c';
	else state.subsampleMode = 'm';

	MoiFrases frases = new MoiFrases(getClass());

	String tipid = "Identification, as reported by the camera.";
	String tipstatus = "Status, as reported by the camera.";
	String tipbot = "See the Silicon Imaging camera's manual for more information.";
	String tipmode = "Adjustment of the camera's operating mode.";

	//
	// Gui Components
	//
	ni_pixelclk = new MuiNumInput(this, frases,"Pixel Clock",null,  new RefDblVar(state.pixelclk),
		new MoiConstraintDblFreq(20.0,60.0), new MoiStrDblFreq(102,3,MuiStyle.intWidth,24*64*1024,1024*1024,1024*1024),
		new MoiIncDecDbl(1.0),
		MuiStyle.intWidth,-1069481984);
	ni_pixelclk.setTip(frases,tipmode+"  "+tipbot);

	ni_gain = new MuiNumInput(this, frases,"Gain",null,  new RefDblVar(state.gain), 
		new MoiConstraintDbl(1.0,10.69), 
		new MoiStrDbl(102,3,MuiStyle.intWidth),
		new MoiIncDecDbl(1.0),
		MuiStyle.intWidth,-1069481984);
	ni_gain.setTip(frases,tipmode+"  "+tipbot);

	// The AOI inputs move in steps of 2 and keep even values. Left and top stop two short of the
	// 1280 and 1022 edges, so at least a 2-pixel width or height remains.
	ni_aoiLeft = new MuiNumInput(this, frases,"AOI Left",null,  new RefIntVar(state.aoiLeft),
		new MoiConstraintLongMod(0L,1280-2,2L), new MoiStrLong(10),
		new MoiIncDecLong(2L),
		MuiStyle.intWidth,-1069481984);
	ni_aoiWidth = new MuiNumInput(this, frases,"AOI Width",null,  new RefIntVar(state.aoiWidth),
		new MoiConstraintLongMod(2L,1280L,2L), new MoiStrLong(10),
		new MoiIncDecLong(2L),
		MuiStyle.intWidth,-1069481984);
	ni_aoiTop = new MuiNumInput(this, frases,"AOI Top",null,  new RefIntVar(state.aoiTop),
		new MoiConstraintLongMod(0L,1022-2,2L), new MoiStrLong(10),
		new MoiIncDecLong(2L),
		MuiStyle.intWidth,-1069481984);
	ni_aoiHeight = new MuiNumInput(this, frases,"AOI Height",null,  new RefIntVar(state.aoiHeight),
		new MoiConstraintLongMod(2L,1022L,2L), new MoiStrLong(10),
		new MoiIncDecLong(2L),
		MuiStyle.intWidth,-1069481984);
	ni_aoiLeft.setTip(frases,tipmode+"  "+tipbot);
	ni_aoiTop.setTip(frases,tipmode+"  "+tipbot);
	ni_aoiWidth.setTip(frases,tipmode+"  "+tipbot);
	ni_aoiHeight.setTip(frases,tipmode+"  "+tipbot);

	// Frame height gets no increment/decrement helper and is never made editable in setMuiDisable.
	// It changes only as a side effect of the AOI height or frame period rules in
	// setStateConstraints.
	ni_frameHeight = new MuiNumInput(this, frases,"Frame Height",null,  new RefIntVar(state.frameHeight),
		new MoiConstraintLong(2L,64*64-1), new MoiStrLong(10),
		null,
		MuiStyle.intWidth, -1069547520);
	ni_frameHeight.setTip(frases,tipmode+"  "+tipbot);

	ni_blackLevel = new MuiNumInput(this, frases,"Black Level",null,  new RefIntVar(state.blackLevel),
		new MoiConstraintLong(0L,127L), new MoiStrLong(10),
		new MoiIncDecLong(1L),
		MuiStyle.intWidth,-1069481984);
	ni_blackLevel.setTip(frases,tipmode+"  "+tipbot);

	ni_blackLevelFine = new MuiNumInput(this, frases,"Black Balance",null,  new RefIntVar(state.blackLevelFine),
		new MoiConstraintLong(0L,127L), new MoiStrLong(10),
		new MoiIncDecLong(1L),
		MuiStyle.intWidth,-1069481984);
	ni_blackLevelFine.setTip(frases,tipmode+"  "+tipbot);

      // The item values carry the subsample factor in the low nibble. infoLinePeriod divides by
      // (subsample & 0x0F), so 0x101 gives a divisor of 1 and 0x202 a divisor of 2.
      lst_subsample = new MuiListInput(this, new RefIntVar(state.subsample),frases,"Subsample",MuiStyle.intWidth,true,0);
	lst_subsample.addItem(frases,"Disabled",0x101);
	lst_subsample.addItem(frases,"2 \u00d7 2",0x202);
	lst_subsample.fixVar();
	lst_subsample.setTip(frases,tipmode+"  "+tipbot);

      // The 'm' and 'c' codes are mapped by camUploadState to the "06c" and "024" suffixes of the
      // ly7 command.
      lst_subsampleMode = new MuiListInput(this, new RefIntVar(state.subsampleMode),frases,"Subsample Mode",MuiStyle.intWidth,true,0);
	lst_subsampleMode.addItem(frases,"Monochrome",'m');
	lst_subsampleMode.addItem(frases,"Color",'c');
	lst_subsampleMode.fixVar();
	lst_subsampleMode.setTip(frases,tipmode+"  "+tipbot);

      // 'c' and 's' are tested throughout: 'c' measures exposure in line periods, and 's' measures
      // it in pixel-clock periods and enables the trigger button.
      lst_videoMode = new MuiListInput(this, new RefIntVar(state.videoMode),frases,"Shutter Mode",MuiStyle.intWidth,true,0);
	lst_videoMode.addItem(frases,"Rolling",'c');
	lst_videoMode.addItem(frases,"Triggered",'s');
	lst_videoMode.fixVar();
	lst_videoMode.setTip(frases,tipmode+"  "+tipbot);

      // The index 0 to 3 chosen here becomes the second character after "ly0" in the rolling-mode
      // command, e.g. 2 sends "ly0205".
      lst_rollingMode = new MuiListInput(this, new RefIntVar(state.rollingMode),frases,"Shutter Slope",MuiStyle.intWidth,true,0);
	lst_rollingMode.addItem(frases,"Single Slope",0);
	lst_rollingMode.addItem(frases,"Dual Slope 1",1);
	lst_rollingMode.addItem(frases,"Dual Slope 2",2);
	lst_rollingMode.addItem(frases,"Dual Slope 3",3);
	lst_rollingMode.fixVar();
	lst_rollingMode.setTip(frases,tipmode+"  "+tipbot);

	ni_exposure = new MuiNumInput(this, frases,"Exposure",
		"Short Exposure",new RefDblVar(state.exposure),
		new MoiConstraintDblTime(0.0,200.0,'i',2*1024), 
		new MoiStrDblTime(102,3,MuiStyle.intWidth,7,2,2),
		new MoiIncDecDbl(1.0),
		MuiStyle.intWidth,-732889088);
	ni_exposure.setTip(frases,tipmode+"  "+tipbot);

	ni_framePeriod = new MuiNumInput(this, frases,"Frame Period",null,  new RefDblVar(state.framePeriod),
		new MoiConstraintDblTime(0.0,200.0,'i',2*1024), 
		new MoiStrDblTime(102,3,MuiStyle.intWidth,
			131079,2,2),
		new MoiIncDecDbl(1.0),
		MuiStyle.intWidth,-1069481984);
	ni_framePeriod.setTip(frases,tipmode+"  "+tipbot);

	on_factoryBlackLevel = new MuiOnInput(this, new RefIntVar(state.factoryBlackLevel),-1,1,
		frases, "Factory Black Level",true,true,
		48);

	btn_trigger = new MuiButton(this, frases, "Trigger",MuiStyle.intWidth,
		32832);
      btn_trigger.setTip(frases,tipmode+"  "+tipbot);

      //--------------------------------------------------------------
      // sync gui controls to state
      //--------------------------------------------------------------

   getMuiInput(state,null);
   setStateConstraints(null,state);

   //------------------------------------------------------------------------
   // assemble window elements into panels
   //------------------------------------------------------------------------
   MuiPanel panport = new MuiPanel(new GridBagLayout());
   AwtX.gridBagAdd(panport,0,-1,1,1,GridBagConstraints.EAST,pck_rs232parm);
   AwtX.gridBagAdd(panport,0,-1,1,1,GridBagConstraints.EAST,lst_ctrlmode);
   AwtX.gridBagAdd(panport,0,-1,1,1,GridBagConstraints.EAST,ni_retries);
   AwtX.gridBagAdd(panport,0,-1,1,1,GridBagConstraints.EAST,
	 lst_logging,	MuiStyle.getScaledVerticalInsets(50));
   AwtX.gridBagAdd(panport,0,-1,1,1,GridBagConstraints.EAST,
	 btn_exportCommands,	MuiStyle.getScaledVerticalInsets(25));

   MuiPanel panaoi = new MuiPanel(new GridBagLayout());
   AwtX.gridBagAdd(panaoi,0,-1,2,1,
	GridBagConstraints.EAST,ni_aoiLeft);
   AwtX.gridBagAdd(panaoi,0,-1,2,1,
	GridBagConstraints.EAST,ni_aoiWidth);
   AwtX.gridBagAdd(panaoi,0,-1,2,1,
	GridBagConstraints.EAST,ni_aoiTop);
   AwtX.gridBagAdd(panaoi,0,-1,2,1,
	GridBagConstraints.EAST,ni_aoiHeight);
   AwtX.gridBagAdd(panaoi,0,-1,2,1,
	GridBagConstraints.EAST,lst_subsample);
   AwtX.gridBagAdd(panaoi,0,-1,2,1,
	GridBagConstraints.EAST,lst_subsampleMode);

   MuiPanel panmode = new MuiPanel(new GridBagLayout());
   AwtX.gridBagAdd(panmode,0,-1,2,1,GridBagConstraints.EAST,lst_videoMode);
   AwtX.gridBagAdd(panmode,0,-1,2,1,GridBagConstraints.EAST,lst_rollingMode);
   AwtX.gridBagAdd(panmode,0,-1,2,1,GridBagConstraints.EAST,ni_pixelclk);
   // The trigger button is left off the Mode panel when the props string contains "NoTrigger". The
   // button is still created, and setMuiDisable still manages it.
   if (props.indexOf("NoTrigger")<0) 
   {  AwtX.gridBagAdd(panmode,1,-1,1,1,
		GridBagConstraints.WEST,
		btn_trigger,	MuiStyle.getScaledVerticalInsets(50));
   }

   MuiPanel pancorrect = new MuiPanel(new GridBagLayout());
   AwtX.gridBagAdd(pancorrect,0,-1,1,1,
	GridBagConstraints.EAST,ni_gain);
   AwtX.gridBagAdd(pancorrect,0,-1,1,1,
	GridBagConstraints.EAST,ni_blackLevel);
   AwtX.gridBagAdd(pancorrect,0,-1,1,1,
	GridBagConstraints.EAST,ni_blackLevelFine);
   AwtX.gridBagAdd(pancorrect,0,-1,1,1,
	GridBagConstraints.EAST,on_factoryBlackLevel);

   MuiPanel panid = new MuiPanel(new GridBagLayout());
   AwtX.gridBagAdd(panid,0,-1,1,1,
	GridBagConstraints.EAST,txt_firmware);
   AwtX.gridBagAdd(panid,0,-1,1,1,
	GridBagConstraints.EAST,txt_sensortag);
   AwtX.gridBagAdd(panid,0,-1,1,1,
	GridBagConstraints.EAST,txt_configcode);
   AwtX.gridBagAdd(panid,0,-1,1,1,
	GridBagConstraints.EAST,txt_chipid);
   AwtX.gridBagAdd(panid,0,-1,1,1,
	GridBagConstraints.EAST,ni_frameHeight);

   MuiPanel panutil = new MuiPanel(new GridBagLayout());
   AwtX.gridBagAdd(panutil,0,-1,1,1,
	GridBagConstraints.EAST,txt_rawcommand);
   // The save and load buttons are optional, presumably created by the superclass, so they are
   // added only when present.
   if (btn_save!=null) 
   {  AwtX.gridBagAdd(panutil,0,-1,1,1,
		GridBagConstraints.EAST,btn_save);
   }
   if (btn_load!=null) 
   {  AwtX.gridBagAdd(panutil,0,-1,1,1,
		GridBagConstraints.EAST,btn_load);
   }

   MuiPanel panexp = new MuiPanel(new GridBagLayout());
   AwtX.gridBagAdd(panexp,0,-1,2,1,1.0,0.0,
	GridBagConstraints.EAST,GridBagConstraints.NONE,ni_framePeriod,new Insets(0,0,0,0));
   AwtX.gridBagAdd(panexp,0,-1,2,1,1.0,0.0,
	GridBagConstraints.EAST,GridBagConstraints.NONE,ni_exposure,new Insets(0,0,0,0));
   AwtX.gridBagAdd(panexp,0,-1,2,1,1.0,0.0,
	GridBagConstraints.EAST,GridBagConstraints.HORIZONTAL,ni_exposure.getScrollPot(),new Insets(0,0,0,0));
   AwtX.gridBagAdd(panexp,0,-1,1,1,1.0,0.0,
	GridBagConstraints.EAST,GridBagConstraints.NONE,on_expMult50);		
   AwtX.gridBagAdd(panexp,1,-1,1,1,1.0,0.0,
	GridBagConstraints.WEST,GridBagConstraints.NONE,on_expMult60);		

   card = new MuiCard(this, 589824);
	card.addCard(frases,"Port","CamPort",panport,"Communication");
	card.addCard(frases,"Gain","CamGain",pancorrect,"Gain & Offset");
	card.addCard(frases,"Mode","CamMode",panmode,"Mode & Timing");
	card.addCard(frases,"AOI","CamAOI",panaoi,"Area of Interest & Readout");
	card.addCard(frases,"Info","CamInfo",panid,"Information");
	card.addCard(frases,"Misc","CamMisc",panutil,"Miscellaneous");

      // The false flip is an empty panel and the true flip is the exposure box. setMuiDisable
      // shows the box whenever any card other than "Port" is current.
      flp_panexp = new MuiFlip();
      flp_panexp.addFlip(false, new MuiPanel());
      flp_panexp.addFlip(true, new MuiBox1(frases,"Exposure & Rate",panexp,
	3407872,0.5));

		// The card tabs sit on top, the exposure box in the center and the status panel at the
		// bottom. Showing can be deferred by passing the NOSHOWANDTELL flag.
		swingSetLayout(new BorderLayout());
      swingAdd("North", card);
      swingAdd("Center", flp_panexp);
      swingAdd("South", new MuiBox1(pan_status,3407872));
      if((flags&NOSHOWANDTELL)==0) showAndTell();
   }

/**
 * Makes control enabling match the state, opens the serial port, and on success moves away from
 * the Port card to the Gain card so that the exposure box becomes visible.
 */
public void showAndTell()
{  setMuiDisable(state);
   rs232open(true);
   
   try
   {  if(isChannelOpenOrOffline())  
      {  if(card.getCurrentCardName().equals("Port"))
         {  card.setCard("Gain");
            flp_panexp.setFlip(true);
         }
      }
   } catch(IllegalArgumentException e) {} //intentionally suppressed
}

/**
 * Gathers settings from the exposure panel, then from each card component starting at index 1. The
 * loop has no explicit bound and ends only when getCardComponent throws IllegalArgumentException.
 */
@Override
protected void harvestCameraSettings(RefString rs, Object[] params)
   {  snapSettings(rs,params,flp_panexp);
      int i = 1;
      for (;;)
      {  try { snapSettings(rs,params,card.getCardComponent(i++)); }
         catch( IllegalArgumentException e ) { break; }
      }
   }

	/**
	 * Reconciles dependent fields after the control named by source has changed. A null source
	 * applies only the rules that test for null, plus the unconditional ones. The order matters:
	 * geometry is fixed first, then frame period and exposure are derived from it, then clock and
	 * gain are snapped to encodable values, then exposure is clamped.
	 */
	@Override
	protected void setStateConstraints(Object source, CameraState astate)
	{
		SiliconImaging1280State state = (SiliconImaging1280State) astate;

	// An edited frame period is turned into a whole number of rows. For example, width 1280 at
	// clock 40 without subsampling gives a line period of 35.75/1000 = 0.03575, so a frame period
	// of 10.0 becomes round(279.72) = 280 rows, and the AOI height becomes 280 (capped at 1022).
	if (source == ni_framePeriod)   
	{
		state.frameHeight = IntX.round(
			state.framePeriod/(infoLinePeriod(state)/1000.0));

		if (state.frameHeight<1022) state.aoiHeight = state.frameHeight;
		else state.aoiHeight = 1022;		
	}

	// On pass 0 only the rule for the edited field runs, so the edited value wins and its partner
	// gives way. Pass 1 runs every rule as a fallback. Example: top 900 with height edited to 200
	// exceeds 1022, so top moves to 822; editing the top instead would shrink the height to 122.
	for (int repeat=0;repeat<2;repeat++)
	{

	   if ((source==ni_aoiTop || repeat>0) && 
		state.aoiTop+state.aoiHeight>1022)
	   {   
		state.aoiHeight = 1022-state.aoiTop;
	   }
	   if ((source==ni_aoiHeight || repeat>0) && 
		state.aoiTop+state.aoiHeight>1022)
	   {   state.aoiTop = 1022-state.aoiHeight;
	   }
	   if ((source==ni_aoiLeft || repeat>0) && 
		state.aoiLeft+state.aoiWidth>1280)
	   {   
		state.aoiWidth = 1280-state.aoiLeft;
	   }
	   if ((source==ni_aoiWidth|| repeat>0) &&
		state.aoiLeft+state.aoiWidth>1280)
	   {   state.aoiLeft = 1280-state.aoiWidth;
	   }

	}

	// After pass 1, if the AOI height is below 1022 on entering that pass, the frame height equals
	// the AOI height. The frame height can exceed the AOI height only when the AOI height sits at
	// 1022.
	for (int repeat=0;repeat<2;repeat++)
	{
	   if ((source==ni_aoiHeight || repeat>0) && 
			state.aoiHeight<1022)
	   {   state.frameHeight = state.aoiHeight;
	   }
	   if (source==ni_aoiHeight && state.frameHeight<state.aoiHeight)
	   {   state.frameHeight = state.aoiHeight;
	   }
	   if ((source==ni_frameHeight|| repeat>0))
	   {   
		if (state.frameHeight<1022) state.aoiHeight = state.frameHeight;
		else state.aoiHeight = 1022;
	   }

	}

	// The frame period is always recomputed from the row count, so a typed period is replaced by
	// the nearest whole-row value. In rolling mode the exposure may not exceed one frame.
	state.framePeriod = state.frameHeight*(infoLinePeriod(state)/1000.0);
	if (state.videoMode=='c') state.exposure = Math.min(state.exposure,state.framePeriod);
	// With a mains multiplier set, exposure snaps to multiples of 1000/(2*expMult): 10.0 for 50
	// and about 8.333 for 60.
	if (state.expMult!=0) state.exposure = adjustToMultipleOfPeriod(state.exposure,1000.0/(state.expMult*2),ni_exposure.getConstraints());

	if (source==null || source==ni_pixelclk)	
	{ 
	   // The clock is encoded and decoded with the same helpers that camUploadState and
	   // camDownloadDataStream use, so the stored value is one the lc3 command can represent.
	   state.pixelclk = ICS307i(ICS307(state.pixelclk,refClockFreq),refClockFreq);
	}
	if (source==null || source==ni_gain)
	{ 
		// Gain snaps to the nearest gainlist entry, e.g. 3.0 lies below the 2.92/3.38 midpoint of
		// 3.15, so it becomes code 69 and then 2.92.
		state.gain = codeGain1(codeGain(state.gain));
	}

	if (source==null || source==lst_videoMode || source == ni_exposure
			|| source == ni_pixelclk
			|| source == ni_aoiWidth
			|| source == ni_aoiHeight
			|| source == ni_frameHeight
			)
	{ 
		if (state.videoMode=='c')
		{
			double period = infoLinePeriod(state)/1000.0;

			// Rolling mode allows exposure from one line period up to frameHeight line periods,
			// matching what ly3 can express as frameHeight minus a row count.
			state.exposure = Math.max(1*period,
				Math.min(state.frameHeight*period,
				state.exposure));

			}
		else
		{    double clkperiod = .001/state.pixelclk;

			// Triggered mode allows 32 to 4091*256 clock periods. At clock 40 the clock period is
			// 2.5e-5, giving a range of 0.0008 to about 26.18.
			state.exposure = Math.max(32*clkperiod,
				Math.min(4091*256*clkperiod,
				state.exposure));
		}
	}

	// When the factory black level is on, the black level is forced to a fixed value that depends
	// on video mode, and setMuiDisable locks the input.
	if (state.factoryBlackLevel!=0) 
	{	
		state.blackLevel = (state.videoMode=='c') ? 65 : 90;	
	}

	super.setStateConstraints(source,state);
	}

   /**
    * Updates the control limits that depend on the state. This runs when source is null or is a
    * control that can change those limits.
    */
   @Override
   protected void setMuiConstraints(Object source, CameraState astate)
   {  SiliconImaging1280State state = (SiliconImaging1280State) astate;

	if (source==null || source.equals(on_expMult50) || source.equals(on_expMult60))
	{
		// With a mains multiplier set, the exposure arrows step by one mains half-period. The
		// helper is replaced only when its type has to change, so repeated calls keep the existing
		// instance.
		if (state.expMult!=0)
		{
			if (!(ni_exposure.getIncDec() instanceof MoiIncDecDblTime)) 
			ni_exposure.setIncDec(new MoiIncDecDblTime(
				1000.0/(state.expMult*2)));
		}
		else
		{
			if (ni_exposure.getIncDec() instanceof MoiIncDecDblTime) 
			ni_exposure.setIncDec(new MoiIncDecDbl(1.0));
		}

	}

	if (source==null || source.equals(lst_videoMode) || source.equals(ni_pixelclk)
		|| source.equals(ni_aoiWidth)
		|| source.equals(ni_aoiHeight)
		|| source.equals(ni_frameHeight)
		)
	{

		double minexp,maxexp;
		double minfra,maxfra;
		// In rolling mode both limits scale with the line period. The frame period is limited to
		// 1023 line periods, while exposure is limited by the current frame height. The state is
		// clamped to the new limits at once so it never lies outside them.
		if (state.videoMode=='c')
		{
		    double period = infoLinePeriod(state)/1000.0;
			
			minexp = 1*period;
			maxexp = state.frameHeight*period;

			minfra = 1*period;
			maxfra = 1023*period;
		    
		    ni_exposure.setConstraintsAndFix(new MoiConstraintDblTime(minexp,maxexp,'i',state.frameHeight-1));
		    ni_framePeriod.setConstraintsAndFix(new MoiConstraintDblTime(minfra,maxfra,'i',state.frameHeight-1));
			
		    state.exposure = Math.min(maxexp, Math.max(minexp, state.exposure));
		    state.framePeriod = Math.min(maxfra, Math.max(minfra, state.framePeriod));
		}
		else
		{   
			// Triggered mode sets only the exposure limits, the same 32 to 4091*256 clock periods
			// as in setStateConstraints. The frame period control is inactive in this mode, so its
			// limits are left as they are.
			double clkperiod = .001/state.pixelclk;
			minexp = 32*clkperiod;
			maxexp = 4091*256*clkperiod;
			ni_exposure.setConstraintsAndFix(new MoiConstraintDblTime(minexp,maxexp,'i',4096));
			state.exposure = Math.min(maxexp, Math.max(minexp, state.exposure));
		}

	}
	

   	super.setMuiConstraints(source, state);
   }

   /**
    * Enables each control according to whether the channel is open and which mode-dependent
    * settings apply. Frame period and slope are active only in rolling mode, the trigger only in
    * triggered mode, and black level only when the factory value is off.
    */
   @Override
   protected void setMuiDisable(CameraState astate)
{  SiliconImaging1280State state = (SiliconImaging1280State) astate;
	boolean open=isChannelOpenOrOffline();
	isChannelOpen();
	ni_exposure.setActive(open,0);
	ni_framePeriod.setActive(open && state.videoMode=='c',0);
	ni_pixelclk.setActive(open,0);
	ni_gain.setActive(open,0);
	ni_aoiTop.setActive(open,0);
	ni_aoiWidth.setActive(open,0);
	ni_aoiLeft.setActive(open,0);
	ni_aoiHeight.setActive(open,0);
	// Frame height is never editable. The second argument changes between 3 and 0 with the channel
	// state only.
	ni_frameHeight.setActive(false,open?3:0);
	ni_blackLevel.setActive(open && state.factoryBlackLevel==0,
		(open && state.factoryBlackLevel!=0) ? 3:0);
	ni_blackLevelFine.setActive(open,0);
	on_factoryBlackLevel.setActive(open,0);
	lst_subsample.setActive(open,0);
	lst_subsampleMode.setActive(open,0);
	lst_videoMode.setActive(open,0);
	lst_rollingMode.setActive(open && state.videoMode=='c',0);
	btn_trigger.setActive(open && state.videoMode=='s',0);

   	try
	{
	// A card switch goes through muiAction into this method, which is how the exposure box hides
	// on "Port" and reappears on the other cards.
	flp_panexp.setFlip(!card.getCurrentCardName().equals("Port"));
	}catch(IllegalArgumentException e){}
      
   super.setMuiDisable(state);
}

	/**
	 * Copies every control value into the state before the superclass reads its own controls. The
	 * null check skips the copy if the controls have not been created yet.
	 */
	@Override
	protected void getMuiInput(CameraState astate, Object source)
	{  SiliconImaging1280State state = (SiliconImaging1280State) astate;
	if (ni_pixelclk != null)
	{  	
		state.pixelclk = ((RefDbl)ni_pixelclk.getTheVar()).get();
		state.gain = ((RefDbl)ni_gain.getTheVar()).get();
		state.aoiLeft = ((RefInt)ni_aoiLeft.getTheVar()).get();
		state.aoiWidth = ((RefInt)ni_aoiWidth.getTheVar()).get();
		state.aoiTop = ((RefInt)ni_aoiTop.getTheVar()).get();
		state.aoiHeight = ((RefInt)ni_aoiHeight.getTheVar()).get();
		state.frameHeight = ((RefInt)ni_frameHeight.getTheVar()).get();
		state.blackLevel = ((RefInt)ni_blackLevel.getTheVar()).get();
		state.blackLevelFine = ((RefInt)ni_blackLevelFine.getTheVar()).get();
		state.exposure = ((RefDbl)ni_exposure.getTheVar()).get();
		state.framePeriod = ((RefDbl)ni_framePeriod.getTheVar()).get();
		state.factoryBlackLevel = on_factoryBlackLevel.getTheVar().get();

		state.subsample = lst_subsample.getTheVar().get();
		state.subsampleMode = lst_subsampleMode.getTheVar().get();

		state.videoMode = lst_videoMode.getTheVar().get();
		state.rollingMode = lst_rollingMode.getTheVar().get();
	}
	super.getMuiInput(state,source);
	}

	/**
	 * Pushes every state field back into its control. Call it after setStateConstraints so the
	 * controls show the snapped and clamped values.
	 */
	@Override
	protected void setMuiInput(CameraState astate)
	{  SiliconImaging1280State state = (SiliconImaging1280State) astate;
	ni_framePeriod.updateVar(state.framePeriod);
	ni_exposure.updateVar(state.exposure);
	ni_pixelclk.updateVar(state.pixelclk);
	ni_gain.updateVar(state.gain);
	ni_aoiTop.updateVar(state.aoiTop);
	ni_aoiWidth.updateVar(state.aoiWidth);
	ni_aoiLeft.updateVar(state.aoiLeft);
	ni_aoiHeight.updateVar(state.aoiHeight);
	ni_frameHeight.updateVar(state.frameHeight);
	ni_blackLevel.updateVar(state.blackLevel);
	ni_blackLevelFine.updateVar(state.blackLevelFine);
	on_factoryBlackLevel.updateVar(state.factoryBlackLevel);

	lst_subsample.updateVar(state.subsample);
	lst_subsampleMode.updateVar(state.subsampleMode);

	lst_videoMode.updateVar(state.videoMode);
	lst_rollingMode.updateVar(state.rollingMode);
	super.setMuiInput(state);
	}

//##################################################################
//###
//###  Control Methods
//###
//##################################################################



@Override
protected void camReset(boolean hard)
throws SerialControlException
{
	// The "c\r" command is sent three times, 20 apart, then after a longer pause all pending input
	// is read and dropped. This keeps replies to the reset from being taken as answers to later
	// queries.
	for(int i=0; i<3; i++)
	{	rs232.xmt(StringX.getLowBytes("c\r"));
		logXmt("c\r");
		rs232.sleep(20);	
	}
	rs232.sleep(100);
	rs232.rcvPollAndQueue();
	rs232.rcvQueueRemoveAllElements(); //ensure nothing is left in the receive queue

	super.camReset(hard);
}

/**
 * Builds the command stream from the new state. A null previous state sends every group. Otherwise
 * a group is sent only if one of the fields it encodes differs, and the groups are sent in a fixed
 * order with the clock first.
 */
@Override
protected int camUploadState(OutputStream xmt, CameraState astate, 
	CameraState astate0)
throws SerialControlException
{
	SiliconImaging1280State state0, state = (SiliconImaging1280State) astate;
	state0 = (SiliconImaging1280State) astate0;

	if (astate0==null || state0.pixelclk!=state.pixelclk)
	{ 
		send(xmt,"lc3"+IntX.toLowerCaseHex(
			ICS307(state.pixelclk,refClockFreq),5));
	}

	// The suffixes "06c" and "024" are hex 108 and 36, the same values camDownloadDataStream maps
	// back to monochrome and color.
	if (astate0==null || state0.subsample!=state.subsample
		|| state0.subsampleMode!=state.subsampleMode)
	{	send(xmt,"ly7"+(state.subsample==0x101 ? "000" : 
			( state.subsampleMode=='m' ? "06c" : "024")));
	} 

	if (astate0==null || state0.gain!=state.gain)
	{ 

		send(xmt,"ly8"+IntX.toLowerCaseHex(codeGain(state.gain),3));
	}
	if (astate0==null 
		|| state0.factoryBlackLevel!=state.factoryBlackLevel
		|| state0.blackLevel!=state.blackLevel
		|| state0.blackLevelFine!=state.blackLevelFine)
	{ 
		send(xmt,"ly9"+IntX.toLowerCaseHex(state.blackLevel,3));
		send(xmt,"lya"+IntX.toLowerCaseHex(state.blackLevelFine,3));
	}
	// Widths and left offsets go out in units of two pixels and heights as count minus one. For
	// example, width 1280 becomes 639 ("27f") and left 100 becomes 50 ("032").
	// camDownloadDataStream reverses this with 2*(1+val) and 2*val. The top value is sent under
	// both ly5 and ly6.
	if (astate0==null 
		|| state0.aoiLeft!=state.aoiLeft
		|| state0.aoiTop!=state.aoiTop
		|| state0.aoiWidth!=state.aoiWidth
		|| state0.aoiHeight!=state.aoiHeight
		|| state0.frameHeight!=state.frameHeight
		)
	{	send(xmt,"ly1"+IntX.toLowerCaseHex(state.aoiWidth/2-1,3));
		send(xmt,"ly2"+IntX.toLowerCaseHex(state.aoiHeight-1,3));
		send(xmt,"ly4"+IntX.toLowerCaseHex(state.aoiLeft/2,3));
		send(xmt,"ly5"+IntX.toLowerCaseHex(state.aoiTop,3));
		send(xmt,"ly6"+IntX.toLowerCaseHex(state.aoiTop,3));

	}
	// This group depends on the clock, width, subsampling and frame height as well as on mode and
	// exposure, because the exposure count is relative to those values. The mode letter is sent
	// before the count.
	if (astate0==null 
		|| state0.videoMode!=state.videoMode
		|| state0.rollingMode!=state.rollingMode
		|| state0.videoMode!=state.videoMode
		|| state0.pixelclk!=state.pixelclk
		|| state0.aoiWidth!=state.aoiWidth
		|| state0.subsample!=state.subsample
		|| state0.exposure!=state.exposure
		|| state0.frameHeight!=state.frameHeight
		)
	{	send(xmt,(state.videoMode=='s' ? "f" : "c"));

		if (state.videoMode == 'c')
		{
			switch(state.rollingMode)
			{  case 0: send(xmt,"ly0005"); break;
				case 1: send(xmt,"ly0105"); break;
				case 2: send(xmt,"ly0205"); break;
				case 3: send(xmt,"ly0305"); break;
			}

			// Rolling exposure is sent as the number of rows not exposed. With frameHeight 1022,
			// line period 0.03575 and exposure 10, x = 280 and "ly3" + "2e6" (742) is sent.
			int x = IntX.round(state.exposure/
				(infoLinePeriod(state)/1000.0));

			send(xmt,"ly3"+
				IntX.toLowerCaseHex(state.frameHeight-x,3));

		} else
		{
			// The smallest of four prescalers (32, 64, 128 or 256 clock periods) is chosen that
			// keeps the count within 4091 steps, and the choice goes out in the ly0 suffix. At
			// clock 40, exposure 5 exceeds 3.27 but fits 6.55, so "ly0044" and a count of 3125+4
			// ("c39") are sent.
			double clkperiod = .001/state.pixelclk;

			if (state.exposure <= 32*4091*clkperiod)
			{  send(xmt,"ly0004");
				send(xmt,"ly3"+IntX.toLowerCaseHex(4+IntX.
					round(state.exposure/(32*clkperiod)),3));

			} else
			if (state.exposure <= 64*4091*clkperiod)
			{  send(xmt,"ly0044");
				send(xmt,"ly3"+IntX.toLowerCaseHex(4+IntX.
					round(state.exposure/(64*clkperiod)),3));
			} else
			if (state.exposure <= 128*4091*clkperiod)
			{  send(xmt,"ly0084");
				send(xmt,"ly3"+IntX.toLowerCaseHex(4+IntX.
					round(state.exposure/(128*clkperiod)),3));
			} else
			{  send(xmt,"ly00c4");
				send(xmt,"ly3"+IntX.toLowerCaseHex(4+IntX.
					round(state.exposure/(256*clkperiod)),3));
			}

		}

	}


	return super.camUploadState(xmt,state,state0);
}

/**
 * The 17 selectable gains, in ascending order. Index 0 has code 80, and indices 1 to 16 have codes
 * 64 to 79.
 */
private double gainlist[] =
	{  1.0, 1.41, 1.62, 1.88, 2.17, 2.52 ,2.92 ,3.38 ,3.90
		,4.50, 5.17, 5.93, 6.76, 7.86, 8.64, 9.61, 10.69
	};


/**
 * Finds the nearest table entry, splitting each interval at its midpoint, and returns its code.
 * Values below or above the table clamp to the ends. Example: 1.5 lies between 1.41 and 1.62 and
 * below the midpoint 1.515, so index 1 gives code 64.
 */
private int codeGain(double gain)
{		int found = 0;
		if (gain<=gainlist[0])
		{   found = 0;
		}	
		else
		if (gain>=gainlist[gainlist.length-1])
		{   found = gainlist.length-1;
		}
		else
		for (int i=0; i < gainlist.length-1;i++)
		{
			if (gain>=gainlist[i] && gain<=gainlist[i+1])
			{
				if (gain<gainlist[i]+(gainlist[i+1]-gainlist[i])/2)
				{  found = i;
				} else
				{   found = i+1;
				}
				break;
			}

		}
		return found==0 ? 80 : 64+found-1;
}

/**
 * Inverse of codeGain. Code 80 gives 1.0, codes 64 to 79 give gainlist[1..16], and any other code
 * returns 0.0.
 */
private double codeGain1(int code)
{
	if (code >=64 && code <=80)
	{
	return (code==80) ? gainlist[0] : gainlist[1+code-64];
	}
	else
	return 0.0;
}

@Override
protected boolean camUploadDataStream(byte[] xmt)
throws SerialControlException
{
	return false;
}

/**
 * Parses a carriage-return separated reply in which every token is a three-character prefix
 * followed by a hex value. Tokens are applied in order, and ly3 reads the mode, frame height,
 * clock and prescaler already in the state, so ly0, ly2 and lc3 must come before it to be used.
 * Any malformed token aborts with error -14.
 */
@Override
protected boolean camDownloadDataStream(byte[] stat,
	CameraState astate)
throws SerialControlException
{
	SiliconImaging1280State state = (SiliconImaging1280State) astate;

	int exptype = -1;
      
    StringTokenizer tokenizer = new StringTokenizer(
      new String(stat),"\r",false);

	while(tokenizer.hasMoreTokens())
	{
		String token = tokenizer.nextToken();
		try{
		// Tokens of one character or less, such as a bare line feed left by the split, are skipped
		// instead of being parsed.
		if(token.length() <=1) continue;
		int val = Integer.parseInt(token.substring(3),16);

		if (token.startsWith("lc3")) 
		{	state.pixelclk = ICS307i(val,refClockFreq);
		}

		if (token.startsWith("ly7")) 
		{	if (val==0) state.subsample = 0x101;
			else if (val==108)
			{
				state.subsample = 0x202;
				state.subsampleMode = 'm';
			}
			else if (val==36)
			{
				state.subsample = 0x202;
				state.subsampleMode = 'c';
			}
		}

		if (token.startsWith("ly8")) 
		{	state.gain = codeGain1(val);
		}

		// A black level read back from the camera clears the factory flag, so the panel shows it
		// as a manual value.
		if (token.startsWith("ly9")) 
		{	state.blackLevel = val;
			state.factoryBlackLevel = 0;
		}	

		if (token.startsWith("lya")) 
		{	state.blackLevelFine = val;
		}

		if (token.startsWith("ly1")) 
		{	state.aoiWidth = 2*(1+val);
		}	

		// Reading a height also resets the frame height to match it, because the frame height is
		// never sent in a form that can be read back separately.
		if (token.startsWith("ly2")) 
		{	state.aoiHeight = 1+val;
			state.frameHeight = state.aoiHeight;
		}	

		if (token.startsWith("ly4")) 
		{ 	state.aoiLeft = 2*val;
		}

		if (token.startsWith("ly5")) 
		{	state.aoiTop = val;
		}

		// A rolling-mode token such as "ly0205" carries the slope in the character at index 3. A
		// triggered token such as "ly0084" carries the prescaler code (0, 4, 8 or C) at index 4,
		// which is kept for the ly3 token that follows.
		if (token.startsWith("ly0")) 
		{	if (token.endsWith("5")) 
			{	state.videoMode = 'c';
				state.rollingMode = 
					Integer.parseInt(token.substring(3,4));
			}
			else if (token.endsWith("4")) 
			{	state.videoMode = 's';
				exptype = Integer.parseInt(token.substring(4,5),16);
			}
		}	

		if (token.startsWith("ly3")) 
		{	if (state.videoMode == 'c')
			{
				state.exposure = (state.frameHeight-val)*
					(infoLinePeriod(state)/1000.0);
			}else
			{
				double clkperiod = .001/state.pixelclk;

				// If no ly0 token preceded this one, exptype stays -1 and none of these branches
				// change the exposure.
				if (exptype == 0) state.exposure = (val-4)*(32*clkperiod);
				if (exptype == 4) state.exposure = (val-4)*(64*clkperiod);
				if (exptype == 8) state.exposure = (val-4)*(128*clkperiod);
				if (exptype == 0xC) state.exposure = (val-4)*(256*clkperiod);
			}
		}	
		}
		catch(NumberFormatException e)
		{  throw new SerialControlException(
			-14,
			errorMessage(SerialControlException.mesgBadResponse,
				"fmt",token));
		}
		catch(IndexOutOfBoundsException e)
		{  throw new SerialControlException(
			-14,
			errorMessage(SerialControlException.mesgBadResponse,
				"fmt",token));
		}
	}
	return true;
}



@Override
protected void camInit(OutputStream xmt,
	boolean power)
throws SerialControlException
{
	super.camInit(xmt,power);
}

/**
 * Queries the "s" status, decodes the clock from the line that starts with "110:" (only the low 20
 * bits of its hex value are used), then lets the superclass read the rest. A hex parse failure is
 * reported as error -15.
 */
@Override
protected void camDownloadState(CameraState astate)
throws SerialControlException
{  SiliconImaging1280State state = (SiliconImaging1280State) astate;

	try
	{	String dat[] = parseCRNL(query("s"));	
		for (int i=0; i<dat.length; i++)
		{	
			String s = dat[i].toUpperCase();
			if (s.startsWith("110:"))
			{	state.pixelclk = ICS307i(Integer.parseInt(
				stripFirstWord(s.substring(4)),16)&0xFFFFF,refClockFreq);
			}
				
		}

	}
	catch(NumberFormatException e) 
	{	throw new SerialControlException(
			-15,
			errorMessage(SerialControlException.mesgBadResponse,
				"s"));
	}
	
	super.camDownloadState(state);
}



//****************************************************************************



@Override
public void muiAction(Object source, Object event, Object arg)
{

	// A card switch only changes which controls and panels are active, so it returns without
	// reading any input.
	if (source == card) 
	{
		setMuiDisable(this.state);
		return;
	}
	else
	if (source instanceof MuiInput) getMuiInput(source);
	// The trigger sends "f" only in triggered mode, the same letter camUploadState sends to select
	// that mode. Failures are posted to the error log and not thrown.
	if (source == btn_trigger)
	{   SiliconImaging1280State s = (SiliconImaging1280State) this.state;
		try
		{ if (s.videoMode=='s') send(null,"f"); }
		catch(SerialControlException e) 
			{ MuiSystem.theErrorLog.post(this,e); }
    	}
    	else super.muiAction1(source, event);

}

//****************************************************************************


	double infoLinePeriod(CameraState astate)
	{	SiliconImaging1280State state = (SiliconImaging1280State) astate;

		// The line period is the width plus a fixed 150 clocks, divided by the clock times the
		// subsample factor. Callers divide the result by 1000. Example: width 1280 at clock 40
		// gives 35.75, or 17.875 with 2 × 2 subsampling.
		return (150+ state.aoiWidth)/
			(state.pixelclk*(state.subsample & 0x0F));
	}

	double infoFrameRate(CameraState astate)
	{	SiliconImaging1280State state = (SiliconImaging1280State) astate;
		// This is the reciprocal of line period times frameHeight, scaled by 1e6. Width 1280 at 40
		// with 1022 lines gives 1e6*40/(1430*1022).
		return 1e6*state.pixelclk*(state.subsample & 0x0F)/
			((150+ state.aoiWidth)*state.frameHeight);
	}


/**
 * Steps to the table entry above the one nearest the given gain, e.g. 3.0 is nearest 2.92, so it
 * returns 3.38. At the top entry the input is returned unchanged.
 */
private double incGain(double gain)
{
	double minDiff = 99999.;
	int found = -1;
	for (int i=0; i < gainlist.length;i++)
	{
		if (Math.abs(gainlist[i] - gain) < minDiff)
		{
			minDiff = Math.abs(gainlist[i] - gain);
			found = i;
		}
	}
	if (found!=-1 && found<gainlist.length-1)
	{	return gainlist[found+1];
	} else
		return gain;
}

/**
 * Mirror of incGain. It steps to the entry below the nearest one and returns the input unchanged
 * at the bottom entry.
 */
private double decGain(double gain)
{
	double minDiff = 99999.;
	int found = -1;
	for (int i=0; i < gainlist.length;i++)
	{
		if (Math.abs(gainlist[i] - gain) < minDiff)
		{
			minDiff = Math.abs(gainlist[i] - gain);
			found = i;
		}
	}
	if (found!=-1 && found>=1)
	{	return gainlist[found-1];
	} else
		return gain;
	}

/**
 * Returns a fresh state in which only exposure and gain hold their lower limits, using the same
 * exposure bounds as setStateConstraints for the current mode.
 */
public SiliconImaging1280State getMinState(SiliconImaging1280State current)
{
	SiliconImaging1280State min = new SiliconImaging1280State();

	if (current.videoMode=='c')
	{
		min.exposure = 1.0 * (infoLinePeriod(current)/1000.0);
	} else
	{    double clkperiod = .001/current.pixelclk;
		min.exposure = 32.0 * clkperiod;
	}
	min.gain = gainlist[0];

	return min;
}

/**
 * Returns a fresh state in which only exposure and gain hold their upper limits: frameHeight line
 * periods in rolling mode, or 4091*256 clock periods when triggered.
 */
public SiliconImaging1280State getMaxState(SiliconImaging1280State current)
{
	SiliconImaging1280State max = new SiliconImaging1280State();
	if (current.videoMode=='c')
	{
		double period = infoLinePeriod(current)/1000.0;
		max.exposure = current.frameHeight*period;
	} else
	{    double clkperiod = .001/current.pixelclk;
		max.exposure = 4091*256*clkperiod;
	}

	max.gain = gainlist[gainlist.length-1];

	return max;

}


/**
 * Returns the smallest exposure step: one mains half-period when a multiplier is set, otherwise
 * one line period in rolling mode or 256 clock periods when triggered.
 */
public SiliconImaging1280State getAtomState(SiliconImaging1280State current)
{
	SiliconImaging1280State state = new SiliconImaging1280State();
	int em = current.expMult;
	if (em != 0)
	{  state.exposure = 1000.0 / (em*2);
	}
	else
	{
	if (current.videoMode=='c')
	{
		state.exposure = (infoLinePeriod(current)/1000.0);
	} else
	{    double clkperiod = .001/current.pixelclk;
		state.exposure = 256.0 * clkperiod;
	}
	}
	return state;
}



/**
 * Steps the gain of a copy up by one table entry per count. The do/while loop makes at least one
 * step even when octaves is zero or negative.
 */
public SiliconImaging1280State getIncState(SiliconImaging1280State current, int octaves)
{
	SiliconImaging1280State max = (SiliconImaging1280State) current.clone();

	do {max.gain = incGain(max.gain);} while (--octaves > 0);
	return max;
}

/**
 * Same as getIncState, stepping the gain down.
 */
public SiliconImaging1280State getDecState(SiliconImaging1280State current, int octaves)
{
	SiliconImaging1280State max = (SiliconImaging1280State) current.clone();

	do {max.gain = decGain(max.gain);} while (--octaves > 0);
	return max;
}

   //-------------------------------------------------
   // gui elements
   //-------------------------------------------------

MuiCard card;
MuiFlip flp_panexp;

    MuiNumInput ni_gain;

    MuiNumInput ni_aoiTop;
	MuiNumInput ni_aoiWidth;
	MuiNumInput ni_aoiLeft;
	MuiNumInput ni_aoiHeight;

    MuiNumInput ni_frameHeight;
    MuiNumInput ni_blackLevel;
    MuiNumInput ni_blackLevelFine;

	MuiNumInput ni_pixelclk;
	MuiNumInput ni_exposure;
	MuiNumInput ni_framePeriod;

	MuiOnInput on_factoryBlackLevel;

	MuiButton btn_trigger;

   MuiListInput lst_subsample;
   MuiListInput lst_subsampleMode;

   MuiListInput lst_videoMode;
   MuiListInput lst_rollingMode;


/**
 * Reference value passed to every ICS307 and ICS307i call, so encoding and decoding of the clock
 * use the same base.
 */
double refClockFreq = 3.6864;
}
