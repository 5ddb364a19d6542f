/*
 * Builds and runs a camera-adjust dialog for a line-scan capture board, and converts between its
 * settings and the board's register words. The constructor starts from a clone of the unit's kept
 * state, or from a fresh state, then overwrites the clock, timing and range constants for the
 * given submodel. It then binds list and numeric widgets to that state and lays them out in tabbed
 * panels. formatToCameraAndWidgets decodes flag bits and counts from xcamcard.initialargs into
 * adjstate, and widgetsToCameraAndFormat encodes adjstate back into those words and into xcformat
 * and xvidparm. getMuiInput and setMuiInput copy values between the widgets and adjstate, and
 * dispose stores a clone of adjstate per unit for the next dialog.
 */
import java.awt.BorderLayout;
import java.awt.GridBagLayout;
import java.awt.GridBagConstraints;

class PIXCIDXXDalsaSPAdjust extends XCAPCaptureAdjust2 implements MuiInputee {

    /**
     * Shared holder whose adjstate array is indexed by unit ID, so settings outlive a single
     * dialog instance.
     */
    final PIXCIDXXDalsaSPParms keeper = PIXCIDXXDalsaSPParms.keeper;

    MuiNumInput ni_linerate,ni_exposure,ni_clktocam,ni_camsclk,ni_ydim;
    MuiListInput lst_triginput,lst_vertinput,lst_cameraclock,lst_trigprin,lst_binning,lst_gain,lst_speed;
    /**
     * The same object is also assigned to the inherited captadjparms, so base-class code and this
     * class read and write one state.
     */
    PIXCIDXXDalsaSPState adjstate;
    /**
     * Selects the timing constants in the constructor and the gain bit mapping used when decoding
     * and encoding.
     */
    int submodel;
    MuiCard card,card0;
    MuiBoxN box_exp,box_clk,box_trig;

