/*
 * Builds and runs the capture-adjustment panel for one camera unit on a frame grabber, keeping the
 * widgets, a camera state and the board's video format state in step. Saved state lives in
 * per-unit slots of PIXCIDXXSI1920Parms.keeper. The constructor clones those slots into adjstate
 * and camstate, and dispose writes them back. Edits flow through the superclass into
 * widgetsToCameraAndFormat and cameraToFormatAndWidgets, and a loaded format flows back through
 * formatToCameraAndWidgets. Each of these packs trigger, strobe and period fields into xcdxxformat
 * and ends by copying the camera control panel's upload stream into the format. ratecalc and
 * framemode derive the period registers and field periodicity shared by all three paths.
 */
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

/**
 * Adjustment panel for two camera submodels, 7182 and 7183. Only 7183 gets the RGB format, the
 * Bayer widgets and the white balance card.
 */
class PIXCIDXXSiliconImaging1920Adjust2 extends XCAPCaptureAdjustPanel implements MuiInputee {

    MuiListInput lst_videoMode;
    MuiListInput lst_cameramodel;
    /**
     * Both numeric inputs are bound to adjstate.framerate. flp_framerate shows only one of them at
     * a time.
     */
    MuiNumInput ni_framerate,ni_trigerate;
    MuiListInput lst_triggerinput;
    MuiListInput lst_strobeoutput;
    MuiListInput lst_strobepolarity;
    MuiListInput lst_bits, lst_bitpack;
    MuiDoxInput dox_mode;
    MuiFlip flp_framerate;

    /**
     * Working copy of the board-side settings. It is cloned from the keeper slot and is written
     * back only in dispose.
     */
    PIXCIDXXSI1920State adjstate;
    SiliconImaging1920Control pan_camctrl;
    /**
     * submodel selects the camera variant (7182 or 7183), and model selects the board family
     * checks such as fpgaCL2E1Series.
     */
    int submodel, model;
    /**
     * card is the outer tab set and card0 the capture sub-tabs. Both stay null until late in the
     * constructor, which is why later methods check them for null.
     */
    MuiCard card, card0;

