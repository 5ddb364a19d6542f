/*
 * Builds and runs the capture-adjustment window for a DuncanTech DT1100 camera on one
 * frame-grabber unit, pairing a camera control panel with capture buffer, resolution and preset
 * cards. The constructor clones the camera and adjustment states kept per unit in the shared
 * keeper, builds the control panel on those copies, lays out the widgets and shows the window.
 * dispose writes the panel's final states back to the keeper, so the next window for the same unit
 * starts from them. Most of the other overrides only delegate to the base class.
 */
import java.awt.BorderLayout;
import java.awt.GridBagLayout;
import java.awt.GridBagConstraints;

class PIXCIDXXDuncanTechDT1100Adjust extends XCAPCaptureAdjust2 implements MuiInputee {
	/**
	 * Read once per window from the static keeper; if setParmsSaveee later swaps the static
	 * instance, this window keeps reading and writing the old one.
	 */
	final PIXCIDXXDuncanTechDT1100Parms keeper =PIXCIDXXDuncanTechDT1100Parms.keeper;

	/**
	 * Adjustment state of this window, also assigned to the inherited captadjparms; dispose stores
	 * a clone of it for the unit.
	 */
	PIXCIDXXDuncanTechDT1100State adjstate;

	DuncanTechDT1100Control 	pan_camctrl;
	MuiCard						card;
	MuiCard						card0;
	MuiBoxN						box_trig;

	public PIXCIDXXDuncanTechDT1100Adjust(MuiFrame master, Kpxlib xclib, VideoImageObj capt_obj, ImageVorkerVideo capt_device, int options, int submodel, String camtitle) {

		super(master, xclib, capt_obj, capt_device, true, options);


		// Options bit 1 forces a fresh camera state. Otherwise the one left by an earlier window
		// for this unit stays.
		if ( (options & 1) != 0 || keeper.camstate[getUnitID()] == null ) 	{
			keeper.camstate[getUnitID()] = new DuncanTechDT1100State();
		}

		// Bit 1 also discards the kept adjustment state; otherwise a clone is used, so edits in
		// this window reach the keeper only through dispose.
		if ( (options & 1) != 0 || keeper.adjstate[getUnitID()] == null )
			captadjparms = adjstate = new PIXCIDXXDuncanTechDT1100State();
		else 																				// reuse the kept state
			captadjparms = adjstate =(PIXCIDXXDuncanTechDT1100State)keeper.adjstate[getUnitID()].clone();

		// Bit 4 resets the serial-port settings; unlike the states, they are handed to the control
		// panel without cloning.
		if ( (options & 4) != 0|| keeper.rs232parm[getUnitID()] == null )
			keeper.rs232parm	[getUnitID()]	= new RS232SerialControlParms();

		// The inherited camstate is a clone, so the kept copy changes only when dispose stores the
		// panel's state.
		camstate = (DuncanTechDT1100State)keeper.camstate[getUnitID()].clone();

		// With bit 0x40 the panel gets NOSHOWANDTELL, and setHooks calls showAndTell itself.
		pan_camctrl = new DuncanTechDT1100Control (this,  (DuncanTechDT1100State) camstate, keeper.rs232parm[getUnitID()], camtitle, "", null,  (options & 0x40) != 0 ? CameraControlPanel.NOSHOWANDTELL: 0 );
		camctrl = pan_camctrl;

		MoiFrases fr = new MoiFrases(this.getClass());		MuiBoxN box0;

		getMuiInput(null);
		setMuiDisable(camstate);

		// box_trig is not placed in this layout; snapExsyncParameters passes it to the base
		// snapParameters.
		box_trig = new MuiBoxN(fr, "Trigger", new GridBagLayout(), 3407872 );

		box0 = new MuiBoxN(fr, "Resolution", new GridBagLayout(), 3407872 );
			AwtX.gridBagAdd(box0, 0, -1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, 	btn_aoiall,  MuiStyle.getScaledVerticalInsets());
			AwtX.gridBagAdd(box0, 0, -1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, 	btn_aoisub );

		card0 = new MuiCard(393216);
			card0.addCard(fr, "Buf"	, "Capt Buf"	, 	box_bufs);
			card0.addCard(fr, "Res"	, "Capt Res"	, 	box0	);

		card = new MuiCard(1310720);
			card.addCard(fr, "Capt"	, new MuiBox1(fr, "Capture", new MuiBorderPanel(null, null, card0, null, box_live))			);
			card.addCard(fr, "Preset"	,	pan_saved );

		this.swingSetLayout(new BorderLayout());
		this.swingAdd(BorderLayout.CENTER,	new MuiBox1(camtitle				, pan_camctrl ));
		// The west title is the board name when there is no capture object, else the configured
		// model name for that object's unit.
		this.swingAdd(BorderLayout.WEST	,	new MuiBox1(capt_obj == null ? xclib.getBoardName() : xclib.modelName(xclib.getConfModel(capt_obj.getUnitID()), true), card 		));
		this.pack();

		setDefaultLocation();

		setVisible(true);



		// With bit 0x40 set the constructor installs no hooks, leaving that to a later setHooks
		// call.
		if ( 0 == (options & 0x40) )
			super.setHooks();
	}

