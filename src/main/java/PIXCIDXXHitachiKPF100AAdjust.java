/*
 * Builds a capture adjustment window for one camera family and keeps three views of the same
 * settings in step: the widgets, the camera state held by the control panel, and the frame grabber
 * format fields exsync, prin and PRINC. Per-unit state lives in the shared keeper arrays; the
 * constructor clones it in and dispose clones it back. Camera changes flow through
 * cameraToFormatAndWidgets, widget changes through widgetsToCameraAndFormat, and grabber formats
 * back through formatToCameraAndWidgets. The first two call ratecalc to turn times into counts,
 * and framemode to pick the field periodicity from PRINC. initModelAndWidgets must set pixcistep
 * and hperiod before any of these conversions run.
 */
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

/**
 * Capture adjustment panel for the Hitachi KP-F100 camera family.
 */
class PIXCIDXXHitachiKPF100AAdjust extends XCAPCaptureAdjustPanel implements MuiInputee {
	/**
	 * Shared per-unit store indexed by getUnitID(); every instance of this panel takes its
	 * starting state from it and writes back on dispose, so settings outlive the window.
	 */
	final PIXCIDXXHitachiKPF100AParms keeper = PIXCIDXXHitachiKPF100AParms.keeper;
	/**
	 * ni_framerate and ni_trigerate both edit adjstate.framerate; flp_framerate shows only one of
	 * them at a time.
	 */
	MuiNumInput ni_integrationtime,ni_framerate, ni_trigerate;
	MuiListInput lst_triginput,lst_videoMode;
	MuiDoxInput  dox_trigmode;
	MuiFlip flp_framerate;
	/**
	 * Widget-side settings (integration, framerate, trigger input and mode, pixcistep, rnl,
	 * maxframerate); also assigned to captadjparms so the base class sees the same object.
	 */
	PIXCIDXXHitachiKPF100AState adjstate=null;
	HitachiKPF100AControl pan_camctrl;
	MuiStdBtn btn_std;
	String camtitle;
	/**
	 * Model code, one of 520, 522, 523, 524 or 525; initModelAndWidgets and
	 * cameraToFormatAndWidgets throw IllegalArgumentException for any other value.
	 */
	int submodel;
	/**
	 * card holds the top-level tabs and card0 the capture sub-tabs; both stay null until late in
	 * the constructor, which setMuiDisable checks for.
	 */
	MuiCard card,card0;
	/**
	 * Information dialog, created lazily from the std button and cleared when it reports closing;
	 * accessed under synchronized(this).
	 */
	MuiDialog dlg_info;
	MuiBoxN box_trig;


