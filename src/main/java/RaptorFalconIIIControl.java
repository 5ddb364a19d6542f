/*
 * Drives a serial-controlled camera of the Falcon or Kestrel kind, chosen by searching the
 * upper-cased help text, and builds its control panel on top of RaptorClass0Control. The
 * constructor fills lists and constraints and lays out tabbed cards. Edits then pass through
 * setStateConstraints, which clamps state values, and setMuiConstraints, which reshapes widget
 * limits, while setMuiDisable enables widgets by channel state and video mode. camUploadState
 * writes only registers whose state fields changed, and camDownloadState reads them back with the
 * inverse encodings, so each encode/decode pair must change together. Status polling reads
 * temperatures and the trip bit of register 0x0000, flips the TEC tab to its trip card and posts a
 * throttled error.
 */
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.OutputStream;

class RaptorFalconIIIControl extends RaptorClass0Control {
    /**
     * Tick rates in Hz for the exposure and frame-period counters; a value in ms becomes ticks as
     * ms/1e3*clock, so 1 ms is 80,000 ticks.
     */
    double EXPCLK = 80e6;
    double FPSCLK = 80e6;

    /**
     * Each of the two counters spans five registers starting one below its base (0xed..0xf1 for
     * exposure, 0xdc..0xe0 for period), sent most significant byte first.
     */
    int exposureReg = 0xee;
    int periodReg = 0xdd;
    int ROIMOD = 0x08;

    boolean isFalcon = false;
    boolean isFalconXOFF = false;
    boolean isFalconXOXV = false;
    boolean isKestrel = false;
    boolean isKestrel1000 = false;

    MuiPanel panwarn = null;

    MuiPanel pantrip = null;
    MuiFlip flp_tectrip;
    Frase mesgTrip;
    /**
     * Time in ms of the last posted trip error, read and written only inside synchronized blocks;
     * resetting it to 0 lets the next trip post at once.
     */
    volatile long lastTripPost = 0;

