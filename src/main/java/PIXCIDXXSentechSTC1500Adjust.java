import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

class PIXCIDXXSentechSTC1500Adjust extends XCAPCaptureAdjustPanel implements MuiInputee {
    /**
     * Holder whose camstate and adjstate arrays are indexed by getUnitID(). The constructor
     * restores from it, and dispose writes back to it, so a unit's settings carry over when its
     * panel is closed and opened again.
     */
    final PIXCIDXXSentechSTC1500Parms keeper = PIXCIDXXSentechSTC1500Parms.keeper;
    //////////////////////////////////////////////////
    // camera specific middle-level widgets
    MuiNumInput ni_exposure, ni_framerate, ni_trigerate;
    MuiListInput lst_triginput, lst_bits;
    MuiDoxInput dox_trigmode;
    MuiFlip flp_framerate;
   
    MuiStdBtn btn_std;
    MuiCard card, card0;

    /**
     * Frame-grabber side settings edited by this panel. The same object is also assigned to the
     * superclass's captadjparms, so both levels read and write one instance.
     */
    PIXCIDXXSentechSTC1500State adjstate = null;
    SentechSTC1500Switches pan_camctrl;

    String camtitle;
    int model, submodel;

    MuiDialog dlg_info;
    MuiBoxN box_trig;

