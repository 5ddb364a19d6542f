/*
 * Controls a camera over an RS-232 line with short ASCII commands, each ended by a carriage
 * return, and shows its settings as a tabbed Swing panel. Widget values go into a
 * MikrotronMC1360State through getMuiInput. setStateConstraints and setMuiConstraints then clamp
 * them, and camUploadState sends only the fields that differ from the previous state.
 * camDownloadState reads the settings back with '?' queries and also keeps the frame-rate and
 * exposure limits the camera reports. Every exchange goes through send1 or query, which clear the
 * receive queue, transmit, and poll until an ACK, NAK or carriage return arrives or the timeout
 * passes. setMuiDisable enables each widget from the channel state and the current modes.
 */
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.IOException;
import java.io.OutputStream;
import java.util.StringTokenizer;

class MikrotronMC1360Control extends CameraControlRS232 {
	/**
	 * Tabbed container for the settings panels; its current card name also decides whether the
	 * exposure box below it is shown.
	 */
	MuiCard                   card;
	/**
	 * Switches between an empty panel and the Exposure & Rate box; setMuiDisable shows the box on
	 * every card except Port.
	 */
	MuiFlip                   flp_panexp;

	MuiNumInput               ni_aoiWidth, ni_aoiHeight, ni_aoiLeft, ni_aoiTop;

	/**
	 * Data width values pack the tap count above bit 8 and bits per tap below, so dataWidth >> 8
	 * gives the tap count that setStateConstraints and setMuiConstraints use as the AOI width
	 * step.
	 */
	MuiListInput              lst_dataWidth, lst_pixelclk;
	MuiListInput              lst_exposeMode, lst_triggerPolarity;

	MuiTextInput              txt_id, txt_serial;
	MuiNumInput               ni_temp;

	MuiNumInput               ni_digitalgain, ni_blacklevel;
	MuiOnInput                on_digitalgainon;
	MuiOnInput                on_invertx, on_inverty;
	MuiListInput              lst_linesync, lst_testimage, lst_fpn, lst_framecounter;
	MuiNumInput               ni_exposure, ni_framerate;
	MuiListInput              lst_dynamicRange;
	MuiNumInput               ni_dynamicRange2, ni_dynamicRange3;

	/**
	 * ASCII ACK; send1 stops waiting once this byte arrives and treats a reply of exactly this one
	 * byte as success.
	 */
	static final byte         ACK = 6;
	/**
	 * ASCII NAK; send1 and query both stop waiting on it and turn a one-byte NAK reply into a
	 * SerialControlException with code -6.
	 */
	static final byte         NAK = 21;

	/**
	 * Limits reported by the camera in camDownloadState. They stay 0 until the first download, and
	 * setMuiConstraints ignores any pair whose minimum equals its maximum.
	 */
	double               minexp, maxexp, minfps, maxfps;

	//---------------------------------------------------------------------------------------
	// CONFIG: change the maximum resolution depending on camera
	//---------------------------------------------------------------------------------------
	int MAXWIDTH          = 1280,   MAXHEIGHT       = 1024,   TOPMOD           = 2,      HEIGHTMOD                = 2;

	/**
	 * Left offsets are rounded down to multiples of LEFTMOD, and height and top to multiples of
	 * HEIGHTMOD and TOPMOD; with LEFTMOD 24, a left edge of 1000 becomes 984.
	 */
	int MINWIDTH          = 10,     MINHEIGHT       = 2,      LEFTMOD          = 24;

