/*
 * Builds the control panel for a camera driven over a serial link, on top of RaptorClass0Control,
 * and maps its settings to camera registers. The constructor sets limits and list entries, then
 * lays the widgets out in tabbed cards. setMuiDisable enables each widget from the current state.
 * camUploadState writes only the fields that differ from the previous state, and camDownloadState
 * reads them back with the inverse conversions. camDownloadID reads identity data and caches
 * control register 0 in fpgaCtrl, which later TEC and fan writes modify. All register access goes
 * through the *Condor and *Osprey helpers near the end.
 */
import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.OutputStream;

class RaptorCondorControl extends RaptorClass0Control {

    /**
     * Exposure ticks per second: 1000*ticks/EXPCLK gives milliseconds, so one tick is 0.0001 ms
     * and 10 ms is 100000 ticks.
     */
    double EXPCLK = 10e6; // 10 MHz clock

    /**
     * Divisor for gate width and delay limits: the upper bound 33554431/200 is about 167772.16.
     */
    double GATECLK = 200;
    /**
     * Divisor for gate period limits: 1/0.01 = 100 up to 100/0.01 = 10000.
     */
    double GATERATECLK = 0.01;
    /**
     * Step size for track start and depth; tops, heights, limits and arrow increments all use
     * multiples of it, and a restored default track is this tall.
     */
    int TRACKMODHEIGHT = 4;


    /**
     * Copy of control register 0, read in camDownloadID. TEC and fan writes change bits 0x01 and
     * 0x40 of this copy and leave the other bits as they were. It stays 0 until camDownloadID
     * runs.
     */
    int fpgaCtrl;

    /**
     * Switches between the single-AOI panel ('a') and the track panel ('t'), following
     * state0.aoiMode in setMuiDisable.
     */
    MuiFlip flp_aoimode;

