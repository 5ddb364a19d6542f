/*
 * Builds a card-based control panel for one camera model in two variants, plain and Turbo, chosen
 * from the model string. It moves settings between the panel, a shared state object and the
 * camera's serial command protocol. The constructor creates each input bound to a state field,
 * lays the inputs out on cards, then runs showAndTell unless the flags suppress it. User edits
 * pass through muiAction into getMuiInput, which copies control values into the state; setMuiInput
 * copies them back the other way. camUploadState sends commands only for state fields that differ
 * from a previous state, while camDownloadState and downloadStateParse1 read camera replies into
 * the state, and setMuiConstraints and setMuiDisable derive the exposure limit and which inputs
 * are enabled.
 */
import java.awt.BorderLayout;
import java.awt.GridBagLayout;
import java.awt.GridBagConstraints;
import java.io.OutputStream;

class KodakMegaplusES310Control extends KodakMegaplusControl {

// Controls

	MuiCard card;
		/**
		 * Shows an empty panel when flipped false and the exposure box when true; showAndTell and
		 * setMuiDisable set it to true whenever the current card is not Port.
		 */
		MuiFlip flp_panexp;
	MuiListInput lst_videoformat;
	MuiListInput lst_framerate;
	MuiListInput lst_gain;
	MuiNumInput ni_gainbalance, ni_fps, ni_exposure;
	MuiNumInput ni_blackbalance, ni_autoexposelevel, ni_blacklevel;
	MuiNumInput ni_blockstart, ni_blockstop, ni_autoexposehadrs, ni_autoexposevadrs;
	/**
	 * Each on/off input holds its boolean state field as 1 or 0, and getMuiInput reads any nonzero
	 * value back as true.
	 */
	MuiOnInput on_blockselect, on_factoryblack, on_alternateline,on_videomode,on_autoexpose;
	MuiOnInput on_factorybalance, on_roi;

// ES310

	boolean isES310;
	boolean isES310Turbo;

// Methods

