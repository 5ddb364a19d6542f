/*
 * Drives a serial-controlled camera in two variants: a monochrome one, and a colour one whose
 * model string contains U1000C. The constructor builds the setting widgets and tabbed cards, and
 * showAndTell then opens the port. User edits reach muiAction, which copies widget values into the
 * state with getMuiInput; setStateConstraints keeps that state consistent, and camUploadState
 * sends only the settings that differ from the previous state. Settings come back through
 * camDownloadState and camDownloadID, using the query helpers, and setMuiInput writes them into
 * the widgets. Every command is text ending in a carriage return, sent by xmt either to a given
 * stream or to the camera, whose reply is checked.
 */
import java.awt.BorderLayout;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.GridBagConstraints;
import java.io.IOException;
import java.io.OutputStream;

/**
 * This class controls the Sony XCL-U1000 camera.
 */
class SonyXCLU1000Control extends CameraControlRS232
{
    /**
     * Tabbed container for the setting panels. Its current card name decides whether the exposure
     * box is shown, and harvestCameraSettings walks its component ids from 1 upward.
     */
    MuiCard card;
    /**
     * Has two faces: an empty panel for false and the exposure box for true. It is switched so
     * that the shutter control is hidden while the Port card is showing.
     */
    MuiFlip flp_panexp;
    MuiTextAreaInput txt_cameraVersion;
    MuiNumInput ni_gain;
    MuiNumInput ni_pedestal;
    MuiListInput lst_shutter;
    MuiListInput lst_triggerMode;
    MuiListInput lst_triggerPulse;
    MuiListInput lst_triggerInput;
    MuiListInput lst_testpattern;
    MuiListInput lst_binning;
    MuiListInput lst_partialscan;
    MuiListInput lst_wbWindow;
    MuiNumInput ni_partialstart;
    MuiNumInput ni_partialstop;
    MuiNumInput ni_wbGainR;
    MuiNumInput ni_wbGainB;
    MuiListInput lst_wbMode;

    /**
     * The constructor sets exactly one of the two model flags below. They decide which widgets are
     * enabled, which cards exist and which commands upload and download send.
     */
    String cameraModel;
    boolean isU1000 = false;
    boolean isU1000C = false;
    
