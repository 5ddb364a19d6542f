/*
 * Drives a camera over a serial link whose settings sit in byte-wide registers: it builds the
 * tabbed settings panel, keeps the state's values in range and coupled, and copies them to and
 * from the camera. camDownloadID caches the FPGA control register and the AGC maximum,
 * camDownloadState reads the current settings into state, and camUploadState writes only the field
 * groups that differ from the previous state, or all of them when that state is null. Exposure and
 * frame period travel as 32-bit counts of the 80 MHz clock and are coupled by setStateConstraints
 * through a mode-dependent frame overhead. setMuiDisable enables widgets from the channel, trigger
 * mode and AGC flags.
 */
import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Label;
import java.io.OutputStream;

class RaptorKestrelControl extends RaptorClass0Control {

	/**
	 * Exposure and frame period are sent as counts of this clock: a time t in ms becomes
	 * round(t/1000*CLK), so 10 ms is 800000 counts.
	 */
	double CLK = 80e6 ;		// camera clock in Hz
	/**
	 * FOT falls back to this value when the trigger mode is neither ITR nor IWR, so external
	 * trigger adds no overhead.
	 */
	double FOT = 0.0 ;		// default frame overhead time in ms
	/**
	 * Stays 0 until camDownloadID runs. camUploadState starts its register 0 value from this
	 * field, so bits other than TEC, AGC, fan, polarity and external trigger are written back as
	 * they were read.
	 */
	int initfpgaCtrl = 0 ;	// FPGA control register content read at download