    /**
     * Bit 0 of options discards the saved adjust and camera state, bit 2 discards the saved serial
     * parameters, and bit 0x40 suppresses the camera panel's show-and-tell option. A null capt
     * means no live board, and the COM-port serial variant is used in that case.
     */
    public PIXCIDXXSiliconImaging1920Adjust2(MuiFrame frm, Kpxlib k, VideoImageObj capt, ImageVorkerVideo prev,
                                            int options, int mod, int submod, String title) {

        super(frm, k, capt, prev, true, options);
        submodel = submod;
        model = mod;

        // A fresh state is built when reset is requested or the slot for this unit is empty.
        // Otherwise a clone is taken, so edits do not touch the keeper copy until dispose stores
        // them.
        if ((options & 1) != 0 || PIXCIDXXSI1920Parms.keeper.adjstate[getUnitID()] == null)
            captadjparms = adjstate = new PIXCIDXXSI1920State( submodel );
        else
            captadjparms = adjstate = (PIXCIDXXSI1920State) PIXCIDXXSI1920Parms.keeper.adjstate[getUnitID()].clone();

        if ((options & 1) != 0 || PIXCIDXXSI1920Parms.keeper.camstate[getUnitID()] == null)
            PIXCIDXXSI1920Parms.keeper.camstate[getUnitID()] = new SiliconImaging1920State();

        // All three serial parameter slots are filled here, even though only one is handed to the
        // camera control panel below. dispose later decides which slot to update by matching class
        // names.
        if ((options & 4) != 0 || PIXCIDXXSI1920Parms.keeper.rs232parm[getUnitID()] == null)
            PIXCIDXXSI1920Parms.keeper.rs232parm[getUnitID()] = new RS232SerialControlParms();

        if ((options & 4) != 0 || PIXCIDXXSI1920Parms.keeper.camlinkparm[getUnitID()] == null)
            PIXCIDXXSI1920Parms.keeper.camlinkparm[getUnitID()] = new KxclibCamLinkSerialControlParms(capt!=null);

        if ((options & 4) != 0 || PIXCIDXXSI1920Parms.keeper.clserparm[getUnitID()] == null)
            PIXCIDXXSI1920Parms.keeper.clserparm[getUnitID()] = new CamLinkCOMSerialControlParms("EPX",8);

        // camstate is a clone of the keeper entry, and the same object is passed to the camera
        // control panel below. The panel and this class therefore share one camera state while the
        // panel is open.
        camstate = (SiliconImaging1920State) PIXCIDXXSI1920Parms.keeper.camstate[getUnitID()].clone();
        // Without a capture object the control talks through a COM-style Camera Link serial
        // control and its parameters. With one, it uses the board's own serial control for this
        // unit.
        camctrl = pan_camctrl = new SiliconImaging1920Control(this,
                (SiliconImaging1920State) camstate,
                capt==null? PIXCIDXXSI1920Parms.keeper.clserparm[getUnitID()]:
                PIXCIDXXSI1920Parms.keeper.camlinkparm[getUnitID()],
                title, cameraName(submodel), "",
                capt==null? new CamLinkCOMSerialControl("EPX",8):
                new KxclibCamLinkSerialControl(k,getUnitID()), (options & 0x40) != 0 ? CameraControlPanel.NOSHOWANDTELL : 0);

        MoiFrases fr = new MoiFrases(getClass());

        PIXCIDXXSiliconImaging1920Adjust2 panme = this;

        // ------ CAPTURE ------

        Kxcdevinfo kxcdevinfo = ((Kxclib) k).getKxcdevinfo(getUnitID());

        // video mode
        lst_videoMode = new MuiListInput(panme,
                new RefIntVar(((SiliconImaging1920State)camstate).videoMode),
                fr, "Camera Video Mode",MuiStyle1.intWidth,true,32);
        lst_videoMode.addItem(fr, "Free-run", (int) 'c');
        lst_videoMode.addItem(fr, "Genlock", (int) 'g');
        lst_videoMode.addItem(fr, "Triggered", (int) 's');
        lst_videoMode.fixVar();
        lst_videoMode.setTip(fr,"Camera's operating mode; a duplicate of the Video Mode control for convenience. See the Silicon Imaging camera's manual for more information.");

        lst_bits = new MuiListInput(panme, new RefIntVar(adjstate.bits), fr, "Bit Depth",
                MuiStyle1.intWidth,true,32);
        lst_bits.addItem(fr, "8 Bits", 8);
        lst_bits.addItem(fr, "12 Bits", 12);
        lst_bits.fixVar();
        lst_bits.setTip(fr,"Capture 12 bits per pixel value for higher dynamic range," +
                " 8 bits for smaller saved image sizes and reduced PCI bus overhead.");

        lst_bitpack = new MuiListInput(panme, new RefIntVar(adjstate.bitpack), fr, "Bit Packing",
                MuiStyle1.intWidth,true,32);
        lst_bitpack.addItem(fr, "16 Bits", 16);
        // 12-bit packing is offered only on the CL2E1 board series, and only when the FPGA level
        // is at least 2 or unknown because no device info was returned.
        if (fpgaCL2E1Series(model)
                && (kxcdevinfo == null || (kxcdevinfo.fpgalevel>=2))) {
            lst_bitpack.addItem(fr, "12 Bits", 12);
        }
        lst_bitpack.fixVar();
        lst_bitpack.setTip(fr,"With a Bit Depth of 12: Select unpacked, 16 bits," +
                " for faster display rates and processing;" +
                " select 12 bits for a smaller frame buffer, more frame buffers in a" +
                " given amount of memory, and smaller and more efficient video to disk files.");

        // The value 1 means monochrome and 67 means RGB. Later code checks cameraAndPixelFormat ==
        // 67 to enable the color widgets and the Color card.
        lst_cameramodel = new MuiListInput(panme, new RefIntVar(adjstate.cameraAndPixelFormat), fr, "Camera Model",
                MuiStyle1.intWidth,true,32);
        lst_cameramodel.addItem(fr, "Monochrome", 1);
        if (submodel == 7183)
            lst_cameramodel.addItem(fr, "RGB", 67);
        lst_cameramodel.fixVar();

        // Single Shot ('s') and Continuous ('c') are stored in adjstate.trigmode.
        // widgetsToCameraAndFormat turns 'c' into bit 1 of PRINC.
        dox_mode = new MuiDoxInput(panme,new RefIntVar(adjstate.trigmode),-1,true,
                131072);
        dox_mode.add(fr,"Single Shot",'s',true);
        dox_mode.add(fr,"Continuous",'c',true);
        dox_mode.fixVar();
        dox_mode.setTip(fr,"In camera modes where initiation of each exposure is controlled externally (to the camera), whether the imaging board is to continuously generate periodic exposure pulses.");

        lst_strobeoutput = new MuiListInput(panme, new RefIntVar(adjstate.strobeout), fr, "Strobe Output",
                MuiStyle1.intWidth,true,32);
        lst_strobeoutput.addItem(fr, "on Controlled Exp.", (int) '0');
        if (fpgaCL2E1Series(model)
                && (kxcdevinfo == null || (kxcdevinfo.fpgalevel>=2))) {
            lst_strobeoutput.addItem(fr, "on Frame Enable", (int) '3');
            lst_strobeoutput.addItem(fr, "on F.E. One-Shot", (int) '1');
        }
        lst_strobeoutput.fixVar();
        lst_strobeoutput.setTip(fr,
                "The Strobe Output can be selected for the" +
                        " following options:\non Controlled Exp.:"+
                        "   Strobe Output occurs during the exposure time"+
                        " of the camera when the camera is in Triggered mode." +
                        "\non Frame Enable:  "+
                        " Strobe Output is a copy of the frame enable signal"+
                        " of the camera, continuously."+
                        "\non F(rame) E(enable). One-Shot:"+
                        "   Strobe Output is a copy of the first frame"+
                        " enable signal of the camera, once the Trigger Input is detected.");

        lst_strobepolarity = new MuiListInput(panme, new RefIntVar(adjstate.strobepol), fr, "Strobe Polarity",
                MuiStyle1.intWidth,true,32);
        lst_strobepolarity.addItem(fr, "Positive", (int) 'p');
        lst_strobepolarity.addItem(fr, "Negative", (int)'n');
        lst_strobepolarity.fixVar();
        lst_strobepolarity.setTip(fr, "The polarity of the Strobe Output"+
                " is switched using this selection.  Positive for positive pulses"+
                " or non-inverted Frame Enable; "+
                "Negative for negative pulses or inverted Frame Enable.");

        // The list offers 'n', '+', '-' and 'b'. The value 'x', tested elsewhere, is set in this
        // class only when formatToCameraAndWidgets decodes a PRINC value of 16.
        lst_triggerinput = new MuiListInput(panme, new RefIntVar(adjstate.triginput), fr, "Trigger Input",
                MuiStyle1.intWidth,true,32);
        lst_triggerinput.addItem(fr, "None", (int) 'n');
        lst_triggerinput.addItem(fr, "Rising Edge", (int) '+');
        lst_triggerinput.addItem(fr, "Falling Edge", (int) '-');
        lst_triggerinput.addItem(fr, "Snap Button", "Button", (int) 'b');
        lst_triggerinput.fixVar();
        lst_triggerinput.setTip(fr, new StringBuffer().append(
                "In camera modes where initiation of each exposure is controlled externally (to the camera), how each single exposure is to be triggered: None (for use with Continuous), the rising edge of an external trigger applied through the ")
                .append(k.getBoardNameAndNoun()).append(", ")
                .append("the falling edge of an external trigger applied through the ")
                .append(k.getBoardNameAndNoun()).append(", ")
                .append("by clicking Snap, ")
                .append("or by a trigger signal applied directly to the SI-640 camera.").toString());

        // The frame rate is limited here to 0.005–15 until setMuiConstraints replaces the limit
        // with 0.001 up to the camera's computed maximum.
        ni_framerate = new MuiNumInput(panme, fr, "Controlled Frame Rate", null,
                new RefDblVar(adjstate.framerate),
                new MoiConstraintDblFreq(0.005, 15.0),
                new MoiStrDblFreq(102,2,MuiStyle1.intWidth,262150,
                        262144,262144),
                new MoiIncDecDbl(1.),
                MuiStyle1.intWidth,
                -1069481952);
        ni_framerate.setTip(fr,"In camera modes where the initiation of each exposure is controlled externally (to the camera) and where the imaging board is generating periodic exposure pulses, the period, or rate, of the exposure pulses.");

        // Bound to the same field as the frame-rate input. It is shown in place of that input when
        // the trigger input is an external edge.
        ni_trigerate = new MuiNumInput(panme, fr, "Min. Retrigger Period", null,
                new RefDblVar(adjstate.framerate),
                new MoiConstraintDblFreq(0.005, 15.0),
                new MoiStrDblFreq(102,2,MuiStyle1.intWidth,262240,
                        64,262144),
                new MoiIncDecDbl(0.1),
                MuiStyle1.intWidth,
                -1069481952);
        ni_trigerate.setTip(fr,"The minimum period after application of one trigger during which any additional triggers are ignored.");

        // The color submodel gets a white balance panel plus Bayer sharpen and algorithm widgets.
        // Those widget fields stay null for monochrome, and the layout below checks them for null
        // before adding them.
        if (submodel == 7183) {
            pan_whitebalance2 = new WhiteBalance2Panel(this,
                    pan_camctrl, k, capt,prev,
                    PIXCIDXXSI1920Parms.keeper.wbparm[getUnitID()],
                    521);

            addBayerSharpenWidget(fr);
            addBayerAlgWidget(fr);
            addOrientWidget(fr,false);
        }
        else {
            addOrientWidget(fr,true);
        }
        // The key 'f' shows the frame-rate input and 't' shows the retrigger input. setMuiDisable
        // picks between them from the trigger input.
        flp_framerate = new MuiFlip();
        flp_framerate.addFlip('f',ni_framerate);
        flp_framerate.addFlip('t',ni_trigerate);

        // Copies the initial widget values into adjstate before the first enable pass, so the
        // enable rules see consistent values.
        getMuiInput(null);
        setMuiDisable(camstate);

        // ------

        MuiBoxN pan_strobe;

        MuiBoxN pan_cap = new MuiBoxN(fr, "Strobe", new GridBagLayout(), 0x00340000 );
        AwtX.gridBagAdd(pan_cap,0,-1,1,2,GridBagConstraints.EAST,lst_strobeoutput);
        AwtX.gridBagAdd(pan_cap,0,-1,1,2,GridBagConstraints.EAST,lst_strobepolarity);
        pan_strobe = pan_cap;

        MuiBoxN pan_trig;
        pan_cap = new MuiBoxN(fr, "Trigger", new GridBagLayout(), 0x00340000);
        AwtX.gridBagAdd(pan_cap,0,-1,1,2,GridBagConstraints.EAST,lst_videoMode);
        AwtX.gridBagAdd(pan_cap,0,-1,1,2,GridBagConstraints.EAST,flp_framerate);
        AwtX.gridBagAdd(pan_cap,0,-1,1,2,GridBagConstraints.EAST,lst_triggerinput);
        AwtX.gridBagAdd(pan_cap,0,-1,1,4,GridBagConstraints.EAST,dox_mode, MuiStyle.getScaledVerticalInsets(50));
        pan_trig = pan_cap;

        // ------

        MuiBoxN pan_res;
        pan_cap = new MuiBoxN(fr, "Resolution", new GridBagLayout(), 0x00340000);
        AwtX.gridBagAdd(pan_cap,0,-1,1,1,GridBagConstraints.EAST,lst_bits);
        // The packing list is only laid out on the CL2E1 series. On other boards it exists but is
        // never shown, while setMuiDisable still toggles it.
        if (fpgaCL2E1Series(model)) {
            AwtX.gridBagAdd(pan_cap,0,-1,1,1,GridBagConstraints.EAST,lst_bitpack);
        }
        AwtX.gridBagAdd(pan_cap,0,-1,1,1,GridBagConstraints.EAST,lst_cameramodel);
        if (ni_sharpen != null) {
            AwtX.gridBagAdd(pan_cap,0,-1,1,1,GridBagConstraints.EAST,ni_sharpen);
        }
        if (lst_bayeralg != null) {
            AwtX.gridBagAdd(pan_cap,0,-1,1,1,GridBagConstraints.EAST,lst_bayeralg);
        }
        AwtX.gridBagAdd(pan_cap,0,-1,1,1,GridBagConstraints.EAST,lst_orient);
        pan_res = pan_cap;

        // ------

        card0 = new MuiCard(393216);
        card0.addCard(fr, "Res", "Capt Res", pan_res);
        card0.addCard(fr, "Buf", "Capt Buf", box_bufs);
    
        card0.addCard(fr, "Trig", "Capt Trig", pan_trig);

        card0.addCard(fr, "Strobe", "Capt Strobe", pan_strobe);

        card = new MuiCard(1310720);
        card.addCard(fr, "Capt",
                new MuiBox1(fr, "Capture",
                new MuiBorderPanel(
                        null,
                        null,
                        card0,
                        null,
                        box_live)));


        card.addCard(fr, "Preset",
                pan_saved);

        // Only submodel 7183 builds pan_whitebalance2, so the Color tab exists only for that
        // camera. setMuiDisable relies on this when it addresses "Color".
        if (pan_whitebalance2 != null) {
            card.addCard(fr, "Color", "Color",
                    new MuiBox1(fr, "Color & White Balance", pan_whitebalance2));
        }

        if (pan_agc != null) {
            card0.addCard(fr, "Agc", new MuiBox1(fr, "Auto Gain Control", pan_agc));
        }    

        // ------

      	card.addCard(fr, "Norm", new MuiBox1(fr, "Pixel Normalization",
               new PIXCIDXXGainOffsetPanel(k,capt,prev,true,false)));

        // The camera control panel sits on the east side. The tabbed capture panel sits in the
        // center, titled with the board name when offline or the configured model name otherwise.
        swingSetLayout(new BorderLayout());

        swingAdd(BorderLayout.EAST,new MuiBox1(title,pan_camctrl));

        swingAdd(BorderLayout.CENTER,
                new MuiBox1(capt==null? k.getBoardName():
                        k.modelName(k.getConfModel(capt.getUnitID()),
                                true),
                        card));

        // ------

        pack();
        setVisible(true);
        // Hooks are installed only after the layout is packed and shown. Events therefore reach
        // the handlers once every widget and card exists.
        super.setHooks();
    }



