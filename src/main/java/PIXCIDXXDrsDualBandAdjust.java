/*
 * Builds and runs the capture-adjustment window for two DRS dual-band camera submodels, 65295 and
 * 65296. Per-unit state is kept in the shared PIXCIDXXDrsDualBandParms.keeper arrays: the
 * constructor restores or creates it, and dispose() writes it back. Capture widgets feed adjstate
 * through getMuiInput and setMuiInput. The format/camera hook overrides translate the camera
 * state's wavelength, bit depth and orientation to and from the video format's dimensions,
 * multi-tap (mt) settings and rotation (rz) settings. For 65296, an inner AGCPanel measures LW and
 * MW brightness in windows from build640LWMWAois, and the inner GainOffsetPanel handles per-band
 * defects and default coefficient files.
 */
import java.awt.BorderLayout;
import java.awt.GridBagLayout;
import java.awt.GridBagConstraints;
import java.io.File;

/**
 * PIXCIDXX panel for adjusting capture and camera parameters of DRS dual band (LW/MW) cameras.
 */
class PIXCIDXXDrsDualBandAdjust extends XCAPCaptureAdjustPanel implements MuiInputee {
    /**
     * Shared holder whose per-unit arrays, indexed by getUnitID(), keep camera, capture, serial,
     * AEC and normalization state between openings of this panel.
     */
    final PIXCIDXXDrsDualBandParms	keeper = PIXCIDXXDrsDualBandParms.keeper;

    MuiNumInput						ni_exposure;
    MuiNumInput						ni_framerate;
    /**
     * Bound to adjstate.framerate, the same field as ni_framerate, so getMuiInput and setMuiInput
     * keep the two widgets tied to one value.
     */
    MuiNumInput						ni_trigerate;
    MuiListInput					lst_triginput;
    MuiDoxInput						dox_trigmode;
    MuiFlip							flp_framerate;
    /**
     * Capture settings edited here. The same object is assigned to the inherited captadjparms, and
     * dispose() stores a clone of it in the keeper.
     */
    PIXCIDXXDrsDualBandState		adjstate	= null;

    /**
     * Serial camera-control panel, also assigned to the inherited camctrl. It is a
     * DrsDualBandControl for submodel 65295, a DrsDualBand2Control for 65296, and stays null for
     * any other submodel.
     */
    CameraControlRS232 pan_camctrl;

    MuiCard card;
    MuiCard card0;

    int			model;							// camera lib (frame grabber) model type
    int			submodel;						// camera hardware model type
    MuiBoxN		box_trig;						// trigger box
    /**
     * Title of the camera-control box. With its spaces turned to underscores, it is also the
     * prefix of the default coefficient file names built in GainOffsetPanel.run3cClearAll.
     */
    String      camtitle;
    final boolean allowMultiTapCorrections = true;
    final boolean allowOrientation = true;

    public static int getAdjustPanelType() {
        return TYPECAMERACUSTOM;
    }

    /**
     * No exposure-sync parameters are snapped for these cameras.
     */
    @Override
    protected void snapExsyncParameters(RefString ret, Object[]args) {}

    /**
     * Option bits as read here: 1 discards kept camera, capture, AEC and normalization state and
     * starts fresh; 4 rebuilds the kept RS232 parameters; 0x40 starts the control panel with
     * NOSHOWANDTELL and postpones the base hooks until setHooks() is called.
     */
    public PIXCIDXXDrsDualBandAdjust (MuiFrame parent, Kpxlib pxlib, VideoImageObj imageobj, ImageVorkerVideo videoworker, int options, int model, int submodel, String camtitle) {
        super(parent,pxlib,imageobj,videoworker, true, options | 0x100);
        this.model = model; this.submodel = submodel;
        this.camtitle = camtitle;

        // setup cameralib structures and our gui states
        if ((options&1) != 0 ||
            keeper.camstate[getUnitID()] == null)
            keeper.camstate[getUnitID()] = new DrsDualBandState(cameraName(submodel));

        // A kept capture state is reused only when bit 1 is clear. The clone is what gets edited,
        // and the keeper entry is replaced only in dispose().
        if ((options&1) == 0 &&
            keeper.adjstate[getUnitID()] != null)
            captadjparms = adjstate = (PIXCIDXXDrsDualBandState) keeper.adjstate[getUnitID()].clone();
        else captadjparms = adjstate = new PIXCIDXXDrsDualBandState(submodel);

        // RS232 parameters survive a bit-1 reset; they are rebuilt only under bit 4 or when none
        // are kept for this unit.
        if ((options&4) != 0 ||
                keeper.rs232parm[getUnitID()] == null)
            keeper.rs232parm[getUnitID()] = new RS232SerialControlParms();
        if ((options&1) != 0 ||
                keeper.agcparm[getUnitID()] == null)
                keeper.agcparm[getUnitID()] = new PIXCIDXXDrsDualBandAGCParms();
        if ((options&1) != 0 ||
            keeper.gocparm[getUnitID()] == null)
            keeper.gocparm[getUnitID()] = new PIXCIDXXDrsDualBandGainOffsetParms();

        // The panel works on a clone of the kept camera state. The control panel created below
        // receives it, and dispose() stores back whatever getCameraState() returns.
        this.camstate = (DrsDualBandState) keeper.camstate[getUnitID()].clone();

        MoiFrases frases = new MoiFrases(getClass());

        ((Kxclib) pxlib).getKxcdevinfo(getUnitID());

        dox_trigmode = new MuiDoxInput(this, new RefIntVar(adjstate.trigmode), -1, true, 131072);
        dox_trigmode.addItem(frases, "Single Shot",       115, true);
        dox_trigmode.addItem(frases, "Continuous",        99, true);
        dox_trigmode.fixVar();
        dox_trigmode.setTip(frases,
            "In camera modes where initiation of each exposure is controlled externally (to the camera), " +
            "whether the frame grabber is to continuously generate periodic exposure pulses."
        );

        lst_triginput = new MuiListInput(this, new RefIntVar(adjstate.triginput), frases, "Trigger Input", MuiStyle.intWidth, true, 32);
        lst_triginput.addItem(frases, "None",            110);
        lst_triginput.addItem(frases, "Rising Edge",     43);
        lst_triginput.addItem(frases, "Falling Edge",    45);
        lst_triginput.fixVar();
        lst_triginput.setTip(frases,
            "In camera modes where initiation of each exposure is controlled externally (to the camera), " +
            "how each single exposure is to be triggered: " +
            "By clicking Snap (no external trigger), " +
            "the rising edge of an external trigger, " +
            "or the falling edge of an external trigger."
        );

        // The exposure upper bound is computed as 2^16 * 2^7 / 30.49, about 2.75e5 in the widget's
        // time units.
        ni_exposure = new MuiNumInput(this, frases, "Controlled Exposure", null, new RefDblVar(adjstate.exposure),
            new MoiConstraintDblTime(0.03279763857002296, Math.pow(2.0, 16.0) * Math.pow(2.0, 7.0) * 1.0 / 30.49),
            new MoiStrDblTime(102, 3, MuiStyle.intWidth, 15, 2, 2),
            new MoiIncDecDbl(10.0), MuiStyle.intWidth, -1069481952);
        ni_exposure.setTip(frases,
            "In camera modes where the duration of each exposure is controlled " +
            "externally (to the camera) and " +
            "by the frame grabber, " +
            "the duration of the exposure pulses."
        );
        ni_framerate = new MuiNumInput (this, frases, "Controlled Frame Rate", null, new RefDblVar(adjstate.framerate),
            new MoiConstraintDblFreq(0.005, 15.0),
            new MoiStrDblFreq(102, 3, MuiStyle.intWidth, 786438, 262144, 262144),
            new MoiIncDecDbl(1.0, 1.0, 5, 4), MuiStyle.intWidth, -1069481952);
        ni_framerate.setTip(frases,
            "In camera modes where the initiation of each exposure is controlled externally (to the camera) and " +
            "where the frame grabber is generating periodic exposure pulses, " +
            "the period, or rate, of the exposure pulses."
        );
        // Shares adjstate.framerate with ni_framerate but uses its own display format.
        ni_trigerate = new MuiNumInput (this, frases, "Min. Retrigger Period", null, new RefDblVar(adjstate.framerate),
            new MoiConstraintDblFreq(0.005, 15.0),
            new MoiStrDblFreq(102, 3, MuiStyle.intWidth, 786528, 32, 262144),
            new MoiIncDecDbl(1.0, 1.0, 5, 4), MuiStyle.intWidth, -1069481952);

        flp_framerate = new MuiFlip();
        flp_framerate.addFlip(102, ni_framerate);
        flp_framerate.addFlip(116, ni_trigerate);

        // orientation combo box
        if(submodel == 65296) {
        addOrientWidget(frases,false);
        lst_orient.addItem(frases, "LW/MW-Top R-L",    2048);
        lst_orient.addItem(frases, "MW/LW-Top L-R",    2564);
        lst_orient.addItem(frases, "LW/MW-Bottom R-L", 2304);
        lst_orient.addItem(frases, "MW/LW-Bottom L-R", 2820);

        // Shows the orientation restored in captadjparms.
        lst_orient.updateVar(captadjparms.orient);
        lst_orient.fixVar();
        }

        // Copies the initial widget values into adjstate, with src null so every widget is read,
        // then sets widget enablement from the camera state.
        getMuiInput(null);
        setMuiDisable(camstate);

        // create the camera control panel for the camera model
        if(submodel == 65295) {
            camctrl = pan_camctrl = new DrsDualBandControl( this, (DrsDualBandState) camstate,
                keeper.rs232parm[getUnitID()], camtitle,
                cameraName(submodel), new RS232SerialControl(), "",
                (options&0x40) != 0 ? CameraControlPanel.NOSHOWANDTELL : 0
            );
        }

        // Submodel 65296 also gets the AEC panel, which reads exposure limits from this
        // DrsDualBand2Control and pushes exposures through it. The control itself receives
        // lst_orient.
        if(submodel == 65296) {
            camctrl = pan_camctrl = new DrsDualBand2Control( this, (DrsDualBandState) camstate,
                    keeper.rs232parm[getUnitID()], camtitle,
                cameraName(submodel), new RS232SerialControl(), "",
                (options&0x40) != 0 ? CameraControlPanel.NOSHOWANDTELL : 0,
                 lst_orient);
            pan_agc  = new AGCPanel (this, (DrsDualBandState) camstate, (DrsDualBand2Control) pan_camctrl, keeper.agcparm[getUnitID()]);
        }

        box_trig = new MuiBoxN (frases, "Capture - Trigger",     new GridBagLayout(), 3407872);

        MuiBoxN box_corec;
        // Resolution box holding the whole-AOI and sub-AOI buttons inherited from the base panel.
        box_corec = new MuiBoxN (frases, "Capture - Resolution",     new GridBagLayout(), 3407872);
        AwtX.gridBagAdd(box_corec, 0, -1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_aoiall, MuiStyle.getScaledVerticalInsets());
        AwtX.gridBagAdd(box_corec, 0, -1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_aoisub);

        addPreliminaryWarning(new MuiBoxN (frases, "Note", new GridBagLayout(), 3407872));

        // Inner card deck for capture buffers and resolution; it is placed above box_live on the
        // Capt card.
        card0 = new MuiCard (393216);
        card0.addCard (frases, "Buf", "Capt Buf", box_bufs);
        card0.addCard (frases, "Res", "Capt Res", box_corec);

        card = new MuiCard (1310720);
        card.addCard (frases, "Capt", new MuiBorderPanel(null, null, new MuiInsetPanel(card0, 4, 0, 0, 0), null, box_live));
        card.addCard (frases, "Preset", pan_saved);

        // The normalization panel is built for every submodel and shown as the Norm card. The AEC
        // card is added only when pan_agc was created above.
        pan_goc = new GainOffsetPanel(this,  (DrsDualBandState) camstate, pxlib, imageobj, videoworker, keeper.gocparm[getUnitID()], 318);
        card.addCard (frases, "Norm", new MuiBox1(frases, "Pixel Normalization", pan_goc));

        if (pan_agc != null) card.addCard (frases, "Aec", new MuiBox1(frases, "Auto Exposure Control", pan_agc));

        swingSetLayout (new BorderLayout());
        swingAdd (BorderLayout.CENTER, new MuiBox1(camtitle, pan_camctrl));
        // The left box is labelled with the board name when there is no image object, otherwise
        // with the configured model name for the image's unit.
        swingAdd (BorderLayout.WEST, new MuiBox1((imageobj == null ? pxlib.getBoardName() : pxlib.modelName(pxlib.getConfModel(imageobj.getUnitID()), true)), card));

        pack();
        setDefaultLocation();
        setVisible(true);
        // With 0x40 the base hooks are not installed here; setHooks() installs them later, after
        // showAndTell().
        if ((options&0x40) == 0) super.setHooks();
    }

