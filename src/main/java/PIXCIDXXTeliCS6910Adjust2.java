/*
 * Provides the capture-adjust panel for a Teli CS6910 camera on a PIXCI board, pairing board-side
 * trigger, exposure and frame-rate widgets with a serial camera-control panel. Settings move along
 * three paths. widgetsToCameraAndFormat encodes widget values into the PRINC, exsync and prin
 * fields of the video format. formatToCameraAndWidgets decodes those fields back into adjstate.
 * cameraToFormatAndWidgets applies camera-state changes such as resolution and shutter mode. Each
 * path also runs framemode and uploadCameraToFormat, so the field periodicity and the camera's
 * serial command bytes stay in step with the format.
 */
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagLayout;
import java.awt.GridBagConstraints;

class PIXCIDXXTeliCS6910Adjust2
	extends XCAPCaptureAdjustPanel implements MuiInputee {
	MuiDoxInput  dox_mode;
	MuiNumInput  ni_framerate, ni_exposure, ni_trigerate;
	MuiListInput lst_triggerinput, lst_expMode, lst_shuttermode;
	MuiFlip      flp_framerate;
	/**
	 * Board-side settings: exposure in microseconds, framerate in 1/s, trigmode 's' (single shot)
	 * or 'c' (continuous), and triginput 'n', '+', '-' or 'b'.
	 */
	PIXCIDXXTeliCS6910State adjstate;
	TeliCS6910Control pan_camctrl;
	int submodel, model;
	MuiCard card, card0;

	public PIXCIDXXTeliCS6910Adjust2(MuiFrame fra, Kpxlib bdlib,
										VideoImageObj mg, ImageVorkerVideo vw,
										int opt, int model, int submodel,
										String camtitle)
	{	super(fra, bdlib, mg, vw, true, opt);
		this.submodel = submodel;
		this.model = model;
		// Bit 0 of opt discards the saved per-unit adjust and camera state. Otherwise the panel
		// edits a clone, so the copy in keeper changes only when dispose writes it back.
		if ((opt & 1)!=0
		||  PIXCIDXXTeliCS6910Parms.keeper.adjstate[getUnitID()] == null)
			captadjparms = adjstate = new PIXCIDXXTeliCS6910State(submodel);
		else
			captadjparms = adjstate = (PIXCIDXXTeliCS6910State)
				PIXCIDXXTeliCS6910Parms.keeper.adjstate[getUnitID()].clone();
		if ((opt & 1)!=0
		||  PIXCIDXXTeliCS6910Parms.keeper.camstate[getUnitID()]==null)
			PIXCIDXXTeliCS6910Parms.keeper.camstate[getUnitID()]
										= new TeliCS6910State();
		// Bit 2 (value 4) of opt resets the three saved serial parameter sets for this unit.
		if ((opt & 4)!=0
		||  PIXCIDXXTeliCS6910Parms.keeper.rs232parm[getUnitID()]==null)
			PIXCIDXXTeliCS6910Parms.keeper.rs232parm[getUnitID()]
				= new RS232SerialControlParms();
		if ((opt & 4)!=0
		||  PIXCIDXXTeliCS6910Parms.keeper.camlinkparm[getUnitID()]==null)
			PIXCIDXXTeliCS6910Parms.keeper.camlinkparm[getUnitID()]
				= new KxclibCamLinkSerialControlParms(mg != null);
		if ((opt & 4)!=0
		||  PIXCIDXXTeliCS6910Parms.keeper.clserparm[getUnitID()]==null)
			PIXCIDXXTeliCS6910Parms.keeper.clserparm[getUnitID()]
				= new CamLinkCOMSerialControlParms("EPX", 8);
		// This working copy of the camera state goes back into keeper in dispose, through the
		// camera control's getCameraState.
		camstate = (TeliCS6910State)
			PIXCIDXXTeliCS6910Parms.keeper.camstate[getUnitID()].clone();
		// With no video image object (mg null), commands go through a CamLinkCOMSerialControl
		// using clserparm. Otherwise they go through the board library's Camera Link serial port
		// for this unit, using camlinkparm. Bit 0x40 of opt passes NOSHOWANDTELL to the control
		// panel.
		pan_camctrl
		= new TeliCS6910Control(this, (TeliCS6910State) camstate,
			(mg==null)
			?PIXCIDXXTeliCS6910Parms.keeper.clserparm [getUnitID()] :
			 PIXCIDXXTeliCS6910Parms.keeper.camlinkparm[getUnitID()],
			camtitle, "",
			(mg==null)
			?(SerialControl) (new CamLinkCOMSerialControl("EPX", 8))
			:(SerialControl) (new KxclibCamLinkSerialControl(bdlib, getUnitID())), (opt & 0x40) != 0 ? CameraControlPanel.NOSHOWANDTELL : 0
			);
		camctrl = pan_camctrl;
		MoiFrases frases = new MoiFrases(getClass());
		((Kxclib) bdlib).getKxcdevinfo(getUnitID());
		switch(submodel) {
			default:
				// Bound to the camera state's shuttermode; muiAction forwards each change to the
				// matching list inside pan_camctrl.
				lst_shuttermode
					= new MuiListInput(this, new RefIntVar(
					((TeliCS6910State) camstate).shuttermode), frases,
					"Camera Shutter Mode", MuiStyle1.intWidth, true,
					32);
				lst_shuttermode.addItem(frases, "Normal", 'n');
				lst_shuttermode.addItem(frases, "RTS",    'r');
				lst_shuttermode.fixVar();
				lst_shuttermode.setTip(frases,
				"Camera's operating mode; a duplicate of the Shutter Mode control for convenience. See the Teli camera's manual for more information."
				);
		}
		dox_mode	= new MuiDoxInput(this,
			new RefIntVar(adjstate.trigmode), -1, true, 131072);
		dox_mode.add(frases, "Single Shot",  's', true);
		dox_mode.add(frases, "Continuous",   'c', true);
		dox_mode.fixVar();
		dox_mode.setTip(frases,
				"In camera modes where initiation of each exposure "+
				"is controlled externally (to the camera), whether the "+
				"imaging board is to continuously generate periodic "+
				"exposure pulses."
				);
		lst_triggerinput	= new MuiListInput(this,
			new RefIntVar(adjstate.triginput), frases,
			"Trigger Input", MuiStyle1.intWidth, true, 32);
		lst_triggerinput.addItem(frases,"None", 'n');
		lst_triggerinput.addItem(frases,"Rising Edge", '+');
		lst_triggerinput.addItem(frases,"Falling Edge", '-');
		lst_triggerinput.addItem(frases,"Snap Button", "Button", 'b');
		lst_triggerinput.fixVar();
		lst_triggerinput.setTip(frases,
				"In camera modes where initiation of each exposure "+
				"is controlled externally (to the camera), how each "+
				"single exposure is to be triggered: By clicking Snap (no "+
				"external trigger), the rising edge of an external "+
				"trigger, or the falling edge of an external trigger.");
		ni_framerate		= new MuiNumInput(this, frases,
				"Controlled Frame Rate", null,
				new RefDblVar(adjstate.framerate),
				new MoiConstraintDblFreq(.003,58000.),
				new MoiStrDblFreq('f', 3, MuiStyle1.intWidth,
				786438, 262144, 262144),
				new MoiIncDecDbl(1.0),
				MuiStyle1.intWidth, -1069481952);
		ni_framerate.setTip(frases,
				"In camera modes where the initiation of each exposure "+
				"is controlled externally (to the camera) and where the "+
				"imaging board is generating periodic exposure pulses, "+
				"the period, or rate, of the exposure pulses.");
		// Bound to the same adjstate.framerate as ni_framerate, so the two widgets edit one value.
		ni_trigerate		= new MuiNumInput(this, frases,
				"Min. Retrigger Period", null,
				new RefDblVar(adjstate.framerate),
				new MoiConstraintDblFreq(.003,58000.),
				new MoiStrDblFreq('f', 3, MuiStyle1.intWidth,
				786528, 64, 262144),
				new MoiIncDecDbl(0.1),
				MuiStyle1.intWidth, -1069481952);
		ni_trigerate.setTip(frases,
			"The minimum period after application of one trigger during "+
			"which any additional triggers are ignored."
			);
		ni_exposure			= new MuiNumInput(this, frases,
				"Controlled Exposure", null,
				new RefDblVar(adjstate.exposure),
				new MoiConstraintDblTime(.064,
				4*java.lang.Math.pow(2., 7)*java.lang.Math.pow(2., 16)/62.5),
				new MoiStrDblTime('f', 3, MuiStyle1.intWidth,
					7, 1, 1
				),
				new MoiIncDecDbl(10.0),
				MuiStyle1.intWidth, -1069481952);
		ni_exposure.setTip(frases,
			"In camera modes where the duration of each exposure "+
			"is controlled externally (to the camera) and by the "+
			"imaging board, the duration of the exposure pulses."
			);
		this.addOrientWidget(frases);
		// Copies every initial widget value into adjstate, so setMuiDisable below works from
		// consistent state.
		getMuiInput(null);
		setMuiDisable(camstate);
		MuiBoxN box_trigger, box_res;
		box_trigger		= new MuiBoxN(frases, "Trigger",
			new GridBagLayout(), 3407872);
		AwtX.gridBagAdd(box_trigger, 0,
						-1, 1, 2, GridBagConstraints.EAST, lst_shuttermode);
		AwtX.gridBagAdd(box_trigger, 0,
						-1, 1, 1, GridBagConstraints.EAST, ni_framerate);
		AwtX.gridBagAdd(box_trigger, 0,
						-1, 1, 1, GridBagConstraints.EAST, ni_exposure);
		AwtX.gridBagAdd(box_trigger, 0,
						-1, 1, 1, GridBagConstraints.EAST, lst_triggerinput);
		AwtX.gridBagAdd(box_trigger, 0,
						-1, 1, 1, GridBagConstraints.EAST, dox_mode,
						MuiStyle.getScaledVerticalInsets(50));

		box_res			= new MuiBoxN(frases, "Resolution",
			new GridBagLayout(), 3407872);
		AwtX.gridBagAdd(box_res,  0,
						-1, 1, 1, GridBagConstraints.EAST, lst_orient);
		AwtX.gridBagAdd(box_res,  0,
						-1, 1, 1, GridBagConstraints.EAST,
						GridBagConstraints.HORIZONTAL, btn_aoiall,
						MuiStyle.getScaledVerticalInsets());
		AwtX.gridBagAdd(box_res,  0,
						-1, 1, 1, GridBagConstraints.EAST,
						GridBagConstraints.HORIZONTAL, btn_aoisub);
		// The card names "Capt" and "Trig" are the ones setMuiDisable selects when a trigger
		// control becomes active.
		card0			= new MuiCard(393216);
		card0.addCard(frases, "Buf",  "Capt Buf", box_bufs);
		card0.addCard(frases, "Res",  "Capt Res", box_res);
		card0.addCard(frases, "Trig", "Capt Trig", box_trigger);
		card           = new MuiCard(1310720);
		card.addCard(frases, "Capt",
				new MuiBox1(frases, "Capture",
					new MuiBorderPanel(null, null, card0, null, box_live)
					)
				);
		card.addCard(frases, "Preset", pan_saved);

		swingSetLayout(new BorderLayout());
		swingAdd("Center", new MuiBox1(camtitle, pan_camctrl));
		swingAdd("West",
			new MuiBox1(
				(mg!=null)?
					bdlib.modelName(bdlib.getConfModel(mg.getUnitID()),
					true) :
				bdlib.getBoardName(), card
				)
			);
		pack();
		setVisible(true);
		super.setHooks();
	}
	public void dispose() {
		if (pan_camctrl!=null) {
			// If the control reports state of another class, the catch leaves the previously saved
			// state in keeper.
			try
			{	PIXCIDXXTeliCS6910Parms.keeper.camstate[getUnitID()]
				=	(TeliCS6910State)pan_camctrl.getCameraState();
			}
			catch (ClassCastException e)
			{
			}
			// The serial parameters in use are stored into whichever of the three keeper slots
			// holds the same class, so each connection type keeps its own saved settings.
			if (pan_camctrl.getRS232Parms().getClass().getName().equals(
				PIXCIDXXTeliCS6910Parms.keeper.rs232parm[getUnitID()]
					.getClass().getName()))
				PIXCIDXXTeliCS6910Parms.keeper.rs232parm[getUnitID()]
					= (RS232SerialControlParms)pan_camctrl.getRS232Parms();
			if (pan_camctrl.getRS232Parms().getClass().getName().equals(
				PIXCIDXXTeliCS6910Parms.keeper.camlinkparm[getUnitID()]
					.getClass().getName()))
				PIXCIDXXTeliCS6910Parms.keeper.camlinkparm[getUnitID()]
					= (KxclibCamLinkSerialControlParms)pan_camctrl.getRS232Parms();
			if (pan_camctrl.getRS232Parms().getClass().getName().equals(
				PIXCIDXXTeliCS6910Parms.keeper.clserparm[getUnitID()]
					.getClass().getName()))
				PIXCIDXXTeliCS6910Parms.keeper.clserparm[getUnitID()]
					= (CamLinkCOMSerialControlParms)pan_camctrl.getRS232Parms();
			// A clone is saved, so keeper's copy does not track this panel's object after dispose.
			PIXCIDXXTeliCS6910Parms.keeper.adjstate[getUnitID()]
				= (PIXCIDXXTeliCS6910State) adjstate.clone();
		}
		if (pan_camctrl != null) pan_camctrl.dispose();
		super.dispose();
	}
	public static int getAdjustPanelType() {
		return TYPECAMERACUSTOM;
	}
	void getMuiInput(Object src) {
		adjstate.trigmode		= dox_mode.getTheVar().get();
		adjstate.triginput	= lst_triggerinput.getTheVar().get();
		adjstate.exposure	= ((RefDbl)ni_exposure.getTheVar()).get();
		// With src null both assignments run, so ni_trigerate's value is the one that remains.
		if (src == null || src == ni_framerate)
			adjstate.framerate = ((RefDbl) ni_framerate.getTheVar()).get();
		if (src == null || src == ni_trigerate)
			adjstate.framerate = ((RefDbl) ni_trigerate.getTheVar()).get();
		super.getMuiInput(src);
	}
	void setMuiInput() {
		lst_shuttermode.updateVar(
			((TeliCS6910State) camstate).shuttermode);
		dox_mode.updateVar(adjstate.trigmode);
		ni_framerate.updateVar(adjstate.framerate);
		ni_trigerate.updateVar(adjstate.framerate);
		ni_exposure.updateVar(adjstate.exposure);
		lst_triggerinput.updateVar(adjstate.triginput);
		super.setMuiInput();
	}
	void setMuiDisable(CameraState camstate, Kpxvidstate vidstate) {
		TeliCS6910State camstxte	= (TeliCS6910State) camstate;
		// The shutter-mode list needs only an open or offline serial channel; the board trigger
		// controls below also need shutter mode 'r'.
		lst_shuttermode.setActive(pan_camctrl.isChannelOpenOrOffline(), 0);

		// Previous activity is kept to detect any control that changes from inactive to active.
		boolean oldsmode	= dox_mode.getActive();
		boolean oldframerate	= ni_framerate.getActive();
		boolean oldexposure	= ni_exposure.getActive();
		boolean oldtrigger	= lst_triggerinput.getActive();
		boolean oldretrig	= ni_trigerate.getActive();
		boolean ok			= pan_camctrl.isChannelOpenOrOffline();

		switch(submodel)
		{
		default:
			dox_mode.setActive(ok &&
				camstxte.shuttermode == 'r', 0);
			// The frame rate applies only when the board makes continuous pulses with no trigger
			// input. The exposure applies only when trigshut is 'p'.
			ni_framerate.setActive( ok &&
				adjstate.triginput == 'n' &&
				adjstate.trigmode == 'c' &&
				camstxte.shuttermode == 'r',
				0);
			ni_exposure.setActive( ok &&
				camstxte.shuttermode == 'r' &&
				camstxte.trigshut == 'p',
				0);
			lst_triggerinput.setActive(ok &&
				camstxte.shuttermode == 'r', 0);
			break;
		}
		// When a control becomes newly active, the Capture and Trig cards are brought forward; an
		// IllegalArgumentException from setCard is ignored.
		if ((!oldsmode && dox_mode.getActive())
		||  (!oldframerate && ni_framerate.getActive())
		||  (!oldexposure && ni_exposure.getActive())
		||  (!oldtrigger && lst_triggerinput.getActive())
		||  (!oldretrig && ni_trigerate.getActive()))
		try
		{
			if (card != null && card0 != null)
			{	card.setCard("Capt");
				card0.setCard("Trig");
			}
		}
		catch (java.lang.IllegalArgumentException e)
		{
		}
		super.setMuiDisable(camstate, vidstate);
	}
	void setMuiConstraints(CameraState cs, Kpxvidstate vs) {
		TeliCS6910State csx	= (TeliCS6910State) cs;
		super.setMuiConstraints(cs, vs);
	}
	void formatToCameraAndWidgets(CameraState camstate, Kpxvidstate vidstate) {
		TeliCS6910State camstxte = (TeliCS6910State) camstate;
		// With camclock 24.5454e6, one prescaled clock is 1024/24.5454e6, or about 41.72 µs.
		double clockperiod = 1024./adjstate.camclock;
		int exsync = vidstate.xcdxxformat.exsync & 0xffff;
		int prin   = vidstate.xcdxxformat.prin & 0xffff;
		// Bits 7 to 9 of PRINC hold the prescaler exponent written by ratecalc; a value of 2
		// multiplies each count by 4.
		int princ  = (vidstate.xcdxxformat.PRINC & 0x0380) >> 7;
		// Counts are masked with 0xffff because ratecalc can store values up to 65535 through a
		// short cast. Example: exsync 100 with princ 0 gives about 4.172 ms, stored as about 4172
		// µs.
		double exposurex = exsync * clockperiod * java.lang.Math.pow(2,princ);
		double framex    = prin   * clockperiod * java.lang.Math.pow(2,princ);
		adjstate.exposure = exposurex * 1.e6;
		// The rate spans exposure, the prin period and adjstate.trt.
		adjstate.framerate = 1/(exposurex + framex + adjstate.trt);
		// With trigshut 'f' the camera sets exposure itself, so its own value, scaled by 1000,
		// replaces the one decoded from the board.
		if (camstxte.trigshut == 'f')
			adjstate.exposure = camstxte.exposure * 1000.;
		// Bit 0 selects the external trigger, bit 1 periodic pulses, and bit 4 the falling edge.
		// The edge inputs also set bit 1, giving 0x03 and 0x13.
		switch (vidstate.xcdxxformat.PRINC & 0x13)
		{
			// Neither trigger bit set decodes as the Snap button in single-shot mode.
			case 0x00: case 0x10:	// None / snap
				adjstate.triginput = 'b';
				adjstate.trigmode    = 's';
				break;
			case 0x03:
			case 0x01:				// rising
				adjstate.triginput = '+';
				adjstate.trigmode    = 's';
				break;
			case 0x13:
			case 0x11:				// falling
				adjstate.triginput = '-';
				adjstate.trigmode    = 's';
				break;
			// Periodic pulses without an external trigger decode as continuous mode with no
			// trigger input.
			case 0x02: case 0x12:				// None / Trigger ign above
				adjstate.triginput = 'n';
				adjstate.trigmode    = 'c';
				break;
		}
		framemode(vidstate);
		uploadCameraToFormat(camstate, vidstate);
		super.formatToCameraAndWidgets(camstate, vidstate);
	}
	void cameraToFormatAndWidgets(CameraState camstate, Kpxvidstate vidstate) {
		TeliCS6910State camstxte = (TeliCS6910State) camstate;
		// Full resolution is 1280x960; resolution 'v' halves both dimensions.
		vidstate.vidformat.yviddim[1] = 960;
		vidstate.vidformat.xviddim[1] = 1280;
		if (camstxte.resolution=='v')
		{	vidstate.vidformat.yviddim[1] = 480;
			vidstate.vidformat.xviddim[1] = 640;
		}
		// Video format sensor calibration
		vidstate.vidformat.pixelwidth [0] = vidstate.vidformat.pixelheight[0] =
		vidstate.vidformat.pixelwidth [1] = vidstate.vidformat.pixelheight[1] = 1;
		// The faster clock is used only for resolution 's' at frame rate 30; ratecalc and
		// formatToCameraAndWidgets both divide by it.
		adjstate.camclock = 24.5454e6;
		if (camstxte.resolution=='s' && camstxte.framerate == 30)
			adjstate.camclock = 49.0908e6;
		switch(submodel)
		{
		default:
			// Shutter mode 'r' forces positive trigger polarity. Any other mode forces trigshut
			// 'f', so exposure comes from the camera.
			if (camstxte.shuttermode == 'r') {
				camstxte.trigpolarity	= 'p';
			} else {
				camstxte.trigshut		= 'f';
			}

			if (camstxte.trigshut == 'f')
				adjstate.exposure = camstxte.exposure * 1000.;
			// Set start conditions
			if (camstxte.shuttermode == 'r') {
				ratecalc(camstate, vidstate);
			}else
			{	adjstate.trigmode	= 's';
				adjstate.triginput= 'n';
				vidstate.xcdxxformat.PRINC &= ~0x0001;
				vidstate.xcdxxformat.PRINC &= ~0x0002;
				vidstate.xcdxxformat.exsync = 1;
				vidstate.xcdxxformat.prin   = 1;
			}
			// Bit 6 of PRINC is cleared on every camera-state change.
			vidstate.xcdxxformat.PRINC &= ~0x0040;
			framemode(vidstate);
			super.cameraToFormatAndWidgets(camstate, vidstate);
			uploadCameraToFormat(camstate, vidstate);
			break;
		}
	}

	void widgetsToCameraAndFormat(CameraState camstate, Kpxvidstate vidstate,
			Object evtsrc) {
		TeliCS6910State camstxte	= (TeliCS6910State) camstate;
		// PRINC is rebuilt from zero on each call, so only the bits set below and the prescaler
		// from ratecalc survive.
		vidstate.xcdxxformat.PRINC = (short) 0;
		vidstate.xcdxxformat.EXSYNC= (short) 0;
		// A trigger input and continuous mode are mutually exclusive. Choosing an input forces
		// single shot, and choosing continuous forces input 'n'.
		if (evtsrc == lst_triggerinput && pxlib != null
		&&  adjstate.triginput != 'n')
			adjstate.trigmode = 's';
		if (evtsrc == dox_mode && pxlib != null
		&&  adjstate.trigmode == 'c')
			adjstate.triginput = 'n';
		// continuous mode adjustments
		if (adjstate.trigmode == 'c') {
			vidstate.xcdxxformat.PRINC |= 0x0002;
		}
		// After an exposure edit the rate is reset to 99.99. For an exposure of 10000 µs, 1/99.99
		// minus the exposure is at most 0.000001 s before trt, so ratecalc falls back to
		// minperiod.
		if (evtsrc == ni_exposure)
			adjstate.framerate = 99.99;
		// Case 'n' clears only bit 0, so the continuous bit set above is kept.
		switch (adjstate.triginput) {
		case 'b':		// Snap
			vidstate.xcdxxformat.PRINC &= ~0x0001;
			vidstate.xcdxxformat.PRINC &= ~0x0002;
			break;
		case '+':		// rising
			vidstate.xcdxxformat.PRINC |= 0x0002;
			vidstate.xcdxxformat.PRINC |= 0x0001;
			vidstate.xcdxxformat.PRINC &= ~0x0010;
			break;
		case '-':		// falling
			vidstate.xcdxxformat.PRINC |= 0x0002;
			vidstate.xcdxxformat.PRINC |= 0x0001;
			vidstate.xcdxxformat.PRINC |= 0x0010;
			break;
		case 'n':		// None / Trigger ign above
			vidstate.xcdxxformat.PRINC &= ~0x0001;
			break;
		}
		// internal mode adjustments
		ratecalc(camstate, vidstate);
		framemode(vidstate);
		uploadCameraToFormat(camstate, vidstate);
		super.widgetsToCameraAndFormat(camstate, vidstate, evtsrc);
	}
	/**
	 * Converts adjstate's exposure and period into 16-bit clock counts plus a shared power-of-two
	 * prescaler stored in PRINC bits 7 to 9. The period left after exposure and trt is raised to
	 * at least minperiod.
	 */
	private void ratecalc(CameraState camstate, Kpxvidstate vidstate) {
		TeliCS6910State camstxte = (TeliCS6910State) camstate;
		// adjstate => vidstate
		vidstate.xcdxxformat.prin  = vidstate.xcdxxformat.exsync = 0;
		// At least 1/30 s, or 1/15 s for resolution 's' at frame rate 15.
		double minperiod = 1./30;
		if (camstxte.resolution=='s' && camstxte.framerate == 15)
			minperiod = 1./15;
		double ck = 1024. / adjstate.camclock;	//(s/clock)*(1<<pscx)
		double rexposure = adjstate.exposure / 1.e6;	// s
		double rperiod   = java.lang.Math.max(	// (s)
			minperiod, 1./adjstate.framerate - adjstate.trt - rexposure);
		// Example: at 24.5454e6 Hz, 10000 µs is about 239.7 counts, and a period of 1/30 s is
		// about 799 counts, so no halving is needed and pex stays 0.
		double hexposure = (rexposure / ck);// clock
		double hperiod   = (rperiod   / ck);// clock
		// Both counts are halved together until each fits in 16 bits. Each halving matches one
		// step of the exponent read back as 2 to the power princ.
		int pex = 0;
		for ( ; pex<7; pex++)
			{ if ((int) hexposure <= 65535
				&&(int) hperiod  <= 65535)
					break;
			hexposure /= 2;
			hperiod   /= 2;
		}
		// After seven halvings the counts are clamped to 65535 and the prescaler stays at its top
		// value, 7.
		if (pex >= 7)
		{	hexposure =java.lang.Math.min(hexposure,(1<<16)-1);
			hperiod   =java.lang.Math.min(hperiod, (1<<16)-1);
			pex = 8 - 1;
		}
		// if not software trigger
		if (adjstate.triginput != 'n')
		{ hperiod = java.lang.Math.max(1, 1);
		}
		// Insure not too quick.
		hexposure= java.lang.Math.max(1, hexposure);
		// Exposure is at least 1 count. Because any trigger input other than 'n' set the period to
		// 1 above, those inputs end with the 4-count minimum.
		hperiod  = java.lang.Math.max(4, hperiod);
		// Only the prescaler bits are replaced; the trigger bits set by the caller are kept.
		vidstate.xcdxxformat.PRINC &= ~0x380;
		vidstate.xcdxxformat.PRINC |= (short) pex << 7;
		// Counts up to 65535 become negative through the short cast; readers recover them with &
		// 0xffff.
		vidstate.xcdxxformat.exsync = (short) hexposure;
		vidstate.xcdxxformat.prin   = (short) hperiod;
	}
	/**
	 * Sets the field periodicity from the trigger bits, trigmode and shutter mode. In mode 'r':
	 * external trigger with continuous gives 8, external trigger with single shot gives 2,
	 * periodic pulses only gives 1, and neither bit gives 4. Mode 'n' always gives 1, and any
	 * other combination leaves the value unchanged.
	 */
	private void framemode(Kpxvidstate vidstate) {
		TeliCS6910State camstxte = (TeliCS6910State)this.camstate;
		// Set up interlace / progressive
		if ((vidstate.xcdxxformat.PRINC & 0x0001) == 0x0001
		&&  adjstate.trigmode == 'c'
		&&  camstxte.shuttermode=='r')
			vidstate.vidformat.is.fieldperiodicity = 8;
		else if ((vidstate.xcdxxformat.PRINC & 0x0001) == 0x0001
		     &&  adjstate.trigmode == 's'
			 &&  camstxte.shuttermode=='r')
			vidstate.vidformat.is.fieldperiodicity = 2;
		else if ((vidstate.xcdxxformat.PRINC & 0x0003) == 0x0002 &&
			camstxte.shuttermode=='r')		// progresive/int
			vidstate.vidformat.is.fieldperiodicity = 1;
		else if ((vidstate.xcdxxformat.PRINC & 0x0003) == 0x0000 &&
			camstxte.shuttermode=='r')		// progresive/ext snap
			vidstate.vidformat.is.fieldperiodicity = 4;
		if (camstxte.shuttermode=='n')
			vidstate.vidformat.is.fieldperiodicity = 1;
	}
	/**
	 * Copies the camera control's command bytes into the format's control buffer, so the board
	 * sends them to the camera. A stream too long for cntldata8 is reported with
	 * mesgCamDataNotFit.
	 */
	private void uploadCameraToFormat(CameraState camstate,
			Kpxvidstate vidstate) {
		TeliCS6910State camstxte = (TeliCS6910State) camstate;
		if (pan_camctrl==null) return;
		try
		{	byte outc[] = pan_camctrl.getUploadDataStream();
			// The bytes start at offset cntlcntinit, and cntlcntadj records how many were written.
			System.arraycopy(outc,         0,
			vidstate.camcntl.cntldata8,     vidstate.camcntl.cntlcntinit,
			                               outc.length);
			vidstate.camcntl.cntlcntadj     = outc.length;
			// Timeout and retries only ever grow here; retries get one more than the camera
			// control asks for.
			vidstate.camcntl.cntlrcvtout	= java.lang.Math.max(
				vidstate.camcntl.cntlrcvtout,
				pan_camctrl.getUploadDataTimeout()
				);
			vidstate.camcntl.cntlretries	= java.lang.Math.max(
				vidstate.camcntl.cntlretries,
				pan_camctrl.getUploadDataRetries() + 1
				);
		}
		catch (ArrayIndexOutOfBoundsException e)
		{	ErrLog.postError((Component) this,
								mesgCamDataNotFit);
		}
		catch (SerialControlException e)
		{	ErrLog.post((Component)this, e);
		}
		return;
	}
	/**
	 * In control mode 4 with adjustment bytes present, passes those bytes back to the camera
	 * control, so its widgets reflect the stored format.
	 */
	void downloadFormatToCamera(CameraState camstate, Kpxcamcntl vidstcc) {
		if (pan_camctrl==null) return;
		if (vidstcc.cntlmode == 4
		&&  vidstcc.cntlcntadj != 0) {	// change camera
			try
			{	byte inc[] = new byte[vidstcc.cntlcntadj];
				// The adjustment bytes are read after the reset, transmit-EOT, receive-EOT and
				// init sections, whose lengths are added to give the start offset.
				System.arraycopy(
					vidstcc.cntldata8, vidstcc.cntlcntreset
					+ vidstcc.cntlcntxmteot    + vidstcc.cntlcntrcveot
					+ vidstcc.cntlcntinit,
					inc, 0, inc.length);
				pan_camctrl.setUploadDataStream(inc);
			}
			catch (SerialControlException e)
			{	ErrLog.post((Component)this, e);
			}
		}
		return;
	}
	/**
	 * Shutter-mode changes are handed to pan_camctrl's own list and action handler, so the camera
	 * control panel owns that setting. Other input widgets update adjstate before the shared
	 * handler runs.
	 */
	public void muiAction(Object src, Object parm, Object extra)
	{	if (src == lst_shuttermode)
		{	pan_camctrl.lst_shuttermode.updateVar(
			lst_shuttermode.getTheVar().get());
			pan_camctrl.muiAction(pan_camctrl.lst_shuttermode, null);
		}
		else
		{	if (src instanceof MuiInput)
				getMuiInput(src);
			super.muiAction1(src, parm);
		}
	}
}
