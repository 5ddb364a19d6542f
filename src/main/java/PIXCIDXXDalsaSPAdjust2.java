/*
 * Builds the capture-adjustment window for one family of line-scan camera models and moves
 * settings both ways between its widgets, a shared state object and the board's card words in
 * jpxcamcard.initialargs. The constructor loads or creates the state, fills in the timing
 * constants of the selected submodel, binds each widget to a state field and lays the widgets out
 * on tabbed cards. formatToCameraAndWidgets decodes the bit fields of initialargs into state
 * values, and widgetsToCameraAndFormat encodes the state back into those bits and into the
 * format's clock frequency, width and timeout. getMuiInput and setMuiInput copy values between
 * widgets and state, and dispose stores a copy of the state for the next window on the same unit.
 */
import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

class PIXCIDXXDalsaSPAdjust2 extends XCAPCaptureAdjust2 implements MuiInputee
{
	// Vars
	PIXCIDXXDalsaSPState adjstate;
	/**
	 * Model code given to the constructor; it picks the timing constants there and the gain bit
	 * mapping in both conversion methods.
	 */
	int submodel;
	/**
	 * Number inputs: lines per image, controlled line rate (lines/s), controlled exposure (ms),
	 * and the two clock frequencies in MHz.
	 */
	MuiNumInput ni_ydim;
	MuiNumInput ni_linerate;
	MuiNumInput ni_exposure;
	MuiNumInput ni_clktocam;
	MuiNumInput ni_camsclk;
	/**
	 * Pull-down inputs; each stores the numeric code of its chosen item in the matching state
	 * field.
	 */
	MuiListInput lst_triggerinput;
	MuiListInput lst_vertinput;
	MuiListInput lst_cameraclock;
	MuiListInput lst_triggermode;
	MuiListInput lst_binning;
	MuiListInput lst_gain;
	MuiListInput lst_speed;
	// Sub-panels
	MuiCard card0;
	MuiCard card;

