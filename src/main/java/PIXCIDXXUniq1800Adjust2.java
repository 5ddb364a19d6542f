/*
 * Builds a capture-adjustment dialog for one camera family and keeps three views of the settings
 * consistent: the widgets, the working adjustment state `adjstate`, and the board's format
 * registers (`PRINC`, `prin`, `exsync`) together with the video-format fields. Per-unit camera,
 * adjustment, RS-232 and white-balance state live in arrays in `PIXCIDXXUniq1800Parms.keeper`
 * indexed by `getUnitID()`. The constructor seeds or clones them and `dispose` writes them back.
 * The overridden hooks mostly do their own conversion and then defer to the superclass. Inside
 * them, `ratecalc` encodes exposure and frame period as line counts with a divider, `setexp`
 * decodes them, and `framemode` derives field periodicity from the trigger bits.
 */
import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

/**
 * Adjustment panel whose trigger, exposure and frame-rate settings depend on the camera mode held
 * in the cloned camera state and on the submodel code passed in.
 */
class PIXCIDXXUniq1800Adjust2
        extends XCAPCaptureAdjustPanel
        implements MuiInputee
{
    /**
     * Working copy of the timing and trigger settings; the constructor points `captadjparms` at
     * the same object, so the superclass sees every change made here.
     */
    PIXCIDXXUniq1800State adjstate = null;

    /**
     * Camera control panel, also assigned to `camctrl`; `dispose` reads the camera state and
     * RS-232 parameters back from it before disposing it.
     */
    CameraControlRS232 pan_camctrl;

    // Interface widgets
    MuiListInput lst_cammode;
    String camtitle;
    /**
     * Submodel code chosen by the caller; it selects timing constants in the constructor and pixel
     * geometry in `cameraToFormatAndWidgets`, and any code outside the six handled cases makes the
     * constructor throw.
     */
    int submodel;
    MuiNumInput ni_exposure;
    MuiNumInput ni_framerate;
    /**
     * Bound, like `ni_framerate`, to `adjstate.framerate`; `flp_framerate` shows only one of the
     * two at a time.
     */
    MuiNumInput ni_trigerate;
    MuiListInput lst_triggerinput;
    MuiDoxInput dox_mode;
    /**
     * Holds `ni_framerate` under key `'f'` and `ni_trigerate` under key `'t'`; `setMuiDisable`
     * picks the key from the trigger input.
     */
    MuiFlip flp_framerate;
    /**
     * Outer tab set (Capt, Preset, optionally Color); `setMuiDisable` selects it by the name
     * "Capt", so renaming a tab breaks that jump.
     */
    MuiCard card;
    /**
     * Inner tab set inside the Capture tab (Buf, Res, Trig); `setMuiDisable` selects "Trig" by
     * name.
     */
    MuiCard card0;

    public PIXCIDXXUniq1800Adjust2(
        MuiFrame parent,
        Kpxlib pxlib,
        VideoImageObj obj,
        ImageVorkerVideo iv,
        int adjflags,
        int submodel,
        String camtitle )
    {
        // The superclass is built first so that `getUnitID()`, used to index every keeper array
        // below, is available.
        super(parent, pxlib, obj, iv, true, adjflags);

        this.camtitle = camtitle;
        this.submodel = submodel;

        // Bit 0 of `adjflags` forces a fresh camera state; otherwise one is created only when no
        // state was saved for this unit yet.
        if (((adjflags & 1) != 0) ||
            (PIXCIDXXUniq1800Parms.keeper.camstate[getUnitID()] == null))
        {
            PIXCIDXXUniq1800Parms.keeper.camstate[getUnitID()] =
                new Uniq600CLState();
        }

        if (((adjflags & 1) != 0) ||
            (PIXCIDXXUniq1800Parms.keeper.adjstate[getUnitID()] == null))
        {
            // A new adjustment state with bit 0 set or when none is saved; both fields then name
            // this one object.
            captadjparms = adjstate = new PIXCIDXXUniq1800State();
        } else {
            // Otherwise the panel edits a clone of the saved adjustment state, and `dispose` later
            // stores a clone of it back.
            captadjparms = adjstate =
                (PIXCIDXXUniq1800State)
                PIXCIDXXUniq1800Parms.keeper.adjstate[getUnitID()].clone();
        }

        // Bit 2 (value 4) of `adjflags` resets the RS-232 parameters for this unit.
        if (((adjflags & 4) != 0) ||
            (PIXCIDXXUniq1800Parms.keeper.rs232parm[getUnitID()] == null))
        {
            PIXCIDXXUniq1800Parms.keeper.rs232parm[getUnitID()] =
                new RS232SerialControlParms();
        }

        camstate =
            (Uniq600CLState)PIXCIDXXUniq1800Parms.keeper.camstate[getUnitID()].clone();     // Work on a copy

        // Each supported submodel sets its line time in seconds, the minimum read-out line count
        // and the camera clock, then builds the camera control panel. For example, 6.356e-05 s is
        // about 63.56 µs per line. Bit 0x40 of `adjflags` passes `NOSHOWANDTELL` to that panel.
        switch (submodel)
        {
            case 4898:
            case 4907:
                adjstate.maxframerate = 30;
                adjstate.linetime = 6.356066865823429e-05;
                adjstate.minrnl = 1046;
                adjstate.camclock = 27e6;
                camctrl = pan_camctrl =
                    new Uniq600CLControl(this,
                      (Uniq600CLState)camstate,
                      PIXCIDXXUniq1800Parms.keeper.rs232parm[getUnitID()],
                      camtitle, cameraName(submodel),null, (adjflags & 0x40) != 0 ? CameraControlPanel.NOSHOWANDTELL : 0);
                break;
            case 4901:
            case 4905:
                adjstate.maxframerate = 30;
                adjstate.linetime = 3.188063888800331e-05;
                adjstate.minrnl = 1046;
                adjstate.camclock = 50e6;
                camctrl = pan_camctrl =
                    new Uniq600CLControl(this,
                    (Uniq600CLState)camstate,
                    PIXCIDXXUniq1800Parms.keeper.rs232parm[getUnitID()],
                    camtitle, cameraName(submodel),null, (adjflags & 0x40) != 0 ? CameraControlPanel.NOSHOWANDTELL : 0);
                break;
            case 4904:
            case 4906:
                adjstate.maxframerate = 30;
                adjstate.linetime = 6.356066865823429e-05;
                adjstate.minrnl = 1046;
                adjstate.camclock = 27e6;
                camctrl = pan_camctrl =
                    new Uniq600CLControl(this,
                    (Uniq600CLState)camstate,
                    PIXCIDXXUniq1800Parms.keeper.rs232parm[getUnitID()],
                    camtitle, cameraName(submodel),null, (adjflags & 0x40) != 0 ? CameraControlPanel.NOSHOWANDTELL : 0);
                break;
            // An unsupported submodel disposes the half-built dialog and throws. `pan_camctrl` is
            // still null here, so `dispose` skips saving any state back to the keeper.
            default:
                dispose();
                throw new IllegalArgumentException();
        }

        // Phrase source keyed on this class, shared by every widget label and tip below.
        MoiFrases mf = new MoiFrases(this.getClass());;
        // *******************************************************************
        // Main Views
        // *******************************************************************

        lst_cammode =
            new MuiListInput(
            this,
            new RefIntVar(((Uniq600CLState)camstate).mode),
            mf,
                        "Camera Mode",
                        MuiStyle1.intWidth,
                        true,
                        32);
        // The item characters `'n'`, `'a'` and `'p'` are the values stored in the camera state's
        // mode, which `setMuiDisable`, `setexp` and `ratecalc` compare against.
        lst_cammode.addItem(mf, "Normal", 'n');
        lst_cammode.addItem(mf, "Async.", 'a');
        lst_cammode.addItem(mf, "Pulse Width", 'p');
        lst_cammode.fixVar();
        
        lst_cammode.setTip(mf, "Camera's operating mode; a duplicate of the camera's Mode control for convenience. See the Uniq camera's manual for more information.");

        // Single Shot or Continuous
        dox_mode = new MuiDoxInput(this,
                    new RefIntVar(adjstate.trigmode),
                    -1, true, 131072);
        // `'s'` and `'c'` become `adjstate.trigmode`, which `widgetsToCameraAndFormat` turns into
        // bit 2 of `PRINC`.
        dox_mode.add(mf, "Single Shot", 's', true);
        dox_mode.add(mf, "Continuous", 'c', true);
        dox_mode.fixVar();
        
        dox_mode.setTip(mf, "In camera modes where initiation of each exposure is controlled externally (to the camera), whether the imaging board is to continuously generate periodic exposure pulses.");

        // Trigger Input
        // in Async or Pulse Width camera modes, how each single exposure is to be triggered
        lst_triggerinput = new MuiListInput(
        this,
        new RefIntVar(adjstate.triginput),
        mf,
                        "Trigger Input",
                        MuiStyle1.intWidth,
                        true,
                        32);
        // `'n'`, `'+'`, `'-'` and `'b'` become `adjstate.triginput`, which the switch in
        // `widgetsToCameraAndFormat` maps onto bits 0, 1 and 0x10 of `PRINC`.
        lst_triggerinput.addItem(mf, "None", 'n');
        lst_triggerinput.addItem(mf, "Rising Edge", '+');
        lst_triggerinput.addItem(mf, "Falling Edge", '-');
        lst_triggerinput.addItem(mf, "Snap Button", "Button", 'b');
        lst_triggerinput.fixVar();
        
        lst_triggerinput.setTip(mf, "In camera modes where initiation of each exposure is controlled externally (to the camera), how each single exposure is to be triggered: None (for use with Continuous), the rising edge of an external trigger, the falling edge of an external trigger, or by clicking Snap.");

        // Controlled Exposure
        // in Pulse Width camera mode, the duration of each exposure pulse
        ni_exposure = new MuiNumInput(
        this,
                        mf, // Frases
                        "Controlled Exposure", // Frase
                        null, // Units are provided by MoiStrDbl below
                        new RefDblVar(adjstate.exposure), // Value
                        new MoiConstraintDblTime(
                        1*(adjstate.linetime*1e3),      // Minimum exposure
                        Math.pow(2,16)*Math.pow(2,7)*( adjstate.linetime*1e3 ) ),   // Maximum exposure
                        new MoiStrDblTime(
                        'f',
                        3,
                        MuiStyle1.intWidth,
                        7,
                        2,
                        2), // Formatter
                        new MoiIncDecDbl(1), // Inc/Dec Amount
                        MuiStyle1.intWidth, // Width
                        -1069481952); // Alignment
                        
        // The initial range above runs from one line time to 2^16·2^7 line times, in milliseconds.
        // At 6.356e-05 s per line that is about 0.0636 ms to about 533,000 ms. `setConstraints`
        // replaces this range later.
        ni_exposure.setTip(mf, "In camera modes where the duration of each exposure is controlled externally (to the camera) and by the imaging board, the duration of the exposure pulses.");

        // Controlled Frame Rate
        // in camera mode where the initiation of each exposure is controlled externally (to the camera) and continuously generated by the imaging board, the rate (period) of the exposures
        ni_framerate = new MuiNumInput(
        this,
                        mf, // Frases
                        "Controlled Frame Rate", // Frase
                        null, // Units are provided by MoiStrDbl below
                        new RefDblVar(adjstate.framerate), // Value
                        new MoiConstraintDblFreq(
                        0.005,      // Minimum rate
                        15.0),   // Maximum rate
                        new MoiStrDblFreq(
                        'f',
                        3,
                        MuiStyle1.intWidth,
                        786438,
                        262144,
                        262144), // Formatter
                        new MoiIncDecDbl(1), // Inc/Dec Amount
                        MuiStyle1.intWidth, // Width
                        -1069481952); // Alignment
                        
        // The initial 0.005–15 Hz range is replaced in `setConstraints` by an upper bound of
        // `adjstate.maxframerate`.
        ni_framerate.setTip(mf, "In camera modes where the initiation of each exposure is controlled externally (to the camera) and where the imaging board is generating periodic exposure pulses, the period, or rate, of the exposure pulses.");

        // Min. Re-Trigger Period
        // in camera mode where the initiation of each exposure is controlled externally (to the camera), the minimum duration of time after a trigger during which the trigger is ignored
        ni_trigerate = new MuiNumInput(
        this,
                        mf, // Frases
                        "Min. Retrigger Period", // Frase
                        null, // Units are provided by MoiStrDbl below
                        new RefDblVar(adjstate.framerate), // Value
                        new MoiConstraintDblFreq(
                        0.005,      // Minimum rate
                        15.0),   // Maximum rate
                        new MoiStrDblFreq(
                        'f',
                        3,
                        MuiStyle1.intWidth,
                        786528,
                        64,
                        262144), // Formatter
                        new MoiIncDecDbl(0.1), // Inc/Dec Amount
                        MuiStyle1.intWidth, // Width
                        -1069481952); // Alignment
        
        // Because this input shares `adjstate.framerate`, both inputs receive the same constraints
        // and the same value in `setMuiInput`.
        ni_trigerate.setTip(mf, "The minimum period after application of one trigger during which any additional triggers are ignored.");

        /***********************  WHITE BALANCE PANEL *********************/
        if (isColor(submodel))
        {
            // Only color submodels (4901, 4906, 4907) get a white-balance panel. Options 513 is
            // 0x200|1, and bit 0x200 makes `enumModeParms` skip its Bayer-pattern presets.
            pan_whitebalance2 =
                new WhiteBalance2Panel(
                this,
                null,
                pxlib,
                obj,
                iv,
                PIXCIDXXUniq1800Parms.keeper.wbparm[getUnitID()],
                513);
            // These add the sharpen and Bayer-algorithm widgets that the Resolution box includes
            // only when they are non-null.
            addBayerSharpenWidget(mf);
            addBayerAlgWidget(mf);
        }

        flp_framerate = new MuiFlip();
        flp_framerate.addFlip('f', ni_framerate);
        flp_framerate.addFlip('t', ni_trigerate);

        // Copies every widget value into `adjstate` (a null widget means all) before the activity
        // states are computed.
        getMuiInput(null);
        setMuiDisable(camstate);

        // *******************************************************************

        MuiBoxN box0 = new MuiBoxN(mf, "Trigger", new GridBagLayout(), 3407872 );

        // The Trigger box stacks its controls in one column in this order, anchored to the east.
        AwtX.gridBagAdd(
                box0,
                0, -1,   // Column, Row
                1, 1,         // Columns, Rows
                GridBagConstraints.EAST,  // Anchor
                lst_cammode);

        AwtX.gridBagAdd(
                box0,
                0, -1,   // Column, Row
                1, 1,         // Columns, Rows
                GridBagConstraints.EAST,  // Anchor
                ni_exposure);

        AwtX.gridBagAdd(
                box0,
                0, -1,   // Column, Row
                1, 1,         // Columns, Rows
                GridBagConstraints.EAST,  // Anchor
                flp_framerate);

        AwtX.gridBagAdd(
                box0,
                0, -1,   // Column, Row
                1, 1,         // Columns, Rows
                GridBagConstraints.EAST,  // Anchor
                lst_triggerinput);

        AwtX.gridBagAdd(
                box0,
                0,-1,   // Column, Row
                1, 1,         // Columns, Rows
                GridBagConstraints.EAST,  // Anchor
                dox_mode,
                MuiStyle.getScaledVerticalInsets(50));

        MuiBoxN box1 = new MuiBoxN(mf, "Resolution", new GridBagLayout(), 3407872 );

        // Guarded because the sharpen and Bayer widgets may be absent, as for monochrome submodels
        // where the add calls above are skipped.
        if (ni_sharpen != null)
            AwtX.gridBagAdd(
                    box1,
                    0, -1,   // Column, Row
                    1, 1,         // Columns, Rows
                    GridBagConstraints.EAST,  // Anchor
                    ni_sharpen);
        if (lst_bayeralg != null)
            AwtX.gridBagAdd(
                    box1,
                    0, -1,   // Column, Row
                    1, 1,         // Columns, Rows
                    GridBagConstraints.EAST,  // Anchor
                    lst_bayeralg);

        // The AOI buttons fill the column width, unlike the widgets above them.
        AwtX.gridBagAdd(
            box1,
            0, -1,
            1, 1,
            GridBagConstraints.EAST,
            GridBagConstraints.HORIZONTAL,
            btn_aoiall, MuiStyle.getScaledVerticalInsets());

        AwtX.gridBagAdd(
            box1,
            0, -1,
            1, 1,
            GridBagConstraints.EAST,
            GridBagConstraints.HORIZONTAL,
            btn_aoisub);

        // The tab names "Capt" and "Trig" must stay in step with the `setCard` calls in
        // `setMuiDisable`.
        card0 = new MuiCard(393216);
        card0.addCard(mf, "Buf", "Capt Buf", box_bufs);

        card0.addCard(mf, "Res", "Capt Res", box1);
        card0.addCard(mf, "Trig", "Capt Trig", box0);

        card = new MuiCard(1310720);
        MuiBox1 box_capt = new MuiBox1(mf, "Capture", new MuiBorderPanel(null, null, card0, null, box_live));
        card.addCard(mf, "Capt", box_capt);
        card.addCard(mf, "Preset", pan_saved);
        // The Color tab exists only when the white-balance panel was created for a color submodel.
        if (pan_whitebalance2 != null)
            card.addCard(mf, "Color", new MuiBox1(mf, "Color & White Balance", pan_whitebalance2));

        // *******************************************************************

        swingSetLayout(new BorderLayout());
        // Titles the main area with the board name when there is no image object, otherwise with
        // the configured model name for that object's unit.
        swingAdd("Center", new MuiBox1(obj==null?pxlib.getBoardName():pxlib.modelName(pxlib.getConfModel(obj.getUnitID()),true), card));
        swingAdd("East", new MuiBox1(camtitle, pan_camctrl));

        // Layout is packed and shown before `setHooks` runs, so the hooks attach to a fully built
        // dialog.
        pack();
        setVisible(true);

        super.setHooks();
    }

    /**
     * Saves state back to the keeper for this unit, then releases the camera panel and the
     * superclass resources.
     */
    public void dispose()
    {

        // Save camera state, RS-232 parameters and adjustment state

        if (pan_camctrl != null)
        {
            // If the camera panel returns a state of another class, the cast fails and the
            // previously saved state is kept.
            try {
                PIXCIDXXUniq1800Parms.keeper.camstate[getUnitID()] =
                    (Uniq600CLState)pan_camctrl.getCameraState();
            } catch (ClassCastException e) {
                // ignore
            }
            // RS-232 parameters are written back only when their runtime class matches the class
            // already stored for this unit.
            if (pan_camctrl.getRS232Parms().getClass().getName().equals(
                PIXCIDXXUniq1800Parms.keeper.rs232parm[getUnitID()].getClass().getName()))
            {
                PIXCIDXXUniq1800Parms.keeper.rs232parm[getUnitID()] =
                    (RS232SerialControlParms)pan_camctrl.getRS232Parms();
            }
            // A clone is stored, so later edits to `adjstate` do not reach the saved copy.
            PIXCIDXXUniq1800Parms.keeper.adjstate[getUnitID()] =
                (PIXCIDXXUniq1800State)adjstate.clone();
        }

        // The camera panel is disposed only after its state and parameters have been read above.
        if (pan_camctrl != null)
            pan_camctrl.dispose();
        // White-balance parameters are saved whenever the panel exists, independent of the camera
        // panel check.
        if (pan_whitebalance2 != null)
            PIXCIDXXUniq1800Parms.keeper.wbparm[getUnitID()] =
            pan_whitebalance2.getParmsCopy();
        super.dispose();
    }

    // AdjustPanel Interface

    public static int getAdjustPanelType()
    {
        // Reports this panel as a custom camera-adjust type to whatever enumerates adjust panels.
        return TYPECAMERACUSTOM;
    }

    /**
     * Copies widget values into `adjstate`; `widget` names the input that changed, and null means
     * refresh everything.
     */
    void getMuiInput(Object widget)
    {
        // Update adjstate from input widgets...

        adjstate.triginput = lst_triggerinput.getTheVar().get();
        adjstate.trigmode = dox_mode.getTheVar().get();

        // Exposure and the trigger fields are read on every call, whichever widget changed.
        adjstate.exposure = ((RefDbl)ni_exposure.getTheVar()).get();
        if ((widget == null) || (widget == ni_framerate))
        {
            adjstate.framerate = ((RefDbl)ni_framerate.getTheVar()).get();
        }

        // With a null widget both frame-rate inputs are read, and this one runs last, so its value
        // is the one left in `adjstate.framerate`.
        if ((widget == null) || (widget == ni_trigerate))
        {
            adjstate.framerate = ((RefDbl)ni_trigerate.getTheVar()).get();
        }

        super.getMuiInput(widget);
    }

    /**
     * Pushes `adjstate` and the camera mode back into the widgets; the reverse of `getMuiInput`.
     */
    void setMuiInput()
    {
        ni_exposure.updateVar(adjstate.exposure);
        ni_framerate.updateVar(adjstate.framerate);
        ni_trigerate.updateVar(adjstate.framerate);
        lst_triggerinput.updateVar(adjstate.triginput);
        dox_mode.updateVar(adjstate.trigmode);

        lst_cammode.updateVar(((Uniq600CLState)camstate).mode);

        super.setMuiInput();
    }

    /**
     * Narrows the exposure and frequency inputs to the current timing and clamps `adjstate` to
     * match. For example, with `maxframerate` 15 a frame rate of 20 becomes 15, and an exposure
     * below one line time is raised to it.
     */
    void setConstraints(CameraState cs, Kpxvidstate vs)
    {

        Uniq600CLState camstate = (Uniq600CLState)cs;
        double minexp = 1*(adjstate.linetime*1e3);      // Minimum exposure ms
        // The upper bound is in units of `pixcistep`, which `cameraToFormatAndWidgets` sets equal
        // to `linetime`.
        double maxexp = Math.pow(2,16)*Math.pow(2,7)*( adjstate.pixcistep*1e3 );
        double minfreq = 0.005;
        double maxfreq = adjstate.maxframerate;

        ni_exposure.setConstraintsAndFix(new MoiConstraintDblTime(minexp,maxexp));
        ni_framerate.setConstraintsAndFix(new MoiConstraintDblFreq(minfreq,maxfreq));
        ni_trigerate.setConstraintsAndFix(new MoiConstraintDblFreq(minfreq,maxfreq));

        // Clamping keeps `adjstate` inside the same ranges the widgets now enforce.
        adjstate.exposure = Math.min(maxexp,Math.max(minexp,adjstate.exposure));
        adjstate.framerate = Math.min(maxfreq, Math.max(minfreq, adjstate.framerate));
    }

    /**
     * Sets widget activity from the camera mode and the trigger settings, then jumps to the
     * trigger tab if something just became active.
     */
    void setMuiDisable( CameraState cs, Kpxvidstate vs )
    {
        UniqClass0State camstate = (Uniq600CLState)cs;
        // The mode list is usable only while the camera panel reports its channel open or offline.
        lst_cammode.setActive( pan_camctrl.isChannelOpenOrOffline(), 0 );

        // Get the current activity states of controls whose activity is always
        // set; used below to determine if the user could have been looking at
        // a disabled control
        boolean dox_mode_wasactive = dox_mode.getActive();
        boolean lst_triggerinput_wasactive = lst_triggerinput.getActive();
        boolean ni_framerate_wasactive = ni_framerate.getActive();
        boolean ni_exposure_wasactive = ni_exposure.getActive();
        boolean ni_trigerate_wasactive = ni_trigerate.getActive();

        // Enable all Image Acquisition mode associated controls
        dox_mode.setActive((camstate.mode == 'a' || camstate.mode == 'p'), 0);
        lst_triggerinput.setActive((camstate.mode == 'a' || camstate.mode == 'p'), 0);
        // The frame rate applies only when the board generates pulses itself. For example, in mode
        // `'a'` with trigger input `'n'` and trigger mode `'c'` it is active; with input `'+'` it
        // is not.
        ni_framerate.setActive(((camstate.mode == 'a' || camstate.mode == 'p') && (adjstate.triginput == 'n' && adjstate.trigmode == 'c')), 0);
        // Exposure is set by the board's pulse width only in mode `'p'`.
        ni_exposure.setActive((camstate.mode == 'p'), 0);
        ni_trigerate.setActive((adjstate.triginput == '+' || adjstate.triginput == '-'), 0);
        // An edge trigger shows the retrigger period instead of the frame rate, because both
        // occupy the same slot.
        flp_framerate.setFlip( (adjstate.triginput == '+' || adjstate.triginput == '-') ? 't' : 'f');


        // If any control went from inactive to active, the user may have been looking at it while
        // it was disabled, so the Capture and Trig tabs are brought forward.
        if ((!dox_mode_wasactive && dox_mode.getActive())
        || (!lst_triggerinput_wasactive && lst_triggerinput.getActive())
        || (!ni_framerate_wasactive && ni_framerate.getActive())
        || (!ni_exposure_wasactive && ni_exposure.getActive())
        || (!ni_trigerate_wasactive && ni_trigerate.getActive()))
        {
            // The user could have been looking at an inactive setting
            try
            {
                // `card` and `card0` stay null until the constructor builds them, so the null test
                // covers any call made before that point.
                if (card != null && card0 != null)
                {
                    card.setCard("Capt");
                    card0.setCard("Trig");
                }
            }
            catch (IllegalArgumentException ia)
            {}
        }   // end if
        // Any `IllegalArgumentException` from `setCard` is swallowed, and the superclass still
        // gets its turn.
        super.setMuiDisable(cs,vs);
    }
    /**
     * Decodes the board format into `adjstate`: `setexp` first derives exposure and frame rate
     * from the registers, then the trigger bits set the input and mode.
     */
    void formatToCameraAndWidgets(CameraState cs, Kpxvidstate vs)
    {

        Uniq600CLState camstate = (Uniq600CLState)cs;
        // Calculate and write setting to controls here...
        setexp( (CameraState)camstate, vs);
        // Decodes bits 0, 1 and 4. Bit 0 is an edge trigger, bit 4 the falling edge and bit 1
        // continuous. Values with bits 0 and 1 both set (3, 19) decode as the edge trigger.
        switch (vs.xcdxxformat.PRINC & 0x13)
        {
        case 3:
        case 1:
            adjstate.triginput = '+';
            adjstate.trigmode = 's';
            break;
        case 19:
        case 17:
            adjstate.triginput = '-';
            adjstate.trigmode = 's';
            break;
        case 2:
        case 18:
            adjstate.triginput = 'n';
            adjstate.trigmode = 'c';
            break;
        case 0:
        case 16:
            adjstate.triginput = 'b';
            adjstate.trigmode = 's';
            break;
        }   // end switch

        // Field periodicity is recomputed from the just-decoded `trigmode` and the register bits.
        framemode(vs);

        super.formatToCameraAndWidgets(cs, vs);
    }

    /**
     * Applies the camera's mode and speed to the board format: it forces trigger bits for normal
     * mode, sets pixel geometry and timing per submodel, and then re-encodes exposure and rate.
     */
    void cameraToFormatAndWidgets(CameraState cs, Kpxvidstate vs)
    {
        Uniq600CLState camstate = (Uniq600CLState)cs;

        // Register counts are taken as one line time per step, so `setexp` and `ratecalc` convert
        // with `linetime`.
        adjstate.pixcistep = adjstate.linetime;

        vs.xcdxxformat.PRINC |= 4; //Always have this bit set

        // Normal mode has no external trigger, so it forces single shot with no input and clears
        // the edge, continuous and adjustable-rate bits (0x803).
        if (camstate.mode == 'n')
        {
            adjstate.trigmode = 's';
            adjstate.triginput = 'n';
            vs.xcdxxformat.PRINC &= ~0x803;
        }
        
        //Enforce use of default parameters for pixel dimensions
        vs.vidformat.pixelwidth[0]=1;
        vs.vidformat.pixelheight[0]=1;       
        vs.vidformat.pixelwidth[1]=1;
        vs.vidformat.pixelheight[1]=1;       
        
        //pixel parameters for UP1800DS / UC1800DS camera types
        if ((submodel == 4905)||(submodel == 4901))
        {
            vs.vidformat.yviddim[1] = 1034;
            vs.vidformat.is.hoffset = 41;
            vs.vidformat.is.voffset = 6;
            adjstate.maxframerate = 30;
            adjstate.minrnl = 1049;

            camstate.speed = 1;        
        }        
        
        //pixel/row parameters for UP1800, UC1800 and 12-bit camera types
        if( (submodel == 4904)||(submodel == 4906)||(submodel == 4898)||(submodel == 4907))
        {
            vs.vidformat.yviddim[1] = 1036;
            vs.vidformat.xviddim[1] = 1390;
            vs.vidformat.is.hoffset = 48;
            vs.vidformat.is.voffset = 10;
            adjstate.maxframerate = 15;
            adjstate.minrnl = 1049;
            adjstate.camclock = 26997840.172786176;
            
            if (camstate.speed!=1)//parameters for other speed settings
            {
                vs.vidformat.yviddim[1] = 518;
                vs.vidformat.xviddim[1] = 694;
                vs.vidformat.is.hoffset = 27;
                vs.vidformat.is.voffset = 10;
                adjstate.maxframerate = 30;
                adjstate.minrnl = 524;
                adjstate.camclock = 13500742.540839747;
            }  
        }
     
       //  pixel parameters for submodels 4885 and 4886
        if( (submodel == 4885)||(submodel == 4886))
        {           
            vs.vidformat.yviddim[1] = 494;
            vs.vidformat.is.voffset = 27;
            adjstate.maxframerate = 60;
            adjstate.minrnl = 521;
            
            if (camstate.speed!=1)
            {
                vs.vidformat.yviddim[1] = 252;
                vs.vidformat.is.voffset = 5;
                adjstate.maxframerate = 120;
                adjstate.minrnl = 258;
            }          
        }       
        // `setexp` must run before `ratecalc`, because it reads the current
        // `exsync`/`prin`/`PRINC` values that `ratecalc` then rewrites.
        setexp((CameraState)camstate, vs);
        ratecalc((CameraState)camstate, vs);
        framemode(vs);

        super.cameraToFormatAndWidgets(cs, vs);
    }

    /**
     * Rebuilds the trigger bits of the format from `adjstate`, reconciling inconsistent trigger
     * choices according to which widget changed.
     */
    void widgetsToCameraAndFormat(CameraState cs, Kpxvidstate vs, Object widget)
    {

        Uniq600CLState camstate = (Uniq600CLState)cs;
        // Update format from input widgets...

        vs.xcdxxformat.PRINC &= 0x20;
        vs.xcdxxformat.prin = 0;
        vs.xcdxxformat.PRINC |= 4;

        // Single shot with no trigger input cannot fire. If the input list caused this it becomes
        // continuous; otherwise the Snap button becomes the trigger.
        if (adjstate.trigmode == 's' && adjstate.triginput == 'n' )
        {
            if (widget == lst_triggerinput)
            {
                adjstate.trigmode = 'c';
            }
            else
            {
                adjstate.triginput = 'b';
            }
        }
        if (adjstate.trigmode == 'c')
            vs.xcdxxformat.PRINC |= 2;

        // Editing the exposure resets the frame rate to its maximum, so `ratecalc` settles on the
        // fastest rate that the exposure and `minrnl` allow.
        if ( widget == ni_exposure)
            adjstate.framerate = adjstate.maxframerate;

        // Choosing an edge or the Snap button as input forces single shot.
        if (widget == lst_triggerinput && pxlib != null)
        {
            if (adjstate.triginput != 'n')
                adjstate.trigmode = 's';
        }

        // Choosing continuous forces the trigger input to None.
        if (widget == dox_mode && pxlib != null)
            if (adjstate.trigmode == 'c')
                adjstate.triginput = 'n';

        // Input `'b'` clears bit 1, undoing a continuous bit set above. Both edges set bits 0 and
        // 1, and bit 0x10 selects the falling edge. Any other value leaves the bits unchanged.
        switch (adjstate.triginput)
        {
            case 'n':       
                vs.xcdxxformat.PRINC &= ~1;
                break;
            case 'b':
                vs.xcdxxformat.PRINC &= ~1;
                vs.xcdxxformat.PRINC &= ~2;
                break;
            case '+':
                
                vs.xcdxxformat.PRINC |= 2;
                vs.xcdxxformat.PRINC |= 1;
                vs.xcdxxformat.PRINC &= ~0x10;
                break;
            case '-':
                vs.xcdxxformat.PRINC |= 2;              
                vs.xcdxxformat.PRINC |= 1;
                vs.xcdxxformat.PRINC |= 0x10;
                break;
        }
        // The new trigger bits feed `ratecalc` and then `framemode`, which reads them.
        ratecalc((CameraState)camstate, vs);
        framemode(vs);
        super.widgetsToCameraAndFormat(cs, vs, widget);
    }

    /**
     * Encodes exposure and frame period as 16-bit line counts with a halving bit and a 3-bit
     * power-of-two divider. It also recomputes `adjstate.framerate` to the rate those counts
     * actually give.
     */
    private void ratecalc(CameraState cs, Kpxvidstate vs)
    {

        Uniq600CLState camstate = (Uniq600CLState)cs;
        // Clears the divider and halving bits and the low 16 bits of prin and exsync before they
        // are rewritten.
        vs.xcdxxformat.PRINC &= ~0x3c0;
        vs.xcdxxformat.prin &= ~(0xFFFF);
        vs.xcdxxformat.EXSYNC &= ~(0x0);
        vs.xcdxxformat.exsync &= ~(0xFFFF);

        // Outside the async and pulse-width modes both counts stay at one line and the divider
        // stays zero.
        double exlines=1, rnlines=1;
        int divval = 0;
        int base = 0;

        //forces adjustable rate controls for pulsewidth & async camera modes
        if(camstate.mode == 'p' || camstate.mode == 'a')
        {
            // Bit 0x800 marks board-controlled timing; `framemode` and `cameraToFormatAndWidgets`
            // test it.
            vs.xcdxxformat.PRINC |= 0x800;
            double exmsec = adjstate.exposure/1e3;// convert ms to sec
            // Exposure is at least one line. For example, 10 ms at 6.356e-05 s per line gives
            // about 157.3 lines.
            exlines = Math.max(adjstate.linetime, exmsec)/ adjstate.pixcistep;
            // The read lines fill the rest of the frame period but never drop below `minrnl`. At
            // 15 Hz the period is about 1048.8 lines, so 1048.8 − 157.3 = 891.5 is raised to 1049.
            rnlines = Math.max( (1/( (adjstate.pixcistep)*adjstate.framerate)) - exlines, adjstate.minrnl); // total lines - exposing lines
            // With the values above, 1 / ((1049 + 157.3) × 6.356e-05) gives about 13.04 Hz, so the
            // stored rate reflects the clamp.
            adjstate.framerate = 1 / ( (rnlines + exlines) * adjstate.pixcistep );

            // If either count exceeds 16 bits, both are halved once and the halving bit is set.
            // For example, 200000 exposure lines become 100000.
            if( ((int)exlines > 65535) | ((int)rnlines > 65535) )
            {
                base = 1;
                exlines = exlines /2;
                rnlines = rnlines /2;
            }

            // Further halving raises the divider until both counts fit. Continuing the example,
            // 100000 becomes 50000 with `divval` 1.
            while(divval <= 7 && ((int)exlines > 65535 || (int)rnlines > 65535))
            {
                exlines = exlines /2;
                rnlines = rnlines /2;
                divval++;
            }   // end while
            // After eight halvings the divider is capped at 7, the largest value its three bits
            // (0x380) hold, and the counts saturate at 65535.
            if(divval >= 8)
            {
                divval = 7;
                exlines = Math.min(exlines,65535);
                rnlines = Math.min(rnlines,65535);
            }   //end if
        }   //end if

        // use values calculated above
        rnlines = Math.max( rnlines, 1);
        exlines = Math.max( exlines, 1);
        // Counts above 32767 become negative as shorts, but `setexp` reads them back masked with
        // 0xFFFF.
        vs.xcdxxformat.exsync = (short)exlines;
        vs.xcdxxformat.prin = (short)rnlines;

        // `setexp` decodes these bits as count × step × 2^(div + base). In the example that is
        // 50000 × step × 2^2 = 200000 lines.
        vs.xcdxxformat.PRINC |= (divval<<7);
        vs.xcdxxformat.PRINC |= (base<<6);
        // The rate stored is the one recomputed above from the unscaled line counts.
        vs.vidformat.is.framerate = IntX.doubleToRatio( adjstate.framerate, 0x40000000, 0);
    }

    /**
     * Derives `adjstate.exposure` in ms (and, for board-timed modes, `adjstate.framerate`) from
     * the camera shutter settings or from the format registers.
     */
    private void setexp(CameraState cs, Kpxvidstate vs)
    {

        Uniq600CLState camstate = (Uniq600CLState)cs;
        if (camstate.mode != 'p' && camstate.mode != 'a')
        {
            // Speed 1 selects the first of the two shutter settings, any other speed the second.
            int NMexp = (camstate.speed == 1) ? camstate.NMNSshutter : camstate.NMDSshutter;

            // A shutter value of zero means one full frame. For example, `maxframerate` 30 gives
            // 1000/30 ≈ 33.33 ms; otherwise a value of 500 gives 2 ms.
            if( NMexp == 0)
                adjstate.exposure = (double)1000/(adjstate.maxframerate);
            else
            {
                adjstate.exposure = (double)1000/NMexp;         
            }
        }
        else {
            int exsync = vs.xcdxxformat.exsync & 0xFFFF;    /* exposing row length */
            int prin = vs.xcdxxformat.prin & 0xFFFF;        /* read row length */
            int div = (vs.xcdxxformat.PRINC & 0x380) >> 7;
            int base = (vs.xcdxxformat.PRINC & 0x40) >> 6;

            // Despite their names these hold seconds, namely count × line step × 2^div, with one
            // more doubling below when the halving bit is set.
            double exlines = exsync * adjstate.pixcistep * Math.pow( 2,div);
            double rnlines = prin * adjstate.pixcistep * Math.pow( 2,div);

            if (base == 1)
            {
                exlines = exsync * adjstate.pixcistep * Math.pow( 2,div + 1);
                rnlines = prin * adjstate.pixcistep * Math.pow( 2,div + 1);
            }

            // The frame rate is the reciprocal of the exposure time plus the read time.
            adjstate.framerate = 1 / ( ( (exlines) + (rnlines) ));
            adjstate.exposure = (double)20000/(double)300;

            // In async mode the camera's own async shutter sets the exposure; in pulse-width mode
            // the board's exposure count does, converted to ms.
            if( camstate.mode != 'p')
            {
                int AMexp = (camstate.speed == 1) ? camstate.AMNSshutter : camstate.AMDSshutter;

                if( AMexp == 0)
                    adjstate.exposure = (double)1000/(adjstate.maxframerate);
                else
                {
                    adjstate.exposure = (double)1000/AMexp;
                }
            }
            else
                adjstate.exposure = exlines * 1000;
        }
    }

    /**
     * Chooses `fieldperiodicity` from the edge, continuous and adjustable-rate bits of `PRINC`
     * together with `adjstate.trigmode`.
     */
    private void framemode(Kpxvidstate vs)
    {
        // Edge trigger with board timing gives 8 in continuous mode and 2 in single shot; for
        // example, `PRINC` & 0x801 = 0x801 with `'c'` gives 8.
        if( (vs.xcdxxformat.PRINC & 0x801) == 0x801 && (adjstate.trigmode == 'c') )
        {
            vs.vidformat.is.fieldperiodicity = 8; // continuous mode
        }
        else if( (vs.xcdxxformat.PRINC & 0x801) == 0x801 && (adjstate.trigmode == 's') )
        {
            vs.vidformat.is.fieldperiodicity = 2; // single shot
        }
        else if ( (vs.xcdxxformat.PRINC & 0x803) == 0x802 )
        {
            vs.vidformat.is.fieldperiodicity = 1;
        }
        else if ( (vs.xcdxxformat.PRINC & 0x803) == 0x800 )
        {
            vs.vidformat.is.fieldperiodicity = 4;
        }
        // When board timing (0x800) is off, the value is forced to 1 regardless of the cases
        // above.
        if( (vs.xcdxxformat.PRINC & 0x800) == 0)
            vs.vidformat.is.fieldperiodicity = 1;

    }

    // MuiInputee Interface

    /**
        Handles notification of user actions (mouse click,
        keystroke, etc.) on the Mui node <code>source</code>,
        which was constructed with this object as its
        requestor.
    */
    public void muiAction(Object source, Object param, Object extra)
    {
        // The mode list only mirrors the camera panel: its value is copied into that panel's list
        // and that panel's action handler is invoked, and the return skips the handling below.
        if ( source == lst_cammode )
        {
            if ( pan_camctrl instanceof Uniq600CLControl )
            {
                ((Uniq600CLControl)pan_camctrl).lst_cammode.updateVar(
                    lst_cammode.getTheVar().get());
                ((Uniq600CLControl)pan_camctrl).muiAction(
                    ((Uniq600CLControl)pan_camctrl).lst_cammode,null);
            }
            return;
        }
        // Other inputs first update `adjstate` for the changed widget, then the superclass handles
        // the action.
        if(source instanceof MuiInput)
            getMuiInput(source);

        super.muiAction1(source, param);
    }

    // internal utility functions
    private String cameraName(int type)
    {
        // Unknown codes yield an empty name; the constructor calls this only for codes it accepts.
        String camname = "";
        switch(type)
        {
            case 4898:
                camname = "UP1800-12Bit";
                break;
            case 4901:
                camname = "UC1800DS";
                break;
            case 4904:
                camname = "UP1800";
                break;
            case 4905:
                camname = "UP1800DS";
                break;
            case 4906:
                camname = "UC1800";
                break;
            case 4907:
                camname = "UC1800-12Bit";
                break;
             default:
                camname = "";

        }
        return camname;
    }
    private boolean isColor(int type)
    {
        // Only 4901, 4906 and 4907 are treated as color; every other code, including unknown ones,
        // is not.
        boolean iscolor = false;
        switch(type)
        {
            case 4898:
                iscolor = false;
                break;
            case 4901:
                iscolor = true;
                break;
            case 4904:
                iscolor = false;
                break;
            case 4905:
                iscolor = false;
                break;
            case 4906:
               iscolor = true;
                break;
            case 4907:
                iscolor = true;
                break;
             default:
                iscolor = false;
        }   //end switch
        return iscolor;
    }   //end isColor()

    /**
     * White-balance panel that fills presets for each mode, hue and white-balance combination of
     * this camera.
     */
    static class WhiteBalance2Panel
            extends PIXCIDXXWhiteBalance3Panel
    {
        private final PIXCIDXXUniq1800Adjust2 adjust;

        public WhiteBalance2Panel(
            PIXCIDXXUniq1800Adjust2 adjust,
            CameraControlPanel pan_camctrl,
            Kpxlib pxlib,
            VideoImageObj pvidobj,
            ImageVorkerVideo iv,
            PIXCIDXXWhiteBalanceParms wbparm,
            int options)
        {
            super(pan_camctrl, pxlib, pvidobj, iv, wbparm, options);
            this.adjust = adjust;
        }

        /**
         * Fills `wbc` for the preset index `camcfg` and returns false when `indexToTriplet`
         * reports -1. The triplet packs mode, hue and white balance one byte each; for example,
         * 0x010203 gives mode 1, hue 2, white balance 3.
         */
        protected boolean enumModeParms(int camcfg, PIXCIDXXWhiteBalanceParms.WBC wbc)
        {
            if (indexToTriplet(camcfg) == -1)
                return false;

            int mode = (indexToTriplet(camcfg)>>16)&0xFF;
            int hue = (indexToTriplet(camcfg)>>8)&0xFF;
            int whitebalance = (indexToTriplet(camcfg)>>0)&0xFF;
            wbc.vidimage = new Kpxvidimage();

            // set Bayer pattern using preset image parameters
            if ((options & 0x200) == 0)
            {
                // Bayer-pattern presets apply only without option bit 0x200; the adjust panel
                // passes 513, which has that bit set. White-balance values other than 0–4 leave
                // the pattern unset.
                switch (whitebalance)
                {
                    case 0:
                    {
                        wbc.vidimage.bp.arg[0] = 27;
                        break;
                    }
                    case 1:
                    {
                        wbc.vidimage.bp.arg[0] = 51;
                        break;
                    }
                    case 2:
                    {
                        wbc.vidimage.bp.arg[0] = 15;
                        break;
                    }
                    case 3:
                    {
                        wbc.vidimage.bp.arg[0] = 18;
                        break;
                    }
                    case 4:
                    {
                        wbc.vidimage.bp.arg[0] = 0;
                        break;
                    }
                }
            }

            // The index combines mode and hue. Odd cases 3, 5 and 7 load a color-correction matrix
            // with `cs.mode` 1; cases 2, 4 and 6 use `cs.mode` 0. Any other index sets only gamma
            // and the modes.
            switch (mode*_ncqmodes() + hue)
            {
                case 2:
                {
                    wbc.vidimage.wb.brightreference[0][0] = 512;
                    wbc.vidimage.wb.brightreference[0][1] = 585;
                    wbc.vidimage.wb.brightreference[0][2] = 583;
                    wbc.vidimage.wb.brighttarget[0][0] = 561;
                    wbc.vidimage.wb.brighttarget[0][1] = 561;
                    wbc.vidimage.wb.brighttarget[0][2] = 561;
                    wbc.vidimage.wb.darkreference[0][0] = 0;
                    wbc.vidimage.wb.gamma[0][0] = 1000;

                    wbc.vidimage.cs.mode = 0;
                    wbc.vidimage.cs.order = 1;
                    wbc.vidimage.wb.mode = 3;

                    break;
                }

                case 3:
                {
                    wbc.vidimage.wb.brightreference[0][0] = 498;
                    wbc.vidimage.wb.brightreference[0][1] = 574;
                    wbc.vidimage.wb.brightreference[0][2] = 557;
                    wbc.vidimage.wb.brighttarget[0][0] = 439;
                    wbc.vidimage.wb.brighttarget[0][1] = 538;
                    wbc.vidimage.wb.brighttarget[0][2] = 471;
                    wbc.vidimage.wb.darkreference[0][0] = 0;
                    wbc.vidimage.wb.gamma[0][0] = 1000;

                    wbc.ccintorgb[1][1] = 1.3198355436325073;
                    wbc.ccintorgb[1][2] = 0.33501580357551575;
                    wbc.ccintorgb[1][3] = -0.4609500765800476;
                    wbc.ccintorgb[1][4] = 0;
                    wbc.ccintorgb[2][1] = -0.5986432433128357;
                    wbc.ccintorgb[2][2] = 2.3194189071655273;
                    wbc.ccintorgb[2][3] = -0.9387124180793762;
                    wbc.ccintorgb[2][4] = 0;
                    wbc.ccintorgb[3][1] = 0.24779418110847473;
                    wbc.ccintorgb[3][2] = -0.8989814519882202;
                    wbc.ccintorgb[3][3] = 1.947884202003479;
                    wbc.ccintorgb[3][4] = 0;


                    wbc.vidimage.cs.mode = 1;
                    wbc.vidimage.cs.order = 1;
                    wbc.vidimage.wb.mode = 3;
                    break;
                }

                case 4:
                {
                    wbc.vidimage.wb.brightreference[0][0] = 309;
                    wbc.vidimage.wb.brightreference[0][1] = 400;
                    wbc.vidimage.wb.brightreference[0][2] = 334;
                    wbc.vidimage.wb.brighttarget[0][0] = 348;
                    wbc.vidimage.wb.brighttarget[0][1] = 348;
                    wbc.vidimage.wb.brighttarget[0][2] = 348;
                    wbc.vidimage.wb.darkreference[0][0] = 0;
                    wbc.vidimage.wb.gamma[0][0] = 1000;

                    wbc.vidimage.cs.mode = 0;
                    wbc.vidimage.cs.order = 1;
                    wbc.vidimage.wb.mode = 3;
                    break;
                }

                case 5:
                {
                    wbc.vidimage.wb.brightreference[0][0] = 444;
                    wbc.vidimage.wb.brightreference[0][1] = 536;
                    wbc.vidimage.wb.brightreference[0][2] = 507;
                    wbc.vidimage.wb.brighttarget[0][0] = 416;
                    wbc.vidimage.wb.brighttarget[0][1] = 470;
                    wbc.vidimage.wb.brighttarget[0][2] = 455;
                    wbc.vidimage.wb.darkreference[0][0] = 0;
                    wbc.vidimage.wb.gamma[0][0] = 1000;

                    wbc.ccintorgb[1][1] = 1.3198355436325073;
                    wbc.ccintorgb[1][2] = 0.33501580357551575;
                    wbc.ccintorgb[1][3] = -0.4609500765800476;
                    wbc.ccintorgb[1][4] = 0;
                    wbc.ccintorgb[2][1] = -0.5986432433128357;
                    wbc.ccintorgb[2][2] = 2.3194189071655273;
                    wbc.ccintorgb[2][3] = -0.9387124180793762;
                    wbc.ccintorgb[2][4] = 0;
                    wbc.ccintorgb[3][1] = 0.24779418110847473;
                    wbc.ccintorgb[3][2] = -0.8989814519882202;
                    wbc.ccintorgb[3][3] = 1.947884202003479;
                    wbc.ccintorgb[3][4] = 0;

                    wbc.vidimage.cs.mode = 1;
                    wbc.vidimage.cs.order = 1;
                    wbc.vidimage.wb.mode = 3;
                    break;
                }

                case 6:
                {
                    wbc.vidimage.wb.brightreference[0][0] = 657;
                    wbc.vidimage.wb.brightreference[0][1] = 517;
                    wbc.vidimage.wb.brightreference[0][2] = 322;
                    wbc.vidimage.wb.brighttarget[0][0] = 499;
                    wbc.vidimage.wb.brighttarget[0][1] = 499;
                    wbc.vidimage.wb.brighttarget[0][2] = 499;
                    wbc.vidimage.wb.darkreference[0][0] = 0;
                    wbc.vidimage.wb.gamma[0][0] = 1000;

                    wbc.vidimage.cs.mode = 0;
                    wbc.vidimage.cs.order = 1;
                    wbc.vidimage.wb.mode = 3;
                    break;
                }

                case 7:
                {
                    wbc.vidimage.wb.brightreference[0][0] = 650;
                    wbc.vidimage.wb.brightreference[0][1] = 511;
                    wbc.vidimage.wb.brightreference[0][2] = 316;
                    wbc.vidimage.wb.brighttarget[0][0] = 244;
                    wbc.vidimage.wb.brighttarget[0][1] = 299;
                    wbc.vidimage.wb.brighttarget[0][2] = 262;
                    wbc.vidimage.wb.darkreference[0][0] = 0;
                    wbc.vidimage.wb.gamma[0][0] = 1000;

                    wbc.ccintorgb[1][1] = 1.3198355436325073;
                    wbc.ccintorgb[1][2] = 0.33501580357551575;
                    wbc.ccintorgb[1][3] = -0.4609500765800476;
                    wbc.ccintorgb[1][4] = 0;
                    wbc.ccintorgb[2][1] = -0.5986432433128357;
                    wbc.ccintorgb[2][2] = 2.3194189071655273;
                    wbc.ccintorgb[2][3] = -0.9387124180793762;
                    wbc.ccintorgb[2][4] = 0;
                    wbc.ccintorgb[3][1] = 0.24779418110847473;
                    wbc.ccintorgb[3][2] = -0.8989814519882202;
                    wbc.ccintorgb[3][3] = 1.947884202003479;
                    wbc.ccintorgb[3][4] = 0;

                    wbc.vidimage.cs.mode = 1;
                    wbc.vidimage.cs.order = 1;
                    wbc.vidimage.wb.mode = 3;
                    break;
                }

                default:
                {
                    wbc.vidimage.wb.gamma[0][0] = 1000;
                    wbc.vidimage.cs.mode = 0;
                    wbc.vidimage.cs.order = 1;
                    wbc.vidimage.wb.mode = 3;
                    break;
                }
            }

            // With `cs.mode` 0 the correction matrix is reset to identity, discarding any earlier
            // values.
            if (wbc.vidimage.cs.mode == 0)
            {
                PIXCIDXXWhiteBalance2Panel.setIdentity(wbc.ccintorgb);
            }
            // The saturation-side matrix starts as a copy of the correction matrix, with
            // saturation at 100.
            LinearAlgebra.copy(wbc.ccintorgb, wbc.csintorgb);
            wbc.saturation = 100;
            // Row 0, filled above, is replicated into rows 0 and 1: gamma and dark reference
            // across all three channels, and the bright target and reference per channel.
            for (int c = 0; c < 2; c++)
            {
                wbc.vidimage.wb.gamma[c][2] =
                wbc.vidimage.wb.gamma[c][1] =
                wbc.vidimage.wb.gamma[c][0] =
                wbc.vidimage.wb.gamma[0][0];
                wbc.vidimage.wb.darkreference[c][2] =
                wbc.vidimage.wb.darkreference[c][1] =
                wbc.vidimage.wb.darkreference[c][0] =
                wbc.vidimage.wb.darkreference[0][0];
                wbc.vidimage.wb.brighttarget[c][0] =
                wbc.vidimage.wb.brighttarget[0][0];
                wbc.vidimage.wb.brighttarget[c][1] =
                wbc.vidimage.wb.brighttarget[0][1];
                wbc.vidimage.wb.brighttarget[c][2] =
                wbc.vidimage.wb.brighttarget[0][2];
                wbc.vidimage.wb.brightreference[c][0] =
                wbc.vidimage.wb.brightreference[0][0];
                wbc.vidimage.wb.brightreference[c][1] =
                wbc.vidimage.wb.brightreference[0][1];
                wbc.vidimage.wb.brightreference[c][2] =
                wbc.vidimage.wb.brightreference[0][2];
            }
            // Returns true for every index that decoded, including those handled only by the
            // default case.
            return true;
        }   // end enumModeParms()
    }   // end WhiteBalance2Panel
}   // end PIXCIDXXUniq1800Adjust2
