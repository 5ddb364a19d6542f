/*
 * Builds the capture-adjustment window for one camera unit and keeps three forms of the same
 * settings in step: the camera state held by the camera control panel, the trigger and rate
 * choices in adjstate, and the board's video format in a Kpxvidstate. Widget edits enter adjstate
 * through getMuiInput. widgetsToCameraAndFormat then packs the trigger bits and the ratecalc
 * counts into PRINC, prin and exsync, and formatToCameraAndWidgets decodes those same fields back.
 * cameraToFormatAndWidgets derives image size, pixel packing and frame rate from the camera state.
 * Settings live per unit in the keeper arrays of PIXCIDXXHanVisionHVDUO3Parms: the constructor
 * clones them in and dispose writes them back. Nested white-balance panels add color presets and a
 * checker calibration that loads the correction matrix into the camera, and a worker thread runs
 * the camera white calibration on the central part of the image.
 */
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Panel;
import java.awt.GridBagConstraints;

/*
 * PIXCI adjust panel for HanVision camera
 */
class PIXCIDXXHanVisionHVDUO3Adjust2 extends XCAPCaptureAdjustPanel implements MuiInputee {


	// Instance data ======
	MuiNumInput ni_exposuretime;
	/**
	 * Shares one place in the layout with ni_trigerate through flp_framerate, and both inputs read
	 * and write the single value adjstate.framerate.
	 */
	MuiNumInput ni_framerate;
	/**
	 * Shown instead of ni_framerate while the trigger input is an edge ('+' or '-'); it edits the
	 * same adjstate.framerate under its own label and range.
	 */
	MuiNumInput ni_trigerate;
	MuiListInput lst_triggerinput;
	MuiListInput lst_camscanmode;
	MuiListInput lst_camexpmode;
	/**
	 * Single shot ('s') or continuous ('c'), bound to adjstate.trigmode and encoded as PRINC bit 1
	 * by widgetsToCameraAndFormat.
	 */
	MuiDoxInput dox_mode;
	MuiFlip flp_framerate;
	/**
	 * Outer tab set (capture, presets, color); setMuiDisable selects its "Capt" tab by label, so
	 * that label and the one given to addCard must stay the same.
	 */
	MuiCard card;
	/**
	 * Inner tab set inside the capture tab. It is null until late in the constructor, after the
	 * first setMuiDisable pass has run, which is why setMuiDisable checks it for null.
	 */
	MuiCard card0;
	/**
	 * Same object as the inherited camctrl, kept with its concrete type so its scan and exposure
	 * mode lists and its state can be reached directly.
	 */
	HanVisionHVDUO3Control pan_camctrl;
	/**
	 * Selects the pixel packing written in cameraToFormatAndWidgets (9730 and 9732 have their own
	 * branches).
	 */
	int submodel;
	/**
	 * Model 14, or any model for which fpgaCL2E1Series is true, gets the 24,000,000 camera clock,
	 * a 1024-clock sample time and PRINC bit 2; all others use 12,000,000 and 2048.
	 */
	int model;
	/**
	 * Same object as the inherited captadjparms; holds exposure, frame rate, trigger input,
	 * trigger mode and camclock for this panel.
	 */
	PIXCIDXXHanVisionHVDUO3State adjstate;

	/**
	 * Constructor for HanVision adjustment window.
	 * <P>
	 * Adjust panel for HanVision camera. Contains tabbed panels for
	 * adjusting the camera controls and frame grabber settings.
	 * 
	 */
	public PIXCIDXXHanVisionHVDUO3Adjust2(
		MuiFrame frame,Kpxlib kpxlib,VideoImageObj imageobj,ImageVorkerVideo imagevorker,
		int options,int model,int submodel,String camlabel
	) {

		// The options bits are tested again below: bit 0 discards the saved adjustment and camera
		// state, bit 2 (value 4) recreates all three serial parameter sets, and 0x40 passes
		// NOSHOWANDTELL to the control panel.
		super(frame,kpxlib,imageobj,imagevorker,true,options);

		this.submodel = submodel;
		this.model = model;

		// Initialize state data
		if ((options & 1) == 0
		&& PIXCIDXXHanVisionHVDUO3Parms.keeper.adjstate[getUnitID()] != null)
			captadjparms = adjstate = (PIXCIDXXHanVisionHVDUO3State)
			PIXCIDXXHanVisionHVDUO3Parms.keeper.adjstate[getUnitID()].clone();
		else
			captadjparms = adjstate = new PIXCIDXXHanVisionHVDUO3State(submodel);

		// Camera state in the keeper is replaced under option bit 0 or when this unit has none
		// yet. It is cloned below, so the panel edits a copy and the keeper changes only in
		// dispose.
		if ((options & 1) != 0
		|| PIXCIDXXHanVisionHVDUO3Parms.keeper.camstate[getUnitID()] == null)
			PIXCIDXXHanVisionHVDUO3Parms.keeper.camstate[getUnitID()]
			= new HanVisionHVDUO3State();
		// Each serial parameter slot is created once per unit and kept across panels unless bit 2
		// asks for new ones; dispose relies on all three being non-null when it compares their
		// classes.
		if ((options & 4) != 0
		|| PIXCIDXXHanVisionHVDUO3Parms.keeper.rs232parm[getUnitID()] == null)
			PIXCIDXXHanVisionHVDUO3Parms.keeper.rs232parm[getUnitID()]
			= new RS232SerialControlParms();
		if ((options & 4) != 0
		|| PIXCIDXXHanVisionHVDUO3Parms.keeper.camlinkparm[getUnitID()] == null)
			PIXCIDXXHanVisionHVDUO3Parms.keeper.camlinkparm[getUnitID()]
			= new KxclibCamLinkSerialControlParms(imageobj != null);
		if ((options & 4) != 0
		|| PIXCIDXXHanVisionHVDUO3Parms.keeper.clserparm[getUnitID()] == null)
			PIXCIDXXHanVisionHVDUO3Parms.keeper.clserparm[getUnitID()]
			= new CamLinkCOMSerialControlParms(
			"EPX",8);


		// Create controls for camera

		camstate = (HanVisionHVDUO3State)
		PIXCIDXXHanVisionHVDUO3Parms.keeper.camstate[getUnitID()].clone();

		// With no image object the control talks through the COM-port serial control using
		// clserparm; otherwise it uses the Cam Link serial control for this unit with camlinkparm.
		// The result is stored both as camctrl for the base class and as pan_camctrl.
		camctrl = pan_camctrl
		= new HanVisionHVDUO3Control(this,
		(HanVisionHVDUO3State) camstate
		,imageobj == null
		?	PIXCIDXXHanVisionHVDUO3Parms.keeper.clserparm[getUnitID()]
		:	PIXCIDXXHanVisionHVDUO3Parms.keeper.camlinkparm[getUnitID()]
		,camlabel,""
		,""
		,imageobj == null
		?	new CamLinkCOMSerialControl("EPX",8)
		:	new KxclibCamLinkSerialControl(kpxlib,getUnitID())
		,(options & 0x40) != 0 ? CameraControlPanel.NOSHOWANDTELL : 0);


		// Build the second level adjustment GUI

		MoiFrases frases = new MoiFrases(getClass());

		// Populate the scan mode input.
		lst_camscanmode = new MuiListInput(
		this,new RefIntVar(((HanVisionHVDUO3State)camstate).scanmode),
		frases,"Camera Scan Mode",
		MuiStyle1.intWidth,true,32);
		// Scan modes are three-character codes packed by IntX.CCC; elsewhere in this class only
		// 'sss' and 'rss' allow board-driven triggering, exposure and rate control.
		lst_camscanmode.addItem(frases,"Single Shot Single",IntX.CCC('s','s','s'));
		lst_camscanmode.addItem(frases,"Single Shot Cont.",IntX.CCC('s','s','c'));
		lst_camscanmode.addItem(frases,"Rolling Shut. Single",IntX.CCC('r','s','s'));
		lst_camscanmode.addItem(frases,"Rolling Shut. Cont.",IntX.CCC('r','s','c'));
		lst_camscanmode.fixVar();
		lst_camscanmode.setTip(frases,
		"Camera's operating mode; a duplicate of the Scan Mode control for convenience. See the "
		+"HanVision camera's manual for more information.");

		// Populate the exposure mode input.
		lst_camexpmode = new MuiListInput(
		this,new RefIntVar(((HanVisionHVDUO3State)camstate).expmode),
		frases,"Camera Single Shot Exp.",
		MuiStyle1.intWidth,true,32);
		// Exposure mode 'p' lets the board's pulse width set the exposure; ratecalc and maxfps use
		// adjstate.exposure only for scan mode 'sss' with 'p'.
		lst_camexpmode.addItem(frases,"Camera Control",'c');
		lst_camexpmode.addItem(frases,"Pulse Width",'p');
		lst_camexpmode.fixVar();
		lst_camexpmode.setTip(frases,
		"Camera's operating mode; a duplicate of the Scan Mode control for convenience. See the "
		+"HanVision camera's manual for more information.");

		// Trigger input is bound to adjstate rather than to the camera state, because it is
		// encoded into the board's PRINC bits and is not sent to the camera.
		lst_triggerinput = new MuiListInput(
		this,new RefIntVar(adjstate.triginput),
		frases,"Trigger Input",
		MuiStyle1.intWidth,true,32);
		// These four codes are exactly the cases widgetsToCameraAndFormat turns into PRINC bits 0,
		// 1 and 4, and formatToCameraAndWidgets turns back.
		lst_triggerinput.addItem(frases,"None",'n');
		lst_triggerinput.addItem(frases,"Rising Edge",'+');
		lst_triggerinput.addItem(frases,"Falling Edge",'-');
		lst_triggerinput.addItem(frases,"Snap Button",'b');
		lst_triggerinput.fixVar();
		lst_triggerinput.setTip(frases,
		"In any of the camera's EXSYNC modes, trigger by either: None (implies "
		+"automatic, continuous, triggering), on the rising edge of the trigger input "
		+"signal, on the falling edge of the trigger input signal, or by click of the "
		+"Snap button.");

		// The lower bound 2*512/camclock uses adjstate.camclock as it is when the panel is built;
		// setMuiConstraints replaces only the two rate constraints, so this bound is not
		// recomputed later.
		ni_exposuretime = new MuiNumInput(
		this,frases,"Controlled Exposure",null,
		new RefDblVar(adjstate.exposure),
		new MoiConstraintDblTime(2*(512.0/adjstate.camclock),497.0),
		new MoiStrDblTime('f',3,MuiStyle1.intWidth,
		7,2,2),
		new MoiIncDecDbl(0.1),MuiStyle1.intWidth,-1069481952
		);
		ni_exposuretime.setTip(frases,
		"In camera modes where the duration of each exposure is controlled externally (to the camera) "
		+"and by the imaging board, the duration of the exposure pulses.");

		// The 0.01 to 5.0 range here is an initial one; setMuiConstraints replaces it with minfps
		// and maxfps for the current format and camera state.
		ni_framerate = new MuiNumInput(
		this,frases,"Controlled Frame Rate",null,new RefDblVar(adjstate.framerate),
		new MoiConstraintDblFreq(0.01,5.0),
		new MoiStrDblFreq('f',3,MuiStyle1.intWidth,
		786438,262144,262144),
		new MoiIncDecDbl(1.0),MuiStyle1.intWidth,-1069481952);
		ni_framerate.setTip(frases,
		"In camera modes where the initiation of each exposure is controlled "
		+"externally (to the camera) and where the imaging board is generating "
		+"periodic exposure pulses, the period, or rate, of the exposure pulses.");

		// Bound to the same adjstate.framerate as ni_framerate; its initial 0.01 to 40.0 range is
		// likewise replaced in setMuiConstraints by the same minfps and maxfps pair.
		ni_trigerate = new MuiNumInput(
		this,frases,"Min. Retrigger Period",null,new RefDblVar(adjstate.framerate),
		new MoiConstraintDblFreq(0.01,40.0),
		new MoiStrDblFreq('f',3,MuiStyle1.intWidth,
		786528,64,262144),
		new MoiIncDecDbl(0.1),MuiStyle1.intWidth,-1069481952);
		ni_trigerate.setTip(frases,
		"The minimum period after application of one trigger during which any "
		+"additional triggers are ignored.");

		// Both choices are added enabled; setMuiDisable then enables the whole group only in scan
		// modes 'rss' and 'sss'.
		dox_mode = new MuiDoxInput(
		this,new RefIntVar(adjstate.trigmode),-1,true,131072);
		dox_mode.add(frases,"Single Shot",'s',true);
		dox_mode.add(frases,"Continuous",'c',true);
		dox_mode.fixVar();
		dox_mode.setTip(frases,
		"In camera modes where initiation of each exposure is controlled externally "
		+"(to the camera), whether the imaging board is to continuously generate "
		+"periodic exposure pulses.");

		addOrientWidget(frases);

		// Share one place between the framerate and min re-trigger period inputs.
		flp_framerate = new MuiFlip();
		// Key 'f' shows the frame-rate input and key 't' the retrigger period; setMuiDisable picks
		// the key from adjstate.triginput on every pass.
		flp_framerate.addFlip('f',ni_framerate);
		flp_framerate.addFlip('t',ni_trigerate);

		// Load the widget values into adjstate before the first enable pass reads
		// adjstate.triginput.
		getMuiInput(null);
		// Runs before card and card0 are created, so this first pass cannot switch tabs;
		// setMuiDisable null-checks both for that reason.
		setMuiDisable(camstate);
		// One column and as many rows as needed, so the two mode buttons stack vertically.
		dox_mode.setLayout(new GridLayout(0,1));

		MuiBoxN box_trigger = new MuiBoxN(
		frases,"Trigger",new GridBagLayout(),3407872
		);
		AwtX.gridBagAdd(box_trigger,0,-1,1,2,GridBagConstraints.EAST,lst_camscanmode);
		AwtX.gridBagAdd(box_trigger,0,-1,1,2,GridBagConstraints.EAST,lst_camexpmode);
		AwtX.gridBagAdd(box_trigger,0,-1,1,1,GridBagConstraints.EAST,ni_exposuretime);
		AwtX.gridBagAdd(box_trigger,0,-1,1,1,GridBagConstraints.EAST,flp_framerate);
		AwtX.gridBagAdd(box_trigger,0,-1,1,1,GridBagConstraints.EAST,lst_triggerinput);
		AwtX.gridBagAdd(box_trigger,0,-1,1,1,GridBagConstraints.EAST,dox_mode,MuiStyle.getScaledVerticalInsets(50));

		MuiBoxN box_resolution = new MuiBoxN(
		frases,"Resolution",new GridBagLayout(),3407872
		);
		AwtX.gridBagAdd(box_resolution,0,-1,1,1,GridBagConstraints.EAST,lst_orient);
		AwtX.gridBagAdd(box_resolution,0,-1,1,1,GridBagConstraints.EAST,GridBagConstraints.HORIZONTAL,btn_aoiall,MuiStyle.getScaledVerticalInsets());
		AwtX.gridBagAdd(box_resolution,0,-1,1,1,GridBagConstraints.EAST,GridBagConstraints.HORIZONTAL,btn_aoisub);

		// Buffer and live boxes come from the base panel; the trigger tab holds this class's
		// controls, and its label "Trig" is what setMuiDisable selects.
		card0 = new MuiCard(393216);
		card0.addCard(frases,"Buf","Capt Buf",box_bufs);
		card0.addCard(frases,"Res","Capt Res",box_resolution);
		card0.addCard(frases,"Trig","Capt Trig",box_trigger);

		// The capture tab wraps card0 beside the base panel's live box in a border panel, under
		// the label "Capt" that setMuiDisable selects.
		card = new MuiCard(1310720);
		card.addCard(
		frases,"Capt",new MuiBox1(frases,
		"Capture",
		new MuiBorderPanel(null,null,card0,null,box_live)
		));

		// Add the presets panel
		card.addCard(frases,"Preset",pan_saved);

		// Build the color panel.
		pan_whitebalance2 = new
		WhiteBalancePanel(
			this,pan_camctrl,kpxlib,imageobj,imagevorker,submodel,
			PIXCIDXXHanVisionHVDUO3Parms.keeper.wbparm[getUnitID()],
			8469);
		// The color tab wraps the WhiteBalancePanel built just above from the unit's saved
		// white-balance parameters; dispose writes them back through getParmsCopy.
		card.addCard(frases,"Clr","Color",new MuiBox1(
		frases,"Color & White Balance",pan_whitebalance2));

		// Build final appearance

		swingSetLayout(new BorderLayout());
		// Camera controls sit on the east side under the caller's label; the tab set fills the
		// center, titled with the board name when there is no image object, else with the
		// configured model name for the image's unit.
		swingAdd(BorderLayout.EAST,new MuiBox1(camlabel,pan_camctrl));
		swingAdd(BorderLayout.CENTER,new MuiBox1(
		imageobj == null
		?	kpxlib.getBoardName()
		:	kpxlib.modelName(kpxlib.getConfModel(imageobj.getUnitID()), true)
		,card));

		pack();
		setVisible(true);

		// setHooks is the last step, run only after every widget and tab has been built, packed
		// and shown.
		super.setHooks();
	}


