/*
 * Adjust panel for one imaging board unit with a camera, with controls for trigger input, trigger
 * mode, integration time and frame or retrigger rate. It translates between three views of the
 * setup: the widget values copied into adjstate, the camera settings in camstate, and the board's
 * format registers (PRINC, exsync, prin). The constructor loads both states from the static keeper
 * arrays, indexed by unit, and builds the widgets. The overridden hooks setMuiConstraints,
 * setMuiDisable, formatToCameraAndWidgets, cameraToFormatAndWidgets and widgetsToCameraAndFormat
 * each rework adjstate and the format, then call the superclass version. dispose writes both
 * states back to keeper for the next panel on the same unit.
 */
import java.awt.BorderLayout;
import java.awt.GridBagLayout;
import java.awt.GridBagConstraints;

class PIXCIDXXToshibaIKSX1Adjust2 extends XCAPCaptureAdjustPanel
    implements MuiInputee
{
    /**
     * Panel-local adjust state; the constructor points captadjparms at this same object, so the
     * superclass sees every change made here.
     */
    PIXCIDXXToshibaIKSX1State adjstate = null;
    MuiNumInput ni_integrationtime;
    MuiNumInput ni_framerate;
    MuiNumInput ni_trigerate;
    MuiListInput lst_triggerinput;
    MuiDoxInput dox_mode;
    MuiStdBtn btn_std;
    MuiFlip flp_framerate;
    ToshibaIKSX1Switches pan_camctrl;
    MuiCard card;
    MuiCard card0;

    public PIXCIDXXToshibaIKSX1Adjust2(
	MuiFrame parent,
	Kpxlib pxlib,
	VideoImageObj obj,
	ImageVorkerVideo imgvid,
	int mode, int unit,
	int submodel,
	String title
    ) {
	super(
	    parent,
	    pxlib,
	    obj,
	    imgvid,
	    true,
	    mode
	);

	camtitle = title;
	this.submodel = submodel;

	// bit 0 of mode asks for fresh camera settings
	if(
	    ((mode & 1) != 0)
		|| (PIXCIDXXToshibaIKSX1Parms.keeper.camstate[getUnitID()] == null)
	) {
	    // Stored camera settings are replaced with defaults when mode bit 0 is set or nothing is
	    // stored yet for this unit, so the clone taken below never sees null.
	    PIXCIDXXToshibaIKSX1Parms.keeper.camstate[getUnitID()]
		= new ToshibaIKSX1Settings();
	}

	if(
	    (mode & 1) == 0
	    && PIXCIDXXToshibaIKSX1Parms.keeper.adjstate[getUnitID()] != null
	) {
	    // The stored adjust state is cloned, so edits in this panel leave the keeper copy's own
	    // fields untouched until dispose writes it back.
	    captadjparms = adjstate
		= (PIXCIDXXToshibaIKSX1State)
		PIXCIDXXToshibaIKSX1Parms.keeper.adjstate[getUnitID()].clone();
	} else {
	    captadjparms = adjstate = new PIXCIDXXToshibaIKSX1State();
	}

	// The switches panel gets this clone, so camera changes reach keeper only through dispose.
	camstate = (ToshibaIKSX1Settings)PIXCIDXXToshibaIKSX1Parms.keeper.camstate[getUnitID()].clone();

	camctrl = pan_camctrl = new ToshibaIKSX1Switches(
	    this,
	    (ToshibaIKSX1Settings) camstate,
	    title,
	    ""
	);

	MoiFrases ft = new MoiFrases(getClass());

	// The keys 's' and 'c' added below are the values stored into adjstate.trigmode and tested by
	// the conversion methods.
	dox_mode = new MuiDoxInput(
	    this,
	    new RefIntVar(adjstate.trigmode),
	    -1,
	    true,
	    131072
	);
	dox_mode.add(ft, "Single Shot", 's', true);
	dox_mode.add(ft, "Continuous", 'c', true);
	dox_mode.setTip(ft, "In camera modes where initiation of each exposure is controlled "
            + "externally (to the camera), whether the imaging board is to continuously generate "
            + "periodic exposure pulses.");

	// Keys 'n', '+', '-' and 'b' are the triginput values that widgetsToCameraAndFormat switches
	// on.
	lst_triggerinput = new MuiListInput(
	    this,
            new RefIntVar(adjstate.triginput),
	    ft,
	    "Trigger Input",
	    MuiStyle1.intWidth,
	    true,
	    32
	);
	lst_triggerinput.addItem(ft, "None", 'n');
	lst_triggerinput.addItem(ft, "Rising Edge", '+');
	lst_triggerinput.addItem(ft, "Falling Edge", '-');
	lst_triggerinput.addItem(ft, "Snap Button", "Button", 'b');
	lst_triggerinput.setTip(ft, "In camera modes where initiation of each exposure is controlled "
		+ "externally (to the camera), how each single exposure is to be triggered: By clicking "
		+ "Snap (no external trigger), the rising edge of an external trigger, or the falling edge "
		+ "of an external trigger.");

        // The bound value is adjstate.integration, in milliseconds; ratecalc divides it by 1000 to
        // get seconds.
        ni_integrationtime = new MuiNumInput(
            this,
            ft,
            "Controlled Integration", null,
	    new RefDblVar(adjstate.integration),
            new MoiConstraintDblTime(0.00008, 1200.),
            new MoiStrDblTime(
		'f', 3, MuiStyle1.intWidth,
		7, 2, 2
	    ),
            new MoiIncDecDbl(1.),
            MuiStyle1.intWidth,
            4259872
        );
	ni_integrationtime.setTip(ft, "In camera modes where the duration of each exposure is "
		+ "controlled externally (to the camera) and by the imaging board, the duration "
		+ "of the exposure pulses.");
        // Both this widget and ni_trigerate are bound to adjstate.framerate; flp_framerate shows
        // only one of them, and getMuiInput decides which one's value is read.
        ni_framerate = new MuiNumInput(
            this,
            ft,
            "Controlled Frame Rate", null,
	    new RefDblVar(adjstate.framerate),
	    new MoiConstraintDblFreq(.05, 14.980),
	    new MoiStrDblFreq(
		'f', // char conversion,
		3,  // int precision,
		MuiStyle1.intWidth, // int width,
		786438, // int mode,
		262144,
		262144 // int freqi
	    ),
            new MoiIncDecDbl(1.),
            MuiStyle1.intWidth,
            4259872
        );	
	ni_framerate.setTip(ft, "In camera modes where the initiation of each exposure is controlled "
		+ "externally (to the camera) and where the imaging board is generating periodic exposure pulses, the period, "
		+ "or rate, of the exposure pulses.");
	ni_trigerate = new MuiNumInput(
            this,
            ft,
            "Min. Retrigger Period", null,
	    new RefDblVar(adjstate.framerate),
	    new MoiConstraintDblFreq(.05, 14.980),
	    new MoiStrDblFreq(
		'f', // char conversion,
		3,  // int precision,
		MuiStyle1.intWidth, // int width,
		786528, // int mode,
		64,
		262144 // int freqi
	    ),
            new MoiIncDecDbl(0.1),
            MuiStyle1.intWidth,
            4259872
        );	
	ni_trigerate.setTip(ft, "The minimum period after application of one trigger during which any additional triggers are ignored.");

	btn_std = new MuiStdBtn(
	    this,
	    4194816,
	    64
	);

	// Key 'f' shows the frame rate input and 't' the retrigger input; setMuiDisable picks 't'
	// whenever an edge trigger is selected.
	flp_framerate = new MuiFlip();
	flp_framerate.addFlip('f', ni_framerate);
	flp_framerate.addFlip('t', ni_trigerate);

	// Loads the initial widget values into adjstate before setMuiDisable, which tests
	// adjstate.trigmode and adjstate.triginput.
	getMuiInput(null);
	setMuiDisable(camstate);

	MuiBoxN box_trig = new MuiBoxN(
	    ft,
	    "Trigger",
	    new GridBagLayout(),
	    3407872
	);
	AwtX.gridBagAdd(
	    box_trig,
	    0, -1, 1,1, GridBagConstraints.EAST,
	    ni_integrationtime
	);
	AwtX.gridBagAdd(
	    box_trig,
	    0, -1, 1,1, GridBagConstraints.EAST,
	    flp_framerate
	);
	AwtX.gridBagAdd(
	    box_trig,
	    0, -1, 1,1, GridBagConstraints.EAST,
	    lst_triggerinput
	);
	AwtX.gridBagAdd(
	    box_trig,
	    0, -1, 1,1, GridBagConstraints.EAST,
	    dox_mode,
	    MuiStyle.getScaledVerticalInsets(50)
	);

	MuiBoxN box_res = new MuiBoxN(
	    ft,
	    "Resolution",
	    new GridBagLayout(),
	    3407872
	);
	AwtX.gridBagAdd(
	    box_res,
	    0, -1, 1,1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL,
	    btn_aoiall,
	    MuiStyle.getScaledVerticalInsets()
	);
	AwtX.gridBagAdd(
	    box_res,
	    0, -1, 1,1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL,
	    btn_aoisub
	);

	// capture cards: buffers, resolution, trigger
	card0 = new MuiCard(
	    393216
	);
	card0.addCard(ft, "Buf", "Capt Buf", box_bufs);
	card0.addCard(ft, "Res", "Capt Res", box_res);
	card0.addCard(ft, "Trig", "Capt Trig", box_trig);
	MuiBorderPanel pan_opncapt = new MuiBorderPanel(null, null, card0, null, box_live);

	card = new MuiCard(
	    1310720
        );
	card.addCard(
	    ft,
	    "Capt",
	    new MuiBox1(ft, "Capture", pan_opncapt)
	);
	card.addCard(ft, "Preset", pan_saved);

	// get model name
	String brdname = (obj == null)
	    ? pxlib.getBoardName()
	    : pxlib.modelName(pxlib.getConfModel(obj.getUnitID()), true);

	swingSetLayout(new BorderLayout());
	swingAdd("West", new MuiBox1(brdname, card));
	swingAdd("Center", new MuiBox1(title,
				       new MuiBorderPanel(
					   null,
					   pan_camctrl,
					   null,
					   null,
					   new MuiBox1(btn_std, 3407872)
				       )
	));

	pack();
	setVisible(true);

 	super.setHooks();

    } // PIXCIDXXToshibaIKSX1Adjust2

    //----------------------------------------------------------------
    public static int getAdjustPanelType() {
        return TYPECAMERACUSTOM;
    }

    /**
     * Before disposal, camera and adjust state are copied back to keeper so a later panel for this
     * unit can start from them. A ClassCastException leaves the previously stored camera state in
     * place.
     */
    public void dispose() {

	if(pan_camctrl != null) {
	    try {
		PIXCIDXXToshibaIKSX1Parms.keeper.camstate[getUnitID()]
		    = (ToshibaIKSX1Settings) pan_camctrl.getCameraState();
	    } catch(java.lang.ClassCastException ex) {
	    }

	    PIXCIDXXToshibaIKSX1Parms.keeper.adjstate[getUnitID()] = (PIXCIDXXToshibaIKSX1State) adjstate.clone();
	}

	if(pan_camctrl != null)
	    pan_camctrl.dispose();
	super.dispose();
    }

    /**
     * Copies widget values into adjstate. Both rate widgets write adjstate.framerate, so only the
     * widget that fired is read; with a null source, both are read and ni_trigerate, read last,
     * wins.
     */
    void getMuiInput(Object muin) {
	adjstate.integration = ((RefDbl) ni_integrationtime.getTheVar()).get();
	adjstate.triginput = lst_triggerinput.getTheVar().get();
	adjstate.trigmode = dox_mode.getTheVar().get();

	if(
	    muin == null
	    || muin == ni_framerate
	) {
	    adjstate.framerate = ((RefDbl) ni_framerate.getTheVar()).get();
	} // if null || framerate

        if(
	    muin == null
	    || muin == ni_trigerate
	) {
	    adjstate.framerate = ((RefDbl) ni_trigerate.getTheVar()).get();
	} // if null || trigerate

	super.getMuiInput(muin);
    } // getMuiInput

    /**
     * Pushes adjstate back into the widgets, giving both rate inputs the same framerate value.
     */
    void setMuiInput() {
	ni_integrationtime.updateVar(adjstate.integration);
	ni_framerate.updateVar(adjstate.framerate);
    ni_trigerate.updateVar(adjstate.framerate);
	lst_triggerinput.updateVar(adjstate.triginput);
	dox_mode.updateVar(adjstate.trigmode);
	super.setMuiInput();
    } // setMuiInput

    /**
     * Enables controls by camera mode. Integration is active only in WT mode. Trigger input and
     * trigger mode are active in WT or 1T. Frame rate is active in those modes only when
     * continuous and with no trigger input. Retrigger period is active for either edge trigger.
     */
    void setMuiDisable(CameraState cksxb, Kpxvidstate pxvs) {

	ToshibaIKSX1Settings cksx = (ToshibaIKSX1Settings) cksxb;

	// Activity before the update, in the same order as the checks below, so widgets that have just
	// become active can be found.
	boolean nubool[] = {
	    ni_integrationtime.getActive(),
	    ni_framerate.getActive(),
	    lst_triggerinput.getActive(),
	    dox_mode.getActive(),
	    ni_trigerate.getActive()
	};

	ni_integrationtime.setActive(
		(cksx.mode == IntX.CC('W','T')),
		0
	);

	ni_framerate.setActive(
	     ( (cksx.mode == IntX.CC('W','T') || cksx.mode == IntX.CC('1','T')) 
		&&  adjstate.trigmode == 'c' && adjstate.triginput == 'n'),
	     0
	);
	lst_triggerinput.setActive(
		(cksx.mode == IntX.CC('W','T') || cksx.mode == IntX.CC('1','T')),
		0
	    	);
		dox_mode.setActive(
		     ( cksx.mode == IntX.CC('W','T')  || cksx.mode == IntX.CC('1','T')
		   ),
		     0
		   );
	 	ni_trigerate.setActive(
		    (adjstate.triginput == '+'|| adjstate.triginput == '-'),
		    0
		);

	flp_framerate.setFlip(
		(adjstate.triginput == '+'|| adjstate.triginput == '-')
		?'t':'f'
	);

	// When any control turns from inactive to active, the Capture card and its Trig sub-card are
	// brought forward so that control is visible; an IllegalArgumentException from setCard is
	// ignored.
	if(ni_integrationtime.getActive() && !nubool[0]
	    || ni_framerate.getActive() && !nubool[1]
	    || lst_triggerinput.getActive() && !nubool[2]
	    || dox_mode.getActive() && !nubool[3]
		|| ni_trigerate.getActive() && !nubool[4]
	) {
	    try {
		if(card != null && card0 != null) {
		    card.setCard("Capt"); // hide aoi edit panel
		    card0.setCard("Trig");
		}
	    } catch(IllegalArgumentException ex) {
	    }
	}

	super.setMuiDisable(cksx, pxvs);
    } // setMuiDisable

    void setMuiConstraints(CameraState cksxb, Kpxvidstate pxvs) {
	ToshibaIKSX1Settings cksx = (ToshibaIKSX1Settings)cksxb;

        // The lowest rate is set by the current exposure count plus the largest possible readout
        // count, from minfps.
        double minfreq = minfps(cksx, pxvs);
        // The highest rate allows one exposure plus the minimum readout time rnl. With integration
        // 100 ms and rnl 0.0667557 s, this gives 1/0.1667557, about 6.00 Hz.
        double maxfreq = 1./(adjstate.integration/1000. + adjstate.rnl);
        ni_framerate.setConstraintsAndFix(new MoiConstraintDblFreq(minfreq, maxfreq));
        ni_trigerate.setConstraintsAndFix(new MoiConstraintDblFreq(minfreq, maxfreq));
        // Clamps the stored rate into the same range given to both rate widgets.
        adjstate.framerate = Math.min(maxfreq, Math.max(minfreq, adjstate.framerate));
	super.setMuiConstraints(cksx, pxvs);
    }

    void formatToCameraAndWidgets(CameraState cksxb, Kpxvidstate pxvs) {
	ToshibaIKSX1Settings cksx = (ToshibaIKSX1Settings) cksxb;

	double fractbits = 1024.;
	// One count lasts 1024 clock cycles: 1024/28636360 is about 3.576e-5 s with the default
	// camclock.
	double switchfreq = fractbits / adjstate.camclock;
	int ex; int rt;
        int rate;
                ex = pxvs.xcdxxformat.exsync & 0xffff; //exsync
                rt = pxvs.xcdxxformat.prin & 0xffff; //prin
                // Bits 7-9 of PRINC hold the prescaler, a power-of-two multiplier on both counts,
                // as ratecalc writes it.
                rate = (pxvs.xcdxxformat.PRINC & 896) >> 7;
                // Example: exsync 2796 with prescaler 0 gives 2796 × 3.576e-5, about 0.09998 s,
                // stored below as about 99.98 ms.
                double exptime = ex * switchfreq * Math.pow(2,rate);
                double rdtime = rt * switchfreq * Math.pow(2,rate);
		adjstate.integration = exptime*1000.;
		adjstate.framerate = 1./(exptime+rdtime);

	if(cksx.mode != IntX.CC('W','T')) {
		// Outside WT mode, integration comes from the camera shutter setting as 1000/shutter; a
		// shutter of 100 gives 10 ms.
		adjstate.integration = 1000./cksx.shutter;
	}

        if((cksx.mode == IntX.CC('I','S')
            || cksx.mode == IntX.CCC('I','S','D'))
	) {
	    adjstate.triginput = 'n';
	}

	// Decodes PRINC bit 0 (external trigger), bit 1 (burst) and bit 4 (invert). Values 3 and 19
	// are what the '+' and '-' cases of widgetsToCameraAndFormat produce.
	switch(pxvs.xcdxxformat.PRINC & 19){
	// The switch covers all eight combinations of bits 0, 1 and 4, so triginput and trigmode
	// always end up set from PRINC.
	case 0:
	    adjstate.triginput = 'b';
	    adjstate.trigmode ='s';
	    break;
	case 16:
	    adjstate.triginput = 'b';
	    adjstate.trigmode = 's';
	    break;
	case 3:
	case 1:
	    adjstate.triginput = '+';
	    adjstate.trigmode = 's';
	    break;
	case 19:
	case 17:
	    adjstate.triginput = '-';
	    adjstate.trigmode = 's';
	    break;
	case 2:
	    adjstate.triginput = 'n';
	    adjstate.trigmode = 'c';
            break;
	case 18:
	    adjstate.triginput = 'n';
	    adjstate.trigmode = 'c';
            break;
	}

	framemode(pxvs);

	super.formatToCameraAndWidgets(cksxb, pxvs);
    } // formatToCameraAndWidgets

    void cameraToFormatAndWidgets(CameraState cksxb, Kpxvidstate pxvs) {
	ToshibaIKSX1Settings cksx = (ToshibaIKSX1Settings) cksxb;

	// Pixel aspect starts at 1 by 1 for both entries; only the ISD branch changes pixelheight[0],
	// to 3.
	pxvs.vidformat.pixelwidth[0] = pxvs.vidformat.pixelheight[0] = 1;
	pxvs.vidformat.pixelwidth[1] = pxvs.vidformat.pixelheight[1] = 1;

	pxvs.vidformat.pixelheight[0] = 1;

	// stock values of max aoi
	pxvs.vidformat.xviddim[1] = adjstate.maxpixline;
	pxvs.vidformat.yviddim[1] = adjstate.maxlinframe;
	adjstate.maxframerate = 14.980;
	adjstate.rnl =  adjstate.trt + 0.06675567423230974;

	// Partial scan picks the line count and top rate for the window. rnl becomes trt plus that
	// rate's frame period; partial scan values that are not listed fall back to the 700-line case.
	if(cksx.partialScanning  == 1) { // partial scan
	    if(cksx.partialScan == 70) {
		pxvs.vidformat.yviddim[1] = 70;
		adjstate.maxframerate = 60.000;
		adjstate.rnl =  adjstate.trt + 1./60.;
	    } else if (cksx.partialScan == 400) {
		pxvs.vidformat.yviddim[1] = 400;
		adjstate.maxframerate = 30.000;
		adjstate.rnl =  adjstate.trt + 1./30.;
	    } else if (cksx.partialScan == 560) {
		pxvs.vidformat.yviddim[1] = 560;
		adjstate.maxframerate = 24.000;
		adjstate.rnl =  adjstate.trt + 1./24.;
	    } else if (cksx.partialScan == 700) {
		pxvs.vidformat.yviddim[1] = 700;
		adjstate.maxframerate = 20.000;
		adjstate.rnl =  adjstate.trt + 1./20.;
	    } else {
                    pxvs.vidformat.yviddim[1] = 700;
                    adjstate.maxframerate = 20.000;
                    adjstate.rnl =  adjstate.trt + 1./20.;
            }
	} else if
            (cksx.mode == IntX.CCC('I','S','D'))
        {
                pxvs.vidformat.yviddim[1] = 260;
                adjstate.maxframerate = 60.000;
                adjstate.rnl =  adjstate.trt + 1./60.;
                pxvs.vidformat.pixelheight[0] = 3;

        } else {
                    pxvs.vidformat.yviddim[1] = adjstate.maxlinframe;
                    adjstate.maxframerate = 14.980;
                    adjstate.rnl =  adjstate.trt + 0.06675567423230974;
                }
	if(cksx.mode != IntX.CC('W','T')) {
	    adjstate.integration = 1000./cksx.shutter;
	}

        // In WT and 1T modes, PRINC bits 2 and 3 are set and ratecalc builds the counts from
        // adjstate. In other modes, the trigger is reset to single with no input, bits 0-3 are
        // cleared and both counts are set to 1.
        if((cksx.mode == IntX.CC('W','T'))
            || (cksx.mode == IntX.CC('1','T')) )

	{
	    		    pxvs.xcdxxformat.PRINC |= 4;
	    		    pxvs.xcdxxformat.PRINC |= 8;
			    ratecalc(cksxb, pxvs);
	} else {
	    adjstate.trigmode = 's';
		adjstate.triginput = 'n';
	    pxvs.xcdxxformat.PRINC &= ~1;
	    pxvs.xcdxxformat.PRINC &= ~2;
	    pxvs.xcdxxformat.PRINC &= ~4;
	    pxvs.xcdxxformat.PRINC &= ~8;
	    pxvs.xcdxxformat.exsync = 1;
	    pxvs.xcdxxformat.prin = 1;
	}
	// Bit 6 is cleared in every mode before the field periodicity is chosen.
	pxvs.xcdxxformat.PRINC &= ~64;
	framemode(pxvs);

	super.cameraToFormatAndWidgets(cksxb, pxvs);
    } // cameraToFormatAndWidgets

    void widgetsToCameraAndFormat(CameraState cksxb, Kpxvidstate pxvs, Object source) {
	ToshibaIKSX1Settings cksx = (ToshibaIKSX1Settings) cksxb;
	// PRINC is rebuilt from zero on every call, so no bit survives from the previous setup unless
	// set again below.
	pxvs.xcdxxformat.PRINC = 0;
	pxvs.xcdxxformat.EXSYNC = 0;
	pxvs.xcdxxformat.PRINC |= 4;  //Modo integración 

	// Picking a trigger input forces single-shot mode. Picking continuous mode forces no trigger
	// input. This keeps the two choices from conflicting.
	if(source == lst_triggerinput && pxlib != null)
	{
	     if(adjstate.triginput != 'n') adjstate.trigmode = 's';
	}

	if(source == dox_mode && pxlib != null)
	{
	     if(adjstate.trigmode == 'c') adjstate.triginput = 'n';
	}

	if(adjstate.trigmode == 'c') {
		pxvs.xcdxxformat.PRINC |= 2; //modo rafaga
						}
	// A change in integration resets the rate to 1/rnl: with the default rnl this is 1/0.0667557,
	// about 14.98 Hz, before ratecalc limits readout.
	if(source == ni_integrationtime) adjstate.framerate = 1./adjstate.rnl;

	switch(adjstate.triginput) { 

	// Rising edge leaves PRINC&19 at 3 and falling edge at 19, the codes formatToCameraAndWidgets
	// decodes back to '+' and '-'.
	case '+': // rising edge.
	    pxvs.xcdxxformat.PRINC |= 2; 
	    pxvs.xcdxxformat.PRINC |= 1; //External Trigger
	    pxvs.xcdxxformat.PRINC &= ~0x0010; //No invert
	    break;
	case '-': // falling edge.
	    pxvs.xcdxxformat.PRINC |= 2; 
	    pxvs.xcdxxformat.PRINC |= 1; //External Trigger
	    pxvs.xcdxxformat.PRINC |= 0x0010; //invert trigger
	    break;
	case 'b':
	    pxvs.xcdxxformat.PRINC &= ~1; //no external trigger
	    pxvs.xcdxxformat.PRINC &= ~2;  //no modo rafaga
	    break;
	// Only bit 0 is cleared here, so bit 1 set for continuous mode above is kept.
	case 'n': //no trigger.
	    pxvs.xcdxxformat.PRINC &= ~1; //no external trigger
	} // switch

	ratecalc(cksxb, pxvs);
	// framemode reads bits 0 and 1 of PRINC, so it must follow the trigger switch; bit 3 is added
	// after it and is not read there.
	framemode(pxvs);
	if(adjstate.trigmode == 'c') {
		pxvs.xcdxxformat.PRINC |= 8;  
						}
	super.widgetsToCameraAndFormat(cksxb, pxvs, source);
    } // widgetsToCameraAndFormat
		/**
		 * Converts integration and frame rate into the exsync and prin counts plus a shared
		 * prescaler. Readout time is at least rnl, and maxframerate is recomputed as 1/(rnl +
		 * exposure).
		 */
		private void ratecalc(CameraState cksxb, Kpxvidstate pxvs)
	{
		ToshibaIKSX1Settings cksx = (ToshibaIKSX1Settings) cksxb;
		pxvs.xcdxxformat.prin = 0;
		pxvs.xcdxxformat.exsync = 0;
		double fractbits = 1024.;
	        double switchfreq = fractbits / adjstate.camclock;
		double exposis = adjstate.integration / 1000.;
		// Frame period minus exposure is the time left for readout. At 5 Hz with 100 ms exposure,
		// 0.2 − 0.1 leaves 0.1 s, above rnl, so 0.1 s is used.
		double ftau =1./adjstate.framerate - exposis;
		double rtime =    Math.max(adjstate.rnl,ftau);
		adjstate.maxframerate = 1 / (adjstate.rnl+ exposis);
		double exwithunits = exposis/ switchfreq;
		double retransunits2 =  rtime / switchfreq;
		double retransunits = retransunits2;

		// halve both counts (prescaler up to 7) until they fit in 16 bits
		int i = 0;
		// Both counts share one prescaler, so both are halved even when only one overflows.
		// Example: 5000 ms is about 139825 counts, which becomes 69912 and then 34956, giving
		// prescaler 2.
		while(
		    (i < 7)
		    && (  ((int)exwithunits > 65535) | ((int)retransunits > 65535)
		     )
		   )
		{
		    exwithunits /= 2.;
		    retransunits /= 2.;
		    ++i;
		} // while

		// If both counts were still over 16 bits after every halving, the prescaler is held at 7
		// and each count is capped at 65535.
		if(i >= 7) {
			    
		    i = 7;
		    exwithunits = Math.min(exwithunits, 65535.);
		    retransunits = Math.min(retransunits, 65535.); 
		} // if >= 7
		
		// With any trigger input the readout count is forced to 1, and both counts are kept at
		// least 1.
		if(adjstate.triginput != 'n') retransunits=1;
                exwithunits =   Math.max(1., exwithunits);
                retransunits = Math.max(1., retransunits);

		// Bits 7-9 are cleared before the prescaler is ORed into PRINC.
		pxvs.xcdxxformat.PRINC  &= ~0x380;
		pxvs.xcdxxformat.PRINC  |= i << 7;
		// Both fields were zeroed above, so the OR stores the cast count. A count above 32767
		// becomes negative as a short, and the readers mask with 0xffff to recover it.
		pxvs.xcdxxformat.exsync |= (short)exwithunits;
		pxvs.xcdxxformat.prin  |= (short)retransunits;
	}

	/**
	 * Sets the field periodicity from the panel's own camstate and from PRINC. IS and ISD modes
	 * give 1. In WT or 1T, an external trigger gives 8 when continuous and 2 when single. Burst
	 * without external trigger gives 1, and neither bit gives 4. Any other case leaves the value
	 * unchanged.
	 */
	private void framemode(Kpxvidstate pxvs) {
	    ToshibaIKSX1Settings cksx = (ToshibaIKSX1Settings) camstate;

		if
		(
		     (cksx.mode == IntX.CC('I','S'))
		     || (cksx.mode == IntX.CCC('I','S','D'))
		)
		{
			pxvs.vidformat.is.fieldperiodicity 
				= 1;
		} else if((pxvs.xcdxxformat.PRINC & 1) == 1 && adjstate.trigmode == 'c'
			  && (
			       		    cksx.mode == IntX.CC('W','T') 
					 || cksx.mode == IntX.CC('1','T') 
			       ))
		  {
			pxvs.vidformat.is.fieldperiodicity 
				= 8;
		} else if((pxvs.xcdxxformat.PRINC & 1) == 1 && adjstate.trigmode == 's'
			  && (
				 
				 cksx.mode == IntX.CC('W','T')
				 || cksx.mode == IntX.CC('1','T') 
			      )
			  ) {
			pxvs.vidformat.is.fieldperiodicity 
				= 2;
		} else if( ((pxvs.xcdxxformat.PRINC & 3) == 2) 
				&& (
		
				 cksx.mode == IntX.CC('W','T')
	   		       	  || cksx.mode == IntX.CC('1','T') 
				)
					  ) {
			pxvs.vidformat.is.fieldperiodicity 
				= 1;
		} else if(((pxvs.xcdxxformat.PRINC & 3) == 0) 
		 && (
		 			cksx.mode == IntX.CC('W','T')
					 || cksx.mode == IntX.CC('1','T')
					)
			 )
		{
			pxvs.vidformat.is.fieldperiodicity
				= 4;
		} // if
	}

    private double minfps(CameraState cksxb, Kpxvidstate pxvs) {
                ToshibaIKSX1Settings cksx = (ToshibaIKSX1Settings) cksxb;
                double fractbits = 1024.;
                double sWitchfreq = fractbits / adjstate.camclock;
                int ex;
		int retrans;
                ex = pxvs.xcdxxformat.exsync &0xffff;
                retrans = (pxvs.xcdxxformat.PRINC & 896) >> 7;
		int prineach = (pxvs.xcdxxformat.PRINC & 64) >> 6; 
                // The second term is the longest possible readout: 65535 counts at prescaler 7,
                // about 65535 × 3.576e-5 × 128, or nearly 300 s. So the minimum rate is a little
                // under 1/300 Hz.
                double exptime = ex * sWitchfreq * Math.pow(2,retrans) + (Math.pow(2,16)-1.)  * sWitchfreq * Math.pow(2,7) ;

                return(1./exptime);
    }

    //----------------------------------------------------------------

    public void muiAction(Object obj, Object arg, Object extra) {
	synchronized(this) {
	    // A callback from the info dialog itself clears dlg_info, so the next info click builds a
	    // new dialog.
	    if(
		(obj instanceof MuiDialog)
		&& (obj == dlg_info)
	    ) {
		dlg_info = null;
		return;
	    } // if MuiDialog dis/dat
	} // sync

	if(obj.equals(btn_std) && arg instanceof Integer) {
	    switch(((Integer)arg).intValue()) {

	    // The info button reshows an existing dialog or creates one. This is done under the panel
	    // lock that guards dlg_info.
	    case 4194304: // info
		synchronized(this) {
		    if(dlg_info != null) {
			dlg_info.setVisible(true);
		    } else {

			dlg_info = MuiDialog.makeMuiDialog(
			    getMuiWindow(),
			    this,
			    camtitle,
			    false,
			    new MuiScrollPanel(
				new ToshibaIKSX1Description()
			    )
			);
		    }
		}

		return;
	    case 512: // sketch
		mesgAdjustSketch();
		return;
	    } // switch arg int
	} // if btn_std

	// Input widgets pass themselves as the source, so getMuiInput reads only the rate widget that
	// changed.
	if(obj instanceof MuiInput)
	    getMuiInput(obj);

	super.muiAction1(obj, arg);
    }

    /**
     * Non-null while an info dialog exists; read and written only inside synchronized(this).
     */
    MuiDialog dlg_info;
    String camtitle;
    int submodel;

} // class
