/*
 * Builds the capture adjustment dialog for one camera on one frame grabber unit and keeps three
 * views of the same settings in step: the widgets, a per-unit adjust state (adjstate) with a
 * camera state, and the grabber's video format (Kpxvidstate). The constructor clones the states
 * saved in the shared keeper, so edits stay local until dispose writes them back.
 * widgetsToCameraAndFormat, cameraToFormatAndWidgets and formatToCameraAndWidgets each encode or
 * decode trigger bits in PRINC and convert between a frame rate and 16-bit exposure and frame
 * counts through ratecalc. Each of them ends with uploadCameraToFormat, which copies the camera
 * panel's serial command stream into the format. Two nested panels add white-balance presets and
 * an auto gain loop that steps gain and exposure through the camera control panel.
 */
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

////////////////////////////////////////////////////////////////////////
//CLASS FOR SI-1280 ADJUST PANEL
////////////////////////////////////////////////////////////////////////

class PIXCIDXXSiliconImaging1280Adjust2 extends XCAPCaptureAdjustPanel
    implements MuiInputee
{
    ////////////////////////////////////////////////////////////////////////
    //ATTRIBUTES
    ////////////////////////////////////////////////////////////////////////

//adjust state
    PIXCIDXXSI1280State adjstate;
    
//controls
    MuiListInput lst_videoMode;
    MuiListInput lst_bits;
    MuiListInput lst_bitpack;
    MuiListInput lst_cameramodel;
    MuiDoxInput dox_mode;
    MuiListInput lst_triggerinput;
    /**
     * ni_framerate and ni_trigerate both edit adjstate.framerate; flp_framerate shows only one of
     * them at a time.
     */
    MuiNumInput ni_framerate;
    MuiNumInput ni_trigerate;
    MuiFlip flp_framerate;
    /**
     * Refers to the same object as the superclass field camctrl, kept with its concrete type for
     * camera-specific calls such as getUploadDataStream and isChannelOpenOrOffline.
     */
    SiliconImaging1280Control pan_camctrl;
    /**
     * Board model; it decides whether the 12-bit packing item and the packing list appear, and it
     * is passed on to the default-format lookup when the camera model changes.
     */
    int model;
    /**
     * Camera submodel given at construction; it seeds a fresh adjust state and picks the camera
     * name shown in the camera panel.
     */
    int submodel;

    /**
     * Top-level tab set. setMuiDisable runs in the constructor before this is assigned, so every
     * use there checks it for null.
     */
    MuiCard card;
    /* An extra card holding the capture pages, to reduce the number of cards
	which one needs to click through without making any page too busy.
     */
    MuiCard card0; 

    ////////////////////////////////////////////////////////////////////////
    //CONSTRUCTOR
    ////////////////////////////////////////////////////////////////////////
    
    public PIXCIDXXSiliconImaging1280Adjust2(MuiFrame parent, Kpxlib pxlib,
        VideoImageObj imageobj, ImageVorkerVideo imagevorker, int flags,
        int model, int submodel, String camname)
    {
        // Flags bit 0 marks a first invocation and bit 2 (value 4) a reset of the serial settings;
        // bit 0x40 selects CameraControlPanel.NOSHOWANDTELL for the camera panel.
        super(parent, pxlib, imageobj, imagevorker, true, flags);

//save model and submodel
        this.model = model;
        // Per-unit state lives in arrays of PIXCIDXXSI1280Parms.keeper indexed by getUnitID(). The
        // adjust and camera states are cloned from there, so edits stay private to this dialog
        // until dispose stores them back.
        this.submodel = submodel;

//if initial invocation (flag bit 0), then
        if ((flags & 1) != 0 ||
            PIXCIDXXSI1280Parms.keeper.adjstate[getUnitID()] == null)
        {
//create adjust state
            captadjparms = adjstate =
                new PIXCIDXXSI1280State(submodel);
        }
        
//else
        else
        {
//copy adjust state
            captadjparms = adjstate =
                (PIXCIDXXSI1280State)PIXCIDXXSI1280Parms.keeper.adjstate[getUnitID()].clone();
        }

		// The saved camera state is replaced only on a first invocation or when none exists yet,
		// so camera settings survive reopening the dialog.
		if ((flags & 1) != 0 || PIXCIDXXSI1280Parms.keeper.camstate[getUnitID()] == null){
			PIXCIDXXSI1280Parms.keeper.camstate[getUnitID()] = new SiliconImaging1280State();
        }
//serial parameters are recreated on reset (flag bit 2)
		if ((flags & 4) != 0 || PIXCIDXXSI1280Parms.keeper.rs232parm[getUnitID()] == null){
			// Flag bit 2 discards all three saved serial parameter sets; any set that was never
			// made is created as well.
			PIXCIDXXSI1280Parms.keeper.rs232parm[getUnitID()] =
				new RS232SerialControlParms();
		}
		if ((flags & 4) != 0 || PIXCIDXXSI1280Parms.keeper.camlinkparm[getUnitID()] == null){
			// Link settings handed to the camera panel when an image object exists.
			PIXCIDXXSI1280Parms.keeper.camlinkparm[getUnitID()] =
				new KxclibCamLinkSerialControlParms(imageobj != null);
		}
		if ((flags & 4) != 0 || PIXCIDXXSI1280Parms.keeper.clserparm[getUnitID()] == null){
			// Link settings handed to the camera panel when imageobj is null.
			PIXCIDXXSI1280Parms.keeper.clserparm[getUnitID()] =
				new CamLinkCOMSerialControlParms("EPX", 8);
		}

//copy camera state
        camstate = (SiliconImaging1280State)PIXCIDXXSI1280Parms.keeper.camstate[getUnitID()].clone();
        
//prepare camera control panel
        camctrl = pan_camctrl =
            new SiliconImaging1280Control(this, (SiliconImaging1280State)camstate,
            (imageobj == null) ? PIXCIDXXSI1280Parms.keeper.clserparm[getUnitID()]
			: PIXCIDXXSI1280Parms.keeper.camlinkparm[getUnitID()], camname,
            cameraName(submodel),
            "", (imageobj == null) ?
                 new CamLinkCOMSerialControl("EPX", 8)
			: new KxclibCamLinkSerialControl(pxlib, getUnitID()), (flags & 0x40) != 0 ? CameraControlPanel.NOSHOWANDTELL : 0);
            
//prepare auto gain control panel
        pan_agc = new AGCPanel(this, this,
            (SiliconImaging1280State)camstate,
            pan_camctrl, PIXCIDXXSI1280Parms.keeper.agcparm[getUnitID()],
            PIXCIDXXSI1280Parms.keeper.rs232parm[getUnitID()]);
            
        MoiFrases f = new MoiFrases(this.getClass());
	// Device info supplies the FPGA level for the packing choice. A null result still allows
	// 12-bit packing on boards for which fpgaCL2E1Series(model) is true.
	Kxcdevinfo kpxcdevinfo = ((Kxclib)pxlib).getKxcdevinfo(getUnitID());

//create widgets
//create video mode list input
        lst_videoMode = new MuiListInput(this,
            new RefIntVar(((SiliconImaging1280State)camstate).videoMode),
            f, "Camera Shutter Mode", MuiStyle1.intWidth, true,
            32);
        // The item values 99 and 115 are the codes that the rest of the class compares against
        // videoMode. This list edits the camera state rather than adjstate, and muiAction forwards
        // each change to the camera panel.
        lst_videoMode.addItem(f, "Rolling", 99);
        lst_videoMode.addItem(f, "Triggered", 115);
        lst_videoMode.fixVar();
        lst_videoMode.setTip(f,
            "Camera's operating mode; a duplicate of the Shutter Mode "+
            "control for convenience. See the Silicon Imaging " +
            "camera's manual for more information."
        );

//create bit depth list input
        lst_bits = new MuiListInput(this,
            new RefIntVar(adjstate.bits),
            f, "Bit Depth", MuiStyle1.intWidth, true,
            32);
        // Bit depth feeds pixbits and the pixel memory layout in widgetsToCameraAndFormat;
        // choosing 8 also disables the packing list.
        lst_bits.addItem(f, "8 Bits", 8);
        lst_bits.addItem(f, "12 Bits", 12);
        lst_bits.fixVar();
        lst_bits.setTip(f,
            "Capture 12 bits per pixel value for higher dynamic range, 8 "+
            "bits for smaller saved image sizes and reduced PCI bus "+
            "overhead.");
			
//create packed bit resolution input
        lst_bitpack = new MuiListInput(this,
            new RefIntVar(adjstate.bitpack),
            f, "Bit Packing", MuiStyle1.intWidth, true,
            32);
        // 16 is always offered; 12 is added only when the board test passes and the FPGA level is
        // at least 2 or unknown.
        lst_bitpack.addItem(f, "16 Bits", 16);
        //12 bit packing only offered on CL2E1 series boards with a sufficient FPGA level
	if (fpgaCL2E1Series(model) && (kpxcdevinfo == null || kpxcdevinfo.fpgalevel >= 2)) {
	      lst_bitpack.addItem(f, "12 Bits", 12);
	}
        lst_bitpack.fixVar();
        lst_bitpack.setTip(f, 
            "With a Bit Depth of 12: Select unpacked, 16 bits,"+
            " for faster display rates and processing; select 12 bits "+
            "for a smaller frame buffer, more frame buffers in a given "+
            "amount of memory, and smaller and more efficient video to "+
            "disk files.");

// create camera model list input
        lst_cameramodel = new MuiListInput(this,
            new RefIntVar(adjstate.cameraAndPixelFormat),
            f, "Camera Model", MuiStyle1.intWidth, true,
            32);
        // Value 67 enables the sharpen and Bayer widgets and governs the Color page. A change to
        // this list loads default format settings for submodel 7173 (value 1) or 7174 (value 67).
        lst_cameramodel.addItem(f, "Monochrome", 1);
        lst_cameramodel.addItem(f, "RGB", 67);
        lst_cameramodel.fixVar();
        
//create exposure mode list group input
        dox_mode = new MuiDoxInput(this,
            new RefIntVar(adjstate.trigmode),
            -1, true, 131072);
        // Single Shot stores 115 and Continuous stores 99 in adjstate.trigmode. The radios are
        // live only in Triggered mode and only when the input is not Camera Direct.
        dox_mode.add(f, "Single Shot", 115, true);
        dox_mode.add(f, "Continuous", 99, true);
        dox_mode.fixVar();
        dox_mode.setTip(f,
            "In camera modes where initiation of each exposure is controlled"+
            " externally (to the camera), whether the imaging board is to "+
            "continuously generate periodic exposure pulses.");
        
//create trigger input list group input
        lst_triggerinput= new MuiListInput(this,
            new RefIntVar(adjstate.triginput),
            f, "Trigger Input", MuiStyle1.intWidth, true,
            32);
        // Stored codes are None 110, Rising 43, Falling 45, Snap 98 and Camera Direct 120. The two
        // edge codes swap the rate field for the retrigger period, and widgetsToCameraAndFormat
        // maps each code to PRINC bits.
        lst_triggerinput.addItem(f, "None", 110);
        lst_triggerinput.addItem(f, "Rising Edge", 43);
        lst_triggerinput.addItem(f, "Falling Edge", 45);
        lst_triggerinput.addItem(f, "Snap Button", "Button", 98);
        lst_triggerinput.addItem(f, "Camera Direct", 120);
        lst_triggerinput.fixVar();
	      lst_triggerinput.setTip(f,
            "In camera modes where initiation of each exposure is controlled"+
            " externally (to the camera), how each single exposure is to be "+
            "triggered: None (for use with Continuous), the rising edge of "+
            "an external trigger applied through the " +
            pxlib.getBoardNameAndNoun() + ", " +
            "the falling edge of an external trigger applied through the "+
            pxlib.getBoardNameAndNoun() + ", " +
            "by clicking Snap, " +
            "or by a trigger signal applied directly to the SI-1280F camera."
        );

//create  framerate input
        ni_framerate = new MuiNumInput(this, f, "Controlled Frame Rate", null,
            new RefDblVar(adjstate.framerate),
				new MoiConstraintDblFreq(0.005,15.0),
            new MoiStrDblFreq(102, 2,
                MuiStyle1.intWidth, 262150, 262144, 262144),
            new MoiIncDecDbl(1.0), MuiStyle1.intWidth,
            -1069481952);
        // The 0.005 to 15 range given at construction is replaced by 0.001 to
        // adjstate.maxframerate each time setMuiConstraints runs.
        ni_framerate.setTip(f,
            "In camera modes where the initiation of each exposure is "+
            "controlled externally (to the camera) and where the imaging "+
            "board is generating periodic exposure pulses, the period, "+
            "or rate, of the exposure pulses.");

//create retrigger period input
        ni_trigerate = new MuiNumInput(this, f, "Min. Retrigger Period", null,
				new RefDblVar(adjstate.framerate),
				new MoiConstraintDblFreq(0.005,15.0),
            new MoiStrDblFreq(102, 2,
                MuiStyle1.intWidth, 262240, 64, 262144),
            new MoiIncDecDbl(0.1), MuiStyle1.intWidth,
            -1069481952);
        // Bound to the same framerate field as the controlled rate, so both show one value; this
        // one steps by 0.1 instead of 1.0.
        ni_trigerate.setTip(f, "The minimum period after application of one trigger"+
            " during which any additional triggers are ignored.");

//create color balance panel
        pan_whitebalance2 = new WhiteBalance2Panel(this,
        	pan_camctrl, pxlib, imageobj, imagevorker,
        	PIXCIDXXSI1280Parms.keeper.wbparm[getUnitID()], 513);

//create Bayer sharpen
        addBayerSharpenWidget(f);

// create Bayer algorithm list input
        addBayerAlgWidget(f);

// create orientation list input
        addOrientWidget(f, false);

//flip between frame rate and retrigger period inputs
        flp_framerate = new MuiFlip();
        // Key 102 shows the controlled frame rate and key 116 the retrigger period; setMuiDisable
        // picks 116 for an edge trigger input.
        flp_framerate.addFlip(102, ni_framerate);
        flp_framerate.addFlip(116, ni_trigerate);

//set input update flag
        getMuiInput(null);
        
//disable according to state
        setMuiDisable(camstate);

//lay out control panels
//for trigger panel
        MuiBoxN pan_trig = new MuiBoxN(f, "Trigger",
        new GridBagLayout(), 3407872);
        AwtX.gridBagAdd(pan_trig, 0, -1, 1, 2, GridBagConstraints.EAST,
        lst_videoMode);
        // The flip takes a single layout slot, so only the rate widget that is currently active
        // occupies the trigger page.
        AwtX.gridBagAdd(pan_trig, 0, -1, 1, 2, GridBagConstraints.EAST,
        flp_framerate);
        AwtX.gridBagAdd(pan_trig, 0, -1, 1, 2, GridBagConstraints.EAST,
            lst_triggerinput);
        AwtX.gridBagAdd(pan_trig, 0, -1, 1, 4, GridBagConstraints.EAST,
        dox_mode, MuiStyle.getScaledVerticalInsets(50));

//for resolution panel
        MuiBoxN pan_res = new MuiBoxN(f, "Resolution",
            new GridBagLayout(), 3407872); 
        AwtX.gridBagAdd(pan_res, 0, -1, 1, 1, GridBagConstraints.EAST, 
        lst_bits);
	// The packing list is built on every board but is placed in the layout only when
	// fpgaCL2E1Series(model) is true.
	if (fpgaCL2E1Series(model))
	    AwtX.gridBagAdd(pan_res, 0, -1, 1, 1, GridBagConstraints.EAST, 
		lst_bitpack);
	
        AwtX.gridBagAdd(pan_res, 0, -1, 1, 1, GridBagConstraints.EAST, 
            lst_cameramodel);
        // The sharpen and Bayer widgets come from superclass helpers and may be null, so each is
        // placed only if it was made.
        if (super.ni_sharpen != null) {
            AwtX.gridBagAdd(pan_res, 0, -1, 1, 1, GridBagConstraints.EAST, 
                ni_sharpen);
        }
        if (super.lst_bayeralg != null) {
            AwtX.gridBagAdd(pan_res, 0, -1, 1, 1, GridBagConstraints.EAST, 
                lst_bayeralg);
        }
        AwtX.gridBagAdd(pan_res, 0, -1, 1, 1, GridBagConstraints.EAST, 
            lst_orient);
        AwtX.gridBagAdd(pan_res, 0, -1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL,
            btn_aoiall, MuiStyle.getScaledVerticalInsets());
        AwtX.gridBagAdd(pan_res, 0, -1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL,
            btn_aoisub);
            
//lay out cards at top level
        // capture adjustment tabs
        card0 = new MuiCard(393216);
        // card0 groups the resolution, buffer and trigger pages. It is nested in the Capt page of
        // card beside the live view box.
        card0.addCard(f, "Res", "Capt Res",
            pan_res);
        card0.addCard(f, "Buf", "Capt Buf",
            super.box_bufs);
        card0.addCard(f, "Trig", "Capt Trig",
            pan_trig);

        // capture features tabs
        card = new MuiCard(1310720);
        card.addCard(f, "Capt",
            new MuiBox1(f, "Capture",
                new MuiBorderPanel(null, null, card0, null, box_live)
            ));
        // The Preset and Norm pages come from the superclass and from a new gain/offset panel; the
        // Color page is added only when the white balance panel exists.
        card.addCard(f, "Preset", super.pan_saved);
        if (super.pan_whitebalance2 != null) {
        	card.addCard(f, "Color", "Color",
        		new MuiBox1(f, "Color & White Balance", super.pan_whitebalance2));
        }
	// The AGC page is appended to card0, next to the capture pages, after card has already been
	// built.
	if (super.pan_agc != null) {
	    card0.addCard(f, "Agc",
		new MuiBox1(f, "Auto Gain Control", super.pan_agc
		));
	}
        card.addCard(f, "Norm",
            new MuiBox1(f, "Pixel Normalization", 
            		new PIXCIDXXGainOffsetPanel(
                             pxlib,
                             imageobj,
                             imagevorker,
                             true, false))
                             );
//lay out dialog contents
        swingSetLayout(new BorderLayout());
        // Camera controls sit on the right. The center tab set is titled with the board name when
        // there is no image object, otherwise with the configured model name of that unit.
        swingAdd(BorderLayout.EAST, new MuiBox1(camname, pan_camctrl));
        swingAdd(BorderLayout.CENTER,
            new MuiBox1((imageobj == null) ? pxlib.getBoardName() :
                pxlib.modelName(
                pxlib.getConfModel(imageobj.getUnitID()), true),
                card
            ));
            
        // The dialog is packed and shown before setHooks attaches the interface hooks to the child
        // panels.
        pack();
        setVisible(true);
        //set the interface hooks to child panels
        super.setHooks();
    }
    
    ////////////////////////////////////////////////////////////////////////
    //METHODS
    ////////////////////////////////////////////////////////////////////////
    
    public void dispose()
    {
        // State is copied back to the keeper before pan_camctrl.dispose runs, because it is read
        // from the live panel. If the returned state has another class, the ClassCastException is
        // ignored and the old keeper entry stays.
        if (pan_camctrl != null)
        {    
        	//save state to external keeper
            try{ PIXCIDXXSI1280Parms.keeper.camstate[getUnitID()] = 
        (SiliconImaging1280State)pan_camctrl.getCameraState();}
        catch (ClassCastException cce) {}

		// The panel holds one of three serial parameter kinds. Its current set is stored only in
		// the keeper slot whose class name matches, and the other two slots keep their values.
		if (pan_camctrl.getRS232Parms().getClass().getName().equals
		    (PIXCIDXXSI1280Parms.keeper.rs232parm[getUnitID()].getClass().getName())) {
		  PIXCIDXXSI1280Parms.keeper.rs232parm[getUnitID()] =
				(RS232SerialControlParms)pan_camctrl.getRS232Parms();
		}
		if (pan_camctrl.getRS232Parms().getClass().getName().equals
		    (PIXCIDXXSI1280Parms.keeper.camlinkparm[getUnitID()].getClass().getName())) {
		  PIXCIDXXSI1280Parms.keeper.camlinkparm[getUnitID()] =
				(KxclibCamLinkSerialControlParms)pan_camctrl.getRS232Parms();
		}
		if (pan_camctrl.getRS232Parms().getClass().getName().equals
		    (PIXCIDXXSI1280Parms.keeper.clserparm[getUnitID()].getClass().getName())) {
		  PIXCIDXXSI1280Parms.keeper.clserparm[getUnitID()] =
				(CamLinkCOMSerialControlParms)pan_camctrl.getRS232Parms();
		}
                 // A clone of adjstate is stored, matching the clone taken in the constructor.
                 PIXCIDXXSI1280Parms.keeper.adjstate[getUnitID()] = (PIXCIDXXSI1280State)adjstate.clone();
            
        }
        if (pan_camctrl != null) {
	    //close control panel
	    pan_camctrl.dispose();
        }
        // White balance and AGC parameters are saved as copies obtained from their panels.
        if (pan_whitebalance2 != null) {
        PIXCIDXXSI1280Parms.keeper.wbparm[getUnitID()] = pan_whitebalance2.getParmsCopy();
        }
        if (pan_agc != null) {
        PIXCIDXXSI1280Parms.keeper.agcparm[getUnitID()] = (PIXCIDXXSI1280AGCParms)(pan_agc.getParmsCopy());
        }
	super.dispose();
    }
    
    public static int getAdjustPanelType()
    {
        // Reports the custom camera panel kind for this adjust panel class.
        return TYPECAMERACUSTOM;
    }
    
    //get data from muis into internal input variables
    void getMuiInput(Object mui)
    {
        // Every list and radio value is copied into adjstate on each call. A rate field is read
        // only when it is the widget that fired, or for both when mui is null; in that case the
        // retrigger field is read last, and its value is the one kept.
        adjstate.bits = lst_bits.getTheVar().get();
	adjstate.bitpack = lst_bitpack.getTheVar().get();
        adjstate.cameraAndPixelFormat = lst_cameramodel.getTheVar().get();
        adjstate.trigmode = dox_mode.getTheVar().get();
        adjstate.triginput = lst_triggerinput.getTheVar().get();
        if (mui == null || mui == ni_framerate) {
            adjstate.framerate = ((RefDbl)ni_framerate.getTheVar()).get();
        }
        if (mui == null || mui == ni_trigerate) {
            adjstate.framerate = ((RefDbl)ni_trigerate.getTheVar()).get();
        }
        
        // The superclass then reads its own widgets into the shared parameters.
        super.getMuiInput(mui);
    }
    
    void setMuiInput()
    {
        // Reverse of getMuiInput: the camera's video mode and the adjstate fields are pushed back
        // into the widgets, and both rate fields receive adjstate.framerate.
        lst_videoMode.updateVar(((SiliconImaging1280State)camstate).videoMode);
        lst_bits.updateVar(adjstate.bits);
	lst_bitpack.updateVar(adjstate.bitpack);
        lst_cameramodel.updateVar(adjstate.cameraAndPixelFormat);
        ni_framerate.updateVar(adjstate.framerate);
        ni_trigerate.updateVar(adjstate.framerate);

        lst_triggerinput.updateVar(adjstate.triginput);
        dox_mode.updateVar(adjstate.trigmode);
        
        super.setMuiInput();
    }
    
    void setMuiDisable(CameraState camstate, Kpxvidstate kpxvidstate)
    {
        // The cast requires the camera's own state class; any other CameraState raises
        // ClassCastException here.
        SiliconImaging1280State tempcamstate = (SiliconImaging1280State) camstate;

        if (ni_sharpen != null) {
            // Sharpening and the Bayer algorithm only apply to RGB data (67), so the widgets are
            // live only then.
            ni_sharpen.setActive(adjstate.cameraAndPixelFormat ==
                67, 0);
        }

        if (lst_bayeralg != null) { 
            lst_bayeralg.setActive(adjstate.cameraAndPixelFormat ==
                67, 0);
        }

        // Video mode changes go out over the camera panel's serial channel, so the list is live
        // only when that channel is open or offline.
        lst_videoMode.setActive(pan_camctrl.isChannelOpenOrOffline(), 0);
        lst_bits.setActive(true, 0);
	      // Packing only matters above 8 bits per pixel.
	      lst_bitpack.setActive(adjstate.bits != 8, 0); 
        lst_cameramodel.setActive(true, 0);
        
	// The try absorbs the IllegalArgumentException thrown when card has no Color page.
	try {
        if (card != null)
            card.setDisabledAndUnset(
                adjstate.cameraAndPixelFormat == 67, 
                "Color");
	} catch (IllegalArgumentException iae) {
	   	// not a child of card; Do nothing
	}

        // Active states are sampled before they are recomputed, so that a control turning on can
        // be detected further down.
        boolean trigOrFra = dox_mode.getActive();
        boolean trigInp = lst_triggerinput.getActive();
        boolean frRateOrMinTrig = ni_framerate.getActive();
        boolean trigRateOrMinTrig = ni_trigerate.getActive();

        // Example: Triggered with Camera Direct leaves only the input list live. Triggered with
        // None and Continuous also enables the mode radios and the frame rate. Triggered with
        // Rising Edge enables the radios, the input list and the retrigger period.
        dox_mode.setActive(tempcamstate.videoMode ==
                           115 &&
                           adjstate.triginput != 120, 0);
        lst_triggerinput.setActive(tempcamstate.videoMode ==
                           115, 0);
        ni_framerate.setActive(tempcamstate.videoMode ==
                            115 &&
                            adjstate.triginput != 120 &&
                            adjstate.triginput == 110 &&
                            adjstate.trigmode == 99, 0);
        // The retrigger period depends only on the input code; in Rolling mode
        // cameraToFormatAndWidgets forces the input to None, which turns it off.
        ni_trigerate.setActive(adjstate.triginput == 43 ||
            adjstate.triginput == 45, 0);
        // Shows the retrigger period for edge inputs and the controlled frame rate for every other
        // input.
        flp_framerate.setFlip(adjstate.triginput == 43 ||
            adjstate.triginput == 45 ?
                          116 :
                          102);

		// If any trigger control has just become active,
		// bring the Trig page into view.
	   	// Do nothing if these aren't cards.
        if(!trigOrFra && dox_mode.getActive() ||
           !trigInp && lst_triggerinput.getActive() ||
           !frRateOrMinTrig && ni_framerate.getActive() ||
           !trigRateOrMinTrig && ni_trigerate.getActive()) {
		// Moving card to Capt and then card0 to Trig brings a newly enabled trigger control into
		// view. A page name that is missing throws IllegalArgumentException, which is ignored.
		try {
		  if (card != null && card0 != null) {
			  card.setCard("Capt");
			  card0.setCard("Trig");
		  }
		} catch(IllegalArgumentException iae) {
		   // not a child of card; Do nothing
		}
	}
	
        // AGC follows the serial channel state in the same way as the video mode list.
        if (pan_agc != null) {
            pan_agc.setActive(pan_camctrl.isChannelOpenOrOffline());
        }
	// The superclass applies its own enable rules last.
	super.setMuiDisable(camstate, kpxvidstate);
    }

    void setMuiConstraints(CameraState camstate, Kpxvidstate kpxvidstate)
    {
		SiliconImaging1280State tempcamstate = (SiliconImaging1280State) camstate;

		// Both rate fields share one range, from 0.001 up to the maxframerate that
		// cameraToFormatAndWidgets derives from AOI size, pixel clock and exposure.
		ni_framerate.setConstraintsAndFix(new MoiConstraintDblFreq(0.001, adjstate.maxframerate));
		ni_trigerate.setConstraintsAndFix(new MoiConstraintDblFreq(0.001, adjstate.maxframerate));

		// The stored rate is clamped the same way: with maxframerate 21.4, a rate of 30 becomes
		// 21.4 and 0.0005 becomes 0.001.
		adjstate.framerate =
			Math.min(adjstate.maxframerate, Math.max(0.001, adjstate.framerate));

		super.setMuiConstraints(camstate,kpxvidstate);
    }
    
    //copy from internal to camera and widgets
    void formatToCameraAndWidgets(CameraState camstate, Kpxvidstate kpxvidstate)
    {
        // Decodes a saved or loaded format back into the camera state and adjstate; the widgets
        // are refreshed later from these fields.
        SiliconImaging1280State tempcamstate = (SiliconImaging1280State) camstate;

        //camera shutter mode, if recorded in the format
        if (kpxvidstate.vidformat.fgcamdope[0] != 0 &&
            lst_videoMode.hasItem(kpxvidstate.vidformat.fgcamdope[0]))
        {
            // Only a code that the video mode list contains is accepted, so a zero or unknown code
            // keeps the current mode.
            tempcamstate.videoMode = kpxvidstate.vidformat.fgcamdope[0];
        }
        
        //set camera state ROI
        tempcamstate.aoiHeight = kpxvidstate.vidformat.yviddim[1] *
            (tempcamstate.subsample & 0xFF);
        // Viewed dimensions are multiplied back by the subsample factors, taken from the low byte
        // for y and the high byte for x. Example: xviddim 640 with subsample 0x0201 gives aoiWidth
        // 1280.
        tempcamstate.aoiWidth = kpxvidstate.vidformat.xviddim[1] *
            (tempcamstate.subsample>>8);
            
       //camera pixel bits 
        adjstate.bits = kpxvidstate.vidformat.dat.pixbits[0][0][0];
        
        // The pixel clock is kept in the format as a ratio in MHz; cameraToFormatAndWidgets writes
        // it as pixelclk*1000 over 1000, so 40000/1000 reads back as 40.0. If either part is zero,
        // pixelclk is left unchanged.
        if (kpxvidstate.vidformat.is.pixelclkfreq[0] != 0 &&
            kpxvidstate.vidformat.is.pixelclkfreq[1] != 0)
        {
            tempcamstate.pixelclk =
                ((double)kpxvidstate.vidformat.is.pixelclkfreq[0]/
                kpxvidstate.vidformat.is.pixelclkfreq[1]);        
        }

        //camera trigger
        switch (kpxvidstate.xcdxxformat.PRINC & 0x13)
        {   
            // Decodes PRINC bits 0, 1 and 4 back into trigger and mode.
            case 0x0: adjstate.triginput = 98; adjstate.trigmode = 115; break;
            // All eight combinations of the three masked bits are handled, so the trigger input
            // and mode are always overwritten here.
            case 0x3:
            case 0x1: adjstate.triginput = 43; adjstate.trigmode = 115; break;
            case 0x2: //fall through
            // Bit 1 alone, or bit 1 with bit 4, decodes as no trigger input with Continuous
            // pulses.
            case 0x12: adjstate.triginput = 110; adjstate.trigmode = 99; break;
            case 0x10: adjstate.triginput = 120; adjstate.trigmode = 115; break;
            // Example: 0x13 (bits 0, 1 and 4) decodes as Falling Edge with Single Shot, which is
            // the value widgetsToCameraAndFormat writes for a falling edge.
            case 0x13:
            case 0x11: adjstate.triginput = 45; adjstate.trigmode = 115; break;
        }
        
        // Converts the stored exposure and frame counts back to a rate, using the same
        // 1024/camclock count length as ratecalc, doubled once per halving in PRINC bits 7..9.
        // Example: 390 + 2214 counts at 25.6 µs with no halving give about 15 fps. A zero sum
        // leaves framerate unchanged.
        if (tempcamstate.pixelclk != 0.0)
        {
        	double internalperiod = 1024.0/adjstate.camclock;
        	// The 0xFFFF masks recover the unsigned 16-bit counts that ratecalc stored through
        	// short casts.
        	int exposureline = kpxvidstate.xcdxxformat.exsync & 0xFFFF;
        	int frameline = kpxvidstate.xcdxxformat.prin & 0xFFFF;
        	int exposuremult = (kpxvidstate.xcdxxformat.PRINC & 0x0380)>>7;
        	double exposureperiod = exposureline*internalperiod*(1<<exposuremult); 
        	double frameperiod = frameline*internalperiod*(1<<exposuremult);
        	if (exposureperiod + frameperiod != 0.0)
        		adjstate.framerate = 1.0/(exposureperiod + frameperiod);
        }
        
        // The field periodicity is recomputed from the trigger settings just decoded.
        framemode(kpxvidstate);

        // The superclass runs first, then the serial stream is rebuilt so the format carries the
        // current camera commands.
        super.formatToCameraAndWidgets(camstate,kpxvidstate);
        uploadCameraToFormat(camstate,kpxvidstate);
    }
    
    //copy from camera and widgets to internal
    void cameraToFormatAndWidgets(CameraState camstate, Kpxvidstate kpxvidstate)
    {
        SiliconImaging1280State tempcamstate = (SiliconImaging1280State) camstate;
        // Inverse of the AOI step in formatToCameraAndWidgets. Example: aoiHeight 1024 with y
        // subsample 2 gives yviddim 512, and integer division drops any remainder.
        kpxvidstate.vidformat.yviddim[1] = tempcamstate.aoiHeight/
            (tempcamstate.subsample & 0xFF);
        kpxvidstate.vidformat.xviddim[1] = tempcamstate.aoiWidth/
            (tempcamstate.subsample>>8);
    
        // The pixel clock in MHz is stored as a rounded count over 1000; 40.0 becomes 40000/1000.
        kpxvidstate.vidformat.is.pixelclkfreq[0] = IntX.round(tempcamstate.pixelclk*1000.0);
        kpxvidstate.vidformat.is.pixelclkfreq[1] = 1000;

    	// camclock is in Hz and sets the length of the 1024-clock count that ratecalc uses; 50 MHz
    	// gives 20.48 µs per count.
    	adjstate.camclock = tempcamstate.pixelclk*1E06;
        
    	// Line period is the AOI width plus 150 clocks. Example: width 1280 at 40 MHz gives
    	// 1430/40e6 = 35.75 µs.
    	adjstate.hperiod = (tempcamstate.aoiWidth+150)/
			tempcamstate.pixelclk/1E06;
    	// The maximum rate allows AOI height plus one lines and the exposure, which is in
    	// milliseconds. With 35.75 µs lines, height 1024 and exposure 10 ms it is
    	// 1/(0.03664+0.01), about 21.4 fps.
    	adjstate.maxframerate = 1.0/(adjstate.hperiod*(tempcamstate.aoiHeight+1) + tempcamstate.exposure/1000.0);

        //set trigger
        if (tempcamstate.videoMode == 99)
        {
            // Rolling mode forces Single Shot with no trigger input and clears PRINC bits 0 and 1.
            adjstate.trigmode = 115;
            adjstate.triginput = 110;
            
            kpxvidstate.xcdxxformat.PRINC &= ~0x3;
        }
	  
	  else
	  {
	    // Triggered mode clears only bit 3 and leaves the encoded trigger bits as they are.
	    kpxvidstate.xcdxxformat.PRINC &= ~0x08 ;
	  }

    	// Counts and rate are recomputed from the new clock and limits before the video mode is
    	// recorded.
    	ratecalc(camstate,kpxvidstate);

      	// The video mode is recorded in the format so that formatToCameraAndWidgets can restore
      	// it.
      	kpxvidstate.vidformat.fgcamdope[0] = tempcamstate.videoMode;
        
        super.cameraToFormatAndWidgets(camstate,kpxvidstate);
	uploadCameraToFormat(camstate,kpxvidstate);
    }
    
    //copy from widgets to camera and internal
    void widgetsToCameraAndFormat(CameraState camstate, Kpxvidstate kpxvidstate,
        Object mui)
    {
        SiliconImaging1280State tempcamstate = (SiliconImaging1280State) camstate;
        
//on camera model change, take defaults for that model
        if (mui == lst_cameramodel)
        {
	    // When the camera model changes, the matching submodel is set on a blank device info, and
	    // the library's default format for it supplies the Bayer settings, color space, data
	    // layout and offsets. A library error is logged and the current values are kept.
	    if (pxlib != null) {
		try {
		    Kpxvidstate defvidstate = new Kpxvidstate();
		    Kpxdevinfo kpxdevinfo = new Kpxdevinfo();
		    kpxdevinfo.model = model;
		    switch (adjstate.cameraAndPixelFormat) {
		    case 1:
		      kpxdevinfo.submodel =
			7173;
		      break;

		    case 67:
		      kpxdevinfo.submodel =
			7174;
		      break;
		   }
		   pxlib.initStateCopy(
			0,
			0,
			defvidstate,
			kpxdevinfo,
			"default",
			31232);
		    kpxvidstate.vidimage.bp =
			defvidstate.vidimage.bp;
		    // The superclass Bayer algorithm takes the value from the new defaults, so its widget
		    // follows the model change.
		    captadjparms.bayeralg =
			kpxvidstate.vidimage.bp.arg[0];
		    kpxvidstate.vidimage.cs =
			defvidstate.vidimage.cs;
		    kpxvidstate.vidformat.dat =
			defvidstate.vidformat.dat;
		    kpxvidstate.vidformat.xvidoffset =
			defvidstate.vidformat.xvidoffset;
		    kpxvidstate.vidformat.yvidoffset =
			defvidstate.vidformat.yvidoffset;
		} catch (JpxerrnoException e){
		    ErrLog.post(this, e);
		}
	    }
	}
        
//update camera and internal with current input
        kpxvidstate.vidformat.dat.pixbits[0][0][0] = adjstate.bits;
	    // Both pixbits entries receive the chosen depth.
	    kpxvidstate.vidformat.dat.pixbits[0][0][1] = adjstate.bits;
        
        // Set packed bit resolution
        if (adjstate.bits > 8) {
	  // Above 8 bits, pixmems is 2, or 0x1003 when 12-bit packing is chosen on a board that passes
	  // fpgaCL2E1Series, and the x alignment entries are 2. At 8 bits pixmems is 1 and the
	  // alignment is 4. aoiToWidgetsAndCameraAndFormat rounds AOI x positions to xdatdim[3].
	  kpxvidstate.vidformat.dat.pixmems[0] = 2  ;
	  kpxvidstate.vidformat.xviddim[3] = 2  ;
	  kpxvidstate.vidformat.xdatdim[3] = 2  ;
          if((fpgaCL2E1Series(model)) &&
	     (adjstate.bitpack == 12)) {
	       kpxvidstate.vidformat.dat.pixmems[0] = 0x1003 ;
	       kpxvidstate.vidformat.xviddim[3] = 2  ;
	       kpxvidstate.vidformat.xdatdim[3] = 2  ;
	  }
	  
        } else {
	  kpxvidstate.vidformat.dat.pixmems[0] = 1  ;
	  kpxvidstate.vidformat.xviddim[3] = 4  ;
	  kpxvidstate.vidformat.xdatdim[3] = 4  ;
	    
        }
        
//check for single trigger completion
        kpxvidstate.xcdxxformat.PRINC &= 0x0008;
        // PRINC was just reduced to bit 3 alone and prin is cleared, so the trigger bits and
        // halving count below are rebuilt from scratch on every call.
        kpxvidstate.xcdxxformat.prin = 0;
        
	if (mui == lst_triggerinput && pxlib != null)
        {
	  // These follow-ups run only when the trigger list itself fired. Any input other than None
	  // forces Single Shot, and Camera Direct also clears bits 0 and 1 and sets bit 4.
	  if (adjstate.triginput != 110) {
              adjstate.trigmode = 115;
	  }
            if (adjstate.triginput == 120) {
                adjstate.trigmode = 115;
                kpxvidstate.xcdxxformat.PRINC &= ~0x3;
                kpxvidstate.xcdxxformat.PRINC |= 0x10;
            }
        }
        
        // Choosing Continuous on the radios resets the input to None.
        if (mui == dox_mode && pxlib != null &&
            adjstate.trigmode == 99)
        {
            adjstate.triginput = 110;
        }


        //set exposure and frame period, trigger and rollingmode
        if (adjstate.trigmode == 99) {
            // Continuous sets bit 1, and the switch then adds the input bits. Example: Rising Edge
            // ends as 0x3, Falling Edge as 0x13, and None with Continuous as 0x2;
            // formatToCameraAndWidgets decodes these same values.
            kpxvidstate.xcdxxformat.PRINC |= 0x2;
        }
        
        // An unknown input code leaves PRINC with only the bits already set above.
        switch (adjstate.triginput) {
            case 120: //camera direct
                kpxvidstate.xcdxxformat.PRINC &= ~0x1;
                kpxvidstate.xcdxxformat.PRINC &= ~0x2;
                kpxvidstate.xcdxxformat.PRINC |= 0x10 ;
                break;
            case 98: //snap button
                kpxvidstate.xcdxxformat.PRINC &= ~0x1;
                kpxvidstate.xcdxxformat.PRINC &= ~0x2;
                break;
            case 45: //falling edge
            case 43: //rising edge
                kpxvidstate.xcdxxformat.PRINC |= 0x2;
                kpxvidstate.xcdxxformat.PRINC |= 0x1;
                if (adjstate.triginput == 43) {
                    kpxvidstate.xcdxxformat.PRINC &= ~0x10;
                }
                else {
                    kpxvidstate.xcdxxformat.PRINC |= 0x10;
                }
                break;
            case 110: //none
                kpxvidstate.xcdxxformat.PRINC &= ~0x1 ;
                break;
            default:
                break;
        }
        
    	// Counts and halving bits are written after the trigger bits, because ratecalc clears only
    	// bits 7 to 9 and ORs its value into them.
    	ratecalc(camstate,kpxvidstate);
        
         
        super.widgetsToCameraAndFormat(camstate,kpxvidstate,mui);
        uploadCameraToFormat(camstate,kpxvidstate);
    }
    
    /**
     * Clears the count fields and halving bits. In Triggered mode with a known pixel clock, it
     * turns exposure and the requested rate into counts of 1024 camera clocks; in every other case
     * both counts stay at 1 with no halving.
     */
    private void ratecalc(CameraState camstate, Kpxvidstate kpxvidstate)
    {
    	SiliconImaging1280State tempcamstate = (SiliconImaging1280State) camstate;

    	kpxvidstate.xcdxxformat.PRINC &= ~0x380;
    	kpxvidstate.xcdxxformat.prin &= ~0xFFFF;
    	kpxvidstate.xcdxxformat.EXSYNC &= ~0;
    	kpxvidstate.xcdxxformat.exsync &= ~0xFFFF;

    	double exposureline = 1;
    	double frameline = 1;
    	int exposuremult = 0;
    	
    	if (tempcamstate.videoMode == 115 &&
    			tempcamstate.pixelclk != 0.0)
    	{
    		// Example at 40 MHz (25.6 µs per count), exposure 100 ms and rate 15: exposureline is
    		// 3906.25 and frameline comes out negative, so it is raised to an AOI height of 1024
    		// and the rate becomes 1/((1024+3906.25)*25.6e-6), about 7.9 fps.
    		double internalperiod = 1024/adjstate.camclock;

    		exposureline = (tempcamstate.exposure/1000.0)/internalperiod;
    		frameline = 1/(internalperiod*adjstate.framerate)-exposureline;
	  
    		// The frame count never falls below the AOI height, which caps the rate, and the
    		// adjusted rate is written back to adjstate.
    		frameline = Math.max(frameline,tempcamstate.aoiHeight);
    		adjstate.framerate = 1/((frameline+exposureline)*internalperiod);

    		//halve both counts until they fit in 16 bits, up to 7 times
    		while (exposuremult < 7 && ((int)exposureline > 65535 || (int)frameline > 65535))
    		{
    			// Example: rate 0.5 fps with exposure 10 ms gives about 390.6 and 77734 counts.
    			// One halving yields 195.3 and 38867 with exposuremult 1, so PRINC gets 0x80.
    			exposureline /= 2;
    			frameline /= 2;
    			exposuremult++;
    		}
    		// The loop above halves at most seven times. The field shifted into bits 7–9 holds
    		// at most 7, so at 7 both counts are clamped to 16 bits.
    		if (exposuremult >= 7)
    		{
    			exposuremult = 7;
    			exposureline = Math.min(exposureline,65535);
    			frameline = Math.min(frameline,65535);
    		}
    		
    	}
    	
    	// Both counts are at least 1 in every mode. The short casts keep the low 16 bits, which
    	// formatToCameraAndWidgets reads back through a 0xFFFF mask.
    	frameline = Math.max(frameline,1);
    	exposureline = Math.max(exposureline,1);
    	kpxvidstate.xcdxxformat.exsync = (short)exposureline;
    	kpxvidstate.xcdxxformat.prin = (short)frameline;
    	
    	kpxvidstate.xcdxxformat.PRINC |= exposuremult <<7;

  	// The adjusted rate is stored in the format as a ratio, and the field periodicity is refreshed
  	// from the new PRINC.
  	kpxvidstate.vidformat.is.framerate = IntX.doubleToRatio(adjstate.framerate, 0x40000000,0);
  	framemode(kpxvidstate);
    }

    /**
     * In Triggered mode, chooses the field periodicity from PRINC and the trigger mode: bit 0 with
     * Continuous gives 8, bit 0 with Single Shot gives 2, bit 1 without bit 0 gives 1, and neither
     * bit gives 4. Bit 0 with any other trigger mode leaves the value unchanged.
     */
    private void framemode(Kpxvidstate kpxvidstate)
    {
        // Reads the dialog's own camstate field, not a state passed by the caller.
        SiliconImaging1280State tempcamstate = (SiliconImaging1280State)camstate;
        if ((kpxvidstate.xcdxxformat.PRINC&0x1) == 1 && adjstate.trigmode ==
            99 &&
           tempcamstate.videoMode ==
            115 )
        {
            kpxvidstate.vidformat.is.fieldperiodicity = 8;
        }
        else if ((kpxvidstate.xcdxxformat.PRINC&0x1) == 1 && adjstate.trigmode ==
            115 &&
           tempcamstate.videoMode ==
            115 )
        {
            kpxvidstate.vidformat.is.fieldperiodicity = 2;
        }
        else if ((kpxvidstate.xcdxxformat.PRINC&0x3) == 2 &&
           tempcamstate.videoMode ==
            115 )
        {
            kpxvidstate.vidformat.is.fieldperiodicity = 1;
        }
        else if ((kpxvidstate.xcdxxformat.PRINC&0x3) == 0 &&
           tempcamstate.videoMode ==
            115 )
        {
            kpxvidstate.vidformat.is.fieldperiodicity = 4;
        }
        // Rolling mode or Camera Direct input overrides every case above with 1.
        if (tempcamstate.videoMode == 99 ||
            adjstate.triginput == 120)
        {
            kpxvidstate.vidformat.is.fieldperiodicity = 1;
        }
    }
    
    //copy from ROI status panel to widgets, camera, and internal state
    protected void aoiToWidgetsAndCameraAndFormat(CameraState camstate,
        Kpxvidstate kpxvidstate,
        Jpxywindow imageview, Jpxywindow datwin, Jpxywindow imagewin)
    {
        SiliconImaging1280State tempcamstate = (SiliconImaging1280State) camstate;

        // subsample packs the x factor in the high byte and the y factor in the low byte.
        int xsub = tempcamstate.subsample>>8;
        int ysub = tempcamstate.subsample & 0xFF;

        // With no window, the AOI resets to the full sensor size.
        if (imagewin == null)
        {
            tempcamstate.aoiLeft = 0;
            tempcamstate.aoiTop = 0;
	    tempcamstate.aoiWidth = SiliconImaging1280State.MAXWIDTH;
	    tempcamstate.aoiHeight = SiliconImaging1280State.MAXHEIGHT;
        }
        else
        {
            // The alignment step is the lcm of the subsample, 2 and the format's dimension
            // alignment. Example: x subsample 1 with xdatdim[3] 4 gives 4, so a window at nwx 101
            // with width 1001 becomes aoiLeft 100 and aoiWidth 1000; width and height never drop
            // below one step.
            int xcd = IntX.lcm(IntX.lcm(xsub, 2), Math.max(1, kpxvidstate.vidformat.xdatdim[3]));
            int ycd = IntX.lcm(IntX.lcm(ysub, 2), Math.max(1, kpxvidstate.vidformat.ydatdim[3]));

            tempcamstate.aoiLeft = (xsub*imagewin.nwx/xcd)*xcd;
            tempcamstate.aoiTop = (ysub*imagewin.nwy/ycd)*ycd;
            tempcamstate.aoiWidth = Math.max(xcd, (xsub*imagewin.xdim()/xcd)*xcd);
            tempcamstate.aoiHeight = Math.max(ycd, (ysub*imagewin.ydim()/ycd)*ycd);
        }
      
        kpxvidstate.vidres.x.setmaxdatsamples = 3 ;
        kpxvidstate.vidres.x.setmaxvidsamples = 3 ;

        kpxvidstate.vidres.y.setmaxdatsamples = 3 ;
        kpxvidstate.vidres.y.setmaxvidsamples = 3 ;
        
        // Viewed dimensions are the AOI divided by the subsample factors, as in
        // cameraToFormatAndWidgets.
        kpxvidstate.vidformat.yviddim[1] = tempcamstate.aoiHeight/ysub;
        kpxvidstate.vidformat.xviddim[1] = tempcamstate.aoiWidth/xsub;
        
        // The camera panel's constraints are reapplied to the new AOI, keyed by its AOI height
        // field, before the serial stream is rebuilt.
        pan_camctrl.setStateConstraints(pan_camctrl.ni_aoiHeight, tempcamstate);
        
        uploadCameraToFormat(camstate,kpxvidstate);
    }
    
    protected boolean isCaptureSubEnabled(CameraState camstate,
        Kpxvidstate kpxvidstate)
    {
        SiliconImaging1280State tempcamstate = (SiliconImaging1280State) camstate;
        // Returns true only when both video and data samples equal the full sensor width and
        // height.
        if (kpxvidstate.vidres.x.vidsamples ==
        	SiliconImaging1280State.MAXWIDTH &&
            kpxvidstate.vidres.x.datsamples ==
            SiliconImaging1280State.MAXWIDTH &&
            kpxvidstate.vidres.y.vidsamples ==
            SiliconImaging1280State.MAXHEIGHT &&
            kpxvidstate.vidres.y.datsamples ==
            SiliconImaging1280State.MAXHEIGHT)
        {
            return(true);
        }
        else
        {
            return(false);
        }
    }
    
    protected boolean isCaptureAllEnabled(CameraState camstate,
        Kpxvidstate kpxvidstate)
    {
        SiliconImaging1280State tempcamstate = (SiliconImaging1280State) camstate;
        // Returns true only when the sampled size equals the viewed dimensions and at least one
        // sample field differs from the full sensor size.
        if (kpxvidstate.vidres.x.vidsamples ==
            kpxvidstate.vidformat.xviddim[1] &&
            kpxvidstate.vidres.y.vidsamples ==
            kpxvidstate.vidformat.yviddim[1]  )
        {
            if(kpxvidstate.vidres.x.vidsamples == SiliconImaging1280State.MAXWIDTH &&
            kpxvidstate.vidres.x.datsamples ==
            SiliconImaging1280State.MAXWIDTH &&
            kpxvidstate.vidres.y.vidsamples ==
            SiliconImaging1280State.MAXHEIGHT &&
            kpxvidstate.vidres.y.datsamples ==
            SiliconImaging1280State.MAXHEIGHT)
            {
                return(false);
            }
            else
            {
                return(true);
            }
        }
        else
        {
            return(false);
        }
    }

    //handle widget actions
    public void muiAction(Object mui, Object value, Object extra)
    {
        // Video mode changes go to the camera panel's own list and action, then return without the
        // common handling.
        if (mui == lst_videoMode) {
            pan_camctrl.lst_videoMode.updateVar(lst_videoMode.getTheVar().get());
            pan_camctrl.muiAction(pan_camctrl.lst_videoMode, null);
            return;
        }
        // Any other input widget is read into adjstate before the common handling in muiAction1.
        if (mui instanceof MuiInput) {
           getMuiInput(mui);
        
        }
        super.muiAction1(mui, value);
    }
    
    private void uploadCameraToFormat(CameraState camstate,
        Kpxvidstate kpxvidstate)
    {
        SiliconImaging1280State tempcamstate = (SiliconImaging1280State) camstate;
        try
        {
            // The stream is placed after the reset, transmit-EOT, receive-EOT and init sections of
            // cntldata8, and its length is recorded in cntlcntadj.
            byte[] datastream = pan_camctrl.getUploadDataStream();
            System.arraycopy(datastream, 0,
                 kpxvidstate.camcntl.cntldata8,
                 kpxvidstate.camcntl.cntlcntreset +
                 kpxvidstate.camcntl.cntlcntxmteot +
                 kpxvidstate.camcntl.cntlcntrcveot +
                 kpxvidstate.camcntl.cntlcntinit,
                 datastream.length);
            kpxvidstate.camcntl.cntlcntadj = datastream.length;

            // Timeout and retries are only ever raised here, and retries end up at least one more
            // than the panel's count.
            kpxvidstate.camcntl.cntlrcvtout =
                Math.max(kpxvidstate.camcntl.cntlrcvtout, 
                pan_camctrl.getUploadDataTimeout());
            kpxvidstate.camcntl.cntlretries =
                Math.max(kpxvidstate.camcntl.cntlretries, 
                pan_camctrl.getUploadDataRetries()+1);
        }
        catch (ArrayIndexOutOfBoundsException aioobe)
        {
            // A stream too long for cntldata8 ends in the bounds exception from arraycopy, and
            // cntlcntadj keeps its old value because it is set after the copy.
            ErrLog.postError(this, mesgCamDataNotFit);
        }
	catch(SerialControlException sce) {
	    ErrLog.post(this, sce);
        }
    }
    
    void downloadFormatToCamera(CameraState camstate,
        Kpxcamcntl kpxcntl)
    {
        // Only when cntlmode is 4 and an adjust section exists is the stored stream copied out,
        // from the same offset used for the upload, and handed to the camera panel.
        if (kpxcntl.cntlmode ==
            4  &&
            kpxcntl.cntlcntadj != 0)
        {
            try {
                byte[] pmem = new byte[kpxcntl.cntlcntadj];
                System.arraycopy(kpxcntl.cntldata8,
                  kpxcntl.cntlcntreset +
                  kpxcntl.cntlcntxmteot +
                  kpxcntl.cntlcntrcveot +
                  kpxcntl.cntlcntinit,
                  pmem, 0, pmem.length);
                pan_camctrl.setUploadDataStream(pmem);
		   }
		   catch (SerialControlException sce) {
		    ErrLog.post(this, sce);
		   }
           
        }
    }

    ////////////////////////////////////////////////////////////////////////
    //inner class: class for white balance panel
    ////////////////////////////////////////////////////////////////////////

    static class WhiteBalance2Panel extends PIXCIDXXWhiteBalance3Panel {
        private final PIXCIDXXSiliconImaging1280Adjust2 owner;

    	/**
    	 * Option bit 0x1000 is added to whatever options the caller passes before the superclass
    	 * receives them.
    	 */
    	public WhiteBalance2Panel(  //constructor
            PIXCIDXXSiliconImaging1280Adjust2 owner,
    			CameraControlPanel campane, Kpxlib kpxlib, VideoImageObj imageobj, ImageVorkerVideo imagevorker,
    			PIXCIDXXWhiteBalanceParms parms, int options) {
    		//call superclass constructor
    		super   (campane, kpxlib, imageobj, imagevorker, parms, options | 0x1000);
            this.owner = owner;
    	}
    	
        // Fills in the mode settings for the given mode index;
        // returns false if the index is out of range
    	protected boolean enumModeParms(int indx, PIXCIDXXWhiteBalanceParms.WBC mode) {
    		// A result of -1 ends the enumeration with false. Otherwise the camera color,
    		// illuminant and Bayer pattern are taken from bits 16–23, 8–15 and 0–7.
    		if(indexToTriplet(indx) == -1)
    			return(false);

    		int camcolor = (indexToTriplet(indx)>>16)&0x0FF;
    		int illum = (indexToTriplet(indx)>>8)&0x0FF;
    		int pattern = (indexToTriplet(indx)>>0)&0x0FF;

    		mode.vidimage = new Kpxvidimage();

    		// Here we establish GUI listing order
    		if((options & 0x200) == 0) {
    			// With option 0x200 clear, pattern indexes 0 to 4 pick the Bayer argument; any
    			// other pattern keeps the value that the new Kpxvidimage holds.
    			switch(pattern) {
    			case 0: mode.vidimage.bp.arg[0] = 27;
    			break;
    			case 1: mode.vidimage.bp.arg[0] = 51;
    			break;
    			case 2: mode.vidimage.bp.arg[0] = 15;
    			break;
    			case 3: mode.vidimage.bp.arg[0] = 18;
    			break;
    			case 4: mode.vidimage.bp.arg[0] = 0;
    			break;
    			}
    		}

    		mode.vidimage.cs.mode = 0;
    		// The case key combines camera color and illuminant as camcolor*_ncqmodes()+illum.
    		// Example: if _ncqmodes() returned 2, camcolor 1 with illum 1 would give 3, which is
    		// case 2's settings with color space mode 1.
    		switch(camcolor*_ncqmodes()+illum) {
    		// odd index: same settings as the next lower index, with color space mode 1
    		case 3:	mode.vidimage.cs.mode = 1;
    		case 2:	mode.vidimage.cs.order = 1;
    		mode.vidimage.wb.mode = 3;
    		mode.vidimage.wb.brightreference[0][0] = 4301; 
    		mode.vidimage.wb.brightreference[0][1] = 4158; 
    		mode.vidimage.wb.brightreference[0][2] = 3136; 
    		mode.vidimage.wb.brighttarget[0][0] = 4068; 
    		mode.vidimage.wb.brighttarget[0][1] = 4100; 
    		mode.vidimage.wb.brighttarget[0][2] = 4036; 
    		mode.vidimage.wb.darkreference[0][0] = 0;
    		mode.vidimage.wb.darkreference[0][1] = 0;
    		mode.vidimage.wb.darkreference[0][2] = 0;
    		mode.vidimage.wb.gamma[0][0] = 750;
    		mode.ccintorgb[1][1] = 1.8292156862745097;
    		mode.ccintorgb[1][2] = -0.6890196078431372;
    		mode.ccintorgb[1][3] = -0.19058823529411764;
    		mode.ccintorgb[1][4] = 0.0;
    		mode.ccintorgb[2][1] = -0.5172549019607843;
    		mode.ccintorgb[2][2] = 2.622156862745098;
    		mode.ccintorgb[2][3] = -1.080392156862745;
    		mode.ccintorgb[2][4] = 0.0;
    		mode.ccintorgb[3][1] = 0.06843137254901961;
    		mode.ccintorgb[3][2] = -1.6409803921568626;
    		mode.ccintorgb[3][3] = 2.578627450980392;
    		mode.ccintorgb[3][4] = 0.0;
    		mode.saturation = 100;
    		break;

    		case 5:	mode.vidimage.cs.mode = 1;
    		case 4:	mode.vidimage.cs.order = 1;
    		mode.vidimage.wb.mode = 3;
    		mode.vidimage.wb.brightreference[0][0] = 4528; 
    		mode.vidimage.wb.brightreference[0][1] = 4045; 
    		mode.vidimage.wb.brightreference[0][2] = 2836; 
    		mode.vidimage.wb.brighttarget[0][0] = 4068; 
    		mode.vidimage.wb.brighttarget[0][1] = 4036; 
    		mode.vidimage.wb.brighttarget[0][2] = 4100; 
    		mode.vidimage.wb.darkreference[0][0] = 0;
    		mode.vidimage.wb.darkreference[0][1] = 0;
    		mode.vidimage.wb.darkreference[0][2] = 0;
    		mode.vidimage.wb.gamma[0][0] = 700;
    		mode.ccintorgb[1][1] = 1.6388235294117648;
    		mode.ccintorgb[1][2] = -0.6831372549019608;
    		mode.ccintorgb[1][3] = 0.05764705882352941;
    		mode.ccintorgb[1][4] = 0.0;
    		mode.ccintorgb[2][1] = -0.4772549019607843;
    		mode.ccintorgb[2][2] = 1.6641176470588235;
    		mode.ccintorgb[2][3] = -0.19215686274509805;
    		mode.ccintorgb[2][4] = 0.0;
    		mode.ccintorgb[3][1] = -0.1776470588235294;
    		mode.ccintorgb[3][2] = -1.526470588235294;
    		mode.ccintorgb[3][3] = 2.696078431372549;
    		mode.ccintorgb[3][4] = 0.0;
    		mode.saturation = 100;
    		break;

    		case 7:	mode.vidimage.cs.mode = 1;
    		case 6:	mode.vidimage.cs.order = 1;
    		mode.vidimage.wb.mode = 3;
    		mode.vidimage.wb.brightreference[0][0] = 5230; 
    		mode.vidimage.wb.brightreference[0][1] = 3928; 
    		mode.vidimage.wb.brightreference[0][2] = 2359; 
    		mode.vidimage.wb.brighttarget[0][0] = 4123; 
    		mode.vidimage.wb.brighttarget[0][1] = 4155; 
    		mode.vidimage.wb.brighttarget[0][2] = 4091; 
    		mode.vidimage.wb.darkreference[0][0] = 0;
    		mode.vidimage.wb.darkreference[0][1] = 0;
    		mode.vidimage.wb.darkreference[0][2] = 0;
    		mode.vidimage.wb.gamma[0][0] = 750;
    		mode.ccintorgb[1][1] = 0.984423076923077;
    		mode.ccintorgb[1][2] = 0.4807692307692308;
    		mode.ccintorgb[1][3] = -0.49884615384615383;
    		mode.ccintorgb[1][4] = 0.0;
    		mode.ccintorgb[2][1] = -0.9238461538461539;
    		mode.ccintorgb[2][2] = 2.983076923076923;
    		mode.ccintorgb[2][3] = -1.031923076923077;
    		mode.ccintorgb[2][4] = 0.0;
    		mode.ccintorgb[3][1] = -0.20288461538461539;
    		mode.ccintorgb[3][2] = -2.7275;
    		mode.ccintorgb[3][3] = 3.8778846153846156;
    		mode.ccintorgb[3][4] = 0.0;
    		mode.saturation = 100;
    		break;

    		// Any other combination gets color space mode 0, gamma 750, full saturation and an
    		// identity correction matrix, with no white-balance references set here.
    		default:
    			mode.vidimage.cs.mode = 0;
    		mode.vidimage.cs.order = 1;

    		mode.vidimage.wb.mode = 3;
    		mode.vidimage.wb.gamma[0][0] = 750;

    		mode.saturation = 100;

    		PIXCIDXXWhiteBalance2Panel.setIdentity(mode.ccintorgb);
    		break;
    		}

    		// While white balance is on, the color correction matrix is copied into the color
    		// space matrix as well; every branch above sets wb.mode to 3.
    		if(mode.vidimage.wb.mode != 0) {
    			LinearAlgebra.copy(mode.ccintorgb, mode.csintorgb);
    		}

    		// Gamma, offset, target standardized through colors
    		for(int color=0; color<2; color++) {
    			// Only color rows 0 and 1 are filled from row 0's values, and gamma takes entry
    			// [0][0] for all three channels.
    			mode.vidimage.wb.gamma[color][2] =
    				mode.vidimage.wb.gamma[color][1] =
    					mode.vidimage.wb.gamma[color][0] = mode.vidimage.wb.gamma[0][0];

    			mode.vidimage.wb.darkreference[color][0] = mode.vidimage.wb.darkreference[0][0];
    			mode.vidimage.wb.darkreference[color][1] = mode.vidimage.wb.darkreference[0][1];
    			mode.vidimage.wb.darkreference[color][2] = mode.vidimage.wb.darkreference[0][2];

    			mode.vidimage.wb.brighttarget[color][0] = mode.vidimage.wb.brighttarget[0][0];
    			mode.vidimage.wb.brighttarget[color][1] = mode.vidimage.wb.brighttarget[0][1];
    			mode.vidimage.wb.brighttarget[color][2] = mode.vidimage.wb.brighttarget[0][2];

    			mode.vidimage.wb.brightreference[color][0] = mode.vidimage.wb.brightreference[0][0];
    			mode.vidimage.wb.brightreference[color][1] = mode.vidimage.wb.brightreference[0][1];
    			mode.vidimage.wb.brightreference[color][2] = mode.vidimage.wb.brightreference[0][2];
    		}

    		return(true);
    	}
    } // WhiteBalance2Panel

    
    
    ////////////////////////////////////////////////////////////////////////
    //inner class: class for AGC panel
    ////////////////////////////////////////////////////////////////////////
    
    static class AGCPanel extends PIXCIDXXAGCPanel
    {
        //super panel components
        protected PIXCIDXXSiliconImaging1280Adjust2 adjust;
        
        //attributes
        protected SiliconImaging1280State cam_state;
        protected SiliconImaging1280Control cam_ctrl;
        //adjust state
        protected PIXCIDXXSI1280AGCParms parms;
        /**
         * These serial parameters supply only the channel name in the message shown when AGC is
         * switched on without a channel.
         */
        protected SerialControlParms rs232parms;
        protected MuiFlip flp_parms;
        protected MuiFlip flp_btn;
        protected MuiButton btn_advanced;
        protected MuiButton btn_standard;
        protected MuiGOnInput gon_control;
        private final PIXCIDXXSiliconImaging1280Adjust2 owner;
        
        //constructor
        public AGCPanel(
            PIXCIDXXSiliconImaging1280Adjust2 owner, 
            PIXCIDXXSiliconImaging1280Adjust2 adjust,
            SiliconImaging1280State cam_state, 
            SiliconImaging1280Control cam_ctrl,
            PIXCIDXXSI1280AGCParms parms,
            SerialControlParms rs232parms)
        {
            //call superclass constructor
            super(
                adjust.pxlib,
                adjust.imageobj,
                adjust.imagevorker,
                cam_ctrl,
                (parms != null) ? parms : 
                    ((PIXCIDXXSI1280AGCParms)PIXCIDXXSI1280AGCParms.getKeeperCopy()));
            
            this.owner = owner;

            this.adjust = adjust;
            this.cam_state = cam_state;
            this.cam_ctrl = cam_ctrl;
            this.rs232parms = rs232parms;
            // parms is read back from the superclass, so it is the object the superclass holds,
            // including the keeper copy used when null was passed.
            this.parms = (PIXCIDXXSI1280AGCParms)super.parms;
            
            MoiFrases f = new MoiFrases(this.getClass());
            
            //create controls
            gon_control = new MuiGOnInput(this, new RefIntVar(this.parms.control),
                true, 131120);
            // GAIN and EXPOSURE are tested separately as bits of parms.control in run1.
            gon_control.addItem(f, "AGC Adjusts Gain", "AGC Adjusts Gain",
                PIXCIDXXSI1280AGCParms.GAIN, PIXCIDXXSI1280AGCParms.GAIN, true);
            gon_control.addItem(f, "AGC Adjusts Exp.", "AGC Adjusts Exposure",
                PIXCIDXXSI1280AGCParms.EXPOSURE, PIXCIDXXSI1280AGCParms.EXPOSURE, true);
            gon_control.setTip(f, "AGC will operate by adjusting the camera's gain.",
                PIXCIDXXSI1280AGCParms.GAIN, PIXCIDXXSI1280AGCParms.GAIN);
            gon_control.setTip(f, "AGC will operate by adjusting the camera's exposure.",
                PIXCIDXXSI1280AGCParms.EXPOSURE, PIXCIDXXSI1280AGCParms.EXPOSURE);
            
            btn_advanced = new MuiButton(this, f, "Advanced >>", "AGC Advanced",
                MuiStyle1.intWidth, 64);
            btn_standard = new MuiButton(this, f, "<< Standard", "AGC Standard",
                MuiStyle1.intWidth, 64);
            
            //lay out panels
            MuiPanel pan_advanced = new MuiPanel(new GridBagLayout());
            
            AwtX.gridBagAdd(pan_advanced, 0, -1, 1, 1, GridBagConstraints.CENTER, lst_statistic);
            AwtX.gridBagAdd(pan_advanced, 0, -1, 1, 1, GridBagConstraints.CENTER, ni_target);
            AwtX.gridBagAdd(pan_advanced, 0, -1, 1, 1, GridBagConstraints.CENTER, lst_hysteresis);
            AwtX.gridBagAdd(pan_advanced, 0, -1, 1, 1, GridBagConstraints.CENTER, lst_aoisample);
            AwtX.gridBagAdd(pan_advanced, 0, -1, 1, 1, GridBagConstraints.CENTER, ni_accelerator);
            AwtX.gridBagAdd(pan_advanced, 0, -1, 1, 1, GridBagConstraints.CENTER, ni_updatetime);
            AwtX.gridBagAdd(pan_advanced, 0, -1, 1, 1, GridBagConstraints.CENTER, ni_updatefield);
            
            MuiBoxN center_top = new MuiBoxN(f, "", new GridBagLayout(),
                3473408);
            AwtX.gridBagAdd(center_top, 0, -1, 1, 1, GridBagConstraints.CENTER, on_mode,
                MuiStyle.getScaledVerticalInsets(0, 75));
                
            MuiBoxN pan_standard = new MuiBoxN(f, "", new GridBagLayout(),
                3473408);
            
            AwtX.gridBagAdd(pan_standard, 0, -1, 1, 1, GridBagConstraints.CENTER,
                GridBagConstraints.NONE, lst_statistic2);
            AwtX.gridBagAdd(pan_standard, 0, -1, 1, 1, GridBagConstraints.CENTER,
                GridBagConstraints.NONE, ni_target2);
            AwtX.gridBagAdd(pan_standard, 0, -1, 1, 1, GridBagConstraints.CENTER,
                gon_control, MuiStyle.getScaledVerticalInsets(50));
            
            // muiAction switches both flips together, so the button offers the page that flp_parms
            // is not showing.
            flp_btn = new MuiFlip();
            flp_btn.add("a", btn_advanced);
            flp_btn.add("s", btn_standard);
            flp_parms = new MuiFlip();
            flp_parms.add("s", pan_standard);
            flp_parms.add("a", new MuiScrollPanel(pan_advanced,
                0,
                3));

            //lay out components
            swingSetLayout(new BorderLayout());
            swingAdd(BorderLayout.NORTH, center_top);
            swingAdd(BorderLayout.CENTER, flp_parms);
            swingAdd(BorderLayout.SOUTH, new MuiBorderPanel(btn_aoi, null, null, null,
                flp_btn));
                
            // Initial active states are applied once every widget exists.
            setMuiDisable();
        }
        
        //methods

        public void dispose() {
            // Parameters are stored in the keeper before the superclass tears the panel down.
            PIXCIDXXSI1280AGCParms.setKeeper(parms);
            super.dispose();
        }

        protected void finalize() throws Throwable
        {
            super.finalize();
        }
        
        public void setMuiDisable() {
            if (gon_control != null) {
                gon_control.setActive(active, 0);
            }
            super.setMuiDisable();
        }
        
        protected void getMuiInput(Object mui)
        {
            // The gain/exposure choice is read before the superclass reads its own widgets.
            parms.control = gon_control.getTheVar().get();
            
            super.getMuiInput(mui);
        }
        
        //handle widget actions
        public void muiAction(Object mui, Object value, Object extra)
        {
            if (mui . equals (btn_advanced)) {
                flp_parms.setFlip("a");
                flp_btn.setFlip("s");
            } else
            if (mui . equals (btn_standard)) {
                flp_parms.setFlip("s");
                flp_btn.setFlip("a");
            } else
            if (mui . equals (on_mode)) {
                // Turning AGC on needs an open or offline serial channel and a mode other than
                // lite; otherwise the switch goes back to off and nothing starts.
                if (!cam_ctrl.isChannelOpenOrOffline()) {
                    ErrLog.postError(this, new Frase(StringX.format(mesgNeeds232.string(), 
                        rs232parms.guiName())));
                    on_mode.updateVar(0);
                    return;
                }
                
                if (XxapIpr.isLiteMode(true, mesgNameAGC)) {
                    on_mode.updateVar(0);
                    return;
                }
                
                setOnOff(on_mode.getTheVar().get() == 1, true);
                setMuiDisable();
            } else
                super.muiAction(mui, value, extra);
        }
        
        /**
         * One AGC step. Nothing changes while the result is within limit of the target; states are
         * read from the camera panel for the minimum, maximum and smallest step.
         */
        public void run1(double prevresult, double target, double limit, double factor)
        {
            if (Math.abs(target - prevresult) > limit) {
                SiliconImaging1280State cam_min;
                SiliconImaging1280State cam_max;
                SiliconImaging1280State cam_atom;
				double newgain, newexp;
				cam_min = cam_ctrl.getMinState(cam_state);
				cam_max = cam_ctrl.getMaxState(cam_state);
				cam_atom = cam_ctrl.getAtomState(cam_state);
				newgain = cam_state.gain;
				newexp = cam_state.exposure;

				// step direction, accelerated the farther the result is from target
				double sign = (target < prevresult) ? -1.0 : 1.0;
                // Example: target 0.5, result 0.2 and factor 1.5 give a gap of 0.3, which passes
                // all three thresholds; each multiplies by max(1, 3), for a step multiplier of 27.
                // A factor below 0.5 keeps the multiplier at 1.
                if (Math.abs(target - prevresult) >
                    0.0625) {
                    sign *= Math.max(1.0,
                    	2.0*factor);
                }
                if (Math.abs(target - prevresult) >
                    0.125) {
                    sign *= Math.max(1.0,
                    	2.0*factor);
                }
                if (Math.abs(target - prevresult) >
                    0.25) {
                    sign *= Math.max(1.0,
                        2.0*factor);
                }
				
				// To darken, gain is lowered first. Exposure is cut only if the gain could not
				// move: by one atom when expMult is set, otherwise by the larger of one atom and
				// 2.5% of the exposure, times the multiplier.
				if(sign < 0) {
					if((parms.control & PIXCIDXXSI1280AGCParms.GAIN) != 0) {
						SiliconImaging1280State cam_dec = cam_ctrl.getDecState(cam_state,-1);
						newgain = Math.max(cam_min.gain,
							Math.min(cam_max.gain, cam_dec.gain));
					}
					
					if(newgain == cam_state.gain && (parms.control & PIXCIDXXSI1280AGCParms.EXPOSURE) != 0) {
						if (cam_state.expMult != 0) {
							newexp = newexp - cam_atom.exposure ;
						}
						else {							
							newexp = newexp -
							Math.max(cam_atom.exposure, newexp*0.025)*-sign;
						}
						newexp = Math.max(cam_min.exposure,
							Math.min(cam_max.exposure,newexp));
					}
				}
				else {
					// To brighten, exposure rises first by the same rule. Gain is raised only if
					// the exposure moved by less than one atom, for example at its upper limit.
					// Example: exposure 10, atom 0.1 and multiplier 27 step by 0.25*27 = 6.75 to
					// 16.75 before clamping.
					if((parms.control & PIXCIDXXSI1280AGCParms.EXPOSURE) != 0) {
						if (cam_state.expMult != 0) {
							newexp = newexp + cam_atom.exposure ;
						}
						else {							
							newexp = newexp +
							Math.max(cam_atom.exposure, newexp*0.025)*sign;
						}
						newexp = Math.max(cam_min.exposure,
							Math.min(cam_max.exposure,newexp));
					}
					
					if(Math.abs(newexp - cam_state.exposure) <
						cam_atom.exposure &&
						(parms.control & PIXCIDXXSI1280AGCParms.GAIN) != 0) {
						SiliconImaging1280State cam_inc = cam_ctrl.getIncState(cam_state,1);
						newgain = Math.max(cam_min.gain,
							Math.min(cam_max.gain, cam_inc.gain));
					}
				}

				// The camera is written only when gain or exposure really changed, or when expMult
				// was set and the exposure differs; each write resets expMult to 0.
				if(Math.abs(newgain - cam_state.gain) > 0.0 ||
				   Math.abs(newexp - cam_state.exposure) >=
				   		cam_atom.exposure ||
				   (cam_state.expMult != 0 && 
				   newexp != cam_state.exposure)) {
					cam_state.gain = newgain;
					cam_state.exposure = newexp;
					cam_state.expMult = 0 ;
					cam_ctrl.setCameraState(cam_state,102);
				}
            }
        }
    } 
	/**
	 * Gives the name for submodels 7173 and 7174, the same codes widgetsToCameraAndFormat uses for
	 * monochrome and RGB, and an empty string for any other submodel.
	 */
	private String cameraName(int submodel)
	{
		switch (submodel) {
		case 7173:
			return("SI1280FM");
		case 7174:
			return("SI1280FRGB");
		default:
			break;
		}
		return("");
	}
	
}
