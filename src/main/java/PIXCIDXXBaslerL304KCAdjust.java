/*
 * Builds the capture-adjustment window for one frame-grabber unit driving a Basler camera. It
 * keeps three states in step: the camera state owned by a BaslerL304KCControl panel, this panel's
 * own adjstate, and the video format. formatToCameraAndWidgets reads divisors, PRINC bits and
 * widths out of the format. cameraToFormatAndWidgets and widgetsToCameraAndFormat write them back
 * through bitdepthToFormat, ratecalc and framemode. Per-unit state lives in the shared keeper
 * arrays, which the constructor copies from and dispose stores into; the inner AoiStampPanel
 * decodes the camera's data stamp from the current buffer whenever the image changes.
 */
import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

class PIXCIDXXBaslerL304KCAdjust extends XCAPCaptureAdjustPanel implements MuiInputee {
	/**
	 * The keeper arrays are indexed by getUnitID() and outlive this panel: the constructor reads
	 * their slots and dispose writes them back.
	 */
	final PIXCIDXXBaslerL304KCParms keeper = PIXCIDXXBaslerL304KCParms.keeper;
	
	MuiListInput lst_expMode;
	MuiNumInput ni_linerate;
	MuiNumInput ni_exposure;
	
	MuiNumInput ni_ydim;
	MuiListInput lst_triginput,lst_vertinput;
	MuiListInput lst_bitpack;
	/**
	 * submodel selects the limits set in initModelAndWidgets, and model decides through
	 * fpgaCL2E1Series whether bit packing is offered and how pixels are stored.
	 */
	int submodel, model;
	MuiCard card;
	MuiCard card0;
	MuiBoxN box_trig;
	/**
	 * The same object is also assigned to captadjparms, so the superclass and this class edit one
	 * adjstate.
	 */
	PIXCIDXXBaslerL304KCState adjstate = null;
	BaslerL304KCControl pan_camctrl;

