/*
 * Builds and runs a capture-adjustment window that pairs frame-grabber settings (trigger,
 * exposure, frame rate, bit depth, bit packing, color) with a serial camera-control panel picked
 * by submodel. Per-unit state is shared through the arrays of PIXCIDXXUniq600CLParms.keeper,
 * indexed by getUnitID(): the constructor takes working copies, and dispose stores the results
 * back. Three overridden hooks move settings among camera state, widgets and the video format.
 * Each ends in setexp or ratecalc plus framemode, so exposure counts, frame rate and field
 * periodicity agree. Serial command bytes travel between the control panel and the format's
 * camcntl block through exportCameraToFormat and downloadFormatToCamera.
 */
import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

class PIXCIDXXUniq600CLAdjust extends XCAPCaptureAdjustPanel implements MuiInputee {
    /**
     * Shared per-unit store for camera state, adjustment state, serial parameters and
     * white-balance parameters. In the constructor a parameter named keeper (the image object)
     * hides this field, so there the store is reached only as this.keeper.
     */
    final PIXCIDXXUniq600CLParms keeper = PIXCIDXXUniq600CLParms.keeper;
    MuiListInput lst_cammode;
    MuiNumInput ni_exposure;
    MuiNumInput ni_framerate;
    /**
     * Bound to the same adjstate.framerate as ni_framerate. flp_framerate shows only one of the
     * two at a time, chosen by the trigger input.
     */
    MuiNumInput ni_trigerate;
    MuiListInput lst_triginput;
    MuiListInput lst_bits;
    MuiListInput lst_bitpack;
    MuiDoxInput dox_trigmode;
    /**
     * Holds ni_framerate under key 102 and ni_trigerate under key 116 in one layout slot.
     * setMuiDisable picks the key.
     */
    MuiFlip flp_framerate;
    /**
     * Working adjustment state. The constructor also assigns it to captadjparms, so this class and
     * the superclass edit one object; dispose stores a clone of it.
     */
    PIXCIDXXUniq600CLState adjstate = null;
    /**
     * The same object as the inherited camctrl. Its class is one of Uniq600CLControl,
     * Uniq610CLControl, Uniq685CLControl, Uniq900CLControl or Uniq930CLControl, picked by the
     * constructor's submodel switch.
     */
    CameraControlRS232 pan_camctrl;
    String camtitle;
    /**
     * Board model, tested through fpgaCL2E1Series to choose offsets, the 8-bit option and bit
     * packing.
     */
    int model;
    /**
     * Camera submodel. It selects timing constants, sensor dimensions, the control-panel class,
     * the label and whether color widgets are built.
     */
    int submodel;
    /**
     * Outer and inner tab cards. Both stay null until late in the constructor, so setMuiDisable
     * checks them before switching tabs.
     */
    MuiCard card, card0;
    /**
     * Trigger widget box. snapExsyncParameters also hands it to snapParameters together with
     * lst_cammode.
     */
    MuiBoxN box_trig;


