/*
 * Drives a serially connected camera from a Swing form. The constructor builds inputs bound to the
 * camera state object, groups them into tabs, and uses the isFalcon and isKite flags taken from
 * the model string to pick frame limits, subsample choices and unit conversions. User edits go
 * through muiAction to getMuiInput and setStateConstraints, which keep the AOI inside the frame
 * and above the subsample factors. camUploadState writes only the register groups whose fields
 * changed, while camDownloadState and camDownloadID read registers back into the state.
 * Single-register writes and reads go through send and query, which frame packets as 'S', command,
 * length, payload, 'P' and retry up to state.retries times; send1 and query1 share the rs232
 * receive queue, clearing it before each transmit and waiting up to state.timeout ms for a reply
 * ending in 'P'.
 */
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Each widget is bound to one state field. getMuiInput copies widget values into the state and
 * setMuiInput copies them back. A new setting therefore has to be added to the constructor, both
 * of those methods, setMuiDisable, camUploadState and camDownloadState.
 */
class RaptorFalcon285Control extends CameraControlRS232
{
    /**
     * Tab set holding the Port, Gain, Trigger, AOI, Misc and Info panels. Its current tab name
     * decides whether flp_panexp shows the exposure box.
     */
    MuiCard card;
    MuiTextInput txt_microVersion, txt_fpgaVersion, txt_serial;
    MuiNumInput ni_pcbTemp, ni_ccdTemp;
    MuiListInput lst_videoMode;
    MuiNumInput ni_exposure, ni_gain;
    MuiListInput lst_testPattern, lst_tec;
    MuiNumInput ni_aoiTop, ni_aoiWidth, ni_aoiLeft, ni_aoiHeight;
    MuiListInput lst_subsample, lst_trigPolarity;
    MuiFlip flp_panexp;
    MuiOnInput on_antiBloom;
    MuiButton btn_maxaoi;
    /**
     * Both flags are set once in the constructor by case-insensitive substring tests on the model
     * string, and both can be true at once. When neither is true, camUploadState sends 0 for
     * exposure and antiBloom, and camDownloadState leaves exposure and antiBloom unchanged.
     */
    boolean isFalcon=false;
    boolean isKite=false;
            
