/*
 * Builds a camera-adjustment panel that pairs a camera-control panel (pan_camctrl) with
 * frame-grabber widgets for exposure, frame rate, retrigger period, trigger input and mode, bit
 * packing and orientation. Camera, adjustment and serial-parameter state for each unit is restored
 * from PIXCIDXXDalsaSA1M30Parms.keeper in the constructor and written back in dispose. The base
 * class calls the conversion hooks. cameraToFormatAndWidgets derives timing limits and the video
 * format from camera state, widgetsToCameraAndFormat applies widget edits, and
 * formatToCameraAndWidgets reads settings back out of the format. Each of these three ends by
 * copying the camera's serial upload stream into the video state.
 */
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagLayout;
import java.awt.GridBagConstraints;

class PIXCIDXXDalsaSA1M30Adjust2 extends XCAPCaptureAdjustPanel
	implements MuiInputee
{
	public static int getAdjustPanelType() { return TYPECAMERACUSTOM; }

	/**
	 * Mirrors the control panel's own exposure-mode list; muiAction forwards its changes there
	 * instead of storing them in adjstate.
	 */
	MuiListInput lst_exposuremode;
	MuiNumInput ni_exposure;
	MuiNumInput ni_framerate;
	/**
	 * Bound to the same adjstate.framerate as ni_framerate; only one of the two is shown at a
	 * time, through flp_framerate.
	 */
	MuiNumInput ni_trigerate;
	MuiListInput lst_triggerinput;
	MuiDoxInput  dox_mode;
	MuiListInput lst_bitpack;
	MuiFlip flp_framerate;

	/**
	 * model is compared with 14 and passed to fpgaCL2E1Series to pick format and layout choices;
	 * submodel 377 selects the "1M30" variant and any other value "1M60".
	 */
	int model, submodel;

	/**
	 * The same object as the base field captadjparms, so base-class code and this class share one
	 * adjustment state.
	 */
	PIXCIDXXDalsaSA1M30State adjstate = null;
	DalsaSA1M30Control pan_camctrl;
	/**
	 * Kept so setMuiDisable can turn to the "Capt" and "Exp" pages when a control becomes usable;
	 * both are null until late in the constructor.
	 */
	MuiCard card, card0;

	public PIXCIDXXDalsaSA1M30Adjust2(MuiFrame base_frame, Kpxlib pxlib, VideoImageObj specimg,
					  ImageVorkerVideo vw, int options, int model,int submodel,String cntltitle)
	{
		super(base_frame, pxlib, specimg, vw,true,options);

		this.model    = model;
		this.submodel = submodel;

		// Bit 1 of options discards the saved camera and adjustment state; bit 4 discards the
		// saved serial parameters. A missing entry for this unit is created either way.
		if ((options & 1) != 0 ||
		    PIXCIDXXDalsaSA1M30Parms.keeper.camstate[getUnitID()] == null)
			PIXCIDXXDalsaSA1M30Parms.keeper.camstate[getUnitID()] 
				= new DalsaSA1M30State();

		// When kept state is reused, the panel works on a clone() of it; the keeper entry is
		// replaced only in dispose.
		if ((options & 1) != 0 ||
		    PIXCIDXXDalsaSA1M30Parms.keeper.adjstate[getUnitID()] == null)
		{
			captadjparms = adjstate = new PIXCIDXXDalsaSA1M30State();
		} else captadjparms = adjstate = (PIXCIDXXDalsaSA1M30State)
			PIXCIDXXDalsaSA1M30Parms.keeper.adjstate[getUnitID()].clone();

		if ((options & 4) != 0 ||
		    PIXCIDXXDalsaSA1M30Parms.keeper.rs232parm[getUnitID()] == null)
			PIXCIDXXDalsaSA1M30Parms.keeper.rs232parm[getUnitID()] 
				= new RS232SerialControlParms();

		if ((options & 4) != 0 ||
		    PIXCIDXXDalsaSA1M30Parms.keeper.camlinkparm[getUnitID()] == null)
			PIXCIDXXDalsaSA1M30Parms.keeper.camlinkparm[getUnitID()] 
				= new KxclibCamLinkSerialControlParms(specimg!=null);


		if ((options & 4) != 0 ||
		    PIXCIDXXDalsaSA1M30Parms.keeper.clserparm[getUnitID()] == null)
			PIXCIDXXDalsaSA1M30Parms.keeper.clserparm[getUnitID()] 
				= new CamLinkCOMSerialControlParms("EPX",8);

		// Read only after the block above has ensured the keeper entry is non-null.
		camstate = (DalsaSA1M30State)
			   PIXCIDXXDalsaSA1M30Parms.keeper.camstate[getUnitID()].clone();

		// With no specimg the panel talks over a COM-port serial channel using clserparm;
		// otherwise it uses the frame grabber's serial link through pxlib with camlinkparm.
		// Options bit 0x40 passes NOSHOWANDTELL to the control panel.
		camctrl = pan_camctrl = new DalsaSA1M30Control(this, 
			(DalsaSA1M30State)camstate, (specimg==null)?
			PIXCIDXXDalsaSA1M30Parms.
				keeper.clserparm[getUnitID()]:
			PIXCIDXXDalsaSA1M30Parms.
				keeper.camlinkparm[getUnitID()],
			cntltitle,
			(submodel== 377)? "1M30":"1M60", 
			(specimg==null)?(SerialControl)
			new CamLinkCOMSerialControl("EPX",8):
			(SerialControl)
			new KxclibCamLinkSerialControl(pxlib,getUnitID()), (options & 0x40) != 0 ? CameraControlPanel.NOSHOWANDTELL : 0);

		MoiFrases muibase = new MoiFrases(getClass());
		
		// May be null; the bit-packing list below treats a null devconf as able to pack.
		Kxcdevinfo devconf
			= ((Kxclib)pxlib).getKxcdevinfo(getUnitID());

			// EXPOSURE
		lst_exposuremode = new MuiListInput(this,
			new RefIntVar( ((DalsaSA1M30State)camstate).exposuremode), 
			muibase, "Exposure Mode", MuiStyle1.intWidth, true, 32);
		// Each item value is an IntX.CC code. setMuiDisable, framemode, ratecalc and
		// cameraToFormatAndWidgets test camstate.exposuremode against these same codes, so new
		// modes must be handled there too.
		lst_exposuremode.addItem(muibase, "Prog. Rate & Exp.",
			IntX.CC(112, 112));
		lst_exposuremode.addItem(muibase, "Ext. Sync, Max Exp.",
			IntX.CC(120, 109));
		lst_exposuremode.addItem(muibase, "Smart Sync & Exp.",
			IntX.CC(120, 115));
		lst_exposuremode.addItem(muibase, "Ext. Sync, Prog. Exp.",
			IntX.CC(120, 112));
		lst_exposuremode.addItem(muibase, "Prog. Rate, Max Exp.",
			IntX.CC(112, 80));
		lst_exposuremode.fixVar();
		lst_exposuremode.setTip(muibase, 
			"Camera's operating mode; "+
			"a duplicate of the Exposure Mode control for convenience. "+
			"See the Dalsa camera's manual for more information."); 
		
			// exposure
		ni_exposure = new MuiNumInput(this, muibase, "Controlled Exposure", null, 
			new RefDblVar(adjstate.exposure),
			new MoiConstraintDblTime(adjstate.minexposure *1000,
				Math.pow(2.0,16)*Math.pow(2.0,7)*adjstate.minexposure *1000),
			new MoiStrDblTime(0x66, 3,MuiStyle1.intWidth,7,2,2),
			new MoiIncDecDbl(1.0), MuiStyle1.intWidth, -1069481952);
		ni_exposure.setTip(muibase, 
			"In camera modes where the duration of each exposure is controlled "+
			"externally (to the camera) and by the imaging board, "+
			"the duration of the exposure pulses."); 

			// controlled frame rate
		ni_framerate = new MuiNumInput(this, muibase, 
			"Controlled Frame Rate", null, 
			new RefDblVar(adjstate.framerate),
			new MoiConstraintDblFreq(
			0.005, adjstate.maxframerate),
			new MoiStrDblFreq(0x66, 3,MuiStyle1.intWidth,786438,262144,262144),
			new MoiIncDecDbl(1.0), MuiStyle1.intWidth, -1069481952);
		ni_framerate.setTip(muibase, 
			"In camera modes where the initiation of each exposure is controlled "+
			"externally (to the camera) and where the imaging board is generating "+
			"periodic exposure pulses, the period, or rate, "+
			"of the exposure pulses."); 

			// retrigger period
		ni_trigerate = new MuiNumInput(this, muibase, 
			"Min. Retrigger Period", null, 
			new RefDblVar(adjstate.framerate),
			new MoiConstraintDblFreq(
			0.005, adjstate.maxframerate),
			new MoiStrDblFreq(0x66, 3,MuiStyle1.intWidth,786528,64,262144),
			new MoiIncDecDbl(0.1), MuiStyle1.intWidth, -1069481952);
		ni_trigerate.setTip(muibase, 
			"The minimum period after application of one trigger during which "+
			"any additional triggers are ignored."); 
                

			// FEATURES
		lst_bitpack = new MuiListInput(this, new RefIntVar(adjstate.bitpack), muibase,
			"Bit Packing", MuiStyle1.intWidth, true, 32);
		// "16 Bits" is always offered. The 10- and 12-bit packed choices are added only for
		// fpgaCL2E1Series models whose device info is missing or reports fpgalevel 2 or higher.
		lst_bitpack.addItem(muibase, "16 Bits", 16);
		if (fpgaCL2E1Series(model) && (devconf==null || devconf.fpgalevel>=2))
		{
			lst_bitpack.addItem(muibase, "10 Bits", 10);
			lst_bitpack.addItem(muibase, "12 Bits", 12);
		}
		lst_bitpack.fixVar();
		lst_bitpack.setTip(muibase, 
			"With a Bit Depth of 10 or 12: "+
			"Select unpacked, 16 bits, for faster display rates and processing; "+
			"select 10 or 12 bits for a smaller frame buffer, more frame buffers "+
			"in a given amount of memory, and smaller and more efficient video to disk "+
			"files."); 

			// TRIGGER
		dox_mode = new MuiDoxInput(this, new RefIntVar(adjstate.trigmode),-1,true, 131072);
		dox_mode.add(muibase,"Single Shot", 's',true);
		dox_mode.add(muibase, "Continuous", 'c',true);
			dox_mode.fixVarActive();

		dox_mode.setTip(muibase, 
			"In camera modes where initiation "+
			"of each exposure is controlled externally (to the camera), "+
			"whether the imaging board is to continuously generate periodic exposure pulses."); 

		lst_triggerinput = new MuiListInput(this, 
			new RefIntVar(adjstate.triginput), muibase,
			"Trigger Input", MuiStyle1.intWidth, true, 32);
		// The item values 'n', 0x2b, 0x2d and 'b' are the ints 110, 43, 45 and 98 that the trigger
		// logic and the PRINC switches compare against.
		lst_triggerinput.addItem(muibase, "None", 'n');
		lst_triggerinput.addItem(muibase, "Rising Edge", (char) 0x2b);
		lst_triggerinput.addItem(muibase, "Falling Edge",(char) 0x2d);
		lst_triggerinput.addItem(muibase, "Snap Button", "Button", 'b');
		lst_triggerinput.fixVar();
		lst_triggerinput.setTip(muibase, 
			"In camera modes where initiation of each exposure is controlled "+
			"externally (to the camera), how each single exposure is to be "+
			"triggered: None (for use with Continuous), "+
			"the rising edge of an external trigger, "+
			"the falling edge of an external trigger, " +
			"or by clicking Snap.");

			// FEATURES
		addOrientWidget(muibase);	// provide access to orientation setting

			// frame rate or retrigger period, whichever applies
		flp_framerate = new MuiFlip();
		// Keys match setMuiDisable, which shows 't' (retrigger period) for edge triggers and 'f'
		// (frame rate) otherwise.
		flp_framerate.addFlip('f', ni_framerate);
		flp_framerate.addFlip('t', ni_trigerate);

		initModelAndWidgets();
		// Passing null loads every widget into adjstate before the first enable pass.
		getMuiInput(null);
		setMuiDisable(camstate);

        MuiBoxN expbox = new MuiBoxN(muibase, "Exposure & Rate",new GridBagLayout(),3407872);
        AwtX.gridBagAdd(expbox, 0, -1, 1, 2, GridBagConstraints.EAST, lst_exposuremode);
        AwtX.gridBagAdd(expbox, 0, -1, 1, 1, GridBagConstraints.EAST, ni_exposure);
        AwtX.gridBagAdd(expbox, 0, -1, 1, 1, GridBagConstraints.EAST, flp_framerate);
        AwtX.gridBagAdd(expbox, 0, -1, 1, 1, GridBagConstraints.EAST, lst_triggerinput);
        AwtX.gridBagAdd(expbox, 0, -1, 1, 1, GridBagConstraints.EAST, dox_mode,MuiStyle.getScaledVerticalInsets(50));

        MuiBoxN resbox = new MuiBoxN(muibase, "Resolution",new GridBagLayout(),3407872);
        // The bit-packing list is placed in the layout only for fpgaCL2E1Series models, although
        // it is always built.
        if (fpgaCL2E1Series(model))
            AwtX.gridBagAdd(resbox, 0, -1, 1, 1, GridBagConstraints.EAST, lst_bitpack);
        AwtX.gridBagAdd(resbox, 0, -1, 1, 1, GridBagConstraints.EAST, lst_orient);
        AwtX.gridBagAdd(resbox, 0, -1, 1, 1, GridBagConstraints.EAST,GridBagConstraints.HORIZONTAL, btn_aoiall,MuiStyle.getScaledVerticalInsets());
            AwtX.gridBagAdd(resbox, 0, -1, 1, 1, GridBagConstraints.EAST,GridBagConstraints.HORIZONTAL, btn_aoisub);

       // The page names "Exp" here and "Capt" below are the ones setMuiDisable selects by name.
       card0 = new MuiCard(393216);
       card0.addCard (muibase, "Buf", "Capt Buf", box_bufs);
       card0.addCard (muibase, "Exp", "Capt Exp", expbox);
       card0.addCard (muibase, "Res", "Capt Res", resbox);

    card = new MuiCard(0x140000);
    card.addCard (muibase, "Capt", new MuiBox1(muibase, "Capture", new MuiBorderPanel(null, null,card0, null, box_live)));
    card.addCard (muibase, "Preset", pan_saved);

		swingSetLayout(new BorderLayout());

		swingAdd("Center", new MuiBox1(cntltitle,pan_camctrl));
		swingAdd("West", new MuiBox1((specimg==null)?
			pxlib.getBoardName():
			pxlib.modelName(pxlib.getConfModel(
				specimg.getUnitID()),true),card));
			pack();

		setVisible(true);
		// The base hooks are installed only after the panel is fully built and visible.
		super.setHooks();
	}

	/**
	 * Saves this unit's state to the keeper before releasing the control panel, so the next panel
	 * for the same unit can start from it.
	 */
	public void dispose()
	{
		if (pan_camctrl!=null)
		{
			// If the control panel's state is not a DalsaSA1M30State, the ClassCastException is
			// swallowed and the previously kept camera state stays in place.
			try { 	
				PIXCIDXXDalsaSA1M30Parms.keeper.camstate[getUnitID()]
					= (DalsaSA1M30State)pan_camctrl.getCameraState();
			} catch (ClassCastException except)	{}

			// The control panel holds exactly one of the parameter objects passed to it. Each
			// keeper slot is overwritten only when its stored object has the same runtime class
			// name, so the panel's parameters return to the slot they came from.
			if (pan_camctrl.getRS232Parms().getClass().getName().
				equals(PIXCIDXXDalsaSA1M30Parms.keeper.rs232parm[getUnitID()].getClass().getName()))
				PIXCIDXXDalsaSA1M30Parms.keeper.rs232parm[getUnitID()]
					= (RS232SerialControlParms) pan_camctrl.getRS232Parms();

			if (pan_camctrl.getRS232Parms().getClass().getName().
				equals(PIXCIDXXDalsaSA1M30Parms.keeper.camlinkparm[getUnitID()].getClass().getName()))
				PIXCIDXXDalsaSA1M30Parms.keeper.camlinkparm[getUnitID()] 
					= (KxclibCamLinkSerialControlParms) pan_camctrl.getRS232Parms();

			if (pan_camctrl.getRS232Parms().getClass().getName().
				equals(PIXCIDXXDalsaSA1M30Parms.keeper.clserparm[getUnitID()].getClass().getName()))
				PIXCIDXXDalsaSA1M30Parms.keeper.clserparm[getUnitID()] 
					= (CamLinkCOMSerialControlParms) pan_camctrl.getRS232Parms();

			PIXCIDXXDalsaSA1M30Parms.keeper.adjstate[getUnitID()] 
				= (PIXCIDXXDalsaSA1M30State)adjstate.clone();
		}

		// Disposed only after its state and parameters have been read above.
		if (pan_camctrl!=null) pan_camctrl.dispose();
		super.dispose();
	}

	/**
	 * Pulls widget values into adjstate. Both number widgets write adjstate.framerate, and a
	 * non-null src updates the rate only from the widget that changed. With src null, both lines
	 * run and the retrigger widget's value is the one kept.
	 */
	void getMuiInput(Object src)
	{
		adjstate.bitpack = lst_bitpack.getTheVar().get();
		adjstate.triginput = lst_triggerinput.getTheVar().get();
		adjstate.trigmode = dox_mode.getTheVar().get();
		adjstate.exposure = ((RefDbl) ni_exposure.getTheVar()).get();
		if (src == null || src == ni_framerate) adjstate.framerate = ((RefDbl)ni_framerate.getTheVar()).get();
		if (src == null || src == ni_trigerate) adjstate.framerate = ((RefDbl)ni_trigerate.getTheVar()).get();
		super.getMuiInput(src);
	}

	/**
	 * Pushes adjstate into the widgets. Exposure mode comes from camstate, because that list
	 * mirrors the camera panel.
	 */
	void setMuiInput()
	{
		lst_bitpack.updateVar(adjstate.bitpack);
		lst_exposuremode.updateVar(
			((DalsaSA1M30State)camstate).exposuremode);
		ni_exposure.updateVar(adjstate.exposure);
		ni_framerate.updateVar(adjstate.framerate);
		ni_trigerate.updateVar(adjstate.framerate);
		lst_triggerinput.updateVar(adjstate.triginput);
		dox_mode.updateVar(adjstate.trigmode);
		super.setMuiInput();
	}

	/**
	 * Recomputes which widgets are usable from the exposure mode and trigger settings. In "Prog.
	 * Rate & Exp." and "Prog. Rate, Max Exp." modes the trigger controls are inactive. Frame rate
	 * also requires no trigger and continuous mode, and exposure is editable only in "Smart Sync &
	 * Exp.".
	 */
	void setMuiDisable(CameraState state, Kpxvidstate vidstate)
	{
		DalsaSA1M30State dstate = (DalsaSA1M30State) state;
		lst_exposuremode.setActive(pan_camctrl.isChannelOpenOrOffline(),0);
		// Bit packing is usable for every data mode except 8 bits.
		lst_bitpack.setActive(dstate.datamode != 8,0);

		// Active states are taken before the update so that any widget switched from inactive to
		// active can be detected below.
		boolean modactiv = dox_mode.getActive();
		boolean trigactiv = lst_triggerinput.getActive();
		boolean frpsactiv = ni_framerate.getActive();
		boolean exposactiv = ni_exposure.getActive();
		boolean trigractiv = ni_trigerate.getActive();
		
		dox_mode.setActive((dstate.exposuremode != IntX.CC(112, 112) && 
								  dstate.exposuremode != IntX.CC(112, 80)),0);  
										//enable dox only if ctrl exp or fr rt
		lst_triggerinput.setActive((dstate.exposuremode != IntX.CC(112, 112) && 
								  dstate.exposuremode != IntX.CC(112, 80)),0);   
										//enable trig only if ctrld exp or fram rate
		ni_framerate.setActive((dstate.exposuremode != IntX.CC(112, 112) && 
								  dstate.exposuremode != IntX.CC(112, 80) &&
								  adjstate.triginput == 110 && adjstate.trigmode==99),0);   
										//and only with no trigger and continuous
		ni_exposure.setActive((dstate.exposuremode ==  IntX.CC(120, 115)) ,0);
		// The retrigger period is active only for the rising (43) or falling (45) edge inputs. For
		// example, with triginput 43 the flip shows 't' and ni_framerate is inactive, because that
		// needs triginput 110.
		ni_trigerate.setActive(adjstate.triginput == 43 || adjstate.triginput == 45,0);

		flp_framerate.setFlip(
			(adjstate.triginput == 43 || 
			 adjstate.triginput == 45)?
			't':'f');

		// When any control has just become usable, the Capture and Exp pages are brought forward
		// so the user sees it. An IllegalArgumentException from setCard is ignored.
		if ((!modactiv && dox_mode.getActive()) ||
		    (!trigactiv && lst_triggerinput.getActive()) ||
		    (!frpsactiv && ni_framerate.getActive()) ||
		    (!exposactiv && ni_exposure.getActive()) ||
		    (!trigractiv && ni_trigerate.getActive())) 
		{
                    try
                    {
                        if (card != null && card0 != null)
                        {
                            card.setCard("Capt");
                            card0.setCard("Exp");
                        }
                    } catch ( IllegalArgumentException e) {}
                    
                }

		super.setMuiDisable(state, vidstate);
	}

    private void initModelAndWidgets()
    {
    }

	/**
	 * The frame-rate range runs from minfps, which depends on the current exposure count and
	 * prescaler, up to the camera-derived maxframerate. adjstate.framerate is then clamped into
	 * it. For example, a rate of 500 with a maximum of 59.792 becomes 59.792.
	 */
	void setMuiConstraints(CameraState state,Kpxvidstate vidstate)
	{
		DalsaSA1M30State dstate = (DalsaSA1M30State)state;

		double minfps = minfps(vidstate);
		double maxfps = adjstate.maxframerate;

		ni_framerate.setConstraintsAndFix(new MoiConstraintDblFreq(minfps,maxfps));
		ni_trigerate.setConstraintsAndFix(new MoiConstraintDblFreq(minfps,maxfps));

		adjstate.framerate = Math.min(maxfps,Math.max(minfps,adjstate.framerate));
		super.setMuiConstraints(state,vidstate);
	}

	/**
	 * Rebuilds the widget values from an existing video format, the reverse of
	 * widgetsToCameraAndFormat.
	 */
	void formatToCameraAndWidgets(CameraState state, Kpxvidstate vidstate)
	{
		DalsaSA1M30State dstate = (DalsaSA1M30State) state;

		// Packing defaults to unpacked 16 bits unless the pixel-memory code is one of the two
		// packed codes that cameraToFormatAndWidgets and widgetsToCameraAndFormat write.
		adjstate.bitpack = 16;

		if (vidstate.vidformat.xviddim[3] == 2)
		{
			if (vidstate.vidformat.dat.pixmems[0] == 4101)
				adjstate.bitpack = 10;
			if (vidstate.vidformat.dat.pixmems[0] == 4099)
				adjstate.bitpack = 12;
		}
		
		// Rebuilds exposure and frame rate from the exsync, prin and PRINC register fields.
		setexp(state, vidstate);

		// PRINC bit 0 marks an external trigger, bit 1 continuous and bit 4 the falling edge, as
		// set in widgetsToCameraAndFormat. All eight combinations have a case.
		switch (vidstate.xcdxxformat.PRINC&0x13)
		{
		case 0:
		case 0x10:
			adjstate.triginput = 98;		// snap button
			adjstate.trigmode = 115;		// single shot
			break;
		case 1:
		case 3:
			adjstate.triginput = 43;		// rising edge
			adjstate.trigmode = 115;
			break;
		case 2:
		case 0x12:
			adjstate.triginput = 110;		// none
			adjstate.trigmode = 99;		// continuous
			break;
		case 0x11:
		case 0x13:
			adjstate.triginput = 45;		// falling edge
			adjstate.trigmode = 115;
			break;
		default:
		}

		// Runs after the trigger switch because framemode reads the trigger mode just set.
		framemode(state,vidstate);

		super.formatToCameraAndWidgets(state, vidstate);

		// Refreshes the serial upload data so it matches the camera panel's current settings.
		uploadCameraToFormat(state,vidstate);
		
	}

	/**
	 * Derives frame-rate and exposure limits, the pixel format and image dimensions from the
	 * camera state, then reprograms the timing registers.
	 */
	void cameraToFormatAndWidgets(CameraState state, Kpxvidstate vidstate)
	{
		DalsaSA1M30State dstate = (DalsaSA1M30State)state;
		
		// For model 14, output mode 2 is allowed only with 8-bit data, so datamode is forced to 8.
		if (model == 14 
			&& dstate.outputmode == 2
			&& dstate.datamode != 8)
		{
				dstate.datamode = 8;
		}
		
		vidstate.vidformat.is.pixelsperclock =dstate.outputmode;
		vidstate.vidimage.mt.mode = 0;
		vidstate.vidimage.mt.arg[0] = 0;
		// Output mode 2 also sets the camera's imageflip to 2 and turns on the image modifier with
		// argument 1.
		if (dstate.outputmode == 2)
		{
		dstate.imageflip = 2;
			vidstate.vidimage.mt.mode = 1;
			vidstate.vidimage.mt.arg[0] = 1;
		}
		// binning holds the horizontal factor in its low nibble and the vertical factor in bits
		// 8-11. The limits here depend only on the horizontal factor, exposurecntl and outputmode.
		// For example, 0x0102 (horizontal 2, vertical 1) with exposurecntl 0 and outputmode 2
		// gives a maximum of 102.984 fps and a minimum exposure of 16.350e-06 s. Values without a
		// case keep the previous limits.
		switch (dstate.binning)
		{
		case (1) + (1 << 8):
		case (1) + (2 << 8):
		case (1) + (4 << 8):
		case (1) + (8 << 8):
			if (dstate.exposurecntl == 0)
			{
				adjstate.maxframerate = (dstate.outputmode == 1) ? 31.903 : 59.792;
				adjstate.trt=(dstate.outputmode == 1) ? 0.001339 : 0.001339;
				adjstate.minexposure = (dstate.outputmode == 1) ? 29.275e-06 : 15.025e-06;
			}
			else
			{
				adjstate.maxframerate = (dstate.outputmode == 1) ? 31.903 : 57.626;
				adjstate.trt=(dstate.outputmode == 1) ? 0.0013377 : 0.0013377;
				adjstate.minexposure = (dstate.outputmode == 1) ? 29.275e-06 : 15.625e-06;
			}
			break;
		case (2) + (1 << 8):
		case (2) + (2 << 8):
		case (2) + (4 << 8):
		case (2) + (8 << 8):
			if (dstate.exposurecntl == 0)
			{
				adjstate.maxframerate = (dstate.outputmode == 1) ? 58.745 : 102.984;
				adjstate.trt=(dstate.outputmode == 1) ? 0.001339 : 0.001339;
				adjstate.minexposure = (dstate.outputmode == 1) ? 30.575e-06 : 16.350e-06;
			}
			else
			{
				adjstate.maxframerate = (dstate.outputmode == 1) ? 58.745 : 100.312;
				adjstate.trt=(dstate.outputmode == 1) ? 0.0013377 : 0.0013377;
				adjstate.minexposure = (dstate.outputmode == 1) ? 30.575e-06 : 16.825e-06;
			}
			break;
		case (4) + (1 << 8):
		case (4) + (2 << 8):
		case (4) + (4 << 8):
		case (4) + (8 << 8):
			if (dstate.exposurecntl == 0)
			{
				adjstate.maxframerate = (dstate.outputmode == 1) ? 100.336 : 159.241;
				adjstate.trt=(dstate.outputmode == 1) ? 0.001339 : 0.001339;
				adjstate.minexposure = (dstate.outputmode == 1) ? 33.575e-06 : 19.300e-06;
			}
			else
			{
				adjstate.maxframerate = (dstate.outputmode == 1) ? 100.336 : 156.865;
				adjstate.trt=(dstate.outputmode == 1) ? 0.0013377 : 0.0013377;
				adjstate.minexposure = (dstate.outputmode == 1) ? 33.200e-06 : 19.400e-06;
			}
			break;
		case (8) + (1 << 8):
		case (8) + (2 << 8):
		case (8) + (4 << 8):
		case (8) + (8 << 8):
			if (dstate.exposurecntl == 0)
			{
				adjstate.maxframerate = (dstate.outputmode == 1) ? 158.949 : 223.464;
				adjstate.trt=(dstate.outputmode == 1) ? 0.001339 : 0.001339;
				adjstate.minexposure = (dstate.outputmode == 1) ? 38.400e-06 : 24.500e-06;
			}
			else
			{
				adjstate.maxframerate = (dstate.outputmode == 1) ? 158.949 : 220.415;
				adjstate.trt=(dstate.outputmode == 1) ? 0.0013377 : 0.0013377;
				adjstate.minexposure = (dstate.outputmode == 1) ? 38.000e-06 : 24.800e-06;
			}
			break;
		default:
	    }
		
		// Horizontal offset for model 14 depends on the horizontal binning only. fpgaCL2E1Series
		// models reset it to 0 further down, which overrides this.
		if (model == 14)
		{
    		    switch (dstate.binning)
    		    {
			case (1) + (1 << 8):
			case (1) + (2 << 8):
			case (1) + (4 << 8):
			case (1) + (8 << 8):
				vidstate.vidformat.is.hoffset = 5;
				break;
			case (2) + (1 << 8):
			case (2) + (2 << 8):
			case (2) + (4 << 8):
			case (2) + (8 << 8):
				vidstate.vidformat.is.hoffset = 2;
				break;
			case (4) + (1 << 8):
			case (4) + (2 << 8):
			case (4) + (4 << 8):
			case (4) + (8 << 8):
			case (8) + (1 << 8):
			case (8) + (2 << 8):
			case (8) + (4 << 8):
			case (8) + (8 << 8):
				vidstate.vidformat.is.hoffset = 1;
				break;
			default:
		    }
		}

		double cycletime = 1.0 / adjstate.maxframerate;

		// Both pixbits entries follow the camera's data depth, whatever the packing.
		vidstate.vidformat.dat.pixbits[0][0][0] = dstate.datamode;
		vidstate.vidformat.dat.pixbits[0][0][1] = dstate.datamode;

		if (fpgaCL2E1Series(model))
		{
			vidstate.vidformat.vid.pixbits[0][0][0] = dstate.datamode;
			vidstate.vidformat.vid.pixbits[0][0][1] = dstate.datamode;
			vidstate.vidformat.is.hoffset = 0;
		}

		// Every listed depth uses 2-byte storage in the vid and dat dimensions. Packing changes
		// only the dat pixel-memory code, and only on fpgaCL2E1Series models when the packing
		// matches the depth.
		switch (dstate.datamode)
		{
		case 8:
			vidstate.vidformat.dat.pixmems[0] = 1;
			if (fpgaCL2E1Series(model))
				vidstate.vidformat.vid.pixmems[0] = 1;

			vidstate.vidformat.xviddim[3] = 2;
			vidstate.vidformat.xdatdim[3] = 2;
			break;
		case 10:
			vidstate.vidformat.dat.pixmems[0] = 2;
			if (fpgaCL2E1Series(model))
				vidstate.vidformat.vid.pixmems[0] = 2;

			vidstate.vidformat.xviddim[3] = 2;
			vidstate.vidformat.xdatdim[3] = 2;

			if (fpgaCL2E1Series(model))
			{
				if (adjstate.bitpack==10)
			    {
					 vidstate.vidformat.dat.pixmems[0] = 4101;
					 vidstate.vidformat.xviddim[3] = 2;
					 vidstate.vidformat.xdatdim[3] = 2;
				}
			}
			break;
		case 12:
			vidstate.vidformat.dat.pixmems[0] = 2;
			if (fpgaCL2E1Series(model))
				vidstate.vidformat.vid.pixmems[0] = 2;
			vidstate.vidformat.xviddim[3] = 2;
			vidstate.vidformat.xdatdim[3] = 2;

			if (fpgaCL2E1Series(model))
			{
				if ((adjstate.bitpack!=12))
					;
				else
			        {
					vidstate.vidformat.dat.pixmems[0] = 4099;
					vidstate.vidformat.xviddim[3] = 2;
					vidstate.vidformat.xdatdim[3] = 2;
				}
			}
			break;
		default:
		}
		// Image size is 1024 divided by the binning factor in each direction. For example, binning
		// 0x0201 gives 1024 wide by 512 high.
		vidstate.vidformat.yviddim[1] = 1024 / ((dstate.binning&0xf00)>>8);
		vidstate.vidformat.xviddim[1] = 1024 / ((dstate.binning&0x00f));
		
		// Modes where the camera sets its own rate cannot use frame-grabber triggering. Trigger
		// mode and input are reset to single shot and none, and PRINC bits 0 and 1 are cleared.
		if (dstate.exposuremode == IntX.CC(112, 112) ||
				  dstate.exposuremode == IntX.CC(112, 80))
		{
			adjstate.trigmode = 115;
			adjstate.triginput = 110;
			vidstate.xcdxxformat.PRINC &= ~3;
		}
		
		// ratecalc must run before framemode, because framemode reads the PRINC trigger bits that
		// ratecalc leaves in place.
		ratecalc(state,vidstate);
		framemode(state,vidstate);

		super.cameraToFormatAndWidgets(state, vidstate);

		uploadCameraToFormat(state,vidstate);

	}

	/**
	 * Applies a widget edit (src) to the video format and the grabber's timing registers,
	 * resolving conflicts between the trigger input and trigger mode.
	 */
	void widgetsToCameraAndFormat(CameraState state, Kpxvidstate vidstate, Object src)
	{
		// The pixel format is set the same way as in cameraToFormatAndWidgets, so a bit-packing
		// change takes effect at once.
		switch (((DalsaSA1M30State)state).datamode)
		{
		case 8:
			vidstate.vidformat.dat.pixmems[0] = 1;
			if (fpgaCL2E1Series(model))
				vidstate.vidformat.vid.pixmems[0] = 1;

			vidstate.vidformat.xviddim[3] = 2;
			vidstate.vidformat.xdatdim[3] = 2;
			break;
		case 10:
			vidstate.vidformat.dat.pixmems[0] = 2;
			if (fpgaCL2E1Series(model))
			    vidstate.vidformat.vid.pixmems[0] = 2;
			vidstate.vidformat.xviddim[3] = 2;
			vidstate.vidformat.xdatdim[3] = 2;

			if (fpgaCL2E1Series(model))
			{
				if ((adjstate.bitpack != 10))
					;
				else
				{
					vidstate.vidformat.dat.pixmems[0] = 4101;
				vidstate.vidformat.xviddim[3] = 2;
				vidstate.vidformat.xdatdim[3] = 2;
				}
			}
			break;
		case 12:
			vidstate.vidformat.dat.pixmems[0] = 2;
			if (fpgaCL2E1Series(model))
			    vidstate.vidformat.vid.pixmems[0] = 2;
			vidstate.vidformat.xviddim[3] = 2;
			vidstate.vidformat.xdatdim[3] = 2;

			if (fpgaCL2E1Series(model))
			{
				if ((adjstate.bitpack != 12))
					;
				else
				{
					vidstate.vidformat.dat.pixmems[0] = 4099;
					vidstate.vidformat.xviddim[3] = 2;
					vidstate.vidformat.xdatdim[3] = 2;
				}
		}
		break;
		default:
		}
		
		// Single shot with no trigger cannot start a capture. If the trigger list changed, the
		// mode becomes continuous; otherwise the input becomes the snap button.
		if (adjstate.trigmode == 115 && adjstate.triginput == 110)
		{
			if (src == lst_triggerinput)
				adjstate.trigmode = 99;
			else
				adjstate.triginput = 98;
		}
		if (adjstate.trigmode == 99)
		{
			vidstate.xcdxxformat.PRINC |= 2;
		}
		
		// After an exposure edit the rate is reset to the maximum, and ratecalc then lengthens the
		// period as far as the new exposure needs.
		if (src == ni_exposure)
		    adjstate.framerate = adjstate.maxframerate;

		if (src == lst_triggerinput && pxlib != null && adjstate.triginput != 110)
		{
			adjstate.trigmode = 115;
		}
		if (src == dox_mode && pxlib != null && adjstate.trigmode == 99)
		{
			adjstate.triginput = 110;
		}
		// Each trigger input selects its PRINC bits: snap button clears bits 0 and 1, and the
		// edges set bits 0 and 1 with bit 4 chosen by polarity. None clears bit 0 and sets bit 1,
		// giving continuous mode.
		if (src == lst_triggerinput && pxlib != null) {
			switch (adjstate.triginput)
			{ // trig area
			case 98:
				adjstate.trigmode = 115;
				vidstate.xcdxxformat.PRINC &= ~1;
				vidstate.xcdxxformat.PRINC &= ~2;
				break;
			case 43:
				adjstate.trigmode = 115;
				vidstate.xcdxxformat.PRINC |= 1;
				vidstate.xcdxxformat.PRINC &= ~0x10;
				vidstate.xcdxxformat.PRINC |= 2;
				break;
			case 45:
				adjstate.trigmode = 115;
				vidstate.xcdxxformat.PRINC |= 1;
				vidstate.xcdxxformat.PRINC |= 0x10;
				vidstate.xcdxxformat.PRINC |= 2;
				break;
			case 110:
				adjstate.trigmode = 99;
				vidstate.xcdxxformat.PRINC &= ~1;
				vidstate.xcdxxformat.PRINC |= 2;
				break;
			default:
			}
		}
		
		// A mode change picks a matching input: continuous pairs with none (110) and single shot
		// with the snap button (98), with the PRINC bits set to match.
		if (src == dox_mode && pxlib != null)
		{
			if (adjstate.triginput == 45)
			{
			switch (adjstate.trigmode)
			{ // mode area
			case 99:
				adjstate.triginput = 110;
				vidstate.xcdxxformat.PRINC &= ~1;
				vidstate.xcdxxformat.PRINC |= 2;
				break;
			case 115:
				adjstate.triginput = 98;
				vidstate.xcdxxformat.PRINC &= ~1;
				vidstate.xcdxxformat.PRINC &= ~2;
				break;
			default:
			}
			}
                    else
                    {
                    // mode area
			switch (adjstate.trigmode)
			{
			case 99:
				adjstate.triginput = 110;
				vidstate.xcdxxformat.PRINC &= ~1;
				vidstate.xcdxxformat.PRINC |= 2;
				break;
			case 115:
				adjstate.triginput = 98;
				vidstate.xcdxxformat.PRINC &= ~1;
				vidstate.xcdxxformat.PRINC &= ~2;
				break;
			default:
			}
                    }
		}

		ratecalc(state,vidstate);
		framemode(state,vidstate);

		super.widgetsToCameraAndFormat(state, vidstate,src);
		uploadCameraToFormat(state,vidstate);
	}

	/**
	 * Converts the register counts back into seconds. One tick is 1024 / camclock. The prescale
	 * exponent is PRINC bits 7-9 plus the half-rate bit 6. For example, PRINC 0x0140 gives 2 + 1 =
	 * 3, a scale of 8. The frame rate is the reciprocal of exposure plus retrigger time, and
	 * exposure is stored in milliseconds.
	 */
	private void setexp(CameraState state, Kpxvidstate vidstate)
	{
		DalsaSA1M30State dstate = (DalsaSA1M30State) state;
		double tic = 1024.0 / adjstate.camclock;
		int exsync = vidstate.xcdxxformat.exsync&0xffff;
		int prin = vidstate.xcdxxformat.prin&0xffff;
		
		int pres = (( vidstate.xcdxxformat.PRINC & 0x0380)>>7) + (( vidstate.xcdxxformat.PRINC & 0x0040)>>6);
		double exptime = exsync * tic * Math.pow(2.0, pres);
		double rettime = prin * tic * Math.pow(2.0, pres);
		
		adjstate.framerate = 1.0 / (exptime + rettime);
		adjstate.exposure = exptime * 1000.0;
		
	}

	/**
	 * Chooses fieldperiodicity from the exposure mode and PRINC trigger bits. The tests run in
	 * order, so camera-rate modes give 1 whatever the trigger bits are. A PRINC value matching
	 * none of the tests leaves the field unchanged.
	 */
	private void framemode(CameraState state, Kpxvidstate vidstate)
	{
		DalsaSA1M30State dstate = (DalsaSA1M30State) state;
		if (dstate.exposuremode == IntX.CC(112, 112) ||
		    dstate.exposuremode == IntX.CC(112, 80))
		{
			vidstate.vidformat.is.fieldperiodicity = 1;
		} else if ((vidstate.xcdxxformat.PRINC & 1)==1 && adjstate.trigmode == 99)
		{
			vidstate.vidformat.is.fieldperiodicity = 8;
		} else if ((vidstate.xcdxxformat.PRINC & 1)==1 && adjstate.trigmode == 115)
		{
			vidstate.vidformat.is.fieldperiodicity = 2;
		} else if ((vidstate.xcdxxformat.PRINC & 3)==2)
		{
			vidstate.vidformat.is.fieldperiodicity = 1;
		} else if ((vidstate.xcdxxformat.PRINC & 3)==0)
		{
			vidstate.vidformat.is.fieldperiodicity = 4;
		}
	}
	
	/**
	 * Turns the exposure and frame-rate settings into 16-bit tick counts for exsync and prin, with
	 * a shared prescaler and half-rate flag, and records the rate actually achieved.
	 */
	private void ratecalc (CameraState state, Kpxvidstate vidstate)
	{
		DalsaSA1M30State dstate = (DalsaSA1M30State) state;
		
		// Clears the prescaler and half-rate bits and the low 16 bits of both counts before they
		// are rebuilt, so values from the previous call cannot leak through.
		vidstate.xcdxxformat.PRINC &= ~0x03C0;
		vidstate.xcdxxformat.prin &= ~0xffff;
		vidstate.xcdxxformat.EXSYNC &= ~0;
		vidstate.xcdxxformat.exsync &= ~0xffff;

		double tic = 1024.0 / adjstate.camclock;
		double exptic=1,rettic=1;
		int presbase = 0;
		int halfrate = 0;
		double expsec;
		double minperiod;

		// In "Ext. Sync, Max Exp." mode the exposure fills the whole frame period. In "Prog. Rate
		// & Exp." and "Ext. Sync, Prog. Exp." modes it is taken from the camera's own setting.
		if (dstate.exposuremode == IntX.CC(120, 109))
			adjstate.exposure = 1000/adjstate.framerate;
		if (dstate.exposuremode ==  IntX.CC(112, 112) ||
		    dstate.exposuremode == IntX.CC(120, 112))
			adjstate.exposure = dstate.exposure;

		if (dstate.exposuremode != IntX.CC(112, 112) &&
		    dstate.exposuremode != IntX.CC(112, 80))
		{
			
			// Exposure is held at no less than the camera minimum, and the retrigger time at no
			// less than trt plus 1.6 µs. framerate is then recomputed from the rounded result, so
			// it may come out lower than requested.
			expsec = Math.max(adjstate.minexposure, adjstate.exposure / 1000);
			
			adjstate.framerate = Math.min(adjstate.framerate, adjstate.maxframerate);
				
				minperiod = adjstate.trt+1.6e-6;
			exptic = expsec/tic;
			rettic = Math.max(minperiod, (1/adjstate.framerate) - expsec)/tic;
			adjstate.framerate = 1/((rettic+exptic)*tic);

			// If either count overflows 16 bits, both are halved and the half-rate flag is set.
			// Further halvings raise presbase, up to 7. For example, 200000 and 10000 ticks become
			// 100000 and 5000 with the flag set, then 50000 and 2500 with presbase 1. setexp reads
			// that back as a scale of 4.
			if ((int)exptic > 65535 | (int)rettic > 65535)
			{
				halfrate = 1;
				exptic /= 2;
				rettic /= 2;
			}
			while (presbase < 7 && ((int)exptic  > (Math.pow(2, 16) - 1) ||  (int)rettic  > (Math.pow(2, 16) - 1)))
			{
				exptic /= 2;
				rettic /= 2;
				++presbase;
			}
			if (presbase >= 7)
			{
				presbase = 7;
				exptic = Math.min(exptic, Math.pow(2, 16) - 1);
				rettic = Math.min(rettic, Math.pow(2, 16) - 1);
			}
		}
		
		// Fixed offsets of 3 ticks for the retrigger count and 1 for the exposure count are added
		// before clamping to 1..65535. In camera-rate modes both counts start at 1, so they end at
		// 4 and 2.
		rettic += 1+2;
		exptic += 1;
		
		rettic = Math.min(Math.max(rettic, 1), Math.pow(2, 16) - 1);
		exptic = Math.min(Math.max(exptic, 1), Math.pow(2, 16) - 1);
		
		// Values above 32767 wrap when cast to short; readers mask the field with 0xffff to get
		// the unsigned count back.
		vidstate.xcdxxformat.exsync = (short) (exptic);
		vidstate.xcdxxformat.prin = (short) (rettic);
		
		// The prescaler exponent lives in PRINC bits 7-9 (mask 0x380) and the half-rate flag in
		// bit 6, both cleared above; setexp reads both back and minfps the exponent.
		vidstate.xcdxxformat.PRINC |= presbase<<7;
		vidstate.xcdxxformat.PRINC |= halfrate<<6;
	
		vidstate.vidformat.is.framerate =IntX.doubleToRatio(adjstate.framerate,1073741824,0);

	}

	/**
	 * The lowest reachable rate is the current exposure count plus the largest retrigger count
	 * (65535) at the largest prescale 2^7. The exposure part uses only the prescaler bits 7-9 and
	 * ignores the half-rate bit.
	 */
	private double minfps (Kpxvidstate vidstate)
	{
		DalsaSA1M30State dstate = (DalsaSA1M30State) camstate;
		
		int pres = ( vidstate.xcdxxformat.PRINC & 0x0380)>>7;
		

		double maxprin = (Math.pow(2, 16) - 1);
		
		double tic = 1024.0 / adjstate.camclock;
		int exsync = vidstate.xcdxxformat.exsync&0xffff;
		

		return 1/(exsync * tic * Math.pow(2.0, pres)+ maxprin * tic * Math.pow (2.0,7));
	}

	/**
	 * Places the control panel's upload bytes in cntldata8 after the reset, transmit-EOT,
	 * receive-EOT and init sections, and records their length in cntlcntadj. The receive timeout
	 * and retry count are only raised, never lowered, with one extra retry added. Data that does
	 * not fit posts mesgCamDataNotFit.
	 */
	private void uploadCameraToFormat(CameraState state, Kpxvidstate vidstate)
	{
		try
		{
			byte[] data = pan_camctrl.getUploadDataStream();

			System.arraycopy(data,0,vidstate.camcntl.cntldata8,
				vidstate.camcntl.cntlcntreset + 
				vidstate.camcntl.cntlcntxmteot + 
				vidstate.camcntl.cntlcntrcveot + 
				vidstate.camcntl.cntlcntinit,data.length);

			vidstate.camcntl.cntlcntadj = data.length;
			vidstate.camcntl.cntlrcvtout = 
				Math.max(vidstate.camcntl.cntlrcvtout, 
				pan_camctrl.getUploadDataTimeout());
			vidstate.camcntl.cntlretries = 
				Math.max(vidstate.camcntl.cntlretries, 
				pan_camctrl.getUploadDataRetries()+1);

		} catch (ArrayIndexOutOfBoundsException e) {
				ErrLog.postError(this,mesgCamDataNotFit);
		} catch (SerialControlException e) { ErrLog.post(this,e); }
	}

	/**
	 * Reads back the adjustment bytes from the same offset that uploadCameraToFormat writes to and
	 * hands them to the control panel. Control mode 4 is required, and a zero length skips the
	 * transfer.
	 */
	void downloadFormatToCamera(CameraState state, Kpxcamcntl cntl)
	{
		// to camera from vidstate if it says it's serial
		if (cntl.cntlmode == 4 && cntl.cntlcntadj != 0)
		{
			try
			{
				byte[] data = new byte[cntl.cntlcntadj];
				System.arraycopy(cntl.cntldata8,
					cntl.cntlcntreset + 
					cntl.cntlcntxmteot + 
					cntl.cntlcntrcveot + 
					cntl.cntlcntinit,
					data, 0, data.length);
				pan_camctrl.setUploadDataStream(data);
			} catch (SerialControlException e)
			{	ErrLog.post(this,e);	}
		}
	}


	/**
	 * An exposure-mode change is passed to the control panel's matching list and handled there. It
	 * returns early, skipping muiAction1. Any other input is first loaded into adjstate by
	 * getMuiInput(targ), so only that widget's rate value is used.
	 */
	public void muiAction(Object targ,Object objdata,Object extra)
	{
		if (targ == lst_exposuremode)
		{
			pan_camctrl.lst_exposuremode.updateVar(lst_exposuremode.getTheVar().get());
			pan_camctrl.muiAction(pan_camctrl.lst_exposuremode,null);
			return;
		}
		else 
		if (targ instanceof MuiInput)
		{
			getMuiInput(targ);
		}

		super.muiAction1(targ,objdata);
	}

}