	public PIXCIDXXHitachiKPF100AAdjust(MuiFrame frame,Kpxlib p,VideoImageObj v,
			ImageVorkerVideo thevideo,int options,int submodel_,String camtitle_ ) {
		super(frame,p,v,thevideo , true,options);
		submodel=submodel_;

		camtitle=camtitle_;
		// Bit 1 of options discards any saved camera state; the same bit below also discards saved
		// adjust state, so both reset together.
		if((options & 1) !=0 || keeper.camstate[getUnitID()] == null)
			keeper.camstate[getUnitID()]=new HitachiKPF100AState();
		if((options & 1) ==0 && keeper.adjstate[getUnitID()] != null)
			captadjparms=adjstate=(PIXCIDXXHitachiKPF100AState )(keeper.adjstate[getUnitID()].clone());
		else  captadjparms=adjstate = new PIXCIDXXHitachiKPF100AState();
		// Bit 4 of options likewise resets both serial parameter sets, the RS-232 set here and the
		// Camera Link set below.
		if((options & 4) != 0 || keeper.rs232parm[getUnitID()] == null)
			keeper.rs232parm[getUnitID()]=new RS232SerialControlParms();
		if((options & 4) ==0 && keeper.camlinkparm[getUnitID()] != null) {
			// A kept Camera Link parameter set is marked open only when video exists and the saved
			// camera state is not OFFLINE.
			if(v!=null && keeper.camstate[getUnitID()].ctrlmode != CameraState.OFFLINE )
				keeper.camlinkparm[getUnitID()].open=1;
		}
		else keeper.camlinkparm[getUnitID()]=new KxclibCamLinkSerialControlParms(  v!=null  );
		// The panel works on a clone, so edits reach keeper only through dispose.
		camstate=(HitachiKPF100AState)( keeper.camstate[getUnitID()].clone());
		// Submodels 520, 523 and 525 use the RS-232 parameters with no separate control object;
		// the others use Camera Link serial, with the nullPxlib factories supplying parameters and
		// control when there is no video. Bit 0x40 of options passes NOSHOWANDTELL to the control
		// panel, and setHooks then runs show-and-tell itself.
		if( submodel_ == 520 || submodel_ == 523 || submodel_ == 525 )
			camctrl=pan_camctrl= new HitachiKPF100AControl(this,
				(HitachiKPF100AState)camstate,
				keeper.rs232parm[getUnitID()],
				camtitle,modelToName(submodel),
				null,
				((options & 0x40) != 0 ? CameraControlPanel.NOSHOWANDTELL : 0) | 0x4000 );
		else
			camctrl=pan_camctrl= new HitachiKPF100AControl(this,
				(HitachiKPF100AState)camstate,
				v ==null ? nullPxlibCameraLinkSerialControlParms():keeper.camlinkparm[getUnitID()],
				camtitle,modelToName(submodel),
				v ==null ? nullPxlibCameraLinkSerialControl()
						 : new KxclibCamLinkSerialControl(p,getUnitID()),
				((options & 0x40) != 0 ? CameraControlPanel.NOSHOWANDTELL : 0) | 0x4000 );

		MoiFrases frases=new MoiFrases(getClass());
		// Bound to the camera state's videoMode, not to adjstate; changes are forwarded to the
		// control panel's own video mode list in muiAction.
		lst_videoMode = new MuiListInput(this,
			new RefIntVar(( (HitachiKPF100AState)camstate).videoMode),
			frases,"Camera Video Mode",
				MuiStyle.intWidth,true, 32);

			lst_videoMode.addItem(frases,"Shutter Off",
				IntX.CC(115, 111) );
			lst_videoMode.addItem(frases,"Electronic Shutter",
				IntX.CC(115, 101) );
			lst_videoMode.addItem(frases,"Fixed Shutter",
				IntX.CC(115, 102) );
			lst_videoMode.addItem(frases,"Two Trigger",
				IntX.CC(116, 50) );
			lst_videoMode.addItem(frases,"One Trigger",
				IntX.CC(116, 49) );

			lst_videoMode.fixVar();
			lst_videoMode.setTip(frases,
				"Camera's operating mode; a duplicate of the Video Mode control for convenience."
				+" See the Hitachi camera's manual for more information.");

		// Values are the chars 's' and 'c', which setMuiDisable, widgetsToCameraAndFormat and
		// framemode compare against.
		dox_trigmode = new MuiDoxInput(this,new RefIntVar(adjstate.trigmode),
						-1, true,131072);

		dox_trigmode.addItem(frases      ,"Single Shot"  ,'s',true );
		dox_trigmode.addItem(frases     ,"Continuous"  ,'c',true );
		dox_trigmode.fixVar();
		dox_trigmode.setTip(frases,
			"In camera modes where initiation of each exposure is controlled externally (to the camera),"
			+" whether the frame grabber is to continuously generate periodic exposure pulses.");

		// Item values 'n', '+', '-' and 'b' drive the PRINC trigger bits in
		// widgetsToCameraAndFormat.
		lst_triginput = new MuiListInput(this,new RefIntVar(adjstate.triginput),
			frases,"Trigger Input",MuiStyle.intWidth,true,
			32);

		lst_triginput.addItem(frases,"None"
					   ,'n');
		lst_triginput.addItem(frases,"Rising Edge"
					   ,'+');
		lst_triginput.addItem(frases,"Falling Edge"
					   ,'-');
			lst_triginput.addItem(frases,"Snap Button","Button"
								  ,'b');
		lst_triginput.fixVar();

		lst_triginput.setTip(frases,
			"In camera modes where initiation of each exposure is controlled externally (to the camera),"
			+" how each single exposure is to be triggered: None (for use with Continuous), the rising edge of"
			+" an external trigger, the falling edge of an external trigger, or by clicking Snap.");

		// Lower bound and step size are multiples of adjstate.pixcistep.
		ni_integrationtime=  new MuiNumInput(this
			 ,frases
			 ,"Controlled Integration"
			 ,null
			 ,new RefDblVar(adjstate.integration)
			 ,new MoiConstraintDblTime(adjstate.pixcistep*2., 497.)
			 ,new MoiStrDblTime('f',3,MuiStyle.intWidth,15,4,4)
			 ,new MoiIncDecDbl(adjstate.pixcistep*13.)
			 ,MuiStyle.intWidth
			 ,-1069481952);
		ni_integrationtime.setTip(frases,
			"In camera modes where the duration of each exposure is controlled externally (to the camera)"
			+" and by the frame grabber, the duration of the exposure pulses.");

		ni_framerate =  new MuiNumInput(this
			 ,frases
			 ,"Controlled Frame Rate"
			 ,null
			 ,new RefDblVar(adjstate.framerate)
			 ,new MoiConstraintDblFreq(0.002012072434607646, adjstate.maxframerate)
			 ,new MoiStrDblFreq('f',3,MuiStyle.intWidth
								,786438,262144,262144 )
			 ,new MoiIncDecDbl(1.,1.,5,4)
			 ,MuiStyle.intWidth
			 ,-1069481952);
		ni_framerate.setTip(frases,
			"In camera modes where the initiation of each exposure is controlled externally (to the camera)"
		+" and where the frame grabber is generating periodic exposure pulses, the period,"
		+" or rate, of the exposure pulses.");
		// Edits the same adjstate.framerate as ni_framerate and is shown in its place when an edge
		// trigger is selected.
		ni_trigerate=  new MuiNumInput(this, frases ,
			 "Min. Retrigger Period", null,
			 new RefDblVar(adjstate.framerate),
			 new MoiConstraintDblFreq(0.002012072434607646, adjstate.maxframerate)   ,
			 new MoiStrDblFreq('f',3,MuiStyle.intWidth ,786528,32,262144 ),
			 new MoiIncDecDbl(1.,1.,5,4)
			 ,MuiStyle.intWidth
			 ,-1069481952 );
		ni_trigerate.setTip(frases,
			"The minimum period after application of one trigger during which any additional triggers to the frame grabber are ignored.");

		btn_std=new MuiStdBtn(this,4194304,64);

		// Only the widget whose key setMuiDisable picks ('f' or 't') is shown in the shared slot.
		flp_framerate=new MuiFlip();
		flp_framerate.addFlip('f',ni_framerate);
		flp_framerate.addFlip('t',ni_trigerate);

		// pixcistep and hperiod must be set before any conversion uses them; getMuiInput then
		// copies the initial widget values into adjstate, and setMuiDisable runs while card and
		// card0 are still null.
		initModelAndWidgets();
		getMuiInput( null);
		setMuiDisable(camstate);


		// Trigger controls are stacked one per row in a right-aligned column; flp_framerate takes
		// a single row for both rate widgets.
		box_trig = new MuiBoxN( frases,"Trigger", new GridBagLayout(),3407872);
		AwtX.gridBagAdd(box_trig,0,GridBagConstraints.RELATIVE,
						1,1,GridBagConstraints.EAST
						, lst_videoMode
						);
		AwtX.gridBagAdd(box_trig,0,GridBagConstraints.RELATIVE,
						1,1,GridBagConstraints.EAST
						,ni_integrationtime
						);
		AwtX.gridBagAdd(box_trig,0,GridBagConstraints.RELATIVE,
					1,1,GridBagConstraints.EAST
					,flp_framerate
					);

		AwtX.gridBagAdd(box_trig,0,GridBagConstraints.RELATIVE,
						1,1,GridBagConstraints.EAST
						, lst_triginput
						);
		AwtX.gridBagAdd(box_trig,0,GridBagConstraints.RELATIVE,
						1,1,GridBagConstraints.EAST
						, dox_trigmode
						, MuiStyle.getScaledVerticalInsets(50)
						);
		MuiBoxN box_res = new MuiBoxN( frases,"Resolution", new GridBagLayout(),3407872);
		AwtX.gridBagAdd(box_res,0,GridBagConstraints.RELATIVE,
						1,1,GridBagConstraints.EAST
						, GridBagConstraints.HORIZONTAL
						, btn_aoiall
						, MuiStyle.getScaledVerticalInsets()
						);
		AwtX.gridBagAdd(box_res,0,GridBagConstraints.RELATIVE,
						1,1,GridBagConstraints.EAST
						, GridBagConstraints.HORIZONTAL
						, btn_aoisub );
		addPreliminaryWarning(new MuiBoxN( frases,"Note", new GridBagLayout(),3407872));



		// setMuiDisable selects the "Trig" name here, so renaming that card would stop the
		// automatic switch to it.
		card0  =new MuiCard(393216);
		card0.addCard(frases,"Buf","Capt Buf",box_bufs);
		card0.addCard(frases,"Res","Capt Res",box_res);
		card0.addCard(frases,"Trig","Capt Trig",box_trig);

		// setMuiDisable selects the "Capt" name on this card.
		card=new MuiCard(1310720);
		card.addCard(frases,"Capt",new MuiBox1(frases,"Capture",new MuiBorderPanel(null,null,card0,null,
			box_live)
				 ));
		card.addCard(frases,"Preset",pan_saved);

		card.addCard(frases,"Ffc","Ffc\0Norm"
			, new MuiBox1(frases,"Flat Field Correction"
			  , pan_goc =(new PIXCIDXXGainOffsetPanel(p,v,thevideo)) ));

		swingSetLayout(new BorderLayout());

			swingAdd("Center",new MuiBox1(camtitle
			,new MuiBorderPanel(null,null, pan_camctrl,null,
			new MuiBorderPanel( null,null, new MuiBox1(pan_camctrl.getActivityCanvas()),new MuiBox1(btn_std),null)
		)));
		// The west panel title is the board name when there is no video, otherwise the configured
		// model name for this unit.
		swingAdd("West",new MuiBox1(v == null ? p.getBoardName()
				:p.modelName(p.getConfModel(v.getUnitID()),true),card));


		pack();
		setDefaultLocation();
		setVisible(true);
		// With bit 0x40 clear the base hooks are installed here; with it set, the overriding
		// setHooks runs show-and-tell first when it is called.
		if((options & 0x40 ) == 0) {
		super.setHooks();
		}
	}

