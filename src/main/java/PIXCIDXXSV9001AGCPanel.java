/*
 * Builds the SV9001 automatic gain control panel and runs the step that moves gain, exposure or
 * pixel clock toward a target brightness. The constructor binds each input to a value in the AGC
 * parameters and lays them out in a basic card and an advanced card. getMuiInput copies the inputs
 * back into parms, which setMuiDisable and run1 then read. run1 tries the parameters in the order
 * packed into parms.priority and sends the new state to the camera only when something moved by
 * about one step. dispose stores parms as the shared keeper.
 */
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

/**
 * PIXCIDXXSV9001AGCPanel
 * AGC panel with gain, exposure and pixel clock limits for SiliconVideo9001 cameras.
 */

class PIXCIDXXSV9001AGCPanel extends PIXCIDXXAGCPanel {
    protected PIXCIDXXSV9001Adjust adjust;
    /**
     * Camera state that run1 reads as the current settings, overwrites and then hands to the
     * camera.
     */
    protected SiliconVideo9001State cam_state;
    /**
     * Gives the state limits and steps used in run1, the serial channel check and the
     * combined-gain flag.
     */
    protected SiliconVideo9001Control cam_ctrl;
    /**
     * Same object as the base class's parms, held with its subclass type so the SV9001 limits and
     * bits need no casts.
     */
    protected PIXCIDXXSV9001AGCParms parms;
    /**
     * Only its guiName is used, in the error shown when AGC is switched without an open channel.
     */
    protected SerialControlParms rs232parms;
    /**
     * flp_parms switches between the basic box and the scrolled advanced panel; flp_btn shows the
     * button that leads to the other card.
     */
    protected MuiFlip flp_parms, flp_btn;
    protected MuiButton btn_advanced, btn_standard;
    protected MuiNumInput ni_minexp, ni_maxexp, ni_mingain, ni_maxgain;
    protected MuiNumInput ni_mindigitalgain, ni_maxdigitalgain;
    protected MuiNumInput ni_minclk, ni_maxclk;
    /**
     * Bit input over parms.control; each item stands for one AGC bit.
     */
    protected MuiGOnInput gon_control;
    /**
     * Holds the whole packed priority word rather than an index.
     */
    protected MuiListInput lst_priority;