    public RaptorFalconIIIControl(
    MuiInputee ownr,
    RaptorClass0State camState,
    SerialControlParms camParms,
    String title,
    String help,
    SerialControl serialControl,
    String packed,
    int flags )
    {
	super(ownr,camState,camParms,title,help,serialControl,flags);

	// Help text is matched case-insensitively; "-XOFF" and "-XO/XV" are looked for only once
	// "FALCON" has matched.
	String htxtFalcon = help.toUpperCase();
	String mtxtFalcon = "FALCON";
	if (htxtFalcon.indexOf(mtxtFalcon) >= 0) {
	    isFalcon = true;
	    isFalconXOFF =
		(htxtFalcon.indexOf("-XOFF") >= 0);
	    isFalconXOXV =
		(htxtFalcon.indexOf("-XO/XV") >= 0);
	}

	String htxtKestrel = help.toUpperCase();
	String mtxtKestrel = "KESTREL";
	isKestrel = (htxtKestrel.indexOf(mtxtKestrel) >= 0);
	if (isKestrel) {
	    // Kestrel models start at 10 MHz, the only pixel clock added to their list below.
	    camState.pixelClk = 10;
	    isKestrel1000 =
		(htxtKestrel.indexOf( "KESTREL-1000" ) >= 0);
	}

	String lmsg;

	MoiFrases mesg = new MoiFrases(getClass());
	String guheHelp1 = "Adjustment of the camera's operating mode.";
	String ihelpRaptor = "See the Raptor Photonics camera's manual for more information.";

	// Initial exposure bounds; the upper bound is LongX.mask(40) ticks of expClk() converted to
	// ms, matching the 40 bits that camUploadState sends over five byte registers.
	ni_exposure.setConstraintsAndFix(
	    new MoiConstraintDblTime(
		0.5e-3,
		1e3*LongX.mask(40)/expClk(),'g'));

	lmsg = "Ramp";
	lst_patternProc.addItem(mesg,lmsg,4);
	lst_patternProc.fixVar();

	lst_videoMode.removeAll();
	lmsg = "Live - ITR";
	lst_videoMode.addItem(mesg,lmsg,IntX.CC('i','c'));
	// FFR is left out for -XOFF models, and IWR is offered only to the Kestrel-1000.
	if (!isFalconXOFF) {
	    lmsg = "Live - FFR";
	    lst_videoMode.addItem(mesg,lmsg,IntX.CC('f','c'));
	}
	if (isKestrel1000) {
	    lmsg = "Live - IWR";
	    lst_videoMode.addItem(mesg,lmsg,IntX.CC('w','c'));
	}
	lmsg = "Ext. Triggered";
	lst_videoMode.addItem(mesg,lmsg,IntX.CC('x','s'));
	lmsg = "Btn. Triggered";
	lst_videoMode.addItem(mesg,lmsg,IntX.CC('b','s'));

	lmsg = "ITR: Integrate Then Read(out).  "+guheHelp1+"  "+ihelpRaptor;
	lst_videoMode.setTip(mesg,lmsg,IntX.CC('i','c'));
	lmsg = "FFR: Fixed Frame Rate.  "+guheHelp1+"  "+ihelpRaptor;
	lst_videoMode.setTip(mesg,lmsg,IntX.CC('f','c'));
	lmsg = "IWR: Integrate While Read(out).  "+guheHelp1+"  "+ihelpRaptor;
	lst_videoMode.setTip(mesg,lmsg,IntX.CC('w','c'));

	lst_videoMode.fixVar();

	ni_tecSetpoint.setConstraintsAndFix(
	   new MoiConstraintDbl(-70.,0.));

	ni_framePeriod.setConstraintsAndFix(
	    new MoiConstraintDblTime(
		16.666666666666668,
		4.294967295e9/FPSCLK*1e3));

	// Frame period runs from one tick, 1/80e6*1e3 = 1.25e-5 ms, up to 4294967295 ticks,
	// 4294967295/80e6*1e3 ≈ 53687 ms.
	ni_framePeriod.setConstraintsAndFix(
	    new MoiConstraintDblTime(
		1.0/FPSCLK*1e3,
		4.294967295e9/FPSCLK*1e3));

	lmsg = "10 MHz";
	lst_pixelClk.addItem(mesg,lmsg,10);
	if (isFalcon) {
	    lmsg = "20 MHz";
	    lst_pixelClk.addItem(mesg,lmsg,20);
	    lmsg = "40 MHz";
	    lst_pixelClk.addItem(mesg,lmsg,40);
	}
	lst_pixelClk.fixVar();

	lst_trigPolarity.fixVar();

	lst_subsample.setLabels(mesg,"Binning",null);
	if (isFalcon) {
	    // Falcon binning codes put the horizontal factor in the high byte and the vertical factor
	    // in the low byte: n = 2,4,8,16,32 gives 0x0202 up to 0x2020.
	    for (int n=0x0002; n<=0x0020; n*=2) {
		lmsg = n+"\u00D7"+n;
		lst_subsample.addItem(mesg,lmsg,(n<<8)|n);
	    }
	}
	if (isKestrel) {
	    if (isKestrel1000) {
		lmsg = "2\u00D72";
		lst_subsample.addItem(mesg,lmsg,0x0202);
	    } else {
		for (int n=0x0002; n<=0x0004; n*=2) {
		    lmsg = n+"\u00D7"+n;
		    lst_subsample.addItem(mesg,lmsg,(n<<8)|n);
		}
		// Mixed binning for non-1000 Kestrels skips n == m, adding only 2×4 (0x0204) and 4×2
		// (0x0402) after the square 2×2 and 4×4 entries.
		for (int n=0x0002; n<=0x0004; n*=2)
		for (int m=0x0002; m<=0x0004; m*=2) {
		    if (n == m)
			continue;
		    lmsg = n+"\u00D7"+m;
		    lst_subsample.addItem(mesg,lmsg,(n<<8)|m);
		}
	    }
	}
	lst_subsample.fixVar();

	// EM gain spans 0..4095, the values camUploadState sends as two bytes to registers 0x01 and
	// 0x02; the 3000 and 3500 thresholds match the Caution!/Warning! units set in
	// setMuiConstraints.
	setEmGainConfiguration(0, 4095, 250, 1000, 3000, 3500);
	lmsg = guheHelp1+"  "+"Use values above 3000 with caution; values above 3500 with extra caution;  "+"excessive EM Gain may damage and age the Sensor!  "+ihelpRaptor;
	ni_emGain.setTip(mesg,lmsg);

	ni_ccdTemp2.setOptions(ni_ccdTemp2.getOptions()&~8);
	lst_tempTrip.setOptions(lst_tempTrip.getOptions()&~8);
	btn_camStatus[0].setOptions(btn_camStatus[0].getOptions()&~8);

	lmsg = "Reset Temp. Trip";
	// Command index 4 is handled in camCommand by resending the FPGA control register to register
	// 0x00.
	btn_camCommand[4] = new CameraControlPanel.CamCommandButton(4,this,mesg,lmsg,0,64);

	pantrip = new MuiPanel(new GridBagLayout());
	mesgTrip = mesg.ferror(
	    "OVER TEMP condition tripped!\n"+"\n"+
	    "Increase Setpoint and/or camera cooling; "+
	    "click Reset Temp. Trip to re-enable TEC."
	);
	// trip message is always displayed in a warning color
	new MuiPanel(new GridBagLayout());
	// The trip message is flattened to one line and wrapped into fragments, each placed on its own
	// grid row in the warning color.
	Frase[] ffrags =
	    Frase.roff(
	    MuiStyle.hintFont(),
	    MuiStyle.getFieldWidth(MuiStyle.intWidth*8/4,MuiStyle.inputFont()),
	    Frase.format(
		new Frase(mesgTrip.toString().replace('\n',' ')),
		new Frase(camParms.guiLabel())
	    )
	);
	for (int i=0; i<ffrags.length; ++i) {
	    AwtX.gridBagAdd(pantrip,
		0,-1,1,1,GridBagConstraints.WEST,
		new MuiLabel(
		    ffrags[i],
		    MuiStyle.hintFont(),
		    MuiStyle.warnhighlightColor
		)
	    );
	}

	// Loads widget values from camState, then runs both constraint passes with a null variable so
	// every conditional section in them is applied once before the panels are shown.
	getMuiInput(camState,null);
	setStateConstraints(null,camState);
	setMuiConstraints(null,camState);

	// Build the camera panels

	// Gain panel
	MuiPanel pangain = new MuiPanel(new GridBagLayout());
	AwtX.gridBagAdd(pangain,0,-1,2,1,1.0,0.0,GridBagConstraints.EAST,GridBagConstraints.NONE,
	    ni_emGain,new Insets(0,0,0,0));
	AwtX.gridBagAdd(pangain,0,-1,2,1,1.0,0.0,GridBagConstraints.EAST,GridBagConstraints.HORIZONTAL,
	    ni_emGain.getScrollPot(),new Insets(0,0,0,0));
	lmsg = "Use caution when setting EM Gain! Excessive EM Gain may damage and age the Sensor! ";
	MuiPanel panhint = new MuiPanel(new GridBagLayout());
	Frase[] ffragsGain =
	    Frase.roff(
	    MuiStyle.hintFont(),
	    MuiStyle.getFieldWidth(MuiStyle.intWidth*8/4,MuiStyle.inputFont()),
	    Frase.format(
		mesg.fhint(lmsg),
		new Frase(camParms.guiLabel())
	    )
	);
	for (int i=0; i<ffragsGain.length; ++i) {
	    AwtX.gridBagAdd(panhint,
		0,-1,1,1,GridBagConstraints.WEST,
		new MuiLabel(
		    ffragsGain[i],
		    MuiStyle.hintFont()
		)
	    );
	}
	AwtX.gridBagAdd(pangain,0,-1,2,ffragsGain.length,GridBagConstraints.EAST,
	    panhint,
	    MuiStyle.getScaledVerticalInsets(50));

	// Timing panel
	MuiPanel panpres = new MuiPanel(new GridBagLayout());
	AwtX.gridBagAdd(panpres,1,-1,1,1,
	    1.0,0.0,GridBagConstraints.EAST,GridBagConstraints.NONE,
	    ni_framePeriod,
	    new Insets(0,0,0,0));
	AwtX.gridBagAdd(panpres,0,-1,2,1,
	    1.0,0.0,GridBagConstraints.EAST,GridBagConstraints.NONE,
	    ni_exposure,
	    new Insets(0,0,0,0));
	AwtX.gridBagAdd(panpres,0,-1,2,1,
	    1.0,0.0,GridBagConstraints.EAST,GridBagConstraints.HORIZONTAL,
	    ni_exposure.getScrollPot(),
	    new Insets(0,0,0,0));
	AwtX.gridBagAdd(panpres,1,-1,1,1,GridBagConstraints.EAST,GridBagConstraints.NONE,
	    btn_camCommand[3],
	    MuiStyle.getScaledHorizontalInsets(50,0));

	// AOI panel
	MuiPanel panarea = new MuiPanel(new GridBagLayout());
	AwtX.gridBagAdd(panarea,0,-1,2,1,GridBagConstraints.EAST,
	    lst_subsample);
	AwtX.gridBagAdd(panarea,0,-1,1,1,GridBagConstraints.EAST,
	    ni_aoiLeft,MuiStyle.getScaledVerticalInsets(50));
	AwtX.gridBagAdd(panarea,1,-1,1,1,GridBagConstraints.EAST,
	    ni_aoiTop, MuiStyle.getScaledVerticalInsets(50));
	AwtX.gridBagAdd(panarea,0,-1,1,1,GridBagConstraints.EAST,
	    ni_aoiWidth);
	AwtX.gridBagAdd(panarea,1,-1,1,1,GridBagConstraints.EAST,
	    ni_aoiHeight);

	AwtX.gridBagAdd(panarea,0,-1,2,1,GridBagConstraints.EAST,
	    btn_maxaoi,MuiStyle.getScaledVerticalInsets(50));

	// temp panel
	MuiPanel panstat = new MuiPanel(new GridBagLayout());
	MuiPanel panstat0 = new MuiPanel(new GridBagLayout());
	AwtX.gridBagAdd(panstat0,0,-1,1,1,GridBagConstraints.EAST,
	    lst_tecState);
	AwtX.gridBagAdd(panstat0,0,-1,1,1,GridBagConstraints.EAST,
	    ni_tecSetpoint);
	AwtX.gridBagAdd(panstat0,0,-1,1,1,GridBagConstraints.EAST,
	    lst_fanControl);

	MuiPanel panstat1 = new MuiPanel(new GridBagLayout());
	AwtX.gridBagAdd(panstat1,0,-1,1,1,GridBagConstraints.EAST,
	    pantrip);
	AwtX.gridBagAdd(panstat1,0,-1,1,1,GridBagConstraints.CENTER,
	    btn_camCommand[4]);

	// Flip key 116 shows the trip message and reset button in place of the normal TEC controls;
	// setMuiDisable and runCamStatus choose between keys 0 and 116.
	flp_tectrip = new MuiFlip();
	flp_tectrip.addFlip(0,panstat0);
	flp_tectrip.addFlip(116,panstat1);
	AwtX.gridBagAdd(panstat,0,-1,2,3,GridBagConstraints.EAST,
	    flp_tectrip);

	AwtX.gridBagAdd(panstat,0,-1,2,1,GridBagConstraints.EAST,
	    ni_ccdTemp2,MuiStyle.getScaledVerticalInsets(75));
	AwtX.gridBagAdd(panstat,0,-1,2,1,GridBagConstraints.EAST,
	    ni_pcbTemp2);
	AwtX.gridBagAdd(panstat,0,-1,2,1,GridBagConstraints.EAST,
	    new MuiFlowPanel(2,0,0,
		on_camAutoStatus[0],btn_camStatus[0]));

	// misc panel
	MuiPanel panmisc = new MuiPanel(new GridBagLayout());
	AwtX.gridBagAdd(panmisc,0,-1,1,1,GridBagConstraints.EAST,
	    lst_patternProc);
	AwtX.gridBagAdd(panmisc,0,-1,1,1,GridBagConstraints.EAST,
	    btn_camCommand[2],
	    MuiStyle.getScaledVerticalInsets(50));

	// video panel
	MuiPanel panvideo = new MuiPanel(new GridBagLayout());
	AwtX.gridBagAdd(panvideo,0,-1,2,1,GridBagConstraints.EAST,
	    lst_videoMode);
	AwtX.gridBagAdd(panvideo,0,-1,2,1,GridBagConstraints.EAST,
	    lst_trigPolarity);
	// Only Falcon models show the pixel clock list, matching the Falcon-only 0xa3 register in
	// upload and download.
	if (isFalcon) {
	    AwtX.gridBagAdd(panvideo,0,-1,2,1,GridBagConstraints.EAST,
		lst_pixelClk);
	}

	AwtX.gridBagAdd(panvideo,0,-1,2,1,GridBagConstraints.EAST,
	    btn_camCommand[6],
	    MuiStyle.getScaledVerticalInsets(50));

	if (isFalcon) {
	    AwtX.gridBagAdd(paninfo1,0,-1,1,1,GridBagConstraints.EAST,
		txt_adcCalibration);
	    AwtX.gridBagAdd(paninfo1,0,-1,1,1,GridBagConstraints.EAST,
		txt_dacCalibration);
	}

	AwtX.gridBagAdd(paninfo2,0,-1,1,1,GridBagConstraints.EAST,
	    ni_pcbTemp);
	AwtX.gridBagAdd(paninfo2,0,-1,1,1,GridBagConstraints.EAST,
	    lst_tempTrip);

	// add a warning card to tabs which is only populated under
	// certain conditions

	panwarn = new MuiPanel(new GridBagLayout());
	lmsg = "Water cooling may be needed if using faster Readout Clock rates and/or higher EM Gain values - to prevent overheating and damage!";
	new MuiPanel(new GridBagLayout());
	Frase[] ffragsWarn =
	    Frase.roff(
	    MuiStyle.hintFont(),
	    MuiStyle.getFieldWidth(MuiStyle.intWidth*8/4,MuiStyle.inputFont()),
	    Frase.format(
		mesg.fhint(lmsg),
		new Frase(camParms.guiLabel())
	    )
	);
	for (int i=0; i<ffragsWarn.length; ++i) {
	    AwtX.gridBagAdd(panwarn,
		0,-1,1,1,GridBagConstraints.WEST,
		new MuiLabel(
		    ffragsWarn[i],
		    MuiStyle.hintFont()
		)
	    );
	}

	// Tabs are added in display order; the Warning!! tab is added and removed later by
	// setMuiDisable.
	card = new MuiCard(this,0x90000);
	card.addCard(mesg,"Port","CamPort","Communication",panport);
	card.addCard(mesg,"Gain","CamGain","Gain",pangain);
	card.addCard(mesg,"Trigger","CamTrigger","Timing & Trigger",panvideo);
	card.addCard(mesg,"AOI","CamAOI","Area of Interest",panarea);
	card.addCard(mesg,"TEC","CamTEC","TE Cooler",panstat);
	card.addCard(mesg,"Misc","CamMisc","Miscellaneous",panmisc);
	card.addCard(mesg,"Info","CamInfo","Info",
	    new MuiScrollPanel(paninfo,
		0,
		2));
	// The register tab appears only when the packed options string mentions "EpixMode" or
	// "Raptor:Registers".
	if (packed.indexOf("EpixMode") >= 0 || packed.indexOf("Raptor:Registers") >= 0)
	    card.addCard(mesg,"Regs","CamRegs",panregs,"Camera Registers");

	// The exposure box title mentions the rate only when a frame period field exists.
	if (ni_framePeriod != null)
	    lmsg = "Exposure & Rate";
	else
	    lmsg = "Exposure";
	flp_panexp = new MuiFlip();
	flp_panexp.addFlip(false,new MuiPanel());
	flp_panexp.addFlip(true,
	    new MuiBox1(mesg,lmsg,panpres,
		0x340000,
		0.5));

	swingSetLayout(new BorderLayout());
	swingAdd(BorderLayout.NORTH,card);
	swingAdd(BorderLayout.CENTER,flp_panexp);
	swingAdd(BorderLayout.SOUTH,new MuiBox1(pan_status,
	    0x340000));
	// Display is skipped when the caller sets NOSHOWANDTELL in flags.
	if ((flags&NOSHOWANDTELL) == 0)
	    showAndTell();

    }