	@Override
	protected void setHooks()
	{
		// Show-and-tell was suppressed in the control panel's constructor by NOSHOWANDTELL, so it
		// runs here before the base hooks.
		if((_options & 0x40) != 0)
			if( pan_camctrl instanceof HitachiKPF100AControl )
				pan_camctrl.showAndTell();

		super.setHooks();
	}

	@Override
	public void dispose() {
		// Saves the control panel's current camera state, its serial parameters and a clone of
		// adjstate to keeper before the control panel is disposed; a camera state of another class
		// is silently skipped.
		if(pan_camctrl!=null)
		{	try {
				keeper.camstate[getUnitID()]= (HitachiKPF100AState)pan_camctrl.getCameraState();
			}
			catch (java.lang.ClassCastException ce) {}

        // getRS232Parms returns whichever parameter kind the control was built with; comparing
        // class names stores it only into the keeper slot of the same kind.
        if(pan_camctrl.getRS232Parms().getClass().getName().equals(
           keeper.rs232parm[getUnitID()].getClass().getName()))
				keeper.rs232parm[getUnitID()]= (RS232SerialControlParms)pan_camctrl.getRS232Parms();
        if(pan_camctrl.getRS232Parms().getClass().getName().equals(
			keeper.camlinkparm[getUnitID()].getClass().getName()))
				   keeper.camlinkparm[getUnitID()]= (KxclibCamLinkSerialControlParms)pan_camctrl.getRS232Parms();
			keeper.adjstate[getUnitID()]=(PIXCIDXXHitachiKPF100AState)(adjstate.clone());
		}
		// Disposed only after its state has been read back above.
		if(pan_camctrl!=null)   pan_camctrl.dispose();
		super.dispose();
	}

	public static int getAdjustPanelType(){return TYPECAMERACUSTOM;}