    public RaptorCondorControl(MuiInputee inputee,
                               RaptorClass0State state0,
                               SerialControlParms parms0,
                               String name, String title,
                               SerialControl serial,
                               String options,
                               int style) {
        // The base constructor creates the widgets (ni_*, lst_*, btn_*) that the code below
        // constrains and lays out.
        super(inputee, state0, parms0, name, title, serial, style);

        fpgaCtrl = 0;

        MoiFrases mp = new MoiFrases(getClass());
        String t0 = "Adjustment of the camera's operating mode.";
        String tref = "See the Raptor Photonics camera's manual for more information.";



        // Exposure limits are the tick counts LongX.mask(1) and LongX.mask(40) converted to
        // milliseconds with the same 1000/EXPCLK factor that camUploadState reverses.
        ni_exposure.setConstraintsAndFix(new MoiConstraintDblTime(1000*LongX.mask(1)/EXPCLK,1000*LongX.mask(40)/EXPCLK,'g'));



        // Each entry's value is the IntX.CC code that setMuiDisable, camCommand, camUploadState
        // and camDownloadState compare state0.videoMode against.
        lst_videoMode = new MuiListInput(this,new RefIntVar(state0.videoMode),mp,"Trigger Mode",MuiStyle.intWidth,true,0);
        lst_videoMode.addItem(mp,"Live - ITR",IntX.CC('i','c'));
        lst_videoMode.addItem(mp,"Live - FFR",IntX.CC('f','c'));
        lst_videoMode.addItem(mp,"Ext. Triggered",IntX.CC('x','s'));
        lst_videoMode.addItem(mp,"Btn. Triggered",IntX.CC('b','s'));
        lst_videoMode.fixVar();
        lst_videoMode.setTip(mp,t0 + "  " + tref);
        lst_videoMode.setTip(mp,"ITR: Integrate Then Read(out).  " + t0 + "  " + tref,IntX.CC('i','c'));
        lst_videoMode.setTip(mp,"FFR: Fixed Frame Rate.  " + t0 + "  " + tref,IntX.CC('f','c'));

        // Values are in kHz: 2000 for the 2 MHz item and 75 for 75 kHz.
        lst_pixelClk.addItem(mp,"2 MHz",2000);
        lst_pixelClk.addItem(mp,"75 kHz",75);
        lst_pixelClk.fixVar();

        // The item value is written as is to register 0xF7 on upload and read back into
        // readoutMode on download.
        lst_readoutMode.addItem(mp,"Normal Data",1);
        lst_readoutMode.addItem(mp,"Test Pattern",4);
        lst_readoutMode.fixVar();

        lst_subsample.setLabels(mp,"Binning",null);
        // Binning value is (first << 8) + second; for example, "4×2" is 0x0402. This loop adds the
        // square entries from 2×2 up to 32×32.
        for (int dyxNew = 2; dyxNew <= 32; dyxNew *= 2) {
            lst_subsample.addItem(mp,Integer.toString(dyxNew) + "\u00d7" + Integer.toString(dyxNew),(dyxNew << 8) + dyxNew);
        }
        // For each first factor from 1 to 32, adds every unequal second factor, since the loop
        // above already added 2×2 to 32×32. It also adds an FVB entry whose low byte is 255.
        for (int dyx = 1; dyx <= 32; dyx *= 2) {
            for (int dx = 1; dx <= 32; dx *= 2) {
                if (dx != dyx) lst_subsample.addItem(mp,Integer.toString(dyx) + "\u00d7" + Integer.toString(dx),(dyx << 8) + dx);
            }
            lst_subsample.addItem(mp,Integer.toString(dyx) + "\u00d7" + "FVB",(dyx << 8) + 255);
            lst_subsample.setTip(mp,"FVB: Full Vertical Binning.  " + t0 + "  " + tref,(dyx << 8) + 255);
        }
        lst_subsample.fixVar();

        ni_tecSetpoint.setConstraintsAndFix(new MoiConstraintDbl(-120,+20));

        // Replaces the inherited entries with two that match updateTempTrig: 0 shows blank and 1
        // shows "Tripped".
        lst_tempTrip.setLabels(mp,"High Temp Trip",null);
        lst_tempTrip.removeAll();
        lst_tempTrip.addItem(mp,"",0);
        lst_tempTrip.addItem(mp,"Tripped",1);

        ni_emGain.setLabels(mp,"MCP Gain",null);
        // The 3000 and 3500 here are the same thresholds setMuiConstraints uses to label the gain
        // "Caution!" and "Warning!".
        setEmGainConfiguration(0,0xFFF,250,1000,3000,3500);
        ni_emGain.setTip(mp,t0  + "  " + "Use values above 3000 with caution; values above 3500 with extra caution;  excessive MCP Gain may damage and age the Sensor!  " + tref);

        ni_gatePeriod.setConstraintsAndFix(new MoiConstraintDbl(1/GATERATECLK,100/GATERATECLK));

        ni_gateWidth.setConstraintsAndFix(new MoiConstraintDbl(0/GATECLK,33554431.0/GATECLK));
        ni_gateDelay.setConstraintsAndFix(new MoiConstraintDbl(0/GATECLK,33554431.0/GATECLK));

        // Each track gets a start from 0 to MAXHEIGHT−4 and a depth from 4 to MAXHEIGHT, both
        // stepped by TRACKMODHEIGHT. Labels are numbered from 1.
        for (int j = 0; j < state0.aoiHeights.length; ++j) {
            ni_aoiTops[j].setConstraintsAndFix(new MoiConstraintLongMod(0,state0.MAXHEIGHT - TRACKMODHEIGHT,TRACKMODHEIGHT));
            ni_aoiHeights[j].setConstraintsAndFix(new MoiConstraintLongMod(TRACKMODHEIGHT,state0.MAXHEIGHT,TRACKMODHEIGHT));
            ni_aoiTops[j].setIncDec(new MoiIncDecLong(TRACKMODHEIGHT));
            ni_aoiHeights[j].setIncDec(new MoiIncDecLong(TRACKMODHEIGHT));
            ni_aoiTops[j].setLabels(mp,"Trk " + (j + 1) + " Start",null);
            ni_aoiHeights[j].setLabels(mp,"Trk " + (j + 1) + " Depth",null);
        }

        // With null as the source, setMuiConstraints treats it as a full refresh. Among other
        // things, this sets the gain's units label before the panels below are built.
        setMuiConfiguration(state0,false);
        getMuiInput(state0,null);
        setMuiConstraints(null,state0);

        // Communication card: serial parameters, control mode, retries, checksum, logging and the
        // command export button, stacked in one column.
        panport = new MuiPanel(new GridBagLayout());
            AwtX.gridBagAdd(panport,0,GridBagConstraints.RELATIVE,1,1,GridBagConstraints.EAST,pck_rs232parm);
            AwtX.gridBagAdd(panport,0,GridBagConstraints.RELATIVE,1,1,GridBagConstraints.EAST,lst_ctrlmode);
            AwtX.gridBagAdd(panport,0,GridBagConstraints.RELATIVE,1,1,GridBagConstraints.EAST,ni_retries);
            AwtX.gridBagAdd(panport,0,GridBagConstraints.RELATIVE,1,1,GridBagConstraints.EAST,lst_chksum);
            AwtX.gridBagAdd(panport,0,GridBagConstraints.RELATIVE,1,1,GridBagConstraints.EAST,lst_logging,MuiStyle.getScaledVerticalInsets(50));
            AwtX.gridBagAdd(panport,0,GridBagConstraints.RELATIVE,1,1,GridBagConstraints.EAST,btn_exportCommands,MuiStyle.getScaledVerticalInsets(25));

        // Exposure value and its command button share a row, with the slider on the row below. The
        // panel sits in flp_panexp, not in a card.
        MuiPanel paninteg = new MuiPanel(new GridBagLayout());

            AwtX.gridBagAdd(paninteg,1,GridBagConstraints.RELATIVE,2,1,1.0,0.0,GridBagConstraints.EAST,GridBagConstraints.NONE,ni_exposure,new Insets(0,0,0,0));
            AwtX.gridBagAdd(paninteg,3,GridBagConstraints.RELATIVE,1,1,GridBagConstraints.EAST,GridBagConstraints.NONE,btn_camCommand[3],MuiStyle.getScaledHorizontalInsets(50,0));
            AwtX.gridBagAdd(paninteg,1,GridBagConstraints.RELATIVE,3,1,1.0,0.0,GridBagConstraints.EAST,GridBagConstraints.HORIZONTAL,ni_exposure.getScrollPot(),new Insets(0,0,0,0));

        MuiPanel pangain = new MuiPanel(new GridBagLayout());

            AwtX.gridBagAdd(pangain,0,GridBagConstraints.RELATIVE,2,1,GridBagConstraints.EAST,ni_emGain,MuiStyle.getScaledVerticalInsets(50));
            AwtX.gridBagAdd(pangain,0,GridBagConstraints.RELATIVE,2,1,1.0,0.0,GridBagConstraints.EAST,GridBagConstraints.HORIZONTAL,ni_emGain.getScrollPot(),new Insets(0,0,0,0));

        MuiPanel pantrig = new MuiPanel(new GridBagLayout());

            AwtX.gridBagAdd(pantrig,0,GridBagConstraints.RELATIVE,1,1,GridBagConstraints.EAST,lst_videoMode);
            AwtX.gridBagAdd(pantrig,0,GridBagConstraints.RELATIVE,1,1,GridBagConstraints.EAST,lst_trigPolarity);
            AwtX.gridBagAdd(pantrig,0,GridBagConstraints.RELATIVE,1,1,GridBagConstraints.EAST,lst_readoutMode);
            // The button-trigger command (camCommand mode 6), active only in "Btn. Triggered"
            // mode.
            AwtX.gridBagAdd(pantrig,0,GridBagConstraints.RELATIVE,1,1,GridBagConstraints.EAST,btn_camCommand[6],MuiStyle.getScaledVerticalInsets(50));

        // Single-AOI panel: binning on top, then left/top and width/height in pairs, then the
        // max-AOI button.
        MuiPanel panaoi = new MuiPanel(new GridBagLayout());

            AwtX.gridBagAdd(panaoi,0,GridBagConstraints.RELATIVE,2,1,GridBagConstraints.EAST,lst_subsample);

            AwtX.gridBagAdd(panaoi,0,GridBagConstraints.RELATIVE,1,1,GridBagConstraints.EAST,ni_aoiLeft,MuiStyle.getScaledVerticalInsets(50));
            AwtX.gridBagAdd(panaoi,1,GridBagConstraints.RELATIVE,1,1,GridBagConstraints.EAST,ni_aoiTop,MuiStyle.getScaledVerticalInsets(50));

            AwtX.gridBagAdd(panaoi,0,GridBagConstraints.RELATIVE,1,1,GridBagConstraints.EAST,ni_aoiWidth);
            AwtX.gridBagAdd(panaoi,1,GridBagConstraints.RELATIVE,1,1,GridBagConstraints.EAST,ni_aoiHeight);

            AwtX.gridBagAdd(panaoi,0,GridBagConstraints.RELATIVE,2,1,GridBagConstraints.EAST,btn_maxaoi,MuiStyle.getScaledVerticalInsets(50));

        // Track panel: one row per track with start, depth and its enable flag.
        MuiPanel panframe = new MuiPanel(new GridBagLayout());

            for (int j = 0; j < state0.aoiTops.length; ++j) {
                AwtX.gridBagAdd(panframe,0,GridBagConstraints.RELATIVE,1,1,GridBagConstraints.EAST,ni_aoiTops[j]);
                AwtX.gridBagAdd(panframe,1,GridBagConstraints.RELATIVE,1,1,GridBagConstraints.EAST,ni_aoiHeights[j]);
                AwtX.gridBagAdd(panframe,2,GridBagConstraints.RELATIVE,1,1,GridBagConstraints.EAST,gon_aoiFlags[j]);
            }

        MuiPanel panbttms = new MuiPanel(new GridBagLayout());

            flp_aoimode = new MuiFlip();

            // AOI mode 'a' shows the single area of interest, 't' the tracks
            flp_aoimode.addFlip('a',new MuiScrollPanel(panaoi,0,0));
            flp_aoimode.addFlip('t',new MuiScrollPanel(panframe,0,3));

            // AOI mode selector above the flip panel; setMuiDisable shows the panel matching
            // state0.aoiMode.
            dox_aoiMode.setLayout(new FlowLayout());

            AwtX.gridBagAdd(panbttms,0,GridBagConstraints.RELATIVE,2,1,GridBagConstraints.EAST,dox_aoiMode);

            AwtX.gridBagAdd(panbttms,0,GridBagConstraints.RELATIVE,2,1,GridBagConstraints.EAST,flp_aoimode);

        // TEC card. btn_camCommand[4] runs camCommand mode 4, which rewrites the TEC and fan bits
        // of register 0.
        MuiPanel pantemp = new MuiPanel(new GridBagLayout());

            AwtX.gridBagAdd(pantemp,0,GridBagConstraints.RELATIVE,2,1,GridBagConstraints.CENTER,on_tecState);
            AwtX.gridBagAdd(pantemp,0,GridBagConstraints.RELATIVE,2,1,GridBagConstraints.CENTER,on_fanControl);
            AwtX.gridBagAdd(pantemp,0,GridBagConstraints.RELATIVE,2,1,GridBagConstraints.EAST,ni_tecSetpoint,MuiStyle.getScaledVerticalInsets(50));

            AwtX.gridBagAdd(pantemp,0,GridBagConstraints.RELATIVE,2,1,GridBagConstraints.EAST,ni_ccdTemp2,MuiStyle.getScaledVerticalInsets(75));
            AwtX.gridBagAdd(pantemp,1,GridBagConstraints.RELATIVE,1,1,GridBagConstraints.EAST,lst_tempTrip);
            AwtX.gridBagAdd(pantemp,0,GridBagConstraints.RELATIVE,1,1,GridBagConstraints.EAST,btn_camCommand[4]);
            AwtX.gridBagAdd(pantemp,0,GridBagConstraints.RELATIVE,2,1,GridBagConstraints.EAST,btn_camStatus[0]);

        // Gating card; setMuiDisable enables the delay, width, period and mode fields depending on
        // gateState 'I' or 'X'.
        MuiPanel pangate = new MuiPanel(new GridBagLayout());

            AwtX.gridBagAdd(pangate,0,GridBagConstraints.RELATIVE,2,1,GridBagConstraints.EAST,dox_gateState);
            AwtX.gridBagAdd(pangate,0,GridBagConstraints.RELATIVE,2,1,GridBagConstraints.EAST,ni_gateDelay,MuiStyle.getScaledVerticalInsets(25));
            AwtX.gridBagAdd(pangate,0,GridBagConstraints.RELATIVE,2,1,GridBagConstraints.EAST,ni_gateWidth);
            AwtX.gridBagAdd(pangate,0,GridBagConstraints.RELATIVE,2,1,GridBagConstraints.EAST,ni_gatePeriod);
            AwtX.gridBagAdd(pangate,0,GridBagConstraints.RELATIVE,2,1,GridBagConstraints.EAST,gon_gateMode);

        MuiPanel panmisc = new MuiPanel(new GridBagLayout());

            AwtX.gridBagAdd(panmisc,0,GridBagConstraints.RELATIVE,1,1,GridBagConstraints.EAST,btn_camCommand[2],MuiStyle.getScaledVerticalInsets(75));

        paninfo = new MuiPanel(new GridBagLayout());

            AwtX.gridBagAdd(paninfo,0,GridBagConstraints.RELATIVE,1,1,GridBagConstraints.EAST,txt_microVersion);
            AwtX.gridBagAdd(paninfo,0,GridBagConstraints.RELATIVE,1,1,GridBagConstraints.EAST,txt_fpgaVersion);
            AwtX.gridBagAdd(paninfo,0,GridBagConstraints.RELATIVE,1,1,GridBagConstraints.EAST,txt_intenseVersion);
            AwtX.gridBagAdd(paninfo,0,GridBagConstraints.RELATIVE,1,1,GridBagConstraints.EAST,txt_serial);
            AwtX.gridBagAdd(paninfo,0,GridBagConstraints.RELATIVE,1,1,GridBagConstraints.EAST,txt_buildDate);
            AwtX.gridBagAdd(paninfo,0,GridBagConstraints.RELATIVE,1,1,GridBagConstraints.EAST,txt_buildCode);


            AwtX.gridBagAdd(paninfo,0,GridBagConstraints.RELATIVE,1,1,GridBagConstraints.EAST,txt_adcCalibration);
            AwtX.gridBagAdd(paninfo,0,GridBagConstraints.RELATIVE,1,1,GridBagConstraints.EAST,txt_dacCalibration);
            AwtX.gridBagAdd(paninfo,0,GridBagConstraints.RELATIVE,1,1,GridBagConstraints.EAST,ni_ccdTemp);
            AwtX.gridBagAdd(paninfo,0,GridBagConstraints.RELATIVE,1,1,GridBagConstraints.EAST,ni_pcbTemp);
            AwtX.gridBagAdd(paninfo,0,GridBagConstraints.RELATIVE,1,1,GridBagConstraints.EAST,btn_camStatus[1],MuiStyle.getScaledVerticalInsets(25));


        // Raw register access, added as a card only when the options string contains "EpixMode" or
        // "Raptor:Registers".
        panregs = new MuiPanel(new GridBagLayout());

            AwtX.gridBagAdd(panregs,0,GridBagConstraints.RELATIVE,3,1,0.0,0.0,GridBagConstraints.EAST,ni_rawadrs);
            AwtX.gridBagAdd(panregs,0,GridBagConstraints.RELATIVE,3,1,0.0,0.0,GridBagConstraints.EAST,ni_rawdata);

        MuiPanel panreads = new MuiPanel(new GridBagLayout());

            AwtX.gridBagAdd(panreads,0,GridBagConstraints.RELATIVE,2,1,0.0,0.0,GridBagConstraints.EAST,btn_rawread,MuiStyle.getScaledVerticalInsets());
            AwtX.gridBagAdd(panreads,2,GridBagConstraints.RELATIVE,1,1,0.0,0.0,GridBagConstraints.EAST,on_autoReadReg,MuiStyle.getScaledVerticalInsets());
            AwtX.gridBagAdd(panreads,0,GridBagConstraints.RELATIVE,2,1,0.0,0.0,GridBagConstraints.EAST,btn_rawwrite);
            AwtX.gridBagAdd(panreads,2,GridBagConstraints.RELATIVE,1,1,0.0,0.0,GridBagConstraints.EAST,on_autoRiteReg);
            AwtX.gridBagAdd(panreads,0,GridBagConstraints.RELATIVE,2,1,0.0,0.0,GridBagConstraints.EAST,btn_rawreadsys);
            AwtX.gridBagAdd(panreads,0,GridBagConstraints.RELATIVE,2,1,0.0,0.0,GridBagConstraints.EAST,btn_rawdump,MuiStyle.getScaledVerticalInsets());
            AwtX.gridBagAdd(panregs,0,GridBagConstraints.RELATIVE,3,3,1.0,0.0,GridBagConstraints.EAST,panreads);

        card = new MuiCard(this,589824);

            card.addCard(mp,"Port","CamPort","Communication",panport);
            card.addCard(mp,"Gain","CamGain","Gain",pangain);
            card.addCard(mp,"Trig","CamTrigger","Timing & Trigger",pantrig);
            card.addCard(mp,"AOI","CamAOI","Area of Interest",panbttms);
            card.addCard(mp,"TEC","CamTEC","TE Cooler",pantemp);
            card.addCard(mp,"Gate","CamGating","Gating",pangate);

            card.addCard(mp,"Misc","CamMisc","Miscellaneous",panmisc);
            card.addCard(mp,"Info","CamInfo","Info",new MuiScrollPanel(paninfo,0,2));

            if (options.indexOf("EpixMode") >= 0 || options.indexOf("Raptor:Registers") >= 0) {
                card.addCard(mp,"Regs","CamRegs",panregs,"Camera Registers");
            }

        // The false entry is an empty panel and the true entry is the exposure box.
        flp_panexp = new MuiFlip();

            flp_panexp.addFlip(false,new MuiPanel());
            flp_panexp.addFlip(true,new MuiBox1(mp,"Exposure",paninteg,3407872,0.5));

        swingSetLayout(new BorderLayout());

            swingAdd(BorderLayout.NORTH,card);
            swingAdd(BorderLayout.CENTER,flp_panexp);
            swingAdd(BorderLayout.SOUTH,new MuiBox1(pan_status,3407872));

        // Shown right away unless the caller set the NOSHOWANDTELL bit in style.
        if ((style & NOSHOWANDTELL) == 0) showAndTell();
    }