    @Override
    protected void setHooks() {
        // Completes the deferred start for the 0x40 option: the control panel's showAndTell() runs
        // first, then the base hooks are installed.
        if ((_options&0x40) != 0) {
            if (pan_camctrl instanceof DrsDualBandControl) ((DrsDualBandControl)pan_camctrl).showAndTell();
            if (pan_camctrl instanceof DrsDualBand2Control) ((DrsDualBand2Control)pan_camctrl).showAndTell();
            }
        super.setHooks();
    }
    /**
     * Saves the live states into the keeper before the control panel is disposed, because the
     * camera state and serial parameters are read from that panel. A camera state of another type
     * leaves the kept one unchanged.
     */
    @Override
    public void dispose() {
        //
        // store the states that we have
        //
        if (pan_camctrl != null) {
            try {keeper.camstate[getUnitID()] = (DrsDualBandState) pan_camctrl.getCameraState();}
            catch (ClassCastException e) {}
            keeper.rs232parm[getUnitID()] = (RS232SerialControlParms) pan_camctrl.getRS232Parms();
            keeper.adjstate[getUnitID()] = (PIXCIDXXDrsDualBandState) adjstate.clone();

        }
        // Disposed only after its state and serial parameters have been saved.
        if (pan_camctrl != null) pan_camctrl.dispose();

        if (pan_agc != null) {
            // AEC and normalization parameters come from getParmsCopy(), so the next panel opened
            // for this unit starts from them.
            keeper.agcparm[getUnitID()] = (PIXCIDXXDrsDualBandAGCParms) pan_agc.getParmsCopy();
        }
        if (pan_goc != null) {
            keeper.gocparm[getUnitID()] = (PIXCIDXXDrsDualBandGainOffsetParms) pan_goc.getParmsCopy();
        }

        super.dispose();
    }

    /**
     * Pulls widget values into adjstate. For the rate, only the widget that fired is read, or both
     * when src is null. Both write adjstate.framerate, so with src null the retrigger widget, read
     * second, sets the value.
     */
    @Override
    void getMuiInput(Object src) {
    	adjstate.trigmode = dox_trigmode.getTheVar().get();
    	adjstate.triginput = lst_triginput.getTheVar().get();
        adjstate.exposure = ((RefDbl) ni_exposure.getTheVar()).get();
        if (src == null || src == ni_framerate)
            adjstate.framerate = ((RefDbl) ni_framerate.getTheVar()).get();
        if (src == null || src == ni_trigerate)
            adjstate.framerate = ((RefDbl) ni_trigerate.getTheVar()).get();
        super.getMuiInput(src);
    }

    /**
     * Pushes adjstate into the widgets; both rate widgets receive the same framerate value.
     */
    @Override
    void setMuiInput() {
    	ni_exposure.updateVar(adjstate.exposure);
       	ni_framerate.updateVar(adjstate.framerate);
       	ni_trigerate.updateVar(adjstate.framerate);
    	lst_triginput.updateVar(adjstate.triginput);
    	dox_trigmode.updateVar(adjstate.trigmode);
    	super.setMuiInput();
    }

    @Override
    void setMuiConstraints(CameraState camstate, Kpxvidstate vidstate) {
        DrsDualBandState	camstate2        = (DrsDualBandState) camstate;
        super.setMuiConstraints(camstate, vidstate);
    }

    /**
     * The AEC panel is active only while the serial channel is open or offline, because its
     * exposure changes go through the camera control.
     */
    @Override
    void setMuiDisable(CameraState camstate, Kpxvidstate vidstate) {
        DrsDualBandState	camstate2        = (DrsDualBandState) camstate;

        if (pan_agc != null)
        	pan_agc.setActive(pan_camctrl.isChannelOpenOrOffline());

        super.setMuiDisable(camstate, vidstate);
    }