	@Override
	protected  void snapExsyncParameters(RefString ret, Object[] args)
	{
		Component components[] = {
			ni_integrationtime,lst_videoMode
		};
		snapParameters(ret,args,
				  box_trig
				  ,components);
	}

	@Override
	void getMuiInput( Object widget)
	{

		// Integration, trigger input and mode are always read; framerate comes from whichever rate
		// widget fired, and with a null widget both are read, so ni_trigerate's value wins.
		adjstate.integration =
			((RefDbl)ni_integrationtime.getTheVar()).get();
		adjstate.triginput = lst_triginput.getTheVar().get();
		adjstate.trigmode =  dox_trigmode.getTheVar().get();
		if( widget==null||widget==ni_framerate)
		adjstate.framerate = ((RefDbl)ni_framerate.getTheVar()).get();
		if( widget==null||widget==ni_trigerate)
		adjstate.framerate = ((RefDbl)ni_trigerate.getTheVar()).get();

		super.getMuiInput( widget);
	}

	@Override
		void setMuiInput()
	{
			// Both rate widgets receive the same framerate, so whichever is flipped in shows the
			// current value.
			lst_videoMode.updateVar( ((HitachiKPF100AState)camstate).videoMode );
		ni_integrationtime.updateVar(adjstate.integration);
		ni_framerate.updateVar(adjstate.framerate);
		ni_trigerate.updateVar(adjstate.framerate);
		lst_triginput.updateVar(adjstate.triginput);
		dox_trigmode.updateVar(adjstate.trigmode);

		super.setMuiInput();
	}

  private void initModelAndWidgets()
  {
	// hperiod and pixcistep are in seconds; for 522 and 524 pixcistep differs from hperiod, and
	// cameraToFormatAndWidgets uses the ratio to rescale rnl.
	switch(submodel) {
		case 520:
			adjstate.hperiod=7.982120051085569e-05;
			adjstate.pixcistep=7.982120051085569e-05;
			break;
		case 522:
			adjstate.hperiod=7.982120051085569e-05;
			adjstate.pixcistep=5.12e-05;
			break;
		case 523:
			adjstate.hperiod=6.25e-05;
			adjstate.pixcistep=6.25e-05;
			break;
		case 524:
			adjstate.hperiod=6.25e-05;
			adjstate.pixcistep=3.575418994413408e-05;
		break;
		case 525:
            adjstate.hperiod=0.00012501562695336918;
            adjstate.pixcistep=0.00012501562695336918;
		break;
		default: throw new java.lang.IllegalArgumentException();
	}
  }

	@Override
	void setMuiDisable(CameraState camstate_, Kpxvidstate kpxvidstate_)
	{
		HitachiKPF100AState camstate=(HitachiKPF100AState)camstate_;


	  // The video mode list is usable only while the control channel is open or offline.
	  lst_videoMode.setActive(pan_camctrl.isChannelOpenOrOffline(),
				  0);

		// Previous active states, compared below to detect a control that has just become active.
		boolean wasIntegration=ni_integrationtime.getActive();
		boolean wasFramerate=ni_framerate.getActive();
		boolean wasTriginput=lst_triginput.getActive();
		boolean wasTrigmode=dox_trigmode.getActive();
		boolean wasTrigerate=ni_trigerate.getActive();

		// Integration is editable only in Two Trigger mode; framerate only in Fixed Shutter or Two
		// Trigger with continuous mode and no trigger input; trigger input and mode in those same
		// two video modes.
		ni_integrationtime.setActive( camstate.videoMode == IntX.CC(116, 50) ,
			0 );
		ni_framerate.setActive(
			(camstate.videoMode == IntX.CC(115, 102) ||
			camstate.videoMode == IntX.CC(116, 50) )
			 && adjstate.trigmode == 'c' &&
			 adjstate.triginput == 'n'
			 ,0 );
		lst_triginput.setActive(
			camstate.videoMode == IntX.CC(115, 102) || camstate.videoMode == IntX.CC(116, 50),
			0 );
		dox_trigmode.setActive(
			camstate.videoMode == IntX.CC(115, 102) || camstate.videoMode == IntX.CC(116, 50),
			0 );

		// Retrigger period is active for edge triggers in any mode, e.g. triginput '+' activates
		// it and flips the slot to 't'.
		ni_trigerate.setActive(
			adjstate.triginput == '+' ||
			adjstate.triginput == '-' , 0 );

		flp_framerate.setFlip(adjstate.triginput != '+' &&
			adjstate.triginput != '-' ? 'f' : 't');
		// bring the trigger card to front when a trigger control has just become active
		if( !wasIntegration && ni_integrationtime.getActive()
			|| !wasFramerate && ni_framerate.getActive()
			|| !wasTriginput && lst_triginput.getActive()
			|| !wasTrigmode && dox_trigmode.getActive()
			|| !wasTrigerate && ni_trigerate.getActive() )
		{
			 // card and card0 are null during the constructor's call, hence the check; an
			 // IllegalArgumentException from setCard is ignored.
			 try{ if(   card != null  && card0!= null	 ) {
				card.setCard(    "Capt");
			card0.setCard(      "Trig");
			 }
		}
		catch (IllegalArgumentException iae)   {
		}
		}

		super.setMuiDisable(camstate_,kpxvidstate_);
	}