    public void dispose() {
        if (pan_camctrl != null) {            // fix up serial control parms
            try {
                // Reads the camera state back from the control panel before it is disposed further
                // down. A state of another class is skipped, which leaves the previous keeper
                // entry in place.
                PIXCIDXXSI1920Parms.keeper.camstate[getUnitID()] = (SiliconImaging1920State) pan_camctrl.getCameraState();
            }
            catch (ClassCastException ccEx) {
                // ignore
            }
            // The panel's current serial parameters are stored in whichever keeper slot holds an
            // object of the same class. The cast in each branch then matches that slot's type.
            if (pan_camctrl.getRS232Parms().getClass().getName().equals(
                    PIXCIDXXSI1920Parms.keeper.rs232parm[getUnitID()].getClass().getName())) {
                PIXCIDXXSI1920Parms.keeper.rs232parm[getUnitID()] = (RS232SerialControlParms) pan_camctrl.getRS232Parms();
            }
            if (pan_camctrl.getRS232Parms().getClass().getName().equals(
                    PIXCIDXXSI1920Parms.keeper.camlinkparm[getUnitID()].getClass().getName())) {
                PIXCIDXXSI1920Parms.keeper.camlinkparm[getUnitID()] = (KxclibCamLinkSerialControlParms) pan_camctrl.getRS232Parms();
            }
            if (pan_camctrl.getRS232Parms().getClass().getName().equals(
                    PIXCIDXXSI1920Parms.keeper.clserparm[getUnitID()].getClass().getName())) {
                PIXCIDXXSI1920Parms.keeper.clserparm[getUnitID()] = (CamLinkCOMSerialControlParms) pan_camctrl.getRS232Parms();
            }
               // Stores a clone, so later changes to this panel's adjstate cannot reach the saved
               // copy.
               PIXCIDXXSI1920Parms.keeper.adjstate[getUnitID()] = (PIXCIDXXSI1920State) adjstate.clone();
        }

        // The control panel is disposed only after its state and serial parameters have been
        // harvested above.
        if (pan_camctrl != null)
                pan_camctrl.dispose();

        // White balance settings are saved as a copy before the superclass tears the panel down.
        if (pan_whitebalance2 != null)
            PIXCIDXXSI1920Parms.keeper.wbparm[getUnitID()] = pan_whitebalance2.getParmsCopy();

        super.dispose();
    }

    public static int getAdjustPanelType() { return TYPECAMERACUSTOM; }
    
    /**
     * Pulls each widget's current value into adjstate. mui names the widget that changed, or null
     * means all of them.
     */
    void getMuiInput(Object mui) {
        adjstate.bits = lst_bits.getTheVar().get();
        adjstate.bitpack = lst_bitpack.getTheVar().get();
        adjstate.cameraAndPixelFormat = lst_cameramodel.getTheVar().get();
        adjstate.trigmode = dox_mode.getTheVar().get();
        adjstate.triginput = lst_triggerinput.getTheVar().get();
        adjstate.strobeout = lst_strobeoutput.getTheVar().get();
        adjstate.strobepol = lst_strobepolarity.getTheVar().get();
        // Both numeric inputs write adjstate.framerate. With mui null both run, and the retrigger
        // value, read last, is the one kept.
        if (mui==null||mui==ni_framerate)
            adjstate.framerate = ((RefDbl) ni_framerate.getTheVar()).get();
        if (mui==null||mui==ni_trigerate)
            adjstate.framerate = ((RefDbl) ni_trigerate.getTheVar()).get();
        super.getMuiInput(mui);
    }

