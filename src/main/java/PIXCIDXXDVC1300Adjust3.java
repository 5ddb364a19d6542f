/*
 * Builds a capture-adjust window for one family of cameras and converts between three views of the
 * same settings: the widget values, the camera state held by a camera-control panel, and the frame
 * grabber's video-format state. Per-unit settings live in the shared keeper arrays. The
 * constructor clones them into the window and dispose writes them back, so edits reach the keeper
 * only when the window closes. cameraToFormatAndWidgets and widgetsToCameraAndFormat both finish
 * through maxframeratecalc, ratecalc and framemode, which encode exposure and period as ExSync and
 * PRIN counts; formatToCameraAndWidgets decodes those counts back. Static predicates keyed on
 * family type and submodel choose the controls, list items and timing tables, and the inner panel
 * supplies color presets.
 */
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

/**
 * Widgets report changes through MuiInputee into muiAction. Fields used here but not declared,
 * such as captadjparms, camstate, camctrl, pan_agc, pan_whitebalance2, box_bufs, box_live and
 * pan_saved, are inherited from XCAPCaptureAdjustPanel.
 */
class PIXCIDXXDVC1300Adjust3
extends XCAPCaptureAdjustPanel
implements MuiInputee {
    /**
     * Shared per-unit store, indexed by getUnitID(). The constructor reads or seeds each slot it
     * needs, and dispose stores this window's final camera state, serial parameters, adjust state,
     * white balance and AGC copies back into it.
     */
    final PIXCIDXXDVC1300Parms keeper;
    /**
     * ni_framerate and ni_trigerate are both bound to adjstate.framerate. flp_framerate shows only
     * one of them at a time, chosen by setMuiDisable from the trigger input.
     */
    MuiNumInput		ni_integrationtime;
    MuiNumInput		ni_framerate;
    MuiNumInput		ni_trigerate;
    MuiListInput	lst_triginput;
    MuiListInput	lst_cameramodel;
    MuiListInput	lst_expmode;
    /**
     * Holds 's' for single shot or 'c' for continuous. widgetsToCameraAndFormat keeps it
     * consistent with lst_triginput.
     */
    MuiDoxInput		dox_trigmode;
    MuiFlip		flp_framerate;
    MuiStdBtn		btn_std;

    /**
     * Assigned in the same statement as the inherited captadjparms, so both names refer to one
     * object and base-class edits to captadjparms show up here.
     */
    PIXCIDXXDVC1300State adjstate=null;

    /**
     * pan_camctrl is set in every constructor branch. pan_camctrl232 is set only when a
     * DVC1300Control2 is built, and stays null for DVC1300Control3. lst_expmode and pan_agc exist
     * only when pan_camctrl232 is non-null.
     */
    CameraControl	pan_camctrl;
    CameraControlRS232	pan_camctrl232;
    int			submodel;
    String		camtitle;

    /**
     * card is the outer tab set and card0 holds the capture sub-tabs. setMuiDisable switches both
     * to bring the trigger controls forward.
     */
    MuiCard card;
    MuiCard card0;

    /**
     * Created lazily by the INFO button and cleared when the dialog reports an action. Reads and
     * writes happen under synchronized(this).
     */
    MuiDialog		dlg_info;
    MuiBoxN	box_trig;

    /**
     * Builds the window and shows it at once: it delegates with postparms true, then showAndTell
     * packs, places and shows the window and only then enables hooks.
     */
    public PIXCIDXXDVC1300Adjust3(MuiFrame frame, Kpxlib pxlib, VideoImageObj imageobj, ImageVorkerVideo agent,
	int options, int submodel, String camtitle) {
	this(true, frame, pxlib, imageobj, agent, options, submodel, camtitle);
	showAndTell();
    }

    /**
     * Builds the window without showing it. In options, bit 1 discards the saved camera state,
     * adjust state and AGC parameters, bit 4 discards the saved serial and CamLink parameters, and
     * bit 0x40 passes flag 1<<13 to the camera control. Without those bits the saved per-unit
     * values are reused.
     */
    public PIXCIDXXDVC1300Adjust3(boolean postparms, MuiFrame frame, Kpxlib pxlib,
	VideoImageObj imageobj, ImageVorkerVideo agent,
	int options, int submodel, String camtitle) {
	super(frame, pxlib, imageobj, agent, true, options);

	this.keeper = PIXCIDXXDVC1300Parms.keeper;
	this.submodel = submodel;
	this.camtitle = camtitle;

	// A camera state is seeded only when forced or missing. It is cloned into camstate further
	// down, so the keeper's object is not touched while the window is open.
	if ((options&1) != 0 || keeper.camstate[getUnitID()] == null)
	    keeper.camstate[getUnitID()] = new DVC1300State();

	// Cloning leaves the keeper's adjust state unchanged until dispose stores a new clone. A fresh
	// state is built from the board family, the constant 5 and the submodel.
	if ((options&1) == 0 && keeper.adjstate[getUnitID()] != null) {
	    captadjparms = adjstate = (PIXCIDXXDVC1300State)keeper.adjstate[getUnitID()].clone();
	} else {
	    captadjparms = adjstate = new PIXCIDXXDVC1300State(pxlib.getFamily(), 5, submodel);
	}

	// Serial parameters are replaced only when options bit 4 is set or none are saved, so port
	// settings chosen earlier carry over between windows.
	if ((options&4) != 0 || keeper.rs232parm[getUnitID()] == null) {
	    keeper.rs232parm[getUnitID()] = new RS232SerialControlParms();
	}
	// When saved CamLink parameters are kept, they are edited in place. Otherwise new ones are
	// created whose constructor flag is true only when an image object exists.
	if ((options&4) == 0 && keeper.camlinkparm[getUnitID()] != null) {
	    // KLUDGE: set 'open=1' (open if camera is available)
	    if (imageobj != null && keeper.camstate[getUnitID()].ctrlmode != CameraState.OFFLINE)
		keeper.camlinkparm[getUnitID()].open = 1;
	} else {
	    keeper.camlinkparm[getUnitID()] = new KxclibCamLinkSerialControlParms(imageobj != null /*open*/);
	}
	// AGC parameters follow the same rule as the camera state: reset by options bit 1, otherwise
	// reused.
	if ((options&1) != 0 || keeper.agcparm[getUnitID()] == null)
	    keeper.agcparm[getUnitID()] = new PIXCIDXXDVCAGCParms();

	// build the Camera Control panel

	camstate = (DVC1300State)keeper.camstate[getUnitID()].clone();

	// Phrase lookup tied to this class, used for every widget label and tip built below.
	MoiFrases mf = new MoiFrases(this.getClass());

	// The control uses the grabber's CamLink serial channel only when an image object exists and
	// the submodel is CamLink. The AGC panel then takes the control's own serial parameters, so
	// both panels talk through one channel.
	if (imageobj != null && isCamLink(pxlib.getFamily(),5,submodel)) {
	    DVC1300Control2 control = new DVC1300Control2(this, (DVC1300State)camstate,
		(imageobj == null)? nullPxlibCameraLinkSerialControlParms(): keeper.camlinkparm[getUnitID()],
		    camtitle,
		    camPanelModelToName(
			pxlib.getFamily(),5,submodel),
		    (imageobj == null)? nullPxlibCameraLinkSerialControl(): new KxclibCamLinkSerialControl(pxlib,getUnitID()),
		    "NoTrigger,NoPDI", (options&0x40) != 0? (1<<13):0
		);
	    // All three fields hold the same control: pan_camctrl232 for serial-only calls such as
	    // getRS232Parms and isChannelOpenOrOffline, and camctrl for the base class.
	    pan_camctrl232 = control;
	    pan_camctrl = control;
	    camctrl = control;
	    pan_agc = new PIXCIDXXDVCAGCPanel(this, (DVC1300State)camstate,
		(DVC1300Control2)pan_camctrl,
		keeper.agcparm[getUnitID()],
		((CameraControlRS232)pan_camctrl).getRS232Parms()
		);
	} else if (isRS232(pxlib.getFamily(),5,submodel) || (imageobj==null && isCamLink(pxlib.getFamily(),5,submodel))) {
	    // Reached by RS232 submodels and by CamLink submodels with no image object. The control
	    // runs on the keeper's RS232 parameters with a null serial object, so without an image the
	    // grabber's CamLink channel is never opened.
	    DVC1300Control2 control = new DVC1300Control2(this, (DVC1300State)camstate, keeper.rs232parm[getUnitID()],
		    camtitle,
		    camPanelModelToName(
			pxlib.getFamily(),5,submodel),
		    null,
		    "NoTrigger,NoPDI",
		    (options&0x40) != 0? (1<<13):0
		);
	    pan_camctrl232 = control;
	    pan_camctrl = control;
	    camctrl = control;
	    pan_agc = new PIXCIDXXDVCAGCPanel(this, (DVC1300State)camstate,
		(DVC1300Control2)pan_camctrl,
		keeper.agcparm[getUnitID()],
		keeper.rs232parm[getUnitID()]
		);
	} else {
	    // Reached only by submodels 2817 and 2818 of type 30819 and 3058 and 3059 of type 26231.
	    // These get a DVC1300Control3, no AGC panel and no camera-mode list.
	    camctrl = pan_camctrl = new DVC1300Control3(this, (DVC1300State)camstate);
	}

	// build the main "Adjust" parameters panel

	if (pan_camctrl232 != null) {
	    // Bound to the camera state's camMode, not to adjstate. A selection is forwarded to the
	    // control's own mode list in muiAction1, and setMuiInput reloads it from camstate.
	    lst_expmode = new MuiListInput(this, new RefIntVar(((DVC1300State)camstate).camMode), mf, "Camera Mode", MuiStyle.intWidth, true, 32);
	    lst_expmode.addItem(mf, "Normal w. Reset", IntX.CCC('N','R','R'));
	    lst_expmode.addItem(mf, "Normal w/o Reset", IntX.CCC('N','O','R'));
	    lst_expmode.addItem(mf, "Shutter w. Reset", IntX.CCC('H','D','.'));
	    lst_expmode.addItem(mf, "Shutter w/o Reset",IntX.CCC('H','N','.'));
	    // is1300Series and is1312Series never both hold for one submodel, so Frame Integration is
	    // added at most once. Submodels that satisfy is1412Series also satisfy is1312Series.
	    if (is1300Series(pxlib.getFamily(),5,submodel))
		lst_expmode.addItem(mf, "Frame Integration", IntX.CCC('N','F','R'));
	    if (
		    is1312Series(pxlib.getFamily(), 5, submodel)
		||  is1412Series(pxlib.getFamily(),5,submodel)
		) {
		lst_expmode.addItem(mf, "Frame Integration", IntX.CCC('N','F','R'));
		lst_expmode.addItem(mf, "Ultra-Long Exp.", IntX.CCC('U','L','T'));
	    }
	    lst_expmode.addItem(mf, "Pulsed, Periodic", IntX.CCC('P','D','P'));
	    lst_expmode.addItem(mf, "Pulsed, External", IntX.CCC('P','D','X'));
	    if (
		    is1312Series(pxlib.getFamily(),5,submodel)
		||  is1412Series(pxlib.getFamily(),5,submodel)
	    )
		lst_expmode.addItem(mf, "Shutter, One Shot",IntX.CCC('H','D','O'));
	    lst_expmode.fixVar();
	    lst_expmode.setTip(mf,
"Camera's operating mode; a duplicate of the Trigger Mode control for convenience. "+
"See the DVC camera's manual for more information."
		);
	}

	// Item codes 's' and 'c' are the values stored in adjstate.trigmode and tested by framemode
	// and setMuiDisable.
	dox_trigmode = new MuiDoxInput(this, new RefIntVar(adjstate.trigmode), -1, true, 1<<17);
	dox_trigmode.addItem(mf, "Single Shot", 's', true);
	dox_trigmode.addItem(mf, "Continuous", 'c', true);
	dox_trigmode.fixVar();
	dox_trigmode.setTip(mf,
"In camera modes where initiation of each exposure is controlled externally (to the camera), "+
"whether the frame grabber is to continuously generate periodic exposure pulses.");

	// The codes 'n', '+', '-' and 'b' are encoded into PRINC bits by widgetsToCameraAndFormat and
	// decoded by formatToCameraAndWidgets.
	lst_triginput = new MuiListInput(this, new RefIntVar(adjstate.triginput), mf, "Trigger Input", MuiStyle.intWidth, true,
	    1<<5);
	lst_triginput.addItem(mf, "None", 'n');
	lst_triginput.addItem(mf, "Rising Edge", '+');
	lst_triginput.addItem(mf, "Falling Edge", '-');
	lst_triginput.addItem(mf, "Snap Button","Button", 'b');
	lst_triginput.fixVar();
	lst_triginput.setTip(mf,
"In camera modes where initiation of each exposure is controlled externally (to the camera), "+
"how each single exposure is to be triggered: None "+
  "(for use with Continuous), "+
  "the rising edge of an external trigger, "+
  "the falling edge of an external trigger, "+
  "or by clicking Snap.");

	// cameraAndPixelFormat holds 1 for monochrome or 'C' for RGB. A change makes
	// widgetsToCameraAndFormat reload defaults for the matching mono or color submodel.
	lst_cameramodel = new MuiListInput(this, new RefIntVar(adjstate.cameraAndPixelFormat), mf, "Camera Model", MuiStyle.intWidth, true,
	    1<<5);
	lst_cameramodel.addItem(mf, "Monochrome", 1);
	lst_cameramodel.addItem(mf, "RGB", 'C');
	lst_cameramodel.fixVar();

	// ratecalc can overwrite the bound integration value: it becomes one line period in the
	// normal-with-reset and PDI modes when a trigger input is chosen, and it follows the camera
	// shutter in the shutter modes.
	ni_integrationtime = new MuiNumInput(this, mf,
	    "Controlled Integration",
	    null, new RefDblVar(adjstate.integration),
	    new MoiConstraintDblTime(
		0.000080645161290322582, 676.5006451612903),
	    new MoiStrDblTime('f', 3,
	    MuiStyle.intWidth, 15, 4, 4),
	    new MoiIncDecDbl(0.00080645161290322582),
	    /*width*/MuiStyle.intWidth,
	    /* flags */0xC0410020);
	ni_integrationtime.setTip(mf,
"In camera modes where the duration of each exposure is controlled " +
"externally (to the camera) and by the frame grabber, the duration of the exposure pulses.");
	// The constraint is built from frameratemin and frameratemax as they stand now.
	// setMuiConstraints rebuilds it after maxframeratecalc moves the maximum.
	ni_framerate = new MuiNumInput(this, mf,
	    "Controlled Frame Rate",
	    null, new RefDblVar(adjstate.framerate),
	    new MoiConstraintDblFreq(adjstate.frameratemin, adjstate.frameratemax),
	    new MoiStrDblFreq('f', 3,
	    /*width*/MuiStyle.intWidth,
	    786438, 262144, 262144),
	    new MoiIncDecDbl(1.0, 1.0, 5, 4),
	    /*width*/MuiStyle.intWidth,
	    /* flags */0xC0410020);
	ni_framerate.setTip(mf,
"In camera modes where the initiation of each exposure "+
"is controlled externally (to the camera) and where the frame grabber "+
"is generating periodic exposure pulses, the period, or rate, of the exposure pulses.");
	// Shares adjstate.framerate with ni_framerate, but shows it as a retrigger period. It is
	// visible instead of ni_framerate when an edge trigger is chosen.
	ni_trigerate = new MuiNumInput(this, mf,
	    "Min. Retrigger Period",
	    null, new RefDblVar(adjstate.framerate),
	    new MoiConstraintDblFreq(adjstate.frameratemin, adjstate.frameratemax),
	    new MoiStrDblFreq('f', 3,
	    /*width*/MuiStyle.intWidth,
	    786528, 32, 262144),
	    new MoiIncDecDbl(1.0, 1.0, 5, 4),
	    /*width*/MuiStyle.intWidth,
	    /* flags */0xC0410020);
	ni_trigerate.setTip(mf,
"The minimum period after application of one trigger during which any additional triggers to the frame grabber are ignored.");

	// build the button panel

	if (!isRS232(pxlib.getFamily(),5,submodel) && !isFireWire(pxlib.getFamily(),5,submodel)
		&& !isCamLink(pxlib.getFamily(),5,submodel)) {
	    // Of all the submodels the predicates accept, only 2817 and 2818 of type 30819 are neither
	    // RS232, FireWire nor CamLink, so only those get the standard TIPS and INFO buttons that
	    // muiAction1 handles.
	    btn_std = new MuiStdBtn(this, 4194816);
	}

	// build the White Balance panel

	if (isColor(pxlib.getFamily(),5,submodel)) {
	    // Only color submodels get the white-balance tab and the Bayer sharpen and algorithm
	    // widgets. The "Clr" tab below is added only when pan_whitebalance2 exists.
	    pan_whitebalance2 = new WhiteBalance2Panel(null, pxlib, imageobj, agent, keeper.wbparm[getUnitID()],
		513);
	    addBayerSharpenWidget(mf);
	    addBayerAlgWidget(mf);
	}

	// flip between the frame rate and the retrigger period

	flp_framerate = new MuiFlip();

	// The keys 'f' and 't' must match the values setMuiDisable passes to setFlip.
	flp_framerate.addFlip('f', ni_framerate);
	flp_framerate.addFlip('t', ni_trigerate);

	// run the MUI network once and set enable/disable

	getMuiInput(null);
	// This step runs after every widget exists, because getMuiInput(null) has just copied all
	// widget values into adjstate (and setMuiDisable reads them), so enable states are correct
	// before the panel is laid out.
	setMuiDisable(camstate);

	// build the MUI panel

	box_trig = new MuiBoxN(mf, "Trigger", new GridBagLayout(), 3407872);
	    if (lst_expmode != null) AwtX.gridBagAdd(box_trig, 0,-1, 1,1, GridBagConstraints.EAST,
		lst_expmode);
	    AwtX.gridBagAdd(box_trig, 0,-1, 1,1, GridBagConstraints.EAST,
		ni_integrationtime);
	    AwtX.gridBagAdd(box_trig, 0,-1, 1,1, GridBagConstraints.EAST,
		flp_framerate);
	    AwtX.gridBagAdd(box_trig, 0,-1, 1,1, GridBagConstraints.EAST,
		lst_triginput);
	    AwtX.gridBagAdd(box_trig, 0,-1, 1,1, GridBagConstraints.EAST,
		dox_trigmode,
		MuiStyle.getScaledVerticalInsets(50));

            // lst_orient and ni_sharpen are optional widgets from the base class and are added
            // only when they were created.
            MuiBoxN box_res = new MuiBoxN(mf, "Resolution", new GridBagLayout(), 3407872);
	    AwtX.gridBagAdd(box_res, 0,-1, 1,1, GridBagConstraints.EAST,
		lst_cameramodel, MuiStyle.getScaledVerticalInsets());
	    if (lst_orient != null) AwtX.gridBagAdd(box_res, 0,-1, 1,1, GridBagConstraints.EAST,
		lst_orient);
	    if (ni_sharpen != null) AwtX.gridBagAdd(box_res, 0,-1, 1,1, GridBagConstraints.EAST,
		ni_sharpen);
	    AwtX.gridBagAdd(box_res, 0,-1, 1,1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL,
		btn_aoiall,
		MuiStyle.getScaledVerticalInsets());
	    AwtX.gridBagAdd(box_res, 0,-1, 1,1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL,
		btn_aoisub);

	// The tab keys "Buf", "Res" and "Trig" are the names setMuiDisable uses to bring the trigger
	// controls forward.
	card0 = new MuiCard(393216);
	    card0.addCard(mf, "Buf", "Capt Buf", box_bufs);
	    card0.addCard(mf, "Res", "Capt Res", box_res);
	    card0.addCard(mf, "Trig", "Capt Trig", box_trig);

        // Outer tabs are "Capt", "Preset" and, when present, "Clr" and "Agc". setDisabledAndUnset
        // and setCard refer to them by these keys.
        card = new MuiCard(1310720);
	    card.addCard(mf, "Capt", new MuiBox1(mf, "Capture",
		new MuiBorderPanel(null,null, card0, null, box_live)
		));
	    card.addCard(mf, "Preset", pan_saved);
	    if (pan_whitebalance2 != null)
		card.addCard(mf, "Clr", "Color", new MuiBox1(mf, "Color & White Balance", pan_whitebalance2));
	    if (pan_agc != null)
		card.addCard(mf, "Agc", new MuiBox1(mf, "AGC", pan_agc));

	// add components
	swingSetLayout(new BorderLayout());

	// Without an image object the title falls back to the board name, because the configured model
	// needs the image object's unit.
	swingAdd("Center", new MuiBox1(
	    (imageobj == null)? pxlib.getBoardName(): pxlib.modelName(pxlib.getConfModel(imageobj.getUnitID()),true),
	    card));

	// The standard-button box appears under the camera control only for the submodels that got
	// btn_std; otherwise the control fills the east side alone.
	if (btn_std != null) {
	    swingAdd("East", new MuiBox1(camtitle,
		new MuiBorderPanel(null,(Component)pan_camctrl,null,null,
		    new MuiBox1(btn_std, 3407872))
		));
	} else {
	    swingAdd("East", new MuiBox1(camtitle, (Component)pan_camctrl));
	}
    }

    /**
     * Hooks are enabled only after the window is packed, placed and visible.
     */
    protected void showAndTell() {
	pack();
	setDefaultLocation();
	setVisible(true);

	// enable hooks
	super.setHooks();
    }

    /**
     * Writes this window's settings back to the keeper before releasing anything. The camera state
     * is read from the control before the control is disposed, and adjstate is stored as a clone
     * so later edits to this object cannot reach the keeper.
     */
    public void dispose() {
	if (pan_camctrl != null) {
	    try {
		// If the control's state is not a DVC1300State, the keeper keeps its previous camera
		// state.
		keeper.camstate[getUnitID()] = (DVC1300State) pan_camctrl.getCameraState();
	    } catch (ClassCastException cce) {}
	    if (pan_camctrl232 != null) {
		// Comparing class names sends the control's parameters to the keeper slot that holds the
		// same class. The CamLink branch yields KxclibCamLinkSerialControlParms and the RS232
		// branch yields RS232SerialControlParms.
		if (pan_camctrl232.getRS232Parms().getClass().getName().equals(keeper.rs232parm[getUnitID()].getClass().getName()))
		    keeper.rs232parm[getUnitID()] = (RS232SerialControlParms)pan_camctrl232.getRS232Parms();
		if (pan_camctrl232.getRS232Parms().getClass().getName().equals(keeper.camlinkparm[getUnitID()].getClass().getName()))
		    keeper.camlinkparm[getUnitID()] = (KxclibCamLinkSerialControlParms)pan_camctrl232.getRS232Parms();
	    }
	    keeper.adjstate[getUnitID()] = (PIXCIDXXDVC1300State)adjstate.clone();
	}
	if (pan_camctrl instanceof DVC1300Control2)
	    ((DVC1300Control2)pan_camctrl).dispose();
	if (pan_camctrl instanceof DVC1300Control3)
	    ((DVC1300Control3)pan_camctrl).dispose();
	if (pan_whitebalance2 != null) {
	    keeper.wbparm[getUnitID()] = pan_whitebalance2.getParmsCopy();
	}
	if (pan_agc != null) {
	    keeper.agcparm[getUnitID()] = (PIXCIDXXDVCAGCParms)pan_agc.getParmsCopy();
	}
	super.dispose();
    }

    /**
     * Reports this window as a custom camera adjust panel.
     */
    public static int getAdjustPanelType() { return TYPECAMERACUSTOM; }

    ////////////////////////////////////////////////////////////////////////////
    // MUI bindings
    ////////////////////////////////////////////////////////////////////////////

    protected void snapExsyncParameters(RefString ret, Object[] args) {
	// Snapshots the trigger box and camera-mode list through the base class's snapParameters.
	snapParameters(ret, args, box_trig, lst_expmode);
    }

    /**
     * Copies widget values into adjstate. changed names the widget that fired. Both rate widgets
     * write adjstate.framerate, so only the one that changed is read; with null both are read and
     * ni_trigerate's value wins because it is read last. The base class's widgets are handled
     * after this.
     */
    void getMuiInput(Object changed) {
	adjstate.triginput = lst_triginput.getTheVar().get();
	adjstate.cameraAndPixelFormat = lst_cameramodel.getTheVar().get();
	adjstate.trigmode = dox_trigmode.getTheVar().get();
	adjstate.integration = ((RefDbl)ni_integrationtime.getTheVar()).get();
	if (changed == null || changed == ni_framerate) adjstate.framerate = ((RefDbl)ni_framerate.getTheVar()).get();
	if (changed == null || changed == ni_trigerate) adjstate.framerate = ((RefDbl)ni_trigerate.getTheVar()).get();
	super.getMuiInput(changed);	// handle super's widget (last)
    }

    /**
     * Pushes adjstate back into the widgets with fresh variable holders, giving both rate widgets
     * the same value. The camera-mode list is reloaded from camstate, not adjstate.
     */
    void setMuiInput() {
	if (lst_expmode != null)
	    lst_expmode.setVar(new RefIntVar(((DVC1300State)camstate).camMode));
	ni_integrationtime.setVar(new RefDblVar(adjstate.integration));
	ni_trigerate.setVar(new RefDblVar(adjstate.framerate));
	ni_framerate.setVar(new RefDblVar(adjstate.framerate));
	lst_triginput.setVar(new RefIntVar(adjstate.triginput));
	lst_cameramodel.setVar(new RefIntVar(adjstate.cameraAndPixelFormat));
	dox_trigmode.setVar(new RefIntVar(adjstate.trigmode));
	super.setMuiInput();
    }

    /**
     * Sets which widgets are active from the camera mode and trigger settings, then lets the base
     * class do the same for its widgets.
     */
    void setMuiDisable(CameraState camstate, Kpxvidstate vidstate) {
	DVC1300State xcap = (DVC1300State)camstate;

	// Mode changes need the serial channel, so the list is active only while that channel is open
	// or offline.
	if (lst_expmode != null) {
	    lst_expmode.setActive(
		pan_camctrl232.isChannelOpenOrOffline(),
		0);
	}
	try {
	    // The "Clr" tab's state follows whether the RGB model is selected. That tab exists only
	    // for color submodels, and any IllegalArgumentException from the card call is ignored.
	    if (card != null) {
		card.setDisabledAndUnset(
		    adjstate.cameraAndPixelFormat == 'C',
		    "Clr");
	    }
	} catch (IllegalArgumentException iae) {}

	// This branch also covers every is1412Series submodel and the FireWire submodels 3058 and
	// 3059, because is1312Series returns true for them. The previous active flags are kept so a
	// widget that becomes active can be detected.
	if (is1312Series(pxlib.getFamily(),5,submodel)) {
	    boolean oldExp, oldFrame, oldTrigin, oldTrigmode, oldTrigrate;
	    oldExp		= ni_integrationtime.getActive();
	    oldFrame		= ni_framerate.getActive();
	    oldTrigin		= lst_triginput.getActive();
	    oldTrigmode		= dox_trigmode.getActive();
	    oldTrigrate		= ni_trigerate.getActive();

	    // Example: in PDX mode with triginput 'n' and trigmode 'c', integration, frame rate,
	    // trigger input and trigger mode are active, retrigger is inactive and the flip shows 'f'.
	    // Switching the input to '+' activates retrigger, deactivates frame rate and flips to 't'.
	    ni_integrationtime.setActive(xcap.camMode == IntX.CCC('P','D','X'), 0);
	    ni_framerate.setActive((xcap.camMode == IntX.CCC('N','R','R') || xcap.camMode == IntX.CCC('H','D','.') ||
		xcap.camMode == IntX.CCC('H','D','O') || xcap.camMode == IntX.CCC('P','D','I') || xcap.camMode == IntX.CCC('P','D','X')
		) && adjstate.triginput == 'n' && adjstate.trigmode == 'c'
		, 0);
	    lst_triginput.setActive(xcap.camMode == IntX.CCC('N','R','R') || xcap.camMode == IntX.CCC('H','D','.') ||
		xcap.camMode == IntX.CCC('H','D','O') || xcap.camMode == IntX.CCC('P','D','I') || xcap.camMode == IntX.CCC('P','D','X'),
		0);
	    dox_trigmode.setActive(xcap.camMode == IntX.CCC('N','R','R') || xcap.camMode == IntX.CCC('H','D','.') ||
		xcap.camMode == IntX.CCC('H','D','O') || xcap.camMode == IntX.CCC('P','D','I') || xcap.camMode == IntX.CCC('P','D','X'),
		0);
	    ni_trigerate.setActive(
		adjstate.triginput == '-' || adjstate.triginput == '+',
		0);
	    flp_framerate.setFlip((adjstate.triginput == '-' || adjstate.triginput == '+')? 't': 'f');

	    // A control that was inactive and has just become active makes the window switch to Capt
	    // and then Trig, so the user sees it.
	    if ((!oldExp && ni_integrationtime.getActive()) ||
		(!oldFrame && ni_framerate.getActive()) ||
		(!oldTrigin && lst_triginput.getActive()) ||
		(!oldTrigmode && dox_trigmode.getActive()) ||
		(!oldTrigrate && ni_trigerate.getActive())) {
		try {
		    if (card != null && card0 != null) {
			card.setCard("Capt");
			card0.setCard("Trig");
		    }
		} catch (IllegalArgumentException iae) {}
	    }
	} else {
	    int enable = 0;

	    ni_integrationtime.setActive(enable!=0 && (xcap.camMode == IntX.CCC('H','D','O') || xcap.camMode == IntX.CCC('P','D','X')), 0);
	    ni_framerate.setActive(enable!=0 && (xcap.camMode == IntX.CCC('H','D','O') || xcap.camMode == IntX.CCC('P','D','X')), 0);
	    ni_trigerate.setActive(enable!=0 && (xcap.camMode == IntX.CCC('H','D','O') || xcap.camMode == IntX.CCC('P','D','X')), 0);
	    lst_triginput.setActive(enable!=0 && (xcap.camMode != IntX.CCC('N','O','R')), 0);
	    dox_trigmode.setActive(enable!=0 && (xcap.camMode != IntX.CCC('N','O','R')), 0);
	}

	// pan_agc exists only when a DVC1300Control2 was built, so pan_camctrl232 is non-null here.
	if (pan_agc != null)
	    pan_agc.setActive(pan_camctrl232.isChannelOpenOrOffline());

	super.setMuiDisable(camstate, vidstate);
    }

    /**
     * Rebuilds both rate constraints from the current limits and clamps framerate into them.
     * Example: with min 0.001, max 0.0646 and framerate 0.1, framerate becomes 0.0646.
     */
    void setMuiConstraints(CameraState camstate, Kpxvidstate vidstate) {
	DVC1300State	xcap = (DVC1300State)camstate;

	ni_framerate.setConstraintsAndFix(new MoiConstraintDblFreq(adjstate.frameratemin, adjstate.frameratemax));
	ni_trigerate.setConstraintsAndFix(new MoiConstraintDblFreq(adjstate.frameratemin, adjstate.frameratemax));

	adjstate.framerate = Math.min(adjstate.frameratemax, Math.max(adjstate.frameratemin, adjstate.framerate));

	super.setMuiConstraints(camstate, vidstate);
    }

    ////////////////////////////////////////////////////////////////////////////
    // exsync/prin to PIXCI resolution/framerate
    ////////////////////////////////////////////////////////////////////////////

    // load the camera state and <adjstate> parms from <vidstate>

    void formatToCameraAndWidgets(CameraState camstate, Kpxvidstate vidstate) {
	// Works in the reverse direction to cameraToFormatAndWidgets: it infers binning from the
	// capture dimensions, then recovers the rate, exposure and trigger settings from the ExSync,
	// PRIN and PRINC fields.
	DVC1300State xcap = (DVC1300State)camstate;
	int maxwidth = DVC1300Control2.infoMaxWidth(xcap);
	int maxheight = DVC1300Control2.infoMaxHeight(xcap);

	// The binning codes used here match the table in cameraToFormatAndWidgets. Example with
	// maxwidth 1400 and maxheight 1000: dimensions 700 by 500 give 514, and 175 by 125 give 2056.
	if (is1412Series(pxlib.getFamily(),5,submodel)) {
	    if (vidstate.vidformat.yviddim[1] == maxheight && vidstate.vidformat.xviddim[1] == maxwidth) {
		xcap.binning = 257;
		xcap.roiMode = 0;
	    } else if (vidstate.vidformat.yviddim[1] == maxheight/8 && vidstate.vidformat.xviddim[1] == maxwidth/8) {
		xcap.binning = 2056;
		xcap.roiMode = 0;
	    } else if (vidstate.vidformat.yviddim[1] == maxheight/4 && vidstate.vidformat.xviddim[1] == maxwidth/4) {
		xcap.binning = 1028;
		xcap.roiMode = 0;
	    } else if (vidstate.vidformat.yviddim[1] == maxheight/2 && vidstate.vidformat.xviddim[1] == maxwidth/2) {
		xcap.binning = 514;
		xcap.roiMode = 0;
	    } else if (vidstate.vidformat.yviddim[1] == maxheight/2 && vidstate.vidformat.xviddim[1] == maxwidth/1 && xcap.roiMode == 0) {
		xcap.binning = 258;
		xcap.roiMode = 0;
	    } else {
		// Any other size becomes an unbinned region of interest whose height is the capture
		// height; the width is not checked.
		xcap.roiHeight = vidstate.vidformat.yviddim[1];
		xcap.binning = 257;
		xcap.roiMode = 1;
	    }
	} else if (is1312Series(pxlib.getFamily(),5,submodel)) {
	    // Thresholds use <=, so sizes between steps round to the next finer binning. Example with
	    // maxheight 1000 and maxwidth 1400: height 300 and width 1400 pass no test up to half
	    // height with half width, so the result is 258.
	    if (vidstate.vidformat.yviddim[1] <= maxheight/8)
		xcap.binning = 2056;
	    else if (vidstate.vidformat.yviddim[1] <= maxheight/4)
		xcap.binning = 1028;
	    else if (vidstate.vidformat.yviddim[1] <= maxheight/2 && vidstate.vidformat.xviddim[1] <= maxwidth/2)
		xcap.binning = 514;
	    else if (vidstate.vidformat.yviddim[1] <= maxheight/2)
		xcap.binning = 258;
	    else
		xcap.binning = 257;
	} else {
	    // Other series know only full height (257) or half height (258).
	    if (vidstate.vidformat.yviddim[1] <= maxheight/2)
		xcap.binning = 258;
	    else
		xcap.binning = 257;
	}

	// ratecalc stores the counts as shorts. Masking with 0xFFFF restores the unsigned value, so a
	// stored -1 reads back as 65535.
	int exsync = (vidstate.xcdxxformat.exsync) & 0xFFFF;
	int prin = (vidstate.xcdxxformat.prin) & 0xFFFF;
	// Bits 7 to 9 of PRINC hold the scaling step that ratecalc wrote.
	int pw = (vidstate.xcdxxformat.PRINC&0x380) >> 7;

	double exsyncNK, prinNK;
	// With bit 0x40 clear the counts are unscaled; with it set they are multiplied by 2^(pw+1).
	// Example: pw 0 and exsync 997 at step 0.01 give exsyncNK 19.94.
	if ((vidstate.xcdxxformat.PRINC&0x40)==0) {
	    exsyncNK = exsync*adjstate.pixcistep;
	    prinNK = prin*adjstate.pixcistep;
	} else {
	    exsyncNK = exsync*adjstate.pixcistep*Math.pow(2.0, pw+1);
	    prinNK = prin*adjstate.pixcistep*Math.pow(2.0, pw+1);
	}
	// The 1412 C subseries stores a step already increased by one in ratecalc, so it is multiplied
	// by 2^pw only. Example: stored pw 1 doubles the counts.
	if (xcap.isSeries == 1412 && xcap.isSubseries == 'C') {
	    exsyncNK = exsync*adjstate.pixcistep*Math.pow(2.0, pw);
	    prinNK = prin*adjstate.pixcistep*Math.pow(2.0, pw);
	}

	// Example: exsync 997 and prin 1003 at pixcistep 0.01 give framerate 1/20 = 0.05 and
	// integration 9.97.
	adjstate.framerate = 1/(exsyncNK+prinNK);
	adjstate.integration = exsyncNK;

	// Decodes the trigger bits written by widgetsToCameraAndFormat: '+' writes 0x03 and '-' writes
	// 0x13, and continuous 'n' writes 0x02. Single-shot 'n' and 'b' both leave bits 1 and 2 clear,
	// so either reads back as 'b'.
	switch (vidstate.xcdxxformat.PRINC&0x13) {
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
	case 0x13:
	case 0x11:
	    adjstate.triginput = '-';
	    adjstate.trigmode = 's';
	    break;
	}

	// framemode runs before the base class so the field periodicity matches the decoded trigger
	// mode.
	framemode(vidstate);
	super.formatToCameraAndWidgets(camstate, vidstate);
    }

    // load <vidstate> to represent the camera / <adjstate> parms

    void cameraToFormatAndWidgets(CameraState camstate, Kpxvidstate vidstate) {
	// Builds the video format from the camera state: dimensions and readout line count from the
	// binning, horizontal offsets per submodel, the step size for rate counts, trigger enable
	// bits, and finally ExSync and PRIN through ratecalc.
	DVC1300State xcap = (DVC1300State)camstate;
	double aspect = -1;
	// The pixel clock value is scaled by 1,000,000 to give clockHz, which the CamLink step size
	// uses.
	double clockHz = DVC1300Control2.infoPixelClockFreq(xcap)*1000000;
	int maxwidth = DVC1300Control2.infoMaxWidth(xcap);
	int maxheight = DVC1300Control2.infoMaxHeight(xcap);
	int oldyviddim = vidstate.vidformat.yviddim[1];
	int oldxviddim = vidstate.vidformat.yviddim[1];
	int osfy = 0;
	int osfx = 0;

	// Each binning code sets the capture size, the pixel aspect and adjstate.rnl. An unlisted code
	// leaves the size unchanged and aspect at -1, so the pixel-size ratios below are not touched.
	switch (xcap.binning) {
	    case 257:
		vidstate.vidformat.yviddim[1] = maxheight;
		vidstate.vidformat.xviddim[1] = maxwidth;
		aspect = 1;
		adjstate.rnl = 1044;
		break;

	    case 258:
		vidstate.vidformat.yviddim[1] = maxheight/2;
		vidstate.vidformat.xviddim[1] = maxwidth;
		aspect = 2;
		adjstate.rnl = 524;
		break;

	    case 514:
		vidstate.vidformat.yviddim[1] = maxheight/2;
		vidstate.vidformat.xviddim[1] = maxwidth/2;
		aspect = 1;
		adjstate.rnl = 524;
		break;

	    case 1028:
		vidstate.vidformat.yviddim[1] = maxheight/4;
		vidstate.vidformat.xviddim[1] = maxwidth/4;
		aspect = 1;
		adjstate.rnl = 264;
		break;

	    case 2056:
		vidstate.vidformat.yviddim[1] = maxheight/8;
		vidstate.vidformat.xviddim[1] = maxwidth/8;
		aspect = 1;
		adjstate.rnl = 134;
		break;
	}

	// For submodels 2852 and 2853, the offset is chosen first by binning and then overridden by
	// slowscan values 2, 4 or 8.
	if (submodel == 2852 || submodel == 2853) {
	    vidstate.vidformat.is.hoffset = 10;
	    switch (xcap.binning) {
	    case 257:
	    case 258:
		vidstate.vidformat.is.hoffset = 10;
		break;
	    case 514:
		vidstate.vidformat.is.hoffset = 7;
		break;
	    case 1028:
	    case 2056:
		vidstate.vidformat.is.hoffset = 5;
		break;
	    }

	    switch (xcap.slowscan) {
	    case 2:
		vidstate.vidformat.is.hoffset = 6; break;
	    case 4:
		vidstate.vidformat.is.hoffset = 5; break;
	    case 8:
		vidstate.vidformat.is.hoffset = 5; break;
	    }
	}
	// Camera version 8.0 or later on submodels 2862 and 2863 gets its own line counts. The 1412 C
	// subseries uses a different offset set for the binned codes.
	if ((submodel == 2862 || submodel == 2863) && xcap.idvers >= 8.0) {
	    if (xcap.isSeries == 1412 && xcap.isSubseries == 'C') {
		switch (xcap.binning) {
		case 257:
		    vidstate.vidformat.is.hoffset = 7;
		    adjstate.rnl = 1755;
		    break;
		case 258:
		    vidstate.vidformat.is.hoffset = 7;
		    adjstate.rnl = 880;
		    break;
		case 514:
		    vidstate.vidformat.is.hoffset = 7;
		    adjstate.rnl = 880;
		    break;
		case 1028:
		    vidstate.vidformat.is.hoffset = 6;
		    adjstate.rnl = 441;
		    break;
		case 2056:
		    vidstate.vidformat.is.hoffset = 7;
		    adjstate.rnl = 255;
		    break;
		}
	    } else {
		switch (xcap.binning) {
		case 257:
		    vidstate.vidformat.is.hoffset = 7;
		    adjstate.rnl = 1755;
		    break;
		case 258:
		    vidstate.vidformat.is.hoffset = 7;
		    adjstate.rnl = 880;
		    break;
		case 514:
		    vidstate.vidformat.is.hoffset = 17;
		    adjstate.rnl = 880;
		    break;
		case 1028:
		    vidstate.vidformat.is.hoffset = 41;
		    adjstate.rnl = 441;
		    break;
		case 2056:
		    vidstate.vidformat.is.hoffset = 79;
		    adjstate.rnl = 255;
		    break;
		}
	    }
	}

	// For CamLink each count is 1024 pixel clocks. Example: clockHz 40,000,000 gives pixcistep
	// 0.0000256. Other interfaces use the camera's line period divided by 1000.
	if (isCamLink(pxlib.getFamily(),5,submodel))
	    adjstate.pixcistep = 1024 /*pixel*/ / clockHz  /*Hz*/; 
	else
	    adjstate.pixcistep = DVC1300Control2.infoLinePeriod(xcap)/1000.0;		// ms

	// A region of interest overrides the binned size with full width and the region's height, at
	// square pixels.
	if (xcap.roiMode != 0) {
	    vidstate.vidformat.yviddim[1] = xcap.roiHeight;
	    vidstate.vidformat.xviddim[1] = maxwidth;
	    aspect = 1;
	}
	// The pixel shape is stored as the ratios 30/1 wide by (30×aspect)/1 high. Example: binning
	// 258 gives aspect 2, a height of 60/1, and pixels twice as tall as wide.
	if (aspect > 0) {
	    vidstate.vidformat.pixelwidth[0] = 30;
	    vidstate.vidformat.pixelwidth[1] = 1;
	    vidstate.vidformat.pixelheight[0] = (int)(30*aspect);
	    vidstate.vidformat.pixelheight[1] = 1;
	}
	    
	// Stored as a ratio with denominator 1000. Example: a clock value of 40 gives 40000/1000.
	vidstate.vidformat.is.pixelclkfreq[0] = (int)(DVC1300Control2.infoPixelClockFreq(xcap)*1000);
	vidstate.vidformat.is.pixelclkfreq[1] = 1000;

	// These five modes let the grabber drive exposure, so PRINC bits 0x10, 8 and 4 and EXSYNC bit
	// 1 are set. Any other mode clears the low five PRINC bits and EXSYNC bit 1 and forces
	// single-shot with no trigger input.
	if (
		xcap.camMode == IntX.CCC('N','R','R') ||
		xcap.camMode == IntX.CCC('H','D','.') ||
		xcap.camMode == IntX.CCC('H','D','O') ||
		xcap.camMode == IntX.CCC('P','D','I') ||
		xcap.camMode == IntX.CCC('P','D','X')
	    ) {
	    vidstate.xcdxxformat.PRINC |= 0x10;
	    vidstate.xcdxxformat.PRINC |= 8;
	    vidstate.xcdxxformat.PRINC |= 4;
	    vidstate.xcdxxformat.EXSYNC |= 1;
	} else {
	    vidstate.xcdxxformat.PRINC &= ~0x1F;
	    vidstate.xcdxxformat.EXSYNC &= ~(1);
	    adjstate.trigmode = 's';
	    adjstate.triginput = 'n';
	}
	// In the shutter modes the camera shutter sets the exposure, converted from microseconds to
	// milliseconds.
	if (xcap.camMode == IntX.CCC('H','D','.') || xcap.camMode == IntX.CCC('H','D','O')) {
	    adjstate.integration = xcap.shutter/1000.0;		// usec to msec
	}

	// determine closest factor of 2 increment and store to
	// ExSync and PRIN to give framerate closest to selected

	maxframeratecalc();
	// maxframeratecalc must run first, because ratecalc clamps framerate to the frameratemax that
	// it updates.
	ratecalc(camstate, vidstate);

	// mode
	framemode(vidstate);

	// pass to base
	super.cameraToFormatAndWidgets(camstate, vidstate);
    }

    // retrieve <captadjparms> parms from widgets and set into <vidstate>

    void widgetsToCameraAndFormat(CameraState camstate, Kpxvidstate vidstate, Object changed) {
	// Applies widget changes to the camera state and video format. changed names the widget that
	// fired, which decides the model reload, the trigger coupling and the frame-rate reset.
	DVC1300State xcap = (DVC1300State)camstate;

	// A change of camera model loads the default state of the matching color or mono submodel.
	// Only its Bayer, color-space, data-format and offset fields are copied over; failures are
	// logged and the rest goes on.
	if (imageobj != null && changed == lst_cameramodel) {
	    try {
		Kpxvidstate dstate = new Kpxvidstate();
		Kpxdevinfo dinfo = new Kpxdevinfo();

		dinfo.model = pxlib.getConfModel(imageobj.getUnitID());
		switch (adjstate.cameraAndPixelFormat) {
		case 'C':
		    dinfo.submodel = colorModelOf(pxlib.getFamily(),pxlib.getConfModel(imageobj.getUnitID()),submodel);
		    break;
		case 1:
		    dinfo.submodel = monoModelOf(pxlib.getFamily(),pxlib.getConfModel(imageobj.getUnitID()),submodel);
		    break;
		}
		pxlib.initStateCopy(0, 0, dstate, dinfo, "default", 31232);
		vidstate.vidimage.bp = dstate.vidimage.bp;
		// The Bayer algorithm in the adjust parameters follows the newly loaded default.
		captadjparms.bayeralg = vidstate.vidimage.bp.arg[0];
		vidstate.vidimage.cs = dstate.vidimage.cs;
		vidstate.vidformat.dat = dstate.vidformat.dat;
		vidstate.vidformat.xvidoffset = dstate.vidformat.xvidoffset;
		vidstate.vidformat.yvidoffset = dstate.vidformat.yvidoffset;
	    } catch (JpxerrnoException e) {
		ErrLog.post(this, e);
	    }
	}

	// Bit 2 of PRINC is the continuous flag. It is cleared first so switching to single shot
	// removes it.
	vidstate.xcdxxformat.PRINC&=~2; 
	if (adjstate.trigmode == 'c') {
	    vidstate.xcdxxformat.PRINC|=2; 
	}
	// Choosing any trigger input forces single shot, and choosing continuous forces the input to
	// 'n', so the two widgets cannot hold a triggered continuous combination.
	if (changed == lst_triginput && pxlib != null && adjstate.triginput != 'n') {
	    adjstate.trigmode = 's';		// triggered must be single-shot
	}
	if (changed == dox_trigmode && pxlib != null && adjstate.trigmode == 'c') {
	    adjstate.triginput = 'n';		// continuous must not be triggered
	}

	// determine closest factor of 2 increment and store to
	// ExSync and PRIN to give framerate closest to selected

	maxframeratecalc();
	// A new exposure resets the frame rate to the fastest rate allowed for it, recomputed just
	// before this test.
	if (changed == ni_integrationtime) {
	    adjstate.framerate = adjstate.frameratemax;
	}
	ratecalc(camstate, vidstate);

	// setup based on trigger input type
	switch (adjstate.triginput) {
	// '+' and '-' both set bits 1 and 2 and differ only in bit 0x10. 'b' clears bits 1 and 2, and
	// 'n' clears only bit 1, so bit 2 still carries the continuous flag set above.
	case '+':
	    vidstate.xcdxxformat.PRINC |= 3;
	    vidstate.xcdxxformat.PRINC &= ~0x10;
	    break;
	case '-':
	    vidstate.xcdxxformat.PRINC |= 3;
	    vidstate.xcdxxformat.PRINC |= 0x10;
	    break;
	case 'b':
	    vidstate.xcdxxformat.PRINC &= ~1;
	    vidstate.xcdxxformat.PRINC &= ~2;
	    break;
	case 'n':
	    vidstate.xcdxxformat.PRINC &= ~1;
	    break;
	}

	// framemode runs after the PRINC trigger bits are final, because it decides the field
	// periodicity from them.
	framemode(vidstate);

	super.widgetsToCameraAndFormat(camstate, vidstate, changed);	// handle super's widget (last)
    }

    /**
     * Appends the control's upload stream to the caller's control data, after its reset,
     * transmit-EOT, receive-EOT and init sections. Only a DVC1300Control2 contributes; other
     * controls leave vidstate unchanged.
     */
    protected void exportCameraToFormat(CameraState camstate, Kpxvidstate vidstate) {
	if (pan_camctrl == null) return;
	if (pan_camctrl instanceof DVC1300Control2) {
	    try {
		// -copy this control's cntldata8 back to caller's vidstate
		int len = vidstate.camcntl.cntlcntreset + vidstate.camcntl.cntlcntxmteot + vidstate.camcntl.cntlcntrcveot + vidstate.camcntl.cntlcntinit;
		byte[] newdata8 = ((DVC1300Control2)pan_camctrl).getUploadDataStream();
		// Example: sections of 3, 1, 1 and 5 bytes give a 10-byte prefix. A 20-byte upload stream
		// makes a 30-byte buffer with cntlcntadj 20.
		byte[] data8 = new byte[len + newdata8.length];
		System.arraycopy(vidstate.camcntl.cntldata8, 0, data8, 0, len);
		System.arraycopy(newdata8, 0, data8, len, newdata8.length);
		vidstate.camcntl.cntldata8 = data8;
		vidstate.camcntl.cntlcntadj = newdata8.length;
		// Taking the maximum means the caller's timeout and retry count are raised to cover the
		// control, never lowered.
		vidstate.camcntl.cntlrcvtout =
		    Math.max(vidstate.camcntl.cntlrcvtout, ((DVC1300Control2)pan_camctrl).getUploadDataTimeout());
		vidstate.camcntl.cntlretries =
		    Math.max(vidstate.camcntl.cntlretries, ((DVC1300Control2)pan_camctrl).getUploadDataRetries() + 1);
	    } catch (SerialControlException sce) {
		ErrLog.post(this, sce);
	    }
	}
    }

    void downloadFormatToCamera(CameraState camstate, Kpxcamcntl camcntl) {
	DVC1300State xcap = (DVC1300State)camstate;

	// nothing to do unless in upload mode
	if (!(camcntl.cntlmode == 4 && camcntl.cntlcntadj != 0)) {
	    // Without an upload mode of 4 and a nonzero adjust count there is no stream to hand back.
	    return;
	}

	// upload mode: pass the uploaded data to the camera control

	if (pan_camctrl instanceof DVC1300Control2) {
	    try {
		byte[] data8;
		// The adjust section starts after the four preceding sections. Example: a 10-byte prefix
		// and cntlcntadj 20 copy bytes 10 to 29.
		data8 = new byte[camcntl.cntlcntadj];
		System.arraycopy(camcntl.cntldata8, 
		    (camcntl.cntlcntreset + camcntl.cntlcntxmteot + camcntl.cntlcntrcveot + camcntl.cntlcntinit), 
		    data8, 0, data8.length);
		((DVC1300Control2)pan_camctrl).setUploadDataStream(data8);
	    } catch (SerialControlException sce) {
		ErrLog.post(this, sce);
	    }
	}
    }

    // calculate maximum frame rate from the line period, the number of
    // readout lines (adjstate.rnl) and the exposure

    private void maxframeratecalc() {
	DVC1300State xcap = (DVC1300State)camstate;
	double line = DVC1300Control2.infoLinePeriod(xcap)/1000.0;	// ms
	double period = xcap.shutter/1000.0 + line*adjstate.rnl;

	// Example: shutter 5000, line period 0.02 and rnl 524 give a period of 5 + 10.48 = 15.48 and a
	// frameratemax of about 0.0646.
	if (xcap.camMode == IntX.CCC('H','D','.')) {
	    double s = (xcap.shutter)/1000.0;
	    double r = s + line*adjstate.rnl;
	    adjstate.frameratemax = 1/r;
	}
	// These modes use the widget's exposure instead of the camera shutter. In any other mode
	// frameratemax keeps its previous value.
	if (xcap.camMode == IntX.CCC('H','D','O') ||
	   xcap.camMode == IntX.CCC('P','D','X') ) {
	    double s = adjstate.integration;
	    double r = s + line*adjstate.rnl;
	    adjstate.frameratemax = 1/r;
	}
    }

    // compute ExSync and PRIN from the exposure (adjstate.integration)
    // and the period (adjstate.framerate)

    private void ratecalc(CameraState camstate, Kpxvidstate vidstate) {
	// Turns adjstate.integration and adjstate.framerate into ExSync and PRIN counts of pixcistep.
	// The exposure takes three steps off the ExSync count, and the rest of the period goes to
	// PRIN.
	DVC1300State xcap = (DVC1300State)camstate;
	double line = DVC1300Control2.infoLinePeriod(xcap)/1000.0;	// ms

	// clear current values
	vidstate.xcdxxformat.PRINC&=~0x380; 
	vidstate.xcdxxformat.prin&=~0xFFFF;
	// Bit 0 of EXSYNC, set by cameraToFormatAndWidgets for grabber-driven modes, is kept while the
	// count bits are cleared.
	vidstate.xcdxxformat.EXSYNC&=~0xFFFE;
	vidstate.xcdxxformat.exsync&=~0xFFFF;

	// In the normal-with-reset and PDI modes with a trigger input, the exposure is one line
	// period; in the shutter modes it follows the camera shutter.
	if (((xcap.camMode == IntX.CCC('N','R','R') || xcap.camMode == IntX.CCC('P','D','I'))) && adjstate.triginput != 'n') {
	    adjstate.integration = line;
	}
	if ((xcap.camMode == IntX.CCC('H','D','.') || xcap.camMode == IntX.CCC('H','D','O'))) {
	    adjstate.integration = xcap.shutter/1000.0;
	}

	// set limits/defaults as necessary to keep in bounds

	if (adjstate.triginput != 'n') {
	    // When triggered, the period runs at the fastest allowed rate; the clamp below keeps any
	    // rate at or under frameratemax.
	    adjstate.framerate = adjstate.frameratemax;
	}
	adjstate.framerate = Math.min(adjstate.framerate, adjstate.frameratemax);

	// Example: integration 10 and pixcistep 0.01 give avail 9.97. Framerate 0.05 is a period of
	// 20, so rate is 10.03, eval 997 and pval 1003.
	double avail = Math.max(0, adjstate.integration - 3*adjstate.pixcistep);
	double rate = Math.max(0, (1/adjstate.framerate) - avail);

	double eval = avail/adjstate.pixcistep;
	double pval = rate/adjstate.pixcistep;

	// scale both down by factors of 2 until they fit in 16 bits

	int scaledstep;

	// Starting at -1 means a pair that already fits leaves scaledstep at -1 (no scaling). E.g.
	// eval 100000, pval 20000: one halving gives 50000/10000 and scaledstep 0, read back as a
	// factor of 2. The halving stops at the largest step stored (7, or 6 for the 1412 C
	// subseries, which stores one more), and the counts then saturate at 0xFFFF.
	int top = (xcap.isSeries == 1412 && xcap.isSubseries == 'C') ? 6 : 7;
	for (scaledstep = -1; scaledstep < top; scaledstep++) {
	    if (eval <= 0xFFFF && pval <= 0xFFFF)
		break;
	    eval/=2;
	    pval/=2;
	}
	// Counts still over 16 bits after the last allowed halving are cut to 0xFFFF.
	eval = Math.min(eval, 0xFFFF);
	pval = Math.min(pval, 0xFFFF);
	// The 1412 C subseries stores step+1 without bit 0x40 and sets the minimum PRIN to rnl divided
	// by 2^(stored step). Example: a stored step of 0 gives rnl 524 as the minimum.
	if ((xcap.isSeries == 1412 && xcap.isSubseries == 'C')) {
	    scaledstep++;
	    vidstate.xcdxxformat.PRINC |= (scaledstep<<7);
	    pval = Math.max(Math.ceil(adjstate.rnl/Math.pow(2,scaledstep)), pval);
	    eval = Math.max(1, eval);
	} else if (scaledstep < 0) {
	    // Unscaled counts need at least rnl PRIN counts and 2 ExSync counts. Example: pval 300
	    // with rnl 524 becomes 524.
	    vidstate.xcdxxformat.PRINC &= ~(0x40);
	    pval = Math.max(adjstate.rnl, pval);
	    eval = Math.max(2, eval);
	} else {
	    // The minimum PRIN is rnl scaled by the counts' 2^(step+1).
	    vidstate.xcdxxformat.PRINC |= (0x40);
	    // The step fits the three-bit field at bits 7 to 9 because the loop stops at 7. Example:
	    // step 0 with rnl 524 gives a minimum PRIN of 262.
	    vidstate.xcdxxformat.PRINC |= (scaledstep<<7);
	    pval = Math.max(Math.ceil(adjstate.rnl/Math.pow(2,scaledstep+1)), pval);
	    eval = Math.max(1, eval);
	}

	// Whatever path was taken, neither count goes below 1.
	if (eval < 1) {
	    eval = 1;
	}
	if (pval < 1) {
	    pval = 1;
	}

	// The cast to short keeps the low 16 bits, so 65535 is stored as -1; formatToCameraAndWidgets
	// masks it back.
	vidstate.xcdxxformat.exsync = (short)IntX.round(eval);
	vidstate.xcdxxformat.prin = (short)IntX.round(pval);
	// Bit 4 is always set after the rate fields are written.
	vidstate.xcdxxformat.PRINC |= 4;
    }

    // set the field periodicity according to the trigger setup

    private void framemode(Kpxvidstate vidstate) {
	// Examples: '+' single shot sets bits 8 and 1, giving periodicity 2. 'n' continuous has bits 8
	// and 2 but not 1, giving 1. 'b' has bit 8 only, giving 4. A triggered continuous setting
	// would give 8.
	if ((vidstate.xcdxxformat.PRINC&9) == 9 && adjstate.trigmode == 'c') {
	    vidstate.vidformat.is.fieldperiodicity = 8;
	} else if ((vidstate.xcdxxformat.PRINC&9) == 9 && adjstate.trigmode == 's') {
	    vidstate.vidformat.is.fieldperiodicity = 2;
	} else if ((vidstate.xcdxxformat.PRINC&0xA) == 0xA) {
	    vidstate.vidformat.is.fieldperiodicity = 1;
	} else if ((vidstate.xcdxxformat.PRINC&0xA) == 8) {
	    vidstate.vidformat.is.fieldperiodicity = 4;
	}
	// Without bit 8, as in modes where the grabber does not drive exposure, the periodicity is
	// always 1.
	if ((vidstate.xcdxxformat.PRINC&8) == 0) {
	    vidstate.vidformat.is.fieldperiodicity = 1;
	}
    }

    ////////////////////////////////////////////////////////////////////////////
    // MUI actions
    ////////////////////////////////////////////////////////////////////////////

    public void muiAction(Object id, Object action, Object arg) {
	// Input widgets are read into adjstate first, so the handlers see the new value.
	if (id instanceof MuiInput) getMuiInput(id);
	muiAction1(id, action);
    }

    /**
     * A camera-mode change is copied into the control's own mode list and run through its handler,
     * then returns without reaching the base class. Dialog-closed and standard-button actions are
     * handled next, and anything else goes to the base.
     */
    public void muiAction1(Object source, Object action) {
	// forward camera mode changes to the camera control
	if (lst_expmode != null && source == lst_expmode) {
	    ((DVC1300Control2)pan_camctrl232).lst_expmode.setVar(new RefIntVar(lst_expmode.getTheVar().get()));
	    ((DVC1300Control2)pan_camctrl).muiAction(
		((DVC1300Control2)pan_camctrl232).lst_expmode, null, null);
	    return;
	}
	synchronized (this) {
	    // The closing info dialog reports itself, so the reference is dropped and the next INFO
	    // builds a new dialog.
	    if (source instanceof MuiDialog && source == dlg_info) {
		dlg_info = null;
		return;
	    }
	}
	// handle the standard buttons
	if (source.equals(btn_std) && action instanceof Integer) {
	    // Only btn_std's integer actions are handled here; other actions from it fall through to
	    // the base class.
	    switch (((Integer)action).intValue()) {
	    case MuiStdBtn.TIPS:
		mesgAdjustSketch();
		return;
	    case MuiStdBtn.INFO:
		// A dialog that still exists is just shown again instead of building a second one.
		synchronized (this) {
		    if (dlg_info != null)
			dlg_info.setVisible(true);
		    else {
			dlg_info = MuiDialog.makeMuiDialog(getMuiWindow(), this, camtitle/*title*/, /*modal*/false,
			    0x64|(XXAP.guiExplicitCloseButton()?512:0), 
 			    new MuiScrollPanel(new DVC1300Description())
			);
		    }
		}
		return;
	    }
	}

	// handle base's
	super.muiAction1(source, action);
    }

    ////////////////////////////////////////////////////////////////////////////
    // Camera interface
    ////////////////////////////////////////////////////////////////////////////

    protected void aoiToWidgetsAndCameraAndFormat(CameraState camstate, Kpxvidstate vidstate,
	Jpxywindow orig, Jpxywindow prev, Jpxywindow nominal)
    {
	// Applies a chosen area of interest. For 1412 series with a serial control at full resolution,
	// it becomes a camera-side region of interest through cameraToFormatAndWidgets; otherwise the
	// grabber crops the image, aligned to even pixel counts.
	DVC1300State xcap = (DVC1300State)camstate;

	// <nominal> is the chosen area of interest; null selects the full image

	if (nominal == null) {
	    // No area selects full-size capture by setting the max and middle flags on both axes.
	    vidstate.vidres.x.setmaxdatsamples = 1;
	    vidstate.vidres.x.setmaxvidsamples = 1;
	    vidstate.vidres.y.setmaxdatsamples = 1;
	    vidstate.vidres.y.setmaxvidsamples = 1;
	    vidstate.vidres.x.setmidvidoffset = 1;
	    vidstate.vidres.y.setmidvidoffset = 1;
	    if (xcap.isSeries == 1412 && pan_camctrl232 != null) {
		    xcap.roiMode = 0;
		    // The camera drops its region first. The format is then rebuilt, and the sample counts
		    // and offsets are forced to the camera's full size.
		    cameraToFormatAndWidgets(xcap, vidstate);
		    vidstate.vidres.x.vidsamples = vidstate.vidres.x.datsamples = DVC1300Control2.infoMaxWidth(xcap);
		    vidstate.vidres.y.vidsamples = vidstate.vidres.y.datsamples = DVC1300Control2.infoMaxHeight(xcap);
		    vidstate.vidres.x.vidoffset = 0;
		    vidstate.vidres.y.vidoffset = 0;
	    }
	} else {
	    // Example: xdatdim[3] 3 gives align lcm(2,3) = 6. A width of 1001 becomes 996 and an
	    // offset of 13 becomes 12.
	    int align = IntX.lcm(2, Math.max(1, vidstate.vidformat.xdatdim[3]));

	    vidstate.vidres.x.vidsamples = vidstate.vidres.x.datsamples = (nominal.xdim()/align)*align;
	    vidstate.vidres.x.vidoffset = (nominal.nwx/align)*align;
	    vidstate.vidres.x.setmaxdatsamples = 0;
	    vidstate.vidres.x.setmaxvidsamples = 0;
	    vidstate.vidres.x.setmidvidoffset = 0;

	    if (xcap.isSeries == 1412 && pan_camctrl232 != null) {
		// The camera-side region is used only at binning 257 with the serial channel open or
		// offline; any other case falls back to grabber cropping.
		if (!(xcap.binning == 257 && pan_camctrl232.isChannelOpenOrOffline())) {
		    xcap.roiMode = 0;
		} else {
		    // Rows align to at least 8. Example: top 100 becomes 96 and height 205 becomes 200.
		    // The early return skips the grabber's row cropping.
		    int yalign = IntX.lcm(8, Math.max(1, vidstate.vidformat.ydatdim[3]));
		    xcap.roiMode = 1;
		    xcap.roiTop = (nominal.nwy/yalign)*yalign;
		    xcap.roiHeight = (nominal.ydim()/yalign)*yalign;
		    cameraToFormatAndWidgets(xcap, vidstate);
		    return;
		}
	    }
	    {
		// Rows align like columns. Example: ydatdim[3] 1 gives 2, so height 481 becomes 480.
		int yalign = IntX.lcm(2, Math.max(1, vidstate.vidformat.ydatdim[3]));
		vidstate.vidres.y.vidsamples = vidstate.vidres.y.datsamples = (nominal.ydim()/yalign)*yalign;
		vidstate.vidres.y.vidoffset = (nominal.nwy/yalign)*yalign;
		vidstate.vidres.y.setmaxdatsamples = 0;
		vidstate.vidres.y.setmaxvidsamples = 0;
		vidstate.vidres.y.setmidvidoffset = 0;
	    }
	}
    }

    /**
     * True only when both sample counts on both axes equal the camera's maximum binned size.
     * isCaptureAllEnabled returns the opposite for the same test.
     */
    protected boolean isCaptureSubEnabled(CameraState camstate, Kpxvidstate vidstate) {
	DVC1300State	xcap = (DVC1300State)camstate;
	if (
	    vidstate.vidres.x.vidsamples == DVC1300Control2.infoMaxBinnedWidth(xcap) &&
	    vidstate.vidres.x.datsamples == DVC1300Control2.infoMaxBinnedWidth(xcap) &&
	    vidstate.vidres.y.vidsamples == DVC1300Control2.infoMaxBinnedHeight(xcap) &&
	    vidstate.vidres.y.datsamples == DVC1300Control2.infoMaxBinnedHeight(xcap)
	    )
	    return true;
	else
	    return false;
    }

    /**
     * The complement of isCaptureSubEnabled: full-image capture is offered only when the current
     * resolution is not already the maximum binned size.
     */
    protected boolean isCaptureAllEnabled(CameraState camstate, Kpxvidstate vidstate) {
	DVC1300State	xcap = (DVC1300State)camstate;
	if (
	    vidstate.vidres.x.vidsamples == DVC1300Control2.infoMaxBinnedWidth(xcap) &&
	    vidstate.vidres.x.datsamples == DVC1300Control2.infoMaxBinnedWidth(xcap) &&
	    vidstate.vidres.y.vidsamples == DVC1300Control2.infoMaxBinnedHeight(xcap) &&
	    vidstate.vidres.y.datsamples == DVC1300Control2.infoMaxBinnedHeight(xcap)
	    )
	    return false;
	else
	    return true;
    }

    ////////////////////////////////////////////////////////////////////////////
    // drivers
    ////////////////////////////////////////////////////////////////////////////

    static int monoModelOf(int type, int model, int submodel) {
	// Maps a submodel to its monochrome twin: each color code in a pair maps to its mono partner
	// and each mono code maps to itself. Any code not listed, including an unknown type, throws
	// IllegalArgumentException.
	if (type == 30819) {
	    switch (submodel) {
	    case 2817:		return 2817;
	    case 2818:		return 2817;
	    case 2821:		return 2821;
	    case 2822:		return 2821;
	    case 2825:		return 2825;
	    case 2826:		return 2825;
	    case 2828:		return 2828;
	    case 2829:		return 2828;
	    case 2830:		return 2830;
	    case 2831:		return 2830;
	    // This pair is reversed compared with the others: 2833 is the mono code and 2832 the color
	    // code, which agrees with isColor.
	    case 2832:		return 2833;
	    case 2833:		return 2833;
	    case 2834:		return 2834;
	    case 2835:		return 2834;
	    case 2836:		return 2836;
	    case 2837:		return 2836;
	    case 2838:		return 2838;
	    case 2839:		return 2838;
	    case 2840:		return 2840;
	    case 2841:		return 2840;
	    case 2842:		return 2842;
	    case 2843:		return 2842;
	    case 2844:		return 2844;
	    case 2845:		return 2844;
	    case 2846:		return 2846;
	    case 2847:		return 2846;
	    case 2848:		return 2848;
	    case 2849:		return 2848;
	    case 2850:		return 2850;
	    case 2851:		return 2850;
	    case 2852:		return 2852;
	    case 2853:		return 2852;
	    case 2854:		return 2854;
	    // 2854 to 2859 have no twin in this table and map to themselves; colorModelOf maps them to
	    // color codes from other pairs.
	    case 2855:		return 2855;
	    case 2856:		return 2856;
	    case 2857:		return 2857;
	    case 2858:		return 2858;
	    case 2859:		return 2859;
	    case 2860:		return 2860;
	    case 2861:		return 2860;
	    case 2862:		return 2862;
	    case 2863:		return 2862;
	    }
	}
	if (type == 26231) {
	    switch (submodel) {
	    case 3058:		return 3058;
	    case 3059:		return 3058;
	    }
	}
	throw new IllegalArgumentException();
    }

    /**
     * Maps a submodel to its color twin, the reverse of monoModelOf, and throws
     * IllegalArgumentException for codes not listed.
     */
    static int colorModelOf(int type, int model, int submodel) {
	if (type == 30819) {
	    switch (submodel) {
	    case 2817:		return 2818;
	    case 2818:		return 2818;
	    case 2821:		return 2822;
	    case 2822:		return 2822;
	    case 2825:		return 2826;
	    case 2826:		return 2826;
	    case 2828:		return 2829;
	    case 2829:		return 2829;
	    case 2830:		return 2831;
	    case 2831:		return 2831;
	    case 2832:		return 2832;
	    case 2833:		return 2832;
	    case 2834:		return 2835;
	    case 2835:		return 2835;
	    case 2836:		return 2837;
	    case 2837:		return 2837;
	    case 2838:		return 2839;
	    case 2839:		return 2839;
	    case 2840:		return 2841;
	    case 2841:		return 2841;
	    case 2842:		return 2843;
	    case 2843:		return 2843;
	    case 2844:		return 2845;
	    case 2845:		return 2845;
	    case 2846:		return 2847;
	    case 2847:		return 2847;
	    case 2848:		return 2849;
	    case 2849:		return 2849;
	    case 2850:		return 2851;
	    case 2851:		return 2851;
	    case 2852:		return 2853;
	    case 2853:		return 2853;
	    // Each of these mono codes maps to a color code from another pair. Example: 2854, named
	    // "1310AM", maps to 2841, named "1310AC".
	    case 2854:		return 2841;
	    case 2855:		return 2845;
	    case 2856:		return 2849;
	    case 2857:		return 2843;
	    case 2858:		return 2847;
	    case 2859:		return 2851;
	    case 2860:		return 2861;
	    case 2861:		return 2861;
	    case 2862:		return 2863;
	    case 2863:		return 2863;
	    }
	}
	if (type == 26231) {
	    switch (submodel) {
	    case 3058:		return 3059;
	    case 3059:		return 3059;
	    }
	}
	throw new IllegalArgumentException();
    }

    /**
     * True only for 2817, 2818, 2821 and 2822 of type 30819. Any submodel not listed throws
     * instead of returning false.
     */
    static boolean is1300Series(int type, int model, int submodel) {
	if (type == 30819) {
	    switch (submodel) {
	    case 2817:
	    case 2818:
	    case 2821:
	    case 2822:
		return true;
	    case 2825:
	    case 2826:
	    case 2828:
	    case 2829:
	    case 2830:
	    case 2831:
	    case 2832:
	    case 2833:
		return false;
	    case 2834:
	    case 2835:
	    case 2836:
	    case 2837:
	    case 2838:
	    case 2839:
		return false;
	    case 2840:
	    case 2841:
	    case 2842:
	    case 2843:
	    case 2844:
	    case 2845:
	    case 2846:
	    case 2847:
	    case 2848:
	    case 2849:
	    case 2850:
	    case 2851:
	    case 2852:
	    case 2853:
	    case 2854:
	    case 2855:
	    case 2856:
	    case 2857:
	    case 2858:
	    case 2859:
	    case 2860:
	    case 2861:
	    case 2862:
	    case 2863:
		return false;
	    }
	}
	if (type == 26231) {
	    switch (submodel) {
	    case 3058:
	    case 3059:
		return false;
	    }
	}
	throw new IllegalArgumentException();
    }

    /**
     * True only for 2825 to 2833 of type 30819. Unknown submodels throw.
     */
    static boolean is1310Series(int type, int model, int submodel) {
	if (type == 30819) {
	    switch (submodel) {
	    case 2817:
	    case 2818:
	    case 2821:
	    case 2822:
		return false;
	    case 2825:
	    case 2826:
	    case 2828:
	    case 2829:
	    case 2830:
	    case 2831:
	    case 2832:
	    case 2833:
		return true;
	    case 2834:
	    case 2835:
	    case 2836:
	    case 2837:
	    case 2838:
	    case 2839:
		return false;
	    case 2840:
	    case 2841:
	    case 2842:
	    case 2843:
	    case 2844:
	    case 2845:
	    case 2846:
	    case 2847:
	    case 2848:
	    case 2849:
	    case 2850:
	    case 2851:
	    case 2852:
	    case 2853:
	    case 2854:
	    case 2855:
	    case 2856:
	    case 2857:
	    case 2858:
	    case 2859:
	    case 2860:
	    case 2861:
	    case 2862:
	    case 2863:
		return false;
	    }
	}
	if (type == 26231) {
	    switch (submodel) {
	    case 3058:
	    case 3059:
		return false;
	    }
	}
	throw new IllegalArgumentException();
    }

    /**
     * True for 2834 to 2863 of type 30819 and for 3058 and 3059, so every submodel that passes
     * is1412Series also passes this test.
     */
    static boolean is1312Series(int type, int model, int submodel) {
	if (type == 30819) {
	    switch (submodel) {
	    case 2817:
	    case 2818:
	    case 2821:
	    case 2822:
		return false;
	    case 2825:
	    case 2826:
	    case 2828:
	    case 2829:
	    case 2830:
	    case 2831:
	    case 2832:
	    case 2833:
		return false;
	    case 2834:
	    case 2835:
	    case 2836:
	    case 2837:
	    case 2838:
	    case 2839:
		return true;
	    case 2840:
	    case 2841:
	    case 2842:
	    case 2843:
	    case 2844:
	    case 2845:
	    case 2846:
	    case 2847:
	    case 2848:
	    case 2849:
	    case 2850:
	    case 2851:
	    case 2852:
	    case 2853:
	    case 2854:
	    case 2855:
	    case 2856:
	    case 2857:
	    case 2858:
	    case 2859:
	    case 2860:
	    case 2861:
	    case 2862:
	    case 2863:
		return true;
	    }
	}
	if (type == 26231) {
	    switch (submodel) {
	    case 3058:
	    case 3059:
		return true;
	    }
	}
	throw new IllegalArgumentException();
    }

    /**
     * True for 2848 to 2851, 2856, 2859, 2862 and 2863. Unknown submodels throw.
     */
    static boolean is1412Series(int type, int model, int submodel) {
	if (type == 30819) {
	    switch (submodel) {
	    case 2817:
	    case 2818:
	    case 2821:
	    case 2822:
		return false;
	    case 2825:
	    case 2826:
	    case 2828:
	    case 2829:
	    case 2830:
	    case 2831:
	    case 2832:
	    case 2833:
		return false;
	    case 2834:
	    case 2835:
	    case 2836:
	    case 2837:
	    case 2838:
	    case 2839:
		return false;
	    case 2840:
	    case 2841:
	    case 2842:
	    case 2843:
	    case 2844:
	    case 2845:
	    case 2846:
	    case 2847:
	    case 2852:
	    case 2853:
	    case 2854:
	    case 2855:
	    case 2857:
	    case 2858:
	    case 2860:
	    case 2861:
		return false;
	    case 2848:
	    case 2849:
	    case 2850:
	    case 2851:
	    case 2856:
	    case 2859:
	    case 2862:
	    case 2863:
		return true;
	    }
	}
	if (type == 26231) {
	    switch (submodel) {
	    case 3058:
	    case 3059:
		return false;
	    }
	}
	throw new IllegalArgumentException();
    }

    /**
     * Unlike the series tests, this returns false for any unknown type or submodel instead of
     * throwing.
     */
    static boolean isFireWire(int type, int model, int submodel)
    {
	if (type == 26231) {
	    switch (submodel) {
	    case 3058:
	    case 3059:
		return true;
	    }
	}
	return false;
    }

    /**
     * True for 2852, 2853 and 2860 to 2863 of type 30819. Anything else returns false without
     * throwing.
     */
    static boolean isCamLink(int type, int model, int submodel)
    {
	if (type == 30819) {
	    switch (submodel) {
	    case 2852:
	    case 2853:
	    case 2860:
	    case 2861:
	    case 2862:
	    case 2863:
		return true;
	    }
	}
	return false;
    }

    /**
     * False for the CamLink submodels, for 2817 and 2818 and for the type 26231 codes; true for
     * the rest of type 30819. Unknown codes throw.
     */
    static boolean isRS232(int type, int model, int submodel)
    {
	if (type == 30819) {
	    switch (submodel) {
	    case 2817:
	    case 2818:
	    case 2852:
	    case 2853:
	    case 2860:
	    case 2861:
	    case 2862:
	    case 2863:
		return false;
	    case 2821:
	    case 2822:
	    case 2825:
	    case 2826:
	    case 2828:
	    case 2829:
	    case 2830:
	    case 2831:
	    case 2832:
	    case 2833:
	    case 2834:
	    case 2835:
	    case 2836:
	    case 2837:
	    case 2838:
	    case 2839:
	    case 2840:
	    case 2841:
	    case 2842:
	    case 2843:
	    case 2844:
	    case 2845:
	    case 2846:
	    case 2847:
	    case 2848:
	    case 2849:
	    case 2850:
	    case 2851:
	    case 2854:
	    case 2855:
	    case 2856:
	    case 2857:
	    case 2858:
	    case 2859:
		return true;
	    }
	}
	if (type == 26231) {
	    switch (submodel) {
	    case 3058:
	    case 3059:
		return false;
	    }
	}
	throw new IllegalArgumentException();
    }

    /**
     * Odd-numbered codes are mostly color, but 2832 is color and 2833 is mono, and 2855, 2857 and
     * 2859 are mono.
     */
    static boolean isColor(int type, int model, int submodel) {
	if (type == 30819) {
	    switch (submodel) {
	    case 2817:
	    case 2821:
	    case 2825:
	    case 2828:
	    case 2830:
	    case 2833:
	    case 2834:
	    case 2836:
	    case 2838:
	    case 2840:
	    case 2842:
	    case 2844:
	    case 2846:
	    case 2848:
	    case 2850:
	    case 2852:
	    case 2854:
	    case 2855:
	    case 2856:
	    case 2857:
	    case 2858:
	    case 2859:
	    case 2860:
	    case 2862:
		return false;
	    case 2818:
	    case 2822:
	    case 2826:
	    case 2829:
	    case 2831:
	    case 2832:
	    case 2835:
	    case 2837:
	    case 2839:
	    case 2841:
	    case 2843:
	    case 2845:
	    case 2847:
	    case 2849:
	    case 2851:
	    case 2853:
	    case 2861:
	    case 2863:
		return true;
	    }
	}
	if (type == 26231) {
	    switch (submodel) {
	    case 3058:
		return false;
	    case 3059:
		return true;
	    }
	}
	throw new IllegalArgumentException();
    }

    /**
     * Returns the name shown on the camera panel. An unknown code gives an empty string instead of
     * throwing.
     */
    static String camPanelModelToName(int type, int model, int submodel)
    {

	if (type == 30819) {
	    switch (submodel) {
	    case 2817:		return "1300";
	    case 2818:		return "1300C";
	    case 2821:		return "1300";
	    case 2822:		return "1300C";
	    case 2825:		return "1310";
	    case 2826:		return "1310C";
	    case 2828:		return "1310";
	    case 2829:		return "1310C";
	    case 2830:		return "1310";
	    case 2831:		return "1310C";
	    case 2832:		return "1310C";
	    case 2833:		return "1310";
	    case 2834:		return "1312";
	    case 2835:		return "1312C";
	    case 2836:		return "1312";
	    case 2837:		return "1312C";
	    case 2838:		return "1312";
	    case 2839:		return "1312C";
	    case 2840:		return "1310AM";
	    case 2841:		return "1310AC";
	    case 2842:		return "1310AM";
	    case 2843:		return "1310AC";
	    case 2844:		return "1312AM";
	    case 2845:		return "1312AC";
	    case 2846:		return "1312AM";
	    case 2847:		return "1312AC";
	    case 2848:		return "1412AM";
	    case 2849:		return "1412AC";
	    case 2850:		return "1412AM";
	    case 2851:		return "1412AC";
	    case 2852:		return "1312AM";
	    case 2853:		return "1312AC";
	    case 2854:		return "1310AM";
	    case 2855:		return "1312AM";
	    case 2856:		return "1412AM";
	    case 2857:		return "1310AM";
	    case 2858:		return "1312AM";
	    case 2859:		return "1412AM";
	    case 2860:		return "1310AM";
	    case 2861:		return "1310AC";
	    case 2862:		return "1412AM";
	    case 2863:		return "1412AC";
	    }
	}
	if (type == 26231) {
	    switch (submodel) {
	    case 3058:		return "1312MFW";
	    case 3059:		return "1312CFW";
	    }
	}
	return "";
    }

    /**
     * Inverse of camPanelModelToName for the serial-panel names. The listed submodels set sub to
     * 1, which picks the second code of each pair. Example: "1310AM" with submodel 2857 gives
     * 2842, with 2840 gives 2840.
     */
    static int camPanelNameToModel(String name, int submodel) {
	int sub = 0;
	switch (submodel) {
	case 2830:
	case 2831:
	case 2832:
	case 2833:
	case 2836:
	case 2837:
	case 2838:
	case 2839:
	case 2842:
	case 2843:
	case 2846:
	case 2847:
	case 2850:
	case 2851:
	case 2857:
	case 2858:
	case 2859:
	    sub = 1;
	    break;
	}

	if (name.equals("1300"))
	    return 2817;
	if (name.equals("1300C"))
	    return 2818;
	if (name.equals("1310")) {
	    return (sub==0)? 2825: 2830;
	}
	if (name.equals("1310C")) {
	    return (sub==0)? 2826: 2831;
	}
	if (name.equals("1312")) {
	    return (sub==0)? 2834: 2836;
	}
	if (name.equals("1312C")) {
	    return (sub==0)? 2835: 2837;
	}
	if (name.equals("1310AM")) {
	    return (sub==0)? 2840: 2842;
	}
	if (name.equals("1312AM")) {
	    return (sub==0)? 2844: 2846;
	}
	if (name.equals("1310AC")) {
	    return (sub==0)? 2841: 2843;
	}
	if (name.equals("1312AC")) {
	    return (sub==0)? 2845: 2847;
	}
	if (name.equals("1412AM")) {
	    return (sub==0)? 2848: 2850;
	}
	if (name.equals("1412AC")) {
	    return (sub==0)? 2849: 2851;
	}
	// An unrecognized name, including the FireWire names, gives 0.
	return 0;
    }

//
// white balance panel with DVC color presets
//

    class WhiteBalance2Panel extends PIXCIDXXWhiteBalance3Panel {
	/**
	 * options|0 passes the options to the superclass unchanged.
	 */
	public WhiteBalance2Panel(
	    CameraControlPanel parent, Kpxlib pxlib, VideoImageObj imageobj, ImageVorkerVideo agent,
	    PIXCIDXXWhiteBalanceParms parms, int options) {
		super(parent, pxlib, imageobj, agent, parms, options|0);
	}

	/**
	 * Fills one color preset for the superclass's enumeration and returns false when index is past
	 * the last preset. The packed triplet picks the Bayer choice from its low byte and the preset
	 * from its upper two bytes.
	 */
	@Override
	protected boolean enumModeParms(int index, PIXCIDXXWhiteBalanceParms.WBC wbc) {
	    // A result of -1 ends the enumeration before wbc is touched.
	    if (indexToTriplet(index) == -1) return false;

	    // r is bits 16 to 23, g bits 8 to 15 and b bits 0 to 7 of the triplet.
	    int r = (indexToTriplet(index)>>16)&0xFF;
	    int g = (indexToTriplet(index)>>8)&0xFF;
	    int b = (indexToTriplet(index)>>0)&0xFF;
	    wbc.vidimage = new Kpxvidimage();
	    // With bit 0x200 set in options the Bayer argument keeps the new Kpxvidimage's value. A b
	    // value outside 0 to 4 also leaves it unchanged.
	    if ((options & 0x200) == 0) {
		switch (b) {
		case 0:	wbc.vidimage.bp.arg[0] = 27; break;
		case 1:	wbc.vidimage.bp.arg[0] = 51; break;
		case 2:	wbc.vidimage.bp.arg[0] = 15; break;
		case 3:	wbc.vidimage.bp.arg[0] = 18; break;
		case 4:	wbc.vidimage.bp.arg[0] = 0; break;
		}
	    }

	    // The preset number is r×_ncqmodes()+g. Cases 2 to 7 come in pairs that share
	    // white-balance values: the even case has no saturation change and the odd case adds
	    // saturation 1.5 and color-space mode 1.
	    switch (r*_ncqmodes()+g) {
	    case 2:
		wbc.vidimage.wb.brightreference[0][0] = 182;
		wbc.vidimage.wb.brightreference[0][1] = 347;
		wbc.vidimage.wb.brightreference[0][2] = 394;
		wbc.vidimage.wb.brighttarget[0][0] = 394;
		wbc.vidimage.wb.brighttarget[0][1] = 394;
		wbc.vidimage.wb.brighttarget[0][2] = 394;
		wbc.vidimage.wb.darkreference[0][0] = 0;
		wbc.vidimage.wb.gamma[0][0] = 600;
		wbc.saturation = 100;
		wbc.vidimage.cs.mode = 0;
		wbc.vidimage.cs.order = 1;
		wbc.vidimage.wb.mode = 3;
		break;
	    case 3:
		wbc.vidimage.wb.brightreference[0][0] = 182;
		wbc.vidimage.wb.brightreference[0][1] = 347;
		wbc.vidimage.wb.brightreference[0][2] = 394;
		wbc.vidimage.wb.brighttarget[0][0] = 394;
		wbc.vidimage.wb.brighttarget[0][1] = 394;
		wbc.vidimage.wb.brighttarget[0][2] = 394;
		wbc.vidimage.wb.darkreference[0][0] = 0;
		wbc.vidimage.wb.gamma[0][0] = 600;

		setSaturationAndBrightness(wbc.csintorgb, 1.5, 1.0);
		wbc.saturation = 150;

		wbc.vidimage.cs.mode = 1;
		wbc.vidimage.cs.order = 1;
		wbc.vidimage.wb.mode = 3;
		break;
	    // Cases 4 and 5 leave darkreference[0][0] as the new Kpxvidimage has it, and the loop
	    // below copies that value to every channel.
	    case 4:
		wbc.vidimage.wb.brightreference[0][0] = 439;
		wbc.vidimage.wb.brightreference[0][1] = 679;
		wbc.vidimage.wb.brightreference[0][2] = 406;
		wbc.vidimage.wb.brighttarget[0][0] = 679;
		wbc.vidimage.wb.brighttarget[0][1] = 679;
		wbc.vidimage.wb.brighttarget[0][2] = 679;
		wbc.vidimage.wb.gamma[0][0] = 600;
		wbc.saturation = 100;
		wbc.vidimage.cs.mode = 0;
		wbc.vidimage.cs.order = 1;
		wbc.vidimage.wb.mode = 3;
		break;
	    case 5:
		wbc.vidimage.wb.brightreference[0][0] = 439;
		wbc.vidimage.wb.brightreference[0][1] = 679;
		wbc.vidimage.wb.brightreference[0][2] = 406;
		wbc.vidimage.wb.brighttarget[0][0] = 679;
		wbc.vidimage.wb.brighttarget[0][1] = 679;
		wbc.vidimage.wb.brighttarget[0][2] = 679;
		wbc.vidimage.wb.gamma[0][0] = 600;

		setSaturationAndBrightness(wbc.csintorgb, 1.5, 1.0);
		wbc.saturation = 150;

		wbc.vidimage.cs.mode = 1;
		wbc.vidimage.cs.order = 1;
		wbc.vidimage.wb.mode = 3;
		break;
	    case 6:
		wbc.vidimage.wb.brightreference[0][0] = 601;
		wbc.vidimage.wb.brightreference[0][1] = 483;
		wbc.vidimage.wb.brightreference[0][2] = 236;
		wbc.vidimage.wb.brighttarget[0][0] = 601;
		wbc.vidimage.wb.brighttarget[0][1] = 601;
		wbc.vidimage.wb.brighttarget[0][2] = 601;
		wbc.vidimage.wb.darkreference[0][0] = 0;
		wbc.vidimage.wb.gamma[0][0] = 600;
		wbc.saturation = 100;
		wbc.vidimage.cs.mode = 0;
		wbc.vidimage.cs.order = 1;
		wbc.vidimage.wb.mode = 3;
		break;
	    case 7:
		wbc.vidimage.wb.brightreference[0][0] = 601;
		wbc.vidimage.wb.brightreference[0][1] = 483;
		wbc.vidimage.wb.brightreference[0][2] = 236;
		wbc.vidimage.wb.brighttarget[0][0] = 601;
		wbc.vidimage.wb.brighttarget[0][1] = 601;
		wbc.vidimage.wb.brighttarget[0][2] = 601;
		wbc.vidimage.wb.darkreference[0][0] = 0;
		wbc.vidimage.wb.gamma[0][0] = 600;

		setSaturationAndBrightness(wbc.csintorgb, 1.5, 1.0);
		wbc.saturation = 150;

		wbc.vidimage.cs.mode = 1;
		wbc.vidimage.cs.order = 1;
		wbc.vidimage.wb.mode = 3;
		break;
	    // Any other preset number gets only the default modes, gamma and saturation, with the
	    // white-balance references left at their initial values.
	    default:
		wbc.vidimage.cs.mode = 0;
		wbc.vidimage.cs.order = 1;
		wbc.vidimage.wb.mode = 3;
		wbc.vidimage.wb.gamma[0][0] = 600;
		wbc.saturation = 100;
		break;
	    }
	    // The saturation presets set saturation 150, so they get an identity matrix here.
	    // csintorgb is copied only for color-space mode 1 at saturation 100, which none of the
	    // listed cases produces.
	    if (wbc.vidimage.cs.mode == 0) {
		setIdentity(wbc.ccintorgb);
	    } else if (wbc.saturation != 100) {
		setIdentity(wbc.ccintorgb);
	    } else {
		LinearAlgebra.copy(wbc.ccintorgb, wbc.csintorgb);
	    }
	    // copy the first set of values to both sets
	    for (int o = 0; o < 2; ++o) {
		// Gamma and dark reference copy channel 0 of row 0 to all three channels. Bright target
		// and reference are copied channel by channel from row 0, so for o 0 these are
		// self-assignments.
		wbc.vidimage.wb.gamma[o][0] = wbc.vidimage.wb.gamma[o][1] =
		    wbc.vidimage.wb.gamma[o][2] = wbc.vidimage.wb.gamma[0][0];
		wbc.vidimage.wb.darkreference[o][0] = wbc.vidimage.wb.darkreference[o][1] =
		    wbc.vidimage.wb.darkreference[o][2] = wbc.vidimage.wb.darkreference[0][0];
		wbc.vidimage.wb.brighttarget
		    [o][0] = wbc.vidimage.wb.brighttarget[0][0];
		wbc.vidimage.wb.brighttarget
		    [o][1] = wbc.vidimage.wb.brighttarget[0][1];
		wbc.vidimage.wb.brighttarget
		    [o][2] = wbc.vidimage.wb.brighttarget[0][2];
		wbc.vidimage.wb.brightreference
		    [o][0] = wbc.vidimage.wb.brightreference[0][0];
		wbc.vidimage.wb.brightreference
		    [o][1] = wbc.vidimage.wb.brightreference[0][1];
		wbc.vidimage.wb.brightreference
		    [o][2] = wbc.vidimage.wb.brightreference[0][2];
	    }
	    // Any index that maps to a triplet gives a preset, even when its number hits the default
	    // case.
	    return true;
	}
    }
}
