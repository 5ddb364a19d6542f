/*
 * Builds a capture-adjust window for one camera unit and keeps its widgets, camera state and video
 * format in agreement. The constructor restores or creates adjustment, camera and serial-link
 * state for the unit from the shared keeper, builds list inputs for video mode, bit depth and bit
 * packing, and lays them out in cards beside the camera control panel. The overridden hooks each
 * move settings between widgets (adjstate), camera state and the Kpxvidstate format, then call the
 * superclass. On dispose the current states are written back to the keeper. The camera's upload
 * stream is appended to the format's control data on export and extracted again on download.
 */
import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

class PIXCIDXXSiliconImaging4000Adjust extends XCAPCaptureAdjustPanel implements MuiInputee {
    // Per-unit state kept across instances of this panel.
    final PIXCIDXXSI4000Parms keeper = PIXCIDXXSI4000Parms.keeper;
    MuiListInput lst_videoMode;
    MuiListInput lst_bits;
    MuiListInput lst_bitpack;
    /**
     * Holds bits and bitpack; the same object is assigned to captadjparms, so the superclass sees
     * the edits made here.
     */
    PIXCIDXXSI4000State adjstate;
    /**
     * Also stored in the inherited camctrl; this typed reference gives access to lst_videoMode,
     * ni_aoiHeight and the upload-stream methods.
     */
    SiliconImaging4000Control pan_camctrl;
    int submodel;
    /**
     * Passed to fpgaCL2E1Series to decide whether bit packing is offered, laid out and written
     * into the format.
     */
    int model;
    MuiCard card;
    MuiCard card0;
    /**
     * Kept as a field so snapExsyncParameters can pass it with lst_videoMode.
     */
    MuiBoxN box_trig;

