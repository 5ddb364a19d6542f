/*
 * Builds a tabbed control panel for a camera that takes text commands over a serial channel, and
 * maps each camera setting between the panel's inputs, a DalsaFalconState and the camera. Each
 * input is bound to a state field when it is built. User edits arrive in muiAction, are copied
 * into the state by getMuiInput and clipped by setStateConstraints. camUploadState then sends only
 * the commands whose fields differ from the previous state. camDownloadState queries the camera
 * and refills the state, and setMuiInput pushes a state back into the inputs. setMuiDisable
 * enables each control from the connection status and the current modes, and most overrides end by
 * handing the same state to the superclass.
 */
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.GridBagConstraints;
import java.io.OutputStream;

class DalsaFalconControl extends DalsaClass1Control {
    /**
     * Tab container. Tabs are looked up by the names "Port" and "Gain" as plain strings, so
     * renaming a tab in addCard also means changing showAndTell and setMuiDisable.
     */
    MuiCard card;

    /**
     * Two-way flip shown below the tabs: false shows an empty panel, and true shows the Rate box
     * with sync frequency and exposure.
     */
    MuiFlip flp_panexp;

    MuiNumInput ni_gain;

    MuiListInput lst_videomode;

    MuiListInput lst_binning;

    MuiNumInput ni_digitaloffset;

    /**
     * Holds one of three codes built by IntX.CC from letter pairs. The same codes decide whether
     * exposure and sync frequency are editable, clipped, uploaded and queried.
     */
    MuiListInput lst_exposuremode;

    MuiNumInput ni_exposure;

    MuiNumInput ni_syncfreq;

    MuiListInput lst_mirror;

    MuiListInput lst_output;

    MuiListInput lst_bits;

    MuiListInput lst_trigger;

    MuiListInput lst_prnu;

    MuiListInput lst_fpn;

    /**
     * The AOI inputs hold positions and sizes in unbinned pixels. camUploadState divides them by
     * the binning factors before sending, and camDownloadState multiplies the reply back.
     */
    MuiNumInput ni_aoiTop;

    MuiNumInput ni_aoiWidth;

    MuiNumInput ni_aoiLeft;

    MuiNumInput ni_aoiHeight;

    MuiNumInput ni_prnutarget;

    MuiListInput lst_samplesize;

    MuiListInput lst_coefficientset;