    @Override
    protected void harvestCameraStatus(
    RefString rs,
    Object[] params)
    {
	RaptorFalconIIIState camState = (RaptorFalconIIIState)state;
	// With autostatus off, the live temperature fields are not snapshotted.
	if (camState.autostatus == 0)
	    return;
	snapSettings(rs,params,ni_pcbTemp,null);
	snapSettings(rs,params,ni_ccdTemp,null);
    }

    @Override
    protected void harvestCameraInfo(
    RefString rs,
    Object[] params)
    {
	RaptorFalconIIIState camState = (RaptorFalconIIIState)state;
	Component[] floaters = {
	    ni_pcbTemp,
	    ni_ccdTemp,
	};
	// The two temperature fields are passed as a separate argument only while autostatus is on.
	snapSettings(rs,params,paninfo,
	    (camState.autostatus == 0)? null: floaters);
    }

    @Override
    protected void setMuiDisable(CameraState camState) {
	RaptorClass0State state = (RaptorClass0State)camState;

	boolean chn_open = isChannelOpenOrOffline();
	isChannelOpen();
	// Exposure is editable in every mode but IWR; frame period only in FFR; trigger polarity only
	// in external trigger mode; command button 6 only in button-triggered mode.
	boolean exposure_enabled = chn_open && (
	    state.videoMode != IntX.CC('w','c'));
	boolean framePeriod_enabled = chn_open && (
	    state.videoMode == IntX.CC('f','c'));
	boolean extfrm_enabled = chn_open && (
	    state.videoMode == IntX.CC('x','s'));
	boolean waitfrm_enabled = chn_open && (
	    state.videoMode == IntX.CC('b','s'));

	btn_camCommand[2].setActive(chn_open,0);
	btn_camCommand[3].setActive(chn_open,0);
	btn_camCommand[4].setActive(chn_open,0);

	btn_camCommand[6].setActive(waitfrm_enabled,0);

	ni_emGain.setActive(chn_open,0);
	ni_framePeriod.setActive(framePeriod_enabled,0);
	ni_exposure.setActive(exposure_enabled,0);
	ni_tecSetpoint.setActive(chn_open,0);
	lst_tecState.setActive(chn_open,0);
	lst_patternProc.setActive(chn_open,0);
	lst_tecState.setActive(chn_open,0);
	lst_videoMode.setActive(chn_open,0);
	lst_trigPolarity.setActive(extfrm_enabled,0);
	lst_pixelClk.setActive(chn_open,0);
	ni_aoiTop.setActive(chn_open,0);
	ni_aoiWidth.setActive(chn_open,0);
	ni_aoiLeft.setActive(chn_open,0);
	ni_aoiHeight.setActive(chn_open,0);
	lst_subsample.setActive(chn_open,0);
	// The max-AOI button stays off when the AOI already equals the full unbinned frame (subsample
	// 0x0101, MAXWIDTH by MAXHEIGHT).
	btn_maxaoi.setActive(
	    chn_open && (
		state.subsample != 0x0101 ||
		state.aoiWidth != state.MAXWIDTH ||
		state.aoiHeight != state.MAXHEIGHT
	    ),0);
	on_preampGain.setActive(chn_open,0);
	lst_fanControl.setActive(chn_open,0);

	// The Falcon warning tab is shown when the pixel clock is at least 40 MHz or EM gain is at
	// least 2000, and added or removed only when that state differs from what the card shows.
	if (isFalcon) {
	    boolean warn_enabled = (
		state.pixelClk >= 40 ||
		state.emGain >= 2e3);
	    if (warn_enabled != card.isCard("Warning!!")) {
		if (! warn_enabled) {
		    card.removeCard("Warning!!",panwarn);
		} else {
		    MoiFrases mesg = new MoiFrases(getClass());
		    card.addCard(mesg,"Warning!!",panwarn);
		    card.setHighlightColor("Warning!!",true);
		}
	    }
	}

	// Trip display requires an open channel, so a stale tempTrip does not turn the TEC tab red
	// while the channel is closed.
	boolean laser_tripped = chn_open && (state.tempTrip != 0);
	card.setHighlightColor( "TEC", laser_tripped );
	flp_tectrip.setFlip( laser_tripped ? 116 : 0 );

	super.setMuiDisable(state);

    }

