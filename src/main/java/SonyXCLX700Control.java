/*
 * Builds the control panel for a serial-port camera, links its inputs to a shared camera state
 * object, and sends changed settings to the camera as text commands. The constructor creates the
 * inputs, with option lists and limits that depend on the isX700, isV500 and is5000 flags. It
 * arranges them on cards and an exposure flip panel, then optionally opens the port. The inherited
 * framework moves values between the GUI and the state through getMuiInput and setMuiInput, and
 * setStateConstraints keeps the state consistent. camUploadState then emits one command for each
 * changed field. Each command goes through xmt, which retries failures, and xmt1, which checks the
 * camera's OK, SYNTAX or STATUS reply.
 */
import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.IOException;
import java.io.OutputStream;

// Command protocol: an invalid command, when a parameter is 
// expected, returns a "STATUS" code; but when a parameter out-of-range,
// returns generic "SYNTAX".

class SonyXCLX700Control extends CameraControlRS232 {
    /**
     * Card holder whose first card is "Port"; harvestCameraSettings and the exposure flip both
     * rely on that card name and position.
     */
    MuiCard card;
    /**
     * flp_panexp shows or hides the whole exposure box, and flp_exp picks the normal ('N') or
     * trigger ('T') shutter panel inside it.
     */
    MuiFlip flp_panexp, flp_exp;
    MuiTextAreaInput txt_cameraVersion;
    MuiNumInput ni_gain, ni_partialstart, ni_partialstop;
    MuiListInput lst_videoMode, lst_vdhdInOut, lst_vdhdCLkSrc, lst_extTrigSrc,
	lst_trigOverlap, lst_ohm75, lst_masterClk, lst_binning, lst_bits, lst_partialscan,
	lst_normalShutter, lst_triggerShutter;
    String cameraModel;
    /**
     * Set in the constructor by substring tests on the model string; they choose list items,
     * readout block limits and whether data-width commands are sent.
     */
    boolean isX700 = false, isV500 = false, is5000 = false;