    /**
     * Builds every input bound to a field of dalsaState and copies their values back into that
     * state. It then lays them out on tabs and, unless flags has the NOSHOWANDTELL bit, calls
     * showAndTell. The inputs must exist before the layout code runs, because that code reads the
     * fields.
     */
    public DalsaFalconControl(MuiInputee inputee, DalsaFalconState dalsaState, SerialControlParms parms, String titleString, String debugPrefix, SerialControl serialControl, int flags) {
        super(inputee, dalsaState, parms, titleString, debugPrefix, "", serialControl);
        MoiFrases frases = new MoiFrases(getClass());
        String idTip = "Identification, as reported by the camera.";
        String statusTip = "Status, as reported by the camera.";
        String seeManual = "See the Dalsa camera's manual for more information.";
        String adjustTip = "Adjustment of the camera's operating mode.";

        /* Controls.
        */
        
        // Selection drop-down controls.
        
        lst_mirror = new MuiListInput(this,new RefIntVar(dalsaState.mirror),frases,"Mirror Mode",MuiStyle.intWidth,true,0);
        // Each list gets all its items before fixVar is called. The item values are what
        // getMuiInput copies into the state and what camUploadState sends.
        lst_mirror.addItem(frases,"Disabled",0);
        lst_mirror.addItem(frases,"Enabled",1);
        lst_mirror.fixVar();
        lst_mirror.setTip(frases,adjustTip+"  "+seeManual);
        
        lst_output = new MuiListInput(this,new RefIntVar(dalsaState.output),frases,"Output Rate",MuiStyle.intWidth,true,0);
        // The rate is stored as listed. camUploadState sends it doubled, so 40 goes out as "sot
        // 80", and camDownloadState halves the reply.
        lst_output.addItem(frases,"40 MHz",40);
        lst_output.addItem(frases,"80 MHz",80);
        lst_output.fixVar();
        lst_output.setTip(frases,adjustTip+"  "+seeManual);
        
        // Gain accepts 0 to 4095 in steps of 1 and is sent as "ssg 0 <gain>".
        ni_gain = new MuiNumInput(this,frases,"System Gain",null,new RefIntVar(dalsaState.gain),new MoiConstraintLong(0L,4095L),new MoiStrLong(10),new MoiIncDecLong(1L),MuiStyle.intWidth,-732889088);
        ni_gain.setTip(frases,adjustTip+"  "+seeManual);
        
        lst_videomode = new MuiListInput(this,new RefIntVar(dalsaState.videomode),frases,"Video Mode",MuiStyle.intWidth,true,0);
        lst_videomode.addItem(frases,"Normal Video",0);
        // The stored value is sent unchanged with "svm", so choosing Diagonal Ramp sends "svm 6".
        lst_videomode.addItem(frases,"Horizontal Ramp",4);
        lst_videomode.addItem(frases,"Vertical Ramp",5);
        lst_videomode.addItem(frases,"Diagonal Ramp",6);
        lst_videomode.addItem(frases,"Pattern: FPN",7);
        lst_videomode.addItem(frases,"Pattern: PRNU",8);
        lst_videomode.fixVar();
        lst_videomode.setTip(frases,adjustTip+"  "+seeManual);
        
        // High byte: horizontal binning, low byte: vertical binning.
        lst_binning = new MuiListInput(this,new RefIntVar(dalsaState.binning),frases,"Binning",MuiStyle.intWidth,true,0);
        // Example: "2 × 1" is 0x0201, from which setStateConstraints and camUploadState take hbin
        // = 2 and vbin = 1.
        lst_binning.addItem(frases,"1 \u00d7 1",0x0101);
        lst_binning.addItem(frases,"1 \u00d7 2",0x0102);
        lst_binning.addItem(frases,"2 \u00d7 1",0x0201);
        lst_binning.addItem(frases,"2 \u00d7 2",0x0202);
        lst_binning.fixVar();
        lst_binning.setTip(frases,adjustTip+"  "+seeManual);
        
        ni_digitaloffset = new MuiNumInput(this,frases,"Digital Offset",null,new RefIntVar(dalsaState.digitaloffset),new MoiConstraintLong(0L,1023L),new MoiStrLong(10),new MoiIncDecLong(1L),MuiStyle.intWidth,-1069481984);
        ni_digitaloffset.setTip(frases,adjustTip+"  "+seeManual);
        
        lst_exposuremode = new MuiListInput(this,new RefIntVar(dalsaState.exposuremode),frases,"Exposure Mode",MuiStyle.intWidth,true,32);
        // camUploadState maps these codes to "sem 2", "sem 4" and "sem 6" in list order, and
        // camDownloadState maps the replies back.
        lst_exposuremode.addItem(frases,"Prog. Rate, Prog. Exp.",IntX.CC('p','p'));
        lst_exposuremode.addItem(frases,"Smart Ext. Rate & Exp.",IntX.CC('x','s'));
        lst_exposuremode.addItem(frases,"Ext. Sync, Prog. Exp.",IntX.CC('x','p'));
        lst_exposuremode.fixVar();
        lst_exposuremode.setTip(frases,adjustTip+"  "+seeManual);
        
        // Exposure is limited to 0.25 to 4194.303. It is sent multiplied by 1000 and rounded, so
        // 2.5 goes out as "set 2500".
        ni_exposure = new MuiNumInput(this,frases,"Exposure",null,new RefDblVar(dalsaState.exposure),new MoiConstraintDblFreq(0.25,4194.303),new MoiStrDblTime(102,3,MuiStyle.intWidth,7,2,2),new MoiIncDecDbl(1.0),MuiStyle.intWidth,-732889088);
        ni_exposure.setTip(frases,adjustTip+"  "+seeManual);
        
        // Sync frequency is limited to 0.095 to 102.354. In the programmed-exposure modes,
        // setStateConstraints also keeps its product with exposure at most 1000.
        ni_syncfreq = new MuiNumInput(this,frases,"Sync Freq",null,new RefDblVar(dalsaState.syncfreq),new MoiConstraintDblFreq(0.095,102.354),new MoiStrDblFreq(102,3,MuiStyle.intWidth,786435,262144,262144),new MoiIncDecDbl(1.0),MuiStyle.intWidth,-732889088);
        ni_syncfreq.setTip(frases,adjustTip+"  "+seeManual);
        
        lst_trigger = new MuiListInput(this,new RefIntVar(dalsaState.trigger),frases,"Triger",MuiStyle.intWidth,true,0);
        lst_trigger.addItem(frases,"CC1 Active High",IntX.CC('1','h'));
        lst_trigger.addItem(frases,"CC1 Active Low",IntX.CC('1','l'));
        lst_trigger.fixVar();
        lst_trigger.setTip(frases,adjustTip+"  "+seeManual);
        
        // Left runs from 0 to MAXWIDTH-MINWIDTH in MODWIDTH steps, so even the largest left leaves
        // room for a window MINWIDTH wide. Width runs from MINWIDTH to MAXWIDTH in the same steps,
        // and setStateConstraints clips the sum of the two to MAXWIDTH.
        ni_aoiLeft = new MuiNumInput(this,frases,"AOI Left",null,new RefIntVar(dalsaState.aoiLeft),new MoiConstraintLongMod(0L,dalsaState.MAXWIDTH-dalsaState.MINWIDTH,dalsaState.MODWIDTH),new MoiStrLong(10),new MoiIncDecLong(dalsaState.MODWIDTH),MuiStyle.intWidth,-1069481984);
        ni_aoiWidth = new MuiNumInput(this,frases,"AOI Width",null,new RefIntVar(dalsaState.aoiWidth),new MoiConstraintLongMod(dalsaState.MINWIDTH,dalsaState.MAXWIDTH,dalsaState.MODWIDTH),new MoiStrLong(10),new MoiIncDecLong(dalsaState.MODWIDTH),MuiStyle.intWidth,-1069481984);
        // Top and height follow the same scheme with the height limits and the MODHEIGHT step.
        ni_aoiTop = new MuiNumInput(this,frases,"AOI Top",null,new RefIntVar(dalsaState.aoiTop),new MoiConstraintLongMod(0L,dalsaState.MAXHEIGHT-dalsaState.MINHEIGHT,dalsaState.MODHEIGHT),new MoiStrLong(10),new MoiIncDecLong(dalsaState.MODHEIGHT),MuiStyle.intWidth,-1069481984);
        ni_aoiHeight = new MuiNumInput(this,frases,"AOI Height",null,new RefIntVar(dalsaState.aoiHeight),new MoiConstraintLongMod(dalsaState.MINHEIGHT,dalsaState.MAXHEIGHT,dalsaState.MODHEIGHT),new MoiStrLong(10),new MoiIncDecLong(dalsaState.MODHEIGHT),MuiStyle.intWidth,-1069481984);
        ni_aoiLeft.setTip(frases,adjustTip+"  "+seeManual);
        ni_aoiTop.setTip(frases,adjustTip+"  "+seeManual);
        ni_aoiWidth.setTip(frases,adjustTip+"  "+seeManual);
        ni_aoiHeight.setTip(frases,adjustTip+"  "+seeManual);

        lst_bits = new MuiListInput(this,new RefIntVar(dalsaState.bits),frases,"Output Mode",MuiStyle.intWidth,true,0);
        // These values are only compared. camUploadState sends "clm 2" for 520 and "clm 3" for
        // anything else, and camDownloadState maps reply 2 to 520 and every other reply to 522.
        lst_bits.addItem(frases,"8 Bits 2 Tap",520);
        lst_bits.addItem(frases,"10 Bits 2 Tap",522);
        lst_bits.fixVar();
        lst_bits.setTip(frases,adjustTip+"  "+seeManual);

        btn_loadEeprom[0] = new CameraControlPanel.CamLoadEepromButton(0,this,frases,"Restore User Settings",0,64);
        btn_saveEeprom[0] = new CameraControlPanel.CamSaveEepromButton(0,this,frases,"Write User Settings",0,64);
        btn_loadEeprom[0].setTip(frases,adjustTip+"  "+seeManual);
        btn_saveEeprom[0].setTip(frases,adjustTip+"  "+seeManual);
        on_saveEepromEnable = new MuiOnInput(this,new RefIntVar(0),-1,1,frases,"Unlock Saves",true,true,48);
        on_saveEepromEnable.setTip(frases,"A write-protect for the Save Data Area buttons, preventing unintentional modification of previously saved settings.");

        lst_prnu = new MuiListInput(this,new RefIntVar(dalsaState.prnu),frases,"FPN/PRNU Corrections",MuiStyle.intWidth,true,0);
        lst_prnu.addItem(frases,"Disabled",0);
        lst_prnu.addItem(frases,"Enabled",1);
        lst_prnu.fixVar();
        lst_prnu.setTip(frases,adjustTip+"  "+seeManual);

        lst_fpn = new MuiListInput(this,new RefIntVar(dalsaState.fpn),frases,"FPN Corrections",MuiStyle.intWidth,true,0);
        lst_fpn.addItem(frases,"Disabled",0);
        lst_fpn.addItem(frases,"Enabled",1);
        lst_fpn.fixVar();
        lst_fpn.setTip(frases,adjustTip+"  "+seeManual);

        lst_samplesize = new MuiListInput(this,new RefIntVar(dalsaState.samplesize),frases,"FPN/PRNU Calibration Sample",MuiStyle.intWidth,true,32);
        lst_samplesize.addItem(frases,"32 Lines",32);
        lst_samplesize.addItem(frases,"64 Lines",64);
        lst_samplesize.addItem(frases,"128 Lines",128);
        lst_samplesize.addItem(frases,"256 Lines",256);
        lst_samplesize.addItem(frases,"512 Lines",512);
        lst_samplesize.addItem(frases,"1024 Lines",1024);
        lst_samplesize.fixVar();
        lst_samplesize.setTip(frases,adjustTip+"  "+seeManual);

        // Only User Set (1) enables the calibration target, the sample size and both calibrate
        // buttons in setMuiDisable.
        lst_coefficientset = new MuiListInput(this,new RefIntVar(dalsaState.coefficientset),frases,"FPN/PRNU Coefficients",MuiStyle.intWidth,true,0);
        lst_coefficientset.addItem(frases,"Factory Set",0);
        lst_coefficientset.addItem(frases,"User Set",1);
        lst_coefficientset.fixVar();
        lst_coefficientset.setTip(frases,adjustTip+"  "+seeManual);
        
        // The target is limited to 256 to 1013 and is sent inside the "Calibrate PRNU" command,
        // for example "cpa 2 800".
        ni_prnutarget = new MuiNumInput(this,frases,"PRNU Calibration Target",null,new RefIntVar(dalsaState.prnutarget),new MoiConstraintLong(256L,1013L),new MoiStrLong(10),new MoiIncDecLong(1L),MuiStyle.intWidth,-1069481984);
        ni_prnutarget.setTip(frases,adjustTip+"  "+seeManual);
        
        // camCommand sends "ccf" for index 0 and "cpa 2 <target>" for index 1.
        btn_camCommand[0] = new CameraControlPanel.CamCommandButton(0,this,frases,"Calibrate FPN",0,32832);
        btn_camCommand[1] = new CameraControlPanel.CamCommandButton(1,this,frases,"Calibrate PRNU",0,32832);
        btn_camCommand[0].setTip(frases,adjustTip+"  "+seeManual);
        btn_camCommand[1].setTip(frases,adjustTip+"  "+seeManual);

        // Copies the inputs' current values back into dalsaState, so the state agrees with the
        // panel before anything is enabled or uploaded.
        getMuiInput(dalsaState,null);
        
        // Panels, tabs.
        
        MuiPanel pan_parms = new MuiPanel(new GridBagLayout());
        // Port tab: serial settings and logging controls from the superclass. The exposure box is
        // hidden only while this tab is showing.
        AwtX.gridBagAdd(pan_parms,0,-1,1,1,GridBagConstraints.EAST,pck_rs232parm);
        AwtX.gridBagAdd(pan_parms,0,-1,1,1,GridBagConstraints.EAST,lst_ctrlmode);
        AwtX.gridBagAdd(pan_parms,0,-1,1,1,GridBagConstraints.EAST,ni_timeout);
        AwtX.gridBagAdd(pan_parms,0,-1,1,1,GridBagConstraints.EAST,lst_logging,MuiStyle.getScaledVerticalInsets());
        AwtX.gridBagAdd(pan_parms,0,-1,1,1,GridBagConstraints.EAST,btn_exportCommands,MuiStyle.getScaledVerticalInsets(25));

        MuiPanel pan_gain = new MuiPanel(new GridBagLayout());
        AwtX.gridBagAdd(pan_gain,0,-1,1,1,1.0,0.0,GridBagConstraints.EAST,ni_gain);
        AwtX.gridBagAdd(pan_gain,0,-1,1,1,1.0,0.0,GridBagConstraints.EAST,GridBagConstraints.HORIZONTAL,ni_gain.getScrollPot(),new Insets(0,0,0,0));
        AwtX.gridBagAdd(pan_gain,0,-1,1,1,1.0,0.0,GridBagConstraints.EAST,ni_digitaloffset);
        
        MuiPanel pan_exposure = new MuiPanel(new GridBagLayout());
        AwtX.gridBagAdd(pan_exposure,0,-1,1,1,1.0,0.0,GridBagConstraints.EAST,ni_syncfreq);
        AwtX.gridBagAdd(pan_exposure,0,-1,1,1,1.0,0.0,GridBagConstraints.EAST,ni_exposure);
        AwtX.gridBagAdd(pan_exposure,0,-1,1,1,1.0,0.0,GridBagConstraints.EAST,GridBagConstraints.HORIZONTAL,ni_exposure.getScrollPot(),new Insets(0,0,0,0));
        
        MuiPanel pan_aoi = new MuiPanel(new GridBagLayout());
        AwtX.gridBagAdd(pan_aoi,0,-1,2,1,GridBagConstraints.EAST,ni_aoiLeft);
        AwtX.gridBagAdd(pan_aoi,0,-1,2,1,GridBagConstraints.EAST,ni_aoiTop);
        AwtX.gridBagAdd(pan_aoi,0,-1,2,1,GridBagConstraints.EAST,ni_aoiWidth);
        AwtX.gridBagAdd(pan_aoi,0,-1,2,1,GridBagConstraints.EAST,ni_aoiHeight);
        AwtX.gridBagAdd(pan_aoi,0,-1,2,1,GridBagConstraints.EAST,lst_binning);

        MuiPanel pan_modes = new MuiPanel(new GridBagLayout());
        AwtX.gridBagAdd(pan_modes,0,-1,1,1,GridBagConstraints.EAST,lst_exposuremode);
        AwtX.gridBagAdd(pan_modes,0,-1,1,1,GridBagConstraints.EAST,lst_videomode);
        AwtX.gridBagAdd(pan_modes,0,-1,1,1,GridBagConstraints.EAST,lst_mirror);
        AwtX.gridBagAdd(pan_modes,0,-1,1,1,GridBagConstraints.EAST,lst_output);
        AwtX.gridBagAdd(pan_modes,0,-1,1,1,GridBagConstraints.EAST,lst_bits);

        MuiPanel pan_process = new MuiPanel(new GridBagLayout());
        AwtX.gridBagAdd(pan_process,0,-1,1,1,GridBagConstraints.EAST,lst_prnu);
        AwtX.gridBagAdd(pan_process,0,-1,1,1,GridBagConstraints.EAST,lst_coefficientset);
        AwtX.gridBagAdd(pan_process,0,-1,1,1,GridBagConstraints.EAST,ni_prnutarget);
        AwtX.gridBagAdd(pan_process,0,-1,1,1,GridBagConstraints.EAST,lst_samplesize);
        AwtX.gridBagAdd(pan_process,0,-1,1,1,GridBagConstraints.EAST,GridBagConstraints.HORIZONTAL,btn_camCommand[0],MuiStyle.getScaledVerticalInsets(50));
        AwtX.gridBagAdd(pan_process,0,-1,1,1,GridBagConstraints.EAST,GridBagConstraints.HORIZONTAL,btn_camCommand[1],MuiStyle.getScaledVerticalInsets(50));        
        
        MuiPanel pan_processAux = new MuiPanel(new GridBagLayout());

        MuiPanel pan_voltages = new MuiPanel(new GridBagLayout());
        AwtX.gridBagAdd(pan_voltages,0,-1,1,1,GridBagConstraints.EAST,txt_temp);
        AwtX.gridBagAdd(pan_voltages,0,-1,1,1,GridBagConstraints.EAST,txt_v1r2);
        AwtX.gridBagAdd(pan_voltages,0,-1,1,1,GridBagConstraints.EAST,txt_v2r5);
        AwtX.gridBagAdd(pan_voltages,0,-1,1,1,GridBagConstraints.EAST,txt_v3r3);

        MuiPanel pan_stats = new MuiPanel(new GridBagLayout());
        AwtX.gridBagAdd(pan_stats,0,-1,1,1,GridBagConstraints.EAST,btn_camUpdateID,MuiStyle.getScaledVerticalInsets(75));
        // The save and load buttons are added only when the superclass created them.
        if (btn_save != null) AwtX.gridBagAdd(pan_stats,0,-1,1,1,GridBagConstraints.EAST,GridBagConstraints.HORIZONTAL,btn_save);
        if (btn_load != null) AwtX.gridBagAdd(pan_stats,0,-1,1,1,GridBagConstraints.EAST,GridBagConstraints.HORIZONTAL,btn_load);

        MuiPanel pan_eeprom = new MuiPanel(new GridBagLayout());
        AwtX.gridBagAdd(pan_eeprom,0,-1,2,1,GridBagConstraints.EAST,GridBagConstraints.HORIZONTAL,btn_loadEeprom[0]);
        AwtX.gridBagAdd(pan_eeprom,0,-1,2,1,GridBagConstraints.EAST,GridBagConstraints.HORIZONTAL,btn_saveEeprom[0]);
        AwtX.gridBagAdd(pan_eeprom,0,-1,2,1,GridBagConstraints.WEST,GridBagConstraints.HORIZONTAL,on_saveEepromEnable,MuiStyle.getScaledVerticalInsets());
        AwtX.gridBagAdd(pan_eeprom,0,-1,2,1,GridBagConstraints.EAST,GridBagConstraints.HORIZONTAL,btn_camPresets[0],MuiStyle.getScaledVerticalInsets(100));

        MuiPanel pan_info = new MuiPanel(new GridBagLayout());
        AwtX.gridBagAdd(pan_info,0,-1,1,1,GridBagConstraints.EAST,txt_model);
        AwtX.gridBagAdd(pan_info,0,-1,1,1,GridBagConstraints.EAST,txt_serial);
        AwtX.gridBagAdd(pan_info,0,-1,1,1,GridBagConstraints.EAST,txt_cameraversion);
        AwtX.gridBagAdd(pan_info,0,-1,1,1,GridBagConstraints.EAST,txt_activeloadversion);

        // harvestCameraSettings walks the card indexes in this order, starting at 1.
        card = new MuiCard(this,589824);
        card.addCard(frases,"Port","CamPort",pan_parms,"Communication");
        card.addCard(frases,"Gain","CamGain",pan_gain,"Gain");
        card.addCard(frases,"Mode","CamMode",pan_modes,"Timing & Mode");
        card.addCard(frases,"EEPROM","CamEEPROM",pan_eeprom,"EEPROM");
        card.addCard(frases,"AOI","CamAOI",pan_aoi,"Area of Interest");
        card.addCard(frases,"Proc.","CamProc",new MuiBorderPanel(pan_process,null,null,null,pan_processAux),"Processing");
        card.addCard(frases,"Stats","CamStats",new MuiBorderPanel(null,null,new MuiScrollPanel(pan_voltages,0,3),null,pan_stats),"Statistics");
        card.addCard(frases,"Info","CamInfo",pan_info,"Information");
        
        flp_panexp = new MuiFlip();
        flp_panexp.addFlip(false,new MuiPanel()); // empty placeholder
        // Only the true side holds controls. setMuiDisable shows it whenever the current tab is
        // not Port, and showAndTell shows it when it leaves Port.
        flp_panexp.addFlip(true,new MuiBox1(frases,"Rate",pan_exposure,3407872,0.5));

        swingSetLayout(new BorderLayout());
        swingAdd(BorderLayout.NORTH,card);
        swingAdd(BorderLayout.CENTER,flp_panexp);
        swingAdd(BorderLayout.SOUTH,new MuiBox1(pan_status,3407872));
        
        // Callers that pass NOSHOWANDTELL get a built panel without the serial channel being
        // opened. They can call showAndTell later.
        if ((flags&NOSHOWANDTELL) == 0) showAndTell();
    }
    