    /**
     * Option bits read here: 1 forces fresh camera and adjustment state, 4 forces fresh serial
     * parameters, and 0x40 passes NOSHOWANDTELL to the control panel and leaves setHooks uncalled.
     * A submodel outside the switch disposes the window and throws IllegalArgumentException.
     */
    public PIXCIDXXUniq600CLAdjust(MuiFrame par, Kpxlib pxlib, VideoImageObj keeper,
                                   ImageVorkerVideo camout, int options, int model, int submodel, String camtitle) {
        super(par, pxlib, keeper, camout, true, options);
        this.camtitle = camtitle;
        this.model = model;
        this.submodel = submodel;
        // A fresh Uniq600CLState replaces the stored camera state when bit 1 is set or when none
        // is stored yet, so the clone taken further down never reads null.
        if ((options & 1) != 0 || this.keeper.camstate[getUnitID()] == null)
            this.keeper.camstate[getUnitID()] = new Uniq600CLState();
        // A stored adjustment state is reused as a clone, so edits stay local until dispose. Bit
        // 1, or nothing stored, starts from a new PIXCIDXXUniq600CLState.
        if ((options & 1) == 0 && this.keeper.adjstate[getUnitID()] != null)
            captadjparms = adjstate = (PIXCIDXXUniq600CLState) this.keeper.adjstate[getUnitID()].clone();
        else
            captadjparms = adjstate = new PIXCIDXXUniq600CLState();
        // Options bit 2 forces fresh serial parameters. Reused parameters are marked open only
        // when an image object is present and the stored control mode is not OFFLINE.
        if ((options & 4) == 0 && this.keeper.camlinkparm[getUnitID()] != null) {
            if (keeper != null && this.keeper.camstate[getUnitID()].ctrlmode != CameraState.OFFLINE)
                this.keeper.camlinkparm[getUnitID()].open = 1;
        } else
            this.keeper.camlinkparm[getUnitID()] = new KxclibCamLinkSerialControlParms(keeper != null);
        // The working camera state is a clone. The store gets the control panel's state back only
        // in dispose.
        this.camstate = (Uniq600CLState) this.keeper.camstate[getUnitID()].clone();

        // Default depth. Submodels 4903, 4889, 4890 and 4916 raise it to 12 and then fall through
        // to the timing of the group that follows them.
        adjstate.maxbits = 10;
        // Each case sets the maximum frame rate, line time in seconds, minimum period count
        // (minrnl) and camera clock, then builds the control panel. With no image object, the
        // objects from nullPxlibCameraLinkSerialControlParms and nullPxlibCameraLinkSerialControl
        // replace the stored serial parameters and a live KxclibCamLinkSerialControl.
        switch (submodel) {
            case 4885:
            case 4886:
                adjstate.maxframerate = 60.0;
                adjstate.linetime = 3.176115610608226e-05;
                adjstate.minrnl = 521;
                adjstate.camclock = 25.0e6;
                camctrl = pan_camctrl = new Uniq600CLControl(this, (Uniq600CLState) this.camstate,
                        keeper == null ?
                                nullPxlibCameraLinkSerialControlParms() :
                                this.keeper.camlinkparm[getUnitID()], camtitle, cameraName(submodel),
                        keeper == null ?
                                nullPxlibCameraLinkSerialControl() :
                                new KxclibCamLinkSerialControl(pxlib, getUnitID()),
                        (options & 0x40) != 0 ? CameraControlPanel.NOSHOWANDTELL : 0);
                break;
            // No break: 4903 keeps maxbits 12 and shares the 30 frames per second, 45 MHz group
            // below it.
            case 4903:
                adjstate.maxbits = 12;
            case 4887:
            case 4888:
            case 4922:
                adjstate.maxframerate = 30.0;
                adjstate.linetime = 3.183902190524707e-05;
                adjstate.minrnl = 1462;
                adjstate.camclock = 45.0e6;
                camctrl = pan_camctrl = new Uniq600CLControl(this, (Uniq600CLState) this.camstate,
                        keeper == null ?
                                nullPxlibCameraLinkSerialControlParms() :
                                this.keeper.camlinkparm[getUnitID()], camtitle, cameraName(submodel),
                        keeper == null ?
                                nullPxlibCameraLinkSerialControl() :
                                new KxclibCamLinkSerialControl(pxlib, getUnitID()),
                        (options & 0x40) != 0 ? CameraControlPanel.NOSHOWANDTELL : 0);
                break;
            // 4889 and 4890 set 12 bits and fall through to the 15 frames per second group driven
            // by Uniq900CLControl.
            case 4889:
            case 4890:
                adjstate.maxbits = 12;
            case 4893:
            case 4894:
                adjstate.maxframerate = 15.0;
                adjstate.linetime = 6.464124111182935e-05;
                adjstate.minrnl = 1047;
                adjstate.camclock = 25.0e6;
                camctrl = pan_camctrl = new Uniq900CLControl(this, (Uniq600CLState) this.camstate,
                        keeper == null ?
                                nullPxlibCameraLinkSerialControlParms() :
                                this.keeper.camlinkparm[getUnitID()], camtitle, cameraName(submodel),
                        keeper == null ?
                                nullPxlibCameraLinkSerialControl() :
                                new KxclibCamLinkSerialControl(pxlib, getUnitID()),
                        (options & 0x40) != 0 ? CameraControlPanel.NOSHOWANDTELL : 0);
                break;
            // Highest rate group (110 frames per second) with its own control class,
            // Uniq610CLControl.
            case 4891:
            case 4892:
                adjstate.maxframerate = 110.0;
                adjstate.linetime = 1.8000504014112395e-05;
                adjstate.minrnl = 521;
                adjstate.camclock = 40.0e6;
                camctrl = pan_camctrl = new Uniq610CLControl(this, (Uniq600CLState) this.camstate,
                        keeper == null ?
                                nullPxlibCameraLinkSerialControlParms() :
                                this.keeper.camlinkparm[getUnitID()], camtitle, cameraName(submodel),
                        keeper == null ?
                                nullPxlibCameraLinkSerialControl() :
                                new KxclibCamLinkSerialControl(pxlib, getUnitID()),
                        (options & 0x40) != 0 ? CameraControlPanel.NOSHOWANDTELL : 0);
                break;
            case 4895:
            case 4896:
                adjstate.maxframerate = 30.0;
                adjstate.linetime = 3.183902190524707e-05;
                adjstate.minrnl = 1047;
                adjstate.camclock = 45.0e6;
                camctrl = pan_camctrl = new Uniq930CLControl(this, (Uniq600CLState) this.camstate,
                        keeper == null ?
                                nullPxlibCameraLinkSerialControlParms() :
                                this.keeper.camlinkparm[getUnitID()], camtitle, cameraName(submodel),
                        keeper == null ?
                                nullPxlibCameraLinkSerialControl() :
                                new KxclibCamLinkSerialControl(pxlib, getUnitID()),
                        (options & 0x40) != 0 ? CameraControlPanel.NOSHOWANDTELL : 0);
                break;
            case 4897:
            case 4911:
                adjstate.maxframerate = 110.0;
                adjstate.linetime = 1.7985611510791367e-05;
                adjstate.minrnl = 521;
                adjstate.camclock = 40.0e6;
                camctrl = pan_camctrl = new Uniq685CLControl(this, (Uniq600CLState) this.camstate,
                        keeper == null ?
                                nullPxlibCameraLinkSerialControlParms() :
                                this.keeper.camlinkparm[getUnitID()], camtitle, cameraName(submodel),
                        keeper == null ?
                                nullPxlibCameraLinkSerialControl() :
                                new KxclibCamLinkSerialControl(pxlib, getUnitID()),
                        (options & 0x40) != 0 ? CameraControlPanel.NOSHOWANDTELL : 0);
                break;
            // Same 30 frames per second ceiling as the 4887 group, but with a 50 MHz clock and a
            // larger minimum period count.
            case 4902:
            case 4909:
                adjstate.maxframerate = 30.0;
                adjstate.linetime = 3.188063888800331e-05;
                adjstate.minrnl = 1627;
                adjstate.camclock = 50.0e6;
                camctrl = pan_camctrl = new Uniq600CLControl(this, (Uniq600CLState) this.camstate,
                        keeper == null ?
                                nullPxlibCameraLinkSerialControlParms() :
                                this.keeper.camlinkparm[getUnitID()], camtitle, cameraName(submodel),
                        keeper == null ?
                                nullPxlibCameraLinkSerialControl() :
                                new KxclibCamLinkSerialControl(pxlib, getUnitID()),
                        (options & 0x40) != 0 ? CameraControlPanel.NOSHOWANDTELL : 0);
                break;
            // 4916 sets 12 bits and falls through to the 27 MHz group shared with 4908 and 4914.
            case 4916:
                adjstate.maxbits = 12;
            case 4908:
            case 4914:
                adjstate.maxframerate = 15.0;
                adjstate.linetime = 6.356066865823429e-05;
                adjstate.minrnl = 1755;
                adjstate.camclock = 27.0e6;
                camctrl = pan_camctrl = new Uniq600CLControl(this, (Uniq600CLState) this.camstate,
                        keeper == null ?
                                nullPxlibCameraLinkSerialControlParms() :
                                this.keeper.camlinkparm[getUnitID()], camtitle, cameraName(submodel),
                        keeper == null ?
                                nullPxlibCameraLinkSerialControl() :
                                new KxclibCamLinkSerialControl(pxlib, getUnitID()),
                        (options & 0x40) != 0 ? CameraControlPanel.NOSHOWANDTELL : 0);
                break;
            case 4910:
                adjstate.maxframerate = 30.0;
                adjstate.linetime = 3.178033432911714e-05;
                adjstate.minrnl = 1049;
                adjstate.camclock = 50.0e6;
                camctrl = pan_camctrl = new Uniq900CLControl(this, (Uniq600CLState) this.camstate,
                        keeper == null ?
                                nullPxlibCameraLinkSerialControlParms() :
                                this.keeper.camlinkparm[getUnitID()], camtitle, cameraName(submodel),
                        keeper == null ?
                                nullPxlibCameraLinkSerialControl() :
                                new KxclibCamLinkSerialControl(pxlib, getUnitID()),
                        (options & 0x40) != 0 ? CameraControlPanel.NOSHOWANDTELL : 0);
                break;
            case 4912:
            case 4913:
                adjstate.maxframerate = 45.0;
                adjstate.linetime = 2.8304557033682423e-05;
                adjstate.minrnl = 1132;
                adjstate.camclock = 40.0e6;
                camctrl = pan_camctrl = new Uniq600CLControl(this, (Uniq600CLState) this.camstate,
                        keeper == null ?
                                nullPxlibCameraLinkSerialControlParms() :
                                this.keeper.camlinkparm[getUnitID()], camtitle, cameraName(submodel),
                        keeper == null ?
                                nullPxlibCameraLinkSerialControl() :
                                new KxclibCamLinkSerialControl(pxlib, getUnitID()),
                        (options & 0x40) != 0 ? CameraControlPanel.NOSHOWANDTELL : 0);
                break;
            case 4917:
                adjstate.maxframerate = 16.0;
                adjstate.linetime = 5.005255518294209e-05;
                adjstate.minrnl = 2437;
                adjstate.camclock = 40.0e6;
                camctrl = pan_camctrl = new Uniq600CLControl(this, (Uniq600CLState) this.camstate,
                        keeper == null ?
                                nullPxlibCameraLinkSerialControlParms() :
                                this.keeper.camlinkparm[getUnitID()], camtitle, cameraName(submodel),
                        keeper == null ?
                                nullPxlibCameraLinkSerialControl() :
                                new KxclibCamLinkSerialControl(pxlib, getUnitID()),
                        (options & 0x40) != 0 ? CameraControlPanel.NOSHOWANDTELL : 0);
                break;
            // Uses the timing of the 4885 group but the Uniq685CLControl panel.
            case 4921:
                adjstate.maxframerate = 60.0;
                adjstate.linetime = 3.176115610608226e-05;
                adjstate.minrnl = 521;
                adjstate.camclock = 25.0e6;
                camctrl = pan_camctrl = new Uniq685CLControl(this, (Uniq600CLState) this.camstate,
                        keeper == null ?
                                nullPxlibCameraLinkSerialControlParms() :
                                this.keeper.camlinkparm[getUnitID()], camtitle, cameraName(submodel),
                        keeper == null ?
                                nullPxlibCameraLinkSerialControl() :
                                new KxclibCamLinkSerialControl(pxlib, getUnitID()),
                        (options & 0x40) != 0 ? CameraControlPanel.NOSHOWANDTELL : 0);
                break;
            default:
                // At this point pan_camctrl is still null, so dispose writes nothing back to the
                // store before the exception leaves the constructor.
                dispose();
                throw new IllegalArgumentException();
        }

        MoiFrases frases = new MoiFrases(getClass());
        // pxlib must be a Kxclib here, or the cast throws ClassCastException. The device info may
        // be null, and each use below checks for that.
        Kxcdevinfo kxcdevinfo = ((Kxclib) pxlib).getKxcdevinfo(getUnitID());
        // rev3 decides later whether widgetsToCameraAndFormat keeps EXSYNC bit 0x40, which the
        // Cont. TrigStart mode needs.
        if (kxcdevinfo != null && kxcdevinfo.revlevel >= 3) adjstate.rev3 = 1;

        // This list is bound to the camera state's mode, not to adjstate. muiAction passes its
        // changes on to the control panel's own mode list.
        lst_cammode = new MuiListInput(this, new RefIntVar(((Uniq600CLState) this.camstate).mode), frases,
                "Camera Mode", MuiStyle.intWidth, true, 32);
        lst_cammode.addItem(frases, "Normal", 110);
        lst_cammode.addItem(frases, "Async.", 97);
        lst_cammode.addItem(frases, "Pulse Width", 112);
        lst_cammode.fixVar();
        lst_cammode.setTip(frases, "Camera's operating mode; a duplicate of the camera's Mode control for convenience. See the Uniq camera's manual for more information.");

        dox_trigmode = new MuiDoxInput(this, new RefIntVar(adjstate.trigmode), -1, true, 131072);
        dox_trigmode.addItem(frases, "Single Shot", 115, true);
        dox_trigmode.addItem(frases, "Continuous", 99, true);
        // The third trigger mode is enabled only when the device reports revision level 3 or
        // higher.
        dox_trigmode.addItem(frases, "Cont. TrigStart", 23, kxcdevinfo != null && kxcdevinfo.revlevel >= 3);
        dox_trigmode.fixVarActive();
        dox_trigmode.setTip(frases, "In camera modes where initiation of each exposure is controlled externally (to the camera), whether the frame grabber is to continuously generate periodic exposure pulses.");

        lst_triginput = new MuiListInput(this, new RefIntVar(adjstate.triginput), frases,
                "Trigger Input", MuiStyle.intWidth, true, 32);
        lst_triginput.addItem(frases, "None", 110);
        lst_triginput.addItem(frases, "Rising Edge", 43);
        lst_triginput.addItem(frases, "Falling Edge", 45);
        lst_triginput.addItem(frases, "Snap Button", "Button", 98);
        lst_triginput.fixVar();
        lst_triginput.setTip(frases, "In camera modes where initiation of each exposure is controlled externally (to the camera), how each single exposure is to be triggered: None (for use with Continuous), the rising edge of an external trigger, the falling edge of an external trigger, or by clicking Snap.");

        // The starting range runs from one line time to 2^16·2^7 line times, in milliseconds. With
        // linetime 3.176e-5 s that is about 0.0318 ms up to about 266,432 ms. setMuiConstraints
        // later replaces both bounds.
        ni_exposure = new MuiNumInput(this, frases, "Controlled Exposure",
                null, new RefDblVar(adjstate.exposure),
                new MoiConstraintDblTime(
                        1.0 * adjstate.linetime * 1000.0,
                        Math.pow(2.0, 16.0) * Math.pow(2.0, 7.0) * adjstate.linetime * 1000.0),
                new MoiStrDblTime(102, 3,
                        MuiStyle.intWidth, 15,
                        2, 2), new MoiIncDecDbl(1.0),
                MuiStyle.intWidth, -1069481952);
        ni_exposure.setTip(frases, "In camera modes where the duration of each exposure is controlled externally (to the camera) and by the frame grabber, the duration of the exposure pulses.");
        // The starting range of 0.005 to 15 Hz is replaced in setMuiConstraints by 0.005 up to the
        // submodel's maxframerate.
        ni_framerate = new MuiNumInput(this, frases, "Controlled Frame Rate",
                null, new RefDblVar(adjstate.framerate), new MoiConstraintDblFreq(
                0.005, 15.0),
                new MoiStrDblFreq(102, 3,
                        MuiStyle.intWidth, 786438,
                        262144, 262144), new MoiIncDecDbl(1.0, 1.0, 5, 4),
                MuiStyle.intWidth, -1069481952);
        ni_framerate.setTip(frases, "In camera modes where the initiation of each exposure is controlled externally (to the camera) and where the frame grabber is generating periodic exposure pulses, the period, or rate, of the exposure pulses.");
        // Edits the same adjstate.framerate as ni_framerate. It only differs in label and display,
        // and it is shown for edge-triggered inputs.
        ni_trigerate = new MuiNumInput(this, frases, "Min. Retrigger Period",
                null, new RefDblVar(adjstate.framerate), new MoiConstraintDblFreq(
                0.005, 15.0),
                new MoiStrDblFreq(102, 3,
                        MuiStyle.intWidth, 786528,
                        32, 262144),
                new MoiIncDecDbl(1.0, 1.0, 5, 4),
                MuiStyle.intWidth, -1069481952);
        ni_trigerate.setTip(frases, "The minimum period after application of one trigger during which any additional triggers to the frame grabber are ignored.");

        lst_bits = new MuiListInput(this, new RefIntVar(adjstate.bits), frases,
                "Bit Depth", MuiStyle.intWidth, true, 32);
        // 8 bits is offered only on fpgaCL2E1Series boards, and exactly one of 10 or 12 bits
        // follows from maxbits.
        if (fpgaCL2E1Series(model)) lst_bits.addItem(frases, "8 Bits", 8);
        if (adjstate.maxbits == 10) lst_bits.addItem(frases, "10 Bits", 10);
        if (adjstate.maxbits == 12) lst_bits.addItem(frases, "12 Bits", 12);
        lst_bits.fixVar();
        lst_bits.setTip(frases, "Capture all bits per pixel value for higher dynamic range, 8 bits for smaller saved image sizes and reduced PCI bus overhead.");

        lst_bitpack = new MuiListInput(this, new RefIntVar(adjstate.bitpack), frases,
                "Bit Packing", MuiStyle.intWidth, true, 32);
        lst_bitpack.addItem(frases, "Off", 0);
        // Packing is offered only on that board series, and only when device info is absent or
        // reports fpgalevel of at least 2. Otherwise Off is the sole item.
        if (fpgaCL2E1Series(model) &&
                (kxcdevinfo == null || kxcdevinfo.fpgalevel >= 2)) lst_bitpack.addItem(frases, "On", 1);
        lst_bitpack.fixVar();
        lst_bitpack.setTip(frases, "With a Bit Depth of 10 or 12: Select unpacked, Off, for faster display rates and processing; select On for a smaller frame buffer, more frame buffers in a given amount of memory, and smaller and more efficient video to disk files.");

        // Color submodels, per isColor, get a white-balance panel and Bayer widgets. Mono
        // submodels get only the orientation widget, with its gray flag set.
        if (isColor(submodel)) {
            pan_whitebalance2 = new WhiteBalance2Panel(null, pxlib, keeper, camout,
                    this.keeper.wbparm[getUnitID()], 513);
            addBayerSharpenWidget(frases);
            addBayerAlgWidget(frases);
            addOrientWidget(frases, false);
        } else
            addOrientWidget(frases, true/*gray*/);

        // frame rate and retrigger period share one slot
        flp_framerate = new MuiFlip();
        // Keys 102 and 116 are the ones setMuiDisable passes to setFlip.
        flp_framerate.addFlip(102, ni_framerate);
        flp_framerate.addFlip(116, ni_trigerate);

        // A null origin makes getMuiInput read every widget, including both frame-rate widgets, so
        // adjstate matches the widgets before the first enable pass.
        getMuiInput(null);
        setMuiDisable(this.camstate);

        // Each row is added with y of -1, which stacks the widgets top to bottom in the order of
        // these calls.
        box_trig = new MuiBoxN(frases, "Trigger", new GridBagLayout(), 3407872);
        AwtX.gridBagAdd(box_trig, 0, -1, 1, 1, GridBagConstraints.EAST, lst_cammode);
        AwtX.gridBagAdd(box_trig, 0, -1, 1, 1, GridBagConstraints.EAST, ni_exposure);
        AwtX.gridBagAdd(box_trig, 0, -1, 1, 1, GridBagConstraints.EAST, flp_framerate);
        AwtX.gridBagAdd(box_trig, 0, -1, 1, 1, GridBagConstraints.EAST, lst_triginput);
        AwtX.gridBagAdd(box_trig, 0, -1, 1, 1, GridBagConstraints.EAST, dox_trigmode,
                MuiStyle.getScaledVerticalInsets(50));
        MuiBoxN box_res = new MuiBoxN(frases, "Resolution", new GridBagLayout(), 3407872);
        // The bit-depth and packing widgets exist on every board but are placed in the layout only
        // on fpgaCL2E1Series boards.
        if (fpgaCL2E1Series(model)) AwtX.gridBagAdd(box_res, 0, -1, 1, 1, GridBagConstraints.EAST, lst_bits);
        if (fpgaCL2E1Series(model)) AwtX.gridBagAdd(box_res, 0, -1, 1, 1, GridBagConstraints.EAST, lst_bitpack);
        // Sharpen and Bayer widgets are null for mono submodels, so they are added only when
        // present.
        if (ni_sharpen != null)
            AwtX.gridBagAdd(box_res, 0, -1, 1, 1, GridBagConstraints.EAST, ni_sharpen);
        if (lst_bayeralg != null)
            AwtX.gridBagAdd(box_res, 0, -1, 1, 1, GridBagConstraints.EAST, lst_bayeralg);
        AwtX.gridBagAdd(box_res, 0, -1, 1, 1, GridBagConstraints.EAST, lst_orient);
        AwtX.gridBagAdd(box_res, 0, -1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_aoiall, MuiStyle.getScaledVerticalInsets());
        AwtX.gridBagAdd(box_res, 0, -1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_aoisub);

        // Inner tabs Buf, Res and Trig sit under the outer Capt tab. setMuiDisable selects "Capt"
        // and "Trig" by these names.
        card0 = new MuiCard(393216);
        card0.addCard(frases, "Buf", "Capt Buf", box_bufs);
        card0.addCard(frases, "Res", "Capt Res", box_res);
        card0.addCard(frases, "Trig", "Capt Trig", box_trig);
        card = new MuiCard(1310720);
        card.addCard(frases, "Capt",
                new MuiBox1(frases, "Capture", new MuiBorderPanel(null, null, card0, null, box_live)));
        card.addCard(frases, "Preset", pan_saved);
        if (pan_whitebalance2 != null)
            card.addCard(frases, "Color", new MuiBox1(frases, "Color & White Balance", pan_whitebalance2));
        // pan_goc is assigned inside the call, so the panel exists once the tab is added.
        card.addCard(frases, "Ffc", "Ffc\0Norm", new MuiBox1(frases, "Flat Field Correction", pan_goc = new PIXCIDXXGainOffsetPanel(pxlib, keeper, camout, 2)));

        swingSetLayout(new BorderLayout());
        // The box title comes from the board name when no image object was given, and otherwise
        // from the configured model of that object's unit.
        swingAdd(BorderLayout.CENTER, new MuiBox1(
                keeper == null ? pxlib.getBoardName() : pxlib.modelName(pxlib.getConfModel(keeper.getUnitID()), true), card));
        swingAdd(BorderLayout.EAST, new MuiBox1(camtitle, pan_camctrl));
        pack();
        setDefaultLocation();
        setVisible(true);
        // With bit 0x40 set, hooks wait for a later setHooks call, whose override first runs the
        // control panel's showAndTell.
        if ((options & 0x40) == 0) super.setHooks();
    }