	/**
	 * Sets widget limits and list items, loads the state into the widgets, then lays out one panel
	 * per tab and stacks the tab card, the exposure box and the status box.
	 */
	public RaptorKestrelControl (   
		MuiInputee    parent,
		RaptorClass0State state,
		SerialControlParms parms,

		String           title,
		String           port,
		SerialControl    serial,

		String           info,
		int				 flags) {
	    
		super (parent, state, parms, title, port, serial, flags);

	    MoiFrases frases = new MoiFrases (getClass());

		String TIP1 =  "Adjustment of the camera's operating mode.";
		String TIP2 = "See the Raptor Photonics camera's manual for more information.";

		// Exposure & frame period
		ni_exposure.setConstraintsAndFix (new MoiConstraintDblTime (1000.0*LongX.mask(1)/CLK, 1000.0*LongX.mask(32)/CLK, 'g'));
		// The lowest frame period is one clock, 1000/80e6 = 1.25e-5 ms. The setMuiConstraints call
		// further down replaces these limits with its own olo..ohi range.
		ni_framePeriod.setConstraintsAndFix (new MoiConstraintDblTime (1000.0/CLK, 1000.0*LongX.mask(32)/CLK));

		// Gain
		ni_emGain.setConstraintsAndFix (new MoiConstraintLong (0,4095));

		// Trigger
		lst_videoMode = new MuiListInput  (this,new RefIntVar (state.videoMode),frases,
				"Trigger Mode",MuiStyle.intWidth,true,0);
		// The items carry the same two-letter mode codes that setMuiDisable, FOT and the upload
		// and download methods compare videoMode against.
		lst_videoMode.addItem (frases, "Live - IWR",   IntX.CC ('w','c')) ;
		lst_videoMode.addItem (frases, "Live - ITR",   IntX.CC ('t','c')) ;
		lst_videoMode.addItem (frases, "Ext. Triggered", IntX.CC ('x','s'));
		lst_videoMode.setTip (frases,"Integrate Then Read(out).  " + TIP1 + "  " + TIP2,
				IntX.CC ('t','c')) ;
		lst_videoMode.setTip (frases,"Integrate While Read(out).  " + TIP1 + "  " + TIP2,
				IntX.CC ('w','c')) ;
		lst_videoMode         .fixVar       ();
		lst_videoMode         .setTip       (frases,TIP1   + "  " + TIP2);

		lst_trigPolarity      .removeAll();
		// The item values mirror bit 0x20 of register 0: camUploadState sets that bit for 0
		// (falling), and camDownloadState maps a clear bit back to 0x80.
		lst_trigPolarity      .addItem (frases, "Rising Edge",  0x80);
		lst_trigPolarity      .addItem (frases, "Falling Edge", 0);
		lst_trigPolarity      .fixVar  ();

		// TEC
		ni_tecSetpoint.setConstraintsAndFix (new MoiConstraintDbl (-120.0,+20.0));

		// Misc
		lst_readoutMode.addItem (frases, "Normal Data", 0);
		// camUploadState stores this value unchanged in register 0xfd, and camDownloadState reads
		// it back from there.
		lst_readoutMode.addItem (frases, "Test Pattern", 4);
		lst_readoutMode.fixVar  ();

		// setMuiConfiguration, called below, replaces this 0..1023 range with 0..agcMax. It does
		// the same for the 0..4095 gain range.
		ni_axcLevel.setConstraintsAndFix (new MoiConstraintLong (0,1023));
		ni_agcSpeed.setConstraintsAndFix(new MoiConstraintLong (0,7));
		ni_agcRate.setConstraintsAndFix (new MoiConstraintLong (0,255));

		// Steps of 16 rows match register 56, which holds the height divided by 16.
		ni_aoiHeight.setIncDec  (new MoiIncDecLong   (16));

		ni_framePeriod        .setLabels    (frases,"Frame Rate");
		ni_framePeriod.setConstraintsAndFix (new MoiConstraintDblTime (1000.0/CLK, 1000.0*LongX.mask(32)/CLK));
		ni_framePeriod.setStr (new MoiStrDblTime (102,3,MuiStyle.intWidth,131075,131072,2));

		// The order matters: gain limits are first tightened to agcMax, then the state is loaded
		// into the widgets, and then the time limits are applied with no current variable.
		setMuiConfiguration (state,false);
		getMuiInput         (state,null );
		setMuiConstraints   (null ,state);

		// Exposure & frame period
		MuiPanel panGain = new MuiPanel (new GridBagLayout());

		AwtX.gridBagAdd (panGain,            1,GridBagConstraints.RELATIVE,2,1,1.0d,0     ,GridBagConstraints.EAST                              ,GridBagConstraints.NONE       ,ni_exposure                    ,(new Insets (0,0,0,0)));	
		AwtX.gridBagAdd (panGain,            0,GridBagConstraints.RELATIVE,3,1,1.0d,0     ,GridBagConstraints.EAST                              ,GridBagConstraints.HORIZONTAL ,ni_exposure.getScrollPot ()    ,(new Insets (0,0,0,0)));	
		AwtX.gridBagAdd (panGain,            1,GridBagConstraints.RELATIVE,2,1,1.0d,0     ,GridBagConstraints.EAST                              ,GridBagConstraints.NONE       ,ni_framePeriod                 ,(new Insets (0,0,0,0)));	
		// Placed at column 0 of row 2, to the left of the frame-period field, which the relative
		// placements put in that row.
		AwtX.gridBagAdd (panGain,            0,2,1,1,1.0d,0     ,GridBagConstraints.EAST                              ,GridBagConstraints.NONE       ,on_maxFramePeriod              );	

		// Gain
	    MuiPanel panGainA = new MuiPanel (new GridBagLayout());

		AwtX.gridBagAdd (panGainA,           0,GridBagConstraints.RELATIVE,2,1,GridBagConstraints.EAST            ,on_preampGain                                              );	
		// An empty label serves as a spacer row under the preamp gain control.
		AwtX.gridBagAdd (panGainA,           0,GridBagConstraints.RELATIVE,2,1,GridBagConstraints.EAST            ,new Label (""));	
		AwtX.gridBagAdd (panGainA,            1,GridBagConstraints.RELATIVE,1,1,1.0d,0     ,GridBagConstraints.EAST                            ,GridBagConstraints.NONE   ,ni_emGain                      ,(new Insets (0,0,0,0)));
		AwtX.gridBagAdd (panGainA,            0,GridBagConstraints.RELATIVE,1,1,1.0d,0     ,GridBagConstraints.EAST                            ,GridBagConstraints.NONE   ,on_agcState                ,(new Insets (0,0,0,0)));
		AwtX.gridBagAdd (panGainA,            0,GridBagConstraints.RELATIVE,2,1,1.0d,0     ,GridBagConstraints.EAST                            ,GridBagConstraints.HORIZONTAL ,ni_emGain.getScrollPot()   ,(new Insets (0,0,0,0)));	
		// Command button 5 makes camCommand copy the camera's current gain from registers 3 and 4
		// into state. setMuiDisable enables it only while AGC is on.
		AwtX.gridBagAdd (panGainA,            0,GridBagConstraints.RELATIVE,2,1,1.0d,0     ,GridBagConstraints.EAST                            ,btn_camCommand[5] );

		// Trigger
	    MuiPanel panGain2 = new MuiPanel (new GridBagLayout());

		AwtX.gridBagAdd (panGain2,           0,GridBagConstraints.RELATIVE,1,1,GridBagConstraints.EAST            ,lst_videoMode                                         );
		AwtX.gridBagAdd (panGain2,           0,GridBagConstraints.RELATIVE,1,1,GridBagConstraints.EAST            ,lst_trigPolarity                             );

		// AOI
		MuiPanel panPixel = new MuiPanel (new GridBagLayout());

		AwtX.gridBagAdd (panPixel,           0,GridBagConstraints.RELATIVE,1,1,GridBagConstraints.EAST           ,ni_aoiLeft                                            );	
		AwtX.gridBagAdd (panPixel,           1,GridBagConstraints.RELATIVE,1,1,GridBagConstraints.EAST           ,ni_aoiTop                                             );	
		AwtX.gridBagAdd (panPixel,           0,GridBagConstraints.RELATIVE,1,1,GridBagConstraints.EAST           ,ni_aoiWidth                                           );	
		AwtX.gridBagAdd (panPixel,           1,GridBagConstraints.RELATIVE,1,1,GridBagConstraints.EAST           ,ni_aoiHeight                                          );
		AwtX.gridBagAdd (panPixel,           0,GridBagConstraints.RELATIVE,2,1,GridBagConstraints.EAST           ,btn_maxaoi,MuiStyle.getScaledVerticalInsets (50));

		// TEC
		MuiPanel panTEC = new MuiPanel (new GridBagLayout());
		AwtX.gridBagAdd (panTEC,           0,GridBagConstraints.RELATIVE,1,1,GridBagConstraints.EAST           ,lst_tecState                                          );
		AwtX.gridBagAdd (panTEC,           0,GridBagConstraints.RELATIVE,1,1,GridBagConstraints.EAST           ,ni_tecSetpoint                                        );
	    AwtX.gridBagAdd (panTEC,           0,GridBagConstraints.RELATIVE,1,1,GridBagConstraints.EAST           ,lst_fanControl                                            );
		AwtX.gridBagAdd (panTEC,           0,GridBagConstraints.RELATIVE,1,1,GridBagConstraints.EAST           ,ni_ccdTemp2,MuiStyle.getScaledVerticalInsets (75)             );	
		AwtX.gridBagAdd (panTEC,           0,GridBagConstraints.RELATIVE,1,1,GridBagConstraints.EAST           ,ni_sinkTemp2                                          );
		AwtX.gridBagAdd (panTEC,           0,GridBagConstraints.RELATIVE,1,1,GridBagConstraints.EAST           ,lst_tempTrip                                          );
		AwtX.gridBagAdd (panTEC,           0,GridBagConstraints.RELATIVE,1,1,GridBagConstraints.EAST           ,btn_camStatus [0]                                    );

		// Misc
		MuiPanel panClock = new MuiPanel (new GridBagLayout());
		// The readout mode list joins the Trigger panel. The Misc panel holds only command button
		// 2, which resets the micro-controller.
		AwtX.gridBagAdd (panGain2,           0,GridBagConstraints.RELATIVE,1,1,GridBagConstraints.EAST            ,lst_readoutMode                                       );
		AwtX.gridBagAdd (panClock,           0,GridBagConstraints.RELATIVE,1,1,GridBagConstraints.EAST            ,btn_camCommand[2],MuiStyle.getScaledVerticalInsets (75));

		// Info
		AwtX.gridBagAdd (paninfo2,           0,GridBagConstraints.RELATIVE,1,1,GridBagConstraints.EAST            ,ni_pcbTemp                                            );
		AwtX.gridBagAdd (paninfo1,           0,GridBagConstraints.RELATIVE,1,1,GridBagConstraints.EAST            ,ni_agcMax                                             );

	    card = new MuiCard (this,589824);
	    card.addCard (frases,"Port",  "CamPort", "Communication", panport);
	    card.addCard (frases,"Gain",  "CamGain", "Gain", panGainA);
	    card.addCard (frases,"Trigger", "CamTrigger","Timing & Trigger", panGain2);
	    card.addCard (frases,"AOI","CamAOI", "Area of Interest", panPixel);
	    card.addCard (frases,"TEC","CamTEC","TE Cooler", panTEC);
	    card.addCard (frases,"Misc",  "CamMisc", "Miscellaneous", panClock);
		card.addCard (frases,"Info", "CamInfo","Info", new MuiScrollPanel(paninfo, 0,2));
		// The register tab is added only when info contains one of the two marker strings.
		if (info.indexOf("EpixMode")>=0 || info.indexOf("Raptor:Registers")>=0) { // allow a register view in test mode or if it is explicitly allowed
		    card.addCard (frases,"Regs", "CamRegs", panregs, "Camera Registers");
		}

		flp_panexp = new MuiFlip ();
		flp_panexp.addFlip (false,new MuiPanel ());
		// There are two alternatives: an empty panel for false, and the exposure-and-rate box for
		// true.
		flp_panexp.addFlip (true, new MuiBox1 (frases,"Exposure & Rate", panGain,3407872,0.5));

	    swingSetLayout (new BorderLayout ());
	    swingAdd       ("North", card              );
	    swingAdd       ("Center",flp_panexp          );
	    swingAdd       ("South", new MuiBox1 (pan_status,3407872));

		// Bit 0x2000 of flags suppresses the initial showAndTell.
		if ((flags&NOSHOWANDTELL)==0)
		    showAndTell ();

	} // constructor


/**
 * Enables each control from whether the channel is open or offline, the trigger mode, the AGC
 * state and the max-frame-period flag, then lets the superclass handle its own widgets.
 */
@Override
protected void setMuiDisable (CameraState U_state)	{
	RaptorClass0State state = (RaptorClass0State)U_state;

	boolean isOpen = isChannelOpenOrOffline ();
	isChannelOpen ();
	// Trigger polarity matters only in external trigger mode, so it stays inactive otherwise.
	boolean isExternal = isOpen && (state.videoMode==IntX.CC ('x','s'));

	lst_trigPolarity    .setActive         (isExternal	 ,0);
	lst_tecState        .setActive         (isOpen,0);
	ni_tecSetpoint      .setActive         (isOpen && state.tecState!=0,0);
	on_preampGain       .setActive         (isOpen     ,0);

	// In IWR, setStateConstraints ties exposure to the frame period, so exposure is editable only
	// while max frame period is off. The other modes allow it whenever the channel is open.
	if(state.videoMode==IntX.CC ('w','c'))					// IWR
		ni_exposure .setActive (isOpen && state.maxFramePeriod==0                        ,0);
	else
		ni_exposure .setActive (isOpen                                                   ,0);

	lst_videoMode       .setActive         (isOpen ,0);
	// The low-byte test against 'c' is the one camDownloadState uses for ITR and IWR. Frame period
	// is editable only in those modes, and only while max frame period is off.
	ni_framePeriod      .setActive         (isOpen && state.maxFramePeriod==0 && (state.videoMode&0xff)=='c' ,0);

	on_maxFramePeriod   .setActive         (isOpen && (state.videoMode&0xff)=='c' ,0);
	btn_camCommand      [2] .setActive         (isOpen ,0);
	// The gain read-back button and the manual gain field below exclude each other: one is active
	// with AGC on, the other with AGC off.
	btn_camCommand      [5] .setActive         (isOpen && state.agcState!=0 ,0);
	lst_readoutMode     .setActive         (isOpen ,0);
	ni_emGain           .setActive         (isOpen && state.agcState==0,0);

	lst_fanControl      .setActive         (isOpen ,0);
	on_agcState         .setActive         (isOpen ,0);
	// AGC rate is user-settable in external trigger mode or when its use is enabled
	on_agcRateUse       .setActive         (isOpen && state.videoMode!=IntX.CC ('x','s'),0);		
	ni_agcSpeed         .setActive         (isOpen ,0);							// Filter Speed (0..7)
	// The rate is editable in external trigger mode or when agcRateUse is 1. Otherwise
	// setStateConstraints derives it from the frame period.
	ni_agcRate          .setActive      (isOpen                                   &&
											(state.videoMode==IntX.CC ('x','s') || state.agcRateUse==1),0);
	ni_axcLevel         .setActive         (isOpen,0);						// AXC Level
	ni_autoPeak         .setActive         (isOpen,0);
	ni_autoAve          .setActive         (isOpen,0);

    // The button is offered only when the AOI is smaller than the sensor maximum in width or
    // height.
    btn_maxaoi          .setActive          (isOpen && (state.aoiWidth!=state.MAXWIDTH||state.aoiHeight!=state.MAXHEIGHT),0);
	// Top, width and left are never editable. Only height can change, and the camera programs it
	// through register 56.
	ni_aoiTop           .setActive          (false,isOpen?3:0);
	ni_aoiWidth         .setActive          (false,isOpen?3:0);
	ni_aoiLeft          .setActive          (false,isOpen?3:0);
	ni_aoiHeight        .setActive          (isOpen,0);

	 super.setMuiDisable (state);
} // setMuiDisable


/**
 * For phases 0 and 1, refreshes both temperatures and the trip flag before the superclass reports
 * status. Other phases go straight to the superclass.
 */
@Override
protected void camStatus(OutputStream stream, CameraState U_state, int phase) throws SerialControlException {
	RaptorKestrelState state = (RaptorKestrelState)U_state;

	switch (phase) {
	case 0 :
	case 1 : updateCCDTempKestrel (state);			
			 updatePCBTempKestrel (state);
			 updateTempTrig (state);
	}

	super.camStatus (stream,U_state,phase);
}

/** query and set the tempTrip bit based on register 0 */
private void updateTempTrig(RaptorKestrelState state) throws SerialControlException {
	// Bit 0x02 of register 0 becomes tempTrip as 1 or 0. A failed query throws out of this method.
	state.tempTrip = (queryReg (0) & 0x02) != 0 ? 1 : 0 ;
}


/**
 * Handles command 2 (micro-controller reset, returns 100) and command 5 (gain read-back). Any
 * other command does nothing and returns 0.
 */
protected int camCommand(OutputStream stream, CameraState U_state, int cmd) throws SerialControlException {
	RaptorKestrelState state = (RaptorKestrelState)U_state;

	switch (cmd) {
		case 2 :// reset micro-controller
			camCommandMicroResetOsprey (stream,state);
		    return 100 ;
		case 5 :
			// The gain is a 16-bit value, with the high byte in register 3 and the low byte in
			// register 4: 0x01 and 0x2C give 300.
			state.emGain = (queryReg (3)&0xff) << 8 | (queryReg (4)&0xff) ;
	    	return 0;
		default :
			return 0 ;
	}
}


/**
 * Caps the gain and AXC limits, and the state's current values, at the agcMax read by
 * camDownloadID. A widget that is still null is skipped.
 */
protected void setMuiConfiguration (CameraState U_state, boolean updateFlag) {
	RaptorKestrelState state = (RaptorKestrelState)U_state;

    if (ni_emGain != null) {
    	ni_emGain.setConstraintsAndFix (new MoiConstraintLong (0,state.agcMax));
    	state.emGain = Math.min (state.emGain,state.agcMax);
    }
    if (ni_axcLevel != null) {
    	ni_axcLevel.setConstraintsAndFix (new MoiConstraintLong (0,state.agcMax));
    	state.axcLevel = Math.min (state.axcLevel,state.agcMax);
    }
    
}


/**
 * Clamps frame period to [olo, ohi] and exposure to [olo, ohi minus frame overhead], updating both
 * the widgets and the state. In ITR the exposure ceiling is 1000 − 0.1563 = 999.8437 ms.
 */
protected void setMuiConstraints(Object curVar, CameraState U_state) {
	RaptorKestrelState state = (RaptorKestrelState)U_state;

	double
		olo = 0.36258158085569253, 
		ohi = 1000.0, 
		fot = FOT(state);													// frame overhead time


	ni_framePeriod.setConstraintsAndFix(new MoiConstraintDblTime (olo,ohi));
	state.framePeriod = Math.min(ohi, Math.max (olo,state.framePeriod));

	ni_exposure   .setConstraintsAndFix(new MoiConstraintDblTime (olo,ohi-fot));
	state.exposure    = Math.min(ohi-fot, Math.max (olo,state.exposure));

	super.setMuiConstraints (curVar,U_state);
}


/**
 * Settles conflicts after an edit, where curVar is the widget just changed. The edited timing
 * value wins and the other one is adjusted; then gain, AXC level, the auto percentages and the AGC
 * rate are brought into line.
 */
protected void setStateConstraints (Object curVar, CameraState U_state) {
	RaptorKestrelState state = (RaptorKestrelState)U_state;

    double fot  = FOT(state);
/*
 * Exposure plus frame overhead must not exceed the frame period in ITR mode,
 * and must equal it in IWR mode.
 */

	if (state.videoMode==IntX.CC ('t','c')) {							// in ITR mode
	    // ITR example: exposure 50, period 40, overhead 0.1563. Editing exposure raises the period
	    // to 50.1563, while editing anything else trims exposure to 39.8437.
	    if (state.exposure > (state.framePeriod-fot)) {							// want to change exposure boundings
    		if (curVar==ni_exposure)											// if the curVar is exposure
	    		state.framePeriod    = state.exposure + fot;					// change FP, FR
    		else
    			state.exposure = state.framePeriod - fot;						// keep exposure bounded by FP and FOH
	    }
    }
	if (state.videoMode==IntX.CC ('w','c')) {					// in IWR mode				
	    // IWR requires exact equality, so a mismatch is resolved the same way as in ITR even when
	    // exposure is the shorter value.
	    if (state.exposure != (state.framePeriod-fot)) {
    		if (curVar==ni_exposure)
	    		state.framePeriod = state.exposure + fot;
    		else
    			state.exposure = state.framePeriod - fot;
	    }
	}
		state.emGain   = Math.min (state.emGain ,state.agcMax);
		state.axcLevel = Math.min (state.axcLevel,state.agcMax);

	// The two percentages are made to sum to 100. Peak is kept when it was edited; for any other
	// curVar, average is kept.
	if (curVar==ni_autoPeak) {
  		state.autoAve = 100.0 - state.autoPeak;
	} else {
  		state.autoPeak = 100.0 - state.autoAve;
	}

	if(state.agcRateUse==0 && state.videoMode!=IntX.CC ('x','s') ){			// AGC rate not user set & not external trigger mode
      // The rate is one twentieth of the frame rate, with a floor of 1: a 10 ms period gives
      // 1000/10/20 = 5, and a 200 ms period gives 0.25, which becomes 1.
      state.agcRate = Math.max (1,IntX.round(1000.0/state.framePeriod/20.0));  	// derived from the frame rate (1000 / Frame Period)
	}

	super.setStateConstraints (curVar,state);
}


protected void camInit(OutputStream stream, boolean power) throws SerialControlException {
	RaptorKestrelState state = (RaptorKestrelState)this.state;
	// Initialisation, including the power flag, is delegated to camInitOwl640.
	camInitOwl640 (stream,power);
}


protected void camDownloadID(CameraState U_state)  throws SerialControlException {
	RaptorKestrelState state = (RaptorKestrelState)U_state;

	// Temperatures start at 0.0, so a failed read below leaves that value instead of an old one.
	state.pcbTemp = state.ccdTemp = 0.0;
	camDownloadPreclearHawk   (state);
	camDownloadMicroVersionHawk   (state);
	camDownloadFpgaVersionHawk    (state);
	camDownloadSerialOsprey   (state);
	camDownloadFactoryDataOsprey   (state);

    // Cached here so camUploadState can rewrite register 0 while keeping the bits it does not
    // manage.
    initfpgaCtrl = queryReg(0) ;   // register 0 holds the FPGA control bits

    // The AGC maximum comes from register 57 (high byte) and register 58 (low byte). It limits
    // emGain and axcLevel in setMuiConfiguration and setStateConstraints.
    state.agcMax = ((queryReg(57)&0xff)<<8) | (queryReg(58)&0xff) ;

    // Each temperature read is caught on its own, so one failure does not stop the download. The
    // trip-flag read below is not caught and propagates.
    try {
	updateCCDTempKestrel(state) ;
    } catch (SerialControlException throwaway) {
    	// just won't have a valid value
    }
    try {
	updatePCBTempKestrel(state) ;
    } catch (SerialControlException throwaway) {
    	// just won't have a valid value
    }
    updateTempTrig(state) ;

	super.camDownloadID (state);
}


/**
 * Writes only the groups whose fields differ between cur and prev, or every group when prev is
 * null, then returns whatever the superclass upload returns.
 */
protected int camUploadState(OutputStream stream, CameraState U_cur, CameraState U_prev) throws SerialControlException {
	RaptorKestrelState cur  = (RaptorKestrelState)U_cur ;
	RaptorKestrelState prev = (RaptorKestrelState)U_prev;

	// Register 250 options: 0x01 for ITR and 0x10 for max frame period in either live mode, with
	// nothing set for external trigger. ITR with max frame period gives 0x11.
	if (prev==null || cur.videoMode!=prev.videoMode || cur.maxFramePeriod!=prev.maxFramePeriod) {
		int optionsReg = 0 ;			// builds up the value for reg 250

		if (cur.videoMode==IntX.CC ('t','c')) {	// ITR
			optionsReg |= 0x01 | (cur.maxFramePeriod!=0 ? 0x10 : 0);
		}
		
		if (cur.videoMode==IntX.CC ('w','c')) {	// IWR
			optionsReg |= 0x00 | (cur.maxFramePeriod!=0 ? 0x10 : 0);
		}
		
		if (cur.videoMode==IntX.CC ('x','s')) {	// external trigger
			optionsReg |= 0x00;
		}
		sendReg (stream,250, (byte)optionsReg);
	}

    // Upload exposure - 
	if (prev==null || cur.exposure!=prev.exposure) {
		// Exposure in clocks goes most significant byte first to registers 238..241: 10 ms is
		// 800000 = 0x000C3500, sent as 0x00, 0x0C, 0x35, 0x00.
		long numclks = LongX.round(cur.exposure/1000.0 * CLK) ;
    	sendReg (stream,238, (byte)(numclks>>24));
    	sendReg (stream,239, (byte)(numclks>>16));
    	sendReg (stream,240, (byte)(numclks>>8));
    	sendReg (stream,241, (byte)(numclks));
	} 

    // Upload frameperiod -
	if (prev==null || cur.framePeriod!=prev.framePeriod) {
		// Frame period uses the same split into registers 233..236: 20 ms is 1600000 = 0x00186A00.
		long numclks = LongX.round(cur.framePeriod/1000.0 * CLK) ;
        sendReg (stream,233,(byte)(numclks>>24));
        sendReg (stream,234,(byte)(numclks>>16));
        sendReg (stream,235,(byte)(numclks>>8));
        sendReg (stream,236,(byte)(numclks));
	}

	if (prev==null || cur.aoiLeft!=prev.aoiLeft || cur.aoiTop!=prev.aoiTop
								|| cur.aoiWidth!=prev.aoiWidth || cur.aoiHeight!=prev.aoiHeight) {
        // Any AOI change resends only the height, in units of 16 rows: 512 rows is sent as 32.
        sendReg (stream,56,(byte)(cur.aoiHeight/16));				// Programmable AOI   		
	}

	if (prev==null || cur.tecState!=prev.tecState || cur.trigPolarity!=prev.trigPolarity
													   || cur.agcState!=prev.agcState
													   || cur.videoMode!=prev.videoMode
													   || cur.fanControl!=prev.fanControl) {
		// Starts from the cached register 0 so unmanaged bits are preserved. Each managed bit is
		// then set or cleared from the state.
		int hliParam = initfpgaCtrl;
		if (cur.tecState==0)
			hliParam &= ~0x01;				// turn off TE Cooler
		else
			hliParam |=  0x01;				// turn on  TE Cooler

		if (cur.fanControl==0)
			hliParam &= ~0x40;				// turn off fan
		else
			hliParam |=  0x40;				// turn on  fan

		if (cur.videoMode==IntX.CC ('x','s'))
			hliParam |=  0x80;				// asserts External Trigger
		else
			hliParam &= ~0x80;				// de-asserts External Trigger

		// Polarity 0 (the Falling Edge item) sets 0x20. Any other value, such as 0x80 for Rising
		// Edge, clears it.
		if (cur.trigPolarity==0)
			hliParam |=  0x20;				// falling edge
		else
			hliParam &= ~0x20;				// rising edge

		if (cur.agcState==0)
			hliParam &= ~0x02;				// turn off AGC
		else
			hliParam |=  0x02;				// turn on AGC

		sendReg (stream,0,(byte)hliParam);			// TEC, fan, external trigger, trigger polarity and AGC bits
    }


	// When AGC has just been turned off, the gain the camera last used is read into cur.emGain.
	// The gain write below, which runs because agcState changed, then sends that value rather than
	// the old manual one.
	if (stream==null && prev!=null && cur.agcState==0 && prev.agcState!=0) {			// if stream==null and agcState just transitioned off
		cur.emGain = ((queryReg (3)&0xff)<<8 | (queryReg (4)&0xff));							// get emGain
	}


    // Upload TEC SetPoint -
 	if (prev==null || cur.tecState!=prev.tecState
 							|| cur.tecSetpoint!=prev.tecSetpoint) {
		// Converts degrees C to a 12-bit register value and sends the high byte to 0x19 and the
		// low byte to 0x1a. The write also happens on a tecState change even when the setpoint is
		// unchanged.
		int k = setpoint1(cur.tecSetpoint);
        sendReg(stream,0x19,(byte)(k>>8));			// tecSetpoint
        sendReg(stream,0x1a,(byte)(k>>0));
    }

    if (prev==null || cur.preampGain!=prev.preampGain) {
        sendReg(stream,0xdc,(byte)(cur.preampGain));
    }

    if (prev==null || cur.readoutMode!=prev.readoutMode) {
        sendReg(stream,0xfd,(byte)cur.readoutMode);
    }
    // Manual gain is written only while AGC is off. While AGC is on, the gain is left to the
    // camera.
    if ((prev==null || cur.emGain!=prev.emGain || cur.agcState!=prev.agcState) && cur.agcState==0) { 
        sendReg(stream,3,(byte)(cur.emGain>>8));
        sendReg(stream,4,(byte)(cur.emGain>>0));
    }
    if(prev==null || cur.agcRate!=prev.agcRate
    				|| cur.agcSpeed!=prev.agcSpeed
    				|| cur.axcLevel!=prev.axcLevel     
    				|| cur.autoPeak!=prev.autoPeak
    				|| cur.autoAve!=prev.autoAve ) {	
		// Speed goes in the upper nibble of register 55 (5 becomes 0x50). The average percent is
		// scaled to 0..255 for register 53, so 40% gives 102. AXC level is split high and low over
		// registers 43 and 44.
		sendReg(stream,55,(byte)(cur.agcSpeed<<4));
		sendReg(stream,53,(byte)IntX.round(MathX.interpolateYtoX(cur.autoAve, 0D,255D, 0D,100D)));	// 0-100 scale to 0-255 scale
		sendReg(stream,43,(byte)(cur.axcLevel>>8));					// AXC_HI
		sendReg(stream,44,(byte)(cur.axcLevel>>0));					// AXC_LO
		sendReg(stream,52,(byte)cur.agcRate);
    }

	return super.camUploadState (stream,cur,prev);
}

/**
 * Reads registers 0 and 250 for the mode flags, then the timing registers, waits for the camera to
 * settle, and then reads the AOI, readout, preamp, TEC setpoint and AGC registers into state
 * before the superclass reads its share.
 */
protected void camDownloadState(CameraState U_state) throws SerialControlException {
	RaptorKestrelState state = (RaptorKestrelState)U_state;

	int buffer = queryReg (0) ;
	state.fanControl = ((buffer&0x40)!=0?1:0) ;
	state.tecState = ((buffer&0x01)!=0?1:0) ;
    // This is the inverse of the upload: a clear 0x20 bit means rising edge and is stored as the
    // Rising Edge item value 0x80.
    state.trigPolarity = ((buffer&0x20)==0?0x80:0) ;
    state.agcState = ((buffer&0x02)!=0?1:0) ;

    int buffer2 = queryReg (250) ;
    
    // External trigger in register 0 takes precedence over the ITR bit in register 250; with
    // neither set, the mode is IWR. Below, each timing value is rebuilt from four bytes masked
    // with 0xFFL, so a negative byte cannot spread its sign, and is divided by CLK and multiplied
    // by 1000: 800000 counts read back as 10 ms.
    if ((buffer&0x80)!=0)					// External Trigger
    	state.videoMode = IntX.CC ('x','s');
    else		if ((buffer2&0x01)!=0)				
    					state.videoMode = IntX.CC ('t','c');
    					else
    						state.videoMode = IntX.CC ('w','c');

    // max frame rate boolean
    state.maxFramePeriod = ((buffer2&0x10)!=0?1:0) ;
    
    // exposure clks, converted to ms
    state.exposure = ((queryReg (238)&0xFFL)<<24 | (queryReg (239)&0xFFL)<<16
    				| (queryReg (240)&0xFFL)<<8 | (queryReg (241)&0xFFL)) / CLK * 1000.0 ;

    // frame period clks, converted to ms
	state.framePeriod = ((queryReg (233)&0xFFL)<<24 | (queryReg (234)&0xFFL)<<16
					| (queryReg (235)&0xFFL)<<8 | (queryReg (236)&0xFFL)) / CLK * 1000.0;

	// The wait is 500 ms plus one frame period in the live modes, for example 520 ms for a 20 ms
	// period, and 1500 ms in external trigger mode.
	int sleeptime = 500 ;		// wait for the camera to settle
	if ((state.videoMode&0xff)=='c')			// ITR or IWR: add one frame period
		sleeptime = (int)(sleeptime+state.framePeriod);
	else
		sleeptime += 1000;

	// sleep
	long starttime = System.currentTimeMillis() ;
	// Polls the wall clock in 100 ms sleeps and tickles the status panel each time, when that
	// panel exists.
	while ( (starttime+sleeptime) > System.currentTimeMillis() ) {
		rs232.sleep(100);

		if (pan_status!=null)
			pan_status.tickle();
	}
	

    buffer = queryReg(56) & 0xFF;		// AOI Height
    // A stored 0 is read as 8, giving 128 rows. Otherwise the height is the register value times
    // 16.
    if(buffer==0) buffer = 8 ;
    state.aoiHeight = buffer * 16 ;

    state.readoutMode = queryReg(0xfd);

    state.preampGain  = queryReg(0xdc);

    // The setpoint register value comes from register 25 (0x19) high and register 26 (0x1a) low,
    // the same pair camUploadState writes.
    buffer =  (queryReg(25) & 0xff)<<8 ;	// tecSetpoint
	buffer |=  (queryReg(26) & 0xff); 
	state.tecSetpoint = setpoint(buffer);

	state.emGain      = (queryReg(3)&0xff)<<8 | (queryReg(4)&0xff) ;  	// EM Gain
	// Takes the upper nibble of register 55, the inverse of the shift used on upload.
	state.agcSpeed    = (queryReg(55)>>4)&0x0f ;	// upper nibble
	state.agcRate     = (queryReg(52)&0xff) ;
	state.axcLevel    = (queryReg(43)&0xff)<<8 | (queryReg(44)&0xff) ;

    // Only the average is stored in the camera; the peak is derived so that the two sum to 100.
    state.autoAve = MathX.interpolateXtoY((queryReg(53)&0xff),0D,255D, 0D,100D) ;	// convert in 0-255 scale to 0-100 scale
    state.autoPeak = 100.0 - state.autoAve ;

	super.camDownloadState(state);
}


/** Returns the frame overhead time. */
private double FOT(RaptorKestrelState state) {
  // ITR and IWR each have a fixed overhead in ms. Any other mode falls back to the FOT field.
  double answer = FOT ;									// default is 0
  
  if (state.videoMode==IntX.CC ('t','c')) 				// Integrate Then Read
		answer = 0.15630000000000002 ;

  if (state.videoMode==IntX.CC ('w','c')) 				// Integrate While Read
		answer = 0.01295 ;

  return answer ;			// return frame overhead time in ms
}

/**
 * This routine converts from the setpoint register content to deg C setpoint
 */
private double setpoint(int setpointRegContent) {
	// Integer division halves the offset from 0x0fff before the log: 3176 gives (4095−3176)/2 =
	// 459 and about −19.97 C. Values 0x0ffe and 0x0fff give a zero argument and an infinite
	// result.
	return -21.89 * Math.log(( 0x0fff -  setpointRegContent)/2) + 114.2 ;
}

/**
 * input is the tecSetpoint in deg C
 * return result is the number to be stored as two register values, lo and hi byte.
 */
private int setpoint1(double tecsetpoint) {
	// This is the inverse of setpoint without the integer halving: −20 C gives 4095 −
	// 2·e^(134.2/21.89) ≈ 4095 − 919.5, which rounds to 3176 (0x0C68).
	return IntX.round (0x0fff - 2.0 * Math.exp((tecsetpoint-114.2) / -21.89)) ;
}


/**
 * The query, send, register and status overrides route this class's camera traffic to the
 * inherited Owl640, 1280 and Osprey protocol variants.
 */
protected byte[] query_select (byte[] vlds, int nVlds, int timeout, boolean chksum) throws SerialControlException {
	return queryOwl640 (vlds,nVlds,timeout,chksum);
}


protected void send_select (OutputStream stream, byte[] vlds, int timeout, boolean chksum) throws SerialControlException {
	   sendOwl640 (stream,vlds,timeout,chksum);
}


/**
 * Returns a signed byte, which is why callers mask with 0xff before combining bytes.
 */
protected byte queryReg (int r) throws SerialControlException {
	return queryReg1280 (r);
}


/**
 * Only a single byte goes out, so callers shift wider values and send each byte in turn.
 */
protected void sendReg (OutputStream stream,int r, byte B) throws SerialControlException {
	   sendReg1280 (stream,r,B);
}


protected byte querySysStatus () throws SerialControlException {
	return querySysStatusOsprey ();
}

}	// end of className RaptorKestrelControl