    @Override
    protected void setMuiDisable(CameraState state) {
        // Sets each widget's active state from the state's fields. Trigger polarity is active only
        // for external triggering, and the button-trigger command only for button triggering.
        RaptorClass0State state0 = (RaptorClass0State)state;

        boolean open = isChannelOpenOrOffline();
        isChannelOpen();

        ni_exposure.setActive(open,0);

        lst_videoMode.setActive(open,0);
        lst_trigPolarity.setActive(open && state0.videoMode == IntX.CC('x','s'),0);
        lst_readoutMode.setActive(open,0);
        btn_camCommand[2].setActive(open,0);
        btn_camCommand[3].setActive(open,0);
        btn_camCommand[4].setActive(open,0);
        btn_camCommand[6].setActive(open && state0.videoMode == IntX.CC('b','s'),0);

        lst_subsample.setActive(open,0);
        // Active unless the camera is already at 1×1 binning (0x0101) with full width and height,
        // where maximising would change nothing.
        btn_maxaoi.setActive(open &&
                           (state0.subsample != 0x0101 ||
                            state0.aoiWidth != state0.MAXWIDTH ||
                            state0.aoiHeight != state0.MAXHEIGHT),0);

        ni_aoiTop.setActive(open,0);
        ni_aoiWidth.setActive(open,0);
        ni_aoiLeft.setActive(open,0);
        ni_aoiHeight.setActive(open,0);

        on_tecState.setActive(open,0);
        on_fanControl.setActive(open,0);
        // The setpoint can only be edited while the TEC is on.
        ni_tecSetpoint.setActive(open && state0.tecState != 0,0);

        ni_emGain.setActive(open,0);

        dox_gateState.setActive(open,0);
        // Gate mode applies only in state 'X', width and period only in 'I', and delay in both.
        gon_gateMode.setActive(open && state0.gateState == 'X',0);
        ni_gateWidth.setActive(open && state0.gateState == 'I',0);
        ni_gateDelay.setActive(open && (state0.gateState == 'I' || state0.gateState == 'X'),0);
        ni_gatePeriod.setActive(open && state0.gateState == 'I',0);

        // A track's start and depth are editable only while its flag is set.
        for (int j = 0; j < ni_aoiHeights.length; ++j) {
            ni_aoiHeights[j].setActive(open && state0.aoiFlags[j] != 0,0);
            ni_aoiTops[j].setActive(open && state0.aoiFlags[j] != 0,0);
        }

        flp_aoimode.setFlip(state0.aoiMode);

        super.setMuiDisable(state0);
    }