    /**
     * The model string picks option sets, and options is checked against NOSHOWANDTELL to decide
     * whether the port opens at once.
     */
    public SonyXCLX700Control(MuiInputee owner, SonyXCLX700State cs, SerialControlParms parms, String camera, String _cameraModel, SerialControl model, int options) {
	super(owner, cs, camera, parms, 14525, "NoFullUpDown,NoMinUpDown", model);
	cameraModel = _cameraModel;
	if ( cameraModel.indexOf("X700") >= 0 ) { isX700 = true; }
	if ( cameraModel.indexOf("V500") >= 0 ) { isV500 = true; }
	if ( cameraModel.indexOf("5000") >= 0 ) { is5000 = true; }

	// These serial settings replace whatever the caller put in parms, and setParms then shows them
	// on the port parameter panel: 38400 baud, 8 data bits, no parity, no flow control.
	parms.baud = 	38400;
	parms.bits = 	8;
	parms.parity = 	'n';
	parms.stopbits = 10;
	parms.flow = 	0;
	pck_rs232parm.setParms(parms);

	MoiFrases fr = new MoiFrases(this.getClass());
	MuiListInput mi;
	
	String tipId, tipMode, tipStatus, tipManual;
	tipId = "Identification, as reported by the camera.";
	tipStatus = "Status, as reported by the camera.";
	tipManual = "See the Sony camera's manual for more information.";
	tipMode = "Adjustment of the camera's operating mode.";

	// camera identification
	txt_cameraVersion  = new MuiTextAreaInput(this, fr, "Software Version", null,
			new RefStringVar(cs.cameraVersion), 
			new MoiStrTextHex(1,97,'\n'), 4, MuiStyle.intWidth*6/4, false, 35);
	txt_cameraVersion.setTip(fr, tipId+"  "+tipManual);

	// Gain & offset control panel
	ni_gain = new MuiNumInput(this, fr, "Gain", null,
			new RefDblVar(cs.gain),
			new MoiConstraintDbl(0.0, 18.0, 'i', 1024),
			new MoiStrDbl(102,3,MuiStyle.intWidth),
			new MoiIncDecDbl(1.0),
			MuiStyle.intWidth, -732889088 );
	ni_gain.setUnits(fr, "dB");
	ni_gain.setTip(fr, tipMode+"  "+tipManual);

	// Mode control comboboxes
	lst_vdhdInOut = new MuiListInput(this, new RefIntVar(cs.vdhdInOut), fr,
			"VD/HD Select", MuiStyle.intWidth, true, 0 );
	mi = lst_vdhdInOut;
	mi.addItem(fr, "External", 'x');
	mi.addItem(fr, "Internal", 'i');
	mi.setTip(fr, tipMode+"  "+tipManual);
	mi.fixVar();

	lst_vdhdCLkSrc = new MuiListInput(this, new RefIntVar(cs.vdhdCLkSrc), fr,
			"VD/HD/Clk Signal", MuiStyle.intWidth, true, 0 );
	mi = lst_vdhdCLkSrc;
	mi.addItem(fr, "Camera Link", 'c');
	mi.addItem(fr, "DC Connector", 'd');
	mi.setTip(fr, tipMode+"  "+tipManual);
	mi.fixVar();

	lst_extTrigSrc = new MuiListInput(this, new RefIntVar(cs.extTrigSrc), fr, 
			"Trigger Input", MuiStyle.intWidth, true, 0 );
	mi = lst_extTrigSrc;
	mi.addItem(fr, "Camera Link", 'c');
	mi.addItem(fr, "DC Connector", 'd');
	mi.setTip(fr, tipMode+"  "+tipManual);
	mi.fixVar();

	lst_trigOverlap = new MuiListInput(this, new RefIntVar(cs.trigOverlap), fr, 
			"Trigger Overlap", MuiStyle.intWidth, true, 0 );
	mi = lst_trigOverlap;
	mi.addItem(fr, "Off", 0);
	mi.addItem(fr, "On", 1);
	mi.setTip(fr, tipMode+"  "+tipManual);
	mi.fixVar();
	
	lst_ohm75 = new MuiListInput(this, new RefIntVar(cs.ohm75), fr,
			"75 Ohm Termination", MuiStyle.intWidth, true, 0 );
	mi = lst_ohm75;
	mi.addItem(fr, "Off", 0);
	mi.addItem(fr, "On", 1);
	mi.setTip(fr, tipMode+"  "+tipManual);
	mi.fixVar();

	lst_masterClk = new MuiListInput(this, new RefIntVar(cs.masterClk), fr, 
			"Clock Select", MuiStyle.intWidth, true, 0 );
	mi = lst_masterClk;
	mi.addItem(fr, "Internal", 'i');
	mi.addItem(fr, "External", 'x');
	mi.setTip(fr, tipMode+"  "+tipManual);
	mi.fixVar();

	// AOI control comboboxes
	lst_binning = new MuiListInput(this, new RefIntVar(cs.binning), fr, 
			"Binning", MuiStyle.intWidth, true, 0 );
	mi = lst_binning;
	// Binning is stored as one int; 0x0101 is the value labelled 1 × 1 and 0x0102 the one labelled
	// 1 × 2, and both camUploadState and setStateConstraints compare against 0x0101.
	mi.addItem(fr, "1 \u00d7 1", 0x0101);
	mi.addItem(fr, "1 \u00d7 2", 0x0102);
	mi.setTip(fr, tipMode+"  "+tipManual);
	mi.fixVar();

	lst_bits =  new MuiListInput(this, new RefIntVar(cs.bits), fr, 
			"Data Width", MuiStyle.intWidth, true, 0 );					mi = lst_bits;
	// The data width list stays empty unless is5000 is set, and only then is it placed on the AOI
	// panel and sent to the camera.
	if (is5000) {
	    mi.addItem(fr, "8 bits", 8);
	    mi.addItem(fr, "10 bits", 10);
	    mi.addItem(fr, "12 bits", 12);
	}
	mi.setTip(fr, tipMode+"  "+tipManual);
	mi.fixVar();

	lst_partialscan = new MuiListInput(this, new RefIntVar(cs.partialscan), fr, 
			"Partial Scan", MuiStyle.intWidth, true, 0 );
	mi = lst_partialscan;
	mi.addItem(fr, "Off", 0);
	mi.addItem(fr, "On", 1);
	mi.setTip(fr, tipMode+"  "+tipManual);
	mi.fixVar();

	// Upper limit per block field: 15 when isX700 or is5000 is set, 7 for isV500, otherwise 0, so
	// an unrecognised model can only hold 0; setStateConstraints applies the same limit to the sum
	// of both fields.
	ni_partialstart = new MuiNumInput(this, fr, "Readout Start Block", null,
		new RefIntVar(cs.partialstart),
		new MoiConstraintLong(0, isX700 || is5000 ? 15 : isV500 ? 7 : 0),
		new MoiStrLong(10), new MoiIncDecLong(1), MuiStyle.intWidth, -732889088 );
	ni_partialstart.setTip(fr, tipMode+"  "+tipManual);
	ni_partialstop = new MuiNumInput(this, fr, "Readout End Block", null,
		new RefIntVar(cs.partialstop),
		new MoiConstraintLong(0, isX700 || is5000 ? 15 : isV500 ? 7 : 0),
		new MoiStrLong(10), new MoiIncDecLong(1), MuiStyle.intWidth, -732889088 );
	ni_partialstop.setTip(fr, tipMode+"  "+tipManual);
	
	// Video Mode
	lst_videoMode = new MuiListInput(this, new RefIntVar(cs.videoMode), fr, 
			"Video Mode", MuiStyle.intWidth, true, 0 );
	mi = lst_videoMode;
	mi.addItem(fr, "Normal", 'n'); // Normal
	mi.addItem(fr, "Restart/Reset", 'r'); // Restart
	// Trigger modes are stored as the two-character code from IntX.CC; setMuiDisable and
	// camUploadState compare against the same codes.
	mi.addItem(fr, "Trigger Mode 1", IntX.CC('t', '1')); // T1
	mi.addItem(fr, "Trigger Mode 2", IntX.CC('t', '2')); // T2
	mi.setTip(fr, tipMode+"  "+tipManual);
	mi.fixVar();

	lst_normalShutter = new MuiListInput(this, new RefIntVar(cs.normalShutter), fr, 
			"Shutter", "Normal Shutter", MuiStyle.intWidth, true, 0 );
	mi = lst_normalShutter;
	// Item values are indexes sent as is by "SHUTTER n", so the same label can have a different
	// value per model: 1/100 is 1 here but 3 under is5000.
	if (isX700 || isV500) {
	    mi.addItem(fr, "Off", 0);
	    mi.addItem(fr, "1/100", 1);
	    mi.addItem(fr, "1/125", 2);
	    mi.addItem(fr, "1/250", 3);
	    mi.addItem(fr, "1/500", 4);
	    mi.addItem(fr, "1/1000", 5);
	    mi.addItem(fr, "1/2000", 6);
	    mi.addItem(fr, "1/4000", 7);
	    mi.addItem(fr, "1/10000", 8);
	    if (isX700) {
		mi.addItem(fr, "1/20000", 9);
	    }
	    if (isV500) {
		mi.addItem(fr, "1/15000", 9);
		mi.addItem(fr, "1/30000", 10);
	    }
	}
	if (is5000) {
	    mi.addItem(fr, "1/15", 1);
	    mi.addItem(fr, "1/30", 2);
	    mi.addItem(fr, "1/100", 3);
	    mi.addItem(fr, "1/120", 4);
	    mi.addItem(fr, "1/250", 5);
	    mi.addItem(fr, "1/500", 6);
	    mi.addItem(fr, "1/1000", 7);
	    mi.addItem(fr, "1/2000", 8);
	    mi.addItem(fr, "1/5000", 9);
	    mi.addItem(fr, "1/10000", 10);
	    mi.addItem(fr, "1/7.5", 11);
	    mi.addItem(fr, "1/2", 12);
	    mi.addItem(fr, "1 sec", 13);
	    mi.addItem(fr, "2", 14);
	}
	mi.setTip(fr, tipMode+"  "+tipManual);
	mi.fixVar();

	lst_triggerShutter = new MuiListInput(this, new RefIntVar(cs.triggerShutter), fr, 
			"Shutter", "Triggerl Shutter", MuiStyle.intWidth, true, 0 );
	mi = lst_triggerShutter;
	mi.addItem(fr, "Off", 0);
	mi.addItem(fr, "1/100", 1);
	mi.addItem(fr, "1/125", 2);
	mi.addItem(fr, "1/250", 3);
	mi.addItem(fr, "1/500", 4);
	mi.addItem(fr, "1/1000", 5);
	mi.addItem(fr, "1/2000", 6);
	mi.addItem(fr, "1/4000", 7);
	mi.addItem(fr, "1/10000", 8);
	mi.addItem(fr, "1/25000", 9);
	mi.addItem(fr, "1/50000", 10);
	mi.addItem(fr, "1/100000", 11);
	mi.addItem(fr, "Pulse Width", 12);
	mi.setTip(fr, tipMode+"  "+tipManual);
	mi.fixVar();
	
	// ^^^ done initializing MUI's >>> now lay out the panels ^^^^^^^^^^

	// pull the initial control values into the state
	getMuiInput(cs, null);

	// CONSTRUCT PANEL #1 : port and serial comm parameters,
 	MuiPanel pan_port = new MuiPanel(new GridBagLayout());
	AwtX.gridBagAdd(pan_port, 0,-1, 1,1 , GridBagConstraints.EAST, pck_rs232parm);
	// connection, controls, status and variable manipulation controls
	AwtX.gridBagAdd(pan_port, 0,-1, 1,1 , GridBagConstraints.EAST, lst_ctrlmode); 
	AwtX.gridBagAdd(pan_port, 0,-1, 1,1 , GridBagConstraints.EAST, ni_retries);
	AwtX.gridBagAdd(pan_port, 0,-1, 1,1 , GridBagConstraints.EAST, lst_logging, MuiStyle.getScaledVerticalInsets(50));
	AwtX.gridBagAdd(pan_port, 0,-1, 1,1 , GridBagConstraints.EAST, btn_exportCommands, MuiStyle.getScaledVerticalInsets(25));

	// CONSTRUCT PANEL #2 : mode panel
 	MuiPanel pan_mode = new MuiPanel(new GridBagLayout());
	AwtX.gridBagAdd(pan_mode, 0,-1, 1,1 , 1.0, 0.0 , GridBagConstraints.EAST, lst_videoMode);
	AwtX.gridBagAdd(pan_mode, 0,-1, 1,1 , 1.0, 0.0 , GridBagConstraints.EAST, lst_vdhdInOut);
	AwtX.gridBagAdd(pan_mode, 0,-1, 1,1 , 1.0, 0.0 , GridBagConstraints.EAST, lst_vdhdCLkSrc);
	AwtX.gridBagAdd(pan_mode, 0,-1, 1,1 , 1.0, 0.0 , GridBagConstraints.EAST, lst_extTrigSrc);
	AwtX.gridBagAdd(pan_mode, 0,-1, 1,1 , 1.0, 0.0 , GridBagConstraints.EAST, lst_trigOverlap);

	// CONSTRUCT PANEL #3 : gain panel
 	MuiPanel pan_gain = new MuiPanel(new GridBagLayout());
	AwtX.gridBagAdd(pan_gain,0,-1, 1,1, 1.0, 0.0, GridBagConstraints.EAST, ni_gain);
	AwtX.gridBagAdd(pan_gain,0,-1, 1,1, 1.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, ni_gain.getScrollPot(), new Insets(0,0,0,0));

	// CONSTRUCT PANEL #4 : spare panel, not used
 	new MuiPanel(new GridBagLayout());

	// CONSTRUCT PANEL #5 : AOI panel
 	MuiPanel pan_aoi = new MuiPanel(new GridBagLayout());
	if (is5000) {
	    AwtX.gridBagAdd(pan_aoi, 0,-1, 1,1 , 1.0, 0.0 , GridBagConstraints.EAST, lst_bits);
	}
	AwtX.gridBagAdd(pan_aoi, 0,-1, 1,1 , 1.0, 0.0 , GridBagConstraints.EAST, lst_binning);

	// exposure panels: one for normal mode, one for trigger modes
 	MuiPanel pan_exp_normal = new MuiPanel(new GridBagLayout());
	AwtX.gridBagAdd(pan_exp_normal, 0,-1, 1,1 , GridBagConstraints.EAST, lst_normalShutter);
 	MuiPanel pan_exp_trigger = new MuiPanel(new GridBagLayout());
	AwtX.gridBagAdd(pan_exp_trigger, 0,-1, 1,1 , GridBagConstraints.EAST, lst_triggerShutter);
	// The keys 'N' and 'T' must match the ones chosen in setMuiConstraints.
	flp_exp = new MuiFlip();
	flp_exp.addFlip('N', pan_exp_normal);
	flp_exp.addFlip('T', pan_exp_trigger);

	// CONSTRUCT PANEL #6 : misc panel
 	MuiPanel pan_misc = new MuiPanel(new GridBagLayout());
	AwtX.gridBagAdd(pan_misc, 0,-1, 1,1 , 1.0, 0.0 , GridBagConstraints.EAST, lst_ohm75);

	if (btn_save != null) {  AwtX.gridBagAdd(pan_misc, 0,-1, 1,1 , GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_save); }
	if (btn_load != null) {  AwtX.gridBagAdd(pan_misc, 0,-1, 1,1 , GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_load); }

	// CONSTRUCT PANEL #7 : information panel (camera release version)
 	MuiPanel pan_info = new MuiPanel(new GridBagLayout());
	AwtX.gridBagAdd(pan_info, 0,-1, 1,1 , GridBagConstraints.EAST, txt_cameraVersion);

	// now that the GUI components are made, they can be attached to the card
	card = new MuiCard(this, 589824);
	card.addCard(fr, "Port", "CamPort", pan_port, "Communication");
	card.addCard(fr, "Gain", "CamGain", pan_gain, "Gain & Offset");
	card.addCard(fr, "Mode", "CamMode", pan_mode, "Video Mode");
	card.addCard(fr, "AOI", "CamAOI", pan_aoi, "Area of Interest & Readout");
	card.addCard(fr, "Misc", "CamMisc", pan_misc, "Miscellaneous");
	card.addCard(fr, "Info", "CamInfo", pan_info, "Information");

	// putting all together
	flp_panexp = new MuiFlip();
	// false shows an empty panel and true shows the exposure box; showAndTell and setMuiDisable
	// switch it by the current card.
	flp_panexp.addFlip(false, new MuiPanel());
	flp_panexp.addFlip(true, new MuiBox1(fr, "Exposure", flp_exp, 3407872, 0.5));
	swingSetLayout( new BorderLayout() );
	swingAdd("North",card);
	swingAdd("Center",flp_panexp); // this will grow vertically
	swingAdd("South",new MuiBox1(pan_status, 3407872));

	// Unless the caller sets the NOSHOWANDTELL bit, the port opens during construction.
	if (0 == (options & NOSHOWANDTELL)) {
	    showAndTell();
	}
    }