    public RaptorFalcon285Control(MuiInputee theInputee, RaptorFalcon285State theState, SerialControlParms theSerialParms, String theDefaultChannel, String model, 
            SerialControl theSerialControl, String sprops, int flags)
    {
        // Arguments are handed on in a different order from this constructor's own signature: the
        // channel name comes before the serial parameters.
        super(theInputee, theState, theDefaultChannel, theSerialParms, 190, "NoActivity", theSerialControl);
        
        // The caller's serial settings are overwritten in place with 115200 baud, 8 bits and flow
        // 0 before they are pushed into pck_rs232parm, so whatever the caller set in these fields
        // is discarded.
        theSerialParms.baud=115200; theSerialParms.bits=8; theSerialParms.parity=110;
        theSerialParms.stopbits=10; theSerialParms.flow=0;
        pck_rs232parm.setParms(theSerialParms);

        // setRGB with scansize 16 reads 16×15 = 240 entries from RaptorIcon, so the table must
        // hold at least that many.
        BufferedImage bi=new BufferedImage(16, 15, BufferedImage.TYPE_INT_RGB);
        bi.setRGB(0, 0, 16, 15, RaptorIcon, 0, 16);
        pan_status=new CameraControlPanel.ActivityCanvas(CameraControlPanel.ActivityCanvas.GENERICCAMERA);
        pan_status.setCameraStyle(bi, new Dimension(16, 15), Color.white);
        
        // toUpperCase makes the test case-insensitive. A null model throws NullPointerException
        // here.
        isFalcon=model.toUpperCase().indexOf("FALCON")>=0;
        isKite=model.toUpperCase().indexOf("KITE")>=0;

        // The frame limits must be set before the AOI inputs below are built, because their
        // MoiConstraintLong ranges are computed once from MAXWIDTH and MAXHEIGHT. With neither
        // flag set, the state's own limits stay.
        if (isFalcon)
        {
            theState.MAXWIDTH=1004;
            theState.MAXHEIGHT=1002;
        }
        if (isKite)
        {
            theState.MAXWIDTH=658;
            theState.MAXHEIGHT=496;
        }

        MoiFrases theFrases=new MoiFrases(this.getClass());
        String tipId="Identification, as reported by the camera.", 
               tipStatus="Status, as reported by the camera.",
               tipRaptor="See the Raptor Photonics camera's manual for more information.";
        String tipMode="Adjustment of the camera's operating mode.";

        // The info fields only display what camDownloadID reads. setMuiDisable always passes false
        // to their setActive, and getMuiInput never copies them back.
        txt_microVersion=new MuiTextInput(this, theFrases, "Micro Version", new RefStringVar(theState.microVersion), MuiStyle1.intWidth, false, 3);
        txt_fpgaVersion=new MuiTextInput(this, theFrases, "FPGA Version", new RefStringVar(theState.fpgaVersion), MuiStyle1.intWidth, false, 3);
        txt_serial=new MuiTextInput(this, theFrases, "Serial #",new RefStringVar(theState.serial), MuiStyle1.intWidth, false, 3);
        ni_pcbTemp=new MuiNumInput(this, theFrases, "PCB Temperature", null, new RefDblVar(theState.pcbTemp), null, new MoiStrDblTemp(1, MuiStyle1.intWidth, 1), null, MuiStyle1.intWidth, false, 3);
        ni_ccdTemp=new MuiNumInput(this, theFrases, "CCD Temperature", null, new RefDblVar(theState.ccdTemp), null, new MoiStrDblTemp(1, MuiStyle1.intWidth, 1), null, MuiStyle1.intWidth, false, 3);

        txt_microVersion.setTip(theFrases, tipId+"  "+tipRaptor);
        txt_fpgaVersion.setTip(theFrases, tipId+"  "+tipRaptor);
        txt_serial.setTip(theFrases, tipId+"  "+tipRaptor);
        ni_pcbTemp.setTip(theFrases, tipId+"  "+tipRaptor);
        ni_ccdTemp.setTip(theFrases, tipId+"  "+tipRaptor);
                
        // These item values are also compared in setMuiDisable, encoded in camUploadState and
        // rebuilt by camDownloadState from registers 0xF2 and 0xEA. Changing one means changing
        // all of those places.
        lst_videoMode=new MuiListInput(this, new RefIntVar(theState.videoMode), theFrases, "Readout Mode", MuiStyle1.intWidth, true, 0);
        lst_videoMode.addItem(theFrases, "Live", 0x63);
        lst_videoMode.addItem(theFrases, "Ext. Triggered", IntX.CC('x','s'));
        lst_videoMode.addItem(theFrases, "Btn. Triggered", IntX.CC('b','s'));
        lst_videoMode.fixVar();
        lst_videoMode.setTip(theFrases, tipMode+"  "+tipRaptor);
        
        lst_testPattern=new MuiListInput(this, new RefIntVar(theState.testPattern), theFrases, "Test Pattern", MuiStyle1.intWidth, true, 0);
        // A value of 1 makes camUploadState write 4 to register 225 (0xE1). camDownloadState maps
        // any nonzero read-back to 1.
        lst_testPattern.addItem(theFrases, "Enabled", 1);
        lst_testPattern.addItem(theFrases, "Disabled", 0);
        lst_testPattern.fixVar();
        lst_testPattern.setTip(theFrases, tipMode+"  "+tipRaptor);
        
        // Exposure is limited to 1 through 60000 state units. camUploadState turns it into a
        // 32-bit tick count: for isFalcon, 60000 becomes 60000/1000×36,000,000 = 2,160,000,000,
        // which still fits the four bytes sent.
        ni_exposure=new MuiNumInput(this, theFrases, "Exposure", null, new RefDblVar(theState.exposure), new MoiConstraintDblTime(1.0,60000.0,MoiConstraint.SCROLOG), new MoiStrDblTime(102, 3, MuiStyle1.intWidth, 7, 2, 2), new MoiIncDecDbl(1.0), MuiStyle1.intWidth, -732889088);
        ni_exposure.setTip(theFrases, tipMode+"  "+tipRaptor);
        
        btn_camUpdateID=new MuiButton(this, theFrases, "Update Info", MuiStyle1.intWidth, 64);
        btn_camUpdateID.setTip(theFrases, tipStatus+"  "+tipRaptor);      

        // The array index of each command button is the camButtonIndex that camCommand dispatches
        // on: 0 aborts, 1 resets, 2 starts one exposure.
        btn_camCommand[0]=new CameraControlPanel.CamCommandButton(0, this, theFrases, "Abort Exp.", "Abort Exposure", 0, 64);
        btn_camCommand[1]=new CameraControlPanel.CamCommandButton(1, this, theFrases, "Micro Reset", MuiStyle1.intWidth, 65600);       
        btn_camCommand[2]=new CameraControlPanel.CamCommandButton(2, this, theFrases, "Single Exposure", MuiStyle1.intWidth, 65600);       
        btn_camCommand[0].setTip(theFrases, tipMode+"  "+tipRaptor);        
        btn_camCommand[1].setTip(theFrases, tipMode+"  "+tipRaptor);        
        btn_camCommand[2].setTip(theFrases, tipMode+"  "+tipRaptor);         
        
        // muiAction handles this button by writing an unsubsampled, full-frame AOI into the state.
        btn_maxaoi=new MuiButton(this, theFrases, "Max Resolution", 64);
        // Left and top may reach the frame size minus the minimum AOI size, and width and height
        // may reach the full frame. Limits on left+width and top+height cannot be expressed by
        // these ranges and are enforced in setStateConstraints.
        ni_aoiLeft=new MuiNumInput(this, theFrases, "AOI Left", null, new RefIntVar(theState.aoiLeft), new MoiConstraintLong(0L, theState.MAXWIDTH - theState.MINWIDTH), new MoiStrLong(10), new MoiIncDecLong(1L), MuiStyle1.intWidth, -1069481984);
        ni_aoiWidth=new MuiNumInput(this, theFrases, "AOI Width", null, new RefIntVar(theState.aoiWidth), new MoiConstraintLong(1L, theState.MAXWIDTH), new MoiStrLong(10), new MoiIncDecLong(1L), MuiStyle1.intWidth, -1069481984);
        ni_aoiTop=new MuiNumInput(this, theFrases, "AOI Top", null, new RefIntVar(theState.aoiTop), new MoiConstraintLong(0L, theState.MAXHEIGHT - theState.MINHEIGHT), new MoiStrLong(10), new MoiIncDecLong(1L), MuiStyle1.intWidth, -1069481984);
        ni_aoiHeight=new MuiNumInput(this, theFrases, "AOI Height", null, new RefIntVar(theState.aoiHeight), new MoiConstraintLong(1L, theState.MAXHEIGHT), new MoiStrLong(10), new MoiIncDecLong(1L), MuiStyle1.intWidth, -1069481984);
        ni_aoiLeft.setTip(theFrases, tipMode+"  "+tipRaptor);
        ni_aoiTop.setTip(theFrases, tipMode+"  "+tipRaptor);
        ni_aoiWidth.setTip(theFrases, tipMode+"  "+tipRaptor);
        ni_aoiHeight.setTip(theFrases, tipMode+"  "+tipRaptor);

        // Gain is kept between 0 and 3500 and is sent to registers 9 and 10 as a 16-bit value,
        // high byte first.
        ni_gain=new MuiNumInput(this, theFrases, "EM Gain", null, new RefIntVar(theState.gain), new MoiConstraintLong(0L, 3500L), new MoiStrLong(10), new MoiIncDecLong(1L), MuiStyle1.intWidth, -732889088);
        ni_gain.setTip(theFrases, tipMode+"  "+tipRaptor);
        
        //subsample values: (first factor << 8) | second factor
        lst_subsample=new MuiListInput(this, new RefIntVar(theState.subsample), theFrases, "Subsample", MuiStyle1.intWidth, true, 0);
        // Disabled is 1×1, value 257, which setMuiDisable and muiAction treat as the unsubsampled
        // case. Every factor offered is between 1 and 5, so each fits the 4-bit fields
        // camUploadState packs.
        lst_subsample.addItem(theFrases, "Disabled", (1 << 8) | 1);
        // With isFalcon, every pairing of factors 1 to 5 is listed, 25 items counting Disabled.
        if (isFalcon) {
        lst_subsample.addItem(theFrases, "2\u00d72", (2 << 8) | 2);
        lst_subsample.addItem(theFrases, "3\u00d73", (3 << 8) | 3);
        lst_subsample.addItem(theFrases, "4\u00d74", (4 << 8) | 4);
        lst_subsample.addItem(theFrases, "5\u00d75", (5 << 8) | 5);
        lst_subsample.addItem(theFrases, "1\u00d72", (1 << 8) | 2);
        lst_subsample.addItem(theFrases, "1\u00d73", (1 << 8) | 3);
        lst_subsample.addItem(theFrases, "1\u00d74", (1 << 8) | 4);
        lst_subsample.addItem(theFrases, "1\u00d75", (1 << 8) | 5);
        lst_subsample.addItem(theFrases, "2\u00d71", (2 << 8) | 1);
        lst_subsample.addItem(theFrases, "2\u00d73", (2 << 8) | 3);
        lst_subsample.addItem(theFrases, "2\u00d74", (2 << 8) | 4);
        lst_subsample.addItem(theFrases, "2\u00d75", (2 << 8) | 5);
        lst_subsample.addItem(theFrases, "3\u00d71", (3 << 8) | 1);
        lst_subsample.addItem(theFrases, "3\u00d72", (3 << 8) | 2);
        lst_subsample.addItem(theFrases, "3\u00d74", (3 << 8) | 4);
        lst_subsample.addItem(theFrases, "3\u00d75", (3 << 8) | 5);
        lst_subsample.addItem(theFrases, "4\u00d71", (4 << 8) | 1);
        lst_subsample.addItem(theFrases, "4\u00d72", (4 << 8) | 2);
        lst_subsample.addItem(theFrases, "4\u00d73", (4 << 8) | 3);
        lst_subsample.addItem(theFrases, "4\u00d75", (4 << 8) | 5);
        lst_subsample.addItem(theFrases, "5\u00d71", (5 << 8) | 1);
        lst_subsample.addItem(theFrases, "5\u00d72", (5 << 8) | 2);
        lst_subsample.addItem(theFrases, "5\u00d73", (5 << 8) | 3);
        lst_subsample.addItem(theFrases, "5\u00d74", (5 << 8) | 4);
        }
        // With isKite, only pairings of factors 1, 2 and 4 are listed, 9 items counting Disabled.
        if (isKite) {
        lst_subsample.addItem(theFrases, "2\u00d72", (2 << 8) | 2);
        lst_subsample.addItem(theFrases, "4\u00d74", (4 << 8) | 4);
        lst_subsample.addItem(theFrases, "1\u00d72", (1 << 8) | 2);
        lst_subsample.addItem(theFrases, "1\u00d74", (1 << 8) | 4);
        lst_subsample.addItem(theFrases, "2\u00d71", (2 << 8) | 1);
        lst_subsample.addItem(theFrases, "2\u00d74", (2 << 8) | 4);
        lst_subsample.addItem(theFrases, "4\u00d71", (4 << 8) | 1);
        lst_subsample.addItem(theFrases, "4\u00d72", (4 << 8) | 2);
        }
        lst_subsample.fixVar();
        lst_subsample.setTip(theFrases, tipMode+"  "+tipRaptor);
        
        // Values 0, 1 and 2 become bit changes in register 0 in camUploadState. When neither model
        // flag is set, this list gets no items.
        lst_tec=new MuiListInput(this, new RefIntVar(theState.tec), theFrases, "TE Cooler", MuiStyle1.intWidth, true, 0);
        if (isKite || isFalcon)
        {
            lst_tec.addItem(theFrases, "Set Point -5\u00b0C", 1);
            lst_tec.addItem(theFrases, "Set Point -20\u00b0C", 2);
            lst_tec.addItem(theFrases, "Disabled", 0);
        }
        lst_tec.fixVar();
        lst_tec.setTip(theFrases, tipMode+"  "+tipRaptor);

        // The values 0 and 4 are ORed directly into register 234 (0xEA) beside bit 0x02, and
        // camDownloadState recovers them as tmp1&0x04.
        lst_trigPolarity=new MuiListInput(this, new RefIntVar(theState.trigPolarity), theFrases, "Trigger Polarity", MuiStyle1.intWidth, true, 0);
        lst_trigPolarity.addItem(theFrases, "Rising Edge", 0);
        lst_trigPolarity.addItem(theFrases, "Falling Edge", 4);    
        lst_trigPolarity.fixVar();
        lst_trigPolarity.setTip(theFrases, tipMode+"  "+tipRaptor);
        
        // camUploadState treats a value of 0 as off and any other value as on.
        on_antiBloom=new MuiOnInput(this, new RefIntVar(theState.antiBloom), -1, 1, theFrases, "AntiBloom", true, true, 48);
        on_antiBloom.setTip(theFrases, tipMode+"  "+tipRaptor);
        
        // Copies the new widgets' values into theState before constraints are applied, so the
        // state matches the form before showAndTell runs.
        getMuiInput(theState, null);
        setMuiConstraints(null, theState);
        
        //CARDS
        MuiPanel pan1=new MuiPanel(new GridBagLayout());
            AwtX.gridBagAdd(pan1, 0, -1, 1, 1, GridBagConstraints.EAST, pck_rs232parm);
            AwtX.gridBagAdd(pan1, 0, -1, 1, 1, GridBagConstraints.EAST, lst_ctrlmode);            
            AwtX.gridBagAdd(pan1, 0, -1, 1, 1, GridBagConstraints.EAST, ni_retries);
            AwtX.gridBagAdd(pan1, 0, -1, 1, 1, GridBagConstraints.EAST, lst_logging, MuiStyle.getScaledVerticalInsets(50));
            AwtX.gridBagAdd(pan1, 0, -1, 1, 1, GridBagConstraints.EAST, btn_exportCommands, MuiStyle.getScaledVerticalInsets(25));
        // pan2 is not a tab: it goes into flp_panexp below the tabs, so exposure and abort stay
        // reachable whichever tab other than Port is shown.
        MuiPanel pan2=new MuiPanel(new GridBagLayout());
            AwtX.gridBagAdd(pan2, 0, -1, 2, 1, 1.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, ni_exposure, new Insets(0,0,0,0));
            AwtX.gridBagAdd(pan2, 0, -1, 2, 1, 1.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, ni_exposure.getScrollPot(), new Insets(0,0,0,0));
            AwtX.gridBagAdd(pan2, 1, -1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.NONE, btn_camCommand[0], MuiStyle.getScaledVerticalInsets(25));
            AwtX.gridBagAdd(pan2, 0, -1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.NONE, on_antiBloom); 
        MuiPanel pan3=new MuiPanel(new GridBagLayout());
            AwtX.gridBagAdd(pan3, 0, -1, 2, 1, 1.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, ni_gain, new Insets(0,0,0,0));
            AwtX.gridBagAdd(pan3, 0, -1, 2, 1, 1.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, ni_gain.getScrollPot(), new Insets(0,0,0,0));
        MuiPanel pan4=new MuiPanel(new GridBagLayout());
            AwtX.gridBagAdd(pan4, 0, -1, 1, 1, GridBagConstraints.EAST, lst_videoMode);
            AwtX.gridBagAdd(pan4, 0, -1, 1, 1, GridBagConstraints.EAST, lst_trigPolarity);
            AwtX.gridBagAdd(pan4, 0, -1, 1, 1, GridBagConstraints.EAST, btn_camCommand[2], MuiStyle.getScaledVerticalInsets(50));
        MuiPanel pan5=new MuiPanel(new GridBagLayout());
            AwtX.gridBagAdd(pan5, 0, -1, 2, 1, GridBagConstraints.EAST, lst_subsample);
            AwtX.gridBagAdd(pan5, 0, -1, 2, 1, GridBagConstraints.EAST, ni_aoiLeft);
            AwtX.gridBagAdd(pan5, 0, -1, 2, 1, GridBagConstraints.EAST, ni_aoiTop);
            AwtX.gridBagAdd(pan5, 0, -1, 2, 1, GridBagConstraints.EAST, ni_aoiWidth);
            AwtX.gridBagAdd(pan5, 0, -1, 2, 1, GridBagConstraints.EAST, ni_aoiHeight);
            AwtX.gridBagAdd(pan5, 0, -1, 2, 1, GridBagConstraints.EAST, btn_maxaoi, MuiStyle.getScaledVerticalInsets(50));
        MuiPanel pan6=new MuiPanel(new GridBagLayout());        
            AwtX.gridBagAdd(pan6, 0, -1, 1, 1, GridBagConstraints.EAST, lst_tec);
            AwtX.gridBagAdd(pan6, 0, -1, 1, 1, GridBagConstraints.EAST, lst_testPattern);
            AwtX.gridBagAdd(pan6, 0, -1, 1, 1, GridBagConstraints.EAST, btn_camCommand[1], MuiStyle.getScaledVerticalInsets(75));
        MuiPanel pan7=new MuiPanel(new GridBagLayout());        
            AwtX.gridBagAdd(pan7, 0, -1, 1, 1, GridBagConstraints.EAST, txt_microVersion);
            AwtX.gridBagAdd(pan7, 0, -1, 1, 1, GridBagConstraints.EAST, txt_fpgaVersion);
            AwtX.gridBagAdd(pan7, 0, -1, 1, 1, GridBagConstraints.EAST, txt_serial);            
            AwtX.gridBagAdd(pan7, 0, -1, 1, 1, GridBagConstraints.EAST, ni_ccdTemp);
            AwtX.gridBagAdd(pan7, 0, -1, 1, 1, GridBagConstraints.EAST, ni_pcbTemp);
            AwtX.gridBagAdd(pan7, 0, -1, 1, 1, GridBagConstraints.EAST, btn_camUpdateID);
            
        // The tab names given here, such as Port and Gain, are the names that showAndTell and
        // setMuiDisable compare against.
        card=new MuiCard(this, 589824);
        card.addCard(theFrases, "Port", "CamPort", pan1, "Communication");
        card.addCard(theFrases, "Gain", "CamGain", pan3, "Gain");
        card.addCard(theFrases, "Trigger", "CamTrigger", pan4, "Timing & Trigger");
        card.addCard(theFrases, "AOI", "CamAOI", pan5, "AOI");
        card.addCard(theFrases, "Misc", "CamMisc", pan6, "Miscellaneous");
        card.addCard(theFrases, "Info", "CamInfo", pan7, "Info");

        // Flip false shows an empty panel and flip true shows the exposure box. setMuiDisable
        // chooses true for every tab except Port.
        flp_panexp=new MuiFlip();
        flp_panexp.addFlip(false, new MuiPanel());
        flp_panexp.addFlip(true, new MuiBox1(theFrases, "Exposure", pan2, 3407872, .5));
        
        swingSetLayout(new BorderLayout());
        swingAdd("North", card);
        swingAdd("Center", flp_panexp);
        swingAdd("South", new MuiBox1(pan_status, 3538944));
        // When the NOSHOWANDTELL bit is set, the form is built without calling showAndTell, so the
        // channel is not opened here.
        if ((flags & NOSHOWANDTELL)==0)
            showAndTell();
    }