    public PIXCIDXXSentechSTC1500Adjust(MuiFrame parent, Kpxlib pxl, 
            VideoImageObj vio, ImageVorkerVideo imagevorker, int options,
            int model, int submodel, 
                                        String camtitle) {
        super(parent, pxl, vio, imagevorker, true, options);
        this.camtitle = camtitle;
        this.model = model;
        this.submodel = submodel;
       
        // Bit 0 of options forces a fresh camera state even when one is already kept for this
        // unit. Without it, a kept state is reused and a new one is made only when the slot is
        // empty.
        if ((options & 1) != 0
            || keeper.camstate[getUnitID()] == null)
            keeper.camstate[getUnitID()] = new SentechSTC1500Settings();
        // Unless bit 0 of options is set, the kept adjustment state is cloned. The panel then
        // edits a private copy, and the keeper is only updated in dispose.
        if ((options & 1) == 0 &&
            keeper.adjstate[getUnitID()] != null)
            captadjparms = adjstate = (PIXCIDXXSentechSTC1500State) keeper.adjstate[getUnitID()].clone();

        else
            captadjparms = adjstate = new PIXCIDXXSentechSTC1500State();
       
       

        // Instantiate camera widgets for camctrl
        camstate = (SentechSTC1500Settings) keeper.camstate[getUnitID()].clone();
        // The camera control panel gets the cloned camstate. camctrl and pan_camctrl point at the
        // same object, which dispose later asks for the edited camera state.
        camctrl = pan_camctrl = new SentechSTC1500Switches(this, (SentechSTC1500Settings) camstate,
                                                           camtitle, "", 0);

        //////////////////////////////////////////////////

        MoiFrases st = new MoiFrases (getClass());

        // pixcidxx specific controls
        dox_trigmode = new MuiDoxInput
            (this, new RefIntVar(adjstate.trigmode), -1, true, 131072);
        // The characters passed to addItem are the values stored in adjstate.trigmode.
        // formatToCameraAndWidgets, widgetsToCameraAndFormat and setMuiDisable all compare against
        // 's' and 'c'.
        dox_trigmode.addItem(st, "Single Shot", 's', true);
        dox_trigmode.addItem(st, "Continuous", 'c', true);
        dox_trigmode.fixVarActive();
        dox_trigmode.setTip(st, "In camera modes where initiation of each exposure"
         + " is controlled externally (to the camera), whether the frame grabber"
         + " is to continuously generate periodic exposure pulses.");

        lst_triginput = new MuiListInput(this,
                                      new RefIntVar(adjstate.triginput),
                                      st, "Trigger Input", MuiStyle.intWidth,true,
                                      32);
        // The list values 'n', '+', '-' and 'b' become adjstate.triginput.
        // widgetsToCameraAndFormat maps each one onto PRINC bits 0, 1 and 4.
        lst_triginput.addItem(st, "None", 'n');
        lst_triginput.addItem(st, "Rising Edge", '+');
        lst_triginput.addItem(st, "Falling Edge", '-');
        lst_triginput.addItem(st, "Snap Button", "Button", 'b');
        lst_triginput.fixVar();
        lst_triginput.setTip(st, "In camera modes where initiation of each exposure"
         + " is controlled externally (to the camera), how each single exposure is"
         + " to be triggered: None (for use with Continuous), the rising edge of an"
         + " external trigger, the falling edge of an external trigger, or by"
         + " clicking Snap.");

    
       
        // camera basic controls
        ni_exposure = new MuiNumInput
            (this, st, "Controlled Exposure", null, 
             new RefDblVar(adjstate.exposure),
             new MoiConstraintDblTime(1.e3 * adjstate.linetime,
                                      1.e3 * adjstate.linetime * Math.pow(2., 16.)
                                      * Math.pow(2., 7.)),
             new MoiStrDblTime('f', 3, MuiStyle.intWidth,
                               15,
                               2,
                               2), 
             new MoiIncDecDbl(1.), 
             MuiStyle.intWidth,
             -1069481952);
        ni_exposure.setTip(st, "In camera modes where the duration of each exposure"
         + " is controlled externally (to the camera) and by the frame grabber, the"
         + " duration of the exposure pulses.");

        // The frame rate is limited to 0.005 to 15 Hz. ratecalc may still round the stored
        // framerate to a value the counters can produce.
        ni_framerate = new MuiNumInput
            (this, st, "Controlled Frame Rate", null, 
             new RefDblVar(adjstate.framerate),
             new MoiConstraintDblFreq(0.005, 15.),
             new MoiStrDblFreq('f', 3, MuiStyle.intWidth, 
                               786438,
                               262144,
                               262144),
             new MoiIncDecDbl(1., 1., 5, 4), 
             MuiStyle.intWidth,
             -1069481952);
        ni_framerate.setTip(st, "In camera modes where the initiation of each exposure"
         + " is controlled externally (to the camera) and where the frame grabber"
         + " is generating periodic exposure pulses, the period, or rate, of the"
         + " exposure pulses.");

        // Bound to adjstate.framerate, the same field as ni_framerate. flp_framerate shows only
        // one of the two at a time, depending on whether an edge trigger is selected.
        ni_trigerate = new MuiNumInput
            (this, st, "Min. Retrigger Period", null, 
             new RefDblVar(adjstate.framerate),
             new MoiConstraintDblFreq(0.005, 15.),
             new MoiStrDblFreq('f', 3, MuiStyle.intWidth, 
                               786528,
                               32,
                               262144),
             new MoiIncDecDbl(0.01), 
             MuiStyle.intWidth,
             -1069481952);
        ni_trigerate.setTip(st, "The minimum period after application of one trigger"
         + " during which any additional triggers to the frame grabber are ignored.");


        lst_bits = new MuiListInput(this, new RefIntVar(adjstate.bits), 
                                    st, "Bit Depth", 
                                    MuiStyle.intWidth, true, 32);
        // Each bit depth is offered only when it applies. 8 bits needs the model test, and 10 bits
        // needs adjstate.maxbits of 10. The list can therefore hold one item, two items or none.
        if (fpgaCL2E1Series(model))
            lst_bits.addItem(st, "8 Bits", 8);
        if (adjstate.maxbits == 10)
            lst_bits.addItem(st, "10 Bits", 10);
        lst_bits.fixVar();
        lst_bits.setTip(st, "Capture all bits per pixel value for higher dynamic"
            + " range, 8 bits for smaller saved image sizes and reduced PCI bus"
            + " overhead.");

     

        /////////////////////////////////////////////////////////////
        // Panel/container level
  

        btn_std = new MuiStdBtn(this, 4194816, 64);

        //////////////////////////////////////////////////////////

       
        addOrientWidget(st);

        // Both rate widgets share one grid slot. setMuiDisable picks 't' (retrigger period) for
        // edge triggers and 'f' (frame rate) otherwise.
        flp_framerate = new MuiFlip();
        flp_framerate.addFlip('f', ni_framerate);
        flp_framerate.addFlip('t', ni_trigerate);

        // Initialize widget values and deactivate as appropriate
        getMuiInput(null);
        setMuiDisable(camstate);

        // Panel/container level 
       
        box_trig = new MuiBoxN(st, "Trigger", new GridBagLayout(), 3407872);

        AwtX.gridBagAdd(box_trig, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST,
                        ni_exposure);
        AwtX.gridBagAdd(box_trig, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST,
                        flp_framerate);
       
        AwtX.gridBagAdd(box_trig, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST,
                        lst_triginput);
     
        AwtX.gridBagAdd(box_trig, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST,
                        dox_trigmode, MuiStyle.getScaledVerticalInsets(50));

        MuiBoxN resBox = new MuiBoxN(st, "Resolution", new GridBagLayout(),
                                     3407872);
        // The bit depth list is placed only for the same model test that adds its 8-bit item.
        if (fpgaCL2E1Series(model))
            AwtX.gridBagAdd(resBox, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST,
                            lst_bits);
        AwtX.gridBagAdd(resBox, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST,
                        lst_orient);

        AwtX.gridBagAdd(resBox, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST,
                        GridBagConstraints.HORIZONTAL,
                        btn_aoiall, MuiStyle.getScaledVerticalInsets());
        AwtX.gridBagAdd(resBox, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST,
                        GridBagConstraints.HORIZONTAL,
                        btn_aoisub);


        card0 = new MuiCard(393216);
        card0.addCard(st, "Buf", "Capt Buf", box_bufs);
        card0.addCard(st, "Res", "Capt Res", resBox);
        card0.addCard(st, "Trig", "Capt Trig", box_trig);
      

        card = new MuiCard(1310720);
        // card holds the Capt and Preset pages, and card0 nests inside Capt. setMuiDisable uses
        // both names, "Capt" and "Trig", to bring the trigger controls forward.
        card.addCard(st, "Capt", new MuiBox1(st, "Capture", new MuiBorderPanel
            (null, null, card0, null, box_live)));
        card.addCard(st, "Preset", pan_saved);
        

        swingSetLayout(new BorderLayout());
        swingAdd(BorderLayout.WEST, 
                     new MuiBox1(vio == null 
                           ? pxl.getBoardName()
                           : pxl.modelName(pxl.getConfModel(vio.getUnitID()), true), 
                           card));
      
        swingAdd(BorderLayout.CENTER, new MuiBox1(camtitle, new MuiBorderPanel
            (null, pan_camctrl, null, null, new MuiBox1(btn_std, 3407872))));
       

        pack();
        setDefaultLocation();

        setVisible(true);
        // When bit 0x40 of options is set, the hooks are not installed during construction.
        if ((options & 0x40) == 0) super.setHooks();
    }