    /**
     * Updates the enabled state of the controls, opens the serial port, and then leaves the Port
     * card for the Gain card and shows the exposure box, but only if the channel is open or
     * offline and the user is still on Port. An IllegalArgumentException from the card lookup is
     * ignored.
     */
    public void showAndTell() {
	setMuiDisable(state);
	rs232open(true);
	try {
	    // port card is shown initially
	    if (isChannelOpenOrOffline() && card.getCurrentCardName().equals("Port") ) {
		// display gain card after we've opened channel successfully
		card.setCard("Gain");
		flp_panexp.setFlip(true);
	    }
	} catch (IllegalArgumentException e) {
	}
    }

    /**
     * An equal state is a no-op. Otherwise the held state object is updated through copy and
     * passed on to setCameraState, so the held reference itself stays the same.
     */
    public void setState(SonyXCLX700State s) {
	if (state.equals(s)) { return; }
	s.copy(s, state);
	super.setCameraState(state);
    }

    /**
     * Returns a clone, so callers cannot change the held state through the result.
     */
    public SonyXCLX700State getState() {
	return (SonyXCLX700State) ((SonyXCLX700State)state).clone();
    }

    // collect settings from the exposure panel and from every card after the first
    protected void harvestCameraSettings(RefString rs, Object[] params) {
	// The exposure flip panel is read first because it sits outside the cards. Then cards are read
	// from index 1 on, skipping the Port card at 0, until getCardComponent throws
	// IllegalArgumentException past the last card.
	snapSettings(rs,params,flp_panexp);
	for (int i=1; true; i++ ) {
	    try { snapSettings(rs, params, card.getCardComponent(i) ); }
	    catch (IllegalArgumentException e) { break; }
	}
	return;
    }