    /**
     * Sets enable states, opens the channel, and then moves the view from the Port tab to the Gain
     * tab with the exposure box shown, but only if the channel is open or offline. An
     * IllegalArgumentException from the tab calls is ignored and the current tab is kept.
     */
    public void showAndTell()
    {
        setMuiDisable(state);
        
        openChannel();

        try
        {
            if (isChannelOpenOrOffline() && card.getCurrentCardName().equals("Port"))
            {
                card.setCard("Gain");
                flp_panexp.setFlip(true);
            }
        }
        catch (IllegalArgumentException e)
        { }      
    }
    
    /**
     * Recomputes which widgets accept input from the channel state and the current settings, then
     * lets the base class do the same for its own widgets. It runs on every tab change and from
     * showAndTell.
     */
    protected void setMuiDisable(CameraState theState)
    {
        RaptorFalcon285State rs=(RaptorFalcon285State)theState;

        boolean theOpen=isChannelOpenOrOffline();
        isChannelOpen();
        
        // Info fields are never editable. Only the second argument follows the channel: 3 when it
        // is open, 0 otherwise.
        txt_microVersion.setActive(false, theOpen ? 3 : 0);
        txt_fpgaVersion.setActive(false, theOpen ? 3 : 0);
        txt_serial.setActive(false, theOpen ? 3 : 0);
        ni_pcbTemp.setActive(false, theOpen ? 3 : 0);
        ni_ccdTemp.setActive(false, theOpen ? 3 : 0);
        
        lst_videoMode.setActive(theOpen, 0);
        // camUploadState only uses trigPolarity in the IntX.CC('x','s') mode, so polarity is
        // editable only then. For the same reason, the single-exposure button below is live only
        // in the IntX.CC('b','s') mode.
        lst_trigPolarity.setActive(theOpen && rs.videoMode==IntX.CC('x','s'), 0);
        lst_testPattern.setActive(theOpen, 0);
        lst_tec.setActive(theOpen, 0);

        ni_exposure.setActive(theOpen, 0);
        ni_gain.setActive(theOpen, 0);

        btn_camCommand[0].setActive(theOpen, 0);
        btn_camCommand[1].setActive(theOpen, 0);
        btn_camCommand[2].setActive(theOpen && rs.videoMode==IntX.CC('b','s'), 0);     

        // Enabled only when pressing the button would change something: the subsample is not 257
        // (1×1), or the AOI width or height differs from the full frame.
        btn_maxaoi.setActive(theOpen && (rs.subsample!=((1<<8)|1) || rs.aoiWidth!=rs.MAXWIDTH || rs.aoiHeight!=rs.MAXHEIGHT), 0);
        ni_aoiTop.setActive(theOpen, 0);
        ni_aoiWidth.setActive(theOpen, 0);
        ni_aoiLeft.setActive(theOpen, 0);
        ni_aoiHeight.setActive(theOpen, 0);
        lst_subsample.setActive(theOpen, 0);
        
        on_antiBloom.setActive(theOpen, 0);

        // Every tab other than Port shows the exposure box.
        try {flp_panexp.setFlip(!card.getCurrentCardName().equals("Port"));}
        catch (IllegalArgumentException e) { } 

        super.setMuiDisable(theState);
    }
    
