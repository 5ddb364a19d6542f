/*
 * Builds the capture adjustment window for a line-scan camera, pairing a serial camera control
 * panel with inputs for line rate, exposure and lines per image. Saved state for the grabber unit
 * is read from the shared keeper when the window is built and written back on dispose.
 * widgetsToCameraAndFormat turns the microsecond exposure and the line rate into 16-bit counts
 * plus a power-of-two prescale, packed into the card's initial arguments. formatToCameraAndWidgets
 * decodes those same fields back. The camera's timing mode decides which inputs are active and
 * what exposure range applies.
 */
import java.awt.BorderLayout;
import java.awt.GridBagLayout;
import java.awt.GridBagConstraints;

class PIXCIDXXThomsonTH78CA13Adjust extends XCAPCaptureAdjust2
    implements MuiInputee
{
    /**
     * Shared static store; every slot is indexed by getUnitID, so each grabber unit keeps its own
     * saved state across panel instances.
     */
    final PIXCIDXXThomsonTH78CA13Parms keeper = PIXCIDXXThomsonTH78CA13Parms.keeper;
    MuiNumInput ni_linerate;
    MuiNumInput ni_exposure;
    MuiNumInput ni_ydim;
    PIXCIDXXThomsonTH78CA13State adjstate = null;
    CameraControlRS232 pan_camctrl;
    MuiCard card;
    MuiCard card0;
    MuiBoxN box_trig;

    public PIXCIDXXThomsonTH78CA13Adjust(MuiFrame frame, Kpxlib kpxlib,
					 VideoImageObj vimobj,
					 ImageVorkerVideo iv,
					 int options, int device,
					 String devname) {
	super(frame, kpxlib, vimobj, iv, true, options);

	// Bit 0 of options discards saved camera and adjust state for defaults; bit 2 (value 4) does
	// the same for the serial parameters.
	if ((options & 1) != 0 ||
	    keeper.camstate[getUnitID()] == null) {
	    keeper.camstate[getUnitID()] = new ThomsonTH78CA13State();
	}
	if ((options & 1) != 0 ||
	    keeper.adjstate[getUnitID()] == null) {
	    adjstate = new PIXCIDXXThomsonTH78CA13State();
	    captadjparms = adjstate;
	} else {
	    captadjparms = adjstate = (PIXCIDXXThomsonTH78CA13State) keeper.adjstate[getUnitID()].clone();
	}
	if ((options & 4) != 0 ||
	    keeper.rs232parm[getUnitID()] == null) {
	    keeper.rs232parm[getUnitID()] = new RS232SerialControlParms();
	}
	// The panel edits a clone, and the keeper slot is only overwritten in dispose; the checks
	// above guarantee this slot is non-null here.
	camstate = (ThomsonTH78CA13State) keeper.camstate[getUnitID()].clone();
	
	// The device code picks the line-rate limits and pixels per channel. Any other code throws
	// before a control or widget is created.
	switch(device) {
	case 1283:
	    adjstate.expmin = 0.200;
	    // 65536 * 128 * 4 / 20 = 1677721.6 microseconds is the upper exposure bound.
	    adjstate.expmax = Math.pow(2.0,16.0) * Math.pow(2.0,7.0) * 4.0 / 20.0;
	    adjstate.lineratemin = 0.600;
	    adjstate.lineratemax = 38000.;
	    adjstate.pixperchanel = 1024;
	    adjstate.camclock = 2E07;
	    // 28 clocks at 2E07 Hz gives a transfer time of 1.4 microseconds.
	    adjstate.trt = 28.0 / adjstate.camclock;
	    break;
	case 1284:
	    adjstate.expmin = 0.200;
	    adjstate.expmax = Math.pow(2.0,16.0) * Math.pow(2.0,7.0) * 4.0 / 20.0;
	    adjstate.lineratemin = 0.600;
	    adjstate.lineratemax = 19000.;
	    adjstate.pixperchanel = 2048;
	    adjstate.camclock = 2E07;
	    adjstate.trt = 28.0 / adjstate.camclock;
	    break;
	case 1287:
	    adjstate.expmin = 0.200;
	    adjstate.expmax = Math.pow(2.0,16.0) * Math.pow(2.0,7.0) * 4.0 / 20.0;
	    adjstate.lineratemin = 0.600;
	    adjstate.lineratemax = 9500.;
	    adjstate.pixperchanel = 4096;
	    adjstate.camclock = 2E07;
	    adjstate.trt = 28.0 / adjstate.camclock;
            break;
        default:
            throw new IllegalArgumentException();
	}

	// Bit 0x40 of options passes 8192 to the control and, further down, skips the base setHooks
	// call.
	camctrl = pan_camctrl = 
	    new ThomsonTH78CA13Control(this,	(ThomsonTH78CA13State) camstate,
						keeper.rs232parm[getUnitID()],
						((options & 0x40) != 0) ?
						CameraControlPanel.NOSHOWANDTELL : 0);
	final MoiFrases frases = new MoiFrases(getClass());
	// Each input wraps the current adjstate value, and getMuiInput later reads it back through
	// getTheVar.
	ni_linerate = new MuiNumInput(this, frases,
				      "Controlled Line Rate", null,
				      new RefDblVar(adjstate.linerate),
				      new MoiConstraintDblFreq(adjstate.lineratemin,
							       adjstate.lineratemax),
				      new MoiStrDblFreq(102, 3, MuiStyle.intWidth, 786438, 262144, 262144),
				      new MoiIncDecDbl(1.0), MuiStyle.intWidth,
				      -1069481952);
	ni_linerate.setTip(frases, "In camera modes where the initiation of each exposure is controlled externally (to the camera) and where the frame grabber is generating periodic exposure pulses, the period, or rate, of the exposure pulses.");
	
	ni_exposure = new MuiNumInput(this, frases,
				      "Controlled Exposure", null,
				      new RefDblVar(adjstate.exposure),
				      new MoiConstraintDblTime(adjstate.expmin,
							       adjstate.expmax),
				      new MoiStrDblTime(102, 3, MuiStyle.intWidth, 15, 1, 1),
				      new MoiIncDecDbl(1.0), MuiStyle.intWidth,
				      -1069481952);
	ni_exposure.setTip(frases, "In camera modes where the duration of each exposure is controlled externally (to the camera) and by the frame grabber, the duration of the exposure pulses.");

	// Allows any positive height from 1 up to Integer.MAX_VALUE lines.
	ni_ydim = new MuiNumInput(this, frases,
				  "Lines per Image", null,
				  new RefIntVar(adjstate.ydim),
				  new MoiConstraintLong(1L, Integer.MAX_VALUE),
				  new MoiStrLong(10),
				  new MoiIncDecLong(1L), MuiStyle.intWidth,
				  4259872);
	ni_ydim.setTip(frases, "The number of consecutive camera lines that are collected and thus the height of the image.");

	// Runs only after all three inputs exist, because getMuiInput reads each of them.
	// setMuiDisable runs before the cards are built, which is why the override checks card and
	// card0 for null.
	getMuiInput(null);
	setMuiDisable(camstate);

	box_trig = new MuiBoxN(frases,
			       "Timing & Trigger",
			       new GridBagLayout(),
			       3407872);
	AwtX.gridBagAdd(box_trig, 0, -1,  1, 1,
			GridBagConstraints.EAST       ,  ni_linerate);
	AwtX.gridBagAdd(box_trig, 0, -1,  1, 1,
			GridBagConstraints.EAST       ,  ni_exposure);
	MuiBoxN box_res = new MuiBoxN(frases,
				      "Resolution",
				      new GridBagLayout(),
				      3407872);
	AwtX.gridBagAdd(box_res, 0, -1,  1, 1,
			GridBagConstraints.EAST       ,  ni_ydim);

	card0 = new MuiCard(393216);
	card0.addCard(frases, "Buf", "Capt Buf", box_bufs);
	card0.addCard(frases, "Trig", "Capt Trig", box_trig);
	card0.addCard(frases, "Res", "Capt Res", box_res);

	card = new MuiCard(1310720);
	card.addCard(frases, "Capt", new MuiBox1(frases,
						 "Capture",
						 new MuiBorderPanel
						 (null, null, card0, null, box_live)));
	card.addCard(frases, "Preset", pan_saved); 
	
	swingSetLayout(new BorderLayout());
	swingAdd("Center", new MuiBox1(devname, pan_camctrl));
	// The title uses the configured model name when a video object is given, and the board name
	// otherwise.
	swingAdd("West", new MuiBox1((vimobj != null) ?
				     kpxlib.modelName(kpxlib.getConfModel
						      (vimobj.getUnitID()),
						      true) :
				     kpxlib.getBoardName(), 
				     card));

	pack();
	setDefaultLocation();
	setVisible(true);
	// When bit 0x40 is set, the hooks are not installed here; the override below shows the control
	// and then installs them.
	if ((options & 0x40) == 0) {
	    super.setHooks();
	}
    }
    protected void setHooks() {	// Hooks for class and inner classes
	if ((_options & 0x40) != 0 &&
	    pan_camctrl instanceof ThomsonTH78CA13Control)
	    ((ThomsonTH78CA13Control) pan_camctrl).showAndTell();
	super.setHooks();
    }
    /**
     * State is read from the control before the control is disposed. The next panel for this unit
     * then restores the camera state, serial parameters and a copy of adjstate.
     */
    public void dispose() {
	if (pan_camctrl != null) {
	    try {
		// If the control returns another state type, the cast fails and the previously saved
		// camera state is kept.
		keeper.camstate[getUnitID()] = (ThomsonTH78CA13State) pan_camctrl.getCameraState();
	    } catch (ClassCastException x) {
	    }
	    keeper.rs232parm[getUnitID()] = (RS232SerialControlParms) pan_camctrl.getRS232Parms();
	    keeper.adjstate[getUnitID()] = (PIXCIDXXThomsonTH78CA13State) adjstate.clone();
	}
	if (pan_camctrl != null)
	    pan_camctrl.dispose();
	super.dispose();
    }
    public static int getAdjustPanelType() {
	return TYPECAMERACUSTOM;
    }
    protected void snapExsyncParameters(RefString exsyncParmStr,
					Object[] exsyncXtraArray) {
	snapParameters(exsyncParmStr, exsyncXtraArray, box_trig);
    }
    void getMuiInput(Object arg) {
	adjstate.linerate = ((RefDbl) ni_linerate.getTheVar()).get();
	adjstate.exposure = ((RefDbl) ni_exposure.getTheVar()).get();
	adjstate.ydim = ((RefInt) ni_ydim.getTheVar()).get();
	super.getMuiInput(arg);
    }
    void setMuiInput() {
	ni_ydim.updateVar(adjstate.ydim);
	ni_linerate.updateVar(adjstate.linerate);
	ni_exposure.updateVar(adjstate.exposure);
	super.setMuiInput();
    }
    void setMuiDisable(CameraState camstate, Jxcformat jxcformat,
			       Jpxcamcard jpxcamcard, Jpxvidmode jpxvidmode) {
	// Line rate is enabled only for timing 2 or 3, and exposure only for timing 3, and both need
	// the channel to be open or offline.
	ThomsonTH78CA13State lcs = (ThomsonTH78CA13State) camstate;
	boolean el = ni_linerate.getActive();
	boolean ex = ni_exposure.getActive();
	boolean open = pan_camctrl.isChannelOpenOrOffline();
	ni_linerate.setActive(open &&
			      (lcs.timing == 2 ||
			       lcs.timing == 3),
			      0);
	ni_exposure.setActive(open &&
			      (lcs.timing == 3),
			      0);
	// When either input turns from inactive to active, the Capt and Trig tabs are brought forward
	// so the user sees it. A setCard rejection is ignored.
	if ((!el && ni_linerate.getActive()) ||
	    (!ex && ni_exposure.getActive()))
	    try {
		if (card != null && card0 != null) {
		    card.setCard("Capt");
		    card0.setCard("Trig");
		}
	    } catch (IllegalArgumentException ee) {
	    }
	super.setMuiDisable(camstate, jxcformat, jpxcamcard, jpxvidmode);
    }
    void setMuiConstraints(CameraState camstate, Jxcformat jxcformat,
			       Jpxcamcard jpxcamcard, Jpxvidmode jpxvidmode) {
	ThomsonTH78CA13State lcs = (ThomsonTH78CA13State) camstate;
	double emin;
	double emax;
	// Timing 1 and 2 limit exposure to 75 to 13000 microseconds. Other modes use the device limits
	// from the constructor.
	if (lcs.timing == 1 ||
	    lcs.timing == 2) {
	    emin = 75.;
	    emax = 13000.;
	} else {
	    emin = adjstate.expmin;
	    emax = adjstate.expmax;
	}
	ni_exposure.setConstraintsAndFix(new MoiConstraintDblTime(emin,
								  emax));
	// This clamps the stored exposure into the new range; for example, 20000 under timing 1
	// becomes 13000.
	adjstate.exposure = Math.min(emax, Math.max(emin,
						    adjstate.exposure));
	super.setMuiConstraints(camstate, jxcformat, jpxcamcard, jpxvidmode);
    }
    /**
     * Decodes the packed card arguments back into exposure (microseconds), line rate and image
     * height, mirroring widgetsToCameraAndFormat.
     */
    void formatToCameraAndWidgets(CameraState camstate, Jxcformat jxcformat,
				  Jpxcamcard jpxcamcard, Jpxvidmode jpxvidmode,
				  Jpxvidparm jpxvidparm) {
	ThomsonTH78CA13State lcs = (ThomsonTH78CA13State) camstate;
	// Bit 0 gives periodic 2, bit 1 (set by widgetsToCameraAndFormat for timing 2 or 3) gives 1,
	// and neither gives 4; bit 0 is checked first.
	if ((jpxcamcard.initialargs[0] & 1) != 0) {
	    jxcformat.pxform.periodic = 2;
	} else if ((jpxcamcard.initialargs[0] & 2) != 0) {
	    jxcformat.pxform.periodic = 1;
	} else {
	    jxcformat.pxform.periodic = 4;
	}

	// For example, intclock 20000 gives a camclock of 2E07; multiplexing 2 halves it to 1E07.
	adjstate.camclock = lcs.intclock * 1000;
	if (lcs.multiplexing == 2)
	    adjstate.camclock /= 2.;
	// 4 * 13.75 equals the 55 clocks that widgetsToCameraAndFormat uses, so both directions agree
	// on the transfer time.
	if (lcs.multiplexing == 1)
	    adjstate.trt = (4.0*13.75) / adjstate.camclock;


	// Seconds per count: 4 camera clocks, so 2E-07 s at 2E07 Hz.
	double prd_sc = 4.0 / adjstate.camclock;
    
	// The shift on an int is arithmetic, so the 16-bit mask drops any sign extension from a count
	// stored in the top half.
	int reg =  jpxcamcard.initialargs[1];
	reg >>= 16;
	reg &= 65535;

	int reg1 =  jpxcamcard.initialargs[0];
	reg1 >>= 16;
	reg1 &= 65535;
    
	// Bits 7 to 9 hold the prescale exponent, 0 to 7.
	int post =  jpxcamcard.initialargs[0];
	post >>= 7;
	post &= 7;
    
	// For example, a count of 1000 with post 2 at 2E-07 s per count gives 1000 * 2E-07 * 4 = 8E-04
	// s, which is 800 microseconds.
	double ex_sc = reg * prd_sc * Math.pow(2.,post);
	double ln_sc = reg1 * prd_sc * Math.pow(2.,post);

	adjstate.exposure = ex_sc * 1.E6;
	adjstate.linerate = 1/(ex_sc + ln_sc + adjstate.trt);
	// Timing modes 0 to 2 override the decoded values: 0 uses the device's top line rate, 1 takes
	// both from the camera's intperiod, and 2 takes only exposure from it.
	if (lcs.timing == 0) {
	    adjstate.exposure = 1.E6 / adjstate.lineratemax;
	    adjstate.linerate = adjstate.lineratemax;
	}
	if (lcs.timing == 1) {
	    adjstate.exposure = lcs.intperiod;
	    adjstate.linerate = (1.E6/lcs.intperiod);
	}
	if (lcs.timing == 2)
	    adjstate.exposure = lcs.intperiod;
	adjstate.ydim = jpxvidparm.y.samples;
    }
    /**
     * Passes a null arg, so the exposure-edit branch in widgetsToCameraAndFormat is not taken.
     */
    void cameraToFormatAndWidgets(CameraState camstate, Jxcformat jxcformat,
				  Jpxcamcard jpxcamcard, Jpxvidmode jpxvidmode,
				  Jpxvidparm jpxvidparm) {
	widgetsToCameraAndFormat(camstate, jxcformat, jpxcamcard, jpxvidmode, jpxvidparm, null);
    }
    /**
     * Widget values are copied into adjstate before the base class acts on them.
     */
    public void muiAction(Object source, Object arg, Object obj) {
	if (source instanceof MuiInput) {
	    getMuiInput(source);
	}
	super.muiAction1(source, arg);
    }
    protected void updateFromCamera(Object arg) {
	super.updateFromMui(arg);
    }
    void widgetsToCameraAndFormat(CameraState camstate, Jxcformat jxcformat,
				  Jpxcamcard jpxcamcard, Jpxvidmode jpxvidmode,
				  Jpxvidparm jpxvidparm, Object arg) {
	ThomsonTH78CA13State lcs = (ThomsonTH78CA13State) camstate;
	// Both argument words are rebuilt from zero on each call, so no stale counts or prescale bits
	// survive.
	jpxcamcard.initialargs[0] = 0;
	jpxcamcard.initialargs[1] = 0;
	jxcformat.pxform.periodic = 1;
    
	if ((lcs.timing == 2) ||
	    (lcs.timing == 3)) {
	    jpxcamcard.initialargs[0] |= 2;
	}

	jpxcamcard.initialargs[0] |= 4;
	jpxcamcard.initialargs[0] |= 8;
	jpxcamcard.initialargs[0] |= 0x1000;
	jpxcamcard.initialargs[0] |= 0x8000;

	jxcformat.hclkfreq = (lcs.intclock/2);

	jxcformat.rsvd1[1] = 0;
	adjstate.camclock = lcs.intclock * 1000;
	if (lcs.multiplexing == 2) {
	    jxcformat.rsvd1[1] = 2;
	    adjstate.camclock /= 2.;
	}
	// After an exposure edit the line rate is pushed to its maximum. The gap below then falls to
	// the smallest value allowed, which gives the fastest rate that fits the new exposure.
	if (arg == ni_exposure) {
	    adjstate.linerate = ((MoiConstraintDbl) ni_linerate.getConstraints()).getMaxValue();
	}
	if (lcs.multiplexing == 1) {
	    // 55 clocks at 2E07 Hz is 2.75 microseconds.
	    adjstate.trt = 55.0 / adjstate.camclock;
	    jxcformat.hclkfreq = lcs.intclock;
	}

	double prd_sc = 4.0 / adjstate.camclock;
    
	double ln_sc;
	double ex_sc = adjstate.exposure / 1.E6;
	// The gap between exposures is the line period minus transfer time and exposure. For example,
	// 1000 lines/s with 200 microseconds exposure and 1.4 microseconds trt gives 798.6
	// microseconds.
	ln_sc = 1/adjstate.linerate - adjstate.trt - ex_sc;
    
	// A rate too fast for the exposure would make the gap negative, so it is floored at zero
	// before the mode minimums apply.
	if (ln_sc < 0)  ln_sc = 0;

	// Timing 2 needs at least one channel readout plus trt; for example, 1024 / 2E07 + 1.4E-06 =
	// 52.6 microseconds.
	if ((lcs.timing == 2) &&
	    (ln_sc < (adjstate.pixperchanel/adjstate.camclock) + adjstate.trt))
	    ln_sc = (adjstate.pixperchanel/adjstate.camclock) + adjstate.trt;
	// Timing 3 needs at least 40 clocks, which is 2 microseconds at 2E07 Hz.
	if ((lcs.timing == 3) &&
	    (ln_sc <  (40/adjstate.camclock)))
	    ln_sc = 40/adjstate.camclock;

	// For example, 0.04 s of exposure at 2E-07 s per count is 200000 counts. Halving twice gives
	// post 2 and 50000, which fits.
	double ex_cnt = (ex_sc/prd_sc);
	double ln_cnt = (ln_sc/prd_sc);

	// halve both counts until they fit in 16 bits, counting the prescale steps
	int post = 0;
	boolean bool = true;
	while(bool && (post < 0x07)) {
	    if ((((int) ex_cnt) > 0xFFFF) ||
		(((int) ln_cnt) > 0xFFFF)) {
		post++;
		ex_cnt /= 2.;
		ln_cnt /= 2.;
	    } else
		bool= false;
	}
	// If seven halvings still leave a count above 65535, it is clamped, so the programmed time
	// comes out shorter than requested.
	if  (post >= 0x07) {
	    post = 0x07;
	    ex_cnt = Math.min(ex_cnt,65535);
	    ln_cnt = Math.min(ln_cnt,65535);
	}
    
	// The cast binds before the shift: the exposure count fills the top half of word 1, and the
	// line gap count and prescale go into word 0.
	jpxcamcard.initialargs[1] |= ((int) ex_cnt<<16);
	jpxcamcard.initialargs[0] |= (post<<7);
	jpxcamcard.initialargs[0] |= ((int) ln_cnt<<16);
	
	// Gives the number of whole images captured in 10 seconds at the current line rate and height;
	// it truncates to 0 when an image takes longer than 10 s.
	jxcformat.pxform.vbfields = (int) (10.0*adjstate.linerate/jxcformat.pxform.ydim);
	jxcformat.pxform.vbsecs = 10;
	// Math.max keeps the divisor at least 1. For example, 100 images gives 2*ceil(1) = 2, and 0
	// images gives 200.
	jxcformat.timeout = 2*(int) (Math.ceil(100./(double) Math.max(1, jxcformat.pxform.vbfields)));
	jpxvidparm.y.samples = adjstate.ydim;
    }
}