    /**
     * Sets enablement from the current state and opens the serial channel. If the channel is then
     * open or offline while the Port tab is showing, it moves to the Gain tab and shows the
     * exposure box. An IllegalArgumentException from the card lookup is ignored, and the tab stays
     * as it was.
     */
    public void showAndTell ()
    {
        setMuiDisable(state);
        rs232open(true);
        
        // Once the channel is usable, leave the port tab for the gain tab.
        try
        {
            if (isChannelOpenOrOffline() && card.getCurrentCardName().equals("Port"))
            {
                card.setCard("Gain");
                flp_panexp.setFlip(true);
            }
        }
        catch (IllegalArgumentException iae) { }
    }

    @Override
    protected void harvestCameraSettings (RefString rs, Object[] params)
    {
        // The Unlock Saves toggle is the one component passed to snapSettings as an exception.
        Component[] exceptions = {on_saveEepromEnable};
        snapSettings(rs,params,flp_panexp,exceptions);
        
        try
        {
            // The loop has no bound. It ends only when getCardComponent throws
            // IllegalArgumentException for an index past the last card.
            for (int ic=1;;ic++) snapSettings(rs,params,card.getCardComponent(ic),exceptions);
        }
        catch (IllegalArgumentException iae)
        {
            // past the last card
        }
    }