	public PIXCIDXXBaslerL304KCAdjust(
			MuiFrame frame, Kpxlib kpxlib,
			VideoImageObj videoImage, ImageVorkerVideo iv,
			int options,int m, int sm, String title) {
		super(frame,kpxlib,videoImage,iv,true,options);
		submodel=sm;
		model=m;
		/* Coerce the camstate to proper camera type. */
		if ((options & 1)!=0
				||	keeper.camstate[getUnitID()] == null
				)
			keeper.camstate[getUnitID()] = new BaslerL304KCState();
		// Option bit 1 discards both saved states. Otherwise adjstate starts as a clone of the
		// saved one, and the keeper slot itself is reassigned only in dispose.
		if ((options & 1)==0
				&& keeper.adjstate[getUnitID()] != null)
			captadjparms = adjstate = (PIXCIDXXBaslerL304KCState) keeper.adjstate[getUnitID()].clone();
		else
			captadjparms = adjstate = new PIXCIDXXBaslerL304KCState();

		// Option bit 4 forces fresh serial link parameters. Otherwise the saved ones are reused.
		if ((options & 4)!=0
				||	keeper.camlinkparm[getUnitID()] == null
				)
			keeper.camlinkparm[getUnitID()] = new KxclibCamLinkSerialControlParms(videoImage!=null);
		else if (videoImage!=null) {
			// Reuses the saved link and marks it open, unless ctrlmode is OFFLINE.
			if (keeper.camstate[getUnitID()].ctrlmode != CameraState.OFFLINE)
				keeper.camlinkparm[getUnitID()].open = 1;
		}
		// The control panel works on this clone. dispose reads it back through getCameraState into
		// the keeper.
		camstate = (BaslerL304KCState) keeper.camstate[getUnitID()].clone();
		
		// Without a videoImage the control panel gets the null serial parameter and control
		// objects. With one it gets a serial control on the image's unit. Option 0x40 passes
		// NOSHOWANDTELL, leaving showAndTell to the overridden setHooks.
		pan_camctrl = new BaslerL304KCControl(this,(BaslerL304KCState) camstate
												,videoImage==null?nullPxlibCameraLinkSerialControlParms():
													keeper.camlinkparm[getUnitID()]
												,title,""
												,videoImage==null ? nullPxlibCameraLinkSerialControl() :
													new KxclibCamLinkSerialControl(kpxlib,videoImage.getUnitID())
												,(options & 0x40)!=0?CameraControlPanel.NOSHOWANDTELL:0);
		camctrl = pan_camctrl;
		
		MoiFrases fr = new MoiFrases(getClass());
		
		Kxcdevinfo kxcdevinfo = ((Kxclib) kpxlib).getKxcdevinfo(getUnitID());

		
		// Unlike the other widgets, this list is bound to the camera state's expMode rather than
		// adjstate. muiAction forwards its changes to the control panel's own exposure mode list.
		lst_expMode = new MuiListInput(this,new RefIntVar(((BaslerL304KCState) camstate).expMode),fr
					, "Camera Exp. Mode"
					, MuiStyle.intWidth, true, 32);
		lst_expMode.addItem(fr,"Free Run Prog.",IntX.CC('p','f'));
		lst_expMode.addItem(fr,"Free Run Edge",IntX.CC('e','f'));
		lst_expMode.addItem(fr,"EXSYNC Level",IntX.CC('l','x'));
		lst_expMode.addItem(fr,"EXSYNC Prog.",IntX.CC('p','x'));
		lst_expMode.addItem(fr,"EXSYNC Edge",IntX.CC('e','x'));
		lst_expMode.fixVar();
		lst_expMode.setTip(fr,"Camera's operating mode; a duplicate of the Exposure Mode control for convenience. See the Basler camera's manual for more information.");


		lst_triginput = new MuiListInput(this,new RefIntVar(adjstate.triginput),fr
				, "H Trigger Input"
				, MuiStyle.intWidth, true, 32);
		lst_triginput.addItem(fr,"None",'n');
		lst_triginput.addItem(fr,"Rising Edge",'+');
		lst_triginput.addItem(fr,"Falling Edge",'-');
		lst_triginput.fixVar();
		lst_triginput.setTip(fr,"In camera modes where initiation of each line exposure is controlled externally (to the camera), how each single exposure is to be initiated: periodically by the frame grabber, by the rising edge of an H Valid signal, or the falling edge of an H Valid signal.");

		lst_vertinput = new MuiListInput(this,new RefIntVar(adjstate.vertinput),fr
				, "V Drive"
				, MuiStyle.intWidth, true, 32);
		lst_vertinput.addItem(fr,"Mastered",'m');
		lst_vertinput.addItem(fr,"Slaved",'s');
		lst_vertinput.fixVar();
		lst_vertinput.setTip(fr,"Whether each group of lines is captured as an image: periodically, or only when the Frame Valid signal is asserted.");

		// These frequency limits are replaced by initModelAndWidgets before the panel is shown.
		ni_linerate = new MuiNumInput(this,fr,"Controlled Line Rate",null,new RefDblVar(adjstate.linerate),new MoiConstraintDblFreq(0.003,58000.0),
				new MoiStrDblFreq(102,3,MuiStyle.intWidth,786438,262144,262144),
				new MoiIncDecDbl(1),MuiStyle.intWidth,-1069481952);
		ni_linerate.setTip(fr, "In camera modes where the initiation of each exposure is controlled externally (to the camera) and where the frame grabber is generating periodic exposure pulses, the period, or rate, of the exposure pulses.");
		
		lst_bitpack = new MuiListInput(this,new RefIntVar(adjstate.bitpack),fr
				, "Bit Packing"
				, MuiStyle.intWidth, true, 32);
		lst_bitpack.addItem(fr,"Off",0);
		// "On" is added only for the fpgaCL2E1Series models, and then only when device info is
		// absent or fpgalevel is at least 2. In every other case the list holds just "Off", so
		// bitpack is always read as 0.
		if (fpgaCL2E1Series(model)) {
		  if (kxcdevinfo == null || kxcdevinfo.fpgalevel >= 2)
		    lst_bitpack.addItem(fr,"On",1);
		}
		lst_bitpack.fixVar();
		lst_bitpack.setTip(fr, "With a bit depth of 10: Select unpacked, Off, for faster display rates and processing; select On for a smaller frame buffer, more frame buffers in a given amount of memory, and smaller and more efficient video to disk files.");

		
		// Exposure is kept in microseconds, since ratecalc divides it by 1e6. At a 30e6 clock the
		// lower bound 4/30 is one camera period (4/camclock). The upper bound is that period times
		// 2^16 times 2^7, about 1,118,481, matching a 16-bit divisor with M up to 7.
		ni_exposure = new MuiNumInput(this,fr,"Controlled Exposure",null,new RefDblVar(adjstate.exposure),new MoiConstraintDblTime(4/30.0,4.0*Math.pow(2,7)*Math.pow(2,16)/30.0),
				new MoiStrDblTime(102,3,MuiStyle.intWidth,15,1,1),
				new MoiIncDecDbl(1e1),MuiStyle.intWidth,-1069481952);
		ni_exposure.setTip(fr,"In camera modes where the duration of each exposure is controlled externally (to the camera) and by the frame grabber, the duration of the exposure pulses.");

		ni_ydim = new MuiNumInput(this,fr,"Lines per Image",null,new RefIntVar(adjstate.ydim),new MoiConstraintLong(1,Integer.MAX_VALUE),
				new MoiStrLong(10)
				,new MoiIncDecLong(1),MuiStyle.intWidth,4259872);
		ni_ydim.setTip(fr,"The number of consecutive camera lines that are collected and thus the height of the image.");
		
		// Order matters here. initModelAndWidgets installs the submodel limits, getMuiInput(null)
		// then copies the widget values into adjstate, and setMuiDisable sets enable states from
		// them. Note that setMuiDisable runs before card and card0 exist.
		addOrientWidget(fr,true);
		initModelAndWidgets();
		getMuiInput(null);
		setMuiDisable(camstate);

		box_trig = new MuiBoxN(fr, "Timing & Trigger",new GridBagLayout(),3407872);
		
		AwtX.gridBagAdd (box_trig, 0, -1, 1, 1, GridBagConstraints.EAST, lst_expMode);
		AwtX.gridBagAdd (box_trig, 0, -1, 1, 1, GridBagConstraints.EAST, ni_linerate);
		AwtX.gridBagAdd (box_trig, 0, -1, 1, 1, GridBagConstraints.EAST, ni_exposure);
		AwtX.gridBagAdd (box_trig, 0, -1, 1, 1, GridBagConstraints.EAST, lst_triginput);		
		AwtX.gridBagAdd (box_trig, 0, -1, 1, 1, GridBagConstraints.EAST, lst_vertinput);		
		
		MuiBoxN resBox = new MuiBoxN(fr, "Resolution",new GridBagLayout(),3407872);
		// The bit packing widget is laid out only for the same model series that may offer "On".
		if (fpgaCL2E1Series(model)) {
			AwtX.gridBagAdd (resBox, 0, -1, 1, 1, GridBagConstraints.EAST, lst_bitpack);		
		}
		AwtX.gridBagAdd (resBox, 0, -1, 1, 1, GridBagConstraints.EAST, ni_ydim);		
		if(lst_orient!=null){
			AwtX.gridBagAdd (resBox, 0, -1, 1, 1, GridBagConstraints.EAST, lst_orient);
		}
		// The card names "Capt" and "Trig" registered here are the ones setMuiDisable switches to.
		card0=new MuiCard(393216);
		card0.addCard(fr,"Buf","Capt Buf",box_bufs);
		card0.addCard(fr,"Trig","Capt Trig",box_trig);
		card0.addCard(fr,"Res","Capt Res",resBox);
		card=new MuiCard(1310720);
		card.addCard(fr,"Capt",new MuiBox1(fr,"Capture",
				new MuiBorderPanel(null,null,card0,null,box_live)
		));
		card.addCard(fr,"Stamp",new MuiBox1(fr,"Data Stamp",new AoiStampPanel(this,videoImage,iv)));
		card.addCard(fr,"Preset",pan_saved);

		swingSetLayout(new BorderLayout());
		swingAdd("Center",new MuiBox1(title,pan_camctrl));
		swingAdd("West",new MuiBox1(videoImage==null?kpxlib.getBoardName():kpxlib.modelName(kpxlib.getConfModel(videoImage.getUnitID()),true),card));
		
		pack();
		setDefaultLocation();
		setVisible(true);
	
		// With 0x40 clear, the superclass hooks run at once. With it set, hooks wait for a later
		// setHooks call, which first runs showAndTell.
		if ((options & 0x40)==0)
			super.setHooks();

	}