	// Constructors
	public PIXCIDXXDalsaSPAdjust2(MuiFrame fr, Kpxlib kpxlib,
		VideoImageObj img_obj, ImageVorkerVideo worker, int options,
		int submodel, String parent_name)
	{
		// The superclass gets the unit, image object and worker first, so getUnitID() below can
		// index the per-unit saved states.
		super(fr, kpxlib, img_obj, worker, true, options);
		this.submodel = submodel;
		// Get saved state/parms; init new, if didn't exist
		if (((options & 1) == 0) && (PIXCIDXXDalsaSPParms.keeper
			.adjstate[getUnitID()] != null))
		{
			// With bit 0 of options clear and a saved state for this unit, edit a clone, so the
			// kept copy changes only when dispose stores it back. Otherwise start from a fresh
			// state.
			captadjparms = adjstate =
				(PIXCIDXXDalsaSPState)PIXCIDXXDalsaSPParms.keeper
				.adjstate[getUnitID()].clone();
		}
		else
		{
			captadjparms = adjstate = new PIXCIDXXDalsaSPState();
		}
		// Fill-in model-specific parameters
		switch(submodel)
		{
		// Each model group sets the same fields and differs only in camera clock (20, 30 or 40
		// MHz), pixels per line (512, 1024 or 2048) and maximum line rate. Models 0x153-0x155 also
		// set bin, gainop and speedop to 0, which later disables the binning, gain and speed
		// lists.
		case 0x148:
		case 0x156:
			adjstate.camclock = 30E6;		// of camera, not us
			adjstate.camsclk = 30;
			adjstate.clktocam = 30;
			adjstate.trt = 54;			// clocks
			adjstate.tbl = 0;			// clocks
			adjstate.pixperchannel = 512;		// x clocks
			adjstate.bitperpixel = 8;
			adjstate.linevalid = 512;		// x clocks
			// Stored per clock, not per second: multiplied by camclock it gives lines/s. Here 30e6
			// / (4*128*65536 + 54) = 30e6 / 33554486 ≈ 0.894 lines/s.
			adjstate.lineratemin = 1.0 / 
				(4*(1<<7)*(1<<16) + adjstate.trt);
			adjstate.lineratemax = 52800;		// lines/sec
			// Longest exposure in camera clocks, 4*128*65536 = 33554432; at 30 MHz that is
			// 33554432*1000/30e6 ≈ 1118.48 ms.
			adjstate.expmax = 4*(1<<7)*(1<<16);	// clocks
			adjstate.bin = 1;
			adjstate.channels = 1;
			adjstate.gainop = 1;
			adjstate.speedop = 1;
			break;
		case 0x149:
		case 0x157:
			adjstate.camclock = 30E6;		// of camera, not us
			adjstate.camsclk = 30;
			adjstate.clktocam = 30;
			adjstate.trt = 54;			// clocks
			adjstate.tbl = 0;			// clocks
			adjstate.pixperchannel = 1024;		// x clocks
			adjstate.bitperpixel = 8;
			adjstate.linevalid = 1024;		// x clocks
			adjstate.lineratemin = 1.0 / 
				(4*(1<<7)*(1<<16) + adjstate.trt);
			adjstate.lineratemax = 27600;		// lines/sec
			adjstate.expmax = 4*(1<<7)*(1<<16);	// clocks
			adjstate.bin = 1;
			adjstate.channels = 1;
			adjstate.gainop = 1;
			adjstate.speedop = 1;
			break;
		case 0x14a:
		case 0x158:
		case 0x160:
			adjstate.camclock = 30E6;		// of camera, not us
			adjstate.camsclk = 30;
			adjstate.clktocam = 30;
			adjstate.trt = 54;			// clocks
			adjstate.tbl = 0;			// clocks
			adjstate.pixperchannel = 2048;		// x clocks
			adjstate.bitperpixel = 8;
			adjstate.linevalid = 2048;		// x clocks
			adjstate.lineratemin = 1.0 / 
				(4*(1<<7)*(1<<16) + adjstate.trt);
			adjstate.lineratemax = 14100;		// lines/sec
			adjstate.expmax = 4*(1<<7)*(1<<16);	// clocks
			adjstate.bin = 1;
			adjstate.channels = 1;
			adjstate.gainop = 1;
			adjstate.speedop = 1;
			break;
		case 0x14b:
		case 0x159:
		case 0x2104:
		case 0x210a:
			adjstate.camclock = 40E6;		// of camera, not us
			adjstate.camsclk = 40;
			adjstate.clktocam = 40;
			adjstate.trt = 54;			// clocks
			adjstate.tbl = 0;			// clocks
			adjstate.pixperchannel = 512;		// x clocks
			adjstate.bitperpixel = 8;
			adjstate.linevalid = 512;		// x clocks
			adjstate.lineratemin = 1.0 / 
				(4*(1<<7)*(1<<16) + adjstate.trt);
			adjstate.lineratemax = 70400;		// lines/sec
			adjstate.expmax = 4*(1<<7)*(1<<16);	// clocks
			adjstate.bin = 1;
			adjstate.channels = 1;
			adjstate.gainop = 1;
			adjstate.speedop = 1;
			break;
		case 0x14c:
		case 0x15a:
		case 0x2105:
		case 0x210b:
			adjstate.camclock = 40E6;		// of camera, not us
			adjstate.camsclk = 40;
			adjstate.clktocam = 40;
			adjstate.trt = 54;			// clocks
			adjstate.tbl = 0;			// clocks
			adjstate.pixperchannel = 1024;		// x clocks
			adjstate.bitperpixel = 8;
			adjstate.linevalid = 1024;		// x clocks
			adjstate.lineratemin = 1.0 / 
				(4*(1<<7)*(1<<16) + adjstate.trt);
			adjstate.lineratemax = 36800;		// lines/sec
			adjstate.expmax = 4*(1<<7)*(1<<16);	// clocks
			adjstate.bin = 1;
			adjstate.channels = 1;
			adjstate.gainop = 1;
			adjstate.speedop = 1;
			break;
		case 0x14d:
		case 0x15b:
		case 0x2106:
		case 0x210c:
			adjstate.camclock = 40E6;		// of camera, not us
			adjstate.camsclk = 40;
			adjstate.clktocam = 40;
			adjstate.trt = 54;			// clocks
			adjstate.tbl = 0;			// clocks
			adjstate.pixperchannel = 2048;		// x clocks
			adjstate.bitperpixel = 8;
			adjstate.linevalid = 2048;		// x clocks
			adjstate.lineratemin = 1.0 / 
				(4*(1<<7)*(1<<16) + adjstate.trt);
			adjstate.lineratemax = 18800;		// lines/sec
			adjstate.expmax = 4*(1<<7)*(1<<16);	// clocks
			adjstate.bin = 1;
			adjstate.channels = 1;
			adjstate.gainop = 1;
			adjstate.speedop = 1;
			break;
		case 0x153:
			adjstate.camclock = 40E6;		// of camera, not us
			adjstate.camsclk = 40;
			adjstate.clktocam = 40;
			adjstate.trt = 54;			// clocks
			adjstate.tbl = 0;			// clocks
			adjstate.pixperchannel = 512;		// x clocks
			adjstate.bitperpixel = 8;
			adjstate.linevalid = 512;		// x clocks
			adjstate.lineratemin = 1.0 / 
				(4*(1<<7)*(1<<16) + adjstate.trt);
			adjstate.lineratemax = 64100;		// lines/sec
			adjstate.expmax = 4*(1<<7)*(1<<16);	// clocks
			adjstate.bin = 0;
			adjstate.channels = 1;
			adjstate.gainop = 0;
			adjstate.speedop = 0;
			break;
		case 0x154:
			adjstate.camclock = 40E6;		// of camera, not us
			adjstate.camsclk = 40;
			adjstate.clktocam = 40;
			adjstate.trt = 54;			// clocks
			adjstate.tbl = 0;			// clocks
			adjstate.pixperchannel = 1024;		// x clocks
			adjstate.bitperpixel = 8;
			adjstate.linevalid = 1024;		// x clocks
			adjstate.lineratemin = 1.0 / 
				(4*(1<<7)*(1<<16) + adjstate.trt);
			adjstate.lineratemax = 34800;		// lines/sec
			adjstate.expmax = 4*(1<<7)*(1<<16);	// clocks
			adjstate.bin = 0;
			adjstate.channels = 1;
			adjstate.gainop = 0;
			adjstate.speedop = 0;
			break;
		case 0x155:
			adjstate.camclock = 40E6;		// of camera, not us
			adjstate.camsclk = 40;
			adjstate.clktocam = 40;
			adjstate.trt = 54;			// clocks
			adjstate.tbl = 0;			// clocks
			adjstate.pixperchannel = 2048;		// x clocks
			adjstate.bitperpixel = 8;
			adjstate.linevalid = 2048;		// x clocks
			adjstate.lineratemin = 1.0 / 
				(4*(1<<7)*(1<<16) + adjstate.trt);
			adjstate.lineratemax = 17400;		// lines/sec
			adjstate.expmax = 4*(1<<7)*(1<<16);	// clocks
			adjstate.bin = 0;
			adjstate.channels = 1;
			adjstate.gainop = 0;
			adjstate.speedop = 0;
			break;
		case 0x2101:
		case 0x2107:
			adjstate.camclock = 20E6;		// of camera, not us
			adjstate.camsclk = 20;
			adjstate.clktocam = 20;
			adjstate.trt = 54;			// clocks
			adjstate.tbl = 0;			// clocks
			adjstate.pixperchannel = 512;		// x clocks
			adjstate.bitperpixel = 8;
			adjstate.linevalid = 512;		// x clocks
			adjstate.lineratemin = 1.0 / 
				(4*(1<<7)*(1<<16) + adjstate.trt);
			adjstate.lineratemax = 52800;		// lines/sec
			adjstate.expmax = 4*(1<<7)*(1<<16);	// clocks
			adjstate.bin = 1;
			adjstate.channels = 1;
			adjstate.gainop = 1;
			adjstate.speedop = 1;
			break;
		case 0x2102:
		case 0x2108:
			adjstate.camclock = 20E6;		// of camera, not us
			adjstate.camsclk = 20;
			adjstate.clktocam = 20;
			adjstate.trt = 54;			// clocks
			adjstate.tbl = 0;			// clocks
			adjstate.pixperchannel = 1024;		// x clocks
			adjstate.bitperpixel = 8;
			adjstate.linevalid = 1024;		// x clocks
			adjstate.lineratemin = 1.0 / 
				(4*(1<<7)*(1<<16) + adjstate.trt);
			adjstate.lineratemax = 27600;		// lines/sec
			adjstate.expmax = 4*(1<<7)*(1<<16);	// clocks
			adjstate.bin = 1;
			adjstate.channels = 1;
			adjstate.gainop = 1;
			adjstate.speedop = 1;
			break;
		case 0x2103:
		case 0x2109:
			adjstate.camclock = 20E6;		// of camera, not us
			adjstate.camsclk = 20;
			adjstate.clktocam = 20;
			adjstate.trt = 54;			// clocks
			adjstate.tbl = 0;			// clocks
			adjstate.pixperchannel = 2048;		// x clocks
			adjstate.bitperpixel = 8;
			adjstate.linevalid = 2048;		// x clocks
			adjstate.lineratemin = 1.0 / 
				(4*(1<<7)*(1<<16) + adjstate.trt);
			adjstate.lineratemax = 14100;		// lines/sec
			adjstate.expmax = 4*(1<<7)*(1<<16);	// clocks
			adjstate.bin = 1;
			adjstate.channels = 1;
			adjstate.gainop = 1;
			adjstate.speedop = 1;
			break;
		default:
			// Any submodel not listed has no constants, so construction stops here before any
			// widget is created.
			throw new IllegalArgumentException();
		}

		// Create the widgets
		MoiFrases phr = new MoiFrases(this.getClass());
		// The item values 110, 43 and 45 are the codes for none, rising and falling edge that both
		// conversion methods read and write.
		lst_triggerinput = new MuiListInput(this,
			new RefIntVar(adjstate.triginput), phr,
			"H Trigger Input", MuiStyle1.intWidth, true,
			32);
		lst_triggerinput.addItem(phr, "None",
			110);
		lst_triggerinput.addItem(phr, "Rising Edge",
			43);
		lst_triggerinput.addItem(phr, "Falling Edge",
			45);
		lst_triggerinput.fixVar();
		lst_triggerinput.setTip(phr,
			"In camera modes where initiation of each line exposure is controlled externally (to the camera), how each single exposure is to be initiated: periodically by the imaging board, by the rising edge of an H Valid signal, or the falling edge of an H Valid signal.");	
		// Items 109 (mastered) and 115 (slaved) match bit 0x8000 of initialargs[0].
		lst_vertinput = new MuiListInput(this,
			new RefIntVar(adjstate.vertinput), phr,
			"V Drive", MuiStyle1.intWidth,
			true, 32);
		lst_vertinput.addItem(phr, "Mastered",
			109);
		lst_vertinput.addItem(phr, "Slaved",
			115);
		lst_vertinput.fixVar();
		lst_vertinput.setTip(phr,
			"When each group of lines is captured as an image: periodically, or when the Frame Valid signal is asserted.");
		// Items 105 (internal) and 99 (optional clock) match bit 0x800 of initialargs[0]; choosing
		// 99 also switches which clock input is active.
		lst_cameraclock = new MuiListInput(this,
			new RefIntVar(adjstate.drvcamclock), phr,
			"Clock Source", MuiStyle1.intWidth,
			true, 32);
		lst_cameraclock.addItem(phr, "Internal",
			105);
		lst_cameraclock.addItem(phr, "ICD2053B (opt)",
			99);
		lst_cameraclock.fixVar();
		// Items 101 and 112 match bit 4 of initialargs[1]; 112 also changes the exposure limits
		// and line timing.
		lst_triggermode = new MuiListInput(this,
			new RefIntVar(adjstate.trigprin), phr,
			"Trigger Mode", MuiStyle1.intWidth,
			true, 32);
		lst_triggermode.addItem(phr, "PRIN Disabled",
			101);
		lst_triggermode.addItem(phr, "PRIN Enabled",
			112);
		lst_triggermode.fixVar();
		lst_triggermode.setTip(phr,
			"PRIN Disabled mode forces the camera to expose the sensor continuously. PRIN Enabled mode enables exposure control of the sensor.");
		// Binning uses 110 for on and 102 for off; on sets bit 0x400, halves the image width and
		// halves the effective clock.
		lst_binning = new MuiListInput(this,
			new RefIntVar(adjstate.binning), phr,
			"Pixel Binning", MuiStyle1.intWidth,
			true, 32);
		lst_binning.addItem(phr, "On",
			110);
		lst_binning.addItem(phr, "Off",
			102);
		lst_binning.fixVar();
		// The item values are the gain factors themselves; the bits they map to depend on the
		// submodel group.
		lst_gain = new MuiListInput(this,
			new RefIntVar(adjstate.gain), phr,
			"Gain", MuiStyle1.intWidth,
			true, 32);
		lst_gain.addItem(phr, "1", 1);
		lst_gain.addItem(phr, "2", 2);
		lst_gain.addItem(phr, "4", 4);
		lst_gain.addItem(phr, "8", 8);
		lst_gain.fixVar();
		// Value 2 halves the effective camera clock in widgetsToCameraAndFormat.
		lst_speed = new MuiListInput(this,
			new RefIntVar(adjstate.speed), phr,
			"Divide Camera Freq. by", MuiStyle1.intWidth,
			true, 32);
		lst_speed.addItem(phr, "1", 1);
		lst_speed.addItem(phr, "2", 2);
		lst_speed.fixVar();
		// Limits are in lines/s: for model 0x148 from 0.894 (lineratemin*camclock) up to 52800.
		ni_linerate = new MuiNumInput(this, phr,
			"Controlled Line Rate", null,
			new RefDblVar(adjstate.linerate),
			new MoiConstraintDblFreq(adjstate.lineratemin *
			adjstate.camclock, adjstate.lineratemax),
			new MoiStrDblFreq(102,
			3, MuiStyle1.intWidth,
			786438, 262144,
			262144),
			new MoiIncDecDbl(1), MuiStyle1.intWidth,
			-1069481952);
		ni_linerate.setTip(phr,
			"In camera modes where the initiation of each exposure is controlled externally (to the camera) and where the imaging board is generating periodic exposure pulses, the period, or rate, of the exposure pulses.");
		// The upper limit converts expmax clocks to ms at the model clock, e.g. ≈838.86 ms at 40
		// MHz; setMuiConstraints replaces both limits later.
		ni_exposure = new MuiNumInput(this, phr,
			"Controlled Exposure", null,
			new RefDblVar(adjstate.exposure),
			new MoiConstraintDblTime(
			adjstate.expmin, adjstate.expmax * 1000 / adjstate.camclock),
			new MoiStrDblTime(102,
			3, MuiStyle1.intWidth,
			7,
			2, 2),
			new MoiIncDecDbl(0.1), MuiStyle1.intWidth,
			-1069481952);
		ni_exposure.setTip(phr,
			"In camera modes where the duration of each exposure is controlled externally (to the camera) and by the imaging board, the duration of the exposure pulses.");
		// Both clock inputs take 1 to 40 MHz, and setMuiDisable keeps only one of them active.
		ni_clktocam = new MuiNumInput(this, phr,
			"Clock to Camera", null,
			new RefDblVar(adjstate.clktocam),
			new MoiConstraintDblFreq(1, 40), // 40=max camsclk
			new MoiStrDblFreq(102,
			3, MuiStyle1.intWidth,
			1048576,
			1048576,
			1048576),
			new MoiIncDecDbl(1), MuiStyle1.intWidth,
			-1069481952);
		ni_camsclk = new MuiNumInput(this, phr,
			"Camera's Clock is:", null,
			new RefDblVar(adjstate.camsclk),
			new MoiConstraintDblFreq(1, 40), // 40=max camsclk
			new MoiStrDblFreq(102,
			3, MuiStyle1.intWidth,
			1048576,
			1048576,
			1048576),
			new MoiIncDecDbl(1), MuiStyle1.intWidth,
			-1069481952);
		// Any positive int is accepted; the value goes to jpxvidparm.y.samples.
		ni_ydim = new MuiNumInput(this, phr,
			"Lines per Image", null, new RefIntVar(adjstate.ydim),
			new MoiConstraintLong(1, Integer.MAX_VALUE),
			new MoiStrLong(10),
			new MoiIncDecLong(1), MuiStyle1.intWidth,
			4259872);
		ni_ydim.setTip(phr,
			"The number of consecutive camera lines that are collected and thus the height of the image.");
		// Reads the widget values back into adjstate first, so the enable decisions below use what
		// the widgets now hold.
		getMuiInput(null);
		setMuiDisable(camstate);

		// Set-up the panel
		MuiBoxN boxralina = new MuiBoxN(phr, "Exposure & Rate",
			new GridBagLayout(), 3407872);
		AwtX.gridBagAdd(boxralina, 0, -1, 1, 1, GridBagConstraints.EAST,
			ni_linerate);
		AwtX.gridBagAdd(boxralina, 0, -1, 1, 1, GridBagConstraints.EAST,
			ni_exposure);
		AwtX.gridBagAdd(boxralina, 0, -1, 1, 1, GridBagConstraints.EAST,
			lst_vertinput);
		AwtX.gridBagAdd(boxralina, 0, -1, 1, 1, GridBagConstraints.EAST,
			lst_gain);
		AwtX.gridBagAdd(boxralina, 0, -1, 1, 1, GridBagConstraints.EAST,
			lst_binning);
		MuiBoxN boxclks = new MuiBoxN(phr, "Clock",
			new GridBagLayout(), 3407872);
		AwtX.gridBagAdd(boxclks, 0, -1, 1, 1, GridBagConstraints.EAST,
			lst_speed);
		AwtX.gridBagAdd(boxclks, 0, -1, 1, 1, GridBagConstraints.EAST,
			lst_cameraclock);
		AwtX.gridBagAdd(boxclks, 0, -1, 1, 1, GridBagConstraints.EAST,
			ni_clktocam);
		AwtX.gridBagAdd(boxclks, 0, -1, 1, 1, GridBagConstraints.EAST,
			ni_camsclk);
		MuiBoxN boxtrigs = new MuiBoxN(phr, "Trigger",
			new GridBagLayout(), 3407872);
		AwtX.gridBagAdd(boxtrigs, 0, -1, 1, 1, GridBagConstraints.EAST,
			lst_triggermode);
		AwtX.gridBagAdd(boxtrigs, 0, -1, 1, 1, GridBagConstraints.EAST,
			lst_triggerinput);
		MuiBoxN boxreso = new MuiBoxN(phr, "Resolution",
			new GridBagLayout(), 3407872);
		AwtX.gridBagAdd(boxreso, 0, -1, 1, 1, GridBagConstraints.EAST,
			ni_ydim);
		// The Buf card shows box_bufs, which this class reads but never assigns.
		card0 = new MuiCard(393216);
		card0.addCard(phr, "Buf", "Capt Buf", box_bufs);
		card0.addCard(phr, "Exp", "Capt Exp", boxralina);
		card0.addCard(phr, "Clk", "Capt Clk", boxclks);
		card0.addCard(phr, "Trig", "Capt Trig", boxtrigs);
		card0.addCard(phr, "Res", "Capt Res", boxreso);
		// Outer cards: the capture view, which frames card0 with box_live, and the preset panel
		// pan_saved.
		card = new MuiCard(1310720);
		card.addCard(phr, "Capt", new MuiBox1(phr, "Capture",
			new MuiBorderPanel(null, null, card0, null, box_live)));
		card.addCard(phr, "Preset", pan_saved);

		swingSetLayout(new BorderLayout());
		// The frame title is the configured model name of the image's unit, or the board name when
		// no image object was given.
		swingAdd(BorderLayout.WEST,
			new MuiBox1((img_obj != null) ?
			kpxlib.modelName(kpxlib.getConfModel(img_obj.getUnitID()),
				true) : kpxlib.getBoardName(), card));
		pack();
		setVisible(true);
		// Runs after the window is built and shown, so every widget exists when the hooks are set.
		super.setHooks();
	}

