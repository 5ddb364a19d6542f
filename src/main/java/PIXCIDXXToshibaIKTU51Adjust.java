/*
 * Builds a capture-adjustment window that pairs the frame grabber's capture settings with an
 * RS-232 camera-control panel, and keeps the video format and the camera's shutter and video-mode
 * settings consistent. The constructor restores this unit's camera, adjustment and serial state
 * from the shared keeper, builds the mode lists and cards, and shows the window. While it is open,
 * the three overridden conversion methods translate between format fields and camera state. Mode
 * 102 selects one physical field per frame and 114 selects two. dispose writes the state back to
 * the keeper for the next panel on the same unit.
 */
import java.awt.BorderLayout;
import java.awt.GridBagLayout;
import java.awt.GridBagConstraints;

class PIXCIDXXToshibaIKTU51Adjust extends XCAPCaptureAdjustPanel
    implements MuiInputee {
    /**
     * Captured once at construction from the static keeper; its per-unit arrays are indexed by
     * getUnitID(), while dfltmode is shared by all units.
     */
    final PIXCIDXXToshibaIKTU51Parms keeper = PIXCIDXXToshibaIKTU51Parms.keeper;
    MuiListInput lst_videomode, lst_dfltmode;
    PIXCIDXXToshibaIKTU51State adjstate = null;
    CameraControlRS232 pan_camctrl;
    String camtitle;
    int model, submodel;
    MuiCard card, card0;
    MuiBoxN box_trig;

    public PIXCIDXXToshibaIKTU51Adjust(MuiFrame mframe, Kpxlib kpxlib,
                                    VideoImageObj vidobj, ImageVorkerVideo iv,
                                    int options, int model, int submodel,
                                    String camtitle) {
        super(mframe, kpxlib, vidobj, iv, true, options);
        this.camtitle = camtitle;
        this.submodel = submodel;
        this.model = model;
        // Bit 1 of options forces a fresh camera state; without it, a new one is made only when
        // this unit has nothing saved.
        if ( (options & 1) != 0 ||
                keeper.camstate[getUnitID()] == null)
            keeper.camstate[getUnitID()] =
                new ToshibaIKTU51State();
        // The saved adjustment state is cloned, so edits here reach the keeper only when dispose
        // copies them back; captadjparms and adjstate then name the same object.
        if ( (options & 1) == 0 &&
                keeper.adjstate[getUnitID()] != null)
            captadjparms = adjstate =
                (PIXCIDXXToshibaIKTU51State)
                keeper.adjstate[getUnitID()].clone();
        else
            captadjparms = adjstate =
                new PIXCIDXXToshibaIKTU51State();
        // Bit 4 of options resets the serial parameters in the same way that bit 1 resets the
        // camera state.
        if ( (options & 4) != 0 ||
            keeper.rs232parm[getUnitID()] == null)
            keeper.rs232parm[getUnitID()] =
                new RS232SerialControlParms();
        // The control panel works on this clone, and dispose later reads the panel's state back
        // through getCameraState.
        camstate = (ToshibaIKTU51State)
            keeper.camstate[getUnitID()].clone();
        // The video mode always starts at the stored default, whatever value the restored
        // adjustment state held.
        adjstate.videomode = keeper.dfltmode;
        // Bit 0x40 of options passes NOSHOWANDTELL to the panel; the model label depends only on
        // whether submodel equals 0x1501.
        camctrl = pan_camctrl =
            new ToshibaIKTU51Control(this,
                 (ToshibaIKTU51State) camstate,
                 keeper.rs232parm[getUnitID()],
                 camtitle,
                 submodel == 0x1501 ? "IK-TU51" : "IK-TU61",
                 (options & 0x40) != 0 ? CameraControlPanel.NOSHOWANDTELL : 0);

        MoiFrases frases = new MoiFrases(this.getClass());  // use this class
        // 102: max frame rate, 114: max resolution
        lst_videomode = new MuiListInput(this, new RefIntVar(adjstate.videomode),
                        frases, "Video Mode", MuiStyle.intWidth, true,
                        32);
        lst_videomode.addItem(frases, "Max Frame Rate",
                              102);
        // Only model 15 gets the 114 entry, so on other models the list holds just 102.
        if (model == 15)
            lst_videomode.addItem(frases, "Max Resolution",
                                  114);
        lst_videomode.fixVar();

        // This list is seeded from keeper.dfltmode, but its changes reach the keeper through
        // muiAction rather than through this variable.
        lst_dfltmode = new MuiListInput(this, new RefIntVar(keeper.dfltmode),
                        frases, "Default Video Mode", MuiStyle.intWidth, true,
                        32);
        lst_dfltmode.addItem(frases, "Max Frame Rate",
                             102);
        if (model == 15)
            lst_dfltmode.addItem(frases, "Max Resolution",
                                 114);
        lst_dfltmode.fixVar();

        // getMuiInput(null) copies the list's value into adjstate.videomode before setMuiDisable
        // runs with the cloned camera state.
        getMuiInput(null); setMuiDisable(camstate);
        // Kept in a field so that snapExsyncParameters can snapshot its widgets; it is not placed
        // in the layout here.
        box_trig = new MuiBoxN(frases, "Trigger",
            new GridBagLayout(), 3407872);

        MuiBoxN box_res = new MuiBoxN(frases, "Resolution",
                new GridBagLayout(), 3407872);
        AwtX.gridBagAdd(box_res, 0, -1, 1, 1,
            GridBagConstraints.EAST, lst_videomode );
        // The default-mode list is laid out only for model 15, the only model with a second
        // choice.
        if (model == 15)
            AwtX.gridBagAdd(box_res, 0, -1, 1, 1,
                GridBagConstraints.EAST, lst_dfltmode );
        AwtX.gridBagAdd(box_res, 0, -1, 1, 1,
            GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_aoiall,
            MuiStyle.getScaledVerticalInsets());
        AwtX.gridBagAdd(box_res, 0, -1, 1, 1,
            GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_aoisub);
        // card0 holds the buffer and resolution cards; card wraps card0 together with the live
        // controls as "Capt", next to the presets card.
        card0 = new MuiCard(393216);
        card0.addCard(frases, "Buf", "Capt Buf", box_bufs);
        card0.addCard(frases, "Res", "Capt Res", box_res);
        card = new MuiCard(1310720);
        card.addCard(frases, "Capt", new MuiBox1(frases, "Capture",
                                        new MuiBorderPanel(null,
                                        null, card0, null, box_live)));
        card.addCard(frases, "Preset", pan_saved);

        swingSetLayout(new BorderLayout());
        // The title is the board name when no video object is given, and otherwise the configured
        // model name for that object's unit.
        swingAdd("West", new MuiBox1(vidobj == null ?
            kpxlib.getBoardName() : kpxlib.modelName(
            kpxlib.getConfModel(vidobj.getUnitID()), true),
            card));
        swingAdd("Center", new MuiBox1(camtitle, new MuiBorderPanel(null,
            pan_camctrl, null, null, null)));
        pack();
        setDefaultLocation();
        setVisible(true);
	// With option 0x40 set, the base hooks are not installed here; the setHooks override handles
	// that case by running showAndTell first.
	if ( (options & 0x40) == 0)
	    super.setHooks();
        // Reapplied after the window and hooks are set up, then passed to updateFromMui through
        // the video-mode list.
        adjstate.videomode = keeper.dfltmode;
        updateFromMui(lst_videomode);
    }

    /**
     * showAndTell runs only when option 0x40 is set and the control panel has the expected type;
     * the base hooks are installed in every case.
     */
    protected void setHooks() {
	if ( (_options & 0x40) != 0)
 	    if (pan_camctrl instanceof ToshibaIKTU51Control)
		((ToshibaIKTU51Control)pan_camctrl).showAndTell();
	super.setHooks();
    }

    /**
     * Stores this unit's camera state (skipped if the panel returns another type), its serial
     * parameters and a clone of adjstate, so a later panel for the unit starts from them.
     */
    public void dispose() {
        if (pan_camctrl != null) {
	    try {
		keeper.camstate[getUnitID()] =
		    (ToshibaIKTU51State) pan_camctrl.getCameraState();
	    } catch (ClassCastException e) {}
            keeper.rs232parm[getUnitID()] =
		(RS232SerialControlParms) pan_camctrl.getRS232Parms();
	    keeper.adjstate[getUnitID()] =
		(PIXCIDXXToshibaIKTU51State) adjstate.clone();
        }
        // The control panel is disposed only after its state has been read out above.
        if (pan_camctrl != null)
		pan_camctrl.dispose();
        super.dispose();
    }

    public static int getAdjustPanelType() {
	return TYPECAMERACUSTOM;
    }

    /**
     * External-sync parameters are taken from the trigger box widgets.
     */
    protected void snapExsyncParameters(RefString ret, Object[] args) {
	snapParameters(ret, args, box_trig);
    }

    /**
     * muiAction calls this for each input change; the video-mode selection is read into adjstate
     * before the base reads its own inputs.
     */
    void getMuiInput(Object muinp) {
	adjstate.videomode = lst_videomode.getTheVar().get();
	super.getMuiInput(muinp);
    }

    /**
     * Works in the reverse direction to getMuiInput: adjstate is pushed into the list, then into
     * the base widgets.
     */
    void setMuiInput() {
	lst_videomode.updateVar(adjstate.videomode);
	super.setMuiInput();
    }

    /**
     * One field per frame forces shutterMode 21 with shutterFldFrm 0. With two fields,
     * shutterFldFrm becomes 1 only if shutterMode is already 21.
     */
    void formatToCameraAndWidgets(CameraState camstate,
				  Kpxvidstate vidstate) {
        if (vidstate.vidformat.is.fieldsperframe == 1) {
	    vidstate.vidformat.datfields[1] = 1;
	    ((ToshibaIKTU51State)camstate).shutterMode =
		21;
	    ((ToshibaIKTU51State)camstate).shutterFldFrm =
		0;
	} else {
	    vidstate.vidformat.datfields[1] = 2;
	    if (((ToshibaIKTU51State)camstate).shutterMode ==
		21)
		((ToshibaIKTU51State)camstate).shutterFldFrm =
		    1;
	}
	// Model 15 with phyldsperframe 2 takes the else branch and gets mode 114, rz.mode 242 and
	// interlaces 1, 2, 3. Any other model is forced to one physical field and mode 102, whatever
	// the format says.
	if (vidstate.vidformat.is.phyldsperframe == 1 || model != 15)
	{
            vidstate.vidformat.is.phyldsperframe = 1;
	    vidstate.vidformat.datphylds[1] = 1;
	    adjstate.videomode =
		102;
	    vidstate.vidimage.rz.mode = 0;
            vidstate.vidformat.vidxlaces[0] = 1;
            vidstate.vidformat.vidxlaces[1] = 1;
            vidstate.vidformat.vidxlaces[2] = 1;
	} else {
	    vidstate.vidformat.is.phyldsperframe = 2;
	    vidstate.vidformat.datphylds[1] = 2;
	    adjstate.videomode =
		114;
	    vidstate.vidimage.rz.mode = 242;
            vidstate.vidformat.vidxlaces[0] = 1;
            vidstate.vidformat.vidxlaces[1] = 2;
            vidstate.vidformat.vidxlaces[2] = 3;
	}
	super.formatToCameraAndWidgets(camstate, vidstate);
    }

    /**
     * The inverse of the field step above: fieldsperframe is 1 only when shutterFldFrm is 0 and
     * shutterMode is 21. For example, mode 21 with shutterFldFrm 1 gives 2.
     */
    void cameraToFormatAndWidgets(CameraState camstate,
				  Kpxvidstate vidstate) {
	if (((ToshibaIKTU51State)camstate).shutterFldFrm ==
		    0 &&
		((ToshibaIKTU51State)camstate).shutterMode ==
                    21) {
	    vidstate.vidformat.is.fieldsperframe = 1;
	    vidstate.vidformat.datfields[1] = 1;
	} else {
	    vidstate.vidformat.is.fieldsperframe = 2;
	    vidstate.vidformat.datfields[1] = 2;
	}
	super.cameraToFormatAndWidgets(camstate, vidstate);
    }

    /**
     * Writes the same format fields as formatToCameraAndWidgets but leaves the camera state alone.
     * Any mode other than 102, such as 114, takes the two-field branch.
     */
    void widgetsToCameraAndFormat(CameraState camstate,
				  Kpxvidstate vidstate,
				  Object object) {
	ToshibaIKTU51State tstate = (ToshibaIKTU51State) camstate;
        if (adjstate.videomode ==
	    102) {
            vidstate.vidformat.is.phyldsperframe = 1;
	    vidstate.vidformat.datphylds[1] = 1;
	    vidstate.vidimage.rz.mode = 0;
            vidstate.vidformat.vidxlaces[0] = 1;
            vidstate.vidformat.vidxlaces[1] = 1;
            vidstate.vidformat.vidxlaces[2] = 1;
	} else {
	    vidstate.vidformat.is.phyldsperframe = 2;
	    vidstate.vidformat.datphylds[1] = 2;
	    vidstate.vidimage.rz.mode = 242;
            vidstate.vidformat.vidxlaces[0] = 1;
            vidstate.vidformat.vidxlaces[1] = 2;
            vidstate.vidformat.vidxlaces[2] = 3;
	}
	super.widgetsToCameraAndFormat(camstate, vidstate, object);
    }

    /**
     * Both lists are active only for model 15; other models have a single mode.
     */
    void setMuiDisable(CameraState camstate, Kpxvidstate vidstate) {
	ToshibaIKTU51State tstate = (ToshibaIKTU51State) camstate;
	lst_videomode.setActive(model == 15, 0);
	lst_dfltmode.setActive(model == 15, 0);
	super.setMuiDisable(camstate, vidstate);
    }

    void setMuiConstraints(CameraState camstate, Kpxvidstate vidstate) {
	super.setMuiConstraints(camstate, vidstate);
    }
    
    /**
     * A change to the default mode updates only keeper.dfltmode and returns, so the current
     * capture is untouched. Other inputs are read into adjstate and then handled by muiAction1.
     */
    public void muiAction(Object activeObj, Object objectee, Object obEvent) {
        if (activeObj == lst_dfltmode) {
            keeper.dfltmode = lst_dfltmode.getTheVar().get();
            return;
        }
	if (activeObj instanceof MuiInput)
	    getMuiInput(activeObj);
	super.muiAction1(activeObj, objectee);
    }

}