    /**
     * When option bit 0x40 is set, this runs the control panel's showAndTell before the inherited
     * hooks. Each instanceof test casts to one control class, because showAndTell is called
     * through the concrete class.
     */
    @Override
    protected void setHooks() {
        if ((this._options & 0x40) != 0) {
            if (this.pan_camctrl instanceof Uniq600CLControl)
                ((Uniq600CLControl) this.pan_camctrl).showAndTell();
            if (this.pan_camctrl instanceof Uniq900CLControl)
                ((Uniq900CLControl) this.pan_camctrl).showAndTell();
            if (this.pan_camctrl instanceof Uniq930CLControl)
                ((Uniq930CLControl) this.pan_camctrl).showAndTell();
            if (this.pan_camctrl instanceof Uniq610CLControl)
                ((Uniq610CLControl) this.pan_camctrl).showAndTell();
            if (this.pan_camctrl instanceof Uniq685CLControl)
                ((Uniq685CLControl) this.pan_camctrl).showAndTell();
        }
        super.setHooks();
    }

    /**
     * With a control panel present, this saves the camera state, serial parameters and a clone of
     * adjstate into the store, then disposes the panel. It then saves a copy of the white-balance
     * parameters and finally runs the inherited dispose.
     */
    @Override
    public void dispose() {
        if (this.pan_camctrl != null) {
            try {
                // A state that is not a Uniq600CLState throws ClassCastException, which is
                // ignored, so the store keeps its previous camera state.
                keeper.camstate[getUnitID()] = (Uniq600CLState) this.pan_camctrl.getCameraState();
            } catch (ClassCastException ex) { }
            // The panel's serial parameters replace the stored ones only when both have the same
            // runtime class. Parameters of another class, such as any from
            // nullPxlibCameraLinkSerialControlParms, leave the stored object in place.
            if (this.pan_camctrl.getRS232Parms().getClass().getName()
                    .equals(this.keeper.camlinkparm[getUnitID()].getClass().getName()))
                this.keeper.camlinkparm[getUnitID()] = (KxclibCamLinkSerialControlParms) this.pan_camctrl.getRS232Parms();
            // A clone is stored so later edits to adjstate cannot reach the saved state.
            this.keeper.adjstate[getUnitID()] = (PIXCIDXXUniq600CLState) this.adjstate.clone();
        }
        // The panel is disposed only after its state and parameters have been read above.
        if (this.pan_camctrl != null) this.pan_camctrl.dispose();
        if (pan_whitebalance2 != null)
            this.keeper.wbparm[getUnitID()] = this.pan_whitebalance2.getParmsCopy();
        super.dispose();
    }

    /**
     * Static, so the panel type can be asked for without building a window.
     */
    public static int getAdjustPanelType() {
        return TYPECAMERACUSTOM;
    }

    /**
     * Snapshots the trigger box together with the camera mode list, which lives in the same box.
     */
    @Override
    protected void snapExsyncParameters(RefString refs, Object[] o) {
        snapParameters(refs, o, box_trig, lst_cammode);
    }

    /**
     * Copies widget values into adjstate, then runs the inherited copy. Both frame-rate widgets
     * write adjstate.framerate, and origin picks which one counts. For example, origin
     * ni_trigerate reads only that widget, while a null origin reads both and ni_trigerate wins
     * because it is read last.
     */
    @Override
    void getMuiInput(Object origin) {
        adjstate.bitpack = lst_bitpack.getTheVar().get();
        adjstate.bits = lst_bits.getTheVar().get();
        adjstate.triginput = lst_triginput.getTheVar().get();
        adjstate.trigmode = dox_trigmode.getTheVar().get();
        adjstate.exposure = ((RefDbl) ni_exposure.getTheVar()).get();
        if (origin == null || origin == ni_framerate)
            adjstate.framerate = ((RefDbl) ni_framerate.getTheVar()).get();
        if (origin == null || origin == ni_trigerate)
            adjstate.framerate = ((RefDbl) ni_trigerate.getTheVar()).get();
        super.getMuiInput(origin);
    }

    /**
     * The reverse of getMuiInput: both frame-rate widgets receive the single framerate value, and
     * the mode list is loaded from the camera state.
     */
    @Override
    void setMuiInput() {
        lst_bitpack.updateVar(adjstate.bitpack);
        lst_bits.updateVar(adjstate.bits);
        ni_exposure.updateVar(adjstate.exposure);
        ni_framerate.updateVar(adjstate.framerate);
        ni_trigerate.updateVar(adjstate.framerate);
        lst_triginput.updateVar(adjstate.triginput);
        dox_trigmode.updateVar(adjstate.trigmode);
        lst_cammode.updateVar(((Uniq600CLState) this.camstate).mode);
        super.setMuiInput();
    }