	public KodakMegaplusES310Control(MuiInputee parent,KodakMegaplusState state, SerialControlParms aParms, String cameraName, String model, int theflags) {
		super(parent,state,aParms,cameraName,model,theflags);

		// Any model string starting with ES-310T counts as the Turbo; every other model, including
		// an unrecognised one, is treated as the plain variant.
		if (model.startsWith("ES-310T"))
				isES310Turbo = true;
		else	isES310 = true;

		MoiFrases trn = new MoiFrases(getClass());
		final String TIP_IDENTIFICATION = "Identification, as reported by the camera.";
		final String TIP_STATUS = "Status, as reported by the camera.";
		final String TIP_NOTE = "See the Redlake (Kodak) MASD camera's manual for more information.";
		final String TIP_MODE = "Adjustment of the camera's operating mode.";

		lst_triggermode.fixVar();
		lst_triggermode.setTip(trn,TIP_MODE + "  " + TIP_NOTE);

		// Video formats are stored as three-character codes, which camUploadState sends unchanged
		// with VFR.
		lst_videoformat = new MuiListInput(this,new RefIntVar(state.videoformat),trn,"Video Format",MuiStyle.intWidth,true,0);
		lst_videoformat.addItem(trn,"RS-170",IntX.CCC('N','T','S'));
		lst_videoformat.addItem(trn,"CCIR",IntX.CCC('P','A','L'));
		lst_videoformat.fixVar();
		lst_videoformat.setTip(trn,TIP_MODE + "  " + TIP_NOTE);

		// Nominal rates are stored in hundredths of a frame per second, so 2500 means 25 fps.
		// camUploadState divides the value by 100 for FRS, and infoMaxLongExposure switches on
		// these exact values, so a new item here needs a matching case there.
		lst_framerate = new MuiListInput(this,new RefIntVar(state.framerate00),trn,"Nominal Frame Rate",MuiStyle.intWidth,true,0);
		if (isES310) {
			lst_framerate.addItem(trn,"25 fps",2500);
			lst_framerate.addItem(trn,"30 fps",3000);
			lst_framerate.addItem(trn,"50 fps",5000);
			lst_framerate.addItem(trn,"60 fps",6000);
			lst_framerate.addItem(trn,"85 fps",8500);
			lst_framerate.fixVar();
		}
		// The Turbo list drops 85 fps and adds 15 and 125 fps; each listed value has its own line
		// count in infoMaxLongExposure.
		if (isES310Turbo) {
			lst_framerate.addItem(trn,"15 fps",1500);
			lst_framerate.addItem(trn,"25 fps",2500);
			lst_framerate.addItem(trn,"30 fps",3000);
			lst_framerate.addItem(trn,"50 fps",5000);
			lst_framerate.addItem(trn,"60 fps",6000);
			lst_framerate.addItem(trn,"125 fps",12500);
			lst_framerate.fixVar();
		}
		lst_framerate.setTip(trn,TIP_MODE + "  " + TIP_NOTE);

		// Gain balance accepts -128 to 127 and is sent, together with black balance, only while
		// factory balance is off.
		ni_gainbalance = new MuiNumInput(this,trn,"Gain Balance",null,new RefIntVar(state.gainBalance),new MoiConstraintLong(-128L,127L,'i',256),new MoiStrLong(10),new MoiIncDecLong(1L),MuiStyle.intWidth,-732889088);
		ni_gainbalance.setTip(trn,TIP_MODE + "  " + TIP_NOTE);

		lst_gain = new MuiListInput(this,new RefIntVar(state.digitalGain),trn,"Gain",MuiStyle.intWidth,true,0);
		lst_gain.addItem(trn,"Unity",1);
		lst_gain.addItem(trn,"x2",2);
		lst_gain.addItem(trn,"x4",4);
		lst_gain.fixVar();
		lst_gain.setTip(trn,TIP_MODE + "  " + TIP_NOTE);

		ni_blackbalance = new MuiNumInput(this,trn,"Black Balance",null,new RefIntVar(state.blackBalance),new MoiConstraintLong(-128L,127L,'i',256),new MoiStrLong(10),new MoiIncDecLong(1L),MuiStyle.intWidth,-732889088);
		ni_blackbalance.setTip(trn,TIP_MODE + "  " + TIP_NOTE);

		// When factory black level is on, upload sends BKF instead of the numeric black level, and
		// setMuiDisable disables ni_blacklevel.
		on_factoryblack = new MuiOnInput(this,new RefIntVar(state.factoryBlack ? 1 : 0),-1,1,trn,"Factory Black Level",true,      true,48);
		on_factoryblack.setTip(trn,TIP_MODE + "  " + TIP_NOTE);

		on_factorybalance = new MuiOnInput(this,new RefIntVar(state.factoryBalance ?  1 : 0),-1,1,trn,"Factory Channel Balance",true,      true,48);
		on_factorybalance.setTip(trn,TIP_MODE + "  " + TIP_NOTE);

		on_alternateline = new MuiOnInput(this,new RefIntVar(state.alternateline ? 1 : 0),-1,1,trn,"Alternate Line Readout",true,      true,48);
		on_alternateline.setTip(trn,TIP_MODE + "  " + TIP_NOTE);

		on_roi = new MuiOnInput(this,new RefIntVar(state.aoiReadout ? 1 : 0),-1,1,trn,"ROI Readout",true,      true,48);
		on_roi.setTip(trn,TIP_MODE + "  " + TIP_NOTE);

		on_videomode = new MuiOnInput(this,new RefIntVar(state.videomode ? 1 : 0),-1,1,trn,"Video Mode",true,      true,48);
		on_videomode.setTip(trn,TIP_MODE + "  " + TIP_NOTE);

		on_autoexpose = new MuiOnInput(this,new RefIntVar(state.autoexpose ? 1 : 0),-1,1,trn,"Auto Expose",true,      true,48);
		on_autoexpose.setTip(trn,TIP_MODE + "  " + TIP_NOTE);

		// The auto-expose level runs from 0 to 127 and is sent with SET only when auto expose is
		// on in CS mode.
		ni_autoexposelevel = new MuiNumInput(this,trn,"Auto Expose Level",null,new RefIntVar(state.autoexposelevel),new MoiConstraintLong(0L,127L,'i',128),new MoiStrLong(10),new MoiIncDecLong(1L),MuiStyle.intWidth,-732889088);
		ni_autoexposelevel.setTip(trn,TIP_MODE + "  " + TIP_NOTE);

		// This is the only command button; camCommand sends the same calibration command whatever
		// button index it receives.
		btn_camCommand[0] = new CameraControlPanel.CamCommandButton(0,this,trn,"Calibrate Auto Expose",0,64);
		btn_camCommand[0].setTip(trn,TIP_MODE + "  " + TIP_NOTE);

		// Black level accepts -2730 to 1365 and is disabled while factory black level is on.
		ni_blacklevel = new MuiNumInput(this,trn,"Black Level",null,new RefIntVar(state.blackLevel),new MoiConstraintLong(-2730L,1365L,'i',4096),new MoiStrLong(10),new MoiIncDecLong(1L),MuiStyle.intWidth,340852736);
		ni_blacklevel.setTip(trn,TIP_MODE + "  " + TIP_NOTE);

		// Appends the retriggered mode, code RT, to the inherited trigger list; setMuiConstraints
		// gives it the same 96 exposure limit as TR.
		lst_triggermode.addItem(trn,"ReTriggered",IntX.CC('R','T'));
		lst_triggermode.fixVar();
		lst_triggermode.setTip(trn,TIP_MODE + "  " + TIP_NOTE);

		// This is only the starting exposure range. setMuiConstraints replaces it with a range
		// from 0.094 up to a mode-derived limit whenever that limit is nonzero.
		ni_exposure = new MuiNumInput(this,trn,"Exposure",null,new RefDblVar(state.exposure),new MoiConstraintDblTime(.1272,32.436,'i',1000),new MoiStrDblTime(102,3,MuiStyle.intWidth,7,2,2),new MoiIncDecDbl(1.),MuiStyle.intWidth,-732889088);
		ni_exposure.setTip(trn,TIP_MODE + "  " + TIP_NOTE);

		// The effective frame rate has no constraint or step, and setMuiDisable here passes false
		// for it, so it only displays the rate the Turbo reports for FRS?.
		ni_fps = new MuiNumInput(this,trn,"Effective Frame Rate",null,new RefIntVar(state.fps),null,new MoiStrLong(10),null,MuiStyle.intWidth,8);
		ni_fps.setTip(trn,TIP_MODE + "  " + TIP_NOTE);

		// Block lines move in steps of 2 because upload sends half the line number and download
		// doubles it. The start line runs from 4 to 480 on the plain variant and from 2 to 450 on
		// the Turbo.
		ni_blockstart = new MuiNumInput(this,trn,"Block Start Line",null,new RefIntVar(state.blockstart),
			isES310 ?  new MoiConstraintLongMod(4L,480L,2L) :
			new MoiConstraintLongMod(2L,450L,2L),
			new MoiStrLong(10),new MoiIncDecLong(2L),MuiStyle.intWidth,-1069481984);
		ni_blockstart.setTip(trn,TIP_MODE + "  " + TIP_NOTE);

		// On the Turbo the stop line runs from 36 to 484; the plain variant uses the same range as
		// the start line.
		ni_blockstop = new MuiNumInput(this,trn,"Block Stop Line",null,new RefIntVar(state.blockstop),
			isES310 ?  new MoiConstraintLongMod(4L,480L,2L) :
			new MoiConstraintLongMod(36L,484L,2L),
			new MoiStrLong(10),new MoiIncDecLong(2L),MuiStyle.intWidth,-1069481984);
		ni_blockstop.setTip(trn,TIP_MODE + "  " + TIP_NOTE);

		on_blockselect = new MuiOnInput(this,new RefIntVar(state.blockselect ? 1 : 0),-1,1,trn,"Block Select",true,      true,48);
		on_blockselect.setTip(trn,TIP_MODE + "  " + TIP_NOTE);

		// The auto-expose window position has per-variant ranges: X 0 to 647 and Y 0 to 483 on the
		// plain model, X 1 to 517 and Y 1 to 114 on the Turbo.
		ni_autoexposehadrs = new MuiNumInput(this,trn,"Auto Expose, X",null,new RefIntVar(state.autoexposehadrs),
			isES310 ?  new MoiConstraintLong(0L,647L) :
			new MoiConstraintLong(1L,517L),
			new MoiStrLong(10),new MoiIncDecLong(1L),MuiStyle.intWidth,-1069481984);
		ni_autoexposehadrs.setTip(trn,TIP_MODE + "  " + TIP_NOTE);

		ni_autoexposevadrs = new MuiNumInput(this,trn,"Auto Expose, Y",null,new RefIntVar(state.autoexposevadrs),
			isES310 ?  new MoiConstraintLong(0L,483L) :
			new MoiConstraintLong(1L,114L),
			new MoiStrLong(10),new MoiIncDecLong(1L),MuiStyle.intWidth,-1069481984);
		ni_autoexposevadrs.setTip(trn,TIP_MODE + "  " + TIP_NOTE);

		// Runs only after every control exists, so the null guard in getMuiInput passes and the
		// controls' values are copied into the state.
		getMuiInput(state,null);

// Port card

		MuiPanel pan_x = new MuiPanel(new GridBagLayout());
		// The Port card holds only inherited communication inputs. It is added first, and
		// harvestCameraSettings starts from card index 1.
		AwtX.gridBagAdd(pan_x,0,-1,1,1,GridBagConstraints.EAST,pck_rs232parm);
		AwtX.gridBagAdd(pan_x,0,-1,1,1,GridBagConstraints.EAST,lst_ctrlmode);
		AwtX.gridBagAdd(pan_x,0,-1,1,1,GridBagConstraints.EAST,ni_timeout);
		AwtX.gridBagAdd(pan_x,0,-1,1,1,GridBagConstraints.EAST,lst_logging,MuiStyle.getScaledVerticalInsets(50));
		AwtX.gridBagAdd(pan_x,0,-1,1,1,GridBagConstraints.EAST,btn_exportCommands,MuiStyle.getScaledVerticalInsets(25));

// panexp card

		MuiPanel pan_y = new MuiPanel(new GridBagLayout());
		// The exposure inputs are not on a card; they go into the flip in the centre, which shows
		// on every card except Port.
		AwtX.gridBagAdd(pan_y,0,-1,1,1,1.0,0.0,GridBagConstraints.EAST,GridBagConstraints.NONE,ni_exposure,MuiStyle.getScaledVerticalInsets(25));
		AwtX.gridBagAdd(pan_y,0,-1,1,1,1.0,0.0,GridBagConstraints.EAST,GridBagConstraints.HORIZONTAL,ni_exposure.getScrollPot());

// auto exp card

		MuiPanel pan_ae = new MuiPanel(new GridBagLayout());
		AwtX.gridBagAdd(pan_ae,0,-1,1,1,GridBagConstraints.EAST,on_autoexpose);
		AwtX.gridBagAdd(pan_ae,0,-1,1,1,GridBagConstraints.EAST,ni_autoexposehadrs);
		AwtX.gridBagAdd(pan_ae,0,-1,1,1,GridBagConstraints.EAST,ni_autoexposevadrs);
		AwtX.gridBagAdd(pan_ae,0,-1,1,1,1.0,0.0,GridBagConstraints.EAST,GridBagConstraints.NONE,ni_autoexposelevel);
		AwtX.gridBagAdd(pan_ae,0,-1,1,1,1.0,0.0,GridBagConstraints.EAST,GridBagConstraints.HORIZONTAL,ni_autoexposelevel.getScrollPot());

// Gain card

		MuiPanel pan_g = new MuiPanel(new GridBagLayout());
		AwtX.gridBagAdd(pan_g,0,-1,1,1,GridBagConstraints.EAST,on_factoryblack);
		AwtX.gridBagAdd(pan_g,0,-1,1,1,GridBagConstraints.EAST,lst_gain);
		AwtX.gridBagAdd(pan_g,0,-1,1,1,1.0,0.0,GridBagConstraints.EAST,GridBagConstraints.NONE,ni_blacklevel);
		AwtX.gridBagAdd(pan_g,0,-1,1,1,1.0,0.0,GridBagConstraints.EAST,GridBagConstraints.HORIZONTAL,ni_blacklevel.getScrollPot());

// Gain2 card

		MuiPanel pan_j = new MuiPanel(new GridBagLayout());
		AwtX.gridBagAdd(pan_j,0,-1,1,1,GridBagConstraints.EAST,on_factorybalance);
		AwtX.gridBagAdd(pan_j,0,-1,1,1,1.0,0.0,GridBagConstraints.EAST,GridBagConstraints.NONE,ni_blackbalance,MuiStyle.getScaledVerticalInsets(25));
		AwtX.gridBagAdd(pan_j,0,-1,1,1,1.0,0.0,GridBagConstraints.EAST,GridBagConstraints.HORIZONTAL,ni_blackbalance.getScrollPot());
		AwtX.gridBagAdd(pan_j,0,-1,1,1,1.0,0.0,GridBagConstraints.EAST,GridBagConstraints.NONE,ni_gainbalance);
		AwtX.gridBagAdd(pan_j,0,-1,1,1,1.0,0.0,GridBagConstraints.EAST,GridBagConstraints.HORIZONTAL,ni_gainbalance.getScrollPot());

// AOI card

		MuiPanel pan_w = new MuiPanel(new GridBagLayout());
		// The ROI toggle is laid out only on the Turbo, matching camUploadState, which sends ROI
		// only for that model.
		if (isES310Turbo)
			AwtX.gridBagAdd(pan_w,0,-1,1,1,GridBagConstraints.EAST,on_roi);
		AwtX.gridBagAdd(pan_w,0,-1,1,1,GridBagConstraints.EAST,on_blockselect);
		AwtX.gridBagAdd(pan_w,0,-1,1,1,GridBagConstraints.EAST,on_alternateline);
		AwtX.gridBagAdd(pan_w,0,-1,1,1,GridBagConstraints.EAST,ni_blockstart);
		AwtX.gridBagAdd(pan_w,0,-1,1,1,GridBagConstraints.EAST,ni_blockstop);

// mode card

		MuiPanel pan_s = new MuiPanel(new GridBagLayout());
		AwtX.gridBagAdd(pan_s,0,-1,1,1,GridBagConstraints.EAST,lst_triggermode);
		AwtX.gridBagAdd(pan_s,0,-1,1,1,GridBagConstraints.EAST,lst_strobepolarity);
		AwtX.gridBagAdd(pan_s,0,-1,1,1,GridBagConstraints.EAST,lst_trigsource);
		AwtX.gridBagAdd(pan_s,0,-1,1,1,GridBagConstraints.EAST,lst_exposemode);
		AwtX.gridBagAdd(pan_s,0,-1,1,1,GridBagConstraints.EAST,lst_framerate);
		// The effective-rate display appears only on the Turbo, the only variant whose download
		// fills it.
		if (isES310Turbo)
			AwtX.gridBagAdd(pan_s,0,-1,1,1,GridBagConstraints.EAST,ni_fps);


// misc card

		MuiPanel pan_l = new MuiPanel(new GridBagLayout());
		AwtX.gridBagAdd(pan_l,0,-1,1,1,GridBagConstraints.EAST,on_wedge);
		AwtX.gridBagAdd(pan_l,0,-1,1,1,GridBagConstraints.EAST,on_videomode);
		AwtX.gridBagAdd(pan_l,0,-1,1,1,GridBagConstraints.EAST,lst_videoformat);
		AwtX.gridBagAdd(pan_l,0,-1,1,1,GridBagConstraints.EAST,btn_camCommand[0],MuiStyle.getScaledVerticalInsets(50));

// status card

		MuiPanel pan_stat = new MuiPanel(new GridBagLayout());
		AwtX.gridBagAdd(pan_stat,0,-1,1,1,GridBagConstraints.EAST,txt_id);
		// Save and load buttons are optional and are added only when the parent created them.
		if (btn_save != null)
		 	AwtX.gridBagAdd(pan_stat,0,-1,1,1,GridBagConstraints.EAST,GridBagConstraints.HORIZONTAL,btn_save);
		if (btn_load != null)
		 	AwtX.gridBagAdd(pan_stat,0,-1,1,1,GridBagConstraints.EAST,GridBagConstraints.HORIZONTAL,btn_load);

// parent layout

		card = new MuiCard(this,589824);
		card.addCard(trn,"Port","CamPort",pan_x,"Communication");
		card.addCard(trn,"Gain","CamGain",pan_g,"Gain & Offset");
		card.addCard(trn,"Gain2","CamGain2",pan_j,"Gain & Offset Options");
		card.addCard(trn,"Exp","CamExp",pan_ae,"Exposure Options");
		card.addCard(trn,"Mode","CamMode",pan_s,"Timing & Mode");
		card.addCard(trn,"AOI","CamAOI",pan_w,"Region of Interest");
		card.addCard(trn,"Misc","CamMisc",pan_l,"Miscellaneous");
		card.addCard(trn,"Stat","CamStat",pan_stat,"Status");

		flp_panexp = new MuiFlip();
		flp_panexp.addFlip(false,new MuiPanel());
		flp_panexp.addFlip(true,new MuiBox1(trn,"Exposure",pan_y,3407872,0.5));

		// Cards go at the top, the exposure flip in the centre and the inherited status panel at
		// the bottom.
		swingSetLayout(new BorderLayout());
		swingAdd("North",card);
		swingAdd("Center",flp_panexp);
		swingAdd("South",new MuiBox1(pan_status,3407872));

// Finally ...

		if ((theflags & NOSHOWANDTELL) == 0)
			showAndTell();
	}