	@Override
	void setMuiConstraints(CameraState camstate_, Kpxvidstate kpxvidstate_)
	{
		HitachiKPF100AState camstate=(HitachiKPF100AState)camstate_;


		// A lower limit of 0.005 replaces the wider one given in the constructor, and framerate is
		// clamped into the same range: with maxframerate about 15.11 Hz, a framerate of 20 becomes
		// 15.11 and 0.001 becomes 0.005.
		ni_framerate.setConstraintsAndFix(
			new MoiConstraintDblFreq(0.005, adjstate.maxframerate));
		ni_trigerate.setConstraintsAndFix(
			new MoiConstraintDblFreq(0.005, adjstate.maxframerate));
		adjstate.framerate=Math.min(adjstate.maxframerate,Math.max(0.005, adjstate.framerate));
		super.setMuiConstraints(camstate_,kpxvidstate_);
	}

	@Override
	void formatToCameraAndWidgets(CameraState camstate_,Kpxvidstate kpxvidstate_)
	{
		HitachiKPF100AState camstate=(HitachiKPF100AState)camstate_;

		// Only the low 16 bits of exsync and prin are used, as counts of pixcistep.
		int exsync=kpxvidstate_.xcdxxformat.exsync&0xffff;
		int prin=kpxvidstate_.xcdxxformat.prin&0xffff;
		 double shutterperiod,readoutperiod;

		// PRINC bit value 0x40 marks the prescaled encoding written by ratecalc.
		if((kpxvidstate_.xcdxxformat.PRINC&0x40)==0)
		{
			shutterperiod=exsync*adjstate.pixcistep;
			readoutperiod=prin*adjstate.pixcistep;
		}
		else {
			// prescale factor is 2^(n+1), n from PRINC bits 7..9
			int q=(kpxvidstate_.xcdxxformat.PRINC&0x380)>>7;
		   // E.g. q = 0 and exsync 39999 with pixcistep 6.25e-05 give 39999 × 6.25e-05 × 2 ≈ 5.0
		   // s.
		   shutterperiod=exsync * adjstate.pixcistep * Math.pow(2.,q+1);
			readoutperiod=prin * adjstate.pixcistep * Math.pow(2.,q+1);
		}

		// The frame period is shutter plus readout, e.g. 157 and 1443 counts at 6.25e-05 s give
		// 0.1 s, so 10 Hz.
		adjstate.framerate=1./(shutterperiod+readoutperiod);
		adjstate.integration= shutterperiod;

			// Mask 0x13 keeps bit values 1, 2 and 0x10 and decodes what widgetsToCameraAndFormat
			// encodes: '+' yields 3, '-' 19, 'b' 0 and 'n' 2, with 1, 16, 17 and 18 mapped as
			// well.
			switch(    (kpxvidstate_.xcdxxformat.PRINC&0x13)    )
		{
			case 0 :
			case 16 :
				adjstate.triginput='b'; adjstate.trigmode='s';
			break;
			case 1 :
			case 3 :
				adjstate.triginput='+'; adjstate.trigmode='s';
				break;
			case 2 :
			case 18 :
				adjstate.triginput='n'; adjstate.trigmode='c';break;
			case 17 :
			case 19 :  adjstate.triginput='-'; adjstate.trigmode='s';break;
			default:
				break;
		}
		// Recomputes fieldperiodicity from the PRINC being imported.
		framemode(kpxvidstate_);


		super.formatToCameraAndWidgets(camstate_,kpxvidstate_);
	}