	/**
	 * Saves the panel's state into the per-unit keeper slots so the next panel for this unit
	 * starts from it, then disposes the camera control, the color panel's parameters and the base
	 * panel, in that order.
	 */
	public void dispose() {

		if (pan_camctrl != null) {
			try {
				// If the control returns a state of another class the cast fails, and the keeper
				// keeps the camera state it already had.
				PIXCIDXXHanVisionHVDUO3Parms.keeper.camstate[getUnitID()]
				= (HanVisionHVDUO3State) pan_camctrl.getCameraState();
			}
			catch (ClassCastException cce) {}

			// Preserve COM parameters
			if (pan_camctrl.getRS232Parms().getClass().getName().equals(
				PIXCIDXXHanVisionHVDUO3Parms.keeper.rs232parm[getUnitID()].getClass().getName()
				))
				PIXCIDXXHanVisionHVDUO3Parms.keeper.rs232parm[getUnitID()]
				= (RS232SerialControlParms) pan_camctrl.getRS232Parms();

			// Each of the three serial slots is overwritten only when the control's parameters
			// have exactly the same class name as the slot's current object, so they return to the
			// slot they came from and the casts cannot fail. The constructor makes all three slots
			// non-null, so getClass on them does not throw.
			if (pan_camctrl.getRS232Parms().getClass().getName().equals(
				PIXCIDXXHanVisionHVDUO3Parms.keeper.camlinkparm[getUnitID()].getClass().getName()
				))
				PIXCIDXXHanVisionHVDUO3Parms.keeper.camlinkparm[getUnitID()]
				= (KxclibCamLinkSerialControlParms) pan_camctrl.getRS232Parms();

			if (pan_camctrl.getRS232Parms().getClass().getName().equals(
				PIXCIDXXHanVisionHVDUO3Parms.keeper.clserparm[getUnitID()].getClass().getName()
				))
				PIXCIDXXHanVisionHVDUO3Parms.keeper.clserparm[getUnitID()]
				= (CamLinkCOMSerialControlParms) pan_camctrl.getRS232Parms();

			// Preserve adjustment panel parameters
			PIXCIDXXHanVisionHVDUO3Parms.keeper.adjstate[getUnitID()]
			= (PIXCIDXXHanVisionHVDUO3State) adjstate.clone();
		}

		// The control is disposed only after its camera and serial state have been read above.
		if (pan_camctrl != null)
			pan_camctrl.dispose();

		// White-balance settings are copied out before super.dispose tears the window down.
		if (pan_whitebalance2 != null)
			PIXCIDXXHanVisionHVDUO3Parms.keeper.wbparm[getUnitID()]
			= pan_whitebalance2.getParmsCopy();

		super.dispose();
	}



	// Static methods ======


	/**
	 * Return the type of this adjust panel.
	 * 
	 * @return Type.
	 */
	public static int getAdjustPanelType() {

		return TYPECAMERACUSTOM;
	}


	// Inherited methods ======


	void getMuiInput(Object widw) {

		// Copies widget values into adjstate. widw is the widget that changed, or null to read all
		// of them, as the constructor does before its first setMuiDisable pass.
		adjstate.exposure = ((RefDbl) ni_exposuretime.getTheVar()).get();
		adjstate.triginput = lst_triggerinput.getTheVar().get();
		adjstate.trigmode = dox_mode.getTheVar().get();
		adjstate.framerate = ((RefDbl) ni_framerate.getTheVar()).get();

		if (widw == null
		|| widw == ni_framerate)
			adjstate.framerate = ((RefDbl) ni_framerate.getTheVar()).get();
		// Both rate inputs write adjstate.framerate: the frame-rate input is read first, then the
		// retrigger input replaces the value when it is the source or when widw is null, so on a
		// null call its value is the one kept.
		if (widw == null
		|| widw == ni_trigerate)
			adjstate.framerate = ((RefDbl) ni_trigerate.getTheVar()).get();

		// The base class reads its own widgets only after this class's values are already in
		// adjstate.
		super.getMuiInput(widw);
	}
	

	void setMuiInput() {

		// Pushes the camera's scan and exposure modes and the adjstate values back into the
		// widgets; both rate inputs receive the same frame rate.
		lst_camscanmode.updateVar(((HanVisionHVDUO3State)camstate).scanmode);
		lst_camexpmode.updateVar(((HanVisionHVDUO3State)camstate).expmode);
		ni_exposuretime.updateVar(adjstate.exposure);
		ni_framerate.updateVar(adjstate.framerate);
		ni_trigerate.updateVar(adjstate.framerate);
		lst_triggerinput.updateVar(adjstate.triginput);
		dox_mode.updateVar(adjstate.trigmode);

		super.setMuiInput();
	}