    @Override
    protected void setHooks() {
        // Apart from the empty option test, this only delegates, so hooks install as in the
        // superclass.
        if ((_options & 0x40) != 0) { }
       
        super.setHooks();
    }


    @Override
    public void dispose() {

        // State is saved only if the camera panel was built. If its state is not the expected
        // settings type, the ClassCastException keeps whatever camera state the keeper already
        // had.
        if (pan_camctrl != null) {
            try {
                keeper.camstate[getUnitID()] = (SentechSTC1500Settings) pan_camctrl.getCameraState();
            } catch (ClassCastException x) {
                // keep the previously saved camera state
            }

            // A clone is stored, so later edits to this panel's adjstate cannot change the kept
            // copy.
            keeper.adjstate[getUnitID()] = (PIXCIDXXSentechSTC1500State) adjstate.clone();
        }

        if (pan_camctrl != null)
            pan_camctrl.dispose();

        super.dispose();
    }


    /**
     * Static, so the panel type can be queried without building a panel.
     */
    public static int getAdjustPanelType() { return TYPECAMERACUSTOM; }

    
    @Override
    protected void snapExsyncParameters(RefString ret, Object[] args) {
        // Only the widgets inside the Trigger box are offered for the exsync parameter snapshot.
        snapParameters(ret, args, box_trig);
    }

 
    /////////////////////////////////////////////////////////////////
    // input methods
        
    /**
     * Transfers persistent data from Swing components to
     * adjstate fields.
     * @param source Swing widget that triggered the method call, or null to copy all
     */
    @Override
    void getMuiInput(Object source) {

        // Bits, trigger input, trigger mode and exposure are read on every call, whatever the
        // source.
        adjstate.bits = lst_bits.getTheVar().get();

        adjstate.triginput = lst_triginput.getTheVar().get();
        adjstate.trigmode = dox_trigmode.getTheVar().get();
        adjstate.exposure = ((RefDbl) ni_exposure.getTheVar()).get();
        // Both rate widgets write adjstate.framerate. With a specific source, only that widget's
        // value is taken. With a null source both are read, and ni_trigerate's value wins because
        // it is read last.
        if (source == null || source == ni_framerate) {
            adjstate.framerate = ((RefDbl) ni_framerate.getTheVar()).get();
        }
        if (source == null || source == ni_trigerate) {
            adjstate.framerate = ((RefDbl) ni_trigerate.getTheVar()).get();
        }

        super.getMuiInput(source);
    }