    // show the shutter panel matching the video mode
    protected void setMuiConstraints(Object source, CameraState cs0) {
	SonyXCLX700State cs = (SonyXCLX700State) cs0;
	// Only mode 'n' shows the normal shutter panel; the restart mode 'r' and both trigger modes
	// show the trigger panel.
	flp_exp.setFlip(cs.videoMode == 'n' ? 
			    'N' : 
			    'T' );
				
	super.setMuiConstraints(source, cs);
    }

    // changes on-screen controls when state changes.
    protected void setMuiDisable(CameraState state) {
	SonyXCLX700State cs = (SonyXCLX700State) state;

	boolean open = isChannelOpenOrOffline(), direct = isChannelOpen();

	// The version text is never editable; only its display flag changes, 3 when the channel is
	// open or offline and 0 otherwise.
	txt_cameraVersion.setActive(false, open ? 3 : 0);

	// NOTE avoid old-fashioned approach := this.setEnabled();
	ni_gain.setActive(open,0);
	lst_vdhdInOut.setActive(open,0);
	lst_vdhdCLkSrc.setActive(open,0);
	lst_extTrigSrc.setActive(open,0);
	lst_trigOverlap.setActive(open,0);
	lst_ohm75.setActive(open,0);
	lst_masterClk.setActive(open,0);
	lst_binning.setActive(open,0);
	lst_bits.setActive(open,0);
	lst_videoMode.setActive(open,0);
	lst_partialscan.setActive(open,0);

	// The readout block fields are usable only while partial scan is on (value 1).
	ni_partialstart.setActive(open && cs.partialscan == 1, 0);
	ni_partialstop.setActive(open && cs.partialscan == 1, 0);
	
	// In restart mode 'r' neither shutter list is active, which matches camUploadState sending no
	// SHUTTER command for that mode.
	lst_normalShutter.setActive(open && (cs.videoMode == 'n') , 0);
	lst_triggerShutter.setActive(open && (cs.videoMode == IntX.CC('t', '1') || cs.videoMode == IntX.CC('t', '2')) , 0);

	try {
	    // show exposure panel on every card but the port card
	    flp_panexp.setFlip( !card.getCurrentCardName().equals("Port") );
	} catch (IllegalArgumentException e) {
	}

 	super.setMuiDisable(cs);
    }

