/*
 * Builds the capture-adjustment window for a DuncanTech DT1100 camera on one unit, reading the
 * static PIXCIDXXDuncanTechDT1100Parms.keeper at each use rather than holding a reference to it.
 * The constructor clones the kept camera and adjustment states, builds the camera control panel on
 * them, lays out buffer, resolution and preset cards, shows the window and installs the base
 * hooks. dispose stores the panel's camera and serial states and a clone of the adjustment state
 * back under the unit index.
 */
import java.awt.BorderLayout;
import java.awt.GridBagLayout;
import java.awt.GridBagConstraints;

class PIXCIDXXDuncanTechDT1100Adjust2 extends XCAPCaptureAdjust2 implements MuiInputee {
	/**
	 * Adjustment state of this window, also held as the inherited captadjparms.
	 */
	PIXCIDXXDuncanTechDT1100State adjstate;

	DuncanTechDT1100Control 	pan_camctrl;
	MuiCard						card;
	MuiCard						card0;

	public PIXCIDXXDuncanTechDT1100Adjust2(MuiFrame master, Kpxlib xclib, VideoImageObj capt_obj, ImageVorkerVideo capt_device, int options, int submodel, String camtitle) {

		super(master, xclib, capt_obj, capt_device, true, options);


		// Options bit 1 forces a fresh camera state. Otherwise the state kept for this unit is
		// reused.
		if ( (options & 1) != 0 || PIXCIDXXDuncanTechDT1100Parms.keeper.camstate[getUnitID()] == null ) 	{
			PIXCIDXXDuncanTechDT1100Parms.keeper.camstate[getUnitID()] = new DuncanTechDT1100State();
		}

		// Bit 1 also resets the adjustment state; otherwise a clone keeps edits made here away
		// from the keeper until dispose.
		if ( (options & 1) != 0 || PIXCIDXXDuncanTechDT1100Parms.keeper.adjstate[getUnitID()] == null )
			captadjparms = adjstate = new PIXCIDXXDuncanTechDT1100State();
		else 																				// reuse the kept state
			captadjparms = adjstate =(PIXCIDXXDuncanTechDT1100State)PIXCIDXXDuncanTechDT1100Parms.keeper.adjstate[getUnitID()].clone();

		// Bit 4 gives a fresh serial-port setup, which the panel then uses as the kept object
		// itself.
		if ( (options & 4) != 0|| PIXCIDXXDuncanTechDT1100Parms.keeper.rs232parm[getUnitID()] == null )
			PIXCIDXXDuncanTechDT1100Parms.keeper.rs232parm	[getUnitID()]	= new RS232SerialControlParms();

		// A clone, so the kept camera state changes only when dispose stores the panel's state.
		camstate = (DuncanTechDT1100State)PIXCIDXXDuncanTechDT1100Parms.keeper.camstate[getUnitID()].clone();

		// Bit 0x40 passes NOSHOWANDTELL to the panel.
		pan_camctrl = new DuncanTechDT1100Control (this,  (DuncanTechDT1100State) camstate, PIXCIDXXDuncanTechDT1100Parms.keeper.rs232parm[getUnitID()], camtitle, "", null, (options & 0x40) != 0 ? CameraControlPanel.NOSHOWANDTELL : 0 );
		camctrl = pan_camctrl;

		MoiFrases fr = new MoiFrases(this.getClass());		MuiBoxN box0;

		getMuiInput(null);
		setMuiDisable(camstate);

		new MuiBoxN(fr, "Trigger", new GridBagLayout(), 3407872 );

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
		this.setVisible(true);


		{
			// Hooks are installed whatever the options bits are.
			super.setHooks();
		}
	}

	public void dispose() {
		if (pan_camctrl != null)  {
			// A panel state of another type is dropped by the caught ClassCastException, keeping
			// the stored camera state.
			try	{ PIXCIDXXDuncanTechDT1100Parms.keeper.camstate [getUnitID()] = (DuncanTechDT1100State)pan_camctrl.getCameraState();}
			catch (ClassCastException e) {};

			PIXCIDXXDuncanTechDT1100Parms.keeper.rs232parm [getUnitID()] = (RS232SerialControlParms)pan_camctrl.getRS232Parms();
			// Stored as a clone so later edits to adjstate do not reach the keeper.
			PIXCIDXXDuncanTechDT1100Parms.keeper.adjstate[getUnitID()] = (PIXCIDXXDuncanTechDT1100State) adjstate.clone();
		}

		// The panel is disposed only after its states were read above.
		if (pan_camctrl != null) pan_camctrl.dispose();
		super.dispose();
	}


	public static int	getAdjustPanelType() {
		return TYPECAMERACUSTOM;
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

	/**
	 * Unlike setMuiDisable, this override does not call the base version.
	 */
	void setMuiConstraints(CameraState camstate, Jxcformat jxfmt, Jpxcamcard jpxcardx, Jpxvidmode jpxmode) {	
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

	public void muiAction(Object evt_src, Object parm, Object extra) {
		// Widget input is read into the state before the base class handles the event; the third
		// argument is not used.
		if (evt_src instanceof MuiInput) getMuiInput(evt_src);

		super.muiAction1(evt_src, parm);
	}

}