    /**
     * Pushes adjstate and camstate values back into the widgets. This is the reverse of
     * getMuiInput, and it covers the video mode as well.
     */
    void setMuiInput() {
        lst_videoMode.updateVar( ((SiliconImaging1920State)camstate).videoMode );
        lst_bits.updateVar(adjstate.bits);
        lst_bitpack.updateVar(adjstate.bitpack);
        lst_cameramodel.updateVar(adjstate.cameraAndPixelFormat);
        ni_framerate.updateVar(adjstate.framerate);
        ni_trigerate.updateVar(adjstate.framerate);
        lst_triggerinput.updateVar(adjstate.triginput);
        lst_strobeoutput.updateVar(adjstate.strobeout);
        lst_strobepolarity.updateVar(adjstate.strobepol);
        dox_mode.updateVar(adjstate.trigmode);
        super.setMuiInput();
    }

    /**
     * Applies the enable rules: the color widgets need RGB, packing needs more than 8 bits, and
     * the trigger widgets depend on video mode and trigger input. It then switches to the trigger
     * tab if any trigger control has just become active.
     */
    void setMuiDisable(CameraState cam, Kpxvidstate vs) {
        SiliconImaging1920State icc = (SiliconImaging1920State) cam;
        if (ni_sharpen != null) ni_sharpen.setActive(adjstate.cameraAndPixelFormat == 67, 0);
        if (lst_bayeralg != null) lst_bayeralg.setActive(adjstate.cameraAndPixelFormat == 67, 0);
        lst_videoMode.setActive( pan_camctrl.isChannelOpenOrOffline(), 0 );
        lst_bits.setActive(true, 0);
        // Packing only matters for deeper pixels. For example, bits 12 enables the packing list
        // and bits 8 greys it out.
        lst_bitpack.setActive(adjstate.bits != 8, 0);
        lst_cameramodel.setActive(true, 0);

        try {
            // card is built after the constructor's first setMuiDisable call, so it may be null
            // here. Any IllegalArgumentException from the card lookup is swallowed.
            if (card != null)
                card.setDisabledAndUnset(
                        adjstate.cameraAndPixelFormat == 67,
                        "Color");
        }
        catch (IllegalArgumentException iaEx) {
            // ignore
        }

        // The old active flags are captured first, so the check below can tell a newly enabled
        // control from one that was already enabled.
        boolean optActive = dox_mode.getActive();
        boolean triggerActive = lst_triggerinput.getActive();
        boolean framerateActive = ni_framerate.getActive();
        boolean triggrateActive = ni_trigerate.getActive();
        // Free-run ('c') disables the mode and trigger controls, and so does the 'x' input decoded
        // from a format.
        dox_mode.setActive( icc.videoMode != (int) 'c' && adjstate.triginput != (int) 'x', 0 );
        lst_triggerinput.setActive( icc.videoMode != (int) 'c', 0 );
        // The periodic frame rate is editable only outside free-run, with no trigger input ('n')
        // and continuous mode. Since 'n' is required, the 'x' test can never decide the outcome on
        // its own.
        ni_framerate.setActive( icc.videoMode != (int) 'c' &&
                adjstate.triginput != (int) 'x' &&
                adjstate.triginput == (int) 'n'
                && adjstate.trigmode == (int) 'c', 0 );
        ni_trigerate.setActive(
                adjstate.triginput == (int) '+' ||
                adjstate.triginput == (int) '-', 0);
        // Rising or falling edge shows the retrigger period; every other input shows the frame
        // rate.
        flp_framerate.setFlip((adjstate.triginput == (int) '+' || adjstate.triginput == (int) '-') ?
            't': 'f' );
        // If any of the four trigger controls went from inactive to active, the Capt tab and its
        // Trig sub-tab are brought forward so the user sees them.
        if (!optActive && dox_mode.getActive()
                || !triggerActive && lst_triggerinput.getActive()
                || !framerateActive && ni_framerate.getActive()
                || !triggrateActive && ni_trigerate.getActive()) {
            try {
                if (card != null && card0 != null) {
                    card.setCard("Capt");
                    card0.setCard("Trig");
                }
            }
            catch (IllegalArgumentException iaEx) {
                // ignore
            }
        }

        super.setMuiDisable(cam,vs);
    }

    /**
     * Rebounds both rate inputs to 0.001 up to the current adjstate.maxframerate. framerate is
     * clamped into the same range, so a stored value of 40 with a maximum of 30 becomes 30.
     */
    void setMuiConstraints(CameraState cam, Kpxvidstate vs) {
        SiliconImaging1920State icc = (SiliconImaging1920State) cam;
        ni_framerate.setConstraintsAndFix(new MoiConstraintDblFreq(0.001, adjstate.maxframerate));
        ni_trigerate.setConstraintsAndFix(new MoiConstraintDblFreq(0.001, adjstate.maxframerate));
        adjstate.framerate = Math.min(adjstate.maxframerate,Math.max(0.001, adjstate.framerate));
        super.setMuiConstraints(cam,vs);
    }



    /**
     * Fills the camera state and adjstate from a loaded video format, which is the reverse of
     * widgetsToCameraAndFormat. It then recomputes the field periodicity and refreshes the upload
     * stream.
     */
    void formatToCameraAndWidgets(CameraState cam, Kpxvidstate vs) {
        SiliconImaging1920State icc = (SiliconImaging1920State) cam;

        // A saved video mode is restored only when it is nonzero and is one of the list's items.
        // Anything else leaves icc.videoMode as it was.
        if (vs.vidformat.fgcamdope[0] != 0 && lst_videoMode.hasItem(vs.vidformat.fgcamdope[0]))
            icc.videoMode = vs.vidformat.fgcamdope[0];

        // Each byte of subsample holds a numerator nibble and a denominator nibble. For example,
        // 0x2121 gives subx = 2/1 = 2, so an xviddim of 3840 yields an aoiWidth of 1920. A zero
        // denominator yields infinity or NaN.
        double subx = (double) ((icc.subsample & 0xf000)>>12) /
                ((icc.subsample & 0x0f00)>>8);
        double suby = (double) ((icc.subsample & 0x00f0)>>4) /
                ((icc.subsample & 0x000f)>>0);

        adjstate.bits = vs.vidformat.dat.pixbits[0][0][0];
        icc.aoiHeight = IntX.round(vs.vidformat.yviddim[1] / suby);
        icc.aoiWidth = IntX.round(vs.vidformat.xviddim[1] / subx);

        // pixelclkfreq is a ratio stored in kHz over 1000 by cameraToFormatAndWidgets. For
        // example, 40500/1000 restores 40.5 MHz. A zero term leaves pixelclk unchanged.
        if (vs.vidformat.is.pixelclkfreq[0] != 0 && vs.vidformat.is.pixelclkfreq[1] != 0)
            icc.pixelclk = (double) vs.vidformat.is.pixelclkfreq[0] / vs.vidformat.is.pixelclkfreq[1];

        // This decodes PRINC bits 0, 1 and 4, the inverse of the switch at 626. Bit 1 alone means
        // None plus Continuous. Bit 0 means an external edge, with bit 4 selecting falling; the
        // edges are written with bit 1 set as well. 0 means the Snap button, and 16 alone means
        // 'x'.
        switch (vs.xcdxxformat.PRINC & 0x0013) {
            case 0:
                adjstate.triginput = (int) 'b';
                adjstate.trigmode = (int) 's';
                break;
            case 1: // ext rising edge trig
            case 3:
                adjstate.triginput = (int) '+';
                adjstate.trigmode = (int) 's';
                break;
            case 2:
                adjstate.triginput = (int) 'n';
                adjstate.trigmode = (int) 'c';
                break;
            case 16:
                adjstate.triginput = (int) 'x';
                adjstate.trigmode = (int) 's';
                break;
            case 17: // ext falling edge trig
            case 19:
                adjstate.triginput = (int) '-';
                adjstate.trigmode = (int) 's';
                break;
            case 18:
                adjstate.triginput = (int) 'n';
                adjstate.trigmode = (int) 'c';
                break;
            default:
                break;
        }

        // Maps strobe bits 0–1 back to list values. The value 2 has no list entry of its own and
        // is read as '0'.
        switch (vs.xcdxxformat.CLCCSEhi & 0x03) {
            case 0:
                adjstate.strobeout = (int) '0';
                break;
            case 1:
                adjstate.strobeout = (int) '1';
                break;
            case 2:
                adjstate.strobeout = (int) '0';
                break;
            case 3:
                adjstate.strobeout = (int) '3';
                break;
            default:
                break;
        }

        // Bit 5 of PRINC carries the strobe polarity: set means negative, clear means positive.
        switch (vs.xcdxxformat.PRINC & 0x0020) {
            case 0:
                adjstate.strobepol = (int) 'p';
                break;
            case 32:
                adjstate.strobepol = (int) 'n';
                break;
            default:
                break;
        }

        // pixelclk is in MHz. Frame period = (exsync + prin) × 1024 × 2^lineshift / pixel clock.
        // Example: 40 MHz with exsync 1, prin 999 and no shift gives 25.6 ms, about 39.06 fps. A
        // zero sum leaves framerate unchanged.
        if (icc.pixelclk != 0) {      // compute frame rate from format parms
            double pixclk = icc.pixelclk * 1.e6;
            double base = 1024. / pixclk;
            int exsync = vs.xcdxxformat.exsync & 0x0000ffff;
            int prin = vs.xcdxxformat.prin & 0x0000ffff;
            int lineshift = (vs.xcdxxformat.PRINC & 0x0380)>>7;
            base *= (1<<lineshift);
            double exval = exsync * base;
            double rdval = prin * base;
            if (exval + rdval != 0.0)
                adjstate.framerate = 1. / (exval + rdval);
        }

        // Field periodicity depends on the PRINC bits just decoded, so it is recomputed before the
        // superclass and the upload step run.
        framemode(vs);

        super.formatToCameraAndWidgets(cam,vs);

        uploadCameraToFormat(cam, vs);
    }