    public PIXCIDXXSiliconImaging4000Adjust(MuiFrame parent, Kpxlib kpxlib, VideoImageObj imo, ImageVorkerVideo worker, int nO, int model, int submodel, String saveheadername) {
        // The superclass always receives nO with 0x100 added.
        super(parent, kpxlib, imo, worker, true, nO | 0x100);
        this.submodel = submodel;
        this.model = model;
        // Bit value 1 of nO, or no kept state for this unit, gives a fresh state; otherwise a
        // clone is used, so edits don't reach the keeper until dispose.
        if ((nO & 1) != 0 || (keeper.adjstate[getUnitID()] == null)) {
            captadjparms = adjstate = new PIXCIDXXSI4000State(submodel);
        } else {
            captadjparms = adjstate = (PIXCIDXXSI4000State) keeper.adjstate[getUnitID()].clone();
        }
        // The kept entry is created in place, not locally, because the clone below reads it from
        // the keeper.
        if ((nO & 1) != 0 || (keeper.camstate[getUnitID()] == null)) {
            keeper.camstate[getUnitID()] = new SiliconImaging4000State();
        }
        // Bit 4 of nO forces fresh serial parameters; otherwise, with an image object present and
        // a control mode other than OFFLINE, the kept parameters are reopened.
        if ((nO & 4) != 0 || (keeper.camlinkparm[getUnitID()] == null)) {
            keeper.camlinkparm[getUnitID()] = new KxclibCamLinkSerialControlParms(imo != null);
        } else if (imo != null &&
                (keeper.camstate[getUnitID()].ctrlmode != CameraState.OFFLINE)) {
            keeper.camlinkparm[getUnitID()].open = 1;
        }
        // The panel edits a clone; dispose copies the control panel's state back into the keeper.
        camstate = (SiliconImaging4000State) keeper.camstate[getUnitID()].clone();
        // Without an image object, null serial parameters and control are passed. Bit 0x40 of nO
        // passes NOSHOWANDTELL here and also skips setHooks at the end of the constructor.
        camctrl =
                pan_camctrl =
                        new SiliconImaging4000Control(this, (SiliconImaging4000State) camstate,
                                imo == null ? nullPxlibCameraLinkSerialControlParms() : keeper.camlinkparm[getUnitID()],
                                saveheadername,
                                "", "",
                                imo == null ? nullPxlibCameraLinkSerialControl() : new KxclibCamLinkSerialControl(kpxlib, getUnitID()),
                                (nO & 0x40) != 0 ? CameraControlPanel.NOSHOWANDTELL : 0
                        );

        MoiFrases dict = new MoiFrases(getClass());
        // Bit packing is offered only when the device info is unavailable
        // or reports an FPGA level of at least 2.
        Kxcdevinfo kxcdevinfo = ((Kxclib) kpxlib).getKxcdevinfo(getUnitID());
        // -------
        lst_videoMode = new MuiListInput(
                this,
                new RefIntVar(((SiliconImaging4000State) camstate).videoMode),
                dict, "Camera Video Mode",
                MuiStyle.intWidth, true,
                32);
        lst_videoMode.addItem(dict, "Continuous", 99);
        lst_videoMode.addItem(dict, "Triggered", 115);
        lst_videoMode.fixVar();
        lst_videoMode.setTip(dict, "Camera's operating mode; a duplicate of the Video Mode control for convenience. See the Silicon Imaging camera's manual for more information.");
        // -------
        lst_bits = new MuiListInput(
                this,
                new RefIntVar(adjstate.bits),
                dict, "Bit Depth",
                MuiStyle.intWidth, true,
                32);
        lst_bits.addItem(dict, "8 Bits", 8);
        lst_bits.addItem(dict, "12 Bits", 12);
        lst_bits.fixVar();
        lst_bits.setTip(dict, "Capture 12 bits per pixel value for higher dynamic range, 8 bits for smaller saved image sizes and reduced PCI bus overhead.");
        // -------
        lst_bitpack = new MuiListInput(
                this,
                new RefIntVar(adjstate.bitpack),
                dict, "Bit Packing",
                MuiStyle.intWidth, true,
                32);
        // Off stores 16 and On stores 12; widgetsToCameraAndFormat tests bitpack == 12, and
        // formatToCameraAndWidgets writes either 16 or the bit depth.
        lst_bitpack.addItem(dict, "Off", 16);
        if (fpgaCL2E1Series(model) && (kxcdevinfo == null || kxcdevinfo.fpgalevel >= 2)) {
            lst_bitpack.addItem(dict, "On", 12);
        }
        lst_bitpack.fixVar();
        lst_bitpack.setTip(dict, "With a Bit Depth of 12: Select unpacked, Off, for faster display rates and processing; select On for a smaller frame buffer, more frame buffers in a given amount of memory, and smaller and more efficient video to disk files.");

// ---------- widgets now in place ----------
        addOrientWidget(dict, false);
        // Loads widget values into adjstate first, because setMuiDisable reads adjstate.bits to
        // decide whether packing is active.
        getMuiInput(null);
        setMuiDisable(camstate);
        // ---------- layout ----------
        MuiBoxN box_res = new MuiBoxN(dict, "Capture - Resolution", new GridBagLayout(), 3407872);
        AwtX.gridBagAdd(box_res, 0, -1, 1, 1, GridBagConstraints.EAST, lst_bits);
        // On other models lst_bitpack still exists and feeds adjstate, but is not shown.
        if (fpgaCL2E1Series(model)) {
            AwtX.gridBagAdd(box_res, 0, -1, 1, 1, GridBagConstraints.EAST, lst_bitpack);
        }
        AwtX.gridBagAdd(box_res, 0, -1, 1, 1, GridBagConstraints.EAST, lst_orient);
        AwtX.gridBagAdd(box_res, 0, -1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_aoiall, MuiStyle.getScaledVerticalInsets());
        AwtX.gridBagAdd(box_res, 0, -1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_aoisub);
        box_trig = new MuiBoxN(dict, "Capture - Trigger", new GridBagLayout(), 3407872);
        AwtX.gridBagAdd(box_trig, 0, -1, 1, 2, GridBagConstraints.EAST, lst_videoMode);
        card0 = new MuiCard(393216);
        card0.addCard(dict, "Res", "Capt Res", box_res);
        card0.addCard(dict, "Buf", "Capt Buf", box_bufs);
        card0.addCard(dict, "Trig", "Capt Trig", box_trig);
        card = new MuiCard(1310720);
        card.addCard(dict, "Capt",
                new MuiBorderPanel(null, null,
                        new MuiInsetPanel(card0, 4, 0, 0, 0),
                        null, box_live));
        card.addCard(dict, "Preset", pan_saved);
        card.addCard(dict, "Ffc", "Ffc\0Norm", new MuiBox1(dict, "Flat Field Correction",
                pan_goc = new PIXCIDXXGainOffsetPanel(kpxlib, imo, worker, 97)));
        // ----------
        swingSetLayout(new BorderLayout());
        swingAdd("Center", new MuiBox1(saveheadername, pan_camctrl));
        // Titled with the board name when there is no image object, otherwise with the configured
        // model name of the unit.
        swingAdd("West", new MuiBox1((imo == null) ? kpxlib.getBoardName() :
                kpxlib.modelName(kpxlib.getConfModel(imo.getUnitID()), true),
                card));
        pack();
        setDefaultLocation();
        setVisible(true);
        if ((nO & 0x40) == 0) {
            // Hooks are attached only after the window is packed and visible.
            setHooks();
        }
    }