    public PIXCIDXXDalsaSPAdjust(MuiFrame parent,
	Kpxlib kpxlib,
	VideoImageObj vidImgObj,
	ImageVorkerVideo imgVorker,
	int flags,
	int submodel,
	String cameraType)
    {
	super(parent,kpxlib,vidImgObj,imgVorker,true,flags);

	this.submodel = submodel;
	// When flag bit 0 is clear and this unit has kept state, a clone is used, so edits here leave
	// the kept copy unchanged until dispose stores a new one; otherwise the state starts fresh.
	if ((flags&1)==0 && keeper.adjstate[this.getUnitID()] != null) {
	    this.captadjparms =
	    this.adjstate = (PIXCIDXXDalsaSPState)keeper.adjstate[this.getUnitID()].clone();
	}
	else {
	    this.captadjparms =
	    this.adjstate = new PIXCIDXXDalsaSPState();
	}

	// Runs after the restore, so the clock, timing and range fields are always reset to the
	// submodel's constants, while user-set fields such as exposure or gain keep their restored
	// values.
	switch(submodel) {
	case 328:
	case 342:
	    adjstate.camclock = 30e6;
	    adjstate.camsclk = 30.0;
	    adjstate.clktocam = 30.0;
	    adjstate.trt = 54.0;
	    adjstate.tbl = 0.0;

	    adjstate.pixperchannel = 512;
	    adjstate.bitperpixel = 8;
	    adjstate.linevalid = 512.0;
	    // Stored per clock cycle and later multiplied by camclock: 4*2^7*2^16 = 33,554,432 cycles
	    // plus 54 gives 33,554,486, and at 30e6 Hz the minimum line rate is about 0.894 Hz.
	    adjstate.lineratemin = 1.0/(4.0*Math.pow(2.0,7.0)*Math.pow(2.0,16.0)+54.0);
	    adjstate.lineratemax = 52800.0;
	    // Maximum exposure in clock cycles; at 30 MHz, expmax*1e3/camclock is about 1118.48 ms.
	    adjstate.expmax = 4.0 * Math.pow(2.0,7.0) * Math.pow(2.0,16.0);

	    adjstate.bin = 1;
	    adjstate.channels = 1;
	    adjstate.gainop = 1;
	    adjstate.speedop = 1;
	    break;

	case 329:
	case 343:
	    adjstate.camclock = 30e6;
	    adjstate.camsclk = 30.0;
	    adjstate.clktocam = 30.0;
	    adjstate.trt = 54.0;
	    adjstate.tbl = 0.0;

	    adjstate.pixperchannel = 1024;
	    adjstate.bitperpixel = 8;
	    adjstate.linevalid = 1024.0;
	    adjstate.lineratemin = 1.0/(4.0*Math.pow(2.0,7.0)*Math.pow(2.0,16.0)+54.0);
	    adjstate.lineratemax = 27600.0;
	    adjstate.expmax = 4.0 * Math.pow(2.0,7.0) * Math.pow(2.0,16.0);

	    adjstate.bin = 1;
	    adjstate.channels = 1;
	    adjstate.gainop = 1;
	    adjstate.speedop = 1;
	    break;

	case 330:
	case 344:
	case 352:
	    adjstate.camclock = 30e6;
	    adjstate.camsclk = 30.0;
	    adjstate.clktocam = 30.0;
	    adjstate.trt = 54.0;
	    adjstate.tbl = 0.0;

	    adjstate.pixperchannel = 2048;
	    adjstate.bitperpixel = 8;
	    adjstate.linevalid = 2048.0;
	    adjstate.lineratemin = 1.0/(4.0*Math.pow(2.0,7.0)*Math.pow(2.0,16.0)+54.0);
	    adjstate.lineratemax = 14100.0;
	    adjstate.expmax = 4.0 * Math.pow(2.0,7.0) * Math.pow(2.0,16.0);

	    adjstate.bin = 1;
	    adjstate.channels = 1;
	    adjstate.gainop = 1;
	    adjstate.speedop = 1;
	    break;

	case 331:
	case 345:
	case 8452:
	case 8458:
	    adjstate.camclock = 4e7;
	    adjstate.camsclk = 40.0;
	    adjstate.clktocam = 40.0;
	    adjstate.trt = 54.0;
	    adjstate.tbl = 0.0;

	    adjstate.pixperchannel = 512;
	    adjstate.bitperpixel = 8;
	    adjstate.linevalid = 512.0;
	    adjstate.lineratemin = 1.0/(4.0*Math.pow(2.0,7.0)*Math.pow(2.0,16.0)+54.0);
	    adjstate.lineratemax = 70400.0;
	    adjstate.expmax = 4.0 * Math.pow(2.0,7.0) * Math.pow(2.0,16.0);

	    adjstate.bin = 1;
	    adjstate.channels = 1;
	    adjstate.gainop = 1;
	    adjstate.speedop = 1;
	    break;

	case 332:
	case 346:
	case 8453:
	case 8459:
	    adjstate.camclock = 4e7;
	    adjstate.camsclk = 40.0;
	    adjstate.clktocam = 40.0;
	    adjstate.trt = 54.0;
	    adjstate.tbl = 0.0;

	    adjstate.pixperchannel = 1024;
	    adjstate.bitperpixel = 8;
	    adjstate.linevalid = 1024.0;
	    adjstate.lineratemin = 1.0/(4.0*Math.pow(2.0,7.0)*Math.pow(2.0,16.0)+54.0);
	    adjstate.lineratemax = 36800.0;
	    adjstate.expmax = 4.0 * Math.pow(2.0,7.0) * Math.pow(2.0,16.0);

	    adjstate.bin = 1;
	    adjstate.channels = 1;
	    adjstate.gainop = 1;
	    adjstate.speedop = 1;
	    break;

	case 333:
	case 347:
	case 8454:
	case 8460:
	    adjstate.camclock = 4e7;
	    adjstate.camsclk = 40.0;
	    adjstate.clktocam = 40.0;
	    adjstate.trt = 54.0;
	    adjstate.tbl = 0.0;

	    adjstate.pixperchannel = 2048;
	    adjstate.bitperpixel = 8;
	    adjstate.linevalid = 2048.0;
	    adjstate.lineratemin = 1.0/(4.0*Math.pow(2.0,7.0)*Math.pow(2.0,16.0)+54.0);
	    adjstate.lineratemax = 18800.0;
	    adjstate.expmax = 4.0 * Math.pow(2.0,7.0) * Math.pow(2.0,16.0);

	    adjstate.bin = 1;
	    adjstate.channels = 1;
	    adjstate.gainop = 1;
	    adjstate.speedop = 1;
	    break;

	case 339:
	    adjstate.camclock = 4e7;
	    adjstate.camsclk = 40.0;
	    adjstate.clktocam = 40.0;
	    adjstate.trt = 54.0;
	    adjstate.tbl = 0.0;

	    adjstate.pixperchannel = 512;
	    adjstate.bitperpixel = 8;
	    adjstate.linevalid = 512.0;
	    adjstate.lineratemin = 1.0/(4.0*Math.pow(2.0,7.0)*Math.pow(2.0,16.0)+54.0);
	    adjstate.lineratemax = 64100.0;
	    adjstate.expmax = 4.0 * Math.pow(2.0,7.0) * Math.pow(2.0,16.0);

	    // Zero here disables the binning, gain and speed lists in setMuiDisable for submodels 339
	    // to 341.
	    adjstate.bin = 0;
	    adjstate.channels = 1;
	    adjstate.gainop = 0;
	    adjstate.speedop = 0;
	    break;

	case 340:
	    adjstate.camclock = 4e7;
	    adjstate.camsclk = 40.0;
	    adjstate.clktocam = 40.0;
	    adjstate.trt = 54.0;
	    adjstate.tbl = 0.0;

	    adjstate.pixperchannel = 1024;
	    adjstate.bitperpixel = 8;
	    adjstate.linevalid = 1024.0;
	    adjstate.lineratemin = 1.0/(4.0*Math.pow(2.0,7.0)*Math.pow(2.0,16.0)+54.0);
	    adjstate.lineratemax = 34800.0;
	    adjstate.expmax = 4.0 * Math.pow(2.0,7.0) * Math.pow(2.0,16.0);

	    adjstate.bin = 0;
	    adjstate.channels = 1;
	    adjstate.gainop = 0;
	    adjstate.speedop = 0;
	    break;

	case 341:
	    adjstate.camclock = 4e7;
	    adjstate.camsclk = 40.0;
	    adjstate.clktocam = 40.0;
	    adjstate.trt = 54.0;
	    adjstate.tbl = 0.0;

	    adjstate.pixperchannel = 2048;
	    adjstate.bitperpixel = 8;
	    adjstate.linevalid = 2048.0;
	    adjstate.lineratemin = 1.0/(4.0*Math.pow(2.0,7.0)*Math.pow(2.0,16.0)+54.0);
	    adjstate.lineratemax = 17400.0;
	    adjstate.expmax = 4.0 * Math.pow(2.0,7.0) * Math.pow(2.0,16.0);

	    adjstate.bin = 0;
	    adjstate.channels = 1;
	    adjstate.gainop = 0;
	    adjstate.speedop = 0;
	    break;

	case 8449:
	case 8455:
	    adjstate.camclock = 2e7;
	    adjstate.camsclk = 20.0;
	    adjstate.clktocam = 20.0;
	    adjstate.trt = 54.0;
	    adjstate.tbl = 0.0;

	    adjstate.pixperchannel = 512;
	    adjstate.bitperpixel = 8;
	    adjstate.linevalid = 512.0;
	    adjstate.lineratemin = 1.0/(4.0*Math.pow(2.0,7.0)*Math.pow(2.0,16.0)+54.0);
	    adjstate.lineratemax = 52800.0;
	    adjstate.expmax = 4.0 * Math.pow(2.0,7.0) * Math.pow(2.0,16.0);

	    adjstate.bin = 1;
	    adjstate.channels = 1;
	    adjstate.gainop = adjstate.speedop = 1;
	    break;

	case 8450:
	case 8456:
	    adjstate.camclock = 2e7;
	    adjstate.camsclk = 20.0;
	    adjstate.clktocam = 20.0;
	    adjstate.trt = 54.0;
	    adjstate.tbl = 0.0;

	    adjstate.pixperchannel = 1024;
	    adjstate.bitperpixel = 8;
	    adjstate.linevalid = 1024.0;
	    adjstate.lineratemin = 1.0/(4.0*Math.pow(2.0,7.0)*Math.pow(2.0,16.0)+54.0);
	    adjstate.lineratemax = 27600.0;
	    adjstate.expmax = 4.0 * Math.pow(2.0,7.0) * Math.pow(2.0,16.0);

	    adjstate.bin = 1;
	    adjstate.channels = 1;
	    adjstate.gainop = adjstate.speedop = 1;
	    break;

	case 8451:
	case 8457:
	    adjstate.camclock = 2e7;
	    adjstate.camsclk = 20.0;
	    adjstate.clktocam = 20.0;
	    adjstate.trt = 54.0;
	    adjstate.tbl = 0.0;

	    adjstate.pixperchannel = 2048;
	    adjstate.bitperpixel = 8;
	    adjstate.linevalid = 2048.0;
	    adjstate.lineratemin = 1.0/(4.0*Math.pow(2.0,7.0)*Math.pow(2.0,16.0)+54.0);
	    adjstate.lineratemax = 14100.0;
	    adjstate.expmax = 4.0 * Math.pow(2.0,7.0) * Math.pow(2.0,16.0);

	    adjstate.bin = 1;
	    adjstate.channels = 1;
	    adjstate.gainop = adjstate.speedop = 1;
	    break;

	// An unknown submodel fails before any widget is built.
	default:
	    throw new IllegalArgumentException();
	}


	// construct each of the fields in the adjust panels

	//master
	MoiFrases fr = new MoiFrases(this.getClass());

	// Each item pairs a label with an int code stored in the state field; the other methods
	// compare against these codes (None 110, Rising Edge 43, Falling Edge 45).
	lst_triginput = new MuiListInput(this,
	    new RefIntVar(adjstate.triginput),
	    fr,
	    "H Trigger Input",
	    MuiStyle.intWidth,
	    true,
	    32);
	lst_triginput.addItem(fr,"None",110);
	lst_triginput.addItem(fr,"Rising Edge",43);
	lst_triginput.addItem(fr,"Falling Edge",45);
	lst_triginput.fixVar();
	lst_triginput.setTip(fr,"In camera modes where initiation of each line exposure is controlled externally (to the camera), how each single exposure is to be initiated: periodically by the frame grabber, by the rising edge of an H Valid signal, or the falling edge of an H Valid signal." );

	lst_vertinput = new MuiListInput(this,
	    new RefIntVar(adjstate.vertinput),
	    fr,
	    "V Drive",
	    MuiStyle.intWidth,
	    true,
	    32);
	// Code 109 sets bit 0x8000 of initialargs[0] and 115 clears it.
	lst_vertinput.addItem(fr,"Mastered",109);
	lst_vertinput.addItem(fr,"Slaved",115);
	lst_vertinput.fixVar();
	lst_vertinput.setTip(fr,"Whether each group of lines is captured as an image: periodically, or only when the Frame Valid signal is asserted.");

	lst_cameraclock = new MuiListInput(this,
	    new RefIntVar(adjstate.drvcamclock),
	    fr,
	    "Clock Source",
	    MuiStyle.intWidth,
	    true,
	    32);
	// Choosing code 99 enables Clock to Camera and disables the camera clock field, and makes
	// hclkfreq set the camera clock.
	lst_cameraclock.addItem(fr,"Internal",105);
	lst_cameraclock.addItem(fr,"ICD2053B (opt)",99);
	lst_cameraclock.fixVar();

	lst_trigprin = new MuiListInput(this,
	    new RefIntVar(adjstate.trigprin),
	    fr,
	    "Trigger Mode",
	    MuiStyle.intWidth,
	    true,
	    32);
	// Code 112 sets bit 4 of initialargs[1] and changes the exposure limits and the line-delay
	// calculation.
	lst_trigprin.addItem(fr,"PRIN Disabled",101);
	lst_trigprin.addItem(fr,"PRIN Enabled",112);
	lst_trigprin.fixVar();
	lst_trigprin.setTip(fr,"PRIN Disabled mode forces the camera to expose the sensor continuously. PRIN Enabled mode enables exposure control of the sensor." );

	lst_binning = new MuiListInput(this,
	    new RefIntVar(adjstate.binning),
	    fr,
	    "Pixel Binning",
	    MuiStyle.intWidth,
	    true,
	    32);
	// Binning On (110) halves the image width and the camera clock during encoding; the codes are
	// separate from the trigger list's 110.
	lst_binning.addItem(fr,"On",110);
	lst_binning.addItem(fr,"Off",102);
	lst_binning.fixVar();

	lst_gain = new MuiListInput(this,
	    new RefIntVar(adjstate.gain),
	    fr,
	    "Gain",
	    MuiStyle.intWidth,
	    true,
	    32);
	// Item values equal the gain factor; they are mapped onto bits 0x60 of initialargs[1] in a way
	// that depends on submodel.
	lst_gain.addItem(fr,"1",1);
	lst_gain.addItem(fr,"2",2);
	lst_gain.addItem(fr,"4",4);
	lst_gain.addItem(fr,"8",8);
	lst_gain.fixVar();

	lst_speed = new MuiListInput(this,
	    new RefIntVar(adjstate.speed),
	    fr,
	    "Divide Camera Freq. by",
	    MuiStyle.intWidth,
	    true,
	    32);
	// A value of 2 halves the camera clock.
	lst_speed.addItem(fr,"1",1);
	lst_speed.addItem(fr,"2",2);
	lst_speed.fixVar();

	// The lower bound is lineratemin times the constructor's camclock, for example about 0.894 Hz
	// to 52,800 Hz at 30 MHz.
	ni_linerate = new MuiNumInput(this,
	    fr,
	    "Controlled Line Rate",
	    null,
	    new RefDblVar(adjstate.linerate),
	    new MoiConstraintDblFreq(adjstate.lineratemin*adjstate.camclock,adjstate.lineratemax),
	    new MoiStrDblFreq(102,3,MuiStyle.intWidth,786438,262144,262144),
	    new MoiIncDecDbl(1.0),
	    MuiStyle.intWidth,
	    -1069481952);
	ni_linerate.setTip(fr,"In camera modes where the initiation of each exposure is controlled externally (to the camera) and where the frame grabber is generating periodic exposure pulses, the period, or rate, of the exposure pulses.");

	// Min and max are also set by setMuiConstraints()
	ni_exposure = new MuiNumInput(this,
	    fr,
	    "Controlled Exposure",
	    null,
	    new RefDblVar(adjstate.exposure),
	    new MoiConstraintDblTime(adjstate.expmin,adjstate.expmax*1e3/adjstate.camclock),
	    new MoiStrDblTime(102,3,MuiStyle.intWidth,15,2,2),
	    new MoiIncDecDbl(0.1),
	    MuiStyle.intWidth,
	    -1069481952);
	ni_exposure.setTip(fr,"In camera modes where the duration of each exposure is controlled externally (to the camera) and by the frame grabber, the duration of the exposure pulses.");

	// Values are in MHz: encoding turns 40 into hclkfreq 40000 and, with one channel, into a 40e6
	// Hz camera clock.
	ni_clktocam = new MuiNumInput(this,
	    fr,
	    "Clock to Camera",
	    null,
	    new RefDblVar(adjstate.clktocam),
	    new MoiConstraintDblFreq(1.0,40.0),
	    new MoiStrDblFreq(102,3,MuiStyle.intWidth,1048576,1048576,1048576),
	    new MoiIncDecDbl(1.0),
	    MuiStyle.intWidth,
	    -1069481952);

	// Also in MHz; widgetsToCameraAndFormat multiplies it by 1e6 to get camclock.
	ni_camsclk = new MuiNumInput(this,
	    fr,
	    "Camera's Clock is:",
	    null,
	    new RefDblVar(adjstate.camsclk),
	    new MoiConstraintDblFreq(1.0,40.0),
	    new MoiStrDblFreq(102,3,MuiStyle.intWidth,1048576,1048576,1048576),
	    new MoiIncDecDbl(1.0),
	    MuiStyle.intWidth,
	    -1069481952);

	// The value is copied into xvidparm.y.samples during encoding and is read back from there
	// during decoding.
	ni_ydim = new MuiNumInput(this,
	    fr,
	    "Lines per Image",
	    null,
	    new RefIntVar(adjstate.ydim),
	    new MoiConstraintLong(1L,2147483647L),
	    new MoiStrLong(10),
	    new MoiIncDecLong(1L),
	    MuiStyle.intWidth,
	    4259872);
	ni_ydim.setTip(fr,"The number of consecutive camera lines that are collected and thus the height of the image." );

	// Fix widget set & enable/disable states
	this.getMuiInput(null);				// initialize state
	this.setMuiDisable(this.camstate);

	// Advanced Capture panels

	// Exposure
	box_exp = new MuiBoxN(fr,
	    "Exposure & Rate",
	    new GridBagLayout(),
	    3407872);
	AwtX.gridBagAdd(box_exp,0,-1,1,1,GridBagConstraints.EAST,ni_linerate);
	AwtX.gridBagAdd(box_exp,0,-1,1,1,GridBagConstraints.EAST,ni_exposure);
	AwtX.gridBagAdd(box_exp,0,-1,1,1,GridBagConstraints.EAST,this.lst_vertinput);
	AwtX.gridBagAdd(box_exp,0,-1,1,1,GridBagConstraints.EAST,lst_gain);
	AwtX.gridBagAdd(box_exp,0,-1,1,1,GridBagConstraints.EAST,lst_binning);

	// Clock
	box_clk = new MuiBoxN(fr,
	    "Clock",
	    new GridBagLayout(),
	    3407872);
	AwtX.gridBagAdd(box_clk,0,-1,1,1,GridBagConstraints.EAST,lst_speed);
	AwtX.gridBagAdd(box_clk,0,-1,1,1,GridBagConstraints.EAST,this.lst_cameraclock);
	AwtX.gridBagAdd(box_clk,0,-1,1,1,GridBagConstraints.EAST,ni_clktocam);
	AwtX.gridBagAdd(box_clk,0,-1,1,1,GridBagConstraints.EAST,ni_camsclk);

	// Trigger
	box_trig = new MuiBoxN(fr,
	    "Trigger",
	    new GridBagLayout(),
	    3407872);
	AwtX.gridBagAdd(box_trig,0,-1,1,1,GridBagConstraints.EAST,this.lst_trigprin);
	AwtX.gridBagAdd(box_trig,0,-1,1,1,GridBagConstraints.EAST,this.lst_triginput);

	MuiBoxN box_res = new MuiBoxN(fr,
	    "Resolution",
	    new GridBagLayout(),
	    3407872);
	AwtX.gridBagAdd(box_res,0,-1,1,1,GridBagConstraints.EAST,ni_ydim);

	// Associate card(s) with the capture/buffer/stream panel +
	card0 = new MuiCard(393216);
	// box_bufs, box_live and pan_saved are not declared in this class.
	card0.addCard(fr,"Buf","Capt Buf",box_bufs);
	card0.addCard(fr,"Exp","Capt Exp",box_exp);
	card0.addCard(fr,"Clk","Capt Clk",box_clk);
	card0.addCard(fr,"Trig","Capt Trig",box_trig);
	card0.addCard(fr,"Res","Capt Res",box_res);

	// Add all the MuiCards into one. +
	card = new MuiCard(1310720);
	card.addCard(fr,"Capt",new MuiBox1(fr,"Capture",new MuiBorderPanel(null,null,card0,null,box_live)));
	card.addCard(fr,"Preset",pan_saved);

	// add whole array of parameters to Frame +
	this.swingSetLayout(new BorderLayout());
	// The title is the board name when there is no video image object, and otherwise the model
	// name of the unit's configured model.
	this.swingAdd(BorderLayout.WEST,
	    new MuiBox1(
		vidImgObj==null ? kpxlib.getBoardName() : kpxlib.modelName(kpxlib.getConfModel(vidImgObj.getUnitID()),true),
		card));

	// The dialog is sized, placed and shown before the hooks start, so real-time updates begin
	// only after every widget exists.
	this.pack();

	setDefaultLocation();
	this.setVisible(true);

	// initiate real-time updating +
	super.setHooks();
    }

