/*
 * Edits capture-timing settings for one imaging-board unit and moves them between panel widgets, a
 * camera control panel's state and the board's packed words in cam.initialargs. Per-unit settings
 * live in PIXCIDXXPulnixTMC1000Parms.keeper: the constructor works on clones of them and dispose
 * writes them back. formatToCameraAndWidgets, cameraToFormatAndWidgets and
 * widgetsToCameraAndFormat each end in framemode, and the latter two first call ratecalc to repack
 * exposure and readout counts. getMuiInput and setMuiInput copy between widgets and adjstate,
 * while setMuiDisable and setConstraints enable and bound the widgets by shutter mode and
 * submodel.
 */
import java.awt.BorderLayout;
import java.awt.GridBagLayout;
import java.awt.GridBagConstraints;

class PIXCIDXXPulnixTMC1000Adjust2
	extends XCAPCaptureAdjust2
	implements MuiInputee
{
	/**
	 * Working copy of this unit's saved adjust state; it is copied back to the keeper only in
	 * dispose.
	 */
	PIXCIDXXPulnixTMC1000State adjstate = null;
	PulnixTMC1000Control pan_camctrl;
	int model, submodel;

	public PIXCIDXXPulnixTMC1000Adjust2 (
		MuiFrame fm,
		Kpxlib	kpx,
		VideoImageObj	vimg,
		ImageVorkerVideo ivw,
		int flags,
		int model,
		int submodel,
		String title)
	{
		super (fm, kpx, vimg, ivw, true, flags);

		this.submodel = submodel;
		this.model = model;

		// Flag bit 0x1 forces fresh defaults for both the camera state and the adjust state, even
		// when saved ones exist.
		if ((flags & 1) != 0 ||
		    PIXCIDXXPulnixTMC1000Parms.keeper.camstate [getUnitID()] == null)
		{
			PIXCIDXXPulnixTMC1000Parms.keeper.camstate [getUnitID()] =
				 	new PulnixTMC1000State ();
		}
		if ((flags & 1) != 0 ||
		    PIXCIDXXPulnixTMC1000Parms.keeper.adjstate [getUnitID()] == null)
		{
			captadjparms =
				adjstate =
				new PIXCIDXXPulnixTMC1000State ();
		}
		else
		{
			// Cloned so that edits in an open panel do not change the saved copy until dispose.
			captadjparms =
				adjstate =
				(PIXCIDXXPulnixTMC1000State)
				PIXCIDXXPulnixTMC1000Parms.keeper.adjstate [getUnitID()].clone ();
		}
		// Flag bit 0x4 independently resets all three serial-parameter slots.
		if ((flags & 4) != 0 ||
		    PIXCIDXXPulnixTMC1000Parms.keeper.rs232parm [getUnitID()] == null)
		{
			PIXCIDXXPulnixTMC1000Parms.keeper.rs232parm [getUnitID()] =
				 new RS232SerialControlParms ();
		}
		if ((flags & 4) != 0 ||
		    PIXCIDXXPulnixTMC1000Parms.keeper.camlinkparm [getUnitID()] == null)
		{
			PIXCIDXXPulnixTMC1000Parms.keeper.camlinkparm [getUnitID()] =
				 new KxclibCamLinkSerialControlParms (vimg != null);
		}
		if ((flags & 4) != 0 ||
		    PIXCIDXXPulnixTMC1000Parms.keeper.clserparm [getUnitID()] == null)
		{
			PIXCIDXXPulnixTMC1000Parms.keeper.clserparm [getUnitID()] =
				 new CamLinkCOMSerialControlParms ("EPX", 8);
		}
		// The control panel gets a clone, so the keeper's camera state is only replaced in
		// dispose.
		camstate = (PulnixTMC1000State)
			PIXCIDXXPulnixTMC1000Parms.keeper.camstate [getUnitID()].clone ();

		camctrl =
		pan_camctrl =
			new PulnixTMC1000Control (this,
				 (PulnixTMC1000State)camstate,
				 PIXCIDXXPulnixTMC1000Parms.keeper.camlinkparm [getUnitID()],
				 title, "TMC1000",
				 new KxclibCamLinkSerialControl (
				 kpx, vimg != null ? vimg.getUnitID () : 0), (flags & 0x40) != 0 ? CameraControlPanel.NOSHOWANDTELL : 0);

		MoiFrases fra = new MoiFrases (getClass ());

		lst_triggermode =
			new MuiListInput (this, new RefIntVar (adjstate.videomode), fra,
				"Trigger Mode", MuiStyle1.intWidth, true, 32);
		lst_triggermode.addItem (fra, "Normal", 'n');
		lst_triggermode.addItem (fra, "Asynchronous", 'a');
		lst_triggermode.addItem (fra, "Integrating", 'i');
		lst_triggermode.fixVar ();

		dox_mode =
			new MuiDoxInput (this,
				new RefIntVar (adjstate.trigmode),
				-1, true, 131072);
		dox_mode.add (fra, "Single Shot", 's', true);
		dox_mode.add (fra, "Continuous", 'c', true);
		dox_mode.fixVar ();
		dox_mode.setTip (fra, "In camera modes where "+
			"initiation of each exposure is controlled externally (to the camera), "+
			"whether the imaging board is to continuously generate periodic exposure "+
			"pulses.");

		lst_triggerinput =
			new MuiListInput (this,new RefIntVar (adjstate.triginput), fra,
				"Trigger Input", MuiStyle1.intWidth,true,32);
		lst_triggerinput.addItem (fra, "None", 'n');
		lst_triggerinput.addItem (fra, "Rising Edge", '+');
		lst_triggerinput.addItem (fra, "Falling Edge", '-');
		lst_triggerinput.fixVar ();
 		lst_triggerinput.setTip (fra, "In camera modes where "+
 			"initiation of each exposure is controlled externally "+
 			"(to the camera), how each single exposure is to be triggered: "+
 			"By clicking Snap (no external trigger), "+
			"the rising edge of an external trigger, "+
			"or the falling edge of an external trigger.");

		ni_exposure =
			new MuiNumInput (this,fra, "Controlled Exposure", null,
			new RefDblVar (adjstate.exposure),
			new MoiConstraintDblTime (
				0.03279763857002296,
				Math.pow (2., 16.) * Math.pow (2., 7.) * 1.0 / 30.49),
			new MoiStrDblTime (102,3,MuiStyle1.intWidth,
				7, 2, 2),
			new MoiIncDecDbl (1.0), MuiStyle1.intWidth,
				-1069481952);
		ni_exposure.setTip (fra, "In camera modes where "+
 			"the duration of each exposure is controlled externally "+
 			"(to the camera) and by the imaging board, "+
 			"the duration of the exposure pulses.");

		ni_framerate =
			new MuiNumInput (this,fra, "Controlled Frame Rate", null,
			new RefDblVar (adjstate.framerate),
			new MoiConstraintDblFreq (5.e-3,
				15.),
			new MoiStrDblFreq (102,3,MuiStyle1.intWidth,
				786438, 262144, 262144),
			new MoiIncDecDbl (1.0),MuiStyle1.intWidth,
				-1069481952);
		ni_framerate.setTip (fra, "In camera modes where "+
 			"the initiation of each exposure is controlled externally "+
 			"(to the camera) and where the imaging board is generating "+
 			"periodic exposure pulses, "+
 			"the period, or rate, of the exposure pulses.");

		// Shares adjstate.framerate with ni_framerate; flp_framerate below shows only one of the
		// two at a time.
		ni_trigerate =
			new MuiNumInput (this,fra, "Min. Retrigger Period", null,
			new RefDblVar (adjstate.framerate),
			new MoiConstraintDblFreq (5.e-3,
				15.),
			new MoiStrDblFreq (102,3,MuiStyle1.intWidth,
				786528, 64, 262144),
			new MoiIncDecDbl (1.0),MuiStyle1.intWidth,
				-1069481952);
		ni_trigerate.setTip (fra, "The minimum "+
 			"period after application of one trigger "+
 			"during which any additional triggers are ignored.");

		flp_framerate = new MuiFlip ();
		flp_framerate.addFlip ('f', ni_framerate); 
		flp_framerate.addFlip ('t', ni_trigerate); 

		// Fills adjstate from the widgets before setMuiDisable reads adjstate.triginput.
		getMuiInput (null);

		setMuiDisable (camstate);

		MuiBoxN mbx_trigger =
			new MuiBoxN (fra, "Trigger", new GridBagLayout (),
			3407872);
		AwtX.gridBagAdd (mbx_trigger, 0, -1, 1, 1, GridBagConstraints.EAST,
			ni_exposure);
		AwtX.gridBagAdd (mbx_trigger, 0, -1, 1, 1, GridBagConstraints.EAST,
			flp_framerate);
		AwtX.gridBagAdd (mbx_trigger, 0, -1, 1, 1, GridBagConstraints.EAST,
			lst_triggerinput);
		// The trigger-mode list is laid out only when this check passes, yet it is still read and
		// written by getMuiInput and setMuiInput.
		if (XXAP.okObscureEPIX ())
		AwtX.gridBagAdd (mbx_trigger, 0, -1, 1, 1, GridBagConstraints.EAST,
			lst_triggermode);
		AwtX.gridBagAdd (mbx_trigger, 0, -1, 1, 1, GridBagConstraints.EAST,
			dox_mode, MuiStyle.getScaledVerticalInsets (50));

		MuiBoxN mbx_resolution =
			new MuiBoxN (fra, "Resolution", new GridBagLayout (),
			3407872);
		AwtX.gridBagAdd (mbx_resolution, 0, -1, 1, 1,
			GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL,
			btn_aoiall, MuiStyle.getScaledVerticalInsets ());
		AwtX.gridBagAdd (mbx_resolution, 0, -1, 1, 1,
			GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL,
			btn_aoisub);

		card0 = new MuiCard (393216);
		card0.addCard (fra, "Buf", "Capt Buf", box_bufs);
		card0.addCard (fra, "Res", "Capt Res", mbx_resolution);
		card0.addCard (fra, "Trig", "Capt Trig", mbx_trigger);

		card = new MuiCard (1310720);
		card.addCard (fra, "Capt", new MuiBox1 (fra, "Capture",
			new MuiBorderPanel (null,
			null,
			card0,
		null, box_live)));

		card.addCard (fra, "Preset", pan_saved);
		swingSetLayout (new BorderLayout ());
		swingAdd (BorderLayout.WEST, new MuiBox1 (vimg == null ? kpx.getBoardName ()
			: kpx.modelName (kpx.getConfModel (vimg.getUnitID ()), true), card));
		swingAdd (BorderLayout.CENTER, new MuiBox1 (title, pan_camctrl));
		pack ();
		setVisible (true);

		super.setHooks ();
	}

	MuiCard card, card0;

	public void dispose ()
	{
		if (pan_camctrl != null)
		{
			// If the panel's state is not a PulnixTMC1000State, the cast fails and the saved
			// camera state is left unchanged.
			try {
			PIXCIDXXPulnixTMC1000Parms.keeper.camstate [getUnitID()] =
				(PulnixTMC1000State) pan_camctrl.getCameraState();
			} catch (ClassCastException ce) {
			}
			// Each serial slot is overwritten only when the controller's parameters have the same
			// runtime class as that slot's current object, so the cast that follows cannot fail.
			if (pan_camctrl.getRS232Parms().getClass().getName().equals (
				PIXCIDXXPulnixTMC1000Parms.keeper.rs232parm [getUnitID()].getClass().getName()))
			PIXCIDXXPulnixTMC1000Parms.keeper.rs232parm [getUnitID()] =
				(RS232SerialControlParms) pan_camctrl.getRS232Parms();
			if (pan_camctrl.getRS232Parms().getClass().getName().equals (
				PIXCIDXXPulnixTMC1000Parms.keeper.camlinkparm [getUnitID()].getClass().getName()))
			PIXCIDXXPulnixTMC1000Parms.keeper.camlinkparm [getUnitID()] =
				(KxclibCamLinkSerialControlParms) pan_camctrl.getRS232Parms();
			if (pan_camctrl.getRS232Parms().getClass().getName().equals (
				PIXCIDXXPulnixTMC1000Parms.keeper.clserparm [getUnitID()].getClass().getName()))
			PIXCIDXXPulnixTMC1000Parms.keeper.clserparm [getUnitID()] =
				(CamLinkCOMSerialControlParms) pan_camctrl.getRS232Parms();
			// The adjust state is saved whenever the control panel exists, whatever happened to
			// the camera state.
			PIXCIDXXPulnixTMC1000Parms.keeper.adjstate [getUnitID()] =
				(PIXCIDXXPulnixTMC1000State) adjstate.clone ();
		}
		if (pan_camctrl != null)
			pan_camctrl.dispose ();
		super.dispose ();
	}

	public static int getAdjustPanelType ()
	{
		return TYPECAMERACUSTOM;
	}

	MuiNumInput ni_exposure;
	MuiNumInput ni_framerate, ni_trigerate;
	MuiListInput lst_triggerinput;
	MuiListInput lst_triggermode;
	MuiDoxInput dox_mode;
	MuiFlip flp_framerate;

	/**
	 * Both rate widgets write adjstate.framerate. With a null source both run and the retrigger
	 * value wins, being last. With a widget as source, only that widget's value is taken.
	 */
	void getMuiInput (Object source)
	{
		adjstate.exposure = ((RefDbl) ni_exposure.getTheVar ()).get ();
		adjstate.triginput = lst_triggerinput.getTheVar ().get ();
		adjstate.videomode = lst_triggermode.getTheVar ().get ();
		adjstate.trigmode = dox_mode.getTheVar ().get ();

		if (source == null || source == ni_framerate)
			adjstate.framerate = ((RefDbl) ni_framerate.getTheVar ()).get ();
		if (source == null || source == ni_trigerate)
			adjstate.framerate = ((RefDbl) ni_trigerate.getTheVar ()).get ();

		super.getMuiInput (source);
	}

	void setMuiInput ()
	{
		// One framerate value feeds both rate widgets, so they always show the same number after
		// this call.
		ni_exposure.updateVar (adjstate.exposure);
		ni_framerate.updateVar (adjstate.framerate);
		ni_trigerate.updateVar (adjstate.framerate);
		lst_triggerinput.updateVar (adjstate.triginput);
		lst_triggermode.updateVar (adjstate.videomode);
		dox_mode.updateVar (adjstate.trigmode);

		super.setMuiInput ();
	}

	void setConstraints (CameraState cs, Jxcformat fmt,
		Jpxcamcard cam, Jpxvidmode vidmode)
	{
		PulnixTMC1000State pcs = (PulnixTMC1000State) cs;

		// Submodels other than these keep whatever maxframerate and pixcistep adjstate already
		// holds. fpgaCL2E1Series(model) chooses a different timing step for the same submodel.
		switch (submodel)
		{
		case 1549:
			adjstate.maxframerate = 15.;
			adjstate.pixcistep = 6.3492063492063492063492063492063e-5;
			if (fpgaCL2E1Series (model))
				adjstate.pixcistep = 5.11131077168813E-05;
			break;
		case 1550:
		case 1556:
			adjstate.maxframerate = 60.;
			adjstate.pixcistep = 3.1776294884016525885324513596606e-5;
			if (fpgaCL2E1Series (model))
				adjstate.pixcistep = 4.01726167124362500E-05;
			break;
		}

		// Exposure is kept in milliseconds and pixcistep in seconds, so 2000*step ms is two timing
		// units. This matches the two-unit floor that ratecalc applies in shutter mode 'A'.
		double min_exposure = 2000. * adjstate.pixcistep;
		// The upper bound is 65536 units scaled by 2^7, the largest shift ratecalc can pack. With
		// step 6.349e-5 s it is about 532,000 ms.
		double max_exposure = Math.pow (2., 16.) * Math.pow (2., 7.) * 1e+3 *
			adjstate.pixcistep;
		double min_framerate = 5.e-3;
		double max_framerate = adjstate.maxframerate;
		ni_exposure.setConstraintsAndFix (
			new MoiConstraintDblTime (min_exposure, max_exposure));
		ni_framerate.setConstraintsAndFix (
			new MoiConstraintDblFreq (min_framerate, max_framerate));
		ni_trigerate.setConstraintsAndFix (
			new MoiConstraintDblFreq (min_framerate, max_framerate));
		// The stored values are clamped into the new ranges, so later calls to ratecalc start from
		// numbers that are in bounds.
		adjstate.exposure =
			Math.min (max_exposure,
			Math.max (min_exposure, adjstate.exposure));
		adjstate.framerate =
			Math.min (max_framerate,
			Math.max (min_framerate, adjstate.framerate));

	}

	void setMuiDisable (CameraState cs, Jxcformat fmt,
		Jpxcamcard cam, Jpxvidmode vidmode)
	{
		PulnixTMC1000State pcs = (PulnixTMC1000State) cs;

		boolean wasAct1 = lst_triggerinput.getActive ();
		boolean wasAct2 = ni_framerate.getActive ();
		boolean wasAct4 = ni_exposure.getActive ();
		boolean wasAct5 = dox_mode.getActive ();
		boolean wasAct7 = ni_trigerate.getActive ();

		// When the channel is neither open nor offline, every trigger widget except the retrigger
		// period is disabled.
		boolean actinit = pan_camctrl.isChannelOpenOrOffline ();

		lst_triggerinput.setActive (actinit &&
			pcs.shutterMode != 'M', 0);
		// Frame rate can be edited only with no external trigger and with the continuous bit set
		// in the current format word.
		ni_framerate.setActive (actinit &&
			pcs.shutterMode != 'M' && adjstate.triginput == 'n' &&
			(cam.initialargs [0] & 0x00000002) != 0, 0);
		ni_exposure.setActive (actinit &&
			pcs.shutterMode == 'P', 0);
		dox_mode.setActive (actinit &&
			pcs.shutterMode != 'M', 0);

		// The trigger-mode list is always disabled here; its value is instead derived in the
		// transfer methods.
		lst_triggermode.setActive (false, 0);

		// The retrigger period follows only the edge-trigger choice and ignores both channel state
		// and shutter mode.
		ni_trigerate.setActive (adjstate.triginput == '+' || adjstate.triginput == '-', 0);

		flp_framerate.setFlip (
			adjstate.triginput == '+' || adjstate.triginput == '-'
			? 't' : 'f');

		// Show the trigger card when any of its controls became active.
		boolean exp =  (!wasAct1 && lst_triggerinput.getActive ()) ||
			(!wasAct2 && ni_framerate.getActive ()) ||
			(!wasAct4 && ni_exposure.getActive ()) ||
			(!wasAct5 && dox_mode.getActive ()) ||
			(!wasAct7 && ni_trigerate.getActive ());

		if (exp)
			try {
				if (card != null && card0 != null) {
					card.setCard ("Capt");
					card0.setCard ("Trig");
				}
			}
			catch (IllegalArgumentException ae)
			{}

		super.setMuiDisable (cs, fmt, cam, vidmode);
	}

	void formatToCameraAndWidgets (CameraState cs, Jxcformat fmt,
		Jpxcamcard cam, Jpxvidmode vidmode, Jpxvidparm parm)
	{
		PulnixTMC1000State pcs = (PulnixTMC1000State) cs;

		// Bit 0x2 of word 0 means continuous, and bit 0x8 means normal; when 0x8 is clear the mode
		// is asynchronous. Bit 0x4000 then overrides the mode to integrating.
		if ((cam.initialargs [0] & 0x00000002) == 0)
			adjstate.trigmode = 's';
		else
			adjstate.trigmode = 'c';
		if ((cam.initialargs [0] & 0x00000008) == 0)
			adjstate.videomode = 'a';
		else adjstate.videomode = 'n';
		if ((cam.initialargs [0] & 0x00004000) != 0)
			adjstate.videomode = 'i';

		// These fields are the reverse of ratecalc's packing: word 1's high half holds exposure
		// units and word 0's high half holds readout units.
		int cols = (cam.initialargs [1] >> 16) & 0x0000FFFF;
		int rows = (cam.initialargs [0] >> 16) & 0x0000FFFF;

		// Bits 7 to 9 hold the power-of-two scale that ratecalc applied when the counts exceeded
		// 65535.
		int expexp = (cam.initialargs [0] & 0x00000380) >> 7;

		// Example with step 6.349e-5 s, word1 high 157, word0 high 892 and shift 0: readper = 9.97
		// ms and expper = 56.6 ms, so framerate comes out near 15.0.
		double readper =
			cols * adjstate.pixcistep * Math.pow (2., expexp);
		double expper =
			rows * adjstate.pixcistep * Math.pow (2., expexp);

		adjstate.framerate = 1.0 / (readper + expper);

		// Exposure starts at one camera clock period in ms, and the checks below replace it by
		// shutter mode.
		adjstate.exposure = 1000. / adjstate.camclock;
		if ((pcs.shutterMode == 'A' || pcs.shutterMode == 'M')
			&& pcs.shutterSpeed != 0)
			adjstate.exposure = 1000. / pcs.shutterSpeed;
		if (pcs.shutterMode == 'P')
			adjstate.exposure = (readper*1000.);
		// For integrating mode with no shutter speed, the packed exposure period is used, as in
		// mode 'P'.
		if ((cam.initialargs [0] & 0x00004000) != 0 && pcs.shutterSpeed == 0)
			adjstate.exposure = (readper*1000.);

		// Bit 0x10 selects the falling edge only together with bit 0x1; on its own it still means
		// no trigger.
		switch (cam.initialargs [0] & 0x00000011)
		{
		case 0 : case 0x00000010:
			adjstate.triginput = 'n';
			break;
		case 0x00000001:
			adjstate.triginput = '+';
			break;
		case 0x00000011:
			adjstate.triginput = '-';
			break;
		}

		framemode (fmt, cam);
	}

	void cameraToFormatAndWidgets (CameraState cs, Jxcformat fmt,
		Jpxcamcard cam, Jpxvidmode vidmode, Jpxvidparm parm)
	{
		PulnixTMC1000State pcs = (PulnixTMC1000State) cs;

		// Manual shutter forces normal video, no trigger and single shot, and clears both the
		// trigger and continuous bits.
		cam.initialargs [1] |=
			0x00000002;

		if (pcs.shutterMode == 'M')
		{
			adjstate.videomode = 'n';
			cam.initialargs [0] |= 0x00000008;
			adjstate.triginput = 'n';
			adjstate.trigmode = 's';
			cam.initialargs [0] &= ~0x00000003;
		}

		cam.initialargs [0] |=
			0x00000004;

		// Shutter modes 'A' and 'P' force asynchronous mode by clearing bit 0x8.
		if (pcs.shutterMode == 'A' || pcs.shutterMode == 'P')
		{
			adjstate.videomode = 'a';
			cam.initialargs [0] &= ~0x00000008;
		}
		if (adjstate.videomode == 'i' &&
			pcs.shutterSpeed != 0)
			adjstate.videomode = 'n';

		// Shutter speed is in exposures per second here, so a speed of 250 gives 4 ms.
		if ((pcs.shutterMode == 'A' || pcs.shutterMode == 'M')
			&& pcs.shutterSpeed != 0)
			adjstate.exposure = 1000. / pcs.shutterSpeed;

		ratecalc (cs, cam);

		framemode (fmt, cam);
	}

	void widgetsToCameraAndFormat (CameraState cs, Jxcformat fmt,
		Jpxcamcard cam, Jpxvidmode vidmode, Jpxvidparm parm, Object source)
	{
		PulnixTMC1000State pcs = (PulnixTMC1000State) cs;

		// Both words are rebuilt from scratch, so bits set earlier by other paths do not survive
		// this call.
		cam.initialargs [0] = 0;
		cam.initialargs [1] = 0;

		cam.initialargs [0] |= 0x00000004;
		cam.initialargs [1] |= 0x00000002;

		cam.initialargs [0] |= 0x00000040;

		// Any external trigger choice forces continuous mode, and therefore sets bit 0x2.
		if (adjstate.triginput != 'n')
			adjstate.trigmode = 'c';

		 if (adjstate.trigmode == 'c')
			cam.initialargs [0] |= 0x00000002;

		if (adjstate.videomode == 'i' &&
			pcs.shutterSpeed != 0)
			adjstate.videomode = 'n';

		if (adjstate.videomode == 'n')
			cam.initialargs [0] |= 0x00000008;
		if (adjstate.videomode == 'i')
		{
			cam.initialargs [0] |= 0x00000008;
			cam.initialargs [0] |= 0x00004000;
		}

		// Editing the exposure requests the maximum rate. ratecalc then lowers the rate to the
		// fastest one the new exposure and the 255-unit readout floor allow.
		if (source == ni_exposure)
			adjstate.framerate = adjstate.maxframerate;

		// ratecalc reads adjstate.triginput, not the trigger bits, so it may run before they are set
		// below.
		ratecalc (cs, cam);

		switch (adjstate.triginput)
		{
		case '+':
			cam.initialargs [0] |= 0x00000001;
			cam.initialargs [0] &= ~0x00000010;
			break;
		case '-':
			cam.initialargs [0] |= 0x00000001;
			cam.initialargs [0] |= 0x00000010;
			break;
		case 'n':
			cam.initialargs [0] &= ~0x00000001;
			break;
		}

		// The rate is given as fields per 10 seconds. For example, 15 fps gives vbfields 150 and
		// timeout 2*ceil(100/150) = 2, while 0.05 fps gives 0, which the max(1, ...) lifts to 1,
		// so timeout = 200.
		fmt.pxform.vbfields = (int) (10 * adjstate.framerate);
		fmt.pxform.vbsecs = 10;
		fmt.timeout = 2 * (int) Math.ceil (100 / (double) Math.max(1, fmt.pxform.vbfields));

		framemode (fmt, cam);
	}

	private void framemode (Jxcformat fmt, Jpxcamcard cam)
	{
		// Sets periodic to 2 for external single-shot asynchronous, 1 for continuous asynchronous,
		// and 4 only when bits 0x1, 0x2 and 0x8 are all clear.
		if ((cam.initialargs [0] & 0x00000001) != 0 &&	/* External trigger. */
			(cam.initialargs [0] & 0x00000002) == 0 &&	/* Single shot. */
			(cam.initialargs [0] & 0x00000008) == 0)	/* Asynchronous. */
			fmt.pxform.periodic = 2;

		else if (
			(cam.initialargs [0] & 0x00000002) != 0 &&	/* Continuous. */
			(cam.initialargs [0] & 0x00000008) == 0)	/* Asynchronous. */
			fmt.pxform.periodic = 1;
		else
			fmt.pxform.periodic = 4;

		// Normal or integrating mode always ends with periodic 1, overriding the choice above.
		if ((cam.initialargs [0] & 0x00000008) != 0)	/* Normal or integrating. */
			fmt.pxform.periodic = 1;
	}

	private void ratecalc (CameraState cs, Jpxcamcard cam)
	{
		PulnixTMC1000State pcs = (PulnixTMC1000State) cs;

 		// Clears only the fields this method rewrites: the high halves of both words and the shift
 		// in bits 7 to 9.
 		cam.initialargs [0] &= 0x0000FC7F;
 		cam.initialargs [1] &= 0x0000FFFF;

		double exposure_units = 1., readout_units = 1.;
		int expexp = 0;
		if (pcs.shutterMode != 'M')
		{
			double exposure = adjstate.exposure / 1000.;
			double pixcistep = adjstate.pixcistep;

			// In integrating mode the exposure is rounded up to a whole number of camera clock
			// periods, at least one.
			if (adjstate.videomode == 'i')
			{
				double ckprd = 1. / adjstate.camclock;
				exposure =
					Math.ceil (exposure / ckprd) * ckprd;
				if (exposure < ckprd)
					exposure = ckprd;
			}

			// Example with step 6.349e-5 s, 10 ms and 15 fps: the exposure is 157.5 units and the
			// full frame is 1050 units. This leaves 892.5 readout units, and the recomputed
			// framerate stays 15.
			exposure_units = Math.max (exposure, 0.) / adjstate.pixcistep;
			// Readout is never under 255 units, so a short frame period lowers the achieved rate
			// instead of shrinking readout further.
			readout_units =
				Math.max (1 / (adjstate.pixcistep * adjstate.framerate) -
					exposure_units, 255.);

			if (pcs.shutterMode == 'A')
				exposure_units = Math.max (exposure_units, 2.);

			// The rate is recomputed from the final unit counts, before halving, so adjstate
			// reflects what the floors allow.
			adjstate.framerate =
				1 /
				((readout_units + exposure_units) * adjstate.pixcistep);

			// Both counts are halved together, up to 7 times, until each fits in 16 bits. For
			// example, 157500 exposure units become 39375 with expexp 2.
			while (expexp < 7 &&
				((int) exposure_units > 65535 ||
				 (int) readout_units > 65535))
			{
				exposure_units /= 2.;
				readout_units /= 2.;
				expexp++;
			}
			// At the maximum shift, counts that still exceed 16 bits are clamped to 65535.
			if (expexp >= 7)
			{
				expexp = 7;
				exposure_units = Math.min (exposure_units, 65535.);
				readout_units = Math.min (readout_units, 65535.);
			}
		}
		// With an external trigger the readout field is packed as 1.
		if (adjstate.triginput != 'n')
			readout_units = 1;

		readout_units = Math.max (readout_units, 1.);
		exposure_units = Math.max (exposure_units, 1.);

		// Fractions are truncated when packed; for example, 157.5 and 892.5 units become 157 and
		// 892.
		cam.initialargs [1] |= ((int) exposure_units << 16);
		cam.initialargs [0] |= ((int) readout_units << 16);
		cam.initialargs [0] |= (expexp << 7);
	}

	public void muiAction (Object source, Object reason, Object extra)
	{
		// Only input widgets pass their values into adjstate. The widget is passed as the source,
		// so only that rate widget updates the shared framerate.
		if (source instanceof MuiInput)
			getMuiInput (source);

		super.muiAction1 (source, reason);
	}

}