	@Override
	protected void setHooks(){
		// showAndTell runs only when the constructor suppressed it through NOSHOWANDTELL.
		if ((_options & 0x40)!=0
				&&	 pan_camctrl instanceof BaslerL304KCControl
				)
			pan_camctrl.showAndTell();
		super.setHooks();
	}
	
	/** free resources */
	@Override
	public void dispose() {
		if (pan_camctrl != null) {
			// Everything is saved into the keeper before the control panel is disposed below. A
			// ClassCastException leaves the previous keeper camera state in place. Link parameters
			// are replaced only when their class name matches the stored one.
			try {
				keeper.camstate[getUnitID()] = (BaslerL304KCState) pan_camctrl.getCameraState();
			} catch (ClassCastException ex) {
				/* ignore */
			}
			/* Save away parameters for later use. */
			if (pan_camctrl.getRS232Parms().getClass().getName().equals(keeper.camlinkparm[getUnitID()].getClass().getName())) //First time here, default passed may not be typesafe.
				keeper.camlinkparm[getUnitID()] = (KxclibCamLinkSerialControlParms) pan_camctrl.getRS232Parms();
			// The keeper receives a clone of adjstate rather than this panel's own object.
			keeper.adjstate[getUnitID()] = (PIXCIDXXBaslerL304KCState) adjstate.clone();
		}
		if (pan_camctrl != null)
			pan_camctrl.dispose();
		super.dispose();
	}
	
	/**
	 * Reports this panel as a custom camera adjustment type.
	 */
	public static  int getAdjustPanelType(){return TYPECAMERACUSTOM;}
	
	
	@Override
	protected void snapExsyncParameters(RefString ret,Object[] args) {
		// The snapshot covers only the timing box and the exposure mode list.
		snapParameters(ret,args,box_trig,lst_expMode);
	}
	
	@Override
	void getMuiInput(Object source){
		// Each widget value is pulled into adjstate before the superclass reacts. muiAction
		// repeats this for every MuiInput event, so adjstate always reflects all widgets.
		adjstate.bitpack= lst_bitpack.getTheVar().get();
		adjstate.triginput= lst_triginput.getTheVar().get();
		adjstate.vertinput= lst_vertinput.getTheVar().get();
		adjstate.linerate= ((RefDbl) ni_linerate.getTheVar()).get();
		adjstate.exposure= ((RefDbl) ni_exposure.getTheVar()).get();
		adjstate.ydim= ((RefInt) ni_ydim.getTheVar()).get();
		super.getMuiInput(source);
	}	
	
	@Override
	void setMuiInput() {
		// This is the reverse of getMuiInput: it pushes adjstate, and the camera's expMode, into
		// the widgets.
		lst_bitpack.updateVar(adjstate.bitpack);
		lst_expMode.updateVar(((BaslerL304KCState) camstate).expMode);
		ni_ydim.updateVar(adjstate.ydim);
		ni_linerate.updateVar(adjstate.linerate);
		ni_exposure.updateVar(adjstate.exposure);
		lst_triginput.updateVar(adjstate.triginput);
		lst_vertinput.updateVar(adjstate.vertinput);
		super.setMuiInput();
	}
	
	@Override
	void setMuiDisable(CameraState cs,Kpxvidstate videostate) {
		BaslerL304KCState bascs = (BaslerL304KCState) cs;
		// The exposure mode can be changed only while the serial channel is open or the camera is
		// offline.
		lst_expMode.setActive(pan_camctrl.isChannelOpenOrOffline(),0);
		// Bit packing is disabled when the bit depth, the low nibble of outputMode written by
		// formatToCameraAndWidgets, is 8.
		lst_bitpack.setActive((bascs.outputMode & 0xf) != 8
				,0);
		// The earlier enable states are captured so that the card switch below fires only when a
		// control turns from inactive to active.
		boolean lr_enpre = ni_linerate.getActive();
		boolean e_enpre = ni_exposure.getActive();
		boolean tr_enpre = lst_triginput.getActive();
		boolean camOpen = pan_camctrl.isChannelOpenOrOffline();
		// Line rate is enabled only with no H trigger input and outside both Free Run modes.
		// Exposure is enabled only in EXSYNC Level or EXSYNC Edge. The trigger input is enabled in
		// any non-Free-Run mode.
		ni_linerate.setActive(camOpen && adjstate.triginput == 'n'
			&&   bascs.expMode != IntX.CC('p','f')
			&&   bascs.expMode != IntX.CC('e','f')
			,0);
		ni_exposure.setActive(camOpen && ( bascs.expMode == IntX.CC('l','x')
					  || bascs.expMode == IntX.CC('e','x'))
			,0);
		lst_triginput.setActive(camOpen && bascs.expMode != IntX.CC('p','f')
									&&   bascs.expMode != IntX.CC('e','f')
									,0);
		/* bring the trigger controls into view when any of them becomes active */
		if(!lr_enpre && ni_linerate.getActive()|| !e_enpre && ni_exposure.getActive()
				|| !tr_enpre && lst_triginput.getActive()
				) {
			// The null checks cover the constructor's early call, made before the cards exist. An
			// IllegalArgumentException from setCard is ignored.
			try {
			    if(card!=null&&card0!=null){
			    	card.setCard("Capt"); 
			      card0.setCard("Trig");	      
			    }
			} catch (IllegalArgumentException ex) {
			}

		}
		
		
		super.setMuiDisable(cs,videostate);
	}
	