    /**
     * Reads the video format back into the camera state. For 65295 this happens before the base
     * class runs; for 65296, wavelength and orientation are derived after it.
     */
    @Override
    void formatToCameraAndWidgets(CameraState camstate, Kpxvidstate vidstate) {
        DrsDualBandState	camstate2        = (DrsDualBandState) camstate;

        if (submodel == 65295) {
            // 16-bit pixels select videoOut 4110 and any other depth selects 2056. bitdepth()
            // reverses this, since 4110 >> 8 is 16 and 2056 >> 8 is 8.
            if(vidstate.vidformat.dat.pixbits[0][0][0] == 16) {
                camstate2.videoOut  = 4110;
            }
            else {
                camstate2.videoOut  = 2056;
            }

            // full width selects both wavelengths
            if (vidstate.vidformat.xviddim[1] == camstate2.MAXWIDTH) {
                camstate2.wavelength          = 2;
            } else if (camstate2.wavelength == 2)
                camstate2.wavelength          = 1;
        }
        super.formatToCameraAndWidgets(camstate, vidstate);

        if (submodel == 65296) {
            // wavelength follows the LW/MW image layout
              if (vidstate.vidimage.mt.mode == 1 &&
                    (vidstate.vidimage.mt.arg[0]&0xFF) == 4) {
            	  camstate2.wavelength          = 2;
              }
              else if (camstate2.wavelength == 2)
                camstate2.wavelength          = 1;

            // Rotation mode 0 means orientation 0. Otherwise the rotation argument gives the low
            // byte, and for both bands the bits of mt.arg[0] above bit 12 return as the second
            // byte. Example: mt.arg[0] 32772 and rz.arg[0] 0 give (32772 >> 12) << 8 = 2048.
            if (vidstate.vidimage.rz.mode == 0) {
                captadjparms.orient = 0;
            } else {
                captadjparms.orient = vidstate.vidimage.rz.arg[0];
                // keep the band order so displays orient correctly
                if (camstate2.wavelength == 2)
                    captadjparms.orient |= (vidstate.vidimage.mt.arg[0] >> 12) << 8;
            }
        }
    }
    /**
     * Sets two pixbits entries from the second byte of videoOut and chooses the byte layout.
     * Depths above 8 store 2 in pixmems and in dimension 3; otherwise pixmems is 1 and dimension 3
     * is 4. Example: videoOut 4110 gives depth 16 and 2.
     */
    void bitdepth(Kpxvidstate vidstate, DrsDualBandState camstate) {
        int depth         = (camstate.videoOut >> 8);
        vidstate.vidformat.dat.pixbits[0][0][0] = depth;
        vidstate.vidformat.dat.pixbits[0][0][1] = depth;
        if (depth > 8) {
            vidstate.vidformat.dat.pixmems[0] = 2;
            vidstate.vidformat.xviddim[3] = 2;
            vidstate.vidformat.xdatdim[3] = 2;
            // On fpgaCL2E1Series boards with bit packing on and exactly 12 bits, pixmems takes a
            // different value while dimension 3 stays 2.
            if (fpgaCL2E1Series(model) &&
                adjstate.bitpack != 0 && depth == 12) {
                vidstate.vidformat.dat.pixmems[0] = 4099;
                vidstate.vidformat.xviddim[3] = 2;
                vidstate.vidformat.xdatdim[3] = 2;
            }
        } else {
            vidstate.vidformat.dat.pixmems[0] = 1;
            vidstate.vidformat.xviddim[3] = 4;
            vidstate.vidformat.xdatdim[3] = 4;
        }
    }
    /**
     * Forces the full MAXWIDTH by MAXHEIGHT capture. It also encodes wavelength and orientation
     * into the multi-tap and rotation settings that formatToCameraAndWidgets decodes, and sets
     * square pixels in both branches.
     */
    void resolution640(Kpxvidstate vidstate, DrsDualBandState camstate) {
        { // automatic resolution stuff
            vidstate.vidformat.xdatdim[1] = vidstate.vidformat.xviddim[1] = camstate.MAXWIDTH;
            vidstate.vidformat.ydatdim[1] = vidstate.vidformat.yviddim[1] = camstate.MAXHEIGHT;
            // Both bands use mt.arg[0] 4; a single band uses one of two fixed values, chosen by
            // whether it is LW (0) or not.
            if (camstate.wavelength == 2) {
                vidstate.vidimage.mt.mode = 1;
                vidstate.vidimage.mt.arg[0] = 4;
                vidstate.vidformat.pixelwidth[0] = 1;
                vidstate.vidformat.pixelwidth[1] = 1;
                vidstate.vidformat.pixelheight[0] = 1;
                vidstate.vidformat.pixelheight[1] = 1;
            } else {
                vidstate.vidimage.mt.mode = 1;
                vidstate.vidimage.mt.arg[0] = (camstate.wavelength == 0) ? 12327 : 8231;
                vidstate.vidformat.pixelwidth[0] = 1;
                vidstate.vidformat.pixelwidth[1] = 1;
                vidstate.vidformat.pixelheight[0] = 1;
                vidstate.vidformat.pixelheight[1] = 1;
            }
            // A non-zero orientation turns on rotation mode 111 with the low byte as its argument.
            // For both bands the second byte moves to bit 12 and up of mt.arg[0], so 2048 gives 4
            // | (8 << 12) = 32772. A single band drops the second byte from orient itself.
            if (captadjparms.orient == 0) {
                vidstate.vidimage.rz.mode = 0;
            } else {
                vidstate.vidimage.rz.mode = 111;
                if (camstate.wavelength == 2)
                    vidstate.vidimage.mt.arg[0] = 4 | ((captadjparms.orient >> 8) << 12);
                else
                    captadjparms.orient &= 0xFF;
                vidstate.vidimage.rz.arg[0] = (captadjparms.orient & 0xFF);
            }
        }
    }
    /**
     * Applies the camera state to the video format before the base class runs. For 65295 it sets
     * the bit depth and uses MAXWIDTH for both bands or half of it for one. For 65296 it always
     * uses the full frame from resolution640, then asks the normalization panel to reload default
     * coefficients.
     */
    @Override
    void cameraToFormatAndWidgets(CameraState camstate, Kpxvidstate vidstate) {
        DrsDualBandState	camstate2        = (DrsDualBandState) camstate;
        if (submodel == 65295) {
            bitdepth(vidstate, camstate2);
        }
        if (submodel == 65295 ) { // automatic resolution stuff
            vidstate.vidformat.xdatdim[1] = vidstate.vidformat.xviddim[1] = (camstate2.wavelength == 2) ?
                camstate2.MAXWIDTH : camstate2.MAXWIDTH/2;
        }
        if (submodel == 65296){
        	resolution640(vidstate,(DrsDualBandState) camstate);
        	if (pan_goc!=null) ((GainOffsetPanel)pan_goc).updateDefaultCoefficients();
        }
        super.cameraToFormatAndWidgets(camstate, vidstate);
    }
    /**
     * For 65296, resolution640 runs after the base class, so its full-frame size, band packing and
     * rotation replace whatever the base class set.
     */
    @Override
    void widgetsToCameraAndFormat(CameraState camstate, Kpxvidstate vidstate, Object src) {
        DrsDualBandState	camstate2        = (DrsDualBandState) camstate;
        if (submodel == 65295) {
            bitdepth(vidstate, (DrsDualBandState) camstate);
        }
        super.widgetsToCameraAndFormat(camstate, vidstate, src);
        if (submodel == 65296) {
            resolution640(vidstate,(DrsDualBandState) camstate);
        }
    }
    private void ratecalc(CameraState camstate, Kpxvidstate vidstate) {
        DrsDualBandState	camstate2        = (DrsDualBandState) camstate;
    }

    private void framemode(Kpxvidstate vidstate) {
    }


    @Override
    public void muiAction(Object src, Object arg1, Object arg2) {
        // Widget changes are copied into adjstate before the base action handling sees them.
        if (src instanceof MuiInput) getMuiInput(src);
        super.muiAction1(src, arg1);
    }
    /**
     * Appends the control panel's upload stream after the leading reset, transmit-EOT, receive-EOT
     * and init bytes in cntldata8, dropping anything that followed them. Example: counts 2, 1, 1
     * and 3 keep 7 bytes, and a 10-byte stream gives a 17-byte array with cntlcntadj 10.
     */
    @Override
    protected void exportCameraToFormat(CameraState camstate, Kpxvidstate vidstate) {
        if (pan_camctrl == null) return;
        try {
            int start = vidstate.camcntl.cntlcntreset +
                        vidstate.camcntl.cntlcntxmteot + vidstate.camcntl.cntlcntrcveot + vidstate.camcntl.cntlcntinit;
            byte[] ss = pan_camctrl.getUploadDataStream();
            byte[] sn = new byte[start + ss.length];
            System.arraycopy(vidstate.camcntl.cntldata8, 0, sn, 0, start);
            System.arraycopy(ss, 0, sn, start, ss.length);
            vidstate.camcntl.cntldata8    = sn;
            vidstate.camcntl.cntlcntadj   = ss.length;
            // Timeout and retries only grow, with retries set to one more than the control asks
            // for; the baud rate is then stored times 10.
            vidstate.camcntl.cntlrcvtout  = Math.max(vidstate.camcntl.cntlrcvtout,  pan_camctrl.getUploadDataTimeout());
            vidstate.camcntl.cntlretries  = Math.max(vidstate.camcntl.cntlretries, pan_camctrl.getUploadDataRetries() + 1);
            SerialControlParms parms = pan_camctrl.getRS232Parms();
            if (parms != null) {
                vidstate.camcntl.cntlparms[0] = parms.baud * 10;
            }
        }
        catch (SerialControlException ex) { ErrLog.post(this, ex); }
    }
    /**
     * Inverse of exportCameraToFormat. When cntlmode is 4 and an adjustment block exists, the
     * cntlcntadj bytes after the same four leading counts are handed to the control panel.
     */
    @Override
    void downloadFormatToCamera(CameraState camstate, Kpxcamcntl camcntl) {
        if (camcntl.cntlmode == 4 && camcntl.cntlcntadj != 0) {  // download is requested
            try {
                byte[] bx = new byte[camcntl.cntlcntadj];
                System.arraycopy(camcntl.cntldata8,
                    camcntl.cntlcntreset + camcntl.cntlcntxmteot + camcntl.cntlcntrcveot + camcntl.cntlcntinit,
                    bx, 0, bx.length);
                pan_camctrl.setUploadDataStream(bx);
            }
            catch (SerialControlException ex) {ErrLog.post(this, ex);}
            return;
        }
    }