    @Override
    void setMuiInput() {

        // This is the reverse of getMuiInput. adjstate.framerate is pushed into both rate widgets,
        // since they share one field.
        lst_bits.updateVar(adjstate.bits);

        ni_exposure.updateVar(adjstate.exposure);
        ni_framerate.updateVar(adjstate.framerate);
        ni_trigerate.updateVar(adjstate.framerate);
        lst_triginput.updateVar(adjstate.triginput);
        dox_trigmode.updateVar(adjstate.trigmode);

        super.setMuiInput();
    }

    /**
     * Deactivate all Swing input widgets that do not apply to the given camstate.
     */
    @Override
    void setMuiDisable(CameraState camstate0, Kpxvidstate kpxvss0) {
        SentechSTC1500Settings camstate1 = (SentechSTC1500Settings) camstate0;

        lst_bits.setActive(true, 0);

        // remember which trigger widgets were active before
        boolean dox_t = dox_trigmode.getActive();
        boolean lst_t = lst_triginput.getActive();
        boolean ni_fr = ni_framerate.getActive();
        boolean ni_ex = ni_exposure.getActive();
        boolean ni_tr = ni_trigerate.getActive();

        // Trigger mode and trigger input apply only when the camera is in trigger mode 't'.
        dox_trigmode.setActive(camstate1.triggerMode == 't', 0);
        lst_triginput.setActive(camstate1.triggerMode == 't', 0);
        // Frame rate is editable only in trigger mode with no trigger input and continuous pulses.
        // Exposure additionally needs trigger type 'p'. For example, triggerMode 't', triginput
        // 'n' and trigmode 'c' enable the frame rate.
        ni_framerate.setActive(camstate1.triggerMode == 't'
            && adjstate.triginput == 'n' && adjstate.trigmode == 'c', 0);
        ni_exposure.setActive(camstate1.triggerMode == 't'
            && camstate1.triggerType == 'p', 0);

        // The retrigger period is enabled for edge triggers without checking the camera trigger
        // mode.
        ni_trigerate.setActive(adjstate.triginput == '+' || adjstate.triginput == '-', 0);
        flp_framerate.setFlip(adjstate.triginput == '+' || adjstate.triginput == '-' ? 't' : 'f');

        // If any trigger widget changed from inactive to active, the Capt page and its Trig card
        // are shown, so the newly usable controls are visible. Widgets becoming inactive cause no
        // page change.
        if ((!dox_t && dox_trigmode.getActive())
                || (!lst_t && lst_triginput.getActive())
                || (!ni_fr && ni_framerate.getActive())
                || (!ni_ex && ni_exposure.getActive())
                || (!ni_tr && ni_trigerate.getActive())) {
            // force display of trigger capture controls
            try {
                // card and card0 are null while the constructor's first setMuiDisable runs,
                // because the cards are built after it. The test skips switching pages in that
                // case.
                if (card != null && card0 != null) {
                    card.setCard("Capt");
                    card0.setCard("Trig");
                }
            } catch (IllegalArgumentException x) {
                // card not available; leave the display as is
            }
        }

        super.setMuiDisable(camstate0, kpxvss0);
    }

 
    @Override
    void setMuiConstraints(CameraState camstate0, Kpxvidstate kpxvss0) {
        SentechSTC1500Settings camstate1 = (SentechSTC1500Settings) camstate0;

        // Adds no constraints beyond the superclass.
        super.setMuiConstraints(camstate0, kpxvss0);
    }