	void setMuiDisable(
		CameraState camstate,Kpxvidstate vidstate
	) {
		// The camstate parameter drives the trigger widgets below, while the two duplicate camera
		// lists read the panel's own field this.camstate.
		HanVisionHVDUO3State theState = (HanVisionHVDUO3State) camstate;

		// The duplicate camera lists are usable only while the control's channel is open or
		// offline; the exposure-mode list also needs scan mode 'sss'.
		lst_camscanmode.setActive(pan_camctrl.isChannelOpenOrOffline(),0);
		lst_camexpmode.setActive(pan_camctrl.isChannelOpenOrOffline()
		&& ((HanVisionHVDUO3State)this.camstate).scanmode == IntX.CCC('s','s','s'),0);

		// Active flags from before this pass, compared afterwards to detect controls that have
		// just become enabled.
		boolean mode = dox_mode.getActive();
		boolean trigger = lst_triggerinput.getActive();
		boolean framerate = ni_framerate.getActive();
		boolean exposure = ni_exposuretime.getActive();

		// Trigger mode and trigger input are offered only in the two scan modes the board can
		// trigger, 'rss' and 'sss'.
		dox_mode.setActive(
		theState.scanmode == IntX.CCC('r','s','s')
		|| theState.scanmode == IntX.CCC('s','s','s')
		,0);
		lst_triggerinput.setActive(
		theState.scanmode == IntX.CCC('r','s','s')  || theState.scanmode == IntX.CCC('s','s','s')
		,0);
		// Frame rate is entered only when the board paces exposures itself: a triggered scan mode
		// with trigger input 'n'.
		ni_framerate.setActive(
		(theState.scanmode == IntX.CCC('r','s','s')  || theState.scanmode == IntX.CCC('s','s','s'))
		&& adjstate.triginput == 'n'
		,0);
		// Exposure length comes from the board only in 'sss' with pulse-width exposure 'p'; in
		// other modes the camera sets it.
		ni_exposuretime.setActive(
		theState.scanmode == IntX.CCC('s','s','s')
		&& theState.expmode == 'p'
		,0);


	 	// The retrigger period applies only to edge triggers, whatever the scan mode, and in that
	 	// case flp_framerate also swaps it into the frame-rate place.
	 	ni_trigerate.setActive(
		adjstate.triginput == '+' || adjstate.triginput == '-'
		, 0);

		flp_framerate.setFlip( 
		adjstate.triginput == '+' || adjstate.triginput == '-'
		? 't' : 'f');


		// Bring the trigger card to front when a control becomes active
		if (
		(dox_mode.getActive() && !mode)
		|| (lst_triggerinput.getActive() && !trigger)
		|| (ni_framerate.getActive() && !framerate)
		|| (ni_exposuretime.getActive() && !exposure)
		) {
			// Brings "Capt" and then "Trig" forward so a newly enabled trigger control is visible;
			// controls that stay enabled or become disabled do not move the tabs. An
			// IllegalArgumentException from setCard is caught and the tabs stay as they were.
			try {
				if (card != null && card0 != null) {
					card.setCard("Capt");
					card0.setCard("Trig");
				}
			}
			catch (IllegalArgumentException eAiobE) {}
		}


		// The base class handles its own widgets after this class's activity flags are set.
		super.setMuiDisable(camstate,vidstate);
	}


	void setMuiConstraints(
		CameraState camstate,Kpxvidstate vidstate
	) {
		// Recomputes the allowed frame-rate range for the current format and camera state and
		// clamps the stored rate into it.
		HanVisionHVDUO3State theState = (HanVisionHVDUO3State) camstate;

		double minT = 2048.0/adjstate.camclock;
		if (model == 14 || fpgaCL2E1Series(model))
			minT = 1024.0/adjstate.camclock;
		
		// minfps depends on the exsync count and scale bits already in vidstate, and maxfps on the
		// camera's image size and exposure, so the range moves whenever either changes.
		double min = minfps(vidstate);
		double max1 = maxfps(camstate);
	 	// Both rate inputs get the same range because both edit the same adjstate.framerate.
	 	ni_framerate.setConstraintsAndFix(new MoiConstraintDblFreq(min,max1));
		ni_trigerate.setConstraintsAndFix(new MoiConstraintDblFreq(min,max1));

		// Clamps into [min, max]. Example: with min 0.0007 and max 30, a stored 50 becomes 30 and
		// a stored 0.0001 becomes 0.0007.
		adjstate.framerate = Math.min(max1,Math.max(min,adjstate.framerate));

		super.setMuiConstraints(camstate,vidstate);
	}


	// Convert from vidstate format and camstate to 1st and 2nd levels.
	void formatToCameraAndWidgets(
		CameraState camstate,Kpxvidstate vidstate
	) {

		// Decodes the board format back into camera image size, bit depth, the adjstate frame rate
		// and the trigger choice; the reverse of widgetsToCameraAndFormat and ratecalc.
		HanVisionHVDUO3State theState = (HanVisionHVDUO3State) camstate;

		// Adds sampley-1 so that a partly covered final sample block still counts, then caps at
		// 1512 lines. Example: 756 lines at sampley 2 gives 756*2+1 = 1513, capped to 1512; 1000
		// lines at sampley 1 gives 1000.
		theState.aoiHeight = Math.min(1512,vidstate.vidformat.yviddim[1] * theState.sampley + theState.sampley - 1);
		// Same rounding for width, capped at 2268 columns.
		theState.aoiWidth = Math.min(2268,vidstate.vidformat.xviddim[1] * theState.samplex + theState.samplex - 1);
		// The depth is read from the first entry, the one cameraToFormatAndWidgets writes along
		// with the other color planes.
		theState.bits = vidstate.vidformat.dat.pixbits[0][0][0];

		// One count of the exsync and prin counters lasts 2048 camera clocks, or 1024 on model 14
		// and CL2E1-series boards. At 12,000,000 clocks per second that is about 170.7
		// microseconds; at 24,000,000 with 1024 it is about 42.7 microseconds.
		double sampletime = 2048.0/adjstate.camclock;
		if (model == 14 || fpgaCL2E1Series(model))
			sampletime = 1024.0/adjstate.camclock;

		// ratecalc stores the counts as shorts, so they are masked with 0xffff to read them
		// unsigned; a stored -1 reads back as 65535.
		int wide = (vidstate.xcdxxformat.exsync & 0xffff);
		int width = (vidstate.xcdxxformat.prin & 0xffff);
		// PRINC bits 7 to 9 hold the power-of-two scale that ratecalc applied to both counts.
		int shift = (vidstate.xcdxxformat.PRINC & 0x0380)>>7;
		double pp1 = wide * sampletime * Math.pow(2.0,shift);
		double pp2 = width * sampletime * Math.pow(2.0,shift);
		// The frame period is pulse time plus gap time. Example: exsync 59, prin 1113 and scale 0
		// at 170.7 microseconds give (59+1113)*0.0001707 ≈ 0.2 s, so 5 Hz.
		adjstate.framerate = 1.0/(pp1 + pp2);

		// PRINC bit 0 enables an external trigger, bit 1 marks continuous mode and bit 4 selects
		// the falling edge, as widgetsToCameraAndFormat encodes them. The edge triggers are
		// stored with bit 1 set as well, as 0x03 and 0x13.
		int mode = vidstate.xcdxxformat.PRINC & 0x13;
		// All eight combinations of bits 0, 1 and 4 are handled. Bit 4 matters only when bit 0 is
		// set, and bit 1 alone means free-running continuous mode.
		switch (mode) {
		case 0x00:
		case 0x10:
			adjstate.triginput = 'b';
			adjstate.trigmode = 's';
			break;
		case 0x01:
		case 0x03:
			adjstate.triginput = '+';
			adjstate.trigmode = 's';
			break;
		case 0x02:
		case 0x12:
			adjstate.triginput = 'n';
			adjstate.trigmode = 'c';
			break;
		case 0x11:
		case 0x13:
			adjstate.triginput = '-';
			adjstate.trigmode = 's';
			break;
		}

		// framemode reads the trigmode decoded just above, so it must run after the switch.
		framemode(vidstate);

		super.formatToCameraAndWidgets(camstate,vidstate);
	}


	// Convert from the camstate to vidstate format and 1st and 2nd levels.
	void cameraToFormatAndWidgets(
		CameraState camstate,Kpxvidstate vidstate
	) {

		HanVisionHVDUO3State theState = (HanVisionHVDUO3State) camstate;
		// camclock is set before ratecalc below, and before any later rate calculation, reads it;
		// the 24,000,000 clock goes with the 1024-clock sample time of the same models.
		adjstate.camclock = 12000000;
		if (model == 14 || fpgaCL2E1Series(model))
			adjstate.camclock = 24000000;

		// Integer division drops a partial sample block. Example: width 2268 at samplex 2 gives
		// 1134, and width 1001 at samplex 2 gives 500.
		vidstate.vidformat.xviddim[1] = theState.aoiWidth / theState.samplex;
		vidstate.vidformat.yviddim[1] = theState.aoiHeight / theState.sampley;

		// Pixel width and height are stored as ratios: the sample factor over 1.
		vidstate.vidformat.pixelwidth[0] = theState.samplex;
		vidstate.vidformat.pixelwidth[1] = 1;
		vidstate.vidformat.pixelheight[0] = theState.sampley;
		vidstate.vidformat.pixelheight[1] = 1;

		// Submodel 9730 always uses 10 bits per pixel
		if (submodel == 9730)  {
			// Assigned before the test below, so for this submodel the wider-than-8-bit branch is
			// the one taken.
			theState.bits = 10;

			if (theState.bits > 8) {
				// The pixmems and pixhints values are paired per depth and per submodel; they are
				// set together here and in the 9732 branch, and should be changed together.
				vidstate.vidformat.dat.pixmems[0] = 1028;
				vidstate.vidformat.dat.pixhints[0] = 29155;
			} else {
				vidstate.vidformat.dat.pixmems[0] = 1;
				vidstate.vidformat.dat.pixhints[0] = 4;
			}
		}


		// Submodel 9732 starts with one pixel and four pixies per clock, plus packing that depends
		// on depth; the CL2E1 block below replaces both for pixels wider than 8 bits.
		if (submodel == 9732)  {
			vidstate.vidformat.is.pixelsperclock = 1;
			vidstate.vidformat.is.pixiesperclock = 4;

			if (theState.bits > 8) {
				vidstate.vidformat.dat.pixmems[0] = 1028;
				vidstate.vidformat.dat.pixhints[0] = 29059;
			} else {
				vidstate.vidformat.dat.pixmems[0] = 1;
				vidstate.vidformat.dat.pixhints[0] = 36;
			}


			// Three pixies per clock for more than 8 bits on CL2E1 series boards
			if (theState.bits > 8 && fpgaCL2E1Series(model) ) {
				vidstate.vidformat.is.pixelsperclock = 1;
				vidstate.vidformat.is.pixiesperclock = 3;

				vidstate.vidformat.dat.pixmems[0] = 1028;
				vidstate.vidformat.dat.pixhints[0] = 29155;
			} }


		// The same depth goes into both entries of each of the three color planes, and
		// formatToCameraAndWidgets reads it back from [0][0][0].
		vidstate.vidformat.dat.pixbits[0][0][0]
		= vidstate.vidformat.dat.pixbits[0][0][1] = theState.bits;
		vidstate.vidformat.dat.pixbits[0][1][0]
		= vidstate.vidformat.dat.pixbits[0][1][1] = theState.bits;
		vidstate.vidformat.dat.pixbits[0][2][0]
		= vidstate.vidformat.dat.pixbits[0][2][1] = theState.bits;

		// Default when active trigger is not supported
		if (
		theState.scanmode != IntX.CCC('r','s','s')      && theState.scanmode != IntX.CCC('s','s','s') 
		) {
			// Outside 'rss' and 'sss' the board drives no trigger, so the choice is reset and
			// PRINC bits 0 and 1 are cleared before ratecalc and framemode read them.
			adjstate.trigmode = 's';
			adjstate.triginput = 'n';
			vidstate.xcdxxformat.PRINC &= ~3;
		}

		// In those non-triggered modes ratecalc writes counts of 1 with scale 0, and framemode
		// sets the field periodicity to 1.
		ratecalc(camstate,vidstate);
		framemode(vidstate);


		super.cameraToFormatAndWidgets(camstate,vidstate);
	}