    @Override
    protected void camStatus(OutputStream file,CameraState state,int mode) throws SerialControlException {
        // Refreshes status fields before the base class handles the same mode. Mode 0 reads CCD
        // temperature and the trip flag; mode 1 also reads PCB temperature.
        RaptorCondorState state0 = (RaptorCondorState)state;
        if (mode == 0) {
            updateCCDTempCondor(state0);
            updateTempTrig(state0);
        }
        if (mode == 1) {
            updateCCDTempCondor(state0);
            updateTempTrig(state0);
            updatePCBTempCondor(state0);
        }
        super.camStatus(file,state,mode);
    }

    @Override
    protected int camCommand(OutputStream file,CameraState state,int mode) throws SerialControlException {
        // Runs a one-shot command and returns the delay value for it, or 0. Mode 6 writes 0x01 to
        // register 0xD4. Mode 4 rewrites the TEC and fan bits, then falls through to return 0.
        RaptorCondorState state0 = (RaptorCondorState)state;
        if (mode == 6) {
            sendReg(file,0xD4,(byte)(0x01));
            return 0;
        }
        if (mode == 0x4) {
            int ctrl = fpgaCtrl;
            // Example: with fpgaCtrl 0x00, TEC on and fan off, ctrl becomes 0x01 and the value
            // sent is 0x03. Masking with 0xFE and 0xBF also drops any bits above the low byte.
            ctrl = state0.tecState == 0? (ctrl & 0xFE) : (ctrl | 0x0001);
            ctrl = state0.fanControl == 0? (ctrl & 0xBF) : (ctrl | 0x0040);
            // Adds bit 0x02, the same bit updateTempTrig reads as the trip flag, then reads it
            // back. fpgaCtrl itself is not updated.
            sendReg(file,0x00,(byte)(ctrl | 0x0002));
            updateTempTrig(state0);
        }
        if (mode == 0x2) {
            camCommandMicroResetOsprey(file,state);
            return 100;
        }
        if (mode == 0x3) {
            // Sends the same mode values as camUploadState with 0x08 added: ITR 0x0C, FFR 0x0E,
            // external 0x48 plus polarity, button 0x08.
            if (state0.videoMode == IntX.CC('i','c')) {sendReg(file,0xD4,(byte)(0x0C));}
            if (state0.videoMode == IntX.CC('f','c')) {sendReg(file,0xD4,(byte)(0x0E));}
            if (state0.videoMode == IntX.CC('x','s')) {sendReg(file,0xD4,(byte)(0x40 | state0.trigPolarity | 0x08));}
            if (state0.videoMode == IntX.CC('b','s')) {sendReg(file,0xD4,(byte)(0x08));}
            return 117;
        }
        return 0;
    }