	/**
	 * Builds every widget bound to a field of the given state and writes the serial line settings.
	 * It then runs one constraint pass, lays out the cards and, unless options has the
	 * NOSHOWANDTELL bit, opens the port through showAndTell.
	 */
	public MikrotronMC1360Control(MuiInputee inputee, MikrotronMC1360State state, SerialControlParms p,
			String aport, String aname, SerialControl csc, String helpLink, int options) {
		super(inputee, state, aport, p, 0x38BF, "NoMinUpOnly,NoFullUpOnly", csc);
		// The line settings are written into p before pck_rs232parm.setParms so the parameter
		// widget shows them.
		p.baud = 9600;
		p.bits = 8;
		p.parity = 110;
		p.stopbits = 10;
		p.flow = 0;
		pck_rs232parm.setParms(p);
		// The pixel clock starts enabled; camUploadState sends the clock, and camDownloadState
		// reads it, only while pixelclkon is 1.
		state.pixelclkon = 1;
		MoiFrases frases = new MoiFrases(getClass());

		String helpequipvendor = "See the Mikrotron MC13xx User's Manual for more information.";

		String davinfo = "Information as reported by the camera -  primarily of interest to Technical Support.";
		String davstatus = "Status, as reported by the camera.";
		String davmode = "Adjustment of the camera's operating mode.";

		// Identity and temperature are filled by camDownloadID, and setMuiDisable always keeps
		// these three fields non-editable.
		txt_id = new MuiTextInput(this, frases, "Camera Type", null, new RefStringVar(state.id), new MoiStrTextHex(1, 97), MuiStyle.intWidth, false, 3);
		txt_serial = new MuiTextInput(this, frases, "SNR & Version", null, new RefStringVar(state.serial), new MoiStrTextHex(1, 97), MuiStyle.intWidth, false, 3);
		ni_temp = new MuiNumInput(this, frases, "Temp.", null, new RefDblVar(state.temp),         null,                  new MoiStrDblTemp(1, MuiStyle.intWidth, 1), null, MuiStyle.intWidth, 3);
		txt_id.setTip(frases, davinfo + "  " + helpequipvendor);
		txt_serial.setTip(frases, davinfo + "  " + helpequipvendor);
		ni_temp.setTip(frases, davstatus + "  " + helpequipvendor);

		btn_camUpdateID = new MuiButton(this, frases, "Update Status", MuiStyle.intWidth, 32832);
		btn_camUpdateID.setTip(frases, davstatus + "  " + helpequipvendor);

		// value: taps << 8 | bits per tap
		lst_dataWidth = new MuiListInput(this,  new RefIntVar(state.dataWidth), frases, "CL Output Mode", MuiStyle.intWidth, true, 0);
		// Tap counts per item: 8*65|8 is 520, and 520 >> 8 is 2; the next items give 2, 4, 8 (2056
		// >> 8) and 10 (2568 >> 8) taps, and camUploadState maps the five items to :M0, :M1, :M4,
		// :M5 and :M6.
		lst_dataWidth.addItem(frases, "2 × 8 bits, Base", 8 * 65 | 8);
		lst_dataWidth.addItem(frases, "2 × 10 bits, Base", 2 * 256 | 10);
		lst_dataWidth.addItem(frases, "4 × 10 bits, Med.", 4 * 256 | 10);
		lst_dataWidth.addItem(frases, "8 × 8 bits, Full", 8 * 257 | 8);
		lst_dataWidth.addItem(frases, "10 × 8 bits, Full", 8 * 321 | 8);

		lst_dataWidth.fixVar();
		lst_dataWidth.setTip(frases, davmode + "  " + helpequipvendor);

		// Clock values are whole megahertz and go to the camera in hex, so 60 is sent as :R3c and
		// 80 as :R50.
		lst_pixelclk = new MuiListInput(this,  new RefIntVar(state.pixelclk), frases, "Pixel Clock", MuiStyle.intWidth, true, 0);
		lst_pixelclk.addItem(frases, "60 MHz", 60);
		lst_pixelclk.addItem(frases, "65 MHz", 65);
		lst_pixelclk.addItem(frases, "70 MHz", 70);
		lst_pixelclk.addItem(frases, "75 MHz", 75);
		lst_pixelclk.addItem(frases, "80 MHz", 80);

		lst_pixelclk.fixVar();
		lst_pixelclk.setTip(frases, davmode + "  " + helpequipvendor);

		// Gain is held between 1024 and 4096 here; 1024 is 400 in hex as it appears in the :D
		// command.
		ni_digitalgain = new MuiNumInput(this, frases, "Digital Gain", null,
				new RefIntVar(state.digitalgain),
				new MoiConstraintLong(1024, 4096),
				new MoiStrLong(10),
				new MoiIncDecLong(1),
				MuiStyle.intWidth, -732889088);

		ni_digitalgain.setTip(frases, davmode + "  " + helpequipvendor);

		// Turning this off greys out the gain value in setMuiDisable and makes camUploadState send
		// a gain of 0.
		on_digitalgainon = new MuiOnInput(this, 
				new RefIntVar(state.digitalgainon), -1, 1, frases, "Use Digital Gain", "Use Digital Gain", true, true,
				48);

		on_digitalgainon.setTip(frases, davmode + "  " + helpequipvendor);

		// The 50 to 200 range fits two hex digits of the :k command, 200 being c8.
		ni_blacklevel = new MuiNumInput(this, frases, "Black Level", null,
                                        new RefIntVar(state.blacklevel),
                                        new MoiConstraintLong(50, 200),
                                        new MoiStrLong(10),
                                        new MoiIncDecLong(1),
				MuiStyle.intWidth, -732889088);

		ni_blacklevel.setTip(frases, davmode + "  " + helpequipvendor);

		// This width constraint and step are replaced in setMuiConstraints by ones based on the
		// tap count of the current data width.
		ni_aoiWidth = new MuiNumInput(this, frases, "AOI Width", null, new RefIntVar(state.aoiWidth),
				new MoiConstraintLongMod(0, MAXWIDTH, 1),
				new MoiStrLong(10),
                new MoiIncDecLong(1),
				MuiStyle.intWidth, -1069481984);

		// setStateConstraints rounds the height down to a multiple of HEIGHTMOD, whatever step the
		// spin buttons take.
		ni_aoiHeight = new MuiNumInput(this, frases, "AOI Height", null, new RefIntVar(state.aoiHeight),
				new MoiConstraintLongMod(MINHEIGHT, MAXHEIGHT, HEIGHTMOD),
				new MoiStrLong(10),
                new MoiIncDecLong(10),
				MuiStyle.intWidth, -1069481984);

		// The top offset can go up to MAXHEIGHT - MINHEIGHT, so at least MINHEIGHT rows remain
		// below it.
		ni_aoiTop = new MuiNumInput(this, frases, "AOI Top", null, new RefIntVar(state.aoiTop),
				new MoiConstraintLongMod(0, MAXHEIGHT - MINHEIGHT, TOPMOD),
				new MoiStrLong(10),
                new MoiIncDecLong(10),
				MuiStyle.intWidth, -1069481984);

		// Left moves in steps of LEFTMOD, so the spin buttons land on values that
		// setStateConstraints keeps unchanged.
		ni_aoiLeft = new MuiNumInput(this, frases, "AOI Left", null, new RefIntVar(state.aoiLeft),
				new MoiConstraintLongMod(0, MAXWIDTH, LEFTMOD),
				new MoiStrLong(10),
                new MoiIncDecLong(LEFTMOD),
				MuiStyle.intWidth, -1069481984);

		ni_aoiTop.setTip(frases, davmode + "  " + helpequipvendor);
		ni_aoiWidth.setTip(frases, davmode + "  " + helpequipvendor);
		ni_aoiHeight.setTip(frases, davmode + "  " + helpequipvendor);
		ni_aoiLeft.setTip(frases, davmode + "  " + helpequipvendor);

		// The two readout flips are combined into one digit for the :o command in camUploadState.
		on_invertx = new MuiOnInput(this, 
				new RefIntVar(state.invertx), -1, 1, frases, "Invert Readout X", true, true,
				48);
		on_inverty = new MuiOnInput(this, 
				new RefIntVar(state.inverty), -1, 1, frases, "Invert Readout Y", true, true,
				48);
		on_invertx.setTip(frases, davmode + "  " + helpequipvendor);
		on_inverty.setTip(frases, davmode + "  " + helpequipvendor);
		// Factory profile buttons carry indices 0 to 7, which camPreset sends in decimal as :f0 to
		// :f7.
		btn_camPresets[0] = new CameraControlPanel.CamPresetsButton(0x0, this, frases, "Load Factory Profile 0", 0, 72);
		btn_camPresets[1] = new CameraControlPanel.CamPresetsButton(0x1, this, frases, "Load Factory Profile 1", 0, 72);
		btn_camPresets[2] = new CameraControlPanel.CamPresetsButton(0x2, this, frases, "Load Factory Profile 2", 0, 72);
		btn_camPresets[3] = new CameraControlPanel.CamPresetsButton(0x3, this, frases, "Load Factory Profile 3", 0, 72);
		btn_camPresets[4] = new CameraControlPanel.CamPresetsButton(0x4, this, frases, "Load Factory Profile 4", 0, 72);
		btn_camPresets[5] = new CameraControlPanel.CamPresetsButton(0x5, this, frases, "Load Factory Profile 5", 0, 72);
		btn_camPresets[6] = new CameraControlPanel.CamPresetsButton(0x6, this, frases, "Load Factory Profile 6", 0, 72);
		btn_camPresets[7] = new CameraControlPanel.CamPresetsButton(0x7, this, frases, "Load Factory Profile 7", 0, 72);
		btn_camPresets[0].setTip(frases, davmode + "  " + helpequipvendor);
		btn_camPresets[1].setTip(frases, davmode + "  " + helpequipvendor);
		btn_camPresets[2].setTip(frases, davmode + "  " + helpequipvendor);
		btn_camPresets[3].setTip(frases, davmode + "  " + helpequipvendor);
		btn_camPresets[4].setTip(frases, davmode + "  " + helpequipvendor);
		btn_camPresets[5].setTip(frases, davmode + "  " + helpequipvendor);
		btn_camPresets[6].setTip(frases, davmode + "  " + helpequipvendor);
		btn_camPresets[7].setTip(frases, davmode + "  " + helpequipvendor);
		// Index 8 is the power-on profile; camEeprom sends the letter c in place of a digit for
		// it, for loading and writing alike.
		btn_loadEeprom[0] = new CameraControlPanel.CamLoadEepromButton(0x0, this, frases, "Load User Profile 0", 0, 64);
		btn_loadEeprom[1] = new CameraControlPanel.CamLoadEepromButton(0x1, this, frases, "Load User Profile 1", 0, 64);
		btn_loadEeprom[2] = new CameraControlPanel.CamLoadEepromButton(0x2, this, frases, "Load User Profile 2", 0, 64);
		btn_loadEeprom[3] = new CameraControlPanel.CamLoadEepromButton(0x3, this, frases, "Load User Profile 3", 0, 64);
		btn_loadEeprom[4] = new CameraControlPanel.CamLoadEepromButton(0x4, this, frases, "Load User Profile 4", 0, 64);
		btn_loadEeprom[5] = new CameraControlPanel.CamLoadEepromButton(0x5, this, frases, "Load User Profile 5", 0, 64);
		btn_loadEeprom[6] = new CameraControlPanel.CamLoadEepromButton(0x6, this, frases, "Load User Profile 6", 0, 64);
		btn_loadEeprom[7] = new CameraControlPanel.CamLoadEepromButton(0x7, this, frases, "Load User Profile 7", 0, 64);
		btn_loadEeprom[8] = new CameraControlPanel.CamLoadEepromButton(0x8, this, frases, "Load Power-On Profile", 0, 64);
		
		btn_saveEeprom[0] = new CameraControlPanel.CamSaveEepromButton(0x0, this, frases, "Write User Profile 0", 0, 64);
		btn_saveEeprom[1] = new CameraControlPanel.CamSaveEepromButton(0x1, this, frases, "Write User Profile 1", 0, 64);
		btn_saveEeprom[2] = new CameraControlPanel.CamSaveEepromButton(0x2, this, frases, "Write User Profile 2", 0, 64);
		btn_saveEeprom[3] = new CameraControlPanel.CamSaveEepromButton(0x3, this, frases, "Write User Profile 3", 0, 64);
		btn_saveEeprom[4] = new CameraControlPanel.CamSaveEepromButton(0x4, this, frases, "Write User Profile 4", 0, 64);
		btn_saveEeprom[5] = new CameraControlPanel.CamSaveEepromButton(0x5, this, frases, "Write User Profile 5", 0, 64);
		btn_saveEeprom[6] = new CameraControlPanel.CamSaveEepromButton(0x6, this, frases, "Write User Profile 6", 0, 64);
		btn_saveEeprom[7] = new CameraControlPanel.CamSaveEepromButton(0x7, this, frases, "Write User Profile 7", 0, 64);
		btn_saveEeprom[8] = new CameraControlPanel.CamSaveEepromButton(0x8, this, frases, "Write Power-On Profile", 0, 64);
		
		btn_loadEeprom[0].setTip(frases, davmode + "  " + helpequipvendor);
		btn_loadEeprom[1].setTip(frases, davmode + "  " + helpequipvendor);
		btn_loadEeprom[2].setTip(frases, davmode + "  " + helpequipvendor);
		btn_loadEeprom[3].setTip(frases, davmode + "  " + helpequipvendor);
		btn_loadEeprom[4].setTip(frases, davmode + "  " + helpequipvendor);
		btn_loadEeprom[5].setTip(frases, davmode + "  " + helpequipvendor);
		btn_loadEeprom[6].setTip(frases, davmode + "  " + helpequipvendor);
		btn_loadEeprom[7].setTip(frases, davmode + "  " + helpequipvendor);
		btn_loadEeprom[8].setTip(frases, davmode + "  " + helpequipvendor);
		
		btn_saveEeprom[0].setTip(frases, davmode + "  " + helpequipvendor);
		btn_saveEeprom[1].setTip(frases, davmode + "  " + helpequipvendor);
		btn_saveEeprom[2].setTip(frases, davmode + "  " + helpequipvendor);
		btn_saveEeprom[3].setTip(frases, davmode + "  " + helpequipvendor);
		btn_saveEeprom[4].setTip(frases, davmode + "  " + helpequipvendor);
		btn_saveEeprom[5].setTip(frases, davmode + "  " + helpequipvendor);
		btn_saveEeprom[6].setTip(frases, davmode + "  " + helpequipvendor);
		btn_saveEeprom[7].setTip(frases, davmode + "  " + helpequipvendor);
		btn_saveEeprom[8].setTip(frases, davmode + "  " + helpequipvendor);
		
		// Bound to a fresh variable rather than to a state field, so the unlock switch is not part
		// of the camera state; harvestCameraSettings also excludes it.
		on_saveEepromEnable = new MuiOnInput(this, new RefIntVar(0),
					-1, 1, frases, "Unlock Writes", true, true, 48);
		on_saveEepromEnable.setTip(frases, "A write-protect for the Write User Profile buttons, preventing unintentional modification of previously saved profiles.");
		
		lst_triggerPolarity = new MuiListInput(this,  new RefIntVar(state.triggerPolarity), frases, "Trigger Polarity", MuiStyle.intWidth, true, 0);
		// Polarity is stored as a character code; camUploadState sends :H0 for 'p' and :H1 for
		// anything else.
		lst_triggerPolarity.addItem(frases, "Positive", 'p');
		lst_triggerPolarity.addItem(frases, "Negative", 'n');
		lst_triggerPolarity.fixVar();
		lst_triggerPolarity.setTip(frases, davmode + "  " + helpequipvendor);

		lst_exposeMode = new MuiListInput(this,  new RefIntVar(state.exposeMode), frases, "Exposure Control", MuiStyle.intWidth, true, 0);
		lst_exposeMode.addItem(frases, "Free Run", 'f');
		// The two external modes are stored as two-character codes built with IntX.CC;
		// setMuiDisable, camUploadState and camDownloadState compare against the same codes.
		lst_exposeMode.addItem(frases, "External, Pulse Width", 
			IntX.CC('x', 'p'));  
		lst_exposeMode.addItem(frases, "External, Internal Timer", IntX.CC('x', 'i')); 

		lst_exposeMode.fixVar();
		lst_exposeMode.setTip(frases, davmode + "  " + helpequipvendor);

		btn_reset = new MuiButton(this, frases, "Reset Camera", MuiStyle.intWidth, 64);
		btn_reset.setTip(frases, davmode + "  " + helpequipvendor);

		// Sent and read back as the plain digit 0 or 1 with :N.
		lst_fpn = new MuiListInput(this,  new RefIntVar(state.fpn), frases, "FPN Correction", MuiStyle.intWidth, true, 0);
		lst_fpn.addItem(frases, "Disabled", 0);
		lst_fpn.addItem(frases, "Enabled", 1);
		lst_fpn.fixVar();
		lst_fpn.setTip(frases, davmode + "  " + helpequipvendor);

		lst_testimage = new MuiListInput(this,  new RefIntVar(state.testimage), frases, "Test Image", MuiStyle.intWidth, true, 0);
		lst_testimage.addItem(frases, "Disabled", 0);
		lst_testimage.addItem(frases, "Enabled", 1);
		lst_testimage.fixVar();
		lst_testimage.setTip(frases, davmode + "  " + helpequipvendor);

		// Sent and read back as the plain digit with :u; camDownloadState stores the hex-parsed
		// reply directly.
		lst_framecounter = new MuiListInput(this, new RefIntVar(state.framecounter), frases, "Frame Counter", MuiStyle.intWidth, true, 0);
		lst_framecounter.addItem(frases, "Disabled", 0);
		lst_framecounter.addItem(frases, "Enabled", 1);
		lst_framecounter.fixVar();
		lst_framecounter.setTip(frases, davmode + "  " + helpequipvendor);

		// These exposure limits hold until setMuiConstraints installs the range the camera
		// reports.
		ni_exposure   = new MuiNumInput(this, frases, "Exposure", null,
				new RefDblVar(state.exposure),
				new MoiConstraintDblTime(0.002, 1000),
				new MoiStrDblTime(102, 3, MuiStyle.intWidth, 7, 2, 2),
				new MoiIncDecDbl(1),
				MuiStyle.intWidth, -732889088);
		ni_exposure.setTip(frases, davmode + "  " + helpequipvendor);

		// Frame-rate limits of 1 to 80000 hold until the camera reports its own range in
		// camDownloadState.
		ni_framerate    = new MuiNumInput(this, frases, "Frame Rate", null,
				new RefDblVar(state.framerate),
				new MoiConstraintDblFreq(1, 80 * 1000.),
				new MoiStrDblFreq(102, 1, MuiStyle.intWidth, 131088, 131072, 131072),
				new MoiIncDecDbl(1),
				MuiStyle.intWidth, -1069481984);
		ni_framerate.setTip(frases, davmode + "  " + helpequipvendor);

		// dynamic range
		lst_dynamicRange = new MuiListInput(this, new RefIntVar(state.dynamicRange), frases, "Dynamic Range", MuiStyle.intWidth, true, 0);
		// The item values 1 to 3 double as slope counts: setMuiDisable enables the Dual Slope
		// value from 2 and the Triple Slope value from 3.
		lst_dynamicRange.addItem(frases, "Deactivated", 1);
		lst_dynamicRange.addItem(frases, "Dual Slope", 2);
		lst_dynamicRange.addItem(frases, "Triple Slope", 3);
		lst_dynamicRange.fixVar();

		lst_dynamicRange.setTip(frases, davmode + "  " + helpequipvendor);

		// setStateConstraints keeps this value below Triple Slope; for example 50 against 40, with
		// this input the one just changed, moves Triple Slope to 51.
		ni_dynamicRange2  = new MuiNumInput(this, frases, "Dual Slope",   null,
				new RefIntVar(state.dynamicRange2), new MoiConstraintLong(1, 99),  new MoiStrLong(10), new MoiIncDecLong(1),
				MuiStyle.intWidth, -732889088);
		ni_dynamicRange2.setTip(frases, davmode + "  " + helpequipvendor);
		ni_dynamicRange2.setUnits(frases, "%");

		ni_dynamicRange3  = new MuiNumInput(this, frases, "Triple Slope", null,
				new RefIntVar(state.dynamicRange3), new MoiConstraintLong(2, 100), new MoiStrLong(10), new MoiIncDecLong(1),
				MuiStyle.intWidth, -732889088);
		ni_dynamicRange3.setTip(frases, davmode + "  " + helpequipvendor);
		ni_dynamicRange3.setUnits(frases, "%");

		// Line sync is sent with :U and read with :U?, and failures of either are ignored.
		lst_linesync = new MuiListInput(this, new RefIntVar(state.linesync), frases, "Line Sync", MuiStyle.intWidth, true, 0);
		lst_linesync.addItem(frases, "Disabled", 0);
		lst_linesync.addItem(frases, "Enabled", 1);
		lst_linesync.fixVar();
		lst_linesync.setTip(frases, davmode + "  " + helpequipvendor);

		// The state is first filled from the widgets and then clamped; only after that are the
		// widget ranges set from the clamped state, because setMuiConstraints reads dataWidth and
		// the reported limits.
		getMuiInput(state, null);
		setStateConstraints(null, state);
		setMuiConstraints(null, state);

		// ----------------------------------------------------------------
		MuiPanel pan_port = new MuiPanel(new GridBagLayout());

		AwtX.gridBagAdd(pan_port, 0, -1, 1, 1,                       GridBagConstraints.EAST, pck_rs232parm);
		AwtX.gridBagAdd(pan_port, 0, -1, 1, 1,                       GridBagConstraints.EAST, lst_ctrlmode);
		AwtX.gridBagAdd(pan_port, 0, -1, 1, 1,                       GridBagConstraints.EAST, ni_timeout);
		AwtX.gridBagAdd(pan_port, 0, -1, 1, 1,                       GridBagConstraints.EAST, lst_logging, MuiStyle.getScaledVerticalInsets(50));
		AwtX.gridBagAdd(pan_port, 0, -1, 1, 1,                       GridBagConstraints.EAST, btn_exportCommands, MuiStyle.getScaledVerticalInsets(25));

		// Each numeric input is followed by its scroll control on a full-width row of its own.
		MuiPanel pan_gain = new MuiPanel(new GridBagLayout());

		AwtX.gridBagAdd(pan_gain, 0, -1, 2, 1,                       GridBagConstraints.EAST, ni_digitalgain);
		AwtX.gridBagAdd(pan_gain, 0, -1, 2, 1, 1.0, 0.0,             GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, ni_digitalgain.getScrollPot(), new Insets(0, 0, 0, 0));
		AwtX.gridBagAdd(pan_gain, 0, -1, 2, 1,                       GridBagConstraints.EAST, on_digitalgainon);
		AwtX.gridBagAdd(pan_gain, 0, -1, 2, 1,                       GridBagConstraints.EAST, ni_blacklevel, MuiStyle.getScaledVerticalInsets(100)); //extra space
		AwtX.gridBagAdd(pan_gain, 0, -1, 2, 1, 1.0, 0.0,             GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, ni_blacklevel.getScrollPot(), new Insets(0, 0, 0, 0));

		// The frame-rate and exposure inputs sit in the flip box under the cards rather than on a
		// card, so they stay visible across every card except Port.
		MuiPanel pan_exp = new MuiPanel(new GridBagLayout());

		AwtX.gridBagAdd(pan_exp, 0, -1, 2, 1, 1.0, 0.0,              GridBagConstraints.EAST, GridBagConstraints.NONE,                                 ni_framerate);
		AwtX.gridBagAdd(pan_exp, 0, -1, 2, 1, 1.0, 0.0,              GridBagConstraints.EAST, GridBagConstraints.NONE,                                 ni_exposure, new Insets(0, 0, 0, 0));
		AwtX.gridBagAdd(pan_exp, 0, -1, 2, 1, 1.0, 0.0,              GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, ni_exposure.getScrollPot(), new Insets(0, 0, 0, 0));

		MuiPanel pan_aoi = new MuiPanel(new GridBagLayout());
		AwtX.gridBagAdd(pan_aoi,  0, -1, 1, 1,                       GridBagConstraints.EAST, ni_aoiLeft);
		AwtX.gridBagAdd(pan_aoi,  0, -1, 1, 1,                       GridBagConstraints.EAST, ni_aoiWidth);
		AwtX.gridBagAdd(pan_aoi,  0, -1, 1, 1,                       GridBagConstraints.EAST, ni_aoiTop);
		AwtX.gridBagAdd(pan_aoi,  0, -1, 1, 1,                       GridBagConstraints.EAST, ni_aoiHeight);

		MuiPanel pan_modes = new MuiPanel(new GridBagLayout());
		AwtX.gridBagAdd(pan_modes,  0, -1, 1, 1,                       GridBagConstraints.EAST, lst_exposeMode);
		AwtX.gridBagAdd(pan_modes,  0, -1, 1, 1,                       GridBagConstraints.EAST, lst_triggerPolarity);
		AwtX.gridBagAdd(pan_modes,  0, -1, 1, 1,                       GridBagConstraints.EAST, lst_dataWidth);
		AwtX.gridBagAdd(pan_modes,  0, -1, 1, 1,                       GridBagConstraints.EAST, lst_pixelclk);
		AwtX.gridBagAdd(pan_modes,  0, -1, 1, 1,                       GridBagConstraints.EAST, lst_linesync);
		AwtX.gridBagAdd(pan_modes,  0, -1, 1, 1,                       GridBagConstraints.EAST, on_invertx);
		AwtX.gridBagAdd(pan_modes,  0, -1, 1, 1,                       GridBagConstraints.EAST, on_inverty);

		MuiPanel pan_eeprom = new MuiPanel(new GridBagLayout());
		AwtX.gridBagAdd(pan_eeprom,  0, -1, 1, 1,                       GridBagConstraints.EAST, GridBagConstraints.NONE,                                 btn_camPresets[0]);
		AwtX.gridBagAdd(pan_eeprom,  0, -1, 1, 1,                       GridBagConstraints.EAST, GridBagConstraints.NONE,                                 btn_camPresets[1]);
		AwtX.gridBagAdd(pan_eeprom,  0, -1, 1, 1,                       GridBagConstraints.EAST, GridBagConstraints.NONE,                                 btn_camPresets[2]);
		AwtX.gridBagAdd(pan_eeprom,  0, -1, 1, 1,                       GridBagConstraints.EAST, GridBagConstraints.NONE,                                 btn_camPresets[3]);
		AwtX.gridBagAdd(pan_eeprom,  1, -1, 1, 1,                       GridBagConstraints.EAST, GridBagConstraints.NONE,                                 btn_camPresets[4]);  
		AwtX.gridBagAdd(pan_eeprom,  1, -1, 1, 1,                       GridBagConstraints.EAST, GridBagConstraints.NONE,                                 btn_camPresets[5]);
		AwtX.gridBagAdd(pan_eeprom,  1, -1, 1, 1,                       GridBagConstraints.EAST, GridBagConstraints.NONE,                                 btn_camPresets[6]);
		AwtX.gridBagAdd(pan_eeprom,  1, -1, 1, 1,                       GridBagConstraints.EAST, GridBagConstraints.NONE,                                 btn_camPresets[7]);
		AwtX.gridBagAdd(pan_eeprom,  1, -1, 1, 1,                       GridBagConstraints.EAST, GridBagConstraints.NONE,                                 btn_loadEeprom[0],  MuiStyle.getScaledVerticalInsets(100));
		AwtX.gridBagAdd(pan_eeprom,  1, -1, 1, 1,                       GridBagConstraints.EAST, GridBagConstraints.NONE,                                 btn_loadEeprom[1]);
		AwtX.gridBagAdd(pan_eeprom,  1, -1, 1, 1,                       GridBagConstraints.EAST, GridBagConstraints.NONE,                                 btn_loadEeprom[2]);
		AwtX.gridBagAdd(pan_eeprom,  1, -1, 1, 1,                       GridBagConstraints.EAST, GridBagConstraints.NONE,                                 btn_loadEeprom[3]);  
		AwtX.gridBagAdd(pan_eeprom,  1, -1, 1, 1,                       GridBagConstraints.EAST, GridBagConstraints.NONE,                                 btn_loadEeprom[4]); 
		AwtX.gridBagAdd(pan_eeprom,  1, -1, 1, 1,                       GridBagConstraints.EAST, GridBagConstraints.NONE,                                 btn_loadEeprom[5]);
		AwtX.gridBagAdd(pan_eeprom,  1, -1, 1, 1,                       GridBagConstraints.EAST, GridBagConstraints.NONE,                                 btn_loadEeprom[6]);  
		AwtX.gridBagAdd(pan_eeprom,  1, -1, 1, 1,                       GridBagConstraints.EAST, GridBagConstraints.NONE,                                 btn_loadEeprom[7]);   
		AwtX.gridBagAdd(pan_eeprom,  1, -1, 1, 1,                       GridBagConstraints.EAST, GridBagConstraints.NONE,                                 btn_loadEeprom[8]);
		AwtX.gridBagAdd(pan_eeprom,  0, -1, 1, 1,                       GridBagConstraints.EAST, GridBagConstraints.NONE,                                 btn_saveEeprom[0],  MuiStyle.getScaledVerticalInsets(100));
		AwtX.gridBagAdd(pan_eeprom,  0, -1, 1, 1,                       GridBagConstraints.EAST, GridBagConstraints.NONE,                                 btn_saveEeprom[1]);
		AwtX.gridBagAdd(pan_eeprom,  0, -1, 1, 1,                       GridBagConstraints.EAST, GridBagConstraints.NONE,                                 btn_saveEeprom[2]);
		AwtX.gridBagAdd(pan_eeprom,  0, -1, 1, 1,                       GridBagConstraints.EAST, GridBagConstraints.NONE,                                 btn_saveEeprom[3]);  
		AwtX.gridBagAdd(pan_eeprom,  0, -1, 1, 1,                       GridBagConstraints.EAST, GridBagConstraints.NONE,                                 btn_saveEeprom[4]); 
		AwtX.gridBagAdd(pan_eeprom,  0, -1, 1, 1,                       GridBagConstraints.EAST, GridBagConstraints.NONE,                                 btn_saveEeprom[5]);
		AwtX.gridBagAdd(pan_eeprom,  0, -1, 1, 1,                       GridBagConstraints.EAST, GridBagConstraints.NONE,                                 btn_saveEeprom[6]);  
		AwtX.gridBagAdd(pan_eeprom,  0, -1, 1, 1,                       GridBagConstraints.EAST, GridBagConstraints.NONE,                                 btn_saveEeprom[7]);   
		AwtX.gridBagAdd(pan_eeprom,  0, -1, 1, 1,                       GridBagConstraints.EAST, GridBagConstraints.NONE,                                 btn_saveEeprom[8]);
		AwtX.gridBagAdd(pan_eeprom,  0, -1, 2, 1,                       GridBagConstraints.WEST, GridBagConstraints.NONE,                                 on_saveEepromEnable, MuiStyle.getScaledVerticalInsets(50));

		MuiPanel pan_misc = new MuiPanel(new GridBagLayout());
		AwtX.gridBagAdd(pan_misc,  0, -1, 1, 1,                       GridBagConstraints.EAST, lst_fpn);
		AwtX.gridBagAdd(pan_misc,  0, -1, 1, 1,                       GridBagConstraints.EAST, lst_testimage);
		AwtX.gridBagAdd(pan_misc,  0, -1, 1, 1,                       GridBagConstraints.EAST, lst_framecounter);
		AwtX.gridBagAdd(pan_misc,  0, -1, 1, 1,                       GridBagConstraints.EAST, btn_reset, MuiStyle.getScaledVerticalInsets(50));
		if (btn_save != null)
			AwtX.gridBagAdd(pan_misc,  0, -1, 1, 1,                       GridBagConstraints.EAST, btn_save);
		if (btn_load != null)
			AwtX.gridBagAdd(pan_misc,  0, -1, 1, 1,                       GridBagConstraints.EAST, btn_load);

		MuiPanel pan_info = new MuiPanel(new GridBagLayout());
		AwtX.gridBagAdd(pan_info,  0, -1, 1, 1,                       GridBagConstraints.EAST, txt_id);
		AwtX.gridBagAdd(pan_info,  0, -1, 1, 1,                       GridBagConstraints.EAST, txt_serial);
		AwtX.gridBagAdd(pan_info,  0, -1, 1, 1,                       GridBagConstraints.EAST, ni_temp);
		AwtX.gridBagAdd(pan_info,  0, -1, 2, 1,                       GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL,          btn_camUpdateID, MuiStyle.getScaledVerticalInsets(50));

		MuiPanel pan_dyna = new MuiPanel(new GridBagLayout());
		AwtX.gridBagAdd(pan_dyna,  0, -1, 1, 1,                       GridBagConstraints.EAST, lst_dynamicRange);
		AwtX.gridBagAdd(pan_dyna,  0, -1, 1, 1,                       GridBagConstraints.EAST, ni_dynamicRange2);
		AwtX.gridBagAdd(pan_dyna,  0, -1, 1, 1,                       GridBagConstraints.EAST, ni_dynamicRange3);

		// ----------------------------------------------------------------
		card = new MuiCard(this, 589824);
		card.addCard(frases, "Port", "CamPort", "Communication", pan_port);
		card.addCard(frases, "Gain", "CamGain", "Gain & Offset", pan_gain);
		card.addCard(frases, "Timing", "CamTiming", "Timing & Trigger", pan_modes);
		card.addCard(frases, "AOI", "CamAOI", "Area of Interest", pan_aoi);
		card.addCard(frases, "Exp", "CamExp", "Exposure", pan_dyna);
		card.addCard(frases, "EEPROM", "CamEEPROM", "EEPROM", new MuiScrollPanel(pan_eeprom, 0, 3));
		card.addCard(frases, "Misc", "CamMisc", "Miscellaneous", pan_misc);
		card.addCard(frases, "Info", "CamInfo", "Information", pan_info);


		// Flip false is an empty panel and flip true is the exposure box; showAndTell and
		// setMuiDisable choose between them.
		flp_panexp = new MuiFlip();
		flp_panexp.addFlip(false, new MuiPanel());
		flp_panexp.addFlip(true, new MuiBox1(frases, "Exposure & Rate", pan_exp, 3407872, 0.5));

		// Cards go at the top, the exposure flip box in the middle and the status panel at the
		// bottom.
		swingSetLayout(new BorderLayout());
		swingAdd("North", card);
		swingAdd("Center", flp_panexp);
		swingAdd("South", new MuiBox1(pan_status, 3407872));

		// With NOSHOWANDTELL set, the control is built without opening the port, and showAndTell
		// can be called later.
		if (0 == (options & NOSHOWANDTELL))
			showAndTell();
	}