    @Override
    public void dispose() {
	// A clone is stored, so the kept state does not share an object with this closing dialog; the
	// next dialog for this unit restores it unless flag bit 0 is set.
	keeper.adjstate[this.getUnitID()] = (PIXCIDXXDalsaSPState)this.adjstate.clone();
	super.dispose();
    }

    /*
     * getAdjustPanelType reports the type of distinct advanced adjust panel.
     * All models returning the same integer construct this same adjust panel.
     */
    public static int getAdjustPanelType() {
	return TYPECAMERACUSTOM;
    }

    // Read the user's settings +
    @Override
    protected void snapExsyncParameters(RefString ret, Object[] args) {
	// Settings are read from the exposure, clock and trigger panels only; the resolution and
	// buffer panels are not passed.
	snapParameters(ret,args,this.box_exp);
	snapParameters(ret,args,this.box_clk,this.ni_camsclk);
	snapParameters(ret,args,this.box_trig);
    }

    @Override
    void getMuiInput(Object source) {

	// sense the dialog's state
	PIXCIDXXDalsaSPState shadow = adjstate;

	// The casts match how the widgets were built: ni_ydim holds a RefIntVar, and the other numeric
	// inputs hold RefDblVar.
	shadow.ydim = ((RefInt)this.ni_ydim.getTheVar()).get();

	shadow.linerate = ((RefDbl)this.ni_linerate.getTheVar()).get();
	shadow.exposure = ((RefDbl)this.ni_exposure.getTheVar()).get();
	shadow.clktocam = ((RefDbl)this.ni_clktocam.getTheVar()).get();
	shadow.camsclk = ((RefDbl)this.ni_camsclk.getTheVar()).get();

	shadow.triginput = this.lst_triginput.getTheVar().get();
	shadow.vertinput = this.lst_vertinput.getTheVar().get();
	shadow.drvcamclock = this.lst_cameraclock.getTheVar().get();
	shadow.trigprin = this.lst_trigprin.getTheVar().get();
	shadow.binning = this.lst_binning.getTheVar().get();
	shadow.gain = this.lst_gain.getTheVar().get();
	shadow.speed = this.lst_speed.getTheVar().get();

	super.getMuiInput(source);	// for full generality
    }