    private void updateTempTrig(RaptorCondorState state0) throws SerialControlException {
        // Bit 0x02 of register 0 becomes tempTrip 1 or 0, matching the two lst_tempTrip entries.
        state0.tempTrip = (queryReg(0x0000) & 0x0002) != 0? 1 : 0;
    }

    @Override
    protected void setMuiConfiguration(CameraState state,boolean all) {
        RaptorCondorState state0 = (RaptorCondorState)state;
        super.setMuiConfiguration(state0,all);
    }

    @Override
    protected void setMuiConstraints(Object source,CameraState state) {
        RaptorCondorState state0 = (RaptorCondorState)state;
        if (source == ni_emGain || source == null) {
            // Labels gain above 3500 as "Warning!" and above 3000 as "Caution!"; for example, 3200
            // shows "Caution!". A null source means a full refresh.
            ni_emGain.setUnits(null,state0.emGain > 3500? "Warning!" : state0.emGain > 3000? "Caution!" : null);
        }
        super.setMuiConstraints(source,state0);
    }

    @Override
    protected void setStateConstraints(Object source,CameraState state) {
        RaptorCondorState state0 = (RaptorCondorState)state;
        // Splits binning into its low byte h and high byte v, each at least 1. For 0x0402, v = 4
        // and h = 2. An FVB setting gives h = 255, which sets the last flag.
        int h = Math.max(1,(state0.subsample & 0x00FF) >> 0);
        int v = Math.max(1,(state0.subsample & 0xFF00) >> 8);
        setStateConstraintsAoi(source,state0,v,h,h == 255);
        setStateConstraintsGate(source,state0);
        // Track tops and heights are constrained to multiples of TRACKMODHEIGHT.
        setStateConstraintsAois(source,state0,0,0,0,TRACKMODHEIGHT,TRACKMODHEIGHT,TRACKMODHEIGHT);
        // Counts enabled tracks. If none are enabled, track 0 is switched back on at top 0 with
        // depth 4, so the track list never ends up all disabled.
        int k = 0;
        for (int j = 0; j < state0.aoiFlags.length; ++j) {
            if (state0.aoiFlags[j] != 0) ++k;
        }
        // Keep at least one track enabled
        if (k == 0 && state0.aoiFlags.length > 0) {
            state0.aoiFlags[0] = 1;
            state0.aoiTops[0] = 0;
            state0.aoiHeights[0] = TRACKMODHEIGHT;
        }
        super.setStateConstraints(source,state0);
    }