    // collect values from GUI into the state
    protected void getMuiInput(CameraState state, Object guiParm) {
	SonyXCLX700State cs = (SonyXCLX700State) state;

	// Gain is held as a double, so its variable is read as RefDbl, while the block fields are read
	// as RefInt.
	cs.gain = ((RefDbl)ni_gain.getTheVar()).get();

	cs.partialstart = ((RefInt)ni_partialstart.getTheVar()).get();
	cs.partialstop = ((RefInt)ni_partialstop.getTheVar()).get();

	cs.vdhdInOut = lst_vdhdInOut.getTheVar().get();
	cs.vdhdCLkSrc = lst_vdhdCLkSrc.getTheVar().get();
	cs.extTrigSrc = lst_extTrigSrc.getTheVar().get();
	cs.trigOverlap = lst_trigOverlap.getTheVar().get();
	cs.ohm75 = lst_ohm75.getTheVar().get();
	cs.masterClk = lst_masterClk.getTheVar().get();
	cs.binning = lst_binning.getTheVar().get();
	cs.bits = lst_bits.getTheVar().get();
	cs.normalShutter = lst_normalShutter.getTheVar().get();
	cs.triggerShutter = lst_triggerShutter.getTheVar().get();
	cs.videoMode = lst_videoMode.getTheVar().get();
	cs.partialscan = lst_partialscan.getTheVar().get();

	super.getMuiInput(cs, guiParm);
    }

    // update user interface from camera state
    protected void setMuiInput(CameraState state) {
	SonyXCLX700State cs = (SonyXCLX700State) state;

	// Each field is pushed back into its control, the reverse of getMuiInput; a field missing here
	// would leave its control stale after a download.
	txt_cameraVersion.updateVar(cs.cameraVersion);

	ni_gain.updateVar(cs.gain);
	
	ni_partialstart.updateVar(cs.partialstart);
	ni_partialstop.updateVar(cs.partialstop);
	
	lst_vdhdInOut.updateVar(cs.vdhdInOut);
	lst_vdhdCLkSrc.updateVar(cs.vdhdCLkSrc);
	lst_extTrigSrc.updateVar(cs.extTrigSrc);
	lst_trigOverlap.updateVar(cs.trigOverlap);
	lst_ohm75.updateVar(cs.ohm75);
	lst_masterClk.updateVar(cs.masterClk);
	lst_binning.updateVar(cs.binning);
	lst_bits.updateVar(cs.bits);

	lst_normalShutter.updateVar(cs.normalShutter);
	lst_triggerShutter.updateVar(cs.triggerShutter);

	lst_videoMode.updateVar(cs.videoMode);
	lst_partialscan.updateVar(cs.partialscan);
	
	super.setMuiInput(cs);
    }