    public SonyXCLU1000Control(MuiInputee inputee,
		               SonyXCLU1000State state,
			       SerialControlParms rs232ParmsIn,
			       String channelGroup,
                               String model,
			       SerialControl ctrl,
			       int attributes)
    {
        super(inputee, state, channelGroup,
	      rs232ParmsIn, 14525,
	      "", ctrl);
	this.cameraModel = model;
        // Any model string containing U1000C counts as the colour variant, and every other string,
        // including an empty one, counts as monochrome.
        if (model.indexOf("U1000C") >= 0) {
            isU1000C = true;
        } else {
            isU1000  = true;
            // The monochrome variant starts with binning disabled (0x101). Only that variant
            // enables the binning list and sends or reads BINNING.
            state.binning = 0x101;
        }
	
	// These settings overwrite whatever the caller put in rs232ParmsIn, so the camera always runs
	// at 38400 baud with 8 data bits. They are copied into pck_rs232parm only after all of them
	// are set.
	rs232ParmsIn.baud = 38400;
	rs232ParmsIn.bits = 8;
	rs232ParmsIn.parity = 110;
	rs232ParmsIn.stopbits = 10;
	rs232ParmsIn.flow = 0;
	pck_rs232parm.setParms(rs232ParmsIn);
	
	MoiFrases mFrases = new MoiFrases(getClass());
	String tipIdent = "Identification, as reported by the camera.";
	String tipStatus = "Status, as reported by the camera.";
	String tipManual = "See the Sony camera's manual for more information.";
	String tipMode = "Adjustment of the camera's operating mode.";

	txt_cameraVersion = new MuiTextAreaInput
	    (this, mFrases, "Camera Version", null, 
	     new RefStringVar(state.cameraVersion),
	     new MoiStrTextHex(1, 'a', '\n'), 4, MuiStyle.intWidth * 6 / 4, false, 35);
	txt_cameraVersion.setTip(mFrases, tipIdent + "  " + tipManual);

	// Gain is held in dB from 0.0 to 18.0. The 0x20a given here is the same endpoint that
	// camUploadState and camDownloadState use when they convert dB to and from camera steps.
	ni_gain = new MuiNumInput
            (this, mFrases, "Gain", null,
             new RefDblVar(state.gain),
             new MoiConstraintDbl(0.0, 18.0, 'i', 0x20a),
             new MoiStrDbl(0x66, 3, MuiStyle.intWidth), 
	     new MoiIncDecDbl(1.0), MuiStyle.intWidth, 0xd4510000);
	ni_gain.setUnits(mFrases, "dB");
	ni_gain.setTip(mFrases, tipMode + "  " + tipManual);
	
	ni_pedestal = new MuiNumInput
            (this, mFrases, "Pedestal", null,
             new RefIntVar(state.pedestal),
             new MoiConstraintLong(0, 255, 'i', 0x100),
             new MoiStrLong(10),
	     new MoiIncDecLong(1), MuiStyle.intWidth, 0xd4510000);
	ni_pedestal.setTip(mFrases, tipMode + "  " + tipManual);
        
	// Each list value is ten times the shutter denominator, so "1/250 sec." is 2500 and "1 sec."
	// is 10. camUploadState translates these values into the camera's item numbers.
	lst_shutter = new MuiListInput
            (this, new RefIntVar(state.shutter),
             mFrases, "Shutter", MuiStyle.intWidth, true, 0);
	lst_shutter.addItem(mFrases, "Off", 0);
	lst_shutter.addItem(mFrases, "1 sec.", 10);
	lst_shutter.addItem(mFrases, "1/2 sec.", 20);
	lst_shutter.addItem(mFrases, "1/7.5 sec.", 75);
	lst_shutter.addItem(mFrases, "1/15 sec.", 150);
	lst_shutter.addItem(mFrases, "1/30 sec.", 300);
	lst_shutter.addItem(mFrases, "1/100 sec.", 1000);
	lst_shutter.addItem(mFrases, "1/120 sec.", 1200);
	lst_shutter.addItem(mFrases, "1/250 sec.", 2500);
	lst_shutter.addItem(mFrases, "1/500 sec.", 5000);
	lst_shutter.addItem(mFrases, "1/1000 sec.", 10000);
	lst_shutter.addItem(mFrases, "1/2000 sec.", 20000);
	lst_shutter.addItem(mFrases, "1/5000 sec.", 50000);
	lst_shutter.addItem(mFrases, "1/10000 sec.", 100000);
	lst_shutter.setTip(mFrases, tipMode + "  " + tipManual);
	lst_shutter.fixVar();
	
	// These three codes are matched in camUploadState and camDownloadState against TRG-MODE 0, 1
	// and 2. 0x66 (Free-Run) is also the only mode in which partial scan is allowed.
	lst_triggerMode = new MuiListInput
            (this, new RefIntVar(state.triggerMode),
             mFrases, "Trigger Mode", MuiStyle.intWidth, true, 0);
	lst_triggerMode.addItem(mFrases, "Free-Run", 0x66);
	lst_triggerMode.addItem(mFrases, "Edge Trigger", 0x65);
	lst_triggerMode.addItem(mFrases, "Pulse Width", 0x70);
	lst_triggerMode.setTip(mFrases, tipMode + "  " + tipManual);
	lst_triggerMode.fixVar();
	
	lst_triggerPulse = new MuiListInput
            (this, new RefIntVar(state.triggerPulse),
             mFrases, "Trigger Polarity", MuiStyle.intWidth, true, 0);
	lst_triggerPulse.addItem(mFrases, "Negative", 0x6e);
	lst_triggerPulse.addItem(mFrases, "Positive", 0x70);
	lst_triggerPulse.setTip(mFrases, tipMode + "  " + tipManual);
	lst_triggerPulse.fixVar();
	
	lst_triggerInput = new MuiListInput
            (this, new RefIntVar(state.triggerInput),
             mFrases, "Trigger Input", MuiStyle.intWidth, true, 0);
	lst_triggerInput.addItem(mFrases, "Camera Link", 0x63);
	lst_triggerInput.addItem(mFrases, "DC Connector", 0x64);
	lst_triggerInput.setTip(mFrases, tipMode + "  " + tipManual);
	lst_triggerInput.fixVar();

	lst_testpattern = new MuiListInput
            (this, new RefIntVar(state.testpattern),
             mFrases, "Test Pattern", MuiStyle.intWidth, true, 0);
	lst_testpattern.addItem(mFrases, "Off", 0x0);
	lst_testpattern.addItem(mFrases, "On", 0x1);
	lst_testpattern.setTip(mFrases, tipMode + "  " + tipManual);
	lst_testpattern.fixVar();

	// 0x101 and 0x102 are sent as BINNING 0 and BINNING 1, and a nonzero BINNING reply maps back
	// to 0x102.
	lst_binning = new MuiListInput
            (this, new RefIntVar(state.binning),
             mFrases, "Binning", MuiStyle.intWidth, true, 0);
	lst_binning.addItem(mFrases, "Disabled", 0x101);
	lst_binning.addItem(mFrases, "1 \u00d7 2", 0x102);
	lst_binning.setTip(mFrases, tipMode + "  " + tipManual);
	lst_binning.fixVar();

	// Pressing this button leads to camPreset, which sends INIT before the base handling.
	btn_camPresets[0] = new CameraControlPanel.CamPresetsButton
	    (0, this, mFrases, "Restore Factory Defaults", 0, 0x40);
	btn_camPresets[0].setTip(mFrases, tipMode + "  " + tipManual);
        
	lst_partialscan = new MuiListInput
            (this, new RefIntVar(state.partialscan), mFrases,
             "Partial Scan", MuiStyle.intWidth, true, 0);
	lst_partialscan.addItem(mFrases, "Off", 0x0);
	lst_partialscan.addItem(mFrases, "On", 0x1);
	lst_partialscan.setTip(mFrases, tipMode + "  " + tipManual);
	lst_partialscan.fixVar();
	
	ni_partialstart = new MuiNumInput
            (this, mFrases, "Partial Start Block", null,
             new RefIntVar(state.partialstart),
             new MoiConstraintLong(0, 15),
             new MoiStrLong(10),
	     new MoiIncDecLong(1), MuiStyle.intWidth, 0xd4510000);
	ni_partialstart =new MuiNumInput
            (this, mFrases, "Readout Start Block", null,
             new RefIntVar(state.partialstart),
             new MoiConstraintLong(0, 15),
             new MoiStrLong(10),
	     new MoiIncDecLong(1),
	     MuiStyle.intWidth, 0xd4510000);
	ni_partialstart.setTip(mFrases, tipMode + "  " + tipManual);
	    
	// The stop range 1 to 16 sits one above the start range 0 to 15. This lets setStateConstraints
	// always find a start below the stop.
	ni_partialstop = new MuiNumInput
            (this, mFrases, "Readout End Block", null,
             new RefIntVar(state.partialstop),
             new MoiConstraintLong(1, 16),
             new MoiStrLong(10),
	     new MoiIncDecLong(1), MuiStyle.intWidth, 0xd4510000);
	ni_partialstop.setTip(mFrases, tipMode + "  " + tipManual);

	lst_wbWindow = new MuiListInput
            (this, new RefIntVar(state.wbWindow),	 
	     mFrases, "AWB Window Display", MuiStyle.intWidth, true, 0);
	lst_wbWindow.addItem(mFrases, "Off", 0x0);
	lst_wbWindow.addItem(mFrases, "On", 0x1);
	lst_wbWindow.setTip(mFrases, tipMode + "  " + tipManual);
	lst_wbWindow.fixVar();

	// The gains are held as signed values from -128 to 127. They are shifted by 128 when sent to
	// the camera and shifted back when read.
	ni_wbGainR = new MuiNumInput
            (this, mFrases, "WB Red Gain", null, 
             new RefIntVar(state.wbGainR),
             new MoiConstraintLong(-128, 127),
	     new MoiStrLong(10),
	     new MoiIncDecLong(1), MuiStyle.intWidth, 0xd4510000);
	ni_wbGainR.setTip(mFrases, tipMode + "  " + tipManual);
	
	ni_wbGainB = new MuiNumInput
            (this, mFrases, "WB Blue Gain", null,
             new RefIntVar(state.wbGainB),
             new MoiConstraintLong(-128, 127),
	     new MoiStrLong(10),
	     new MoiIncDecLong(1), MuiStyle.intWidth, 0xd4510000);
	ni_wbGainB.setTip(mFrases, tipMode + "  " + tipManual);
	
	// Mode 0x3 (Manual) enables the red and blue gain inputs. Mode 0x4 (One Push) enables the One
	// Push AWB button. Both rules live in setMuiDisable.
	lst_wbMode = new MuiListInput
            (this, new RefIntVar(state.wbMode),
             mFrases, "WB Mode", MuiStyle.intWidth, true, 0);
	lst_wbMode.addItem(mFrases, "3200K", 0x0);
	lst_wbMode.addItem(mFrases, "5600K", 0x1);
	lst_wbMode.addItem(mFrases, "6500K", 0x2);
	lst_wbMode.addItem(mFrases, "Manual", 0x3);
	lst_wbMode.addItem(mFrases, "One Push", 0x4);
	lst_wbMode.setTip(mFrases, tipMode + "  " + tipManual);
	lst_wbMode.fixVar();

	// Pressing this button leads to camCommand, which sends AUTOWB.
	btn_camCommand[0] = new CameraControlPanel.CamCommandButton
	    (0, this, mFrases, "One Push AWB", 0, 0x8040);
	btn_camCommand[0].setTip(mFrases, tipMode + "  " + tipManual);
	
	// This must run after every widget above exists, because getMuiInput reads all of them into
	// the state.
	getMuiInput(state, null);	// Assure well-formed state.
	
	MuiPanel pan_port = new MuiPanel(new GridBagLayout());
	AwtX.gridBagAdd(pan_port, 0, -1, 1, 1, GridBagConstraints.EAST, pck_rs232parm);
	AwtX.gridBagAdd(pan_port, 0, -1, 1, 1, GridBagConstraints.EAST, lst_ctrlmode);
	AwtX.gridBagAdd(pan_port, 0, -1, 1, 1, GridBagConstraints.EAST, ni_retries);
	AwtX.gridBagAdd(pan_port, 0, -1, 1, 1, GridBagConstraints.EAST, lst_logging,
	    MuiStyle.getScaledVerticalInsets(50));
	AwtX.gridBagAdd(pan_port, 0, -1, 1, 1, GridBagConstraints.EAST, btn_exportCommands,
	    MuiStyle.getScaledVerticalInsets(25));
	
	MuiPanel pan_mode = new MuiPanel(new GridBagLayout());
	AwtX.gridBagAdd(pan_mode, 0, -1, 1, 1, GridBagConstraints.EAST, lst_triggerMode);
	AwtX.gridBagAdd(pan_mode, 0, -1, 1, 1, GridBagConstraints.EAST, lst_triggerPulse);
	AwtX.gridBagAdd(pan_mode, 0, -1, 1, 1, GridBagConstraints.EAST, lst_triggerInput);
	
	MuiPanel pan_wb = new MuiPanel(new GridBagLayout());
	AwtX.gridBagAdd(pan_wb, 0, -1, 1, 1, GridBagConstraints.EAST, lst_wbMode);
	AwtX.gridBagAdd(pan_wb, 0, -1, 1, 1, GridBagConstraints.EAST, lst_wbWindow);
	AwtX.gridBagAdd(pan_wb, 0, -1, 1, 1, GridBagConstraints.EAST, ni_wbGainR);
	AwtX.gridBagAdd(pan_wb, 0, -1, 1, 1, GridBagConstraints.EAST, ni_wbGainB);
	AwtX.gridBagAdd(pan_wb, 0, -1, 1, 1, GridBagConstraints.EAST, btn_camCommand[0],
	    MuiStyle.getScaledVerticalInsets(25));
	
	MuiPanel pan_gain = new MuiPanel(new GridBagLayout()), pan_gainReadout;
	AwtX.gridBagAdd(pan_gain, 0, -1, 1, 1, 1.0, 0.0, GridBagConstraints.EAST, ni_gain);
	AwtX.gridBagAdd(pan_gain, 0, -1, 1, 1, 1.0, 0.0, 
	    GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, ni_gain.getScrollPot(), new Insets(0,0,0,0));
	AwtX.gridBagAdd(pan_gain, 0, -1, 1, 1, 1.0, 0.0, GridBagConstraints.EAST, ni_pedestal);
	AwtX.gridBagAdd(pan_gain, 0, -1, 1, 1, 1.0, 0.0, 
	    GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, ni_pedestal.getScrollPot(), new Insets(0,0,0,0));
	pan_gainReadout = new MuiPanel(new GridBagLayout());
	
	MuiPanel pan_exp = new MuiPanel(new GridBagLayout());
	AwtX.gridBagAdd(pan_exp, 0, -1, 1, 1, GridBagConstraints.EAST, lst_shutter);
	MuiPanel pan_readMode = new MuiPanel(new GridBagLayout());
	
	MuiPanel pan_aoi = new MuiPanel(new GridBagLayout());
	AwtX.gridBagAdd(pan_aoi, 0, -1, 1, 1, 1.0, 0.0, GridBagConstraints.EAST, lst_binning);
	AwtX.gridBagAdd(pan_aoi, 0, -1, 1, 1, 1.0, 0.0, GridBagConstraints.EAST, lst_partialscan);
	AwtX.gridBagAdd(pan_aoi, 0, -1, 1, 1, 1.0, 0.0, GridBagConstraints.EAST, ni_partialstart);
	AwtX.gridBagAdd(pan_aoi, 0, -1, 1, 1, 1.0, 0.0, GridBagConstraints.EAST, ni_partialstop);
	
	MuiPanel pan_misc = new MuiPanel(new GridBagLayout());
	AwtX.gridBagAdd(pan_misc, 0, -1, 1, 1, 1.0, 0.0, 
	    GridBagConstraints.EAST, lst_testpattern);
	AwtX.gridBagAdd(pan_misc, 0, -1, 1, 1, GridBagConstraints.EAST, btn_camPresets[0],
	    MuiStyle.getScaledVerticalInsets(50));

        if (btn_save != null) {
            AwtX.gridBagAdd(pan_misc, 0, -1, 1, 1, 
	        GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_save);
        }
        if (btn_load != null) {
            AwtX.gridBagAdd(pan_misc, 0, -1, 1, 1, 
	        GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_load);
        }

	MuiPanel pan_info = new MuiPanel(new GridBagLayout());
	AwtX.gridBagAdd(pan_info, 0, -1, 1, 1, GridBagConstraints.EAST, txt_cameraVersion);

	// Cards are added in display order, and the White card is added only for the colour variant.
	// The card ids that harvestCameraSettings walks therefore differ between the two models.
	card = new MuiCard(this, 589824);
	card.addCard(mFrases, "Port", "CamPort", pan_port, "Communication");
	card.addCard(mFrases, "Gain", "CamGain", pan_gain, "Gain & Offset");
	card.addCard(mFrases, "Mode", "CamMode", pan_mode, "Video Mode");
        if (isU1000C) {
            card.addCard(mFrases, "White", "CamWhite", pan_wb, "White Balance");
        }
	card.addCard(mFrases, "AOI", "CamAOI", pan_aoi, 
	    "Area of Interest & Readout");
	card.addCard(mFrases, "Misc", "CamMisc", pan_misc, "Miscellaneous");
	card.addCard(mFrases, "Info", "CamInfo", pan_info, "Information");
	flp_panexp = new MuiFlip();
	flp_panexp.addFlip(false, new MuiPanel());
	flp_panexp.addFlip(true, new MuiBox1(mFrases, "Exposure", pan_exp, 
	    3407872, 0.5));	
	
	swingSetLayout(new BorderLayout());
	swingAdd("North", card);
	swingAdd("Center", flp_panexp);
	swingAdd("South", new MuiBox1(pan_status, 3407872));
	
        // Unless the caller sets the NOSHOWANDTELL bit, the port is opened as soon as the panel is
        // built.
        if ((attributes & NOSHOWANDTELL) == 0) {
	    showAndTell();
        }
    }