	private void initModelAndWidgets() {
		double linratemax,exptimemin,exptimemax;
		// Only submodel 2378 is handled; any other value makes the constructor throw
		// IllegalArgumentException. For 2378, exposure spans 0.2 to 2^23 × 0.2 = 1,677,721.6 and
		// line rate spans 0.001 to 7200. camclock is set to 30e6, and cameraToFormatAndWidgets
		// resets it again.
		switch(submodel) {
		case 2378:
			exptimemin = 4/20.;
			exptimemax = Math.pow(2,16)*Math.pow(2,7)*4.0/20.0;
			linratemax=3.6e3*2;
			ni_exposure.setConstraintsAndFix(new MoiConstraintDblTime(exptimemin,exptimemax));
			ni_linerate.setConstraintsAndFix(new MoiConstraintDblFreq(0.001,linratemax));
			adjstate.camclock = 30e6;
			break;
		default:
			throw new IllegalArgumentException();
		}
	}


	@Override
	public void muiAction(Object source, Object arg0, Object arg1) {
		if(source instanceof MuiInput)
			getMuiInput(source); /* gather all settings again: */
		// A change of exposure mode is written into the control panel's list, and the control
		// panel's own action handler is then invoked, so that its logic updates the camera state.
		// All other sources go to muiAction1.
		if (source == lst_expMode) {
			/* propagate the current state and react accordingly: */
			pan_camctrl.lst_expMode.updateVar(lst_expMode.getTheVar().get());
			pan_camctrl.muiAction(pan_camctrl.lst_expMode,null,null);
		} else
			super.muiAction1(source,arg0);
	}


	@Override
	void setMuiConstraints(CameraState cams,Kpxvidstate videostate) {
		BaslerL304KCState bascs = (BaslerL304KCState) cams;
		// No limits are added here. Constraints come only from the superclass.
		super.setMuiConstraints(cams,videostate);
	  
	}

	/** Change the CAPTURE-ADJUSTMENT panel to fit the changed format. */
	@Override
	void formatToCameraAndWidgets(CameraState cams,Kpxvidstate videostate){
		BaslerL304KCState bascs = (BaslerL304KCState) cams;
		int fph,fpv,mach;
		double exposure,camper,linper;

				
		// The threshold works out to ((4096 & -8) - 16) & -4 = 4080. A format width of 4096
		// therefore forces the stamp on.
		if((videostate.vidformat.xdatdim[1]>(((4096&-8)-16)&-4))){
			bascs.stamp = 1;
		}
		
		// With the stamp on, 16 pixels are reserved for it, so a width of 4096 gives aoiWidth
		// 4080.
		if (bascs.stamp == 1) {
				bascs.aoiWidth = videostate.vidformat.xdatdim[1]-16;
		} else {
				bascs.aoiWidth  = videostate.vidformat.xdatdim[1]; 
		}
		
			// aoiLeft is clamped so that the AOI ends within 4080. For example, aoiWidth 4080
			// forces aoiLeft to 0.
			bascs.aoiLeft = Math.min(bascs.aoiLeft,4080-bascs.aoiWidth);

		
		// Only the low nibble of outputMode is replaced, and it takes the format's pixel bit
		// depth.
		bascs.outputMode = (bascs.outputMode&~0xf)
										|	videostate.vidformat.dat.pixbits[0][0][0];
		
		// Bitpack is read back from bit 0x1000 of pixmems[0]. The value 4101 written by
		// bitdepthToFormat has that bit set, while 2 and 2050 do not, so the setting round-trips.
		if (videostate.vidformat.dat.pixbits[0][0][0] > 8) 
			adjstate.bitpack= (videostate.vidformat.dat.pixmems[0] & 0x1000) != 0 ? 1 : 0;
				
		// camper is in seconds; at 30e6 it is 133.3 ns.
		camper = 4/adjstate.camclock;
		fph = videostate.xcdxxformat.exsync & 0xFFFF;
		fpv = videostate.xcdxxformat.prin & 0xFFFF;
		/* Calculate M (secondary divisor) */
	   	mach = (videostate.xcdxxformat.PRINC & 0x380) >> 7;

	
	  	// Worked example: fph 750, fpv 6750, mach 0 and trt 0 give an exposure of 100 µs and a
	  	// line rate of 1/(1e-4 + 9e-4) = 1000 Hz. In EXSYNC Edge mode the exposure then becomes
	  	// 1e6/1000 = 1000.
	  	exposure = fph*camper*Math.pow(2,mach);
	  	linper = fpv*camper*Math.pow(2,mach);
	  	adjstate.exposure = exposure*1.0e6;
	  	adjstate.linerate = 1./(exposure+linper+adjstate.trt);
	  	if(bascs.expMode == IntX.CC('e','x'))
	  		adjstate.exposure = 1e6/adjstate.linerate;
	  	if(bascs.expMode == IntX.CC('p','x'))
	  		adjstate.exposure = bascs.exposure*1e3;
	  	// In both Free Run modes the exposure comes from the camera state scaled by 1e3, and the
	  	// rate comes from its period when that is nonzero. The trigger is forced to none.
	  	if(bascs.expMode == IntX.CC('p','f')
	  			||		(bascs.expMode == IntX.CC('e','f'))) {
	  		adjstate.exposure = bascs.exposure*1e3;
	  		if(bascs.period != 0)
	  			adjstate.linerate = 1/bascs.period;
	  		adjstate.triginput = 'n';
			}

       	/* Get Frame Mode Parameter */
		framemode(videostate);
        
	    /* Get V drive */
	        switch(videostate.xcdxxformat.PRINC & 0x8000) {
		        // PRINC bit 15 set means Mastered and clear means Slaved, the same encoding
		        // widgetsToCameraAndFormat writes.
		        case	0: adjstate.vertinput = 's'; break;
		        case 32768: adjstate.vertinput = 'm'; break;
	       }
		/* Get H trigger input */
		switch(videostate.xcdxxformat.PRINC & 0x11) {
		       // With bit 0 of PRINC clear, the trigger is none whatever bit 4 holds. 1 means
		       // rising edge and 17 means falling edge.
		       case  0:
			        case   16: adjstate.triginput = 'n'; break;
			        case   1: adjstate.triginput  = '+'; break;
			        case   17: adjstate.triginput = '-'; break;
		      }
		
		
		// Lines per image come straight from the format's y data samples.
		adjstate.ydim = videostate.vidres.y.datsamples;

		
		super.formatToCameraAndWidgets(cams,videostate);
	}
	/**
	 * Each pixmems value is paired with a width unit in xdatdim[3] and xviddim[3]. Packed 10-bit
	 * on the series gives 4101 and 4, unpacked deeper data on the series gives 2 and 2, deeper
	 * data elsewhere gives 2050 and 2, and 8 bits or fewer gives 1 and 4. Packing needs a depth of
	 * exactly 10, so 12-bit data with bitpack 1 takes the unpacked branch.
	 */
	private void bitdepthToFormat(BaslerL304KCState cstate, Kpxvidstate videostate) {
		/* store bit depth */
		videostate.vidformat.dat.pixbits[0][0][0]=(videostate.vidformat.dat.pixbits[0][0][1] = cstate.outputMode & 0xf);

		if ((videostate.vidformat.dat.pixbits[0][0][0]) > 8) {
         	if (fpgaCL2E1Series(model) && adjstate.bitpack == 1
         			&& (cstate.outputMode & 0xf) ==	10 //bit packing only comes into play for 10 bit camera
         			) {
         		videostate.vidformat.dat.pixmems[0] = 4101;
         		videostate.vidformat.xviddim[3] = (videostate.vidformat.xdatdim[3] = 4);
				} else if (fpgaCL2E1Series(model)) {
         		videostate.vidformat.dat.pixmems[0] = 2;
         		videostate.vidformat.xviddim[3] = (videostate.vidformat.xdatdim[3] = 2);
			}
         	else {
			videostate.vidformat.dat.pixmems[0] = 2050;
         		videostate.vidformat.xviddim[3] = (videostate.vidformat.xdatdim[3] = 2);
			}

      } else {
          videostate.vidformat.dat.pixmems[0] = 1;
          videostate.vidformat.xviddim[3] = (videostate.vidformat.xdatdim[3] = 4);
	  }
	}
	
