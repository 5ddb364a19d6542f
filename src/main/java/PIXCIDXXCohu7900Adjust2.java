/*
 * Builds the capture-adjust dialog for one camera unit. It pairs board-side trigger, exposure,
 * frame-rate, resolution and color settings with a serial camera-control panel. Per-unit state
 * lives in the static arrays of PIXCIDXXCohu7900Parms.keeper; the constructor clones it into
 * adjstate and camstate, and dispose writes the edited copies back. Widget edits flow through
 * muiAction and getMuiInput into adjstate, and widgetsToCameraAndFormat encodes them into the
 * PRINC, EXSYNC, exsync and prin fields of the video state. formatToCameraAndWidgets and
 * cameraToFormatAndWidgets decode those fields back, and each of the three paths ends with
 * framemode, the superclass step and uploadCameraToFormat, which stores the control panel's byte
 * stream in the format's camera-control data.
 */
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

/**
 * Adjust panel for the unit given by getUnitID(), which indexes every keeper array read or written
 * below.
 */
class PIXCIDXXCohu7900Adjust2
    extends XCAPCaptureAdjustPanel
    implements MuiInputee
{
    /**
     * Mirrors the exposure-mode list of the camera-control panel. It is bound to camstate, not
     * adjstate, and muiAction forwards its changes to that panel rather than to the format.
     */
    MuiListInput lst_exposureMode;
    /**
     * Pixel-format choice stored in adjstate.cameraAndPixelFormat. Value 1 is always offered and
     * 67 only for model 1034; 67 is the value that enables the sharpen and Bayer widgets in
     * setMuiDisable.
     */
    MuiListInput lst_cameramodel;
    /**
     * Trigger mode, 's' or 'c', held in adjstate.trigmode.
     */
    MuiDoxInput dox_mode;
    /**
     * This input and ni_trigerate both edit the same adjstate.framerate; flp_framerate shows only
     * one of them at a time.
     */
    MuiNumInput ni_framerate;
    MuiNumInput ni_trigerate;
    MuiNumInput ni_exposure;
    /**
     * Trigger source, one of 'n', '+', '-' or 'b', stored in adjstate.triginput and encoded into
     * PRINC bits by widgetsToCameraAndFormat.
     */
    MuiListInput lst_triggerinput;
    /**
     * Switches between ni_framerate under key 102 and ni_trigerate under key 116, according to the
     * trigger input.
     */
    MuiFlip flp_framerate;
    /**
     * Outer card set holding capture, presets and, for model 1034, color; card0 sits inside its
     * capture page with the buffer, resolution and trigger pages. The constructor calls
     * setMuiDisable before either is assigned, which is why setMuiDisable tests them for null.
     */
    MuiCard card;
    MuiCard card0;

    //  Local model of the state of the adjust parameters for this camera.
    PIXCIDXXCohu7900State adjstate = null;

    /**
     * Serial camera-control panel built from the camstate clone; dispose reads its state and
     * parameters back into keeper before disposing it.
     */
    CameraControlRS232 pan_camctrl;

    //  Text references.
    String camtitle;

    //  Camera submodel.
    int submodel=0;


    ////////////////////////////////////////////////////////////////

    public PIXCIDXXCohu7900Adjust2(
        MuiFrame master,
        Kpxlib pxlib,
        VideoImageObj vi,
        ImageVorkerVideo iv,
        int options,
        int model,
        String camtitle
    )
    {
        // Option bit 1 replaces the saved camera and adjust state with fresh objects, and bit 4
        // does the same for all three saved serial parameter sets. Bit 0x40 passes
        // CameraControlPanel.NOSHOWANDTELL to the control panel; without these bits the saved
        // per-unit copies are reused.
        super(master, pxlib, vi, iv, true, options);

        this.camtitle = camtitle;

        //  Initialize state variables.
        submodel=model;

        //  Initialize camera state variables.
        if((   (options & 1) != 0)
            || (PIXCIDXXCohu7900Parms.keeper.camstate[getUnitID()]==null) )
        {
            (PIXCIDXXCohu7900Parms.keeper.camstate[getUnitID()]) = new Cohu7900State();
        }

        //  Initialize adjust panel widget variables.
        if( ((options & 1) != 0)
            || (PIXCIDXXCohu7900Parms.keeper.adjstate[getUnitID()] == null) )
        {
            // On a reset or first use, adjstate is built fresh from the model number. captadjparms
            // and adjstate then name the same object, so superclass edits through captadjparms and
            // edits here stay in step.
            captadjparms = adjstate = new PIXCIDXXCohu7900State(model);
        }
        else
        {
            // Otherwise a clone of the saved state is edited, so nothing reaches keeper until
            // dispose stores a clone back.
            captadjparms = adjstate
                =(PIXCIDXXCohu7900State) (
                                          PIXCIDXXCohu7900Parms.keeper.adjstate[getUnitID()]).clone();
        }

        //  Initialize control serial parameters.
        if((   (options & 4) != 0)
            || (PIXCIDXXCohu7900Parms.keeper.rs232parm[getUnitID()]==null) )
        {
            (PIXCIDXXCohu7900Parms.keeper.rs232parm[getUnitID()]) = new RS232SerialControlParms();
        }

        //  Initialize control serial parameters.
        if((   (options & 4) != 0)
            || (PIXCIDXXCohu7900Parms.keeper.camlinkparm[getUnitID()]==null) )
        {
            (PIXCIDXXCohu7900Parms.keeper.camlinkparm[getUnitID()])
                = new KxclibCamLinkSerialControlParms(vi != null);
        }

        //  Initialize instrument control parameters.
        if( ((   (options & 4) != 0)
             || (PIXCIDXXCohu7900Parms.keeper.clserparm[getUnitID()]==null) ))
        {
            (PIXCIDXXCohu7900Parms.keeper.clserparm[getUnitID()]) = new CamLinkCOMSerialControlParms("EPX", 8);
        }

        //  Set the control panels.
        camstate = (Cohu7900State)
            PIXCIDXXCohu7900Parms.keeper.camstate[getUnitID()].clone();
        // A null vi selects the CamLinkCOM serial link and its saved parameters; a non-null vi
        // selects the Kxclib link bound to this board unit and the camlink parameters.
        pan_camctrl = new Cohu7900Control( this,
                                           (Cohu7900State) camstate, (vi == null) ?
                                           ((SerialControlParms)
                                            PIXCIDXXCohu7900Parms.keeper.clserparm[getUnitID()])
                                           :((SerialControlParms)
                                             PIXCIDXXCohu7900Parms.keeper.camlinkparm[getUnitID()]),
                                           camtitle, "", (vi == null) ?
                                           ((SerialControl)(new CamLinkCOMSerialControl("EPX", 8)))
                                           : ((SerialControl)(new KxclibCamLinkSerialControl(pxlib, getUnitID()))), (options & 0x40) != 0 ? CameraControlPanel.NOSHOWANDTELL : 0
                                         );
        // Keeps the superclass field camctrl and the typed pan_camctrl pointing at one panel.
        camctrl = pan_camctrl;

        ////////////////////////////////////////

        MoiFrases mf = new MoiFrases( this.getClass() );

        //  Replicate some of the camera control panel widgets.
        lst_exposureMode = new MuiListInput(this, 
                                            new RefIntVar( ((Cohu7900State) camstate).exposureMode),
                                            mf, "Camera Exp. Mode", MuiStyle1.intWidth, true, 32);
        // These keys are the exposureMode values tested elsewhere. 'x' enables ni_exposure in
        // setMuiDisable, and 'l' or 'f' make cameraToFormatAndWidgets derive the exposure from the
        // camera's line or frame period.
        lst_exposureMode.addItem(mf, "External", 'x');
        lst_exposureMode.addItem(mf, "High Speed", 'l');
        lst_exposureMode.addItem(mf, "Low Speed", 'f');
        lst_exposureMode.fixVar();
        lst_exposureMode.setTip(mf, "Camera's operating mode; "
                                +"a duplicate of the Exposure Mode control for convenience. "
                                +"See the Cohu camera's manual for more information.");

        //  Single shot or continuous mode.
        dox_mode = new MuiDoxInput(this, new RefIntVar(adjstate.trigmode),
                                   -1, true, 131072);
        // 's' and 'c' are the trigmode values. 'c' sets PRINC bit 1 in widgetsToCameraAndFormat,
        // and choosing it here forces the trigger input to 'n'.
        dox_mode.add(mf, "Single Shot", 's', true);
        dox_mode.add(mf, "Continuous", 'c', true);
        dox_mode.fixVar();
        dox_mode.setTip(mf, "In camera modes where initiation of each exposure is controlled "
                        +"externally (to the camera), whether the imaging board is to "
                        +"continuously generate periodic exposure pulses.");
        lst_triggerinput = new MuiListInput(this, new RefIntVar(adjstate.triginput),
                                            mf, "Trigger Input", MuiStyle1.intWidth,
                                            true, 32);
        // Keys map to PRINC bits in widgetsToCameraAndFormat: '+' sets bits 0 and 1 and clears
        // 0x10, '-' sets all three, 'b' clears bits 0 and 1, and 'n' clears only bit 0. Choosing
        // anything but 'n' forces single-shot mode.
        lst_triggerinput.addItem(mf, "None", 'n');
        lst_triggerinput.addItem(mf, "Rising Edge", '+');
        lst_triggerinput.addItem(mf, "Falling Edge", '-');
        lst_triggerinput.addItem(mf, "Snap Button", "Button", 'b');
        lst_triggerinput.fixVar();
        lst_triggerinput.setTip(mf, "In camera modes where "
                                +"initiation of each exposure is controlled "
                                +"externally (to the camera), how each single "
                                +"exposure is to be triggered: "
                                +"None (for use with Continuous), "
                                +"on the rising edge of the trigger input signal, "
                                +"on the falling edge of the trigger input signal, "
                                +"or by click of the Snap button.");

        // Limits the shared framerate value to 0.01 to 8.0. It is shown when the trigger input is
        // neither edge.
        ni_framerate = new MuiNumInput(this, mf, "Controlled Frame Rate", null,
                                       new RefDblVar(adjstate.framerate), new MoiConstraintDblFreq(
                                           0.01, 8.0), new MoiStrDblFreq(102, 3,
                                                                         MuiStyle1.intWidth,
                                                                         786438, 262144, 262144),
                                       new MoiIncDecDbl(1.0),
                                       MuiStyle1.intWidth, -1069481952);
        ni_framerate.setTip(mf, "In camera modes where "
                            +"the initiation of each exposure is controlled "
                            +"externally (to the camera) and where "
                            +"the imaging board is generating periodic exposure pulses, "
                            +"the period, or rate, of the exposure pulses.");

        // Bound to the same framerate variable as ni_framerate, but with a range of 0.01 to 30.0
        // and a step of 0.1. It is shown for rising- or falling-edge triggers.
        ni_trigerate = new MuiNumInput(this, mf, "Min. Retrigger Period", null,
                                       new RefDblVar(adjstate.framerate), new MoiConstraintDblFreq(
                                           0.01, 30.0), new MoiStrDblFreq(102, 3,
                                                                          MuiStyle1.intWidth,
                                                                          786528, 64, 262144),
                                       new MoiIncDecDbl(0.1),
                                       MuiStyle1.intWidth, -1069481952);
        ni_trigerate.setTip(mf, "The minimum period after application of one trigger "+
            "during which any additional triggers are ignored.");

        // The upper limit is 65536 * 4 * 128 * 33e-3 = 1107296.256, in the units of
        // adjstate.exposure, which ratecalc divides by 1000 to get seconds.
        ni_exposure = new MuiNumInput(this, mf, "Controlled Exposure", null,
                                      new RefDblVar(adjstate.exposure), new MoiConstraintDblTime(0.033,
                                                                                                 ((double)(1<<16)) * 4.0
                                                                                                 * ((double)(1<<7))* 33.0e-3),
                                      new MoiStrDblTime(102, 3, MuiStyle1.intWidth,
                                                        7, 2, 2), new MoiIncDecDbl(1.0),
                                      MuiStyle1.intWidth, -1069481952);
        ni_exposure.setTip(mf, "In camera modes where "
                           +"the duration of each exposure is controlled externally (to the camera) "
                           +"and by the imaging board, the duration of the exposure pulses.");

        //  Camera model.
        lst_cameramodel = new MuiListInput(this, 
                                           new RefIntVar(adjstate.cameraAndPixelFormat),
                                           mf, "Camera Model", MuiStyle1.intWidth, true,
                                           32);
        // widgetsToCameraAndFormat maps value 1 to submodel 1033 and value 67 to submodel 1034.
        lst_cameramodel.addItem(mf, "Monochrome", 1);
        if (model==1034)
        {
            lst_cameramodel.addItem(mf, "RGB", 67);
        }
        lst_cameramodel.fixVar();

        // Called before setMuiDisable and the resolution layout, which both reference ni_sharpen
        // and lst_bayeralg.
        addBayerSharpenWidget(mf);
        addBayerAlgWidget(mf);

        //  Frame rate or retrigger period, depending on the trigger input.
        flp_framerate = new MuiFlip();
        // The keys 102 and 116 must match the values setMuiDisable passes to setFlip.
        flp_framerate.addFlip(102, ni_framerate);
        flp_framerate.addFlip(116, ni_trigerate);

        //  Read the initial values and set the enabled states.
        getMuiInput(null);
        setMuiDisable( camstate );

        ///////////////////////////////////////////////////////////////

        MuiBoxN cmpTrigger = new MuiBoxN(mf, "Trigger", new GridBagLayout(), 3407872);
        AwtX.gridBagAdd(cmpTrigger, 0, -1, 1, 1, GridBagConstraints.EAST, lst_exposureMode);
        AwtX.gridBagAdd(cmpTrigger, 0, -1, 1, 1, GridBagConstraints.EAST, flp_framerate);
        AwtX.gridBagAdd(cmpTrigger, 0, -1, 1, 1, GridBagConstraints.EAST, ni_exposure);
        AwtX.gridBagAdd(cmpTrigger, 0, -1, 1, 1, GridBagConstraints.EAST, lst_triggerinput);
        AwtX.gridBagAdd(cmpTrigger, 0, -1, 1, 1, GridBagConstraints.EAST, dox_mode,
                        MuiStyle.getScaledVerticalInsets(50));

        MuiBoxN cmpRes = new MuiBoxN(mf, "Resolution", new GridBagLayout(), 3407872);
        AwtX.gridBagAdd(cmpRes, 0, -1, 1, 1, GridBagConstraints.EAST, lst_cameramodel);
        AwtX.gridBagAdd(cmpRes, 0, -1, 1, 1, GridBagConstraints.EAST, ni_sharpen);
        AwtX.gridBagAdd(cmpRes, 0, -1, 1, 1, GridBagConstraints.EAST, lst_bayeralg);
        AwtX.gridBagAdd(cmpRes, 0, -1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_aoiall,
                        MuiStyle.getScaledVerticalInsets());
        AwtX.gridBagAdd(cmpRes, 0, -1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_aoisub);

        //  Warning message if things go wrong.
        addPreliminaryWarning(new MuiBoxN(mf, "Note", new GridBagLayout(), 3407872));

        //  Card panel combobox.
        card0 = new MuiCard(393216);
        // setCard looks up the page keys "Buf", "Res" and "Trig"; setMuiDisable selects "Trig"
        // when a trigger widget becomes active.
        card0.addCard(mf, "Buf", "Capt Buf", box_bufs);
        card0.addCard(mf, "Res", "Capt Res", cmpRes);
        card0.addCard(mf, "Trig", "Capt Trig", cmpTrigger);

        //  Card panel combobox.
        card = new MuiCard(1310720);
        // The key "Capt" must match the one setMuiDisable passes to card.setCard.
        card.addCard(mf, "Capt", new MuiBox1(mf, "Capture", new MuiBorderPanel(null, null, card0, null, box_live)));
        card.addCard(mf, "Preset", pan_saved);
        // The color page and its white-balance panel are built only for submodel 1034, matching
        // the RGB choice offered above. For other models pan_whitebalance2 is not assigned here.
        if( submodel == 1034 )
        {
            pan_whitebalance2
                = new WhiteBalance2Panel(this, null, pxlib, vi, iv, PIXCIDXXCohu7900Parms.keeper.wbparm[getUnitID()],
                                         513);
            card.addCard(mf, "Color", new MuiBox1(mf, "Color & White Balance", pan_whitebalance2) );
        }

        //   Main dialog panel.
        swingSetLayout( new BorderLayout() );
        // The title uses the board name when there is no video object, and otherwise the model
        // name of the unit's configured model.
        swingAdd("West", new MuiBox1(vi == null ? pxlib.getBoardName() 
                                     : pxlib.modelName(pxlib.getConfModel(vi.getUnitID()), true), card) );
        swingAdd("Center", new MuiBox1(camtitle, new MuiBorderPanel(null, pan_camctrl, null, null, null)) );

        pack();
        setVisible(true);

        // Runs last, after every widget exists and the dialog is visible.
        super.setHooks();
    }

    ////////////////////////////////////////////////////////////////

    public void dispose()
    {
        // Saving happens only when the control panel exists, and it comes before
        // pan_camctrl.dispose below because the state and parameters are read from that panel. A
        // ClassCastException leaves the saved camera state unchanged.
        if( pan_camctrl != null )
        {
            //  Update serial parameters.
            try
            {
                ((PIXCIDXXCohu7900Parms.keeper.camstate[getUnitID()]))
                    =(Cohu7900State) pan_camctrl.getCameraState();
            }
            catch( ClassCastException cce){}

            // The panel's parameter object is stored in whichever of the three keeper slots holds
            // an object of the same runtime class, compared by class name. Slots of other classes
            // keep their old values.
            if( pan_camctrl.getRS232Parms().getClass().getName()
                .equals( PIXCIDXXCohu7900Parms.keeper.rs232parm[getUnitID()].getClass().getName()) )
            {
                (PIXCIDXXCohu7900Parms.keeper.rs232parm[getUnitID()]) =
                    (RS232SerialControlParms) pan_camctrl.getRS232Parms();
            }
            if( pan_camctrl.getRS232Parms().getClass().getName()
                .equals( PIXCIDXXCohu7900Parms.keeper.camlinkparm[getUnitID()].getClass().getName()) )
            {
                (PIXCIDXXCohu7900Parms.keeper.camlinkparm[getUnitID()]) =
                    (KxclibCamLinkSerialControlParms) pan_camctrl.getRS232Parms();
            }
            if( pan_camctrl.getRS232Parms().getClass().getName()
                .equals( PIXCIDXXCohu7900Parms.keeper.clserparm[getUnitID()].getClass().getName()) )
            {
                (PIXCIDXXCohu7900Parms.keeper.clserparm[getUnitID()]) =
                    (CamLinkCOMSerialControlParms) pan_camctrl.getRS232Parms();
            }
            //  Update adjust parameters.
            (PIXCIDXXCohu7900Parms.keeper.adjstate[getUnitID()]) =
                ((PIXCIDXXCohu7900State) adjstate.clone());
        }

        // The control panel is disposed only after its state and parameters have been copied out
        // above.
        if(pan_camctrl != null)
        {
            pan_camctrl.dispose();
        }
        if( pan_whitebalance2 != null )
        {
            // The white-balance settings are saved as a copy before super.dispose runs.
            PIXCIDXXCohu7900Parms.keeper.wbparm[getUnitID()] = pan_whitebalance2.getParmsCopy();
        }
        super.dispose();
    }

    ////////////////////////////////////////////////////////////////

    public static int getAdjustPanelType()
    {
        // Fixed type code for this adjust panel.
        return( 8 );
    }

    ////////////////////////////////////////////////////////////////

    void getMuiInput( Object caller )
    {
        //   Get capture panel's settings.
        adjstate.cameraAndPixelFormat = lst_cameramodel.getTheVar().get();

        adjstate.trigmode = dox_mode.getTheVar().get();

        adjstate.triginput = lst_triggerinput.getTheVar().get();

        // The cast relies on the RefDblVar given to this widget at construction.
        adjstate.exposure = ((RefDbl) ni_exposure.getTheVar()).get();

        //  Get current frame rate.
        if( (caller==null) || (caller==ni_framerate) )
        {
            // With a null caller both rate widgets are read in turn, so the ni_trigerate value,
            // read second, is the one left in framerate. A specific caller reads only its own rate
            // widget.
            adjstate.framerate = ((RefDbl) ni_framerate.getTheVar()).get();
        }

        if( (caller==null) || (caller==ni_trigerate) )
        {
            adjstate.framerate = ((RefDbl) ni_trigerate.getTheVar()).get();
        }

        //   Go on.
        super.getMuiInput( caller );

    }

    ////////////////////////////////////////////////////////////////

    void setMuiInput( )
    {
        //   Set capture panel's settings.
        lst_exposureMode.updateVar(((Cohu7900State) camstate).exposureMode);
        lst_cameramodel.updateVar( adjstate.cameraAndPixelFormat );
        dox_mode.updateVar( adjstate.trigmode );
        // Both rate inputs receive the same framerate, since they share one state value.
        ni_framerate.updateVar( adjstate.framerate );
        ni_trigerate.updateVar( adjstate.framerate );
        ni_exposure.updateVar( adjstate.exposure );
        lst_triggerinput.updateVar( adjstate.triginput );

        //   Go on.
        super.setMuiInput( );
    }

    ////////////////////////////////////////////////////////////////

    void setMuiDisable( CameraState camstate, Kpxvidstate vidstate )
    {
        Cohu7900State cs = (Cohu7900State) camstate;

        //  Camera control widgets.
        lst_exposureMode.setActive( pan_camctrl.isChannelOpenOrOffline(), 0 );
        // The camera-model list is always active; exposure mode needs an open or offline control
        // channel.
        lst_cameramodel.setActive( true , 0);
        // Sharpen and Bayer algorithm apply only to pixel format 67.
        ni_sharpen.setActive( adjstate.cameraAndPixelFormat == 67, 0 );
        lst_bayeralg.setActive( adjstate.cameraAndPixelFormat == 67, 0 );
        try
        {
            if( card != null )
            {
                // An IllegalArgumentException from this call is swallowed, so the rest of the
                // enable logic still runs.
                card.setDisabledAndUnset(
                    adjstate.cameraAndPixelFormat == 67, "Color");
            }
        }
        catch(IllegalArgumentException iae){}

        //    Disable widgets disabled by state.
        boolean dox_mode_isactive = dox_mode.getActive();
        // Prior active flags are captured before recomputing, so a widget that changes from
        // inactive to active can be detected below.
        boolean ni_framerate_isactive = ni_framerate.getActive();
        boolean ni_exposure_isactive = ni_exposure.getActive();
        boolean lst_externaltrigger_isactive = lst_triggerinput.getActive();
        boolean ni_trigerate_isactive = ni_trigerate.getActive();

        // Capture mode 'c' disables every trigger widget except the retrigger period, which
        // depends only on the trigger input.
        dox_mode.setActive(cs.captureMode != 'c', 0);
        // Frame rate is editable only with no trigger input and not single shot, for example
        // triginput 'n' with trigmode 'c', and only outside capture mode 'c'.
        ni_framerate.setActive(cs.captureMode != 'c'
                               && adjstate.triginput == 'n'
                               && adjstate.trigmode != 's', 0);
        // A board-controlled exposure is editable only in exposure mode 'x'.
        ni_exposure.setActive(cs.captureMode != 'c'
                              && cs.exposureMode == 'x', 0);
        lst_triggerinput.setActive(cs.captureMode != 'c', 0);
        ni_trigerate.setActive(adjstate.triginput == '+'
                               || adjstate.triginput == '-', 0);
        // For example, triginput '-' shows the retrigger period (116), while 'n' or 'b' show the
        // frame rate (102).
        flp_framerate.setFlip((adjstate.triginput == '+'
                               || adjstate.triginput == '-') ?
                              116 : 102);

        //   Bring the trigger card forward if a widget became active.
        if (
            ((dox_mode_isactive == false && dox_mode.getActive())
                || (ni_framerate_isactive == false && ni_framerate.getActive())
                || (ni_exposure_isactive == false && ni_exposure.getActive())
                || (lst_externaltrigger_isactive == false && lst_triggerinput.getActive())
                || (ni_trigerate_isactive == false && ni_trigerate.getActive())
            ))
        {
            try
            {
                if (card != null && card0 != null)
                {
                    // Only a change from inactive to active gets here, so refreshes that leave the
                    // enable states unchanged keep the current page.
                    card.setCard("Capt");
                    card0.setCard("Trig");
                }
            }
            catch
                (IllegalArgumentException iae){}
        }

        // The superclass applies its own enable rules after the camera-specific ones.
        super.setMuiDisable( camstate, vidstate );

    }

    ////////////////////////////////////////////////////////////////

    void setMuiConstraints( CameraState camstate, Kpxvidstate vidstate )
    {
        Cohu7900State cs = (Cohu7900State) camstate;
    }

    ////////////////////////////////////////////////////////////////

    public void muiAction( Object caller, Object arg, Object extra )
    {
        // Exposure mode is a camera setting, so the value is copied into the control panel's own
        // list and that panel's handler is invoked. Returning early skips getMuiInput and
        // muiAction1 for this widget.
        if( caller==lst_exposureMode )
        {
            ((Cohu7900Control) pan_camctrl)
                .lst_exposureMode.updateVar( lst_exposureMode.getTheVar().get());
            ((Cohu7900Control) pan_camctrl)
                .muiAction(((Cohu7900Control) pan_camctrl).lst_exposureMode, null);
            return;
        }
        if( caller instanceof MuiInput )
        {
            // Other inputs refresh adjstate first, with only the calling rate widget read, before
            // the superclass handles the action.
            getMuiInput( caller );
        }
        super.muiAction1( caller, arg );
    }

    ////////////////////////////////////////////////////////////////

    void formatToCameraAndWidgets( CameraState camstate, Kpxvidstate vidstate )
    {
        Cohu7900State cs = (Cohu7900State) camstate;

        // Reads the AOI height from element 1 of yviddim.
        cs.aoiHeight = vidstate.vidformat.yviddim[1];

        // ts is the length of one counter tick in camera clocks times 1024. With camclock = 40e6,
        // ts = 25.6e-6.
        double ts = 1024.0/adjstate.camclock;
        // Masking with 0xffff reads the short fields as unsigned, so a stored (short) 40000 yields
        // 40000 rather than -25536.
        int exsync = ((int) vidstate.xcdxxformat.exsync) & 0xffff;
        int prin = ((int) vidstate.xcdxxformat.prin) & 0xffff;

        //  Frame rate.
        int et = (((int) vidstate.xcdxxformat.PRINC) & 0x380)>>7;
        // PRINC bits 7-9 hold the prescale exponent written by ratecalc, and the counts scale by
        // 2^et. Example with ts = 25.6e-6 and et = 0: exsync 390 gives 0.009984 s, stored as
        // exposure 9.984; prin 4525 adds 0.11584 s, so framerate = 1/0.125824, about 7.95.
        double exp = ((double) exsync)*ts * (0x01 << et);
        double per = ((double) prin)*ts * (0x01 << et);
        adjstate.exposure = exp * 1000.0;
        adjstate.framerate = 1.0/(exp+per);

        //  Exposure mode.
        if( cs.captureMode == 'c')
        {
            // Capture mode 'c' defaults the input to 'n', but the switch below overwrites it
            // whenever the masked PRINC value matches a case.
            adjstate.triginput = 'n';
        }

        // Bits 0, 1 and 4 give the trigger input and mode, and bit 4 changes the result only for
        // the edge cases. 0x01 and 0x11 match no case and leave the previous values.
        switch(((int) vidstate.xcdxxformat.PRINC) & 0x13)
        {
        case 0x00:
        case 0x10:
            adjstate.triginput = 'b';
            adjstate.trigmode = 's';
            break;
        case 0x02:
        case 0x12:
            adjstate.triginput = 'n';
            adjstate.trigmode = 'c';
            break;
        case 0x03:
            adjstate.triginput = '+';
            adjstate.trigmode = 's';
            break;
        case 0x13:
            adjstate.triginput = '-';
            adjstate.trigmode = 's';
            break;
        }

        // Periodicity is recomputed after trigmode has been decoded, since framemode reads it.
        framemode( vidstate );

        //  Other data entry widgets.
        super.formatToCameraAndWidgets(camstate, vidstate);

        //  Camera control widgets.
        uploadCameraToFormat( camstate, vidstate );
    }

    ////////////////////////////////////////////////////////////////

    void cameraToFormatAndWidgets( CameraState camstate, Kpxvidstate vidstate )
    {
        Cohu7900State cs = (Cohu7900State) camstate;

        // This is the reverse of formatToCameraAndWidgets: the camera's AOI height becomes the
        // format's height.
        vidstate.vidformat.yviddim[1] = cs.aoiHeight;

        if( cs.captureMode == 0 )
        {
            // A zero capture mode is replaced with 18 before any comparison with 'c'.
            cs.captureMode = 18;
        }
        if( cs.exposureMode == 'l' )
        {
            // Exposure for modes 'l' and 'f' is the camera's line or frame period plus a fixed
            // 48.3; for 'x' the existing value is kept.
            adjstate.exposure = (cs.expLinePeriod + 48.3);
        }
        if( cs.exposureMode == 'f' )
        {
            adjstate.exposure = (cs.expFramePeriod + 48.3);
        }

        //  Frame rate.
        if( cs.captureMode != 'c' )
        {
            // Outside capture mode 'c', the board counts are recomputed from adjstate by ratecalc.
            ratecalc( camstate, vidstate );
        }
        else
        {
            // In capture mode 'c' the trigger is forced to 's' and 'n', and PRINC bits 0, 1 and
            // 0x20 and EXSYNC bit 0 are cleared. Both counts are set to the minimum of 1.
            adjstate.trigmode = 's';
            adjstate.triginput = 'n';

            vidstate.xcdxxformat.PRINC &= ~1;
            vidstate.xcdxxformat.PRINC &= ~2;
            vidstate.xcdxxformat.PRINC &= ~0x20;
            vidstate.xcdxxformat.EXSYNC &= ~1;
            
            vidstate.xcdxxformat.exsync = (short) 1;
            vidstate.xcdxxformat.prin = (short) 1;
        }

        framemode( vidstate );

        //  Other data entry widgets.
        super.cameraToFormatAndWidgets(camstate, vidstate);

        //  Camera control widgets.
        uploadCameraToFormat( camstate, vidstate );
    }

    ////////////////////////////////////////////////////////////////

    void widgetsToCameraAndFormat(
        CameraState camstate, Kpxvidstate vidstate, Object caller )
    {
        Cohu7900State cs = (Cohu7900State) camstate;

        // Changing the camera model reloads the board defaults for the matching submodel.
        if( caller == lst_cameramodel )
        {
            //  Color mode.
            if( pxlib != null )
            {
                try
                {
                    // initStateCopy fills a scratch video state with defaults for model 14. The
                    // Bayer pattern, color space, data format and offsets are copied from it into
                    // the live state, and other vidstate fields are untouched. A format other than
                    // 1 or 67 leaves devinfo.submodel as constructed.
                    Kpxvidstate vidstate2 = new Kpxvidstate();
                    Kpxdevinfo devinfo = new Kpxdevinfo();
  
                    devinfo.model = 14;
                    switch(adjstate.cameraAndPixelFormat)
                    {
                    case 1:
                        devinfo.submodel=1033;
                        break;
                    case 67:
                        devinfo.submodel=1034;
                        break;
                    default:
                        break;
                    }
                    pxlib.initStateCopy(
                        0, 0,
                        vidstate2, devinfo, "default",
                        31232
                          );
                    vidstate.vidimage.bp
                        = vidstate2.vidimage.bp;
                    // The Bayer algorithm setting follows byte 0 of the new pattern's arg.
                    captadjparms.bayeralg =
                        vidstate.vidimage.bp.arg[0];
                    vidstate.vidimage.cs=vidstate2.vidimage.cs;
                    vidstate.vidformat.dat = vidstate2.vidformat.dat;
                    vidstate.vidformat.xvidoffset = vidstate2.vidformat.xvidoffset;
                    vidstate.vidformat.yvidoffset = vidstate2.vidformat.yvidoffset;
                }
                catch(JpxerrnoException ex)
                {
                    // If initStateCopy fails, the error is logged and the copies above are
                    // skipped, so those fields keep their previous values.
                    ErrLog.post(this,ex);
                }
            }
        }

        // PRINC and EXSYNC are rebuilt from zero on every call. ratecalc later adds bit 2 and the
        // prescale bits.
        vidstate.xcdxxformat.PRINC = 0;
        vidstate.xcdxxformat.EXSYNC = 0;
        if( caller == lst_triggerinput )
        {
            if( pxlib != null )
            {
                if( adjstate.triginput != 'n' )
                {
                    // An active trigger input forces single shot.
                    adjstate.trigmode = 's';
                }
            }
        }
        if( caller == dox_mode )
        {
            if( pxlib!=null )
            {
                if( adjstate.trigmode == 'c' )
                {
                    // Continuous mode drops the trigger input to 'n'.
                    adjstate.triginput = 'n';
                }
            }
        }

        if( adjstate.trigmode == 'c' )
        {
            // Example: trigmode 'c' with triginput 'n' leaves 0x02 here. After ratecalc adds 0x04
            // and the prescale bits, masking with 0x13 still gives 0x02, which
            // formatToCameraAndWidgets decodes as 'n' and 'c'.
            vidstate.xcdxxformat.PRINC |= 2;
        }
        // '+' and '-' set bit 1 whatever the trigmode, and 'b' clears both low bits even if
        // continuous mode set bit 1.
        switch(adjstate.triginput)
        {
        default:
            break;
        case '+':
            vidstate.xcdxxformat.PRINC |= 2;
            vidstate.xcdxxformat.PRINC |= 1;
            vidstate.xcdxxformat.PRINC &= ~0x10;
            break;
        case '-':
            vidstate.xcdxxformat.PRINC |= 2;
            vidstate.xcdxxformat.PRINC |= 1;
            vidstate.xcdxxformat.PRINC |= 0x10;
            break;
        case 'b':
            vidstate.xcdxxformat.PRINC &= ~1;
            vidstate.xcdxxformat.PRINC &= ~2;
            break;
        case 'n':
            vidstate.xcdxxformat.PRINC &= ~1;
            break;
        }

        //  Frame rate.
        ratecalc( camstate, vidstate );

        // framemode runs after ratecalc and the trigger bits because it reads PRINC bits 0 and 1.
        framemode( vidstate );

        //  Other data entry widgets.
        super.widgetsToCameraAndFormat(camstate, vidstate, caller );

        //  Camera control widgets.
        uploadCameraToFormat( camstate, vidstate );


        return;
    }

    ////////////////////////////////////////////////////////////////

    private void ratecalc( CameraState camstate, Kpxvidstate vidstate )
    {
        Cohu7900State cs = (Cohu7900State) camstate;

        // Both counts are cleared and PRINC bit 2 is set before the new counts are derived.
        vidstate.xcdxxformat.prin = 0;
        vidstate.xcdxxformat.exsync = 0;
        vidstate.xcdxxformat.PRINC |= 4;

        double ts = 1024.0/adjstate.camclock;
        // exposure/1000 is the exposure in seconds, and dt is what remains of the frame period
        // after it.
        double dp = adjstate.exposure/1000.0;
        double dt = (1.0/adjstate.framerate)-dp;
        // The period is floored by a height-based minimum whose numerator is computed in int
        // arithmetic. With aoiHeight 2048 and camclock 40e6, (2261*2048+3888)/40e6 is about
        // 0.11586 s.
        double dl = Math.max( (2261*cs.aoiHeight+3888) / adjstate.camclock, dt);
        // Converts both values to ticks. With exposure 10, framerate 8 and ts 25.6e-6: dp =
        // 0.01/ts, about 390.6, and dl = max(0.11586, 0.115)/ts, about 4525.8. Both fit in 16
        // bits, so ts0 stays 0 and 390 and 4525 are stored.
        dp /= ts;
        dl /= ts;
        int ts0 = 0;
        // Each step halves both counts and doubles the tick length, for up to 7 steps, or a factor
        // of 128. Example: dp 200000 becomes 100000 and then 50000, giving ts0 = 2.
        while( (ts0 < 7) && (((int)dp >65535) || ((int)dl >65535)))
        {
            ts0++;
            dp /= 2.0;
            dl /= 2.0;
        }
        // If the counts are still too large when the loop stops at ts0 7, both counts are clamped
        // to 65535.
        if( ts0 >= 7 )
        {
            ts0=7;
            dp=Math.min(dp, 65535.0);
            dl=Math.min(dl, 65535.0);
        }
        if( adjstate.triginput != 'n' )
        {                 
            // With any trigger input the period count is set to 1.
            dl=1.0;
        }
        // Both counts are floored at 1, so a zero exposure still writes 1.
        dp = Math.max( 1.0,dp);
        dl = Math.max( 1.0,dl);

        // Stores the prescale in bits 7-9, matching the decode in formatToCameraAndWidgets.
        vidstate.xcdxxformat.PRINC &= ~0x380;
        vidstate.xcdxxformat.PRINC |= ts0<<7;
        // Counts up to 65535 pass through the (short) cast and are read back unsigned by the
        // 0xffff mask.
        vidstate.xcdxxformat.exsync = (short) (int) dp;
        vidstate.xcdxxformat.prin = (short) (int) dl;
    }

    ////////////////////////////////////////////////////////////////

    private void framemode( Kpxvidstate vidstate )
    {
        // Uses the camstate field, not a parameter, since this method receives only the video
        // state.
        Cohu7900State cs = (Cohu7900State) camstate;

        //  Field periodicity from the trigger bits and the mode.
        if( (vidstate.xcdxxformat.PRINC & 1)
            == 1
            && adjstate.trigmode == 'c'
            && cs.captureMode != 'c' )
        {
            // By case: bit 0 set with 'c' gives 8, bit 0 set with 's' gives 2, low bits 2 give 1,
            // and low bits 0 give 4. Bit 0 set with any other trigmode leaves the periodicity
            // unchanged, and capture mode 'c' always gives 1.
            vidstate.vidformat.is.fieldperiodicity = 8;
        }
        else
        if( (vidstate.xcdxxformat.PRINC & 1)
            == 1
            && adjstate.trigmode == 's'
            && cs.captureMode != 'c' )
        {
            vidstate.vidformat.is.fieldperiodicity = 2;
        }
        else
        if( (vidstate.xcdxxformat.PRINC & 0x03)
            == 2
            && cs.captureMode != 'c')
        {
            vidstate.vidformat.is.fieldperiodicity = 1;
        }
        else
        if( (vidstate.xcdxxformat.PRINC & 0x03)
            == 0
            && cs.captureMode != 'c' )
        {
            vidstate.vidformat.is.fieldperiodicity = 4;
        }

        if( cs.captureMode == 'c' )
        {
            vidstate.vidformat.is.fieldperiodicity = 1;
        }

    }

    ////////////////////////////////////////////////////////////////

    protected void aoiToWidgetsAndCameraAndFormat(
        CameraState camstate, Kpxvidstate vidstate, Jpxywindow aoimax, Jpxywindow aoimin, Jpxywindow aoi)
    {
        Cohu7900State cs = (Cohu7900State) camstate;

        if (aoi == null)
        {
            // A null AOI selects the full 2048-row frame and sets all four max-sample flags.
            int maxheight = 2048;
            cs.aoiTop = 0;
            cs.aoiHeight = maxheight;
            vidstate.vidformat.yviddim[1] = maxheight;
            vidstate.vidres.x.setmaxdatsamples = 1;
            vidstate.vidres.x.setmaxvidsamples = 1;
            vidstate.vidres.y.setmaxdatsamples = 1;
            vidstate.vidres.y.setmaxvidsamples = 1;
        }
        else
        {
            //  Horizontal alignment; the result is not used.
            IntX.lcm(4, Math.max(1,vidstate.vidformat.xdatdim[3]));

            //  Vertical AOI.
            int minimumVidAlign = IntX.lcm(4, Math.max(1,vidstate.vidformat.ydatdim[3]));

            //  Camera parameters.
            cs.aoiTop = minimumVidAlign*(aoi.nwy/minimumVidAlign);
            // Top and height are rounded down to multiples of lcm(4, ydatdim[3]). With ydatdim[3]
            // = 1: nwy 10 gives aoiTop 8, ydim 1001 gives 1000, and ydim 2 is raised to the
            // minimum of 4.
            int fvert=Math.max
                (minimumVidAlign, minimumVidAlign*(aoi.ydim()/minimumVidAlign));
            cs.aoiHeight = fvert;
            vidstate.vidformat.yviddim[1] = cs.aoiHeight;

            //  Horizontal AOI.
            int minimumxVidSamples = Math.max(1, vidstate.vidformat.xdatdim[3]);
            // Width and offset are rounded down in the same way to xdatdim[3] and xvidoffset[3],
            // each at least 1. For example, xdatdim[3] = 8 and xdim 1003 give 1000 samples.
            int minimumxVidOffset = Math.max(1, vidstate.vidformat.xvidoffset[3]);

            // The max flags are cleared so the explicit sample counts and offset set below take
            // effect.
            vidstate.vidres.x.setmaxdatsamples=0;
            vidstate.vidres.x.setmaxvidsamples=0;
            vidstate.vidres.x.setmidvidoffset=0;
            vidstate.vidres.x.datsamples
                = vidstate.vidres.x.vidsamples =
                Math.max(minimumxVidSamples,minimumxVidSamples*(aoi.xdim()/minimumxVidSamples));
            vidstate.vidres.x.vidoffset=minimumxVidOffset*(aoi.nwx/minimumxVidOffset);
        }

        // Uploads again so the camera data carries the new aoiTop and aoiHeight.
        uploadCameraToFormat( camstate, vidstate );

    }

    ////////////////////////////////////////////////////////////////

    protected boolean isCaptureSubEnabled(CameraState camstate, Kpxvidstate vidstate)
    {
        Cohu7900State cs = (Cohu7900State) camstate;
        // Returns true only when video and data samples are 2048 on both axes; isCaptureAllEnabled
        // returns the opposite.
        if( (vidstate.vidres.x.vidsamples == 2048)
            && (vidstate.vidres.x.datsamples == 2048)
            && (vidstate.vidres.y.vidsamples == 2048)
            && (vidstate.vidres.y.datsamples == 2048)
            )
        {
            return(true);
        }
        return(false);
    }

    ////////////////////////////////////////////////////////////////

    protected boolean isCaptureAllEnabled(CameraState camstate, Kpxvidstate vidstate)
    {
        Cohu7900State cs = (Cohu7900State) camstate;
        // The exact negation of isCaptureSubEnabled.
        if( (vidstate.vidres.x.vidsamples == 2048)
            && (vidstate.vidres.x.datsamples == 2048)
            && (vidstate.vidres.y.vidsamples == 2048)
            && (vidstate.vidres.y.datsamples == 2048)
            )
        {
            return(false);
        }
        return(true);
    }

    ////////////////////////////////////////////////////////////////

    private void uploadCameraToFormat( CameraState camstate, Kpxvidstate vidstate )
    {

        //  Camera control widgets.
        try
        {
            // The stream is placed after the reset, transmit-EOT, receive-EOT and init sections.
            // cntlcntadj records its length so downloadFormatToCamera can read it back from the
            // same offset.
            byte cp[] = pan_camctrl.getUploadDataStream();
            System.arraycopy(cp, 0, vidstate.camcntl.cntldata8,
                             (vidstate.camcntl.cntlcntreset
                              + vidstate.camcntl.cntlcntxmteot
                              + vidstate.camcntl.cntlcntrcveot
                              + vidstate.camcntl.cntlcntinit
                             ), cp.length);
            vidstate.camcntl.cntlcntadj = cp.length;

            // The timeout and retry count are only raised, never lowered, and the retries get one
            // extra.
            vidstate.camcntl.cntlrcvtout
                = Math.max( vidstate.camcntl.cntlrcvtout,
                                    pan_camctrl.getUploadDataTimeout() );

            vidstate.camcntl.cntlretries
                = Math.max( vidstate.camcntl.cntlretries,
                                    pan_camctrl.getUploadDataRetries() + 1);

        }
        catch (ArrayIndexOutOfBoundsException ex)
        {
            // If the stream does not fit in cntldata8, arraycopy throws before cntlcntadj is
            // updated and an error is posted.
            ErrLog.postError(this, mesgCamDataNotFit);
        }
        catch (SerialControlException ex)
        {
            ErrLog.post(this, ex);
        }
    }

    ////////////////////////////////////////////////////////////////

    void downloadFormatToCamera( CameraState camstate, Kpxcamcntl camcntl )
    {
        //  Camera control widgets.
        if( camcntl.cntlmode == 4
            && camcntl.cntlcntadj != 0)
        {
            // Runs only in control mode 4 with a non-empty adjust section, and copies that region
            // at the same offset back into the control panel.
            try
            {
                byte cp[] = new byte[camcntl.cntlcntadj];
                System.arraycopy(camcntl.cntldata8, (camcntl.cntlcntreset
                                                     + camcntl.cntlcntxmteot + camcntl.cntlcntrcveot + camcntl.cntlcntinit),
                                 cp, 0, cp.length);
                pan_camctrl.setUploadDataStream(cp);
            }
            catch (SerialControlException ex)
            {
                ErrLog.post(this,ex);
            }
        }
    }

    ////////////////////////////////////////////////////////////////

    static class WhiteBalance2Panel
        extends PIXCIDXXWhiteBalance3Panel
    {
        private final PIXCIDXXCohu7900Adjust2 adjustPanel;

        public WhiteBalance2Panel(
            PIXCIDXXCohu7900Adjust2 adjustPanel0,
            CameraControlPanel camctrlpnl,
            Kpxlib pxlib, VideoImageObj vi, ImageVorkerVideo iv,
            PIXCIDXXWhiteBalanceParms whitebalparms, int options )
        {
            super( camctrlpnl, pxlib, vi, iv, whitebalparms, options );
            // Keeps the adjust panel; camctrlpnl and the remaining arguments go to the superclass.
            adjustPanel=adjustPanel0;
        }

        ////////////////////////////////////////////////////////////////

        protected boolean enumModeParms(int m,
            PIXCIDXXWhiteBalanceParms.WBC wbp)
        {
            // A result of -1 from indexToTriplet ends the enumeration.
            if( indexToTriplet(m) == -1 ) return(false);

            //  Pick out the bits.
            int rgb = (indexToTriplet(m)>>16) &0xFF;
            // The triplet packs rgb in bits 16-23, cs in bits 8-15 and ba in bits 0-7, and md
            // combines rgb and cs. For example, if _ncqmodes() returned 2, rgb 1 and cs 1 would
            // give md 3.
            int cs = (indexToTriplet(m)>>8) &0xFF;
            int ba = (indexToTriplet(m)>>0) &0xFF;
            int md = rgb*(_ncqmodes())+ cs;

            //  Assemble a set of parameters.
            wbp.vidimage = new Kpxvidimage();

            //  Bayer pattern.
            if( (options & 0x200) == 0)
            {
                // When option bit 0x200 is clear, ba picks the Bayer byte; a ba outside 0 to 4
                // leaves the value set by the new Kpxvidimage.
                switch( ba )
                {
                case 0:
                    wbp.vidimage.bp.arg[0] = (byte) 0x1B;
                    break;
                case 1:
                    wbp.vidimage.bp.arg[0] = (byte) 0x33;
                    break;
                case 2:
                    wbp.vidimage.bp.arg[0] = (byte) 0x0F;
                    break;
                case 3:
                    wbp.vidimage.bp.arg[0] = (byte) 0x12;
                    break;
                case 4:
                    wbp.vidimage.bp.arg[0] = (byte) 0x00;
                    break;
                default:
                    break;
                }
            }

            //  The mode.
            switch( md )
            {
            // Modes 2 to 7 come in pairs that share references and targets. Even modes set color
            // mode 0, and odd modes also fill rows 1 to 3 of ccintorgb and set color mode 1.
            case 2:
                wbp.vidimage.wb.brightreference[0][0] = 2725;
                wbp.vidimage.wb.brightreference[0][1] = 4731;
                wbp.vidimage.wb.brightreference[0][2] = 4402;
                wbp.vidimage.wb.brighttarget[0][0] = 4112;
                wbp.vidimage.wb.brighttarget[0][1] = 4080;
                wbp.vidimage.wb.brighttarget[0][2] = 4144;
                wbp.vidimage.wb.darkreference[0][0] = 0;
                wbp.vidimage.wb.gamma[0][0] = 700;

                wbp.saturation = 100;
                wbp.vidimage.cs.mode = 0;
                wbp.vidimage.cs.order = 1;
                wbp.vidimage.wb.mode = 3;
                break;

            case 3:
                wbp.vidimage.wb.brightreference[0][0] = 2725;
                wbp.vidimage.wb.brightreference[0][1] = 4731;
                wbp.vidimage.wb.brightreference[0][2] = 4402;
                wbp.vidimage.wb.brighttarget[0][0] = 4112;
                wbp.vidimage.wb.brighttarget[0][1] = 4080;
                wbp.vidimage.wb.brighttarget[0][2] = 4144;
                wbp.vidimage.wb.darkreference[0][0] = 0;
                wbp.vidimage.wb.gamma[0][0] = 700;

                wbp.ccintorgb[1][1] = 1.2931122410331095;
                wbp.ccintorgb[1][2] = -0.004302563158491826;
                wbp.ccintorgb[1][3] = -0.1665151734826858;
                wbp.ccintorgb[1][4] = 0.0;
                wbp.ccintorgb[2][1] = -0.1858411194340264;
                wbp.ccintorgb[2][2] = 1.4301493918656363;
                wbp.ccintorgb[2][3] = -0.3652900242324907;
                wbp.ccintorgb[2][4] = 0.0;
                wbp.ccintorgb[3][1] = 0.4208962679624682;
                wbp.ccintorgb[3][2] = -0.9698401251163579;
                wbp.ccintorgb[3][3] = 1.8511386227247428;
                wbp.ccintorgb[3][4] = 0.0;

                wbp.saturation = 100;
                wbp.vidimage.cs.mode = 1;
                wbp.vidimage.cs.order = 1;
                wbp.vidimage.wb.mode = 3;
                break;

            case 4:
                wbp.vidimage.wb.brightreference[0][0] = 2502;
                wbp.vidimage.wb.brightreference[0][1] = 5048;
                wbp.vidimage.wb.brightreference[0][2] = 3337;
                wbp.vidimage.wb.brighttarget[0][0] = 4112;
                wbp.vidimage.wb.brighttarget[0][1] = 4080;
                wbp.vidimage.wb.brighttarget[0][2] = 4144;
                wbp.vidimage.wb.darkreference[0][0] = 0;
                wbp.vidimage.wb.gamma[0][0] = 700;

                wbp.saturation = 100;
                wbp.vidimage.cs.mode = 0;
                wbp.vidimage.cs.order = 1;
                wbp.vidimage.wb.mode = 3;
                break;

            case 5:
                wbp.vidimage.wb.brightreference[0][0] = 2502;
                wbp.vidimage.wb.brightreference[0][1] = 5048;
                wbp.vidimage.wb.brightreference[0][2] = 3337;
                wbp.vidimage.wb.brighttarget[0][0] = 4112;
                wbp.vidimage.wb.brighttarget[0][1] = 4080;
                wbp.vidimage.wb.brighttarget[0][2] = 4144;
                wbp.vidimage.wb.darkreference[0][0] = 0;
                wbp.vidimage.wb.gamma[0][0] = 700;

                wbp.ccintorgb[1][1] = 1.344913935976594;
                wbp.ccintorgb[1][2] = -0.23730391393982017;
                wbp.ccintorgb[1][3] = -0.015841365869261288;
                wbp.ccintorgb[1][4] = 0.0;
                wbp.ccintorgb[2][1] = -0.21211191414553654;
                wbp.ccintorgb[2][2] = 1.2137617238044989;
                wbp.ccintorgb[2][3] = -0.09163059383754887;
                wbp.ccintorgb[2][4] = 0.0;
                wbp.ccintorgb[3][1] = 0.2259105258266146;
                wbp.ccintorgb[3][2] = -0.6703635829532625;
                wbp.ccintorgb[3][3] = 1.667083569921569;
                wbp.ccintorgb[3][4] = 0.0;

                wbp.saturation = 100;
                wbp.vidimage.cs.mode = 1;
                wbp.vidimage.cs.order = 1;
                wbp.vidimage.wb.mode = 3;
                break;

            case 6:
                wbp.vidimage.wb.brightreference[0][0] = 3556;
                wbp.vidimage.wb.brightreference[0][1] = 4734;
                wbp.vidimage.wb.brightreference[0][2] = 2668;
                wbp.vidimage.wb.brighttarget[0][0] = 4118;
                wbp.vidimage.wb.brighttarget[0][1] = 4150;
                wbp.vidimage.wb.brighttarget[0][2] = 4214;
                wbp.vidimage.wb.darkreference[0][0] = 0;
                wbp.vidimage.wb.gamma[0][0] = 700;

                wbp.saturation = 100;
                wbp.vidimage.cs.mode = 0;
                wbp.vidimage.cs.order = 1;
                wbp.vidimage.wb.mode = 3;
                break;

            case 7:
                wbp.vidimage.wb.brightreference[0][0] = 3556;
                wbp.vidimage.wb.brightreference[0][1] = 4734;
                wbp.vidimage.wb.brightreference[0][2] = 2668;
                wbp.vidimage.wb.brighttarget[0][0] = 4118;
                wbp.vidimage.wb.brighttarget[0][1] = 4150;
                wbp.vidimage.wb.brighttarget[0][2] = 4214;
                wbp.vidimage.wb.darkreference[0][0] = 0;
                wbp.vidimage.wb.gamma[0][0] = 700;

                wbp.ccintorgb[1][1] = 0.7609280237318153;
                wbp.ccintorgb[1][2] = 0.47677362019050945;
                wbp.ccintorgb[1][3] = -0.2785101493650407;
                wbp.ccintorgb[1][4] = 0.0;
                wbp.ccintorgb[2][1] = -0.13557036576309014;
                wbp.ccintorgb[2][2] = 1.2006877837412606;
                wbp.ccintorgb[2][3] = -0.0584926749936679;
                wbp.ccintorgb[2][4] = 0.0;
                wbp.ccintorgb[3][1] = 0.08685339448261839;
                wbp.ccintorgb[3][2] = -0.3991526298967141;
                wbp.ccintorgb[3][3] = 1.3852208492268172;
                wbp.ccintorgb[3][4] = 0.0;

                wbp.saturation = 100;
                wbp.vidimage.cs.mode = 1;
                wbp.vidimage.cs.order = 1;
                wbp.vidimage.wb.mode = 3;
                break;
            default:
                //  No parameters.
                wbp.vidimage.cs.mode = 0;
                // Any other md, including 0 and 1, gets white-balance mode 0, color mode 0, gamma
                // 700 and saturation 100.
                wbp.vidimage.cs.order = 1;
                wbp.vidimage.wb.mode = 0;
                wbp.vidimage.wb.gamma[0][0] = 700;
                wbp.saturation = 100;
                break;
            }

            //  Replicate if not color.
            if( wbp.vidimage.cs.mode == 0 )
            {
                // Color mode 0 resets ccintorgb to identity. Otherwise, at saturation 100,
                // LinearAlgebra.copy is applied to ccintorgb and csintorgb.
                PIXCIDXXWhiteBalance2Panel.setIdentity(wbp.ccintorgb);
            }
            else if( wbp.saturation != 100 )
            {
                PIXCIDXXWhiteBalance2Panel.setIdentity(wbp.ccintorgb);
            }
            else
            {
                LinearAlgebra.copy( wbp.ccintorgb, wbp.csintorgb );
            }
            for( int i=0; i<2; i++ )
            {
                // Rows 0 and 1 both get the row-0, channel-0 gamma and dark reference in all three
                // columns, plus row 0's per-channel targets and references, so row 1 ends up equal
                // to row 0.
                wbp.vidimage.wb.gamma[i][2]
                    = wbp.vidimage.wb.gamma[i][1]
                    = wbp.vidimage.wb.gamma[i][0]
                    = wbp.vidimage.wb.gamma[0][0];
                wbp.vidimage.wb.darkreference[i][2]
                    = wbp.vidimage.wb.darkreference[i][1]
                    = wbp.vidimage.wb.darkreference[i][0]
                    = wbp.vidimage.wb.darkreference[0][0];
                wbp.vidimage.wb.brighttarget[i][0]
                    = wbp.vidimage.wb.brighttarget[0][0];
                wbp.vidimage.wb.brighttarget[i][1]
                    = wbp.vidimage.wb.brighttarget[0][1];
                wbp.vidimage.wb.brighttarget[i][2]
                    = wbp.vidimage.wb.brighttarget[0][2];
                wbp.vidimage.wb.brightreference[i][0]
                    = wbp.vidimage.wb.brightreference[0][0];
                wbp.vidimage.wb.brightreference[i][1]
                    = wbp.vidimage.wb.brightreference[0][1];
                wbp.vidimage.wb.brightreference[i][2]
                    = wbp.vidimage.wb.brightreference[0][2];
            }
            // Every index accepted by indexToTriplet yields a filled parameter set.
            return(true);
        }



    }

}