    /**
     * The source argument tells which control changed, and null means a full check. The trimming
     * loops never push a value below 0.
     */
    protected void setStateConstraints(Object source, CameraState cs0) {
	SonyXCLX700State cs = (SonyXCLX700State) cs0;
	// Example with isV500 (limit 7), start 5 and stop 4, sum 9: if the source is ni_partialstart,
	// stop falls to 2; if the source is ni_partialstop, start falls to 3.
	int maxPartialOffset = isX700 || is5000 ? 15 : isV500 ? 7 : 0;
	// keep start + stop within the readout block limit, trimming the other value first
	if (source == null || source == ni_partialstart) {
	    while (cs.partialstop + cs.partialstart > maxPartialOffset && cs.partialstop > 0) { cs.partialstop--; }
	}
	if (source == null || source == ni_partialstop) {
	    while (cs.partialstop + cs.partialstart > maxPartialOffset && cs.partialstart > 0) { cs.partialstart--; }
	}
	// These loops apply the limit for any other source. Stop is trimmed first and start only once
	// stop reaches 0, so start 10 and stop 10 with limit 15 end as 10 and 5.
	while (cs.partialstop + cs.partialstart > maxPartialOffset && cs.partialstop > 0) { cs.partialstop--; }
	while (cs.partialstop + cs.partialstart > maxPartialOffset && cs.partialstart > 0) { cs.partialstart--; }
	// Binning and partial scan exclude each other. With both set, a partial scan change, or a full
	// check, forces 1×1 binning, and a binning change turns partial scan off.
	if ( (source == null || source == lst_partialscan) && cs.binning != 0x0101 && cs.partialscan == 1) { cs.binning = 0x0101; }
	if ( (source == null || source == lst_binning) && cs.partialscan == 1 && cs.binning != 0x0101) { cs.partialscan = 0; }
	// call super last
	super.setStateConstraints(source, (CameraState) cs);
    }

    // execute a reset of the camera control
    protected void camReset(boolean hard) throws SerialControlException {
	// reset camera buffer
	byte xmt[] = StringX.getLowBytes("\r");
	rs232.xmt(xmt);
	logXmt("\r");

	rs232.sleep(100);

	rs232.rcvPollAndQueue();
	rs232.rcvQueueRemoveAllElements();

	super.camReset(hard);
    }

    protected void camDownloadID(CameraState state) throws SerialControlException {
	SonyXCLX700State s = (SonyXCLX700State) state;
	s.cameraVersion  = "";
	// queryversion returns the reply with its echo line removed, and StringX.removeChar then drops
	// the '\r' characters, so the text area gets only '\n' line breaks.
	s.cameraVersion = StringX.removeChar(queryversion("VERSION"), '\r');
	super.camDownloadID(s);
    }

    /**
     * Only fields that differ from oldState are sent, and a null oldState sends all of them. Each
     * command goes through xmt, which retries on the serial path and writes only once to a stream.
     */
    protected int camUploadState(OutputStream toCamera, CameraState state, CameraState oldState) throws SerialControlException {
	String xmt;

	SonyXCLX700State s = (SonyXCLX700State)state, o = (SonyXCLX700State)oldState;
	
	if (o == null || s.gain != o.gain) {
	    // The dB gain from the 0 to 18 range is passed through MathX.interpolateYtoX with the
	    // bounds 0 to 1023 and 0 to 18, and the rounded integer is sent.
	    xmt = "GAIN-FINE " + Integer.toString(IntX.round(MathX.interpolateYtoX(s.gain, 0.0,1023.0, 0.0,18.0)));
	    xmt(toCamera, xmt);
	}

	if (o == null || s.vdhdInOut != o.vdhdInOut) {
	    // Code 'x' sends 0 and any other value sends 1; the next two commands map 'c' to 0 and all
	    // else to 1.
	    xmt(toCamera, "VHINTEXT " + ((s.vdhdInOut == 'x') ? "0"
					  : "1") // 'i'
			       );
	}
	if (o == null || s.vdhdCLkSrc != o.vdhdCLkSrc) {
	    xmt(toCamera, "EXTHVCLK " + ((s.vdhdCLkSrc == 'c') ? "0"
					  : "1") // 'd'
			       );
	}
	if (o == null || s.extTrigSrc != o.extTrigSrc) {
	    xmt(toCamera, "EXTTRG " + ((s.extTrigSrc == 'c') ? "0"
				      : "1") // 'd'
		   );
	}
	if (o == null || s.trigOverlap != o.trigOverlap) {
	    xmt(toCamera, "TRG-OVLP " + (Integer.toString(s.trigOverlap)
					 ));
	}

	if (o == null || s.ohm75 != o.ohm75) {
	    xmt = "TERM " + (Integer.toString(s.ohm75)
			     );
	    xmt(toCamera, xmt);
	}

	if (o == null || s.masterClk != o.masterClk) {
	    xmt = "CLKSEL " + ((s.masterClk == 'x') ? "1"
			       : "0") // 'i'
		;
	    xmt(toCamera, xmt);
	}

	// 0x0101 (1 × 1) sends 0; every other binning value sends 1.
	if (o == null || s.binning != o.binning) {
	    xmt = "BINNING " + ((s.binning == 0x0101) ? "0"
				: "1") // 0x0102
		;
	    xmt(toCamera, xmt);
	}

	if (o == null || s.bits != o.bits) {
	    if (is5000) {
		// Data width codes run opposite to bit count: 8 bits sends 2, 10 sends 1, anything else,
		// meaning 12, sends 0.
		xmt = "IMG-WIZE " + ((s.bits == 8) ? "2"
				     : s.bits == 10 ? "1" : "0") // 12
		    ;
		xmt(toCamera, xmt);
	    }
	}

	// Mode and both shutter values are sent as one group, so a change to either shutter index
	// resends MODE too. Only the shutter that matches the mode follows, and restart mode 'r' sends
	// none.
	if (o == null
	    || s.videoMode != o.videoMode
	    || s.normalShutter != o.normalShutter
	    || s.triggerShutter != o.triggerShutter
	    ) {

	    if (s.videoMode == 'n') {
		xmt(toCamera, "MODE 0");
		xmt(toCamera, "SHUTTER " + Integer.toString(s.normalShutter));
	    }
	    else if (s.videoMode == 'r') {
		xmt(toCamera, "MODE 1");
	    }
	    else if (s.videoMode == IntX.CC('t', '1')) {
		xmt(toCamera, "MODE 2");
		xmt(toCamera, "SHUTTER " + Integer.toString(s.triggerShutter));
	    }
	    else if (s.videoMode == IntX.CC('t', '2')) {
		xmt(toCamera, "MODE 3");
		xmt(toCamera, "SHUTTER " + Integer.toString(s.triggerShutter));
	    }
	}

	return super.camUploadState(toCamera, s, o);
   }