	@Override
	void cameraToFormatAndWidgets(CameraState cams,Kpxvidstate videostate) {
		BaslerL304KCState bascs = (BaslerL304KCState) cams;

		// In EXSYNC Edge mode the exposure is zeroed, so ratecalc computes exsyncdiv 0 and then
		// raises it to 1.
		if (bascs.expMode == IntX.CC('e','x'))
		  		adjstate.exposure = 0;
		if (bascs.expMode == IntX.CC('p','x'))
		  		adjstate.exposure = bascs.exposure*1e3;
		
		// bitdepthToFormat must run first, because the width rounding below divides by the
		// xviddim[3] it sets.
		bitdepthToFormat(bascs, videostate);
        videostate.vidformat.xviddim[1]= bascs.aoiWidth;
		videostate.vidformat.xdatdim[1]= bascs.aoiWidth;
		videostate.vidformat.is.hoffset=0;
		
		
		if(bascs.stamp==1) {
					/* room for the 16 stamp pixels */
					videostate.vidformat.xviddim[1]= bascs.aoiWidth+16;
					videostate.vidformat.xdatdim[1]= bascs.aoiWidth+16;
				}

		
		// Widths are rounded down to a multiple of the width unit, with one unit as the minimum. A
		// stamped width of 1038 becomes 1036 with unit 4 and stays 1038 with unit 2; a width of 2
		// with unit 4 becomes 4.
		videostate.vidformat.xviddim[1] = Math.max(videostate.vidformat.xviddim[3]*(videostate.vidformat.xviddim[1]/videostate.vidformat.xviddim[3]),videostate.vidformat.xviddim[3]);
		videostate.vidformat.xdatdim[1] = Math.max(videostate.vidformat.xdatdim[3]*(videostate.vidformat.xdatdim[1]/videostate.vidformat.xdatdim[3]),videostate.vidformat.xdatdim[3]);

		videostate.vidformat.is.pixelsperclock=1;
		videostate.vidformat.is.pixiesperclock=4;
		// camclock is reset to 30e6 on every call. outputMode 520 or 522 doubles it to 60e6, which
		// halves the camper used by ratecalc.
		adjstate.camclock = 30e6;
				
		videostate.vidformat.dat.pixhints[0] = 36;	
 
		if(bascs.outputMode == 520 || bascs.outputMode == 522 ) {
			videostate.vidimage.sc.arg[1]= 0;
			videostate.vidformat.dat.pixhints[0] = 28836;
			videostate.vidformat.is.pixelsperclock=2;
			videostate.vidformat.is.pixiesperclock=0;
			adjstate.camclock = 60e6;
		}
				
		// Outside Free Run, the divisors are recomputed. In Free Run, PRINC bits 0 and 1 are
		// cleared and both divisors are set to 1.
		if((bascs.expMode != IntX.CC('p','f'))
										&&		(bascs.expMode != IntX.CC('e','f'))
				){
			ratecalc(bascs,videostate);
			framemode(videostate);
		} else {
			adjstate.triginput  = 'n';
			videostate.xcdxxformat.PRINC&= ~1 ;
			videostate.xcdxxformat.PRINC&= ~2 ;
			videostate.xcdxxformat.exsync = 0x1 & 0xFFFF ;
			videostate.xcdxxformat.prin = 0x1 & 0xFFFF;
			
		}
		
		
		super.cameraToFormatAndWidgets(cams,videostate);
	}

