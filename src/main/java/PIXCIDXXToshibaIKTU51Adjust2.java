/*
 * Builds a capture-adjustment window with an RS-232 camera-control panel, and keeps the video
 * format in step with the camera's shutter and video-mode settings. The constructor restores this
 * unit's state from PIXCIDXXToshibaIKTU51Parms.keeper, builds the mode lists and cards, shows the
 * window and always installs the base hooks. The conversion methods map mode 102 to one physical
 * field and 114 to two. dispose saves the state back for this unit. Unlike
 * PIXCIDXXToshibaIKTU51Adjust, it keeps no trigger box field, has no external-sync snapshot and
 * sets no default location.
 */
import java.awt.BorderLayout;
import java.awt.GridBagLayout;
import java.awt.GridBagConstraints;

class PIXCIDXXToshibaIKTU51Adjust2 extends XCAPCaptureAdjustPanel
    implements MuiInputee {
    MuiListInput lst_mode, lst_dfltmode;
    PIXCIDXXToshibaIKTU51State adjstate = null;
    CameraControlRS232 pan_camctrl;
    String camtitle;
    int model, submodel;
    MuiCard card, card0;

    public PIXCIDXXToshibaIKTU51Adjust2(MuiFrame mframe, Kpxlib kpxlib,
                                    VideoImageObj vidobj, ImageVorkerVideo iv,
                                    int options, int model, int submodel,
                                    String camtitle) {
        super(mframe, kpxlib, vidobj, iv, true, options);
        this.camtitle = camtitle;
        this.submodel = submodel;
        this.model = model;
        // With bit 1 of options set, or when this unit has no saved camera state, a new one
        // replaces it.
        if ( (options & 1) != 0 ||
                PIXCIDXXToshibaIKTU51Parms.keeper.camstate[getUnitID()] == null)
            PIXCIDXXToshibaIKTU51Parms.keeper.camstate[getUnitID()] = 
                new ToshibaIKTU51State();
        // Cloning the saved adjustment state keeps edits local until dispose; otherwise a new
        // state with videomode 102 is used, shared by captadjparms and adjstate.
        if ( (options & 1) == 0 &&
               PIXCIDXXToshibaIKTU51Parms.keeper.adjstate[getUnitID()] != null)
            captadjparms = adjstate =
                (PIXCIDXXToshibaIKTU51State) PIXCIDXXToshibaIKTU51Parms.keeper.adjstate[getUnitID()].clone();
        else
            captadjparms = adjstate = new PIXCIDXXToshibaIKTU51State();
        // Bit 4 of options, or missing saved parameters, gives fresh serial settings.
        if ( (options & 4) != 0 ||
            PIXCIDXXToshibaIKTU51Parms.keeper.rs232parm[getUnitID()] == null)
            PIXCIDXXToshibaIKTU51Parms.keeper.rs232parm[getUnitID()] =
                new RS232SerialControlParms();
        // The clone handed to the control panel is read back through getCameraState when the panel
        // is disposed.
        camstate = (ToshibaIKTU51State) PIXCIDXXToshibaIKTU51Parms.keeper.camstate[getUnitID()].clone();
        // The stored default mode replaces any restored mode value.
        adjstate.videomode = PIXCIDXXToshibaIKTU51Parms.keeper.dfltmode;
        // The model label depends on whether submodel is 0x1501; bit 0x40 of options adds
        // NOSHOWANDTELL.
        camctrl = pan_camctrl =
            new ToshibaIKTU51Control(this, (ToshibaIKTU51State) camstate,
                PIXCIDXXToshibaIKTU51Parms.keeper.rs232parm[getUnitID()],
                    camtitle,
                submodel == 0x1501 ? "IK-TU51" : "IK-TU61", (options & 0x40) != 0 ? CameraControlPanel.NOSHOWANDTELL : 0
            );

        MoiFrases frases = new MoiFrases(this.getClass());  // use this class
        // 102: max frame rate, 114: max resolution
        lst_mode = new MuiListInput(this, new RefIntVar(adjstate.videomode),
                        frases, "Video Mode", MuiStyle1.intWidth, true,
                        32);
        lst_mode.addItem(frases, "Max Frame Rate",
                              102);
        // The 114 entry exists only for model 15.
        if (model == 15)
            lst_mode.addItem(frases, "Max Resolution",
                                  114);
        lst_mode.fixVar();

        // Seeded from the keeper's default; edits are copied back to the keeper in muiAction.
        lst_dfltmode = new MuiListInput(this, new RefIntVar(PIXCIDXXToshibaIKTU51Parms.keeper.dfltmode),
                        frases, "Default Video Mode", MuiStyle1.intWidth, true,
                        32);
        lst_dfltmode.addItem(frases, "Max Frame Rate",
                             102);
        if (model == 15)
            lst_dfltmode.addItem(frases, "Max Resolution",
                                 114);
        lst_dfltmode.fixVar();

        // The list value is read into adjstate before setMuiDisable is called with the camera
        // clone.
        getMuiInput(null); setMuiDisable(camstate);
        new MuiBoxN(frases, "Trigger",
            new GridBagLayout(), 3407872);

        MuiBoxN box_res = new MuiBoxN(frases, "Resolution",
                new GridBagLayout(), 3407872);
        AwtX.gridBagAdd(box_res, 0, -1, 1, 1,
            GridBagConstraints.EAST, lst_mode );
        // The default-mode list is laid out only when it has two entries, which is model 15.
        if (model == 15)
            AwtX.gridBagAdd(box_res, 0, -1, 1, 1,
                GridBagConstraints.EAST, lst_dfltmode );
        AwtX.gridBagAdd(box_res, 0, -1, 1, 1,
            GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_aoiall,
            MuiStyle.getScaledVerticalInsets());
        AwtX.gridBagAdd(box_res, 0, -1, 1, 1,
            GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_aoisub);
        // card0 carries the buffer and resolution cards; card combines card0 with the live
        // controls under "Capt" alongside the presets card.
        card0 = new MuiCard(393216);
        card0.addCard(frases, "Buf", "Capt Buf", box_bufs);
        card0.addCard(frases, "Res", "Capt Res", box_res);
        card = new MuiCard(1310720);
        card.addCard(frases, "Capt", new MuiBox1(frases, "Capture",
                                        new MuiBorderPanel(null,
                                        null, card0, null, box_live)));
        card.addCard(frases, "Preset", pan_saved);

        swingSetLayout(new BorderLayout());
        // The board name is used when vidobj is null, and otherwise the configured model name for
        // its unit.
        swingAdd("West", new MuiBox1(vidobj == null ?
            kpxlib.getBoardName() : kpxlib.modelName(
            kpxlib.getConfModel(vidobj.getUnitID()), true),
            card));
        swingAdd("Center", new MuiBox1(camtitle, new MuiBorderPanel(null,
            pan_camctrl, null, null, null)));
        pack();
        setVisible(true);
	// Base hooks are installed unconditionally here, so no showAndTell is run.
	super.setHooks();
	// The default mode is set again after setup and passed to updateFromMui through lst_mode.
	adjstate.videomode = PIXCIDXXToshibaIKTU51Parms.keeper.dfltmode;
	updateFromMui(lst_mode);
    }

    /**
     * Saves this unit's camera state (ignored if the returned type differs), its serial parameters
     * and a clone of adjstate to the keeper, then disposes the panel and the base.
     */
    public void dispose() {
        if (pan_camctrl != null) {
	    try {
		PIXCIDXXToshibaIKTU51Parms.keeper.camstate[getUnitID()] = (ToshibaIKTU51State) pan_camctrl.getCameraState();
	    } catch (ClassCastException e) {}
	    PIXCIDXXToshibaIKTU51Parms.keeper.rs232parm[getUnitID()] = (RS232SerialControlParms) pan_camctrl.getRS232Parms();
	    PIXCIDXXToshibaIKTU51Parms.keeper.adjstate[getUnitID()] = (PIXCIDXXToshibaIKTU51State) adjstate.clone();
        }
        if (pan_camctrl != null)
		pan_camctrl.dispose();
        super.dispose();
    }

    public static int getAdjustPanelType() {
	return TYPECAMERACUSTOM;
    }

    /**
     * The selected mode goes into adjstate before the base reads its inputs; muiAction calls this
     * for every input change.
     */
    void getMuiInput(Object muinp) {
	adjstate.videomode = lst_mode.getTheVar().get();
	super.getMuiInput(muinp);
    }

    /**
     * adjstate.videomode is pushed into lst_mode, then the base widgets are updated.
     */
    void setMuiInput() {
	lst_mode.updateVar(adjstate.videomode);
	super.setMuiInput();
    }

    /**
     * Single-field format sets shutterMode 21 and shutterFldFrm 0. Two fields set shutterFldFrm to
     * 1 only when shutterMode is 21.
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
	// Any model other than 15 always gets one physical field and mode 102. Model 15 with two
	// physical fields gets 114, rz.mode 242 and interlaces 1, 2, 3.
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
     * fieldsperframe is 1 only for shutterFldFrm 0 together with shutterMode 21; every other pair,
     * such as 21 with 1, gives 2.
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
     * The format fields follow the selected mode, and the camera state is not changed. Only 102
     * gives one field, so 114 or any other value gives two.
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
     * Both lists accept input only for model 15.
     */
    void setMuiDisable(CameraState camstate, Kpxvidstate vidstate) {
	ToshibaIKTU51State tstate = (ToshibaIKTU51State) camstate;
	lst_mode.setActive(model == 15, 0);
	lst_dfltmode.setActive(model == 15, 0);
	super.setMuiDisable(camstate, vidstate);
    }

    void setMuiConstraints(CameraState camstate, Kpxvidstate vidstate) {
	super.setMuiConstraints(camstate, vidstate);
    }
    
    /**
     * Default-mode edits go straight to the keeper and stop there, leaving the current capture as
     * it is. Other inputs update adjstate before muiAction1.
     */
    public void muiAction(Object activeObj, Object objectee, Object extra) {
        if (activeObj == lst_dfltmode) {
            PIXCIDXXToshibaIKTU51Parms.keeper.dfltmode = lst_dfltmode.getTheVar().get();
            return;
        }
	if (activeObj instanceof MuiInput)
	    getMuiInput(activeObj);
	super.muiAction1(activeObj, objectee);
    }

}