    @Override
    protected void setMuiDisable (CameraState state_)
    {
        DalsaFalconState state = (DalsaFalconState)state_;
        
        // isConnected is true when the channel is open or offline, and it gates every control
        // below.
        boolean isConnected = isChannelOpenOrOffline(), isOpen = isChannelOpen();
        
        // The calibration controls also need the coefficient set to be User Set (greater than 0).
        btn_camCommand[0].setActive(isConnected && state.coefficientset > 0,0);
        btn_camCommand[1].setActive(isConnected && state.coefficientset > 0,0);
        lst_samplesize.setActive(isConnected && state.coefficientset > 0,0);
        ni_prnutarget.setActive(isConnected && state.coefficientset > 0,0);
        lst_coefficientset.setActive(isConnected,0);
        ni_aoiTop.setActive(isConnected,0);
        ni_aoiWidth.setActive(isConnected,0);
        ni_aoiLeft.setActive(isConnected,0);
        ni_aoiHeight.setActive(isConnected,0);
        lst_output.setActive(isConnected,0);
        lst_bits.setActive(isConnected,0);
        lst_trigger.setActive(isConnected,0);
        lst_mirror.setActive(isConnected,0);
        // These gates match camUploadState: sync frequency is sent only in the 'pp' mode, and
        // exposure only in 'pp' or 'xp'.
        ni_syncfreq.setActive(isConnected && state.exposuremode == IntX.CC('p','p'),0);
        ni_exposure.setActive(isConnected && (state.exposuremode == IntX.CC('p','p') || state.exposuremode == IntX.CC('x','p')),0);
        lst_exposuremode.setActive(isConnected,0);
        ni_digitaloffset.setActive(isConnected,0);
        lst_binning.setActive(isConnected,0);
        ni_gain.setActive(isConnected,0);
        lst_prnu.setActive(isConnected,0);
        lst_fpn.setActive(isConnected,0);
        lst_videomode.setActive(isConnected,0);
        
        try
        {
            // The flip follows the tab: any tab but Port shows the exposure box. A failed lookup
            // leaves the flip as it was.
            boolean showExpo = !card.getCurrentCardName().equals("Port");
            flp_panexp.setFlip(showExpo);
        }
        catch (IllegalArgumentException iae)
        {
        }

        super.setMuiDisable(state);
    }