	// Methods
	public static int getAdjustPanelType()
	{ return TYPECAMERACUSTOM; }

	/**
	 * Stores a clone so the kept copy does not change if this instance is touched after disposal;
	 * the next constructor with bit 0 of options clear clones it again.
	 */
	public void dispose()
	{
		PIXCIDXXDalsaSPParms.keeper.adjstate[getUnitID()] =
			(PIXCIDXXDalsaSPState)adjstate.clone();
		super.dispose();
	}

	/**
	 * Copies every widget value into adjstate, then lets the superclass read its own widgets; who
	 * is the widget that changed, or null.
	 */
	void getMuiInput(Object who)
	{
		// The number inputs hold RefInt or RefDbl variables and are cast to match; ydim is the
		// only int.
		adjstate.ydim = ((RefInt)ni_ydim.getTheVar()).get();
		adjstate.linerate = ((RefDbl)ni_linerate.getTheVar()).get();
		adjstate.exposure = ((RefDbl)ni_exposure.getTheVar()).get();
		adjstate.clktocam = ((RefDbl)ni_clktocam.getTheVar()).get();
		adjstate.camsclk = ((RefDbl)ni_camsclk.getTheVar()).get();
		adjstate.triginput = lst_triggerinput.getTheVar().get();
		adjstate.vertinput = lst_vertinput.getTheVar().get();
		adjstate.drvcamclock = lst_cameraclock.getTheVar().get();
		adjstate.trigprin = lst_triggermode.getTheVar().get();
		adjstate.binning = lst_binning.getTheVar().get();
		adjstate.gain = lst_gain.getTheVar().get();
		adjstate.speed = lst_speed.getTheVar().get();
		super.getMuiInput(who);
	}
	