    @Override
    protected void setMuiConstraints(
    Object variable,
    CameraState camState)
    {
	RaptorFalconIIIState state = (RaptorFalconIIIState)camState;

	// Exposure limits are reapplied on each call because minExposure depends on video mode and
	// pixel clock; state.exposure is clamped into the same range.
	double exposureMin = minExposure(state);
	double exposureMax = 1e3*LongX.mask(40)/expClk();
	ni_exposure.setConstraintsAndFix(
	    new MoiConstraintDblTime(exposureMin,exposureMax,'g'));
	state.exposure =
	    Math.min(exposureMax,
	    Math.max(exposureMin,state.exposure));

	// The Falcon binning list is rebuilt when the pixel clock changes: at 20 MHz or faster only
	// 2×2, 4×4 and 8×8 remain, at 10 MHz 16×16 and 32×32 are added too, and state.subsample is
	// reloaded from the list afterwards.
	if (isFalcon && (variable == null || variable == lst_pixelClk)) {
	    MoiFrases mesg = new MoiFrases(getClass());
	    lst_subsample.removeAll();
	    String lmsg = "Disabled";
	    lst_subsample.addItem(mesg,lmsg,0x0101);
	    for (int n=0x0002; n<=0x0020; n*=2) {
		if (state.pixelClk < 20 || n <= 8) {
		    lmsg = n+"\u00D7"+n;
		    lst_subsample.addItem(mesg,lmsg,(n<<8)|n);
		}
	    }
	    lst_subsample.fixVar();
	    state.subsample = lst_subsample.getTheVar().get();
	}

	if (variable == null || variable == lst_subsample) {
	    // Binning factors come from the two bytes of subsample; Math.max keeps a zero byte from
	    // giving a zero step, so 0x0402 gives dh = 4, dv = 2.
	    int dh = Math.max(1,(state.subsample&0xff00)>>8);
	    int dv = Math.max(1,(state.subsample&0x00ff)>>0);
	    // Width must be a multiple of dh between dh and MAXWIDTH, and the spinner steps by dh to
	    // match.
	    ni_aoiWidth.setConstraints(
		new MoiConstraintLongMod(dh,state.MAXWIDTH,dh));
	    ni_aoiWidth.setIncDec(new MoiIncDecLong(dh));
	    ni_aoiHeight.setConstraints(
		new MoiConstraintLongMod(dv,state.MAXHEIGHT,dv));
	    ni_aoiHeight.setIncDec(new MoiIncDecLong(dv));
	}

	// The units label on the EM gain field warns above 3500 and cautions above 3000, otherwise it
	// is cleared.
	if (variable == ni_emGain || variable == null) {
	    String units = null;
	    if (state.emGain > 3500)
		units = "Warning!";
	    else if (state.emGain > 3e3)
		units = "Caution!";
	    ni_emGain.setUnits(null,units);
	}

	super.setMuiConstraints(variable,state);

    }