    @Override
    protected void getMuiInput (CameraState state_, Object source)
    {
        DalsaFalconState state = (DalsaFalconState)state_;
        
        // The null check lets this method run before the inputs exist. In that case only the
        // superclass part runs.
        if (ni_gain != null)
        {
            // Numeric inputs hold RefInt or RefDbl variables and are cast to match, while list
            // inputs return ints directly.
            state.gain = ((RefInt)ni_gain.getTheVar()).get();
            state.samplesize = lst_samplesize.getTheVar().get();
            state.coefficientset = lst_coefficientset.getTheVar().get();
            state.prnu = lst_prnu.getTheVar().get();
            state.fpn = lst_fpn.getTheVar().get();
            state.videomode = lst_videomode.getTheVar().get();
            state.binning = lst_binning.getTheVar().get();
            state.exposuremode = lst_exposuremode.getTheVar().get();
            state.mirror = lst_mirror.getTheVar().get();
            state.output = lst_output.getTheVar().get();
            state.bits = lst_bits.getTheVar().get();
            state.trigger = lst_trigger.getTheVar().get();
            state.digitaloffset = ((RefInt)ni_digitaloffset.getTheVar()).get();
            state.prnutarget = ((RefInt)ni_prnutarget.getTheVar()).get();
            state.exposure = ((RefDbl)ni_exposure.getTheVar()).get();
            state.syncfreq = ((RefDbl)ni_syncfreq.getTheVar()).get();
            state.aoiLeft = ((RefInt)ni_aoiLeft.getTheVar()).get();
            state.aoiWidth = ((RefInt)ni_aoiWidth.getTheVar()).get();
            state.aoiTop = ((RefInt)ni_aoiTop.getTheVar()).get();
            state.aoiHeight = ((RefInt)ni_aoiHeight.getTheVar()).get();
        }
        
        super.getMuiInput(state_,source);
    }