	// Convert from 1st and 2nd levels to vidstate format and camstate.
	void widgetsToCameraAndFormat(
		CameraState camstate,Kpxvidstate vidstate,Object src
	) {

		// Rebuilds the trigger bits of PRINC from adjstate, settling conflicts between trigger
		// input and trigger mode by which widget changed (src).
		HanVisionHVDUO3State theState = (HanVisionHVDUO3State) camstate;
		// PRINC is cleared completely; only bit 2 comes back at once (model 14 and CL2E1 boards),
		// then the trigger bits here and the scale bits in ratecalc.
		vidstate.xcdxxformat.PRINC &= 0;
		if (model == 14 || fpgaCL2E1Series(model))
			vidstate.xcdxxformat.PRINC |= 4;
		vidstate.xcdxxformat.prin = 0;


		// Single shot with trigger input 'n' is not kept. If the trigger list caused it, the mode
		// becomes continuous; otherwise the input becomes the Snap button.
		if (adjstate.trigmode == 's' && adjstate.triginput == 'n')
			if (src == lst_triggerinput)
				adjstate.trigmode = 'c';
			else
				adjstate.triginput = 'b';
		// Continuous mode sets bit 1 now; the switch below clears it again for 'b' and keeps it
		// for edge triggers.
		if (adjstate.trigmode == 'c')
			vidstate.xcdxxformat.PRINC |= 2;
		// Choosing a trigger input forces single shot, and choosing continuous forces input 'n';
		// both rules apply only when pxlib is non-null.
		if (src == lst_triggerinput && pxlib != null && adjstate.triginput != 'n')
			adjstate.trigmode = 's';
		if (src == dox_mode && pxlib != null && adjstate.trigmode == 'c')
			adjstate.triginput = 'n';


		// ratecalc touches only the scale bits 7 to 9 and the exsync and prin counts, so it can
		// run between the mode steps and the input switch.
		ratecalc(camstate,vidstate);

		// Example: mode 'c', then the trigger list set to '+': bit 1 is set, trigmode becomes 's',
		// and case '+' sets bits 0 and 1 and clears bit 4, giving 0x03, which
		// formatToCameraAndWidgets decodes back to '+' and 's'.
		switch (adjstate.triginput) {
		// 'n' keeps bit 1 from continuous mode; 0x02 decodes back to 'n' with 'c'.
		case 'n':
			vidstate.xcdxxformat.PRINC &= ~1;
			break;
		// 'b' clears bits 0 and 1, leaving 0x00, which decodes to Snap button with single shot.
		case 'b':
			vidstate.xcdxxformat.PRINC &= ~1;
			vidstate.xcdxxformat.PRINC &= ~2;
			break;
		case '+':
			vidstate.xcdxxformat.PRINC |= 2;
			vidstate.xcdxxformat.PRINC |= 1;
			vidstate.xcdxxformat.PRINC &= ~0x10;
			break;
		// '-' differs from '+' only in bit 4, giving 0x13.
		case '-':
			vidstate.xcdxxformat.PRINC |= 2;
			vidstate.xcdxxformat.PRINC |= 1;
			vidstate.xcdxxformat.PRINC |= 0x10;
			break;
		}

		// framemode reads the final PRINC bit 0 and trigmode, so it runs after both are settled.
		framemode(vidstate);


		super.widgetsToCameraAndFormat(camstate,vidstate,src);
	}



	private void ratecalc(
		CameraState camstate,Kpxvidstate vidstate
	) {
		// Converts adjstate.exposure and adjstate.framerate into the board's 16-bit exsync (pulse)
		// and prin (gap) counts plus a shared power-of-two scale in PRINC bits 7 to 9. It then
		// rewrites adjstate.framerate and the format's frame rate from the result.
		HanVisionHVDUO3State theState = (HanVisionHVDUO3State) camstate;

	
		// The old scale and count fields are cleared first so the OR below cannot mix in stale
		// bits.
		vidstate.xcdxxformat.PRINC &= ~0x380;

		vidstate.xcdxxformat.prin &= ~0xffff;
		vidstate.xcdxxformat.EXSYNC &= ~0; vidstate.xcdxxformat.exsync &= ~0xffff;


		// Counts of 1 with scale 0 are what remain in scan modes the board does not trigger.
		double exsync = 1.0;
		double prin = 1.0;
		int quan = 0;
		// Adjust framing and exposure parameters
		if ((theState.scanmode == IntX.CCC('r','s','s')   || theState.scanmode == IntX.CCC('s','s','s') )) {
			double sampletime = 2048.0/adjstate.camclock;
			if (model == 14 || fpgaCL2E1Series(model))
				sampletime = 1024.0/adjstate.camclock;

			// Without pulse-width exposure the pulse is a fixed 0.01 s; adjstate.exposure is
			// divided by 1000 onto the same seconds scale as 1/framerate.
			double exposure = 0.01;
			if (theState.scanmode == IntX.CCC('s','s','s')  && theState.expmode == 'p')
				exposure = adjstate.exposure / 1000.0;
			// The gap is the frame period minus the pulse, and is never negative.
			double mp = Math.max(0.0,1.0/adjstate.framerate-exposure);

			exsync = exposure/sampletime;
			prin = mp/sampletime;
			// The recomputed rate differs from the requested one only when the gap was clamped at
			// 0. Example: 200 Hz with a 0.01 s pulse has a 0.005 s period, shorter than the pulse,
			// so the gap is 0 and the rate becomes 1/0.01 = 100 Hz.
			adjstate.framerate = 1.0/((prin+exsync)*sampletime);

			// Halve the counts, raising the time scale, until both fit in 16 bits
			while (quan < 7 && !((int) exsync <= 65535 && (int) prin <= 65535)) {
				// Example: 0.01 Hz at 170.7 microseconds per count gives a gap of about 585,879
				// counts; four halvings bring it to about 36,617, so quan is 4 and each count is
				// worth 16 sample times.
				exsync /= 2.0;
				prin /= 2.0;
				quan++;
			}
			// If seven halvings still leave a count above 16 bits, the loop exits with quan at 7,
			// the most the scale field at PRINC bits 7-9 holds, and both counts are capped at
			// 65535.
			if (quan >= 7) {
				quan = 7;
				exsync = Math.min(exsync,65535.0);
				prin = Math.min(prin,65535.0);
			}
		}

		// At least one count is written. The short cast stores values above 32767 as negatives,
		// which the readers undo with & 0xffff.
		vidstate.xcdxxformat.exsync = (short) (int) Math.max(exsync,1.0);
		vidstate.xcdxxformat.prin = (short) (int) Math.max(prin,1.0);

		// quan is 0 to 7, so it fills only bits 7 to 9, which were cleared above.
		vidstate.xcdxxformat.PRINC |= quan << 7;

		vidstate.vidformat.is.framerate = IntX.doubleToRatio(adjstate.framerate,1<<30,0);
	}


	private void framemode(
		Kpxvidstate vidstate
	) {
		// Sets the format's field periodicity from the trigger state: 1 outside 'rss' and 'sss' or
		// when free running (low bits 0x02), 8 for an external trigger in continuous mode, 2 for
		// an external trigger in single shot, and 4 for the Snap button (low bits 0x00). It reads
		// the panel's camstate field, since it takes no camera state argument.
		HanVisionHVDUO3State theState = (HanVisionHVDUO3State) camstate;

		if (
		!(theState.scanmode == IntX.CCC('r','s','s')   || theState.scanmode == IntX.CCC('s','s','s') )
		) {
			vidstate.vidformat.is.fieldperiodicity = 1;
			return;
		}

		// If bit 0 is set but trigmode is neither 'c' nor 's', no branch matches and the
		// periodicity stays as it was.
		if ((vidstate.xcdxxformat.PRINC & 1) == 1
		&&  adjstate.trigmode == 'c'
		&& (theState.scanmode == IntX.CCC('r','s','s')  || theState.scanmode == IntX.CCC('s','s','s') )
		)
			vidstate.vidformat.is.fieldperiodicity = 8;
		else if ((vidstate.xcdxxformat.PRINC & 1) == 1
		&&       adjstate.trigmode == 's'
		&& (theState.scanmode == IntX.CCC('r','s','s')  || theState.scanmode == IntX.CCC('s','s','s') )
		)
			vidstate.vidformat.is.fieldperiodicity = 2;
		else if ((vidstate.xcdxxformat.PRINC & 3)
			== 2
		&& (theState.scanmode == IntX.CCC('r','s','s')  || theState.scanmode == IntX.CCC('s','s','s') )
		)
			vidstate.vidformat.is.fieldperiodicity = 1;
		else if ((vidstate.xcdxxformat.PRINC & 3)
			== 0x00
		&& (theState.scanmode == IntX.CCC('r','s','s')  || theState.scanmode == IntX.CCC('s','s','s') )
		)
			vidstate.vidformat.is.fieldperiodicity = 4;
	}


	private double maxfps(
		CameraState camstate
	) {
	
		// The maximum rate is the inverse of the shortest camera frame time: a fixed 170 ns plus
		// 50 microseconds, one line of aoiWidth/camclock, aoiHeight-1 more lines each with their
		// own 50 microseconds, plus an exposure term.
		HanVisionHVDUO3State theState = (HanVisionHVDUO3State) camstate;

		int Tfetw = 725;

	 	double period = 170*1e-9+ 50*1e-6 +
	 	 theState.aoiWidth/adjstate.camclock 
	 	 + (50*1e-6+ theState.aoiWidth/adjstate.camclock) *(theState.aoiHeight-1)
	 	;
		// The exposure added depends on mode: the camera's own exposure for 'rss' and for 'sss'
		// without pulse width, and for 'sss' with pulse width the board's exposure plus 725
		// microseconds. Both exposures are divided by 1000 onto the seconds scale, and other scan
		// modes add none.
		if (theState.scanmode == IntX.CCC('r','s','s') )
			period += (theState.exposure / 1000.0);
		if (theState.scanmode == IntX.CCC('s','s','s')  && theState.expmode != 'p')
			period += (theState.exposure / 1000.0);
		if (theState.scanmode == IntX.CCC('s','s','s')  && theState.expmode == 'p')
			period += (adjstate.exposure / 1000.0+ (Tfetw* 1e-6));
		return (1.0 / period);
	}


	private double minfps(
		Kpxvidstate vidstate
	) {
		HanVisionHVDUO3State theState = (HanVisionHVDUO3State) camstate;


		// Same sample time as in ratecalc and formatToCameraAndWidgets, and it must stay in step
		// with them.
		double sampletime = 2048.0/adjstate.camclock;
		if (model == 14 || fpgaCL2E1Series(model))
			sampletime = 1024.0/adjstate.camclock;

		double wide = (vidstate.xcdxxformat.exsync & 0xffff);
		int shift = (vidstate.xcdxxformat.PRINC & 0x0380)>>7;
		double pp1 = wide * sampletime * Math.pow(2.0,shift);
		// The slowest rate uses the current exsync pulse plus the longest gap the counters can
		// express: 65535 counts at the top scale 2^7. At 170.7 microseconds per count that gap is
		// about 1432 s, so the minimum is about 0.0007 Hz.
		double pp2 = (Math.pow(2.0,16.0)-1.0) * sampletime * Math.pow(2.0,7.0);
		double np = 1.0/(pp1 + pp2);

		return(np);
	}