	@Override
	void widgetsToCameraAndFormat(CameraState cams,Kpxvidstate videostate,Object source) {
		BaslerL304KCState bascs = (BaslerL304KCState) cams;
			
			bitdepthToFormat(bascs, videostate);
        // PRINC is rebuilt from zero on every call. Only the fixed bits set here, plus the
        // trigger, M and V drive bits added below, survive.
        videostate.xcdxxformat.PRINC = 0;
        videostate.xcdxxformat.EXSYNC = 0;
        videostate.xcdxxformat.PRINC |= 0x0002;
		videostate.xcdxxformat.PRINC |= 0x0004;
		videostate.xcdxxformat.PRINC |= 0x0008;                 
		videostate.xcdxxformat.PRINC |= 0x0040;
		videostate.xcdxxformat.PRINC |= 0x1000;
		videostate.xcdxxformat.PRINC |= 0x8000;

		  		// In EXSYNC Edge mode exposure and rate are reciprocal, and whichever widget
		  		// changed drives the other. An exposure of 500 gives a rate of 2000 Hz. Other
		  		// sources leave both values unchanged.
		  		if(bascs.expMode == IntX.CC('e','x'))
		  		{
		  			//select which updates
		  			if(source == ni_exposure) {
		  				adjstate.linerate = 1e6/(adjstate.exposure);
		  			}
		  			if(source == ni_linerate) {
		  				adjstate.exposure = 1e6/(adjstate.linerate);
		  			}
		  		}

		  		// Free Run forces the trigger to none and skips ratecalc. The divisor fields are
		  		// not touched here.
		  		if((bascs.expMode == IntX.CC('p','f'))
					||	(bascs.expMode == IntX.CC('e','f')))
					{
		  			adjstate.triginput  = 'n';

					} else {
		  			// Editing the exposure resets the rate to the constraint maximum, which is
		  			// 7200 after initModelAndWidgets. The PRIN gap computed in ratecalc then often
		  			// clamps to 0, so prindiv becomes 1.
		  			if((source == ni_exposure))
		  			{ 
		  				adjstate.linerate = ((MoiConstraintDbl)ni_linerate.getConstraints()).getMaxValue();
					}
					ratecalc(bascs,videostate);
		  			framemode(videostate);
		  		}
		    // Bit 0 of PRINC enables the trigger input, and bit 4 selects the falling edge. This
		    // is the same encoding that formatToCameraAndWidgets decodes.
		    switch(adjstate.triginput ) {
		       case '+':
		    		videostate.xcdxxformat.PRINC|= 0x0001;
		    		videostate.xcdxxformat.PRINC &= ~0x0010;
		    		break;
		       case '-':
		    		videostate.xcdxxformat.PRINC|= 0x0001;
		    		videostate.xcdxxformat.PRINC|= 0x0010;
		    		break;
		       case 'n':
		    		videostate.xcdxxformat.PRINC&= ~0x0001; 
		       	break;
		    }

        /* Set V drive */
        switch(adjstate.vertinput) {
	        case 'm': videostate.xcdxxformat.PRINC|=  (1<<15);
	        break;
	        case 's': videostate.xcdxxformat.PRINC&= ~(1<<15);
	        break;
        }
		
		// The line count sets both the data and video y samples.
		videostate.vidres.y.datsamples = adjstate.ydim;
		videostate.vidres.y.vidsamples = adjstate.ydim;
		super.widgetsToCameraAndFormat(cams,videostate,source);
	}

	/** Computes the EXSYNC and PRIN divisors and the secondary divisor M
	 * from the requested exposure and line rate. */
	private void ratecalc(CameraState cams,Kpxvidstate videostate) {
		 BaslerL304KCState bascs = (BaslerL304KCState) cams;
		 // Both divisors are zeroed before recomputing.
		 videostate.xcdxxformat.prin = 0x0 & 0xffff;
		 videostate.xcdxxformat.exsync = 0x0 & 0xffff;
		 double camper = 4/adjstate.camclock;
		 double exptime = adjstate.exposure/1e6;
		 // The PRIN gap is the line period minus trt and the exposure, floored at 0. At 7200 Hz
		 // (138.9 µs) with a 500 µs exposure it is 0.
		 double linper = Math.max(0,1/adjstate.linerate-adjstate.trt-exptime);

		 double exsyncdiv = exptime/camper;
		 double prindiv = linper/camper;  

		 int mach = 0;

		 // Both divisors are halved together until each fits 16 bits, with at most seven halvings.
		 // An exposure of 1e6 µs gives exsyncdiv 7.5e6; after seven halvings it is 58593.75, so
		 // mach is 7.
		 while(mach < 7 && ((int) exsyncdiv > 0xFFFF || (int) prindiv > 0xFFFF)) {
			 exsyncdiv = exsyncdiv/2;
			 prindiv = prindiv/2;
			 mach++;
		 }
		
		 /* Calculate M (secondary divisor) */ 
		  
		  if (mach>=7) {
		        // After seven halvings a divisor may still exceed 0xFFFF, so it is clamped. A 10 s
		        // exposure gives 75e6/128 = 585937.5, which clamps to 65535 (about 1.118 s).
		        mach=7;
		        exsyncdiv = Math.min(exsyncdiv,0xFFFF);
		        prindiv = Math.min(prindiv,0xFFFF);
		  }                       
		  // With a trigger input selected, PRIN is fixed at 1. Both divisors have a floor of 1.
		  if(adjstate.triginput != 'n')
		    prindiv = 1;
		  exsyncdiv = Math.max(1, exsyncdiv);
		  prindiv = Math.max(1, prindiv);
		  // Bits 7-9 are cleared before M is ORed in, since cameraToFormatAndWidgets keeps the old
		  // PRINC.
		  videostate.xcdxxformat.PRINC &= ~0x380;
		  videostate.xcdxxformat.PRINC |= mach << 7;
		  // Values are rounded and stored as shorts. Readers mask them with 0xFFFF, so 65535
		  // (short -1) reads back as 65535.
		  videostate.xcdxxformat.exsync = (short) IntX.round(exsyncdiv);
		  videostate.xcdxxformat.prin = (short) IntX.round(prindiv);
	}
	