    public PIXCIDXXSV9001AGCPanel(
            PIXCIDXXSV9001Adjust adjust,
            SiliconVideo9001State cam_state,
            SiliconVideo9001Control cam_ctrl,
            PIXCIDXXSV9001AGCParms parms,
            SerialControlParms rs232parms,
            int modeltype) {

        // The base class gets the given parms or, when that is null, a clone of the saved keeper;
        // the last argument is 2 for models that adjust.isSV accepts and 0 otherwise.
        super(
            adjust.pxlib,
            adjust.imageobj,
            adjust.imagevorker,
            cam_ctrl,
            (parms!=null?
                parms:
                (PIXCIDXXSV9001AGCParms)PIXCIDXXSV9001AGCParms.getKeeperCopy()),
            (adjust.isSV(modeltype)? 2: 0));
        this.adjust = adjust;
        this.cam_state = cam_state;
        this.cam_ctrl = cam_ctrl;
        this.rs232parms = rs232parms;
        // Reads back the object the base class holds, so this field and super.parms name the same
        // parms.
        this.parms = (PIXCIDXXSV9001AGCParms)super.parms;

        // With combined gains there is no separate digital gain to adjust
        if (cam_ctrl.combined9T001Gains) this.parms.control &= ~PIXCIDXXSV9001AGCParms.DIGITALGAIN;

        MoiFrases frases = new MoiFrases(getClass());

        // All inputs are sized from this width; the number inputs use three quarters of it, with
        // integer division.
        int width = MuiStyle1.intWidth;

        lst_priority = new MuiListInput(
            this,
            new RefIntVar(this.parms.priority),
            frases,
            "AGC Adjust Priority",
            "AGC Adjust Priority",
            width,
            true,
            32);

        // Byte 0 is GAIN, byte 1 PIXELCLK and byte 2 EXPOSURE: 0x01|0x0800|0x020000 = 0x020801.
        // run1 reads byte 0 first when the image is too dark, so gain moves first then.
        lst_priority.addItem(
            frases,
            "Gain/Exp",
            PIXCIDXXSV9001AGCParms.GAIN|
               (PIXCIDXXSV9001AGCParms.PIXELCLK<<8)|
               (PIXCIDXXSV9001AGCParms.EXPOSURE<<16));
        // 0x02|0x0800|0x010000 = 0x010802, the same word as the parms default, so a fresh parms
        // selects Exp/Gain.
        lst_priority.addItem(
            frases,
            "Exp/Gain",
            PIXCIDXXSV9001AGCParms.EXPOSURE|
               (PIXCIDXXSV9001AGCParms.PIXELCLK<<8)|
               (PIXCIDXXSV9001AGCParms.GAIN<<16));
        lst_priority.fixVar();
        lst_priority.setTip(
            frases,
            "For an image which is too dark, whether the gain or the exposure should be adjusted first.  The opposite is done for images which are too bright.");
        // Binds to parms.control after any DIGITALGAIN bit was cleared above, so with combined
        // gains that bit starts off.
        gon_control = new MuiGOnInput(
            this,
            new RefIntVar(this.parms.control),
            true,
            131120);
        gon_control.addItem(
            frases,
            "AGC Adjusts Gain",
            "AGC Adjusts Gain",
            PIXCIDXXSV9001AGCParms.GAIN,
            PIXCIDXXSV9001AGCParms.GAIN, true);
        gon_control.addItem(
            frases,
            "AGC Adjusts Exp.",
            "AGC Adjusts Exposure",
            PIXCIDXXSV9001AGCParms.EXPOSURE,
            PIXCIDXXSV9001AGCParms.EXPOSURE, true);
        gon_control.setTip(
            frases,
            "AGC will operate by adjusting the camera\'s gain.",
            PIXCIDXXSV9001AGCParms.GAIN,
            PIXCIDXXSV9001AGCParms.GAIN);
        gon_control.setTip(
            frases,
            "AGC will operate by adjusting the camera\'s exposure.",
            PIXCIDXXSV9001AGCParms.EXPOSURE,
            PIXCIDXXSV9001AGCParms.EXPOSURE);

        // Digital gain is only offered on these models, and only without combined gains
        if ((modeltype==10500||modeltype==10499||
            modeltype==32782||modeltype==32781)&&
            !cam_ctrl.combined9T001Gains) {
            gon_control.addItem(
                frases,
                "AGC Adjusts Dig. Gain",
                "AGC Adjusts Digital Gain",
                PIXCIDXXSV9001AGCParms.DIGITALGAIN,
                PIXCIDXXSV9001AGCParms.DIGITALGAIN, true);
            gon_control.setTip(
                frases,
                "AGC will operate by adjusting the camera\'s digital gain.",
                PIXCIDXXSV9001AGCParms.DIGITALGAIN,
                PIXCIDXXSV9001AGCParms.GAIN);
        }

        // Gain limits accept 0 up to the largest float; run1 clamps the new gain to them before it
        // applies the camera's own range.
        ni_mingain = new MuiNumInput(
            this,
            frases,
            "Min Gain",
            "ACG Min Gain",
            new RefDblVar(this.parms.minanagain),
            new MoiConstraintDbl(0.0, (double)Float.MAX_VALUE),
            new MoiStrDbl(
                102,
                1,
                width),
            new MoiIncDecDbl(1.0),
            (width*6)/8,
            0x40410020);
        ni_maxgain = new MuiNumInput(
            this,
            frases,
            "Max Gain",
            "ACG Max Gain",
            new RefDblVar(this.parms.maxanagain),
            new MoiConstraintDbl(0.0, (double)Float.MAX_VALUE),
            new MoiStrDbl(
                102,
                1,
                width),
            new MoiIncDecDbl(1.0),
            (width*6)/8,
            0x40410020);
        ni_maxgain.setTip(
            frases,
            "Maximum value of gain set by AGC when the current image is too dark.");
        ni_mingain.setTip(
            frases,
            "Minimum value of gain set by AGC when the current image is too bright.");
        // Digital gain limits are stored in parms, while run1 passes digital gain through as it
        // read it.
        ni_mindigitalgain = new MuiNumInput(
            this,
            frases,
            "Min Dig. Gain",
            "ACG Min Digital Gain",
            new RefDblVar(this.parms.mindiggain),
            new MoiConstraintDbl(0.0, (double)Float.MAX_VALUE),
            new MoiStrDbl(
                102,
                1,
                width),
            new MoiIncDecDbl(1.0),
            (width*6)/8,
            0x40410020);
        ni_maxdigitalgain = new MuiNumInput(
            this,
            frases,
            "Max Dig. Gain",
            "ACG Max Digital Gain",
            new RefDblVar(this.parms.maxdiggain),
            new MoiConstraintDbl(0.0, (double)Float.MAX_VALUE),
            new MoiStrDbl(
                102,
                1,
                width),
            new MoiIncDecDbl(1.0),
            (width*6)/8,
            0x40410020);
        ni_maxdigitalgain.setTip(
            frases,
            "Maximum value of digital gain set by AGC when the current image is too dark.");
        ni_mindigitalgain.setTip(
            frases,
            "Minimum value of digital gain set by AGC when the current image is too bright.");
        // Exposure limits use time formatting and constraints over 0 to the largest float; run1
        // clamps to them before the camera's exposure range.
        ni_minexp = new MuiNumInput(
            this,
            frases,
            "Min Exposure",
            "ACG Min Exposure",
            new RefDblVar(this.parms.minexp),
            new MoiConstraintDblTime(0.0, (double)Float.MAX_VALUE),
            new MoiStrDblTime(
                102,
                1,
                width,
                7,
                2,
                2),
            new MoiIncDecDbl(1.0),
            (width*6)/8,
            0x40410020);
        ni_maxexp = new MuiNumInput(
            this,
            frases,
            "Max Exposure",
            "ACG Max Exposure",
            new RefDblVar(this.parms.maxexp),
            new MoiConstraintDblTime(0.0, (double)Float.MAX_VALUE),
            new MoiStrDblTime(
                102,
                1,
                width,
                7,
                2,
                2),
            new MoiIncDecDbl(1.0),
            (width*6)/8,
            0x40410020);
        ni_maxexp.setTip(
            frases,
            "Maximum value of exposure set by AGC when the current image is too dark.");
        ni_minexp.setTip(
            frases,
            "Minimum value of exposure set by AGC when the current image is too bright.");
        // Clock limits span 25 to 70, matching the minclk and maxclk defaults in parms.
        ni_minclk = new MuiNumInput(
            this,
            frases,
            "Min Clock",
            "ACG Min Pixedl Clock",
            new RefDblVar(this.parms.minclk),
            new MoiConstraintDblFreq(
                25.0,
                70.0),
            new MoiStrDblFreq(
                102,
                3,
                width,
                1572864,
                1048576,
                1048576),
            new MoiIncDecDbl(1.0),
            (width*6)/8,
            0x40410020);
        ni_maxclk = new MuiNumInput(
            this,
            frases,
            "Max Clock",
            "ACG Max Pixel Clock",
            new RefDblVar(this.parms.maxclk),
            new MoiConstraintDblFreq(
                25.0,
                70.0),
            new MoiStrDblFreq(
                102,
                3,
                width,
                1572864,
                1048576,
                1048576),
            new MoiIncDecDbl(1.0),
            (width*6)/8,
            0x40410020);
        ni_maxclk.setTip(
            frases,
            "Maximum value of pixel clock set by AGC when the current image is too bright.");
        ni_minclk.setTip(
            frases,
            "Minimum value of gain set by AGC when the current image is too dark.");

        // Both buttons share one spot through flp_btn, and muiAction flips it so only the button
        // for the other card shows.
        btn_advanced = new MuiButton(
            this,
            frases,
            "Advanced >>",
            "AGC Advanced",
            MuiStyle1.intWidth,
            64);
        btn_standard = new MuiButton(
            this,
            frases,
            "<< Standard",
            "AGC Standard",
            MuiStyle1.intWidth,
            64);

        // Advanced card: the base class's inputs first, then gain limits, digital gain limits on
        // the listed models, and exposure limits.
        MuiPanel panel = new MuiPanel(new GridBagLayout());
        AwtX.gridBagAdd(
            panel, 0, -1, 1, 1,
            GridBagConstraints.CENTER,
            lst_statistic);
        AwtX.gridBagAdd(
            panel, 0, -1, 1, 1,
            GridBagConstraints.CENTER,
            ni_target);
        AwtX.gridBagAdd(
            panel, 0, -1, 1, 1,
            GridBagConstraints.CENTER,
            lst_hysteresis);
        AwtX.gridBagAdd(
            panel, 0, -1, 1, 1,
            GridBagConstraints.CENTER,
            lst_aoisample);
        AwtX.gridBagAdd(
            panel, 0, -1, 1, 1,
            GridBagConstraints.CENTER,
            ni_accelerator);
        AwtX.gridBagAdd(
            panel, 0, -1, 1, 1,
            GridBagConstraints.CENTER,
            ni_updatetime);
        AwtX.gridBagAdd(
            panel, 0, -1, 1, 1,
            GridBagConstraints.CENTER,
            ni_updatefield);
        AwtX.gridBagAdd(
            panel, 0, -1, 1, 1,
            GridBagConstraints.CENTER,
            ni_mingain);
        AwtX.gridBagAdd(
            panel, 0, -1, 1, 1,
            GridBagConstraints.CENTER,
            ni_maxgain);
        // Same model and combined9T001Gains test as the digital gain item above; keep the two in step
        // so the inputs appear only where the option does.
        if ((modeltype==10500||modeltype==10499||
            modeltype==32782||modeltype==32781)&& !cam_ctrl.combined9T001Gains) {
            AwtX.gridBagAdd(
                panel, 0, -1, 1, 1,
                GridBagConstraints.CENTER,
                ni_mindigitalgain);
            AwtX.gridBagAdd(
                panel, 0, -1, 1, 1,
                GridBagConstraints.CENTER,
                ni_maxdigitalgain);
        }
        AwtX.gridBagAdd(
            panel, 0, -1, 1, 1,
            GridBagConstraints.CENTER,
            ni_minexp);
        AwtX.gridBagAdd(
            panel, 0, -1, 1, 1,
            GridBagConstraints.CENTER,
            ni_maxexp);

        // Top box holds only on_mode, the switch whose changes muiAction checks against the serial
        // channel.
        MuiBoxN box_top = new MuiBoxN(
            frases,
            "",
            new GridBagLayout(),
            3473408);
        AwtX.gridBagAdd(
            box_top, 0, -1, 1, 1,
            GridBagConstraints.CENTER,
            on_mode,
            MuiStyle.getScaledVerticalInsets(0, 75));

        // Basic card: the base class's second statistic and target inputs, plus the control bits
        // and priority, outside the scroll panel.
        MuiBoxN box_basic = new MuiBoxN(
            frases,
            "",
            new GridBagLayout(),
            3473408);
        AwtX.gridBagAdd(
            box_basic, 0, -1, 1, 1,
            GridBagConstraints.CENTER, GridBagConstraints.NONE, lst_statistic2);
        AwtX.gridBagAdd(
            box_basic, 0, -1, 1, 1,
            GridBagConstraints.CENTER, GridBagConstraints.NONE, ni_target2);
        AwtX.gridBagAdd(
            box_basic, 0, -1, 1, 1,
            GridBagConstraints.CENTER,
            gon_control,
            MuiStyle.getScaledVerticalInsets(50));
        AwtX.gridBagAdd(
            box_basic, 0, -1, 1, 1,
            GridBagConstraints.CENTER, GridBagConstraints.NONE,
            lst_priority,
            MuiStyle.getScaledVerticalInsets(50));

        // Card keys match between the two flips, "a" for advanced and "s" for standard; muiAction
        // sets them opposite so the button always leads to the hidden card.
        flp_btn = new MuiFlip();
        flp_btn.add("a", btn_advanced);
        flp_btn.add("s", btn_standard);

        flp_parms = new MuiFlip();
        flp_parms.add("s", box_basic);
        flp_parms.add("a", new MuiScrollPanel(panel, 0, 3));

        // North holds the on/off switch, Center the card flip, and South the base class's AOI
        // button with the advanced/standard button.
        swingSetLayout(new BorderLayout());
        swingAdd("North", box_top);
        swingAdd("Center", flp_parms);
        swingAdd("South", new MuiBorderPanel(btn_aoi, null, null, null, flp_btn));

        // Sets enable states once all inputs exist, from the starting control bits and active
        // flag.
        setMuiDisable();
    }