	@Override
	void cameraToFormatAndWidgets(CameraState camstate_, Kpxvidstate kpxvidstate_) {
		HitachiKPF100AState camstate=(HitachiKPF100AState)camstate_;

		// Each submodel sets its readout line count rnl, capture offsets and vertical size;
		// binning code 258 halves the lines and 260 quarters them, raising pixel height to match,
		// e.g. 520 with 258 gives rnl 520 and 515 rows.
		switch (submodel)
		{
			case 520 :
				adjstate.rnl=      1040;
				kpxvidstate_.vidformat.is.voffset=     			2 ;kpxvidstate_.vidformat.is.hoffset = 248	 ;
				kpxvidstate_.vidformat.yviddim[1]=1030;
				kpxvidstate_.vidformat.pixelwidth[0]= kpxvidstate_.vidformat.pixelheight[0]=1;
				kpxvidstate_.vidformat.pixelwidth[1]= kpxvidstate_.vidformat.pixelheight[1]=1;
				if(camstate.binning == 258 ) {
					adjstate.rnl/=2;
					kpxvidstate_.vidformat.yviddim[1]=515;
					kpxvidstate_.vidformat.is.voffset=0;
					kpxvidstate_.vidformat.pixelheight[0]=2;
				}
			 break;
			case 522 :
				// rnl is scaled so the line time in seconds stays the same: 1040 × 7.98212e-05 /
				// 5.12e-05 ≈ 1621.3, truncated to 1621.
				adjstate.rnl=      (int)(1040. * adjstate.hperiod / adjstate.pixcistep);
				kpxvidstate_.vidformat.is.voffset=     			2 ;kpxvidstate_.vidformat.is.hoffset = 248	 ;
				kpxvidstate_.vidformat.yviddim[1]=1030;
				// Clears the prescale flag, which stays cleared when the video mode skips ratecalc
				// below.
				kpxvidstate_.xcdxxformat.PRINC &=~0x40;

				kpxvidstate_.vidformat.pixelwidth[0]=  kpxvidstate_.vidformat.pixelheight[0]=1;
				kpxvidstate_.vidformat.pixelwidth[1]=  kpxvidstate_.vidformat.pixelheight[1]=1;

				if(camstate.binning == 258 ) {
					adjstate.rnl/=2;
					kpxvidstate_.vidformat.yviddim[1]=515;
					kpxvidstate_.vidformat.is.voffset=0;
					kpxvidstate_.vidformat.pixelheight[0]=2;
				}
			 break;
			case 523 :
				adjstate.rnl=         1059;
				kpxvidstate_.vidformat.is.voffset=  9  ; kpxvidstate_.vidformat.is.hoffset =  245 ;
				kpxvidstate_.vidformat.yviddim[1]=1040		  ;
				kpxvidstate_.vidformat.pixelwidth[0]=    kpxvidstate_.vidformat.pixelheight[0]=1;
				kpxvidstate_.vidformat.pixelwidth[1]=    kpxvidstate_.vidformat.pixelheight[1]=1;
				if( camstate.binning == 260 )
				{
					adjstate.rnl/=4;
					kpxvidstate_.vidformat.yviddim[1]=260;
					kpxvidstate_.vidformat.is.voffset=  1;
					kpxvidstate_.vidformat.pixelheight[0]=4;
				}
			  break;
			case 524 :
				// E.g. 1059 × 6.25e-05 / 3.5754e-05 ≈ 1851.2, truncated to 1851.
				adjstate.rnl=       (int)(1059. * adjstate.hperiod / adjstate.pixcistep);
				kpxvidstate_.vidformat.is.voffset=     9  ; kpxvidstate_.vidformat.is.hoffset =  248;
				kpxvidstate_.vidformat.yviddim[1]=1040		  ;
				kpxvidstate_.xcdxxformat.PRINC &=~0x40;
				kpxvidstate_.vidformat.pixelwidth[0]=    kpxvidstate_.vidformat.pixelheight[0]=1;
				kpxvidstate_.vidformat.pixelwidth[1]=    kpxvidstate_.vidformat.pixelheight[1]=1;
				if( camstate.binning == 260 )
				{
					adjstate.rnl/=4;
					kpxvidstate_.vidformat.yviddim[1]=260;
					kpxvidstate_.vidformat.is.voffset=  1;
					kpxvidstate_.vidformat.pixelheight[0]=4;
				}
				break;
			case 525 :
				adjstate.rnl=          1059;
				kpxvidstate_.vidformat.is.voffset=     			9 ;kpxvidstate_.vidformat.is.hoffset = 200;
				kpxvidstate_.vidformat.yviddim[1]=1040;
				kpxvidstate_.vidformat.pixelwidth[0]=  kpxvidstate_.vidformat.pixelheight[0]=1;
				kpxvidstate_.vidformat.pixelwidth[1]=  kpxvidstate_.vidformat.pixelheight[1]=1;
				if( camstate.binning == 260 )
				{
					adjstate.rnl/=4;
					kpxvidstate_.vidformat.yviddim[1]=260;
					kpxvidstate_.vidformat.is.voffset=				  2	 ;
					kpxvidstate_.vidformat.pixelheight[0]=4;
				}
					 break;
			default:
				throw new java.lang.IllegalArgumentException();
		}
		// E.g. 520 without binning: 1/(7.98212e-05 × 1040) ≈ 12.05 Hz; 522 gives 1/(5.12e-05 ×
		// 1621) ≈ 12.05 Hz as well.
		adjstate.maxframerate=1./(adjstate.pixcistep*adjstate.rnl);

				// One Trigger is treated as Two Trigger from here on, so the same PRINC settings
				// apply to both.
				if( camstate.videoMode == IntX.CC(116, 49)   )
					camstate.videoMode=IntX.CC(116, 50) ;

				if( camstate.videoMode == IntX.CC(115, 102) ||
					camstate.videoMode == IntX.CC(116, 50) )
			{
				if( camstate.videoMode == IntX.CC(115, 102) )
				{
					// In Fixed Shutter mode the integration follows the camera's shutter value and
					// the rate is pinned at maximum, while rnl grows by the integration's
					// pixcistep count so ratecalc's minimum prin covers it; e.g. videoShutter 1000
					// on 523 adds 0.001 / 6.25e-05 = 16 lines, 1059 → 1075.
					adjstate.integration=	1./(camstate.videoShutter);

					adjstate.framerate=adjstate.maxframerate;

					adjstate.rnl+=	adjstate.integration /        adjstate.pixcistep;

				}
				ratecalc( camstate_, kpxvidstate_);

				// Bit values 4 and 8 are set in both grabber-timed modes; ratecalc sets them too.
				kpxvidstate_.xcdxxformat.PRINC |=	4| 8;
			}
			else {
				// Other video modes reset the trigger to single shot with no input and clear the
				// low four PRINC bits.
				adjstate.trigmode='s'; adjstate.triginput='n';
				kpxvidstate_.xcdxxformat.PRINC &=	~0xf;
			}
		framemode( kpxvidstate_);
		super.cameraToFormatAndWidgets(camstate_, kpxvidstate_);
	}