    @Override
    protected void setMuiInput (CameraState state_)
    {
        DalsaFalconState state = (DalsaFalconState)state_;
        
        // The AOI inputs receive a fresh RefIntVar, while the other inputs take the plain value.
        ni_aoiTop.updateVar(new RefIntVar(state.aoiTop));
        ni_aoiWidth.updateVar(new RefIntVar(state.aoiWidth));
        ni_aoiLeft.updateVar(new RefIntVar(state.aoiLeft));
        ni_aoiHeight.updateVar(new RefIntVar(state.aoiHeight));
        ni_gain.updateVar(state.gain);
        lst_samplesize.updateVar(state.samplesize);
        ni_prnutarget.updateVar(state.prnutarget);
        lst_coefficientset.updateVar(state.coefficientset);
        lst_prnu.updateVar(state.prnu);
        lst_fpn.updateVar(state.fpn);
        lst_videomode.updateVar(state.videomode);
        lst_binning.updateVar(state.binning);
        ni_digitaloffset.updateVar(state.digitaloffset);
        lst_exposuremode.updateVar(state.exposuremode);
        ni_exposure.updateVar(state.exposure);
        ni_syncfreq.updateVar(state.syncfreq);
        lst_mirror.updateVar(state.mirror);
        lst_output.updateVar(state.output);
        lst_bits.updateVar(state.bits);
        lst_trigger.updateVar(state.trigger);
        
        super.setMuiInput(state_);
    }
    
    @Override
    protected void setMuiConstraints (Object source, CameraState state)
    {
        // The cast throws ClassCastException if the state is not a DalsaFalconState, and otherwise
        // only delegates.
        super.setMuiConstraints(source,(DalsaFalconState)state);
    }
    
