/*
 * Builds a capture-adjustment panel for a family of cameras that deliver single lines. It converts
 * values between the panel's widgets, a per-unit state object and the board's packed camera
 * arguments. The constructor starts from the unit's saved state or a new one, then overwrites that
 * state's timing constants from the model code. It then builds list and number widgets seeded from
 * that state and lays them out in nested cards. getMuiInput and setMuiInput copy values between
 * the widgets and adjstate. formatToCameraAndWidgets decodes initialargs and format fields into
 * adjstate, widgetsToCameraAndFormat encodes adjstate back into them, and dispose saves a copy of
 * adjstate for the next panel on the same unit.
 */
import java.awt.BorderLayout;
import java.awt.GridBagLayout;
import java.awt.GridBagConstraints;

/**
 * Each timing value in adjstate is in seconds, except exposure, expmin, expmax and the clock
 * fields, which the code scales by 1000 or 1e6 where it converts them.
 */
class PIXCIDXXDalsaCTP1Adjust2
			extends XCAPCaptureAdjust2
			implements MuiInputee
{
  /*------------------
   * INSTANCE VARIABLES */

  MuiNumInput ni_linerate;
  MuiNumInput ni_exposure;
  MuiNumInput ni_clktocam;
  MuiNumInput ni_camsclk;
  MuiNumInput ni_ydim;
  MuiListInput lst_triggerinput;
  MuiListInput lst_vertinput;
  MuiListInput lst_cameraclock;
  MuiListInput lst_triggermode;
  MuiListInput lst_stage;
  /**
   * The working state. The constructor assigns the same object to the inherited captadjparms, so
   * edits through either name reach both.
   */
  PIXCIDXXDalsaCTP1State adjstate;
  MuiCard card;
  /**
   * Holds the Buf, Exp, Clk, Trig and Res tabs and sits inside card's Capture page.
   */
  MuiCard card0;	// nested card
  
  /*--------------
   * CONSTRUCTORS */

  public PIXCIDXXDalsaCTP1Adjust2(
						MuiFrame fr,
						Kpxlib kpxlib,
						VideoImageObj imageobj,
						ImageVorkerVideo vviw,
						int options,
						int model,
						String title)
  {
	// The superclass is fully built before the model check below, so an unknown model throws only
	// after that setup has run.
	super(fr, kpxlib, imageobj, vviw, true, options);

	// initialize
	if ((options & 1) != 0
		 || PIXCIDXXDalsaCTP1Parms.keeper.adjstate[getUnitID()] == null)
	{
	  // Bit 0 of options, or no saved state for this unit, gives a fresh state.
	  captadjparms
	  = adjstate
	  = new PIXCIDXXDalsaCTP1State();
	}
	else
	{
	  // A clone is used so that edits in this panel leave the saved copy untouched until dispose
	  // stores a new clone.
	  captadjparms
	  = adjstate
	  = (PIXCIDXXDalsaCTP1State)
				PIXCIDXXDalsaCTP1Parms.keeper.adjstate[getUnitID()].clone();
	}
	// Runs even for a restored state, so its model constants, clktocam and camsclk are reset from
	// the model code each time the panel opens.
	switch (model)
	{
	  // Worked for this model: lineratemin = 25e6 / (4*2^7*2^16 + 61) = 25e6 / 33554493, about
	  // 0.745 lines/s. expmax = 33554432 / (25*1000), about 1342.18, the ceiling that the 7-step
	  // prescale and 16-bit counts allow.
	  case 323:
		adjstate.camclock = 25000000.0;
		adjstate.camsclk = 25.0;
		adjstate.clktocam = 25.0;
		adjstate.trt = 0.00000244;
		adjstate.tbl = 0;
		adjstate.pixperchannel = 1024;
		adjstate.bitperpixel = 8;
		adjstate.linevalid = 0.0000409599999999999974;
		adjstate.lineratemin = adjstate.camclock
					/(4.0*Math.pow(2.0, 7.0)*Math.pow(2.0, 16.0)+61.0);
		adjstate.lineratemax = 23000.0;
		adjstate.expmin = 0.041038260869565225;
		adjstate.expmax = 4.0*Math.pow(2.0, 7.0)*Math.pow(2.0, 16.0)
					/(adjstate.clktocam*1000.0);
		adjstate.bin = 0;
		adjstate.prin = 1;
		adjstate.channels = 4;
		adjstate.stageop = 0;
		break;
	  case 324:
		adjstate.camclock = 25000000.0;
		adjstate.camsclk = 25.0;
		adjstate.clktocam = 25.0;
		adjstate.trt = 0.00000244;
		adjstate.tbl = 0;
		adjstate.pixperchannel = 256;
		adjstate.bitperpixel = 8;
		adjstate.linevalid = 0.0000102399999999999987;
		adjstate.lineratemin = adjstate.camclock
					/(4.0*Math.pow(2.0, 7.0)*Math.pow(2.0, 16.0)+61.0);
		adjstate.lineratemax = 79100.0;
		adjstate.expmin = 0.010202225031605562;
		adjstate.expmax = 4.0*Math.pow(2.0, 7.0)*Math.pow(2.0, 16.0)
					/(adjstate.clktocam*1000.0);
		adjstate.bin = 0;
		adjstate.prin = 1;
		adjstate.channels = 4;
		adjstate.stageop = 0;
		break;
	  case 325:
		adjstate.camclock = 25000000.0;
		adjstate.camsclk = 25.0;
		adjstate.clktocam = 25.0;
		adjstate.trt = 0.00000244;
		adjstate.tbl = 0;
		adjstate.pixperchannel = 512;
		adjstate.bitperpixel = 8;
		adjstate.linevalid = 0.0000204799999999999993;
		adjstate.lineratemin = adjstate.camclock
					/(4.0*Math.pow(2.0, 7.0)*Math.pow(2.0, 16.0)+61.0);
		adjstate.lineratemax = 43700.0;
		adjstate.expmin = 0.020443295194508007;
		adjstate.expmax = 4.0*Math.pow(2.0, 7.0)*Math.pow(2.0, 16.0)
					/(adjstate.clktocam*1000.0);
		adjstate.bin = 0;
		adjstate.prin = 1;
		adjstate.channels = 4;
		adjstate.stageop = 0;
		break;
	  case 326:
		adjstate.camclock = 25000000.0;
		adjstate.camsclk = 25.0;
		adjstate.clktocam = 25.0;
		adjstate.trt = 0.00000188;
		adjstate.tbl = 0.0000000400000000000000003;
		adjstate.pixperchannel = 256;
		adjstate.bitperpixel = 8;
		adjstate.linevalid = 0.0000102399999999999987;
		adjstate.lineratemin = adjstate.camclock
					/(4.0*Math.pow(2.0, 7.0)*Math.pow(2.0, 16.0)+47.0);
		adjstate.lineratemax = 83000.0;
		adjstate.expmin = 0.010168192771084337;
		adjstate.expmax = 4.0*Math.pow(2.0, 7.0)*Math.pow(2.0, 16.0)
					/(adjstate.clktocam*1000.0);
		adjstate.bin = 0;
		adjstate.prin = 0;
		adjstate.channels = 8;
		adjstate.stageop = 1;
		break;
	  case 327:
		adjstate.camclock = 25000000.0;
		adjstate.camsclk = 25.0;
		adjstate.clktocam = 25.0;
		adjstate.trt = 0.00000188;
		adjstate.tbl = 0.0000000400000000000000003;
		adjstate.pixperchannel = 512;
		adjstate.bitperpixel = 8;
		adjstate.linevalid = 0.0000204799999999999993;
		adjstate.lineratemin = adjstate.camclock
					/(4.0*Math.pow(2.0, 7.0)*Math.pow(2.0, 16.0)+47.0);
		adjstate.lineratemax = 44800.0;
		adjstate.expmin = 0.020441428571428572;
		adjstate.expmax = 4.0*Math.pow(2.0, 7.0)*Math.pow(2.0, 16.0)
					/(adjstate.clktocam*1000.0);
		adjstate.bin = 0;
		adjstate.prin = 0;
		adjstate.channels = 8;
		adjstate.stageop = 1;
		break;
	  case 334:
		adjstate.camclock = 25000000.0;
		adjstate.camsclk = 25.0;
		adjstate.clktocam = 25.0;
		adjstate.trt = 0.00000364;
		adjstate.tbl = 0.0000010000000000000000;
		adjstate.pixperchannel = 1024;
		adjstate.bitperpixel = 8;
		adjstate.linevalid = 0.0000409599999999999974;
		adjstate.lineratemin = adjstate.camclock
					/(4.0*Math.pow(2.0, 7.0)*Math.pow(2.0, 16.0)+91.0);
		adjstate.lineratemax = 23100.0;
		adjstate.expmin = 0.03965004329004329;
		adjstate.expmax = 4.0*Math.pow(2.0, 7.0)*Math.pow(2.0, 16.0)
					/(adjstate.clktocam*1000.0);
		adjstate.bin = 0;
		adjstate.prin = 0;
		adjstate.channels = 4;
		adjstate.stageop = 1;
		break;
	  case 337:
		adjstate.camclock = 25000000.0;
		adjstate.camsclk = 25.0;
		adjstate.clktocam = 25.0;
		adjstate.trt = 0.00000244;
		adjstate.tbl = 0;
		adjstate.pixperchannel = 1536;
		adjstate.bitperpixel = 8;
		adjstate.linevalid = 0.0000614399999999999986;
		adjstate.lineratemin = adjstate.camclock
					/(4.0*Math.pow(2.0, 7.0)*Math.pow(2.0, 16.0)+61.0);
		adjstate.lineratemax = 15600.0;
		adjstate.expmin = 0.061662564102564106;
		adjstate.expmax = 4.0*Math.pow(2.0, 7.0)*Math.pow(2.0, 16.0)
					/(adjstate.clktocam*1000.0);
		adjstate.bin = 0;
		adjstate.prin = 1;
		adjstate.channels = 4;
		adjstate.stageop = 0;
		break;
	  case 338:
		adjstate.camclock = 25000000.0;
		adjstate.camsclk = 25.0;
		adjstate.clktocam = 25.0;
		adjstate.trt = 0.00000244;
		adjstate.tbl = 0;
		adjstate.pixperchannel = 2048;
		adjstate.bitperpixel = 8;
		adjstate.linevalid = 0.0000819199999999999947;
		adjstate.lineratemin = adjstate.camclock
					/(4.0*Math.pow(2.0, 7.0)*Math.pow(2.0, 16.0)+61.0);
		adjstate.lineratemax = 11800.0;
		adjstate.expmin = 0.08230576271186442;
		adjstate.expmax = 4.0*Math.pow(2.0, 7.0)*Math.pow(2.0, 16.0)
					/(adjstate.clktocam*1000.0);
		adjstate.bin = 0;
		adjstate.prin = 1;
		adjstate.channels = 4;
		adjstate.stageop = 0;
		break;
	  case 353:
		adjstate.camclock = 25000000.0;
		adjstate.camsclk = 25.0;
		adjstate.clktocam = 25.0;
		adjstate.trt = 0.00000168;
		adjstate.tbl = 6.4e-07;
		adjstate.pixperchannel = 512;
		adjstate.bitperpixel = 8;
		adjstate.linevalid = 0.0000204799999999999993;
		adjstate.lineratemin = adjstate.camclock
					/(4.0*Math.pow(2.0, 7.0)*Math.pow(2.0, 16.0)+42.0);
		adjstate.lineratemax = 44000.0;
		adjstate.expmin = 0.021047272727272723;
		adjstate.expmax = 4.0*Math.pow(2.0, 7.0)*Math.pow(2.0, 16.0)
					/(adjstate.clktocam*1000.0);
		adjstate.bin = 0;
		adjstate.prin = 0;
		adjstate.channels = 4;
		adjstate.stageop = 1;
		break;
	  default:
		// No state or widgets exist for any model code outside the cases above.
		throw new IllegalArgumentException();
	}
	
	MoiFrases fp = new MoiFrases(getClass());

	// TRIGGER INPUT
	lst_triggerinput = new MuiListInput(
						this, new RefIntVar(adjstate.triginput), fp,
						"H Trigger Input", MuiStyle1.intWidth, true, 32);
	// The char given with each item is the value that the rest of the class compares and switches
	// on, for example triginput == 'n'.
	lst_triggerinput.addItem(fp, "None", 'n');
	lst_triggerinput.addItem(fp, "Rising Edge", '+');
	lst_triggerinput.addItem(fp, "Falling Edge", '-');
	// Called after the items are added, so the variable is checked against the complete item list.
	lst_triggerinput.fixVar();
	lst_triggerinput.setTip(fp, "In camera modes where initiation of each"
							+ " line exposure is controlled externally (to"
							+ " the camera), how each single exposure is to"
							+ " be initiated: periodically by the imaging"
							+ " board, by the rising edge of an H Valid"
							+ " signal, or the falling edge of an H Valid"
							+ " signal.");
		
	// V DRIVE
	lst_vertinput = new MuiListInput(
						this, new RefIntVar(adjstate.vert), fp,
						"V Drive", MuiStyle1.intWidth, true, 32);
	lst_vertinput.addItem(fp, "Mastered", 'm');
	lst_vertinput.addItem(fp, "Slaved", 's');
	lst_vertinput.fixVar();
	lst_vertinput.setTip(fp, "Whether each group of lines is captured as an"
							+ " image: periodically, or only when the Frame"
							+ " Valid signal is asserted.");
		
	// CAMERA CLOCK
	lst_cameraclock = new MuiListInput(
						this, new RefIntVar(adjstate.drvcamclock), fp,
						"Clock Source", MuiStyle1.intWidth, true, 32);
	lst_cameraclock.addItem(fp, "Internal", 'i');
	lst_cameraclock.addItem(fp, "ICD2053B (opt)", 'c');
	lst_cameraclock.fixVar();
		
	// TRIGGER MODE
	lst_triggermode = new MuiListInput(
						this, new RefIntVar(adjstate.trigmode), fp,
						"Trigger Mode", MuiStyle1.intWidth, true, 32);
	lst_triggermode.addItem(fp, "EXSYNC", 'e');
	lst_triggermode.addItem(fp, "EXSYNC & PRIN", 'p');
	lst_triggermode.fixVar();
		
	// STAGE SELECTION
	lst_stage = new MuiListInput(
						this, new RefIntVar(adjstate.stage), fp,
						"Stage Selection", MuiStyle1.intWidth, true, 32);
	lst_stage.addItem(fp, "Low", 'l');
	lst_stage.addItem(fp, "High", 'h');
	lst_stage.fixVar();
		
	// CONTROLLED LINE RATE
	ni_linerate = new MuiNumInput(
						this,
						fp,
						"Controlled Line Rate", null,
						new RefDblVar(adjstate.linerate),
						new MoiConstraintDblFreq(adjstate.lineratemin,
												 adjstate.lineratemax),
						new MoiStrDblFreq(102, 3, MuiStyle1.intWidth,
								786438,
								262144,
								262144),
						new MoiIncDecDbl(1.0),
						MuiStyle1.intWidth,
						-1069481952);
	ni_linerate.setTip(fp, "In camera modes where the initiation of"
							+ " each exposure is controlled externally"
							+ " (to the camera) and where the imaging"
							+ " board is generating periodic exposure"
							+ " pulses, the period, or rate, of the"
							+ " exposure pulses.");
	// CONTROLLED EXPOSURE
	ni_exposure = new MuiNumInput(
						this,
						fp,
						"Controlled Exposure", null,
						new RefDblVar(adjstate.exposure),
						new MoiConstraintDblTime(adjstate.expmin,
												 adjstate.expmax),
						new MoiStrDblTime(102, 3, MuiStyle1.intWidth,
								7,
								2,
								2),
						new MoiIncDecDbl(0.1),
						MuiStyle1.intWidth,
						-1069481952);
	ni_exposure.setTip(fp, "In camera modes where the duration of each"
							+ " exposure is controlled externally (to the"
							+ " camera) and by the imaging board, the"
							+ " duration of the exposure pulses.");

	// CAMERA LEVEL	
	ni_clktocam = new MuiNumInput(
						this,
						fp,
						"Clock to Camera", null,
						new RefDblVar(adjstate.clktocam),
						new MoiConstraintDblFreq(1.0, 30.0),
						new MoiStrDblFreq(102, 3, MuiStyle1.intWidth,
								1048576,
								1048576,
								1048576),
						new MoiIncDecDbl(1.0),
						MuiStyle1.intWidth,
						-1069481952);
	ni_camsclk = new MuiNumInput(
						this,
						fp,
						"Camera's Clock is:", null,
						new RefDblVar(adjstate.camsclk),
						new MoiConstraintDblFreq(1.0, 30.0),
						new MoiStrDblFreq(102, 3, MuiStyle1.intWidth,
								1048576,
								1048576,
								1048576),
						new MoiIncDecDbl(1.0),
						MuiStyle1.intWidth,
						-1069481952);

	// Y DIMENSION INPUT
	ni_ydim = new MuiNumInput(
						this,
						fp,
						"Lines per Image", null,
						new RefIntVar(adjstate.ydim),
						new MoiConstraintLong(1L, 2147483647L),
						new MoiStrLong(10),
						new MoiIncDecLong(1L),
						MuiStyle1.intWidth,
						4259872);
	ni_ydim.setTip(fp, "The number of consecutive camera lines that are"
							+ " collected and thus the height of the image.");

	// Pulls the initial widget values into adjstate before setMuiDisable(camstate), so whatever
	// rules that call applies read current state.
	getMuiInput(null);
	setMuiDisable(camstate);

	/*---------------------------------------------------------
	 * LISTS AND CARDS
	 *-----*/

	MuiBoxN box_capdata
	= new MuiBoxN(fp, "Exposure & Rate", new GridBagLayout(),
										3407872);

	AwtX.gridBagAdd(box_capdata, 0, -1, 1, 1, GridBagConstraints.EAST, ni_linerate);
	AwtX.gridBagAdd(box_capdata, 0, -1, 1, 1, GridBagConstraints.EAST, ni_exposure);
	AwtX.gridBagAdd(box_capdata, 0, -1, 1, 1, GridBagConstraints.EAST, lst_vertinput);
	AwtX.gridBagAdd(box_capdata, 0, -1, 1, 1, GridBagConstraints.EAST, lst_stage);

	/*-----*/

	MuiBoxN box_camdata = new MuiBoxN(fp, "Clock", new GridBagLayout(),
						  		3407872);
	AwtX.gridBagAdd(box_camdata, 0, -1, 1, 1, GridBagConstraints.EAST, lst_cameraclock);
	AwtX.gridBagAdd(box_camdata, 0, -1, 1, 1, GridBagConstraints.EAST, ni_clktocam);
	AwtX.gridBagAdd(box_camdata, 0, -1, 1, 1, GridBagConstraints.EAST, ni_camsclk);

	/*-----*/

	MuiBoxN box_camtrigger
	= new MuiBoxN(fp, "Trigger", new GridBagLayout(), 
									3407872);
	AwtX.gridBagAdd(box_camtrigger, 0, -1, 1, 1, GridBagConstraints.EAST, lst_triggermode);
	AwtX.gridBagAdd(box_camtrigger, 0, -1, 1, 1, GridBagConstraints.EAST, lst_triggerinput);

	/*-----*/

	MuiBoxN box_camres
	= new MuiBoxN(fp, "Resolution", new GridBagLayout(), 
									3407872);
	AwtX.gridBagAdd(box_camres, 0, -1, 1, 1, GridBagConstraints.EAST, ni_ydim);

	/*-----*/

	card0 = new MuiCard(393216);
	// box_bufs, box_live and pan_saved come from the superclass.
	card0.addCard(fp, "Buf", "Capt Buf", box_bufs);
	card0.addCard(fp, "Exp", "Capt Exp", box_capdata);
	card0.addCard(fp, "Clk", "Capt Clk", box_camdata);
	card0.addCard(fp, "Trig", "Capt Trig", box_camtrigger);
	card0.addCard(fp, "Res", "Capt Res", box_camres);

	card = new MuiCard(1310720);
	card.addCard(fp, "Capt",
		new MuiBox1(
				fp,
				"Capture",
				new MuiBorderPanel(null, null, card0, null, box_live)
		));
	card.addCard(fp, "Preset", pan_saved);

	/*---------------------------------------------------------
	 * WIRE UP
	 *--------------------------------------------------------*/

	swingSetLayout(new BorderLayout());
	// Titled with the board name when imageobj is null, else with the model configured for imageobj's unit.
	swingAdd("West", new MuiBox1((imageobj == null) ? kpxlib.getBoardName()
			: kpxlib.modelName(kpxlib.getConfModel(imageobj.getUnitID()), true),
			card));

	// Layout is finished before the window is shown, and hooks are set last, once every widget
	// exists.
	pack();
	setVisible(true);

	super.setHooks();

  }
  
  /*--------------
   * OPERATIONS */

  public void dispose()
  {
	// Stores a copy so the saved state stays separate from adjstate once this panel is gone.
	PIXCIDXXDalsaCTP1Parms.keeper.adjstate[getUnitID()]
	= (PIXCIDXXDalsaCTP1State) adjstate.clone();

	super.dispose();
  }

  public static int getAdjustPanelType() {return TYPECAMERACUSTOM;}

  void getMuiInput(Object src) {

	// Reads back each widget's bound variable after an edit. The casts assume the Ref types passed
	// to each widget's constructor.
	adjstate.ydim = ((RefInt) ni_ydim.getTheVar()).get();
	adjstate.linerate = ((RefDbl) ni_linerate.getTheVar()).get();
	adjstate.exposure = ((RefDbl) ni_exposure.getTheVar()).get();
	adjstate.clktocam = ((RefDbl) ni_clktocam.getTheVar()).get();
	adjstate.camsclk = ((RefDbl) ni_camsclk.getTheVar()).get();

	adjstate.triginput = lst_triggerinput.getTheVar().get();
	adjstate.vert = lst_vertinput.getTheVar().get();
	adjstate.drvcamclock = lst_cameraclock.getTheVar().get();
	adjstate.trigmode = lst_triggermode.getTheVar().get();
	adjstate.stage = lst_stage.getTheVar().get();

	// Runs after adjstate has been updated, so the superclass sees the new values.
	super.getMuiInput(src);
  }

  void setMuiInput() {
	// Does the reverse of getMuiInput, pushing adjstate into the widgets, for example after
	// formatToCameraAndWidgets has decoded new values.
	ni_ydim.updateVar(adjstate.ydim);
	ni_linerate.updateVar(adjstate.linerate);
	ni_exposure.updateVar(adjstate.exposure);
	ni_clktocam.updateVar(adjstate.clktocam);
	ni_camsclk.updateVar(adjstate.camsclk);

	lst_triggerinput.updateVar(adjstate.triginput);
	lst_vertinput.updateVar(adjstate.vert);
	lst_cameraclock.updateVar(adjstate.drvcamclock);
	lst_triggermode.updateVar(adjstate.trigmode);
	lst_stage.updateVar(adjstate.stage);

	super.setMuiInput();
  }

  void setMuiDisable(
				CameraState cs,
				Jxcformat fm,
				Jpxcamcard cam,
				Jpxvidmode mode)
  {
	// Clock to Camera is editable only with the 'c' clock source, and Camera's Clock only
	// otherwise, so exactly one of the two is active at a time.
	ni_clktocam.setActive(adjstate.drvcamclock == 'c', 0);
	// The line rate applies only when 'p' mode runs free (no trigger input). Exposure is disabled
	// only in 'e' mode with an edge trigger.
	ni_linerate.setActive(adjstate.trigmode == 'p'
							&& adjstate.triginput == 'n', 0);
	ni_exposure.setActive((adjstate.trigmode == 'p'
							&& adjstate.triginput != 'n') || adjstate.triginput == 'n', 0);
	// Models with prin == 0 cannot choose a trigger mode, and widgetsToCameraAndFormat forces 'e'
	// for them.
	lst_triggermode.setActive(adjstate.prin == 1, 0);
	ni_camsclk.setActive(adjstate.drvcamclock != 'c', 0);
	lst_stage.setActive(adjstate.stageop == 1, 0);
	super.setMuiDisable(cs, fm, cam, mode);
  }

  void setMuiConstraints(
				CameraState cs,
				Jxcformat fm,
				Jpxcamcard cam,
				Jpxvidmode mode)
  {
	double ml, mh;

	if (adjstate.trigmode == 'p')
	{
	  // In 'p' mode the lower bound comes from tbl in milliseconds. For models with tbl = 0 this
	  // allows exposures down to 0, and for tbl = 4e-8 s the floor is 4e-5.
	  ml = adjstate.tbl * 1000.0;
	  mh = adjstate.expmax;
	}
	else
	{
	  ml = adjstate.expmin;
	  mh = adjstate.expmax;
	}
	ni_exposure.setConstraintsAndFix(new MoiConstraintDblTime(ml,mh));

	// Clamps the stored value to the new bounds. For example, 0.005 in 'e' mode with expmin 0.0410
	// becomes 0.0410.
	adjstate.exposure = Math.min(mh, Math.max(ml, adjstate.exposure));

	// sane ROI
	cam.initialargs[8] = 1;
	cam.initialargs[9] = 0xffff;
	cam.initialargs[10] = 1;
  }

  void formatToCameraAndWidgets(
				CameraState cs,
				Jxcformat fm,
				Jpxcamcard origcam,
				Jpxvidmode mode,
				Jpxvidparm par)

  {
	// Bit 0 enables the trigger input and bit 4 selects its edge. Bit 4 without bit 0 (0x10) still
	// decodes as 'n'.
	switch (origcam.initialargs[0] & 0x11)
	{
	  case 0:
	  case 0x10:
		adjstate.triginput = 'n';
		break;
	  case 0x01:
		adjstate.triginput = '+';
		break;
	  case 0x11:
		adjstate.triginput = '-';
		break;
	}

	// These bits mirror the ones widgetsToCameraAndFormat writes, so decoding then encoding keeps
	// these settings.
	switch (origcam.initialargs[0]
			& 0x8000)
	{
	  case 0:
		adjstate.vert = 's';
		break;
	  case 0x8000:
		adjstate.vert = 'm';
		break;
	}

	switch (origcam.initialargs[0]
			& 0x800)
	{
	  case 0:
		adjstate.drvcamclock = 'i';
		break;
	  case 0x800:
		adjstate.drvcamclock = 'c';
		break;
	}

	switch (origcam.initialargs[0]
			& 8)
	{
	  case 0:
		adjstate.trigmode = 'e';
		break;
	  case 8:
		adjstate.trigmode = 'p';
		break;
	}
	
	// A set bit 2 in argument 1 means 'l', the opposite sense to the other flags.
	switch (origcam.initialargs[1]
			& 4)
	{
	  case 0:
		adjstate.stage = 'h';
		break;
	  case 4:
		adjstate.stage = 'l';
		break;
	}

	double clockfreq = adjstate.camclock;
	if (adjstate.drvcamclock == 'c')
	{
	  // This reverses the scaling fm.hclkfreq = clktocam*1e3 used when encoding. For hclkfreq
	  // 25000, clockfreq = 6.25e6 and clockdur = 4/6.25e6 = 6.4e-7 s.
	  clockfreq = fm.hclkfreq*1e3/4.0;
	  adjstate.clktocam = fm.hclkfreq/1000.0;
	}
	double clockdur = 4.0/clockfreq;
	// Must match addclocks in widgetsToCameraAndFormat (4, or 5 in 'p' mode), or round trips would
	// drift by a clock.
	int addclocks = 4;
	if (adjstate.trigmode == 'p') addclocks = 5;

	// The high count sits in bits 16 to 31 of argument 1. The clocks added here undo the
	// subtraction applied when the count was encoded.
	double endly = (addclocks
					+ ((origcam.initialargs[1]
							>> 16) & 0xffff))
					*clockdur ;

	double pregtime = (origcam.initialargs[0]
						>> 16) & 0xffff;

	// Bits 7 to 9 hold the prescale exponent 0 to 7. For example, 0x200 gives (0x200 >> 7) = 4, a
	// factor of 16.
	int cy_postreg = 1 << ((origcam.initialargs[0]
						& 0x380)
						>> 7);

	endly *= cy_postreg;
	pregtime *= cy_postreg;
	pregtime *= clockdur;

	// add in readout
	double readout = Math.max(adjstate.linevalid, pregtime);

	adjstate.exposure = (readout + endly)*1000.0;
	if (adjstate.trigmode == 'p')
	{
	  // In 'p' mode the high time alone is the exposure. When running free with low time shorter
	  // than linevalid, the shortfall is added back, which reverses the trim applied when
	  // encoding.
	  adjstate.exposure = endly*1000.0;
	  if (adjstate.linevalid > pregtime)
		if (adjstate.triginput == 'n')
		  adjstate.exposure = (adjstate.linevalid - pregtime + endly)*1000.0;
	}

	adjstate.linerate = 1.0/(readout + endly + adjstate.trt);

	// Called before the floor below, so it works from the decoded arguments only.
	framemode(cs, fm, origcam);

	// Keeps exposure at least 0.001 ms, the same floor the encoder applies.
	adjstate.exposure = Math.max(0.001, adjstate.exposure);

	adjstate.ydim = par.y.samples;
  }

  void cameraToFormatAndWidgets(
				CameraState cs,
				Jxcformat fm,
				Jpxcamcard origc,
				Jpxvidmode mode,
				Jpxvidparm par) {}

  void widgetsToCameraAndFormat(
				CameraState cs,
				Jxcformat fm,
				Jpxcamcard origc,
				Jpxvidmode mode,
				Jpxvidparm par,
				Object src)
  {
	// The encoding is rebuilt from zero on every call. Only the flags below and the fields
	// computed from adjstate survive.
	origc.initialargs[0] = 0;
	origc.initialargs[1] = 0;

	origc.initialargs[0] |= 2;
	origc.initialargs[0] |= 4;
	origc.initialargs[0] |= 0x1000;
	origc.initialargs[0] |= 0x8000;

	adjstate.exposure = Math.max(0.001, adjstate.exposure);
	if (adjstate.prin == 0)
		adjstate.trigmode = 'e';	// no PRIN: EXSYNC only
	
	// camsclk is in MHz, so 25 gives camclock 25e6 Hz and clockdur = 4/25e6 = 1.6e-7 s.
	adjstate.camclock = adjstate.camsclk*1e6;

	double clockfreq = adjstate.camclock;
	fm.hclkfreq = (int) (adjstate.clktocam*1e3);
	if (adjstate.drvcamclock == 'c')	// <=> ICD2053B 
	  clockfreq = fm.hclkfreq*1e3/4.0;
	if (src == ni_exposure)
	  adjstate.linerate = adjstate.lineratemax;

	double clockdur = 4.0/clockfreq;

	double hightime;	// exposure time
	double lowtime;		// delay to next exposure

	int addclocks = 4;
	if (adjstate.trigmode == 'e')
	{
	  // In 'e' mode the exposure includes the readout, so linevalid is taken off. For model 323 at
	  // 1 ms: 0.001 - 4.096e-5 = 9.5904e-4 s, which is 5994 clocks at 1.6e-7 s.
	  hightime = adjstate.exposure/1000.0 - adjstate.linevalid;
	  lowtime = 0;
	}
	else
	{
	  hightime = adjstate.exposure/1000.0;
	  // The low time is whatever remains of the line period after trt and the exposure, and is
	  // never negative.
	  lowtime = lowtime = Math.max(0, 1.0/adjstate.linerate
					  		- adjstate.trt - hightime);
	  // When running free, a low time shorter than the readout is made up by shortening the high
	  // time, so the line period stays as requested.
	  if (lowtime < adjstate.linevalid)
		if (adjstate.triginput == 'n')
		  hightime -= adjstate.linevalid - lowtime;
	  addclocks = 5;
	}

	lowtime /= clockdur;
	hightime /= clockdur;
	
	/* At this point, hightime = exposure in clocks, lowtime =
	 * inter-exposure delay in clocks. */
	
	int cy_postreg = 0;
	hightime = Math.max(1, hightime);
	lowtime = Math.max(1, lowtime);
	// The rate is recomputed from the clamped counts. For the 1 ms example above: 1/(4.096e-5 +
	// 2.44e-6 + 5994*1.6e-7) = 1/1.00244e-3, about 997.6 lines/s.
	adjstate.linerate = 1.0/(Math.max(adjstate.linevalid,
							(adjstate.triginput == 'n' ? lowtime : 1)*clockdur)
							+ adjstate.trt + hightime*clockdur);
	// prescale until both counts fit in 16 bits
	while (cy_postreg < 7
			&& (((int) hightime) > 65535 || ((int) lowtime) > 65535))
	{
	  // Each halving doubles the prescale. For example, 100 ms is 625000 clocks, and four halvings
	  // reach 39062, so cy_postreg = 4.
	  hightime /= 2;
	  lowtime /= 2;
	  cy_postreg++;
	}
	// At exponent 7 the counts are clamped to 65535, so exposure tops out near the expmax set in
	// the constructor.
	if (cy_postreg >= 7)
	{
	  cy_postreg = 7;
	  hightime = Math.min(hightime, 65535);
	  lowtime = Math.min(lowtime, 65535);
	}

	/* After this, hightime = exposure as reported by the device,
	 * lowtime = inter-exposure delay as also reported. */
	hightime -= addclocks;
	// With an external trigger edge the low count is the minimum of 1, and in 'e' mode so is the
	// high count.
	if (adjstate.triginput != 'n')
	{
	  lowtime = 1;
	  if (adjstate.trigmode == 'e')
		hightime = 1;
	}
	
	// Both counts stay at least 1 after the addclocks subtraction.
	hightime = Math.max(1, hightime);
	lowtime = Math.max(1, lowtime);

	// The high count goes in bits 16 to 31 of argument 1, the prescale in bits 7 to 9 of argument
	// 0, and the low count in bits 16 to 31 of argument 0.
	origc.initialargs[1] |= ((int) hightime) << 16;
	origc.initialargs[0] |= cy_postreg << 7;
	origc.initialargs[0] |= ((int) lowtime) << 16;

	// Frame rate x 100 over vbsecs 100 keeps fractional rates in an int: 10000 lines/s at 1000
	// lines gives 1000. Truncates to 0 when a frame takes over 100 s; the timeout then divides
	// by 1.
	fm.pxform.vbfields = (int) (100.0*adjstate.linerate/fm.pxform.ydim); 
	fm.pxform.vbsecs = 100;
	// This gives twice ceil(1000/vbfields). For example, vbfields 1000 gives 2*ceil(1.0) = 2.
	fm.timeout = 2*(int)
		Math.ceil(1000.0/Math.max(1, fm.pxform.vbfields));	// msec
	
	// The trigger, vert, clock, mode and stage bits are written here with the same masks that
	// formatToCameraAndWidgets reads.
	switch (adjstate.triginput)
	{
	  case '+':
		origc.initialargs[0] |= 1;
		origc.initialargs[0] &= ~0x10;
		break;
	  case '-':
		origc.initialargs[0] |= 1;
		origc.initialargs[0] |= 0x10;
		break;
	  case 'n':
		origc.initialargs[0] &= ~1;
		break;
	}

	switch (adjstate.vert)
	{
	  case 's':
		origc.initialargs[0] &= ~0x8000;
		break;
	  case 'm':
		origc.initialargs[0] |= 0x8000;
		break;
	}

	switch (adjstate.drvcamclock)
	{
	  case 'i':
		origc.initialargs[0] &= ~0x800;
		break;
	  case 'c':
		origc.initialargs[0] |= 0x800;
		break;
	}
	
	switch (adjstate.trigmode)
	{
		case 'e':
		origc.initialargs[0] &= ~8;
		break;
		case 'p':
		origc.initialargs[0] |= 8;
		break;
	}

	switch (adjstate.stage)
	{
	  case 'h':
		origc.initialargs[1] &= ~4;
		break;
	  case 'l':
		origc.initialargs[1] |= 4;
		break;
	}

	framemode(cs, fm, origc);

	// The image height comes only from ydim, the Lines per Image value.
	par.y.samples = adjstate.ydim;
  }

  private void framemode(
				CameraState cs,
				Jxcformat fm,
				Jpxcamcard cam)
  {
	// Whatever the trigger bit, pxform.periodic ends as 1.
	fm.pxform.periodic = 1;
	
	if ((cam.initialargs[0]
			& 1)
			!= 0)
	  fm.pxform.periodic = 1;
  }

  public void muiAction(Object src, Object opq, Object extra)
  {
	// Only input widgets have their values copied into adjstate. The source is passed on so later
	// steps can tell which widget changed.
	if (src instanceof MuiInput)
	  getMuiInput(src);

	super.muiAction1(src, opq);
  }

}