    private String cameraName(int cam) {
        switch(cam) {
            case 65295:   return "860x480 Dual Band";
            case 65296:   return "640x480 Dual Band";
            default:    return "";
        }
    }

    // access to the normalization panel's global offset/gain values
    protected double[] getOffsetGain(){
		// Returns null when there is no normalization panel. AGCPanel uses that null to disable
		// contrast adjustment.
		if(pan_goc !=null) return pan_goc.getOffsetGain();
		else return null;
    }

    protected void setOffsetGain(double offset, double gain){
		// Does nothing without a normalization panel.
		if(pan_goc !=null) pan_goc.setOffsetGain(offset, gain);
    }

    // split the whole AOI into LW and MW parts according to wavelength and orientation
    protected void build640LWMWAois (DrsDualBandState camstate2, Jpxywindow wholeAOI, Jpxywindow LWAOI, Jpxywindow MWAOI) {
    	// For both bands, each window starts as the whole AOI, is cut in half along the axis the
    	// orientation uses, and the two halves are then swapped. Example with nwx 0 and sex 640 at
    	// orientation 0: MW is 0..320 and LW 320..640 before the swap, so LW ends on 0..320 and MW
    	// on 320..640.
    	if(camstate2.wavelength == 2) {
    	    LWAOI.setAs(wholeAOI);
    	    MWAOI.setAs(wholeAOI);
   	        // Orientations 0 and 2 split horizontally and 4 and 6 split horizontally with the
   	        // other half first. 2048 and 2304 split vertically, and 2564 and 2820 vertically with
   	        // the other half first. Any other value leaves both windows whole. Halving sex or sey
   	        // gives the midpoint only when nwx or nwy is 0.
   	        switch(captadjparms.orient) {
   	            case 0:
   	            case 2:
   	                MWAOI.sex /= 2;
   	                LWAOI.nwx = MWAOI.sex;
   	                break;
   	            case 4:
   	            case 6:
   	                LWAOI.sex /= 2;
   	                MWAOI.nwx = LWAOI.sex;
   	                break;
   	            case 2048:
   	            case 2304:
   	                MWAOI.sey /= 2;
   	                LWAOI.nwy = MWAOI.sey;
   	                break;
   	            case 2564:
   	            case 2820:
   	                LWAOI.sey /= 2;
   	                MWAOI.nwy = LWAOI.sey;
   	                break;
   	            default:
   	                break;
   	        }

   	        // swap the two halves
   	        Jpxywindow tmpAOI = new Jpxywindow();

    			tmpAOI.nwx =LWAOI.nwx;
    			tmpAOI.nwy = LWAOI.nwy;
    			tmpAOI.sex =LWAOI.sex;
    			tmpAOI.sey=LWAOI.sey;

    			LWAOI.nwx = MWAOI.nwx;
    			LWAOI.nwy = MWAOI.nwy;
    			LWAOI.sex = MWAOI.sex;
    			LWAOI.sey = MWAOI.sey;

    			MWAOI.nwx = tmpAOI.nwx;
    			MWAOI.nwy = tmpAOI.nwy;
    			MWAOI.sex = tmpAOI.sex;
    			MWAOI.sey = tmpAOI.sey;
    	} else if(camstate2.wavelength == 0) {
    			LWAOI.setAs(wholeAOI);
    	} else if (camstate2.wavelength == 1) {
    			MWAOI.setAs(wholeAOI);
    		}
    }



    /**
     * AEC panel for submodel 65296. run0 measures each band in its own window, and run1 moves the
     * LW and MW exposures through the DrsDualBand2Control, or the global contrast through the
     * normalization panel, in the order set by parms.priority.
     */
    class AGCPanel extends PIXCIDXXAGCPanel{
        protected PIXCIDXXDrsDualBandAdjust  adjust;
        protected DrsDualBandState              cam_state;
        protected DrsDualBand2Control           cam_ctrl;
        protected PIXCIDXXDrsDualBandAGCParms         parms;

        protected MuiFlip        flp_parms;
        protected MuiFlip        flp_btn;
        protected MuiButton      btn_advanced;
        protected MuiButton      btn_standard;

        protected MuiGOnInput     gon_control;
        /**
         * Index 0 is LW and 1 is MW, matching the per-band stats and exposures in run1.
         */
        protected MuiNumInput[]   ni_minexp= new MuiNumInput[2];	// one per band
        protected MuiNumInput[]   ni_maxexp= new MuiNumInput[2];
        protected MuiNumInput     ni_mingain;
        protected MuiNumInput     ni_maxgain;
        protected MuiListInput    lst_priority;

