/*
 * Builds a capture-adjustment panel for one camera unit and translates its settings to and from
 * the board's camera-control words. The constructor clones the unit's saved state from
 * PIXCIDXXDalsaCAD6Parms.keeper and builds widgets bound to that state in nested cards.
 * getMuiInput copies widget values into adjstate, setMuiInput copies them back, and setMuiDisable
 * chooses which widgets are active from the mode, control and trigger settings. setMuiConstraints
 * derives per-submodel timing into adjstate. widgetsToCameraAndFormat then encodes that timing as
 * counts and flag bits in cc.initialargs and fmt, and formatToCameraAndWidgets decodes them back.
 * dispose stores a clone of adjstate for the next panel.
 */
import java.awt.BorderLayout;
import java.awt.GridBagLayout;
import java.awt.GridBagConstraints;

class PIXCIDXXDalsaCAD6Adjust2 extends XCAPCaptureAdjust2
    implements MuiInputee {

    MuiDoxInput dox_mode;
    MuiDoxInput dox_control;
    /**
     * ni_framerate and ni_trigerate both edit adjstate.framerate, and flp_framerate shows only one
     * of them at a time.
     */
    MuiNumInput ni_framerate, ni_exposure, ni_trigerate;
    MuiListInput lst_triggerinput;
    MuiListInput lst_triggermode;

    MuiFlip flp_framerate;

    /**
     * Working copy edited by every widget; also assigned to captadjparms, so the superclass works
     * on the same object.
     */
    PIXCIDXXDalsaCAD6State adjstate = null;

    /**
     * Selects the sensor geometry in setMuiConstraints; only 321 and 322 are accepted there, and
     * any other value throws.
     */
    int submodel;

    MuiCard card, card0;

    public PIXCIDXXDalsaCAD6Adjust2(
        MuiFrame frame,
        Kpxlib pxlib,
        VideoImageObj mobj,
        ImageVorkerVideo iv,
        int adjflags,
        int submodel,
        String title
    ) {
        super(frame, pxlib, mobj, iv, true, adjflags);

        this.submodel = submodel;

	// Reuse the saved state unless default parameters are requested
	if ((adjflags & 1) == 0 &&
	    PIXCIDXXDalsaCAD6Parms.keeper.adjstate[getUnitID()] != null) {
	    // Cloned so panel edits leave the stored entry untouched until dispose writes a new clone;
	    // getUnitID indexes the 16-slot array in PIXCIDXXDalsaCAD6Parms.
	    captadjparms = adjstate =
		(PIXCIDXXDalsaCAD6State)
		PIXCIDXXDalsaCAD6Parms.keeper.adjstate[getUnitID()].clone();
	} else {
	    captadjparms = adjstate = new PIXCIDXXDalsaCAD6State();
	}

	MoiFrases fr = new MoiFrases(this.getClass());

	// The option characters 's' and 'c' are the values kept in adjstate.mode and tested in
	// setMuiDisable and widgetsToCameraAndFormat.
	dox_mode = new MuiDoxInput(this,
				   new RefIntVar(adjstate.mode), -1, true, 0x20000);
	dox_mode.add(fr, "Single Shot", 's', true);
	dox_mode.add(fr, "Continuous", 'c', true);
	dox_mode.fixVar();
	dox_mode.setTip(fr,
			"In camera modes where initiation of each exposure is " +
			"controlled externally (to the camera), whether the " +
			"imaging board is to continuously generate periodic " +
			"exposure pulses.");

	dox_control = new MuiDoxInput(this,
				      new RefIntVar(adjstate.control), -1,
				      true, 0);
	dox_control.add(fr, "Free Run", 'f', true);
	dox_control.add(fr, "Controlled", 'c', true);
	dox_control.fixVar();

	// Item characters 'n', '+' and '-' become adjstate.triginput and select the 0x01/0x10 trigger
	// bits written to initialargs[0].
	lst_triggerinput = new MuiListInput(this,
					    new RefIntVar(adjstate.triginput),
					    fr, "Trigger Input",
					    MuiStyle1.intWidth, true, 32);
	lst_triggerinput.addItem(fr, "None", 'n');
	lst_triggerinput.addItem(fr, "Rising Edge", '+');
	lst_triggerinput.addItem(fr, "Falling Edge", '-');
	lst_triggerinput.fixVar();
	lst_triggerinput.setTip(fr, 
			   "In camera modes where initiation of each exposure is controlled externally (to the camera), how each single " +
			   "exposure is to be triggered: By clicking Snap (no external trigger), " +
			   "the rising edge of an external trigger, or the falling edge of an external trigger.");

	// 'e' and 'p' become adjstate.trigprin; 'p' sets the value 8 in initialargs[0].
	lst_triggermode = new MuiListInput(this,
					    new RefIntVar(adjstate.trigprin),
					    fr, "Trigger Mode",
					    MuiStyle1.intWidth, true, 32);
	lst_triggermode.addItem(fr, "PRIN Disabled", 'e');
	lst_triggermode.addItem(fr, "PRIN Enabled", 'p');
	lst_triggermode.fixVar();
	lst_triggermode.setTip(fr,
			       "PRIN Disabled mode forces the camera to expose the sensor " +
			       "continuously. PRIN Enabled mode enables exposure control of the sensor.");
	
	ni_framerate = new MuiNumInput(this,
				       fr, "Controlled Frame Rate",
				       null,
                                       new RefDblVar(adjstate.framerate),
                                       new MoiConstraintDblFreq(.01, 40.0),
                                       new MoiStrDblFreq('f', 3,
							 MuiStyle1.intWidth,
							 0xC0006,
							 0x40000,
							 0x40000),
                                       new MoiIncDecDbl(1.0),
                                       MuiStyle1.intWidth,
				       0xC0410020);

	ni_framerate.setTip(fr, "In camera modes where the initiation of each " +
			    "exposure is controlled externally (to the camera) and where the imaging board is generating periodic " +
			    "exposure pulses, the period, or rate, of the exposure pulses.");

	ni_trigerate  =  new MuiNumInput(this,
					 fr, "Min. Retrigger Period", null,
					 new RefDblVar(adjstate.framerate),
					 new MoiConstraintDblFreq(.01, 40.0),
					 new MoiStrDblFreq('f', 3,
							   MuiStyle1.intWidth,
							   0xC0060,
							   0x40,
							   0x40000),
					 new MoiIncDecDbl(.1),
					 MuiStyle1.intWidth,
				       0xC0410020);

	ni_trigerate.setTip(fr,
			    "The minimum period after application of one " +
			    "trigger during which any additional triggers are " +
			    "ignored.");

	// The initial upper bound is 65536 counts × 4 clocks × 2^7 at 25 MHz, about 1342.18 ms;
	// setMuiConstraints replaces both bounds per submodel.
	ni_exposure = new MuiNumInput(this,
				      fr, "Controlled Exposure", null,
				      new RefDblVar(adjstate.exposure),
				      new MoiConstraintDblTime(.16e-3,
							       Math.pow(2,16)*4*Math.pow(2,7)/25e3),
				      new MoiStrDblTime('f', 3,
							MuiStyle1.intWidth,
							7,
							2,
							2),
                                      new MoiIncDecDbl(.1), MuiStyle1.intWidth,
				      0xC0410020);
	ni_exposure.setTip(fr,
			   "In camera modes where the duration of each " +
			   "exposure is controlled externally (to the camera) and by the imaging board, the duration of the " +
			   "exposure pulses.");


	// Both rate widgets share one layout slot; setMuiDisable shows 't' (retrigger period) for an
	// edge trigger and 'f' otherwise.
	flp_framerate = new MuiFlip();
	flp_framerate.addFlip('f', ni_framerate);
	flp_framerate.addFlip('t', ni_trigerate);

	// A null source reads every widget into adjstate before setMuiDisable uses those values.
	getMuiInput(null);
	setMuiDisable(camstate);

	MuiBoxN bx_exp = new MuiBoxN(fr, "Exposure & Rate",
				     new GridBagLayout(),
				     0x340000);

	AwtX.gridBagAdd(bx_exp, 0, -1, 1, 1, GridBagConstraints.EAST, flp_framerate);
	AwtX.gridBagAdd(bx_exp, 0, -1, 1, 1, GridBagConstraints.EAST, ni_exposure);
	AwtX.gridBagAdd(bx_exp, 0, -1, 1, 1, GridBagConstraints.EAST, lst_triggermode);
	AwtX.gridBagAdd(bx_exp, 0, -1, 1, 1, GridBagConstraints.EAST, lst_triggerinput);
		AwtX.gridBagAdd(bx_exp, 0, -1, 1, 1, GridBagConstraints.EAST, dox_mode, 
			MuiStyle.getScaledVerticalInsets());
	AwtX.gridBagAdd(bx_exp, 0, -1, 1, 1, GridBagConstraints.EAST, dox_control, 
			MuiStyle.getScaledVerticalInsets());
	
	// card0 tabs the buffer and exposure boxes; card nests card0 and the live box under Capture,
	// beside the preset panel.
	card0 = new MuiCard(0x60000);
	card0.addCard(fr, "Buf", "Capt Buf", box_bufs);
	card0.addCard(fr, "Exp", "Capt Exp", bx_exp);
	card = new MuiCard(0x140000);
	card.addCard(fr, "Capt",
		     new MuiBox1(fr, "Capture",
				 new MuiBorderPanel(null, null, card0, null,
						    box_live)));
	card.addCard(fr, "Preset", pan_saved);

	swingSetLayout(new BorderLayout());
	// Titles the panel with the board name when no image object is given, and otherwise with the
	// configured model name for that unit.
	swingAdd("West", new MuiBox1((mobj == null) ?
				pxlib.getBoardName() :
				pxlib.modelName(pxlib.getConfModel(mobj.
								   getUnitID()),
						true),
 
				card));
	pack();
	setVisible(true);

	super.setHooks();
    }

    public void dispose() {
	// The next panel for this unit starts from this clone unless bit 0 of its adjflags is set.
	PIXCIDXXDalsaCAD6Parms.keeper.adjstate[getUnitID()] =
	    (PIXCIDXXDalsaCAD6State) adjstate.clone();
	super.dispose();
    }
    
    public static int getAdjustPanelType() {
	return(TYPECAMERACUSTOM);
    }
    
    /**
     * src is the widget that changed, or null to read all of them. The discrete and exposure
     * widgets are always read, and the superclass reads its own widgets last.
     */
    void getMuiInput(Object src) {
	adjstate.mode =  dox_mode.getTheVar().get();
	adjstate.control = 
	    dox_control.getTheVar().get();
 
	adjstate.trigprin = 
	    lst_triggermode.getTheVar().get();
	
	adjstate.triginput =
	    lst_triggerinput.getTheVar().get();

	adjstate.exposure = ((RefDbl)ni_exposure.getTheVar()).get();
	// Both rate widgets feed the same field, so only the widget that fired updates it. When src is
	// null the retrigger widget is read last and its value wins.
	if (src == null || src == ni_framerate) adjstate.framerate = ((RefDbl)ni_framerate.getTheVar()).get();
	if (src == null || src == ni_trigerate) adjstate.framerate = ((RefDbl)ni_trigerate.getTheVar()).get();
	super.getMuiInput(src);
    }

    /**
     * Inverse of getMuiInput; both rate widgets receive the same framerate value.
     */
    void setMuiInput() {

	dox_mode.updateVar(adjstate.mode);
	dox_control.updateVar(adjstate.control);
        
	ni_framerate.updateVar(adjstate.framerate);
	ni_trigerate.updateVar(adjstate.framerate);
	
	ni_exposure.updateVar(adjstate.exposure);

	lst_triggermode.updateVar(adjstate.trigprin);
	lst_triggerinput.updateVar(adjstate.triginput);

	super.setMuiInput();
    }
    
    /**
     * In free run ('f'), only the retrigger period can stay active. The single/continuous choice,
     * the PRIN mode and the rate also require that no external trigger is chosen.
     */
    void setMuiDisable(CameraState c, Jxcformat fmt, Jpxcamcard cc,
		       Jpxvidmode vm) { 

	dox_mode.setActive((adjstate.control != 'f' &&
			    adjstate.triginput == 'n'), 0);

	if(adjstate.trigprin == 'e') ni_framerate.setActive(false, 3);
	else ni_framerate.setActive((adjstate.control != 'f' &&
			     adjstate.mode == 'c' &&	
			     adjstate.triginput == 'n'), 0);
	
	// Exposure is editable in controlled mode when the mode is continuous or PRIN is Enabled; for
	// example, single shot with PRIN Disabled leaves it inactive.
	ni_exposure.setActive((adjstate.control != 'f' &&
			       (adjstate.mode == 'c' ||
			       adjstate.trigprin == 'p')), 0);

	lst_triggermode.setActive((adjstate.control != 'f' &&
				   adjstate.triginput == 'n'), 0);
	
	lst_triggerinput.setActive(adjstate.control != 'f', 0);

	ni_trigerate.setActive(adjstate.triginput == '+' ||
			       adjstate.triginput == '-', 0);

	flp_framerate.setFlip((adjstate.triginput == '+' ||
				    adjstate.triginput == '-') ?
				   't' : 'f');

	super.setMuiDisable(c, fmt, cc, vm);
    }

    /**
     * Sets the sensor geometry for the submodel and derives readout times in seconds from
     * camclock. Then narrows the widget limits, and the stored exposure and rate, to those times.
     */
    void setMuiConstraints(CameraState c, Jxcformat fmt, Jpxcamcard cc,
		       Jpxvidmode vm) {
	double minexp;
	double maxexp;
	switch(submodel) {
		default:
			throw new IllegalArgumentException();
		case 321:
			adjstate.pixperline = 260;
			adjstate.totalpixperline = 376;
			adjstate.cbfe = 188;
			adjstate.linesperframe = 250;
		
			// For 321 at 25 MHz: transfertime is 62.56 µs and framevalid is 250 × 94 / 25e6 = 0.94
			// ms. minframetime is 62.56 µs + 0.94 ms + 7.52 µs ≈ 1.010 ms.
			adjstate.transfertime = 1564.0 / adjstate.camclock;
			adjstate.framevalid  = adjstate.linesperframe * (adjstate.totalpixperline / 4) / adjstate.camclock;
			adjstate.minframetime = adjstate.transfertime + adjstate.framevalid + adjstate.cbfe / adjstate.camclock;
			
			if(adjstate.trigprin == 'p') {
				minexp = 4 /*one tick*/ / adjstate.camclock;
				// The maximum is the largest count × 4 clocks × 2^7 in ms, plus framevalid: about
				// 1342.18 + 0.94 ≈ 1343.12 ms for 321.
				maxexp = Math.pow(2, 16) * 4 * Math.pow(2, 7) * 1000 / adjstate.camclock + adjstate.framevalid * 1000;

			} else {
				// Without PRIN, the lower bound is the minimum frame time in ms, about 1.010 ms
				// for 321.
				minexp = adjstate.minframetime * 1000;
				maxexp = Math.pow(2, 16) * 4 * Math.pow(2, 7) * 1000 / adjstate.camclock + adjstate.framevalid * 1000;
			}
			ni_exposure.setConstraintsAndFix(new MoiConstraintDblTime(minexp,
			       maxexp));

			ni_framerate.setConstraintsAndFix(new MoiConstraintDblFreq(.01,
			       955.0));

			ni_trigerate.setConstraintsAndFix(new MoiConstraintDblFreq(.01,
			       955.0));
	
			// Clamps the stored values so they stay within the limits just given to the widgets.
			adjstate.exposure = Math.min(maxexp, Math.max(minexp, adjstate.exposure));
			adjstate.framerate = Math.min(955.0, Math.max(.01, adjstate.framerate));
		break;
		case 322:
			adjstate.pixperline = 532;
			adjstate.totalpixperline = 720;
			adjstate.cbfe = 340;
			adjstate.linesperframe = 512;
		
			// For 322 at 25 MHz: transfertime is 286.4 µs and framevalid is 512 × 180 / 25e6 =
			// 3.6864 ms. minframetime is ≈ 3.9864 ms.
			adjstate.transfertime = 7160.0 / adjstate.camclock;
			adjstate.framevalid  = adjstate.linesperframe * (adjstate.totalpixperline / 4) / adjstate.camclock;
			adjstate.minframetime = adjstate.transfertime + adjstate.framevalid + adjstate.cbfe / adjstate.camclock;
			
			if(adjstate.trigprin == 'p') {
				minexp = 4 /*one tick*/ / adjstate.camclock;
				maxexp = Math.pow(2, 16) * 4 * Math.pow(2, 7) * 1000 / adjstate.camclock + adjstate.framevalid * 1000;

			} else {
				minexp = adjstate.minframetime * 1000;
				maxexp = Math.pow(2, 16) * 4 * Math.pow(2, 7) * 1000 / adjstate.camclock + adjstate.framevalid * 1000;
			}
			
			ni_exposure.setConstraintsAndFix(new MoiConstraintDblTime(minexp, maxexp));

			ni_framerate.setConstraintsAndFix(new MoiConstraintDblFreq(.01,
			       262.0));

			ni_trigerate.setConstraintsAndFix(new MoiConstraintDblFreq(.01,
			        262.0));
	
			adjstate.exposure = Math.min(maxexp, Math.max(minexp, adjstate.exposure));
			adjstate.framerate = Math.min(262.0, Math.max(.01, adjstate.framerate));
		break;

	}
  
	cc.initialargs[8] = 1;
	cc.initialargs[9] = 0xFFFF;
	cc.initialargs[10] = 80;
    }

    /**
     * Decodes cc.initialargs[0]: 2 means continuous, and 4 set (or periodic not 1) means
     * controlled. 0x01/0x10 give the trigger edge, 8 means PRIN, and 0x380 holds the divisor
     * exponent. The high 16 bits of words 0 and 1 hold the frame and exposure counts.
     */
    void formatToCameraAndWidgets(CameraState c, Jxcformat fmt, Jpxcamcard cc,
				  Jpxvidmode vm, Jpxvidparm vp) {

	if ((cc.initialargs[0] & 2)==0) {
	    adjstate.mode = 's';
	} else {
	    adjstate.mode = 'c';
	}

	if ((cc.initialargs[0] & 4)==0 &&
	    (fmt.pxform.periodic == 1)) {
	    // Free run
	    adjstate.control = 'f';
	    adjstate.mode = 's';
	} else {
	    adjstate.control = 'c';
	}

	if(adjstate.control != 'f') {	
		// Each count is 4 camera clocks scaled by 2^divisor; for example, 1000 counts with divisor
		// 1 at 25 MHz give 1000 × 160 ns × 2 = 320 µs.
		double clockPeriod = 4 / adjstate.camclock;
		int expLines = (cc.initialargs[1] >> 16) & 0xffff;
		int frameLines = (cc.initialargs[0] >> 16) & 0xffff;
		int clockDivisor = (cc.initialargs[0] & 0x00000380) >> 7;

		double expTime = expLines * clockPeriod * Math.pow(2, clockDivisor);
		double frameTime = frameLines * clockPeriod * Math.pow(2, clockDivisor);
	
		// Without PRIN, the encoded exposure excludes framevalid, so it is added back here. Uses
		// the framevalid and transfertime that setMuiConstraints last stored in adjstate.
		adjstate.exposure = 1000 * (expTime + adjstate.framevalid);
		adjstate.framerate = 1 / (expTime + adjstate.framevalid + adjstate.transfertime);

		if((cc.initialargs[0] & 8) != 0) {
			adjstate.exposure = 1000 * expTime;
			adjstate.framerate = 1 / (expTime + frameTime + adjstate.transfertime);
		}
	}
	
	// With 0x01 clear there is no trigger, whatever 0x10 holds; with 0x01 set, 0x10 selects
	// falling instead of rising.
	int triginput = cc.initialargs[0] & 0x11;
	
	switch(triginput) {
	case 0:
	case 0x10:
		adjstate.triginput = 'n';
		break;
	case 0x01:
		adjstate.triginput = '+';
		break;
	case 0x11: adjstate.triginput = '-';
		break;
	}

	int trigprin = cc.initialargs[0] & 8;

	switch(trigprin) {
	case 0:
		adjstate.trigprin = 'e';
		break;
	case 8: adjstate.trigprin = 'p';
		break;
	}

	framemode(c,fmt,cc);
    }

    void cameraToFormatAndWidgets(CameraState c, Jxcformat fmt, Jpxcamcard cc,
				  Jpxvidmode vm, Jpxvidparm vp) {
    }

    /**
     * Clears words 0 and 1 before rebuilding them from adjstate, so no earlier bits survive. Then
     * sets fmt's rate fields and timeout; source is the widget that changed.
     */
    void widgetsToCameraAndFormat(CameraState c, Jxcformat fmt, Jpxcamcard cc,
				  Jpxvidmode vm, Jpxvidparm vp, Object source)
				  {
	cc.initialargs[0] = 0;
	cc.initialargs[1] = 0;

	cc.initialargs[0] |= 0x400;
	cc.initialargs[1] |= 0x00000008;

	// Older board revisions of these models don't support PRIN
	int revlvl;
        Kxcdevinfo devinfo = ((Kxclib) pxlib).getKxcdevinfo(getUnitID());
	revlvl = devinfo != null && (devinfo.s.model == 5 || devinfo.s.model == 8 || devinfo.s.model == 6) ? devinfo.revlevel : 8;
	if(revlvl < 8) adjstate.trigprin = 'e';

	// An external trigger forces PRIN Enabled and continuous mode in adjstate, overriding the
	// widgets.
	if(adjstate.triginput != 'n') {
		adjstate.trigprin = 'p';
		adjstate.mode = 'c';
	}

	if(adjstate.trigprin == 'p') cc.initialargs[0] |= 8;
	
		
	if(adjstate.control != 'f') {
		// Exposure control
		cc.initialargs[0] |= 4;

		if(adjstate.mode == 'c') cc.initialargs[0] |= 2;
		// A new exposure resets the rate to its upper limit, so camperiod below shrinks to the
		// shortest frame that fits that exposure.
		if (source == ni_exposure) adjstate.framerate = 
			((MoiConstraintDbl)ni_framerate.getConstraints()).
			getMaxValue();

		int clockDivisor = 0;
		double clockPeriod = 4 / adjstate.camclock;
		double expTimeinSec = adjstate.exposure / 1000;
		// Idle time left per frame after transfer and exposure, never below framevalid. For
		// example, 322 at 15 fps with a 10 ms exposure: 66.667 − 0.286 − 10 = 56.380 ms.
		double camperiod = 1/adjstate.framerate - adjstate.transfertime -  expTimeinSec;
		camperiod = Math.max(adjstate.framevalid, camperiod);
		double frameTimeinSec = camperiod
                                      + adjstate.transfertime +
                                      expTimeinSec;
		frameTimeinSec = Math.max(adjstate.minframetime, frameTimeinSec);

		// With PRIN Disabled there is no idle period: the frame is the exposure (at least
		// minframetime), and the exposure count stores it less framevalid.
		if(adjstate.trigprin == 'e') {
			camperiod = 0;
			frameTimeinSec = Math.max(adjstate.minframetime, expTimeinSec);
			expTimeinSec = frameTimeinSec - adjstate.framevalid;
		}

		double expTime = expTimeinSec / clockPeriod;
		adjstate.framerate = 1 / frameTimeinSec;
		double frameTime = camperiod / clockPeriod;

		expTime = Math.max(1, expTime);
		frameTime = Math.max(1, frameTime);

		// Halves both counts together, raising the divisor, until each fits in 16 bits. In the
		// example above, 62500 and about 352377 become 7812 and 44047 with divisor 3.
		while(clockDivisor < 7 && 
			(((int)expTime > 0xFFFF) || (int)frameTime > 0xFFFF)) {
			expTime /= 2;
			frameTime /= 2;
			clockDivisor++;
		}

		// The divisor field is 3 bits (mask 0x380), so the halving stops at exponent 7 and the
		// counts are clamped.
		if(clockDivisor >= 7) {
			expTime = Math.min(expTime, 0xFFFF);
			frameTime = Math.min(frameTime, 0xFFFF);
			clockDivisor = 7;
		}

		// With an external trigger, the frame count is set to its minimum of 1.
		if(adjstate.triginput != 'n') {
			frameTime = 1;
			if(adjstate.trigprin == 'e') expTime = 1;
		}
		expTime = Math.max(1, expTime);
		frameTime = Math.max(1, frameTime);

		// The counts go into the same high 16 bits that formatToCameraAndWidgets reads back.
		cc.initialargs[1] |= (int)expTime << 16;
		cc.initialargs[0] |= clockDivisor << 7;
		cc.initialargs[0] |= (int)frameTime << 16;

	} else { //free run mode
		// Free run drops the trigger and single/continuous choices and reports the rate widget's
		// upper limit.
		adjstate.mode = 's';
		adjstate.triginput = 'n';
		adjstate.framerate = ((MoiConstraintDbl)
			      ni_framerate.getConstraints()).getMaxValue(); 
	}
 
	// The rate is kept as vbfields per vbsecs of 100; for example, 15 fps gives 1500, and the
	// timeout is 2 × ceil(1000/1500) = 2.
	fmt.pxform.vbfields = (int) (100 * adjstate.framerate);
	fmt.pxform.vbsecs = 100;
	fmt.timeout = 2 * (int)Math.ceil((double)1000/ fmt.pxform.vbfields);

	// Rewrites the trigger and PRIN bits from the final adjstate values, after the forced settings
	// above.
	switch(adjstate.triginput) {
		case '+':cc.initialargs[0] |= 0x01;
			cc.initialargs[0] &= ~0x10;
			 break;
		case '-':cc.initialargs[0] |= 0x01;
			cc.initialargs[0] |= 0x10;
			break;
		case 'n': cc.initialargs[0] &= ~0x01;
			break;
	}
    
	switch(adjstate.trigprin) {
		case 'e': cc.initialargs[0] &= ~8;
			break;
		case 'p': cc.initialargs[0] |= 8;
			break;
	}	

    	framemode(c,fmt,cc);
    }

    /**
     * Trigger, controlled and single shot give 2; controlled and continuous give 1; other
     * controlled cases give 4; with 4 clear the result is always 1. For example, 0x05 gives 2,
     * 0x06 gives 1 and 0x04 gives 4.
     */
    private void framemode(CameraState c, Jxcformat fmt, Jpxcamcard cc)
{
	
	if((cc.initialargs[0] & 1) != 0 &&
	   (cc.initialargs[0] & 2) == 0 &&
	   (cc.initialargs[0] & 4) != 0) {
		fmt.pxform.periodic =
			2;
	} else 
	if ((cc.initialargs[0] & 2)!=0 &&
            (cc.initialargs[0] & 4)!=0) {
            fmt.pxform.periodic =
                        1;
        } else {
            fmt.pxform.periodic = 4;
        }

	if ((cc.initialargs[0]&4)==0)
		fmt.pxform.periodic = 1;
	
}
    public void muiAction(Object par, Object obj, Object extra) {
	// Passing par as the source means only the rate widget that changed is read.
	if (par instanceof MuiInput) getMuiInput(par);
	super.muiAction1(par, obj);
    }

}