    /**
     * Exposure runs from one line time to 2^23 clock steps, in milliseconds. With camclock 25e6,
     * pixcistep is 4.096e-5 s and the top is about 343,597 ms. Frame rate runs from 0.005 Hz to
     * the submodel's current maxframerate.
     */
    @Override
    void setMuiConstraints(CameraState camstate, Kpxvidstate kpxvidstate) {
        Uniq600CLState lcls = (Uniq600CLState) camstate;
        double es1 = 1.0 * adjstate.linetime * 1000.0;
        double es2 = Math.pow(2.0, 16.0) * Math.pow(2.0, 7.0) *
                adjstate.pixcistep * 1000.0;
        double fs1 = 0.005;
        double fs2 = adjstate.maxframerate;
        ni_exposure.setConstraintsAndFix(new MoiConstraintDblTime(es1, es2));
        ni_framerate.setConstraintsAndFix(new MoiConstraintDblFreq(fs1, fs2));
        ni_trigerate.setConstraintsAndFix(new MoiConstraintDblFreq(fs1, fs2));
        // Stored values are clamped as well, so adjstate stays inside the new widget range. For
        // example, 0.01 ms with linetime 3.176e-5 s becomes 0.0318 ms.
        adjstate.exposure = Math.min(es2, Math.max(es1, adjstate.exposure));
        adjstate.framerate = Math.min(fs2, Math.max(fs1, adjstate.framerate));
        super.setMuiConstraints(camstate, kpxvidstate);
    }

    /**
     * Sets which trigger widgets are active from the camera mode (97 is listed as Async., 112 as
     * Pulse Width), the trigger input and the trigger mode. It also flips the rate slot and brings
     * the trigger tab forward when any of those widgets has just become active.
     */
    @Override
    void setMuiDisable(CameraState camstate, Kpxvidstate kpxvidstate) {
        Uniq600CLState lcls = (Uniq600CLState) camstate;
        // The mode list is active only while the control panel's channel is open or the panel is
        // offline.
        lst_cammode.setActive(this.pan_camctrl.isChannelOpenOrOffline(), 0);
        // Packing has no effect at 8 bits, so it is disabled there.
        lst_bitpack.setActive(adjstate.bits != 8, 0);
        lst_bits.setActive(true, 0);
        // Earlier active states are kept so that the tab switch below happens only on a change
        // from inactive to active, not on every pass.
        boolean dta = dox_trigmode.getActive(), ita = lst_triginput.getActive(),
                fra = ni_framerate.getActive(), exa = ni_exposure.getActive(),
                tra = ni_trigerate.getActive();
        dox_trigmode.setActive(lcls.mode == 97
                || lcls.mode == 112, 0);
        lst_triginput.setActive(lcls.mode == 97
                || lcls.mode == 112, 0);
        // The rate is settable only in the Async. or Pulse Width modes, with input None and
        // Continuous mode, where the grabber paces exposures itself.
        ni_framerate.setActive((lcls.mode == 97
                || lcls.mode == 112)
                && adjstate.triginput == 110
                && adjstate.trigmode == 99, 0);
        // Exposure length is a grabber setting only in Pulse Width mode. In Async. mode setexp
        // takes it from the camera's shutter setting.
        ni_exposure.setActive(lcls.mode == 112, 0);
        // The retrigger period applies only to the rising-edge (43) and falling-edge (45) inputs.
        ni_trigerate.setActive(adjstate.triginput == 43
                || adjstate.triginput == 45, 0);
        // Edge inputs show the retrigger widget (116). Every other input shows the frame-rate
        // widget (102).
        flp_framerate.setFlip(adjstate.triginput == 43 ||
                adjstate.triginput == 45 ? 116 : 102);
        // bring the trigger card forward when a trigger control becomes active
        if (
                (!dta && dox_trigmode.getActive())
                        || (!ita && lst_triginput.getActive())
                        || (!fra && ni_framerate.getActive())
                        || (!exa && ni_exposure.getActive())
                        || (!tra && ni_trigerate.getActive())
        )
            try {
                // setCard may throw IllegalArgumentException, which is ignored, so failing to
                // switch tabs never stops the enable pass.
                if (card != null && card0 != null) {
                    card.setCard("Capt");
                    card0.setCard("Trig");
                }
            } catch (IllegalArgumentException ex) { }
        super.setMuiDisable(camstate, kpxvidstate);
    }

    /**
     * Decodes the video format into adjstate: bit depth, packing, exposure and rate (through
     * setexp), and trigger input and mode from the PRINC and EXSYNC bits. It then refreshes field
     * periodicity.
     */
    @Override
    void formatToCameraAndWidgets(CameraState camstate, Kpxvidstate kpxvidstate) {
        Uniq600CLState lcls = (Uniq600CLState) camstate;
        adjstate.bits = kpxvidstate.vidformat.dat.pixbits[0][0][0];
        // Packed formats are marked by bit 0x1000: 4101 and 4099, written for packing in
        // widgetsToCameraAndFormat, both contain 4096, while the unpacked values 1 and 2 do not.
        // At 8 bits the stored bitpack is left unchanged.
        if (kpxvidstate.vidformat.dat.pixbits[0][0][0] > 8)
            adjstate.bitpack = (kpxvidstate.vidformat.dat.pixmems[0] & 0x1000) != 0 ? 1 : 0;
        // setexp reads the counts and scale bits already in the format, so it runs before anything
        // here changes them.
        setexp(camstate, kpxvidstate);

        // EXSYNC bit 0x40 means Cont. TrigStart, and PRINC bit 0x10 picks the falling edge over
        // the rising edge.
        if ((kpxvidstate.xcdxxformat.EXSYNC & 0x40) == 0x40) {
            switch (kpxvidstate.xcdxxformat.PRINC & 0x10) {
                case 0:
                    adjstate.triginput = 43;
                    break;
                case 0x10:
                    adjstate.triginput = 45;
                    break;
            }
            adjstate.trigmode = 23;
        } else {
            // Every one of the eight values of PRINC & 0x13 has a case. Bit 1 set means an edge
            // trigger with Single Shot, and bit 0x10 picks the falling edge. Bit 2 alone means
            // input None with Continuous, and neither bit means the Snap Button. For example, 0x11
            // gives the falling edge with Single Shot.
            switch (kpxvidstate.xcdxxformat.PRINC & 0x13) {
                case 0:
                case 0x10:
                    adjstate.triginput = 98;
                    adjstate.trigmode = 115;
                    break;
                case 1:
                case 3:
                    adjstate.triginput = 43;
                    adjstate.trigmode = 115;
                    break;
                case 2:
                case 0x12:
                    adjstate.triginput = 110;
                    adjstate.trigmode = 99;
                    break;
                case 0x11:
                case 0x13:
                    adjstate.triginput = 45;
                    adjstate.trigmode = 115;
                    break;
            }
        }
        // Periodicity is derived from the bits just read, so it must follow the decode.
        framemode(kpxvidstate);
        super.formatToCameraAndWidgets(camstate, kpxvidstate);
    }

