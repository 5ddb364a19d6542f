/*
 * Builds the capture-adjustment dialog for a line-scan camera on a frame grabber. It translates
 * between the dialog's widgets, a working parameter object (adjstate) and the bit fields of
 * camcard.initialargs. Per-unit camera state, serial parameters and adjstate live in a shared
 * keeper and are indexed by unit ID. The constructor clones them in, and dispose writes them back.
 * getMuiInput and setMuiInput copy values between the widgets and adjstate.
 * formatToCameraAndWidgets decodes initialargs into adjstate. cameraToFormatAndWidgets and
 * widgetsToCameraAndFormat encode adjstate back, and both use ratecalc to pack the exposure and
 * line-period fields.
 */
import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

class PIXCIDXXDalsaTRAdjust
    extends XCAPCaptureAdjust2
    implements MuiInputee
{
    /**
     * Shared keeper whose camstate, adjstate and rs232parm arrays are indexed by getUnitID(), so
     * settings outlive a single dialog instance.
     */
    final PIXCIDXXDalsaTRParms keeper = PIXCIDXXDalsaTRParms.keeper;

    MuiListInput lst_syncMode;
    MuiNumInput  ni_linerate, ni_exposure, ni_clktocam, ni_camsclk;
    MuiNumInput  ni_ydim;
    MuiListInput lst_triginput, lst_vertinput,
	 lst_cameraclock, lst_binning, lst_gain, lst_speed, lst_direction;
    /**
     * Same object as the inherited captadjparms, assigned together in the constructor, so edits
     * through either name are seen by both this class and the base class.
     */
    PIXCIDXXDalsaTRState adjstate;
    /**
     * Selects the preset block in the constructor's switch; any value other than 348–351 or
     * 365–370 makes the constructor throw IllegalArgumentException.
     */
    int submodel;
    DalsaTR31Control pan_camctrl;
    MuiCard card, card0;
    MuiBoxN box_exp, box_clk;

    public PIXCIDXXDalsaTRAdjust
	(MuiFrame uframe,
	 Kpxlib kpxlib,
	 VideoImageObj videoimageobj,
	 ImageVorkerVideo imagevorker,
	 int uoptions,
	 int usubmodel,
	 String title)
    {
	super (uframe,kpxlib,
	       videoimageobj,imagevorker,
	       true,uoptions);
	submodel = usubmodel;
	// Bit 1 of uoptions discards saved state: it forces a fresh camera state here and a fresh
	// adjstate below instead of cloning the keeper's copy.
	if ((uoptions & 1) != 0
	    || keeper.camstate[getUnitID()] == null)
	    keeper.camstate[getUnitID()] = new DalsaTR31State();
	if ((uoptions & 1) == 0
	    && keeper.adjstate[getUnitID()] != null) {
	    captadjparms = adjstate = (PIXCIDXXDalsaTRState)
		keeper.adjstate[getUnitID()].clone();
	} else {
	    captadjparms = adjstate = new PIXCIDXXDalsaTRState();
	}
	// Bit 4 of uoptions independently forces new serial parameters, so camera and serial settings
	// can be reset separately.
	if ((uoptions & 4) != 0
	    || keeper.rs232parm[getUnitID()] == null) {
	    keeper.rs232parm[getUnitID()] = new RS232SerialControlParms();
	}
	// Works on a clone so that cancelling the dialog leaves the keeper's copy untouched until
	// dispose stores the result.
	camstate = (DalsaTR31State)
	    keeper.camstate[getUnitID()].clone();
	// Sub-models share the same clock and timing presets and differ only in sensor width (1024 or
	// 2048 pixels) and maximum line rate (21000 or 11000). lineratemin is stored divided by
	// camclock, so 300/25e6 times 25e6 gives back 300 where the line-rate constraint multiplies it
	// out.
	switch(submodel)
	{
	    case 348:
	    case 365:
	    case 367:
	    case 369:
		adjstate.camclock = 25e6;		// camera clock
		adjstate.camsclk = 25;
		adjstate.clktocam = 25;
		adjstate.trt = 54;
		adjstate.tbl = 0;
		adjstate.pixperchannel = 1024;
		adjstate.bitperpixel = 8;
		adjstate.linevalid = 1024;
		adjstate.lineratemin = 300. / adjstate.camclock;
		adjstate.lineratemax = 21000;
		// At 25 MHz this is 41625 clocks, which the exposure constraint turns into 41625*1000/25e6
		// = 1.665 ms.
		adjstate.expmax = 3.33 * adjstate.camclock / 2000;
		adjstate.bin = 1;
		adjstate.channels = 1;
		adjstate.gainop = 0;
		adjstate.speedop = 0;
		adjstate.direc = 0;
		break;
	    case 349:
	    case 366:
	    case 368:
	    case 370:
		adjstate.camclock = 25e6;		// camera clock
		adjstate.camsclk = 25;
		adjstate.clktocam = 25;
		adjstate.trt = 54;
		adjstate.tbl = 0;
		adjstate.pixperchannel = 2048;
		adjstate.bitperpixel = 8;
		adjstate.linevalid = 2048;
		adjstate.lineratemin = 300. / adjstate.camclock;
		adjstate.lineratemax = 11000;
		adjstate.expmax = 3.33 * adjstate.camclock / 2000;
		adjstate.bin = 1;
		adjstate.channels = 1;
		adjstate.gainop = 0;
		adjstate.speedop = 0;
		adjstate.direc = 0;
		break;
	    case 350:
		adjstate.camclock = 25e6;		// camera clock
		adjstate.camsclk = 25;
		adjstate.clktocam = 25;
		adjstate.trt = 54;
		adjstate.tbl = 0;
		adjstate.pixperchannel = 1024;
		adjstate.bitperpixel = 8;
		adjstate.linevalid = 1024;
		adjstate.lineratemin = 300. / adjstate.camclock;
		adjstate.lineratemax = 21000;
		adjstate.expmax = 3.33 * adjstate.camclock / 2000;
		adjstate.bin = 1;
		adjstate.channels = 1;
		adjstate.gainop = 0;
		adjstate.speedop = 0;
		adjstate.direc = 0;
		break;
	    case 351:
		adjstate.camclock = 25e6;		// camera clock
		adjstate.camsclk = 25;
		adjstate.clktocam = 25;
		adjstate.trt = 54;
		adjstate.tbl = 0;
		adjstate.pixperchannel = 2048;
		adjstate.bitperpixel = 8;
		adjstate.linevalid = 2048;
		adjstate.lineratemin = 300. / adjstate.camclock;
		adjstate.lineratemax = 11000;
		adjstate.expmax = 3.33 * adjstate.camclock / 2000;
		adjstate.bin = 1;
		adjstate.channels = 1;
		adjstate.gainop = 0;
		adjstate.speedop = 0;
		adjstate.direc = 0;
		break;
	    default:
		throw new IllegalArgumentException();
	}
	// Bit 0x40 of uoptions passes 8192 to the camera control instead of 0; the same bit also
	// defers hook setup at the end of this constructor.
	camctrl = pan_camctrl = new DalsaTR31Control
	    (this, (DalsaTR31State) camstate,
	     keeper.rs232parm[getUnitID()],
	     title,"",
	     (((uoptions & 0x40) == 0)?
	      0:8192));	
	MoiFrases frases = new MoiFrases (getClass());
	// sync modes are coded as two-character codes
        lst_syncMode = new MuiListInput
	 (this, new RefIntVar(((DalsaTR31State) camstate).syncMode),
          frases,"Camera Sync Mode", MuiStyle.intWidth, true, 32);
        lst_syncMode.addItem(frases,"Int. w. Exp."  , IntX.CC('i','x'));
	lst_syncMode.addItem(frases,"Int. w/o Exp." , IntX.CC('i','0'));
	lst_syncMode.addItem(frases,"Ext. w. Level" , IntX.CC('x','l'));
	lst_syncMode.addItem(frases,"Ext. w. Edge"  , IntX.CC('x','e'));
	lst_syncMode.addItem(frases,"Ext. w/o Exp"  , IntX.CC('x','0'));
	lst_syncMode.addItem(frases,"Free Run"      , IntX.CC('f','r'));
	lst_syncMode.fixVar();
	lst_syncMode.setTip
	    (frases,
	     "Camera's operating mode; a duplicate of the " +
	     "Shutter Mode control for convenience. See the " +
	     "Dalsa camera's manual for more information.");
        lst_triginput = new MuiListInput
	    (this, new RefIntVar(adjstate.triginput), frases,
	     "H Trigger Input",MuiStyle.intWidth,true,32);
	// List values are character codes stored as ints. setMuiDisable, ratecalc and the
	// encode/decode methods compare against these exact characters, so changing one requires
	// changing all those tests.
	lst_triginput.addItem(frases, "None"        , (int) 'n');	
	lst_triginput.addItem(frases, "Rising Edge" , (int) '+');
	lst_triginput.addItem(frases, "Falling Edge", (int) '-');
	lst_triginput.fixVar();
	lst_triginput.setTip
	    (frases,
	     "In camera modes where initiation of each line exposure is " +
	     "controlled externally (to the camera), how each single " +
	     "exposure is to be initiated: periodically by the frame " +
	     "grabber, by the rising edge of an H Valid signal, or the " +
	     "falling edge of an H Valid signal.");
        lst_vertinput = new MuiListInput
	    (this, new RefIntVar(adjstate.vertinput), frases,
	     "V Drive",MuiStyle.intWidth,true,32);
	lst_vertinput.addItem(frases, "Mastered", 'm');	
	lst_vertinput.addItem(frases, "Slaved"  , 's');
	lst_vertinput.fixVar();
	lst_vertinput.setTip
	    (frases,
	     "Whether each group of lines is captured as an image: " +
	     "periodically, or only when the Frame Valid signal is asserted.");
        lst_cameraclock = new MuiListInput
	    (this, new RefIntVar(adjstate.drvcamclock), frases,
	     "Clock Source",MuiStyle.intWidth,true,32);
	lst_cameraclock.addItem(frases, "Internal",       (int) 'i');	
	lst_cameraclock.addItem(frases, "ICD2053B (opt)", (int) 'c');
	lst_cameraclock.fixVar();
        lst_binning = new MuiListInput
	    (this, new RefIntVar(adjstate.binning), frases,
	     "Pixel Binning",MuiStyle.intWidth,true,32);
	lst_binning.addItem(frases, "On"  , (int) 'n');
	lst_binning.addItem(frases, "Off" , (int) 'f');
	lst_binning.fixVar();
        lst_gain = new MuiListInput
	    (this, new RefIntVar(adjstate.gain), frases,
	     "Gain",MuiStyle.intWidth,true,32);
	// Gain values 1, 2, 4 and 8 map to bits 5–6 (mask 0x0060) of initialargs[1] in both
	// widgetsToCameraAndFormat and formatToCameraAndWidgets.
	lst_gain.addItem(frases, "1", 1);
	lst_gain.addItem(frases, "2", 2);
	lst_gain.addItem(frases, "4", 4);
	lst_gain.addItem(frases, "8", 8);
	lst_gain.fixVar();
        lst_speed = new MuiListInput
	    (this, new RefIntVar(adjstate.speed), frases,
	     "Divide Camera Freq. by",MuiStyle.intWidth,true,32);
	lst_speed.addItem(frases, "1", 1);
	lst_speed.addItem(frases, "2", 2);
	lst_speed.fixVar();
        lst_direction = new MuiListInput
	    (this, new RefIntVar(adjstate.direction), frases,
	     "Bidirectional Option",MuiStyle.intWidth,true,32);
	lst_direction.addItem(frases, "Forward", (int) 'f');
	lst_direction.addItem(frases, "Reverse", (int) 'r');
	lst_direction.fixVar();
	// The lower bound is lineratemin*camclock, which is 300 for every preset; the upper bound is
	// the preset's lineratemax.
	ni_linerate = new MuiNumInput
	    (this, frases, "Controlled Line Rate", null,
	     new RefDblVar(adjstate.linerate),
	     new MoiConstraintDblFreq
		 (adjstate.lineratemin * adjstate.camclock,
		  adjstate.lineratemax),
	     new MoiStrDblFreq
		 ((int) 'f',3,MuiStyle.intWidth,
		  786438,
		  262144,262144),
	     new MoiIncDecDbl (100.),MuiStyle.intWidth,-1069481952);
	ni_linerate.setTip
	    (frases,
	     "In camera modes where the initiation of each exposure is " +
	     "controlled externally (to the camera) and where the " +
	     "frame grabber is generating periodic exposure pulses, " +
	     "the period, or rate, of the exposure pulses.");
	// The upper limit is expmax converted from clocks to milliseconds; setMuiConstraints later
	// replaces both bounds depending on trigmode.
	ni_exposure = new MuiNumInput
	    (this, frases, "Controlled Exposure", null,
	     new RefDblVar(adjstate.exposure),
	     new MoiConstraintDblTime
		 (adjstate.expmin,adjstate.expmax*1000./adjstate.camclock),
	     new MoiStrDblTime
		 ((int) 'f',3,MuiStyle.intWidth,
		  15,2,2),
	     new MoiIncDecDbl(.1),MuiStyle.intWidth,-1069481952);
	ni_exposure.setTip
	    (frases,
	     "In camera modes where the duration of each exposure is " +
	     "controlled externally (to the camera) and by the " +
	     "frame grabber, the duration of the exposure pulses.");
	// Clock to Camera and Camera's Clock share the same 1–40 range. setMuiDisable enables only one
	// of them at a time, depending on the clock source.
	ni_clktocam = new MuiNumInput
	    (this, frases, "Clock to Camera", null,
	     new RefDblVar(adjstate.clktocam),
	     new MoiConstraintDblFreq(1.,40.),
	     new MoiStrDblFreq
		 ((int) 'f',3,MuiStyle.intWidth,
		  1048576,1048576,
		  1048576),
	     new MoiIncDecDbl(1.),MuiStyle.intWidth,-1069481952);
	ni_camsclk = new MuiNumInput
	    (this, frases, "Camera's Clock is:", null,
	     new RefDblVar(adjstate.camsclk),
	     new MoiConstraintDblFreq(1.,40.),
	     new MoiStrDblFreq
		 ((int) 'f',3,MuiStyle.intWidth,
		  1048576,1048576,
		  1048576),
	     new MoiIncDecDbl(1.),MuiStyle.intWidth,-1069481952);
	ni_ydim = new MuiNumInput
	    (this,frases,"Lines per Image",null,
	     new RefIntVar(adjstate.ydim),
	     new MoiConstraintLong(1,Integer.MAX_VALUE),
	     new MoiStrLong(10),
	     new MoiIncDecLong(1),
	     MuiStyle.intWidth,4259872);
	ni_ydim.setTip
	    (frases,"The number of consecutive camera lines that " +
	     "are collected and thus the height of the image.");
	// Copies the widgets' initial values into adjstate before setMuiDisable, whose enable rules
	// read adjstate fields.
	getMuiInput(null);
	setMuiDisable(camstate);
	box_exp = new MuiBoxN
	    (frases,"Exposure & Rate",
	     new GridBagLayout(),3407872);
	AwtX.gridBagAdd(box_exp, 0,-1, 1, 2,
			GridBagConstraints.EAST, lst_syncMode);
	AwtX.gridBagAdd(box_exp, 0,-1, 1, 1,
			GridBagConstraints.EAST, ni_linerate);
	AwtX.gridBagAdd(box_exp, 0,-1, 1, 1,
			GridBagConstraints.EAST, ni_exposure);
	AwtX.gridBagAdd(box_exp, 0,-1, 1, 1,
			GridBagConstraints.EAST, lst_triginput);
	AwtX.gridBagAdd(box_exp, 0,-1, 1, 1,
			GridBagConstraints.EAST, lst_vertinput);
	box_clk = new MuiBoxN
	    (frases,"Clock",new GridBagLayout(),3407872);
	AwtX.gridBagAdd(box_clk, 0,-1, 1, 1,
			GridBagConstraints.EAST,lst_cameraclock);
	AwtX.gridBagAdd(box_clk, 0,-1, 1, 1,
			GridBagConstraints.EAST,ni_clktocam);
	AwtX.gridBagAdd(box_clk, 0,-1, 1, 1,
			GridBagConstraints.EAST,ni_camsclk);
	MuiBoxN box_res = new MuiBoxN
	    (frases,"Resolution",new GridBagLayout(),3407872);
	AwtX.gridBagAdd(box_res, 0,-1, 1, 1,
			GridBagConstraints.EAST,ni_ydim);
	// The tab names "Capt" and "Exp" are looked up by name in setMuiDisable; renaming them makes
	// setCard fail there, and that failure is silently ignored.
	card0 = new MuiCard(393216);
	card0.addCard(frases,"Buf","Capt Buf",box_bufs);
	card0.addCard(frases,"Exp","Capt Exp",box_exp);
	card0.addCard(frases,"Clk","Capt Clk",box_clk);
	card0.addCard(frases,"Res","Capt Res",box_res);
	card = new MuiCard(1310720);
	card.addCard
	    (frases,"Capt",
	     new MuiBox1
		 (frases,"Capture",
		  new MuiBorderPanel
		      (null,null,card0,null,box_live)));
	card.addCard(frases,"Preset", pan_saved);
	swingSetLayout(new BorderLayout());
	swingAdd(BorderLayout.CENTER,
		 new MuiBox1(title,pan_camctrl));
	swingAdd(BorderLayout.WEST,
		 new MuiBox1((videoimageobj == null)?
			     kpxlib.getBoardName():
			     kpxlib.modelName
			     (kpxlib.getConfModel
			      (videoimageobj.getUnitID()),true),
			     card));
	pack();
	setDefaultLocation();
	setVisible(true);
	// Hooks are installed here only when bit 0x40 is clear; when it is set, the overriding
	// setHooks runs showAndTell on the camera control before installing them.
	if ((uoptions & 0x40) == 0)
	    super.setHooks();
    }

    @Override
    protected void setHooks()
    {
	if ((_options & 0x40) != 0
	    && pan_camctrl instanceof DalsaTR31Control) {
	    pan_camctrl.showAndTell();
	}
	super.setHooks();
    }

    @Override
    public void dispose()
    {
	// Saves camera state, serial parameters and a clone of adjstate back to the keeper before
	// disposing the control, so the next dialog for this unit starts from them.
	if (pan_camctrl != null) {
	    // If the control's state is not the expected type, the cast fails and the keeper keeps its
	    // previous camera state; the other two items are still saved.
	    try {
		keeper.camstate[getUnitID()] = (DalsaTR31State)
		    pan_camctrl.getCameraState();
	    } catch(ClassCastException e) {
		;
	    }
	    keeper.rs232parm[getUnitID()] = (RS232SerialControlParms)
		pan_camctrl.getRS232Parms();
	    keeper.adjstate[getUnitID()] = (PIXCIDXXDalsaTRState)
		adjstate.clone();
	}
	if (pan_camctrl != null) pan_camctrl.dispose();
	super.dispose();
    }

    public static int getAdjustPanelType()
    {
	return TYPECAMERACUSTOM;
    }

    @Override
    protected void snapExsyncParameters(RefString ret, Object[] args)
    {
	// The clock box is snapped with ni_camsclk passed as an extra argument, unlike the exposure
	// box.
	snapParameters (ret,args,box_exp);
	snapParameters (ret,args,box_clk,ni_camsclk);
    }

    @Override
    void getMuiInput(Object src)
    {
	// Reads every widget into adjstate and only then calls the base class, so the base class sees
	// the updated values.
	adjstate.ydim = ((RefInt) ni_ydim.getTheVar()).get();
	adjstate.linerate = ((RefDbl) ni_linerate.getTheVar()).get();
	adjstate.exposure = ((RefDbl) ni_exposure.getTheVar()).get();
	adjstate.clktocam = ((RefDbl) ni_clktocam.getTheVar()).get();
	adjstate.camsclk = ((RefDbl) ni_camsclk.getTheVar()).get();
	adjstate.triginput = lst_triginput.getTheVar().get();
	adjstate.vertinput = lst_vertinput.getTheVar().get();
	adjstate.drvcamclock = lst_cameraclock.getTheVar().get();
	adjstate.binning = lst_binning.getTheVar().get();
	adjstate.direction = lst_direction.getTheVar().get();
	adjstate.gain = lst_gain.getTheVar().get();
	adjstate.speed = lst_speed.getTheVar().get();
	super.getMuiInput(src);
    }

    @Override
    void setMuiInput()
    {
	// Sync mode is taken from the camera state rather than adjstate, because its list is bound to
	// the camera's syncMode.
	lst_syncMode.updateVar(((DalsaTR31State) camstate).syncMode);
	ni_ydim.updateVar(adjstate.ydim);
	ni_linerate.updateVar(adjstate.linerate);
	ni_exposure.updateVar(adjstate.exposure);
	ni_clktocam.updateVar(adjstate.clktocam);
	ni_camsclk.updateVar(adjstate.camsclk);
	lst_triginput.updateVar(adjstate.triginput);
	lst_vertinput.updateVar(adjstate.vertinput);
	lst_cameraclock.updateVar(adjstate.drvcamclock);
	lst_binning.updateVar(adjstate.binning);
	lst_direction.updateVar(adjstate.direction);
	lst_gain.updateVar(adjstate.gain);
	lst_speed.updateVar(adjstate.speed);
	super.setMuiInput();
    }

    @Override
    void setMuiDisable
	(CameraState anycamstate,
	 Jxcformat jxcformat,
	 Jpxcamcard camcard,Jpxvidmode vidmode)
    {
	DalsaTR31State camstate = (DalsaTR31State) anycamstate;
	// Sync mode is editable only while the control's serial channel is open or the control is
	// offline.
	lst_syncMode.setActive
	    (pan_camctrl.isChannelOpenOrOffline(),0);
	// Records which controls were active before the rules below change them, so that newly enabled
	// controls can be detected afterwards.
	boolean linerate_first = ni_linerate.getActive();
	boolean exposure_first = ni_exposure.getActive();
	boolean triginput_first = lst_triginput.getActive();
	boolean vertinput_first = lst_vertinput.getActive();
	boolean cameraclock_first = lst_cameraclock.getActive();
	// Clock to Camera is active only for the 'c' clock source, and Camera's Clock only otherwise,
	// so exactly one clock frequency is editable.
	ni_clktocam.setActive
	    (adjstate.drvcamclock == 'c',0);
	// Line rate is active only in the three external sync modes and only when no H trigger input
	// is chosen, since a trigger edge would set the line timing instead.
	ni_linerate.setActive
	    (((camstate.syncMode == IntX.CC('x','l')
	      || camstate.syncMode == IntX.CC('x','0')
	      || camstate.syncMode == IntX.CC('x','e'))
	     && adjstate.triginput == 'n'),0);
	ni_exposure.setActive
	    ((camstate.syncMode == IntX.CC('x','l')),0);
	lst_triginput.setActive
	    (camstate.syncMode == IntX.CC('x','e')
	     || camstate.syncMode == IntX.CC('x','l')
	     || camstate.syncMode == IntX.CC('x','0'),0);
	// Binning, direction, gain and speed are active only when the preset's bin, direc, gainop or
	// speedop flag is 1; every preset sets bin to 1 and the other three flags to 0.
	lst_binning.setActive
	    ( adjstate.bin == 1 , 0);
	lst_direction.setActive
	    (adjstate.direc == 1, 0);
	lst_gain.setActive
	    (adjstate.gainop == 1, 0);
	lst_speed.setActive
	    (adjstate.speedop == 1, 0);
	ni_camsclk.setActive
	    (adjstate.drvcamclock != 'c', 0);
	// show the exposure card when one of its controls became active
	if ((!linerate_first && ni_linerate.getActive())
	    || (!exposure_first && ni_exposure.getActive())
	    || (!triginput_first && lst_triginput.getActive())
	    || (!vertinput_first && lst_vertinput.getActive())
	    || (!cameraclock_first && lst_cameraclock.getActive()))
	{
	    // An IllegalArgumentException from setCard is swallowed, so a failed tab switch does not
	    // stop the base-class call below.
	    try {
		if (card != null && card0 != null) {
		    card.setCard("Capt");
		    card0.setCard("Exp");
		}
	    } catch(IllegalArgumentException e) {
		;
	    }
	}
	super.setMuiDisable
	    (anycamstate,jxcformat,camcard,vidmode);
    }

    @Override
    void setMuiConstraints
	(CameraState anycamstate,
	 Jxcformat jxcformat,
	 Jpxcamcard camcard,Jpxvidmode vidmode)
    {
	double min, max;
	// With trigmode 'p' the minimum is tbl clocks converted to milliseconds, which is 0 for every
	// preset. Otherwise it is expmin as computed in ratecalc. The maximum is expmax in
	// milliseconds either way.
	if(adjstate.trigmode == 'p')
	{
	    min = adjstate.tbl * 1000. / adjstate.camclock;
	    max = adjstate.expmax * 1000. / adjstate.camclock;
	} else {
	    min = adjstate.expmin;
	    max = adjstate.expmax * 1000. / adjstate.camclock;
	}
	ni_exposure.setConstraintsAndFix
	    (new MoiConstraintDblTime(min,max));
	// Clamps the current exposure into the new range. For example, 2.0 ms with a 1.665 ms maximum
	// becomes 1.665.
	adjstate.exposure = Math.min(max, Math.max(min, adjstate.exposure));
	camcard.initialargs[8] = 1;
	camcard.initialargs[9] = 65535;
	camcard.initialargs[10] = 1;
	super.setMuiConstraints
	    (anycamstate,jxcformat,camcard,vidmode);
    }

    @Override
    void formatToCameraAndWidgets
	(CameraState anycamstate,
	 Jxcformat jxcformat,
	 Jpxcamcard camcard,Jpxvidmode vidmode,Jpxvidparm vidparm)
    {
	DalsaTR31State camstate = (DalsaTR31State) anycamstate;
	// camclock is refreshed from camsclk by ratecalc, so decoding uses whatever clock the last
	// encode computed.
	double trt = adjstate.trt / adjstate.camclock;
	double trtb = adjstate.trtb / adjstate.camclock;
	double tblb = adjstate.tblb / adjstate.camclock;
	double lv = adjstate.linevalid / adjstate.camclock;
	if (adjstate.binning == 'n') lv /= 2;
	double lineratemin = adjstate.lineratemin * adjstate.camclock;
	// expmin is the shortest line period minus the readout time, in ms. At 21000 lines/s and 54
	// clocks at 25 MHz: (1/21000 − 2.16e-6)*1000 ≈ 0.0455 ms.
	adjstate.expmin = (1. / adjstate.lineratemax - trt) * 1000.;
	// Bit 0 enables the H trigger and bit 4 picks the falling edge. Bit 4 is ignored when bit 0 is
	// clear, matching the encoding in widgetsToCameraAndFormat.
	switch(camcard.initialargs[0] & 0x0011) {
	case 0x0000:
	case 0x0010:
	    adjstate.triginput = 'n';
	    break;
	case 0x0001:
	    adjstate.triginput = '+';
	    break;
	case 0x0011:
	    adjstate.triginput = '-';
	    break;
	}
	switch(camcard.initialargs[0] & 0x8000) {
	case 0x0000:
	    adjstate.vertinput = 's';
	    break;
	case 0x8000:
	    adjstate.vertinput = 'm';
	    break;
	}
	switch(camcard.initialargs[0] & 0x0800)
	{
	case 0x0000:
	    adjstate.drvcamclock = 'i';
	    break;
	case 0x0800:
	    adjstate.drvcamclock = 'c';
	    break;
	}
	switch(camcard.initialargs[1] & 0x0004){
	case 0x0000:
	    adjstate.trigmode = 'e';
	    break;
	case 0x0004:
	    adjstate.trigmode = 'p';
	    break;
	}
	switch(camcard.initialargs[0] & 0x0400){
	case 0x0000:
	    adjstate.binning = 'f';
	    break;
	case 0x0400:
	    adjstate.binning = 'n';
	    break;
	}
	switch(camcard.initialargs[1] & 0x0004){
	case 0x0000:
	    adjstate.direction = 'f';
	    break;
	case 0x0004:
	    adjstate.direction = 'r';
	    break;
	}
	// Bit 4 set decodes as speed 1 and clear as speed 2; a speed of 2 halves the clock in ratecalc
	// and below.
	switch(camcard.initialargs[1] & 0x0010){
	case 0x0000:
	    adjstate.speed = 2;
	    break;
	case 0x0010:
	    adjstate.speed = 1;
	    break;
	}
	switch(camcard.initialargs[1] & 0x0060){
	case 0x0000:
	    adjstate.gain = 1;
	    break;
	case 0x0020:
	    adjstate.gain = 2;
	    break;
	case 0x0040:
	    adjstate.gain = 4;
	    break;
	case 0x0060:
	    adjstate.gain = 8;
	    break;
	}
	// With the 'c' source the clock comes from the format's hclkfreq. For example, hclkfreq 25000
	// with one channel gives 25e6 Hz and clktocam 25, then halves once for speed 2 and once for
	// binning.
	double clockfreq = adjstate.camclock;
	if (adjstate.drvcamclock == 'c') {
	    clockfreq = jxcformat.hclkfreq*1000. / adjstate.channels;
	    adjstate.clktocam =
		jxcformat.hclkfreq / (1000. * adjstate.channels);
	    if (adjstate.speed == 2) clockfreq /= 2.;
	    if (adjstate.binning == 'n') clockfreq /= 2.;
	}	    
	// One field count equals two clock cycles. Example at 25 MHz: cf = 8e-8 s, and an exposure
	// field of 12496 plus cpad 4 at exponent 0 gives 12500*8e-8 = 1 ms.
	double cf = 2./clockfreq;
	// cpad is added back here because ratecalc subtracts it before packing; bits 7–9 of
	// initialargs[0] hold a shared power-of-two prescaler for both fields.
	int cpad = (adjstate.trigmode == 'p')? 5:4;
	int exposure_field = (( camcard.initialargs[1] >> 16) & 0xffff)+cpad;
	int linerate_field = ((camcard.initialargs[0] >> 16) & 0xffff);
	int exponent =       ((camcard.initialargs[0] & 0x0380)>> 7);	
	double exposure_period = exposure_field * cf * Math.pow(2, exponent);
	double linerate_period = linerate_field * cf * Math.pow(2, exponent);
	adjstate.exposure = exposure_period * 1000;
	// The line rate is the reciprocal of the exposure period plus the line-rate period, because
	// the two fields count consecutive parts of one line cycle.
	adjstate.linerate = 1. / (linerate_period + exposure_period);
	framemode(anycamstate, jxcformat, camcard);
	// Exposure is kept at 0.001 ms or more, the same floor ratecalc applies before encoding.
	adjstate.exposure = Math.max(0.001, adjstate.exposure);
	adjstate.ydim = vidparm.y.samples;
    }

    @Override
    void cameraToFormatAndWidgets
	(CameraState anycamstate,
	 Jxcformat jxcformat,
	 Jpxcamcard camcard,
	 Jpxvidmode vidmode,Jpxvidparm vidparm)
    {
	DalsaTR31State camstate = (DalsaTR31State) anycamstate;
	// trigmode is always set to 'p' here. External sync modes set bit 1 of initialargs[0]; other
	// modes clear bits 0–1 and the trigger input.
	adjstate.trigmode = 'p';
	if (camstate.syncMode == IntX.CC('x','e')
	    || camstate.syncMode == IntX.CC('x','l')
	    || camstate.syncMode == IntX.CC('x','0'))
	{
	    camcard.initialargs[0] |= 0x0002;
	} else {
	    adjstate.triginput = 'n';
	    camcard.initialargs[0] &= ~ 0x0003;
	}
	jxcformat.pxform.xdim = adjstate.pixperchannel * adjstate.channels;
	// Any binning value other than 1 turns binning on, which halves the image width. For example,
	// 2048 pixels in one channel gives xdim 1024.
	if (camstate.binning == 1) {
	    adjstate.binning = 'f';
	    camcard.initialargs[0] &= ~ 0x0400;
	} else {
	    adjstate.binning = 'n';
	    camcard.initialargs[0] |= 0x0400;
	    jxcformat.pxform.xdim = (adjstate.pixperchannel*adjstate.channels)/2;
	    adjstate.camclock /= 2;
	}
	ratecalc(anycamstate,jxcformat,camcard);
    }

    @Override
    void widgetsToCameraAndFormat
	(CameraState anycamstate,
	 Jxcformat jxcformat,
	 Jpxcamcard camcard,
	 Jpxvidmode vidmode,Jpxvidparm vidparm,
	 Object form)
    {
	DalsaTR31State camstate = (DalsaTR31State) anycamstate;
	// initialargs[0] and [1] are rebuilt from scratch on each call, starting from a fixed set of
	// base bits, before ratecalc and the switches below OR their bits in.
	camcard.initialargs[0] = 0;
	camcard.initialargs[1] = 0;
	camcard.initialargs[0] |= 0x0002;
	camcard.initialargs[0] |= 0x0004;
	camcard.initialargs[0] |= 0x1000;
	camcard.initialargs[0] |= 0x8000;
	// Editing exposure first resets the line rate to its maximum, so ratecalc uses the shortest
	// line period that still fits the new exposure.
	if (form == ni_exposure) adjstate.linerate = adjstate.lineratemax;
	// Editing the line rate in the edge or no-exposure external modes zeroes exposure; ratecalc
	// then raises it to the 0.001 ms floor.
	if (form == ni_linerate && (camstate.syncMode == IntX.CC('x','0')
				    || camstate.syncMode == IntX.CC('x','e')))
	    adjstate.exposure = 0.;
	ratecalc(anycamstate,jxcformat,camcard);
	switch(adjstate.triginput) {
	case '+':
	    camcard.initialargs[0] |= 0x0001;
	    camcard.initialargs[0] &= ~ 0x0010;
	    break;
	case '-':
	    camcard.initialargs[0] |= 0x0001;
	    camcard.initialargs[0] |= 0x0010;
	    break;
	case 'n':
	    camcard.initialargs[0] &= ~ 0x0001;
	    break;
	}
	switch(adjstate.vertinput) {
	case 'm':
	    camcard.initialargs[0] |= 0x8000;
	    break;
	case 's':
	    camcard.initialargs[0] &= ~ 0x8000;
	    break;
	}
	switch(adjstate.drvcamclock){
	case 'c':
	    camcard.initialargs[0] |= 0x0800;
	    break;
	case 'i':
	    camcard.initialargs[0] &= ~ 0x0800;
	    break;
	}
	camcard.initialargs[0] &= ~ 0x0008;
	camcard.initialargs[1] &= ~ 0x0004;
	switch(adjstate.binning){
	case 'f':
	    camcard.initialargs[0] &= ~ 0x0400;
	    break;
	case 'n':
	    camcard.initialargs[0] |= 0x0400;
	    break;
	}
	// Speed is matched against 0 and 1 here, while the decoder produces 1 or 2, so a speed of 2
	// leaves bit 4 of initialargs[1] clear.
	switch(adjstate.speed){
	case 0:
	    camcard.initialargs[1] &= ~ 0x0010;
	    break;
	case 1:
	    camcard.initialargs[1] |= 0x0010;
	    break;
	}
	switch(adjstate.gain){
	case 1:
	    camcard.initialargs[1] &= ~ 0x0060;
	    break;
	case 2:
	    camcard.initialargs[1] &= ~ 0x0040;
	    camcard.initialargs[1] |= 0x0020;
	    break;
	case 4:
	    camcard.initialargs[1] &= ~ 0x0020;
	    camcard.initialargs[1] |= 0x0040;
	    break;
	case 8:
	    camcard.initialargs[1] |= 0x0060;
	    break;
	}
	framemode(anycamstate,jxcformat,camcard);
	vidparm.y.samples = adjstate.ydim;
    }

    // computes exposure and line rate fields for the upper halves of initialargs[0..1]
    private void ratecalc
	(CameraState anycamstate,
	 Jxcformat jxcformat,
	 Jpxcamcard camcard)
    {
	DalsaTR31State camstate = (DalsaTR31State) anycamstate;
	// Clears the upper halves and the exponent bits 7-9 first because the new fields are OR'd in
	// below; stale bits would otherwise merge with them.
	camcard.initialargs[0] &= 0x0000FC7F;
	camcard.initialargs[1] &= 0x0000FFFF;
	adjstate.exposure = Math.max(0.001, adjstate.exposure);
	// camclock is recomputed from camsclk on every call: 25 gives 25e6 Hz, or 12.5e6 Hz at speed
	// 2.
	adjstate.camclock = adjstate.camsclk * 1e6;
	if (adjstate.speed == 2) adjstate.camclock /= 2;
	double clockfreq = adjstate.camclock;
	// hclkfreq is the clock-to-camera value scaled by 1000 per channel; 25 with one channel gives
	// 25000. The 'c' branch turns that back into 25e6 Hz.
	jxcformat.hclkfreq =(int) (adjstate.clktocam * 1000 * adjstate.channels);
	if(adjstate.drvcamclock == 'c'){
	    clockfreq = jxcformat.hclkfreq*1000./ adjstate.channels;
	    adjstate.camclock =
		jxcformat.hclkfreq*1000. / adjstate.channels;
	    if (adjstate.speed == 2) {
		clockfreq /= 2.;
		adjstate.camclock /= 2;
	    }
	    if (adjstate.binning == 'n') {
		clockfreq /= 2.;
		adjstate.camclock /= 2;
	    }
	}
	double trt = adjstate.trt / adjstate.camclock;
	double trtb = adjstate.trtb / adjstate.camclock;
	double tblb = adjstate.tblb / adjstate.camclock;
	double lv = adjstate.linevalid / adjstate.camclock;
	if (adjstate.binning == 'n') lv /= 2;
	double lineratemin = adjstate.lineratemin * adjstate.camclock;
	adjstate.expmin = (1. / adjstate.lineratemax - trt) * 1000.;
	double cf = 2./clockfreq;
	double exposure_period = adjstate.exposure / 1000.;
	double linerate_period = 0.;
	int cpad = 4;
	// Only the external sync modes get a line-rate period, equal to the requested period minus the
	// exposure. It is never shorter than the readout time or the line-valid time. For example,
	// 1000 lines/s with a 0.5 ms exposure gives 0.5 ms.
	if (camstate.syncMode == IntX.CC('x','l') 
	    || camstate.syncMode == IntX.CC('x','0') 
	    || camstate.syncMode == IntX.CC('x','e')) {
	    cpad = 5;
	    linerate_period = 
		Math.max(trt, Math.max(lv, 1. / adjstate.linerate) - exposure_period);
	}
	// A zero period in internal modes becomes a field of 1. The line rate is then recomputed from
	// the rounded fields, before prescaling and before cpad is subtracted. Example: 6250 + 6250
	// fields at cf 8e-8 gives 1000 lines/s.
	double lineratefield = linerate_period / cf;
	double exposurefield = Math.max(1, exposure_period / cf);
	lineratefield = Math.max(1, lineratefield);
	adjstate.linerate = 1./ ((lineratefield + exposurefield ) * cf);
	int exponent = 0;
	// Halves both fields together until each fits 16 bits, counting halvings in the exponent. For
	// example, a 10 ms exposure at 25 MHz is 125000, which becomes 62500 at exponent 1.
	while (exponent <= 7 
	       && ((int) exposurefield  > 65535 
		   || (int) lineratefield > 65535)) {
	    exposurefield /= 2;
	    lineratefield /= 2;
	    exponent ++;
	}
	// If eight halvings still do not fit, the exponent is capped at 7, the three-bit maximum, and
	// both fields are clamped to 65535.
	if (exponent >= 8) {
	    exponent = 7;
	    exposurefield = Math.min(exposurefield, 65535);
	    lineratefield = Math.min(lineratefield, 65535);
	}
	exposurefield -= cpad;
	// With a trigger edge the line-rate field is forced to 1. In the edge and no-exposure modes
	// the exposure field is forced to 1 as well, because the camera times those.
	if (adjstate.triginput != 'n') {
	    lineratefield = 1;
	    if (camstate.syncMode == IntX.CC('x','e') 
		|| camstate.syncMode == IntX.CC('x','0')) 	exposurefield = 1;
	}
	exposurefield = Math.max(1, exposurefield);
	lineratefield = Math.max(1, lineratefield);
	camcard.initialargs[1] |= (int) exposurefield << 16;
	camcard.initialargs[0] |= exponent << 7;
	camcard.initialargs[0] |= (int) lineratefield << 16;
	// vbfields is lines per second times 100 divided by image height. For example, 1000 lines/s
	// and 500 lines gives 200 per 100 s, and timeout = 2*ceil(1000/200) = 10.
	jxcformat.pxform.vbfields = (int) ((100 * adjstate.linerate) / ((double) jxcformat.pxform.ydim));
	jxcformat.pxform.vbsecs = 100;
	jxcformat.timeout = 2 * (int) Math.ceil(1000. / ((double) Math.max(1, jxcformat.pxform.vbfields)));
    }


    private void framemode
	(CameraState anycamstate, Jxcformat jxcformat, Jpxcamcard camcard)
    {
	// periodic is set to 1 regardless of the trigger-enable bit.
	jxcformat.pxform.periodic = 1;
	if ((camcard.initialargs[0] & 0x0001) != 0) {
	    jxcformat.pxform.periodic = 1;
	}
    }

    @Override
    public void muiAction(Object source,Object event,Object obj)
    {
	// Sync-mode changes are forwarded to the camera control's own list and handler, so the control
	// drives the camera. All other inputs are read into adjstate before the base action runs.
	if (source == lst_syncMode) {
	    pan_camctrl.lst_syncMode.updateVar(lst_syncMode.getTheVar().get());
	    pan_camctrl.muiAction(pan_camctrl.lst_syncMode, null, null);
	} else {
	    if (source instanceof MuiInput) getMuiInput(source);
	    super.muiAction1(source, event);
	}
    }
}