    @Override
    protected void camInit(OutputStream file,boolean power) throws SerialControlException {
        // Runs the base initialisation, then camInitOwl640, in that order.
        RaptorCondorState state0 = (RaptorCondorState)state;
        super.camInit(file,power);
        camInitOwl640(file,power);
    }

    @Override
    protected void camDownloadID(CameraState state) throws SerialControlException {
        // Reads identity, factory data, FPGA versions and temperatures into the state. The factory
        // data read sits between the EPROM enable and disable calls.
        RaptorCondorState state0 = (RaptorCondorState)state;
        camDownloadPreclearOsprey(state0);
        camDownloadMicroVersionHawk(state0);

        sendEnableEprom(null);
        camDownloadFactoryDataFalconIII(state0);
        sendDisableExtComAndEprom(null);

        camDownloadFpgaVersionCondor(state0);
        camDownloadIntenseFpgaVersionCondor(state0);

        // Temperature read failures are caught and ignored so the rest of the ID download still
        // runs.
        try {
            updatePCBTempCondor(state0);
        } catch (SerialControlException ex) {}
        try {
            updateCCDTempCondor(state0);
        } catch (SerialControlException ex) {}
        sendEnableExtCom(null);

        updateTempTrig(state0);

        // tecState is reset to 0 here instead of being read back from register 0.
        state0.tecState = 0;

        // Caches register 0 as the base for later TEC and fan writes in camCommand and
        // camUploadState. Until this runs, those writes start from 0.
        fpgaCtrl = queryReg(0x0000);

        super.camDownloadID(state0);
    }