    @Override
    void formatToCameraAndWidgets(CameraState camstate0, Kpxvidstate kpxvss0) {
        SentechSTC1500Settings camstate1 = (SentechSTC1500Settings) camstate0;

        // Reads the capture bit depth from the stored video format, then rebuilds exposure and
        // frame rate from the current exsync and prin counters.
        adjstate.bits = kpxvss0.vidformat.dat.pixbits[0][0][0];
        setexp(camstate0, kpxvss0);

        // EXSYNC bit 0x40 set means an edge trigger in single-shot mode. PRINC bit 0x10 picks the
        // edge: clear is rising ('+'), set is falling ('-').
        if ((kpxvss0.xcdxxformat.EXSYNC & 0x40) == 0x40) {
            switch (kpxvss0.xcdxxformat.PRINC & 16) {
                case 0x00:
                    adjstate.triginput = '+';
                    break;
                case 0x10:
                    adjstate.triginput = '-';
                    break;
            }
            adjstate.trigmode = 's';

        } else {
            // Decodes PRINC bits 0x01, 0x02 and 0x10. If 0x01 is clear and 0x02 is clear, the
            // result is button and single. If 0x01 is clear and 0x02 is set, it is none and
            // continuous. If 0x01 is set, bit 0x10 chooses '+' or '-'. For example, PRINC & 0x13
            // == 0x11 gives triginput '-' and trigmode 's'.
            switch (kpxvss0.xcdxxformat.PRINC & 19) {
                case 0x00:
                    adjstate.triginput = 'b';
                    adjstate.trigmode = 's';
                    break;
                case 0x10:
                    adjstate.triginput = 'b';
                    adjstate.trigmode = 's';
                    break;
                case 0x12:
                    adjstate.triginput = 'n';
                    adjstate.trigmode = 'c';
                    break;
                case 0x02:
                    adjstate.triginput = 'n';
                    adjstate.trigmode = 'c';
                    break;
                case 0x01:
                    adjstate.triginput = '+';
                    adjstate.trigmode = 's';
                    break;
                case 0x03:
                    adjstate.triginput = '+';
                    adjstate.trigmode = 's';
                    break;
                case 0x11:
                    adjstate.triginput = '-';
                    adjstate.trigmode = 's';
                    break;
                case 0x13:
                    adjstate.triginput = '-';
                    adjstate.trigmode = 's';
                    break;
            }
        }
        framemode(kpxvss0);
 
        super.formatToCameraAndWidgets(camstate0, kpxvss0);
    }
    

    @Override
    void cameraToFormatAndWidgets(CameraState camstate0, Kpxvidstate kpxvss0) {
        SentechSTC1500Settings camstate1 = (SentechSTC1500Settings) camstate0;
        // Video mode is forced to 'r' whatever the camera panel held.
        camstate1.videoMode = 'r';
        // Camera clock is 28.636 MHz, halved when speed is 'n'. setexp and ratecalc derive the
        // line time as 1024 / camclock: about 35.76 µs at full speed, or 71.52 µs at half speed.
        adjstate.camclock = 28.6360e6;
        if (camstate1.speed == 'n') adjstate.camclock = adjstate.camclock / 2.0;

        kpxvss0.xcdxxformat.PRINC &= ~4;   // must turn off inverted!!!
        // Bit 4 of PRINC carries the trigger polarity. widgetsToCameraAndFormat keeps only this
        // bit when it rebuilds PRINC.
        if (camstate1.triggerPolarity == 'n')
          kpxvss0.xcdxxformat.PRINC |= 4;

        // In camera mode 'c' the grabber generates no trigger, so both trigger bits are cleared
        // and the controls show single with no input. In any other mode, frame mode and scan are
        // reset to 1 and 'n', so the reduced-height cases below do not apply.
        if (camstate1.triggerMode == 'c') {
            adjstate.trigmode = 's';
            adjstate.triginput = 'n';
            kpxvss0.xcdxxformat.PRINC &= ~3;
        } else {
            camstate1.frameMode = 1;
            camstate1.scan = 'n';
        }

        kpxvss0.vidformat.pixelwidth[0] = kpxvss0.vidformat.pixelheight[0] = 1;
        kpxvss0.vidformat.pixelwidth[1] = kpxvss0.vidformat.pixelheight[1] = 1;
        // Each camera mode sets line count, vertical offset and maximum rate. Full frame gives
        // 1024 lines at 15 fps. Frame mode 2 gives 427 lines at 30 fps. Frame mode 4 gives 176
        // lines at 60 fps. Scan 'd' gives 241 lines at 60 fps and, being tested last, overrides
        // the frame modes.
        kpxvss0.vidformat.yviddim[1] = 1024;                 // default is full frame
        kpxvss0.vidformat.is.voffset = 17;
        adjstate.maxframerate = 15;
        if (camstate1.frameMode == 2 && camstate1.triggerMode == 'c') {
            kpxvss0.vidformat.yviddim[1] = 427;
            kpxvss0.vidformat.is.voffset = 2;
            adjstate.maxframerate = 30;
        }

        if (camstate1.frameMode == 4 && camstate1.triggerMode == 'c') {
            kpxvss0.vidformat.yviddim[1] = 176;
            kpxvss0.vidformat.is.voffset = 2;
            adjstate.maxframerate = 60;
        }

        if (camstate1.scan == 'd' && camstate1.triggerMode == 'c') {
            kpxvss0.vidformat.yviddim[1] = 241;
            kpxvss0.vidformat.is.voffset = 18;
            adjstate.maxframerate = 60;
        }
        // Half-speed operation halves the maximum rate. For example, scan 'd' drops from 60 to 30
        // fps.
        if (camstate1.speed == 'n') adjstate.maxframerate = adjstate.maxframerate / 2.0;

        // setexp runs before ratecalc, so ratecalc converts the exposure and frame rate just
        // derived from the shutter setting and current counters.
        setexp(camstate0, kpxvss0);
        ratecalc(camstate0, kpxvss0);
        framemode(kpxvss0);
        
        super.cameraToFormatAndWidgets(camstate0, kpxvss0);
    }
    