	/**
	 * Reverse of getMuiInput: pushes every adjstate value into its widget, then the superclass
	 * updates its own.
	 */
	void setMuiInput()
	{
		ni_ydim.updateVar(adjstate.ydim);
		ni_linerate.updateVar(adjstate.linerate);
		ni_exposure.updateVar(adjstate.exposure);
		ni_clktocam.updateVar(adjstate.clktocam);
		ni_camsclk.updateVar(adjstate.camsclk);
		lst_triggerinput.updateVar(adjstate.triginput);
		lst_vertinput.updateVar(adjstate.vertinput);
		lst_cameraclock.updateVar(adjstate.drvcamclock);
		lst_triggermode.updateVar(adjstate.trigprin);
		lst_binning.updateVar(adjstate.binning);
		lst_gain.updateVar(adjstate.gain);
		lst_speed.updateVar(adjstate.speed);
		super.setMuiInput();
	}

	/**
	 * Decides which widgets accept input from the current codes and the model flags; it does not
	 * change any state value.
	 */
	void setMuiDisable(CameraState cs, Jxcformat jxcformat,
		Jpxcamcard jpxcamcard, Jpxvidmode jpxvidmode)
	{
		// Exactly one clock input is active: the frequency sent to the camera when the optional
		// clock (99) drives it, otherwise the camera's own clock.
		ni_clktocam.setActive(adjstate.drvcamclock ==
			99, 0);
		// The board times lines only with PRIN enabled (112) and no external trigger (110).
		ni_linerate.setActive((adjstate.trigprin ==
			112) && (adjstate.triginput ==
			110), 0);
		// Exposure is editable unless an external edge trigger is used with PRIN disabled; the
		// condition reduces to trigprin == 112 or triginput == 110.
		ni_exposure.setActive(((adjstate.trigprin ==
			112) && (adjstate.triginput !=
			110)) || (adjstate.triginput ==
			110), 0);
		// Each flag is 1 only for models that offer the option; 0x153-0x155 set all three to 0.
		lst_binning.setActive(adjstate.bin == 1, 0);
		lst_gain.setActive(adjstate.gainop == 1, 0);
		lst_speed.setActive(adjstate.speedop == 1, 0);
		ni_camsclk.setActive(adjstate.drvcamclock !=
			99, 0);
		super.setMuiDisable(cs, jxcformat, jpxcamcard, jpxvidmode);
	}

