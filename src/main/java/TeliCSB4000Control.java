import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Label;
import java.awt.GridBagConstraints;
import java.io.IOException;
import java.io.OutputStream;

// -- Control interface to the Teli CSB4000 camera

class TeliCSB4000Control extends CameraControlRS232 {

MuiCard card;
MuiFlip flp_panexp;

MuiTextInput txt_vendorname;
MuiTextInput txt_modelname;
MuiTextInput txt_serialnumber;
MuiTextInput txt_cpuversion;
MuiNumInput ni_selfcheck;

MuiNumInput ni_gain;
MuiNumInput ni_offset;

MuiListInput lst_shuttermode;
MuiListInput lst_gamma;
MuiListInput lst_defect;
MuiListInput lst_bits;
MuiListInput lst_neg;
MuiListInput lst_trigpolarity;
MuiListInput lst_trigmode;
MuiListInput lst_trigshut;
MuiListInput lst_subsample;

MuiNumInput ni_aoiTop;
MuiNumInput ni_aoiWidth;
MuiNumInput ni_aoiLeft;
MuiNumInput ni_aoiHeight;
MuiNumInput ni_exposure;

String cameraModel = null;

// serial protocol framing characters
static final String STX = "\u0002";
static final String ETX = "\u0003";
static final String ACK = "\u0006";
static final String NAK = "\u0015";

public TeliCSB4000Control (MuiInputee inputee, TeliCSB4000State st, SerialControlParms rs232parm, String chanName, String cameraModel, SerialControl container, int style) {

	super (inputee, st, chanName, rs232parm, 14525, "", container);

	this.cameraModel = cameraModel;

	// set the default rs232 parameters
	rs232parm.baud = 9600;
	rs232parm.bits = 8;
	rs232parm.parity = 110;
	rs232parm.stopbits = 20;
	rs232parm.flow = 0;
	pck_rs232parm.setParms (rs232parm);

	MoiFrases moi = new MoiFrases (getClass());

	String t_id = "Identification, as reported by the camera.";
	String t_status = "Status, as reported by the camera.";
	String t_manual = "See the Teli camera's manual for more information.";
	String t_settings = "Adjustment of the camera's operating mode.";

	txt_vendorname = new MuiTextInput (this, moi, "Vendor Name", null,
		new RefStringVar (st.vendorname), new MoiStrTextHex (1, 97), MuiStyle.intWidth, false, 3);
	txt_modelname = new MuiTextInput (this, moi, "Model Name", null,
		new RefStringVar (st.modelname), new MoiStrTextHex (1, 97), MuiStyle.intWidth, false, 3);
	txt_serialnumber = new MuiTextInput (this, moi, "Serial Number", null,
		new RefStringVar (st.serialnumber), new MoiStrTextHex (1, 97), MuiStyle.intWidth, false, 3);
	txt_cpuversion = new MuiTextInput (this, moi, "CPU Version", null,
		new RefStringVar (st.cpuversion), new MoiStrTextHex (1, 97), MuiStyle.intWidth, false, 3);

	txt_vendorname.setTip (moi, t_id + "  " + t_manual);
	txt_modelname.setTip (moi, t_id + "  " + t_manual);
	txt_serialnumber.setTip (moi, t_id + "  " + t_manual);
	txt_cpuversion.setTip (moi, t_id + "  " + t_manual);
	
	
	ni_selfcheck = new MuiNumInput (this, moi, "Self Check", null,
		new RefLongVar (st.selfcheck), null, new MoiStrLong (16, 0xffff, true), null, MuiStyle.intWidth, 3);
	ni_selfcheck.setTip (moi, t_status + "  " + t_manual);


	ni_gain = new MuiNumInput (this, moi, "Gain", null, 
		new RefIntVar (st.gain),
		new MoiConstraintLong (0, 15),
		new MoiStrLong (10),
		new MoiIncDecLong (1),
		MuiStyle.intWidth, -732889088);
	ni_gain.setTip (moi, t_settings + "  " + t_manual);

	ni_offset = new MuiNumInput (this, moi, "Setup", null,
					  new RefIntVar (st.offset),
					  new MoiConstraintLong (0, 63), new MoiStrLong (10), new MoiIncDecLong (1), MuiStyle.intWidth, -732889088);
	ni_offset.setTip (moi, t_settings + "  " + t_manual);


	btn_camUpdateID = new MuiButton (this, moi, "Update Status", MuiStyle.intWidth, 64);
	btn_camUpdateID.setTip (moi, t_status + "  " + t_manual);


	lst_bits = new MuiListInput (this, new RefIntVar (st.bits), moi, "Bit Width", MuiStyle.intWidth, true, 0);
	lst_bits.addItem (moi, "10 Bit", 10);
	lst_bits.addItem (moi, "8 Bit", 8);
	lst_bits.fixVar();
	lst_bits.setTip (moi, t_settings + "  " + t_manual);


	lst_neg = new MuiListInput (this, new RefIntVar (st.neg), moi, "Bit Output", MuiStyle.intWidth, true, 0);
	lst_neg.addItem (moi, "Normal", 0);
	lst_neg.addItem (moi, "Negative", 1);
	lst_neg.fixVar();
	lst_neg.setTip (moi, t_settings + "  " + t_manual);
	

	lst_defect = new MuiListInput (this, new RefIntVar (st.defect), moi, "Pixel Defect", MuiStyle.intWidth, true, 0);
	lst_defect.addItem (moi, "Correction On", 1);
	lst_defect.addItem (moi, "Correction Off", 0);
	lst_defect.fixVar();
	lst_defect.setTip (moi, t_settings + "  " + t_manual);
	

	lst_gamma = new MuiListInput (this, new RefIntVar (st.gamma), moi, "Gamma", MuiStyle.intWidth, true, 0);
	lst_gamma.addItem (moi, "Correction On", 1);
	lst_gamma.addItem (moi, "Correction Off", 0);
	lst_gamma.fixVar();
	lst_gamma.setTip (moi, t_settings + "  " + t_manual);
	

	lst_shuttermode = new MuiListInput (this, new RefIntVar (st.shuttermode), moi, "Shutter Mode", MuiStyle.intWidth, true, 0);
	lst_shuttermode.addItem (moi, "Global", IntX.CC ('g', 'f'));
	lst_shuttermode.addItem (moi, "Rolling", IntX.CC ('r', 'f'));
	lst_shuttermode.addItem (moi, "Global w. Vstart", IntX.CC ('g', 'c'));
	lst_shuttermode.addItem (moi, "Rolling w. Vstart", IntX.CC ('r', 'c'));
	lst_shuttermode.fixVar();
	lst_shuttermode.setTip (moi, t_settings + "  " + t_manual);

	lst_trigpolarity = new MuiListInput (this, new RefIntVar (st.trigpolarity), moi, "Trigger Polarity", MuiStyle.intWidth, true, 0);
	lst_trigpolarity.addItem (moi, "Positive", 'p');
	lst_trigpolarity.addItem (moi, "Negative", 'n');
	lst_trigpolarity.fixVar();
	lst_trigpolarity.setTip (moi, t_settings + "  " + t_manual);
	

	lst_trigmode = new MuiListInput (this, new RefIntVar (st.trigmode), moi, "Trigger Mode", MuiStyle.intWidth, true, 0);
	lst_trigmode.addItem (moi, "Random", 1);
	lst_trigmode.addItem (moi, "Normal", 0);
	lst_trigmode.fixVar();
	lst_trigmode.setTip (moi, t_settings + "  " + t_manual);
	

	lst_trigshut = new MuiListInput (this, new RefIntVar (st.trigshut), moi, "Trigger Shutter", MuiStyle.intWidth, true, 0);
	lst_trigshut.addItem (moi, "Internal FIX", 'f');
	lst_trigshut.addItem (moi, "External Pulse", 'p');
	lst_trigshut.fixVar();
	lst_trigshut.setTip (moi, t_settings + "  " + t_manual);
	

	// high byte is the horizontal factor, low byte the vertical one
	lst_subsample = new MuiListInput (this, new RefIntVar (st.subsample), moi, "Subsample", MuiStyle.intWidth, true, 0);
	lst_subsample.addItem (moi, "1 \u00d7 1", 257);
	lst_subsample.addItem (moi, "1 \u00d7 2", 258);
	lst_subsample.addItem (moi, "2 \u00d7 1", 513);
	lst_subsample.addItem (moi, "2 \u00d7 2", 514);
	lst_subsample.fixVar();
	lst_subsample.setTip (moi, t_settings + "  " + t_manual);
	
	
	ni_exposure = new MuiNumInput (this, moi, "Shutter Speed", null,
		new RefDblVar (st.exposure),
		new MoiConstraintDblTime (0, 1.0066459199999998E06, 'i', 2048),
		new MoiStrDblTime (102, 3, MuiStyle.intWidth, 7, 2, 2),
		new MoiIncDecDbl (1),
		MuiStyle.intWidth, -732889088);
	ni_exposure.setTip (moi, t_settings + "  " + t_manual);


	btn_loadEeprom[0] = new CameraControlPanel.CamLoadEepromButton (0, this, moi, "Load User Config 1", 0, 64);
	btn_loadEeprom[1] = new CameraControlPanel.CamLoadEepromButton (1, this, moi, "Load User Config 2", 0, 64);
	btn_loadEeprom[2] = new CameraControlPanel.CamLoadEepromButton (2, this, moi, "Load User Config 3", 0, 64);
	btn_loadEeprom[3] = new CameraControlPanel.CamLoadEepromButton (3, this, moi, "Load User Config 4", 0, 64);

	btn_saveEeprom[0] = new CameraControlPanel.CamSaveEepromButton (1, this, moi, "Save User Config 2", 0, 64);
	btn_saveEeprom[1] = new CameraControlPanel.CamSaveEepromButton (2, this, moi, "Save User Config 3", 0, 64);
	btn_saveEeprom[2] = new CameraControlPanel.CamSaveEepromButton (3, this, moi, "Save User Config 4", 0, 64);

	btn_loadEeprom[0].setTip (moi, t_settings + "  " + t_manual);
	btn_loadEeprom[1].setTip (moi, t_settings + "  " + t_manual);
	btn_loadEeprom[2].setTip (moi, t_settings + "  " + t_manual);
	btn_loadEeprom[3].setTip (moi, t_settings + "  " + t_manual);
	btn_saveEeprom[0].setTip (moi, t_settings + "  " + t_manual);
	btn_saveEeprom[1].setTip (moi, t_settings + "  " + t_manual);
	btn_saveEeprom[2].setTip (moi, t_settings + "  " + t_manual);

	on_saveEepromEnable = new MuiOnInput (this, new RefIntVar (0), -1, 1, moi, "Unlock Saves", true, true, 48);
	on_saveEepromEnable.setTip (moi, "A write-protect for the Save User Mode buttons, preventing unintentional modification of previously saved settings.");


	ni_aoiLeft = new MuiNumInput (this, moi, "AOI Left", null, 
		new RefIntVar (st.aoiLeft),
		new MoiConstraintLongMod (0, st.MAXWIDTH-st.MINWIDTH, st.MODWIDTH),
		new MoiStrLong (10),
		new MoiIncDecLong (2),
		MuiStyle.intWidth, -1069481984);

	ni_aoiWidth = new MuiNumInput (this, moi, "AOI Width", null, 
		new RefIntVar (st.aoiWidth),
		new MoiConstraintLongMod (st.MINWIDTH, st.MAXWIDTH, st.MODWIDTH),
		new MoiStrLong (10),
		new MoiIncDecLong (2),
		MuiStyle.intWidth, -1069481984);
	
	ni_aoiTop = new MuiNumInput (this, moi, "AOI Top", null, 
		new RefIntVar (st.aoiTop),
		new MoiConstraintLong (0, st.MAXHEIGHT-st.MINHEIGHT),
		new MoiStrLong (10),
		new MoiIncDecLong (1),
		MuiStyle.intWidth, -1069481984);

	ni_aoiHeight = new MuiNumInput (this, moi, "AOI Height", null, 
		new RefIntVar (st.aoiHeight),
		new MoiConstraintLong (st.MINHEIGHT, st.MAXHEIGHT),
		new MoiStrLong (10),
		new MoiIncDecLong (1),
		MuiStyle.intWidth, -1069481984);

	ni_aoiLeft .setTip (moi, t_settings + "  " + t_manual);
	ni_aoiTop .setTip (moi, t_settings + "  " + t_manual);
	ni_aoiWidth .setTip (moi, t_settings + "  " + t_manual);
	ni_aoiHeight .setTip (moi, t_settings + "  " + t_manual);
	
	
	getMuiInput (st, null);

	MuiPanel panPort = new MuiPanel (new GridBagLayout());
	AwtX.gridBagAdd (panPort, 0, -1, 1, 1, GridBagConstraints.EAST, pck_rs232parm);
	AwtX.gridBagAdd (panPort, 0, -1, 1, 1, GridBagConstraints.EAST, lst_ctrlmode);
	AwtX.gridBagAdd (panPort, 0, -1, 1, 1, GridBagConstraints.EAST, lst_logging, MuiStyle.getScaledVerticalInsets (50));
	AwtX.gridBagAdd (panPort, 0, -1, 1, 1, GridBagConstraints.EAST, btn_exportCommands, MuiStyle.getScaledVerticalInsets (25));

	MuiPanel panGain = new MuiPanel (new GridBagLayout());
	AwtX.gridBagAdd (panGain, 0, -1, 2, 1, GridBagConstraints.EAST, ni_gain);
	AwtX.gridBagAdd (panGain, 0, -1, 2, 1, 1.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, ni_gain.getScrollPot(), new Insets(0,0,0,0));
	AwtX.gridBagAdd (panGain, 0, -1, 2, 1, GridBagConstraints.EAST, ni_offset);
	AwtX.gridBagAdd (panGain, 0, -1, 2, 1, 1.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, ni_offset.getScrollPot(), new Insets(0,0,0,0));

	MuiPanel panMode = new MuiPanel (new GridBagLayout());
	AwtX.gridBagAdd (panMode, 0, -1, 2, 1, GridBagConstraints.EAST, lst_trigmode);
	AwtX.gridBagAdd (panMode, 0, -1, 2, 1, GridBagConstraints.EAST, lst_shuttermode);
	AwtX.gridBagAdd (panMode, 0, -1, 2, 1, GridBagConstraints.EAST, lst_trigpolarity);
	AwtX.gridBagAdd (panMode, 0, -1, 2, 1, GridBagConstraints.EAST, lst_trigshut);

	MuiPanel panOutput = new MuiPanel (new GridBagLayout());
	AwtX.gridBagAdd (panOutput, 0, -1, 2, 1, GridBagConstraints.EAST, lst_bits);
	AwtX.gridBagAdd (panOutput, 0, -1, 2, 1, GridBagConstraints.EAST, lst_neg);
	AwtX.gridBagAdd (panOutput, 0, -1, 2, 1, GridBagConstraints.EAST, lst_defect);
	AwtX.gridBagAdd (panOutput, 0, -1, 2, 1, GridBagConstraints.EAST, lst_gamma);
	AwtX.gridBagAdd (panOutput, 0, -1, 2, 1, GridBagConstraints.EAST, lst_subsample);

	MuiPanel panExposure = new MuiPanel (new GridBagLayout());
	AwtX.gridBagAdd (panExposure, 0, -1, 2, 1, 1.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, ni_exposure, new Insets(0,0,0,0));
	AwtX.gridBagAdd (panExposure, 0, -1, 2, 1, 1.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, ni_exposure.getScrollPot(), new Insets(0,0,0,0));

	MuiPanel panInfo = new MuiPanel (new GridBagLayout());
	AwtX.gridBagAdd (panInfo, 0, -1, 1, 1, GridBagConstraints.EAST, txt_vendorname);
	AwtX.gridBagAdd (panInfo, 0, -1, 1, 1, GridBagConstraints.EAST, txt_modelname);
	AwtX.gridBagAdd (panInfo, 0, -1, 1, 1, GridBagConstraints.EAST, txt_serialnumber);
	AwtX.gridBagAdd (panInfo, 0, -1, 1, 1, GridBagConstraints.EAST, txt_cpuversion);
	AwtX.gridBagAdd (panInfo, 0, -1, 1, 1, GridBagConstraints.EAST, ni_selfcheck);
	AwtX.gridBagAdd (panInfo, 0, -1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_camUpdateID, MuiStyle.getScaledVerticalInsets());

	MuiPanel panAOI = new MuiPanel (new GridBagLayout());
	AwtX.gridBagAdd (panAOI, 0, -1, 2, 1, GridBagConstraints.EAST, ni_aoiLeft);
	AwtX.gridBagAdd (panAOI, 0, -1, 2, 1, GridBagConstraints.EAST, ni_aoiTop);
	AwtX.gridBagAdd (panAOI, 0, -1, 2, 1, GridBagConstraints.EAST, ni_aoiWidth);
	AwtX.gridBagAdd (panAOI, 0, -1, 2, 1, GridBagConstraints.EAST, ni_aoiHeight);
	AwtX.gridBagAdd (panAOI, 0, -1, 2, 1, GridBagConstraints.EAST, lst_subsample);

	MuiPanel panMisc = new MuiPanel (new GridBagLayout());
	if (btn_load != null) AwtX.gridBagAdd (panMisc, 0, -1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_load);
	if (btn_save != null) AwtX.gridBagAdd (panMisc, 0, -1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_save);
	

	MuiPanel panEEPROM = new MuiPanel (new GridBagLayout());
	AwtX.gridBagAdd (panEEPROM, 2, -1, 2, 1, GridBagConstraints.EAST, GridBagConstraints.NONE, btn_loadEeprom[0]);
	AwtX.gridBagAdd (panEEPROM, 2, -1, 2, 1, GridBagConstraints.EAST, GridBagConstraints.NONE, btn_loadEeprom[1]);
	AwtX.gridBagAdd (panEEPROM, 2, -1, 2, 1, GridBagConstraints.EAST, GridBagConstraints.NONE, btn_loadEeprom[2]);
	AwtX.gridBagAdd (panEEPROM, 2, -1, 2, 1, GridBagConstraints.EAST, GridBagConstraints.NONE, btn_loadEeprom[3]);
	AwtX.gridBagAdd (panEEPROM, 0, -1, 2, 1, GridBagConstraints.EAST, GridBagConstraints.NONE, new Label (""));
	
	AwtX.gridBagAdd (panEEPROM, 0, -1, 2, 1, GridBagConstraints.EAST, GridBagConstraints.NONE, btn_saveEeprom[0]);
	AwtX.gridBagAdd (panEEPROM, 0, -1, 2, 1, GridBagConstraints.EAST, GridBagConstraints.NONE, btn_saveEeprom[1]);
	AwtX.gridBagAdd (panEEPROM, 0, -1, 2, 1, GridBagConstraints.EAST, GridBagConstraints.NONE, btn_saveEeprom[2]);

	AwtX.gridBagAdd (panEEPROM, 0, -1, 4, 1, GridBagConstraints.WEST, GridBagConstraints.NONE, on_saveEepromEnable);

	// set up the new CardElement		
	card = new MuiCard (this, 589824);
	card.addCard (moi, "Port", "CamPort", panPort, "Communication");
	card.addCard (moi, "Gain", "CamGain", panGain, "Gain & Offset");
	card.addCard (moi, "Mode", "CamMode", panMode, "Timing & Mode");
	card.addCard (moi, "AOI", "CamAOI", panAOI, "Area of Interest");
	card.addCard (moi, "Output", "CamOutput", panOutput, "Output");
	card.addCard (moi, "Info", "CamInfo", panInfo, "Information");
	card.addCard (moi, "EEPROM", "CamEEPROM", panEEPROM, "EEPROM");
	card.addCard (moi, "Misc", "CamMisc", panMisc, "Miscellaneous");

	flp_panexp = new MuiFlip();
	flp_panexp.addFlip (false, new MuiPanel());
	flp_panexp.addFlip (true, new MuiBox1 (moi, "Exposure & Rate", panExposure, 3407872, 0.5));


    swingSetLayout (new BorderLayout());

    swingAdd (BorderLayout.NORTH, card);
	swingAdd (BorderLayout.CENTER, flp_panexp);
	swingAdd (BorderLayout.SOUTH, new MuiBox1 (pan_status, 3407872));

	if ((style & NOSHOWANDTELL) == 0) showAndTell();
	}

public void showAndTell() {

	setMuiDisable (state);
	rs232open (true);
	try {
		if (isChannelOpenOrOffline() && card.getCurrentCardName().equals ("Port")) {
			card.setCard ("Gain");
			flp_panexp.setFlip (true);}
		}
	catch (IllegalArgumentException e) {}
	}

@Override
protected void harvestCameraSettings (RefString cameraSettings, Object[]cameraSettingsAttach) {

	Component[]excepts = { on_saveEepromEnable };
	snapSettings (cameraSettings, cameraSettingsAttach, flp_panexp, excepts);
	try {
		int i = 1;	// skip the CTRL PORT
		while (true) {
			snapSettings (cameraSettings, cameraSettingsAttach, card.getCardComponent (i++), excepts);
			}
		}
	catch (IllegalArgumentException e) {}
	}

@Override
protected void setMuiDisable (CameraState st_bare) {

	TeliCSB4000State st = (TeliCSB4000State) st_bare;

	boolean enable = isChannelOpenOrOffline();
	isChannelOpen();
	
	txt_vendorname.setActive (false, enable ? 3 : 0);
	txt_modelname.setActive (false, enable ? 3 : 0);
	txt_serialnumber.setActive (false, enable ? 3 : 0);
	txt_cpuversion.setActive (false, enable ? 3 : 0);
	ni_selfcheck.setActive (false, enable ? 3 : 0);

	ni_gain.setActive (enable, 0);
	ni_offset.setActive (enable, 0);

	lst_bits.setActive (enable, 0);
	lst_defect.setActive (enable, 0);
	lst_gamma.setActive (enable, 0);
	lst_subsample.setActive (enable, 0);
	lst_shuttermode.setActive (enable, 0);
	lst_neg.setActive (enable, 0);
	lst_trigpolarity.setActive (enable , 0);
	lst_trigmode.setActive (enable, 0);
	lst_trigshut.setActive (enable, 0);
	
	ni_exposure.setActive (enable && st.trigshut == 'f', 0);
	
	boolean rollingShutter = (st.shuttermode & 0xff00) == ('r' << 8);

	ni_aoiTop.setActive (enable, 0);
	ni_aoiWidth.setActive (enable && !rollingShutter, 0);
	ni_aoiLeft.setActive (enable && !rollingShutter, 0);
	ni_aoiHeight.setActive (enable, 0);

	try {
		flp_panexp.setFlip (!card.getCurrentCardName().equals ("Port"));}
	catch (IllegalArgumentException e) {}

	// update any base class elements
	super.setMuiDisable (st);
	}

@Override
protected int camEeprom (OutputStream stream, CameraState state, int value1, int value2) throws SerialControlException {

	TeliCSB4000State st = (TeliCSB4000State) state;
	
	if (value1 == 'l') send(stream, 'R', value2);
	if (value1 == 's') send(stream, 'Q', value2);
	super.camEeprom (stream, st, value1, value2);
	return 0;}

@Override
protected void setStateConstraints (Object source, CameraState state_bare) {

	TeliCSB4000State state = (TeliCSB4000State) state_bare;

	// first do it generally

	for (int pass = 0; pass < 2; pass++) {
		state.aoiWidth = state.MODWIDTH * (state.aoiWidth / state.MODWIDTH);
		state.aoiLeft = state.MODWIDTH * (state.aoiLeft / state.MODWIDTH);
		state.aoiWidth = Math.max (state.aoiWidth, state.MINWIDTH);
		state.aoiHeight = Math.max (state.aoiHeight, state.MINHEIGHT);
		boolean rollingShutter = (state.shuttermode & 0xff00) == ('r' << 8);
		if (rollingShutter) {
			state.aoiWidth = state.MAXWIDTH;
			state.aoiLeft = 0;
			}
		if ((source == ni_aoiWidth || pass > 0) && state.aoiLeft + state.aoiWidth > state.MAXWIDTH) {
			state.aoiLeft = state.MAXWIDTH - state.aoiWidth;
			}
		if ((source == ni_aoiHeight || pass > 0) && state.aoiTop + state.aoiHeight > state.MAXHEIGHT) {
			state.aoiTop = state.MAXHEIGHT - state.aoiHeight;
			}
		if ((source == ni_aoiTop || pass > 0) && state.aoiTop + state.aoiHeight > state.MAXHEIGHT) {
			state.aoiHeight = state.MAXHEIGHT - state.aoiTop;
			}
		if ((source == ni_aoiLeft || pass > 0) && state.aoiLeft + state.aoiWidth > state.MAXWIDTH) {
			state.aoiWidth = state.MAXWIDTH - state.aoiLeft;
			}
		}

	// then defer to the base class
	super.setStateConstraints (source, state);
	}

@Override
protected void setMuiConstraints (Object source, CameraState st_bare) {

	TeliCSB4000State st = (TeliCSB4000State) st_bare;
	// if they're doing anything source-related, update the exposure constraints accordingly

	if (source == null || source == lst_subsample || source == lst_shuttermode) {
		double tMin = 0, tMax = 0;

		if ((st.shuttermode & 0xff00) == ('g' << 8)) { tMax = 1.0066459199999998E06; tMin = 60.66; }
		else {
			tMin = infoLinePeriod (st) * 1.0  + 30;
			tMax = (st.MAXHEIGHT - 1) * infoLinePeriod (st);
			}
		tMin /= 1000;
		tMax /= 1000;

		ni_exposure.setConstraintsAndFix (new MoiConstraintDblTime (tMin, tMax, 'i', 2048));
		st.exposure = Math.min (tMax, Math.max (tMin, st.exposure));
		}

	super.setMuiConstraints (source, st);
	}

@Override
protected void getMuiInput (CameraState state_bare, Object source) {

	TeliCSB4000State st = (TeliCSB4000State) state_bare;

    st.gain = ((RefInt) ni_gain.getTheVar()).get();	
    st.offset = ((RefInt) ni_offset.getTheVar()).get();	
    st.exposure = ((RefDbl) ni_exposure.getTheVar()).get();	

    st.aoiLeft = ((RefInt) ni_aoiLeft.getTheVar()).get();	
    st.aoiWidth = ((RefInt) ni_aoiWidth.getTheVar()).get();	
    st.aoiTop = ((RefInt) ni_aoiTop.getTheVar()).get();	
    st.aoiHeight = ((RefInt) ni_aoiHeight.getTheVar()).get();	

    st.bits = lst_bits.getTheVar().get();	
    st.defect = lst_defect.getTheVar().get();	
    st.gamma = lst_gamma.getTheVar().get();	
    st.subsample = lst_subsample.getTheVar().get();	
    st.shuttermode = lst_shuttermode.getTheVar().get();
    st.neg = lst_neg.getTheVar().get();
    st.trigpolarity = lst_trigpolarity.getTheVar().get();
    st.trigmode = lst_trigmode.getTheVar().get();
    st.trigshut = lst_trigshut.getTheVar().get();

	// pull inputs from the base class
	super.getMuiInput (st, source);
	}

@Override
protected void setMuiInput (CameraState st_bare) {

	TeliCSB4000State st = (TeliCSB4000State) st_bare;
	
	txt_vendorname.updateVar (st.vendorname);
	txt_modelname.updateVar (st.modelname);
	txt_serialnumber.updateVar (st.serialnumber);
	txt_cpuversion.updateVar (st.cpuversion);
	ni_selfcheck.updateVar (st.selfcheck);
	
    ni_gain.updateVar (st.gain);	
    ni_offset.updateVar (st.offset);
 
    lst_bits.updateVar (st.bits);	
    lst_defect.updateVar (st.defect);	
    lst_gamma.updateVar (st.gamma);	
    lst_subsample.updateVar (st.subsample);	
    lst_shuttermode.updateVar (st.shuttermode);
    lst_neg.updateVar (st.neg);
    lst_trigpolarity.updateVar (st.trigpolarity);
    lst_trigmode.updateVar (st.trigmode);
    lst_trigshut.updateVar (st.trigshut);

    ni_exposure.updateVar (st.exposure);
 
    ni_aoiTop.updateVar (st.aoiTop);
    ni_aoiWidth.updateVar (st.aoiWidth);
    ni_aoiLeft.updateVar (st.aoiLeft);
    ni_aoiHeight.updateVar (st.aoiHeight);

	// pass inputs to the base class
	super.setMuiInput (st);
	}

@Override
protected void camReset (boolean hard) throws SerialControlException {
	super.camReset (hard);
	}

@Override
protected int camUploadState (OutputStream stream, CameraState state_bare, CameraState oldState_bare) throws SerialControlException {

	TeliCSB4000State state = (TeliCSB4000State) state_bare;
	TeliCSB4000State oldState = (TeliCSB4000State) oldState_bare;

	boolean driveVertFrequency = false;

	// gain and setup
	if (oldState == null || state.gain != oldState.gain) {
		send (stream, 'd', state.gain);
		driveVertFrequency = true;}
	if (oldState == null || state.offset != oldState.offset) {
		send (stream, 'b', state.offset);
		driveVertFrequency = true;}

	// bit width and output polarity
	if (oldState == null || state.bits != oldState.bits || state.neg != oldState.neg) {
		// bit 0 selects 8 bit output, bit 1 negative output
		send (stream, 0x90, (state.neg&1)<<1 | (state.bits == 10 ? 0 : 1));
		driveVertFrequency = true;}

	// pixel defect correction
	if (oldState == null || state.defect != oldState.defect) {
		send (stream, 0x96, state.defect & 0x1);
		driveVertFrequency = true;}

	// shutter mode
	if (oldState == null || state.shuttermode != oldState.shuttermode) {
		send (stream, 'f', ((state.shuttermode&0xff)=='f'?0:2) | ((state.shuttermode & 0xff00) == ('g' << 8) ?0: 1));
		driveVertFrequency = true;}

	// trigger
	if (oldState == null
		|| state.trigpolarity != oldState.trigpolarity || state.trigmode != oldState.trigmode
		|| state.trigshut != oldState.trigshut) {
		send (stream, 'j', (state.trigpolarity == 'p' ? 2 : 0) | state.trigmode & 1);
		send (stream, 'k', state.trigshut == 'p' ? 1 : 0);
		driveVertFrequency = true;}

	// gamma correction
	if (oldState == null || state.gamma != oldState.gamma) {
		send (stream, 'l', state.gamma & 0x1);
		driveVertFrequency = true;}

	// subsampling
	if (oldState == null || state.subsample != oldState.subsample) {
		send (stream, 'o', (state.subsample & 0xff00) == 0x100 ? 0 : 1);
		send (stream, 'p', (state.subsample & 0xff) == 1 ? 0 : 1);
		driveVertFrequency = true;}

	// exposure time
	if (oldState == null || state.exposure != oldState.exposure) {
		int lineTimeCount;
		if ((state.shuttermode & 0xff00) == ('g' << 8))
		  lineTimeCount = IntX.round ((state.exposure*1000+5.16)/65.82-1 );
		else lineTimeCount = IntX.round (state.exposure * 1000/ infoLinePeriod (state));
		send (stream, 'h', lineTimeCount & 0xff);
		send (stream, 'i', lineTimeCount >> 8);
		driveVertFrequency = true;}

	// area of interest
	if (oldState == null
		|| state.aoiLeft != oldState.aoiLeft || state.aoiTop != oldState.aoiTop
		|| state.aoiWidth != oldState.aoiWidth || state.aoiHeight != oldState.aoiHeight) {
		send (stream, 0x80, 0);
		if (state.aoiWidth == state.MAXWIDTH && state.aoiHeight == state.MAXHEIGHT) {
			send (stream, 0x81, 0);
			}
		else {
			send (stream, 0x81, 0);
			send (stream, 0x82, state.aoiLeft & 0xff);
			send (stream, 0x83, state.aoiLeft >> 8);
		
			send (stream, 0x84, state.aoiTop & 0xff);
			send (stream, 0x85, state.aoiTop >> 8);

			send (stream, 0x86, state.aoiWidth & 0xff);
			send (stream, 0x87, state.aoiWidth >> 8);

			send (stream, 0x88, state.aoiHeight & 0xff);
			send (stream, 0x89, state.aoiHeight >> 8);
			
			send (stream, 0x81, 1);
			}
		// disable the remaining areas
		for (int n = 1; n < 16; n++) {
			send (stream, 0x80, n);
			send (stream, 0x81, 0);
			}
		driveVertFrequency = true;}

	if (driveVertFrequency) send (stream, 'n', 1);

	return super.camUploadState (stream, state, oldState);
	}


void send (OutputStream stream, int value1, int value2) throws SerialControlException {

	try {
		this.send1 (stream, value1, value2);}
	catch (SerialControlException e) {
		if (e.code <= -15) throw e;
		MuiSystem.theErrorLog.post (this, e);}
	}

protected void send1 (OutputStream stream, int value1, int value2) throws SerialControlException {

	String cmd = STX + toHex (value1, 2) + toHex (value2, 2) + ETX;

	if (stream != null) {
		try {
			stream.write (StringX.getLowBytes (cmd));}
		catch (IOException e) {
			throw new SerialControlException (-22,
				 errorMessage (SerialControlException.mesgIO, e.getMessage()));}
		return;
		}

	// 1) tx data		
	rs232.rcvPollAndQueue();
	rs232.rcvQueueRemoveAllElements();
	rs232.xmt (StringX.getLowBytes (cmd));
	logXmt (cmd);

	// 2) rx data until ETX with timeout
	// we wait until we get an ETX or the timeout expires

	long tLoop = System.currentTimeMillis();
	while (tLoop + state.timeout > System.currentTimeMillis()) {
		// if we see the ETX, get out of this while loop
		rs232.rcvPollAndQueue();
		rs232.rcvMergeElements();
		if (rs232.rcvHasByte (StringX.getLowBytes (ETX)[0])) break;
		rs232.sleep ((System.currentTimeMillis() - tLoop < 100) ? 5 : 25);
		if (pan_status != null) pan_status.tickle();
		}

	// 3) process packet
	rs232.rcvMergeElements();
	if (rs232.rcvQueueSize() == 0) throw new SerialControlException (-20,
		 errorMessage (SerialControlException.mesgNoResponse, StringX.getLowBytes (cmd)));
	byte[] pack = rs232.rcvQueueElementAt (0);
	logRcv (pack);
	rs232.rcvQueueRemoveElementAt (0);
	if (pack.length != 3
			|| pack[0] != StringX.getLowBytes (STX)[0]
		 	|| pack[2] != StringX.getLowBytes (ETX)[0]
		 	|| (pack[1] != StringX.getLowBytes (ACK)[0] && pack[1] != StringX.getLowBytes (NAK)[0])) 
		 throw new SerialControlException (
			-15, errorMessage (SerialControlException.mesgBadResponse, StringX.getLowBytes (cmd), pack));
	if (pack[1] == StringX.getLowBytes (ACK)[0]) return;
 
	// We got a NAK.  Try to gather some more detail.
	int status = -1;
	int errStatus = -1;
 	try {
	 	status = query (0x41) & 0xff;
	 	errStatus = query (0x95) & 0xff;
 		}
	catch (SerialControlException e) {}
	
	String statusString = "";
	if (status >= 0) statusString = statusString + "Status=" + toHex (status, 2);
	if (errStatus >= 0) statusString = statusString + " ExpStatus=" + toHex (errStatus, 2);
	throw new SerialControlException (-6, errorMessage (SerialControlException.mesgNackError, cmd, statusString));
	}


@Override
protected boolean camUploadDataStream (byte[]dataStream) throws SerialControlException {

	// each 6 byte packet carries two hex-coded bytes after its leading STX
	for (int i = 0; i <= dataStream.length - 6; i += 6) {
		int data1 = (Character.digit ((char) dataStream[i+1], 16) << 4) + Character.digit ((char) dataStream[i+2], 16);
		int data2 = (Character.digit ((char) dataStream[i+3], 16) << 4) + Character.digit ((char) dataStream[i+4], 16);
		send (null, data1, data2);
		}

	return true;}

@Override
protected void camDownloadID (CameraState state_bare) throws SerialControlException {

	TeliCSB4000State state = (TeliCSB4000State) state_bare;

	state.vendorname = "";
	state.modelname = "";
	state.serialnumber = "";
	state.cpuversion = "";
	state.selfcheck = 0;

    state.vendorname = queryString (0x00, 0x04);
    state.modelname = queryString (0x10, 0x10);
    state.serialnumber = queryString (0x20, 0x10);
    state.cpuversion = queryString (0x30, 0x10);
    state.selfcheck = query (0x40);
	
	super.camDownloadID (state);
	}

boolean error96 = false;

@Override
protected void camDownloadState (CameraState state_bare) throws SerialControlException {

	TeliCSB4000State state = (TeliCSB4000State) state_bare;

	state.gain = query (0x64);
	state.offset = query (0x62);

	byte data = query (0x90);
	state.neg = (data >> 1) & 1;
	state.bits = (data & 1) == 1 ? 8 : 10;

	// a NAK on this command is reported only once to the status window
	try {
		data = query (0x96);
		state.defect = data & 0x1;}
	catch (SerialControlException e) {
		if (e.code != -6) throw e;
		else if (!error96) {MuiSystem.theErrorLog.post (this, e); error96 = true;}
		}

	data = query ('f');
	state.shuttermode = ((data & 0x2) != 0 ? 'c' : 'f') | ((data & 0x1) != 0 ? 'r' : 'g') << 8;

	data = query ('j');
	state.trigshut = (query ('k') & 0x1) != 0 ? 'p' : 'f';
	state.trigpolarity = (data & 0x2) != 0 ? 'p' : 'n';
	state.trigmode = data & 0x1;

	data = query ('l');
	state.gamma = data & 0x1;

	data = query ('o');
	int p1 = (data & 0x1) != 0 ? 0x200 : 0x100;
	data = query ('p');
	int p2 = (data & 0x1) != 0 ? 2 : 1;
	state.subsample = p1 | p2;
	int lineTimeCount = query ('i') << 8 | (query ('h') & 0xff);

	if ((state.shuttermode & 0xff00) == ('g' << 8))
		state.exposure = ((lineTimeCount+1)*65.82-5.16)/1000;
	else state.exposure = lineTimeCount * infoLinePeriod (state) / 1000;

	send (null, 0x80, 0x00);
	data = query (0x81);
	if ((data & 1) != 0) {
		state.aoiLeft = (query (0x83) << 8) | (query (0x82) & 0xff);
		state.aoiTop = (query (0x85) << 8) | (query (0x84) & 0xff);
		state.aoiWidth = (query (0x87) << 8) | (query (0x86) & 0xff);
		state.aoiHeight = (query (0x89) << 8) | (query (0x88) & 0xff);}
	else {
		state.aoiWidth = state.MAXWIDTH;
		state.aoiHeight = state.MAXHEIGHT;}

	super.camDownloadState (state);}

protected String queryString (int command, int n) throws SerialControlException {

	byte result[] = new byte[n];
	for (int i = 0; i < n; i++) {
		result[i] = query (command + i);
		// replace illegal bytes with spaces
		if ((result[i] & 0xff) == 0xfe) result[i] = (byte) ' ';
		}
	return new String (result);
	}

protected byte query (int commandNumber) throws SerialControlException {

	// 1) send query and wait for reply until we see ETX end of packet
	String cmd = STX + toHex (commandNumber, 2) + "RQ" + ETX;
	rs232.rcvPollAndQueue();
	rs232.rcvQueueRemoveAllElements();
	rs232.xmt (StringX.getLowBytes (cmd));
	logXmt (cmd);
	long tLoop = System.currentTimeMillis();
	while (tLoop + state.timeout > System.currentTimeMillis()) {
		rs232.rcvPollAndQueue();
		rs232.rcvMergeElements();
		if (rs232.rcvHasByte (StringX.getLowBytes (ETX)[0])) break;
		rs232.sleep ((System.currentTimeMillis() - tLoop < 100) ? 10 : 25);
		if (pan_status != null) pan_status.tickle();
		}

	// 2) process results
	rs232.rcvMergeElements();
	if (rs232.rcvQueueSize() == 0) throw new SerialControlException (-20,
		errorMessage (SerialControlException.mesgNoResponse, StringX.getLowBytes (cmd)));
	byte[] pack = rs232.rcvQueueElementAt (0);
	logRcv (pack);
	rs232.rcvQueueRemoveElementAt (0);
	if (pack.length == 3
		&& pack[0] == StringX.getLowBytes (STX)[0]
		&& pack[2] == StringX.getLowBytes (ETX)[0]
		&& pack[1] == StringX.getLowBytes (NAK)[0]) {
		// We got a NAK.  Gather more detail, unless this already is a status query.
		String statusString = "";
		if (commandNumber != 0x41 && commandNumber != 0x95) {
			int status = -1;
			int errStatus = -1;
			try {
				status = query (0x41) & 0xff;
				errStatus = query (0x95) & 0xff;
				}
			catch (SerialControlException e) {}
			if (status >= 0) statusString = statusString + "Status=" + toHex (status, 2);
			if (errStatus >= 0) statusString = statusString + " ExpStatus=" + toHex (errStatus, 2);
			}
		throw new SerialControlException (-6, errorMessage (SerialControlException.mesgNackError, cmd, statusString));
		}

	// a valid reply carries one hex-coded byte between STX and ETX
	int h;
	int l;
	if (pack.length == 4 && pack[0] == StringX.getLowBytes (STX)[0] && pack[3] == StringX.getLowBytes (ETX)[0]
		&& (h = Character.digit ((char) pack[1], 16)) >= 0 && (l = Character.digit ((char) pack[2], 16)) >= 0)
		return (byte) ((h << 4)+ l);
	throw new SerialControlException (
		-15, errorMessage (SerialControlException.mesgBadResponse, cmd, new String (pack)));
	}

protected String toHex (int value, int numChars) {

	value = Math.min (value, IntX.mask (numChars * 4));
	return IntX.toUpperCaseHex (value, numChars);
	}

@Override
public void muiAction (Object source, Object event, Object arg) {

	if (source == card) {
		setMuiDisable (state);
		return;}

	// pull data from widget data to the state
	if (source instanceof MuiInput) getMuiInput (source);
	// deliver the action
	muiAction1 (source, event);
	}

@Override
public void muiAction1 (Object source, Object event) {

	super.muiAction1 (source, event);
	}

public void setState (TeliCSB4000State newstate) {

	// don't hit the camera if nothing is different!
	if (state.equals (newstate)) return;
	newstate.copy (newstate, state);
	super.setCameraState (state);
	}
	

public TeliCSB4000State getState() {return (TeliCSB4000State) state.clone();}

double infoLinePeriod (CameraState st_bare) {

	TeliCSB4000State st = (TeliCSB4000State) st_bare;
	return 210 + 1984/((st.subsample&0xff00)>>8);
	}

}