    @Override
    protected void setStateConstraints(
    Object variable,
    CameraState camState)
    {
	RaptorFalconIIIState state = (RaptorFalconIIIState)camState;
	setStateConstraintsAoi(variable,state);

	// In FFR mode the period is first raised to minExposure, then the field the user did not edit
	// gives way: editing exposure to 30 ms with period 20 ms raises the period to 30, while
	// editing the period to 10 ms with exposure 20 ms lowers exposure to 10.
	if (state.videoMode == IntX.CC('f','c')) {
	    state.framePeriod =
		Math.max(state.framePeriod,minExposure(state));
	    if (state.framePeriod < state.exposure) {
		if (variable == ni_exposure)
		    state.framePeriod = state.exposure;
		else
		    state.exposure = state.framePeriod;
	    }
	}

	int dh = Math.max(1,(state.subsample&0xff00)>>8);
	int dv = Math.max(1,(state.subsample&0x00ff)>>0);
	// AOI size is truncated down to a multiple of the binning factor, so width 1023 with dh = 4
	// becomes 4*(1023/4) = 1020.
	state.aoiWidth = dh*(state.aoiWidth/dh);
	state.aoiHeight = dv*(state.aoiHeight/dv);

	super.setStateConstraints(variable,state);

    }

    /**
     * Builds the trigger mode byte for register 0xd4: external trigger gives 0x40, or 0xC0 when
     * trigPolarity is 0; FFR 0x06; ITR 0x04; IWR 0x94; button trigger 0x00. camDownloadState
     * decodes these same bits back to the mode.
     */
    protected byte trigModeReg(RaptorFalconIIIState state)
    {
	byte retn = 0x00;
	if (state.videoMode == IntX.CC('x','s')) {
	    retn |= (0x40);
	    if (state.trigPolarity == 0) {
		retn |= (0x80);
	    }
	}
	if (state.videoMode == IntX.CC('f','c')) {
	    retn = (byte)0x06;
	}
	if (state.videoMode == IntX.CC('i','c')) {
	    retn = (byte)0x04;
	}
	if (state.videoMode == IntX.CC('w','c')) {
	    retn = (byte)0x94;
	}
	if (state.videoMode == IntX.CC('b','s')) {
	    retn = (byte)0x00;
	}
	return retn;
    }

    /**
     * FPGA control byte: bit 0x01 when the TEC is on and bit 0x10 when fanControl is 0;
     * camDownloadState reads the same bits back, plus bit 0x02 as the temperature trip.
     */
    protected byte fpgaCtrlReg(RaptorFalconIIIState state)
    {
	byte retn = 0x00;
	if (state.tecState != 0)
	    retn |= 0x01;
	if (state.fanControl == 0)
	    retn |= 0x10;
	return retn;
    }

    /**
     * Every listed video mode gives a minimum of one exposure tick, 1/80e6*1e3 = 1.25e-5 ms; only
     * any other mode uses the pixel-clock table, and a clock outside 10, 20 and 40 leaves 0.0.
     */
    protected double minExposure(RaptorFalconIIIState state) {
	double exposureMin = 0.0;
	if (state.videoMode == IntX.CC('i','c') ||
	    state.videoMode == IntX.CC('w','c') ||
	    state.videoMode == IntX.CC('f','c') ||
	    state.videoMode == IntX.CC('x','s') ||
	    state.videoMode == IntX.CC('b','s'))
	    exposureMin = (1.0/expClk())*1e3;
	else
	    switch (state.pixelClk) {
	    case 10:
		exposureMin = 115.05; // minimum exposure in ms
		break;
	    case 20:
		exposureMin = 59.44; // minimum exposure in ms
		break;
	    case 40:
		exposureMin = 31.62; // minimum exposure in ms
		break;
	    }
	return exposureMin;
    }