    /**
     * Sets the enabled states first, then opens the serial port. If the channel is usable and the
     * Port card is still in front, it moves to the Gain card and shows the exposure box. An
     * IllegalArgumentException from the card lookups is ignored, which leaves the card unchanged.
     */
    public void showAndTell()
    {
	setMuiDisable(state);
	rs232open(true);

	try {
	if (isChannelOpenOrOffline() && card.getCurrentCardName().equals("Port")) {
	    card.setCard("Gain");
	    flp_panexp.setFlip(true);
	}} catch (IllegalArgumentException exc) {}
    }

    @Override
    protected void harvestCameraSettings(RefString rs, Object params[])
    {
        // The exposure box is captured first, and then each card component in turn. The loop has
        // no other exit than the IllegalArgumentException that getCardComponent throws past the
        // last id.
        snapSettings(rs, params, flp_panexp);
        for (int id = 1; true; id++) {
            try {
                snapSettings(rs, params, card.getCardComponent(id));
            } catch (IllegalArgumentException exc) {
                break;
            }
        }
    }
    
    /**
     * Enables each widget only when the channel is open or offline and the model and current modes
     * allow it. The base class is called last.
     */
    @Override
    protected void setMuiDisable(CameraState stateIn)
    {
        SonyXCLU1000State state = (SonyXCLU1000State)stateIn;
        boolean isOnlineOpen = isChannelOpenOrOffline();
        isChannelOpen();
	txt_cameraVersion.setActive(false, isOnlineOpen? 3: 0);
        ni_gain.setActive(isOnlineOpen, 0);
        ni_pedestal.setActive(isOnlineOpen, 0);
        lst_shutter.setActive(isOnlineOpen, 0);
        lst_binning.setActive(isOnlineOpen && isU1000, 0);
        lst_triggerMode.setActive(isOnlineOpen, 0);
        lst_triggerPulse.setActive(isOnlineOpen, 0);
        lst_triggerInput.setActive(isOnlineOpen, 0);
        lst_testpattern.setActive(isOnlineOpen, 0);
        // Partial scan can be changed only in Free-Run. This matches setStateConstraints, which
        // forces it off in any other trigger mode.
        lst_partialscan.setActive(isOnlineOpen && 
	    state.triggerMode == 0x66, 0);
        ni_partialstart.setActive(isOnlineOpen, 0);
        ni_partialstop.setActive(isOnlineOpen, 0);
        lst_wbWindow.setActive(isOnlineOpen && isU1000C, 0);
        // The red and blue gains are editable only on the colour variant in Manual mode (0x3).
        ni_wbGainR.setActive(isOnlineOpen && 
	    isU1000C && state.wbMode == 0x3, 0);
        ni_wbGainB.setActive(isOnlineOpen && 
	    isU1000C && state.wbMode == 0x3, 0);
        lst_wbMode.setActive(isOnlineOpen && isU1000C, 0);
        // One Push AWB is offered only on the colour variant in One Push mode (4).
        btn_camCommand[0].setActive(isOnlineOpen && 
	    isU1000C && state.wbMode == 4, 0);
	
	try {
        // The exposure box is visible on every card except Port. A failed card-name lookup leaves
        // the flip as it was.
        flp_panexp.setFlip(!card.getCurrentCardName().equals("Port"));
	} catch (IllegalArgumentException exc) {}
	
	super.setMuiDisable(state);
    }
    