	/**
	 * Applies constraints and enable states from the current state, then opens the serial port. If
	 * the channel is open or offline while the Port card is showing, it moves to the Gain card and
	 * shows the exposure box; an IllegalArgumentException from the card lookup is ignored and
	 * leaves the view as it was.
	 */
	public void showAndTell() {

		setStateConstraints(null,state);
		setMuiDisable(state);

		rs232open(true);

		try {
			if (isChannelOpenOrOffline() && card.getCurrentCardName().equals("Port"))
			{
				card.setCard("Gain");
				flp_panexp.setFlip(true);
			}
		}
		catch (IllegalArgumentException e) {
			// pass
		}
	}

	/**
	 * Collects settings first from the exposure flip, then from each card after the first, raising
	 * the index until getCardComponent throws.
	 */
	@Override
	protected void harvestCameraSettings(RefString otext, Object[] oparms) {

		snapSettings(otext,oparms,flp_panexp);

		int cardNo = 1;
		for (;;) {
			try {
				snapSettings(otext,oparms,card.getCardComponent(cardNo));
				++cardNo;
			}
			catch (IllegalArgumentException ime) {
				break; // thrown past the last card
			}
		}
	}

	@Override
	protected void setStateConstraints(Object source, CameraState z) {

		// Only narrows the state type before handing it to the parent.
		super.setStateConstraints(source,(KodakMegaplusState) z);
	}