	@Override
	void widgetsToCameraAndFormat(CameraState camstate_, Kpxvidstate kpxvidstate_, Object widget_)
	{
		HitachiKPF100AState camstate=(HitachiKPF100AState)camstate_;
		// PRINC and prin are rebuilt from scratch on every widget change; exsync is overwritten by
		// ratecalc.
		kpxvidstate_.xcdxxformat.PRINC = 0;
		kpxvidstate_.xcdxxformat.prin = 0;
					// Editing integration resets the rate to maximum; ratecalc then keeps prin at
					// least rnl.
					if(widget_ == ni_integrationtime  )
						adjstate.framerate=adjstate.maxframerate;
		// Picking a trigger input forces single shot, except None, which forces continuous; both
		// adjustments need pxlib.
		if( widget_ == lst_triginput   && pxlib !=null )
		{
			 adjstate.trigmode='s';
			if( adjstate.triginput     ==  'n'  )
			{
				adjstate.trigmode='c'
					; kpxvidstate_.xcdxxformat.PRINC |= 2;
			}
		}
		if( widget_ == dox_trigmode    && pxlib !=null  )
		{
			  // Single shot cannot use None, so it falls back to the Snap button; continuous
			  // always uses None.
			  if(  adjstate.trigmode=='s'  &&
			 adjstate.triginput    == 'n' )
			{
				adjstate.triginput    ='b';
			}
			if(			adjstate.trigmode=='c'  )
			{
				adjstate.triginput    =  'n'
					; kpxvidstate_.xcdxxformat.PRINC |= 2;
			}

		}

		// Encodes the trigger input into PRINC bit values 1, 2 and 0x10; formatToCameraAndWidgets
		// reverses this mapping.
		switch( adjstate.triginput     )     {

			case '+':
				kpxvidstate_.xcdxxformat.PRINC |= 2;
				kpxvidstate_.xcdxxformat.PRINC |= 1;
				kpxvidstate_.xcdxxformat.PRINC &=~0x10;
			break;
			case '-':
				kpxvidstate_.xcdxxformat.PRINC |= 2;
				kpxvidstate_.xcdxxformat.PRINC |= 1;
				kpxvidstate_.xcdxxformat.PRINC |= 0x10;
				break;
			case 'b':
			{
				kpxvidstate_.xcdxxformat.PRINC &= ~1;
				kpxvidstate_.xcdxxformat.PRINC &= ~2;
			}
			break;

			  case 'n':
				kpxvidstate_.xcdxxformat.PRINC &= ~1;
				kpxvidstate_.xcdxxformat.PRINC |= 2;
				break;
			  default:
				break;
		}
		// Timings are derived only after the trigger bits are final, because framemode reads bits
		// set both by this switch and by ratecalc.
		ratecalc( camstate_,kpxvidstate_);

		framemode( kpxvidstate_);

		super.widgetsToCameraAndFormat(camstate_,  kpxvidstate_, widget_);
	}

	/**
	 * Converts integration time and frame rate into exsync/prin counts of pixcistep,
	 * switching to a prescaled (power of two) mode when either count exceeds 16 bits.
	 */
	private void ratecalc(CameraState camstate_, Kpxvidstate kpxvidstate_)	{
		HitachiKPF100AState camstate=(HitachiKPF100AState)camstate_;

		// Clears the prescale exponent in bits 7..9 and the low 16 bits of both counts before they
		// are recomputed.
		kpxvidstate_.xcdxxformat.PRINC &= ~0x380;
		kpxvidstate_.xcdxxformat.prin &= ~0xffff;
		kpxvidstate_.xcdxxformat.EXSYNC &= ~0;
		kpxvidstate_.xcdxxformat.exsync &= ~0xffff;
	{
			int factorMode = -1;

		// Three pixcistep units are subtracted from the integration for the exposure count, and
		// the rest of the frame period becomes prin: pixcistep 6.25e-05, integration 0.01 s and 10
		// Hz give exsync 157 and prin 1443.
		double period =Math.max(0.,adjstate.integration   - 3. * adjstate.pixcistep)
			;

		double exsyncVal = period / adjstate.pixcistep;
		double prinVal ;
		prinVal=(Math.max(0., 1./adjstate.framerate   -
			period	) )/adjstate.pixcistep;

		// Halves both counts until each fits in 16 bits or factorMode passes 7; factorMode −1
		// means no halving. E.g. integration 5 s gives exsync ≈ 79997, halved once to ≈ 39998.5
		// with factorMode 0.
		while(  factorMode <= 7&&
				( !(exsyncVal <= 0xffff) || !(prinVal <= 0xffff) )
			)
		{
			exsyncVal /= 2.;
			prinVal /= 2.;
			factorMode++;
		}
		double prinvd;
		// Unscaled case: prin is at least rnl and exsync at least 2.
		if ( factorMode < 0 )
		{
			 kpxvidstate_.xcdxxformat.PRINC &= ~0x40;

			prinvd = Math.max(adjstate.rnl, prinVal );
			exsyncVal =  Math.max(2, exsyncVal);
		}
		else {
			// Prescaled case: the exponent goes into bits 7..9 and the divisor is 2^(factor+1),
			// matching the decoder in formatToCameraAndWidgets; the minimum prin is rnl divided by
			// that divisor and rounded up, e.g. 1059 / 2 → 530.
			kpxvidstate_.xcdxxformat.PRINC |= 0x40;
			int factor = Math.min(  factorMode ,7);
			kpxvidstate_.xcdxxformat.PRINC |=  factor << 7;
				prinvd = Math.max(Math.ceil(adjstate.rnl/
									   Math.pow(2.,          factor+1)   ),
									   prinVal );
						exsyncVal = Math.max(1 ,  exsyncVal  );
		}
		prinvd=Math.max(prinvd,1 );

		exsyncVal=Math.max(exsyncVal ,1 );
		// Counts are rounded and stored as 16-bit values.
		kpxvidstate_.xcdxxformat.exsync = (short) IntX.round(exsyncVal);
		kpxvidstate_.xcdxxformat.prin = (short) IntX.round(prinvd);
	}
				 // Bit values 4 and 8 are set on every call.
				 kpxvidstate_.xcdxxformat.PRINC |= 4+8;

	}

