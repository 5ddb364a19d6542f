/*
 * Builds a capture-adjustment panel for a Sony XCLU1000 camera on a PIXCI board. It joins a camera
 * control panel with trigger, rate and exposure widgets, and keeps three things in step: the
 * camera state, the board's EXSYNC/PRIN timing format and the panel's adjustments. Camera, format
 * and widget changes each arrive through one of the three "...To..." hooks. Each hook rewrites the
 * PRINC bits and counts, recomputes the field periodicity and copies the camera's upload stream
 * into the control block. Per-unit states and serial parameters are kept in the shared keeper
 * between panel instances, and dispose writes them back.
 */
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

class PIXCIDXXSonyXCLU1000Adjust2
	extends
		XCAPCaptureAdjustPanel
	implements
		MuiInputee
{
	/**
	 * Tabbed panel for controlling the adjustable parameters of a Sony XCLU1000.
	 */
	MuiNumInput							ni_framerate, ni_exposure, ni_trigerate;
	/**
	 * Single Shot ('s') or Continuous ('c') board exposure generation, bound to adjstate.trigmode.
	 */
	MuiDoxInput							dox_mode;
	/**
	 * lst_triggerinput picks the board trigger source ('n', '+', '-', 'b'); lst_triggerMode
	 * mirrors the camera panel's trigger mode list.
	 */
	MuiListInput						lst_triggerinput, lst_triggerMode;
	/**
	 * Shows either the frame-rate or the retrigger-period widget in one slot, switched by
	 * setMuiDisable.
	 */
	MuiFlip								flp_framerate;
	/**
	 * Same object as captadjparms, so the superclass and this class read and write one adjustment
	 * state.
	 */
	PIXCIDXXSonyXCLU1000State			adjstate = null;
	SonyXCLU1000Control					pan_camctrl;
	/**
	 * Camera's model.
	 */
	int									model;
	/**
	 * Passed to cameraName to pick the camera name shown by the control panel.
	 */
	int									submodel;
	/**
	 * card0 holds the Buf/Res/Trig tabs and sits inside card's "Capt" tab; setMuiDisable uses both
	 * to bring the Trig tab forward.
	 */
	MuiCard card, card0;

	public PIXCIDXXSonyXCLU1000Adjust2(
		MuiFrame thisx,
		Kpxlib thepici,
		VideoImageObj vim_,
		ImageVorkerVideo ptim_,
		int opts,
		int model_,
		int submodel_,
		String camName
	){
		super(
			thisx,
			thepici,
			vim_,
			ptim_,
			true,
			opts
		);
		submodel = submodel_;
		model = model_;
		// Bit 1 of opts discards any kept camera state for this unit; otherwise a fresh one is
		// made only when none is kept yet.
		if ((opts&1) != 0
			|| PIXCIDXXSonyXCLU1000Parms.keeper.camstate[getUnitID()] == null
		)
			PIXCIDXXSonyXCLU1000Parms.keeper.camstate[getUnitID()] = new SonyXCLU1000State();
		// Kept adjustments are cloned, not shared, so edits stay local until dispose stores them
		// again.
		if ((opts&1) == 0
			&& PIXCIDXXSonyXCLU1000Parms.keeper.adjstate[getUnitID()] != null
		)
			this.captadjparms = adjstate = (PIXCIDXXSonyXCLU1000State)PIXCIDXXSonyXCLU1000Parms.keeper.adjstate[getUnitID()].clone();
		else
			this.captadjparms = adjstate = new PIXCIDXXSonyXCLU1000State();
		// Bit 4 of opts forces fresh serial parameters, as do missing entries; the next two blocks
		// do the same for the other two link types.
		if (
			(opts&4) != 0
			|| PIXCIDXXSonyXCLU1000Parms.keeper.rs232parm[getUnitID()] == null
		)PIXCIDXXSonyXCLU1000Parms.keeper.rs232parm[getUnitID()] = new RS232SerialControlParms();
		if (
			(opts&4) != 0
			|| PIXCIDXXSonyXCLU1000Parms.keeper.camlinkparm[getUnitID()] == null
		)PIXCIDXXSonyXCLU1000Parms.keeper.camlinkparm[getUnitID()] = new KxclibCamLinkSerialControlParms(vim_!=null);
		if (
				(opts&4) != 0
				|| PIXCIDXXSonyXCLU1000Parms.keeper.clserparm[getUnitID()] == null
			) PIXCIDXXSonyXCLU1000Parms.keeper.clserparm[getUnitID()] = new CamLinkCOMSerialControlParms("EPX", 8);
		// The panel works on a clone of the kept camera state; the control panel's state is copied
		// back in dispose.
		camstate = (SonyXCLU1000State) PIXCIDXXSonyXCLU1000Parms.keeper.camstate[getUnitID()].clone();
		// A null vim_ selects the COM-port Camera Link serial path, while a video object selects
		// the board's own Camera Link serial channel. Bit 0x40 of opts turns on NOSHOWANDTELL.
		camctrl = pan_camctrl = new SonyXCLU1000Control(
			this,
			(SonyXCLU1000State)camstate,
			(vim_==null)?
				PIXCIDXXSonyXCLU1000Parms.keeper.clserparm[getUnitID()]:
				PIXCIDXXSonyXCLU1000Parms.keeper.camlinkparm[getUnitID()],
			camName,
			cameraName(submodel),
			(vim_==null)?new CamLinkCOMSerialControl("EPX", 8):new KxclibCamLinkSerialControl(thepici, getUnitID()), (opts & 0x40) != 0 ? CameraControlPanel.NOSHOWANDTELL : 0
		);
		MoiFrases frases = new MoiFrases(getClass());
		lst_triggerMode = new MuiListInput(
			this,
			new RefIntVar(((SonyXCLU1000State)camstate).triggerMode),
			frases, "Camera Trigger Mode", MuiStyle1.intWidth, true, 32
		);
		// Item values 102, 101 and 112 are the codes setMuiDisable, framemode and
		// formatToCameraAndWidgets test triggerMode against.
		lst_triggerMode.addItem(frases, "Free-Run", 102);
		lst_triggerMode.addItem(frases, "Edge Trigger", 101);
		lst_triggerMode.addItem(frases, "Pulse Width", 112);
		lst_triggerMode.fixVar();
		lst_triggerMode.setTip(
			frases, 
			"Camera's trigger mode; a duplicate of the Trigger Mode control for convenience."
			+" See the Sony camera's manual for more information."
		);
		dox_mode = new MuiDoxInput(
			this,
			new RefIntVar(adjstate.trigmode),
			-1,
			true,
			131072
		);
		dox_mode.add(
			frases, "Single Shot", 's', true
		);
		dox_mode.add(
			frases, "Continuous", 'c', true
		);
		dox_mode.fixVar();
		dox_mode.setTip(
			frases, 
			"In camera modes where initiation of each exposure is controlled"
			+" externally (to the camera), whether the imaging board is to"
			+" continuously generate periodic exposure pulses."
		);
		lst_triggerinput = new MuiListInput(
			this,
			new RefIntVar(adjstate.triginput),
			frases, "Trigger Input", MuiStyle1.intWidth, true, 32
		);
		lst_triggerinput.addItem(frases, "None", 'n');
		lst_triggerinput.addItem(frases, "Rising Edge", '+');
		lst_triggerinput.addItem(frases, "Falling Edge", '-');
		lst_triggerinput.addItem(frases, "Snap Button", "Button", 'b');
		lst_triggerinput.fixVar();
		lst_triggerinput.setTip(
			frases, 
			"In camera modes where initiation of each exposure is controlled"
			+" externally (to the camera), how each single exposure is to be"
			+" triggered: None (for use with Continuous), the rising edge of"
			+" an external trigger, the falling edge of an external trigger,"
			+" or by clicking Snap."
		);
		ni_framerate = new MuiNumInput(
			this,
			frases,
			"Controlled Frame Rate",
			null,
			new RefDblVar(adjstate.framerate),
				new MoiConstraintDblFreq(0.05, adjstate.maxframerate),
				new MoiStrDblFreq(
					102,
					3,
					MuiStyle1.intWidth,
					786438,
					262144,
					262144
				),
				new MoiIncDecDbl(1.0),
			MuiStyle1.intWidth,
			4259872
		);
		ni_framerate.setTip(
			frases, 
			"In camera modes where the initiation of each exposure is controlled"
			+" externally (to the camera) and where the imaging board is"
			+" generating periodic exposure pulses, the period, or rate, of the"
			+" exposure pulses."
		);
		ni_trigerate = new MuiNumInput(
			this,
			frases,
			"Min. Retrigger Period",
			null,
			new RefDblVar(adjstate.framerate),
				new MoiConstraintDblFreq(0.005, 48.0),
				new MoiStrDblFreq(
					102,
					3,
					MuiStyle1.intWidth,
					786528,
					64,
					262144
				),
				new MoiIncDecDbl(0.1),
			MuiStyle1.intWidth,
			4259872
		);
		ni_trigerate.setTip(
			frases, 
			"The minimum period after application of one trigger during"
			+" which any additional triggers are ignored."
		);
		ni_exposure = new MuiNumInput(
			this,
			frases,
			"Controlled Exposure",
			null,
			new RefDblVar(adjstate.exposure),
				new MoiConstraintDblTime(
					25.6,
					1024.0*Math.pow(2, 7)*Math.pow(2, 16)/(40.0)
				),
				new MoiStrDblTime(102, 3, MuiStyle1.intWidth, 7, 2, 1),
			new MoiIncDecDbl(10.0),
			MuiStyle1.intWidth,
			4259872
		);
		ni_exposure.setTip(
			frases,
			"In camera modes where the duration of each exposure is controlled"
			+" externally (to the camera) and by the imaging board, the"
			+" duration of the exposure pulses."
		);
		flp_framerate = new MuiFlip();
		flp_framerate.addFlip(
			102,
			ni_framerate
		);
		flp_framerate.addFlip(
			116,
			ni_trigerate
		);
		// Loads adjstate from the freshly built widgets, then sets the initial enabled states,
		// before the widgets are laid out.
		getMuiInput(null);
		setMuiDisable(camstate);
		MuiBoxN capturePan = new MuiBoxN(
			frases,
			"Trigger",
			new GridBagLayout(),
			3407872
		);
		AwtX.gridBagAdd(
			capturePan,
			0,
			GridBagConstraints.RELATIVE,
			1,
			1,
			GridBagConstraints.EAST,
			lst_triggerMode
		);
		AwtX.gridBagAdd(
			capturePan,
			0,
			GridBagConstraints.RELATIVE,
			1,
			1,
			GridBagConstraints.EAST,
			flp_framerate
		);
		AwtX.gridBagAdd(
			capturePan,
			0,
			GridBagConstraints.RELATIVE,
			1,
			1,
			GridBagConstraints.EAST,
			ni_exposure
		);
		AwtX.gridBagAdd(
			capturePan,
			0,
			GridBagConstraints.RELATIVE,
			1,
			1,
			GridBagConstraints.EAST,
			lst_triggerinput
		);
		AwtX.gridBagAdd(
			capturePan,
			0,
			GridBagConstraints.RELATIVE,
			1,
			1,
			GridBagConstraints.EAST,
			dox_mode,
			MuiStyle.getScaledVerticalInsets(50)
		);
		MuiBoxN resPan = new MuiBoxN(
				frases,
				"Resolution",
				new GridBagLayout(),
				3407872
			);
		AwtX.gridBagAdd(
				resPan,
				0,
				GridBagConstraints.RELATIVE,
				1,
				1,
				GridBagConstraints.EAST,
				GridBagConstraints.HORIZONTAL,
				btn_aoiall,
				MuiStyle.getScaledVerticalInsets()
			);
		AwtX.gridBagAdd(
				resPan,
				0,
				GridBagConstraints.RELATIVE,
				1,
				1,
				GridBagConstraints.EAST,
				GridBagConstraints.HORIZONTAL,
				btn_aoisub
			);
		// card0 must be filled before it is wrapped into card's "Capt" tab, since setMuiDisable
		// switches to "Capt" and then "Trig" by name.
		card0 = new MuiCard(393216);
		card0.addCard(frases, "Buf", "Capt Buf", box_bufs);
		card0.addCard(frases, "Res", "Capt Res", resPan);
		card0.addCard(frases, "Trig", "Capt Trig", capturePan);
		card = new MuiCard(1310720);
		card.addCard(
			frases,
			"Capt", 
			new MuiBox1(
				frases,
				"Capture",
				new MuiBorderPanel(
					null,
					null,
					card0,
					null,
					box_live
				)
			)
		);
		card.addCard(
			frases,
			"Preset",
			pan_saved
		);
		swingSetLayout(new BorderLayout());
		swingAdd(
			"Center",
			new MuiBox1(
				camName,
				pan_camctrl
			)
		);
		swingAdd(
			"West",
			new MuiBox1(
				(vim_==null)?thepici.getBoardName():thepici.modelName(thepici.getConfModel(vim_.getUnitID()), true),
				card
			)
		);
		pack();
		setVisible(true);
		// Hooks are attached only after the whole layout is packed and visible.
		super.setHooks();
	}

	/**
	 * Saves the control panel's camera state and serial parameters plus a clone of adjstate into
	 * the keeper, so the next panel for this unit starts from them.
	 */
	public void dispose(){
		if (pan_camctrl != null){
			try{
				// A state of another class raises ClassCastException, which is ignored and leaves
				// the kept state unchanged.
				PIXCIDXXSonyXCLU1000Parms.keeper.camstate[getUnitID()] = (SonyXCLU1000State)pan_camctrl.getCameraState();
			}catch (ClassCastException e){}
			// Serial parameters are stored only into the keeper slot whose class name matches the
			// control panel's parameters, so each link type keeps its own settings.
			if (
				pan_camctrl.getRS232Parms().getClass().getName().equals(
					PIXCIDXXSonyXCLU1000Parms.keeper.rs232parm[getUnitID()].getClass().getName()
				)
			)
				PIXCIDXXSonyXCLU1000Parms.keeper.rs232parm[getUnitID()] = (RS232SerialControlParms)pan_camctrl.getRS232Parms();
			if (
				pan_camctrl.getRS232Parms().getClass().getName().equals(
					PIXCIDXXSonyXCLU1000Parms.keeper.camlinkparm[getUnitID()].getClass().getName()
				)
			)
				PIXCIDXXSonyXCLU1000Parms.keeper.camlinkparm[getUnitID()] = (KxclibCamLinkSerialControlParms)pan_camctrl.getRS232Parms();
			if (
					pan_camctrl.getRS232Parms().getClass().getName().equals(
						PIXCIDXXSonyXCLU1000Parms.keeper.clserparm[getUnitID()].getClass().getName()
					)
				)
					PIXCIDXXSonyXCLU1000Parms.keeper.clserparm[getUnitID()] = (CamLinkCOMSerialControlParms)pan_camctrl.getRS232Parms();
			PIXCIDXXSonyXCLU1000Parms.keeper.adjstate[getUnitID()] = (PIXCIDXXSonyXCLU1000State)adjstate.clone();
		}
		if (pan_camctrl != null)
			pan_camctrl.dispose();
		super.dispose();
	}
	public static int getAdjustPanelType(){
		return TYPECAMERACUSTOM;
	}

	/**
	 * Get changes from panel.
	 */
	void getMuiInput(
		Object source
	){
														// Get from our gui.
		adjstate.trigmode = dox_mode.getTheVar().get();
		adjstate.triginput = lst_triggerinput.getTheVar().get();
		adjstate.exposure = ((RefDbl)ni_exposure.getTheVar()).get();
		if (source == null || source == ni_framerate)
			adjstate.framerate = ((RefDbl)ni_framerate.getTheVar()).get();
		if (source == null || source == ni_trigerate)
			adjstate.framerate = ((RefDbl)ni_trigerate.getTheVar()).get();
		super.getMuiInput(
			source
		);
	}

	/**
	 * Update gui on all changes.
	 */
	void setMuiInput(
	){
		// The camera-side trigger mode comes from camstate, not adjstate, because this list only
		// mirrors the camera panel.
		lst_triggerMode.updateVar(((SonyXCLU1000State)camstate).triggerMode);

		dox_mode.updateVar(adjstate.trigmode);
		ni_framerate.updateVar(adjstate.framerate);
		ni_trigerate.updateVar(adjstate.framerate);
		ni_exposure.updateVar(adjstate.exposure);
		lst_triggerinput.updateVar(adjstate.triginput);

		super.setMuiInput();
	}

	/**
	 * Update gui on all panel disable changes.
	 */
	void setMuiDisable(
		CameraState st,
		Kpxvidstate vidstate
	){
		// Each widget is enabled from the camera's triggerMode and triggerInput. Free-Run (102)
		// disables every board trigger widget. Exposure is enabled only in Pulse Width (112).
		SonyXCLU1000State sxstate = (SonyXCLU1000State) st;
		lst_triggerMode.setActive(
			pan_camctrl.isChannelOpenOrOffline(),
			0
		);
		// Active states are sampled before the update so the Trig tab is raised only when a
		// control goes from inactive to active.
		boolean			b0 = dox_mode.getActive(), b1 = ni_framerate.getActive(), b2 = ni_exposure.getActive(), b3 = lst_triggerinput.getActive(), b4 = ni_trigerate.getActive();
		pan_camctrl.isChannelOpenOrOffline();
		dox_mode.setActive(
				sxstate.triggerMode != 102 && sxstate.triggerInput == 99,
			0
			);
		// The frame rate applies only while the board runs continuously ('c') with no external
		// input ('n').
		ni_framerate.setActive(
				adjstate.triginput == 110 && adjstate.trigmode == 99 && sxstate.triggerInput == 99 && sxstate.triggerMode != 102,
			0
			);
		ni_exposure.setActive(
				sxstate.triggerMode == 112 && sxstate.triggerInput == 99,
			0
			);
		lst_triggerinput.setActive(
				sxstate.triggerMode != 102 && sxstate.triggerInput == 99,
			0
			);
		// The retrigger period applies only for the '+' and '-' edge inputs, and the flip shows it
		// in place of the frame rate in those cases.
		ni_trigerate.setActive(
				adjstate.triginput == 43 || adjstate.triginput == 45,
			0
			);
		flp_framerate.setFlip(
			(adjstate.triginput == 43 || adjstate.triginput == 45)?116:102
			);
		// Show the trigger card when a control has just become active.
		if (
				!b0 && dox_mode.getActive() || !b1 && ni_framerate.getActive()
				|| !b2 && ni_exposure.getActive()
				|| !b3 && lst_triggerinput.getActive() || !b4 && ni_trigerate.getActive()
			) try {
			// A missing "Capt" or "Trig" card name raises IllegalArgumentException, which is
			// ignored.
			if (card != null && card0 != null){ card.setCard("Capt"); card0.setCard("Trig"); }
		} catch (IllegalArgumentException e){}
		super.setMuiDisable(st, vidstate);
	}

	void setMuiConstraints(
		CameraState st,
		Kpxvidstate vidstate
	){
		SonyXCLU1000State sxstate = (SonyXCLU1000State) st;
		double minfps = minfps(
			st,
			vidstate
		);
		// Both rate widgets get the same range, from minfps up to adjstate.maxframerate. framerate
		// is then clamped into it, e.g. 0.01 with minfps 0.02 becomes 0.02.
		ni_framerate.setConstraintsAndFix(
			new MoiConstraintDblFreq(minfps, adjstate.maxframerate)
		);
		ni_trigerate.setConstraintsAndFix(
			new MoiConstraintDblFreq(minfps, adjstate.maxframerate)
		);
		adjstate.framerate = Math.min(
				adjstate.maxframerate,
				Math.max(
					minfps,
					adjstate.framerate
				)
		);
		super.setMuiConstraints(
			st,
			vidstate
		);
	}

	public void muiAction(
		Object obj,
		Object obj1,
		Object extra
	){
		// Changes to the mirrored trigger mode are handed to the camera control panel's own list
		// and action, and skip local processing.
		if (obj == lst_triggerMode){
			pan_camctrl.lst_triggerMode.updateVar(lst_triggerMode.getTheVar().get());
			pan_camctrl.muiAction(pan_camctrl.lst_triggerMode, null);
			return;
		}
		if (obj instanceof MuiInput){ 
			getMuiInput(obj); 
		}
		super.muiAction1(
			obj,
			obj1
		);
	}

	/**
	 * Update the captadjparms, and widgets, for camera and format changes.
	 *
	 * @param st prevailing camera state from camera driver.
	 *
	 * @param vidstate prevailing video state from pixci driver.
	 */
	void formatToCameraAndWidgets(
		CameraState st,
		Kpxvidstate vidstate
	){
		SonyXCLU1000State sxstate = (SonyXCLU1000State) st;
		// ps is the time of one count. Counts are scaled by 2^m, with m taken from PRINC bits
		// 0x380. For example, dk = 1000, rk = 3000 and m = 1 give an exposure of 2000·ps, a gap of
		// 6000·ps and a rate of 1/(8000·ps).
		final double ps = 1024.0/adjstate.camclock;
		int		dk = (vidstate.xcdxxformat.exsync&0xffff);
		int		rk = (vidstate.xcdxxformat.prin&0xffff);
		int		m = ((vidstate.xcdxxformat.PRINC&0x380) >> 7);
		double	tx = (double)dk * ps * Math.pow(2, m);
		double	tr = (double)rk * ps * Math.pow(2, m);
		adjstate.exposure = (tx)*1.0E6;
		adjstate.framerate = 1.0/(tx+tr);
		// In Edge Trigger mode the exposure comes from the camera's shutter value (10/shutter
		// seconds), not from the board count.
		if(sxstate.triggerMode == 101)
			adjstate.exposure = (10.0/sxstate.shutter)*1.0E6;
		// Decodes PRINC bits 0x1, 0x2 and 0x10 back into widget choices. This is the inverse of
		// the encoding in widgetsToCameraAndFormat: 0x3 is '+', 0x13 is '-', 0x2 is continuous
		// with no input, and neither 0x1 nor 0x2 is single shot with the snap button. Other
		// combinations leave the choices unchanged.
		switch (vidstate.xcdxxformat.PRINC&0x13){
		case(0x0):
			adjstate.triginput = 98;
			adjstate.trigmode = 's';
			break;
		case(0x10):
			adjstate.triginput = 98;
			adjstate.trigmode = 's';
			break;
		case(0x2):
			adjstate.triginput = 110;
			adjstate.trigmode = 'c';
			break;
		case(0x12):
			adjstate.triginput = 110;
			adjstate.trigmode = 'c';
			break;
		case(0x3):
			adjstate.triginput = 43;
			adjstate.trigmode = 's';
			break;
		case(0x13):
			adjstate.triginput = 45;
			adjstate.trigmode = 's';
			break;
		}
		framemode(vidstate);		
		super.formatToCameraAndWidgets(
			st,
			vidstate
		);
		uploadCameraToFormat(
			st,
			vidstate
		);
	}
	/**
	 * Update the format, adjustments, and widgets, for camera changes.
	 *
	 * @param st prevailing camera state from camera driver.
	 *
	 * @param vidstate prevailing video state from pixci driver.
	 */
	void cameraToFormatAndWidgets(
		CameraState st,
		Kpxvidstate vidstate
	){
		SonyXCLU1000State sxstate = (SonyXCLU1000State) st;
		// In partial scan the band count partialstop − partialstart picks the line count, e.g. 2
		// to 5 gives 3 and 216 lines. Other counts, or no partial scan, keep 1200.
		int	yrez = sxstate.partialstop - sxstate.partialstart;
		int y = 1200;
		if (sxstate.partialscan == 1) {
		switch (yrez) {
		case(1): y = 64; break; case(2): y = 144;break;
			case(3): y = 216;break; case(4): y = 288;break;
			case(5): y = 368;break;case(6): y = 440;break;
			case(7): y = 512;break;case(8): y = 592;break;
			case(9): y = 664;break;case(10): y = 744;break;
			case(11): y = 816;break;case(12): y = 888;break;
			case(13): y = 968;break;case(14): y = 1040;break;
			case(15): y = 1112;break;
		}
		}
		
		vidstate.vidformat.yviddim[1] = y;
		// Board timing is recomputed only when the camera trigger mode is not Free-Run (102) and
		// the camera's triggerInput is 99. Otherwise the board is set to single shot with no
		// input, its EXSYNC bits are cleared and both counts are set to 1.
		if (sxstate.triggerMode != 102 && sxstate.triggerInput == 99)
			ratecalc(st, vidstate);
		else {
			adjstate.trigmode = 's';
			adjstate.triginput = 110;
			vidstate.xcdxxformat.PRINC &= ~(0x1);
			vidstate.xcdxxformat.PRINC &= ~(0x2);
			vidstate.xcdxxformat.exsync = 0x1;
			vidstate.xcdxxformat.prin = 0x1;
		}		
		vidstate.xcdxxformat.PRINC &= ~(0x40);	// reset EXSYNC jitter
		framemode(vidstate);		
		super.cameraToFormatAndWidgets(
			st,
			vidstate
		);
		uploadCameraToFormat(
			st,
			vidstate
		);
	}
	/**
	 * Update the camera, format, and other adjustments, and widgets, for widgets changes.
	 * 
	 * @param st prevailing camera state from camera driver.
	 *
	 * @param vidstate prevailing video state from pixci driver.
	 *
	 * @param obj widget that was invoked.
	 */
	void widgetsToCameraAndFormat(
		CameraState st,
		Kpxvidstate vidstate,
		Object obj
	){
		SonyXCLU1000State sxstate = (SonyXCLU1000State) st;
		// PRINC and EXSYNC are cleared and rebuilt entirely from adjstate, so no stale bits
		// survive a widget change.
		vidstate.xcdxxformat.PRINC = 0;
		vidstate.xcdxxformat.EXSYNC = 0;
													
		if (adjstate.trigmode == 'c') vidstate.xcdxxformat.PRINC |= 0x2;
		// Choosing any trigger input other than None forces single shot, and choosing Continuous
		// forces the input to None, so the two widgets cannot contradict each other.
		if (obj == lst_triggerinput && pxlib != null && adjstate.triginput != 110)
			adjstate.trigmode = 's';
		if (obj == dox_mode && pxlib != null && adjstate.trigmode == 'c')
			adjstate.triginput = 110;
		
		switch(adjstate.triginput){
		case(110):
			vidstate.xcdxxformat.PRINC &= ~(0x1);
			break;
		case(45):
			vidstate.xcdxxformat.PRINC |= 0x2;
			vidstate.xcdxxformat.PRINC |= 0x1;
			vidstate.xcdxxformat.PRINC |= 0x10;
			break;
		case(43):
			vidstate.xcdxxformat.PRINC |= 0x2;
			vidstate.xcdxxformat.PRINC |= 0x1;
			vidstate.xcdxxformat.PRINC &= ~(0x10);
			break;
		// 98 is 'b', the Snap Button item; it clears both 0x1 and 0x2, which
		// formatToCameraAndWidgets reads back as single shot.
		case('b'):
			vidstate.xcdxxformat.PRINC &= ~(0x1);
			vidstate.xcdxxformat.PRINC &= ~(0x2);
			break;
		}
		ratecalc(st, vidstate);
		framemode(vidstate);		
		super.widgetsToCameraAndFormat(
			st,
			vidstate,
			obj
		);
		uploadCameraToFormat(
			st,
			vidstate
		);
	}

	private void ratecalc(
		CameraState st,
		Kpxvidstate vidstate
	){
		SonyXCLU1000State sxstate = (SonyXCLU1000State) st;
		final double ps = 1024.0/adjstate.camclock;

		// Exposure (microseconds) becomes seconds. The gap tr is the frame period minus the
		// exposure; a period shorter than the exposure gives a negative gap, which the clamp below
		// raises to one count.
		double ta = adjstate.exposure/1.0E6;
		double tc = ta;
		double ti = 1.0/adjstate.framerate;
		double tr = ti - tc;
		double dk0 = tc/ps;
		double rk0 = tr/ps;
		int m = 0;
		// Scale both counts down by powers of two until they fit in 16 bits.
		for(
			;
			(m < 7)
				& (((int)dk0 > 65535) | ((int)rk0 > 65535))
			;
		){
			// Example: counts of 200000 and 50000 halve to 100000 and 25000, then to 50000 and
			// 12500, so m is 2.
			dk0 /= 2.0;
			rk0 /= 2.0;
			m++;
		}
		// At the largest scale of 7, counts that still overflow are capped at 65535, and both
		// counts are kept at least 1.
		if (m >= 7){
			m = 7;
			dk0 = Math.min(dk0, 65535.0);
			rk0 = Math.min(rk0, 65535.0);
		}
		dk0 = Math.max(1.0, dk0);
		rk0 = Math.max(1.0, rk0);
		// The scale m replaces bits 0x380, the same bits the readers decode with (PRINC & 0x380)
		// >> 7.
		vidstate.xcdxxformat.PRINC &= ~0x380;
		vidstate.xcdxxformat.PRINC = vidstate.xcdxxformat.PRINC |= (m << 7);
		vidstate.xcdxxformat.exsync = (short)dk0;
		vidstate.xcdxxformat.prin = (short)rk0;
	}

	private void framemode(
		Kpxvidstate vidstate
	){
		// Free-Run gives periodicity 1. With PRINC bit 0x1 set, continuous gives 8 and single shot
		// gives 2. With 0x1 clear, bit 0x2 alone gives 1 and neither bit gives 4.
		if (	((SonyXCLU1000State)this.camstate).triggerMode == 102)
			vidstate.vidformat.is.fieldperiodicity = 1;
		else if ((vidstate.xcdxxformat.PRINC&(0x1)) == 1 && adjstate.trigmode == 'c')
			vidstate.vidformat.is.fieldperiodicity = 8;
		else if ((vidstate.xcdxxformat.PRINC&(0x1)) == 1 && adjstate.trigmode == 's')
			vidstate.vidformat.is.fieldperiodicity = 2;
		else if ((vidstate.xcdxxformat.PRINC&(0x3)) == 2)
			vidstate.vidformat.is.fieldperiodicity = 1;
		else if ((vidstate.xcdxxformat.PRINC&(0x3)) == 0)
			vidstate.vidformat.is.fieldperiodicity = 4;
		else
			vidstate.vidformat.is.fieldperiodicity = 1;
	}
	
	private double minfps(
		CameraState st,
		Kpxvidstate vidstate
	){
		SonyXCLU1000State sxstate = (SonyXCLU1000State) st;
		final double ps = 1024.0/adjstate.camclock;
		int	dk = (vidstate.xcdxxformat.exsync&0xffff);
		int	m = ((vidstate.xcdxxformat.PRINC&0x380) >> 7);
		int jit = ((vidstate.xcdxxformat.PRINC&0x40) >> 6);

		// Lowest rate reachable with the current exposure count and scale: the exposure time plus
		// the longest gap, 65535 counts at the largest scale 2^7.
		return 1.0/(
			(double)dk*ps*Math.pow(2, m)
			+ ((Math.pow(2, 16)-1)*ps)*Math.pow(2, 7)
		);
	}

	private String cameraName(
		int model
	){
		// Submodel codes without a listed name yield an empty string.
		switch(model){
		case(11521):
			return "XCLU1000C";
		case(11523):
			return "XCLU1000";
		default: 
			return "";
		}
	}

	private void uploadCameraToFormat(
		CameraState st,
		Kpxvidstate vidstate
	){
		SonyXCLU1000State sxstate = (SonyXCLU1000State) st;
		try{
			byte[] data8 = pan_camctrl.getUploadDataStream();
			// The upload stream goes after the reset, transmit-EOT, receive-EOT and init segments
			// of cntldata8. System.arraycopy checks bounds before copying, so a stream that does
			// not fit copies nothing and leaves cntlcntadj unchanged.
			System.arraycopy(
				data8,
				0,
				vidstate.camcntl.cntldata8,
				vidstate.camcntl.cntlcntreset + vidstate.camcntl.cntlcntxmteot + vidstate.camcntl.cntlcntrcveot + vidstate.camcntl.cntlcntinit,
				data8.length
			);
			vidstate.camcntl.cntlcntadj = data8.length;
			// Timeout and retries are only ever raised, never lowered. Retries allow one more
			// attempt than the control panel asks for.
			vidstate.camcntl.cntlrcvtout = Math.max(
				vidstate.camcntl.cntlrcvtout,
				pan_camctrl.getUploadDataTimeout()
			);
			vidstate.camcntl.cntlretries = Math.max(
				vidstate.camcntl.cntlretries,
				pan_camctrl.getUploadDataRetries() + 1
			);
		}catch (ArrayIndexOutOfBoundsException e){
			ErrLog.postError(
				this,
				mesgCamDataNotFit
			);
		}catch (SerialControlException e){
			ErrLog.post(
				this,
				e
			);
		}
	}

	void downloadFormatToCamera(
		CameraState st,
		Kpxcamcntl camcntl
	){
		// Only control mode 4 with a non-empty adjustment segment is read back; the segment sits
		// at the same offset uploadCameraToFormat writes it to.
		if(camcntl.cntlmode == 4 && camcntl.cntlcntadj != 0){
			try{
				byte[] data8 = new byte[camcntl.cntlcntadj];
				System.arraycopy(
					camcntl.cntldata8,
					camcntl.cntlcntreset + camcntl.cntlcntxmteot + camcntl.cntlcntrcveot + camcntl.cntlcntinit,
					data8,
					0,
					data8.length
				); 
				pan_camctrl.setUploadDataStream(data8);
			}catch (SerialControlException e){
				ErrLog.post(
					this,
					e
				);
			}
		}
	}

}