    /**
     * Pushes the camera state (AOI, subsampling, pixel clock, video mode) into the video format.
     * It then recomputes the maximum rate and the period registers.
     */
    void cameraToFormatAndWidgets(CameraState cam, Kpxvidstate vs) {
        SiliconImaging1920State icc = (SiliconImaging1920State) cam;

        double subx = (double) ((icc.subsample & 0xf000)>>12) /
                ((icc.subsample & 0x0f00)>>8);
        double suby = (double) ((icc.subsample & 0x00f0)>>4) /
                ((icc.subsample & 0x000f)>>0);
        // This is the inverse of the scaling in formatToCameraAndWidgets. For example, an
        // aoiHeight of 1080 with suby 2 gives a yviddim of 2160.
        vs.vidformat.yviddim[1] = IntX.round(icc.aoiHeight * suby);
        vs.vidformat.xviddim[1] = IntX.round(icc.aoiWidth * subx);
        // The pixel aspect is 6 divided by the subsample ratio, as a ratio over 1. For example,
        // subx 2 gives 3/1.
        vs.vidformat.pixelwidth[0] = IntX.round(6 / subx);
        vs.vidformat.pixelwidth[1] = 1;
        vs.vidformat.pixelheight[0] = IntX.round(6 / suby);
        vs.vidformat.pixelheight[1] = 1;

        // The Bayer phase argument depends on whether the AOI top row is odd, and the two board
        // families use opposite parities. Model 14 uses 0 for even and 2 for odd, while the CL2E1
        // series uses 2 for even and 0 for odd.
        if (model == 14) {
            vs.vidimage.bp.arg[1] = 0;           // initialize for even top line
            if ((icc.aoiTop & 0x0001) != 0)      // is odd
                vs.vidimage.bp.arg[1] = 2;
        }
        if (fpgaCL2E1Series(model)) {
            vs.vidimage.bp.arg[1] = 2;           // initialize for even top line
            if ((icc.aoiTop & 0x0001) != 0)      // is odd
                vs.vidimage.bp.arg[1] = 0;
        }

        // The clock is stored as kHz over 1000. For example, 40.5 MHz becomes 40500/1000.
        vs.vidformat.is.pixelclkfreq[0] = IntX.round(icc.pixelclk * 1e3);
        vs.vidformat.is.pixelclkfreq[1] = (int)1e3;

        // The maximum rate comes from the camera control panel for the current camera state.
        // framerate is then capped by it, so 50 with a maximum of 30 becomes 30.
        adjstate.maxframerate = pan_camctrl.infoFrameRate(icc);
        adjstate.framerate = Math.min(adjstate.framerate,adjstate.maxframerate);

        // Free-run forces single-shot mode with no trigger input and clears PRINC bits 0–1. Every
        // other mode clears bit 3 instead.
        if (icc.videoMode == (int) 'c') {
            adjstate.trigmode = (int) 's';
            adjstate.triginput = (int) 'n';
            vs.xcdxxformat.PRINC &= ~3;
        }
        else {
            vs.xcdxxformat.PRINC &= ~8;
        }
        ratecalc(icc,vs);

        // The video mode is stored in the format so formatToCameraAndWidgets can restore it when
        // this format is loaded.
        vs.vidformat.fgcamdope[0] = icc.videoMode;

        super.cameraToFormatAndWidgets(cam,vs);

        uploadCameraToFormat(cam, vs);
    }