    /**
     * Stores this panel's parms as the keeper before the base class disposes, so a later panel
     * built with null parms starts from a clone of these settings.
     */
    public void dispose() {
        PIXCIDXXSV9001AGCParms.setKeeper(parms);
        super.dispose();
    }

    protected void finalize() throws Throwable {
      super.finalize();
    }

    /**
     * Each min/max pair is enabled only when AGC is active and its bit is set in parms.control;
     * the base class then sets its own inputs.
     */
    public void setMuiDisable() {
        // Skips the subclass inputs while ni_mingain is still null.
        if (ni_mingain != null) {
            lst_priority.setActive(active, 0);
            gon_control.setActive(active, 0);
            ni_mingain.setActive(active&&(parms.control&PIXCIDXXSV9001AGCParms.GAIN)!=0, 0);
            ni_maxgain.setActive(active&&(parms.control&PIXCIDXXSV9001AGCParms.GAIN)!=0, 0);
            ni_mindigitalgain.setActive(active&&(parms.control&PIXCIDXXSV9001AGCParms.DIGITALGAIN)!=0, 0);
            ni_maxdigitalgain.setActive(active&&(parms.control&PIXCIDXXSV9001AGCParms.DIGITALGAIN)!=0, 0);
            ni_minexp.setActive(active&&(parms.control&PIXCIDXXSV9001AGCParms.EXPOSURE)!=0, 0);
            ni_maxexp.setActive(active&&(parms.control&PIXCIDXXSV9001AGCParms.EXPOSURE)!=0, 0);
            ni_minclk.setActive(active&&(parms.control&PIXCIDXXSV9001AGCParms.PIXELCLK)!=0, 0);
            ni_maxclk.setActive(active&&(parms.control&PIXCIDXXSV9001AGCParms.PIXELCLK)!=0, 0);
        }
        super.setMuiDisable();
    }