    @Override
    protected int camCommand(
    OutputStream os,
    CameraState camState,
    int command) throws SerialControlException
    {
	RaptorFalconIIIState state = (RaptorFalconIIIState)camState;
	// Commands 3 and 6 resend the current trigger mode byte with an extra bit OR-ed in, 0x08 and
	// 0x01 respectively, and command 4 resends the FPGA control byte; commands not handled here go
	// to the superclass.
	if (command == 2) {
	    camCommandMicroResetOsprey(os,state);
	    return 100;
	}
	if (command == 3) {
	    sendReg(os,0xd4,(byte)(trigModeReg(state)|0x08));
	    return 117;
	}
	if (command == 4) {
	    sendReg(os,0x00,(byte)(fpgaCtrlReg(state)|0x00));
	    return 100;
	}
	if (command == 6)
	    sendReg(os,0xd4,(byte)(trigModeReg(state)|0x01));
	if (command == 6)
	    return 0;
	return super.camCommand(os,state,command);
    }

    @Override
    protected void runCamStatus() {
	RaptorFalconIIIState state = (RaptorFalconIIIState)this.state;
	if (state.autostatus == 0)
	    return;
	// Status is read with a null stream and then copied into both the main and the second copy of
	// each temperature field; a serial failure drops that one poll and leaves the widgets
	// unchanged.
	try {
	    this.camStatus(null,state,0);
	    lst_tempTrip.updateVar(state.tempTrip);
	    ni_ccdTemp.updateVar(state.ccdTemp);
	    ni_ccdTemp2.updateVar(state.ccdTemp);
	    ni_pcbTemp.updateVar(state.pcbTemp);
	    ni_pcbTemp2.updateVar(state.pcbTemp);
	    lst_tecState.updateVar(state.tecState);
	    boolean chn_open = isChannelOpenOrOffline();
	    boolean laser_tripped = chn_open && (state.tempTrip != 0);
	    card.setHighlightColor( "TEC", laser_tripped );
	    flp_tectrip.setFlip( laser_tripped ? 116 : 0 );
	    if (chn_open && (state.tempTrip != 0))
		postTripError();
	} catch (final SerialControlException ignore) {}
    }

    // posts the over temperature error at most once every five minutes
    private void postTripError() {
	// The check and the timestamp update share one lock so two threads cannot both pass the
	// five-minute test; the post itself is made outside the lock.
	synchronized (this) {
	    if (System.currentTimeMillis() - lastTripPost < 300000L)
		return;
	    lastTripPost = System.currentTimeMillis();
	}
	MuiSystem.theErrorLog.postErrorECS( this, mesgTrip );
    }

    @Override
    protected void camStatus(
    OutputStream os,
    CameraState camState,
    int autostatus) throws SerialControlException
    {
	RaptorFalconIIIState state = (RaptorFalconIIIState)camState;

	// Only autostatus values 0 and 1 trigger the reads; each read has its own try, so a failed CCD
	// temperature read does not skip the PCB temperature or trip reads, and the finally block
	// always runs sendEnableExtCom.
	if (autostatus == 0
	|| autostatus == 1) {
	    try {
		sendDisableExtCom(os);
		try {
		    if (isFalcon) updateCCDTempFalconIII(state);
		    if (isKestrel) updateCCDTempKestrel(state);
		} catch (final SerialControlException ignore) {}
		try { updatePCBTempFalconIII(state); } catch (final SerialControlException ignore) {}
		try {
		    // Bit 0x02 of register 0x0000 is the over-temperature trip flag, the same bit that
		    // camDownloadState decodes.
		    state.tempTrip = ((queryReg(0x0000)&0x02) != 0)? 1 : 0;
		    if (state.tempTrip != 0)
			postTripError();
		} catch (final SerialControlException ignore) {}
	    } finally {
		sendEnableExtCom(os);
	    }
	}
	super.camStatus(os,state,autostatus);

    }

    @Override
    protected void camInit(OutputStream os, boolean power) throws SerialControlException {
	super.camInit(os,power);
	// lastTripPost is cleared after initialization so a trip found right after init posts its
	// error without waiting out the five-minute throttle.
	camInitOwl640(os,power);
	if (isChannelOpen())
	    runStart();
	synchronized (this) {
	    lastTripPost = 0;
	}
    }

    @Override
    protected void camDownloadID(CameraState camState) throws SerialControlException {
	RaptorFalconIIIState state = (RaptorFalconIIIState)camState;
	// Temperatures are zeroed first so a failed read below leaves 0.0 rather than an older value.
	state.pcbTemp = 0.0;
	state.ccdTemp = 0.0;
	camDownloadPreclearHawk(state);
	camDownloadMicroVersionHawk(state);

	// Factory data is read between sendEnableEprom and sendDisableExtComAndEprom, choosing the
	// Falcon or Kestrel reader by model.
	sendEnableEprom(null);
	if (isFalcon)
	    camDownloadFactoryDataFalconIII(state);
	if (isKestrel)
	    camDownloadFactoryDataKestrel(state);
	sendDisableExtComAndEprom(null);

	camDownloadFpgaVersionHawk(state);

	try { updatePCBTempFalconIII(state); } catch (final SerialControlException ignore) {}
	try {
	    if (isFalcon) updateCCDTempFalconIII(state);
	    if (isKestrel) updateCCDTempKestrel(state);
	} catch (final SerialControlException ignore) {}

	try {
	    state.tempTrip = ((queryReg(0x0000)&0x02) != 0)? 1 : 0;
	    if (state.tempTrip != 0)
		postTripError();
	} catch (final SerialControlException ignore) {}

	sendEnableExtCom(null);
	// -XOFF and -XO/XV Falcons always report the TEC as off after identification.
	if (isFalconXOFF || isFalconXOXV)
	    state.tecState = 0;

	super.camDownloadID(state);

    }