    /**
     * Copies every widget's current value into the given state before the base class adds its own
     * fields. The constructor calls it with a null source to fill a new state.
     */
    @Override
    protected void getMuiInput(CameraState stateIn, Object src)
    {
        SonyXCLU1000State state = (SonyXCLU1000State)stateIn;
	
	state.gain = ((RefDbl)ni_gain.getTheVar()).get();
  	state.pedestal = ((RefInt)ni_pedestal.getTheVar()).get();
  	state.partialstart = ((RefInt)ni_partialstart.getTheVar()).get();
 	state.partialstop = ((RefInt)ni_partialstop.getTheVar()).get();
	state.wbGainR = ((RefInt)ni_wbGainR.getTheVar()).get();
	state.wbGainB = ((RefInt)ni_wbGainB.getTheVar()).get();  		
	state.shutter = lst_shutter.getTheVar().get();
	state.binning = lst_binning.getTheVar().get();
	state.triggerMode = lst_triggerMode.getTheVar().get();
	state.triggerPulse = lst_triggerPulse.getTheVar().get();
	state.triggerInput = lst_triggerInput.getTheVar().get();
	state.testpattern = lst_testpattern.getTheVar().get();
	state.partialscan = lst_partialscan.getTheVar().get();
	state.wbWindow = lst_wbWindow.getTheVar().get();
	state.wbMode = lst_wbMode.getTheVar().get();

	super.getMuiInput(state, src);
    }
    