    /**
     * Translates the widget settings into the video format and camera state. It rebuilds the PRINC
     * trigger, strobe and shift bits from adjstate, then recomputes the period registers and
     * refreshes the upload stream.
     */
    void widgetsToCameraAndFormat(CameraState cam, Kpxvidstate vs, Object sender) {
        SiliconImaging1920State icc = (SiliconImaging1920State) cam;

        // Changing the camera model reloads the default Bayer, color space, data layout and
        // offsets for the mono or color submodel, and takes the Bayer algorithm from the new
        // defaults. Other pixel formats leave kpxdev.submodel unset.
        if (sender == lst_cameramodel && pxlib != null) {
            try {
                Kpxvidstate vdef = new Kpxvidstate();
                Kpxdevinfo kpxdev = new Kpxdevinfo();
                kpxdev.model = model;
                switch (adjstate.cameraAndPixelFormat) {
                case 1:
                    icc.isColor = false;
                    kpxdev.submodel = monoModelOf(submodel);
                    break;
                case 67:
                    icc.isColor = true;
                    kpxdev.submodel = colorModelOf(submodel);
                    break;
                }
                pxlib.initStateCopy(0,0,vdef,kpxdev,"default",31232);
                vs.vidimage.bp = vdef.vidimage.bp;
                captadjparms.bayeralg = vs.vidimage.bp.arg[0];
                vs.vidimage.cs = vdef.vidimage.cs;
                vs.vidformat.dat = vdef.vidformat.dat;
                vs.vidformat.xvidoffset = vdef.vidformat.xvidoffset;
                vs.vidformat.yvidoffset = vdef.vidformat.yvidoffset;
            }
            catch (JpxerrnoException ex) {
                ErrLog.post((Component) this, (Exception) ex);
            }
        }

        // The bit depth is written to both entries so the two stay equal. For example, 12 bits
        // gives two bytes per pixel below, or a packed layout when 12-bit packing is chosen.
        vs.vidformat.dat.pixbits[0][0][0] = adjstate.bits;
        vs.vidformat.dat.pixbits[0][0][1] = adjstate.bits;
        if (adjstate.bits > 8) {
            vs.vidformat.dat.pixmems[0] = 2;
            vs.vidformat.xviddim[3] = 2;
            vs.vidformat.xdatdim[3] = 2;
            if (fpgaCL2E1Series(model) && adjstate.bitpack == 12) {
                vs.vidformat.dat.pixmems[0] = 0x1003;
                vs.vidformat.xviddim[3] = 2;
                vs.vidformat.xdatdim[3] = 2;
            }
        }
        else {
            // At 8 bits each pixel takes one byte, and the last dimension entries are set to 4
            // instead of 2.
            vs.vidformat.dat.pixmems[0] = 1;
            vs.vidformat.xviddim[3] = 4;
            vs.vidformat.xdatdim[3] = 4;
        }

        // clear mode and trigger bits
        vs.xcdxxformat.PRINC &= (8);
        // PRINC was just masked down to bit 3 only, which drops the old trigger, polarity and
        // line-shift bits. The code below and ratecalc set them again from the current settings,
        // so this clear must come first.
        vs.xcdxxformat.prin = 0;

        // Choosing any trigger input other than 'n' forces single shot. These overrides apply only
        // when the trigger list itself sent the event.
        if (sender == lst_triggerinput && pxlib != null) {
            if (adjstate.triginput != (int)'n')
                adjstate.trigmode = (int) 's';
            if (adjstate.triginput == (int) 'x') {
                adjstate.trigmode = (int) 's';
                vs.xcdxxformat.PRINC &= ~3;
                vs.xcdxxformat.PRINC |= 16;
            }
        }

        // Choosing Continuous forces the trigger input back to 'n'. This override applies only
        // when the mode control sent the event.
        if (sender == dox_mode && pxlib != null) {
            if (adjstate.trigmode == (int) 'c')
                adjstate.triginput = (int) 'n';
        }

        // Continuous sets bit 1. The edge cases below set bit 1 as well, so an edge with
        // continuous mode still reads back as an edge.
        if (adjstate.trigmode == (int) 'c')
            vs.xcdxxformat.PRINC |= 2;

        // For example, '-' sets bits 0, 1 and 4, giving 0x13 (19), which the decoder reads as a
        // falling edge. 'n' with single shot leaves bits 0 and 1 clear, the same pattern that 'b'
        // writes.
        switch (adjstate.triginput) {
            case '+':
                vs.xcdxxformat.PRINC |= 2;
                vs.xcdxxformat.PRINC |= 1;
                vs.xcdxxformat.PRINC &= ~16;
                break;
            case '-':
                vs.xcdxxformat.PRINC |= 2;
                vs.xcdxxformat.PRINC |= 1;
                vs.xcdxxformat.PRINC |= 16;
                break;
            case 'b':
                vs.xcdxxformat.PRINC &= ~1;
                vs.xcdxxformat.PRINC &= ~2;
                break;
            case 'n':
                vs.xcdxxformat.PRINC &= ~1;
                break;
            case 'x':
                vs.xcdxxformat.PRINC &= ~1;
                vs.xcdxxformat.PRINC &= ~2;
                vs.xcdxxformat.PRINC |= 16;
                break;
        }
        // adjstate.strobout is switched in the sense of kpx, so check accordingly
        switch (adjstate.strobeout) {
            case (int)'0': vs.xcdxxformat.CLCCSEhi &= ~3; break;
            case (int)'1': vs.xcdxxformat.CLCCSEhi &= ~2; vs.xcdxxformat.CLCCSEhi |= 1; break;
            case (int)'3': vs.xcdxxformat.CLCCSEhi |= 3; break;
        }
        // bit 5 switched
        switch (adjstate.strobepol) {
            // Negative polarity sets bit 5 and positive clears it, matching the decode in
            // formatToCameraAndWidgets.
            case (int) 'n': vs.xcdxxformat.PRINC |= 32; break;
            case (int) 'p': vs.xcdxxformat.PRINC &= ~32; break;
        }

        // The period registers are recomputed after PRINC has been rebuilt, because ratecalc ORs
        // the line shift into bits 7–9.
        ratecalc(icc,vs);



        // The superclass runs before the upload, so the uploaded stream reflects any camera state
        // it changes.
        super.widgetsToCameraAndFormat(cam,vs, sender);

        uploadCameraToFormat(cam, vs);
    } // widgets to camera and format

    // compute the exsync/prin period registers and line shift from the frame rate
    private void ratecalc(SiliconImaging1920State cam, Kpxvidstate vs) {
        // Clears the line-shift field (mask 896, bits 7–9) and the low 16 bits of both period
        // registers before the new values are ORed and stored.
        vs.xcdxxformat.PRINC &= ~(896);
        vs.xcdxxformat.prin &= ~(0xffff);
        vs.xcdxxformat.EXSYNC &= ~(0);
        vs.xcdxxformat.exsync &= ~(0xffff);

        // Free-run or an unknown pixel clock skips the calculation and leaves prin and exsync at
        // their minimum of 1.
        double prin = 1.;
        double exsync = 1.;
        int sft = 0;

        if (cam.videoMode != (int) 'c' && cam.pixelclk != 0) {
            double pixclk = cam.pixelclk * 1.e6;
            double base = 1024. / pixclk;
            // Exposure is in ms. For example, 10 ms plus one period of a 30 fps maximum gives
            // 0.0433 s. In genlock only the minimum frame period is used.
            double exval = (cam.exposure / 1000.
                    + 1. / adjstate.maxframerate);
            if (cam.videoMode == (int) 'g')
                exval = ( 1. / adjstate.maxframerate );
            // The requested period is never shorter than exposure plus readout. For example, 10
            // fps gives 0.1 s, which beats 0.0433 s, and at 40 MHz (base 25.6 µs) prin becomes
            // 3906.25.
            double rdval = Math.max(exval, 
                    1. / adjstate.framerate);
            prin = rdval / base;
            // Each halving doubles the time unit. For example, 0.1 fps gives 10 s, or prin 390625;
            // after three halvings it is 48828.125, so the shift is 3. exsync shrinks to 0.125 and
            // is raised back to 1 below.
            while (sft < 7 &&
                    (((int) exsync > 0xffff) || ((int) prin > 0xffff))) {
                exsync /= 2.;
                prin /= 2.;
                sft++;
            }
            // The loop can exit with sft 7 while a value is still too large. The shift is then
            // held at 7 and both values are clamped to 0xffff.
            if (sft >= 7) {
                sft = 7;
                exsync = Math.min(exsync, (double) 0xffff);
                prin = Math.min(prin, (double) 0xffff);
            }
        }
        // Both registers are kept at least 1, and genlock needs an exsync of at least 2.
        prin = Math.max(prin, 1.);
        if (cam.videoMode == (int) 'g')
            exsync = Math.max(exsync, 2.);
        else
            exsync = Math.max(exsync, 1.);

        // The short cast keeps the low 16 bits, so 48828 is stored as a negative short. Readers
        // mask with 0xffff to get the unsigned value back.
        vs.xcdxxformat.exsync = (short) exsync;
        vs.xcdxxformat.prin = (short) prin;
        vs.xcdxxformat.PRINC |= (sft<<7);

        // The requested rate is also stored in the format's frame-rate ratio, using
        // IntX.doubleToRatio with 1<<30 as its limit argument.
        vs.vidformat.is.framerate = IntX.doubleToRatio(adjstate.framerate, 1<<30, 0);

        framemode(vs);
    }