	/**
	* Sets constraints for camera widgets.
	*/
	void setMuiConstraints(CameraState cs, Jxcformat jxcformat,
		Jpxcamcard jpxcamcard, Jpxvidmode jpxvidmode)
	{
		// Compute times
		double exp_min_ms, exp_max_ms;
		// With PRIN enabled the minimum is tbl clocks converted to ms, 0 for every submodel here;
		// otherwise expmin from the last conversion applies. The maximum is expmax clocks at
		// camclock either way.
		if (adjstate.trigprin == 112)
		{
			exp_min_ms = adjstate.tbl * 1000 / adjstate.camclock;
			exp_max_ms = adjstate.expmax * 1000 / adjstate.camclock;
		}
		else
		{
			exp_min_ms = adjstate.expmin;
			exp_max_ms = adjstate.expmax * 1000 / adjstate.camclock;
		}
		// After the new limits are set, the stored exposure is clamped into the same range, e.g.
		// 2000 ms becomes ≈1118.48 ms at 30 MHz.
		ni_exposure.setConstraintsAndFix(new MoiConstraintDblTime(
			exp_min_ms, exp_max_ms));
		// Compute bounds
		adjstate.exposure = Math.min(exp_max_ms, Math.max(exp_min_ms,
			adjstate.exposure));
		// Tweak the prefills
		jpxcamcard.initialargs[8] = 1;
		// Fixed prefill values for card words 8 to 10; the middle one is 65535.
		jpxcamcard.initialargs[9] = 256*256-1;
		jpxcamcard.initialargs[10] = 1;
	}