    /**
     * Copies each editable widget's value into the matching state field before the base class
     * reads its own widgets. The info fields are not copied.
     */
    protected void getMuiInput(CameraState theState, Object source)
    {
        RaptorFalcon285State rs=(RaptorFalcon285State)theState;
        
        rs.videoMode=lst_videoMode.getTheVar().get();
        rs.trigPolarity=lst_trigPolarity.getTheVar().get();
        rs.testPattern=lst_testPattern.getTheVar().get();
        rs.tec=lst_tec.getTheVar().get();

        rs.exposure=((RefDbl)ni_exposure.getTheVar()).get();
        rs.gain=((RefInt)ni_gain.getTheVar()).get();
        rs.aoiLeft=((RefInt)ni_aoiLeft.getTheVar()).get();
        rs.aoiWidth=((RefInt)ni_aoiWidth.getTheVar()).get();
        rs.aoiTop=((RefInt)ni_aoiTop.getTheVar()).get();
        rs.aoiHeight=((RefInt)ni_aoiHeight.getTheVar()).get();
        rs.subsample=lst_subsample.getTheVar().get();
        rs.antiBloom=on_antiBloom.getTheVar().get();
        
        super.getMuiInput(theState, source);
    }

    /**
     * Reverse of getMuiInput, and it also pushes the info and temperature fields that
     * camDownloadID filled into their display widgets.
     */
    protected void setMuiInput(CameraState theState)
    {
        RaptorFalcon285State rs=(RaptorFalcon285State)theState;
        
        txt_microVersion.updateVar(rs.microVersion);
        txt_fpgaVersion.updateVar(rs.fpgaVersion);
        txt_serial.updateVar(rs.serial);
        ni_pcbTemp.updateVar(rs.pcbTemp);
        ni_ccdTemp.updateVar(rs.ccdTemp);
        
        lst_videoMode.updateVar(rs.videoMode);
        lst_trigPolarity.updateVar(rs.trigPolarity);
        lst_testPattern.updateVar(rs.testPattern);
        lst_tec.updateVar(rs.tec);
        
        ni_aoiTop.updateVar(rs.aoiTop);
        ni_aoiWidth.updateVar(rs.aoiWidth);
        ni_aoiLeft.updateVar(rs.aoiLeft);
        ni_aoiHeight.updateVar(rs.aoiHeight);
        
        ni_exposure.updateVar(rs.exposure);
        ni_gain.updateVar(rs.gain);
        lst_subsample.updateVar(rs.subsample);
        on_antiBloom.updateVar(rs.antiBloom);

        super.setMuiInput(theState);
    }
    
    /**
     * Only narrows the type. A state of any other class makes the cast throw ClassCastException.
     */
    protected void setMuiConstraints(Object source, CameraState theState)
    {
        super.setMuiConstraints(source, (RaptorFalcon285State)theState);
    }
   