    /**
     * The reverse of getMuiInput: it pushes every state field into its widget, then lets the base
     * class update its own.
     */
    @Override
    protected void setMuiInput(CameraState stateIn)
    {
        SonyXCLU1000State state = (SonyXCLU1000State)stateIn;

  	txt_cameraVersion.updateVar(state.cameraVersion);
  	ni_gain.updateVar(state.gain);
 	ni_pedestal.updateVar(state.pedestal); 
 	ni_partialstart.updateVar(state.partialstart);
  	ni_partialstop.updateVar(state.partialstop);
        ni_wbGainR.updateVar(state.wbGainR);
 	ni_wbGainB.updateVar(state.wbGainB);
  	lst_shutter.updateVar(state.shutter);
 	lst_binning.updateVar(state.binning);
 	lst_triggerMode.updateVar(state.triggerMode);
 	lst_triggerPulse.updateVar(state.triggerPulse);
 	lst_triggerInput.updateVar(state.triggerInput);
  	lst_testpattern.updateVar(state.testpattern);
  	lst_partialscan.updateVar(state.partialscan);
  	lst_wbWindow.updateVar(state.wbWindow);
  	lst_wbMode.updateVar(state.wbMode);

	super.setMuiInput(state);
    }
    
    @Override
    protected void setStateConstraints(Object source, CameraState stateIn)
    {
        SonyXCLU1000State state = (SonyXCLU1000State)stateIn;

	// Keeps start below stop. The side that moves is the side that was not just edited; with no
	// source (source null) the stop moves first. For example, start 15 and stop 10 become start 15
	// and stop 16.
	if ((source == null || source == ni_partialstart) &&
	    state.partialstart >= state.partialstop) 
	{ 
	    state.partialstop = state.partialstart + 1; 	    
	}
	if ((source == null || source == ni_partialstop) && 
	    state.partialstart >= state.partialstop) 
	{ 
	    state.partialstart = state.partialstop - 1; 
	}
	// Caps the readout at 15 blocks. For example, start 0 and stop 16 become start 0 and stop 15.
	if (state.partialstop - state.partialstart >= 16) {
	    state.partialstop = state.partialstart + 15;
	}
	// Any trigger mode other than Free-Run (0x66) turns partial scan off, whatever the user chose.
	if (state.triggerMode != 0x66) {
	    state.partialscan = 0;
	}
	super.setStateConstraints(source, state);
    }
    
    /**
     * An INIT failure is logged rather than thrown, so the base preset still runs. The one-second
     * sleep gives the camera time to reinitialise before anything else is sent.
     */
    @Override
    protected void camPreset(OutputStream out,
			     CameraState state, int buttonID)
        throws SerialControlException
    {
	try {
	    xmt(out, "INIT");
	}
	catch (SerialControlException exc) {
	    MuiSystem.theErrorLog.post(this, exc);
	}
	rs232.sleep(1000);
	super.camPreset(out, this.state, buttonID);
    }
	
    @Override
    protected void camReset(boolean hard) throws SerialControlException 
    {
	// Sends a bare carriage return and, after 100 ms, discards whatever came back, so the next
	// command's reply is not mixed with leftover input.
	byte cmd[] = StringX.getLowBytes("\r");
	rs232.xmt(cmd);
	logXmt("\r");
	rs232.sleep(100);
	rs232.rcvPollAndQueue();
	rs232.rcvQueueRemoveAllElements();
	super.camReset(hard);
    }
    
    @Override
    protected int camCommand(OutputStream out, CameraState stateIn, int buttonID)
        throws SerialControlException
    {
        SonyXCLU1000State state = (SonyXCLU1000State)stateIn;

        // Sends the one-push white balance command. The buttonID is not consulted, because only
        // one command button exists.
        xmt(out, "AUTOWB");
	
    	return 100;
    }
    
    @Override
    protected void camDownloadID(CameraState stateIn) 
        throws SerialControlException
    {
        SonyXCLU1000State state = (SonyXCLU1000State)stateIn;
	
	// The version reply can span several lines. Removing every '\r' and then repeatedly replacing
	// "\n " with "\n" strips all leading spaces from each line. For example, "\n   rev" becomes
	// "\nrev" after three passes.
	String id = queryversion("VERSION");
	id = StringX.removeChar(id, '\r');
	while (id.indexOf("\n ") >= 0) {
	    id = StringX.replace(id, "\n ", "\n");
	}
	state.cameraVersion = id;

	super.camDownloadID(state);
    }