	/**
	 * Sets enable states and opens the serial channel. If the channel is usable and the Port card
	 * is showing, it moves to the Gain card and reveals the exposure box. An
	 * IllegalArgumentException from the card lookup leaves the view as it was.
	 */
	public void showAndTell() {
		setMuiDisable(state);
		rs232open(true);

		try {
			if (isChannelOpenOrOffline() &&
					card.getCurrentCardName().equals("Port")) {
				card.setCard("Gain");
				flp_panexp.setFlip(true);
			}
		} catch (IllegalArgumentException e) {
		}
	}
	//----------------------------------------------------------------------------
	// Updating
	//----------------------------------------------------------------------------

	@Override
	protected  void harvestCameraSettings(RefString rs, Object[] params) {
		// The write-unlock switch is left out so it never appears in the snapped settings.
		Component[] exclude = new Component[] {on_saveEepromEnable};
		// The exposure box is snapped on its own because it is not one of the cards.
		snapSettings(rs, params, flp_panexp, exclude);
		try {
			// runs until the card index is out of range
			for (int i = 1; true; ++i) 
				snapSettings(rs, params, card.getCardComponent(i), exclude);
		} catch (IllegalArgumentException e) {
		}
	}

	/**
	 * Enables widgets from whether the channel is open or offline and from the current modes. As a
	 * result, only settings that apply to the chosen exposure mode, slope count, gain switch and
	 * clock flag can be edited.
	 */
	@Override
	protected void setMuiDisable(CameraState state1) {
		MikrotronMC1360State   sta = (MikrotronMC1360State  )state1;
		boolean         on = isChannelOpenOrOffline();
		boolean         reallyon = isChannelOpen();
		// Other
		txt_id.setActive(false, on ? 3 : 0);
		txt_serial.setActive(false, on ? 3 : 0);
		ni_temp.setActive(false, on ? 3 : 0);

		// Gain
		on_invertx.setActive(on, 0);
		on_inverty.setActive(on, 0);

		ni_blacklevel.setActive(on, 0);

		// The gain value is only editable while digital gain is switched on, matching
		// camUploadState, which sends 0 when it is off.
		ni_digitalgain.setActive(on && sta.digitalgainon != 0, 0);
		on_digitalgainon.setActive(on, 0);

		ni_aoiWidth.setActive(on, 0);
		ni_aoiLeft.setActive(on, 0);
		ni_aoiHeight.setActive(on, 0);
		ni_aoiTop.setActive(on, 0);

		lst_dataWidth.setActive(on, 0);
		// Line sync and trigger polarity apply only in the two external exposure modes, pulse
		// width and internal timer.
		lst_linesync.setActive(on && (sta.exposeMode==IntX.CC('x', 'p') || (sta.exposeMode==IntX.CC('x', 'i'))), 0);
		// The clock list stays locked unless pixelclkon is 1.
		lst_pixelclk.setActive(on && sta.pixelclkon == 1, 0);

		lst_framecounter.setActive(on, 0);
		lst_dynamicRange.setActive(on, 0);
		// With a slope count of 2 only the Dual Slope value is editable; with 3 both are.
		ni_dynamicRange2.setActive(on && sta.dynamicRange >= 2, 0);
		ni_dynamicRange3.setActive(on && sta.dynamicRange >= 3, 0);

		lst_testimage.setActive(on, 0);
		lst_fpn.setActive(on, 0);

		lst_exposeMode.setActive(on, 0);
		lst_triggerPolarity.setActive(on && (sta.exposeMode==IntX.CC('x', 'p') || (sta.exposeMode==IntX.CC('x', 'i'))), 0);
		// Exposure time is editable in free run and with the internal timer, and frame rate only
		// in free run.
		ni_exposure.setActive(on && (sta.exposeMode==(int)'f' || sta.exposeMode==IntX.CC('x', 'i')), 0);
		ni_framerate.setActive(on && sta.exposeMode==(int)'f', 0);


		try {
			// The exposure box is hidden on the Port card; a failed card-name lookup leaves it
			// unchanged.
			flp_panexp.setFlip(! card.getCurrentCardName().equals("Port"));
		} catch (IllegalArgumentException e) {
		}

		super.setMuiDisable(sta);
		
		
	}