	@Override
	protected void setMuiConstraints(Object source,CameraState z) {

		KodakMegaplusState state = (KodakMegaplusState) z;
		// The lower exposure bound of 0.094 applies in every mode; only the upper bound depends on
		// the trigger mode.
		double minexpms = 0.094,mcxexpms;

		// In CS mode the upper limit comes from the line count for the nominal rate. At 3000 (30
		// fps) with block select and alternate line off, 707 lines give 47 × 707 = 33229, divided
		// by 1000 into 33.229. TR and RT cap the exposure at 96, and CD or any other mode gives 0.
		if (state.trigMode == IntX.CC('C','S'))
			mcxexpms = ((double) infoExposureTime(infoMaxLongExposure(state),infoMaxLongExposure(state),state)) / 1000.;
		else if (state.trigMode == IntX.CC('T','R') || state.trigMode == IntX.CC('R','T'))
			mcxexpms = 96.;
		else if (state.trigMode == IntX.CC('C','D'))
			mcxexpms = 0.;
		else
			mcxexpms = 0.;

		// zero means no new limit
		if (mcxexpms != 0.)
		{
			// Installs the new range and clamps the stored exposure into it, so 40.0 becomes
			// 33.229 at 30 fps in CS mode. The parent's constraints are applied afterwards.
			ni_exposure.setConstraintsAndFix(new MoiConstraintDblTime(minexpms,mcxexpms,'i',1000));
			state.exposure = Math.min(mcxexpms,Math.max(minexpms,state.exposure));
		}
		super.setMuiConstraints(source, state);
	}