    /**
     * Picks the field periodicity from PRINC bits 0–1 and the modes. An edge with continuous gives
     * 8, an edge with single shot gives 2, bit 1 alone gives 1, and neither bit gives 4. Free-run
     * and 'x' override the result to 1.
     */
    private void framemode(Kpxvidstate vs) {
        SiliconImaging1920State icc = (SiliconImaging1920State) camstate;
        // The camera state is read from the camstate field rather than from a parameter. Callers
        // must therefore have updated camstate itself.
        if ((vs.xcdxxformat.PRINC & 1) == 1 && adjstate.trigmode == (int)'c' && icc.videoMode != (int)'c')
            vs.vidformat.is.fieldperiodicity = 8;
        else if ((vs.xcdxxformat.PRINC & 1) == 1 && adjstate.trigmode == (int)'s' && icc.videoMode != (int)'c')
            vs.vidformat.is.fieldperiodicity = 2;
        else if ((vs.xcdxxformat.PRINC & 3) == 2 && icc.videoMode != (int)'c')
            vs.vidformat.is.fieldperiodicity = 1;
        else if ((vs.xcdxxformat.PRINC & 3) == 0 && icc.videoMode != (int)'c')
            vs.vidformat.is.fieldperiodicity = 4;
        // update frame mode accordingly for free run
        if (icc.videoMode == (int)'c' || adjstate.triginput == (int)'x')
            vs.vidformat.is.fieldperiodicity = 1;
    }
    
    /**
     * A video mode change is forwarded to the camera control panel's own list and handled there,
     * and the method returns before muiAction1. Every other input is first copied into adjstate.
     */
    public void muiAction(Object mui, Object param, Object extra) {
        if (mui == lst_videoMode) {
            pan_camctrl.lst_videoMode.updateVar( lst_videoMode.getTheVar().get() );
            pan_camctrl.muiAction(pan_camctrl.lst_videoMode,null);
            return;
        }
        else if (mui instanceof MuiInput)
            getMuiInput(mui);
        super.muiAction1(mui, param);
    }

    /**
     * Places the control panel's upload bytes right after the reset, transmit-EOT, receive-EOT and
     * init sections of cntldata8, and records their length in cntlcntadj.
     */
    private void uploadCameraToFormat(CameraState cam, Kpxvidstate vs) {
        SiliconImaging1920State icc = (SiliconImaging1920State) cam;
        try {
            byte[] buffer = pan_camctrl.getUploadDataStream();
            System.arraycopy(buffer, 0, vs.camcntl.cntldata8,
                    vs.camcntl.cntlcntreset + vs.camcntl.cntlcntxmteot
                            + vs.camcntl.cntlcntrcveot + vs.camcntl.cntlcntinit, buffer.length);
            vs.camcntl.cntlcntadj = buffer.length;
            // The timeout and retry count only ever rise here. Retries become at least one more
            // than the panel asks for.
            vs.camcntl.cntlrcvtout = Math.max(vs.camcntl.cntlrcvtout,
                pan_camctrl.getUploadDataTimeout());
            vs.camcntl.cntlretries = Math.max(vs.camcntl.cntlretries,
                pan_camctrl.getUploadDataRetries() + 1);
        }
        catch (ArrayIndexOutOfBoundsException e) {
            // A stream too long for cntldata8 makes arraycopy throw. The format is then left as it
            // was, and an error is posted.
            ErrLog.postError ((Component) this, mesgCamDataNotFit);
        }
        catch( SerialControlException e ) {
            ErrLog.post( (Component) this, e );
        }
        return;
    }


    /**
     * This is the inverse of uploadCameraToFormat. It runs only when cntlmode is 4 and an adjust
     * section exists, and it hands that section back to the control panel.
     */
    void downloadFormatToCamera(CameraState cam, Kpxcamcntl cntl) {
        if (cntl.cntlmode != 4 ||
                cntl.cntlcntadj == 0)
            return;
        try {
            byte[] buffer = new byte[cntl.cntlcntadj];
            System.arraycopy(cntl.cntldata8, cntl.cntlcntreset +
                    cntl.cntlcntxmteot + cntl.cntlcntrcveot + cntl.cntlcntinit,
                    buffer, 0, buffer.length);
            pan_camctrl.setUploadDataStream(buffer);
        }
        catch ( SerialControlException e ) {
            ErrLog.post((Component) this,e);
        }
    }

    private String cameraName(int submod) {
        switch (submod) {
        case 7182: return "SI1920HFM";
        case 7183: return "SI1920HFRGB";
        default: return "";
        }
    }

    /**
     * Both submodels map to 7182 for monochrome, and colorModelOf maps both to 7183. Any other
     * submodel throws IllegalArgumentException.
     */
    private int monoModelOf(int submod) {
        switch (submod) {
        case 7182: return 7182;
        case 7183: return 7182;
        default: throw new IllegalArgumentException();
        }
    }

    private int colorModelOf(int submod) {
        switch (submod) {
        case 7182: return 7183;
        case 7183: return 7183;
        default: throw new IllegalArgumentException();
        }
    }


    /**
     * White balance panel for the color camera. It adds option bit 0x1000 and supplies fixed color
     * presets per mode.
     */
    static class WhiteBalance2Panel extends PIXCIDXXWhiteBalance3Panel {
        private final PIXCIDXXSiliconImaging1920Adjust2 adjust;

        public WhiteBalance2Panel(PIXCIDXXSiliconImaging1920Adjust2 adjust,
            CameraControlPanel camctrl, Kpxlib kp, VideoImageObj c,
            ImageVorkerVideo p, PIXCIDXXWhiteBalanceParms parms, int options) {
            super(camctrl, kp, c, p, parms, options | 0x1000);
            this.adjust = adjust;
        }