    /**
     * Clamps each AOI value to its own range and then runs two passes that resolve overflows past
     * the frame edge. In the first pass only the rule matching source applies: an edited offset
     * shrinks the size, and an edited size moves the offset. The second pass applies all four
     * rules whatever the source, and the base class runs last.
     */
    protected void setStateConstraints(Object source, CameraState theState)
    {
        RaptorFalcon285State rs=(RaptorFalcon285State)theState;
        
        // Example with MAXWIDTH 1004: a width of 2000 becomes 1004, and a negative left becomes 0.
        rs.aoiWidth=Math.min(rs.MAXWIDTH, Math.max(rs.MINWIDTH, rs.aoiWidth));
        rs.aoiHeight=Math.min(rs.MAXHEIGHT, Math.max(rs.MINHEIGHT, rs.aoiHeight));
        rs.aoiLeft=Math.min(rs.MAXWIDTH - rs.MINWIDTH, Math.max(0, rs.aoiLeft));
        rs.aoiTop=Math.min(rs.MAXHEIGHT - rs.MINHEIGHT, Math.max(0, rs.aoiTop));

        // Unpacks the two factors stored by the constructor. For (2<<8)|3, maxwidth is 3 (low
        // byte) and maxheight is 2 (high byte).
        int ime=rs.subsample;
        int maxwidth=(ime & 0x00FF)>>0;
        int maxheight=(ime & 0xFF00)>>8;

        for (int i=0; i<2; i++)
        {
            // Width is raised to at least the high-byte factor and height to at least the low-byte
            // factor, and neither may drop below 1.
            rs.aoiWidth=Math.max(rs.aoiWidth, Math.max(maxheight, 1));
            rs.aoiHeight=Math.max(rs.aoiHeight, Math.max(maxwidth, 1));
            
            // Example with MAXHEIGHT 1002, top 900 and height 200: editing ni_aoiTop cuts height
            // to 102, while editing ni_aoiHeight moves top to 802. In the second pass the height
            // rule comes first, so height shrinks rather than top moving.
            if ((source==ni_aoiTop || i>0) && rs.aoiTop+rs.aoiHeight>rs.MAXHEIGHT)
                rs.aoiHeight=rs.MAXHEIGHT-rs.aoiTop;
            if ((source==ni_aoiHeight || i>0) && rs.aoiTop+rs.aoiHeight>rs.MAXHEIGHT)
                rs.aoiTop=rs.MAXHEIGHT-rs.aoiHeight;
            if ((source==ni_aoiLeft || i>0) &&rs. aoiLeft+rs.aoiWidth>rs.MAXWIDTH)
                rs.aoiWidth=rs.MAXWIDTH-rs.aoiLeft;
            if ((source==ni_aoiWidth || i>0) && rs.aoiLeft+rs.aoiWidth>rs.MAXWIDTH)
                rs.aoiLeft=rs.MAXWIDTH-rs.aoiWidth;
        }
        
        super.setStateConstraints(source, rs);
    }
    
    /**
     * Sends the packet 'O', 0x12, 'P'. camDownloadID sends the same packet to end its
     * serial-number exchange, and the reset command sends it after its wait.
     */
    protected void camInit(OutputStream theOutputStream, boolean power) throws SerialControlException
    {
        send(theOutputStream, new byte []{'O', (byte)0x12, 'P'});
    }
    
    /**
     * Returns NEEDDOWNLOAD after abort and reset and 0 after the single exposure. Any other index
     * does nothing and returns 0.
     */
    protected int camCommand(OutputStream theOutputStream, CameraState theState, int camButtonIndex) throws SerialControlException
    {
        RaptorFalcon285State rs=(RaptorFalcon285State)theState;
        if (camButtonIndex==0)  //abort exposure
        { 
            // Writes 'U' to register 236 through the normal retrying send.
            send(theOutputStream, 236, (byte)'U');
            return NEEDDOWNLOAD;
        } 
        if (camButtonIndex==1)  //reset
        {
            // The reset packet goes straight to rs232.xmt, without waiting for a reply and
            // whatever theOutputStream is. rs232.sleep(5000) then passes before the init packet is
            // resent through send.
            byte []data={'U', 'P'};
            rs232.xmt(data);
            rs232.sleep(5000);
            send(theOutputStream, new byte []{'O', (byte)0x12, 'P'});
            return NEEDDOWNLOAD;
        } 
        if (camButtonIndex==2)  //start exposure
        { 
            // Writes 1 to register 234 (0xEA), the same register camUploadState fills with the
            // mode bits. The next mode upload overwrites this value.
            send(theOutputStream, 234, (byte)1);
            return 0;
        }
        return 0;
    }    
    
    /**
     * Blanks the identity and temperature fields first, so a part that fails without throwing
     * leaves an empty string or 0 rather than a stale value. It then reads the micro version, FPGA
     * version, serial number and the two temperatures, and finally calls the base class.
     */
    protected void camDownloadID(CameraState theState) throws SerialControlException
    {
        RaptorFalcon285State rs=(RaptorFalcon285State)theState;

        rs.serial="";
        rs.microVersion="";
        rs.fpgaVersion="";
        rs.pcbTemp=0;
        rs.ccdTemp=0;

        // i counts the remaining retries. Once it reaches 0, the next error is rethrown and ends
        // the whole download before any later field is read.
        for (int i=rs.retries; ;)
        {
            try
            {
                //microcontroller version
                byte []ff=query1(new byte []{'V', 'P'}, 2);
                // Each byte is masked to 0..255, so reply bytes 2 and 15 give "V2.15".
                rs.microVersion="V"+Integer.toString(ff[0]&0xFF)+"."+Integer.toString(ff[1]&0xFF);
                break;
            }
            catch (SerialControlException cx) {if (i>0) i--; else throw cx;}
        }
            
        //fpga version
        rs.fpgaVersion="V"+Integer.toString(query(0x7E)&0xFF)+"."+Integer.toString(query(0x7F)&0xFF);

        //serial number; retried until it succeeds
        for (int i=rs.retries; ;)
        {
            try
            {
                // The four packets must go in this order. o0 opens the exchange, o1 is sent next,
                // only o2 returns data (two bytes), and o3 repeats the packet camInit sends.
                byte []o0={'O', (byte)0x13, 'P'};
                byte []o1={'S', (byte)0xAE, 5, 1, 0, 0, 2, 0, 'P'};
                byte []o2={'S', (byte)0xAF, 2, 'P'};
                byte []o3={'O', (byte)0x12, 'P'};
                query1(o0,0);
                query1(o1,0);
                byte []o6=query1(o2, 2);
                query1(o3,0);
                // Low byte first: reply bytes 0x39 and 0x30 give 0x3039, so the serial becomes
                // "12345".
                rs.serial=Integer.toString((o6[0]&0xFF) | ((o6[1]&0xFF)<<8));
                break;
            } 
            catch (SerialControlException cx) {i--;}
        }

        // Temperature read errors are swallowed, leaving the value at the 0 set above.
        try {
            // Takes a 12-bit value from the low nibble of 0x70 and all of 0x71, with the low 4
            // bits as sixteenths. Bytes 0x01 and 0x98 give 408, which is 25 + 8/16 = 25.5.
            int it=((query(0x70)&0x0F)<<8) | (query(0x71)&0xFF);
            rs.pcbTemp=(it>>4) + (it&0xF)/16.0;
        } catch (SerialControlException cx) { } 

        try {
            // For isFalcon, raw 100 gives 28.15 − 45 = −16.85. For isKite, a 12-bit raw value of
            // 1024 gives vout 2.5 and ln(33.33/27.404)/−0.0446, about −4.39.
            if (isFalcon) rs.ccdTemp=28.15 + (query(0x6F)&0xFF) * -0.45;
            if (isKite) { 
                double vout=(((query(0x6E)&0x0F)<<8) | (query(0x6F)&0xFF))*5/2048.0;
                rs.ccdTemp=Math.log(100.0*vout/(10.0-vout)/27.404)/-0.0446;
            }
        } catch (SerialControlException cx) { } 
        
        super.camDownloadID(rs);
    }

