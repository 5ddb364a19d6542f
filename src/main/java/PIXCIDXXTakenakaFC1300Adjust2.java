/*
 * Builds and drives the capture adjustment panel for one Takenaka FC1300 unit. It translates
 * between the trigger and timing widgets, the adjustment state, and packed line counts in the
 * camera card's initialargs words. The constructor loads per-unit state from the shared
 * PIXCIDXXTakenakaFC1300Parms keeper, works on clones, lays out the widgets and the camera control
 * panel, and then calls setHooks. dispose writes the state back to the keeper. widgetsToCamcard
 * encodes integration and off times as counts, and formatToCameraAndWidgets decodes them with the
 * same scaling. setMuiDisable and setMuiConstraints keep the widgets' enabling and limits
 * consistent with the shutter mode, trigger input and submodel.
 */
import java.awt.BorderLayout;
import java.awt.GridBagLayout;
import java.awt.GridBagConstraints;

class PIXCIDXXTakenakaFC1300Adjust2 extends XCAPCaptureAdjust2
														implements MuiInputee {

  /**
   * Per-unit adjustment state, either fresh or cloned from the keeper; dispose stores a clone of
   * it back in the keeper.
   */
  PIXCIDXXTakenakaFC1300State adjstate = null;

  /**
   * Only 2561, 2562 and 2563 are accepted; any other value makes both the constructor and
   * setMuiConstraints throw IllegalArgumentException.
   */
  int submodel;

  MuiListInput lst_shutterMode;
  MuiNumInput ni_integrationtime;
  MuiNumInput ni_framerate;
  MuiNumInput ni_trigerate;
  MuiListInput lst_triggerinput;
  MuiDoxInput dox_mode;
  /**
   * Shows either ni_framerate under key 102 or ni_trigerate under key 116 in one grid cell;
   * setMuiDisable picks between them by trigger input.
   */
  MuiFlip flp_framerate;

  MuiStdBtn btn_std;

  TakenakaFC1300Control pan_camctrl;
  MuiCard card, card0;

  String camtitle;
  /**
   * Built lazily by the btn_std action and reset to null when the dialog reports back through
   * muiAction; it is always read and replaced under the lock on this.
   */
  MuiDialog dlg_info;

  public PIXCIDXXTakenakaFC1300Adjust2(MuiFrame parent, Kpxlib lib, VideoImageObj iobj, ImageVorkerVideo ivide,
																					int argflags, int submodel, String camtitle) {
		super(parent, lib, iobj, ivide, true, argflags);
		this.submodel = submodel;
		this.camtitle = camtitle;

		// Bit 1 of argflags forces fresh camera and adjustment state; otherwise the state left in
		// the keeper by an earlier dispose is reused.
		if((argflags&1) != 0
					|| PIXCIDXXTakenakaFC1300Parms.keeper.camstate[getUnitID()] == null)
			PIXCIDXXTakenakaFC1300Parms.keeper.camstate[getUnitID()] = new TakenakaFC1300State();
		// The panel edits a clone, so the keeper changes only when dispose copies adjstate back.
		if((argflags&1) != 0
					|| PIXCIDXXTakenakaFC1300Parms.keeper.adjstate[getUnitID()] == null)
			captadjparms = adjstate = new PIXCIDXXTakenakaFC1300State();
		else
			captadjparms = adjstate = (PIXCIDXXTakenakaFC1300State)PIXCIDXXTakenakaFC1300Parms.keeper.adjstate[getUnitID()].clone();
		// Bit 4 of argflags forces fresh serial parameters.
		if((argflags&4) != 0
					|| PIXCIDXXTakenakaFC1300Parms.keeper.rs232parm[getUnitID()] == null)
			PIXCIDXXTakenakaFC1300Parms.keeper.rs232parm[getUnitID()] = new RS232SerialControlParms();
		camstate = (TakenakaFC1300State)PIXCIDXXTakenakaFC1300Parms.keeper.camstate[getUnitID()].clone();
		// Line frequency and row count are set after cloning, so any saved values of these fields
		// are overwritten by the submodel's.
		switch(submodel) {
            case 2561:
				adjstate.linefreq = 12400.0;
                adjstate.yDim = 1024;
				break;
            case 2562:
				adjstate.linefreq = 11960.0;
                adjstate.yDim = 779;
                break;
            case 2563:
				adjstate.linefreq = 15730.0;
                adjstate.yDim = 494;
				break;
			default:
				throw new IllegalArgumentException();
		}

		// The control panel gets the cloned camera state and this unit's serial parameters from
		// the keeper; argflags bit 0x40 adds NOSHOWANDTELL.
		super.camctrl = pan_camctrl = new TakenakaFC1300Control(this,
                                        (TakenakaFC1300State)camstate,
                                        PIXCIDXXTakenakaFC1300Parms.keeper.rs232parm[getUnitID()],
                                        camtitle, "", ((argflags & 0x40) != 0 ? CameraControlPanel.NOSHOWANDTELL : 0) | 0x4000);

		MoiFrases mfr = new MoiFrases(getClass());

		// Mirrors the camera state's shutter mode; muiAction forwards changes to the control
		// panel's own list rather than storing them here.
		lst_shutterMode = new MuiListInput(this,
								new RefIntVar(((TakenakaFC1300State)camstate).shutterMode),
										mfr, "Camera Shutter Mode", MuiStyle1.intWidth, true, 32);
		lst_shutterMode.addItem(mfr, "Internal", 'M');
		lst_shutterMode.addItem(mfr, "Async Reset", 'A');
		lst_shutterMode.addItem(mfr, "Pulse Width", 'P');
		lst_shutterMode.fixVar();

		lst_shutterMode.setTip(mfr, "Camera's operating mode; a duplicate of "
				+ "the Shutter Mode control for convenience. See the Takenaka "
				+ "camera's manual for more information.");

		dox_mode = new MuiDoxInput(this,
		        new RefIntVar(adjstate.trigmode), -1, true, 131072);
		dox_mode.add(mfr, "Single Shot", 's', true);
		dox_mode.add(mfr, "Continuous", 'c', true);
		dox_mode.fixVar();
		dox_mode.setTip(mfr, "In camera modes where initiation of each "
				+ "exposure is controlled externally (to the camera), whether "
				+ "the imaging board is to continuously generate periodic exposure pulses.");

		lst_triggerinput = new MuiListInput(this,
		        new RefIntVar(adjstate.triginput),
		        mfr, "Trigger Input", MuiStyle1.intWidth, true, 32);
		lst_triggerinput.addItem(mfr, "None", 'n');
		lst_triggerinput.addItem(mfr, "Rising Edge", '+');
		lst_triggerinput.addItem(mfr, "Falling Edge", '-');
		lst_triggerinput.fixVar();
		lst_triggerinput.setTip(mfr, "In camera modes where initiation of each "
				+ "exposure is controlled externally (to the camera), how each "
				+ "single exposure is to be triggered: By clicking Snap (no "
				+ "external trigger), the rising edge of an external trigger, "
				+ "or the falling edge of an external trigger.");

		// Range and step are given in line periods. At 12400 Hz the minimum is 1/12400, about 80.6
		// microseconds, and each step is 10 lines, about 806 microseconds.
		ni_integrationtime = new MuiNumInput(this, mfr, "Controlled Integration", null,
								new RefDblVar(adjstate.integration),
								new MoiConstraintDblTime(1.0/adjstate.linefreq, 8388608.0/adjstate.linefreq),
								new MoiStrDblTime(102, 3, MuiStyle1.intWidth, 7,
										4, 4), new MoiIncDecDbl(10.0/adjstate.linefreq),
								MuiStyle1.intWidth, -1069481952);
		ni_integrationtime.setTip(mfr, "In camera modes where the duration of "
				+ "each exposure is controlled externally (to the camera) and "
				+ "by the imaging board, the duration of the exposure pulses.");

		// Initial limits come from the state's defaults; setMuiConstraints replaces them once the
		// submodel and camera frame rate are known.
		ni_framerate = new MuiNumInput(this, mfr, "Controlled Frame Rate", null,
                                new RefDblVar(adjstate.framerate),
								new MoiConstraintDblFreq(adjstate.frameratemin, adjstate.frameratemax),
								new MoiStrDblFreq(102, 3, MuiStyle1.intWidth, 0xC0006, 0x40000,
										0x40000), new MoiIncDecDbl(1.0), MuiStyle1.intWidth,
								-1069481952);
		ni_framerate.setTip(mfr, "In camera modes where the initiation of "
				+ "each exposure is controlled externally (to the camera) and "
				+ "where the imaging board is generating periodic exposure "
				+ "pulses, the period, or rate, of the exposure pulses.");

		// Edits the same framerate field as ni_framerate and is shown in its place while an edge
		// trigger is selected.
		ni_trigerate = new MuiNumInput(this, mfr, "Min. Retrigger Period", null,
                                new RefDblVar(adjstate.framerate),
								new MoiConstraintDblFreq(adjstate.frameratemin, adjstate.frameratemax),
								new MoiStrDblFreq(102, 3, MuiStyle1.intWidth, 0xC0060, 0x40,
										0x40000), new MoiIncDecDbl(.1), MuiStyle1.intWidth,
								-1069481952);
		ni_trigerate.setTip(mfr, "The minimum period after application of one "
				+ "trigger during which any additional triggers are ignored.");

		btn_std = new MuiStdBtn(this, 4194304, 64);

		flp_framerate = new MuiFlip();
		flp_framerate.addFlip(102, ni_framerate);
		flp_framerate.addFlip(116, ni_trigerate);

        // Reads the initial widget values into adjstate; the null source makes both rate inputs be
        // read.
        getMuiInput(null);
		setMuiDisable(camstate);

    MuiBoxN trig = new MuiBoxN(mfr, "Trigger", new GridBagLayout(), 3407872);
    AwtX.gridBagAdd(trig, 0, -1, 1, 1, GridBagConstraints.EAST,  lst_shutterMode);
    AwtX.gridBagAdd(trig, 0, -1, 1, 1, GridBagConstraints.EAST,  ni_integrationtime);
    AwtX.gridBagAdd(trig, 0, -1, 1, 1, GridBagConstraints.EAST,  flp_framerate);
    AwtX.gridBagAdd(trig, 0, -1, 1, 1, GridBagConstraints.EAST,  lst_triggerinput);
    AwtX.gridBagAdd(trig, 0, -1, 1, 1, GridBagConstraints.EAST,  dox_mode, MuiStyle.getScaledVerticalInsets(50));
		

    MuiBoxN res = new MuiBoxN(mfr, "Resolution", new GridBagLayout(), 3407872);
    AwtX.gridBagAdd(res, 0, -1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_aoiall, MuiStyle.getScaledVerticalInsets());
    AwtX.gridBagAdd(res, 0, -1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_aoisub);

    card0 = new MuiCard(393216);
    card0.addCard(mfr, "Buf", "Capt Buf", box_bufs);
    card0.addCard(mfr, "Res", "Capt Res", res);
    card0.addCard(mfr, "Trig", "Capt Trig", trig);

    card = new MuiCard(1310720);
    card.addCard(mfr, "Capt", new MuiBox1(mfr, "Capture",
                                    new MuiBorderPanel(null, null, card0, null,
                                                        box_live)));
    card.addCard(mfr, "Preset", pan_saved);

    swingSetLayout(new BorderLayout());
    swingAdd(BorderLayout.WEST, new MuiBox1(iobj != null
    							? lib.modelName(lib.getConfModel(iobj.getUnitID()), true)
    									: lib.getBoardName(), card));
    swingAdd(BorderLayout.CENTER, new MuiBox1(camtitle, new MuiBorderPanel(null, null, pan_camctrl, null,
				new MuiBorderPanel(null, null, new MuiBox1(pan_camctrl.getActivityCanvas()),
				new MuiBox1(btn_std), null))));

		pack();
		setVisible(true);
    super.setHooks();
}

/**
 * Reads the control panel's camera state and serial parameters into the keeper before disposing
 * the panel, and stores a clone of adjstate so later edits don't reach the keeper.
 */
public void dispose() {
	if(pan_camctrl != null) {
		try {
			// If the panel's state is not a TakenakaFC1300State, the ClassCastException is ignored
			// and the keeper keeps its previous camera state.
			PIXCIDXXTakenakaFC1300Parms.keeper.camstate[getUnitID()] = (TakenakaFC1300State)pan_camctrl.getCameraState();
		}
		catch(ClassCastException xx) {
		}
		PIXCIDXXTakenakaFC1300Parms.keeper.rs232parm[getUnitID()] = (RS232SerialControlParms)pan_camctrl.getRS232Parms();
		PIXCIDXXTakenakaFC1300Parms.keeper.adjstate[getUnitID()] = (PIXCIDXXTakenakaFC1300State)adjstate.clone();
	}
	if(pan_camctrl != null) {
		pan_camctrl.dispose();
	}
	super.dispose();
}

public static int getAdjustPanelType() {
	return TYPECAMERACUSTOM;
}

    /**
     * Records which inputs were active and re-derives each one's state from the shutter mode and
     * trigger settings. If any input went from inactive to active, it switches to the Capt and
     * Trig cards. Shutter mode 'M' disables the trigger inputs, and the frame rate is editable
     * only for continuous operation with no trigger input.
     */
    void setMuiDisable(CameraState camstate, Jxcformat aoi,
                        Jpxcamcard cc, Jpxvidmode capt) {
        TakenakaFC1300State cs = (TakenakaFC1300State)camstate;
	boolean online = pan_camctrl.isChannelOpenOrOffline();

	lst_shutterMode.setActive(online, 0);
	boolean occupiedA = ni_integrationtime.getActive();
	boolean occupiedB = ni_framerate.getActive();
	boolean occupiedC = lst_triggerinput.getActive();
	boolean occupiedD = dox_mode.getActive();
	boolean occupiedE = ni_trigerate.getActive();

	ni_integrationtime.setActive(online && cs.shutterMode == 'P', 0);
	ni_framerate.setActive(online && adjstate.trigmode == 'c'
												&& adjstate.triginput == 'n'
												&& cs.shutterMode != 'M', 0);
	lst_triggerinput.setActive(online && cs.shutterMode != 'M', 0);
	dox_mode.setActive(online && cs.shutterMode != 'M', 0);
	// Unlike the other inputs, this one ignores the online state and depends only on whether an
	// edge trigger is chosen.
	ni_trigerate.setActive(adjstate.triginput == '+' || adjstate.triginput == '-', 0);
	flp_framerate.setFlip((adjstate.triginput == '+' || adjstate.triginput == '-')
								? 116 : 102);

	// bring the trigger card forward when a control has just become active
    if((!occupiedA && ni_integrationtime.getActive()) || (!occupiedB && ni_framerate.getActive())
                          || (!occupiedC && lst_triggerinput.getActive())
                          || (!occupiedD && dox_mode.getActive())
                          || (!occupiedE && ni_trigerate.getActive())) {
      // Any IllegalArgumentException from setCard is ignored, so the superclass call below still
      // runs.
      try {
          if(card != null && card0 != null) {
              card.setCard("Capt");
              card0.setCard("Trig");
          }
      }
      catch (IllegalArgumentException xx) {
      }

    }

	super.setMuiDisable(camstate, aoi, cc, capt);
	}

    /**
     * Sets the frame geometry, maximum frame rate and rnl from the submodel and the camera's frame
     * rate and shutter mode. rnl is the lower bound widgetsToCamcard puts on the off-time count.
     * Then it reapplies the rate limits to both rate inputs and clamps adjstate.framerate.
     */
    void setMuiConstraints(CameraState camstate, Jxcformat aoi,
                        Jpxcamcard cc, Jpxvidmode capt) {
        TakenakaFC1300State cs = (TakenakaFC1300State)camstate;

	switch(submodel) {
		case 2561:
			// For 2561 the half-height layout needs both a camera rate of 24 and shutter mode 'M';
			// for 2562 only the rate is checked.
			if(cs.framerate == 24 && cs.shutterMode == 'M') {
				aoi.pxform.ydim = 515;
				aoi.pxform.xaspect = 60;
				aoi.pxform.yaspect = 30;
				aoi.voffset = 0;
				adjstate.frameratemax = 24;
				adjstate.rnl = 522;
			}
			else {
				aoi.pxform.ydim = 1030;
				aoi.pxform.xaspect = 30;
				aoi.pxform.yaspect = 30;
				aoi.voffset = 1;
				adjstate.frameratemax = 12;
				adjstate.rnl = 1044;
			}
			break;
		case 2562:
			if(cs.framerate == 24) {
				aoi.pxform.ydim = 390;
				aoi.pxform.xaspect = 60;
				aoi.pxform.yaspect = 30;
				aoi.hoffset = 77;
				aoi.voffset = 4;
				adjstate.frameratemax = 30;
				adjstate.rnl = 397;
			}
			else {
				aoi.pxform.ydim = 779;
				aoi.pxform.xaspect = 30;
				aoi.pxform.yaspect = 30;
				aoi.hoffset = 77;
				aoi.voffset = 8;
				adjstate.frameratemax = 15;
				adjstate.rnl = 793;
			}
			break;
		case 2563:
            // 2563 leaves aoi untouched and changes only the rate limit and rnl.
            adjstate.frameratemax = 40.0;
            adjstate.rnl = 508;
			break;
        default:
			throw new IllegalArgumentException();
	}
    ni_framerate.setConstraintsAndFix(new MoiConstraintDblFreq(adjstate.frameratemin, adjstate.frameratemax));
    ni_trigerate.setConstraintsAndFix(new MoiConstraintDblFreq(adjstate.frameratemin, adjstate.frameratemax));
    // Clamp example: the state's default framerate of 60 against a maximum of 12 becomes 12.
    adjstate.framerate = Math.min(adjstate.frameratemax, (Math.max(adjstate.frameratemin, adjstate.framerate)));
	}

    /**
     * Copies widget values into adjstate. Both rate inputs write adjstate.framerate: with a null
     * source both are read and ni_trigerate's value wins because it is read last; otherwise only
     * the input that fired is read.
     */
    void getMuiInput(Object srcObj) {
        adjstate.integration = ((RefDbl)ni_integrationtime.getTheVar()).get();
        adjstate.triginput = lst_triggerinput.getTheVar().get();
        adjstate.trigmode = dox_mode.getTheVar().get();
	if(srcObj == null || srcObj == ni_framerate) {
            adjstate.framerate = ((RefDbl)ni_framerate.getTheVar()).get();
	}
	if(srcObj == null || srcObj == ni_trigerate) {
            adjstate.framerate = ((RefDbl)ni_trigerate.getTheVar()).get();
	}
	super.getMuiInput(srcObj);
	}

    /**
     * Pushes adjstate and the camera's shutter mode back into the widgets; both rate inputs get
     * the same framerate.
     */
    void setMuiInput() {
	lst_shutterMode.updateVar(((TakenakaFC1300State)camstate).shutterMode);
        ni_integrationtime.updateVar(adjstate.integration);
        ni_framerate.updateVar(adjstate.framerate);
        ni_trigerate.updateVar(adjstate.framerate);
        lst_triggerinput.updateVar(adjstate.triginput);
        dox_mode.updateVar(adjstate.trigmode);
	super.setMuiInput();
	}

    /**
     * Reverses widgetsToCamcard. The upper 16 bits of word 1 hold the integration count and those
     * of word 0 the off-time count; bit 0x40 selects scaling by 2^(sh+1), with sh in bits 7 to 9.
     * Example: unscaled counts of 124 and 1116 at 12400 Hz give 0.01 s integration and 0.09 s off,
     * so framerate is 1/0.1 = 10 Hz.
     */
    void formatToCameraAndWidgets(CameraState camstate, Jxcformat aoi,
									Jpxcamcard cc, Jpxvidmode capt, Jpxvidparm up) {
	TakenakaFC1300State cs = (TakenakaFC1300State)camstate;

		//	triggering and 'off' times
        adjstate.trigmode = (cc.initialargs[0]&2) == 0 ? 's' : 'c';
	int sc1 = (cc.initialargs[1]>>16) & 0xFFFF;
	int sc0 = (cc.initialargs[0]>>16) & 0xFFFF;
        double tintegration, tframerate;
	if((cc.initialargs[0]&0x40) == 0) { //	simple values
            tintegration = sc1 / adjstate.linefreq;
            tframerate = sc0 / adjstate.linefreq;
	}
	else {								//	scaled values
		int sh = (cc.initialargs[0]&0x380)>>7;
            tintegration = sc1 / adjstate.linefreq * Math.pow(2, sh+1);
            tframerate = sc0 / adjstate.linefreq * Math.pow(2, sh+1);
	}
        adjstate.framerate = 1.0 / (tintegration+tframerate);
        adjstate.integration = tintegration;

	// Bit 0x01 enables edge triggering and bit 0x10 picks the falling edge; with 0x01 clear, 0x10
	// is ignored.
	switch(cc.initialargs[0]&0x11) { //	mask trigger mode
		case 0x00:
		case 0x10:
                adjstate.triginput = 'n';
			break;
		case 0x01:
            adjstate.triginput = '+';
			break;
		case 0x11:
            adjstate.triginput = '-';
			break;
		default:
			break;
		}
	}

    /**
     * Uses the full row count at camera rate 12 and half otherwise, so 1024 rows become 512.
     * Shutter mode 'M' clears the trigger and continuous bits and the integration count; other
     * modes re-encode the current widgets.
     */
    void cameraToFormatAndWidgets(CameraState camstate, Jxcformat aoi,
									Jpxcamcard cc, Jpxvidmode capt, Jpxvidparm up) {
		TakenakaFC1300State cs = (TakenakaFC1300State)camstate;
        if(cs.framerate == 12) {
        	aoi.pxform.ydim = adjstate.yDim;
        }
        else {
        	aoi.pxform.ydim = adjstate.yDim/2;
        }
        // Mode 'A' fixes integration at 0.0001 s before encoding, so that value goes into the
        // card.
        if(cs.shutterMode == 'A') {
               adjstate.integration = .0001;
        }
        if(cs.shutterMode != 'M') {
        	widgetsToCamcard(cs, aoi, cc, null);
        }
        else {
        	adjstate.triginput = 'n';
            adjstate.trigmode =  's';
        	cc.initialargs[0] &= ~0x3;
        	cc.initialargs[1] &= 0xFFFF;
                adjstate.integration = 0;
        }
            camcardToFormat(cs, aoi, cc);
	}

    /**
     * Encodes the widgets into initialargs: timing counts through widgetsToCamcard, trigger input
     * in bits 0x01 and 0x10, and trigger mode in bit 0x02. It then derives the periodic mode. Bits
     * 0x4 and 0x8 of word 0 are always set.
     */
    void widgetsToCameraAndFormat(CameraState camstate, Jxcformat aoi,
                          Jpxcamcard cc, Jpxvidmode capt, Jpxvidparm up, Object srcObj) {
		TakenakaFC1300State cs = (TakenakaFC1300State)camstate;

	cc.initialargs[0] |= 0xC;
	// Editing the integration time resets the rate to its maximum, giving the shortest allowed
	// frame period.
	if(srcObj == ni_integrationtime) //Trigger panel
        adjstate.framerate = adjstate.frameratemax;
	if(cs.shutterMode != 'M') {
        	widgetsToCamcard(cs, aoi, cc, null);
        }
        else {
        	cc.initialargs[1] &= 0xFFFF;
                adjstate.integration = 0;
        }
        switch(adjstate.triginput) {
            case 'n':
		cc.initialargs[0] &= ~1;
                break;
	    case '+':
		cc.initialargs[0] |=  1;
		cc.initialargs[0] &= ~0x10;
                break;
            case '-':
		cc.initialargs[0] |=  1;
		cc.initialargs[0] |= 0x10;
                break;
            default:
                break;
        }
        switch(adjstate.trigmode) {
            case 's':
		cc.initialargs[0] &= ~2;
                break;
            case 'c':
                cc.initialargs[0] |= 2;
                break;
            default:
                break;
            }

        camcardToFormat(cs, aoi, cc);
	}

    /**
     * Picks aoi.pxform.periodic from initialargs: 2 for edge triggering, 1 for continuous mode, 4
     * otherwise. Edge triggering wins when both bits are set, and shutter mode 'M' always yields
     * 1.
     */
    private void camcardToFormat(TakenakaFC1300State cs, Jxcformat aoi, Jpxcamcard cc) {
        if((cc.initialargs[0]&1) != 0 && cs.shutterMode != 'M')
            aoi.pxform.periodic = 2;
        else if((cc.initialargs[0]&2) != 0 && cs.shutterMode != 'M')
            aoi.pxform.periodic = 1;
        else
            aoi.pxform.periodic = 4;
        if(cs.shutterMode == 'M')
            aoi.pxform.periodic = 1;
    }

    /**
     * Converts integration and off time to line counts and packs them into the upper halves of
     * initialargs words 1 and 0. In mode 'M' the integration comes from cs.shutterPeriod divided
     * by 1000. If either count exceeds 65535, both are halved together, and the scale goes into
     * bits 7 to 9 with bit 0x40 set.
     */
    private void widgetsToCamcard(TakenakaFC1300State cs, Jxcformat aoi, Jpxcamcard cc, Object srcObj) {
        double tintegration = adjstate.integration, tframerate = adjstate.framerate;
        if(cs.shutterMode == 'M')
            tintegration = cs.shutterPeriod / 1000.0;

	if(srcObj == ni_integrationtime) { //Trigger panel
		tframerate = adjstate.frameratemax;
		adjstate.framerate = adjstate.frameratemax;
	}
		//	off time between exposures
        tframerate = Math.max(0.0, (1.0/tframerate - tintegration));
	double ctintegration = tintegration * adjstate.linefreq;
	double ctframerate = tframerate * adjstate.linefreq;
		//	halve both counts until they fit in 16 bits
	int sh = -1;
	for(; sh <= 7; sh++) {
		if(ctintegration <= 65535.0 && ctframerate <= 65535.0)
			break;
		ctintegration /= 2.0;
		ctframerate /= 2.0;
	}
        // Twice the ceiling of ten frame periods in seconds: at 10 Hz, 2*ceil(1.0) = 2.
        aoi.timeout = 2*(int)Math.ceil(10.0/adjstate.framerate);
        // The rate is expressed as frames per vbsecs (1000) seconds. For example, 12.5 Hz gives
        // 12500.
        aoi.pxform.vbfields = (int)(adjstate.framerate*1000.0);
        aoi.pxform.vbsecs = 1000;
	// Unscaled counts are raised to at least rnl off lines and 6 integration lines; for example,
	// 1116 off lines stay 1116 against an rnl of 1044.
	if(sh < 0) {
		cc.initialargs[0] &= ~0x40;
		ctframerate = Math.max(adjstate.rnl, ctframerate);
		ctintegration = Math.max(6, ctintegration);
	}
	else {
		cc.initialargs[0] |= 0x40;
		// When the loop ends with sh at 8, one halving is undone so the counts match the 2^8
		// factor the decoder applies for sh 7, and they are capped at 65535.
		if (sh > 7) {
			sh = 7;
			ctintegration = Math.min(ctintegration*2.0, 65535.0);
			ctframerate = Math.min(ctframerate*2.0, 65535.0);
		}
		cc.initialargs[0] = (cc.initialargs[0]&~0x380)
                                             | (sh<<7);
                // Minimums are divided by the same factor so they still stand for rnl and 6 lines:
                // with sh 0 and rnl 1044, the off count is at least 522.
                ctframerate = Math.max(Math.ceil(adjstate.rnl/Math.pow(2,sh+1)),
						ctframerate);
		ctintegration = Math.max(Math.ceil(6/Math.pow(2,sh+1)), ctintegration);
	}
        // Counts are truncated to int and kept at least 1; the lower 16 bits of each word are left
        // as they were.
        cc.initialargs[0] = (cc.initialargs[0]&0xFFFF)
                                     | (Math.max(1, (int)ctframerate)<<16);
	cc.initialargs[1] = (cc.initialargs[1]&0xFFFF)
                                     | (Math.max(1, (int)ctintegration)<<16);
	}

/**
 * Shutter mode changes go to the control panel's own list and action. A closing info dialog clears
 * dlg_info, and btn_std's 4194304 action shows or builds that dialog. Any other input updates
 * adjstate before the superclass handles the event.
 */
public void muiAction(Object muiobj, Object action, Object extra) {
    	if(muiobj == lst_shutterMode) {
        	pan_camctrl.lst_shutterMode.updateVar(lst_shutterMode.getTheVar().get());
        	pan_camctrl.muiAction(pan_camctrl.lst_shutterMode, null);
			return;
        	}

    	synchronized(this) {
			if(muiobj instanceof MuiDialog) {
				if(muiobj == dlg_info) {
		    		dlg_info = null;
		    		return;
		    		}
		    	}
		    	}

	if(muiobj.equals(btn_std)) {
            if(action instanceof Integer) {
		    switch(((Integer)action).intValue()) {
				case 4194304:
		    		synchronized(this) {
			    		if(dlg_info!= null)
			    				dlg_info.setVisible(true);
			    		else
			    			dlg_info = MuiDialog.makeMuiDialog(
							 		   getMuiWindow(), this, camtitle, false,
							  		   new MuiScrollPanel(new TakenakaFC1300Description()));
		    			}
					return;
		    	default:
		    		break;
		    	}
	    	}
	    }


		if(muiobj instanceof MuiInput) {
	    	getMuiInput(muiobj);
		    }

		super.muiAction1(muiobj, action);
	    }

}
