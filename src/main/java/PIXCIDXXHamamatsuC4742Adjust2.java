import java.awt.BorderLayout;
import java.awt.GridBagLayout;
import java.awt.GridBagConstraints;

class PIXCIDXXHamamatsuC4742Adjust2 extends XCAPCaptureAdjust2
        implements MuiInputee
{
    PIXCIDXXHamamatsuC4742State adjstate = null;

        // global state
    HamamatsuC4742Control pan_camctrl;

        // MUI
    MuiDoxInput dox_mode;
    MuiCard card, card0;

    public PIXCIDXXHamamatsuC4742Adjust2(MuiFrame frame, Kpxlib kpxlib,
            VideoImageObj pixcimg, ImageVorkerVideo vorker,
            int options, int submodel, String title)
    {
        super(frame, kpxlib, pixcimg, vorker, true, options);

        // Setting bit 0 of options, or having no saved camera state for this unit, replaces the
        // saved state with a fresh one. Bit 2 does the same for the serial parameters, and a fresh
        // adjust state is used when bit 0 is set or none is saved. getUnitID() indexes arrays of
        // length 16.
        if ((options & 1) != 0 || PIXCIDXXHamamatsuC4742Parms.keeper.camstate[getUnitID()] == null)
            PIXCIDXXHamamatsuC4742Parms.keeper.camstate[getUnitID()] = new HamamatsuC4742State();

            // our state -- get from params to init
        if ((options & 1) == 0 && PIXCIDXXHamamatsuC4742Parms.keeper.adjstate[getUnitID()] != null)
            captadjparms = adjstate = (PIXCIDXXHamamatsuC4742State)
                    PIXCIDXXHamamatsuC4742Parms.keeper.adjstate[getUnitID()].clone();
        else
            captadjparms = adjstate = new PIXCIDXXHamamatsuC4742State();

            // serial parms -- get from params
        if ((options & 4) != 0 || PIXCIDXXHamamatsuC4742Parms.keeper.rs232parm[getUnitID()] == null)
            PIXCIDXXHamamatsuC4742Parms.keeper.rs232parm[getUnitID()] = new RS232SerialControlParms();

        // Work on a clone so that edits reach keeper only when dispose() writes them back. The
        // serial parameters are passed as the saved object itself.
        camstate = (HamamatsuC4742State)
                PIXCIDXXHamamatsuC4742Parms.keeper.camstate[getUnitID()].clone();
        camctrl = pan_camctrl = new HamamatsuC4742Control(this,
                (HamamatsuC4742State) camstate,
                PIXCIDXXHamamatsuC4742Parms.keeper.rs232parm[getUnitID()], (options & 0x40) != 0 ? CameraControlPanel.NOSHOWANDTELL : 0);

// _________________________ Trigger ______________________________

    MoiFrases frases = new MoiFrases(getClass());

        dox_mode = new MuiDoxInput(this, new RefIntVar(adjstate.trigmode), -1,
                true, 131072);
        dox_mode.add(frases, "Single Shot", 's', true);
        dox_mode.add(frases, "Continuous", 'c', true);
        dox_mode.fixVar();
        dox_mode.setTip(frases, "In receptor modes where initiation of each exposure "
                + "is controlled externally (to the receptor), whether the imaging board is to "
                + "continuously generate periodic exposure pulses.");

        // Loads widget values into adjstate before the camera state decides which widgets are
        // enabled.
        getMuiInput(null); // get MUI values to internal data
        setMuiDisable(camstate);            // enable/disable per camera state

// _________________________ Trigger ______________________________

    MuiBoxN box_trig = new MuiBoxN(frases, "Trigger", new GridBagLayout(),
            3407872);

// _________________________ RES ______________________________

    MuiBoxN box_res = new MuiBoxN(frases, "Resolution", new GridBagLayout(),
            3407872);

        AwtX.gridBagAdd(box_res, 0, -1,
                1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL,
                btn_aoiall, MuiStyle.getScaledVerticalInsets() );

        AwtX.gridBagAdd(box_res, 0, -1,
                1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL,
                btn_aoisub);

// _________________________ Right Panel ______________________________

    card0 = new MuiCard(393216);
    card0.addCard(frases, "Buf", "Capt Buf", box_bufs);
    card0.addCard(frases, "Res", "Capt Res", box_res);

    card = new MuiCard(1310720);
    card.addCard(frases, "Capt", new MuiBox1(frases, "Capture", new MuiBorderPanel
            (null, null, card0, null, box_live)));
    card.addCard(frases, "Preset", pan_saved);

// _________________________ Layout ___________________________

        swingSetLayout(new BorderLayout());
        swingAdd("Center", new MuiBox1(title, pan_camctrl));
        // Titled with the board name when there is no image, otherwise with the model configured
        // for the image's unit.
        swingAdd("West", new MuiBox1(pixcimg == null ? kpxlib.getBoardName()
                : kpxlib.modelName(kpxlib.getConfModel(pixcimg.getUnitID()), true),
                card));

        // Hooks are installed only after the panel is laid out and shown.
        pack();
        setVisible(true);

        super.setHooks();
    }


        /**
         * Adjustment panel is being discarded.
         * <p>
         * dispose() first saves the adjustment state within our PIXCIDXXHamamatsuC4742Parms instance,
         * then calls super.dispose().
         */
    public void dispose()
    {
        // Saves state before pan_camctrl.dispose(), while the control can still report it.
        if (pan_camctrl != null)
        {
            // If the control's state is not a HamamatsuC4742State, the previously saved camera
            // state is kept and the serial and adjust state are still saved.
            try {
                PIXCIDXXHamamatsuC4742Parms.keeper.camstate[getUnitID()]
                        = (HamamatsuC4742State) pan_camctrl.getCameraState();
            }
            catch (ClassCastException cce) {
            }
            PIXCIDXXHamamatsuC4742Parms.keeper.rs232parm[getUnitID()]
                    = (RS232SerialControlParms) pan_camctrl.getRS232Parms();
            // Saved as a clone so that later changes to adjstate do not alter the saved copy.
            PIXCIDXXHamamatsuC4742Parms.keeper.adjstate[getUnitID()]
                    = (PIXCIDXXHamamatsuC4742State) adjstate.clone();
        }
        if (pan_camctrl != null)
            pan_camctrl.dispose();

        super.dispose();
    }

// ================================================================

    public static int getAdjustPanelType() { return TYPECAMERACUSTOM; }


// ================================================================

        /**
         * Override. Passes the update on to updateFromMui().
         */
    protected void updateFromCamera(Object data)
    {
        super.updateFromMui(data);

    }

// ================================================================

        /**
         * Read MUI inputs into our state.
         * <br>
         * Internal use: We DO NOT set camstate !
         */
    void getMuiInput(Object src)
    {
        // Our own field is read first, then the superclass reads its fields.
        adjstate.trigmode = dox_mode.getTheVar().get();

        super.getMuiInput(src);
    }

// ================================================================

        /**
         * Apply our internal state to MUI inputs.
         * Inverse of getMuiInput().
         * <br>
         * Internal use: We DO NOT set camstate !
         */
    void setMuiInput()
    {
        dox_mode.updateVar(adjstate.trigmode);


        super.setMuiInput();
    }


// ================================================================

    // CLASS -specific

        /**
         * Enable/Disable own sensitive MUI's per camera state.
         * @param camstate current camera state info
         */
    void setMuiDisable(CameraState camstate,
            Jxcformat xcform, Jpxcamcard xcctrl, Jpxvidmode vidmode)
    {
HamamatsuC4742State hst = (HamamatsuC4742State) camstate;

        boolean offlin = pan_camctrl.isChannelOpenOrOffline();

        // The mode can be changed only while the channel is open or offline.
        dox_mode.setActive(offlin, 0); // mode only while channel open or offline

        super.setMuiDisable(camstate, xcform, xcctrl, vidmode);
    }

        /**
         * Set constraints for own MUI's per camera state.
         * Nothing to constrain for this camera.
         *
         * @param camstate current camera state info
         */
    void setConstraints(CameraState camstate,
            Jxcformat xcform, Jpxcamcard xcctrl, Jpxvidmode vidmode)
    {
    }

        /**
         * Effect camera-derived format and MUI configuration from current adjust settings.
         * <br>
         * 1. Set widgets from camera state,
         * 2. Set format from camera state.
         */
    void formatToCameraAndWidgets(
            CameraState camstate,
            Jxcformat xcform, Jpxcamcard xcctrl,
            Jpxvidmode vidmode, Jpxvidparm vidparm)
    {
        HamamatsuC4742State hst = (HamamatsuC4742State) camstate;

        // The widgets are set before the format, which is derived from the camera state alone.
        camcardToWidgets(hst, xcform, xcctrl);
        camcardToFormat(hst, xcform, xcctrl);
    }

        /**
         * Effect widget selections and adjust settings as per current camera settings.
         * Nothing to do for this camera.
         */
    void cameraToFormatAndWidgets(
            CameraState camstate,
            Jxcformat xcform, Jpxcamcard xcctrl,
            Jpxvidmode vidmode, Jpxvidparm vidparm)
    {
    }

        /**
         * Effect camera-derived format and MUI configuration from current widget selections.
         * <br>
         * 1. Set camera state from widgets,
         * 2. Set format from camera state.
         */
    void widgetsToCameraAndFormat(CameraState camstate,
            Jxcformat xcform, Jpxcamcard xcctrl,
            Jpxvidmode vidmode, Jpxvidparm vidparm, Object data)
    {
        HamamatsuC4742State hst = (HamamatsuC4742State) camstate;

        // Camera state must be updated from the widgets before the format is derived from it.
        widgetsToCamcard(hst, xcform, xcctrl, data);
        camcardToFormat(hst, xcform, xcctrl);
    }


    // Set capture format from camera state
    private void camcardToFormat(HamamatsuC4742State state,
            Jxcformat xcform, Jpxcamcard xcctrl)
    {
        xcform.pxform.periodic = 1;

        // Any width other than 1024, including an unset one, gives the 1280 x 1024 frame.
        if ( (state).scanHorizontalArea == 1024 ) {
            xcform.pxform.xdim = 1024;
            xcform.pxform.ydim = 1024;
        } else {
            xcform.pxform.xdim = 1280;
            xcform.pxform.ydim = 1024;
        }

        // Only binning 2, 4 or 8 shrinks the frame. For example, 1280 x 1024 at binning 4 gives
        // 320 x 256. Both sizes divide evenly by 8, so no pixels are lost. Any other value leaves
        // full size.
        if( (state).binning == 2 ) {
            xcform.pxform.xdim /= 2;
            xcform.pxform.ydim /= 2;
        }
        if( (state).binning == 4 ) {
            xcform.pxform.xdim /= 4;
            xcform.pxform.ydim /= 4;
        }
        if( (state).binning == 8 ) {
            xcform.pxform.xdim /= 8;
            xcform.pxform.ydim /= 8;
        }

        // Only the first pixel component is set.
        xcform.pxform.pixbits[0] = state.bitdepth;

            // more than 8 bits per pixel
        xcform.zmemcfg = 0;
        // Only 10 and 12 bits select the wider memory layout. Every other depth leaves 0.
        if (state.bitdepth == 12 || state.bitdepth == 10)
            xcform.zmemcfg = 2049;
    }


    private void camcardToWidgets
            (HamamatsuC4742State state, Jxcformat xcform, Jpxcamcard xcctrl)
    {
    }


    private void widgetsToCamcard
            (HamamatsuC4742State state, Jxcformat xcform, Jpxcamcard xcctrl, Object data)
    {
    }

// ===================================================================

        // MuiInputee
        /**
         * Process MUI button or item event.
         */
    public void muiAction(Object input, Object arg, Object extra)
    {
        // Only MUI inputs refresh adjstate. Other sources go straight to the superclass.
        if (input instanceof MuiInput)
            getMuiInput(input); // get MUI values to internal data

        super.muiAction1(input, arg);

    }
}