        /**
         * Fills wbc with the preset for a mode index. It returns false when indexToTriplet gives
         * -1, so the caller can tell the index has no mode.
         */
        protected boolean enumModeParms(int mode, PIXCIDXXWhiteBalanceParms.WBC wbc) {
            if (indexToTriplet(mode) == -1)
                return false;
            
            // The triplet packs three bytes: control in bits 16–23, color in bits 8–15 and
            // dimension in bits 0–7.
            int wbcntl = (indexToTriplet(mode) & 0x00ff0000) >> 16;
            int wbcolor = (indexToTriplet(mode) & 0x0000ff00) >>  8;
            int wbdim = (indexToTriplet(mode) & 0x000000ff) >>  0;
            wbc.vidimage = new Kpxvidimage();

            // The Bayer argument is set from wbdim only when option bit 0x200 is clear. The outer
            // class passes 521, which has that bit set, so its instance skips this switch.
            if ((options & 0x200) == 0)
                switch (wbdim) {
                case 0: wbc.vidimage.bp.arg[0] = 27; break;
                case 1: wbc.vidimage.bp.arg[0] = 51; break;
                case 2: wbc.vidimage.bp.arg[0] = 15; break;
                case 3: wbc.vidimage.bp.arg[0] = 18; break;
                case 4: wbc.vidimage.bp.arg[0] = 0; break;
            }

            wbc.vidimage.cs.mode = 0;
            // The cases are written as 8*wbcntl+color with wbcntl 0, so for control 0 the key is
            // simply wbcolor. Each odd color sets cs.mode to 1 and then falls through into the
            // preset of the even color below it.
            switch (wbcntl*_ncqmodes()+(wbcolor)) {
            case 8*0+3: wbc.vidimage.cs.mode = 1;
            case 8*0+2:
                wbc.vidimage.cs.order = 1;
                wbc.vidimage.wb.mode = 3;
                wbc.vidimage.wb.brightreference[0][0] = 3496;
                wbc.vidimage.wb.brightreference[0][1] = 4390;
                wbc.vidimage.wb.brightreference[0][2] = 4285;
                wbc.vidimage.wb.brighttarget[0][0] = 4127;
                wbc.vidimage.wb.brighttarget[0][1] = 4095;
                wbc.vidimage.wb.brighttarget[0][2] = 4159;
                wbc.vidimage.wb.darkreference[0][0] = 0;
                wbc.vidimage.wb.darkreference[0][1] = 0;
                wbc.vidimage.wb.darkreference[0][2] = 0;
                wbc.vidimage.wb.gamma[0][0] = 800;
                wbc.ccintorgb[1][1] = 1.355712890625;
                wbc.ccintorgb[1][2] = -0.22802734375;
                wbc.ccintorgb[1][3] = -0.15625;
                wbc.ccintorgb[1][4] = 0;
                wbc.ccintorgb[2][1] = -0.890625;
                wbc.ccintorgb[2][2] = 3.121337890625;
                wbc.ccintorgb[2][3] = -1.22509765625;
                wbc.ccintorgb[2][4] = 0;
                wbc.ccintorgb[3][1] = -0.307861328125;
                wbc.ccintorgb[3][2] = -1.279541015625;
                wbc.ccintorgb[3][3] = 2.63232421875;
                wbc.ccintorgb[3][4] = 0;
                wbc.saturation = 100;
                break;
            case 8*0+5: wbc.vidimage.cs.mode = 1;
            case 8*0+4:
                wbc.vidimage.cs.order = 1;
                wbc.vidimage.wb.mode = 3;
                wbc.vidimage.wb.brightreference[0][0] = 4066;
                wbc.vidimage.wb.brightreference[0][1] = 4034;
                wbc.vidimage.wb.brightreference[0][2] = 3970;
                wbc.vidimage.wb.brighttarget[0][0] = 4384;
                wbc.vidimage.wb.brighttarget[0][1] = 4084;
                wbc.vidimage.wb.brighttarget[0][2] = 2902;
                wbc.vidimage.wb.darkreference[0][0] = 0;
                wbc.vidimage.wb.darkreference[0][1] = 0;
                wbc.vidimage.wb.darkreference[0][2] = 0;
                wbc.vidimage.wb.gamma[0][0] = 1000;
                wbc.ccintorgb[1][1] = 0.987576769338085;
                wbc.ccintorgb[1][2] = -0.3181767286923612;
                wbc.ccintorgb[1][3] = 0.3084980942012105;
                wbc.ccintorgb[1][4] = 0;
                wbc.ccintorgb[2][1] = -0.8943949149994622;
                wbc.ccintorgb[2][2] = 2.221578099352561;
                wbc.ccintorgb[2][3] = -0.31007085081831937;
                wbc.ccintorgb[2][4] = 0;
                wbc.ccintorgb[3][1] = -0.451557706404222;
                wbc.ccintorgb[3][2] = -3.0916613256610943;
                wbc.ccintorgb[3][3] = 4.513074892639447;
                wbc.ccintorgb[3][4] = 0;
                wbc.saturation = 100;
                break;
            case 8*0+7: wbc.vidimage.cs.mode = 1;
            case 8*0+6:
                wbc.vidimage.cs.order = 1;
                wbc.vidimage.wb.mode = 3;
                wbc.vidimage.wb.brightreference[0][0] = 4128;
                wbc.vidimage.wb.brightreference[0][1] = 4302;
                wbc.vidimage.wb.brightreference[0][2] = 3185;
                wbc.vidimage.wb.brighttarget[0][0] = 4106;
                wbc.vidimage.wb.brighttarget[0][1] = 4138;
                wbc.vidimage.wb.brighttarget[0][2] = 4074;
                wbc.vidimage.wb.darkreference[0][0] = 0;
                wbc.vidimage.wb.darkreference[0][1] = 0;
                wbc.vidimage.wb.darkreference[0][2] = 0;
                wbc.vidimage.wb.gamma[0][0] = 800;
                wbc.ccintorgb[1][1] = 1.24169921875;
                wbc.ccintorgb[1][2] = -0.511474609375;
                wbc.ccintorgb[1][3] = 0.263916015625;
                wbc.ccintorgb[1][4] = 0;
                wbc.ccintorgb[2][1] = -0.842529296875;
                wbc.ccintorgb[2][2] = 2.04296875;
                wbc.ccintorgb[2][3] = -0.2001953125;
                wbc.ccintorgb[2][4] = 0;
                wbc.ccintorgb[3][1] = -0.455322265625;
                wbc.ccintorgb[3][2] = -2.180908203125;
                wbc.ccintorgb[3][3] = 3.651611328125;
                wbc.ccintorgb[3][4] = 0;
                wbc.saturation = 100;
                break;
            // Unmatched keys get an identity color matrix, gamma 700 and no reference values.
            // cs.mode stays 0.
            default:
                wbc.vidimage.cs.mode = 0;
                wbc.vidimage.cs.order = 1;
                wbc.vidimage.wb.mode = 3;
                wbc.vidimage.wb.gamma[0][0] = 700;
                wbc.saturation = 100;
                PIXCIDXXWhiteBalance2Panel.setIdentity(wbc.ccintorgb);
                break;
            }
            // Every branch above sets wb.mode to 3, so the matrix is always copied into csintorgb
            // as well.
            if (wbc.vidimage.wb.mode != 0)
                LinearAlgebra.copy(wbc.ccintorgb, wbc.csintorgb);

            // replicate the first set of white balance values to the second
            for (int i = 0; i < 2; i++) {
                // For i = 0 the first row is copied onto itself, and for i = 1 it fills the second
                // row. All three gamma channels take the value set in gamma[0][0].
                wbc.vidimage.wb.gamma[i][0] =
                wbc.vidimage.wb.gamma[i][1] =
                wbc.vidimage.wb.gamma[i][2] =
                wbc.vidimage.wb.gamma[0][0];
                wbc.vidimage.wb.darkreference[i][0] =
                wbc.vidimage.wb.darkreference[0][0];
                wbc.vidimage.wb.darkreference[i][1] =
                wbc.vidimage.wb.darkreference[0][1];
                wbc.vidimage.wb.darkreference[i][2] =
                wbc.vidimage.wb.darkreference[0][2];
                wbc.vidimage.wb.brighttarget[i][0] =
                wbc.vidimage.wb.brighttarget[0][0];
                wbc.vidimage.wb.brighttarget[i][1] =
                wbc.vidimage.wb.brighttarget[0][1];
                wbc.vidimage.wb.brighttarget[i][2] =
                wbc.vidimage.wb.brighttarget[0][2];
                wbc.vidimage.wb.brightreference[i][0] =
                wbc.vidimage.wb.brightreference[0][0];
                wbc.vidimage.wb.brightreference[i][1] =
                wbc.vidimage.wb.brightreference[0][1];
                wbc.vidimage.wb.brightreference[i][2] =
                wbc.vidimage.wb.brightreference[0][2];
            }


            return true;
        }

    }


} // class PIXCIDXXSiliconImaging1920Adjust2