    protected void setHooks() {
        // When 0x40 is set the constructor skipped both showAndTell, via NOSHOWANDTELL, and this
        // method, so a later call here does both.
        if ((_options & 0x40) != 0) {
            if (pan_camctrl instanceof SiliconImaging4000Control) {
                pan_camctrl.showAndTell();
            }
        }
        // Pushes widget values into the format only when an image object exists.
        if (imageobj != null) {
            updateFromMui(null);
        }
        super.setHooks();
    }

    public void dispose() {
        if (pan_camctrl != null) {
            try {
                // If the state is not of this camera's type, the cast fails and the keeper keeps
                // its earlier camera state.
                keeper.camstate[getUnitID()] = (SiliconImaging4000State) pan_camctrl.getCameraState();
            } catch (ClassCastException cce) {
            }
            // Serial parameters are saved only if the panel's object has the same runtime class as
            // the kept one; otherwise the kept entry is left as it is.
            if (pan_camctrl.getRS232Parms().getClass().getName().equals(keeper.camlinkparm[getUnitID()].getClass().getName())) {
                keeper.camlinkparm[getUnitID()] = (KxclibCamLinkSerialControlParms) pan_camctrl.getRS232Parms();
            }
            // A clone is stored, so the keeper's copy is independent of this panel's object.
            keeper.adjstate[getUnitID()] = (PIXCIDXXSI4000State) adjstate.clone();
        }
        // The control panel is disposed only after its state and parameters have been read above.
        if (pan_camctrl != null) pan_camctrl.dispose();
        super.dispose();
    }

// --------
    public static int getAdjustPanelType() {
        return TYPECAMERACUSTOM;
    }

    protected void snapExsyncParameters(RefString ret, Object[] args) {
        // Snapshots the trigger box and its video-mode list.
        snapParameters(ret, args, box_trig, lst_videoMode);
    }

// --------
    void getMuiInput(Object arg) {
        // Copies only bits and bitpack; videoMode instead reaches the camera through muiAction and
        // the control panel.
        adjstate.bits = lst_bits.getTheVar().get();
        adjstate.bitpack = lst_bitpack.getTheVar().get();
        super.getMuiInput(arg);
    }

    void setMuiInput() {
        lst_videoMode.updateVar(((SiliconImaging4000State) camstate).videoMode);
        lst_bits.updateVar(adjstate.bits);
        lst_bitpack.updateVar(adjstate.bitpack);
        super.setMuiInput();
    }