	// Convert camera side to xcapl side and widget side
	void formatToCameraAndWidgets(CameraState cs, Jxcformat jxcformat,
		Jpxcamcard jpxcamcard, Jpxvidmode jpxvidmode, Jpxvidparm jpxvidparm)
	{
		// camclock is in Hz, so dividing clock counts by it gives seconds.
		double trt = adjstate.trt / adjstate.camclock;
		double trtb = adjstate.trtb / adjstate.camclock;
		double tblb = adjstate.tblb / adjstate.camclock;
		double linevalid = adjstate.linevalid / adjstate.camclock;
		if (adjstate.binning == 110)
			linevalid /= 2;
		double lineratemin = adjstate.lineratemin * adjstate.camclock;
		// Minimum exposure in ms is one line period at the maximum rate minus trt: for model
		// 0x148, (1/52800 − 54/30e6)*1000 ≈ 0.01714 ms.
		adjstate.expmin = (1 / adjstate.lineratemax - trt) * 1000;
		double exp_max_ms = adjstate.expmax * 1000 / adjstate.camclock;

		// Compute 'hot' fields for states
		switch (jpxcamcard.initialargs[0] & 0x11)
		{
		// Bit 0 enables an edge trigger and bit 4 picks the edge; with bit 0 clear, bit 4 is
		// ignored and the trigger reads as none.
		case 0:
		case 0x10:
			adjstate.triginput = 110;		// none
			break;
		case 0x01:
			adjstate.triginput = 43;		// rising edge
			break;
		case 0x11:
			adjstate.triginput = 45;		// falling edge
			break;
		}
		switch (jpxcamcard.initialargs[0] & 0x8000)
		{
		// A clear bit 0x8000 reads as slaved, a set bit as mastered.
		case 0:
			adjstate.vertinput = 115;		// slaved
			break;
		case 0x8000:
			adjstate.vertinput = 109;		// mastered
			break;
		}
		switch (jpxcamcard.initialargs[0] & 0x800)
		{
		// Bit 0x800 set means the optional clock (99) drives the camera.
		case 0:
			adjstate.drvcamclock = 105;	// internal
			break;
		case 0x800:
			adjstate.drvcamclock = 99;	// ICD2053B
			break;
		}
						// Trig mode
		switch (jpxcamcard.initialargs[1] & 4)
		{
		// Bit 4 of the second word selects PRIN enabled (112).
		case 0:
			adjstate.trigprin = 101;	// PRIN disabled
			break;
		case 4:
			adjstate.trigprin = 112;	// PRIN enabled
			break;
		}
		switch (jpxcamcard.initialargs[0] & 0x400)
		{
		// Bit 0x400 set means binning on (110).
		case 0:
			adjstate.binning = 102;		// off
			break;
		case 0x400:
			adjstate.binning = 110;		// on
			break;
		}
		switch (jpxcamcard.initialargs[1] & 0x10)
		{
		// The speed bit is inverted: a clear 0x10 means divide by 2, a set one means 1.
		case 0:
			adjstate.speed = 2;
			break;
		case 0x10:
			adjstate.speed = 1;
			break;
		}
		switch (submodel)
		{
		// For these models the two gain bits count up: 0→1, 0x20→2, 0x40→4, 0x60→8. Models in
		// neither group keep their current gain.
		case 0x148:
		case 0x149:
		case 0x14a:
		case 0x14b:
		case 0x14c:
		case 0x14d:
			switch (jpxcamcard.initialargs[1] & 0x60)
			{
			case 0:
				adjstate.gain = 1;
				break;
			case 0x20:
				adjstate.gain = 2;
				break;
			case 0x40:
				adjstate.gain = 4;
				break;
			case 0x60:
				adjstate.gain = 8;
				break;
			}
			break;
		// For these models the same bits map 0→8, 0x20→1, 0x40→2, 0x60→4, which is the encoding
		// widgetsToCameraAndFormat writes for them.
		case 0x156:
		case 0x157:
		case 0x158:
		case 0x159:
		case 0x15a:
		case 0x15b:
			switch (jpxcamcard.initialargs[1] & 0x60)
			{
			case 0:
				adjstate.gain = 8;
				break;
			case 0x20:
				adjstate.gain = 1;
				break;
			case 0x40:
				adjstate.gain = 2;
				break;
			case 0x60:
				adjstate.gain = 4;
				break;
			}
			break;
		}

		// Compute 'hot' fields for exposure & rate (max rate is set by min exposure)
		double camclock = adjstate.camclock;
		// With the optional clock, hclkfreq holds kHz across all channels: 30000 with one channel
		// gives camclock 30e6 Hz and clktocam 30 MHz. Speed 2 and binning each halve the effective
		// clock.
		if (adjstate.drvcamclock == 99)
		{
			camclock = jxcformat.hclkfreq * 1000.0 / adjstate.channels;
			adjstate.clktocam = jxcformat.hclkfreq /
				(1000.0 * adjstate.channels);
			if (adjstate.speed == 2)
				camclock /= 2;
			if (adjstate.binning == 110)
				camclock /= 2;
		}
		double clocktime = 4 / camclock;	// 1 hcamclock = 4 clocks
		int overhead = 4;
		if (adjstate.trigprin == 112)
			overhead++;			// + trigger overhead
		// The upper 16 bits of each card word hold a clock count; masking with 0xffff after the
		// shift drops the sign extension of a set top bit.
		int exposureclocks = (jpxcamcard.initialargs[1] >> 16) & 0xffff;
		exposureclocks += overhead;
		int valideclocks = (jpxcamcard.initialargs[0] >> 16) & 0xffff;
		// Bits 7-9 hold a power-of-two divisor from 0 to 7 that scales both counts.
		int divideclock = (jpxcamcard.initialargs[0] & 0x380) >> 7;
		// Example at 30 MHz (clocktime ≈133.3 ns), PRIN enabled, exposure field 100, valid field
		// 200, divisor 0: exposure = 105 clocks ≈ 14 µs = 0.014 ms, line time ≈ 26.67 µs, rate ≈
		// 1/40.67 µs ≈ 24590 lines/s.
		double exposuretime = exposureclocks * clocktime *
			Math.pow(2, divideclock);
		double linetime = valideclocks * clocktime * Math.pow(2, divideclock);
		adjstate.exposure = exposuretime * 1000;		// ms
		adjstate.linerate = 1 / (linetime + exposuretime);	// lines/sec
		// Called after the rate and exposure are decoded; it only sets the format's periodic flag.
		framemode(cs, jxcformat, jpxcamcard);

		// Exposure is kept at no less than 0.001 ms, matching the floor used when encoding.
		adjstate.exposure = Math.max(0.001, adjstate.exposure);

		// Compute 'hot' fields for size
		adjstate.ydim = jpxvidparm.y.samples;
	}

	// Convert widget side and xcapl side to camera side
	void cameraToFormatAndWidgets(CameraState cs, Jxcformat jxcformat,
		Jpxcamcard jpxcamcard, Jpxvidmode jpxvidmode,
		Jpxvidparm jpxvidparm)
	{
	}