	//----------------------------------------------------------------------------
	// Vars
	//----------------------------------------------------------------------------

	@Override
	protected  void getMuiInput(CameraState state1, Object v) {
		// Copies each editable widget value into the state so the state follows the UI. The
		// camera-reported id, serial and temperature are not read back, since they only flow from
		// the camera to the widgets.
		MikrotronMC1360State   sta = (MikrotronMC1360State  )state1;
		// The casts rely on each numeric input having been built with a RefDblVar or RefIntVar in
		// the constructor.
		sta.exposure = ((RefDbl)ni_exposure.getTheVar()).get();
		sta.framerate = ((RefDbl)ni_framerate.getTheVar()).get();
		sta.digitalgain = ((RefInt)ni_digitalgain.getTheVar()).get();
		sta.blacklevel = ((RefInt)ni_blacklevel.getTheVar()).get();

		sta.aoiWidth = ((RefInt)ni_aoiWidth.getTheVar()).get();
		sta.aoiHeight = ((RefInt)ni_aoiHeight.getTheVar()).get();
		sta.aoiTop = ((RefInt)ni_aoiTop.getTheVar()).get();
		sta.aoiLeft = ((RefInt)ni_aoiLeft.getTheVar()).get();
		sta.dynamicRange2 = ((RefInt)ni_dynamicRange2.getTheVar()).get();
		sta.dynamicRange3 = ((RefInt)ni_dynamicRange3.getTheVar()).get();
		sta.dataWidth = lst_dataWidth.getTheVar().get();
		sta.linesync = lst_linesync.getTheVar().get();
		sta.pixelclk = lst_pixelclk.getTheVar().get();
		sta.framecounter = lst_framecounter.getTheVar().get();
		sta.dynamicRange = lst_dynamicRange.getTheVar().get();
		sta.testimage =   lst_testimage.getTheVar().get();
		sta.fpn = lst_fpn.getTheVar().get();
		sta.exposeMode    = lst_exposeMode.getTheVar().get();
		sta.triggerPolarity = lst_triggerPolarity.getTheVar().get();
		sta.digitalgainon = on_digitalgainon.getTheVar().get();
		sta.invertx = on_invertx.getTheVar().get();
		sta.inverty = on_inverty.getTheVar().get();
		// The base class then reads its own widgets, such as the timeout and control mode.
		super.getMuiInput(state1, v);
	}