    void setMuiDisable(CameraState camstate, Kpxvidstate vidstate) {
        SiliconImaging4000State siastate = (SiliconImaging4000State) camstate;
        // Video mode is editable only while the control panel reports its channel open or offline.
        lst_videoMode.setActive(pan_camctrl.isChannelOpenOrOffline(), 0);
        lst_bits.setActive(true, 0);
        // Packing applies only above 8 bits, so the list is disabled at 8.
        lst_bitpack.setActive(adjstate.bits != 8, 0);
        super.setMuiDisable(camstate, vidstate);
    }

    void setMuiConstraints(CameraState camstate, Kpxvidstate vidstate) {
        SiliconImaging4000State siastate = (SiliconImaging4000State) camstate;
        super.setMuiConstraints(camstate, vidstate);
    }

// --------
    void formatToCameraAndWidgets(CameraState camstate, Kpxvidstate vidstate) {
        SiliconImaging4000State siastate = (SiliconImaging4000State) camstate;
        // The mode is taken from fgcamdope[0] only if it is nonzero and matches a list item;
        // otherwise the camera's mode is left unchanged.
        if (vidstate.vidformat.fgcamdope[0] !=0 && lst_videoMode.hasItem(vidstate.vidformat.fgcamdope[0])) {
            siastate.videoMode = vidstate.vidformat.fgcamdope[0];
        }
        siastate.aoiHeight = vidstate.vidformat.yviddim[1];
        siastate.aoiWidth = vidstate.vidformat.xviddim[1];
        adjstate.bits = vidstate.vidformat.dat.pixbits[0][0][0];
        // At 8 bits bitpack keeps its previous value. At 12 bits, pixmems 4099 has the 0x1000 bit
        // set, so bitpack becomes 12 (On); pixmems 2 gives 16 (Off).
        if (adjstate.bits > 8) {
            adjstate.bitpack = ((vidstate.vidformat.dat.pixmems[0] & 0x1000) != 0) ? adjstate.bits : 16;
        }
        // Both terms must be nonzero, which avoids dividing by zero; for example 40000/1000 gives
        // 40.0.
        if (vidstate.vidformat.is.pixelclkfreq[0] != 0 && vidstate.vidformat.is.pixelclkfreq[1] != 0) {
            siastate.pixelclk = (double) (vidstate.vidformat.is.pixelclkfreq[0]) /
                    vidstate.vidformat.is.pixelclkfreq[1];
        }
        siastate.taps = vidstate.vidformat.is.pixelsperclock;
        super.formatToCameraAndWidgets(camstate, vidstate);
    }

    void cameraToFormatAndWidgets(CameraState camstate, Kpxvidstate vidstate) {
        SiliconImaging4000State siastate = (SiliconImaging4000State) camstate;
        vidstate.vidformat.yviddim[1] = siastate.aoiHeight;
        vidstate.vidformat.xviddim[1] = siastate.aoiWidth;
        // This is the inverse of the ratio read above. Scaling by 1000 keeps three decimals, so
        // pixelclk 40.0 is stored as 40000/1000.
        vidstate.vidformat.is.pixelclkfreq[0] = IntX.round(siastate.pixelclk * 1000);
        vidstate.vidformat.is.pixelclkfreq[1] = 1000;
        vidstate.vidformat.is.pixelsperclock = siastate.taps;
        super.cameraToFormatAndWidgets(camstate, vidstate);
    }

    void widgetsToCameraAndFormat(CameraState camstate, Kpxvidstate vidstate, Object arg) {
        SiliconImaging4000State siastate = (SiliconImaging4000State) camstate;
        // Both pixbits entries get the same depth.
        vidstate.vidformat.dat.pixbits[0][0][0] = adjstate.bits;
        vidstate.vidformat.dat.pixbits[0][0][1] = adjstate.bits;
        // Above 8 bits, pixmems is 2 and dimension 3 is 2; packed mode on a qualifying model uses
        // 4099, whose 0x1000 bit formatToCameraAndWidgets reads back as packing on. At 8 bits the
        // values are 1 and 4.
        if (adjstate.bits > 8) {
            vidstate.vidformat.dat.pixmems[0] = 2;
            vidstate.vidformat.xviddim[3] = 2;
            vidstate.vidformat.xdatdim[3] = 2;
            if (fpgaCL2E1Series(model) && adjstate.bitpack == 12) {
                vidstate.vidformat.dat.pixmems[0] = 4099;
                vidstate.vidformat.xviddim[3] = 2;
                vidstate.vidformat.xdatdim[3] = 2;
            }
        } else {
            vidstate.vidformat.dat.pixmems[0] = 1;
            vidstate.vidformat.xviddim[3] = 4;
            vidstate.vidformat.xdatdim[3] = 4;
        }
        super.widgetsToCameraAndFormat(camstate, vidstate, arg);
    }