	protected void aoiToWidgetsAndCameraAndFormat(CameraState camstate,Kpxvidstate vidstate,
		Jpxywindow fullres,Jpxywindow size,Jpxywindow aoi) 
	 {


		// sw and sh are the camera's sample factors; AOI coordinates from the image are multiplied
		// by them into camera pixels.
		int sw = ((HanVisionHVDUO3State) camstate).samplex;
		int sh = ((HanVisionHVDUO3State) camstate).sampley;

		// A null AOI means the full 2268 by 1512 sensor at the origin, with the maximum sample
		// counts reset to 1.
		if (aoi == null) {
			((HanVisionHVDUO3State) camstate).aoiLeft = 0;
			((HanVisionHVDUO3State) camstate).aoiTop = 0;
			((HanVisionHVDUO3State) camstate).aoiWidth = 2268;
			((HanVisionHVDUO3State) camstate).aoiHeight = 1512;
			vidstate.vidres.x.setmaxdatsamples = 1;
			vidstate.vidres.x.setmaxvidsamples = 1;
			vidstate.vidres.y.setmaxdatsamples = 1;
			vidstate.vidres.y.setmaxvidsamples = 1;
		}
		else {
			// Because lcm with 1 returns the other value, txs and tys are simply xdatdim[3] and
			// ydatdim[3], but never below 1; the camera AOI is aligned to them.
			int txs = IntX.lcm(1,Math.max(1,vidstate.vidformat.xdatdim[3]));
			// Position is rounded down to a multiple of txs or tys, and size likewise but never
			// below one step. Example: txs 4, sw 2, nwx 101 gives 4*(202/4) = 200, and xdim 3
			// gives max(4, 4*(6/4)) = 4.
			int tys = IntX.lcm(1,Math.max(1,vidstate.vidformat.ydatdim[3]));
			((HanVisionHVDUO3State) camstate).aoiLeft = txs*(sw*aoi.nwx/txs);
			((HanVisionHVDUO3State) camstate).aoiTop = tys*(sh*aoi.nwy/tys);
			((HanVisionHVDUO3State) camstate).aoiWidth = Math.max(txs,txs*(sw*aoi.xdim()/txs));
			((HanVisionHVDUO3State) camstate).aoiHeight = Math.max(tys,tys*(sh*aoi.ydim()/tys));
		}


		// Video dimensions are the AOI divided by the sample factors, as in
		// cameraToFormatAndWidgets.
		vidstate.vidformat.yviddim[1] = ((HanVisionHVDUO3State) camstate).aoiHeight/sh;
		vidstate.vidformat.xviddim[1] = ((HanVisionHVDUO3State) camstate).aoiWidth/sw;


	}


	/**
	 * Capture-sub is allowed only at the full 2268 by 1512 AOI and capture-all only when the AOI
	 * differs from it, so exactly one of the two is enabled at a time.
	 */
	protected boolean isCaptureSubEnabled(CameraState camstate,Kpxvidstate vidstate) {


		return(((HanVisionHVDUO3State) camstate).aoiWidth == 2268
 		&& ((HanVisionHVDUO3State) camstate).aoiHeight == 1512
		);
	}


	protected boolean isCaptureAllEnabled(CameraState camstate,Kpxvidstate vidstate) {

		int sw = ((HanVisionHVDUO3State) camstate).samplex;
		int sh = ((HanVisionHVDUO3State) camstate).sampley;

		return(
		(((HanVisionHVDUO3State) camstate).aoiWidth != 2268 || ((HanVisionHVDUO3State) camstate).aoiHeight != 1512 
		));
	}


	public void muiAction(Object widw,Object arg,Object extra) {

		// Forward the duplicate camera controls to the camera control panel
		if (widw == lst_camscanmode) {
			// The duplicate lists are copied into the control panel's own lists and handled there;
			// the early return skips the adjustment pass below for them.
			pan_camctrl.lst_scanmode.updateVar(lst_camscanmode.getTheVar().get());
			pan_camctrl.muiAction(pan_camctrl.lst_scanmode,null);
			return;
		}
		if (widw == lst_camexpmode) {
			pan_camctrl.lst_expmode.updateVar(lst_camexpmode.getTheVar().get());
			pan_camctrl.muiAction(pan_camctrl.lst_expmode,null);
			return;
		}
		// Other inputs update adjstate first, so it already holds the new value when the base
		// class's muiAction1 runs.
		if (widw instanceof MuiInput)
			getMuiInput(widw);

		super.muiAction1(widw,arg);
	}