    protected void camDownloadState(CameraState state) throws SerialControlException {
	super.camDownloadState((SonyXCLX700State)state);
    }

    protected boolean camUploadDataStream(byte[] line) throws SerialControlException {
	// send each \r-terminated line as a command
	for (String sline = new String(line), s; (s = sline).indexOf("\r")>0; sline = sline.substring(s.indexOf("\r")+1, sline.length())) {
	    xmt(null, sline.substring(0,sline.indexOf("\r")));
	}
	return true;
    }

    /**
     * toCamera null means the serial port: a failure there is retried until state.retries runs
     * out, so retries 2 allows 3 sends. A stream write is never retried. When no retry is left,
     * codes of -15 or below (bad response, no response, I/O) are thrown, while SYNTAX (-5) and
     * STATUS (-8) are only posted to the error log so the upload goes on.
     */
    private void xmt(OutputStream toCamera, String xmt) throws SerialControlException {
	for (int i=state.retries; true; ) {
	    try {
		xmt1(toCamera, xmt);
		break;
	    } catch (SerialControlException se) {
		if (toCamera != null || i <= 0) {
		    if (se.code <= -15) { throw se; } else { MuiSystem.theErrorLog.post(this, se); break; }
		} else {
		    i--;
		}
	    }
	}
    }

    private void xmt1(OutputStream toCamera, String xmt) throws SerialControlException {
	// The stream path writes the command with its '\r' and does not wait for a reply.
	if (toCamera != null) {
	    try {
		toCamera.write((xmt + "\r").getBytes());
	    }
	    catch (IOException e) { throw new SerialControlException(-22,  errorMessage(SerialControlException.mesgIO, e.getMessage())); }
	} else {

	// Pending input is drained first so stale bytes are not taken as this command's reply.
	rs232.rcvPollAndQueue();
	rs232.rcvQueueRemoveAllElements();
	byte cmd[] = (xmt + "\r").getBytes() ;
	rs232.xmt(cmd);
	logXmt(xmt + "\r");
	long end;
	// Here end holds the start time; the loop polls until rcvHasNL(2) reports a full reply or
	// state.timeout ms pass. It sleeps 10 ms during the first 100 ms and 25 ms after that, and
	// tickles the status panel on each pass.
	for (end = System.currentTimeMillis(); end + state.timeout > System.currentTimeMillis(); ) {
	    rs232.rcvPollAndQueue();
	    rs232.rcvMergeElements();
	    if (rs232.rcvHasNL(2)) { 
		break;
	    }
	    rs232.sleep( (System.currentTimeMillis() - end) < 100 ? 10 : 25 );
	    if (pan_status != null) {
		pan_status.tickle();
	    }
	}

	rs232.rcvMergeElements();
	if ( rs232.rcvQueueSize() == 0 ) {
	    throw new SerialControlException(-20, errorMessage(SerialControlException.mesgNoResponse, xmt));
	} else {
	    String sresp = new String(rs232.rcvQueueElementAt(0));
	    logRcv(sresp);
	    sresp = sresp.toUpperCase();
	    // Replies are upper-cased and accepted with either line-end order, so "ok\n\r" also counts
	    // as success.
	    if ( sresp.endsWith("OK\r\n") || sresp.endsWith("OK\n\r") ) { return; }

	    // As the header notes, SYNTAX answers an out-of-range parameter and is raised as a range
	    // error (-5), while STATUS is raised as a bad-use error (-8).
	    if ( sresp.endsWith("SYNTAX\r\n") || sresp.endsWith("SYNTAX\n\r") ) {
		throw new SerialControlException(-5, errorMessage(SerialControlException.mesgNackRange, xmt, sresp));
	    }
	    if ( sresp.endsWith("STATUS\r\n") || sresp.endsWith("STATUS\n\r") ) {
		throw new SerialControlException(-8, errorMessage(SerialControlException.mesgNackBadUse, xmt, sresp));
	    }
	    throw new SerialControlException(-15, errorMessage(SerialControlException.mesgBadResponse, xmt, sresp));
	}
	}
    }

    // remove headers & termination
    private String queryversion(String command) throws SerialControlException {
	// Retries a failed version query until state.retries runs out, then throws the last exception;
	// unlike xmt, no error is downgraded to a log entry.
	for (int i=state.retries; true; ) {
	    try {
		return queryversion1(command);
	    } catch (SerialControlException se) {
		if (i <= 0) {  throw  se; }
		else {
		    i--;
		}
	    }
	}
    }