	/** Set the frame mode parameter. */
   	private void framemode(Kpxvidstate videostate) {
	  	// Field periodicity ends at 1 whatever PRINC bit 0 holds.
	  	videostate.vidformat.is.fieldperiodicity = 1;
        if (((videostate.xcdxxformat.PRINC &  1)) != 0) {
        	videostate.vidformat.is.fieldperiodicity = 1;
        }

   	}

	/** Appends the camera's upload data stream to the format's camera control data. */
	@Override
	protected void exportCameraToFormat(CameraState cams,Kpxvidstate videostate) {
		// Without a control panel, the format is left unchanged.
		if (pan_camctrl == null)
			return;

		
		try {
			// n is the total of the four preceding control sections. Those bytes are kept, and the
			// upload stream is appended after them. cntlcntadj records the stream's length so
			// downloadFormatToCamera can cut it out again at offset n.
			int n = videostate.camcntl.cntlcntreset+videostate.camcntl.cntlcntxmteot+videostate.camcntl.cntlcntrcveot+videostate.camcntl.cntlcntinit;
			 byte[] d = pan_camctrl.getUploadDataStream(BaslerL304KCControl.STREAMFORMAT_LENGTHDATA);
			byte[] data = new byte[n+d.length];
			System.arraycopy(videostate.camcntl.cntldata8,0,data,0,n);
			System.arraycopy(d,0,data,n,d.length);
			videostate.camcntl.cntldata8 = data;
			videostate.camcntl.cntlcntadj = d.length;
			// The timeout and retry count are only ever raised, never lowered.
			videostate.camcntl.cntlrcvtout = Math.max(videostate.camcntl.cntlrcvtout,pan_camctrl.getUploadDataTimeout());
			videostate.camcntl.cntlretries = Math.max(videostate.camcntl.cntlretries, pan_camctrl.getUploadDataRetries()+1);

			SerialControlParms csp = pan_camctrl.getRS232Parms();
			if (csp != null) {
				// cntlparms[0] receives the baud rate multiplied by 10.
				videostate.camcntl.cntlparms[0] = csp.baud * 10;
			}
		}
		catch(SerialControlException ex) {
			// Serial errors are logged and not rethrown.
			ErrLog.post(this,ex);
		}
	}

	@Override
	void downloadFormatToCamera(CameraState cams,Kpxcamcntl camcntl) {
		// The stream is restored only when cntlmode is 4 and a nonzero length was stored. Its
		// bytes are read from the same offset exportCameraToFormat appended them at.
		if (camcntl.cntlmode==4
				&&	camcntl.cntlcntadj != 0){
			try {
				 byte[] d = new byte[camcntl.cntlcntadj];
				 System.arraycopy(camcntl.cntldata8,camcntl.cntlcntreset+camcntl.cntlcntxmteot+camcntl.cntlcntrcveot+camcntl.cntlcntinit, d,0,d.length);
				 pan_camctrl.setUploadDataStream(d);
				}
				catch(SerialControlException ex) {
					ErrLog.post(this,ex);
				}
		}
	}

/** Displays the camera's data stamp, read from the last 16 pixels
 * of the current buffer.
 */
	class AoiStampPanel extends MuiPanel implements MuiInputee,ImageVatcher {
		ImageVorker iv;
		VideoImageObj io;
		MuiNumInput ni_integrity, ni_counter, ni_sum,  ni_Nhigh, ni_Nlow;
					MuiNumInput ni_contrast;
		/**
		 * Outer panel whose camera state's stamp flag decides whether a stamp is decoded.
		 */
		PIXCIDXXBaslerL304KCAdjust s;
		
		public AoiStampPanel(
			PIXCIDXXBaslerL304KCAdjust owner,
			VideoImageObj vobj,
			ImageVorker vorker) {
			iv=vorker; io=vobj; this.s = owner;
			String syaoi = "Status, as reported by the camera.";
			String camspec = "See the Basler L800k User's Manual for more information.";
			MoiFrases fr = new MoiFrases(getClass());
				
			ni_integrity = new MuiNumInput(this,fr, "Integrity Stamp",null,new RefIntVar(0),null, 
					new MoiStrLong(16),null,MuiStyle.intWidth,35);
			ni_counter = new MuiNumInput(this,fr, "Line Counter Stamp",null,new RefIntVar(0),null, 
					new MoiStrLong(10),null,MuiStyle.intWidth,35);
			ni_sum = new MuiNumInput(this,fr, "Line Sum Stamp",null,new RefIntVar(0),null, 
					new MoiStrLong(10),null,MuiStyle.intWidth,35);
			ni_Nhigh = new MuiNumInput(this,fr, "High Pixel Count Stamp",null,new RefIntVar(0),null, 
					new MoiStrLong(10),null,MuiStyle.intWidth,35);
			ni_Nlow = new MuiNumInput(this,fr, "Low Pixel Count Stamp",null,new RefIntVar(0),null, 
					new MoiStrLong(10),null,MuiStyle.intWidth,35);
			ni_contrast = new MuiNumInput(this,fr, "Contrast Value Stamp",null,new RefIntVar(0),null, 
					new MoiStrLong(10),null,MuiStyle.intWidth,35);
			
			

			ni_integrity.setTip(fr,syaoi+" "+camspec);
			ni_counter.setTip(fr,syaoi+" "+camspec);
			ni_sum.setTip(fr,syaoi+" "+camspec);
			ni_Nhigh.setTip(fr,syaoi+" "+camspec);
			ni_Nlow.setTip(fr,syaoi+" "+camspec);
			ni_contrast.setTip(fr,syaoi+" "+camspec);

			swingSetLayout(new GridBagLayout());
			AwtX.gridBagAdd (this, 0, -1, 1, 1, GridBagConstraints.EAST, ni_integrity);
			AwtX.gridBagAdd (this, 0, -1, 1, 1, GridBagConstraints.EAST, ni_counter);
			AwtX.gridBagAdd (this, 0, -1, 1, 1, GridBagConstraints.EAST, ni_sum);	
			AwtX.gridBagAdd (this, 0, -1, 1, 1, GridBagConstraints.EAST, ni_Nhigh);		
			AwtX.gridBagAdd (this, 0, -1, 1, 1, GridBagConstraints.EAST, ni_Nlow);
			AwtX.gridBagAdd (this, 0, -1, 1, 1, GridBagConstraints.EAST, ni_contrast);

			// Registers as a watcher and reads the stamp once when an image object is given.
			if(vobj!=null) {
				vobj.addVatcher(this);
				imageUpdated();
			}
			
		}
		 /** free resources */
		 @Override
		 public void dispose(){
			 // The watcher is removed before disposal, so image events no longer reach this panel.
			 if (io!=null)
				 io.removeVatcher(this);
			 super.dispose();
		 }
		 