    protected void aoiToWidgetsAndCameraAndFormat(CameraState camstate,
                                                  Kpxvidstate vidstate, Jpxywindow viewrect,
                                                  Jpxywindow viewrawrect, Jpxywindow viewoutrect) {
        SiliconImaging4000State siastate = (SiliconImaging4000State) camstate;
        // With no output rectangle the area of interest resets to the full sensor.
        if (viewoutrect == null) {
            siastate.aoiLeft = 0;
            siastate.aoiTop = 0;
            siastate.aoiWidth = SiliconImaging4000State.MAXWIDTH;
            siastate.aoiHeight = SiliconImaging4000State.MAXHEIGHT;
        } else {
            // Integer division rounds each edge down to a multiple of lcm_x or lcm_y. For example,
            // if lcm_x is 4, nwx 101 gives 100 and xdim 333 gives 332. Math.max with 1 keeps a
            // zero or negative dimension from becoming the divisor.
            int lcm_x = IntX.lcm(IntX.lcm(1, 2), Math.max(1, vidstate.vidformat.xdatdim[3]));
            int lcm_y = IntX.lcm(IntX.lcm(1, 2), Math.max(1, vidstate.vidformat.ydatdim[3]));
            siastate.aoiLeft = lcm_x * (1 * viewoutrect.nwx / lcm_x);
            siastate.aoiTop = lcm_y * (1 * viewoutrect.nwy / lcm_y);
            // The outer Math.max keeps the size at least one step; if lcm_x is 4, xdim 3 gives 4
            // instead of 0.
            siastate.aoiWidth = Math.max(lcm_x, lcm_x * (1 * viewoutrect.xdim() / lcm_x));
            siastate.aoiHeight = Math.max(lcm_y, lcm_y * (1 * viewoutrect.ydim() / lcm_y));
        }
        vidstate.vidres.x.setmaxdatsamples = 3;
        vidstate.vidres.x.setmaxvidsamples = 3;
        vidstate.vidres.y.setmaxdatsamples = 3;
        vidstate.vidres.y.setmaxvidsamples = 3;
        // The format's video dimensions follow the new area of interest.
        vidstate.vidformat.yviddim[1] = siastate.aoiHeight / 1;
        vidstate.vidformat.xviddim[1] = siastate.aoiWidth / 1;
        // Lets the control panel reapply its limits to the updated camera state.
        pan_camctrl.setStateConstraints(pan_camctrl.ni_aoiHeight, siastate);
    }

    protected boolean isCaptureSubEnabled(CameraState camstate, Kpxvidstate vidstate) {
        SiliconImaging4000State siastate = (SiliconImaging4000State) camstate;
        // Enabled only when x and y video and data samples all equal the sensor maximum, that is,
        // when capture is at full size.
        if (vidstate.vidres.x.vidsamples == SiliconImaging4000State.MAXWIDTH && vidstate.vidres.x.datsamples == SiliconImaging4000State.MAXWIDTH &&
                vidstate.vidres.y.vidsamples == SiliconImaging4000State.MAXHEIGHT && vidstate.vidres.y.datsamples == SiliconImaging4000State.MAXHEIGHT) {
            return (true);
        } else {
            return (false);
        }
    }