	/**
	 * White-balance panel whose color modes are chosen by a plain index 1 to 3 and which passes no
	 * saved parameters (null) to its base class.
	 */
	static class WhiteBalance2Panel 
		extends PIXCIDXXWhiteBalance3Panel {


		protected int submodel;
		private final PIXCIDXXHanVisionHVDUO3Adjust2 adjust;

		public WhiteBalance2Panel(
			PIXCIDXXHanVisionHVDUO3Adjust2 up,
			CameraControlPanel camctrl,
			Kpxlib kpxlib,VideoImageObj vimg,
			ImageVorkerVideo vproc,int submod,
			int options
		) {
				super(camctrl,kpxlib,vimg,vproc,null,options);

			adjust = up;
			submodel = submod;
		}


		protected String nameOfStdFilter() {

			return null;
		}


		protected String[] _cqmodes() {

			// One placeholder entry, matching the count of 1 from _ncqmodes; _sqmodes and
			// _nsqmodes follow the same pattern.
			String[] mode = { "N/A" };
			return mode;
		}


		protected int _ncqmodes() {

			return 1;
		}


		protected String[] _sqmodes() {

			String[] mode = { "N/A" };
			return mode;
		}


		protected int _nsqmodes() {

			return 1;
		}


		protected void buildModePanel() {


			super.buildModePanel();

			MoiFrases frases = new MoiFrases(getClass());

			// The note is wrapped to the width of a list field plus its arrow, one label per
			// wrapped line, and the block is added under pan_std with extra space above.
			Panel pan = new Panel(new GridBagLayout());
			Frase[] frase = Frase.roff(
			MuiStyle.hintFont(),MuiStyle.getFieldSize(MuiStyle1.intWidth,MuiStyle.hintFont()).width+WinPeer.listboxArrowWidth
			,frases.fhint(
			"Note: If 'Uncorrected', the camera's raw XYZ matrix controls are available. "
			+"Otherwise, the XYZ and EEPROM controls are disabled and color correction selected here.") );
			for (int ifrase = 0; ifrase < frase.length; ifrase++)
				AwtX.gridBagAdd(pan,0,-1,1,1,GridBagConstraints.EAST,new MuiLabel(frase[ifrase],MuiStyle.hintFont()));


			AwtX.gridBagAdd(pan_std,0,-1,1,1,GridBagConstraints.EAST,pan,MuiStyle.getScaledVerticalInsets(100));
		}


		// Enumeration of color modes.
		protected boolean enumModeParms(int index,PIXCIDXXWhiteBalanceParms.WBC wbc
		) {
					
			// Indexes that map to no triplet return false and leave wbc untouched; otherwise index
			// 1 to 3 picks a preset and any other index the neutral default.
			if (indexToTriplet(index) == -1)
				return false;

			int m = index;


			// A new Kpxvidimage is stored into wbc on each call, so a preset never carries values
			// over from a previous one.
			Kpxvidimage theEnum = wbc.vidimage = new Kpxvidimage();
			switch (m) {
			case 1:
				theEnum.wb.brightreference[0][0] = 3561;
				theEnum.wb.brightreference[0][1] = 4345;
				theEnum.wb.brightreference[0][2] = 4001;
				theEnum.wb.brighttarget[0][0] = 4088;
				theEnum.wb.brighttarget[0][1] = 4056;
				theEnum.wb.brighttarget[0][2] = 4120;
				theEnum.wb.darkreference[0][0] = 0;
				// Only the [0][0] entries of gamma and dark reference are set per preset; the loop
				// below spreads them to every channel and bus.
				theEnum.wb.gamma[0][0] = 700;

				wbc.saturation = 100;

				theEnum.cs.mode = 0;
				theEnum.cs.order = 1;
				theEnum.wb.mode = 3;
				break;
			case 2:
				theEnum.wb.brightreference[0][0] = 3486;
				theEnum.wb.brightreference[0][1] = 4500;
				theEnum.wb.brightreference[0][2] = 3687;
				theEnum.wb.brighttarget[0][0] = 4074;
				theEnum.wb.brighttarget[0][1] = 4106;
				theEnum.wb.brighttarget[0][2] = 4170;
				theEnum.wb.darkreference[0][0] = 0;
				theEnum.wb.gamma[0][0] = 700;

				wbc.saturation = 100;

				theEnum.cs.mode = 0;
				theEnum.cs.order = 1;
				theEnum.wb.mode = 3;
				break;
			case 3:
				theEnum.wb.brightreference[0][0] = 4192;
				theEnum.wb.brightreference[0][1] = 4131;
				theEnum.wb.brightreference[0][2] = 3658;
				theEnum.wb.brighttarget[0][0] = 4080;
				theEnum.wb.brighttarget[0][1] = 4112;
				theEnum.wb.brighttarget[0][2] = 4048;
				theEnum.wb.darkreference[0][0] = 0;
				theEnum.wb.gamma[0][0] = 700;

				wbc.saturation = 100;

				theEnum.cs.mode = 0;
				theEnum.cs.order = 1;
				theEnum.wb.mode = 3;
				break;
			// The default is the uncorrected mode: white-balance mode 0 and gamma 1000 instead of
			// the presets' 700.
			default:
				theEnum.cs.mode = 0;
				theEnum.cs.order = 1;
				theEnum.wb.mode = 0;

				theEnum.wb.gamma[0][0] = 1000;

				wbc.saturation = 100;
				break;
			}


			// Normalize independent state
			if (theEnum.cs.mode == 0)
				PIXCIDXXWhiteBalance2Panel.setIdentity(wbc.ccintorgb);
			else if (wbc.saturation != 100) {
				// Every case here sets cs.mode to 0, so the first branch runs and the correction
				// matrix is reset to identity.
				PIXCIDXXWhiteBalance2Panel.setIdentity(wbc.ccintorgb);
			}
			else
				LinearAlgebra.copy(wbc.ccintorgb,wbc.csintorgb);
			// Both buses receive bus 0's values. All three gamma and dark entries end up equal to
			// [0][0], and the bright targets and references are copied channel by channel to bus
			// 1.
			for (int bus = 0; bus < 2; bus++)  {
				theEnum.wb.gamma[bus][2]
				= theEnum.wb.gamma[bus][1]
				= theEnum.wb.gamma[bus][0]
				= theEnum.wb.gamma[0][0];

				theEnum.wb.darkreference[bus][2]
				= theEnum.wb.darkreference[bus][1]
				= theEnum.wb.darkreference[bus][0]
				= theEnum.wb.darkreference[0][0];
				theEnum.wb.brighttarget[bus][0]
				= theEnum.wb.brighttarget[0][0];
				theEnum.wb.brighttarget[bus][1]
				= theEnum.wb.brighttarget[0][1];
				theEnum.wb.brighttarget[bus][2]
				= theEnum.wb.brighttarget[0][2];
				theEnum.wb.brightreference[bus][0]
				= theEnum.wb.brightreference[0][0];
				theEnum.wb.brightreference[bus][1]
				= theEnum.wb.brightreference[0][1];
				theEnum.wb.brightreference[bus][2]
				= theEnum.wb.brightreference[0][2];
			}
			return true;
		}


		protected CameraState enumModeCamera(int index) {

			// Presets 1 to 3 return a camera state with its XYZ matrix loaded and enabled and the
			// manual XYZ controls turned off; any other index returns null, so that mode does not
			// touch the camera's matrix.
			HanVisionHVDUO3State camstate = new HanVisionHVDUO3State();

			switch (index) {
			case  1:
				// Coefficients are row-major, three per output row, the same order
				// colorCheckerCalibrate fills from rows 1 to 3 of ccintorgb.
				camstate.xyzcoef[0] = 1.0234375;
				camstate.xyzcoef[1] = -0.31298828125;
				camstate.xyzcoef[2] = 0.09326171875;
				camstate.xyzcoef[3] = -1.8701171875;
				camstate.xyzcoef[4] = 3.5;
				camstate.xyzcoef[5] = -1.36181640625;
				camstate.xyzcoef[6] = 0.73779296875;
				camstate.xyzcoef[7] = -2.55712890625;
				camstate.xyzcoef[8] = 3.0009765625;
				camstate.xyzenable = 1;
				camstate.xyzset = 1;
				camstate.enableXYZControls = 0;
				return camstate;
			case  2:
				camstate.xyzcoef[0] = 2.1083984375;
				camstate.xyzcoef[1] = -1.6181640625;
				camstate.xyzcoef[2] = 0.76953125;
				camstate.xyzcoef[3] = -2.103515625;
				camstate.xyzcoef[4] = 3.2392578125;
				camstate.xyzcoef[5] = -0.79248046875;
				camstate.xyzcoef[6] = 0.75732421875;
				camstate.xyzcoef[7] = -2.7646484375;
				camstate.xyzcoef[8] = 3.5;
				camstate.xyzenable = 1;
				camstate.xyzset = 1;
				camstate.enableXYZControls = 0;
				return camstate;
			case  3:
				camstate.xyzcoef[0] = 0.2705078125;
				camstate.xyzcoef[1] = 0.2744140625;
				camstate.xyzcoef[2] = -0.09619140625;
				camstate.xyzcoef[3] = -1.3466796875;
				camstate.xyzcoef[4] = 2.42138671875;
				camstate.xyzcoef[5] = -0.86181640625;
				camstate.xyzcoef[6] = 0.8955078125;
				camstate.xyzcoef[7] = -2.92138671875;
				camstate.xyzcoef[8] = 3.5;
				camstate.xyzenable = 1;
				camstate.xyzset = 1;
				camstate.enableXYZControls = 0;
				return camstate;
			default:
	 		return null;

			}
		}


		protected boolean setCameraMode(CameraState camstate,
			CameraControlPanel camctrl
		) {

			// False means nothing was applied: no control, or a control of another class.
			if (camctrl == null)
				return false;

	 		if (!(camctrl instanceof HanVisionHVDUO3Control))
	 			return false;

			CameraControlPanel camCtrl = (HanVisionHVDUO3Control) camctrl;
			HanVisionHVDUO3State prestate = (HanVisionHVDUO3State)
				camCtrl.getTheState();

			// A null state means uncorrected mode. If a preset had turned the manual XYZ controls
			// off, they are turned back on with an identity matrix and sent to the camera; if they
			// are already on, a null state reaches the final else and returns false.
			HanVisionHVDUO3State opstate;


			if (camstate == null && prestate.enableXYZControls == 0) {
				// Force initial values
				prestate.enableXYZControls = 1;
				prestate.xyzcoef[0] = 1.0;
				prestate.xyzcoef[1] = 0;
				prestate.xyzcoef[2] = 0;
				prestate.xyzcoef[3] = 0;
				prestate.xyzcoef[4] = 1.0;
				prestate.xyzcoef[5] = 0;
				prestate.xyzcoef[6] = 0;
				prestate.xyzcoef[7] = 0;
				prestate.xyzcoef[8] = 1.0;


				camCtrl.setCameraState(prestate);
				return true;
			}
			else if (camstate instanceof HanVisionHVDUO3State) {
				opstate = (HanVisionHVDUO3State) camstate;
			}
			else
				return false;

			// When all twelve fields already match, nothing is sent to the camera and the call
			// still reports success.
			if (prestate.xyzcoef[0] == opstate.xyzcoef[0]
			&&  prestate.xyzcoef[1] == opstate.xyzcoef[1]
			&&  prestate.xyzcoef[2] == opstate.xyzcoef[2]
			&&  prestate.xyzcoef[3] == opstate.xyzcoef[3]
			&&  prestate.xyzcoef[4] == opstate.xyzcoef[4]
			&&  prestate.xyzcoef[5] == opstate.xyzcoef[5]
			&&  prestate.xyzcoef[6] == opstate.xyzcoef[6]
			&&  prestate.xyzcoef[7] == opstate.xyzcoef[7]
			&&  prestate.xyzcoef[8] == opstate.xyzcoef[8]
			&&  prestate.xyzenable == opstate.xyzenable
			&&  prestate.xyzset == opstate.xyzset
			&&  prestate.enableXYZControls == opstate.enableXYZControls
			) {
				return true;
			}

			// Otherwise the fields are copied into the control's current state object and that
			// object is sent, so its other settings stay as they were.
			prestate.xyzcoef[0] = opstate.xyzcoef[0];
			prestate.xyzcoef[1] = opstate.xyzcoef[1];
			prestate.xyzcoef[2] = opstate.xyzcoef[2];
			prestate.xyzcoef[3] = opstate.xyzcoef[3];
			prestate.xyzcoef[4] = opstate.xyzcoef[4];
			prestate.xyzcoef[5] = opstate.xyzcoef[5];
			prestate.xyzcoef[6] = opstate.xyzcoef[6];
			prestate.xyzcoef[7] = opstate.xyzcoef[7];
			prestate.xyzcoef[8] = opstate.xyzcoef[8];
			prestate.xyzenable = opstate.xyzenable;
			prestate.xyzset = opstate.xyzset;
			prestate.enableXYZControls = opstate.enableXYZControls;


			camCtrl.setCameraState(prestate);
			return true;
		}


		protected boolean compareCameraMode(CameraControlPanel camctrl,
       CameraState camstate1,CameraState camstate2
		) {

			// Accepts only a SiliconVideo1310Control and compares SiliconVideo1310State gains; any
			// other control or state class gives false, the state check through the caught
			// ClassCastException.
			if (!((Object) camctrl instanceof SiliconVideo1310Control))
				return false;

			SiliconVideo1310Control cam = (SiliconVideo1310Control) (Object) camctrl;

			// Two null states count as equal, one null as different.
			if (camstate1 == null && camstate2 == null)
				return true;
			else if (camstate1 == null || camstate2 == null)
				return false;

			try {
				SiliconVideo1310State opstate1 = (SiliconVideo1310State) camstate1;
				SiliconVideo1310State opstate2 = (SiliconVideo1310State) camstate2;
				SiliconVideo1310State et1310 = cam.getAtomState(opstate1);


				// Each of the four gains must differ by less than a quarter of colorGain[0] of the
				// state that getAtomState returns for the first state.
				if (Math.abs(opstate1.colorGain[0]-opstate2.colorGain[0]) < et1310.colorGain[0]/4.0
				&&  Math.abs(opstate1.colorGain[1]-opstate2.colorGain[1]) < et1310.colorGain[0]/4.0
				&&  Math.abs(opstate1.colorGain[2]-opstate2.colorGain[2]) < et1310.colorGain[0]/4.0
				&&  Math.abs(opstate1.colorGain[3]-opstate2.colorGain[3]) < et1310.colorGain[0]/4.0
				)
					return true;
				else
					return false;
			}
			catch (ClassCastException cla) {
				return false;
			}
		}


		protected void colorCheckerCalibrate(PIXCIDXXWhiteBalanceParms.WBC wbc,
			GraphicRectArray chkr,int camtyp,double camshrink,Jpxabort abort
		) {

			// Setup camera's XYZ matrix
			HanVisionHVDUO3Control camctrlX = (HanVisionHVDUO3Control) camctrl; 
			// The camera's matrix is disabled first so the checker image is captured without
			// camera-side correction.
			HanVisionHVDUO3State camstate = camctrlX.getState();
			camstate.xyzenable = 0;

			camctrlX.setState(camstate);

			// Snap image from checker
			try {
			Kpxvidstate fmtset = new Kpxvidstate();
			// Reads the current video state for this image's define state and snaps with it; a
			// failed snap ends the method at this point.
			pxlib.getState(0, 31232 + imageobj.getDefineState(), fmtset);
	 		if (!snap(abort,imagevorker,true,fmtset))
	 			return;

			// Waits with argument 5000 before computing the matrix; the same wait comes before the
			// confirming snap.
			imagevorker.getVideoControl().sleep(5000);

			// Compute camera's XYZ matrix to match reference values
			super.colorCheckerCalibrate(wbc,chkr,camtyp,camshrink,abort);


			// The 3x3 block at rows and columns 1 to 3 of the computed board matrix becomes the
			// camera coefficients row by row; column 4 is not copied and is zeroed below.
			camstate.xyzcoef[0] = wbc.ccintorgb[1][1];
			camstate.xyzcoef[1] = wbc.ccintorgb[1][2];
			camstate.xyzcoef[2] = wbc.ccintorgb[1][3];

			camstate.xyzcoef[3] = wbc.ccintorgb[2][1];
			camstate.xyzcoef[4] = wbc.ccintorgb[2][2];
			camstate.xyzcoef[5] = wbc.ccintorgb[2][3];

			camstate.xyzcoef[6] = wbc.ccintorgb[3][1];
			camstate.xyzcoef[7] = wbc.ccintorgb[3][2];
			camstate.xyzcoef[8] = wbc.ccintorgb[3][3];
			camstate.xyzset = 1;
			camstate.xyzenable = 1;


			camctrlX.setState(camstate);


			// The camera now corrects color; reset the board's matrix
			wbc.ccintorgb[1][1] = 1;
			// With identity on the board side, the correction is applied once, by the camera, and
			// not a second time by the board.
			wbc.ccintorgb[1][2] = 0;
			wbc.ccintorgb[1][3] = 0;
			wbc.ccintorgb[1][4] = 0;

			wbc.ccintorgb[2][1] = 0;
			wbc.ccintorgb[2][2] = 1;
			wbc.ccintorgb[2][3] = 0;
			wbc.ccintorgb[2][4] = 0;

			wbc.ccintorgb[3][1] = 0;
			wbc.ccintorgb[3][2] = 0;
			wbc.ccintorgb[3][3] = 1;
			wbc.ccintorgb[3][4] = 0;
			// Derives csintorgb from the reset wbc so the two board matrices agree.
			PIXCIDXXWhiteBalance2Panel.setCsintorgbFromWBC(wbc);


			imagevorker.getVideoControl().sleep(5000);
			// The confirming snap shows the image with the camera's new matrix; its result is not
			// checked.
			snap(abort,imagevorker,true,fmtset);
			}
			catch (JpxerrnoException _x) {
				// Errors from getState or snap are posted to the log instead of propagating;
				// camera changes already made stay in effect.
				ErrLog.post(this, _x);
			}
		}


		// Adjust channel values to a reasonable range for dark reference
		private void adjustBlackValues(double[] ch,Kpxvidimage img) {

			// Limits four channel values using a mask of the image's bits in use; the fourth value
			// is checked against channel 1, the same as the second.
			Jpximagedata imageData = imageobj.getImageData();
			ch[0] = PIXCIDXXWhiteBalance2Panel.adjustBlackValue(ch[0],img,0,IntX.mask(imageData.i_bitsused));
			ch[1] = PIXCIDXXWhiteBalance2Panel.adjustBlackValue(ch[1],img,1,IntX.mask(imageData.i_bitsused));
			ch[2] = PIXCIDXXWhiteBalance2Panel.adjustBlackValue(ch[2],img,2,IntX.mask(imageData.i_bitsused));
			ch[3] = PIXCIDXXWhiteBalance2Panel.adjustBlackValue(ch[3],img,1,IntX.mask(imageData.i_bitsused));
		}
	}