    @Override
    protected int camUploadState(OutputStream file,
                                  CameraState cstate,
                                  CameraState pstate) throws SerialControlException {
        // Compares each group of fields with the previous state and writes only the groups that
        // changed. A null previous state writes every group.
        RaptorCondorState state0 = (RaptorCondorState)cstate;
        RaptorCondorState state1 = (RaptorCondorState)pstate;
        if (state1 == null || state0.exposure != state1.exposure) {
            // Converts milliseconds to 10 MHz ticks in 5 bytes; for example, 10 ms becomes
            // 10/1000·1e7 = 100000.
            sendReg(file,0x00ED,5,LongX.round(state0.exposure/1e3*EXPCLK));
        }
        if (state1 == null || state0.videoMode != state1.videoMode
                           || state0.trigPolarity != state1.trigPolarity) {
            // Mode values are ITR 0x04, FFR 0x06, external 0x40 plus polarity (0 or 0x80, as read
            // back) and button 0x00. camDownloadState decodes these.
            if (state0.videoMode == IntX.CC('i','c')) {sendReg(file,0xD4,(byte)(0x04));}
            if (state0.videoMode == IntX.CC('f','c')) {sendReg(file,0xD4,(byte)(0x06));}
            if (state0.videoMode == IntX.CC('x','s')) {sendReg(file,0xD4,(byte)(0x40 | state0.trigPolarity));}
            if (state0.videoMode == IntX.CC('b','s')) {sendReg(file,0xD4,(byte)(0x00));}
        }
        if (state1 == null || state0.readoutMode != state1.readoutMode) {
            sendReg(file,0x00F7,(byte)state0.readoutMode);
        }
        // AOI registers are written only in mode 'a': width 0xB4, left 0xB6, height 0xB8 and top
        // 0xBA, two bytes each.
        if (state1 == null || state0.aoiMode != state1.aoiMode ||
           state0.aoiLeft != state1.aoiLeft || state0.aoiTop != state1.aoiTop ||
            state0.aoiWidth != state1.aoiWidth || state0.aoiHeight != state1.aoiHeight) {
            if (state0.aoiMode == 'a') {
                sendReg(file,0x00B4,2,state0.aoiWidth);
                sendReg(file,0x00B6,2,state0.aoiLeft);
                sendReg(file,0x00B8,2,state0.aoiHeight);
                sendReg(file,0x00BA,2,state0.aoiTop);
            }
        }
        if (state1 == null || state0.aoiMode != state1.aoiMode ||
            state0.subsample != state1.subsample) {
            if (state0.aoiMode == 'a')
            {
            // Registers hold the factor minus one. For 0x0402, 0xA1 gets 3 and 0xA2 gets 1; an FVB
            // low byte of 0xFF sends 0x80 to 0xA2.
            int h = (state0.subsample & 0x00FF) >> 0;
            sendReg(file,0x00A1,(byte)(((state0.subsample & 0xFF00) >> 8) - 1));
            // 0x80 selects full vertical binning
            sendReg(file,0x00A2,(byte)((state0.subsample & 0x00FF) == 0x00FF? 0x80 : h - 1));
            }
        }
        if (state1 == null || state0.tecState != state1.tecState ||
                              state0.fanControl != state1.fanControl ||
                              state0.tecSetpoint != state1.tecSetpoint) {
            // Starts from the fpgaCtrl read in camDownloadID, sets or clears TEC bit 0x01 and fan
            // bit 0x40, and leaves other low bits unchanged.
            int ctrl = fpgaCtrl;
            ctrl = state0.tecState == 0? (ctrl & 0xFE) : (ctrl | 0x0001);
            ctrl = state0.fanControl == 0? (ctrl & 0xBF) : (ctrl | 0x0040);
            sendReg(file,0x00,(byte)(ctrl));
            // Converts the setpoint to a 2-byte register value using the calibration values
            // dacCal0 and dacCal40 paired with 0.0 and 40.0. camDownloadState reverses this with
            // interpolateXtoY.
            sendReg(file,0x03,2,IntX.round(MathX.interpolateYtoX(state0.tecSetpoint,state0.dacCal0,state0.dacCal40,0.0,40.0)));
        }
        if (state1 == null || state0.emGain != state1.emGain) {
            // Gain goes to intensifier register 0x19 as two bytes.
            sendIntensifierReg(file,0x19,2,state0.emGain,false);
        }
        return super.camUploadState(file,state0,state1);
    }