    protected boolean isCaptureAllEnabled(CameraState camstate, Kpxvidstate vidstate) {
        SiliconImaging4000State siastate = (SiliconImaging4000State) camstate;
        // Enabled only when the current samples match the format dimensions and are not already
        // full size.
        if (vidstate.vidres.x.vidsamples == vidstate.vidformat.xviddim[1] &&
                vidstate.vidres.y.vidsamples == vidstate.vidformat.yviddim[1]) {
            if (vidstate.vidres.x.vidsamples == SiliconImaging4000State.MAXWIDTH && vidstate.vidres.x.datsamples == SiliconImaging4000State.MAXWIDTH &&
                    vidstate.vidres.y.vidsamples == SiliconImaging4000State.MAXHEIGHT && vidstate.vidres.y.datsamples == SiliconImaging4000State.MAXHEIGHT) {
                return (false);
            } else {
                return (true);
            }
        } else {
            return (false);
        }
    }

    // --------
    public void muiAction(Object obj, Object restobj1, Object restobj2) {
        // This list mirrors the control panel's own list: the value is copied there and that
        // panel's action runs, so it does the camera work.
        if (obj == lst_videoMode) {
            pan_camctrl.lst_videoMode.updateVar(lst_videoMode.getTheVar().get());
            pan_camctrl.muiAction(pan_camctrl.lst_videoMode, null, null);
        } else {
            if (obj instanceof MuiInput) {
                // Other inputs refresh adjstate before the superclass handles the action.
                getMuiInput(obj);
            }
            super.muiAction1(obj, restobj1);
        }
    }

// --------
    protected void exportCameraToFormat(CameraState camstate, Kpxvidstate vidstate) {
        if (pan_camctrl == null) return;
        try {
            // Append the camera's upload data stream after the preceding control strings
            int N = vidstate.camcntl.cntlcntreset +
                    vidstate.camcntl.cntlcntxmteot +
                    vidstate.camcntl.cntlcntrcveot +
                    vidstate.camcntl.cntlcntinit; // length of preceding strings
            byte[] data = pan_camctrl.getUploadDataStream();
            // Only the first N bytes of the old data are kept, so re-exporting replaces an earlier
            // upload stream instead of appending a second one. The old array must hold at least N
            // bytes or arraycopy throws.
            byte[] databytes = new byte[N + data.length];
            System.arraycopy(vidstate.camcntl.cntldata8, 0, databytes, 0, N);
            System.arraycopy(data, 0, databytes, N, data.length);
            vidstate.camcntl.cntldata8 = databytes;
            // Records the stream length so downloadFormatToCamera can find and size it.
            vidstate.camcntl.cntlcntadj = data.length;
            // Timeout and retries are only raised, never lowered; retries become at least the
            // upload retries plus one.
            vidstate.camcntl.cntlrcvtout =
                    Math.max(vidstate.camcntl.cntlrcvtout, pan_camctrl.getUploadDataTimeout());
            vidstate.camcntl.cntlretries =
                    Math.max(vidstate.camcntl.cntlretries, pan_camctrl.getUploadDataRetries() + 1);
            SerialControlParms parms;
            if ((parms = pan_camctrl.getRS232Parms()) != null) {
                // The baud rate is stored multiplied by ten, and only when serial parameters
                // exist.
                vidstate.camcntl.cntlparms[0] = parms.baud * 10;
            }
        } catch (SerialControlException ce) {
            ErrLog.post(this, ce);
        }
    }

    void downloadFormatToCamera(CameraState camstate, Kpxcamcntl camcntl) {
        // Runs only for control mode 4 with a nonzero stream length; the offset is the same sum of
        // preceding counts that exportCameraToFormat uses.
        if (camcntl.cntlmode == 4 &&  // data stream
                camcntl.cntlcntadj != 0) {
            try {
                byte[] download = new byte[camcntl.cntlcntadj];
                System.arraycopy(camcntl.cntldata8,
                        camcntl.cntlcntreset + camcntl.cntlcntxmteot +
                                camcntl.cntlcntrcveot + camcntl.cntlcntinit,
                        download, 0, download.length);
                pan_camctrl.setUploadDataStream(download);
            } catch (SerialControlException ce) {
                ErrLog.post(this, ce);
            }
        }
    }
}