    /**
     * Writes s0 to the camera one group at a time. A group is skipped when s1 is non-null and its
     * fields equal s0's, and s1 null forces every group. With a non-null theOutputStream, send
     * writes the packets to that stream instead of the port, and the TEC group is skipped because
     * it needs a register read.
     */
    protected int camUploadState(OutputStream theOutputStream, CameraState theState0, CameraState theState1) throws SerialControlException
    {
        RaptorFalcon285State s0=(RaptorFalcon285State)theState0;
        RaptorFalcon285State s1=(RaptorFalcon285State)theState1;
        
        if (s1==null || s0.videoMode!=s1.videoMode || s0.trigPolarity!=s1.trigPolarity)
        {
            // Each mode writes registers 234 (0xEA) and 242 (0xF2) in the combination
            // camDownloadState decodes back. 0x10 in 242 means 0x63; otherwise bit 0x02 of 234
            // means IntX.CC('x','s'); otherwise the mode is IntX.CC('b','s').
            if (s0.videoMode==0x63) //live mode regardless of polarity
            {
                send(theOutputStream, 234, (byte)0);
                send(theOutputStream, 242, (byte)0x10);
            }
            if (s0.videoMode==IntX.CC('x','s'))
            {
                send(theOutputStream, 242, (byte)0);
                // The polarity item value is ORed in unchanged, so Falling Edge writes 0x02|4 =
                // 0x06.
                send(theOutputStream, 234, (byte)(0x02 | s0.trigPolarity));
            }
            if (s0.videoMode==IntX.CC('b','s'))
            {
                send(theOutputStream, 242, (byte)0);
                send(theOutputStream, 234, (byte)0);
            }
        }
        
        if (s1==null || s0.exposure!=s1.exposure)
        {
            long exposure=0;
            // Exposure 10.0 with isFalcon gives 10/1000×36,000,000 = 360,000 = 0x00057E40, sent as
            // 0x00, 0x05, 0x7E, 0x40 to registers 238 through 241.
            if (isFalcon) exposure = LongX.round((s0.exposure)/1000*36_000_000);
            if (isKite) exposure = LongX.round((s0.exposure)/1000*20_000_000);
            //4 bytes, most significant first
            send(theOutputStream, 238, (byte)(exposure>>24));
            send(theOutputStream, 239, (byte)(exposure>>16));
            send(theOutputStream, 240, (byte)(exposure>>8));
            send(theOutputStream, 241, (byte)(exposure>>0));
        }
        
        // Only the two values 4 and 0 are ever written here. camDownloadState reads any nonzero
        // value back as 1.
        if (s1==null || s0.testPattern!=s1.testPattern)
            send(theOutputStream, 225, s0.testPattern==1 ? (byte)4 : 0);
        
        if (s1==null || s0.antiBloom!=s1.antiBloom)
        {
            // The value sent depends on the model and the on/off state and is written to registers
            // 15 and 16, high byte first. For example, 2700 goes out as 0x0A, 0x8C.
            // camDownloadState compares the read-back with the same numbers, so both places must
            // stay in step.
            int v=0;
            if (isFalcon) v=(s0.antiBloom==0) ? 2389 : 2700;
            if (isKite) v=(s0.antiBloom==0) ? 1750 : 2300;
            send(theOutputStream, 15, (byte)(v>>8));
            send(theOutputStream, 16, (byte)(v>>0));
        }
        
        if (s1==null || s0.aoiLeft!=s1.aoiLeft || s0.aoiTop!=s1.aoiTop || s0.aoiWidth!=s1.aoiWidth || s0.aoiHeight!=s1.aoiHeight)
        { 
            // Each AOI value goes out low byte first to the register pairs 221/222, 223/224,
            // 217/218 and 219/220, the order camDownloadState reads. Width 1004 (0x03EC) sends
            // 0xEC, then 0x03.
            send(theOutputStream, 221, (byte)(s0.aoiLeft>>0));
            send(theOutputStream, 222, (byte)(s0.aoiLeft>>8));
            send(theOutputStream, 223, (byte)(s0.aoiWidth>>0));
            send(theOutputStream, 224, (byte)(s0.aoiWidth>>8));
            
            send(theOutputStream, 217, (byte)(s0.aoiTop>>0));
            send(theOutputStream, 218, (byte)(s0.aoiTop>>8));
            send(theOutputStream, 219, (byte)(s0.aoiHeight>>0));
            send(theOutputStream, 220, (byte)(s0.aoiHeight>>8));
        }
        
        if (s1==null || s0.gain!=s1.gain)
        { 
            // Gain 3500 (0x0DAC) goes to register 9 as 0x0D and to register 10 as 0xAC.
            send(theOutputStream, 9, (byte)(s0.gain>>8));
            send(theOutputStream, 10, (byte)(s0.gain>>0));
        }
        
        if (s1==null || s0.subsample!=s1.subsample)
        {
            // Each factor minus one fills a nibble, height high and width low. For (2<<8)|3,
            // register 235 gets (1<<4)|2 = 0x12.
            int maxwidth=(s0.subsample & 0x00FF)>>0;
            int maxheight=(s0.subsample & 0xFF00)>>8;
            byte m=(byte)((maxheight-1)<<4 | (maxwidth-1));
            send(theOutputStream, 235, m);
        }
        
        //needs a register read, so only when talking to the camera directly
        if ((s1==null || s0.tec!=s1.tec) && theOutputStream==null)
        {
            // Reads register 0 and changes only the TEC bits, so its other bits keep their values.
            // Bit 0x01 is set for tec 1 or 2, and tec 2 also sets 0x10 for isFalcon or 0x02 for
            // isKite. For example, reading 0x00 with tec 2 on isFalcon writes 0x11.
            byte v=query(0);
            byte m;
            if (s0.tec==0) m=(byte)(v & ~0x01); else m=(byte)(v | 0x01);
            if (isFalcon)
            {
                if (s0.tec==2) m|=(byte)0x10; else m&=(byte)~0x10;
            }
            if (isKite)
            {
                if (s0.tec==2) m|=(byte)0x02; else m&=(byte)~0x02;
            }
            send(theOutputStream, 0, m);
        }

        return super.camUploadState(theOutputStream, s0, s1); 
    }
        