    // Write the adjusted values into widgets +
    @Override
    void setMuiInput() {
	// synchronize the dialog's state
	PIXCIDXXDalsaSPState shadow = adjstate;

	// Mirrors getMuiInput in the other direction, pushing state values into the widgets.
	this.ni_ydim.updateVar(shadow.ydim);

	this.ni_linerate.updateVar(shadow.linerate);
	this.ni_exposure.updateVar(shadow.exposure);
	this.ni_clktocam.updateVar(shadow.clktocam);
	this.ni_camsclk.updateVar(shadow.camsclk);

	this.lst_triginput.updateVar(shadow.triginput);
	this.lst_vertinput.updateVar(shadow.vertinput);
	this.lst_cameraclock.updateVar(shadow.drvcamclock);
	this.lst_trigprin.updateVar(shadow.trigprin);
	this.lst_binning.updateVar(shadow.binning);
	this.lst_gain.updateVar(shadow.gain);
	this.lst_speed.updateVar(shadow.speed);

	super.setMuiInput();	// for full generality
    }

    // Enable or disable widgets based on camera definition +
    @Override
    void setMuiDisable(CameraState state,
	Jxcformat xcformat,
	Jpxcamcard xcamcard,
	Jpxvidmode xvidmode)
    {
	// Exactly one clock field is active: Clock to Camera for the ICD clock and the camera clock
	// field otherwise.
	this.ni_clktocam.setActive(adjstate.drvcamclock==99,0);
	// The line rate can be edited only with PRIN Enabled and no H trigger, when the board times
	// each line itself.
	this.ni_linerate.setActive(adjstate.trigprin==112 && adjstate.triginput==110,0);
	// The condition reduces to trigprin==112 or triginput==110; for example, PRIN Disabled with a
	// Rising Edge trigger disables exposure.
	this.ni_exposure.setActive((adjstate.trigprin==112 && adjstate.triginput!=110) || adjstate.triginput==110,0);
	this.lst_binning.setActive(adjstate.bin==1,0);
	this.lst_gain.setActive(adjstate.gainop==1,0);
	this.lst_speed.setActive(adjstate.speedop==1,0);
	this.ni_camsclk.setActive(adjstate.drvcamclock!=99,0);

	super.setMuiDisable(state,xcformat,xcamcard,xvidmode);	// for full generality
    }