    @Override
    void widgetsToCameraAndFormat(CameraState camstate0, Kpxvidstate kpxvss0, Object source) {
        SentechSTC1500Settings camstate1 = (SentechSTC1500Settings) camstate0;

        // The camera always delivers 10 bits per pixel. Only the stored depth follows
        // adjstate.bits.
        kpxvss0.vidformat.vid.pixbits[0][0][0] = 10;
        kpxvss0.vidformat.vid.pixbits[0][0][1] = 10;
        kpxvss0.vidformat.dat.pixbits[0][0][0] = adjstate.bits;
        kpxvss0.vidformat.dat.pixbits[0][0][1] = adjstate.bits;
        // More than 8 bits needs 2 bytes per pixel and a factor of 2 in dimension index 3. 8 bits
        // uses 1 byte and a factor of 4.
        if (adjstate.bits > 8) {
            kpxvss0.vidformat.dat.pixmems[0] = 2;
            kpxvss0.vidformat.xviddim[3] = 2;
            kpxvss0.vidformat.xdatdim[3] = 2;
        } else {
            kpxvss0.vidformat.dat.pixmems[0] = 1;
            kpxvss0.vidformat.xviddim[3] = 4;
            kpxvss0.vidformat.xdatdim[3] = 4;
        }

        // Keeps only the polarity bit set by cameraToFormatAndWidgets. All trigger bits are then
        // rebuilt from adjstate.
        kpxvss0.xcdxxformat.PRINC &=  4;  // eliminate trigger mode and input
        kpxvss0.xcdxxformat.prin = 0;

        // Single shot with no trigger input cannot fire. If the user has just chosen input None,
        // the mode becomes continuous. Otherwise the input falls back to the Snap button.
        if (adjstate.trigmode == 's' && adjstate.triginput == 'n') {
            if (source == lst_triginput)
                adjstate.trigmode = 'c';
            else
                adjstate.triginput = 'b';
        }
        if (adjstate.trigmode == 'c') kpxvss0.xcdxxformat.PRINC |= 2;
        
        // Editing exposure resets the requested frame rate to the mode's maximum. ratecalc then
        // lowers it to what the new exposure allows.
        if (source == ni_exposure)
            adjstate.framerate = adjstate.maxframerate;
        // Choosing an input forces single-shot mode, and choosing continuous forces input None.
        // Both happen only when the pxlib library is present.
        if (source == lst_triginput && pxlib != null && adjstate.triginput != 'n')
            adjstate.trigmode = 's';
        if (source == dox_trigmode && pxlib != null && adjstate.trigmode == 'c')
            adjstate.triginput ='n';

        // Edge inputs set both PRINC bits 0 and 1, with bit 4 choosing falling over rising. Button
        // clears both bits. None clears only bit 0, keeping the bit 1 set earlier for continuous
        // mode.
        switch (adjstate.triginput) {
            case '+':
                kpxvss0.xcdxxformat.PRINC |= 2;     // external shutter
                kpxvss0.xcdxxformat.PRINC |= 1;     // rising trigger
                kpxvss0.xcdxxformat.PRINC &= ~16;   // non inverted
                break;
            case '-':
                kpxvss0.xcdxxformat.PRINC |= 2;     // external shutter
                kpxvss0.xcdxxformat.PRINC |= 1;     // falling trigger
                kpxvss0.xcdxxformat.PRINC |= 16;    // inverted
                break;
            case 'b':
                kpxvss0.xcdxxformat.PRINC &= ~1;   // pulse on button
                kpxvss0.xcdxxformat.PRINC &= ~2;   // internal shutter
                break;
            case 'n':
                kpxvss0.xcdxxformat.PRINC &= ~1;   // pulse on button
                break;
        }
        ratecalc(camstate0, kpxvss0);
        framemode(kpxvss0);

        super.widgetsToCameraAndFormat(camstate0, kpxvss0, source);
    }
    

    /**
     * Converts exposure and frame rate into exsync and prin counts.
     */
     