	// Convert widget side to xcapl side and camera side
	void widgetsToCameraAndFormat(CameraState cs, Jxcformat jxcformat,
		Jpxcamcard jpxcamcard, Jpxvidmode jpxvidmode,
		Jpxvidparm jpxvidparm, Object who)
	{
		// Fill-in default control bits
		jpxcamcard.initialargs[0] = 0;
		// Both control words are rebuilt from zero, so any bit not set below ends up clear.
		jpxcamcard.initialargs[1] = 0;
		// Default bits are set before the choices below; 0x8000 (mastered) is cleared again if
		// vertinput is slaved.
		jpxcamcard.initialargs[0] |= 2;
		jpxcamcard.initialargs[0] |= 4;
		jpxcamcard.initialargs[0] |= 0x1000;
		jpxcamcard.initialargs[0] |= 0x8000;
		// Check range since boxes aren't active...
		adjstate.exposure = Math.max(0.001, adjstate.exposure);
		// Compute 'warm' fields for file size
		jxcformat.pxform.xdim = (adjstate.pixperchannel *
			adjstate.channels);
		// The camera clock field is in MHz and camclock in Hz; with camsclk 40, speed 2 and
		// binning on, the effective clock becomes 10e6.
		adjstate.camclock = adjstate.camsclk * 1000000;
		double camclock = adjstate.camclock;		// effective camclock
		if (adjstate.speed == 2)
		{
			adjstate.camclock /= 2;
			camclock /= 2;
		}
		// Binning halves the captured width, e.g. 2048 pixels on one channel give 1024.
		if (adjstate.binning == 110)
		{
			jxcformat.pxform.xdim = (adjstate.pixperchannel *
				adjstate.channels) / 2;	
			adjstate.camclock /= 2;
			camclock /= 2;
		}
		// Compute 'hot' fields for exposure & rate (max rate is set by min exposure)
		jxcformat.hclkfreq = (int)(adjstate.clktocam * 1000 *
			adjstate.channels);
		// clktocam in MHz times 1000 per channel gives hclkfreq in kHz, e.g. 30 → 30000. With the
		// optional clock, camclock is taken from that value instead of camsclk and halved in the
		// same way as above.
		if (adjstate.drvcamclock == 99)
		{
			camclock = jxcformat.hclkfreq * 1000.0 / adjstate.channels;
			adjstate.camclock = jxcformat.hclkfreq * 1000.0 /
				adjstate.channels;
			if (adjstate.speed == 2)
			{
				camclock /= 2;
				adjstate.camclock /= 2;
			}
			if (adjstate.binning == 110)
			{
				camclock /= 2;
				adjstate.camclock /= 2;
			}
		}
		// These times in seconds use the effective clock computed just above, so they change with
		// speed, binning and clock source.
		double trt = adjstate.trt / adjstate.camclock;
		double trtb = adjstate.trtb / adjstate.camclock;
		double tblb = adjstate.tblb / adjstate.camclock;
		double linevalid = adjstate.linevalid / adjstate.camclock;
		if (adjstate.binning == 110)
			linevalid /= 2;
		double lineratemin = adjstate.lineratemin * adjstate.camclock;
		// times 1000 to make seconds into ms
		adjstate.expmin = (1 / adjstate.lineratemax - trt) * 1000;	
		// Same limit as setMuiConstraints, now at the effective clock.
		double exp_max_ms = adjstate.expmax * 1000 / adjstate.camclock;

		// If exposure is changed, set programmed rate to the maximum, so rate gets recomputed
		if (who == ni_exposure)
			adjstate.linerate = adjstate.lineratemax;
		// This local holds the same effective clock as adjstate.camclock on every path above.
		double clocktime = 4 / camclock;	// 1 hcamclock = 4 clocks
		double exposuretime = adjstate.exposure / 1000;
		int overhead = 4;			// non-trig
		double linetime = 0;
		// Only with PRIN enabled does the board time the gap between exposures: the line period,
		// at least the valid time, minus the exposure, never under trt. Otherwise linetime is 0
		// and the count becomes 1 below.
		if (adjstate.trigprin == 112)
		{
			linetime = Math.max(trt, Math.max(
				linevalid, 1/adjstate.linerate) - exposuretime);
			overhead++;			// + trigger overhead
		}
		double linclockstmp = linetime / clocktime;
		double exposuretmp = Math.max(1, exposuretime / clocktime);
		double linecounttmp = Math.max(1, linclockstmp);
		// Example at 30 MHz, PRIN enabled, exposure 0.1 ms, rate 1000: linetime = 1 ms − 0.1 ms =
		// 0.9 ms = 6750 clocks, exposure = 750 clocks, rate = 1/(7500*133.3 ns) = 1000 lines/s.
		adjstate.linerate = 1 / ((linecounttmp + exposuretmp) * clocktime);
		// Fixup clocks into fields and divisor bits
		int valideclockdivisor = 0;
		// Both counts must fit 16 bits; each halving doubles the clock unit, e.g. 20 ms at 30 MHz
		// is 150000 clocks, which becomes 37500 with divisor 2.
		while ((valideclockdivisor < 7) && (((int)exposuretmp > 0xffff) ||
			((int)linecounttmp > 0xffff)))
		{
			exposuretmp /= 2;
			linecounttmp /= 2;
			valideclockdivisor++;
		}
		// The loop stops at divisor 7, the most the 3-bit field holds; counts still too large
		// saturate at 0xffff.
		if (valideclockdivisor >= 7)
		{
			valideclockdivisor = 7;
			exposuretmp = Math.min(exposuretmp, 0xffff);
			linecounttmp =  Math.min(linecounttmp, 0xffff);
		}
		// The field stores the exposure without the fixed 4 or 5 overhead clocks that the decoder
		// adds back.
		double exposureclocks = exposuretmp - overhead;
		// With an external edge trigger the line count is 1, and with PRIN disabled the exposure
		// count is 1 as well.
		if (adjstate.triginput != 110)
		{
			linecounttmp = 1;
			if (adjstate.trigprin == 101)
				exposureclocks = 1;
		}
		// Both counts stay at least 1 before they are packed.
		exposureclocks = Math.max(1, exposureclocks);
		linecounttmp = Math.max(1, linecounttmp);

		// Analyze 'hot' pull-down state
		switch(adjstate.triginput)
		{
		// Codes 43 and 45 both set bit 0; bit 4 tells the falling edge from the rising edge.
		case 43:				// rising edge
			jpxcamcard.initialargs[0] |= 1;
			jpxcamcard.initialargs[0] &= ~0x10;
			break;
		case 45:				// falling edge
			jpxcamcard.initialargs[0] |= 1;
			jpxcamcard.initialargs[0] |= 0x10;	
			break;
		case 110:				// none
			jpxcamcard.initialargs[0] &= ~1;
			break;
		}	
		// Slaved clears the default 0x8000 set above.
		switch(adjstate.vertinput)
		{
		case 109:				// mastered
			jpxcamcard.initialargs[0] |= 0x8000;
			break;
		case 115:				// slaved
			jpxcamcard.initialargs[0] &= ~0x8000;
			break;
		}	
		// This bit must match the choice that decided camclock above, or the decoder would rebuild
		// the rate from a different clock.
		switch(adjstate.drvcamclock)
		{
		case 99:				// ICD2053B
			jpxcamcard.initialargs[0] |= 0x800;		
			break;
		case 105:				// internal
			jpxcamcard.initialargs[0] &= ~0x800;
			break;
		}
						// Trig mode
		switch(adjstate.trigprin)
		{
		// Both PRIN settings keep bit 8 of the first word clear; only bit 4 of the second word
		// differs.
		case 101:				// PRIN disabled
			jpxcamcard.initialargs[0] &= ~8;
			jpxcamcard.initialargs[1] &= ~4;	
			break;
		case 112:				// PRIN enabled
			jpxcamcard.initialargs[0] &= ~8;
			jpxcamcard.initialargs[1] |= 4;
			break;
		}
		switch(adjstate.binning)
		{
		case 102:				// off
			jpxcamcard.initialargs[0] &= ~0x400;
			break;
		case 110:				// on
			jpxcamcard.initialargs[0] |= 0x400;
			break;
		}
		// Speed 1 sets bit 0x10; speed 2 matches no case and leaves it clear from the reset, which
		// the decoder reads back as 2.
		switch(adjstate.speed)
		{
		case 0:
			jpxcamcard.initialargs[1] &= ~0x10;
			break;
		case 1:
			jpxcamcard.initialargs[1] |= 0x10;
			break;
		}
		switch (submodel)
		{
		// Writes the count-up gain encoding; since the word was reset, gain 1 ends with both bits
		// clear and 8 with both set.
		case 0x148:
		case 0x149:
		case 0x14a:
		case 0x14b:
		case 0x14c:
		case 0x14d:
			switch(adjstate.gain)
			{
			case 1:
				jpxcamcard.initialargs[1] &=
					~0x60;
				break;
			case 2:
				jpxcamcard.initialargs[1] &=
					~0x40;
				jpxcamcard.initialargs[1] |=
					0x20;
				break;
			case 4:
				jpxcamcard.initialargs[1]  &=
					~0x20;
				jpxcamcard.initialargs[1] |=
					0x40;
				break;
			case 8:
				jpxcamcard.initialargs[1] |=
					0x60;
				break;
			}
			break;
		// Writes the other encoding: 1→0x20, 2→0x40, 4→0x60, 8→both bits clear.
		case 0x156:
		case 0x157:
		case 0x158:
		case 0x159:
		case 0x15a:
		case 0x15b:
			switch(adjstate.gain)
			{
			case 1:
				jpxcamcard.initialargs[1] |=
					0x20;
				jpxcamcard.initialargs[1] &=
					~0x40;
				break;
			case 2:
				jpxcamcard.initialargs[1] |=
					0x40;
				jpxcamcard.initialargs[1] &=
					~0x20;
				break;
			case 4:
				jpxcamcard.initialargs[1] |=
					0x60;
				break;
			case 8:
				jpxcamcard.initialargs[1] &=
					~0x60;
				break;
			}
			break;
		}
		// Compute 'hot' fields for exposure & rate (max rate is set by min exposure)
		jpxcamcard.initialargs[1] |= (int) exposureclocks << 16;
		// Packs the divisor into bits 7-9 and the line count into the upper 16 bits of the first
		// word; the exposure count goes into the upper half of the second word. A count of 0xffff
		// shifted by 16 sets the sign bit, which the decoder masks off.
		jpxcamcard.initialargs[0] |= (valideclockdivisor << 7);
		jpxcamcard.initialargs[0] |= (int) linecounttmp << 16;

		// Called once the trigger bit is final.
		framemode(cs, jxcformat, jpxcamcard);

		// Compute 'hot' fields for timeout
		jxcformat.pxform.vbfields = (int)(100.0 * adjstate.linerate /
			jxcformat.pxform.ydim);
		// vbfields is the number of images in 100 s at the current rate, e.g. 1000 lines/s and
		// ydim 100 give 1000.
		jxcformat.pxform.vbsecs = 100;
		// Timeout is twice ceil(1000/vbfields), so 1000 images give 2; when fewer than one image
		// fits in 100 s, vbfields is floored to 1 and the timeout becomes 2000.
		jxcformat.timeout = 2 * (int) Math.ceil(1000.0 /
			Math.max(1, jxcformat.pxform.vbfields));
		// Compute 'hot' fields for size
		jpxvidparm.y.samples = adjstate.ydim;
	}

	/**
	 * Sets the format's periodic flag to 1 whatever the trigger bit holds; both conversion methods
	 * call it after writing or reading the trigger bits.
	 */
	private void framemode(CameraState cs, Jxcformat jxcformat,
		Jpxcamcard jpxcamcard)
	{				// frame mode
		jxcformat.pxform.periodic = 1;
		if ((jpxcamcard.initialargs[0] &
			1) != 0)
		{
			jxcformat.pxform.periodic = 1;
		}
	}

	/**
	 * On any input change, adjstate takes the latest widget values before the event goes to
	 * muiAction1.
	 */
	public void muiAction(Object who, Object what, Object extra)
	{
		if (who instanceof MuiInput)
			getMuiInput(who);
		super.muiAction1(who, what);
	}

}
