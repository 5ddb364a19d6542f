/*
 * Builds and runs a capture-adjustment panel for a line-scan camera interface, keeping every
 * setting in one state object shared with the base class as captadjparms. The constructor picks a
 * saved or new state and overwrites its timing limits from a table keyed by model number. It then
 * builds list and numeric widgets bound to state fields, lays them out in tabbed boxes and shows
 * the panel. getMuiInput and setMuiInput copy values between widgets and state in opposite
 * directions. widgetsToCameraAndFormat packs the state into bit fields and counters in two words
 * of initialargs, and formatToCameraAndWidgets unpacks those words back into exposure, line rate
 * and list choices.
 */
import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

class PIXCIDXXDalsaCTP1Adjust
    extends XCAPCaptureAdjust2
    implements MuiInputee
{
    /**
     * Static holder shared by every panel of this kind; its adjstate array is indexed by unit ID,
     * so each unit keeps its own saved state between panels.
     */
    final PIXCIDXXDalsaCTP1Parms  keeper = PIXCIDXXDalsaCTP1Parms.keeper;

    /**
     * Numeric widgets, each bound at construction to one adjstate field; getMuiInput reads their
     * values back and setMuiInput pushes state values into them.
     */
    MuiNumInput                    ni_linerate,
				            ni_exposure,
    				            ni_clktocam,
    				            ni_camsclk,
				            ni_ydim;
    /**
     * List widgets whose values are single character codes stored as ints, such as 'n', '+' or '-'
     * for the trigger input, matching the char comparisons made elsewhere.
     */
    MuiListInput                lst_triginput,
    				    lst_vertinput,
    				    lst_cameraclock,
    				    lst_triggermode,
    				     lst_stage;
    /**
     * The same object as the inherited captadjparms, so base-class code and this class both see
     * every change.
     */
    PIXCIDXXDalsaCTP1State             adjstate;
    MuiCard                         card;
    MuiCard                         card0;
    MuiBoxN                       box_exp;
    MuiBoxN                       box_clk;

    public PIXCIDXXDalsaCTP1Adjust (MuiFrame muif, Kpxlib kpxlib, VideoImageObj imgobj, ImageVorkerVideo vork, int options, int model, String inputName)
    {
	super (muif, kpxlib, imgobj, vork, true, options);

	// Bit 0 of options, or no saved state for this unit, starts from a new state. Otherwise the
	// unit's saved state is cloned. In both cases the model switch below then overwrites the clock
	// and timing fields.
	if ((options & 1) != 0 || keeper.adjstate[getUnitID()] == null)
	    captadjparms = adjstate = new PIXCIDXXDalsaCTP1State();
	else
	    captadjparms = adjstate = (PIXCIDXXDalsaCTP1State)keeper.adjstate[getUnitID()].clone();
	
	// set default adjstate according to model;
	// expmin is the shortest exposure in ms, (1/lineratemax - trt)
	switch(model){
	// Worked example: 1/lineratemax - trt = 1/23000 - 2.44e-6 = 4.1038e-5 s, or 0.041038 ms, the
	// expmin below. lineratemin = 25e6/(33554432+61), about 0.745 lines/s; expmax =
	// 33554432/25000, about 1342.18 ms.
	case 323:
	    adjstate.camclock = 25000000;
	    adjstate.camsclk = 25;
	    adjstate.clktocam= 25;
	    adjstate.trt = 2.4400e-6;
	    adjstate.tbl = 0.0e-6;
	    adjstate.pixperchannel = 1024;
	    adjstate.bitperpixel = 8;
	    adjstate.linevalid = 4.0960e-5;
	    adjstate.lineratemin = adjstate.camclock/(4*Math.pow(2,7)*Math.pow(2,16)+61);
	    adjstate.lineratemax = 23000;
	    adjstate.expmin = 0.041038260869565225;
	    adjstate.expmax = 4*Math.pow(2,7)*Math.pow(2,16) /25000.0;
	    adjstate.bin = 0;
	    adjstate.prin = 1;	    
	    adjstate.channels = 4;
	    adjstate.stageop =0;
	    break;

	case 324:
	    adjstate.camclock = 25000000;
	    adjstate.camsclk = 25;
	    adjstate.clktocam= 25;
	    adjstate.trt = 2.4400e-6;
	    adjstate.tbl = 0.0e-6;
	    adjstate.pixperchannel = 256;
	    adjstate.bitperpixel = 8;
	    adjstate.linevalid = 1.0240e-5;
	    adjstate.lineratemin = adjstate.camclock/(4*Math.pow(2,7)*Math.pow(2,16)+61);
	    adjstate.lineratemax = 79100;
	    adjstate.expmin = 0.010202225031605562;
	    adjstate.expmax = 4*Math.pow(2,7)*Math.pow(2,16) /25000.0;
	    adjstate.bin = 0;
	    adjstate.prin = 1;
	    adjstate.channels = 4;
	    adjstate.stageop =0;
	    break;

	case 325:
	    adjstate.camclock = 25000000;
	    adjstate.camsclk = 25;
	    adjstate.clktocam= 25;
	    adjstate.trt = 2.4400e-6;
	    adjstate.tbl = 0.0e-6;
	    adjstate.pixperchannel = 512;
	    adjstate.bitperpixel = 8;
	    adjstate.linevalid = 2.0480e-5;
	    adjstate.lineratemin = adjstate.camclock/(4*Math.pow(2,7)*Math.pow(2,16)+61);
	    adjstate.lineratemax = 43700;
	    adjstate.expmin = 0.020443295194508007;
	    adjstate.expmax = 4*Math.pow(2,7)*Math.pow(2,16) /25000.0;
	    adjstate.bin = 0;
	    adjstate.prin = 1;
	    adjstate.channels = 4;
	    adjstate.stageop =0;
	    break;

	// This model and models 327, 334 and 353 set stageop to 1, which enables the stage list, and
	// prin to 0, which forces EXSYNC trigger mode when settings are applied.
	case 326:
	    adjstate.camclock = 25000000;
	    adjstate.camsclk = 25;
	    adjstate.clktocam= 25;
	    adjstate.trt = 1.8800e-6;
	    adjstate.tbl = 0.04e-6;
	    adjstate.pixperchannel = 256;
	    adjstate.bitperpixel = 8;
	    adjstate.linevalid = 1.0240e-5;
	    adjstate.lineratemin = adjstate.camclock/(4*Math.pow(2,7)*Math.pow(2,16)+47);
	    adjstate.lineratemax = 83000;
	    adjstate.expmin = 0.010168192771084337;
	    adjstate.expmax = 4*Math.pow(2,7)*Math.pow(2,16) /25000.0;
	    adjstate.bin = 0;
	    adjstate.prin = 0;
	    adjstate.channels = 8;
	    adjstate.stageop = 1;	    
	    break;

	case 327:
	    adjstate.camclock = 25000000;
	    adjstate.camsclk = 25;
	    adjstate.clktocam= 25;
	    adjstate.trt = 1.8800e-6;
	    adjstate.tbl = 0.04e-6;
	    adjstate.pixperchannel = 512;
	    adjstate.bitperpixel = 8;
	    adjstate.linevalid = 2.048e-5;
	    adjstate.lineratemin = adjstate.camclock/(4*Math.pow(2,7)*Math.pow(2,16)+47);
	    adjstate.lineratemax = 44800;
	    adjstate.expmin = 0.020441428571428572;
	    adjstate.expmax = 4*Math.pow(2,7)*Math.pow(2,16) /25000.0;
	    adjstate.bin = 0;
	    adjstate.prin = 0;
	    adjstate.channels = 8;
	    adjstate.stageop =1;
	    break;
	    
	case 334:
	    adjstate.camclock = 25000000;
	    adjstate.camsclk = 25;
	    adjstate.clktocam= 25;
	    adjstate.trt = 3.6400e-6;
	    adjstate.tbl = 1.0e-6;
	    adjstate.pixperchannel = 1024;
	    adjstate.bitperpixel = 8;
	    adjstate.linevalid = 4.0960e-5;
	    adjstate.lineratemin = adjstate.camclock/(4*Math.pow(2,7)*Math.pow(2,16)+91);
	    adjstate.lineratemax = 23100;
	    adjstate.expmin = 0.03965004329004329;
	    adjstate.expmax = 4*Math.pow(2,7)*Math.pow(2,16) /25000.0;
	    adjstate.bin = 0;
	    adjstate.prin = 0;
	    adjstate.channels = 4;
	    adjstate.stageop = 1;	    
	    break;

	case 337:
	    adjstate.camclock = 25000000;
	    adjstate.camsclk = 25;
	    adjstate.clktocam= 25;
	    adjstate.trt = 2.4400e-6;
	    adjstate.tbl = 0.0e-6;
	    adjstate.pixperchannel = 1536;
	    adjstate.bitperpixel = 8;
	    adjstate.linevalid = 6.1440e-5;
	    adjstate.lineratemin = adjstate.camclock/(4*Math.pow(2,7)*Math.pow(2,16)+61);
	    adjstate.lineratemax = 15600;
	    adjstate.expmin = 0.061662564102564106;
	    adjstate.expmax = 4*Math.pow(2,7)*Math.pow(2,16) /25000.0;
	    adjstate.bin = 0;
	    adjstate.prin = 1;
	    adjstate.channels = 4;
	    adjstate.stageop = 0;	    
	    break;

	case 338:
	    adjstate.camclock = 25000000;
	    adjstate.camsclk = 25;
	    adjstate.clktocam= 25;
	    adjstate.trt = 2.4400e-6;
	    adjstate.tbl = 0.0e-6;
	    adjstate.pixperchannel = 2048;
	    adjstate.bitperpixel = 8;
	    adjstate.linevalid = 8.192e-5;
	    adjstate.lineratemin = adjstate.camclock/(4*Math.pow(2,7)*Math.pow(2,16)+61);
	    adjstate.lineratemax = 11800;
	    adjstate.expmin = 0.08230576271186442;
	    adjstate.expmax = 4*Math.pow(2,7)*Math.pow(2,16) /25000.0;
	    adjstate.bin = 0;
	    adjstate.prin = 1;
	    adjstate.channels = 4;
	    adjstate.stageop = 0;	    
	    break;

	case 353:
	    adjstate.camclock = 25000000;
	    adjstate.camsclk = 25;
	    adjstate.clktocam= 25;
	    adjstate.trt = 1.6800e-6;
	    adjstate.tbl = 0.64e-6;
	    adjstate.pixperchannel = 512;
	    adjstate.bitperpixel = 8;
	    adjstate.linevalid = 2.0480e-5;
	    adjstate.lineratemin = adjstate.camclock/(4*Math.pow(2,7)*Math.pow(2,16)+42);
	    adjstate.lineratemax = 44000;
	    adjstate.expmin = 0.021047272727272723;
	    adjstate.expmax = 4*Math.pow(2,7)*Math.pow(2,16) /25000.0;
	    adjstate.bin = 0;
	    adjstate.prin = 0;
	    adjstate.channels = 4;
	    adjstate.stageop = 1;
	    break;

	// An unlisted model number throws before any widget exists, so a panel is never built with
	// unset timing limits.
	default:
	    throw new IllegalArgumentException();
	}
	


	//
	// Trigger Input
	//

	MoiFrases frases = new  MoiFrases (getClass());
	// The widget starts from whatever triginput value the new or cloned state holds; the model
	// switch above does not set it.
	lst_triginput = new MuiListInput (this,
				      new RefIntVar (adjstate.triginput),
				      frases,
				      "H Trigger Input",
				      MuiStyle.intWidth,
				      true,
				      32);

	lst_triginput.addItem (frases, "None", 'n');
	lst_triginput.addItem (frases, "Rising Edge", '+');
	lst_triginput.addItem (frases, "Falling Edge", '-');
	lst_triginput.fixVar();

	lst_triginput.setTip (frases,
			  "In camera modes where initiation of each line exposure " +
			  "is controlled externally (to the camera), how each single " +
			  "exposure is to be initiated: periodically by the frame grabber, " +
			  "by the rising edge of an H Valid signal, or the falling edge " +
			  "of an H Valid signal.");

	//
	// Frame Valid
	//

	lst_vertinput = new MuiListInput (this,
					  new RefIntVar (adjstate.vert),
					  frases,
					  "V Drive",
					  MuiStyle.intWidth,
					  true,
					  32);

	lst_vertinput.addItem (frases, "Mastered", 'm');// use master fvalid 
	lst_vertinput.addItem (frases, "Slaved", 's');//use fvalid from camera
	lst_vertinput.fixVar();

	lst_vertinput.setTip (frases,
			      "Whether each group of lines is captured as an image: " +
			      "periodically, or only when the Frame Valid signal is asserted.");  

	//
	// Clock source
	//

	lst_cameraclock = new MuiListInput (this,
					    new RefIntVar (adjstate.drvcamclock),
					    frases,
					    "Clock Source",
					    MuiStyle.intWidth,
					    true,
					    32);

	lst_cameraclock.addItem (frases, "Internal", 'i');
	lst_cameraclock.addItem (frases, "ICD2053B (opt)", 'c'); 
	lst_cameraclock.fixVar();

	//
	// Trigger mode
	//
	lst_triggermode = new MuiListInput (this,
					    new RefIntVar (adjstate.trigmode),
					    frases,
					    "Trigger Mode",
					    MuiStyle.intWidth,
					    true,
					    32);
					    
	lst_triggermode.addItem (frases, "EXSYNC", 'e');
	lst_triggermode.addItem (frases, "EXSYNC & PRIN", 'p');
	lst_triggermode.fixVar();

	//
	// Stage
	//
	lst_stage =  new MuiListInput (this,
				       new RefIntVar (adjstate.stage),
				       frases,
				       "Stage Selection", 
				       MuiStyle.intWidth,
				       true,
				       32);
	lst_stage.addItem (frases, "Low", 'l');//low-speed
	lst_stage.addItem (frases, "High", 'h');//high-speed
	lst_stage.fixVar();


	//
	// Controlled line rate and exposure
	//
	ni_linerate = new MuiNumInput (this,
				       frases,
				       "Controlled Line Rate",
				       null,
				       new RefDblVar (adjstate.linerate),
				       new MoiConstraintDblFreq (adjstate.lineratemin,
							      adjstate.lineratemax),
				       new MoiStrDblFreq (102, 3, MuiStyle.intWidth,
						       786438,
						       262144,
						       262144),
				       new MoiIncDecDbl (1.0),
				       MuiStyle.intWidth,
				       -1069481952);
	ni_linerate.setTip (frases, "In camera modes where the initiation of each " +
			    "exposure is controlled externally " +
			    "(to the camera) and where the frame grabber is generating " +
			    "periodic exposure pulses, the period, or rate, of the exposure pulses.");


	// expmin..expmax is only the starting range; setMuiConstraints replaces it according to the
	// trigger mode.
	ni_exposure = new MuiNumInput (this,
				       frases,
				       "Controlled Exposure",
				       null,
				       new RefDblVar (adjstate.exposure),
				       new MoiConstraintDblTime (adjstate.expmin,
							      adjstate.expmax),
				       new MoiStrDblTime (102, 3, MuiStyle.intWidth,
						       15, 2, 2),
				       new MoiIncDecDbl (0.1),
				       MuiStyle.intWidth,
				       -1069481952);
	ni_exposure.setTip (frases, "In camera modes where the duration " +
			    "of each exposure is controlled externally " +
			    "(to the camera) and by the frame grabber, the duration " +
			    "of the exposure pulses.");

	
	//
	// clock to camera
	//
	ni_clktocam = new MuiNumInput (this,
				       frases,
				       "Clock to Camera",
				       null,
				       new RefDblVar (adjstate.clktocam),
				       new MoiConstraintDblFreq (1.0,
							      30.0),
				       new MoiStrDblFreq (102,
						       3,
						       MuiStyle.intWidth, 
						       1048576,
						       1048576,
						       1048576),
				       new MoiIncDecDbl (1.0),
				       MuiStyle.intWidth,
				       -1069481952);

	//
	// Camera sampling clock
	//
	ni_camsclk = new MuiNumInput (this,
				      frases,
				      "Camera's Clock is:",
				      null,
				      new RefDblVar (adjstate.camsclk),
				      new MoiConstraintDblFreq (1.0,
							     30.0),
				      new MoiStrDblFreq (102,
						      3,
						      MuiStyle.intWidth, 
						      1048576,
						      1048576,
						      1048576),
				      new MoiIncDecDbl (1.0),
				      MuiStyle.intWidth,
				      -1069481952);
	
	// Y dimension
	ni_ydim = new MuiNumInput (this,
				  frases,
				  "Lines per Image",
				  null,
				  new RefIntVar (adjstate.ydim),
				  new MoiConstraintLong (1L, 2147483647L),
				  new MoiStrLong (10),
				  new MoiIncDecLong (1),
				  MuiStyle.intWidth,
				  4259872);
	ni_ydim.setTip (frases, "The number of consecutive camera lines that are " +
			"collected and thus the height of the image.");
	
	// All widgets must exist before this call, because it reads every one of them into adjstate
	// and then runs the base-class version.
	getMuiInput(null);// initialize adjstate from the widgets
	// Run after the state has been read, so each widget's enabled state reflects the current clock
	// source, trigger mode and model flags.
	setMuiDisable (camstate);

	// exp box 

	box_exp = new MuiBoxN(frases, "Exposure & Rate", new GridBagLayout(), 3407872);
	AwtX.gridBagAdd (box_exp, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, ni_linerate);
	AwtX.gridBagAdd (box_exp, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, ni_exposure);
	AwtX.gridBagAdd (box_exp, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, lst_vertinput);
	AwtX.gridBagAdd (box_exp, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, lst_stage);
	
	// clock box
	box_clk = new MuiBoxN(frases, "Clock", new GridBagLayout(), 3407872);
	AwtX.gridBagAdd (box_clk, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, lst_cameraclock);
	AwtX.gridBagAdd (box_clk, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, ni_clktocam);
	AwtX.gridBagAdd (box_clk, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, ni_camsclk);
	  

	// trig box
	MuiBoxN box_trig = new MuiBoxN(frases, "Trigger", new GridBagLayout(), 3407872);
	AwtX.gridBagAdd (box_trig, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, lst_triggermode);
	AwtX.gridBagAdd (box_trig, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, lst_triginput);
	

	// Box Y dim
	MuiBoxN box_ydim = new MuiBoxN(frases, "Resolution", new GridBagLayout(), 3407872);
	AwtX.gridBagAdd(box_ydim, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, ni_ydim);

	
	// Cards

	card0 = new MuiCard (393216);
	card0.addCard (frases, "Buf", "Capt Buf", box_bufs);
	card0.addCard (frases, "Exp", "Capt Exp", box_exp);
	card0.addCard (frases, "Clk", "Capt Clk", box_clk);
	card0.addCard (frases, "Trig", "Capt Trig", box_trig);
	card0.addCard (frases, "Res", "Capt Res", box_ydim);

	card = new MuiCard (1310720);
	card.addCard (frases, "Capt", new MuiBox1 (frases,
						       "Capture",
						       new MuiBorderPanel (null,
									   null,
									   card0,
									   null,
									   box_live)));
	card.addCard (frases, "Preset", pan_saved);
	
	swingSetLayout (new BorderLayout());
	// Without an image object the title is the board name; otherwise it is the configured model
	// name for that image's unit.
	swingAdd ("West",
		  new MuiBox1 (imgobj == null ? kpxlib.getBoardName() : kpxlib.modelName(kpxlib.getConfModel(imgobj.getUnitID()), true),
			    card));
	// all components finished

	pack();
	setDefaultLocation();
	setVisible (true);

	// Run last, after the panel is packed and visible.
	super.setHooks();
    }

    /**
     * Keeps a copy rather than the live object, so later edits to a disposed panel cannot change
     * the saved settings.
     */
    public void dispose()
    {
	// A clone is saved per unit, so the next panel for this unit starts from these settings unless
	// bit 0 of options is set.
	keeper.adjstate[getUnitID()] = (PIXCIDXXDalsaCTP1State)adjstate.clone();
	super.dispose();
    }
    
    public static int getAdjustPanelType()
    {
	// Tells callers this panel is a camera-specific custom adjustment panel.
	return TYPECAMERACUSTOM;
    }

    /**
     * Exsync mode specialization to set exposure/framerate parameters.
     */
    protected void snapExsyncParameters (RefString ret, Object args[])
    {
	// Called twice: first with the exposure box, then with the clock box and the camera sampling
	// clock input.
	snapParameters (ret,
			args,
			box_exp);// set the exposure and framerate

	snapParameters (ret,
			args,
			box_clk,
			ni_camsclk);// set camera's clock
    }
    
    
    
    /**
     * Copies every widget value into adjstate before the base class handles its own widgets;
     * muiAction calls this on each input change, so adjstate always holds the latest widget
     * values.
     */
    void getMuiInput (Object src)
    {
	// Numeric widgets are cast to RefInt or RefDbl to match the variable type each one was built
	// with.
	adjstate.ydim = ((RefInt)ni_ydim.getTheVar()).get();
	adjstate.linerate = ((RefDbl)ni_linerate.getTheVar()).get();
	adjstate.exposure = ((RefDbl)ni_exposure.getTheVar()).get();
	adjstate.clktocam = ((RefDbl)ni_clktocam.getTheVar()).get();
	adjstate.camsclk = ((RefDbl)ni_camsclk.getTheVar()).get();

	adjstate.triginput = lst_triginput.getTheVar().get();
	adjstate.vert = lst_vertinput.getTheVar().get();
	adjstate.drvcamclock = lst_cameraclock.getTheVar().get();
	adjstate.trigmode = lst_triggermode.getTheVar().get();
	adjstate.stage = lst_stage.getTheVar().get();
	
	super.getMuiInput (src);
    }

    /**
     * Reverse of getMuiInput: after the state has changed, it pushes every state field into its
     * widget and then lets the base class update its own.
     */
    void setMuiInput ()
    {
	ni_ydim.updateVar (adjstate.ydim);
	ni_linerate.updateVar (adjstate.linerate);
	ni_exposure.updateVar (adjstate.exposure);
	ni_clktocam.updateVar (adjstate.clktocam);
	ni_camsclk.updateVar (adjstate.camsclk);

	lst_triginput.updateVar (adjstate.triginput);
	lst_vertinput.updateVar (adjstate.vert);
	lst_cameraclock.updateVar (adjstate.drvcamclock);
	lst_triggermode.updateVar (adjstate.trigmode);
 	lst_stage.updateVar (adjstate.stage);
	
	super.setMuiInput ();
    }

           

    void setMuiDisable (CameraState camst,
			Jxcformat jxcformat,
			Jpxcamcard jpxcam,
			Jpxvidmode jpxmode)
    {
	// clock to camera is on if the clock source is the ICD2053B
	ni_clktocam.setActive (adjstate.drvcamclock == 'c', 0);
	// line rate is controlled in EXSYNC & PRIN mode without trigger input
	ni_linerate.setActive (adjstate.trigmode == 'p' && adjstate.triginput == 'n', 0);
	// Exposure stays editable in every case except EXSYNC mode with an edge trigger input, where
	// each line starts on the external trigger.
	ni_exposure.setActive (adjstate.trigmode == 'p' && adjstate.triginput != 'n'
		            || adjstate.triginput == 'n', 0);
	// trigger mode is selectable only if the camera has PRIN
	lst_triggermode.setActive (adjstate.prin == 1,0);
	// Enabled exactly when the clock-to-camera input is disabled, so only one clock value can be
	// edited at a time.
	ni_camsclk.setActive(adjstate.drvcamclock != 'c',0);
 	// Only models whose table entry sets stageop to 1 can pick a stage.
 	lst_stage.setActive (adjstate.stageop == 1,0);
	super.setMuiDisable (camst, jxcformat, jpxcam, jpxmode);
 
    }
    
    /**
     * Sets the exposure limits for the current trigger mode and clamps the stored exposure into
     * them before the base class applies its own limits.
     */
    void setMuiConstraints (CameraState camst,
		      Jxcformat jxcformat,
		      Jpxcamcard jpxcamcard,
		      Jpxvidmode jpxmode)
    {  
	double minexp , maxexp;
	// In mode 'p' the floor is tbl converted from seconds to ms; for model 334, 1.0e-6 s gives
	// 0.001 ms, and for models with tbl 0 the floor is 0.
	if(adjstate.trigmode == 'p'){
	    minexp = adjstate.tbl*1000;
	    maxexp = adjstate.expmax;
	}else{
	    minexp = adjstate.expmin;
	    maxexp = adjstate.expmax;
	}
	
	ni_exposure.setConstraintsAndFix (new MoiConstraintDblTime (minexp, maxexp));
	// Clamps the state as well as the widget; for example, an exposure of 0.02 ms on model 323 in
	// mode 'e' becomes 0.041038 ms.
	adjstate.exposure = Math.min (maxexp, Math.max (minexp, adjstate.exposure));
	
	// These three argument words are given fixed values each time limits are applied, before the
	// base class runs.
	jpxcamcard.initialargs[8] = 1;
	jpxcamcard.initialargs[9] = 0xFFFF;
	jpxcamcard.initialargs[10] = 1;
	super.setMuiConstraints (camst, jxcformat, jpxcamcard, jpxmode);
    }
    
    /**
     * Generate adjstate values from the camera's current operational
     * state.
     *
     * @param camst     Structure to receive additional camera state.
     * @param jxcfmt    Format information.
     * @param jxcam     Camera interface parameters.
     * @param jxmode    Interface mode.
     * @param jxvid     Video generator parameters.
     */
    void formatToCameraAndWidgets (CameraState camst,
					  Jxcformat jxcfmt,
					  Jpxcamcard jxcam,
					  Jpxvidmode jxmode,
					  Jpxvidparm jxvid)
    {

	// Bit 0 marks an edge trigger and bit 4 picks the falling edge; bit 4 without bit 0 still
	// decodes as no trigger input.
	switch(jxcam.initialargs[0]&0x11){
	case 0x000:  adjstate.triginput = 'n'; break;
	case 0x001:  adjstate.triginput = '+'; break;
	case 0x011:  adjstate.triginput = '-'; break;
	case 0x010: adjstate.triginput = 'n'; break;
	}// trigger input
	
	// Bit 15 of word 0 gives the frame valid drive, bit 11 the clock source, bit 3 the trigger
	// mode, and bit 2 of word 1 the stage.
	switch(jxcam.initialargs[0]&0x8000){
	case 0x0000: adjstate.vert = 's';break;
	case 0x8000: adjstate.vert = 'm';break;
	}// frame valid drive

	switch(jxcam.initialargs[0]&0x800){
	case 0x000:adjstate.drvcamclock = 'i'; break;
	case 0x800:adjstate.drvcamclock = 'c'; break;
	}//clock source
	
	switch(jxcam.initialargs[0]&0x8){
	case 0x0000: adjstate.trigmode = 'e';break;
	case 0x0008: adjstate.trigmode = 'p';break;
	}//trigger mode
	
	switch(jxcam.initialargs[1]&0x4){
	case 0x0000: adjstate.stage = 'h'; break;
	case 0x0004: adjstate.stage = 'l'; break;
	}//stage 

	// With clock source 'c' the frequency comes from hclkfreq: 25000 gives 25000*1000/4 = 6.25e6,
	// and clktocam becomes 25.
	double ccfreq = adjstate.camclock;// camera clock frequency
	if(adjstate.drvcamclock == 'c'){// ICD2053B clock
	    ccfreq = jxcfmt.hclkfreq*1000d/4.0;
	    adjstate.clktocam = (jxcfmt.hclkfreq/1000.0);
	}

	// With the internal 25e6 clock this is 4/25e6 = 1.6e-7 s per counter step.
	double ckp = 4.0/ccfreq;// camera clock period
	int added = 4;// add clock cycles during idle period
	if(adjstate.trigmode == 'p')
	    added =5;
	
	// The idle counter is the upper 16 bits of word 1 plus 4 cycles, or 5 in mode 'p'. The
	// exposure counter is the upper 16 bits of word 0, and the prescale is bits 7 to 9 of word 0.
	int idledelay = (((jxcam.initialargs[1]>>16)&0xffff)+added);// idle cycle period counter
	int lineperiod = (jxcam.initialargs[0]>>16)&0xffff;// exposure period counter
	int prescale = (jxcam.initialargs[0]&0x380)>>7;// exposure scale factor	


	double Tix,Tx;
	
	// Tix: idle period, line valid off
	// Tx:  exposure period, line valid on
	Tix = idledelay*ckp*Math.pow(2,prescale);//exposure off
	Tx = lineperiod*ckp*Math.pow(2,prescale);//exposure on

	// A line can never be shorter than the model's line valid time, so the exposure period is
	// raised to at least that.
	double linevalid = Math.max(adjstate.linevalid,Tx);
	adjstate.exposure = (linevalid+Tix)*1000;
	// In mode 'p' the exposure is the idle time; with no trigger input and a model line valid
	// longer than Tx, the uncovered part of line valid is added back.
	if(adjstate.trigmode == 'p'){
	    adjstate.exposure = Tix*1000;
	    if(((adjstate.linevalid>Tx))&&(adjstate.triginput=='n'))
		adjstate.exposure = (adjstate.linevalid-Tx+Tix)*1000;
	}
	// Line period is line valid plus idle time plus the model's trt, so the rate is its reciprocal
	// in lines per second.
	adjstate.linerate = 1/(linevalid+Tix+adjstate.trt);
	framemode (camst, jxcfmt, jxcam);
	
 	// Keeps the exposure at 0.001 ms or more, the same floor used when settings are applied.
 	adjstate.exposure = Math.max(0.001,adjstate.exposure);
	adjstate.ydim = jxvid.y.samples;
    }
    

    /**
     * Left empty, so this step changes nothing in the state or the format.
     */
    void cameraToFormatAndWidgets (CameraState camst,
					  Jxcformat jxcfmt,
					  Jpxcamcard jxcam,
					  Jpxvidmode jxmode,
					  Jpxvidparm jxvid)
    {
    }

    /**
     * Generate camera interface and format settings from the current
     * adjstate values.
     */
    void widgetsToCameraAndFormat (CameraState camst,
					  Jxcformat jxcfmt,
					  Jpxcamcard jxcam,
					  Jpxvidmode jxmode,
					  Jpxvidparm jxvid,
					  Object trigobj)
    {
	// Both words are cleared and rebuilt from scratch, so no bit from an earlier setting survives.
	// Bits 1, 2, 12 and 15 of word 0 are set every time; bit 15 is cleared again below when vert
	// is 's'.
	jxcam.initialargs[0] = 0;
	jxcam.initialargs[1] = 0;
	
	jxcam.initialargs[0] |= 0x0002;
	jxcam.initialargs[0] |= 0x0004;
	jxcam.initialargs[0] |= 0x1000;
	jxcam.initialargs[0] |= 0x8000;

	adjstate.exposure = Math.max(0.001,adjstate.exposure);
	
	// Models whose table entry sets prin to 0 cannot use mode 'p', so it is forced back to 'e'
	// before any timing is computed.
	if(adjstate.prin == 0){
	    adjstate.trigmode = 'e';
	}
	
	// camsclk is in MHz: 25 becomes 25e6 Hz.
	adjstate.camclock =adjstate.camsclk*1000000; // camera clock
	double ccfreq = adjstate.camclock;

	// The cast truncates, so a clktocam of 25.5004 is stored as 25500.
	jxcfmt.hclkfreq = (int)(adjstate.clktocam*1000);

	if(adjstate.drvcamclock == 'c'){// ICD2053B clock
	    ccfreq = jxcfmt.hclkfreq*1000d/4.0;
	}
	
	// Editing exposure resets the rate to the model maximum, so in mode 'p' the idle time below is
	// worked out from the shortest line period.
	if(trigobj == ni_exposure)
	    adjstate.linerate = adjstate.lineratemax;
	
	double ckp = 4.0/ccfreq;// camera clock period
	
	double exptime = (adjstate.exposure)/1000;// exposure time	 
	double trict = 0.0;// trigger controlled time
	int added = 4;// add clock cycles during idle period
	
	// In mode 'e' the exposure includes line valid time, which is subtracted. Model 323 at 1 ms
	// gives 0.001 - 4.096e-5 = 9.5904e-4 s.
	if(adjstate.trigmode == 'e'){
	    exptime = exptime - adjstate.linevalid;
	}else{
	    // In mode 'p' the idle time is whatever is left of the line period after trt and exposure,
	    // never below 0. With no trigger input, any shortfall against line valid is taken out of
	    // the exposure counter.
	    trict = Math.max(0.0,1/adjstate.linerate-adjstate.trt-(adjstate.exposure)/1000);	
	    if((trict<adjstate.linevalid)&&(adjstate.triginput == 'n'))
		exptime =exptime-(adjstate.linevalid-trict);
	    added = 5;
	}

	// Both counts are at least 1. Continuing the mode 'e' example with a 1.6e-7 s step:
	// 9.5904e-4/1.6e-7 = 5994 steps, and the idle count is 1.
	double lineperiod = Math.max(1.0, exptime/ckp);// exposure controller's clock period counter
	double idledelay = Math.max(1.0, trict/ckp);
	// The rate is recomputed from the chosen counts, so the stored rate matches what the counters
	// produce. In the example, 1/(4.096e-5 + 2.44e-6 + 5994*1.6e-7) gives about 997.6 lines/s.
	adjstate.linerate = 1/(Math.max(adjstate.linevalid,(adjstate.triginput == 'n' ? idledelay : 1)*ckp)+adjstate.trt+lineperiod*ckp);
	int prescale = 0;
	// Halves both counts together until each fits in 16 bits, with a prescale of at most 7. For
	// example, 200000 becomes 100000 and then 50000, with prescale 2.
	while( (prescale <7) && (((int)lineperiod>0xffff)||((int)idledelay>0xffff)))  {
		lineperiod /=2;
		idledelay /=2;
		prescale++;
	    }
	// When 7 halvings are not enough, both counts are capped at 0xffff, so very long exposures are
	// shortened.
	if(prescale >= 7){
		prescale = 7;
	    lineperiod = Math.min(lineperiod, 0xffff);
	    idledelay = Math.min(idledelay, 0xffff);
	    }
	
	// The fixed 4 or 5 extra cycles are taken off the exposure count; 5990 remains in the example.
	lineperiod = lineperiod - added;
	// With an edge trigger the idle count is set to 1, and in mode 'e' the exposure count is set
	// to 1 as well, because the trigger times each line.
	if(adjstate.triginput != 'n'){// externally triggered
	    idledelay = 1;
	    if(adjstate.trigmode == 'e')
		    lineperiod = 1;
	    }
	lineperiod = Math.max(1,lineperiod);
	idledelay = Math.max(1, idledelay);
	
	// The exposure count goes into the upper 16 bits of word 1, the prescale into bits 7 to 9 of
	// word 0, and the idle count into the upper 16 bits of word 0.
	jxcam.initialargs[1] |= (int)lineperiod<<16;
	    
	jxcam.initialargs[0] |= prescale<<7;
	jxcam.initialargs[0] |= (int)idledelay<<16;
	
	// Frames are expressed as vbfields per vbsecs of 100. At 997.6 lines/s and 100 lines per frame
	// this gives 997, about 9.97 frames/s, and a timeout of 2*ceil(1000/997) = 4.
	jxcfmt.pxform.vbfields = (int)(100*adjstate.linerate/jxcfmt.pxform.ydim);// calculate refresh rate
	jxcfmt.pxform.vbsecs = 100;
	jxcfmt.timeout = 2*(int)Math.ceil(1000.0/Math.max(1, jxcfmt.pxform.vbfields));// capture timeout
	
	// Bit 0 is set for either edge, and bit 4 selects the falling edge; no trigger input clears
	// bit 0 only.
	switch (adjstate.triginput) {
	case 'n':
	    jxcam.initialargs[0] &= ~1;
	    break;
	case '+':
	    jxcam.initialargs[0] |= 1;
	    jxcam.initialargs[0] &= ~0x10;
	    break;
	case '-':
	    jxcam.initialargs[0] |= 1;
	    jxcam.initialargs[0] |= 0x10;
	    break;
	}
	
 	// Each list choice sets or clears its own bit, overriding the fixed bits above. A code outside
 	// a switch's cases leaves that bit as the earlier steps set it.
 	switch(adjstate.vert){
 	case 's':
	    jxcam.initialargs[0] &= ~0x8000;
	    break;
 	case 'm':
	    jxcam.initialargs[0] |= 0x8000;
	    break;
 	}
	
	switch(adjstate.drvcamclock){
	case 'c':
	    jxcam.initialargs[0] |= 0x800;
	    break;
	case 'i':
	    jxcam.initialargs[0] &= ~0x800;
	    break;
	}
	
	switch(adjstate.trigmode){
	case 'e':
	    jxcam.initialargs[0] &= ~0x8;
	    break;
	case 'p':
	    jxcam.initialargs[0] |= 0x8;
	    break;
	}
	
	switch(adjstate.stage){
	case 'h':
	    jxcam.initialargs[1] &= ~0x4;
	    break;
	case 'l':
	    jxcam.initialargs[1] |= 0x4;
	    break;
	}

	
	// Frame mode is set after all trigger bits are final, and the vertical sample count last, from
	// the state's ydim.
	framemode (camst, jxcfmt, jxcam);

	jxvid.y.samples = adjstate.ydim;
    }

    /**
     * Frame control.
     */

    private void framemode (CameraState camst, Jxcformat jxcfmt, Jpxcamcard jxcam)
    {
	// Marks capture as periodic.
	jxcfmt.pxform.periodic = 1;
	if ((jxcam.initialargs[0] & 1) != 0)
	    jxcfmt.pxform.periodic = 1;
      }
    
    
     /**
      * Any input widget change is copied into adjstate before the base class runs, so it always
      * acts on current values; other callers skip that copy.
      */
     public void muiAction (Object caller, Object cmd, Object info)
     {
  	if (caller instanceof MuiInput)
  	    getMuiInput (caller);
  	super.muiAction1 (caller, cmd);
  	}
     
}