    private void ratecalc(CameraState camstate0, Kpxvidstate kpxvss0)
    {
        SentechSTC1500Settings camstate1 = (SentechSTC1500Settings) camstate0;

        // Clears the 3-bit shift field (PRINC bits 7 to 9) and the 16-bit counters before they are
        // recomputed.
        kpxvss0.xcdxxformat.PRINC &= ~0x380;
        kpxvss0.xcdxxformat.prin &= ~0xffff;
        kpxvss0.xcdxxformat.EXSYNC &= ~0;
        kpxvss0.xcdxxformat.exsync &= ~0xffff;

        // Outside trigger mode 't', both counts stay at 1 with no shift.
        double linetime = 1, lowtime = 1, highnum = 1;
        int shift = 0;

        if (camstate1.triggerMode == 't') {
            // Counts are in line times. For example, with a 28.636 MHz clock, 10 ms exposure and 5
            // Hz: linetime is about 35.76 µs and lowtime about 279.6 (when 2 * adjstate.linetime
            // is below 10 ms). highnum is about 5593.0 - 279.6 = 5313.4. The high count is at
            // least 4, and for trigger type 'p' at least adjstate.minrnl.
            linetime = 1024.0 / adjstate.camclock;
            double exposure = adjstate.exposure / 1.e3;
            lowtime = Math.max(2 * adjstate.linetime, exposure) / linetime;
            highnum = Math.max(1. / (linetime * adjstate.framerate) - lowtime, 4);
            if (camstate1.triggerType == 'p')
               highnum = Math.max(highnum, adjstate.minrnl);

            // The frame rate is recomputed from the counts, so adjstate shows the rate actually
            // produced. When the minimums above raise highnum, this rate falls below the request.
            adjstate.framerate = 1. / ((highnum + lowtime) * linetime);
            // Halves both counts until each fits 16 bits, up to 7 times. At 0.005 Hz, highnum is
            // about 5.59e6. Seven halvings give about 43,700, so shift becomes 7.
            while (shift < 7 && ((int) lowtime > 0xffff || (int) highnum > 0xffff)) {
                lowtime /= 2.;
                highnum /= 2.;
                shift++;
            }
            // If the counts are still too large after 7 shifts, they are clamped to 0xffff. The
            // real timing is then shorter than requested.
            if (shift >= 7) {
                shift = 7;

                lowtime = Math.min(lowtime, 0xffff);
                highnum = Math.min(highnum, 0xffff);

            }
        }

        // Counts are kept at least 1 before rounding into the 16-bit registers.
        lowtime = Math.max(lowtime, 1);
        highnum = Math.max(highnum, 1);
        kpxvss0.xcdxxformat.exsync = (short) IntX.round(lowtime);
        kpxvss0.xcdxxformat.prin = (short) IntX.round(highnum);

        kpxvss0.xcdxxformat.PRINC |= shift << 7;
        // The resulting frame rate is stored as a ratio in the video format.
        kpxvss0.vidformat.is.framerate = IntX.doubleToRatio(adjstate.framerate, 0x40000000, 0);
    }