	/**
	 * White-balance panel used by this window. Its modes are triplets whose high and mid bytes
	 * choose a preset, and it uses the same preset values as WhiteBalance2Panel.
	 */
	static class WhiteBalancePanel 
		extends PIXCIDXXWhiteBalance3Panel {


		protected int submodel;
		private final PIXCIDXXHanVisionHVDUO3Adjust2 adjust;

		public WhiteBalancePanel(
			PIXCIDXXHanVisionHVDUO3Adjust2 up,
			CameraControlPanel camctrl,
			Kpxlib kpxlib,VideoImageObj vimg,
			ImageVorkerVideo vproc,int submod,PIXCIDXXWhiteBalanceParms pars,
			int options
		) {
				// Unlike WhiteBalance2Panel it passes the unit's saved parameters to its base
				// panel.
				super(camctrl,kpxlib,vimg,vproc,pars,options);

			// adjust gives colorCheckerCalibrate access to the owning window's control panel and
			// unit id.
			adjust = up;
			submodel = submod;
		}


		protected String nameOfStdFilter() {

			return null;
		}


		/**
		 * One placeholder entry, matching _nsqmodes; here the cq mode list and its count come from
		 * the base class.
		 */
		protected String[] _sqmodes() {

			String[] mode = { "N/A" };
			return mode;
		}


		protected int _nsqmodes() {

			return 1;
		}


		protected void buildModePanel() {


			super.buildModePanel();

			MoiFrases frases = new MoiFrases(getClass());

			MuiPanel pan = new MuiPanel(new GridBagLayout());
			Dimension fieldSize = MuiStyle.getFieldSize(MuiStyle1.intWidth,MuiStyle.hintFont());
			Frase[] frase = Frase.roff(
			MuiStyle.hintFont(),fieldSize.width+WinPeer.listboxArrowWidth
			,frases.fhint(
			"Note: If 'Uncorrected', the camera's raw XYZ matrix controls are available. "
			+"Otherwise, the camera's XYZ and EEPROM controls are disabled, and color correction is selected here.") );
			for (int ifrase = 0; ifrase < frase.length; ifrase++)
				AwtX.gridBagAdd(pan,0,-1,1,1,GridBagConstraints.EAST,new MuiLabel(frase[ifrase],MuiStyle.hintFont()));


			// The note is wrapped to a list field's width plus its arrow and placed in a scroll
			// panel three field-heights tall, so long text does not make the panel taller.
			AwtX.gridBagAdd(pan_std,0,-1,1,1,GridBagConstraints.EAST,GridBagConstraints.HORIZONTAL,
			new MuiScrollPanel(pan,0,new Dimension(0,3*fieldSize.height)),
			MuiStyle.getScaledVerticalInsets(50));
		}


		protected void colorBalanceHelp(MuiFrame frame,Frase title,String label) {

			MoiFrases frases = new MoiFrases(getClass());

			// Both texts wrap at half the screen width, and Frase.build joins the two blocks into
			// the single message shown by the dialog.
			Frase[] common = Frase.roff(
			MuiStyle.largeLabelFont(),MuiAWT.screenSize.width/2
			,frases.ftext(
			"For most common illumination conditions:\n"
			+"a) Select a one of the pre-defined correlated color temperatures, either based on best appearance, "
			+"or matching the color temperature of the current illumination,\n"
			+"b) Point camera at white target, but preferably a target not using fluorescent brighteners, "
			+"and do 'Adjust White Balance'.\n"
			+"c) Optionally adjust the Saturation and/or Brightness.The 'Advanced Camera Color Calibration' is not needed.") );
			Frase[] special = Frase.roff(
			MuiStyle.largeLabelFont(),MuiAWT.screenSize.width/2
			,frases.ftext(
			"For special illumination condition: "
			+"Do 'Advanced Camera Color Calibration' and then 'Adjust White Balance'.") );
			new MuiMesgDialog(frame,title,label,Frase.build(common,1,special),MuiStyle.largeLabelFont());
		}


		// Enumeration of color modes.
		protected boolean enumModeParms(int index,PIXCIDXXWhiteBalanceParms.WBC wbc
		) {
					
			// Indexes that map to no triplet return false and leave wbc untouched; low is not used
			// in choosing the preset.
			int triplet = indexToTriplet(index);
			if (triplet == -1)
				return false;

			int high = triplet >> 16 & 0xff;
			int mid = triplet >> 8 & 0xff;
			int low = triplet >> 0 & 0xff;


			Kpxvidimage theEnum = wbc.vidimage = new Kpxvidimage();
			// The preset key is high*_ncqmodes()+mid; for example, if _ncqmodes() were 2, high 1
			// and mid 1 would give key 3. Keys 2-3, 4-5 and 6-7 get the three presets of
			// WhiteBalance2Panel's indexes 1, 2 and 3, and other keys get the neutral default.
			switch (high*_ncqmodes()+mid) {
			case 2:
			case 3:
				theEnum.wb.brightreference[0][0] = 3561;
				theEnum.wb.brightreference[0][1] = 4345;
				theEnum.wb.brightreference[0][2] = 4001;
				theEnum.wb.brighttarget[0][0] = 4088;
				theEnum.wb.brighttarget[0][1] = 4056;
				theEnum.wb.brighttarget[0][2] = 4120;
				theEnum.wb.darkreference[0][0] = 0;
				theEnum.wb.gamma[0][0] = 700;

				wbc.saturation = 100;

				theEnum.cs.mode = 0;
				theEnum.cs.order = 1;
				theEnum.wb.mode = 3;
				break;
			case 4:
			case 5:
				theEnum.wb.brightreference[0][0] = 3486;
				theEnum.wb.brightreference[0][1] = 4500;
				theEnum.wb.brightreference[0][2] = 3687;
				theEnum.wb.brighttarget[0][0] = 4074;
				theEnum.wb.brighttarget[0][1] = 4106;
				theEnum.wb.brighttarget[0][2] = 4170;
				theEnum.wb.darkreference[0][0] = 0;
				theEnum.wb.gamma[0][0] = 700;

				wbc.saturation = 100;

				theEnum.cs.mode = 0;
				theEnum.cs.order = 1;
				theEnum.wb.mode = 3;
				break;
			case 6:
			case 7:
				theEnum.wb.brightreference[0][0] = 4192;
				theEnum.wb.brightreference[0][1] = 4131;
				theEnum.wb.brightreference[0][2] = 3658;
				theEnum.wb.brighttarget[0][0] = 4080;
				theEnum.wb.brighttarget[0][1] = 4112;
				theEnum.wb.brighttarget[0][2] = 4048;
				theEnum.wb.darkreference[0][0] = 0;
				theEnum.wb.gamma[0][0] = 700;

				wbc.saturation = 100;

				theEnum.cs.mode = 0;
				theEnum.cs.order = 1;
				theEnum.wb.mode = 3;
				break;
			default:
				theEnum.cs.mode = 0;
				theEnum.cs.order = 1;
				theEnum.wb.mode = 0;

				theEnum.wb.gamma[0][0] = 1000;

				wbc.saturation = 100;
				break;
			}
			// Odd keys add a variant: channel 0 bright reference and target scaled by 1.1 and
			// rounded, an identity correction matrix, and cs.mode 1. Example: 3561*1.1 = 3917.1
			// becomes 3917, and 4088*1.1 = 4496.8 becomes 4497.
			switch (high*_ncqmodes()+mid) {
			case  3:
			case  5:
			case  7:
				theEnum.wb.brightreference[0][0]
				= IntX.round(theEnum.wb.brightreference[0][0]*1.1);
				theEnum.wb.brighttarget[0][0]
				= IntX.round(theEnum.wb.brighttarget[0][0]*1.1);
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
				theEnum.cs.mode = 1;
				break;
			}


			// Normalize independent state
			if (theEnum.cs.mode == 0)
				PIXCIDXXWhiteBalance2Panel.setIdentity(wbc.ccintorgb);
			else if (wbc.saturation != 100) {
				// For the odd-key variants cs.mode is 1 and saturation 100, so the third branch
				// calls LinearAlgebra.copy with ccintorgb and csintorgb; even keys and the default
				// reset ccintorgb to identity.
				PIXCIDXXWhiteBalance2Panel.setIdentity(wbc.ccintorgb);
			}
			else
				LinearAlgebra.copy(wbc.ccintorgb,wbc.csintorgb);
			// Spreads bus 0's channel-0 gamma and dark reference to every channel and bus, and
			// copies bus 0's per-channel bright values to bus 1.
			for (int bus = 0; bus < 2; bus++)  {
				theEnum.wb.gamma[bus][2]
				= theEnum.wb.gamma[bus][1]
				= theEnum.wb.gamma[bus][0]
				= theEnum.wb.gamma[0][0];

				theEnum.wb.darkreference[bus][2]
				= theEnum.wb.darkreference[bus][1]
				= theEnum.wb.darkreference[bus][0]
				= theEnum.wb.darkreference[0][0];
				theEnum.wb.brighttarget[bus][0]
				= theEnum.wb.brighttarget[0][0];
				theEnum.wb.brighttarget[bus][1]
				= theEnum.wb.brighttarget[0][1];
				theEnum.wb.brighttarget[bus][2]
				= theEnum.wb.brighttarget[0][2];
				theEnum.wb.brightreference[bus][0]
				= theEnum.wb.brightreference[0][0];
				theEnum.wb.brightreference[bus][1]
				= theEnum.wb.brightreference[0][1];
				theEnum.wb.brightreference[bus][2]
				= theEnum.wb.brightreference[0][2];
			}
			return true;
		}


		protected CameraState enumModeCamera(int index) {

			// The state is built before the index is checked; invalid triplets and keys outside 2
			// to 7 return null.
			HanVisionHVDUO3State camstate = new HanVisionHVDUO3State();

			int triplet = indexToTriplet(index);
			if (triplet == -1)
				return null;

			int high = triplet >> 16 & 0xff;
			int mid = triplet >> 8 & 0xff;
			int low = triplet >> 0 & 0xff;

			// Each key pair maps to one camera matrix, so the odd-key variant differs from its
			// even partner only in the board-side values set by enumModeParms.
			switch (high*_ncqmodes()+mid) {
			case  2:
			case  3:
				camstate.xyzcoef[0] = 1.0234375;
				camstate.xyzcoef[1] = -0.31298828125;
				camstate.xyzcoef[2] = 0.09326171875;
				camstate.xyzcoef[3] = -1.8701171875;
				camstate.xyzcoef[4] = 3.5;
				camstate.xyzcoef[5] = -1.36181640625;
				camstate.xyzcoef[6] = 0.73779296875;
				camstate.xyzcoef[7] = -2.55712890625;
				camstate.xyzcoef[8] = 3.0009765625;
				camstate.xyzenable = 1;
				camstate.xyzset = 1;
				camstate.enableXYZControls = 0;

				break;
			case  4:
			case  5:
				camstate.xyzcoef[0] = 2.1083984375;
				camstate.xyzcoef[1] = -1.6181640625;
				camstate.xyzcoef[2] = 0.76953125;
				camstate.xyzcoef[3] = -2.103515625;
				camstate.xyzcoef[4] = 3.2392578125;
				camstate.xyzcoef[5] = -0.79248046875;
				camstate.xyzcoef[6] = 0.75732421875;
				camstate.xyzcoef[7] = -2.7646484375;
				camstate.xyzcoef[8] = 3.5;
				camstate.xyzenable = 1;
				camstate.xyzset = 1;
				camstate.enableXYZControls = 0;
				break;
			case  6:
			case  7:
				camstate.xyzcoef[0] = 0.2705078125;
				camstate.xyzcoef[1] = 0.2744140625;
				camstate.xyzcoef[2] = -0.09619140625;
				camstate.xyzcoef[3] = -1.3466796875;
				camstate.xyzcoef[4] = 2.42138671875;
				camstate.xyzcoef[5] = -0.86181640625;
				camstate.xyzcoef[6] = 0.8955078125;
				camstate.xyzcoef[7] = -2.92138671875;
				camstate.xyzcoef[8] = 3.5;
				camstate.xyzenable = 1;
				camstate.xyzset = 1;
				camstate.enableXYZControls = 0;
				break;
			default:
	 		return null;

			}


			return camstate;
		}


		protected boolean setCameraMode(CameraState camstate,
			CameraControlPanel camctrl,boolean flag
		) {

			// Same steps as WhiteBalance2Panel.setCameraMode: false for no control or one of
			// another class.
			if (camctrl == null)
				return false;

	 		if (!(camctrl instanceof HanVisionHVDUO3Control))
	 			return false;

			CameraControlPanel photron = (HanVisionHVDUO3Control) camctrl;
			HanVisionHVDUO3State prestate = (HanVisionHVDUO3State)
				photron.getTheState();

			// A null state with the manual XYZ controls off restores them with an identity matrix;
			// a null state with them on, or a state of another class, returns false.
			HanVisionHVDUO3State opstate;


			if (camstate == null && prestate.enableXYZControls == 0) {
				// Force initial values
				prestate.enableXYZControls = 1;
				prestate.xyzcoef[0] = 1.0;
				prestate.xyzcoef[1] = 0;
				prestate.xyzcoef[2] = 0;
				prestate.xyzcoef[3] = 0;
				prestate.xyzcoef[4] = 1.0;
				prestate.xyzcoef[5] = 0;
				prestate.xyzcoef[6] = 0;
				prestate.xyzcoef[7] = 0;
				prestate.xyzcoef[8] = 1.0;


				photron.setCameraState(prestate);
				return true;
			}
			else if (camstate instanceof HanVisionHVDUO3State) {
				opstate = (HanVisionHVDUO3State) camstate;
			}
			else
				return false;

			// All twelve fields equal means no call to the camera, with success reported.
			if (prestate.xyzcoef[0] == opstate.xyzcoef[0]
			&&  prestate.xyzcoef[1] == opstate.xyzcoef[1]
			&&  prestate.xyzcoef[2] == opstate.xyzcoef[2]
			&&  prestate.xyzcoef[3] == opstate.xyzcoef[3]
			&&  prestate.xyzcoef[4] == opstate.xyzcoef[4]
			&&  prestate.xyzcoef[5] == opstate.xyzcoef[5]
			&&  prestate.xyzcoef[6] == opstate.xyzcoef[6]
			&&  prestate.xyzcoef[7] == opstate.xyzcoef[7]
			&&  prestate.xyzcoef[8] == opstate.xyzcoef[8]
			&&  prestate.xyzenable == opstate.xyzenable
			&&  prestate.xyzset == opstate.xyzset
			&&  prestate.enableXYZControls == opstate.enableXYZControls
			) {
				return true;
			}

			// Otherwise the fields go into the control's current state object, which is then sent,
			// leaving its other settings as they were.
			prestate.xyzcoef[0] = opstate.xyzcoef[0];
			prestate.xyzcoef[1] = opstate.xyzcoef[1];
			prestate.xyzcoef[2] = opstate.xyzcoef[2];
			prestate.xyzcoef[3] = opstate.xyzcoef[3];
			prestate.xyzcoef[4] = opstate.xyzcoef[4];
			prestate.xyzcoef[5] = opstate.xyzcoef[5];
			prestate.xyzcoef[6] = opstate.xyzcoef[6];
			prestate.xyzcoef[7] = opstate.xyzcoef[7];
			prestate.xyzcoef[8] = opstate.xyzcoef[8];
			prestate.xyzenable = opstate.xyzenable;
			prestate.xyzset = opstate.xyzset;
			prestate.enableXYZControls = opstate.enableXYZControls;


			photron.setCameraState(prestate);
			return true;
		}


		protected boolean compareCameraMode(CameraControlPanel camctrl,
       CameraState camstate1,CameraState camstate2
		) {

			if (!(camctrl instanceof HanVisionHVDUO3Control))
				return false;

			HanVisionHVDUO3Control cam = (HanVisionHVDUO3Control) camctrl;

			// Two null states are equal, one null is not.
			if (camstate1 == null && camstate2 == null)
				return true;
			else if (camstate1 == null || camstate2 == null)
				return false;

			try {
				HanVisionHVDUO3State opstate1 = (HanVisionHVDUO3State) camstate1;
				HanVisionHVDUO3State opstate2 = (HanVisionHVDUO3State) camstate2;
				HanVisionHVDUO3State atom = cam.getAtomState(opstate1);

				for (int i = 0; i < atom.xyzcoef.length; i++) {
					// Each coefficient must differ by less than a quarter of xyzcoef[0] of the
					// state getAtomState returns for the first state. Example: if that entry were
					// 0.004, coefficients 1.0234 and 1.0240 differ by 0.0006, under 0.001, so they
					// match.
					if (Math.abs(opstate1.xyzcoef[i]-opstate2.xyzcoef[i]) >= atom.xyzcoef[0]/4.0)
						return false;
				}
				return true;
			}
			catch (ClassCastException cla) {
				return false;
			}
		}


		protected void colorCheckerCalibrate(PIXCIDXXWhiteBalanceParms.WBC wbc,
			GraphicRectArray chkr,int camtyp,double camshrink,Jpxabort abort
		) {


			// Needs a usable camera channel; otherwise it posts an error naming the unit's serial
			// parameters and returns before the camera or wbc is touched.
			if (!adjust.pan_camctrl.isChannelOpenOrOffline()) {
				ErrLog.postError((Component) this,Frase.format(PIXCIDXXWhiteBalance2Panel.mesgCameraColor232,new Frase(PIXCIDXXHanVisionHVDUO3Parms.keeper.rs232parm[adjust.getUnitID()].guiName())));
				return;
			}


			// Setup camera's XYZ matrix
			HanVisionHVDUO3Control camctrlX = (HanVisionHVDUO3Control) camctrl; 
			HanVisionHVDUO3State camstate = camctrlX.getState();
			// The camera's matrix is disabled first so the checker is captured uncorrected.
			camstate.xyzenable = 0;

			camctrlX.setState(camstate);

			// Snap image from checker
			try {
	 		// Snaps with fixed arguments instead of a freshly read video state as
	 		// WhiteBalance2Panel does; a failed snap ends calibration at this point.
	 		if (!snap(abort,imagevorker,0.0,0.0,true,false))
	 			return;

			imagevorker.getVideoControl().sleep(5000);

			// Compute camera's XYZ matrix to match reference values
			super.colorCheckerCalibrate(wbc,chkr,camtyp,camshrink,abort);


			// As in WhiteBalance2Panel, the 3x3 block at rows and columns 1 to 3 becomes the
			// camera matrix. The board matrix is then reset to identity with a zeroed fourth
			// column, so the correction is applied once, by the camera.
			camstate.xyzcoef[0] = wbc.ccintorgb[1][1];
			camstate.xyzcoef[1] = wbc.ccintorgb[1][2];
			camstate.xyzcoef[2] = wbc.ccintorgb[1][3];

			camstate.xyzcoef[3] = wbc.ccintorgb[2][1];
			camstate.xyzcoef[4] = wbc.ccintorgb[2][2];
			camstate.xyzcoef[5] = wbc.ccintorgb[2][3];

			camstate.xyzcoef[6] = wbc.ccintorgb[3][1];
			camstate.xyzcoef[7] = wbc.ccintorgb[3][2];
			camstate.xyzcoef[8] = wbc.ccintorgb[3][3];
			camstate.xyzset = 1;
			camstate.xyzenable = 1;


			camctrlX.setState(camstate);


			// The camera now corrects color; reset the board's matrix
			wbc.ccintorgb[1][1] = 1;
			wbc.ccintorgb[1][2] = 0;
			wbc.ccintorgb[1][3] = 0;
			wbc.ccintorgb[1][4] = 0;

			wbc.ccintorgb[2][1] = 0;
			wbc.ccintorgb[2][2] = 1;
			wbc.ccintorgb[2][3] = 0;
			wbc.ccintorgb[2][4] = 0;

			wbc.ccintorgb[3][1] = 0;
			wbc.ccintorgb[3][2] = 0;
			wbc.ccintorgb[3][3] = 1;
			wbc.ccintorgb[3][4] = 0;
			PIXCIDXXWhiteBalance2Panel.setCsintorgbFromWBC(wbc);


			imagevorker.getVideoControl().sleep(5000);
			// The confirming snap's result is not checked.
			snap(abort,imagevorker,0.0,0.0,true,false);
			}
			catch (JpxerrnoException _x) {
				// Errors from snap are posted to the log; camera changes already made stay in
				// effect.
				ErrLog.post(this, _x);
			}
		}


		// Adjust channel values to a reasonable range for dark reference
		private void adjustBlackValues(double[] ch,Kpxvidimage img) {

			// Same limiting as in WhiteBalance2Panel: four values against a mask of the image's
			// bits in use, the fourth against channel 1.
			Jpximagedata imageData = imageobj.getImageData();
			ch[0] = PIXCIDXXWhiteBalance2Panel.adjustBlackValue(ch[0],img,0,IntX.mask(imageData.i_bitsused));
			ch[1] = PIXCIDXXWhiteBalance2Panel.adjustBlackValue(ch[1],img,1,IntX.mask(imageData.i_bitsused));
			ch[2] = PIXCIDXXWhiteBalance2Panel.adjustBlackValue(ch[2],img,2,IntX.mask(imageData.i_bitsused));
			ch[3] = PIXCIDXXWhiteBalance2Panel.adjustBlackValue(ch[3],img,1,IntX.mask(imageData.i_bitsused));
		}
	}