    @Override
    protected int camUploadState(
    OutputStream os,
    CameraState camState,
    CameraState oldState) throws SerialControlException
    {
	RaptorFalconIIIState state = (RaptorFalconIIIState)camState;
	RaptorFalconIIIState lastState = (RaptorFalconIIIState)oldState;
	boolean first = (lastState == null);
	int scratch;
	boolean updateCam = false;

	int changed = 0;

	// changed counts registers sent. External communication is disabled before the first write and
	// re-enabled at the end only if something was sent.
	if (first || state.pixelClk != lastState.pixelClk) {
	    if (changed++ == 0)
		sendDisableExtCom(os);
	    if (isFalcon)
		sendReg(os,0xa3,(byte)((state.pixelClk ==  10)? 0x06 :
		(state.pixelClk ==  20)? 0x02 : 0x00));
	}

	if (first || state.patternProc != lastState.patternProc) {
	    if (changed++ == 0)
		sendDisableExtCom(os);
	    sendReg(os,0xf7,(byte)(state.patternProc != 0? 0x04 : 0x01));
	}

	if (first || state.aoiLeft != lastState.aoiLeft ||
	    state.aoiTop != lastState.aoiTop ||
	    state.aoiWidth != lastState.aoiWidth ||
	    state.aoiHeight != lastState.aoiHeight)
	{
	    if (changed++ == 0)
		sendDisableExtCom(os);
	    // Falcon AOI values take two bytes each, high then low; Kestrel sends only the low byte,
	    // and camDownloadState reads it back the same way, so Kestrel AOI values above 255 do not
	    // round-trip.
	    if (isFalcon) sendReg(os,0xb4,(byte)(state.aoiWidth >> 8));
	    sendReg(os,0xb5,(byte)(state.aoiWidth >> 0));
	    if (isFalcon) sendReg(os,0xb6,(byte)(state.aoiLeft >> 8));
	    sendReg(os,0xb7,(byte)(state.aoiLeft >> 0));
	    if (isFalcon) sendReg(os,0xb8,(byte)(state.aoiHeight >> 8));
	    sendReg(os,0xb9,(byte)(state.aoiHeight >> 0));
	    if (isFalcon) sendReg(os,0xba,(byte)(state.aoiTop >> 8));
	    sendReg(os,0xbb,(byte)(state.aoiTop >> 0));
	    // An AOI change also forces the trigger mode register to be resent at the end of this
	    // method.
	    updateCam = true;
	}

	if (first || state.subsample != lastState.subsample) {
	    if (changed++ == 0)
		sendDisableExtCom(os);
	    // Each binning factor is sent minus one, so 0x0402 writes 3 to 0xa1 and 1 to 0xa2;
	    // camDownloadState adds the one back.
	    sendReg(os,0xa1,(byte)((state.subsample>>8)-1));
	    sendReg(os,0xa2,(byte)((state.subsample&0xff)-1));
	}

	if (first || state.frameRate != lastState.frameRate ||
	    state.framePeriod != lastState.framePeriod) {
	    if (changed++ == 0)
		sendDisableExtCom(os);
	    // A 20 ms period gives 20/1e3*80e6 = 1,600,000 ticks = 0x186A00, sent as bytes 0x00, 0x00,
	    // 0x18, 0x6A, 0x00 from the highest register to the lowest.
	    long scratchLong = LongX.round(state.framePeriod/1.0e3*FPSCLK);
	    sendReg(os,periodReg-1,(byte)(scratchLong>>32));
	    sendReg(os,periodReg+0,(byte)(scratchLong>>24));
	    sendReg(os,periodReg+1,(byte)(scratchLong>>16));
	    sendReg(os,periodReg+2,(byte)(scratchLong>>8));
	    sendReg(os,periodReg+3,(byte)(scratchLong>>0));
	}

	if (first || state.exposure != lastState.exposure) {
	    if (changed++ == 0)
		sendDisableExtCom(os);
	    long scratchLong = LongX.round(state.exposure/1.0e3*expClk());
	    sendReg(os,exposureReg-1,(byte)(scratchLong>>32));
	    sendReg(os,exposureReg+0,(byte)(scratchLong>>24));
	    sendReg(os,exposureReg+1,(byte)(scratchLong>>16));
	    sendReg(os,exposureReg+2,(byte)(scratchLong>>8));
	    sendReg(os,exposureReg+3,(byte)(scratchLong>>0));
	}

	if (first || state.tecState != lastState.tecState ||
	    state.tecSetpoint != lastState.tecSetpoint) {
	    // Setpoint registers 0x03 and 0x04 are written only while the TEC is on; the TEC on/off
	    // bit itself goes out with the FPGA control byte further down.
	    if (state.tecState != 0) {
	    if (changed++ == 0)
		sendDisableExtCom(os);
	    scratch = 0;
	    if (isFalcon)
		scratch =
		    IntX.round(MathX.interpolateYtoX(
			state.tecSetpoint,state.dacCal0,state.dacCal40,
			0.0,40.0));
	    // Kestrel setpoint to 12-bit value: 0 °C gives 0xfff - 2*exp(114.20/21.89) ≈ 4095 - 368.7,
	    // rounded to 3726; camDownloadState inverts this with the logarithm.
	    if (isKestrel)
		scratch =
		    IntX.round(((0xfff) - (2.0*Math.exp((state.tecSetpoint-114.20)/-21.89))));
	    sendReg(os,0x03,(byte)(scratch >> 8));
	    sendReg(os,0x04,(byte)(scratch >> 0));
	    }
	}

	if (first || state.emGain != lastState.emGain) {
	    if (changed++ == 0)
		sendDisableExtCom(os);
	    // EM gain goes out high byte then low byte, so 3000 = 0x0BB8 writes 0x0B to register 0x01
	    // and 0xB8 to 0x02.
	    scratch = state.emGain;
	    sendReg(os,0x01,(byte)(scratch >> 8));
	    sendReg(os,0x02,(byte)(scratch >> 0));
	}
	if (first || state.preampGain != lastState.preampGain ||
	    state.tecState != lastState.tecState ||
	    state.tecSetpoint != lastState.tecSetpoint ||
	    state.fanControl != lastState.fanControl) {
	    if (changed++ == 0)
		sendDisableExtCom(os);
	    sendReg(os,0x00,fpgaCtrlReg(state));
	}
	// The trigger mode register is written last among the settings, after AOI, timing and gain
	// registers.
	if (first || state.videoMode != lastState.videoMode
	|| state.trigPolarity != lastState.trigPolarity
	|| updateCam) {
	    if (changed++ == 0)
		sendDisableExtCom(os);
	    sendReg(os,0xd4,trigModeReg(state));
        }
	if (changed > 0)
	    sendEnableExtCom(os);
	return super.camUploadState(os,state,lastState);
    }