    /**
     * Copies camera settings into the format: fixed trigger bits, then sensor size, offsets and
     * timing limits for the submodel and its speed or binning. It then derives pixcistep and
     * rebuilds exposure, counts and periodicity.
     */
    @Override
    void cameraToFormatAndWidgets(CameraState camstate, Kpxvidstate kpxvidstate) {
        Uniq600CLState lcls = (Uniq600CLState) camstate;
        // Unlike widgetsToCameraAndFormat, this clears EXSYNC bit 0x40 on every board, so a
        // refresh from the camera leaves Cont. TrigStart off.
        kpxvidstate.xcdxxformat.PRINC |= 4;
        kpxvidstate.xcdxxformat.EXSYNC &= ~0x140;
        kpxvidstate.xcdxxformat.EXSYNC |= 0x80;
        // Mode 110 (listed as Normal) resets the trigger to Single Shot with input None and clears
        // PRINC bits 0x803. framemode then reads the cleared 0x800 bit as periodicity 1.
        if (lcls.mode == 110) {
            adjstate.trigmode = 115;
            adjstate.triginput = 110;
            kpxvidstate.xcdxxformat.PRINC &= ~0x803;
        }
        // Pixel aspect is reset to 1:1 on every pass. Only the 4921 reduced-speed branch below
        // changes it.
        kpxvidstate.vidformat.pixelheight[0] = kpxvidstate.vidformat.pixelwidth[0] = 1;
        kpxvidstate.vidformat.pixelheight[1] = kpxvidstate.vidformat.pixelwidth[1] = 1;
        // On fpgaCL2E1Series boards the vertical offset is one line larger than on other boards,
        // in both speed settings.
        if (submodel == 4885 || submodel == 4886) {
            kpxvidstate.vidformat.yviddim[1] = 494;
            if (fpgaCL2E1Series(model))
                kpxvidstate.vidformat.is.voffset = 28;
            else
                kpxvidstate.vidformat.is.voffset = 27;
            adjstate.maxframerate = 60.0;
            adjstate.minrnl = 521;
            // Any speed other than 1 switches to 252 lines, a 120 frames per second ceiling and a
            // minimum period count of 258.
            if (lcls.speed != 1) {
                kpxvidstate.vidformat.yviddim[1] = 252;
                if (fpgaCL2E1Series(model))
                    kpxvidstate.vidformat.is.voffset = 6;
                else
                    kpxvidstate.vidformat.is.voffset = 5;
                adjstate.maxframerate = 120.0;
                adjstate.minrnl = 258;
            }
        }
        // At reduced speed this submodel keeps its width but halves its height to 247 lines, and
        // sets pixelheight[0] to 2 to keep the aspect.
        if (submodel == 4921) {
            kpxvidstate.vidformat.xviddim[1] = 658;
            kpxvidstate.vidformat.yviddim[1] = 494;
            kpxvidstate.vidformat.is.hoffset = 40;
            kpxvidstate.vidformat.is.voffset = 28;
            adjstate.maxframerate = 60.0;
            adjstate.minrnl = 406;
            adjstate.camclock = 25.0e6;
            if (lcls.speed != 1) {
                kpxvidstate.vidformat.pixelwidth[0] = 1;
                kpxvidstate.vidformat.pixelheight[0] = 2;
                kpxvidstate.vidformat.xviddim[1] = 658;
                kpxvidstate.vidformat.yviddim[1] = 247;
                kpxvidstate.vidformat.is.hoffset = 40;
                kpxvidstate.vidformat.is.voffset = 12;
                adjstate.maxframerate = 120.0;
                adjstate.minrnl = 218;
                adjstate.camclock = 25.0e6;
            }
        }
        // A binning value of 514 halves both dimensions and raises the ceiling to 55 frames per
        // second at a 25 MHz clock.
        if (submodel == 4910) {
            kpxvidstate.vidformat.xviddim[1] = 1392;
            kpxvidstate.vidformat.yviddim[1] = 1036;
            kpxvidstate.vidformat.is.hoffset = 53;
            kpxvidstate.vidformat.is.voffset = 8;
            adjstate.maxframerate = 30.0;
            adjstate.minrnl = 1626;
            adjstate.camclock = 50.0e6;
            if (lcls.binning == 514) {
                kpxvidstate.vidformat.xviddim[1] = 696;
                kpxvidstate.vidformat.yviddim[1] = 518;
                kpxvidstate.vidformat.is.hoffset = 103;
                kpxvidstate.vidformat.is.voffset = 2;
                adjstate.maxframerate = 55.0;
                adjstate.minrnl = 443;
                adjstate.camclock = 25.0e6;
            }
        }
        // 1024×1024 at full speed and 512×512 at reduced speed. 4922 uses its own offsets in both
        // cases.
        if (submodel == 4903 || submodel == 4888 || submodel == 4887 || submodel == 4922) {
            kpxvidstate.vidformat.xviddim[1] = 1024;
            kpxvidstate.vidformat.yviddim[1] = 1024;
            kpxvidstate.vidformat.is.hoffset = 121;
            kpxvidstate.vidformat.is.voffset = 10;
            adjstate.maxframerate = 30.0;
            adjstate.minrnl = 1462;
            adjstate.camclock = 45.0e6;
            if (submodel == 4922) {
                kpxvidstate.vidformat.is.hoffset = 107;
                kpxvidstate.vidformat.is.voffset = 10;
            }
            if (lcls.speed != 1) {
                kpxvidstate.vidformat.xviddim[1] = 512;
                kpxvidstate.vidformat.yviddim[1] = 512;
                kpxvidstate.vidformat.is.hoffset = 195;
                kpxvidstate.vidformat.is.voffset = 1;
                adjstate.maxframerate = 50.0;
                adjstate.minrnl = 731;
                adjstate.camclock = 22.5e6;
                if (submodel == 4922) {
                    kpxvidstate.vidformat.is.hoffset = 188;
                    kpxvidstate.vidformat.is.voffset = 4;
                }
            }
            // For 4922, Pulse Width mode is rewritten in the camera state to Async. mode. Async.
            // mode then takes two frames per trigger and zeroes both Async. shutter values, so
            // setexp falls back to 1000/maxframerate ms.
            if (submodel == 4922) {
                int framespertrigger = 1;
                if (lcls.mode == 112) lcls.mode = 97;
                if (lcls.mode == 97) {
                    framespertrigger = 2;
                    lcls.AMNSshutter = lcls.AMDSshutter = 0;
                }
                kpxvidstate.vidformat.is.framespertrigger = framespertrigger;
            }
        }
        // Offsets depend on the submodel, on whether an externally initiated mode is active, and
        // on the board series. Later assignments overwrite earlier ones.
        if (submodel == 4908 || submodel == 4914 || submodel == 4916) {
            kpxvidstate.vidformat.xviddim[1] = 1390;
            kpxvidstate.vidformat.yviddim[1] = 1037;
            kpxvidstate.vidformat.is.hoffset = 53;
            kpxvidstate.vidformat.is.voffset = 10;
            if (submodel == 4914) {
                kpxvidstate.vidformat.is.hoffset = 54;
                kpxvidstate.vidformat.is.voffset = 9;
            }
            if (lcls.mode == 97 || lcls.mode == 112) {
                kpxvidstate.vidformat.is.voffset = 9;
            }
            // These board-series offsets come last and so override both the submodel and mode
            // offsets set above.
            if (fpgaCL2E1Series(model)) {
                kpxvidstate.vidformat.is.hoffset = 50;
                kpxvidstate.vidformat.is.voffset = 10;
                if (submodel == 4916) {
                    kpxvidstate.vidformat.is.hoffset = 52;
                    kpxvidstate.vidformat.is.voffset = 11;
                }
            }
            adjstate.maxframerate = 15.0;
            adjstate.minrnl = 1755;
            adjstate.camclock = 27.0e6;
            // Reduced speed halves the clock to 13.5 MHz and the frame to about half size.
            if (lcls.speed != 1) {
                kpxvidstate.vidformat.xviddim[1] = 694;
                kpxvidstate.vidformat.yviddim[1] = 518;
                kpxvidstate.vidformat.is.hoffset = 30;
                kpxvidstate.vidformat.is.voffset = 4;
                if (fpgaCL2E1Series(model)) {
                    kpxvidstate.vidformat.xviddim[1] = 690;
                    kpxvidstate.vidformat.yviddim[1] = 518;
                    kpxvidstate.vidformat.is.hoffset = 30;
                    kpxvidstate.vidformat.is.voffset = 6;
                }
                adjstate.maxframerate = 30.0;
                adjstate.minrnl = 438;
                adjstate.camclock = 13.5e6;
            }
        }
        // The board-series branch repeats the same offsets, so the result does not depend on the
        // board here.
        if (submodel == 4917) {
            kpxvidstate.vidformat.xviddim[1] = 1620;
            kpxvidstate.vidformat.yviddim[1] = 1236;
            kpxvidstate.vidformat.is.hoffset = 110;
            kpxvidstate.vidformat.is.voffset = 8;
            if (fpgaCL2E1Series(model)) {
                kpxvidstate.vidformat.is.hoffset = 110;
                kpxvidstate.vidformat.is.voffset = 8;
            }
            adjstate.maxframerate = 16.0;
            adjstate.minrnl = 2437;
            adjstate.camclock = 40.0e6;
        }
        if (submodel == 4909) {
            kpxvidstate.vidformat.xviddim[1] = 1380;
            kpxvidstate.vidformat.yviddim[1] = 1034;
            kpxvidstate.vidformat.is.hoffset = 41;
            kpxvidstate.vidformat.is.voffset = 6;
            if (fpgaCL2E1Series(model)) {
                kpxvidstate.vidformat.is.hoffset = 44;
                kpxvidstate.vidformat.is.voffset = 7;
            }
            adjstate.maxframerate = 30.0;
            adjstate.minrnl = 1627;
            adjstate.camclock = 50.0e6;
            if (lcls.binning == 514) {
                kpxvidstate.vidformat.xviddim[1] = 692;
                kpxvidstate.vidformat.yviddim[1] = 518;
                kpxvidstate.vidformat.is.hoffset = 92;
                kpxvidstate.vidformat.is.voffset = 0;
                adjstate.maxframerate = 55.0;
                adjstate.minrnl = 443;
                adjstate.camclock = 25.0e6;
            }
        }
        // Full speed 1024×776 at 40 MHz, and reduced speed 510×388 at 20 MHz and 90 frames per
        // second.
        if (submodel == 4912 || submodel == 4913) {
            kpxvidstate.vidformat.xviddim[1] = 1024;
            kpxvidstate.vidformat.yviddim[1] = 776;
            kpxvidstate.vidformat.is.hoffset = 22;
            kpxvidstate.vidformat.is.voffset = 6;
            adjstate.maxframerate = 45.0;
            adjstate.minrnl = 867;
            adjstate.camclock = 40.0e6;
            if (lcls.speed != 1) {

                kpxvidstate.vidformat.xviddim[1] = 510;
                kpxvidstate.vidformat.yviddim[1] = 388;
                kpxvidstate.vidformat.is.hoffset = 48;
                kpxvidstate.vidformat.is.voffset = 2;
                adjstate.maxframerate = 90.0;
                adjstate.minrnl = 229;
                adjstate.camclock = 20.0e6;
            }
        }
        // One count of the grabber's exposure and period counters lasts 1024 camera clocks. For
        // example, 25e6 Hz gives 4.096e-5 s and 45e6 Hz gives about 2.2756e-5 s.
        adjstate.pixcistep = 1024.0 / adjstate.camclock;
        // Order matters: setexp turns the counts already in the format into exposure and rate
        // using the new step, ratecalc re-derives counts within the new limits, and framemode
        // reads the resulting bits.
        setexp(camstate, kpxvidstate);
        ratecalc(camstate, kpxvidstate);
        framemode(kpxvidstate);
        super.cameraToFormatAndWidgets(camstate, kpxvidstate);
    }