	@Override
	protected  void setMuiInput(CameraState state1) {
		// Works in the opposite direction to getMuiInput: it pushes state values into the widgets,
		// including the non-editable id, serial and temperature, and then lets the base class
		// update its own widgets.
		MikrotronMC1360State   sta = (MikrotronMC1360State  )state1;

		ni_digitalgain.updateVar(sta.digitalgain);
		ni_exposure.updateVar(sta.exposure);
		ni_framerate.updateVar(sta.framerate);
		ni_blacklevel.updateVar(sta.blacklevel);

		ni_aoiWidth.updateVar(sta.aoiWidth);
		ni_aoiHeight.updateVar(sta.aoiHeight);
		ni_aoiLeft.updateVar(sta.aoiLeft);
		ni_aoiTop.updateVar(sta.aoiTop);
		ni_dynamicRange2.updateVar(sta.dynamicRange2);
		ni_dynamicRange3.updateVar(sta.dynamicRange3);

		txt_id.updateVar(sta.id);
		txt_serial.updateVar(sta.serial);
		ni_temp.updateVar(sta.temp);
		lst_dataWidth.updateVar(sta.dataWidth);
		lst_linesync.updateVar(sta.linesync);
		lst_pixelclk.updateVar(sta.pixelclk);
		lst_dynamicRange.updateVar(sta.dynamicRange);
		lst_testimage.updateVar(sta.testimage);
		lst_fpn.updateVar(sta.fpn);

		lst_triggerPolarity.updateVar(sta.triggerPolarity);
		lst_exposeMode.updateVar(sta.exposeMode);
		on_digitalgainon.updateVar(sta.digitalgainon);
		on_invertx.updateVar(sta.invertx);
		on_inverty.updateVar(sta.inverty);
		super.setMuiInput(sta);
	}



