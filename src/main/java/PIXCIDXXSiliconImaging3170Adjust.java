/*
 * Builds a capture-adjustment window that pairs a serial camera control panel with grabber-side
 * widgets for bit depth, packing, mono or color model, trigger and frame rate. Settings outlive
 * each window in a shared keeper indexed by unit ID: the constructor clones saved adjustment and
 * camera state out of it, or builds fresh state when option bit 1 is set, and dispose writes the
 * current copies back. Three overrides move settings between widgets, camera state and the video
 * format. formatToCameraAndWidgets decodes the format's PRINC flags and exsync/prin counters,
 * while cameraToFormatAndWidgets and widgetsToCameraAndFormat encode them again through ratecalc
 * and framemode. exportCameraToFormat and downloadFormatToCamera move the camera's serial upload
 * bytes into and out of the format's control data, and nested panels add preset white-balance
 * modes and an exposure-driven auto gain loop.
 */
import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

/**
 * Overrides hooks of XCAPCaptureAdjustPanel and, as a MuiInputee, receives the events of the
 * widgets built with this as their owner through muiAction.
 */
class PIXCIDXXSiliconImaging3170Adjust
    extends XCAPCaptureAdjustPanel implements MuiInputee {
    /**
     * Static holder whose arrays are indexed by getUnitID(); the constructor reads them and
     * dispose writes them, so a later window on the same unit starts from the last one's settings.
     */
    final PIXCIDXXSI3170Parms keeper = PIXCIDXXSI3170Parms.keeper; // shorthand
    /**
     * Mirror of the camera control's video mode; 99 is continuous and 115 is single shot, the same
     * codes tested in setMuiDisable, ratecalc and cameraToFormatAndWidgets.
     */
    MuiListInput lst_videoMode;
    MuiListInput lst_cameramodel;
    /**
     * Both this and ni_trigerate are bound to adjstate.framerate, and flp_framerate shows only one
     * of them at a time.
     */
    MuiNumInput ni_framerate;
    MuiNumInput ni_trigerate;
    MuiListInput lst_triginput;
    MuiListInput lst_bits;
    MuiListInput lst_bitpack;
    MuiDoxInput dox_trigmode;
    /**
     * Shows ni_framerate under key 102 or ni_trigerate under key 116; setMuiDisable picks the key
     * from the trigger input.
     */
    MuiFlip flp_framerate;
    /**
     * The same object as captadjparms, since both are assigned together in the constructor; it
     * holds the grabber-side settings that the widgets edit.
     */
    PIXCIDXXSI3170State adjstate;
    SiliconImaging3170Control pan_camctrl;
    /**
     * Picks the camera name and the orientation widget option; model gates the bit-packing choice
     * through fpgaCL2E1Series.
     */
    int submodel;
    int model;
    /**
     * Outer tabs (Capt, Preset, optional Color, Ffc); card0 holds the inner capture tabs (Res,
     * Buf, Trig, optional Agc) inside the Capt tab.
     */
    MuiCard card;
    MuiCard card0;
    /**
     * Kept as a field because snapExsyncParameters passes it to snapParameters after construction.
     */
    MuiBoxN box_trig;

    /**
     * Option bits seen here: 1 rebuilds adjustment, camera and AGC state from defaults; 4 rebuilds
     * the serial parameters; 0x40 passes NOSHOWANDTELL to the control panel and postpones setting
     * hooks to setHooks.
     */
    public PIXCIDXXSiliconImaging3170Adjust(MuiFrame superFrame, 
				     Kpxlib pxlib,
                                     VideoImageObj CXPobj, 
				     ImageVorkerVideo CXPjob, 
                                     int _options,
				     int _model,
                                     int _submodel,
				     String bd)
	{
	// The superclass gets the options with 0x100 added; it has to be built before getUnitID() can
	// index the keeper arrays below.
	super(superFrame,pxlib,CXPobj,CXPjob,true,_options|0x100);

	submodel=_submodel;
	model=_model;

        // Default state for the submodel comes when option bit 1 is set or nothing is saved yet;
        // otherwise a clone is taken, so edits here stay out of the keeper until dispose copies
        // them back.
        if ((_options & 1) != 0
		    || keeper.adjstate[getUnitID()]==null) {
        	captadjparms = adjstate 
		    = new PIXCIDXXSI3170State(submodel);
        } else {
        	captadjparms
                    = adjstate
                    = (PIXCIDXXSI3170State)
                    keeper.adjstate[getUnitID()].clone();
        }
        // The keeper's camera state has to exist before the OFFLINE test below reads its ctrlmode
        // and before it is cloned for camstate.
        if ((_options & 1) != 0
                || keeper.camstate[getUnitID()]==null)
            keeper.camstate[getUnitID()]=new SiliconImaging3170State();
        // Option bit 4 recreates only the serial parameters. A kept set is marked open again when
        // a device object exists and the saved control mode is not OFFLINE.
        if ((_options & 4) != 0 
                || keeper.camlinkparm[getUnitID()]==null)
            keeper.camlinkparm[getUnitID()]
                    = new KxclibCamLinkSerialControlParms(CXPobj!=null);
        else if (CXPobj!=null
                && keeper.camstate[getUnitID()].ctrlmode != CameraState.OFFLINE)
        	keeper.camlinkparm[getUnitID()].open=1;

        // AGC parameters follow the same rule as the adjustment state: rebuilt on option bit 1 or
        // when absent.
        if ((_options & 1) != 0 
                || keeper.agcparm[getUnitID()]==null)
            keeper.agcparm[getUnitID()] = new PIXCIDXXSI3170AGCParms();

        // The control panel and the AGC panel both work on this clone; dispose stores whatever
        // state the control panel reports back into the keeper.
        camstate=(SiliconImaging3170State)
	    keeper.camstate[getUnitID()].clone();
        // Without a video object the panel gets null serial parameters and a null serial control
        // in place of the unit's serial link; with option 0x40 it is told not to open at once, and
        // setHooks calls showAndTell later.
        camctrl=pan_camctrl=
            new SiliconImaging3170Control(this,
                (SiliconImaging3170State)camstate,
                (CXPobj==null ?
			    nullPxlibCameraLinkSerialControlParms() :
            keeper.camlinkparm[getUnitID()]),
			    bd,
			    cameraName(submodel),
			    "",
			    (CXPobj==null ?
			     nullPxlibCameraLinkSerialControl() :
                 new KxclibCamLinkSerialControl(pxlib,getUnitID())),
			    (_options&0x40)!=0
                    ? CameraControlPanel.NOSHOWANDTELL : 0
		);

        // Shares camstate and the control panel with this window, so exposure changes from the
        // gain loop go through the same camera state the rest of the window shows.
        pan_agc = new AGCPanel(this, 
            (SiliconImaging3170State)camstate,
            pan_camctrl,
            keeper.agcparm[getUnitID()]
        );

        MoiFrases sFraseBuilder=new MoiFrases(getClass());
        // May be null; the packing choice below treats a null device info as capable of packing.
        Kxcdevinfo kxcdevinfo
            =((Kxclib)pxlib).getKxcdevinfo(getUnitID());

//Acquisition/////////////////////////////////////////////////////////// 

// ................................... Camera 
        lst_videoMode = new MuiListInput(
                this,
                new RefIntVar(((SiliconImaging3170State)camstate).videoMode),
                sFraseBuilder,
                "Camera Video Mode",
                MuiStyle.intWidth,
                true,
                32
            );
        // The stored codes are 99 and 115, matched against the camera state's videoMode wherever
        // the mode is tested.
        lst_videoMode.addItem(sFraseBuilder,"Continuous",
            99);
        lst_videoMode.addItem(sFraseBuilder,"Single Shot",
            115);
        lst_videoMode.fixVar(); 
        lst_videoMode.setTip(sFraseBuilder, 
            "Camera's operating mode; a duplicate of the Video Mode control for convenience. "+
            "See the Silicon Imaging camera's manual for more information."
        );

        // Choosing more than 8 bits enables the packing list and switches the format to two-byte
        // pixel memory in widgetsToCameraAndFormat.
        lst_bits = new MuiListInput(
            this,
            new RefIntVar(adjstate.bits),
            sFraseBuilder,
            "Bit Depth", 
            MuiStyle.intWidth,
            true, 
            32
        );
        lst_bits.addItem(sFraseBuilder,"8 Bits",8);
        lst_bits.addItem(sFraseBuilder,"12 Bits",12);
        lst_bits.fixVar(); 
        lst_bits.setTip(sFraseBuilder, 
            "Capture 12 bits per pixel value for higher dynamic range, 8 bits for smaller saved image sizes and reduced PCI bus overhead."
        );

        lst_bitpack = new MuiListInput(
            this,
            new RefIntVar(adjstate.bitpack),
            sFraseBuilder,
            "Bit Packing", 
            MuiStyle.intWidth,
            true, 
            32
        );
        // Off is stored as 16 and On as 12; widgetsToCameraAndFormat packs only when the value is
        // 12.
        lst_bitpack.addItem(sFraseBuilder,"Off",16);
        // On is offered only for fpgaCL2E1Series models whose FPGA level is at least 2 or unknown,
        // so the list can hold Off alone.
        if (  fpgaCL2E1Series(model)
                && (kxcdevinfo==null || kxcdevinfo.fpgalevel>=2))
            lst_bitpack.addItem(sFraseBuilder,"On",12);
        lst_bitpack.fixVar();
        lst_bitpack.setTip(sFraseBuilder,
            "With a Bit Depth of 12: Select unpacked, Off, for faster"
            +" display rates and processing; select On for a smaller frame buffer,"
            +" more frame buffers in a given amount of memory, and smaller"
            +" and more efficient video to disk files."
        );

        // Stored values are 1 for monochrome and 67 for color; 67 enables the sharpen and
        // color-interpolation widgets, sets the Color tab's flag and maps to submodel 7170 when
        // defaults are reloaded.
        lst_cameramodel = new MuiListInput(
            this,
            new RefIntVar(adjstate.cameraAndPixelFormat),
            sFraseBuilder,
            "Camera Model",
            MuiStyle.intWidth,
            true, 32
        );
            lst_cameramodel.addItem(sFraseBuilder,"Monochrome",
            1);
            lst_cameramodel.addItem(sFraseBuilder,"RGB",
            67);
            lst_cameramodel.fixVar();

        // 115 is single shot and 99 continuous; in the format, 99 sets PRINC bit value 2 and any
        // external trigger input forces 99.
        dox_trigmode = new MuiDoxInput(this,
                new RefIntVar(adjstate.trigmode),
                -1, true,
                131072
        );
        dox_trigmode.addItem(sFraseBuilder,
                "Single Shot",
                115,
                true
        );
        dox_trigmode.addItem(sFraseBuilder,
                "Continuous",
                99,
                true
        );
        dox_trigmode.fixVar(); 
        dox_trigmode.setTip(sFraseBuilder, 
		    "In camera modes where initiation of each exposure is"
	        +" controlled externally (to the camera), whether"
	        +" the frame grabber is to continuously generate periodic"
	        +" exposure pulses."
        );

	// 110 is none, 43 rising edge and 45 falling edge; widgetsToCameraAndFormat maps them to PRINC
	// bits 1 and 0x10, and formatToCameraAndWidgets maps them back.
	lst_triginput = new MuiListInput(
            this,
            new RefIntVar(adjstate.triginput),
            sFraseBuilder,
            "Trigger Input", 
            MuiStyle.intWidth,
            true, 
            32
        );
	lst_triginput.addItem(sFraseBuilder,
            "None",
            110
        );
	lst_triginput.addItem(sFraseBuilder,
            "Rising Edge",
            43
        );
	lst_triginput.addItem(sFraseBuilder,
            "Falling Edge",
            45
        );
	lst_triginput.fixVar(); 
        lst_triginput.setTip(sFraseBuilder, 
	    "In camera modes where initiation of each exposure is"
            +" controlled externally (to the camera),"
            +" how each single exposure is to be triggered: By clicking"
            +" Snap (no external trigger), the rising edge"
            +" of an external trigger, or the falling edge"
            +" of an external trigger."
        );

	// The initial 0.005 to 15.0 range is replaced by setMuiConstraints with 0.001 up to the
	// computed maxframerate.
	ni_framerate = new MuiNumInput(this,
                sFraseBuilder,
                "Controlled Frame Rate", 
                null,
                new RefDblVar(adjstate.framerate),
		        new MoiConstraintDblFreq(0.005,15.0),
		        new MoiStrDblFreq(
                    102,2,MuiStyle.intWidth,
                    262150,
                    262144,
                    262144
                ),
                new MoiIncDecDbl(1.0,1.0,5,4),
		        MuiStyle.intWidth,                    
				-1069481952
        );
	ni_framerate.setTip(sFraseBuilder, 
		    "In camera modes where the initiation of each exposure is"
	        +" controlled externally (to the camera)"
	        +" and where the frame grabber is generating periodic"
	        +" exposure pulses, the period, or rate, of the exposure pulses."
        );

	// Shares adjstate.framerate with ni_framerate and replaces it in the flip when a rising or
	// falling edge trigger is chosen.
	ni_trigerate = new MuiNumInput(this,
                sFraseBuilder,
                "Min. Retrigger Period", 
                null,
                new RefDblVar(adjstate.framerate),
		        new MoiConstraintDblFreq(0.005,15.0),
		        new MoiStrDblFreq(
                    102,2,MuiStyle.intWidth,
                    262240,
                    32,
                    262144
                ),
                new MoiIncDecDbl(0.01),
		        MuiStyle.intWidth,                    
				-1069481952
        );
	ni_trigerate.setTip(sFraseBuilder, 
		    "The minimum period after application"
	        +" of one trigger during which any additional triggers to the"
            +" frame grabber are ignored."
        );

        // Starts from the keeper's white-balance parameters for this unit; dispose stores a copy
        // of the panel's parameters back.
        pan_whitebalance2
            = new WhiteBalance2Panel(pan_camctrl,
                pxlib,CXPobj,CXPjob,
                keeper.wbparm[getUnitID()],513); 
        addBayerSharpenWidget(sFraseBuilder);
        addBayerAlgWidget(sFraseBuilder);
        // Only submodel 7170 passes false to addOrientWidget; every other submodel passes true.
        if (submodel == 7170) 
        	addOrientWidget(sFraseBuilder,false);
        else
        	addOrientWidget(sFraseBuilder,true);

        flp_framerate = new MuiFlip();
        flp_framerate.addFlip(102,ni_framerate);
        flp_framerate.addFlip(116,ni_trigerate);
        // Loads every widget value into adjstate so the enable rules in setMuiDisable see the
        // current choices.
        getMuiInput(null);
        setMuiDisable(camstate);

//Configure Acquisition//////////////////////////////////////////////// 

// ................................ tabs
        // .... trigger

        box_trig = new MuiBoxN(sFraseBuilder,"Capture - Trigger",
                new GridBagLayout(),
                    3407872
        );
        // Rows are added top to bottom in the trigger box: video mode, the frame-rate flip,
        // trigger input, then trigger mode with extra vertical insets.
        AwtX.gridBagAdd(box_trig,
            0,-1,1,2,GridBagConstraints.EAST,
            lst_videoMode);
        AwtX.gridBagAdd(box_trig,
            0,-1,1,2,GridBagConstraints.EAST,
            flp_framerate);
        AwtX.gridBagAdd(box_trig,
            0,-1,1,2,GridBagConstraints.EAST,
            lst_triginput);
        AwtX.gridBagAdd(box_trig,
            0,-1,1,4,GridBagConstraints.EAST,
            dox_trigmode,
            MuiStyle.getScaledVerticalInsets(50));

// ................................ tabs
                // .... video size
                MuiBoxN box_cap = new MuiBoxN(
                    sFraseBuilder,
                    "Capture - Resolution",
                    new GridBagLayout(),
                    3407872
                );
                // The packing row appears for any fpgaCL2E1Series model, even when the FPGA level
                // left the list with only Off.
                AwtX.gridBagAdd(box_cap,
                    0,-1,1,1,GridBagConstraints.EAST,
                    lst_bits);
		if (fpgaCL2E1Series(model))
                    AwtX.gridBagAdd(box_cap,
                        0,-1,1,1,GridBagConstraints.EAST,
                        lst_bitpack);
                AwtX.gridBagAdd(box_cap,
                    0,-1,1,1,GridBagConstraints.EAST,
                    lst_cameramodel);
                // The sharpen and interpolation widgets are optional fields, so each is added only
                // when present.
                if (ni_sharpen!=null)
                    AwtX.gridBagAdd(box_cap,
                    0,-1,1,1,GridBagConstraints.EAST,                       
                    ni_sharpen);
                if (lst_bayeralg!=null)
                    AwtX.gridBagAdd(box_cap,
                    0,-1,1,1,GridBagConstraints.EAST,                       
                    lst_bayeralg);
                AwtX.gridBagAdd(box_cap,
                    0,-1,1,1,GridBagConstraints.EAST,
                    lst_orient);
                AwtX.gridBagAdd(box_cap,
                    0,-1,1,1,GridBagConstraints.EAST,
                    GridBagConstraints.HORIZONTAL,btn_aoiall,
                    MuiStyle.getScaledVerticalInsets());
                AwtX.gridBagAdd(box_cap,
                    0,-1,1,1,GridBagConstraints.EAST,
                    GridBagConstraints.HORIZONTAL,btn_aoisub);

                // card0 is built before card because the Capt tab of card wraps card0 with the
                // live box beneath it.
                card0 = new MuiCard(393216); 
                card0.addCard(sFraseBuilder,"Res","Capt Res",box_cap); 
                card0.addCard(sFraseBuilder,"Buf","Capt Buf",box_bufs); 
                card0.addCard(sFraseBuilder,"Trig","Capt Trig",box_trig); 
                
                card = new MuiCard(1310720); 
                card.addCard(sFraseBuilder,"Capt",
                        new MuiBorderPanel(
                                null,
                                null,
                                new MuiInsetPanel(card0,4,0,0,0),
                                null,
                                box_live
                                ));
                card.addCard(sFraseBuilder,"Preset",pan_saved);
                if (pan_whitebalance2!=null) 
                    card.addCard(sFraseBuilder,"Color","Color",
                        new MuiBox1(
                            sFraseBuilder,"Color & White Balance",
                            pan_whitebalance2)
                        );
                // The AGC box joins the inner capture tabs, not the outer card.
                if (pan_agc!=null) 
                    card0.addCard(sFraseBuilder,"Agc",
                        new MuiBox1(
                            sFraseBuilder,"Auto Gain Control",
                            pan_agc)
                        );
                // pan_goc is created inline here, so flat field correction exists only once this
                // tab is built.
                card.addCard(sFraseBuilder,"Ffc","Ffc\0Norm",
                    new MuiBox1(
                            sFraseBuilder,"Flat Field Correction",
                            pan_goc = new PIXCIDXXGainOffsetPanel(
                                pxlib,CXPobj,
                                CXPjob,
                                97)
				)
                            );

	// The camera control panel sits on the east side and the tab cards in the center, titled with
	// the board name when there is no video object and otherwise with the configured model name.
	swingSetLayout(new BorderLayout());
        swingAdd("East",
                new MuiBox1(bd, pan_camctrl)
        );
	swingAdd("Center",new MuiBox1(
                (CXPobj==null
                ? pxlib.getBoardName()
                : pxlib.modelName(
                    pxlib.getConfModel(CXPobj.getUnitID()),true
                )), 
                card));
	pack();
	setDefaultLocation();
	setVisible(true);
	// With option 0x40 hooks are left unset here; the overridden setHooks calls showAndTell first
	// and then sets them.
	if ((_options&0x40)==0) super.setHooks();
    }

    // showAndTell - open and run
    @Override
    protected void setHooks() { // didn't get it open when initializing
        // Opens the postponed control panel only when option 0x40 held it back at construction.
        if ((_options&0x40)!=0 && (pan_camctrl instanceof SiliconImaging3170Control))
            pan_camctrl.showAndTell();
	super.setHooks();
    }

    /**
     * Saves the control panel's camera state and serial parameters while it still exists, then
     * disposes it, then saves white-balance and AGC parameters before the superclass is disposed.
     */
    @Override
    public void dispose()
    {
        if (pan_camctrl!=null) {
	    try {
        	// If the control panel reports a state of another class, the cast fails and the keeper
        	// keeps its earlier camera state.
        	keeper.camstate[getUnitID()]
        	    =(SiliconImaging3170State)
        	        pan_camctrl.getCameraState();        
            }
            catch (ClassCastException e) {}
		                                                
    	    // The serial parameters replace the keeper's copy only when both objects have the same
    	    // runtime class, so a parameter object of another type never replaces it.
    	    if (pan_camctrl.getRS232Parms().getClass().getName().equals(
        	keeper.camlinkparm[getUnitID()].getClass().getName()))
	        keeper.camlinkparm[getUnitID()]=
				    (KxclibCamLinkSerialControlParms)
	    			pan_camctrl.getRS232Parms();
		    // Stored as a clone so later changes to this window's adjstate cannot reach the
		    // keeper.
		    keeper.adjstate[getUnitID()]=(PIXCIDXXSI3170State)adjstate.clone();
        }

        if (pan_camctrl!=null) pan_camctrl.dispose();
        if (pan_whitebalance2!=null) keeper.wbparm[getUnitID()]=pan_whitebalance2.getParmsCopy();
	if (pan_agc!=null) keeper.agcparm[getUnitID()]=
            (PIXCIDXXSI3170AGCParms)pan_agc.getParmsCopy();
	super.dispose();
    }
    public static int getAdjustPanelType() { return TYPECAMERACUSTOM; }

    @Override
    protected void snapExsyncParameters(RefString ret, Object[] args) {
        // Supplies the trigger box and the video-mode list as the widgets whose settings are
        // captured.
        snapParameters(ret,args,box_trig,lst_videoMode);
    }

    /**
     * @param source Muii variable which changed; <I>null</I> for update all
     */
    @Override
    void getMuiInput(Object source) {
        // Copies the list and dox values into adjstate on every call; the frame rate is read only
        // from the widget that changed, or from both when source is null, in which case
        // ni_trigerate, read second, decides the value.
        adjstate.bits=lst_bits.getTheVar().get();   
        adjstate.bitpack=lst_bitpack.getTheVar().get();
        adjstate.cameraAndPixelFormat=lst_cameramodel.getTheVar().get();        

        adjstate.trigmode=dox_trigmode.getTheVar().get();
	adjstate.triginput=lst_triginput.getTheVar().get();
        if (source==null || source==ni_framerate)
            adjstate.framerate=((RefDbl)ni_framerate.getTheVar()).get();            
        if (source==null || source==ni_trigerate)
            adjstate.framerate=((RefDbl)ni_trigerate.getTheVar()).get();                            
        super.getMuiInput(source);
    }

    @Override
    void setMuiInput() { // we've loaded this from adjparams, set the widgets to show the change
	// The video mode comes from the camera state while the rest comes from adjstate; both
	// frame-rate widgets are loaded from the one framerate value.
	lst_videoMode.updateVar(((SiliconImaging3170State)camstate).videoMode);

	lst_bits.updateVar(adjstate.bits);
        lst_bitpack.updateVar(adjstate.bitpack);
        lst_cameramodel.updateVar(adjstate.cameraAndPixelFormat);

	ni_framerate.updateVar(adjstate.framerate);            
	ni_trigerate.updateVar(adjstate.framerate);            
	lst_triginput.updateVar(adjstate.triginput);            
	dox_trigmode.updateVar(adjstate.trigmode);            
        super.setMuiInput();
    }

    /**
     * Recomputes which widgets are usable from the current choices and opens the trigger tab when
     * a trigger control has just become usable.
     */
    @Override
    void setMuiDisable(CameraState cstate,Kpxvidstate vstate) {
        SiliconImaging3170State camState = (SiliconImaging3170State) cstate;
	// Sharpening and color interpolation apply only when the color model (67) is selected.
	if (ni_sharpen!=null)
            ni_sharpen.setActive(adjstate.cameraAndPixelFormat == 67,0);
        if (lst_bayeralg!=null)
            lst_bayeralg.setActive(adjstate.cameraAndPixelFormat == 67, 0);

	// The video mode is sent to the camera, so it is usable only while the serial channel is open
	// or offline.
	lst_videoMode.setActive(pan_camctrl.isChannelOpenOrOffline(),0); 

	lst_bits.setActive(true,0);               // depth of acq board, always
        // Packing only matters for pixel depths above 8 bits.
        lst_bitpack.setActive(adjstate.bits!=8,0);
        lst_cameramodel.setActive(true,0);

        // The Color tab receives a flag that is true when the color model is selected; an
        // IllegalArgumentException from the card is ignored.
        try {if (card!=null)
            card.setDisabledAndUnset(adjstate.cameraAndPixelFormat == 67,"Color");
        } 
        catch(IllegalArgumentException e) {}

        // The previous active states are kept so the code below can tell which trigger controls
        // were just enabled.
        boolean p_dox=dox_trigmode.getActive();
        boolean p_lst=lst_triginput.getActive();
        boolean p_tcf=ni_framerate.getActive();
        boolean p_tnp=ni_trigerate.getActive();

        // Trigger mode and trigger input are usable only in single-shot video mode (115).
        dox_trigmode.setActive(
            camState.videoMode==115,
            0);
        lst_triginput.setActive(
            camState.videoMode==115,
            0);
        // A controlled frame rate needs single-shot mode, no external trigger (110) and continuous
        // exposure pulses (99).
        ni_framerate.setActive(
            camState.videoMode==115
                    && adjstate.triginput==110
                    && adjstate.trigmode==99,
            0);
        // The retrigger period is used only with a rising (43) or falling (45) edge trigger.
        ni_trigerate.setActive(
            adjstate.triginput==43 ||
                    adjstate.triginput==45,
            0);
        flp_framerate.setFlip(
            adjstate.triginput==43 ||
                    adjstate.triginput==45
                        ? 116
                        : 102);

        // For example, switching the camera from continuous to single shot activates trigger mode
        // and input, so the Capt and Trig tabs are brought forward.
        if ((!p_dox && dox_trigmode.getActive()) ||
                (!p_lst && lst_triginput.getActive()) ||
                (!p_tcf && ni_framerate.getActive()) ||
                (!p_tnp && ni_trigerate.getActive()))
                    try { if (card!=null && card0!=null) {
                        card.setCard("Capt");
                        card0.setCard("Trig");
            } } catch(IllegalArgumentException e) {}

        // Gain control changes exposure over the serial link, so it follows the same channel test
        // as the video mode.
        if (pan_agc!=null)
            pan_agc.setActive(pan_camctrl.isChannelOpenOrOffline());

        super.setMuiDisable(cstate,vstate);
    }

    /**
     * Uses the maxframerate that cameraToFormatAndWidgets last computed, then clamps the stored
     * rate into range; with maxframerate 11.03 a stored rate of 15 becomes 11.03, and a rate of 0
     * becomes 0.001.
     */
    @Override
    void setMuiConstraints(CameraState camstate, Kpxvidstate vidstate) {
        SiliconImaging3170State camState = (SiliconImaging3170State)camstate;
        ni_framerate.setConstraintsAndFix(
                new MoiConstraintDblFreq(0.001,adjstate.maxframerate));
        ni_trigerate.setConstraintsAndFix(
                new MoiConstraintDblFreq(0.001,adjstate.maxframerate));
        adjstate.framerate = Math.min(adjstate.maxframerate,
                Math.max(0.001, adjstate.framerate));
        super.setMuiConstraints(camstate,vidstate);
    }

    /**
     * Decodes an existing format into camera state and adjstate; it is the inverse of the encoding
     * in cameraToFormatAndWidgets, widgetsToCameraAndFormat and ratecalc.
     */
    @Override
    void formatToCameraAndWidgets(CameraState camstate,Kpxvidstate vidstate) { // load the format into the camera state and gui
        SiliconImaging3170State camState=(SiliconImaging3170State)camstate;
        // The format's camera video mode is adopted only if it is nonzero and one of the list's
        // codes; otherwise the camera state keeps its mode.
        if (vidstate.vidformat.fgcamdope[0]!=0
                && lst_videoMode.hasItem(vidstate.vidformat.fgcamdope[0]))
            camState.videoMode
                = vidstate.vidformat.fgcamdope[0];
        camState.aoiHeight=vidstate.vidformat.yviddim[1];
		// Bit depth comes from pixbits[0][0][1]; for 8 bits the packing value is left as it was.
		adjstate.bits=vidstate.vidformat.dat.pixbits[0][0][1];
		 if(adjstate.bits>8)
		    {
		    // The 0x1000 bit of pixmems marks packed storage; for example, 4099 read back at 12
		    // bits gives bitpack 12, while 2 gives 16.
		    adjstate.bitpack=(vidstate.vidformat.dat.pixmems[0]&0x1000)!=0?
			     	 adjstate.bits:16;
		    }
		    // The clock is kept as a numerator/denominator pair in MHz; 40000 over 1000 gives
		    // 40.0, and a zero in either part leaves pixelclk unchanged.
		    if(vidstate.vidformat.is.pixelclkfreq[0]!=0
			    && vidstate.vidformat.is.pixelclkfreq[1]!=0)
				camState.pixelclk=
				   (double)vidstate.vidformat.is.pixelclkfreq[0]
				   /(double)vidstate.vidformat.is.pixelclkfreq[1];
				   /* MHz */

	   if ((vidstate.xcdxxformat.PRINC & 2)==0)  
	       adjstate.trigmode=115;
	   else adjstate.trigmode=99;
	   // Bit 1 enables edge triggering and bit 0x10 selects the falling edge: 0 or 16 give none, 1
	   // gives rising, 17 gives falling.
	   switch(vidstate.xcdxxformat.PRINC & 0x11) {
	       case 0:
	       case 16:
		   adjstate.triginput=110;
		   break;
	       case 1:
	           adjstate.triginput=43;
		    break;
	       case 17:
		   adjstate.triginput=45;
		   break;
	       default:
		   break;
	       }
	   // Rebuilds the frame rate from the stored counters: (exsync + prin) * hperiod, doubled once
	   // per halving in PRINC bits 7..9, is the frame time. For example, exsync 1000 and prin 1536
	   // with no halving at hperiod 30e-6 s give 0.07608 s, about 13.14 fps. A zero total leaves
	   // framerate unchanged.
	   if(camState.pixelclk!=0.0) {
		double hperiod
					    =2.0/(camState.pixelclk*1e6);
		// The counters are stored as shorts, so masking with 0xFFFF recovers values above 32767;
		// the shift field in PRINC bits 7..9 gives princ 0 to 7, for example 0x180 gives 3, a
		// factor of 8.
		int exsync=vidstate.xcdxxformat.exsync&0xFFFF;
		int prin=vidstate.xcdxxformat.prin&0xFFFF;
		int princ=(vidstate.xcdxxformat.PRINC&0x380)
		               >>7;
				double ttotal=(exsync*adjstate.hperiod
                            +prin*adjstate.hperiod)*(1<<princ);
		 if(ttotal!=0.0) adjstate.framerate
		    =1.0/ttotal;
		}  
		    // Field periodicity is derived from the decoded PRINC before the superclass continues.
		    framemode(vidstate);
				super.formatToCameraAndWidgets(camstate,vidstate);
	}

	/**
	 * Encodes camera-side settings into the format and derives the line period and maximum frame
	 * rate that ratecalc and setMuiConstraints depend on.
	 */
	@Override
	void cameraToFormatAndWidgets(CameraState camstate,Kpxvidstate vidstate) { // load the change of prefs from the gui back to the camera state and downstream to format
		SiliconImaging3170State camState=(SiliconImaging3170State)camstate;
		vidstate.vidformat.yviddim[1]
                    = camState.aoiHeight;
			// Stores the MHz clock as thousandths over 1000, so 40.0 MHz becomes 40000/1000, the
			// pair formatToCameraAndWidgets divides back.
			vidstate.vidformat.is.pixelclkfreq[0]
				=IntX.round(camState.pixelclk*1000.0);
				vidstate.vidformat.is.pixelclkfreq[1]=1000;
				// Line period in seconds: extendedLineTime plus 2100 clocks, both treated as
				// microseconds; at 40 MHz with no extension that is 52.5 µs, or 5.25e-5 s.
				adjstate.hperiod=(camState.extendedLineTime+2100.0/camState.pixelclk)/1e6;
			// Exposure is in milliseconds here; at 1536 lines of 5.25e-5 s plus 10 ms the frame
			// takes 0.09064 s, giving a maximum of about 11.03 fps.
			adjstate.maxframerate = 1.0/((camState.aoiHeight*adjstate.hperiod)
						+(camState.exposure/1000.0));
		// Continuous video resets the trigger choices to single shot and no input, clears PRINC
		// bits 1 and 2 and sets bit 8; single shot clears bit 8 and leaves the trigger bits to
		// widgetsToCameraAndFormat.
		if (camState.videoMode
                    == 99) {
			    adjstate.trigmode
                                = 115;
                            adjstate.triginput
                                = 110;
			    vidstate.xcdxxformat.PRINC &= ~3;
			    vidstate.xcdxxformat.PRINC |= 8;
        		}
        		else {
                    vidstate.xcdxxformat.PRINC 
                            &= ~8;
        		}
		// Must follow the hperiod update above, since ratecalc converts exposure and frame rate to
		// line counts with it.
		ratecalc(camstate,vidstate);
                        super.cameraToFormatAndWidgets(camstate,vidstate);
	}

	/**
	 * Encodes widget choices into the format: model defaults, pixel depth and memory layout, then
	 * the trigger flags and rate counters in PRINC.
	 */
	@Override
	void widgetsToCameraAndFormat(CameraState camstate,Kpxvidstate vidstate,Object source) {
        SiliconImaging3170State camState = (SiliconImaging3170State) camstate;
       // A camera model change reloads default format parts for submodel 7169 (mono) or 7170
       // (color) on a throwaway state and copies in color, pixel and offset settings; on a library
       // error they keep their old values and the error is posted.
       if(source==lst_cameramodel && pxlib!=null){
           try {
               Kpxvidstate v2state=new Kpxvidstate();
               Kpxdevinfo kpxdevinfo = new Kpxdevinfo();
                kpxdevinfo.model=model;
               switch (adjstate.cameraAndPixelFormat) {
		case 1 :
                    kpxdevinfo.submodel=7169;
                    break;
		case 67 :
                    kpxdevinfo.submodel=7170;
                    break;
		default:
                    break;
                }
	        pxlib.initStateCopy(0,0, v2state,kpxdevinfo,
	            "default",31232); 
 		vidstate.vidimage.bp
                    =v2state.vidimage.bp;
                // Keeps the adjustment's interpolation choice in step with the freshly loaded
                // default.
                captadjparms.bayeralg
                    =vidstate.vidimage.bp.arg[0];
 		vidstate.vidimage.cs
                    =v2state.vidimage.cs;
                vidstate.vidformat.dat
                    =v2state.vidformat.dat;
                vidstate.vidformat.xvidoffset
                    =v2state.vidformat.xvidoffset;
                vidstate.vidformat.yvidoffset
                    =v2state.vidformat.yvidoffset;
           }
           catch (JpxerrnoException e) {
               ErrLog.post(this,e);
           }
        }
		// Both pixbits entries get the same depth; formatToCameraAndWidgets reads it back from the
		// second.
		vidstate.vidformat.dat.pixbits[0][0][0]= 
		    adjstate.bits;
		vidstate.vidformat.dat.pixbits[0][0][1]= 
		    adjstate.bits;
		// Above 8 bits each pixel takes two bytes (pixmems 2, dimension 2); packed storage on
		// fpgaCL2E1Series models uses 4099, which includes the 0x1000 bit read back as packed. At
		// 8 bits pixmems is 1 with dimension 4.
		if (adjstate.bits>8) 
		    {vidstate.vidformat.dat.pixmems[0]=2;
		    				vidstate.vidformat.xviddim[3]=2;
		    				vidstate.vidformat.xdatdim[3]=2;
		    if(fpgaCL2E1Series(model)&&adjstate.bitpack==12)
		    {vidstate.vidformat.dat.pixmems[0]=4099;
		    			 vidstate.vidformat.xviddim[3]=2;
		     vidstate.vidformat.xdatdim[3]=2;}		    					}
		else
		    {vidstate.vidformat.dat.pixmems[0]=1;
		    			vidstate.vidformat.xviddim[3]=4;
		    			vidstate.vidformat.xdatdim[3]=4;
		    }
		// trigger
		vidstate.xcdxxformat.PRINC&=8;
		// PRINC has just been cut to its bit 8 alone and the period counter is cleared, so the
		// trigger flags below are rebuilt from scratch each call.
		vidstate.xcdxxformat.prin=0;
		// Any external trigger input implies continuous trigger mode, which sets PRINC bit value
		// 2.
		if(adjstate.triginput!=110)
		  adjstate.trigmode=99;
		 if(adjstate.trigmode==99)
		  vidstate.xcdxxformat.PRINC|=2;
		  // Counters and the frame mode are computed here, before the edge bits below are added to
		  // PRINC.
		  ratecalc(camstate,vidstate);
		// Rising sets bit 1 and clears 0x10, falling sets both, and none clears bit 1; this is the
		// same mapping the decoder's switch reads.
		switch(adjstate.triginput) {
	    		case  43:
                            vidstate.xcdxxformat.PRINC
                                |= 1;
                            vidstate.xcdxxformat.PRINC &= ~0x10;
			    break;
		        case  45:
			    vidstate.xcdxxformat.PRINC
                                |= 1;
			    vidstate.xcdxxformat.PRINC |= 0x10;
				break;
		        case 110:
			    vidstate.xcdxxformat.PRINC
                                &= ~1;
			   break;
		        default:
			   break;
		        }			
		super.widgetsToCameraAndFormat(camstate,vidstate,source);
	}

       /**
        * Turns exposure and frame rate into exsync and prin line counts with a power-of-two
        * prescale in PRINC bits 7..9; outside single shot, or with no pixel clock, both counts
        * stay 1 with no prescale.
        */
       private void ratecalc(CameraState camstate,Kpxvidstate vidstate)
       {
          SiliconImaging3170State camState=(SiliconImaging3170State)camstate;
		// The prescale bits and both counters are cleared before the new values are ORed or
		// stored.
		vidstate.xcdxxformat.PRINC&=~0x380;
		vidstate.xcdxxformat.prin&=~0x0000FFFF;
		vidstate.xcdxxformat.EXSYNC&=~0;
		vidstate.xcdxxformat.exsync&=~0x0000FFFF;
		double vexp=1.0;
		double prin=1.0;
		int shift=0;
		if(camState.videoMode==115 && camState.pixelclk!=0.0)
		     {
		     double hperiod=2.0/(camState.pixelclk*1e6);
		    // Exposure in milliseconds becomes a count of line periods; 10 ms at 5.25e-5 s per
		    // line is about 190.48 lines.
		    vexp=camState.exposure/1000.0/adjstate.hperiod;
		    // prin fills the rest of the frame period and is at least the AOI height; at 10 fps it
		    // is 1904.76 minus 190.48, about 1714.29 lines.
		    prin=Math.max(1.0/(adjstate.hperiod*adjstate.framerate)-vexp,camState.aoiHeight);
		    // The rate is recomputed from the counts actually used; asking 15 fps raises prin to
		    // 1536, so the rate falls to 1/(1726.48 × 5.25e-5), about 11.03.
		    adjstate.framerate=1.0/((prin+vexp)*adjstate.hperiod);
		       // Halves both counts until they fit in 16 bits, at most 7 times; for example 100000
		       // and 50000 become 50000 and 25000 with shift 1, and the decoder multiplies by
		       // 1<<shift.
		       while (shift<7 && (((int)vexp>65535) || ((int)prin>65535)))
                    {
                    vexp/=2.0;
                    prin/=2.0;
                    shift++;
                    }
		     // After seven halvings any count still too large is clamped to 65535.
		     if(shift>=7)
                      { shift=7;
                      vexp=Math.min(vexp,65535.0);
		      prin=Math.min(prin,65535.0);
                      }
		     }
			// Both counts are kept at 1 or more before rounding.
			double princ=Math.max(prin,1.0);
			double exsyncv=Math.max(vexp,1.0);
		        // Stored as shorts, so counts above 32767 hold negative values that the decoder
		        // restores by masking with 0xFFFF.
		        vidstate.xcdxxformat.exsync
                            =(short)IntX.round(exsyncv);
			vidstate.xcdxxformat.prin
                            =(short)IntX.round(princ);
			vidstate.xcdxxformat.PRINC|=shift<<7;
			// The possibly adjusted frame rate is written into the format as a ratio.
			vidstate.vidformat.is.framerate= 
				IntX.doubleToRatio(    
					adjstate.framerate,1<<30,0);
				framemode(vidstate);
    }
       /**
        * Sets field periodicity from PRINC: bit 8 gives 1; otherwise bit 2 gives 1, bit 1 alone
        * gives 2, and neither gives 4; for example PRINC 1 gives 2, 3 gives 1, 0 gives 4 and 9
        * gives 1.
        */
       private void framemode(Kpxvidstate vidstate )
       {
          if ((vidstate.xcdxxformat.PRINC&1)!=0
	    	 &&(vidstate.xcdxxformat.PRINC&2)==0
	    		&&(vidstate.xcdxxformat.PRINC&8) == 0)
	    		 vidstate.vidformat.is.fieldperiodicity=2;
		      else if((vidstate.xcdxxformat.PRINC&2)!=0
	    		 &&(vidstate.xcdxxformat.PRINC&8) == 0)
	    		  vidstate.vidformat.is.fieldperiodicity=1;
		      	      else	 vidstate.vidformat.is.fieldperiodicity=4;
	    		if ((vidstate.xcdxxformat.PRINC&8)!=0)
	    		  vidstate.vidformat.is.fieldperiodicity=1;
    }
               

/////////////////////////////////////////////////////////////////////////////
     @Override
     protected void aoiToWidgetsAndCameraAndFormat(CameraState camstate,
						   Kpxvidstate vidstate, 
						   Jpxywindow defaoi,Jpxywindow noselaoi,Jpxywindow nowaoi) {
	 // Window mode 102 leaves the AOI to the superclass; any other mode handles it here.
	 SiliconImaging3170State camState = (SiliconImaging3170State) camstate;
	 if (camState.windowMode == 102) {
	    	super.aoiToWidgetsAndCameraAndFormat(camstate,
			 vidstate,defaoi,noselaoi,nowaoi); 
	 } else {
	 // With no AOI selected the full 2048 × 1536 sensor is used and all four setmax flags are set.
	 if (nowaoi==null) {
	 	camState.aoiLeft = 0;
	     	camState.aoiTop = 0;
	     	camState.aoiWidth = 2048;
	     	camState.aoiHeight = 1536;
	     	vidstate.vidformat.yviddim[1] = camState.aoiHeight;
	     	vidstate.vidres.x.setmaxdatsamples = 1;
	     	vidstate.vidres.x.setmaxvidsamples = 1;
	     	vidstate.vidres.y.setmaxdatsamples = 1;
	     	vidstate.vidres.y.setmaxvidsamples = 1;
	} else {
	   	// Height and top are rounded down to multiples of lcm(6, ydatdim[3]), and height is at
	   	// least that multiple; with ydatdim[3] = 4 the step is 12, so a 1000-line AOI at row 101
	   	// becomes 996 lines at row 96.
	   	int yMult = IntX.lcm(6, (Math.max(1,vidstate.vidformat.ydatdim[3])));
                int yMin = Math.max(yMult,yMult*(nowaoi.ydim()/yMult));
            	camState.aoiTop = yMult*(nowaoi.nwy/yMult);
                camState.aoiHeight = yMin;
                vidstate.vidformat.yviddim[1]=camState.aoiHeight;
	 
		    vidstate.vidres.y.setmidvidoffset=0;

		 // Widths round down to multiples of xdatdim[3] and the x offset to multiples of
		 // xvidoffset[3], each treated as at least 1; with 4, a width of 1001 becomes 1000.
		 int vidstate_dimdat=Math.max(1,vidstate.vidformat.xdatdim[3]);
		 int vidstate_dimvid=Math.max(1,vidstate.vidformat.xvidoffset[3]);

            vidstate.vidres.x.setmaxdatsamples=0;
            vidstate.vidres.x.setmaxvidsamples=0;
	    vidstate.vidres.x.setmidvidoffset=0;
             vidstate.vidres.x.datsamples = vidstate.vidres.x.vidsamples=Math.max(vidstate_dimdat,
                     vidstate_dimdat*(nowaoi.xdim()/vidstate_dimdat));
	    vidstate.vidres.x.vidoffset=vidstate_dimvid*(nowaoi.nwx/vidstate_dimvid);
            
	    }
          
 }
	   }  // ...aoiToWidgetsAndCameraAndFormat

    /**
     * True only at the full 2048 × 1536 size, so a sub-AOI can be captured only from full frame;
     * window mode 102 returns false.
     */
    @Override
    protected boolean isCaptureSubEnabled(CameraState camstate,
            Kpxvidstate vidstate) {
        SiliconImaging3170State camState = (SiliconImaging3170State) camstate;
        if (camState.windowMode == 102)
            return false;
        if (vidstate.vidres.x.vidsamples 
                    == 2048 &&
                    vidstate.vidres.x.datsamples
                    == 2048 &&
                    vidstate.vidres.y.vidsamples
                    == 1536 &&
                    vidstate.vidres.y.datsamples
                    == 1536)
        return true; 
            else return false;		
    } // ...isCaptureSubEnabled

    /**
     * The complement of isCaptureSubEnabled outside window mode 102: true whenever any dimension
     * differs from full frame.
     */
    @Override
    protected boolean isCaptureAllEnabled(CameraState camstate,
            Kpxvidstate vidstate) {
    	SiliconImaging3170State camState = (SiliconImaging3170State) camstate;
        if (camState.windowMode == 102)
    		return false;
    	if (vidstate.vidres.x.vidsamples 
                == 2048 &&
			    vidstate.vidres.x.datsamples
                == 2048 &&
			    vidstate.vidres.y.vidsamples
                == 1536 &&
			    vidstate.vidres.y.datsamples
                == 1536)
    		return false; 
            else return true ;
    } // ...isCaptureAllEnabled



    /**
     * A video-mode change is forwarded to the control panel's own list and handler, which own the
     * camera setting, and returns without reading the other widgets.
     */
    @Override
    public void muiAction(Object source, Object result, Object reason) {
        if (source==lst_videoMode) {
            pan_camctrl.lst_videoMode.updateVar(
                    lst_videoMode.getTheVar().get()
            );
            pan_camctrl.muiAction(
                    pan_camctrl.lst_videoMode, null, null
            );
            return;
        }
        
        // Other widget events first copy the new value into adjstate, then the shared handler
        // runs.
        if (source instanceof MuiInput)
            getMuiInput(source); // enter cur. val. of mui input widget
        super.muiAction1(source,result);
    } /// ...muiAction


    @Override
    protected void exportCameraToFormat(CameraState camstate,
            Kpxvidstate vidstate) {
        
		// Without a control panel the format's serial data is left as it is.
		if (pan_camctrl==null)
            return;	 
                  
        try {
            /// concatenate init bytes and control bytes 
            final int cntlcnt=vidstate.camcntl.cntlcntreset
            	+vidstate.camcntl.cntlcntxmteot
            	+vidstate.camcntl.cntlcntrcveot
            	+vidstate.camcntl.cntlcntinit;
            // The new serial data is the reset, transmit-EOT, receive-EOT and init bytes already
            // in the format followed by the control panel's upload stream.
            final byte[] sequence 
                = pan_camctrl.getUploadDataStream();
                final byte[] dat
                    = new byte[cntlcnt+sequence.length];
                // Only the first cntlcnt old bytes are copied, so any upload block already after
                // them is replaced rather than stacked.
                System.arraycopy(vidstate.camcntl.cntldata8, 0, dat, 0, cntlcnt);
                System.arraycopy(sequence, 0, dat, cntlcnt, sequence.length);
                vidstate.camcntl.cntldata8=dat;
            // Records the upload length so downloadFormatToCamera can find the block after the
            // four prefix counts.
            vidstate.camcntl.cntlcntadj
                = sequence.length; // bytes

            /// time/retry parms
            vidstate.camcntl.cntlpause
                = pan_camctrl.getUploadDataPause();
            // Timeout and retries are only raised, never lowered; retries become at least the
            // panel's retries plus one.
            vidstate.camcntl.cntlrcvtout
                = Math.max(vidstate.camcntl.cntlrcvtout,
                        pan_camctrl.getUploadDataTimeout()
                );
            vidstate.camcntl.cntlretries
                = Math.max(vidstate.camcntl.cntlretries, 
                        pan_camctrl.getUploadDataRetries()+1); 
                        
            /// RS232 channel parms
            SerialControlParms p
                = pan_camctrl.getRS232Parms();
            // The first channel parameter holds the baud rate times 10, for example 96000 for 9600
            // baud.
            if (p!=null) 
                vidstate.camcntl.cntlparms[0]
                    = p.baud*10;
        } 
        
        catch (SerialControlException e) {
            // A serial-control failure is posted and leaves whatever fields were already set
            // before it.
            ErrLog.post(this,e);
        }
	
    } // ...exportCameraToFormat


    @Override
    void downloadFormatToCamera(CameraState camstate,Kpxcamcntl camctl) {
        // Acts only for control mode 4 with upload bytes present; otherwise the camera panel is
        // left as it is.
        if (camctl.cntlmode != 4 || camctl.cntlcntadj==0)
            return;

	    try {
            /// control bytes
            final byte[] sequence = new byte[camctl.cntlcntadj];
                // Reads the block at the same offset exportCameraToFormat wrote it: after the
                // reset, EOT and init counts.
                System.arraycopy(camctl.cntldata8, 
                        camctl.cntlcntreset+camctl.cntlcntxmteot
                        +camctl.cntlcntrcveot+camctl.cntlcntinit, 
                        sequence, 0, sequence.length);
            pan_camctrl.setUploadDataStream(sequence);
	    }
        catch (SerialControlException e) {
            ErrLog.post(this,e);
        }
	    return;
    } // ...downloadFormatToCamera

    /**
     * Maps each known submodel code to its display name; any other code gives an empty string.
     */
    private String cameraName(int submodel) {
    	String retval = "" ;
    	switch (submodel ) 
    	{
    	case 7169: 
    		{retval="SI3170M"; return retval;}
    	case 7170: 
    		{retval="SI3170RGB"; return retval;}
    	case 7171: 
    		{retval="SI3171M"; return retval;}
    	case 7172: 
    		{retval="SI3171RGB"; return retval;}
    	case 7173: 
    		{retval="SI1280FM"; return retval;}
    	case 7174:
    		{retval="SI1280FRGB"; return retval;}
    	}
    	return retval;
    	
    } // ...cameraName

    /**
     * Adds 0x1000 to the options and supplies preset white-balance modes through enumModeParms.
     */
    class WhiteBalance2Panel extends PIXCIDXXWhiteBalance3Panel
    {
        public WhiteBalance2Panel(CameraControlPanel control,   Kpxlib kpxlib, 
				VideoImageObj imageobj, ImageVorkerVideo imagevorker,
                                PIXCIDXXWhiteBalanceParms parms, int opt)
        {super(control,kpxlib,imageobj,imagevorker,parms,opt|0x1000);}
        
        /**
         * Fills mparms for one preset mode and returns false when the mode has no triplet, which
         * ends or skips it in the caller.
         */
        @Override
        protected boolean enumModeParms(int mode, PIXCIDXXWhiteBalanceParms.WBC mparms) {           

            if (indexToTriplet(mode)==-1) return false;
            
            // The triplet packs program, filter and resolution indexes into bits 16..23, 8..15 and
            // 0..7.
            int programIdx
			= (indexToTriplet(mode)>>16)&0xFF; 
            int filterIdx
			= (indexToTriplet(mode)>>8)&0xFF; 
            int resolutionIdx
			= (indexToTriplet(mode)>>0)&0xFF; 
            
            
            mparms.vidimage=new Kpxvidimage(); 
                
            // Unless option 0x200 is set, resolution indexes 0 to 4 pick the first
            // color-interpolation argument; other indexes keep the value of the new Kpxvidimage.
            if ((options&0x200)==0) {
                switch (resolutionIdx) {
                case 0:
                    mparms.vidimage.bp.arg[0] = 27;
                    break;
                case 1:
                    mparms.vidimage.bp.arg[0] = 51;
                    break;
                case 2:
                    mparms.vidimage.bp.arg[0] = 15;
                    break;
                case 3:
                    mparms.vidimage.bp.arg[0] = 18;
                    break;
                case 4:
                    mparms.vidimage.bp.arg[0] = 0;
                    break;
                default:
                    break;
                }
            }

	    // The switch key is program × _ncqmodes() + filter; each odd case sets cs.mode to 1 and
	    // falls through to the even case below it, so pairs 2/3, 4/5 and 6/7 share references and
	    // matrices and differ only in cs.mode.
	    mparms.vidimage.cs.mode = 0; 
            switch (programIdx*_ncqmodes()+filterIdx)
	    {
			case 3:
			    mparms.vidimage.cs.mode 
				= 1;
			case 2: // lines white balance
			    mparms.vidimage.cs.order 
				= 1;
                	    mparms.vidimage.wb.mode = 3;

							// References and targets are set for plane 0 only; the loop after the
							// switch copies them to plane 1.
							mparms.vidimage.wb.brightreference[0][0]= 3496;
							mparms.vidimage.wb.brightreference[0][1]= 4390;
							mparms.vidimage.wb.brightreference[0][2]= 4285;

							mparms.vidimage.wb.brighttarget[0][0]=4127; 
							mparms.vidimage.wb.brighttarget[0][1]=4095; 
							mparms.vidimage.wb.brighttarget[0][2]=4159; 

							mparms.vidimage.wb.darkreference[0][0]=0;
							mparms.vidimage.wb.darkreference[0][1]=0;
							mparms.vidimage.wb.darkreference[0][2]=0;

							mparms.vidimage.wb.gamma[0][0]= 800;

							// Rows 1..3 and columns 1..4 of ccintorgb are filled, with column 4
							// zero in each row.
							mparms.ccintorgb[1][1]=  1.355712890625;
							mparms.ccintorgb[1][2]= -0.22802734375;
							mparms.ccintorgb[1][3]= -0.15625;
							mparms.ccintorgb[1][4]=  0.0; 
																				    	  
							mparms.ccintorgb[2][1]= -0.890625;
							mparms.ccintorgb[2][2]=  3.121337890625;
							mparms.ccintorgb[2][3]= -1.22509765625;
							mparms.ccintorgb[2][4]=  0.0;		 
																			    	  
							mparms.ccintorgb[3][1]= -0.307861328125;
							mparms.ccintorgb[3][2]= -1.279541015625;
							mparms.ccintorgb[3][3]=  2.63232421875;
							mparms.ccintorgb[3][4]=  0.0;

					    	// Saturation ranges from 0 to 100 and is set to 100 in every branch.
					    	mparms.saturation=100;  // 0 -- 100 
			    	
				    break;
			    
			case 5:
			    mparms.vidimage.cs.mode 
				= 1;
		case 4: // grays white balance
			  mparms.vidimage.cs.order 
				= 1;

			 	mparms.vidimage.wb.mode = 3;
					
		    	mparms.vidimage.wb.brightreference[0][0]= 4066;
		    	mparms.vidimage.wb.brightreference[0][1]= 4034;
		    	mparms.vidimage.wb.brightreference[0][2]= 3970;   

		    	mparms.vidimage.wb.brighttarget[0][0]=4384; 
		    	mparms.vidimage.wb.brighttarget[0][1]=4084; 
		    	mparms.vidimage.wb.brighttarget[0][2]=2902; 

		    	mparms.vidimage.wb.darkreference[0][0]=0;
		    	mparms.vidimage.wb.darkreference[0][1]=0;
		    	mparms.vidimage.wb.darkreference[0][2]=0;

		    	mparms.vidimage.wb.gamma[0][0]= 1000;
				
		    	mparms.ccintorgb[1][1]=  0.987576769338085;
		    	mparms.ccintorgb[1][2]= -0.3181767286923612;
		    	mparms.ccintorgb[1][3]=  0.3084980942012105;
		    	mparms.ccintorgb[1][4]=  0.0; 

		    	mparms.ccintorgb[2][1]= -0.8943949149994622;
		    	mparms.ccintorgb[2][2]=  2.221578099352561; 
		    	mparms.ccintorgb[2][3]= -0.31007085081831937;
		    	mparms.ccintorgb[2][4]=  0.0; 

		    	mparms.ccintorgb[3][1]= -0.451557706404222;
		    	mparms.ccintorgb[3][2]= -3.0916613256610943;
		    	mparms.ccintorgb[3][3]=  4.513074892639447;
		    	mparms.ccintorgb[3][4]=  0.0; 

		    	mparms.saturation=100;  // 0 -- 100  
		    	break;
		    	
   		    case 7:
			    mparms.vidimage.cs.mode 
				= 1;
		case 6: // sq white balance
		    	mparms.vidimage.cs.order
				= 1;
       			    	mparms.vidimage.wb.mode = 3;

				    	mparms.vidimage.wb.brightreference[0][0]= 4128;
				    	mparms.vidimage.wb.brightreference[0][1]= 4302;
		    		    mparms.vidimage.wb.brightreference[0][2]= 3185;

				    	mparms.vidimage.wb.brighttarget[0][0]=4106; 
		    				mparms.vidimage.wb.brighttarget[0][1]=4138; 
		    					mparms.vidimage.wb.brighttarget[0][2]=4074; 
				    						mparms.vidimage.wb.darkreference[0][0]=0;
									mparms.vidimage.wb.darkreference[0][1]=0;
									mparms.vidimage.wb.darkreference[0][2]=0;

									mparms.vidimage.wb.gamma[0][0]= 800;
				
										mparms.ccintorgb[1][1]=  1.24169921875;
										mparms.ccintorgb[1][2]= -0.511474609375; 
										mparms.ccintorgb[1][3]=  0.263916015625;
										mparms.ccintorgb[1][4]=  0.0;

										mparms.ccintorgb[2][1]= -0.842529296875;
										mparms.ccintorgb[2][2]=  2.04296875; 
										mparms.ccintorgb[2][3]= -0.2001953125;
										mparms.ccintorgb[2][4]=  0.0;

										mparms.ccintorgb[3][1]= -0.455322265625;
										mparms.ccintorgb[3][2]= -2.180908203125;
										mparms.ccintorgb[3][3]=  3.651611328125;
										mparms.ccintorgb[3][4]=  0.0;

										mparms.saturation=100;   // 0 -- 100  
		    	break;
      		    // Unmatched keys get an identity matrix and gamma 700, with references, targets
      		    // and dark levels left at the new Kpxvidimage's values.
      		    default: // unity 
                    mparms.vidimage.cs.mode 
                        = 0;
                    mparms.vidimage.cs.order 
                        = 1;

            		    mparms.vidimage.wb.mode=3;
			
                		mparms.vidimage.wb.gamma[0][0]=700;
                            mparms.saturation=100;
                            setIdentity(mparms.ccintorgb);
                           break;
	    }
            // Every branch sets wb.mode to 3, so csintorgb receives a copy of ccintorgb for each
            // mode that gets this far.
            if (mparms.vidimage.wb.mode!=0) {
                LinearAlgebra.copy(mparms.ccintorgb,mparms.csintorgb);
            }
			
			    // Pass 0 copies plane 0's first gamma to its other two channels, the rest being
			    // self-copies; pass 1 fills plane 1 from plane 0.
			    for (int i=0;i<2;i++)
            {
               mparms.vidimage.wb.gamma[i][0]=
                   mparms.vidimage.wb.gamma[i][1]
                   =mparms.vidimage.wb.gamma[i][2]
                   =mparms.vidimage.wb.gamma[0][0];

                 mparms.vidimage.wb.darkreference[i][0]=mparms.vidimage.wb.darkreference[0][0];
      				mparms.vidimage.wb.darkreference[i][1]=mparms.vidimage.wb.darkreference[0][1];
      				mparms.vidimage.wb.darkreference[i][2]=mparms.vidimage.wb.darkreference[0][2];

                
                mparms.vidimage.wb.brighttarget[i][0]=mparms.vidimage.wb.brighttarget[0][0];
                 mparms.vidimage.wb.brighttarget[i][1]=mparms.vidimage.wb.brighttarget[0][1];
                mparms.vidimage.wb.brighttarget[i][2]=mparms.vidimage.wb.brighttarget[0][2];
				
                mparms.vidimage.wb.brightreference[i][0]=mparms.vidimage.wb.brightreference[0][0];
                mparms.vidimage.wb.brightreference[i][1]=mparms.vidimage.wb.brightreference[0][1];
                mparms.vidimage.wb.brightreference[i][2]=mparms.vidimage.wb.brightreference[0][2];
            }
            
            return true;
            
        }
    }
       
    ///////////////////
    class AGCPanel extends PIXCIDXXAGCPanel {
        /**
         * Back references to the enclosing window, its camera state and its control panel; run1
         * reads and changes cam_state and pushes it through cam_ctrl.
         */
        protected PIXCIDXXSiliconImaging3170Adjust adjust;
        protected SiliconImaging3170State cam_state;
        protected SiliconImaging3170Control cam_ctrl;
        protected PIXCIDXXSI3170AGCParms parms;

		/**
		 * flp_parms shows the basic box under "s" or the scrolling advanced panel under "a";
		 * flp_btn shows the button that switches to the other view.
		 */
		protected MuiFlip flp_parms;
		protected MuiFlip flp_btn;

                protected MuiButton btn_advanced;
                protected MuiButton btn_standard;

        /**
         * A null prms falls back to the keeper copy of the AGC parameters.
         */
        public AGCPanel(PIXCIDXXSiliconImaging3170Adjust adj,SiliconImaging3170State cstate,SiliconImaging3170Control ccon,PIXCIDXXSI3170AGCParms prms) {
            super(adj.pxlib,adj.imageobj,adj.imagevorker,ccon,prms!=null
		? prms : (PIXCIDXXSI3170AGCParms)PIXCIDXXSI3170AGCParms.getKeeperCopy());
            // keeper version, if we did not get constructor parms
            adjust=adj;
            cam_state=cstate;
            cam_ctrl=ccon;
            // Views the superclass's parameter object with its concrete type so dispose can store
            // it in the keeper.
            parms=(PIXCIDXXSI3170AGCParms)super.parms;
            MoiFrases sFraseBuilder
                =new MoiFrases(getClass());
            // Loads the parameters into the inherited widgets before they are placed in the layout
            // below.
            getMuiInput(null);

			// additional UIs 
			btn_advanced=new MuiButton(this,sFraseBuilder,"Advanced >>","AGC Advanced",MuiStyle.intWidth,64);
                        btn_standard=new MuiButton(this,sFraseBuilder,"<< Standard","AGC Standard",MuiStyle.intWidth,64);
			
			MuiPanel advanced=new MuiPanel(new GridBagLayout());
			AwtX.gridBagAdd(advanced,0,-1,2,1,
				GridBagConstraints.CENTER,lst_statistic);
                        AwtX.gridBagAdd(advanced,0,-1,2,1,
                            GridBagConstraints.CENTER,ni_target);
                        AwtX.gridBagAdd(advanced,0,-1,2,1,
                            GridBagConstraints.CENTER,lst_hysteresis);
			AwtX.gridBagAdd(advanced,0,-1,2,1,
			    GridBagConstraints.CENTER,lst_aoisample);
			AwtX.gridBagAdd(advanced,0,-1,2,1,
                            GridBagConstraints.CENTER,ni_accelerator);
                        AwtX.gridBagAdd(advanced,0,-1,2,1,
                            GridBagConstraints.CENTER,ni_updatetime);
                        AwtX.gridBagAdd(advanced,0,-1,2,1,
                            GridBagConstraints.CENTER,ni_updatefield);
			AwtX.gridBagAdd(advanced,0,-1,2,1,
			    GridBagConstraints.CENTER,lst_ignorewhite);
			AwtX.gridBagAdd(advanced,0,-1,2,1,
			    GridBagConstraints.CENTER,ni_whitetint);
			AwtX.gridBagAdd(advanced,1,-1,1,1,
			    GridBagConstraints.CENTER,on_showlaststat);
			AwtX.gridBagAdd(advanced,0,-1,1,1,
			    GridBagConstraints.CENTER,ni_laststat);
 
			// The mode switch sits on top in both views; below it flp_parms holds the basic or
			// advanced controls and the south row holds the AOI button and the flip button.
			MuiBoxN advancedBox 
			    = new MuiBoxN(sFraseBuilder,"",
					  new GridBagLayout(),
					  3473408);
			AwtX.gridBagAdd(advancedBox,0,-1,1,1,
			    GridBagConstraints.CENTER,on_mode,
			    MuiStyle.getScaledVerticalInsets(0,75));
			MuiBoxN basicBox 
			    = new MuiBoxN(sFraseBuilder,"",
					  new GridBagLayout(),
                                        3473408);
			AwtX.gridBagAdd(basicBox,0,-1,1,1,
			    GridBagConstraints.CENTER,GridBagConstraints.NONE,
			    lst_statistic2);
			AwtX.gridBagAdd(basicBox,0,-1,1,1,
			    GridBagConstraints.CENTER,GridBagConstraints.NONE,
			    ni_target2);
			flp_btn=new MuiFlip();
			flp_btn.add("a",btn_advanced);
			flp_btn.add("s",btn_standard);

			flp_parms=new MuiFlip();
			flp_parms.add("s",basicBox);
			flp_parms.add("a",new MuiScrollPanel(advanced,0,3));

			swingSetLayout(new BorderLayout());
            swingAdd("North",advancedBox);
            swingAdd("Center",flp_parms);
            swingAdd("South",new MuiBorderPanel(
                                btn_aoi,null,null,null,flp_btn));
            
            // Enable states are set once the layout exists, and hooks are then set through the
            // superclass because this class's own setHooks does nothing.
            setMuiDisable();

            super.setHooks();
        } // ...constructor 
        
        /**
         * The way to reach the superclass hooks, since the override below is empty.
         */
        public void showAndTell(){
            super.setHooks();      
        } //...showAndTell
    
        /**
         * Left empty so that calls made through this class do not set the superclass hooks.
         */
        @Override
        protected void setHooks() {
            // keep from opening
        } // ...setHooks
        

        @Override
        public void dispose(){
            // Stores the parameters in the keeper so the next AGC panel built without prms starts
            // from them.
            PIXCIDXXSI3170AGCParms.setKeeper(parms);
            super.dispose();
        } // ...dispose
        
        @Override
        protected void finalize() throws Throwable {
            super.finalize();
        } // ...finalize
        
	 @Override
	 public void setMuiDisable() {
	 	super.setMuiDisable();
	 }  // ...setMuiDisable

	 @Override
	 protected void getMuiInput(Object source) {
	 	super.getMuiInput(source);
	 } // ...getMuiInput   
        
         /**
          * The two buttons swap both flips and return; turning the mode on needs an open or
          * offline serial channel, otherwise an error is posted and the mode is set back to 0;
          * other events go to the superclass with the last argument null.
          */
         @Override
         public void muiAction(Object source,
                 Object param1,Object param2) {
	     if (source.equals(btn_advanced)){
	     	flp_parms.setFlip("a");
	     	flp_btn.setFlip("s");
	     	return;
	     }
	     if (source.equals(btn_standard)){
	     	flp_parms.setFlip("s");
	     	flp_btn.setFlip("a");
	     	return;
	     }
             if (source.equals(on_mode)) {
                 if (on_mode.getTheVar().get()==1
                        && !cam_ctrl.isChannelOpenOrOffline()) {
                     ErrLog.postError(this,
                         Frase.format(mesgNeeds232,new Frase(
                         PIXCIDXXSiliconImaging3170Adjust.this.pan_camctrl.getRS232Parms().guiLabel())
                         ));
                     on_mode.updateVar(0);
                     return;
                  }
                 setOnOff(on_mode.getTheVar().get()==1,true);
                 setMuiDisable();
                 return;
             }
             super.muiAction(source,param1,null);
	
        } // ...muiAction
         /**
          * One gain step: changes exposure toward the target only in exposure mode 115 and only
          * when the error exceeds granularity.
          */
         @Override
         public void run1(double statistic,
                          double target,
                          double granularity,
                          double calcmult)
         {
        if (cam_state.expMode != 115) 
             return ;
        
         if (!(Math.abs(target - statistic) > granularity))
            return;
         
       SiliconImaging3170State minState
           = 
               cam_ctrl.getMinState(cam_state);
        SiliconImaging3170State maxState
           = 
               cam_ctrl.getMaxState(cam_state);
        SiliconImaging3170State atomState
           = 
               cam_ctrl.getAtomState(cam_state);
            
         double putexp
             = cam_state.exposure;
         // Base step is 2.5% of exposure; each threshold the error passes (0.0625, 0.125, 0.25)
         // multiplies it by max(1, 2 × calcmult). With statistic 0.3, target 0.5 and calcmult 1
         // the factor is 4, so 10 ms becomes 11 ms.
         double dir
             = (target<statistic ? -1.0 : 1.0);
         if (Math.abs(target-statistic)>0.0625)
             dir*=Math.max(1.0,2.0*calcmult);
         if (Math.abs(target-statistic)>0.125)
             dir*=Math.max(1.0,2.0*calcmult);
         if (Math.abs(target-statistic)>0.25)
             dir*=Math.max(1.0,2.0*calcmult);
         
         // The result is clamped between the control panel's minimum and maximum exposures.
         if (dir<0.0) {
        	                 putexp=Math.max(minState.exposure,
        	     Math.min(maxState.exposure,
        	         putexp+putexp*0.025*dir));        
         } 
         else {
        	 putexp=Math.max(minState.exposure,
        	     Math.min(maxState.exposure,
        	         putexp+putexp*0.025*dir));        
                 }
         
         
         // Applied only if the change is at least two exposure steps of the atom state; it clears
         // expMult and sends the state to the camera with 102.
         if (Math.abs(putexp
                 - cam_state.exposure) >= 2*atomState.exposure) {
        	 cam_state.exposure=putexp;
        	 cam_state.expMult=0;
        	 cam_ctrl.setCameraState(cam_state,
                     102);
             }      
         return ;
         	
         }        
    } // ...AGCPanel        
} // ...PIXCIDXXSiliconImaging3170Adjust