        public AGCPanel (PIXCIDXXDrsDualBandAdjust adjust, DrsDualBandState camstate,
                         DrsDualBand2Control camctrl, PIXCIDXXDrsDualBandAGCParms parms
        ){
            // Uses parms when given, else the keeper copy. this.parms is then read back from the
            // base field, so both names refer to what the base class holds.
            super( adjust.pxlib, adjust.imageobj, adjust.imagevorker, camctrl,
                        parms != null ? parms : (PIXCIDXXDrsDualBandAGCParms) PIXCIDXXDrsDualBandAGCParms.getKeeperCopy(),
                        0, "AEC", "Automatic Exposure Control"
            );
            this.adjust    = adjust;
            this.cam_state  = camstate;
            this.cam_ctrl  = camctrl;
            this.parms     = (PIXCIDXXDrsDualBandAGCParms) super.parms;

            MoiFrases frases = new MoiFrases(this.getClass());

         	this.lst_priority = new MuiListInput(this, new RefIntVar(this.parms.priority), frases, "AEC Adjust Priority", "AEC Adjust Priority", MuiStyle.intWidth, true, 32);
         	// A priority value packs the first code in its low byte and the second code in the
         	// next byte. run1 reads them low-first when brightening and high-first when darkening.
         	this.lst_priority.addItem(frases, "Exp./Contrast", PIXCIDXXDrsDualBandAGCParms.EXPOSURE | PIXCIDXXDrsDualBandAGCParms.GAIN << 8);
         	this.lst_priority.addItem(frases, "Contrast/Exp.", PIXCIDXXDrsDualBandAGCParms.GAIN | PIXCIDXXDrsDualBandAGCParms.EXPOSURE << 8);
         	this.lst_priority.fixVar();
         	this.lst_priority.setTip(frases,
                    "For an image which is too dark, whether the gain or the integration is adjusted first.  " +
            		"The opposite is done for images which are too bright."
         			);


            // control is a bit set: GAIN enables contrast changes and EXPOSURE enables exposure
            // changes, and both may be on.
            this.gon_control = new MuiGOnInput(this, new RefIntVar(this.parms.control), true, 131120);
            this.gon_control .addItem(frases, "AEC Adjusts Contrast",
                                                                "AEC Adjusts Contrast", PIXCIDXXDrsDualBandAGCParms.GAIN, PIXCIDXXDrsDualBandAGCParms.GAIN, true);
            this.gon_control .addItem(frases, "AEC Adjusts Exp.",
                                                                "AEC Adjusts Exposure", PIXCIDXXDrsDualBandAGCParms.EXPOSURE, PIXCIDXXDrsDualBandAGCParms.EXPOSURE, true);

            this.gon_control .setTip(frases,
                    "AEC will operate by 'stretching' the contrast, " +
                            "and is only available in conjunction with Hot Normalization.",
                    PIXCIDXXDrsDualBandAGCParms.GAIN, PIXCIDXXDrsDualBandAGCParms.GAIN);
                this.gon_control .setTip(frases,
                        "AEC will operate by adjusting the camera's exposure.",
                        PIXCIDXXDrsDualBandAGCParms.EXPOSURE, PIXCIDXXDrsDualBandAGCParms.EXPOSURE);


           String[] ms =  {"LW", "MW"};
            for (int i = 0; i < 2; i++) {
			this.ni_minexp[i] = new MuiNumInput (this, frases, "Min "+ms[i]+" Exposure", "AEC Min "+ms[i]+" Exposure", new RefDblVar(this.parms.minexp[i]),
                new MoiConstraintDblTime(0.0, 3.4028234663852886E38),
                new MoiStrDblTime(103, 2, MuiStyle.intWidth, 7, 2, 2),
                new MoiIncDecDbl(1.0), MuiStyle.intWidth * 6/8, 1078001696);
            this.ni_maxexp[i] = new MuiNumInput (this, frases, "Max "+ms[i]+" Exposure", "AEC Max "+ms[i]+" Exposure", new RefDblVar(this.parms.maxexp[i]),
                new MoiConstraintDblTime(0.0, 3.4028234663852886E38),
                new MoiStrDblTime(103, 2, MuiStyle.intWidth, 7, 2, 2),
                new MoiIncDecDbl(1.0), MuiStyle.intWidth * 6/8, 1078001696);

            this.ni_maxexp[i].setTip    (frases, "Maximum value of "+ms[i]+" exposure set by AEC when the current image is too dark.");
            this.ni_minexp[i].setTip    (frases, "Minimum value of "+ms[i]+" exposure set by AEC when the current image is too bright.");
            }
            this.ni_mingain = new MuiNumInput (this, frases, "Min Contrast", "AEC Min Contrast", new RefDblVar(this.parms.mingain),
                new MoiConstraintDbl(0.0, 3.4028234663852886E38),
                new MoiStrDbl(103, 2, MuiStyle.intWidth),
                new MoiIncDecDbl(1.0), MuiStyle.intWidth * 6/8, 1078001696);
            this.ni_maxgain = new MuiNumInput (this, frases, "Max Contrast", "AEC Max Contrast", new RefDblVar(this.parms.maxgain),
                new MoiConstraintDbl(0.0, 3.4028234663852886E38),
                new MoiStrDbl(103, 2, MuiStyle.intWidth),
                new MoiIncDecDbl(1.0), MuiStyle.intWidth * 6/8, 1078001696);

            this.ni_maxgain .setTip    (frases, "Maximum value of contrast set by AEC when the current image is too dark.");
            this.ni_mingain .setTip    (frases, "Minimum value of contrast set by AEC when the current image is too bright.");

            // Loads the widget values into parms before the layout is built.
            getMuiInput(null);

            this.btn_advanced = new MuiButton(this, frases, "Advanced >>", "AEC Advanced", MuiStyle.intWidth, 64);
            this.btn_standard = new MuiButton(this, frases, "<< Standard", "AEC Standard", MuiStyle.intWidth, 64);

            MuiPanel pan;
            // Advanced layout: the base statistics and timing widgets followed by the per-band
            // exposure limits and the contrast limits.
            pan = new MuiPanel(new GridBagLayout());
            AwtX.gridBagAdd(pan, 0, -1, 2, 1, GridBagConstraints.CENTER, lst_statistic);
            AwtX.gridBagAdd(pan, 0, -1, 2, 1, GridBagConstraints.CENTER, ni_target);
            AwtX.gridBagAdd(pan, 0, -1, 2, 1, GridBagConstraints.CENTER, lst_hysteresis);
            AwtX.gridBagAdd(pan, 0, -1, 2, 1, GridBagConstraints.CENTER, lst_aoisample);
            AwtX.gridBagAdd(pan, 0, -1, 2, 1, GridBagConstraints.CENTER, ni_accelerator);
            AwtX.gridBagAdd(pan, 0, -1, 2, 1, GridBagConstraints.CENTER, ni_updatetime);
            AwtX.gridBagAdd(pan, 0, -1, 2, 1, GridBagConstraints.CENTER, ni_updatefield);
            AwtX.gridBagAdd(pan, 0, -1, 2, 1, GridBagConstraints.CENTER, ni_minexp[0]);
            AwtX.gridBagAdd(pan, 0, -1, 2, 1, GridBagConstraints.CENTER, ni_maxexp[0]);
            AwtX.gridBagAdd(pan, 0, -1, 2, 1, GridBagConstraints.CENTER, ni_minexp[1]);
            AwtX.gridBagAdd(pan, 0, -1, 2, 1, GridBagConstraints.CENTER, ni_maxexp[1]);
            AwtX.gridBagAdd(pan, 0, -1, 2, 1, GridBagConstraints.CENTER, ni_mingain);
            AwtX.gridBagAdd(pan, 0, -1, 2, 1, GridBagConstraints.CENTER, ni_maxgain);
            AwtX.gridBagAdd(pan, 1, -1, 1, 1, GridBagConstraints.CENTER, on_showlaststat);
            AwtX.gridBagAdd(pan, 0, -1, 1, 1, GridBagConstraints.CENTER, txt_laststat);

            MuiBoxN     pan_corecbox;
            pan_corecbox = new MuiBoxN (frases, "", new GridBagLayout(), 3473408);
            AwtX.gridBagAdd(pan_corecbox, 0, -1, 1, 1, GridBagConstraints.CENTER, on_mode,       MuiStyle.getScaledVerticalInsets(0, 75));

            // Standard layout: statistic, target, the control bits and the priority.
            MuiBoxN pan_basic = new MuiBoxN(frases, "", new GridBagLayout(), 3473408);
            AwtX.gridBagAdd(pan_basic, 0, -1, 1, 1, GridBagConstraints.CENTER, GridBagConstraints.NONE, lst_statistic2);
            AwtX.gridBagAdd(pan_basic, 0, -1, 1, 1, GridBagConstraints.CENTER, GridBagConstraints.NONE, ni_target2);
            AwtX.gridBagAdd(pan_basic, 0, -1, 1, 1, GridBagConstraints.CENTER, this.gon_control, MuiStyle.getScaledVerticalInsets(50));
            AwtX.gridBagAdd(pan_basic, 0, -1, 1, 1, GridBagConstraints.CENTER, GridBagConstraints.NONE, this.lst_priority, MuiStyle.getScaledVerticalInsets(50));

            // The two flips toggle together: the standard panel pairs with the Advanced button and
            // the advanced panel with the Standard button (see muiAction).
            this.flp_btn = new MuiFlip();
            this.flp_btn   .add("a", this.btn_advanced);
            this.flp_btn   .add("s", this.btn_standard);

            this.flp_parms = new MuiFlip();
            this.flp_parms.add("s", pan_basic);
            this.flp_parms.add("a", new MuiScrollPanel(pan, 0, 3));

            swingSetLayout(new BorderLayout());
            swingAdd(BorderLayout.NORTH, pan_corecbox);
            swingAdd(BorderLayout.CENTER, this.flp_parms);
            swingAdd(BorderLayout.SOUTH, new MuiBorderPanel(btn_aoi, null, null, null, flp_btn));

            // Hooks are installed here. The setHooks override is empty, so only this call and
            // showAndTell() install them.
            setMuiDisable();
            super.setHooks();
        }
        public void showAndTell() {
            super.setHooks();
        }
        @Override
        protected void setHooks() {}
        @Override
        public void dispose() {
            // Saves parms as the keeper's default before the base class disposes.
            PIXCIDXXDrsDualBandAGCParms.setKeeper(parms);
            super.dispose();
        }

        @Override
        protected void finalize() throws Throwable {super.finalize();}

        @Override
        public boolean run000() {
            // Contrast control needs the normalization panel. The gon_control entry at (1, 1)
            // follows whether getOffsetGain() is non-null, and is changed only when its state
            // differs.
            boolean usable = PIXCIDXXDrsDualBandAdjust.this.getOffsetGain() != null;
            if (usable != gon_control.getActive1(1, 1))
            	gon_control.setActive1(1, 1, usable);
            return super.run000();
        }


        @Override
        public void setMuiDisable() {
            // The null test skips the subclass widgets while they are still unset.
            if (gon_control != null) {
                lst_priority.setActive(active, 0);

            	gon_control.setActive(active, 0);

                // Exposure limits are editable only with EXPOSURE in control, contrast limits only
                // with GAIN, and all of them only while the panel is active.
                ni_minexp[0].setActive(active && ((parms.control&PIXCIDXXDrsDualBandAGCParms.EXPOSURE) != 0), 0);
                ni_maxexp[0].setActive(active && ((parms.control&PIXCIDXXDrsDualBandAGCParms.EXPOSURE) != 0), 0);
                ni_minexp[1].setActive(active && ((parms.control&PIXCIDXXDrsDualBandAGCParms.EXPOSURE) != 0), 0);
                ni_maxexp[1].setActive(active && ((parms.control&PIXCIDXXDrsDualBandAGCParms.EXPOSURE) != 0), 0);
                ni_mingain    .setActive(active && ((parms.control&PIXCIDXXDrsDualBandAGCParms.GAIN) != 0), 0);
                ni_maxgain    .setActive(active && ((parms.control&PIXCIDXXDrsDualBandAGCParms.GAIN) != 0), 0);

            }
            super.setMuiDisable();
        }
        @Override
        protected void getMuiInput(Object src) {
            if (gon_control != null) {
                parms.control     = gon_control.getTheVar().get();
                parms.minexp[0]      = ((RefDbl) ni_minexp[0].getTheVar()).get();
                parms.maxexp[0]      = ((RefDbl) ni_maxexp[0].getTheVar()).get();
                parms.minexp[1]      = ((RefDbl) ni_minexp[1].getTheVar()).get();
                parms.maxexp[1]      = ((RefDbl) ni_maxexp[1].getTheVar()).get();
                parms.mingain     = ((RefDbl) ni_mingain    .getTheVar()).get();
                parms.maxgain     = ((RefDbl) ni_maxgain    .getTheVar()).get();
                parms.priority     = lst_priority    .getTheVar().get();
            }
            super.getMuiInput(src);
        }
        @Override
        public void muiAction(Object src, Object arg1, Object arg2) {
            // The Advanced and Standard buttons only switch the visible layout and button.
            if (src.equals(btn_advanced)) {
                flp_parms.setFlip("a");
                flp_btn.setFlip("s");
                return;
            }
            if (src.equals(btn_standard)) {
                flp_parms.setFlip("s");
                flp_btn.setFlip("a");
                return;
            }
            if (src.equals(on_mode)) {
                // Turning AEC on needs the serial channel open or offline. Otherwise an error
                // naming the RS232 parameters' label is posted and the switch is set back to off.
                if (on_mode.getTheVar().get() == 1 && !cam_ctrl.isChannelOpenOrOffline()) {
                    ErrLog.postError(this,Frase.format(mesgNeeds232,
                            new Frase(PIXCIDXXDrsDualBandAdjust.this.pan_camctrl.getRS232Parms().guiLabel())));
                    on_mode.updateVar(0);
                    return;
                }
                setOnOff(on_mode.getTheVar().get() == 1, true);
                setMuiDisable();
                return;
            }
            super.muiAction(src, arg1, null);
        }