    // Modify Mui constraints based on camera definition +
    @Override
    void setMuiConstraints(CameraState state,
	Jxcformat form,
	Jpxcamcard xcamcard,
	Jpxvidmode vidmode)
    {
	double expminms,expmaxms;

	// With PRIN Enabled the minimum is tbl cycles in ms, which is 0 for every submodel here;
	// otherwise it is expmin. The maximum is 838.86 ms at 40 MHz, for example.
	if (adjstate.trigprin == 112) {
	    expminms = adjstate.tbl*1e3/adjstate.camclock;
	    expmaxms = adjstate.expmax*1e3/adjstate.camclock;
	}
	else {
	    expminms = adjstate.expmin;
	    expmaxms = adjstate.expmax*1e3/adjstate.camclock;
	}
	this.ni_exposure.setConstraintsAndFix(
		new MoiConstraintDblTime(expminms,expmaxms));
	// Clamps the current exposure into the new range so the state never holds an out-of-range
	// value.
	adjstate.exposure = Math.min(expmaxms,Math.max(expminms,adjstate.exposure));

	xcamcard.initialargs[8] = 1;
	xcamcard.initialargs[9] = 0xffff;
	xcamcard.initialargs[10] = 1;

	super.setMuiConstraints(state,form,xcamcard,vidmode);	// for full generality
    }

