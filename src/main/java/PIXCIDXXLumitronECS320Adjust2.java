/*
 * Camera adjust panel pairing a LumitronECS320AControl panel with a bit-depth input and capture
 * tabs, keeping three kinds of serial parms per unit in the shared keeper. The constructor
 * restores camera, adjust, RS-232, Camera Link COM and COM serial parms, or resets them for option
 * bits 1 and 4, and then works on clones. Dispose writes back the state and every stored parms
 * slot whose class matches the control panel's parms. widgetsToCameraAndFormat and
 * formatToCameraAndWidgets move adjstate.bits to and from the video format.
 */
import java.awt.BorderLayout;
import java.awt.GridBagLayout;
import java.awt.GridBagConstraints;

class PIXCIDXXLumitronECS320Adjust2
    extends XCAPCaptureAdjustPanel
    implements MuiInputee {
    int submodel;
  
    PIXCIDXXLumitronECS320State adjstate = null;

    LumitronECS320AControl     pan_camctrl;
  
    // UI stuff
    MuiNumInput ni_bits;
    MuiCard card;
    MuiCard card0;

    public PIXCIDXXLumitronECS320Adjust2(MuiFrame prentfrm,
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
		    || PIXCIDXXLumitronECS320Parms.keeper.camstate[getUnitID()] == null)
	    PIXCIDXXLumitronECS320Parms.keeper.camstate[getUnitID()] = new LumitronECS320State();
	// Restores a clone of the saved adjust state unless option bit 1 is set or nothing is saved,
	// so edits stay private until dispose.
	if ((options & 1) == 0
		    && PIXCIDXXLumitronECS320Parms.keeper.adjstate[getUnitID()] != null)
	    captadjparms =
		adjstate = (PIXCIDXXLumitronECS320State )PIXCIDXXLumitronECS320Parms.keeper.adjstate[getUnitID()].clone();
	else
	    captadjparms = adjstate = new PIXCIDXXLumitronECS320State();
	// Each of the three serial parm slots is created fresh when option 4 is set or the slot is
	// empty, so all are non-null for dispose's class comparisons.
	if ((options & 4) != 0
		    || PIXCIDXXLumitronECS320Parms.keeper.rs232parm[getUnitID()] == null)
	    PIXCIDXXLumitronECS320Parms.keeper.rs232parm[getUnitID()] = new RS232SerialControlParms();
	if ((options & 4) != 0
		    || PIXCIDXXLumitronECS320Parms.keeper.camlinkparm[getUnitID()] == null) {
	    PIXCIDXXLumitronECS320Parms.keeper.camlinkparm[getUnitID()] = new KxclibCamLinkCOMSerialControlParms(camimg != null);
	}
	if ((options & 4) != 0
		    || PIXCIDXXLumitronECS320Parms.keeper.clserparm[getUnitID()] == null) {
	    PIXCIDXXLumitronECS320Parms.keeper.clserparm[getUnitID()] = new CamLinkCOMSerialControlParms("EPX", 8);
	}

	// Works on a clone of the saved camera state; dispose stores the control panel's state
	// instead.
	camstate = (LumitronECS320State )PIXCIDXXLumitronECS320Parms.keeper.camstate[getUnitID()].clone();

	// With an image object the control uses the Camera Link COM parms and a board serial control;
	// without one it uses clserparm and a COM serial control built with the same "EPX", 8
	// arguments.
	camctrl = pan_camctrl =
	    new LumitronECS320AControl(this, (LumitronECS320State )camstate,
				      camimg != null ? PIXCIDXXLumitronECS320Parms.keeper.camlinkparm[getUnitID()] :
				                       PIXCIDXXLumitronECS320Parms.keeper.clserparm[getUnitID()],
				      title, "",
				      camimg != null ? new KxclibCamLinkCOMSerialControl(kpxlib, getUnitID()) :
				                       new CamLinkCOMSerialControl("EPX", 8), (options & 0x40) != 0 ? CameraControlPanel.NOSHOWANDTELL : 0);

	MoiFrases mrp = new MoiFrases(getClass());
	// Bit-depth input bound to a copy of adjstate.bits, limited to 8 through 16 in steps of 1.
	ni_bits = new MuiNumInput(this, mrp, "Bit Depth", null,
				  new RefIntVar(adjstate.bits),
				  new MoiConstraintLong(8L, 16L),
				  new MoiStrLong(10), new MoiIncDecLong(1L),
				  MuiStyle1.intWidth,
				  -1069481952);
	addOrientWidget(mrp);

	// Copies the widget values into adjstate before the disable state is set.
	getMuiInput(null);
	setMuiDisable(camstate);

	/* UI stuff */
	new MuiBoxN(mrp, "Trigger", new GridBagLayout(),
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
	setVisible(true);
	// Hooks are set here in every case; option 0x40 only affects the control's NOSHOWANDTELL flag.
	super.setHooks();
    }

    public void dispose() {
	if (pan_camctrl != null) {
	    try {
		// A camera state of another class is ignored, leaving the keeper's entry unchanged.
		PIXCIDXXLumitronECS320Parms.keeper.camstate[getUnitID()] =
		    (LumitronECS320State )pan_camctrl.getCameraState();
	    } catch (ClassCastException e) {}
	    // A slot is replaced by the control's parms only when its class name matches, so only
	    // slots of that class are updated.
	    if (pan_camctrl.getRS232Parms().getClass().getName().equals(PIXCIDXXLumitronECS320Parms.keeper.rs232parm[getUnitID()].getClass().getName()))
		PIXCIDXXLumitronECS320Parms.keeper.rs232parm[getUnitID()] = (RS232SerialControlParms )pan_camctrl.getRS232Parms();
	    if (pan_camctrl.getRS232Parms().getClass().getName().equals(PIXCIDXXLumitronECS320Parms.keeper.camlinkparm[getUnitID()].getClass().getName()))
		PIXCIDXXLumitronECS320Parms.keeper.camlinkparm[getUnitID()] = (KxclibCamLinkCOMSerialControlParms )pan_camctrl.getRS232Parms();
	    if (pan_camctrl.getRS232Parms().getClass().getName().equals(PIXCIDXXLumitronECS320Parms.keeper.clserparm[getUnitID()].getClass().getName()))
		PIXCIDXXLumitronECS320Parms.keeper.clserparm[getUnitID()] = (CamLinkCOMSerialControlParms )pan_camctrl.getRS232Parms();
	    // A clone is stored so the keeper does not share this panel's adjstate.
	    PIXCIDXXLumitronECS320Parms.keeper.adjstate[getUnitID()] = (PIXCIDXXLumitronECS320State )adjstate.clone();
        }
	if (pan_camctrl != null)
            pan_camctrl.dispose();
	super.dispose();
    }

    public static int getAdjustPanelType() { return TYPECAMERACUSTOM; }

    /**
     * The cast throws ClassCastException for any camera state other than LumitronECS320State.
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
	// Example: bits 10 sets pixmems[0] and both dimension entries [3] to 2; bits 8 sets pixmems[0]
	// to 1 and both entries to 4.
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

    /**
     * Input widgets refresh adjstate first; the extra argument is not passed on.
     */
    public void muiAction(Object source, Object arg, Object extra) {
	if (source instanceof MuiInput)
	    getMuiInput(source);
	super.muiAction1(source, arg);
    }
}
