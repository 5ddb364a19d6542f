/*
 * Adjusts capture settings for a Camera Link serial camera on one frame grabber unit by converting
 * among three views of the same settings: the camera control panel's state, the grabber's video
 * format (including the PRINC, exsync and prin fields that time exposure pulses) and this panel's
 * trigger widgets. Per-unit state lives in the shared keeper arrays; the constructor clones it in
 * and dispose writes it back. widgetsToCameraAndFormat and cameraToFormatAndWidgets encode
 * exposure and rate counts through ratecalc, formatToCameraAndWidgets decodes them, and framemode
 * then picks the field periodicity from the resulting PRINC bits. setMuiConstraints and
 * setMuiDisable keep widget ranges and activity in step with the trigger mode, and each conversion
 * method calls its base version last.
 */
import java.awt.BorderLayout;
import java.awt.GridBagLayout;
import java.awt.GridBagConstraints;

/**
 * Panel whose own widgets edit adjstate, while camera settings live in camstate, a JaiCVM2State
 * shared with the camera control panel pan_camctrl.
 */
class PIXCIDXXJaiCVM2Adjust
extends XCAPCaptureAdjustPanel
implements MuiInputee
{
	/**
	 * Shared per-unit store indexed by getUnitID(); saved adjustment state, camera state, serial
	 * parameters and white balance parameters carry over between panel instances through it.
	 */
	final PIXCIDXXJaiCVM2Parms keeper= PIXCIDXXJaiCVM2Parms.keeper;
	MuiListInput lst_camtrigger;
	MuiDoxInput dox_trigmode;
	MuiNumInput ni_framerate;
	MuiNumInput ni_exposure;
	MuiNumInput ni_trigerate;
	MuiListInput lst_triginput;
	MuiFlip flp_framerate;
	/**
	 * Working copy of the grabber-side settings: trigger mode and input, exposure in ms, frame
	 * rate in Hz, line rate and nrls, the minimum frame period in seconds. It is also handed to
	 * the base as captadjparms.
	 */
	PIXCIDXXJaiCVM2State adjstate;
	/**
	 * Same object as the base camctrl, kept with its concrete type so its trigger list, upload
	 * stream and serial parameters can be reached.
	 */
	JaiCVM2Control pan_camctrl;
	int model;
	int submodel;
	/**
	 * Outer card set (Capt, Preset and optionally Color); card0 is the inner Buf/Res/Trig set
	 * inside Capt. Both stay null until near the end of the constructor.
	 */
	MuiCard card;
	MuiCard card0;
	MuiBoxN box_trig;

	public PIXCIDXXJaiCVM2Adjust(MuiFrame muiframe, Kpxlib kpxlib, VideoImageObj videoimageobj, ImageVorkerVideo imagevorkervideo, int flags, int model, int submodel, String camtitle)
	{
		super(muiframe, kpxlib, videoimageobj, imagevorkervideo, true, flags);
		this.model= model;
		this.submodel= submodel;

		// Flag bit 1, or no saved state for this unit, starts from a fresh state for the submodel;
		// otherwise a clone of the saved state is edited, so the keeper's copy changes only in
		// dispose.
		if((flags&1)!=0 || keeper.adjstate[getUnitID()]==null)
			captadjparms= adjstate= new PIXCIDXXJaiCVM2State(submodel);
		else
			captadjparms= adjstate= (PIXCIDXXJaiCVM2State)keeper.adjstate[getUnitID()].clone();

		// The keeper's camera state is created when missing or on flag bit 1; the panel then works
		// on a clone of it below.
		if((flags&1)!=0 || keeper.camstate[getUnitID()]==null)
			keeper.camstate[getUnitID()]= new JaiCVM2State();

		// Flag bit 2 forces new serial parameters. With a video image, reused parameters are
		// reopened unless the saved camera state has ctrlmode OFFLINE.
		if((flags&4)!=0 || keeper.camlinkparm[getUnitID()]==null)
			keeper.camlinkparm[getUnitID()]= new KxclibCamLinkSerialControlParms(videoimageobj!=null);
		else if(videoimageobj!=null)
		{
			if(keeper.camstate[getUnitID()].ctrlmode!=CameraState.OFFLINE)
			keeper.camlinkparm[getUnitID()].open= 1;
		}

	camstate=
		(JaiCVM2State)
		keeper.camstate[getUnitID()].clone();

	// Without a video image the serial parameters and control come from the nullPxlib factories
	// instead of the keeper and a KxclibCamLinkSerialControl for this unit. Boards in the
	// fpgaD2XCL1Series get one more option in the string, and flag 0x40 passes NOSHOWANDTELL.
	camctrl=
		pan_camctrl=
		new JaiCVM2Control(
			this,
			(JaiCVM2State)camstate,
			videoimageobj==null?
				nullPxlibCameraLinkSerialControlParms():
				keeper.camlinkparm[getUnitID()],
			camtitle,
			cameraName(submodel),
			videoimageobj==null?
				nullPxlibCameraLinkSerialControl():
				new KxclibCamLinkSerialControl(kpxlib,getUnitID()),
				fpgaD2XCL1Series(model)?
			"NoRestartCont,NoBurstEPS,No10BitDualChan":
			"NoRestartCont,NoBurstEPS"
			,
			(flags&0x40)!=0?
				CameraControlPanel.NOSHOWANDTELL:0);

		MoiFrases res= new MoiFrases(getClass());

		// Mirrors the camera's trigger mode; muiAction forwards a change here to the camera
		// panel's own trigger list instead of writing adjstate. The item values 110, 101, 119 and
		// 112 are the triggerMode codes tested throughout the class.
		lst_camtrigger=
		new MuiListInput(
			this,
			new RefIntVar(((JaiCVM2State)camstate).triggerMode),
			res, "Camera Trigger", MuiStyle.intWidth, true, 32);
		lst_camtrigger.addItem(res,
			"Normal",
			110);
		lst_camtrigger.addItem(res,
			"Edge Pre-set",
			101);
		lst_camtrigger.addItem(res,
			"Pulse Width",
			119);
		lst_camtrigger.addItem(res,
			"PIV",
			112);
		lst_camtrigger.fixVar();
		lst_camtrigger.setTip(res, "Camera's operating mode; a duplicate of the Trigger control for convenience. See the Jai camera's manual for more information.");

		// Single Shot (115) or Continuous (99), stored in adjstate.trigmode; Continuous sets PRINC
		// bit 1 in widgetsToCameraAndFormat.
		dox_trigmode=
		new MuiDoxInput(
			this,
			new RefIntVar(adjstate.trigmode),
			-1, true, 131072);
		dox_trigmode.addItem(res, "Single Shot", 115,true);
		dox_trigmode.addItem(res, "Continuous", 99,true);
		dox_trigmode.fixVar();
		dox_trigmode.setTip(res,"In camera modes where initiation of each exposure is controlled externally (to the camera), whether the frame grabber is to continuously generate periodic exposure pulses.");

		// Trigger source codes 110, 43, 45 and 98 stored in adjstate.triginput;
		// widgetsToCameraAndFormat turns each into PRINC bits 0, 1 and 4.
		lst_triginput=
		new MuiListInput(
			this,
			new RefIntVar(adjstate.triginput),
			res, "Trigger Input", MuiStyle.intWidth, true, 32);
		lst_triginput.addItem(res,"None",		110);
		lst_triginput.addItem(res,"Rising Edge",	43);
		lst_triginput.addItem(res,"Falling Edge",	45);
		lst_triginput.addItem(res,"Snap Button",	"Button",98);
		lst_triginput.fixVar();
		lst_triginput.setTip(res, "In camera modes where initiation of each exposure is controlled externally (to the camera), how each single exposure is to be triggered: None (for use with Continuous), the rising edge of an external trigger, the falling edge of an external trigger, or by clicking Snap.");

		// This widget and ni_trigerate both edit adjstate.framerate; flp_framerate shows only one
		// of them, chosen by trigger input in setMuiDisable. The upper limit of 48 is replaced by
		// 1/nrls in setMuiConstraints.
		ni_framerate=
		new MuiNumInput(
			this,
			res, "Controlled Frame Rate",
			null,
		        new RefDblVar(adjstate.framerate),
			new MoiConstraintDblFreq(1e-3, 48.),
			new MoiStrDblFreq(102,3,MuiStyle.intWidth,
				786438,262144,262144),
			new MoiIncDecDbl(1, 1, 5, 4),
			MuiStyle.intWidth, -1069481952);
		ni_framerate.setTip(res,"In camera modes where the initiation of each exposure is controlled externally (to the camera) and where the frame grabber is generating periodic exposure pulses, the period, or rate, of the exposure pulses.");

		ni_trigerate=
                new MuiNumInput(
                        this,
                        res, "Min. Retrigger Period",
                        null,
			new RefDblVar(adjstate.framerate),
                        new MoiConstraintDblFreq(1e-3, 48.),
                        new MoiStrDblFreq(102,3,MuiStyle.intWidth,
                                786528,32,262144),
                        new MoiIncDecDbl(1, 1, 5, 4),
                        MuiStyle.intWidth, -1069481952);
                ni_trigerate.setTip(res,"The minimum period after application of one trigger during which any additional triggers to the frame grabber are ignored.");

		// Initial range matches Pulse Width mode; setMuiConstraints resets it per trigger mode.
		// The upper bound 1024*2^7*2^16/40490 is about 212149.5.
		ni_exposure=
		new MuiNumInput(
			this,
			res, "Controlled Exposure",
			null,
			new RefDblVar(adjstate.exposure),
			new MoiConstraintDblTime(3e3/adjstate.linerate,1024*Math.pow(2,7)*Math.pow(2,16)/40490.0),
			new MoiStrDblTime(
				102,
				3,
				MuiStyle.intWidth,
				15,
				2,2),
			new MoiIncDecDbl(1),
			MuiStyle.intWidth, -1069481952);
		ni_exposure.setTip(res,"In camera modes where the duration of each exposure is controlled externally (to the camera) and by the frame grabber, the duration of the exposure pulses.");

		// Only submodel 8199 gets the color white balance panel and Bayer widgets; later null
		// checks on pan_whitebalance2, ni_sharpen and lst_bayeralg decide what is laid out.
		if(submodel==8199)
		{
			pan_whitebalance2=
                	new WhiteBalance2Panel(
                        	null,
				kpxlib,
				videoimageobj,
				imagevorkervideo,
				keeper.wbparm[getUnitID()],
				513);
			addBayerSharpenWidget(res);
			addBayerAlgWidget(res);
		}

		// Flip keys 102 and 116 match the values passed to setFlip in setMuiDisable.
		flp_framerate= new MuiFlip();
		flp_framerate.addFlip(102, ni_framerate);
		flp_framerate.addFlip(116, ni_trigerate);
                                                                                                                                
		// Reads every widget into adjstate (null argument); setMuiDisable then runs while card and
		// card0 are still null.
		getMuiInput(null);
		setMuiDisable(camstate);

		box_trig= new MuiBoxN(res,"Trigger", new GridBagLayout(), 3407872);
		AwtX.gridBagAdd(box_trig,0,-1,1,1, GridBagConstraints.EAST, lst_camtrigger);
			AwtX.gridBagAdd(box_trig,0,-1,1,1, GridBagConstraints.EAST, flp_framerate);
			AwtX.gridBagAdd(box_trig,0,-1,1,1, GridBagConstraints.EAST, ni_exposure);
		AwtX.gridBagAdd(box_trig,0,-1,1,1, GridBagConstraints.EAST,
			lst_triginput);
		AwtX.gridBagAdd(box_trig,0,-1,1,1, GridBagConstraints.EAST, dox_trigmode,
			MuiStyle.getScaledVerticalInsets(50));
	
		MuiBoxN boxl=  new MuiBoxN(res,"Resolution", new GridBagLayout(),
			3407872);
		if(ni_sharpen!=null)
		AwtX.gridBagAdd(boxl,0,-1,1,1, GridBagConstraints.EAST, ni_sharpen);
		if(lst_bayeralg!=null)
		AwtX.gridBagAdd(boxl,0,-1,1,1, GridBagConstraints.EAST, lst_bayeralg);

		AwtX.gridBagAdd(boxl,0,-1,1,1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL,
			btn_aoiall,MuiStyle.getScaledVerticalInsets());
		AwtX.gridBagAdd(boxl,0,-1,1,1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL,
			btn_aoisub);

		// Inner Buf/Res/Trig cards; setMuiDisable selects "Trig" by name when trigger widgets
		// become active.
		card0= new MuiCard(393216);
		card0.addCard(res,"Buf", "Capt Buf", box_bufs);
		card0.addCard(res,"Res", "Capt Res", boxl);
		card0.addCard(res,"Trig", "Capt Trig", box_trig);

		card= new MuiCard(
			1310720);
		card.addCard(res,"Capt",
			new MuiBox1(res, "Capture",
				new MuiBorderPanel(null, null,
					card0, null, box_live)));
		card.addCard(res, "Preset", pan_saved);
		if(pan_whitebalance2!=null)
                card.addCard(res, "Color",
                        new MuiBox1(res, "Color & White Balance", pan_whitebalance2));

		swingSetLayout(new BorderLayout());
		swingAdd("East",
		      	new MuiBox1(camtitle, pan_camctrl));
		swingAdd("Center",
			new MuiBox1(
				videoimageobj==null?
					kpxlib.getBoardName():
					kpxlib.modelName(kpxlib.getConfModel(videoimageobj.getUnitID()),true),
				card));
		pack();
		setDefaultLocation();
		setVisible(true);
		// With flag 0x40 set, the base hooks are not installed here.
		if((flags&0x40)==0)
		super.setHooks();
	}

	/**
	 * When _options bit 0x40 is set, the camera panel's showAndTell runs before the base hooks are
	 * installed.
	 */
	protected void setHooks()
	{
		if((_options&0x40)!=0 && pan_camctrl instanceof JaiCVM2Control)
			pan_camctrl.showAndTell();
		super.setHooks();
	}

	/**
	 * Writes state back to the keeper in order (camera state, serial parameters, adjustment
	 * state), then disposes the camera panel and stores white balance parameters, so the next
	 * panel for this unit resumes from them.
	 */
	public void dispose()
	{
		if(pan_camctrl!=null)
		{
			try
			{
				// A camera state of another type is ignored, leaving the keeper's previous state
				// in place.
				keeper.camstate[getUnitID()]=
				(JaiCVM2State)
				pan_camctrl.getCameraState();
			}
			catch(ClassCastException caught)
			{
			}

			// Serial parameters are stored only when their class matches the stored one, so
			// parameters of another class never replace the keeper's.
			if(pan_camctrl.getRS232Parms().getClass().getName()
			.equals(keeper.camlinkparm[getUnitID()].getClass().getName()))
			keeper.camlinkparm[getUnitID()]=
			(KxclibCamLinkSerialControlParms)
			pan_camctrl.getRS232Parms();

			keeper.adjstate[getUnitID()]= (PIXCIDXXJaiCVM2State)adjstate.clone();
		}

		// The camera panel is disposed only after its state and serial parameters were read above.
		if(pan_camctrl!=null)
		pan_camctrl.dispose();

		if(pan_whitebalance2!=null)
		keeper.wbparm[getUnitID()]= pan_whitebalance2.getParmsCopy();
		super.dispose();
	}

	public static int getAdjustPanelType(){ return TYPECAMERACUSTOM; }

	/**
	 * Supplies the trigger box and camera trigger list to the base snapParameters.
	 */
	protected void snapExsyncParameters(RefString ret, Object[] args){
		snapParameters(ret, args,
			box_trig, lst_camtrigger);
	}

	/**
	 * Copies widget values into adjstate. Because the two rate widgets share adjstate.framerate,
	 * only the one that fired is read; with a null argument both are read and the retrigger value,
	 * read last, is kept.
	 */
	void getMuiInput(Object muiinput)
	{
		adjstate.trigmode= dox_trigmode.getTheVar().get();
		adjstate.triginput= lst_triginput.getTheVar().get();
		adjstate.exposure= ((RefDbl)ni_exposure.getTheVar()).get();

		if(muiinput==null || muiinput==ni_framerate)
		adjstate.framerate= ((RefDbl)ni_framerate.getTheVar()).get();
		if(muiinput==null || muiinput==ni_trigerate)
		adjstate.framerate= ((RefDbl)ni_trigerate.getTheVar()).get();

		super.getMuiInput(muiinput);
	}

        /**
         * Pushes adjstate and the camera trigger mode back into the widgets; both rate widgets
         * show the same framerate.
         */
        void setMuiInput()
        {
		 dox_trigmode.updateVar(adjstate.trigmode);
		 lst_triginput.updateVar(adjstate.triginput);
		 ni_framerate.updateVar(adjstate.framerate);
		 ni_trigerate.updateVar(adjstate.framerate);
		 ni_exposure.updateVar(adjstate.exposure);

		 lst_camtrigger.updateVar(((JaiCVM2State)camstate).triggerMode);
		 super.setMuiInput();
        }

	/**
	 * Recomputes which widgets accept input from the camera trigger mode, the camera trigger input
	 * and adjstate, then brings the trigger card forward if any widget has just become active.
	 */
	void setMuiDisable(CameraState camstate, Kpxvidstate muivstate)
	{
		JaiCVM2State state= (JaiCVM2State)camstate;
			lst_camtrigger.setActive(pan_camctrl.isChannelOpenOrOffline(), 0);

		// Activity before the update, compared afterwards to detect widgets that were switched on.
		boolean active_dox_trigmode= dox_trigmode.getActive();
		boolean active_ni_framerate= ni_framerate.getActive();
		boolean active_ni_exposure= ni_exposure.getActive();
		boolean active_lst_triginput= lst_triginput.getActive();
		boolean active_ni_retrigerate= ni_trigerate.getActive();

		boolean open=
			pan_camctrl.isChannelOpenOrOffline();

		// Single Shot/Continuous applies only in camera modes other than Normal and PIV, with
		// camera triggerInput 76.
		dox_trigmode.setActive(open
		&&	state.triggerMode != 110
		&&	state.triggerMode != 112
		&&	state.triggerInput== 76
			, 0);
		// The grabber sets the frame rate only with no trigger input, Continuous mode and a camera
		// mode other than Normal.
		ni_framerate.setActive(
		open && adjstate.triginput == 110
		     &&	adjstate.trigmode == 99
		     && state.triggerMode   != 110
		     && state.triggerInput== 76
			, 0);
		// Exposure is set by the grabber only in Pulse Width mode.
		ni_exposure.setActive(
		             open
			     &&	state.triggerMode   == 119
			     &&	state.triggerInput== 76
			, 0);
		lst_triginput.setActive(open && state.triggerMode  != 110
			&& state.triggerInput == 76, 0);
		// The retrigger period applies to edge triggers whatever the serial channel state.
		ni_trigerate.setActive(
		   adjstate.triginput==43
		|| adjstate.triginput==45, 0);
		flp_framerate.setFlip(
		   adjstate.triginput==43
		|| adjstate.triginput==45?
			116:
			102);

		// Example: switching the camera from Normal to Pulse Width with triggerInput 76 and an
		// open channel turns on dox_trigmode, lst_triginput and ni_exposure, so the Capt and Trig
		// cards are selected.
		if(((!active_dox_trigmode && dox_trigmode.getActive())
			||
			(!active_ni_framerate && ni_framerate.getActive())
			||
			(!active_ni_exposure && ni_exposure.getActive())
			||
			(!active_lst_triginput && lst_triginput.getActive())
			||
			(!active_ni_retrigerate && ni_trigerate.getActive()))
			)
		{
			try
			{
				// card and card0 are null during the constructor, so no card switching happens
				// then; an IllegalArgumentException from setCard is ignored.
				if(card!=null && card0!=null)
	{
				card.setCard("Capt");
				card0.setCard("Trig");
	}
			}
			catch(IllegalArgumentException d)
			{
			}
		}

		super.setMuiDisable(camstate, muivstate);
	}

	/**
	 * Sets widget ranges from the current format and clamps adjstate to them before calling the
	 * base.
	 */
	void setMuiConstraints(CameraState camstate, Kpxvidstate muivstate)
	{
		JaiCVM2State state= (JaiCVM2State)camstate;

		// The lowest rate adds the current exposure time to the largest period count at divisor 7:
		// with exsync 0 that is 65535*25.6 µs*128 ≈ 214.7 s, about 0.00466 Hz.
		double minfps= minfps(muivstate);
		// The highest rate is 1/nrls; after cameraToFormatAndWidgets with output 49 and scanning
		// not 112, nrls ≈ 1e-6 + 1216/20880 ≈ 0.05824 s, so slf ≈ 17.17 Hz.
		double slf= 1/adjstate.nrls;

		ni_framerate.
		setConstraintsAndFix(
			new MoiConstraintDblFreq(
				minfps,
				slf));
		ni_trigerate.
		setConstraintsAndFix(
			new MoiConstraintDblFreq(
				minfps,
				slf));
		adjstate.framerate=
			Math.min(slf,Math.max(minfps,adjstate.framerate));

		// Pulse Width uses the line-rate-based range, e.g. a minimum of 3e3/20880 ≈ 0.1437; Edge
		// Pre-set uses 0.1 to 41. Other modes leave both at 0, so the exposure range and value
		// stay untouched.
		double minexp=0, maxexp=0;
		        if(state.triggerMode==119)
			{
		        minexp=3e3/adjstate.linerate;
		        maxexp=1024*Math.pow(2,7)*Math.pow(2,16)/40490.0;
		        }
		        if(state.triggerMode==101)
			{
			minexp=0.1;
			maxexp=41.0;
			}
		if(maxexp>minexp)
		{
			ni_exposure.
			setConstraintsAndFix(
				new MoiConstraintDblTime(minexp,maxexp));
			adjstate.exposure=
				Math.min(maxexp, Math.max(minexp, adjstate.exposure));
		}
		super.setMuiConstraints(camstate, muivstate);
	}

	/**
	 * Decodes a loaded video format into camera state and adjstate, reversing
	 * cameraToFormatAndWidgets, widgetsToCameraAndFormat and ratecalc.
	 */
	void formatToCameraAndWidgets(CameraState camstate, Kpxvidstate muivstate)
	{
		JaiCVM2State state= (JaiCVM2State)camstate;
		state.aoiHeight=
			muivstate.vidformat.yviddim[1];
		// fgcamdope[0] holds the camera trigger mode written by cameraToFormatAndWidgets; zero or
		// a value with no list item is ignored.
		if(muivstate.vidformat.fgcamdope[0] != 0
		&& lst_camtrigger.hasItem(muivstate.vidformat.fgcamdope[0]))
			state.triggerMode= muivstate.vidformat.fgcamdope[0];
		state.bits= muivstate.vidformat.dat.pixbits[0][0][1];
		state.output= 
			49;
		if(muivstate.vidformat.is.pixelsperclock==2)
			state.output= 50;

		// One count is 1024/4e7 s = 25.6 µs; exsync and prin are masked to read as unsigned
		// 16-bit, and PRINC bits 7–9 hold the power-of-two divisor.
		final double period= 1024d/4e7;
		int schk= (muivstate.xcdxxformat.exsync)&0xffff;
		int prin= (muivstate.xcdxxformat.prin)&0xffff;
		int divisor= muivstate.xcdxxformat.PRINC&(0x7<<7);
			divisor >>= 7;

		// Example: exsync 1000, prin 2000 and divisor 1 give exp 0.0512 s and tdi 0.1024 s, so
		// exposure 51.2 ms and framerate 1/0.1536 ≈ 6.51 Hz.
		double exp= schk*period*Math.pow(2,divisor); //s
		double tdi= prin*period*Math.pow(2,divisor); //s
		adjstate.exposure= exp*1e3; //ms
		adjstate.framerate= 1/(exp+tdi); //Hz

		// In Edge Pre-set and Normal modes the exposure comes from the camera state rather than
		// from the counts.
		if(state.triggerMode==101)
		adjstate.exposure=state.exposure;
		if(state.triggerMode==110)
		{
			adjstate.exposure=state.exposure;
			adjstate.triginput=110;
		}
		// PRINC bits 0, 1 and 4 decode the trigger input as widgetsToCameraAndFormat encoded it:
		// rising edge writes 3 and falling edge 19, read back by cases 3 and 19. Each of the eight
		// combinations of these bits has a case.
		switch(muivstate.xcdxxformat.PRINC & 0x13)
		{
		case 0:
		case 16:
			adjstate.triginput=98;
			adjstate.trigmode=115;
		break;
		case 1:
		case 3:
			adjstate.triginput=43;
			adjstate.trigmode=115;
		break;
		case 2:
		case 18:
			adjstate.triginput=110;
			adjstate.trigmode=99;
		break;
		case 17:
		case 19:
			adjstate.triginput=45;
			adjstate.trigmode=115;
		break;
		}
		framemode(muivstate);
		super.formatToCameraAndWidgets(camstate, muivstate);
	}

	/**
	 * Encodes the camera state into the video format: pixel depth and packing, pixels per clock,
	 * trigger polarity, area of interest, line timing, frames per trigger and, when the grabber
	 * times exposures, the counts.
	 */
	void cameraToFormatAndWidgets(CameraState camstate, Kpxvidstate muivstate)
	{
		JaiCVM2State state= (JaiCVM2State)camstate;
		// Default line timing: line gap 1216, 1600 pixels per line, 1200 lines per frame; xdelay
		// is in seconds.
		int tgapel=1216;
		int lapt=1600;
		int lpspf=1200;
		double xdelay=1e-6;

		 // Camera trigger codes 114 and 98 have no list item and are treated as Pulse Width (119).
		 if(state.triggerMode==114
		 || state.triggerMode==98)
			state.triggerMode= 119;

		muivstate.vidformat.fgcamdope[0] = state.triggerMode;
		muivstate.vidformat.dat.pixbits[0][0][0]= state.bits;
		muivstate.vidformat.dat.pixbits[0][0][1]= state.bits;
		// Bit depths other than 8 and 10 leave pixmems and the dimension entries unchanged.
		switch(state.bits)
		{
		case 8:
			muivstate.vidformat.dat.pixmems[0]= 1;
			muivstate.vidformat.xviddim[3]= 4;
			muivstate.vidformat.xdatdim[3]= 4;
		break;
		case 10:
			muivstate.vidformat.dat.pixmems[0]= 2;
			muivstate.vidformat.xviddim[3]= 2;
			muivstate.vidformat.xdatdim[3]= 2;
		if(fpgaD2XCL1Series(model))
			state.output=49;
		break;
		}

		// Output 50 selects two pixels per clock with a shorter line gap of 616 and a 3.7 ms extra
		// delay; other values leave these fields unchanged.
		switch(state.output)
		{
		case 49:
			muivstate.vidformat.is.pixelsperclock= 1;
			muivstate.vidimage.mt.mode= 0;
			muivstate.vidimage.mt.arg[0]= 0;
		break;
		case 50:
			muivstate.vidformat.is.pixelsperclock= 2;
			muivstate.vidimage.mt.mode= 1;
			muivstate.vidimage.mt.arg[0]= 1;
			tgapel= 616;
			xdelay= 3.7e-3;
		break;
		}
		
		// PRINC bit 2 is set unless triggerPolarity is 80.
		muivstate.xcdxxformat.PRINC |= 4;
		if(state.triggerPolarity==80)
		muivstate.xcdxxformat.PRINC &= ~4;

		int yoff= 1;
		// With scanning 112 the line gap shrinks with AOI height and the vertical offset follows
		// aoiTop: aoiHeight 600 and aoiTop 180 give tgapel 616 and yoff 12, or tgapel 316 and yoff
		// 20 with output 50.
		if(state.scanning==112)
		{
			tgapel= 1216 -(1200 -state.aoiHeight);
			yoff= 2+state.aoiTop/18;
			if(state.output==50)
			{
			tgapel= 1216 -(1200 -state.aoiHeight/2);
			yoff= 2+state.aoiTop/10;
			}

			lpspf= state.aoiHeight;
		}

		if(fpgaCL2E1Series(model))
			yoff++;
		// Example: output 50 with scanning not 112 gives nrls = 3.7e-3 + 616/20880 ≈ 0.0332 s, a
		// top rate near 30.1 Hz.
		adjstate.linerate= 20880.0;
		adjstate.nrls= xdelay+ tgapel/adjstate.linerate;
		if(state.triggerMode==101)
			adjstate.exposure= state.exposure;

		muivstate.vidformat.is.framespertrigger= 1;
		// PIV delivers two frames per trigger and forces Single Shot by clearing PRINC bit 1.
		if(state.triggerMode==112)
		{
			muivstate.vidformat.is.framespertrigger= 2;
			adjstate.trigmode= 115;
			muivstate.xcdxxformat.PRINC &= ~2;
		}

		// In Normal mode, or with camera triggerInput other than 76, the grabber generates no
		// pulses: bits 0 and 1 are cleared and both counts set to 1; otherwise ratecalc encodes
		// adjstate.
		if(state.triggerMode==110
		|| state.triggerInput!= 76)
		{
			adjstate.trigmode= 115;
			adjstate.triginput= 110;
			muivstate.xcdxxformat.PRINC &= ~1;
			muivstate.xcdxxformat.PRINC &= ~2;
			muivstate.xcdxxformat.exsync= 1;
			muivstate.xcdxxformat.prin= 1;
		}
	else
		ratecalc(state, muivstate);
	
		muivstate.xcdxxformat.PRINC &= ~0x40;

		framemode(muivstate);

		muivstate.vidformat.yviddim[1]= lpspf;
		muivstate.vidformat.xviddim[1]= lapt;
		muivstate.vidformat.is.voffset= yoff;
		muivstate.vidformat.pixelwidth[0]=
		muivstate.vidformat.pixelheight[0]= 1;
		muivstate.vidformat.pixelwidth[1]=
		muivstate.vidformat.pixelheight[1]= 1;
		super.cameraToFormatAndWidgets(camstate, muivstate);
	}

	/**
	 * Rebuilds PRINC from zero on each widget change, so stale trigger and divisor bits never
	 * carry over; bit 3 is always set and bit 2 follows polarity.
	 */
	void widgetsToCameraAndFormat(CameraState camstate, Kpxvidstate muivstate, Object muiinput)
	{
		JaiCVM2State state= (JaiCVM2State)camstate;
		muivstate.xcdxxformat.PRINC = 0;
		muivstate.xcdxxformat.EXSYNC= 0;
		muivstate.xcdxxformat.PRINC |= 4;
		if(state.triggerPolarity==80)
		muivstate.xcdxxformat.PRINC &= ~4;
		muivstate.xcdxxformat.PRINC |= 8;
		// Interlocks between the two trigger widgets: picking an input other than None forces
		// Single Shot, and picking Continuous forces None. Both are skipped when pxlib is null.
		if(muiinput==lst_triginput && pxlib!=null
			&&	adjstate.triginput!=110)
			adjstate.trigmode=115;
		if(muiinput==dox_trigmode && pxlib!=null
			&&	adjstate.trigmode==99)
			adjstate.triginput=110;

			if(adjstate.trigmode==99)
				muivstate.xcdxxformat.PRINC |= 2;
			
		// Editing the exposure resets the frame rate to its maximum, 1/nrls.
		if(muiinput==ni_exposure)
			adjstate.framerate=
				1/adjstate.nrls;

		// Edges set bits 0 and 1, with bit 4 choosing falling; Snap Button clears both; None keeps
		// bit 1 only if Continuous set it.
		switch(adjstate.triginput)
		{
		case 43:
			muivstate.xcdxxformat.PRINC |= 2;
			muivstate.xcdxxformat.PRINC |= 1;
			muivstate.xcdxxformat.PRINC &= ~0x10;
			break;
		case 45:
			muivstate.xcdxxformat.PRINC |= 2;
			muivstate.xcdxxformat.PRINC |= 1;
			muivstate.xcdxxformat.PRINC |= 0x10;
		break;
		case 98:
			muivstate.xcdxxformat.PRINC &= ~1;
			muivstate.xcdxxformat.PRINC &= ~2;
		break;
		case 110:
			muivstate.xcdxxformat.PRINC &= ~1;
		break;
		}
		ratecalc(state, muivstate);
		framemode(muivstate);
		super.widgetsToCameraAndFormat(camstate, muivstate, muiinput);
	}
	/**
	 * Converts exposure (ms) and frame rate (Hz) into 16-bit exsync and prin counts plus a divisor
	 * in PRINC bits 7–9; prin holds the gap between exposures, the frame period less the exposure.
	 */
	private void ratecalc(CameraState camstate, Kpxvidstate muivstate)
	{
		JaiCVM2State state= (JaiCVM2State)camstate;
		muivstate.xcdxxformat.prin= muivstate.xcdxxformat.exsync= 0;
		final double period= 1024d/4e7;
		double schk= adjstate.exposure/1000d;

		double tdi=
			1/adjstate.framerate
		- 	schk;

		// Example: 10 ms at 10 Hz gives schk 0.01 s and tdi 0.09 s, so 390.625 and 3515.625
		// counts, stored as 391 and 3516 with divisor 0.
		double exposure= schk/period;
		double rate= tdi/period;
		int divisor= 0;
		// halve both counts until each fits in 16 bits, up to a divisor of 2^7
		for(; divisor < 7 && !((int)exposure<=65535 & (int)rate<=65535); divisor++)
		{
				exposure/=2d;
				rate/=2d;
		}
		// If the counts still do not fit at divisor 7, each count is clamped to 65535. Example:
		// 2000 ms is 78125 ticks; one halving gives 39062.5 with divisor 1.
		if(divisor>=7)
		{ 
			divisor= 7;
			exposure= Math.min(exposure, (1<<16)-1);
			rate= Math.min(rate, (1<<16)-1);
		}
		// With a trigger input other than None the period count is fixed at 1.
		if(adjstate.triginput != 110)
			rate= 1;
		// The floor of 1 also covers an exposure longer than the frame period, where tdi is
		// negative.
		exposure= Math.max(1,exposure);
		rate= Math.max(1,rate);
		muivstate.xcdxxformat.PRINC &= ~(0x7<<7);
		muivstate.xcdxxformat.PRINC |= (divisor << 7);

		// Counts up to 65535 are narrowed to short, so values above 32767 are stored negative;
		// readers mask them with 0xffff.
		muivstate.xcdxxformat.exsync= (short)IntX.round(exposure);
		muivstate.xcdxxformat.prin= (short)IntX.round(rate);
	}
	/**
	 * Lowest reachable frame rate: the current exposure time at its divisor plus the largest
	 * period count at divisor 7.
	 */
	private double minfps(Kpxvidstate muivstate)
	{
		JaiCVM2State state= (JaiCVM2State)camstate;

		double period= 1024d/4e7;
		double min1=
			(muivstate.xcdxxformat.exsync&0xffff)*period
		*	Math.pow(2,(muivstate.xcdxxformat.PRINC&(0x7<<7))>>7);
		double min2=
			((1<<16)-1)*period*Math.pow(2,7);

		return 1/(min1+min2);
	}
	/**
	 * Sets fieldperiodicity from the camera mode, PRINC bits 0–1 and adjstate.trigmode: Normal
	 * gives 1; bit 0 set with Continuous 8; bit 0 set with Single Shot 2; only bit 1 set 1;
	 * neither bit 4. Other combinations leave it unchanged.
	 */
	private void framemode(Kpxvidstate muivstate)
	{
		JaiCVM2State state= (JaiCVM2State)camstate;
		if(state.triggerMode==110)
		muivstate.vidformat.is.fieldperiodicity=
			1;
		else
		if((muivstate.xcdxxformat.PRINC&1)==0?false:true
		&&		adjstate.trigmode==99
		&& ! (state.triggerMode==110))
		muivstate.vidformat.is.fieldperiodicity= 
			8;
		else
		if((muivstate.xcdxxformat.PRINC&1)==0?false:true
		&&		adjstate.trigmode==115
		&&  ! (state.triggerMode==110))
		muivstate.vidformat.is.fieldperiodicity= 
			2;
		else
		if((muivstate.xcdxxformat.PRINC&3)==2
		&& ! (state.triggerMode==110))
		muivstate.vidformat.is.fieldperiodicity= 1;
		else
		if((muivstate.xcdxxformat.PRINC&3)==0
		&&  ! (state.triggerMode==110))
		muivstate.vidformat.is.fieldperiodicity= 4;
	}
	/**
	 * The camera trigger list is forwarded to the camera panel's trigger list and handled there,
	 * returning before the base action; other inputs are read into adjstate first.
	 */
	public void muiAction(Object source, Object event, Object obj)
	{
		if(source==lst_camtrigger)
		{
	pan_camctrl.lst_triggerMode.updateVar(lst_camtrigger.getTheVar().get());
	pan_camctrl.muiAction(pan_camctrl.lst_triggerMode, null, null);
			return;
		}
		else if(source instanceof MuiInput)
			getMuiInput(source);
		super.muiAction1(source, event);
        }

	/**
	 * Appends the camera panel's upload bytes after the format's existing control bytes (the
	 * reset, transmit-end, receive-end and init counts), records their length in cntlcntadj and
	 * raises the receive timeout and retries to at least the panel's needs. A
	 * SerialControlException is logged and the remaining steps are skipped.
	 */
	protected void exportCameraToFormat(CameraState camstate, Kpxvidstate muivstate)
	{
		if(pan_camctrl==null)
			return;
		try
		{
			int len1=
				muivstate.camcntl.cntlcntreset+
				muivstate.camcntl.cntlcntxmteot+
				muivstate.camcntl.cntlcntrcveot+
				muivstate.camcntl.cntlcntinit;
			byte[] buf2=
				pan_camctrl.getUploadDataStream();
			byte[] buf1=
				new byte[len1 + buf2.length];
			System.arraycopy(
				muivstate.camcntl.cntldata8,
				0,
				buf1,
				0,
				len1);
			System.arraycopy(
				buf2,
				0,
				buf1,
				len1,
				buf2.length);
			muivstate.camcntl.cntldata8= buf1;
			muivstate.camcntl.cntlcntadj= buf2.length;
			muivstate.camcntl.cntlrcvtout=
				Math.max(
				muivstate.camcntl.cntlrcvtout,
				pan_camctrl.getUploadDataTimeout());
			muivstate.camcntl.cntlretries=
				Math.max(
				muivstate.camcntl.cntlretries,
				pan_camctrl.getUploadDataRetries()+1);

			SerialControlParms
			p= pan_camctrl.getRS232Parms();
			if(p != null)
				muivstate.camcntl.cntlparms[0]= p.baud*10;
		}	
		catch(SerialControlException caught)
		{
			ErrLog.post(this, caught);
		}
        }

	/**
	 * Returns a fixed name for submodels 8197 and 8199 and an empty string for any other.
	 */
	private String cameraName(int submodel)
	{
		switch(submodel)
		{
		default:
return	"";
		case 8197:
return	"CV-M2CL";
		case 8199:
return	"CV-M8CL";
		}
	}

   /**
    * White balance panel used for submodel 8199, with no standard filter name and its own mode
    * presets.
    */
   class WhiteBalance2Panel
   extends PIXCIDXXWhiteBalance3Panel
   {
        public WhiteBalance2Panel(
                CameraControlPanel ccp,
                Kpxlib kpxlib, VideoImageObj videoimageobj,
                ImageVorkerVideo imagevorkervideo,
                PIXCIDXXWhiteBalanceParms parms,
                int flags)
        {
                super(ccp, kpxlib, videoimageobj, imagevorkervideo, parms, flags|0);
        }
       	protected String nameOfStdFilter(){
                return null; }

	/**
	 * Fills x with the preset for mode, returning false when indexToTriplet gives -1; the triplet
	 * packs bw, cs and bayerpattern into bits 16–23, 8–15 and 0–7.
	 */
	protected boolean enumModeParms(int mode, PIXCIDXXWhiteBalanceParms.WBC x)
        {
		if(indexToTriplet(mode)==-1)
				return false;

                int bw = (indexToTriplet(mode) >> 16) & 0xff;
                int cs = (indexToTriplet(mode) >> 8) & 0xff;
                int bayerpattern = (indexToTriplet(mode) >> 0) & 0xff;

		x.vidimage= new Kpxvidimage();

                // Options bit 0x200 leaves the Bayer argument untouched, as do patterns above 4.
                if((options&0x200) == 0)
                switch(bayerpattern)
                {
                case 0:
                        x.vidimage.bp.arg[0] = 27;
                break;
                case 1:
                        x.vidimage.bp.arg[0] = 51;
                break;
                case 2:
                        x.vidimage.bp.arg[0] = 15;
                break;
                case 3:
                        x.vidimage.bp.arg[0] = 18;
                break;
                case 4:
                        x.vidimage.bp.arg[0] = 0;
                break;
                }

		// bw and cs combine into one index; if _ncqmodes() returns 2, bw 1 with cs 1 selects case
		// 3. Cases 0, 1 and any unmatched index set no white balance; from 2 upward each pair
		// shares reference and target values, the odd case adding saturation 120 and cs.mode 1.
		switch(bw*_ncqmodes()+cs)
		{
		default:
		case 0:
		case 1:
					x.vidimage.cs.mode=
						0;
					x.vidimage.cs.order= 1;
			x.vidimage.wb.mode= 0;
			x.vidimage.wb.gamma[0][0]= 1000;
			x.saturation=

			100;
		break;
		case 2:
			x.vidimage.wb.brightreference[0][0]= 2475;
			x.vidimage.wb.brightreference[0][1]= 5108;
			x.vidimage.wb.brightreference[0][2]= 3629;
			x.vidimage.wb.brighttarget[0][0]= 4120;
			x.vidimage.wb.brighttarget[0][1]= 4152;
			x.vidimage.wb.brighttarget[0][2]= 4216;
			x.vidimage.wb.darkreference[0][0] = 0;
			x.vidimage.wb.gamma[0][0] = 1000;
			x.saturation=
				100;
		x.vidimage.cs.mode=
		0;
		x.vidimage.cs.order= 1;
			x.vidimage.wb.mode= 3;
		break;
		case 3:
			x.vidimage.wb.brightreference[0][0]= 2475;
			x.vidimage.wb.brightreference[0][1]= 5108;
			x.vidimage.wb.brightreference[0][2]= 3629;
			x.vidimage.wb.brighttarget[0][0]= 4120;
			x.vidimage.wb.brighttarget[0][1]= 4152;
			x.vidimage.wb.brighttarget[0][2]= 4216;
			x.vidimage.wb.darkreference[0][0] = 0;
			x.vidimage.wb.gamma[0][0]=1000;
			setSaturationAndBrightness(x.csintorgb,1.1,1);
			x.saturation=
				120;
		x.vidimage.cs.mode=
		1;
		x.vidimage.cs.order= 1;
			x.vidimage.wb.mode= 3;
		break;
		case 4:
			x.vidimage.wb.brightreference[0][0]= 2651;
			x.vidimage.wb.brightreference[0][1]= 5084;
			x.vidimage.wb.brightreference[0][2]= 2646;
			x.vidimage.wb.brighttarget[0][0]= 4100;
			x.vidimage.wb.brighttarget[0][1]= 4068;
			x.vidimage.wb.brighttarget[0][2]= 4132;
			x.vidimage.wb.gamma[0][0]=1000;
			x.saturation=
				100;
		x.vidimage.cs.mode=
		0;
		x.vidimage.cs.order= 1;
			x.vidimage.wb.mode=3;
		break;
		case 5:
			x.vidimage.wb.brightreference[0][0]= 2651;
			x.vidimage.wb.brightreference[0][1]= 5084;
			x.vidimage.wb.brightreference[0][2]= 2646;
			x.vidimage.wb.brighttarget[0][0]= 4100;
			x.vidimage.wb.brighttarget[0][1]= 4068;
			x.vidimage.wb.brighttarget[0][2]= 4132;
			x.vidimage.wb.gamma[0][0]=1000;
			setSaturationAndBrightness(x.csintorgb,1.1,1);
			x.saturation=
				120;
		x.vidimage.cs.mode=
		1;
		x.vidimage.cs.order= 1;
			x.vidimage.wb.mode=3;
		break;
		case 6:
			x.vidimage.wb.brightreference[0][0]= 3688;
			x.vidimage.wb.brightreference[0][1]= 4629;
			x.vidimage.wb.brightreference[0][2]= 2058;
			x.vidimage.wb.brighttarget[0][0]= 4074;
			x.vidimage.wb.brighttarget[0][1]= 4042;
			x.vidimage.wb.brighttarget[0][2]= 4106;
			x.vidimage.wb.darkreference[0][0]= 0;
			x.vidimage.wb.gamma[0][0]=1000;
			x.saturation= 100;
		x.vidimage.cs.mode=
		0;
		x.vidimage.cs.order= 1;
			x.vidimage.wb.mode=3;
		break;
		case 7:
			x.vidimage.wb.brightreference[0][0]= 3688;
			x.vidimage.wb.brightreference[0][1]= 4629;
			x.vidimage.wb.brightreference[0][2]= 2058;
			x.vidimage.wb.brighttarget[0][0]= 4074;
			x.vidimage.wb.brighttarget[0][1]= 4042;
			x.vidimage.wb.brighttarget[0][2]= 4106;
			x.vidimage.wb.darkreference[0][0]= 0;
			x.vidimage.wb.gamma[0][0]=1000;
			setSaturationAndBrightness(x.csintorgb,1.1,1);
			x.saturation=
				120;
		x.vidimage.cs.mode=
		1;
		x.vidimage.cs.order= 1;
			x.vidimage.wb.mode=
		3;
		break;
		}

		// ccintorgb copies the color-space matrix only when cs.mode is nonzero and saturation is
		// 100; otherwise it is set to identity.
		if(x.vidimage.cs.mode==0
		|| x.saturation!= 100)
			setIdentity(x.ccintorgb);
		else
			LinearAlgebra.copy(x.ccintorgb, x.csintorgb);

		// copy the first row's settings to every row
                for(int k=0; k<2; k++)
		{
		x.vidimage.wb.gamma[k][2]=
		x.vidimage.wb.gamma[k][1]=
		x.vidimage.wb.gamma[k][0]=
		x.vidimage.wb.gamma[0][0];
		x.vidimage.wb.darkreference[k][2]=
		x.vidimage.wb.darkreference[k][1]=
		x.vidimage.wb.darkreference[k][0]=
		x.vidimage.wb.darkreference[0][0];

		x.vidimage.wb.brighttarget[k][0]					=  x.vidimage.wb.brighttarget[0][0];
		x.vidimage.wb.brighttarget[k][1]					=  x.vidimage.wb.brighttarget[0][1];
		x.vidimage.wb.brighttarget[k][2]					=  x.vidimage.wb.brighttarget[0][2];
		x.vidimage.wb.brightreference[k][0]					=  x.vidimage.wb.brightreference[0][0];
		x.vidimage.wb.brightreference[k][1]					=  x.vidimage.wb.brightreference[0][1];
		x.vidimage.wb.brightreference[k][2]					=  x.vidimage.wb.brightreference[0][2];
		}

                return true;
        }
   }
}