	@Override
	protected void setMuiDisable(CameraState oz) {

		KodakMegaplusState state = (KodakMegaplusState) oz;
		boolean isOpenOrOffline = isChannelOpenOrOffline();
		boolean isOpen = isChannelOpen();

		// The effective frame rate stays inactive here; only the second argument changes with the
		// channel, becoming 3 when the channel is open or offline.
		ni_fps.setActive(false,isOpenOrOffline ?  3 : 0);
		lst_videoformat.setActive(isOpenOrOffline,0);
		lst_framerate.setActive(isOpenOrOffline,0);
		lst_gain.setActive(isOpenOrOffline,0);
		ni_gainbalance.setActive(isOpenOrOffline && !state.factoryBalance,0);
		// Exposure is editable except in CD or DE mode while tpdIsExposure is 0; upload likewise
		// never sends EXE in those two modes.
		ni_exposure.setActive(isOpenOrOffline && (state.trigMode != IntX.CC('C','D') || state.tpdIsExposure != 0) && (state.trigMode != IntX.CC('D','E') || state.tpdIsExposure != 0),0);
		ni_blackbalance.setActive(isOpenOrOffline && !state.factoryBalance,0);
		// The auto-expose level and window inputs need auto expose on and CS mode, matching
		// upload, which sends AEX and SET only in CS mode.
		ni_autoexposelevel.setActive(isOpenOrOffline && state.autoexpose && state.trigMode == IntX.CC('C','S'),0);
		ni_blacklevel.setActive(isOpenOrOffline  && !state.factoryBlack,0);
		ni_blockstart.setActive(isOpenOrOffline && state.blockselect,0);
		ni_blockstop.setActive(isOpenOrOffline && state.blockselect,0);
		ni_autoexposehadrs.setActive(isOpenOrOffline && state.autoexpose && state.trigMode == IntX.CC('C','S'),0);
		ni_autoexposevadrs.setActive(isOpenOrOffline && state.autoexpose && state.trigMode == IntX.CC('C','S'),0);
		on_blockselect.setActive(isOpenOrOffline,0);
		on_factoryblack.setActive(isOpenOrOffline,0);
		on_alternateline.setActive(isOpenOrOffline,0);
		on_roi.setActive(isOpenOrOffline,0);
		on_videomode.setActive(isOpenOrOffline,0);
		on_autoexpose.setActive(isOpenOrOffline && state.trigMode == IntX.CC('C','S'),0);
		on_factorybalance.setActive(isOpenOrOffline,0);
		btn_camCommand[0].setActive(isOpenOrOffline,0);
		try {
			// Shows the exposure box on every card except Port; an IllegalArgumentException from
			// the current-card lookup is ignored.
			flp_panexp.setFlip(!card.getCurrentCardName().equals("Port"));
		}
		catch (IllegalArgumentException e) {
			// pass
		}
		super.setMuiDisable(state);
	}