    /**
     * Clips the state after an edit. source is the input that changed, or null to apply every
     * rule.
     */
    @Override
    protected void setStateConstraints (Object source, CameraState state_)
    {
        DalsaFalconState state = (DalsaFalconState)state_;
        
        // Exposure, rates.
        if (state.exposuremode == IntX.CC('p','p') || state.exposuremode == IntX.CC('x','p'))
        {
            // These rules apply only in the modes with programmed exposure. The edited value wins
            // and the other is clipped so that syncfreq times exposure stays at most 1000.
            // Example: exposure 20 caps syncfreq at 50. With source null both clips run, sync
            // frequency first.
            if (source == null || source.equals(ni_exposure) || source.equals(lst_exposuremode))
            // clip the sync frequency, if necessary
            state.syncfreq = Math.min(state.syncfreq,1000.0/state.exposure);
            
            // After a mode change both clips run. Exposure 25 with sync 60 first brings sync down
            // to 1000/25 = 40, and the exposure clip then leaves exposure at 25.
            if (source == null || source.equals(ni_syncfreq) || source.equals(lst_exposuremode))
            // clip the exposure time, if necessary
            state.exposure = Math.min(state.exposure,1000.0/state.syncfreq);
        }
        
        // Prevent AOI outside of the existing picture.
        
        final int vbin = (state.binning&0x00ff)>>0;
        // With binning 0x0201, hbin is 2 and vbin is 1. A zero byte in either half would divide by
        // zero in the snap below.
        final int hbin = (state.binning&0xff00)>>8;
        int pass;
        // Pass 0 applies only the rule tied to the edited input. Pass 1 applies all four rules,
        // because the binning snap at the end of pass 0 can enlarge a size past the limit.
        for (pass=0; pass<2; pass++)
        {
            // If MAXHEIGHT were 1024, editing top to 1000 with height 100 shrinks height to 24.
            // Editing height to 100 with top at 1000 instead moves top to 924.
            if (source == ni_aoiTop || pass > 0)
            {
                if (state.aoiTop+state.aoiHeight > state.MAXHEIGHT)
                state.aoiHeight = state.MAXHEIGHT-state.aoiTop;
            }
            
            if (source == ni_aoiHeight || pass > 0)
            {
                if (state.aoiTop+state.aoiHeight > state.MAXHEIGHT)
                state.aoiTop = state.MAXHEIGHT-state.aoiHeight;
            }
            
            if (source == ni_aoiLeft || pass > 0)
            {
                if (state.aoiLeft+state.aoiWidth > state.MAXWIDTH)
                state.aoiWidth = state.MAXWIDTH-state.aoiLeft;
            }
            
            if (source == ni_aoiWidth || pass > 0)
            {
                if (state.aoiLeft+state.aoiWidth > state.MAXWIDTH)
                state.aoiLeft = state.MAXWIDTH-state.aoiWidth;
            }
            
            // Prevent AOI from not fitting onto the configured binning.
            
            state.aoiWidth = Math.max(hbin,state.aoiWidth/hbin*hbin);
            state.aoiHeight = Math.max(vbin,state.aoiHeight/vbin*vbin);
        }
        
        super.setStateConstraints(source,state);
    }
    
    @Override
    protected int camEeprom (OutputStream ostream, CameraState state, int which, int options) throws SerialControlException
    {
        // 'l' restores the user settings with "rus" and 's' writes them with "wus". Both pass 5000
        // as the third argument, where most uploads pass 0.
        if (which == 'l') send(ostream,"rus",5000);
        if (which == 's') send(ostream,"wus",5000);
        super.camEeprom(ostream,this.state,which,options);
        return 0;
    }

    @Override
    protected int camCommand (OutputStream ostream, CameraState state_, int which) throws SerialControlException
    {
        DalsaFalconState state = (DalsaFalconState)state_;
        
        // Index 0 runs FPN calibration. Index 1 runs PRNU calibration toward the state's target,
        // so target 800 sends "cpa 2 800".
        if (which == 0) send(ostream,"ccf",10000);
        if (which == 1) send(ostream,"cpa 2 "+Integer.toString(state.prnutarget),10000);

        super.camCommand(ostream,state,which);
        // Returns 100 for every index, whatever the superclass returned.
        return 100;
    }

    @Override
    protected int camUploadState (OutputStream ostream, CameraState state_, CameraState prevState_) throws SerialControlException
    {
        DalsaFalconState state = (DalsaFalconState)state_;
        DalsaFalconState prevState = (DalsaFalconState)prevState_;
        
        // A null prevState means a full upload. Otherwise each command is sent only when one of
        // its fields differs from prevState.
        if (prevState == null || state.gain != prevState.gain)
        send(ostream,"ssg 0 "+Integer.toString(state.gain),0);
        
        if (prevState == null || state.videomode != prevState.videomode)
        send(ostream,"svm "+Integer.toString(state.videomode),0);
        
        // Binning and the AOI are sent as one group, because the window is given in binned units
        // and a binning change alters every coordinate.
        if (prevState == null || state.binning != prevState.binning || state.aoiLeft != prevState.aoiLeft || state.aoiTop != prevState.aoiTop || state.aoiWidth != prevState.aoiWidth || state.aoiHeight != prevState.aoiHeight)
        {
            final int vbin = (state.binning&0x00ff)>>0;
            final int hbin = (state.binning&0xff00)>>8;
            // The bin factors are sent before the window, which has already been divided by these
            // new factors.
            send(ostream,"sbh "+Integer.toString(hbin),5000);
            send(ostream,"sbv "+Integer.toString(vbin),5000);
            // Example: left 4, width 10 and hbin 2 give 2 and (4+10)/2-1 = 6. Top 0, height 8 and
            // vbin 1 give 0 and 7, so "wse 0 1 2 0 6 7" is sent. The right and bottom values are
            // inclusive.
            send(ostream,"wse 0 1"
            +" "+Integer.toString(state.aoiLeft/hbin)
            +" "+Integer.toString(state.aoiTop/vbin)
            +" "+Integer.toString((state.aoiLeft+state.aoiWidth)/hbin-1)
            +" "+Integer.toString((state.aoiTop+state.aoiHeight)/vbin-1),
            5000);
        }
        
        if (prevState == null || state.digitaloffset != prevState.digitaloffset)
        send(ostream,"sdo 0 "+Integer.toString(state.digitaloffset),0);
        
        if (prevState == null || state.exposuremode != prevState.exposuremode)
        {
            // An exposure mode other than these three codes sends no sem command.
            if (state.exposuremode == IntX.CC('p','p')) send(ostream,"sem 2",0);
            else if (state.exposuremode == IntX.CC('x','s')) send(ostream,"sem 4",0);
            else if (state.exposuremode == IntX.CC('x','p')) send(ostream,"sem 6",0);
        }
        
        // This group is also resent on a mode change, because set and ssf go out only in the modes
        // that use them. In 'xs' neither is sent.
        if (prevState == null || state.exposuremode != prevState.exposuremode || state.exposure != prevState.exposure || state.syncfreq != prevState.syncfreq)
        {
            if (state.exposuremode == IntX.CC('p','p') || state.exposuremode == IntX.CC('x','p'))
            send(ostream,"set "+Integer.toString(IntX.round(state.exposure*1000.0)),0);
            if (state.exposuremode == IntX.CC('p','p'))
            send(ostream,"ssf "+MuiPeer.doubleToFF(state.syncfreq,2),0);
        }
        
        if (prevState == null || state.mirror != prevState.mirror)
        send(ostream,"smm "+Integer.toString(state.mirror),0);
        
        // The stored MHz figure is doubled, so 80 is sent as "sot 160".
        if (prevState == null || state.output != prevState.output)
        send(ostream,"sot "+Integer.toString(state.output*2),0);
        
        if (prevState == null || state.bits != prevState.bits)
        {
            // 520 selects configuration "2", and any other value selects "3".
            String cfg = state.bits == 520 ? "2" : "3";
            send(ostream,"clm "+cfg,0);
        }
        
        // A change to either the PRNU field or the FPN field triggers the epc command.
        if (prevState == null || state.prnu != prevState.prnu || state.fpn != prevState.fpn)
        send(ostream,"epc "+Integer.toString(state.prnu)+" "+Integer.toString(state.prnu),5000);

        if (prevState == null || state.samplesize != prevState.samplesize)
        send(ostream,"css "+Integer.toString(state.samplesize),0);
        
        if (prevState == null || state.coefficientset != prevState.coefficientset)
        send(ostream,"csn "+Integer.toString(state.coefficientset),5000);
        
        // The superclass result is returned, unlike camEeprom and camCommand, which return fixed
        // values.
        return super.camUploadState(ostream,state,prevState);
    }
    