    /**
     * Pushes widget values into the video format. src is the widget that changed; it decides
     * which of two conflicting trigger settings gives way. Every path ends in ratecalc and then
     * framemode, so counts and periodicity always match the final trigger state.
     */
    @Override
    void widgetsToCameraAndFormat(CameraState camstate, Kpxvidstate kpxvidstate, Object src) {
        Uniq600CLState lcls = (Uniq600CLState) camstate;
        // Keeps PRINC bit 0x20 and the trigger bits 0x13, and zeroes prin. The trigger bits are
        // changed below, and the enable and scale bits are rebuilt in ratecalc.
        kpxvidstate.xcdxxformat.PRINC &= 0x33;
        kpxvidstate.xcdxxformat.prin = 0;
        kpxvidstate.xcdxxformat.PRINC |= 4;
        // Bit 0x100 is cleared every time. Bit 0x40 is also cleared unless the device is revision
        // 3, so only there does Cont. TrigStart survive edits to unrelated widgets.
        kpxvidstate.xcdxxformat.EXSYNC &= ~0x100;
        if (adjstate.rev3 != 1) kpxvidstate.xcdxxformat.EXSYNC &= ~0x140;
        kpxvidstate.xcdxxformat.EXSYNC |= 0x80;
        // Both pixbits slots take the chosen depth.
        kpxvidstate.vidformat.dat.pixbits[0][0][0] = adjstate.bits;
        kpxvidstate.vidformat.dat.pixbits[0][0][1] = adjstate.bits;
        // Above 8 bits the format uses pixmems 2 and dimension 2. Packed 10-bit uses 4101 with
        // dimension 4, and packed 12-bit uses 4099 with dimension 2, but only on fpgaCL2E1Series
        // boards. At 8 bits it uses pixmems 1 and dimension 4.
        if (adjstate.bits > 8) {
            kpxvidstate.vidformat.dat.pixmems[0] = 2;
            kpxvidstate.vidformat.xviddim[3] = 2;
            kpxvidstate.vidformat.xdatdim[3] = 2;
            if (fpgaCL2E1Series(model) && adjstate.bitpack == 1 && adjstate.bits == 10) {
                kpxvidstate.vidformat.dat.pixmems[0] = 4101;
                kpxvidstate.vidformat.xviddim[3] = 4;
                kpxvidstate.vidformat.xdatdim[3] = 4;
            } else if (fpgaCL2E1Series(model) && adjstate.bitpack == 1 && adjstate.bits == 12) {
                kpxvidstate.vidformat.dat.pixmems[0] = 4099;
                kpxvidstate.vidformat.xviddim[3] = 2;
                kpxvidstate.vidformat.xdatdim[3] = 2;
            }
        } else {
            kpxvidstate.vidformat.dat.pixmems[0] = 1;
            kpxvidstate.vidformat.xviddim[3] = 4;
            kpxvidstate.vidformat.xdatdim[3] = 4;
        }
        // Single Shot with input None cannot take an exposure, and the widget that changed decides
        // which side yields. Choosing None switches the mode to Continuous. Any other source keeps
        // Single Shot and sets the input to Snap Button.
        if (adjstate.trigmode == 115
                && adjstate.triginput == 110) {
            if (src == lst_triginput)
                adjstate.trigmode = 99;
            else
                adjstate.triginput = 98;
        }
        // PRINC bit 2 marks Continuous even when src is neither trigger widget and the switches
        // below are skipped.
        if (adjstate.trigmode == 99)
            kpxvidstate.xcdxxformat.PRINC |= 2;

        // A new exposure resets the rate to its maximum. ratecalc then raises the period count to
        // at least minrnl, which gives the fastest rate that exposure allows.
        if (src == ni_exposure)
            adjstate.framerate = adjstate.maxframerate;

        // Selecting an actual input takes the mode back to Single Shot. Mode and input are changed
        // only when a library is present.
        if (src == lst_triginput && pxlib != null
                && adjstate.triginput != 110)
            adjstate.trigmode = 115;
        // Choosing Continuous clears the input to None, the counterpart of the rule above.
        if (src == dox_trigmode && pxlib != null
                && adjstate.trigmode == 99)
            adjstate.triginput = 110;
        // The edge-input bits are written only when that widget or the mode widget is the
        // src. A change to another widget keeps the trigger bits already in the format.
        if (src == lst_triginput && pxlib != null) {
            // In Cont. TrigStart mode an edge input keeps the mode and sets EXSYNC bit 0x40 with
            // PRINC 0x10 as polarity. Snap Button drops to Single Shot, and None drops to
            // Continuous.
            if (adjstate.trigmode == 23) {
                switch (adjstate.triginput) {
                    case 43:
                        kpxvidstate.xcdxxformat.PRINC &= ~(0x10);
                        kpxvidstate.xcdxxformat.EXSYNC |= 0x40;
                        break;
                    case 45:
                        kpxvidstate.xcdxxformat.PRINC |= 0x10;
                        kpxvidstate.xcdxxformat.EXSYNC |= 0x40;
                        break;
                    case 98:
                        adjstate.trigmode = 115;
                        kpxvidstate.xcdxxformat.PRINC &= ~(1);
                        kpxvidstate.xcdxxformat.PRINC &= ~(2);
                        kpxvidstate.xcdxxformat.EXSYNC &= ~(0x40);
                        break;
                    case 110:
                        adjstate.trigmode = 99;
                        kpxvidstate.xcdxxformat.PRINC &= ~(1);
                        kpxvidstate.xcdxxformat.PRINC |= 2;
                        kpxvidstate.xcdxxformat.EXSYNC &= ~(0x40);
                        break;
                }
            } else {
                // In other modes an edge input forces Single Shot and sets PRINC bits 1 and 2 plus
                // the polarity bit, and clears EXSYNC 0x40. These are the bit patterns
                // formatToCameraAndWidgets decodes back as edges.
                switch (adjstate.triginput) {
                    case 43:
                        adjstate.trigmode = 115;
                        kpxvidstate.xcdxxformat.PRINC |= 1;
                        kpxvidstate.xcdxxformat.PRINC &= ~(0x10);
                        kpxvidstate.xcdxxformat.PRINC |= 2;
                        kpxvidstate.xcdxxformat.EXSYNC &= ~(0x40);
                        break;
                    case 45:
                        adjstate.trigmode = 115;
                        kpxvidstate.xcdxxformat.PRINC |= 1;
                        kpxvidstate.xcdxxformat.PRINC |= 0x10;
                        kpxvidstate.xcdxxformat.PRINC |= 2;
                        kpxvidstate.xcdxxformat.EXSYNC &= ~(0x40);
                        break;
                    case 98:
                        adjstate.trigmode = 115;
                        kpxvidstate.xcdxxformat.PRINC &= ~(1);
                        kpxvidstate.xcdxxformat.PRINC &= ~(2);
                        kpxvidstate.xcdxxformat.EXSYNC &= ~(0x40);
                        break;
                    case 110:
                        adjstate.trigmode = 99;
                        kpxvidstate.xcdxxformat.PRINC &= ~(1);
                        kpxvidstate.xcdxxformat.PRINC |= 2;
                        kpxvidstate.xcdxxformat.EXSYNC &= ~(0x40);
                        break;
                }
            }
        }
        // When the mode widget changed, the current input sets the polarity for Cont. TrigStart:
        // PRINC 0x10 is set for the falling edge and cleared otherwise. Continuous and Single Shot
        // rewrite the input to None or Snap Button along with their bits.
        if (src == dox_trigmode && pxlib != null) {
            if (adjstate.triginput == 45) {
                switch (adjstate.trigmode) {
                    case 23:
                        kpxvidstate.xcdxxformat.EXSYNC |= 0x40;
                        kpxvidstate.xcdxxformat.PRINC |= 0x10;
                        break;
                    case 99:
                        adjstate.triginput = 110;
                        kpxvidstate.xcdxxformat.PRINC &= ~(1);
                        kpxvidstate.xcdxxformat.PRINC |= 2;
                        kpxvidstate.xcdxxformat.EXSYNC &= ~(0x40);
                        break;
                    case 115:
                        adjstate.triginput = 98;
                        kpxvidstate.xcdxxformat.PRINC &= ~(1);
                        kpxvidstate.xcdxxformat.PRINC &= ~(2);
                        kpxvidstate.xcdxxformat.EXSYNC &= ~(0x40);
                        break;
                }
            } else {
                switch (adjstate.trigmode) {
                    case 23:
                        kpxvidstate.xcdxxformat.EXSYNC |= 0x40;
                        kpxvidstate.xcdxxformat.PRINC &= ~(0x10);
                        break;
                    case 99:
                        adjstate.triginput = 110;
                        kpxvidstate.xcdxxformat.PRINC &= ~(1);
                        kpxvidstate.xcdxxformat.PRINC |= 2;
                        kpxvidstate.xcdxxformat.EXSYNC &= ~(0x40);
                        break;
                    case 115:
                        adjstate.triginput = 98;
                        kpxvidstate.xcdxxformat.PRINC &= ~(1);
                        kpxvidstate.xcdxxformat.PRINC &= ~(2);
                        kpxvidstate.xcdxxformat.EXSYNC &= ~(0x40);
                        break;
                }
            }
        }
        // Whatever path was taken, counts, scale bits and the actual rate are rebuilt here, and
        // periodicity is re-read from the final bits.
        ratecalc(camstate, kpxvidstate);
        framemode(kpxvidstate);
        super.widgetsToCameraAndFormat(camstate, kpxvidstate, src);
    }

    /**
     * Turns exposure and frame rate into 16-bit exposure and period counts in pixcistep units,
     * with shared power-of-two scaling. It writes back the rate actually reached. For example,
     * with step 4.096e-5 s, 10 ms and 30 Hz give ex 244.14 and pr 569.66, stored as 244 and 570.
     */
    private void ratecalc(CameraState camstate, Kpxvidstate kpxvidstate) {
        Uniq600CLState lcls = (Uniq600CLState) camstate;
        // PRINC bits 0x3c0 cover the halving bit 6 and the scale field in bits 7 to 9, cleared
        // here before they are set again below.
        kpxvidstate.xcdxxformat.PRINC &= ~(0x3c0);
        kpxvidstate.xcdxxformat.prin &= ~(0xffff);
        kpxvidstate.xcdxxformat.EXSYNC &= ~(0);
        kpxvidstate.xcdxxformat.exsync &= ~(0xffff);
        double ex = 1.0, pr = 1.0;
        int sc = 0, hk = 0;
        // Counts matter only in Async. and Pulse Width modes. In other modes both stay 1, no scale
        // bits are set, and PRINC 0x800 keeps whatever the caller left.
        if (lcls.mode == 97
                || lcls.mode == 112) {
            kpxvidstate.xcdxxformat.PRINC |= 0x800;
            double sh = adjstate.exposure / 1000.0;
            // The exposure is at least one line time, expressed in clock steps.
            ex = Math.max(adjstate.linetime, sh) / adjstate.pixcistep;
            // The period count fills the rest of the requested frame time but never drops below
            // minrnl. For example, 5000 ms at 30 Hz gives ex about 122,070, so pr falls to 521.
            pr = Math.max(1.0 / (adjstate.pixcistep * adjstate.framerate) - ex,
                    adjstate.minrnl);
            // The rate becomes the rate the counts actually give. In the 5000 ms example that is
            // 1/((521+122,070)·4.096e-5) ≈ 0.199 Hz.
            adjstate.framerate =
                    1.0 / ((pr + ex) * adjstate.pixcistep);
            // counts must fit in 16 bits: halve once, then scale by powers of two
            boolean rk = ((int) ex > 0xffff) | ((int) pr > 0xffff);
            // A first halving is recorded in bit 6 rather than in the scale field. The 5000 ms
            // example stops here with ex about 61,035 and pr about 261.
            if (rk) {
                hk = 1;
                ex /= 2.0;
                pr /= 2.0;
            }
            // Each further halving adds one to sc, and up to eight halvings are tried while either
            // count still exceeds 0xffff.
            for (; sc <= 7 && ((int) ex > 0xffff || (int) pr > 0xffff); sc++) {
                ex /= 2.0;
                pr /= 2.0;
            }
            // If eight halvings are not enough, sc is capped at 7 and both counts are clamped to
            // 0xffff.
            if (sc >= 8) {
                sc = 7;
                ex = Math.min(ex, 0xffff);
                pr = Math.min(pr, 0xffff);
            }
        }
        // A floor of 1 keeps either count from being written as zero, including in the modes that
        // skipped the calculation.
        pr = Math.max(pr, 1.0);
        ex = Math.max(ex, 1.0);
        // The cast keeps the low 16 bits, so counts above 0x7fff are stored as negative shorts.
        // setexp masks with 0xffff to get them back.
        kpxvidstate.xcdxxformat.exsync = (short) IntX.round(ex);
        kpxvidstate.xcdxxformat.prin = (short) IntX.round(pr);
        // Scale goes into bits 7 to 9 and the halving flag into bit 6, the same fields setexp
        // reads.
        kpxvidstate.xcdxxformat.PRINC |= sc << 7;
        kpxvidstate.xcdxxformat.PRINC |= hk << 6;
        kpxvidstate.vidformat.is.framerate =
                IntX.doubleToRatio(adjstate.framerate, 1073741824, 0);
    }

