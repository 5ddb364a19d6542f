/*
 * Provides a camera-specific capture adjustment window that keeps three views of one capture setup
 * in step: the trigger and rate widgets, the camera state held by the serial control panel, and
 * the board's video format (the PRINC flag bits and the exsync and prin counts). The constructor
 * loads per-unit state from the shared keeper, either fresh or cloned according to its flags, and
 * builds the widgets. dispose writes that state back to the keeper. formatToCameraAndWidgets,
 * cameraToFormatAndWidgets and widgetsToCameraAndFormat each translate one view into the others,
 * call framemode and then defer to the superclass. setMuiConstraints bounds the frame rate between
 * minfps and maxfps, and two nested classes run white-balance calibration and supply colour
 * presets.
 */
import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.GridBagConstraints;

class PIXCIDXXHanVisionHVDUO5MAdjust2 extends XCAPCaptureAdjustPanel
	implements MuiInputee {
	/**
	 * ni_framerate and ni_trigerate are both bound to adjstate.framerate and share one slot in
	 * flp_framerate, so only one of them is shown at a time.
	 */
	MuiNumInput ni_framerate, ni_exposuretime, ni_trigerate;
	MuiListInput lst_triggerinput;
	MuiListInput lst_camscanmode;
	MuiDoxInput dox_mode;
	MuiFlip flp_framerate;

	HanVisionHVDUO5MControl pan_camctrl;

	/**
	 * Working copy of the adjustment state; the constructor also assigns it to captadjparms, so
	 * the superclass and this class use the same object.
	 */
	PIXCIDXXHanVisionHVDUO5MState adjstate; 
	int submodel;  // copy

	/**
	 * card is the outer card set and card0 the capture sub-set; setMuiDisable switches to their
	 * "Capt" and "Trig" cards by name.
	 */
	MuiCard card, card0;

	public PIXCIDXXHanVisionHVDUO5MAdjust2(
		MuiFrame parent,
		Kpxlib pxlib,
		VideoImageObj imageobj,
		ImageVorkerVideo imagevorker,
		int flags,
		int submodel,
		String fname) {
		super(parent, pxlib, imageobj, imagevorker, true, flags);
		// Flag bit 0x01 discards any saved per-unit state and starts fresh; otherwise a clone of
		// the keeper's copy is used, so edits stay local until dispose stores them back.
		this.submodel = submodel;

		// point local state to appropriate class copy
		if (((flags & 1) != 0)
			|| (PIXCIDXXHanVisionHVDUO5MParms.keeper.adjstate[getUnitID()]
				== null)) {
			captadjparms =
				(adjstate
					= new PIXCIDXXHanVisionHVDUO5MState(
						submodel));
		} else {
			captadjparms =
				(adjstate =
					(PIXCIDXXHanVisionHVDUO5MState)
						PIXCIDXXHanVisionHVDUO5MParms
							.keeper
							.adjstate[getUnitID()]
							.clone());
		}

		// do camstate
		if (((flags & 1) != 0)
			|| (PIXCIDXXHanVisionHVDUO5MParms.keeper.camstate[getUnitID()]
				== null)) {
			PIXCIDXXHanVisionHVDUO5MParms.keeper.camstate[getUnitID()] = new HanVisionHVDUO5MState();
		}

		// Flag bit 0x04 recreates all three serial parameter sets, independently of bit 0x01.
		if (((flags & 4) != 0)
			|| (PIXCIDXXHanVisionHVDUO5MParms.keeper.rs232parm[getUnitID()]
				== null)) {
			PIXCIDXXHanVisionHVDUO5MParms.keeper.rs232parm[getUnitID()] = new RS232SerialControlParms();
		}

		if (((flags & 4) != 0)
			|| (PIXCIDXXHanVisionHVDUO5MParms.keeper.camlinkparm[getUnitID()]
				== null)) {
			PIXCIDXXHanVisionHVDUO5MParms.keeper.camlinkparm[getUnitID()] = new KxclibCamLinkSerialControlParms(imageobj != null);
		}
		
		if (((flags & 4) != 0)
			|| (PIXCIDXXHanVisionHVDUO5MParms.keeper.clserparm[getUnitID()]
				== null)) {
			PIXCIDXXHanVisionHVDUO5MParms.keeper.clserparm[getUnitID()] = new CamLinkCOMSerialControlParms("EPX", 8);
		}

		// The camera state is cloned, so the control panel edits a private copy that dispose later
		// writes back to the keeper.
		camstate =
			(HanVisionHVDUO5MState) (PIXCIDXXHanVisionHVDUO5MParms
				.keeper
				.camstate[getUnitID()]
				.clone());

		// build panels
		camctrl =
			pan_camctrl =
				new HanVisionHVDUO5MControl(
					this,
					(HanVisionHVDUO5MState) camstate,
					(imageobj == null)? (RS232SerialControlParms) PIXCIDXXHanVisionHVDUO5MParms.keeper.clserparm[getUnitID()]: (RS232SerialControlParms) PIXCIDXXHanVisionHVDUO5MParms.keeper.camlinkparm[getUnitID()],
					fname,
					cameraName(submodel),
					"",
					(imageobj == null)? new CamLinkCOMSerialControl("EPX", 8): (SerialControl) new KxclibCamLinkSerialControl(pxlib, getUnitID()), (flags & 0x40) != 0 ? CameraControlPanel.NOSHOWANDTELL : 0);

		MoiFrases frases = new MoiFrases(getClass());

		//Camera's internal scanmode control
		lst_camscanmode = new MuiListInput(this, new RefIntVar(((HanVisionHVDUO5MState) camstate).scanmode), frases, "Camera Scan Mode", MuiStyle1.intWidth, true, 32);
		// The scan mode codes pack three characters via IntX.CCC. The 'sss' and 'rss' codes are
		// the single modes, which are the only ones that enable the trigger controls and a
		// non-trivial rate calculation.
		lst_camscanmode.addItem(frases, "Single Shot Single", IntX.CCC('s', 's', 's'));
		lst_camscanmode.addItem(frases, "Single Shot Cont.", IntX.CCC('s', 's', 'c'));	
		lst_camscanmode.addItem(frases, "Rolling Shut. Single", IntX.CCC('r', 's', 's'));
		lst_camscanmode.addItem(frases, "Rolling Shut. Cont.", IntX.CCC('r', 's', 'c'));
		lst_camscanmode.fixVar();
		lst_camscanmode.setTip(frases, "Camera's operating mode; a duplicate of the Scan Mode control for convenience. See the HanVision camera's manual for more information.");
		
		// trigger input control
		lst_triggerinput = new MuiListInput(this, new RefIntVar(adjstate.triginput), frases, "Trigger Input", MuiStyle1.intWidth, true, 32);
		lst_triggerinput.addItem(frases, "None", 'n');
		lst_triggerinput.addItem(frases, "Rising Edge", '+');
		lst_triggerinput.addItem(frases, "Falling Edge", '-');
		lst_triggerinput.addItem(frases, "Snap Button", 'b');
		lst_triggerinput.fixVar();
		lst_triggerinput.setTip(frases, "In any of the camera's EXSYNC modes, trigger by either: None (implies automatic, continuous, triggering), on the rising edge of the trigger input signal, on the falling edge of the trigger input signal, or by click of the Snap button.");

	
		// build mui inputs: HanVision HVDUO5M
		ni_exposuretime = new MuiNumInput(this, frases, "Controlled Exposure", null, new RefDblVar(adjstate.exposure), new MoiConstraintDblTime(2.0 * ((double) (512)) / adjstate.camclock, ((double) (497))), (MoiStrDbl) new MoiStrDblTime(102, 3, MuiStyle1.intWidth, 7, 2, 2), (MoiIncDec) new MoiIncDecDbl(0.1), MuiStyle1.intWidth, -1069481952);
		ni_exposuretime.setTip(frases, "In camera modes where the duration of each exposure is controlled externally (to the camera) and by the imaging board, the duration of the exposure pulses.");
		
		ni_framerate = new MuiNumInput(this, frases, "Controlled Frame Rate", null, new RefDblVar(adjstate.framerate), new MoiConstraintDblFreq(1E-2, 5.0), (MoiStrDbl) new MoiStrDblFreq(102, 3, MuiStyle1.intWidth, 786438, 1 << 18, 1 << 18), (MoiIncDec) new MoiIncDecDbl(1.0), MuiStyle1.intWidth, -1069481952);
		ni_framerate.setTip(frases, "In camera modes where the initiation of each exposure is controlled externally (to the camera) and where the imaging board is generating periodic exposure pulses, the period, or rate, of the exposure pulses.");
		
		ni_trigerate = new MuiNumInput(this, frases, "Min. Retrigger Period", null, new RefDblVar(adjstate.framerate), new MoiConstraintDblFreq(1E-2, 40.0), (MoiStrDbl) new MoiStrDblFreq(102, 3, MuiStyle1.intWidth, 786528, 1 << 6, 1 << 18), (MoiIncDec) new MoiIncDecDbl(0.1), MuiStyle1.intWidth, -1069481952);
		ni_trigerate.setTip(frases, "The minimum period after application of one trigger during which any additional triggers are ignored.");

		dox_mode = new MuiDoxInput(this, new RefIntVar(adjstate.trigmode), -1, true, 131072);
		dox_mode.add(frases, "Single Shot", 's', true);
		dox_mode.add(frases, "Continuous", 'c', true);
		dox_mode.fixVar();
		dox_mode.setTip(frases, "In camera modes where initiation of each exposure is controlled externally (to the camera), whether the imaging board is to continuously generate periodic exposure pulses.");

		addOrientWidget(frases);

		// build mui flips
		flp_framerate = new MuiFlip();
		// The 'f' slot shows the frame rate input and the 't' slot the retrigger period;
		// setMuiDisable picks the slot from the trigger input.
		flp_framerate.addFlip((int) 'f', ni_framerate);
		flp_framerate.addFlip((int) 't', ni_trigerate);
		
		// get and set Variables in widgets
		getMuiInput(null); // define value range, default case
		setMuiDisable(camstate);

		// layout widgets
		dox_mode.setLayout(new GridLayout(0, 1));
		
		MuiBoxN bxn_trigger = new MuiBoxN(frases, "Trigger", new GridBagLayout(), 3407872);
		AwtX.gridBagAdd(bxn_trigger, 0, -1, 1, 2, GridBagConstraints.EAST, lst_camscanmode);
		AwtX.gridBagAdd(bxn_trigger, 0, -1, 1, 1, GridBagConstraints.EAST, ni_exposuretime);
		AwtX.gridBagAdd(bxn_trigger, 0, -1, 1, 1, GridBagConstraints.EAST, flp_framerate);			 
		AwtX.gridBagAdd(bxn_trigger, 0, -1, 1, 1, GridBagConstraints.EAST, lst_triggerinput);
		AwtX.gridBagAdd(bxn_trigger, 0, -1, 1, 1, GridBagConstraints.EAST, dox_mode, MuiStyle.getScaledVerticalInsets(50));


		MuiBoxN bxn_res = new MuiBoxN(frases, "Resolution", new GridBagLayout(), 3407872);
		AwtX.gridBagAdd(bxn_res, 0, -1, 1, 1, GridBagConstraints.EAST, lst_orient);
		AwtX.gridBagAdd(bxn_res, 0, -1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_aoiall, MuiStyle.getScaledVerticalInsets());
		AwtX.gridBagAdd(bxn_res, 0, -1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_aoisub);
		
		// The card names given here must match the strings that setMuiDisable passes to setCard,
		// or that call throws and the switch is skipped.
		card0 = new MuiCard(393216);
		card0.addCard(frases, "Buf", "Capt Buf", box_bufs);
		card0.addCard(frases, "Res", "Capt Res", bxn_res);
		card0.addCard(frases, "Trig", "Capt Trig", bxn_trigger);
		card = new MuiCard(1310720);
		card.addCard(frases, "Capt", new MuiBox1(frases, "Capture", new MuiBorderPanel(null, null, card0, null, box_live)));
		card.addCard(frases, "Preset", pan_saved);
        // The white-balance panel starts from the keeper's per-unit parameters, and dispose stores
        // a copy of them back.
        pan_whitebalance2 = new WhiteBalancePanel(this, pan_camctrl, pxlib, imageobj, imagevorker, submodel, PIXCIDXXHanVisionHVDUO5MParms.keeper.wbparm[getUnitID()], 277);
		card.addCard(frases, "Clr", "Color", new MuiBox1(frases, "Color & White Balance", pan_whitebalance2));		
		swingSetLayout(new BorderLayout());
		swingAdd("East", new MuiBox1(fname, pan_camctrl));
		swingAdd("Center", new MuiBox1((imageobj == null)? pxlib.getBoardName(): pxlib.modelName(pxlib.getConfModel(imageobj.getUnitID()), true), card));
		pack();
		setVisible(true);

		// Hooks are installed only after the window is packed and shown and all widgets exist.
		super.setHooks();
	}

	/**
	 * Writes the camera state, the matching serial parameters, a clone of adjstate and the
	 * white-balance parameters back to the keeper before releasing the panels, so the next window
	 * for this unit can resume from them.
	 */
	public void dispose() {
		if (pan_camctrl != null) {
			try {
				// A camera state of another type is not stored; the keeper keeps its previous
				// value.
				PIXCIDXXHanVisionHVDUO5MParms.keeper.camstate[getUnitID()] =
					(HanVisionHVDUO5MState) pan_camctrl.getCameraState();
			} catch (ClassCastException e) {
			}

			// Each keeper slot is replaced only when the control panel's parameter object has
			// exactly that slot's class, compared by class name. This way only the serial path
			// that was in use gets updated.
			if (((pan_camctrl.getRS232Parms()).getClass()).getName()
				.equals((((PIXCIDXXHanVisionHVDUO5MParms.keeper.rs232parm[getUnitID()])
					.getClass()).getName()))) {
				PIXCIDXXHanVisionHVDUO5MParms.keeper.rs232parm[getUnitID()] =
					(RS232SerialControlParms) pan_camctrl.getRS232Parms();
			}

			if (((pan_camctrl.getRS232Parms()).getClass()).getName()
				.equals((((PIXCIDXXHanVisionHVDUO5MParms.keeper.camlinkparm[getUnitID()])
					.getClass()).getName()))) {
				PIXCIDXXHanVisionHVDUO5MParms.keeper.camlinkparm[getUnitID()] =
					(KxclibCamLinkSerialControlParms) pan_camctrl.getRS232Parms();
			}
			
			if (((pan_camctrl.getRS232Parms()).getClass()).getName()
				.equals((((PIXCIDXXHanVisionHVDUO5MParms.keeper.clserparm[getUnitID()])
					.getClass()).getName()))) {
				PIXCIDXXHanVisionHVDUO5MParms.keeper.clserparm[getUnitID()] =
					(CamLinkCOMSerialControlParms) pan_camctrl.getRS232Parms();
			}
		
			PIXCIDXXHanVisionHVDUO5MParms.keeper.adjstate[getUnitID()] = (PIXCIDXXHanVisionHVDUO5MState) adjstate.clone();
		}

		if (pan_camctrl != null)
			pan_camctrl.dispose();
		
		if (pan_whitebalance2 != null) {
			PIXCIDXXHanVisionHVDUO5MParms.keeper.wbparm[getUnitID()] = pan_whitebalance2.getParmsCopy();
		}
		super.dispose();
	}

	public static int getAdjustPanelType() {
		return TYPECAMERACUSTOM;
	}

	// get values from MUI conditional on change source
	void getMuiInput(Object changed) {
		adjstate.exposure = ((RefDbl) ni_exposuretime.getTheVar()).get();
		adjstate.triginput = lst_triggerinput.getTheVar().get();
		adjstate.trigmode = dox_mode.getTheVar().get();		
		adjstate.framerate = ((RefDbl) ni_framerate.getTheVar()).get();
		
		if ((changed == null) || (changed == ni_framerate))
			adjstate.framerate = ((RefDbl) ni_framerate.getTheVar()).get();
		if ((changed == null) || (changed == ni_trigerate))
			adjstate.framerate = ((RefDbl) ni_trigerate.getTheVar()).get();
		super.getMuiInput(changed);
	}

	// set values in MUI
	void setMuiInput() {
		lst_camscanmode.updateVar( ((HanVisionHVDUO5MState) camstate).scanmode);
		ni_exposuretime.updateVar(adjstate.exposure);
		ni_framerate.updateVar(adjstate.framerate);
		ni_trigerate.updateVar(adjstate.framerate);
		lst_triggerinput.updateVar(adjstate.triginput);
		dox_mode.updateVar(adjstate.trigmode);
		super.setMuiInput();
	}

	// enable/disable/show/hide
	void setMuiDisable(CameraState camstate, Kpxvidstate vidstate) {
		// The single modes 'sss' and 'rss' enable the trigger mode and trigger input controls. The
		// frame rate also needs trigger input 'n', exposure needs 'sss', and the retrigger period
		// needs an edge trigger ('+' or '-').
		HanVisionHVDUO5MState hanstate = (HanVisionHVDUO5MState) camstate;
		// The scan mode list is usable only while the control panel reports its channel open or
		// offline.
		lst_camscanmode.setActive(pan_camctrl.isChannelOpenOrOffline(), 0);

		// disable/enable/show/hide
		boolean
			olddox_mode = dox_mode.getActive(),
			oldlst_triggerinput = lst_triggerinput.getActive(),
			oldni_framerate = ni_framerate.getActive(),
			oldni_exposuretime = ni_exposuretime.getActive();
		
		dox_mode.setActive((hanstate.scanmode == IntX.CCC('r', 's', 's')) || (hanstate.scanmode == IntX.CCC('s', 's', 's'))   , 0);	
		lst_triggerinput.setActive((hanstate.scanmode == IntX.CCC('r', 's', 's')) || (hanstate.scanmode == IntX.CCC('s', 's', 's')), 0);
		ni_framerate.setActive(((hanstate.scanmode == IntX.CCC('r', 's', 's')) || (hanstate.scanmode == IntX.CCC('s', 's', 's'))) && (adjstate.triginput == (int) 'n'), 0);
		ni_exposuretime.setActive((hanstate.scanmode == IntX.CCC('s', 's', 's')), 0);
		ni_trigerate.setActive(((adjstate.triginput == (int) '+') || (adjstate.triginput == (int) '-')), 0); 
		flp_framerate.setFlip((adjstate.triginput == (int) '+') || (adjstate.triginput == (int) '-') ? (int) 't' : (int) 'f');

		//	flip to Trig card in Card if want to see the framerate-related controls.
		if (((!olddox_mode && dox_mode.getActive()) || (!oldlst_triggerinput && lst_triggerinput.getActive()) || (!oldni_framerate && ni_framerate.getActive()) || (!oldni_exposuretime && ni_exposuretime.getActive()))) {
			try {
				if ((card != null) && (card0 != null)) {
					card.setCard("Capt");
					card0.setCard("Trig");
				}
			} catch (IllegalArgumentException e) {
		}}

		super.setMuiDisable(camstate, vidstate);
	}

	/**
	 * Both rate widgets get the same bounds, and adjstate.framerate is clamped into them. For
	 * example, a maximum of 92.8 fps turns a requested 120 into 92.8.
	 */
	void setMuiConstraints(CameraState camstate, Kpxvidstate vidstate) {
		HanVisionHVDUO5MState isecamstate = (HanVisionHVDUO5MState) camstate;

		double pixelperiod = 2.0 * ((double) (1024)) / adjstate.camclock;
		double minframerate = minfps(vidstate);
		double maxframerate = maxfps(camstate);

		ni_framerate.setConstraintsAndFix(
			new MoiConstraintDblFreq(minframerate, maxframerate));
		ni_trigerate.setConstraintsAndFix(
			new MoiConstraintDblFreq(minframerate, maxframerate));
		adjstate.framerate =
			Math.min(
				maxframerate,
				Math.max(minframerate, adjstate.framerate));

		super.setMuiConstraints(camstate, vidstate);
	}

	void formatToCameraAndWidgets(
		CameraState camstate,
		Kpxvidstate vidstate) {
		HanVisionHVDUO5MState hanstate = (HanVisionHVDUO5MState) camstate;
		
		// set size
		if (vidstate.vidformat.xviddim[1] == hanstate.MAXWIDTH) {
			hanstate.size = 102;
		} else {
			hanstate.size = 118;
		}

		double pixelperiod = 2.0 * ((double) (1024)) / adjstate.camclock;
		
		// The counts are masked to 16 bits because ratecalc stores them in 16-bit fields through a
		// short cast. Values above 32767 come back negative without the mask.
		int PRINC = ((vidstate.xcdxxformat.PRINC & 0xFFFF));
		int exsync = ((vidstate.xcdxxformat.exsync & 0xFFFF));
		int prin = ((vidstate.xcdxxformat.prin & 0xFFFF));
		// Bits 7 to 9 of PRINC select a clock divider of 2 to the power clocksel. For example,
		// PRINC 0x0180 gives clocksel 3, so a period of pixelperiod times (exsync plus prin) is
		// multiplied by 8.
		int clocksel = ((PRINC & (0x0380))>> 7);
		double exsyncPart =  pixelperiod * exsync * (Math.pow(2.0, clocksel));
		double prinPart =  pixelperiod * prin * (Math.pow(2.0, clocksel));
		
		adjstate.framerate = 1.0 / (exsyncPart + prinPart);

		// Only bits 0x01, 0x02 and 0x10 are examined, and all eight values are listed.
		switch (vidstate.xcdxxformat.PRINC & 0x13) {
			case 0x00:
			case 0x10:
				{
					adjstate.triginput = 'b';
					adjstate.trigmode = 's';
					break;
				}
			case 0x01:
			case 0x03:
				{
					adjstate.triginput = '+';
					adjstate.trigmode = 's';
					break;
				}
			case 0x02:
			case 0x12:
				{
					adjstate.triginput = 'n';
					adjstate.trigmode = 'c';
					break;
				}
			case 0x11:
			case 0x13:
				{
					adjstate.triginput = '-';
					adjstate.trigmode = 's';
					break;
				}
		}

		// frame mode 
		framemode(vidstate);
		super.formatToCameraAndWidgets(camstate, vidstate);
	}

	void cameraToFormatAndWidgets(
		CameraState camstate,
		Kpxvidstate vidstate) {
		HanVisionHVDUO5MState hanstate = (HanVisionHVDUO5MState) camstate;

		// Size code 102 selects the camera's full dimensions; any other code is taken as 640 by
		// 480.
		vidstate.vidformat.xviddim[1] =
			(hanstate.size == 102) ? hanstate.MAXWIDTH : 640;
		vidstate.vidformat.yviddim[1] =
			(hanstate.size == 102) ? hanstate.MAXHEIGHT : 480;

		// square pixels please
		vidstate.vidformat.pixelwidth[0] = 1;
		vidstate.vidformat.pixelwidth[1] = 1;
		vidstate.vidformat.pixelheight[0] = 1;
		vidstate.vidformat.pixelheight[1] = 1;

		// Outside the single modes the trigger controls do not apply, so the state is forced to
		// single shot with no input and the two low trigger bits of PRINC are cleared.
		if (((hanstate.scanmode == IntX.CCC('r', 's', 's')) || (hanstate.scanmode == IntX.CCC('s', 's', 's'))) == false) {
			adjstate.trigmode = 's';
			adjstate.triginput = 'n';
			vidstate.xcdxxformat.PRINC &= (~(0x03));
		}
		ratecalc(camstate, vidstate);

		// frame mode
		framemode(vidstate);

		super.cameraToFormatAndWidgets(camstate, vidstate);
	}

	/**
	 * Rebuilds PRINC from scratch out of the trigger settings and recomputes the rate counts.
	 * Single mode with no trigger input is never kept: it becomes continuous if the trigger list
	 * changed, or else uses the Snap button.
	 */
	void widgetsToCameraAndFormat(
		CameraState camstate,
		Kpxvidstate vidstate,
		Object changed) {
		HanVisionHVDUO5MState hanstate = (HanVisionHVDUO5MState) camstate;

		// clear PRINC and prin
		vidstate.xcdxxformat.PRINC &= 0;
		vidstate.xcdxxformat.prin = 0;

		// normalize trigger source and capture modes to avoid useless combinations
		if (adjstate.trigmode == 's' && adjstate.triginput == 'n') {
			if (changed == lst_triggerinput)
				adjstate.trigmode = 'c';
			else
				adjstate.triginput = 'b';
		}

		// Bit 0x02 is set from the trigger mode before the changed-source adjustments below. The
		// switch that follows then sets or clears it again for edge and button inputs.
		if (adjstate.trigmode == 'c')
			vidstate.xcdxxformat.PRINC |= (0x02);
		// Changing the trigger list to a real input forces single shot, and choosing continuous in
		// the mode box forces no input. pxlib must be present for either rule to apply.
		if (changed == lst_triggerinput && pxlib != null && adjstate.triginput != 'n')
			adjstate.trigmode = 's';
		if (changed == dox_mode && pxlib != null	&& adjstate.trigmode == 'c')
				adjstate.triginput = 'n';

		ratecalc(camstate, vidstate);

		switch (adjstate.triginput) {
			// Rising edge leaves PRINC with 0x03 and falling edge with 0x13. The button case
			// clears both low bits, giving 0x00. No input clears only bit 0x01, so a continuous
			// setting remains as 0x02.
			case '+' :
				{
					vidstate.xcdxxformat.PRINC |= (0x02);
					vidstate.xcdxxformat.PRINC |= (0x01);
					vidstate.xcdxxformat.PRINC &= ~(0x10);
					break;
				}
			case '-' :
				{
					vidstate.xcdxxformat.PRINC |= (0x02);
					vidstate.xcdxxformat.PRINC |= (0x01);
					vidstate.xcdxxformat.PRINC |= (0x10);
					break;
				}
			case 'b' :
				{
					vidstate.xcdxxformat.PRINC &= ~(0x01);
					vidstate.xcdxxformat.PRINC &= ~(0x02);
					break;
				}
			case 'n' :
				{
					vidstate.xcdxxformat.PRINC &= ~(0x01);
					break;
				}
		}

		// frame mode 
		framemode(vidstate);

		super.widgetsToCameraAndFormat(camstate, vidstate, changed);
	}

	/**
	 * Converts adjstate.framerate and the exposure time into exsync and prin counts of pixel
	 * periods plus a clock divider, writes them into the format, and stores the rate the counts
	 * actually give back into adjstate.
	 */
	private void ratecalc(CameraState camstate, Kpxvidstate vidstate) {
		HanVisionHVDUO5MState hanstate = (HanVisionHVDUO5MState) camstate;

		// clear clock select, prin and exsync fields
		vidstate.xcdxxformat.PRINC &= (~(0x380));
		vidstate.xcdxxformat.prin &= (~(0xFFFF));
		vidstate.xcdxxformat.EXSYNC &= (~(0x0));
		vidstate.xcdxxformat.exsync &= (~(0xFFFF));

		// Outside the single modes both counts stay at 1 and clocksel at 0.
		double exsync = 1.0;
		double prin = 1.0;
		int clocksel = 0;

		
		if (((hanstate.scanmode  == IntX.CCC('r', 's', 's')) || (hanstate.scanmode == IntX.CCC('s', 's', 's')))) {
			double pixelperiod = 2 * ((double) (1024)) / adjstate.camclock;
			double exptime = 0.01;
			
			// exposure of 0.01 second unless the exposure is controlled
			if (hanstate.scanmode == IntX.CCC('s', 's', 's'))
				exptime = adjstate.exposure / 1000.0;
			// The time left in each frame after the exposure becomes the prin part and is never
			// negative. For example, at 50 fps with a 10 ms exposure, prin covers 10 ms. When the
			// exposure is longer than the frame period, the resulting rate drops to 1 over the
			// exposure time.
			double prinperiod = Math.max(0, 1.0 / adjstate.framerate - exptime);
			exsync = exptime / pixelperiod;
			prin = prinperiod / pixelperiod;
			// The rate is recomputed from the unrounded counts, before they are halved, truncated
			// or raised to 1.
			adjstate.framerate = 1.0 / (pixelperiod * (prin + exsync));
			// Halves both counts and doubles the clock divider until each fits the 16-bit field.
			// The loop stops with clocksel at 7 at most.
			while ((clocksel < 7) && (((((int) exsync) <= (65535)) & ((int) prin) <= (65535))) == false) {
				exsync /= 2.0;
				prin /= 2.0;
				clocksel++;
			}
		
			// If seven halvings still don't fit, clocksel stays at 7, the largest value the field
			// under mask 0x380 holds, and the counts are capped at 65535.
			if (clocksel >= 7) {
				clocksel = 7;
				exsync = Math.min(exsync, (65535));
				prin = Math.min(prin, (65535));
			}
		}
		
		// Each count is at least 1, so no field is written as zero.
		prin = Math.max(prin, 1.0);
		exsync = Math.max(exsync, 1.0);
		vidstate.xcdxxformat.exsync = (short) ((int) exsync);
		vidstate.xcdxxformat.prin = (short) ((int) prin);
		vidstate.xcdxxformat.PRINC |= (clocksel << 7);

		// rational framerate
		vidstate.vidformat.is.framerate =
			IntX.doubleToRatio(adjstate.framerate, 1 << (30), 0);
	}

	/**
	 * Picks fieldperiodicity from the scan mode, PRINC and trigger mode. Non-single modes give 1,
	 * edge trigger with continuous mode gives 8, edge trigger with single shot gives 2, low bits
	 * 0x02 give 1, and 0x00 gives 4. Other combinations leave the value unchanged. It reads the
	 * panel's camstate field, not a parameter.
	 */
	private void framemode(Kpxvidstate vidstate) {
		HanVisionHVDUO5MState hanstate = (HanVisionHVDUO5MState) camstate;

		if (((hanstate.scanmode	== IntX.CCC('r', 's', 's')) || (hanstate.scanmode == IntX.CCC('s', 's', 's'))) == false) {
			vidstate.vidformat.is.fieldperiodicity = 1;
		} else if (((vidstate.xcdxxformat.PRINC & 0x1) == 1) && (adjstate.trigmode == 'c') && ((hanstate.scanmode == IntX.CCC('r', 's', 's')) || (hanstate.scanmode == IntX.CCC('s', 's', 's')))) {
			vidstate.vidformat.is.fieldperiodicity = 8;
		} else if (((vidstate.xcdxxformat.PRINC & 0x1) == 1) && (adjstate.trigmode == 's') && ((hanstate.scanmode == IntX.CCC('r', 's', 's')) || (hanstate.scanmode == IntX.CCC('s', 's', 's')))) {
			vidstate.vidformat.is.fieldperiodicity = 2;
		} else if (
			((vidstate.xcdxxformat.PRINC & 0x3) == 2)
				&& ((hanstate.scanmode			== IntX.CCC('r', 's', 's')) || (hanstate.scanmode == IntX.CCC('s', 's', 's')))) {
			vidstate.vidformat.is.fieldperiodicity = 1;
		} else if (((vidstate.xcdxxformat.PRINC & 0x3) == 0) && ((hanstate.scanmode == IntX.CCC('r', 's', 's')) || (hanstate.scanmode == IntX.CCC('s', 's', 's')))) {
			vidstate.vidformat.is.fieldperiodicity = 4;
		}
	}

	/**
	 * Builds the shortest frame period in seconds from 170 ns plus 50 µs overhead and the
	 * exposures, which are in milliseconds. In 'sss' the controlled exposure plus Tfetw is added.
	 * With it at 10 ms, T is about 10.78 ms, or roughly 92.8 fps.
	 */
	private double maxfps(CameraState camstate) {
		HanVisionHVDUO5MState hanstate = (HanVisionHVDUO5MState) camstate;

		int Tfetw = 725; // microseconds 
		int Toverhead = 50; // microseconds
		int Tread = 50; // microseconds 

		double T = 170 * 1.0E-9 + Toverhead * 1.0E-6; // always

		// In rolling-shutter single mode the camera state's own exposure, in milliseconds, is
		// added. For example, 5 ms gives T of about 5.05 ms, or roughly 198 fps. In modes that add
		// nothing, T stays at 50.17 microseconds, about 19932 fps.
		if (hanstate.scanmode == IntX.CCC('r', 's', 's')) {
			// rolling shutter single
			T = T + hanstate.exposure / 1.0E3;
		}
		
		if (hanstate.scanmode == IntX.CCC('s', 's', 's')) {
			// single shot single, controlled exposure
			T = T + ((adjstate.exposure / 1.0E3) + Tfetw * 1.0E-6);
		}
		
		return 1.0 / (T);
	}

	/**
	 * Returns the slowest rate the format can encode. It takes the current exsync part at the
	 * current divider and adds the largest prin count, 65535, at the largest divider, 128.
	 */
	private double minfps(Kpxvidstate vidstate) {

		HanVisionHVDUO5MState hanstate = (HanVisionHVDUO5MState) camstate;
		double pixelperiod = 2.0 * ((double) (1024)) / adjstate.camclock;

		return 1.0
			/ (pixelperiod * ((double) ((vidstate.xcdxxformat.exsync & 0xFFFF)) * Math.pow(2.0, (((vidstate.xcdxxformat.PRINC & 0x380) >> 7))))
				+ pixelperiod * (Math.pow(2.0, 16.0) - 1.0) * Math.pow(2.0, 7.0)
			);
	}

	/**
	 * A scan mode change is handed to the control panel's own scan mode list and action, then
	 * returns without reading the other inputs. Any other input is read into adjstate before the
	 * superclass handles the action.
	 */
	public void muiAction(Object source, Object parm, Object extra) {
		if (source == lst_camscanmode) {
			pan_camctrl.lst_scanmode.updateVar(lst_camscanmode.getTheVar().get());
			pan_camctrl.muiAction(pan_camctrl.lst_scanmode, null);
			return;
		}
	
		if ((source instanceof MuiInput) == true)
			getMuiInput(source);
		super.muiAction1(source, parm);
	}

	/** Returns camera name string. */
	private String cameraName(int submodel) {
		// Submodel 9731 gives "HVDUO5" and 9732 gives "HVDUO3"; any other submodel gives an empty
		// name.
		switch (submodel) {

			case 9731 :
				return ("HVDUO5");
			case 9732 :
				return ("HVDUO3");
			default :
				return ("");
		}
	}

	/**
	 * Background thread that runs camera white calibration. It takes the white-balance panel from
	 * adjustpanel and the dialog title from pan_adjust, and disables the given button while it
	 * runs.
	 */
	static class WhiteBalance extends Thread {
		PIXCIDXXHanVisionHVDUO5MAdjust2 s;
		HanVisionHVDUO5MState camState;
		VideoImageObj imageobj;
		ImageVorkerVideo imagevorker;
		HanVisionHVDUO5MControl camCtrl;
		MuiButton btn;
		Jpxabort abort;
		private final PIXCIDXXHanVisionHVDUO5MAdjust2 adjustpanel;

		public WhiteBalance(
			PIXCIDXXHanVisionHVDUO5MAdjust2 adjustpanel,
			PIXCIDXXHanVisionHVDUO5MAdjust2 pan_adjust,
			VideoImageObj imageobj,
			ImageVorkerVideo imagevorker,
			HanVisionHVDUO5MControl cntl,
			MuiButton btn,
			Jpxabort abort) {
			super(MuiSystem.theProcessThreadGroup(), null, MuiSystem.theThreadNamePrefix + "-" + "PIXCIDXXHanVisionHVDUO5MAdjust2.WhiteBalance");
			this.adjustpanel = adjustpanel;
			s = pan_adjust;
			camCtrl = cntl;
			this.imageobj = imageobj;
			this.imagevorker = imagevorker;
			// The camera state is held as the control's own object, not a copy.
			camState = cntl.getState(); // reference
			this.btn = btn;
			this.abort = abort;
		}

		/**
		 * Processing is ended and the button is re-enabled in finally, so a failed calibration
		 * does not leave the button disabled.
		 */
		public void run() {
			try {
				if (abort != null)
					abort.startProcessing(MuiDialog.parentMuiWindowOf(s) != null? MuiDialog.parentMuiWindowOf(s).getTitle(): null);
				if (btn != null)
					btn.setActive(false, 1);

				// calibrate on the center third of the image
				Jpxywindow vr = imageobj.getImdim();
				// nwx and nwy are computed before sex and sey are overwritten, since both use the
				// old values. For example, sex 1920 gives nwx 640 and sex 1280.
				vr.nwx = 1 * vr.sex / 3;
				vr.sex = 2 * vr.sex / 3;
				vr.nwy = 1 * vr.sey / 3;
				vr.sey = 2 * vr.sey / 3;
				((WhiteBalancePanel) adjustpanel.pan_whitebalance2).cameraWhiteCalibrate(imageobj, abort, vr, camCtrl, 0);

			} finally {
				if (abort != null)
					abort.endProcessing();
				if (btn != null)
					btn.setActive(true, 0);
			}
		}
	}

	/**
	 * White-balance panel for this camera. It offers one square mode, "N/A", and adds a hint about
	 * the camera's matrix controls and its own colour help text.
	 */
	static class WhiteBalancePanel extends PIXCIDXXWhiteBalance3Panel {
		protected int submodel;
		public WhiteBalancePanel(
			PIXCIDXXHanVisionHVDUO5MAdjust2 adjustpanel,
			CameraControlPanel pan_camctrl,
			Kpxlib pxlib,
			VideoImageObj imageobj,
			ImageVorkerVideo imagevorker,
			int submodel,
			PIXCIDXXWhiteBalanceParms parms,
			int flags) {
			super(pan_camctrl, pxlib, imageobj, imagevorker, parms, flags);
			this.submodel = submodel;
		}

		protected String nameOfStdFilter() {
			return null;
		}

		protected String[] _sqmodes() {
			return new String[] {
				"N/A"
			};
		}

		protected int _nsqmodes() {
			return 1;
		}

		/**
		 * The hint is wrapped to the width of an integer field plus a list arrow, then placed in a
		 * scroll panel three hint lines high below the standard controls.
		 */
		protected void buildModePanel() {
			super.buildModePanel();

			MoiFrases frases = new MoiFrases(getClass());

			MuiPanel pan = new MuiPanel(new GridBagLayout());
			Dimension dim = MuiStyle.getFieldSize(MuiStyle1.intWidth, MuiStyle.hintFont());

			Frase fhint =
				frases.fhint(
					"Note: If 'Uncorrected', the camera's raw XYZ matrix controls are available. "
						+ "Otherwise, the camera's XYZ and EEPROM controls are disabled, "
						+ "and color correction is selected here.");
			Frase[] flines =
				Frase.roff(MuiStyle.hintFont(), dim.width + WinPeer.listboxArrowWidth, fhint);

			for (int i = 0; i < flines.length; i++) {
				MuiLabel lab = new MuiLabel(flines[i], MuiStyle.hintFont());
				AwtX.gridBagAdd(pan, 0, -1, 1, 1, GridBagConstraints.EAST, lab);
			}

			AwtX.gridBagAdd(
				pan_std,
				0,
				-1,
				1,
				1,
				GridBagConstraints.EAST,
				GridBagConstraints.HORIZONTAL,
				new MuiScrollPanel(pan, 0, new Dimension(0, 3 * dim.height)),
				MuiStyle.getScaledVerticalInsets(50));
		}

		// over-ride super.colorBalanceHelp with best for HVDUO5M

		protected void colorBalanceHelp(MuiFrame parent, Frase label, String pidix) {
			MoiFrases frases = new MoiFrases(getClass());

			Frase fhint =
				frases.ftext(
					"For most common illumination conditions:\n"
					+ "a) Select a one of the pre-defined correlated color temperatures, either based on best appearance, "
					+ "or matching the color temperature of the current illumination,\n"
					+ "b) Point camera at white target, but preferably a target not using fluorescent brighteners, and do 'Adjust White Balance'.\n"
					+ "c) Optionally adjust the Saturation and/or Brightness.The 'Advanced Color Space Calibration' is not needed.");
			Frase[] flines =
				Frase.roff(MuiStyle.largeLabelFont(), MuiAWT.screenSize.width / 2, fhint);
			Frase fhint2 =
				frases.ftext(
					"For special illumination condition: " + "Do 'Advanced Color Space Calibration' " + "and then 'Adjust White Balance'.");
			Frase[] flines2 =
				Frase.roff(MuiStyle.largeLabelFont(), MuiAWT.screenSize.width / 2, fhint2);

			new MuiMesgDialog(parent, label, pidix, Frase.build(flines, 1, flines2), MuiStyle.largeLabelFont());
		}

		/**
		 * The triplet packs cmode<<16, qmode<<8 and fmode, and -1 means no such entry. Even and odd
		 * cases share white references; the odd ones also enable color space mode 1.
		 */
		protected boolean enumModeParms(int index, PIXCIDXXWhiteBalanceParms.WBC wbc) {
			int triplet = indexToTriplet(index);
			if (triplet == -1)
				return false;

			int cmode = (triplet >> 16) & 0xFF;
			int qmode = (triplet >> 8) & 0xFF;
			int fmode = (triplet >> 0) & 0xFF;

			wbc.vidimage = new Kpxvidimage();

			// The index combines cmode and qmode using _ncqmodes(). Pairs 2-3, 4-5 and 6-7 share
			// one set of bright references and targets, with gamma 700 and white-balance mode 3.
			// Index 0 and unknown indexes get the plain setup with gamma 1000.
			switch ((cmode * _ncqmodes()) + qmode) {
				case 0 :
				default :
					{
						wbc.vidimage.cs.mode = 0;
						wbc.vidimage.cs.order = 1;
						wbc.vidimage.wb.mode = 0;
						wbc.vidimage.wb.gamma[0][0] = 1000;
						wbc.saturation = 100;
						break;
					}

				case 2 :
				case 3 :
					{
						wbc.vidimage.wb.brightreference[0][0] = (3561);
						wbc.vidimage.wb.brightreference[0][1] = (4345);
						wbc.vidimage.wb.brightreference[0][2] = (4001); 
						wbc.vidimage.wb.brighttarget[0][0] = (4088);
						wbc.vidimage.wb.brighttarget[0][1] = (4056);
						wbc.vidimage.wb.brighttarget[0][2] = (4120);
						wbc.vidimage.wb.darkreference[0][0] = (0);
						wbc.vidimage.wb.gamma[0][0] = (700);
						wbc.saturation = 100;
						wbc.vidimage.cs.mode = 0;
						wbc.vidimage.cs.order = 1;
						wbc.vidimage.wb.mode = 3;
						break;
					}

				case 4 :
				case 5 :
					{
						wbc.vidimage.wb.brightreference[0][0] = (3486);
						wbc.vidimage.wb.brightreference[0][1] = (4500);
						wbc.vidimage.wb.brightreference[0][2] = (3687);
						wbc.vidimage.wb.brighttarget[0][0] = (4074);
						wbc.vidimage.wb.brighttarget[0][1] = (4106);
						wbc.vidimage.wb.brighttarget[0][2] = (4170);
						wbc.vidimage.wb.darkreference[0][0] = (0);
						wbc.vidimage.wb.gamma[0][0] = (700);
						wbc.saturation = 100;
						wbc.vidimage.cs.mode = 0;
						wbc.vidimage.cs.order = 1;
						wbc.vidimage.wb.mode = 3;
						break;
					}

				case 6 :
				case 7 :
					{
						wbc.vidimage.wb.brightreference[0][0] = (4192);
						wbc.vidimage.wb.brightreference[0][1] = (4131);
						wbc.vidimage.wb.brightreference[0][2] = (3658);
						wbc.vidimage.wb.brighttarget[0][0] = (4080);
						wbc.vidimage.wb.brighttarget[0][1] = (4112);
						wbc.vidimage.wb.brighttarget[0][2] = (4048);
						wbc.vidimage.wb.darkreference[0][0] = (0);
						wbc.vidimage.wb.gamma[0][0] = (700);
						wbc.saturation = 100;
						wbc.vidimage.cs.mode = 0;
						wbc.vidimage.cs.order = 1;
						wbc.vidimage.wb.mode = 3;
						break;
					}
			}

			// The odd indexes switch on colour space mode 1 with an identity ccintorgb. They also
			// scale the first bright reference and target by 1.1, so for index 3, 3561 becomes
			// 3917 and 4088 becomes 4497.
			switch ((cmode * _ncqmodes()) + qmode) {
				case 3 :
				case 5 :
				case 7 :
					{
						// identity matrices
						wbc.ccintorgb[1][1] = 1.0;
						wbc.ccintorgb[1][2] = 0.0;
						wbc.ccintorgb[1][3] = 0.0;
						wbc.ccintorgb[1][4] = 0.0;
						wbc.ccintorgb[2][1] = 0.0;
						wbc.ccintorgb[2][2] = 1.0;
						wbc.ccintorgb[2][3] = 0.0;
						wbc.ccintorgb[2][4] = 0.0;
						wbc.ccintorgb[3][1] = 0.0;
						wbc.ccintorgb[3][2] = 0.0;
						wbc.ccintorgb[3][3] = 1.0;
						wbc.ccintorgb[3][4] = 0.0;

						wbc.vidimage.cs.mode = 1;
						wbc.vidimage.wb.brightreference[0][0] = (IntX.round(wbc.vidimage.wb.brightreference[0][0] * 1.1));
						wbc.vidimage.wb.brighttarget[0][0] = (IntX.round(wbc.vidimage.wb.brighttarget[0][0] * 1.1));
						break;
					}

				default :
					break;
			}

			// With colour space mode 0, ccintorgb is reset to identity. Otherwise, when saturation
			// is 100, ccintorgb and csintorgb are passed to LinearAlgebra.copy.
			if (wbc.vidimage.cs.mode == 0)
				PIXCIDXXWhiteBalance2Panel.setIdentity(wbc.ccintorgb);
			else if (wbc.saturation != 100)
				PIXCIDXXWhiteBalance2Panel.setIdentity(wbc.ccintorgb);
			else
				LinearAlgebra.copy(wbc.ccintorgb, wbc.csintorgb);

			// Rows 0 and 1 receive the row-0 values set above, and gamma and dark reference also
			// spread channel 0 to all three channels. In the default case, for instance, every
			// gamma entry becomes 1000. For row 0 the bright copies are self-assignments.
			for (int j = 0; j < 2; j++) {
				wbc.vidimage.wb.gamma[j][2] =
					wbc.vidimage.wb.gamma[j][1] =
						wbc.vidimage.wb.gamma[j][0] =
							wbc.vidimage.wb.gamma[0][0];
				wbc.vidimage.wb.darkreference[j][2] =
					wbc.vidimage.wb.darkreference[j][1] =
						wbc.vidimage.wb.darkreference[j][0] =
							wbc.vidimage.wb.darkreference[0][0];
				wbc.vidimage.wb.brighttarget[j][0] = wbc.vidimage.wb.brighttarget[0][0];
				wbc.vidimage.wb.brighttarget[j][1] = wbc.vidimage.wb.brighttarget[0][1];
				wbc.vidimage.wb.brighttarget[j][2] = wbc.vidimage.wb.brighttarget[0][2];
				wbc.vidimage.wb.brightreference[j][0] = wbc.vidimage.wb.brightreference[0][0];
				wbc.vidimage.wb.brightreference[j][1] = wbc.vidimage.wb.brightreference[0][1];
				wbc.vidimage.wb.brightreference[j][2] = wbc.vidimage.wb.brightreference[0][2];
			}
			
			return true;
		}
	}
}