    @Override
    protected void camDownloadID (CameraState state_) throws SerialControlException
    {
        // Casts the state and then only delegates to the superclass.
        DalsaFalconState state = (DalsaFalconState)state_;
        super.camDownloadID(state);
    }
    
    @Override
    protected void camDownloadState (CameraState state_) throws SerialControlException
    {
        DalsaFalconState state = (DalsaFalconState)state_;
        
        state.digitaloffset = queryInt("get sdo 0");
        
        final int vbin = queryInt("get sbv");
        final int hbin = queryInt("get sbh");
        // Binning is read before the window so that the binned window reply can be scaled back.
        // hbin 2 and vbin 1 give 0x0201.
        state.binning = (hbin<<8)|(vbin<<0);
        
        int v1 = queryInt("get sem");
        // A sem reply other than 2, 4 or 6 leaves exposuremode as it was, and the two queries
        // below then follow that older mode.
        if (v1 == 2) state.exposuremode = IntX.CC('p','p');
        else if (v1 == 4) state.exposuremode = IntX.CC('x','s');
        else if (v1 == 6) state.exposuremode = IntX.CC('x','p');
        
        // The reply is divided by 1000, the reverse of the upload, so 2500 becomes 2.5. In 'xs'
        // mode exposure keeps its earlier value.
        if (state.exposuremode == IntX.CC('p','p') || state.exposuremode == IntX.CC('x','p')) state.exposure = queryFlt("get set")/1000.0;
        
        if (state.exposuremode == IntX.CC('p','p')) state.syncfreq = queryFlt("get ssf");
        
        state.mirror = queryInt("get smm");
        
        // Halving undoes the doubling in camUploadState, so reply 160 gives 80.
        state.output = queryInt("get sot")/2;
        
        state.gain = queryInt("get ssg 0");
        
        state.videomode = queryInt("get svm");
        
        // The reply holds left, top, right and bottom in binned units. With hbin 2, {2,0,6,7}
        // gives left 4 and width (6-2+1)*2 = 10, which undoes the upload example.
        int[] vs = queryInt("get wse 0 1",4);
        state.aoiLeft = vs[0]*hbin;
        state.aoiTop = vs[1]*vbin;
        state.aoiWidth = (vs[2]-vs[0]+1)*hbin;
        state.aoiHeight = (vs[3]-vs[1]+1)*vbin;
        
        v1 = queryInt("get clm");
        state.bits = v1 == 2 ? 520 : 522;
        
        // The first number of the epc reply goes to fpn and the second to prnu.
        int[] vs1 = queryInt("get epc",2);
        state.fpn = vs1[0];
        state.prnu = vs1[1];
        
        state.samplesize = queryInt("get css");
        
        state.coefficientset = queryInt("get csn");
        
        super.camDownloadState(state);
    }
    
    @Override
    protected boolean camUploadDataStream (byte[] dataStream) throws SerialControlException
    {
        // Delegates to the overload with 5000 as the second argument.
        return camUploadDataStream(dataStream,5000);
    }
    
    @Override
    public void muiAction (Object source, Object detail, Object eventMeta)
    {
        // A tab change only re-runs setMuiDisable, which also updates the exposure flip, and it
        // returns without further handling.
        if (source == card)
        {
            setMuiDisable(state);
            return;
        }
        
        // Edits from an input are copied into the state before muiAction1 handles the event.
        if (source instanceof MuiInput) getMuiInput(source);
        
        super.muiAction1(source,detail);
    }    
}