    // Interpret format state to set related widgets and properties. +
    @Override
    void formatToCameraAndWidgets(CameraState state,
	// provide access to all elements of Pixci camera state variables
	Jxcformat xcformat,
	Jpxcamcard xcamcard,
	Jpxvidmode vidmode,
	Jpxvidparm xvidparm)
    {
	double trt = adjstate.trt/adjstate.camclock;
	double trtb = adjstate.trtb/adjstate.camclock;
	double tblb = adjstate.tblb/adjstate.camclock;
	double linevalid = adjstate.linevalid/adjstate.camclock;
	if (adjstate.binning==110)
	    linevalid /= 2.0;
	double lineratemin = adjstate.lineratemin*adjstate.camclock;
	// Minimum exposure in ms is the shortest line period minus the readout time; at 30 MHz with a
	// 52,800 Hz maximum, 18.939 µs minus 1.8 µs gives about 0.01714 ms.
	adjstate.expmin = (1.0/adjstate.lineratemax - trt)*1e3;
	double expmaxms = adjstate.expmax*1e3/adjstate.camclock;

	// Interpret each of the PXIPL state bits +
	switch(xcamcard.initialargs[0]&0x11) {
	case 0:
	case 0x10:
	    adjstate.triginput = 110;
	    break;
	case 0x01:
	    adjstate.triginput = 43;
	    break;
	case 0x11:
	    adjstate.triginput = 45;
	    break;
	}

	// V drive +
	switch(xcamcard.initialargs[0]&0x8000) {
	case 0:
	    adjstate.vertinput = 115;
	    break;
	case 0x8000:
	    adjstate.vertinput = 109;
	    break;
	}

	// camera clock source +
	switch(xcamcard.initialargs[0]&0x800) {
	case 0:
	    adjstate.drvcamclock = 105;
	    break;
	case 0x800:
	    adjstate.drvcamclock = 99;
	    break;
	}

	// exposure trigger source control +
	switch(xcamcard.initialargs[1]&4) {
	case 0:
	    adjstate.trigprin = 101;
	    break;
	case 4:
	    adjstate.trigprin = 112;
	    break;
	}

	// pixel binning +
	switch(xcamcard.initialargs[0]&0x400) {
	case 0x400:
	    adjstate.binning = 110;
	    break;
	case 0:
	    adjstate.binning = 102;
	    break;
	}

	// camera clock speed +
	switch(xcamcard.initialargs[1]&0x10) {
	case 0:
	    adjstate.speed = 2;
	    break;
	case 0x10:
	    adjstate.speed = 1;
	    break;
	}

	// camera gain +
	switch (submodel) {
	case 328:
	case 329:
	case 330:
	case 331:
	case 332:
	case 333:
	    switch(xcamcard.initialargs[1]&0x60){
	    case 0x00:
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

	case 342:
	case 343:
	case 344:
	case 345:
	case 346:
	case 347:
	    switch (xcamcard.initialargs[1]&0x60) {
	    case 0x00:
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

	double camclock = adjstate.camclock;
	// With the ICD clock, the local clock comes from hclkfreq (kHz times channels): 40000 with
	// speed 2 gives 20e6 Hz and sets clktocam to 40. adjstate.camclock is left unchanged.
	if (adjstate.drvcamclock==99) {
	    camclock = xcformat.hclkfreq*1e3/adjstate.channels/(adjstate.speed==2 ? 2 : 1)/(adjstate.binning==110 ? 2 : 1);
	    adjstate.clktocam = xcformat.hclkfreq/(1e3*adjstate.channels);
	}

	// Explicitly compute from register to set adjust fields +
	double clkdur = 4.0 / camclock;
	int b = 4;
	if (adjstate.trigprin == 112)
	    b = 5;
	// The exposure count is in bits 16-31 of initialargs[1], the line count in bits 16-31 of
	// initialargs[0], and the exponent in bits 7-9.
	int ecnt = ((xcamcard.initialargs[1]>>16)&0xffff) + b;
	int lcnt = (xcamcard.initialargs[0]>>16)&0xffff;
	int dflt = (xcamcard.initialargs[0]&0x380)>>7;
	double tecnt = ecnt*clkdur*Math.pow(2.0,dflt);
	double tlcnt = lcnt*clkdur*Math.pow(2.0,dflt);

	// At 40e6 Hz with register 995, b 5, line count 1000 and dflt 0: the exposure is 0.1 ms and
	// the line rate is 1/(2e-4 s), which is 5000 Hz.
	adjstate.exposure = tecnt*1e3;
	adjstate.linerate = 1.0/(tlcnt+tecnt);

	// Interpret each of the PXIPL state bits +
	this.framemode(state,xcformat,xcamcard);

	// Update screen with expected +
	adjstate.exposure = Math.max(0.001,adjstate.exposure);
	// Lines per image are read back from the capture parameters.
	adjstate.ydim = xvidparm.y.samples;
    }

    // Modify camera-related state based on current Mui fields +
    @Override
    void cameraToFormatAndWidgets(CameraState state,
	Jxcformat xcformat,
	Jpxcamcard xcamcard,
	Jpxvidmode vidmode,
	Jpxvidparm xvidparm)
    {
    }

    // Interpret Mui fields to set camera-related state. +
    @Override
    void widgetsToCameraAndFormat(CameraState state,
	Jxcformat xcformat,
	Jpxcamcard xcamcard,
	Jpxvidmode vidmode,
	Jpxvidparm xvidparm,
	Object source)
    {
	// Both words are rebuilt from zero each time, so any bit not set below ends up clear. Bit
	// 0x8000 is preset here and cleared again for Slaved.
	xcamcard.initialargs[0] = 0;
	xcamcard.initialargs[1] = 0;	// always clear

	xcamcard.initialargs[0] |= 2;
	xcamcard.initialargs[0] |= 4;
	xcamcard.initialargs[0] |= 0x1000;
	xcamcard.initialargs[0] |= 0x8000;

	// Before adjusting below, make sure field is formated +
	adjstate.exposure = Math.max(0.001,adjstate.exposure);
	xcformat.pxform.xdim = adjstate.pixperchannel*adjstate.channels;
	// The camclock is rebuilt from camsclk: 40 MHz with speed 2 and binning On gives 10e6 Hz, and
	// the width drops from 512 to 256.
	adjstate.camclock = adjstate.camsclk*1e6;
	if (adjstate.speed == 2)
	    adjstate.camclock /= 2;
	if (adjstate.binning == 110) {
	    // When bin, smallest size is 1/2 the static size
	    xcformat.pxform.xdim = adjstate.pixperchannel * adjstate.channels/2;
	    adjstate.camclock /= 2;
	}
	double camclock = adjstate.camclock;
	// The cast drops fractional kHz; with the ICD clock, this hclkfreq then replaces camsclk as
	// the source of camclock, with the same halvings.
	xcformat.hclkfreq = (int)(adjstate.clktocam*1e3*adjstate.channels);
	if (adjstate.drvcamclock==99) {
	    camclock = xcformat.hclkfreq*1e3/adjstate.channels;
	    adjstate.camclock = xcformat.hclkfreq*1e3/adjstate.channels;
	    if (adjstate.speed == 2) {
		camclock /= 2;
		adjstate.camclock /= 2;
	    }
	    if (adjstate.binning == 110) {
		camclock /= 2;
		adjstate.camclock /= 2;
	    }
	}

	// camera variability that requires updating
	double trt = adjstate.trt/adjstate.camclock;
	double trtb = adjstate.trtb/adjstate.camclock;
	double tblb = adjstate.tblb/adjstate.camclock;
	double linevalid = adjstate.linevalid/adjstate.camclock;
	if (adjstate.binning == 110)
	    linevalid /= 2.0;
	double lineratemin = adjstate.lineratemin*adjstate.camclock;
	// expmin is recomputed here because camclock may have changed above.
	adjstate.expmin = (1.0/adjstate.lineratemax - trt)*1e3;
	double expmaxms = adjstate.expmax*1e3/adjstate.camclock;

	// update other related fields if linerate changes +
	if (source==ni_exposure)	// no linerate constraint; allow for max
	    adjstate.linerate = adjstate.lineratemax;

	// Explicitly compute from register to set adjust fields +
	double clkdur = 4.0 / camclock;

	double expt = adjstate.exposure/1e3;	// millisec->sec
	double linedelayt = 0.0;
	int b = 4;
	// Worked at 40 MHz, 5000 Hz and 0.1 ms: max(12.8 µs, 200 µs) minus 100 µs gives 100 µs, above
	// trt of 1.35 µs, so both counts are 1000. With PRIN Disabled the delay is 0 and the line
	// count clamps to 1.
	if (adjstate.trigprin == 112) {
	    linedelayt = Math.max(trt,
	    	    Math.max(linevalid,1.0/adjstate.linerate) - expt);
	    b = 5;
	}
	double ecnt = linedelayt / clkdur;	// linedelay
	double econt = Math.max(1.0,expt / clkdur);	// exposure count
	double lcnt = Math.max(1.0,ecnt);		// line delay count
	// The rate reflects the clamped counts before scaling, for example 1/((1000+1000)*1e-7) = 5000
	// Hz.
	adjstate.linerate = 1.0/((lcnt + econt)*clkdur);
	int dflt = 0;
	// scale both counts down until they fit in 16 bits
	while (dflt<7 && ((int)econt>0xffff || (int)lcnt>0xffff)) {
	    econt /= 2;
	    lcnt /= 2;
	    dflt += 1;
	}
	// Past 7 halvings, the counts are capped at 0xffff instead of scaled further.
	if (dflt >= 7) {
	    dflt = 7;
	    econt = Math.min(econt,0xffff);
	    lcnt = Math.min(lcnt,0xffff);
	}

	// Subtracting b lets decoding add it back, so 1000 is stored as 995 with PRIN Enabled.
	double ecnt1 = econt - b;
	// With an external H trigger the line count is 1, and with PRIN Disabled the exposure count is
	// also 1.
	if (adjstate.triginput != 110) {
	    lcnt = 1;
	    if (adjstate.trigprin == 101) {
		ecnt1 = 1;
	    }
	}

	// Keeps both register counts at least 1, for example econt 3 minus b 5 would give -2.
	ecnt1 = Math.max(1,ecnt1);
	lcnt = Math.max(1,lcnt);

	xcamcard.initialargs[1] |= (int)ecnt1<<16;
	xcamcard.initialargs[0] |= dflt<<7;
	xcamcard.initialargs[0] |= (int)lcnt<<16;

	// Fake other parameters
	xcformat.pxform.vbfields = (int)(100*adjstate.linerate/xcformat.pxform.ydim);
	xcformat.pxform.vbsecs = 100;
	xcformat.timeout = 2 * (int)Math.ceil(1000.0/Math.max(1,xcformat.pxform.vbfields));

	// Interpret each of the PXIPL state bits +
	if (adjstate.vertinput == 109)			// is Mastered
	    xcamcard.initialargs[0] |= 0x8000;
	else if (adjstate.vertinput == 115)		// is Slaved
	    xcamcard.initialargs[0] &= ~0x8000;

	// Encodes the trigger as formatToCameraAndWidgets decodes it: bit 0 set means external, and
	// bit 4 selects the falling edge.
	if (adjstate.triginput == 43) {			// Rising Edge
	    xcamcard.initialargs[0] |= 1;
	    xcamcard.initialargs[0] &= ~0x10;
	}
	else if (adjstate.triginput == 45) {		// Falling Edge
	    xcamcard.initialargs[0] |= 1;
	    xcamcard.initialargs[0] |= 0x10;
	}
	else if (adjstate.triginput == 110) {		// None
	    xcamcard.initialargs[0] &= ~1;
	}

	if (adjstate.drvcamclock == 99)			// ICD2053B (opt)
	    xcamcard.initialargs[0] |= 0x800;
	else if (adjstate.drvcamclock == 105)		// is Internal
	    xcamcard.initialargs[0] &= ~0x800;

	// Both modes clear bit 3 of initialargs[0]; only bit 4 of initialargs[1] tells them apart.
	if (adjstate.trigprin == 101) {			// PRIN Disabled
	    xcamcard.initialargs[0] &= ~8;
	    xcamcard.initialargs[1] &= ~4;
	}
	else if (adjstate.trigprin == 112) {		// is PRIN enabled
	    xcamcard.initialargs[0] &= ~8;
	    xcamcard.initialargs[1] |= 4;
	}

	if (adjstate.binning == 102)			// binning Off
	    xcamcard.initialargs[0] &= ~0x400;
	else if (adjstate.binning == 110)		// binning On
	    xcamcard.initialargs[0] |= 0x400;

	// Only value 1 sets 0x10; speed 2 falls to default and keeps the bit clear from the reset
	// above, which decodes back as 2.
	switch (adjstate.speed) {
	case 0:
	    xcamcard.initialargs[1] &= ~0x10;
	    break;
	case 1:
	    xcamcard.initialargs[1] |= 0x10;
	    break;
	default:
	    break;
	}

	// camera gain +
	switch (submodel) {
	case 328:
	case 329:
	case 330:
	case 331:
	case 332:
	case 333:
	    switch(adjstate.gain) {
	    case 1:
		xcamcard.initialargs[1] &= ~0x60;
		break;
	    case 2:
		xcamcard.initialargs[1] &= ~0x40;
		xcamcard.initialargs[1] |= 0x20;
		break;
	    case 4:
		xcamcard.initialargs[1] &= ~0x20;
		xcamcard.initialargs[1] |= 0x40;
		break;
	    case 8:
		xcamcard.initialargs[1] |= 0x60;
		break;
	    }
	    break;

	case 342:
	case 343:
	case 344:
	case 345:
	case 346:
	case 347:
	    switch (adjstate.gain) {
	    case 8:
		xcamcard.initialargs[1] &= ~0x60;
		break;
	    case 1:
		xcamcard.initialargs[1] &= ~0x40;
		xcamcard.initialargs[1] |= 0x20;
		break;
	    case 2:
		xcamcard.initialargs[1] &= ~0x20;
		xcamcard.initialargs[1] |= 0x40;
		break;
	    case 4:
		xcamcard.initialargs[1] |= 0x60;
		break;
	    }
	    break;
	}

	// Interpret each of the PXIPL state bits +
	this.framemode(state,xcformat,xcamcard);

	// Indirectly determined +
	xvidparm.y.samples = adjstate.ydim;
    }

    /**
     * periodic ends as 1 whether or not bit 0 of initialargs[0] is set.
     */
    private void framemode(CameraState state,
	Jxcformat xcformat,
	Jpxcamcard xcamcard)
    {
	xcformat.pxform.periodic	= 1;
	{
	    if ((xcamcard.initialargs[0]&1) != 0)
		xcformat.pxform.periodic = 1;
	}
    }

    @Override
    public void muiAction(Object source,Object event,Object value) {
	// Any input widget change refreshes adjstate, with that widget as the source, before the base
	// class handles the event.
	if (source instanceof MuiInput)
	    getMuiInput(source);
	super.muiAction1(source,event);
    }
}