    /**
     * Each setting is sent only when oldState is null or that field differs from it, so a null
     * oldState uploads everything. Commands meant for one variant are guarded by the model flags.
     */
    @Override
    protected int camUploadState(OutputStream out,
		 		 CameraState stateIn, CameraState oldStateIn)
        throws SerialControlException
    {
	SonyXCLU1000State state = (SonyXCLU1000State)stateIn;
	SonyXCLU1000State oldState = (SonyXCLU1000State)oldStateIn;
	
	if (oldState == null || state.binning != oldState.binning) {
  	    // 0x101 (Disabled) is sent as 0, and any other binning value as 1.
  	    if (isU1000) xmt(out, "BINNING " + (state.binning == 0x101? "0": "1"));
	}
	if (oldState == null || state.partialscan != oldState.partialscan ||
	    state.partialstart != oldState.partialstart ||
 	    state.partialstop != oldState.partialstop) 
        {
 	    // All three partial-scan fields travel in one command. For example, partial scan on with
 	    // blocks 2 to 10 is sent as "PARTIAL 1 2 10".
 	    xmt(out, "PARTIAL " + (state.partialscan == 0? "0": "1") + " " +
		state.partialstart + " " + state.partialstop);
	}
	if (oldState == null || state.triggerMode != oldState.triggerMode) {
 	    switch (state.triggerMode) {
	    // A trigger value outside these cases sends nothing. The same holds for the trigger input
	    // and polarity switches below.
	    case 0x66: xmt(out, "TRG-MODE 0"); break; // Free-Run
	    case 0x65: xmt(out, "TRG-MODE 1"); break; // Edge Trigger
	    case 0x70: xmt(out, "TRG-MODE 2"); break; // Pulse Width
	    }
	}
	if (oldState == null || state.triggerInput != oldState.triggerInput) {
	    switch (state.triggerInput) {
	    case 0x63: xmt(out, "EXTTRG 0"); break;
	    case 0x64: xmt(out, "EXTTRG 1"); break;
	    }
	}
	if (oldState == null || state.triggerPulse != oldState.triggerPulse) {
	    switch (state.triggerPulse) {
	    case 0x6e: xmt(out, "TRG-POL 0"); break;
	    case 0x70: xmt(out, "TRG-POL 1"); break;
	    }
	}
        if (oldState == null || state.testpattern != oldState.testpattern) {
            	// The same test-pattern value goes to GRAYSCALE on the monochrome variant and to
            	// COLORBAR on the colour one.
            	if (isU1000) xmt(out, "GRAYSCALE " + state.testpattern);
                if (isU1000C) xmt(out, "COLORBAR " + state.testpattern);
        }	
        if (oldState == null || state.shutter != oldState.shutter) {
            // Converts the list value into the camera's shutter item number. For example, 2500
            // (0x9c4, "1/250 sec.") is sent as "SHUTTER 5", and 10 ("1 sec.") as 13. An unmatched
            // value stays at item 0, which is the same as Off.
            int itemid = 0;
            switch (state.shutter) {
            case 0x0: itemid = 0; break;
            case 0x14: itemid = 12; break;
            case 0x4b: itemid = 11; break;
            case 0xa: itemid = 13; break;
            case 0x96: itemid = 1; break;
            case 0x12c: itemid = 2; break;
            case 0x3e8: itemid = 3; break;
            case 0x4b0: itemid = 4; break;
            case 0x9c4: itemid = 5; break;
            case 0x1388: itemid = 6; break;
            case 0x2710: itemid = 7; break;
            case 0x4e20: itemid = 8; break;
            case 0xc350: itemid = 9; break;
            case 0x186a0: itemid = 10; break;
            }
            xmt(out, "SHUTTER " + itemid);
        }
	if (oldState == null || state.gain != oldState.gain) {
	    // Converts dB to a rounded camera step, using the pairing of 0.0 dB with 0 and 18.0 dB
	    // with 0x20a that camDownloadState also uses.
	    xmt(out, "GAIN-FINE " + Integer.toString(IntX.round(
		MathX.interpolateYtoX(state.gain, 0, 0x20a, 0.0, 18.0))));
	}		
	if (oldState == null || state.pedestal != oldState.pedestal) {
	    xmt(out, "PEDESTAL " + Integer.toString(state.pedestal));
	}
	if ((oldState == null || state.wbWindow != oldState.wbWindow) && isU1000C) {
	    xmt(out, "AWBWINDOW " + Integer.toString(state.wbWindow));
	}		
	if ((oldState == null || state.wbMode != oldState.wbMode) && isU1000C) {
	    xmt(out, "WBMODE " + Integer.toString(state.wbMode));
	}		
	if ((oldState == null || state.wbGainR != oldState.wbGainR ||
	    state.wbGainB != oldState.wbGainB) && isU1000C) 
	{
	    // Both gains are resent together whenever either one changes. Adding 128 maps -128, 0 and
	    // 127 to 0, 128 and 255.
	    xmt(out, "RGAIN " + Integer.toString(state.wbGainR + 128));
	    xmt(out, "BGAIN " + Integer.toString(state.wbGainB + 128));
	}
	
	return super.camUploadState(out, state, oldState);
    }

    @Override
    protected void camDownloadState(CameraState stateIn)
        throws SerialControlException
    {
	SonyXCLU1000State state = (SonyXCLU1000State)stateIn;
    		
	// Reverses the upload conversion, using the same endpoints, so a step read from the camera
	// becomes a dB value.
	state.gain = MathX.interpolateXtoY(queryInt("GAIN-FINE"), 0, 0x20a, 0.0, 18.0);
	state.pedestal = queryInt("PEDESTAL");
	// A nonzero BINNING reply means 1 × 2 (0x102), and zero means Disabled (0x101).
	if (isU1000) state.binning = queryInt("BINNING") != 0? 0x102: 0x101;
        if (isU1000) state.testpattern = queryInt("GRAYSCALE");
        if (isU1000C) state.testpattern = queryInt("COLORBAR");
	state.triggerInput = queryInt("EXTTRG") == 0? 0x63: 0x64;
	state.triggerPulse = queryInt("TRG-POL") == 0? 0x6e: 0x70;

	// An unexpected TRG-MODE reply leaves the trigger mode unchanged, and so does an unmatched
	// SHUTTER reply below.
	switch (queryInt("TRG-MODE")) {
	case 0: state.triggerMode = 0x66; break;
	case 1: state.triggerMode = 0x65; break;
	case 2: state.triggerMode = 0x70; break;
	}
	// The inverse of the upload table: item numbers go back to list values. For example, item 5
	// gives 0x9c4 (2500, "1/250 sec.").
	switch (queryInt("SHUTTER")) {
	case 0x0: state.shutter = 0; break;
	case 0x1: state.shutter = 0x96; break;
	case 0x2: state.shutter = 0x12c; break;
	case 0x3: state.shutter = 0x3e8; break;
	case 0x4: state.shutter = 0x4b0; break;
	case 0x5: state.shutter = 0x9c4; break;
	case 0x6: state.shutter = 0x1388; break;
	case 0x7: state.shutter = 0x2710; break;
	case 0x8: state.shutter = 0x4e20; break;
	case 0x9: state.shutter = 0xc350; break;
	case 0xa: state.shutter = 0x186a0; break;
	case 0xb: state.shutter = 0x4b; break;
	case 0xc: state.shutter = 0x14; break;
	case 0xd: state.shutter = 0xa; break;
        }
	// The reply must hold three comma-separated integers, in the same order that camUploadState
	// sends them.
	int param[] = queryInt3("PARTIAL");
	state.partialscan = param[0];
	state.partialstart = param[1];
	state.partialstop = param[2];
        if (isU1000C) {
	    state.wbWindow = queryInt("AWBWINDOW");
	    // Subtracting 128 undoes the offset that camUploadState adds, so a reply of 0 becomes
	    // -128.
	    state.wbGainR = queryInt("RGAIN") - 128;
	    state.wbGainB = queryInt("BGAIN") - 128;
	    state.wbMode = queryInt("WBMODE");
	}
	super.camDownloadState(state);
    }
    