	//----------------------------------------------------------------------------
	// Constraints
	//----------------------------------------------------------------------------
	@Override
	protected  void setStateConstraints(Object v, CameraState state1){
		// Clamps the AOI, the pixel-clock and data-width pair, and the two slope values in the
		// state. v names the widget just changed, or is null for a full pass, and decides which
		// value gives way when two conflict.
		MikrotronMC1360State   sta = (MikrotronMC1360State  )state1;

		// Tap count from the packed data width; for example 8*257|8 is 2056, and 2056 >> 8 gives
		// 8.
		int dw = sta.dataWidth >> 8;

		// Example with v equal to ni_aoiLeft, left 1000, width 400 and 8 taps: width becomes 280
		// and stays a multiple of 8, and left rounds down to 984, so the area ends at 1264, inside
		// 1280.
		for (int ntries = 0; ntries < 2; ++ntries) {
			// When the top or left edge was the one just moved, or on a full pass, the size gives
			// way so the edge stays where it was put.
			if ((v == null || v == ni_aoiTop) && 
					sta.aoiTop + sta.aoiHeight > MAXHEIGHT)
				sta.aoiHeight = MAXHEIGHT - sta.aoiTop;
			if ((v == null || v == ni_aoiLeft) && 
					sta.aoiLeft + sta.aoiWidth > MAXWIDTH)
				sta.aoiWidth = MAXWIDTH - sta.aoiLeft;
			// Width can never drop below one pixel per tap.
			if (sta.aoiWidth < dw)
				sta.aoiWidth = dw;
			// In every other case the edge gives way: with width 400 just set and left 1000, left
			// becomes 880 and then rounds down to 864.
			if (sta.aoiTop + sta.aoiHeight > MAXHEIGHT)
				sta.aoiTop = MAXHEIGHT - sta.aoiHeight;
			if (sta.aoiLeft + sta.aoiWidth > MAXWIDTH)
				sta.aoiLeft = MAXWIDTH - sta.aoiWidth;
			// Rounding down keeps each value on its step: width on the tap count, left on LEFTMOD,
			// and height and top on their steps of 2.
			sta.aoiWidth   = dw * (sta.aoiWidth / dw);
			sta.aoiLeft    = LEFTMOD * (sta.aoiLeft / LEFTMOD);
			sta.aoiHeight  = HEIGHTMOD * (sta.aoiHeight / HEIGHTMOD);
			sta.aoiTop     = TOPMOD * (sta.aoiTop / TOPMOD);
		}

		// Ten-tap output and 80 MHz are not allowed together. Changing the clock drops the output
		// to eight taps, while changing the output, below, drops the clock to 75. On a full pass
		// this first rule runs first, so the second no longer matches.
		if ((v == lst_pixelclk || v == null) && 
				sta.pixelclk == 80 && sta.dataWidth == (8*321 | 8))
			sta.dataWidth = 8 * 257 | 8; // mode 6 is limited on speed.

		if ((v == lst_dataWidth || v == null) && 
				sta.pixelclk == 80 && sta.dataWidth == (8*321 | 8))
			sta.pixelclk = 75;

		// Keeps 1 <= dynamicRange2 < dynamicRange3 <= 100, and the changed input wins in the first
		// pass. Example: 50 and 40 with Triple Slope changed gives Dual Slope 39. A Triple Slope
		// of 1 ends as 1 and 2 after the clamps.
		for (int ntries = 0; ntries < 2; ++ntries) {
			if ((v == ni_dynamicRange2 || ntries > 0) && sta.dynamicRange2 >= sta.dynamicRange3)
				sta.dynamicRange3 = Math.min(100, sta.dynamicRange2 + 1);
			if ((v == ni_dynamicRange3 || ntries > 0) && sta.dynamicRange2 >= sta.dynamicRange3)
				sta.dynamicRange2 = Math.max(0, sta.dynamicRange3 - 1);
			sta.dynamicRange2 = Math.max(1, Math.min(sta.dynamicRange3 - 1, Math.min(99, sta.dynamicRange2)));
			sta.dynamicRange3 = Math.max(1, Math.max(sta.dynamicRange2 + 1, Math.min(100, sta.dynamicRange3)));
		}

		// The base class then applies its own constraints to the clamped state.
		super.setStateConstraints(v, sta);
	}


	@Override
	protected  void setMuiConstraints(Object v, CameraState state1) {
		// Sets widget limits from the current state and from the range the camera last reported,
		// clamping the state values into that range.
		MikrotronMC1360State   sta = (MikrotronMC1360State  )state1;

		int dw = sta.dataWidth >> 8;

		// Width minimum and step follow the tap count, so with 10 taps the width moves in steps of
		// 10 from 10 up to 1280.
		ni_aoiWidth.setConstraints(new MoiConstraintLongMod(dw, MAXWIDTH, dw));
		ni_aoiWidth.setIncDec(new MoiIncDecLong(dw));

		// Skipped while the minimum equals the maximum, which includes the 0 and 0 held before any
		// download. Otherwise the reported range replaces the widget limits and the state value is
		// pulled into it.
		if (maxexp != minexp) {
			ni_exposure.setConstraints(new MoiConstraintDblTime(minexp, maxexp));
			sta.exposure =    Math.max(minexp, Math.min(maxexp, sta.exposure));
		}

		if (maxfps != minfps) {
			ni_framerate.setConstraints(new MoiConstraintDblFreq(minfps, maxfps));
			sta.framerate =    Math.max(minfps, Math.min(maxfps, sta.framerate));
		}
		super.setMuiConstraints(v, sta);
	}


	//----------------------------------------------------------------------------
	// Camera Call Backs
	//----------------------------------------------------------------------------

	@Override
	protected void camInit(OutputStream os, boolean power)   throws SerialControlException {
		// Sent before the base initialisation; through send, a NAK reply is logged rather than
		// thrown.
		send(os, ":AY");
		super.camInit(os, power);
	}

	@Override
	protected void camPreset(OutputStream os, CameraState camsta, int preset)  throws SerialControlException {
		// The preset index is sent in decimal, for example :f3 for Load Factory Profile 3.
		send(os, ":f"+Integer.toString(preset)); 
	}

	@Override
	protected void camReset(boolean hard)  throws SerialControlException {
		// A hard reset sends :c over the channel, ignoring any failure, and then sleeps for 1000.
		// A soft reset sends only two bare carriage returns, each followed by a sleep of 100.
		if (hard) {
			try {
				send(null, ":c");
			} catch (SerialControlException e) {
			}
			rs232.sleep(1000);
		} else {
			rs232.xmt(StringX.getLowBytes("\r"));
			rs232.sleep(100);
			rs232.xmt(StringX.getLowBytes("\r"));
			rs232.sleep(100);
		}

		// Whatever arrived during the reset is polled in and discarded so the next command starts
		// with an empty receive queue.
		rs232.rcvPollAndQueue();
		rs232.rcvQueueRemoveAllElements();
	}

	@Override
	protected int camEeprom(OutputStream os, CameraState camsta, int operation, int kind) throws SerialControlException {
		// Operation 108 sends :g and any other operation sends :p. Kind 8 becomes the letter c, so
		// kind 3 gives :g3 or :p3 and kind 8 gives :gc or :pc.
		if (operation == 108) {
			send(os, ":g"+(kind == 8 ? "c" :Integer.toString(kind))); 
		} else {
			send(os, ":p"+(kind == 8 ? "c" :Integer.toString(kind))); 
		}
		super.camEeprom(os, state, operation, kind);
		return 0;
	}

	@Override
	protected  void camDownloadID(CameraState camsta)   throws SerialControlException {
		MikrotronMC1360State   sta = (MikrotronMC1360State  )camsta;
		// Blanking after the base call means a query that throws below leaves empty values instead
		// of those of an earlier camera.
		super.camDownloadID(camsta);
		sta.id = "";
		sta.serial = "";
		sta.temp = 0;

		// The order of these queries matters for what stays blank: if :v fails, id and temperature
		// also keep their blank values.
		sta.serial = query(":v");
		sta.id = query(":V");
		// The temperature reply is parsed as hex, like every queryInt reply.
		sta.temp = queryInt(":T");
	}