	/**
	 * When started, runs the camera white calibration of the window's WhiteBalancePanel on its own
	 * thread, with a button disabled and an abort handle active for the duration.
	 */
	static class WhiteBalance 
		extends Thread {


		/**
		 * Used only to find the parent window title; the calibration itself goes through adjust.
		 */
		PIXCIDXXHanVisionHVDUO3Adjust2 panel;
		HanVisionHVDUO3Control camctrl;
		VideoImageObj imageobj;
		ImageVorkerVideo imagevorker;
		HanVisionHVDUO3State camstate;
		MuiButton btn;
		Jpxabort abortproc;
		private final PIXCIDXXHanVisionHVDUO3Adjust2 adjust;
		public WhiteBalance(
			PIXCIDXXHanVisionHVDUO3Adjust2 up,
			PIXCIDXXHanVisionHVDUO3Adjust2 panel1,VideoImageObj imageobj,
			ImageVorkerVideo imagevorker,
			HanVisionHVDUO3Control camctrl,
			MuiButton btn,
			Jpxabort abortproc
		) {

			// Created in the application's process thread group, with a name built from the shared
			// thread-name prefix.
			super(MuiSystem.theProcessThreadGroup(),null,MuiSystem.theThreadNamePrefix
			+"-"+"PIXCIDXXHanVisionHVDUO3Adjust2.WhiteBalance");
			adjust = up;
			panel = panel1;
			this.camctrl = camctrl;
			this.imageobj = imageobj;
			this.imagevorker = imagevorker;
			camstate = camctrl.getState();
			this.btn = btn;
			this.abortproc  = abortproc;
	 }


		public void run() {

	 try  {
			// The abort handle is tagged with the parent window's title when the panel has one,
			// and with null otherwise.
			if (abortproc != null)
				abortproc.startProcessing(MuiDialog.parentMuiWindowOf(panel) != null
				?	MuiDialog.parentMuiWindowOf(panel).getTitle()
				:	null);
			if (btn != null)
				btn.setActive(false,1);

			// Restrict to the central region of the image

			Jpxywindow imdim = imageobj.getImdim();
			// Keeps the middle third in each direction. nwx is computed from the old sex before
			// sex is rewritten, and swapping the two lines would shrink the region. Example: sex
			// 1200 gives nwx 400 and sex 800.
			imdim.nwx = 1*imdim.sex/3;
			imdim.sex = 2*imdim.sex/3;
			imdim.nwy = 1*imdim.sey/3;
			imdim.sey = 2*imdim.sey/3;


			((WhiteBalancePanel) adjust.pan_whitebalance2).cameraWhiteCalibrate(
			imageobj,abortproc,imdim,camctrl,0);

				} finally {
				// The finally block also runs on an exception, so the abort handle is always ended
				// and the button re-enabled.
				if (abortproc != null)
					abortproc.endProcessing();
				if (btn != null)
					btn.setActive(true,0);
			}
		}
	}
}