    @Override
    protected void camDownloadState(
    CameraState camState) throws SerialControlException
    {
	RaptorFalconIIIState state = (RaptorFalconIIIState)camState;
	long scratchLong;
	int scratch;
	int scratchInt;

	sendDisableExtCom(null);

	if (isFalcon) {
	    // A value outside 0x06, 0x02 and 0x00 leaves state.pixelClk unchanged.
	    switch (queryReg(0xa3)) {
	    case 0x06: state.pixelClk = 10; break;
	    case 0x02: state.pixelClk = 20; break;
	    case 0x00: state.pixelClk = 40; break;
	    }
	}

	// Rebuilds the 40-bit tick count from five registers, masking each byte with 0xff so sign
	// extension of a negative byte cannot set high bits.
	scratchLong = ((queryReg(periodReg-1)&0xffl)<<32) |
		  ((queryReg(periodReg+0)&0xffl)<<24) |
		  ((queryReg(periodReg+1)&0xffl)<<16) |
		  ((queryReg(periodReg+2)&0xffl)<<8) |
		  ((queryReg(periodReg+3)&0xffl)<<0);
	state.framePeriod = (scratchLong/fpsClk()*1e3);
	state.frameRate = IntX.round(scratchLong/fpsClk()*1e3);

	scratchLong = ((queryReg(exposureReg-1)&0xffl)<<32) |
		  ((queryReg(exposureReg+0)&0xffl)<<24) |
		  ((queryReg(exposureReg+1)&0xffl)<<16) |
		  ((queryReg(exposureReg+2)&0xffl)<<8) |
		  ((queryReg(exposureReg+3)&0xffl)<<0);
	state.exposure = scratchLong/expClk()*1e3;

	if (isFalcon) {
	    scratchInt = ((queryReg(0xb4)&0xff)<<8) |
				 ((queryReg(0xb5)&0xff)<<0);
	    state.aoiWidth = scratchInt;
	    scratchInt = ((queryReg(0xb6)&0xff)<<8) |
				 ((queryReg(0xb7)&0xff)<<0);
	    state.aoiLeft = scratchInt;
	    scratchInt = ((queryReg(0xb8)&0xff)<<8) |
				 ((queryReg(0xb9)&0xff)<<0);
	    state.aoiHeight = scratchInt;
	    scratchInt = ((queryReg(0xba)&0xff)<<8) |
				 ((queryReg(0xbb)&0xff)<<0);
	    state.aoiTop = scratchInt;
	}

	// Kestrel AOI fields are read from the low byte registers only, matching the low-byte-only
	// writes in camUploadState.
	if (isKestrel) {
	    scratchInt = ((queryReg(0xb5)&0xff)<<0);
	    state.aoiWidth = scratchInt;
	    scratchInt = ((queryReg(0xb7)&0xff)<<0);
	    state.aoiLeft = scratchInt;
	    scratchInt = ((queryReg(0xb9)&0xff)<<0);
	    state.aoiHeight = scratchInt;
	    scratchInt = ((queryReg(0xbb)&0xff)<<0);
	    state.aoiTop = scratchInt;
	}

	scratchInt = (((queryReg(0xa1)&0xff)+1)<<8) |
			     (((queryReg(0xa2)&0xff)+1)<<0);
	state.subsample = scratchInt;

	scratchInt = ((queryReg(0x01)&0xff)<<8) |
			     ((queryReg(0x02)&0xff)<<0);
	state.emGain = scratchInt;

	scratch = queryReg(0x0000);
	state.tecState = (scratch&0x01);
	// fanControl is inverted relative to bit 0x10: bit set means 0, mirroring fpgaCtrlReg.
	state.fanControl = ((scratch&0x10) != 0)? 0 : 1;
	state.tempTrip = ((scratch&0x02) != 0)? 1 : 0;
	state.patternProc =
	    (queryReg(0xf7) == 0x04)? 0x04 : 0x00;

	scratchInt =
	    ((queryReg(0x03)&0xff)<<8) |
	    ((queryReg(0x04)&0xff)<<0);
	if (isFalcon)
	    state.tecSetpoint =
		IntX.round(MathX.interpolateXtoY(
		scratchInt,state.dacCal0,state.dacCal40,
		0.0,40.0));
	if (isKestrel)
	    state.tecSetpoint =
		-21.89*Math.log(
		(0xfff - (scratchInt&0xfff))/2)
		+114.20;

	scratch = queryReg(0xd4);
	// Decoding checks the external trigger bit first, then bit 0x04 for live modes; among these
	// 0x02 marks FFR and 0x90 both set marks IWR, so the bytes from trigModeReg round-trip: 0x94
	// to IWR, 0x06 to FFR, 0x04 to ITR, 0x00 to button trigger.
	if ((scratch&0x40) != 0) {
	    state.videoMode = IntX.CC('x','s');
	    state.trigPolarity =
		((scratch&0x80) != 0)? 0 : 1;
	} else if ((scratch&0x04) != 0) {
	    state.videoMode = ((scratch&0x02) != 0)?
		IntX.CC('f','c') :
		((scratch&0x90) == 0x90)?
		IntX.CC('w','c') :
		IntX.CC('i','c');
	} else
	    state.videoMode = IntX.CC('b','s');

	sendEnableExtCom(null);

	super.camDownloadState(state);

    }

    @Override
    protected boolean camUploadDataStream(
    byte[] packedImg) throws SerialControlException
    {
	return camUploadDataStream640(packedImg);
    }

    @Override
    protected byte[] query_select(
    byte[] _data,
    int nVlds,
    int timeout,
    boolean chksum) throws SerialControlException
    {
	// Every query is preceded by stupidpause; sends are paused only when called with a null
	// stream.
	stupidpause();
	return queryOwl640(_data,nVlds,timeout,chksum);
    }

    @Override
    protected void send_select(
    OutputStream os,
    byte[] _data,
    int timeout,
    boolean chksum) throws SerialControlException
    {
	if (os == null)
	    stupidpause();
	sendOwl640(os,_data,timeout,chksum);
    }

    @Override
    protected byte queryReg(int regno) throws SerialControlException {
	stupidpause();
	return queryReg1280(regno);
    }

    @Override
    protected void sendReg(OutputStream os, int regno, byte regval) throws SerialControlException {
	if (os == null)
	    stupidpause();
	sendReg1280(os,regno,regval);
    }

    @Override
    protected byte querySysStatus() throws SerialControlException {
	stupidpause();
	return querySysStatusOsprey();
    }

    private void sendDisableExtCom(OutputStream os) throws SerialControlException {
    }

    private void sendEnableExtCom(OutputStream os) throws SerialControlException {
    }

    private void sendEnableEprom(OutputStream os) throws SerialControlException {
    }

    private void sendDisableEprom(OutputStream os) throws SerialControlException {
    }

    private void sendDisableExtComAndEprom(OutputStream os) throws SerialControlException {
    }

    private double fpsClk() { return FPSCLK; }
    private double expClk() { return EXPCLK; }

};