    /**
     * Copies every input's current value into parms, since run1 and setMuiDisable read parms and
     * not the inputs; subclass fields are filled before the base class handles src.
     */
    protected void getMuiInput(Object src) {
        parms.minanagain = ((RefDbl)ni_mingain.getTheVar()).get();
        parms.maxanagain = ((RefDbl)ni_maxgain.getTheVar()).get();
        parms.mindiggain = ((RefDbl)ni_mindigitalgain.getTheVar()).get();
        parms.maxdiggain = ((RefDbl)ni_maxdigitalgain.getTheVar()).get();
        parms.minexp = ((RefDbl)ni_minexp.getTheVar()).get();
        parms.maxexp = ((RefDbl)ni_maxexp.getTheVar()).get();
        parms.minclk = ((RefDbl)ni_minclk.getTheVar()).get();
        parms.maxclk = ((RefDbl)ni_maxclk.getTheVar()).get();
        parms.control = gon_control.getTheVar().get();
        parms.priority = lst_priority.getTheVar().get();
        super.getMuiInput(src);
    }

    /**
     * Handles the two flip buttons and the on/off switch; any other source goes to the base class.
     */
    public void muiAction(
            Object source,
            Object details,
            Object extra) {
        // Advanced shows the scrolled panel and swaps the button to Standard; Standard does the
        // reverse.
        if (source.equals(btn_advanced)) {
            flp_parms.setFlip("a");
            flp_btn.setFlip("s");
        } else if (source.equals(btn_standard)) {
            flp_parms.setFlip("s");
            flp_btn.setFlip("a");
        } else if (source.equals(on_mode)) {
            // Switching needs the control channel open or offline; otherwise an error naming
            // rs232parms.guiName() is posted and the switch is forced back to 0.
            if (!cam_ctrl.isChannelOpenOrOffline()) {
                ErrLog.postError(
                    (Component)this,
                    new Frase(StringX.format(mesgNeeds232.string(), rs232parms.guiName())));
                on_mode.updateVar(0);
              } else {
                // A value of 1 turns AGC on; the enable states are then recomputed.
                setOnOff(on_mode.getTheVar().get() == 1, true);
                setMuiDisable();
              }
        } else super.muiAction(source, details, extra);
    }

