/*
 * Camera adjust panel for one capture unit that pairs a LumitronECS320AControl camera panel with a
 * bit-depth input and buffer, resolution and preset tabs. The constructor restores camera, adjust
 * and link settings from the keeper arrays indexed by getUnitID(), or resets them for option bits
 * 1 and 4. It then works on clones, and dispose writes them back. The base panel drives the sync
 * methods: widgetsToCameraAndFormat pushes adjstate.bits into the video format, and
 * formatToCameraAndWidgets reads it back.
 */
import java.awt.BorderLayout;
import java.awt.GridBagLayout;
import java.awt.GridBagConstraints;

class PIXCIDXXLumitronECS320Adjust
    extends XCAPCaptureAdjustPanel
    implements MuiInputee {
    /**
     * Holds the keeper instance current when this panel is built; a later setParmsSaveee
     * replacement is not seen through this field.
     */
    final PIXCIDXXLumitronECS320Parms keeper = PIXCIDXXLumitronECS320Parms.keeper;
    int submodel;
  
    PIXCIDXXLumitronECS320State adjstate = null;

    LumitronECS320AControl     pan_camctrl;
  
    // UI stuff
    MuiNumInput ni_bits;
    MuiBoxN box_trig;
    MuiCard card;
    MuiCard card0;

    public PIXCIDXXLumitronECS320Adjust(MuiFrame prentfrm,
					Kpxlib kpxlib,
					VideoImageObj camimg,
					ImageVorkerVideo imagevorker,
					int options,
					int model,
					String title) {
	super(prentfrm, kpxlib, camimg, imagevorker, true, options);
	submodel = model;

	// Do the parms thing
	if ((options & 1) != 0
		    || keeper.camstate[getUnitID()] == null)
	    keeper.camstate[getUnitID()] = new LumitronECS320State();
	// Restores a clone of the saved adjust state unless option bit 1 is set or nothing is saved,
	// so edits stay private until dispose stores them.
	if ((options & 1) == 0
		    && keeper.adjstate[getUnitID()] != null)
	    captadjparms =
		adjstate = (PIXCIDXXLumitronECS320State )keeper.adjstate[getUnitID()].clone();
	else
	    captadjparms = adjstate = new PIXCIDXXLumitronECS320State();
	// Bit 4 resets the link parameters; otherwise they are marked open only with an image object
	// and ctrlmode other than OFFLINE.
	if ((options & 4) != 0
		    || keeper.camlinkparm[getUnitID()] == null) {
	    keeper.camlinkparm[getUnitID()] = new KxclibCamLinkSerialControlParms(camimg != null);
	} else if (camimg != null && keeper.camstate[getUnitID()].ctrlmode != CameraState.OFFLINE) {
	    keeper.camlinkparm[getUnitID()].open = 1;
	}
	// Works on a clone of the saved camera state; dispose writes the control panel's state back to
	// the keeper.
	camstate = (LumitronECS320State )keeper.camstate[getUnitID()].clone();

	// Without an image object the control gets null serial parms and control in place of the
	// Camera Link ones; option 0x40 passes NOSHOWANDTELL.
	camctrl = pan_camctrl =
	    new LumitronECS320AControl(this, (LumitronECS320State )camstate,
				      camimg != null ? keeper.camlinkparm[getUnitID()] :
				                       nullPxlibCameraLinkSerialControlParms(),
				      title, "",
				      camimg != null ? new KxclibCamLinkSerialControl(kpxlib, getUnitID()) :
				                       nullPxlibCameraLinkSerialControl(),
				      (options & 0x40) != 0 ? CameraControlPanel.NOSHOWANDTELL : 0);

	MoiFrases mrp = new MoiFrases(getClass());
	// Bit-depth input bound to a copy of adjstate.bits, limited to 8 through 16 in steps of 1; its
	// value reaches adjstate only through getMuiInput.
	ni_bits = new MuiNumInput(this, mrp, "Bit Depth", null,
				  new RefIntVar(adjstate.bits),
				  new MoiConstraintLong(8L, 16L),
				  new MoiStrLong(10), new MoiIncDecLong(1L),
				  MuiStyle.intWidth,
				  -1069481952);
	addOrientWidget(mrp);

	// Copies the widget values into adjstate before the disable state is set.
	getMuiInput(null);
	setMuiDisable(camstate);

	/* UI stuff */
	box_trig = new MuiBoxN(mrp, "Trigger", new GridBagLayout(),
		3407872);
	MuiBoxN box_frmt = new MuiBoxN(mrp, "Resolution", new GridBagLayout(),
		3407872);
	AwtX.gridBagAdd(box_frmt, 0, -1,
		1, 1,
		GridBagConstraints.EAST, ni_bits);
	AwtX.gridBagAdd(box_frmt, 0, -1,
		1, 1,
		GridBagConstraints.EAST, lst_orient);
	AwtX.gridBagAdd(box_frmt, 0, -1,
		1, 1,
		GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL,
		btn_aoiall, MuiStyle.getScaledVerticalInsets());
	AwtX.gridBagAdd(box_frmt, 0, -1,
		1, 1,
		GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL,
		btn_aoisub);
	card0 = new MuiCard(393216);
	card0.addCard(mrp, "Buf", "Capt Buf", box_bufs);
	card0.addCard(mrp, "Res", "Capt Res", box_frmt);

	card = new MuiCard(1310720);
	card.addCard(mrp, "Capt",
		new MuiBox1(mrp, "Capture",
		new MuiBorderPanel(null, null, card0, null, box_live)));
	card.addCard(mrp, "Preset", pan_saved);

	swingSetLayout(new BorderLayout());
	swingAdd(BorderLayout.CENTER, new MuiBox1(title, pan_camctrl));
	swingAdd(BorderLayout.WEST, new MuiBox1(camimg == null ? kpxlib.getBoardName() : kpxlib.modelName(kpxlib.getConfModel(camimg.getUnitID()), true),
					        card));
	pack();
	setDefaultLocation();
	setVisible(true);
	// With option 0x40 the hooks are not set here; the overridden setHooks sets them later, after
	// showAndTell.
	if ((options & 0x40) == 0)
	    super.setHooks();
    }

    protected void setHooks() {
	if ((_options & 0x40) != 0)
	    if (pan_camctrl instanceof LumitronECS320AControl)
		pan_camctrl.showAndTell();
	super.setHooks();
    }

    public void dispose() {
	// State is saved only if the control panel was built; a camera state of another class leaves
	// the keeper's entry unchanged.
	if (pan_camctrl != null) {
	    try {
		keeper.camstate[getUnitID()] =
		    (LumitronECS320State )pan_camctrl.getCameraState();
	    } catch (ClassCastException e) {}
	    // Link parms are stored back only when their class name matches that of the saved entry.
	    if (pan_camctrl.getRS232Parms().getClass().getName().equals(keeper.camlinkparm[getUnitID()].getClass().getName()))
		keeper.camlinkparm[getUnitID()] = (KxclibCamLinkSerialControlParms )pan_camctrl.getRS232Parms();
            // A clone is stored so the keeper does not share this panel's adjstate.
            keeper.adjstate[getUnitID()] = (PIXCIDXXLumitronECS320State )adjstate.clone();
        }
	if (pan_camctrl != null)
            pan_camctrl.dispose();
	super.dispose();
    }

    public static int getAdjustPanelType() { return TYPECAMERACUSTOM; }
    /**
     * Snapshots the parameters of box_trig, the trigger box built in the constructor.
     */
    protected void snapExsyncParameters(RefString ret, Object[] args) {			     
        snapParameters(ret, args, box_trig);
    }

    /**
     * The cast throws ClassCastException for any camera state other than LumitronECS320State;
     * otherwise the base class does the work.
     */
    void setMuiDisable(CameraState camstate, Kpxvidstate kpxvidstate) {
	LumitronECS320State changed = (LumitronECS320State )camstate;
	super.setMuiDisable(camstate, kpxvidstate);
    }

    void setMuiConstraints(CameraState camstate, Kpxvidstate kpxvidstate) {
        LumitronECS320State changed = (LumitronECS320State )camstate;
	super.setMuiConstraints(camstate, kpxvidstate);
    }

    void getMuiInput(Object widget) {
        adjstate.bits = ((RefInt )ni_bits.getTheVar()).get();
	super.getMuiInput(widget);
    }

    void setMuiInput() {
        ni_bits.updateVar(adjstate.bits);
	super.setMuiInput();
    }

    void formatToCameraAndWidgets(CameraState camstate, Kpxvidstate kpxvidstate) {
        LumitronECS320State changed = (LumitronECS320State )camstate;
	adjstate.bits = kpxvidstate.vidformat.dat.pixbits[0][0][1];
	super.formatToCameraAndWidgets(camstate, kpxvidstate);
    }

    void cameraToFormatAndWidgets(CameraState camstate, Kpxvidstate kpxvidstate) {
	LumitronECS320State changed = (LumitronECS320State )camstate;
	super.cameraToFormatAndWidgets(camstate, kpxvidstate);
    }

    void widgetsToCameraAndFormat(CameraState camstate, Kpxvidstate kpxvidstate, Object src) {
	LumitronECS320State changed = (LumitronECS320State )camstate;
	kpxvidstate.vidformat.dat.pixbits[0][0][0] = adjstate.bits;
	kpxvidstate.vidformat.dat.pixbits[0][0][1] = adjstate.bits;
	// Example: bits 12 sets pixmems[0] to 2 and both dimension entries [3] to 2; bits 8 sets
	// pixmems[0] to 1 and both entries to 4.
	if (adjstate.bits > 8) {
	    kpxvidstate.vidformat.dat.pixmems[0] = 2;
	    kpxvidstate.vidformat.xviddim[3] =  2;
	    kpxvidstate.vidformat.xdatdim[3] =  2;
	} else {
	    kpxvidstate.vidformat.dat.pixmems[0] = 1;
	    kpxvidstate.vidformat.xviddim[3] =  4;
	    kpxvidstate.vidformat.xdatdim[3] =  4;
	}
	super.widgetsToCameraAndFormat(camstate, kpxvidstate, src);
    }

    public void muiAction(Object source, Object arg, Object data) {
	if (source instanceof MuiInput)
	    getMuiInput(source);
	super.muiAction1(source, arg);
    }
}