    @Override
    protected void camDownloadState(CameraState state) throws SerialControlException {
        // Reads each setting back with the inverse of camUploadState's conversions, then lets the
        // base class read the rest.
        RaptorCondorState state0 = (RaptorCondorState)state;
        state0.exposure = queryReg(0x00ED,5)/EXPCLK*1e3;
        byte vmode = queryReg(0x00D4);
        // FFR (0x06) also has bit 0x04 set, so bit 0x02 must be tested before the ITR bit.
        // Otherwise FFR would read back as ITR.
        if ((vmode & 0x02) != 0) {state0.videoMode = IntX.CC('f','c');}
         else if ((vmode & 0x04) != 0) {state0.videoMode = IntX.CC('i','c');}
         else if ((vmode & 0x40) != 0) {state0.videoMode = IntX.CC('x','s');}
         else {state0.videoMode = IntX.CC('b','s');}
        // Keeps polarity as 0 or 0x80, ready to be ORed back into the external-trigger value on
        // upload.
        state0.trigPolarity = vmode & 0x80;
        state0.readoutMode = queryReg(0x00F7);
        queryReg(0x0087);
        // The mode is always set to single AOI on download.
        state0.aoiMode = 'a';
        state0.aoiWidth = (int)queryReg(0x00B4,2);
        state0.aoiLeft = (int)queryReg(0x00B6,2);
        state0.aoiHeight = (int)queryReg(0x00B8,2);
        state0.aoiTop = (int)queryReg(0x00BA,2);
        int h = queryReg(0x00A1) & 0x00FF;
        int v = queryReg(0x00A2) & 0x00FF;
        // Register values plus one go back into the high and low bytes. For example, 0xA1 = 3 and
        // 0xA2 = 1 give 0x0402, and 0xA2 = 0x80 gives FVB as 0xFF in the low byte.
        state0.subsample = v == 0x80? (0x00FF | (h + 1) << 8) : (v + 1) | (h + 1) << 8;
        byte err3 = queryReg(0x0000);
        // Register 0 holds TEC on (bit 0x01) and fan on (bit 0x40), the same bits camUploadState
        // writes.
        state0.tecState = (err3 & 0x0001) != 0? 1 : 0;
        state0.fanControl = (err3 & 0x0040) != 0? 1 : 0;
            // Masks to 16 bits so a signed value is read as an unsigned register code before
            // calibration.
            state0.tecSetpoint = MathX.interpolateXtoY(queryReg(0x0003,2) & 0xFFFF,state0.dacCal0,state0.dacCal40,0.0,40.0);
        state0.emGain = (int)queryIntensifierReg(0x19,2,false);
        super.camDownloadState(state0);
    }

    private void sendDisableExtCom(OutputStream out) throws SerialControlException {
    }

    private void sendEnableExtCom(OutputStream out) throws SerialControlException {
    }

    private void sendEnableEprom(OutputStream out) throws SerialControlException {
    }

    private void sendDisableEprom(OutputStream out) throws SerialControlException {
    }

    private void sendDisableExtComAndEprom(OutputStream out) throws SerialControlException {
    }

    @Override
    protected byte[] query_select(byte[] vlds,int nVlds,int timeout,boolean chksum) throws SerialControlException {
        // Packet I/O and system status use the *Osprey helpers, while register and intensifier
        // access use the *Condor helpers. Every base-class register call in this class is routed
        // through these overrides.
        return queryOsprey(vlds,nVlds,timeout,chksum);
    }
    @Override
    protected void send_select(OutputStream out,byte[] bbyte,int timeout,boolean chksum) throws SerialControlException {
        sendOsprey(out,bbyte,timeout,chksum);
    }
    @Override
    protected byte queryReg(int regnum) throws SerialControlException {
        return queryRegCondor(regnum);
    }
    @Override
    protected long queryReg(int regnum,int nbyte) throws SerialControlException {
        return queryRegCondor(regnum,nbyte);
    }
    protected byte[] queryReg(int regnum,int nbyte,byte[] bbyte) throws SerialControlException{
        return queryRegCondor(regnum,nbyte,bbyte);
    }
    @Override
    protected void sendReg(OutputStream out,int regnum,byte data) throws SerialControlException {
        sendRegCondor(out,regnum,data);
    }
    @Override
    protected void sendReg(OutputStream out,int regnum,int nbyte,long data) throws SerialControlException {
        sendRegCondor(out,regnum,nbyte,data);
    }
    /**
     * Intensifier registers take a separate path; vImg is passed through unchanged, and every call
     * in this class passes false.
     */
    protected long queryIntensifierReg(int regnum,int nbyte,boolean vImg) throws SerialControlException {
        return queryIntensifierCondor(regnum,nbyte,vImg);
    }
    protected void sendIntensifierReg(OutputStream out,int regnum,int nbyte,long data,boolean vImg) throws SerialControlException {
        sendIntensifierCondor(out,regnum,nbyte,data,vImg);
    }
    @Override
    protected byte querySysStatus() throws SerialControlException {
        return querySysStatusOsprey();
    }
    @Override
    protected void sendReg(OutputStream out,int reg,byte[] bytes) throws SerialControlException {
        sendRegCondor(out,reg,bytes);
    }
}