	@Override
	protected void getMuiInput(CameraState oz, Object src) {

		KodakMegaplusState state = (KodakMegaplusState) oz;

		// ni_fps stays null until this constructor assigns it, so any call made before that skips
		// the subclass fields and reaches only the parent.
		if (ni_fps != null) {

			state.fps = ((RefInt) ni_fps.getTheVar()).get();
			state.videoformat = lst_videoformat.getTheVar().get();
			state.framerate00 = lst_framerate.getTheVar().get();
			state.digitalGain = lst_gain.getTheVar().get();
			state.gainBalance = ((RefInt) ni_gainbalance.getTheVar()).get();
			state.exposure = ((RefDbl) ni_exposure.getTheVar()).get();
			state.blackBalance = ((RefInt) ni_blackbalance.getTheVar()).get();
			state.autoexposelevel = ((RefInt) ni_autoexposelevel.getTheVar()).get();
			state.blackLevel = ((RefInt) ni_blacklevel.getTheVar()).get();
			state.blockstart = ((RefInt) ni_blockstart.getTheVar()).get();
			state.blockstop = ((RefInt) ni_blockstop.getTheVar()).get();
			state.autoexposehadrs = ((RefInt) ni_autoexposehadrs.getTheVar()).get();
			state.autoexposevadrs = ((RefInt) ni_autoexposevadrs.getTheVar()).get();
			// The toggles hold 1 or 0, and any nonzero value becomes true.
			state.blockselect = on_blockselect.getTheVar().get() != 0;
			state.factoryBlack = on_factoryblack.getTheVar().get() != 0;
			state.alternateline = on_alternateline.getTheVar().get() != 0;
			state.aoiReadout = on_roi.getTheVar().get() != 0;
			state.videomode = on_videomode.getTheVar().get() != 0;
			state.autoexpose = on_autoexpose.getTheVar().get() != 0;
			state.factoryBalance = on_factorybalance.getTheVar().get() != 0;
		}

		super.getMuiInput(state,src);
	}

	@Override
	protected void setMuiInput(CameraState oz) {

		KodakMegaplusState state = (KodakMegaplusState) oz;

		// Uses the same guard as getMuiInput, for calls made before the controls exist.
		if (ni_fps != null) {

			// Pushes each state field into its control, booleans as 1 or 0, which is the reverse
			// of getMuiInput.
			ni_fps.updateVar(state.fps);
			lst_videoformat.updateVar(state.videoformat);
			lst_framerate.updateVar(state.framerate00);
			lst_gain.updateVar(state.digitalGain);
			ni_gainbalance.updateVar(state.gainBalance);
			ni_exposure.updateVar(state.exposure);
			ni_blackbalance.updateVar(state.blackBalance);
			ni_autoexposelevel.updateVar(state.autoexposelevel);
			ni_blacklevel.updateVar(state.blackLevel);
			ni_blockstart.updateVar(state.blockstart);
			ni_blockstop.updateVar(state.blockstop);
			ni_autoexposehadrs.updateVar(state.autoexposehadrs);
			ni_autoexposevadrs.updateVar(state.autoexposevadrs);
			on_blockselect.updateVar(state.blockselect ? 1 : 0);
			on_factoryblack.updateVar(state.factoryBlack ? 1 : 0);
			on_alternateline.updateVar(state.alternateline ? 1 : 0);
			on_roi.updateVar(state.aoiReadout ? 1 : 0);
			on_videomode.updateVar(state.videomode ? 1 : 0);
			on_autoexpose.updateVar(state.autoexpose ? 1 : 0);
			on_factorybalance.updateVar(state.factoryBalance ? 1 : 0);
		}

		super.setMuiInput(state);
	}

