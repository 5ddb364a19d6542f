/*
 * Builds and runs a capture-adjust dialog for one video unit, pairing capture-format widgets with
 * an RS232 camera-control panel. The constructor restores per-unit state from the shared keeper,
 * indexed by getUnitID(), works on clones of it, builds and lays out the widgets, and shows the
 * dialog; dispose writes the edited state back. Widget values move into adjstate through
 * getMuiInput and back through setMuiInput. The format methods convert between the camera state's
 * area of interest and subsampling and the Kpxvidstate format. exportCameraToFormat appends the
 * control panel's upload stream to the format's control data, and downloadFormatToCamera reads it
 * back from the same offset.
 */
import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

/**
 * Dialog with widgets for adjusting Quantum Imaging HD10 camera capture parameters.
 *
 */
class PIXCIDXXQuantumImagingHD10Adjust
    extends XCAPCaptureAdjustPanel
    implements MuiInputee {

    /** Parms saver-restorer for defaults and user presets */
    final PIXCIDXXQuantumImagingHD10Parms keeper =
		PIXCIDXXQuantumImagingHD10Parms.keeper;

    /** Live values for video capture */
    PIXCIDXXQuantumImagingHD10State adjstate = null;

    /** Widgets that are applicable only in particular mode. */
    MuiListInput lst_videoMode;
    MuiNumInput ni_exposure;
    /**
     * ni_framerate and ni_trigerate are both bound to adjstate.framerate, so getMuiInput and
     * setMuiInput must keep them in step.
     */
    MuiNumInput ni_framerate;
    MuiNumInput ni_trigerate;
    MuiListInput lst_triginput;
    MuiDoxInput dox_trigmode; // trigger mode
    MuiFlip flp_framerate;
    MuiListInput lst_bitpack;
    MuiListInput lst_bits;

    /**
     * Also stored as the inherited camctrl; dispose and exportCameraToFormat check it for null
     * before use.
     */
    CameraControlRS232 pan_camctrl;
    MuiCard card, card0;

    MuiBoxN box_trig;
    /**
     * model decides whether the bit-packing choices apply; submodel picks the camera product name
     * and whether the note page is added.
     */
    int model, submodel;

    /**
     * QuantumImagingHD10 digitizer construction.
     * @param frame as forwarding root frame
     * @param kpxlib board libray object
     * @param vio nonNULL for video input board to which QuantumImagingHD10 is connected
     * @param iwv nonNULL for video image viewport underlying adjuster panel
     * @param options option bits
     * @param model board model code
     * @param submodel board submodel code
     * @param title as form's
     */
    public PIXCIDXXQuantumImagingHD10Adjust (
	MuiFrame frame,
	Kpxlib kpxlib,
	VideoImageObj vio,
	ImageVorkerVideo iwv,
	int options,
        int model,
        int submodel,
	String title) {
        // Bit 8 is added to the caller's options; the constructor also reads bit 0 (start fresh),
        // bit 1 (no note page), bit 2 (new serial parms) and bit 6 (show-and-tell deferred to
        // setHooks).
        super (frame, kpxlib, vio, iwv, true, options|(1<<8));

	// Stored before any widget is built, because fpgaCL2E1Series(model) decides the bit-packing
	// items and layout below.
	this.model = model;
        this.submodel = submodel;

        // Extract persistent state parameters
	if ((options & 1) != 0 ||
            keeper.camstate[getUnitID()] == null ||
            !(keeper.camstate[getUnitID()]
                instanceof QuantumImagingHD10State))
	    keeper.camstate[getUnitID()] = new QuantumImagingHD10State();
        // Reusing saved adjust state takes a clone, so edits stay out of the keeper until dispose
        // stores a fresh clone back.
        if ((options & 1) == 0 && keeper.adjstate[getUnitID()] != null)
	    captadjparms = adjstate = (PIXCIDXXQuantumImagingHD10State)
                keeper.adjstate[getUnitID()].clone();
        else {
            // captadjparms and adjstate refer to the same object, so what getMuiInput writes into
            // adjstate is what the base class reads as captadjparms.
            adjstate = new PIXCIDXXQuantumImagingHD10State();
	    captadjparms = adjstate;
        }
	// Saved serial parms are reused unless options bit 2 is set; the link is marked open only with
	// a video board and a camera control mode other than OFFLINE.
	if ((options & (1<<2)) == 0 && keeper.camlinkparm[getUnitID()] != null) {
            // When saved parms are reused, open is only ever set here, never cleared; otherwise
            // the saved value stands.
            if (vio != null && keeper.camstate[getUnitID()].ctrlmode != CameraState.OFFLINE) {
                keeper.camlinkparm[getUnitID()].open = 1;
            }
        } else
	    keeper.camlinkparm[getUnitID()] = 
		new KxclibCamLinkSerialControlParms (vio != null);
	// The keeper entry must already be set by the checks above, since it is cloned here
	// unconditionally; dispose later replaces the entry with the control panel's state.
	camstate = (QuantumImagingHD10State) keeper.camstate[getUnitID()].clone ();

	//  Boot the RS232 control panel.

	camctrl = pan_camctrl =
	    new QuantumImagingHD10Control (
		this,
		(QuantumImagingHD10State) camstate,
		(vio == null ? 
                 nullPxlibCameraLinkSerialControlParms () : 
		 keeper.camlinkparm[getUnitID()]),
		title, //role
		cameraName(submodel), //product
		(vio == null ? 
                 nullPxlibCameraLinkSerialControl () :
		 new KxclibCamLinkSerialControl (kpxlib, getUnitID())),
		"", (options & (1<<6)) != 0 ? CameraControlPanel.NOSHOWANDTELL : 0);

        // Build camera adjust panel widgets

	MoiFrases mf = new MoiFrases (getClass ());
	// info may be null; the bit-packing test below then offers "On" without checking the FPGA
	// level.
	Kxcdevinfo info = ((Kxclib)kpxlib).getKxcdevinfo(getUnitID());

	// Bound to the camera state's videoMode rather than adjstate; muiAction forwards changes to
	// the control panel's own readout-mode list.
	lst_videoMode =
	    new MuiListInput (this,
                              new RefIntVar (((QuantumImagingHD10State)
					      camstate).videoMode),
                              mf,
                              "Camera Readout Mode", MuiStyle.intWidth, true,
                                32);
	// Item values are the raw codes stored into videoMode.
	lst_videoMode.addItem (mf, "Free Running", 0x63);
	lst_videoMode.addItem (mf, "Ext. Trigger", 0x78);
	lst_videoMode.setTip (mf,
                          "Camera's operating mode; a duplicate of the Readout Mode control for convenience. See the Quantum Imaging camera's manual for more information.");
	lst_videoMode.fixVar ();

	// Trigger mode

	dox_trigmode =
	    new MuiDoxInput (this,
			     new RefIntVar (adjstate.trigmode),
			     -1, true, 131072);
	// Item keys 's' and 'c' match the characters the state class uses for trigmode, whose default
	// is 's'.
	dox_trigmode.addItem (mf, "Single Shot", 's', true);
	dox_trigmode.addItem (mf, "Continuous",  'c', true);
	dox_trigmode.fixVar ();
	dox_trigmode.setTip (mf,
			     "In camera modes where initiation of each exposure is " +
			     "controlled externally (to the camera), whether the frame " +
			     "grabber is to continuously generate periodic " +
			     "exposure pulses.");

	lst_triginput =
	    new MuiListInput (this,
                              new RefIntVar (adjstate.triginput),
                              mf, "Trigger Input", MuiStyle.intWidth, true,
                                32);
	// Keys 'n', '+' and '-' are the characters stored in triginput, whose default is 'n'.
	lst_triginput.addItem (mf, "None", 'n');
	lst_triginput.addItem (mf, "Rising Edge", '+');
	lst_triginput.addItem (mf, "Falling Edge", '-');
	lst_triginput.fixVar ();
	lst_triginput.setTip (mf,
			      "In camera modes where initiation of each exposure is " +
			      "controlled externally (to the camera), how each single " +
			      "exposure is to be triggered: By clicking Snap (no " +
			      "external trigger), the rising edge of an external " +
			      "trigger, or the falling edge of an external trigger.");

	// Upper bound is 2^16 × 2^7 / 30.49 = 8388608 / 30.49, about 275126.6.
	ni_exposure =
	    new MuiNumInput (this, mf,
			     "Controlled Exposure", null,
		new RefDblVar (adjstate.exposure),
                new MoiConstraintDblTime (0.03279763857002296,
                                          Math.pow(2.0,16.0)*Math.pow(2.0,7.0)*
                                          1.0/30.49),
		new MoiStrDblTime (102, 3, MuiStyle.intWidth, 15, 2, 2),
                new MoiIncDecDbl (10.0),
		MuiStyle.intWidth, -1069481952);
	ni_exposure.setTip (mf,
                            "In camera modes where the duration of each exposure is " +
                            "controlled externally (to the camera) and by the frame grabber, " +
                            "the duration of the exposure pulses.");

	// Rate limited to 0.005 through 15.0 by the frequency constraint.
	ni_framerate =
	    new MuiNumInput (this, mf, "Controlled Frame Rate", null,
		new RefDblVar (adjstate.framerate),
                new MoiConstraintDblFreq (0.005,
                                          15.0),
                new MoiStrDblFreq (102, 3, MuiStyle.intWidth,
                        786438, 262144, 262144),
		new MoiIncDecDbl (1.0, 1.0, 5, 4),
		MuiStyle.intWidth, -1069481952);
	ni_framerate.setTip (mf,
			     "In camera modes where the initiation of each exposure is " +
			     "controlled externally (to the camera) and where the frame " +
			     "grabber is generating periodic exposure pulses, the period, " +
			     "or rate, of the exposure pulses.");
	// Minimum retrigger period, sharing the frame rate value
	ni_trigerate =
	    new MuiNumInput (this, mf, "Min. Retrigger Period", null,
		new RefDblVar (adjstate.framerate),
                new MoiConstraintDblFreq (0.005,
                                          15.0),
                new MoiStrDblFreq (102, 3, MuiStyle.intWidth,
                        786528, 32, 262144),
		new MoiIncDecDbl (1.0, 1.0, 5, 4),
		MuiStyle.intWidth, -1069481952);


	// ------------------------------------------------------ Resolution

        // Bit packing, "On" offered only on CL2E1 series boards
	lst_bitpack =
	    new MuiListInput (this, new RefIntVar (adjstate.bitpack), mf,
			      "Bit Packing", MuiStyle.intWidth, true,
                                32);
	// "Off" (0) is always offered; "On" (1) only for CL2E1-series models whose FPGA level is at
	// least 2, or whose device info is missing.
	lst_bitpack.addItem (mf, "Off", 0);
	if (fpgaCL2E1Series(model) &&
	      (info == null || info.fpgalevel >= 2))
	    lst_bitpack.addItem (mf, "On", 1);
	lst_bitpack.fixVar ();
	lst_bitpack.setTip (mf,
			    "Select unpacked, Off, for faster display rates and " +
				"processing; select On for a smaller frame buffer, more " +
				"frame buffers in a given amount of memory, and smaller " +
				"and more efficient video to disk files.");

	lst_bits =
	    new MuiListInput (this, new RefIntVar (adjstate.bits), mf,
			      "Bit Depth", MuiStyle.intWidth, true,
                                32);
	// Values 8 and 12 go into adjstate.bits; setMuiDisable deactivates bit packing when bits is 8.
	lst_bits.addItem (mf, "8 Bits", 8);
	lst_bits.addItem (mf, "12 Bits", 12);
	lst_bits.fixVar ();
	lst_bits.setTip(mf, "Capture 12 bits per pixel value for higher dynamic range, 8 bits for smaller saved image sizes and reduced PCI bus overhead.");

	//Orient

	addOrientWidget (mf);

	// Handle optional, mode-dependent widgets

	flp_framerate = new MuiFlip ();
	// Both rate inputs are registered in one flip, under keys 'f' and 't'.
	flp_framerate.addFlip ('f', ni_framerate);
	flp_framerate.addFlip ('t', ni_trigerate);
        // A null source copies every widget into adjstate; both rate branches then run and
        // ni_trigerate, assigned last, sets framerate. Enabling follows, from the camera state.
        getMuiInput(null);
        setMuiDisable(camstate);

	// The trigger box holds only the readout-mode list here, and snapExsyncParameters passes it to
	// snapParameters.
	box_trig = new MuiBoxN (mf, "Capture - Trigger",
			new GridBagLayout(), 3407872);
	AwtX.gridBagAdd (box_trig, 0, -1, 1, 1, GridBagConstraints.EAST,
			lst_videoMode);

	MuiBoxN box_res = new MuiBoxN (mf, "Capture - Resolution",
		new GridBagLayout(), 3407872);

	// Laid out under the same model test that decides its "On" item.
	if (fpgaCL2E1Series(model))
	    AwtX.gridBagAdd (box_res, 0, -1, 1, 1, GridBagConstraints.EAST,
			     lst_bitpack);

	if (lst_orient != null)
	    AwtX.gridBagAdd (box_res, 0, -1, 1, 1, GridBagConstraints.EAST,
			     lst_orient);

	// btn_aoiall and btn_aoisub come from the base class.
	AwtX.gridBagAdd (box_res, 0, -1, 1, 1, GridBagConstraints.EAST,
			 GridBagConstraints.HORIZONTAL, btn_aoiall, MuiStyle.getScaledVerticalInsets());
	AwtX.gridBagAdd (box_res, 0, -1, 1, 1, GridBagConstraints.EAST,
			 GridBagConstraints.HORIZONTAL, btn_aoisub);

        MuiBoxN box_note = new MuiBoxN (mf, "Note",
		new GridBagLayout(), 3407872);
	addPreliminaryWarning (box_note);
        // The note page comes first only for submodel 0x3f8d with options bit 1 clear; the buffer,
        // resolution and trigger pages are always added.
        card0 = new MuiCard (393216);
        if (submodel == 0x3f8d && (options & (1<<1)) == 0)
        	card0.addCard (mf, "!!", "Capt !!", 
                                box_note);
        card0.addCard (mf, "Buf", "Capt Buf", box_bufs);
        card0.addCard (mf, "Res", "Capt Res", box_res);
        card0.addCard (mf, "Trig", "Capt Trig", box_trig);

	// The outer card has two pages: capture (card0 inset, with box_live) and presets.
	card = new MuiCard (1310720);
        card.addCard (mf, "Capt", new MuiBorderPanel (
                null,
                null,
                new MuiInsetPanel (card0, 4, 0, 0, 0),
                null,
                box_live));
	card.addCard (mf, "Preset", pan_saved);

	// Control panel goes east, the card in the center; with no video board the title is the board
	// name, otherwise the model name configured for the board's unit.
	swingSetLayout (new BorderLayout ());
	swingAdd (BorderLayout.EAST,
                  new MuiBox1 (title, pan_camctrl));
	swingAdd (BorderLayout.CENTER,
                  new MuiBox1 (vio == null ? kpxlib.getBoardName() : 
                               kpxlib.modelName (kpxlib.getConfModel (vio.getUnitID()),
                                                       true),
                               card));
	// The dialog is packed, placed and shown before any hooks are set.
	pack ();
	setDefaultLocation ();
	setVisible (true);

	// With bit 6 set, hooks wait for a later setHooks call, where this class's override runs
	// show-and-tell first.
	if ((options & (1<<6)) == 0)
	    super.setHooks();
    }

    @Override
    protected void setHooks () {
	// Show-and-tell runs only in the deferred case and only for this camera's control panel,
	// always before the base hooks.
	if ((_options & (1<<6)) != 0 &&
		pan_camctrl instanceof QuantumImagingHD10Control) {
	    ((QuantumImagingHD10Control) pan_camctrl).showAndTell ();
	}
	super.setHooks ();
    }

    @Override
    public void dispose () {
	// State is saved while the control panel still exists, because its camera state and serial
	// parms are read from it before it is disposed.
	if (pan_camctrl != null) {
	    try {
		// A state of another class is ignored, leaving the keeper's earlier entry in place.
		keeper.camstate[getUnitID()] = 
		    (QuantumImagingHD10State) pan_camctrl.getCameraState();
	    } catch (ClassCastException e) {  }
	    // Serial parms are stored back only when their class name matches the keeper's current
	    // entry; otherwise the entry is kept.
	    if (pan_camctrl.getRS232Parms().getClass().getName().
		equals(keeper.camlinkparm[getUnitID()].getClass().getName()))
		keeper.camlinkparm[getUnitID()] = (KxclibCamLinkSerialControlParms) pan_camctrl.getRS232Parms();
	    // Stored as a clone so that any later change to adjstate does not reach the keeper.
	    keeper.adjstate[getUnitID()] = (PIXCIDXXQuantumImagingHD10State) adjstate.clone();
	}
	if (pan_camctrl != null) {
	    pan_camctrl.dispose();
	}
	super.dispose ();
    }

    public static int getAdjustPanelType() {return TYPECAMERACUSTOM;}

    // Coordinate synchronous program and video mode state regarding external
    // trigger.

    @Override
    protected void snapExsyncParameters (
	RefString ret, Object[] args) {
	// Passes the trigger box and readout-mode list, which snapParameters uses to coordinate
	// external-trigger state.
	snapParameters (ret, args, box_trig, lst_videoMode);
    }

    /*
     *  MuiInputee implementation.
     */

    //Forward transfer from widgets to adjstate

    @Override
    void getMuiInput (Object src) {
        // Every widget value is copied, whichever widget changed.
        adjstate.bits = lst_bits.getTheVar().get();
        adjstate.bitpack = lst_bitpack.getTheVar().get();
	adjstate.trigmode = dox_trigmode.getTheVar().get();
	adjstate.triginput = lst_triginput.getTheVar().get();
	adjstate.exposure = ((RefDbl) ni_exposure.getTheVar()).get();
	// both rate inputs share framerate; take it from the one changed
	if (src == null || src == ni_framerate)
	    adjstate.framerate = ((RefDbl) ni_framerate.getTheVar()).get();
	// With a specific source only that input's value reaches framerate; e.g. editing ni_trigerate
	// to 2.0 sets framerate to 2.0 and leaves ni_framerate's value unread.
	if (src == null || src == ni_trigerate)
	    adjstate.framerate = ((RefDbl) ni_trigerate.getTheVar()).get();

	// The base class then handles its own widgets from the same source.
	super.getMuiInput (src);
    }

    //Reverse transfer, from adjstate and camstate to widgets

    @Override
    void setMuiInput () {
	// Both rate inputs receive the single framerate value, keeping them identical after any
	// reverse transfer.
	lst_bitpack.updateVar (adjstate.bitpack);
	lst_bits.updateVar (adjstate.bits);
	ni_exposure.updateVar (adjstate.exposure);
        ni_framerate.updateVar(adjstate.framerate);
        ni_trigerate.updateVar(adjstate.framerate);
	lst_triginput.updateVar (adjstate.triginput);
	dox_trigmode.updateVar (adjstate.trigmode);
	// Readout mode comes from the camera state, not adjstate.
	lst_videoMode.updateVar (((QuantumImagingHD10State) camstate).videoMode);
	super.setMuiInput ();
    }

    @Override
    void setMuiConstraints(CameraState cstate, Kpxvidstate kpxvidstate) {
	QuantumImagingHD10State qstate = (QuantumImagingHD10State)cstate;
	// Adds no constraints of its own; all are set by the base class.
	super.setMuiConstraints(cstate, kpxvidstate);
    }

    // Enable and disable widgets depending on the panel's
    // current relationship to the camera and board.

    @Override
    void setMuiDisable (CameraState cstate, Kpxvidstate kpxvidstate) {
	QuantumImagingHD10State qstate = (QuantumImagingHD10State)cstate;
	// The readout-mode list is usable only while the control channel is open or offline.
	lst_videoMode.setActive (pan_camctrl.isChannelOpenOrOffline(),0);
        lst_bits.setActive (true, 0);
        // Packing is active for any depth but 8; e.g. bits 12 enables it, bits 8 disables it.
        lst_bitpack.setActive (adjstate.bits != 8, 0);
	super.setMuiDisable (cstate, kpxvidstate);
    }

    /** Set the capture format's pixel depth, packing and pixels per clock. */

    private void bitdepthToFormat (int bitdepth,
                                   int pixelsperclock,
                                   int bitpack,
                                   Kpxvidstate kpxvidstate) {
        // Both pixbits entries of the first plane get the depth.
        kpxvidstate.vidformat.dat.pixbits[0][0][0] =
            kpxvidstate.vidformat.dat.pixbits[0][0][1] = bitdepth;
        // Depth 8 gives 1 byte per pixel and 4 per FIFO cycle; depths 10 and 12 give 2 and 2. Any
        // other depth leaves pixmems and both dims[3] unchanged.
        switch(bitdepth) {
            case 8:
                kpxvidstate.vidformat.dat.pixmems[0] = 1;
                // Force 4 bytes / FIFO cycle
                kpxvidstate.vidformat.xviddim[3] = 4;
                kpxvidstate.vidformat.xdatdim[3] = 4;
                break;
            case 10:
            case 12:
                kpxvidstate.vidformat.dat.pixmems[0] = 2;
                kpxvidstate.vidformat.xviddim[3] = 2;
                kpxvidstate.vidformat.xdatdim[3] = 2;
                // Packed 10-bit sets pixmems to 0x1005 and 4 bytes per cycle; packed 12-bit sets
                // 0x1003 and keeps 2. Both codes carry the 0x1000 bit that
                // formatToCameraAndWidgets reads back as bitpack.
                if (fpgaCL2E1Series(model) && bitpack == 1 && bitdepth == 10) {
                    kpxvidstate.vidformat.dat.pixmems[0] = 0x1005;
                    kpxvidstate.vidformat.xviddim[3] = 4;
                    kpxvidstate.vidformat.xdatdim[3] = 4; //4 bytes / FIFO cycle
                } else if (fpgaCL2E1Series(model) && bitpack == 1 && bitdepth == 12){
                    kpxvidstate.vidformat.dat.pixmems[0] = 0x1003;
                    kpxvidstate.vidformat.xviddim[3] = 2;
                    kpxvidstate.vidformat.xdatdim[3] = 2;
                }
                break;
        }
        // Set for every depth, including the unhandled ones.
        kpxvidstate.vidformat.is.pixelsperclock = pixelsperclock;

        // The two dims[3] are equal after the switch, so xdatdim[0] and xviddim[0] get the same
        // value, e.g. 2 for packed 12-bit.
        kpxvidstate.vidformat.xdatdim[0] = kpxvidstate.vidformat.xviddim[3];
        kpxvidstate.vidformat.xviddim[0] = kpxvidstate.vidformat.xdatdim[3];
    }

    @Override
    void formatToCameraAndWidgets (
            CameraState cstate,
            Kpxvidstate kpxvidstate) {
	QuantumImagingHD10State qstate = (QuantumImagingHD10State) cstate;


        // Take hardware subsampling from the format when spacing is unity
        if (kpxvidstate.vidformat.pixelwidth[1] == 1 && kpxvidstate.vidformat.pixelheight[1] == 1) {
            // Packs the horizontal factor into the high byte and the vertical into the low;
            // pixelwidth[0] 2 and pixelheight[0] 1 give 0x0201. Applied only when both spacings
            // are 1, as cameraToFormatAndWidgets sets them.
            int newss =
                (kpxvidstate.vidformat.pixelwidth[0] << 8) |
                ((kpxvidstate.vidformat.pixelheight[0]) & 0xff);
            // changed
            if ((qstate.subsample&0xffff) != newss) {
                // Compared on the low 16 bits, but the assignment replaces the whole value.
                qstate.subsample = newss;
            }
        }

        // Restore actual acquisition heights and widths

        qstate.aoiHeight = kpxvidstate.vidformat.yviddim[1] * (qstate.subsample&0xff);
        qstate.aoiWidth = kpxvidstate.vidformat.xviddim[1] * ((qstate.subsample >> 8)&0xff);

        // bits always follows the format; bitpack changes only when bits exceeds 8, to 1 if
        // pixmems has 0x1000 set (0x1003 gives 1, plain 2 gives 0).
        adjstate.bits = kpxvidstate.vidformat.dat.pixbits[0][0][0];
        if (adjstate.bits > 8)
            adjstate.bitpack = ((kpxvidstate.vidformat.dat.pixmems[0] & 0x1000)!= 0)?1:0;
	super.formatToCameraAndWidgets(cstate, kpxvidstate);
    }

    /**
     * Reflect camera state's area of interest and subsampling into the
     * capture format.
     */
    @Override
    void cameraToFormatAndWidgets (
            CameraState cstate,
            Kpxvidstate kpxvidstate) {

	QuantumImagingHD10State qstate = (QuantumImagingHD10State) cstate;

        // Splits subsample as formatToCameraAndWidgets packs it; integer division truncates, and a
        // zero factor would throw ArithmeticException. E.g. aoiWidth 1920 with 0x0201 gives
        // xviddim[1] 960.
        int ss = qstate.subsample & 0xFFFF;
        int sshvid = (ss >> 8) & 0xFF;
        int ssvvid = (ss) & 0xFF;
        kpxvidstate.vidformat.yviddim[1] = qstate.aoiHeight / ssvvid;
        kpxvidstate.vidformat.xviddim[1] = qstate.aoiWidth / sshvid;

        // Spacings of 1 make formatToCameraAndWidgets take subsampling back from pixelwidth[0] and
        // pixelheight[0].
        kpxvidstate.vidformat.pixelwidth[0] = sshvid;
        kpxvidstate.vidformat.pixelwidth[1] = 1;
        kpxvidstate.vidformat.pixelheight[0] = ssvvid;
        kpxvidstate.vidformat.pixelheight[1] = 1;

        super.cameraToFormatAndWidgets (cstate, kpxvidstate);
   }

    /**
     * Reflect widget settings into the capture format; always 12 bits,
     * 2 pixels per clock, packed as selected.
     */
    @Override
    void widgetsToCameraAndFormat (
	    CameraState cstate,
	    Kpxvidstate kpxvidstate,
	    Object src) {
	QuantumImagingHD10State qstate = (QuantumImagingHD10State) cstate;

        // Packing comes from adjstate; on a CL2E1-series model with bitpack 1 this yields pixmems
        // 0x1003, otherwise 2.
        bitdepthToFormat(12, 2, this.adjstate.bitpack, kpxvidstate);

	super.widgetsToCameraAndFormat (cstate, kpxvidstate, src);
    }

    private void ratecalc(CameraState cstate, Kpxvidstate kpxvidstate) {

	QuantumImagingHD10State qstate = (QuantumImagingHD10State) cstate;
    }

    private void framemode (Kpxvidstate kpxvidstate) {
	;
    }

    /*
     *  MuiActionee implementation.
     */

    @Override
    public void muiAction (Object source, Object p1, Object p2) {
        // Readout-mode edits are mirrored into the control panel's list and replayed through its
        // muiAction, then return early so adjstate is not re-read.
        if (source == lst_videoMode) {
	    if (pan_camctrl instanceof QuantumImagingHD10Control) {
                ((QuantumImagingHD10Control) pan_camctrl).lst_videoMode.updateVar(lst_videoMode.getTheVar().get());
                ((QuantumImagingHD10Control) pan_camctrl).muiAction(((QuantumImagingHD10Control) pan_camctrl).lst_videoMode,
                      null, null);
            }
            return;
        }
	// Passing the source lets getMuiInput pick which rate input sets framerate.
	if (source instanceof MuiInput) {
	    getMuiInput (source);
	}
	super.muiAction1 (source, p1);
    }

    @Override
    protected void exportCameraToFormat (
	CameraState cstate,
	Kpxvidstate kpxvidstate) {
        QuantumImagingHD10State qstate = (QuantumImagingHD10State) cstate;

	// Without a control panel the format's control data is left as is.
	if (pan_camctrl == null) {
	    return;
	}
	try {
	    // The four counts sum to the offset where adjust data starts; downloadFormatToCamera uses
	    // the same sum to find it.
	    int cntlmax = kpxvidstate.camcntl.cntlcntreset +
		kpxvidstate.camcntl.cntlcntxmteot +
		kpxvidstate.camcntl.cntlcntrcveot + 
		kpxvidstate.camcntl.cntlcntinit;
	    byte[] opaq = pan_camctrl.
		getUploadDataStream(CameraControlRS232.
                                    STREAMFORMAT_LENGTHDATA);
	    // New buffer is the first cntlmax bytes plus the upload stream; e.g. counts summing to 40
	    // and a 12-byte stream give 52 bytes, with cntlcntadj 12.
	    byte[] data = new byte[cntlmax + opaq.length];
	    System.arraycopy(kpxvidstate.camcntl.cntldata8, 0, data,
			     0, cntlmax);
	    System.arraycopy(opaq, 0, data, cntlmax,
			     opaq.length);
	    kpxvidstate.camcntl.cntldata8 = data;
	    kpxvidstate.camcntl.cntlcntadj = opaq.length;
	    // Timeout and retries are only raised, never lowered; retries get one more than the panel
	    // asks for.
	    kpxvidstate.camcntl.cntlrcvtout =
		Math.max(kpxvidstate.camcntl.cntlrcvtout,
			 pan_camctrl.getUploadDataTimeout());
	    kpxvidstate.camcntl.cntlretries =
		Math.max(kpxvidstate.camcntl.cntlretries,
			 pan_camctrl.getUploadDataRetries() + 1);

	    SerialControlParms sparm = pan_camctrl.getRS232Parms();
	    if (sparm != null) {
		// Stored as ten times the baud rate, e.g. 9600 becomes 96000.
		kpxvidstate.camcntl.cntlparms[0] =
		    sparm.baud * 10;
	    }
	} catch (SerialControlException e) {
	    // A failure to build the upload stream is logged and the rest of the format is kept.
	    ErrLog.post(this, e);
	}
    }

    @Override
    void downloadFormatToCamera (
	CameraState cstate,
	Kpxcamcntl kpxcamcntl) {

	// Acts only when cntlmode is 4 and adjust data is present, copying cntlcntadj bytes from the
	// offset exportCameraToFormat wrote them at.
	if (kpxcamcntl.cntlmode == 4 &&
	    kpxcamcntl.cntlcntadj != 0) {
	    try {
                byte[] opaq = new byte[kpxcamcntl.cntlcntadj];
                System.arraycopy(kpxcamcntl.cntldata8,
                                kpxcamcntl.cntlcntreset +
                                kpxcamcntl.cntlcntxmteot +
                                kpxcamcntl.cntlcntrcveot +
                                kpxcamcntl.cntlcntinit,
                                opaq, 0, opaq.length);
                pan_camctrl.setUploadDataStream(opaq);
	    } catch (SerialControlException e) {
		ErrLog.post(this, e);
	    }
            return;
	}
    }
    
    /**
     * Only submodel 0xff11 has a product name; every other value gives an empty string.
     */
    private String cameraName(int submodel) {
        String name = "";
        switch (submodel) {
        case 0xff11:
            name = "QI-SWIR-HD10";
            break;
        }
        return name;
    }
    
}