    /**
     * Reads every setting register back into theState, reversing camUploadState's encodings, and
     * then calls the base class. Each query retries on its own. An error that exhausts those
     * retries propagates out, leaving the fields read before it already updated.
     */
    protected void camDownloadState(CameraState theState) throws SerialControlException
    {
        RaptorFalcon285State rs=(RaptorFalcon285State)theState;        

        // The 0xFFl masks make each byte a long before shifting, so a top byte of 0x80 or above
        // does not turn the result negative. Bytes 0x00, 0x05, 0x7E and 0x40 give 360,000, which
        // is 10.0 for isFalcon.
        long ise=(query(0xEE) & 0xFFl) << 24 | (query(0xEF) & 0xFFl) << 16 | (query(0xF0) & 0xFFl) << 8 | (query(0xF1) & 0xFFl);
        if (isFalcon) rs.exposure=ise/36_000_000.0*1000;
        if (isKite) rs.exposure=ise/20_000_000.0*1000;
        rs.testPattern=query(0xE1)!=0 ? 1 : 0;

        // Both registers are read before the mode is chosen, because the polarity below comes from
        // tmp1 in every mode.
        byte tmp0=query(0xF2);
        byte tmp1=query(0xEA);
        if (tmp0==0x10) rs.videoMode=0x63; 
        else if ((tmp1&0x02)!=0) rs.videoMode=IntX.CC('x','s');
        else rs.videoMode=IntX.CC('b','s');
        // Kept as the raw bit value 0 or 4, which matches the trigger polarity list items.
        rs.trigPolarity=tmp1&0x04;
        
        // & binds tighter than |, so the low byte is masked before it is ORed in. Bytes 0x0D and
        // 0xAC give 3500.
        rs.gain=((query(0x09)&0xFF)<<8)|query(0x0A)&0xFF; 

        // High byte is at the higher register of each pair, mirroring camUploadState.
        rs.aoiLeft=((query(0xDE)&0xFF)<<8) | (query(0xDD)&0xFF);
        rs.aoiWidth=((query(0xE0)&0xFF)<<8) | (query(0xDF)&0xFF);
        rs.aoiTop=((query(0xDA)&0xFF)<<8) | (query(0xD9)&0xFF);
        rs.aoiHeight=((query(0xDC)&0xFF)<<8) | (query(0xDB)&0xFF);
        // Out-of-frame values are still stored in the state. Only a warning with the register
        // expression and the hex value is posted.
        if (rs.aoiWidth>rs.MAXWIDTH || rs.aoiWidth<0) MuiSystem.theErrorLog.postWarning(this, new Frase(errorMessage(mesgUnexpectedResponse, "((query(0xE0)&0xFF)<<8) | (query(0xDF)&0xFF)", Integer.toString(rs.aoiWidth, 16))));
        if (rs.aoiHeight>rs.MAXHEIGHT || rs.aoiHeight<0) MuiSystem.theErrorLog.postWarning(this, new Frase(errorMessage(mesgUnexpectedResponse, "((query(0xDC)&0xFF)<<8) | (query(0xDB)&0xFF)", Integer.toString(rs.aoiHeight, 16))));
        if (rs.aoiLeft>rs.MAXWIDTH || rs.aoiLeft<0) MuiSystem.theErrorLog.postWarning(this, new Frase(errorMessage(mesgUnexpectedResponse, "((query(0xDE)&0xFF)<<8) | (query(0xDD)&0xFF)", Integer.toString(rs.aoiLeft, 16))));
        if (rs.aoiTop>rs.MAXHEIGHT || rs.aoiTop<0) MuiSystem.theErrorLog.postWarning(this, new Frase(errorMessage(mesgUnexpectedResponse, "((query(0xDA)&0xFF)<<8) | (query(0xD9)&0xFF)", Integer.toString(rs.aoiTop, 16))));
   
        // Register 0xEB holds each factor minus one as a nibble. A read of 0x12 gives width nibble
        // 2 and height nibble 1, so subsample becomes (2<<8)|3.
        byte nme=query(0xeb);
        int width=(nme & 0x0F);
        int height=(nme & 0xF0)>>4;
        rs.subsample=((1+height)<<8) | (1+width);
          
        // Bit 0x01 clear means tec 0. Otherwise tec is 1, or 2 if the model-specific bit is also
        // set.
        byte aoi=query(0x00);
        if ((aoi&0x01)==0) rs.tec=0;
        else 
        {
            rs.tec=1;
            if (isFalcon && (aoi&0x10)!=0) rs.tec=2;
            if (isKite && (aoi&0x02)!=0) rs.tec=2;
        }
             
        // Any value other than the model's on number, 2700 or 2300, reads back as off (0).
        int f=((query(0x0F)&0xFF)<<8) | (query(0x10)&0xFF); 
        if (isFalcon) rs.antiBloom=f==2700 ? 1 : 0;
        if (isKite) rs.antiBloom=f==2300 ? 1 : 0;

        super.camDownloadState(rs);
    }

    //Write one byte to a camera register.
    private void send(OutputStream theOutputStream, int theRegister, byte theData) throws SerialControlException
    {
        // A one-byte write becomes the packet 'S', 0xE0, 2, register, data, 'P'. For example,
        // register 9 with data 0x0D becomes S E0 02 09 0D P.
        send(theOutputStream, new byte []{'S',  (byte)0xE0, 2, (byte)theRegister, theData, 'P'});
    }

    //Send data to the camera and wait for a reply, retrying on failure.
    private void send(OutputStream theOutputStream, byte []data) throws SerialControlException
    {
        // i starts at state.retries, so a value of 2 allows up to three attempts.
        for (int i=state.retries; ; )
        {
            try {send1(theOutputStream, data); break;}
            catch (SerialControlException cx) 
            {
                // Retries happen only when talking to the port. With an output stream, the first
                // failure is thrown at once.
                if (theOutputStream==null && i>0) i--; else throw cx;
            } //try again
        }
    }
    
    private void send1(OutputStream theOutputStream, byte[] data) throws SerialControlException
    {
        // With a stream, the packet is only written there and no reply is read. An IOException
        // becomes a SerialControlException with code −18.
        if (theOutputStream!=null)
        {
            try
            {
                theOutputStream.write(data);
                return;
            }
            catch (IOException io)
            {throw new SerialControlException(-18, errorMessage(SerialControlException.mesgIO, io.getMessage()));}
        }
        
        // Pending input is polled and discarded before transmitting, so a late reply to an earlier
        // packet is not taken as this packet's reply.
        rs232.rcvPollAndQueue();
        rs232.rcvQueueRemoveAllElements();
        rs232.xmt(data);
        logXmt(data);
        // Waits up to state.timeout ms for the merged input to end with 'P'. It calls
        // rs232.sleep(2) during the first 100 ms and rs232.sleep(10) after, tickling the status
        // panel each round.
        for (long t0=System.currentTimeMillis(); t0+state.timeout>System.currentTimeMillis();) //timeout
        {
            rs232.rcvPollAndQueue();
            rs232.rcvMergeElements();
            if (rs232.rcvEndsWith((byte)'P')) break;
            rs232.sleep(System.currentTimeMillis()-t0<100 ? 2 : 10);
            if (pan_status!=null) pan_status.tickle();
        }
        rs232.rcvMergeElements();

        // An empty queue after the wait is a no-response error (−16). Otherwise the first element
        // is taken as the reply and must start with 'P', even if the wait ended by timeout, or −13
        // is thrown.
        if (rs232.rcvQueueSize()==0) throw new SerialControlException(-16, errorMessage(SerialControlException.mesgNoResponse, data));    
        byte []reply=rs232.rcvQueueElementAt(0); 
        logRcv(reply);
        rs232.rcvQueueRemoveElementAt(0);
        if (reply[0]!='P') 
            throw new SerialControlException(-13, errorMessage(SerialControlException.mesgBadResponse, data, reply));   
    }

    //Query the camera for a one-byte register.
    protected byte query(int theRegister) throws SerialControlException
    {
        // The first packet selects the register and must get a reply with no data bytes. The
        // second must return exactly one byte. Both are repeated together on any failure, up to
        // state.retries extra times.
        byte []start={'S', (byte)0xE0, 1, (byte)theRegister, 'P'};
        byte []query={'S', (byte)0xE1, 1, 'P'};

        for (int i=state.retries; ; )
        {
            try
            {
                //Start the query.
                query1(start, 0);
                
                //Do the actual query and return the response.
                byte []x=query1(query, 1);
                return x[0];
            } 
            catch (SerialControlException cx) {if (i>0) i--; else throw cx;}
        }
    }