    /**
     * One AGC step. Acts only when statistic is more than tolerance from target. dir is -1 when
     * target is below statistic and +1 otherwise. It changes at most one parameter by at least one
     * step, then pushes the new state to the camera.
     */
    public void run1(double statistic, double target, double tolerance, double signal) {
        // Inside target plus or minus tolerance nothing happens: with target 50 and tolerance 2,
        // statistic 49 is left alone and 47 is adjusted.
        if (Math.abs(target-statistic)>tolerance) {

            double new_pixclkfreq, new_gaingang, new_digitalgain, new_exposure;
            SiliconVideo9001State min, max, step, inc, dec;

            // Camera limits and the smallest step per parameter for the current state; all
            // clamping and change tests below use them.
            min = cam_ctrl.getMinState(cam_state);
            max = cam_ctrl.getMaxState(cam_state);
            step = cam_ctrl.getAtomState(cam_state);
            inc = null;
            dec = null;
            // fixed step for pixel clock adjustments
            step.pixelClkFreq = 0.5;
            // Working copies start at the current state; each branch changes only its own, so
            // untouched ones still equal the state at the end.
            new_pixclkfreq = cam_state.pixelClkFreq;
            new_gaingang = cam_state.anagaingang;
            new_digitalgain = cam_state.diggaingang;
            new_exposure = cam_state.exposure;
            // dir is +1 when the statistic is below target (image too dark), so exposure and gain
            // go up and the pixel clock goes down.
            double dir = (target<statistic)? -1.0: +1.0;
            double ratio = (statistic>0.0? target/statistic: 0.0);
            // With contrast 0, scale is target/statistic: statistic 40 and target 50 give 1.25,
            // statistic 100 gives 0.5, and a statistic of 0 or less gives 0.
            double contrast = 0.0;

            // target relative to statistic, both measured above the contrast floor
            double scale = ((statistic-contrast)>0.0? (target-contrast)/(statistic-contrast): 0.0);

            // Tries up to three codes, reading bytes 0,1,2 when dir>0 and 2,1,0 when dir<0;
            // Gain/Exp gives gain, clock, exposure when too dark. A disabled parameter, or one
            // that cannot move a full step, passes the turn to the next code.
            loop:
            for (int i= 0; i<3; i++) {

                // Walk the priority bytes forward when too bright, backward when too dark
                switch (dir>0.0?
                            ((parms.priority>>(8*i))&0xff):
                            ((parms.priority>>(8*(2-i)))&0xff)) {
                    case PIXCIDXXSV9001AGCParms.EXPOSURE: {
                        if ((parms.control&PIXCIDXXSV9001AGCParms.EXPOSURE)!=0) {
                            // Too dark at scale 1.25 and exposure 10 gives delta 2.5, and signal 1
                            // halves it to delta_step 1.25, so exposure becomes 11.25; too bright
                            // at scale 0.5 gives delta 5, step 2.5 and exposure 7.5.
                            double delta = new_exposure*(dir>0.0? scale-1.0: 1.0-scale);
                            double delta_step = delta*(signal/2.0);
                            // The proportional move needs nonzero scale, signal and exposure,
                            // expMult 0 and the two delta tests; otherwise exposure moves exactly
                            // one camera step in direction dir.
                            if (scale!=0.0&&signal!=0.0&&new_exposure!=0.0&&cam_state.expMult==0&&
                                    (!(Math.abs(delta-new_exposure)>=step.exposure)||
                                     !(Math.abs(delta_step-new_exposure)<step.exposure)))
                                new_exposure = new_exposure+delta_step*dir;
                            else
                                new_exposure = new_exposure+step.exposure*dir;

                            // User limits first, then the camera's range, so the camera range wins
                            // when the two disagree.
                            new_exposure = Math.max(parms.minexp, Math.min(parms.maxexp, new_exposure));

                            new_exposure = Math.max(min.exposure, Math.min(max.exposure, new_exposure));

                            // 0.9999 lets a change of one step pass despite floating rounding;
                            // anything smaller means this parameter is at a limit, and the next
                            // priority is tried.
                            if (Math.abs(new_exposure-cam_state.exposure)>=0.9999*step.exposure) break loop;
                        }


                    } break;
                    case PIXCIDXXSV9001AGCParms.GAIN: {
                        if ((parms.control&PIXCIDXXSV9001AGCParms.GAIN)!=0) {
                            // inc and dec are the neighbouring gain settings above and below the
                            // current one; being non-null also tells the final test that this
                            // branch ran.
                            inc = cam_ctrl.getIncState(cam_state, PIXCIDXXSV9001AGCParms.GAIN);
                            dec = cam_ctrl.getDecState(cam_state, PIXCIDXXSV9001AGCParms.GAIN);

                            // Converts the brightness ratio at 6 per doubling: scale 1.25 gives
                            // 6·log2(1.25) ≈ 1.93, which signal 1 halves to db_step ≈ 0.97; scale
                            // 0.5 gives -6.
                            double db = 6.0*Math.log(scale)/Math.log(2.0);
                            double db_step = db*(signal/2.0);
                            // Jumps to the neighbouring setting in direction dir when scale or
                            // signal is 0 (the log of 0 is infinite), the gain is at most 1, or
                            // the db and db_step tests against inc and dec hold; otherwise db_step
                            // is added.
                            if (scale==0.0||signal==0.0||new_gaingang<=1.0||
                                    ((db>cam_state.anagaingang&&new_gaingang+db>=inc.anagaingang||
                                      db<cam_state.anagaingang&&new_gaingang+db<=dec.anagaingang)&&
                                     (db_step>cam_state.anagaingang&&new_gaingang+db_step<inc.anagaingang||
                                      db_step<cam_state.anagaingang&&new_gaingang+db_step>dec.anagaingang)))
                                new_gaingang = (dir>0.0? inc.anagaingang: dec.anagaingang);
                            else
                                new_gaingang = new_gaingang+db_step;

                            // Same clamping order as exposure: parms limits, then the camera
                            // range.
                            new_gaingang = Math.max(parms.minanagain, Math.min(parms.maxanagain, new_gaingang));

                            new_gaingang = Math.max(min.anagaingang, Math.min(max.anagaingang, new_gaingang));

                            // Stops once the gain reached the next setting; 1.000100010001 is
                            // 1/0.9999, the same tolerance for downward moves.
                            if (dir>0.0&&new_gaingang>=0.9999*inc.anagaingang) break loop;
                            if (dir<0.0&&new_gaingang<=1.000100010001*dec.anagaingang) break loop;
                        }
                    } break;
                    case PIXCIDXXSV9001AGCParms.PIXELCLK: {
                        if ((parms.control&PIXCIDXXSV9001AGCParms.PIXELCLK)!=0) {
                            // Works on the period 1/f: at f 50 and scale 1.25 the period 0.02
                            // gives delta 0.005, and delta_step 0.0025 at signal 1.
                            double delta = 1.0/new_pixclkfreq*(dir>0.0? scale-1.0: 1.0-scale);
                            double delta_step = delta*(signal/2.0);
                            if (scale!=0.0&&signal!=0.0&&
                                    (!(Math.abs(delta-1.0/new_pixclkfreq)>=step.pixelClkFreq)||
                                     !(Math.abs(delta_step-1.0/new_pixclkfreq)<step.pixelClkFreq)))
                                new_pixclkfreq = new_pixclkfreq+1.0/(1.0/new_pixclkfreq+1.0/delta_step*dir);
                            else
                                new_pixclkfreq = new_pixclkfreq-step.pixelClkFreq*dir;

                            // Clamped to minclk..maxclk (25 to 70 by default), then to the
                            // camera's range.
                            new_pixclkfreq = Math.max(parms.minclk, Math.min(parms.maxclk, new_pixclkfreq));

                            new_pixclkfreq = Math.max(min.pixelClkFreq, Math.min(max.pixelClkFreq, new_pixclkfreq));

                            if (Math.abs(new_pixclkfreq-cam_state.pixelClkFreq)>=0.9999*step.pixelClkFreq) break loop;
                        }
                    } break;
                    // A zero byte or an unknown code ends the search, so a priority word may name
                    // fewer than three parameters.
                    default:
                        break loop;
                }

            }

            // did we reach a new limit or exceed minimum change? then update...
            if ((inc!=null&&cam_state.anagaingang<0.9999*max.anagaingang&&
                    new_gaingang>=0.9999*inc.anagaingang)||
                (dec!=null&&cam_state.anagaingang>1.000100010001*min.anagaingang&&
                    new_gaingang<=1.000100010001*dec.anagaingang)||
                (Math.abs(new_pixclkfreq-cam_state.pixelClkFreq)>=0.9999*step.pixelClkFreq)||
                (Math.abs(new_exposure-cam_state.exposure)>=0.9999*step.exposure)||
                (cam_state.expMult!=0&&new_exposure!=cam_state.exposure)) {
                // Reached only on a real change: gain reaching the next setting while not already
                // near its limit, clock or exposure moving about one step, or any exposure
                // difference when expMult is nonzero.
                cam_state.anagaingang = new_gaingang;
                // Digital gain goes back as read, since no branch changes it.
                cam_state.diggaingang = new_digitalgain;
                cam_state.exposure = new_exposure;
                cam_state.pixelClkFreq = new_pixclkfreq;
                cam_ctrl.setStateConstraints(cam_ctrl.ni_anagaingang, cam_state);
                cam_ctrl.setCameraState(cam_state, 102);
            }

        }

    }

}