	@Override
	protected int camUploadState(OutputStream ostream,CameraState z,CameraState oz) throws SerialControlException {

		// state0 is the earlier state or null. Null sends every command group; otherwise a group
		// is sent only when one of its fields changed.
		KodakMegaplusState state = (KodakMegaplusState) z;
		KodakMegaplusState state0 = (KodakMegaplusState) oz;

		if (state0 == null || state.displayWedge != state0.displayWedge)
			send(ostream,"WDG",state.displayWedge != 0 ? "ON" : "OF");

		if (state0 == null || state.strobepolarity != state0.strobepolarity)
			sendC(ostream,"STP",state.strobepolarity);

		// The balance fields form one group: any change sends RFS in factory mode, or otherwise
		// both GAB and BKB, even if only one of them moved.
		if (state0 == null || state.factoryBalance != state0.factoryBalance || state.gainBalance != state0.gainBalance || state.blackBalance != state0.blackBalance)
		{
			if (state.factoryBalance)
				send(ostream,"RFS");
			else
			{
				sendI(ostream,"GAB",state.gainBalance);
				sendI(ostream,"BKB",state.blackBalance);
			}
		}

		if (state0 == null || state.digitalGain != state0.digitalGain)
			sendI(ostream,"DGN",state.digitalGain);

		// Black level follows the same pattern: factory mode sends BKF, otherwise BKE with the
		// numeric level.
		if (state0 == null || state.factoryBlack != state0.factoryBlack || state.blackLevel != state0.blackLevel)
		{
			if (state.factoryBlack)
				send(ostream,"BKF");
			else
				sendI(ostream,"BKE",state.blackLevel);
		}
		if (state0 == null || state.trigMode != state0.trigMode)
			sendCC(ostream,"MDE",state.trigMode);

		// With trigger source A the camera gets TRS AIA, followed by TRE 0 when the expose mode is
		// O or by TRM with the expose-mode character otherwise. Any other source sends only TRS
		// EXT.
		if (state0 == null || state.trigSource != state0.trigSource || state.exposeMode != state0.exposeMode)
		{
			if (state.trigSource == 'A')
			{
				send(ostream,"TRS","AIA");
				if (state.exposeMode == 'O')
					sendC(ostream,"TRE",'0');
				else
					sendC(ostream,"TRM",state.exposeMode);
			}
			else
				send(ostream,"TRS","EXT");
		}

		// Line numbers are halved for the wire, so a start of 100 and a stop of 300 go out as BST
		// 50 and BSP 150; all three block commands are resent together.
		if (state0 == null || state.blockstart != state0.blockstart || state.blockstop != state0.blockstop || state.blockselect != state0.blockselect)
		{
			sendI(ostream,"BST",state.blockstart / 2);
			sendI(ostream,"BSP",state.blockstop / 2);
			send(ostream,"BLK",state.blockselect ? "ON" : "OF");
		}
		if (state0 == null || state.alternateline != state0.alternateline)
			send(ostream,"ALT",state.alternateline ? "ON" : "OF");

		if (isES310Turbo && (state0 == null || state.aoiReadout != state0.aoiReadout))
			send(ostream,"ROI",state.aoiReadout ? "ON" : "OF");

		if (state0 == null || state.videomode != state0.videomode)
			send(ostream,"VID",state.videomode ? "ON" : "OF");

		// Auto expose is resent when its flag, its level or the trigger mode changes, but only
		// while the new mode is CS; SET follows only when auto expose is on.
		if ((state0 == null || state.autoexpose != state0.autoexpose || state.autoexposelevel != state0.autoexposelevel || state.trigMode != state0.trigMode) && state.trigMode == IntX.CC('C','S'))
		{
			send(ostream,"AEX",state.autoexpose ? "ON" : "OF");
			if (state.autoexpose)
				sendI(ostream,"SET",state.autoexposelevel);
		}

		if (state0 == null || state.videoformat != state0.videoformat)
			sendCCC(ostream,"VFR",state.videoformat);

		// Converts hundredths to whole frames per second, so 8500 sends FRS 85.
		if (state0 == null || state.framerate00 != state0.framerate00)
			sendI(ostream,"FRS",state.framerate00 / 100);

		// Both window coordinates are resent whenever either one changes.
		if (state0 == null || state.autoexposehadrs != state0.autoexposehadrs || state.autoexposevadrs != state0.autoexposevadrs)
		{
			sendI(ostream,"AXX",state.autoexposehadrs);
			sendI(ostream,"AXY",state.autoexposevadrs);
		}

		// A mode change also resends exposure, formatted with 3 decimals, except in CD and DE
		// modes, where it is never sent.
		if ((state0 == null || state.exposure != state0.exposure || state.trigMode != state0.trigMode))
		{
			if (state.trigMode != IntX.CC('C','D') && state.trigMode != IntX.CC('D','E'))
				send(ostream,"EXE",MuiPeer.doubleToFF(state.exposure,3));
		}

		// The parent's upload runs last on the same stream, and its return value is passed
		// through.
		return super.camUploadState(ostream,state,state0);
	}

	@Override
	protected void camDownloadState(CameraState z) throws SerialControlException {

		KodakMegaplusState state = (KodakMegaplusState) z;

		// The parent download runs first. On the Turbo, one more FRS? query follows, waiting at
		// least 1000 or state.timeout if that is larger, and its reply is parsed into the state.
		super.camDownloadState(state);

		if (isES310Turbo)
			downloadStateParseN(query("FRS?",Math.max(1000,state.timeout),1,0),state);
	}