    /**
     * Splits the buffer at each '\r' and sends every complete line to the camera in real time.
     * Text after the last '\r' is never sent.
     */
    @Override
    protected boolean camUploadDataStream(byte buf[]) throws SerialControlException
    {
	int nl;
	
	for (String data = new String(buf);
	     (nl = data.indexOf("\r")) > 0;
	     data = data.substring(nl + 1, data.length()))
	{
	    xmt(null, data.substring(0, nl));
	}
	return true;
    }
    
    /**
     * The loop starts at state.retries and counts down, so retries 2 allows three attempts when
     * talking to the camera directly. Any failure while writing to a stream, or once the count
     * reaches zero, leaves the loop.
     */
    private void xmt(OutputStream out, String text) 
	throws SerialControlException
    {
	for (int retryxmt = state.retries; true; --retryxmt) {
	    try {
		xmt1(out, text);
		return;
	    }
	    catch (SerialControlException exc) {
		if (out != null || retryxmt <= 0) {
		    // Codes -15 and below (bad response -15, no response -20, I/O error -22) are rethrown.
		    // Higher codes (-2 warnings, -5 syntax, -8 status) are only logged, and xmt returns
		    // normally.
		    if (exc.code <= -15) throw exc;
		    MuiSystem.theErrorLog.post(this, exc);
		    break;
		}
	    }
	}
    }
	
//  If out is null, the command is sent directly to the camera (realtime).
//  Otherwise it is sent to the out stream.

    private void xmt1(OutputStream out, String text) 
	throws SerialControlException
    {
	// Stream mode only records the command followed by '\r'. No reply is awaited, and an
	// IOException becomes code -22.
	if (out != null) {
	    try {
		out.write((text + "\r").getBytes());
	    }
	    catch (IOException exc) {
		throw new SerialControlException(-22, 
		    errorMessage(SerialControlException.mesgIO, exc.getMessage()));
	    }
	    return;
	}
	

	// Drains and discards any pending input before sending, so the reply read below belongs to
	// this command.
	rs232.rcvPollAndQueue();
	rs232.rcvQueueRemoveAllElements();
	rs232.xmt((text + "\r").getBytes());
	logXmt(text + "\r");
	long tstart, t;
	int tsleep;
	// Polls until the receive check with argument 2 succeeds or state.timeout milliseconds pass,
	// updating the status panel on each pass.
	for (tstart = System.currentTimeMillis(); 
	     tstart + state.timeout > System.currentTimeMillis(); ) 
	{
	    rs232.rcvPollAndQueue();
	    rs232.rcvMergeElements();
	    if (rs232.rcvHasNL((byte)2)) {
		break;
	    }
	    t = System.currentTimeMillis();
	    // Sleeps 10 ms during the first 100 ms of waiting and 25 ms after that.
	    tsleep = t - tstart < 100? 10: 25;
	    rs232.sleep(tsleep);
	    if (pan_status != null) pan_status.tickle();
	}
	rs232.rcvMergeElements();
	// If nothing at all arrived before the timeout, the result is code -20. A partial reply goes
	// on to the checks below.
	if (rs232.rcvQueueSize() == 0) {
	    throw new SerialControlException(-20, 
		errorMessage(SerialControlException.mesgNoResponse, text));
	}

	byte buf[] = rs232.rcvQueueElementAt(0);
	String error = new String(buf);
	logRcv(error);
	// Uppercasing makes the suffix tests ignore case. The logged text keeps its original case,
	// because logRcv runs first.
	error = error.toUpperCase();
	
	// The reply is judged only by how it ends. OK is accepted, known warnings give -2, SYNTAX
	// gives -5, STATUS gives -8, and anything else gives -15.
	if (error.endsWith("OK\r\n")) {
	} else if (error.endsWith("AWB OK\r\n")) {
	} else if (error.endsWith("LEVEL HIGH\r\n")) {
	    throw new SerialControlException(-2, 
		errorMessage(SerialControlException.mesgNackWarning, text, error));
	} else if (error.endsWith("LEVEL LOW\r\n")) {
	    throw new SerialControlException(-2, 
		errorMessage(SerialControlException.mesgNackWarning, text, error));
	} else if (error.endsWith("CTEMP LOW\r\n")) {
	    throw new SerialControlException(-2, 
		errorMessage(SerialControlException.mesgNackWarning, text, error));
	} else if (error.endsWith("CTEMP HIGH\r\n")) {
	    throw new SerialControlException(-2, 
		errorMessage(SerialControlException.mesgNackWarning, text, error));
	} else if (error.endsWith("TIME OUT\r\n")) {
	    throw new SerialControlException(-2, 
		errorMessage(SerialControlException.mesgNackWarning, text, error));
	} else if (error.endsWith("SYNTAX\r\n")) {
	    throw new SerialControlException(-5, 
		errorMessage(SerialControlException.mesgNackRange, text, error));
	} else if (error.endsWith("STATUS\r\n")) {
	    throw new SerialControlException(-8, 
		errorMessage(SerialControlException.mesgNackBadUse, text, error));
	} else {
	    throw new SerialControlException(-15, 
		errorMessage(SerialControlException.mesgBadResponse, text, error));
	}
    }
    
    /**
     * Retries queryversion1 up to state.retries more times and rethrows the last failure.
     */
    private String queryversion(String text) throws SerialControlException
    {
	for (int retryquery = state.retries; true; --retryquery) {
	    try {
		return queryversion1(text);
	    }
	    catch (SerialControlException exc) {
		if (retryquery <= 0) throw exc;
	    }
	}
    }