	@Override
	protected  int camUploadState(OutputStream os, CameraState camnew, CameraState campre)  
	throws SerialControlException {
		MikrotronMC1360State   snew = (MikrotronMC1360State  )camnew;
		MikrotronMC1360State   spre = (MikrotronMC1360State  )campre;
		// Each group below is sent only when spre is null or one of its fields changed, so a null
		// spre uploads every setting.
		if (spre == null || snew.dataWidth != spre.dataWidth)
			switch(snew.dataWidth) {
			// Mode changes over the channel pass 4000 as padding, so send1 waits at least that
			// long for the ACK; getUploadDataTimeout is raised to match.
			case 8*65 | 8: send(os, ":M0",4000); break;      // cl Base
			case 2*256 | 10: send(os, ":M1", 4000); break;    // cl Base
			case 4*256 | 10: send(os, ":M4", 4000); break;    // cl Medium
			case 8*257 | 8: send(os, ":M5", 4000); break;     // cl Full
			case 8*321 | 8: send(os, ":M6", 4000); break;     // cl Full
			}

		// The clock goes out in hex, 80 as :R50 and 75 as :R4b, and only while pixelclkon is 1.
		if (spre == null || snew.pixelclk != spre.pixelclk || snew.pixelclkon != spre.pixelclkon) 
			try {
				if (snew.pixelclkon == 1) 
					send(os, ":R"+Integer.toString(snew.pixelclk, 16));
			} catch (SerialControlException e) {
				if (e.code != -6) {
					throw e;
				} else {
					snew.pixelclkon = 0;
				}
			}

		// A gain of 0 means off, so the stored gain survives switching the gain off; gain 1024,
		// switched on, is sent as 400 in hex with 4 as the width argument.
		if (spre == null || snew.digitalgain != spre.digitalgain || snew.digitalgainon != spre.digitalgainon) 
			send(os, ":D"+IntX.toLowerCaseHex(snew.digitalgainon==0 ? 0: snew.digitalgain, 4));
		if (spre == null || snew.blacklevel != spre.blacklevel) 
			send(os, ":k"+IntX.toLowerCaseHex(snew.blacklevel, 2));

		// All four AOI values go in one command in the order left, top, width and height, each in
		// hex with 3 as the width argument; 24, 0, 1280 and 1024 are 18, 0, 500 and 400 in hex.
		if (spre == null ||
				(snew.aoiWidth != spre.aoiWidth || 
						snew.aoiHeight != spre.aoiHeight ||
						snew.aoiLeft != spre.aoiLeft ||
						snew.aoiTop != spre.aoiTop))
			send(os, ":d" +  
					IntX.toLowerCaseHex(snew.aoiLeft, 3) + 
					IntX.toLowerCaseHex(snew.aoiTop, 3) + 
					IntX.toLowerCaseHex(snew.aoiWidth, 3) + 
					IntX.toLowerCaseHex(snew.aoiHeight, 3));

		// Both flips share one digit, X in bit 0 and Y in bit 1, so both set gives :o3 and only Y
		// gives :o2.
		if (spre == null || (snew.invertx != spre.invertx ||
				snew.inverty != spre.inverty))
			send(os, ":o"+Integer.toString(snew.invertx | (snew.inverty << 1)));

		// Mode and polarity are always sent together. Free run is :h0, pulse width :h1 and any
		// other mode :h2, followed by :H0 for positive polarity and :H1 otherwise.
		if (spre == null || (snew.exposeMode != spre.exposeMode ||
				snew.triggerPolarity != spre.triggerPolarity)) 
		{
			if (snew.exposeMode==(int)'f')           send(os, ":h0");
			else if (snew.exposeMode==IntX.CC('x', 'p')) send(os, ":h1");
			else         send(os, ":h2");
			send(os, ":H"+ (snew.triggerPolarity==(int)'p'   ? "0" : "1"));
		}

		if (spre == null || snew.testimage != spre.testimage)  
			send(os, ":n"+Integer.toString((snew.testimage ^ 1))); // the camera's flag is inverted
		if (spre == null || snew.fpn != spre.fpn) 
			send(os, ":N"+Integer.toString(snew.fpn));

		if (spre == null || snew.framecounter != spre.framecounter)   
			send(os, ":u"+Integer.toString(snew.framecounter));
		// Frame rate is rounded to an integer and sent in hex. Exposure is multiplied by 1000
		// first, so 10.5 becomes 10500, which is 2904 in hex; camDownloadState divides by 1000 on
		// the way back.
		if (spre == null || snew.framerate != spre.framerate)
			send(os, ":q"+IntX.toLowerCaseHex(IntX.round(snew.framerate), 6));
		if (spre == null || snew.exposure != spre.exposure)    
			send(os, ":t"+IntX.toLowerCaseHex(IntX.round(snew.exposure * 1000), 6));

		// The slope count is sent in decimal and the percentages in hex, for example 50 as :id32.
		// A failure on a percentage is logged so the rest of the upload goes on.
		if (spre == null || snew.dynamicRange != spre.dynamicRange || 
				snew.dynamicRange2 != spre.dynamicRange2 ||
				snew.dynamicRange3 != spre.dynamicRange3) {
			send(os, ":in"+Integer.toString(snew.dynamicRange));
			if (snew.dynamicRange >= 2) {
				try {
					send(os, ":id"+Integer.toString(snew.dynamicRange2, 16));
				} catch (SerialControlException e) {
					MuiSystem.theErrorLog.post(this, e);
				}
			}

			if (snew.dynamicRange >= 3) {
				try {
					send(os, ":it"+Integer.toString(snew.dynamicRange3, 16));
				} catch (SerialControlException e) {
					MuiSystem.theErrorLog.post(this, e);
				}
			}
		}

		// A failure to set line sync is dropped without being logged.
		if (spre == null || snew.linesync != spre.linesync) 
			try {
				send(os, ":U"+Integer.toString(snew.linesync));
			} catch (SerialControlException e) {
			}

		// The base class uploads its own part last and supplies the return value.
		return super.camUploadState(os, snew, spre); 
	}

	@Override
	public int getUploadDataTimeout() {
		// At least 4000, the padding used for output-mode changes in camUploadState.
		return Math.max(4000, super.getUploadDataTimeout());
	}
	
	@Override
	protected  void camDownloadState(CameraState camsta)  throws SerialControlException {
		MikrotronMC1360State   sta = (MikrotronMC1360State  )camsta;
		// Mode codes 0, 2 and 3 all map to two taps of 8 bits, and an unknown code leaves
		// dataWidth as it was.
		switch (queryInt(":M?")) {
		case 0: sta.dataWidth = 8*65 | 8; break; // cl Base
		case 1: sta.dataWidth = 2*256 | 10; break; // cl Base
		case 2: sta.dataWidth = 8*65 | 8; break; // cl Base
		case 3: sta.dataWidth = 8*65 | 8; break; // cl Base
 		case 4: sta.dataWidth = 4*256 | 10; break; // cl Medium
		case 5: sta.dataWidth = 8*257 | 8; break; // cl Full
		case 6: sta.dataWidth = 8*321 | 8; break; // cl Full
		default: break; 
		}

		try {
			// The clock query is skipped when pixelclkon is 0, and any failure is ignored, keeping
			// the previous value.
			if (sta.pixelclkon == 1) sta.pixelclk = queryInt(":R?");
		} catch (SerialControlException e) {
		}

		// A reply of 0 means digital gain is off; the stored gain is then kept, so switching the
		// gain back on restores it.
		int d = queryInt(":D?");
		if (d == 0) {
			sta.digitalgainon = 0;
		} else {
			sta.digitalgainon = 1;
			sta.digitalgain = d;
		}

		sta.blacklevel = queryInt(":k?");

		// The reply carries left, top, width and height in hex, separated by spaces or dashes.
		int[] daoi = queryIntN(":d?", 4);
		sta.aoiLeft = daoi[0];
		sta.aoiTop = daoi[1];
		sta.aoiWidth = daoi[2];
		sta.aoiHeight = daoi[3];

		int o = queryInt(":o?");
		// Bit 0 is the X flip and bit 1 the Y flip, matching the digit built for :o in
		// camUploadState.
		sta.invertx = o & 0x1;
		sta.inverty = (o >> 1) & 0x1;

		switch (queryInt(":h?")) {
		case 0: sta.exposeMode = (int)'f'; break;
		case 1: sta.exposeMode = IntX.CC('x', 'p'); break;
		case 2: sta.exposeMode = IntX.CC('x', 'i'); break;
		default: break;
		} 

		switch (queryInt(":H?")) {
		case 0: sta.triggerPolarity = (int)'p'; break;
		case 1: sta.triggerPolarity = (int)'n'; break;
		default: break;
		}

		sta.framecounter = queryInt(":u?");
		// Inverted as in camUploadState, so a reply of 0 means the test image is on.
		sta.testimage = queryInt(":n?") ^ 1; // the camera's flag is inverted
		sta.fpn = queryInt(":N?");

		// This reply and the :t? reply each carry the current value followed by the minimum and
		// maximum, which setMuiConstraints turns into widget limits.
		int[] frmrt = queryIntN(":q?", 3);
		sta.framerate = frmrt[0];
		minfps = frmrt[1];
		maxfps = frmrt[2];

		int[] exprt = queryIntN(":t?", 3);
		// Exposure arrives in thousandths of the unit the state uses; for example, hex 2904 is
		// 10500, which gives 10.5.
		sta.exposure = exprt[0]/1000.;
		minexp = exprt[1]/1000.;
		maxexp = exprt[2]/1000.;

		sta.dynamicRange = queryInt(":in?");

		// The slope percentages are read as single hex tokens; on failure the error is logged and
		// the old value stays.
		try {
			sta.dynamicRange2  = queryIntN(":id?", 1)[0];
		} catch (SerialControlException e) {
			MuiSystem.theErrorLog.post(this, e);
		}

		try {
			sta.dynamicRange3 = queryIntN(":it?", 1)[0];
		} catch (SerialControlException e) {
			MuiSystem.theErrorLog.post(this, e);
		}

		try {
			sta.linesync=queryInt(":U?");
		} catch (SerialControlException e) {
		}

		// The base class reads its own part after the camera-specific fields.
		super.camDownloadState(sta);
	}