    private void setexp(CameraState camstate0, Kpxvidstate kpxvss0)  {
        SentechSTC1500Settings camstate1 = (SentechSTC1500Settings) camstate0;
        
        // Exposure in ms comes from the shutter index. At half speed, index 0 to 9 maps to 133.33
        // down to 0.2 ms. At full speed, index 0 to 9 maps to 66.67 down to 0.1 ms. Any other
        // index keeps 133.33.
        adjstate.exposure = 133.33333333333334;
        if (camstate1.speed == 'n') {
            switch (camstate1.shutter) {
                case 0:
                    adjstate.exposure = 133.33333333333334;
                    break;
                case 1:
                    adjstate.exposure = 66.66666666666667;
                    break;
                case 2:
                    adjstate.exposure = 33.333333333333336;
                    break;
                case 3:
                    adjstate.exposure = 16.666666666666668;
                    break;
                case 4:
                    adjstate.exposure = 10.0;
                    break;
                case 5:
                    adjstate.exposure = 4.0;
                    break;
                case 6:
                    adjstate.exposure = 2.0;
                    break;
                case 7:
                    adjstate.exposure = 1.0;
                    break;
                case 8:
                    adjstate.exposure = 0.5;
                    break;
                case 9:
                    adjstate.exposure = 0.2;
                    break;
            }
        } else {
            switch (camstate1.shutter) {
                case 0:
                    adjstate.exposure = 66.66666666666667;
                    break;
                case 1:
                    adjstate.exposure = 33.333333333333336;
                    break;
                case 2:
                    adjstate.exposure = 16.666666666666668;
                    break;
                case 3:
                    adjstate.exposure = 8.333333333333334;
                    break;
                case 4:
                    adjstate.exposure = 5.0;
                    break;
                case 5:
                    adjstate.exposure = 2.0;
                    break;
                case 6:
                    adjstate.exposure = 1.0;
                    break;
                case 7:
                    adjstate.exposure = 0.5;
                    break;
                case 8:
                    adjstate.exposure = 0.25;
                    break;
                case 9:
                    adjstate.exposure = 0.1;
                    break;
            }
        }

       // Uses the camclock currently in adjstate. cameraToFormatAndWidgets sets that clock before
       // calling here, while formatToCameraAndWidgets relies on the clock already stored.
       double linetime = 1024.0 / adjstate.camclock;

       // In trigger mode, timing is read back from the counters. For example, exsync 280, prin
       // 5313 and shift 0 with a 35.76 µs line give an exposure of about 10.01 ms and about 5 Hz.
       // The exposure is taken from the counters only for trigger type 'p'.
       if (camstate1.triggerMode == 't') {
          int lowtime = kpxvss0.xcdxxformat.exsync & 0xffff;
          int highnum = kpxvss0.xcdxxformat.prin & 0xffff;
          int shift = (kpxvss0.xcdxxformat.PRINC & 0x380) >> 7;
          double exposure = ((double) lowtime) * linetime * Math.pow(2, (double) shift);
          double period = ((double) highnum) * linetime * Math.pow(2, (double) shift);
          adjstate.framerate = 1. / (exposure + period);
          if (camstate1.triggerType == 'p') {
              adjstate.exposure = exposure * 1.e3;
         }
       }
     }

    private void framemode(Kpxvidstate kpxvss0) {
        // Reads the panel's camstate field rather than a state argument.
        SentechSTC1500Settings camstate1 = (SentechSTC1500Settings) camstate;

        // In camera mode 'c', every frame is captured. In trigger mode, the field periodicity
        // depends on the PRINC trigger bits and trigger mode: 8 for an edge trigger with
        // continuous, 2 for an edge trigger with single, 1 for bit 1 alone, and 4 for neither bit.
        if (camstate1.triggerMode == 'c') {
            kpxvss0.vidformat.is.fieldperiodicity = 1;
            return;
        }

        if ((kpxvss0.xcdxxformat.PRINC & 1) == 1 && adjstate.trigmode == 'c'
                && camstate1.triggerMode == 't')
            kpxvss0.vidformat.is.fieldperiodicity = 8;
        else if ((kpxvss0.xcdxxformat.PRINC & 1) == 1 && adjstate.trigmode == 's'
                && camstate1.triggerMode == 't')
            kpxvss0.vidformat.is.fieldperiodicity = 2;
        else if ((kpxvss0.xcdxxformat.PRINC & 3) == 2 && camstate1.triggerMode == 't')
            kpxvss0.vidformat.is.fieldperiodicity = 1;
        else if ((kpxvss0.xcdxxformat.PRINC & 3) == 0 && camstate1.triggerMode == 't')
            kpxvss0.vidformat.is.fieldperiodicity = 4;
    }



    /**
     * Handles the standard buttons and passes input events
     * on to the widget handling.
     */
    @Override
    public void muiAction(Object source, Object arg, Object arg2) {

        // Only Integer arguments from the standard buttons are handled here. Any other argument
        // falls through to the general input path below.
        if (source.equals(btn_std)) {
            if (arg instanceof Integer) 
             switch (((Integer) arg).intValue()) {

              case 512:
                mesgAdjustSketch();
                return;

              case 4194304:
                // The info dialog is created on first use and reshown afterwards. Synchronizing on
                // the panel keeps two requests from each creating one.
                synchronized (this) {
                    if (dlg_info != null)
                        dlg_info.setVisible(true);
                    else dlg_info = MuiDialog.makeMuiDialog(getMuiWindow(), this, camtitle, false,
                        0x64 | (XXAP.guiExplicitCloseButton() ? 
                                                  512 : 0), 
                        new MuiScrollPanel(new SentechSTC1500Description()));
                }
                return;

             }
        }

        // Input widget events refresh adjstate from the widget before the superclass handles the
        // action.
        if (source instanceof MuiInput)
            getMuiInput(source);
        super.muiAction1(source, arg);
    }


    
}
