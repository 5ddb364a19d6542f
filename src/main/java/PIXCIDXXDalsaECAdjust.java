/*
 * Builds the capture adjustment dialog for the EC camera submodels 339, 340 and 341, and
 * translates settings between three places: the widgets, the adjust state (adjstate) and the frame
 * grabber's packed card.initialargs words plus the Jxcformat timing. The constructor restores the
 * per-unit state from the shared keeper, fills in the model constants, and creates the widgets and
 * the tabbed layout; dispose writes the edited state back to keeper. Base-class hooks drive the
 * flow: getMuiInput and setMuiInput move values between widgets and adjstate,
 * widgetsToCameraAndFormat encodes adjstate into the card words through ratecalc, and
 * formatToCameraAndWidgets decodes those words back. Exposure is held in milliseconds and clocks
 * in hertz.
 */
import java.awt.BorderLayout;
import java.awt.GridBagLayout;
import java.awt.GridBagConstraints;

class PIXCIDXXDalsaECAdjust
    extends XCAPCaptureAdjust2
    implements MuiInputee
{
    /**
     * One shared object whose arrays are indexed by getUnitID(), so each unit keeps its own camera
     * state, adjust state and serial parameters from one dialog instance to the next.
     */
    final PIXCIDXXDalsaECParms  keeper = PIXCIDXXDalsaECParms.keeper;
    /**
     * Selects the model constants in the constructor and whether the direction bit is encoded in
     * widgetsToCameraAndFormat.
     */
    int submodel;

	/**
	 * Bound to camstate.syncmode rather than adjstate; muiAction forwards its changes to the
	 * camera control panel's own sync-mode list.
	 */
	MuiListInput lst_syncmode;
    MuiNumInput ni_linerate;
    MuiNumInput ni_exposure;
    MuiNumInput ni_clktocam;
    MuiNumInput ni_camsclk;
    MuiNumInput ni_ydim;
	MuiListInput lst_triginput;
	MuiListInput lst_vertinput;
	MuiListInput lst_cameraclock;
	MuiListInput lst_trigprin;
	MuiListInput lst_binning;
	MuiListInput lst_gain;
	MuiListInput lst_speed;
	MuiListInput lst_direction;

    /**
     * The same object is also stored in captadjparms, so the base class and this dialog edit one
     * shared instance.
     */
    PIXCIDXXDalsaECState adjstate;
    DalsaEC11Control pan_camctrl;

    /**
     * Outer tab set (Capture, Preset); card0 is the inner capture tab set, and setMuiDisable
     * switches both to bring the exposure tab forward.
     */
    MuiCard     card;
    MuiCard     card0;
    MuiBoxN     box_exp;
    MuiBoxN     box_clk;

    public PIXCIDXXDalsaECAdjust
(       MuiFrame frame, Kpxlib kpxlib,
		VideoImageObj vobj, ImageVorkerVideo vorker, int options,
        int submodel, String modelName
)
    {
        super(frame, kpxlib, vobj, vorker, true, options);

        this.submodel = submodel;
        // Bit 0 of options forces fresh camera and adjust state. Without it, the per-unit
        // copies kept in keeper are reused.
        if ((options & 1) != 0
        ||  keeper.camstate[getUnitID()] == null
        ) {
            keeper.camstate[getUnitID()] = new DalsaEC11State();
        }
        if ((options & 1) == 0
        &&  keeper.adjstate[getUnitID()] != null
        ) {
            // The dialog works on a clone, so its edits reach keeper only when dispose copies
            // adjstate back.
            captadjparms = adjstate
                = (PIXCIDXXDalsaECState)
                    keeper.adjstate[getUnitID()].clone();
        }
        else {
            captadjparms = adjstate
                = new PIXCIDXXDalsaECState ();
        }
        // Bit 2 of options forces fresh RS-232 and Camera Link serial parameters.
        if ((options & 4) != 0
        ||  keeper.rs232parm[getUnitID()] == null
        ) {
            keeper.rs232parm[getUnitID()] = new RS232SerialControlParms();
        }
        if ((options & 4) == 0
        &&  keeper.camlinkparm[getUnitID()] != null
        ) {
            // Reused Camera Link parameters are marked open again, but only when a video object
            // exists and the camera's ctrlmode is not 'o'.
            if (vobj != null
            &&  keeper.camstate[getUnitID()].ctrlmode != 'o'
            ) {
                keeper.camlinkparm[getUnitID()].open = 1;
            }
        }
        else {
            keeper.camlinkparm[getUnitID()]
                = new KxclibCamLinkSerialControlParms(vobj != null);
        }

        // A clone again, so the camera state in keeper is replaced only in dispose.
        camstate = (DalsaEC11State)
            keeper.camstate[getUnitID()].clone();

        String cameraModel = "";
        // Every accepted submodel gets a 40 MHz camera clock, one channel of 8-bit pixels and its
        // own maximum line rate; any other value throws IllegalArgumentException before any widget
        // is built.
        switch (submodel) {
        case 339:
            adjstate.camclock = 40 * 1e6;
            adjstate.clktocam = 40;
            adjstate.trt = 0;
            adjstate.tbl = 50;
            adjstate.pixperchannel 	= 512;
            adjstate.bitperpixel 	= 8;

			adjstate.linevalid = 512;
			// Expressed per camera clock; ni_linerate multiplies it by camclock, giving 40e6 /
			// (33554432 + 54) ≈ 1.19 Hz at 40 MHz.
			adjstate.lineratemin = 1.0 / (4 * Math.pow(2, 7) * Math.pow(2, 16) + 54);
			adjstate.lineratemax = 64100;
			// Counted in camera clocks: 4 * 128 * 65536 = 33554432, matching ratecalc's 4-clock
			// count unit, at most 7 halvings and 16-bit count field; at 40 MHz this is 838.86 ms.
			adjstate.expmax = 4 * Math.pow(2, 7) * Math.pow(2, 16);

			adjstate.bin = 0;
			adjstate.channels = 1;
			adjstate.gainop = 0;
			adjstate.speedop = 0; 				//not present
			adjstate.direc = 1;

			cameraModel = "EC-11-05H40";
        break;
        case 340:
            adjstate.camclock = 40 * 1e6;
            adjstate.clktocam = 40;
            adjstate.trt = 0;
            adjstate.tbl = 50;
            adjstate.pixperchannel 	= 1024;
            adjstate.bitperpixel 	= 8;

			adjstate.linevalid = 1024;
			adjstate.lineratemin = 1.0 / (4 * Math.pow(2, 7) * Math.pow(2, 16) + 54);
			adjstate.lineratemax = 34800;
			adjstate.expmax = 4 * Math.pow(2, 7) * Math.pow(2, 16);

			adjstate.bin	= 0;
			adjstate.channels = 1;
			adjstate.gainop = 0;
			adjstate.speedop = 0; 				//not present
			adjstate.direc = 1;

			cameraModel = "EC-11-01K40";
        break;
        case 341:
            adjstate.camclock = 40 * 1e6;
            adjstate.clktocam = 40;
            adjstate.trt = 0;
            adjstate.tbl = 50;
            adjstate.pixperchannel 	= 2048;
            adjstate.bitperpixel 	= 8;

			adjstate.linevalid = 2048;
			adjstate.lineratemin = 1.0 / (4 * Math.pow(2, 7) * Math.pow(2, 16) + 54);
			adjstate.lineratemax = 17400;
			adjstate.expmax = 4 * Math.pow(2, 7) * Math.pow(2, 16);

			adjstate.bin = 0;
			adjstate.channels = 1;
			adjstate.gainop = 0;
			adjstate.speedop = 0; 				//not present
			adjstate.direc = 1;

			cameraModel = "EC-11-02K40";
        break;
        default:
            throw new IllegalArgumentException();
        }
        if (submodel == 382
        ) {
            camctrl = pan_camctrl = new DalsaEC11Control
            (   this, (DalsaEC11State) camstate,
                vobj == null
                ?   nullPxlibCameraLinkSerialControlParms()
                :   keeper.camlinkparm[getUnitID()],
                modelName,
                cameraModel,
                vobj == null
                ?   nullPxlibCameraLinkSerialControl()
                :   new KxclibCamLinkSerialControl
                    (kpxlib, getUnitID()
                ),
                (options & 0x40) == 0
                ?   0
                :   8192
            );
        }
        else {
            // The camera control panel uses this unit's RS-232 parameters and no Camera Link
            // control object; option bit 0x40 passes 8192 instead of 0 as its last argument.
            camctrl = pan_camctrl = new DalsaEC11Control
            (   this, (DalsaEC11State) camstate,
                keeper.rs232parm[getUnitID()],
                modelName,
                cameraModel,
                null,
                (options & 0x40) == 0
                ?   0
                :   8192
            );
        }

		MoiFrases fras = new MoiFrases(getClass());

		// Items are stored as the character codes 'i' and 'e'; setMuiDisable and
		// cameraToFormatAndWidgets test camstate.syncmode against 'e'.
		lst_syncmode = new MuiListInput
		(   this, new RefIntVar(((DalsaEC11State) camstate).syncmode), fras,
			"Camera Sync Mode", MuiStyle.intWidth, true, 32
		);
		lst_syncmode.addItem
		(fras, "Internal", 'i');
		lst_syncmode.addItem
		(fras, "External", 'e');
		lst_syncmode.fixVar();
		lst_syncmode.setTip(fras,
			"Camera's operating mode; a duplicate of the Shutter Mode control"
			+ " for convenience."
			+ " See the Dalsa camera's manual for more information."
		);

		// These codes are packed into bits 0 and 4 of initialargs[0]: 'n' clears bit 0, '+' sets
		// bit 0 only, '-' sets both.
		lst_triginput = new MuiListInput
		(   this, new RefIntVar(adjstate.triginput), fras,
			"H Trigger Input", MuiStyle.intWidth, true, 32
		);
		lst_triginput.addItem
		(fras, "None", 'n');
		lst_triginput.addItem
		(fras, "Rising Edge", '+');
		lst_triginput.addItem
		(fras, "Falling Edge", '-');
		lst_triginput.fixVar();
		lst_triginput.setTip(fras,
			"In camera modes where initiation of each line exposure"
			+ " is controlled externally (to the camera),"
			+ " how each single exposure is to be initiated:"
			+ " periodically by the frame grabber,"
			+ " by the rising edge of an H Valid signal,"
			+ " or the falling edge of an H Valid signal."
		);

		// 'm' sets bit 0x8000 of initialargs[0] and 's' clears it.
		lst_vertinput = new MuiListInput
		(   this, new RefIntVar(adjstate.vertinput), fras,
			"V Drive", MuiStyle.intWidth, true, 32
		);
		lst_vertinput.addItem
		(fras, "Mastered", 'm');
		lst_vertinput.addItem
		(fras, "Slaved", 's');
		lst_vertinput.fixVar();
		lst_vertinput.setTip(fras,
			"Whether each group of lines is captured as an image:"
			+ " periodically, or only when the Frame Valid signal"
			+ " is asserted."
		);

		// Choosing 'c' enables ni_clktocam and makes ratecalc derive the clock from xcf.hclkfreq
		// instead of camstate.rclk.
		lst_cameraclock = new MuiListInput
		(   this, new RefIntVar(adjstate.drvcamclock), fras,
			"Clock Source", MuiStyle.intWidth, true, 32
		);
		lst_cameraclock.addItem
		(fras, "Internal", 'i');
		lst_cameraclock.addItem
		(fras, "ICD2053B (opt)", 'c');
		lst_cameraclock.fixVar();

		lst_trigprin = new MuiListInput
		(   this, new RefIntVar(adjstate.trigprin), fras,
			"Trigger Mode", MuiStyle.intWidth, true, 32
		);
		lst_trigprin.addItem
		(fras, "PRIN Disabled", 'e');
		lst_trigprin.addItem
		(fras, "PRIN Enabled", 'p');
		lst_trigprin.fixVar();
		lst_trigprin.setTip(fras,
			"PRIN Disabled mode forces the camera to expose the sensor"
			+ " continuously."
			+ " PRIN Enabled mode enables exposure control of the sensor."
		);

		// 'n' sets bit 0x400 of initialargs[0]; with the camera clock source it also halves the
		// clock in ratecalc.
		lst_binning = new MuiListInput
		(   this, new RefIntVar(adjstate.binning), fras,
			"Pixel Binning", MuiStyle.intWidth, true, 32
		);
		lst_binning.addItem
		(fras, "On", 'n');
		lst_binning.addItem
		(fras, "Off", 'f');
		lst_binning.fixVar();

		lst_gain = new MuiListInput
		(   this, new RefIntVar(adjstate.gain), fras,
			"Gain", MuiStyle.intWidth, true, 32
		);
		lst_gain.addItem
		(fras, "1", 1);
		lst_gain.addItem
		(fras, "2", 2);
		lst_gain.addItem
		(fras, "4", 4);
		lst_gain.addItem
		(fras, "8", 8);
		lst_gain.fixVar();

		// A value of 2 halves camclock in ratecalc; on decode, bit 4 of initialargs[1] set means 1
		// and clear means 2.
		lst_speed = new MuiListInput
		(   this, new RefIntVar(adjstate.speed), fras,
			"Divide Camera Freq. by", MuiStyle.intWidth, true, 32
		);
		lst_speed.addItem
		(fras, "1", 1);
		lst_speed.addItem
		(fras, "2", 2);
		lst_speed.fixVar();

		lst_direction = new MuiListInput
		(   this, new RefIntVar(adjstate.direction), fras,
			"Bidirectional Option", MuiStyle.intWidth, true, 32
		);
		lst_direction.addItem
		(fras, "Forward", 'f');
		lst_direction.addItem
		(fras, "Reverse", 'r');
		lst_direction.fixVar();

		// The lower bound is lineratemin scaled by camclock (about 1.19 Hz at 40 MHz); the upper
		// bound is the model's lineratemax in hertz.
		ni_linerate = new MuiNumInput
        (   this, fras, "Controlled Line Rate", null,
            new RefDblVar(adjstate.linerate),
            new MoiConstraintDblFreq
			(adjstate.lineratemin * adjstate.camclock, adjstate.lineratemax),
            new MoiStrDblFreq
            (   102, 3, MuiStyle.intWidth,
                0xC0006, 0x40000, 0x40000
            ),
            new MoiIncDecDbl(100), MuiStyle.intWidth, 0xC0410020
        );
        ni_linerate.setTip(fras,
			"In camera modes where the initiation of each exposure"
			+ " is controlled externally (to the camera)"
			+" and where the frame grabber is generating periodic exposure pulses,"
			+ " the period, or rate, of the exposure pulses."
        );

		// The upper bound converts expmax clocks to milliseconds; setMuiConstraints later replaces
		// this range depending on the trigger mode.
		ni_exposure = new MuiNumInput
        (   this, fras, "Controlled Exposure", null,
            new RefDblVar(adjstate.exposure),
            new MoiConstraintDblTime(adjstate.expmin,
									 adjstate.expmax * 1000 / adjstate.camclock),
            new MoiStrDblTime(102, 3, MuiStyle.intWidth,
							  0x000F, 0x0002, 0x0002),
            new MoiIncDecDbl(.1), MuiStyle.intWidth, 0xC0410020
        );
        ni_exposure.setTip(fras,
			"In camera modes where the duration of each exposure"
			+ " is controlled externally (to the camera)"
			+ " and by the frame grabber,"
			+ " the duration of the exposure pulses."
        );

		ni_clktocam = new MuiNumInput
        (   this, fras, "Clock to Camera", null,
            new RefDblVar(adjstate.clktocam),
            new MoiConstraintDblFreq(1, 40),
            new MoiStrDblFreq
            (   102, 3, MuiStyle.intWidth,
                0x100000, 0x100000, 0x100000),
            new MoiIncDecDbl(1), MuiStyle.intWidth, 0xC0410020
        );

		ni_camsclk = new MuiNumInput
        (   this, fras, "Camera's Clock is:", null,
            new RefDblVar(adjstate.camsclk),
            new MoiConstraintDblFreq(1, 40),
            new MoiStrDblFreq
            (   102, 3, MuiStyle.intWidth,
                0x100000, 0x100000, 0x100000
            ),
            new MoiIncDecDbl(1), MuiStyle.intWidth, 0xC0410020
        );

		// The image height; widgetsToCameraAndFormat copies it into parm.y.samples.
		ni_ydim = new MuiNumInput
        (   this, fras, "Lines per Image", null,
            new RefIntVar(adjstate.ydim),
            new MoiConstraintLong(1, Integer.MAX_VALUE),
            new MoiStrLong(10),
            new MoiIncDecLong(1), MuiStyle.intWidth, 0x410020
        );
        ni_ydim.setTip(fras,
			"The number of consecutive camera lines that are collected"
			+" and thus the height of the image."
        );

        // Widget values are pulled into adjstate first, because the enable rules in setMuiDisable
        // read adjstate fields.
        getMuiInput(null);
        setMuiDisable(camstate);

        box_exp = new MuiBoxN(fras, "Exposure & Rate", new GridBagLayout(), 0x340000);
        box_clk = new MuiBoxN(fras, "Clock", new GridBagLayout(), 0x340000);

		// Submodels 339, 340 and 341 take the second layout, which leaves out lst_trigprin and
		// adds lst_direction to the clock box.
		if (submodel != 339 && submodel != 340
		&&  submodel != 382 && submodel != 341)
		{
        	AwtX.gridBagAdd(box_exp, 0,-1, 1,2, GridBagConstraints.EAST, lst_syncmode);
	        AwtX.gridBagAdd(box_exp, 0,-1, 1,1, GridBagConstraints.EAST, ni_linerate);
    	    AwtX.gridBagAdd(box_exp, 0,-1, 1,1, GridBagConstraints.EAST, ni_exposure);
			AwtX.gridBagAdd(box_exp, 0,-1, 1,1, GridBagConstraints.EAST, lst_trigprin);
            AwtX.gridBagAdd(box_exp, 0,-1, 1,1, GridBagConstraints.EAST, lst_triginput);
            AwtX.gridBagAdd(box_exp, 0,-1, 1,1, GridBagConstraints.EAST, lst_vertinput);

            AwtX.gridBagAdd(box_clk, 0,-1, 1,1, GridBagConstraints.EAST, lst_cameraclock);
            AwtX.gridBagAdd(box_clk, 0,-1, 1,1, GridBagConstraints.EAST, ni_clktocam);
            AwtX.gridBagAdd(box_clk, 0,-1, 1,1, GridBagConstraints.EAST, ni_camsclk);
		}
		else
		{
        	AwtX.gridBagAdd(box_exp, 0,-1, 1,2, GridBagConstraints.EAST, lst_syncmode);
	        AwtX.gridBagAdd(box_exp, 0,-1, 1,1, GridBagConstraints.EAST, ni_linerate);
    	    AwtX.gridBagAdd(box_exp, 0,-1, 1,1, GridBagConstraints.EAST, ni_exposure);
            AwtX.gridBagAdd(box_exp, 0,-1, 1,1, GridBagConstraints.EAST, lst_triginput);
            AwtX.gridBagAdd(box_exp, 0,-1, 1,1, GridBagConstraints.EAST, lst_vertinput);

            AwtX.gridBagAdd(box_clk, 0,-1, 1,1, GridBagConstraints.EAST, lst_cameraclock);
            AwtX.gridBagAdd(box_clk, 0,-1, 1,1, GridBagConstraints.EAST, ni_clktocam);
            AwtX.gridBagAdd(box_clk, 0,-1, 1,1, GridBagConstraints.EAST, ni_camsclk);
            AwtX.gridBagAdd(box_clk, 0,-1, 1,1, GridBagConstraints.EAST, lst_direction);
		}

        MuiBoxN box_width = new MuiBoxN
        (   fras, "Resolution",
            new GridBagLayout(),
            0x340000
        );
        AwtX.gridBagAdd(box_width, 0,-1, 1,1, GridBagConstraints.EAST, ni_ydim);

        // Inner tabs for buffers, exposure, clock and resolution; the names "Capt" and "Exp" must
        // match the setCard calls in setMuiDisable.
        card0 = new MuiCard(0x60000);
        card0.addCard(fras, "Buf", "Capt Buf", box_bufs);
        card0.addCard(fras, "Exp", "Capt Exp", box_exp);
        card0.addCard(fras, "Clk", "Capt Clk", box_clk);
        card0.addCard(fras, "Res", "Capt Res", box_width);

        card = new MuiCard(0x140000);
        card.addCard(fras, "Capt", new MuiBox1(fras, "Capture", new MuiBorderPanel(
            null, null, card0, null, box_live)
        ));
        card.addCard(fras, "Preset", pan_saved);

        swingSetLayout(new BorderLayout());
        // The camera control panel fills the centre; the capture tabs go west, titled with the
        // board name when there is no video object and with the configured model name otherwise.
        swingAdd("Center", new MuiBox1(modelName, pan_camctrl));
        swingAdd("West",   new MuiBox1(vobj == null
                                       ? kpxlib.getBoardName()
                                       : kpxlib.modelName(kpxlib.getConfModel(vobj.getUnitID()),true), card));
        pack();
        setDefaultLocation();
        setVisible(true);

        // With option bit 0x40 set, hook installation is left to the setHooks override, which
        // first shows the camera control panel.
        if ((options & 0x40) == 0) {

            super.setHooks();
        }
	}

    @Override
    protected void setHooks() {

        if (((_options & 0x40)     != 0           ) &&
            (pan_camctrl instanceof DalsaEC11Control))
        {
            pan_camctrl.showAndTell();
         }
         super.setHooks();
    }

    @Override
    public void dispose() {

        if (pan_camctrl != null) {
            try {
                // If the control panel's state is not a DalsaEC11State, the ClassCastException is
                // ignored and keeper keeps its previous camera state.
                keeper.camstate[getUnitID()]
                    = (DalsaEC11State)
                    pan_camctrl.getCameraState();
            } catch (ClassCastException ccex) { }

            // The panel's serial parameters go back only into the keeper slot whose runtime class
            // name matches, so the RS-232 slot and the Camera Link slot each receive only their
            // own kind.
            if (pan_camctrl.getRS232Parms().getClass().getName().equals(
                keeper.rs232parm[getUnitID()].getClass().getName())) {
                keeper.rs232parm[getUnitID()]
                    = (RS232SerialControlParms) pan_camctrl.getRS232Parms();
            }
            if (pan_camctrl.getRS232Parms().getClass().getName().equals(
                keeper.camlinkparm[getUnitID()].getClass().getName())) {
                keeper.camlinkparm[getUnitID()]
                    = (KxclibCamLinkSerialControlParms)
                       pan_camctrl.getRS232Parms();
            }
            keeper.adjstate[getUnitID()]
                = (PIXCIDXXDalsaECState) adjstate.clone();
        }
        if (pan_camctrl != null) {

            pan_camctrl.dispose();
        }

        super.dispose();
    }

    public static int getAdjustPanelType() { return TYPECAMERACUSTOM; }

    @Override
    protected void snapExsyncParameters
	(   RefString ret, Object[] args
	) {
		snapParameters(ret, args, box_exp);
		snapParameters(ret, args, box_clk, ni_camsclk);
    }

    @Override
    void getMuiInput(Object src) {

		adjstate.ydim = ((RefInt) ni_ydim.getTheVar()).get();
		adjstate.linerate = ((RefDbl) ni_linerate.getTheVar()).get();
		adjstate.exposure = ((RefDbl) ni_exposure.getTheVar()).get();
		adjstate.clktocam = ((RefDbl) ni_clktocam.getTheVar()).get();
		adjstate.camsclk = ((RefDbl) ni_camsclk.getTheVar()).get();
		adjstate.triginput = lst_triginput.getTheVar().get();
		adjstate.vertinput = lst_vertinput.getTheVar().get();
		adjstate.drvcamclock = lst_cameraclock.getTheVar().get();
		adjstate.trigprin = lst_trigprin.getTheVar().get();
		adjstate.binning = lst_binning.getTheVar().get();
		adjstate.direction = lst_direction.getTheVar().get();
		adjstate.gain = lst_gain.getTheVar().get();
		adjstate.speed = lst_speed.getTheVar().get();

		super.getMuiInput(src);
	}

	@Override
	void setMuiInput() {

		lst_syncmode.updateVar(((DalsaEC11State) camstate).syncmode);

		ni_ydim.updateVar(adjstate.ydim);
        ni_linerate.updateVar(adjstate.linerate);
        ni_exposure.updateVar(adjstate.exposure);
        ni_clktocam.updateVar(adjstate.clktocam);
        ni_camsclk.updateVar(adjstate.camsclk);
		lst_triginput.updateVar(adjstate.triginput);
		lst_vertinput.updateVar(adjstate.vertinput);
		lst_cameraclock.updateVar(adjstate.drvcamclock);
		lst_trigprin.updateVar(adjstate.trigprin);
		lst_binning.updateVar(adjstate.binning);
		lst_direction.updateVar(adjstate.direction);
		lst_gain.updateVar(adjstate.gain);
		lst_speed.updateVar(adjstate.speed);


		super.setMuiInput();
	}

    @Override
    void setMuiDisable(
    	CameraState camstate0,
		Jxcformat xcf,
    	Jpxcamcard card,
    	Jpxvidmode vmode
    ) {
        DalsaEC11State camstate = (DalsaEC11State) camstate0;
	    lst_syncmode.setActive(pan_camctrl.isChannelOpenOrOffline(), 0);

        // Active flags are taken before any change, so that only a transition from inactive to
        // active triggers the tab switch below.
        boolean linerateActive = ni_linerate.getActive();
        boolean exposureActive = ni_exposure.getActive();
        boolean triginputActive = lst_triginput.getActive();
        boolean trigprinActive = lst_trigprin.getActive();
        boolean camsclkActive = ni_camsclk.getActive();

        ni_clktocam.setActive(adjstate.drvcamclock == 'c', 0);
        ni_linerate.setActive(false, 3);


        // Exposure is editable only with external sync, and then when there is no trigger input or
        // when a trigger input is combined with PRIN enabled.
        ni_exposure.setActive
        (
			(

            	((adjstate.trigprin == 'p')
				&& (adjstate.triginput != 'n'))

			|| (adjstate.triginput == 'n') )

			&& camstate.syncmode == 'e', 0
        );

        lst_triginput.setActive
        (
            camstate.syncmode == 'e', 0
        );
        lst_trigprin.setActive
        (
			submodel != 348
			&& submodel != 349, 0
		);

        lst_binning.setActive(adjstate.bin == 1, 0);
        lst_direction.setActive(adjstate.direc == 1, 0);
        lst_gain.setActive(adjstate.gainop == 1, 0);
        lst_speed.setActive(adjstate.speedop == 1, 0);
        ni_camsclk.setActive(false, 3);

		// This later call decides the final state of lst_direction, which follows
		// camstate.scandirection being 'e'.
		lst_direction.setActive(camstate.scandirection == 'e', 0);

        // bring the exposure panel forward when one of its controls becomes active
        if ((!linerateActive && ni_linerate.getActive())
                ||  (!exposureActive && ni_exposure.getActive())
                ||  (!triginputActive && lst_triginput.getActive())
                ||  (!trigprinActive && lst_trigprin.getActive())
                ||  (!camsclkActive && ni_camsclk.getActive())
                ) {
            // A setCard failure is ignored, so a missing tab name cannot stop the base
            // setMuiDisable from running.
            try {
                if (this.card != null && card0 != null) {
                this.card.setCard("Capt");
                card0.setCard("Exp");
            }
            } catch (IllegalArgumentException e) {
            }
        }

		super.setMuiDisable(camstate0, xcf, card, vmode);
	}

	@Override
	void setMuiConstraints(
    	CameraState camstate0,
		Jxcformat xcf,
    	Jpxcamcard card,
    	Jpxvidmode vmode
    ) {
		double exposureMin, exposureMax;
		if (adjstate.trigprin == 'p') {

			// With PRIN enabled the minimum is the tbl clocks: 50 * 1000 / 40e6 = 0.00125 ms at 40
			// MHz.
			exposureMin = adjstate.tbl * 1000 / adjstate.camclock;
			exposureMax = adjstate.expmax * 1000 / adjstate.camclock;

		}
		else {

			exposureMin = adjstate.expmin;
			exposureMax = adjstate.expmax * 1000 / adjstate.camclock;
		}
		ni_exposure.setConstraintsAndFix
        (   new MoiConstraintDblTime(exposureMin, exposureMax)
        );
		// Keeps adjstate consistent with the new constraint even when the stored exposure lay
		// outside it.
		adjstate.exposure = Math.min(exposureMax,
                Math.max(exposureMin, adjstate.exposure));

        card.initialargs[8] = 1;
        card.initialargs[9] = 0xFFFF;
        card.initialargs[10] = 1;

		super.setMuiConstraints(camstate0, xcf, card, vmode);
	}

    @Override
    void formatToCameraAndWidgets(
        CameraState camstate0,
		Jxcformat xcf,
        Jpxcamcard card,
		Jpxvidmode vmode,
		Jpxvidparm parm
    ) {

		DalsaEC11State camstate = (DalsaEC11State) camstate0;
        double Trt =  adjstate.trt / adjstate.camclock;
       	double Tx = adjstate.linevalid / adjstate.camclock;
        double Ty;
        if ((camstate.binning & 0xF) != 0) {

            Ty = (Tx / (camstate.binning & 0xF));
        }

		// With trt 0 and lineratemax 64100, expmin = 1000 / 64100 ≈ 0.0156 ms.
		adjstate.expmin = (1.0 / adjstate.lineratemax - Trt) * 1000;

		// Only bits 0 and 4 matter: 0 or 16 means no trigger, 1 means rising edge, 17 means
		// falling edge.
		switch (card.initialargs[0] & 0x11) {
        case 0:
        case 16:
            adjstate.triginput = 'n';	//none
            break;
        case 1:
            adjstate.triginput = '+';	//RISING EDGE
            break;
        case 17:
            adjstate.triginput = '-';	//FALLING EDGE
            break;
		}

		switch (card.initialargs[0] & 0x8000) {
		case 0x8000:
            adjstate.vertinput = 'm';	//mastered
            break;
        case 0:
            adjstate.vertinput = 's';	//slaved
            break;
		}

		switch (card.initialargs[0] & 0x800) {
        case 0x800:
            adjstate.drvcamclock = 'c';	//camera clock
            break;
        case 0:
            adjstate.drvcamclock = 'i';	//internal
            break;
		}

        switch (card.initialargs[1] & 4) {
        case 0:
            adjstate.trigprin = 'e';
            break;
        case 4:
			adjstate.trigprin = 'p';
            break;
		}

		switch (card.initialargs[0] & 0x400) {
        case 0:
			adjstate.binning = 'f';
            break;
        case 0x400:
            adjstate.binning = 'n';
            break;
		}

		// Reads the same bit 2 of initialargs[1] that was decoded as trigprin above.
		switch (card.initialargs[1] & 4) { //bit 2
		case 0:
            adjstate.direction = 'f';	//forward
            break;
        case 4:
            adjstate.direction = 'r'; 	//reverse
            break;
		}

		switch (card.initialargs[1] & 0x10) { //bit 4
        case 0:
            adjstate.speed = 2;
            break;
        case 0x10:
            adjstate.speed = 1;
            break;
		}

		// hclkfreq is in kHz: 40000 * 1000 / 1 channel gives 40 MHz, then halved for speed 2 and
		// for binning on.
		double sclk = adjstate.camclock;
        if (adjstate.drvcamclock == 'c') {

            sclk = xcf.hclkfreq * 1000.0 / adjstate.channels;
            adjstate.clktocam = (double)xcf.hclkfreq / (1000 * (double)adjstate.channels);
			if (adjstate.speed == 2 ) {

				sclk /= 2;
			}
			if (adjstate.binning == 'n' ) {

				sclk /= 2;
			}
		}
		// The time of one count, which is 4 clocks; at 40 MHz this is 1e-7 s.
		double minSclk = 4 / sclk;
        int readoutOv;

        // The count offset added back on decode: 4 normally, 5 with PRIN enabled.
        readoutOv = 4;
	    if (adjstate.trigprin == 'p') {

			readoutOv = 5;
	    }

		//EXP | RATE
        double exposureIn = (card.initialargs[1] >>16) & 0xFFFF ;
		// The rate count sits in the upper 16 bits of initialargs[0], and the exposure count read
		// just above in the upper 16 bits of initialargs[1].
		double rateIn = (card.initialargs[0] >>16) & 0xFFFF;
		// Bits 7 to 9 hold the halving exponent that ratecalc applied to both counts.
		int divIn =  ( card.initialargs[0] & 0x380 ) >> 7 ;

		// Example at 40 MHz, divider 0: exposure count 1000 gives (1000 + 4) * 1e-7 = 100.4 µs;
		// rate count 100 gives 10 µs.
		exposureIn = (exposureIn + readoutOv) * minSclk;
        exposureIn *= Math.pow(2,divIn)	;
		rateIn = rateIn * minSclk;
        rateIn *= Math.pow(2,divIn)	;

		double exposureMs = exposureIn * 1000;
		// The line period is the exposure plus the gap; in the example 1 / 110.4 µs ≈ 9058 lines
		// per second.
		double rate = 1.0 / (exposureIn + rateIn);

		adjstate.exposure = exposureMs;
		adjstate.linerate = rate;

        framemode(camstate, xcf, card);

		// Floors the exposure at 0.001 ms so that a zero count never yields a zero exposure.
		adjstate.exposure = Math.max(0.001, adjstate.exposure);
        adjstate.ydim = parm.y.samples;

	}

	@Override
	void cameraToFormatAndWidgets(
		CameraState camstate0,
		Jxcformat xcf,
		Jpxcamcard card,
		Jpxvidmode vmode,
		Jpxvidparm parm
	) {

		DalsaEC11State camstate = (DalsaEC11State) camstate0;

		// Without external sync there is no trigger input, so bits 0 and 1 of initialargs[0] are
		// cleared; with external sync bit 1 is set.
		if (camstate.syncmode != 'e') {

			adjstate.triginput = 'n';
			card.initialargs[0] = (card.initialargs[0] & ~3);
		}
		else {
			card.initialargs[0] |= 2;
		}

		xcf.pxform.xdim = adjstate.pixperchannel * adjstate.channels;

		// Binning factor 1 clears bit 0x400; factor 2 sets it and halves the width, e.g. 2048
		// pixels become 1024.
		switch (camstate.binning & 0xF) {
        case 1:
            adjstate.binning = 'f';
			card.initialargs[0] = (card.initialargs[0] & ~0x400);
            break;
        case 2:
            adjstate.binning = 'n';
			card.initialargs[0] = card.initialargs[0] | 0x400;
			xcf.pxform.xdim = adjstate.pixperchannel * adjstate.channels / 2;
			adjstate.camclock /= 2;
            break;
        }


		// When rclk is 10, lineratemax is replaced by a fixed value.
		switch (camstate.rclk) {
        case 10:
            adjstate.lineratemax = 17391.304347826088;
			break;
		default:
			break;
		}

		ratecalc(camstate, xcf, card);
	}

    @Override
    void widgetsToCameraAndFormat(
		CameraState camstate0,
		Jxcformat xcf,
		Jpxcamcard card,
		Jpxvidmode vmode,
		Jpxvidparm parm,
        Object xfegui
    ) {

		DalsaEC11State camstate = (DalsaEC11State) camstate0;

        card.initialargs[0] = 0;
        card.initialargs[1] = 0;

        card.initialargs[0] |= 2;
        card.initialargs[0] |= 4;
        card.initialargs[0] |= 0x1000;
		card.initialargs[0] |= 0x8000;
        // PRIN is forced to disabled on every encode, so the trigprin switch below clears bit 2 of
        // initialargs[1].
        adjstate.trigprin = 'e';

	    // After an exposure edit the line rate is pushed to its maximum, so ratecalc uses the
	    // shortest period the exposure allows.
	    if (xfegui == ni_exposure) {
			adjstate.linerate = adjstate.lineratemax;
        }

		ratecalc(camstate, xcf, card);
        switch (adjstate.triginput) {
            case '-': //FALLING EDGE
                card.initialargs[0] |= 1;
                card.initialargs[0] |= 0x10;
                break;
            case '+': //RISING EDGE
                card.initialargs[0] |= 1;
                card.initialargs[0] &= ~0x10;
                break;
            case 'n':
                card.initialargs[0] &= ~1;
                break;
		}

	    switch (adjstate.vertinput) {
        case 'm': //mastered
			card.initialargs[0] |= 0x8000;
            break;
        case 's': //slaved
			card.initialargs[0] &= ~0x8000;
            break;
		}

        switch (adjstate.drvcamclock) {
        case 'c': //camera clock
			card.initialargs[0] |= 0x800;
            break;
        case 'i': //internal
			card.initialargs[0] &= ~0x800;
            break;
		}

        switch (adjstate.trigprin) {
        case 'e':
	    	card.initialargs[0] &= ~8;
            card.initialargs[1] &= ~4;
            break;
        case 'p':
	    	card.initialargs[0] &= ~8;
            card.initialargs[1] |= 4;
            break;
		}

		switch (adjstate.binning) {
		case 'f':
			card.initialargs[0] &= ~0x400;
            break;
		case 'n':
            card.initialargs[0] |= 0x400;
            break;
        }

        switch (adjstate.speed) {
        case 0:
			card.initialargs[1] &= ~0x10;
            break;
        case 1:
            card.initialargs[1] |= 0x10;
            break;
        }

		// The direction is written after trigprin, so for these submodels it decides the final
		// value of bit 2 of initialargs[1].
		if (submodel == 339
		||  submodel == 340
		||  submodel == 382
		||  submodel == 341
		) {
	        switch (adjstate.direction) {
			case 'f':
				card.initialargs[1] &= ~4;
            	break;
			case 'r':
	            card.initialargs[1] |= 4;
    	        break;
        	}
		}

		framemode(camstate, xcf, card);
        // The image height goes into the video parameters as the number of vertical samples.
        parm.y.samples = adjstate.ydim;

	}

	/**
	 * Converts adjstate.exposure and adjstate.linerate into 16-bit exposure and gap counts with a
	 * shared power-of-two divider, packs them into the card words, and sets the frame-rate fields
	 * of xcf.
	 */
	private void ratecalc(
		CameraState camstate0, Jxcformat xcf, Jpxcamcard card
	) {
		DalsaEC11State camstate = (DalsaEC11State) camstate0;
		//EXP | RATE
		card.initialargs[0] = (card.initialargs[0] & 0xFFFF);
		card.initialargs[1] = (card.initialargs[1] & 0xFFFF);

        adjstate.exposure = Math.max(0.001, adjstate.exposure);

		// rclk is in MHz, so 40 gives 40e6 Hz; this recomputes camclock and overwrites any earlier
		// halving.
		adjstate.camclock = 1e6 * camstate.rclk;
		if (adjstate.speed == 2 ) {
			adjstate.camclock /= 2;
		}
		double sclk = adjstate.camclock;
		// Stored in kHz per channel group: clktocam 40 with 1 channel gives 40000.
		xcf.hclkfreq = (int) (adjstate.clktocam * 1000.0 * adjstate.channels);

        if (adjstate.drvcamclock == 'c') {

			sclk = xcf.hclkfreq * 1000.0 / adjstate.channels;
			adjstate.camclock = xcf.hclkfreq * 1000.0 / adjstate.channels;

			if (adjstate.speed == 2 ) {

				sclk /= 2;
				adjstate.camclock /= 2;
			}
			if (adjstate.binning == 'n' ) {

				sclk /= 2;
				adjstate.camclock /= 2;
			}
		}

        double Trt =  adjstate.trt / adjstate.camclock;
       	// The minimum line time, valid pixels plus tbl clocks: (512 + 50) / 40e6 ≈ 14.05 µs,
       	// divided by the binning factor when one is set.
       	double Tt = (adjstate.linevalid + adjstate.tbl) / adjstate.camclock;
        if ((camstate.binning & 0xF) != 0) {

            Tt /= (double) (camstate.binning & 0xF);
        }

		adjstate.expmin = (1.0 / adjstate.lineratemax - Trt) * 1000;

        double minSclk = 4 / sclk;

		double exposure = adjstate.exposure / 1000;
		double Ts = 0;
		int readoutOv = 4;

		// The gap after exposure is the line period minus the exposure, but at least Tt minus the
		// exposure and at least Trt. For example, 1 ms exposure at 500 Hz gives 2 ms − 1 ms = 1
		// ms.
		double rate = Math.max(Trt, Math.max(Tt, 1 / adjstate.linerate) - exposure);
		int overhead = 5;
		int divOpt = 0;

		// In counts of 4 clocks: 1 ms / 1e-7 s = 10000 for both in the example; 10 ms would give
		// 100000, which is halved once to 50000 with divOpt 1.
		rate /= minSclk;
		exposure = Math.max(1, exposure/minSclk);
		rate = Math.max(1, rate);

		// halve both counts until they fit into 16 bits, at most 7 times
		while (divOpt < 7 && ((int)exposure > 0xFFFF || (int)rate > 0xFFFF)) {

			exposure /= 2;
			rate /= 2;
			divOpt++;
		}

		// When seven halvings are not enough, the counts are clamped to 0xFFFF, which caps the
		// longest time the fields can express.
		if (divOpt >= 7) {

			divOpt = 7;
			exposure = Math.min(exposure, 0xFFFF);
			rate = Math.min(rate, 0xFFFF);
		}

		// Takes off the fixed count overhead; the result is clamped to at least 1 below.
		exposure = exposure - overhead;
		// An external trigger sets the gap count to 1, and with PRIN disabled the exposure count
		// too.
		if (adjstate.triginput != 'n') {

	    	rate = 1;
			if (adjstate.trigprin == 'e') {

		    	exposure = 1;
			}
		}

		exposure = Math.max(1, exposure);
		rate = Math.max(1, rate);

		// Exposure goes to the upper half of word 1, the divider to bits 7 to 9 of word 0, and the
		// rate to the upper half of word 0, which are the fields formatToCameraAndWidgets decodes.
		card.initialargs[1] |= (int)exposure << 16;	//exp
		card.initialargs[0] |= divOpt << 7;	 //div
		card.initialargs[0] |= (int)rate << 16;		//rate

		// vbfields counts images per vbsecs (100) seconds: 500 lines/s with 1000 lines per image
		// gives 50, and the timeout becomes 2 * ceil(1000 / 50) = 40.
		xcf.pxform.vbfields = (int)(100 * adjstate.linerate / xcf.pxform.ydim);
		xcf.pxform.vbsecs = 100;
        xcf.timeout = 2 * (int) Math.ceil(1000.0 / Math.max(1, xcf.pxform.vbfields));

	}

	/**
	 * Marks the capture format as periodic; both paths leave xcf.pxform.periodic at 1.
	 */
	private void framemode(CameraState camstate, Jxcformat xcf, Jpxcamcard card) {

		xcf.pxform.periodic = 1;
		if ((card.initialargs[0] & 1) != 0)  {

			xcf.pxform.periodic = 1;
		}

	}

    /**
     * A sync-mode change is passed on to the camera control panel's list and handler, so the
     * camera state stays owned there; any other MuiInput first refreshes adjstate and then goes to
     * the base muiAction1.
     */
    @Override
    public void muiAction
    (   Object source, Object old,
        Object arg
    ) {

        if (source == lst_syncmode) {

            pan_camctrl.lst_syncmode.updateVar(lst_syncmode.getTheVar().get());
            pan_camctrl.muiAction(pan_camctrl.lst_syncmode, null, null);
        }
		else {

			if (source instanceof MuiInput) {

				getMuiInput(source);
			}
			super.muiAction1(source, old);
		}
	}
}