    /**
     * The inverse of ratecalc. It rebuilds the rate from the counts and scale bits, and takes
     * exposure from the counts in Pulse Width mode or from the camera's shutter value in the other
     * modes. For example, ex 244, pr 570, sc 0 and step 4.096e-5 s give about 29.99 Hz and 9.99
     * ms.
     */
    private void setexp(CameraState camstate, Kpxvidstate kpxvidstate) {
        Uniq600CLState lcls = (Uniq600CLState) camstate;
        if (lcls.mode == 97
                || lcls.mode == 112) {
            // Masking undoes the sign extension of the short fields written by ratecalc.
            int ex = kpxvidstate.xcdxxformat.exsync & 0xffff;
            int pr = kpxvidstate.xcdxxformat.prin & 0xffff;
            int sc = (kpxvidstate.xcdxxformat.PRINC & 0x380) >> 7;
            int hk = (kpxvidstate.xcdxxformat.PRINC & 0x40) >> 6;
            double ex1 = ex * adjstate.pixcistep * Math.pow(2.0, sc);
            double pr1 = pr * adjstate.pixcistep * Math.pow(2.0, sc);
            // The halving flag doubles both times once more on top of the 2^sc scale.
            if (hk == 1) {
                ex1 = ex * adjstate.pixcistep * Math.pow(2.0, sc + 1);
                pr1 = pr * adjstate.pixcistep * Math.pow(2.0, sc + 1);
            }
            adjstate.framerate = 1.0 / (ex1 + pr1);
            adjstate.exposure = 66.66666666666667;

            if (lcls.mode == 112)
                adjstate.exposure = ex1 * 1000.0;
            else {
                // In Async. mode the shutter value depends on speed. Zero means one full frame at
                // the ceiling, for example 16.67 ms at 60 frames per second, and otherwise
                // exposure is 1000/ss ms, so 500 gives 2 ms.
                int ss = lcls.speed == 1 ?
                        lcls.AMNSshutter : lcls.AMDSshutter;
                if (ss == 0)
                    adjstate.exposure = 1000.0 / adjstate.maxframerate;
                else
                    adjstate.exposure = 1000.0 / ss;
            }
        } else {
            // Outside the externally initiated modes only the exposure is set from the normal-mode
            // shutter values, and the rate is left unchanged.
            int ss = lcls.speed == 1 ?
                    lcls.NMNSshutter : lcls.NMDSshutter;
            if (ss == 0)
                adjstate.exposure = 1000.0 / adjstate.maxframerate;
            else
                adjstate.exposure = 1000.0 / ss;
        }
    }

    /**
     * Maps trigger bits to field periodicity. PRINC 0x800 clear gives 1, and EXSYNC 0x40 gives 32.
     * 0x801 gives 8 with Continuous and 2 with Single Shot, 0x802 gives 1 and 0x800 alone gives 4.
     * The tests run in that order, and a combination not listed leaves the value unchanged.
     */
    private void framemode(Kpxvidstate kpxvidstate) {
        if ((kpxvidstate.xcdxxformat.PRINC & 0x800) == 0)
            kpxvidstate.vidformat.is.fieldperiodicity = 1;
        else if ((kpxvidstate.xcdxxformat.EXSYNC & 0x40)
                == 0x40)
            kpxvidstate.vidformat.is.fieldperiodicity = 32;
        else if ((kpxvidstate.xcdxxformat.PRINC & 0x801)
                == 0x801 &&
                adjstate.trigmode == 99)
            kpxvidstate.vidformat.is.fieldperiodicity = 8;
        else if ((kpxvidstate.xcdxxformat.PRINC & 0x801)
                == 0x801 &&
                adjstate.trigmode == 115)
            kpxvidstate.vidformat.is.fieldperiodicity = 2;
        else if ((kpxvidstate.xcdxxformat.PRINC & 0x803)
                == 0x802)
            kpxvidstate.vidformat.is.fieldperiodicity = 1;
        else if ((kpxvidstate.xcdxxformat.PRINC & 0x803)
                == 0x800)
            kpxvidstate.vidformat.is.fieldperiodicity = 4;
    }

    /**
     * Appends the control panel's upload bytes after the reset, transmit-end, receive-end and init
     * sections of cntldata8, and records their length. It also raises timeout and retries to at
     * least what the panel needs. For example, sections of 4+1+1+10 bytes and 20 panel bytes give
     * a 36-byte array with the panel bytes at 16 to 35.
     */
    @Override
    protected void exportCameraToFormat(CameraState camstate, Kpxvidstate kpxvidstate) {
        // Without a control panel the format keeps its current serial data.
        if (pan_camctrl == null)
            return;
        try {
            int ofs = kpxvidstate.camcntl.cntlcntreset
                    + kpxvidstate.camcntl.cntlcntxmteot
                    + kpxvidstate.camcntl.cntlcntrcveot
                    + kpxvidstate.camcntl.cntlcntinit;
            byte[] adj = pan_camctrl.getUploadDataStream();
            byte[] nw = new byte[ofs + adj.length];
            // Only the first ofs bytes are kept, so a previous adjustment section is replaced
            // rather than appended to. cntldata8 must hold at least ofs bytes, or arraycopy
            // throws.
            System.arraycopy(kpxvidstate.camcntl.cntldata8, 0, nw, 0, ofs);
            System.arraycopy(adj, 0, nw, ofs, adj.length);
            kpxvidstate.camcntl.cntldata8 = nw;
            kpxvidstate.camcntl.cntlcntadj = adj.length;
            kpxvidstate.camcntl.cntlrcvtout = Math.max(kpxvidstate.camcntl.cntlrcvtout,
                    pan_camctrl.getUploadDataTimeout());
            // The retry count is one more than the panel's own value, unless the format already
            // asks for more.
            kpxvidstate.camcntl.cntlretries = Math.max(kpxvidstate.camcntl.cntlretries,
                    pan_camctrl.getUploadDataRetries() + 1);
            // A SerialControlException is posted to ErrLog. If it comes from getUploadDataStream,
            // nothing in the format has been changed.
            SerialControlParms prs = pan_camctrl.getRS232Parms();
            if (prs != null)
                kpxvidstate.camcntl.cntlparms[0] = prs.baud * 10;
        } catch (SerialControlException ex) {
            ErrLog.post(this, ex);
        }
    }

    /**
     * The reverse of exportCameraToFormat: it hands the adjustment section back to the control
     * panel. This happens only when cntlmode is 4 and the section is not empty.
     */
    @Override
    void downloadFormatToCamera(CameraState camstate, Kpxcamcntl kpxcamcntl) {
        Uniq600CLState lcls = (Uniq600CLState) camstate;
        if (kpxcamcntl.cntlmode != 4 || kpxcamcntl.cntlcntadj == 0)
            return;
        try {
            // The slice starts after the same four sections that exportCameraToFormat skipped.
            byte[] adj = new byte[kpxcamcntl.cntlcntadj];
            System.arraycopy(kpxcamcntl.cntldata8,
                    kpxcamcntl.cntlcntreset
                            + kpxcamcntl.cntlcntxmteot
                            + kpxcamcntl.cntlcntrcveot
                            + kpxcamcntl.cntlcntinit,
                    adj, 0, adj.length);
            pan_camctrl.setUploadDataStream(adj);
        } catch (SerialControlException ex) {
            ErrLog.post(this, ex);
        }
    }

    /**
     * A camera mode change is copied into the control panel's own mode list, and that panel's
     * muiAction runs as if the change had been made there. Other sources that are MuiInput first
     * update adjstate with themselves as origin, and then every other source goes to muiAction1.
     */
    @Override
    public void muiAction(Object o, Object n, Object pritag) {
        if (o == lst_cammode) {
            if (pan_camctrl instanceof Uniq600CLControl) {
                ((Uniq600CLControl) pan_camctrl).lst_cammode.updateVar(
                        lst_cammode.getTheVar().get());
                ((Uniq600CLControl) pan_camctrl).muiAction(
                        ((Uniq600CLControl) pan_camctrl).lst_cammode, null, null);
            }
            if (pan_camctrl instanceof Uniq610CLControl) {
                ((Uniq610CLControl) pan_camctrl).lst_cammode.updateVar(
                        lst_cammode.getTheVar().get());
                ((Uniq610CLControl) pan_camctrl).muiAction(
                        ((Uniq610CLControl) pan_camctrl).lst_cammode, null, null);
            }
            if (pan_camctrl instanceof Uniq900CLControl) {
                ((Uniq900CLControl) pan_camctrl).lst_cammode.updateVar(
                        lst_cammode.getTheVar().get());
                ((Uniq900CLControl) pan_camctrl).muiAction(
                        ((Uniq900CLControl) pan_camctrl).lst_cammode, null, null);
            }
            if (pan_camctrl instanceof Uniq930CLControl) {
                ((Uniq930CLControl) pan_camctrl).lst_cammode.updateVar(
                        lst_cammode.getTheVar().get());
                ((Uniq930CLControl) pan_camctrl).muiAction(
                        ((Uniq930CLControl) pan_camctrl).lst_cammode, null, null);
            }
            if (pan_camctrl instanceof Uniq685CLControl) {
                ((Uniq685CLControl) pan_camctrl).lst_cammode.updateVar(
                        lst_cammode.getTheVar().get());
                ((Uniq685CLControl) pan_camctrl).muiAction(
                        ((Uniq685CLControl) pan_camctrl).lst_cammode, null, null);
            }
        } else {
            // Passing o as origin lets getMuiInput read only the frame-rate widget that actually
            // changed.
            if (o instanceof MuiInput) getMuiInput(o);
            super.muiAction1(o, n);
        }
    }

    /**
     * Gives the label handed to the control panel for each submodel. Any other value gets an empty
     * string.
     */
    private String cameraName(int c) {
        switch (c) {
            case 4885:
                return "UP600";
            case 4886:
                return "UC600";
            case 4887:
                return "UP1830";
            case 4888:
                return "UC1830";
            case 4889:
                return "UP900";
            case 4890:
                return "UC900";
            case 4893:
                return "UP900";
            case 4894:
                return "UC900";
            case 4895:
                return "UP900";
            case 4896:
                return "UC900";
            case 4897:
                return "UC685";
            case 4902:
                return "UC1800DS";
            case 4903:
                return "UP1830";
            case 4908:
                return "UP1800";
            case 4909:
                return "UP1800DS";
            case 4910:
                return "UP900DS";
            case 4911:
                return "UP685";
            case 4912:
                return "UP800";
            case 4913:
                return "UC800";
            case 4914:
                return "UC1800";
            case 4916:
                return "UP1800";
            case 4917:
                return "UC2000";
            case 4921:
                return "UP680";
            case 4922:
                return "UP1830";
            default:
                return "";
        }
    }