		 protected void imageUpdated() {
			 
		   // With the stamp off, the code falls through to the zeroed fields at the end.
		   if( ((BaslerL304KCState)s.camstate).stamp != 0) {
				Jpximage extra=null;
				try {
					// The image is set up on the buffer after iv.getCurrentBuffer(), that is, the
					// current buffer number plus 1.
					extra = new Jpximage(14);
					PIXCIDXXBaslerL304KCAdjust.this.pxlib.initPximage(
									io.getUnitBit(),
									extra,0,0,
									31232+io.getDefineState()
									 ,iv.getCurrentBuffer()+1,0
								);
				
					byte Hb[];
					short Hs[];
					int value;
					// Needs at least 16 columns. The 16 stamp pixies are read from row 0, starting
					// at column sex − 16.
					if(extra.imdim.sex >=16){
					  if(extra.d.pixietype == 1)
					  {
					  	Hb = new byte[16];
					  	extra.ioset(0,1,1);
						extra.ioread_byte(0, Hb, 16,extra.imdim.sex - 16, 0);
					  	// Byte pixies are assembled little-endian, so Hb[0]=0x34 and Hb[1]=0x12
					  	// give 0x1234. The sum and contrast values take three bytes, and Hb[7] and
					  	// Hb[15] are not read.
					  	value = Hb[0]&0xff|(Hb[1]&0xff)<<8;
						ni_integrity.setVar(new RefIntVar(value));
						value = Hb[2]&0xff|(Hb[3]&0xff)<<8;
						ni_counter.setVar(new RefIntVar(value));
						value = Hb[4]&0xff|(Hb[5]&0xff)<<8|(Hb[6]&0xff)<<16;
						ni_sum.setVar(new RefIntVar(value));
						value = Hb[8]&0xff|(Hb[9]&0xff)<<8;
						ni_Nhigh.setVar(new RefIntVar(value));
						value = Hb[10]&0xff|(Hb[11]&0xff)<<8;
						ni_Nlow.setVar(new RefIntVar(value));
						value = Hb[12]&0xff|(Hb[13]&0xff)<<8|(Hb[14]&0xff)<<16;
						ni_contrast.setVar(new RefIntVar(value));
						return;
					  }
					  else if(extra.d.pixietype == 2)
					  {
					  	Hs = new short[16];
					    extra.ioset(0,2,1);
						extra.ioread_short(0,Hs , 16,extra.imdim.sex - 16, 0);
					  	// For two-byte pixies, each sample is shifted right by 2 and masked,
					  	// keeping bits 2–9 as one byte. Hs[0]=0x0D0 gives 0x34.
					  	value = Hs[0]>>2&0xff|(Hs[1]>>2&0xff)<<8;
						ni_integrity.setVar(new RefIntVar(value));
						value = Hs[2]>>2&0xff|(Hs[3]>>2&0xff)<<8;
						ni_counter.setVar(new RefIntVar(value));
						value = Hs[4]>>2&0xff|(Hs[5]>>2&0xff)<<8|(Hs[6]>>2&0xff)<<16;
						ni_sum.setVar(new RefIntVar(value));
						value = Hs[8]>>2&0xff|(Hs[9]>>2&0xff)<<8;
						ni_Nhigh.setVar(new RefIntVar(value));
						value = Hs[10]>>2&0xff|(Hs[11]>>2&0xff)<<8;
						ni_Nlow.setVar(new RefIntVar(value));
						value = Hs[12]>>2&0xff|(Hs[13]>>2&0xff)<<8|(Hs[14]>>2&0xff)<<16;
						ni_contrast.setVar(new RefIntVar(value));
						return;
					  }
		    	  }
				}catch (JpxerrnoException e) {
					ErrLog.post(this,e);
				}
				finally{
					// The temporary image is destroyed even after the early returns above.
					if(extra!=null)
						extra.destruct();
				}
				  	   
		   }
		   /* no stamp available */
		   ni_integrity.setVar(new RefIntVar(0));
		   ni_counter.setVar(new RefIntVar(0));
		   ni_sum.setVar(new RefIntVar(0));
		   ni_Nhigh.setVar(new RefIntVar(0));
		   ni_Nlow.setVar(new RefIntVar(0));
		   ni_contrast.setVar(new RefIntVar(0));

		 }
		 

		@Override
		public void muiAction(Object source, Object arg0, Object arg1) {
		}
		@Override
		public void eventFromImageObj(ImageObj imageobj,	ImageObjEvent imageobjevent,int flags) {
			// Flag 0x100 or 0x800 disposes the panel. Flag 0x40, 1, 2 or 4 refreshes the stamp,
			// and other events are ignored.
			if((imageobjevent.flags & (0x100 | 0x800)) != 0) {
				dispose();
				return;
			}
			if((imageobjevent.flags & 0x40)!=0) {
				imageUpdated();
			} else	if((imageobjevent.flags &(2|1|4))!=0) {
				imageUpdated();
			}
		}

		@Override
		public void eventFromImageViewer(ImageObj imageobj,ImageVorker imagevorker, ImageObjEvent imageobjevent, int flags) {
			// Viewer events refresh the stamp only when flag 8 is set.
			if((imageobjevent.flags & 8) != 0) {
				imageUpdated();
			}
		}
	}


}