	//----------------------------------------------------------------------------
	// Input and output
	//----------------------------------------------------------------------------
	protected void send(OutputStream os, String gotcmd) throws SerialControlException {
		// No extra padding, so the wait in send1 is state.timeout alone.
		send(os, gotcmd, 0);
	}
	
	/**
	 * A NAK (code -6) is posted to the error log and swallowed. Every other failure reaches the
	 * caller, such as no reply (-20), a bad reply (-15) or a write error on the stream (-22).
	 */
	protected void send(OutputStream os, String gotcmd, int ticksPadding) throws SerialControlException {
		try {
			send1(os, gotcmd, ticksPadding);
		} catch (SerialControlException e) {
			if (e.code == -6)
				MuiSystem.theErrorLog.post(this, e);
			else 
				throw e;
		}
	}

	protected void send1(OutputStream os, String gotcmd, int ticksPadding) throws SerialControlException {
		// With a stream, the command and its carriage return are only written to it; no reply is
		// read and there is no wait.
		if (os != null) {
			try {
				os.write(StringX.getLowBytes(gotcmd+"\r"));
			} catch (IOException e) {
				throw new SerialControlException(-22, 
						errorMessage(SerialControlException.mesgIO, 
								e.getMessage()));
			}
		} else {
			// Stale bytes are discarded first so an earlier reply cannot be taken as this
			// command's answer.
			rs232.rcvPollAndQueue();
			rs232.rcvQueueRemoveAllElements();
			rs232.xmt(StringX.getLowBytes(gotcmd+"\r"));
			logXmt(gotcmd+"\r");
			long start = System.currentTimeMillis();
			// Waits up to the larger of ticksPadding and state.timeout, stopping early once an ACK
			// or NAK byte is queued; the sleeps are 10 during the first 100 and 25 after that.
			for ( ; 
					start + Math.max(ticksPadding, state.timeout) > System.currentTimeMillis(); ) {
				rs232.rcvPollAndQueue();
				rs232.rcvMergeElements();
				if (rs232.rcvHasByte(NAK)  ||
						rs232.rcvHasByte(ACK)) break;

				rs232.sleep(System.currentTimeMillis() - start < 100 ? 10 : 25);
				if (pan_status != null) pan_status.tickle();
			}

			rs232.rcvMergeElements();
			// If nothing arrived at all, the result is no response (-20).
			if (rs232.rcvQueueSize() == 0) {
				throw new SerialControlException(-20, 
						errorMessage(SerialControlException.mesgNoResponse, 
								gotcmd));
			}

			// Only the first merged queue element is judged, and it must be exactly one byte, ACK
			// or NAK; anything else is a bad response (-15).
			byte[] arr = rs232.rcvQueueElementAt(0);
			rs232.rcvQueueRemoveElementAt(0);
			logRcv(arr);
			String got = new String(arr);
			// On NAK the camera is asked with :B for a reason. A reply starting with OK, or a
			// failed query, falls back to the NAK byte itself in the message. query clears the
			// receive queue again before sending :B.
			if (got.length() == 1 && got.charAt(0) == NAK) {
				String resp = "";
				try {
					resp = query(":B");
					if (resp.startsWith("OK")) resp = "";
				} catch  (SerialControlException e) {
					resp = ""; 
				}
				throw new SerialControlException(-6, 
						errorMessage(SerialControlException.mesgNackError, 
								gotcmd, resp.length() > 0 ? resp : got));
			} else if (got.length() == 1 && got.charAt(0) == ACK) {
			} else throw new SerialControlException(-15, 
					errorMessage(SerialControlException.mesgBadResponse, 
							gotcmd, got));
		}
	}


	protected String query(String cmd) throws SerialControlException {
		return query(cmd, 0);
	}
	
	/**
	 * Works like the channel branch of send1, but the reply must end with a carriage return, which
	 * is stripped. A bare carriage return of length 1 is a bad response (-15), and a lone NAK
	 * gives -6 without asking :B. The stream parameter of send is never used here: queries always
	 * go over the channel.
	 */
	protected String query(String cmd, int ticksPadding) throws SerialControlException {
		rs232.rcvPollAndQueue();
		rs232.rcvQueueRemoveAllElements();
		rs232.xmt(StringX.getLowBytes(cmd+"\r"));
		logXmt(cmd+"\r");
		long start = System.currentTimeMillis();
		for ( ; 
		start + Math.max(ticksPadding, state.timeout) > 
		System.currentTimeMillis(); ) {
			rs232.rcvPollAndQueue();
			rs232.rcvMergeElements();
			if (rs232.rcvHasByte(NAK)  ||
					rs232.rcvHasCR()) break;
			rs232.sleep(System.currentTimeMillis() - start < 100 ? 10 : 25);
			if (pan_status != null) pan_status.tickle();
		} 
		rs232.rcvMergeElements();
		if (rs232.rcvQueueSize() == 0) {
			throw new SerialControlException(-20, 
					errorMessage(SerialControlException.mesgNoResponse, 
							cmd));
		}

		byte[] arr = rs232.rcvQueueElementAt(0);
		rs232.rcvQueueRemoveElementAt(0);
		logRcv(arr);
		String got = new String(arr);
		if (got.length() == 1 && got.charAt(0) == NAK) {
			throw new SerialControlException(-6, 
					errorMessage(SerialControlException.mesgNackError, 
							cmd, got));
		} else if (got.length() > 1 && got.charAt(got.length()-1) == '\r') {
			return got.substring(0, got.length() - 1);
		} else throw new SerialControlException(-15, 
				errorMessage(SerialControlException.mesgBadResponse, 
						cmd, got));

	}

	/**
	 * Parses the whole reply as hex, so 50 gives 80; any extra text makes it a bad response (-15)
	 * that quotes the reply.
	 */
	private int queryInt(String cmd) throws SerialControlException{
		String got="";
		try {
			got = query(cmd);
			return Integer.parseInt(got, 16);
		} catch (NumberFormatException e) {
			throw new SerialControlException(-15, 
					errorMessage(SerialControlException.mesgBadResponse, 
							cmd, got));
		}
	}

	/**
	 * Splits the reply on spaces and dashes and parses the first ntokens tokens as hex, ignoring
	 * any tokens beyond them. For example, "a 1 50" with ntokens 3 gives 10, 1 and 80, while "a 1"
	 * gives a bad response (-15).
	 */
	private int[] queryIntN(String cmd, int ntokens) throws SerialControlException{
		String got="";
		int arr[] = new int[ntokens];
		try {
			got = query(cmd);
			StringTokenizer st = new StringTokenizer(got, "- ");
			int i = 0;
			for ( ; i != ntokens; ++i) {
				if (! st.hasMoreTokens()) break;
				String t = st.nextToken();
				arr[i] = Integer.parseInt(t, 16);
			}
			if (i == ntokens) return arr;
		} catch (NumberFormatException e) {
		}
		// too few tokens or an unparsable one
		throw new SerialControlException(-15, 
				errorMessage(SerialControlException.mesgBadResponse, 
						cmd, got));
	}


	//----------------------------------------------------------------------------
	// UI Methods
	//----------------------------------------------------------------------------
	@Override
	public void muiAction(Object source, Object event, Object extra) {
		// Switching cards only refreshes the enable states, which also shows or hides the exposure
		// box. A change from an input is read into the state before the base class handles the
		// action.
		if (source == card) {
			setMuiDisable(state);
			return;
		} else if (source instanceof MuiInput) {
			getMuiInput(source);
		}

		super.muiAction1(source, event);
	}

	/**
	 * Does nothing when newsta equals the current state. Otherwise the held state object is
	 * brought up to date through copy and handed to setCameraState.
	 */
	public void setState(MikrotronMC1360State newsta) {
		if (state.equals(newsta)) return;
		newsta.copy(newsta, state);
		super.setCameraState(state);
	}

	/**
	 * Returns a clone, so the caller gets a different object from the state this control keeps.
	 */
	public MikrotronMC1360State getState() {
		return (MikrotronMC1360State)state.clone();
	}

	/**
	 * Gives the maximum frame rate from the last download while the channel is open, and 0
	 * otherwise, including when offline.
	 */
	public double infoMaxFrameRate(MikrotronMC1360State sta) {
		if (isChannelOpen()) {
			return maxfps;
		} else {
			return 0;
		}
	}

	/**
	 * Gives the minimum frame rate from the last download while the channel is open, and 0
	 * otherwise.
	 */
	public double infoMinFrameRate(MikrotronMC1360State sta) {
		if (isChannelOpen()) {
			return minfps;
		} else {
			return 0;
		}
	}

}//MikrotronMC1360Control