    private String queryversion1(String command) throws SerialControlException {
	long end;

	String res;
	byte buf[];

	rs232.rcvPollAndQueue();
	rs232.rcvQueueRemoveAllElements();
	byte cmd[] = (command + "\r").getBytes();
	rs232.xmt(cmd);
	logXmt(command + "\r");

	for (end = System.currentTimeMillis();  end+state.timeout > System.currentTimeMillis(); ) {
	    rs232.rcvPollAndQueue();
	    rs232.rcvMergeElements();
	    if (rs232.rcvHasNL(2)) {
		break;
	    }

	    // yield CPU to other threads
	    rs232.sleep( (System.currentTimeMillis()-end) < 100 ? 10 : 25 );

	    if (pan_status != null) {
		pan_status.tickle();
	    }
	}


	rs232.rcvMergeElements();
	if ( rs232.rcvQueueSize() == 0 ) {
	    throw new SerialControlException(-20, errorMessage(SerialControlException.mesgNoResponse, command));
	}
	// otherwise, success
	
	res = new String( (buf = rs232.rcvQueueElementAt(0)));
	logRcv(res);

	// The reply must start with the command echo, compared case-insensitively.
	if ( !res.toUpperCase().startsWith(command.toUpperCase()) ) {
	    throw new SerialControlException(-15, errorMessage(SerialControlException.mesgBadResponse, command, res));
	}

	// The result keeps everything from the first line break, the break included, and one doubled
	// pair at the end is then cut. For example "VERSION\r\nxyz\r\n\r\n" becomes "\r\nxyz\r\n".
	if ( (res.indexOf("\r\n") >= 0)) {
	    res = res.substring( res.indexOf("\r\n") );
	} else if ( (res.indexOf("\n\r") >= 0)) {
	    res = res.substring( res.indexOf("\n\r") );
	}
	if ( res.endsWith("\r\n\r\n")) {
	    res = res.substring(0,res.length()-2);
	}
	if ( res.endsWith("\n\r\n\r")) {
	    res = res.substring(0, res.length()-2);
	}

	return res;
    }

    /**
     * Parses the trimmed reply of query as an int. A reply that is not a number becomes a
     * bad-response error (-15) that carries the raw text.
     */
    private int queryInt(String command) throws SerialControlException {
	String res = "";
	try {
	    res = query(command);
	    return Integer.parseInt(res.trim());
	}
	catch (NumberFormatException e) {
	    throw new SerialControlException(-15, errorMessage(SerialControlException.mesgBadResponse, command, res));
	}
    }

    /**
     * Same retry rule as queryversion: state.retries extra attempts, then the last exception is
     * thrown.
     */
    private String query(String command) throws SerialControlException {
	for (int i=state.retries; true; ) {
	    try {
		return query1(command);
	    } catch (SerialControlException se) {
		if (i <= 0) {  throw  se; }
		else {
		    i--;
		}
	    }
	}
    }

    private String query1(String command) throws SerialControlException {
	long end;
	String res;
	byte buf[];
	rs232.rcvPollAndQueue();
	rs232.rcvQueueRemoveAllElements();
	byte cmd[] = (command + "\r").getBytes();
	rs232.xmt(cmd);
	logXmt(command + "\r");

	for (end = System.currentTimeMillis();  end+state.timeout > System.currentTimeMillis(); ) {
	    rs232.rcvPollAndQueue();
	    rs232.rcvMergeElements();
	    // A reply is complete once it holds two '\n' bytes, that is, the echo line and the value
	    // line.
	    if (rs232.rcvHasByteCount((byte)'\n') >= 2) {
		break;
	    }

	    // yield CPU to other threads
	    rs232.sleep( (System.currentTimeMillis()-end) < 100 ? 10 : 25 );

	    if (pan_status != null) {
		pan_status.tickle();
	    }
	}

	rs232.rcvMergeElements();
	if ( rs232.rcvQueueSize() == 0 ) {
	    throw new SerialControlException(-20, errorMessage(SerialControlException.mesgNoResponse, command));
	}
	// otherwise, success
	
	res = new String( (buf = rs232.rcvQueueElementAt(0)));
	logRcv(res);

	// Unlike queryversion1, this echo check is case-sensitive.
	if ( !res.startsWith(command) ) {
	    throw new SerialControlException(-15, errorMessage(SerialControlException.mesgBadResponse, command, res));
	}

	// Keeps the text from the first '\n' and cuts a final CRLF, so "GAIN\r\n12\r\n" yields "\n12",
	// which queryInt trims to 12.
	if ( res.indexOf('\n') >= 0) {
	    res = res.substring( res.indexOf('\n') );
	}
	if ( res.endsWith("\r\n")) {
	    res = res.substring(0,res.length()-2);
	}
	
	return res;
    }

    /**
     * A card change only updates which controls and panels are shown. Any input change first
     * copies GUI values into the state, and then the inherited muiAction1 handles the event.
     */
    public void muiAction(Object source, Object arg1, Object arg2) {
	// a card change refreshes which controls and panels are shown
	if (source == card) {
	    setMuiDisable(state);
	    return;
	}
	if (source instanceof MuiInput) {
	    getMuiInput(source);
	}
	super.muiAction1(source, arg1);
    }
}