	private void framemode(Kpxvidstate kpxvidstate_)
	{

		// Chooses fieldperiodicity from PRINC bit values 1, 2 and 8 and the trigger mode; e.g. 1
		// and 8 set with trigmode 'c' gives 8, while 2 and 8 without 1 give 1. Whenever 8 is
		// clear, the final check forces 1.
		if( (kpxvidstate_.xcdxxformat.PRINC & 9) == 9 &&
			 adjstate.trigmode == 'c')
		{
			kpxvidstate_.vidformat.is.fieldperiodicity=8;
		}
		else if( (kpxvidstate_.xcdxxformat.PRINC & 9) == 9 &&
				adjstate.trigmode == 's' )
		{
			kpxvidstate_.vidformat.is.fieldperiodicity=2;
		}
		else if( ((kpxvidstate_.xcdxxformat.PRINC)   &11) ==   10 )
			kpxvidstate_.vidformat.is.fieldperiodicity=1;
		else if( ((kpxvidstate_.xcdxxformat.PRINC)   &11) ==   8)
			kpxvidstate_.vidformat.is.fieldperiodicity=4;
	 if( ( kpxvidstate_.xcdxxformat.PRINC&8  )==0 )
		 kpxvidstate_.vidformat.is.fieldperiodicity=1;
	}

	/**
	 * Maps a submodel code to the model name passed to the control panel; any other code gives an
	 * empty string.
	 */
	static String modelToName(int submodel_)
	{
		String fr="";
		switch (submodel_)
		{
			case 520: fr="KP-F100A";break;
			case 522: fr="KP-F100ACL";break;
			case 523: fr="KP-F100B";break;
			case 524: fr="KP-F100BCL";break;
			case 525: fr="KP-F100UV";break;
		}
		return fr;
	}


	@Override
	 public void muiAction( Object source_, Object event_, Object thedata_ )
	{
		// Video mode changes are handed to the control panel's own list and action, so the camera
		// state is changed in one place.
		if( source_ == lst_videoMode )
		{
			pan_camctrl.lst_videoMode.updateVar
				( lst_videoMode.getTheVar().get()
				);
			pan_camctrl.muiAction( pan_camctrl.lst_videoMode, null, null );
			return;
		}
		synchronized (this)
		{
			// The info dialog reports itself when closing; clearing dlg_info makes the next button
			// press build a new one.
			if( source_ instanceof MuiDialog )
					if( source_ == dlg_info   )  {
							dlg_info =null;
								return;
					}
		}
		if( source_.equals(btn_std)  &&
			event_  instanceof Integer )
		{     switch  (((Integer )event_ )   .intValue()  )  {
			  // Std button code: reshows the existing info dialog or creates it with a scrolling
			  // description.
			  case 4194304: {
				  synchronized (this) {
					  if (dlg_info != null)
					  {   dlg_info.setVisible(true);
					   }
					  else {

						  dlg_info = MuiDialog.makeMuiDialog(getMuiWindow(), this, camtitle,
							  false,
							  100 | (XXAP.guiExplicitCloseButton() ? 512 : 0),
							  new MuiScrollPanel(
							  new HitachiKPF100ADescription()
							  ));
					  }
				  }
				  return;
			  }
			  default:
				  break;
		} }


		// Other input widgets are first copied into adjstate, then the base class handles the
		// action.
		if( source_ instanceof MuiInput )
			getMuiInput( source_ );

		super.muiAction1( source_, event_  );
	}

	@Override
	protected void exportCameraToFormat(CameraState camstate_, Kpxvidstate kpxvidstate_) {
		try {
			// The new control buffer keeps the first reset+xmteot+rcveot+init bytes of the old one
			// and appends the camera upload stream, and cntlcntadj records the appended length;
			// e.g. counts 2, 1, 1 and 4 with a 20-byte upload give a 28-byte buffer with the
			// upload at offset 8.
			int cntldata8ptr=kpxvidstate_.camcntl.cntlcntreset+
				kpxvidstate_.camcntl.cntlcntxmteot+
				kpxvidstate_.camcntl.cntlcntrcveot+
				kpxvidstate_.camcntl.cntlcntinit;
			byte uploaddata[]= pan_camctrl.getUploadDataStream();
			byte cntldata8[]=new byte[	cntldata8ptr
					+uploaddata.length];
			System.arraycopy(kpxvidstate_.camcntl.cntldata8,0,cntldata8,0,cntldata8ptr);
			System.arraycopy(uploaddata,0,cntldata8,cntldata8ptr,uploaddata.length);
			kpxvidstate_.camcntl.cntldata8=cntldata8;
			kpxvidstate_.camcntl.cntlcntadj= uploaddata.length;

			// Timeout and retries only grow, so larger earlier requirements are kept; retries get
			// one more than the control's count.
			kpxvidstate_.camcntl.cntlrcvtout= Math.max(kpxvidstate_.camcntl.cntlrcvtout,
				pan_camctrl.getUploadDataTimeout());
			kpxvidstate_.camcntl.cntlretries= Math.max(kpxvidstate_.camcntl.cntlretries,
				pan_camctrl.getUploadDataRetries()+1);
			SerialControlParms portControllerParms=
				pan_camctrl.getRS232Parms();
			// Baud is stored multiplied by ten.
			if( portControllerParms != null )
				kpxvidstate_.camcntl.cntlparms[0]=
					portControllerParms.baud*10;
		}
		catch(SerialControlException sce)  {
			// A SerialControlException is logged rather than propagated, and the steps after the
			// failing call are skipped.
			ErrLog.post(this,sce);
		}
	}

}