    /**
     * Decides whether the constructor builds the white-balance panel and Bayer widgets. Unlisted
     * submodels count as mono.
     */
    private boolean isColor(int c) {
        switch (c) {
            case 4885:
                return false;
            case 4886:
                return true;
            case 4887:
                return false;
            case 4888:
                return true;
            case 4889:
                return false;
            case 4890:
                return true;
            case 4891:
                return false;
            case 4892:
                return true;
            case 4893:
                return false;
            case 4894:
                return true;
            case 4895:
                return false;
            case 4896:
                return true;
            case 4897:
                return true;
            case 4902:
                return true;
            case 4903:
                return false;
            case 4908:
                return false;
            case 4909:
                return false;
            case 4910:
                return false;
            case 4911:
                return false;
            case 4912:
                return false;
            case 4913:
                return true;
            case 4914:
                return true;
            case 4916:
                return false;
            case 4917:
                return true;
            case 4921:
                return false;
            case 4922:
                return false;
            default:
                return false;
        }
    }

    /**
     * White-balance panel for this camera family. It always adds option bit 0x1000 and supplies
     * the preset parameters for each enumerated mode.
     */
    class WhiteBalance2Panel extends PIXCIDXXWhiteBalance3Panel {
        public WhiteBalance2Panel(
                CameraControlPanel p, Kpxlib b, VideoImageObj k,
                ImageVorkerVideo imagevorker, PIXCIDXXWhiteBalanceParms parms, int options) {
            super(p, b, k, imagevorker, parms, options | 0x1000);
        }

        /**
         * Fills cntls with the preset for index ecs, or returns false when indexToTriplet has no
         * entry (-1). The triplet holds three byte fields. For example, 0x010203 gives swmode 1,
         * mimode 2 and btmode 3.
         */
        @Override
        protected boolean enumModeParms(int ecs, PIXCIDXXWhiteBalanceParms.WBC cntls) {
            if (indexToTriplet(ecs) == -1)
                return false;
            int swmode = (indexToTriplet(ecs) >> 16) & 0xff;
            int mimode = (indexToTriplet(ecs) >> 8) & 0xff;
            int btmode = (indexToTriplet(ecs) >> 0) & 0xff;
            cntls.vidimage = new Kpxvidimage();
            // With option 0x200 set, bp.arg[0] keeps the value of the newly built Kpxvidimage.
            if ((options & 0x200) == 0) {
                switch (btmode) {
                    case 0:
                        cntls.vidimage.bp.arg[0] = 0x1b;
                        break;
                    case 1:
                        cntls.vidimage.bp.arg[0] = 0x33;
                        break;
                    case 2:
                        cntls.vidimage.bp.arg[0] = 0xf;
                        break;
                    case 3:
                        cntls.vidimage.bp.arg[0] = 0x12;
                        break;
                    case 4:
                        cntls.vidimage.bp.arg[0] = 0;
                        break;
                    default:
                        break;
                }
            }
            cntls.vidimage.cs.mode = 0;
            // Odd indexes 3, 5 and 7 set cs.mode 1 and fall through to the settings of 2, 4 and 6.
            // The three presets share one color matrix and differ only in bright reference and
            // target. For example, if _ncqmodes() returns 2, swmode 1 with mimode 1 gives index 3.
            switch (swmode * _ncqmodes() + mimode) {
                case 3:
                    cntls.vidimage.cs.mode = 1;
                case 2:
                    cntls.vidimage.cs.order = 1;
                    cntls.vidimage.wb.mode = 3;
                    cntls.vidimage.wb.brightreference[0][0] = 0x1f2;
                    cntls.vidimage.wb.brightreference[0][1] = 0x23e;
                    cntls.vidimage.wb.brightreference[0][2] = 0x22d;
                    cntls.vidimage.wb.brighttarget[0][0] = 0x1b7;
                    cntls.vidimage.wb.brighttarget[0][1] = 0x21a;
                    cntls.vidimage.wb.brighttarget[0][2] = 0x1d7;
                    cntls.vidimage.wb.darkreference[0][0] = 0;
                    cntls.vidimage.wb.gamma[0][0] = 1000;
                    cntls.ccintorgb[1][1] = 1.3198355436325073;
                    cntls.ccintorgb[1][2] = 0.33501580357551575;
                    cntls.ccintorgb[1][3] = -0.4609500765800476;
                    cntls.ccintorgb[1][4] = 0.000000;
                    cntls.ccintorgb[2][1] = -0.5986432433128357;
                    cntls.ccintorgb[2][2] = 2.3194189071655273;
                    cntls.ccintorgb[2][3] = -0.9387124180793762;
                    cntls.ccintorgb[2][4] = 0.000000;
                    cntls.ccintorgb[3][1] = 0.24779418110847473;
                    cntls.ccintorgb[3][2] = -0.8989814519882202;
                    cntls.ccintorgb[3][3] = 1.947884202003479;
                    cntls.ccintorgb[3][4] = 0.000000;
                    cntls.saturation = 100;
                    break;
                case 5:
                    cntls.vidimage.cs.mode = 1;
                case 4:
                    cntls.vidimage.cs.order = 1;
                    cntls.vidimage.wb.mode = 3;
                    cntls.vidimage.wb.brightreference[0][0] = 0x1bc;
                    cntls.vidimage.wb.brightreference[0][1] = 0x218;
                    cntls.vidimage.wb.brightreference[0][2] = 0x1fb;
                    cntls.vidimage.wb.brighttarget[0][0] = 0x1a0;
                    cntls.vidimage.wb.brighttarget[0][1] = 0x1d6;
                    cntls.vidimage.wb.brighttarget[0][2] = 0x1c7;
                    cntls.vidimage.wb.darkreference[0][0] = 0;
                    cntls.vidimage.wb.gamma[0][0] = 1000;
                    cntls.ccintorgb[1][1] = 1.3198355436325073;
                    cntls.ccintorgb[1][2] = 0.33501580357551575;
                    cntls.ccintorgb[1][3] = -0.4609500765800476;
                    cntls.ccintorgb[1][4] = 0.000000;
                    cntls.ccintorgb[2][1] = -0.5986432433128357;
                    cntls.ccintorgb[2][2] = 2.3194189071655273;
                    cntls.ccintorgb[2][3] = -0.9387124180793762;
                    cntls.ccintorgb[2][4] = 0.000000;
                    cntls.ccintorgb[3][1] = 0.24779418110847473;
                    cntls.ccintorgb[3][2] = -0.8989814519882202;
                    cntls.ccintorgb[3][3] = 1.947884202003479;
                    cntls.ccintorgb[3][4] = 0.000000;
                    cntls.saturation = 100;
                    break;
                case 7:
                    cntls.vidimage.cs.mode = 1;
                case 6:
                    cntls.vidimage.cs.order = 1;
                    cntls.vidimage.wb.mode = 3;
                    cntls.vidimage.wb.brightreference[0][0] = 0x28a;
                    cntls.vidimage.wb.brightreference[0][1] = 0x1ff;
                    cntls.vidimage.wb.brightreference[0][2] = 0x13c;
                    cntls.vidimage.wb.brighttarget[0][0] = 0x0f4;
                    cntls.vidimage.wb.brighttarget[0][1] = 0x12b;
                    cntls.vidimage.wb.brighttarget[0][2] = 0x106;
                    cntls.vidimage.wb.darkreference[0][0] = 0;
                    cntls.vidimage.wb.gamma[0][0] = 1000;
                    cntls.ccintorgb[1][1] = 1.3198355436325073;
                    cntls.ccintorgb[1][2] = 0.33501580357551575;
                    cntls.ccintorgb[1][3] = -0.4609500765800476;
                    cntls.ccintorgb[1][4] = 0.000000;
                    cntls.ccintorgb[2][1] = -0.5986432433128357;
                    cntls.ccintorgb[2][2] = 2.3194189071655273;
                    cntls.ccintorgb[2][3] = -0.9387124180793762;
                    cntls.ccintorgb[2][4] = 0.000000;
                    cntls.ccintorgb[3][1] = 0.24779418110847473;
                    cntls.ccintorgb[3][2] = -0.8989814519882202;
                    cntls.ccintorgb[3][3] = 1.947884202003479;
                    cntls.ccintorgb[3][4] = 0.000000;
                    cntls.saturation = 100;
                    break;
                // Any other index turns white balance off and uses an identity color matrix.
                default:
                    cntls.vidimage.cs.mode = 0;
                    cntls.vidimage.cs.order = 1;
                    cntls.vidimage.wb.mode = 0;
                    cntls.vidimage.wb.gamma[0][0] = 1000;
                    cntls.saturation = 100;
                    setIdentity(cntls.ccintorgb);
                    break;
            }
            // The color matrix is also copied to csintorgb only when white balance is on.
            // Otherwise csintorgb is left as the caller gave it.
            if (cntls.vidimage.wb.mode != 0)
                LinearAlgebra.copy(cntls.ccintorgb, cntls.csintorgb);
            // replicate the first channel's settings to every channel
            for (int channel = 0; channel < 2; channel++) {
                // For channel 0 these lines spread element [0][0] of gamma and dark reference into
                // components 1 and 2. The bright arrays are copied per component, so each
                // component keeps its own value, and channel 1 gets copies of all of it.
                cntls.vidimage.wb.gamma[channel][0] = cntls.vidimage.wb.gamma[channel][1] =
                        cntls.vidimage.wb.gamma[channel][2] = cntls.vidimage.wb.gamma[0][0];
                cntls.vidimage.wb.darkreference[channel][0] = cntls.vidimage.wb.darkreference[channel][1] =
                        cntls.vidimage.wb.darkreference[channel][2] = cntls.vidimage.wb.darkreference[0][0];
                cntls.vidimage.wb.brighttarget[channel][0] = cntls.vidimage.wb.brighttarget[0][0];
                cntls.vidimage.wb.brighttarget[channel][1] = cntls.vidimage.wb.brighttarget[0][1];
                cntls.vidimage.wb.brighttarget[channel][2] = cntls.vidimage.wb.brighttarget[0][2];
                cntls.vidimage.wb.brightreference[channel][0] = cntls.vidimage.wb.brightreference[0][0];
                cntls.vidimage.wb.brightreference[channel][1] = cntls.vidimage.wb.brightreference[0][1];
                cntls.vidimage.wb.brightreference[channel][2] = cntls.vidimage.wb.brightreference[0][2];
            }
            // Every triplet that exists produces parameters, even when the index falls into the
            // default branch.
            return true;
        }
    }
}
