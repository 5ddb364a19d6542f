/*
 * Builds and drives the capture-adjustment window for a family of Camera Link cameras. It pairs a
 * serial camera-control panel (pan_camctrl) with frame-grabber widgets for trigger, rate,
 * integration and pixel format. Settings persist per unit in the shared static keeper: the
 * constructor clones the keeper state into adjstate and camstate, and dispose writes the edited
 * copies back. The overridden conversion hooks move values among three forms: widget values in
 * adjstate, camera settings in the camera state, and grabber registers in vidstate.xcdxxformat. In
 * those registers PRINC packs trigger bits and a shared exponent, while exsync and prin hold the
 * integration and free-run counts. The hooks call ratecalc and framemode after adjusting PRINC,
 * and the upload and download methods splice the control panel's serial byte stream into and out
 * of the camera-control block.
 */
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

/**
* The User Interface for the Hitachi HV-F22 and F31 models.
*/
class PIXCIDXXHitachiHVF22Adjust extends XCAPCaptureAdjustPanel
        implements MuiInputee {

    /** Saved parameters.                                                    */
    final PIXCIDXXHitachiHVF22Parms keeper
                                       = PIXCIDXXHitachiHVF22Parms.keeper;

    /** Integration time.                                                    */
    MuiNumInput ni_integrationtime;
    /** Frame rate.                                                   */
    MuiNumInput ni_framerate;
    /** Minimum retrigger period. */
    MuiNumInput ni_trigerate;
    /** Shutter mode.                                                   */
    MuiListInput lst_shuttermode;
    /** External Trigger Input.*/
    MuiListInput lst_triginput;
    /** External Trigger Mode.*/
    MuiDoxInput dox_trigmode;
    /** Pixel format.*/                                                
    MuiListInput lst_pixelfmt;
    /** Flip between frame rate and retrigger period. */
    MuiFlip flp_framerate;
    /** Adjust state.                                                        */
    PIXCIDXXHitachiHVF22State adjstate;
    /** Camera control panel.                                                */
    HitachiHVF22Control pan_camctrl;
    /** Camera title.                                                        */
    String camtitle;
    /**
     * model only feeds the fpgaCL2E1Series checks that gate the 24-bit pixel format. submodel
     * selects pixel-format support, the minimum frame time and the camera name given to the
     * control panel.
     */
    int model;
    int submodel;

    /**
     * card is the outer tab set (Capt, Preset, Ffc) and card0 is the inner Capture tab set (Buf,
     * Res, Trig). setMuiDisable switches both to bring newly enabled trigger widgets into view.
     */
    MuiCard card;
    MuiCard card0;
    
    /** Trigger Box*/
    MuiBoxN  box_trig;

    /*
    * Construct our contents and fill in the applet window.
    */
    public PIXCIDXXHitachiHVF22Adjust(MuiFrame mfrm, Kpxlib pxlib,
            VideoImageObj img, ImageVorkerVideo vwrk, int options, 
            int model, int submodel, String camtitle) {
        // The superclass must be built first, because getUnitID, captadjparms, camstate and the
        // inherited panels used below come from it. The steps then run in order: keeper state,
        // control panel, widgets, loading adjstate from the widgets, layout, and finally showing
        // the window.
        super(mfrm, pxlib, img, vwrk, true, options);
        this.submodel = submodel;
        this.model = model;
        this.camtitle = camtitle;              
 
        /*
        * With option bit 0, or with nothing saved,
        * reset our parameter blocks to defaults.
        */
        if ((options & 1)!=0 ||
                keeper.camstate[getUnitID()]==null)
            keeper.camstate[getUnitID()] = new HitachiHVF22State();
        // The saved adjstate is cloned, so edits in this window leave keeper untouched until
        // dispose copies them back. captadjparms and adjstate refer to the same object.
        if ((options & 1)!=0 || 
                keeper.adjstate[getUnitID()]==null)
            captadjparms = adjstate = new PIXCIDXXHitachiHVF22State();
        else
            captadjparms = adjstate = (PIXCIDXXHitachiHVF22State)
                    keeper.adjstate[getUnitID()].clone();

        /*
        * Set serial driver parms (only).
        */
        if ((options & 4)==0 && 
                keeper.camlinkparm[getUnitID()]!=null)
        {
            // The serial channel is marked open only when there is an image and the camera's
            // ctrlmode is not OFFLINE. Option bit 2, or no saved parms, gives fresh parms.
            if (img!=null && 
                keeper.camstate[getUnitID()].ctrlmode
                    !=111)
                keeper.camlinkparm[getUnitID()].open = 1;
        }
        else
            keeper.camlinkparm[getUnitID()] = 
                    new KxclibCamLinkSerialControlParms(img!=null);

        /*
        * Construct the specific camera control panel. Be sure to clone the
        * state so we don't pollute our keeper parms.
        */
        camstate = (HitachiHVF22State)
                keeper.camstate[getUnitID()].clone();
        // The control panel receives its own clone of the camera state. Without an image it gets
        // placeholder serial parms and control from the null factories instead of a live serial
        // channel. Option bit 0x40 changes its last argument from 0 to 8192.
        camctrl =
        pan_camctrl = new HitachiHVF22Control(this,
                (HitachiHVF22State)camstate,
                (img==null) ? nullPxlibCameraLinkSerialControlParms() :
                        keeper.camlinkparm[getUnitID()],
                camtitle, cameraName(submodel), (img==null) ? 
                nullPxlibCameraLinkSerialControl() : 
                new KxclibCamLinkSerialControl(pxlib,
                        getUnitID()),
                XXAP.okObscureEPIX() ? "EpixMode" : "",
                ((options & 0x40)==0) ? 0 : 8192);

        MoiFrases mfrs = new MoiFrases(this.getClass());
        Kxcdevinfo info = ((Kxclib)pxlib).getKxcdevinfo(getUnitID());

        /*
        * Construct our UI.
        */
        lst_shuttermode = new MuiListInput(this,
                new RefIntVar(((HitachiHVF22State)camstate).shuttermode),
                mfrs, "Camera Shutter Mode",
                MuiStyle.intWidth, true, 32);  
        // Each item's number is the value stored in camstate.shuttermode. Value 101 (External) is
        // what setMuiDisable, framemode and cameraToFormatAndWidgets test before enabling the
        // trigger widgets or computing counts. Value 109 (Manual) makes the conversions copy the
        // camera's shutter value into adjstate.integration.
        lst_shuttermode.addItem(mfrs, "Off", 111);
        lst_shuttermode.addItem(mfrs, "Manual", 109);
        lst_shuttermode.addItem(mfrs, "Auto", 97); 
        lst_shuttermode.addItem(mfrs, "External", 101);
        lst_shuttermode.fixVar();
        lst_shuttermode.setTip(mfrs,
            "Camera's operating mode; a duplicate of the Shutter Mode control for convenience. See the Hitachi camera's manual for more information.");

        // Stores 's' or 'c' in adjstate.trigmode. widgetsToCameraAndFormat sets PRINC bit 1 for
        // 'c', and framemode uses the value to choose the field periodicity.
        dox_trigmode = new MuiDoxInput(this,
                new RefIntVar(adjstate.trigmode), -1, true,
                131072);
        dox_trigmode.addItem(mfrs, "Single Shot", 's', true);
        dox_trigmode.addItem(mfrs, "Continuous", 'c', true);
        dox_trigmode.fixVar();
        dox_trigmode.setTip(mfrs,
            "In camera modes where initiation of each exposure is controlled externally (to the camera), whether the frame grabber is to continuously generate periodic exposure pulses.");
        
        // Stores 'n', '+', '-' or 'b' in adjstate.triginput. widgetsToCameraAndFormat turns each
        // of these into a pattern of PRINC bits 0, 1 and 4.
        lst_triginput = new MuiListInput(this,
                new RefIntVar(adjstate.triginput), mfrs,
                "Trigger Input", MuiStyle.intWidth, true, 32);
        lst_triginput.addItem(mfrs, "None", 'n');
        lst_triginput.addItem(mfrs,"Rising Edge", '+');
        lst_triginput.addItem(mfrs, "Falling Edge", '-');
        lst_triginput.addItem(mfrs, "Snap Button", "Button", 'b');
        lst_triginput.fixVar();
        lst_triginput.setTip(mfrs,
            "In camera modes where initiation of each exposure is controlled externally (to the camera), how each single exposure is to be triggered: By clicking Snap (no external trigger), the rising edge of an external trigger, or the falling edge of an external trigger.");
    
        /*
        * Integration time, in milliseconds.
        */
        ni_integrationtime = new MuiNumInput(this,
                mfrs, "Controlled Integration", null,
                new RefDblVar(adjstate.integration),
                new MoiConstraintDblTime(2*(512./adjstate.camclock), 497.), 
                new MoiStrDblTime(102, 3, MuiStyle.intWidth, 15, 2, 2),
                new MoiIncDecDbl(0.1), MuiStyle.intWidth, -1069481952);

        // The lower bound 2*(512./camclock) built above is numerically the same as ct =
        // 1024/camclock, the count period used by ratecalc and formatToCameraAndWidgets.
        ni_integrationtime.setTip(mfrs,
           "In camera modes where the duration of each exposure is controlled externally (to the camera) and by the frame grabber, the duration of the exposure pulses.");
        
        /** Frame rate.*/
        ni_framerate = new MuiNumInput(this,
                    mfrs, "Controlled Frame Rate", null,
                    new RefDblVar(adjstate.framerate),
                    new MoiConstraintDblFreq(0.002012072434607646, 
                        1./adjstate.minframetime),
                    new MoiStrDblFreq(102, 3, MuiStyle.intWidth, 786438, 262144,
                        262144),
                    new MoiIncDecDbl(1.,1.,5,4), MuiStyle.intWidth, -1069481952);

        // Both rate inputs are capped at 1./minframetime, as read at construction time. For
        // example, a minframetime of 0.0666 gives about 15.02 and 0.0333 gives about 30.03.
        ni_framerate.setTip(mfrs,
           "In camera modes where the initiation of each exposure is controlled externally (to the camera) and where the frame grabber is generating periodic exposure pulses, the period, or rate, of the exposure pulses.");

        /** Minimum retrigger period.*/
        ni_trigerate = new MuiNumInput(this,
                mfrs, "Min. Retrigger Period", null,
                new RefDblVar(adjstate.framerate),
                new MoiConstraintDblFreq(0.002012072434607646, 
                    1./adjstate.minframetime),
                new MoiStrDblFreq(102, 3, MuiStyle.intWidth, 786528, 
                    32, 262144),
                new MoiIncDecDbl(1.,1.,5,4), MuiStyle.intWidth, -1069481952);

        // The retrigger input is bound to the same adjstate.framerate as ni_framerate.
        // flp_framerate shows only one of the two, depending on the trigger input.
        ni_trigerate.setTip(mfrs,
           "The minimum period after application of one trigger during which any additional triggers to the frame grabber are ignored.");
       
        /*
        * Pixel format choice, for the models that support it.
        */
        if (submodel==0x211 || submodel==0x212 || submodel==0x220)
        {
            // Only submodels 0x211, 0x212 and 0x220 get a pixel-format list. For the others
            // lst_pixelfmt stays null, which is why every later use checks for null.
            lst_pixelfmt = new MuiListInput(this,
                      new RefIntVar(adjstate.pixelfmt), mfrs,
                          "Pixel Format", MuiStyle.intWidth, true, 32);
            lst_pixelfmt.addItem(mfrs, "32 Bits", 32);
            // The 24-bit choice is offered only on fpgaCL2E1Series models whose device info is
            // absent or reports fpgalevel 2 or higher. Otherwise the list holds only 32 bits.
            if (fpgaCL2E1Series(model) &&
                (info==null || info.fpgalevel>=2))
                lst_pixelfmt.addItem(mfrs, "24 Bits", 24);
            lst_pixelfmt.fixVar();
            lst_pixelfmt.setTip(mfrs,
                "Select 32 bit, for faster display rates and processing; " +
                    "select 24 bits for a smaller frame buffer, more frame " +
                    "buffers in a given amount of memory, and smaller and " +
                    "more efficient video to disk files.");
        }
        /** Flip between frame rate and camera retrigger                */
        
        flp_framerate = new MuiFlip();
        // Key 'f' shows the free-run rate and key 't' shows the retrigger period. setMuiDisable
        // picks 't' when the trigger input is an edge.
        flp_framerate.addFlip('f', ni_framerate);
        flp_framerate.addFlip('t', ni_trigerate);
        
        // Copies every widget value into adjstate before the first enable pass. With a null widget
        // both rate fields are read, and the retrigger field is read last, so its value decides
        // adjstate.framerate.
        getMuiInput(null);
        setMuiDisable(camstate);

        /*
        * And construct the panel. 
        */
        
        box_trig = new MuiBoxN(mfrs, "Trigger", new GridBagLayout(), 3407872);
        // Rows are stacked top to bottom in call order, and only the last row gets extra vertical
        // insets.
        AwtX.gridBagAdd(box_trig, 0, GridBagConstraints.RELATIVE, 1,1, GridBagConstraints.EAST, lst_shuttermode);
        AwtX.gridBagAdd(box_trig, 0, GridBagConstraints.RELATIVE, 1,1, GridBagConstraints.EAST, ni_integrationtime);
        AwtX.gridBagAdd(box_trig, 0, GridBagConstraints.RELATIVE, 1,1, GridBagConstraints.EAST, flp_framerate);
        AwtX.gridBagAdd(box_trig, 0, GridBagConstraints.RELATIVE, 1,1, GridBagConstraints.EAST, lst_triginput);
        AwtX.gridBagAdd(box_trig, 0, GridBagConstraints.RELATIVE, 1,1, GridBagConstraints.EAST, dox_trigmode,
                MuiStyle.getScaledVerticalInsets(50));
        
        MuiBoxN box_res = new MuiBoxN(mfrs, "Resolution", new GridBagLayout(), 3407872);
        // The pixel-format row appears only when the list exists, so the area-of-interest buttons
        // move up for the other submodels.
        if (lst_pixelfmt != null) AwtX.gridBagAdd(box_res, 0, GridBagConstraints.RELATIVE, 1,1, GridBagConstraints.EAST, lst_pixelfmt);
        AwtX.gridBagAdd(box_res, 0, GridBagConstraints.RELATIVE, 1,1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_aoiall,
                MuiStyle.getScaledVerticalInsets());
        AwtX.gridBagAdd(box_res, 0, GridBagConstraints.RELATIVE, 1,1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_aoisub);

        MuiBoxN boxNote = new MuiBoxN(mfrs, "Note", new GridBagLayout(), 3407872);
        addPreliminaryWarning(boxNote);
        
        // The tab names "Capt" and "Trig" given here and below are the keys setMuiDisable passes
        // to setCard. Renaming a tab without updating setMuiDisable leaves those calls failing,
        // and their IllegalArgumentException is swallowed.
        card0 = new MuiCard(393216);
        card0.addCard(mfrs, "Buf", "Capt Buf", box_bufs);
        card0.addCard(mfrs, "Res", "Capt Res", box_res);
        card0.addCard(mfrs, "Trig", "Capt Trig", box_trig);
        
        card = new MuiCard(1310720);
        
        card.addCard(mfrs, "Capt",
                new MuiBox1(mfrs, "Capture",new MuiBorderPanel(
                        null, null, card0, null, box_live)));
        
        card.addCard(mfrs, "Preset", pan_saved);
        card.addCard(mfrs,  "Ffc", "Ffc\0Norm", 
                new MuiBox1(mfrs, "Flat Field Correction",
                pan_goc=new PIXCIDXXGainOffsetPanel(pxlib, img, vwrk)));
        
        // The camera control panel fills the centre and the capture tabs sit to the west. The west
        // box is titled with the board name when there is no image, and with the configured model
        // name otherwise.
        swingSetLayout(new BorderLayout());
        swingAdd("Center",
                new MuiBox1(camtitle, pan_camctrl));
        
        swingAdd("West",
            new MuiBox1(
            (img==null) ? pxlib.getBoardName() : 
                pxlib.modelName(pxlib.getConfModel(img.getUnitID()),true),
                card));
        
        // The window is packed and shown before any hooks are installed. With option bit 0x40 the
        // hooks are deferred to the setHooks override below.
        pack();
        setDefaultLocation();
        setVisible(true);

        /*
        * Set up hooks for MAC logic.
        */
        if ((options & 0x40) == 0)
            super.setHooks();
    }

    /*
    * Supplementary MAC hooks. We add the post-serial (camera control UI)
    * variant here.
    */
    @Override
    protected void setHooks() {
        // Only under option bit 0x40, which made the constructor skip super.setHooks, is the
        // control panel's showAndTell run before the common hooks are installed.
        if( (_options & 0x40) != 0 &&
            pan_camctrl instanceof HitachiHVF22Control) {
            pan_camctrl.showAndTell();
        }
        super.setHooks();
    }

    /*
    * Housekeeping. Save configuration parms.
    */
    @Override
    public void dispose() {if (pan_camctrl!=null) {
        // Runs only when a control panel exists. If the panel's state is not of the expected
        // class, the ClassCastException is ignored and keeper keeps its earlier camera state.
        try {
                keeper.camstate[getUnitID()] =
                        (HitachiHVF22State) pan_camctrl.getCameraState();
            }
        catch (ClassCastException _e)
        { /* No action needed */ }


        // The kept serial parms are replaced only when the panel's parms are of the same class as
        // those already kept. This keeps placeholder parms from replacing real ones, and vice
        // versa.
        if (pan_camctrl.getRS232Parms().getClass().getName().equals(
                keeper.camlinkparm[getUnitID()].getClass().getName()))
        keeper.camlinkparm[getUnitID()] = (KxclibCamLinkSerialControlParms)
                pan_camctrl.getRS232Parms();
            // A clone is stored, so a later window built from keeper cannot share this window's
            // adjstate object.
            keeper.adjstate[getUnitID()] =
                (PIXCIDXXHitachiHVF22State) adjstate.clone();
        }
        // The control panel is disposed after its state has been saved, because reading it
        // afterwards could no longer be relied on.
        if (pan_camctrl!=null) pan_camctrl.dispose();
        super.dispose();
    }

    /*
    * For ImageVorker to choose the appropriate adjust/what's happening tool.
    */
    public static int getAdjustPanelType() {
    	return TYPECAMERACUSTOM;
    }

    /*
    * Support routine for snapExsyncParameters.
    */
@Override
protected void snapExsyncParameters(RefString ret, Object [] args) {
// Only the integration-time and shutter-mode widgets are passed as the component list that goes
// with the trigger box.
Component [] atruncs = { ni_integrationtime, lst_shuttermode};
snapParameters(ret, args, box_trig, atruncs);
}

    /** Pick up parameter values from the widgets. */
    @Override
    void getMuiInput(Object widget)
    {
        // Pixel format, integration, trigger input and trigger mode are read on every call. A rate
        // field is read only when it was the changed widget or when no widget is given.
        if(lst_pixelfmt!=null)
            adjstate.pixelfmt = lst_pixelfmt.getTheVar().get();

        adjstate.integration =
            ((RefDbl)ni_integrationtime.getTheVar()).get();
        adjstate.triginput=lst_triginput.getTheVar().get();
        adjstate.trigmode=dox_trigmode.getTheVar().get();

        // Both rate fields write adjstate.framerate, so reading only the changed one keeps the
        // other field's stale value from overwriting it.
        if(widget==null || widget==ni_framerate)
            adjstate.framerate=((RefDbl)ni_framerate.getTheVar()).get();

        if(widget==null || widget==ni_trigerate)
            adjstate.framerate=((RefDbl)ni_trigerate.getTheVar()).get();

        // The superclass reads its own widgets after these fields are settled.
        super.getMuiInput(widget);
    }

    /** Set the values of GUI components*/
    @Override
    void setMuiInput()
    {
        // This is the reverse of getMuiInput: each widget is refreshed from adjstate, and the
        // shutter mode is refreshed from the camera state.
        if(lst_pixelfmt!=null)
            lst_pixelfmt.updateVar(adjstate.pixelfmt);

        lst_shuttermode.updateVar(((HitachiHVF22State)camstate).shuttermode);
        ni_integrationtime.updateVar(adjstate.integration);
        ni_framerate.updateVar(adjstate.framerate);
        // Both rate inputs show the same adjstate.framerate, so whichever one the flip shows is
        // current.
        ni_trigerate.updateVar(adjstate.framerate);
        lst_triginput.updateVar(adjstate.triginput);
        dox_trigmode.updateVar(adjstate.trigmode);

        super.setMuiInput();
    }

    /** Enable/dissable input GUI elements*/
    @Override
    void setMuiDisable(CameraState camstate, Kpxvidstate vidstate)
    {
        // Each *sac flag records whether its widget was active before this pass, so widgets that
        // become newly enabled can be detected below.
        boolean intsac, frarsac, exsac, trigsac, frarsac2;

        HitachiHVF22State hstate=(HitachiHVF22State)camstate;
        
        // Shutter mode is editable only while the control panel reports its channel as open or
        // offline.
        lst_shuttermode.setActive(pan_camctrl.isChannelOpenOrOffline(), 0);
        intsac=ni_integrationtime.getActive();
        frarsac=ni_framerate.getActive();
        exsac=lst_triginput.getActive();
        trigsac=dox_trigmode.getActive();

        frarsac2=ni_trigerate.getActive();

        // Integration is editable only when the shutter mode is 101 and the camera trigger mode is
        // also 101.
        ni_integrationtime.setActive( // Integration Active:
                //If in external shutter mode and camera trigger mode 101
                (hstate.shuttermode == 101 &&
                hstate.triggermode == 101), 0);
        
        // The free-run rate is editable only with shutter mode 101, continuous triggering and no
        // trigger input. Those are the conditions under which ratecalc keeps a computed prin
        // instead of forcing it to 1.
        ni_framerate.setActive( // Free Running Rate active:
                (hstate.shuttermode == 101 &&
                adjstate.trigmode == 'c') && (adjstate.triginput == 'n'), 0);
        
        lst_triginput.setActive(
                //External shutter mode
                (hstate.shuttermode == 101),0);
        
        dox_trigmode.setActive(
                //External shutter mode
                (hstate.shuttermode == 101),0);
       
        // The retrigger period is meaningful only for an edge input. For 'b' and 'n' it is
        // disabled, but its value is kept.
        ni_trigerate.setActive(((adjstate.triginput == '+') || (adjstate.triginput == '-')), 0);
        
        
        flp_framerate.setFlip((adjstate.triginput=='+' ||
                adjstate.triginput=='-')? 't':'f');

        // If any trigger widget went from inactive to active, the Capture and Trig tabs are
        // brought forward so the user sees the newly usable controls.
        if(((!intsac) && ni_integrationtime.getActive()) ||
            ((!frarsac) && ni_framerate.getActive()) || 
            ((!exsac) && lst_triginput.getActive()) || 
            ((!trigsac) && dox_trigmode.getActive()) || 
            ((!frarsac2) && ni_trigerate.getActive()))

            try {
                    // The cards may not exist yet when this runs during construction, so switching
                    // is skipped until they are built.
                    if (card != null && card0 != null) {
                        card.setCard("Capt");
                        card0.setCard("Trig");
                        }
            } 
            catch (IllegalArgumentException _e) 
            {/* Nothing to do about this if it happens.*/ }

        // The superclass applies its own enable rules after this class's widgets are set.
        super.setMuiDisable(camstate, vidstate);
    }

    /** Set up dynamic constraints */
    @Override
    void setMuiConstraints(CameraState camstate, Kpxvidstate vidstate)
    {
        HitachiHVF22State hstate=(HitachiHVF22State)camstate;

        super.setMuiConstraints(camstate, vidstate);
    }

    /** Convert from camera format into GUI elements format*/
    @Override
    void formatToCameraAndWidgets(CameraState camstate,
            Kpxvidstate vidstate)
    {
        // Reads the grabber registers and video format back into adjstate. It is the inverse of
        // widgetsToCameraAndFormat and ratecalc.
        HitachiHVF22State hstate=(HitachiHVF22State)camstate;
        double ct, integrationtime=1;
        
        if (submodel==0x211 || submodel==0x212 || submodel==0x220) {
            // pixhints 0x24 maps back to 32 bits and 0x43 to 24 bits, the same pairing that
            // widgetsToCameraAndFormat writes. Any other hint leaves pixelfmt unchanged.
            if (vidstate.vidformat.dat.pixhints[0] == 0x24)
                adjstate.pixelfmt = 32;
            if (vidstate.vidformat.dat.pixhints[0] == 0x43)
                adjstate.pixelfmt = 24;        
        }
            
        
        //Calculations;

        ct= 1024./adjstate.camclock;    //Actual clock
        // Each count is scaled by ct and by 2 to the power of the exponent in PRINC bits 7 to 9.
        // For example, exsync 391 with exponent 0 and ct 25.6 µs gives 391*25.6e-6 ≈ 0.01001 s,
        // shown as 10.01 ms.
        integrationtime=(vidstate.xcdxxformat.exsync & 0xffff)*ct*(Math.pow(2,((vidstate.xcdxxformat.PRINC &0x380)>>>7)));

        adjstate.integration=integrationtime*1000;  //Convert seconds to milliseconds
        // The frame period is the integration time plus the prin count at the same scale. With
        // prin 2602 the period is 0.01001 + 0.06661 ≈ 0.07662 s, giving about 13.05. A rate above
        // the minframetime floor therefore reads back lower than the rate that was set.
        adjstate.framerate=1/(integrationtime+(vidstate.xcdxxformat.prin &0xffff)*ct*(Math.pow(2,((vidstate.xcdxxformat.PRINC &0x380)>>>7))));

        //Internal trigger
        if(hstate.shuttermode==109)
            adjstate.integration=hstate.shutter;

        // Only PRINC bits 0, 1 and 4 select the case. Bit 4 picks '-' over '+' for edge triggers.
        // Patterns with bit 1 but not bit 0 mean continuous with no input, and any other pattern
        // leaves both fields unchanged.
        switch(vidstate.xcdxxformat.PRINC & 0x13)  //mask for 1001 1
        {
          // Bits 0 and 1 both clear read as the snap button, and so do cases 0 and 16.
          case 0: adjstate.triginput='b'; adjstate.trigmode='s'; break;
          case 1: adjstate.triginput='+'; adjstate.trigmode='s'; break;
          case 2: adjstate.triginput='n'; adjstate.trigmode='c'; break;
          case 3: adjstate.triginput='+'; adjstate.trigmode='s'; break;
          case 16: adjstate.triginput='b'; adjstate.trigmode='s'; break;
          case 17: adjstate.triginput='-'; adjstate.trigmode='s'; break;
          case 18: adjstate.triginput='n'; adjstate.trigmode='c'; break;
          case 19: adjstate.triginput='-'; adjstate.trigmode='s'; break;
          default: break;
        }
        
        // framemode runs after the trigger fields are refreshed, because it reads
        // adjstate.trigmode.
        framemode(vidstate);
        
        super.formatToCameraAndWidgets(camstate, vidstate);
    }

    /** Convert from current camera setting into active codec. */
    @Override
    void cameraToFormatAndWidgets(CameraState camstate,
                Kpxvidstate vidstate)
    {
        // Pushes the camera's current settings into the grabber registers. With shutter mode 101
        // the counts come from ratecalc; otherwise the grabber is put into a fixed non-triggered
        // setup.
        HitachiHVF22State hstate=(HitachiHVF22State) camstate;
        // Submodels not listed keep whatever minframetime adjstate already holds.
        switch(submodel)
        {
            case 0x20f:  case 0x212: case 0x220: 
                adjstate.minframetime = 0.066600;
            break;
            case 0x211: case 0x213:
                    adjstate.minframetime = 0.033300;
            break;
    	}
        
        // Trigger pin polarity
        vidstate.xcdxxformat.PRINC &= (~0x4);
        // Bit 2 is cleared first, so a polarity other than 'n' leaves it clear rather than keeping
        // an old inversion.
        if (hstate.triggerpolarity == 'n')
            vidstate.xcdxxformat.PRINC |= 4;                   //Bit 2 Invert bit

        //Internal trigger
        if(hstate.shuttermode==109)
            adjstate.integration=hstate.shutter;

        
        // For modes other than 101, bits 0 and 1 are cleared and both counts are set to 1, and the
        // widgets are forced to single-shot with no input.
        if (hstate.shuttermode==101)
            ratecalc(camstate, vidstate);
        else {
            adjstate.trigmode = 's';
            adjstate.triginput = 'n';
            vidstate.xcdxxformat.PRINC &= (~0x1);
            vidstate.xcdxxformat.PRINC &= (~0x2);
            vidstate.xcdxxformat.exsync = 0x1;
            vidstate.xcdxxformat.prin = 0x1;
        }

        // Bit 6 is cleared on every pass, after ratecalc has written bits 7 to 9.
        vidstate.xcdxxformat.PRINC &= (~0x40);        //Clear Bit 6
        framemode(vidstate);
        super.cameraToFormatAndWidgets(camstate, vidstate);
    }

    /** Convert from active codec into current camera setting. */
    @Override
    void widgetsToCameraAndFormat(CameraState camstate,
            Kpxvidstate vidstate,
            Object changed)
    {
        // Rebuilds PRINC from scratch out of adjstate and the camera state, then recomputes the
        // counts. Values changed here are written back into adjstate, so the widgets reflect any
        // adjustments that were forced.
        HitachiHVF22State hstate=(HitachiHVF22State)camstate;
        
        // The 32-bit layout is written first as the default. The 24-bit layout replaces it only on
        // fpgaCL2E1Series models with 24 selected.
        if (submodel==0x211 || submodel==0x212 || submodel==0x220) {
            vidstate.vidformat.dat.pixhints[0] = 0x24;
            vidstate.vidformat.dat.pixmems[0] = 1;
            vidstate.vidformat.dat.pixbits[0][0][0] = 8;
            vidstate.vidformat.dat.pixbits[0][0][1] = 8;
            vidstate.vidformat.xviddim[3] = 1;
            vidstate.vidformat.xdatdim[3] = 1;            
            if (fpgaCL2E1Series(model) && adjstate.pixelfmt == 24) {
                vidstate.vidformat.dat.pixhints[0] = 0x43;
                vidstate.vidformat.dat.pixmems[0] = 4108;
                vidstate.vidformat.xviddim[3] = 4;
                vidstate.vidformat.xdatdim[3] = 4;              
            }
        }
        // PRINC is zeroed, so every bit, including the exponent, is rebuilt below or in ratecalc.
        vidstate.xcdxxformat.PRINC=0;
        vidstate.xcdxxformat.EXSYNC=0;

        //Trigger pin Polarity 
        if(hstate.triggerpolarity=='n')
            vidstate.xcdxxformat.PRINC |= 0x4;    //Bit 2 Invert bit

        // Bit 3 is set unconditionally on this path.
        vidstate.xcdxxformat.PRINC |= 0x8;                      //Bit 3

        // An external input and continuous mode exclude each other. Choosing an input other than
        // 'n' forces single-shot, and choosing continuous forces the input back to 'n'. Only the
        // widget that actually changed wins.
        if(changed==lst_triginput && pxlib!=null)
        {
            if(adjstate.triginput!='n')
                adjstate.trigmode='s';
        }

        if(changed==dox_trigmode && pxlib!=null)
        {
            if(adjstate.trigmode=='c')
                adjstate.triginput='n';
        }

        // When the integration widget was the one changed, framerate is reset to 1./minframetime
        // before ratecalc. The free-run period then becomes the minframetime floor or longer.
        if(adjstate.trigmode=='c')
            vidstate.xcdxxformat.PRINC |= 0x2;      //Bit 1

        //Calculate rate
        if(changed==ni_integrationtime)
            adjstate.framerate=1./adjstate.minframetime;

        // '+' and '-' set bits 0 and 1, and bit 4 tells them apart. 'b' clears bits 0 and 1. 'n'
        // clears only bit 0, keeping bit 1 if continuous mode set it.
        switch (adjstate.triginput)
        {
            case '+':
                vidstate.xcdxxformat.PRINC |= 2;
                vidstate.xcdxxformat.PRINC |= 1;
                vidstate.xcdxxformat.PRINC &= ~(0x1<<4);
            break;
            case '-':
                vidstate.xcdxxformat.PRINC |= 2;
                vidstate.xcdxxformat.PRINC |= 1;
                vidstate.xcdxxformat.PRINC |= 1<<4;
            break;
            case 'b':
                vidstate.xcdxxformat.PRINC &= ~1;
                vidstate.xcdxxformat.PRINC &= ~2;
            break;
            case 'n':
                vidstate.xcdxxformat.PRINC &= ~1;
                break;
            default: break;
        }

        // ratecalc must run before framemode, because framemode reads the PRINC bits written above
        // and the superclass receives the finished counts.
        ratecalc(camstate, vidstate);
        framemode(vidstate);        
        super.widgetsToCameraAndFormat(camstate, vidstate, changed);
    }

    /**
    * Compute the exsync and prin register counts, and their common
    * exponent, from the integration time and frame rate.
    */
    private void ratecalc(CameraState camstate, Kpxvidstate vidstate) {
        // Example: with ct = 25.6 µs, integration 10 ms, framerate 20 and minframetime 0.0666 s,
        // intpulses is 390.625. freerun_period is 0.05 - 0.01 = 0.04, which is raised to 0.0666.
        // fr_period is then about 2601.6, both counts fit in 16 bits, the exponent stays 0, and
        // exsync and prin become about 391 and 2602.
        HitachiHVF22State hstate=(HitachiHVF22State)camstate;
        double integrationtime;
        
        // Both counts are zeroed first, so a failure partway through cannot leave older values
        // mixed with new ones.
        vidstate.xcdxxformat.prin=0;
        vidstate.xcdxxformat.exsync=0;

        double ct= 1024.0/adjstate.camclock;    //Actual clock
        integrationtime= adjstate.integration/1000.; //In seconds

        // A framerate of zero makes 1./framerate infinite. Math.max keeps the infinity, and the
        // halving loop then runs to the exponent limit.
        double freerun_period = 1./adjstate.framerate - integrationtime;
                
        // Minimum frame time constraint
        freerun_period = Math.max(adjstate.minframetime, freerun_period);
        
        // Both counts are in units of ct and share one exponent, so each is halved together with
        // the other.
        double intpulses = integrationtime/ct;
        double fr_period = freerun_period/ct;

	int exponent=0;
        // Each count stays within 16 bits by halving both counts together and raising the shared
        // exponent. For example, with ct = 25.6 µs, a 500 s free-run period is about 19.5 million
        // counts. That is still above 65535 after seven halvings (about 152588), so both counts are
        // capped below.
        while ( !( ( ((int)intpulses)<=65535)  & 
                  ( ((int)fr_period)<=65535)    ) &&
                (exponent<7) )
        {
            intpulses = intpulses / 2.;
            fr_period = fr_period / 2.;
            exponent ++;
        }
        // The exponent field at PRINC bits 7 to 9 holds at most 7. So once seven halvings have
        // run, the counts are capped at 65535 and the exponent is stored as 7.
        if (exponent >= 7) {        	
        	intpulses = Math.min(intpulses, 65535.);
        	fr_period = Math.min(fr_period, 65535.);
        	exponent = 7;     //Exponent must be <= 7
        }

        // Free-run period equals 1 for external trigger
        if(adjstate.triginput!='n')
            fr_period = 1;

        // Neither count can go below 1, so a zero integration time still yields exsync 1.
        intpulses = Math.max(1, intpulses);
        fr_period = Math.max(1, fr_period);

        // Bits 7 to 9 are cleared before the new exponent is ORed in. Without this, older exponent
        // bits would combine with the new ones.
        vidstate.xcdxxformat.PRINC &= ~0x380;
        vidstate.xcdxxformat.PRINC |=     (exponent << 7);     //Bits 7 to 9 of PRINC
        // The (short) cast keeps the low 16 bits, so 65535 is stored as -1.
        // formatToCameraAndWidgets masks both fields with 0xffff, which reads it back as 65535.
        vidstate.xcdxxformat.exsync=(short)IntX.round(intpulses);
        vidstate.xcdxxformat.prin=(short)IntX.round(fr_period);
    }

    /**
    * Set the field period based on camera and format register settings.
    */
    private void framemode(Kpxvidstate vidstate) {
        // The checks run in order and the first match sets fieldperiodicity. Shutter modes other
        // than 101 give 0x01. With 101: bit 0 set gives 0x08 for continuous or 0x02 for
        // single-shot; bits 0 and 1 equal to 10 give 0x01; both clear give 0x04. Any other
        // combination leaves the value unchanged.
        HitachiHVF22State hvst =
                (HitachiHVF22State) camstate;

        if (hvst.shuttermode != 101)
            vidstate.vidformat.is.fieldperiodicity = 0x01;
        else if ( ((vidstate.xcdxxformat.PRINC & 0x1) == 0x1) && 
                (adjstate.trigmode == 'c') && (hvst.shuttermode==
                    101))
            vidstate.vidformat.is.fieldperiodicity = 0x08;
        else if ( ((vidstate.xcdxxformat.PRINC & 0x1) == 0x1) && 
                (adjstate.trigmode == 's') && (hvst.shuttermode==101))
            vidstate.vidformat.is.fieldperiodicity = 0x02;
        else if( ((vidstate.xcdxxformat.PRINC & 0x3) == 0x2) && 
                (hvst.shuttermode==101))
            vidstate.vidformat.is.fieldperiodicity = 0x01;
        else if( ((vidstate.xcdxxformat.PRINC & 0x3) == 0x0) && 
                (hvst.shuttermode==101))
            vidstate.vidformat.is.fieldperiodicity = 0x04;
    }

    /**
    * Event handler. This overrides the base class muiAction. It hands
    * the shutter mode directly to the camera control panel; other
    * events update the model and are passed on to super.
    */
    @Override
    public void muiAction(Object src, Object wht, Object det) {
        /*
        * Hand shutter type directly to Control Panel, not to our
        * revalidation.
        */
        if (src==lst_shuttermode)  {
            // The shutter mode belongs to the control panel's camera state, so the choice is
            // copied into the panel's own list and its handler is run. The early return skips
            // getMuiInput and the superclass processing.
            pan_camctrl.lst_shuttermode.updateVar(lst_shuttermode.
                    getTheVar().get());
            pan_camctrl.muiAction(pan_camctrl.
                    lst_shuttermode, null, null);
            return;
        }

        /*
        * Update the model if the widget that changed affects it.
        */
        if (src instanceof MuiInput)
            getMuiInput(src);

        /*
        * Now pass further MAC processing to MUIC's.
        */
        super.muiAction1(src, wht);
    }

    /** Export current camera setting into upload command */
    @Override
    protected void exportCameraToFormat(CameraState camstate, 
                Kpxvidstate vidstate) {
        // Without a control panel nothing is exported, and the camera-control block is left as it
        // is.
        byte [] camwork;
        int npref;

        if (pan_camctrl==null)
            return;
        try {
            // npref is the length of the prefix already held in cntldata8: the reset,
            // transmit-EOT, receive-EOT and init sections added together.
            npref = vidstate.camcntl.cntlcntreset +
                    vidstate.camcntl.cntlcntxmteot +
                    vidstate.camcntl.cntlcntrcveot +
                    vidstate.camcntl.cntlcntinit;
            byte [] is = pan_camctrl.getUploadDataStream(
                    HitachiHVF22Control.STREAMFORMAT_LENGTHDATA);
            // The new buffer keeps that prefix and appends the panel's stream. For example,
            // section counts of 2, 1, 1 and 3 with a 20-byte stream give 27 bytes, and cntlcntadj
            // becomes 20.
            camwork = new byte [npref + is.length];
            System.arraycopy(vidstate.camcntl.cntldata8, 0,
                    camwork, 0, npref);
            System.arraycopy(is, 0, camwork, npref, is.length);
            vidstate.camcntl.cntldata8 = camwork;
            vidstate.camcntl.cntlcntadj = is.length;
            // The timeout and retry count are only raised, never lowered. The retries get one more
            // than the panel asks for.
            vidstate.camcntl.cntlrcvtout =
                    Math.max(vidstate.camcntl.cntlrcvtout,
                    pan_camctrl.getUploadDataTimeout());
            vidstate.camcntl.cntlretries =
                    Math.max(vidstate.camcntl.cntlretries,
                    pan_camctrl.getUploadDataRetries() + 1);
            SerialControlParms srp =
                    pan_camctrl.getRS232Parms();
            // With serial parms available, the baud rate times 10 is stored in cntlparms[0].
            // Otherwise that entry is left unchanged.
            if (srp!=null)
                vidstate.camcntl.cntlparms[0] = srp.baud * 10;
        }
        catch (SerialControlException ex) {
            ErrLog.post(this, ex);
        }
    }
    
    /** Import current upload command into camera settings */
    @Override
    void downloadFormatToCamera(CameraState camstate, 
                Kpxcamcntl camcntl)  {
        // Nothing is imported unless cntlmode is 4 and there is an adjustment section to read.
        if (camcntl.cntlmode!=4 ||
            camcntl.cntlcntadj==0)
                return;
        try {
            // The adjustment bytes start right after the same four-section prefix that
            // exportCameraToFormat kept. They are copied out and handed to the control panel.
            byte[] is2 = new byte[camcntl.cntlcntadj];
            System.arraycopy(camcntl.cntldata8,
                    camcntl.cntlcntreset + camcntl.cntlcntxmteot +
                    camcntl.cntlcntrcveot + camcntl.cntlcntinit, is2, 0,
                    is2.length);
            pan_camctrl.setUploadDataStream(is2);
        }
        catch (SerialControlException ex) {
            ErrLog.post(this, ex);
        } 
    }

    /**
     * Maps each of the five submodel codes used in this class to the name passed to the control
     * panel. Any other code gives an empty string.
     */
    private String cameraName(int submodel) {
    	switch(submodel) {
    	case 0x20f:
    		return "HV-F22CL-S2";
    	case 0x211:
    		return "HV-F31CL-S1";
    	case 0x212:
    		return "HV-F22CL-S3";
    	case 0x213:
    		return "HV-F31CL-S2";
    	case 0x220:
    		return "HV-F22CL-S4";
    	default:
    		return "";
    	}
    }
}