		/**
		 * stats holds per-band brightness, index 0 LW and 1 MW, and is negative for a band that
		 * was not measured. The combined stat is the mean of the valid bands, or the single valid
		 * one. Work is done only when a measured band lies farther than hysteresis from target.
		 */
		public void run1(double[] stats, double target, double hysteresis,
				double accelerator) {

            double stat;

            if(stats[0] >= 0.0 && stats[1] >= 0.0)
               stat = (stats[0] + stats[1]) / 2.0;
            else stat = stats[0] >= 0.0 ? stats[0] : stats[1];

            if ((stats[0] >= 0.0 && Math.abs(target-stats[0]) > hysteresis) ||
                    (stats[1] >= 0.0 && Math.abs(target-stats[1]) > hysteresis)) {
                    // Camera limits and the smallest exposure step (atom) for each band come from
                    // the control, relative to the current state.
                    DrsDualBandState				minstate = cam_ctrl.getMinState(cam_state);
                    DrsDualBandState				maxstate = cam_ctrl.getMaxState(cam_state);
                    DrsDualBandState				atomstate = cam_ctrl.getAtomState(cam_state);
                    double[]			minexp = {minstate.lwExposure, minstate.mwExposure};
                    double[]			maxexp = {maxstate.lwExposure, maxstate.mwExposure};
                    double[]			atomexp ={atomstate.lwExposure, atomstate.mwExposure};
                    double[]			currentexp = {cam_state.lwExposure, cam_state.mwExposure};
                    // Without a normalization panel the gain is -1, so the contrast branch and the
                    // final gain update are skipped.
                    double[]            gainoffset =  PIXCIDXXDrsDualBandAdjust.this.getOffsetGain();
                    double              gain = gainoffset != null ? gainoffset[1] : -1;
                    double              newgain = gain;
					double              mingain = 0.1;	// hardcoded max and min gain multiplier
					double              maxgain = 1000.0;
                    double              gainstep = 0.1;	// hardcoded gain step size
                    double[]			newexp = {currentexp[0], currentexp[1]};
                    // mydir is the direction for each band and dir the direction for the combined
                    // stat; +1 means the image is too dark and exposure or gain must grow.
                    double[]			mydir = {target < stats[0] ? -1.0 : 1.0, target < stats[1] ? -1.0 : 1.0};
                    double  			dir = target < stat ? -1.0 : 1.0;
                    double[]			ratio = {stats[0] > 0 ? target/stats[0] : 0, stats[1] > 0 ? target/stats[1] : 0};
                    double  			total = stat > 0 ? target/stat : 0;
                    double				mytotal = 0;
                    // With mytotal and tgt both 0, totalratio is target/stat and mytotals2[i] is
                    // target/stats[i], or 0 when the stat is not positive. For example, target 0.5
                    // and stat 0.25 give 2.
                    double				totalratio = stat - mytotal > 0 ? (target-mytotal)/(stat-mytotal) : 0;
                    double[]			tgt = {0, 0};

                    double[]			mytotals2 = {stats[0] - tgt[0] > 0 ? (target-tgt[0])/(stats[0]-tgt[0]) : 0,
                                                    stats[1] - tgt[1] > 0 ? (target-tgt[1])/(stats[1]-tgt[1]) : 0};
                // Tries the two priority codes in turn. A stage that makes a real change breaks
                // out, leaving the lower-priority stage for the next measurement. Example:
                // EXPOSURE | GAIN << 8 tries exposure then gain when too dark, and gain then
                // exposure when too bright.
                do_again:
                    for (int m = 0; m < 2; m++) {   		// adjust gain and/or exposure in priority order
                        switch (((dir > 0 ? (parms.priority >> (m * 8)) :
                                            (parms.priority >> ((1 - m) * 8))) & 0xFF)) {
                            case PIXCIDXXDrsDualBandAGCParms.GAIN:
                                {
                                if ((parms.control&PIXCIDXXDrsDualBandAGCParms.GAIN) != 0 && gain >= 0) {
                                    double dbgain = MathX.gainToDBGain(newgain);		// current gain in dB
                                    // Six times log2 of the ratio, so a ratio of 2 gives 6 dB, and
                                    // with accelerator 1.0 dbaccel is 3.
                                    double dbtotal = 6.0*Math.log(totalratio)/Math.log(2.0);          // target/stat ratio in dB
                                    double dbaccel = dbtotal * (accelerator/2.0);
                                    double dbnewgain;
                                    // Takes the accelerated step when the test allows it,
                                    // otherwise one gainstep in direction dir. A zero ratio or
                                    // accelerator always falls back to the single step.
                                    if (totalratio != 0 && accelerator != 0 &&		// careful about divide by zero
                                        (!(Math.abs(dbtotal-dbgain) >= MathX.gainToDBGain(gainstep)) ||
                                         !(Math.abs(dbaccel-dbgain) < MathX.gainToDBGain(gainstep)))) {
                                        dbnewgain = dbgain + dbaccel;
                                    } else dbnewgain = dbgain + MathX.gainToDBGain(gainstep)*dir;

								    // Clamps to the user limits, then to the fixed 0.1..1000
								    // range, before converting back from dB.
								    double dbbounded = Math.max(
										MathX.gainToDBGain(parms.mingain),
										Math.min(MathX.gainToDBGain(parms.maxgain),dbnewgain));
                                    newgain = MathX.dBGainToGain(
										Math.max(
												MathX.gainToDBGain(mingain),
												Math.min(MathX.gainToDBGain(maxgain),dbbounded)));
                                    // A change of at least gainstep counts as done and ends the
                                    // loop; smaller changes let the next stage run.
                                    if (gain >= 0 && Math.abs(newgain-gain) >= gainstep) break do_again;
                                }
                                break;
                                }
                           case PIXCIDXXDrsDualBandAGCParms.EXPOSURE:
                                {
                                if ((parms.control&PIXCIDXXDrsDualBandAGCParms.EXPOSURE) != 0) {
                                    for (int i = 0; i < 2; i++) {           // each band
                                        if(stats[i] < 0) continue;
                                        // nominal is the change that would scale the exposure by
                                        // the ratio. Example: exposure 10, target 0.5 and stat
                                        // 0.25 give ratio 2 and nominal 10; with accelerator 0.5
                                        // the step is 2.5, making 12.5 before clamping. Darkening
                                        // from stat 0.5 to target 0.25 gives nominal 5, a step of
                                        // 1.25, and 8.75.
                                        double nominal = newexp[i]*(mydir[i] > 0 ? (mytotals2[i] - 1) : (1 - mytotals2[i]));
                                        double accelerated = nominal * (accelerator/2.0);
                                        // When the test fails, the exposure moves by one atom step
                                        // toward the target.
                                        if (mytotals2[i] != 0 && accelerator != 0 && newexp[i] != 0 &&		// careful about divide by zero
                                            (!(Math.abs(nominal-newexp[i]) >= atomexp[i]) ||
                                             !(Math.abs(accelerated-newexp[i]) < atomexp[i]))) {
                                            newexp[i] += accelerated*mydir[i];
                                        } else newexp[i] += atomexp[i]*mydir[i];
                                        if (parms.showlaststat != 0)
                                            System.out.println((i == 0 ? "LW" : "MW") +
                                                    "stat=" + stats[i] + "target=" + target + "exposureCurrent=" + newexp[i] +
                                                        "unit up/dn=" + mydir[i] + "ratio target/stat" + mytotals2[i] +
                                                        "nominalTargetExposure=" + nominal +
                                                        "targetExposure(De)Accelerated=" + accelerated + "newExposureBeforeMinMaxBounds=" + newexp[i]);
                                        newexp[i] = Math.max(parms.minexp[i], Math.min(parms.maxexp[i],newexp[i]));    // user bounds
                                        newexp[i] = Math.max(minexp[i], Math.min(maxexp[i],newexp[i]));                 // camera bounds
                                    }
                                    // A change of about one atom or more on a measured band ends
                                    // the loop; the 0.9999 factor allows for rounding.
                                    if ((stats[0] >= 0 && Math.abs(newexp[0] - currentexp[0]) >= atomexp[0]*0.9999) ||
                                        (stats[1] >= 0 && Math.abs(newexp[1] - currentexp[1]) >= atomexp[1]*0.9999)) break do_again;
                                }
                                break;
                                }
                           default:
                                // An unrecognized priority code ends the loop with whatever was
                                // changed so far.
                                break do_again;
                        }
                    }
                    // Only bands that moved by about an atom are written into cam_state. The whole
                    // state is then sent to the camera in one setCameraState call.
                    if ((stats[0] >= 0 && Math.abs(newexp[0] - currentexp[0]) >= atomexp[0]*0.9999) ||
                        (stats[1] >= 0 && Math.abs(newexp[1] - currentexp[1]) >= atomexp[1]*0.9999)) {
                        if(stats[0] >= 0 && Math.abs(newexp[0] - currentexp[0]) >= atomexp[0]*0.9999)
                            cam_state.lwExposure = newexp[0];
                        if(stats[1] >= 0 && Math.abs(newexp[1] - currentexp[1]) >= atomexp[1]*0.9999)
                            cam_state.mwExposure = newexp[1];
                        cam_ctrl.setCameraState(cam_state,102);
                    }
                    // The new gain is passed with the most negative double as the offset argument.
                    if (gain >= 0 && Math.abs(newgain-gain) >= gainstep)
                        PIXCIDXXDrsDualBandAdjust.this.setOffsetGain(-1.7976931348623157E308, newgain);
            	}
			}
        /**
         * Measures one tile: builds the image for currentTile, cuts it into LW and MW windows, and
         * takes getStatistic on each non-empty window. The readout text updates even when AEC is
         * off. Returns true only when run1 was called.
         */
        @Override
        public boolean run0 (int currentTile) {
            Jpximage imagregh    = null;
    		Object access = null;
            Jpxywindow myAOIregh   = new Jpxywindow();	// MW
            Jpxywindow LW   = new Jpxywindow();

			double target;
			double[] stats = {-1,-1};

            try {
            	access = imageobj.startAccess();
                    ipaoi1.buffer = currentTile;
                    imagregh = ipaoi1.build();

                    PIXCIDXXDrsDualBandAdjust.this.build640LWMWAois(cam_state,imagregh.imdim, LW, myAOIregh);

                    String thestats = "";
                    if(LW.sex !=0) {
                    	imagregh.xwind(LW,115);
                    	 stats[0] = getStatistic (imagregh);
                    	 thestats = "LW=" + stats[0]*100.0;
                    	}


                    if(myAOIregh.sex !=0) {
                    	imagregh.xwind(myAOIregh,115);
                   	 stats[1] = getStatistic (imagregh);
                   	thestats += (thestats.length()>0? " ":"") + "MW=" + stats[1]*100.0;
                   	}

                   target = parms.target/100.0;

                    if (parms.showlaststat != 0)
                        ni_laststat.updateVar(thestats);

                    // No measured band, AEC off, a closed channel or a just-changed resolution all
                    // skip adjustment. The resolution flag is cleared so that the next tile
                    // adjusts.
                    if (stats[0] < 0 && stats[1] < 0) return false;

                    if (mode == 0) return false;
                    if (!camctrl.isChannelOpenOrOffline()) return false;

                    if (imageResUpdated) {imageResUpdated = false; return false; }

                    double mymyhysteresis;
                    // A negative hysteresis is an absolute percentage and a positive one a
                    // percentage of target. Example: target 50 gives 0.5, so hysteresis 10 gives
                    // 0.05 and -10 gives 0.10. The accelerator percentage is turned into a
                    // fraction the same way.
                    if (parms.hysteresis < 0)
					mymyhysteresis = 1.0; else mymyhysteresis = target;
                    run1(stats, target, mymyhysteresis * (Math.abs(parms.hysteresis) / 100.0), parms.accelerator/100.0);
                    return true;
            }
         catch (JpxerrnoException ex) {ErrLog.post(this,ex); return false;}
        finally {
            // The tile image is released and image access is ended on every path, including errors
            // and early returns.
            if (imagregh != null) imagregh.destruct();
            imageobj.endAccess(access);
        }

    }
    }