	@Override
	void downloadStateParse1(String otext, String command, String value, KodakMegaplusState state) throws SerialControlException,NumberFormatException {

		// On the Turbo an FRS reply fills the effective rate fps, not framerate00; on the plain
		// model it falls through to the parent. AEX, BLK, ALT and ROI must be exactly ON or OF,
		// and any other value goes to the parent rather than being read as false. Block replies
		// are half-lines and are doubled, so BST 50 becomes 100, the inverse of upload. Unparsable
		// numbers throw NumberFormatException.
		if (isES310Turbo && command.equals("FRS"))
			state.fps = Integer.parseInt(value);
		else if (command.equals("AEX") && (value.equals("ON") || value.equals("OF")))
			state.autoexpose = value.equals("ON");
		else if (command.equals("AXX"))
			state.autoexposehadrs = Integer.parseInt(value);
		else if (command.equals("AXY"))
			state.autoexposevadrs = Integer.parseInt(value);
		else if (command.equals("BLK") && (value.equals("ON") || value.equals("OF")))
			state.blockselect = value.equals("ON");
		else if (command.equals("BST"))
			state.blockstart = 2 * Integer.parseInt(value);
		else if (command.equals("BSP"))
			state.blockstop = 2 * Integer.parseInt(value);
		else if (command.equals("ALT") && (value.equals("ON") || value.equals("OF")))
			state.alternateline = value.equals("ON");
		else if (command.equals("SET"))
			state.autoexposelevel = Integer.parseInt(value);
		else if (command.equals("ROI") && (value.equals("ON") || value.equals("OF")))
			state.aoiReadout = value.equals("ON");
		else
			super.downloadStateParse1(otext,command,value,state);
	}

	@Override
	protected int camCommand(OutputStream ostream,CameraState state,int btn) throws SerialControlException {

		// Ignores the button index and sends AEX CAL for every press.
		send(ostream,"AEX","CAL");

		return 100;
	}

	/**
	 * Maps the nominal rate, in hundredths of fps, to the line count used as the longest exposure.
	 * Rates outside the table give 0; with block select and alternate line off, 0 lines give an
	 * exposure of 0, so setMuiConstraints sets no new limit.
	 */
	public static int infoMaxLongExposure(KodakMegaplusState state) {

		switch (state.framerate00) {

		case 1500: return 1416;
		case 2500: return 849;
		case 3000: return 707;
		case 5000: return 423;
		case 6000: return 352;
		case 8500: return 248;
		case 12500: return 169;
		default: return 0;
		}
	}

	/**
	 * Weighs the frame's line count in three parts: lines past the 242 visible ones, the block
	 * region, and the lines below it. Each part costs 47, 12, or 59 per pair, depending on block
	 * select and alternate line.
	 */
	public static int infoExposureTime(int framelinesarg,int framelines,KodakMegaplusState state) {
	// return an exposure time in the camera's internal units

		final int nlines = 242; // number of visible lines in frame

		// topwing counts lines beyond the visible ones, for example 707 + 1 - 242 = 466.
		// bottomwing and middle work in half-line units, as upload does: a start of 100 and a stop
		// of 300 give bottomwing 92 and middle 100.
		int topwing = framelinesarg + 1 - nlines;
		int bottomwing = nlines - state.blockstop / 2;
		int middle = state.blockstop / 2 - state.blockstart / 2;

		int value;

		// At 707 lines with alternate line on, the value is 47 × 466 + 59 × (241 / 2 = 120) + 12 ×
		// (241 % 2 = 1) = 21902 + 7080 + 12 = 28994.
		if (!state.blockselect)
		{
			if (!state.alternateline) // normal timing
				value = 47 * framelines;

			else // alternate line timing
				value = 47 * topwing + 59 * ((framelines - topwing) / 2) + 12 * ((framelines - topwing) % 2);
		}
		else
		{
			// With a start of 100 and a stop of 300 at 707 lines, normal timing gives 47 × 466 +
			// 12 × 92 + 47 × 100 + 12 × 49 = 28294.
			if (!state.alternateline) // normal timing
				value = 47 * topwing + 12 * bottomwing + 47 * middle + 12 * (framelines - (topwing + bottomwing + middle));

			else // alternate line timing
			{
					// An odd middle leaves one unpaired line; it costs 47 when the stop half-line
					// is odd and 12 when it is even.
					int last = state.blockstop / 2 % 2 != 0 ? 47 : 12;

					value = 47 * topwing + 12 * bottomwing + 59 * (middle / 2) + last * (middle % 2) + 12 * (framelines - (topwing + bottomwing + middle));
			}
		}
		return value;
	}

	/**
	 * A card change only reapplies enable states, which also flips the exposure box. Any other
	 * event first copies the value into the state when the source is a MuiInput, then passes to
	 * the parent's muiAction1.
	 */
	@Override
	public void muiAction(Object source,Object data,Object extra) {

		if (source == card)
			setMuiDisable(state);

		else {
			if (source instanceof MuiInput)
				getMuiInput(source);

			super.muiAction1(source,data);
		}
	}
}