    /**
     * Like send1, but it always uses the port and checks the end and the length of the reply. The
     * reply must be exactly theLength data bytes followed by 'P': for theLength 1, a reply 0x05,
     * 'P' returns {0x05}, and the trailing 'P' is dropped.
     */
    private byte[] query1(byte[] data, int theLength) throws SerialControlException
    {
        rs232.rcvPollAndQueue();
        rs232.rcvQueueRemoveAllElements();
        rs232.xmt(data);
        logXmt(data);
        
        //wait for end char
        for (long t0=System.currentTimeMillis(); t0+state.timeout>System.currentTimeMillis();) //timeout
        {
            rs232.rcvPollAndQueue();
            rs232.rcvMergeElements();
            if (rs232.rcvEndsWith((byte)'P')) break;
            // Polls with rs232.sleep(5) during the first 100 ms, then with rs232.sleep(10).
            rs232.sleep(System.currentTimeMillis()-t0<100 ? 5 : 10);
            if (pan_status!=null) pan_status.tickle();
        }
        rs232.rcvMergeElements();
        if (rs232.rcvQueueSize()==0)
            throw new SerialControlException(-16, errorMessage(SerialControlException.mesgNoResponse, data));

        byte []reply=rs232.rcvQueueElementAt(0);  
        logRcv(reply);
        rs232.rcvQueueRemoveElementAt(0);
        // Either check failing throws −13, and the reply has already been removed from the queue.
        if (reply[reply.length-1]!='P')
            throw new SerialControlException(-13, errorMessage(SerialControlException.mesgBadResponse, data, reply));      
        if (reply.length-1!=theLength)
            throw new SerialControlException(-13, errorMessage(SerialControlException.mesgBadResponse, data, reply)); 

        byte []res=new byte[theLength];
        System.arraycopy(reply, 0, res, 0, theLength);
        return res;  
    }

    /**
     * Splits buf into length-prefixed packets and sends each to the port through send, with its
     * retries. For example, {3, a, b, c, 2, d, e} sends a 3-byte packet and then a 2-byte packet.
     * A final packet whose length runs past the end of buf is skipped, and the method returns true
     * unless a send throws.
     */
    protected boolean camUploadDataStream(byte []buf) throws SerialControlException
    {
        int i=0;
        while (i<buf.length)
        {
            //Each packet is [length, data, data, data, ...]
            int packetLen=buf[i++] & 0xFF;
            if (i+packetLen>buf.length) break; //incomplete packet
            byte []data=new byte[packetLen];
            System.arraycopy(buf, i, data, 0, packetLen);
            i+=packetLen;
            send(null, data);
        }
        return true;
    }

    public void muiAction(Object theObjectAffected, Object userActionData, Object extra)
    {
        // A tab change only refreshes enable states, because the tabs carry no setting.
        if (theObjectAffected==card)
        {
            setMuiDisable(state);
            return;
        }
        // Any MuiInput's value is copied into state before the base handler sees the event.
        if (theObjectAffected instanceof MuiInput)
        {
            getMuiInput(theObjectAffected);
        }
        if (theObjectAffected==btn_maxaoi)
        {
            // Writes the unsubsampled, full-frame AOI straight into state: left 0, top 0, width
            // MAXWIDTH, height MAXHEIGHT. muiAction1 then receives lst_subsample in place of the
            // button.
            RaptorFalcon285State rs=(RaptorFalcon285State)state;
            rs.subsample=(1<<8)|1; rs.aoiLeft=0; rs.aoiTop=0; rs.aoiWidth=rs.MAXWIDTH; rs.aoiHeight=rs.MAXHEIGHT;
            theObjectAffected=lst_subsample;
        }
        super.muiAction1(theObjectAffected, userActionData);
    }

    public void setState(RaptorFalcon285State newState)
    {
        // Nothing happens when newState equals the held state.
        if (state.equals(newState)) return;
        // copy is called with newState and the held state. setCameraState then gets the held state
        // object, not newState.
        newState.copy(newState, this.state);
        super.setCameraState(this.state);
    }
    public RaptorFalcon285State getState()
    {
        // Returns state.clone() cast to the camera state type, not the held object itself.
        return (RaptorFalcon285State)state.clone();
    }
    
    /**
     * Pixel rows for the 16×15 status icon, 16 RGB entries per row, read by setRGB in the
     * constructor.
     */
    protected static int []RaptorIcon=
    {
        16777215, 16777215, 16777215, 16777215, 16777215, 16777215, 16777215, 16777215,
        16777215, 16777215, 16777215, 16777215, 16777215, 16777215, 16777215, 16777215, 16777215, 16777215,
        16777215, 16777215, 16777215, 16777215, 16777215, 16777215, 16777215, 16777215, 16777215, 16777215,
        16777215, 16777215, 16777215, 16777215, 16777215, 16777215, 16448250, 15198183, 13684944, 13224393,
        13684944, 15132390, 16448250, 16777215, 16777215, 16777215, 16777215, 16777215, 16777215, 16777215,
        15000804, 11645361, 9211020, 8158332, 7895160, 6710886, 5131854, 3487029, 4539717, 7697781, 12566463,
        16514043, 16777215, 16777215, 16777215, 16777215, 16777215, 16777215, 16777215, 16777215, 16777215,
        16777215, 16639940, 12816433, 4274992, 7232548, 4144176, 5526612, 13027014, 16777215, 16777215, 16777215,
        16777215, 16777215, 16777215, 16777215, 16777215, 16773853, 14521114, 4077872, 6050089, 16633601, 15583238,
        9796643, 4078644, 10461087, 16711422, 16777215, 16777215, 16777215, 16777215, 16777215, 16777215, 16762474,
        8873502, 3355443, 9073693, 16765952, 16769325, 16771219, 13015588, 3355443, 11316396, 16777215, 16777215,
        16777215, 16777215, 16777215, 16777215, 16759092, 7233060, 3355443, 9205021, 16763648, 16764952, 16769379,
        15183638, 3881787, 6052956, 15395562, 16777215, 16777215, 16777215, 16777215, 16777215, 16757558, 10057242,
        3355443, 6246440, 16691968, 16760075, 16768810, 13475882, 3947580, 13355979, 10921638, 16777215, 16777215,
        16777215, 16777215, 16777215, 16630646, 15763204, 5587498, 3421235, 12678928, 16749569, 16686099, 8083751,
        5723991, 16645629, 11513775, 16777215, 16777215, 16777215, 16777215, 16777215, 15986149, 13399583, 15824644,
        10639384, 9458204, 16152835, 10640664, 3486771, 11184810, 16777215, 14145495, 16777215, 16777215, 16777215,
        16777215, 16777215, 16777215, 13289928, 7556658, 9522201, 9259803, 5979689, 3421236, 8684676, 16645629,
        16777215, 16053492, 16777215, 16777215, 16777215, 16777215, 16777215, 16777215, 16777215, 15263976,
        10066329, 7697781, 8816262, 13158600, 16711422, 16777215, 16777215, 16777215, 16777215, 16777215, 16777215,
        16777215, 16777215, 16777215, 16777215, 16777215, 16777215, 16777215, 16777215, 16777215, 16777215,
        16777215, 16777215, 16777215, 16777215, 16777215, 16777215, 16777215, 16777215, 16777215, 16777215,
        16777215, 16777215, 16777215, 16777215, 16777215, 16777215, 16777215, 16777215, 16777215
    };      

}