    /**
     * Normalization panel with separate MW and LW defect thresholds and per-band defect
     * extraction. It also refuses defect-list load and save when the orientation is not 0, and
     * picks default coefficient files by camera title and wavelength.
     */
    class GainOffsetPanel extends PIXCIDXXGainOffsetPanel {
        PIXCIDXXDrsDualBandAdjust  s;
        PIXCIDXXDrsDualBandGainOffsetParms  parms;
        DrsDualBandState 			cam_state;

        MuiNumInput ni_dpcThresholdMW;
        MuiNumInput ni_dpcThresholdLW;
        protected Frase mesgOrient;

        public GainOffsetPanel (PIXCIDXXDrsDualBandAdjust adjust, DrsDualBandState camstate, Kpxlib pxlib, VideoImageObj imageobj, ImageVorkerVideo videoworker, PIXCIDXXDrsDualBandGainOffsetParms parms, int aoitype) {
            super(true, pxlib, imageobj, videoworker,
                    parms != null ? parms : PIXCIDXXDrsDualBandGainOffsetParms.getKeeperCopy(),
                    aoitype);
            this.s    = adjust;
            this.cam_state  = camstate;
            this.parms     = (PIXCIDXXDrsDualBandGainOffsetParms) super.parms;

            MoiFrases frases = new MoiFrases(this.getClass());
            // The message takes the action's label and the label of the orientation that allows
            // it.
            mesgOrient = frases.ferror("{0} is only available with {1} orientation.");

            ni_dpcThresholdMW  = new MuiNumInput(this, frases, MuiStyle.intWidth,
            "Extract MW Defect Threshold", null,
            new RefDblVar(this.parms.dpcThresholdMW), new MoiConstraintDbl(0.0, 100.0),
            new MoiStrDbl(102, 1, MuiStyle.intWidth),
            new MoiIncDecDbl(.5), MuiStyle.intWidth * 6/8, 4259872);
          ni_dpcThresholdLW  = new MuiNumInput(this, frases, MuiStyle.intWidth,
      			"Extract LW Defect Threshold", null,
              new RefDblVar(this.parms.dpcThresholdLW), new MoiConstraintDbl(0.0, 100.0),
              new MoiStrDbl(102, 1, MuiStyle.intWidth),
              new MoiIncDecDbl(.5), MuiStyle.intWidth * 6/8, 4259872);

           ni_dpcThresholdMW.setTip(frases,
                   "The higher the threshold, the higher the allowed variance among neighboring pixels " +
           		"before marking a pixel as defective.");

            ni_dpcThresholdLW.setTip(frases,
           "The higher the threshold, the higher the allowed variance among neighboring pixels " +
   		"before marking a pixel as defective.");

            // The automatic-clear switch is relabelled to load default coefficients, which
            // run3cClearAll does for cold, hot and defect clears.
            on_autoClear.setLabels(frases,MuiStyle.intWidth, "Load Default Coefficients",null);

            on_autoClear.setTip(frases,"Automatically load normalization coefficients from file, " +
            		"as per the Normalization mode and the Wavelength. Coefficients are cleared if the expected file isn't found.");
             getMuiInput();

            // Replaces the base single threshold with the two band thresholds, and re-adds
            // on_autoClear so it sits below them.
            pan3.remove(on_autoClear);
            pan3.remove(ni_dpcThreshold);
            AwtX.gridBagAdd(pan3, 0, -1, 1, 1, GridBagConstraints.WEST, ni_dpcThresholdMW, MuiStyle.getScaledVerticalInsets(50));
            AwtX.gridBagAdd(pan3, 0, -1, 1, 1, GridBagConstraints.WEST, ni_dpcThresholdLW, MuiStyle.getScaledVerticalInsets(50));
            AwtX.gridBagAdd(pan3, 0, -1, 1, 1, GridBagConstraints.WEST, on_autoClear, MuiStyle.getScaledVerticalInsets(50));

            showAndTell();

        }

      @Override
      protected void setMuiDisable() { super.setMuiDisable(); }