	protected void setHooks() {
		// The instanceof test also rules out a null panel.
		if ( (_options & 0x40) != 0 && pan_camctrl instanceof DuncanTechDT1100Control )
				pan_camctrl.showAndTell();

		super.setHooks();
	}

	public void dispose() {
		if (pan_camctrl != null)  {
			// If the panel returns a state of another type, the caught ClassCastException leaves
			// the kept camera state as it was.
			try	{ keeper.camstate [getUnitID()] = (DuncanTechDT1100State)pan_camctrl.getCameraState();}
			catch (ClassCastException e) {};

			keeper.rs232parm [getUnitID()] = (RS232SerialControlParms)pan_camctrl.getRS232Parms();
			// Stored as a clone so later changes to this window's adjstate do not reach the
			// keeper.
			keeper.adjstate[getUnitID()] = (PIXCIDXXDuncanTechDT1100State) adjstate.clone();
		}

		// The panel is disposed only after its states were read above.
		if (pan_camctrl != null) pan_camctrl.dispose();
		super.dispose();
	}


	public static int	getAdjustPanelType() {
		return TYPECAMERACUSTOM;
	}

	protected void snapExsyncParameters(RefString ret, Object args[]) {
		super.snapParameters(ret, args, box_trig);
	}

	void getMuiInput(Object evt_src) {
		super.getMuiInput(evt_src);
	}

	void setMuiInput() {
		super.setMuiInput();
	}

	void setMuiDisable		(CameraState camstate, Jxcformat jxfmt, Jpxcamcard jpxcardx, Jpxvidmode jpxmode) {
		DuncanTechDT1100State state = (DuncanTechDT1100State)camstate;
		super.setMuiDisable	(camstate, jxfmt, jpxcardx, jpxmode);
	}

	void setMuiConstraints(CameraState camstate, Jxcformat jxfmt, Jpxcamcard jpxcardx, Jpxvidmode jpxmode) {
		super.setMuiConstraints(camstate, jxfmt, jpxcardx, jpxmode);
	}

	void formatToCameraAndWidgets(CameraState camstate, Jxcformat jxfmt, Jpxcamcard jpxcardx, Jpxvidmode jpxmode, Jpxvidparm jpxvid) { 
		DuncanTechDT1100State state = (DuncanTechDT1100State)camstate;
	}

	void cameraToFormatAndWidgets(CameraState camstate, Jxcformat jxfmt, Jpxcamcard jpxcardx, Jpxvidmode jpxmode, Jpxvidparm jpxvid) {
		DuncanTechDT1100State state = (DuncanTechDT1100State)camstate;
	}

	void widgetsToCameraAndFormat(CameraState camstate, Jxcformat jxfmt, Jpxcamcard jpxcardx, Jpxvidmode jpxmode, Jpxvidparm jpxvid, Object evt_src) {
		DuncanTechDT1100State state = (DuncanTechDT1100State)camstate;
	}

	public void muiAction(Object evt_src, Object parm, Object more) {
		// Widget input is read into the state before the base class handles the event; the third
		// argument is not used.
		if (evt_src instanceof MuiInput) getMuiInput(evt_src);

		super.muiAction1(evt_src, parm);
	}

}
