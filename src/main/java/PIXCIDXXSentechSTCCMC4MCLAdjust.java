/*
 * Builds a capture-adjustment panel for a family of Camera Link cameras and converts between three
 * forms of the same settings: the camera state edited in the embedded SentechSTCCMC4MCLControl,
 * the board's video format in Kpxvidstate, and this panel's trigger, integration and rate values
 * in adjstate. The overridden conversion hooks work in two directions. cameraToFormatAndWidgets
 * and widgetsToCameraAndFormat encode settings into format bit fields and exposure counts through
 * bitdepthToFormat, ratecalc and framemode. formatToCameraAndWidgets decodes a format back into
 * camera and adjstate values. Per-unit state lives in the shared keeper arrays: the constructor
 * works on clones of it, and dispose writes the clones back. An inner WhiteBalancePanel supplies
 * color-correction presets for color submodels.
 */
import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

class PIXCIDXXSentechSTCCMC4MCLAdjust extends XCAPCaptureAdjustPanel
    implements MuiInputee
{
    /**
     * Shared per-unit store, indexed by getUnitID(), that outlives this panel. The constructor
     * seeds or clones its camstate, adjstate and camlinkparm slots and passes its wbparm slot to
     * the white-balance panel. dispose writes the edited copies back.
     */
    final PIXCIDXXSentechSTCCMC4MCLParms keeper = PIXCIDXXSentechSTCCMC4MCLParms.keeper;

    MuiNumInput ni_integrationtime;
    MuiNumInput ni_framerate;
    MuiNumInput ni_trigerate;
    MuiListInput lst_triginput;
    MuiStdBtn btn_std;
    /**
     * Tip dialog that is currently open, or null. muiAction reads and clears it only inside
     * synchronized(this).
     */
    MuiDialog dlg_tip;
    Frase mesgTip;
    MuiListInput lst_videoMode;
    MuiDoxInput dox_trigmode;
    MuiListInput lst_bitpack;
    MuiFlip flp_framerate;
    
    /**
     * submodel selects the camera name and the color features; model selects board features
     * through fpgaCL2E1Series and fgCLMode.
     */
    int submodel;
    int model;

    /**
     * Working copy of the trigger, integration, frame-rate and bit-packing settings. It is also
     * assigned to the inherited captadjparms, so both names refer to the same object.
     */
    PIXCIDXXSentechSTCCMC4MCLState adjstate = null;
    SentechSTCCMC4MCLControl pan_camctrl;
    /**
     * setMuiDisable switches these two tab sets to Capt and Trig, and it tests them for null first
     * because they are still null during the setMuiDisable call in the constructor.
     */
    MuiCard card;
    MuiCard card0;
    String camtitle;

    MuiBoxN box_trig;

    public PIXCIDXXSentechSTCCMC4MCLAdjust(MuiFrame frame, Kpxlib pxlib,
                                         VideoImageObj vidimage, ImageVorkerVideo vidsection,
                                         int options,int model, int submodel, String camtitle)
    {
        super(frame, pxlib, vidimage, vidsection, true, options);
        this.submodel = submodel;
        this.model = model;
        this.camtitle = camtitle;

        // Option bit 1 discards any saved camera state. Without it the stored state is kept, and a
        // new one is created only for a unit that has none yet.
        if ((options & 1) != 0 ||
            keeper.camstate[getUnitID()] == null)
        {
            keeper.camstate[getUnitID()] = new SentechSTCCMC4MCLState(cameraName(submodel));
        }
        // Without option bit 1 a saved adjstate is cloned, so edits stay local until dispose
        // copies them back; otherwise defaults from a new state are used.
        if ((options & 1) == 0 &&
            keeper.adjstate[getUnitID()] != null)
        {
            captadjparms = adjstate = (PIXCIDXXSentechSTCCMC4MCLState) keeper.adjstate[getUnitID()].clone();
        }
        else
        {
	    captadjparms = adjstate = new PIXCIDXXSentechSTCCMC4MCLState();
        }
        // Option bit 4, or a unit with no stored serial parameters, builds fresh ones. The
        // constructor argument records whether a live image exists.
        if ((options & 4) != 0 ||
            keeper.camlinkparm[getUnitID()] == null)
        {
	    keeper.camlinkparm[getUnitID()] = new KxclibCamLinkSerialControlParms(vidimage != null);
        }
        else
        {
            // Reused serial parameters are marked open only with a live image and a camera
            // ctrlmode other than OFFLINE.
            if (vidimage != null &&
                keeper.camstate[getUnitID()].ctrlmode != CameraState.OFFLINE)
            {
                keeper.camlinkparm[getUnitID()].open = 1;
            }
        }
        // The control panel edits this clone; the keeper's camera state changes only when dispose
        // stores pan_camctrl's state.
        camstate = (SentechSTCCMC4MCLState) keeper.camstate[getUnitID()].clone();

        MoiFrases mfres = new MoiFrases(getClass());
        Kxcdevinfo kxcdevinfo = ((Kxclib) pxlib).getKxcdevinfo(getUnitID());

        // This text is shown by the tip dialog that btn_std opens with operation 512 in muiAction.
        mesgTip = mfres.ftext(
		"The camera manufacturer has not yet specified allowable " +
		"or suggested limits for the Controlled Frame Rate.  " +
		"If the Controlled Frame Rate is too large, Image quality " +
		"will be affected, or the camera will stop outputting video.  " +
		"Reduce the Controlled Frame Rate as needed for acceptable image quality.");
		
        // Without a live image the control panel gets placeholder serial parameters and a
        // placeholder serial control, not ones bound to this unit. Option bit 0x40 passes
        // NOSHOWANDTELL and also makes the constructor skip setHooks.
        camctrl = pan_camctrl =
            new SentechSTCCMC4MCLControl(this, (SentechSTCCMC4MCLState) camstate,
                                       (vidimage == null)?
                                       nullPxlibCameraLinkSerialControlParms():
                                       keeper.camlinkparm[getUnitID()],
                                       camtitle,
                                       cameraName(submodel),
                                       (vidimage == null)?
                                       nullPxlibCameraLinkSerialControl():
                                       new KxclibCamLinkSerialControl(pxlib, getUnitID()),
                                       ((options & 0x40) != 0)?
                                       CameraControlPanel.NOSHOWANDTELL: 0x00);


        // Mirrors the camera panel's videoMode, where Continuous is 110 and Trigger is 99. A
        // change is forwarded to pan_camctrl in muiAction rather than stored in adjstate.
        lst_videoMode = new MuiListInput(this,
            new RefIntVar(((SentechSTCCMC4MCLState) camstate).videoMode), mfres,
                                          "Camera Function Mode",
                                          MuiStyle.intWidth, true,
                                          32);
        lst_videoMode.addItem(mfres, "Continuous", 110);
        lst_videoMode.addItem(mfres, "Trigger", 99);
        lst_videoMode.fixVar();
        lst_videoMode.setTip(mfres,
            "Camera's operating mode; a duplicate of the Shutter Mode control for " +
            "convenience. See the Sentech camera's manual for more information.");

        // Item values 115, 99 and 23 are the Single Shot, Continuous and Cont. TrigStart codes
        // that widgetsToCameraAndFormat, formatToCameraAndWidgets and framemode test for.
        dox_trigmode = new MuiDoxInput(this,
            new RefIntVar(adjstate.trigmode), -1, true,
            131072);
        dox_trigmode.addItem(mfres, "Single Shot", 115, true);
        dox_trigmode.addItem(mfres, "Continuous", 99, true);
        // Cont. TrigStart is listed only on CL2E1-series boards. Its fourth argument is true only
        // when device info is absent or the FPGA level is at least 37.
        if (fpgaCL2E1Series(model))
        {
            dox_trigmode.addItem(mfres, "Cont. TrigStart", 23,
                                 kxcdevinfo == null || kxcdevinfo.fpgalevel >= 37?true: false);
        }
        dox_trigmode.fixVar();
        dox_trigmode.setTip(mfres,
            "In camera modes where initiation of each exposure is controlled externally " +
            "(to the camera), whether the frame grabber is to continuously generate periodic " +
            "exposure pulses.");

        // Values 110, 43, 45 and 98 are None, Rising Edge, Falling Edge and Snap Button; each
        // selects the PRINC bits written in widgetsToCameraAndFormat.
        lst_triginput = new MuiListInput(this,
            new RefIntVar(adjstate.triginput), mfres,
                                          "Trigger Input",
                                          MuiStyle.intWidth, true,
                                          32);
        lst_triginput.addItem(mfres, "None", 110);
        lst_triginput.addItem(mfres, "Rising Edge", 43);
        lst_triginput.addItem(mfres, "Falling Edge", 45);
        lst_triginput.addItem(mfres, "Snap Button", "Button", 98);
        lst_triginput.fixVar();
        lst_triginput.setTip(mfres,
            "In camera modes where initiation of each exposure is controlled externally " +
            "(to the camera), how each single exposure is to be triggered: " +
            "None (for use with Continuous), " +
            "the rising edge of an external trigger, " +
            "the falling edge of an external trigger, or " +
            "by clicking Snap.");

        // The range runs from one clock step to 2^16 * 2^7 steps: the largest 16-bit exsync count
        // times the largest prescaler, 2^7, that ratecalc can choose. setMuiConstraints later
        // replaces this with pixcistep..maxintegration.
        ni_integrationtime = new MuiNumInput(this, mfres,
                "Controlled Integration", null, new RefDblVar(adjstate.integration),
                new MoiConstraintDblTime(adjstate.pixcistep,
                    Math.pow(2.0, 16.0) * Math.pow(2.0, 7.0) * adjstate.pixcistep),
                new MoiStrDblTime(102, 3,
                MuiStyle.intWidth, 15, 2, 4),
                new MoiIncDecDbl(1.0),
                MuiStyle.intWidth, -1069481952);
        ni_integrationtime.setTip(mfres,
            "In camera modes where the duration of each exposure is controlled externally " +
            "(to the camera) and by the frame grabber, the duration of " +
            "the exposure pulses.");

        // ni_framerate and ni_trigerate both edit adjstate.framerate, and flp_framerate shows only
        // one of them at a time. setMuiConstraints raises both lower bounds to 0.005.
        ni_framerate = new MuiNumInput(this, mfres,
                "Controlled Frame Rate", null, new RefDblVar(adjstate.framerate),
                new MoiConstraintDblFreq(0.002012072434607646,
                                         adjstate.maxframerate),
                new MoiStrDblFreq(102, 3,
                MuiStyle.intWidth, 786438, 262144, 262144),
                new MoiIncDecDbl(1.0, 1.0, 5, 4),
		MuiStyle.intWidth, -1069481952);
        ni_framerate.setTip(mfres,
            "In camera modes where the initiation of each exposure is controlled externally " +
            "(to the camera) and where the frame grabber is generating periodic " +
            "exposure pulses, the period, or rate, of the exposure pulses.");

        ni_trigerate = new MuiNumInput(this, mfres,
                "Min. Retrigger Period", null, new RefDblVar(adjstate.framerate),
                new MoiConstraintDblFreq(0.002012072434607646,
                                         adjstate.maxframerate),
                new MoiStrDblFreq(102, 3,
                MuiStyle.intWidth, 786528, 32, 262144),
                new MoiIncDecDbl(1.0, 1.0, 5, 4),
		MuiStyle.intWidth, -1069481952);
        ni_trigerate.setTip(mfres,
            "The minimum period after application of one trigger during " +
            "which any additional triggers to the frame grabber are ignored.");

        // Off (0) is always offered. On (1) appears only on CL2E1-series boards with FPGA level 2
        // or higher, or when device info is absent, matching the packed formats chosen in
        // bitdepthToFormat.
        lst_bitpack = new MuiListInput(this,
            new RefIntVar(adjstate.bitpack), mfres,
                                          "Bit Packing",
                                          MuiStyle.intWidth, true,
                                          32);
        lst_bitpack.addItem(mfres, "Off", 0);
        if (fpgaCL2E1Series(model) &&
            (kxcdevinfo == null || kxcdevinfo.fpgalevel >= 2))
        {
            lst_bitpack.addItem(mfres, "On", 1);
        }
        lst_bitpack.fixVar();
        lst_bitpack.setTip(mfres, 
                    "With a bit depth of 10 or 12: " +
                    "Select unpacked, Off, for faster display rates and processing; " +
                    "select On for a smaller frame buffer, more frame buffers " +
                    "in a given amount of memory, and smaller and more efficient " +
                    "video to disk files.");

        btn_std = new MuiStdBtn(this, 512, 64);

        // Flip key 102 shows the frame-rate input and 116 the retrigger input; setMuiDisable picks
        // 116 for edge triggers.
        flp_framerate = new MuiFlip();
        flp_framerate.addFlip(102, ni_framerate);
        flp_framerate.addFlip(116, ni_trigerate);

        // Only submodels accepted by isColor get the white-balance panel and the Bayer widgets.
        // The Resolution box below adds ni_sharpen and lst_bayeralg only when they are non-null.
        if (isColor(submodel))
        {
            pan_whitebalance2 = new WhiteBalancePanel(null, pxlib, vidimage, vidsection,
                                                      keeper.wbparm[getUnitID()],
                                                      513);
            addBayerSharpenWidget(mfres);
            addBayerAlgWidget(mfres);
        }
        
        // A null source reads every widget into adjstate. Both rate inputs start from the same
        // framerate, so the later ni_trigerate read leaves it unchanged.
        getMuiInput(null);

        // card and card0 are still null at this point, which is why setMuiDisable checks them
        // before switching tabs.
        setMuiDisable(camstate);

	box_trig = new MuiBoxN(mfres, "Trigger", new GridBagLayout(), 3407872);
        
        AwtX.gridBagAdd(box_trig, 0, GridBagConstraints.RELATIVE, 2, 1,
            GridBagConstraints.EAST, lst_videoMode);
        AwtX.gridBagAdd(box_trig, 0, GridBagConstraints.RELATIVE, 2, 1,
            GridBagConstraints.EAST, ni_integrationtime);
        AwtX.gridBagAdd(box_trig, 1, GridBagConstraints.RELATIVE, 1, 1,
            GridBagConstraints.EAST, flp_framerate);
        AwtX.gridBagAdd(box_trig, 0, GridBagConstraints.RELATIVE, 2, 1,
            GridBagConstraints.EAST, lst_triginput);
        AwtX.gridBagAdd(box_trig, 0, GridBagConstraints.RELATIVE, 2, 1,
            GridBagConstraints.EAST, dox_trigmode,
            MuiStyle.getScaledVerticalInsets(50));
        AwtX.gridBagAdd(box_trig, 0, 2, 1, 1, GridBagConstraints.SOUTHWEST, btn_std);

	MuiBoxN box_res = new MuiBoxN(mfres, "Resolution", new GridBagLayout(), 3407872);
        // Bit packing is placed only for CL2E1-series boards, matching the only case in which its
        // On item exists.
        if (fpgaCL2E1Series(model)) {
            AwtX.gridBagAdd(box_res, 0, GridBagConstraints.RELATIVE, 1, 1,
                	    GridBagConstraints.EAST, lst_bitpack);
	}
        if (ni_sharpen != null) {
            AwtX.gridBagAdd(box_res, 0, GridBagConstraints.RELATIVE, 1, 1,
                	    GridBagConstraints.EAST, ni_sharpen);
        }
        if (lst_bayeralg != null) {
            AwtX.gridBagAdd(box_res, 0, GridBagConstraints.RELATIVE, 1, 1,
                        GridBagConstraints.EAST, lst_bayeralg);
        }
        AwtX.gridBagAdd(box_res, 0, GridBagConstraints.RELATIVE, 1, 1,
            GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_aoiall,
            MuiStyle.getScaledVerticalInsets());
        AwtX.gridBagAdd(box_res, 0, GridBagConstraints.RELATIVE, 1, 1,
            GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_aoisub);

        addPreliminaryWarning(new MuiBoxN(mfres, "Note", new GridBagLayout(), 3407872));

        // These are the inner tabs for buffers, resolution and trigger. setMuiDisable selects the
        // trigger tab by its name "Trig" and the outer tab by "Capt".
        card0 = new MuiCard(393216);
        card0.addCard(mfres, "Buf", "Capt Buf", box_bufs);
        card0.addCard(mfres, "Res", "Capt Res", box_res);
        card0.addCard(mfres, "Trig", "Capt Trig", box_trig);

        card = new MuiCard(1310720);
        card.addCard(mfres, "Capt", new MuiBox1(mfres, "Capture",
                 new MuiBorderPanel(null, null, card0, null, box_live)));
        if (pan_whitebalance2 != null) {
            card.addCard(mfres, "Clr", "Color", new MuiBox1(mfres, "Color & White Balance", pan_whitebalance2));
        }
        card.addCard(mfres, "Preset", pan_saved);

        swingSetLayout(new BorderLayout());
        swingAdd(BorderLayout.EAST, new MuiBox1(camtitle, pan_camctrl));
        // The center title names the board when there is no live image, otherwise the configured
        // model of the image's unit.
        swingAdd(BorderLayout.CENTER, new MuiBox1(((vidimage == null)?
                pxlib.getBoardName(): pxlib.modelName(pxlib.getConfModel(vidimage.getUnitID()), true)), card));
        pack();

	setDefaultLocation();

	setVisible(true);
        // With option bit 0x40 the hooks are not installed here; the overriding setHooks installs
        // them later, after showAndTell.
        if ((options & 0x40) == 0) {
            super.setHooks();
        }
    }


    /**
     * Runs showAndTell on the camera panel before installing the hooks, but only when option bit
     * 0x40 was given, which is the case where the constructor skipped hook setup.
     */
    protected void setHooks()
    {
        if ((_options & 0x40) != 0 &&
                   pan_camctrl instanceof SentechSTCCMC4MCLControl)
        {
            pan_camctrl.showAndTell();
        }
        super.setHooks();
    }


    public void dispose()
    {
        // State is copied back to keeper before pan_camctrl is disposed, while its camera state
        // and serial parameters can still be read. A ClassCastException leaves the stored camera
        // state unchanged.
        if (pan_camctrl != null)
        {
            try
            {
                keeper.camstate[getUnitID()] = (SentechSTCCMC4MCLState) pan_camctrl.getCameraState();
            }
            catch (ClassCastException e)
            {
            }
            // Serial parameters are stored only when their runtime class matches the keeper's
            // entry, so an object of another class never replaces it.
            if (pan_camctrl.getRS232Parms().getClass().getName().equals(
                                           keeper.camlinkparm[getUnitID()].getClass().getName()))
            {
                keeper.camlinkparm[getUnitID()] = (KxclibCamLinkSerialControlParms) pan_camctrl.getRS232Parms();
            }

            keeper.adjstate[getUnitID()] = (PIXCIDXXSentechSTCCMC4MCLState) adjstate.clone();
        }
        if (pan_camctrl != null)
            pan_camctrl.dispose();
        if (pan_whitebalance2 != null)
            keeper.wbparm[getUnitID()] = pan_whitebalance2.getParmsCopy();
        super.dispose();
    }



    static public int getAdjustPanelType()
    {
        return TYPECAMERACUSTOM;
    }


    /**
     * Delegates to the base snapParameters, passing the trigger box and the function-mode list.
     */
    protected void snapExsyncParameters(RefString ret, Object [] args)
    {
        snapParameters(ret, args, box_trig, lst_videoMode);
    }
    //
    //  Mui methods.
    //
    void getMuiInput(Object source)
    {
        // Every call refreshes the list and integration values whatever the source. The two rate
        // inputs write adjstate.framerate only when they are the source or on a full refresh (null
        // source), so a hidden, untouched input cannot overwrite the other's edit.
        adjstate.bitpack = lst_bitpack.getTheVar().get();
        adjstate.integration = ((RefDbl) ni_integrationtime.getTheVar()).get();
        adjstate.triginput = lst_triginput.getTheVar().get();
        adjstate.trigmode = dox_trigmode.getTheVar().get();
        
        if (source == null || source == ni_framerate)
            adjstate.framerate = ((RefDbl) ni_framerate.getTheVar()).get();
        if (source == null || source == ni_trigerate)
        	adjstate.framerate = ((RefDbl) ni_trigerate.getTheVar()).get();
        super.getMuiInput(source);
    }
    void setMuiInput()
    {
        // Both rate inputs receive the same framerate, so whichever one is flipped in shows the
        // current value.
        lst_videoMode.updateVar(((SentechSTCCMC4MCLState) camstate).videoMode);
        ni_integrationtime.updateVar(adjstate.integration);
        ni_framerate.updateVar(adjstate.framerate);
        ni_trigerate.updateVar(adjstate.framerate);
        lst_triginput.updateVar(adjstate.triginput);
        dox_trigmode.updateVar(adjstate.trigmode);
        lst_bitpack.updateVar(adjstate.bitpack);

        super.setMuiInput();
    }
    void setMuiDisable(CameraState camstate, Kpxvidstate vidstate)
    {
        SentechSTCCMC4MCLState cs = (SentechSTCCMC4MCLState) camstate;

        // Prior active states are captured first so that only a change from inactive to active
        // triggers the tab switch below.
        lst_videoMode.setActive(pan_camctrl.isChannelOpenOrOffline(), 0);
        boolean integrationwasactive = ni_integrationtime.getActive();
        boolean framerate1wasactive = ni_framerate.getActive();
        boolean triginputwasactive = lst_triginput.getActive();
        boolean trigmodewasactive = dox_trigmode.getActive();
        boolean framerate2wasactive = ni_trigerate.getActive();
        
        // Integration is editable only in Trigger mode (99) with trigcon 99 and camera trigMode
        // 112. Frame rate also needs Continuous trigmode and input None. For example, Rising Edge
        // (43) disables the frame rate and enables ni_trigerate instead.
        ni_integrationtime.setActive(cs.videoMode == 99 &&
                                     cs.trigcon == 99 &&
                                     cs.trigMode == 112, 0);
        ni_framerate.setActive(
        		cs.videoMode == 99 &&
        		cs.trigcon == 99 &&
        		adjstate.trigmode == 99 &&
        		adjstate.triginput == 110, 0);
        lst_triginput.setActive(
                cs.videoMode == 99 &&
                cs.trigcon == 99, 0);
        dox_trigmode.setActive(
                cs.videoMode == 99 &&
                cs.trigcon == 99, 0);
        ni_trigerate.setActive(
        		adjstate.triginput == 43 ||
        		adjstate.triginput == 45, 0);
        flp_framerate.setFlip(
        		adjstate.triginput == 43 ||
        		adjstate.triginput == 45?
        				116: 102);
        
        // When any trigger control becomes newly active, the Capt and Trig tabs are brought
        // forward so it is visible. An IllegalArgumentException from setCard is ignored.
        if (!integrationwasactive && ni_integrationtime.getActive() ||
            !framerate1wasactive && ni_framerate.getActive() ||
            !triginputwasactive && lst_triginput.getActive() ||
            !trigmodewasactive && dox_trigmode.getActive() ||
            !framerate2wasactive && ni_trigerate.getActive())
        {
            try
            {
                if (card != null && card0 != null)
                {
                    card.setCard("Capt");
                    card0.setCard("Trig");
                }
            }
            catch (IllegalArgumentException e)
            {
            }
        }
        
        super.setMuiDisable(camstate, vidstate);
    }
    void setMuiConstraints(CameraState camstate, Kpxvidstate vidstate)
    {
        SentechSTCCMC4MCLState cs = (SentechSTCCMC4MCLState) camstate;

        // Integration limits run from one clock step to maxintegration; both values are set in
        // cameraToFormatAndWidgets.
        ni_integrationtime.setConstraintsAndFix(new MoiConstraintDblFreq(adjstate.pixcistep,
                                                                         adjstate.maxintegration));

        ni_framerate.setConstraintsAndFix(new MoiConstraintDblFreq(0.005,
                                                                   adjstate.maxframerate));
        ni_trigerate.setConstraintsAndFix(new MoiConstraintDblFreq(0.005,
                                                               adjstate.maxframerate));
        // framerate is clamped into the same 0.005..maxframerate range the inputs now enforce. For
        // example, 20000 becomes 16000 when maxframerate is 16000, the value
        // cameraToFormatAndWidgets sets.
        adjstate.framerate = Math.min(adjstate.maxframerate, Math.max(0.005, adjstate.framerate));
        
        super.setMuiConstraints(camstate, vidstate);
    }


    /**
     * Writes pixel depth, storage code and horizontal granularity into the format from cs.bits and
     * cs.output. The low byte of cs.output becomes the pixels-per-clock count.
     */
    private void bitdepthToFormat(SentechSTCCMC4MCLState cs, Kpxvidstate vidstate)
    {
        vidstate.vidformat.dat.pixbits[0][0][0] = cs.bits;
        vidstate.vidformat.dat.pixbits[0][0][1] = cs.bits;
        vidstate.vidformat.is.pixelsperclock = cs.output & 0xff;
        // For 8 bits the width granularity is 4, or 10 when pixels per clock is 10. For 10 and 12
        // bits the storage code is 2050 with granularity 2, unless bit packing is on for a
        // CL2E1-series board; then 10 bits gives 4101 with 4, and 12 bits gives 4099 with 2. Other
        // depths leave these fields untouched.
        switch (cs.bits)
        {
        case 8:
            vidstate.vidformat.dat.pixmems[0] = 1;
            vidstate.vidformat.xviddim[0] =
            vidstate.vidformat.xdatdim[0] =
            vidstate.vidformat.xviddim[3] =
            vidstate.vidformat.xdatdim[3] = 4;
            if ((cs.output & 0xff) == 10)
            {
            	vidstate.vidformat.xviddim[0] =
                 vidstate.vidformat.xdatdim[0] =
                 vidstate.vidformat.xviddim[3] =
                 vidstate.vidformat.xdatdim[3] = 10;
            }
            break;

        case 10:
        case 12:
            vidstate.vidformat.dat.pixmems[0] = 2050;
            vidstate.vidformat.xviddim[0] =
            vidstate.vidformat.xdatdim[0] =
            vidstate.vidformat.xviddim[3] =
            vidstate.vidformat.xdatdim[3] = 2;
            if (fpgaCL2E1Series(model) && adjstate.bitpack == 1 && cs.bits == 10)
            {
                vidstate.vidformat.dat.pixmems[0] = 4101;
                vidstate.vidformat.xviddim[0] =
                vidstate.vidformat.xdatdim[0] =
                vidstate.vidformat.xviddim[3] =
                vidstate.vidformat.xdatdim[3] = 4;
            }
            else if (fpgaCL2E1Series(model) && adjstate.bitpack == 1 && cs.bits == 12)
            {
                vidstate.vidformat.dat.pixmems[0] = 4099;
                vidstate.vidformat.xviddim[0] =
                vidstate.vidformat.xdatdim[0] =
                vidstate.vidformat.xviddim[3] =
                vidstate.vidformat.xdatdim[3] = 2;
            }
            break;

        default:
            break;
        }

        // Only the low nibble is tested, so any output whose low four bits equal 10 sets CLCCSEhi
        // bit 0x10; every other output clears it.
        if ((cs.output & 0x0f) == 10)
        {
            vidstate.xcdxxformat.CLCCSEhi |= 0x10;
        }
        else
        {
            vidstate.xcdxxformat.CLCCSEhi &= ~0x10;
        }
    }

    void formatToCameraAndWidgets(CameraState camstate, Kpxvidstate vidstate)
    {
        SentechSTCCMC4MCLState cs = (SentechSTCCMC4MCLState) camstate;
        
        cs.bits = vidstate.vidformat.dat.pixbits[0][0][1];

        // Rebuilds cs.output as the inverse of cameraToFormatAndWidgets. For pixelwidth 1 the
        // width goes in bits 8 and up. Otherwise pixelwidth/2 goes in bits 8 and 16, and the top
        // byte is 0x62 for an odd and 0x73 for an even pixelwidth. For example, pixelwidth 5 with
        // 2 pixels per clock gives 0x62020202 and cameraheight 2.
        int camerawidth = 1;
        int cameraheight = 1;
        if (vidstate.vidformat.pixelwidth[0] == 1)
        {
            cs.output = vidstate.vidformat.is.pixelsperclock +
                       (vidstate.vidformat.xviddim[1] << 8);
        }
        else
        {
            int temp = vidstate.vidformat.pixelwidth[0]/2;
            cameraheight = vidstate.vidformat.pixelwidth[0]/2;
            cs.output = vidstate.vidformat.is.pixelsperclock + (temp << 8) + (temp << 16) +
                       ((((vidstate.vidformat.pixelwidth[0]&1) != 0)? 0x62: 0x73) << 24);
        }
        
        // If the AOI heights no longer add up to the format height times cameraheight, the camera
        // is reset to one AOI covering that height. For example, yviddim 1000 with cameraheight 2
        // needs a sum of 2000.
        int heightsum = cs.aoiHeight[0];
        for (int k=1; k<cs.aoiN; k++)
        {
        	heightsum += cs.aoiHeight[k];
        }
        if (heightsum != vidstate.vidformat.yviddim[1]*cameraheight)
        { 
            cs.aoiHeight[0] = vidstate.vidformat.yviddim[1]*cameraheight;
            cs.aoiN = 1;
        }
        // Mirror bit 0 is copied and bit 1 is inverted, the inverse of the same XOR in
        // cameraToFormatAndWidgets. For example, arg[1] of 2 gives mirror 0.
        if (isColor(submodel)) {
            cs.mirror = (vidstate.vidimage.bp.arg[1]&1) |
                       ((vidstate.vidimage.bp.arg[1]&2)^2);
        }
        // Counts are masked to 16 bits so a value stored through ratecalc's short cast reads back
        // unsigned, and PRINC bits 0x380 give the prescaler exponent. For example, exsync 1000,
        // prin 9000, prescaler 0 and pixcistep 1e-5 give integration 0.01, exposure 0.09 and
        // framerate 10.
        int exsync = vidstate.xcdxxformat.exsync&0xffff;
        int prin = vidstate.xcdxxformat.prin&0xffff;
        int princ = ((vidstate.xcdxxformat.PRINC&0x380)>>7);
        double integration = ((double) exsync)*adjstate.pixcistep*Math.pow(2.0, princ);
        double exposure = ((double) prin)*adjstate.pixcistep*Math.pow(2.0, princ);
        adjstate.framerate = 1.0/(integration+exposure);
        adjstate.integration = integration;
        // EXSYNC bit 0x40 means Cont. TrigStart, and PRINC bit 0x10 then picks falling over rising
        // edge. Otherwise all eight combinations of PRINC bits 0x10, 0x2 and 0x1 are decoded back
        // into input and mode, the inverse of widgetsToCameraAndFormat.
        if ((vidstate.xcdxxformat.EXSYNC & 0x40) == 0x40)
        {
            switch (vidstate.xcdxxformat.PRINC & 0x10)
            {
            case 0:
                adjstate.triginput = 43;
                break;

            case 0x10:
                adjstate.triginput = 45;
                break;
            }
            adjstate.trigmode = 23;
        }
        else
        {
            switch (vidstate.xcdxxformat.PRINC & 0x13)
            {
            case 0:
            case 0x10:
                adjstate.triginput = 98;
                adjstate.trigmode =  115;
                break;

            case 0x01:
            case 0x03:
                adjstate.triginput = 43;
                adjstate.trigmode =  115;
                break;

            case 0x02:
            case 0x12:
                adjstate.triginput = 110;
                adjstate.trigmode = 99;
                break;

            case 0x11:
            case 0x13:
                adjstate.triginput = 45;
                adjstate.trigmode =  115;
                break;
            }
        }
        // In Continuous function mode (110) the trigger widgets are reset to Snap Button and
        // Single Shot, whatever the format held.
        if (cs.videoMode == 110)
        {
            adjstate.triginput = 98;
            adjstate.trigmode =  115;
        }
        framemode(vidstate);

        super.formatToCameraAndWidgets(camstate, vidstate);
    }


    void cameraToFormatAndWidgets(CameraState camstate, Kpxvidstate vidstate)
    {
        SentechSTCCMC4MCLState cs = (SentechSTCCMC4MCLState) camstate;

        // Steps cs.output down to what fgCLMode(model) bits 8, 4 and 2 allow. The order matters
        // because each step feeds the next. For example, without bits 8 and 4, 0x0007f80a becomes
        // 0x00080008 and then 0x00080004; without bit 2 as well, it ends as 0x00080002.
        if ((fgCLMode(model)&8) == 0 &&
            cs.output == 0x0007f80a)
        {
            cs.output = 0x00080008;
        }

        if ((fgCLMode(model)&4) == 0)
        {
            if (cs.output == 0x00080004 && cs.bits == 10)
            {
                cs.output = 0x00080002;
            }

            if (cs.output == 0x00080008)
            {
                cs.output = 0x00080004;
            }

            if (cs.output == 0x00040004 && cs.bits == 10)
            {
                cs.output = 0x00040002;
            }

            if (cs.output == 0x62080801)
            {
                cs.output = 0x62020204;
            }

            if (cs.output == 0x73080801)
            {
                cs.output = 0x73020204;
            }
        }

        if ((fgCLMode(model)&2) == 0)
        {
            if (cs.output == 0x00040004)
            {
                cs.output = 0x00040002;
            }

            if (cs.output == 0x00080004)
            {
                cs.output = 0x00080002;
            }

            if (cs.output == 0x62020204)
            {
                cs.output = 0x62020202;
            }

            if (cs.output == 0x73020204)
            {
                cs.output = 0x73020202;
            }
        }

        // An uppercase 'C' function mode is normalized to 99, the Trigger value the rest of this
        // code tests.
        if (cs.videoMode == 'C')
        {
            cs.videoMode = 99;
        }

        bitdepthToFormat(cs, vidstate);

        int camerawidth = 1;
        int cameraheight = 1;
        // A zero top byte means pixelwidth 1 and a width of output>>8; for example, 0x00080008
        // gives 2048. Otherwise bits 8-15 divide MAXWIDTH and bits 16-23 give cameraheight, which
        // divides the summed AOI height to get yviddim.
        if ((cs.output>>24) == 0)
        {
            vidstate.vidformat.xviddim[1] = cs.output>>8;
            vidstate.vidformat.pixelwidth[0] = vidstate.vidformat.pixelwidth[1] = 1;
        }
        else
        {
            int temp = (cs.output&0xff00)>>8;
            cameraheight = (cs.output&0xff0000)>>16;
            vidstate.vidformat.pixelwidth[0] =
            vidstate.vidformat.pixelwidth[1] = 2*temp+((cs.output>>24) == 0x62? 1: 0);
            vidstate.vidformat.xviddim[1] = cs.MAXWIDTH/temp;
        }
        int heightsum = cs.aoiHeight[0];
        for (int k=1; k<cs.aoiN; k++)
        {
        	heightsum += cs.aoiHeight[k];
        }
        vidstate.vidformat.yviddim[1] = heightsum/cameraheight;
        vidstate.vidformat.pixelheight[0] =
        vidstate.vidformat.pixelheight[1] =  1;
        if (isColor(submodel)) {
            vidstate.vidimage.bp.arg[1] =
                cs.mirror&1 |
                (cs.mirror&2)^
                2;
        }

        // The time per count is 1024/(infoCLClock*100000). ratecalc and formatToCameraAndWidgets
        // convert between time and counts with it, so it must be set before ratecalc runs below.
        adjstate.maxintegration = 0.5;
        adjstate.pixcistep = 1024.0/
            (pan_camctrl.infoCLClock(cs)*100000.0);
        adjstate.maxframerate = 16000.0;

        vidstate.xcdxxformat.PRINC &= ~4;
        // PRINC bit 4 is set when the camera trigger polarity is 110; the non-trigger branch below
        // clears it again along with the rest of the low nibble.
        if (cs.trigPolarity == 110)
        {
            vidstate.xcdxxformat.PRINC |= 4;
        }

        // rnl is the smallest prin count that ratecalc allows.
        adjstate.rnl = 8;
        // Only Trigger mode with trigcon 99 sets CLCCSE low nibble 2 and computes counts with
        // ratecalc. Any other mode forces Single Shot with input None, clears PRINC's low nibble,
        // sets CLCCSE low nibble 1 and reports nominalframerate.
        if (cs.videoMode == 99 &&
            cs.trigcon == 99)
        {
            vidstate.xcdxxformat.CLCCSE &= ~0xf;
            vidstate.xcdxxformat.CLCCSE |= 2;

            ratecalc(camstate, vidstate);
        }
        else
        {
            adjstate.trigmode = 115;
            adjstate.triginput = 110;
            vidstate.xcdxxformat.PRINC &= ~0xf;
            vidstate.xcdxxformat.CLCCSE &= ~0xf;
            vidstate.xcdxxformat.CLCCSE |= 1;

            vidstate.vidformat.is.framerate = IntX.doubleToRatio(adjstate.nominalframerate, 1<<30, 0);
        }
        framemode(vidstate);
        
        super.cameraToFormatAndWidgets(camstate, vidstate);
    }


    void widgetsToCameraAndFormat(CameraState camstate, Kpxvidstate vidstate,
                                  Object source)
    {
        SentechSTCCMC4MCLState cs = (SentechSTCCMC4MCLState) camstate;

        bitdepthToFormat(cs, vidstate);

        // PRINC and prin are rebuilt from scratch on each call, so stale trigger or prescaler bits
        // never survive.
        vidstate.xcdxxformat.PRINC = 0;
        vidstate.xcdxxformat.prin = 0;

        // Widget coupling: picking an edge input switches trigmode to Continuous unless it is
        // Cont. TrigStart. Picking Continuous trigmode sets input None, and picking Single Shot
        // sets Snap Button; both happen only when pxlib is non-null.
        if (source == lst_triginput)
        {
            switch (adjstate.triginput)
            {
            case 43:
            case 45:
                if (adjstate.trigmode != 23)
                    adjstate.trigmode =  99;
            }
        }
        if (source == dox_trigmode && pxlib != null)
        {
            if (adjstate.trigmode == 99)
                adjstate.triginput = 110;
            if (adjstate.trigmode == 115)
                adjstate.triginput = 98;
        }

        // Encoding, the inverse of formatToCameraAndWidgets: Continuous sets PRINC bit 2, None
        // clears bit 1, Snap Button clears bits 1 and 2, Rising Edge sets bits 1 and 2, and
        // Falling Edge also sets 0x10. Cont. TrigStart sets EXSYNC 0x40 and PRINC 2 instead, plus
        // 0x10 for falling edge. For example, Falling Edge with Single Shot yields PRINC 0x13.
        if (adjstate.trigmode == 99)
        {
            vidstate.xcdxxformat.PRINC |= 2;
        }
        if (cs.trigPolarity == 110)
        {
            vidstate.xcdxxformat.PRINC |= 4;
        }
        if (adjstate.trigmode != 23)
        {
            switch (adjstate.triginput)
            {
            case 110:
                vidstate.xcdxxformat.PRINC &= ~1;
                break;

            case 98:
                vidstate.xcdxxformat.PRINC &= ~1;
                vidstate.xcdxxformat.PRINC &= ~2;
                break;

            case 43:
                vidstate.xcdxxformat.PRINC |= 2;
                vidstate.xcdxxformat.PRINC |= 1;
                vidstate.xcdxxformat.PRINC &= ~0x10;
                break;

            case 45:
                vidstate.xcdxxformat.PRINC |= 2;
                vidstate.xcdxxformat.PRINC |= 1;
                vidstate.xcdxxformat.PRINC |= 0x10;
                break;
            }
            vidstate.xcdxxformat.EXSYNC &= ~0x40;
        }
        else
        {
            vidstate.xcdxxformat.EXSYNC |= 0x40;
            vidstate.xcdxxformat.PRINC |= 2;
            if (adjstate.triginput == 45)
            {
                vidstate.xcdxxformat.PRINC |= 0x10;
            }
        }
        // This is the same mode split as in cameraToFormatAndWidgets, so both directions leave
        // identical CLCCSE and rate fields.
        if (cs.videoMode == 99 &&
            cs.trigcon == 99)
        {
            vidstate.xcdxxformat.CLCCSE &= ~0xf;
            vidstate.xcdxxformat.CLCCSE |= 2;

            ratecalc(camstate, vidstate);
        }
        else
        {
            adjstate.trigmode = 115;
            adjstate.triginput = 110;
            vidstate.xcdxxformat.PRINC &= ~0xf;
            vidstate.xcdxxformat.CLCCSE &= ~0xf;
            vidstate.xcdxxformat.CLCCSE |= 1;

            vidstate.vidformat.is.framerate = IntX.doubleToRatio(adjstate.nominalframerate, 1<<30, 0);
        }
        framemode(vidstate);
         
         super.widgetsToCameraAndFormat(camstate, vidstate, source);
    }


    /**
     * Converts integration time and frame period into 16-bit exsync and prin counts of pixcistep,
     * with a shared power-of-two prescaler stored in PRINC bits 7-9, then reports the resulting
     * rate.
     */
    private void ratecalc(CameraState camstate, Kpxvidstate vidstate)
    {
        SentechSTCCMC4MCLState cs = (SentechSTCCMC4MCLState) camstate;

        vidstate.xcdxxformat.PRINC &= ~0x380;
        vidstate.xcdxxformat.prin &= ~0xffff;
        vidstate.xcdxxformat.EXSYNC &= ~0;
        vidstate.xcdxxformat.exsync  &= ~0xffff;

        double integration = adjstate.integration;
        // Camera trigMode 101 takes integration from the camera's own exposure divided by 1000
        // instead of from the widget.
        if (cs.trigMode == 101)
        {
        	integration = cs.exposure/1000.0;
        }
        integration = Math.max(0.0, integration);
        // The rest of each period becomes the prin count, at least rnl. For example, pixcistep
        // 1e-5, integration 0.01 and framerate 10 give exsync 1000 and prin 9000 with no
        // prescaling. Integration 1.0 at framerate 0.5 gives 100000 and 100000, halved once to
        // 50000 each with PRINC 1.
        double rpr = 1.0/adjstate.framerate;
        double exposure = Math.max(0.0, rpr - integration);

        double exsync = integration/adjstate.pixcistep;
        double prin = exposure/adjstate.pixcistep;
        prin = Math.max((double) adjstate.rnl, prin);
        int PRINC = 0;
        // halve both counts, raising the prescaler, until they fit in 16 bits
        while (PRINC < 7 && !(exsync <= 65535 && prin <= 65535))
        {
            exsync /= 2.0;
            prin /= 2.0;
            PRINC++;
        }
        // After seven halvings the counts are clamped to 65535, so very long periods are capped
        // rather than wrapped.
        prin = Math.min(prin, 65535);
        exsync = Math.min(exsync, 65535);
        // Edge-triggered exposures outside Cont. TrigStart use a prin of 1, so the period is
        // essentially the integration alone.
        if ((adjstate.triginput == 43 ||
             adjstate.triginput == 45) &&
             adjstate.trigmode != 23)
        {
            prin = 1;
        }

        // Counts are kept at 1 or more. The short cast maps values above 32767 to negatives, for
        // example 40000 to -25536, which formatToCameraAndWidgets restores with & 0xffff.
        prin = Math.max(prin, 1.0);
        exsync = Math.max(exsync, 1.0);
        vidstate.xcdxxformat. exsync = (short) IntX.round(exsync);
        vidstate.xcdxxformat.prin = (short) IntX.round(prin);
        vidstate.xcdxxformat.PRINC |= PRINC<<7;

        // The reported rate uses the clamped counts before rounding, and in Continuous function
        // mode (110) it is replaced by nominalframerate.
        double framerate = 1.0/((exsync*adjstate.pixcistep + prin*adjstate.pixcistep)*Math.pow(2.0, PRINC));
        if (cs.videoMode == 110) {
            framerate = adjstate.nominalframerate;
        }
        vidstate.vidformat.is.framerate = IntX.doubleToRatio(framerate, 1<<30, 0);
    }


    /**
     * Sets fieldperiodicity from the function mode, the PRINC trigger bits and trigmode. The
     * branches are tested in order, and a state that matches none of them leaves the field as it
     * was.
     */
    private void framemode(Kpxvidstate vidstate)
    {
        SentechSTCCMC4MCLState cs = (SentechSTCCMC4MCLState) camstate;

        if (cs.videoMode == 110)
        {
            vidstate.vidformat.is.fieldperiodicity = 1;
        }
        else if ((vidstate.xcdxxformat.PRINC&1) ==
                  1 && (adjstate.trigmode == 99
                                                || adjstate.trigmode == 23) &&
            cs.videoMode == 99 && cs.trigcon == 99)
        {
            vidstate.vidformat.is.fieldperiodicity = 8;
        }
        else if ((vidstate.xcdxxformat.PRINC&1) ==
                  1 && adjstate.trigmode == 115 &&
            cs.videoMode == 99 && cs.trigcon == 99)
        {
            vidstate.vidformat.is.fieldperiodicity = 2;
        }
        else if ((vidstate.xcdxxformat.PRINC&3) ==
                  2 && cs.videoMode == 99 && cs.trigcon == 99)
        {
            vidstate.vidformat.is.fieldperiodicity = 1;
        }
        else if ((vidstate.xcdxxformat.PRINC&3) == 0 &&
            cs.videoMode == 99 && cs.trigcon == 99)
        {
            vidstate.vidformat.is.fieldperiodicity = 4;
        }
    }

    protected void aoiToWidgetsAndCameraAndFormat(CameraState camstate,
                                                  Kpxvidstate vidstate,
                                                  Jpxywindow adjtot,
                                                  Jpxywindow vidtot,
                                                  Jpxywindow aoi)
    {
        SentechSTCCMC4MCLState cs = (SentechSTCCMC4MCLState) camstate;

        int camerawidth = 1;
        int cameraheight = 1;
        // A null AOI restores one full-height region and sets the max-sample flags.
        if (aoi == null)
        {
            cs.aoiTop[0] = 0;
            cs.aoiHeight[0] = cs.MAXHEIGHT;
            cs.aoiN = 1;
            vidstate.vidformat.yviddim[1] = cs.MAXHEIGHT;
            vidstate.vidres.x.setmaxdatsamples =
            vidstate.vidres.x.setmaxvidsamples =
            vidstate.vidres.y.setmaxdatsamples =
            vidstate.vidres.y.setmaxvidsamples =  1;
        }
        else
        {
            // Top and height are rounded down to multiples of the lcm of MODHEIGHT and the
            // format's row granularity, and the height is at least one multiple. For example, lcm
            // 4, nwy 7 and ydim 10 give top 4 and height 8. Width and x offset are rounded the
            // same way to xdatdim[3] and xvidoffset[3].
            int modwidth = Math.max(1, vidstate.vidformat.xdatdim[3]);
            int modheight = IntX.lcm(cs.MODHEIGHT, Math.max(1, vidstate.vidformat.ydatdim[3]));
            cs.aoiTop[0] = modheight*(aoi.nwy/modheight);
            cs.aoiHeight[0] = Math.max(modheight, modheight*(aoi.ydim()/modheight));
            vidstate.vidformat.yviddim[1] = cs.aoiHeight[0];
            cs.aoiN = 1;
            modwidth = Math.max(1, vidstate.vidformat.xdatdim[3]);
            int modwidthoff = Math.max(1, vidstate.vidformat.xvidoffset[3]);
            vidstate.vidres.x.setmaxdatsamples =
            vidstate.vidres.x.setmaxvidsamples = vidstate.vidres.x.setmidvidoffset = 0;
            vidstate.vidres.x.datsamples =
            vidstate.vidres.x.vidsamples = Math.max(modwidth, modwidth*(aoi.xdim()/modwidth));
            vidstate.vidres.x.vidoffset = modwidthoff*(aoi.nwx/modwidthoff);
        }
        // Re-applies the camera panel's height constraints after the AOI change.
        pan_camctrl.setStateConstraints(pan_camctrl.ni_aoiHeight, cs);

        return;
    }


    protected boolean isCaptureSubEnabled(CameraState camstate, Kpxvidstate vidstate)
    {
        SentechSTCCMC4MCLState cs = (SentechSTCCMC4MCLState) camstate;

        // Sub-window capture is offered only when the resolution equals the full frame (width
        // output>>8, height MAXHEIGHT); isCaptureAllEnabled returns exactly the opposite.
        if (vidstate.vidres.x.vidsamples == (cs.output>>8) &&
            vidstate.vidres.x.datsamples == (cs.output>>8) &&
            vidstate.vidres.y.vidsamples == cs.MAXHEIGHT &&
            vidstate.vidres.y.datsamples == cs.MAXHEIGHT)
        {
            return true;
        }
        else
        {
            return false;
        }
    }


    protected boolean isCaptureAllEnabled(CameraState camstate, Kpxvidstate vidstate)
    {
        SentechSTCCMC4MCLState cs = (SentechSTCCMC4MCLState) camstate;

        if (vidstate.vidres.x.vidsamples == (cs.output>>8) &&
            vidstate.vidres.x.datsamples == (cs.output>>8) &&
            vidstate.vidres.y.vidsamples == cs.MAXHEIGHT &&
            vidstate.vidres.y.datsamples == cs.MAXHEIGHT)
        {
            return false;
        }
        else
        {
            return true;
        }
    }

    private String cameraName(int submodel)
    {
        String cameraname = "";
        // Each camera name covers two submodel codes; an unknown code gives an empty name.
        switch (submodel)
        {
        case 11029:
        case 11033:
        	cameraname = "STC-CMC4MCL";
            break;

        case 11030:
        case 11034:
        	cameraname = "STC-CMB4MCL";
            break;

        case 11031:
        case 11035:
        	cameraname = "STC-CMC2MCL";
            break;

        case 11032:
        case 11036:
        	cameraname = "STC-CMB2MCL";
            break;

        case 11043:
        case 11047:
        	cameraname = "STC-CMC401CL";
            break;

        case 11044:
        case 11048:
        	cameraname = "STC-CMB401CL";
            break;

        case 11045:
        case 11049:
        	cameraname = "STC-CMC200CL";
            break;

        case 11046:
        case 11050:
        	cameraname = "STC-CMB200CL";
            break;
        }

        return cameraname;
    }

    private boolean isColor(int submodel)
    {
        // Returns true for exactly the submodels that cameraName maps to the STC-CMC names.
        switch (submodel)
        {
        case 11029:
        case 11031:
        case 11033:
        case 11035:
        case 11043:
        case 11045:
        case 11047:
        case 11049:
            return true;
        }
        return false;
    }



    protected void exportCameraToFormat(CameraState camstate, Kpxvidstate vidstate)
    {
        if (pan_camctrl == null)
            return;

        try // to get the initialization bytes.
        {
            // Keeps the first offset1 bytes of cntldata8 (the reset, transmit-EOT, receive-EOT and
            // init sections) and appends the control panel's upload stream, recording its length
            // in cntlcntadj. downloadFormatToCamera later copies that same slice back.
            int offset1 = vidstate.camcntl.cntlcntreset + vidstate.camcntl.cntlcntxmteot +
                vidstate.camcntl.cntlcntrcveot + vidstate.camcntl.cntlcntinit;

            byte[] data8init = pan_camctrl.getUploadDataStream(
                pan_camctrl.STREAMFORMAT_LENGTHDATA);
            byte [] newdata8 =
                new byte[offset1+data8init.length];
            System.arraycopy(vidstate.camcntl.cntldata8, 0, newdata8, 0, offset1);
            System.arraycopy(data8init, 0, newdata8, offset1, data8init.length);
            vidstate.camcntl.cntldata8 = newdata8;
            vidstate.camcntl.cntlcntadj = data8init.length;

            // Timeout and retries only grow: to at least the panel's upload timeout, and to at
            // least one more than its retry count.
            vidstate.camcntl.cntlrcvtout =
                Math.max(vidstate.camcntl.cntlrcvtout,
                         pan_camctrl.getUploadDataTimeout());
            vidstate.camcntl.cntlretries = Math.max(vidstate.camcntl.cntlretries,
                                                    pan_camctrl.getUploadDataRetries()+1);


            SerialControlParms parms = pan_camctrl.getRS232Parms();
            if (parms != null)
            {
                // cntlparms[0] holds the baud rate times 10.
                vidstate.camcntl.cntlparms[0] = (parms.baud*10);
            }
        }
        catch (SerialControlException e)
        {
            // A serial failure is logged and leaves in place whatever fields were already updated.
            ErrLog.post(this, e);
        }
        return;
    }



    void downloadFormatToCamera(CameraState camstate, Kpxcamcntl camcntl)
    {
        // Does nothing unless cntlmode is 4 and an adjustment stream exists. Otherwise it hands
        // the slice written by exportCameraToFormat back to the camera panel.
        if (camcntl.cntlmode != 4 ||
            camcntl.cntlcntadj == 0)
        {
            return;
        }

        try /*to download an additional byte stream.*/
        {
            byte[] data8adj = new byte[camcntl.cntlcntadj];
            System.arraycopy(camcntl.cntldata8, camcntl.cntlcntreset +
                             camcntl.cntlcntxmteot + camcntl.cntlcntrcveot +
                             camcntl.cntlcntinit, data8adj, 0, data8adj.length);
            pan_camctrl. setUploadDataStream(data8adj);
        }
        catch (SerialControlException e)
        {
            ErrLog.post(this, e);
        }

        return;
    }




    
    public void muiAction(Object source, Object oper, Object parm)
    {
        // Function-mode changes are forwarded to the camera panel's own list and handler and skip
        // getMuiInput, because videoMode lives in camstate, not adjstate.
        if (source == lst_videoMode)
        {
        	pan_camctrl.lst_videoMode.updateVar(lst_videoMode.getTheVar().get()); 
        	pan_camctrl.muiAction(pan_camctrl.lst_videoMode, null, null);
        	return;
        }
        // A closing tip dialog only clears dlg_tip, under the same lock used when the dialog is
        // opened.
        synchronized(this)
        {
            if ((source instanceof MuiDialog) && source == dlg_tip)
            {
                dlg_tip = null;
                return;
            }
        }
        if (source.equals(btn_std) && oper instanceof Integer)
        {
            switch (((Integer) oper).intValue())
            {
            // Operation 512 from the help button shows the existing tip dialog or builds a new
            // one, wrapping mesgTip to half the screen work width.
            case 512:
                synchronized(this)
                {
		    if (dlg_tip != null)
                    {
                        dlg_tip.setVisible(true);
                    }
                    else
                    {
                        Frase[] msg =
                            Frase.roff(MuiStyle.largeLabelFont(),
                                       MuiAWT.getScreenWorkWidth()/2,
                                       mesgTip);
                        dlg_tip = MuiMesgDialog.makeMuiMesgDialog(
                                        MuiWindowX.parentMuiWindowOf(this),
                                        this, false,
                                        new Frase(
                                            MuiWindowX.parentMuiWindowOf(this).getTitle()),
                                        MuiWindowX.parentMuiWindowOf(this).getScriptTitle(),
                                        msg, MuiStyle.largeLabelFont());
                    }
                }
                return;

            default:
                break;
            }
        }
        // Other inputs update adjstate first, then the base handler runs with the updated values.
        if (source instanceof MuiInput)
        {
            getMuiInput(source);
        }
	super.muiAction1(source, oper);
    }





    class WhiteBalancePanel extends PIXCIDXXWhiteBalance3Panel
    {

	public WhiteBalancePanel(CameraControlPanel ccp, Kpxlib pxlib,
			  VideoImageObj vidimage, ImageVorkerVideo vidsection,
			  PIXCIDXXWhiteBalanceParms wbparms,
                          int optionmask)
	{
	    // Option bit 0x1000 is always added to the caller's mask.
	    super(ccp, pxlib, vidimage, vidsection, wbparms,
		  optionmask|0x1000);
	}

        protected void colorBalanceHelp(MuiFrame frame, Frase title, String helpurl)
        {
            MoiFrases mfres = new MoiFrases(getClass());
            // Shows fixed calibration steps in a message dialog, wrapped to half the screen work
            // width.
            Frase[] t = Frase.roff(MuiStyle.largeLabelFont(), MuiAWT.getScreenWorkWidth()/2,
                mfres.ftext(
                    "For most common illumination conditions:\n" +
                    "a) Choose one of the color qualities, trading quality for speed,\n" +
                    "b) Cover lens and do 'Adjust Black Balance',\n" +
                    "c) Point camera at white target, but preferably a target not using fluorescent " +
                    "brighteners, and do 'Adjust White Balance'.\n" +
                    "d) Optionally, point the camera at a Macbeth chart and do 'Advanced Color " +
                    "Space Calibration'.")
                );
            new MuiMesgDialog(frame, title, helpurl, t, MuiStyle.largeLabelFont());
        }

	/**
	 * Two correction modes; _nctmodes takes its count from this array, so the two stay consistent.
	 */
	protected String[] _ctmodes()
	{
	    String[] ctmodes =
		{
            "Uncorrected",
            "Corrected",
		};
	    return ctmodes;
	}

	protected int _nctmodes()
	{
	    return _ctmodes().length;
	}


	protected String nameOfStdFilter()
	{
            return null;
	}

	protected boolean enumModeParms(int indx, PIXCIDXXWhiteBalanceParms.WBC wb)
	{
	    // The preset index is unpacked from indexToTriplet into bytes 2, 1 and 0. A value of -1
	    // ends the enumeration with false.
	    if (indexToTriplet(indx) == -1)
	    {
		return false;
	    }

	    int ipattern = (indexToTriplet(indx)>>16)&0xff;
	    int pctmode = (indexToTriplet(indx)>>8)&0xff;
	    int cctmode = (indexToTriplet(indx)>>0)&0xff;

	    wb.vidimage = new Kpxvidimage();

            // Unless option bit 0x200 is set, the low byte picks bp.arg[0]; values above 4 leave
            // it unchanged.
            if ((options&0x200) == 0)
	    {
		switch (cctmode)
		{
		case 0:
		    wb.vidimage.bp.arg[0] = 27;
		    break;
		case 1:
		    wb.vidimage.bp.arg[0] = 51;
		    break;
		case 2:
		    wb.vidimage.bp.arg[0] = 15;
		    break;
		case 3:
		    wb.vidimage.bp.arg[0] = 18;
		    break;
		case 4:
		    wb.vidimage.bp.arg[0] = 0;
		    break;
		default:
		    break;
		}
	    }

            wb.vidimage.cs.mode = 0;
	    // Case 3 sets cs.mode 1 and falls through into case 2, so both share the reference, gamma
	    // and matrix values. Any other index gets identity correction with wb.mode 0.
	    switch (ipattern*_ncqmodes() + pctmode)
	    {
	    case  3:
                wb.vidimage.cs.mode = 1;
	    case  2:
                wb.vidimage.cs.order = 1;
                wb.vidimage.wb.mode = 3;
                wb.vidimage.wb.brightreference[0][0] = 1000;
                wb.vidimage.wb.brightreference[0][1] = 1000;
                wb.vidimage.wb.brightreference[0][2] = 1000;
                wb.vidimage.wb.brighttarget[0][0] = 1000;
                wb.vidimage.wb.brighttarget[0][1] = 1000;
                wb.vidimage.wb.brighttarget[0][2] = 1000;
                wb.vidimage.wb.darkreference[0][0] = 0;
                wb.vidimage.wb.gamma[0][0] = 1000;
                wb.ccintorgb[1][1] = 1.0;
                wb.ccintorgb[1][2] = 0.0;
                wb.ccintorgb[1][3] = 0.0;
                wb.ccintorgb[1][4] = 0.0;
                wb.ccintorgb[2][1] = 0.0;
                wb.ccintorgb[2][2] = 1.0;
                wb.ccintorgb[2][3] = 0.0;
                wb.ccintorgb[2][4] = 0.0;
                wb.ccintorgb[3][1] = 0.0;
                wb.ccintorgb[3][2] = 0.0;
                wb.ccintorgb[3][3] = 1.0;
                wb.ccintorgb[3][4] = 0.0015;
                wb.saturation = 100;
		break;

	    case 0:
	    case 1:
	    default:
                wb.vidimage.cs.mode = 0;
                wb.vidimage.cs.order =  1;
                wb.vidimage.wb.mode = 0;
                wb.vidimage.wb.gamma[0][0] = 1000;
                wb.saturation = 100;
                setIdentity(wb.ccintorgb);
		break;
	    }

            // Only a non-zero wb.mode copies the correction matrix into csintorgb.
            if (wb.vidimage.wb.mode != 0)
            {
                LinearAlgebra.copy(wb.ccintorgb, wb.csintorgb);
            }

            // Copies the row-0, channel-0 gamma and dark reference, and the row-0 bright values
            // per channel, into all three channels of rows 0 and 1.
            for (int k = 0; k < 2; k++)
	    {
                wb.vidimage.wb.gamma[k][2] =
                wb.vidimage.wb.gamma[k][1] =
                wb.vidimage.wb.gamma[k][0] =
                    wb.vidimage.wb.gamma[0][0];
                wb.vidimage.wb.darkreference[k][2] =
                wb.vidimage.wb.darkreference[k][1] =
                wb.vidimage.wb.darkreference[k][0] =
                    wb.vidimage.wb.darkreference[0][0];
                wb.vidimage.wb.brighttarget[k][0] =
                    wb.vidimage.wb.brighttarget[0][0];
                wb.vidimage.wb.brighttarget[k][1] =
                    wb.vidimage.wb.brighttarget[0][1];
                wb.vidimage.wb.brighttarget[k][2] =
                    wb.vidimage.wb.brighttarget[0][2];
                wb.vidimage.wb.brightreference[k][0] =
                    wb.vidimage.wb.brightreference[0][0];
                wb.vidimage.wb.brightreference[k][1] =
                    wb.vidimage.wb.brightreference[0][1];
                wb.vidimage.wb.brightreference[k][2] =
                    wb.vidimage.wb.brightreference[0][2];
	    }
	    return true;
	}
    }
}