      @Override
      protected void getMuiInput() {
      		// The null test skips the band thresholds while they are still unset.
      		if (ni_dpcThresholdMW!= null) {
	          	parms.dpcThresholdMW   = ((RefDbl) ni_dpcThresholdMW .getTheVar()).get();
	          	parms.dpcThresholdLW   = ((RefDbl) ni_dpcThresholdLW .getTheVar()).get();
      			}
          super.getMuiInput();
      }
      @Override
      protected void setMuiInput() {
      		if (ni_dpcThresholdMW!= null) {
      			ni_dpcThresholdMW .updateVar(parms.dpcThresholdMW);
      			ni_dpcThresholdLW .updateVar(parms.dpcThresholdLW);
      			}
          super.setMuiInput();
      }
        @Override
        protected boolean run3aFindDpc(PIXCIDXXGainOffsetPanel parent, int refno,
                                       int action, Jpximage lwmw,
                                       Jpximage sub_first, Jpximage sub_second,
                                       double threshold, int opt, Frase task) throws JpxerrnoException {
            // For APPLYDPC each band window is processed separately, MW first with dpcThresholdMW
            // and then LW with dpcThresholdLW. Each runs the base find and apply steps on the same
            // window of all three images. The threshold argument is unused there, and the method
            // returns false. Other requests go to the base class with the given threshold.
            if (refno == APPLYDPC) {
    				Jpxywindow   myAOIregh   = new Jpxywindow();	// MW
    				Jpxywindow   LW   = new Jpxywindow();
    				boolean needflip=false;
    				   try {
						PIXCIDXXDrsDualBandAdjust.this.build640LWMWAois(cam_state,sub_first.imdim, LW, myAOIregh);
			            // needflip is true for orientations 4, 6, 2048 and 2304 and is passed as
			            // the boolean argument of run3aApplyDpc.
			            switch(PIXCIDXXDrsDualBandAdjust.this.captadjparms.orient) {
			   	         case 4:
			   	         case 6:
			   	         case 2048:
			   	         case 2304:
			   	        	needflip =true;
			   	        	break;
			   	         default:
			   	        	break;
			            }
	            	    if (myAOIregh.sex!=0) {
    	            // All three images are windowed to the MW half so find and apply work on
    	            // matching pixels.
    	            lwmw.xwind(myAOIregh,115); sub_first.xwind(myAOIregh,115); sub_second.xwind(myAOIregh,115);
    	            super.run3aFindDpc(parent, refno, action, lwmw, sub_first, sub_second, parms.dpcThresholdMW, opt, Frase.cats(new Frase("MW: "), task));
					super.run3aApplyDpc(parent,refno, action, lwmw, sub_first, sub_second, needflip, Frase.cats(new Frase("MW: "), mesgDpc1));
	            	    }

	            	if (LW.sex !=0) {
	            		lwmw.xwind(LW,115); sub_first.xwind(LW,115); sub_second.xwind(LW,115);
	            		super.run3aFindDpc(parent, refno, action, lwmw, sub_first, sub_second, parms.dpcThresholdLW, opt, Frase.cats(new Frase("LW: "), task));
						super.run3aApplyDpc(parent,refno, action, lwmw, sub_first, sub_second, needflip, Frase.cats(new Frase("LW: "), mesgDpc1));
	            	}
				}
				finally {}
				return false;
			}
            return super.run3aFindDpc(parent,refno,action, lwmw, sub_first, sub_second, threshold, opt, task);
        }


        @Override
        protected boolean run3aLoadDpcList(PIXCIDXXGainOffsetPanel parent, int refno, String filename,
                                               Jpximage defectlist, Jpximage defect1, Jpximage defect2) throws JpxerrnoException {
            // Loading a defect list is refused unless the orientation is 0. The error names the
            // button and the label of the first orientation entry.
            if(refno == LOADDEFECTLIST) {
 	           	if(PIXCIDXXDrsDualBandAdjust.this.captadjparms.orient != 0) {
            		ErrLog.postError(parent,
                            Frase.format(mesgOrient, new Frase(btn_loaddpclist.getLabel()),
                    	new Frase(PIXCIDXXDrsDualBandAdjust.this.lst_orient.getItemLabel(0))));
            	return false;
            	}
            }
            return super.run3aLoadDpcList(parent, refno, filename, defectlist, defect1, defect2);
        }
        @Override
        protected boolean run3aApplyDpc(PIXCIDXXGainOffsetPanel parent, int refno,
                                        int action, Jpximage defect1, Jpximage defect2,
                                        Jpximage defect3, boolean report, Frase task) throws JpxerrnoException {
            return super.run3aApplyDpc(parent, refno, action, defect1, defect2, defect3, report, task);
        }
        @Override
        protected boolean run3bSaveDpcList(PIXCIDXXGainOffsetPanel parent, int refno,
                                               String filename, Jpximage defect1) {
            // Saving a defect list has the same orientation-0 restriction as loading.
            if(refno == SAVEDEFECTLIST) {
 	           	if(PIXCIDXXDrsDualBandAdjust.this.captadjparms.orient != 0) {
            		ErrLog.postError(parent,
                            Frase.format(mesgOrient, new Frase(btn_savedpclist.getLabel()),
                    	new Frase(PIXCIDXXDrsDualBandAdjust.this.lst_orient.getItemLabel(0))));
            	return false;
            	}
            }
            return super.run3bSaveDpcList(parent, refno, filename, defect1);
        }
        /**
         * For cold, hot and defect clears, reads a default TIFF into mwlw instead of clearing.
         * Other clear operations fall back to the base clear, and so does a failed read.
         */
        @Override
        protected void run3cClearAll(PIXCIDXXGainOffsetPanel parent, int refno, Jpximage mwlw, int clearop, int value) throws JpxerrnoException {

        		// The file name is camtitle with spaces replaced by underscores, then a band
        		// suffix, then a kind suffix. For example, "Dual Band", wavelength 2 and clearop 11
        		// give "Dual_Band_LWMW_Hot_Default.tif" in the data directory.
        		String name = PIXCIDXXDrsDualBandAdjust.this.camtitle;
        		name = name.replace(' ', '_');
        		switch (cam_state.wavelength) {
        		case 0:
        			name+="_LW";
        			break;
        		case 1:
        			name+="_MW";
        			break;
        		case 2:
        			name+="_LWMW";
        			break;
        		default:
        			break;
        		}
        		// load the default coefficients file for this camera and wavelength
        		switch (clearop) {
        		case CLEARCOLD:
        			name+="_Cold_Default.tif";
        			break;
        		case CLEARHOT:
        			name+="_Hot_Default.tif";
        			break;
        		case CLEARDPC:
        			name+="_Defect_Default.tif";
        			break;
        		default:
        			super.run3cClearAll(parent, refno, mwlw, clearop,value);
        			return;
        		}
         		// The file is looked up in the application data directory, and its full path is
         		// printed before reading.
         		String fn = XXAP.getDataDir()+File.separator+name;
         		System.out.println("Loading: "+fn);
         		try {
         		Jpxipl.pxio8_tifread(null, mwlw, null,fn, 0, null, 110);
         		} catch (JpxerrnoException ex) {ErrLog.postFile(this, ex, fn);
         			// A missing or unreadable file is logged with its name, and the base clear
         			// runs instead, as the on_autoClear tip describes.
         			super.run3cClearAll(parent, refno, mwlw, clearop,value);
         		}

                // The global offset and gain are then set per wavelength whether or not the file
                // was read; an unknown wavelength leaves them as they are.
                switch(cam_state.wavelength) {
               case 0:
            	   super.setOffsetGain(10.0,2.0);
            	   break;
               case 1:
            	   super.setOffsetGain(15.0,2.7);
            	   break;
               case 2:
            	   super.setOffsetGain(12.0,2.2);
            	   break;
               default:
            	   break;
            }
	}

        /**
         * Starts at -1 so the first call after creation runs for any wavelength.
         */
        int oldWavelength = -1;

        /**
         * Starts the AUTOCLEARALL worker when automatic loading is on and the wavelength differs
         * from the last call. The check-and-start is synchronized, so two callers cannot both
         * start a thread, and none starts while thrd is still set. The wavelength is recorded even
         * when no thread started.
         */
        public void updateDefaultCoefficients() {
		if (parms.autoClear==0) return;
            if (cam_state.wavelength == oldWavelength) return;
        	synchronized(this) {
			if (imageobj != null && thrd == null) {
                thrdflag = false;
                thrd = new PIXCIDXXGainOffsetPanel.Run(this, AUTOCLEARALL, 0); thrd.start();
			}
        }
            oldWavelength= cam_state.wavelength;

        }

        @Override
        protected void run1InitLoadSaveClear (PIXCIDXXGainOffsetPanel parent, int mode, Kpxvidstate vidstate) {
        	super.run1InitLoadSaveClear(parent,  mode, vidstate);
        	// With both bands, mt.arg[0] goes back to plain 4, dropping band-order bits that
        	// resolution640 may have set above bit 12; for example, 32772 becomes 4.
        	if(cam_state.wavelength == 2) {
                vidstate .vidimage.mt.arg[0] = 4;
            }
        }
        @Override
        protected void setXXLIB(Kpxvidstate vidstate) {
            super.setXXLIB(vidstate);
            // When gain/offset correction is on, the offset, gain and defect buffer entries are
            // set to fixed negative values and the second gain entry to 0.
            if(vidstate.vidimage.go.mode!=0) {
                vidstate.vidimage.go.offsbuffer[0] = -1;
                vidstate.vidimage.go.gainbuffer[0] = -2;
                vidstate.vidimage.go.gainbuffer[1] = 0;
                vidstate.vidimage.go.dfctbuffer[0] = -3;
            }
        }
        @Override
        protected void doAutoClear(Object src, int refno, int opt) {
        	// Only requests with opt 0 or refno 0 reach the base auto-clear; all others are
        	// ignored.
        	if (opt == 0 || refno == 0){
        			super.doAutoClear(src, refno, opt);
        	}
        }
    }

}
