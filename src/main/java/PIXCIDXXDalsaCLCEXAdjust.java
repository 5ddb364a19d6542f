/*
 * Builds a capture-adjustment window for one of eleven line-rate camera models and translates
 * between its on-screen settings and the grabber's packed configuration words. The constructor
 * fills adjstate with per-model timing constants, builds the list and number widgets, groups them
 * into tabbed boxes and shows the window. getMuiInput copies widget values into adjstate and
 * setMuiInput copies them back. widgetsToCameraAndFormat packs adjstate into bit fields of
 * jpxcamcard.initialargs and the format, and formatToCameraAndWidgets decodes those fields.
 * adjstate is the same object as the inherited captadjparms, and a clone of it is saved per unit
 * in the shared keeper on dispose.
 */
import java.awt.BorderLayout;
import java.awt.GridBagLayout;
import java.awt.GridBagConstraints;

class PIXCIDXXDalsaCLCEXAdjust extends XCAPCaptureAdjust2
    implements MuiInputee
{

    /**
     * j picks the camera model and must be 297 to 307; any other value throws
     * IllegalArgumentException before any widget is built.
     */
    public PIXCIDXXDalsaCLCEXAdjust(MuiFrame txmuiframe, Kpxlib kpxlib, VideoImageObj videoimageobj, ImageVorkerVideo imagevorkervideo, int options, int j, 
            String s)
    {
        super(txmuiframe, kpxlib, videoimageobj, imagevorkervideo, true, options);
        // An even options restores a copy of the state this unit saved on its last dispose. An odd options, or
        // no saved state, starts from defaults.
        if((options & 1) == 0 && keeper.adjstate[getUnitID()] != null)
            captadjparms = adjstate = (PIXCIDXXDalsaCLCEXState)keeper.adjstate[getUnitID()].clone();
        else
            captadjparms = adjstate = new PIXCIDXXDalsaCLCEXState();
        switch(j)
        {
        case 297: 
            adjstate.camclock = 1.5E+07D;
            adjstate.camsclk = 15D;
            adjstate.clktocam = 15D;
            adjstate.trt = 81D;
            adjstate.tbl = 0.0D;
            adjstate.pixperchannel = 512;
            adjstate.bitperpixel = 8;
            adjstate.linevalid = 512D;
            // lineratemin holds the reciprocal of the longest period in clock cycles. The 4, 2^7
            // and 2^16 match the encoding below: one count is 4 clocks, the prescale is at most
            // 2^7, and the counter is 16 bits. Here 33554432 + 81 = 33554513 cycles, so at 15 MHz
            // the lowest rate is 15e6 / 33554513, about 0.447 Hz.
            adjstate.lineratemin = 1.0D / (4D * Math.pow(2D, 7D) * Math.pow(2D, 16D) + 15D + 66D);
            adjstate.lineratemax = 23000D;
            // expmax is in clock cycles and is turned into milliseconds by dividing by camclock:
            // 33554432 * 1000 / 15e6 gives about 2236.96 ms.
            adjstate.expmax = 4D * Math.pow(2D, 7D) * Math.pow(2D, 16D);
            adjstate.channels = 1;
            break;

        case 298: 
            adjstate.camclock = 2E+07D;
            adjstate.camsclk = 20D;
            adjstate.clktocam = 20D;
            adjstate.trt = 105D;
            adjstate.tbl = 24D;
            adjstate.pixperchannel = 512;
            adjstate.bitperpixel = 8;
            adjstate.linevalid = 512D;
            // 9 + 96 = 105 matches this case's trt, as 15 + 66 = 81 matches trt in case 297.
            adjstate.lineratemin = 1.0D / (4D * Math.pow(2D, 7D) * Math.pow(2D, 16D) + 9D + 96D);
            adjstate.lineratemax = 31200D;
            adjstate.expmax = 4D * Math.pow(2D, 7D) * Math.pow(2D, 16D);
            adjstate.channels = 1;
            break;

        case 299: 
            adjstate.camclock = 1.5E+07D;
            adjstate.camsclk = 15D;
            adjstate.clktocam = 15D;
            adjstate.trt = 81D;
            adjstate.tbl = 0.0D;
            adjstate.pixperchannel = 512;
            adjstate.bitperpixel = 8;
            adjstate.linevalid = 512D;
            adjstate.lineratemin = 1.0D / (4D * Math.pow(2D, 7D) * Math.pow(2D, 16D) + 15D + 66D);
            adjstate.lineratemax = 23000D;
            adjstate.expmax = 4D * Math.pow(2D, 7D) * Math.pow(2D, 16D);
            adjstate.channels = 1;
            break;

        case 300: 
            adjstate.camclock = 1.5E+07D;
            adjstate.camsclk = 15D;
            adjstate.clktocam = 15D;
            adjstate.trt = 19.4815D;
            adjstate.tbl = 0.0D;
            adjstate.pixperchannel = 1024;
            adjstate.bitperpixel = 8;
            adjstate.linevalid = 1024D;
            adjstate.lineratemin = 1.0D / (4D * Math.pow(2D, 7D) * Math.pow(2D, 16D) + 15D + 66D);
            adjstate.lineratemax = 13000D;
            adjstate.expmax = 4D * Math.pow(2D, 7D) * Math.pow(2D, 16D);
            adjstate.channels = 1;
            break;

        case 301: 
            adjstate.camclock = 2E+07D;
            adjstate.camsclk = 20D;
            adjstate.clktocam = 20D;
            adjstate.trt = 105D;
            adjstate.tbl = 24D;
            adjstate.pixperchannel = 1024;
            adjstate.bitperpixel = 8;
            adjstate.linevalid = 1024D;
            adjstate.lineratemin = 1.0D / (4D * Math.pow(2D, 7D) * Math.pow(2D, 16D) + 9D + 96D);
            adjstate.lineratemax = 17300D;
            adjstate.expmax = 4D * Math.pow(2D, 7D) * Math.pow(2D, 16D);
            adjstate.channels = 1;
            break;

        case 302: 
            adjstate.camclock = 1.5E+07D;
            adjstate.camsclk = 15D;
            adjstate.clktocam = 15D;
            adjstate.trt = 81D;
            adjstate.tbl = 0.0D;
            adjstate.pixperchannel = 1024;
            adjstate.bitperpixel = 8;
            adjstate.linevalid = 1024D;
            adjstate.lineratemin = 1.0D / (4D * Math.pow(2D, 7D) * Math.pow(2D, 16D) + 15D + 66D);
            adjstate.lineratemax = 13000D;
            adjstate.expmax = 4D * Math.pow(2D, 7D) * Math.pow(2D, 16D);
            adjstate.channels = 1;
            break;

        case 303: 
            adjstate.camclock = 1.5E+07D;
            adjstate.camsclk = 15D;
            adjstate.clktocam = 15D;
            adjstate.trt = 81D;
            adjstate.tbl = 0.0D;
            adjstate.pixperchannel = 2048;
            adjstate.bitperpixel = 8;
            adjstate.linevalid = 2048D;
            adjstate.lineratemin = 1.0D / (4D * Math.pow(2D, 7D) * Math.pow(2D, 16D) + 15D + 66D);
            adjstate.lineratemax = 6900D;
            adjstate.expmax = 4D * Math.pow(2D, 7D) * Math.pow(2D, 16D);
            adjstate.channels = 1;
            break;

        case 304: 
            adjstate.camclock = 2E+07D;
            adjstate.camsclk = 20D;
            adjstate.clktocam = 20D;
            adjstate.trt = 393D;
            adjstate.tbl = 24D;
            adjstate.pixperchannel = 2048;
            adjstate.bitperpixel = 8;
            adjstate.linevalid = 2048D;
            adjstate.lineratemin = 1.0D / (4D * Math.pow(2D, 7D) * Math.pow(2D, 16D) + 9D + 384D);
            adjstate.lineratemax = 8000D;
            adjstate.expmax = 4D * Math.pow(2D, 7D) * Math.pow(2D, 16D);
            adjstate.channels = 1;
            break;

        case 305: 
            adjstate.camclock = 1.5E+07D;
            adjstate.camsclk = 15D;
            adjstate.clktocam = 15D;
            adjstate.trt = 81D;
            adjstate.tbl = 0.0D;
            adjstate.pixperchannel = 2048;
            adjstate.bitperpixel = 8;
            adjstate.linevalid = 2048D;
            adjstate.lineratemin = 1.0D / (4D * Math.pow(2D, 7D) * Math.pow(2D, 16D) + 15D + 66D);
            adjstate.lineratemax = 6900D;
            adjstate.expmax = 4D * Math.pow(2D, 7D) * Math.pow(2D, 16D);
            adjstate.channels = 1;
            break;

        case 306: 
            adjstate.camclock = 1.5E+07D;
            adjstate.camsclk = 15D;
            adjstate.clktocam = 15D;
            adjstate.trt = 81D;
            adjstate.tbl = 0.0D;
            adjstate.pixperchannel = 256;
            adjstate.bitperpixel = 8;
            adjstate.linevalid = 256D;
            adjstate.lineratemin = 1.0D / (4D * Math.pow(2D, 7D) * Math.pow(2D, 16D) + 15D + 66D);
            adjstate.lineratemax = 40700D;
            adjstate.expmax = 4D * Math.pow(2D, 7D) * Math.pow(2D, 16D);
            adjstate.channels = 2;
            break;

        case 307: 
            adjstate.camclock = 1.5E+07D;
            adjstate.camsclk = 15D;
            adjstate.clktocam = 15D;
            adjstate.trt = 81D;
            adjstate.tbl = 0.0D;
            adjstate.pixperchannel = 256;
            adjstate.bitperpixel = 8;
            adjstate.linevalid = 256D;
            adjstate.lineratemin = 1.0D / (4D * Math.pow(2D, 7D) * Math.pow(2D, 16D) + 15D + 66D);
            adjstate.lineratemax = 44700D;
            adjstate.expmax = 4D * Math.pow(2D, 7D) * Math.pow(2D, 16D);
            adjstate.channels = 2;
            break;

        default:
            throw new IllegalArgumentException();
        }
        MoiFrases moifrases = new MoiFrases(getClass());
        // Each item's value is a character code, and that code is what lands in
        // adjstate.triginput. widgetsToCameraAndFormat switches on 110, 43 and 45 to set or clear
        // the trigger bits.
        lst_triginput = new MuiListInput(this, new RefIntVar(adjstate.triginput), moifrases, "H Trigger Input", MuiStyle.intWidth, true, 32);
        lst_triginput.addItem(moifrases, "None", 110);
        lst_triginput.addItem(moifrases, "Rising Edge", 43);
        lst_triginput.addItem(moifrases, "Falling Edge", 45);
        lst_triginput.fixVar();
        lst_triginput.setTip(moifrases, "In camera modes where initiation of each line exposure is controlled externally (to the camera), how each single exposure is to be initiated: periodically by the frame grabber, by the rising edge of an H Valid signal, or the falling edge of an H Valid signal.");
        lst_vertinput = new MuiListInput(this, new RefIntVar(adjstate.vertinput), moifrases, "V Drive", MuiStyle.intWidth, true, 32);
        lst_vertinput.addItem(moifrases, "Mastered", 109);
        lst_vertinput.addItem(moifrases, "Slaved", 115);
        lst_vertinput.fixVar();
        lst_vertinput.setTip(moifrases, "Whether each group of lines is captured as an image: periodically, or only when the Frame Valid signal is asserted.");
        // Choosing code 99 makes ni_clktocam the editable clock field and derives camclock from
        // it. Code 105 uses ni_camsclk instead.
        lst_cameraclock = new MuiListInput(this, new RefIntVar(adjstate.drvcamclock), moifrases, "Clock Source", MuiStyle.intWidth, true, 32);
        lst_cameraclock.addItem(moifrases, "Internal", 105);
        lst_cameraclock.addItem(moifrases, "ICD2053B (opt.)", 99);
        lst_cameraclock.fixVar();
        lst_stagemode = new MuiListInput(this, new RefIntVar(adjstate.stagemode), moifrases, "Stage Mode", MuiStyle.intWidth, true, 32);
        lst_stagemode.addItem(moifrases, "Mode 0", 48);
        lst_stagemode.addItem(moifrases, "Mode 1", 49);
        lst_stagemode.fixVar();
        // For model 297 the accepted range is about 0.447 Hz up to 23000 Hz. The lower bound only
        // turns into Hz after it is multiplied by camclock.
        ni_linerate = new MuiNumInput(this, moifrases, "Controlled Line Rate", null, new RefDblVar(adjstate.linerate), new MoiConstraintDblFreq(adjstate.lineratemin * adjstate.camclock, adjstate.lineratemax), new MoiStrDblFreq(102, 3, MuiStyle.intWidth, 0xc0006, 0x40000, 0x40000), new MoiIncDecDbl(1.0D), MuiStyle.intWidth, 0xc0410020);
        ni_linerate.setTip(moifrases, "In camera modes where the initiation of each exposure is controlled externally (to the camera) and where the frame grabber is generating periodic exposure pulses, the period, or rate, of the exposure pulses.");
        // The upper bound is expmax converted to milliseconds. expmin is whatever adjstate holds
        // at this point, a restored value or the new state's default, and setMuiConstraints
        // replaces this constraint with a recomputed range.
        ni_exposure = new MuiNumInput(this, moifrases, "Controlled Exposure", null, new RefDblVar(adjstate.exposure), new MoiConstraintDblTime(adjstate.expmin, (adjstate.expmax * 1000D) / adjstate.camclock), new MoiStrDblTime(102, 3, MuiStyle.intWidth, 15, 2, 2), new MoiIncDecDbl(0.1D), MuiStyle.intWidth, 0xc0410020);
        ni_exposure.setTip(moifrases, "In camera modes where the duration of each exposure is controlled externally (to the camera) and by the frame grabber, the duration of the exposure pulses.");
        ni_clktocam = new MuiNumInput(this, moifrases, "Clock to Camera", null, new RefDblVar(adjstate.clktocam), new MoiConstraintDblFreq(1.0D, 30D), new MoiStrDblFreq(102, 3, MuiStyle.intWidth, 0x100000, 0x100000, 0x100000), new MoiIncDecDbl(1.0D), MuiStyle.intWidth, 0xc0410020);
        ni_camsclk = new MuiNumInput(this, moifrases, "Camera's Clock is:", null, new RefDblVar(adjstate.camsclk), new MoiConstraintDblFreq(1.0D, 30D), new MoiStrDblFreq(102, 3, MuiStyle.intWidth, 0x100000, 0x100000, 0x100000), new MoiIncDecDbl(1.0D), MuiStyle.intWidth, 0xc0410020);
        // Uses integer variable, constraint and step types, unlike the other number inputs, which
        // use doubles. getMuiInput casts accordingly.
        ni_ydim = new MuiNumInput(this, moifrases, "Lines per Image", null, new RefIntVar(adjstate.ydim), new MoiConstraintLong(1L, 0x7fffffffL), new MoiStrLong(10), new MoiIncDecLong(1L), MuiStyle.intWidth, 0x410020);
        ni_ydim.setTip(moifrases, "The number of consecutive camera lines that are collected and thus the height of the image.");
        // Pulls the widgets' starting values into adjstate before the first enable pass. The
        // source is null because no widget has been edited yet.
        getMuiInput(null);
        setMuiDisable(camstate);
        box_exp = new MuiBoxN(moifrases, "Exposure & Rate", new GridBagLayout(), 0x340000);
        AwtX.gridBagAdd(box_exp, 0, -1, 1, 1, GridBagConstraints.EAST, ni_linerate);
        AwtX.gridBagAdd(box_exp, 0, -1, 1, 1, GridBagConstraints.EAST, ni_exposure);
        AwtX.gridBagAdd(box_exp, 0, -1, 1, 1, GridBagConstraints.EAST, lst_triginput);
        AwtX.gridBagAdd(box_exp, 0, -1, 1, 1, GridBagConstraints.EAST, lst_vertinput);
        AwtX.gridBagAdd(box_exp, 0, -1, 1, 1, GridBagConstraints.EAST, lst_stagemode);
        box_clk = new MuiBoxN(moifrases, "Clock", new GridBagLayout(), 0x340000);
        AwtX.gridBagAdd(box_clk, 0, -1, 1, 1, GridBagConstraints.EAST, lst_cameraclock);
        AwtX.gridBagAdd(box_clk, 0, -1, 1, 1, GridBagConstraints.EAST, ni_clktocam);
        AwtX.gridBagAdd(box_clk, 0, -1, 1, 1, GridBagConstraints.EAST, ni_camsclk);
        MuiBoxN muiboxn = new MuiBoxN(moifrases, "Resolution", new GridBagLayout(), 0x340000);
        AwtX.gridBagAdd(muiboxn, 0, -1, 1, 1, GridBagConstraints.EAST, ni_ydim);
        // box_bufs, box_live and pan_saved are inherited. The inner card holds four Capture tabs,
        // and the outer card pairs Capture with Preset.
        card0 = new MuiCard(393216);
        card0.addCard(moifrases, "Buf", "Capt Buf", box_bufs);
        card0.addCard(moifrases, "Exp", "Capt Exp", box_exp);
        card0.addCard(moifrases, "Clk", "Capt Clk", box_clk);
        card0.addCard(moifrases, "Res", "Capt Res", muiboxn);
        card = new MuiCard(0x140000);
        card.addCard(moifrases, "Capt", new MuiBox1(moifrases, "Capture", new MuiBorderPanel(null, null, card0, null, box_live)));
        card.addCard(moifrases, "Preset", pan_saved);
        swingSetLayout(new BorderLayout());
        // The title is the configured model name when a video image object was given, and the
        // board name otherwise.
        swingAdd("West", new MuiBox1(videoimageobj != null ? kpxlib.modelName(kpxlib.getConfModel(videoimageobj.getUnitID()), true) : kpxlib.getBoardName(), card));
        pack();
        setDefaultLocation();
        setVisible(true);
        super.setHooks();
    }

    /**
     * Stores a clone rather than adjstate itself, so the saved entry is a separate object from the
     * one this window keeps editing. A later constructor call with an even options value picks it
     * up.
     */
    @Override
    public void dispose()
    {
        keeper.adjstate[getUnitID()] = (PIXCIDXXDalsaCLCEXState)adjstate.clone();
        super.dispose();
    }

    public static int getAdjustPanelType()
    {
        return TYPECAMERACUSTOM;
    }

    @Override
    protected void snapExsyncParameters(RefString ret, Object args[])
    {
        snapParameters(ret, args, box_exp);
        snapParameters(ret, args, box_clk, ni_camsclk);
    }

    @Override
    void getMuiInput(Object obj)
    {
        adjstate.ydim = ((RefInt)ni_ydim.getTheVar()).get();
        adjstate.linerate = ((RefDbl)ni_linerate.getTheVar()).get();
        adjstate.exposure = ((RefDbl)ni_exposure.getTheVar()).get();
        adjstate.clktocam = ((RefDbl)ni_clktocam.getTheVar()).get();
        adjstate.camsclk = ((RefDbl)ni_camsclk.getTheVar()).get();
        adjstate.triginput = lst_triginput.getTheVar().get();
        adjstate.vertinput = lst_vertinput.getTheVar().get();
        adjstate.drvcamclock = lst_cameraclock.getTheVar().get();
        adjstate.stagemode = lst_stagemode.getTheVar().get();
        super.getMuiInput(obj);
    }

    @Override
    void setMuiInput()
    {
        ni_ydim.updateVar(adjstate.ydim);
        ni_linerate.updateVar(adjstate.linerate);
        ni_exposure.updateVar(adjstate.exposure);
        ni_clktocam.updateVar(adjstate.clktocam);
        ni_camsclk.updateVar(adjstate.camsclk);
        lst_triginput.updateVar(adjstate.triginput);
        lst_vertinput.updateVar(adjstate.vertinput);
        lst_cameraclock.updateVar(adjstate.drvcamclock);
        lst_stagemode.updateVar(adjstate.stagemode);
        super.setMuiInput();
    }

    @Override
    void setMuiDisable(CameraState camerastate, Jxcformat jxcformat, Jpxcamcard jpxcamcard, Jpxvidmode jpxvidmode)
    {
        ni_clktocam.setActive(adjstate.drvcamclock == 99, 0);
        ni_camsclk.setActive(adjstate.drvcamclock != 99, 0);
        super.setMuiDisable(camerastate, jxcformat, jpxcamcard, jpxvidmode);
    }

    @Override
    void setMuiConstraints(CameraState camerastate, Jxcformat jxcformat, Jpxcamcard jpxcamcard, Jpxvidmode jpxvidmode)
    {
        double d = adjstate.expmin;
        double d1 = (adjstate.expmax * 1000D) / adjstate.camclock;
        ni_exposure.setConstraintsAndFix(new MoiConstraintDblTime(d, d1));
        adjstate.exposure = Math.min(d1, Math.max(d, adjstate.exposure));
        // Slots 8 to 10 are overwritten on every call, before the superclass applies its own
        // constraints.
        jpxcamcard.initialargs[8] = 1;
        jpxcamcard.initialargs[9] = 65535;
        jpxcamcard.initialargs[10] = 1;
        super.setMuiConstraints(camerastate, jxcformat, jpxcamcard, jpxvidmode);
    }

    @Override
    void formatToCameraAndWidgets(CameraState camerastate, Jxcformat jxcformat, Jpxcamcard jpxcamcard, Jpxvidmode jpxvidmode, Jpxvidparm jpxvidparm)
    {
        double d = adjstate.trt / adjstate.camclock;
        double d1 = adjstate.tbl / adjstate.camclock;
        double d2 = adjstate.trtb / adjstate.camclock;
        double d3 = adjstate.tblb / adjstate.camclock;
        double d4 = adjstate.linevalid / adjstate.camclock;
        double d5 = adjstate.lineratemin * adjstate.camclock;
        // The shortest exposure is the fastest line period minus the readout cycles, in ms. For
        // model 297 this is (1/23000 - 81/15e6) * 1000, about 0.0381 ms.
        adjstate.expmin = (1.0D / adjstate.lineratemax - d) * 1000D;
        double d6 = (adjstate.expmax * 1000D) / adjstate.camclock;
        // Bit 0 turns the trigger on and bit 4 selects its edge, so 0 and 16 both decode to no
        // trigger.
        switch(jpxcamcard.initialargs[0] & 0x11)
        {
        case 0: // '\0'
        case 16: // '\020'
            adjstate.triginput = 110;
            break;

        case 1: // '\001'
            adjstate.triginput = 43;
            break;

        case 17: // '\021'
            adjstate.triginput = 45;
            break;
        }
        // Bit 15 set decodes to Mastered (109), and clear decodes to Slaved (115).
        switch(jpxcamcard.initialargs[0] & 0x8000)
        {
        case 0: // '\0'
            adjstate.vertinput = 115;
            break;

        case 32768: 
            adjstate.vertinput = 109;
            break;
        }
        switch(jpxcamcard.initialargs[0] & 0x800)
        {
        case 0: // '\0'
            adjstate.drvcamclock = 105;
            break;

        case 2048: 
            adjstate.drvcamclock = 99;
            break;
        }
        // Bit 2 of the second word is the stage mode.
        switch(jpxcamcard.initialargs[1] & 4)
        {
        case 0: // '\0'
            adjstate.stagemode = 48;
            break;

        case 4: // '\004'
            adjstate.stagemode = 49;
            break;
        }
        double d7 = adjstate.camclock;
        if(adjstate.drvcamclock == 99)
        {
            // With the external clock, hclkfreq carries clktocam scaled by 1000 and by the channel
            // count. For example, 30000 with two channels gives 15e6 Hz and clktocam 15.
            d7 = ((double)jxcformat.hclkfreq * 1000D) / (double)adjstate.channels;
            adjstate.clktocam = (double)jxcformat.hclkfreq / (1000D * (double)adjstate.channels);
        }
        if((jpxcamcard.initialargs[0] & 1) != 0 && (jpxcamcard.initialargs[0] & 4) != 0)
            jxcformat.pxform.periodic = 2;
        else
        if((jpxcamcard.initialargs[0] & 2) != 0 && (jpxcamcard.initialargs[0] & 4) != 0)
            jxcformat.pxform.periodic = 1;
        else
            jxcformat.pxform.periodic = 4;
        if((jpxcamcard.initialargs[0] & 4) == 0)
            jxcformat.pxform.periodic = 1;
        // d10 is the length of one count, 4 clock cycles, in seconds; at 15 MHz that is about
        // 266.67 ns.
        double d10 = 4D / d7;
        // The upper half of the second word is the exposure count, with 4 added back. The upper
        // half of the first word is the gap count, and bits 7 to 9 are the power-of-two prescale.
        int j = (jpxcamcard.initialargs[1] >> 16 & 0xffff) + 4;
        int k = jpxcamcard.initialargs[0] >> 16 & 0xffff;
        int l = (jpxcamcard.initialargs[0] & 0x380) >> 7;
        double d8 = (double)j * d10 * Math.pow(2D, l);
        // The gap is never shorter than the line-valid time, which is 512 / 15e6, about 34.13 us,
        // for model 297.
        double d9 = Math.max(d4, (double)k * d10 * Math.pow(2D, l));
        // Worked example at 15 MHz: second word upper 3617 and first word upper 1 with prescale 0.
        // This gives j = 3621 and d8 = 965.6 us, and d9 = 34.13 us. The exposure is about 0.99973
        // ms, and the line rate is 1 / 1005.13 us, about 994.9 Hz.
        adjstate.exposure = (d9 + d8) * 1000D;
        adjstate.linerate = 1.0D / (d9 + d8 + d);
        adjstate.ydim = jpxvidparm.y.samples;
    }

    @Override
    void cameraToFormatAndWidgets(CameraState camerastate, Jxcformat jxcformat, Jpxcamcard jpxcamcard, Jpxvidmode jpxvidmode, Jpxvidparm jpxvidparm)
    {
    }

    @Override
    void widgetsToCameraAndFormat(CameraState camerastate, Jxcformat jxcformat, Jpxcamcard jpxcamcard, Jpxvidmode jpxvidmode, Jpxvidparm jpxvidparm, Object obj)
    {
        jpxcamcard.initialargs[0] = 0;
        jpxcamcard.initialargs[1] = 0;
        jpxcamcard.initialargs[0] |= 2;
        jpxcamcard.initialargs[0] |= 4;
        jpxcamcard.initialargs[0] |= 0x1000;
        jpxcamcard.initialargs[0] |= 0x8000;
        // The image width is pixels per channel times channels, for example 256 * 2 = 512.
        jxcformat.pxform.xdim = adjstate.pixperchannel * adjstate.channels;
        jxcformat.pxform.periodic = 1;
        adjstate.camclock = adjstate.camsclk * 1E+06D;
        double d = adjstate.camclock;
        // The (int) cast drops any fraction below 1 kHz. For example, clktocam 15 with two
        // channels gives 30000.
        jxcformat.hclkfreq = (int)(adjstate.clktocam * 1000D * (double)adjstate.channels);
        // With the external clock, camclock comes from hclkfreq, so it equals clktocam * 1e6 after
        // truncation and the camera's own clock field is ignored.
        if(adjstate.drvcamclock == 99)
        {
            d = ((double)jxcformat.hclkfreq * 1000D) / (double)adjstate.channels;
            adjstate.camclock = ((double)jxcformat.hclkfreq * 1000D) / (double)adjstate.channels;
        }
        double d1 = adjstate.trt / adjstate.camclock;
        double d2 = adjstate.tbl / adjstate.camclock;
        double d3 = adjstate.trtb / adjstate.camclock;
        double d4 = adjstate.tblb / adjstate.camclock;
        double d5 = adjstate.linevalid / adjstate.camclock;
        double d6 = adjstate.lineratemin * adjstate.camclock;
        adjstate.expmin = (1.0D / adjstate.lineratemax - d1) * 1000D;
        double d7 = (adjstate.expmax * 1000D) / adjstate.camclock;
        // When the exposure widget triggered this call, the rate is first reset to the model
        // maximum. The period below is then rebuilt from the exposure, giving the fastest rate
        // that exposure allows.
        if(obj == ni_exposure)
            adjstate.linerate = adjstate.lineratemax;
        double d8 = 4D / d;
        double d9 = adjstate.exposure / 1000D;
        double d10 = 0.0D;
        int i = 4;
        // d11 is the time left in the requested period after the readout cycles and the exposure,
        // floored at zero.
        double d11 = Math.max(0.0D, 1.0D / adjstate.linerate - d1 - d9);
        // If that gap is shorter than the line-valid time, the shortfall comes out of the
        // exposure. Example at 15 MHz: with 1 ms exposure and the rate at 23000 Hz the gap is 0,
        // so the exposure drops to 1000 - 34.13 = 965.87 us.
        if(d11 < d5)
            d9 -= d5 - d11;
        int k = 5;
        double d14 = d11 / d8;
        // Both counts are at least 1. Continuing the example, d12 = 965.87 us / 266.67 ns = 3622
        // and d13 = 1.
        double d12 = Math.max(1.0D, d9 / d8);
        double d13 = Math.max(1.0D, d14);
        // The example gives 1 / (34.13 + 5.4 + 965.87) us, about 994.6 Hz. The gap term is raised
        // to the line-valid time when the count is too small.
        adjstate.linerate = 1.0D / (Math.max(d5, d13 * d8) + d1 + d12 * d8);
        // scale both counts down by powers of two until they fit in 16 bits
        int l = 0;
        // A 2000 ms exposure at 15 MHz needs about 7.5 million counts, which still exceeds 65535
        // after six halvings. The loop therefore reaches l = 7 at about 58594.
        while(l < 7 && ((int)d12 > 65535 || (int)d13 > 65535))
        {
            d12 /= 2D;
            d13 /= 2D;
            l++;
        }
        // The prescale field (bits 7-9) holds at most 7, so the loop stops after seven halvings
        // and both counts are clamped to 16 bits.
        if(l >= 7)
        {
            l = 7;
            d12 = Math.min(d12, 65535D);
            d13 = Math.min(d13, 65535D);
        }
        // Five counts are taken off the exposure count before it is packed, but never below 1. The
        // example's 3622 is stored as 3617.
        double d15 = Math.max(1.0D, d12 - (double)k);
        double d16 = Math.max(1.0D, d13);
        // The exposure count goes to the upper 16 bits of the second word. The prescale goes to
        // bits 7 to 9 of the first word and the gap count to its upper 16 bits; decoding
        // multiplies by 2^l.
        jpxcamcard.initialargs[1] |= (int)d15 << 16;
        jpxcamcard.initialargs[0] |= l << 7;
        jpxcamcard.initialargs[0] |= (int)d16 << 16;
        if(adjstate.triginput != 110)
        {
            jxcformat.pxform.periodic = 2;
            jpxcamcard.initialargs[0] |= 2;
        }
        // The vbfields/vbsecs pair gives images per 100 seconds, using the format's ydim rather
        // than adjstate.ydim. For example, 994.6 Hz over 512 lines gives 194.
        jxcformat.pxform.vbfields = (int)((100D * adjstate.linerate) / (double)jxcformat.pxform.ydim);
        jxcformat.pxform.vbsecs = 100;
        // With 194 the timeout is 2 * ceil(5.15) = 12. The Math.max keeps the divisor at 1 when
        // vbfields rounds down to 0, which gives 2000.
        jxcformat.timeout = 2 * (int)Math.ceil(1000D / (double)Math.max(1, jxcformat.pxform.vbfields));
        // The trigger enable bit is set or cleared, and for the two edge codes bit 4 picks the
        // polarity.
        switch(adjstate.triginput)
        {
        case 43: // '+'
            jpxcamcard.initialargs[0] |= 1;
            jpxcamcard.initialargs[0] &= ~0x10;
            break;

        case 45: // '-'
            jpxcamcard.initialargs[0] |= 1;
            jpxcamcard.initialargs[0] |= 0x10;
            break;

        case 110: // 'n'
            jpxcamcard.initialargs[0] &= ~1;
            break;
        }
        switch(adjstate.vertinput)
        {
        case 115: // 's'
            jpxcamcard.initialargs[0] &= ~0x8000;
            break;

        case 109: // 'm'
            jpxcamcard.initialargs[0] |= 0x8000;
            break;

        default:
            break;
        }
        switch(adjstate.drvcamclock)
        {
        case 105: // 'i'
            jpxcamcard.initialargs[0] &= ~0x800;
            break;

        case 99: // 'c'
            jpxcamcard.initialargs[0] |= 0x800;
            break;
        }
        switch(adjstate.stagemode)
        {
        case 48: // '0'
            jpxcamcard.initialargs[1] &= ~4;
            break;

        case 49: // '1'
            jpxcamcard.initialargs[1] |= 4;
            break;
        }
        jpxvidparm.y.samples = adjstate.ydim;
    }

    @Override
    public void muiAction(Object source, Object event, Object obj)
    {
        if(source instanceof MuiInput)
            getMuiInput(source);
        super.muiAction1(source, event);
    }

    /**
     * Shared holder whose adjstate array, indexed by unit id, keeps one saved state per unit
     * across windows.
     */
    final PIXCIDXXDalsaCLCEXParms keeper = PIXCIDXXDalsaCLCEXParms.keeper;
    MuiNumInput ni_linerate;
    MuiNumInput ni_exposure;
    MuiNumInput ni_clktocam;
    MuiNumInput ni_camsclk;
    MuiNumInput ni_ydim;
    MuiListInput lst_triginput;
    MuiListInput lst_vertinput;
    MuiListInput lst_cameraclock;
    MuiListInput lst_stagemode;
    /**
     * Also assigned to the inherited captadjparms, so both names refer to one object.
     */
    PIXCIDXXDalsaCLCEXState adjstate;
    MuiCard card;
    MuiCard card0;
    MuiBoxN box_exp;
    MuiBoxN box_clk;
}