    private String queryversion1(String text) throws SerialControlException
    {
	rs232.rcvPollAndQueue();
	rs232.rcvQueueRemoveAllElements();
	rs232.xmt((text + "\r").getBytes());
	logXmt(text + "\r");
	long tstart, t;
	int tsleep;
	for (tstart = System.currentTimeMillis(); 
        	tstart + state.timeout > System.currentTimeMillis(); ) 
	{
	    rs232.rcvPollAndQueue();
	    rs232.rcvMergeElements();
	    // The version reply ends with a blank line, so the wait stops at "\r\n\r\n" rather than at
	    // the first line end.
	    if (rs232.rcvHasString("\r\n\r\n")) {
		break;
	    }
	    t = System.currentTimeMillis();
	    tsleep = t - tstart < 100? 10: 25;
	    rs232.sleep(tsleep);
	    if (pan_status != null) pan_status.tickle();
	}
	rs232.rcvMergeElements();
	if (rs232.rcvQueueSize() == 0) {
	    throw new SerialControlException(-20, 
		errorMessage(SerialControlException.mesgNoResponse, text));
	}

	byte buf[] = rs232.rcvQueueElementAt(0);
	String error = new String(buf);
	logRcv(error);
	// The camera echoes the command first. A reply that does not begin with that echo is rejected
	// with code -15.
	if (!error.startsWith(text)) {
	    throw new SerialControlException(-15, 
		errorMessage(SerialControlException.mesgBadResponse, text, error));
	}
	// Cuts the reply from the first CRLF onward, so the result keeps that leading "\r\n". It then
	// removes one of the two trailing CRLFs.
	if (error.indexOf("\r\n") >= 0) {
	    error = error.substring(error.indexOf("\r\n"));
	}
	if (error.endsWith("\r\n\r\n")) {
	    error = error.substring(0, error.length() - 2);
	}

	return error;
    }
	
    /**
     * Parses a reply such as "\n1,2,10" into {1, 2, 10}. A reply with fewer than three fields
     * leaves an empty string to parse, which fails with code -15, and that error message shows
     * only the unparsed remainder.
     */
    private int[] queryInt3(String text) throws SerialControlException
    {
	String result = "";
	try {
	    int val[] = new int[3];
	    result = query(text);
	    int ifield, nextCommaId;
	    for (ifield = 0; ifield < 3; ifield++) {
		nextCommaId = result.indexOf(',');
		if (nextCommaId >= 0) {
		    val[ifield] =
			Integer.parseInt(result.substring(0, nextCommaId).trim());
		    result = result.substring(nextCommaId + 1);
		} else {
		    val[ifield] = Integer.parseInt(result.trim());
		    result = "";
		}
	    }
	    return val;
	}
	catch (NumberFormatException exc) {
	    throw new SerialControlException(-15, 
		errorMessage(SerialControlException.mesgBadResponse, text, result));
	}
    }
    
    /**
     * For example, "GAIN-FINE\r\n261\r\n" comes back from query as "\n261", and trimming it yields
     * 261. A non-numeric reply becomes code -15.
     */
    private int queryInt(String text) throws SerialControlException
    {
	String result = "";
	try {
	    result = query(text);
	    return Integer.parseInt(result.trim());
	}
	catch (NumberFormatException exc) {
	    throw new SerialControlException(-15, 
		errorMessage(SerialControlException.mesgBadResponse, text, result));
	}
    }
    
    /**
     * Unlike xmt, every failure is retried, including bad replies. After state.retries further
     * attempts, the last exception is thrown.
     */
    private String query(String text) throws SerialControlException
    {
	for (int retryquery = state.retries; true; --retryquery)
	{
	    try {
		return query1(text);
	    }
	    catch (SerialControlException exc) {
		if (retryquery <= 0) throw exc;
	    }
	}
    }
    
    private String query1(String text) throws SerialControlException
    {
	rs232.rcvPollAndQueue();
	rs232.rcvQueueRemoveAllElements();
	rs232.xmt((text + "\r").getBytes());
	logXmt(text + "\r");
	long tstart, t;
	int tsleep;
	for (tstart = System.currentTimeMillis(); 
	     tstart + state.timeout > System.currentTimeMillis(); ) 
	{
	    rs232.rcvPollAndQueue();
	    rs232.rcvMergeElements();
	    // Waits for at least two line feeds: one ending the echoed command and one ending the
	    // value line.
	    if (rs232.rcvHasByteCount((byte)0xa) >= 2) {
		break;
	    }
	    t = System.currentTimeMillis();
	    tsleep = t - tstart < 100? 10: 25;
	    rs232.sleep(tsleep);
	    if (pan_status != null) pan_status.tickle();
	}
	rs232.rcvMergeElements();
	if (rs232.rcvQueueSize() == 0) {
	    throw new SerialControlException(-20, 
		errorMessage(SerialControlException.mesgNoResponse, text));
	}

	byte buf[] = rs232.rcvQueueElementAt(0);
	String error = new String(buf);
	logRcv(error);
	if (!error.startsWith(text)) {
	    throw new SerialControlException(-15, 
		errorMessage(SerialControlException.mesgBadResponse, text, error));
	}
	// Keeps the text from the first line feed onward, which drops the echo, and then removes the
	// final CRLF. The result therefore still starts with "\n".
	if (error.indexOf((char)0xa) >= 0) {
	    error = error.substring(error.indexOf((char)0xa));
	}
	if (error.endsWith("\r\n")) {
	    error = error.substring(0, error.length() - 2);
	}

	return error;
    }
	
    /**
     * A card change only refreshes the enabled states, which also switches the exposure box. Any
     * other event first pulls values from an input widget and then goes to the base handler.
     */
    @Override
    public void muiAction(Object eSrc, Object eType, Object eData)
    {
	if (eSrc == card) {
	    setMuiDisable(state);
	} else {
	    if (eSrc instanceof MuiInput) {
		getMuiInput(eSrc);
	    }
	    super.muiAction1(eSrc, eType);
	}
    }
    /**
     * Does nothing if the given state equals the held one. Otherwise it copies the given state
     * into the held state and hands the held state to setCameraState.
     */
    public void setState(SonyXCLU1000State stateIn)
    {
        SonyXCLU1000State state = stateIn;
        
        if (this.state.equals(state)) return;
        
        state.copy(state, this.state);
	super.setCameraState(this.state);
    }
    
    /**
     * Returns a clone rather than the held state object itself.
     */
    public SonyXCLU1000State getState()
    {
        return (SonyXCLU1000State)state.clone();
    }
}
